/*
 * String helpers: an input filter for user names, count and decimal formatting, phone and digit
 * checks, and reading a text asset. It also stores Java-serialized objects as Base64 text in app
 * preferences, through the paired saveObject and loadObject.
 */
package com.sollenia.marriage.utils;

import android.text.LoginFilter;
import android.text.TextUtils;

import com.solsabex.framework.security.Base64;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Checks each typed character on its own against a one-character class: underscore, ASCII
     * letters, digits and the CJK ideograph range. Any other character is rejected.
     */
    public static class UserNameLoginFilter extends LoginFilter.UsernameFilterGeneric {

        private String mAllowedChars = "[_A-Za-z0-9\u4e00-\u9fa5]";
        @Override
        public boolean isAllowed(char c) {
            return ("" + c).matches(mAllowedChars);
        }
    }

    /**
     * Counts below 1000 are returned unchanged, negatives included. Above 10000 the count is
     * divided by 10000 with suffix w; otherwise it is divided by 1000 with suffix k. The result
     * has one decimal: 1500 gives 1.5k, 10000 gives 10.0k, and 12345 gives 1.2w.
     */
    public static String formatCount(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }

        float count1 = 0;
        String suffix = "";
        if (count > 10000) {
            count1 = count / 10000f;
            suffix = "w";
        } else {
            count1 = count / 1000f;
            suffix = "k";
        }

        return new DecimalFormat("#.0").format(count1) + suffix;
    }

    /**
     * Accepts exactly eleven digits starting with 1.
     */
    public static boolean isValidPhone(String number) {
        Pattern p = Pattern.compile("^1\\d{10}$");
        Matcher m = p.matcher(number);

        return m.matches();
    }

    /**
     * Returns true for an empty string, since the loop never runs.
     */
    public static boolean isNumeric(String str){
        boolean alright = true;
        for(int i=0;i<str.length();i++){
            System.out.println(str.charAt(i));
            if(!Character.isDigit(str.charAt(i))){
                alright = false;
                break;
            }
        }
        return alright;
    }

    // Reads a Base64-encoded serialized object stored in preferences under the given key
    public static Object loadObject(String key) {
        // Any failure, such as bad Base64 or a stored class that no longer deserializes, is
        // swallowed and returns null, the same as a missing key. The caller has to cast the
        // result.
        try {
            String objectStr = AppPreferences.getString(key);
            if (TextUtils.isEmpty(objectStr)) {
                return null;
            }

            byte[] buf = Base64.decode(objectStr);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buf);
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);

            return objectInputStream.readObject();
        } catch (Exception e){
        }

        return null;
    }


    /**
     * Formats with two decimal places and at least one integer digit, so 0.5 gives 0.50 and
     * 3.14159 gives 3.14. Exactly zero, including negative zero, gives 0.0 instead.
     */
    public static String formatDecimal(double decimal) {
        if (decimal == 0.0) {
            return "0.0";
        }
        return new DecimalFormat("#0.00").format(decimal);
    }

    /**
     * Writer for loadObject. The object must be Serializable; any exception is swallowed and
     * leaves the stored value unchanged.
     */
    public static void saveObject(String key, Object object) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(object);
            String objectStr = new String(Base64.encode(byteArrayOutputStream.toByteArray()));

            AppPreferences.putString(key, objectStr);
        } catch (Exception e){
        }
    }

    /**
     * Returns the asset decoded with the platform default charset, or null when it cannot be
     * opened or read. The buffer size comes from available().
     */
    public static String readAssetFile(String file) {
        try {
            InputStream is = BaseApp.getAppContext().getResources().getAssets().open(file);
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            return new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}

/*
 * Computes MD5 digests and renders them as lowercase hex, either for a whole file read through a
 * digesting stream or for a string's bytes. Both paths end in bytesToHex, which turns each byte
 * into two characters through byteToHex and HEX_DIGITS, so a 16-byte digest gives 32 characters.
 */
package com.solsabex.framework.security;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密
 */
public class MD5Util {

    /**
     * Indexed by a nibble value from 0 to 15, giving its lowercase hex character.
     */
    private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    public static String bytesToHex(byte[] bytes){
        // Appends two characters per byte in array order; an empty array gives an empty string.
        StringBuffer md5str = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            md5str.append(byteToHex(bytes[i]));
        }
        return md5str.toString();
    }

    /**
     * MD5文件校验
     * @param filePath 文件的完整路径
     * @return md5校验码
     */
    public static String fileMd5(String filePath) {
        MessageDigest messageDigest;
        FileInputStream fis = null;
        DigestInputStream dis = null;
        String md5Str = null;
        try {
            // DigestInputStream updates the digest as bytes pass through it, so the loop below
            // only has to read to the end and the buffer contents are thrown away.
            messageDigest = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(filePath);
            dis = new DigestInputStream(fis, messageDigest);

            byte[] buffer = new byte[256 * 1024]; // 设置字节缓冲大小
            while (dis.read(buffer) > 0) {
            }
            md5Str = bytesToHex(dis.getMessageDigest().digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // If opening the file failed, dis and fis are still null; the exceptions this raises
            // are caught and printed here, and the method returns null.
            try {
                dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return md5Str;
    }


    private static String byteToHex(byte b) {
        // Shifts a signed byte into 0..255 before splitting it into high and low nibble: -1
        // becomes 255, giving 15 and 15, so "ff"; 10 gives 0 and 10, so "0a".
        int var = b;
        if (var < 0) {
            var += 256;
        }
        int d1 = var / 16;
        int d2 = var % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    /**
     * md5加密字符串
     *
     * @param str 要加密的字符串
     * @return 返回md5后的数据，失败时返回原字符串
     */
    public static String md5(String str) {
        // Null or empty input returns an empty string without hashing.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        String md5Hex = str;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the same text hashes alike only under
            // the same charset.
            md5Hex = bytesToHex(md5.digest(str.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (md5Hex == null) {
            md5Hex = "";
        }
        return md5Hex;
    }

    /**
     * The lowercase hex MD5 of the string, as md5().
     */
    public static String md5Hex(String str) {
        return md5(str);
    }

    /**
     * The MD5 digest of the string in lowercase hex, as md5().
     */
    public static String md5Digest(String str) {
        return md5(str);
    }
}

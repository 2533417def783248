/*
 * Chat message content that carries a user card: a text, a user id and an extra string, plus the
 * sender info and burn-after-read settings kept by MessageContent. The byte[] constructor and
 * encode convert it to and from UTF-8 JSON for sending. writeToParcel, the Parcel constructor and
 * CREATOR move the same fields between components, and these three must agree on field order.
 */
package com.sollenia.marriage.im;

import android.os.Parcel;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.DestructionTag;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

@MessageTag(value = "RC:JJUserCardMsg", flag = 3)
@DestructionTag
public class UserCardMessage extends MessageContent {

    private static final String TAG = "UserCardMessage";

    private String content;
    private String userId;
    private String extra;

    /**
     * Each of the three keys is read only when it is present, so a missing key leaves its field
     * null. If the bytes are not valid JSON, the exception is printed and every field stays null.
     */
    public UserCardMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("content")) {
                setContent(jsonObj.optString("content"));
            }
            if (jsonObj.has("userId")) {
                setUserId(jsonObj.optString("userId"));
            }
            if (jsonObj.has("extra")) {
                setExtra(jsonObj.optString("extra"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // Android's JSONObject.put drops the key when the value is null, so fields that were
            // never set are left out of the JSON.
            jsonObj.put("content", getContent());
            jsonObj.put("userId", getUserId());
            jsonObj.put("extra", getExtra());

            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", this.getJSONUserInfo());
            }

            // The burn-after-read flag and duration are sent under these two keys.
            jsonObj.put("isBurnAfterRead", isDestruct());
            jsonObj.put("burnDuration", getDestructTime());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if UTF-8 encoding fails.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor: three strings, the user
        // info, the destruct flag as 1 or 0, then the destruct time.
        dest.writeString(content);
        dest.writeString(userId);
        dest.writeString(extra);
        ParcelUtils.writeToParcel(dest, this.getUserInfo());
        ParcelUtils.writeToParcel(dest, isDestruct() ? 1 : 0);
        ParcelUtils.writeToParcel(dest, getDestructTime());
    }

    public static final Creator<UserCardMessage> CREATOR = new Creator<UserCardMessage>() {
        @Override
        public UserCardMessage createFromParcel(Parcel source) {
            return new UserCardMessage(source);
        }

        @Override
        public UserCardMessage[] newArray(int size) {
            return new UserCardMessage[size];
        }
    };

    public UserCardMessage(Parcel in) {
        content = in.readString();
        userId = in.readString();
        extra = in.readString();
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        // A stored 1 becomes true; any other value becomes false.
        setDestruct(ParcelUtils.readIntFromParcel(in) == 1);
        setDestructTime(ParcelUtils.readLongFromParcel(in));
    }

}

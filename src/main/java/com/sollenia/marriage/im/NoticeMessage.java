/*
 * IM message content that carries a notice text, an optional jump URL with its link text, and a
 * free extra field. encode writes these as UTF-8 JSON together with the user info and the
 * burn-after-read settings. The byte[] constructor reads back only the four text fields. The
 * Parcel writer and the Parcel constructor move all seven values in one fixed order. getContent
 * builds a smaller JSON of the three display fields.
 */
package com.sollenia.marriage.im;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.DestructionTag;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:JJNoticeMsg", flag = 3)
@DestructionTag
public class NoticeMessage extends MessageContent {

    private static final String TAG = "NoticeMessage";

    private String notice;
    private String jumpUrl;
    private String jumpText;
    private String extra;

    /**
     * 构造函数
     */
    public NoticeMessage(String notice, String jumpUrl, String jumpText) {
        this.notice = notice;
        this.jumpUrl = jumpUrl;
        this.jumpText = jumpText;
    }

    /**
     * 将消息内容对象编码为数据流。
     */
    @Override
    public byte[] encode() {

        JSONObject jsonObj = new JSONObject();

        try {
            // A null field is left out of the JSON, because put with a null value removes the key.
            jsonObj.put("notice", getNotice());
            jsonObj.put("jumpUrl", getJumpUrl());
            jsonObj.put("jumpText", getJumpText());
            jsonObj.put("extra", getExtra());

            // The user object is added only when present.
            if (this.getJSONUserInfo() != null) {
                jsonObj.putOpt("user", this.getJSONUserInfo());
            }

            jsonObj.put("isBurnAfterRead", isDestruct());

            jsonObj.put("burnDuration", getDestructTime());

        } catch (Exception e) {
            // A failure while filling is only logged; whatever keys were set are still encoded
            // below.
            Log.e(TAG, e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 得到messageContent内容
     */
    public String getContent() {
        // Only notice, jumpUrl and jumpText go in, with no extra, user or burn settings. Null
        // fields drop out.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("notice", getNotice());
            jsonObj.put("jumpUrl", getJumpUrl());
            jsonObj.put("jumpText", getJumpText());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * 得到extra字段内容
     */
    public String getExtra() {
        return extra;
    }

    public String getJumpText() {
        return jumpText;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getNotice() {
        return notice;
    }

    /**
     * 设置extra字段
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setJumpText(String jumpText) {
        this.jumpText = jumpText;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly, or the fields shift into the
        // wrong slots.
        dest.writeString(notice);
        dest.writeString(jumpUrl);
        dest.writeString(jumpText);
        dest.writeString(extra);
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, isDestruct() ? 1 : 0);
        ParcelUtils.writeToParcel(dest, getDestructTime());
    }
    
    /**
     * Reads in the writer's order; the destruct flag travels as the int 1 or 0.
     */
    public NoticeMessage(Parcel in) {
        notice = in.readString();
        jumpUrl = in.readString();
        jumpText = in.readString();
        extra = in.readString();
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setDestruct(ParcelUtils.readIntFromParcel(in) == 1);
        setDestructTime(ParcelUtils.readLongFromParcel(in));
    }

    /**
     * Decodes the JSON that encode produced. Only keys that are present are applied, so absent
     * ones stay null, and user info and burn settings are not read back here. Malformed input is
     * caught and leaves the fields null.
     */
    public NoticeMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("notice")) {
                setNotice(jsonObj.optString("notice"));
            }
            if (jsonObj.has("jumpUrl")) {
                setJumpUrl(jsonObj.optString("jumpUrl"));
            }
            if (jsonObj.has("jumpText")) {
                setJumpText(jsonObj.optString("jumpText"));
            }
            if (jsonObj.has("extra")) {
                setExtra(jsonObj.optString("extra"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets a Parcel rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<NoticeMessage> CREATOR = new Parcelable.Creator<NoticeMessage>() {

        @Override
        public NoticeMessage createFromParcel(Parcel source) {
            return new NoticeMessage(source);
        }

        @Override
        public NoticeMessage[] newArray(int size) {
            return new NoticeMessage[size];
        }
    };
}

/*
 * Custom Rong IM message content for a gift, holding gift id, name, image URL, extra data, price,
 * sender and recipient names and a description. encode writes these fields, plus user info and the
 * burn-after-read settings, as UTF-8 JSON, and the byte[] constructor parses that JSON back into a
 * new instance. The Parcel constructor and writeToParcel carry the same data between processes and
 * must keep the same field order. getContent builds a shorter JSON that leaves out extra, user and
 * the destruct fields.
 */
package com.sollenia.marriage.im;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.DestructionTag;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag string is the type identifier the SDK uses to match incoming payloads to this class; the
 * flags mark the message as stored and counted as unread.
 */
@MessageTag(value = "RC:JJGiftMsg", flag = MessageTag.ISCOUNTED|MessageTag.ISPERSISTED)
@DestructionTag
public class GiftMessage extends MessageContent{

    private String giftId; //礼物id
    private String giftName; //礼物名称
    /**
     * Sent and read under the JSON key "giftIcon", not "imgUrl".
     */
    private String imgUrl; //礼物图片（图片Url）
    private String extra; //扩展数据
    private String giftCoin; //礼物售价
    private String toUserName;
    private String fromUserName;
    private String giftDesc;
    private static final String TAG = "GiftMessage";

    /**
     * Factory that simply forwards its arguments to the eight-argument constructor.
     */
    public static GiftMessage obtain(String giftId, String giftName, String imgUrl, String extra, String giftCoin, String toUserName, String fromUserName, String giftDescription ) {
        GiftMessage model = new GiftMessage(giftId, giftName, imgUrl, extra, giftCoin,toUserName,fromUserName,giftDescription);
        return model;
    }

    public GiftMessage(String giftId, String giftName, String imgUrl, String extra, String giftCoin, String toUserName, String fromUserName, String giftDescription) {
        this.giftId = giftId;
        this.giftName = giftName;
        this.imgUrl = imgUrl;
        this.extra = extra;
        this.giftCoin = giftCoin;
        this.toUserName = toUserName;
        this.fromUserName = fromUserName;
        this.giftDesc = giftDescription;
    }

    /*
     * 读取接口，目的是要从Json中获取相关字段值
     */
    public GiftMessage(byte[] data) {

        String jsonStr = null;
        try {
            // UTF-8 is always supported on the platform, so the catch below is not expected to
            // run.
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // A field is set only when its key is present; absent keys leave the field null.
            if (jsonObj.has("giftId"))
                setGiftId(jsonObj.optString("giftId"));
            if (jsonObj.has("giftName"))
                setGiftName(jsonObj.optString("giftName"));
            if (jsonObj.has("giftIcon"))
                setImgUrl(jsonObj.optString("giftIcon"));
            if (jsonObj.has("extra"))
                setExtra(jsonObj.optString("extra"));
            if (jsonObj.has("giftCoin"))
                setGiftCoin(jsonObj.optString("giftCoin"));
            if (jsonObj.has("toUserName"))
                setToUserName(jsonObj.optString("toUserName"));
            if (jsonObj.has("fromUserName"))
                setFromUserName(jsonObj.optString("fromUserName"));
            if (jsonObj.has("giftDesc"))
                setGiftDesc(jsonObj.optString("giftDesc"));

             // The user object is turned into UserInfo by the inherited parser.
             if (jsonObj.has("user"))
                setUserInfo(this.parseJsonToUserInfo(jsonObj.getJSONObject("user")));

            // getBoolean and getLong throw on values of the wrong type; any JSONException ends
            // parsing, keeping the fields already set and skipping the rest.
            if (jsonObj.has("isBurnAfterRead"))
                setDestruct(jsonObj.getBoolean("isBurnAfterRead"));

            if (jsonObj.has("burnDuration"))
                setDestructTime(jsonObj.getLong("burnDuration"));

        } catch (JSONException e) {
            RLog.e("GiftMessage", "JSONException " + e.getMessage());
        }
    }

    /*
     * 描述发送的消息中包含的信息
     */
    public String getContent() {
        // org.json drops a key whose value is null, so null fields simply do not appear in this
        // summary JSON.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("giftId", this.getGiftId());
            jsonObj.put("giftName", this.getGiftName());
            jsonObj.put("giftIcon", this.getImgUrl());
            jsonObj.put("giftCoin", this.getGiftCoin());
            jsonObj.put("giftDesc", this.getGiftDesc());
            jsonObj.put("toUserName", this.getToUserName());
            jsonObj.put("fromUserName", this.getFromUserName());


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }


    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("giftId", this.getGiftId());
            jsonObj.put("giftName", this.getGiftName());
            jsonObj.put("giftIcon", this.getImgUrl());
            jsonObj.put("extra", this.getExtra());
            jsonObj.put("giftCoin", this.getGiftCoin());
            jsonObj.put("toUserName", this.getToUserName());
            jsonObj.put("fromUserName", this.getFromUserName());
            jsonObj.put("giftDesc", this.getGiftDesc());

            // User info is added only when the base class has some; otherwise the key is left out.
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }
            // The destruct flag and duration are always written, so the byte[] constructor can
            // restore them.
            jsonObj.put("isBurnAfterRead",isDestruct());
            jsonObj.put("burnDuration",getDestructTime());
        } catch (Exception e) {
            Log.e("GiftMessage", e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Returns null only if UTF-8 encoding fails.
            return null;
        }
    }

    public static final Parcelable.Creator<GiftMessage> CREATOR = new Parcelable.Creator<GiftMessage>() {
        @Override
        public GiftMessage createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which reads back what writeToParcel wrote.
            return new GiftMessage(source);
        }

        @Override
        public GiftMessage[] newArray(int size) {
            return new GiftMessage[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /*
     * 将类的数据写入外部提供的Parcel中
     *
     * @param dest  对象被写入的Parcel
     * @param flags 对象如何被写入的附加值
     */
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is eight strings, then user info, the destruct flag as 1 or 0, and the
        // duration as a Long; the Parcel constructor reads in exactly this order.
        dest.writeString(this.giftId);
        dest.writeString(this.giftName);
        dest.writeString(this.imgUrl);
        dest.writeString(this.extra);
        dest.writeString(this.giftCoin);
        dest.writeString(this.toUserName);
        dest.writeString(this.fromUserName);
        dest.writeString(this.giftDesc);
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, isDestruct() ? 1 : 0);
        ParcelUtils.writeToParcel(dest, Long.valueOf(getDestructTime()));
    }

    public GiftMessage(Parcel in) {
        giftId = in.readString();
        giftName = in.readString();
        imgUrl = in.readString();
        extra = in.readString();
        giftCoin = in.readString();
        toUserName = in.readString();
        fromUserName = in.readString();
        giftDesc = in.readString();
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        // The flag was written as an int, so only 1 maps back to true.
        setDestruct(ParcelUtils.readIntFromParcel(in) == 1);
        setDestructTime(ParcelUtils.readLongFromParcel(in).longValue());
    }


    /**
     * Leaves every field null; the setters fill them in later.
     */
    public GiftMessage() {
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public void setGiftCoin(String giftCoin) {
        this.giftCoin = giftCoin;
    }

    public void setGiftDesc(String giftDesc) {
        this.giftDesc = giftDesc;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getExtra() {
        return extra;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getGiftCoin() {
        return giftCoin;
    }

    public String getGiftDesc() {
        return giftDesc;
    }

    public String getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getToUserName() {
        return toUserName;
    }
}

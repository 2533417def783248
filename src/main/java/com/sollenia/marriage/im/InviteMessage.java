/*
 * Defines a custom Rong IM message type, tagged "RC:JJInviteMsg" and counted. It carries an invite
 * code, a discount, an extra string and two user names, plus the user info and burn-after-read
 * settings inherited from MessageContent. It travels in two paired forms. One is an Android
 * Parcel, read by the Parcel constructor and written by writeToParcel. The other is JSON bytes,
 * read by the byte[] constructor and written by encode. Each reader must match its writer's order
 * or keys. getContent gives a smaller JSON summary.
 */
package com.sollenia.marriage.im;

import android.os.Parcel;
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
 * 邀请码消息对象
 */
@DestructionTag
@MessageTag(value = "RC:JJInviteMsg", flag = MessageTag.ISCOUNTED)
public class InviteMessage extends MessageContent {
    private static final String TAG = "InviteMessage";

    /**
     * Unset fields stay null, or 0 for discount, which is what the byte[] constructor leaves when
     * a key is absent.
     */
    private String inviteCode;
    private int discount;
    private String extra;
    private String toUserName;
    private String fromUserName;

    /**
     * No field is checked, so a null code or name passes through and shows as "null" in
     * InviteMessageProvider's concatenated text.
     */
    public static InviteMessage obtain(String inviteCode, int discount, String extra, String toUserName, String fromUserName) {
        InviteMessage message = new InviteMessage(inviteCode, discount, extra, toUserName, fromUserName);
        return message;
    }

    public InviteMessage(String inviteCode, int discount, String extra, String toUserName, String fromUserName) {
        this.inviteCode = inviteCode;
        this.discount = discount;
        this.extra = extra;
        this.toUserName = toUserName;
        this.fromUserName = fromUserName;
    }

    /**
     * Rebuilds messages from a Parcel through the Parcel constructor, so it depends on
     * writeToParcel's field order.
     */
    public static final Creator<InviteMessage> CREATOR = new Creator<InviteMessage>() {

        @Override
        public InviteMessage createFromParcel(Parcel source) {
            return new InviteMessage(source);
        }

        @Override
        public InviteMessage[] newArray(int size) {
            return new InviteMessage[size];
        }
    };

    /**
     * 读取接口，目的是要从Parcel中构造一个实现了Parcelable的类的实例处理。
     *
     * @param in 实现了Parcelable 接口的对象
     */
    public InviteMessage(Parcel in) {
        // Reads follow writeToParcel's order exactly: five fields, user info, the destruct flag as
        // an int where only 1 means true, then the destruct time; reordering misassigns fields.
        setInviteCode(in.readString());
        setDiscount(in.readInt());
        setExtra(in.readString());
        setToUserName(in.readString());
        setFromUserName(in.readString());
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setDestruct(ParcelUtils.readIntFromParcel(in) == 1);
        setDestructTime(ParcelUtils.readLongFromParcel(in));
    }

    /**
     * 描述了包含在 Parcelable 对象排列信息中的特殊对象的类型。
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @param dest  写入接口
     * @param flags 如果 Parcelable 对象以 Parcelable描述，则必须包含这一标志。
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract for the Parcel constructor, so a new field must go at
        // the same position in both.
        dest.writeString(getInviteCode());
        dest.writeInt(getDiscount());
        dest.writeString(getExtra());
        dest.writeString(getToUserName());
        dest.writeString(getFromUserName());
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, isDestruct() ? 1 : 0);
        ParcelUtils.writeToParcel(dest, getDestructTime());
    }

    /**
     * Decodes the UTF-8 JSON written by encode, applying each key only if present. Parsing stops
     * at the first JSONException, for example a non-boolean isBurnAfterRead, which is logged.
     * Fields set before it are kept.
     */
    public InviteMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("inviteCode")) {
                setInviteCode(jsonObj.optString("inviteCode"));
            }
            if (jsonObj.has("discount")) {
                setDiscount(jsonObj.optInt("discount"));
            }
            if (jsonObj.has("extra")) {
                setExtra(jsonObj.optString("extra"));
            }
            if (jsonObj.has("toUserName")) {
                setToUserName(jsonObj.optString("toUserName"));
            }
            if (jsonObj.has("fromUserName")) {
                setFromUserName(jsonObj.optString("fromUserName"));
            }
            if (jsonObj.has("user")) {
                setUserInfo(this.parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
            if (jsonObj.has("isBurnAfterRead")) {
                setDestruct(jsonObj.getBoolean("isBurnAfterRead"));
            }
            if (jsonObj.has("burnDuration")) {
                setDestructTime(jsonObj.getLong("burnDuration"));
            }
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    /**
     * 将对象封装成可传输的byte[]
     */
    @Override
    public byte[] encode() {
        // Keys match the byte[] constructor's. org.json drops a key whose value is null, so null
        // strings are absent here and decode back to null.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("inviteCode", this.getInviteCode());
            jsonObj.put("discount", this.getDiscount());
            jsonObj.put("extra", this.getExtra());
            jsonObj.put("toUserName", this.getToUserName());
            jsonObj.put("fromUserName", this.getFromUserName());

            // User info is written only when present, which the decoder's has("user") check then
            // skips.
            if (getJSONUserInfo() != null)
                jsonObj.putOpt("user", this.getJSONUserInfo());

            jsonObj.put("isBurnAfterRead", isDestruct());
            jsonObj.put("burnDuration", getDestructTime());
        } catch (Exception e) {
            Log.e("InviteMessage", e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds only code, discount and both names; extra, user info and burn settings are left out.
     */
    public String getContent() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("inviteCode", getInviteCode());
            jsonObj.put("discount", getDiscount());
            jsonObj.put("toUserName", getToUserName());
            jsonObj.put("fromUserName", getFromUserName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    public int getDiscount() {
        return discount;
    }

    public String getExtra() {
        return extra;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }
}

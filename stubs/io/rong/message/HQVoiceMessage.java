// Stand-in for RongCloud IM written for this project: a voice message, by the recording's address
// and its length in seconds.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * This stub extends MessageContent directly and keeps only the remote address and length, while
 * RongCloud's HQVoiceMessage extends MediaMessageContent and also carries a local file path.
 */
@MessageTag(value = "RC:HQVCMsg", flag = MessageTag.ISCOUNTED)
public class HQVoiceMessage extends MessageContent {
    private Uri mediaUrl;
    private int duration;

    public HQVoiceMessage(Uri mediaUrl, int duration) {
        this.mediaUrl = mediaUrl;
        this.duration = duration;
    }

    public HQVoiceMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            String uri = json.optString("remoteUrl");
            mediaUrl = TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
            duration = json.optInt("duration");
        } catch (JSONException e) {
            RLog.e("HQVoiceMessage", "JSONException " + e.getMessage());
        }
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("remoteUrl", mediaUrl == null ? null : mediaUrl.toString());
            json.put("duration", duration);
        } catch (JSONException e) {
            RLog.e("HQVoiceMessage", "JSONException " + e.getMessage());
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaUrl == null ? null : mediaUrl.toString());
        dest.writeInt(duration);
    }

    public static final Creator<HQVoiceMessage> CREATOR = new Creator<HQVoiceMessage>() {
        @Override
        public HQVoiceMessage createFromParcel(Parcel in) {
            String uri = in.readString();
            return new HQVoiceMessage(uri == null ? null : Uri.parse(uri), in.readInt());
        }

        @Override
        public HQVoiceMessage[] newArray(int size) {
            return new HQVoiceMessage[size];
        }
    };
}

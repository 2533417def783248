// Stand-in for RongCloud IM written for this project: a received message of a type that is not
// registered; it keeps the encoded content as it came.
package io.rong.message;

import android.os.Parcel;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.model.MessageContent;

public class UnknownMessage extends MessageContent {
    private final String json;

    public UnknownMessage(byte[] data) {
        json = data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    @Override
    public byte[] encode() {
        return json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    public static final Creator<UnknownMessage> CREATOR = new Creator<UnknownMessage>() {
        @Override
        public UnknownMessage createFromParcel(Parcel in) {
            String json = in.readString();
            return new UnknownMessage(json == null ? null : json.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public UnknownMessage[] newArray(int size) {
            return new UnknownMessage[size];
        }
    };
}

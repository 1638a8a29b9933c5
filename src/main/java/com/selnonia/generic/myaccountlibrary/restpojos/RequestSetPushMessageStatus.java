package com.selnonia.generic.myaccountlibrary.restpojos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Body of SetPushMessageStatusRequest: the receipt of a push message, as name/value pairs.
 */
public class RequestSetPushMessageStatus {

    private RequestCommon common;
    private SetPushMessageStatus request;

    public RequestCommon getCommon() { return common; }
    public void setCommon(RequestCommon common) { this.common = common; }
    public SetPushMessageStatus getRequest() { return request; }
    public void setRequest(SetPushMessageStatus request) { this.request = request; }

    public static class SetPushMessageStatus {
        private ArrayList<MessageProperties> messageProperties;

        public ArrayList<MessageProperties> getMessageProperties() { return messageProperties; }
        public void setMessageProperties(ArrayList<MessageProperties> messageProperties) { this.messageProperties = messageProperties; }

        /** One property of the message (Parcelable: handed to PushMessageStatusService). */
        public static class MessageProperties implements Parcelable {
            private String name;
            private String value;

            public MessageProperties() {
            }

            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
            public String getValue() { return value; }
            public void setValue(String value) { this.value = value; }

            protected MessageProperties(Parcel in) {
                name = in.readString();
                value = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(name);
                dest.writeString(value);
            }

            @Override
            public int describeContents() { return 0; }

            public static final Creator<MessageProperties> CREATOR = new Creator<MessageProperties>() {
                @Override
                public MessageProperties createFromParcel(Parcel in) { return new MessageProperties(in); }

                @Override
                public MessageProperties[] newArray(int size) { return new MessageProperties[size]; }
            };
        }
    }
}

package com.selnonia.generic.myaccountlibrary.restpojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;

import java.util.List;

/**
 * The service transactions (redemptions, purchases, ...) of a device.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseTransactionHistory {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private TransactionHistory response;

    public ResponseStatus getCommon() { return status; }

    public TransactionHistory getResponse() { return response; }

    /** Throws when the answer has no transaction list. */
    public void validateTransactionHistory() throws MyAccountServiceException {
        if (response == null || response.getTransaction() == null) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class TransactionHistory implements Parcelable {
        private List<Transaction> transaction;

        public List<Transaction> getTransaction() { return transaction; }

        /** Sorts the transactions in place, e.g. "DATE-DEC" or "TYPE-INC". */
        public void sortedTicket(String order) {
            HistorySort.sort(transaction, order, new HistorySort.Fields<Transaction>() {
                public String date(Transaction t) { return t.tTransactionDate; }
                public String type(Transaction t) { return t.tTransactionType; }
                public String status(Transaction t) { return t.tTransactionType; }
            });
        }

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) { JsonParcel.write(dest, this); }

        public static final Creator<TransactionHistory> CREATOR = new Creator<TransactionHistory>() {
            @Override
            public TransactionHistory createFromParcel(Parcel in) { return JsonParcel.read(in, TransactionHistory.class); }

            @Override
            public TransactionHistory[] newArray(int size) { return new TransactionHistory[size]; }
        };

        @JsonIgnoreProperties(ignoreUnknown = true)
        @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
        public static class Transaction implements Parcelable {
            private String tTransactionId;
            private String tTransactionDate;
            private String tTransactionType;
            private String tServicePlanDescription;
            private String tServicePlanDescription2;
            private String tServicePlanDescription3;
            private DeviceInfo deviceInfo;
            private GroupInfo groupInfo;

            public String gettTransactionId() { return tTransactionId; }
            public String gettTransactionDate() { return tTransactionDate; }
            public String gettTransactionType() { return tTransactionType; }
            public String gettServicePlanDescription() { return tServicePlanDescription; }
            public String gettServicePlanDescription2() { return tServicePlanDescription2; }
            public String gettServicePlanDescription3() { return tServicePlanDescription3; }
            public DeviceInfo getDeviceInfo() { return deviceInfo; }
            public GroupInfo getGroupInfo() { return groupInfo; }

            @Override
            public int describeContents() { return 0; }

            @Override
            public void writeToParcel(Parcel dest, int flags) { JsonParcel.write(dest, this); }

            public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
                @Override
                public Transaction createFromParcel(Parcel in) { return JsonParcel.read(in, Transaction.class); }

                @Override
                public Transaction[] newArray(int size) { return new Transaction[size]; }
            };
        }
    }

    /** The device of a transaction. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class DeviceInfo {
        private String devMin;
        private String devNickName;

        public String getDevMin() { return devMin; }
        public String getDevNickName() { return devNickName; }
    }

    /** The group of a transaction. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class GroupInfo {
        private String groupName;

        public String getGroupName() { return groupName; }
    }
}

package com.selnonia.generic.myaccountlibrary.restpojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;

import java.util.List;

/**
 * The payments made for a device of the account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseTransactionPaymentHistory {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private TransactionPaymentHistory response;

    public ResponseStatus getCommon() { return status; }

    public TransactionPaymentHistory getResponse() { return response; }

    /** Throws when the answer has no payment list. */
    public void validateTransactionHistory() throws MyAccountServiceException {
        if (response == null || response.getTransaction() == null) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class TransactionPaymentHistory {
        private List<Transaction> transaction;

        public List<Transaction> getTransaction() { return transaction; }

        /** Sorts the payments in place, e.g. "DATE-DEC" or "STATUS-INC". */
        public void sortedTicket(String order) {
            HistorySort.sort(transaction, order, new HistorySort.Fields<Transaction>() {
                public String date(Transaction t) { return t.tTransactionDate; }
                public String type(Transaction t) { return t.tTransactionType; }
                public String status(Transaction t) { return t.tTransactionStatus; }
            });
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
        public static class Transaction implements Parcelable {
            private String tTransactionId;
            private String tTransactionDate;
            private String tTransactionType;
            private String tTransactionStatus;
            private String tTransactionTotal;
            private String tDiscountTotal;
            private PaymentSource pPaymentSource;
            private ResponseTransactionHistory.DeviceInfo deviceInfo;
            private ResponseTransactionHistory.GroupInfo groupInfo;

            public String gettTransactionId() { return tTransactionId; }
            public String gettTransactionDate() { return tTransactionDate; }
            public String gettTransactionType() { return tTransactionType; }
            public String gettTransactionStatus() { return tTransactionStatus; }
            public String gettTransactionTotal() { return tTransactionTotal; }
            public String gettDiscountTotal() { return tDiscountTotal; }
            public PaymentSource getpPaymentSource() { return pPaymentSource; }
            public ResponseTransactionHistory.DeviceInfo getDeviceInfo() { return deviceInfo; }
            public ResponseTransactionHistory.GroupInfo getGroupInfo() { return groupInfo; }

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

    /** The card or account a payment was made with. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class PaymentSource {
        private String pPaymentSourceNickName;
        private String pPaymentSourceNumberMask;
        private String pPaymentSourceType;

        public String getpPaymentSourceNickName() { return pPaymentSourceNickName; }
        public String getpPaymentSourceNumberMask() { return pPaymentSourceNumberMask; }
        public String getpPaymentSourceType() { return pPaymentSourceType; }
    }
}

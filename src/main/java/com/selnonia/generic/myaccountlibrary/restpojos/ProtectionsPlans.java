package com.selnonia.generic.myaccountlibrary.restpojos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A protection program as the program list shows it.
 */
public class ProtectionsPlans implements Parcelable {

    private String headername;
    private String planName;
    private String planDesc;
    private Double planPrice;
    private String programid;
    private String protectionProgramLink;

    public String getHeadername() {
        return headername;
    }

    public void setHeadername(String headername) {
        this.headername = headername;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getPlanDesc() {
        return planDesc;
    }

    public void setPlanDesc(String planDesc) {
        this.planDesc = planDesc;
    }

    public Double getPlanPrice() {
        return planPrice;
    }

    public void setPlanPrice(Double planPrice) {
        this.planPrice = planPrice;
    }

    public String getProgramid() {
        return programid;
    }

    public void setProgramid(String programid) {
        this.programid = programid;
    }

    public String getProtectionProgramLink() {
        return protectionProgramLink;
    }

    public void setProtectionProgramLink(String protectionProgramLink) {
        this.protectionProgramLink = protectionProgramLink;
    }

    public static final Creator<ProtectionsPlans> CREATOR = new Creator<ProtectionsPlans>() {
        @Override
        public ProtectionsPlans createFromParcel(Parcel in) {
            return JsonParcel.read(in, ProtectionsPlans.class);
        }

        @Override
        public ProtectionsPlans[] newArray(int size) {
            return new ProtectionsPlans[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcel.write(dest, this);
    }
}

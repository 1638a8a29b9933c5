package com.selnonia.generic.myaccountcommonui;

/**
 * One row of the billing breakdown: a plan or add-on name and its price.
 */
public class BillingPlansModel {

    private final String planName;
    private final String planPrice;

    public BillingPlansModel(String planName, String planPrice) {
        this.planName = planName;
        this.planPrice = planPrice;
    }

    public String getPlanName() {
        return planName;
    }

    public String getPlanPrice() {
        return planPrice;
    }
}

package com.selnonia.generic.myaccountcommonui;

/**
 * The charges of one line of an order estimate, as shown by PurchaseBillingDetailsListAdapter.
 */
public class PurchaseBillingPlanDetailsModel {

    private final String servicePlanValue;
    private final String multiLineDiscountValue;
    private final String employeeMultiDiscountValue;
    private final String taxFeeValue;
    private final String federalUniverseServiceFeeValue;
    private final String emergencyChargeValue;
    private final String regulatoryCostValue;

    public PurchaseBillingPlanDetailsModel(String servicePlanValue, String multiLineDiscountValue,
                                           String employeeMultiDiscountValue, String taxFeeValue,
                                           String federalUniverseServiceFeeValue, String emergencyChargeValue,
                                           String regulatoryCostValue) {
        this.servicePlanValue = servicePlanValue;
        this.multiLineDiscountValue = multiLineDiscountValue;
        this.employeeMultiDiscountValue = employeeMultiDiscountValue;
        this.taxFeeValue = taxFeeValue;
        this.federalUniverseServiceFeeValue = federalUniverseServiceFeeValue;
        this.emergencyChargeValue = emergencyChargeValue;
        this.regulatoryCostValue = regulatoryCostValue;
    }

    public String getServicePlanValue() {
        return servicePlanValue;
    }

    public String getMultiLineDiscountValue() {
        return multiLineDiscountValue;
    }

    public String getEmployeeMultiDiscountValue() {
        return employeeMultiDiscountValue;
    }

    public String getTaxFeeValue() {
        return taxFeeValue;
    }

    public String getFederalUniverseServiceFeeValue() {
        return federalUniverseServiceFeeValue;
    }

    public String getEmergencyChargeValue() {
        return emergencyChargeValue;
    }

    public String getRegulatoryCostValue() {
        return regulatoryCostValue;
    }
}

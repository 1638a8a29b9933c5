/*
 * Holds a purchase-tax server response bound by Jackson: a status object from "status" and a
 * PurchaseTax from "response". PurchaseTax keeps each amount as the raw JSON string, and its
 * getters parse it to a double on every call, returning -1 when the string is absent. After
 * deserialization, validatePurchaseTax reads all eight amounts through those getters and turns any
 * -1 into a MyAccountServiceException.
 */
package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;

/**
 * Extra fields the server adds are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponsePurchaseTax {


    /**
	 * @return the common
	 */
	public ResponseStatus getCommon() {
		return status;
	}

	/**
	 * @param common the common to set
	 */
	public void setCommon(ResponseStatus common) {
		this.status = common;
	}

	/**
	 * @return the response
	 */
	public PurchaseTax getResponse() {
		return purchaseTax;
	}

	/**
	 * @param pTax the response to set
	 */
	public void setResponse(PurchaseTax pTax) {
		this.purchaseTax = pTax;
	}
	
    

	/**
	 * Bound from JSON "status"; getCommon and setCommon read and write this field under a
	 * different name.
	 */
	@JsonProperty("status")
	private ResponseStatus status;
	
	/**
	 * Bound from JSON "response"; validatePurchaseTax needs this non-null, because it calls
	 * getters on it without a check.
	 */
	@JsonProperty("response")
	private PurchaseTax purchaseTax;
	

    
	/**
	 * Every check runs, so each getter parses its string; a non-numeric string raises
	 * NumberFormatException from Double.parseDouble instead of the validation exception. Text "-1"
	 * fails the same as a missing field: "-1" parses to -1.0, which equals -1.
	 */
	public void validatePurchaseTax() throws MyAccountServiceException {
		boolean success = true;
		
		if (purchaseTax.getPtE911Tax() == -1) {
			success = false;
		}
		if (purchaseTax.getPtRcrfTax() == -1) {
			success = false;
		}
		if (purchaseTax.getPtUsfTax() == -1) {
			success = false;
		}
		if (purchaseTax.getPtAmount() == -1) {
			success = false;
		}
		if (purchaseTax.getPtDiscountAmount() == -1) {
			success = false;
		}
		if (purchaseTax.getPtSalesTax() == -1) {
			success = false;
		}
		if (purchaseTax.getPtTotalTaxAmount() == -1) {
			success = false;
		}
		if (purchaseTax.getPtTotalCharges() == -1) {
			success = false;
		}

		if (success == false) {
			throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
		}
	}
	
	/**
	 * Fields stay strings so a missing value shows as null; numbers come out only through the
	 * getters.
	 */
	public static class PurchaseTax {
		
		@JsonProperty("e911Tax")
		private String ptE911Tax;
		@JsonProperty("rcrfTax")
		private String ptRcrfTax;
		@JsonProperty("usfTax")
		private String ptUsfTax;
		@JsonProperty("amount")
		private String ptAmount;
		@JsonProperty("salesTax")
		private String ptSalesTax;
		@JsonProperty("totalCharges")
		private String ptTotalCharges;
		@JsonProperty("discountAmount")
		private String ptDiscountAmount;
		@JsonProperty("totalTaxAmount")
		private String ptTotalTaxAmount;
		
		public double getPtE911Tax() {
			// Example: "4.25" gives 4.25, while null gives the -1 sentinel that
			// validatePurchaseTax rejects; the same pattern holds for every getter below.
			return (ptE911Tax != null) ? Double.parseDouble(ptE911Tax) : -1;
		}
	
		public void setPtE911Tax(String ptE911Tax) {
			this.ptE911Tax = ptE911Tax;
		}
		
		public double getPtRcrfTax() {
			return (ptRcrfTax != null) ? Double.parseDouble(ptRcrfTax) : -1;
		}
	
		public void setPtRcrfTax(String ptRcrfTax) {
			this.ptRcrfTax = ptRcrfTax;
		}
		
		public double getPtUsfTax() {
			return (ptUsfTax != null) ? Double.parseDouble(ptUsfTax) : -1;
		}
	
		public void setPtUsfTax(String ptUsfTax) {
			this.ptUsfTax = ptUsfTax;
		}
		
		public double getPtAmount() {
			return (ptAmount != null) ? Double.parseDouble(ptAmount) : -1;
		}
	
		public void setPtAmount(String ptAmount) {
			this.ptAmount = ptAmount;
		}
		
		public double getPtDiscountAmount() {
			return (ptDiscountAmount != null) ? Double.parseDouble(ptDiscountAmount) : -1;
		}
	
		public void setPtDiscountAmount(String ptDiscountAmount) {
			this.ptDiscountAmount = ptDiscountAmount;
		}
		
		public double getPtSalesTax() {
			return (ptSalesTax != null) ? Double.parseDouble(ptSalesTax) : -1;
		}
	
		public void setPtSalesTax(String ptSalesTax) {
			this.ptSalesTax = ptSalesTax;
		}
		
		public double getPtTotalTaxAmount() {
			return (ptTotalTaxAmount != null) ? Double.parseDouble(ptTotalTaxAmount) : -1;
		}
	
		public void setPtTotalTaxAmount(String ptTotalTaxAmount) {
			this.ptTotalTaxAmount = ptTotalTaxAmount;
		}
		
		public double getPtTotalCharges() {
			return (ptTotalCharges != null) ? Double.parseDouble(ptTotalCharges) : -1;
		}
	
		public void setPtTotalCharges(String ptTotalCharges) {
			this.ptTotalCharges = ptTotalCharges;
		}
	}
}

/*
 * Asks the service to calculate tax on a cart before purchase by posting a JSON body, and returns
 * the raw response string. The constructor normalises its inputs, turning an empty promotion code
 * into null and a missing account id into 0, while the payment source id stays as text until the
 * request runs. loadDataFromNetwork copies the fields into a RequestPurchaseTax body and attaches
 * a common section filled by setAll. It serialises the result with Jackson and sends it under the
 * OAUTH_TYPE_CCU scope.
 */
package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestPurchaseTax;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class PurchaseTaxCalculationRequest.
 */
public class PurchaseTaxCalculationRequest extends SpiceRequest<String> {

    private String paymentSourceId;
    private String promotionCode;
    private int accountId;
    private String esn;
    private String min;
    private String billingZipCode;
    /**
     * The initial empty list is replaced by whatever the constructor receives, including null. The
     * list is held by reference, so changes the caller makes before the request runs are sent.
     */
    private List<RequestPurchaseTax.TaxPurchaseRequest.Cart> cart = new ArrayList<RequestPurchaseTax.TaxPurchaseRequest.Cart>();

    /**
     * Instantiates a new purchase tax calculation request.
     *
     * @param paymentSourceId the payment source id
     * @param promotionCode the promotion code
     * @param accountId the account id, null for a guest (sent as 0)
     * @param esn the esn
     * @param min the min
     * @param billingZipCode the billing zip code
     * @param cart the cart
     */
    public PurchaseTaxCalculationRequest(String paymentSourceId, String promotionCode, String accountId, String esn, String min,
                                         String billingZipCode, List<RequestPurchaseTax.TaxPurchaseRequest.Cart> cart) {
        super(String.class);
        this.paymentSourceId = paymentSourceId;
        // An empty code becomes null so that NON_NULL serialisation leaves the field out instead
        // of sending "".
        if ((promotionCode != null) && !promotionCode.isEmpty()) {
            this.promotionCode = promotionCode;
        } else {
            this.promotionCode = null;
        }
        // A null id maps to 0, as for a guest; any other value must parse as an integer, or
        // NumberFormatException is thrown here.
        this.accountId = accountId == null ? 0 : Integer.parseInt(accountId);
        this.esn = esn;
        this.min = min;
        this.billingZipCode = billingZipCode;
        this.cart = cart;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.octo.android.robospice.request.SpiceRequest#loadDataFromNetwork ()
     */
    @Override
    public String loadDataFromNetwork() throws Exception {
        // No identifier is formatted into this URL; the ESN and MIN travel in the body instead.
        String url = RestfulURL.getUrl(27, GlobalLibraryValues.getBrand());

        RequestPurchaseTax calculatePurchaseTax = new RequestPurchaseTax();
        RequestPurchaseTax.TaxPurchaseRequest purchaseTaxRequest = new RequestPurchaseTax.TaxPurchaseRequest();
        // The id is parsed only here, so a non-numeric payment source id surfaces as
        // NumberFormatException from loadDataFromNetwork, while a null or empty one skips the
        // setter entirely.
        if (paymentSourceId != null && !paymentSourceId.isEmpty()) {
            purchaseTaxRequest.setPaymentSourceId(Integer.parseInt(paymentSourceId));
        }
        purchaseTaxRequest.setPromotionCode(promotionCode);
        purchaseTaxRequest.setAccountId(accountId);
        purchaseTaxRequest.setEsn(esn);
        purchaseTaxRequest.setMin(min);
        purchaseTaxRequest.setBillingZipCode(billingZipCode);
        purchaseTaxRequest.setCarts(cart);
        calculatePurchaseTax.setRequest(purchaseTaxRequest);
        RequestCommon requestCommon = new RequestCommon();
        requestCommon.setAll();
        calculatePurchaseTax.setCommon(requestCommon);
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        String jsonString = mapper.writeValueAsString(calculatePurchaseTax);

        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_CCU, url, "POST", jsonString, this.getClass().toString());
        String response = execConnection.executeRequest();
        return response;
    }

}

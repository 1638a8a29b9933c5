package com.selnonia.generic.myaccountlibrary;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.OauthConstants;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.RedemptionRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestPurchaseTax;
import com.selnonia.generic.myaccountlibrary.restpojos.RequiredFields;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseByopCoverage;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseCreditCardList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseEmpty;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponsePlanList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponsePortCarrierConfig;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseProductOrder;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponsePurchaseTax;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseServiceOrder;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseServiceQualification;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseTransactionSummary;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseValidateAddress;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.OrderItemExtension;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.RelatedResources;
import com.selnonia.generic.myaccountlibrary.restrequest.ActivationPortCarrierConfig;
import com.selnonia.generic.myaccountlibrary.restrequest.AddPaymentSourceRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.BYOPCoverageRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.CommonProductOrderRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.CommonRequestServiceQualification;
import com.selnonia.generic.myaccountlibrary.restrequest.CommonServiceOrderRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.DeletePaymentSourceRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.OauthTokenRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.PaymentSourcesRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.PlanListRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.PurchaseTaxCalculationRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.RedeemPinCardRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.ValidateAddressRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/**
 * The commerce and activation requests, sent through a SpiceManager on CachedSpiceService and
 * SetupHttpURLConnection to the account back end's stand-in, read into the callers' pojos.
 */
@RunWith(RobolectricTestRunner.class)
public class CommerceRequestsTest {

    private static final String JANE_ESN = "356938035643809";
    private static final String JANE_MIN = "3055550101";
    private static final ObjectMapper MAPPER = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private StandInSpice spice;

    @Before
    public void setUp() throws Exception {
        spice = new StandInSpice();
    }

    @After
    public void tearDown() {
        spice.stop();
    }

    private void signIn() throws Exception {
        spice.run(new OauthTokenRequest(StandInSpice.USER, StandInSpice.PASSWORD, OauthConstants.RO_TOKEN));
        spice.run(new OauthTokenRequest(StandInSpice.USER, StandInSpice.PASSWORD, OauthConstants.RONS_TOKEN));
    }

    private String run(SpiceRequest<String> request) throws Exception {
        request.setPriority(50);
        return spice.run(request);
    }

    @Test
    public void planListOfASignedInDevice() throws Exception {
        signIn();
        ResponsePlanList plans = MAPPER.readValue(run(new PlanListRequest(JANE_MIN, JANE_ESN)), ResponsePlanList.class);
        assertEquals(ResponseStatus.SUCCESS, plans.getCommon().getResponseType());
        plans.validatePlanList();
        ResponsePlanList.PlanList.Plan plan = plans.getResponse().getPlan().get(0);
        assertEquals("301", plan.getPlanId());
        assertEquals("33.00", plan.getEnrollmentPromotion().getPlanPromoPrice());
    }

    @Test
    public void addedCardIsListedAndCanBeDeleted() throws Exception {
        signIn();
        String added = run(new AddPaymentSourceRequest("100200300", "Travel", "VISA", "CREDITCARD", "4012888888881881", "11", "2030",
                "Jane", "Rivera", "12 Palm Street", "", "Miami", "FL", "33101", "USA", "3055550101", false));
        String id = MAPPER.readTree(added).path("response").path("paymentSourceId").asText();
        ResponseCreditCardList cards = MAPPER.readValue(run(new PaymentSourcesRequest("100200300")), ResponseCreditCardList.class);
        cards.validateCreditCardList();
        ResponseCreditCardList.CreditCardList.CreditCard card = cards.getResponse().getCreditCard().get(cards.getResponse().getCreditCard().size() - 1);
        assertEquals(id, card.getCcPaymentSourceId());
        assertEquals("1881", card.getCcPartialNumber());
        assertEquals(ResponseStatus.SUCCESS, MAPPER.readValue(run(new DeletePaymentSourceRequest(id, "100200300")), ResponseEmpty.class).getStatus().getResponseType());
        assertEquals(2, MAPPER.readValue(run(new PaymentSourcesRequest("100200300")), ResponseCreditCardList.class).getResponse().getCreditCard().size());
    }

    @Test
    public void seededPinRedeemsOnceAndUnknownPinIsRefused() throws Exception {
        signIn();
        ResponseTransactionSummary summary = MAPPER.readValue(run(new RedeemPinCardRequest(JANE_ESN, JANE_MIN, "555566667777888", null, true)), ResponseTransactionSummary.class);
        assertEquals(ResponseStatus.SUCCESS, summary.getCommon().getResponseType());
        summary.validateTransactionSummaryRedemption();
        assertEquals("205", summary.getResponse().getServicePlanDetail().getServicePlanId());
        ResponseTransactionSummary again = MAPPER.readValue(run(new RedeemPinCardRequest(JANE_ESN, JANE_MIN, "555566667777888", null, true)), ResponseTransactionSummary.class);
        assertEquals("10602", again.getCommon().getResponseCode());
        ResponseTransactionSummary unknown = MAPPER.readValue(run(new RedeemPinCardRequest(JANE_ESN, JANE_MIN, "000011112222333", null, true)), ResponseTransactionSummary.class);
        assertEquals(ResponseStatus.FAILURE, unknown.getCommon().getResponseType());
        assertEquals("10600", unknown.getCommon().getResponseCode());
        try {
            unknown.validateTransactionSummaryRedemption();
            fail("a refusal carries no summary");
        } catch (MyAccountServiceException expected) {
            // the screens show 90014 for it
        }
    }

    @Test
    public void purchaseTaxWithPromotion() throws Exception {
        signIn();
        RequestPurchaseTax.TaxPurchaseRequest.Cart cart = new RequestPurchaseTax.TaxPurchaseRequest.Cart();
        cart.setPartNumber("GN35");
        cart.setQuantity(1);
        ResponsePurchaseTax tax = MAPPER.readValue(run(new PurchaseTaxCalculationRequest("7001", "SAVE5", "100200300", JANE_ESN, JANE_MIN, "33101",
                Collections.singletonList(cart))), ResponsePurchaseTax.class);
        tax.validatePurchaseTax();
        assertEquals(5.0, tax.getResponse().getPtDiscountAmount(), 0.001);
        assertEquals(3.40, tax.getResponse().getPtTotalTaxAmount(), 0.001);
        assertEquals(33.40, tax.getResponse().getPtTotalCharges(), 0.001);
    }

    @Test
    public void activationScenarioAndPortAddress() throws Exception {
        signIn();
        CommonRequestServiceQualification request = new CommonRequestServiceQualification();
        request.requestBuilderforServiceQualification("33101", "ACTIVATION");
        ArrayList<RelatedResources> resources = new ArrayList<>();
        RelatedResources line = new RelatedResources();
        line.setSerialNumber("3125550000");
        line.setName("currentMin");
        line.setType("LINE");
        resources.add(line);
        request.setRelatedResources(resources);
        ResponseServiceQualification qualification = MAPPER.readValue(run(request), ResponseServiceQualification.class);
        assertEquals("qualified", qualification.getResponse().getQualificationResult());
        qualification.getResponse().setServiceCharacteristicsValues();
        assertEquals("EXTERNAL_PORT", qualification.getResponse().getExecutionPlan());

        ResponseValidateAddress several = MAPPER.readValue(run(new ValidateAddressRequest().setAddrLine1("12 Palm Street").setAddrLine2("")
                .setCity("Miami").setZipCode("33101").setStateOrProvince("FL").setCountry("USA")), ResponseValidateAddress.class);
        assertEquals(ResponseValidateAddress.ValidateAddress.VERIFICATION_LEVEL_MULTIPLE, several.getResponse().getVerificationLevel());
        String id = several.getResponse().getRef().get(1).getId();
        ResponseValidateAddress chosen = MAPPER.readValue(run(new ValidateAddressRequest().setId(id)), ResponseValidateAddress.class);
        assertEquals(ResponseValidateAddress.ValidateAddress.VERIFICATION_LEVEL_VERIFIED, chosen.getResponse().getVerificationLevel());
        assertEquals("Apt 5", chosen.getResponse().getParsedAddress().getAddressLine2());
    }

    @Test
    public void portRulesBecomeRequiredFieldsAndByopCoverage() throws Exception {
        signIn();
        ResponsePortCarrierConfig config = MAPPER.readValue(run(new ActivationPortCarrierConfig("City Phone Co", "External")), ResponsePortCarrierConfig.class);
        ResponsePortCarrierConfig.PortCarrierConfigResponse rules = config.getResponse();
        rules.setSpecValues();
        RequiredFields required = new RequiredFields();
        required.setIsLast4SsnRequired(rules.isLast4SsnRequired);
        required.setIsPasswordRequired(rules.isPasswordRequired);
        assertEquals(RequiredFields.VALUE_TRUE, required.isLast4SsnRequired);
        assertFalse(RequiredFields.VALUE_TRUE.equals(required.isPasswordRequired));
        // the BYOP SIM help dialog asks with no carrier
        ResponseByopCoverage coverage = MAPPER.readValue(run(new BYOPCoverageRequest("33101", "BYOP", "")), ResponseByopCoverage.class);
        assertEquals("TMO", coverage.getResponse().getQualifiedCarriers().get(0));
    }

    @Test
    public void activationOrderPaidByPinAndProductOrderEstimateIsNotCharged() throws Exception {
        // the new line joins the signed-in account: Omar's, so that Jane's account keeps its devices
        spice.run(new OauthTokenRequest("omar@example.com", "Harbor!77", OauthConstants.RO_TOKEN));
        ActivationRequestDataHolder holder = new ActivationRequestDataHolder();
        holder.setActivationElectronicSerialNumber("013456789012345");
        holder.setActivationSimCardSerialNumber("8901260999999990001");
        holder.setActivationZipCode("33101");
        holder.setAirTimePin("222233334444555");
        CommonServiceOrderRequest activation = new CommonServiceOrderRequest();
        activation.requestBuilderforServiceOrder(holder);
        activation.setOrderItems(activation.buildOrderItems(holder, "ACTIVATION", false));
        activation.setExternalID("12345667890");
        activation.setOrderDate("12-17-2026 01:30:00");
        ResponseServiceOrder order = MAPPER.readValue(run(activation), ResponseServiceOrder.class);
        assertEquals(ResponseStatus.SUCCESS, order.getStatus().getResponseType());
        String newMin = null;
        for (OrderItemExtension extension : order.getResponse().getOrderItems().get(0).getOrderItemExtension()) {
            if (extension.getName().equals("currentMIN")) newMin = extension.getValue();
        }
        assertEquals(10, newMin.length());
        assertEquals("Family 4 Lines", order.getResponse().getOrderItems().get(0).getProduct().getRelatedServices().getDescription());

        signIn();
        ResponsePlanList plans = MAPPER.readValue(run(new PlanListRequest(JANE_MIN, JANE_ESN)), ResponsePlanList.class);
        RedemptionRequestDataHolder purchase = new RedemptionRequestDataHolder();
        purchase.setProductSerialNumber(JANE_ESN);
        purchase.setSelectedPlan(plans.getResponse().getPlan().get(0));
        purchase.setStoredCreditCard(MAPPER.readValue(run(new PaymentSourcesRequest("100200300")), ResponseCreditCardList.class).getResponse().getCreditCard().get(0));
        purchase.setStoredCreditCardCVV("123");
        for (String action : new String[] {"ESTIMATE", "PURCHASE_ENROLL"}) {
            CommonProductOrderRequest productOrder = new CommonProductOrderRequest();
            productOrder.requestBuilderforProductOrderRedemption(purchase, true);
            productOrder.setOrderItems(productOrder.buildOrderItemsRedemption(purchase, action, true));
            productOrder.setType("REDEEM_LINE");
            ResponseProductOrder reply = MAPPER.readValue(run(productOrder), ResponseProductOrder.class);
            assertEquals(action, action.equals("ESTIMATE") ? "0" : "10901", reply.getStatus().getResponseCode());
        }
    }
}

package com.selnonia.generic.myaccountlibrary;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.OauthConstants;
import com.selnonia.generic.myaccountlibrary.restcommon.CachedSpiceService;
import com.selnonia.generic.myaccountlibrary.restpojos.RedemptionRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestPurchaseTax;
import com.selnonia.generic.myaccountlibrary.restpojos.RequiredFields;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseCreditCardList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseEmpty;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseHandsetProtectionEnrolledProgram;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponsePortCarrierConfig;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponsePurchaseTax;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseServiceQualification;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseTransactionSummary;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseValidateAddress;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.RelatedResources;
import com.selnonia.generic.myaccountlibrary.restrequest.ActivationPortCarrierConfig;
import com.selnonia.generic.myaccountlibrary.restrequest.AddPaymentSourceRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.CommonRequestServiceQualification;
import com.selnonia.generic.myaccountlibrary.restrequest.ConfirmPurchaseRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.DeletePaymentSourceRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.PaymentSourcesRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.PurchaseTaxCalculationRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.RedeemPinCardRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.ValidateAddressRequest;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponsePlanList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restrequest.PlanListRequest;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import standin.account.AccountServer;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The commerce and activation requests, sent through a SpiceManager on CachedSpiceService and
 * SetupHttpURLConnection to the account back end's stand-in, read into the callers' pojos.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommerceRequestsTest {

    private static final String JANE_ESN = "356938035643809";
    private static final String JANE_MIN = "3055550101";
    private static final ObjectMapper MAPPER = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private static SpiceManager spiceManager;

    @BeforeClass
    public static void startServer() throws Exception {
        AccountServer.start();
    }

    @After
    public void stopSpiceManager() {
        if (spiceManager != null) spiceManager.shouldStop();
        spiceManager = null;
        AccountServer.setPaid(false);
    }

    private void signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GlobalLibraryValues.setAppContext(app);
        String user = "grant_type=" + OauthConstants.GRANT_PASSWORD + "&username=jane%40example.com&password=Sunny%232024";
        SetupHttpURLConnection.requestToken(OauthConstants.RO_TOKEN, user);
        SetupHttpURLConnection.requestToken(OauthConstants.RONS_TOKEN, user);
        CachedSpiceService service = Robolectric.buildService(CachedSpiceService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, CachedSpiceService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CachedSpiceService.class), binder);
        spiceManager = new SpiceManager(CachedSpiceService.class);
        spiceManager.start(app);
    }

    /** Runs the request as the app does and returns the answer's text. */
    private String run(SpiceRequest<String> request) throws Exception {
        final Object[] outcome = new Object[1];
        request.setPriority(50);
        request.setRetryPolicy(null);
        spiceManager.execute(request, new RequestListener<String>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                outcome[0] = spiceException;
            }

            @Override
            public void onRequestSuccess(String result) {
                outcome[0] = result;
            }
        });
        long end = System.currentTimeMillis() + 20000;
        while (outcome[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (outcome[0] instanceof Exception) throw (Exception) outcome[0];
        return (String) outcome[0];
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
    public void cardPurchaseIsDeclinedUntilTheServerIsPaid() throws Exception {
        signIn();
        ConfirmPurchaseRequest declined = new ConfirmPurchaseRequest("GN35", "7001", JANE_MIN, JANE_ESN, "100200300", "123", true, "301", false, null, null);
        ResponseTransactionSummary refused = MAPPER.readValue(run(declined), ResponseTransactionSummary.class);
        assertEquals(ResponseStatus.FAILURE, refused.getCommon().getResponseType());
        assertEquals("10901", refused.getCommon().getResponseCode());
        AccountServer.setPaid(true);
        ConfirmPurchaseRequest paid = new ConfirmPurchaseRequest("GN35", "7001", JANE_MIN, JANE_ESN, "100200300", "123", false, "301", false, null, null);
        ResponseTransactionSummary bought = MAPPER.readValue(run(paid), ResponseTransactionSummary.class);
        assertEquals(ResponseStatus.SUCCESS, bought.getCommon().getResponseType());
        assertTrue(bought.validateTransactionSummaryPurchase());
        assertEquals(35.0, bought.getResponse().getTransactionDetail().getTransactionTotal(), 0.001);
        assertTrue(bought.getResponse().getReserveCount() >= 1);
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
    public void portRulesBecomeRequiredFields() throws Exception {
        signIn();
        ResponsePortCarrierConfig config = MAPPER.readValue(run(new ActivationPortCarrierConfig("City Phone Co", "External")), ResponsePortCarrierConfig.class);
        ResponsePortCarrierConfig.PortCarrierConfigResponse rules = config.getResponse();
        rules.setSpecValues();
        RequiredFields required = new RequiredFields();
        required.setIsLast4SsnRequired(rules.isLast4SsnRequired);
        required.setIsPasswordRequired(rules.isPasswordRequired);
        assertEquals(RequiredFields.VALUE_TRUE, required.isLast4SsnRequired);
        assertFalse(RequiredFields.VALUE_TRUE.equals(required.isPasswordRequired));
    }

    @Test
    public void pojosSurviveTheParcelsTheScreensUse() throws Exception {
        ResponsePlanList plans = MAPPER.readValue("{\"response\":{\"plan\":[{\"planId\":\"301\",\"planRecurring\":true,"
                + "\"enrollmentPromotion\":{\"planPromoPrice\":\"33.00\"}}]}}", ResponsePlanList.class);
        RedemptionRequestDataHolder holder = new RedemptionRequestDataHolder();
        holder.setSelectedPlan(plans.getResponse().getPlan().get(0));
        holder.setPurchaseType("PurchaseReUpCC");
        Bundle bundle = new Bundle();
        bundle.putParcelable("REDEEM_DATA_HOLDER", holder);
        ResponseHandsetProtectionEnrolledProgram.EnrolledProtectionProgram enrolled = new ResponseHandsetProtectionEnrolledProgram.EnrolledProtectionProgram();
        enrolled.setContractNumber("PP-55012");
        bundle.putParcelable("savedProfile", enrolled);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = Bundle.CREATOR.createFromParcel(parcel);
        read.setClassLoader(getClass().getClassLoader());
        RedemptionRequestDataHolder copy = read.getParcelable("REDEEM_DATA_HOLDER");
        assertEquals("33.00", copy.getSelectedPlan().getEnrollmentPromotion().getPlanPromoPrice());
        assertTrue(copy.getSelectedPlan().getPlanRecurring());
        assertEquals("PurchaseReUpCC", copy.getPurchaseType());
        assertNull(copy.getGuestCreditCard());
        // ProtectPhoneProgramEnrolledActivity puts it as Parcelable and reads it as Serializable
        assertEquals("PP-55012", ((ResponseHandsetProtectionEnrolledProgram.EnrolledProtectionProgram) read.getSerializable("savedProfile")).getContractNumber());
    }
}

package com.selnonia.generic.myaccountlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Parcel;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.OauthConstants;
import com.selnonia.generic.myaccountlibrary.restpojos.Device;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseAccountDetails;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseDataUsage;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseFetchBalanceInquiry;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseGetBalanceInquiry;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseRetailersList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseValidatedDevice;
import com.selnonia.generic.myaccountlibrary.restrequest.AccountDetailsRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.BalanceInquiryRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.DataUsageRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.EditNickNameRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.FetchBalanceInquiryRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.OauthTokenRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.RetailersRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.ValidateDeviceRequest;
import com.selnonia.generic.myaccountlibrary.retryService.RequestServiceBuilder;
import com.selnonia.generic.myaccountlibrary.retryService.ResponseStatusInterface;
import com.selnonia.generic.myaccountlibrary.retryService.RetryService;
import com.selnonia.generic.myaccountlibrary.retryService.ServiceCallBacks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The account half of the REST library, sent through a SpiceManager on CachedSpiceService and
 * SetupHttpURLConnection to the account stand-in, and read into the data classes the screens use.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {

    private static final String ESN = "356938035643809";
    private final ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    private StandInSpice spice;

    @Before
    public void setUp() throws Exception {
        spice = new StandInSpice();
    }

    @After
    public void tearDown() {
        spice.stop();
    }

    private void signIn(String tokenType) throws SpiceException {
        spice.run(new OauthTokenRequest(StandInSpice.USER, StandInSpice.PASSWORD, tokenType));
    }

    @Test
    public void signInStoresTheTokenAndAWrongPasswordIsRefused() throws Exception {
        try {
            spice.run(new OauthTokenRequest(StandInSpice.USER, "wrong", OauthConstants.RONS_TOKEN));
            fail("a wrong password signed in");
        } catch (SpiceException e) {
            assertTrue(e.getCause().toString().contains("HTTP 401"));
        }
        assertFalse(GlobalOauthValues.isLoggedIn());

        signIn(OauthConstants.RONS_TOKEN);
        assertTrue(GlobalOauthValues.isTokenRONSPresent());
        assertEquals("100200300", GlobalOauthValues.getAccountId());
    }

    @Test
    public void accountDetailsListTheDevicesAndARenameStays() throws Exception {
        signIn(OauthConstants.RONS_TOKEN);
        signIn(OauthConstants.RO_TOKEN);
        String accountId = GlobalOauthValues.getAccountId();
        spice.run(new EditNickNameRequest(ESN, "3055550101", "Work phone", accountId));

        AccountDetailsRequest request = new AccountDetailsRequest(accountId);
        ResponseAccountDetails details = mapper.readValue(spice.run(request, request.createCacheKey(), -1L), ResponseAccountDetails.class);
        assertEquals(ResponseStatus.SUCCESS, details.getCommon().getResponseType());
        details.validateGroupDeviceList();
        assertEquals(2, details.getResponse().getDevices().size());
        Device phone = details.getResponse().getDevices().get(0);
        assertEquals("Work phone", phone.getDeviceNickName());
        assertEquals("Family", phone.getGroup().getGroupName());
    }

    @Test
    public void balanceAndUsageAreRetriedUntilReady() throws Exception {
        signIn(OauthConstants.RONS_TOKEN);
        ResponseGetBalanceInquiry started = mapper.readValue(spice.run(new BalanceInquiryRequest("", ESN)), ResponseGetBalanceInquiry.class);
        started.validateBalanceInquiry();

        // the seeded device answers "pending" once for balance and once for usage
        ResponseFetchBalanceInquiry balance = (ResponseFetchBalanceInquiry) retried(
                new FetchBalanceInquiryRequest("", ESN, started.getResponse().getTrans_id()), ResponseFetchBalanceInquiry.class);
        assertEquals("2048.50", balance.getResponse().getData_bal());
        ResponseDataUsage usage = (ResponseDataUsage) retried(new DataUsageRequest("", ESN), ResponseDataUsage.class);
        assertEquals(5120, usage.getResponse().getTotalData());
    }

    private ResponseStatusInterface retried(com.octo.android.robospice.request.SpiceRequest<String> request, Class<?> type) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RetryService service = Robolectric.setupService(RetryService.class);
        final Object[] outcome = new Object[1];
        new RequestServiceBuilder.Builder(activity).setRequest(request).setCacheKey("retry" + type.getSimpleName())
                .setCacheExpiryduration(-1L).setDelayBetweenServiceCall(50).setCount(0).setMAX_RETRY(3)
                .setResponseClassName(type).setServiceReference(service)
                .setServiceCallBacks(new ServiceCallBacks() {
                    public void maxTryOver() { outcome[0] = "max"; }
                    public void responseFromService(ResponseStatusInterface response) { outcome[0] = response; }
                    public void exceptionCaught(Exception exception) { outcome[0] = exception; }
                }).execute();
        StandInSpice.waitFor(() -> outcome[0] != null);
        assertTrue(String.valueOf(outcome[0]), outcome[0] instanceof ResponseStatusInterface);
        return (ResponseStatusInterface) outcome[0];
    }

    @Test
    public void validateDeviceIsCachedUnderTheKeyItsListenersEvict() throws Exception {
        ValidateDeviceRequest request = new ValidateDeviceRequest("3055550101", ESN);
        String result = spice.run(request, "VALIDATE_DEVICE" + ESN, 60000L);
        ResponseValidatedDevice validated = mapper.readValue(result, ResponseValidatedDevice.class);
        validated.validateValidatedDevice();
        assertEquals("8901260123456789012", validated.getResponse().getSim().getIccid());

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(validated.getResponse(), 0);
        parcel.setDataPosition(0);
        Device travelled = parcel.readParcelable(Device.class.getClassLoader());
        assertEquals("5001", travelled.getGroup().getGroupId());

        spice.spiceManager.removeDataFromCache(String.class, request.createCacheKey()).get();
        assertNull(spice.spiceManager.getDataFromCache(String.class, "VALIDATE_DEVICE" + ESN).get());
        assertEquals(BalanceInquiryRequest.getCacheKey(ESN), new BalanceInquiryRequest("", ESN).createCacheKey());
        assertEquals(FetchBalanceInquiryRequest.getCacheKey(ESN), new FetchBalanceInquiryRequest("", ESN, 1).createCacheKey());
    }

    @Test
    public void retailersNearAPointComeNearestFirst() throws Exception {
        ResponseRetailersList retailers = mapper.readValue(spice.run(new RetailersRequest(25.7990, -80.1890)), ResponseRetailersList.class);
        retailers.validateRetailerList();
        assertEquals(2, retailers.getResponse().getRetailer().size());
        assertEquals("Bay Pharmacy", retailers.getResponse().getRetailer().get(0).getName());
        assertEquals(25.7766, retailers.getResponse().getRetailer().get(1).getLatLng().getLat(), 1e-6);
    }
}

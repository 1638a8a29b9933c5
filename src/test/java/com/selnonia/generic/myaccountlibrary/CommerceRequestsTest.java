package com.selnonia.generic.myaccountlibrary;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.OauthConstants;
import com.selnonia.generic.myaccountlibrary.restcommon.CachedSpiceService;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponsePlanList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restrequest.PlanListRequest;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import standin.account.AccountServer;

import static org.junit.Assert.assertEquals;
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
}

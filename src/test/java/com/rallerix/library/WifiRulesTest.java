package com.rallerix.library;

import static com.rallerix.library.WifiTestSupport.requested;
import static com.rallerix.library.WifiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Collections;

import standin.wifi.WifiStandIn;

/** The rules the library's jobs rest on: token check, push sender, blacklist commands, sign-in refusal, network kinds. */
@RunWith(RobolectricTestRunner.class)
public class WifiRulesTest {
    private Application app;
    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        WifiTestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        WifiTestSupport.endProcess();
    }

    private WifiConfiguration configured(String ssid) {
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            if (config.SSID.equals("\"" + ssid + "\"")) return config;
        }
        return null;
    }

    @Test
    public void serverRefusesAnUnknownAppToken() throws Exception {
        BandwidthManager manager = BandwidthManager.obtain(app);
        manager.getReportRegistry().setServerUrl("https://api.hotspot-service.example/library.php");
        manager.getReportRegistry().setAppToken("no-such-token");
        assertThrows(ReportRegistry.ApiException.class, () -> manager.getReportRegistry().sendBasic(true));
        manager.getReportRegistry().setAppToken("");
        assertThrows(ReportRegistry.ApiException.class, () -> manager.getReportRegistry().sendBasic(true));
    }

    @Test
    public void onlyAPushFromTheAppsSenderAsksTheServer() throws Exception {
        BxLibrary library = new BxLibrary(app, "wifi-app-token", false);
        assertTrue(waitFor(() -> requested("basic")));
        assertFalse(library.onGcmMessage("YOUR_GCM_SENDER_ID", new Bundle()));
        assertTrue(library.onGcmMessage(app.getString(com.selnonia.generic.myaccountcommonui.R.string.bx_sender_id), new Bundle()));
        assertTrue(waitFor(() -> requested("contact")));
    }

    @Test
    public void blacklistCommandsAddForTheirDurationAndRemove() throws Exception {
        BandwidthManager manager = BandwidthManager.obtain(app);
        BlacklistCommandHandler handler = new BlacklistCommandHandler(manager);
        ActionTable.Action action = manager.getDataStore().getActionTable().new Action();
        handler.handleAction(action, "blacklist", new JSONObject().put("bid", "02:aa").put("sid", "Lounge").put("dur", 60));
        handler.handleAction(action, "addblacklist", new JSONObject().put("bid", "02:bb").put("sid", "Hall"));
        BlacklistStore blacklist = manager.getBlacklistStore();
        long until = blacklist.find("02:aa", "Lounge", 0.0, 0.0).end;
        assertTrue(Math.abs(until - (Clock.getServerTime() + 60000L)) < 5000L);
        assertEquals(Long.MAX_VALUE, (long) blacklist.find("02:bb", "Hall", 0.0, 0.0).end);

        assertTrue(handler.handleAction(action, "removeblacklist", new JSONObject().put("bid", "02:aa")));
        assertFalse(blacklist.isBlacklisted("02:aa", "Lounge", 0.0, 0.0));
        assertTrue(blacklist.isBlacklisted("02:bb", "Hall", 0.0, 0.0));
        handler.handleAction(action, "removeblacklist", new JSONObject());
        assertFalse(blacklist.isBlacklisted("02:bb", "Hall", 0.0, 0.0));
        assertFalse(handler.handleAction(action, "resetdata", new JSONObject()));
    }

    @Test
    public void portalRefusingTheLoginLeavesSignInRequired() throws Exception {
        shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance("LibraryGuest", "02:99:88:77:66:55", "[ESS]", -60, 2437)));
        BxLibrary library = new BxLibrary(app, "wifi-app-token", false);
        library.setCredentials("hotspot-user", "wrong-pass");
        library.enableCaptiveSignIn(true);
        assertTrue(waitFor(() -> library.getHotspots().size() == 2));
        library.start();
        BxService service = WifiTestSupport.runStartedService(app);
        WifiStandIn.captive = true;
        service.doWork();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("LibraryGuest");
        shadowOf(info).setBSSID("02:99:88:77:66:55");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        service.doWork();
        assertEquals(Collections.singletonList("hotspot-user:wrong-pass"), WifiStandIn.portalLogins);
        assertEquals(BxLibrary.Status.SIGN_IN_REQUIRED, library.getStatus());
    }

    @Test
    public void portalPageWithAnUnclosedScriptConditionIsSummarized() throws Exception {
        CaptivePortalScraper scraper = BandwidthManager.obtain(app).getCaptivePortalManager().getAnalysisLog();
        String[] summary = new String[1];
        Thread summarizing = new Thread(() -> summary[0] = scraper.summarizePage("---", "<html><body><script>var ready = 1; if (ready</script></body></html>", ""));
        summarizing.setDaemon(true);
        summarizing.start();
        summarizing.join(10000);
        assertNotNull(summary[0]);
    }

    @Test
    public void valuesEncryptedWithA24CharacterKeyComeBack() throws Exception {
        String key = "0123456789abcdefghijklmn";
        assertEquals("02:aa:bb:cc:dd:ee", CryptoUtil.decrypt(key, CryptoUtil.encrypt(key, "02:aa:bb:cc:dd:ee")));
    }

    @Test
    public void networkKindsCarryTheirKeys() throws Exception {
        WifiController controller = BandwidthManager.obtain(app).getWifiController();
        controller.addNetwork("", "HexWpa", false, "WPA", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
        controller.addNetwork("", "OldWep", false, "WEP", "0123456789");
        assertEquals("0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef", configured("HexWpa").preSharedKey);
        assertEquals("0123456789", configured("OldWep").wepKeys[0]);

        // A CA certificate, as the server hands out for enterprise networks (any of the JDK's roots).
        KeyStore roots = KeyStore.getInstance(KeyStore.getDefaultType());
        try (FileInputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
            roots.load(in, null);
        }
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(roots.getCertificate(roots.aliases().nextElement()).getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        controller.addNetworkDetailed("", "Campus", false, "EAP", "jdoe|pw123|PEAP|MSCHAPV2", "Campus", "", "", "", pem, null);
        WifiEnterpriseConfig enterprise = configured("Campus").enterpriseConfig;
        assertEquals("jdoe", enterprise.getIdentity());
        assertEquals(WifiEnterpriseConfig.Eap.PEAP, enterprise.getEapMethod());
        assertEquals(WifiEnterpriseConfig.Phase2.MSCHAPV2, enterprise.getPhase2Method());
        assertNotNull(enterprise.getCaCertificate());
        // without one, as the server lists hotspots, the device's trusted roots check the server
        controller.addNetwork("", "Lobby", false, "EAP", "jdoe|pw123|PEAP|MSCHAPV2");
        assertEquals("/system/etc/security/cacerts", configured("Lobby").enterpriseConfig.getCaPath());
    }

    @Test
    public void captivePortalInputsComeBackAsEntered() throws Exception {
        CaptiveInputStore inputs = BandwidthManager.obtain(app).getDataStore().getCaptiveInputStore();
        inputs.add("CafeNet", 1, "text", "room", "214", true);
        assertEquals("214", inputs.findBySsid("CafeNet").get(0).value);
    }
}

package com.rallerix.library;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Captive-portal sign-in: finds whether the network holds a walled garden (the internet check
 * answers something other than 204), fetches the portal page and hands it to the WISPr handler
 * with the user's hotspot credentials. Pages go through one cookie jar and are kept in the page
 * log.
 */
public class CaptivePortalManager {
    private static final String CHECK_PAGE_URL = "http://clients3.google.com/generate_204";

    private final BandwidthManager app;
    private final ConnectionHandler cookies = new ConnectionHandler();
    private final TemplateResolver htmlParser = new TemplateResolver();
    private CaptivePortalScraper analysisLog = null;
    private Boolean enabled = true;
    private Boolean syncing = false;
    private Boolean captive = false;
    private Boolean ready = true;
    private String configSource = "";
    private String lastLoginPage = "";

    public CaptivePortalManager(BandwidthManager app) {
        this.app = app;
    }

    public static void logCaptive(String text) {
        Logger.info("CAPTIVE " + text);
    }

    public String getCheckPageUrl() { return CHECK_PAGE_URL; }
    public TemplateResolver getTemplateResolver() { return htmlParser; }
    public PortalDatabase getPageLog() { return app.getDataStore().getPortalDatabase(); }
    public synchronized CaptivePortalScraper getAnalysisLog() {
        if (analysisLog == null) analysisLog = new CaptivePortalScraper(app);
        return analysisLog;
    }
    public String getDefaultConfig() { return ""; }
    public void setConfigSource(String source) { configSource = source; }
    public void setEnabled(Boolean value) { enabled = value; }
    public void setSyncing(Boolean value) { syncing = value; }
    public Boolean isReady() { return ready; }
    public Boolean isCaptivePortal() { return captive; }

    public void setLastLoginState(String page, String hostPath, String fingerprint) {
        lastLoginPage = page;
        app.getSettings().putString("LastLoginHostPath", hostPath);
        app.getSettings().putString("LastLoginFingerprint", fingerprint);
        app.getSettings().commit();
    }

    /**
     * Fetches url (following no redirects): a POST of args when there are any, else a GET.
     * Answers the page, or for a redirect the page at its Location; "" on failure.
     */
    public String fetchPage(String url, String args, Integer redirects) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            cookies.applyCookies(conn);
            if (args.length() > 0) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(args.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            cookies.storeResponseCookies(conn);
            String location = conn.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null && redirects != 0) {
                return fetchPage(new URL(new URL(url), location).toString(), "", redirects < 0 ? ReportRegistry.getMaxRedirects() : redirects - 1);
            }
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) return "";
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try {
                for (int n; (n = in.read(buffer)) > 0; ) data.write(buffer, 0, n);
            } finally {
                in.close();
            }
            return data.toString("UTF-8");
        } catch (Exception e) {
            Logger.error(e);
            return "";
        }
    }

    /**
     * Checks the network for a walled garden and signs in through its portal page. Answers true
     * when the internet is reachable afterwards.
     */
    public Boolean signIn() {
        if (!enabled) return false;
        captive = new WalledGardenCheck(app).isWalledGarden();
        if (!captive) return true;
        NetworkEventDispatcher.notifyAttemptingSignIn();
        String page = fetchPage(CHECK_PAGE_URL, "", -1);
        getPageLog().addPage("Check", CHECK_PAGE_URL, "", "", "", page);
        new WisprResponseHandler(app).handleMessage(CHECK_PAGE_URL, page, app.getUserAccount().getUsername(), app.getUserAccount().getPassword(), "");
        captive = new WalledGardenCheck(app).isWalledGarden();
        return !captive;
    }
}

/*
 * Wraps the Android WifiManager and ConnectivityManager to report, change and join Wi-Fi
 * connections. Status queries read the supplicant state from WifiInfo on each call, while a static
 * detailed-state string and a static associated flag carry results between calls and across
 * instances; isAssociated refreshes the detailed state before it overwrites the flag. Scans go
 * through scanNetworks, which sorts results by signal, applies blacklist filtering and caches the
 * complete list that channel and security lookups search first. Joining goes from
 * connectToNetwork, which picks a security type from scan capabilities, to addNetworkDetailed,
 * which has the matching configurer fill a WifiConfiguration before the network is added, enabled
 * and reconnected.
 */
package com.rallerix.library;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most getters ask the system for WifiManager afresh on each call, so results reflect the platform
 * state at that moment; the cached scan list, the bound SSID and the two static status fields are
 * what persist between calls.
 */
public class WifiController {
    /**
     * Static, so one value is shared by every instance; it is read and written through
     * setCachedTime and getCachedTime.
     */
    private static Long cachedTime = 0L;
    /**
     * Returned by frequencyToChannelWidth for 2.4 GHz frequencies and stored in
     * ScanEntry.channelWidth.
     */
    public static final int CHANNEL_OFFSET_2G = 24;
    /**
     * Returned by frequencyToChannelWidth for both the 4.9 GHz and 5 GHz ranges.
     */
    public static final int CHANNEL_OFFSET_5G = 50;
    private static final int PHASE_NONE = 0;
    private static final int PHASE_INIT = 1;
    private static final int PHASE_SCAN = 2;
    private static final int PHASE_CONNECT = 3;
    private static final int PHASE_DONE = 4;
    /**
     * Name of a NetworkInfo.DetailedState kept as a string and shared across instances;
     * updateDetailedState moves it forward, resetDetailedState returns it to IDLE, and
     * isAuthenticating and isObtainingIp compare against it.
     */
    private static String wifiDetailedState = NetworkInfo.DetailedState.IDLE.toString();
    /**
     * Result of the last isAssociated call, shared across instances; updateDetailedState reads it,
     * and isAssociated falls back to it when the platform query throws.
     */
    private static Boolean associated = false;

    private BandwidthManager services = null;

    private Handler handler = new Handler();
    /**
     * Lets initialize run loadMacAddress only on its first call for this instance.
     */
    private Boolean needsInit = true;
    /**
     * Empty means unknown; getMacAddress then asks the platform for an address.
     */
    private String macAddress = "";

    /**
     * Upper bound in milliseconds for the polling loops in enableWifiIfAllowed and disableWifi.
     */
    private Long timeoutMs = 10000L;
    private Long connectTimeoutMs = 10000L;

    /**
     * While true, getCurrentBssid appends "X" to the reported BSSID; getCurrentBssid clears it
     * whenever it finds no association.
     */
    private Boolean hiddenMarker = false;
    private Long lastCheckTime = 0L;

    /**
     * Complete result of the most recent scanNetworks call, including weak and blacklisted
     * entries; it is replaced as a whole rather than edited, so a caller holding the old list
     * keeps a stable snapshot.
     */
    private ArrayList<ScanEntry> scanList = new ArrayList<ScanEntry>();

    /**
     * SSID recorded when the process was bound to Wi-Fi; empty means no binding is recorded.
     */
    private String boundSsid = "";
    /**
     * Created and registered once by bindToWifi; later calls see it non-null and skip
     * registration.
     */
    private ConnectivityManager.NetworkCallback networkCallback = null;

    private OpenWifiConfigurator openConfigurer = null;
    private WepNetworkConfigurer wepConfigurer = null;
    private WpaNetworkConfigurer wpaConfigurer = null;
    private EapWifiConfigurator eapConfigurer = null;

    /**
     * Each configurer gets the same services object; addNetworkDetailed picks one of the four by
     * the security string.
     */
    public WifiController(BandwidthManager services) {
        this.services = services;

        openConfigurer = new OpenWifiConfigurator(services);
        wepConfigurer = new WepNetworkConfigurer(services);
        wpaConfigurer = new WpaNetworkConfigurer(services);
        eapConfigurer = new EapWifiConfigurator(services);
    }

    /**
     * Can be called repeatedly; only the first call reads the stored address, so later changes to
     * the stored setting are not picked up here.
     */
    public void initialize() {
        if (needsInit) {
            loadMacAddress();
            needsInit = false;
        }
    }

    /**
     * A stored value containing "00:00:00:00" is treated as unusable: setMacAddress clears it and
     * writes the empty value back, so the next getMacAddress call asks the platform again.
     */
    public void loadMacAddress() {
        macAddress = services.getSettings().getString("XMacAddress", "", true);
        if (macAddress.indexOf("00:00:00:00") >= 0) {
            setMacAddress("");
        }
    }

    /**
     * Writes the in-memory address under the same key loadMacAddress reads, then saves the
     * settings.
     */
    public void saveMacAddress() {
        services.getSettings().putString("XMacAddress", macAddress, true);
        services.getSettings().save();
    }

    /**
     * Uses Matcher.matches, so the whole input must match: pattern "ab" matches "ab" but not
     * "xabx". The pattern is compiled anew on each call, and an invalid pattern throws
     * PatternSyntaxException to the caller.
     */
    public Boolean matchesPattern(String patternString, String inputString) {
        final Pattern pattern = Pattern.compile(patternString);
        final Matcher matcher = pattern.matcher(inputString);
        return matcher.matches();
    }

    /**
     * Null becomes empty, and so does any value containing "00:00:00:00", for example one whose
     * last four groups are all 00. Every call writes and saves the settings, even when the value
     * is unchanged.
     */
    public void setMacAddress(String value) {
        if (value != null) {
            if (value.indexOf("00:00:00:00") >= 0) {
                value = "";
            }
        }
        macAddress = (value == null) ? "" : value;
        services.getSettings().putString("XMacAddress", macAddress, true);
        services.getSettings().save();
    }

    /**
     * Runs the one-time load first; if nothing usable is stored it reads the address from WifiInfo
     * and stores it through setMacAddress, so a rejected platform value leaves the result empty
     * and the platform is queried again on the next call. Any exception is logged and the empty
     * value returned.
     */
    public String getMacAddress() {
        initialize();

        if (macAddress.length() == 0) {
            try {
                WifiManager wifiMan = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInf = wifiMan.getConnectionInfo();
                setMacAddress(wifiInf.getMacAddress());
            } catch (Exception e) {
                Logger.logError(e, false);
            }
        }

        return macAddress;
    }

    /**
     * Maps a centre frequency in MHz to a channel number in 5 MHz steps from each band's base. For
     * example 2437 gives (2437 - 2412) / 5 + 1 = 6, 2484 is the special case 14, 5180 gives (5180
     * - 5035) / 5 + 7 = 36, and 4920 gives 1 + 183 = 184. A frequency outside all three ranges is
     * returned unchanged.
     */
    public Integer calculateChannel(int frequency) {
        Integer channel = frequency;

        if (frequency >= 2412 && frequency <= 2484) {
            //  2.4 GHz band
            channel = (frequency == 2484) ? 14 : ((frequency - 2412) / 5) + 1;
        } else if (frequency >= 4915 && frequency <= 4980) {
            //  4.9 GHz band
            channel = ((frequency - 4915) / 5) + 183;
        } else if (frequency >= 5035 && frequency <= 5825) {
            //  5 GHz band
            channel = ((frequency - 5035) / 5) + 7;
        }

        return channel;
    }

    /**
     * Gives CHANNEL_OFFSET_2G for 2412 to 2484 MHz and CHANNEL_OFFSET_5G for the 4.9 and 5 GHz
     * ranges; as in calculateChannel, any other frequency is returned unchanged, so callers can
     * receive a raw MHz value here.
     */
    public Integer frequencyToChannelWidth(int frequency) {
        Integer width = frequency;

        if (frequency >= 2412 && frequency <= 2484) {
            //  2.4 GHz band
            width = CHANNEL_OFFSET_2G;
        } else if (frequency >= 4915 && frequency <= 4980) {
            //  4.9 GHz band
            width = CHANNEL_OFFSET_5G;
        } else if (frequency >= 5035 && frequency <= 5825) {
            //  5 GHz band
            width = CHANNEL_OFFSET_5G;
        }

        return width;
    }

    /**
     * Reports false when the Wi-Fi service is unavailable.
     */
    public Boolean isWifiEnabled() {
        WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) { return false; }
        return wifi.isWifiEnabled();
    }

    /**
     * True only for the DORMANT supplicant state; a missing service or connection info, or any
     * throwable, gives false.
     */
    public Boolean isDormant() {
        // DORMANT - interface has traffic suspended
        try {
            WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) { return false; }

            WifiInfo connInfo = wifi.getConnectionInfo();
            if (connInfo != null) {
                if (connInfo.getSupplicantState() != null) {
                    if (connInfo.getSupplicantState() == SupplicantState.DORMANT) { return true; }
                }
            }
        } catch (Throwable t) { Logger.logError(t, false); }

        return false;
    }

    /**
     * Wi-Fi must be enabled before the SCANNING supplicant state counts; errors are logged and
     * give false.
     */
    public Boolean isScanning() {
        // SCANNING - interface is scanning
        try {
            WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) { return false; }

            WifiInfo connInfo = wifi.getConnectionInfo();

            if (!wifi.isWifiEnabled()) { return false; }
            if (connInfo == null) { return false; }

            if (connInfo.getSupplicantState() != null) {
                if (connInfo.getSupplicantState() == SupplicantState.SCANNING) { return true; }
            }
        } catch (Throwable t) { Logger.logError(t, false); }

        return false;
    }

    /**
     * Each state is compared inside its own try, so a constant missing from the runtime's
     * SupplicantState enum raises NoSuchFieldError for that comparison only and the others still
     * decide. A non-empty BSSID is required, so these states count only once a target access point
     * is known.
     */
    public Boolean isHandshaking() {
        // FOURWAY_HANDSHAKE - WPA 4-Way Key Handshake in progress
        // GROUP_HANDSHAKE - WPA Group Key Handshake in progress
        // ASSOCIATING - association negotiation in progress
        // AUTHENTICATING - authentication in progress
        Boolean handshaking = false;

        try {
            WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) { return handshaking; }
            if (!wifi.isWifiEnabled()) { return handshaking; }

            WifiInfo connectionInfo = wifi.getConnectionInfo();
            if (connectionInfo == null) { return handshaking; }
            if (connectionInfo.getSupplicantState() == null) { return handshaking; }
            if (connectionInfo.getBSSID() == null) { return handshaking; }
            if (connectionInfo.getSSID() == null) { return handshaking; }

            WifiInfo.getDetailedStateOf(connectionInfo.getSupplicantState());

            if (connectionInfo.getBSSID().length() > 0) {
                try {
                    if (connectionInfo.getSupplicantState() == SupplicantState.ASSOCIATING) { handshaking = true; }
                } catch (NoSuchFieldError ignored) { }
                try {
                    if (connectionInfo.getSupplicantState() == SupplicantState.FOUR_WAY_HANDSHAKE) { handshaking = true; }
                } catch (NoSuchFieldError ignored) { }
                try {
                    if (connectionInfo.getSupplicantState() == SupplicantState.GROUP_HANDSHAKE) { handshaking = true; }
                } catch (NoSuchFieldError ignored) { }
                try {
                    if (connectionInfo.getSupplicantState() == SupplicantState.AUTHENTICATING) { handshaking = true; }
                } catch (NoSuchFieldError ignored) { }
            }
        } catch (Throwable t) { Logger.logError(t, false); }

        return handshaking;
    }

    /**
     * Refreshes the shared detailed state before this call changes the associated flag, so
     * updateDetailedState sees the flag from the previous call. Association means ASSOCIATED or
     * COMPLETED with a non-empty BSSID; the outcome is stored in the static flag, and when the
     * query throws the previous flag is kept.
     */
    public Boolean isAssociated() {
        // ASSOCIATED - association negotiation completed
        // COMPLETED - all authentication completed
        updateDetailedState();

        Boolean connected = false;

        try {
            WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null && wifi.isWifiEnabled()) {
                WifiInfo connectionInfo = wifi.getConnectionInfo();
                if (connectionInfo != null && connectionInfo.getSupplicantState() != null
                        && connectionInfo.getBSSID() != null && connectionInfo.getSSID() != null) {
                    NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(connectionInfo.getSupplicantState());
                    if (connectionInfo.getBSSID().length() > 0) {
                        if (connectionInfo.getSupplicantState() == SupplicantState.ASSOCIATED) { connected = true; }
                        if (connectionInfo.getSupplicantState() == SupplicantState.COMPLETED) { connected = true; }
                    }
                }
            }
        } catch (Throwable t) {
            Logger.logError(t, false);
            connected = associated;
        }

        associated = connected;

        return associated;
    }

    /**
     * True while a handshake runs, or when association is reported but isWifiConnected is not. On
     * API 23 and above both of those checks read the same supplicant states, so there the second
     * test can hold only if the state changes between the two reads; on older versions connection
     * comes from NetworkInfo.
     */
    public Boolean isConnecting() {
        if (isHandshaking()) { return true; }
        if (isAssociated() && !isWifiConnected()) { return true; }
        return false;
    }

    /**
     * API 23 and above decide from the supplicant state, treating ASSOCIATED or COMPLETED with a
     * non-empty BSSID as connected, so no IP address is required; older versions use the legacy
     * NetworkInfo for TYPE_WIFI. Any throwable is swallowed and reported as not connected.
     */
    public Boolean isWifiConnected() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                // ASSOCIATED - association negotiation completed
                // COMPLETED - all authentication completed

                WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
                if (wifi == null) { return false; }
                if (!wifi.isWifiEnabled()) { return false; }

                WifiInfo connectionInfo = wifi.getConnectionInfo();
                if (connectionInfo == null) { return false; }
                if (connectionInfo.getSupplicantState() == null) { return false; }
                if (connectionInfo.getBSSID() == null) { return false; }
                if (connectionInfo.getSSID() == null) { return false; }

                NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(connectionInfo.getSupplicantState());
                if (connectionInfo.getBSSID().length() > 0) {
                    if (connectionInfo.getSupplicantState() == SupplicantState.ASSOCIATED) { return true; }
                    if (connectionInfo.getSupplicantState() == SupplicantState.COMPLETED) { return true; }
                }
            } else {
                ConnectivityManager cm = (ConnectivityManager) BandwidthManager.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifi != null) {
                    if (wifi.isConnected()) { return true; }
                }
            }
        } catch (Throwable t) { }

        return false;
    }

    /**
     * Returns the shared state to IDLE; this is the only way out of CONNECTED, because
     * updateDetailedState does no work once that value is stored.
     */
    public void resetDetailedState() {
        wifiDetailedState = NetworkInfo.DetailedState.IDLE.toString();
    }

    /**
     * Only moves forward: once CONNECTED is stored the outer check skips all work. Otherwise a
     * live connection sets CONNECTED, and while the last isAssociated result was true the
     * supplicant's mapped detailed state is copied in only if it is AUTHENTICATING,
     * OBTAINING_IPADDR or CONNECTED; any other state leaves the stored value as it was.
     */
    public void updateDetailedState() {
        try {
            if (!wifiDetailedState.equals(NetworkInfo.DetailedState.CONNECTED.toString())) {
                if (isWifiConnected()) {
                    // CONNECTED
                    if (!wifiDetailedState.equals(NetworkInfo.DetailedState.CONNECTED.toString())) {
                        wifiDetailedState = NetworkInfo.DetailedState.CONNECTED.toString();
                    }
                } else if (associated) {
                    WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifi == null) { return; }

                    WifiInfo connInfo = wifi.getConnectionInfo();
                    if (connInfo != null) {
                        if (connInfo.getSupplicantState() != null) {
                            String connState = WifiInfo.getDetailedStateOf(connInfo.getSupplicantState()).toString();
                            if (connState.equals(NetworkInfo.DetailedState.AUTHENTICATING.toString())
                                    || connState.equals(NetworkInfo.DetailedState.OBTAINING_IPADDR.toString())
                                    || connState.equals(NetworkInfo.DetailedState.CONNECTED.toString())
                            ) {
                                // AUTHENTICATING
                                // OBTAINING_IPADDR
                                // CONNECTED

                                if (!wifiDetailedState.equals(connState)) {
                                    wifiDetailedState = connState;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) { Logger.logError(e, false); }
    }

    /**
     * Reads only the stored state, so it is as current as the last updateDetailedState call.
     */
    public Boolean isAuthenticating() {
        return wifiDetailedState.equals(NetworkInfo.DetailedState.AUTHENTICATING.toString());
    }

    public Boolean isObtainingIp() {
        return wifiDetailedState.equals(NetworkInfo.DetailedState.OBTAINING_IPADDR.toString());
    }

    /**
     * False when Wi-Fi is set never to sleep, or never to sleep while plugged in and the config
     * loader reports active; every other value gives true. Reading the setting without a default
     * throws when it is absent, and that exception, like any other, also yields true.
     * Settings.System is read below API 17 and Settings.Global from 17 on.
     */
    public Boolean isWifiSleepPolicyOk() {
        // Settings.Global is used from API level 17 on
        try {
            if (Build.VERSION.SDK_INT < 17) {
                int wifiSleepPolicy = Settings.System.getInt(services.getAppContext().getContentResolver(), Settings.System.WIFI_SLEEP_POLICY);
                if (wifiSleepPolicy == Settings.System.WIFI_SLEEP_POLICY_NEVER) {
                    return false;
                } else if (wifiSleepPolicy == Settings.System.WIFI_SLEEP_POLICY_NEVER_WHILE_PLUGGED) {
                    if (services.getConfigLoader().isActive()) {
                        return false;
                    }
                }
            } else {
                int wifiSleepPolicy = Settings.Global.getInt(services.getAppContext().getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY);
                if (wifiSleepPolicy == Settings.Global.WIFI_SLEEP_POLICY_NEVER) {
                    return false;
                } else if (wifiSleepPolicy == Settings.Global.WIFI_SLEEP_POLICY_NEVER_WHILE_PLUGGED) {
                    if (services.getConfigLoader().isActive()) {
                        return false;
                    }
                }
            }
        } catch (Exception ignored) { }

        return true;
    }

    /**
     * Writes the setting and sends the change broadcast only when the requested state differs from
     * the current one; any exception, such as a refused settings write, is logged and nothing else
     * happens.
     */
    public void setAirplaneMode(Boolean enable) {
        try {
            // Note - Settings.System.AIRPLANE_MODE_ON was deprecated in API level 17.
            if (!isAirplaneModeOn().equals(enable)) {
                if (Build.VERSION.SDK_INT < 17) {
                    Settings.System.putInt(BandwidthManager.getAppContext().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, (enable) ? 1 : 0);
                } else {
                    Settings.Global.putInt(BandwidthManager.getAppContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, (enable) ? 1 : 0);
                }

                // The "state" extra carries the new mode as a boolean alongside the standard
                // airplane-mode action.
                final Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                intent.putExtra("state", enable);
                BandwidthManager.getAppContext().sendBroadcast(intent);
            }
        } catch (Exception e) { Logger.logException(e); }
    }

    /**
     * getInt without a default throws when the setting is missing; that case and any other failure
     * report false.
     */
    public Boolean isAirplaneModeOn() {
        try {
            // Note - Settings.System.AIRPLANE_MODE_ON was deprecated in API level 17.
            if (Build.VERSION.SDK_INT < 17) {
                int value = Settings.System.getInt(BandwidthManager.getAppContext().getContentResolver(), Settings.System.AIRPLANE_MODE_ON);
                if (value != 0) { return true; }
            } else {
                int value = Settings.Global.getInt(BandwidthManager.getAppContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON);
                if (value != 0) { return true; }
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Calls the non-public getWifiApState through reflection, and any failure there reports false.
     * The state is reduced to its last decimal digit, so 13 becomes 3 and 12 becomes 2, and only
     * those two digits count as the hotspot being on.
     */
    public Boolean isHotspotEnabled() {
        Boolean hotspot = false;
        try {
            WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
            Method method = wifi.getClass().getMethod("getWifiApState");
            method.setAccessible(true);
            int actualState = (Integer) method.invoke(wifi, (Object[]) null);
            actualState -= (actualState / 10) * 10;
            hotspot = (actualState == 3 || actualState == 2);
        } catch (Exception ignored) { }
        return hotspot;
    }

    /**
     * On API 23 and above the answer comes from the fine or coarse location permission check.
     * Below 23, or if that check throws, it calls getScanResults instead and treats a thrown
     * exception as missing permission; the returned results are discarded.
     */
    public Boolean hasLocationPermission() {
        try {
            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (BandwidthManager.getAppContext().checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) { return true; }
                    if (BandwidthManager.getAppContext().checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (Exception ignored) { }
            // Reading scan results fails without location access
            WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
            wifi.getScanResults();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Empty unless associated, and a call without association also clears the hidden marker. While
     * the marker is set the returned string ends in "X", so it no longer equals the raw BSSID held
     * in scan entries.
     */
    public String getCurrentBssid() {
        if (isAssociated()) {
            try {
                WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
                if (wifi == null) { return ""; }
                WifiInfo connInfo = wifi.getConnectionInfo();
                if (connInfo != null) {
                    if (connInfo.getBSSID() != null) {
                        return connInfo.getBSSID() + ((hiddenMarker) ? "X" : "");
                    }
                }
            } catch (Exception e) { Logger.logError(e, false); }
        } else {
            hiddenMarker = false;
        }
        return "";
    }

    /**
     * WifiInfo reports an SSID that decodes as UTF-8 wrapped in double quotes; they are stripped
     * only when both ends carry one and the value has at least two characters, so Home in quotes
     * gives Home while an unquoted value is returned as is. Empty when not associated or on error.
     */
    public String getCurrentSsid() {
        if (isAssociated()) {
            try {
                WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
                if (wifi == null) { return ""; }
                WifiInfo connInfo = wifi.getConnectionInfo();
                if (connInfo != null) {
                    if (connInfo.getSSID() != null) {
                        String foundSSID = connInfo.getSSID();
                        if (foundSSID != null) {
                            if (foundSSID.length() >= 2) {
                                if (foundSSID.substring(0, 1).equals("\"")) {
                                    if (foundSSID.substring(foundSSID.length() - 1, foundSSID.length()).equals("\"")) {
                                        return foundSSID.substring(1, foundSSID.length() - 1);
                                    }
                                }
                            }
                        }
                        return foundSSID;
                    }
                }
            } catch (Exception e) { Logger.logError(e, false); }
        }
        return "";
    }

    /**
     * Signal strength in dBm from WifiInfo, or 0 when not associated or on error, so 0 is not a
     * measured level.
     */
    public Integer getRssi() {
        if (isAssociated()) {
            try {
                WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
                if (wifi == null) { return 0; }
                WifiInfo connInfo = wifi.getConnectionInfo();
                if (connInfo != null) {
                    return connInfo.getRssi();
                }
            } catch (Exception e) { Logger.logError(e, false); }
        }
        return 0;
    }

    /**
     * Link speed as WifiInfo reports it, or 0 when not associated or on error.
     */
    public Integer getLinkSpeed() {
        if (isAssociated()) {
            try {
                WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
                if (wifi == null) { return 0; }
                WifiInfo connInfo = wifi.getConnectionInfo();
                if (connInfo != null) {
                    return connInfo.getLinkSpeed();
                }
            } catch (Exception e) { Logger.logError(e, false); }
        }
        return 0;
    }

    /**
     * WifiInfo packs the IPv4 address with the first octet in the lowest byte, so the bytes are
     * read from low to high: the int 0x04030201 becomes 1.2.3.4. An association with no address
     * yet yields 0.0.0.0.
     */
    public String getIpAddress() {
        if (isAssociated()) {
            try {
                WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
                if (wifi == null) { return ""; }
                WifiInfo connInfo = wifi.getConnectionInfo();
                if (connInfo != null) {
                    int ipAddress = connInfo.getIpAddress();
                    return ((ipAddress) & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "." + ((ipAddress >> 24) & 0xFF);
                }
            } catch (Exception e) { Logger.logError(e, false); }
        }
        return "";
    }

    /**
     * Unlike getMacAddress, this reads WifiInfo directly on each call, stores nothing, and returns
     * empty unless associated.
     */
    public String getWifiMacAddress() {
        if (isAssociated()) {
            try {
                WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
                if (wifi == null) { return ""; }
                WifiInfo connInfo = wifi.getConnectionInfo();
                if (connInfo != null) {
                    return connInfo.getMacAddress();
                }
            } catch (Exception e) { Logger.logError(e, false); }
        }
        return "";
    }

    /**
     * Looks up the current BSSID and SSID first in the cached complete scan list, then in a fresh
     * filtered scan, which also replaces that cache. Returns 0 when either value is empty or no
     * entry matches both, ignoring case.
     */
    public Integer getCurrentChannel() {
        String currentBssid = getCurrentBssid();
        String currentSsid = getCurrentSsid();
        if (currentBssid.length() > 0 && currentSsid.length() > 0) {
            ArrayList<ScanEntry> fastList = getScanList();
            if (fastList != null) {
                for (ScanEntry entry : fastList) {
                    if (entry.bssid.equalsIgnoreCase(currentBssid) && entry.ssid.equalsIgnoreCase(currentSsid)) {
                        return entry.channel;
                    }
                }
            }

            ArrayList<ScanEntry> nearbyList = scanVisibleNetworks();
            for (ScanEntry entry : nearbyList) {
                if (entry.bssid.equalsIgnoreCase(currentBssid) && entry.ssid.equalsIgnoreCase(currentSsid)) {
                    return entry.channel;
                }
            }
        }

        return 0;
    }

    /**
     * Same two-step lookup as getCurrentChannel, returning the stored channel width instead.
     */
    public Integer getCurrentChannelWidth() {
        String currentBssid = getCurrentBssid();
        String currentSsid = getCurrentSsid();
        if (currentBssid.length() > 0 && currentSsid.length() > 0) {
            ArrayList<ScanEntry> fastList = getScanList();
            if (fastList != null) {
                for (ScanEntry entry : fastList) {
                    if (entry.bssid.equalsIgnoreCase(currentBssid) && entry.ssid.equalsIgnoreCase(currentSsid)) {
                        return entry.channelWidth;
                    }
                }
            }

            ArrayList<ScanEntry> nearbyList = scanVisibleNetworks();
            for (ScanEntry entry : nearbyList) {
                if (entry.bssid.equalsIgnoreCase(currentBssid) && entry.ssid.equalsIgnoreCase(currentSsid)) {
                    return entry.channelWidth;
                }
            }
        }

        return 0;
    }

    /**
     * An empty BSSID lets getSecurity match any access point with the current SSID.
     */
    public String getCurrentSecurity() {
        return getSecurity("", getCurrentSsid());
    }

    /**
     * An empty bssid acts as a wildcard. The first matching entry in signal order wins, searching
     * the cached list and then a fresh filtered scan; the result is Open, WPA, WEP or EAP as
     * assigned in scanNetworks, or empty when the SSID is empty or not found.
     */
    public String getSecurity(String bssid, String ssid) {
        if (ssid.length() > 0) {
            ArrayList<ScanEntry> fastList = getScanList();
            if (fastList != null) {
                for (ScanEntry entry : fastList) {
                    if (bssid.length() == 0 || entry.bssid.equalsIgnoreCase(bssid)) {
                        if (entry.ssid.equalsIgnoreCase(ssid)) {
                            return (entry.security == null) ? "" : entry.security;
                        }
                    }
                }
            }

            ArrayList<ScanEntry> nearbyList = scanVisibleNetworks();
            for (ScanEntry entry : nearbyList) {
                if (bssid.length() == 0 || entry.bssid.equalsIgnoreCase(bssid)) {
                    if (entry.ssid.equalsIgnoreCase(ssid)) {
                        return (entry.security == null) ? "" : entry.security;
                    }
                }
            }
        }

        return "";
    }

    /**
     * Honours airplane mode and an active hotspot, leaving Wi-Fi off in either case.
     */
    public Boolean enableWifi() {
        return enableWifiIfAllowed(false);
    }

    /**
     * Unless forced, does nothing while airplane mode or a hotspot is on. After requesting enable
     * it polls every 100 ms until Wi-Fi reports enabled or timeoutMs has passed by
     * Clock.getServerTime, blocking the calling thread for up to about ten seconds, and logs the
     * elapsed time. If the request itself throws, the current state is returned at once.
     */
    public Boolean enableWifiIfAllowed(Boolean forceEnable) {
        if (!isWifiEnabled()) {
            if (forceEnable || (!isAirplaneModeOn() && !isHotspotEnabled())) {
                Long startTicks = Clock.getServerTime();

                WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
                try {
                    wifi.setWifiEnabled(true);
                } catch (Exception e) {
                    return isWifiEnabled();
                }
                // The condition start > now - timeout is the same as now - start < timeout; with
                // the 10000 ms default, a start at 5000 keeps looping while the clock reads below
                // 15000.
                while (!isWifiEnabled() && (startTicks > Clock.getServerTime() - timeoutMs)) { try { Thread.sleep(100); } catch (InterruptedException ignored) { } }

                Long elapsedTicks = Clock.getServerTime() - startTicks;
                Logger.log("Wifi enabled: " + Long.toString(elapsedTicks) + " ms");
            }
        }

        return isWifiEnabled();
    }

    /**
     * Requests disable and polls the same way as enableWifiIfAllowed, returning true once Wi-Fi
     * reports off; when already off it just returns true.
     */
    public Boolean disableWifi() {
        if (isWifiEnabled()) {
            Long startTicks = Clock.getServerTime();

            WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
            wifi.setWifiEnabled(false);

            while (isWifiEnabled() && (startTicks > Clock.getServerTime() - timeoutMs)) { try { Thread.sleep(100); } catch (InterruptedException ignored) { } }

            Long elapsedTicks = Clock.getServerTime() - startTicks;
            Logger.log("Wifi disabled: " + Long.toString(elapsedTicks) + " ms");
        }

        return !isWifiEnabled();
    }

    public void startScan() {
        Logger.log("Wifi scan started");
        WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
        wifi.startScan();
    }

    public void disconnectWifi() {
        WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
        wifi.disconnect();
    }

    /**
     * Passing true to enableNetwork asks the platform to connect to this network and disable the
     * other saved ones; success needs both that call and the reconnect to report true.
     */
    public Boolean enableSavedNetwork(SavedNetwork network) {
        WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
        boolean enabled = wifi.enableNetwork(network.networkId, true);
        Logger.log("Network enabled: " + ((enabled) ? "Yes" : "No"));
        boolean reconnected = wifi.reconnect();
        Logger.log("Network reconnected: " + ((reconnected) ? "Yes" : "No"));
        return (enabled && reconnected);
    }

    /**
     * Returns true at once when already associated to the given BSSID. Otherwise a fresh scan
     * marks the network hidden if an entry with this BSSID has an empty SSID, its capabilities
     * string picks the security type, a saved configuration with the same BSSID is removed, and
     * addNetwork creates and joins a new one. Returns false if the saved configuration list cannot
     * be read.
     */
    public Boolean connectToNetwork(String partnerBssid, String partnerSsid, String password) {
        if (isAssociated() && getCurrentBssid().equalsIgnoreCase(partnerBssid)) {
            Logger.log("Network already connected to " + partnerSsid + " when attempting to associate");
            return true;
        }

        WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);

        Boolean hiddenNetwork = false;

        ArrayList<ScanEntry> nearbyList = scanVisibleNetworks();
        for (ScanEntry entry : nearbyList) {
            if (entry.bssid.equalsIgnoreCase(partnerBssid) && entry.ssid.length() == 0) {
                hiddenNetwork = true;
                Logger.log("Network is hidden");
                break;
            }
        }

        // Stays "DENIED" when scan results may not be read
        String capabilities = "DENIED";
        // With an empty partnerBssid the first scan result whose SSID matches is used instead.
        try {
            List<ScanResult> scanResults = wifi.getScanResults();
            // Reset to empty once reading succeeds, so "DENIED" survives only a SecurityException
            // from getScanResults.
            capabilities = "";
            if (scanResults != null) {
                for (ScanResult scanResult : scanResults) {
                    if (scanResult.BSSID.equalsIgnoreCase(partnerBssid) || (partnerBssid.length() == 0 && scanResult.SSID.equalsIgnoreCase(partnerSsid))) {
                        capabilities = (scanResult.capabilities == null) ? "" : scanResult.capabilities;
                        break;
                    }
                }
            }
        } catch (SecurityException ignored) { }
        Logger.log("Capabilities for " + partnerSsid + ": " + capabilities);

        // Only the first configuration whose BSSID matches is removed; configurations saved
        // without a BSSID are left in place.
        List<WifiConfiguration> existingConfigs = wifi.getConfiguredNetworks();
        if (existingConfigs != null) {
            for (WifiConfiguration existingConfig : existingConfigs) {
                if (existingConfig.BSSID != null) {
                    if (existingConfig.BSSID.equalsIgnoreCase(partnerBssid)) {
                        BandwidthManager.getAppContext().getMainLooper().getThread();
                        Thread.yield();
                        wifi.removeNetwork(existingConfig.networkId);
                        break;
                    }
                }
            }
        } else {
            return false;
        }

        // EAP is tested before PSK, so a capabilities string naming both counts as EAP;
        // "[WPA2-PSK-CCMP][ESS]" gives WPA, while an empty or "DENIED" string falls through to
        // Open.
        String security = "Open";
        if (capabilities.contains("EAP")) {
            security = "EAP";
        } else if (capabilities.contains("PSK") || capabilities.contains("[WPA")) {
            security = "WPA";
        } else if (capabilities.contains("WEP")) {
            security = "WEP";
        }

        return addNetwork(partnerBssid, partnerSsid, hiddenNetwork, security, password);
    }

    /**
     * Disconnects and then asks for a reconnect; only the reconnect result is returned, the
     * disconnect result is just logged.
     */
    public Boolean reconnectWifi() {
        WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
        boolean disconnected = wifi.disconnect();
        Logger.log("Network disconnected: " + ((disconnected) ? "Yes" : "No"));
        boolean reconnected = wifi.reconnect();
        Logger.log("Network reconnected: " + ((reconnected) ? "Yes" : "No"));
        return reconnected;
    }

    /**
     * True only while the recorded SSID equals the current one, so after moving to another SSID
     * this reports false even if the process binding stays.
     */
    public Boolean isBoundToWifi() {
        return (boundSsid.length() > 0 && boundSsid.equals(getCurrentSsid()));
    }

    /**
     * Registers one network callback for Wi-Fi transports: when a network becomes available it
     * binds the process to it unless already bound to the current SSID, and on loss it unbinds.
     * API 23 and above use bindProcessToNetwork, 21 and 22 the static setProcessDefaultNetwork,
     * and older versions only record the current SSID. Exceptions are logged.
     */
    public void bindToWifi() {
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager)BandwidthManager.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= 23) {
                Logger.log("Attempt to bind to wifi (" + Build.VERSION.SDK_INT + ")");
                NetworkRequest.Builder networkRequestBuilder = new NetworkRequest.Builder();
                networkRequestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

                if (networkCallback == null) {
                    networkCallback = new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            try {
                                if (!isBoundToWifi()) {
                                    // The SSID is recorded only after a successful bind, and
                                    // isBoundToWifi compares against it later.
                                    if (connectivityManager.bindProcessToNetwork(network)) {
                                        boundSsid = getCurrentSsid();
                                        Logger.log("Bound to wifi (" + Build.VERSION.SDK_INT + ")");
                                    } else {
                                        Logger.log("Unable to bind to wifi (" + Build.VERSION.SDK_INT + ")");
                                    }
                                }
                            } catch (Throwable t) { }
                        }

                        @Override
                        public void onLost(Network network) {
                            try {
                                // Unbinding happens only when a binding was recorded, so a loss
                                // reported before any bind is ignored.
                                if (boundSsid.length() > 0) {
                                    unbindFromWifi();
                                }
                            } catch (Throwable t) { }
                        }
                    };

                    connectivityManager.registerNetworkCallback(networkRequestBuilder.build(), networkCallback);
                }
            } else if (Build.VERSION.SDK_INT >= 21) {
                Logger.log("Attempt to bind to wifi (" + Build.VERSION.SDK_INT + ")");
                NetworkRequest.Builder networkRequestBuilder = new NetworkRequest.Builder();
                networkRequestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

                if (networkCallback == null) {
                    networkCallback = new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            try {
                                if (!isBoundToWifi()) {
                                    if (ConnectivityManager.setProcessDefaultNetwork(network)) {
                                        boundSsid = getCurrentSsid();
                                        Logger.log("Bound to wifi (" + Build.VERSION.SDK_INT + ")");
                                    } else {
                                        Logger.log("Unable to bind to wifi (" + Build.VERSION.SDK_INT + ")");
                                    }
                                }
                            } catch (Throwable t) { }
                        }

                        @Override
                        public void onLost(Network network) {
                            try {
                                if (boundSsid.length() > 0) {
                                    unbindFromWifi();
                                }
                            } catch (Throwable t) { }
                        }
                    };

                    connectivityManager.registerNetworkCallback(networkRequestBuilder.build(), networkCallback);
                }
            } else {
                boundSsid = getCurrentSsid();
                Logger.log("Bound to wifi by default (" + Build.VERSION.SDK_INT + ")");
            }
        } catch (Exception e) { Logger.logException(e); }
    }

    /**
     * The recorded SSID is cleared before the platform call, so a failure there still leaves this
     * object reporting unbound. Passing null removes the process binding; nothing happens when no
     * binding is recorded.
     */
    public void unbindFromWifi() {
        try {
            if (boundSsid.length() > 0) {
                boundSsid = "";

                ConnectivityManager connectivityManager = (ConnectivityManager)BandwidthManager.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (Build.VERSION.SDK_INT >= 23) {
                    connectivityManager.bindProcessToNetwork(null);
                    Logger.log("Unbound from wifi (" + Build.VERSION.SDK_INT + ")");
                } else if (Build.VERSION.SDK_INT >= 21) {
                    ConnectivityManager.setProcessDefaultNetwork(null);
                    Logger.log("Unbound from wifi (" + Build.VERSION.SDK_INT + ")");
                } else {
                    Logger.log("Unbound from wifi by default (" + Build.VERSION.SDK_INT + ")");
                }
            }
        } catch (Exception e) { Logger.logException(e); }
    }

    /**
     * Builds records of BSSID, URL-encoded SSID, level, security, capabilities and channel
     * separated by ";", with records joined by "|"; an SSID of My Net is written as My+Net. An
     * entry whose encoding throws is skipped, and an empty list gives "".
     */
    public String serializeNetworks(ArrayList<ScanEntry> networkList) {
        String serialized = "";
        for (ScanEntry entry : networkList) {
            try {
                serialized += ((serialized.length() > 0) ? "|" : "") + entry.bssid + ";" + URLEncoder.encode(entry.ssid, "UTF-8") + ";" + entry.level + ";" + entry.security + ";" + entry.capabilities + ";" + entry.channel;
            } catch (Exception ignored) { }
        }

        return serialized;
    }

    /**
     * Static, so the value is shared by all instances.
     */
    public static void setCachedTime(Long newTime) {
        cachedTime = newTime;
    }

    public static Long getCachedTime() {
        return cachedTime;
    }

    public ArrayList<ScanEntry> getScanList() {
        return scanList;
    }

    /**
     * Includes entries down to -1000 dBm, so in practice only blacklisted networks are left out.
     */
    public ArrayList<ScanEntry> scanVisibleNetworks() {
        return scanNetworks(true, -1000);
    }

    /**
     * With augment false the blacklist is not consulted, so every scan result is returned.
     */
    public ArrayList<ScanEntry> listNetworks(Boolean augment) {
        return scanNetworks(augment, -1000);
    }

    /**
     * Returns entries at or above minLevel that are not blacklisted, strongest first, and stores
     * every entry in scanList. A null result list leaves the cache untouched and returns an empty
     * list; a SecurityException returns the entries gathered before it without updating the cache.
     */
    public ArrayList<ScanEntry> scanNetworks(Boolean augment, Integer minLevel) {
        ArrayList<ScanEntry> filteredList = new ArrayList<ScanEntry>();
        ArrayList<ScanEntry> completeList = new ArrayList<ScanEntry>();
        try {
            WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> rawList = wifi.getScanResults();
            if (rawList != null) {
                // Sorted by level descending, so -40 comes before -70; this order makes the first
                // match in later lookups the strongest one.
                Collections.sort(rawList, new Comparator<ScanResult>() {
                    @Override
                    public int compare(ScanResult x, ScanResult y) {
                        return (x.level < y.level) ? 1 : (x.level > y.level) ? -1 : 0;
                    }
                });

                Double latitude = services.getLocationTracker().getLatitude();
                Double longitude = services.getLocationTracker().getLongitude();

                // Holds each blacklisted SSID in lower case inside brackets, such as [cafe], so
                // that an SSID like a, checked as [a], does not match inside another name.
                String blacklistSsids = "";
                // The store is asked once per SSID: after an SSID is added, later results with
                // that SSID skip the lookup. Because the token is per SSID, one blacklisted BSSID
                // hides every access point sharing its SSID. With augment false nothing is added.
                for (ScanResult entry : rawList) {
                    Boolean blacklistResult = !blacklistSsids.contains("[" + entry.SSID.toLowerCase() + "]") && augment && services.getBlacklistStore().isBlacklisted(entry.BSSID, entry.SSID, latitude, longitude);
                    blacklistSsids += blacklistResult ? "[" + entry.SSID.toLowerCase() + "]" : "";
                }

                // Each raw result becomes a ScanEntry whether or not it passes the filters, so the
                // cache keeps blacklisted and weak networks too.
                for (ScanResult entry : rawList) {
                    Boolean minLevelResult = (entry.level >= minLevel);
                    Boolean blacklistResult = blacklistSsids.contains("[" + entry.SSID.toLowerCase() + "]");

                    // Same precedence as connectToNetwork: EAP, then PSK or a "[WPA" tag, then
                    // WEP, otherwise Open.
                    String security = "Open";
                    if (entry.capabilities != null) {
                        if (entry.capabilities.contains("EAP")) {
                            security = "EAP";
                        } else if (entry.capabilities.contains("PSK") || entry.capabilities.contains("[WPA")) {
                            security = "WPA";
                        } else if (entry.capabilities.contains("WEP")) {
                            security = "WEP";
                        }
                    }

                    Integer channel = calculateChannel(entry.frequency);
                    Integer channelWidth = frequencyToChannelWidth(entry.frequency);

                    ScanEntry scanEntry = new ScanEntry();
                    scanEntry.bssid = entry.BSSID;
                    scanEntry.ssid = entry.SSID;
                    scanEntry.level = entry.level;
                    scanEntry.security = security;
                    scanEntry.capabilities = (entry.capabilities == null) ? "" : entry.capabilities;
                    scanEntry.channel = channel;
                    scanEntry.channelWidth = channelWidth;
                    // The duplicate flag records that the entry's SSID was blacklisted in this
                    // scan.
                    scanEntry.duplicate = blacklistResult;

                    // Passpoint details exist from API 23 on; isPasspoint is set before the names
                    // are read, so if reading a name throws, the entry keeps the flag with empty
                    // or partial names.
                    if (Build.VERSION.SDK_INT >= 23) {
                        try {
                            if (entry.isPasspointNetwork()) {
                                scanEntry.isPasspoint = true;
                                scanEntry.operatorName = entry.operatorFriendlyName.toString();
                                scanEntry.venueName = entry.venueName.toString();
                                if (scanEntry.operatorName.length() > 0 || scanEntry.venueName.length() > 0) {
                                    Logger.log("HS20: " + scanEntry.ssid + ", operator: " + scanEntry.operatorName + ", venue: " + scanEntry.venueName);
                                }
                            }
                        } catch (Exception ignored) { }
                    }

                    completeList.add(scanEntry);

                    if (minLevelResult && !blacklistResult) {
                        filteredList.add(scanEntry);
                    }
                }

                scanList = completeList;
            }
        } catch (SecurityException ignored) { }
        return filteredList;
    }

    /**
     * ScanEntry is an inner class and needs an enclosing instance, so outside callers can get one
     * through this factory.
     */
    public ScanEntry newScanEntry() {
        return new ScanEntry();
    }

    /**
     * A level of 0 means no signal threshold.
     */
    public Boolean hasAvailableNetwork(ArrayList<String> bssidList, String ssid) {
        return hasAvailableNetworkAbove(bssidList, ssid, 0);
    }

    /**
     * BSSIDs are tried in list order, an empty one matching any entry, and the first BSSID with an
     * entry whose SSID also matches decides; because the list is strongest first, that entry is
     * its strongest match. Its level must be strictly above minLevel unless minLevel is 0: with
     * -70, an entry at -65 gives true and one at -75 or -70 gives false.
     */
    public Boolean hasAvailableNetworkAbove(ArrayList<String> bssidList, String ssid, Integer minLevel) {
        ArrayList<ScanEntry> scanList = services.getWifiController().listNetworks(false);
        for (String bssid : bssidList) {
            for (ScanEntry bssidEntry : scanList) {
                if (bssid.length() == 0 || bssid.equalsIgnoreCase(bssidEntry.bssid)) {
                    if (ssid.length() == 0 || ssid.equalsIgnoreCase(bssidEntry.ssid)) {
                        return (minLevel == 0 || bssidEntry.level > minLevel);
                    }
                }
            }
        }
        return false;
    }

    public Boolean isNetworkVisible(String bssid, String ssid) {
        return isNetworkVisibleAbove(bssid, ssid, 0);
    }

    /**
     * Same rules as hasAvailableNetworkAbove for a single BSSID: the first, strongest match
     * decides, and its level must be strictly above minLevel unless minLevel is 0.
     */
    public Boolean isNetworkVisibleAbove(String bssid, String ssid, Integer minLevel) {
        ArrayList<ScanEntry> scanList = services.getWifiController().listNetworks(false);
        for (ScanEntry bssidEntry : scanList) {
            if (bssid.length() == 0 || bssid.equalsIgnoreCase(bssidEntry.bssid)) {
                if (ssid.length() == 0 || ssid.equalsIgnoreCase(bssidEntry.ssid)) {
                    return (minLevel == 0 || bssidEntry.level > minLevel);
                }
            }
        }
        return false;
    }

    /**
     * Delegates to the platform, which maps the RSSI into a bucket from 0 to numLevels - 1.
     */
    public Integer calculateSignalLevel(Integer rssi, Integer numLevels) {
        return WifiManager.calculateSignalLevel(rssi, numLevels);
    }

    /**
     * Reads the saved list fresh; that list is empty while Wi-Fi is off, so the result is then
     * null.
     */
    public SavedNetwork findSavedNetwork(String bssid, String ssid) {
        return findNetwork(bssid, ssid, getSavedNetworks());
    }

    /**
     * An empty BSSID on either side matches any; the SSID must match, ignoring case. The first hit
     * in list order is returned, or null when there is none.
     */
    public SavedNetwork findNetwork(String bssid, String ssid, ArrayList<SavedNetwork> existingNetworks) {
        for (SavedNetwork savedNetwork : existingNetworks) {
            if (bssid.length() == 0 || savedNetwork.bssid.length() == 0 || bssid.equalsIgnoreCase(savedNetwork.bssid)) {
                if (ssid.equalsIgnoreCase(savedNetwork.ssid)) {
                    return savedNetwork;
                }
            }
        }
        return null;
    }

    /**
     * Records are BSSID, URL-encoded SSID and URL-encoded password hint joined by ";", separated
     * by "|"; an entry whose encoding throws is skipped.
     */
    public String serializeSavedNetworks(ArrayList<SavedNetwork> networkList) {
        String serialized = "";
        for (SavedNetwork entry : networkList) {
            try {
                serialized += ((serialized.length() > 0) ? "|" : "") + entry.bssid + ";" + URLEncoder.encode(entry.ssid, "UTF-8") + ";" + URLEncoder.encode(entry.passwordHint, "UTF-8");
            } catch (Exception ignored) { }
        }

        return serialized;
    }

    /**
     * Empty while Wi-Fi is off or the platform returns no list. Saved SSIDs are stored in quotes,
     * and a leading quote makes the first and last characters be dropped. The password hint
     * becomes "*" when a pre-shared key is present or any auth algorithm bit is set; the key
     * itself is not copied.
     */
    public ArrayList<SavedNetwork> getSavedNetworks() {
        ArrayList<SavedNetwork> networkList = new ArrayList<SavedNetwork>();

        if (services.getWifiController().isWifiEnabled()) {
            WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
            List<WifiConfiguration> existingConfigs = wifi.getConfiguredNetworks();
            if (existingConfigs != null) {
                for (WifiConfiguration existingConfig : existingConfigs) {
                    SavedNetwork network = new SavedNetwork();
                    network.bssid = (existingConfig.BSSID != null) ? existingConfig.BSSID : "";
                    network.ssid = (existingConfig.SSID != null) ? existingConfig.SSID : "";
                    if (network.ssid.startsWith("\"")) {
                        network.ssid = network.ssid.substring(1, network.ssid.length() - 1);
                    }
                    if (existingConfig.preSharedKey != null) {
                        if (existingConfig.preSharedKey.length() > 0) { network.passwordHint = "*"; }
                    }
                    if (!existingConfig.allowedAuthAlgorithms.isEmpty()) { network.passwordHint = "*"; }
                    network.enabled = (existingConfig.status != WifiConfiguration.Status.DISABLED);
                    network.networkId = existingConfig.networkId;
                    networkList.add(network);
                }
            }
        }

        return networkList;
    }

    /**
     * Wraps a non-empty SSID in quotes to compare with the stored form. Every configuration
     * matching the BSSID or the SSID is removed, with the configuration saved after each removal;
     * returns true if at least one was removed, and false when Wi-Fi is off, nothing matched or
     * the list was unavailable.
     */
    public Boolean forgetNetwork(String bssid, String ssid) {
        if (services.getWifiController().isWifiEnabled()) {
            if (ssid.length() > 0) { ssid = "\"" + ssid + "\""; }
            WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
            List<WifiConfiguration> existingConfigs = wifi.getConfiguredNetworks();
            if (existingConfigs != null) {
                Boolean unconfigured = false;

                for (WifiConfiguration existingConfig : existingConfigs) {
                    String entryBssid = (existingConfig.BSSID != null) ? existingConfig.BSSID : "";
                    String entrySsid = (existingConfig.SSID != null) ? existingConfig.SSID : "";
                    if ((bssid.length() > 0 && entryBssid.equalsIgnoreCase(bssid)) || (ssid.length() > 0 && entrySsid.equalsIgnoreCase(ssid))) {
                        BandwidthManager.getAppContext().getMainLooper().getThread();
                        Thread.yield();
                        // Key-management flags are read before removal so the log line can name
                        // NONE and WPA_PSK for the removed entry.
                        Boolean keyMgmtNone = existingConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE);
                        Boolean keyMgmtWpaPsk = existingConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK);
                        Boolean keyMgmtWpaEap = existingConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP);
                        Boolean keyMgmt8021x = existingConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X);
                        wifi.removeNetwork(existingConfig.networkId);
                        wifi.saveConfiguration();
                        Logger.log("Unconfigured: " + entrySsid + ((entryBssid.length() > 0) ? " (" + Logger.formatForLog(entryBssid) + ")" : "") + ((keyMgmtNone) ? " NONE" : "") + ((keyMgmtWpaPsk) ? " WPA_PSK" : ""));
                        unconfigured = true;
                    }
                }

                if (unconfigured) { return true; }
            }
        }

        // The logged SSID still carries the quotes added above.
        Logger.log("Not unconfigured: " + ssid + ((bssid.length() > 0) ? " (" + Logger.formatForLog(bssid) + ")" : ""));
        return false;
    }

    /**
     * Shorthand for the detailed form with empty enterprise fields and no status array.
     */
    public Boolean addNetwork(String bssid, String ssid, Boolean hiddenNetwork, String security, String password) {
        return addNetworkDetailed(bssid, ssid, hiddenNetwork, security, password, "", "", "", "", "", null);
    }

    /**
     * Builds a new configuration with the SSID in quotes, the BSSID only when given, and the
     * hidden flag set, then lets the configurer chosen by the case-insensitive security string
     * fill it; any unrecognised string is treated as open. Returns true only when the platform
     * assigns an id other than -1 and both enabling and reconnecting succeed; with Wi-Fi off
     * nothing is added and false is returned.
     */
    public Boolean addNetworkDetailed(String bssid, String ssid, Boolean hiddenNetwork, String security, String password, String displayId, String userId, String userPassword, String userCert, String caCert, long[] status) {
        Boolean enabled = false;
        Boolean reconnected = false;

        if (services.getWifiController().isWifiEnabled()) {
            WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);

            WifiConfiguration wifiConfig = new WifiConfiguration();
            wifiConfig.hiddenSSID = hiddenNetwork;

            if (bssid.length() > 0) { wifiConfig.BSSID = bssid; }
            if (ssid.length() > 0) { wifiConfig.SSID = "\"" + ssid + "\""; }
            wifiConfig.status = WifiConfiguration.Status.ENABLED;

            if (security.equalsIgnoreCase("EAP")) {
                // The enterprise path receives the password, CA certificate, display id and status
                // array, with empty strings in its other parameters.
                eapConfigurer.configureEnterprise(wifiConfig, ssid, security, password, caCert, "", "", "", displayId, status);
            } else if (security.equalsIgnoreCase("WPA")) {
                wpaConfigurer.configure(wifiConfig, bssid, ssid, password);
            } else if (security.equalsIgnoreCase("WEP")) {
                wepConfigurer.configure(wifiConfig, bssid, ssid, password);
            } else {
                openConfigurer.configure(wifiConfig, bssid, ssid, password);
            }

            int netId = wifi.addNetwork(wifiConfig);
            Logger.log("Network added: " + Integer.toString(netId));

            if (netId != -1) {
                enabled = wifi.enableNetwork(netId, true);
                Logger.log("Network enabled: " + ((enabled) ? "Yes" : "No"));
                reconnected = wifi.reconnect();
                Logger.log("Network reconnected: " + ((reconnected) ? "Yes" : "No"));
            }
        } else {
            Logger.log("Network not added because wifi is disabled");
        }

        return (enabled && reconnected);
    }

    /**
     * Callback shape for filling a WifiConfiguration from a BSSID, an SSID and a secret, matching
     * the arguments of the open, WEP and WPA configure calls above.
     */
    public interface ConfigFiller {
        void configure(WifiConfiguration cfg, String bssid, String ssid, String secret);
    }

    /**
     * One access point from a scan, filled by scanNetworks: level is in dBm, channel and
     * channelWidth come from calculateChannel and frequencyToChannelWidth, and security is Open,
     * WPA, WEP or EAP.
     */
    public class ScanEntry {
        public String bssid = "";
        public String ssid = "";
        public Integer level = 0;
        public String security = "";
        public String capabilities = "";
        public Integer channel = 0;
        public Integer channelWidth = 0;
        public Boolean duplicate = false;
        public Boolean isPasspoint = false;
        public String operatorName = "";
        public String venueName = "";

        public ScanEntry() { }
    }

    /**
     * One saved configuration as returned by getSavedNetworks; networkId is the platform id that
     * enableSavedNetwork passes to enableNetwork.
     */
    public class SavedNetwork {
        public String bssid = "";
        public String ssid = "";
        public String passwordHint = "";
        public Boolean enabled = true;
        public Integer networkId = 0;

        public SavedNetwork() { }
    }

    public OpenWifiConfigurator getOpenConfigurer() {
        return openConfigurer;
    }

    public WepNetworkConfigurer getWepConfigurer() {
        return wepConfigurer;
    }

    public WpaNetworkConfigurer getWpaConfigurer() {
        return wpaConfigurer;
    }

    public EapWifiConfigurator getEapConfigurer() {
        return eapConfigurer;
    }

    // The scan-results names the library's callers use
    public Boolean isConnected() { return isWifiConnected(); }
    /**
     * Disconnected means neither connected nor in a handshake or association.
     */
    public Boolean isDisconnected() { return !isWifiConnected() && !isConnecting(); }
    public Boolean isPending() { return isConnecting(); }
    /**
     * True after a scan that produced at least one entry, counting entries the filters removed.
     */
    public Boolean hasResults() { return getScanList() != null && getScanList().size() > 0; }
    public String getSsid() { return getCurrentSsid(); }
    public String getBssid() { return getCurrentBssid(); }
    public String getConnectedSsid() { return getCurrentSsid(); }
    public String getConnectedBssid() { return getCurrentBssid(); }
    public Integer getChannel() { return getCurrentChannel(); }
    /**
     * Buckets the current RSSI into five levels, 0 to 4.
     */
    public Integer getSignalLevel() { return calculateSignalLevel(getRssi(), 5); }
    public void refresh() { startScan(); }
    /**
     * Uses an empty BSSID so any access point with the current SSID counts, and looks it up in a
     * fresh unfiltered scan.
     */
    public Boolean containsCurrentSsid() { return getCurrentSsid().length() > 0 && isNetworkVisible("", getCurrentSsid()); }
    /**
     * Checks for a non-empty value under the key saveMacAddress writes, through the two-argument
     * getString.
     */
    public Boolean isSaved() { return services.getSettings().getString("XMacAddress", "").length() > 0; }
    public void save() { saveMacAddress(); }

    /**
     * Reads WifiInfo without checking association and returns its frequency in MHz, or 0 when
     * there is no connection info.
     */
    public Integer getFrequency() {
        WifiManager wifi = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo() != null ? wifi.getConnectionInfo().getFrequency() : 0;
    }
}

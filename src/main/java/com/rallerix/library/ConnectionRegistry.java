package com.rallerix.library;

import java.util.ArrayList;

/**
 * The rows of the session accounting (CounterRecords): a captive entry per network joined, with
 * its session records, and the draft TransactionState fills for each finished session.
 */
public class ConnectionRegistry {
    public static class Record {
        public Long id = 0L;
        public Integer status = 0;
        public Long diag = 0L;
        public Boolean pinned = false;
        public String title = "";
        public Long startTicks = 0L, endTicks = 0L, startBytes = 0L, endBytes = 0L;
        public Long startCellBytes = 0L, endCellBytes = 0L, startWifiBytes = 0L, endWifiBytes = 0L;
        public Integer startLinkSpeed = 0, endLinkSpeed = 0, frequency = 0, channel = 0;
        public Long capacity = 0L;
        public Integer wifiRssi = 0, wifiEncoding = 0, cellRssi = 0;
        public String cellEncoding = "";
        public Float buyPrice = 0f, sellPrice = 0f;
        public String buyTag = "", sellTag = "";
    }

    public static class CaptiveEntry {
        public Long id = 0L;
        public String bssid = "", ssid = "";
        public Double latitude = 0.0, longitude = 0.0;
        public Long approvalId = 0L;
        public Long preapprovedId = 0L;
        public ArrayList<Record> records = new ArrayList<Record>();
    }

    public static class SessionDraft {
        public String bssid = "", ssid = "", place = "", security = "", title = "", cellEncoding = "", buyTag = "", sellTag = "", preapproved = "";
        public Long startTicks = 0L, endTicks = 0L, startBytes = 0L, endBytes = 0L, startLocationTicks = 0L, capacity = 0L, buyPolicy = 0L, sellPolicy = 0L;
        public Double latitude = 0.0, longitude = 0.0;
        public Integer phase = 0, connect = 0, access = 0, screen = 0, vpn = 0, roaming = 0, diag = 0, httpDiag = 0, httpsDiag = 0;
        public Integer wifiRssi = 0, wifiEncoding = 0, cellRssi = 0;
        public Float buyPrice = 0f, sellPrice = 0f;
    }
}

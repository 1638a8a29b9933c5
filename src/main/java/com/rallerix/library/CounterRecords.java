package com.rallerix.library;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Session accounting for the networks joined: each finished session (a draft from
 * TransactionState) becomes a record under its network's captive entry until it is posted. The
 * portal sessions view groups the entries by SSID with the approval state each was joined in.
 */
public class CounterRecords {
    public static class TradeSide {
        public Long approvalState = 0L;
    }

    public static class PortalSession {
        public String ssid = "";
        public ArrayList<TradeSide> entries = new ArrayList<TradeSide>();
    }

    private final BandwidthManager app;
    private final LinkedHashMap<Long, ConnectionRegistry.CaptiveEntry> entries = new LinkedHashMap<Long, ConnectionRegistry.CaptiveEntry>();
    private Long nextId = 1L;

    public CounterRecords(BandwidthManager app) {
        this.app = app;
    }

    public ConnectionRegistry.SessionDraft newDraft() {
        return new ConnectionRegistry.SessionDraft();
    }

    public synchronized void addDraft(ConnectionRegistry.SessionDraft draft) {
        ConnectionRegistry.CaptiveEntry entry = findEntry(draft.bssid, draft.ssid);
        if (entry == null) {
            entry = new ConnectionRegistry.CaptiveEntry();
            entry.id = nextId++;
            entry.bssid = draft.bssid;
            entry.ssid = draft.ssid;
            entry.latitude = draft.latitude;
            entry.longitude = draft.longitude;
            entries.put(entry.id, entry);
        }
        ConnectionRegistry.Record record = new ConnectionRegistry.Record();
        record.id = nextId++;
        record.diag = draft.diag.longValue();
        record.title = draft.title;
        record.startTicks = draft.startTicks;
        record.endTicks = draft.endTicks;
        record.startBytes = draft.startBytes;
        record.endBytes = draft.endBytes;
        record.capacity = draft.capacity;
        record.wifiRssi = draft.wifiRssi;
        record.wifiEncoding = draft.wifiEncoding;
        record.cellRssi = draft.cellRssi;
        record.cellEncoding = draft.cellEncoding;
        record.buyPrice = draft.buyPrice;
        record.buyTag = draft.buyTag;
        record.sellPrice = draft.sellPrice;
        record.sellTag = draft.sellTag;
        entry.records.add(record);
    }

    public synchronized ConnectionRegistry.CaptiveEntry findEntry(String bssid, String ssid) {
        for (ConnectionRegistry.CaptiveEntry entry : entries.values()) {
            if (entry.bssid.equalsIgnoreCase(bssid) && entry.ssid.equals(ssid)) return entry;
        }
        return null;
    }

    public synchronized LinkedHashMap<Long, ConnectionRegistry.CaptiveEntry> getEntries() {
        return new LinkedHashMap<Long, ConnectionRegistry.CaptiveEntry>(entries);
    }

    public synchronized void removeEntry(Long id) {
        entries.remove(id);
    }

    private ConnectionRegistry.Record findRecord(Long id) {
        for (ConnectionRegistry.CaptiveEntry entry : entries.values()) {
            for (ConnectionRegistry.Record record : entry.records) {
                if (record.id.equals(id)) return record;
            }
        }
        return null;
    }

    public synchronized void setStatus(Long id, Integer status) {
        ConnectionRegistry.Record record = findRecord(id);
        if (record != null) record.status = status;
    }

    public synchronized void updateRecord(Long id, Integer status, String bssid, String ssid, Double latitude, Double longitude, ConnectionRegistry.Record values) {
        ConnectionRegistry.Record record = findRecord(id);
        if (record != null) record.status = status;
    }

    public synchronized void removeRecord(Long id) {
        for (ConnectionRegistry.CaptiveEntry entry : entries.values()) {
            entry.records.remove(findRecord(id));
        }
    }

    public synchronized LinkedHashMap<String, PortalSession> getSessions() {
        LinkedHashMap<String, PortalSession> sessions = new LinkedHashMap<String, PortalSession>();
        for (ConnectionRegistry.CaptiveEntry entry : entries.values()) {
            PortalSession session = sessions.get(entry.ssid);
            if (session == null) {
                session = new PortalSession();
                session.ssid = entry.ssid;
                sessions.put(entry.ssid, session);
            }
            TradeSide side = new TradeSide();
            side.approvalState = app.getApproval().getApprovalState();
            session.entries.add(side);
        }
        return sessions;
    }
}

package com.selnonia.generic.myaccountcommonui;

import java.util.ArrayList;
import java.util.List;

/**
 * The latest usage balance of each device shown on the dashboard, one entry per device id (ESN).
 */
public class UsageBalanceStore {

    private final List<CommonUIUtilities.UsageBalance> usageBalanceStore = new ArrayList<CommonUIUtilities.UsageBalance>();

    public List<CommonUIUtilities.UsageBalance> getUsageBalanceStore() {
        return usageBalanceStore;
    }

    /** The index of the balance kept for the device id, or -1 when there is none. */
    public int getIdIndex(String id) {
        for (int i = 0; i < usageBalanceStore.size(); i++) {
            if (usageBalanceStore.get(i).getId() != null && usageBalanceStore.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }
}

/*
 * Handles the resetdata action by clearing the data usage and data span tables held by the shared
 * store, and declines every other action type.
 */
package com.rallerix.library;

import org.json.JSONObject;

public class ResetHandler implements ActionHandler {

    //========================================================================
    // Internal members
    //------------------------------------------------------------------------

    // Private data

    private BandwidthManager store = null;

    //========================================================================
    // De/constructors
    //------------------------------------------------------------------------

    public ResetHandler(BandwidthManager store) {
        this.store = store;
    }

    //========================================================================
    // ActionHandler overrides
    //------------------------------------------------------------------------

    @Override
    public Boolean handleAction(ActionTable.Action action, String actionType, JSONObject jsonObject) {

        Boolean result = true;

        try {

            // resetdata action
            if (actionType.equalsIgnoreCase("resetdata")) {
                // The spans table is cleared only after the usages call returns; if the first
                // throws, the second never runs and false is returned.
                store.getDataUsagesTable().removeAllDataUsages();
                store.getDataSpansTable().removeAllDataSpans();
                result = true;

            // *** Not supported here ***
            } else {
                // false tells the caller this handler does not take the action type, which is
                // matched ignoring case.
                result = false;
            }

        } catch (Exception e) {

            // A null actionType also ends here, since equalsIgnoreCase is called on it.
            result = false;
            Logger.logException(e);
        }

        return result;
    }
}

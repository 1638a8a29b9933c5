package com.rallerix.library;

import org.json.JSONObject;

/**
 * A handler of server actions ("act" in replies, see ReportRegistry): true when it took the action.
 */
public interface ActionHandler {
    Boolean handleAction(ActionTable.Action action, String actionType, JSONObject message);
}

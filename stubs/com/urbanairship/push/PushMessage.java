// Stand-in for Urban Airship's PushMessage, not the vendor's code: reads a push's fields from the
// bundle that the push arrived with.
package com.urbanairship.push;

import android.os.Bundle;

import com.urbanairship.actions.ActionValue;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PushMessage {

    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_TITLE = "com.urbanairship.title";
    public static final String EXTRA_ACTIONS = "com.urbanairship.actions";
    public static final String EXTRA_RICH_PUSH_ID = "_uamid";

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle;
    }

    public String getAlert() {
        return pushBundle.getString(EXTRA_ALERT);
    }

    public String getTitle() {
        return pushBundle.getString(EXTRA_TITLE);
    }

    public String getRichPushMessageId() {
        return pushBundle.getString(EXTRA_RICH_PUSH_ID);
    }

    public Map<String, ActionValue> getActions() {
        Map<String, ActionValue> actions = new HashMap<String, ActionValue>();
        String json = pushBundle.getString(EXTRA_ACTIONS);
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                Iterator<String> names = object.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    actions.put(name, new ActionValue(object.opt(name)));
                }
            } catch (JSONException e) {
                // A malformed actions payload carries no actions.
            }
        }
        if (getRichPushMessageId() != null && !actions.containsKey("^mc")) {
            // A rich push opens its message in the message center.
            actions.put("^mc", new ActionValue(getRichPushMessageId()));
        }
        return actions;
    }

    /** The sender's own extras: every key that is not one of the push service's. */
    public Bundle getExtras() {
        Bundle extras = new Bundle();
        for (String key : pushBundle.keySet()) {
            if (!key.startsWith("com.urbanairship.") && !key.startsWith("_") && !key.startsWith("google.")
                    && !key.equals("from") && !key.equals("collapse_key")) {
                Object value = pushBundle.get(key);
                extras.putString(key, value == null ? null : String.valueOf(value));
            }
        }
        return extras;
    }

    public Bundle getPushBundle() {
        return new Bundle(pushBundle);
    }
}

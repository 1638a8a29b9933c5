// Stand-in for Urban Airship's message center inbox, not the vendor's code: holds the rich
// messages that pushes brought to this device, newest first; nothing is fetched from a server.
package com.urbanairship.richpush;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.urbanairship.push.PushMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RichPushInbox {

    public static final String VIEW_MESSAGE_INTENT_ACTION = "com.urbanairship.VIEW_RICH_PUSH_MESSAGE";
    public static final String MESSAGE_DATA_SCHEME = "message";

    private final Context context;
    private final Map<String, RichPushMessage> messages = new LinkedHashMap<String, RichPushMessage>();

    public RichPushInbox(Context context) {
        this.context = context;
    }

    /** Files the rich message that a push announced. */
    public synchronized void addMessage(PushMessage push) {
        String title = push.getTitle() != null ? push.getTitle() : push.getAlert();
        messages.put(push.getRichPushMessageId(), new RichPushMessage(push.getRichPushMessageId(), title,
                push.getAlert(), push.getExtras(), new Date()));
    }

    public synchronized List<RichPushMessage> getMessages() {
        List<RichPushMessage> list = new ArrayList<RichPushMessage>();
        for (RichPushMessage message : messages.values()) {
            if (!message.deleted) {
                list.add(0, message);
            }
        }
        return list;
    }

    public synchronized RichPushMessage getMessage(String messageId) {
        RichPushMessage message = messages.get(messageId);
        return message == null || message.deleted ? null : message;
    }

    public synchronized int getUnreadCount() {
        int count = 0;
        for (RichPushMessage message : getMessages()) {
            if (!message.isRead()) {
                count++;
            }
        }
        return count;
    }

    public synchronized void deleteMessages(Set<String> messageIds) {
        for (String id : messageIds) {
            RichPushMessage message = messages.get(id);
            if (message != null) {
                message.deleted = true;
            }
        }
    }

    /** Opens the app's message screen (the activity for VIEW_RICH_PUSH_MESSAGE) on one message. */
    public void startMessageActivity(String messageId) {
        Intent intent = new Intent(VIEW_MESSAGE_INTENT_ACTION, Uri.fromParts(MESSAGE_DATA_SCHEME, messageId, null));
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}

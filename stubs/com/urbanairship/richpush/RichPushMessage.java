// Stand-in for Urban Airship's inbox message, not the vendor's code: made on this device from the
// rich push that announced it.
package com.urbanairship.richpush;

import android.os.Bundle;
import android.text.Html;

import java.util.Date;

public class RichPushMessage {

    private final String messageId;
    private final String title;
    private final String body;
    private final Bundle extras;
    private final Date sentDate;
    private boolean read;
    boolean deleted;

    RichPushMessage(String messageId, String title, String body, Bundle extras, Date sentDate) {
        this.messageId = messageId;
        this.title = title;
        this.body = body;
        this.extras = extras;
        this.sentDate = sentDate;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public Bundle getExtras() {
        return extras;
    }

    public boolean isRead() {
        return read;
    }

    public void markRead() {
        read = true;
    }

    /** The message page: its title and text as HTML. */
    public String getMessageBody() {
        return "<html><body><h3>" + Html.escapeHtml(title == null ? "" : title) + "</h3><p>"
                + Html.escapeHtml(body == null ? "" : body) + "</p></body></html>";
    }
}

// Stand-in for Urban Airship's message view, not the vendor's code: shows an inbox message's
// body, which the stand-in inbox keeps on this device.
package com.urbanairship.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.urbanairship.richpush.RichPushMessage;

public class UAWebView extends WebView {

    public UAWebView(Context context) {
        super(context);
    }

    public UAWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UAWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadRichPushMessage(RichPushMessage message) {
        if (message == null) {
            return;
        }
        loadDataWithBaseURL(null, message.getMessageBody(), "text/html", "utf-8", null);
    }
}

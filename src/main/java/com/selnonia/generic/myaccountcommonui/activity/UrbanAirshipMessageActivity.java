/*
 * Shows one rich push message from the Urban Airship inbox in a web view, with its sent timestamp
 * above it, and marks it read. The message is looked up only when the activity is started with the
 * view-rich-push action. The progress spinner is hidden once the page finishes loading. Any other
 * start leaves the page empty, with the spinner still showing.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushMessage;
import com.urbanairship.widget.UAWebView;
import com.urbanairship.widget.UAWebViewClient;

public class UrbanAirshipMessageActivity extends BaseUIActivity {

    private UAWebView webView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_page);
        setActionBarToolBar(getResources().getString(R.string.notification_detail));
        // This screen shows no up button in its toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);  //removes the backbutton on the action bar

        final TextView tv_msg_timestamp = (TextView)findViewById(R.id.ua_msg_timestamp);
        final ProgressBar progressBar = (ProgressBar) findViewById(android.R.id.progress);
        webView = (UAWebView) findViewById(android.R.id.primary);
        webView.setWebViewClient(new UAWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        if ("com.urbanairship.VIEW_RICH_PUSH_MESSAGE".equals(getIntent().getAction())) {
            // The message id is the scheme-specific part of the intent's data URI; an intent with
            // this action but no data throws here.
            String messageId = getIntent().getData().getSchemeSpecificPart();
            RichPushMessage message = UAirship.shared().getInbox().getMessage(messageId);
            // A message no longer (or not yet) in the inbox loads nothing, as above.
            if (message != null) {
                tv_msg_timestamp.setText(message.getSentDate().toString());
                webView.loadRichPushMessage(message);
                // Marked read only after the message has been handed to the web view for loading.
                message.markRead();
            }
        }
    }
}

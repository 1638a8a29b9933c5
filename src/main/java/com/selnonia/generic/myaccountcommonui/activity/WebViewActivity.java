package com.selnonia.generic.myaccountcommonui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selnonia.generic.myaccountcommonui.R;

/**
 * Shows the page at the "web view url" extra under the "Title" extra. The toolbar shows only when
 * "WEBVIEW_ACTIONBAR" is true; Up closes the screen (BaseUIActivity).
 */
public class WebViewActivity extends BaseUIActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        context = this;
        Bundle extras = getIntent().getExtras();
        String url = extras.getString("web view url");
        String title = extras.getString("Title");

        if (extras.getBoolean("WEBVIEW_ACTIONBAR", false)) {
            setActionBarToolBar(title);
        } else {
            findViewById(R.id.my_toolbar).setVisibility(View.GONE);
        }

        WebView webView = (WebView) findViewById(R.id.webView);
        // Links followed inside the page stay in this screen.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }
}

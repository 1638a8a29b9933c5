/*
 * Renders an HTML string passed in the "More_Info" extra in a web view, with the "Title" extra as
 * the toolbar title; the launching intent must carry extras.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.selnonia.generic.myaccountcommonui.R;

public class WebViewHTMLActivity extends BaseUIActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        context = this;
        Bundle extras = getIntent().getExtras();
        extras.getString("PARENT_CLASS");
        String title = extras.getString("Title");

        String data = extras.getString("More_Info");

        setActionBarToolBar(title);
        WebView webView = (WebView)findViewById(R.id.webView);
        // With a null base URL, relative links and resources in the HTML have no base to resolve
        // against.
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

    }
}

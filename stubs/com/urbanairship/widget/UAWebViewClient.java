// Stand-in for Urban Airship's web view client, not the vendor's code.
package com.urbanairship.widget;

import android.webkit.WebViewClient;

public class UAWebViewClient extends WebViewClient {
}

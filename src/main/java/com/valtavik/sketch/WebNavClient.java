/*
 * Loads each requested link into the same WebView and returns true, so no other app handles the
 * URL.
 */
package com.valtavik.sketch;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebNavClient extends WebViewClient {
    final More more;
    WebNavClient(More activity){more=activity;}
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url){
        view.loadUrl(url);
        return true;
    }
}

/*
 * Hides the More screen's progress bar once a page reports 100 percent; lower progress values
 * leave it as it is.
 */
package com.valtavik.sketch;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebProgressClient extends WebChromeClient {
    final More more;
    WebProgressClient(More activity){more=activity;}
    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100){
            more.progressBar.setVisibility(View.GONE);
        }
    }
}

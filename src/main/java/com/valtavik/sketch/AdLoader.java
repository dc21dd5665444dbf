/*
 * Moves the single AdView into the given layout; a view may have only one parent, so it is first
 * removed from any earlier one.
 */
package com.valtavik.sketch;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.AdView;

/**
 * Moves the one shared AdView into the layout of the screen that is showing.
 */
final class AdLoader {

    static void attach(Activity activity, AdView adView, LinearLayout layout){
        if (adView.getParent() != null){
            ((ViewGroup)adView.getParent()).removeView(adView);
        }
        layout.addView(adView);
    }
}

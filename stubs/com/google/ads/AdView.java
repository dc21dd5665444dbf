/*
 * Stand-in for the ad service's banner view, so the app's code runs without the ad SDK.
 * A plain, empty View: it fetches and shows no ads.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}
}

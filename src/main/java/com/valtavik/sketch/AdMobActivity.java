/*
 * Creates one shared ad banner and then hands control straight to SketchActivity. The constructor
 * stores the newest instance in a static field. onCreate or getAdView builds the static AdView the
 * first time either runs. Other screens call start while instance is still null, and otherwise
 * call getAdView on instance so they all reuse the same view.
 */
package com.valtavik.sketch;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.ads.AdSize;
import com.google.ads.AdView;

public final class AdMobActivity extends Activity
{
	/**
	 * Set by the constructor, so it points to the most recently constructed instance and stays set
	 * after that activity finishes.
	 */
	public static AdMobActivity instance;
	public static AdView adView;
	private static int defaultAdSize;
	private static int tabletAdSize;
	private static String adUnitId;

	static {
		defaultAdSize = 1;
		tabletAdSize = 3;
		adUnitId = "YOUR_AD_UNIT_ID";
	}

	public AdMobActivity(){
		instance = this;	  	
	}

	@Override
	protected final void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		if(adView == null){
			
			// Leaderboard size is used only when getAdSize reports the tablet value; every other
			// screen gets the standard banner.
			if(this.getAdSize() == tabletAdSize){
				adView = new AdView(instance, AdSize.IAB_LEADERBOARD, adUnitId);
			}else{
				adView = new AdView(instance, AdSize.BANNER, adUnitId);
			}
		}

		Intent intent = new Intent(this, SketchActivity.class);
		startActivity(intent);
		// The activity finishes right after launching SketchActivity, so only the static ad view
		// outlives it.
		finish();
	}

	public final AdView getAdView() {

		if(adView == null){
			if(this.getAdSize() == tabletAdSize){
				adView = new AdView(instance, AdSize.IAB_LEADERBOARD, adUnitId);
			}else{
				adView = new AdView(instance, AdSize.BANNER, adUnitId);
			}
		}
		
		return adView;
	}

	/**
	 * Builds an explicit component intent from the caller's application context rather than from
	 * the calling activity itself.
	 */
	public static final void start(Activity activity)
	{
		Intent intent = new Intent();
		intent.setComponent
		(new ComponentName(activity.getApplicationContext(), AdMobActivity.class));
		activity.startActivity(intent);
	}

	private int getAdSize()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// Only exact matches count: 800x1280 or 800x1184 pixels at 160 dpi return tabletAdSize,
		// while a 1280x800 landscape reading or any other density falls through to defaultAdSize.
		if (width == 800 && height == 1280 && this.getDisplayDensity() == 160) {
			return tabletAdSize;
		} else if (width == 800 && height == 1184 && this.getDisplayDensity() == 160) {
			return tabletAdSize;
		} else {
			return defaultAdSize;
		}
	}

	private int getDisplayDensity() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return metrics.densityDpi;
	}
	
	@Override
	protected final void onDestroy() {
		super.onDestroy();
	}	
}

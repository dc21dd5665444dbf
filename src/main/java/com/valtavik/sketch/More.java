/*
 * A full-screen page that shows a remote app catalogue in a WebView with JavaScript enabled. It
 * exposes this activity to page scripts under the name "gomarket", and attaches the shared ad view
 * or starts AdMobActivity in the same way the other screens do. go opens any URL in an external
 * viewer as a new task.
 */
package com.valtavik.sketch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.ads.AdView;

public class More extends Activity{
	private WebView webView;

	private static boolean openMarketPending = false;

	ProgressBar progressBar;

	private AdView adView;
	private AdLoader adHelper;
	private LinearLayout logoLayout;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);

		setContentView(R.layout.more);

		progressBar = (ProgressBar)findViewById(R.id.More_pb);

		webView = (WebView) findViewById(R.id.More_webView);

		// WebProgressClient and WebNavClient both receive this activity, so page progress and
		// navigation are reported back here.
		webView.setWebChromeClient(new WebProgressClient(this));
		webView.setWebViewClient(new WebNavClient(this));

		// Scripts on the loaded page can call this activity's exposed methods through the
		// "gomarket" object; go is the one defined here.
		webView.addJavascriptInterface(this, "gomarket");
		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		webView.loadUrl("https://catalog.example/apps/index.html");

		this.logoLayout = (LinearLayout) this.findViewById(R.id.logo_lo);
		if(AdMobActivity.instance == null){
			AdMobActivity.start(this);
		}else{
			adView = AdMobActivity.instance.getAdView();
			adHelper = new AdLoader();
			AdLoader.attach(this, adView, logoLayout);
		}

		// When the static flag is set, the catalogue is also opened outside the app, and the flag
		// is cleared so this happens only once.
		if(openMarketPending)
		{
			this.go("https://catalog.example/apps/index.html");
			openMarketPending =false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {

		// Detaches the shared AdView from this layout so another screen can attach it.
		if(logoLayout != null){
			logoLayout.removeAllViews();
		}

		super.onDestroy();
	}

	public void go(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// FLAG_ACTIVITY_NEW_TASK makes the viewer start in its own task rather than on this
		// activity's stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(uri);
		startActivity(intent);
	}
}

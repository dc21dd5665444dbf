/*
 * A preference screen built from set_preference. It reads SAVE_FORMAT from the private
 * SharedPreferences named after the package, the same file SketchActivity initialises, to show the
 * current save format. Each preference gets its own click listener; the save-format listener
 * receives the same preferences object and Preference. The version entry's summary shows the
 * installed versionName.
 */
package com.valtavik.sketch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class SettingActivity extends PreferenceActivity {
	int selectedFormat = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		// Window features are requested before super.onCreate and addPreferencesFromResource set
		// up the content, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.set_preference);
		Preference saveFormat = findPreference("saveformat");
		String prefName = getPackageName();
		// Uses the same file name, getPackageName(), that SketchActivity uses when it writes the
		// default SAVE_FORMAT.
		SharedPreferences sharedPref = getSharedPreferences(prefName, Context.MODE_PRIVATE);

		//get saved format
		String SAVE_FORMAT = "SAVE_FORMAT";
		setFormatSummary(saveFormat, sharedPref, SAVE_FORMAT);

		saveFormat.setOnPreferenceClickListener(new SaveFormatClickListener(this,sharedPref,saveFormat));

		Preference moreapps = findPreference("more");
		moreapps.setOnPreferenceClickListener(new MoreClickListener(this));

		Preference mail_support = findPreference("mail_support");
		mail_support.setOnPreferenceClickListener(new MailSupportClickListener(this));
		
		Preference share = findPreference("share");
		share.setOnPreferenceClickListener(new ShareClickListener(this));

		Preference version_info = findPreference("version_info");
		// If the lookup fails, the stack trace is printed and the summary from the XML is left as
		// it was.
		try {
			version_info.setSummary(getResources().getString(R.string.current_text)  +": "+ getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		version_info.setOnPreferenceClickListener(new VersionClickListener(this, version_info));
	}

	@SuppressWarnings("deprecation")
	final void setFormatSummary(Preference saveFormat ,
			SharedPreferences sharedPref, String SAVE_FORMAT) {
		// A missing key reads as 2. Stored 1 shows "png" and 2 shows "jpg"; any other value leaves
		// the summary unchanged.
		switch( sharedPref.getInt(SAVE_FORMAT, 2)){
		case 1:
			saveFormat.setSummary( getResources().getString(R.string.current_text)  + ": png" );
			break;
		case 2:
			saveFormat.setSummary( getResources().getString(R.string.current_text)  + ": jpg" );
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen, then the key is still passed to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}

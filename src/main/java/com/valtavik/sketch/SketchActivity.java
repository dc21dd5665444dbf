/*
 * The home screen. It makes sure SAVE_FORMAT has a default, shows the version name, clears the
 * temp directory and wires four buttons to one MainClickListener. It counts launches in
 * ACCESS_COUNT and shows the dearuser dialog on the 6th and 12th launch. When a picker returns
 * RESULT_OK, it passes the image URI string as the "output" extra to ImageCropActivity and
 * finishes. imageUri is saved under "PATH" and read back from the bundle that
 * onRestoreInstanceState keeps.
 */
package com.valtavik.sketch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavik.storage.ImageStorage;

import java.lang.ref.SoftReference;

public class SketchActivity extends Activity {

	RelativeLayout logoLayout;
	TextView versionView;
	private SoftReference cameraButtonRef;
	private SoftReference galleryButtonRef;
	private SoftReference configButtonRef;
	private SoftReference presentButtonRef;

	Uri imageUri;

	private Bundle savedState;

	private View.OnClickListener clickListener;
	Handler handler = new Handler();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		String prefName = getPackageName();
		SharedPreferences sharedPref = getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// The default of 2 is written only when the key is absent, so a format chosen in settings
		// is kept; commit runs either way.
		if (!sharedPref.contains("SAVE_FORMAT")) editor.putInt("SAVE_FORMAT", 2);
		editor.commit();

		versionView = (TextView) findViewById(R.id.txtVersion);
		versionView.setText(ImageStorage.getVersionName(this));

		logoLayout = (RelativeLayout) findViewById(R.id.logoLayout);

		// The app name and a Handler on this thread are passed so the temp directory for this app
		// can be cleared.
		ImageStorage.clearTempDir(this, handler, this.getString(R.string.app_name));

		clickListener = new MainClickListener(this);

		// Buttons control
		cameraButtonRef = new SoftReference(this.findViewById(R.id.btnCamera));
		((ImageButton) cameraButtonRef.get())
		.setOnClickListener(this.clickListener);

		galleryButtonRef = new SoftReference(this.findViewById(R.id.btnGallery));
		((ImageButton) galleryButtonRef.get())
		.setOnClickListener(this.clickListener);

		configButtonRef = new SoftReference(this.findViewById(R.id.btnConfig));
		((ImageButton) configButtonRef.get())
		.setOnClickListener(this.clickListener);

		presentButtonRef = new SoftReference(this.findViewById(R.id.btnPresent));
		((ImageButton) presentButtonRef.get())
		.setOnClickListener(this.clickListener);

		//dear user
		sharedPref = this.getSharedPreferences( this.getPackageName(), Context.MODE_PRIVATE);
		// The counter stops growing at 12. For example, stored 11 becomes 12, is saved and shows
		// the dialog; on the next launch 12 becomes 13, nothing is saved, and the count stays 12,
		// so neither dialog appears again.
		int cnt = sharedPref.getInt("ACCESS_COUNT", 0);

		cnt++;

		if(cnt <= 12){
			editor = sharedPref.edit();
			editor.putInt("ACCESS_COUNT", cnt);
			editor.commit();

			if( cnt == 6){
				// show the like dialob
				new AlertDialog.Builder(this).setTitle(R.string.dearuser_title).setMessage(R.string.dearuser_content)
				.setPositiveButton(R.string.dearuser_OK, new DearUserPositiveListener(this))
				.setNegativeButton(R.string.dearuser_skip, new DearUserNegativeListener(this))
				.create().show();
			}else if( cnt == 12){
				// show the like dialog
				new AlertDialog.Builder(this).setTitle(R.string.dearuser_title).setMessage(R.string.dearuser_content)
				.setPositiveButton(R.string.dearuser_OK, new DearUserPositiveListener(this))
				.setNegativeButton(R.string.dearuser_skip, new DearUserNegativeListener(this))
				.create().show();			
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results other than RESULT_OK are ignored entirely.
		if (resultCode == RESULT_OK){
			if (requestCode == 1002) {
				// For 1002 the result intent is not read. The URI comes from imageUri or, when
				// that is null, from the PATH string saved in onSaveInstanceState.
				if (imageUri == null && savedState.getString("PATH")!= null){
					// reload the imageUri from the previous state of the activity
					imageUri = Uri.parse(savedState.getString("PATH"));
				}
			}else if (requestCode == 1001) {
				// A 1001 result with no intent shows an error toast and stops here.
				if(data == null){
					Toast.makeText(getBaseContext(), this.getResources().getString(R.string.open_file_error),
							Toast.LENGTH_SHORT).show();
					return;
				}
				imageUri = data.getData();
			}
			// Also reached with any other request code, which leaves imageUri unchanged.
			if(imageUri == null){
				Toast.makeText(getBaseContext(), this.getResources().getString(R.string.open_file_error),
						Toast.LENGTH_SHORT).show();
			}else{
				Intent i = new Intent(this, ImageCropActivity.class);
				i.putExtra("output", imageUri.toString());
				startActivity(i);
				finish();
				// The superclass handler is called only on this success path.
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The restored bundle is kept so onActivityResult can recover the PATH entry.
		this.savedState = savedInstanceState;
	}

	/**
	 * We will save the imageUri file path here and reload this when re-invoke the app.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(imageUri != null){
			outState.putString("PATH", imageUri.toString());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

}

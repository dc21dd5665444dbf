/*
 * Shows the picture named by the "output" extra and lets the user crop it to a chosen aspect
 * ratio. loadBitmap decodes the image at the largest size that memory allows. CropImageView
 * displays the result, and CropHelper keeps the crop area on that bitmap. One CropClickListener
 * serves the back, apply and ratio buttons; selectCrop updates their icons and updateCrop sets or
 * changes the ratio. applyCrop crops on the UI thread, then CropSaveThread carries on in the
 * background. Back, or a failed load, returns to SketchActivity.
 */
package com.valtavik.sketch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;
import com.valtavik.imagefilter.BitmapUtils;
import com.valtavik.sketch.crop.CropHelper;
import com.valtavik.sketch.crop.view.CropImageView;
import com.valtavik.storage.MemoryMonitor;

import java.lang.ref.SoftReference;

/**
 * The Class ImageCropActivity.
 */
public class ImageCropActivity extends Activity{
	/**
	 * Created only when MemoryMonitor.enabled is set; otherwise it stays null, and onDestroy
	 * checks for that.
	 */
	MemoryMonitor memoryMonitor;

	protected AdView adView;
	protected AdLoader adHelper;

	protected LinearLayout logoLayout;
	CropHelper cropHelper;

	Bitmap sourceBitmap;
	private CropImageView cropImageView;
	private TextView titleView;

	private View.OnClickListener clickListener;

	Uri outputUri = null;

	private CropRatio currentCrop = null;


	/**
	 * Each button is held through a SoftReference. buttonsByCrop stores these references rather
	 * than the views, so every lookup must call get() before using the button.
	 */
	private SoftReference originalButtonRef;
	private SoftReference ratio11ButtonRef;
	private SoftReference ratio34ButtonRef;
	private SoftReference ratio43ButtonRef;
	private SoftReference ratio916ButtonRef;
	private SoftReference ratio169ButtonRef;
	private SoftReference freeButtonRef;
	private ImageButton backButton;
	private ImageButton applyButton;
	/**
	 * Raw maps keyed by CropRatio. buttonsByCrop holds SoftReference values and iconsByCrop holds
	 * Integer drawable ids, which are unboxed with casts in selectCrop.
	 */
	private java.util.HashMap buttonsByCrop;
	private java.util.HashMap iconsByCrop; 

	/**
	 * While true, updateCrop ignores new calls and the Back key is consumed without leaving the
	 * screen.
	 */
	private boolean updating = false;
	Bitmap croppedBitmap = null;

	boolean pending = false;

	/**
	 * Built during field initialisation with this activity in both arguments, so it already exists
	 * when onCreate hands it to MemoryMonitor.
	 */
	CropHandler cropHandler = new CropHandler( this, this);
	ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);

		Typeface tf = FontLoader.getTypeface(getApplicationContext());

		// set top title
		titleView = (TextView) findViewById(R.id.txtCropTitle);
		titleView.setTypeface(tf);
		titleView.setTextColor(Color.BLACK);

		// get output file
		if (getIntent().getStringExtra("output") != null) {
			// Without the extra, outputUri keeps its null default when loadBitmap runs.
			outputUri = Uri.parse(getIntent().getStringExtra("output"));
		}

		clickListener = new CropClickListener(this);

		//Button control
		backButton = (ImageButton) this.findViewById(R.id.btnCropBack);
		backButton.setOnClickListener(clickListener);
		applyButton = (ImageButton) this.findViewById(R.id.btnCropApply);
		applyButton.setOnClickListener(clickListener);
		originalButtonRef = new SoftReference(this.findViewById(R.id.btnOriginal));
		((AutoBgImageButton)originalButtonRef.get()).setOnClickListener(clickListener);
		ratio11ButtonRef = new SoftReference(this.findViewById(R.id.btn1_1));
		((AutoBgImageButton)ratio11ButtonRef.get()).setOnClickListener(clickListener);
		ratio34ButtonRef =new SoftReference(this.findViewById(R.id.btn3_4));
		((AutoBgImageButton)ratio34ButtonRef.get()).setOnClickListener(clickListener);
		ratio43ButtonRef =new SoftReference(this.findViewById(R.id.btn4_3));
		((AutoBgImageButton)ratio43ButtonRef.get()).setOnClickListener(clickListener);
		ratio916ButtonRef =new SoftReference(this.findViewById(R.id.btn9_16));
		((AutoBgImageButton)ratio916ButtonRef.get()).setOnClickListener(clickListener);
		ratio169ButtonRef =new SoftReference(this.findViewById(R.id.btn16_9));
		((AutoBgImageButton)ratio169ButtonRef.get()).setOnClickListener(clickListener);
		freeButtonRef =new SoftReference(this.findViewById(R.id.btnfree));
		((AutoBgImageButton)freeButtonRef.get()).setOnClickListener(clickListener);

		buttonsByCrop = new java.util.HashMap();
		buttonsByCrop.put(CropRatio.CROP_NONE, originalButtonRef);
		buttonsByCrop.put(CropRatio.CROP_1_1, ratio11ButtonRef);
		buttonsByCrop.put(CropRatio.CROP_3_4, ratio34ButtonRef);
		buttonsByCrop.put(CropRatio.CROP_4_3, ratio43ButtonRef);
		buttonsByCrop.put(CropRatio.CROP_9_16, ratio916ButtonRef);
		buttonsByCrop.put(CropRatio.CROP_16_9, ratio169ButtonRef);
		buttonsByCrop.put(CropRatio.CROP_FREE, freeButtonRef);

		iconsByCrop = new java.util.HashMap();
		iconsByCrop.put(CropRatio.CROP_NONE, R.drawable.original);
		iconsByCrop.put(CropRatio.CROP_1_1, R.drawable.btn1_1);
		iconsByCrop.put(CropRatio.CROP_3_4, R.drawable.btn3_4);
		iconsByCrop.put(CropRatio.CROP_4_3, R.drawable.btn4_3);
		iconsByCrop.put(CropRatio.CROP_9_16, R.drawable.btn9_16);
		iconsByCrop.put(CropRatio.CROP_16_9, R.drawable.btn16_9);
		iconsByCrop.put(CropRatio.CROP_FREE, R.drawable.btnfree);

		//get imageviewer
		cropImageView = (CropImageView) findViewById(R.id.image);

		cropHelper = new CropHelper(this, cropImageView);

		// Created here but shown only when applyCrop runs.
		progressDialog = FontLoader.createProgressDialog(this, getString(R.string.running_face_detection));

		if( MemoryMonitor.enabled){
			memoryMonitor = new MemoryMonitor( this, cropHandler);
			memoryMonitor.start();
		}

		//load the image
		this.loadBitmap();

		// sourceBitmap is null when the decoder returned null or every candidate size ran out of
		// memory.
		if(this.sourceBitmap == null){
			//restart it and reselect another picture
			returnToSketch();
		}else{
			logoLayout = (LinearLayout) this.findViewById(R.id.logo_lo);
			// If no AdMobActivity exists yet it is started, and its onCreate launches
			// SketchActivity. Otherwise the shared AdView is attached to logoLayout.
			if(AdMobActivity.instance == null){
				AdMobActivity.start(this);
			}else{
				adView = AdMobActivity.instance.getAdView();
				adHelper = new AdLoader();
				AdLoader.attach(this, adView, logoLayout);
			}

			// The 1:1 button is marked selected, and the crop helper is started with the same 1:1
			// ratio.
			selectCrop(CropRatio.CROP_1_1);
			this.updateCrop(1,1);

		}
	}

	/**
	 * Load bitmap.
	 */
	private void loadBitmap()
	{
		if(sourceBitmap != null && !sourceBitmap.isRecycled()){
			sourceBitmap.recycle(); 
			sourceBitmap = null; 
		}

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		Bitmap bitmap = null;
		
		// Candidate maximum lengths, tried from largest to smallest until a decode fits in memory.
		int maxLengthArray[] = {
				640,
				480,
				320
		};

		int size = width * height;

		// The threshold is 384000 pixels. For example, 480x800 equals it exactly and switches to
		// 1024, 720 and 640, while 320x480 (153600) keeps 640, 480 and 320.
		if(size >= 640 * 600){
			int maxLengthArrayForTablet[] = {
					1024,
					720,
					640
			};
			maxLengthArray = maxLengthArrayForTablet;
		}

		System.gc();
		int sizeArrayLength = maxLengthArray.length;
		int sizeArrayIndex = 0;
		// sizeArrayIndex is declared outside the loop so the check after the loop can tell whether
		// a break happened; it only reaches sizeArrayLength when every size threw
		// OutOfMemoryError.
		for(; sizeArrayIndex < sizeArrayLength; sizeArrayIndex++){
			try{
				sourceBitmap = BitmapUtils.decodeSampledBitmap(this, outputUri, maxLengthArray[sizeArrayIndex], false);
				if(sourceBitmap != null){
					Log.d("ImageCropActivity", "min lenght = " + maxLengthArray[sizeArrayIndex] + ", width * height = " + sourceBitmap.getWidth() + " * " + sourceBitmap.getHeight());
				}

				// a second bitmap of the same size checks that there is memory left to work with
				if(sourceBitmap != null){
					// The throwaway RGB_565 copy makes an out-of-memory failure happen here, which
					// sends control to the catch block and on to the next smaller size. The
					// finally block recycles it on every path, so only sourceBitmap survives the
					// loop.
					bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), 
							sourceBitmap.getHeight(),
							Bitmap.Config.RGB_565);
				}


				// start assigned bitmap to image view
				cropImageView.setImageBitmap(sourceBitmap);
				cropImageView.setSourceBitmap(sourceBitmap);
				break;
			}catch( java.lang.OutOfMemoryError e){

				// Both bitmaps are freed before the next, smaller attempt so that attempt has as
				// much free memory as possible.
				if(sourceBitmap != null && !sourceBitmap.isRecycled()) {
					sourceBitmap.recycle();
					sourceBitmap = null;
				}

				if(bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					bitmap = null;
				}
				System.gc();
			}finally{
				if(bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle(); 
					bitmap  = null;
				}
			}
		}

		if(sizeArrayIndex >= sizeArrayLength)
		{
			Toast.makeText(this, this.getString(R.string.low_memeory), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The first call has no crop area yet, so it sets the ratio and then hands over the bitmap;
	 * later calls only change the ratio of the existing area.
	 */
	final void updateCrop( int x, int y){		
		if(!updating){
			updating = true;
			if(cropHelper.cropArea == null){
				cropHelper.setAspectRatio(x, y);
				cropHelper.setBitmap(this.sourceBitmap);
			}else{
				cropHelper.changeAspectRatio(x, y);
			}
			updating = false;
		}
	}

	/**
	 * Select crop.
	 *
	 * @param newCrop the new crop
	 */
	public final void selectCrop(final CropRatio newCrop) {
		// Clear previous selected crop
		CropRatio previousCrop = currentCrop;
		currentCrop = newCrop;

		// newCrop must be one of the seven ratios put into iconsByCrop; any other value gives a
		// null that throws when unboxed to int.
		int source = (Integer) iconsByCrop.get(newCrop);

		Bitmap unselectedB = BitmapFactory.decodeResource(this.getResources(), source);

		Bitmap selectedB = BitmapFactory.decodeResource(this.getResources(), R.drawable.selected);

		// The selected look is the ratio's icon with R.drawable.selected laid over it by
		// addWatermark.
		Bitmap b = BitmapUtils.addWatermark(unselectedB, selectedB);

		// On the first call previousCrop is null; after that, the old button goes back to its
		// plain icon resource.
		if(previousCrop != null) {
			SoftReference view = (SoftReference) buttonsByCrop.get(previousCrop);
			((AutoBgImageButton)view.get()).setBackgroundResource((Integer) iconsByCrop.get(previousCrop));
		}
		// Mark selected button

		SoftReference view = (SoftReference) buttonsByCrop.get(newCrop);
		((AutoBgImageButton)view.get()).setBackgroundDrawable(new BitmapDrawable(this.getResources(), b));

		// The two decoded inputs are recycled once b has been built from them.
		unselectedB.recycle();
		selectedB.recycle();

	}

	/**
	 * Removes the ad from this layout before leaving, because the same static AdView is attached
	 * by other screens and an Android view can have only one parent.
	 */
	final void returnToSketch(){

		if(this.logoLayout != null){
			this.logoLayout.removeAllViews();
		}
		Intent i = new Intent();
		i.setClass(this, SketchActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * If cropping runs out of memory, the activity shows a toast and finishes without starting the
	 * save thread. System.gc in finally runs on both paths.
	 */
	final void applyCrop(){
		if(!progressDialog.isShowing()){
			progressDialog.show();
		}
		try{
			croppedBitmap = cropHelper.crop(sourceBitmap);
		}catch( java.lang.OutOfMemoryError e){
			Toast.makeText(this, this.getString(R.string.low_memeory), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}finally{
			System.gc();
		}
		// the rest of the work runs in a background thread
		new CropSaveThread(this).start();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// cropImageView is cleared and cropHelper released only when a source bitmap was loaded.
		if( memoryMonitor != null){
			memoryMonitor.stop();
		}
		if(sourceBitmap != null){
			if(!sourceBitmap.isRecycled()){
				sourceBitmap.recycle();
			}
			sourceBitmap = null;
			cropImageView.setImageBitmap(null);
			cropHelper.release();
			cropImageView = null;
		}

		if(croppedBitmap != null && !croppedBitmap.isRecycled()){
			croppedBitmap.recycle();
			croppedBitmap = null;
		}

		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key is swallowed while an update is running. Otherwise the activity returns to
		// SketchActivity and still passes the key on to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//disable back
			if(updating){
				return true;
			}

			//return back to sketch
			returnToSketch();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}

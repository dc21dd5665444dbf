/*
 * Builds a pencil-sketch image from three threshold passes over a scaled-down copy of the input,
 * each covered with a pencil texture and blended into the next, then multiplies the result into a
 * levels-adjusted line drawing. The line drawing is read from the line2.png temp image and is
 * computed and saved only when that load returns null. Progress is reported through sendProgress
 * between stages.
 */
package com.valtavik.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.Log;

import com.valtavik.imagefilter.BitmapUtils;
import com.valtavik.imagefilter.Sketch2Filter;
import com.valtavik.imagefilter.ThresholdFilter;
import com.valtavik.imagefilter.LevelsFilter;
import com.valtavik.storage.ImageStorage;
import com.valtavik.sketch.R;

public final class PencilSketchFilter2 extends FilterBase {
	
	public PencilSketchFilter2 (Activity activity, Handler handler) {
		super(activity, handler);
	}
	
	@Override
	public final Bitmap apply (FilterParams filterParam) {
		long t = System.currentTimeMillis();
	
		Bitmap scaleDownBitmap = BitmapUtils.scaleDownBy(filterParam.bitmap, filterParam.scale);


		Log.d("SketchFilter", "PencilSketchFilter image= width * height = " + filterParam.bitmap.getWidth() + "*" + filterParam.bitmap.getHeight() + ", scale=" + filterParam.scale);
		
		sendProgress(filterParam.mode, 1001, 10);
		

		/*
		 * pen 02
		 */
		ThresholdFilter threshold = new ThresholdFilter();
		threshold.setThreshold(80);
		Bitmap pen02Filter;
		pen02Filter = threshold.filter(scaleDownBitmap);
		// The texture is picked by the thresholded bitmap's shorter side, so images up to 480
		// pixels get the _480 drawable.
		BitmapUtils.drawResourceCover(activity, pen02Filter,
				FilterHelper.pickResourceBySize(pen02Filter, R.drawable.pencil_6_480, R.drawable.pencil_6), PorterDuff.Mode.SCREEN);

		/*
		 * pen 01
		 */
		threshold.setThreshold(120);
		Bitmap pen01Filter;
		pen01Filter = threshold.filter(scaleDownBitmap);
		BitmapUtils.drawResourceCover(activity, pen01Filter,
				FilterHelper.pickResourceBySize(pen01Filter, R.drawable.pencil_5_480, R.drawable.pencil_5), PorterDuff.Mode.SCREEN);


		/*
		 * merge pen level
		 */
		BitmapUtils.compositeBitmap(pen02Filter, pen01Filter, PorterDuff.Mode.DARKEN);
		// pen01Filter now holds the DARKEN blend of both layers, so the first operand is no longer
		// needed.
		pen02Filter.recycle();
		
		
		/*
		 * pen 00
		 */
		threshold.setThreshold(40);
		Bitmap pen00Filter;
		pen00Filter = threshold.filter(scaleDownBitmap);
		
		// Recycles the scaled copy only when scaleDownBy returned a separate bitmap, because the
		// input itself is read again below for its size and the line drawing.
		if (!scaleDownBitmap.equals(filterParam.bitmap))scaleDownBitmap.recycle();
		
		BitmapUtils.drawResourceCover(activity, pen00Filter,
				FilterHelper.pickResourceBySize(pen00Filter, R.drawable.pencil_1_480, R.drawable.pencil_1), PorterDuff.Mode.SCREEN);

		BitmapUtils.fillWhiteAlpha(pen00Filter, 50);
		BitmapUtils.compositeBitmap(pen01Filter, pen00Filter, PorterDuff.Mode.MULTIPLY);
		// pen00Filter now carries the MULTIPLY blend of all three pencil layers.
		pen01Filter.recycle();

		
		sendProgress(filterParam.mode, 1002, 40);


		// The cache lookup uses the full-size input's shorter side, since the line drawing is
		// built from the unscaled bitmap.
		int size = Math.min(filterParam.bitmap.getWidth(), filterParam.bitmap.getHeight());
		
		Bitmap linedraw;
		linedraw = ImageStorage.loadTempImage(appName, "line2.png", size);
		
		if (linedraw == null) {
			Sketch2Filter sketch2filter = new Sketch2Filter();
			linedraw = sketch2filter.filter(filterParam.bitmap);
			ImageStorage.saveTempImage(activity, handler, linedraw, appName, "line2.png");
		
		}
		

		sendProgress(filterParam.mode, 1005, 80);

		/*
		 * Levels
		 */
		LevelsFilter levels = new LevelsFilter();
		// Levels inputs are normalized to 0..1: 140/255 is about 0.55 and 230/255 about 0.90.
		levels.setInputLow(140.0f / 0xff);
		levels.setInputHigh(230.0f / 0xff);
		
		Bitmap levelslineFilter;
		levelslineFilter = levels.filter(linedraw);
		
		sendProgress(filterParam.mode, 1005, 90);

		BitmapUtils.compositeBitmap(pen00Filter, levelslineFilter, PorterDuff.Mode.MULTIPLY);

		pen00Filter.recycle();

		System.gc();
		
		Log.d("SketchFilter", "PencilSketchFilter time=" + (System.currentTimeMillis() - t));

		// The levels output is returned after pen00Filter has been multiplied into it and
		// recycled.
		return levelslineFilter;
	}
}

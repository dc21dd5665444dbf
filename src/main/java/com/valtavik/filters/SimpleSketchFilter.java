/*
 * Produces a plain sketch: the line drawing of the full-size input, taken from the line2.png temp
 * image or computed with Sketch2Filter and saved when none loads, passed through a levels
 * adjustment and returned.
 */
package com.valtavik.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.valtavik.imagefilter.Sketch2Filter;
import com.valtavik.imagefilter.LevelsFilter;
import com.valtavik.storage.ImageStorage;

public final class SimpleSketchFilter extends FilterBase {

	public SimpleSketchFilter (Activity activity, Handler handler) {
		super(activity, handler);
	}
	
	@Override
	public final Bitmap apply(FilterParams filterParam) {
		long t = System.currentTimeMillis();
		
		sendProgress(filterParam.mode, 1002, 10);

		int size = Math.min(filterParam.bitmap.getWidth(), filterParam.bitmap.getHeight());

		Bitmap linedraw;

		// A null result is what triggers computing and saving a fresh line drawing.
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
		// Inputs 170 and 220 out of 255 become about 0.67 and 0.86.
		levels.setInputLow(170.0f / 0xff);
		levels.setInputHigh(220.0f / 0xff);
		
		Bitmap levelslineFilter;
		levelslineFilter = levels.filter(linedraw);

		System.gc();
		
		Log.d("SketchFilter", "SimpleSketchFilter time=" + (System.currentTimeMillis() - t));

		return levelslineFilter;
	}
}

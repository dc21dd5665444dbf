/*
 * Builds a watercolor look: a thresholded, white-filled and textured layer of a scaled-down copy
 * is multiplied into a hue-rotated, white-filled and saturated smart blur, which is then
 * multiplied into a levels-adjusted line drawing. The smart blur and the line drawing are each
 * cached as temp images and computed only when the load returns null. While the blur runs, the
 * instance is registered as FilterLib.listener so blur progress arrives in onProgress, which
 * reports it under the taskId stored at the start of apply.
 */
package com.valtavik.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.Log;

import com.valtavik.imagefilter.BitmapUtils;
import com.valtavik.imagefilter.FilterLib;
import com.valtavik.imagefilter.LevelsFilter;
import com.valtavik.imagefilter.ProgressListener;
import com.valtavik.imagefilter.SketchFilter;
import com.valtavik.imagefilter.SmartBlurFilter;
import com.valtavik.imagefilter.ThresholdFilter;
import com.valtavik.storage.ImageStorage;
import com.valtavik.sketch.R;

public final class WaterColorFilter2 extends FilterBase implements ProgressListener {

	public WaterColorFilter2 (Activity activity, Handler handler) {
		super(activity, handler);
	}

	@Override
	public final Bitmap apply(FilterParams filterParam) {
		long t = System.currentTimeMillis();
		
		Bitmap scaleDownBitmap = BitmapUtils.scaleDownBy(filterParam.bitmap, filterParam.scale);
		// Stored before the blur starts so onProgress, called during the blur, reports under this
		// request's mode.
		taskId = filterParam.mode;
		sendProgress(filterParam.mode, 1001, 10);

		
		ThresholdFilter threshold = new ThresholdFilter();
		threshold.setThreshold(100);
		
		Bitmap waterColor01Filter;
		waterColor01Filter = threshold.filter(scaleDownBitmap);
		
		BitmapUtils.fillWhiteAlpha(waterColor01Filter, 20);
		BitmapUtils.drawResourceCover(activity, waterColor01Filter, 
				FilterHelper.pickResourceBySize(waterColor01Filter, R.drawable.watercolor_1_480, R.drawable.watercolor_1), PorterDuff.Mode.SCREEN);

		sendProgress(filterParam.mode, 1002, 20, "smartblur");
		
		// receives the smart blur progress through onProgress
		FilterLib.listener = this;
		
		Bitmap smartBlur;
		
		int size = Math.min(scaleDownBitmap.getWidth(), scaleDownBitmap.getHeight());
		String smartblurFilter;
		// Separate cache names keep full-scale and scaled-down blurs apart; the lookup size is the
		// scaled copy's shorter side, because the blur is computed from that copy.
		if (filterParam.scale == 1.0) {
			smartblurFilter = "smartblur.png";
		} else {
			smartblurFilter = "smartblurscale.png";
		}
		smartBlur = ImageStorage.loadTempImage(appName, smartblurFilter, size);

		if (smartBlur == null) {
			SmartBlurFilter smartBlurFilter = new SmartBlurFilter();
				smartBlurFilter.maximizeRadius();
				smartBlurFilter.maximizeColorRadius();
				smartBlurFilter.maximizeThreshold();
			smartBlur = smartBlurFilter.filter(scaleDownBitmap);
			ImageStorage.saveTempImage(activity, handler, smartBlur, appName, smartblurFilter);

		}
		
		
		sendProgress(filterParam.mode, 1003, 60);

		Bitmap smartBlurHueRotate;
		Bitmap smartBlurFinal;
		smartBlurHueRotate = BitmapUtils.hueRotate(smartBlur);

		BitmapUtils.fillWhiteAlpha(smartBlurHueRotate, 40);
		 
		smartBlurFinal = BitmapUtils.saturate(smartBlurHueRotate, (float)80);

		// The blur was the scaled copy's last use, so it is recycled here, but only when
		// scaleDownBy returned a bitmap separate from the input.
		if (!scaleDownBitmap.equals(filterParam.bitmap)) {
			scaleDownBitmap.recycle();
		}
		
		BitmapUtils.compositeBitmap(waterColor01Filter, smartBlurFinal, PorterDuff.Mode.MULTIPLY);

		// smartBlurFinal now holds the MULTIPLY blend and carries on.
		waterColor01Filter.recycle();
		
		sendProgress(filterParam.mode, 1004, 70);


		int size2 = Math.min(filterParam.bitmap.getWidth(), filterParam.bitmap.getHeight());
		Bitmap line;
		line = ImageStorage.loadTempImage(appName, "line.png", size2);
		if (line == null) {
			SketchFilter sketchFilter = new SketchFilter();
			line = sketchFilter.filter(filterParam.bitmap);
			ImageStorage.saveTempImage(activity, handler, line, appName, "line.png");
		}
		

		/*
		 * Levels
		 */
		
		sendProgress(filterParam.mode, 1005, 90);

		
		LevelsFilter levels = new LevelsFilter();
		levels.setInputLow(60.0f / 0xff);
		levels.setInputHigh(240.0f / 0xff);
		Bitmap levelslineFilter;
		levelslineFilter = levels.filter(line);

		BitmapUtils.compositeBitmap(smartBlurFinal, levelslineFilter, PorterDuff.Mode.MULTIPLY);

		smartBlurFinal.recycle();

		// Cleared so FilterLib stops calling back into this instance.
		FilterLib.listener = null;

		System.gc();
		
		Log.d("SketchFilter", "WaterColorFilter time=" + (System.currentTimeMillis() - t));

		return levelslineFilter;
	}

	/**
	 * Set in apply and read in onProgress.
	 */
	int taskId;

	@Override
	public final void onProgress(int progress) {
		// Task id 0 gets the blur's value unchanged; any other id gets it scaled, e.g. 50 becomes
		// 50 / 100 * 40 + 20 = 40 and 100 becomes 60, matching the 60 sent after the blur.
		if (taskId == 0) {
			sendProgress(taskId, 1002, progress, "smartblur");
		} else {
			// map the smart blur progress into the 20..60 range
			sendProgress(taskId, 1002, (int) (progress / 100.0 * 40.0 + 20.0), "smartblur");
		}
	}
}

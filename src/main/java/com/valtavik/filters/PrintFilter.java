/*
 * Layers seven threshold passes over a scaled-down copy of the input, each covered with its own
 * money texture and blended into the next pass, so the newest bitmap always carries the
 * accumulated result. Each threshold layer is recycled once the next bitmap holds its blend. The
 * final layer is multiplied into a levels-adjusted line drawing that is loaded from the line2.png
 * temp image, or computed with Sketch2Filter and saved when the load returns null.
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

public final class PrintFilter extends FilterBase {

	public PrintFilter (Activity activity, Handler handler) {
		super(activity, handler);
	}
	
	@Override
	public final Bitmap apply (FilterParams filterParam) {
		long t = System.currentTimeMillis();

		Bitmap scaleDownBitmap = BitmapUtils.scaleDownBy(filterParam.bitmap, filterParam.scale);


		sendProgress(filterParam.mode, 1001, 10);


		/*
		 * money 01
		 */
		ThresholdFilter threshold = new ThresholdFilter();
		// Integer arithmetic: 255 * 8 / 100 = 2040 / 100 = 20; the next pass uses 255 * 14 / 100 =
		// 35.
		threshold.setThreshold(0xff * 8 / 100);
		Bitmap money01Filter;
		money01Filter = threshold.filter(scaleDownBitmap);
		BitmapUtils.drawResourceCover(activity, money01Filter,
				FilterHelper.pickResourceBySize(money01Filter, R.drawable.money_1_480, R.drawable.money_1), PorterDuff.Mode.SCREEN);

		/*
		 * money 02
		 */
		threshold.setThreshold(0xff * 14 / 100);
		Bitmap money02Filter;
		money02Filter = threshold.filter(scaleDownBitmap);

		
		BitmapUtils.drawResourceCover(activity, money02Filter,
				FilterHelper.pickResourceBySize(money02Filter, R.drawable.money_2_480, R.drawable.money_2), PorterDuff.Mode.SCREEN);

		// DARKEN keeps the darker of the two layers in money02Filter, which carries on while
		// money01Filter is recycled.
		BitmapUtils.compositeBitmap(money01Filter, money02Filter, PorterDuff.Mode.DARKEN);
		money01Filter.recycle();

		sendProgress(filterParam.mode, 1002, 40);


		/*
		 * money 03
		 */
		threshold.setThreshold(50);
		Bitmap money03Filter;
		money03Filter = threshold.filter(scaleDownBitmap);


		BitmapUtils.drawResourceCover(activity, money03Filter,
				FilterHelper.pickResourceBySize(money03Filter, R.drawable.money_3_480, R.drawable.money_3), PorterDuff.Mode.SCREEN);


		BitmapUtils.compositeBitmap(money02Filter, money03Filter, PorterDuff.Mode.DARKEN);
		money02Filter.recycle();

		/*
		 * money 04
		 */
		threshold.setThreshold(90);
		Bitmap money04Filter;
		money04Filter = threshold.filter(scaleDownBitmap);

		BitmapUtils.drawResourceCover(activity, money04Filter,
				FilterHelper.pickResourceBySize(money04Filter, R.drawable.money_4_480, R.drawable.money_4), PorterDuff.Mode.SCREEN);

		BitmapUtils.compositeBitmap(money03Filter, money04Filter, PorterDuff.Mode.DARKEN);
		money03Filter.recycle();

		/*
		 * money 05
		 */
		threshold.setThreshold(128);
		Bitmap money05Filter;
		money05Filter = threshold.filter(scaleDownBitmap);


		BitmapUtils.drawResourceCover(activity, money05Filter,
				FilterHelper.pickResourceBySize(money05Filter, R.drawable.money_5_480, R.drawable.money_5), PorterDuff.Mode.SCREEN);

		BitmapUtils.compositeBitmap(money04Filter, money05Filter, PorterDuff.Mode.DARKEN);
		money04Filter.recycle();

		sendProgress(filterParam.mode, 1002, 50);

		/*
		 * money 06
		 */
		threshold.setThreshold(0xff * 0xaa / 0xff);
		Bitmap money06Filter;
		money06Filter = threshold.filter(scaleDownBitmap);

		BitmapUtils.drawResourceCover(activity, money06Filter,
				FilterHelper.pickResourceBySize(money06Filter, R.drawable.money_6_480, R.drawable.money_6), PorterDuff.Mode.SCREEN);

		BitmapUtils.compositeBitmap(money05Filter, money06Filter, PorterDuff.Mode.DARKEN);
		money05Filter.recycle();

		/*
		 * money 07
		 */
		threshold.setThreshold(128);
		Bitmap money07Filter;
		money07Filter = threshold.filter(scaleDownBitmap);

		// The scaled copy is dropped after its last threshold pass, and only when it is a separate
		// bitmap from the input, which is read again below.
		if (!scaleDownBitmap.equals(filterParam.bitmap))scaleDownBitmap.recycle();

		// This last pass reverses the pattern of the earlier ones: the texture goes on with
		// MULTIPLY and the layers merge with SCREEN.
		BitmapUtils.drawResourceCover(activity, money07Filter,
				FilterHelper.pickResourceBySize(money06Filter, R.drawable.money_0_480, R.drawable.money_0), PorterDuff.Mode.MULTIPLY);
		BitmapUtils.compositeBitmap(money06Filter, money07Filter, PorterDuff.Mode.SCREEN);
		money06Filter.recycle();

		sendProgress(filterParam.mode, 1002, 60);

		// PencilSketchFilter2 and SimpleSketchFilter cache under the same line2.png name and also
		// build it with Sketch2Filter from the full-size input, so a bitmap saved by one can be
		// loaded by the others.
		int size = Math.min(filterParam.bitmap.getWidth(), filterParam.bitmap.getHeight());

		Bitmap linedraw;
		linedraw = ImageStorage.loadTempImage(appName, "line2.png", size);
		if (linedraw == null) {
			Sketch2Filter sketch2filter = new Sketch2Filter();
			linedraw = sketch2filter.filter(filterParam.bitmap);
			ImageStorage.saveTempImage(activity, handler, linedraw, appName, "line2.png");

		}


		sendProgress(filterParam.mode, 1005, 90);

		/*
		 * Levels
		 */
		LevelsFilter levels = new LevelsFilter();
		// 170/255 is about 0.67 and 220/255 about 0.86, the same range SimpleSketchFilter uses.
		levels.setInputLow(170.0f / 0xff);
		levels.setInputHigh(220.0f / 0xff);

		Bitmap levelslineFilter;
		levelslineFilter = levels.filter(linedraw);

		BitmapUtils.compositeBitmap(money07Filter, levelslineFilter, PorterDuff.Mode.MULTIPLY);

		money07Filter.recycle();


		System.gc();

		Log.d("SketchFilter", "PrintFilter time=" + (System.currentTimeMillis() - t));

		return levelslineFilter;
	}
}

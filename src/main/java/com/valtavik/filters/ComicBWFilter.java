/*
 * Produces a black-and-white comic image. The downscaled image is thresholded at 90 and covered
 * with a dot pattern resource, then multiplied with a second threshold layer at 30. A
 * Sketch2Filter line drawing, cached as "line2.png" and level-stretched from 180 to 240, is then
 * multiplied in. The line layer is returned.
 */
package com.valtavik.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.Log;

import com.valtavik.imagefilter.BitmapUtils;
import com.valtavik.imagefilter.LevelsFilter;
import com.valtavik.imagefilter.Sketch2Filter;
import com.valtavik.imagefilter.ThresholdFilter;
import com.valtavik.sketch.R;
import com.valtavik.storage.ImageStorage;

/**
 * マンガ（白黒）フィルター
 *
 */
public final class ComicBWFilter extends FilterBase {

	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param handler 処理状態通知用ハンドラー
	 */
	public ComicBWFilter(Activity activity, Handler handler) {
		super(activity, handler);
	}

	/**
	 * フィルタ適用
	 * @param params フィルタパラメーター
	 */
	@Override
	public Bitmap apply(FilterParams params) {
		long starttime = System.currentTimeMillis();
		Bitmap smallBmp = BitmapUtils.scaleDownBy(params.bitmap, params.scale);
		sendProgress(params.mode, 1001, 10);
		ThresholdFilter thresholdFilter = new ThresholdFilter();
		// One ThresholdFilter serves both layers; 90 is set before mushBmp and 30 before redDot.
		thresholdFilter.setThreshold(90);
		Bitmap mushBmp = thresholdFilter.filter(smallBmp);
		BitmapUtils.drawResourceCover(activity, mushBmp, FilterHelper.pickResourceBySize(mushBmp,  R.drawable.dot_1_480, R.drawable.dot_1), PorterDuff.Mode.SCREEN);
		thresholdFilter.setThreshold(30);
		Bitmap redDot = thresholdFilter.filter(smallBmp);
		// smallBmp is dropped once both threshold layers exist; the identity check spares the
		// caller's object.
		if (!smallBmp.equals(params.bitmap)) {
			smallBmp.recycle();
		}
		BitmapUtils.compositeBitmap(mushBmp, redDot, PorterDuff.Mode.MULTIPLY);
		mushBmp.recycle();
		sendProgress(params.mode, 1002, 40);
		// This is computed before the unconditional recycle at the next step; 1024x768 gives 768.
		int iconSize = Math.min(params.bitmap.getWidth(), params.bitmap.getHeight());
		Bitmap colorLine = ImageStorage.loadTempImage(appName,"line2.png", iconSize);
		if (colorLine == null) {
			Sketch2Filter sketch2Filter = new Sketch2Filter();
			colorLine = sketch2Filter.filter(params.bitmap);
			ImageStorage.saveTempImage(activity, handler, colorLine, appName,"line2.png");
		}
		// params.bitmap is freed and nulled in every case, so callers must not use their input
		// afterwards.
		params.bitmap.recycle();
		params.bitmap = null;
		sendProgress(params.mode, 1002, 70);
		LevelsFilter levelsFilter = new LevelsFilter();
		levelsFilter.setInputLow(180.0f / 255.0f);
		levelsFilter.setInputHigh(240.0f / 255.0f);
		colorLine = levelsFilter.filter(colorLine);
		sendProgress(params.mode, 1005, 90);
		// redDot is recycled next; colorLine holds the combined result.
		BitmapUtils.compositeBitmap(redDot, colorLine, PorterDuff.Mode.MULTIPLY);
		redDot.recycle();
		System.gc();
		Log.d(logTag, "ComicBWFilter time=" + (System.currentTimeMillis() - starttime));
		return colorLine;
	}
}

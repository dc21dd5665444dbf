/*
 * Produces a halftone image. Two identical threshold layers of the downscaled image, at 90, are
 * taken; one is screened with a halftone pattern resource and combined with the plain one using
 * LIGHTEN. That layer is darkened into a Sketch2Filter line drawing, cached as "line2.png" and
 * level-stretched from 160 to 210. The line layer is returned, and params.bitmap is neither
 * recycled nor nulled here.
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
 * ハーフトーンフィルター
 *
 */
public final class HalftoneFilter extends FilterBase {

	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param handler 処理状態通知用ハンドラー
	 */
	public HalftoneFilter(Activity activity, Handler handler) {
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
		thresholdFilter.setThreshold(90);
		// cream stays plain and shadow receives the pattern, so the two must be separate bitmaps
		// from the same threshold.
		Bitmap cream = thresholdFilter.filter(smallBmp);
		Bitmap shadow = thresholdFilter.filter(smallBmp);
		BitmapUtils.drawResourceCover(activity, shadow, FilterHelper.pickResourceBySize(shadow, R.drawable.halftonebk_480, R.drawable.halftonebk), PorterDuff.Mode.SCREEN);
		// cream is recycled next; shadow carries the lightened result.
		BitmapUtils.compositeBitmap(cream, shadow, PorterDuff.Mode.LIGHTEN);
		cream.recycle();
		sendProgress(params.mode, 1002, 40);
		// This reads the full-size input, which is still alive here.
		int iconSize = Math.min(params.bitmap.getWidth(), params.bitmap.getHeight());
		Bitmap lineBmp = ImageStorage.loadTempImage(appName,"line2.png", iconSize);
		if (lineBmp == null) {
			Sketch2Filter sketch2Filter = new Sketch2Filter();
			lineBmp = sketch2Filter.filter(params.bitmap);
			ImageStorage.saveTempImage(activity, handler, lineBmp, appName, "line2.png");
		}
		// smallBmp is freed only when it differs from the caller's object.
		if (!smallBmp.equals(params.bitmap)) smallBmp.recycle();
		sendProgress(params.mode, 1003, 70);
		LevelsFilter levelsFilter = new LevelsFilter();
		// 160/255 is about 0.627 and 210/255 about 0.824, a narrower band than the comic and
		// blackboard filters use.
		levelsFilter.setInputLow(160.0f / 255.0f);
		levelsFilter.setInputHigh(210.0f / 255.0f);
		lineBmp = levelsFilter.filter(lineBmp);
		sendProgress(params.mode, 1005, 90);
		// shadow is recycled next; lineBmp is returned.
		BitmapUtils.compositeBitmap(shadow, lineBmp, PorterDuff.Mode.DARKEN);
		shadow.recycle();
		System.gc();
		Log.d(logTag, "HalftoneFilter time=" + (System.currentTimeMillis() - starttime));
		return lineBmp;
	}
}

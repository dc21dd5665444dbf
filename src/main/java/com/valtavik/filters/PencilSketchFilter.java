/*
 * Produces a pencil sketch. The downscaled image is thresholded at 70 and at 140, each layer is
 * screened with a pencil pattern resource, and the two are darkened together. The result is
 * multiplied with a SketchFilter line drawing, shared through the "line.png" cache and
 * level-stretched from 80 to 240. params.bitmap is neither recycled nor nulled here.
 */
package com.valtavik.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.Log;

import com.valtavik.imagefilter.BitmapUtils;
import com.valtavik.imagefilter.LevelsFilter;
import com.valtavik.imagefilter.SketchFilter;
import com.valtavik.imagefilter.ThresholdFilter;
import com.valtavik.sketch.R;
import com.valtavik.storage.ImageStorage;

/**
 * 鉛筆スケッチフィルター
 *
 */
public final class PencilSketchFilter extends FilterBase {

	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param handler 処理状態通知用ハンドラー
	 */
	public PencilSketchFilter(Activity activity, Handler handler) {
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
		// The reused filter takes 70 for shadow and then 140 for line.
		thresholdFilter.setThreshold(70);
		Bitmap shadow = thresholdFilter.filter(smallBmp);
		BitmapUtils.drawResourceCover(activity, shadow, FilterHelper.pickResourceBySize(shadow, R.drawable.pencil_3_480, R.drawable.pencil_3), PorterDuff.Mode.SCREEN);
		thresholdFilter.setThreshold(140);
		Bitmap line = thresholdFilter.filter(smallBmp);
		BitmapUtils.drawResourceCover(activity, line, FilterHelper.pickResourceBySize(line, R.drawable.pencil_5_480, R.drawable.pencil_5), PorterDuff.Mode.SCREEN);
		// smallBmp is freed as soon as both threshold layers exist, before the composite.
		if (!smallBmp.equals(params.bitmap)) {
			smallBmp.recycle();
		}
		BitmapUtils.compositeBitmap(shadow, line, PorterDuff.Mode.DARKEN);
		shadow.recycle();
		sendProgress(params.mode, 1002, 50);
		// This reads params.bitmap, which stays valid because only smallBmp was recycled; 900x1600
		// gives 900.
		int iconSize = Math.min(params.bitmap.getWidth(), params.bitmap.getHeight());
		Bitmap lineBack = ImageStorage.loadTempImage(appName,"line.png", iconSize);
		if (lineBack == null) {
			SketchFilter sketchFilter = new SketchFilter();
			lineBack = sketchFilter.filter(params.bitmap);
			ImageStorage.saveTempImage(activity, handler, lineBack, appName, "line.png");
		}
		// Progress code 1005 is sent twice, at 80 and then at 90.
		sendProgress(params.mode, 1005, 80);
		LevelsFilter levelsFilter = new LevelsFilter();
		// 80/255 is about 0.314 and 240/255 about 0.941.
		levelsFilter.setInputLow(80.0f / 255.0f);
		levelsFilter.setInputHigh(240.0f / 255.0f);
		lineBack = levelsFilter.filter(lineBack);
		sendProgress(params.mode, 1005, 90);
		// line is recycled next; lineBack is returned with the multiplied result.
		BitmapUtils.compositeBitmap(line, lineBack, PorterDuff.Mode.MULTIPLY);
		line.recycle();
		System.gc();
		Log.d(logTag, "PencilSketchFilter time=" + (System.currentTimeMillis() - starttime));
		return lineBack;
	}
}

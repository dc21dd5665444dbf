/*
 * Produces a colored-pencil image. Two threshold layers of the downscaled image, at 128 and 180,
 * are each screened with a pattern resource and darkened together. A 256-color quantized,
 * hue-rotated copy at saturation 1 is screened onto that. The result is multiplied with a line
 * drawing that has been level-stretched from 60 to 240. The SketchFilter line drawing is shared
 * through the "line.png" cache. params.bitmap is neither recycled nor nulled in this file.
 */
package com.valtavik.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.Log;

import com.valtavik.imagefilter.BitmapUtils;
import com.valtavik.imagefilter.ColorQuantizeFilter;
import com.valtavik.imagefilter.LevelsFilter;
import com.valtavik.imagefilter.SketchFilter;
import com.valtavik.imagefilter.ThresholdFilter;
import com.valtavik.sketch.R;
import com.valtavik.storage.ImageStorage;

/**
 * カラー鉛筆フィルター
 *
 */
public final class ColorPencilFilter extends FilterBase {

	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param handler 処理状態通知用ハンドラー
	 */
	public ColorPencilFilter(Activity activity, Handler handler) {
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
		// The same ThresholdFilter is reused, so each setThreshold must come before the filter
		// call it governs: 128 gives shadow and 180 gives line.
		thresholdFilter.setThreshold(128);
		Bitmap shadow = thresholdFilter.filter(smallBmp);
		BitmapUtils.drawResourceCover(activity, shadow, FilterHelper.pickResourceBySize(shadow, R.drawable.pencil_2_480, R.drawable.pencil_2), PorterDuff.Mode.SCREEN);
		thresholdFilter.setThreshold(180);
		Bitmap line = thresholdFilter.filter(smallBmp);
		BitmapUtils.drawResourceCover(activity, line, FilterHelper.pickResourceBySize(line, R.drawable.pencil_5_480, R.drawable.pencil_5), PorterDuff.Mode.SCREEN);
		// shadow is recycled next, so after this step only line carries both pattern layers.
		BitmapUtils.compositeBitmap(shadow, line, PorterDuff.Mode.DARKEN);
		shadow.recycle();
		sendProgress(params.mode, 1002, 30);
		ColorQuantizeFilter colorQuantizeFilter = new ColorQuantizeFilter();
		// 256 colors, against 30 in the blackboard and pixel-art filters.
		colorQuantizeFilter.setColorCount(256);
		Bitmap outLineBmp = colorQuantizeFilter.quantize(smallBmp);
		outLineBmp = BitmapUtils.hueRotate(outLineBmp);
		outLineBmp = BitmapUtils.saturate(outLineBmp, 1);
		BitmapUtils.compositeBitmap(line, outLineBmp, PorterDuff.Mode.SCREEN);
		line.recycle();
		sendProgress(params.mode, 1003, 60);
		// This reads the full-size input, which stays alive in this method.
		int iconSize = Math.min(params.bitmap.getWidth(), params.bitmap.getHeight());
		Bitmap lineBmp = ImageStorage.loadTempImage(appName, "line.png", iconSize);
		if (lineBmp == null) {
			SketchFilter sketchFilter = new SketchFilter();
			lineBmp = sketchFilter.filter(params.bitmap);
			ImageStorage.saveTempImage(activity, handler, lineBmp, appName, "line.png");
		}
		sendProgress(params.mode, 1005, 90);
		LevelsFilter levelsFilter = new LevelsFilter();
		// A low of 60/255 (about 0.235) and a high of 240/255 (about 0.941) set the level stretch.
		levelsFilter.setInputLow(60.0f / 255.0f);
		levelsFilter.setInputHigh(240.0f / 255.0f);
		lineBmp = levelsFilter.filter(lineBmp);
		// smallBmp is freed only when it is a separate object from params.bitmap, which the caller
		// still owns.
		if (!smallBmp.equals(params.bitmap)) {
			smallBmp.recycle();
		}
		// outLineBmp is recycled next and lineBmp is returned carrying the multiplied result.
		BitmapUtils.compositeBitmap(outLineBmp, lineBmp, PorterDuff.Mode.MULTIPLY);
		outLineBmp.recycle();
		System.gc();
		Log.d(logTag, "ColorPencilFilter time=" + (System.currentTimeMillis() - starttime));
		return lineBmp;
	}
}

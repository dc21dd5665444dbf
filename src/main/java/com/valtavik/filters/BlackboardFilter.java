/*
 * Produces a chalk-line image. A line drawing from Sketch2Filter is level-stretched and inverted.
 * Separately, the downscaled image is thresholded at 128, screened with a pattern resource and
 * inverted. The two are screened together and the inverted threshold layer is returned. The line
 * drawing is cached under "line2.png", which ComicBWFilter and HalftoneFilter share.
 */
package com.valtavik.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.Log;

import com.valtavik.imagefilter.BitmapUtils;
import com.valtavik.imagefilter.InvertFilter;
import com.valtavik.imagefilter.LevelsFilter;
import com.valtavik.imagefilter.Sketch2Filter;
import com.valtavik.imagefilter.ThresholdFilter;
import com.valtavik.sketch.R;
import com.valtavik.storage.ImageStorage;

/**
 * 黒板フィルター
 *
 */
public final class BlackboardFilter extends FilterBase {

	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param handler 処理状態通知用ハンドラー
	 */
	public BlackboardFilter(Activity activity, Handler handler) {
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
		// With mode 0, FilterBase posts a message with what 1002, arg1 10 and arg2 0. With mode 1
		// it posts an empty message 10, and with mode 2 an empty message 110.
		sendProgress(params.mode, 1002, 10);
		// This is read before the recycle below; an 800x600 input gives 600.
		int iconSize = Math.min(params.bitmap.getWidth(), params.bitmap.getHeight());
		Bitmap lineBack = ImageStorage.loadTempImage(appName,"line2.png", iconSize);
		if (lineBack == null) {
			Sketch2Filter sketch2Filter = new Sketch2Filter();
			lineBack = sketch2Filter.filter(params.bitmap);
			ImageStorage.saveTempImage(activity, handler, lineBack, appName,"line2.png");
		}
		// The identity check keeps the caller's bitmap alive when scaleDownBy returned that same
		// object.
		if (!smallBmp.equals(params.bitmap)) {
			params.bitmap.recycle();
			params.bitmap = null;
		}
		sendProgress(params.mode, 1003, 40);
		LevelsFilter levelsFilter = new LevelsFilter();
		// Levels take fractions of 255: low 180/255 is about 0.706 and high 240/255 is about
		// 0.941.
		levelsFilter.setInputLow(180.0f / 255.0f);
		levelsFilter.setInputHigh(240.0f / 255.0f);
		lineBack = levelsFilter.filter(lineBack);
		InvertFilter invertFilter = new InvertFilter();
		Bitmap resultBmp = invertFilter.invert(lineBack);
		sendProgress(params.mode, 1004, 80);
		ThresholdFilter thresholdFilter = new ThresholdFilter();
		thresholdFilter.setThreshold(128);
		Bitmap grayBmp = thresholdFilter.filter(smallBmp);
		smallBmp.recycle();
		// The resource is one of two IDs, chosen by FilterHelper.pickResourceBySize from grayBmp.
		BitmapUtils.drawResourceCover(activity, grayBmp, FilterHelper.pickResourceBySize(grayBmp,  R.drawable.pencil_3_480, R.drawable.pencil_3), PorterDuff.Mode.SCREEN);
		Bitmap lineBmp = invertFilter.invert(grayBmp);
		sendProgress(params.mode, 1005, 90);
		// resultBmp is recycled next and lineBmp is returned, so lineBmp must be the second
		// argument.
		BitmapUtils.compositeBitmap(resultBmp, lineBmp, PorterDuff.Mode.SCREEN);
		resultBmp.recycle();
		System.gc();
		Log.d(logTag, "BlackboardFilter time=" + (System.currentTimeMillis() - starttime));
		return lineBmp;
	}
}

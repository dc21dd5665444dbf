/*
 * Thresholds the unscaled input at 90 and returns that bitmap, reporting progress at 20 and 90.
 * params.scale is not read, and params.bitmap is neither recycled nor nulled.
 */
package com.valtavik.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.valtavik.imagefilter.ThresholdFilter;

/**
 * 水彩フィルター
 *
 */
public final class WaterColorFilter extends FilterBase {

	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param handler 処理状態通知用ハンドラー
	 */
	public WaterColorFilter(Activity activity, Handler handler) {
		super(activity, handler);
	}

	/**
	 * フィルタ適用
	 * @param params フィルタパラメーター
	 */
	@Override
	public Bitmap apply(FilterParams params) {
		long starttime = System.currentTimeMillis();
		sendProgress(params.mode, 1002, 20);
		ThresholdFilter thresholdFilter = new ThresholdFilter();
		thresholdFilter.setThreshold(90);
		// This is the only image step; the threshold output is returned as is.
		Bitmap waterColorBmp = thresholdFilter.filter(params.bitmap);
		sendProgress(params.mode, 1005, 90);
		System.gc();
		Log.d(logTag, "WaterColorFilter time=" + (System.currentTimeMillis() - starttime));
		return waterColorBmp;
	}
}

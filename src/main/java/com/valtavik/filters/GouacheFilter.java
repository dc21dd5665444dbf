/*
 * Produces a gouache-like image. The downscaled image goes through SmartBlurFilter with radius,
 * color radius and threshold maximized, then a hue rotation, whitening at 10 and saturation at 5.
 * The blurred image is cached under one of two names, chosen by whether scaling was requested.
 * While the blur runs, the static FilterLib.listener points at this object, so onProgress relays
 * the blur's progress through sendProgress.
 */
package com.valtavik.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.valtavik.imagefilter.BitmapUtils;
import com.valtavik.imagefilter.FilterLib;
import com.valtavik.imagefilter.ProgressListener;
import com.valtavik.imagefilter.SmartBlurFilter;
import com.valtavik.storage.ImageStorage;

/**
 * 水彩絵の具風フィルター
 *
 */
public final class GouacheFilter extends FilterBase implements ProgressListener {

	/**
	 * Holds params.mode for onProgress, which has no access to params.
	 */
	int stage;

	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param handler 処理状態通知用ハンドラー
	 */
	public GouacheFilter(Activity activity, Handler handler) {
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
		// Assigned before the listener is registered, so early callbacks already see the right
		// mode.
		stage = params.mode;
		sendProgress(params.mode, 1002, 20, "smartblur");
		FilterLib.listener = this;
		// Unlike the other filters, the cache size is taken from the scaled copy.
		int iconSize = Math.min(smallBmp.getWidth(), smallBmp.getHeight());
		String name = "smartblur.png";
		// The exact comparison with 1.0 keeps scaled and unscaled blurs under separate cache
		// files.
		if (params.scale != 1.0) {
			name = "smartblurscale.png";
		}
		Bitmap lineBack = ImageStorage.loadTempImage(appName, name, iconSize);
		if (lineBack == null) {
			SmartBlurFilter smartBlurFilter = new SmartBlurFilter();
			smartBlurFilter.maximizeRadius();
			smartBlurFilter.maximizeColorRadius();
			smartBlurFilter.maximizeThreshold();
			lineBack = smartBlurFilter.filter(smallBmp);
			ImageStorage.saveTempImage(activity, handler, lineBack, appName, name);
		}
		smallBmp.recycle();
		sendProgress(params.mode, 1005, 90);
		Bitmap colorBmp = BitmapUtils.hueRotate(lineBack);
		BitmapUtils.fillWhiteAlpha(colorBmp, 10.0F);
		colorBmp = BitmapUtils.saturate(colorBmp, 5);
		// The static listener is cleared so later FilterLib work no longer reports through this
		// object.
		FilterLib.listener = null;
		System.gc();
		Log.d(logTag, "GouacheFilter time=" + (System.currentTimeMillis() - starttime));
		return colorBmp;
	}

	/**
	 * フィルタ中率通知
	 * @param progress 処理中率(0〜100%)
	 */
	@Override
	public void onProgress(int progress) {
		// Mode 0 passes progress through unchanged.
		if (stage == 0) {
			sendProgress(stage, 1002, progress, "smartblur");
		} else {
			// Other modes map 0 to 100 onto 20 to 90. Progress 50 gives 50/100*70+20 = 55.
			sendProgress(stage, 1002, (int)(progress / 100.0 * 70 + 20), "smartblur");
		}
	}
}

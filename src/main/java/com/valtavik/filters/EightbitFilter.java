/*
 * Produces a pixel-art image from the full-size input; params.scale is not read. A coarsened
 * mosaic is taken from the "mosaic.png" cache or built and saved. It is then quantized to 30
 * colors, hue-rotated and saturated at 30. params.bitmap is recycled and nulled in every run.
 */
package com.valtavik.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.valtavik.imagefilter.BitmapUtils;
import com.valtavik.imagefilter.ColorQuantizeFilter;
import com.valtavik.imagefilter.MosaicFilter;
import com.valtavik.storage.ImageStorage;

/**
 * ピクセルアート風フィルター
 *
 */
public final class EightbitFilter extends FilterBase {

	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param handler 処理状態通知用ハンドラー
	 */
	public EightbitFilter(Activity activity, Handler handler) {
		super(activity, handler);
	}

	/**
	 * フィルタ適用
	 * @param params フィルタパラメーター
	 */
	@Override
	public Bitmap apply(FilterParams params) {
		long starttime = System.currentTimeMillis();
		sendProgress(params.mode, 1002, 10);
		// This is read before the recycle below; 640x480 gives 480.
		int iconSize = Math.min(params.bitmap.getWidth(), params.bitmap.getHeight());
		Bitmap mosaicBmp = ImageStorage.loadTempImage(appName,"mosaic.png", iconSize);
		if (mosaicBmp == null) {
			MosaicFilter mosaicFilter = new MosaicFilter();
			// coarsen must be called before filter for it to affect the mosaic.
			mosaicFilter.coarsen();
			mosaicBmp = mosaicFilter.filter(params.bitmap);
			ImageStorage.saveTempImage(activity, handler, mosaicBmp, appName,"mosaic.png");
		}
		// The input is freed unconditionally once the mosaic exists, whether it was loaded or
		// built.
		params.bitmap.recycle();
		params.bitmap = null;
		sendProgress(params.mode, 1003, 70);
		ColorQuantizeFilter colorQuantizeFilter = new ColorQuantizeFilter();
		colorQuantizeFilter.setColorCount(30);
		// The result replaces mosaicBmp.
		mosaicBmp = colorQuantizeFilter.quantize(mosaicBmp);
		sendProgress(params.mode, 1005, 90);
		Bitmap resultBmp = BitmapUtils.hueRotate(mosaicBmp);
		resultBmp = BitmapUtils.saturate(resultBmp, 30);
		System.gc();
		Log.d(logTag, "EightbitFilter time=" + (System.currentTimeMillis() - starttime));
		return resultBmp;
	}
}

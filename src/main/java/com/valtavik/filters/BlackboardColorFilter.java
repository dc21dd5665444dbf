/*
 * Produces a colored chalkboard look from params.bitmap. A 30-color quantized, hue-rotated,
 * whitened and saturated copy of the downscaled image is inverted and screened with an inverted
 * line drawing. A second colored copy, built the same way, is then darkened with that result and
 * saturated at 50. The line drawing comes from SketchFilter on the full-size input. It is cached
 * under "line.png", a name that ColorPencilFilter and PencilSketchFilter also load and save, so
 * all three must produce it the same way.
 */
package com.valtavik.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.Log;

import com.valtavik.imagefilter.BitmapUtils;
import com.valtavik.imagefilter.ColorQuantizeFilter;
import com.valtavik.imagefilter.InvertFilter;
import com.valtavik.imagefilter.SketchFilter;
import com.valtavik.storage.ImageStorage;

/**
 * 黒板カラーフィルター
 *
 */
public final class BlackboardColorFilter extends FilterBase {

	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param handler 処理状態通知用ハンドラー
	 */
	public BlackboardColorFilter(Activity activity, Handler handler) {
		super(activity, handler);
	}

	/**
	 * フィルタ適用
	 * @param params フィルタパラメーター
	 */
	@Override
	public Bitmap apply(FilterParams params) {
		long starttime = System.currentTimeMillis();
		// smallBmp is the working copy at params.scale; every later colour step reads it, while
		// the line drawing is made from the full-size params.bitmap.
		Bitmap smallBmp = BitmapUtils.scaleDownBy(params.bitmap, params.scale);
		sendProgress(params.mode, 1001, 10);
		ColorQuantizeFilter colorQuantizeFilter = new ColorQuantizeFilter();
		colorQuantizeFilter.setColorCount(30);
		Bitmap colorBmp = colorQuantizeFilter.quantize(smallBmp);
		colorBmp = BitmapUtils.hueRotate(colorBmp);
		// The return value of fillWhiteAlpha is not kept, so it acts on colorBmp itself; the next
		// saturate call sees the whitened pixels.
		BitmapUtils.fillWhiteAlpha(colorBmp, 60.0F);
		colorBmp = BitmapUtils.saturate(colorBmp, 100);
		InvertFilter invertFilter = new InvertFilter();
		Bitmap colorBackBmp = invertFilter.invert(colorBmp);
		sendProgress(params.mode, 1002, 30);
		// This must come before params.bitmap is recycled below. A 1200x800 input gives iconSize
		// 800, which is passed to loadTempImage with the cached name.
		int iconSize = Math.min(params.bitmap.getWidth(), params.bitmap.getHeight());
		Bitmap lineBmp = ImageStorage.loadTempImage(appName,"line.png", iconSize);
		if (lineBmp == null) {
			SketchFilter sketchFilter = new SketchFilter();
			lineBmp = sketchFilter.filter(params.bitmap);
			ImageStorage.saveTempImage(activity, handler, lineBmp, appName,"line.png");
		}
		lineBmp = invertFilter.invert(lineBmp);
		// Bitmap.equals is an identity check here, so the caller's bitmap is freed only when
		// smallBmp is a separate object.
		if (!params.bitmap.equals(smallBmp)) {
			params.bitmap.recycle();
			params.bitmap = null;
		}
		// The first bitmap is recycled right after and the second is carried forward, so the
		// argument order decides which layer survives.
		BitmapUtils.compositeBitmap(colorBackBmp, lineBmp, PorterDuff.Mode.SCREEN);
		colorBackBmp.recycle();
		sendProgress(params.mode, 1003, 60);
		// Rebuilds the colored layer from smallBmp with the same settings; this copy goes in
		// un-inverted, as the DARKEN partner of the screened line layer.
		colorQuantizeFilter.setColorCount(30);
		colorBmp = colorQuantizeFilter.quantize(smallBmp);
		// This is smallBmp's last use; both quantize passes have already read it.
		smallBmp.recycle();
		colorBmp = BitmapUtils.hueRotate(colorBmp);
		BitmapUtils.fillWhiteAlpha(colorBmp, 60.0F);
		colorBmp = BitmapUtils.saturate(colorBmp, 100);
		BitmapUtils.compositeBitmap(lineBmp, colorBmp, PorterDuff.Mode.DARKEN);
		lineBmp.recycle();
		sendProgress(params.mode, 1005, 90);
		// The final saturate at 50 yields the returned bitmap.
		Bitmap resultBmp = BitmapUtils.saturate(colorBmp, 50);
		System.gc();
		Log.d(logTag, "BlackboardColorFilter time=" + (System.currentTimeMillis() - starttime));
		return resultBmp;
	}
}

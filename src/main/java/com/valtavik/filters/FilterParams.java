package com.valtavik.filters;

import android.graphics.Bitmap;

/**
 * フィルタパラメータークラス
 *
 */
public final class FilterParams {
	/**
	 * Several filters recycle this and set it to null during apply.
	 */
	public Bitmap bitmap = null;
	public double scale = 1.0;
	/**
	 * Used as the progress stage; only 0, 1 and 2 send messages.
	 */
	public int mode = 0;

	/**
	 * コンストラクタ
	 * @param bitmap 変換対象画像
	 * @param scale 変換比率
	 * @param mode 処理モード
	 */
	public FilterParams(Bitmap bitmap, double scale, int mode) {
		this.bitmap = bitmap;
		this.scale = scale;
		this.mode = mode;
	}
}

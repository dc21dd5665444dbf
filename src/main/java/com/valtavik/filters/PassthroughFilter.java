package com.valtavik.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

/**
 * パススルーフィルター
 *
 */
public final class PassthroughFilter extends FilterBase {

	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param handler 処理状態通知用ハンドラー
	 */
	public PassthroughFilter(Activity activity, Handler handler) {
		super(activity, handler);
	}

	/**
	 * フィルタ適用
	 * @param params フィルタパラメーター
	 */
	@Override
	public Bitmap apply(FilterParams params) {
		// Returns the input itself, not a copy. No progress is sent, and scale and mode are
		// ignored.
		return params.bitmap;
	}
}

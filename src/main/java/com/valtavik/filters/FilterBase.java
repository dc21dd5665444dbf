package com.valtavik.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.valtavik.sketch.R;

/**
 * フィルター基底クラス
 *
 */
public abstract class FilterBase {
	public final String logTag = "SketchFilter";
	protected Activity activity = null;
	Handler handler = null;
	protected String appName = "";

	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param handler 処理状態通知用ハンドラー
	 */
	public FilterBase(Activity activity, Handler handler) {
		this.handler = handler;
		this.activity = activity;
		// activity must be non-null. appName is passed to every temp-image load and save.
		appName = this.activity.getString(R.string.app_name);
	}

	/**
	 * 処理状態通知
	 * @param stage 処理ステージ
	 * @param mode 処理モード
	 * @param processing 処理中率
	 * @param msg 処理メッセージ表示用
	 */
	public final void sendProgress(int stage, int mode, double processing, String msg) {
		if(handler != null) {
			// For stage 0, what is the mode code and arg1 is the percentage truncated to int. arg2
			// only flags whether msg was given; the text itself is not sent.
			if (stage == 0) {
				Message progress = Message.obtain(handler, mode, (int) processing, msg == null ? 0 : 1);
				handler.sendMessage(progress);
			} else if (stage == 1) {
				// Stage 1 sends the percentage as what, and stage 2 adds 100 (90 becomes 190). Any
				// other stage sends nothing.
				handler.sendEmptyMessage((int)processing);
			} else if (stage == 2) {
				handler.sendEmptyMessage((int)processing + 100);
			}
		}
	}

	/**
	 * 処理状態通知
	 * @param stage 処理ステージ
	 * @param mode 処理モード
	 * @param processing 処理中率
	 */
	public final void sendProgress(int stage, int mode, double processing) {
		sendProgress(stage, mode, processing, null);
	}

	/**
	 * フィルタ適用
	 * @param params フィルタパラメーター
	 */
	public abstract Bitmap apply(FilterParams params);
}

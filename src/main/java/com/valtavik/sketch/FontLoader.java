/*
 * getTypeface always returns the system bold default, whatever the context, and
 * createProgressDialog builds a dialog that the caller still has to show.
 */
package com.valtavik.sketch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;

/**
 * The screens' title typeface and their progress dialog.
 */
final class FontLoader {

    static Typeface getTypeface(Context context){
        return Typeface.DEFAULT_BOLD;
    }

    static ProgressDialog createProgressDialog(Activity activity, String message){
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        // It cannot be cancelled with back, so the caller must dismiss it when the work ends.
        dialog.setCancelable(false);
        return dialog;
    }
}

/*
 * Runnable posted by saveTempImage after an IOException; it shows the same save_failed text as
 * SaveErrorToast, followed directly by the exception message.
 */
package com.valtavik.storage;

import android.content.Context;
import android.widget.Toast;

import com.valtavik.sketch.R;

final class TempSaveErrorToast implements Runnable {

    private final Context context;
    private final String message;
    
    TempSaveErrorToast(Context context, String msg) {
        this.context = context;
        this.message = msg;
    }
    
    @Override
    public final void run() {
        Toast.makeText(this.context, context.getResources().getString(R.string.save_failed) + message, Toast.LENGTH_SHORT).show();    }
}

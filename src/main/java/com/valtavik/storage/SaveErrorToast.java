/*
 * Runnable posted by saveImage after an IOException; when run, it shows a short Toast built from
 * the save_failed string and the exception message.
 */
package com.valtavik.storage;

import android.content.Context;
import android.widget.Toast;

import com.valtavik.sketch.R;

final class SaveErrorToast implements Runnable {

    private final Context context;
    private final String message;
    
    SaveErrorToast(Context context, String msg) {
        this.context = context;
        this.message = msg;
    }
    
    @Override
    public final void run() {
        // The message is appended with no separator, and a null message appears as the text null.
        Toast.makeText(this.context, context.getResources().getString(R.string.save_failed) + message, Toast.LENGTH_SHORT).show();
    }
}

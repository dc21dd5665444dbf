/*
 * Runnable posted through a Handler by isSdCardMounted; when run, it shows the no_sd_card string
 * as a short Toast on the stored Context.
 */
package com.valtavik.storage;

import android.content.Context;
import android.widget.Toast;

import com.valtavik.sketch.R;

final class NoSdCardToast implements Runnable {

    private final Context context;
    
    NoSdCardToast(Context context) {
        this.context = context;
    }
    
    @Override
    public final void run() {
        Toast.makeText(this.context, context.getString(R.string.no_sd_card), 
                Toast.LENGTH_SHORT).show();
    }
}

/*
 * Runnable that loadOriginImage posts when neither the cache nor the Uri yields a bitmap; running
 * it shows the open_file_error string as a short Toast.
 */
package com.valtavik.storage;

import android.app.Activity;
import android.widget.Toast;

import com.valtavik.sketch.R;

final class OpenFileErrorToast implements Runnable {

    private final Activity activity;
    
    OpenFileErrorToast(Activity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        Toast.makeText(this.activity, activity.getResources().getString(R.string.open_file_error), Toast.LENGTH_SHORT).show();
    }
}

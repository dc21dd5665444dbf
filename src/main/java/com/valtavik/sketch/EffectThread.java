/*
 * Applies one effect to the editor's sourceBitmap on a worker thread and posts the bitmap to the
 * editor's handler as message 200. When getEffectImageName gives null, the source is posted
 * unchanged; otherwise a cached temp image is tried first and only on a miss is the filter run and
 * its result saved.
 */
package com.valtavik.sketch;

import android.graphics.Bitmap;

import com.valtavik.filters.FilterBase;
import com.valtavik.filters.FilterParams;
import com.valtavik.storage.ImageStorage;

/**
 * Runs one effect off the UI thread and sends its result to the editor's handler. An earlier
 * result of the same effect is taken from the temp folder; a new one is stored there.
 */
final class EffectThread extends Thread {
    final SketchEdit editActivity;
    final FilterBase effect;
    EffectThread(SketchEdit activity, FilterBase filter) { editActivity = activity; effect = filter; }

    @Override
    public final void run() {
        Bitmap source = editActivity.sourceBitmap;
        Bitmap result = source;
        String name = SketchEdit.getEffectImageName(effect);
        if (name != null){
            String appName = editActivity.getString(R.string.app_name);
            // The shorter side of the source is passed as the size argument of loadTempImage.
            result = ImageStorage.loadTempImage(appName, name, Math.min(source.getWidth(), source.getHeight()));
            if (result == null){
                // Several filters recycle the bitmap they are given, so they get a copy.
                result = effect.apply(new FilterParams(source.copy(Bitmap.Config.ARGB_8888, true), 1.0, 0));
                ImageStorage.saveTempImage(editActivity, editActivity.editListener, result, appName, name);
            }
        }
        // The 200 message carries the bitmap in obj; it is the one ProcessCallback treats as a
        // finished effect, showing the bitmap and clearing the busy state.
        editActivity.editListener.obtainMessage(200, result).sendToTarget();
    }
}

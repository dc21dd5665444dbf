/*
 * Runs on the thread that owns its looper and updates the editor screen from messages that filters
 * and EffectThread send. Before any case runs, the weak reference is checked, so messages arriving
 * after the activity is collected or finishing do nothing.
 */
package com.valtavik.sketch;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Handles editor messages: 1001-1005 the filters' progress with arg1 the percent, 200 when an
 * effect's result is ready, 566 to refresh the memory monitor.
 */
final class ProcessCallback extends Handler {
    final SketchEdit activity;
    /**
     * Weak, so that queued messages alone do not keep the activity alive; only this reference
     * decides whether a message is handled.
     */
    WeakReference activityRef;

    ProcessCallback(SketchEdit parent, SketchEdit ref){
        activity = parent;
        activityRef = new WeakReference(ref);
    }

    @Override
    public final void handleMessage(Message msg)
    {
        SketchEdit editActivity = (SketchEdit)activityRef.get();

        // Messages that arrive after the activity is gone or finishing are ignored.
        if (editActivity==null)return;

        if (editActivity.isFinishing())return;

        switch (msg.what){
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
                // For example, arg1 of 45 shows 45%.
                activity.progressText.setText(msg.arg1 + "%");
                break;
            case 200:
                // obj must be a Bitmap here, or the cast throws.
                activity.sketchImage.setImageBitmap((Bitmap)msg.obj);
                activity.progressLayout.setVisibility(View.GONE);
                // Clearing isBusy lets ToolbarClickListener accept clicks again.
                activity.isBusy = false;
                activity.setControlsEnabled(true);
                break;
            case 566:
                // The monitor may not exist, so refresh is only called when it is set.
                if (activity.memoryMonitor != null){
                    activity.memoryMonitor.refresh();
                }
                break;
            default:
                break;
        }
    }
}

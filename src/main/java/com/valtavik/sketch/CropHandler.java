/*
 * Finishes the crop flow on the handler's thread once CropSaveThread posts 200. The progress
 * dialog is dismissed, and if the save succeeded, SketchEdit is started with the saved image's
 * file URI and the output URI before the crop activity finishes. Messages are dropped once the
 * weakly held activity is gone or finishing.
 */
package com.valtavik.sketch;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handles crop-screen messages: 200 when the save thread finishes, 566 to refresh the memory
 * monitor.
 */
final class CropHandler extends Handler {
    final ImageCropActivity activity;
    WeakReference activityRef;

    CropHandler(ImageCropActivity parent, ImageCropActivity ref){
        activity = parent;
        activityRef = new WeakReference(ref);
    }

    @Override
    public final void handleMessage(Message msg)
    {
        ImageCropActivity cropActivity = (ImageCropActivity)activityRef.get();

        if (cropActivity==null)return;

        if (cropActivity.isFinishing())return;

        switch (msg.what){
            case 200:
                activity.progressDialog.dismiss();

                // pending holds the result of saveTempImage from CropSaveThread; when it is false
                // only the dialog closes and the crop screen stays open.
                if (activity.pending){
                    if (activity.logoLayout != null){
                        activity.logoLayout.removeAllViews();
                    }

                    String app_name = activity.getString(R.string.app_name);
                    String origin = new StringBuilder(
                        Environment.getExternalStorageDirectory().getAbsolutePath()
                    ).
                    append("/").
                    append(app_name).
                    append("/").
                    append(".temp").
                    append("/").
                    append("origin.png").toString();
                    origin = Uri.parse("file://" + origin).toString();

                    Intent intent = new Intent();
                    intent.setClass(activity, SketchEdit.class);

                    intent.putExtra("cropimage_path", origin);
                    intent.putExtra("output", activity.outputUri.toString());

                    activity.startActivity(intent);

                    activity.finish();
                }
                break;
            case 566:
                if (activity.memoryMonitor != null){
                    activity.memoryMonitor.refresh();
                }
                break;
            default:
                break;
              
        }
    }
}

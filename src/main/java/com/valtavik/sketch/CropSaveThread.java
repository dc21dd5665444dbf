/*
 * Saves the cropped bitmap off the main thread as origin.png through ImageStorage and stores
 * whether that succeeded in pending, then recycles and clears the bitmap.
 */
package com.valtavik.sketch;

import com.valtavik.storage.ImageStorage;

final class CropSaveThread extends Thread {
    final ImageCropActivity cropActivity;
    CropSaveThread(ImageCropActivity activity) { cropActivity = activity; }

    @Override
    public final void run() {
        if (cropActivity.croppedBitmap != null && !cropActivity.croppedBitmap.isRecycled()){
            cropActivity.pending = ImageStorage.saveTempImage(cropActivity, cropActivity.cropHandler, cropActivity.croppedBitmap, cropActivity.getString(R.string.app_name), "origin.png");

            cropActivity.croppedBitmap.recycle();
            cropActivity.croppedBitmap = null;
        }

        // Posted even when no bitmap was saved, so the handler still closes the dialog.
        cropActivity.cropHandler.sendEmptyMessage(200);
    }
}

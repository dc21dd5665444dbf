/*
 * Maps crop-screen button clicks, by view id, to ImageCropActivity calls. Back returns to the
 * sketch screen and apply applies the crop. Each ratio button records its CropRatio with
 * selectCrop before passing the matching width and height to updateCrop.
 */
package com.valtavik.sketch;

import android.view.View;

final class CropClickListener implements View.OnClickListener {
    final ImageCropActivity activity;
    CropClickListener(ImageCropActivity parent) { activity = parent; }
    
    @Override
    public final void onClick(View v){
        switch (v.getId()){
            case R.id.btnCropBack:
                activity.returnToSketch();
                break;
            // Original records CROP_NONE with the pair -1, -1 and has no break, so the same click
            // also runs applyCrop.
            case R.id.btnOriginal:
                activity.selectCrop(CropRatio.CROP_NONE);
                activity.updateCrop(-1, -1);
            case R.id.btnCropApply:
                activity.applyCrop();
                break;
            case R.id.btn1_1:
                activity.selectCrop(CropRatio.CROP_1_1);
                activity.updateCrop(1, 1);
                break;
            case R.id.btn3_4:
                activity.selectCrop(CropRatio.CROP_3_4);
                activity.updateCrop(3, 4);
                break;
            case R.id.btn4_3:
                activity.selectCrop(CropRatio.CROP_4_3);
                activity.updateCrop(4, 3);
                break;
            case R.id.btn9_16:
                activity.selectCrop(CropRatio.CROP_9_16);
                activity.updateCrop(9, 16);
                break;
            case R.id.btn16_9:
                activity.selectCrop(CropRatio.CROP_16_9);
                activity.updateCrop(16, 9);
                break;
            // Free cropping passes 0, 0 instead of a ratio.
            case R.id.btnfree:
                activity.selectCrop(CropRatio.CROP_FREE);
                activity.updateCrop(0, 0);
                break;

            // Other ids are ignored.
            default:
                break;
        }
    }
}

/*
 * Dispatches the main screen's buttons by view id. Camera and gallery both start an activity for a
 * result, told apart by request codes 1002 and 1001; settings and the More page start plainly.
 * Before the camera starts, imageUri is set on the activity so that the result handler knows where
 * the photo was written.
 */
package com.valtavik.sketch;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;

import com.valtavik.storage.ImageStorage;

import java.io.File;

/**
 * Routes the main screen's buttons. The camera writes its photo to imageUri, a file under the
 * app's folder on external storage; SketchActivity.onActivityResult picks up both results.
 */
final class MainClickListener implements View.OnClickListener {
    final SketchActivity activity;
    MainClickListener(SketchActivity parent) { activity = parent; }

    @Override
    public final void onClick(View v){
        switch (v.getId()){
            case R.id.btnCamera:
                // The camera is skipped when external storage is not mounted, since the photo file
                // has to live there.
                if (!ImageStorage.isSdCardMounted(activity, activity.handler)){
                    break;
                }
                File dir = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
                dir.mkdirs();
                // The name is IMG_ followed by fourteen digits of year, month, day, hour, minute
                // and second, then .jpg, so every capture within a second shares a name.
                String name = "IMG_" + DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()) + ".jpg";
                activity.imageUri = Uri.fromFile(new File(dir, name));
                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                capture.putExtra(MediaStore.EXTRA_OUTPUT, activity.imageUri);
                // Request code 1002 marks a camera result.
                activity.startActivityForResult(capture, 1002);
                break;
            case R.id.btnGallery:
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 1001 marks a gallery result.
                activity.startActivityForResult(pick, 1001);
                break;
            case R.id.btnConfig:
                activity.startActivity(new Intent(activity, SettingActivity.class));
                break;
            case R.id.btnPresent:
                activity.startActivity(new Intent(activity, More.class));
                break;
            default:
                break;
        }
    }
}

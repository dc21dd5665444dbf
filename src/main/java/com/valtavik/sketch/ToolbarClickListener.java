/*
 * Handles every click on the editor screen by view id. Back, save and share act at once; an effect
 * button selects its type, sets currentEffect to a new filter built with the activity and the
 * editor's handler, then marks the editor busy and starts an EffectThread. isBusy stays set until
 * the handler gets the result, so no second effect can start meanwhile.
 */
package com.valtavik.sketch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.valtavik.filters.BlackboardColorFilter;
import com.valtavik.filters.BlackboardFilter;
import com.valtavik.filters.ColorPencilFilter;
import com.valtavik.filters.ComicBWFilter;
import com.valtavik.filters.EightbitFilter;
import com.valtavik.filters.GouacheFilter;
import com.valtavik.filters.HalftoneFilter;
import com.valtavik.filters.PassthroughFilter;
import com.valtavik.filters.PencilSketchFilter;
import com.valtavik.filters.PencilSketchFilter2;
import com.valtavik.filters.PrintFilter;
import com.valtavik.filters.SimpleSketchFilter;
import com.valtavik.filters.WaterColorFilter;
import com.valtavik.filters.WaterColorFilter2;
import com.valtavik.storage.ImageStorage;

/**
 * Routes the editor's clicks: back, save, share and the effect buttons. Every click is ignored
 * while an effect runs. Each effect button uses the filter that SketchEdit.toSketchType maps back
 * to its type.
 */
final class ToolbarClickListener implements View.OnClickListener {
    final SketchEdit activity;
    ToolbarClickListener(SketchEdit parent) { activity = parent; }

    @Override
    public final void onClick(View v){
        // Back, save and share are refused as well while an effect runs, not only the effect
        // buttons.
        if (activity.isBusy){
            return;
        }
        switch (v.getId()){
            case R.id.btnEditBack:
                // Returns at once, so no effect is started.
                activity.returnToCrop();
                return;
            case R.id.btnEditSave:
                save();
                return;
            case R.id.btnEditShare:
                // Share always saves first and only sends when a file was written.
                Uri uri = save();
                if (uri != null){
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("image/*");
                    send.putExtra(Intent.EXTRA_STREAM, uri);
                    activity.startActivity(Intent.createChooser(send, activity.getString(R.string.app_name)));
                }
                return;
            // Every effect case has the same two steps: selectType updates the screen, then a new
            // filter replaces currentEffect for the thread to use.
            case R.id.btnSketchNone:
                activity.selectType(SketchType.Sketch_NONE);
                activity.currentEffect = new PassthroughFilter(activity, activity.editListener);
                break;
            case R.id.btnPencilSketch:
                activity.selectType(SketchType.Sketch_PENCIL_SKETCH);
                activity.currentEffect = new PencilSketchFilter(activity, activity.editListener);
                break;
            case R.id.btnPencilSketch2:
                activity.selectType(SketchType.Sketch_PENCIL_SKETCH2);
                activity.currentEffect = new PencilSketchFilter2(activity, activity.editListener);
                break;
            case R.id.btnColorPencil:
                activity.selectType(SketchType.Sketch_COLOR_PENCIL);
                activity.currentEffect = new ColorPencilFilter(activity, activity.editListener);
                break;
            case R.id.btnWaterColor:
                activity.selectType(SketchType.Sketch_WATER_COLOR);
                activity.currentEffect = new WaterColorFilter2(activity, activity.editListener);
                break;
            case R.id.btnBW:
                activity.selectType(SketchType.Sketch_BW);
                activity.currentEffect = new WaterColorFilter(activity, activity.editListener);
                break;
            case R.id.btnHalfTone:
                activity.selectType(SketchType.Sketch_HALF_TONE);
                activity.currentEffect = new HalftoneFilter(activity, activity.editListener);
                break;
            case R.id.btnSimpleSketch:
                activity.selectType(SketchType.Sketch_SIMPLE_SKETCH);
                activity.currentEffect = new SimpleSketchFilter(activity, activity.editListener);
                break;
            case R.id.btnComicBW:
                activity.selectType(SketchType.Sketch_COMIC_BW);
                activity.currentEffect = new ComicBWFilter(activity, activity.editListener);
                break;
            case R.id.btn8Bit:
                activity.selectType(SketchType.Sketch_8_BIT);
                activity.currentEffect = new EightbitFilter(activity, activity.editListener);
                break;
            case R.id.btnBlackBoard:
                activity.selectType(SketchType.Sketch_BLACK_BOARD);
                activity.currentEffect = new BlackboardFilter(activity, activity.editListener);
                break;
            case R.id.btnBlackBoardColor:
                activity.selectType(SketchType.Sketch_BLACK_BOARD_COLOR);
                activity.currentEffect = new BlackboardColorFilter(activity, activity.editListener);
                break;
            case R.id.btnPrint:
                activity.selectType(SketchType.Sketch_PRINT);
                activity.currentEffect = new PrintFilter(activity, activity.editListener);
                break;
            case R.id.btnGouache:
                activity.selectType(SketchType.Sketch_GOUACHE);
                activity.currentEffect = new GouacheFilter(activity, activity.editListener);
                break;
            default:
                // Unknown ids return before the busy state is set, so nothing starts.
                return;
        }
        // Busy is set and controls disabled before the thread starts, so the clicks the UI thread
        // handles next cannot start a second effect.
        activity.isBusy = true;
        activity.setControlsEnabled(false);
        activity.progressLayout.setVisibility(View.VISIBLE);
        // The thread gets the filter just chosen, so a later change of currentEffect does not
        // affect it.
        new EffectThread(activity, activity.currentEffect).start();
    }

    /**
     * Writes the current picture to the app's folder, as jpg when SAVE_FORMAT is 2 and png when
     * it is 1, and tells where. Returns the file's Uri, or null when nothing was saved.
     */
    private Uri save(){
        String appName = activity.getString(R.string.app_name);
        String name = SketchEdit.getEffectImageName(activity.currentEffect);
        // With no effect name the untouched source is saved; otherwise the effect's stored result
        // is loaded, with -1 as the size argument.
        Bitmap picture = name == null ? activity.sourceBitmap : ImageStorage.loadTempImage(appName, name, -1);
        // null when the stored result cannot be loaded; nothing is saved or shown then.
        if (picture == null){
            return null;
        }
        // Read from the preferences file named after the package, with 2 as the default; any value
        // other than 2 saves as PNG.
        int format = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getInt("SAVE_FORMAT", 2);
        Uri uri = ImageStorage.saveImage(activity, activity.editListener, picture, appName,
                format == 2 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG);
        // The toast with the saved path appears only when a Uri came back.
        if (uri != null){
            Toast.makeText(activity, activity.getString(R.string.saved_to, uri.getPath()), Toast.LENGTH_SHORT).show();
        }
        return uri;
    }
}

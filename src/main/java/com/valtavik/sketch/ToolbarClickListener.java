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
        if (activity.isBusy){
            return;
        }
        SketchEdit a = activity;
        switch (v.getId()){
            case R.id.btnEditBack:
                a.returnToCrop();
                return;
            case R.id.btnEditSave:
                save();
                return;
            case R.id.btnEditShare:
                Uri uri = save();
                if (uri != null){
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("image/*");
                    send.putExtra(Intent.EXTRA_STREAM, uri);
                    a.startActivity(Intent.createChooser(send, a.getString(R.string.app_name)));
                }
                return;
            case R.id.btnSketchNone:
                a.selectType(SketchType.Sketch_NONE);
                a.currentEffect = new PassthroughFilter(a, a.editListener);
                break;
            case R.id.btnPencilSketch:
                a.selectType(SketchType.Sketch_PENCIL_SKETCH);
                a.currentEffect = new PencilSketchFilter(a, a.editListener);
                break;
            case R.id.btnPencilSketch2:
                a.selectType(SketchType.Sketch_PENCIL_SKETCH2);
                a.currentEffect = new PencilSketchFilter2(a, a.editListener);
                break;
            case R.id.btnColorPencil:
                a.selectType(SketchType.Sketch_COLOR_PENCIL);
                a.currentEffect = new ColorPencilFilter(a, a.editListener);
                break;
            case R.id.btnWaterColor:
                a.selectType(SketchType.Sketch_WATER_COLOR);
                a.currentEffect = new WaterColorFilter2(a, a.editListener);
                break;
            case R.id.btnBW:
                a.selectType(SketchType.Sketch_BW);
                a.currentEffect = new WaterColorFilter(a, a.editListener);
                break;
            case R.id.btnHalfTone:
                a.selectType(SketchType.Sketch_HALF_TONE);
                a.currentEffect = new HalftoneFilter(a, a.editListener);
                break;
            case R.id.btnSimpleSketch:
                a.selectType(SketchType.Sketch_SIMPLE_SKETCH);
                a.currentEffect = new SimpleSketchFilter(a, a.editListener);
                break;
            case R.id.btnComicBW:
                a.selectType(SketchType.Sketch_COMIC_BW);
                a.currentEffect = new ComicBWFilter(a, a.editListener);
                break;
            case R.id.btn8Bit:
                a.selectType(SketchType.Sketch_8_BIT);
                a.currentEffect = new EightbitFilter(a, a.editListener);
                break;
            case R.id.btnBlackBoard:
                a.selectType(SketchType.Sketch_BLACK_BOARD);
                a.currentEffect = new BlackboardFilter(a, a.editListener);
                break;
            case R.id.btnBlackBoardColor:
                a.selectType(SketchType.Sketch_BLACK_BOARD_COLOR);
                a.currentEffect = new BlackboardColorFilter(a, a.editListener);
                break;
            case R.id.btnPrint:
                a.selectType(SketchType.Sketch_PRINT);
                a.currentEffect = new PrintFilter(a, a.editListener);
                break;
            case R.id.btnGouache:
                a.selectType(SketchType.Sketch_GOUACHE);
                a.currentEffect = new GouacheFilter(a, a.editListener);
                break;
            default:
                return;
        }
        a.isBusy = true;
        a.setControlsEnabled(false);
        a.progressLayout.setVisibility(View.VISIBLE);
        new EffectThread(a, a.currentEffect).start();
    }

    /**
     * Writes the current picture to the app's folder, as jpg when SAVE_FORMAT is 2 and png when
     * it is 1, and tells where. Returns the file's Uri, or null when nothing was saved.
     */
    private Uri save(){
        String appName = activity.getString(R.string.app_name);
        String name = SketchEdit.getEffectImageName(activity.currentEffect);
        Bitmap picture = name == null ? activity.sourceBitmap : ImageStorage.loadTempImage(appName, name, -1);
        if (picture == null){
            return null;
        }
        int format = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getInt("SAVE_FORMAT", 2);
        Uri uri = ImageStorage.saveImage(activity, activity.editListener, picture, appName,
                format == 2 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG);
        if (uri != null){
            Toast.makeText(activity, activity.getString(R.string.saved_to, uri.getPath()), Toast.LENGTH_SHORT).show();
        }
        return uri;
    }
}

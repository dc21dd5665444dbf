/*
 * Opens SketchEdit on a 400x300 PNG written to Sketch/.temp/origin.png, with the extras the crop
 * screen passes. Effects finish asynchronously. awaitEffect polls isBusy every 10 ms and idles the
 * main looper each time so posted results can land. The tests check the shown bitmap, the progress
 * views, the title, Back handling, saving, sharing and the no-card case. The save format is read
 * from the same shared preferences that the settings screen writes.
 */
package com.valtavik.sketch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.valtavik.filters.FilterParams;
import com.valtavik.filters.HalftoneFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static com.valtavik.sketch.Screens.next;
import static com.valtavik.sketch.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor, opened as the crop screen's handler opens it. */
@RunWith(RobolectricTestRunner.class)
public class EditTest {

    /**
     * Passed as "output" and expected back unchanged when the editor returns to the crop screen.
     */
    private static final String OUTPUT = "file:///sdcard/photo.jpg";
    private SketchEdit edit;
    private Bitmap source;

    @Before
    public void open() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Screens.launcher();
        int[] pixels = new int[400 * 300];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % 400, y = i / 400;
            // The top-left quadrant (x < 200, y < 150) is a flat 0x20 grey. Elsewhere, red is x *
            // 255 / 400, green is y * 255 / 300 and blue is 0xc0. For example, (200, 150) gives
            // red 127 and green 127.
            pixels[i] = x < 200 && y < 150 ? 0xff202020 : 0xff000000 | (x * 255 / 400) << 16 | (y * 255 / 300) << 8 | 0xc0;
        }
        source = Bitmap.createBitmap(pixels, 400, 300, Bitmap.Config.ARGB_8888);
        File origin = new File(Environment.getExternalStorageDirectory(), "Sketch/.temp/origin.png");
        origin.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(origin);
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent().putExtra("cropimage_path", Uri.fromFile(origin).toString()).putExtra("output", OUTPUT);
        edit = Robolectric.buildActivity(SketchEdit.class, intent).setup().get();
        // Idling finishes the loading posted during setup before any test clicks.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitEffect() throws InterruptedException {
        // The wait is capped at 6000 rounds of 10 ms, about 60 s, and the assertion fails if the
        // effect is still busy.
        for (int i = 0; i < 6000 && edit.isBusy; i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(edit.isBusy);
    }

    private Bitmap shown() {
        return ((BitmapDrawable) edit.sketchImage.getDrawable()).getBitmap();
    }

    private static final int[] EFFECTS = {R.id.btnPencilSketch, R.id.btnPencilSketch2, R.id.btnColorPencil,
            R.id.btnWaterColor, R.id.btnBW, R.id.btnHalfTone, R.id.btnSimpleSketch, R.id.btnComicBW, R.id.btn8Bit,
            R.id.btnBlackBoard, R.id.btnBlackBoardColor, R.id.btnPrint, R.id.btnGouache, R.id.btnSketchNone};

    @Test
    public void eachEffectShowsItsResultWithProgressTitleAndMark() throws Exception {
        for (int id : EFFECTS) {
            String name = edit.getResources().getResourceEntryName(id);
            // Cleared so that the "%" ending checked later must come from this effect's progress.
            edit.progressText.setText("");
            edit.findViewById(id).performClick();
            // isBusy and the progress layout must be set as soon as the click returns, before any
            // looper work runs.
            assertTrue(name, edit.isBusy);
            assertEquals(View.VISIBLE, edit.progressLayout.getVisibility());
            awaitEffect();

            assertEquals(View.GONE, edit.progressLayout.getVisibility());
            SketchType type = SketchEdit.toSketchType(edit.currentEffect);
            Bitmap icon = ((BitmapDrawable) ((LayerDrawable) edit.findViewById(id).getBackground()).getDrawable(0)).getBitmap();
            assertEquals(name, 0xFFFFD400, icon.getPixel(icon.getWidth() - 2, icon.getHeight() - 2));
            // The none effect must show the source unchanged with its own title. Every other
            // effect must change the picture and leave a percentage in the progress text.
            if (type == SketchType.Sketch_NONE) {
                assertTrue(shown().sameAs(edit.sourceBitmap));
                assertEquals(edit.getString(R.string.sketch_title_none), edit.sketchTitle.getText().toString());
            } else {
                assertFalse(name, shown().sameAs(edit.sourceBitmap));
                assertTrue(name, edit.progressText.getText().toString().endsWith("%"));
            }
        }
        // The longest title is shrunk until it fits.
        edit.findViewById(R.id.btnComicBW).performClick();
        awaitEffect();
        TextView title = edit.sketchTitle;
        // Measured after the effect finishes: the text must fit the view's width, and the size
        // must end below the size stored in titleTextSize.
        assertTrue(title.getPaint().measureText(title.getText().toString()) <= title.getWidth());
        assertTrue(title.getTextSize() < edit.titleTextSize);
    }

    @Test
    public void backIsSwallowedWhileAnEffectRunsAndThenReturnsToTheCrop() throws Exception {
        edit.findViewById(R.id.btnGouache).performClick();
        // While the effect runs, onKeyDown reports Back as handled, and the on-screen back button
        // starts nothing and does not finish the screen.
        assertTrue(edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        edit.findViewById(R.id.btnEditBack).performClick();
        assertNull(next(edit));
        assertFalse(edit.isFinishing());
        awaitEffect();

        // Once idle, Back opens the crop screen with the same "output" and finishes the editor.
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(OUTPUT, started(edit, ImageCropActivity.class).getStringExtra("output"));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void halftoneLeavesTheBitmapItIsGivenUsable() {
        Bitmap input = edit.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        new HalftoneFilter(edit, edit.editListener).apply(new FilterParams(input, 1.0, 0));
        // The filter must not recycle the bitmap passed to it.
        assertFalse(input.isRecycled());
    }

    private File saveWithFormat(int format) {
        // commit writes synchronously, so the click that follows already sees the new format.
        edit.getSharedPreferences(edit.getPackageName(), Context.MODE_PRIVATE).edit().putInt("SAVE_FORMAT", format).commit();
        edit.findViewById(R.id.btnEditSave).performClick();
        idle();
        String toast = ShadowToast.getTextOfLatestToast();
        // The saved path is cut from the toast text, starting at its first '/'.
        return new File(toast.substring(toast.indexOf('/')));
    }

    @Test
    public void saveWritesTheCurrentPictureAsJpgOrPng() throws Exception {
        edit.findViewById(R.id.btnBW).performClick();
        awaitEffect();
        File jpg = saveWithFormat(2);
        assertTrue(jpg.getName().endsWith(".jpg"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Sketch"), jpg.getParentFile());
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(jpg));
        assertEquals(400, saved.getWidth());
        // (50, 50) lies in the flat dark quadrant. The mask drops the low four bits of each colour
        // channel to allow for JPEG error, while alpha must remain 0xff.
        assertEquals(0xff000000, saved.getPixel(50, 50) & 0xfff0f0f0);

        edit.findViewById(R.id.btnSketchNone).performClick();
        awaitEffect();
        File png = saveWithFormat(1);
        assertTrue(png.getName().endsWith(".png"));
        // PNG is lossless, so the none effect's output must decode to exactly the source.
        assertTrue(BitmapFactory.decodeStream(new FileInputStream(png)).sameAs(edit.sourceBitmap));
    }

    @Test
    public void shareSendsTheSavedPicture() throws Exception {
        edit.findViewById(R.id.btnEditShare).performClick();
        idle();
        // Sharing goes through a chooser, and the stream Uri points at a file that decodes as a
        // picture.
        Intent send = next(edit).intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(BitmapFactory.decodeStream(new FileInputStream(stream.getPath())));
    }

    @Test
    public void saveWithTheCardRemovedSavesNothing() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        edit.findViewById(R.id.btnEditSave).performClick();
        idle();
        assertEquals(edit.getString(R.string.no_sd_card), ShadowToast.getTextOfLatestToast());
        String[] files = new File(Environment.getExternalStorageDirectory(), "Sketch").list();
        // Only the .temp folder made during setup is present, so no picture was written.
        assertEquals(1, files.length);
        assertEquals(".temp", files[0]);
    }
}

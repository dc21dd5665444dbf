/*
 * Tests the crop screen on a blank 400x300 JPEG written to external storage before each test. open
 * builds ImageCropActivity with the file's Uri as "output" and idles the main looper so the
 * picture is loaded before anything is checked. Crop areas are checked in picture pixels. Drags
 * are given in view pixels by mapping picture points through the view's image matrix. Applying
 * writes Sketch/.temp/origin.png and starts SketchEdit with that path.
 */
package com.valtavik.sketch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.valtavik.sketch.crop.view.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static com.valtavik.sketch.Screens.awaitStarted;
import static com.valtavik.sketch.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The crop screen, opened as the main screen opens it, with a JPEG file Uri. */
@RunWith(RobolectricTestRunner.class)
public class CropTest {

    private File jpeg;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Screens.launcher();
        jpeg = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(jpeg);
        // Only the size matters here. The pixels are left blank.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    private ImageCropActivity open(String output) {
        Intent intent = new Intent().putExtra("output", output);
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
        // Idling lets the load posted to the main looper finish before the crop area is read.
        shadowOf(Looper.getMainLooper()).idle();
        return crop;
    }

    private static void assertArea(ImageCropActivity crop, float left, float top, float width, float height) {
        // The area is in picture coordinates. The 0.5 tolerance absorbs rounding in the
        // view-to-picture mapping.
        RectF area = crop.cropHelper.cropArea;
        assertEquals(left, area.left, 0.5f);
        assertEquals(top, area.top, 0.5f);
        assertEquals(width, area.width(), 0.5f);
        assertEquals(height, area.height(), 0.5f);
    }

    private static void drag(CropImageView view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // Down, a half-way move, a full move and up, 10 ms apart. The view therefore sees the
        // motion in two steps, not as a jump.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Where a point of the picture is shown in the view. */
    private static float[] shown(CropImageView view, float x, float y) {
        float[] point = {x, y};
        // The image matrix maps picture coordinates to where they are drawn in the view.
        view.getImageMatrix().mapPoints(point);
        return point;
    }

    @Test
    public void ratiosDragResizeAndApplySaveTheAreaAndOpenTheEditor() throws Exception {
        ImageCropActivity crop = open(Uri.fromFile(jpeg).toString());
        CropImageView view = crop.findViewById(R.id.image);

        // The default 1:1 ratio on a 400x300 picture gives a 300-pixel square centred across: (400
        // - 300) / 2 = 50.
        assertArea(crop, 50, 0, 300, 300);
        LayerDrawable marked = (LayerDrawable) crop.findViewById(R.id.btn1_1).getBackground();
        Bitmap icon = ((BitmapDrawable) marked.getDrawable(0)).getBitmap();
        // The marked button's background is a LayerDrawable whose first layer carries the mark
        // colour near its bottom-right corner.
        assertEquals(0xFFFFD400, icon.getPixel(icon.getWidth() - 2, icon.getHeight() - 2));

        crop.findViewById(R.id.btn16_9).performClick();
        // 16:9 at full width: 400 * 9 / 16 = 225 tall, with top (300 - 225) / 2 = 37.5.
        assertArea(crop, 0, 37.5f, 400, 225);
        crop.findViewById(R.id.btn3_4).performClick();
        // 3:4 at full height: 300 * 3 / 4 = 225 wide, with left (400 - 225) / 2 = 87.5.
        assertArea(crop, 87.5f, 0, 225, 300);

        float[] centre = shown(view, 200, 150);
        float[] onePixel = shown(view, 201, 150);
        // View pixels per picture pixel. The drags rely on the same scale along both axes.
        float scale = onePixel[0] - centre[0];
        // A drag starting inside the area moves it: 87.5 + 30 = 117.5.
        drag(view, centre[0], centre[1], 30 * scale, 0);
        assertArea(crop, 117.5f, 0, 225, 300);
        // A further 500 would push it past the right side, so it stops at 400 - 225 = 175.
        drag(view, centre[0], centre[1], 500 * scale, 0);
        assertArea(crop, 175, 0, 225, 300);

        // From the top-left corner: the ratio stays, the bottom-right corner stays.
        float[] corner = shown(view, 175, 0);
        // With 3:4 kept and the bottom-right held at (400, 300), the top-left lands at (250, 100),
        // giving 150 x 200, which is 3:4.
        drag(view, corner[0], corner[1], 75 * scale, 100 * scale);
        assertArea(crop, 250, 100, 150, 200);

        crop.findViewById(R.id.btnfree).performClick();
        // Free mode resets the area to the whole picture.
        assertArea(crop, 0, 0, 400, 300);
        corner = shown(view, 400, 300);
        drag(view, corner[0], corner[1], -100 * scale, -20 * scale);
        // In free mode the two sides follow the drag separately: 400 - 100 = 300 and 300 - 20 =
        // 280.
        assertArea(crop, 0, 0, 300, 280);
        // No smaller than an eighth of the picture's shorter side.
        corner = shown(view, 300, 280);
        drag(view, corner[0], corner[1], -400 * scale, -400 * scale);
        // 300 / 8 = 37.5 on both sides.
        assertArea(crop, 0, 0, 37.5f, 37.5f);

        crop.findViewById(R.id.btn1_1).performClick();
        crop.findViewById(R.id.btnCropApply).performClick();
        Intent edit = awaitStarted(crop, SketchEdit.class);
        File origin = new File(Environment.getExternalStorageDirectory(), "Sketch/.temp/origin.png");
        // The editor gets the saved crop as "cropimage_path", and the original Uri passes through
        // as "output".
        assertEquals(Uri.fromFile(origin).toString(), edit.getStringExtra("cropimage_path"));
        assertEquals(Uri.fromFile(jpeg).toString(), edit.getStringExtra("output"));
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(origin));
        assertEquals(300, saved.getWidth());
        // Re-selecting 1:1 restores the 300x300 square, so the saved file is 300x300.
        assertEquals(300, saved.getHeight());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void originalAppliesTheWholePictureTurnedByItsExif() throws Exception {
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        // EXIF orientation 6 means the picture is shown rotated a quarter turn, as 300 wide and
        // 400 tall. The 1:1 square then sits at top (400 - 300) / 2 = 50.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        ImageCropActivity crop = open(Uri.fromFile(jpeg).toString());
        assertArea(crop, 0, 50, 300, 300);

        crop.findViewById(R.id.btnOriginal).performClick();
        awaitStarted(crop, SketchEdit.class);
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(new File(Environment.getExternalStorageDirectory(), "Sketch/.temp/origin.png")));
        assertEquals(300, saved.getWidth());
        // Original saves the whole turned picture, 300 x 400, not the square area.
        assertEquals(400, saved.getHeight());
    }

    @Test
    public void aMarkedButtonDropsItsImageAndFadesOnlyWhileDisabled() {
        ImageCropActivity crop = open(Uri.fromFile(jpeg).toString());
        AutoBgImageButton button = crop.findViewById(R.id.btn4_3);
        // The button is given an image, marked by a click and drawn once, so the disabled check
        // runs on a marked button that has been drawn.
        button.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        button.performClick();
        button.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

        button.setEnabled(false);
        // The background alpha is 100 while disabled and goes back to 255 when enabled.
        assertEquals(100, button.getBackground().getAlpha());
        button.setEnabled(true);
        assertEquals(255, button.getBackground().getAlpha());
    }

    @Test
    public void backAndAnUnreadablePictureReturnToTheMainScreen() {
        ImageCropActivity crop = open(Uri.fromFile(jpeg).toString());
        crop.findViewById(R.id.btnCropBack).performClick();
        started(crop, SketchActivity.class);
        assertTrue(crop.isFinishing());

        // A file that cannot be read must send the screen back to the main screen and finish it,
        // as Back does.
        ImageCropActivity unreadable = open(Uri.fromFile(new File(jpeg.getParent(), "missing.jpg")).toString());
        started(unreadable, SketchActivity.class);
        assertTrue(unreadable.isFinishing());
    }
}

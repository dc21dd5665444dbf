/*
 * Checks the pixel rules of the image filters on small ARGB_8888 bitmaps built in memory. Each
 * test builds a picture from an int array with picture, runs one filter, reads the result back
 * with pixels, and then compares exact values or bounds. FilterLib.listener is a static field
 * shared by every test. Only the smart blur test sets it, and dropListener clears it after each
 * test.
 */
package com.valtavik.imagefilter;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules that the effects rest on, through the filters that call filterlib's natives. */
@RunWith(RobolectricTestRunner.class)
public class ImageFilterTest {

    @After
    public void dropListener() {
        // Because the field is static, a listener left set would carry one test's callback and its
        // captured list into the filters run by later tests.
        FilterLib.listener = null;
    }

    private static Bitmap picture(int width, int height, int... pixels) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The pixels are laid out row by row with a stride of width, so the array must hold at
        // least width * height values.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static int gray(int value) {
        // The value goes into red, green and blue under opaque alpha, so gray(128) is 0xff808080.
        // It must stay in 0..255, or it spills into the next channel up.
        return 0xff000000 | value << 16 | value << 8 | value;
    }

    /** Left half black, right half white, w x h. */
    private static Bitmap edge(int w, int h) {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            // i % w is the column. For w = 40, columns 0..19 are black and 20..39 are white. An
            // odd w gives its extra column to the white side.
            pixels[i] = gray(i % w < w / 2 ? 0 : 255);
        }
        return picture(w, h, pixels);
    }

    @Test
    public void thresholdTurnsGreyBelowTheValueBlackAndTheRestWhite() {
        ThresholdFilter threshold = new ThresholdFilter();
        threshold.setThreshold(128);
        // gray(128) must turn white, so a pixel equal to the threshold counts as the rest. The
        // pure blue pixel must turn black, so the filter cannot be judging by the blue channel
        // alone.
        int[] out = pixels(threshold.filter(picture(3, 1, gray(127), gray(128), 0xff0000ff)));
        assertArrayEquals(new int[]{0xff000000, 0xffffffff, 0xff000000}, out);
    }

    @Test
    public void invertFlipsEachColourChannelAndKeepsAlpha() {
        int[] out = pixels(InvertFilter.invert(picture(2, 1, 0xff102030, 0xffffffff)));
        // Worked example: 0x10, 0x20 and 0x30 become 0xef, 0xdf and 0xcf, and the 0xff alpha is
        // left untouched.
        assertArrayEquals(new int[]{0xffefdfcf, 0xff000000}, out);
    }

    @Test
    public void sketchesTurnFlatAreasWhiteAndKeepEdgesDark() {
        for (FilterBase sketch : new FilterBase[]{new SketchFilter(), new Sketch2Filter()}) {
            // A uniform 2x2 grey has no edges, so every output pixel must be opaque white.
            int[] flat = pixels(sketch.filter(picture(2, 2, gray(90), gray(90), gray(90), gray(90))));
            for (int p : flat) {
                assertEquals(sketch.getClass().getSimpleName(), 0xffffffff, p);
            }
            int w = 40;
            int[] out = pixels(sketch.filter(edge(w, 20)));
            // Row 10 is the middle of the 20 rows, away from the top and bottom borders. Columns 2
            // and w - 3 lie far from the edge, while column w / 2 - 1 = 19 is the last black
            // column just left of it.
            int row = 10 * w;
            assertEquals(0xffffffff, out[row + 2]);
            assertEquals(0xffffffff, out[row + w - 3]);
            assertTrue(sketch.getClass().getSimpleName(), (out[row + w / 2 - 1] & 0xff) < 64);
        }
    }

    @Test
    public void smartBlurSmoothsNoiseKeepsTheEdgeAndReportsProgress() {
        int w = 60, h = 20;
        int[] noisy = new int[w * h];
        Random random = new Random(1);
        for (int i = 0; i < noisy.length; i++) {
            // nextInt(9) gives 0..8, so the noise is -4..+4 around 50 and 200. The fixed seed
            // makes every run see the same pixels.
            noisy[i] = gray((i % w < w / 2 ? 50 : 200) + random.nextInt(9) - 4);
        }
        final List<Integer> progress = new ArrayList<Integer>();
        FilterLib.listener = new ProgressListener() {
            @Override
            public void onProgress(int percent) {
                progress.add(percent);
            }
        };
        int[] out = pixels(new SmartBlurFilter().filter(picture(w, h, noisy)));

        // Columns [0, 25) and [35, 60) leave out five columns on each side of the edge at 30, so
        // only flat noisy areas are measured.
        assertTrue(spread(out, 0, w / 2 - 5, w) < spread(noisy, 0, w / 2 - 5, w));
        assertTrue(spread(out, w / 2 + 5, w, w) < spread(noisy, w / 2 + 5, w, w));
        int row = 10 * w;
        // Column 30 is the first bright column and 29 the last dark one. Their step started near
        // 150 and must still exceed 130, which shows the blur did not smear the edge.
        assertTrue((out[row + w / 2] & 0xff) - (out[row + w / 2 - 1] & 0xff) > 130);
        // Only the last report is checked, and it must be 100.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
    }

    /** Largest minus smallest blue value over columns [from, to) of every row. */
    private static int spread(int[] pixels, int from, int to, int w) {
        // The bounds start inverted. If no column falls in [from, to), the result is 0 - 255 =
        // -255.
        int min = 255, max = 0;
        for (int i = 0; i < pixels.length; i++) {
            if (i % w >= from && i % w < to) {
                min = Math.min(min, pixels[i] & 0xff);
                max = Math.max(max, pixels[i] & 0xff);
            }
        }
        return max - min;
    }

    @Test
    public void colorQuantizeKeepsWithinTheColourCountAndKeepsFewColours() {
        int[] gradient = new int[64 * 64];
        for (int i = 0; i < gradient.length; i++) {
            // Multiplication binds before the shifts, and & binds before |. Red is the column * 4,
            // green is the row * 4, and blue is (i * 7) & 0xff. For example, i = 65 gives red 4,
            // green 4 and blue 455 & 0xff = 199.
            gradient[i] = 0xff000000 | (i % 64) * 4 << 16 | (i / 64) * 4 << 8 | (i * 7) & 0xff;
        }
        ColorQuantizeFilter quantize = new ColorQuantizeFilter();
        quantize.setColorCount(8);
        Set<Integer> colours = new HashSet<Integer>();
        for (int p : pixels(quantize.quantize(picture(64, 64, gradient)))) {
            colours.add(p);
            // Quantizing must keep every pixel fully opaque.
            assertEquals(0xff, p >>> 24);
        }
        // The 4096-pixel gradient must collapse to at most the 8 colours allowed, but not to a
        // single colour.
        assertTrue(colours.size() > 1 && colours.size() <= 8);

        // These six pixels hold only four distinct colours, fewer than 8, so they must come back
        // unchanged and in place.
        int[] few = {0xffff0000, 0xff00ff00, 0xff0000ff, 0xff808080, 0xffff0000, 0xff0000ff};
        assertArrayEquals(few, pixels(quantize.quantize(picture(3, 2, few))));
    }

    @Test
    public void mosaicFillsEachBlockWithItsTopLeftColour() {
        int[] pixels = new int[12 * 7];
        Random random = new Random(2);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        MosaicFilter mosaic = new MosaicFilter();
        // After one coarsen, the assertion below expects blocks 6 pixels wide and tall.
        mosaic.coarsen();
        int[] out = pixels(mosaic.filter(picture(12, 7, pixels)));
        for (int i = 0; i < out.length; i++) {
            int x = i % 12, y = i / 12;
            // Worked example: x = 7, y = 4 gives y / 6 * 6 = 0 and x / 6 * 6 = 6, so the pixel
            // must equal pixels[6]. With 7 rows, the last block row is one pixel tall.
            assertEquals(pixels[y / 6 * 6 * 12 + x / 6 * 6], out[i]);
        }
    }

    @Test
    public void levelsMapsTheInputRangeOntoTheFullRange() {
        LevelsFilter levels = new LevelsFilter();
        levels.setInputLow(0.2f);
        levels.setInputHigh(0.6f);
        // The input range is 0.2 * 255 = 51 to 0.6 * 255 = 153. 40 lies below it and 51 at its low
        // end, so both give 0. 102 sits at (102 - 51) / 102 * 255 = 127.5, which becomes 127. 200
        // lies above it and gives 255.
        int[] out = pixels(levels.filter(picture(4, 1, gray(40), gray(51), gray(102), gray(200))));
        assertArrayEquals(new int[]{gray(0), gray(0), gray(127), gray(255)}, out);
    }
}

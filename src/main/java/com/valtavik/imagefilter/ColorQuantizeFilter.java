/*
 * Reduces an image to at most colorCount colours. quantize copies all pixels and has an
 * OctreeQuantizer build a palette from them. It then maps each pixel to the palette entry that
 * indexOf returns, either directly or, with dithering on, by pushing each pixel's colour error
 * into neighbours still to be visited. Diffusion writes back into the src copy, so later pixels
 * are looked up with the added error. The result is a new ARGB_8888 bitmap, and the input bitmap
 * is not modified.
 */
package com.valtavik.imagefilter;

import android.graphics.Bitmap;
import android.util.Log;

public final class ColorQuantizeFilter extends FilterBase {
    /**
     * 3x3 weights, row by row, centred on the current pixel. Only the next pixel (7) and the three
     * below (3, 5, 1) are non-zero, and they sum to kernelDivisor 16, so the whole error is passed
     * on apart from integer truncation.
     */
    protected static final int[] errorKernel = new int[] { 0, 0, 0, 0, 0, 7,
            3, 5, 1 };

    /**
     * Selects plain mapping or error diffusion in quantize; defaults to false.
     */
    private boolean dithering;

    private int kernelDivisor = 16;

    private int colorCount = 256;

    /**
     * When true, odd rows are scanned right to left with the kernel mirrored; when false, every
     * row runs left to right.
     */
    private boolean serpentine = true;

    public ColorQuantizeFilter() {
    }

    public final Bitmap quantize(Bitmap image) {
        long time1 = System.currentTimeMillis();
        int width = image.getWidth();
        int height = image.getHeight();
        // newImageArray receives palette colours, while src is a working copy that dithering
        // overwrites.
        int newImageArray[] = new int[width * height];

        int[] src = new int[width * height];

        image.getPixels(src, 0, width, 0, 0, width, height);
        long time2 = System.currentTimeMillis();

                int olen = width * height;

                ColorQuantizer oq = new OctreeQuantizer();

                oq.setMaxColors(colorCount);
                // The palette is built from the unmodified pixels, before any diffusion changes
                // src.
                oq.buildPalette(src, olen);
                final int cm[] = oq.getPalette();

                if (!dithering) {
                    for (int j = 0; j < olen; j++) {
                        int n = oq.indexOf(src[j]);
                        newImageArray[j] = cm[n];
                    }
                } else {
                    // p indexes src and newImageArray. px counts the pixels visited in the current
                    // row, always upward from 0.
                    for (int p = 0, px = 0, py = 0; py < height;) {
                        // with serpentine scanning, odd rows run right to left
                        final boolean r2Ltr = !serpentine || (py & 1) == 0;

                        int x, xinc;
                        if (r2Ltr) {
                            x = 0;
                            p = py * width;
                            xinc = 1;
                        } else {
                            x = width - 1;
                            p = py * width + x;
                            xinc = -1;
                        }

                        while (0 <= x && x < width) {

                            int argb = src[p];

                            int n = oq.indexOf(argb);

                            newImageArray[p] = cm[n];
                            // Signed per-channel error between the pixel and its palette colour;
                            // alpha carries no error.
                            final int er = ((argb & 0xff0000) >> 16)
                                    - ((cm[n] & 0xff0000) >> 16);
                            final int eg = ((argb & 0xff00) >> 8)
                                    - ((cm[n] & 0xff00) >> 8);
                            final int eb = (argb & 0xff) - (cm[n] & 0xff);

                            for (int kw = 3, khw = kw >> 1, ky = -khw; ky <= khw; ++ky) {
                                final int ry = ky + py;
                                if (ry < 0 || ry >= height)
                                    continue; // off edge

                                for (int kx = -khw; kx <= khw; ++kx) {
                                    // On right-to-left rows the real neighbour column is
                                    // width-1-(px+kx), so testing px+kx against 0..width-1 checks
                                    // the same bound.
                                    final int rx = px + kx;
                                    if (rx < 0 || rx >= width)
                                        continue; // off edge

                                    final int kv;
                                    // Negating kx for right-to-left rows mirrors the kernel, so
                                    // the weight 7 always falls on the next pixel in scan order.
                                    if (r2Ltr)
                                        kv = errorKernel[kw
                                                * (ky + khw) + kx
                                                + khw];
                                    else
                                        kv = errorKernel[kw
                                                * (ky + khw) - kx
                                                + khw];
                                    if (kv != 0) {
                                        // ky * width + p ± kx is the neighbour's index. Each of
                                        // its channels gets error * weight / 16, truncated toward
                                        // zero, then passes through ColorClamp.clamp before
                                        // repacking; a red error of 32 adds 14 to the next pixel's
                                        // red.
                                        int n2 = (src[ky * width + (r2Ltr ? p + kx
                                                : p - kx)] & 0xff0000) >> 16;
                                        n2 += er * kv / kernelDivisor;
                                        final int r3 = ColorClamp.clamp(n2) << 16;
                                        n2 = (src[ky * width + (r2Ltr ? p + kx : p
                                                - kx)] & 0xff00) >> 8;
                                        n2 += eg * kv / kernelDivisor;
                                        final int g3 = ColorClamp.clamp(n2);
                                        n2 = (src[ky * width + (r2Ltr ? p + kx : p
                                                - kx)] & 0xff);
                                        n2 += eb * kv / kernelDivisor;
                                        final int b3 = ColorClamp.clamp(n2);
                                        src[ky * width + (r2Ltr ? p + kx : p - kx)] = r3
                                                | g3 << 8 | b3;
                                    }
                                }
                            }

                            x += xinc;
                            p += xinc;
                            ++px;
                        }

                        ++py;
                        px = 0;
                    }
                }

        // time2 starts after the pixel read, so this figure covers palette building and mapping
        // only; the next log times the whole call.
        Log.d("ImageFilter", "ColorQuantizeFilter time=" + (System.currentTimeMillis() - time2));
        Bitmap bmOut = Bitmap
                .createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmOut.setPixels(newImageArray, 0, width, 0, 0, width, height);
        System.gc();
        Log
                .d("ImageFilter", "ColorQuantizeFilter time=" +
                (System.currentTimeMillis() - time1));
        return bmOut;
    }

    /**
     * Set the upper bounds for number of colors in the image.
     * 
     * @param colorCount
     *            An integer between 8 and 256 inclusive.
     */
    public final void setColorCount(final int colorCount) {
        // Out-of-range counts are clamped: 4 becomes 8 and 1000 becomes 256.
        this.colorCount = Math.min(Math.max(colorCount, 8), 256);
    }

    @Override
    public final String toString() {
        return "Colors/Quantize...";
    }
}

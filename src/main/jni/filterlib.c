/*
 * The native side of com.valtavik.imagefilter.FilterLib. Pixels are packed ARGB ints, row by
 * row, width * height long; every function keeps each pixel's alpha.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define A(p) ((p) & 0xff000000)
#define R(p) (((p) >> 16) & 0xff)
#define G(p) (((p) >> 8) & 0xff)
#define B(p) ((p) & 0xff)
#define CHANNEL(p, c) (((p) >> (16 - 8 * (c))) & 0xff)
#define GRAY(p) ((R(p) * 77 + G(p) * 150 + B(p) * 29) >> 8)
#define PACK(a, r, g, b) ((jint)((a) | ((r) << 16) | ((g) << 8) | (b)))

static int clamp255(int v) { return v < 0 ? 0 : (v > 255 ? 255 : v); }

JNIEXPORT void JNICALL Java_com_valtavik_imagefilter_FilterLib_invertImage(
        JNIEnv *env, jclass cls, jintArray array, jint width, jint height) {
    jint *pix = (*env)->GetIntArrayElements(env, array, NULL);
    for (int i = 0; i < width * height; i++) {
        pix[i] = A(pix[i]) | (~pix[i] & 0xffffff);
    }
    (*env)->ReleaseIntArrayElements(env, array, pix, 0);
}

JNIEXPORT void JNICALL Java_com_valtavik_imagefilter_FilterLib_grayImage(
        JNIEnv *env, jclass cls, jintArray array, jint width, jint height) {
    jint *pix = (*env)->GetIntArrayElements(env, array, NULL);
    for (int i = 0; i < width * height; i++) {
        unsigned int g = GRAY(pix[i]);
        pix[i] = PACK(A(pix[i]), g, g, g);
    }
    (*env)->ReleaseIntArrayElements(env, array, pix, 0);
}

/* A grey level below value turns black, anything else white. */
JNIEXPORT void JNICALL Java_com_valtavik_imagefilter_FilterLib_thresholdImage(
        JNIEnv *env, jclass cls, jintArray array, jint width, jint height, jint value) {
    jint *pix = (*env)->GetIntArrayElements(env, array, NULL);
    for (int i = 0; i < width * height; i++) {
        pix[i] = A(pix[i]) | (GRAY(pix[i]) < value ? 0 : 0xffffff);
    }
    (*env)->ReleaseIntArrayElements(env, array, pix, 0);
}

/* dest gets the inverted grey of src; src stays as it was. */
JNIEXPORT void JNICALL Java_com_valtavik_imagefilter_FilterLib_grayInvertImage(
        JNIEnv *env, jclass cls, jintArray srcArray, jintArray destArray, jint width, jint height) {
    jint *src = (*env)->GetIntArrayElements(env, srcArray, NULL);
    jint *dest = (*env)->GetIntArrayElements(env, destArray, NULL);
    for (int i = 0; i < width * height; i++) {
        unsigned int g = 255 - GRAY(src[i]);
        dest[i] = PACK(A(src[i]), g, g, g);
    }
    (*env)->ReleaseIntArrayElements(env, srcArray, src, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, destArray, dest, 0);
}

/* Colour dodge of base by blend, channel by channel; the result goes into blend's array. */
JNIEXPORT void JNICALL Java_com_valtavik_imagefilter_FilterLib_colorDodge(
        JNIEnv *env, jclass cls, jintArray baseArray, jintArray blendArray, jint width, jint height) {
    jint *base = (*env)->GetIntArrayElements(env, baseArray, NULL);
    jint *blend = (*env)->GetIntArrayElements(env, blendArray, NULL);
    for (int i = 0; i < width * height; i++) {
        unsigned int out[3];
        for (int c = 0; c < 3; c++) {
            int b = CHANNEL(base[i], c), s = CHANNEL(blend[i], c);
            out[c] = s == 255 ? 255 : clamp255(b * 255 / (255 - s));
        }
        blend[i] = PACK(A(base[i]), out[0], out[1], out[2]);
    }
    (*env)->ReleaseIntArrayElements(env, baseArray, base, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, blendArray, blend, 0);
}

/*
 * One pass of a box blur (radius r) or a minimum (r) along a line of n pixels that lie step
 * apart, from in to out. Edges repeat the outermost pixel.
 */
static void line_pass(const jint *in, jint *out, int n, int step, int r, int minimum) {
    for (int i = 0; i < n; i++) {
        int acc[3] = {0, 0, 0};
        if (minimum) acc[0] = acc[1] = acc[2] = 255;
        for (int k = -r; k <= r; k++) {
            int j = i + k < 0 ? 0 : (i + k >= n ? n - 1 : i + k);
            jint p = in[j * step];
            for (int c = 0; c < 3; c++) {
                int v = CHANNEL(p, c);
                if (minimum) { if (v < acc[c]) acc[c] = v; } else acc[c] += v;
            }
        }
        if (!minimum) for (int c = 0; c < 3; c++) acc[c] /= 2 * r + 1;
        out[i * step] = PACK(A(in[i * step]), (unsigned) acc[0], (unsigned) acc[1], (unsigned) acc[2]);
    }
}

/* Rows from src into tmp, then columns from tmp into dest. */
static void separable(const jint *src, jint *tmp, jint *dest, int w, int h, int r, int minimum) {
    for (int y = 0; y < h; y++) line_pass(src + y * w, tmp + y * w, w, 1, r, minimum);
    for (int x = 0; x < w; x++) line_pass(tmp + x, dest + x, h, w, r, minimum);
}

JNIEXPORT void JNICALL Java_com_valtavik_imagefilter_FilterLib_fastblur(
        JNIEnv *env, jclass cls, jintArray array, jint w, jint h, jint radius) {
    jint *pix = (*env)->GetIntArrayElements(env, array, NULL);
    jint *tmp = malloc(sizeof(jint) * w * h);
    separable(pix, tmp, pix, w, h, radius, 0);
    free(tmp);
    (*env)->ReleaseIntArrayElements(env, array, pix, 0);
}

/* dest gets, for each channel, the minimum over the square of the given radius. */
JNIEXPORT void JNICALL Java_com_valtavik_imagefilter_FilterLib_minimumblur(
        JNIEnv *env, jclass cls, jintArray srcArray, jintArray destArray, jint w, jint h, jint radius) {
    jint *src = (*env)->GetIntArrayElements(env, srcArray, NULL);
    jint *dest = (*env)->GetIntArrayElements(env, destArray, NULL);
    jint *tmp = malloc(sizeof(jint) * w * h);
    separable(src, tmp, dest, w, h, radius, 1);
    free(tmp);
    (*env)->ReleaseIntArrayElements(env, srcArray, src, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, destArray, dest, 0);
}

/*
 * One pass of the smart blur along a line: only neighbours within threshold of the centre
 * pixel's channel count, with their kernel weights renormalised.
 */
static void smart_line(const jint *in, jint *out, int n, int step, int threshold,
                       const float *kernel, int size) {
    int half = size / 2;
    for (int i = 0; i < n; i++) {
        jint centre = in[i * step];
        unsigned int res[3];
        for (int c = 0; c < 3; c++) {
            int v = CHANNEL(centre, c);
            float sum = 0, weight = 0;
            for (int k = 0; k < size; k++) {
                int j = i + k - half;
                if (j < 0 || j >= n) continue;
                int u = CHANNEL(in[j * step], c);
                if (abs(u - v) > threshold) continue;
                sum += kernel[k] * u;
                weight += kernel[k];
            }
            res[c] = weight > 0 ? (unsigned) clamp255((int) (sum / weight + 0.5f)) : (unsigned) v;
        }
        out[i * step] = PACK(A(centre), res[0], res[1], res[2]);
    }
}

/*
 * Rows from src into dst, then columns from dst back into src, which holds the result. Reports
 * 0-100 % through FilterLib.callbackSmartBlurProgress.
 */
JNIEXPORT void JNICALL Java_com_valtavik_imagefilter_FilterLib_smartblur(
        JNIEnv *env, jclass cls, jintArray srcArray, jintArray dstArray, jint w, jint h,
        jboolean restrictY, jint threshold, jfloatArray kernelArray, jint size) {
    jmethodID progress = (*env)->GetStaticMethodID(env, cls, "callbackSmartBlurProgress", "(I)V");
    jint *src = (*env)->GetIntArrayElements(env, srcArray, NULL);
    jint *dst = (*env)->GetIntArrayElements(env, dstArray, NULL);
    jfloat *kernel = (*env)->GetFloatArrayElements(env, kernelArray, NULL);
    int last = -1;
    for (int line = 0; line < h + w; line++) {
        if (line < h) smart_line(src + line * w, dst + line * w, w, 1, threshold, kernel, size);
        else smart_line(dst + line - h, src + line - h, h, w, threshold, kernel, size);
        int percent = line * 100 / (h + w);
        if (percent != last) {
            last = percent;
            (*env)->CallStaticVoidMethod(env, cls, progress, percent);
        }
    }
    (*env)->CallStaticVoidMethod(env, cls, progress, 100);
    (*env)->ReleaseFloatArrayElements(env, kernelArray, kernel, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, dstArray, dst, 0);
    (*env)->ReleaseIntArrayElements(env, srcArray, src, 0);
}

/*
 * Blur filter with a menu label and a builder for one-dimensional Gaussian kernels.
 */
package com.valtavik.imagefilter;

import android.util.FloatMath;

public final class GaussianBlurFilter extends BlurFilter {
    

    @Override
    public final String toString() {
        return "Blur/Gaussian Blur...";
    }

    /**
     * Size is 2*ceil(radius)+1 and sigma is radius/3. Taps farther than radius are zeroed and all
     * taps are scaled to sum to 1, so the constant divisor cancels. Radius 1.5 gives 5 taps, and
     * the outer two (distance 2 > 1.5) are 0.
     */
    public static Kernel createGaussianKernel(float radius) {
        int size = (int) FloatMath.ceil(radius);

        size = 2 * size + 1;

        float sigma = radius / 3.0f;

        float twoSigmaSquared = 2 * sigma * sigma;

        float sqrtOf2PIs = FloatMath.sqrt(2 * (float) Math.PI
                * sigma);

        float radius2 = radius * radius;

        float total = 0;

        float data[] = new float[size];

        int index = 0;
        for (int i = -size / 2; i <= size / 2; i++) {
            float distance2 = i * i;

            if (distance2 > radius2)
                data[index] = 0;
            else {
                float value = (float) Math.exp(-distance2 / twoSigmaSquared)
                        / sqrtOf2PIs;

                data[index] = value;
            }

            total += data[index];

            index++;
        }

        for (int i = 0; i < size; i++) {
            data[i] /= total;
        }

        return new Kernel(size, data);
    }

}

package com.valtavik.imagefilter;

import android.util.FloatMath;

public final class GaussianBlurFilter extends BlurFilter {
    

    @Override
    public final String toString() {
        return "Blur/Gaussian Blur...";
    }

    /**
     * Builds a 1-D kernel of odd length 2*ceil(radius)+1 with sigma = radius/3. For example,
     * radius 2.5 gives 7 taps and sigma about 0.83. Taps with i*i > radius*radius are set to 0.
     */
    public static Kernel createGaussianKernel(float radius) {
        int bias = (int) FloatMath.ceil(radius);

        bias = 2 * bias + 1;

        float biggest = radius / 3.0f;

        float biggest2 = 2 * biggest * biggest;

        float sqrtOf2PIs = FloatMath.sqrt(2 * (float) Math.PI
                * biggest);

        float radius2 = radius * radius;

        float total = 0;

        float data[] = new float[bias];

        int index = 0;
        for (int i = -bias / 2; i <= bias / 2; i++) {
            float distance2 = i * i;

            if (distance2 > radius2)
                data[index] = 0;
            else {
                float value = (float) Math.exp(-distance2 / biggest2)
                        / sqrtOf2PIs;

                data[index] = value;
            }

            total += data[index];

            index++;
        }

        // Dividing by the total makes the weights sum to 1, so the sqrtOf2PIs factor has no effect
        // on the result.
        index = 0;
        for (int i = 0; i < bias; i++) {
            data[index] /= total;
            index++;
        }

        Kernel kernel = new Kernel(bias, data);

        return kernel;
    }

}

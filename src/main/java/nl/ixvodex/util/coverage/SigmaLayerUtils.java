package nl.ixvodex.util.coverage;

import java.io.IOException;

import nl.ixvodex.util.IntRange;

/**
 * Interpolation between the layers of a sigma layered grid. A sigma is the relative position of a
 * layer within the water column (layer sigmas ascending, not negative); the scale reference of a
 * cell (e.g. its water depth) turns an absolute output position into the sigma of that cell.
 */
public final class SigmaLayerUtils {

    private SigmaLayerUtils() {
    }

    /**
     * The sigma of the output position in every cell: outputSigmaScaleReference divided by the
     * scale reference of the cell. NaN where the reference is missing or zero and where the sigma
     * lies outside the layers (firstLayerSigma to lastLayerSigma).
     */
    public static void calculateOutputSigmas(float[] sigmaScaleReference, float outputSigmaScaleReference, double firstLayerSigma,
                                             double lastLayerSigma, int length, double[] outputSigmas) {
        final double min = Math.min(firstLayerSigma, lastLayerSigma);
        final double max = Math.max(firstLayerSigma, lastLayerSigma);
        for (int i = 0; i < length; i++) {
            final float reference = sigmaScaleReference[i];
            if (Float.isNaN(reference) || reference == 0f || Float.isNaN(outputSigmaScaleReference)) {
                outputSigmas[i] = Double.NaN;
                continue;
            }
            final double sigma = outputSigmaScaleReference / (double) reference;
            outputSigmas[i] = sigma < min || sigma > max ? Double.NaN : sigma;
        }
    }

    /**
     * The indexes of the layers needed to interpolate every sigma from minSigma to maxSigma: from
     * the last layer at or below minSigma up to the first layer at or above maxSigma. NONE when
     * both are NaN (no cell needs a layer).
     */
    public static IntRange getLayers(double minSigma, double maxSigma, double[] layerSigmas) {
        if (Double.isNaN(minSigma) || Double.isNaN(maxSigma) || layerSigmas.length == 0) return IntRange.NONE;
        int first = 0;
        for (int i = 0; i < layerSigmas.length; i++) {
            if (layerSigmas[i] <= minSigma) first = i;
        }
        int last = layerSigmas.length - 1;
        for (int i = layerSigmas.length - 1; i >= 0; i--) {
            if (layerSigmas[i] >= maxSigma) last = i;
        }
        return IntRange.create(Math.min(first, last), Math.max(first, last));
    }

    /**
     * Fills output with, per cell, the value linearly interpolated in sigma between the two layers
     * around the output sigma of the cell (NaN where that sigma is NaN or a layer value is
     * missing). Layers that are not needed may be null; a and b are scratch buffers of at least
     * length. Non-blocking, false is returned when a layer must be loaded first.
     */
    public static boolean interpolate(Coverage[] layers, double[] layerSigmas, double[] outputSigmas, float[] a, float[] b,
                                      boolean nonBlocking, int length, float[] output) throws IOException {
        java.util.Arrays.fill(output, 0, length, Float.NaN);
        if (layers.length == 1) {
            if (layers[0] == null) return true;
            if (!layers[0].read(a, nonBlocking)) return false;
            for (int i = 0; i < length; i++) {
                if (!Double.isNaN(outputSigmas[i])) output[i] = a[i];
            }
            return true;
        }
        for (int layer = 0; layer + 1 < layers.length; layer++) {
            final double lower = layerSigmas[layer];
            final double upper = layerSigmas[layer + 1];
            // only pairs that hold the sigma of some cell are read
            boolean needed = false;
            for (int i = 0; i < length && !needed; i++) {
                final double sigma = outputSigmas[i];
                needed = sigma >= lower && sigma <= upper;
            }
            if (!needed) continue;
            if (layers[layer] == null || layers[layer + 1] == null) continue;
            if (!layers[layer].read(a, nonBlocking)) return false;
            if (!layers[layer + 1].read(b, nonBlocking)) return false;
            for (int i = 0; i < length; i++) {
                final double sigma = outputSigmas[i];
                if (!(sigma >= lower && sigma <= upper)) continue;
                final double fraction = upper == lower ? 0d : (sigma - lower) / (upper - lower);
                output[i] = (float) (a[i] + fraction * (b[i] - a[i]));
            }
        }
        return true;
    }
}

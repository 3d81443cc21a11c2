package nl.ixvodex.util;

import java.util.Arrays;
import java.util.zip.DataFormatException;

/**
 * Maps the cells of a source geometry onto the cells of a destination geometry. Each entry holds a
 * source index, a destination index and a weight; a source index of -1 means no source cell. A
 * destination value is the weighted average of the values of its source cells, missing (NaN) source
 * values and -1 sources left out; without any it is NaN. Without weights every weight is 1. A map with
 * rescaled weights (getMapWithRescaledWeights) multiplies that average by the factor of the destination cell; a sum
 * map (getSumMap) gives the weighted sum instead of the average.
 */
public final class IndexMap {
    private final int[] srcIndices;
    private final int[] dstIndices;
    private final double[] weights;
    /**
     * Per destination cell the factor its (weighted average) value is multiplied by; null: 1 for every cell.
     */
    private double[] dstScales = null;
    /**
     * true: a destination value is the weighted sum of its source values, not their weighted average.
     */
    private boolean sum = false;

    /**
     * One source index per destination cell: destination i takes srcIndices[i].
     */
    public IndexMap(int[] srcIndices) {
        this(srcIndices, createSequence(srcIndices.length), null);
    }

    /**
     * Destination dstIndices[i] takes srcIndices[i], every weight 1.
     */
    public IndexMap(int[] srcIndices, int[] dstIndices) {
        this(srcIndices, dstIndices, null);
    }

    public IndexMap(int[] srcIndices, int[] dstIndices, double[] weights) {
        if (srcIndices == null) throw new IllegalArgumentException("srcIndices == null");
        if (dstIndices == null) throw new IllegalArgumentException("dstIndices == null");
        if (srcIndices.length != dstIndices.length) throw new IllegalArgumentException("srcIndices.length != dstIndices.length");
        if (weights != null && weights.length != srcIndices.length) throw new IllegalArgumentException("weights.length != srcIndices.length");
        this.srcIndices = srcIndices;
        this.dstIndices = dstIndices;
        this.weights = weights;
    }

    private static int[] createSequence(int length) {
        int[] res = new int[length];
        for (int i = 0; i < length; i++) res[i] = i;
        return res;
    }

    /**
     * One map holding the entries of all given maps, in order.
     */
    public static IndexMap join(IndexMap[] indexMaps) {
        int size = 0;
        boolean weighted = false;
        for (IndexMap indexMap : indexMaps) {
            size += indexMap.size();
            weighted |= indexMap.weights != null;
        }
        int[] srcIndices = new int[size];
        int[] dstIndices = new int[size];
        double[] weights = weighted ? new double[size] : null;
        int pos = 0;
        for (IndexMap indexMap : indexMaps) {
            int n = indexMap.size();
            System.arraycopy(indexMap.srcIndices, 0, srcIndices, pos, n);
            System.arraycopy(indexMap.dstIndices, 0, dstIndices, pos, n);
            if (weighted) {
                if (indexMap.weights == null) Arrays.fill(weights, pos, pos + n, 1.0);
                else System.arraycopy(indexMap.weights, 0, weights, pos, n);
            }
            pos += n;
        }
        return new IndexMap(srcIndices, dstIndices, weights);
    }

    /**
     * The same map with the weights of every destination cell scaled to add up to 1.
     */
    public IndexMap getNormalized() {
        if (weights == null && !sum) return this;
        double[] sums = new double[getMaxDstIndex() + 1];
        for (int i = 0; i < srcIndices.length; i++) {
            if (srcIndices[i] != -1) sums[dstIndices[i]] += getWeight(i);
        }
        double[] normalized = new double[srcIndices.length];
        for (int i = 0; i < srcIndices.length; i++) {
            double sum = sums[dstIndices[i]];
            normalized[i] = sum == 0 ? 0 : getWeight(i) / sum;
        }
        IndexMap res = new IndexMap(srcIndices, dstIndices, normalized);
        res.dstScales = dstScales;
        res.sum = sum;
        return res;
    }

    public int getSrcIndex(int i) {
        return srcIndices[i];
    }

    public int getDstIndex(int i) {
        return dstIndices[i];
    }

    /**
     * The weight of entry i; 1 when the map has no weights.
     */
    public double getWeight(int i) {
        return weights == null ? 1d : weights[i];
    }

    /**
     * The sum of all weights; the number of entries when the map has no weights.
     */
    public double getTotalWeight() {
        if (weights == null) return srcIndices.length;
        double res = 0d;
        for (double weight : weights) res += weight;
        return res;
    }

    public int size() {
        return srcIndices.length;
    }

    public int getMinSrcIndex() {
        int res = Integer.MAX_VALUE;
        for (int srcIndex : srcIndices) if (srcIndex < res) res = srcIndex;
        return res;
    }

    public int getMaxSrcIndex() {
        int res = -1;
        for (int srcIndex : srcIndices) if (srcIndex > res) res = srcIndex;
        return res;
    }

    /**
     * This map without the entries whose weight is NaN; this map itself when it has none.
     */
    public IndexMap getSkipNaN() {
        if (weights == null) return this;
        int n = 0;
        for (double weight : weights) if (!Double.isNaN(weight)) n++;
        if (n == weights.length) return this;
        int[] src = new int[n];
        int[] dst = new int[n];
        double[] w = new double[n];
        for (int i = 0, j = 0; i < weights.length; i++) {
            if (Double.isNaN(weights[i])) continue;
            src[j] = srcIndices[i];
            dst[j] = dstIndices[i];
            w[j++] = weights[i];
        }
        IndexMap res = new IndexMap(src, dst, w);
        res.dstScales = dstScales;
        res.sum = sum;
        return res;
    }

    /**
     * The same map with the weights of every destination cell i multiplied by factors[i]: the value of the cell
     * becomes its weighted average times factors[i] (e.g. the average of the source cells in a polygon times the
     * polygon's area). A NaN factor makes the weights of that cell NaN (see getSkipNaN).
     */
    public IndexMap getMapWithRescaledWeights(double[] factors) {
        double[] rescaled = new double[srcIndices.length];
        for (int i = 0; i < rescaled.length; i++) {
            rescaled[i] = getWeight(i) * factors[dstIndices[i]];
        }
        IndexMap res = new IndexMap(srcIndices, dstIndices, rescaled);
        res.dstScales = factors;
        return res;
    }

    /**
     * The same map giving every destination cell the weighted sum of its source values (missing values left out;
     * NaN without any) instead of their weighted average.
     */
    public IndexMap getSumMap() {
        IndexMap res = new IndexMap(srcIndices, dstIndices, weights);
        res.sum = true;
        return res;
    }

    public int getMaxDstIndex() {
        int res = -1;
        for (int dstIndex : dstIndices) if (dstIndex > res) res = dstIndex;
        return res;
    }

    /**
     * Fills every destination cell of this map in dst from the source values in src.
     */
    public void copy(float[] src, float[] dst) {
        int dstCount = getMaxDstIndex() + 1;
        double[] sums = new double[dstCount];
        double[] weightSums = new double[dstCount];
        for (int i = 0; i < srcIndices.length; i++) {
            int srcIndex = srcIndices[i];
            if (srcIndex == -1) continue;
            float value = src[srcIndex];
            if (Float.isNaN(value)) continue;
            double weight = weights == null ? 1.0 : weights[i];
            sums[dstIndices[i]] += weight * value;
            weightSums[dstIndices[i]] += weight;
        }
        for (int dstIndex : dstIndices) {
            double weightSum = weightSums[dstIndex];
            double scale = dstScales == null ? 1.0 : dstScales[dstIndex];
            dst[dstIndex] = weightSum == 0 ? Float.NaN : (float) (sum ? sums[dstIndex] : sums[dstIndex] / weightSum * scale);
        }
    }

    /**
     * Like copy, with the source values taken from compressed bytes (see CompressUtils) that hold
     * values of numberType, decoded with valueResolution, valueOffset and missingValue.
     */
    public void expand(byte[] compressed, int pos, int length, float[] dst, NumberType numberType,
                       float valueResolution, float valueOffset, int missingValue) throws DataFormatException {
        int byteCount = CompressUtils.getUncompressedSize(compressed, pos, length);
        byte[] bytes = new byte[byteCount];
        CompressUtils.expand(compressed, pos, length, bytes, 0, byteCount);
        int count = byteCount / numberType.getSize();
        float[] src = new float[count];
        BinaryUtils.copy(bytes, 0, byteCount, src, 0, count, numberType, valueOffset, valueResolution, missingValue);
        copy(src, dst);
    }

    // S1 (Floats keeps the values of a masked grid compact: the mask maps the compact values onto
    // the grid cells, its inverse gathers the grid cells into the compact values)

    private IndexMap inverse = null;

    public int getMinDstIndex() {
        int res = Integer.MAX_VALUE;
        for (int dstIndex : dstIndices) if (dstIndex < res) res = dstIndex;
        return res;
    }

    /**
     * The map the other way round (source and destination indices swapped, the same weights);
     * made once, so the same instance is returned every time.
     */
    public synchronized IndexMap getInverse() {
        if (inverse == null) inverse = new IndexMap(dstIndices, srcIndices, weights);
        return inverse;
    }

    /**
     * The same map with every source index translated through map (source index to its
     * destination index); a source index map does not hold becomes -1, no source cell.
     */
    public IndexMap remapSrcIndices(IndexMap map) {
        int[] lookup = new int[Math.max(map.getMaxSrcIndex() + 1, 0)];
        Arrays.fill(lookup, -1);
        for (int i = 0; i < map.srcIndices.length; i++) {
            if (map.srcIndices[i] != -1) lookup[map.srcIndices[i]] = map.dstIndices[i];
        }
        int[] remapped = new int[srcIndices.length];
        for (int i = 0; i < srcIndices.length; i++) {
            int srcIndex = srcIndices[i];
            remapped[i] = srcIndex == -1 || srcIndex >= lookup.length ? -1 : lookup[srcIndex];
        }
        return new IndexMap(remapped, dstIndices, weights);
    }

    /**
     * Like expand, counting per destination cell (counters that are null are not kept): the
     * source values that are there in valueCounter, the weight of the missing ones in
     * missingValueCounter and the weight of all in totalWeightCounter. The counts add to what the
     * counters hold.
     */
    public void expand(byte[] compressed, int pos, int length, float[] dst, NumberType numberType,
                       float valueResolution, float valueOffset, int missingValue,
                       int[] valueCounter, double[] missingValueCounter, double[] totalWeightCounter) throws DataFormatException {
        int byteCount = CompressUtils.getUncompressedSize(compressed, pos, length);
        byte[] bytes = new byte[byteCount];
        CompressUtils.expand(compressed, pos, length, bytes, 0, byteCount);
        int count = byteCount / numberType.getSize();
        float[] src = new float[count];
        BinaryUtils.copy(bytes, 0, byteCount, src, 0, count, numberType, valueOffset, valueResolution, missingValue);
        copy(src, dst);
        for (int i = 0; i < srcIndices.length; i++) {
            int srcIndex = srcIndices[i];
            if (srcIndex == -1) continue;
            int dstIndex = dstIndices[i];
            double weight = weights == null ? 1.0 : weights[i];
            if (totalWeightCounter != null) totalWeightCounter[dstIndex] += weight;
            if (Float.isNaN(src[srcIndex])) {
                if (missingValueCounter != null) missingValueCounter[dstIndex] += weight;
            } else if (valueCounter != null) {
                valueCounter[dstIndex]++;
            }
        }
    }
}

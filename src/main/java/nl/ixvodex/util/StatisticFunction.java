package nl.ixvodex.util;

/**
 * A statistic over the values at the positions an iterator walks through.
 */
public interface StatisticFunction {
    float calc(float[] values, ArraySegmentIterator iterator);

    /**
     * (used by transformation statistics): the statistic per grid cell over the coverages at the
     * positions the iterator walks through; a null coverage counts as missing values. Null when
     * none of these coverages is there.
     */
    default nl.ixvodex.util.coverage.Coverage calc(nl.ixvodex.util.coverage.Coverage[] coverages, ArraySegmentIterator iterator) {
        nl.ixvodex.util.coverage.Coverage[] selected = new nl.ixvodex.util.coverage.Coverage[coverages.length];
        int count = 0;
        nl.ixvodex.util.coverage.Geometry geometry = null;
        while (iterator.next()) {
            for (int i = iterator.getSegmentPos(), n = i + iterator.getSegmentLength(); i < n; i++) {
                if (count == selected.length) selected = java.util.Arrays.copyOf(selected, count * 2 + 1);
                selected[count++] = coverages[i];
                if (geometry == null && coverages[i] != null) geometry = coverages[i].getGeometry();
            }
        }
        if (geometry == null) return null;
        int cells = geometry.size();
        float[][] values = new float[count][];
        try {
            for (int k = 0; k < count; k++) {
                if (selected[k] == null) continue;
                values[k] = new float[cells];
                selected[k].read(values[k]);
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        float[] result = new float[cells];
        float[] cellValues = new float[count];
        for (int cell = 0; cell < cells; cell++) {
            for (int k = 0; k < count; k++) cellValues[k] = values[k] == null ? Float.NaN : values[k][cell];
            result[cell] = calc(cellValues, ArraySegmentIteratorUtils.createSingleSegmentIterator(0, count));
        }
        return new nl.ixvodex.util.coverage.Coverage(geometry, result);
    }
}

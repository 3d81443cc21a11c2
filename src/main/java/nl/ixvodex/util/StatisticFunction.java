package nl.ixvodex.util;

/**
 * A statistic over the values at the positions an iterator walks through.
 */
public interface StatisticFunction {
    float calc(float[] values, ArraySegmentIterator iterator);
}

/*
 * Holds two optional axis ranges, set through the nested Builder; a null range means unset, which
 * the has-methods report.
 */
package nl.ixvodex.fews.util.display;

import org.jfree.data.Range;

/**
 * The configured x and y axis ranges of a chart; an axis without a range is scaled to its data.
 */
public final class DisplayAxisRanges {
    private final Range xAxisRange;
    private final Range yAxisRange;

    private DisplayAxisRanges(Builder builder) {
        this.xAxisRange = builder.xAxisRange;
        this.yAxisRange = builder.yAxisRange;
    }

    public boolean hasXAxisRange() {
        return xAxisRange != null;
    }

    public Range getXAxisRange() {
        return xAxisRange;
    }

    public boolean hasYAxisRange() {
        return yAxisRange != null;
    }

    public Range getYAxisRange() {
        return yAxisRange;
    }

    public static final class Builder {
        /**
         * Both ranges start null, and passing null to a setter clears one again.
         */
        private Range xAxisRange = null;
        private Range yAxisRange = null;

        public Builder xAxisRange(Range xAxisRange) {
            this.xAxisRange = xAxisRange;
            return this;
        }

        public Builder yAxisRange(Range yAxisRange) {
            this.yAxisRange = yAxisRange;
            return this;
        }

        /**
         * Each call copies the current settings into a new instance, so later setter calls leave
         * built instances unchanged.
         */
        public DisplayAxisRanges build() {
            return new DisplayAxisRanges(this);
        }
    }
}

/*
 * Maps an axis value at a time to another value for tick labels; the shared NONE instance always
 * returns NaN and reports itself as none.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.NotNone;

public interface AxisTicksConverter extends NotNone {

    float convert(float y, long time);

    public final static AxisTicksConverter NONE = new AxisTicksConverter() {

        public float convert(final float y, long time) {
            return Float.NaN;
        }

        public String toString() {
            return "none";
        }

        public boolean isNone() {
            return true;
        }
    };
}

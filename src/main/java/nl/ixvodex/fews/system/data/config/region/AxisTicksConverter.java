/*
 * Maps an axis tick value, at a given time, onto another scale; NONE always returns NaN.
 */
package nl.ixvodex.fews.system.data.config.region;

public interface AxisTicksConverter {

    public static final AxisTicksConverter NONE = new AxisTicksConverter(){
        public float convert(float input, long time) {
            return Float.NaN;
        }
    };

    float convert(float input, long time);
}

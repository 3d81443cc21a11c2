/*
 * Shifts every tick value by one fixed offset and ignores the tick time.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import nl.ixvodex.fews.system.data.config.region.AxisTicksConverter;

/**
 * AxisTicksConverter that add constant value to domain value.
 */
public final class DatumAxisTicksConverter implements AxisTicksConverter {

    private final float shift;

    public DatumAxisTicksConverter(float shift) {
        this.shift = shift;
    }

    public float convert(float ticks, long tickTime) {
        // For example, a shift of -2.5 turns tick 10 into 7.5, computed in float precision.
        return ticks + shift;
    }
}

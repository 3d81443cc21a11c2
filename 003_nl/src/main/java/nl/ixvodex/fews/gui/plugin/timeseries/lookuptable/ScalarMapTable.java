/*
 * Adapts a ScalarMap to the LookupTable view: y values come from domain axis 0 and x values from
 * the map's values. An IOException raised while reading the map is rethrown as
 * IllegalArgumentException, so callers only ever see unchecked failures.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.lookuptable;

import java.io.IOException;

import nl.ixvodex.util.Floats;
import nl.ixvodex.util.scalars.ScalarMap;

public class ScalarMapTable implements LookupTable {

    private final ScalarMap scalarMap;

    ScalarMapTable(ScalarMap scalarMap) {
        this.scalarMap = scalarMap;
    }

    @Override
    public int size() {
        return scalarMap.size();
    }

    @Override
    public void readYValues(float[] valuesOut) {
        // Axis 0 is the only domain axis this adapter reads; it supplies the y values even though
        // the local variable is named xValues.
        Floats xValues = scalarMap.getDomainAxis(0);
        try {
            xValues.read(valuesOut);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void readXValues(float[] valuesOut) {
        Floats yValues = scalarMap.getValues();
        try {
            yValues.read(valuesOut);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Maps a map value (x) back to its coordinate on domain axis 0 (y), the inverse of toXValue.
     */
    @Override
    public float toYValue(float xValue) {
        try {
            return scalarMap.toDomainValue(xValue, 0);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public float toXValue(float yValue) {
        try {
            return scalarMap.toValue(yValue, 0);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

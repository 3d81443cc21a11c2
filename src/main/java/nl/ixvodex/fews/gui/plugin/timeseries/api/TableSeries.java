/*
 * Exposes a length, float x values, indexed double values and an optional per-column datum.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.api;

public interface TableSeries {

    int getLength();

    float[] getXValues();

    double getValue(int i, int j);

    boolean hasDatum();

    double getDatum(int column);
}

/*
 * Exposes a series as a row-and-column table of values and flags, with row x values and an
 * optional per-column datum.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.api;

public interface TableSeries {
    int getLength();

    Object[] getXValues();

    default String[] getXDescription(){
        return null;
    }

    double getTableValue(final int row, final int column);

    byte getTableFlag(final int row, final int column);

    boolean hasDatum();
    double getDatum(final int column);
}

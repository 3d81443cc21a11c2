/*
 * Describes one plottable lookup-table series with indexed x, y and flag access. The defaults give
 * no start time (Long.MIN_VALUE), ignore time updates, show no tooltip and keep the series
 * read-only.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.lookuptable;

public interface LookupTableSeries {

    LookupTableKey getLookupTableKey();

    default long getStartTime(){
        return Long.MIN_VALUE;
    }

    default void update(long time){
    }

    int getSeriesLength();

    float[] getXrange(long time);

    float getYmin();

    float getYmax();

    double getXValue(int index);

    double getYValue(int index);

    byte getFlag(int index);

    default String getXYValueToolTip(int index){
        return null;
    }

    default void setInterpolationRange(float[] ys){}

    default boolean isModifiable(){
        return false;
    }
}

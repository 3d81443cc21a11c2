/*
 * Adds per-item flag, detection-range, state, comment and manual queries to an XYDataset, which
 * FlagBarRenderer reads.
 */
package nl.ixvodex.libx.jfreechart;

import org.jfree.data.xy.XYDataset;

public interface FlagDataSet extends XYDataset
{
    byte getFlag( int series, int item );

    byte getOutOfDetectonRangeFlag( int series, int item );

    byte getState( int series, int item );

    boolean hasComment( int series, int item );

    boolean isManual( int series, int item );
}

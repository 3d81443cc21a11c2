/*
 * Supplies an XY dataset and a fill paint for each area, chosen by index.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Paint;

import org.jfree.data.xy.XYDataset;

public interface AreaDataSets {
   XYDataset getAreaDataSet(int index);
   Paint getAreaPaint(int index);
}

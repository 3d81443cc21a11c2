/*
 * Adds X lookup by index and Y lookup by column and X.
 */
package nl.ixvodex.libx.jfreechart;

import org.jfree.data.xy.TableXYDataset;

public interface TableXYDatasetPlus extends TableXYDataset {
  double getXValue(int index);

  double getYValue(int column, double xValue);
}

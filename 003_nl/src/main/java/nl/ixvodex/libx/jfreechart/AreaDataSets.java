package nl.ixvodex.libx.jfreechart;

import java.awt.Paint;
import java.awt.Stroke;

import org.jfree.data.xy.XYDataset;

/**
 * Area data sets with their paint and line stroke, looked up by index.
 */
public interface AreaDataSets {
    /**
     * The same index selects a data set together with its paint and line stroke.
     */
    XYDataset getAreaDataSet(int index);
    Paint getAreaPaint(int index);
    Stroke getAreaLineStroke(int index);
}

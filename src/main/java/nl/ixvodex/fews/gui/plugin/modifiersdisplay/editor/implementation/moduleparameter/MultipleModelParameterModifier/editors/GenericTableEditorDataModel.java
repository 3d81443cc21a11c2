/*
 * A JFreeChart IntervalXYDataset with two series over the same positions: series 0 holds the
 * original values and series 1 the modified values, and the header values (indices) lie on the
 * other axis. switchAxis swaps the axes, so table values go on x and indices on y. The arrays are
 * held by reference, so setValue writes straight into the array the caller passed in. It notifies
 * the single registered listener, which is how edits reach the chart. getMinTableValue and
 * getMaxTableValue supply the table axis range.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.editors;

import org.jfree.data.DomainOrder;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.DatasetGroup;
import org.jfree.data.xy.IntervalXYDataset;

public class GenericTableEditorDataModel implements IntervalXYDataset {

    private final double[] tableValues;
    private final double[] headerValues;
    private final double[] modifiedTableValues;
    /**
     * Holds only one listener. addChangeListener overwrites it and removeChangeListener does
     * nothing. Because setValue calls it without a null check, a listener must be registered
     * before any value is set.
     */
    private       DatasetChangeListener datasetChangeListener = null;
    private final boolean switchAxis;

    public GenericTableEditorDataModel(final double[] headerValues, final double[] originalTableValues, double[] modifiedTableValues, boolean switchAxis) {
        this.switchAxis = switchAxis;
        this.tableValues = originalTableValues;
        this.headerValues = headerValues;
        this.modifiedTableValues = modifiedTableValues;
    }

    public boolean isSwitchAxis() {
        return switchAxis;
    }

    /**
     * Only the modified series changes; the original values stay as they were when the chart first
     * draws them.
     */
    public void setValue(int column, double value) {
        this.modifiedTableValues[column] = value;
        this.datasetChangeListener.datasetChanged(null);
    }

    /**
     * Returns NEGATIVE_INFINITY for an empty array, just as getMinValue returns POSITIVE_INFINITY.
     */
    private static double getMaxValue(double[] array) {
        double max = Double.NEGATIVE_INFINITY;
        for (double v : array)
            if (v > max)
                max = v;
        return max;
    }

    public static double getMinValue(double[] array) {
        double min = Double.POSITIVE_INFINITY;
        for (double v : array)
            if (min > v)
                min = v;
        return min;
    }

    /**
     * The interval bounds ignore the series and item indices and always use the first and last
     * array elements, so every item reports the same start and end.
     */
    public Number getStartX(int i, int i1) {
        if (switchAxis) {
            return tableValues[0];
        }
        return headerValues[0];
    }

    public double getStartXValue(int i, int i1) {
        if (switchAxis) {
            return tableValues[0];
        }
        return headerValues[0];
    }

    public Number getEndX(int i, int i1) {
        if (switchAxis) {
            return tableValues[tableValues.length-1];
        }
        return headerValues[headerValues.length-1];
    }

    public double getEndXValue(int i, int i1) {
        if (switchAxis) {
            return tableValues[tableValues.length-1];
        }
        return headerValues[headerValues.length-1];
    }

    public Number getStartY(int i, int i1) {
        if (switchAxis) {
            return headerValues[0];
        }
        return tableValues[0];    }

    public double getStartYValue(int i, int i1) {
        if (switchAxis) {
            return headerValues[0];
        }
        return tableValues[0];    }

    public Number getEndY(int i, int i1) {
        if (switchAxis) {
            return headerValues[headerValues.length-1];
        }
        return tableValues[headerValues.length-1];
    }

    public double getEndYValue(int i, int i1) {
        if (switchAxis) {
            return headerValues[headerValues.length-1];
        }
        return tableValues[headerValues.length-1];
    }

    public DomainOrder getDomainOrder() {
        return DomainOrder.NONE;
    }

    /**
     * Both series report the original array's length, so the modified array must be at least that
     * long.
     */
    public int getItemCount(int i) {
        return tableValues.length;
    }

    /**
     * In switch mode the series index picks original or modified values for x; otherwise x is
     * always the position index, for both series.
     */
    public Number getX(int i, int i1) {
        if (switchAxis) {
            if (i == 0) {
                return tableValues[i1];
            }
            return modifiedTableValues[i1];
        }
        return headerValues[i1];
    }

    public double getXValue(int i, int i1) {
        return getX(i, i1).doubleValue();
    }

    public Number getY(int i, int i1) {
        if (switchAxis) {
            return headerValues[i1];
        }
        if (i == 0) {
            return tableValues[i1];
        }
        return modifiedTableValues[i1];
    }

    /**
     * The modified values count only in switch mode; otherwise MAX_VALUE keeps them out. A
     * positive minimum is clamped to 0, so values 3 and 5 give 0, while -2 stays -2.
     */
    public double getMinTableValue() {
        double minTable = getMinValue(tableValues);
        double minModifiedTable = switchAxis ? getMinValue(modifiedTableValues) : Double.MAX_VALUE;
        double min = minTable < minModifiedTable ? minTable : minModifiedTable;

        return min > 0 ? 0 : min;
    }

    /**
     * The maximum is scaled by 1.1 to leave headroom above the highest point: a maximum of 10
     * gives 11.
     */
    public double getMaxTableValue() {
        double maxTable = getMaxValue(tableValues);
        double maxModifiedTable = switchAxis ? getMaxValue(modifiedTableValues) : Double.MIN_VALUE;
        double max = maxTable > maxModifiedTable ? maxTable : maxModifiedTable;
        return max * 1.1d;
    }

    /**
     * Returns the modified value, which is what OK writes back; original values cannot be read
     * through here.
     */
    public double getTableValue(int idx) {
        return modifiedTableValues[idx];
    }

    public double getYValue(int i, int i1) {
        return getY(i, i1).doubleValue();
    }

    /**
     * The count is fixed at two, matching the original and modified series that getX and getY pick
     * by series index.
     */
    public int getSeriesCount() {
        return 2;
    }

    /**
     * Both series share the empty key, and indexOf always answers 0.
     */
    public Comparable getSeriesKey(int i) {
        return "";
    }

    public int indexOf(Comparable comparable) {
        return 0;
    }

    public void addChangeListener(DatasetChangeListener datasetChangeListener) {
        this.datasetChangeListener = datasetChangeListener;
    }

    public void removeChangeListener(DatasetChangeListener datasetChangeListener) {
    }

    public DatasetGroup getGroup() {
        return null;
    }

    public void setGroup(DatasetGroup datasetGroup) {
    }
}

/*
 * Adapts a two-axis scalar map into a single-series JFreeChart dataset that gives x, y, z and cell
 * bounds for each item. Values are stored row by row: axis 0 gives the rows (y) and axis 1 the
 * columns (x), so item i has x index i % xs.length and y index i / xs.length. setScalarMap copies
 * the values on every call, but it re-reads the axis arrays and sigma references only when the
 * axis objects change. When sigma references are present, each y is multiplied by its column's
 * sigma reference. setScalarMap fires no event, so listeners only learn of changes through
 * update().
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.scalars.ScalarMap;

import org.jfree.data.DomainOrder;
import org.jfree.data.Range;
import org.jfree.data.RangeInfo;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.DatasetGroup;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYZDataset;

public class ScalarMapXYZDataSet implements TimeSeriesChartBeanModel, IntervalXYDataset, XYZDataset, RangeInfo {
	/**
	 * Holds DatasetChangeListener instances in an untyped list, which is why update() casts each
	 * entry.
	 */
	private final List datasetChangeListeners = new ArrayList();

	/**
	 * The axis objects from the last read are kept so that setScalarMap can compare them by
	 * identity and skip re-reading xs, ys and the sigma references.
	 */
	private Floats xDomainAxis = null;
	private Floats yDomainAxis = null;
	private float[] xs = Clasz.floats.emptyArray();
	private float[] ys = Clasz.floats.emptyArray();
	/**
	 * Null means no scaling, and getSigmaReference then returns 1. Otherwise there is one entry
	 * per x column, as the assert in setScalarMap expects.
	 */
	private float[] sigmaReferences = Clasz.floats.emptyArray();
	private float[] values = Clasz.floats.emptyArray();
	private String name = "none";

	/**
	 * Applied to xs only when the axes are re-read, so a new multiplier has no effect until
	 * setScalarMap sees different axis objects.
	 */
	private float xAxisUnitConversionMultiplier = 1f;


	public void setScalarMap(ScalarMap scalarMap) throws IOException {
        // Only null or a map with exactly two domain axes is accepted.
        Arguments.require.isTrue(scalarMap == null || 2 == scalarMap.getDomainAxisCount());
        // A null map empties values but keeps xs and ys, so getItemCount becomes 0 while
        // getScanWidth still reports the old width.
        if (scalarMap == null) {
            values = Clasz.floats.emptyArray();
            return;
        }

        // The existing array is reused when the size is unchanged, to avoid allocating on repeated
        // updates.
        if (values.length != scalarMap.size()) values = new float[scalarMap.size()];
        scalarMap.getValues().read(values);
        // This compares references, not contents: with the same axis objects, xs, ys and
        // sigmaReferences stay as they were last read.
        if (yDomainAxis == scalarMap.getDomainAxis(0) && xDomainAxis == scalarMap.getDomainAxis(1)) {
            return;
        }
        // update yDomainAxis, used to see if the ys and xs array should be updated
        yDomainAxis = scalarMap.getDomainAxis(0);
        xDomainAxis = scalarMap.getDomainAxis(1);


        Floats sigmaReferences = scalarMap.getSigmaReference();
        if (sigmaReferences == null) {
            this.sigmaReferences = null;
        } else {
            if (this.sigmaReferences == null || this.sigmaReferences.length != sigmaReferences.size()) {
                this.sigmaReferences = new float[sigmaReferences.size()];
            }
            assert sigmaReferences.size() == xDomainAxis.size();
            sigmaReferences.read(this.sigmaReferences);
        }

        if (xDomainAxis.size() != xs.length) xs = new float[xDomainAxis.size()];
		if (yDomainAxis.size() != ys.length) ys = new float[yDomainAxis.size()];

		// read domainAxis data
		xDomainAxis.read(xs);
		// A multiplier of 1 would leave xs unchanged, so the conversion is skipped in that case.
		if ( xAxisUnitConversionMultiplier != 1f )
			FloatArrayUtils.applyUnitConversion(xs, 0, xs.length, xAxisUnitConversionMultiplier, 0f );

		yDomainAxis.read(ys);
	}


	public void setXAxisUnitConversionMultiplier(final float xAxisUnitConversionMultiplier ) {
		this.xAxisUnitConversionMultiplier = xAxisUnitConversionMultiplier;
	}

	public void setName(final String name) {
		this.name = name;
	}

    public Number getStartX(final int i, final int i1) {
        return packDouble(getStartXValue(i, i1));
    }


    /**
     * The left edge of a cell is half the gap to the previous column; the first column mirrors the
     * gap to the next one. For example, with xs = {0, 10, 30}, index 0 gives 0 - 5 = -5 and index
     * 2 gives 30 - 10 = 20. At least two columns are needed for index 0.
     */
    public double getStartXValue(final int series, final int item) {
        if (series != 0) throw new IllegalArgumentException("series != 0");
        final int index = item % xs.length;

        // take distance between the first to datum positions and subtract half of this distance as start.
        if (index == 0) {
            return xs[0]- (xs[1] - xs[0])/2d;
        } else {
            return xs[index] - (xs[index] - xs[index-1]) / 2d;
        }
    }

    public Number getEndX(final int series, final int item) {
        return packDouble(getEndXValue(series, item));
    }

    /**
     * The right edge of a cell is half the gap to the next column; the last column mirrors the gap
     * to the previous one. With xs = {0, 10, 30}, index 0 gives 5 and index 2 gives 30 + 10 = 40.
     */
    public double getEndXValue(final int series, final int item) {
        if (series != 0) throw new IllegalArgumentException("series != 0");
        final int index = item % xs.length;

        // take distance between the last to datum positions and add half of this distance as end.
        if (index == xs.length - 1) {
            return xs[index]+ (xs[index] - xs[index-1])/2d;
        } else {
            return xs[index] + (xs[index + 1] - xs[index]) / 2d;
        }

    }


    public Number getStartY(final int series, final int item) {
        return packDouble(getStartYValue(series, item));
    }


    /**
     * The neighbouring rows are scaled by the same column sigma as this cell. For example, with ys
     * = {1, 2, 4}, three columns, sigma 2 and item 4: index 1 gives y = 4, and the start is 4 - (4
     * - 2) / 2 = 3.
     */
    public double getStartYValue(final int series, final int item) {
        if (series != 0) throw new IllegalArgumentException("series != 0");
        final int index = item / xs.length;
        final float sigmaReference = getSigmaReference(item);


       final float y = ys[index]*sigmaReference;
        // take distance between the first to datum positions and subtract half of this distance as start.
        if (index == 0) {
            return y- (ys[1]*sigmaReference - y)/2f;
        } else {
            return y - (y - ys[index-1]*sigmaReference) / 2f;
        }
    }

    public Number getEndY(final int series, final int item) {
        return packDouble(getEndYValue(series, item));
    }

    /**
     * Using the same example, item 4 (row 1, which is not the last row) gives 4 + (8 - 4) / 2 = 6.
     * The last row mirrors the gap below it.
     */
    public double getEndYValue(final int series, final int item) {
        if (series != 0) throw new IllegalArgumentException("series != 0");
        final int index = item / xs.length;

        final float sigmaReference = getSigmaReference(item);
        final float y = ys[index]*sigmaReference;
        // take distance between the last to datum positions end add half of this distance as end.
        if (index == ys.length -1) {
            return y+ (y - ys[index-1]*sigmaReference)/2f;
        } else {

            return y + (ys[index+1]*sigmaReference - y) / 2f;
        }
    }



	/**
	 * The sigma reference is chosen by the x column (item % width), so every row in a column
	 * shares one scale.
	 */
	private float getSigmaReference(int item) {
		final float[] sigmaReferences = this.sigmaReferences;
		if (sigmaReferences == null)
			return 1f;

		return sigmaReferences[item % xs.length];
	}


	public void addChangeListener(final DatasetChangeListener datasetChangeListener) {
		datasetChangeListeners.add(datasetChangeListener);
	}

	public void removeChangeListener(final DatasetChangeListener datasetChangeListener) {
		datasetChangeListeners.remove(datasetChangeListener);
	}

	public DatasetGroup getGroup() {
		return null;
	}

	public void setGroup(final DatasetGroup datasetGroup) {
	}


	// assume the domain axis are only used when a datapoint is present. so, all axis data is always within a valid range.
	public double getRangeLowerBound(final boolean includeInterval) {
		// With sigma references, the bound is taken over every product y * sigma, so a negative
		// sigma can turn the largest y into the minimum.
		if (sigmaReferences == null) return FloatArrayUtils.minSkipNaN(ys);

		float min = Float.POSITIVE_INFINITY;
		for (float sigmaReference : sigmaReferences) {
			for (float y : ys) {
				final float v =  y * sigmaReference;
				min = Math.min(min, v);
			}
		}
		// When ys or sigmaReferences is empty, no product is formed and 0 is returned.
		if (min == Float.POSITIVE_INFINITY) return 0;
		return min;
	}

	public double getRangeUpperBound(final boolean includeInterval) {
		if (sigmaReferences == null) return FloatArrayUtils.maxSkipNaN(ys);

		float max = Float.NEGATIVE_INFINITY;
		for (float sigmaReference : sigmaReferences) {
			for (float y : ys) {
				final float v = y * sigmaReference;
				max = Math.max(max, v);
			}
		}
		// When nothing is found, 1 is returned, so an empty dataset reports the range 0 to 1.
		if (max == Float.NEGATIVE_INFINITY) return 1d;
		return max;
	}

	public Range getRangeBounds(final boolean includeInterval) {
		return new Range(getRangeLowerBound(includeInterval), getRangeUpperBound(includeInterval));
	}


	/**
	 * Each listener gets its own event, with this object as both the source and the dataset.
	 */
	public void update() {
		for (final Object datasetChangeListener : datasetChangeListeners) {
			((DatasetChangeListener) datasetChangeListener).datasetChanged(new DatasetChangeEvent(this, this));
		}
	}

    /**
     * These three setters are required by TimeSeriesChartBeanModel and have no effect here.
     */
    public void setShowUnreliableValuesInChart(boolean showUnreliableValuesInChart) {
    }

    public void setDatumIsLocal(boolean datumIsLocal) {
    }

    public void setIncludeUnreliableValuesInRange(boolean includeUnreliableValuesInRange) {
    }

    public Object getSeries(int i) {
        return null;
    }

    public Number getZ(int i, int i1) {
        return packDouble(getZValue(i, i1));
    }


    /**
     * values is indexed directly by item, so z needs no row or column split.
     */
    public double getZValue(final int series, final int item) {
        if (series != 0) throw new IllegalArgumentException("series != 0");

        return values[item];
    }


	/** Reduces number of indirections (iterative use)*/
	public float getZValueForXYIndices( final int yIndex, final int xIndex ) {

		final int index = yIndex*xs.length+xIndex;

		if (index >= values.length)
			return Float.NaN;

		return values[index];
	}


	public float getXValue( final int index ) {
		return xs[index];
	}


	public float getYValue( final int index ) {
		return ys[index];
	}


	public int getClosestIndexY(final float y) {
		return FloatArrayUtils.binarySearchClosest(this.ys, y);
	}



	/**
	 * An x outside [min, max] of xs is shifted by 360 once before the search. For example, with xs
	 * spanning 0 to 359, x = -10 is searched as 350.
	 */
	public int getClosestIndexX(final float x) {
		final float minX = FloatArrayUtils.minSkipNaN(xs);
		final float maxX = FloatArrayUtils.maxSkipNaN(xs);
		float x2 = x;
		if (x < minX) {
			x2= x + 360f;
		} else if (x > maxX) {
			x2 = x - 360f;
		}
		return FloatArrayUtils.binarySearchClosest(this.xs, x2);
	}


	public DomainOrder getDomainOrder() {
        return DomainOrder.NONE;
    }



	/**
	 * Equals rows times columns while values matches the axes, because every cell is one item.
	 */
	public int getItemCount(final int i) {
        return this.values.length;
    }

    public Number getX(final int series, final int item) {
        return packDouble(getXValue(series, item));
    }

    public double getXValue(final int series, final int item) {
        if (series != 0) throw new IllegalArgumentException("series != 0");


        // Because of the modulo, all rows repeat the same x positions.
        return xs[item % xs.length];
    }

    public Number getY(final int series, final int item) {
        return packDouble(getYValue(series, item));
    }

    public double getYValue(final int series, final int item) {
        if (series != 0) throw new IllegalArgumentException("series != 0");

        // Example: with width 3, item 7 is row 2, and its y is ys[2] times the sigma of column 1.
        return ys[item / xs.length] * getSigmaReference(item);
    }

    public int getSeriesCount() {
        return 1;
    }

    public Comparable getSeriesKey(int i) {
        return this.name;
    }

    public int indexOf(Comparable comparable) {
        return 0;
    }

    /**
     * NaN cells reach callers as null instead of a NaN Double.
     */
    private static Double packDouble(final double value) {
        return Double.isNaN(value) ? null : new Double(value);
    }


	/**
	 * Returns the first ys entry unscaled by sigma; this is the smallest value only when ys
	 * ascends.
	 */
	public float getMinY() {
		if ( ys==null || ys.length == 0)
			return Float.NaN;

		return ys[0];
	}

	/**
	 * Returns the last ys entry unscaled by sigma; this is the largest value only when ys ascends.
	 */
	public float getMaxY() {
		if ( ys==null || ys.length == 0)
			return Float.NaN;

		return ys[ys.length -1];
	}


	// consistency is not checked
	public int getScanWidth() {
		// This is the row width used in every item-to-index calculation above.
		return xs.length;
	}
}

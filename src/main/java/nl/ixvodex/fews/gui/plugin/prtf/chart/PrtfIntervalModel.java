/*
 * Exposes one fixed double array as a single-series IntervalXYDataset whose x value is the item
 * index and whose y value is the array element. Every item's interval starts at x 0 and y 0 and
 * ends at its own x and y. Items past the end give NaN from the primitive getters, and the Number
 * getters turn NaN into null through packDouble. The data is fixed at construction, so registered
 * listeners are stored but never notified.
 */
package nl.ixvodex.fews.gui.plugin.prtf.chart;

import java.util.ArrayList;
import java.util.List;

import org.jfree.data.DomainOrder;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.DatasetGroup;
import org.jfree.data.xy.IntervalXYDataset;

public class PrtfIntervalModel implements IntervalXYDataset
{
	private final String name;
	private final List datasetChangeListeners = new ArrayList();
	/**
	 * This is the caller's array itself, not a copy.
	 */
	private final double[] yvalues;
	private final double[] xvalues;

	public PrtfIntervalModel(String name, double[] values)
	{
		if (values == null) throw new IllegalArgumentException("values missing");
		this.name = name;
		yvalues = values;
		xvalues = new double[values.length];
		// The x values are the indexes, so three values give x = 0, 1, 2, which is why the domain
		// order is ascending.
		for (int i = 0; i < xvalues.length; i++) xvalues[i] = i;
	}

	public Number getStartX(int series, int item)
	{
		return packDouble(getStartXValue(series, item));
	}

	public double getStartXValue(int series, int item)
	{
		// Every item's interval starts at x 0, whatever the item.
		return 0;
	}

	public Number getEndX(int series, int item)
	{
		return packDouble(getEndXValue(series, item));
	}

	public double getEndXValue(int series, int item)
	{
		return getXValue(series, item);
	}

	public Number getStartY(int series, int item)
	{
		return packDouble(getStartYValue(series, item));
	}

	public double getStartYValue(int series, int item)
	{
		// Every y interval starts at zero and ends at the item's value.
		return 0;
	}

	public Number getEndY(int series, int item)
	{
		return packDouble(getEndYValue(series, item));
	}

	public double getEndYValue(int series, int item)
	{
		return getYValue(series, item);
	}

	public DomainOrder getDomainOrder()
	{
		return DomainOrder.ASCENDING;
	}

	// cf. XYSeriesModel

	public int getItemCount(int series)
	{
		return yvalues.length;
	}

	public Number getX(int series, int item)
	{
		return packDouble(getXValue(series, item));
	}

	public double getXValue(int series, int item)
	{
		// items beyond the end yield NaN
		if (item >= xvalues.length) return Double.NaN;
		return xvalues[item];
	}

	public Number getY(int series, int item)
	{
		return packDouble(getYValue(series, item));
	}

	public double getYValue(int series, int item)
	{
		if (item >= yvalues.length) return Double.NaN;
		return yvalues[item];
	}

	// cf. SeriesModel

	public int getSeriesCount()
	{
		// There is always exactly one series, so every series argument in this class is ignored.
		return 1;
	}

	public String getSeriesKey(int series)
	{
		return name;
	}

	public int indexOf(Comparable seriesKey)
	{
		// the chart library looks the one series up by its name
		return name != null && name.equals(seriesKey) ? 0 : -1;
	}

	// cf. Dataset

	public void addChangeListener(DatasetChangeListener listener)
	{
		// No method in this class notifies these listeners; the data never changes after
		// construction.
		datasetChangeListeners.add(listener);
	}

	public void removeChangeListener(DatasetChangeListener listener)
	{
		datasetChangeListeners.remove(listener);
	}

	public DatasetGroup getGroup()
	{
		// There is no group; setGroup below ignores its argument.
		return null;
	}

	public void setGroup(DatasetGroup group)
	{
	}

	// NaN is returned as null

	private Double packDouble(double value)
	{
		// A null Number marks the value as missing to the chart.
		if (Double.isNaN(value))
			return null;
		else
			return new Double(value);
	}
}

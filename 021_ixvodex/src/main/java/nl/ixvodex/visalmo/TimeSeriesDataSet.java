/*
 * Presents a TimeSeriesArrays collection to JFreeChart as an interval XY dataset, with each array
 * in the collection forming one series. The X value of every item is its index within the array,
 * returned as a Long, so start X, end X and plain X are always the same. Y, start Y and end Y are
 * also one value: the array's float at that index, or null when the array marks it missing. Series
 * and item counts are read from the wrapped collection on each call, so they follow whatever it
 * holds at that moment.
 */
package nl.ixvodex.visalmo;

import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.DatasetGroup;
import org.jfree.data.xy.AbstractIntervalXYDataset;

public class TimeSeriesDataSet extends AbstractIntervalXYDataset
{

	private final TimeSeriesArrays timeSeriesArrays;


	public TimeSeriesDataSet(TimeSeriesArrays timeSeriesArrays)
	{
		// Checked here so the accessors below can dereference the field without testing it.
		if (timeSeriesArrays == null) throw new NullPointerException("argument timeSeriesArrays");
		this.timeSeriesArrays = timeSeriesArrays;
	}


	public Number getStartX(int series, int item)
	{
		return new Long(item);
	}

	public Number getEndX(int series, int item)
	{
		return new Long(item);
	}

	public Number getStartY(int series, int item)
	{
		TimeSeriesArray floatArray = timeSeriesArrays.get(series);
		if (floatArray.isMissingValue(item))
			return null;
		return new Float(floatArray.getValue(item));
	}

	public Number getEndY(int series, int item)
	{
		TimeSeriesArray floatArray = timeSeriesArrays.get(series);
		if (floatArray.isMissingValue(item))
			return null;
		return new Float(floatArray.getValue(item));
	}

	public int getItemCount(int series)
	{
		return timeSeriesArrays.get(series).size();
	}

	public Number getX(int series, int item)
	{
		return new Long(item);
	}

	public Number getY(int series, int item)
	{
		TimeSeriesArray floatArray = timeSeriesArrays.get(series);
		if (floatArray.isMissingValue(item))
			return null;
		return new Float(floatArray.getValue(item));
	}

	public int getSeriesCount()
	{
		return timeSeriesArrays.size();
	}

	public int indexOf(Comparable seriesKey)
	{
		throw new UnsupportedOperationException(
				"indexOf(Comparable seriesKey) not supported yet !");
	}

	@Override
	public String getSeriesKey(int series)
	{
		return "temp";
	}

	public void addChangeListener(DatasetChangeListener datasetChangeListener)
	{

	}

	public void removeChangeListener(DatasetChangeListener datasetChangeListener)
	{

	}

	public DatasetGroup getGroup()
	{
		return null;
	}

	public void setGroup(DatasetGroup datasetGroup)
	{

	}
}

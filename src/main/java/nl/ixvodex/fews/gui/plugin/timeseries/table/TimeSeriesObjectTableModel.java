/*
 * Read-only table model for one location's non-scalar series, with one column per series and rows
 * up to the longest series. The constructor asks the listeners for a TableSeries per array. For
 * each column it records whether the series' parameter group has a datum and that datum in display
 * units. getValueAt formats each cell with its column's NumberFormat. It adds a datum to the value
 * when datums are not shown locally.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.timeseries.api.TableSeries;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class TimeSeriesObjectTableModel extends AbstractTableModel
{
	/**
	 * getValue is always called with this constant as its first argument, so every cell reads that
	 * one index of its series.
	 */
	private static final int FIRST_SERIES_INDEX =0;
	/**
	 * Length of the longest TableSeries, set in the constructor.
	 */
	private int rowCount=0;
	/**
	 * Indexed by column, so it needs at least one entry per series.
	 */
	private final NumberFormat[] numberFormats;
	private ArrayList<TableSeries> list = new ArrayList<TableSeries> (0);
	private boolean[] timeSeriesHasDatum;
	/**
	 * Datum per column in display units, or 0 when the column has none.
	 */
	private double[] localDatums;
	private boolean datumLocal=true;

	public TimeSeriesObjectTableModel(final TimeSeriesArrays timeSeriesArrays, final NumberFormat[] numberFormats,
		final TimeSeriesObjectListeners timeSeriesObjectListeners)
	{
		super();
		if (timeSeriesArrays==null)
			throw new NullPointerException("argument timeSeriesArrays");
		if (timeSeriesArrays.containsScalars())
			throw new IllegalArgumentException("timeSeriesArrays containsScalars !");

		this.numberFormats=numberFormats;

		addTableModelListener(new TableModelListener()
		{
			public void tableChanged(final TableModelEvent e)
			{
			}
		});

		timeSeriesHasDatum=new boolean[timeSeriesArrays.size()];
		localDatums=new double[timeSeriesArrays.size()];

		final int n=timeSeriesArrays.size();
		for (int i=0;i<n;i++)
		{
			final TimeSeriesArray floatArray=timeSeriesArrays.get(i);
			// The listeners must return a TableSeries, or the cast fails.
			final Object object= timeSeriesObjectListeners.fireGetSeriesObject(floatArray);
			final TableSeries objectSeries = (TableSeries)object;
            rowCount=Math.max(rowCount,objectSeries.getLength());
			list.add(i,objectSeries);

			final double localDatum=getLocalDatum(floatArray);
			// this marker value means no datum is defined
			if (localDatum==-9.223372036854776E18)
			{
				timeSeriesHasDatum[i]=false;
				localDatums[i]= 0;
			}
			else
			{
				timeSeriesHasDatum[i]=true;
				localDatums[i]=localDatum;
			}
		}

	}

	/**
	 * For a FEWS header whose parameter group has a datum, takes the location's geo point z
	 * narrowed to float, converted by the group's display unit conversion when one is set. In
	 * every other case it returns the no-datum marker.
	 */
	private static double getLocalDatum(final TimeSeriesArray floatArray)
	{
		final TimeSeriesHeader header=floatArray.getHeader();
		if (header instanceof FewsTimeSeriesHeader)
		{
			final FewsTimeSeriesHeader fewsHeader=(FewsTimeSeriesHeader)header;
			final boolean hasDatum=fewsHeader.getParameter().getGroup().hasDatum();
			if (hasDatum)
			{
				final float datum=(float)fewsHeader.getLocation().getGeoPoint().getZ();
				final UnitConversion displayUnitConversion= fewsHeader.getParameter().getGroup().getDisplayUnitConversion();
				if (displayUnitConversion == null)
					return datum;
				else
				{
					return displayUnitConversion.convert(datum);
				}
			}
		}
		return -9.223372036854776E18;
	}

	public int getColumnCount()
	{
		return list.size();
	}

	public int getRowCount()
	{
		return rowCount;
	}

	/**
	 * Column -1 gives null and a NaN value gives an empty string. Without a datum, or with local
	 * datums, the raw value is formatted. Otherwise the series' per-row datum is added when the
	 * series has one, or the location datum when it does not, and a NaN datum leaves the value as
	 * it is. For example, value 1.5 with datum 10.0 formats 11.5.
	 */
	public Object getValueAt(final int rowIndex,final int columnIndex)
	{
		if (columnIndex==-1)	return null;
		final TableSeries objectSeries=list.get(columnIndex);
		final float value=(float)objectSeries.getValue(FIRST_SERIES_INDEX, rowIndex);
		if (Float.isNaN(value))	return "";
		if (!timeSeriesHasDatum[columnIndex])
			return numberFormats[columnIndex].format(value);
		if (datumLocal)
			return numberFormats[columnIndex].format(value);
		else
		{
			double z;
			if (objectSeries.hasDatum())
			{
				z =objectSeries.getDatum(rowIndex);
			}
			else
				z=localDatums[columnIndex];
			if (Double.isNaN(z))
				return numberFormats[columnIndex].format(value);
			else
				return numberFormats[columnIndex].format(value+z);
		}
	}

	public void setValueAt(final Object aValue,final int rowIndex,final int columnIndex)
	{
		throw new UnsupportedOperationException();
	}

	public String getColumnName(final int column)
	{
		return "";
	}

	public boolean isCellEditable(final int rowIndex,final int columnIndex)
	{
		return false;
	}

	/**
	 * Affects only later getValueAt calls; no table change event is fired here.
	 */
	public void setDatumLocal(final boolean datumLocal)
	{
		this.datumLocal=datumLocal;
	}
}

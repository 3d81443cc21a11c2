package nl.ixvodex.archive.util.metadata.netcdf;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.archive.StatisticsComplexType;

/**
 * Statistics collected for the time series of one NetCDF file: the threshold crossings per series.
 */
public class TimeSeriesStatistics
{
	private final List<ThresholdCrossings> thresholdCrossings = new ArrayList<ThresholdCrossings>();

	public TimeSeriesStatistics()
	{
	}

	/**
	 * Appends the crossings in list order; a null list adds nothing.
	 */
	public void add( final List<ThresholdCrossings> crossings )
	{
		if( crossings == null )
		{
			return;
		}
		thresholdCrossings.addAll( crossings );
	}

	public List<ThresholdCrossings> getThresholdCrossings()
	{
		return thresholdCrossings;
	}

	/**
	 * True when any series crossed the threshold with this id.
	 */
	public boolean isThresholdCrossed( final String thresholdId )
	{
		for( ThresholdCrossings crossings : thresholdCrossings )
		{
			if( crossings.getThresholdCrossingIds().contains( thresholdId ) )
			{
				return true;
			}
		}
		return false;
	}

	public StatisticsComplexType createComplexType()
	{
		StatisticsComplexType complexType = new StatisticsComplexType();
		for( ThresholdCrossings crossings : thresholdCrossings )
		{
			complexType.addThresholdCrossings( crossings.createComplexType() );
		}
		return complexType;
	}
}

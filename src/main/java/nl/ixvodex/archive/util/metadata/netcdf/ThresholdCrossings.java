package nl.ixvodex.archive.util.metadata.netcdf;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.archive.util.ArchiveCastorUtils;
import nl.ixvodex.fews.castor.archive.StatisticsHeaderComplexType;
import nl.ixvodex.fews.castor.archive.ThresholdCrossingComplexType;
import nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType;
import nl.ixvodex.util.TimeZoneUtils;

/**
 * The threshold crossings of one time series, keyed by location, parameter, ensemble and member.
 */
public class ThresholdCrossings
{
	private final String locationId;
	private final String parameterId;
	private final String ensembleId;
	private final String ensembleMemberId;
	private final List<ThresholdCrossing> thresholdCrossings = new ArrayList<ThresholdCrossing>();
	private long startTime = Long.MIN_VALUE;
	private long endTime = Long.MIN_VALUE;

	public ThresholdCrossings( final String locationId, final String parameterId, final String ensembleId, final String ensembleMemberId )
	{
		this.locationId = locationId;
		this.parameterId = parameterId;
		this.ensembleId = ensembleId;
		this.ensembleMemberId = ensembleMemberId;
	}

	public void addThresholdCrossing( final ThresholdCrossing thresholdCrossing )
	{
		thresholdCrossings.add( thresholdCrossing );
	}

	/**
	 * The ids of the crossed thresholds, in the order they were added; an id crossed twice is
	 * listed twice.
	 */
	public List<String> getThresholdCrossingIds()
	{
		List<String> ids = new ArrayList<String>( thresholdCrossings.size() );
		for( ThresholdCrossing thresholdCrossing : thresholdCrossings )
		{
			ids.add( thresholdCrossing.getThresholdId() );
		}
		return ids;
	}

	/**
	 * The period of the data set the crossings were found in; written with the crossings when set.
	 */
	public void setStartTime( final long startTime )
	{
		this.startTime = startTime;
	}

	public void setEndTime( final long endTime )
	{
		this.endTime = endTime;
	}

	public boolean isEmpty()
	{
		return thresholdCrossings.isEmpty();
	}

	/**
	 * The castor form: a header with the series key and one element per crossing; start and end
	 * time only when they were set.
	 */
	public ThresholdsCrossingsComplexType createComplexType()
	{
		ThresholdsCrossingsComplexType complexType = new ThresholdsCrossingsComplexType();
		StatisticsHeaderComplexType header = new StatisticsHeaderComplexType();
		header.setLocationId( locationId );
		header.setParameterId( parameterId );
		header.setEnsembleId( ensembleId );
		header.setEnsembleMemberId( ensembleMemberId );
		complexType.setHeader( header );
		if( startTime != Long.MIN_VALUE ) complexType.setStartTime( ArchiveCastorUtils.createDateTime( startTime, TimeZoneUtils.GMT ) );
		if( endTime != Long.MIN_VALUE ) complexType.setEndTime( ArchiveCastorUtils.createDateTime( endTime, TimeZoneUtils.GMT ) );
		for( ThresholdCrossing thresholdCrossing : thresholdCrossings )
		{
			ThresholdCrossingComplexType crossingComplexType = new ThresholdCrossingComplexType();
			crossingComplexType.setThresholdId( thresholdCrossing.getThresholdId() );
			crossingComplexType.setValue( thresholdCrossing.getValue() );
			complexType.addThresholdCrossing( crossingComplexType );
		}
		return complexType;
	}
}

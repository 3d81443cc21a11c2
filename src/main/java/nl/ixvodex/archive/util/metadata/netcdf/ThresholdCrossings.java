package nl.ixvodex.archive.util.metadata.netcdf;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.archive.StatisticsHeaderComplexType;
import nl.ixvodex.fews.castor.archive.ThresholdCrossingComplexType;
import nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType;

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

	public boolean isEmpty()
	{
		return thresholdCrossings.isEmpty();
	}

	/**
	 * The castor form: a header with the series key and one element per crossing. Start and end
	 * time are left out.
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

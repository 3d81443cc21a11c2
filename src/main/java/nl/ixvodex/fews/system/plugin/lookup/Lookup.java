/*
 * Splits multi-location time series into one input map and one output map per output location,
 * then runs a lookup on each pair. A Lookup is built either around a LookupMatrixSet or around an
 * array of critical condition rule criteria; the other is left null, and a default rule set may go
 * with either. performLookup(Map, ArrayList, ArrayList, Map, ArrayList, ArrayList) walks every
 * location in every output Locations entry. It uses the static getSeriesPerLocation to cut both
 * maps down to that location and throws a WorkflowPluginException if any parameter has no series
 * there.
 */
package nl.ixvodex.fews.system.plugin.lookup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformation.TransformationUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class Lookup
{
	private static final Logger log = Logger.getLogger(Lookup.class);

	/**
	 * Exactly one of the matrix set and the critical condition array is non-null, fixed by the
	 * constructor used; the getters return the stored references as they are.
	 */
	private LookupMatrixSet lookUpMatrixSet;
	private LookupRuleCriterias defaultRuleCriterias;
	private LookupRuleCriterias[] criticalConditionRuleCriterias;

	/**
	 * In the shown code this is used only as a label in debug logging and exception messages.
	 */
	private String lookupType;

	/**
	 * Only the matrix set is checked; the rule criteria become the default criteria and may be
	 * null.
	 */
	public Lookup(LookupMatrixSet lookUpMatrixSet, LookupRuleCriterias lookUpRuleCriterias, String lookupType)
	{
		if (lookUpMatrixSet == null)
			throw new IllegalArgumentException("No valid Look up Matrix");

		this.lookupType = lookupType;
		this.lookUpMatrixSet = lookUpMatrixSet;
		this.criticalConditionRuleCriterias = null;
		this.defaultRuleCriterias = lookUpRuleCriterias;
	}

	/**
	 * Only the critical condition array is checked for null; the default criteria and the type
	 * label are stored as given.
	 */
	public Lookup(LookupRuleCriterias[] criticalConditionRuleCriterias, LookupRuleCriterias defaultRuleCriterias, String lookupType)
	{
		if (criticalConditionRuleCriterias == null)
			throw new IllegalArgumentException("No valid Condition Criterias");

		this.lookupType = lookupType;
		this.lookUpMatrixSet = null;
		this.criticalConditionRuleCriterias = criticalConditionRuleCriterias;
		this.defaultRuleCriterias = defaultRuleCriterias;
	}

	public void performLookup(Map seriesIn, Map seriesOut) throws WorkflowPluginException
	{
	}

	public void performLookup(Map seriesIn, ArrayList parametersIn,ArrayList locationsIn, Map seriesOut, ArrayList parametersOut, ArrayList locationsOut)
			throws WorkflowPluginException
	{
		// TransformationUtils computes the location counts compared below; when the input has at
		// most one location, its series are reused for every output location.
		int maxLocationsOut = TransformationUtils.getMaxLocations(locationsOut);
		int maxLocationsIn = TransformationUtils.getMaxLocations(locationsIn);

		if(log.isDebugEnabled())
			log.debug("Starting " + lookupType);
		// Different counts are allowed only when the input side has at most one location, which
		// getSeriesPerLocation then hands to each output location.
		if (maxLocationsIn != maxLocationsOut && maxLocationsIn > 1)
			throw new WorkflowPluginException(lookupType + " : number of Locations for output as well as for input must be the same");

		int iLength = locationsOut.size();

		for(int i = 0; i< iLength;i++)
		{
			Locations locations = (Locations)locationsOut.get(i);

			int m = locations.size();

			for(int j=0;j<m;j++)
			{
				Location location = locations.get(j);

				HashMap<String, TimeSeriesArrays> newSeriesIn = getSeriesPerLocation(parametersIn, seriesIn, location);
				// Each parameter yields one map entry, so this check only holds if parametersIn
				// names every key of seriesIn; a parameter with no series for this location makes
				// the sizes differ.
				if (seriesIn.size() != newSeriesIn.size())
				{
					throw new WorkflowPluginException(lookupType + ": All Locations should match for output as well as for input, please check " + location.getName());
				}

				HashMap<String, TimeSeriesArrays> newSeriesOut = getSeriesPerLocation(parametersOut,seriesOut,location);
				if (seriesOut.size()!= newSeriesOut.size())
				{
					throw new WorkflowPluginException(lookupType + ": All Locations should match for output as well as for input, please check " + location.getName());
				}

				// The narrowed maps hold one TimeSeriesArrays with a single series per parameter,
				// all for the current location.
				performLookup(newSeriesIn, newSeriesOut);

			}
		}
	}

	public LookupMatrixSet getLookUpMatrixSet()
	{
		return lookUpMatrixSet;
	}

	public LookupRuleCriterias getDefaultRuleCriterias()
	{
		return defaultRuleCriterias;
	}

	public LookupRuleCriterias[] getCriticalConditionRuleCriterias()
	{
		return criticalConditionRuleCriterias;
	}

	/**
	 * For each parameter id, returns a map from that id to a new one-series TimeSeriesArrays for
	 * the given location. Every id in parameters must be a key of series, or the size call throws
	 * a NullPointerException. Headers must be FewsTimeSeriesHeader instances for the cast. Ids
	 * with no matching series are left out of the result, and callers use that to detect a
	 * mismatch.
	 */
	public static HashMap<String, TimeSeriesArrays> getSeriesPerLocation(ArrayList parameters, Map series,
	                                                                     Location location)
	{

		HashMap<String, TimeSeriesArrays> newSeries = new HashMap<String, TimeSeriesArrays>();
		TimeSeriesArrays seriesArrays;
		TimeSeriesArray seriesArray;

		int nPara = parameters.size();
		for(int iPara = 0; iPara<nPara;iPara++)
		{
			String variableId = (String)parameters.get(iPara);
			seriesArrays = (TimeSeriesArrays)series.get(variableId);
			// A parameter with exactly one series is treated as location-independent and used
			// without checking its header; with zero or several, the header location must equal
			// the requested one.
			if (seriesArrays.size() != 1)
			{
				int inumSeriesFloat = seriesArrays.size();
				for(int iSeriesFloat = 0; iSeriesFloat<inumSeriesFloat;iSeriesFloat++)
				{
					seriesArray = seriesArrays.get(iSeriesFloat);
					Location locationId = ((FewsTimeSeriesHeader)seriesArray.getHeader()).getLocation();
					if (locationId.equals(location))
					{
						TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(seriesArray);
						newSeries.put(variableId, timeSeriesArrays);
						// Only the first series whose location matches is taken; later duplicates
						// for the same location are ignored.
						break;
					}
				}
			}
			else
			{
				seriesArray = seriesArrays.get(0);
				TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(seriesArray);
				newSeries.put(variableId, timeSeriesArrays);
			}
		}

		return newSeries;
	}

}

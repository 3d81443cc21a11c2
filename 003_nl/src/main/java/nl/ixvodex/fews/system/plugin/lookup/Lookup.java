package nl.ixvodex.fews.system.plugin.lookup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformation.TransformationUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lookup.
 */
public class Lookup {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Exactly one of lookUpMatrixSet and criticalConditionRuleCriterias is set, depending on which
	 * constructor was used.
	 */
	private LookupMatrixSet lookUpMatrixSet;

	private LookupRuleCriterias[] criticalConditionRuleCriterias;

	private LookupRuleCriterias defaultRuleCriterias;

	private String lookupType;

	/**
	 * Initialise table type lookup
	 *
	 * @param lookUpMatrixSet valid lookup table
	 * @param defaultRuleCriterias default criterias
	 * @param lookupType lookup type
	 */
	public Lookup(LookupMatrixSet lookUpMatrixSet, LookupRuleCriterias defaultRuleCriterias, String lookupType) {

		if (lookUpMatrixSet == null) {
			throw new IllegalArgumentException("No valid Look up Matrix");
		}

		this.lookupType = lookupType;
		this.lookUpMatrixSet = lookUpMatrixSet;
		this.criticalConditionRuleCriterias = null;
		this.defaultRuleCriterias = defaultRuleCriterias;
	}

	/**
	 * Initialise critical value type lookup
	 *
	 * @param criticalConditionRuleCriterias critical condition criterias
	 * @param defaultRuleCriterias default criterias
	 * @param lookupType lookup type
	 */
	public Lookup(LookupRuleCriterias[] criticalConditionRuleCriterias, LookupRuleCriterias defaultRuleCriterias, String lookupType) {

		if (criticalConditionRuleCriterias == null) {
			throw new IllegalArgumentException("No valid Condition Criterias");
		}

		this.lookupType = lookupType;
		this.lookUpMatrixSet = null;
		this.criticalConditionRuleCriterias = criticalConditionRuleCriterias;
		this.defaultRuleCriterias = defaultRuleCriterias;
	}

	/**
	 * Perform the lookup
	 *
	 * @param inputs map of time series arrays input
	 * @param outputs map of time series arrays output
	 *
	 * @throws WorkflowPluginException
	 * 				if the plugin does not perform properly
	 */
	public void performLookup(Map inputs, Map outputs) throws WorkflowPluginException{

	}

	/**
	 * Perform the lookup using ids and locations
	 *
	 * @param inputArrayByIdMap map of time series arrays input
	 * @param inputOrderedIds ordered ids
	 * @param inputOrderedLocations ordered locations
	 * @param outputArrayByIdMap map of time series arrays output
	 * @param outputOrderedIds ordered ids
	 * @param outputOrderedLocations ordered locations
	 *
	 * @throws WorkflowPluginException
	 * 				if the plugin does not perform properly
	 */
	public void performLookup(Map inputArrayByIdMap, ArrayList inputOrderedIds,ArrayList inputOrderedLocations,
							  Map outputArrayByIdMap,ArrayList outputOrderedIds,ArrayList outputOrderedLocations) throws WorkflowPluginException{

		int outMaxLocations = TransformationUtils.getMaxLocations(outputOrderedLocations);
		int inMaxLocations = TransformationUtils.getMaxLocations(inputOrderedLocations);
		if (log.isDebugEnabled()) {
			log.debug("Starting " + lookupType);
		}

		// Counts may differ only when the input has at most one location. That single-location
		// input is then reused for every output location.
		if (inMaxLocations != outMaxLocations) {
			if (inMaxLocations > 1) {
				// output list of locations and input list of locations differ
				throw new WorkflowPluginException(lookupType + " : number of Locations for output as well as for input must be the same");
			}
		}

		//
		// run the lookup table for each location
		//
		for(int index1=0,n1=outputOrderedLocations.size();index1<n1;index1++) {
			Locations outputLocations = (Locations) outputOrderedLocations.get(index1);
			// Calls the two-map performLookup once per output location, with maps holding one
			// series per id.
			for(int index2=0,n2=outputLocations.size();index2<n2;index2++) {
				Location outLocation = (Location) outputLocations.get(index2);
				// get all the points covered in the input and the output which match the current location
				HashMap inputMapSubsetLocation = getSeriesPerLocation(inputOrderedIds,inputArrayByIdMap,outLocation);
				// A smaller subset means some input id had no series at this location.
				if(inputArrayByIdMap.size() != inputMapSubsetLocation.size()) {
					throw new WorkflowPluginException(lookupType + ": All Locations should match for output as well as for input, please check " + outLocation.getName());
				}
				HashMap outputMapSubsetLocation = getSeriesPerLocation(outputOrderedIds,outputArrayByIdMap,outLocation);
				if(outputArrayByIdMap.size() != outputMapSubsetLocation.size()) {
					throw new WorkflowPluginException(lookupType + ": All Locations should match for output as well as for input, please check " + outLocation.getName());
				}
				//
				// call lookup table functionality
				//
				performLookup(inputMapSubsetLocation,outputMapSubsetLocation);
			}
		}
	}

	/**
	 * Get default rule criterias.
	 */
	public LookupRuleCriterias getDefaultRuleCriterias() {
		return defaultRuleCriterias;
	}

	/**
	 * Get lookUpSet.
	 */
	public LookupMatrixSet getLookUpMatrixSet() {
		return lookUpMatrixSet;
	}

	/**
	 * Get criticalConditions.
	 */
	public LookupRuleCriterias[] getCriticalConditionRuleCriterias() {
		return criticalConditionRuleCriterias;
	}

	/**
	 * create a subset of all the points for one location (note the order of ids is still used)
	 *
	 * @param ordereIds ordered ids
	 * @param inputArrayByIdMap map of time series arrays by id
	 * @param outLocation location to select
	 * @return time series arrays by id for the location
	 */
	public static HashMap<String, TimeSeriesArrays> getSeriesPerLocation(ArrayList ordereIds, Map inputArrayByIdMap, Location outLocation) {
		// An arrays with exactly one series is used for every location without checking its
		// location. Otherwise the first series whose header location matches is taken, and an id
		// with no match is left out. An id absent from the map throws NullPointerException.
		HashMap<String,TimeSeriesArrays> newMapByIdsSubsetLocation = new HashMap<String,TimeSeriesArrays>();

		for(int index1=0,n1=ordereIds.size();index1<n1;index1++) {
			String dataId = (String) ordereIds.get(index1);
			TimeSeriesArrays arrays = (TimeSeriesArrays) inputArrayByIdMap.get(dataId);
			if(arrays.size() != 1) {
				for(int index2=0,n2=arrays.size();index2<n2;index2++) {
					TimeSeriesArray singleSeries = (TimeSeriesArray) arrays.get(index2);
					FewsTimeSeriesHeader sourceTimeSeriesHeader= (FewsTimeSeriesHeader) singleSeries.getHeader();
					if(sourceTimeSeriesHeader.getLocation().fastEquals((Entry) outLocation)) {
						newMapByIdsSubsetLocation.put(dataId,new TimeSeriesArrays(singleSeries));
						break;
					}
				}
			} else {
				TimeSeriesArray singleSeries = arrays.get(0);
				newMapByIdsSubsetLocation.put(dataId,new TimeSeriesArrays(singleSeries));
			}
		}

		return newMapByIdsSubsetLocation;
	}

}

/*
 * Provides the shared driver for time-series transformations that run location by location. The
 * public six-argument transform checks that input and output location counts are compatible. For
 * each output location it uses getSeriesPerLocation to pick one array per input id and one per
 * output id. It then hands those per-location maps to the protected three-argument transform,
 * which a subclass must override, since the base version throws. Segments are validated once in
 * the first constructor and kept for subclasses through getSegments.
 */
package nl.ixvodex.fews.system.plugin.transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Transformator {
	private static final Logger log = LogManager.getLogger();
	

	/**
	 * Stays null when the two-argument constructor is used, so getSegments then returns null.
	 */
	private TransformationSegments segments;
	private String transformationRuleId;
	private String transformationType;
	
	
	public Transformator(String transformationRuleId,String transformationType,TransformationSegments segments){
		if (segments ==  null){
			throw new IllegalArgumentException("No valid segments");
		}
		// The validation code decides the outcome: 1 logs a warning and the object is still built,
		// 3 throws, and any other value is accepted without a message.
		switch(segments.validateSegments()){
		    case 1:
			    log.warn(segments.getMessage() + ", check Transformation configuration Id : "+ transformationRuleId);
			    break;
		    case 3:
			    throw new IllegalArgumentException(segments.getMessage() + ", check Transformation configuration Id : "+ transformationRuleId);
		    default:
			    break;
		}
		this.segments = segments;
		this.transformationRuleId = transformationRuleId;
		this.transformationType = transformationType;
	}
	/**
	 * Use of this constructor is only , if you really does not care about the segments.
	 */
	public Transformator(String transformationRuleId,String transformationType){
		// Skips all segment validation; subclasses built this way must not depend on getSegments
		// returning a value.
		this.segments = null;
		this.transformationRuleId = transformationRuleId;
		this.transformationType = transformationType;
		
	}

	public void transform(Map inputSeries, ArrayList inputIds, ArrayList inputLocationSets, Map outputSeries, ArrayList outputIds, ArrayList locationSets) throws WorkflowPluginException{
		int numLocations = TransformationUtils.getMaxLocations(locationSets);
		int numInputLocations = TransformationUtils.getMaxLocations(inputLocationSets);
		
		if (log.isDebugEnabled())
			log.debug("Starting "+ transformationType + " Transformator Id : " + transformationRuleId);
		
		// A single input location is allowed against any number of output locations, because
		// getSeriesPerLocation uses an id's only array regardless of its location. For example, 1
		// input location and 4 output locations pass, while 2 and 4 throw.
		if (numInputLocations != numLocations  && numInputLocations > 1)
			throw new WorkflowPluginException(transformationType + " : number of Locations for output as well as for input must be the same");
		
		for (int i=0, locationSize = locationSets.size(); i< locationSize; i++){
			Locations locations = (Locations)locationSets.get(i);
			for (int j=0, locSize = locations.size(); j < locSize; j++){
				Location location  = (Location)locations.get(j);
				Map timeSeriesInputValuePerLocation = getSeriesPerLocation(inputIds,inputSeries,location);
				// getSeriesPerLocation leaves out an id whose several arrays have no header at
				// this location, so a size smaller than the full map means a location is missing.
				if (inputSeries.size() != timeSeriesInputValuePerLocation.size() )
					throw new WorkflowPluginException(transformationType + ": All Locations should match for output as well as for input, please check " + location.getName());
				Map timeSeriesOutputValuePerLocation = getSeriesPerLocation(outputIds,outputSeries,location);
				if (outputSeries.size() != timeSeriesOutputValuePerLocation.size() )
					throw new WorkflowPluginException(transformationType + ": All Locations should match for output as well as for input, please check " + location.getName());
				// Runs once per output location with maps holding exactly one array per id.
				transform(timeSeriesInputValuePerLocation, inputIds , timeSeriesOutputValuePerLocation);
			}
		}
	}
	
	
	/**
	 * Variant with extra input; it throws unless a subclass overrides it.
	 */
	public void transform(Map inputSeries, ArrayList inputIds, ArrayList inputLocationSets, Map outputSeries, ArrayList outputIds, ArrayList locationSets, Object additionalInput ) throws WorkflowPluginException{
		throw new RuntimeException("Override this function in your class");
	}

	protected void transform(Map inputSeries, ArrayList inputIds, Map outputSeries) throws WorkflowPluginException{
		throw new RuntimeException("Override this function in your class");
	}
	
	
	/**
	 * Passes null ids, so an override reached this way must not use inputIds.
	 */
	protected void transform(Map inputSeries, Map outputSeries) throws WorkflowPluginException{
		transform(inputSeries, null, outputSeries);
	}
	
	protected TransformationSegments getSegments(){
		return segments;
	}

	public String getTransformationType(){
		return transformationType;
	}

	public String getTransformationRuleId(){
		return transformationRuleId;
	}

	/**
	 * For each id, an id with exactly one array keeps that array whatever its location. Otherwise
	 * the arrays are scanned with fastEquals against the location, and the first match is taken.
	 * An id with no match, or with zero arrays, gets no entry. An id absent from timeSeriesPerId
	 * makes seriesArrays null and the size call throws NullPointerException.
	 */
	public static HashMap<String, TimeSeriesArrays> getSeriesPerLocation(ArrayList ids, Map timeSeriesPerId, Location location){
		HashMap<String, TimeSeriesArrays> result = new HashMap<String, TimeSeriesArrays> ();
		for (int idsSize = ids.size(),  i = 0; i < idsSize; i++){
			String id = (String)ids.get(i);
			TimeSeriesArrays seriesArrays = (TimeSeriesArrays)timeSeriesPerId.get(id);
			if (seriesArrays.size() != 1){
				for (int k= 0, seriesSize = seriesArrays.size(); k<seriesSize; k++){
					TimeSeriesArray timeSeriesArray = seriesArrays.get(k);
					FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
					if (header.getLocation().fastEquals((Entry) location)){
						// The break keeps only the first array at this location when several share
						// it.
						result.put(id, new TimeSeriesArrays(timeSeriesArray));	
						break;
					}
				}
			}
			else{
				TimeSeriesArray val = seriesArrays.get(0);
			    result.put(id, new TimeSeriesArrays(val)); 	
			}
		}
		return result;
	}
	
	
	@Override
	public String toString(){
		return " Performing " + transformationType + " Transformation for " + transformationRuleId; 
	}
}

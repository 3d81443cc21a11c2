package nl.ixvodex.fews.system.plugin.transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

/**
 * Base for a single transformation. The shown transform variants with three or seven arguments
 * only throw, so a subclass must override the one its caller uses.
 */
public class Transformator {
    private static final Logger log = Logger.getLogger(Transformator.class);
    private TransformationSegments segments;
    private String transformationRuleId;
    private String transformationType;

    /**
     * 
     * @param String
     *            transformationRuleId
     * @param String
     *            transformationType
     * @param TransformationSegments
     *            segments holds information on start and end date, thresholds
     *            etc
     */
    public Transformator(String transformationRuleId, String transformationType,
            TransformationSegments segments) {
        if (segments==null)
        {
            throw new IllegalArgumentException("No valid segments");
        }
        // 3 = error, 1 = warning
        switch (segments.validateSegments()) {
            // Throwing here keeps an error result from falling into the warning branch. Any code
            // other than 3 or 1 is accepted without a message.
            case 3:
                throw new IllegalArgumentException(segments.getMessage()
                        + ", check Transformation configuration Id : "
                        + transformationRuleId);

            case 1:
                log.warn(segments.getMessage()
                        + ", check Transformation configuration Id : "
                        + transformationRuleId);
                break;
            default:
                break;
        }

        this.segments = segments;
        this.transformationRuleId = transformationRuleId;
        this.transformationType = transformationType;
    }

    /**
     * 
     * @param String
     *            transformationRuleId
     * @param String
     *            transformationType
     */

    public Transformator(String transformationRuleId, String transformationType) {
        // Without segments, getSegments() returns null for this instance.
        this.segments = null;
        this.transformationRuleId = transformationRuleId;
        this.transformationType = transformationType;
    }

    /**
     * 
     * @param Map
     *            seriesIn Map with map of time series as input for the
     *            transformation
     * @param ArrayList
     *            parametersIn Array list of ParameterId representing the
     *            timeseries input for the transformation. It will be used to
     *            access the seriesIn
     * @param ArrayList
     *            locationsIn Array list of LocationId representing the
     *            timeseries input for the transformation
     * @param Map
     *            seriesOut Map with map of time series as output for the
     *            transformation
     * @param ArrayList
     *            parametersOut Array list of ParameterId representing the
     *            timeseries output for the transformation. It will be used to
     *            access the seriesOut
     * @param ArrayList
     *            locationsOut Array list of LocationId representing the
     *            timeseries output for the transformation
     * @exception WorkflowPluginException
     */
    public void transform(Map seriesIn, ArrayList parametersIn,
            ArrayList locationsIn, Map seriesOut, ArrayList parametersOut,
            ArrayList locationsOut) throws WorkflowPluginException {

        int maxLocationsOut = TransformationUtils.getMaxLocations(locationsOut);
        int maxLocationsIn = TransformationUtils.getMaxLocations(locationsIn);
        if (log.isDebugEnabled())
        {
            log.debug("Starting " + this.transformationType + " Transformator Id : "
                + this.transformationRuleId);
        }           

        // One input location may feed any number of output locations. With more than one input
        // location, the counts must be equal. For example, 1 input and 5 outputs passes, while 2
        // inputs and 5 outputs throws.
        if (maxLocationsIn != maxLocationsOut && maxLocationsIn > 1) {
            throw new WorkflowPluginException(transformationType
                    + " : number of Locations for output as well as for input must be the same");
        } else {
            // we have at least one location
            // for each locationOut we loop through all parametersOut
            // we determine the corresponding input via the locations and
            // parameters and calculate the output
            int iLength = locationsOut.size();

            for (int i = 0; i < iLength; i++) {
                Locations locations = (Locations) locationsOut.get(i);
                int m = locations.size();
                for (int j = 0; j < m; j++) {
                    Location outputLocationId = locations.get(j);
                    
                    // get All the TimeSeries per locationId for parametersIn
                    // this are all different ParameterIds (Q,WP WQ,etc)
                    Map<String, TimeSeriesArrays> newSeriesIn = getSeriesPerLocation(parametersIn, seriesIn,
                            outputLocationId);

                    // A parameter with no series at this location is left out of newSeriesIn, so a
                    // size smaller than seriesIn rejects the location. This relies on seriesIn
                    // holding exactly the keys listed in parametersIn.
                    if (seriesIn.size() != newSeriesIn.size()) {
                        throw new WorkflowPluginException(
                                transformationType
                                        + ": All Locations should match for output as well as for input, please check "
                                        + outputLocationId.getName());
                    }
                                  
                    // get All the TimeSeries per locationId for parametersOut
                    // this are all different ParameterIds (Q,WP WQ,etc)

                    Map<String, TimeSeriesArrays> newSeriesOut = getSeriesPerLocation(parametersOut, seriesOut,
                            outputLocationId);

                    if (seriesOut.size() != newSeriesOut.size()) {
                        throw new WorkflowPluginException(
                                transformationType
                                        + ": All Locations should match for output as well as for input, please check "
                                        + outputLocationId.getName());
                    }
                    // everything is OK, now transform
                    transform(newSeriesIn, parametersIn, newSeriesOut);
                }
            }
        }
    }
    
    /**
     * 
     * @param Map
     *            seriesIn Map with map of time series as input for the
     *            transformation
     * @param ArrayList
     *            parametersIn Array list of ParameterId representing the
     *            timeseries input for the transformation. It will be used to
     *            access the seriesIn
     * @param ArrayList
     *            locationsIn Array list of LocationId representing the
     *            timeseries input for the transformation
     * @param Map
     *            seriesOut Map with map of time series as output for the
     *            transformation
     * @param ArrayList
     *            parametersOut Array list of ParameterId representing the
     *            timeseries output for the transformation. It will be used to
     *            access the seriesOut
     * @param ArrayList
     *            allLocationsOut Array list of LocationsId representing the
     *            timeseries output for the transformation
     * @param Object otherData something else you might want to pass along
     * @exception WorkflowPluginException
     */
    public void transform(Map allSeriesIn, ArrayList parametersIn,
            ArrayList locationsIn, Map allSeriesOut, ArrayList parametersOut,
            ArrayList allLocationsOut, Object otherData) throws WorkflowPluginException {
        // No default behaviour. The unchecked exception escapes the WorkflowPluginException
        // contract.
        throw new java.lang.RuntimeException("Override this function in your class");
        
    }
    
    /**
     * transform is the actual transformation method for a specific
     * transformation.
     * 
     * 
     * @param Map
     *            seriesIn Map with map of time series as input for the
     *            transformation
     * @param ArrayList
     *            parametersIn Array list of ParameterId representing the
     *            timeseries input for the transformation. It will be used to
     *            access the seriesIn
     * @param Map
     *            oSeriesOut Map with map of time series as output for the
     *            transformation
     * @exception WorkflowPluginException
     */
    protected void transform(Map allSeriesIn, ArrayList parametersIn, Map allSeriesOut)
            throws WorkflowPluginException {
        // The per-location loop dispatches here, so subclasses driven through the six-argument
        // transform must override this method.
        throw new java.lang.RuntimeException("Override this function in your class");

    }
    /**
     * transform is the actual transformation method for a specific
     * transformation without parameters As an alternative method the other
     * transform method with parametersIn can be used
     * 
     * 
     * @param Map
     *            allSeriesIn Map with map of time series as input for the
     *            transformation
     * @param Map
     *            allSeriesOut Map with map of time series as output for the
     *            transformation
     * @exception WorkflowPluginException
     */
    
    protected void transform(Map allSeriesIn, Map allSeriesOut)
            throws WorkflowPluginException {
        // Passes null for parametersIn, so an override reached this way must cope with a null
        // list.
        transform(allSeriesIn, null, allSeriesOut);
    }
    
    /**
     * 
     * @return TransformationSegments
     */
    protected TransformationSegments getSegments() {
        return this.segments;
    }

    /**
     * 
     * @return String Transformationtype (e.g. AGGREGATION, etc)
     */
    public String getTransformationType() {
        return this.transformationType;
    }

    /**
     * 
     * @return String TransformationId
     */
    public String getTransformationRuleId() {
        return this.transformationRuleId;
    }

    /**
     * Static method to get the correct TimeSeriesArrays based on a certain
     * locationId from a map containing TimeSeriesArrays for at least on
     * LocationId e.g. needed when the TimeSeriesArrays for a transformation
     * should be selected on a distinct location
     * 
     * @param ArrayList
     *            parameters
     * @param Map
     *            series
     * @param Location
     *            locationId
     * @return HashMap with TImeSeriesArrays for the distinct locationId
     */
    public static HashMap<String, TimeSeriesArrays> getSeriesPerLocation(ArrayList parameters, Map series,
            Location location) {
        HashMap<String, TimeSeriesArrays> newSeries = new HashMap<>();
        TimeSeriesArrays srcSeriesArrays;
        int nPara = parameters.size();
        for (int iPara = 0; iPara < nPara; iPara++) {
            String variableId = (String) parameters.get(iPara);
            // Every id in parameters must be a key of series. A missing key gives null here, and
            // the size() call below then throws NullPointerException.
            srcSeriesArrays = (TimeSeriesArrays) series.get(variableId);
            // A parameter with exactly one series is used for every location without checking its
            // header location. This is what lets one input location serve many outputs.
            if (srcSeriesArrays.size() != 1)
            {
                int inumSeriesFloat = srcSeriesArrays.size();
                for (int iSeriesFloat = 0; iSeriesFloat < inumSeriesFloat; iSeriesFloat++) {
                    TimeSeriesArray srcSeriesArray = srcSeriesArrays.get(iSeriesFloat);
                    // Each header must be a FewsTimeSeriesHeader, otherwise the cast throws
                    // ClassCastException.
                    Location locationId = ((FewsTimeSeriesHeader) srcSeriesArray
                            .getHeader()).getLocation();
                    // The first series whose header location matches wins and later duplicates are
                    // ignored. With no match, the parameter is simply absent from the result.
                    if (locationId.equals(location)) {
                        TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(
                                srcSeriesArray);
                        newSeries.put(variableId, timeSeriesArrays);
                        break;
                    }
                }
            }
            else
            {
                TimeSeriesArray srcSeriesArray = srcSeriesArrays.get(0);
                TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(
                        srcSeriesArray);
                newSeries.put(variableId, timeSeriesArrays);
            }            
        }
        return newSeries;

    }

    /**
     * Provide a readable string for the class.
     */
    @Override
    public String toString() {
        return " Performing " + transformationType + " Transformation for "
                + transformationRuleId;
    }


}

/*
 * Keeps transformation segments in insertion order and also indexes each one by its id. Every add
 * overload fills in defaults and passes down to the twelve-argument add, which turns the output
 * flag name into a number, notes whether a location filter is present and stores the segment.
 * getLimitTimeSeries looks up the limit series in the input map, or builds a zero series when no
 * limit variable is set. validateSegments compares every pair of segments for overlapping limits
 * and saves the last conflict text for getMessage.
 */
package nl.ixvodex.fews.system.plugin.transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class TransformationSegments {

    private boolean locationFilterAvailable = false;

    /**
     * A later segment with the same id replaces the map entry, while the list keeps both segments.
     */
    private HashMap map;
    private ArrayList list;
    private String limitVariable;
    static private String emptyString = "";
    private String errMsg = "";
    private static final String DOUBTFUL = "doubtful";
    private static final String UNRELIABLE = "unreliable";


    // Constructor
    public TransformationSegments() {
        map = new HashMap();
        list = new ArrayList();
        limitVariable = "";
    }

    // size
    public int size() {
        return list.size();
    }

    // addSegment
    public TransformationSegment add(String s1, String s2, String s3, Object o1) {
        // Every segment added this way gets id "0", so the map holds only the most recent one. The
        // flag name "-1" matches neither flag name and so becomes flag -1.
        return add(String.valueOf(0), s1, null, null, null, null, s2, s3, String.valueOf(-1), null, o1, null);
    }

    // addSegment
    public TransformationSegment add(String s1, String s2, Float f1, Float f2, HashMap h, String s3, String s4) {
        // The first string after the attributes becomes the unit and the second becomes the output
        // flag name. Value, shape and options are passed as null.
        return add(s1, s2, f1, f2, h, null, s3, null, s4, null);
    }

    public TransformationSegment add(String s1, String s2, Float f1, Float f2, HashMap h1, Float f3, String s3) {

        return add(s1, s2, f1, f2, h1, f3, s3, null);

    }

    public TransformationSegment add(String s1, String s2, Float f1, Float f2, HashMap h1, Float f3, String s3, String sN) {

        return add(s1, s2, f1, f2, h1, f3, s3, sN, String.valueOf(-1), null);

    }

    // Adds a segment with output flag name and options
    public TransformationSegment add(String s1, String s2, Float f1, Float f2, HashMap h1, Float f3, String s3,
                                     String sN, String s4, HashMap h2) {
        return add(s1, s2, f1, f2, h1, f3, s3, sN, s4, h2, null, null);
    }

    // Adds a segment with a user defined result object
    public TransformationSegment add(String _id, String _name, Float _lowerLimit, Float _upperLimit, HashMap _attributes, Float _value, String _unit, String _shape, String _outputFlagName, HashMap _options, Object result) {

        return add(_id, _name, _lowerLimit, _upperLimit, _attributes, _value, _unit, _shape, _outputFlagName, _options, result, null);
    }

    public TransformationSegment add(String _id, String _name, Float _lowerLimit, Float _upperLimit, HashMap _attributes, Float _value, String _unit, String _shape, String _outputFlagName, HashMap _options, Object result, Locations _locations) {
        // getIntFlag calls equalsIgnoreCase on the name, so a null flag name throws a
        // NullPointerException here.
        int intFlag = getIntFlag(_outputFlagName);
        if (_locations != null) {
            // Once any segment has locations this stays true; nothing resets it.
            locationFilterAvailable = true;
        }


        TransformationSegment seg = new TransformationSegment(_id, _name, _lowerLimit, _upperLimit, _attributes, _value, _unit, _shape, intFlag, _options, result, _locations);
        list.add(seg);
        map.put(_id, seg);
        return seg;
    }

    // getSegment
    public TransformationSegment get(int n) {
        return (TransformationSegment) list.get(n);
    }

    // getLimitVariable
    public String getLimitVariable() {
        return limitVariable;
    }

    // setLimitVariable
    public void setLimitVariable(String s) {
        limitVariable = s;
    }

    // get limitTS
    public TimeSeriesArray getLimitTimeSeries(Map ts) throws WorkflowPluginException {

        TimeSeriesArray limit = null;

        // An empty limit variable means no limit series is configured.
        if (limitVariable.equals(emptyString) == false) {
            // If limit variable exists :check if exists in time series
            String lvar = limitVariable;
            if (ts.containsKey(lvar) == false)
                throw new WorkflowPluginException("Input Series does not contain limit variable ID " + lvar);
            else {
                // Only the first array of a multi-array limit series is used.
                if (ts.get(lvar) instanceof TimeSeriesArrays) {
                    // use the first array of the limit series
                    limit = ((TimeSeriesArrays) ts.get(lvar)).get(0);
                } else

                    throw new IllegalArgumentException("Passed Series should be a collection of TimeSeriesArrays");

            }

        } else { // If limit var does not exist
            // The fallback series covers the times that TransformationUtils.getAllTimes gathers
            // from all inputs, with every value 0.0, so the limit is zero at each time step.
            limit = new TimeSeriesArray(new TextHeader("a"));
            limit.ensureTimes(TransformationUtils.getAllTimes(ts.values()));
            limit.fillFloatValues(0.0F);
        }
        return limit;
    }

    private int getIntFlag(String flag) {

        int intFlag = -1;
        // Names match without regard to case: "doubtful" gives 4, "unreliable" gives 8, and
        // anything else gives -1.
        if (flag.equalsIgnoreCase(DOUBTFUL))
            intFlag = 4;
        else if (flag.equalsIgnoreCase(UNRELIABLE))
            intFlag = 8;
        return intFlag;
    }

    public int validateSegments() {
        int x = 0; //return zero if valid
        int y = list.size();

        for (int i = 0; i < y; i++) {
            TransformationSegment t1 = (TransformationSegment) list.get(i);
            for (int j = i + 1; j < y; j++) {
                TransformationSegment t2 = (TransformationSegment) list.get(j);
                // This branch is taken when t2's upper limit lies in (t1.lower, t1.upper]; for
                // example t1 [0,10] and t2 [5,10] give 0<10 and 10>=10. Otherwise t1 [0,10] and t2
                // [5,15] reach the lower-limit test, where 0<15 and 10>5 flag an overlap. Touching
                // ranges such as [0,10] and [10,20] pass because 10>10 is false.
                if ((t1.getLowerLimit() < t2.getUpperLimit()) && (t1.getUpperLimit() >= t2.getUpperLimit())) {
                    // j is the zero-based list index of the later segment.
                    errMsg = " Upper limit of segment " + j + " within limits of previous segment ";
                    // The loop goes on after a conflict, so errMsg ends up describing the last one
                    // found.
                    x = 1;//return one if invalid
                } else {
                    if ((t1.getLowerLimit() < t2.getUpperLimit()) && (t1.getUpperLimit() > t2.getLowerLimit())) {
                        errMsg = " Lower limit of segment " + j + " within limits of previous segment ";
                        x = 1;
                    }
                }


            }
        }

        return x;
    }

    /**
     * This is empty until validateSegments finds a conflict, and a later run with no conflict
     * leaves the old text in place.
     */
    public String getMessage() {
        return errMsg;
    }

    public boolean isLocationFilterAvailable() {
        return locationFilterAvailable;
    }
}

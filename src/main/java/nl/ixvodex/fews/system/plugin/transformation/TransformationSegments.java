package nl.ixvodex.fews.system.plugin.transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * The TransformationSegments Class is used to get, set and add all the 
 * segement information in the Class
 */

public class TransformationSegments
{
    private boolean locationFilterAvailable;
    /**
     * Keyed by function expression, so segments sharing an expression replace each other here,
     * while the list keeps all of them in insertion order.
     */
    private HashMap map;
    private ArrayList list;
    private String limitVariable;
    private static String emptyString = "";
    private String errMsg;
    private static final String DOUBTFUL = "doubtful";
    private static final String UNRELIABLE = "unreliable";

    public TransformationSegments()
    {
        errMsg = "";
        locationFilterAvailable = false;
        map = new HashMap();
        list = new ArrayList();
        limitVariable = "";
    }

    public int size()
    {
        return list.size();
    }

    /**
     * add a TransformationSegment without function input
     * @param functionType
     * @param outputVariable output values
     * @param inputVariable  input values
     * @param object is an optional object
     * @return the new added TransformationSegment
     */

    public TransformationSegment add(String functionType,
                                     String outputVariable  ,
                                     String inputVariable, Object object )
    {
        // A segment without an expression gets "0" and flag "-1", which getIntFlag turns into -1,
        // no quality flag.
        String functionExpression = String.valueOf(0);
        return add(functionExpression,
                   functionType,
                   null,
                   null,
                   null,
                   null,
                   outputVariable,
                   inputVariable,
                   String.valueOf(-1) , null, object, null);
    }


    /**
     * add  a TransformationSegment without a constant
     * @param functionExpression
     * @param functionType
     * @param downlimit
     * @param uplimit
     * @param coefficients
     * @param outputVariable
     * @param flag
     * @return
     */
    public TransformationSegment add(String functionExpression,
                                     String functionType,
                                     Float downlimit,
                                     Float uplimit,
                                     HashMap coefficients,
                                     String outputVariable,
                                     String flag )
    {
        return add(functionExpression,
                   functionType,
                   downlimit,
                   uplimit,
                   coefficients,
                   null,
                   outputVariable,
                   null,
                   flag ,null);
    }

    /**
     * add a TransformationSegment
     * @param functionExpression
     * @param downlimit
     * @param uplimit
     * @param outputVariable
     * @param coefficient
     */


    public TransformationSegment add(String functionExpression,
                                     String functionType,
                                     Float downlimit,
                                     Float uplimit,
                                     HashMap coefficients,
                                     Float coefficient,
                                     String outputVariable  )
    {
        return add(functionExpression,
                   functionType,
                   downlimit,
                   uplimit,
                   coefficients,
                   coefficient,
                   outputVariable,
                   null);
    }

    public TransformationSegment add( String functionExpression,
                                      String functionType,
                                      Float lowerLimit,
                                      Float upperLimit,
                                      HashMap coefficients,
                                      Float coefficient,
                                      String outputVariable,
                                      String inputVariable )
    {

        return add(functionExpression,
                   functionType,
                   lowerLimit,
                   upperLimit,
                   coefficients,
                   coefficient,
                   outputVariable,
                   inputVariable,
                   String.valueOf(-1), null);
    }

    /**
     * add a TransformationSegment
     * @param functionExpression
     * @param downlimit             lowerlimit of a transformation segment
     * @param uplimit               upperlimit of a transformation segment
     * @param inputVariable         input variable ID used in the function expression
     * @param outputVariable        output variable ID of the function expression result
     * @param flag                  quality flag for the function ("doubtful" or "unreliable")
     * @param tableData             User defined tables needed in segments
     */
    public TransformationSegment add(String functionExpression,
                                     String functionType,
                                     Float downlimit,
                                     Float uplimit,
                                     HashMap coefficients,
                                     Float constant,
                                     String outputVariable,
                                     String inputVariable,
                                     String flag,
                                     HashMap tableData)
    {
        return add(functionExpression,
                   functionType,
                   downlimit,
                   uplimit,
                   coefficients,
                   constant,
                   outputVariable,
                   inputVariable,
                   flag,
                   tableData, null, null);

    }

    public TransformationSegment add(String functionExpression,
                                     String functionType,
                                     Float downlimit,
                                     Float uplimit,
                                     HashMap coefficients,
                                     Float constant,
                                     String outputVariable,
                                     String inputVariable,
                                     String flag,
                                     HashMap tableData, Object object
            )
    {
        return add(functionExpression,
                   functionType,
                   downlimit,
                   uplimit,
                   coefficients,
                   constant,
                   outputVariable,
                   inputVariable,
                   flag,
                   tableData, object, null);

    }




    /**
     * add a TransformationSegment
     * @param functionExpression
     * @param lowerLimits           lowerlimit of a transformation segment
     * @param upperLimits           upperlimit of a transformation segment
     * @param outputVariable        output variable ID of the function expression result
     * @param inputVariable         input variable ID used in the function expression
     * @param sFlag                  quality flag for the function ("doubtful" or "unreliable")
     * @param tableData             User defined tables needed in segments
     */
    public TransformationSegment add(String functionExpression  ,
                                     String functionType        ,
                                     Float lowerLimits          ,
                                     Float upperLimits          ,
                                     HashMap coefficients       ,
                                     Float constant             ,
                                     String outputVariable      ,
                                     String inputVariable       ,
                                     String sFlag               ,
                                     HashMap tableData,
                                     Object object,
                                     Locations locationList)
    {

        TransformationSegment segment;

        int flag = getIntFlag(sFlag);

        // Once any segment has a location list, the filter stays marked available for the whole
        // collection; it is never reset.
        if (locationList != null)
            locationFilterAvailable = true;

            segment = new TransformationSegment(functionExpression,
                                                functionType,
                                                lowerLimits,
                                                upperLimits,
                                                coefficients,
                                                constant,
                                                outputVariable,
                                                inputVariable,
                                                flag,
                                                tableData, object, locationList);

        list.add (segment);
        // A later segment with the same expression replaces the earlier one in the map but not in
        // the list.
        map.put (functionExpression, segment);
        return segment;
    }

    /**
     * get the TransformationSegment at position index
     * @param index position of the TransformationSegment within the TransformationSegments
     * @return the TransformationSegment at position index
     */
    public TransformationSegment get( int index)
    {
        return  (TransformationSegment) list.get( index);
    }

    /**
     * get the name of the limit variable
     * @return the limit variable
     */
    public String getLimitVariable()
    {
        return limitVariable;
    }

    /**
     * sets the name of the limit variable
     * @param s the name of the limit variable
     */
    public void setLimitVariable(String s )
    {
        limitVariable = s;
    }

    /**
     * get the Time Series representing the limit
     * input map containing the multiple time series
     * @param series multiple time series
     * @return Time Series representing the limit
     */
    public TimeSeriesArray getLimitTimeSeries(Map series)
            throws WorkflowPluginException
    {

        String variable;

        TimeSeriesArray limitseriesArray = null;

        // An empty limit variable means no limit series is configured.
        if (!limitVariable.equals(emptyString))
        {
            variable = limitVariable;
            if (!series.containsKey(variable))
                throw new WorkflowPluginException("Input Series does not contain limit variable ID " + variable);
            if (!(series.get(variable) instanceof TimeSeriesArrays))
                throw new IllegalArgumentException("Passed Series should be a collection of TimeSeriesArrays");
            // Only the first array of the limit variable's collection is used.
            limitseriesArray = ((TimeSeriesArrays) series.get(variable)).get(0);
        }
        else
        {

            // Without a limit variable, a series is built over all times of all inputs and filled
            // with 0. Every time step then has limit value 0 when compared with segment limits.
            limitseriesArray = new TimeSeriesArray(new TextHeader("a"));

            long[] allTimes = TransformationUtils.getAllTimes(series.values());
            limitseriesArray.ensureTimes(allTimes);
            limitseriesArray.fillFloatValues(0f);
        }
        return limitseriesArray;
    }

    /**
     * Matching ignores case. "doubtful" gives 4, "unreliable" gives 8, and any other text gives -1
     * (no flag).
     */
    private int getIntFlag(String sFlag)
    {
        if( sFlag.equalsIgnoreCase( DOUBTFUL))
        {
            return 4;
        }
        else if( sFlag.equalsIgnoreCase( UNRELIABLE))
        {
            return 8;
        }
        else
            return -1;
    }

    /**
     * Compares each segment with every later one and returns 1 if any pair overlaps, else 0.
     * Segment numbers in the message start at 0. Segments may share a boundary: [0,10] and [10,20]
     * pass. [0,10] and [5,20] fail on the lower limit, [0,10] and [-5,8] on the upper limit. Two
     * segments that both lack limits always fail.
     */
    public int validateSegments()
    {
        int errCode = 0;
        TransformationSegment segment,nextSegment;
        int iSeg,iNextSeg, ilength;
        ilength = list.size();
        for( iSeg = 0; iSeg < ilength; iSeg++)
        {
            segment = (TransformationSegment)list.get(iSeg);
            for (iNextSeg = iSeg +1; iNextSeg < ilength; iNextSeg++)
            {
                nextSegment = (TransformationSegment)list.get(iNextSeg);
                if((segment.getLowerLimit() < nextSegment.getUpperLimit()) &&
                   (segment.getUpperLimit() >= nextSegment.getUpperLimit()))
                {
                    // errMsg keeps only the last overlap found. It is not cleared, so a later call
                    // returning 0 still leaves an earlier message.
                    errMsg = " Upper limit of segment " + iNextSeg + " within limits of previous segment ";
                    errCode = 1;
                }
                else if ((segment.getLowerLimit() < nextSegment.getLowerLimit()) &&
                         (segment.getUpperLimit() > nextSegment.getLowerLimit()))
                {
                    errMsg = " Lower limit of segment " + iNextSeg + " within limits of previous segment ";
                    errCode = 1;
                }
                else if ((nextSegment.getLowerLimit() < segment.getUpperLimit()) &&
                         (nextSegment.getUpperLimit() >= segment.getUpperLimit()))
                {
                    errMsg = " Segment " + iSeg + " within limits of segment " + iNextSeg + " ";
                    errCode = 1;
                }
            }
        }
        return errCode;
    }

    public String getMessage()
    {
        return errMsg;
    }

    public boolean isLocationFilterAvailable()
    {
        return locationFilterAvailable;
    }
}

package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

import java.util.ArrayList;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.converter.Limits;

import org.apache.log4j.Logger;

// this class translates limited dependent coefficient set reader output to a list of coefficientSets which can be send to transformation
public class CoefficientSetRangeFactory {
    private static final Logger log = Logger.getLogger(CoefficientSetRangeFactory.class);
    /**
     * The returned list is this field, so every call on the same factory appends to the same list.
     */
    private ArrayList<CoefficientSet> coefficientSetList = new ArrayList<CoefficientSet>();

    // this function derives from a given limit variable a list of ranges (start and endindex) for which the transformation can run
    // it uses the reader to retrieve the coefficientSet information for a given timeseries
    // for each period the first valid coefficientSet is used
    public ArrayList<CoefficientSet> createCoefficientSetRange(float[] limits, CoefficientSetReader reader, long[] times, String locationid) throws WorkflowPluginException {
        // Without a reader, one range covers the whole series, index 0 to times.length - 1, with
        // no coefficients set on it.
        if (reader == null) {
            CoefficientSet coefficientSetRange = new CoefficientSet();
            coefficientSetRange.setStartIndex(0);
            coefficientSetRange.setEndIndex(times.length - 1);
            ArrayList<CoefficientSet> rangeArrayList = new ArrayList<CoefficientSet>();
            rangeArrayList.add(coefficientSetRange);
             return rangeArrayList;
        }
        int startIndex = 0;
        //first check if it is not only missing data
        while (limits != null && Float.isNaN(limits[startIndex])) {
            startIndex++;
            if (startIndex >= times.length) {
                log.info("Only missing values found for the limit variable of the coefficient set. No period for which the function can run will be created");
                return null;
            }
        }
        CoefficientSet range = null;
        // Steps for which the reader returns null are skipped, so the first range starts at the
        // first step that has a coefficient set.
        while (range == null && startIndex < times.length) {
            range = reader.retrieveCoefficientSetsChoiceGroup(locationid, times[startIndex], limits == null ? null : new Float(limits[startIndex]));
            if (range == null) {
                startIndex++;
            }
        }
        if (range == null) {
            log.warn("No coefficient sets found in the configuration which were valid, transformation will not run");
            return null;
        }
        range.setStartIndex(startIndex);
        range.setValidFrom(times[startIndex]);
        long validUntil = range.getValidUntil();
        Limits validRange = range.getLimits();
        //the current coefficientSet is valid for the rest of the time series
        if (currentSetIsAlwaysValid(times, range, validUntil, validRange)) return coefficientSetList;

        for (int i = startIndex + 1; i < times.length; i++) {
            long time = times[i];
            //when the current timestep is valid, continue; otherwise we need to obtain a new coefficientSet
            if (time >= validUntil || (limits != null &&
                    (limits[i] < validRange.getLowerLimit() || (limits[i] >= validRange.getUpperLimit()) || Float.isNaN(limits[i])))) {
                // A step leaves the current range when its time reaches validUntil (so validUntil
                // itself is excluded) or when its limit value is missing or outside [lower,
                // upper). The range then ends at the previous step.
                range.setValidUntil(times[i - 1]);
                range.setEndIndex(i - 1);
                coefficientSetList.add(range);

                //skip missing data
                while (limits != null && Float.isNaN(limits[i])) {
                    i++;
                    if (i >= times.length) return coefficientSetList;
                }

                //find the next valid coefficientSetRange
                range = null;
                while (range == null && i < times.length) {
                    range = reader.retrieveCoefficientSetsChoiceGroup(locationid, times[i], limits==null ? null : new Float(limits[i]));
                    if (range == null) {
                        i++;
                    }
                }
                if (range == null) return coefficientSetList;

                range.setStartIndex(i);
                range.setValidFrom(times[i]);
                validUntil = range.getValidUntil();
                validRange = range.getLimits();
                //the current coefficientSet is valid for the rest of the time series
                if (currentSetIsAlwaysValid(times, range, validUntil, validRange)) {
                    return coefficientSetList;
                }
            }
        }
        //make sure to close the current range
        range.setEndIndex(times.length - 1);
        coefficientSetList.add(range);

        return coefficientSetList;
    }

    /**
     * from this point on, the current set is always valid, no additional checks are needed any more
     * See if we can continue for the whole time series in this case
     */
    private boolean currentSetIsAlwaysValid(long[] times, CoefficientSet range, long validUntil, Limits validRange) {
        // True only when validUntil is Long.MAX_VALUE or after the last time, and the limits are
        // exactly -infinity to +infinity. An upper limit of 10 makes this false, so every step is
        // checked against that limit.
        if (!((validUntil != Long.MAX_VALUE && validUntil <= times[times.length - 1]) || Float.compare(validRange.getUpperLimit(), Float.POSITIVE_INFINITY) != 0
                || Float.compare(validRange.getLowerLimit(), Float.NEGATIVE_INFINITY) != 0)) {
            range.setEndIndex(times.length - 1);
            coefficientSetList.add(range);
            return true;
        }
        return false;
    }

}

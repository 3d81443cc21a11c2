/*
 * Selects and trims peak values in time series. The two getValues methods fill a peak series from
 * a source series by passing the source's whole index range to
 * ThresholdTimeSeriesUtils.getPeakValues. The two limit methods then trim a peak series in place:
 * one keeps a window of peaks on either side of t0, the other keeps a fixed number of the first
 * records. Both limit methods copy the kept values and times into arrays, clear the series and
 * write the copies back.
 */
package nl.ixvodex.fews.system.plugin.transformation.functions;

import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdTimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PeakValues {
    private static final Logger log = LogManager.getLogger();

    /**
     * Same as {@link #getValues(TimeSeriesArray, TimeSeriesArray, long)} with t0 = -1.
     */
    public static void getValues(final TimeSeriesArray sourceValues, final TimeSeriesArray peakValues) {
        getValues(sourceValues, peakValues, -1);
    }

    public static void getValues(final TimeSeriesArray sourceValues, final TimeSeriesArray peakValues, final long t0) {
        // The range 0 to sourceValues.size() covers every record of the source series.
        ThresholdTimeSeriesUtils.getPeakValues(sourceValues, peakValues, t0, 0, sourceValues.size());
    }

    /**
     * Splits the peaks at t0, caps each side at its max count, drops the min count of peaks
     * nearest t0 on each side, and keeps the rest in time order. A peak exactly at t0 counts as
     * before t0.
     */
    public static void limitTotalValuesToAllowableAroundTimeZero(TimeSeriesArray peakValues, final int maxCountBeforeT0, final int maxCountAfterT0, final int minCountBeforeT0, final int minCountAfterT0, final long t0){

        int countBeforeT0 = 0;
        int countAfterT0 = 0;
        int t0RecordIndex = 0;

        // An empty series is left untouched and only a warning is logged.
        if(peakValues.size()==0){
            log.warn("Number of peaks is zero. Exiting peaks selection");
            return;
        }
        // t0RecordIndex is the index of the first peak after t0, so countBeforeT0 always equals
        // t0RecordIndex.
        if(t0<peakValues.getStartTime()) {
            countBeforeT0= 0;
            countAfterT0= peakValues.size();
            t0RecordIndex= 0;
        }
        else  if(t0==peakValues.getStartTime()) {
            countBeforeT0= 1;
            countAfterT0= peakValues.size()-1;
            t0RecordIndex= 1;
        }
        else if(t0<peakValues.getEndTime()){
            int index = 0;
            boolean t0Found= false;
            while(!t0Found && index<peakValues.size()){
                if(peakValues.getTime(index)== t0){
                    t0Found= true;
                    t0RecordIndex= index + 1;
                    countAfterT0= peakValues.size() - t0RecordIndex;
                    countBeforeT0= peakValues.size() - countAfterT0;
                }
                else if(peakValues.getTime(index) > t0){
                    t0Found= true;
                    t0RecordIndex= index;
                    countAfterT0= peakValues.size() - t0RecordIndex;
                    countBeforeT0= peakValues.size() - countAfterT0;
                }
                index++;
            }
        }
        else {
            countBeforeT0= peakValues.size();
            countAfterT0= 0;
            t0RecordIndex=  peakValues.size();
        }

        int upperCount_Before_T0;
        int upperCount_After_T0;
        if(countBeforeT0 < maxCountBeforeT0){
            if(log.isDebugEnabled()) {
                log.debug("Desired number of peaks before T0 ("+maxCountBeforeT0+") exceeds available number of peaks before T0 " +
                         " in current timeseries ("+countBeforeT0+"). All peaks returned.");
            }
            upperCount_Before_T0= countBeforeT0;
        }
        else {
            upperCount_Before_T0= maxCountBeforeT0;
        }
        if(countAfterT0 < maxCountAfterT0){
            if(log.isDebugEnabled()) {
                log.debug("Desired number of peaks after T0 ("+maxCountAfterT0+") exceeds available number of peaks after T0 " +
                        " in current timeseries ("+countAfterT0+"). All peaks returned.");
            }
            upperCount_After_T0= countAfterT0;
        }
        else {
            upperCount_After_T0= maxCountAfterT0;
        }

        // Example: 10 peaks split 4 before and 6 after, with max 3/5 and min 1/0. The caps give 3
        // and 5, so the capacity is (3-1)+(5-0)=7. A min larger than its capped count adds zero,
        // not a negative.
        final int reducedCapacity= Math.max(0, upperCount_Before_T0 - minCountBeforeT0) + Math.max(0, upperCount_After_T0 - minCountAfterT0);

        final float [] reducedPeakValues= new float[reducedCapacity];
        final long  [] reducedPeakTimes= new long[reducedCapacity];
        int readIndex = 0;
        // Reading starts upperCount_Before_T0 records before the split, or at 0 if fewer exist. In
        // the example it starts at 4-3=1.
        if(t0RecordIndex > upperCount_Before_T0) {
            readIndex= t0RecordIndex - upperCount_Before_T0;
        }

        int index= 0;
        // get peaks before T0
        while(readIndex < t0RecordIndex - minCountBeforeT0) {
            reducedPeakValues[index]= peakValues.getValue(readIndex);
            reducedPeakTimes[index]= peakValues.getTime(readIndex);
            index++;
            readIndex++;
        }

        // get peaks after T0
        readIndex= t0RecordIndex  + minCountAfterT0;
        while(readIndex < t0RecordIndex + upperCount_After_T0){
            reducedPeakValues[index]= peakValues.getValue(readIndex);
            reducedPeakTimes[index]= peakValues.getTime(readIndex);
            index++;
            readIndex++;
        }

        // The arrays were filled in index order, so the peaks go back into the cleared series in
        // the same time order.
        peakValues .clear();
        for (int i = 0; i < reducedPeakValues .length; i++) {
            peakValues.putValue(reducedPeakTimes[i], reducedPeakValues[i]);
        }

    }

    /**
     * Keeps only the first maximumCount records by index. For example, 8 peaks with a maximum of 5
     * keeps indices 0 to 4. A series already at or under the maximum is left as it is.
     */
    public static void limitTotalValuestoAllowableMaximum(TimeSeriesArray peakValues, final int maximumCount){
        if(peakValues.size() <= maximumCount){
            if(log.isDebugEnabled()) {
                log.debug("Desired number of peaks ("+maximumCount+") not smaller than available number of peaks in current timeseries ("+peakValues.size()+"). All peaks returned.");
            }
            return;
        }

        final float [] reducedPeakValues= new float[maximumCount];
        final long  [] reducedPeakTimes= new long[maximumCount];
        for(int index= 0; index < maximumCount; index++){
            reducedPeakValues[index]= peakValues.getValue(index);
            reducedPeakTimes[index]= peakValues.getTime(index);
        }

        peakValues.clear();
        for (int i = 0; i < reducedPeakValues .length; i++) {
            peakValues.putValue(reducedPeakTimes[i], reducedPeakValues[i]);
        }

    }
}

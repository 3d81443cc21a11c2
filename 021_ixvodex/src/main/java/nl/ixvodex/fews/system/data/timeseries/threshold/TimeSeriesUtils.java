package nl.ixvodex.fews.system.data.timeseries.threshold;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class TimeSeriesUtils {
    /**
     * Peakdistance = 0 (0 means no selection on distance, only on smaller peaks!). Will find the peak of f(x):
     * 
     * <pre>
     *                   42
     *                   40
     *                   38
     *                   36
     *                   34
     *       32          32
     *  28   30 28    24  30  34   12
     *  24   28 24 23 24  28  36   12
     *  12 12    12    12   12   12
     *  
     *  
     *  Result:
     *                                   X
     *                              
     *                            X    X         X 
     *          X                 X    X         X
     *       X  X  X           X  X    X      X  X
     *       X  X  X  X       X  X  X  X    X  X  X
     *      XX  X  X  X  X    X  X  X  X    X  X  X
     * 
     * </pre>
     */
    public static void getPeakValues(TimeSeriesArray inputSeriesFloatArray, TimeSeriesArray outputSeriesFloatArray, final long certainGap, final int inputSeriesStartIndex, final int inputSeriesEndIndex) {
        // -Float.MIN_VALUE is the negated smallest positive float, a value just below zero, not
        // the most negative float. The overload treats it as "no value filter".
        final float value = -Float.MIN_VALUE;
        getPeakValues(inputSeriesFloatArray, outputSeriesFloatArray, certainGap, value, inputSeriesStartIndex, inputSeriesEndIndex);
    }

    /**
     * Lowdistance = 0 (0 means no selection on distance, only on bigger lows!). Will find the drop of f(x):
     * 
     * <pre>
     *   29      
     *   28   31 
     *   27   30
     *   26   29 28
     *   25   28 27   
     *   24   27 26
     *   23 26    25   
     *   22 25       26
     *   21    24     25
     *   20       23   24   
     *   
     *   Result:
     *   
     * 
     *   X
     *   X    X
     *   X    X    X
     *   X    X    X
     *   X    X    X 
     * </pre>
     */
    public static void getLowValues(TimeSeriesArray inputSeriesFloatArray, TimeSeriesArray outputSeriesFloatArray, final long certainGap, final int inputSeriesStartIndex, final int inputSeriesEndIndex) {
        // Float.MAX_VALUE is the sentinel for "no value filter", because the overload only filters
        // when certainValue is below it.
        final float value = Float.MAX_VALUE;
        getLowValues(inputSeriesFloatArray, outputSeriesFloatArray, certainGap, value, inputSeriesStartIndex, inputSeriesEndIndex);
    }

    /**
     * Will find the low of f(x), when a certainValue is set, lows with a value higher than the certainValue are removed. When a certainGap
     * is set, it will select the lowest low first and after that it will search for lows outside this certainGap. The option certainValue and certainGap will work
     * together!
     */
    public static void getLowValues(final TimeSeriesArray inputSeriesFloatArray, final TimeSeriesArray outputSeriesFloatArray, final long certainGap, final float certainValue,
                                    final int inputSeriesStartIndex, final int inputSeriesEndIndex) {
        
        // Each slot holds the time in millis of one low, in time order. Setting a slot to 0
        // removes it, and every later step skips slots that are not above 0.
        long times[] = getLowValues(inputSeriesFloatArray, inputSeriesStartIndex, inputSeriesEndIndex);
        
        /** when a certain value is set, filter the lows on value */
        if (certainValue < Float.MAX_VALUE) {
            int iTimes = times.length;
            for (int iTime = 0; iTime < iTimes; iTime++) {
                int currentIndexOfTime = inputSeriesFloatArray.indexOfTime(times[iTime]);
                if (inputSeriesFloatArray.getValue(currentIndexOfTime) > certainValue) {
                    times[iTime] = 0; // remove the time.
                }
            }
        }
        /** When a certain gap > 0, filter lows on gap */
        if (certainGap > 0) {
            // The gap filter needs the lows ordered deepest first, so the lowest low claims its
            // window before shallower ones.
            final List<PeakData> list = new ArrayList<PeakData>();
            int iTimes = times.length;
            for (int iTime = 0; iTime < iTimes; iTime++) {
                if (times[iTime] > 0) { // is a low and not filtered out
                    int currentIndexOfTime = inputSeriesFloatArray.indexOfTime(times[iTime]);
                    // The third argument is the slot in times, not the index in the series. It
                    // lets suppressed entries be cleared from times at the end.
                    list.add(new PeakData(inputSeriesFloatArray.getValue(currentIndexOfTime), times[iTime], iTime));
                }
            }
            // compareTo orders by descending value, so reversing puts the lowest low first.
            Collections.sort(list);
            Collections.reverse(list);// sorted high low, so reverse.

            int iTimes2 = list.size();
            for (int iTime = 0; iTime < iTimes2; iTime++) {
                final PeakData previousData = (PeakData) list.get(iTime);
                // Only entries still valid suppress others. A low that was already suppressed
                // never removes a neighbour, so a chain of close lows keeps every other one.
                if (previousData.isValid()) {
                    // Calculate the band using the gap in seconds.
                    final long timeBand = previousData.getTime() + certainGap * TimeUnit.SECOND.getMillis();
                    for (int iNextTime = iTime + 1; iNextTime < iTimes2; iNextTime++) {
                        final PeakData currentData = (PeakData) list.get(iNextTime);
                        if (currentData.isValid()) {
                            // if within band then filter out.
                            if (currentData.getTime() <= timeBand) {
                                //Only if is within (max) certainGap
                                if(Math.abs(currentData.getTime()-previousData.getTime()) <= certainGap*TimeUnit.SECOND.getMillis()){
                                    // The two checks together drop any later entry within
                                    // certainGap seconds on either side of a kept one. With a gap
                                    // of 3600, that is 3,600,000 ms, so lows 30 minutes from a
                                    // deeper low are dropped and lows 2 hours away stay.
                                    currentData.setValid(false);
                                }                         
                            }
                        }
                    }
                }
            }
            
            int iTimes3 = list.size();
            for (int iTime = 0; iTime < iTimes3; iTime++) {
                final PeakData currentData = (PeakData) list.get(iTime);
                if (!currentData.isValid()) {
                    // Clearing the slot keeps times in time order for the output loop.
                    times[currentData.getIndexOfTime()] = 0; // remove the time.
                }
            }
        }
        /** create output, lows left must be filled with inputSeries values at time. */
        int iTimes = times.length;
        for (int iTime = 0; iTime < iTimes; iTime++) {
            // A low whose time does not fall on the output series' time step is dropped without
            // notice.
            if (times[iTime] > 0 && outputSeriesFloatArray.getTimeStep().isValidTime(times[iTime])) {
                int indexofTime = inputSeriesFloatArray.indexOfTime(times[iTime]);
                float value = inputSeriesFloatArray.getValue(indexofTime);
                outputSeriesFloatArray.putValue(times[iTime], value);
            }
        }
    }


    /**
     * Will find the peak of f(x), when a certainValue is set, peaks with a value lower than the certainValue are removed. When a certainGap
     * is set, it will select the highest peak first and after that it will search for peaks outside this certainGap. The option certainValue and certainGap will work
     * together!
     */
    public static void getPeakValues(final TimeSeriesArray inputSeriesFloatArray, final TimeSeriesArray outputSeriesFloatArray, final long certainGap, final float certainValue,
                                     final int inputSeriesStartIndex, final int inputSeriesEndIndex) {

        long times[] = getPeakValues(inputSeriesFloatArray, inputSeriesStartIndex, inputSeriesEndIndex);

        /** when a certain value is set, filter the peaks on value */
        if (certainValue != -Float.MIN_VALUE) {
            int iTimes = times.length;
            for (int iTime = 0; iTime < iTimes; iTime++) {
                int currentIndexOfTime = inputSeriesFloatArray.indexOfTime(times[iTime]);
                if (inputSeriesFloatArray.getValue(currentIndexOfTime) < certainValue) {
                    times[iTime] = 0; // remove the time.
                }
            }
        }

        /** When a certain gap > 0, filter peaks on gap */
        if (certainGap > 0) {
            // The gap filter needs the peaks ordered highest first, so the highest peak claims its
            // window before lower ones.
            final List<PeakData> list = new ArrayList<PeakData>();
            int iTimes = times.length;
            for (int iTime = 0; iTime < iTimes; iTime++) {
                if (times[iTime] > 0) { // is a peak and not filtered out
                    int currentIndexOfTime = inputSeriesFloatArray.indexOfTime(times[iTime]);
                    list.add(new PeakData(inputSeriesFloatArray.getValue(currentIndexOfTime), times[iTime], iTime));
                }
            }
            // compareTo orders by descending value, so no reverse is needed here, unlike the lows.
            Collections.sort(list);

            int iTimes2 = list.size();
            for (int iTime = 0; iTime < iTimes2; iTime++) {
                final PeakData previousData = (PeakData) list.get(iTime);
                if (previousData.isValid()) {
                    // Calculate the band using the gap in seconds.
                    final long timeBand = previousData.getTime() + certainGap * TimeUnit.SECOND.getMillis();
                    for (int iNextTime = iTime + 1; iNextTime < iTimes2; iNextTime++) {
                        final PeakData currentData = (PeakData) list.get(iNextTime);
                        if (currentData.isValid()) {
                            // if within band then filter out.
                            if (currentData.getTime() <= timeBand) {
                                //Only if is within (max) certainGap
                                if(Math.abs(currentData.getTime()-previousData.getTime()) <= certainGap*TimeUnit.SECOND.getMillis()){
                                    currentData.setValid(false);
                                }                            
                            }
                        }
                    }
                }
            }
            
            int iTimes3 = list.size();
            for (int iTime = 0; iTime < iTimes3; iTime++) {
                final PeakData currentData = (PeakData) list.get(iTime);
                if (!currentData.isValid()) {
                    // Clearing the slot keeps times in time order for the output loop.
                    times[currentData.getIndexOfTime()] = 0; // remove the time.
                }
            }
        }

        /** create output, peaks left must be filled with inputSeries values at time. */
        int iTimes = times.length;
        
        for (int iTime = 0; iTime < iTimes; iTime++) {
            // A peak whose time does not fall on the output series' time step is dropped without
            // notice.
            if (times[iTime] > 0 && outputSeriesFloatArray.getTimeStep().isValidTime(times[iTime])) {
                int indexofTime = inputSeriesFloatArray.indexOfTime(times[iTime]);
                float value = inputSeriesFloatArray.getValue(indexofTime);
                outputSeriesFloatArray.putValue(times[iTime], value);
            }
        }
    }
    /**
     * Determines which times is corresponding to the low point within intervals of inputSeriesFloatArray.
     * 
     * @param inputSeriesFloatArray
     * @param inputSeriesStartIndex - start index where data of inputSeriesFloatArray should start to be picked out
     * @param inputSeriesEndIndex - end index where data of inputSeriesFloatArray should end to be picked out
     * @return
     */
    public static long[] getLowValues(TimeSeriesArray inputSeriesFloatArray, int inputSeriesStartIndex, int inputSeriesEndIndex) {
        float value;
        long time = 0;

        int iLengthSeries;
        
        int iNextStep;
        int iPreviousStep;
        
        // An empty series yields no lows.
        if (inputSeriesFloatArray.size()==0){
            return new long[0];
        }
        
        value = inputSeriesFloatArray.getValue(inputSeriesStartIndex);
        // The array is sized as an upper bound on the number of lows; resize trims it to the count
        // found.
        long[] times = new long[inputSeriesEndIndex - inputSeriesStartIndex];

        boolean wasIncreasing;
        boolean wasDecreasing;
        boolean isIncreasing;
        boolean isDecreasing;

        // This is the last filled slot, with -1 meaning none, so the final increment turns it into
        // a count.
        int iAddTimes = -1;
        
        iLengthSeries = inputSeriesEndIndex - 1;
        // The first and last index of the range are never candidates, because a turning point
        // needs a neighbour on each side.
        for (int iTime = inputSeriesStartIndex + 1; iTime < iLengthSeries; iTime++) {
            if (inputSeriesFloatArray.isMissingValue(iTime) || inputSeriesFloatArray.isValueUnreliable(iTime)) continue;

            iNextStep = getValidNextStep(inputSeriesFloatArray, iTime + 1, inputSeriesEndIndex);
            // The neighbour searches skip missing and unreliable values, so a run of gaps is
            // bridged to the nearest usable value.
            iPreviousStep = getValidPreviousStep(inputSeriesFloatArray, iTime - 1, inputSeriesStartIndex);

            /** if there is no next step in this period or no previous step */
            if (iPreviousStep < 0 || iNextStep < 0) continue;

            // The >= here and the strict < for isDecreasing make a flat stretch count as rising,
            // so a turning point is only seen where the values actually change direction.
            wasIncreasing = inputSeriesFloatArray.getValue(iTime) >= inputSeriesFloatArray.getValue(iPreviousStep);
            isDecreasing = inputSeriesFloatArray.getValue(iNextStep) < inputSeriesFloatArray.getValue(iTime);

            wasDecreasing = inputSeriesFloatArray.getValue(iTime) < inputSeriesFloatArray.getValue(iPreviousStep);
            isIncreasing = inputSeriesFloatArray.getValue(iNextStep) >= inputSeriesFloatArray.getValue(iTime);

            // This is the running minimum since the last high point. Because the comparison is
            // strict, a flat bottom keeps the time of its first point.
            if (inputSeriesFloatArray.getValue(iTime) < value) {
                value = inputSeriesFloatArray.getValue(iTime);
                time = inputSeriesFloatArray.getTime(iTime);
            }
            
            // time is zeroed after each record, so a low is emitted once. Another low is only
            // found after a new, lower value sets time again.
            if (wasDecreasing && isIncreasing && time > 0) {
                // lowpoint for this period found
                iAddTimes++;
                times[iAddTimes] = time;
                time = 0;
            }

            // At a high point the minimum restarts from the current value, so the next valley is
            // measured on its own.
            if (wasIncreasing && isDecreasing) {
                //resetting the low value to the current value at a high point
                value = inputSeriesFloatArray.getValue(iTime);
            }
        }
        iAddTimes++;
        return LongArrayUtils.resize(times,iAddTimes);
    }
        

    /**
     * Will find all the peaks of f(x). Missing values in the series will be omitted.
     */
    public static long[] getPeakValues(TimeSeriesArray inputSeriesFloatArray, int inputSeriesStartIndex, int inputSeriesEndIndex) {
        float value;
        long time = 0;

        int iLengthSeries;
        
        int iNextStep;
        int iPreviousStep;

        //Do nothing is there are no values
        if (inputSeriesFloatArray.size()==0){
            return new long[0];
        }

        // A series with no values present yields no peaks.
        if (inputSeriesFloatArray.isCompletelyMissing())
        {
        	return new long[0];
        }
        // start at the first valid value
        inputSeriesStartIndex = getValidNextStep(inputSeriesFloatArray, inputSeriesStartIndex, inputSeriesEndIndex);
        if (inputSeriesStartIndex < 0) {
            return new long[0];
        }
        	
        // The start index was moved to the first usable value, so the running maximum begins from
        // real data.
        value = inputSeriesFloatArray.getValue(inputSeriesStartIndex);
        
        // The array is sized as an upper bound from the adjusted start; resize trims it to the
        // count found.
        long[] times = new long[inputSeriesEndIndex - inputSeriesStartIndex];

        boolean wasIncreasing;
        boolean wasDecreasing;
        boolean isIncreasing;
        boolean isDecreasing;
        
        int iAddTimes = -1;
        
        iLengthSeries = inputSeriesEndIndex - 1; // minus 1 so there is always a next step
        for (int iTime = inputSeriesStartIndex + 1; iTime < iLengthSeries; iTime++) {
            if (inputSeriesFloatArray.isMissingValue(iTime) || inputSeriesFloatArray.isValueUnreliable(iTime)) continue;

            iNextStep = getValidNextStep(inputSeriesFloatArray, iTime + 1,inputSeriesEndIndex);
            iPreviousStep = getValidPreviousStep(inputSeriesFloatArray, iTime - 1,inputSeriesStartIndex);

            // if there is no next step in this period or no previous step
            if (iPreviousStep < 0 || iNextStep < 0) continue;

            wasIncreasing = inputSeriesFloatArray.getValue(iTime) >= inputSeriesFloatArray.getValue(iPreviousStep);
            isDecreasing = inputSeriesFloatArray.getValue(iNextStep) < inputSeriesFloatArray.getValue(iTime);

            wasDecreasing = inputSeriesFloatArray.getValue(iTime) < inputSeriesFloatArray.getValue(iPreviousStep);
            isIncreasing = inputSeriesFloatArray.getValue(iNextStep) >= inputSeriesFloatArray.getValue(iTime);

            // The running maximum uses a strict >, so a flat top keeps the time of its first
            // point. For values 1, 3, 3, 2, the peak is recorded at index 2 with the time of index
            // 1.
            if (inputSeriesFloatArray.getValue(iTime) > value) {
                value = inputSeriesFloatArray.getValue(iTime);
                time = inputSeriesFloatArray.getTime(iTime);
            }
            
            // time is zeroed after each record, so a peak is emitted once until a new higher value
            // sets time again.
            if (wasIncreasing && isDecreasing && time > 0) {
                //peak for this period found
                iAddTimes++;
                times[iAddTimes] = time;
                time = 0;
            }

            // At a low point the maximum restarts from the current value, so the next rise is
            // measured on its own.
            if (wasDecreasing && isIncreasing) {
                //resetting the peak value to the current value at a low point
                value = inputSeriesFloatArray.getValue(iTime);
            }
        }
        iAddTimes++;
        return LongArrayUtils.resize(times, iAddTimes);
    }

     
    /**
     * Will find all the peaks and lows f(x). 
     * Missing values in the series will be omitted.
     */
    public static long[] getHighLowPeakValues(TimeSeriesArray inputSeriesFloatArray, int inputSeriesStartIndex, int inputSeriesEndIndex){
        // A single running value serves both the maximum and the minimum. It rises on the way up
        // and falls on the way down, so peaks and lows come out interleaved in time order in one
        // array.
        float value;
        long minTime = 0;
        long maxTime = 0;
        
        int iLengthSeries;
        
        value = inputSeriesFloatArray.getValue(inputSeriesStartIndex);
        
        // The array is sized as an upper bound; resize trims it to the count found.
        long[] times = new long[inputSeriesEndIndex - inputSeriesStartIndex];

        boolean wasIncreasing;
        boolean wasDecreasing;
        boolean isIncreasing;
        boolean isDecreasing;
        int iAddTimes = -1;
        
        iLengthSeries = inputSeriesEndIndex - 1;
        for (int iTime = inputSeriesStartIndex + 1; iTime < iLengthSeries; iTime++) {
            if (inputSeriesFloatArray.isMissingValue(iTime) || inputSeriesFloatArray.isValueUnreliable(iTime))continue;

            int iNextStep = getValidNextStep(inputSeriesFloatArray, iTime + 1, inputSeriesEndIndex);
            int iPreviousStep = getValidPreviousStep(inputSeriesFloatArray, iTime - 1, inputSeriesStartIndex);

            /** if there is no next step in this period or no previous step */
            if (iPreviousStep < 0 || iNextStep < 0) continue;

            wasIncreasing = inputSeriesFloatArray.getValue(iTime) >= inputSeriesFloatArray.getValue(iPreviousStep);
            isDecreasing = inputSeriesFloatArray.getValue(iNextStep) < inputSeriesFloatArray.getValue(iTime);

            wasDecreasing = inputSeriesFloatArray.getValue(iTime) < inputSeriesFloatArray.getValue(iPreviousStep);
            isIncreasing = inputSeriesFloatArray.getValue(iNextStep) >= inputSeriesFloatArray.getValue(iTime);

            
            //TOP
            if (inputSeriesFloatArray.getValue(iTime) > value) {
                value = inputSeriesFloatArray.getValue(iTime);
                maxTime = inputSeriesFloatArray.getTime(iTime);
            }
            
            if (wasIncreasing && isDecreasing && maxTime > 0) {
                // peak for this period found
                iAddTimes++;
                times[iAddTimes] = maxTime;
                maxTime = 0;
            }

            //LOW
            if (inputSeriesFloatArray.getValue(iTime) < value) {
                value = inputSeriesFloatArray.getValue(iTime);
                minTime = inputSeriesFloatArray.getTime(iTime);
            }
            
            if (wasDecreasing && isIncreasing && minTime > 0) {
                // lows for this period found
                iAddTimes++;
                times[iAddTimes] = minTime;
                minTime = 0;
            }
            
        }
        
        iAddTimes++;
        return LongArrayUtils.resize(times,iAddTimes);
    }
    
    /**
     * Returns currentStep if it is usable. Otherwise it returns the first usable index before
     * endStep, which is exclusive, or -1 if there is none.
     */
    private static int getValidNextStep(TimeSeriesArray seriesFloatArray, int currentStep,int endStep) {
        if (!seriesFloatArray.isMissingValue(currentStep) && !seriesFloatArray.isValueUnreliable(currentStep)) return currentStep;

        int iLengthSeries = endStep;
        for (int iTime = currentStep + 1; iTime < iLengthSeries; iTime++) {
            if (!seriesFloatArray.isMissingValue(iTime) && !seriesFloatArray.isValueUnreliable(iTime)) return iTime;
        }
        return -1;
    }

    /**
     * Returns currentStep if it is usable. The backward search otherwise stops before startStep,
     * so startStep is only returned when it equals currentStep; -1 means none.
     */
    private static int getValidPreviousStep(TimeSeriesArray seriesFloatArray, int currentStep, int startStep) {
        if (!seriesFloatArray.isMissingValue(currentStep) && !seriesFloatArray.isValueUnreliable(currentStep)) return currentStep;

        int iStartSeries = startStep;
        for (int iTime = currentStep - 1; iTime > iStartSeries; iTime--) {
            if (!seriesFloatArray.isMissingValue(iTime) && !seriesFloatArray.isValueUnreliable(iTime)) return iTime;
        }
        return -1;
    }



    public static long getTimeserieTime0(TimeSeriesArray timeSeriesArray){
        // The current system time is the result for series types not handled below, and when both
        // task run descriptors are dummies.
        long time0 = System.currentTimeMillis();
        
        // The cast requires the array's header to be a FewsTimeSeriesHeader.
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
        
        TimeSeriesType timeSeriesType = header.getTimeSeriesSet().getTimeSeriesType();
        
        //Preference which algorithm to use for getting the time0 of series. 
        if(timeSeriesType.equals(TimeSeriesType.EXTERNAL_FORCASTING)){ 
            time0 = timeSeriesArray.getForecastTime();
        }else if(timeSeriesType.equals(TimeSeriesType.SIMULATED_HISTORICAL) || timeSeriesType.equals(TimeSeriesType.SIMULATED_FORECASTING)){
            ModuleInstanceRunDescriptor modInstRunDescriptor = header.getActiveModuleInstanceRunDescriptor();
            // The task run of the active module instance run is preferred; the header's own task
            // run is only the fallback.
            if(!modInstRunDescriptor.getTaskRunDescriptor().isDummy()){
                time0 = modInstRunDescriptor.getTaskRunDescriptor().getTime0();
            }else if(!header.getTaskRunDescriptor().isDummy()){
                time0 = header.getTaskRunDescriptor().getTime0(); 
            }
        }
        return time0;
    }

    /**
     * Holds one candidate for the gap filter. indexOfTime is its slot in the times array, and
     * valid drops to false once a stronger neighbour suppresses it.
     */
    private static class PeakData implements Comparable {
        private float value;
        private long time;
        private boolean valid = true;
        private int indexOfTime;

        public PeakData(float value, long time, int indexOfTime) {
            this.value = value;
            this.time = time;
            this.indexOfTime = indexOfTime;
        }

        public float getValue() {
            return value;
        }

        public long getTime() {
            return time;
        }

        public boolean isValid() {
            return valid;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }

        public int getIndexOfTime() {
            return indexOfTime;
        }

        public int compareTo(Object o) {
            if (o instanceof PeakData) {
                PeakData data = (PeakData) o;
                // The arguments are reversed, so sorting puts the largest value first.
                return Double.compare(data.value, value);
            } else
                throw new IllegalArgumentException("passed opbject if not of Calibration DataSet type");
        }
    }

}

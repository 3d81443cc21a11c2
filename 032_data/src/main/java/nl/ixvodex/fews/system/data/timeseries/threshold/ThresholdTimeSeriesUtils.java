package nl.ixvodex.fews.system.data.timeseries.threshold;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdUtils;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Static helpers for finding peaks and lows, runs of threshold exceedance, and threshold level
 * series.
 */
public final class ThresholdTimeSeriesUtils 
{
	/**
	 * Only static members, so it is never instantiated.
	 */
	private ThresholdTimeSeriesUtils()
	{
	}

	/**
	 * Get the peak value in a time window. A peak value is defined by the criterion:
	 * V[t-1] < V[t] >= V[t+1].
	 *
	 * @param array The original time series
	 * @param resultArray The time series array to which the peak values are written
	 * @param minGapSeconds The minimum time gap (in seconds) between peaks. A higher peak in time
	 *                      distance defined by the gap will be preferred over lower peaks closely
	 *                      spaced in time.
	 * @param fromIndex The lower bound index of the input time series
	 * @param toIndex The upper bound index of the input time series
	 */
    public static void getPeakValues(TimeSeriesArray<?> array,
                                     TimeSeriesArray resultArray,
                                     final long minGapSeconds,
                                     final int fromIndex,
                                     final int toIndex)
    {
        // -Float.MIN_VALUE means no threshold. The overload filters only for thresholds greater
        // than it, so zero still filters but any negative threshold turns filtering off.
        getPeakValues(array, resultArray, minGapSeconds, -Float.MIN_VALUE, fromIndex, toIndex);
    }

	/**
	 * Get the lowest value in a time window. A lowest value is defined by the criterion:
	 * V[t-1] > V[t] <= V[t+1].
	 *
	 * @param array The original time series
	 * @param resultArray The time series array to which the low values are written
	 * @param minGapSeconds The minimum time gap (in seconds) between lows. A lower low in time
	 *                      distance defined by the gap will be preferred over higher lows closely
	 *                      spaced in time.
	 * @param fromIndex The lower bound index of the input time series
	 * @param toIndex The upper bound index of the input time series
	 */
	public static void getLowValues(TimeSeriesArray<?> array,
			                          TimeSeriesArray resultArray,
			                          final long minGapSeconds,
			                          final int fromIndex,
			                          final int toIndex)
	{
		// Float.MAX_VALUE means no threshold; the overload filters only for thresholds below it.
		getLowValues(array, resultArray, minGapSeconds, Float.MAX_VALUE, fromIndex, toIndex);
	}
    /**
     * Get the lowest value in a time window. A lowest value is defined by the criterion:
     * V[t-1] > V[t] <= V[t+1].
     *
     * @param array The original time series
     * @param resultArray The time series array to which the low values are written
     * @param minGapSeconds The minimum time gap (in seconds) between lows. A lower low in time
     *                      distance defined by the gap will be preferred over higher lows closely
     *                      spaced in time.
     * @param threshold Low values above this threshold are ignored.
     * @param fromIndex The lower bound index of the input time series
     * @param toIndex The upper bound index of the input time series
     */
    private static void getLowValues(TimeSeriesArray<?> array,
            TimeSeriesArray resultArray,
            final long minGapSeconds,
            final float threshold,
            final int fromIndex,
            final int toIndex)
    {
        long[] lowValues = getLowValues(array, fromIndex, toIndex);

        if (threshold < Float.MAX_VALUE){
            // filter out undesired low values
            final int length = lowValues.length;
            for(int i = 0; i < length; i++){
                final int index = array.indexOfTime(lowValues[i]);
                final float value = array.getValue(index);
                if(value > threshold){
                    // Long.MIN_VALUE marks a discarded time, and every later pass skips it.
                    lowValues[i] = Long.MIN_VALUE;
                }
            }
        }

        if (minGapSeconds > 0) {
            List<PeakData> candidates = new ArrayList<PeakData>();

            int length = lowValues.length;
            for (int i = 0; i < length; i++) {
                if (lowValues[i] != Long.MIN_VALUE) {
                    final int index = array.indexOfTime(lowValues[i]);
                    final float value = array.getValue(index);
                    // The stored index is the position in lowValues, not in the series, so an
                    // invalidated candidate can be blanked there.
                    candidates.add(new PeakData(value, lowValues[i], i));
                }
            }
            Collections.sort(candidates);
            // low filtering is the same as reversed peak filtering
            Collections.reverse(candidates);
            filterPeakCandidatesByGap(minGapSeconds, candidates);

            final int size = candidates.size();
            for (int i = 0; i < size; i++) {
                final PeakData candidate = candidates.get(i);
                if (! candidate.isValid()) {
                    lowValues[candidate.getIndexOfTime()] = Long.MIN_VALUE;
                }
            }
        }

        // Only times that fall on the result array's time step are written; other times are
        // dropped without notice.
        for (long value : lowValues) {
            if
              (   value != Long.MIN_VALUE
              && resultArray.getTimeStep().isValidTime(value))
            {
                resultArray.putValue(
                    value, array.getValue(array.indexOfTime(value)));
            }
        }
    }


    /**
     * Get the peak value in a time window. A peak value is defined by the criterion:
     * V[t-1] < V[t] >= V[t+1].
     *
     * @param array The original time series
     * @param resultArray The time series array to which the peak values are written
     * @param minGapSeconds The minimum time gap (in seconds) between peaks. A higher peak in time
     *                      distance defined by the gap will be preferred over lower peaks closely
     *                      spaced in time.
     * @param threshold Peak values below this threshold are ignored.
     * @param fromIndex The lower bound index of the input time series
     * @param toIndex The upper bound index of the input time series
     */
	public static void getPeakValues(TimeSeriesArray<?> array,
			                             TimeSeriesArray resultArray,
			                             final long minGapSeconds,
			                             final float threshold,
			                             final int fromIndex,
			                             final int toIndex)
	{
		long[] peakValues = getPeakValues(array,fromIndex,toIndex);
		
		if (threshold > -Float.MIN_VALUE){
        	// filter out undesired peak values
        	final int length = peakValues.length;
        	for(int i = 0; i < length; i++){
        		final int index = array.indexOfTime(peakValues[i]);
        		final float value = array.getValue(index);
        		if(value < threshold){
        			peakValues[i] = Long.MIN_VALUE;
        		}
        	}
        }
		
		if(minGapSeconds>0) {
			
			List<PeakData> candidates = new ArrayList<PeakData>();
			
       	 int length = peakValues.length;
       	 for (int i = 0;  i < length; i++){
       		 if (peakValues[i]!=Long.MIN_VALUE) {
       			final int index = array.indexOfTime(peakValues[i]);
	       		    final float value =  array.getValue(index);
	       		    candidates.add(new PeakData(value,peakValues[i],i));
       		 }
       	 }
       	Collections.sort(candidates);
       	// Candidates arrive highest first, so each surviving peak removes every lower peak within
       	// the gap, whether earlier or later in time.
       	filterPeakCandidatesByGap(minGapSeconds, candidates);
       	
       	
    		final int size = candidates.size();
   	    for (int i = 0 ; i < size; i++ ){
   	    		final PeakData candidate = candidates.get(i);
   	    		if(!candidate.isValid()) {
   	    			peakValues[candidate.getIndexOfTime()] = Long.MIN_VALUE;
   	    		}
   	    }
		}

		for (long value : peakValues) {
			if
			  (   value != Long.MIN_VALUE
			  && resultArray.getTimeStep().isValidTime(value))
			{
				resultArray.putValue(
					value,array.getValue(array.indexOfTime(value)));
			}
		}
	}

	private static void filterPeakCandidatesByGap(final long minGapSeconds,
			List<PeakData> candidates)
	{
		// filter the candidates taking into account the minGap
		final int size = candidates.size();
		for (int i = 0; i < size; i++) {
			final PeakData candidate0 = candidates.get(i);
			// An invalidated candidate suppresses nothing, so in a chain of close peaks members
			// that are not neighbours can survive. With a 3600 s gap and peaks of 7 at 10:00, 6 at
			// 10:45 and 5 at 11:30, the 7 drops the 6, but the 5 stays because it is 90 minutes
			// from the 7.
			if(candidate0.isValid()) {
				// Times are in milliseconds, so the gap is scaled by 1000. For example, 3600 s
				// gives a window of 3,600,000 ms.
				final long maxTime = candidate0.getTime()+(minGapSeconds)*1000;
				for (int j=i+1; j<size;j++) {
					final PeakData candidate1 = candidates.get(j);
					if(
					   candidate1.isValid()
					   && candidate1.getTime()<= maxTime
					   && Math.abs(candidate1.getTime() - candidate0.getTime()) <= (minGapSeconds * 1000))
       			{
						candidate1.setValid(false);
					}
				}	
			}
		}
	}
      	  
	private static long[] getLowValues(final TimeSeriesArray<?> array,
		                             final int fromIndex,
		                             final int toIndex)
	{
		if(array.isEmpty())
		{
			return Clasz.longs.emptyArray();
		}
		// previous holds the running minimum of the current descent and low its time.
		float previous = array.getValue(fromIndex);
		int i = -1;
		long low = Long.MIN_VALUE;
		// There is at most one low per sample, so the window length bounds the output; unused
		// slots are trimmed at the end.
		final long[] lows = new long[toIndex-fromIndex];
		Arrays.fill(lows, low);

		// get the low values for this time window
		
		final int upperTime = toIndex-1; // the last value cannot be the minimum
		// The first and last samples are excluded because a low needs a usable neighbour on each
		// side.
		for (int t = fromIndex+1; t < upperTime; t++)
		{
			final boolean missingOrUnreliable=array.isMissingValue(t)||array.isValueUnreliable(t);
			if(missingOrUnreliable){
				continue;
			}
			
			int nextValid = getValidNextStep(array,t+1,toIndex);
			int previousValid = getValidPreviousStep(array,t-1,fromIndex);
			// With no usable earlier sample there is nothing to compare against, so the running
			// minimum restarts at this value.
			if(previousValid<0){
				previous=array.getValue(t);
			}else if(nextValid>=0){
				// gretaterThanPrevious and nextNotGreater together mark a local maximum, which restarts the search.
				boolean gretaterThanPrevious = array.getValue(t) > array.getValue(previousValid);
				boolean nextNotGreater = array.getValue(nextValid) <= array.getValue(t);
				// lesserThanPrevious and nextGreater together mark the end of a descent.
				boolean lesserThanPrevious = array.getValue(t) <= array.getValue(previousValid);
				boolean nextGreater= array.getValue(nextValid) > array.getValue(t);
				if(array.getValue(t) < previous) {
					previous = array.getValue(t);
					low = array.getTime(t);
				}			
				// found a low?
				if (lesserThanPrevious && nextGreater && low != Long.MIN_VALUE)
				{
					lows[++i] = low;
					low = Long.MIN_VALUE;
				}
				// At a local maximum the running minimum restarts from the peak value, so the next
				// valley is measured from there.
				if(gretaterThanPrevious && nextNotGreater){
					previous=array.getValue(t);
				}
			}
		}

		// i is the last written position, so ++i gives the count, which is 0 when nothing was
		// found.
		return LongArrayUtils.resize(lows, ++i);
	}

	private static long[] getPeakValues(final TimeSeriesArray<?> array,
			                                final int fromIndex,
			                                final int toIndex)
	{
		if(array.isEmpty())
		{
			return Clasz.longs.emptyArray();
		}
		// we cannot work on missing or unreliable values, find
		// the first value that should qualify beforehand.
		if(array.isCompletelyMissing()){
			return Clasz.longs.emptyArray();
		}
		
		// This is the first usable sample in the window. It cannot be a peak itself and it bounds
		// the backward search.
		final int prev=getValidNextStep(array,fromIndex,toIndex);
		if(prev<0){
			return Clasz.longs.emptyArray();
		}

		int i = -1;
		final long[] peaks = new long[toIndex-prev];


		// get the peak values for this time window
		final int upperTime = toIndex-1; // the last value cannot be the maximum
		for (int t = prev+1; t < upperTime; t++)
		{
			final boolean missingOrUnreliable=array.isMissingValue(t)||array.isValueUnreliable(t);
			if(missingOrUnreliable){
				continue;
			}
			// Missing and unreliable neighbours are skipped, so the comparison uses the nearest
			// usable sample on each side; if either side has none, t is not a peak.
			int nextValid = getValidNextStep(array,t+1,toIndex);
			int previousValid = getValidPreviousStep(array,t-1,prev);
			float value = array.getValue(t);

			// found a peak?
			if (previousValid>=0 && nextValid>=0) {
				
				float previous = array.getValue(previousValid);
				float next = array.getValue(nextValid);
				// A peak needs a strict rise and a non-strict fall, so on a flat top only the
				// first sample counts: 1,3,3,2 gives a peak at the first 3.
				boolean isPeak = value > previous && next <= value;

				if (isPeak)
				{
					peaks[++i] = array.getTime(t);
				}
			}
		}

		return LongArrayUtils.resize(peaks, ++i);
	}

	/**
	 * Returns startindex if it is usable, otherwise the first usable index below toIndex, or -1 if
	 * there is none. startindex itself is not checked against toIndex.
	 */
	private static int getValidNextStep(final TimeSeriesArray<?> array,
		                                  final int startindex,
		                                  final int toIndex){
		
		final boolean firstMissingOrUnreliable=array.isMissingValue(startindex)||array.isValueUnreliable(startindex);
		
		if(!firstMissingOrUnreliable){
			return startindex;
		}		
		for(int index=startindex+1; index<toIndex; index++){
			final boolean missingOrUnreliable=array.isMissingValue(index)||array.isValueUnreliable(index);
			if(!missingOrUnreliable){
				return index;
			}			
		}
		return -1;
	}
	/**
	 * Returns startindex if it is usable, otherwise searches downward, including the bound itself,
	 * and returns -1 if nothing is found.
	 */
	private static int getValidPreviousStep(final TimeSeriesArray<?> array,
            final int startindex,
            final int toIndex) {
	
	final boolean firstMissingOrUnreliable=array.isMissingValue(startindex)||array.isValueUnreliable(startindex);
	
	if(!firstMissingOrUnreliable){
	return startindex;
	}		
	for(int index=startindex-1; index>=toIndex; index--){
		final boolean missingOrUnreliable=array.isMissingValue(index)||array.isValueUnreliable(index);
		if(!missingOrUnreliable){
		return index;
		}			
	}
	return -1;
}
/**
 * A gap-filter candidate holding the value, the time and the position in the candidate time array;
 * valid is cleared when a stronger candidate lies within the gap.
 */
private static final class PeakData implements Comparable<PeakData>
  {
      private final float value;
      private final long time;
      private boolean valid = true;
      private final int indexOfTime;

      private PeakData(float value, long time, int index)
      {
          this.value = value;
          this.time = time;
          this.indexOfTime = index;
      }

      private long getTime()
      {
          return time;
      }

      private boolean isValid()
      {
          return valid;
      }

      private void setValid(boolean valid)
      {
          this.valid = valid;
      }

      private int getIndexOfTime()
      {
          return indexOfTime;
      }

      @Override
      public int compareTo(PeakData other)
      {
          // The operands are reversed so candidates sort by descending value and the strongest
          // peak is examined first; Collections.sort is stable, so equal values keep their time
          // order.
          return Double.compare(other.value, this.value);
      }
  }


	/**
	 * Time zero defaults to the current virtual time rounded to whole seconds. External forecasts
	 * use their forecast time. Simulated series use the module run's task run time zero, or the
	 * header's task run time zero when the module run's is a dummy; if both are dummies, the
	 * default stays.
	 */
	public static long getTimeSeriesTime0(TimeSeriesArray<FewsTimeSeriesHeader> timeSeries) {
		long time0 = DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis());
		final FewsTimeSeriesHeader header = timeSeries.getHeader();
		TimeSeriesType seriesType = header.getTimeSeriesType();
		if (seriesType.hasExternalForecastTime())
		{
		    	time0 = timeSeries.getForecastTime();
		}
		else if (seriesType.isSimulated())
		{
		        final ModuleRunDescriptor moduleRunDescriptor = header.getModuleRunDescriptor();
		        if (moduleRunDescriptor.getTaskRunDescriptor().isDummy())
		        {
		        		if (!header.getTaskRunDescriptor().isDummy())
		        		{
		        			time0 = header.getTaskRunDescriptor().getTime0();
		        		}
		        }
		        else
		        {
		        		time0 = moduleRunDescriptor.getTaskRunDescriptor().getTime0();
		        }
		}
		return time0;
	}
	
	
	/**
	 * Obtain all values above the threshold level and save the differences (e.g. actual_value - threshold)
	 * in TimeSeriesArrays objects. Each TimeSeriesArray object contains one group of
	 * consecutive reliable values above the threshold level.
	 *
	 * @param original original time series.
	 * @param level the threshold level.
	 * @param fromIndex from index
	 * @param toIndex to index
	 * @return a container with the threshold values (e.g. value - level), or null when no value is above the level
	 */
	public static TimeSeriesArrays getValuesAboveThreshold(final TimeSeriesArray original,
        final float level,
        final int fromIndex,
        final int toIndex)
	{
		return getValueAboveBelowThreshold(original,level,fromIndex,toIndex,true);
	}
	
	/**
	 * Obtain all values below the threshold level and save the differences (e.g. threshold - actual_value)
	 * in TimeSeriesArrays objects. Each TimeSeriesArray object contains one group of
	 * consecutive reliable values below the threshold level.
	 *
	 * @param original original time series.
	 * @param level the threshold level.
	 * @param fromIndex from index
	 * @param toIndex to index
	 * @return a container with the threshold values (e.g. level - value), or null when no value is below the level
	 */
	public static TimeSeriesArrays getValuesBelowThreshold(final TimeSeriesArray<?> original, 
        final float level,final int fromIndex,final int toIndex)
	{
	    return getValueAboveBelowThreshold(original,level,fromIndex,toIndex,false);
	}
	
	@Nullable
	private static TimeSeriesArrays getValueAboveBelowThreshold(final TimeSeriesArray generic,
	                                                            final float level,
                                                               final int fromIndex,
        	                                                      final int toIndex,
        	                                                      final boolean aboveThresholdNotBelow)
	{

		List<TimeSeriesArray> returnArray = new ArrayList<TimeSeriesArray>();
		// An empty series gives an empty container, while a non-empty series with no exceedance
		// gives null.
		if(generic.isEmpty())
		{
			return new TimeSeriesArrays((TimeSeriesArray[]) TimeSeriesArray.clasz.emptyArray());
		}
		int fromIx = fromIndex;
		int toIx= toIndex;
		
		// Each pass collects one run and returns where the next search starts; -1 means there are
		// no more runs.
		while(fromIx<toIx && fromIx != -1) {
			TimeSeriesArray<?> valuesAbove = new TimeSeriesArray(generic.getHeader(), generic.getTimeStep());
			fromIx=getArrayOfValuesThresholdUntilBelowAbove(generic,valuesAbove,level,fromIx,toIx,aboveThresholdNotBelow);
			// A pass that returned -1 collected nothing, so its array is discarded.
			if(fromIx>-1) returnArray.add(valuesAbove);	
		}
		TimeSeriesArray[] values = (TimeSeriesArray[]) TimeSeriesArray.clasz.newArrayFrom(returnArray);
		if (values.length==0) {
			return null;
		}
		return new TimeSeriesArrays(values);
	}
	
	/**
	 * Fills adaptOriginal with the first run of consecutive usable samples strictly beyond level,
	 * storing each sample's positive distance from it. Returns the index after the run's last
	 * sample if a sample not beyond level or the window end closes the run, the index of the
	 * missing or unreliable sample that closes it, or -1 if no run is found. With level 2 and
	 * values 1,3,4,2,5, the first call stores 1 and 2 and returns 3; the second stores 3 and
	 * returns 5.
	 */
	private static int getArrayOfValuesThresholdUntilBelowAbove(final TimeSeriesArray<?> original,
		                                                   final TimeSeriesArray<?> adaptOriginal,
		                                                   final float level,
		                                                   final int fromIndex,
        	                                              final int toIndex,
        	                                              boolean aboveThresholdNotBelow
        	                                              )
	{
		boolean startedAboveRunningIndex=false;
		int returnIndex=fromIndex;
		for (int i = fromIndex; i < toIndex; i++)
		{
			final boolean missingOrUnreliable=original.isMissingValue(i)||original.isValueUnreliable(i);
			if(!missingOrUnreliable){
				float value=original.getValue(i);
						
				float valueLevel;
				if (aboveThresholdNotBelow) {
					valueLevel = value-level;
				} else {
					valueLevel =  level-value;
				}
						
				if (valueLevel>0) {
					startedAboveRunningIndex=true;
					adaptOriginal.putOriginal(
						original.getTime(i),valueLevel);
					returnIndex=i;
				}
				else {
					if(startedAboveRunningIndex)
					{
						break;
					}
				}
			}else{
				if(startedAboveRunningIndex){
					return i;
				}							
			}
		}
				
    	if(startedAboveRunningIndex) {
		   return returnIndex+1;
		}
		return -1;
	}
	
	//Create a "ThresholdLevel" time series from the time series and the threshold configuration.
	public static TimeSeriesArray<FewsTimeSeriesHeader> toThresholdLevels(TimeSeriesArray<FewsTimeSeriesHeader> array
										       ,ThresholdGroupList thresholdGroupList
										       ,@Nullable IntSet levelSet
										       ,boolean includeWarningThreshold){
		// Only scalar series are accepted.
		Arguments.require.notNull(array).same(TimeSeriesArray.Type.SCALAR, array.getType());
		FewsTimeSeriesHeader header=array.getHeader();
		ThresholdValueSet currentThresholdValueSet = header.getThresholdValueSet();
		// The result shares the input's header and time step and has one entry per input sample.
		TimeSeriesArray<FewsTimeSeriesHeader> thresholdsArray = new TimeSeriesArray<FewsTimeSeriesHeader>(header,array.getTimeStep(),array.size());
		long dt = header.getAggregationMillis();
		for(int i =0, size = array.size();i<size;i++){
			long time = array.getTime(i);
			// Without a threshold value set, or for an unreliable sample, the level is stored as
			// missing rather than as a severity.
			if(currentThresholdValueSet == null || array.isValueUnreliable(i)){
				thresholdsArray.putOriginalMissingValue(time);
			}else{
				ThresholdWarningLevel warningLevel = ThresholdUtils.getMaxThresholdWarningLevelForAllSeasons(thresholdGroupList, 
					includeWarningThreshold,currentThresholdValueSet, dt, time,array.getValue(i));
				// levelSet is optional; when given, it collects every severity produced.
				if(levelSet != null)
				{
					levelSet.add(warningLevel.getSeverity());
				}
				thresholdsArray.putValue(time, (float) warningLevel.getSeverity());
			}
		}
		return thresholdsArray;
	}
	
	/**
	 * Create a list of threshold inspectors depending on the thresholds present 
	 */
	public static void createInspectors(ThresholdGroups thresholdGroups, 
		ThresholdValueSet thresholdValueSet, 
		Predicate<Threshold, Error> thresholdExceededCallback, 
		List<ThresholdInspector> thresholdInspectors)
	{
		// Inspectors are appended to the caller's list in the order level, rate, max, one for each
		// threshold kind the value set reports as valid.
		if(thresholdValueSet.isLevelThresholdValid()){
			thresholdInspectors.add(new ThresholdLevelInspector(thresholdGroups,null, thresholdExceededCallback));
		}
		if(thresholdValueSet.isRateThresholdValid()){
			thresholdInspectors.add(new ThresholdRateInspector(thresholdGroups,null,thresholdExceededCallback));
		}
		if(thresholdValueSet.isMaxThresholdValid()){
			thresholdInspectors.add(new ThresholdMaxInspector(thresholdGroups,null,thresholdExceededCallback));	
		}
	}



}

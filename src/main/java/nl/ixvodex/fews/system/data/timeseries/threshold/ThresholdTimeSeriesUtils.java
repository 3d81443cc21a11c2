package nl.ixvodex.fews.system.data.timeseries.threshold;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class ThresholdTimeSeriesUtils
{

	private ThresholdTimeSeriesUtils()
	{	
	}
	
	/**
	 * Delegates with -Float.MIN_VALUE, which means no value threshold.
	 */
	public static void getPeakValues( TimeSeriesArray inputSeriesFloatArray,
			TimeSeriesArray outputSeriesFloatArray,
			long certainGap,
			int inputSeriesStartIndex,
			int inputSeriesEndIndex )
	{
		float value = -Float.MIN_VALUE;

		getPeakValues(	inputSeriesFloatArray,
						outputSeriesFloatArray,
						certainGap,
						value,
						inputSeriesStartIndex, inputSeriesEndIndex );
	}

	/**
	 * Delegates with Float.MAX_VALUE, which means no value threshold.
	 */
	public static void getLowValues( TimeSeriesArray inputSeriesFloatArray, TimeSeriesArray outputSeriesFloatArray,
				long certainGap, int inputSeriesStartIndex, int inputSeriesEndIndex )
	{
		float value = Float.MAX_VALUE;

		getLowValues(	inputSeriesFloatArray,
						outputSeriesFloatArray,
						certainGap,
						value,
						inputSeriesStartIndex, inputSeriesEndIndex );
	}

	public static void getLowValues( TimeSeriesArray inputSeriesFloatArray,
			TimeSeriesArray outputSeriesFloatArray,
			long certainGap,
			float certainValue,
			int inputSeriesStartIndex,
			int inputSeriesEndIndex )
	{
		long[] times = getLowValues( inputSeriesFloatArray, inputSeriesStartIndex, inputSeriesEndIndex );

		// Float.MAX_VALUE means no threshold. Any lower certainValue drops lows that lie above it.
		if( certainValue < Float.MAX_VALUE )
		{
			int iTimes = times.length;
			for( int iTime = 0; iTime < iTimes; iTime++ )
			{
				int currentIndexOfTime = inputSeriesFloatArray.indexOfTime(times[iTime]);
				if( inputSeriesFloatArray.getValue(currentIndexOfTime) > certainValue )
					times[iTime] = 0;
			}
		}

		if( certainGap > 0 )
		{
			List list = new ArrayList();
			int iTimes = times.length;

			for( int iTime = 0; iTime < iTimes; iTime++ )
			{
				if( times[iTime] > 0 )
				{
					int currentIndexOfTime = inputSeriesFloatArray.indexOfTime(times[iTime]);
					list.add( new PeakData(	inputSeriesFloatArray.getValue(currentIndexOfTime),
											times[iTime], iTime) );
				}
			}
			Collections.sort(list);
			// Reversing the descending sort puts the lowest value first, so the deepest low wins
			// within each gap. Among equal values the reversal also flips the original order, so
			// the later time wins.
			Collections.reverse(list);

			int iTimes1 = list.size();
			for( int iTime = 0; iTime < iTimes1; iTime++ )
			{
				PeakData previousData = (PeakData) list.get(iTime);
				if( previousData.isValid() )
				{
					// certainGap is in seconds and the times are in milliseconds, so a gap of 3600
					// spans 3 600 000 ms. Together with the abs check, a later entry is suppressed
					// when it lies within that span on either side.
					long timeBand = previousData.getTime() + certainGap * 1000;
					for( int iNextTime = iTime + 1; iNextTime < iTimes1; iNextTime++ )
					{
						PeakData currentData = (PeakData) list.get(iNextTime);
						if( currentData.isValid() && currentData.getTime() <= timeBand
								&& Math.abs(currentData.getTime() - previousData.getTime()) <= certainGap * 1000 )
							currentData.setValid(false);
					}
				}
			}

			int iTimes2 = list.size();
			for( int iTime = 0; iTime < iTimes2; iTime++ )
			{
				PeakData currentData = (PeakData) list.get(iTime);
				if( !currentData.isValid() )
					times[currentData.getIndexOfTime()] = 0;
			}
		}

		int iTimes = times.length;
		for( int iTime = 0; iTime < iTimes; iTime++ )
		{
			// Times that do not fall on the output time step are not written.
			if( times[iTime] > 0 && outputSeriesFloatArray.getTimeStep().isValidTime( times[iTime] ) )
			{
				int indexOfTime = inputSeriesFloatArray.indexOfTime( times[iTime] );
				float value = inputSeriesFloatArray.getValue(indexOfTime);

				outputSeriesFloatArray.putValue((times[iTime]), value);
			}
		}
	}
	public static void getPeakValues( TimeSeriesArray inputSeriesFloatArray,
			TimeSeriesArray outputSeriesFloatArray,
			long certainGap,
			float certainValue,
			int inputSeriesStartIndex,
			int inputSeriesEndIndex )
	{
		long[] times = getPeakValues(	inputSeriesFloatArray,
										inputSeriesStartIndex, inputSeriesEndIndex );

		// -Float.MIN_VALUE, the negative float closest to zero, is the default that leaves every
		// peak in place; any other certainValue, negative ones too, turns this filter on.
		if( certainValue != -Float.MIN_VALUE )
		{
			int iTimes = times.length;
			for( int iTime = 0; iTime < iTimes; iTime++ )
			{
				int currentIndexOfTime = inputSeriesFloatArray.indexOfTime(times[iTime]);
				if( inputSeriesFloatArray.getValue(currentIndexOfTime) < certainValue )
					times[iTime] = 0;
			}
		}

		if( certainGap > 0 )
		{
			List list = new ArrayList();
			int iTimes = times.length;

			for( int iTime = 0; iTime < iTimes; iTime++ )
			{
				if( times[iTime] > 0 )
				{
					int currentIndexOfTime = inputSeriesFloatArray.indexOfTime(times[iTime]);
					list.add( new PeakData(	inputSeriesFloatArray.getValue(currentIndexOfTime),
											times[iTime], iTime) );
				}
			}
			// PeakData sorts by descending value, so the highest peak is handled first. It
			// suppresses every weaker peak within the gap, and a suppressed peak can suppress
			// nothing.
			Collections.sort(list);

			int iTimes1 = list.size();
			for( int iTime = 0; iTime < iTimes1; iTime++ )
			{
				PeakData previousData = (PeakData) list.get(iTime);
				if( previousData.isValid() )
				{
					long timeBand = previousData.getTime() + certainGap * 1000;
					for( int iNextTime = iTime + 1; iNextTime < iTimes1; iNextTime++ )
					{
						PeakData currentData = (PeakData) list.get(iNextTime);
						if( currentData.isValid() && currentData.getTime() <= timeBand
								&& Math.abs(currentData.getTime() - previousData.getTime()) <= certainGap * 1000 )
							currentData.setValid(false);
					}
				}
			}

			int iTimes2 = list.size();
			for( int iTime = 0; iTime < iTimes2; iTime++ )
			{
				PeakData currentData = (PeakData) list.get(iTime);
				if( !currentData.isValid() )
					times[currentData.getIndexOfTime()] = 0;
			}
		}

		int iTimes = times.length;
		for( int iTime = 0; iTime < iTimes; iTime++ )
		{
			if( times[iTime] > 0 && outputSeriesFloatArray.getTimeStep().isValidTime( times[iTime] ) )
			{
				int indexOfTime = inputSeriesFloatArray.indexOfTime( times[iTime] );
				float value = inputSeriesFloatArray.getValue(indexOfTime);

				outputSeriesFloatArray.putValue((times[iTime]), value);
			}
		}
	}

	public static long[] getLowValues( TimeSeriesArray inputSeriesFloatArray, int inputSeriesStartIndex, int inputSeriesEndIndex )
	{
		float value;
		long time = 0;
		if( inputSeriesFloatArray.size() == 0 )
			return new long[0];

		value = inputSeriesFloatArray.getValue(inputSeriesStartIndex);

		// The range length is an upper bound on the number of extremes. The array is trimmed to
		// the count found at the end.
		long[] times = new long[inputSeriesEndIndex - inputSeriesStartIndex];
		int iAddTimes = -1;
		int iLengthSeries = inputSeriesEndIndex - 1; // todo check -1
		// The first and last index of the range are never candidates, because each candidate needs
		// a reliable neighbour on both sides.
		for( int iTime = inputSeriesStartIndex + 1; iTime < iLengthSeries; iTime++ )
		{
			if( !inputSeriesFloatArray.isMissingValue(iTime)
					&& !inputSeriesFloatArray.isValueUnreliable(iTime) )
			{
				// Neighbours skip missing and unreliable values, so gaps in the data do not break
				// the rising and falling tests.
				int iNextStep = getValidNextStep( inputSeriesFloatArray, iTime + 1, inputSeriesEndIndex );
				int iPreviousStep = getValidPreviousStep(	inputSeriesFloatArray, iTime - 1,
															inputSeriesStartIndex );
				// With no reliable predecessor, the running value restarts at this point and
				// nothing is emitted.
				if( iPreviousStep < 0 )
				{
					value = inputSeriesFloatArray.getValue(iTime);
				}
				else if( iNextStep >= 0 )
				{

					boolean wasIncreasing = inputSeriesFloatArray.getValue(iTime) >= inputSeriesFloatArray.getValue(iPreviousStep);
					boolean isDecreasing = inputSeriesFloatArray.getValue(iNextStep) < inputSeriesFloatArray.getValue(iTime);
					boolean wasDecreasing = inputSeriesFloatArray.getValue(iTime) < inputSeriesFloatArray.getValue(iPreviousStep);
					boolean isIncreasing = inputSeriesFloatArray.getValue(iNextStep) >= inputSeriesFloatArray.getValue(iTime);

					if( inputSeriesFloatArray.getValue(iTime) < value )
					{
						value = inputSeriesFloatArray.getValue(iTime);
						time = inputSeriesFloatArray.getTime(iTime);
					}

					// This mirrors getPeakValues: the lowest value since the last crest is emitted
					// when the series turns upward, and the running value restarts at the next
					// crest.
					if( wasDecreasing && isIncreasing && time > 0 )
					{
						iAddTimes++;
						times[iAddTimes] = time;
						time = 0;
					}

					if( wasIncreasing && isDecreasing )
						value = inputSeriesFloatArray.getValue(iTime);
				}
			}
		}
		iAddTimes++;
		return LongArrayUtils.resize( times, iAddTimes );
	}
	
	public static long[] getPeakValues( TimeSeriesArray inputSeriesFloatArray,
			int inputSeriesStartIndex,
			int inputSeriesEndIndex )
	{
		float value;
		long time = 0;
		if( inputSeriesFloatArray.size() == 0 )
			return new long[0];
		if( inputSeriesFloatArray.isCompletelyMissing() )
			return new long[0];

		// Start at the first reliable value so that the running maximum begins from real data.
		inputSeriesStartIndex = getValidNextStep( inputSeriesFloatArray, inputSeriesStartIndex, inputSeriesEndIndex );
		if( inputSeriesStartIndex < 0 )
			return new long[0];
		value = inputSeriesFloatArray.getValue(inputSeriesStartIndex);

		long[] times = new long[inputSeriesEndIndex - inputSeriesStartIndex];
		int iAddTimes = -1;
		int iLengthSeries = inputSeriesEndIndex - 1; // todo check -1
		for( int iTime = inputSeriesStartIndex + 1; iTime < iLengthSeries; iTime++ )
		{
			if(		!inputSeriesFloatArray.isMissingValue(iTime) &&
					!inputSeriesFloatArray.isValueUnreliable(iTime) )
			{
				int iNextStep = getValidNextStep( inputSeriesFloatArray, iTime + 1, inputSeriesEndIndex );
				int iPreviousStep = getValidPreviousStep(	inputSeriesFloatArray,
															iTime - 1,
															inputSeriesStartIndex );
				if( iPreviousStep < 0 )
				{
					value = inputSeriesFloatArray.getValue(iTime);
				}
				else if( iNextStep >= 0 )
				{
					/**
					 * if this is true then we found a high point in the previous set of values.
					 * if there is an part in de graph with only one value the first determination is alway true
					 * and we update the value.
					 * then we can ask if a high is found. 
					 */
					boolean wasIncreasing = 	inputSeriesFloatArray.getValue(iTime) >=
												inputSeriesFloatArray.getValue(iPreviousStep);
					/**
					 * to identify a high point we need the next value. if inputSeries it lower than 
					 * this we have the start of a lower part in the graph.
					 */
					boolean isDecreasing = 	inputSeriesFloatArray.getValue(iNextStep) <
											inputSeriesFloatArray.getValue(iTime);
					/**
					 * if this is true then we found a low point in the previous set of values.
					 * if there is an part in de graph with only one value the first determination is alway true
					 * and we update the value.
					 * then we can ask if a low is found. 
					 */
					boolean wasDecreasing = 	inputSeriesFloatArray.getValue(iTime) <
												inputSeriesFloatArray.getValue(iPreviousStep);
					/**
					 * to identify a low point we need the next value. if inputSeries it not lower than 
					 * this we have the start of a higher part in the graph.
					 */
					boolean isIncreasing = 	inputSeriesFloatArray.getValue(iNextStep) >=
											inputSeriesFloatArray.getValue(iTime);
					if( inputSeriesFloatArray.getValue(iTime) > value )
					{
						value = inputSeriesFloatArray.getValue(iTime);
						time = inputSeriesFloatArray.getTime(iTime);
					}

					// A running maximum since the last trough is kept. Its time is emitted when
					// the series turns from rising to falling. Equal neighbours count as rising,
					// so a plateau emits its first point once the drop comes.
					if( wasIncreasing && isDecreasing && time > 0 )
					{
						iAddTimes++;
						times[iAddTimes] = time;
						time = 0;
					}

					// At a trough the running value restarts, so the next peak is measured from
					// this low.
					if( wasDecreasing && isIncreasing )
						value = inputSeriesFloatArray.getValue(iTime);
				}
			}
		}
		iAddTimes++;
		return LongArrayUtils.resize( times, iAddTimes );
	}

	public static long[] getHighLowPeakValues( TimeSeriesArray inputSeriesFloatArray,
			int inputSeriesStartIndex,
			int inputSeriesEndIndex )
	{
		float value;
		long minTime = 0;
		value = inputSeriesFloatArray.getValue(inputSeriesStartIndex);
		long maxTime= 0;

		long[] times = new long[inputSeriesEndIndex - inputSeriesStartIndex];
		int iAddTimes = -1;
		int iLengthSeries = inputSeriesEndIndex - 1; // todo check -1
		for( int iTime = inputSeriesStartIndex + 1; iTime < iLengthSeries; iTime++ )
		{
			if( !inputSeriesFloatArray.isMissingValue(iTime)
					&& !inputSeriesFloatArray.isValueUnreliable(iTime) )
			{
				int iNextStep = getValidNextStep( inputSeriesFloatArray, iTime + 1, inputSeriesEndIndex );
				int iPreviousStep = getValidPreviousStep(	inputSeriesFloatArray, iTime - 1,
															inputSeriesStartIndex );
				if( iPreviousStep >= 0 && iNextStep >= 0 )
				{
					/**
					 * if this is true then we found a high point in the previous set of values.
					 * if there is an part in de graph with only one value the first determination is alway true
					 * and we update the value.
					 * then we can ask if a high is found. 
					 */
					boolean wasIncreasing = inputSeriesFloatArray.getValue(iTime) >= inputSeriesFloatArray.getValue(iPreviousStep);
					/**
					 * to identify a high point we need the next value. if inputSeries it lower than 
					 * this we have the start of a lower part in the graph.
					 */
					boolean isDecreasing = inputSeriesFloatArray.getValue(iNextStep) < inputSeriesFloatArray.getValue(iTime);
					boolean wasDecreasing = inputSeriesFloatArray.getValue(iTime) < inputSeriesFloatArray.getValue(iPreviousStep);
					boolean isIncreasing = inputSeriesFloatArray.getValue(iNextStep) >= inputSeriesFloatArray.getValue(iTime);

					// One running value serves both the maximum and the minimum tracking. Crests
					// and troughs are therefore emitted interleaved, in time order.
					if( inputSeriesFloatArray.getValue(iTime) > value )
					{
						value = inputSeriesFloatArray.getValue(iTime);
						maxTime = inputSeriesFloatArray.getTime(iTime);
					}

					if( wasIncreasing && isDecreasing && maxTime > 0 )
					{
						iAddTimes++;
						times[iAddTimes] = maxTime;
						maxTime = 0;
					}

					if( inputSeriesFloatArray.getValue(iTime) < value )
					{
						value = inputSeriesFloatArray.getValue(iTime);
						minTime = inputSeriesFloatArray.getTime(iTime);
					}

					if( wasDecreasing && isIncreasing && minTime > 0 )
					{
						iAddTimes++;
						times[iAddTimes] = minTime;
						minTime = 0;
					}
				}
			}
		}
		iAddTimes++;
		return LongArrayUtils.resize( times, iAddTimes );
	}

	private static int getValidNextStep(TimeSeriesArray seriesFloatArray, int currentStep, int endStep)
	{
		if(		!seriesFloatArray.isMissingValue(currentStep)
				&& !seriesFloatArray.isValueUnreliable(currentStep) )
			return currentStep;
		for( int iTime = currentStep + 1; iTime < endStep; iTime++ )
		{
			if( !seriesFloatArray.isMissingValue(iTime)
					&& !seriesFloatArray.isValueUnreliable(iTime) )
				return iTime;
		}
		// -1 means there is no reliable value at or after currentStep before endStep.
		return -1;
	}

	private static int getValidPreviousStep( TimeSeriesArray seriesFloatArray,
			int currentStep,
			int startStep )
	{
		if( !seriesFloatArray.isMissingValue(currentStep)
				&& !seriesFloatArray.isValueUnreliable(currentStep) )
			return currentStep;
		for( int iTime = currentStep - 1; iTime >= startStep; iTime-- )
		{
			if( !seriesFloatArray.isMissingValue(iTime)
					&& !seriesFloatArray.isValueUnreliable(iTime) )
				return iTime;
		}
		return -1;
	}

	private static class PeakData implements Comparable
	{
		private float value;
		private long time;
		private boolean valid = true;
		/**
		 * This is the position in the times array, not in the series, so a suppressed entry can be
		 * zeroed in place.
		 */
		private int indexOfTime;

		public PeakData(float value, long time, int indexOfTime)
		{
			this.value = value;
			this.time = time;
			this.indexOfTime = indexOfTime;
		}

		public float getValue()
		{
			return value;
		}

		public long getTime()
		{
			return time;
		}

		public boolean isValid()
		{
			return valid;
		}

		public void setValid( boolean value )
		{
			valid = value;
		}

		public int getIndexOfTime()
		{
			return indexOfTime;
		}

		public int compareTo( Object o )
		{
			if( o instanceof PeakData )
			{

				PeakData data = (PeakData) o;
				// The arguments are swapped so that a natural sort gives descending values.
				return Double.compare(data.value, this.value);
			}
			else
				throw new IllegalArgumentException("passed object if not of Calibration DataSet type");
		}
	}
	/**
	 * A scalar series of the highest warning level (severity) crossed per time, for the header's
	 * threshold value set and the given groups. Without a value set, and for unreliable or missing
	 * values, the level is stored as missing. levelSet, when given, collects every severity
	 * produced. The value sets rate all level thresholds alike, so
	 * includeWarningThreshold selects nothing here.
	 */
	public static TimeSeriesArray toThresholdLevels(TimeSeriesArray array,
	                                                nl.ixvodex.fews.system.data.config.region.ThresholdGroupList thresholdGroupList,
	                                                nl.ixvodex.util.IntSet levelSet,
	                                                boolean includeWarningThreshold) {
		if (array.getType() != TimeSeriesArray.Type.SCALAR) throw new IllegalArgumentException("array.getType() != SCALAR");
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		nl.ixvodex.fews.system.data.config.region.ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
		TimeSeriesArray thresholdsArray = new TimeSeriesArray(header, array.getTimeStep(), array.size());
		for (int i = 0, size = array.size(); i < size; i++) {
			long time = array.getTime(i);
			float value = array.getValue(i);
			if (thresholdValueSet == null || array.isValueUnreliable(i) || Float.isNaN(value)) {
				thresholdsArray.putOriginalMissingValue(time);
				continue;
			}
			int severity = thresholdValueSet.getMaxWarningLevelForCrossedThresholds(value, thresholdGroupList);
			if (levelSet != null) levelSet.add(severity);
			thresholdsArray.putValue(time, (float) severity);
		}
		return thresholdsArray;
	}

	public static long getTimeSeriesTime0( TimeSeriesArray timeSeriesArray )
	{
		// The wall clock is the fallback when no forecast time or non-dummy task run gives a time
		// zero.
		long time0 = System.currentTimeMillis();

		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
		TimeSeriesType timeSeriesType = header.getTimeSeriesSet().getTimeSeriesType();
		
		if( timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING )
		{
			time0 = timeSeriesArray.getForecastTime();
		}
		else if( timeSeriesType.isSimulated() )
		{
			ModuleInstanceRunDescriptor modInstRunDescriptor = header.getModuleInstanceRunDescriptor();
			// For simulated series, the module instance run's task run comes first. The header's
			// own task run is used only when the first one is a dummy.
			if( !modInstRunDescriptor.getTaskRunDescriptor().isDummy() )
				time0 = modInstRunDescriptor.getTaskRunDescriptor().getTime0();
			else if( !header.getTaskRunDescriptor().isDummy() )
				time0 = header.getTaskRunDescriptor().getTime0();
		}
		return time0;
	}


	/**
	 * Inspectors are appended to the caller's list in the order level, rate, max, one for each
	 * threshold kind the value set reports as valid. Only the level inspector applies the
	 * predicate and records its crossings (rate and max inspectors take no
	 * predicate).
	 */
	public static void createInspectors(ThresholdGroups thresholdGroups,
		ThresholdValueSet thresholdValueSet,
		Predicate<Threshold, Error> thresholdExceededCallback,
		List<ThresholdInspector> thresholdInspectors) throws DataStoreException
	{
		if(thresholdValueSet.isLevelThresholdValid()){
			thresholdInspectors.add(new ThresholdLevelInspector(thresholdGroups,null, thresholdExceededCallback));
		}
		if(thresholdValueSet.isRateThresholdValid()){
			thresholdInspectors.add(new ThresholdRateInspector(thresholdGroups,null));
		}
		if(thresholdValueSet.isMaxThresholdValid()){
			thresholdInspectors.add(new ThresholdMaxInspector(thresholdGroups,null));
		}
	}
}

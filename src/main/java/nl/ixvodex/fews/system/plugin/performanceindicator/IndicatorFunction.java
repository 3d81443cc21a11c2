/*
 * Computes performance indicators that compare calculated or forecast time series with observed
 * ones. A factory picks a concrete subclass from an indicator type name, and each subclass
 * supplies a score for one pair of values plus a final step that combines the sum of those scores
 * with their count. The evaluate methods differ mainly in how they pair values: by equal time, by
 * lead time after each forecast's start, by ensemble members of one forecast run, at reference
 * peak times, over accumulation windows, or by threshold crossing times. Most of them skip
 * unusable pairs, add up the non-NaN scores, and call the final step only when at least one score
 * was counted.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

/**
 * Subclasses define the indicator arithmetic through the abstract hooks, and the concrete evaluate
 * methods here handle pairing, filtering and aggregation. Any new indicator must also be added to
 * instance() before it can be selected by name.
 */
public abstract class IndicatorFunction
{
	/**
	 * Uses the logger category of PerformanceIndicatorController, so debug output from every
	 * subclass shows up under that category.
	 */
	private static final Logger log = Logger.getLogger( PerformanceIndicatorController.class );

	/**
	 * Returns a new indicator function for the given indicator type, or null when the type is unknown
	 */
	public static IndicatorFunction instance( String indicatorType )
	{
		// Matching is case-insensitive and by prefix, so a name such as "RMSE_daily" selects
		// RootMeanSquareError. A null indicatorType throws NullPointerException at toLowerCase.
		// Each branch returns as soon as a prefix matches, so the first matching branch wins.
		if( indicatorType.toLowerCase().startsWith( "bias" ) )
		{
			return new Bias();
		}
		else if( indicatorType.toLowerCase().startsWith( "meanabsoluteerror" ) || indicatorType.toLowerCase().startsWith( "mae" ) )
		{
			return new MeanAbsoluteError();
		}
		else if( indicatorType.toLowerCase().startsWith( "meansquareerror" ) || indicatorType.toLowerCase().startsWith( "mse" ) )
		{
			return new MeanSquareError();
		}
		else if( indicatorType.toLowerCase().startsWith( "nashsutcliffeefficiency" ) || indicatorType.toLowerCase().startsWith( "nse" ) )
		{
			return new NashSutcliffeEfficiency();
		}
		else if( indicatorType.toLowerCase().startsWith( "peakmeansquareerror" ) || indicatorType.toLowerCase().startsWith( "peakmse" ) )
		{
			return new PeakMeanSquareError();
		}
		else if( indicatorType.toLowerCase().startsWith( "volumeerror" ) || indicatorType.toLowerCase().startsWith( "percvol" ) )
		{
			return new PercentVolumeError();
		}
		else if( indicatorType.toLowerCase().startsWith( "rootmeansquareerror" ) || indicatorType.toLowerCase().startsWith( "rmse" ) )
		{
			return new RootMeanSquareError();
		}
		else if( indicatorType.toLowerCase().startsWith( "correlationcoefficient" ) || indicatorType.toLowerCase().startsWith( "correlationcoeff" ) )
		{
			return new CorrelationCoef();
		}
		else if( indicatorType.toLowerCase().startsWith( "r2" ) || indicatorType.toLowerCase().startsWith( "pearsoncorrelation" ) )
		{
			return new PearsonCorrelationCoef();
		}
		else if( indicatorType.toLowerCase().startsWith( "rootmeansquarefactor" ) || indicatorType.toLowerCase().startsWith( "rmsf" ) )
		{
			return new RootMeanSquareFactor();
		}
		else if( indicatorType.toLowerCase().startsWith( "overpredictionrate" ) )
		{
			// The same class serves both rate indicators, and the constructor argument alone tells
			// them apart: 0 for the over-prediction name, 1 for the under-prediction name.
			return new PredictionRate( 0 );
		}
		else if( indicatorType.toLowerCase().startsWith( "underpredictionrate" ) )
		{
			return new PredictionRate( 1 );
		}
		else if( indicatorType.toLowerCase().startsWith( "brierscore" ) )
		{
			return new BrierScore();
		}
		else if( indicatorType.toLowerCase().startsWith( "rankedprobabilityscore" ) || indicatorType.toLowerCase().startsWith( "rps" ) )
		{
			return new RankedProbabilityScore();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Score for one calculated/observed pair. A NaN result tells every caller in this class to
	 * drop the pair, so it is neither summed nor counted.
	 */
	public abstract float getIntermediateIndicatorValue( float calcValue, float obsValue, float chartConstant );

	/**
	 * Variant that takes a reference value and class breaks for one calculated value.
	 * Implementations must still return NaN for a pair that should be ignored.
	 */
	public abstract float getIntermediateIndicatorValue( float calcValue, float obsValue, float refValue, Object classBreaks );

	/**
	 * Ensemble form: every usable member value for one forecast run and target time, scored
	 * against a single observation. The ensemble lead-time method passes its additionalValue as
	 * refValue.
	 */
	public abstract float getIntermediateIndicatorValue( float[] calcValue, float obsValue, float refValue, Object classBreaks );

	/**
	 * Turns the sum of non-NaN intermediate scores and their count into the indicator. Callers
	 * here only invoke it with count > 0, so implementations need not guard against a zero count.
	 */
	public abstract float getFinalIndicatorValue( float totalIndicator, int count );

	//Functions for threshold timing indicator
	public abstract long getIntermediateIndicatorValue( long obsTime, long calcTime );

	/**
	 * The threshold timing method passes 1000L as count for each single matched crossing and casts
	 * the long result to float before summing.
	 */
	public abstract long getFinalIndicatorValue( long totalDuration, long count );

	/**
	 * Evaluates the function over the values of the calculated array at times where both arrays have values unmasked
	 */
	public float evaluateFunction( TimeSeriesArray calculatedArray, TimeSeriesArray observedArray )
	{
		// Uses 0.01 as the chart constant when the caller gives none.
		return evaluateFunction( calculatedArray, observedArray, .01f );
	}

	@SuppressWarnings( "unused" )
	public float evaluateFunction( TimeSeriesArray calculatedArray, TimeSeriesArray observedArray, float additionalValue )
	{
		// A null input returns 0, unlike the NaN returned when inputs exist but yield no usable
		// pair.
		if( observedArray == null || calculatedArray == null )
		{
			return 0;
		}
		int count = 0;
		float intermediateValue = 0;
		int iLength = calculatedArray.size();
		int iTimeObs = 0;
		// The calculated array drives the loop. An observation is used only when it sits at
		// exactly the same time, so observations between calculated steps are ignored.
		for( int iTimeCalc = 0; iTimeCalc < iLength; iTimeCalc++ )
		{
			if( calculatedArray.isValueUnreliable( iTimeCalc ) || calculatedArray.isMissingValue( iTimeCalc ) )
			{
				continue;
			}
			long time = calculatedArray.getTime( iTimeCalc );
			// indexOfTime returns a negative index when no observation exists at that time, and
			// the step is then skipped. For example, with calculated values at 00:00 and 01:00 and
			// an observation only at 00:00, count ends at 1.
			iTimeObs = observedArray.indexOfTime( time );
			if( iTimeObs < 0 )
			{
				continue;
			}
			//Ignore unreliable or missing values
			if( observedArray.isValueUnreliable( iTimeObs ) || observedArray.isMissingValue( iTimeObs ) )
			{
				continue;
			}

			float calcValue = calculatedArray.getValue( iTimeCalc );
			float obsValue = observedArray.getValue( iTimeObs );
			float fValue = getIntermediateIndicatorValue( calcValue, obsValue, additionalValue );
			if( !Float.isNaN( fValue ) )
			{
				intermediateValue += fValue;
				count++;
			}
		}
		// Stays NaN when no pair survived filtering, so "no data" can be told apart from a
		// computed value.
		float value = Float.NaN;
		if( count > 0 )
		{
			value = getFinalIndicatorValue( intermediateValue, count );
		}
		return value;

	}

	@SuppressWarnings( { "unchecked", "unused" } )
	public Map evaluateThresholdTimingFunction( TimeSeriesArrays calculatedArrays,
												TimeSeriesArrays observedArrays,
												ArrayList thresholdIds, long additionalValue )

	{
		// Returns null rather than an empty map when any input is null.
		if( observedArrays == null || calculatedArrays == null || thresholdIds == null )
		{
			return null;
		}
		HashMap<Integer, Float> mapIndicatorValueperThresholdId = new HashMap<Integer, Float>();
		HashMap<Integer, Integer> mapNumberofSeriesperThresholdId = new HashMap<Integer, Integer>();
		int nObsSeries = observedArrays.size();
		// Every observed series is checked against every calculated series, so a calculated
		// crossing can be counted once for each observed series that matches it.
		for( int iObsSeries = 0; iObsSeries < nObsSeries; iObsSeries++ )
		{
			TimeSeriesArray observedArray = observedArrays.get( iObsSeries );
			int nSeries = calculatedArrays.size();
			for( int iSeries = 0; iSeries < nSeries; iSeries++ )
			{
				TimeSeriesArray calcArray = calculatedArrays.get( iSeries );
				int iLength = calcArray.size();
				int iTimeObs = 0;
				for( int iTimeCalc = 0; iTimeCalc < iLength; iTimeCalc++ )
				{
					// The calculated value at each step is read as a threshold id, and its time is
					// matched to an observed crossing through checkForThresholdId, which signals
					// no match with Long.MIN_VALUE.
					long time = calcArray.getTime( iTimeCalc );
					long obsTime = Long.MIN_VALUE;
					iTimeObs = observedArray.indexOfTime( time );
					if( iTimeObs < 0 )
					{
						// With no observation at exactly this time, the method tries the first
						// observed index after the time and then, if that fails, the last index
						// before it.
						iTimeObs = observedArray.firstIndexAfterTime( time );
						if( iTimeObs >= 0 )
						{
							obsTime = PerformanceIndicatorUtils.checkForThresholdId( calcArray, iTimeCalc, observedArray, iTimeObs, time,
																														 additionalValue, thresholdIds );
						}
						// check if previous value was a change point
						if( obsTime == Long.MIN_VALUE )
						{
							iTimeObs = observedArray.lastIndexBeforeTime( time );
							if( iTimeObs >= 0 )
							{
								obsTime = PerformanceIndicatorUtils.checkForThresholdId( calcArray, iTimeCalc, observedArray, iTimeObs, time,
																															 additionalValue, thresholdIds );
							}
						}
					}
					else
					{
						// Even when the times are equal, the exact index is tried first, then the
						// next and the previous index, so a crossing recorded one step away is
						// still paired.
						obsTime = PerformanceIndicatorUtils.checkForThresholdId( calcArray, iTimeCalc, observedArray, iTimeObs, time,
																													   additionalValue, thresholdIds );
						if( obsTime == Long.MIN_VALUE )
						{
							iTimeObs = observedArray.firstIndexAfterTime( time );
							if( iTimeObs >= 0 )
							{
								obsTime = PerformanceIndicatorUtils.checkForThresholdId( calcArray, iTimeCalc, observedArray, iTimeObs, time,
																															 additionalValue, thresholdIds );
							}
						}
						if( obsTime == Long.MIN_VALUE )
						{
							iTimeObs = observedArray.lastIndexBeforeTime( time );
							if( iTimeObs >= 0 )
							{
								obsTime = PerformanceIndicatorUtils.checkForThresholdId( calcArray, iTimeCalc, observedArray, iTimeObs, time,
																															 additionalValue, thresholdIds );
							}
						}
					}
					// Now calculate  value
					if( obsTime > Long.MIN_VALUE )
					{
						float intermediateValue = 0;
						int numofSeriesperThresholdId = 0;
						// Casting truncates the value, so a stored 3.0 becomes threshold id 3.
						// Both maps are keyed by this id and always updated together, which keeps
						// their key sets equal.
						Integer thresholdId = (int)calcArray.getValue( iTimeCalc );
						if( mapIndicatorValueperThresholdId.containsKey( thresholdId ) )
						{
							intermediateValue = mapIndicatorValueperThresholdId.get( thresholdId );
							numofSeriesperThresholdId = mapNumberofSeriesperThresholdId.get( thresholdId );
						}
						long lValue = getIntermediateIndicatorValue( time, obsTime );
						// Each matched crossing adds one finalized timing value to the running sum
						// and one to the count for its threshold id.
						intermediateValue += getFinalIndicatorValue( lValue, 1000L );
						numofSeriesperThresholdId++;
						//Now put the intermediate value in the maps
						mapIndicatorValueperThresholdId.put( thresholdId, intermediateValue );
						mapNumberofSeriesperThresholdId.put( thresholdId, numofSeriesperThresholdId );
					}
				}
			}
		}
		//Now get the mean duration for each threshold id
		Iterator<Integer> iterator = mapIndicatorValueperThresholdId.keySet().iterator();
		// Divides each sum by its match count to give a mean per threshold id. For example, id 2
		// with timings 60 and 120 becomes 180 / 2 = 90. The maps are rewritten in place, and only
		// existing keys are updated.
		while( iterator.hasNext() )
		{
			Integer thresholdId = iterator.next();
			float intermediateValue = mapIndicatorValueperThresholdId.get( thresholdId );
			intermediateValue = intermediateValue / mapNumberofSeriesperThresholdId.get( thresholdId );
			mapIndicatorValueperThresholdId.put( thresholdId, intermediateValue );
		}
		return mapIndicatorValueperThresholdId;
	}

	/**
	 * Handles deterministic forecasts and is reached only through the public overload, which has
	 * already rejected a null timeStep. Each entry in times must be an Integer count of time
	 * steps.
	 */
	private TimeSeriesArray evaluateLeadTimeAccuracyFunction( TimeSeriesArrays calculatedArrays,
															  TimeSeriesArray observedArray, TimeStep timeStep, ArrayList times, float additionalValue )
	{

		if( observedArray == null || calculatedArrays == null )
		{
			return null;
		}
		if( !timeStep.isRegular() )
		{
			return null;
		}
		int length = times.size();
		// The output array has one slot per requested lead time.
		TimeSeriesArray outputArray = new TimeSeriesArray( new TextHeader( "output" ), timeStep, length );
		//First retrieve the data for each calc series and get the time0
		ArrayList startIndexList = PerformanceIndicatorUtils.getStartTimeIndexforForecasts( calculatedArrays );

		//For each lead steps,
		for( int iLeadSteps = 0; iLeadSteps < length; iLeadSteps++ )
		{
			int totalCount = 0;
			float intermediateValue = 0;
			//get the lead time in time steps
			int leadTime = (Integer)times.get( iLeadSteps );
			if( log.isDebugEnabled() )
			{
				log.debug( "Data for lead time <" + leadTime + ">" );
			}
			if( log.isDebugEnabled() )
			{
				log.debug( "Location\tForecastT0\tLeadTime" );
			}
			//For each calculated series
			int iNumSeries = calculatedArrays.size();
			for( int iSeries = 0; iSeries < iNumSeries; iSeries++ )
			{
				TimeSeriesArray calcArray = calculatedArrays.get( iSeries );
				long time0 = calcArray.getHeader().getForecastTime();
				// Every calculated header must be a FewsTimeSeriesHeader, or this cast throws
				// ClassCastException. The location string is built whether or not debug logging is
				// on.
				String location = ((FewsTimeSeriesHeader)calcArray.getHeader()).getLocation().toString();
				if( log.isDebugEnabled() )
				{
					log.debug( location + "\t" + new Date( time0 ) + "\t" + new Date( timeStep.nextTime( time0, leadTime ) ) );
				}
				if( ((Long)startIndexList.get( iSeries )).intValue() < 0 )
				{
					continue;
				}
				// The target time comes from the forecast time in the header, moved by leadTime
				// steps through the time step. Only forecast and observed values at exactly that
				// time are compared.
				long time = timeStep.nextTime( time0, leadTime );
				int iTimeCalc = calcArray.indexOfTime( time );
				int iTimeObs = observedArray.indexOfTime( time );
				if( iTimeCalc < 0 || iTimeObs < 0 )
				{
					continue;
				}
				//Ignore missing and unreliable values
				if( calcArray.isValueUnreliable( iTimeCalc ) || calcArray.isMissingValue( iTimeCalc )
					|| observedArray.isValueUnreliable( iTimeObs ) || observedArray.isMissingValue( iTimeObs ) )
				{
					continue;
				}
				float calcValue = calcArray.getValue( iTimeCalc );
				float obsValue = observedArray.getValue( iTimeObs );
				float fValue = getIntermediateIndicatorValue( calcValue, obsValue, additionalValue );
				if( !Float.isNaN( fValue ) )
				{
					intermediateValue += fValue;
					totalCount++;
				}
				if( log.isDebugEnabled() )
				{
					log.debug( "Observed" + "\t" + "Calculated" + "\t" + "Intermediate Value" );
					log.debug( obsValue + "\t" + calcValue + "\t" + fValue );
				}
			}
			float value = Float.NaN;
			if( totalCount > 0 )
			{
				value = getFinalIndicatorValue( intermediateValue, totalCount );
			}
			// The output time is the lead time offset in milliseconds, not an absolute date. For
			// example, an hourly step with leadTime 6 gives 6 × 3,600,000 = 21,600,000.
			long time = timeStep.getStepMillis() * leadTime;
			if( log.isDebugEnabled() )
			{
				log.debug( "Final Indicator Value " + '\t' + value );
			}
			//Put the value in the outputArray
			outputArray.putValue( time, value );
		}
		return outputArray;
	}

	/**
	 * Evaluates the function for a series of forecasts. For each lead time it evaluates the function for each forecast and averages over the forecasts.
	 */
	public TimeSeriesArray evaluateLeadTimeAccuracyFunction( TimeSeriesArrays calculatedArrays,
															 TimeSeriesArray observedArray, TimeStep timeStep, ArrayList times, float additionalValue,
															 Object classBreaks, boolean isEnsemble )
	{

		if( observedArray == null || calculatedArrays == null )
		{
			return null;
		}

		if( timeStep == null || !timeStep.isRegular() )
		{
			return null;
		}

		// Deterministic input without class breaks goes to the private per-pair version. Ensemble
		// input, or any input with class breaks, goes through the array-based hook below.
		if( !isEnsemble && classBreaks == null )
		{
			return evaluateLeadTimeAccuracyFunction( calculatedArrays, observedArray, timeStep, times, additionalValue );
		}

		int length = times.size();

		TimeSeriesArray outputArray = new TimeSeriesArray( new TextHeader( "output" ), timeStep, length );
		//First retrieve the data for each calc series and get the time0
		HashMap startIndexMap = PerformanceIndicatorUtils.getStartTimeIndexforForecasts( calculatedArrays, isEnsemble );
		//For each lead steps,

		for( int iLeadSteps = 0; iLeadSteps < length; iLeadSteps++ )
		{
			int totalCount = 0;
			float intermediateValue = 0;
			//get the lead time in time steps
			int leadTime = (Integer)times.get( iLeadSteps );
			if( log.isDebugEnabled() )
			{
				log.debug( "Data for lead time <" + leadTime + ">" );
			}
			if( log.isDebugEnabled() )
			{
				log.debug( "Location\tForecastT0\tLeadTime" );
			}
			//For each time
			Set set = startIndexMap.keySet();
			Iterator iterator = set.iterator();
			int iNumSeries;
			while( iterator.hasNext() )
			{
				FewsTimeSeriesHeader storedHeader = (FewsTimeSeriesHeader)iterator.next();
				long time0 = storedHeader.getForecastTime();
				long leadtime = timeStep.nextTime( time0, leadTime );
				int iTimeObs = observedArray.indexOfTime( leadtime );
				// obsValue can only be NaN when iTimeObs is negative, and in that case every
				// member is skipped below. So a NaN observation never reaches the scoring hook.
				float obsValue = iTimeObs >= 0 ? observedArray.getValue( iTimeObs ) : Float.NaN;
				//Form an array with calc values
				ArrayList<Float> calcValues = new ArrayList<Float>();
				iNumSeries = calculatedArrays.size();
				for( int iSeries = 0; iSeries < iNumSeries; iSeries++ )
				{
					TimeSeriesArray calcArray = calculatedArrays.get( iSeries );
					FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)calcArray.getHeader();
					// A member joins the group only when it shares the stored header's task run
					// descriptor and ensemble id and has at least one non-missing value.
					if( storedHeader.getModuleInstanceRunDescriptor().getTaskRunDescriptor().equals(
						header.getModuleInstanceRunDescriptor().getTaskRunDescriptor() ) && storedHeader.getEnsembleId().equals(
						header.getEnsembleId() ) && calcArray.countNoneMissingValues() > 0 )
					{
						int iTimeCalc = calcArray.indexOfTime( leadtime );
						if( iTimeCalc < 0 || iTimeObs < 0 )
						{
							continue;
						}
						//Ignore missing and unreliable values
						if( calcArray.isValueUnreliable( iTimeCalc ) || calcArray.isMissingValue( iTimeCalc )
							|| observedArray.isValueUnreliable( iTimeObs ) || observedArray.isMissingValue( iTimeObs ) )
						{
							continue;
						}
						float calcValue = calcArray.getValue( iTimeCalc );
						calcValues.add( calcValue );
					}
				}
				// A run adds at most one score per lead time, no matter how many members it has.
				// For example, three usable members give a float[3] and one intermediate value.
				if( calcValues.size() > 0 )
				{
					float calcFloatValues[] = new float[calcValues.size()];
					for( int i = 0; i < calcValues.size(); i++ )
					{
						calcFloatValues[i] = calcValues.get( i );
					}
					float fValue = getIntermediateIndicatorValue( calcFloatValues, obsValue, additionalValue, classBreaks );
					if( !Float.isNaN( fValue ) )
					{
						intermediateValue += fValue;
						totalCount++;
					}
					if( log.isDebugEnabled() )
					{
						log.debug( "Observed" + "\t" + "Calculated" + "\t" + "Intermediate Value" );
						log.debug( obsValue + "\t" + calcValues + "\t" + fValue );
					}
				}
			}
			float value = Float.NaN;
			if( totalCount > 0 )
			{
				value = getFinalIndicatorValue( intermediateValue, totalCount );
			}
			long time = timeStep.getStepMillis() * leadTime;
			if( log.isDebugEnabled() )
			{
				log.debug( "Final Indicator Value " + '\t' + value );
			}
			//Put the value in the outputArray
			outputArray.putValue( time, value );
		}
		return outputArray;
	}

	public TimeSeriesArray evaluatePeakAccuracyFunction( TimeSeriesArrays calculatedArrays,
														 TimeSeriesArray observedArray, TimeSeriesArray referenceArray, ArrayList intIds, float additionalValue )
	{
		if( observedArray == null || calculatedArrays == null )
		{
			return null;
		}
		TimeStep equidistantTimeStep = SimpleEquidistantTimeStep.HOUR;
		// The output uses an hourly step with one slot per entry in intIds. Only the size of
		// intIds is used, and the i-th output value sits at an offset of i hours.
		TimeSeriesArray outputArray = new TimeSeriesArray( new TextHeader( "output" ), equidistantTimeStep, intIds.size() );
		//For each reference array, there is going to be one value indicator
		//so that we have a one time steps series
		float value;
		long time;
		for( int iPeak = 0; iPeak < intIds.size(); iPeak++ )
		{
			int totalCount = 0;
			float intermediateValue = 0;
			//For each calculated series
			int iNumSeries = calculatedArrays.size();
			for( int iSeries = 0; iSeries < iNumSeries; iSeries++ )
			{
				TimeSeriesArray calcArray = calculatedArrays.get( iSeries );
				if( calcArray.size() == 0 )
				{
					continue;
				}
				Period period = calcArray.getPeriod();
				//get subarray of obs samne as cal array
				TimeSeriesArray obsTimeSeriesFloatArray = observedArray.subArray( period );
				// referenceArray must not be null, because subArray is called on it without a
				// check. Its points inside the calculated period mark the peak times.
				TimeSeriesArray refTimeSeriesFloatArray = referenceArray.subArray( calcArray.getPeriod() );
				if( obsTimeSeriesFloatArray.size() == 0 || refTimeSeriesFloatArray.size() == 0 )
				{
					continue;
				}
				// The peak index counts within the reference points that fall in this forecast's
				// period. A forecast whose window holds fewer reference points than iPeak + 1 adds
				// nothing for this peak.
				if( refTimeSeriesFloatArray.size() <= iPeak )
				{
					continue;
				}
				time = refTimeSeriesFloatArray.getTime( iPeak );
				// Neither calculated nor observed series has to hold a value at the exact peak
				// time, because getAvgValue averages the values on either side when needed.
				float calcValue = getAvgValue( calcArray, time );
				float obsValue = getAvgValue( obsTimeSeriesFloatArray, time );
				if( Float.isNaN( calcValue ) || Float.isNaN( obsValue ) )
				{
					continue;
				}
				float fValue = getIntermediateIndicatorValue( calcValue, obsValue, additionalValue );
				if( !Float.isNaN( fValue ) )
				{
					intermediateValue += fValue;
					totalCount++;
				}
			}

			value = Float.NaN;
			if( totalCount > 0 )
			{
				value = getFinalIndicatorValue( intermediateValue, totalCount );
			}
			time = equidistantTimeStep.getStepMillis() * iPeak;
			//Put the value in the outputArray
			outputArray.putValue( time, value );
		}
		return outputArray;
	}

	/**
	 * Evaluates the indicator for  precipitation by acccumulating over each time interval
	 */
	public TimeSeriesArray evaluatePrecipitationPerformanceFunction( TimeSeriesArrays forecastArrays,
																	 TimeSeriesArray observedArray, RelativePeriod accumulationRelPeriod,
																	 long assessmentInterval, Period forecastPeriod, float additionalValue )
	{

		if( forecastArrays == null || observedArray == null )
		{
			return null;
		}
		// This list is indexed like forecastArrays and holds a Long start index for each forecast.
		// A negative entry marks a forecast that is skipped.
		ArrayList startIndexList = PerformanceIndicatorUtils.getForecastStartTimeIndexforExtForecasts( forecastArrays );
		TimeSeriesArray outputArray = new TimeSeriesArray( new TextHeader( "output" ), IrregularTimeStep.INSTANCE, 1 );
		long startTime = forecastPeriod.getStartTime();
		// Windows of length assessmentInterval cover forecastPeriod one after another, starting at
		// its start. For example, 0–24 h with 6 h windows gives four windows. assessmentInterval
		// must be positive, or the start never moves forward.
		Period assessmentPeriod = new Period( startTime, startTime + assessmentInterval );
		//For each assessment period
		while( assessmentPeriod.getStartTime() < forecastPeriod.getEndTime() )
		{
			//Find all forecasts within this assessment period
			ArrayList tsIndexList = PerformanceIndicatorUtils.getAllExtForecastsInPeriod( forecastArrays, assessmentPeriod );
			if( tsIndexList.size() > 0 )
			{
				//For each forecast
				float intermediateValue = 0;
				int totalCount = 0;
				for( int index = 0; index < tsIndexList.size(); index++ )
				{
					int iSeries = ((Long)tsIndexList.get( index )).intValue();
					int iTimeForecastStart = ((Long)startIndexList.get( iSeries )).intValue();
					if( iTimeForecastStart < 0 )
					{
						continue;
					}
					TimeSeriesArray forecastArray = forecastArrays.get( iSeries );
					//Find the start and end of this prcp period
					long startTimeofForecast = forecastArray.getTime( iTimeForecastStart );
					// The accumulation period is tied to each forecast's own start time through
					// the relative period, so different forecasts in one window can add up
					// different spans.
					long time = accumulationRelPeriod.getPeriod( startTimeofForecast ).getStartTime();
					//Find the index corresponding to this time
					int iTimeForStart = forecastArray.firstIndexAfterTime( time );
					int iTimeObsStart = observedArray.firstIndexAfterTime( time );
					if( iTimeForStart < 0 || iTimeObsStart < 0 )
					{
						continue;
					}
					//Find the index of the end of the accumulation period
					time = time + accumulationRelPeriod.getDuration();
					// The end must fall exactly on a time step in both series. A forecast whose
					// accumulation end is not a stored time is skipped.
					int iTimeForEnd = forecastArray.indexOfTime( time );
					int iTimeObsEnd = observedArray.indexOfTime( time );
					if( iTimeForEnd < 0 || iTimeObsEnd < 0 )
					{
						continue;
					}
					//Accumulate forecast array
					float accumulatedForecastValue = forecastArray.getAccumulatedFloatValue( iTimeForStart, iTimeForEnd - iTimeForStart + 1, true );
					float accumulatedObservedValue = observedArray.getAccumulatedFloatValue( iTimeObsStart, iTimeObsEnd - iTimeObsStart + 1, true );
					//Get the value of the indicator
					float value = getIntermediateIndicatorValue( accumulatedForecastValue, accumulatedObservedValue, additionalValue );
					if( !Float.isNaN( value ) )
					{
						intermediateValue += value;
						totalCount++;
					}
				} //end of for each forecast
				//Now put this in the final value
				if( totalCount > 0 )
				{
					// The result is stored at the window's end time, and windows with no usable
					// forecast leave no point. That is why the output uses an irregular time step.
					outputArray.putValue( assessmentPeriod.getEndTime(), getFinalIndicatorValue( intermediateValue, totalCount ) );
				}
			}
			//set assessment period
			startTime = assessmentPeriod.getEndTime();
			assessmentPeriod = new Period( startTime, startTime + assessmentInterval );
		}
		return outputArray;
	}

	/**
	 * Returns the value stored at time, or the mean over the steps around it when time falls
	 * between steps. Returns NaN when time lies before the first step or after the last.
	 */
	public float getAvgValue( TimeSeriesArray array, long time )
	{
		float avgCalcValue;
		int iTimeIndex = array.indexOfTime( time );
		if( iTimeIndex < 0 )
		{
			//Get the index of the next time
			int indexTimeNext = array.firstIndexAfterTime( time );
			int indexTimeBefore = array.lastIndexBeforeTime( time );
			if( indexTimeBefore < 0 || indexTimeNext < 0 )
			{
				return Float.NaN;
			}
			// The range runs from the last index before the time through the first index after it.
			// For stored values 4 at 10:00 and 6 at 11:00, a time of 10:30 gives indices 0 and 1,
			// length 2, and a mean of 5.
			int length = indexTimeNext - indexTimeBefore + 1;
			avgCalcValue = array.getMeanFloatValue( indexTimeBefore, length, true );
		}
		else
		{
			// An exact hit returns the stored value as it is, without checking whether it is
			// missing or unreliable.
			avgCalcValue = array.getValue( iTimeIndex );
		}
		return avgCalcValue;
	}

}

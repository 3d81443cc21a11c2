/*
 * Detects rate-of-change threshold crossings in a time series, logs them as events and can mark
 * them in an output series. inspect narrows the input to the inspection period and builds a
 * running-sum copy of it. For each configured rate threshold value it calls performInspection on
 * the running sum (rain rates) or on the raw values. performInspection slides a window of the
 * threshold's time span along the series and reports an up or down event when the window's rate
 * passes the configured rate. The header and args fields are overwritten by each inspect call and
 * read by the later helpers, so inspect must set them first.
 */
package nl.ixvodex.fews.system.data.timeseries.threshold;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RateThreshold;
import nl.ixvodex.fews.system.data.config.region.RateThresholdValue;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

class ThresholdRateInspector extends ThresholdInspector {
	private static final Logger log = Logger.getLogger(ThresholdRateInspector.class);

	/**
	 * Message arguments passed to the event logger: 0 is the threshold id, 1 the parameter, 2 the
	 * location id, 3 the location name, 5 the formatted rate and 6 the span units. Index 4 is not
	 * filled here.
	 */
	private String[] args = new String[7];
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	/**
	 * US symbols force a dot as the decimal separator, so 1.5 prints as "1.500" in any default
	 * locale.
	 */
	private DecimalFormat fmtDecimal = new DecimalFormat("#0.000", new DecimalFormatSymbols(Locale.US));
	private FewsTimeSeriesHeader header;

	public ThresholdRateInspector(ThresholdGroups thresholdGroups, ThresholdEventLogger eventLogger) throws DataStoreException {
		super(thresholdGroups,eventLogger);
	}
		

	/** Default inspect. */
	@Override
	public boolean inspect(FewsTimeSeriesHeader header, ThresholdValueSet thresholdValueSet, TimeSeriesArray seriesIn,
			TimeSeriesArray seriesOut, Period inspectionPeriod, boolean logActionEvents) throws DataStoreException {
		return inspect(header, thresholdValueSet, seriesIn, seriesOut, inspectionPeriod, logActionEvents, null);
	}
	
	@Override
	public boolean inspect(FewsTimeSeriesHeader header, ThresholdValueSet thresholdValueSet, TimeSeriesArray seriesIn, 
			TimeSeriesArray seriesOut, Period inspectionPeriod, boolean logActionEvents, ArrayList potentialForecastAvailableEvents) throws DataStoreException {
		// Checked first because the header is stored and read by every helper called below.
		if (header == null) throw new IllegalArgumentException("descriptor missing");
		
		// Clears the inherited flag so that action events from an earlier call are not carried
		// over.
		isAnyActionEvent=false;
		
		boolean isAnyCrossing=false;
		this.header = header;

		ThresholdEventLogger thresholdEventLogger = super.getEventLogger();
		if ( thresholdEventLogger != null ) {
			thresholdEventLogger.setPotentialForecastAvailableEvents(potentialForecastAvailableEvents);
		}
		

		args[ 1] = this.header.getParameterId();
		args[ 2] = header.getLocationId();
		args[ 3] = header.getLocationName();
		// A series with only unreliable values returns false before any threshold work or event
		// flush.
		if (seriesIn.isEveryValueUnreliable()) return isAnyCrossing; // nothing to inspect
		
		TimeSeriesArray inspectionArray;
		if ( inspectionPeriod != null ) {
			inspectionArray = seriesIn.subArray( inspectionPeriod );
		}
		else {
			inspectionArray = seriesIn;
		}
		// The running sum is built on a clone, so inspectionArray keeps the raw values for
		// non-rain thresholds.
		TimeSeriesArray seriesAccumulated = inspectionArray.clone();
		accumulateSeries( seriesAccumulated );

		// Windows start at the first reliable or doubtful value. With none, no crossing is
		// possible and the method returns false.
		int firstTmsIndex = inspectionArray.indexOfReliableOrDoubtful(0);
		if (firstTmsIndex == -1) return isAnyCrossing;
		int lastTmsIndex = inspectionArray.size();
		
		int n = thresholdValueSet.getRateThresholdValuesCount();
		for (int i=0; i<n; i++) {
			RateThresholdValue rateValue = thresholdValueSet.getRateThresholdValue(i);
			boolean isRainRate =rateValue.getRainRate();
			final long timeSpan = rateValue.getTimeSpan();
			
			// Only the earliest window's end time is tested. If it has no sample, this threshold
			// value is skipped with a debug message, and the loop goes on to the next one.
			if ( inspectionArray.indexOfTime(inspectionArray.getTime(firstTmsIndex)+timeSpan) == -1 ) {
				if ( log.isDebugEnabled() ) log.debug("TimeSpan of the rateThresholdValue ID '" +rateValue.getRateThresholdId() +"' is not applicable to the time series" );
				logTimeSpanWarning( inspectionArray, firstTmsIndex, timeSpan );
			}
			else {
				// The previous rate starts at 0, so a window rate at or above the configured rate
				// only counts as an up-crossing when the configured rate is above 0.
				float rateOfChangePrevious=0f;
				String thresholdTypeId = rateValue.getRateThresholdId();
				RateThreshold rateThresholdType = super.getThresholdGroups().getRateThreshold(thresholdTypeId);
				if ( isRainRate ) {
					isAnyCrossing |= performInspection( seriesAccumulated, seriesOut, firstTmsIndex, lastTmsIndex, 
							timeSpan, rateThresholdType, rateValue, rateOfChangePrevious, thresholdValueSet.getId() );
				}
				else {
					isAnyCrossing |= performInspection( inspectionArray, seriesOut, firstTmsIndex, lastTmsIndex, 
							timeSpan, rateThresholdType, rateValue, rateOfChangePrevious, thresholdValueSet.getId() );
				}
			}
		}	
		// Events collected from all threshold values are sent together here, once per call.
		flushThresholdCrossingEvents();
		return isAnyCrossing;
	}


	 private void logTimeSpanWarning( TimeSeriesArray series, int index1, long timeSpan ) {
		StringBuffer msg = new StringBuffer();
		msg.append("Cannot determine index2 of the time window. Inspection stops.\n");
		msg.append( "mod.inst.ID:"+header.getTimeSeriesGroup().getModuleInstanceId() );
		msg.append( "Par:"+header.getParameterId()+' ' );
		msg.append( "Loc:"+header.getLocationName()+'\n' );			
		// Message text is built even when debug logging is off. Only the final log call checks the
		// level.
		long lastTime = series.getTime( series.size()-1 );
		long index1Time = series.getTime( index1);
		msg.append( "array size (time):"+series.size()+" ("+lastTime+","+dateFormat.format(new Date(lastTime))+")\n" );
		msg.append( "index1 (time):"+index1+" ("+index1Time+","+dateFormat.format(new Date(index1Time))+")\n" );
		msg.append( "timeSpan:"+timeSpan );
		if(log.isDebugEnabled()) log.debug(msg);
	}

	private float computeRateOfChange( long time1, long time2, float value1,	float value2 ) {
		// Integer division truncates to whole seconds: a 90500 ms gap gives 90.
		long deltaSecs = (time2 - time1) / 1000L;
		float deltaValue = value2-value1;
		return deltaValue/deltaSecs;
	}


	/**
	 * On a running-sum series, this difference is the total of the values after value1 up to and
	 * including value2.
	 */
	private float computeRainRateOfChange( float value1, float value2 ) {
		return value2-value1;
	}


	/**
	 * Turns values into a running total in place, counting missing or unreliable entries as 0. For
	 * example, 1, missing, 2 becomes 1, 1, 3. Each step reads the already summed value before it.
	 */
	private void accumulateSeries( TimeSeriesArray series ) {
		float defaultValue = 0f;
		if ( series.isMissingValue( 0 ) || series.isValueUnreliable( 0 )) {
			series.setValue(0, defaultValue);
		}
		int n=series.size();
		for (int i=1; i<n; i++) {
			float value=series.getValue(i);
			if ( series.isMissingValue( i ) || series.isValueUnreliable( i )){
				value=defaultValue;
			}
			series.setValue(i, value+series.getValue(i-1));
		}
	}


	private boolean performInspection( TimeSeriesArray series, TimeSeriesArray seriesOut, int firstTmsIndex, int lastTmsIndex, final long timeSpan, 
			RateThreshold rateThresholdType, RateThresholdValue 
			rateValue, float rateOfChangePrevious, String thresholdValueSetId ) throws DataStoreException {
		
		boolean isAnyCrossing=false;
		
		boolean isRainRate = rateValue.getRainRate();
		args[0] = rateValue.getRateThresholdId();
		args[6] = getUnitsFromTimeSpan(timeSpan);
		
		TimeSeriesType timeSeriesType = header.getTimeSeriesSet().getTimeSeriesType();
		String moduleInstanceId = header.getTimeSeriesGroup().getModuleInstanceId();
		
		for (int i=firstTmsIndex; i<lastTmsIndex; i++) {
			int tmsIndex2 = series.indexOfTime( series.getTime(i)+timeSpan );
			// The window end is found by exact time, so the first start without a matching end
			// stops all later windows for this threshold.
			if ( tmsIndex2 < 0 ) break;

			float value1=series.getValue(i);
			float value2=series.getValue( tmsIndex2 );

			// Skipped windows leave rateOfChangePrevious unchanged, so a crossing is judged
			// against the last evaluated window.
			if ( series.isMissingValue( i ) || series.isMissingValue( tmsIndex2 ) ) continue;
			if ( series.isValueUnreliable( i ) || series.isValueUnreliable( tmsIndex2 )) continue;
			
		    final long time1 = series.getTime(i);
			final long time2 = series.getTime( tmsIndex2 );
			
			final long deltaSecs = (time2 - time1) / 1000L;
			float configuredRate;
			float rateOfChange;
			float printedRateOfChange;
			// For rain, the summed amount in the window is compared with the configured value
			// itself. For other series, both the change and the configured value are divided by
			// the window seconds. For example, a change from 2.0 to 3.5 over 3600 s against a
			// value of 1.0 compares 1.5/3600 with 1.0/3600, which gives an up-crossing.
			if ( isRainRate ) {
				configuredRate = rateValue.getValue();
				rateOfChange = computeRainRateOfChange(value1, value2);
				printedRateOfChange=rateOfChange;
			}
			else {
				configuredRate = rateValue.getValue()/deltaSecs;
				rateOfChange = computeRateOfChange(time1, time2, value1, value2);
				// Multiplying back by the window length prints the plain value change (1.5 in the
				// example above) rather than a per-second rate.
				printedRateOfChange=rateOfChange*deltaSecs;
			}
			
			if (rateOfChange >= configuredRate) {
				// Use log message with parameters like the crossing.
				if (rateOfChangePrevious < configuredRate) {
					args[5] = fmtDecimal.format(printedRateOfChange);
					logThresholdCrossingEvent( moduleInstanceId, args,
							  "Threshold.RateOfRise: Threshold event crossing at {2}: {0} for {1} at {3}. Time of crossing: {4}. Rate {5} in {6}",
							  thresholdValueSetId, rateValue.getUpActionLogEventTypeId(), timeSeriesType, rateThresholdType.getUpIntId(), time2,timeSpan,rateValue.getValue());

					// Crossings are stamped at the window's end time, time2.
					if (seriesOut!=null) seriesOut.putValue(time2, rateThresholdType.getUpIntId());
					isAnyCrossing=true;
				}
			} else if (rateOfChange < configuredRate && rateOfChangePrevious >= configuredRate) {
				// Use log message with parameters like the crossing.
				args[5] = fmtDecimal.format(printedRateOfChange);
			    logThresholdCrossingEvent( moduleInstanceId, args, 
						"Threshold.DownCrossing: Threshold event crossing at {2}: {0} for {1} at {3}. Time of crossing: {4}", 
						thresholdValueSetId, rateValue.getDownActionLogEventTypeId(), timeSeriesType, rateThresholdType.getDownIntId(),time2,timeSpan,rateValue.getValue() );

				if (seriesOut!=null) seriesOut.putValue(time2, rateThresholdType.getDownIntId());
				isAnyCrossing=true;
			}
			// Kept per call, because each threshold value starts again from the 0 passed in by
			// inspect.
			rateOfChangePrevious = rateOfChange;
		}
		return isAnyCrossing;
	}


	private String getUnitsFromTimeSpan( long timeSpan ) {
		TimeSpanComplexType timeSpanComplexType = CastorUtils.getTimeSpanCastorObject(timeSpan );
		// The count starts at 1 and is scaled by the optional divider and multiplier texts. For
		// example, a multiplier of "6" with unit "hour" gives "6 hours".
		int timeSpanNrOfUnits=1;
		// The castor time span holds divider and multiplier as optional texts.
		if (timeSpanComplexType.getDivider() != null){
			int div = Integer.parseInt(timeSpanComplexType.getDivider().trim());
			// Integer division: any divider above 1 reduces the count to 0 before the multiplier
			// is applied.
			timeSpanNrOfUnits = timeSpanNrOfUnits/div;
		}
		if (timeSpanComplexType.getMultiplier() != null){
			int multiplier = Integer.parseInt(timeSpanComplexType.getMultiplier().trim());
			timeSpanNrOfUnits = timeSpanNrOfUnits*multiplier;
		}
		String buffer;
		// The unit gets an "s" only when the count is above 1.
		if (timeSpanNrOfUnits > 1) {
			buffer = String.valueOf(timeSpanNrOfUnits)+' '+timeSpanComplexType.getUnit()+"s";
		} else {
			buffer = String.valueOf(timeSpanNrOfUnits)+' '+timeSpanComplexType.getUnit();
		}	
		return buffer;
	}


	@Override
	public String toString() {
		return getClass().getName();
	}
	

}

/*
 * Builds a performance indicator from configuration and evaluates it by comparing calculated
 * against observed time series through the indicator function named by the indicator type.
 * createFromCastor gathers the additional criteria into two maps keyed by criteria type and wraps
 * them with the variable ids in a PerformanceIndicatorDataSet. The public assessPerformance
 * methods then ask that data set for the series arrays. Each calculated/observed pair goes through
 * the private assessPerformance, which either extracts peaks first for the peak MSE types or
 * evaluates the raw series. The multi-series variant writes each non-NaN result into output series
 * at the forecast time, per location when there are several outputs.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import nl.ixvodex.fews.castor.CriteriaComplexType;
import nl.ixvodex.fews.castor.ModulePerformanceComplexType;
import nl.ixvodex.fews.castor.types.CriteriaEnumStringType;
import nl.ixvodex.fews.castor.types.ModulePerformanceEnumStringType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdTimeSeriesUtils;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ModulePerformanceIndicator implements PerformanceIndicator {

	/**
	 * Formats forecast times as yyyyMMddHHmmss in GMT; the resulting string becomes the ensemble
	 * member id of analysed output series.
	 */
	private final FastDateFormat headerFmt = FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US, null); 
	private PerformanceIndicatorDataSet dataSet;

	/**
	 * A null configuration is rejected with IllegalArgumentException before any criteria are read.
	 */
	public static ModulePerformanceIndicator createFromCastor(ModulePerformanceComplexType modulePerformanceIndicator) throws IllegalArgumentException  {
		if (modulePerformanceIndicator == null)
			throw new IllegalArgumentException("No valid Configuration");
		HashMap criterias = new HashMap();
		HashMap criteriaFlags =new HashMap();
		// Both maps share the same key, so a repeated criteria type replaces the earlier value and
		// flag together.
		for (Enumeration additionalCriterias = modulePerformanceIndicator.enumerateAdditionalCriteria(); additionalCriterias.hasMoreElements();) {
			CriteriaComplexType tmpCriteria = (CriteriaComplexType) additionalCriterias.nextElement();
			String criteriaType = tmpCriteria.getCriteria().toString();
			String criteriaValue = tmpCriteria.getValue();
			String criteriaFlag = tmpCriteria.getViolationOfCriteriaFaggedAs().toString();
			criterias.put(criteriaType, criteriaValue);
			criteriaFlags.put(criteriaType, criteriaFlag);
		}

		PerformanceIndicatorDataSet dataSet = new PerformanceIndicatorDataSet(
				modulePerformanceIndicator.getIndicatorType().toString(),
				modulePerformanceIndicator.getCalculatedVariableId(),
				modulePerformanceIndicator.getObservedVariableId(),
				modulePerformanceIndicator.getOutputVariableId(),
				modulePerformanceIndicator.getSampleOutputVariableId(),
				modulePerformanceIndicator.getAnalysedCalculatedVariableId(),
				modulePerformanceIndicator.getAnalysedObservedVariableId(),
				criterias,criteriaFlags);
		return new ModulePerformanceIndicator(dataSet);
	}


	public ModulePerformanceIndicator(PerformanceIndicatorDataSet dataSet) {
		if (dataSet == null)
			throw new IllegalArgumentException("No valid DataSet");
		this.dataSet = dataSet;	
	}

	/**
	 * Evaluates only the first calculated and the first observed series; passing null analysed
	 * series and a null sample selects the plain three-argument evaluateFunction path.
	 */
	public double assessPerformance(Map parameters,long startMillis) throws WorkflowPluginException {
		TimeSeriesArrays calculatedTimeSeriesArrays;
		TimeSeriesArrays observedTimeSeriesArrays;
		try {
			calculatedTimeSeriesArrays = dataSet.getCalculatedTimeSeriesArrays(parameters);
			observedTimeSeriesArrays = dataSet.getObservedTimeSeriesArrays(parameters);
		}catch (Exception e) {
			// Any failure while fetching the series, checked or unchecked, is rethrown as a
			// WorkflowPluginException that keeps the original cause.
			throw new WorkflowPluginException(e.getMessage(), e);
		}
		
		return assessPerformance(calculatedTimeSeriesArrays.get(0), observedTimeSeriesArrays.get(0), null, null, null);
	}
	
	/**
	 * For peak MSE types both series are first reduced to their peak values; every other type
	 * evaluates the series as given, and the analysed series and sample array are forwarded only
	 * when at least one of them is non-null.
	 */
	private float assessPerformance(TimeSeriesArray calculated, TimeSeriesArray observed, TimeSeriesArray analysedCalculated,
			TimeSeriesArray analysedObserved, float[] sample) throws WorkflowPluginException {

		if (isPeakMSE()) {
			try {
				float maxGapBetweenPeaks = 0;
				// The maximum gap between peaks defaults to 0 and is truncated to a long when
				// handed to the peak search.
				if (dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.MAXIMUMGAPBETWEENPEAKSINSECONDS.toString())!= null)
					maxGapBetweenPeaks = Float.parseFloat((String) dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.MAXIMUMGAPBETWEENPEAKSINSECONDS.toString()));
				
				// -Float.MIN_VALUE is the negative float closest to zero, so by default the peak
				// threshold sits just below zero; the string round trip returns that same value.
				float peakThresholdValue = Float.parseFloat(String.valueOf(-Float.MIN_VALUE));
				if (dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.PEAKTHRESHOLDVALUE.toString())!=null)
					peakThresholdValue = Float.parseFloat((String) dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.PEAKTHRESHOLDVALUE.toString()));
				
				
				TimeSeriesArray timeSeriesPeakValues = new TimeSeriesArray(new TextHeader(dataSet.getObservedVariableId()), IrregularTimeStep.INSTANCE,10);
				// Observed peaks are collected over the whole series, from index 0 to its size,
				// into an irregular series with an initial capacity of 10.
				ThresholdTimeSeriesUtils.getPeakValues(observed,timeSeriesPeakValues, (long) maxGapBetweenPeaks,peakThresholdValue, 0, observed.size());
				// If the observed series has no peaks, control skips the evaluation and reaches
				// the return of 0 below.
				if (timeSeriesPeakValues.size() > 0) {
					TimeSeriesArray calculatedPeakValues = new TimeSeriesArray(new TextHeader(dataSet.getCalculatedVariableId()), IrregularTimeStep.INSTANCE,10);
					// The calculated peaks are searched without a peak threshold argument, unlike
					// the observed peaks.
					ThresholdTimeSeriesUtils.getPeakValues(calculated,calculatedPeakValues, (long) maxGapBetweenPeaks,0, calculated.size());
					// When no calculated peaks are found, the full calculated series is compared
					// against the observed peaks instead.
					if (calculatedPeakValues.size() <= 0) calculatedPeakValues = calculated;

					IndicatorFunction indicatorFunction = IndicatorFunction.instance(dataSet.getIndicatorType());
					if (indicatorFunction == null)
						throw new WorkflowPluginException(" Module Performance Indicator Function " + dataSet.getIndicatorType()	+ " not supported ");

					// In the peak path the time window, defaulting to 0, takes the numeric slot
					// that the plain path fills with the minimum value.
					float timeWindowInSeconds = 0;
					if (dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.TIMEWINDOWINSECONDS.toString())!=null)
						timeWindowInSeconds = TextUtils.parseFloat((String) dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.TIMEWINDOWINSECONDS.toString()));

					if (sample == null && analysedCalculated==null && analysedObserved == null)
						return indicatorFunction.evaluateFunction(calculatedPeakValues, timeSeriesPeakValues, timeWindowInSeconds);
					else
						return indicatorFunction.evaluateFunction(calculatedPeakValues, timeSeriesPeakValues, analysedCalculated, analysedObserved, timeWindowInSeconds,sample);
				}
			} catch (Exception e) {
				throw new WorkflowPluginException(e.getMessage(), e);
			}

			// Returned only when the observed series yields no peaks.
			return 0;
		}

		IndicatorFunction indicatorFunction = IndicatorFunction.instance(dataSet.getIndicatorType());
		if (indicatorFunction == null)
			throw new WorkflowPluginException(" Module Performance Indicator Function " + dataSet.getIndicatorType()	+ " not supported ");

		float minValue = 0;
		// The minimum value criterion is read only for RootMeanSquareFactor; every other function
		// receives 0.
		if (indicatorFunction instanceof RootMeanSquareFactor)
			if (dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.MINIMUMVALUE.toString())!=null)
				minValue = TextUtils.parseFloat((String) dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.MINIMUMVALUE.toString()));

		if (sample == null && analysedCalculated==null && analysedObserved == null)
			return indicatorFunction.evaluateFunction(calculated, observed, minValue);
		else
			return indicatorFunction.evaluateFunction(calculated, observed, analysedCalculated, analysedObserved, minValue, sample);

	}
	/**
	 * The observed series are fetched with the calculated parameters, while the output, sample and
	 * analysed series come from the observed parameters.
	 */
	public double assessPerformance(Map calculatedParameters, ArrayList calculatedTimeSeriesIds, ArrayList calculatedLocations,
			Map observedParameters, ArrayList observedTimeSeriesIds, ArrayList observedLocations, long startMillis, boolean useHeader)
			throws WorkflowPluginException {
		TimeSeriesArrays calculatedTimeSeriesArrays;
		TimeSeriesArrays observedTimeSeriesArrays;
		TimeSeriesArrays outputTimeSeriesArrays;
		TimeSeriesArrays sampleOutputTimeSeriesArrays;
		TimeSeriesArrays analysedCalculatedTimeSeriesArrays;
		TimeSeriesArrays analysedObservedTimeSeriesArrays;
		try {
			calculatedTimeSeriesArrays = dataSet.getCalculatedTimeSeriesArrays(calculatedParameters);
			observedTimeSeriesArrays = dataSet.getObservedTimeSeriesArrays(calculatedParameters);
			outputTimeSeriesArrays = dataSet.getOutputTimeSeriesArrays(observedParameters);
			sampleOutputTimeSeriesArrays = dataSet.getSampleOutputTimeSeriesArrays(observedParameters);
			analysedCalculatedTimeSeriesArrays = dataSet.getAnalysedCalculatedTimeSeriesArrays(observedParameters);
			analysedObservedTimeSeriesArrays = dataSet.getAnalysedObservedTimeSeriesArrays(observedParameters);
		}catch (Exception e) {
			throw new WorkflowPluginException(e.getMessage(), e);
		}

		// The per-location path runs only when there is more than one output series and more than
		// one observed location; otherwise control falls through to the single-output path below.
		if (outputTimeSeriesArrays.size() > 1) {
			int outputLocationCount = PerformanceIndicatorUtils.getMaxLocations(observedLocations);
			int inputLocationCount = PerformanceIndicatorUtils.getMaxLocations(calculatedLocations);
			if (outputLocationCount > 1) {
				// A single input location is accepted against many output locations, but two
				// multi-location counts must match.
				if (inputLocationCount > 1
						&& inputLocationCount != outputLocationCount) {
					throw new WorkflowPluginException(
							"Module Performance Indicator Function : number of Locations for output as well as for input must be the same");
				}
				// Starting at NaN means the method returns NaN when no calculated series is
				// evaluated; otherwise it returns the last value computed, not an aggregate.
				double performance =  Float.NaN;
				for (int locationSetIndex = 0, size = observedLocations.size(); locationSetIndex < size; locationSetIndex++) {
					Locations locationSet = (Locations) observedLocations.get(locationSetIndex);
					for (int locationSetLocationIndex = 0, size2 = locationSet.size(); locationSetLocationIndex < size2; locationSetLocationIndex++) {
						Location location =  (Location) locationSet.get(locationSetLocationIndex);
						TimeSeriesArray observedTimeSeries = PerformanceIndicatorUtils.getFloatArrayPerLocation(observedTimeSeriesArrays, inputLocationCount, location);
						TimeSeriesArrays calculatedLocationTimeSeries = PerformanceIndicatorUtils.getTimeSeriesArraysPerLocation(calculatedTimeSeriesArrays, location);
						TimeSeriesArray locationTimeSeries = PerformanceIndicatorUtils.getFloatArrayPerLocation(outputTimeSeriesArrays, outputLocationCount, location);
						// The sample and analysed lookups pass the location set size and a true
						// flag, and may return null, which disables the matching output below.
						TimeSeriesArray sampleOutput = PerformanceIndicatorUtils.getFloatArrayPerLocation(sampleOutputTimeSeriesArrays,locationSet.size(),location, true);
						TimeSeriesArray analysedCalculatedOutput = PerformanceIndicatorUtils.getFloatArrayPerLocation(analysedCalculatedTimeSeriesArrays,locationSet.size(),location, true);
						FewsTimeSeriesHeader analysedCalculatedHeader = analysedCalculatedOutput != null ? (FewsTimeSeriesHeader)analysedCalculatedOutput.getHeader() : null; 
						TimeSeriesArray analysedObservedOutput = PerformanceIndicatorUtils.getFloatArrayPerLocation(analysedObservedTimeSeriesArrays,locationSet.size(),location, true);
						FewsTimeSeriesHeader analysedObservedHeader = analysedObservedOutput != null ? (FewsTimeSeriesHeader)analysedObservedOutput.getHeader() : null;

						for (int locationTimeSeriesIndex = 0, size3 = calculatedLocationTimeSeries.size(); locationTimeSeriesIndex < size3; locationTimeSeriesIndex++) {

							TimeSeriesArray calculatedTimeSeries = calculatedLocationTimeSeries.get(locationTimeSeriesIndex);
							// A one-element array lets the indicator function hand back a sample
							// value; it is allocated only when a sample output series exists.
							float[] sampleValues = sampleOutput == null ? null	: Clasz.floats.newArray(1);
							
							// A fresh analysed series is built for each calculated series, with an
							// ensemble member derived from that series' forecast time.
							TimeSeriesArray analysedCalculatedTimeSeries =   analysedCalculatedHeader == null ? null :	createAnalysedOutputArray(calculatedTimeSeries,(FewsTimeSeriesHeader)analysedCalculatedHeader);
							TimeSeriesArray analysedObservedTimeSeries =  analysedObservedHeader == null ? null : createAnalysedOutputArray(calculatedTimeSeries, (FewsTimeSeriesHeader)analysedObservedHeader);
							
							performance = assessPerformance(calculatedTimeSeries,observedTimeSeries, analysedCalculatedTimeSeries,	analysedObservedTimeSeries, sampleValues);
							// Only non-NaN results are stored, and analysed series are added to
							// their arrays only if the evaluation filled them.
							if (!Float.isNaN((float) performance)) {
								if (analysedCalculatedTimeSeries != null && !analysedCalculatedTimeSeries.isEmpty())
									analysedCalculatedTimeSeriesArrays.add(analysedCalculatedTimeSeries);
								if (analysedObservedTimeSeries != null && !analysedObservedTimeSeries.isEmpty())
									analysedObservedTimeSeriesArrays.add(analysedObservedTimeSeries);
								FewsTimeSeriesHeader calcHeader = (FewsTimeSeriesHeader) calculatedTimeSeries.getHeader();
								// Long.MIN_VALUE marks a header without a forecast time, in which
								// case the start time passed in is used as the output timestamp.
								long forecastTime = calcHeader.getForecastTime() != Long.MIN_VALUE ? calcHeader.getForecastTime() : startMillis;
								locationTimeSeries.putValue(forecastTime, (float)performance);
								if (sampleValues != null)
									sampleOutput.putValue(forecastTime, sampleValues[0]);

							}
						}
					}
				}
				return performance;
			}
		}

		TimeSeriesArray outputTimeSeries = outputTimeSeriesArrays.get(0); //With just one Timeseries (can be a single location or a collection of locations from a location set)
		// Sample output is optional: a null or empty array of sample series leaves sampleOutput
		// null, and then no sample array is allocated.
		TimeSeriesArray sampleOutput = sampleOutputTimeSeriesArrays == null || sampleOutputTimeSeriesArrays.isEmpty() ? null : sampleOutputTimeSeriesArrays.get(0);

		double performance = Float.NaN;
		for (int i = 0, size = calculatedTimeSeriesArrays.size(); i < size; i++) {
			TimeSeriesArray calculatedTimeSeries = calculatedTimeSeriesArrays.get(i);
			// Every calculated series is compared against the same first observed series.
			TimeSeriesArray observedTimeSeries = observedTimeSeriesArrays.get(0);

			float[] sample = sampleOutput == null ? null : Clasz.floats.newArray(1);
			performance = assessPerformance(calculatedTimeSeries, observedTimeSeries, null, null, sample);

			if (!Float.isNaN((float) performance)) {
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) calculatedTimeSeries.getHeader();
				long forecastTime = (header.getForecastTime() != Long.MIN_VALUE) ? header.getForecastTime() : startMillis ;
				outputTimeSeries.putValue(forecastTime, (float) performance);
				if (sampleOutput != null)
					sampleOutput.putValue(forecastTime, sample[0]);
			}
		}
		// Like the per-location path, this returns the result for the last calculated series,
		// which is NaN if that one failed.
		return performance;

	}
	

	public double assessPerformance(Map calculatedParameters, ArrayList calculatedTimeSeriesIds, ArrayList calculatedLocations,
			Map observedParameters, ArrayList observedTimeSeriesIds, ArrayList observedLocations, Period measurePeriod)
			throws WorkflowPluginException {
		throw new UnsupportedOperationException("Not implemented");
	}


	public void setAdditionalCriterias(String criteriaName, Object object, String criteriaFalgValue) {
		throw new UnsupportedOperationException("Not implemented");

	}

	public String getIndicatorType() {
		return dataSet.getIndicatorType();
	}
	/**
	 * Both the long and the short peak MSE type names are matched, ignoring case.
	 */
	private boolean isPeakMSE() {
		return dataSet.getIndicatorType().equalsIgnoreCase(ModulePerformanceEnumStringType.PEAKMEANSQUAREERROR.toString())
				|| dataSet.getIndicatorType().equalsIgnoreCase(ModulePerformanceEnumStringType.PEAKMSE.toString());
	}

	/**
	 * Copies the configured analysed header under a new ensemble member with the configured
	 * ensemble id and the formatted forecast time as member id, and returns an empty series with
	 * that header's time step.
	 */
	private TimeSeriesArray createAnalysedOutputArray(TimeSeriesArray calculatedTimeSeries, FewsTimeSeriesHeader header) {

		String analysedOutputEnsembleMember = headerFmt.format(calculatedTimeSeries.getHeader().getForecastTime());

		FewsTimeSeriesHeader analysedHeader = header.createCopyNewEnsembleMember(new EnsembleMember(header.getEnsembleId(), analysedOutputEnsembleMember));

		TimeSeriesArray analysedTimeSeries = new TimeSeriesArray(analysedHeader, header.getTimeStep());
		return analysedTimeSeries;

	}


}

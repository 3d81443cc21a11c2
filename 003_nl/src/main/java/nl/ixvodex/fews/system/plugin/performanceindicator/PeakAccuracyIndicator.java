/*
 * Computes a peak accuracy indicator for each output location and writes the values picked for
 * configured peaks into per-peak output time series. createFromCastor turns the configuration into
 * a PerformanceIndicatorDataSet and optional time-window and time-shift periods. The long
 * assessPerformance overload gets the calculated, observed and reference arrays and evaluates each
 * location through the private assessPerformance, which picks one of three IndicatorFunction
 * methods depending on which window is set. setValuetoOutputTimeSeriesperIntId then copies values
 * chosen by integer id into the per-peak outputs at timeZero. That overload only ever returns NaN
 * or throws, so results reach callers through the output series alone.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.CriteriaComplexType;
import nl.ixvodex.fews.castor.PeaksAccuracyComplexType;
import nl.ixvodex.fews.castor.SelectPeakComplexType;
import nl.ixvodex.fews.castor.types.CriteriaEnumStringType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PeakAccuracyIndicator implements PerformanceIndicator {
	private final static Logger log = LogManager.getLogger();
	private final PerformanceIndicatorDataSet dataSet;
	/**
	 * RelativePeriod.NEVER means the window is not configured; the private assessPerformance tests
	 * it with ==, so only that exact constant counts as unset.
	 */
	private final RelativePeriod timeWindow;
	private final RelativePeriod timeShiftWindow;
	private final String performanceIndicatorSetId;

	/**
	 * Leaves dataSet and the set id null and both windows at NEVER.
	 */
	protected PeakAccuracyIndicator() {
		performanceIndicatorSetId = null;
		dataSet = null;
		this.timeWindow = RelativePeriod.NEVER;
		this.timeShiftWindow = RelativePeriod.NEVER;
	}

	/**
	 * The set id may be null; it is only placed in exception messages.
	 */
	public PeakAccuracyIndicator(PerformanceIndicatorDataSet dataSet, String performanceIndicatorSetId, RelativePeriod timeWindow, RelativePeriod timeShiftWindow) {
		if (dataSet == null) {
			throw new IllegalArgumentException("dataSet == null");
		}
		if (timeWindow == null) {
			throw new IllegalArgumentException("timeWindow == null");
		}
		if (timeShiftWindow == null) {
			throw new IllegalArgumentException("timeShiftWindow== null");
		}
		this.performanceIndicatorSetId = performanceIndicatorSetId;
		this.dataSet = dataSet;
		this.timeWindow = timeWindow;
		this.timeShiftWindow = timeShiftWindow;

	}

	/**
	 * Criteria are keyed by their enum string in two maps: one holds the value, the other the
	 * violation flag. If a criterion appears twice, the later entry overwrites the earlier one in
	 * both maps.
	 */
	public static PeakAccuracyIndicator createFromCastor(String performanceIndicatorSetId, PeaksAccuracyComplexType config) throws IllegalArgumentException {
		if (config == null) {
			throw new IllegalArgumentException("config == null");
		}
        HashMap additionalCriteria = new HashMap();
		HashMap violationByCriteria  = new HashMap();
		for(final Enumeration criteriasEnum = config.enumerateAdditionalCriteria(); criteriasEnum.hasMoreElements(); ) {
			final CriteriaComplexType criterias = (CriteriaComplexType) criteriasEnum.nextElement();
			final String criteria = criterias.getCriteria().toString();
			final String criteriaValue = criterias.getValue();
			final String violCriteria = criterias.getViolationOfCriteriaFaggedAs().toString();
			additionalCriteria.put(criteria, criteriaValue);
			violationByCriteria.put(criteria, violCriteria);
		}
		// Both lists stay null when there is no selectPeaks element; otherwise they grow together,
		// one entry per selected peak, so position i in one matches position i in the other.
		ArrayList outputVariableIds = null;
		ArrayList peaks = null;
		if (config.getSelectPeaks() != null) {
			outputVariableIds = new ArrayList();
			peaks = new ArrayList();
			Enumeration selectPeaksEnum = config.getSelectPeaks().enumerateSelectPeak();
			while (selectPeaksEnum.hasMoreElements()) {
				final SelectPeakComplexType outVariableId = (SelectPeakComplexType) selectPeaksEnum.nextElement();
				String outId = outVariableId.getOutputVariableId();
				if (outId != null) {
					outputVariableIds.add(outId);
				} else {
					// An empty string stands in for a missing output id so the two lists keep the
					// same length and order.
					outputVariableIds.add("");
				}
				peaks.add(new Integer(outVariableId.getPeak()));


			}

		}
		String dataSetOutputVariableId = null;
		if (config.getOutputVariableId() != null) {
			dataSetOutputVariableId = config.getOutputVariableId();
		}

		final PerformanceIndicatorDataSet indicatorDataSet = new PerformanceIndicatorDataSet(config.getIndicatorType().toString(),
				config.getCalculatedVariableId(), config.getObservedVariableId(),
				config.getReferenceVariableId(), dataSetOutputVariableId, additionalCriteria, violationByCriteria, peaks, outputVariableIds
		);
		// check for additional Criterias -timeShift and timeWindow
		RelativePeriod timeWindowPeriod = RelativePeriod.NEVER;
		// Each window is parsed only when its criterion is present and otherwise stays NEVER. Both
		// may be set; the private assessPerformance then uses the time-shift window.
		if (indicatorDataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.TIMEWINDOWINSECONDS.toString()) != null)
			timeWindowPeriod = PerformanceIndicatorUtils.getRelativePeriod(CriteriaEnumStringType.TIMEWINDOWINSECONDS.toString(), indicatorDataSet, performanceIndicatorSetId);
		RelativePeriod timeShiftPeriod = RelativePeriod.NEVER;

		if (indicatorDataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.TIMESHIFTWINDOWINSECONDS.toString()) != null)
			timeShiftPeriod = PerformanceIndicatorUtils.getRelativePeriod(CriteriaEnumStringType.TIMESHIFTWINDOWINSECONDS.toString(), indicatorDataSet, performanceIndicatorSetId);

		return new PeakAccuracyIndicator(indicatorDataSet, performanceIndicatorSetId, timeWindowPeriod,timeShiftPeriod);

	}

	/**
	 * Method for the PeakAccuracyIndicator is not supported and will throw an UnsupportedOperationException.
	 * @param timeSeriesSets
	 * @param issueTime
	 * @return
	 * @throws WorkflowPluginException
	 */
	public double assessPerformance(Map timeSeriesSets, long issueTime) throws WorkflowPluginException {
		throw new UnsupportedOperationException("Not implemented");
	}

	/**
	 * Computes per-location results and stores them in the per-peak output series. The return
	 * value is always NaN.
	 */
	public double assessPerformance(Map timeSeriesSets, ArrayList parameterIds, ArrayList inputLocationIds, Map outputTimeSeriesSets, ArrayList outputParameterIds, ArrayList locationIds, long timeZero, boolean timeZeroDependency) throws WorkflowPluginException {
		final Location[] locations = PerformanceIndicatorUtils.getLocations(locationIds);
		final Location[] inputlocations = PerformanceIndicatorUtils.getLocations(inputLocationIds);
		// Zero or one input locations are accepted for any number of output locations. With more
		// than one, the counts must match. The input count is passed on to
		// getFloatArrayPerLocation for the observed and reference lookups.
		if (inputlocations.length > 1) {
			if (inputlocations.length != locations.length)
				throw new WorkflowPluginException("Peak Accuracy Indicator Function : number of Locations for output as well as for input must be the same");
		}

		TimeSeriesArrays calculatedTimeSeriesArrays;
		TimeSeriesArrays observedTimeSeriesArrays ;
		TimeSeriesArrays referenceTimeSeriesArrays;
		// Any failure while collecting input arrays is rethrown as WorkflowPluginException with
		// the original as cause.
		try {
			calculatedTimeSeriesArrays = dataSet.getCalculatedTimeSeriesArrays(timeSeriesSets);
			observedTimeSeriesArrays = dataSet.getObservedTimeSeriesArrays(timeSeriesSets);
			referenceTimeSeriesArrays = dataSet.getReferenceTimeSeriesArrays(timeSeriesSets);

		}catch (Exception ex){
			 throw new WorkflowPluginException(ex.getMessage(), ex);

		}

		if (log.isDebugEnabled())
			log.debug("number of Locations: "+locations.length);
		// get the output timeSeries for each peak
		TimeSeriesArrays[] peakTimeSeriesArrays = null;
		// Per-peak output arrays are fetched once, before the location loop, one per peak index,
		// and only when the data set has both peaks and per-id outputs; the same condition guards
		// their use inside the loop.
		if (dataSet.isPeaksAvailable() && dataSet.isOutputperIdAvailable()) {
			try {
				peakTimeSeriesArrays = new TimeSeriesArrays[dataSet.nrPeaks()];
				int nrPeaks = dataSet.nrPeaks();
				for (int i = 0; i < nrPeaks; i++) {
					peakTimeSeriesArrays[i] = dataSet.getTimeSeriesArraysperId(outputTimeSeriesSets, i);
				}
			}catch (Exception ex){
				throw new WorkflowPluginException(ex.getMessage(), ex);

			}
		}

		// The first location that lacks a calculated, observed or reference series ends the whole
		// call with NaN. Later locations are then not processed, while outputs already written for
		// earlier locations stay in place.
		for (Location location:locations) {
			// get the correct set of CalculatedTimeSeriesArrays based on location
			final TimeSeriesArrays calculated = PerformanceIndicatorUtils.getTimeSeriesArraysPerLocation(calculatedTimeSeriesArrays, location);
			if (calculated.size() == 0) {
				if (log.isDebugEnabled())
					log.debug("forecast series not found for Location "+location);

				return Double.NaN;
			}
			// get the correct set of ObservedTimeSeriesArrays based on location
			final TimeSeriesArray observed = PerformanceIndicatorUtils.getFloatArrayPerLocation(observedTimeSeriesArrays, inputlocations.length, location);

			if (observed == null || observed.size() == 0) {
				if (log.isDebugEnabled())
					log.debug("observed series not found for Location "+location);

				return Double.NaN;
			}
			//get the correct set of ReferenceTimeSeriesArrays based on location
			final TimeSeriesArray reference = PerformanceIndicatorUtils.getFloatArrayPerLocation(referenceTimeSeriesArrays, inputlocations.length, location);
			if (reference == null || reference.size() == 0) {
				if (log.isDebugEnabled())
					log.debug("reference series not found for Location "+location);
				return Double.NaN;
			}

			if (log.isDebugEnabled())
				log.debug("performing peak accuracy for Location "+location);
			// The result may be null; in window mode this happens when no calculated series
			// exists.
			final TimeSeriesArray outCalculatedSeries = assessPerformance(calculated, observed, reference);
			if (dataSet.isPeaksAvailable() && dataSet.isOutputperIdAvailable()) {
				// the outputTimeSeries available and sorted based on peakId
				// output calculated Series contains only calculated timeSeries which are associated with a peakId
				TimeSeriesArray[] outputperIdSeries = new TimeSeriesArray[dataSet.nrPeaks()];
				int nrPeaks = dataSet.nrPeaks();
				for (int i = 0; i < nrPeaks; i++) {
					if (peakTimeSeriesArrays != null) {
						// Uses the output location count, not the input count, because these
						// arrays come from the output time series sets.
						outputperIdSeries[i] = PerformanceIndicatorUtils.getFloatArrayPerLocation(peakTimeSeriesArrays[i], locations.length, location);
					}
				}
				// A null evaluation result leaves this location's per-peak outputs unwritten.
				if (outCalculatedSeries != null) {
					setValuetoOutputTimeSeriesperIntId(outCalculatedSeries, outputperIdSeries, timeZero);
				}
			}
		}
		return Double.NaN;
	}

	/**
	 * Not supported for the PeakAccuracyIndicator, always throws an UnsupportedOperationException.
	 * @param calculatedTimeSeriesArrays
	 * @param observedTimeSeriesArray
	 * @param referenceTimeSeriesArrays
	 * @param outputCalculatedTimeSeriesArrays
	 * @param parameterTimeSeriesArrays
	 * @param issueTime
	 * @return
	 * @throws WorkflowPluginException
	 */
	public double assessPerformance(Map calculatedTimeSeriesArrays, ArrayList observedTimeSeriesArray, ArrayList referenceTimeSeriesArrays, Map outputCalculatedTimeSeriesArrays, ArrayList parameterTimeSeriesArrays, ArrayList locationIds, Period issueTime) throws WorkflowPluginException {
		throw new UnsupportedOperationException("Not implemented");
	}

	/**
	 * For each peak i, getIntId(i) is a 1-based position in outCalculatedSeries. Example: with id
	 * 3 and a result of size 5, the value at position 2 is written at issueTime into
	 * outputperIdSeries[i]. Ids of 0 or less, and ids larger than the result size, write nothing.
	 */
	private void setValuetoOutputTimeSeriesperIntId(TimeSeriesArray outCalculatedSeries, TimeSeriesArray[] outputperIdSeries, long issueTime ) {
		int nrPeaks = dataSet.nrPeaks();
		for (int i=0;i<nrPeaks;i++){
			Integer index = dataSet.getIntId(i);
			// Uses >= because the id is 1-based: with size 5, id 5 reads position 4, while id 6 is
			// skipped.
			if (outCalculatedSeries.size() >= index.intValue()) {
				int calindex =  index.intValue()-1;
				if (calindex >= 0) {
					float value = outCalculatedSeries.getValue(calindex);
					outputperIdSeries[i].putValue(issueTime, value);
				}
			}
		}
	}
	private TimeSeriesArray assessPerformance(TimeSeriesArrays calculatedTimeSeriesArrays,  TimeSeriesArray observedTimeSeriesArray, TimeSeriesArray referenceTimeSeriesArrays ) throws WorkflowPluginException {
		// Unknown indicator types give null here and are rejected with a WorkflowPluginException.
		final IndicatorFunction function = IndicatorFunction.instance(dataSet.getIndicatorType());

		if (function == null)
			throw new WorkflowPluginException("Peak Accuracy Indicator Function "+dataSet.getIndicatorType()+" not supported ");
		// Every function gets the default 0.01. Only RootMeanSquareFactor can override it, and
		// only when a MINIMUMVALUE criterion is configured.
		float minimumValue = 0.01f;
		if (function instanceof RootMeanSquareFactor) {

			if (dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.MINIMUMVALUE.toString()) != null){
				minimumValue = TextUtils.parseFloat((String)dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.MINIMUMVALUE.toString()));
			}
		}


		// With no window configured, all calculated arrays are evaluated together against the peak
		// ids.
		if ((timeWindow == RelativePeriod.NEVER) &&(timeShiftWindow == RelativePeriod.NEVER))
			return function.evaluatePeakAccuracyFunction(calculatedTimeSeriesArrays, observedTimeSeriesArray, referenceTimeSeriesArrays, dataSet.getIntIds(),minimumValue);
		else{
			// with timewindow only first timeSeries is considered
			TimeSeriesArray[] timeSeriesArrays = calculatedTimeSeriesArrays.toArray();
			if (timeSeriesArrays.length == 0){
				if (log.isDebugEnabled())
					log.debug("No calculated timeseries are available");
				return null;
			}
			// The time step check runs only when both series are equidistant, and it compares the
			// TimeStep objects with !=, i.e. by identity.
			if  ( timeSeriesArrays[0].getTimeStep().isEquidistantMillis()) {
				if ( observedTimeSeriesArray.getTimeStep().isEquidistantMillis()) {
					if (timeSeriesArrays[0].getTimeStep() != observedTimeSeriesArray.getTimeStep()){
						throw new WorkflowPluginException("performanceIndicatorSet Id "+performanceIndicatorSetId+", Peak Accuracy Indicator Function  "+dataSet.getIndicatorType()+": observed and calculated series should have the same (equidistant) timestep !");
					}
				}
			}
			// The time-shift window takes precedence; the time window is used only when no shift
			// window is set.
			if (timeShiftWindow != RelativePeriod.NEVER)
				return function.evaluatePeakAccuracyInTimeShiftWindowFunction(timeSeriesArrays[0], observedTimeSeriesArray, referenceTimeSeriesArrays, dataSet.getIntIds(), minimumValue, timeShiftWindow);
			else
				return function.evaluatePeakAccuracyInTimeWindowFunction(timeSeriesArrays[0], observedTimeSeriesArray, referenceTimeSeriesArrays, dataSet.getIntIds(), minimumValue, timeWindow);
		}
	}

	/**
	 * Does nothing; criteria reach this indicator only through createFromCastor.
	 */
	public void setAdditionalCriterias(String criteria, Object value, String unit) {
	}

	public String getIndicatorType() {
		return dataSet.getIndicatorType();
	}

}

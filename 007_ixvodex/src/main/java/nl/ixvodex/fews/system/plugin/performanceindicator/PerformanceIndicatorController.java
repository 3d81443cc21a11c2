/*
 * Reads performance indicator sets from the module's configuration and evaluates them against time
 * series taken from the data store. run initialises the base plugin, resets the per-run state,
 * derives an optional overruling view period and then calls evaluate. For each set, evaluate
 * collects input and output series into a map plus parallel type and header lists, runs exactly
 * one indicator family over them, and writes the outputs back through the same time series view.
 * The five indicator helpers follow one pattern: build each indicator from its configuration
 * element, log, then assess it against the shared inputs and outputs, which it fills in.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;

import nl.ixvodex.fews.castor.LeadTimeAccuracyComplexType;
import nl.ixvodex.fews.castor.ModulePerformanceComplexType;
import nl.ixvodex.fews.castor.PeaksAccuracyComplexType;
import nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexType;
import nl.ixvodex.fews.castor.PerformanceIndicatorSetsComplexType;
import nl.ixvodex.fews.castor.PrecipitationPerformanceComplexType;
import nl.ixvodex.fews.castor.ThresholdTimingAccuracyComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.DeprecatedAbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class PerformanceIndicatorController extends DeprecatedAbstractWorkflowPlugin {
	private final static Logger log = LogManager.getLogger();

	/**
	 * Message arguments shared by every indicator loop; each loop overwrites slot 5 with the
	 * indicator type and slot 4 with an empty string or a result before formatting, so the slots
	 * hold values left over from the previous indicator until they are overwritten.
	 */
	private String[] args = new String[6]; // workaround for message format

	// controls the behaviour when overruling the view period, if value is not null it will override the config
	private RelativePeriod overrulingRelativeViewPeriod = null;

	public static final String ANYTYPE = "any";

	/**
	 * Reset to 0 at the start of each run and replaced only when the configuration carries a debug
	 * level, so a value from an earlier run cannot carry over.
	 */
	private int debugLevel = 0;

	/**
	 * create and execute the module performance indicators
	 */
	private void modulePerformanceIndicatorFunction (PerformanceIndicatorSetComplexType performanceIndicatorSet,
			HashMap allInputs,
			ArrayList allInputTypes,
			ArrayList allInputHeaders,
			HashMap allOutputs,
			ArrayList allOutputTypes,
			ArrayList allOutputHeaders) throws WorkflowPluginException {
		// Only the module performance elements of this set's choice are enumerated; elements of
		// the other families are ignored here.
		Enumeration castorModulePerformanceIndicators =
			performanceIndicatorSet.getPerformanceIndicatorSetComplexTypeChoice().enumerateModulePerformanceIndicator();

		while (castorModulePerformanceIndicators.hasMoreElements()) {
			// Each configuration element becomes a new indicator object, so no state is kept
			// between indicators in the loop.
			ModulePerformanceIndicator indicator = ModulePerformanceIndicator.createFromCastor(
				(ModulePerformanceComplexType)castorModulePerformanceIndicators.nextElement());
			args[4] = "";
			args[5] = indicator.getIndicatorType();
			if (log.isDebugEnabled())
				log.debug(MessageFormat.format("module performance indicator {5} for period {3} for timeseries {1} at {2}",
						args));
			// The computed value is used here only to fill slot 4 for the completion message;
			// unlike the lead time helper, false is passed instead of the ensemble flag.
			double value = indicator.assessPerformance(allInputs, allInputTypes, allInputHeaders, allOutputs, allOutputTypes, allOutputHeaders, getTaskRunDescriptor().getTime0(),false);
			args[4] = String.valueOf(value);
			if (log.isDebugEnabled())
				log.debug(MessageFormat.format("completed module performance indicator {5} for period {3} is {4}", args));
		}
	}

	/**
	 * create and execute leadtimeaccuracy indicators
	 * @throws WorkflowPluginException
	 */
	private void leadTimeAccuracyIndicatorFunction (PerformanceIndicatorSetComplexType performanceIndicatorSet,
			HashMap allInputs,
			ArrayList allInputTypes,
			ArrayList allInputHeaders,
			HashMap allOutputs,
			ArrayList allOutputTypes,
			ArrayList allOutputHeaders) throws WorkflowPluginException {
		// Lead time accuracy elements are paired with the set id when building each indicator.
		Enumeration castorLeadTimeIndicators =
			performanceIndicatorSet.getPerformanceIndicatorSetComplexTypeChoice().enumerateLeadTimeAccuracyIndicator();

		while (castorLeadTimeIndicators.hasMoreElements()) {
			LeadTimeAccuracyComplexType castorLeadTimeAccuracyIndicator = (LeadTimeAccuracyComplexType)castorLeadTimeIndicators.nextElement();
			LeadTimeAccuracyIndicator indicator = LeadTimeAccuracyIndicator.createFromCastor(
				performanceIndicatorSet.getPerformanceIndicatorId(),castorLeadTimeAccuracyIndicator);

			args[4] = "";
			args[5] = indicator.getIndicatorType();
			if (log.isDebugEnabled())
				log.debug(MessageFormat.format("lead time accuracy {5} for period {3} for timeseries {1} at {2}",
						args));
			// This family is the only one here that passes isEnsemble() rather than false, so
			// ensemble runs are treated differently only for lead time accuracy.
			indicator.assessPerformance(allInputs, allInputTypes, allInputHeaders, allOutputs, allOutputTypes, allOutputHeaders, getTaskRunDescriptor().getTime0(),isEnsemble());
			if (log.isDebugEnabled())
				log.debug(MessageFormat.format("completed  lead time accuracy {5} for period {3}", args));
		}
	}

	/**
	 * create and execute the threshold timing accuracy indicators
	 * @throws Exception
	 */
	private void thresholdTimingAccuracyIndicatorFunction (PerformanceIndicatorSetComplexType performanceIndicatorSet,
			HashMap allInputs,
			ArrayList allInputTypes,
			ArrayList allInputHeaders,
			HashMap allOutputs,
			ArrayList allOutputTypes,
			ArrayList allOutputHeaders) throws Exception {
		Enumeration castorThresholdTimingIndicators =
			performanceIndicatorSet.getPerformanceIndicatorSetComplexTypeChoice().enumerateThresholdTimingIndicator();

		// Threshold indicators are built against the region's threshold value sets, so the region
		// configuration must be available when this runs.
		while (castorThresholdTimingIndicators.hasMoreElements()) {
			ThresholdTimingAccuracyComplexType castorThresholdTimingAccuracyIndicator = (ThresholdTimingAccuracyComplexType)castorThresholdTimingIndicators.nextElement();
			ThresholdTimingAccuracyIndicator indicator = ThresholdTimingAccuracyIndicator.createFromCastor(
				castorThresholdTimingAccuracyIndicator,
				getRegionConfig().getThresholdValueSets());
			// Threshold groups from the region are the only additional criteria set; this must
			// happen before assessPerformance so the indicator can use them.
			indicator.setAdditionalCriterias("ThresholdGroups",getRegionConfig().getThresholdGroups(),null); // only ThresholdGroups are used as additional criteria

			args[4] = "";
			args[5] = indicator.getIndicatorType();
			if (log.isDebugEnabled())
				log.debug(MessageFormat.format("threshold level accuracy {5} for period {3} for timeseries {1} at {2}",
						args));
			indicator.assessPerformance(allInputs, allInputTypes, allInputHeaders, allOutputs, allOutputTypes, allOutputHeaders, getTaskRunDescriptor().getTime0(),false);
			if (log.isDebugEnabled())
				log.debug(MessageFormat.format("completed threshold level accuracy {5} for period {3}", args));
		}
	}

	/**
	 * Execute all precipitation indicators
	 * @throws WorkflowPluginException
	 * @throws ValidationException
	 */
	private void precipitationPerformanceIndicatorFunction (PerformanceIndicatorSetComplexType performanceIndicatorSet,
			HashMap allInputs,
			ArrayList allInputTypes,
			ArrayList allInputHeaders,
			HashMap allOutputs,
			ArrayList allOutputTypes,
			ArrayList allOutputHeaders) throws WorkflowPluginException, ValidationException {
		// Precipitation indicators need a forecast selection period in the set configuration;
		// without one the first indicator stops the whole run with a WorkflowPluginException.
		Enumeration castorPrecipitationPerformanceIndicators =
			performanceIndicatorSet.getPerformanceIndicatorSetComplexTypeChoice().enumeratePrecipitationPerformanceIndicator();
		while (castorPrecipitationPerformanceIndicators.hasMoreElements()) {
			PrecipitationPerformanceIndicator indicator = PrecipitationPerformanceIndicator.createFromCastor(
				(PrecipitationPerformanceComplexType)
				castorPrecipitationPerformanceIndicators.nextElement());
			getTaskRunDescriptor().getTime0();
			Period preselectionPeriod;
			if(performanceIndicatorSet.getForecastSelectionPeriod() == null ){
				throw new WorkflowPluginException("Forecast Selection Period not defined.");
			}
			// The period is rebuilt for every indicator from the same set configuration, and a
			// ValidationException from that step is rethrown wrapped in a WorkflowPluginException.
			try {
				preselectionPeriod =  PerformanceIndicatorUtils.createForecastSelectionPeriod(performanceIndicatorSet.getForecastSelectionPeriod
						(),getTaskRunDescriptor());
			} catch (ValidationException e) {
				throw new WorkflowPluginException(e.getMessage(),e);
			}
			args[4] = "";
			args[5] = indicator.getIndicatorType();
			if (log.isDebugEnabled())
				log.debug(MessageFormat.format("Indicator.PrecipitationPerformance: precipitation performance indicator {5} for period {3} for timeseries {1} at {2}",
						args));
			// Unlike the other families, assessment here takes the selection period instead of
			// time0 and an ensemble flag.
			indicator.assessPerformance(allInputs, allInputTypes, allInputHeaders,allOutputs, allOutputTypes, allOutputHeaders, preselectionPeriod);
			if (log.isDebugEnabled())
				log.debug(MessageFormat.format("Indicator.PrecipitationPerformance: completed precipitation performance {5} for period {3}", args));
		}
	}

	/**
	 * Execute all peak accuracy indicators
	 * @throws WorkflowPluginException
	 */
	private void peakAccuracyIndicatorFunction(PerformanceIndicatorSetComplexType performanceIndicatorSet,
			HashMap allInputs,
			ArrayList allInputTypes,
			ArrayList allInputHeaders,
			HashMap allOutputs,
			ArrayList allOutputTypes,
			ArrayList allOutputHeaders) throws WorkflowPluginException {
		Enumeration castorPeakAccuracyIndicators =
			performanceIndicatorSet.getPerformanceIndicatorSetComplexTypeChoice().enumeratePeaksAccuracyIndicator();

		while (castorPeakAccuracyIndicators.hasMoreElements()) {
			PeaksAccuracyComplexType castorPeakAccuracyIndicator = (PeaksAccuracyComplexType)castorPeakAccuracyIndicators.nextElement();
			// Peak accuracy indicators, like lead time ones, get the set id alongside their
			// configuration element.
			PeakAccuracyIndicator indicator = PeakAccuracyIndicator.createFromCastor(
				performanceIndicatorSet.getPerformanceIndicatorId(),castorPeakAccuracyIndicator);


			args[4] = "";
			args[5] = indicator.getIndicatorType();
			if (log.isDebugEnabled())
				log.debug(MessageFormat.format("Indicator.PeakAccuracy: peak accuracy {5} for period {3} for timeseries {1} at {2}",
						args));
			indicator.assessPerformance(allInputs,allInputTypes, allInputHeaders,allOutputs, allOutputTypes, allOutputHeaders, getTaskRunDescriptor().getTime0(),false);
			if (log.isDebugEnabled())
				log.debug(MessageFormat.format("Indicator.PeakAccuracy: completed peak accuracy {5} for period {3}", args));
		}
	}

	@Override
	public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble,
		ConfigFile mainConfigFile) throws Exception {
		// init is called before any base class getter below (config file, region config, task run
		// descriptor) is used.
		super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor,ensemble, mainConfigFile);
		debugLevel = 0;
		// Both fields live on the instance, so they are cleared here to keep a previous run's
		// values from leaking into this one.
		this.overrulingRelativeViewPeriod = null;

		PerformanceIndicatorSetsComplexType performanceIndicatorSets = getConfigFile().
			unmarshal(PerformanceIndicatorSetsComplexType.class, taskRunDescriptor);

		final TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
		timeSeriesView.setThresholdsVisible(true);

		// Long.MIN_VALUE and Long.MAX_VALUE act as "not overruled" markers for the main ensemble
		// member's start and end.
		final long overrulingStartTime = taskRunDescriptor.getRunTime().getOverrulingStartTime(Ensemble.ONLY_MAIN);
		final long overrulingEndTime   = taskRunDescriptor.getRunTime().getOverrulingEndTime(Ensemble.ONLY_MAIN);
		// Overruling either bound is enough; for example with only the end overruled, the period
		// is still built from Long.MIN_VALUE as its start and converted relative to time0.
		if(overrulingStartTime != Long.MIN_VALUE || overrulingEndTime != Long.MAX_VALUE) {

			this.overrulingRelativeViewPeriod = new Period(overrulingStartTime,overrulingEndTime).toRelativePeriod(taskRunDescriptor.getTime0());
		}

		// The overruling period, when set, is passed through evaluate to input selection, where it
		// takes precedence over the configured view period.
		evaluate(timeSeriesView,getRegionConfig(),performanceIndicatorSets);
	}

	public PerformanceIndicatorController() {
	}

	/**
	 * parse the set of performance indicators
	 * @param timeSeriesView
	 * @param performanceIndicatorSets
	 */
	private void evaluate(TimeSeriesView timeSeriesView, RegionConfig regionConfig, PerformanceIndicatorSetsComplexType performanceIndicatorSets) throws Exception {

		// A debug level only replaces the reset value when the configuration actually contains
		// one.
		if (performanceIndicatorSets.hasDebugLevel()) {
			debugLevel = performanceIndicatorSets.getDebugLevel();
		}


		Enumeration castorPerformanceIndicatorSet = performanceIndicatorSets.enumeratePerformanceIndicatorSet();
		while (castorPerformanceIndicatorSet.hasMoreElements()) {
			PerformanceIndicatorSetComplexType performanceIndicatorSet = (PerformanceIndicatorSetComplexType)castorPerformanceIndicatorSet.nextElement();

			// Inputs and outputs are rebuilt per set, so indicators in one set never see series
			// gathered for another.
			HashMap allInputs = new HashMap();
			ArrayList allInputTypes = new ArrayList();
			ArrayList allInputHeaders = new ArrayList();
			Period forecastSelectionPeriod = null;
			// The selection period is optional here and stays null when not configured, unlike in
			// the precipitation helper, which requires it.
			if (performanceIndicatorSet.getForecastSelectionPeriod() != null){
				forecastSelectionPeriod = PerformanceIndicatorUtils.createForecastSelectionPeriod(performanceIndicatorSet.getForecastSelectionPeriod(),getTaskRunDescriptor());
			}
			/* create the inputs */
			boolean hasInputData = getInputVariables(timeSeriesView,performanceIndicatorSet.getInputVariable(),regionConfig,allInputs,allInputTypes,allInputHeaders,forecastSelectionPeriod,this.overrulingRelativeViewPeriod,true /* complete pre-selection period */);
			// A set without input data is skipped with a warning rather than failing, and its
			// outputs are neither gathered nor written.
			if(!hasInputData) {
				log.warn("Performance indicator set " + performanceIndicatorSet.getPerformanceIndicatorId() + ":  input series are not available, no indicators can be computed");
				continue; //nothing to compute
			}
			/* create the outputs */
			HashMap allOutputs = new HashMap();
			ArrayList allOutputTypes = new ArrayList();
			ArrayList allOutputHeaders = new ArrayList();
			getOutputVariables(timeSeriesView,performanceIndicatorSet.getOutputVariable(),regionConfig,allOutputs,allOutputTypes,allOutputHeaders);

			if (log.isInfoEnabled()) {
				log.info("Performance indicator set '" + performanceIndicatorSet.getPerformanceIndicatorId() + "'  starting " + (isEnsemble()?"Ensemble":"") + " Performance Analysis");
			}

			// Only the first family with a non-zero count runs, checked in the order module, lead
			// time, threshold timing, precipitation, peaks; a set whose choice holds none of these
			// fails the run.
			if (performanceIndicatorSet.getPerformanceIndicatorSetComplexTypeChoice().getModulePerformanceIndicatorCount() > 0)
				modulePerformanceIndicatorFunction(performanceIndicatorSet, allInputs, allInputTypes,allInputHeaders, allOutputs, allOutputTypes, allOutputHeaders);
			else if (performanceIndicatorSet.getPerformanceIndicatorSetComplexTypeChoice().getLeadTimeAccuracyIndicatorCount() > 0)
				leadTimeAccuracyIndicatorFunction (performanceIndicatorSet, allInputs, allInputTypes,allInputHeaders, allOutputs, allOutputTypes, allOutputHeaders);
			else if (performanceIndicatorSet.getPerformanceIndicatorSetComplexTypeChoice().getThresholdTimingIndicatorCount() > 0)
				thresholdTimingAccuracyIndicatorFunction (performanceIndicatorSet, allInputs, allInputTypes,allInputHeaders, allOutputs, allOutputTypes, allOutputHeaders);
			else if (performanceIndicatorSet.getPerformanceIndicatorSetComplexTypeChoice().getPrecipitationPerformanceIndicatorCount() > 0)
				precipitationPerformanceIndicatorFunction(performanceIndicatorSet,allInputs,allInputTypes,allInputHeaders,allOutputs,allOutputTypes,allOutputHeaders);
			else if (performanceIndicatorSet.getPerformanceIndicatorSetComplexTypeChoice().getPeaksAccuracyIndicatorCount() > 0)
				peakAccuracyIndicatorFunction(performanceIndicatorSet, allInputs, allInputTypes,allInputHeaders, allOutputs, allOutputTypes, allOutputHeaders);
			else
				throw new WorkflowPluginException("Performance Indicator type not supported at present");


			// Outputs are written only after the chosen indicators have filled them.
			writeOutputVariables(timeSeriesView, performanceIndicatorSet, allOutputs);
		}

	}

	private void writeOutputVariables(final TimeSeriesView timeSeriesView, PerformanceIndicatorSetComplexType performanceIndicatorSet, HashMap allOutputs) throws ValidationException, DataStoreException {
		long time0 = getTaskRunDescriptor().getTime0();
		// Arrays with only missing values are dropped first, so they are neither given a forecast
		// time nor written.
		PerformanceIndicatorUtils.removeCompletelyMissingOutputArrays(allOutputs);

		// set forecast time on all time series that have external forecastTime setting
		for (TimeSeriesArrays outputArrays : (Collection<TimeSeriesArrays>) allOutputs.values()) {
			for (int k = 0, n = outputArrays.size(); k < n; k++) {
				final TimeSeriesArray outputTimeSeries = outputArrays.get(k);
				// Only series whose type has an external forecast time get time0 as forecast time;
				// others keep what they have.
				if (((FewsTimeSeriesHeader) outputTimeSeries.getHeader()).getTimeSeriesType().hasExternalForecastTime()) {
					outputTimeSeries.setForecastTime(time0);
				}
			}
		}

		// Writing is driven by the set's configured output variables, one writeOutputTimeSeries
		// call each, all reading from the same outputs map.
		Enumeration castorOutputVariable = performanceIndicatorSet.enumerateOutputVariable();
		while (castorOutputVariable.hasMoreElements()) {
			VariableComplexType outputVariable = (VariableComplexType)castorOutputVariable.nextElement();
			writeOutputTimeSeries(outputVariable, allOutputs, timeSeriesView);
		}
	}

	@Override
	public String toString() {
		return super.toString();
	}
}

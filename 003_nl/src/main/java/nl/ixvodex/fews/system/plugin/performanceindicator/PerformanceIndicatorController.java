/*
 * Workflow plugin that evaluates every configured performance indicator set for a task run. `run`
 * first initialises the base plugin and unmarshals the indicator set configuration. It then opens
 * a time series view with thresholds visible and derives an optional overruling view period,
 * before `evaluate` loops over the sets. For each set, input series are gathered into a map and
 * lists and output series into another map and lists. The set is then dispatched to one per-kind
 * method, and the filled output map is written back through the view. The instance fields `args`,
 * `debugLevel` and the overruling period are shared mutable state rewritten during each run.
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

public class PerformanceIndicatorController extends DeprecatedAbstractWorkflowPlugin {
    private final static Logger log = LogManager.getLogger();

    /**
     * Reused argument buffer for the `MessageFormat` debug messages. Each per-kind method writes
     * slot 4 (result text) and slot 5 (indicator type) before logging. The buffer is shared, so
     * concurrent runs on one instance would mix messages.
     */
    private String[] args = new String[6];

    /**
     * Set at the start of every `run` and handed to input retrieval. Null means no overruling
     * start or end time was supplied.
     */
    private RelativePeriod overrulingRelativeViewPeriod = null;
    public static final String ANYTYPE = "any";
    /**
     * Reset to 0 in `run` and replaced by the configured value in `evaluate` when the
     * configuration carries one.
     */
    private int debugLevel = 0;

    /**
     * Builds each module performance indicator of the set from its configuration and assesses it
     * against the run's time0, always with the ensemble flag false. The returned value is only
     * used for the completion debug message.
     */
    private void modulePerformanceIndicatorFunction(PerformanceIndicatorSetComplexType indicatorSet,
                                                    HashMap in,
                                                    ArrayList inDomInput,
                                                    ArrayList inDomNamedInputPeriod,
                                                    HashMap out,
                                                    ArrayList outOutputNamed,
                                                    ArrayList outPeaks) throws WorkflowPluginException {

        ModulePerformanceIndicator thisIndicator;
        double result;

        final Enumeration enumeration = indicatorSet.getPerformanceIndicatorSetComplexTypeChoice().enumerateModulePerformanceIndicator();
        while (enumeration.hasMoreElements()) {
            final ModulePerformanceComplexType modulePerformanceIndicatorComplexType = (ModulePerformanceComplexType) enumeration.nextElement();
            thisIndicator = ModulePerformanceIndicator.createFromCastor(modulePerformanceIndicatorComplexType);

            // Cleared so the start message does not show the previous indicator's result.
            args[4] = "";
            args[5] = thisIndicator.getIndicatorType();

            if (log.isDebugEnabled())
                log.debug(MessageFormat.format("module performance indicator {5} for period {3} for timeseries {1} at {2}", args));

            //TODO can this generic code be shared by all indicators?
            result = thisIndicator.assessPerformance(in, inDomInput, inDomNamedInputPeriod, out, outOutputNamed, outPeaks,
                    getTaskRunDescriptor().getTime0(), false);

            // Module indicators are the only kind whose returned value is kept, and only as text
            // in slot 4 for the completion log line.
            args[4] = String.valueOf(result);
            if (log.isDebugEnabled())
                log.debug(MessageFormat.format("completed module performance indicator {5} for period {3} is {4}", args));
        }

    }

    /**
     * Same loop for lead time accuracy indicators. Each is built with the set's id, and it is the
     * only kind that receives the plugin's real `isEnsemble()` flag rather than false.
     */
    private void leadTimeAccuracyIndicatorFunction(PerformanceIndicatorSetComplexType indicatorSet,
                                                   HashMap in,
                                                   ArrayList inDomInput,
                                                   ArrayList inDomNamedInputPeriod,
                                                   HashMap out,
                                                   ArrayList outOutputNamed,
                                                   ArrayList outPeaks) throws WorkflowPluginException {

        LeadTimeAccuracyIndicator thisIndicator;

        final Enumeration enumeration = indicatorSet.getPerformanceIndicatorSetComplexTypeChoice().enumerateLeadTimeAccuracyIndicator();
        while (enumeration.hasMoreElements()) {
            final LeadTimeAccuracyComplexType leadTimeAccuracyIndicatorComplexType = (LeadTimeAccuracyComplexType) enumeration.nextElement();
            thisIndicator = LeadTimeAccuracyIndicator.createFromCastor(indicatorSet
                    .getPerformanceIndicatorId(), leadTimeAccuracyIndicatorComplexType);

            args[4] = "";
            args[5] = thisIndicator.getIndicatorType();

            if (log.isDebugEnabled())
                log.debug(MessageFormat.format("lead time accuracy {5} for period {3} for timeseries {1} at {2}", args));

            //TODO can this generic code be shared by all indicators?
            thisIndicator.assessPerformance(in, inDomInput, inDomNamedInputPeriod, out, outOutputNamed, outPeaks,
                    getTaskRunDescriptor().getTime0(), isEnsemble());

            if (log.isDebugEnabled())
                log.debug(MessageFormat.format("completed  lead time accuracy {5} for period {3}", args));
        }

    }

    /**
     * Loop for threshold timing indicators. Each is built with the region's threshold value sets,
     * and the region's threshold groups are attached before assessment, so both come from the
     * region configuration rather than the set.
     */
    private void thresholdTimingAccuracyIndicatorFunction(PerformanceIndicatorSetComplexType indicatorSet,
                                                          HashMap in,
                                                          ArrayList inDomInput,
                                                          ArrayList inDomNamedInputPeriod,
                                                          HashMap out,
                                                          ArrayList outOutputNamed,
                                                          ArrayList outPeaks)
            throws Exception {
        ThresholdTimingAccuracyIndicator thisIndicator;
        final Enumeration enumeration = indicatorSet.getPerformanceIndicatorSetComplexTypeChoice().
                enumerateThresholdTimingIndicator();

        while (enumeration.hasMoreElements()) {
            final ThresholdTimingAccuracyComplexType thresholdTimingAccuracyIndicatorComplexType = (ThresholdTimingAccuracyComplexType) enumeration.nextElement();

            thisIndicator = ThresholdTimingAccuracyIndicator.createFromCastor(thresholdTimingAccuracyIndicatorComplexType,
                    getRegionConfig().getThresholdValueSets());

            // Called before `assessPerformance` so the threshold groups are already on the
            // indicator when it is assessed. The qualifier is passed as null.
            thisIndicator.setAdditionalCriterias("ThresholdGroups", getRegionConfig().getThresholdGroups(), null);


            args[4] = "";
            args[5] = thisIndicator.getIndicatorType();

            if (log.isDebugEnabled())
                log.debug(MessageFormat.format("threshold level accuracy {5} for period {3} for timeseries {1} at {2}", args));

            //TODO can this generic code be shared by all indicators?
            thisIndicator.assessPerformance(in, inDomInput, inDomNamedInputPeriod, out, outOutputNamed, outPeaks,
                    getTaskRunDescriptor().getTime0(), false);

            if (log.isDebugEnabled())
                log.debug(MessageFormat.format("completed threshold level accuracy {5} for period {3}", args));
        }
    }

    /**
     * Loop for precipitation performance indicators, which use the period-based
     * `assessPerformance` overload instead of time0. A set of this kind must define a forecast
     * selection period, or the whole run stops with a `WorkflowPluginException`.
     */
    private void precipitationPerformanceIndicatorFunction(PerformanceIndicatorSetComplexType indicatorSet,
                                                           HashMap in,
                                                           ArrayList inDomInput,
                                                           ArrayList inDomNamedInputPeriod,
                                                           HashMap out,
                                                           ArrayList outOutputNamed,
                                                           ArrayList outPeaks)
            throws Exception {
        PrecipitationPerformanceIndicator thisIndicator;

        final Enumeration enumeration = indicatorSet.getPerformanceIndicatorSetComplexTypeChoice().
                enumeratePrecipitationPerformanceIndicator();

        while (enumeration.hasMoreElements()) {
            final PrecipitationPerformanceComplexType precipitationPerformanceIndicatorComplexType = (PrecipitationPerformanceComplexType) enumeration.nextElement();

            // Unlike the other kinds, the indicator is built with the plugin's config file.
            thisIndicator = PrecipitationPerformanceIndicator.createFromCastor(precipitationPerformanceIndicatorComplexType,
                    getConfigFile());
            long time0 = getTaskRunDescriptor().getTime0();


            Period period = null;
            // The selection period is rebuilt for every indicator from the same set configuration,
            // so each call yields the same definition.
            if (indicatorSet.getForecastSelectionPeriod() != null) {
                try {
                    period = PerformanceIndicatorUtils.createForecastSelectionPeriod(
                            indicatorSet.getForecastSelectionPeriod(), getTaskRunDescriptor(), getConfigFile());
                } catch (Exception e) {
                    // Any failure building the period is rethrown as a plugin exception that keeps
                    // the original as its cause.
                    throw new WorkflowPluginException(e.getMessage(), e);
                }
            } else {
                throw new WorkflowPluginException("Forecast Selection Period not defined.");
            }


            args[4] = "";
            args[5] = thisIndicator.getIndicatorType();

            if (log.isDebugEnabled())
                log.debug(MessageFormat.format("Indicator.PrecipitationPerformance: precipitation performance indicator {5} for period {3} for timeseries {1} at {2}", args));

            //TODO can this generic code be shared by all indicators?
            thisIndicator.assessPerformance(in, inDomInput,
                    inDomNamedInputPeriod, out, outOutputNamed,
                    outPeaks, period);

            if (log.isDebugEnabled())
                log.debug(MessageFormat.format("Indicator.PrecipitationPerformance: completed precipitation performance {5} for period {3}", args));
        }
    }

    /**
     * Loop for peak accuracy indicators, built with the set's id and assessed against time0 with
     * the ensemble flag false.
     */
    private void peakAccuracyIndicatorFunction(PerformanceIndicatorSetComplexType indicatorSet,
                                               HashMap in,
                                               ArrayList inDomInput,
                                               ArrayList inDomNamedInputPeriod,
                                               HashMap out,
                                               ArrayList outOutputNamed,
                                               ArrayList outPeaks) throws WorkflowPluginException {
        PeakAccuracyIndicator thisIndicator;

        final Enumeration enumeration = indicatorSet.getPerformanceIndicatorSetComplexTypeChoice().
                enumeratePeaksAccuracyIndicator();
        while (enumeration.hasMoreElements()) {
            final PeaksAccuracyComplexType peaksAccuracyIndicatorComplexType = (PeaksAccuracyComplexType) enumeration.nextElement();

            thisIndicator = PeakAccuracyIndicator.createFromCastor(indicatorSet.getPerformanceIndicatorId(), peaksAccuracyIndicatorComplexType);

            args[4] = "";
            args[5] = thisIndicator.getIndicatorType();

            if (log.isDebugEnabled())
                log.debug(MessageFormat.format("Indicator.PeakAccuracy: peak accuracy {5} for period {3} for timeseries {1} at {2}", args));

            //TODO can this generic code be shared by all indicators?
            thisIndicator.assessPerformance(in, inDomInput, inDomNamedInputPeriod, out, outOutputNamed, outPeaks,
                    getTaskRunDescriptor().getTime0(), false);

            if (log.isDebugEnabled())
                log.debug(MessageFormat.format("Indicator.PeakAccuracy: completed peak accuracy {5} for period {3}", args));
        }
    }

    /**
     * Plugin entry point. The base `init` must run first because the later calls rely on the
     * config file, task run descriptor and region config it sets up. The run then reads the
     * indicator configuration, prepares the data view and the overruling period, and evaluates all
     * sets.
     */
    @Override
    public void run(DataStore originalDataStore,
                    TaskRunDescriptor descriptor,
                    ModuleInstanceDescriptor moduleInstanceDescriptor,
                    Ensemble ensemble,
                    ConfigFile argConfig)
            throws Exception {

        //Super the init function must be called as first
        super.init(originalDataStore, descriptor, moduleInstanceDescriptor, ensemble, argConfig);

        // Reset so a level read from a previous run's configuration does not carry over.
        debugLevel = 0;

        PerformanceIndicatorSetsComplexType indicatorSets =
                (PerformanceIndicatorSetsComplexType) getConfigFile().unmarshal(
                        PerformanceIndicatorSetsComplexType.class, descriptor);

        // All reads and writes in this run go through this one view, which is scoped to the
        // descriptor, module instance and ensemble.
        TimeSeriesView dataView = originalDataStore.createTimeSeriesView(descriptor, moduleInstanceDescriptor, ensemble);

        // Enabled before any series are read from the view.
        dataView.setThresholdsVisible(true);

        // If overruling start time and end time have been provided then transform to a RelativePeriod object.
        long viewPeriodStartTime = descriptor.getRunTime().getOverrulingStartTime(Ensemble.ONLY_MAIN);
        // Long.MIN_VALUE as start and Long.MAX_VALUE as end mean the run time has no overruling
        // bound for the main ensemble member.
        long viewPeriodEndTime = descriptor.getRunTime().getOverrulingEndTime(Ensemble.ONLY_MAIN);
        // Cleared first so a period from an earlier run on this instance is not reused when none
        // is supplied now.
        this.overrulingRelativeViewPeriod = null;

        // One bound is enough. An absolute period over the two times is converted to a period
        // relative to time0, with any unset side keeping its extreme value.
        if (viewPeriodStartTime != Long.MIN_VALUE || viewPeriodEndTime != Long.MAX_VALUE) {
            Period absoluteViewPeriod = new Period(viewPeriodStartTime, viewPeriodEndTime);
            this.overrulingRelativeViewPeriod = absoluteViewPeriod.toRelativePeriod(descriptor.getTime0());
        }

        evaluate(dataView, getRegionConfig(), indicatorSets);

    }

    /**
     * Processes the indicator sets in configuration order, each with freshly built input and
     * output containers, and writes the outputs of each set once its indicators have run. An
     * exception in any set stops the remaining sets.
     */
    private void evaluate(TimeSeriesView dataView,
                          RegionConfig regionConfigView,
                          PerformanceIndicatorSetsComplexType indicatorSets)
            throws Exception {

        // Only replaces the level reset in `run` when the configuration actually has one.
        if (indicatorSets.hasDebugLevel()){
            debugLevel = indicatorSets.getDebugLevel();
        }

        final Enumeration setEnum = indicatorSets.enumeratePerformanceIndicatorSet();

        while (setEnum.hasMoreElements()) {
            PerformanceIndicatorSetComplexType indicatorSet = (PerformanceIndicatorSetComplexType) setEnum.nextElement();

            // New containers per set, so series from one set never reach the indicators or outputs
            // of another.
            HashMap in = new HashMap();
            ArrayList inDomInput = new ArrayList();
            ArrayList inDomNamedInput = new ArrayList();

            Period period = null;
            // Without a configured selection period, null is passed and input retrieval falls back
            // to its own period handling.
            if (indicatorSet.getForecastSelectionPeriod() != null) {
                period = PerformanceIndicatorUtils.createForecastSelectionPeriod(
                        indicatorSet.getForecastSelectionPeriod(), getTaskRunDescriptor(), getConfigFile());
            }

            // When input retrieval reports failure, the set is skipped with a warning. Its outputs
            // are neither gathered nor written, and the next set still runs.
            if (!getInputVariables(dataView, indicatorSet.getInputVariable(), regionConfigView, in, inDomInput,
                    inDomNamedInput, period, overrulingRelativeViewPeriod, true)){
                log.warn("Performance indicator set " + indicatorSet.getPerformanceIndicatorId() + ":  input series are not available, no indicators can be computed");
                continue;
            }

            HashMap out = new HashMap();
            ArrayList outOutputNamed = new ArrayList();
            ArrayList outPeaks = new ArrayList();

            /*
                 * Get the output timeseries according to the Castor object.
                 */

            getOutputVariables(dataView, indicatorSet.getOutputVariable(), regionConfigView, out, outOutputNamed,
                    outPeaks);


            if (log.isInfoEnabled()) {
                log.info("Performance indicator set '" + indicatorSet.getPerformanceIndicatorId() + "'  starting " + (isEnsemble() ? "Ensemble" : "") + " Performance Analysis");
            }


            // Only the first kind with a non-zero count is evaluated, checked in this order:
            // module, lead time, threshold timing, precipitation, peaks. For example, a set
            // holding both module and peak indicators runs only the module ones.
            if (indicatorSet.getPerformanceIndicatorSetComplexTypeChoice().getModulePerformanceIndicatorCount() > 0)
                modulePerformanceIndicatorFunction(indicatorSet, in, inDomInput, inDomNamedInput, out, outOutputNamed,
                        outPeaks);
            else if (indicatorSet.getPerformanceIndicatorSetComplexTypeChoice().getLeadTimeAccuracyIndicatorCount() > 0)
                leadTimeAccuracyIndicatorFunction(indicatorSet, in, inDomInput, inDomNamedInput, out, outOutputNamed,
                        outPeaks);
            else if (indicatorSet.getPerformanceIndicatorSetComplexTypeChoice().getThresholdTimingIndicatorCount() > 0)
                thresholdTimingAccuracyIndicatorFunction(indicatorSet, in,
                        inDomInput, inDomNamedInput, out, outOutputNamed, outPeaks);
            else if (indicatorSet.getPerformanceIndicatorSetComplexTypeChoice().getPrecipitationPerformanceIndicatorCount() > 0)
                precipitationPerformanceIndicatorFunction(indicatorSet, in,
                        inDomInput, inDomNamedInput, out, outOutputNamed, outPeaks);
            else if (indicatorSet.getPerformanceIndicatorSetComplexTypeChoice().getPeaksAccuracyIndicatorCount() > 0)
                peakAccuracyIndicatorFunction(indicatorSet, in, inDomInput, inDomNamedInput, out, outOutputNamed, outPeaks);
            else {
                // A set with no indicators of any handled kind aborts the whole evaluation,
                // including later sets.
                throw new WorkflowPluginException("Performance Indicator type not supported at present");
            }
            // Runs after the indicators so the output map holds whatever they filled in.
            writeOutputVariables(dataView, indicatorSet, out);
        }

    }

    /**
     * Writes the output series gathered for one set. Arrays that are missing throughout are
     * dropped first, and series whose type carries an external forecast time are stamped with
     * time0. Each configured output variable is then written from the map.
     */
    private void writeOutputVariables(TimeSeriesView dataView,
                                      PerformanceIndicatorSetComplexType indicatorSet,
                                      HashMap out) throws Exception {

        long time0 = getTaskRunDescriptor().getTime0();

        // Done before stamping and writing, so arrays with no values produce no output.
        PerformanceIndicatorUtils.removeCompletelyMissingOutputArrays(out);

        // The output map is raw-typed; its values are expected to be `TimeSeriesArrays`, and any
        // other type would fail with a `ClassCastException` here.
        for (TimeSeriesArrays thisArrays : (Collection<TimeSeriesArrays>) out.values()) {
            int nTsa = thisArrays.size();
            for (int i = 0; i < nTsa; i++) {
                TimeSeriesArray arr = thisArrays.get(i);
                // Only external-forecast series get time0 as forecast time. The other series keep
                // whatever forecast time they already carry.
                if (((FewsTimeSeriesHeader) arr.getHeader()).getTimeSeriesType().hasExternalForecastTime()) {
                    arr.setForecastTime(time0);
                }
            }
        }

        // The configuration's output variables, not the map's keys, decide what is written.
        Enumeration en = indicatorSet.enumerateOutputVariable();
        while (en.hasMoreElements()) {
            writeOutputTimeSeries((VariableComplexType)
                    en.nextElement(), out, dataView);
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }

}

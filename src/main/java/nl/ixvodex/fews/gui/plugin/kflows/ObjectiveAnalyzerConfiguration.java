/*
 * Loads the Objective Analyzer display settings from a config file into lookup maps and time
 * series sets that the plugin reads later. The constructor unmarshals the file and then checks
 * that the observed means parameter exists in the region parameters. Unmarshalling has a fixed
 * order: variables are indexed by id first, because targets, per-site sets and the means series
 * all resolve their variables through that map. The targets are built next, since one shared
 * Targets instance is handed to every site set. Each time series set is created in GMT.
 */
package nl.ixvodex.fews.gui.plugin.kflows;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.castor.ObjectiveAnalyzerDisplayComplexType;
import nl.ixvodex.fews.castor.RelativeTimeComplexType;
import nl.ixvodex.fews.castor.SiteComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.TimeZoneUtils;

/**
 * ObjectiveAnalyzerConfiguration is a class which keeps the configuration of the Objective Analyzer
 * Display.  This configuration is read from a configFile by the Objective Analyzer
 * PlugIn.  The returned instance has access to the XML representation of the config file(via its castor
 * class).  All corresponding properties are unmarshalled into easy to use objects.
 */
public class ObjectiveAnalyzerConfiguration {
    private final ConfigFile configFile;
    private final RegionConfig regionConfig;
    /**
     * Chart view length, produced by CastorUtils from the general periodLength relative time; it
     * stays 0 until unmarshal has run.
     */
    private long chartViewPeriodLength = 0;

    private ObjectiveAnalyzerDisplayComplexType displayComplexType;
    /**
     * Keyed by variable id string, in the order the variables appear in the config; ids are
     * unique, since duplicates are rejected while the map is built.
     */
    private LinkedHashMap variables;
    private Targets targets;
    /**
     * Keyed by Integer index 0, 1, 2… in site order, so iterating the values gives the sites in
     * config order.
     */
    private LinkedHashMap objectiveAnalyzerSets;
    private TimeSeriesSet meansTimeSeriesSet;

    /**
     * Validates both arguments before any parsing, so a null config file or region fails at once
     * with IllegalArgumentException rather than partway through unmarshalling.
     */
    ObjectiveAnalyzerConfiguration(ConfigFile configFile, RegionConfig regionConfig) throws Exception {
        if (configFile == null)
            throw new IllegalArgumentException("Argument 'configFile' is null !");
        if (regionConfig == null)
            throw new IllegalArgumentException("Argument 'regionConfig' is null !");

        this.configFile = configFile;
        this.regionConfig = regionConfig;
        // Must run before the parameter check below, because displayComplexType is only assigned
        // inside unmarshal.
        unmarshal(this.configFile);
        // the observed means parameter must exist
        if (this.regionConfig.getParameters().get(displayComplexType.getGeneral().getObservedMeansParameterId()) == null) {
            throw new IOException(
                    "There should be a parameter with id '" +  displayComplexType.getGeneral().getObservedMeansParameterId() + "' in Parameters.xml or in parameters csv file");
        }
    }

    /**
     * toggle between displaying display units(true) and internal units (false)
     *
     * @param bUsed true-external/ false-internal units
     */
    public void setDisplayUnitsUsed(boolean bUsed) {
        // Passes the unit choice on to each site set; every set must therefore already exist,
        // which the constructor guarantees.
        for (Iterator ds = objectiveAnalyzerSets.values().iterator(); ds.hasNext(); ) {
            ObjectiveAnalyzerSet set = (ObjectiveAnalyzerSet) ds.next();
            set.setDisplayUnitsUsed(bUsed);
        }
    }

    public String getDisplayName() {
        return displayComplexType.getGeneral().getDisplayName();
    }

    String getMeansParameterId() {
        return displayComplexType.getGeneral().getObservedMeansParameterId();
    }

    LinkedHashMap getObjectiveAnalyzerSets() {
        return objectiveAnalyzerSets;
    }

    TimeSeriesSets getMeansTimeSeriesSets() {
        // Wraps the single means set in a new TimeSeriesSets on each call, so callers do not share
        // one container.
        return new TimeSeriesSets(meansTimeSeriesSet);
    }

    int getPeriodBegin() {
        return displayComplexType.getGeneral().getPeriodBegin();
    }

    public long getPeriodLength() {
        return chartViewPeriodLength;
    }

    private void unmarshal(ConfigFile configFile) throws Exception {
        // Parses the whole file into its castor tree first; every later step reads from
        // displayComplexType.
        displayComplexType = configFile.unmarshal(ObjectiveAnalyzerDisplayComplexType.class);

        // The variable map has to exist before targets, sites and the means set are built, because
        // each of them resolves variable ids through it.
        variables = getInputVariables(displayComplexType);
        targets = Targets.createFromCastor(displayComplexType.getTargetElements(), variables, regionConfig, configFile.getName());
        objectiveAnalyzerSets = getObjectiveAnalyzerSets(displayComplexType);
        chartViewPeriodLength = getChartViewPeriodLength(displayComplexType);

        // Built last, after the variable map; fails if the means variable is not a regular time
        // series.
        meansTimeSeriesSet = getMeansTimeSeriesSet(displayComplexType.getMeansTable().getVariableId());
    }

    private TimeSeriesSet getMeansTimeSeriesSet(String variableId) throws Exception {
        // Resolves the variable id through the variables map and turns its castor time series set
        // into a TimeSeriesSet in GMT.
        TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(ObjectiveAnalyzerUtil.getVariable(variableId, variables).getTimeSeriesSet(), regionConfig, TimeZoneUtils.GMT, configFile);

        if (!(timeSeriesSet.getTimeStep().isRegular()))
            throw configFile.error("Time series configured in meansTable should be regular time series ");

        return timeSeriesSet;
    }

    private LinkedHashMap getObjectiveAnalyzerSets(ObjectiveAnalyzerDisplayComplexType displayComplexType) throws Exception {
        // For a config with three sites, the map ends up holding keys 0, 1 and 2 in the order the
        // sites are listed.
        LinkedHashMap returnObjectiveAnalyzerSets = new LinkedHashMap(displayComplexType.getSiteCount());
        int count = 0;
        for (Enumeration o = displayComplexType.enumerateSite(); o.hasMoreElements(); ) {
            SiteComplexType siteComplexType = (SiteComplexType) o.nextElement();
            ObjectiveAnalyzerSet objectiveAnalyzerSet = new ObjectiveAnalyzerSet(siteComplexType);
            // The observed variable is required; its time series set is checked against the site
            // name before it is stored on the set.
            VariableComplexType inputVariable = ObjectiveAnalyzerUtil.getVariable(siteComplexType.getObservedVariable().getVariableId(), variables);
            // create and validate the inputTimeSeriesSet
            TimeSeriesSet inputTimeSeriesSet = TimeSeriesSet.createFromCastor(inputVariable.getTimeSeriesSet(), regionConfig, TimeZoneUtils.GMT, configFile);
            ObjectiveAnalyzerUtil.checkTimeSeriesSet(inputTimeSeriesSet, objectiveAnalyzerSet.getName());
            objectiveAnalyzerSet.setInputVariable(inputVariable);
            objectiveAnalyzerSet.setInputTimeSeriesSet(inputTimeSeriesSet);
            // peak variables
            // build the peakTimeSeriesSet if present
            if (siteComplexType.getPeakVariable() != null) {
                VariableComplexType peakVariable = ObjectiveAnalyzerUtil.getVariable(siteComplexType.getPeakVariable().getVariableId(), variables);
                TimeSeriesSet peakTimeSeriesSet = TimeSeriesSet.createFromCastor(peakVariable.getTimeSeriesSet(), regionConfig, TimeZoneUtils.GMT, configFile);
                objectiveAnalyzerSet.setPeakTimeSeriesSet(peakTimeSeriesSet);
                // The influence period before the peak is optional and is stored without a sign
                // check, unlike the one after the peak.
                RelativeTimeComplexType beforePeak = siteComplexType.getPeakVariable().getInfluencePeriodBefore();
                if (beforePeak != null) {
                    objectiveAnalyzerSet.setPeakInfluencePeriodBefore(CastorUtils.getRelativeTimeFromCastor(beforePeak, configFile));
                }
                RelativeTimeComplexType afterPeak = siteComplexType.getPeakVariable().getInfluencePeriodAfter();
                if (afterPeak != null) {
                    long peakInfluencePeriodAfter = CastorUtils.getRelativeTimeFromCastor(afterPeak, configFile);
                    // Only negative values are rejected, so an after-peak influence period of 0 is
                    // accepted.
                    if (peakInfluencePeriodAfter < 0)
                        throw configFile.error("influencePeriodAfter should be > 0 ");
                    objectiveAnalyzerSet.setPeakInfluencePeriodAfter(peakInfluencePeriodAfter);
                }

            }

            // Both running-mean variables are looked up without a null check, so each site must
            // name an all-data variable and an ex-tidal variable.
            TimeSeriesSet runningMeanTimeSeriesSet = TimeSeriesSet.createFromCastor(ObjectiveAnalyzerUtil.getVariable(siteComplexType.getRunningMeans().getAllDataVariableId(), variables).getTimeSeriesSet(), regionConfig, TimeZoneUtils.GMT, configFile);
            objectiveAnalyzerSet.setRunningMeanTimeSeriesSet(runningMeanTimeSeriesSet);
            TimeSeriesSet runningMeanExTidalTimeSeriesSet = TimeSeriesSet.createFromCastor(ObjectiveAnalyzerUtil.getVariable(siteComplexType.getRunningMeans().getExTidalVariableId(), variables).getTimeSeriesSet(), regionConfig, TimeZoneUtils.GMT, configFile);
            objectiveAnalyzerSet.setRunningMeanExTidalTimeSeriesSet(runningMeanExTidalTimeSeriesSet);
            // Every site set gets the same Targets instance built in unmarshal.
            objectiveAnalyzerSet.setTargets(targets);
            // The Integer key comes from autoboxing the running counter.
            returnObjectiveAnalyzerSets.put(count, objectiveAnalyzerSet);
            count++;
        }

        return returnObjectiveAnalyzerSets;
    }

    private LinkedHashMap getInputVariables(ObjectiveAnalyzerDisplayComplexType displayComplexType) throws Exception {
        LinkedHashMap returnVariables = new LinkedHashMap(displayComplexType.getVariableCount());

        for (Enumeration e = displayComplexType.enumerateVariable(); e.hasMoreElements(); ) {
            VariableComplexType variableComplexType = (VariableComplexType) e.nextElement();
            // The id is checked first because it is the map key, both for the duplicate test and
            // for later lookups.
            if (variableComplexType.getVariableId() == null)
                throw configFile.error("Not all inputVariables have an Id");

            // Only variables backed by a time series set are accepted; any other variable form
            // stops loading.
            if (variableComplexType.getTimeSeriesSet() == null)
                throw configFile.error("Time series arrays specified in the config file not supported!");

            if (returnVariables.containsKey(variableComplexType.getVariableId()))
                throw configFile.error("variable ID '%s' occurs more that once", variableComplexType.getVariableId());

            returnVariables.put(variableComplexType.getVariableId(), variableComplexType);
        }
        return returnVariables;
    }

    private long getChartViewPeriodLength(ObjectiveAnalyzerDisplayComplexType displayComplexType) throws Exception {
        // Converts the configured relative period into a long through CastorUtils, using the
        // config file when reporting an error.
        return CastorUtils.getRelativeTimeFromCastor(displayComplexType.getGeneral().getPeriodLength(), configFile);
    }
}

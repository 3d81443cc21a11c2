/*
 * Reads an objective analyzer display configuration file and turns it into checked, ready-to-use
 * sets. The constructor unmarshals the file at once, and each getter returns values fixed at that
 * point. Loading first collects the declared variables by id. It then resolves each set's input,
 * optional peak and optional target variables into time series sets for the given region, in GMT.
 * Configuration errors, such as unknown or duplicate variable ids, non-regular input or target
 * series, or a wrongly configured target series, surface as a ValidationException naming the set
 * and file.
 */
package nl.ixvodex.fews.gui.plugin.objectiveanalyzer;

import java.util.Enumeration;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.castor.ObjectiveAnalyzerDisplayComplexType;
import nl.ixvodex.fews.castor.ObjectiveAnalyzerSetComplexType;
import nl.ixvodex.fews.castor.RelativeTimeComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.xml.ValidationException;

public class ObjectiveAnalyzerConfiguration {

    private ConfigFile configFile;
    private RegionConfig regionConfig;
    private long chartViewPeriodLength = 0L;

    private ObjectiveAnalyzerDisplayComplexType displayComplexType;
    private LinkedHashMap objectiveAnalyzerSets;

    /**
     * Both fields are assigned before unmarshalling because the loading steps read regionConfig
     * and put configFile's URL into their error messages.
     */
    public ObjectiveAnalyzerConfiguration(ConfigFile configFile, RegionConfig regionConfig) throws DataStoreException, ValidationException {
        if (configFile == null)
            throw new IllegalArgumentException("Argument 'configFile' is null !");
        if (regionConfig == null)
            throw new IllegalArgumentException("Argument 'regionConfig' is null !");
        this.configFile = configFile;
        this.regionConfig = regionConfig;
        unmarshal(this.configFile);
    }


    /**
     * The display name, period begin and period length are all taken from the general section of
     * the unmarshalled file.
     */
    public String getDisplayName() {
        return displayComplexType.getGeneral().getDisplayName();
    }

    /**
     * Keys are Integers 0, 1, 2 and so on in the order the sets appear in the file, and the map
     * keeps that order.
     */
    public LinkedHashMap getObjectiveAnalyzerSets() {
        return objectiveAnalyzerSets;
    }

    /**
     * The period begin is returned unconverted; only the period length goes through the
     * relative-time conversion.
     */
    public int getPeriodBegin() {
       return displayComplexType.getGeneral().getPeriodBegin();
    }

    /**
     * Computed once while loading, not on each call.
     */
    public long getPeriodLength() {
        return chartViewPeriodLength;
    }

    private void unmarshal(ConfigFile displayConfigFile) throws DataStoreException, ValidationException {
            // The sets and the period length below are both derived from this unmarshalled object,
            // so it must be read first.
            displayComplexType = displayConfigFile.unmarshal(ObjectiveAnalyzerDisplayComplexType.class);
            objectiveAnalyzerSets = getObjectiveAnalyzerSets(displayComplexType);
            chartViewPeriodLength = getChartViewPeriodLength(displayComplexType);
    }

    private LinkedHashMap getObjectiveAnalyzerSets(ObjectiveAnalyzerDisplayComplexType displayComplexType) throws ValidationException {
        // Variables are gathered first so each set can refer to them by id; duplicate or
        // incomplete variables are rejected there.
        LinkedHashMap variables = getInputVariables(displayComplexType);
        LinkedHashMap sets = new LinkedHashMap(displayComplexType.getObjectiveAnalyzerSetCount());
        int count = 0;
        ObjectiveAnalyzerSetComplexType setComplexType;
        ObjectiveAnalyzerSet set;
        VariableComplexType variableComplexType;
        TimeSeriesSet timeSeriesSet;
        Enumeration elements = displayComplexType.enumerateObjectiveAnalyzerSet();
        while (elements.hasMoreElements()) {
            setComplexType = (ObjectiveAnalyzerSetComplexType)elements.nextElement();
            // Each file entry becomes one set, which then gets its variables and time series sets
            // attached.
            set = new ObjectiveAnalyzerSet(setComplexType);
            // An input variable id that was not declared throws here and stops loading.
            variableComplexType = getVariable(setComplexType.getInputVariable(), variables);
            // Each referenced time series set is resolved against the region configuration with
            // the GMT time zone.
            timeSeriesSet =  TimeSeriesSet.createFromCastor(variableComplexType.getTimeSeriesSet(), regionConfig, DateUtils.GMT);
            checkTimeSeriesSet(timeSeriesSet, set.getName());
            set.setInputVariable(variableComplexType);
            set.setInputTimeSeriesSet(timeSeriesSet);

            // Peak and target variables are optional; their setters are only called when the file
            // declares them.
            if (setComplexType.getPeakVariable() != null) {
                variableComplexType = getVariable(setComplexType.getPeakVariable().getVariableId(), variables);
                timeSeriesSet =  TimeSeriesSet.createFromCastor(variableComplexType.getTimeSeriesSet(), regionConfig, DateUtils.GMT);
                set.setPeakVariable(variableComplexType);
                set.setPeakTimeSeriesSet(timeSeriesSet);
                RelativeTimeComplexType relTimeComplexType = setComplexType.getPeakVariable().getInfluencePeriodBefore();
                // Influence periods before and after the peak are each optional and are only set
                // when present.
                if( relTimeComplexType != null)  {
                    set.setPeakInfluencePeriodBefore(CastorUtils.getRelativeTimeFromCastor(relTimeComplexType));
                }
                relTimeComplexType = setComplexType.getPeakVariable().getInfluencePeriodAfter();
                if( relTimeComplexType != null)  {
                    set.setPeakInfluencePeriodAfter(CastorUtils.getRelativeTimeFromCastor(relTimeComplexType));
                }
            }
            if (setComplexType.getTargetVariable() != null) {
                // The target series gets the regularity check plus the stricter target rules, so a
                // set with a misconfigured target fails the whole load.
                variableComplexType = getVariable(setComplexType.getTargetVariable(), variables);
                timeSeriesSet =  TimeSeriesSet.createFromCastor(variableComplexType.getTimeSeriesSet(), regionConfig, DateUtils.GMT);
                checkTimeSeriesSet(timeSeriesSet, set.getName());
                checkTimeSeriesSetTarget(timeSeriesSet, set.getName());
                set.setTargetVariable(variableComplexType);
                set.setTargetTimeSeriesSet(timeSeriesSet);
            }
            // The counter provides the map keys, so the first set gets key 0 and the third gets
            // key 2.
            sets.put(new Integer(count), set);
            count++;
        }
        return sets;
    }

    private void checkTimeSeriesSet(TimeSeriesSet timeSeriesSet, String setName) throws ValidationException {
        // A series whose time step is not regular is rejected, and the message names the set and
        // the file.
        if ( !timeSeriesSet.getTimeStep().isRegular() )
            throw new ValidationException("ObjectiveAnalyzer works only with regular timeseries ! The following set contains non-equid. timeserie: " + setName + ",  file "+configFile.getUrl());
    }

    private void checkTimeSeriesSetTarget(TimeSeriesSet timeSeriesSet, String setName) throws ValidationException {
        // The target must be an external historical series stored with the add-originals
        // read/write mode; each rule fails with its own message.
        if ( timeSeriesSet.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL )
            throw new ValidationException("timeSeriesType of target timeseriesset must be " + TimeSeriesType.EXTERNAL_HISTORICAL.getName() + " ! " + setName + ",  file "+configFile.getUrl());
        if ( timeSeriesSet.getReadWriteMode() != TimeSeriesReadWriteMode.ADD_ORIGINALS )
            throw new ValidationException("readWriteMode of target timeseriesset must be " + TimeSeriesReadWriteMode.ADD_ORIGINALS.getName() + " ! " + setName + ",  file "+configFile.getUrl());
        // Both conditions below must hold: the time step must be equidistant in milliseconds and
        // exactly one day long. An hourly step of 3600000 ms, for example, is rejected.
        TimeStep timeStep = timeSeriesSet.getTimeStep();
        // target time step must be exactly one day (86400000 ms)
        if (  !(timeStep.isEquidistantMillis() && timeStep.getStepMillis() == 86400000L) )
            throw new ValidationException("timeStep of target timeseriesset must be 1 " + TimeUnit.DAY.getName() + " ! " + setName + ",  file "+configFile.getUrl());
    }

    /**
     * Returns the declared variable for an id or throws. A null id also throws, because null ids
     * never get into the map.
     */
    private VariableComplexType getVariable(String id, LinkedHashMap variables) throws ValidationException {
        VariableComplexType variable = null;
        if (variables.containsKey(id)) {
            variable = (VariableComplexType)variables.get(id);
        } else {
            throw new ValidationException("Variable Id " + id + " not defined in the list with the variables ! File " + configFile.getUrl());
        }
        return variable;
    }

    /**
     * Builds an insertion-ordered map from variable id to variable. It rejects variables without
     * an id, variables without a time series set, and ids that occur twice.
     */
    private LinkedHashMap getInputVariables(ObjectiveAnalyzerDisplayComplexType displayComplexType) throws ValidationException {
        LinkedHashMap inpVariables = new LinkedHashMap(displayComplexType.getVariableCount());
        VariableComplexType variableComplexType;
        Enumeration elements = displayComplexType.enumerateVariable();
        while (elements.hasMoreElements()) {
            variableComplexType = (VariableComplexType)elements.nextElement();
            if (variableComplexType.getVariableId() == null)
                throw new ValidationException("Not all inputVariables have an Id in " + configFile.getUrl());
            if (variableComplexType.getTimeSeriesSet() == null)
                throw new ValidationException("Time series arrays specified in the config file not supported!");
            if (inpVariables.containsKey(variableComplexType.getVariableId())) {
                throw new ValidationException("variable ID '" + variableComplexType.getVariableId() + "' occurs more that once in the file " +  configFile.getUrl());
            }
            inpVariables.put(variableComplexType.getVariableId(), variableComplexType);
        }
        return inpVariables;
    }
    /**
     * The configured relative period length is converted through CastorUtils into the long that
     * getPeriodLength returns.
     */
    private long getChartViewPeriodLength(ObjectiveAnalyzerDisplayComplexType displayComplexType) throws ValidationException {
        RelativeTimeComplexType length = displayComplexType.getGeneral().getPeriodLength();
        long periodLength =CastorUtils.getRelativeTimeFromCastor(length);
        return periodLength;
    }
}

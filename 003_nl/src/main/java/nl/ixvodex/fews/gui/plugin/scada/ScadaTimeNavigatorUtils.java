/*
 * Resolves the period and the step that a scada display's time navigator covers. The relative view
 * period comes either from a fixed configured period or from the combined periods of listed
 * variables, read through the variable storage at a given time. The time step is built from
 * configuration in GMT, and any configured step that cannot serve a navigator becomes null.
 */
package nl.ixvodex.fews.gui.plugin.scada;

import nl.ixvodex.fews.castor.ScadaTimeNavigatorToolbarSettingsComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeNavigatorRelativePeriodVariablesType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** 
 * Helpers for the time navigator settings of a scada display.
 */
public final class ScadaTimeNavigatorUtils {
    private static final Logger log = LogManager.getLogger();

    private ScadaTimeNavigatorUtils(){
        
    }
    
    /**
     * One branch of the schema choice is expected to be present. If neither is, the configuration
     * is treated as invalid and IllegalStateException is thrown.
     */
    public static RelativePeriod getRelativeViewPeriod(ScadaTimeNavigatorToolbarSettingsComplexTypeChoice timeNavigator,
            ScadaVariableStorage scadaVariableStorage, long time, ConfigFile cf) throws Exception, DataStoreException {
        if (timeNavigator.getTimeNavigatorRelativePeriod() != null)
            return CastorUtils.createRelativePeriodFromCastor(timeNavigator.getTimeNavigatorRelativePeriod(),
                    "timeNavigatorRelativePeriod", cf);
        else if (timeNavigator.getTimeNavigatorRelativePeriodVariables() != null)
            return getJoinedPeriod(scadaVariableStorage, timeNavigator.getTimeNavigatorRelativePeriodVariables(), time);
        else
            throw new IllegalStateException("Invalid choice in schema.");

    }

    /**
     * Returns null when no variable ids are listed, because the joined period then never gets a
     * first value.
     */
    private static RelativePeriod getJoinedPeriod(ScadaVariableStorage scadaVariableStorage,
            TimeNavigatorRelativePeriodVariablesType type, long time) throws Exception, DataStoreException {
        // Prepares the storage's task run descriptor before any series is read in the loop below.
        scadaVariableStorage.initializeTaskRunDescriptorForTransformations();
        RelativePeriod joinedPeriod = null;
        for (int i = 0; i < type.getVariableIdCount(); i++) {
            String variableId = type.getVariableId(i);

            RelativePeriod relativeViewPeriod = scadaVariableStorage.getTimeSeriesSet(variableId).getRelativeViewPeriod();
            // The view is moved to the given time before the arrays are read, so the period read
            // next belongs to that time.
            scadaVariableStorage.updateTimeSeriesView(time);

            Period period = scadaVariableStorage.getTimeSeriesArrays(variableId).getPeriod();
            
            // A start of Long.MAX_VALUE or an end of Long.MIN_VALUE is taken as no data, and in
            // that case the configured view period stays.
            if (period.getStartTime() != Long.MAX_VALUE && period.getEndTime() != Long.MIN_VALUE)
                relativeViewPeriod = period.toRelativePeriod(time); // a defined data period replaces the configured view period
            // The first variable's period seeds the result, and each later one is combined with it
            // through join.
            if (joinedPeriod == null)
                joinedPeriod = relativeViewPeriod;
            else
                joinedPeriod = joinedPeriod.join(relativeViewPeriod);
        }
        return joinedPeriod;
    }

    /**
     * A missing step gives null. So do a step that fails to build and an irregular step, both of
     * which are logged. Callers must treat null as no navigator step.
     */
    public static TimeStep getTimeNavigatorTimeStep(TimeStepComplexType timeNavigatorTimeStep, RegionConfig regionConfig, ConfigFile cf) {
        if (timeNavigatorTimeStep == null)
            return null;
        TimeStep timeStep;
        try {
            timeStep = DataStoreCastorUtils.createTimeStepFromCastor(timeNavigatorTimeStep, regionConfig.getTimeSteps(),
                    TimeZoneUtils.GMT, cf);
        } catch (Exception e) {
            log.error(
                    "Config.Error: Invalid timeNavigatorTimeStep configured in ScadaDisplay Config. Message was: %s",
                    e);
            return null;
        }
        if (timeStep == IrregularTimeStep.INSTANCE) {
            log.error("Config.Error: Cannot use irregular timeNavigatorTimeStep for time navigator in ScadaDisplay Config.");
            return null;
        }
        return timeStep;        
    }
}

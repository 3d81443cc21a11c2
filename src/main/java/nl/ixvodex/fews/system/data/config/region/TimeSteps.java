/*
 * Reads time step definitions from a config file into an id-keyed map and hands them out by id.
 * Each item is a regular or yearly time step, and both kinds are built for GMT. When an item's
 * definition has no time zone, its id is recorded, and get() later derives and caches a copy of
 * that step for the caller's default time zone. A second map goes from each step's encoded form to
 * the first id that defined it, so an equal time step can be traced back to its configured id.
 * NONE is an empty instance with no config file.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.TimeStepsComplexType;
import nl.ixvodex.fews.castor.TimeStepsComplexTypeItem;
import nl.ixvodex.fews.castor.YearlyTimeStepComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class TimeSteps implements Iterable<TimeStep> {
    private static final Logger log = Logger.getLogger(TimeSteps.class);

    /**
     * Shared empty instance made by the private constructor; isNone() tests identity against it,
     * not emptiness.
     */
    public static final TimeSteps NONE = new TimeSteps();

    /**
     * Insertion order follows the config file, so iteration yields steps in file order; a
     * duplicate id replaces the value but keeps the first position.
     */
    private Map<String, TimeStep> map = new LinkedHashMap<>();
    private final Map<String, String> encodedTimeStepToIdMap = new HashMap<String, String>();
    /**
     * Only written in the constructor; each inner map fills lazily from get() and is concurrent so
     * that callers on several threads can add zone copies.
     */
    private Map<String, ConcurrentMap<TimeZone, TimeStep>> unknownTimeZoneMap = new HashMap<>(); // ids of time steps without time zone

    private TimeSteps() {
    }

    // (used by config): the file these time steps were read from; null for NONE
    private ConfigFile configFile = null;

    public ConfigFile getConfigFile() {
        return configFile;
    }

    public boolean isNone() {
        return this == NONE;
    }

    /**
     * Items are handled in file order: a regular step without id, or any item that fails to build,
     * is logged and skipped, but an item that is neither kind aborts the whole load with
     * DataStoreException.
     */
    public TimeSteps(final ConfigFile configFile) throws DataStoreException {
        this.configFile = configFile;
        final TimeStepsComplexType castor = configFile.unmarshal(TimeStepsComplexType.class);
        final int n = castor. getTimeStepsComplexTypeItemCount();
        for (int i = 0; i < n; ++i) {
            final TimeStepsComplexTypeItem choiceItem = castor.getTimeStepsComplexTypeItem(i);
            String id;
            final TimeStep timeStep;
            final boolean unknownTimeZone;
            if (choiceItem.getTimeStep() != null) {
                final TimeStepComplexType timeStepComplexType = choiceItem.getTimeStep();
                unknownTimeZone = timeStepComplexType.getTimeZone() == null;
                id = timeStepComplexType.getId();
                if (id == null) {
                    log.error("Config.Error: time step id is required for all time steps\n" + configFile);
                    continue;
                }
                try {
                    // Built in GMT even when the config gives no zone; that case is later
                    // re-derived per caller zone in get().
                    timeStep = CastorUtils.createTimeStepFromCastorIgnoreId(timeStepComplexType, DateUtils.GMT);
                } catch (final Exception e) {
                    log.error("Config.Error: Time step id  " + id + ' ' + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
                    continue;
                }
            } else if (choiceItem.getYearlyTimeStep() != null) {
                final YearlyTimeStepComplexType yearlyTimeStepComplexType = choiceItem.getYearlyTimeStep();
                unknownTimeZone = yearlyTimeStepComplexType.getTimeZone() == null;
                id = yearlyTimeStepComplexType.getId();
                try {
                    timeStep = CastorUtils.createYearlyTimeStepFromCastorIgnoreId(yearlyTimeStepComplexType, DateUtils.GMT);
                } catch (final ValidationException e) {
                    log.error("Config.Error: error for " + id + ' ' + e.getMessage() + "\n" + configFile, e);
                    continue;
                }
            } else {
                throw new DataStoreException("Config.Error: TimeStepsComplexTypeItem does not contain a timeStep definition.");
            }
            // A duplicate id is only logged; the later definition replaces the earlier one, while
            // the encoded-form map below keeps the first id.
            TimeStep existing = map.put(id, timeStep);
            if (existing != null) {
                log.error("Config.Error: duplicate time step id " + id + '\n' + configFile);
            }

            //same time step may be defined with different names, hence putIfAbsent
            encodedTimeStepToIdMap.putIfAbsent(timeStep.getEncoded(), id);

            if (unknownTimeZone) {
                unknownTimeZoneMap.put(id, new ConcurrentHashMap<>());
            }
        }
    }

    /**
     * Both arguments must be non-null and an unknown id gives null; a step with its own zone is
     * returned as stored, otherwise a copy for defaultTimeZone is made once and then reused.
     */
    public TimeStep get(final String id, final TimeZone defaultTimeZone) {
        if (id == null) {
            throw new IllegalArgumentException("id == null");
        }
        if (defaultTimeZone == null) {
            throw new IllegalArgumentException("defaultTimeZone == null");
        }

        final TimeStep res = map.get(id);
        if (res == null) {
            return null;
        }

        // time steps without own time zone are created for the default time zone on the fly
        final ConcurrentMap<TimeZone, TimeStep> concurrentMap = unknownTimeZoneMap.get(id);
        if (concurrentMap == null){
            return res;
        }

        final TimeStep timeStep = concurrentMap.get(defaultTimeZone);
        if (timeStep != null){
            return timeStep;
        }

        final TimeStep newTimeStep = res.forTimeZone(defaultTimeZone);
        // Two threads may both build a copy; putIfAbsent makes both return whichever was stored
        // first, so each zone maps to one instance.
        final TimeStep existingTimeStep = concurrentMap.putIfAbsent(defaultTimeZone, newTimeStep);
        if (existingTimeStep != null){
            return existingTimeStep;
        }

        return newTimeStep;
    }

    /**
     * Matches by encoded form, so any equal time step resolves, not just stored instances; returns
     * null when no configured step encodes the same, and a null argument throws.
     */
    public String getConfiguredId(TimeStep timeStep) {
        return encodedTimeStepToIdMap.get(timeStep.getEncoded());
    }

    /**
     * Yields the stored GMT-based steps in file order, not the per-zone copies made by get().
     */
    @Override
    public Iterator<TimeStep> iterator() {
        return map.values().iterator();
    }

    public int size() {
        return map.size();
    }
}

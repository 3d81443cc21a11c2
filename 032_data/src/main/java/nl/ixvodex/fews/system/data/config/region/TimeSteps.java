/*
 * Builds a lookup of named time steps from a region's time-steps config file. create unmarshals
 * the file and hands it to the constructor, which turns each plain, yearly, monthly or weekly item
 * into a TimeStep built with GMT and records it by id, by encoded form and, for items without a
 * configured time zone, in a per-id zone cache. get resolves an id in one of three ways: it
 * decodes unknown ids from the id text, returns zone-fixed steps as stored, and derives and caches
 * zone-less steps per requested time zone. Only those per-zone caches change after construction,
 * and they are concurrent maps.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.MonthlyTimeStepComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.TimeStepsComplexType;
import nl.ixvodex.fews.castor.TimeStepsComplexTypeItem;
import nl.ixvodex.fews.castor.WeeklyTimeStepComplexType;
import nl.ixvodex.fews.castor.YearlyTimeStepComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

@Immutable
public final class TimeSteps implements Iterable<TimeStep>, None {

    private static final Logger log = LogManager.getLogger();

    /**
     * Shared empty instance, returned whenever the file is absent or cannot be read; isNone and
     * toString recognise it by identity.
     */
    public static final TimeSteps NONE = new TimeSteps();

    /**
     * Keyed by configured id; insertion order is config order, so iterator and size follow the
     * file.
     */
    private final Map<String, TimeStep> map = new LinkedHashMap<String, TimeStep>();
    /**
     * Encoded form to the first id configured with that encoding, for the reverse lookup in
     * getConfiguredId.
     */
    private final Map<String, String> encodedTimeStepToIdMap = new HashMap<String, String>();
    /**
     * Has a key only for ids whose config gave no time zone; each inner map caches the step
     * derived for one zone and is filled lazily by get.
     */
    private final Map<String,ConcurrentMap<TimeZone,TimeStep>> unknownTimeZoneMap = new HashMap<>();
    /**
     * Null only for NONE.
     */
    private final ConfigFile configFile;

    @NoneConstructor(ReferencesOtherNones.NO)
    private TimeSteps() {
        this.configFile = null;
    }

    /**
     * Never returns null: a missing file, a ConfigException or any other exception from
     * unmarshalling or construction all yield NONE after logging.
     */
    static TimeSteps create(ConfigFileSelection<Type.Regions> files) {
        ConfigFile configFile = files.get(RegionConfigType.TIME_STEPS);
        if (configFile == null)
            return NONE;
        try {
            TimeStepsComplexType castor = configFile.unmarshal(TimeStepsComplexType.class);
            return new TimeSteps(castor, configFile);
        } catch (ConfigException e) {
            log.error(e);
            return NONE;
        } catch (Exception e) {
            log.error("Config.Error: %s", e);
            return NONE;
        }
    }

    /**
     * Bad single items are logged and skipped, but anything thrown out of here rejects the whole
     * file, because create turns it into NONE.
     */
    private TimeSteps(TimeStepsComplexType castor, ConfigFile configFile) throws Exception {
        this.configFile = configFile;
        for (int i = 0, n = castor.getTimeStepsComplexTypeItemCount(); i < n; i++) {
            TimeStepsComplexTypeItem item = castor.getTimeStepsComplexTypeItem(i);
            boolean hasNotTimeZoneProperty;
            String timeStepIdForMsg;
            TimeStep timeStep;
            if (item.getTimeStep() != null) {
                TimeStepComplexType complexType = item.getTimeStep();
                // Recorded before the step is built with GMT, since a missing zone means get must
                // later derive a variant for the caller's zone.
                hasNotTimeZoneProperty = complexType.getTimeZone() == null;
                timeStepIdForMsg = complexType.getId();
                // Only plain time steps are checked for a missing id here.
                if (timeStepIdForMsg == null) {
                    log.error("Config.Error: time step id is required for all time steps%n%s", configFile);
                    continue;
                }
                try {
                    timeStep = CastorUtils.createTimeStepFromCastorIgnoreId(complexType, TimeZoneUtils.GMT, configFile);
                } catch (Exception e) {
                    log.error("Config.Error: Time step id  %s %s%n%s", timeStepIdForMsg, e, configFile);
                    continue;
                }
            } else if (item.getYearlyTimeStep() != null) {
                YearlyTimeStepComplexType complexType = item.getYearlyTimeStep();
                hasNotTimeZoneProperty = complexType.getTimeZone() == null;
                timeStepIdForMsg = complexType.getId();
                try {
                    timeStep = CastorUtils.createYearlyTimeStepFromCastorIgnoreId(complexType, TimeZoneUtils.GMT, configFile);
                } catch (ValidationException e) {
                    log.error("Config.Error: error for %s %s%n%s", timeStepIdForMsg, e, configFile);
                    continue;
                }
            } else if (item.getMonthlyTimeStep() != null) {
                MonthlyTimeStepComplexType complexType = item.getMonthlyTimeStep();
                hasNotTimeZoneProperty = complexType.getTimeZone() == null;
                timeStepIdForMsg = complexType.getId();
                try {
                    timeStep = CastorUtils.createDayOfMonthTimeStepFromCastorIgnoreId(complexType, TimeZoneUtils.GMT, configFile);                    
                } catch (ValidationException e) {
                    log.error("Config.Error: error for %s %s%n%s", timeStepIdForMsg, e, configFile);
                    continue;
                }
            } else if (item.getWeeklyTimeStep() != null) {
                WeeklyTimeStepComplexType complexType = item.getWeeklyTimeStep();
                hasNotTimeZoneProperty = complexType.getTimeZone() == null;
                timeStepIdForMsg = complexType.getId();
                try {
                    timeStep = CastorUtils.createWeeklyTimeStepIgnoreId(complexType, TimeZoneUtils.GMT, configFile);                   
                } catch (ValidationException e) {
                    log.error("Config.Error: error for %s %s%n%s", timeStepIdForMsg, e, configFile);
                    continue;
                }
            } else
                throw configFile.error("TimeStepsComplexTypeItem does not contain a timeStep definition.");

            String configuredTimeStepEncoded = timeStep.getEncoded();
            // Steps whose encoding exceeds 64 characters are dropped with an error: an encoding of
            // 65 characters is skipped, one of 64 is kept.
            if (configuredTimeStepEncoded.length() > 64) {
                log.error("Config.Error: time step %s contains too many elements to store in database%n%s%n%s", timeStepIdForMsg, configuredTimeStepEncoded, configFile);
                continue;
            }
            
            try {
                // A duplicate id is logged and processing carries on to the encoding and zone
                // bookkeeping below.
                CollectionUtils.extend(map, timeStepIdForMsg, timeStep);
            } catch (DuplicateException e) {
                log.error("Config.Error: duplicate time step id %s%n%s", timeStepIdForMsg, configFile);
            }
            //same time step may be defined with different names, hence putIfAbsent
            encodedTimeStepToIdMap.putIfAbsent(configuredTimeStepEncoded, timeStepIdForMsg); 
            // The presence of this entry is what tells get to derive a zone-specific variant
            // instead of returning the stored step.
            if (hasNotTimeZoneProperty) {
                unknownTimeZoneMap.put(timeStepIdForMsg, new ConcurrentHashMap<>());
            }
        }
    }

    /**
     * Matches by encoded form, so any step whose encoding equals a configured one maps back to the
     * first id that used it; null otherwise.
     */
    public @Nullable String getConfiguredId(TimeStep timeStep) {
        return encodedTimeStepToIdMap.get(timeStep.getEncoded());
    }
    
    
    /**
     * Example: an id configured without a zone and asked for with two zones gives two derived
     * steps, each built once and then served from the cache.
     */
    public @Nullable TimeStep get(String id, TimeZone timeZone) {
        Arguments.require
            .notNull(id)
            .notNull(timeZone);
        TimeStep tsInNamedTimeSteps = map.get(id);
        if (tsInNamedTimeSteps == null) {
            //not a configured id, decode the time step from the id itself
            return TimeStepUtils.decode(id);
        }
        
        ConcurrentMap<TimeZone, TimeStep> modifyableTimeSteps = unknownTimeZoneMap.get(id);
        if (modifyableTimeSteps == null) {
            //return the timeStep as is
            return tsInNamedTimeSteps;
        }
        
        TimeStep timeStep = modifyableTimeSteps.get(timeZone);
        if (timeStep != null)
            return timeStep;
        TimeStep timeStep2 = tsInNamedTimeSteps.forTimeZone(timeZone);
        // putIfAbsent lets concurrent callers share one instance: if another thread stored a step
        // first, that step is returned and timeStep2 is discarded.
        TimeStep oldTimeStep = modifyableTimeSteps.putIfAbsent(timeZone, timeStep2);
        if (oldTimeStep != null)
            return oldTimeStep;
        return timeStep2;
    }

    public boolean contains(TimeStep timeStep) {
        // Compares against the configured steps only, not against the zone-derived variants held
        // in unknownTimeZoneMap.
        return map.containsValue(timeStep);
    }

    public Iterator<TimeStep> iterator() {
        return map.values().iterator();
    }

    public int size() {
        return map.size();
    }

    public ConfigFile getConfigFile() {
        // Null for NONE.
        return configFile;
    }

    @Override
    public String toString() {
        if (this == NONE) {
            return "NONE";
        }
        return String.format("size=%d", size());
    }

    public boolean isNone() {
        return this == NONE;
    }

}

/*
 * Maps durations in milliseconds to time unit names taken from the region's time units conversion
 * config file. create returns the shared NONE instance when that file is absent, and also when
 * unmarshalling throws, in which case the error is logged. NONE answers "Unspecified" for every
 * duration. Keys are durations written as decimal strings, so getEaTimeUnit turns the long into a
 * string the same way before looking it up.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.TimeUnitComplexType;
import nl.ixvodex.fews.castor.TimeUnitsComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.Arguments;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TimeUnitConverter {
    private static final Logger log = LogManager.getLogger();

    public static final TimeUnitConverter NONE = new TimeUnitConverter();

    /**
     * False only for the no-argument constructor, which is used for NONE; lookups then skip the
     * map entirely.
     */
    private final boolean initialized;
    private final Map<String, TimeUnitComplexType> map = new HashMap<String, TimeUnitComplexType>();

    static TimeUnitConverter create(final ConfigFileSelection<RegionConfigType> configFiles) {
        Arguments.require.notNull(configFiles);
        final ConfigFile timeUnitsConversionFile = configFiles.get(RegionConfigType.TIME_UNITS_CONVERSIONS);
        if (timeUnitsConversionFile==null)
            return NONE;
        final TimeUnitsComplexType timeUnits;
        try {
            timeUnits = timeUnitsConversionFile.unmarshal(TimeUnitsComplexType.class);
        } catch (Exception e) {
            log.error("Config.Error:" + e.getMessage(), e);
            return NONE;
        }
        return new TimeUnitConverter(timeUnits);
    }

    private TimeUnitConverter(final TimeUnitsComplexType timeUnits) {
        Arguments.require.notNull(timeUnits);
        for (int i=0; i<timeUnits.getTimeUnitCount(); i++){
            // A duration of one hour becomes the key "3600000"; when two units have the same
            // milliseconds, the later one replaces the earlier.
            map.put(String.valueOf(timeUnits.getTimeUnit(i).getMilliseconds()),timeUnits.getTimeUnit(i));
        }
        this.initialized = true;
    }

    private TimeUnitConverter() {
        this.initialized = false;
    }

    public String getEaTimeUnit(final long duration){
        if (!initialized)
            return getEaTimeUnitUnspecified();
        // A duration with no configured unit falls back to "Unspecified", the same answer an
        // uninitialized converter gives.
        if (map.containsKey(String.valueOf(duration)))
            return map.get(String.valueOf(duration)).getUnit().toString();
        return getEaTimeUnitUnspecified();
    }

    public static String getEaTimeUnitUnspecified(){
        return "Unspecified";
    }
    
    @Override
    public String toString() {
        if (this == NONE) return "NONE";
        return super.toString();
    }
}

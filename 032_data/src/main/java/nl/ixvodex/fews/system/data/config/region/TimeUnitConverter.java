/*
 * Maps a time-unit length in milliseconds to a unit label taken from the region's time-units
 * conversion file. create unmarshals the file, returns NONE when it is missing or unreadable, and
 * otherwise builds a converter that indexes each configured unit by its millisecond count.
 * getEaTimeUnit looks the length up and answers "Unspecified" for NONE or for any length not
 * configured.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.TimeUnitComplexType;
import nl.ixvodex.fews.castor.TimeUnitsComplexType;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class TimeUnitConverter implements None {

    private static final Logger log = LogManager.getLogger();

    public static final TimeUnitConverter NONE = new TimeUnitConverter();

    /**
     * False only for NONE, so getEaTimeUnit can answer the fallback without consulting the empty
     * map.
     */
    private final boolean initialized;
    /**
     * Keyed by String.valueOf of the millisecond count, e.g. 3600000 becomes "3600000"; a later
     * unit with the same count replaces an earlier one.
     */
    private final Map<String, TimeUnitComplexType> map = new HashMap<String, TimeUnitComplexType>();

    static TimeUnitConverter create(ConfigFileSelection<Type.Regions> files) {
        Arguments.require.notNull(files);
        ConfigFile    configFile =  files.get(RegionConfigType.TIME_UNITS_CONVERSIONS);
        if (configFile == null)
            return NONE;
        TimeUnitsComplexType castor;
        try {
            castor = configFile.unmarshal(TimeUnitsComplexType.class);
        } catch (Exception e) {
            log.error("Config.Error: %s", e);
            return NONE;
        }
        return new TimeUnitConverter(castor);
    }


    private TimeUnitConverter(TimeUnitsComplexType castor) {
        Arguments.require.notNull(castor);
        for (int i = 0; i < castor.getTimeUnitCount(); i++) {
            // Lookups must use the same String.valueOf form, which getEaTimeUnit does.
            map.put(String.valueOf(castor.getTimeUnit(i).getMilliseconds()), castor.getTimeUnit(i));
        }
        initialized = true;
    }

    @NoneConstructor(ReferencesOtherNones.NO)
    private TimeUnitConverter() {
        this.initialized = false;
    }

    public String getEaTimeUnit(long timeUnitMilliseconds)    {
        if (!initialized) {
            return getEaTimeUnitUnspecified();
        }

        if (map.containsKey(String.valueOf(timeUnitMilliseconds))) {
            // Returns the unit's toString, not the TimeUnitComplexType itself.
            return map.get(String.valueOf(timeUnitMilliseconds)).getUnit().toString();
        } else {
            return getEaTimeUnitUnspecified();
        }
    }

    /**
     * Static so the fallback label is available without an instance.
     */
    public static String getEaTimeUnitUnspecified() {
        return "Unspecified";
    }

    @Override
    public String toString() {
        if (this == NONE) {
            return "NONE";
        }
        return super.toString();
    }

    public boolean isNone() {
        return this == NONE;
    }

}

/*
 * Builds a two-level lookup from input unit type to output unit type to UnitConversion out of an
 * unmarshalled UnitConversionsComplexType, optionally adding the inverse of each configured
 * conversion. createFromConfigFile returns one instance per ConfigFile through a shared cache and
 * builds it only on a miss. getUnitConverter always returns a conversion and falls back to a new
 * identity conversion. getExistingUnitConverter returns null when nothing is configured. The
 * static getUnitConversion wraps these for callers holding an optional UnitConversions, logging
 * configuration errors and returning null whenever no conversion applies.
 */
package nl.ixvodex.fews.system.data.config.unitConversions;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.UnitConversionComplexType;
import nl.ixvodex.fews.castor.UnitConversionsComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class UnitConversions implements MemorySizeProvider {

    public static final Clasz<UnitConversions> clasz = Clasz.get(UnitConversions.class);

    private static final Logger log = LogManager.getLogger();

    private final ConfigFile configFile;
    /**
     * Raw map from input unit type to a HashMap of output unit type to UnitConversion; it is
     * filled only in the constructor and only read afterwards.
     */
    private final Map map = new HashMap();

    private UnitConversions(UnitConversionsComplexType complexType, ConfigFile configFile) {
        Arguments.require.notNull(complexType);
        this.configFile = configFile;

        // build lookup table
        UnitConversionComplexType[] complexUnitConversions = complexType.getUnitConversion();
        // Conversions are processed in configuration order, so when an input/output pair repeats,
        // the later entry replaces the earlier one.
        for (UnitConversionComplexType complexUnitConversion : complexUnitConversions) {
            UnitConversion unitConversion = new UnitConversion(
                    complexUnitConversion.getInputUnitType(),
                    complexUnitConversion.getOutputUnitType(),
                    complexUnitConversion.getMultiplier(),
                    complexUnitConversion.getIncrementer(),
                    complexUnitConversion.getConvertDatum());

            HashMap outputUnitTypes = (HashMap) map.get(unitConversion.getInputUnitType());
            if (outputUnitTypes == null) {
                outputUnitTypes = new HashMap();
                map.put(unitConversion.getInputUnitType(), outputUnitTypes);
            }

            // HashMap.put returns the value it replaced, so a non-null result means this pair was
            // already defined; the new conversion is kept.
            if (outputUnitTypes.put(unitConversion.getOutputUnitType(), unitConversion) != null)
                log.warn("Config.Warn: Duplicate input and output unit type defined: %s", unitConversion);

            // The inverse solves y = x·m + c for x, giving multiplier 1/m and increment −c/m; for
            // m 1.8 and c 32 that is about 0.5556 and −17.78. An inverse can overwrite, or be
            // overwritten by, an explicitly configured reverse pair, depending on order.
            if (complexType.getAddInverses()) {
                UnitConversion inverseUnitConversion = new UnitConversion(
                        complexUnitConversion.getOutputUnitType(),
                        complexUnitConversion.getInputUnitType(),
                        1 / complexUnitConversion.getMultiplier(),
                        -complexUnitConversion.getIncrementer() / complexUnitConversion.getMultiplier(),
                        complexUnitConversion.getConvertDatum());
                outputUnitTypes = (HashMap) map.get(inverseUnitConversion.getInputUnitType());
                if (outputUnitTypes == null) {
                    outputUnitTypes = new HashMap();
                    map.put(inverseUnitConversion.getInputUnitType(), outputUnitTypes);
                }

                 if (outputUnitTypes.put(inverseUnitConversion.getOutputUnitType(), inverseUnitConversion) != null)
                    log.warn("Config.Warn: Duplicate input and output unit type defined: %s", inverseUnitConversion);

            }
        }
    }

    public static UnitConversions createFromConfigFile(ConfigFile configFile, Caches caches) throws DataStoreException, ConfigException {
        // One cache per class inside the shared Caches, keyed by the ConfigFile, so later calls
        // with the same file reuse the built instance without unmarshalling again.
        Cache cache = caches.addIfAbsent(UnitConversions.class);
        UnitConversions unitConversions = (UnitConversions) cache.get(configFile);
        if (unitConversions != null)
            return unitConversions;

        UnitConversionsComplexType complexType = configFile.unmarshal(UnitConversionsComplexType.class);
        unitConversions = new UnitConversions(complexType, configFile);
        // The memory size handed to the cache is whatever getMemorySize reports at this point.
        return (UnitConversions) cache.cache(configFile, unitConversions, unitConversions.getMemorySize());
    }

    /**
     * A null output type delegates to the single-argument lookup. An unknown pair gives a new
     * identity conversion (multiplier 1, increment 0, no datum) that is not stored in the map.
     */
    public UnitConversion getUnitConverter(String inputUnitType, @Nullable String outputUnitType) {
        if (outputUnitType == null)
            return getUnitConverter(inputUnitType);

        UnitConversion unitConversion = null;
        HashMap outputUnitTypes = (HashMap) map.get(inputUnitType);
        if (outputUnitTypes != null) {
            unitConversion = (UnitConversion) outputUnitTypes.get(outputUnitType);
        }

        if (unitConversion == null) {
            return new UnitConversion(inputUnitType, outputUnitType, 1.0f, 0.0f, false);
        } else {
            return unitConversion;
        }
    }

    @Nullable
    public UnitConversion getExistingUnitConverter(String inputUnitType, @Nullable String outputUnitType) {
        Arguments.require.notNull(inputUnitType);
        if (outputUnitType == null)
            return getExistingUnitConverter(inputUnitType);

        HashMap outputUnitTypes = (HashMap) map.get(inputUnitType);
        return outputUnitTypes == null ? null : (UnitConversion) outputUnitTypes.get(outputUnitType);
    }

    @Nullable
    public UnitConversion getExistingUnitConverter(String inputUnitType) {
        Arguments.require.notNull(inputUnitType);
        HashMap outputUnitTypes = (HashMap) map.get(inputUnitType);
        return (outputUnitTypes != null) && outputUnitTypes.size() >= 1
                ? (UnitConversion) outputUnitTypes.values().toArray()[0]
                : null;
    }

    /**
     * Unlike getExistingUnitConverter, an unknown or empty input falls back to an identity
     * conversion from the type to itself. Otherwise the choice among several outputs follows
     * HashMap iteration order.
     */
    public UnitConversion getUnitConverter(String inputUnitType) {
        HashMap outputUnitTypes = (HashMap) map.get(inputUnitType);
        return (outputUnitTypes == null || outputUnitTypes.isEmpty())
                ? new UnitConversion(inputUnitType, inputUnitType, 1.0f, 0.0f, false)
                : (UnitConversion) outputUnitTypes.values().toArray()[0];
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    /**
     * Reports only the shallow size of this object, not the map or the conversions it holds.
     */
    @Override
    public long getMemorySize() {
        // only account for unitConversions when not yet accounted for!
        if (MemorySizeUtils.isAlreadyCounted(this))
            return 0; // config already counted
        else
            return clasz.getShallowMemorySize();
    }

    /**
     * Returns null when there is no output type, when the types are equal, when unitConversions is
     * null, or when the pair is not configured. The last two cases are logged as configuration
     * errors naming the config files. Unlike getUnitConverter, it never builds an identity
     * conversion.
     */
    @Nullable
    public static UnitConversion getUnitConversion(@Nullable UnitConversions unitConversions, String inputUnitType, @Nullable String outputUnitType, String unitTypeClassName, ConfigFile configFile) {
        if (outputUnitType == null)
            return null;               // no unit conversion required

        if (TextUtils.equals(inputUnitType, outputUnitType))
            return null;               // no unit conversion required

        if (unitConversions == null) {
            log.error("Config.Error: When specifying %s unit %s the %sUnitConversionsId should also be specified%n%s", unitTypeClassName, outputUnitType, unitTypeClassName, configFile);
            return null;
        }

        UnitConversion unitConversion = unitConversions.getExistingUnitConverter(inputUnitType, outputUnitType);

        if (unitConversion != null)
            return unitConversion;

        log.error("Config.Error: Unit conversion from %s to %s not found in%n%s%n%s", inputUnitType, outputUnitType, unitConversions.configFile, configFile);
        return null;
    }

}

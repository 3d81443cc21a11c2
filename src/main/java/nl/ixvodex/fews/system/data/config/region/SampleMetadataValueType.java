/*
 * Describes one named kind of sample metadata value: an id, a ValueType, the config file that
 * defined it and, for enumerations, the allowed values. The values are kept both as an array in
 * definition order and as a map by code. One factory builds value types with no values. The other
 * builds enumerations from castor values, logging duplicate codes instead of failing.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.SampleEnumerationComplexType;
import nl.ixvodex.fews.castor.SamplePropertyValueTypeComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class SampleMetadataValueType implements MemorySizeProvider {

    public static final Clasz<SampleMetadataValueType> clasz = Clasz.get(SampleMetadataValueType.class);

    private static final Logger log = LogManager.getLogger();

    public enum ValueType {
        ENUMERATION, DATE_TIME, DATE, TIME, STRING, DOUBLE, TEMPLATE_ID
    }

    private final String id;

    private final ValueType type;

    /**
     * Holds the same values as enumerationValueMap, in the map's iteration order at construction,
     * so it can be accessed by index.
     */
    private final SampleMetadataEnumerationValue[] enumerationValues;

    private final Map<String, SampleMetadataEnumerationValue> enumerationValueMap;

    private final ConfigFile configFile;

    /**
     * id, type and the map must be non-null; configFile is not checked. The array is filled from
     * the map's values once, here.
     */
    SampleMetadataValueType(String id, ValueType type, Map<String, SampleMetadataEnumerationValue> enumerationValuesByCode, ConfigFile configFile) {
        Arguments.require.notNull(id).notNull(type).notNull(enumerationValuesByCode);
        this.id = id;
        this.type = type;
        this.enumerationValues = SampleMetadataEnumerationValue.clasz.newArrayFrom(enumerationValuesByCode.values());
        this.enumerationValueMap = ObjectUtils.unsafe(enumerationValuesByCode);
        this.configFile = configFile;
    }

    public String getId() {
        return id;
    }

    public ValueType getType() {
        return type;
    }

    public int getEnumerationValueCount() {
        return enumerationValues.length;
    }

    /**
     * The index must be between 0 and getEnumerationValueCount() - 1. For types built by the
     * non-enumeration factory there are no values, so every index is out of range.
     */
    public SampleMetadataEnumerationValue getEnumerationValue(int index) {
        return enumerationValues[index];
    }

    /**
     * Returns null for an unknown code. It always returns null for types built by the
     * non-enumeration factory, since their map is empty.
     */
    @Nullable
    public SampleMetadataEnumerationValue getEnumerationValue(String code) {
        return enumerationValueMap.get(code);
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) {
            return 0;
        }

        // Adds the array shell and each value's own size. The map is not counted separately.
        long result = clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(enumerationValues);
        for (SampleMetadataEnumerationValue enumerationValue : enumerationValues){
            result += enumerationValue.getMemorySize();
        }
        return result;
    }

    /**
     * Used by the schema for date-time, double and string items. The value type gets the castor id
     * and no enumeration values.
     */
    public static SampleMetadataValueType createFromCastor(SamplePropertyValueTypeComplexType castor, ValueType type, ConfigFile configFile) {
        return new SampleMetadataValueType(castor.getId(), type, Collections.emptyMap(), configFile);
    }

    /**
     * Codes are collected into a LinkedHashMap so the values keep config order. Each duplicate
     * code is logged, naming the enumeration id and file, and processing continues.
     */
    public static SampleMetadataValueType createFromCastor(SampleEnumerationComplexType castor, ConfigFile configFile) {
        Map<String, SampleMetadataEnumerationValue> valueMap = new LinkedHashMap<>();
        for (int i = 0, n = castor.getValueCount(); i < n; i++) {
            SampleMetadataEnumerationValue value = SampleMetadataEnumerationValue.createFromCastor(castor.getValue(i));
            try {
                CollectionUtils.extend(valueMap, value.getCode(), value);
            } catch (DuplicateException e) {
                log.error("Config.Error: Duplicate code used in enumeration %s%n%s", castor.getId(), configFile);
            }
        }

        return new SampleMetadataValueType(castor.getId(), ValueType.ENUMERATION, valueMap, configFile);
    }
}

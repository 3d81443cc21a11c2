/*
 * Describes one annotation value type: either a string type with no enumeration values, or an
 * enumeration type whose values can be read by position or looked up by code. The two
 * createFromCastor factories build it from the unmarshalled schema entries. The enumeration
 * factory collects values in a LinkedHashMap keyed by code, logging repeated codes, so the
 * position order follows the first appearance of each code.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.AnnotationEnumerationComplexType;
import nl.ixvodex.fews.castor.AnnotationPropertyValueTypeComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.UnmodifiableSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class AnnotationMetadataValueType implements MemorySizeProvider {
    public static final Clasz<AnnotationMetadataValueType> clasz = Clasz.get(AnnotationMetadataValueType.class);
    private static final Logger log = LogManager.getLogger();

    private final String id;
    private final ValueType type;
    private final AnnotationMetadataEnumerationValue[] enumerationValues;
    /**
     * Hashed by each value's code hashCode, matching code.hashCode() in
     * getEnumerationValue(String).
     */
    private final UnmodifiableSet<AnnotationMetadataEnumerationValue> set;
    private final ConfigFile configFile;

    AnnotationMetadataValueType(String id, ValueType type, AnnotationMetadataEnumerationValue[] values, ConfigFile configFile) {
        // configFile is not checked, unlike the other three arguments.
        Arguments.require.notNull(id).notNull(type).notNull(values);
        this.id = id;
        this.type = type;
        this.enumerationValues = ObjectUtils.unsafe(values);
        this.set = new UnmodifiableSet<>(AnnotationMetadataEnumerationValue.clasz.copyOfArray(values), v -> v.getCode().hashCode());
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
     * Valid indices run from 0 to getEnumerationValueCount() - 1; a STRING type has none.
     */
    public AnnotationMetadataEnumerationValue getEnumerationValue(int index) {
        return enumerationValues[index];
    }

    @Nullable
    public AnnotationMetadataEnumerationValue getEnumerationValue(String code) {
        // Returns null for an unknown code, and for any code on a STRING type, because that type
        // has no values; code must be non-null.
        return set.get(code.hashCode(), code, AnnotationMetadataEnumerationValue::codeEquals);
    }

    public ConfigFile getConfigFile() { return configFile; }

    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;

        // Adds the shallow size of the array and then each enumeration value's own reported size.
        long size = clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(enumerationValues);
        for (AnnotationMetadataEnumerationValue enumerationValue : enumerationValues) {
            size += enumerationValue.getMemorySize();
        }
        return size;
    }

    public static AnnotationMetadataValueType createFromCastor(AnnotationPropertyValueTypeComplexType typeCastor, ValueType type, ConfigFile configFile) {
        // Used for STRING items: only the id is taken from the castor entry, and the value list
        // stays empty.
        return new AnnotationMetadataValueType(typeCastor.getId(), type, AnnotationMetadataEnumerationValue.clasz.emptyArray(), configFile);
    }

    public static AnnotationMetadataValueType createFromCastor(AnnotationEnumerationComplexType enumerationCastor, ConfigFile configFile) {
        Map<String, AnnotationMetadataEnumerationValue> map = new LinkedHashMap<>();
        for (int index = 0, length = enumerationCastor.getValueCount(); index < length; index++) {
            AnnotationMetadataEnumerationValue value = AnnotationMetadataEnumerationValue.createFromCastor(enumerationCastor.getValue(index));
            try {
                // A repeated code throws DuplicateException and is logged, so codes "A", "B", "A"
                // produce one error and two values.
                CollectionUtils.extend(map, value.getCode(), value);
            } catch (DuplicateException e) {
                log.error("Config.Error: Duplicate code used in enumeration %s%n%s", enumerationCastor.getId(), configFile);
            }
        }
        // The type is always ENUMERATION here, even when the entry has no values.
        return new AnnotationMetadataValueType(enumerationCastor.getId(), ValueType.ENUMERATION, AnnotationMetadataEnumerationValue.clasz.newArrayFrom(map.values()), configFile);
    }

    public enum ValueType {
        ENUMERATION, STRING,
    }
}

/*
 * Defines one annotation property: an id, a display name, an optional description, the value type
 * its values must have, and the configuration file it came from. createFromCastor resolves the
 * value type by id in a map that has already been built, such as the enumeration types from the
 * parser. When that lookup fails it logs a configuration error and returns null, so the caller
 * must check for null before using the result.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.AnnotationPropertyDefComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class AnnotationMetadataPropertyDef implements MemorySizeProvider {
	public static final Clasz<AnnotationMetadataPropertyDef> clasz = Clasz.get(AnnotationMetadataPropertyDef.class);
    private final static Logger log = LogManager.getLogger();

    private final String id;
    private final String name;
    @Nullable private final String description;
    private final AnnotationMetadataValueType valueType;
    private final ConfigFile configFile;

    /**
     * Rejects a null id, name or value type; description and configFile are stored unchecked.
     */
    AnnotationMetadataPropertyDef(String id, String name, @Nullable String description, AnnotationMetadataValueType valueType, ConfigFile configFile) {
        Arguments.require
                .notNull(id)
                .notNull(name)
                .notNull(valueType);
        this.id = id;
        this.name = name;
        this.description = description;
        this.valueType = valueType;
        this.configFile = configFile;
    }

    public String getId() {
        return id;
    }

    public boolean idEquals(@Nullable String id) {
        return TextUtils.equals(this.id, id);
    }

    public String getName() {
        return name;
    }

    @Nullable public String getDescription() {
        return description;
    }

    public AnnotationMetadataValueType getValueType() {
        return valueType;
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    /**
     * A value type id that is missing from the map gives null rather than an exception. An unnamed
     * property takes its id as its name, so the non-null name check in the constructor holds
     * whenever the id is present.
     */
    @Nullable public static AnnotationMetadataPropertyDef createFromCastor(AnnotationPropertyDefComplexType type, Map<String, AnnotationMetadataValueType> idToValueType, ConfigFile configFile) {
        AnnotationMetadataValueType valueType = idToValueType.get(type.getValueTypeId());
        if (valueType == null) {
            log.error("Config.Error: Value type %s not configured%n%s", type.getValueTypeId(), configFile);
            return null;
        }
        String name = type.getName();
        String id = type.getId();
        return new AnnotationMetadataPropertyDef(id, name == null ? id : name, type.getDescription(), valueType, configFile);
    }

    /**
     * Counts only the shallow size and the three strings; the value type and the config file are
     * left out of this object's total.
     */
    @Override public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(id) +
                MemorySizeUtils.sizeOf(name) +
                MemorySizeUtils.sizeOf(description);
    }
}

/*
 * Builds the immutable schema of annotation metadata property definitions from a region config
 * file, and returns the shared NONE schema when that file is absent, cannot be unmarshalled, or
 * has an enumeration value constrained to an unknown property. create resolves value types first,
 * from inline string or enumeration entries or from dBase enumeration resources in map-layer
 * files. It then builds property definitions against those value types, so the value-type map must
 * be complete before any property refers to it. Missing or unparsable resource files and duplicate
 * ids are logged and skipped rather than failing the schema. Lookups by id go through a hash set,
 * while index access walks the array in the order the LinkedHashMap yielded its values.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.AnnotationEnumerationsCsvFileComplexType;
import nl.ixvodex.fews.castor.AnnotationMetadataSchemaComplexType;
import nl.ixvodex.fews.castor.AnnotationPropertiesComplexType;
import nl.ixvodex.fews.castor.AnnotationPropertiesComplexTypeItem;
import nl.ixvodex.fews.castor.AnnotationPropertiesCsvFileComplexType;
import nl.ixvodex.fews.castor.AnnotationValueTypesComplexType;
import nl.ixvodex.fews.castor.AnnotationValueTypesComplexTypeItem;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UnmodifiableSet;
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class AnnotationMetadataSchema implements MemorySizeProvider, None {
    public static final Clasz<AnnotationMetadataSchema> clasz = Clasz.get(AnnotationMetadataSchema.class);
    private static final Logger log = LogManager.getLogger();
    /**
     * Empty schema that create returns on every failure path; toString and isNone recognise it by
     * identity, not by content.
     */
    public static final AnnotationMetadataSchema NONE = new AnnotationMetadataSchema();

    /**
     * Backs index access through getPropertyDef(int) and getPropertyDefCount.
     */
    private final AnnotationMetadataPropertyDef[] propertyDefs;
    /**
     * Backs lookup by id; it holds the same definitions as propertyDefs.
     */
    private final UnmodifiableSet<AnnotationMetadataPropertyDef> propertyDefsSet;

    private AnnotationMetadataSchema(AnnotationMetadataPropertyDef[] propertyDefs) {
        this.propertyDefs = propertyDefs;
        // Hashes each definition by its id's hashCode, which must match the id.hashCode() passed
        // in getPropertyDef(String); changing one without the other makes every lookup miss.
        propertyDefsSet = new UnmodifiableSet<>(AnnotationMetadataPropertyDef.clasz.copyOfArray(propertyDefs), id -> id.getId().hashCode());
    }

    @NoneConstructor(ReferencesOtherNones.NO)
    private AnnotationMetadataSchema() {
        // NONE has zero definitions, so getPropertyDefCount returns 0 and the constraint check in
        // create has nothing to iterate.
        propertyDefs = Clasz.get(AnnotationMetadataPropertyDef.class).emptyArray();
        propertyDefsSet = new UnmodifiableSet<>(propertyDefs);
    }

    @Nullable
    public AnnotationMetadataPropertyDef getPropertyDef(String id) {
        // The hash narrows the candidates and idEquals confirms the match, so two ids with equal
        // hash codes still resolve correctly; returns null for an unknown id, and id must be
        // non-null because hashCode is called on it.
        return propertyDefsSet.get(id.hashCode(), id, AnnotationMetadataPropertyDef::idEquals);
    }

    public AnnotationMetadataPropertyDef getPropertyDef(int index) {
        // Valid indices run from 0 to getPropertyDefCount() - 1; anything else throws
        // ArrayIndexOutOfBoundsException.
        return propertyDefs[index];
    }

    public int getPropertyDefCount() {
        return propertyDefs.length;
    }

    @Override
    public long getMemorySize() {
        // Returns 0 when MemorySizeUtils reports this instance as already counted, so a schema
        // reached through several owners adds its size once.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(propertyDefsSet);
    }

    public static AnnotationMetadataSchema create(ConfigFileSelection<Type.Regions> regionsSelection, ConfigFileSelection<Type.MapLayers> mapLayersSelection) {
        // mapLayersSelection is only used to resolve the dBase resource files named in the schema.
        Arguments.require.notNull(regionsSelection).notNull(mapLayersSelection);
        ConfigFile configFile = regionsSelection.get(RegionConfigType.ANNOTATION_METADATA_SCHEMA);
        // No schema file means no schema is configured; this returns NONE without logging
        // anything.
        if (configFile == null) {
            return NONE;
        }

        AnnotationMetadataSchemaComplexType castorSchema;
        try {
            castorSchema = configFile.unmarshal(AnnotationMetadataSchemaComplexType.class);
        } catch (Exception e) {
            // Unmarshal failures are logged and degrade to the empty schema instead of
            // propagating.
            log.error(e);
            return NONE;
        }
        // Must run before createPropertyDefs, because each property definition looks up its value
        // type by id in this map.
        Map<String, AnnotationMetadataValueType> valueTypeMap = createValueTypes(castorSchema.getValueTypes(), configFile, mapLayersSelection);
        // Creating property defs by parsing both the property definition resource, and the properties
        Map<String, AnnotationMetadataPropertyDef> propertyDefMap = createPropertyDefs(castorSchema.getProperties(), valueTypeMap, configFile, mapLayersSelection);

        AnnotationMetadataSchema result = new AnnotationMetadataSchema(AnnotationMetadataPropertyDef.clasz.newArrayFrom(propertyDefMap.values()));

        // Check if any enumeration value refers by constraint to a property def that is not defined.
        for (int index = 0, propertyDefCount = result.getPropertyDefCount(); index < propertyDefCount; index++) {
            AnnotationMetadataValueType valueType = result.getPropertyDef(index).getValueType();
            int valueCount = valueType.getEnumerationValueCount();
            // String value types carry no enumeration values, so they are skipped.
            if (valueCount == 0) {
                continue;
            }
            for (int valueIndex = 0; valueIndex < valueCount; valueIndex++) {
                AnnotationMetadataEnumerationValue enumerationValue = valueType.getEnumerationValue(valueIndex);
                String constraintEnumerationId = enumerationValue.getConstraintEnumerationId();
                if (constraintEnumerationId == null) {
                    continue;
                }
                AnnotationMetadataPropertyDef referencedPropertyDef = propertyDefMap.get(constraintEnumerationId);
                if (referencedPropertyDef == null) {
                    log.error("Config.Error: No enumeration found for %s. Make sure to only refer to previously defined enumerations when using constraints in AnnotationMetadataSchema.xml", constraintEnumerationId);
                    // A single unknown constraint discards the whole schema, not just the
                    // offending value.
                    return NONE;
                }
            }
        }
        return result;
    }

    /**
     * Each item is one of three kinds, tested in this order: string type, inline enumeration, or
     * enumeration resource file. All of them feed one map keyed by value type id.
     */
    private static Map<String, AnnotationMetadataValueType> createValueTypes(AnnotationValueTypesComplexType schemaCastor, ConfigFile configFile, ConfigFileSelection<Type.MapLayers> mapLayersSelection) {
        HashMap<String, AnnotationMetadataValueType> map = new HashMap<>(schemaCastor.getAnnotationValueTypesComplexTypeItemCount());
        for (int index = 0, valueTypeCount = schemaCastor.getAnnotationValueTypesComplexTypeItemCount(); index < valueTypeCount; index++) {
            AnnotationValueTypesComplexTypeItem item = schemaCastor.getAnnotationValueTypesComplexTypeItem(index);
            if (item.getString() != null) {
                putValueType(map, AnnotationMetadataValueType.createFromCastor(item.getString(), AnnotationMetadataValueType.ValueType.STRING, configFile));
            } else if (item.getEnumeration() != null) {
                putValueType(map, AnnotationMetadataValueType.createFromCastor(item.getEnumeration(), configFile));
            } else {
                AnnotationEnumerationsCsvFileComplexType enumerationsCsvFile = item.getEnumerationsCsvFile();
                // The resource file is resolved in the map-layers selection, not in the regions
                // selection that held the schema.
                ConfigFile csvFile = mapLayersSelection.get(enumerationsCsvFile.getFile());
                if (csvFile == null) {
                    log.error("Config.Error: Enumeration file missing %s%n%s", enumerationsCsvFile.getFile(), configFile);
                    // A missing resource file skips only this item; the remaining items are still
                    // processed.
                    continue;
                }
                // Charset.forName throws for an unsupported name, and this call sits outside the
                // try below.
                Charset charset = Charset.forName(enumerationsCsvFile.getCharset().toString());
                AnnotationEnumerationResourceParser annotationEnumerationResourceParser = new AnnotationEnumerationResourceParser(configFile, csvFile, enumerationsCsvFile.getAnnotationEnumerationsResourceSequence());
                Map<String, AnnotationMetadataValueType> values;
                // try-with-resources closes the reader even when parsing throws; dates in the file
                // are read in GMT.
                try (DBaseFileReader dBaseFileReader = csvFile.createDBaseFileReader(charset, TimeZoneUtils.GMT)) {
                    values = annotationEnumerationResourceParser.parse(dBaseFileReader);
                } catch (Exception e) {
                    log.error("Config.Error: Failed parsing %s%n%s%n%s", e, csvFile, configFile);
                    // Any parse failure drops every value type from this resource file, even rows
                    // that were read successfully.
                    continue;
                }
                // Resource value types share the map with inline ones, so an id repeated across
                // sources is reported as a duplicate.
                for (AnnotationMetadataValueType value : values.values()) {
                    putValueType(map, value);
                }
            }
        }
        return map;
    }

    private static Map<String, AnnotationMetadataPropertyDef> createPropertyDefs(AnnotationPropertiesComplexType schemaCastor, Map<String, AnnotationMetadataValueType> map, ConfigFile configFile, ConfigFileSelection<Type.MapLayers> mapLayersSelection) {
        // The insertion order of this LinkedHashMap is the order of the array that create builds
        // from its values.
        LinkedHashMap<String, AnnotationMetadataPropertyDef> values = new LinkedHashMap<>(schemaCastor.getAnnotationPropertiesComplexTypeItemCount());
        for (int index = 0, valueTypeCount = schemaCastor.getAnnotationPropertiesComplexTypeItemCount(); index < valueTypeCount; index++) {
            AnnotationPropertiesComplexTypeItem item = schemaCastor.getAnnotationPropertiesComplexTypeItem(index);
            if (item.getProperty() != null) {
                // putPropertyDef ignores a null result, so an item that createFromCastor rejects
                // simply adds nothing.
                putPropertyDef(values, AnnotationMetadataPropertyDef.createFromCastor(item.getProperty(), map, configFile));
            } else {
                AnnotationPropertiesCsvFileComplexType propertiesCsvFile = item.getPropertiesCsvFile();
                ConfigFile csvFile = mapLayersSelection.get(propertiesCsvFile.getFile());
                if (csvFile == null) {
                    log.error("Config.Error: Properties file missing %s%n%s", propertiesCsvFile.getFile(), configFile);
                    continue;
                }
                Charset charset = Charset.forName(propertiesCsvFile.getCharset().toString());
                // The parser receives the value-type map so it can resolve each row's value type
                // id.
                AnnotationPropertyDefResourceParser annotationPropertyDefResourceParser = new AnnotationPropertyDefResourceParser(propertiesCsvFile.getAnnotationPropertiesResourceSequence(), map, configFile, csvFile);
                Map<String, AnnotationMetadataPropertyDef> properties;
                try (DBaseFileReader dBaseFileReader = csvFile.createDBaseFileReader(charset, TimeZoneUtils.GMT)) {
                    properties = annotationPropertyDefResourceParser.parse(dBaseFileReader);
                } catch (Exception e) {
                    log.error("Config.Error: Failed parsing %s%n%s%n%s", e, csvFile, configFile);
                    // As with enumeration resources, a parse failure drops all property
                    // definitions from this file.
                    continue;
                }
                for (AnnotationMetadataPropertyDef def : properties.values()) {
                    putPropertyDef(values, def);
                }
            }
        }
        return values;
    }

    /**
     * Null is ignored, so rejected value types add nothing. A duplicate id is logged with both
     * config files and does not stop loading.
     */
    private static void putValueType(Map<String, AnnotationMetadataValueType> valueTypes, @Nullable AnnotationMetadataValueType valueType) {
        if (valueType == null) {
            return;
        }

        try {
            CollectionUtils.extend(valueTypes, valueType.getId(), valueType);
        } catch (DuplicateException e) {
            AnnotationMetadataValueType existing = (AnnotationMetadataValueType) e.getExistingValue();
            log.error("Config.Error: duplicate value type %s%n%s%n%s%n%s", valueType.getId(), valueType.getConfigFile(), valueType.getConfigFile(), existing.getConfigFile());
        }
    }

    private static void putPropertyDef(Map<String, AnnotationMetadataPropertyDef> properties, @Nullable AnnotationMetadataPropertyDef property) {
        if (property == null) {
            return;
        }

        try {
            CollectionUtils.extend(properties, property.getId(), property);
        } catch (DuplicateException e) {
            AnnotationMetadataPropertyDef existing = (AnnotationMetadataPropertyDef) e.getExistingValue();
            log.error("Config.Error: duplicate property %s%n%s%n%s%n%s", property.getId(), property.getConfigFile(), property.getConfigFile(), existing.getConfigFile());
        }
    }

    @Override
    public String toString() {
        // Shows the definition count, e.g. "size=3" for a schema with three properties.
        return this == NONE ? "NONE" : String.format("size=%d", propertyDefsSet.size());
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}

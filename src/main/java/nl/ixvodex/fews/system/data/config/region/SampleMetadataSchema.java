/*
 * Builds the sample metadata schema from the region config file selected as
 * SAMPLE_METADATA_SCHEMA. create unmarshals that file, then builds the value types: inline
 * date-time, double, string and enumeration items, plus enumerations read from table files found
 * in the map-layer selection. It then builds the property definitions, inline or read by
 * SamplePropertyDefResourceParser, and these resolve their value type ids against the value types
 * already built. A missing, unreadable or unparsable sub-file, or a duplicate id, is logged and
 * that entry skipped. A missing schema file, or one that fails to unmarshal, gives the shared
 * NONE.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.SampleEnumerationsCsvFileComplexType;
import nl.ixvodex.fews.castor.SampleMetadataSchemaComplexType;
import nl.ixvodex.fews.castor.SamplePropertiesCsvFileComplexType;
import nl.ixvodex.fews.castor.SamplePropertyDefsComplexType;
import nl.ixvodex.fews.castor.SamplePropertyDefsComplexTypeItem;
import nl.ixvodex.fews.castor.SamplePropertyValueTypesComplexType;
import nl.ixvodex.fews.castor.SamplePropertyValueTypesComplexTypeItem;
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
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Property definitions can be looked up by code or by position. The position order is the
 * insertion order of the map given to the constructor, which create builds in config order.
 */
@Immutable
public final class SampleMetadataSchema implements MemorySizeProvider, None {

    public static final Clasz<SampleMetadataSchema> clasz = Clasz.get(SampleMetadataSchema.class);

    private static final Logger log = LogManager.getLogger();

    /**
     * Shared empty sentinel, recognised by identity in isNone and toString. A schema built by
     * create from a file with no items is empty but is not NONE.
     */
    public static final SampleMetadataSchema NONE = new SampleMetadataSchema();

    /**
     * Value types keyed by id, including those loaded from enumeration files.
     */
    private final Map<String, SampleMetadataValueType> valueTypes;

    /**
     * Property definitions keyed by id. create passes a LinkedHashMap, so iteration follows config
     * order.
     */
    private final Map<String, SampleMetadataPropertyDef> propertyDefs;

    /**
     * The same definitions as propertyDefs, in the map's iteration order, so that
     * getPropertyDef(int) is a plain array access.
     */
    private final SampleMetadataPropertyDef[] propertyDefsArray;

    private SampleMetadataSchema(Map<String, SampleMetadataValueType> valueTypes,
                                 Map<String, SampleMetadataPropertyDef> propertyDefs) {
        this.valueTypes = valueTypes;
        this.propertyDefs = propertyDefs;
        // The array is filled once, here, so index i is the i-th definition the map yielded at
        // construction.
        this.propertyDefsArray = SampleMetadataPropertyDef.clasz.newArrayFrom(propertyDefs.values());
    }

    @NoneConstructor(ReferencesOtherNones.NO)
    private SampleMetadataSchema() {
        this.valueTypes = Collections.emptyMap();
        this.propertyDefs = Collections.emptyMap();
        this.propertyDefsArray = Clasz.get(SampleMetadataPropertyDef.class).emptyArray();
    }

    @Nullable
    public SampleMetadataPropertyDef getPropertyDef(String code) {
        return propertyDefs.get(code);
    }

    /**
     * Valid indices run from 0 to getPropertyDefCount() - 1. An index outside that range throws
     * ArrayIndexOutOfBoundsException rather than returning null; on NONE every index is out of
     * range.
     */
    @Nullable
    public SampleMetadataPropertyDef getPropertyDef(int index) {
        return propertyDefsArray[index];
    }

    public int getPropertyDefCount() {
        return propertyDefsArray.length;
    }

    @Override
    public long getMemorySize() {
        // Returns 0 when MemorySizeUtils has already counted this instance, so an instance reached
        // through several references adds its size only once.
        if (MemorySizeUtils.isAlreadyCounted(this)) {
            return 0;
        }

        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(valueTypes) + MemorySizeUtils.sizeOf(propertyDefs);
    }

    /**
     * Both selections must be non-null. The result is never null: it is either NONE or a newly
     * built schema.
     */
    public static SampleMetadataSchema create(ConfigFileSelection<Type.Regions> regionSelection, ConfigFileSelection<Type.MapLayers> mapLayerSelection) {
        Arguments.require.notNull(regionSelection).notNull(mapLayerSelection);
        ConfigFile file = regionSelection.get(RegionConfigType.SAMPLE_METADATA_SCHEMA);
        // When no schema file is configured, the result is NONE rather than an empty new instance.
        if (file == null) return SampleMetadataSchema.NONE;

        SampleMetadataSchemaComplexType castor;
        try {
            // Any exception during unmarshalling is logged and turns into NONE, so no property
            // definitions are available.
            castor = file.unmarshal(SampleMetadataSchemaComplexType.class);
        } catch (Exception e) {
            log.error(e);
            return SampleMetadataSchema.NONE;
        }

        // Value types must be complete before property definitions are built, because definitions
        // refer to value types by id.
        Map<String, SampleMetadataValueType> valueTypes = createValueTypes(castor.getValueTypes(), file, mapLayerSelection);
        Map<String, SampleMetadataPropertyDef> propertyDefs = createPropertyDefs(castor.getProperties(), valueTypes, file, mapLayerSelection);
        return new SampleMetadataSchema(valueTypes, propertyDefs);
    }

    /**
     * Each item is tested in turn as date-time, double, string and enumeration. An item that is
     * none of these is handled as an enumerations file. The result map is a HashMap, so it does
     * not keep config order.
     */
    private static Map<String, SampleMetadataValueType> createValueTypes(SamplePropertyValueTypesComplexType castor, ConfigFile file, ConfigFileSelection<Type.MapLayers> mapLayerSelection) {
        Map<String, SampleMetadataValueType> valueTypes = new HashMap<>(castor.getSamplePropertyValueTypesComplexTypeItemCount());
        for (int i = 0, n = castor.getSamplePropertyValueTypesComplexTypeItemCount(); i < n; i++) {
            SamplePropertyValueTypesComplexTypeItem item = castor.getSamplePropertyValueTypesComplexTypeItem(i);

            if (item.getDateTime() != null) {
                SampleMetadataValueType valueType = SampleMetadataValueType.createFromCastor(item.getDateTime(), SampleMetadataValueType.ValueType.DATE_TIME, file);
                putValueType(valueTypes, valueType);
                continue;
            }

            if (item.getDouble() != null) {
                SampleMetadataValueType valueType = SampleMetadataValueType.createFromCastor(item.getDouble(), SampleMetadataValueType.ValueType.DOUBLE, file);
                putValueType(valueTypes, valueType);
                continue;
            }

            if (item.getString() != null) {
                SampleMetadataValueType valueType = SampleMetadataValueType.createFromCastor(item.getString(), SampleMetadataValueType.ValueType.STRING, file);
                putValueType(valueTypes, valueType);
                continue;
            }

            if (item.getEnumeration() != null) {
                SampleMetadataValueType valueType = SampleMetadataValueType.createFromCastor(item.getEnumeration(), file);
                putValueType(valueTypes, valueType);
                continue;
            }

            // Any item that is not one of the four inline kinds is taken to be an enumerations
            // file. The file is looked up by name in the map-layer selection, not in the region
            // selection.
            SampleEnumerationsCsvFileComplexType csvFileCastor = item.getEnumerationsCsvFile();
            ConfigFile configFile = mapLayerSelection.get(getFileName(csvFileCastor.getFile()));
            if (configFile == null) {
                log.error("Config.Error: Enumeration file missing %s%n%s", getFileName(csvFileCastor.getFile()), file);
                continue;
            }

            // This line is outside the try, so an unknown or illegal charset name throws from
            // Charset.forName and propagates out of create.
            Charset charset = Charset.forName(csvFileCastor.getCharset().toString());
            SampleEnumerationResourceParser parser = new SampleEnumerationResourceParser(file, configFile, csvFileCastor.getSampleEnumerationsResourceSequence());
            Map<String, SampleMetadataValueType> extraValueTypes;
            // try-with-resources closes the reader even when parsing fails. Date values are read
            // in GMT.
            try (DBaseFileReader dBaseFileReader = configFile.createDBaseFileReader(charset, TimeZoneUtils.GMT)) {
                extraValueTypes = parser.parse(dBaseFileReader);
            } catch (Exception e) {
                // A parse failure drops every enumeration from that file and moves on to the next
                // item.
                log.error("Config.Error: Failed parsing %s%n%s%n%s", e, configFile, file);
                continue;
            }

            // File entries go through the same duplicate check as inline items, so an id that
            // repeats one already present is logged.
            for (SampleMetadataValueType valueType : extraValueTypes.values()) {
                putValueType(valueTypes, valueType);
            }

        }
        return valueTypes;
    }

    /**
     * Uses a LinkedHashMap so definitions keep config order, with the rows of a file inserted
     * where that file appears. For example, the items [inline A, file with B and C, inline D] give
     * indices 0 to 3 for A, B, C, D.
     */
    private static Map<String, SampleMetadataPropertyDef> createPropertyDefs(SamplePropertyDefsComplexType castor,
                                                                             Map<String, SampleMetadataValueType> valueTypes,
                                                                             ConfigFile file,
                                                                             ConfigFileSelection<Type.MapLayers> mapLayerSelection) {
        Map<String, SampleMetadataPropertyDef> propertyDefs = new LinkedHashMap<>(castor.getSamplePropertyDefsComplexTypeItemCount());
        for (int i = 0, n = castor.getSamplePropertyDefsComplexTypeItemCount(); i < n; i++) {
            SamplePropertyDefsComplexTypeItem item = castor.getSamplePropertyDefsComplexTypeItem(i);

            if (item.getProperty() != null) {
                SampleMetadataPropertyDef propertyDef = SampleMetadataPropertyDef.createFromCastor(item.getProperty(), valueTypes, file);
                putPropertyDef(propertyDefs, propertyDef);
                continue;
            }

            // Any item without an inline property is taken to be a properties file. It is
            // resolved, read and merged just like the enumerations file in createValueTypes.
            SamplePropertiesCsvFileComplexType csvFileCastor = item.getPropertiesCsvFile();
            ConfigFile configFile = mapLayerSelection.get(getFileName(csvFileCastor.getFile()));
            if (configFile == null) {
                log.error("Config.Error: Properties file missing %s%n%s", getFileName(csvFileCastor.getFile()), file);
                continue;
            }

            Charset charset = Charset.forName(csvFileCastor.getCharset().toString());
            SamplePropertyDefResourceParser parser = new SamplePropertyDefResourceParser(csvFileCastor.getSamplePropertiesResourceSequence(), valueTypes, file, configFile);
            Map<String, SampleMetadataPropertyDef> extraPropertyDefs;
            try (DBaseFileReader dBaseFileReader = configFile.createDBaseFileReader(charset, TimeZoneUtils.GMT)) {
                extraPropertyDefs = parser.parse(dBaseFileReader);
            } catch (Exception e) {
                log.error("Config.Error: Failed parsing %s%n%s%n%s", e, configFile, file);
                continue;
            }

            for (SampleMetadataPropertyDef propertyDef : extraPropertyDefs.values()) {
                putPropertyDef(propertyDefs, propertyDef);
            }

        }
        return propertyDefs;
    }

    /**
     * A null value type is ignored. A duplicate id raises DuplicateException from
     * CollectionUtils.extend, which is logged together with the existing entry's config file
     * instead of being propagated.
     */
    private static void putValueType(Map<String, SampleMetadataValueType> valueTypes, @Nullable SampleMetadataValueType valueType) {
        if (valueType == null) return;

        try {
            CollectionUtils.extend(valueTypes, valueType.getId(), valueType);
        } catch (DuplicateException e) {
            SampleMetadataValueType existingValue = (SampleMetadataValueType) e.getExistingValue();
            log.error("Config.Error: duplicate value type %s%n%s%n%s%n%s",
                    valueType.getId(), valueType.getConfigFile(), valueType.getConfigFile(), existingValue.getConfigFile());
        }
    }

    /**
     * Follows the same rules as putValueType: null is ignored, and a duplicate id is logged with
     * the existing entry's config file instead of being thrown.
     */
    private static void putPropertyDef(Map<String, SampleMetadataPropertyDef> propertyDefs, @Nullable SampleMetadataPropertyDef propertyDef) {
        if (propertyDef == null) return;

        try {
            CollectionUtils.extend(propertyDefs, propertyDef.getId(), propertyDef);
        } catch (DuplicateException e) {
            SampleMetadataPropertyDef existingValue = (SampleMetadataPropertyDef) e.getExistingValue();
            log.error("Config.Error: duplicate property %s%n%s%n%s%n%s",
                    propertyDef.getId(), propertyDef.getConfigFile(), propertyDef.getConfigFile(), existingValue.getConfigFile());
        }
    }

    @Override
    public String toString() {
        // Prints the size for real schemas so that logs can tell NONE apart from an empty schema.
        if (this == NONE) return "NONE";
        return String.format("size=%d", propertyDefsArray.length);
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }

    /**
     * the castor binding holds the file element as a list of values; the first one names the
     * file, an absent one gives "" so the file is reported missing.
     */
    private static String getFileName(Object[] files) {
        return files.length == 0 ? "" : String.valueOf(files[0]);
    }
}

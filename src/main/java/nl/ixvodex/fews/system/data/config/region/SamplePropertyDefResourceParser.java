/*
 * Turns the rows of a table file into sample property definitions. Columns named in the resources
 * sequence supply each definition's id, name, description, value type id and scope. parse stores
 * the reader, builds one column reader per configured attribute, then walks the rows, and each
 * column reader reads the current row. A value type id must already exist in the value-type map
 * passed in. A row with an unknown value type, or a duplicate id, is logged and skipped.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.SamplePropertiesResourceSequence;
import nl.ixvodex.fews.castor.types.PropertyScopeEnumStringType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class SamplePropertyDefResourceParser {

    private static final Logger log = LogManager.getLogger();

    private final ConfigFile sampleMetadataSchemaFile;

    private final ConfigFile csvFile;

    private final SamplePropertiesResourceSequence samplePropertiesResourceSequence;

    private final Map<String, SampleMetadataValueType> valueTypes;

    /**
     * Set by parse before the column readers are built, because createTextFunction binds each
     * reader to this field's value.
     */
    private DBaseFileReader dBaseFileReader = null;

    /**
     * Remains NONE for any attribute whose column name is not configured.
     */
    private DbaseTextFunction idDbfFunction = DbaseTextFunction.NONE;

    private DbaseTextFunction nameDbfFunction = DbaseTextFunction.NONE;

    private DbaseTextFunction descriptionDbfFunction = DbaseTextFunction.NONE;

    private DbaseTextFunction valueTypeIdDbfFunction = DbaseTextFunction.NONE;

    private DbaseTextFunction scopeDbfFunction = DbaseTextFunction.NONE;

    SamplePropertyDefResourceParser(SamplePropertiesResourceSequence samplePropertiesResourceSequence,
                                    Map<String, SampleMetadataValueType> valueTypes,
                                    ConfigFile sampleMetadataSchemaFile,
                                    ConfigFile csvFile) {
        Arguments.require.notNull(samplePropertiesResourceSequence).notNull(valueTypes).notNull(sampleMetadataSchemaFile).notNull(csvFile);
        this.sampleMetadataSchemaFile = sampleMetadataSchemaFile;
        this.csvFile = csvFile;
        this.samplePropertiesResourceSequence = samplePropertiesResourceSequence;
        this.valueTypes = ObjectUtils.unsafe(valueTypes);
    }

    /**
     * The map is presized to the reader's row count and returns definitions in row order.
     */
    public Map<String, SampleMetadataPropertyDef> parse(DBaseFileReader dBaseFileReader) throws Exception {
        Arguments.require.notNull(dBaseFileReader);
        this.dBaseFileReader = dBaseFileReader;

        LinkedHashMap<String, SampleMetadataPropertyDef> result = new LinkedHashMap<>(dBaseFileReader.getRows());
        // Must run after the reader field is assigned, or the column readers would be built with a
        // null reader.
        initDbfFunctions();
        while (dBaseFileReader.next()) {
            readPropertyDef(result);
        }

        return result;
    }

    private void readPropertyDef(LinkedHashMap<String, SampleMetadataPropertyDef> result) throws IOException {
        // The id is interned. A row whose id reads as null is skipped without logging.
        String propertyId = TextUtils.intern(idDbfFunction.readText());
        if (propertyId == null) return;
        // A row with id X and no name gets X as its name.
        String propertyName = TextUtils.defaultIfNull(nameDbfFunction.readText(), propertyId);
        String propertyDescription = descriptionDbfFunction.readText();

        String propertyValueTypeId = valueTypeIdDbfFunction.readText();
        // An unknown value type id logs an error and skips the whole row.
        SampleMetadataValueType propertyValueType = this.valueTypes.get(propertyValueTypeId);
        if (propertyValueType == null) {
            log.error("Config.Error: Value type %s not configured%n%s%n%s", propertyValueTypeId, dBaseFileReader, sampleMetadataSchemaFile);
            return;
        }
        // Scope is read only for rows that passed the value type check.
        PropertyScopeEnumStringType propertyScope = getPropertyScope(propertyId);

        try {
            // Each definition records the table file as its config file. A repeated id is logged
            // and does not stop parsing.
            CollectionUtils.extend(result, propertyId, new SampleMetadataPropertyDef(propertyId, propertyName, propertyDescription, propertyValueType, propertyScope, csvFile));
        } catch (DuplicateException e) {
            log.error("Config.Error: Duplicate property %s%n%s%n%s", propertyId, sampleMetadataSchemaFile, dBaseFileReader);
        }
    }

    /**
     * A missing scope defaults to SAMPLE. Otherwise the text must exactly match a
     * PropertyScopeEnumStringType constant name; any other text is logged and also gives SAMPLE.
     */
    private PropertyScopeEnumStringType getPropertyScope(String propertyId) throws IOException {
        String propertyScopeString = this.scopeDbfFunction.readText();
        if (propertyScopeString == null)
            return PropertyScopeEnumStringType.SAMPLE;

        try {
            return PropertyScopeEnumStringType.valueOf(propertyScopeString);
        } catch (IllegalArgumentException e) {
            log.error("Config.Error: Invalid scope " + propertyScopeString +
                    " for sample metadata property " + propertyId + " only sample and value are allowed. Using sample instead" +
                    "\n" + sampleMetadataSchemaFile + "\n" + csvFile);
            return PropertyScopeEnumStringType.SAMPLE;
        }
    }

    private void initDbfFunctions() {
        this.idDbfFunction = createTextFunction(samplePropertiesResourceSequence.getId(), "id");
        this.nameDbfFunction = createTextFunction(samplePropertiesResourceSequence.getName(), "code");
        this.descriptionDbfFunction = createTextFunction(samplePropertiesResourceSequence.getDescription(), "description");
        this.valueTypeIdDbfFunction = createTextFunction(samplePropertiesResourceSequence.getValueTypeId(), "valueTypeId");
        this.scopeDbfFunction = createTextFunction(samplePropertiesResourceSequence.getScope(), "scope");
    }

    /**
     * An unconfigured column gives NONE without touching the reader. Otherwise the column reader
     * is bound to the current reader and the schema file, with a lazily formatted label naming the
     * attribute.
     */
    private DbaseTextFunction createTextFunction(@Nullable String columnName, String attributeName) {
        if (columnName == null) return DbaseTextFunction.NONE;
        return new DbaseTextFunction(columnName, dBaseFileReader, Clasz.strings.emptyList(), sampleMetadataSchemaFile, TextUtils.lazyFormat("%s defined in enumeration", attributeName));
    }
}

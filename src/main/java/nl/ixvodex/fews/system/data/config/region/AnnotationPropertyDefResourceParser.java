/*
 * Reads annotation property definitions from a dBase resource, one definition per row, through
 * DbaseTextFunction column readers built from the configured resource sequence. parse stores the
 * reader before building those column readers, because each one is bound to it, so parse must be
 * called before any row is read. For each row with an id, it reads the name, description and value
 * type id, and resolves the value type in the supplied map. A row with no id is skipped silently,
 * while an unknown value type or a duplicate id is logged and the row is skipped.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.AnnotationPropertiesResourceSequence;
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

public final class AnnotationPropertyDefResourceParser {

    private static final Logger log = LogManager.getLogger();
    private final ConfigFile sampleMetadataSchemaFile;
    private final ConfigFile csvFile;
    private final AnnotationPropertiesResourceSequence sequence;
    private final Map<String, AnnotationMetadataValueType> valueTypes;
    /**
     * Null until parse assigns it; createTextFunction and the error messages depend on it being
     * set.
     */
    @Nullable
    private DBaseFileReader dBaseFileReader = null;

    /**
     * Placeholders until initDbfFunctions runs; a column with no configured sequence keeps NONE.
     */
    private DbaseTextFunction idDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction nameDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction descriptionDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction valueTypeIdDbfFunction = DbaseTextFunction.NONE;

    AnnotationPropertyDefResourceParser(
            AnnotationPropertiesResourceSequence sequence,
            Map<String, AnnotationMetadataValueType> valueTypes,
            ConfigFile sampleMetadataSchemaFile,
            ConfigFile csvFile) {
        Arguments.require.notNull(sequence)
                .notNull(valueTypes)
                .notNull(sampleMetadataSchemaFile)
                .notNull(csvFile);
        this.sampleMetadataSchemaFile = sampleMetadataSchemaFile;
        this.csvFile = csvFile;
        this.sequence = sequence;
        this.valueTypes = ObjectUtils.unsafe(valueTypes);
    }

    public Map<String, AnnotationMetadataPropertyDef> parse(DBaseFileReader dbfReader) throws Exception {
        Arguments.require.notNull(dbfReader);
        this.dBaseFileReader = dbfReader;
        // Sized from the reader's row count, since each row yields at most one definition.
        LinkedHashMap<String, AnnotationMetadataPropertyDef> result = new LinkedHashMap<>(dbfReader.getRows());
        // Must follow the assignment above, because createTextFunction asserts the reader is
        // non-null.
        initDbfFunctions();
        while (dbfReader.next()) {
            readPropertyDef(result);
        }
        return result;
    }

    private void readPropertyDef(LinkedHashMap<String, AnnotationMetadataPropertyDef> enumerations) throws IOException {
        String id = TextUtils.intern(idDbfFunction.readText());
        // A row without an id produces nothing and logs nothing.
        if (id == null) {
            return;
        }
        // The name falls back to the id, so a row with id "depth" and no name gets the name
        // "depth".
        String name = TextUtils.defaultIfNull(nameDbfFunction.readText(), id);
        String description = descriptionDbfFunction.readText();

        String valueTypeId = valueTypeIdDbfFunction.readText();
        AnnotationMetadataValueType valueType = valueTypes.get(valueTypeId);
        // Covers both an id absent from the map and an unconfigured or empty value type column.
        if (valueType == null) {
            log.error("Config.Error: Value type %s not configured%n%s%n%s", valueTypeId, dBaseFileReader, sampleMetadataSchemaFile);
            return;
        }

        try {
            // The definition records the dBase file as its config file, so the schema's duplicate
            // messages point at that file.
            AnnotationMetadataPropertyDef enumeration = new AnnotationMetadataPropertyDef(id, name, description, valueType, csvFile);
            CollectionUtils.extend(enumerations, id, enumeration);
        } catch (DuplicateException e) {
            log.error("Config.Error: Duplicate property %s%n%s%n%s", id, sampleMetadataSchemaFile, dBaseFileReader);
        }
    }

    private void initDbfFunctions() {
        idDbfFunction = createTextFunction(sequence.getId(), "id");
        nameDbfFunction = createTextFunction(sequence.getName(), "code");
        descriptionDbfFunction = createTextFunction(sequence.getDescription(), "description");
        valueTypeIdDbfFunction = createTextFunction(sequence.getValueTypeId(), "valueTypeId");
    }

    /**
     * A null sequence means the column is not configured, which yields NONE. primitiveName is used
     * only in the lazily formatted label passed to the column reader.
     */
    private DbaseTextFunction createTextFunction(@Nullable String sequence, String primitiveName) {
        if (sequence == null) {
            return DbaseTextFunction.NONE;
        }
        assert dBaseFileReader != null;
        return new DbaseTextFunction(sequence, dBaseFileReader, Clasz.strings.emptyList(), sampleMetadataSchemaFile, TextUtils.lazyFormat("%s defined in enumeration", primitiveName));
    }

}

/*
 * Turns the rows of a dBase table into enumeration value types keyed by enumeration id. The
 * sequence names which column holds each field, and initDbfFunctions builds one reader function
 * per configured column. parse must store the reader before those functions are built, then reads
 * each row into a map of id to code to value, and finally wraps each id's values in one
 * ENUMERATION value type. Rows without an id or code are skipped, and a duplicate code is logged
 * instead of failing the whole parse.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.AnnotationEnumerationsResourceSequence;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class AnnotationEnumerationResourceParser {
    private static final Logger log = LogManager.getLogger();
    private final ConfigFile sampleMetadataSchemaFile;
    private final ConfigFile csvFile;
    private final AnnotationEnumerationsResourceSequence sequence;
    /**
     * Set by parse and then read by createTextFunction and by the duplicate-code log message, so
     * it is only valid while a parse is in progress.
     */
    @Nullable private DBaseFileReader dBaseFileReader = null;
    /**
     * Each of these starts as NONE and is replaced in initDbfFunctions, but only for the columns
     * the sequence names.
     */
    private DbaseTextFunction idDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction codeDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction labelDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction descriptionDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction constraintEnumerationIdDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction constraintEnumerationCodeDbfFunction = DbaseTextFunction.NONE;

    AnnotationEnumerationResourceParser(ConfigFile sampleMetadataSchemaFile, ConfigFile csvFile, AnnotationEnumerationsResourceSequence sequence) {
        this.sampleMetadataSchemaFile = sampleMetadataSchemaFile;
        this.csvFile = csvFile;
        this.sequence = sequence;
    }

    /**
     * The result keeps the order in which ids first appear in the table. For example, rows (A,x),
     * (A,y), (B,x) give two types: A with values x and y, and B with value x.
     */
    public Map<String, AnnotationMetadataValueType> parse(DBaseFileReader dBaseFileReader) throws Exception {
        Arguments.require.notNull(dBaseFileReader);
        this.dBaseFileReader = dBaseFileReader;
        LinkedHashMap<String, Map<String, AnnotationMetadataEnumerationValue>> idToCodeToValue = new LinkedHashMap<String, Map<String, AnnotationMetadataEnumerationValue>>(dBaseFileReader.getRows());
        // Must come after the reader is assigned, because createTextFunction asserts it is
        // non-null and passes it to every function it builds.
        initDbfFunctions();
        while (dBaseFileReader.next()) readEnumerationValue(idToCodeToValue);

        Map<String, AnnotationMetadataValueType> enumerationTypes = new LinkedHashMap<String, AnnotationMetadataValueType>();
        for (Map.Entry<String, Map<String, AnnotationMetadataEnumerationValue>> idToValue : idToCodeToValue.entrySet()) {
            Map<String, AnnotationMetadataEnumerationValue> codeToValue = idToValue.getValue();
            String id = idToValue.getKey();
            // Each id occurs once as a key of the grouping map, so each id adds exactly one type
            // to the result.
            CollectionUtils.extend(enumerationTypes, id, new AnnotationMetadataValueType(
                    id,
                    AnnotationMetadataValueType.ValueType.ENUMERATION,
                    AnnotationMetadataEnumerationValue.clasz.newArrayFrom(codeToValue.values()),
                    csvFile));
        }
        return enumerationTypes;
    }

    /**
     * Reads the current row of the reader. Within an id, values keep the order of their rows.
     */
    private void readEnumerationValue(LinkedHashMap<String, Map<String, AnnotationMetadataEnumerationValue>> idToCodeToValue) throws IOException {
        // Interned so that rows sharing an id also share one String instance as the map key.
        String id = TextUtils.intern(idDbfFunction.readText());
        if (id == null) return;

        String code = codeDbfFunction.readText();
        if (code == null) return;

        // A missing label falls back to the code, and a missing description falls back to an empty
        // string.
        String label = TextUtils.defaultIfNull(labelDbfFunction.readText(), code);
        String description = TextUtils.defaultIfNull(descriptionDbfFunction.readText(), "");
        String constraintEnumerationId = constraintEnumerationIdDbfFunction.readText();
        String constraintEnumerationCode = constraintEnumerationCodeDbfFunction.readText();

        Map<String, AnnotationMetadataEnumerationValue> codeToValue = idToCodeToValue.get(id);
        // The inner map is created when an id is first seen, so later rows with the same id add to
        // the same map.
        if (codeToValue == null) {
            codeToValue = new LinkedHashMap<String, AnnotationMetadataEnumerationValue>();
            CollectionUtils.extend(idToCodeToValue, id, codeToValue);
        }

        try {
            CollectionUtils.extend(codeToValue, code, new AnnotationMetadataEnumerationValue(code, label, description, constraintEnumerationId, constraintEnumerationCode));
        } catch (DuplicateException e) {
            log.error("Config.Error: Duplicate enumeration value code %s for %s%n%s%n%s", code, id, sampleMetadataSchemaFile, dBaseFileReader);
        }
    }


    private void initDbfFunctions() {
        idDbfFunction = createTextFunction(sequence.getId(), "id");
        codeDbfFunction = createTextFunction(sequence.getCode(), "code");
        labelDbfFunction = createTextFunction(sequence.getLabel(), "label");
        descriptionDbfFunction = createTextFunction(sequence.getDescription(), "description");
        constraintEnumerationIdDbfFunction = createTextFunction(sequence.getConstraintEnumerationId(), "constraintEnumerationId");
        constraintEnumerationCodeDbfFunction = createTextFunction(sequence.getConstraintEnumerationCode(), "constraintEnumerationCode");
    }

    /**
     * A column left unset in the sequence yields the NONE function, and no reader-bound function
     * is built for it.
     */
    private DbaseTextFunction createTextFunction(@Nullable String sequenceValue, String fieldName) {
        if (sequenceValue == null) return DbaseTextFunction.NONE;
        assert dBaseFileReader != null;
        return new DbaseTextFunction(
                sequenceValue,
                dBaseFileReader,
                Clasz.strings.emptyList(),
                sampleMetadataSchemaFile,
                TextUtils.lazyFormat("%s defined in enumeration", fieldName));
    }
}

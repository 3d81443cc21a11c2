/*
 * Turns configured attribute definitions into typed attribute defs and per-column dBase read
 * functions, then fills attribute values row by row and exports, collects, compares and samples
 * them. createAttributeDefs registers each configured attribute once. createDbfFunctions then
 * builds one function per attribute, in four parallel arrays indexed like the attribute list.
 * Exactly one of the four arrays is non-null at each index, and both parseAttributes overloads
 * rely on that to decide which reader to call for each row. The remaining static helpers work on
 * attributes that are already filled: CSV export, header columns, value extraction, collection of
 * distinct values, comparison, change times and chainage lookup.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import nl.ixvodex.fews.castor.AttributeComplexType;
import nl.ixvodex.fews.castor.AttributeComplexTypeChoice;
import nl.ixvodex.fews.castor.AttributeComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.AttributeComplexTypeChoiceSequenceChoice;
import nl.ixvodex.fews.castor.AttributesSequence;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Deduplicator;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.output.BooleanOutput;
import nl.ixvodex.util.output.Output;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadata;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static java.lang.Long.MIN_VALUE;
import static java.util.Collections.emptyMap;
import static nl.ixvodex.fews.system.data.config.region.AttributeDef.Type.DATETIME;
import static nl.ixvodex.fews.system.data.config.region.AttributeDef.Type.NUMBER;
import static nl.ixvodex.fews.system.data.runs.TaskRunDescriptor.NONE;
import static nl.ixvodex.util.Clasz.longs;
import static nl.ixvodex.util.Clasz.strings;
import static nl.ixvodex.util.CollectionUtils.extend;
import static nl.ixvodex.util.FileUtils.deleteIfExists;
import static nl.ixvodex.util.FileUtils.getFileWithOtherExtension;
import static nl.ixvodex.util.ObjectArrayUtils.forEach;
import static nl.ixvodex.util.ObjectUtils.unchecked;
import static nl.ixvodex.util.Period.ANY_TIME;
import static nl.ixvodex.util.TextUtils.MATCH_ALL;
import static nl.ixvodex.util.TextUtils.defaultIfNull;
import static nl.ixvodex.util.TextUtils.join;
import static nl.ixvodex.util.TextUtils.lazyFormat;
import static nl.ixvodex.util.TextUtils.replaceAll;
import static nl.ixvodex.util.TextUtils.replaceTags;
import static nl.ixvodex.util.TextUtils.trimToNull;
import static nl.ixvodex.util.TextUtils.tryCompact;
import static nl.ixvodex.util.TextUtils.tryParseInt;

/**
 * Stateless static helpers; every method takes the defs, attributes or readers it works on as
 * arguments.
 */
public final class AttributeUtils {

    /**
     * Shared by all helpers to report configuration errors; failures are logged and processing
     * goes on rather than throwing.
     */
    private static final Logger log = LogManager.getLogger();

    /**
     * Private so the class cannot be instantiated.
     */
    private AttributeUtils() {
    }

    /**
     * Maps each configured attribute of the sequence to its registered def, in sequence order, so
     * index i of the result matches attribute i of the sequence. The ids set is shared by the
     * caller across calls to detect ids listed twice.
     */
    public static AttributeDef[] createAttributeDefs(final int sourceFlags, AttributeDefs defs, @Nullable final AttributesSequence sequence,
                                                     final Set<String> ids, final ConfigFile file, final Object source) {
        // An absent attributes section simply yields no defs.
        if (sequence == null) {
            return AttributeDef.clasz.emptyArray();
        }
        // createAttributeDef may return null for a duplicate or conflicting attribute; that null
        // is passed to newArrayFromMapped as the mapped value.
        return AttributeDef.clasz.newArrayFromMapped(sequence.getAttribute(), attribute -> createAttributeDef(
                sourceFlags, defs, ids, file, source, attribute));
    }

    /**
     * Returns the def for one attribute, or null after logging when the id was already listed or
     * addIfAbsent rejects it. The source flags are added to the def on every successful call, so a
     * def that is shared by several sources collects all their flags.
     */
    @Nullable
    private static AttributeDef createAttributeDef(final int sourceFlags, final AttributeDefs defs, final Set<String> ids,
                                                   final ConfigFile file, final Object source, final AttributeComplexType attribute) {
        // extend throws DuplicateException when the id is already in the set; the attribute is
        // then skipped entirely and is not registered.
        try {
            extend(ids, attribute.getId());
        } catch (final DuplicateException e) {
            log.error("Config.Error:Attribute %s is listed twice%n%s%n%s", attribute.getId(), source, file);
            return null;
        }

        // The type follows whichever branch of the configured choice is present; a text attribute
        // is recognised by its choice sequence, not by a text element.
        final AttributeDef.Type type;
        final AttributeComplexTypeChoice typeChoice = attribute.getAttributeComplexTypeChoice();

        if (typeChoice.getNumber() != null ) {
            type = NUMBER;
        } else if (typeChoice.getAttributeComplexTypeChoiceSequence() != null) {
            type = AttributeDef.Type.TEXT;
        } else if (typeChoice.getBoolean() != null ) {
            type = AttributeDef.Type.BOOLEAN;
        } else {
            // Checked only when assertions are enabled; any choice that is not number, text or
            // boolean is treated as date-time.
            assert typeChoice.getDateTime() != null;
            type = DATETIME;
        }
        // An attribute without a description gets "", and one without a name is named by its id.
        try {
            AttributeDef attributeDef = defs.addIfAbsent(attribute.getId(), type, defaultIfNull(attribute.getDescription(), ""), defaultIfNull(attribute.getName(), attribute.getId()));
            attributeDef.addSourceFlags(sourceFlags);
            return attributeDef;
        } catch (Exception ex) {
            log.error("Config.Error:Attribute %s already defined somewhere else as attribute of other type%n%s%n%s", attribute.getId(), source, file);
            return null;
        }
    }

    /**
     * Builds the read function for every attribute and records one column-info entry per dBase
     * column that the function reads. Returns false if any function reported an error, but still
     * builds the rest so that every error is logged in one pass. The four function arrays must be
     * at least attributeDefs.length long, and index i of attributeDefs must correspond to
     * attribute i of the sequence.
     */
    static boolean createDbfFunctions(
            final DBaseFileReader reader,
            final AttributesSequence sequence,
            final AttributeDef[] attributeDefs,
            final DbaseTextFunction[] textFunctions,
            final DbaseNumberFunction[] numberFunctions,
            final DbaseBooleanFunction[] booleanFunctions,
            final DbaseDateTimeFunction[] dateTimeFunctions,
            final ConfigFile file,
            final ConfigFile extraFile,
            final FastDateFormat dateFormat,
            final ArrayBuilder<TabularConfigFileColumnInfo> columnInfo,
            Object source
    ) {
        // Mutable flag that the create helpers clear on error; it is passed down because each
        // helper returns its function, not a status.
        final BooleanOutput ok = Output.of(true);
        // maps attribute names to attribute ids
        final HashMap<String, String> nameCache = new HashMap<>();
        // Only one of the four arrays is written at index i; the others keep whatever the caller
        // put there, which must be null for parseAttributes to dispatch correctly.
        for (int i = 0; i < attributeDefs.length; i++) {
            final AttributeDef attributeDef = attributeDefs[i];
            final AttributeComplexType attribute = sequence.getAttribute(i);
            final Object attributeSource = lazyFormat("attribute %s in %s", attribute.getId(), source);
            final AttributeComplexTypeChoice typeChoice = attribute.getAttributeComplexTypeChoice();
            final boolean required = attribute.getRequired();
            final AttributeComplexTypeChoiceSequence choiceSequence = typeChoice.getAttributeComplexTypeChoiceSequence();
            final String valueDescription = attribute.getDescription();
            // Resolves the display name first, so that a duplicate name is renamed before it
            // reaches the column info.
            final String valueName = getName(file, attribute.getName(), attribute.getId(), nameCache);

            // The branch order matches createAttributeDef and addColumnNames: text, number,
            // boolean, then date-time as the fallback.
            if (choiceSequence != null) {
                textFunctions[i] = createTextFunction(reader, file, extraFile, columnInfo, attributeSource, choiceSequence, required, ok, attributeDef, valueDescription, valueName);
            } else if (typeChoice.getNumber() != null) {
                numberFunctions[i] = createNumberFunction(reader, file, columnInfo, attributeSource, typeChoice, ok, attributeDef, required, valueDescription, valueName);
            } else if (typeChoice.getBoolean() != null ) {
                booleanFunctions[i] = createBooleanFunction(reader, file, columnInfo, attributeSource, typeChoice, ok, attributeDef, required, valueDescription, valueName);
            } else {
                dateTimeFunctions[i] = getDbaseDateTimeFunction(reader, file, dateFormat, columnInfo, attributeSource, typeChoice, ok, attribute, attributeDef, required, valueDescription, valueName);
            }
        }
        // True only if none of the functions reported an error.
        return ok.get();
    }

    /**
     * Creates the text reader with its optional regular expression and enumeration constraints,
     * and adds column info for each dBase column the text expression refers to.
     */
    private static DbaseTextFunction createTextFunction(final DBaseFileReader reader, final ConfigFile file, final ConfigFile extraFile, final ArrayBuilder<TabularConfigFileColumnInfo> columnInfo, final Object source, final AttributeComplexTypeChoiceSequence choiceSequence, final boolean required, final BooleanOutput ok, final AttributeDef attributeDef, final String valueDescription, final String valueName) {
        String expression;
        final AttributeComplexTypeChoiceSequenceChoice choice = choiceSequence.getAttributeComplexTypeChoiceSequenceChoice();
        // Without a configured regular expression the MATCH_ALL pattern is used, so the pattern
        // field is never null.
        final Pattern regex = choice != null && choice.getRegularExpression() != null ? Pattern.compile(choice.getRegularExpression()) : MATCH_ALL;
        final String[] enumerationValues = choice == null ? strings.emptyArray() : choice.getEnumerationValue();
        final DbaseTextFunction dbaseTextFunction = new DbaseTextFunction(choiceSequence.getText(), reader, strings.emptyList(), enumerationValues, regex, required, file, extraFile, source);
        if (dbaseTextFunction.isError()) {ok.set(false);}

        // The expression is recorded only for composite expressions; a plain single-column
        // reference gets "", so the column info shows no expression for it.
        expression = !dbaseTextFunction.isSimpleExpression() && dbaseTextFunction.getExpression() != null ? dbaseTextFunction.getExpression() : "";

        // An expression that refers to two columns, such as one combining a name and an id, adds
        // two entries that share the same attribute, name and constraints.
        dbaseTextFunction
                .getDbaseColumns()
                .forEach(column -> columnInfo
                        .add(new TabularConfigFileColumnInfo(column.getName(), valueName, attributeDef, required, enumerationValues, regex, expression,
                                valueDescription)));
        return dbaseTextFunction;
    }

    /**
     * Number variant of the text case: no enumeration or pattern, so every column entry gets an
     * empty array and MATCH_ALL.
     */
    @NotNull
    private static DbaseNumberFunction createNumberFunction(final DBaseFileReader reader, final ConfigFile file, final ArrayBuilder<TabularConfigFileColumnInfo> columnInfo, final Object source, final AttributeComplexTypeChoice typeChoice, final BooleanOutput ok, final AttributeDef attributeDef, final boolean required, final String valueDescription, final String valueName) {
        final DbaseNumberFunction dbaseNumberFunction = new DbaseNumberFunction(typeChoice.getNumber(), reader, file, source);
        if (dbaseNumberFunction.isError()) {ok.set(false);}

        // As for text, only non-simple expressions are recorded, and null is normalised to "".
        final String expression = !dbaseNumberFunction.isSimpleExpression() && dbaseNumberFunction.getExpression() != null ? dbaseNumberFunction.getExpression() : "";

        dbaseNumberFunction
                .getDbaseColumns()
                .forEach(column -> columnInfo
                        .add(new TabularConfigFileColumnInfo(column.getName(), valueName, attributeDef, required, strings.emptyArray(), MATCH_ALL, expression,
                                valueDescription)));
        return dbaseNumberFunction;
    }

    /**
     * A boolean reads at most one dBase column, so at most one column-info entry is added, and it
     * never carries an expression.
     */
    private static DbaseBooleanFunction createBooleanFunction(final DBaseFileReader reader, final ConfigFile file, final ArrayBuilder<TabularConfigFileColumnInfo> columnInfo, final Object source, final AttributeComplexTypeChoice typeChoice, final BooleanOutput ok, final AttributeDef attributeDef, final boolean required, final String valueDescription, final String valueName) {
        final DbaseBooleanFunction dbaseBooleanFunction = new DbaseBooleanFunction(typeChoice.getBoolean(), reader, file, source);
        if (dbaseBooleanFunction.isError()) {ok.set(false);}

        // When the function has no column, for example after a configuration error, no column info
        // is added.
        if (dbaseBooleanFunction.getDBaseColumn() != null ) {
            final String name = dbaseBooleanFunction.getDBaseColumn().getName();
            columnInfo.add(new TabularConfigFileColumnInfo(name, valueName, attributeDef, required, strings.emptyArray(), MATCH_ALL, "", valueDescription));
        }
        return dbaseBooleanFunction;
    }

    /**
     * Date-time variant; the shared dateFormat is handed to the function, which parses the column
     * values with it.
     */
    private static DbaseDateTimeFunction getDbaseDateTimeFunction(final DBaseFileReader reader, final ConfigFile file, final FastDateFormat dateFormat, final ArrayBuilder<TabularConfigFileColumnInfo> columnInfo, final Object source, final AttributeComplexTypeChoice typeChoice, final BooleanOutput ok, final AttributeComplexType attribute, final AttributeDef attributeDef, final boolean required, final String valueDescription, final String valueName) {
        String expression;
        assert typeChoice.getDateTime() != null;
        final DbaseDateTimeFunction dbaseDateTimeFunction = new DbaseDateTimeFunction(dateFormat, typeChoice.getDateTime(), reader, strings.emptyList(), file, source);
        if (dbaseDateTimeFunction.isError()) {ok.set(false);}

        expression = !dbaseDateTimeFunction.isSimpleExpression() && dbaseDateTimeFunction.getExpression() != null ? dbaseDateTimeFunction.getExpression() : "";

        dbaseDateTimeFunction
        .getDbaseColumns()
        .forEach(column -> columnInfo
                .add(new TabularConfigFileColumnInfo(column.getName(), valueName, attributeDef, required, strings.emptyArray(), MATCH_ALL, expression,
                        valueDescription)));
        return dbaseDateTimeFunction;
    }

    /**
     * Returns the attribute's display name, made unique within one createDbfFunctions call. The
     * cache maps names to ids; an attribute without a name records its id under itself and gets
     * null.
     */
    @Nullable
    private static String getName(ConfigFile file, @Nullable String name, final String id, final HashMap<String, String> nameCache) {
        // Because the id is stored as a key, a later attribute whose configured name equals this
        // id counts as a duplicate of it.
        if (name == null ) {
            nameCache.put(id, id);
            return null;
        }
        // putIfAbsent returns the previous id only when the name is already taken; the first
        // attribute with a name keeps it unchanged.
        final String previousId = nameCache.putIfAbsent(name, id);
        if (previousId == null) {
            return name;
        }
        // Example: the cache holds A to a1 and B to b1, and attribute a2 is named A. The size is
        // then 2, so a2 becomes "A 2" and is stored under that new name.
        log.error("Config.Error: Duplicate attribute name %s configured for attribute %s and %s%n%s", name, id, previousId, file);
        final String newName = name + " " + nameCache.size();
        nameCache.put(newName, id);
        return newName;
    }

    /**
     * Collects into columns the names of every %...% tag used in the attribute expressions, for
     * all four attribute types; an absent sequence adds nothing.
     */
    static void addColumnNames(@Nullable AttributesSequence sequence, final Collection<String> columns) throws ParseException {
        if (sequence == null) return;
        forEach(sequence.getAttribute(), attribute -> addColumnNames(attribute, columns));
    }

    /**
     * Dispatches on the same choice order as createAttributeDef and passes the expression text of
     * the present branch.
     */
    private static void addColumnNames(final AttributeComplexType attribute, final Collection<String> columns) throws ParseException {
        final AttributeComplexTypeChoice typeChoice = attribute.getAttributeComplexTypeChoice();
        if (typeChoice.getAttributeComplexTypeChoiceSequence() != null) {
            addColumnNames(typeChoice.getAttributeComplexTypeChoiceSequence().getText(), columns);
        } else if (typeChoice.getNumber() != null ) {
            addColumnNames(typeChoice.getNumber(), columns);
        } else if (typeChoice.getBoolean() != null ) {
            addColumnNames(typeChoice.getBoolean(), columns);
        } else {
            assert typeChoice.getDateTime() != null;
            addColumnNames(typeChoice.getDateTime(), columns);
        }
    }

    /**
     * replaceTags calls the lambda for each tag between % delimiters. The replacement text is
     * thrown away, so only the collected tag names matter. For "%NAME% (%ID%)" this adds NAME and
     * then ID; duplicates are kept if columns allows them.
     */
    private static void addColumnNames(final String text, final Collection<String> columns) throws ParseException {
        replaceTags(text, '%', '%', tag -> {
            columns.add(tag);
            return "";
        });
    }

    /**
     * Reads the current dBase row through the function of each attribute and stores the value at
     * valueIndex. Missing text is skipped, while number, boolean and date-time values are always
     * stored, including their missing markers.
     */
    static void parseAttributes(
            final Attributes attributes,
            final int valueIndex,
            final AttributeDef[] attributeDefs,
            final DbaseTextFunction[] textFunctions,
            final DbaseNumberFunction[] numberFunctions,
            final DbaseBooleanFunction[] booleanFunctions,
            final DbaseDateTimeFunction[] dateTimeFunctions,
            final Deduplicator deduplicator) throws IOException {
        for (int i = 0; i < attributeDefs.length; i++) {
            final AttributeDef attributeDef = attributeDefs[i];
            final DbaseTextFunction textFunction = textFunctions[i];
            final DbaseNumberFunction numberFunction = numberFunctions[i];
            final DbaseBooleanFunction booleanFunction = booleanFunctions[i];
            final DbaseDateTimeFunction dateTimeFunction = dateTimeFunctions[i];
            // The first non-null function decides the type, which is why createDbfFunctions must
            // leave the other three array entries null.
            if (textFunction != null) {
                // Blank text becomes null and is not stored, so no empty string is ever kept as a
                // value.
                final String text = trimToNull(textFunction.readText());
                if (text != null) {
                    // For valueIndex 0 the count is not touched. For valueIndex 2 the count is
                    // raised to 3 before storing, so the slot exists before initText writes into
                    // it.
                    if (valueIndex > 0) {attributes.updateValueCount(attributeDef, valueIndex+1);}
                    attributes.initText(attributeDef, valueIndex, deduplicator.intern(tryCompact(text, true)));
                }
            } else if (numberFunction != null) {
                // Unlike text, a missing number is still stored, so the value count grows even for
                // an empty cell.
                if (valueIndex > 0) {attributes.updateValueCount(attributeDef, valueIndex+1);}
                attributes.initNumber(attributeDef, valueIndex, numberFunction.readNumber());
            } else if (booleanFunction != null ){
                if (valueIndex > 0) {attributes.updateValueCount(attributeDef, valueIndex+1);}
                attributes.initBoolean(attributeDef, valueIndex, booleanFunction.readBoolean());
            } else {
                assert dateTimeFunction != null;
                if (valueIndex > 0) {attributes.updateValueCount(attributeDef, valueIndex+1);}
                // Long.MIN_VALUE is the default for a missing date-time; isScalarNonEmptyAttribute
                // and getValue treat that same value as empty.
                attributes.initDateTime(attributeDef, valueIndex, dateTimeFunction.readDateTime(Long.MIN_VALUE));
            }
        }
    }

    /**
     * Variant for values that vary over time: each value is stored on the location for the given
     * period. Text goes through a per-attribute cache so that repeated equal texts in consecutive
     * rows reuse one interned sequence. Text is not trimmed here, and value counts are not
     * updated.
     */
    static void parseAttributes(
            final Location location,
            final Period period,
            final int valueIndex,
            final AttributeDef[] attributeDefs,
            final DbaseTextFunction[] textFunctions,
            final DbaseNumberFunction[] numberFunctions,
            final DbaseBooleanFunction[] booleanFunctions,
            final DbaseDateTimeFunction[] dateTimeFunctions,
            final String[] valueStrings,
            final CharSequence[] valueSequences,
            final Deduplicator deduplicator) throws IOException {
        for (int i = 0; i < attributeDefs.length; i++) {
            final AttributeDef attributeDef = attributeDefs[i];
            final DbaseTextFunction textFunction = textFunctions[i];
            final DbaseNumberFunction numberFunction = numberFunctions[i];
            final DbaseBooleanFunction booleanFunction = booleanFunctions[i];
            final DbaseDateTimeFunction dateTimeFunction = dateTimeFunctions[i];
            // getIntern may return null, and that null is passed on to initAttributeText
            // unchanged.
            if (textFunction != null) {
                location.initAttributeText(attributeDef, period, valueIndex, getIntern(deduplicator, textFunction, valueStrings, valueSequences, i));
            } else if (numberFunction != null) {
                location.initAttributeNumber(attributeDef, period, valueIndex, numberFunction.readNumber());
            } else if (booleanFunction != null ){
                location.initAttributeBoolean(attributeDef, period, valueIndex, booleanFunction.readBoolean());
            } else {
                assert dateTimeFunction != null;
                location.initAttributeDateTime(attributeDef, period, valueIndex, dateTimeFunction.readDateTime(Long.MIN_VALUE));
            }
        }
    }

    /**
     * The caller owns valueStrings and valueSequences, one slot per attribute index, and keeps
     * them across rows. They hold the last raw text and its interned form, so an unchanged value
     * skips compaction and interning.
     */
    @Nullable
    private static CharSequence getIntern(final Deduplicator deduplicator, final DbaseTextFunction textFunction, final String[] valueStrings, final CharSequence[] valueSequences, final int i) throws IOException {
        final String text = textFunction.readText();
        if (text == null) return null;
        // The comparison uses the raw text. Two texts that would compact to the same value but
        // differ in raw form are still re-interned, and the deduplicator then returns the shared
        // instance.
        if (TextUtils.equals(text, valueStrings[i])) {
            return valueSequences[i];
        } else {
            final CharSequence result = deduplicator.intern(tryCompact(text, true));
            valueStrings[i] = text;
            valueSequences[i] = result;
            return result;
        }
    }

    /**
     * Chooses and orders the export columns. First come all defs whose id starts with CSV_EXPORT_,
     * then every other def that has no CSV_EXPORT_ twin. Only defs with a scalar value on at least
     * one location are kept.
     */
    private static AttributeDef[] getCsvExportAttributeDefs(final AttributeDefs attributeDefs, final Attributes[] attributesList) {
        final AttributeDef[] result = AttributeDef.clasz.newArray(attributeDefs.size());
        int j = 0;
        for (int i = 0, defsSize = attributeDefs.size(); i < defsSize; i++) {
            final AttributeDef attributeDef = attributeDefs.get(i);
             // The prefix is matched case-sensitively, and these defs come first in the order they
             // have in attributeDefs.
             if (attributeDef.getId().startsWith("CSV_EXPORT_") && isScalarNonEmptyAttribute(attributesList, attributeDef)) {
                result[j++] = attributeDef;
            }
        }
        // Second pass: ordinary attributes are appended after all prefixed ones, so the column
        // order is not simply the def order.
        for (int i = 0, defsSize = attributeDefs.size(); i < defsSize; i++) {
            final AttributeDef attributeDef = attributeDefs.get(i);
            // The twin lookup uses the upper-cased id and the full def set. So "depth" is left out
            // whenever CSV_EXPORT_DEPTH is defined, even if that twin was dropped for being empty.
            if (!attributeDef.getId().startsWith("CSV_EXPORT_") && attributeDefs.get(String.format("CSV_EXPORT_%s", attributeDef.getId().toUpperCase())) == null && isScalarNonEmptyAttribute(attributesList, attributeDef)) {
                result[j++] = attributeDef;
            }
        }
        return AttributeDef.clasz.resizeArray(result, j);
    }

    /**
     * Scans the attribute sets in order. The result is false as soon as one set holds the
     * attribute as an array before any value is seen, true at the first set with a scalar value,
     * and false when all are empty or the list is empty.
     */
    private static boolean isScalarNonEmptyAttribute(final Attributes[] attributesList, final AttributeDef attributeDef) {
        final AttributeDef.Type type = attributeDef.getType();
        switch (type) {
            case NUMBER -> {
                for (Attributes attributes : attributesList) {
                    if (attributes.isArray(attributeDef)) return false;
                    // The number is cast to float before the NaN check, so a double NaN also
                    // counts as empty.
                    if (Float.isNaN((float) attributes.getNumber(NONE, attributeDef))) continue;
                    return true;
                }
                return false;
            }
            case TEXT -> {
                for (Attributes attributes : attributesList) {
                    if (attributes.isArray(attributeDef)) return false;
                    if (attributes.getText(NONE, attributeDef) == null) continue;
                    return true;
                }
                return false;
            }
            case BOOLEAN -> {
                for (Attributes attributes : attributesList) {
                    if (attributes.isArray(attributeDef)) return false;
                    if (attributes.getBoolean(NONE, attributeDef) == null) continue;
                    return true;
                }
                return false;
            }
            case DATETIME -> {
                for (Attributes attributes : attributesList) {
                    if (attributes.isArray(attributeDef)) return false;
                    // Long.MIN_VALUE is the missing marker stored by parseAttributes.
                    if (attributes.getDateTime(NONE, attributeDef) == MIN_VALUE) continue;
                    return true;
                }
                return false;
            }
            default -> throw new RuntimeException();
        }
    }

    /**
     * Writes a .csv file next to exportedFile, with one header row and then one row per attribute
     * set. Fields are separated by ',' and quoted with '"'.
     */
    public static void exportAsCsvFile(final File exportedFile, final Charset fewsCharset, final AttributeDefs attributeDefs, final Attributes[] attributesList) throws Exception {
        final File csvFile = getFileWithOtherExtension(exportedFile, "csv");
        // Any earlier export is removed first, so a run that writes no rows does not leave an old
        // file behind.
        deleteIfExists(csvFile);
        final AttributeDef[] csvExportAttributeDefs = getCsvExportAttributeDefs(attributeDefs, attributesList);
        final String[] fields = Clasz.strings.newArray(csvExportAttributeDefs.length);
        // The writer belongs to the transaction, and commit is the last statement, reached only
        // when every row has been written.
        try (
                Transaction transaction = new Transaction();
                LineWriter output = new LineWriter(csvFile, fewsCharset, transaction)
        ) {
            // write header
            for (int columnIndex = 0; columnIndex < csvExportAttributeDefs.length; columnIndex++) {
                final AttributeDef csvExportAttributeDef = csvExportAttributeDefs[columnIndex];
                // Header names drop the CSV_EXPORT_ prefix, so the twin CSV_EXPORT_DEPTH appears
                // as DEPTH.
                fields[columnIndex] = replaceAll(csvExportAttributeDef.getId(), "CSV_EXPORT_", "");
            }
            output.writeLine(fields, ',', '"');
            // write values
            for (final Attributes attributes : attributesList) {
                for (int columnIndex = 0; columnIndex < csvExportAttributeDefs.length; columnIndex++) {
                    final AttributeDef csvExportAttributeDef = csvExportAttributeDefs[columnIndex];
                    fields[columnIndex] = getText(attributes, csvExportAttributeDef);
                }
                output.writeLine(fields, ',', '"');
            }
            // Without this commit the transaction is closed uncommitted by try-with-resources.
            transaction.commit();
        }
    }

    /**
     * Formats one cell. An unavailable attribute gives "", a single value gives its text, which
     * may be null, and several values are joined inside braces.
     */
    @Nullable
    private static String getText(final Attributes attributes, final AttributeDef attributeDef) {
        // "" rather than null, so a location without the attribute gives an empty field.
        if (!attributes.isAvailable(attributeDef)) return "";
        final int valueCount = attributes.getValueCount(NONE, attributeDef);
        // A count of 1 returns getText directly; every other count takes the brace form built
        // below.
        if (valueCount == 1) return attributes.getText(NONE, attributeDef);
        final CharSequence[] texts = Clasz.charSequences.newArray(valueCount);
        for (int i = 0; i < texts.length; i ++) {
            texts[i] = attributes.getTextAsCharSequence(NONE, attributeDef, i);
        }
        // Example: the values 3 and 5 give "{3; 5}".
        return "{"+ join(texts, "; ") + "}";
    }

    /**
     * Returns the defs of the attribute columns of a time-series table, in column order. Columns
     * without an attribute id are skipped, and an id without a def is logged and left out.
     */
    public static AttributeDef[] getHeaderAttributeDefs(final AttributeDefs attributeDefs, @Nullable final TimeSeriesTableMetadata tableMetadata) {
        if (tableMetadata == null) {
            return AttributeDef.clasz.emptyArray();
        }
        final int attributeColumnCount = tableMetadata.getAttributeColumnCount();
        if (attributeColumnCount == 0) {
            return AttributeDef.clasz.emptyArray();
        }
        // Sized for all attribute columns; an unknown id leaves a trailing slot unused, and
        // resizeArray trims it.
        final AttributeDef[] attributeDefArray = new AttributeDef[attributeColumnCount];
        int attributeIndex=0;
        // The loop runs over all columns, since attribute columns can sit among the other columns.
        for (int columnIndex = 0, columnCount = tableMetadata.getColumnCount(); columnIndex < columnCount; columnIndex++) {
            final String attributeId = tableMetadata.getColumnAttributeId(columnIndex);
            if (attributeId == null) {
                continue; // not an attribute column
            }
            final AttributeDef attributeDef = attributeDefs.get(attributeId);
            if (attributeDef == null) {
                log.error("Config.Error: Configured attribute %s for column %s not defined", attributeId, tableMetadata.getColumnName(columnIndex));
            } else {
                attributeDefArray[attributeIndex++] = attributeDef;
            }
        }
        // The length equals the number of attribute columns whose def was found.
        return AttributeDef.clasz.resizeArray(attributeDefArray, attributeIndex);
    }

    /**
     * Converts one stored value to a plain object: Double, Boolean, Long, Integer or CharSequence,
     * with null for a missing value. For array attributes the result is always null.
     */
    @Nullable
    public static Object getValue(final Attributes attributes, final AttributeDef attributeDef, final int valueIndex) {
        // Array attributes are refused before the type switch, so valueIndex only picks a value of
        // a scalar attribute.
        if (attributes.isArray(attributeDef)) { return null; }
        switch (attributeDef.getType()) {
            case NUMBER -> {
                final double value = attributes.getNumber(NONE, attributeDef, valueIndex);
                if (Double.isNaN(value)) {return null;}
                return value;
            }
                case TEXT -> {
                final CharSequence text = attributes.getTextAsCharSequence(NONE, attributeDef, valueIndex);
                if (text == null) return null;
                assert !text.isEmpty();
                // A lone "0" becomes the Integer 0, which the leading-zero check below would
                // otherwise keep as text.
                if (TextUtils.equals(text, "0")) {
                    return 0;
                }
                // Texts such as "007" stay text so that the leading zeros are kept.
                if (text.charAt(0) == '0') return text;
                // Integer.MIN_VALUE is the failure result of tryParseInt. "42" becomes 42 and "4a"
                // stays text; the literal text "-2147483648" also stays text, because it equals
                // that result.
                int intValue = tryParseInt(text.toString(), 0, text.length(), Integer.MIN_VALUE);
                if (intValue != Integer.MIN_VALUE) return intValue;
                return text;
            }
            case BOOLEAN -> {
                return attributes.getBoolean(NONE, attributeDef, valueIndex);
            }
            case DATETIME -> {
                final long dateTime = attributes.getDateTime(NONE, attributeDef, valueIndex);
                if (dateTime == MIN_VALUE) {return null;}
                return dateTime;
            }
            default -> throw new RuntimeException("switch missing");
        }
    }

    /**
     * For each attribute, returns the distinct values found across all providers at the given
     * time. A null is added to the set when some provider lacks the value. No providers gives an
     * empty map.
     */
    public static Map<AttributeDef, Object[]> getValues(
            final UnmodifiableList<? extends AttributesProvider> attributesProviders, final long time) {
        final Map<AttributeDef, Object[]> result;
        if (attributesProviders.isEmpty()) {
            result = emptyMap();
        } else {
            // The defs of the first provider give the array sizes and the indexes, so every
            // provider must use the same def set.
            final AttributeDefs attributeDefs = attributesProviders.get(0).getAttributes(time).getDefs();
            // collectValues fills valueSets per def index and counts in counts how many providers
            // contributed to each. A set left null means that no provider contributed to it.
            final Set<Object>[] valueSets = unchecked(new Set[attributeDefs.size()]);
            final int counts[] = new int[attributeDefs.size()];
            // The same time is passed to every provider, so all values are taken at one moment.
            attributesProviders.forEach(attributesProvider -> attributesProvider.getAttributes(time).collectValues(valueSets, counts));
            result = new HashMap<>();
            for (int attributeIndex = 0; attributeIndex < valueSets.length; attributeIndex++) {
                final Set<Object> values = valueSets[attributeIndex];
                if (values == null) continue;
                // Example: with 3 providers and a count of 2 for an attribute, null is added to
                // mark the provider that lacks it.
                if (counts[attributeIndex] != attributesProviders.size()) values.add(null);
                extend(result, attributeDefs.get(attributeIndex), Clasz.objects.newArrayFrom(values));
                // The set is released once its values have been copied to the array.
                valueSets[attributeIndex] = null;
            }
        }
        return result;
    }

    /**
     * Orders two providers by one attribute at the given time. Numbers use Double.compare, so NaN
     * sorts after all real values. Date-times use Long.compare, so a missing value (MIN_VALUE)
     * sorts first.
     */
    public static int compare(final AttributesProvider attributesProvider, final AttributesProvider other, final AttributeDef attributeDef, final long time) {
        switch (attributeDef.getType()) {
            case NUMBER -> {
                // Each call gets the attributes of both providers again, once per comparison.
                return Double.compare(attributesProvider.getAttributes(time).getNumber(NONE, attributeDef), other.getAttributes(time).getNumber(NONE, attributeDef));
            }
            case TEXT -> {
                return ObjectUtils.compare(attributesProvider.getAttributes(time).getText(NONE, attributeDef), other.getAttributes(time).getText(NONE, attributeDef));
            }
            case BOOLEAN -> {
                return ObjectUtils.compare(attributesProvider.getAttributes(time).getBoolean(NONE, attributeDef), other.getAttributes(time).getBoolean(NONE, attributeDef));
            }
            case DATETIME -> {
                return Long.compare(attributesProvider.getAttributes(time).getDateTime(NONE, attributeDef), other.getAttributes(time).getDateTime(NONE, attributeDef));
            }
            default -> throw new RuntimeException("unknown type " + attributeDef.getType());
        }
    }

    /**
     * Returns the sorted times at which the attribute should be sampled for the period: the change
     * times found inside it, plus one time before the first of them. If there are none, the period
     * start is used, provided the attribute has change times at all.
     */
    public static long[] getChangeTimes(final Period period, final LocationSet locationSet, final AttributeDef attributeDef) {
        // first find change times during period
        final TimeSet changeTimes = new TimeSet();
        // The attribute is passed in a one-element array because findAttributeChangeTimes takes a
        // set of defs.
        locationSet.findAttributeChangeTimes(period, changeTimes, new AttributeDef[] {attributeDef}, true, true);
        if (changeTimes.isEmpty()) {
            final TimeSet beforeChangeTimes = new TimeSet();
            locationSet.findAttributeChangeTimes(ANY_TIME, beforeChangeTimes, new AttributeDef[] {attributeDef}, true, true);
            if (beforeChangeTimes.isEmpty()) return longs.emptyArray();
            // No change inside the period, but the attribute has change times elsewhere, so its
            // one value during the period is sampled at the start.
            changeTimes.add(period.getStartTime());
        } else {
            // Example: changes at 100 and 200 give [99, 100, 200]; 99 samples the value that held
            // before the first change.
            changeTimes.add(changeTimes.getMin()-1);
        }
        return changeTimes.toSortedArray();
    }

    /**
     * Returns the non-NaN chainage of attributeDef on the containing line whose change time is
     * closest to lastChainageChange. Without change times in the period, the value at the period
     * start is returned. If every value found is NaN, the result is NaN.
     */
    public static double getRecentChainage(final long lastChainageChange, final AttributeDef attributeDef, final AttributeDef[] containingLineAttributeDefs, final Location containingLine, Period period) {
        // first find change times during period
        final TimeSet changeTimes = new TimeSet();
        containingLine.findChangeTimes(period, false, false, containingLineAttributeDefs, LocationRelation.clasz.emptyArray(), changeTimes);
        // Falls back to the attributes at the period start, which may themselves be NaN.
        if (changeTimes.isEmpty()) return containingLine.getAttributes(period.getStartTime()).getNumber(NONE, attributeDef);

        // Long.MAX_VALUE makes the first valid change time win the first comparison.
        long delta = Long.MAX_VALUE;
        double chainage = Double.NaN;
        for (final long changeTime : changeTimes.toSortedArray()) {
            final double newChainage = containingLine.getAttributes(changeTime).getNumber(NONE, attributeDef);
            if (!Double.isNaN(newChainage)) {
                long newDelta = Math.abs(changeTime - lastChainageChange);
                // The times are ascending and the test is <=, so on a tie the later change time
                // wins. Example: with lastChainageChange 150, the times 100 and 200 are both 50
                // away, and the value at 200 is returned.
                if (newDelta <= delta) {
                    chainage = newChainage;
                    delta = newDelta;
                }
            }
        }
        // NaN when no change time in the period had a numeric chainage.
        return chainage;
    }

}

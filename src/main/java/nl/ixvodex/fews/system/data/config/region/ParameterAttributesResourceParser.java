/*
 * Reads a dBase attributes table row by row, resolves each row's parameter id against the given
 * parameters and stores the row's attribute values on that parameter. The constructor prepares the
 * attribute definitions, and parse binds the reader and builds the column functions before reading
 * any row. parse also records the parameter indices seen, the columns used and the ids resolved by
 * expression, so getTabularConfigFileInfo reports a full picture only after parse has run.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.AttributesSequence;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Deduplicator;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableSet;
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Parses parameter attributes resource files to set attributes on parameters. */
final class ParameterAttributesResourceParser {
    private static final Logger log = LogManager.getLogger();

    private final String castorId;
    private final AttributesSequence castor;
    private final ConfigFile parameterFile;
    private final ConfigFile csvFile;
    private final AttributeDef[] attributeDefs;
    private final FastDateFormat dateFormat;

    /**
     * Stays null until parse assigns it; initDbfFunctions and createTextFunction assert it is set,
     * so they may only run from parse.
     */
    @Nullable
    private DBaseFileReader dBaseFileReader = null;
    private DbaseTextFunction parameterIdDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction[] attributeDbfTextFunctions = DbaseTextFunction.clasz.emptyArray();
    private DbaseNumberFunction[] attributeDbfNumberFunctions = DbaseNumberFunction.clasz.emptyArray();
    private DbaseBooleanFunction[] attributeDbfBooleanFunctions = DbaseBooleanFunction.clasz.emptyArray();
    private DbaseDateTimeFunction[] attributeDbfDateTimeFunctions = DbaseDateTimeFunction.clasz.emptyArray();
    /**
     * Counts rows per parameter, so several rows for one parameter fill successive value slots
     * instead of overwriting each other.
     */
    private final ObjectCounter<Parameter> valueIndices = Parameter.clasz.newCounter(10);
    /**
     * Holds the index of every parameter that received at least one row; getTabularConfigFileInfo
     * compares its size against the index range.
     */
    private final IntSet indexSet = new IntSet(); // of parameter indices
    private final ArrayBuilder<TabularConfigFileColumnInfo> columnInfos = TabularConfigFileColumnInfo.clasz.newArrayBuilder();
    private final ArrayBuilder<String> expressionIds = Clasz.strings.newArrayBuilder();

    ParameterAttributesResourceParser(AttributeDefs attributeDefs, String castorId, AttributesSequence castor, ConfigFile parameterFile, ConfigFile csvFile, Set<String> ids, FastDateFormat dateFormat) {
        Arguments.require.notNull(castorId).notNull(castor).notNull(parameterFile).notNull(csvFile).notNull(ids);
        this.castorId = castorId;
        this.castor = castor;
        this.parameterFile = parameterFile;
        this.csvFile = csvFile;
        this.attributeDefs = AttributeUtils.createAttributeDefs(2, attributeDefs, castor, new HashSet<>(ids), parameterFile, "parameter %s");
        this.dateFormat = dateFormat;
    }

    public void parse(DBaseFileReader dBaseFileReader, EntrySet<Parameter> parameters, int parameterOffset, Deduplicator deduplicator) throws IOException {
        this.dBaseFileReader = dBaseFileReader;
        // The functions read columns of this reader, so they must be built after the reader is
        // stored and before the first next().
        this.initDbfFunctions();

        ConfigFile errorFile = null;
        while (this.dBaseFileReader.next()) {
            final String parameterId = this.parameterIdDbfFunction.readText();
            // Looks the parameter up by the hash of its id, then confirms the match with idEquals.
            final Parameter parameter = parameters.get(
                    Parameter.calculateHashCode(parameterId),
                    parameterId,
                    (other, id) -> other.idEquals(id));

            // Parameters with an index below the offset belong to groups loaded earlier, so their
            // rows are reported as errors just like unknown ids.
            if (parameter != null && parameter.getIndex() >= parameterOffset) {
                this.indexSet.add(parameter.getIndex());
                if (!this.parameterIdDbfFunction.isSimpleExpression()) {
                    this.expressionIds.add(parameter.getId());
                }
                // If increment returns the new count, three rows for one parameter get value
                // indices 0, 1 and 2.
                final int valueIndex = this.valueIndices.increment(parameter) - 1;
                AttributeUtils.parseAttributes(
                        parameter.getAttributes(),
                        valueIndex,
                        this.attributeDefs,
                        this.attributeDbfTextFunctions,
                        this.attributeDbfNumberFunctions,
                        this.attributeDbfBooleanFunctions,
                        this.attributeDbfDateTimeFunctions,
                        deduplicator);
            } else {
                // The error file is found on the first failing row and reused afterwards; the loop
                // keeps the config file of the last parameter at or above the offset, and it stays
                // null when there is none.
                if (errorFile == null) {
                    for (Parameter p : parameters) {
                        if (p.getIndex() >= parameterOffset) {
                            // only error for specific parameter group
                            errorFile = p.getConfigFile();
                        }
                    }
                }

                log.error("Config.Error: Parameter %s from attributes file not present in parameters file %n%s%n%s", parameterId, dBaseFileReader, errorFile);
            }
        }
    }

    private void initDbfFunctions() {
        this.parameterIdDbfFunction = this.createTextFunction(this.castorId);
        // One slot per attribute definition in each array; createDbfFunctions fills the slots that
        // match each definition's type.
        this.attributeDbfTextFunctions = DbaseTextFunction.clasz.newArray(this.attributeDefs.length);
        this.attributeDbfNumberFunctions = DbaseNumberFunction.clasz.newArray(this.attributeDefs.length);
        this.attributeDbfBooleanFunctions = DbaseBooleanFunction.clasz.newArray(this.attributeDefs.length);
        this.attributeDbfDateTimeFunctions = DbaseDateTimeFunction.clasz.newArray(this.attributeDefs.length);
        assert this.dBaseFileReader != null;
        AttributeUtils.createDbfFunctions(
                this.dBaseFileReader,
                this.castor,
                this.attributeDefs,
                this.attributeDbfTextFunctions,
                this.attributeDbfNumberFunctions,
                this.attributeDbfBooleanFunctions,
                this.attributeDbfDateTimeFunctions,
                this.parameterFile,
                this.csvFile,
                this.dateFormat,
                this.columnInfos,
                "parameter attributes");
    }

    /**
     * Builds a text function that evaluates the expression against the current reader and
     * registers every dBase column it reads as an id column; a null expression gives NONE and
     * registers nothing.
     */
    private DbaseTextFunction createTextFunction(@Nullable String expr) {
        if (expr == null)
            return DbaseTextFunction.NONE;

        assert this.dBaseFileReader != null;
        final DbaseTextFunction f = new DbaseTextFunction(
                expr, this.dBaseFileReader, Clasz.strings.emptyList(),
                this.parameterFile,
                TextUtils.lazyFormat(
                        "%s defined for separate attributes resource in parameter file %s",
                        this.castorId,
                        this.parameterFile));
        // The expression is stored with the column info only when it is not a simple column
        // reference, otherwise an empty string is stored.
        final String functionString = !f.isSimpleExpression() && f.getExpression() != null ? f.getExpression() : "";
        f.getDbaseColumns().forEach(c -> this.columnInfos.add(new TabularConfigFileColumnInfo(
                c.getName(),
                null,
                AttributeDef.Predefined.REFERENCED_ID,
                LocationRelation.NONE,
                true,
                functionString,
                "id")));
        return f;
    }

    /**
     * Must be called after parse, because it builds from the column infos, indices and expression
     * ids gathered there.
     */
    TabularConfigFileInfo getTabularConfigFileInfo(IntRange parametersIndexRange) {
        final UnmodifiableSet<TabularConfigFileColumnInfo> columnInfoSet = new UnmodifiableSet<>(
                this.columnInfos.build(),
                i -> i.getColumnName().hashCode());
        // Only counts are compared: when as many indices were seen as the range holds, null is
        // passed to mean the whole range, otherwise the seen indices are passed as a subset.
        final IntSet indicesSubSet = indexSet.size() == parametersIndexRange.size() ? null : indexSet;

        return new TabularConfigFileInfo(
                parameterFile,
                csvFile,
                columnInfoSet,
                parametersIndexRange,
                indicesSubSet,
                this.expressionIds.build(),
                Clasz.strings.emptyArray(),
                null,
                null,
                8);
    }
}

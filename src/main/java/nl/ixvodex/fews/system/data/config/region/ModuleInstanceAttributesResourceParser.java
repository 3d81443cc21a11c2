/*
 * Reads module instance attributes from a dBase table named by a separate attributes resource.
 * Each row's values are stored on the matching module instance descriptor. The constructor
 * resolves the attribute definitions once. parse must then be called with a reader; it first
 * builds the column reader functions and then walks the rows. After that, getTabularConfigFileInfo
 * describes the columns, descriptor indices and expression ids gathered. Rows whose id is empty,
 * or whose id names no known descriptor at or above minIndex, are logged and skipped. A descriptor
 * that appears in several rows receives successive value indices.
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

final class ModuleInstanceAttributesResourceParser {
    private static final Logger log = LogManager.getLogger();

    private final String castorId;
    private final AttributesSequence castor;
    private final ConfigFile moduleInstanceDescriptorFile;
    private final ConfigFile csvFile;
    private final AttributeDef[] attributeDefs;
    private final FastDateFormat dateFormat;
    @Nullable
    private DBaseFileReader dBaseFileReader = null;
    private DbaseTextFunction idDbfFunction = DbaseTextFunction.NONE;
    /**
     * Placeholders until initDbfFunctions replaces them with arrays sized to attributeDefs, one
     * slot per attribute.
     */
    private DbaseTextFunction[] attributeDbfTextFunctions = DbaseTextFunction.clasz.emptyArray();
    private DbaseNumberFunction[] attributeDbfNumberFunctions = DbaseNumberFunction.clasz.emptyArray();
    private DbaseBooleanFunction[] attributeDbfBooleanFunctions = DbaseBooleanFunction.clasz.emptyArray();
    private DbaseDateTimeFunction[] attributeDbfDateTimeFunctions = DbaseDateTimeFunction.clasz.emptyArray();
    /**
     * Counts the rows seen per descriptor; the count selects each row's value slot within that
     * descriptor's attributes.
     */
    private final ObjectCounter<ModuleInstanceDescriptor> valueIndices = ModuleInstanceDescriptor.clasz.newCounter(10);
    /**
     * Indices of the descriptors that received at least one row, later reported as the covered
     * subset.
     */
    private final IntSet indexSet = new IntSet();
    /**
     * Column descriptions: id columns come from createIdFunction and attribute columns from
     * createDbfFunctions.
     */
    private final ArrayBuilder<TabularConfigFileColumnInfo> columnInfos = TabularConfigFileColumnInfo.clasz.newArrayBuilder();
    /**
     * Ids of descriptors whose id column is read through an expression rather than a simple column
     * reference.
     */
    private final ArrayBuilder<String> expressionIds = Clasz.strings.newArrayBuilder();

    ModuleInstanceAttributesResourceParser(final AttributeDefs defs,
                                           final String castorId,
                                           final AttributesSequence castor,
                                           final ConfigFile moduleInstanceDescriptorFile,
                                           final ConfigFile csvFile,
                                           final Set<String> requiredAttributeIds,
                                           final FastDateFormat dateFormat) {
        Arguments.require.notNull(castorId).notNull(castor).notNull(moduleInstanceDescriptorFile).notNull(csvFile).notNull(requiredAttributeIds);
        this.castorId = castorId;
        this.castor = castor;
        this.moduleInstanceDescriptorFile = moduleInstanceDescriptorFile;
        this.csvFile = csvFile;
        this.attributeDefs = AttributeUtils.createAttributeDefs(8, defs, castor, new HashSet<>(requiredAttributeIds), moduleInstanceDescriptorFile, "moduleInstanceDescriptor %s");
        this.dateFormat = dateFormat;
    }

    public void parse(DBaseFileReader dbfReader, EntrySet<ModuleInstanceDescriptor> descriptors,
                      int minIndex, Deduplicator deduplicator) throws IOException {
        dBaseFileReader = dbfReader;
        // The column functions depend on this reader's columns, so they are rebuilt on each parse
        // before any row is read.
        initDbfFunctions();
        String moduleInstanceDescriptor = null;
        while (dBaseFileReader.next()) {
            moduleInstanceDescriptor = idDbfFunction.readText();
            if (moduleInstanceDescriptor == null) {
                log.error("Config.Error: %s is empty%n%s%n%s", idDbfFunction, dbfReader, moduleInstanceDescriptorFile);
                continue;
            }
            // Looks the text up by the descriptor hash of the string, and idEquals then picks the
            // entry whose id matches.
            ModuleInstanceDescriptor descriptor = descriptors.get(ModuleInstanceDescriptor.calculateHashCode(moduleInstanceDescriptor), moduleInstanceDescriptor, (e, s) -> e.idEquals(s));
            // Descriptors below minIndex are treated as absent, so this file only attaches
            // attributes to descriptors from minIndex upward.
            if (descriptor == null || descriptor.getIndex() < minIndex) {
                log.error("Config.Error: ModuleInstanceDescriptor %s from attributes file not present in moduleInstanceDescriptors file %n%s%n%s", moduleInstanceDescriptor, dbfReader, moduleInstanceDescriptorFile);
                continue;
            }
            indexSet.add(descriptor.getIndex());
            if (!idDbfFunction.isSimpleExpression()) {
                expressionIds.add(descriptor.getId());
            }
            // increment returns the updated count, so the first row for a descriptor uses value
            // index 0, the second 1, and so on.
            int valueIndex = valueIndices.increment(descriptor) - 1;
            AttributeUtils.parseAttributes(descriptor.getAttributes(), valueIndex,
                    attributeDefs, attributeDbfTextFunctions, attributeDbfNumberFunctions,
                    attributeDbfBooleanFunctions, attributeDbfDateTimeFunctions, deduplicator);
        }
    }

    private void initDbfFunctions() {
        idDbfFunction = createIdFunction(castorId);
        attributeDbfTextFunctions = DbaseTextFunction.clasz.newArray(attributeDefs.length);
        attributeDbfNumberFunctions = DbaseNumberFunction.clasz.newArray(attributeDefs.length);
        attributeDbfBooleanFunctions = DbaseBooleanFunction.clasz.newArray(attributeDefs.length);
        attributeDbfDateTimeFunctions = DbaseDateTimeFunction.clasz.newArray(attributeDefs.length);

        // parse assigns the reader before calling this method, so the assertion holds on that
        // path.
        assert dBaseFileReader != null;
        // columnInfos is passed here, so attribute columns are listed there alongside the id
        // columns.
        AttributeUtils.createDbfFunctions(dBaseFileReader, castor, attributeDefs, attributeDbfTextFunctions,
                attributeDbfNumberFunctions, attributeDbfBooleanFunctions, attributeDbfDateTimeFunctions,
                moduleInstanceDescriptorFile, csvFile, dateFormat, columnInfos, "module instance attribute");
    }

    private DbaseTextFunction createIdFunction(@Nullable String id) {
        // A null id yields the NONE function, and no id column is recorded.
        if (id == null) {
            return DbaseTextFunction.NONE;
        }
        assert dBaseFileReader != null;
        DbaseTextFunction idDbfFunction = new DbaseTextFunction(id, dBaseFileReader, Clasz.strings.emptyList(), moduleInstanceDescriptorFile,
                TextUtils.lazyFormat("%s %s defined for separate attributes resource in moduleInstanceDescriptor file %s", "id", castorId, moduleInstanceDescriptorFile));
        // Simple or null expressions record an empty string, so only computed ids carry their
        // expression into the column info.
        String expression =  idDbfFunction.isSimpleExpression() || idDbfFunction.getExpression() == null ? "" : idDbfFunction.getExpression();
        // Every dBase column the id function reads is listed as a REFERENCED_ID column labelled
        // "id".
        idDbfFunction.getDbaseColumns().forEach(c -> columnInfos.add(new TabularConfigFileColumnInfo(c.getName(), null, AttributeDef.Predefined.REFERENCED_ID, LocationRelation.NONE, true, expression, "id" )));
        return idDbfFunction;
    }

    /**
     * Meant to run after parse. The index set is passed as null when it has as many entries as
     * intRange. For example, a range of 5 indices with all 5 descriptors seen passes null, while 3
     * of 5 passes the set itself.
     */
    TabularConfigFileInfo getTabularConfigFileInfo(IntRange intRange) {
        return new TabularConfigFileInfo(moduleInstanceDescriptorFile, csvFile, new UnmodifiableSet<TabularConfigFileColumnInfo>(columnInfos.build(), c -> c.getColumnName().hashCode()),
                intRange, indexSet.size() == intRange.size() ? null : indexSet, expressionIds.build(), Clasz.strings.emptyArray(), null, null, 32);
    }
}

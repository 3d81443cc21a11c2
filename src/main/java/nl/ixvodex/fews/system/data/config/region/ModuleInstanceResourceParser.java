/*
 * Turns the rows of a dBase-style table into module instance descriptors, with the column mapping
 * defined by a castor config element. The constructor resolves attribute definitions. parse then
 * binds the reader, builds one read function per configured field, and reads row by row. Each row
 * becomes a descriptor that is appended to an EntrySet shared with earlier files, and groups are
 * added to a shared map as needed. While the functions are built, the columns and expressions in
 * use are collected so that getTabularConfigFileInfo, called after parse, can describe the file's
 * layout.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.ModuleInstanceDescriptorsCsvFileComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Deduplicator;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableSet;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static nl.ixvodex.fews.system.data.config.region.AttributeDef.Predefined.DESCRIPTION;
import static nl.ixvodex.fews.system.data.config.region.AttributeDef.Predefined.EXPRESSION_ID;
import static nl.ixvodex.fews.system.data.config.region.AttributeDef.Predefined.EXPRESSION_NAME;
import static nl.ixvodex.fews.system.data.config.region.AttributeDef.Predefined.GROUP;
import static nl.ixvodex.fews.system.data.config.region.AttributeDef.Predefined.GROUP_NAME;
import static nl.ixvodex.fews.system.data.config.region.AttributeDef.Predefined.NAME;
import static nl.ixvodex.fews.system.data.config.region.AttributeDef.Predefined.SIMULATED_HISTORICAL_ID;
import static nl.ixvodex.fews.system.data.config.region.AttributeDef.Predefined.UPDATE_MODULE_RUN_TIMES_ON_COMPLETION;
import static nl.ixvodex.fews.system.data.config.region.AttributeDef.Predefined.WATER_COACH_EXTERNAL_FORECAST_DELAY_HOURS;
import static nl.ixvodex.fews.system.data.config.region.LocationRelation.NONE;
import static nl.ixvodex.util.Clasz.strings;
import static nl.ixvodex.util.CollectionUtils.extend;
import static nl.ixvodex.util.TextUtils.MATCH_ALL;
import static nl.ixvodex.util.TextUtils.getUtfLen;
import static nl.ixvodex.util.TextUtils.lazyFormat;

public final class ModuleInstanceResourceParser {
    private static final Logger log = LogManager.getLogger();

    private final ConfigFile moduleInstanceDescriptorsConfigFile;
    private final ConfigFile csvConfigFile;
    private final ModuleInstanceDescriptorsCsvFileComplexType castor;
    private final AttributeDefs attributeDefs;

    /**
     * id is passed to map before getPersistentId is read for the same row, so the two calls stay
     * paired per row.
     */
    private final PersistentIds persistentIds;
    private final AttributeDef[] attributeDefArray;
    private final FastDateFormat dateFormat;
    /**
     * Stays null until parse assigns it; the create*Function methods and initDbfFunctions assert
     * it is set.
     */
    private @Nullable DBaseFileReader dBaseFileReader = null;
    /**
     * These NONE defaults are replaced in initDbfFunctions; a field left unconfigured in castor
     * keeps NONE.
     */
    private DbaseTextFunction idDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction nameDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction descriptionDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction simulatedHistoricalModuleInstanceIdFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction groupFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction groupNameFunction = DbaseTextFunction.NONE;
    private DbaseBooleanFunction updateModuleRunTimesOnCompletionDbfFunction = DbaseBooleanFunction.NONE;
    private DbaseNumberFunction waterCoachExternalForecastDelayDaysDbfFunction = DbaseNumberFunction.NONE;
    private DbaseTextFunction[] attributeDbfTextFunctions = DbaseTextFunction.clasz.emptyArray();
    private DbaseNumberFunction[] attributeDbfNumberFunctions = DbaseNumberFunction.clasz.emptyArray();
    private DbaseBooleanFunction[] attributeDbfBooleanFunctions = DbaseBooleanFunction.clasz.emptyArray();
    private DbaseDateTimeFunction[] attributeDbfDateTimeFunctions = DbaseDateTimeFunction.clasz.emptyArray();
    /**
     * Filled only while initDbfFunctions builds the predefined field functions, and read by
     * getTabularConfigFileInfo.
     */
    private final ArrayBuilder<TabularConfigFileColumnInfo> columnInfos = TabularConfigFileColumnInfo.clasz.newArrayBuilder();
    /**
     * Ids that were produced by an expression instead of a plain column, collected row by row.
     */
    private final ArrayBuilder<String> expressionIds = strings.newArrayBuilder();

    ModuleInstanceResourceParser(final ConfigFile moduleInstanceDescriptorsConfigFile,
                                 final ConfigFile csvConfigFile,
                                 final ModuleInstanceDescriptorsCsvFileComplexType castor,
                                 final AttributeDefs attributeDefs,
                                 final PersistentIds persistentIds,
                                 final FastDateFormat dateFormat) {
        this.moduleInstanceDescriptorsConfigFile = moduleInstanceDescriptorsConfigFile;
        this.csvConfigFile = csvConfigFile;
        this.castor = castor;
        this.attributeDefs = attributeDefs;
        this.persistentIds = persistentIds;
        this.attributeDefArray = AttributeUtils.createAttributeDefs(2, attributeDefs, castor.getAttributesSequence(), new HashSet<>(), moduleInstanceDescriptorsConfigFile, "moduleInstanceDescriptors");
        this.dateFormat = dateFormat;
    }

    /**
     * initDbfFunctions must run after the reader is stored, because every function is bound to
     * that reader's columns.
     */
    public void parse(final DBaseFileReader dBaseFileReader,
                      final EntrySet<ModuleInstanceDescriptor> descriptors,
                      final Map<String, ModuleInstanceGroup> groupById) throws IOException {
        this.dBaseFileReader = dBaseFileReader;
        initDbfFunctions();
        // Descriptors below this index came from earlier files, which lets duplicates be reported
        // per source.
        final int moduleInstanceCountProcessedInPreviousConfigFiles = descriptors.size();
        // One deduplicator is shared across all rows of this file during attribute parsing.
        final Deduplicator deduplicator = new Deduplicator();
        while (dBaseFileReader.next()) {
            readModuleInstance(descriptors, moduleInstanceCountProcessedInPreviousConfigFiles, groupById, deduplicator);
        }
    }

    private void readModuleInstance(final EntrySet<ModuleInstanceDescriptor> descriptors,
                                    final int moduleInstanceCountProcessedInPreviousConfigFiles,
                                    final Map<String, ModuleInstanceGroup> groupById,
                                    final Deduplicator deduplicator) throws IOException {
        final String id = TextUtils.intern(idDbfFunction.readText());
        // A row without an id is skipped without logging.
        if (id == null) return;
        // The limit counts UTF bytes, not chars, so an id of 40 two-byte characters (80 bytes) is
        // rejected.
        if (getUtfLen(id) > 64) {
            log.error("Config.Error: Module instance id %s contains more than 64 characters/bytes %n%s%n%s", id, dBaseFileReader, moduleInstanceDescriptorsConfigFile);
            return;
        }
        // The id is recorded and mapped to a persistent id before the character check below, so
        // rejected ids are also registered.
        if (!idDbfFunction.isSimpleExpression()) expressionIds.add(id);
        persistentIds.map(id);
        if (IdsCompressUtils.containsSpecialChar(id) || id.indexOf('~') != -1) {
            log.error("Config.Error: @#$~ are not allowed in moduleInstanceDescriptors id %s%n%s%n%s", id, dBaseFileReader, moduleInstanceDescriptorsConfigFile);
            return;
        }
        final String name = TextUtils.intern(nameDbfFunction.readText(), id);
        final String description = TextUtils.intern(descriptionDbfFunction.readText(), "");
        final String simulatedHistoricalId = TextUtils.intern(simulatedHistoricalModuleInstanceIdFunction.readText());
        final Boolean updateModuleRunTimes = ObjectUtils.defaultIfNull(updateModuleRunTimesOnCompletionDbfFunction.readBoolean(), false);
        // The configured value is rounded to a whole number and then multiplied by 3,600,000 ms
        // per hour, so 1.6 becomes 2 and then 7,200,000 ms.
        final long waterCoachExternalForecastDelay = MathUtils.roundToLong(waterCoachExternalForecastDelayDaysDbfFunction.readNumber()) * 3600000L;
        ModuleInstanceGroup moduleInstanceGroup = getModuleInstanceGroup(groupById);
        // The index is the current size, so it matches the descriptor's position when extend
        // appends it.
        final ModuleInstanceDescriptor descriptor = new ModuleInstanceDescriptor(descriptors.size(), id, persistentIds.getPersistentId(), name, description,
                updateModuleRunTimes, null, moduleInstanceGroup, simulatedHistoricalId,
                waterCoachExternalForecastDelay, new Attributes(attributeDefs, AttributeModifiers.NONE), false, csvConfigFile, persistentIds.getConfigFile());
        try {
            // extend runs first, so a duplicate row never has its attributes parsed into the
            // discarded descriptor.
            descriptors.extend(descriptor);
            AttributeUtils.parseAttributes(descriptor.getAttributes(), 0, attributeDefArray,
                    attributeDbfTextFunctions,
                    attributeDbfNumberFunctions,
                    attributeDbfBooleanFunctions,
                    attributeDbfDateTimeFunctions,
                    deduplicator);
        } catch (final DuplicateException e) {
            final ModuleInstanceDescriptor existingModuleInstanceDescriptor = (ModuleInstanceDescriptor) e.getExistingValue();
            // Example: with 10 descriptors from earlier files (indexes 0 to 9), an existing index
            // of 4 points to an earlier file, while 12 means a repeat within this file.
            if (existingModuleInstanceDescriptor.getIndex() < moduleInstanceCountProcessedInPreviousConfigFiles) {
                log.error("Config.Error: moduleInstanceDescriptors id %s read from %s already defined in %s",
                        existingModuleInstanceDescriptor.getId(),
                        dBaseFileReader,
                        existingModuleInstanceDescriptor.getConfigFile());
                return;
            }
            log.error("Config.Error: Duplicate moduleInstanceDescriptors id %s%n%s%n%s", id, moduleInstanceDescriptorsConfigFile, dBaseFileReader);
        }
    }

    private ModuleInstanceGroup getModuleInstanceGroup(Map<String, ModuleInstanceGroup> groupById) throws IOException {

        // A row without a group id gets ModuleInstanceGroup.NONE.
        @Nullable String groupId = groupFunction.readText();
        if (groupId == null) return ModuleInstanceGroup.NONE;

        @Nullable String groupName = TextUtils.defaultIfNull(groupNameFunction.readText(), groupId);

        ModuleInstanceGroup group = groupById.get(groupId);
        if (group != null) return group;

        // A group id seen for the first time creates a group and registers it in the shared map,
        // so later rows and later files reuse the same instance.
        group = new ModuleInstanceGroup(groupId);
        extend(groupById, groupId, group);
        return group;
    }

    /**
     * Runs once per parse, after the reader is assigned. Only the predefined fields are registered
     * in columnInfos; the expression entries carry a '~' name, which real ids cannot contain.
     */
    private void initDbfFunctions() {
        idDbfFunction = createTextFunction(castor.getId(), "id", AttributeDef.Predefined.ID, true, "id");
        if (!idDbfFunction.isSimpleExpression()) {
            assert idDbfFunction.getExpression() != null;
            columnInfos.add(new TabularConfigFileColumnInfo("~MODULE_INSTANCE_ID", null, EXPRESSION_ID, false, strings.emptyArray(), MATCH_ALL, idDbfFunction.getExpression(), ""));
        }
        nameDbfFunction = createTextFunction(castor.getName(), "name", NAME, false, "name");
        // An unmapped name needs no expression entry, since the name then falls back to the id in
        // readModuleInstance.
        if (!nameDbfFunction.isNone() && !nameDbfFunction.isSimpleExpression()) {
            assert nameDbfFunction.getExpression() != null;
            columnInfos.add(new TabularConfigFileColumnInfo("~MODULE_INSTANCE_NAME", null, EXPRESSION_NAME, false, strings.emptyArray(), MATCH_ALL, nameDbfFunction.getExpression(), "Location Name"));
        }
        descriptionDbfFunction = createTextFunction(castor.getDescription(), "description", DESCRIPTION, false, "description");
        simulatedHistoricalModuleInstanceIdFunction = createTextFunction(castor.getSimulatedHistoricalModuleInstanceId(), "simulatedHistoricalModuleInstanceId", SIMULATED_HISTORICAL_ID, false, "simulatedHistoricalModuleInstanceId");
        groupFunction = createTextFunction(castor.getGroup(), "group", GROUP, false, "group");
        groupNameFunction = createTextFunction(castor.getGroupName(), "groupName", GROUP_NAME, false, "groupName");
        updateModuleRunTimesOnCompletionDbfFunction = createBooleanFunction(castor.getUpdateModuleRunTimesOnCompletion(), "updateModuleRunTimesOnCompletion", UPDATE_MODULE_RUN_TIMES_ON_COMPLETION, false, "updateModuleRunTimesOnCompletion");
        waterCoachExternalForecastDelayDaysDbfFunction = createNumberFunction(castor.getWaterCoachExternalForecastDelayHours(), "waterCoachExternalForecastDelayHours", WATER_COACH_EXTERNAL_FORECAST_DELAY_HOURS, false, "waterCoachExternalForecastDelayHours");

        // These four arrays run parallel to attributeDefArray; createDbfFunctions fills the slot
        // of each index according to the attribute's type.
        attributeDbfTextFunctions = DbaseTextFunction.clasz.newArray(attributeDefArray.length);
        attributeDbfNumberFunctions = DbaseNumberFunction.clasz.newArray(attributeDefArray.length);
        attributeDbfBooleanFunctions = DbaseBooleanFunction.clasz.newArray(attributeDefArray.length);
        attributeDbfDateTimeFunctions = DbaseDateTimeFunction.clasz.newArray(attributeDefArray.length);

        assert dBaseFileReader != null;
        // A fresh builder is passed here, so attribute columns are not added to this parser's
        // columnInfos.
        AttributeUtils.createDbfFunctions(dBaseFileReader,
                castor.getAttributesSequence(),
                attributeDefArray,
                attributeDbfTextFunctions,
                attributeDbfNumberFunctions,
                attributeDbfBooleanFunctions,
                attributeDbfDateTimeFunctions,
                moduleInstanceDescriptorsConfigFile, csvConfigFile, dateFormat,
                TabularConfigFileColumnInfo.clasz.newArrayBuilder(),
                "moduleInstanceDescriptors attribute %s");
    }

    /**
     * Without configured text no reader access happens and NONE is returned. Otherwise each
     * referenced column is recorded together with its expression text, or "" when the text is a
     * plain column reference.
     */
    private DbaseTextFunction createTextFunction(@Nullable final String text, final String columnName, final AttributeDef attributeDef, final boolean required, final String externalAttributeName) {
        if (text == null) return DbaseTextFunction.NONE;
        assert dBaseFileReader != null;
        final DbaseTextFunction function = new DbaseTextFunction(text.trim(), dBaseFileReader, strings.emptyList(), strings.emptyArray(), MATCH_ALL, false, moduleInstanceDescriptorsConfigFile, csvConfigFile, lazyFormat("%s", columnName));
        final String expression = function.isSimpleExpression() || function.getExpression() == null ? "" : function.getExpression();
        function.getDbaseColumns().forEach(column -> columnInfos.add(new TabularConfigFileColumnInfo(column.getName(), null, attributeDef, NONE, required, expression, externalAttributeName)));
        return function;
    }

    /**
     * Mirrors createTextFunction for numeric fields, without the trimming or the extra
     * text-matching arguments.
     */
    private DbaseNumberFunction createNumberFunction(@Nullable final String text, final String columnName, final AttributeDef attributeDef, final boolean required, final String externalAttributeName) {
        if (text == null) return DbaseNumberFunction.NONE;
        assert dBaseFileReader != null;
        final DbaseNumberFunction function = new DbaseNumberFunction(text, dBaseFileReader, moduleInstanceDescriptorsConfigFile, lazyFormat("%s", columnName));
        final String expression = function.isSimpleExpression() || function.getExpression() == null ? "" : function.getExpression();
        function.getDbaseColumns().forEach(column -> columnInfos.add(new TabularConfigFileColumnInfo(column.getName(), null, attributeDef, NONE, required, expression, externalAttributeName)));
        return function;
    }

    private DbaseBooleanFunction createBooleanFunction(@Nullable final String text, final String columnName, final AttributeDef attributeDef, final boolean required, final String externalAttributeName) {
        if (text == null) return DbaseBooleanFunction.NONE;
        assert dBaseFileReader != null;
        final DbaseBooleanFunction function = new DbaseBooleanFunction(text, dBaseFileReader, moduleInstanceDescriptorsConfigFile, lazyFormat("%s", columnName));
        // A boolean function exposes at most one column; when there is none, nothing is recorded
        // for the layout.
        final DBaseColumn column = function.getDBaseColumn();
        if (column == null) return function;
        columnInfos.add(new TabularConfigFileColumnInfo(column.getName(), null, attributeDef, NONE, required, "", externalAttributeName));
        return function;
    }

    /**
     * Column infos are hashed by column name, and the collected expression ids are passed along so
     * expression-derived ids can be told apart.
     */
    TabularConfigFileInfo getTabularConfigFileInfo(final IntRange rowIntervalToRead) {
        final UnmodifiableSet<TabularConfigFileColumnInfo> columnInfos = new UnmodifiableSet<>(
                this.columnInfos.build(),
                columnInfo -> columnInfo.getColumnName().hashCode()
        );
        return new TabularConfigFileInfo(moduleInstanceDescriptorsConfigFile, csvConfigFile, columnInfos, rowIntervalToRead, null, expressionIds.build(), strings.emptyArray(), null, strings.emptyArray(), 32);
    }
}

/*
 * Reads parameter definitions row by row from a dBase-style table and turns each row into a
 * Parameter, attaching it to a ParameterGroup that is either looked up by group id or created and
 * added to the caller's group map. The constructor resolves the attribute definitions once. parse
 * then stores the reader, builds one column function per configured field in initDbfFunctions,
 * prefetches standard names, and reads every row. Each function built also adds column
 * descriptions to columnInfos, and ids produced by non-simple expressions go into expressionIds;
 * getTabularConfigFileInfo packages both, so it reflects the file only after parse has run.
 * Invalid row values are logged as Config.Error, and the row is then either skipped or given a
 * default value.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.ParametersResourceSequence;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef.Predefined;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.Deduplicator;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableSet;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.timeseries.CellMethod;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.StandardName;
import nl.ixvodex.util.timeseries.StandardNameModifier;
import nl.ixvodex.util.timeseries.VerticalPositiveDirection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds per-file state, so a new instance is used for each parameters resource: the column
 * functions, columnInfos and expressionIds are filled by parse and never reset.
 */
final class ParametersResourceParser {
    private static final Logger log = LogManager.getLogger();

    private final ConfigFile parametersConfigFile;
    private final ConfigFile csvConfigFile;
    private final ParametersResourceSequence sequence;
    private final UnitConversions displayUnitConversions;
    private final UnitConversions configUnitConversions;
    private final AttributeDefs attributeDefs;
    private final LocationRelations locationRelations;
    private final TimeSeriesValueEnumerations timeSeriesValueEnumerations;
    private final PersistentIds persistentIds;
    private final AttributeDef[] attributeDefArray;
    private final FastDateFormat dateFormat;

    /**
     * Stays null until parse sets it. The create*Function methods and initDbfFunctions assert that
     * it is non-null, so they may run only from within parse, after the assignment.
     */
    @Nullable
    private DBaseFileReader dBaseFileReader = null;
    /**
     * Every field function starts as NONE and is replaced in initDbfFunctions. A field whose
     * expression is absent from the sequence keeps NONE, because the create*Function methods
     * return NONE for a null expression.
     */
    private DbaseTextFunction idDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction nameDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction shortNameDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction descriptionDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction simulatedHistoricalParameterIdFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction groupFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction groupNameFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction enumerationIdFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction allowedValuesAttributeFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction parameterTypeDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction unitDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction displayUnitDbfFunction = DbaseTextFunction.NONE;
    private DbaseNumberFunction valueResolutionDbfFunction = DbaseNumberFunction.NONE;
    private DbaseTextFunction valueResolutionUnitDbfFunction = DbaseTextFunction.NONE;
    private DbaseBooleanFunction usesDatumDbfFunction = DbaseBooleanFunction.NONE;
    private DbaseBooleanFunction allowMissingDbfFunction = DbaseBooleanFunction.NONE;
    private DbaseTextFunction standardNameDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction standardNameModifierDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction cellMethodDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction verticalPositiveDirectionDbfFunction = DbaseTextFunction.NONE;
    /**
     * Four parallel arrays indexed like attributeDefArray. initDbfFunctions gives each one
     * attributeDefArray.length slots, and AttributeUtils fills them.
     */
    private DbaseTextFunction[] attributeDbfTextFunctions = DbaseTextFunction.clasz.emptyArray();
    private DbaseNumberFunction[] attributeDbfNumberFunctions = DbaseNumberFunction.clasz.emptyArray();
    private DbaseBooleanFunction[] attributeDbfBooleanFunctions = DbaseBooleanFunction.clasz.emptyArray();
    private DbaseDateTimeFunction[] attributeDbfDateTimeFunctions = DbaseDateTimeFunction.clasz.emptyArray();
    /**
     * Gets one entry for every dBase column referenced by a field function, plus pseudo columns
     * for non-simple id and name expressions. Entries are only appended, so a column used by two
     * fields is listed twice.
     */
    private final ArrayBuilder<TabularConfigFileColumnInfo> columnInfos = TabularConfigFileColumnInfo.clasz.newArrayBuilder();
    /**
     * Ids of rows whose id comes from a non-simple expression, gathered in row order by
     * readParameter.
     */
    private final ArrayBuilder<String> expressionIds = Clasz.strings.newArrayBuilder();


    ParametersResourceParser(
            ConfigFile parametersConfigFile,
            ConfigFile csvConfigFile,
            ParametersResourceSequence sequence,
            UnitConversions displayUnitConversions,
            UnitConversions configUnitConversions,
            AttributeDefs attributeDefs,
            LocationRelations locationRelations,
            TimeSeriesValueEnumerations timeSeriesValueEnumerations,
            PersistentIds persistentIds,
            FastDateFormat dateFormat) {
        this.parametersConfigFile = parametersConfigFile;
        this.csvConfigFile = csvConfigFile;
        this.sequence = sequence;
        this.displayUnitConversions = displayUnitConversions;
        this.configUnitConversions = configUnitConversions;
        this.attributeDefs = attributeDefs;
        this.locationRelations = locationRelations;
        this.timeSeriesValueEnumerations = timeSeriesValueEnumerations;
        this.persistentIds = persistentIds;
        // Resolved once per parser, so every row is parsed against the same attributeDefArray. The
        // arrays built in initDbfFunctions take their length from it.
        this.attributeDefArray = AttributeUtils.createAttributeDefs(2, attributeDefs, sequence.getAttributesSequence(), new HashSet<>(), parametersConfigFile, "parameters");
        this.dateFormat = dateFormat;
    }

    /**
     * The order matters. The reader is stored first because initDbfFunctions asserts it.
     * prefetchStandardNames needs standardNameDbfFunction, which initDbfFunctions creates. The
     * rows are read last.
     */
    public void parse(
            DBaseFileReader dBaseFileReader,
            EntrySet<Parameter> parametersSet,
            Map<String, ParameterGroup> parameterGroupMap) throws IOException {
        this.dBaseFileReader = dBaseFileReader;

        initDbfFunctions();
        prefetchStandardNames();

        // This is the set size before any row of this file is added. For example, if 10 parameters
        // are already present, the new ones get index 10 and up. A duplicate whose existing entry
        // has index 3 is then reported as defined in another file.
        int firstNewParameterIndex = parametersSet.size();
        // One Deduplicator is shared by all rows and passed to the attribute parsing of each
        // parameter.
        final Deduplicator deduplicator = new Deduplicator();
        while (dBaseFileReader.next())
            readParameter(parametersSet, firstNewParameterIndex, parameterGroupMap, deduplicator);
    }

    /**
     * Works only when the standard name comes from exactly one column. It gathers every distinct
     * dictionary string of that column and prefetches them in a single batch. With zero or several
     * columns nothing is prefetched, and getStandardName still resolves each row on its own.
     */
    private void prefetchStandardNames() {
        if (standardNameDbfFunction.getDbaseColumnCount() != 1)
            return;
        final DBaseColumn column = standardNameDbfFunction.getDbaseColumn(0);
        final Set<String> standardNameIds = new HashSet<>();
        int dictionarySize = column.getDictionarySize();
        for (int i = 0; i < dictionarySize; i++)
            standardNameIds.add(column.getDictionaryString(i));
        StandardName.prefetch(standardNameIds);
    }

    private void readParameter(
            EntrySet<Parameter> parameterEntrySet,
            int firstNewParameterIndex,
            Map<String, ParameterGroup> parameterGroupMap,
            Deduplicator deduplicator) throws IOException {
        // A row without an id is skipped without any log message.
        final String id = TextUtils.intern(idDbfFunction.readText());
        if (id == null)
            return;
        // Recorded before the length and character checks, so ids that are rejected below are
        // still listed in expressionIds.
        if (!idDbfFunction.isSimpleExpression())
            expressionIds.add(id);

        // The limit is 64 as measured by TextUtils.getUtfLen. An id measuring 65 is logged and its
        // row is skipped.
        if (TextUtils.getUtfLen(id) > 64) {
            log.error("Config.Error: Location id %s contains more than 64 characters/bytes %n%s%n%s", id, dBaseFileReader, parametersConfigFile);
            return;
        }
        // Mapped before the character check, so an id rejected there has still been passed to
        // persistentIds. getPersistentId is read further down, when the Parameter is constructed.
        persistentIds.map(id);
        // '~' is tested separately from IdsCompressUtils.containsSpecialChar.
        if (IdsCompressUtils.containsSpecialChar(id) || id.indexOf('~') != -1) {
            log.error("Config.Error: @#$~ are not allowed in parameter id %s%n%s%n%s", id, dBaseFileReader, parametersConfigFile);
            return;
        }

        // Each field falls back to the one before it. For a row with id "Q" and no name or short
        // name, both name and shortName become "Q", and the description becomes "".
        final String name = TextUtils.intern(nameDbfFunction.readText(), id);
        final String shortName = TextUtils.intern(shortNameDbfFunction.readText(), name);
        final String description = TextUtils.intern(descriptionDbfFunction.readText(), "");
        final String simulatedHistoricalParameterId = TextUtils.intern(simulatedHistoricalParameterIdFunction.readText());
        // A missing type means "instantaneous". An unknown type string is logged and replaced by
        // INSTANTANEOUS, and the row is still kept.
        final String parameterTypeString = TextUtils.defaultIfNull(parameterTypeDbfFunction.readText(), "instantaneous");
        ParameterType parameterType = ParameterType.get(parameterTypeString);
        if (parameterType == null) {
            log.error("Config.Error: Unknown parameter type %s%n%s%n%s", parameterTypeString, dBaseFileReader, parametersConfigFile);
            parameterType = ParameterType.INSTANTANEOUS;
        }
        // allowMissing is true unless the column explicitly gives false.
        boolean allowMissing = ObjectUtils.defaultIfNull(allowMissingDbfFunction.readBoolean(), Boolean.TRUE);

        // Each of these four lookups logs an unknown code and falls back to the NONE constant of
        // its type, so a bad code never drops the row.
        StandardName standardName = getStandardName(id);
        StandardNameModifier standardNameModifier = getStandardNameModifier(id);
        CellMethod cellMethod = getCellMethod(id);
        VerticalPositiveDirection verticalPositiveDirection = getVerticalPositiveDirection(id);

        // The group is resolved before the value resolution because readValueResolution depends on
        // the group's enumeration, unit, display unit and display conversion.
        final ParameterGroup parameterGroup = getParameterGroup(parameterGroupMap, id, name, parameterType);
        final float valueResolution = readValueResolution(id, parameterGroup);
        final Attributes attributes = new Attributes(attributeDefs, AttributeModifiers.NONE);
        // The index is the current set size, which is the position the parameter takes if extend
        // succeeds.
        final Parameter parameter = new Parameter(
                id,
                persistentIds.getPersistentId(),
                parameterEntrySet.size(),
                name,
                shortName,
                description,
                AttributeDef.NONE,
                parameterGroup,
                simulatedHistoricalParameterId,
                valueResolution,
                allowMissing,
                standardName,
                standardNameModifier,
                cellMethod,
                verticalPositiveDirection,
                attributes,
                false, csvConfigFile, persistentIds.getConfigFile());
        // When extend throws DuplicateException, parseAttributes does not run for this row.
        // getParameterGroup has already run, so a group created by a duplicate row stays in
        // parameterGroupMap.
        try {
            parameterEntrySet.extend(parameter);
            AttributeUtils.parseAttributes(parameter.getAttributes(), 0, attributeDefArray, attributeDbfTextFunctions, attributeDbfNumberFunctions, attributeDbfBooleanFunctions, attributeDbfDateTimeFunctions, deduplicator);
        } catch (DuplicateException e) {
            Parameter existingParameter = (Parameter) e.getExistingValue();
            // An existing entry with an index below firstNewParameterIndex came from an earlier
            // source, so the message names that entry's config file. Otherwise the duplicate is
            // within this file.
            if ((existingParameter).getIndex() < firstNewParameterIndex)
                log.error("Config.Error: parameter id %s read from %s already defined in %s", existingParameter.getId(), dBaseFileReader, existingParameter.getConfigFile());
            else
                log.error("Config.Error: Duplicate parameter id %s%n%s%n%s", id, parametersConfigFile, dBaseFileReader);
        }
    }

    /**
     * Has three outcomes. For an enumerated group the result is always 1, and any configured value
     * other than NaN or 1 is logged. For NaN or a non-negative value, the result depends on the
     * resolution unit. A negative value is logged and gives NaN.
     */
    private float readValueResolution(String id, ParameterGroup parameterGroup) throws IOException {
        float valueResolution = (float) valueResolutionDbfFunction.readNumber();
        // Enumerated groups ignore the configured resolution and always get 1.
        if (!parameterGroup.getTimeSeriesValueEnumeration().isNone()) {
            if (!Float.isNaN(valueResolution) && valueResolution != 1)
                log.error("Config.Error: It is not allowed to configure a value resolution %s for parameters with a value enumeration %s%n%s%n%s", valueResolution, id, dBaseFileReader, parametersConfigFile);
            return 1;
        } else if (Float.isNaN(valueResolution) || valueResolution >= 0.0) {
            String unit = valueResolutionUnitDbfFunction.readText();
            // With no unit, or a unit equal to the group's unit, the value is returned unchanged,
            // including NaN.
            if (unit == null)
                return valueResolution;
            if (TextUtils.equals(unit, parameterGroup.getUnit()))
                return valueResolution;
            // A value given in the display unit is divided by the display conversion multiplier.
            // For example, 5 with multiplier 100 gives 0.05. Without a conversion the result is
            // NaN.
            if (TextUtils.equals(unit, parameterGroup.getDisplayUnit())) {
                UnitConversion unitConversion = parameterGroup.getDisplayUnitConversion();
                return unitConversion == null ? Float.NaN : valueResolution / unitConversion.getMultiplier();
            }
            // Any other unit is logged and the resolution becomes NaN.
            log.error("Config.Error: valueResolutionUnit %s should equal the system %s or display unit %s %s%n%s%n%s",
                    unit, parameterGroup.getUnit(), parameterGroup.getDisplayUnit(), id, dBaseFileReader, parametersConfigFile);
            return Float.NaN;
        } else {
            log.error("Config.Error: Negative value resolution not allowed %s%n%s%n%s", id, dBaseFileReader, parametersConfigFile);
            return Float.NaN;
        }
    }

    /**
     * Works out the group id and name as follows. groupName defaults to groupId, and groupId
     * defaults to groupName. If both are missing, the parameter's own id and name are used. For
     * example, a row with only groupName "Flow" gets group "Flow", and a row with neither and id
     * "H.obs" gets group "H.obs".
     */
    private ParameterGroup getParameterGroup(
            Map<String, ParameterGroup> parameterGroupMap,
            String parameterId,
            String parameterName,
            ParameterType parameterType) throws IOException {
        String groupId = groupFunction.readText();
        String groupName = TextUtils.defaultIfNull(groupNameFunction.readText(), groupId);
        if (groupId == null)
            groupId = groupName;
        ParameterGroup parameterGroup;
        if (groupId == null) {
            groupId = parameterId;
            groupName = parameterName;
            parameterGroup = parameterGroupMap.get(groupId);
        } else {
            parameterGroup = parameterGroupMap.get(groupId);
        }
        // These values are read for every row, even when the group already exists. In that case
        // they feed only validateGroup and are not stored.
        final TimeSeriesValueEnumeration timeSeriesValueEnumeration = readTimeSeriesValueEnumeration(parameterId);
        final NumberAttributeFunction allowedValuesAttributeFunction = readNumberAttributeFunction(parameterId);
        // The unit defaults to "-". A group with an enumeration must keep "-", so any other unit
        // is logged and overridden.
        String unit = TextUtils.intern(unitDbfFunction.readText(), "-");
        if (!timeSeriesValueEnumeration.isNone() && !TextUtils.equals(unit, "-")) {
            log.error("Config.Error: It is not allowed to configure a unit %s for parameter %s when there is also an enumeration id configured%n%s%n%s", unit, parameterId, parametersConfigFile, dBaseFileReader);
            unit = "-";
        }
        // With an enumeration the display unit is always null. Otherwise a blank or missing
        // display unit becomes the unit itself.
        String displayUnit = timeSeriesValueEnumeration.isNone() ? TextUtils.intern(TextUtils.trimToNull(displayUnitDbfFunction.readText()), unit) : null;
        boolean usesDatum = ObjectUtils.defaultIfNull(usesDatumDbfFunction.readBoolean(), Boolean.FALSE);

        // When no display conversion is found, the display unit falls back to the unit, so the
        // group never holds a display unit it cannot convert to.
        UnitConversion displayUnitConversion = UnitConversions.getUnitConversion(displayUnitConversions, unit, displayUnit, "display", parametersConfigFile);
        if (displayUnitConversion == null)
            displayUnit = unit; // discard erroneous display unit

        // An existing group is returned unchanged. Mismatching values from this row are only
        // logged by validateGroup.
        if (parameterGroup != null) {
            validateGroup(parameterId, parameterType, groupName, timeSeriesValueEnumeration, unit, displayUnit, usesDatum, parameterGroup);
        } else {
            // A new group's index is the current map size. groupId and groupName are interned,
            // with the parameter id and name as fallbacks.
            parameterGroup = new ParameterGroup(TextUtils.intern(groupId, parameterId),
                    TextUtils.intern(groupName, parameterName),
                    parameterGroupMap.size(),
                    "",
                    parameterType,
                    Dimension.UNKNOWN,
                    unit,
                    displayUnit,
                    displayUnitConversion,
                    configUnitConversions,
                    timeSeriesValueEnumeration,
                    allowedValuesAttributeFunction,
                    usesDatum);
            CollectionUtils.extend(parameterGroupMap, groupId, parameterGroup);
        }

        return parameterGroup;
    }

    /**
     * A missing enumeration id gives NONE without a message. An id not found in
     * timeSeriesValueEnumerations is logged and also gives NONE.
     */
    private TimeSeriesValueEnumeration readTimeSeriesValueEnumeration(
            String id) throws IOException {
        final String timeSeriesValueEnumerationId = enumerationIdFunction.readText();
        if (timeSeriesValueEnumerationId == null)
            return TimeSeriesValueEnumeration.NONE;
        final TimeSeriesValueEnumeration timeSeriesValueEnumeration = timeSeriesValueEnumerations.get(timeSeriesValueEnumerationId);
        if (timeSeriesValueEnumeration != null)
            return timeSeriesValueEnumeration;

        log.error("Config.Error: Enumeration %s configured for %s but not found%n%s%n%s", timeSeriesValueEnumerationId, id, parametersConfigFile, dBaseFileReader);
        return TimeSeriesValueEnumeration.NONE;
    }

    /**
     * A missing attribute id gives NumberAttributeFunction.NONE. Otherwise a function is built
     * over the attribute definitions and location relations, using TaskRunDescriptor.NONE.
     */
    private NumberAttributeFunction readNumberAttributeFunction(String id) throws IOException {
        final String allowedValuesAttributeId = allowedValuesAttributeFunction.readText();
        if (allowedValuesAttributeId == null)
            return NumberAttributeFunction.NONE;
        NumberAttributeFunction attributeFunction = new NumberAttributeFunction(attributeDefs, locationRelations, TaskRunDescriptor.NONE, allowedValuesAttributeId, parametersConfigFile, "");
        if (attributeFunction != null)
            return attributeFunction;

        log.error("Config.Error: AllowedValuesAttributeId %s configured for %s but not found%n%s%n%s", allowedValuesAttributeId, id, parametersConfigFile, dBaseFileReader);
        return NumberAttributeFunction.NONE;
    }

    /**
     * Compares each property this row would give the group with the stored one. Mismatches are
     * only logged, and the parameter still joins the existing group. The enumeration is compared
     * by reference, while the units and name are compared as text.
     */
    private void validateGroup(String id,
                               ParameterType parameterType,
                               String groupName,
                               TimeSeriesValueEnumeration timeSeriesValueEnumeration,
                               String unit,
                               String displayUnit,
                               boolean usesDatum,
                               ParameterGroup parameterGroup) {
        if (parameterGroup.getTimeSeriesValueEnumeration() != timeSeriesValueEnumeration)
            log.error("Config.Error: All parameters belonging to the same group should share the value enumeration %s %s %s%n%s%n%s",
                    parameterGroup.getTimeSeriesValueEnumeration(), timeSeriesValueEnumeration, id, parametersConfigFile, dBaseFileReader);
        if (!TextUtils.equals(parameterGroup.getUnit(), unit))
            log.error("Config.Error: All parameters belonging to the same group should share the same unit %s %s %s%n%s%n%s",
                    parameterGroup.getUnit(), unit, id, parametersConfigFile, dBaseFileReader);
        if (!TextUtils.equals(parameterGroup.getName(), groupName))
            log.error("Config.Error: All parameters belonging to the same group should share the group name %s %s %s%n%s%n%s",
                    parameterGroup.getName(), groupName, id, parametersConfigFile, dBaseFileReader);
        if (!TextUtils.equals(parameterGroup.getDisplayUnit(), displayUnit))
            log.error("Config.Error: All parameters belonging to the same group should share the same display unit %s %s %s%n%s%n%s",
                    parameterGroup.getDisplayUnit(), displayUnit, id, parametersConfigFile, dBaseFileReader);
        if (parameterType != parameterGroup.getParameterType())
            log.error("Config.Error: All parameters belonging to the same group should share the same parameter type %s %s %s%n%s%n%s",
                    parameterGroup.getParameterType(), parameterType, id, parametersConfigFile, dBaseFileReader);
        if (usesDatum != parameterGroup.hasDatum())
            log.error("Config.Error: All parameters belonging to the same group should share the same uses datum option %s %s %s%n%s%n%s",
                    parameterGroup.hasDatum(), usesDatum, id, parametersConfigFile, dBaseFileReader);
    }

    /**
     * Like the standard name, standard name modifier and vertical positive direction lookups
     * below, this returns NONE for an empty column and also for an unknown code, logging only the
     * unknown code.
     */
    private CellMethod getCellMethod(String parameterId) throws IOException {
        String cellMethodCode = cellMethodDbfFunction.readText();
        if (cellMethodCode == null) {
            return CellMethod.NONE;
        }
        CellMethod cellMethod = CellMethod.get(cellMethodCode);
        if (cellMethod != null) {
            return cellMethod;
        }
        log.error("Config.Error: Unknown cell method %s given for parameter id %s%n%s", cellMethodCode, parameterId, dBaseFileReader);
        return CellMethod.NONE;
    }

    private VerticalPositiveDirection getVerticalPositiveDirection(String parameterId) throws IOException {
        String verticalPositiveDirectionCode = verticalPositiveDirectionDbfFunction.readText();
        if (verticalPositiveDirectionCode == null) {
            return VerticalPositiveDirection.NONE;
        }
        VerticalPositiveDirection verticalPositiveDirection = VerticalPositiveDirection.get(verticalPositiveDirectionCode);
        if (verticalPositiveDirection != null) {
            return verticalPositiveDirection;
        }
        log.error("Config.Error: Unknown vertical positive direction %s given for parameter id %s%n%s", verticalPositiveDirectionCode, parameterId, dBaseFileReader);
        return VerticalPositiveDirection.NONE;
    }
    private StandardNameModifier getStandardNameModifier(String id) throws IOException {
        final String standardNameModifierText = standardNameModifierDbfFunction.readText();
        if (standardNameModifierText == null)
            return StandardNameModifier.NONE;
        StandardNameModifier standardNameModifier = StandardNameModifier.get(standardNameModifierText);
        if (standardNameModifier != null)
            return standardNameModifier;
        log.error("Config.Error: Unknown standard name modifier %s given for parameter id %s%n%s", standardNameModifierText, id, dBaseFileReader);
        return StandardNameModifier.NONE;
    }

    /**
     * Benefits from prefetchStandardNames when the standard name comes from a single column.
     */
    private StandardName getStandardName(String id) throws IOException {
        final String standardNameText = standardNameDbfFunction.readText();
        if (standardNameText == null)
            return StandardName.NONE;
        StandardName standardName = StandardName.get(standardNameText);
        if (standardName != null)
            return standardName;
        log.error("Config.Error: Unknown standard name  %s given for parameter id %s%n%s", standardNameText, id, dBaseFileReader);
        return StandardName.NONE;
    }

    /**
     * Builds a function for every field named in the sequence. id, group and unit are passed as
     * mandatory, and all other fields as optional. Each create*Function call also appends its
     * column descriptions to columnInfos.
     */
    private void initDbfFunctions() {
        idDbfFunction = createTextFunction(sequence.getId(), "id", Predefined.ID, true, "id");
        // A non-simple id expression gets a pseudo column "~PARAMETER_ID" carrying the expression,
        // in addition to the real columns it reads.
        if (!idDbfFunction.isSimpleExpression()) {
            assert idDbfFunction.getExpression() != null;
            columnInfos.add(new TabularConfigFileColumnInfo("~PARAMETER_ID", null, Predefined.EXPRESSION_ID, false, Clasz.strings.emptyArray(), TextUtils.MATCH_ALL, idDbfFunction.getExpression(), ""));
        }
        nameDbfFunction = createTextFunction(sequence.getName(), "name", Predefined.NAME, false, "Name");
        // A name expression gets its pseudo column only when the name is configured and is not a
        // simple expression.
        if (!nameDbfFunction.isNone()) {
            if (!nameDbfFunction.isSimpleExpression()) {
                assert nameDbfFunction.getExpression() != null;
                columnInfos.add(new TabularConfigFileColumnInfo("~PARAMETER_NAME", null, Predefined.EXPRESSION_NAME, false, Clasz.strings.emptyArray(), TextUtils.MATCH_ALL, nameDbfFunction.getExpression(), "Location Name"));
            }
        }
        shortNameDbfFunction = createTextFunction(sequence.getShortName(), "shortName", Predefined.SHORT_NAME, false, "Short name");
        descriptionDbfFunction = createTextFunction(sequence.getDescription(), "description", Predefined.DESCRIPTION, false, "Description");
        simulatedHistoricalParameterIdFunction = createTextFunction(sequence.getSimulatedHistoricalParameterId(), "simulatedHistoricalParameterId", Predefined.SIMULATED_HISTORICAL_ID, false, "simulatedHistoricalParameterId");
        groupFunction = createTextFunction(sequence.getGroup(), "group", Predefined.GROUP, true, "Group");
        groupNameFunction = createTextFunction(sequence.getGroupName(), "groupName", Predefined.GROUP_NAME, false, "Group name");
        enumerationIdFunction = createTextFunction(sequence.getEnumerationId(), "enumerationId", Predefined.ENUMERATION_ID, false, "enumerationId");
        allowedValuesAttributeFunction = createTextFunction(sequence.getAllowedValuesAttributeId(), "allowedValuesAttributeId", Predefined.ALLOWED_VALUES_ATTRIBUTE_ID, false, "allowedValuesAttributeId");
        parameterTypeDbfFunction = createTextFunction(sequence.getParameterType(), "parameterType", Predefined.PARAMETER_TYPE, false, "parameterType");
        unitDbfFunction = createTextFunction(sequence.getUnit(), "unit", Predefined.UNIT, true, "unit");
        displayUnitDbfFunction = createTextFunction(sequence.getDisplayUnit(), "displayUnit", Predefined.DISPLAY_UNIT, false, "displayUnit");
        valueResolutionDbfFunction = createNumberFunction(sequence.getValueResolution(), "valueResolution", Predefined.VALUE_RESOLUTION, false, "valueResolution");
        valueResolutionUnitDbfFunction = createTextFunction(sequence.getValueResolutionUnit(), "valueResolutionUnit", Predefined.VALUE_RESOLUTION, false, "valueResolution");
        usesDatumDbfFunction = createBooleanFunction(sequence.getUsesDatum(), "usesDatum", Predefined.USES_DATUM, false, "usesDatum");
        allowMissingDbfFunction = createBooleanFunction(sequence.getAllowMissing(), "allowMissing", Predefined.ALLOW_MISSING, false, "allowMissing");
        standardNameDbfFunction = createTextFunction(sequence.getStandardName(), "standardName", Predefined.STANDARD_NAME, false, "standardName");
        standardNameModifierDbfFunction = createTextFunction(sequence.getStandardNameModifier(), "standardModifier", Predefined.STANDARD_MODIFIER, false, "standardModifier");
        cellMethodDbfFunction = createTextFunction(sequence.getCellMethod(), "cellMethod", Predefined.CELL_METHOD, false, "cellMethod");
        verticalPositiveDirectionDbfFunction = createTextFunction(sequence.getVerticalPositiveDirection(), "verticalPositiveDirection", Predefined.VERTICAL_POSITIVE_DIRECTION, false, "verticalPositiveDirection");

        // The arrays are sized to attributeDefArray so that AttributeUtils.createDbfFunctions can
        // fill slot i for attribute definition i. It also adds the attribute columns to
        // columnInfos.
        attributeDbfTextFunctions = DbaseTextFunction.clasz.newArray(attributeDefArray.length);
        attributeDbfNumberFunctions = DbaseNumberFunction.clasz.newArray(attributeDefArray.length);
        attributeDbfBooleanFunctions = DbaseBooleanFunction.clasz.newArray(attributeDefArray.length);
        attributeDbfDateTimeFunctions = DbaseDateTimeFunction.clasz.newArray(attributeDefArray.length);
        assert dBaseFileReader != null;
        AttributeUtils.createDbfFunctions(dBaseFileReader, sequence.getAttributesSequence(), attributeDefArray, attributeDbfTextFunctions, attributeDbfNumberFunctions, attributeDbfBooleanFunctions, attributeDbfDateTimeFunctions, parametersConfigFile, csvConfigFile, dateFormat, columnInfos, "parameter attribute");
    }

    /**
     * Returns NONE for a null expression, without touching columnInfos. Otherwise it adds one
     * column info for each column the expression reads, so an expression over two columns adds two
     * entries.
     */
    private DbaseTextFunction createTextFunction(final @Nullable String expression, String functionName, final AttributeDef attributeDef, final boolean mandatory, final String fieldName) {
        if (expression == null)
            return DbaseTextFunction.NONE;
        assert dBaseFileReader != null;
        DbaseTextFunction result = new DbaseTextFunction(
                expression.trim(), dBaseFileReader, Clasz.strings.emptyList(), Clasz.strings.emptyArray(),
                TextUtils.MATCH_ALL, false, parametersConfigFile, csvConfigFile, TextUtils.lazyFormat("%s", functionName));
        // Column infos of a non-simple expression carry the expression text as their error prefix.
        // Simple expressions use "".
        final String errorPrefix = result.isSimpleExpression() || result.getExpression() == null ? "" : result.getExpression();
        result.getDbaseColumns().forEach(dBaseColumn -> columnInfos.add(
                new TabularConfigFileColumnInfo(dBaseColumn.getName(), null, attributeDef, LocationRelation.NONE, mandatory, errorPrefix, fieldName)));
        return result;
    }

    private DbaseNumberFunction createNumberFunction(final @Nullable String expression, String functionName, final AttributeDef attributeDef, final boolean mandatory, final String fieldName) {
        if (expression == null)
            return DbaseNumberFunction.NONE;
        assert dBaseFileReader != null;
        DbaseNumberFunction result = new DbaseNumberFunction(
                expression, dBaseFileReader, parametersConfigFile, TextUtils.lazyFormat("%s", functionName));
        final String errorPrefix = result.isSimpleExpression() || result.getExpression() == null ? "" : result.getExpression();
        result.getDbaseColumns().forEach(dBaseColumn -> columnInfos.add(
                new TabularConfigFileColumnInfo(dBaseColumn.getName(), null, attributeDef, LocationRelation.NONE, mandatory, errorPrefix, fieldName)));
        return result;
    }

    /**
     * A boolean function exposes at most one column, so it adds at most one column info, and none
     * when getDBaseColumn returns null.
     */
    private DbaseBooleanFunction createBooleanFunction(final @Nullable String expression, String functionName, final AttributeDef attributeDef, final boolean mandatory, final String fieldName) {
        if (expression == null)
            return DbaseBooleanFunction.NONE;
        assert dBaseFileReader != null;
        DbaseBooleanFunction result = new DbaseBooleanFunction(
                expression, dBaseFileReader, parametersConfigFile, TextUtils.lazyFormat("%s", functionName));
        final DBaseColumn dBaseColumn = result.getDBaseColumn();
        if (dBaseColumn == null)
            return result;
        columnInfos.add(
                new TabularConfigFileColumnInfo(dBaseColumn.getName(), null, attributeDef, LocationRelation.NONE, mandatory, "", fieldName));
        return result;
    }

    /**
     * Builds the result from columnInfos and expressionIds, so it is complete only after parse.
     * The column set is hashed by column name.
     */
    TabularConfigFileInfo getTabularConfigFileInfo(IntRange range) {
        final UnmodifiableSet<TabularConfigFileColumnInfo> columnInfoSet = new UnmodifiableSet<>(columnInfos.build(), columnInfo -> columnInfo.getColumnName().hashCode());
        return new TabularConfigFileInfo(parametersConfigFile, csvConfigFile, columnInfoSet, range, null, expressionIds.build(), Clasz.strings.emptyArray(), null, Clasz.strings.emptyArray(), 8);
    }
}

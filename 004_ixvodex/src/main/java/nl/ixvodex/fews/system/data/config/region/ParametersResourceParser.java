/*
 * Reads parameter definitions row by row from a dBase-style table and adds them to a shared
 * parameter set, creating or reusing parameter groups along the way. The constructor resolves the
 * attribute definitions once. Each call to parse binds the reader, builds one column function per
 * configured expression, prefetches standard names, then reads every row through readParameter.
 * For each row, readParameter reads the fields, resolves the group through getParameterGroup and
 * validateGroup, derives the value resolution, and extends the set. Most configuration problems
 * are logged, and the code then either skips the row or falls back to a default.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.ParametersResourceSequence;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.Deduplicator;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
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
 * Holds one configuration and the column functions for the reader last passed to parse. The
 * function fields are rebuilt on each parse call, so one instance should not be used by two parses
 * at once.
 */
class ParametersResourceParser {
    private static final Logger log = LogManager.getLogger();

    private final ConfigFile parametersConfigFile;
    private final ConfigFile csvConfigFile;
    private final ParametersResourceSequence sequence;
    private final UnitConversions displayUnitConversions;
    private final UnitConversions configUnitConversions;
    private final AttributeDefs attributeDefs;
    private final TimeSeriesValueEnumerations timeSeriesValueEnumerations;
    private final PersistentIds persistentIds;
    /**
     * Built once in the constructor; its indexes line up with the four attribute function arrays
     * that initDbfFunctions creates with the same length.
     */
    private final AttributeDef[] attributeDefArray;
    private final FastDateFormat dateFormat;

    /**
     * Stays null until parse runs; every column function built in initDbfFunctions is bound to
     * this reader, so they must be rebuilt whenever it changes.
     */
    private DBaseFileReader dBaseFileReader = null;
    private DbaseTextFunction idDbfFunction = null;
    private DbaseTextFunction nameDbfFunction = null;
    private DbaseTextFunction shortNameDbfFunction = null;
    private DbaseTextFunction descriptionDbfFunction = null;
    private DbaseTextFunction simulatedHistoricalParameterIdFunction = null;
    private DbaseTextFunction groupFunction = null;
    private DbaseTextFunction groupNameFunction = null;
    private DbaseTextFunction enumerationIdFunction = null;
    private DbaseTextFunction parameterTypeDbfFunction = null;
    private DbaseTextFunction unitDbfFunction = null;
    private DbaseTextFunction displayUnitDbfFunction = null;
    private DbaseNumberFunction valueResolutionDbfFunction = null;
    private DbaseTextFunction valueResolutionUnitDbfFunction = null;
    private DbaseBooleanFunction usesDatumDbfFunction = null;
    private DbaseBooleanFunction allowMissingDbfFunction = null;
    private DbaseTextFunction standardNameDbfFunction = null;
    private DbaseTextFunction standardNameModifierDbfFunction = null;
    private DbaseTextFunction cellMethodDbfFunction = null;
    private DbaseTextFunction verticalPositiveDirectionDbfFunction = null;
    /**
     * Parallel arrays indexed like attributeDefArray, filled by AttributeUtils.createDbfFunctions
     * for each attribute definition.
     */
    private DbaseTextFunction[] attributeDbfTextFunctions = null;
    private DbaseNumberFunction[] attributeDbfNumberFunctions = null;
    private DbaseBooleanFunction[] attributeDbfBooleanFunctions = null;
    private DbaseDateTimeFunction[] attributeDbfDateTimeFunctions = null;

    ParametersResourceParser(ConfigFile parametersConfigFile, ConfigFile csvConfigFile, ParametersResourceSequence sequence,
                             UnitConversions displayUnitConversions, UnitConversions configUnitConversions, AttributeDefs attributeDefs,
                             TimeSeriesValueEnumerations timeSeriesValueEnumerations, PersistentIds persistentIds, FastDateFormat dateFormat) {
        this.parametersConfigFile = parametersConfigFile;
        this.csvConfigFile = csvConfigFile;
        this.sequence = sequence;
        this.displayUnitConversions = displayUnitConversions;
        this.configUnitConversions = configUnitConversions;
        this.attributeDefs = attributeDefs;
        this.timeSeriesValueEnumerations = timeSeriesValueEnumerations;
        this.persistentIds = persistentIds;
        // Attribute definitions come from the attributes sequence together with a fresh empty set,
        // so repeated parse calls reuse the same definitions.
        this.attributeDefArray = AttributeUtils.createAttributeDefs(2, attributeDefs, sequence.getAttributesSequence(), new HashSet<AttributeDef>(), parametersConfigFile, "parameters");
        this.dateFormat = dateFormat;
    }

    /**
     * The reader is stored before initDbfFunctions because the create methods pass the field to
     * every function. The order prefetch, then rows, lets the standard name lookups profit from
     * the prefetch.
     */
    public void parse(DBaseFileReader dBaseFileReader, EntrySet<Parameter> parameters, Map<String, ParameterGroup> parameterGroupMap) throws IOException {
        this.dBaseFileReader = dBaseFileReader;
        initDbfFunctions();
        prefetchStandardNames();
        // Counts parameters that earlier sources already added; readParameter uses it to tell a
        // clash with another file from a clash inside this one.
        int offsetIndex = parameters.size();

        // One deduplicator is shared by every row of this parse, so attribute values can be shared
        // across rows.
        Deduplicator deduplicator = new Deduplicator();
        while (dBaseFileReader.next()) {
            readParameter(parameters, offsetIndex, parameterGroupMap, deduplicator);
        }
    }

    /**
     * Only a standard name expression that refers to exactly one column is prefetched. All
     * distinct strings in that column's dictionary are collected, and StandardName.prefetch gets a
     * membership test over them.
     */
    private void prefetchStandardNames() {
        if (standardNameDbfFunction.getDbaseColumnCount() != 1) return;

        DBaseColumn dBaseColumn = standardNameDbfFunction.getDbaseColumn(0);
        Set<String> standardNames = new HashSet<String>();

        int dictionarySize = dBaseColumn.getDictionarySize();
        for (int i = 0; i < dictionarySize; i++) {
            standardNames.add(dBaseColumn.getDictionaryString(i));
        }

        StandardName.prefetch(standardNames::contains);
    }

    /**
     * Every column function is read here once per row, so this method must run once for each call
     * to reader.next. A row with no id is skipped silently.
     */
    private void readParameter(EntrySet<Parameter> parameters, int offsetIndex, Map<String, ParameterGroup> parameterGroupMap, Deduplicator deduplicator) throws IOException {
        final String id = TextUtils.intern(idDbfFunction.readText());
        if (id == null) return;
        // The id is mapped before the character check, so a rejected id still passes through
        // persistentIds; getPersistentId in the constructor call below depends on this call for
        // the current id.
        persistentIds.map(id);

        if (IdsCompressUtils.containsSpecialChar(id) || id.indexOf('~') != -1) {
            log.error("Config.Error: @#$~ are not allowed in parameter id %s%n%s%n%s", id, dBaseFileReader, parametersConfigFile);
            return;
        }

        // Fallback chain: an empty name takes the id, an empty short name takes the name, and an
        // empty description becomes the empty string.
        final String name = TextUtils.intern(nameDbfFunction.readText(), id);
        final String shortName = TextUtils.intern(shortNameDbfFunction.readText(), name);
        final String description = TextUtils.intern(descriptionDbfFunction.readText(), "");
        final String simulatedHistoricalParameterId = TextUtils.intern(simulatedHistoricalParameterIdFunction.readText());

        // A missing type is read as instantaneous. An unrecognised name is logged and also becomes
        // INSTANTANEOUS, so the row is still kept.
        final String parameterTypeName = TextUtils.defaultIfNull(parameterTypeDbfFunction.readText(), "instantaneous");
        ParameterType parameterType = ParameterType.get(parameterTypeName);
        if (parameterType == null) {
            log.error("Config.Error: Unknown parameter type %s%n%s%n%s", parameterTypeName, dBaseFileReader, parametersConfigFile);
            parameterType = ParameterType.INSTANTANEOUS;
        }

        // A missing allowMissing value means missing values are allowed.
        final boolean allowsMissing = ObjectUtils.defaultIfNull(allowMissingDbfFunction.readBoolean(), Boolean.TRUE);

        StandardName standardName = getStandardName(id);
        StandardNameModifier standardNameModifier = getStandardNameModifier(id);
        CellMethod cellMethod = getCellMethod(id);
        VerticalPositiveDirection verticalPositiveDirection = getVerticalPositiveDirection(id);

        // The group must be resolved first, because the value resolution depends on its
        // enumeration, unit and display unit conversion.
        final ParameterGroup parameterGroup = getParameterGroup(parameterGroupMap, id, name, description, parameterType);
        final float valueResolution = readValueResolution(id, parameterGroup);

        // The index passed is the current set size, which is the position the parameter takes if
        // extend succeeds. The attributes start empty and are filled only after a successful
        // extend.
        Parameter parameter = new Parameter(id, persistentIds.getPersistentId(), parameters.size(), name,
                shortName, description, parameterGroup, simulatedHistoricalParameterId, valueResolution, allowsMissing,
                standardName, standardNameModifier, cellMethod, verticalPositiveDirection,
                new Attributes(attributeDefs, AttributeModifiers.NONE), false, csvConfigFile, persistentIds.getConfigFile());

        // extend throws DuplicateException when the id is already present. In that case
        // parseAttributes is skipped and the row's attribute columns are not read.
        try {
            parameters.extend(parameter);
            AttributeUtils.parseAttributes(parameter.getAttributes(), 0, attributeDefArray, attributeDbfTextFunctions, attributeDbfNumberFunctions,
                    attributeDbfBooleanFunctions, attributeDbfDateTimeFunctions, deduplicator, csvConfigFile);
        } catch (DuplicateException e) {
            Parameter duplicate = (Parameter) e.getExistingValue();

            // Example: with offsetIndex 10, an existing index of 4 belongs to an earlier source
            // and gets the already defined in message, while index 12 was added by this parse and
            // gets the duplicate id message.
            if (duplicate.getIndex() < offsetIndex)
                log.error("Config.Error: parameter id %s read from %s already defined in %s", duplicate.getId(), dBaseFileReader, duplicate.getConfigFile());
            else
                log.error("Config.Error: Duplicate parameter id %s%n%s%n%s", id, parametersConfigFile, dBaseFileReader);
        }
    }

    /**
     * Returns the resolution in the system unit, or NaN when it is unknown or invalid. A missing
     * number arrives as NaN, and NaN passes the negative check and the unit branches unchanged.
     */
    private float readValueResolution(String parameterId, ParameterGroup parameterGroup) throws IOException {
        float valueResolution = (float) valueResolutionDbfFunction.readNumber();

        // Parameters whose group has a value enumeration always get resolution 1; an unset value
        // or 1 is accepted silently, and any other value is logged first. This path returns before
        // the resolution unit column is read.
        if (!parameterGroup.getTimeSeriesValueEnumeration().isNone()) {
            if(Float.isNaN(valueResolution))
                return 1;
            if(valueResolution == 1)
                return 1;
            log.error("Config.Error: It is not allowed to configure a value resolution %s for parameters with a value enumeration %s%n%s%n%s", valueResolution, parameterId, dBaseFileReader, parametersConfigFile);
            return 1;
        }

        if (valueResolution < 0) {
            log.error("Config.Error: Negative value resolution not allowed %s%n%s%n%s", parameterId, dBaseFileReader, parametersConfigFile);
            return Float.NaN;
        }

        // Without a resolution unit, the number is taken to be in the system unit.
        final String valueResolutionUnit = valueResolutionUnitDbfFunction.readText();
        if (valueResolutionUnit == null) return valueResolution;

        if (TextUtils.equals(valueResolutionUnit, parameterGroup.getUnit())) {
            return valueResolution;
        }
        // A value given in the display unit is divided by the display conversion multiplier; for
        // example, a multiplier of 100 turns a resolution of 1 into 0.01 in the system unit.
        // Without a conversion the result is NaN.
        if (TextUtils.equals(valueResolutionUnit, parameterGroup.getDisplayUnit())) {
            UnitConversion unitConversion = parameterGroup.getDisplayUnitConversion();
            if (unitConversion == null) return Float.NaN;
            return valueResolution / unitConversion.getMultiplier();
        }
        log.error("Config.Error: valueResolutionUnit %s should equal the system %s or display unit %s %s%n%s%n%s",
                valueResolutionUnit, parameterGroup.getUnit(), parameterGroup.getDisplayUnit(), parameterId, dBaseFileReader, parametersConfigFile);
        return Float.NaN;
    }

    /**
     * The group id comes from the group column, else from the group name, else from the
     * parameter's own id and name. For example, an empty group with group name Flow gives group id
     * Flow; when both are empty, each such parameter gets its own group keyed by its id.
     */
    private ParameterGroup getParameterGroup(Map<String, ParameterGroup> parameterGroupMap, String locationId, String locationName, String locationDescription, ParameterType parameterType) throws IOException {
        String groupId = groupFunction.readText();
        String groupName = TextUtils.defaultIfNull(groupNameFunction.readText(), groupId);
        if (groupId == null) groupId = groupName;
        if (groupId == null) {
            groupId = locationId;
            groupName = locationName;
        }

        ParameterGroup parameterGroup = groupId == null ? null : parameterGroupMap.get(groupId);

        // The enumeration, unit, display unit and datum columns are read for every row, even when
        // the group already exists, so that validateGroup can compare them.
        final TimeSeriesValueEnumeration timeSeriesValueEnumeration = readTimeSeriesValueEnumeration(locationId);
        String unit = TextUtils.intern(unitDbfFunction.readText(), "-");

        // With an enumeration configured, any unit other than the dash is logged and replaced by
        // the dash.
        if (!timeSeriesValueEnumeration.isNone() && !TextUtils.equals(unit, "-")) {
            log.error("Config.Error: It is not allowed to configure a unit %s " +
                    "for parameter %s when there is also an enumeration id configured%n%s%n%s", unit, locationId, parametersConfigFile, dBaseFileReader);
            unit = "-";
        }
        // The display unit defaults to the trimmed system unit. With an enumeration it stays null.
        String displayUnit = timeSeriesValueEnumeration.isNone() ?
                TextUtils.intern(TextUtils.trimToNull(displayUnitDbfFunction.readText()), unit) :
                null; // no display unit configuration is allowed in case we have an enumeration configured
        boolean usesDatum = ObjectUtils.defaultIfNull(this.usesDatumDbfFunction.readBoolean(), Boolean.FALSE);
        // When no display conversion is found, the display unit is reset to the system unit, so
        // the group is not created with a display unit it cannot convert to.
        UnitConversion unitConversion = UnitConversions.getUnitConversion(displayUnitConversions, unit, displayUnit, "display", parametersConfigFile);
        if (unitConversion == null) {
            displayUnit = unit;
        }

        // An existing group is only checked against this row and never updated, so the first row
        // that defines a group fixes its settings.
        if (parameterGroup != null) {
            validateGroup(locationId, parameterType, groupName, timeSeriesValueEnumeration, unit, displayUnit, usesDatum, parameterGroup);
            return parameterGroup;
        }

        // Only a group without an id takes the parameter's description; otherwise the group
        // description is empty.
        String parameterGroupDescription = groupId == null ? locationDescription : "";
        // The group index is the map size, so groups are numbered in the order they are first met;
        // blank ids and names fall back to the parameter's.
        parameterGroup = new ParameterGroup(TextUtils.intern(groupId, locationId), TextUtils.intern(groupName, locationName),
                parameterGroupMap.size(), parameterGroupDescription, parameterType, Dimension.UNKNOWN, unit, displayUnit, unitConversion,
                configUnitConversions, timeSeriesValueEnumeration, usesDatum);
        CollectionUtils.extend(parameterGroupMap, groupId, parameterGroup);

        return parameterGroup;
    }

    /**
     * An empty enumeration id gives NONE. An id that is not in timeSeriesValueEnumerations is
     * logged and also gives NONE, so the row continues as if no enumeration was set.
     */
    private TimeSeriesValueEnumeration readTimeSeriesValueEnumeration(String locationId) throws IOException {
        final String timeSeriesValueEnumerationId = enumerationIdFunction.readText();
        if (timeSeriesValueEnumerationId == null) return TimeSeriesValueEnumeration.NONE;

        TimeSeriesValueEnumeration timeSeriesValueEnumeration = timeSeriesValueEnumerations.get(timeSeriesValueEnumerationId);
        if (timeSeriesValueEnumeration != null) return timeSeriesValueEnumeration;

        log.error("Config.Error: Enumeration %s configured for %s but not found%n%s%n%s", timeSeriesValueEnumerationId, locationId, parametersConfigFile, dBaseFileReader);
        return TimeSeriesValueEnumeration.NONE;
    }

    /**
     * Compares the row's settings with those already held by the group and logs each difference;
     * the group keeps its own values whatever the row says. The enumerations are compared by
     * identity.
     */
    private void validateGroup(String locationId, ParameterType parameterType,
                               String groupName, TimeSeriesValueEnumeration timeSeriesValueEnumeration, String unit, String displayUnit,
                               boolean usesDatum, ParameterGroup parameterGroup) {
        if (parameterGroup.getTimeSeriesValueEnumeration() != timeSeriesValueEnumeration) {
            log.error("Config.Error: All parameters belonging to the same group should share the value enumeration %s %s %s%n%s%n%s",
                    parameterGroup.getTimeSeriesValueEnumeration(), timeSeriesValueEnumeration, locationId, parametersConfigFile, dBaseFileReader);
        }

        if (!TextUtils.equals(parameterGroup.getUnit(), unit)) {
            log.error("Config.Error: All parameters belonging to the same group should share the same unit %s %s %s%n%s%n%s",
                    parameterGroup.getUnit(), unit, locationId, parametersConfigFile, dBaseFileReader);
        }

        // The name is checked only when the row yields a group name; a row with none does not
        // cause a name mismatch.
        if(groupName != null && !TextUtils.equals(parameterGroup.getName(), groupName)) {
            log.error("Config.Error: All parameters belonging to the same group should share the group name %s %s %s%n%s%n%s",
                    parameterGroup.getName(), groupName, locationId, parametersConfigFile, dBaseFileReader);
        }
        if (!TextUtils.equals(parameterGroup.getDisplayUnit(), displayUnit))
            log.error("Config.Error: All parameters belonging to the same group should share the same display unit %s %s %s%n%s%n%s",
                    parameterGroup.getDisplayUnit(), displayUnit, locationId, parametersConfigFile, dBaseFileReader);

        if (parameterType != parameterGroup.getParameterType())
            log.error("Config.Error: All parameters belonging to the same group should share the same parameter type %s %s %s%n%s%n%s",
                    parameterGroup.getParameterType(), parameterType, locationId, parametersConfigFile, dBaseFileReader);

        if (usesDatum != parameterGroup.hasDatum())
            log.error("Config.Error: All parameters belonging to the same group should share the same uses datum option %s %s %s%n%s%n%s",
                    parameterGroup.hasDatum(), usesDatum, locationId, parametersConfigFile, dBaseFileReader);
    }

    /**
     * Empty text gives NONE. A name that CellMethod.get does not know is logged and also gives
     * NONE, so the parameter is still created.
     */
    private CellMethod getCellMethod(String locationId) throws IOException {
        String cellMethodName = cellMethodDbfFunction.readText();
        if (cellMethodName == null)
            return CellMethod.NONE;

        CellMethod cellMethod = CellMethod.get(cellMethodName);
        if (cellMethod != null)
            return cellMethod;

        log.error("Config.Error: Unknown cell method %s given for parameter id %s%n%s", cellMethodName, locationId, dBaseFileReader);
        return CellMethod.NONE;
    }

    /**
     * Same pattern as getCellMethod: an empty or unknown name gives NONE, and an unknown name is
     * logged.
     */
    private VerticalPositiveDirection getVerticalPositiveDirection(String locationId) throws IOException {
        String verticalPositiveDirectionName = verticalPositiveDirectionDbfFunction.readText();
        if (verticalPositiveDirectionName == null)
            return VerticalPositiveDirection.NONE;

        VerticalPositiveDirection verticalPositiveDirection = VerticalPositiveDirection.get(verticalPositiveDirectionName);
        if (verticalPositiveDirection != null)
            return verticalPositiveDirection;

        log.error("Config.Error: Unknown vertical positive direction %s given for parameter id %s%n%s", verticalPositiveDirectionName, locationId, dBaseFileReader);
        return VerticalPositiveDirection.NONE;
    }

    /**
     * Same pattern: an empty or unknown modifier gives NONE, and an unknown modifier is logged.
     */
    private StandardNameModifier getStandardNameModifier(String locationId) throws IOException {
        String modifierName = standardNameModifierDbfFunction.readText();
        if (modifierName == null)
            return StandardNameModifier.NONE;

        StandardNameModifier modifier = StandardNameModifier.get(modifierName);
        if (modifier != null)
            return modifier;

        log.error("Config.Error: Unknown standard name modifier %s given for parameter id %s%n%s", modifierName, locationId, dBaseFileReader);
        return StandardNameModifier.NONE;
    }

    /**
     * Runs after prefetchStandardNames in the same parse; empty and unknown names give NONE, and
     * unknown names are logged.
     */
    private StandardName getStandardName(String locationId) throws IOException {
        String standardNameName = standardNameDbfFunction.readText();
        if (standardNameName == null)
            return StandardName.NONE;

        StandardName standardName = StandardName.get(standardNameName);
        if (standardName != null)
            return standardName;

        log.error("Config.Error: Unknown standard name  %s given for parameter id %s%n%s", standardNameName, locationId, dBaseFileReader);
        return StandardName.NONE;
    }

    /**
     * Each expression from the sequence becomes a function bound to the current reader, and
     * expressions that are not configured get the NONE function of their type. The attribute
     * arrays are sized to attributeDefArray and then filled by AttributeUtils.createDbfFunctions.
     */
    private void initDbfFunctions() {
        idDbfFunction = createTextFunction(sequence.getId(), "id");
        nameDbfFunction = createTextFunction(sequence.getName(), "name");
        shortNameDbfFunction = createTextFunction(sequence.getShortName(), "shortName");
        descriptionDbfFunction = createTextFunction(sequence.getDescription(), "description");
        simulatedHistoricalParameterIdFunction = createTextFunction(sequence.getSimulatedHistoricalParameterId(), "simulatedHistoricalParameterId");
        groupFunction = createTextFunction(sequence.getGroup(), "group");
        groupNameFunction = createTextFunction(sequence.getGroupName(), "groupName");
        enumerationIdFunction = createTextFunction(sequence.getEnumerationId(), "enumerationId");
        parameterTypeDbfFunction = createTextFunction(sequence.getParameterType(), "parameterType");
        unitDbfFunction = createTextFunction(sequence.getUnit(), "unit");
        displayUnitDbfFunction = createTextFunction(sequence.getDisplayUnit(), "displayUnit");
        valueResolutionDbfFunction = createNumberFunction(sequence.getValueResolution(), "valueResolution");
        valueResolutionUnitDbfFunction = createTextFunction(sequence.getValueResolutionUnit(), "valueResolutionUnit");
        usesDatumDbfFunction = createBooleanFunction(sequence.getUsesDatum(), "usesDatum");
        allowMissingDbfFunction = createBooleanFunction(sequence.getAllowMissing(), "allowMissing");
        standardNameDbfFunction = createTextFunction(sequence.getStandardName(), "standardName");
        standardNameModifierDbfFunction = createTextFunction(sequence.getStandardNameModifier(), "standardModifier");
        cellMethodDbfFunction = createTextFunction(sequence.getCellMethod(), "cellMethod");
        verticalPositiveDirectionDbfFunction = createTextFunction(sequence.getVerticalPositiveDirection(), "verticalPositiveDirection");

        attributeDbfTextFunctions = DbaseTextFunction.clasz.newArray(attributeDefArray.length);
        attributeDbfNumberFunctions = DbaseNumberFunction.clasz.newArray(attributeDefArray.length);
        attributeDbfBooleanFunctions = DbaseBooleanFunction.clasz.newArray(attributeDefArray.length);
        attributeDbfDateTimeFunctions = DbaseDateTimeFunction.clasz.newArray(attributeDefArray.length);

        AttributeUtils.createDbfFunctions(dBaseFileReader, sequence.getAttributesSequence(), attributeDefArray, attributeDbfTextFunctions,
                attributeDbfNumberFunctions, attributeDbfBooleanFunctions, attributeDbfDateTimeFunctions,
                parametersConfigFile, dateFormat, "parameter attribute %1$s");
    }

    /**
     * A null expression returns the shared NONE function instead of a new one. Otherwise the
     * function is built over the current dBaseFileReader, with the config file and objectRef
     * passed for its messages.
     */
    private DbaseTextFunction createTextFunction(String expression, String objectRef) {
        return expression == null ? DbaseTextFunction.NONE :
                new DbaseTextFunction(expression, dBaseFileReader, null, parametersConfigFile, "%1$s", objectRef);
    }

    /**
     * Same rule as createTextFunction for numeric columns.
     */
    private DbaseNumberFunction createNumberFunction(String expression, String objectRef) {
        return expression == null ? DbaseNumberFunction.NONE :
                new DbaseNumberFunction(expression, dBaseFileReader, parametersConfigFile, "%1$s", objectRef);
    }

    /**
     * Same rule as createTextFunction for boolean columns; readParameter and getParameterGroup
     * supply the defaults when a value is null.
     */
    private DbaseBooleanFunction createBooleanFunction(String expression, String objectRef) {
        return expression == null ? DbaseBooleanFunction.NONE :
                new DbaseBooleanFunction(expression, dBaseFileReader, parametersConfigFile, "%1$s", objectRef);
    }
}

/*
 * Models one configured group of parameters that share a parameter type, dimension, system and
 * display unit, unit conversions and an optional value enumeration. createParameterGroup first
 * builds the group without parameters and derives the group's default value resolution from it. It
 * then creates every configured parameter with the group as owner and hands the list to init.
 * getParameters fails until init has run, so a group must not be asked for its parameters before
 * that. Equality and hashing use only the id, while compareTo orders by index. NONE stands for no
 * group, has a null id and answers Parameter.NONE for its parameters.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.ParameterGroupComplexType;
import nl.ixvodex.fews.castor.ParameterGroupComplexTypeChoice;
import nl.ixvodex.fews.castor.ParameterGroupComplexTypeChoiceSequence;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastComparable;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.NullForNone;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.ParameterType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Apart from the parameter list, the value resolution and the cached text, which are set after
 * construction, every field is final.
 */
@Immutable
public final class ParameterGroup implements Identifiable, FastComparable<ParameterGroup>, None {
    public static final Clasz<ParameterGroup> clasz = Clasz.get(ParameterGroup.class);
    private static final Logger log = LogManager.getLogger();

    public static final ParameterGroup NONE = new ParameterGroup();

    /**
     * Position used by compareTo; -1 for NONE.
     */
    private final int index;
    @NullForNone
    private final String id;
    /**
     * Equals the id when the configuration gives no name.
     */
    private final String name;
    private final String description;
    private final ParameterType parameterType;
    private final Dimension dimension;
    private final String unit;
    /**
     * Falls back to the system unit when none is configured or no display conversion is found for
     * it.
     */
    private final String displayUnit;
    private final TimeSeriesValueEnumeration enumeration;
    private final NumberAttributeFunction allowedValuesAttributeFunction;
    @Nullable private final UnitConversion displayUnitConversion;
    @Nullable private final UnitConversions configUnitConversions;
    /**
     * Null until init runs; later init calls join new parameters onto the list already held.
     */
    @Nullable private Parameters parameters = null;
    /**
     * Text built on the first toString call and reused afterwards.
     */
    @Nullable private String toString = null;
    private final boolean hasDatum;

    /**
     * Each parameter that throws while being created is logged with its id, the group id and the
     * file and yields null; only non-null parameters are appended to allParameters. The whole call
     * throws when the group itself cannot be built, for example for an unknown parameter type.
     */
    static ParameterGroup createParameterGroup(
            AttributeDefs attributeDefs,
            LocationRelations locationRelations,
            ParameterGroupComplexType parameterGroupCastor,
            ConfigFile parameterGroupsFile,
            EntrySet<Parameter> allParameters,
            UnitConversions displayUnitConversions,
            UnitConversions configUnitConversions,
            TimeSeriesValueEnumerations enumerations,
            PersistentIds persistentIds, int index) throws nl.ixvodex.fews.system.data.DataStoreException {
        Arguments.require.notNull(parameterGroupCastor);
        final ParameterGroup parameterGroup = createParameterGroupWithoutParameters(
                parameterGroupCastor, attributeDefs, locationRelations, parameterGroupsFile,
                displayUnitConversions, configUnitConversions, enumerations, index);
        // Needs the built group because the resolution depends on its enumeration, system and
        // display units and display conversion.
        final float defaultValueResolution = getDefaultValueResolution(
                parameterGroupCastor, parameterGroup, parameterGroupsFile);
        // Set before any parameter is created; the same value is also passed to each parameter as
        // its default.
        parameterGroup.valueResolution = defaultValueResolution;
        parameterGroup.init(ParameterUtils.asList(Parameter.clasz.newArrayFromMapped(
                parameterGroupCastor.getParameter(),
                parameterCastor -> {
                    try {
                        // allParameters.size() is read before this parameter is added, so each
                        // parameter receives the count of parameters added to allParameters before
                        // it.
                        final Parameter parameter = Parameter.createFromCastor(
                                attributeDefs, parameterCastor, persistentIds, parameterGroup,
                                defaultValueResolution, allParameters.size(), parameterGroupsFile);
                        if (parameter != null) {
                            allParameters.extend(parameter);
                        }
                        return parameter;
                    } catch (DuplicateException e) {
                        log.error("Config.Error: duplicate parameter id %s parameter group id %s%n%s", parameterCastor.getId(), parameterGroupCastor.getId(), parameterGroupsFile);
                        return null;
                    } catch (Exception e) {
                        log.error("Config.Error: parameter id %s parameter group id %s %s%n%s", parameterCastor.getId(), parameterGroupCastor.getId(), e, parameterGroupsFile);
                        return null;
                    }
                })));
        return parameterGroup;
    }

    /**
     * The resolution configured for the group, which each parameter takes unless it configures its
     * own; NaN when none is configured. Set once while the group is created.
     */
    private float valueResolution = Float.NaN;

    public float getValueResolution() {
        return valueResolution;
    }

    /**
     * Converts the stored system-unit resolution to the display unit by the conversion's
     * multiplier; for example 0.01 with multiplier 100 gives 1. NaN stays NaN.
     */
    public float getDisplayValueResolution() {
        if (displayUnitConversion == null) return valueResolution;
        return valueResolution * displayUnitConversion.getMultiplier();
    }

    /**
     * Number of decimals needed to show the display resolution, ceil(log10(1 / resolution)), so
     * 0.5 gives 1; a resolution of 1 or more gives 0, and NaN falls back to the given default.
     */
    public int getDisplayFractionDigitCount(int defaultFractionDigitCount) {
        final float valueResolution = this.getDisplayValueResolution();
        if (Float.isNaN(valueResolution)) return defaultFractionDigitCount;
        if (valueResolution >= 1) return 0;
        return (int) Math.ceil(Math.log(1 / valueResolution) / Math.log(10));
    }

    /**
     * Enumeration groups get 1, with an error logged when another resolution is configured.
     * Otherwise the configured resolution is returned in system units: unchanged when its unit is
     * absent or equals the system unit, and divided by the display multiplier when it equals the
     * display unit. It is NaN when nothing is configured, the unit matches neither, or no display
     * conversion exists.
     */
    private static float getDefaultValueResolution(
            ParameterGroupComplexType castor, ParameterGroup group,
            ConfigFile parameterGroupsFile) {
        final ParameterGroupComplexTypeChoiceSequence choiceSequence =
                castor.getParameterGroupComplexTypeChoice().getParameterGroupComplexTypeChoiceSequence();
        if (!group.enumeration.isNone()) {
            if (choiceSequence == null) return 1; // enumeration parameter
            if (!choiceSequence.hasValueResolution()) return 1; // enumeration parameter
            if (Double.isNaN(choiceSequence.getValueResolution())) return 1; // enumeration parameter
            if (choiceSequence.getValueResolution() == 1) return 1; // enumeration parameter
            log.error("Config.Error: It is not allowed to configure a " +
                            "value resolution %s " +
                            "for parameters with a value enumeration %s%n%s",
                    choiceSequence.getValueResolution(),
                    castor.getId(),
                    parameterGroupsFile);
            return 1;
        }

        if (choiceSequence == null) return Float.NaN;
        if (!choiceSequence.hasValueResolution()) return Float.NaN;
        // if no unit, assume resolution is expressed in system unit
        float resolution = (float) choiceSequence.getValueResolution();
        final String valueResolutionUnit = choiceSequence.getValueResolutionUnit();
        if (valueResolutionUnit == null) return resolution;
        if (TextUtils.equals(valueResolutionUnit, group.unit)) return resolution;
        if (!TextUtils.equals(valueResolutionUnit, group.displayUnit)) {
            log.error("Config.Error: valueResolutionUnit %s should equal the system %s or display unit %s %s%n%s", valueResolutionUnit, group.unit, group.displayUnit, castor.getId(), parameterGroupsFile);
            return Float.NaN;
        }
        if (group.displayUnitConversion == null) return Float.NaN;
        // Turns a display-unit value into system units, e.g. 1 with a multiplier of 100 gives
        // 0.01.
        return resolution / group.displayUnitConversion.getMultiplier();
    }

    /**
     * A choice without the sequence becomes an enumeration group; otherwise type, dimension, units
     * and datum flag come from the sequence.
     */
    private static ParameterGroup createParameterGroupWithoutParameters(
            ParameterGroupComplexType castor,
            AttributeDefs attributeDefs, LocationRelations locationRelations,
            ConfigFile parameterGroupsFile, UnitConversions displayUnitConversions,
            UnitConversions configUnitConversions,
            TimeSeriesValueEnumerations enumerations, int index) throws nl.ixvodex.fews.system.data.DataStoreException {
        // an invalid dimension (Dimension.createFromCastor) fails the group like an unknown
        // parameter type does.
        final String id = castor.getId();
        String name = castor.getName();
        if (name == null || id.equals(name)) {
            name = id;
        }
        String description = castor.getDescription();
        // Keeps the description non-null, which the constructor requires.
        if (description == null) {
            description = "";
        }

        final ParameterGroupComplexTypeChoice choice = castor.getParameterGroupComplexTypeChoice();
        final ParameterGroupComplexTypeChoiceSequence choiceSequence = choice.getParameterGroupComplexTypeChoiceSequence();
        if (choiceSequence == null) {
            TimeSeriesValueEnumeration enumeration = TimeSeriesValueEnumeration.NONE;
            if (choice.getEnumerationId() != null) {
                enumeration = enumerations.get(choice.getEnumerationId());
                // An unknown enumeration id is logged and the group continues without an
                // enumeration.
                if(enumeration == null) {
                    log.error("Config.Error: Enumeration %s specified for parameter group %s does not exist%n%s",
                                    choice.getEnumerationId(), id, parameterGroupsFile);
                    enumeration = TimeSeriesValueEnumeration.NONE;
                }
            }
            NumberAttributeFunction allowedValuesAttributeFunction = NumberAttributeFunction.NONE;
            // Enumeration groups carry unit "-" for both units, no conversions and no datum.
            return new ParameterGroup(
                    id,
                    name,
                    index,
                    description,
                    ParameterType.INSTANTANEOUS, Dimension.UNKNOWN, // for enumeration parameters
                    "-", "-", null, null,
                    enumeration,
                    allowedValuesAttributeFunction,
                    false);
        }

        String parameterTypeName = choiceSequence.getParameterType().toString();
        ParameterType parameterType = ParameterType.get(parameterTypeName);

        // An unknown type ends the whole group, not just one parameter.
        if (parameterType == null) {
            throw new RuntimeException("Parameter type does not exist, please repair schema:"+parameterTypeName);
        }

        Dimension dimension = choiceSequence.getDimension() == null
                ? Dimension.UNKNOWN
                : Dimension.createFromCastor(choiceSequence.getDimension());

        // A missing or blank unit becomes "-".
        final String unit = TextUtils.defaultIfNull(
                TextUtils.trimToNull(choiceSequence.getUnit()), "-");

        String displayUnit = TextUtils.defaultIfNull(
                TextUtils.trimToNull(choiceSequence.getDisplayUnit()), unit);
        final UnitConversion displayUnitConversion = UnitConversions.getUnitConversion(
                displayUnitConversions, unit, displayUnit, "display", parameterGroupsFile);
        // Without a conversion the display unit is reset to the system unit, so display values
        // never claim a unit they were not converted to.
        if (displayUnitConversion == null)
            displayUnit = unit;

        var usesDatum = choiceSequence.getUsesDatum();

        return new ParameterGroup(
                id,
                name,
                index,
                description,
                parameterType, dimension, unit, displayUnit,
                displayUnitConversion, configUnitConversions,
                TimeSeriesValueEnumeration.NONE,
                NumberAttributeFunction.NONE,
                usesDatum);
    }

    /**
     * Looks up the conversion from a unit used in configuration to this group's system unit, in
     * the conversions kept on the group; those are null for NONE and for groups given none.
     */
    UnitConversion getConfigToSystemUnitConversion(String configUnit, ConfigFile parameterGroupsFile){
        return UnitConversions.getUnitConversion(configUnitConversions, configUnit, unit, "config", parameterGroupsFile);
    }

    /**
     * Builds NONE only: null id, index -1, dimensionless, unit "-" and no conversions; configured
     * enumeration groups use Dimension.UNKNOWN instead.
     */
    @NoneConstructor(ReferencesOtherNones.YES)
    private ParameterGroup() {
        id = null;
        name = "none";
        index = -1;
        description = "none";
        parameterType = ParameterType.INSTANTANEOUS;
        dimension = Dimension.Predefined.DIMENSIONLESS;
        unit = "-";
        displayUnit = "-";
        displayUnitConversion = null;
        configUnitConversions = null;
        enumeration = TimeSeriesValueEnumeration.NONE;
        allowedValuesAttributeFunction = NumberAttributeFunction.NONE;
        hasDatum = false;
    }

    /**
     * Only id, name, description, parameter type, units and enumeration are checked for null;
     * dimension, conversions and the allowed-values function are stored as given.
     */
    public ParameterGroup(String id, String name, int index, String description,
                          ParameterType parameterType, Dimension dimension, String unit,
                          String displayUnit,
                          @Nullable UnitConversion displayUnitConversion,
                          @Nullable UnitConversions configUnitConversions,
                          TimeSeriesValueEnumeration enumeration,
                          NumberAttributeFunction allowedValuesAttributeFunction,
                          boolean hasDatum) {
        Arguments.require.notNull(id)
                .notNull(name)
                .notNull(description)
                .notNull(parameterType)
                .notNull(unit)
                .notNull(displayUnit)
                .notNull(enumeration);
        this.id = id;
        this.name = name;
        this.index = index;
        this.description = description;
        this.parameterType = parameterType;
        this.dimension = dimension;
        this.unit = unit;
        this.displayUnit = displayUnit;
        this.displayUnitConversion = displayUnitConversion;
        this.configUnitConversions = configUnitConversions;
        this.enumeration = enumeration;
        this.allowedValuesAttributeFunction = allowedValuesAttributeFunction;
        this.hasDatum = hasDatum;
    }

    /**
     * The first call sets the list; each later call joins the new parameters onto it through
     * ParameterUtils.join.
     */
    public void init(Parameters newParameters) {
        Arguments.require.notNull(newParameters);
        this.parameters = this.parameters == null
                ? newParameters
                : ParameterUtils.join(this.parameters, newParameters);
    }

    @NullForNone @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ParameterType getParameterType() {
        return parameterType;
    }

    public Dimension getDimension() {
        return dimension;
    }

    public String getUnit() {
        return unit;
    }

    public String getDisplayUnit() {
        return displayUnit;
    }

    public TimeSeriesValueEnumeration getTimeSeriesValueEnumeration() {
        return enumeration;
    }

    public NumberAttributeFunction getAllowedValuesAttributeFunction() {
        return allowedValuesAttributeFunction;
    }

    @Nullable
    public UnitConversion getDisplayUnitConversion() {
        return displayUnitConversion;
    }

    @Nullable
    public UnitConversions getConfigUnitConversions() {
        return configUnitConversions;
    }

    public String getDescription() {
        return description;
    }

    /**
     * NONE answers Parameter.NONE without init; any other group fails until init has been called.
     * The field is read once into a local so the check and the returned value are the same.
     */
    public Parameters getParameters() {
        if (this == NONE) return Parameter.NONE;
        final Parameters params = parameters;
        ExceptionUtils.illegalStateWhen(params == null, "First call init parameters");
        return params;
    }

    public boolean hasDatum() {
        return hasDatum;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        return obj instanceof ParameterGroup && fastEquals((ParameterGroup) obj);
    }

    /**
     * Groups are equal when their ids are, whatever their names, units or parameters.
     */
    @Override
    public boolean fastEquals(@Nullable ParameterGroup other) {
        if (this == other) return true;
        if (other == null) return false;
        return TextUtils.equals(id, other.id);
    }

    /**
     * NONE has no id and hashes to 0; other groups hash by id, matching equals.
     */
    @Override
    public int hashCode() {
        if (this == NONE) return 0;
        assert id != null;
        return id.hashCode();
    }

    /**
     * Shows the id alone when name and id match, otherwise name then id in brackets, e.g. name
     * Water level with id H gives "Water level (H)".
     */
    @Override
    public String toString(){
        if (this == NONE) return "NONE";
        if (toString == null) {
            if (TextUtils.equals(name, id)) {
                toString = id;
            } else {
                toString = String.format("%s (%s)",name, id);
            }
        }
        return toString;
    }

    boolean isInitialised() {
        return parameters != null;
    }

    /**
     * Orders by configured index, so NONE with -1 sorts before every group with a non-negative
     * index; groups with the same index compare as 0 even when their ids differ.
     */
    @Override
    public int compareTo(ParameterGroup o) {
        return Integer.compare(this.index,o.index);
    }

    public int getIndex() {
        return index;
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}

/*
 * Models one configured parameter as an Entry that also answers as a Parameters collection holding
 * only itself. Instances come from three places: createFromCastor, which checks a parsed
 * configuration type and returns null when the id is rejected; the Builder, which passes itself
 * through a factory into the package-private builder constructor; and the deprecated unit test
 * factories. After every parameter of a set exists, initSimulatedHistoricalParameter is called per
 * parameter to link its simulated historical id to an entry of that set. NONE is the shared empty
 * sentinel, and size, get, contains, indexOf and addTo treat it as an empty collection.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;

import nl.ixvodex.fews.castor.ParameterComplexType;
import nl.ixvodex.fews.castor.ParameterComplexTypeSequence;
import nl.ixvodex.fews.castor.types.CellMethodEnumStringType;
import nl.ixvodex.fews.castor.types.StandardNameModifierTypeEnum;
import nl.ixvodex.fews.castor.types.VerticalPositiveDirectionEnumStringType;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ClassUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.CellMethod;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.StandardName;
import nl.ixvodex.util.timeseries.StandardNameModifier;
import nl.ixvodex.util.timeseries.VerticalPositiveDirection;

import org.apache.log4j.Logger;

public final class Parameter extends Entry implements Parameters,
                                                      Comparable<Parameter>,
                                                      AttributesProvider, PersistentIdProvider {
    /**
     * Type descriptor made from the array constructor. getMemorySize takes the shallow instance
     * size from it.
     */
    public static final Clasz<Parameter> clasz = Clasz.get(Parameter[]::new);

    static {
        // Runs at class initialisation when assertions are enabled. It checks that instances can
        // only come from the private and package-private constructors and the static factories
        // here.
        assert !ClassUtils.containsPublicConstructor(Parameter.class);
    }

    private static final Logger log = Logger.getLogger(Parameter.class);
    /**
     * Shared empty sentinel built by the private constructor. toString, getMemorySize and the
     * Parameters methods compare against it by identity to choose their empty behaviour.
     */
    public static final Parameter NONE = new Parameter();
    /**
     * Position given by the creator. NONE and the unit test parameters use -1. addTo sets this bit
     * in a bitmap, so a parameter used there needs a non-negative index.
     */
    private final int index;
    private final String id;
    private final String persistentId;
    private final String name;
    private final String shortName;
    private final String description;
    private final ParameterGroup parameterGroup;
    private final String simulatedHistoricalParameterId;
    private final float valueResolution;
    private final boolean allowMissing;
    private final StandardName standardName;
    private final StandardNameModifier standardNameModifier;
    private final CellMethod cellMethod;
    private final VerticalPositiveDirection verticalPositiveDirection;
    /**
     * Not final because unfreezeAttributes may replace the shared Attributes.NONE with a fresh
     * instance owned by this parameter.
     */
    private Attributes attributes;
    private final boolean temporary;
    /**
     * Filled either by the builder constructor when it is told to copy, or later by
     * initSimulatedHistoricalParameter, which refuses to overwrite a set value.
     */
    private Parameter simulatedHistoricalParameter = null;
    /**
     * Set on the target parameter, not on the referring one, when initSimulatedHistoricalParameter
     * links the two.
     */
    private boolean referencedBySimulatedForecastParameter = false;
    /**
     * Built lazily by toString and left out of serialization, so it is rebuilt on first use after
     * deserializing.
     */
    private transient String toString = null;
    private final ConfigFile configFile;
    private final ConfigFile persistentIdConfigFile;

    /**
     * Mutable counter that starts at 0. In this class it is only read and written through its
     * getter and setter pair.
     */
    private int modifiersUnavailableVersion = 0;

    /**
     * Used only for NONE. Entry receives 0 instead of an id hash, id and persistentId stay null,
     * and each descriptor is its own NONE value. The validation of the full constructor is not
     * applied here.
     */
    private Parameter() {
        super(0);
        id = null;
        persistentId = null;
        name = "none";
        shortName = "none";
        description = null;
        parameterGroup = ParameterGroup.NONE;
        simulatedHistoricalParameterId = null;
        valueResolution = Float.NaN;
        allowMissing = false;
        standardName = StandardName.NONE;
        standardNameModifier = StandardNameModifier.NONE;
        cellMethod = CellMethod.NONE;
        verticalPositiveDirection = VerticalPositiveDirection.NONE;
        attributes = Attributes.NONE;
        temporary = false;
        configFile = ConfigFile.NONE;
        persistentIdConfigFile = ConfigFile.NONE;
        index = -1;
    }

    /**
     * Builder path. A builder without id is rejected. When no group was set, a private group is
     * made that is keyed and named by the id and carries the builder's parameter type and unit;
     * the display unit falls back to the unit when unset. group.init receives this object before
     * any of the fields below are assigned.
     */
    Parameter(final Builder builder, final boolean temporary, final int index, final boolean copySimulatedHistoricalParameter) {
        super(hash(builder.id));
        if (builder.id ==  null) {
            throw new IllegalStateException("id == null");
        }
        ParameterGroup group = builder.parameterGroup;
        if (group == null) {
            group = new ParameterGroup(builder.id,
                                       builder.id,
                                       index,
                                       "",
                                       builder.parameterType,
                                       Dimension.UNKNOWN,
                                       builder.unit,
                                       ObjectUtils.defaultIfNull(builder.displayUnit, builder.unit),
                                       null,
                                       null,
                                       TimeSeriesValueEnumeration.NONE,
                                       false);
            group.init(this);
        }

        id = TextUtils.intern(builder.id);
        persistentId = TextUtils.intern(builder.persistentId, id);
        name = TextUtils.intern(builder.name, builder.id);
        shortName = TextUtils.intern(builder.shortName, builder.id);
        description = builder.description;
        parameterGroup = group;
        valueResolution = builder.valueResolution;
        allowMissing = builder.allowMissing;
        standardName = builder.standardName;
        standardNameModifier = builder.standardNameModifier;
        cellMethod = builder.cellMethod;
        verticalPositiveDirection = builder.verticalPositiveDirection;
        // A clone of the builder's attributes is frozen. The freeze is applied to the clone and
        // not to the builder's own instance.
        attributes = builder.attributes.clone();
        attributes.freeze();
        this.temporary = temporary;

        // When copying is off, only the id is kept, and initSimulatedHistoricalParameter resolves
        // the reference later. The builder default is NONE, whose id is null, so in that case no
        // link will be resolved.
        if (copySimulatedHistoricalParameter) {
            simulatedHistoricalParameter = builder.simulatedHistoricalParameter;
        }
        simulatedHistoricalParameterId = builder.simulatedHistoricalParameter.id;

        configFile = ConfigFile.NONE;
        persistentIdConfigFile = ConfigFile.NONE;
        this.index = index;
    }

    /**
     * Reports bad configuration as a logged error and a null result, while the full constructor
     * would throw. The id rules checked here match the ones the constructor enforces: a UTF length
     * of at most 64, and no special character or '~'. A rejected id has already been passed to
     * ids.map before the checks run.
     */
    static Parameter createFromCastor(final AttributeDefs defs,
                                      final ParameterComplexType type,
                                      final PersistentIds ids,
                                      final ParameterGroup group,
                                      final float defaultValueResolution,
                                      final int index,
                                      final ConfigFile configFile) {
        Arguments.require.notNull(type)
                         .notNull(group);

        final String id = TextUtils.intern(type.getId());
        // ids receives the id only here. The persistent id and persistent-id config file given to
        // the constructor are read from ids afterwards, so this call has to come before them.
        ids.map(id);
        assert id != null;

        if (TextUtils.getUtfLen(id) > 64) {
            log.error("Config.Error: parameter id is too long (max 64) " + id + '\n' + configFile);
            return null;
        }
        if (IdsCompressUtils.containsSpecialChar(id) || id.indexOf('~') != -1) {
            log.error("Config.Error: @#$~ are not allowed in parameter id " + id + '\n' + configFile);
            return null;
        }
        final String name = TextUtils.intern(type.getName(), id);
        final String shortName = TextUtils.intern(type.getShortName(), id);
        // Missing values are allowed unless the element is present and false. Absent gives true,
        // present true gives true, and present false gives false.
        final boolean allowMissing = !type.hasAllowMissing() || type.getAllowMissing();

        // The resolution rules, including the enumeration case and unit conversion, are in
        // getValueResolution.
        final float valueResolution = getValueResolution(type, defaultValueResolution, group, configFile);

        final ParameterComplexTypeSequence parameterComplexTypeSequence = type.getParameterComplexTypeSequence();

        // The standard name and its modifier are only read when the optional sequence is present.
        // An unknown standard name is logged and replaced by NONE, so the parameter is still
        // created.
        StandardName standardName;
        final StandardNameModifier standardNameModifier;
        if (parameterComplexTypeSequence == null) {
            standardName = StandardName.NONE;
            standardNameModifier = StandardNameModifier.NONE;
        } else {
            final String standardNameText = parameterComplexTypeSequence.getStandardName();
            assert standardNameText != null;
            standardName = StandardName.get(standardNameText);
            if (standardName == null) {
                standardName = StandardName.NONE;
                log.error("Config.Error: Unknown standard name " + standardNameText + " given for parameter id " + id + '\n' + configFile);
            }

            final StandardNameModifierTypeEnum standardNameModifierCastor = parameterComplexTypeSequence.getStandardNameModifier();
            standardNameModifier = standardNameModifierCastor == null
                    ? StandardNameModifier.NONE
                    : StandardNameModifier.get(standardNameModifierCastor.toString());
            assert  standardNameModifierCastor == null || standardNameModifier != null;
        }
        // Cell method and vertical direction are looked up by their enum text, and NONE is used
        // when the element is absent.
        final CellMethodEnumStringType c = type.getCellMethod();
        final CellMethod cellMethod = c == null? CellMethod.NONE : CellMethod.get(c.toString());
        assert cellMethod != null;

        final VerticalPositiveDirectionEnumStringType v = type.getVerticalPositiveDirection();
        final VerticalPositiveDirection verticalPositiveDirection = v == null ? VerticalPositiveDirection.NONE : VerticalPositiveDirection.get(v.toString());
        assert verticalPositiveDirection != null;

        final Attributes attributes = createAttributesFromCastor(defs, type, configFile);

        // On this path the description defaults to an empty string and the parameter is created as
        // not temporary. The simulated historical id is kept only as text until
        // initSimulatedHistoricalParameter runs.
        return new Parameter(id,
                ids.getPersistentId(),
                index,
                name,
                shortName,
                TextUtils.defaultIfNull(type.getDescription(), ""),
                group,
                TextUtils.intern(type.getSimulatedHistoricalParameterId()),
                valueResolution,
                allowMissing,
                standardName,
                standardNameModifier,
                cellMethod,
                verticalPositiveDirection,
                attributes,
                false,
                configFile,
                ids.getConfigFile());
    }

    /**
     * An unset resolution yields the caller's default. When the group has a value enumeration, the
     * result is 1 in every branch, and an error is logged unless the configured value is NaN or 1.
     * Otherwise the value is taken to be in the system unit, or is converted from the display
     * unit. Any other unit is logged and gives NaN.
     */
    private static float getValueResolution(final ParameterComplexType type,
                                            final float defaultValueResolution,
                                            final ParameterGroup parameterGroup,
                                            final ConfigFile configFile) {
        if (!type.hasValueResolution()) {
            return defaultValueResolution;
        }

        if (parameterGroup.getTimeSeriesValueEnumeration() != TimeSeriesValueEnumeration.NONE) {
            if (Double.isNaN(type.getValueResolution())) {
                return 1f;
            }
            // a configured resolution of 1 is accepted for enumerations
            if (type.getValueResolution() == 1d) {
                return 1f;
            }
            log.error("Config.Error: It is not allowed to configure a value resolution " + type.getValueResolution() + " for parameters with a value enumeration " + type.getId() + '\n' + configFile);
            return 1f;
        }

        // Narrowed to float here, but the comparisons in the enumeration branch above use the
        // double value.
        final float valueResolution = (float) type.getValueResolution();
        final String valueResolutionUnit = type.getValueResolutionUnit();
        if (valueResolutionUnit == null) {
            return valueResolution;
        }
        if (TextUtils.equals(valueResolutionUnit, parameterGroup.getUnit())) {
            return valueResolution;
        }

        final String displayUnit = parameterGroup.getDisplayUnit();
        // A value given in the display unit is divided by the display conversion multiplier. For
        // example, 0.1 with a multiplier of 100 is stored as 0.001, and getDisplayValueResolution
        // multiplies it back to 0.1.
        if (TextUtils.equals(valueResolutionUnit, displayUnit)) {
            final UnitConversion unitConversion = parameterGroup.getDisplayUnitConversion();
            return unitConversion == null
                    ? valueResolution
                    : valueResolution / unitConversion.getMultiplier();
        }
        log.error("Config.Error: valueResolutionUnit " + valueResolutionUnit + " should equal the system " + parameterGroup.getUnit() +
                " or display unit " + displayUnit + ' ' + type.getId() + '\n' + configFile);
        return Float.NaN;
    }

    /**
     * Starts from an empty attribute set over defs with no modifiers, and lets createAttribute add
     * each configured choice into that set. The zero-count branch returns the same kind of empty
     * set without entering the loop.
     */
    private static Attributes createAttributesFromCastor(final AttributeDefs defs, final ParameterComplexType type, final ConfigFile configFile) {
        if (type.getAttributeChoiceCount() == 0) {
            return new Attributes(defs, AttributeModifiers.NONE);
        }
        final Attributes attributes = new Attributes(defs, AttributeModifiers.NONE);
        for (int i = 0, count = type.getAttributeChoiceCount(); i < count; i++) {
            DataStoreCastorUtils.createAttribute(defs, type.getAttributeChoice(i), 2, configFile, attributes, "parameter %1$s", new Object[]{type.getId()});
        }
        return attributes;
    }

    /**
     * Uses the id as both id and name, with an instantaneous parameter type.
     */
    @Deprecated
    public static Parameter createForUnitTest(final String parameterId) {
        return createForUnitTest(parameterId, parameterId, ParameterType.INSTANTANEOUS);
    }

    /**
     * Builds a private group keyed by the id, with unit and display unit "-" and index -1. The
     * parameter gets the id as persistent id and short name, NaN resolution, missing values
     * allowed, and attributes over fresh empty definitions.
     */
    @Deprecated
    public static Parameter createForUnitTest(final String id, final String name, final ParameterType parameterType) {
        final ParameterGroup group = new ParameterGroup(id,
                                                        name,
                                                        -1,
                                                        "",
                                                        parameterType,
                                                        Dimension.UNKNOWN,
                                                        "-",
                                                        "-",
                                                        null,
                                                        null,
                                                        TimeSeriesValueEnumeration.NONE,
                                                        false);
        return new Parameter(id,
                             id,
                             -1,
                             name,
                             id,
                             "",
                             group,
                             null,
                             Float.NaN,
                             true,
                             StandardName.NONE,
                             StandardNameModifier.NONE,
                             CellMethod.NONE,
                             VerticalPositiveDirection.NONE,
                             new Attributes(new AttributeDefs(), AttributeModifiers.NONE),
                             false,
                             ConfigFile.NONE,
                             ConfigFile.NONE);
    }

    /**
     * Throws through Arguments when any of these is broken: non-null standard name, modifier, cell
     * method, id and persistent id; an id of at most 64 UTF length with no special character or
     * '~'; a non-negative resolution. The given attributes are stored as they are, without
     * cloning, and initLocation is called on them with Location.NONE.
     */
    Parameter(final String id,
              final String persistentId,
              final int index,
              final String name,
              final String shortName,
              final String description,
              final ParameterGroup parameterGroup,
              final String simulatedHistoricalParameterId,
              final float valueResolution,
              final boolean allowMissing,
              final StandardName standardName,
              final StandardNameModifier standardNameModifier,
              final CellMethod cellMethod,
              final VerticalPositiveDirection verticalPositiveDirection,
              final Attributes attributes,
              final boolean temporary,
              final ConfigFile configFile,
              final ConfigFile persistentIdConfigFile) {
        super(hash(id));
        Arguments.require.notNull(standardName)
                         .notNull(standardNameModifier)
                         .notNull(cellMethod)
                         .notNull(id)
                         .notNull(persistentId)
                         .max(64, TextUtils::getUtfLen, id)
                         .not(IdsCompressUtils::containsSpecialChar, id)
                         .equals(-1, id.indexOf('~'))
                         .notNegative(valueResolution);

        this.id = id;
        this.persistentId = persistentId;
        this.index = index;
        this.name = name;
        this.shortName = shortName;
        this.description = description;
        this.parameterGroup = parameterGroup;
        this.simulatedHistoricalParameterId = simulatedHistoricalParameterId;
        this.valueResolution = valueResolution;
        this.allowMissing = allowMissing;
        this.standardName = standardName;
        this.standardNameModifier = standardNameModifier;
        this.cellMethod = cellMethod;
        this.verticalPositiveDirection = verticalPositiveDirection;
        this.attributes = attributes;
        attributes.initLocation(Location.NONE);
        this.temporary = temporary;
        this.configFile = configFile;
        this.persistentIdConfigFile = persistentIdConfigFile;
    }

    /**
     * Links the configured simulated historical id to an entry of the complete set. It throws only
     * if a link already exists, so calling it again after an early return does not fail. An unset
     * id, an unknown id or a target in another group leaves the link null; the last two also log
     * an error.
     */
    void initSimulatedHistoricalParameter(final EntrySet<Parameter> parameterEntrySet, final ConfigFile configFile) {
        Arguments.require.notNull(parameterEntrySet);
        if (this.simulatedHistoricalParameter != null) {
            throw new IllegalStateException("this.simulatedHistoricalParameter != null");
        }

        if (simulatedHistoricalParameterId == null) {
            return;
        }

        Parameter p = parameterEntrySet.get(simulatedHistoricalParameterId);
        if (p == null) {
            log.error("Config.Error: Configured simulated historical parameter " +
                      simulatedHistoricalParameterId +
                      " for parameter " +
                      this.id +
                      '\n' +
                      configFile);
            return;
        }
        // Groups are compared by identity, so a target in an equal-looking but separate group
        // instance is rejected.
        if (p.parameterGroup != parameterGroup) {
            log.error("Config.Error: It is not allowed to specify a simulated historical parameter in another parameter group; " +
                      simulatedHistoricalParameterId +
                      " from " +
                      this.id +
                      '\n' +
                      configFile);
            return;
        }
        // The only place where the referenced flag becomes true.
        p.referencedBySimulatedForecastParameter = true;
        simulatedHistoricalParameter = p;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Used by the deprecated get(String) to answer membership by id.
     */
    public boolean idEquals(final String id) {
        return TextUtils.equals(this.id, id);
    }

    public String getPersistentId() {
        return persistentId;
    }

    public boolean persistentIdEquals(final String persistentId) {
        return TextUtils.equals(this.persistentId, persistentId);
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getDescription() {
        return description;
    }

    public ParameterGroup getGroup() {
        return parameterGroup;
    }

    public Parameter getSimulatedHistoricalParameter() {
        return simulatedHistoricalParameter;
    }

    public boolean isReferencedBySimulatedForecastParameter() {
        return referencedBySimulatedForecastParameter;
    }

    public float getValueResolution() {
        return valueResolution;
    }

    /**
     * Converts the stored system-unit resolution to the display unit by multiplying. A NaN
     * resolution stays NaN, and without a conversion the stored value is returned as it is.
     */
    public float getDisplayValueResolution() {
        final UnitConversion unitConversion = parameterGroup.getDisplayUnitConversion();
        return unitConversion == null
               ? valueResolution
               : valueResolution * unitConversion.getMultiplier();
    }

    /**
     * The digit count follows the display resolution. When the resolution is NaN, or
     * getNumberOfDecimals reports Integer.MAX_VALUE, the caller's default is used.
     */
    public int getDisplayFractionDigitCount(final int defaultDigitCount) {
        final float displayValueResolution = getDisplayValueResolution();
        if (Float.isNaN(displayValueResolution)) {
            return defaultDigitCount;
        }

        final int numberOfDecimals = MathUtils.getNumberOfDecimals(displayValueResolution);
        if (numberOfDecimals == Integer.MAX_VALUE) {
            return defaultDigitCount;
        }
        return numberOfDecimals;
    }

    public boolean isAllowMissing() {
        return allowMissing;
    }

    public StandardName getStandardName() {
        return standardName;
    }

    public StandardNameModifier getStandardNameModifier() {
        return standardNameModifier;
    }

    public CellMethod getCellMethod() {
        return cellMethod;
    }

    public VerticalPositiveDirection getVerticalPositiveDirection() {
        return verticalPositiveDirection;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    /**
     * The shared NONE attributes are not unfrozen. A fresh empty set over defs replaces them on
     * this parameter instead. Otherwise this parameter's own attributes are reopened in place.
     * Either way, the returned instance is the one getAttributes returns from then on.
     */
    public Attributes unfreezeAttributes(final AttributeDefs defs) {
        if (attributes == Attributes.NONE) {
            final Attributes newAttributes = new Attributes(defs, AttributeModifiers.NONE);
            attributes = newAttributes;
            return newAttributes;
        } else {
            attributes.unfreeze();
            return attributes;
        }
    }

    public Attributes getAttributes(final long version) {
        return attributes;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public int getModifiersUnavailableVersion() {
        return modifiersUnavailableVersion;
    }

    public void setModifiersUnavailableVersion(final int modifiersUnavailableVersion) {
        this.modifiersUnavailableVersion = modifiersUnavailableVersion;
    }


    /**
     * Equality is identity, so two parameters built separately with the same id are not equal.
     */
    @Override
    public boolean equals(final Object obj) {
        return obj == this;
    }

    public boolean equals(final Parameter parameter) {
        return parameter == this;
    }

    /**
     * NONE always yields "none" without caching. Other parameters cache the id alone when name
     * equals id, and otherwise "name (id)". For example, name "Water level" with id "H" gives
     * "Water level (H)".
     */
    @Override
    public String toString() {
        if (this == NONE) {
            return "none";
        }
        if (toString == null) {
            if (name.equals(id)) {
                toString = id;
            } else {
                toString = name + " (" + id + ')';
            }
        }
        return toString;
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    /**
     * Collects the parameter's file, the persistent-id file and the attributes' files in that
     * order. NONE files are skipped, and the linked set drops duplicates, for example when both
     * files are the same.
     */
    public ConfigFile[] getConfigFiles() {
        final Set<ConfigFile> configFiles = new LinkedHashSet<>(1); // TODO: already cache the at initiation, no need to make a Set and an array every time.
        if (configFile != ConfigFile.NONE) {
            configFiles.add(configFile);
        }
        if (persistentIdConfigFile != ConfigFile.NONE) {
            configFiles.add(persistentIdConfigFile);
        }
        getConfigFiles(attributes, configFiles);

        return ConfigFile.clasz.newArrayFrom(configFiles);
    }

    /**
     * Tolerates null attributes and then adds nothing.
     */
    private static void getConfigFiles(final Attributes attributes, final Set<ConfigFile> configFiles) {
        if (attributes ==  null) {
            return;
        }
        Collections.addAll(configFiles, attributes.getConfigFiles());
    }

    /**
     * Orders by name alone, so distinct parameters with equal names compare as 0 even though
     * equals is identity.
     */
    @Override
    public int compareTo(final Parameter p) {
        return SortUtils.compare(name, p.name);
    }

    /**
     * NONE counts as 0. Otherwise the total is the shallow size plus the cached toString text, the
     * description and the attributes. instances is passed on to the attributes.
     */
    public long getMemorySize(final IdentityHashMap<Object, Object> instances) {
        if(this == NONE) return 0l;
        long memorySize = clasz.getShallowMemorySize();
        memorySize += MemorySizeUtils.sizeOf(toString);
        memorySize += MemorySizeUtils.sizeOf(description);
        memorySize += attributes.getMemorySize(instances);
        return memorySize;
    }

    //  Parameters

    @Override
    @Deprecated
    public Parameter get(final String id) {
        return idEquals(id) ? this : null;
    }

    /**
     * Only index 0 is accepted. A real parameter returns itself, and NONE throws
     * IllegalArgumentException because it is empty.
     */
    @Override
    public Parameter get(final int index) {
        Arguments.require.equals(0, index);
        if (this != NONE) {
            return this;
        }
        throw new IllegalArgumentException("isEmpty");
    }

    @Override
    public int size() {
        return this == NONE
               ? 0
               : 1;
    }

    @Override
    public boolean contains(final Parameter category) {
        return this == NONE
               ? false
               : this == category;
    }

    @Override
    public int indexOf(final Parameter category) {
        if (this == NONE) {
            return - 1;
        }
        return this == category
                ? 0
                : - 1;
    }

    /**
     * The constraint is evaluated with Long.MAX_VALUE as its second argument. A failed check
     * returns NONE as the empty result.
     */
    public Parameters getSubSet(final Constraint<Parameter> constraint) {
        return constraint.isValid(this, Long.MAX_VALUE)
                ? this
                : NONE;
    }

    /**
     * Sets the bit at this parameter's index. NONE leaves the map unchanged.
     */
    @Override
    public void addTo(final long[] map) {
        if (this == NONE) {
            return;
        }
        BinaryUtils.setBit(map, index);
    }

    /**
     * This no-argument variant always reports 0; the counting is done by the variant that takes an
     * instance map.
     */
    public long getMemorySize() {
        return 0L;
    }

    /**
     * Collects values with defaults (instantaneous type, unit "-", NaN resolution, NONE
     * descriptors and NONE simulated historical parameter) and hands itself to the factory given
     * at construction. Setters check only non-null or non-negative input, and the id check happens
     * in the constructor.
     */
    public static final class Builder {
        private final Function<Builder, Parameter> factory;
        private String id = null;
        private String persistentId = null;
        private String name = null;
        private String shortName = null;
        private String description = "";
        /**
         * Left null to make the builder constructor create a private group for the parameter.
         */
        private ParameterGroup parameterGroup = null;
        private ParameterType parameterType = ParameterType.INSTANTANEOUS;
        private String unit = "-";
        /**
         * Left null so that the unit is used as the display unit when the private group is built.
         */
        private String displayUnit = null;
        private float valueResolution = Float.NaN;
        private boolean allowMissing = false;
        private StandardName standardName = StandardName.NONE;
        private StandardNameModifier standardNameModifier = StandardNameModifier.NONE;
        private CellMethod cellMethod = CellMethod.NONE;
        private VerticalPositiveDirection verticalPositiveDirection = VerticalPositiveDirection.NONE;
        private Attributes attributes = Attributes.NONE;
        /**
         * Defaults to NONE so the builder constructor can read its id without a null check. NONE's
         * id is null, which leaves no link to resolve.
         */
        private Parameter simulatedHistoricalParameter = Parameter.NONE;

        Builder(final Function<Builder, Parameter> factory) {
            this.factory = factory;
        }

        public Builder setId(final String id) {
            Arguments.require.notNull(id);
            this.id = id;
            return this;
        }

        /**
         * The only setter without a null check. The constructor passes the value to
         * TextUtils.intern with the id as its second argument.
         */
        public Builder setPersistentId(final String persistentId) {
            this.persistentId = persistentId;
            return this;
        }

        public Builder setName(final String name) {
            Arguments.require.notNull(name);
            this.name = name;
            return this;
        }

        public Builder setShortName(final String shortName) {
            Arguments.require.notNull(shortName);
            this.shortName = shortName;
            return this;
        }

        public Builder setDescription(final String description) {
            Arguments.require.notNull(description);
            this.description = description;
            return this;
        }

        public Builder setParameterGroup(final ParameterGroup parameterGroup) {
            Arguments.require.notNull(parameterGroup);
            this.parameterGroup = parameterGroup;
            return this;
        }

        public Builder setUnit(final String unit) {
            Arguments.require.notNull(unit);
            this.unit = unit;
            return this;
        }

        public Builder setDisplayUnit(final String displayUnit) {
            Arguments.require.notNull(displayUnit);
            this.displayUnit = displayUnit;
            return this;
        }

        public Builder setParameterType(final ParameterType parameterType) {
            Arguments.require.notNull(parameterType);
            this.parameterType = parameterType;
            return this;
        }

        public Builder setValueResolution(final float valueResolution) {
            Arguments.require.notNegative(valueResolution);
            this.valueResolution = valueResolution;
            return this;
        }

        public Builder setAllowMissing(final boolean allowMissing) {
            this.allowMissing = allowMissing;
            return this;
        }

        public Builder setStandardName(final StandardName standardName) {
            Arguments.require.notNull(standardName);
            this.standardName = standardName;
            return this;
        }

        public Builder setStandardNameModifier(final StandardNameModifier standardNameModifier) {
            Arguments.require.notNull(standardNameModifier);
            this.standardNameModifier = standardNameModifier;
            return this;
        }

        public Builder setCellMethod(final CellMethod cellMethod) {
            Arguments.require.notNull(cellMethod);
            this.cellMethod = cellMethod;
            return this;
        }

        public Builder setVerticalPositiveDirection(final VerticalPositiveDirection verticalPositiveDirection) {
            Arguments.require.notNull(verticalPositiveDirection);
            this.verticalPositiveDirection = verticalPositiveDirection;
            return this;
        }

        public Builder setAttributes(final Attributes attributes) {
            Arguments.require.notNull(attributes);
            this.attributes = attributes;
            return this;
        }

        public Builder setSimulatedHistoricalParameter(final Parameter simulatedHistoricalParameter) {
            Arguments.require.notNull(simulatedHistoricalParameter);
            this.simulatedHistoricalParameter = simulatedHistoricalParameter;
            return this;
        }

        /**
         * Each call runs the factory again with the builder's current values.
         */
        public Parameter build() {
            return factory.apply(this);
        }
    }
}

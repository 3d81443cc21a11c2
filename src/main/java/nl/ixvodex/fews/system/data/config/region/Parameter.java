/*
 * Models one configured time-series parameter: its ids, names, group, value resolution,
 * standard-name metadata and attributes. Instances come from config via createFromCastor, which
 * validates the id and logs and skips bad entries, or from a Builder whose factory picks the index
 * and temporary flag. After creation, initSimulatedHistoricalParameter resolves the configured
 * simulated historical id against the loaded parameters and marks the target as referenced. Each
 * instance also acts as a Parameters collection holding only itself (NONE holds nothing) and can
 * set its index bit in a bitset. The hash comes from the id ignoring case, while ordering compares
 * names ignoring case.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.function.Function;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.ParameterComplexType;
import nl.ixvodex.fews.castor.ParameterComplexTypeSequence;
import nl.ixvodex.fews.castor.types.CellMethodEnumStringType;
import nl.ixvodex.fews.castor.types.StandardNameModifierTypeEnum;
import nl.ixvodex.fews.castor.types.VerticalPositiveDirectionEnumStringType;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ClassUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ComparableEntry;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.NullForNone;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.timeseries.CellMethod;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.StandardName;
import nl.ixvodex.util.timeseries.StandardNameModifier;
import nl.ixvodex.util.timeseries.VerticalPositiveDirection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
@SuppressWarnings("ConstantConditions")
public final class Parameter extends ComparableEntry<Parameter> implements Parameters, AttributesProvider, PersistentIdProvider {

	/**
	 * Supplies the shallow object size used by getMemorySize.
	 */
	public static final Clasz<Parameter> clasz = Clasz.get(Parameter.class);
	// ParameterSetBuilder: its array before the first parameter
	public static final Parameter[] EMPTY_ARRAY = new Parameter[0];
	
	static {
		// Checked only when assertions are enabled; creation must go through createFromCastor, the
		// package-private constructors used by the Builder factory, or the unit-test helpers.
		assert !ClassUtils.containsPublicConstructor(Parameter.class);
	}
	
	/**
	 * Receives the "Config.Error" messages logged while reading config and linking parameters.
	 */
	private static final Logger log = LogManager.getLogger();

	/**
	 * Sentinel for "no parameter"; isNone, size, contains, indexOf, get and forEach all test
	 * identity against it.
	 */
	public static final Parameter NONE = new Parameter();

	/**
	 * Bit number used by addTo; -1 for NONE and for the unit-test helpers.
	 */
	private final int index;
	/**
	 * Null only for NONE; otherwise at most 64 UTF length, with no '~' and no character rejected
	 * by IdsCompressUtils.containsSpecialChar.
	 */
	@NullForNone private final String id;
	@NullForNone private final String persistentId;
	private final String name;
	private final String shortName;
	@Nullable private final String description;
	/**
	 * Compared by reference in initSimulatedHistoricalParameter, so two parameters share a group
	 * only if they hold the same instance.
	 */
	private final ParameterGroup parameterGroup;
	/**
	 * Not final and defaulted here, but the NONE constructor and createForUnitTest leave it null.
	 */
	private AttributeDef allowedValuesAttribute = AttributeDef.NONE;

	/**
	 * Raw id from config; it is turned into simulatedHistoricalParameter only when
	 * initSimulatedHistoricalParameter runs.
	 */
	@Nullable private final String simulatedHistoricalParameterId;
	/**
	 * Held in the group's system unit; NaN means unset, and getDisplayValueResolution converts it
	 * to the display unit.
	 */
	private final float valueResolution;
	private final boolean allowMissing;
	private final StandardName standardName;
	private final StandardNameModifier standardNameModifier;
	private final CellMethod cellMethod;
	private final VerticalPositiveDirection verticalPositiveDirection;
	/**
	 * Not final because unfreezeAttributes may swap Attributes.NONE for a fresh editable instance.
	 */
	private Attributes attributes;
	private final boolean temporary;

	/**
	 * Stays NONE until linked by initSimulatedHistoricalParameter, or copied by the Builder
	 * constructor when asked.
	 */
	private Parameter simulatedHistoricalParameter = Parameter.NONE;
	/**
	 * Set on the target parameter by another parameter's initSimulatedHistoricalParameter, never
	 * by this parameter's own init.
	 */
	private boolean referencedBySimulatedForecastParameter = false;
	/**
	 * Built on the first toString call and reused afterwards.
	 */
	@Nullable private String cachedToString = null;
	private final ConfigFile configFile;
	private final ConfigFile persistentIdConfigFile;
	/**
	 * Only stored and returned here; the class puts no meaning on the number.
	 */
	private int modifiersUnavailableVersion = 0;

	/**
	 * Builds the NONE sentinel with neutral values: null ids, "none" names, NaN resolution and
	 * NONE for every enum-like field.
	 */
	@NoneConstructor(ReferencesOtherNones.YES)
	private Parameter() {
		// Hash 0, so NONE does not use calculateHashCode.
		super(0);
		this.id = null;
		this.persistentId = null;
		this.name = "none";
		this.shortName = "none";
		this.description = null;
		// Overrides the AttributeDef.NONE field default, leaving NONE with a null allowed-values
		// attribute.
		this.allowedValuesAttribute = null;
		this.parameterGroup = ParameterGroup.NONE;
        this.simulatedHistoricalParameterId = null;
		this.valueResolution = Float.NaN;
		this.allowMissing = false;
		this.standardName = StandardName.NONE;
		this.standardNameModifier = StandardNameModifier.NONE;
		this.cellMethod = CellMethod.NONE;
		this.verticalPositiveDirection = VerticalPositiveDirection.NONE;
		this.attributes = Attributes.NONE;
		this.temporary = false;
		this.configFile = ConfigFile.NONE;
		this.persistentIdConfigFile = ConfigFile.NONE;
		this.index = -1;
	}

	/**
	 * Full constructor used by createFromCastor and createForUnitTest; every validation happens
	 * before any field is set.
	 */
	Parameter(String id,
		      String persistentId,
		      int index,
		      String name,
		      String shortName,
		      String description,
              AttributeDef allowedValuesAttribute,
		      ParameterGroup parameterGroup,
		      @Nullable String simulatedHistoricalParameterId,
		      float valueResolution,
		      boolean allowMissing,
		      StandardName standardName,
		      StandardNameModifier standardNameModifier,
		      CellMethod cellMethod,
		      VerticalPositiveDirection verticalPositiveDirection,
		      Attributes attributes,
		      boolean temporary,
		      ConfigFile configFile,
		      ConfigFile persistentIdConfigFile) {
		// Throws for a null id, persistent id or enum value, an id longer than 64 UTF units or
		// containing a special char or '~', or a negative resolution; only then is the id's
		// case-insensitive hash passed to the superclass.
		super(Arguments.require
				.notNull(standardName).notNull(standardNameModifier).notNull(cellMethod)
				.notNull(id).notNull(persistentId).max(64, TextUtils::getUtfLen, id).not(IdsCompressUtils::containsSpecialChar, id).equals(-1, id.indexOf('~'))
				.notNegative(valueResolution)
				.toSuper(calculateHashCode(id)));
		this.id = id;
		this.persistentId = persistentId;
		this.index = index;
		this.name = name;
		this.shortName = shortName;
		this.description = description;
		this.allowedValuesAttribute = allowedValuesAttribute;
		this.parameterGroup = parameterGroup;
		this.simulatedHistoricalParameterId = simulatedHistoricalParameterId;
		this.valueResolution = valueResolution;
		this.allowMissing = allowMissing;
		this.standardName = standardName;
		this.standardNameModifier = standardNameModifier;
		this.cellMethod = cellMethod;
		this.verticalPositiveDirection = verticalPositiveDirection;
		this.attributes = attributes;
		// Ties the given attributes to Location.NONE; the object passed in is used directly, not
		// duplicated.
		this.attributes.initLocation(Location.NONE);
		this.temporary = temporary;
		this.configFile = configFile;
		this.persistentIdConfigFile = persistentIdConfigFile;
	}

	/**
	 * Builder path; only a non-null id is required here, so the length and '~' checks made in the
	 * full constructor are not repeated.
	 */
	Parameter(Builder builder, boolean temporary, int index, boolean copySimulatedHistoricalParameter) {
		super(Arguments.require.notNull(builder.id).toSuper(calculateHashCode(builder.id)));
		ParameterGroup parameterGroup = builder.parameterGroup;
		// With no group set, a group of its own is made named after the id, using the builder's
		// parameter type and unit, and the display unit falling back to the unit; init(this) then
		// hands this half-built parameter to that group.
		if (parameterGroup == null) {
			parameterGroup = new ParameterGroup(builder.id, builder.id, index, "", builder.parameterType,
					Dimension.UNKNOWN, builder.unit, ObjectUtils.defaultIfNull(builder.displayUnit, builder.unit),
					null, null, TimeSeriesValueEnumeration.NONE, NumberAttributeFunction.NONE, false);
			parameterGroup.init(this);
		}
		this.id = TextUtils.intern(builder.id);
		// The id is passed as second argument, in line with setPersistentId's note that null means
		// the id is used.
		this.persistentId = TextUtils.intern(builder.persistentId, id);
		this.name = TextUtils.intern(builder.name, builder.id);
		this.shortName = TextUtils.intern(builder.shortName, builder.id);
		this.description = builder.description;
		this.allowedValuesAttribute = ObjectUtils.defaultIfNull(builder.allowedValuesAttribute, AttributeDef.NONE);
		this.parameterGroup = parameterGroup;
		this.valueResolution = builder.valueResolution;
		this.allowMissing = builder.allowMissing;
		this.standardName = builder.standardName;
		this.standardNameModifier = builder.standardNameModifier;
		this.cellMethod = builder.cellMethod;
		this.verticalPositiveDirection = builder.verticalPositiveDirection;
		// Freeze is applied to the result of duplicate, not to builder.attributes itself.
		this.attributes = builder.attributes.duplicate();
		this.attributes.freeze();
		this.temporary = temporary;
		// When false the link stays NONE, so initSimulatedHistoricalParameter can later resolve it
		// by id; its "already initialized" check needs NONE.
		if (copySimulatedHistoricalParameter)
			simulatedHistoricalParameter = builder.simulatedHistoricalParameter;
		// Recorded in either case; with the builder default Parameter.NONE this id is null, so a
		// later init returns without a lookup.
		this.simulatedHistoricalParameterId = builder.simulatedHistoricalParameter.id;
		this.configFile = ConfigFile.NONE;
		this.persistentIdConfigFile = ConfigFile.NONE;
		this.index = index;
	}

	/**
	 * Returns null, after logging, when the id is too long or has a forbidden character; other
	 * config problems are logged and replaced by NONE or NaN values so the parameter is still
	 * created.
	 */
	@Nullable
	static Parameter createFromCastor(AttributeDefs attributeDefs, ParameterComplexType castorParameter, PersistentIds persistentIds,
	                                  ParameterGroup parameterGroup, float defaultValueResolution, int index, ConfigFile configFile) {

		Arguments.require.notNull(castorParameter).notNull(parameterGroup);
		String idTmp = castorParameter.getId();
		String id = TextUtils.intern(idTmp);
		// persistentIds keeps state: map(id) must run first, because getPersistentId() and
		// getConfigFile() at the end read the result for this id.
		persistentIds.map(id);
		assert id != null;
		// Same checks as the full constructor, made here so bad config is logged and skipped
		// instead of throwing.
		if (TextUtils.getUtfLen(id)  > 64) {
			log.error("Config.Error: parameter id is too long (max 64) %s%n%s", id, configFile);
			return null;
		}
		if (IdsCompressUtils.containsSpecialChar(id) || id.indexOf('~') != -1) {
			log.error("Config.Error: @#$~ are not allowed in parameter id %s%n%s", id, configFile);
			return null;
		}

		String parameterName = TextUtils.intern(castorParameter.getName(), id);
		String parameterShortName = TextUtils.intern(castorParameter.getShortName(), id);
		// An absent allowMissing element counts as true; when present, its value is used.
		boolean allowMissing = !castorParameter.hasAllowMissing() || castorParameter.getAllowMissing();

		float valueResolution = getValueResolution(castorParameter, defaultValueResolution, parameterGroup, configFile);

		StandardName standardName;
		StandardNameModifier standardNameModifier;
		ParameterComplexTypeSequence sequence = castorParameter.getParameterComplexTypeSequence();
		String allowedValuesAttributeId = castorParameter.getAllowedValuesAttributeId();

		AttributeDef allowedValuesAttribute = AttributeDef.NONE;
		if (null != allowedValuesAttributeId) {
			allowedValuesAttribute = attributeDefs.get(allowedValuesAttributeId);
		}

		// Without the standard-name sequence, the name and the modifier are both NONE.
		if (sequence == null) {
			standardName = StandardName.NONE;
			standardNameModifier = StandardNameModifier.NONE;
		}
		else {
			String standardNameStr = sequence.getStandardName();
			assert standardNameStr != null;
			standardName = StandardName.get(standardNameStr);
            // An unknown standard name is logged, but the parameter is still built with
            // StandardName.NONE.
            if (standardName == null) {
                standardName = StandardName.NONE;
				log.error("Config.Error: Unknown standard name %s given for parameter id %s%n%s", standardNameStr, id, configFile);
			}
			StandardNameModifierTypeEnum standardNameModifierType = sequence.getStandardNameModifier();
			standardNameModifier = standardNameModifierType == null ?
					StandardNameModifier.NONE: StandardNameModifier.get(standardNameModifierType.toString());
			assert standardNameModifierType == null || standardNameModifier != null;
		}
		CellMethodEnumStringType cellMethodString = castorParameter.getCellMethod();
		CellMethod cellMethod = cellMethodString == null ? CellMethod.NONE : CellMethod.get(cellMethodString.toString());
		assert cellMethod != null;

		VerticalPositiveDirectionEnumStringType verticalPositiveDirectionCastor = castorParameter.getVerticalPositiveDirection();
		VerticalPositiveDirection verticalPositiveDirection = verticalPositiveDirectionCastor == null ?
				VerticalPositiveDirection.NONE: VerticalPositiveDirection.get(verticalPositiveDirectionCastor.toString());
		assert verticalPositiveDirection != null;

		Attributes attributes = createAttributesFromCastor(attributeDefs, castorParameter, configFile);
		// A missing description becomes "", so config parameters never carry a null description;
		// they are never temporary.
		return new Parameter(id, persistentIds.getPersistentId(), index, parameterName, parameterShortName,
                TextUtils.defaultIfNull(castorParameter.getDescription(), ""), allowedValuesAttribute, parameterGroup,
				TextUtils.intern(castorParameter.getSimulatedHistoricalParameterId()),
				valueResolution, allowMissing, standardName, standardNameModifier, cellMethod, verticalPositiveDirection, attributes, false,
				configFile, persistentIds.getConfigFile());
	}

	/**
	 * Rules in order: absent gives the default; a group with a value enumeration gives 1, logging
	 * any configured value other than NaN or 1; no unit or the system unit gives the value as is;
	 * a unit other than the display unit is logged and gives NaN. Otherwise the display-unit value
	 * is divided by the display conversion multiplier: with multiplier 100, a configured 0.5
	 * becomes 0.005 in system units.
	 */
	private static float getValueResolution(ParameterComplexType castorParameter, float defaultValueResolution,
	                                 ParameterGroup parameterGroup, ConfigFile configFile) {
		if (!castorParameter.hasValueResolution())
			return defaultValueResolution;

		// Comes before the unit checks, so valueResolutionUnit is never read for enumerated
		// parameters.
		if (!parameterGroup.getTimeSeriesValueEnumeration().isNone()) {
			if (Double.isNaN(castorParameter.getValueResolution()))
				return 1;
			if (castorParameter.getValueResolution() == 1)
				return 1;
			log.error("Config.Error: It is not allowed to configure a value resolution %s for parameters with a value enumeration %s" + "%n%s",
				castorParameter.getValueResolution(), castorParameter.getId(), configFile);
			return 1;
		}

		float valueResolution = (float) castorParameter.getValueResolution();
		String valueResolutionUnit = castorParameter.getValueResolutionUnit();
		if (valueResolutionUnit == null) {
			return valueResolution;
		}

		if (TextUtils.equals(valueResolutionUnit, parameterGroup.getUnit()))
			return valueResolution;

		if (!TextUtils.equals(valueResolutionUnit, parameterGroup.getDisplayUnit())) {
			log.error("Config.Error: valueResolutionUnit %s should equal the system %s or display unit %s %s" + "%n%s",
				valueResolutionUnit, parameterGroup.getUnit(), parameterGroup.getDisplayUnit(), castorParameter.getId(), configFile);
			return Float.NaN;
		}

		UnitConversion conversion = parameterGroup.getDisplayUnitConversion();
		if (conversion == null)
			return valueResolution;
		else
			return valueResolution / conversion.getMultiplier();
	}


	/**
	 * Returns an empty but real Attributes object when there are no choices, not Attributes.NONE,
	 * so unfreezeAttributes will not replace it.
	 */
	private static Attributes createAttributesFromCastor(AttributeDefs attributeDefs, ParameterComplexType castorParameter, ConfigFile configFile) {
		int choiceCount = castorParameter.getAttributeChoiceCount();
		if (choiceCount == 0)
			return new Attributes(attributeDefs, AttributeModifiers.NONE);

		Attributes attributes = new Attributes(attributeDefs, AttributeModifiers.NONE);
		choiceCount = castorParameter.getAttributeChoiceCount();
		for (int i = 0; i < choiceCount; i++)
			DataStoreCastorUtils.createAttribute(attributeDefs, castorParameter.getAttributeChoice(i), 2, configFile, attributes, TextUtils.lazyFormat("parameter %s", castorParameter.getId()));
		return attributes;
	}
	
	/**
	 * Deprecated helper for tests: name equals id and the type is instantaneous.
	 */
	@Deprecated
	public static Parameter createForUnitTest(String id) {
		return createForUnitTest(id, id, ParameterType.INSTANTANEOUS);
	}

	@Deprecated
	public static Parameter createForUnitTest(String id, String name, ParameterType parameterType) {
		// Gives the parameter a standalone group with index -1 and "-" as both system and display
		// unit.
		ParameterGroup parameterGroup = new ParameterGroup(id, name, -1, "", parameterType, Dimension.UNKNOWN,
				"-", "-", null, null, TimeSeriesValueEnumeration.NONE, NumberAttributeFunction.NONE, false);
		// Unlike config parameters, this leaves allowedValuesAttribute null and resolution NaN,
		// and allows missing values.
		return new Parameter(id, id, -1, name, id, "", null, parameterGroup,
		null, Float.NaN, true,
				StandardName.NONE, StandardNameModifier.NONE, CellMethod.NONE, VerticalPositiveDirection.NONE,
				new Attributes(new AttributeDefs(), AttributeModifiers.NONE), false, ConfigFile.NONE, ConfigFile.NONE);
	}
	
	/**
	 * Same as the EntrySet form, for callers that hold the parameters as a Parameters list
	 * (looked up by id).
	 */
	void initSimulatedHistoricalParameter(Parameters parameters, ConfigFile configFile) {
		Arguments.require.notNull(parameters);
		// A second call throws only if the first succeeded; after a failed lookup the link is
		// reset to NONE, so calling again is allowed.
		ExceptionUtils.illegalStateWhen(!simulatedHistoricalParameter.isNone(), "already initialized");
		if(simulatedHistoricalParameterId == null)
			return;

		// A null result means the id is not among the given parameters.
		simulatedHistoricalParameter = parameters.get(simulatedHistoricalParameterId);
		if(simulatedHistoricalParameter==null) {
			log.error("Config.Error: Configured simulated historical parameter %s for parameter %s%n%s", simulatedHistoricalParameterId, id, configFile);
			simulatedHistoricalParameter = Parameter.NONE;
		}else if(simulatedHistoricalParameter.parameterGroup!=parameterGroup) {
			log.error("Config.Error: It is not allowed to specify a simulated historical parameter in another parameter group; %s from %s%n%s", simulatedHistoricalParameterId, id, configFile);
			simulatedHistoricalParameter = Parameter.NONE;
		} else
			simulatedHistoricalParameter.referencedBySimulatedForecastParameter=true;
	}

	/**
	 * Finds the target by bucket hash, then by exact id; the hash ignores case, so ids that differ
	 * only in case land in the same bucket and idEquals tells them apart.
	 */
	void initSimulatedHistoricalParameter(EntrySet<Parameter> parameters, ConfigFile configFile) {
		Arguments.require.notNull(parameters);
		ExceptionUtils.illegalStateWhen(!simulatedHistoricalParameter.isNone(), "already initialized");
		if(simulatedHistoricalParameterId == null)
			return;

		int hashCode = Parameter.calculateHashCode(simulatedHistoricalParameterId);
		simulatedHistoricalParameter = parameters.get(hashCode, simulatedHistoricalParameterId, (p, id) -> p.idEquals(id));
		if(simulatedHistoricalParameter==null) {
			log.error("Config.Error: Configured simulated historical parameter %s for parameter %s%n%s", simulatedHistoricalParameterId, id, configFile);
			simulatedHistoricalParameter = Parameter.NONE;
		}else if(simulatedHistoricalParameter.parameterGroup!=parameterGroup) {
			log.error("Config.Error: It is not allowed to specify a simulated historical parameter in another parameter group; %s from %s%n%s", simulatedHistoricalParameterId, id, configFile);
			simulatedHistoricalParameter = Parameter.NONE;
		} else
			simulatedHistoricalParameter.referencedBySimulatedForecastParameter=true;
	}
	
	public int getIndex() {
		return index;
	}

	
	@NullForNone @Override public String getId() {
		return id;
	}
	/**
	 * Case-sensitive, while calculateHashCode ignores case.
	 */
	public boolean idEquals(String id) {
		return TextUtils.equals(this.id, id);
	}
	boolean idEqualsIgnoreCase(String id) {
		return TextUtils.equalsIgnoreCase(this.id, id);
	}

	@Nullable
	@Override public String getPersistentId() {
		return persistentId;
	}
	public boolean persistentIdEquals(String id) {
		return TextUtils.equals(persistentId, id);
	}
	boolean persistentInternIdEquals(String id) {
		return TextUtils.internEquals(persistentId, id);
	}

	public String getName() {
		return name;
	}

	public String getShortName() {
		return shortName;
	}

	@Nullable
	public String getDescription() {
		return description;
	}

	public AttributeDef getAllowedValuesAttribute() {
		return allowedValuesAttribute;
	}

	public ParameterGroup getGroup() {
		return parameterGroup;
	}

	public Parameter getSimulatedHistoricalParameter() {
		return simulatedHistoricalParameter;
	}
	boolean isReferencedBySimulatedForecastParameter() {
		return referencedBySimulatedForecastParameter;
	}

	public float getValueResolution() {
		return valueResolution;
	}

	/**
	 * Inverse of the division in getValueResolution: 0.005 with multiplier 100 displays as 0.5;
	 * NaN stays NaN.
	 */
	public float getDisplayValueResolution() {
		UnitConversion conversion = parameterGroup.getDisplayUnitConversion();
		if (conversion == null)
			return this.valueResolution;
		else
			return valueResolution * conversion.getMultiplier();
	}

	/**
	 * Falls back to the default when the display resolution is NaN or when
	 * MathUtils.getNumberOfDecimals returns Integer.MAX_VALUE.
	 */
	public int getDisplayFractionDigitCount(int defaultFractionDigitCount) {
		float valueResolution = getDisplayValueResolution();
		if(Float.isNaN(valueResolution))
			return defaultFractionDigitCount;
		int displayFractionDigitCount = MathUtils.getNumberOfDecimals(valueResolution);
		return displayFractionDigitCount==Integer.MAX_VALUE? defaultFractionDigitCount : displayFractionDigitCount;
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
	 * Returns an editable attributes object: replaces NONE with a new empty Attributes, otherwise
	 * unfreezes the existing object in place, and that object is the one getAttributes returns.
	 */
	public Attributes unfreezeAttributes(AttributeDefs attributeDefs) {
		if(attributes.isNone()) {
			attributes =  new Attributes(attributeDefs, AttributeModifiers.NONE);
			return attributes;
		}
		attributes.unfreeze();
		return attributes;
	}
	/**
	 * The time argument is ignored; attributes do not vary over time here.
	 */
	@Override public Attributes getAttributes(long now) {
		return attributes;
	}

	public boolean isTemporary() {
		return temporary;
	}
	
	public int getModifiersUnavailableVersion() {
		return modifiersUnavailableVersion;
	}

	public void setModifiersUnavailableVersion(int modifiersUnavailableVersion) {
		this.modifiersUnavailableVersion = modifiersUnavailableVersion;
	}

	/**
	 * Examples: name "Q" with id "Q" gives "Q"; name "River Q.obs" with id "Q.obs" gives the name;
	 * name "Discharge" with id "Q" gives "Discharge (Q)".
	 */
	@Override public String toString() {
		if(isNone())
			return "none"; //time saver
		assert id!=null;

		if(cachedToString==null) {
			if (TextUtils.equals(name, id))
				cachedToString = id;
			else if (name.contains(id))
				cachedToString = name;
			else
				cachedToString = String.format("%s (%s)", name, id);
		}
		return cachedToString;
	}

	public ConfigFile getConfigFile() {
		return configFile;
	}

	/**
	 * Orders by display name ignoring case, not by id.
	 */
	@Override public int compareToEntry(Parameter o) {
		return TextUtils.compareCaseInsensitive(name, o.name);
	}
	
	/**
	 * Returns 0 when MemorySizeUtils has already counted this object; otherwise counts the shallow
	 * size plus the cached string, the description and the attributes, while the id, names and
	 * group add only their references within the shallow size.
	 */
	@Override public long getMemorySize() {
		if(MemorySizeUtils.isAlreadyCounted(this))
			return 0;
		return 
				clasz.getShallowMemorySize() +
				MemorySizeUtils.sizeOf(cachedToString) + 
				MemorySizeUtils.sizeOf(description) +
				attributes.getMemorySize();
	}

	/**
	 * Single-element list view: only index 0 is accepted, and NONE throws because it holds
	 * nothing.
	 */
	@Override public Parameter get(int index) {
		Arguments.require.equals(0,index);
		if(this==Parameter.NONE)
			throw new IllegalArgumentException("isEmpty");
		return this;
	}
	@Override public int size() {
		return this==Parameter.NONE? 0 : 1;
	}
	@Override public boolean contains(Parameter element) {
		return this==Parameter.NONE? false :this==element;
	}
	@Override public int indexOf(Parameter element) {
		return this==Parameter.NONE? -1 : this==element? 0 : -1;
	}
	/**
	 * The constraint is evaluated at time Long.MAX_VALUE; the result is this parameter or NONE.
	 */
	@Override public Parameters getSubSet(Constraint<Parameter> constraint) {
		if(isNone())
			return NONE;
		if(constraint.isValid(this, Long.MAX_VALUE))
			return this;
		return NONE;
	}
	
	/**
	 * Sets the bit at this parameter's index; NONE adds nothing.
	 */
	@Override public void addTo(long[] bitSetBuilder) {
		if(this==Parameter.NONE)
			return;
		BinaryUtils.setBit(bitSetBuilder, index);
	}
	
	/**
	 * Collects values for the Builder constructor; build hands itself to a factory given by
	 * package code, which decides the index, the temporary flag and whether the simulated
	 * historical link is copied.
	 */
	public static final class Builder {
		private final Function<Builder, Parameter> factory;
		@Nullable private String id = null;
		@Nullable private String persistentId = null;
		@Nullable private String name = null;
		@Nullable private String shortName = null;
		private String description = "";
		/**
		 * Null here becomes AttributeDef.NONE in the built parameter.
		 */
		private AttributeDef allowedValuesAttribute = null;
		/**
		 * When null, parameterType, unit and displayUnit are used to make a group; when set, those
		 * three are ignored.
		 */
		@Nullable private ParameterGroup parameterGroup = null;
		private ParameterType parameterType = ParameterType.INSTANTANEOUS;
		private String unit = "-";
		/**
		 * Null makes the generated group use unit as its display unit.
		 */
		@Nullable private String displayUnit = null;
		private float valueResolution = Float.NaN;
		private boolean allowMissing = false;
		private StandardName standardName = StandardName.NONE;
		private StandardNameModifier standardNameModifier = StandardNameModifier.NONE;
		private CellMethod cellMethod = CellMethod.NONE;
		private VerticalPositiveDirection verticalPositiveDirection = VerticalPositiveDirection.NONE;
		private Attributes attributes = Attributes.NONE;
		private Parameter simulatedHistoricalParameter = Parameter.NONE;

		Builder(Function<Builder, Parameter> factory) {
			this.factory = factory;
		}

		public Builder setId(String id) {
			// Only the special-character rule is checked here; the length and '~' rules are not.
			Arguments.require.notNullAndNot(IdsCompressUtils::containsSpecialChar, id);
			this.id = id;
			return this;
		}

		/**
		 * Null means the id is used as persistent id.
		 */
		public Builder setPersistentId(String persistentId) {
			this.persistentId = persistentId;
			return this;
		}

		public Builder setName(String name) {
			Arguments.require.notNull(name);
			this.name = name;
			return this;
		}

		public Builder setShortName(String shortName) {
			Arguments.require.notNull(shortName);
			this.shortName = shortName;
			return this;
		}

		public Builder setDescription(String description) {
			Arguments.require.notNull(description);
			this.description = description;
			return this;
		}

		public Builder setAllowedValuesAttribute(AttributeDef allowedValuesAttribute) {
			Arguments.require.notNull(allowedValuesAttribute);
			this.allowedValuesAttribute = allowedValuesAttribute;
			return this;
		}

		public Builder setParameterGroup(ParameterGroup parameterGroup) {
			Arguments.require.notNull(parameterGroup);
			this.parameterGroup = parameterGroup;
			return this;
		}

		public Builder setUnit(String unit) {
			Arguments.require.notNull(unit);
			this.unit = unit;
			return this;
		}

		public Builder setDisplayUnit(String displayUnit) {
			Arguments.require.notNull(displayUnit);
			this.displayUnit = displayUnit;
			return this;
		}

		public Builder setParameterType(ParameterType parameterType) {
			Arguments.require.notNull(parameterType);
			this.parameterType = parameterType;
			return this;
		}

		public Builder setValueResolution(float valueResolution) {
			Arguments.require.notNegative(valueResolution);
			this.valueResolution = valueResolution;
			return this;
		}

		public Builder setAllowMissing(boolean allowMissing) {
			this.allowMissing = allowMissing;
			return this;
		}

		public Builder setStandardName(StandardName standardName) {
			Arguments.require.notNull(standardName);
			this.standardName = standardName;
			return this;
		}

		public Builder setStandardNameModifier(StandardNameModifier standardNameModifier) {
			Arguments.require.notNull(standardNameModifier);
			this.standardNameModifier = standardNameModifier;
			return this;
		}

		public Builder setCellMethod(CellMethod cellMethod) {
			Arguments.require.notNull(cellMethod);
			this.cellMethod = cellMethod;
			return this;
		}

		public Builder setVerticalPositiveDirection(VerticalPositiveDirection verticalPositiveDirection) {
			Arguments.require.notNull(verticalPositiveDirection);
			this.verticalPositiveDirection = verticalPositiveDirection;
			return this;
		}
		
		public Builder setAttributes(Attributes attributes) {
			Arguments.require.notNull(attributes);
			this.attributes = attributes;
			return this;
		}
		
		public Builder setSimulatedHistoricalParameter(Parameter simulatedHistoricalParameter) {
			Arguments.require.notNull(simulatedHistoricalParameter);
			this.simulatedHistoricalParameter = simulatedHistoricalParameter;
			return this;
		}

		public Parameter build() {
			return factory.apply(this);
		}
	}
	/**
	 * Static so a bare id can be hashed for lookup, as the EntrySet overload does; "Q" and "q"
	 * give the same hash.
	 */
	public static int calculateHashCode(@Nullable String id) {
		return Parameter.hash(TextUtils.hashIgnoreCase(id));
	}
	@Override public boolean isNone() {
		return this==Parameter.NONE;
	}
	/**
	 * Calls the consumer once with this parameter, or not at all for NONE.
	 */
	@Override public <E extends Throwable> void forEach(Consumer<? super Parameter, E> consumer) throws E {
		if(this==Parameter.NONE)
			return;
		consumer.accept(this);
	}
}

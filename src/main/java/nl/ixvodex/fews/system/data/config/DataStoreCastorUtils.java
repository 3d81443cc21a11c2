/*
 * Converts between the Castor-generated XML configuration classes and the runtime data-store
 * objects: state selections in both directions, attributes, fonts, colours, charsets, time steps,
 * relative periods and module instance selections. Every method is static and stateless, and the
 * only shared member is the logger. Readers take a Castor object plus the ConfigFile it came from,
 * so that problems can be reported against that file. Some problems are thrown as ConfigFile
 * errors, while others are logged with a fallback value or skipped. Writers return null where the
 * runtime value means "nothing configured", so the optional XML element is left out.
 */
package nl.ixvodex.fews.system.data.config;

import java.awt.Font;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.AttributeChoice;
import nl.ixvodex.fews.castor.CalendarTimeSpanComplexType;
import nl.ixvodex.fews.castor.ColdStateComplexType;
import nl.ixvodex.fews.castor.ColdStateComplexTypeChoice;
import nl.ixvodex.fews.castor.ColorSchemeComplexType;
import nl.ixvodex.fews.castor.CustomColorKeyComplexType;
import nl.ixvodex.fews.castor.CustomColorKeysComplexType;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.FontComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceIdPatternSequence;
import nl.ixvodex.fews.castor.ModuleInstanceIdsChoice;
import nl.ixvodex.fews.castor.PredefinedColorKeysComplexType;
import nl.ixvodex.fews.castor.RelativeTimeComplexType;
import nl.ixvodex.fews.castor.StateSelectionComplexType;
import nl.ixvodex.fews.castor.StateSelectionComplexTypeChoice;
import nl.ixvodex.fews.castor.StateSelectionComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.WarmStateComplexType;
import nl.ixvodex.fews.castor.types.CharsetEnumStringType;
import nl.ixvodex.fews.castor.types.TimeUnitEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceSets;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.fews.system.data.config.system.ColorScheme;
import nl.ixvodex.fews.system.data.config.system.DefaultCustomColor;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.types.AnyNode;
import org.jetbrains.annotations.Nullable;

public final class DataStoreCastorUtils
{
	/**
	 * Config problems that do not abort loading (bad attributes, unknown charsets, ignored labels)
	 * are reported here, not thrown.
	 */
	private static final Logger log = LogManager.getLogger();

	/**
	 * Only static helpers live here, so no instances are made.
	 */
	private DataStoreCastorUtils()
	{
	}

	/**
	 * Only the state search period is copied into the Castor warm state, so the other
	 * WarmStateSelection settings are not part of the written object.
	 */
	private static WarmStateComplexType getWarmStateSelectionCastorObject(final WarmStateSelection warmStateSelection)
	{
		final WarmStateComplexType warmState = new WarmStateComplexType();
		warmState.setStateSearchPeriod(CastorUtils.getRelativePeriodCastorObject(warmStateSelection.getStateSearchPeriod()));
		return warmState;
	}

	/**
	 * A relative cold state becomes a start-date time span and an absolute one becomes a fixed GMT
	 * start time. This is the inverse of createColdStateSelectionFromCastor.
	 */
	private static ColdStateComplexType getCastorColdStateSelectionCastorObject(final ColdStateSelection coldStateSelection)
	{
		final ColdStateComplexType result = new ColdStateComplexType();
		// The group id is optional in the Castor object and is set only when present.
		if (coldStateSelection.getColdStateGroupId() != null)
			result.setGroupId(coldStateSelection.getColdStateGroupId());
		final ColdStateComplexTypeChoice choice = new ColdStateComplexTypeChoice();
		// The time is negated here because the reader negates the span it reads. For example, a
		// stored time of -864000000 ms is written as a span of 864000000 ms (10 days), and reading
		// it back gives -864000000 again.
		if (coldStateSelection.isTimeRelative())
			choice.setStartDate(CastorUtils.getTimeSpanCastorObject(-coldStateSelection.getColdStateTime(0L)));
		else
			choice.setFixedStartTime(CastorUtils.createDateTime(coldStateSelection.getColdStateTime(0L), TimeZoneUtils.GMT));
		result.setColdStateComplexTypeChoice(choice);
		return result;
	}

	@SuppressWarnings("cast")
	public static StateSelection createStateSelectionFromCastor(@Nullable final StateSelectionComplexType stateSelection, final ConfigFile configFile)
			throws Exception
	{
		// An absent stateSelection element means no state is used, so the NONE constant is
		// returned rather than null.
		if (stateSelection == null)
			return StateSelection.NONE;

		// The schema choice holds either a cold state or a sequence wrapping a warm state, and
		// cold is checked first.
		final ColdStateComplexType coldState = stateSelection.getStateSelectionComplexTypeChoice().getColdState();
		if (coldState != null)
			return createColdStateSelectionFromCastor(coldState, configFile);
		assert stateSelection.getStateSelectionComplexTypeChoice() != null;
		final StateSelectionComplexTypeChoiceSequence coldStateSelectionComplexTypeChoiceSequence = stateSelection
				.getStateSelectionComplexTypeChoice().getStateSelectionComplexTypeChoiceSequence();
		// Reached only when no cold state is configured, so the warm state in the choice sequence
		// is taken.
		return createWarmStateSelectionFromCastor(coldStateSelectionComplexTypeChoiceSequence.getWarmState(), configFile);
	}

	/**
	 * Builds a WarmStateSelection from a warm state element; several optional elements get
	 * defaults, as noted below.
	 */
	public static StateSelection createWarmStateSelectionFromCastor(final WarmStateComplexType warm, final ConfigFile configFile) throws Exception
	{
		Arguments.require.notNull(warm);
		final RelativePeriod relativePeriod = CastorUtils.createRelativePeriodFromCastor(warm.getStateSearchPeriod(), "stateSearchPeriod", configFile);
		final RelativeTimeComplexType coldStateT = warm.getColdStateTime();
		final long coldStateTime;
		// Without an explicit coldStateTime, the cold state time defaults to the relative start of
		// the search period.
		if (coldStateT == null)
		{
			coldStateTime = relativePeriod.getRelativeStartTime();
		}
		else
		{
			coldStateTime = CastorUtils.getRelativeTimeFromCastor(coldStateT, configFile);
		}
		// A missing insertColdState element counts as false.
		final boolean insertColdState = warm.hasInsertColdState() && warm.getInsertColdState();
		final CalendarTimeSpanComplexType transientStateExpiryTime = warm.getTransientStateExpiryTime();
		// A missing expiry time means transient states never expire (Long.MAX_VALUE). A configured
		// one is capped at 100 times the maximum millis of a year, so that very long spans stay
		// bounded.
		final long transientStateExpiryLimit = transientStateExpiryTime == null ? Long.MAX_VALUE : Math.min(
				CastorUtils.getMaximumMillisCastorCalendarTimeSpan(transientStateExpiryTime, configFile), 100 * TimeUnit.YEAR.getMaximumMillis());
		// The default is the reverse of insertColdState: a missing searchForTransientStates
		// element counts as true.
		final boolean searchForTransientStates = !warm.hasSearchForTransientStates() || warm.getSearchForTransientStates();
		return new WarmStateSelection(relativePeriod, searchForTransientStates, transientStateExpiryLimit, coldStateTime,
				insertColdState);
	}

	/**
	 * A relative cold state is recognised by a non-null start date; otherwise the fixed start time
	 * is read in GMT.
	 */
	public static ColdStateSelection createColdStateSelectionFromCastor(final ColdStateComplexType coldState, final ConfigFile configFile)
			throws Exception
	{
		final ColdStateComplexTypeChoice coldStateChoice = coldState.getColdStateComplexTypeChoice();
		final boolean timeRelative = coldStateChoice.getStartDate() != null;
		// The relative span is negated so that it becomes an offset back in time. A start date of
		// 2 days gives -172800000 ms.
		final long coldStateTime = timeRelative ? -CastorUtils.createTimeSpanFromCastor(coldStateChoice.getStartDate(), configFile) : CastorUtils.getDateTime(
				coldStateChoice.getFixedStartTime(), TimeZoneUtils.GMT);
		return new ColdStateSelection(coldState.getGroupId(), coldStateTime, timeRelative);
	}

	@SuppressWarnings("null")
	public static void createAttribute(final AttributeDefs attributeDefs, final AttributeChoice attributeChoice, final int sourceFlags,
			final ConfigFile configFile, final Attributes attributes, final Object parent)
	{
		final AnyNode anyObject;
		// The attribute choice holds the element in one of two sequences: the first one is used
		// when present, otherwise the second.
		if (attributeChoice.getAttributeChoiceSequence() != null)
			anyObject = attributeChoice.getAttributeChoiceSequence().getAnyObject();
		else
			anyObject = attributeChoice.getAttributeChoiceSequence2().getAnyObject();
		createAttribute(attributeDefs, anyObject, sourceFlags, attributes, configFile, parent);
	}

	/**
	 * Registers the attribute definition, then stores its value at index 0 of the attributes. Each
	 * problem is logged and the attribute is skipped, so one bad attribute does not stop loading
	 * the rest.
	 */
	public static void createAttribute(final AttributeDefs attributeDefs, final AnyNode any, final int sourceFlags,
			final Attributes attributes, final ConfigFile configFile, final Object parent)
	{
		final String attributeName = any.getLocalName();
		// The element's namespace prefix, not its name, decides whether the attribute is text,
		// number or boolean.
		final AttributeDef.Type type = getType(any.getNamespacePrefix());
		final AttributeDef attribute;
		try
		{
			// Definitions are shared across parameters and location sets, so the same name with a
			// different type fails here.
			attribute = attributeDefs.addIfAbsent(attributeName, type);
		}
		catch (final Exception e1)
		{
			log.error("Config.Error:Attribute %s for %s already defined in other parameter or location set as attribute of other type%n%s%n%s",
					attributeName, parent, configFile, e1);
			return;
		}
		// Source flags are added before the duplicate check, so a duplicated attribute still marks
		// its definition with these flags.
		attribute.addSourceFlags(sourceFlags);
		// The same attribute given twice for one parent keeps the first value.
		if (attributes.isAvailable(attribute))
		{
			log.error("Config.Error:Duplicate attribute %s for %s%n%s", attributeName, parent, configFile);
			return;
		}
		final AnyNode childAny = any.getFirstChild();
		// Since && binds tighter than ||, this rejects a child that is a named element, or any XML
		// attribute on the node. A plain text child has no local name and passes.
		if (childAny != null && childAny.getLocalName() != null || any.getFirstAttribute() != null)
		{
			log.error("Config.Error:Do not use inner elements for attribute %s for %s%n%s", attributeName, parent, configFile);
			return;
		}
		// The value is the text of the first child, or null for an empty element such as
		// <textAttribute:x/>.
		initValue(attributes, configFile, parent, attributeName, type, attribute, childAny == null ? null : childAny.getStringValue());
	}

	/**
	 * Maps the three prefixes to their types. Any prefix other than textAttribute or
	 * numberAttribute falls through to BOOLEAN, with the assertion the only check.
	 */
	private static AttributeDef.Type getType(final String namespacePrefix)
	{
		if (TextUtils.equals(namespacePrefix, "textAttribute"))
			return AttributeDef.Type.TEXT;
		else if (TextUtils.equals(namespacePrefix, "numberAttribute"))
			return AttributeDef.Type.NUMBER;
		else
		{
			assert TextUtils.equals(namespacePrefix, "booleanAttribute");
			return AttributeDef.Type.BOOLEAN;
		}
	}

	/**
	 * Initialises the value at index 0 according to the attribute's type. Parse failures are
	 * logged and leave the value uninitialised.
	 */
	private static void initValue(final Attributes attributes, final ConfigFile configFile, final Object parent,
			final String attributeName, final AttributeDef.Type type, final AttributeDef attribute, @Nullable final String value)
	{
		switch (type)
		{
			case TEXT:
				attributes.initText(attribute, 0, value);
				break;
			case NUMBER:
				try
				{
					// An empty number element becomes NaN rather than an error. Text such as "1.5"
					// is parsed by TextUtils.parseDouble.
					attributes.initNumber(attribute, 0, value == null ? Double.NaN : TextUtils.parseDouble(value));
				}
				catch (final NumberFormatException e)
				{
					log.error("Config.Error: Can not parse %s for attribute %s for %s%n%s", value, attributeName, parent, configFile);
				}
				break;
			case BOOLEAN:
				try
				{
					// Only "true" and "false" (ignoring case) are accepted; other text is logged.
					attributes.initBoolean(attribute, 0, value == null ? null : parseBooleanStrict(value));
				}
				catch (final NumberFormatException e)
				{
					log.error("Config.Error: Can not parse %s for attribute %s for %s%n%s", value, attributeName, parent, configFile);
				}
				break;
			// getType never returns DATETIME, so this branch is not reached from createAttribute.
			case DATETIME:
				throw new RuntimeException();
			default:
				break;
		}
	}

	/**
	 * Unlike Boolean.parseBoolean, which returns false for any unknown text, this throws, so
	 * initValue's catch can log "yes" or "1" as a parse error.
	 */
	private static Boolean parseBooleanStrict(final String value)
	{
		if (value.equalsIgnoreCase("true")) return Boolean.TRUE;
		if (value.equalsIgnoreCase("false")) return Boolean.FALSE;
		throw new NumberFormatException(value);
	}

	/**
	 * Reads only the region id from an explorer config file.
	 */
	@Nullable
	public static String getRegionIdFromExplorerConfig(final ConfigFile configProperties)
	{
		try
		{
			final ExplorerComplexType explorerComplexType = configProperties.unmarshal(ExplorerComplexType.class);
			return explorerComplexType.getSystemInformation().getRegionId();
		}
		catch (final Exception ignored)
		{
			return null;
		}
	}

	/**
	 * Each property missing from the Castor font is taken from defaultFont.
	 */
	public static Font createFontFromCastor(final FontComplexType fontComplexType, final Font defaultFont)
	{
		String fontName = defaultFont.getName();
		if (fontComplexType.getName() != null)
			fontName = fontComplexType.getName();
		final int size = fontComplexType.hasSize() ? fontComplexType.getSize() : defaultFont.getSize();
		// Without a style, the default font's style is kept.
		if (fontComplexType.getStyle() == null)
			return new Font(fontName, defaultFont.getStyle(), size);
		else
		{
			final Font font;
			// castor style types: 0 normal, 1 italic, 2 bold, 3 bold and italic
			switch (fontComplexType.getStyle().getType())
			{
				case 0:
					font = new Font(fontName, Font.PLAIN, size);
					break;
				case 1:
					font = new Font(fontName, Font.ITALIC, size);
					break;
				case 2:
					font = new Font(fontName, Font.BOLD, size);
					break;
				case 3:
					font = new Font(fontName, Font.BOLD | Font.ITALIC, size);
					break;
				// Unrecognised style codes also fall back to the default font's style.
				default:
					font = new Font(fontName, defaultFont.getStyle(), size);
					break;
			}
			return font;
		}
	}

	/**
	 * The colour key elements are passed on to ColorScheme unconverted, together with the file for
	 * error reporting. The scheme's name becomes its id.
	 */
	public static ColorScheme createFromCastor(final ColorSchemeComplexType colorSchemeComplexType, final ConfigFile configProperties)
	{
		final PredefinedColorKeysComplexType predefinedColorKeys = colorSchemeComplexType.getPredefinedColorKeys();
		final CustomColorKeysComplexType customColorKeys = colorSchemeComplexType.getCustomColorKeys();
		final String id = colorSchemeComplexType.getName();
		return new ColorScheme(predefinedColorKeys, customColorKeys, id, configProperties);
	}

	public static DefaultCustomColor createFromCastor(final CustomColorKeyComplexType customColorKeyComplexType,
			final ConfigFile configProperties) throws Exception
	{
		return new DefaultCustomColor(customColorKeyComplexType.getKey(), CastorUtils.createColorFromCastor(customColorKeyComplexType.getColor(),
				configProperties));
	}

	/**
	 * Turns each configured id pattern into a WildcardPattern. A null sequence gives an empty
	 * array, not null.
	 */
	@SuppressWarnings("WeakerAccess")
	public static WildcardPattern[] getModuleInstanceIdPatterns(@Nullable final ModuleInstanceIdPatternSequence moduleInstanceIdPatterns)
	{
		if (moduleInstanceIdPatterns == null)
			return WildcardPattern.clasz.emptyArray();
		else
			return WildcardPattern.clasz.newArrayFromMapped(moduleInstanceIdPatterns.getModuleInstanceIdPattern(), (String item) -> WildcardPattern.create(item));
	}

	/**
	 * When no charset is configured, ISO-8859-1 is used. A configured name the running JRE does
	 * not support is logged and also falls back to ISO-8859-1.
	 */
	public static Charset getCharSet(final ConfigFile configProperties, @Nullable final CharsetEnumStringType charset)
	{
		final Charset charSet;
		if (charset == null)
		{
			charSet = StandardCharsets.ISO_8859_1;
		}
		else
			try
			{
				charSet = java.nio.charset.Charset.forName(charset.toString());
			}
			catch (final Exception e)
			{
				log.error("Config.Error: Charset missing in used jre %s%n%s", charset, configProperties);
				return StandardCharsets.ISO_8859_1;
			}
		return charSet;
	}

	@SuppressWarnings("ReturnOfNull")
	@Nullable
	public static TimeSeriesSetRelativePeriodComplexType getTimeSeriesSetRelativePeriodCastorObject(final TimeSeriesSet timeSeriesSet)
	{
		Arguments.require.notNull(timeSeriesSet);
		final RelativePeriod period = timeSeriesSet.getRelativeViewPeriod();
		if (period == RelativePeriod.NEVER)
			return null;
		final TimeSeriesSetRelativePeriodComplexType type = new TimeSeriesSetRelativePeriodComplexType();
		// The unit comes from TimeUnit.getLargestUnit over both bounds, with HOUR passed as its
		// last argument, and is used for both start and end.
		final TimeUnit largestUnit = TimeUnit.getLargestUnit(period.getRelativeStartTime(), period.getRelativeEndTime(), TimeUnit.HOUR);
		type.setUnit(TimeUnitEnumStringType.valueOf(largestUnit.getName()));
		// The bounds are divided by the unit's millis, truncated toward zero and cast to int. For
		// example, if the unit is DAY, -172800000 ms becomes -2.
		type.setStart((int) (period.getRelativeStartTime() / largestUnit.getMillis()));
		type.setEnd((int) (period.getRelativeEndTime() / largestUnit.getMillis()));
		final boolean startOverrulable = timeSeriesSet.isStartOverrulable();
		final boolean endOverrulable = timeSeriesSet.isEndOverrulable();
		type.setStartOverrulable(startOverrulable);
		type.setEndOverrulable(endOverrulable);
		return type;
	}

	@SuppressWarnings("ReturnOfNull")
	@Nullable
	public static TimeSeriesSetRelativePeriodComplexType getTimeSeriesSetRelativeExternalForecastPeriodCastorObject(
			final TimeSeriesSet timeSeriesSet)
	{
		Arguments.require.notNull(timeSeriesSet);
		final RelativePeriod period = timeSeriesSet.getRelativeExternalForecastSearchPeriod();
		if (period == RelativePeriod.TO_ZERO)
			return null;
		final TimeSeriesSetRelativePeriodComplexType timeSeriesSetRelativePeriod = new TimeSeriesSetRelativePeriodComplexType();
		final TimeUnit largestTimeUnit = getSmallerLargestTimeUnit(period);
		if (largestTimeUnit == null)
			return null;
		// Long.MIN_VALUE and Long.MAX_VALUE mark open ends, and those bounds are left unset in the
		// Castor object.
		if (period.getRelativeStartTime() != Long.MIN_VALUE)
			timeSeriesSetRelativePeriod.setStart((int) (period.getRelativeStartTime() / largestTimeUnit.getMillis()));
		if (period.getRelativeEndTime() != Long.MAX_VALUE)
			timeSeriesSetRelativePeriod.setEnd((int) (period.getRelativeEndTime() / largestTimeUnit.getMillis()));
		timeSeriesSetRelativePeriod.setUnit(TimeUnitEnumStringType.valueOf(largestTimeUnit.getName()));
		// Overrulable flags are always written as false for this period.
		timeSeriesSetRelativePeriod.setStartOverrulable(false);
		timeSeriesSetRelativePeriod.setEndOverrulable(false);
		return timeSeriesSetRelativePeriod;
	}

	@SuppressWarnings("ReturnOfNull")
	@Nullable
	private static TimeUnit getSmallerLargestTimeUnit(final RelativePeriod relativeExternalForecastSearchPeriod)
	{
		final TimeUnit start = relativeExternalForecastSearchPeriod.getRelativeStartTime() != Long.MIN_VALUE ? TimeUnit.getLargestUnit(
				relativeExternalForecastSearchPeriod.getRelativeStartTime(), TimeUnit.HOUR) : null;
		final TimeUnit end = relativeExternalForecastSearchPeriod.getRelativeEndTime() != Long.MAX_VALUE ? TimeUnit.getLargestUnit(
				relativeExternalForecastSearchPeriod.getRelativeEndTime(), TimeUnit.HOUR) : null;
		if (start == null && end == null)
			return null;
		if (start == null)
			return end;
		if (end == null)
			return start;
		return start.getMillis() < end.getMillis() ? start : end;
	}

	/**
	 * Converts every element with createTimeStepFromCastor. Any ConfigFile error it throws
	 * propagates out of this call.
	 */
	public static TimeStep[] createTimeStepsFromCastor(final TimeStepComplexType[] timeSteps, final TimeSteps timeStepsConfig,
			final TimeZone gmt, final ConfigFile configFile) throws Exception
	{
		return TimeStep.clasz.newArrayFromMapped(timeSteps, (TimeStepComplexType item) -> createTimeStepFromCastor(item, timeStepsConfig, gmt,
				configFile));
	}

	/**
	 * A missing element means an irregular time step. An element without an id is an inline
	 * definition. An element with an id must reference a time step from timeStepsConfig and carry
	 * no other defining attribute.
	 */
	public static TimeStep createTimeStepFromCastor(@Nullable final TimeStepComplexType timeStep, final TimeSteps timeStepsConfig,
			final TimeZone gmt, final ConfigFile configFile) throws Exception
	{
		if (timeStep == null)
			return IrregularTimeStep.INSTANCE;
		if (timeStep.getId() == null)
			return CastorUtils.createTimeStepFromCastorIgnoreId(timeStep, gmt, configFile);
		// Each check below rejects a defining attribute next to an id, because the referenced
		// definition alone decides the step.
		if (timeStep.getUnit() != null)
			throw configFile.error("Other attribute besides id of time step not allowed when id attribute specified");
		if (timeStep.getMultiplier() != null)
			throw configFile.error("Other attribute besides id of time step not allowed when id attribute specified");
		if (timeStep.getDivider() != null)
			throw configFile.error("Other attribute besides id of time step not allowed when id attribute specified");
		if (timeStep.getTimes() != null)
			throw configFile.error("Other attribute besides id of time step not allowed when id attribute specified");
		if (timeStep.getDaysOfMonth() != null)
			throw configFile.error("Other attribute besides id of time step not allowed when id attribute specified");
		if (timeStep.getMonthDays() != null)
			throw configFile.error("Other attribute besides id of time step not allowed when id attribute specified");
		// A label is not an error, only a warning, because the referenced definition's label wins.
		if (timeStep.getLabel() != null)
		{
			log.warn("Config.Warn: Label is ignored when referencing a time step with an id (%s), label in %s is used instead%n%s",
					timeStep.getId(), timeStepsConfig.getConfigFile(), configFile);
		}
		final TimeStep result = timeStepsConfig.get(timeStep.getId(), gmt);
		// The missing-file check comes after the lookup, so a missing TimeSteps file is reported
		// as such rather than as an undefined id.
		if (timeStepsConfig.isNone())
			throw configFile.error("RegionConfig/TimeSteps.xml is missing, referencing timeStep with id %s not possible",
					timeStep.getId());
		if (result == null)
			throw configFile.error("Referenced timeStep with id %s not defined in %s", timeStep.getId(), timeStepsConfig.getConfigFile());
		return result;
	}

	@SuppressWarnings("ReturnOfNull")
	@Nullable
	public static StateSelectionComplexType getStateSelectionCastorObject(final StateSelection stateSelection)
	{
		Arguments.require.notNull(stateSelection);
		if (stateSelection.isNone())
			return null;
		final StateSelectionComplexType complexType = new StateSelectionComplexType();
		final StateSelectionComplexTypeChoice choice = new StateSelectionComplexTypeChoice();
		if (stateSelection instanceof ColdStateSelection)
			choice.setColdState(getCastorColdStateSelectionCastorObject((ColdStateSelection) stateSelection));
		else if (stateSelection instanceof WarmStateSelection)
		{
			final WarmStateComplexType warm = getWarmStateSelectionCastorObject((WarmStateSelection) stateSelection);
			// A warm state must sit inside the choice sequence, mirroring how the reader finds it.
			final StateSelectionComplexTypeChoiceSequence sequence = new StateSelectionComplexTypeChoiceSequence();
			sequence.setWarmState(warm);
			choice.setStateSelectionComplexTypeChoiceSequence(sequence);
		}
		else
		{
			throw new IllegalArgumentException(String.format("Unknown state selection type: %s", stateSelection));
		}
		complexType.setStateSelectionComplexTypeChoice(choice);
		return complexType;
	}

	/**
	 * Only a time series set that names a location set id can fail this check; one without an id
	 * returns false.
	 */
	public static boolean referencesNonExistingLocationSet(final TimeSeriesSetComplexType timeSeriesSet, final LocationSets locationSets)
	{
		final String id = timeSeriesSet.getTimeSeriesSetComplexTypeChoice2().getLocationSetId();
		if (id == null)
			return false;
		final boolean result = locationSets.get(id) == null;
		log.debug("Looking for location set %s found %s", id, !result);
		return result;
	}

	/**
	 * Resolves one of three schema choices: explicit ids, id patterns, or a module instance set
	 * id. A null choice returns null, so the caller can tell "not configured" from an empty
	 * result.
	 */
	@Nullable
	public static ModuleInstanceDescriptors getModuleInstanceDescriptors(@Nullable final ModuleInstanceIdsChoice moduleInstances,
			final RegionModuleInstanceDescriptors descriptors, final ModuleInstanceSets sets, final ConfigFile file) throws ConfigException
	{

		if (moduleInstances == null)
			return null;
		if (moduleInstances.getModuleInstanceIdCount() > 0)
		{
			// Each id is looked up in descriptors, and an unknown id is raised as a ConfigFile
			// error with the "does not exist" message.
			return ModuleInstanceUtils.asList(file.newArrayEnsureNonNulls(ModuleInstanceDescriptor.clasz, moduleInstances.getModuleInstanceId(),
					descriptors::get, (String item) -> String.format("ModuleInstance with id %s does not exist", item)));
		}
		else if (moduleInstances.getModuleInstanceIdPatternSequence() != null)
		{
			final WildcardPattern[] patterns = getModuleInstanceIdPatterns(moduleInstances.getModuleInstanceIdPatternSequence());
			// If the ANY pattern object itself is among the patterns, every region descriptor
			// matches, so the full descriptors object is returned unfiltered. Otherwise
			// descriptors are kept whose id matches at least one pattern.
			final ModuleInstanceDescriptors result = ObjectArrayUtils.containsReference(patterns, WildcardPattern.ANY) ?
					descriptors :
					ModuleInstanceUtils
							.asList(ModuleInstanceDescriptor.clasz.newArrayFromWhere(descriptors, item -> WildcardPattern.matchesAny(patterns,
									item.getId())));
			// Patterns matching nothing are not an error and give an empty result; they are only
			// logged at debug level.
			if (result.isEmpty())
				log.debug("module instance patterns %s don't match any module instance", () -> TextUtils.join(patterns));
			return result;
		}
		else if (moduleInstances.getModuleInstanceSetId() != null)
		{
			// The set id must exist in sets, or a ConfigFile error is thrown.
			return file.ensureNonNull(moduleInstances.getModuleInstanceSetId(), sets::get,
					(String item) -> String.format("ModuleInstance Set  with id %s does not exist", item));
		}
		else
		{
			throw new RuntimeException("Not possible because it is a choice in the schema");
		}
	}

	/**
	 * A colour name or hexadecimal RGB value configured without a file of its own at hand;
	 * errors are reported without a file.
	 */
	public static java.awt.Color createColorFromCastor(final String value) throws Exception
	{
		// ConfigFile.NONE stands in for the file when errors are reported.
		return CastorUtils.createColorFromCastor(value, nl.ixvodex.util.ConfigFile.NONE);
	}
}

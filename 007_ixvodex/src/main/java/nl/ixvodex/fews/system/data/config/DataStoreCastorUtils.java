/*
 * Converts between Castor XML binding objects and the data store's configuration model. It handles
 * warm and cold state selections in both directions, attribute values held in XML any-nodes,
 * fonts, colors, color schemes, charsets, module instance id patterns, time steps and relative
 * view periods. Every member is static and no state is shared. State selections round-trip:
 * getStateSelectionCastorObject dispatches to the two private writers, and
 * createStateSelectionFromCastor reads back whichever branch of the XML choice is filled.
 * Attribute and charset reading log "Config.Error" messages and skip or fall back, while the time
 * step and color readers throw ValidationException.
 */
package nl.ixvodex.fews.system.data.config;

import java.awt.Color;
import java.awt.Font;
import java.nio.charset.Charset;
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
import nl.ixvodex.fews.castor.PredefinedColorKeysComplexType;
import nl.ixvodex.fews.castor.RelativeTimeComplexType;
import nl.ixvodex.fews.castor.StateSelectionComplexType;
import nl.ixvodex.fews.castor.StateSelectionComplexTypeChoice;
import nl.ixvodex.fews.castor.StateSelectionComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.WarmStateComplexType;
import nl.ixvodex.fews.castor.types.CharsetEnumStringType;
import nl.ixvodex.fews.castor.types.TimeUnitEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.fews.system.data.config.system.ColorScheme;
import nl.ixvodex.fews.system.data.config.system.CustomColors;
import nl.ixvodex.fews.system.data.config.system.DefaultCustomColor;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.HtmlColor;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.types.AnyNode;
import org.exolab.castor.xml.ValidationException;

public final class DataStoreCastorUtils {
    /**
     * Receives the config error messages from the attribute and charset methods.
     */
    private static final Logger log = LogManager.getLogger();

    /**
     * Only static helpers are offered, so instances are never created.
     */
    private DataStoreCastorUtils() {
    }

    /**
     * Only the state search period is written. When createWarmStateSelectionFromCastor reads the
     * result back, the other warm state fields take that method's defaults.
     */
    private static WarmStateComplexType getWarmStateSelectionCastorObject(WarmStateSelection selection) {
        WarmStateComplexType warmState = new WarmStateComplexType();
        warmState.setStateSearchPeriod(CastorUtils.getRelativePeriodCastorObject(selection.getStateSearchPeriod()));
        return warmState;
    }

    /**
     * Only the first cold state time, index 0, is written. A relative time is held in the model as
     * a negative offset and is negated into a positive span, so -86400000 ms becomes a span of
     * 86400000 ms. createColdStateSelectionFromCastor undoes this. An absolute time is written as
     * a GMT date-time.
     */
    private static ColdStateComplexType getCastorColdStateSelectionCastorObject(ColdStateSelection selection) {
        final ColdStateComplexType coldState = new ColdStateComplexType();
        // The group id is set only when present, so the optional XML value stays absent otherwise.
        if (selection.getColdStateGroupId() != null)
            coldState.setGroupId(selection.getColdStateGroupId());
        final ColdStateComplexTypeChoice choice = new ColdStateComplexTypeChoice();
        if (selection.isTimeRelative()) {
            choice.setStartDate(CastorUtils.getTimeSpanCastorObject(-selection.getColdStateTime(0)));
        } else {
            choice.setFixedStartTime(CastorUtils.createDateTime(selection.getColdStateTime(0), TimeZoneUtils.GMT));
        }
        coldState.setColdStateComplexTypeChoice(choice);
        return coldState;
    }

    /**
     * A missing element means no state selection is configured and maps to StateSelection.NONE. A
     * filled cold state branch takes precedence. Otherwise the warm state is read from the
     * choice's nested sequence, which is where getStateSelectionCastorObject puts it.
     */
    public static StateSelection createStateSelectionFromCastor(final StateSelectionComplexType stateSelection) throws ValidationException {
        if (stateSelection == null)
            return StateSelection.NONE;
        final ColdStateComplexType coldState = stateSelection.getStateSelectionComplexTypeChoice().getColdState();
        if (coldState != null) {
            return createColdStateSelectionFromCastor(coldState);
        } else {
            assert stateSelection.getStateSelectionComplexTypeChoice() != null;
            final WarmStateComplexType warmState = stateSelection.getStateSelectionComplexTypeChoice().getStateSelectionComplexTypeChoiceSequence().getWarmState();
            return createWarmStateSelectionFromCastor(warmState);
        }
    }

    /**
     * Fills the WarmStateSelection from the XML, with a default for each optional part.
     */
    public static StateSelection createWarmStateSelectionFromCastor(final WarmStateComplexType warmState) throws ValidationException {
        Arguments.require.notNull(warmState);
        final RelativePeriod stateSearchPeriod = CastorUtils.createRelativePeriodFromCastor(warmState.getStateSearchPeriod());
        final RelativeTimeComplexType relativeColdStateTime = warmState.getColdStateTime();
        // Without an explicit cold state time, the start of the search period is used. A search
        // period of -10 days to 0 gives a cold time of -10 days.
        final long relativeColdTime = relativeColdStateTime == null ? stateSearchPeriod.getRelativeStartTime() :
                CastorUtils.getRelativeTimeFromCastor(relativeColdStateTime);
        // Inserting a cold state is off unless the flag is both present and true.
        final boolean insertColdState = warmState.hasInsertColdState() && warmState.getInsertColdState();
        final CalendarTimeSpanComplexType transientStateExpiryTime = warmState.getTransientStateExpiryTime();
        // An absent expiry means no limit (Long.MAX_VALUE). A present expiry is converted to its
        // maximum length in millis and capped at 100 times the maximum length of a year.
        long maxTransientStateExpiry = transientStateExpiryTime == null ? Long.MAX_VALUE :
                Math.min(CastorUtils.getMaximumMillisCastorCalendarTimeSpan(transientStateExpiryTime), 100L * TimeUnit.YEAR.getMaximumMillis());
        // Searching for transient states defaults to on and is off only when the flag is present
        // and false.
        boolean searchForTransientStates = !warmState.hasSearchForTransientStates() || warmState.getSearchForTransientStates();
        return new WarmStateSelection(stateSearchPeriod, searchForTransientStates, maxTransientStateExpiry,
                relativeColdTime, insertColdState);
    }

    /**
     * A present start date marks a relative cold state time, and its span is negated. A start date
     * of 5 days becomes -5 days with timeRelative true. Otherwise the fixed start time is read as
     * an absolute GMT time and timeRelative is false.
     */
    public static ColdStateSelection createColdStateSelectionFromCastor(final ColdStateComplexType coldState)
            throws ValidationException {
        final ColdStateComplexTypeChoice coldStateChoice = coldState.getColdStateComplexTypeChoice();
        final boolean timeRelative = coldStateChoice.getStartDate() != null;
        final long coldStateTime = timeRelative ? -CastorUtils.createTimeSpanFromCastor(coldStateChoice.getStartDate()) : CastorUtils.getDateTime(
                coldStateChoice.getFixedStartTime(), TimeZoneUtils.GMT);
        return new ColdStateSelection(coldState.getGroupId(), coldStateTime, timeRelative);
    }

    /**
     * Takes the any-node from whichever of the two choice sequences is set, then delegates. Note
     * that the delegate takes attributes before file, the reverse of this signature.
     */
    public static void createAttribute(
            AttributeDefs attributeDefs,
            AttributeChoice attribute,
            int sourceFlag,
            ConfigFile file,
            Attributes attributes,
            String objectIdFormat,
            Object... objectIdArgs) {
        AnyNode node;
        if (attribute.getAttributeChoiceSequence() != null) {
            node = (AnyNode) attribute.getAttributeChoiceSequence().getAnyObject();
        } else {
            node = (AnyNode) attribute.getAttributeChoiceSequence2().getAnyObject();
        }
        createAttribute(attributeDefs, node, sourceFlag, attributes, file, objectIdFormat, objectIdArgs);
    }

    /**
     * The node's local name is the attribute id and its namespace prefix selects the type.
     * "textAttribute" and "numberAttribute" are checked, and anything else is asserted to be
     * "booleanAttribute". The format string and arguments only describe the owning object in error
     * messages. For example, "location %s" with "L1" yields "location L1". Each error logs the
     * object description and the file, then returns without storing a value.
     */
    public static void createAttribute(
            AttributeDefs attributeDefs,
            AnyNode node,
            int attributeSourceFlag,
            Attributes attributes,
            ConfigFile file,
            String attributedObjectDescriptionFormat,
            Object... attributedObjectDescriptionArgs) {
        String attributeId = node.getLocalName();
        AttributeDef.Type type;
        if (TextUtils.equals(node.getNamespacePrefix(), "textAttribute")) {
            type = AttributeDef.Type.TEXT;
        } else if (TextUtils.equals(node.getNamespacePrefix(), "numberAttribute")) {
            type = AttributeDef.Type.NUMBER;
        } else {
            assert TextUtils.equals(node.getNamespacePrefix(), "booleanAttribute");
            type = AttributeDef.Type.BOOLEAN;
        }
        AttributeDef attributeDef;
        try {
            // The definition is shared by id across all attributed objects. Any exception from
            // addIfAbsent is reported as the id already being used with another type, and the
            // attribute is skipped.
            attributeDef = attributeDefs.addIfAbsent(attributeId, type);
        } catch (Exception e) {
            log.error("Config.Error:Attribute " + attributeId + " for " +
                    String.format(attributedObjectDescriptionFormat, attributedObjectDescriptionArgs) +
                    " already defined in other parameter or location set as attribute of other type\n" +
                    file, e);
            return;
        }
        // Source flags accumulate on the shared definition each time the attribute is seen.
        attributeDef.addSourceFlags(attributeSourceFlag);
        // A second value for the same attribute on one object is rejected, so the first value is
        // kept.
        if (attributes.isAvailable(attributeDef)) {
            log.error("Config.Error:Duplicate attribute " + attributeId + " for " +
                    String.format(attributedObjectDescriptionFormat, attributedObjectDescriptionArgs) +
                    "\n" + file);
            return;
        }
        AnyNode innerNode = node.getFirstChild();
        // `&&` binds tighter than `||`. A child that has a local name is a nested element, and an
        // XML attribute on the node is rejected as well. Only plain text content passes this
        // check.
        if (innerNode != null && innerNode.getLocalName() != null || node.getFirstAttribute() != null) {
            log.error("Config.Error:Do not use inner elements for attribute " + attributeId + " for " +
                    String.format(attributedObjectDescriptionFormat, attributedObjectDescriptionArgs) +
                    "\n" + file);
            return;
        }
        // An empty element has no child, so the value is null. Text stores null, numbers get NaN
        // and booleans get null.
        String valueStr = innerNode == null ? null : innerNode.getStringValue();
        switch (type) {
            case TEXT:
                attributes.initText(attributeDef, 0, valueStr, file);
                break;
            case NUMBER:
                // When parsing fails, the error is logged and the value is not initialized. The
                // definition and source flag added above remain.
                try {
                    attributes.initNumber(attributeDef, 0, valueStr == null ? Double.NaN :
                            TextUtils.parseDouble(valueStr), file);
                } catch (NumberFormatException e) {
                    log.error("Config.Error: Can not parse " + valueStr + " for attribute " + attributeId + " for " +
                            String.format(attributedObjectDescriptionFormat, attributedObjectDescriptionArgs) +
                            "\n" + file);
                }
                break;
            case BOOLEAN:
                try {
                    // parseBooleanStrict signals bad text with NumberFormatException, so this
                    // catch reports it like a bad number.
                    attributes.initBoolean(attributeDef, 0,
                            valueStr == null ? null : parseBooleanStrict(valueStr), file);
                } catch (NumberFormatException e) {
                    log.error("Config.Error: Can not parse " + valueStr + " for attribute " + attributeId + " for " +
                            String.format(attributedObjectDescriptionFormat, attributedObjectDescriptionArgs) +
                            "\n" + file);
                }
                break;
            default:
                // Each type assigned above has a case, so this is reached only if the type
                // selection and the switch stop matching.
                throw new RuntimeException();
        }
    }

    /**
     * Only "true" and "false" are accepted, in any case. Unlike Boolean.parseBoolean, other text
     * such as "yes" or "1" throws instead of meaning false.
     */
    private static Boolean parseBooleanStrict(String s) {
        if (s.equalsIgnoreCase("true")) return Boolean.TRUE;
        if (s.equalsIgnoreCase("false")) return Boolean.FALSE;
        throw new NumberFormatException(s);
    }

    /**
     * Returns null when the explorer file cannot be unmarshalled, because the DataStoreException
     * is swallowed.
     */
    public static String getRegionIdFromExplorerConfig(final ConfigFile explorerFile) {
        try {
            return explorerFile.unmarshal(ExplorerComplexType.class).getSystemInformation().getRegionId();
        } catch (DataStoreException ignored) {
            return null;
        }
    }

    /**
     * Name, size and style each fall back to the default font on their own. Style also falls back
     * for an unknown type code. With a default of Dialog plain 12 and XML giving only size 14 and
     * style type 2, the result is Dialog bold 14.
     */
    public static Font createFontFromCastor(FontComplexType fontComplexType, Font defaultFont) {
        String fontName = defaultFont.getName();
        if (fontComplexType.getName() != null) fontName = fontComplexType.getName();
        int size = fontComplexType.hasSize() ? fontComplexType.getSize() : defaultFont.getSize();
        if (fontComplexType.getStyle() == null) {
            return new Font(fontName, defaultFont.getStyle(), size);
        } else {
            // castor style types: 0 plain, 1 italic, 2 bold, 3 bold italic
            switch (fontComplexType.getStyle().getType()) {
                case 0:
                    return new Font(fontName, Font.PLAIN, size);
                case 1:
                    return new Font(fontName, Font.ITALIC, size);
                case 2:
                    return new Font(fontName, Font.BOLD, size);
                case 3:
                    return new Font(fontName, Font.BOLD | Font.ITALIC, size);
                default:
                    return new Font(fontName, defaultFont.getStyle(), size);
            }
        }
    }

    /**
     * The predefined and custom key blocks are passed to ColorScheme unconverted, together with
     * the scheme name.
     */
    public static ColorScheme createFromCastor(
            final ColorSchemeComplexType colorScheme) {
        final PredefinedColorKeysComplexType predefinedColorKeysXML =
                colorScheme.getPredefinedColorKeys();
        final CustomColorKeysComplexType customColorKeysXML =
                colorScheme.getCustomColorKeys();
        final String name = colorScheme.getName();
        return new ColorScheme(predefinedColorKeysXML, customColorKeysXML, name);
    }

    /**
     * The color text is resolved by createColorFromCastor, whose ValidationException propagates.
     */
    public static DefaultCustomColor createFromCastor(final CustomColorKeyComplexType customColorKey) throws ValidationException {
        return new DefaultCustomColor(
                customColorKey.getKey(), createColorFromCastor(customColorKey.getColor()));
    }

    /**
     * A missing sequence gives null rather than an empty array. Each pattern string is wrapped in
     * its own WildcardPattern.
     */
    public static WildcardPattern[] getModuleInstanceIdPatterns(ModuleInstanceIdPatternSequence moduleInstanceIdPatterns) {
        return moduleInstanceIdPatterns == null ? null :
                WildcardPattern.clasz.newArrayFromMapped(moduleInstanceIdPatterns.getModuleInstanceIdPattern(), input -> {
                    return new WildcardPattern(input);
                });
    }

    /**
     * Without a configured charset, ISO-8859-1 is used. If Charset.forName rejects the enum's
     * text, for example because the JRE lacks that charset, the error is logged with the file and
     * ISO-8859-1 is used too.
     */
    public static Charset getCharSet(ConfigFile file, CharsetEnumStringType charsetEnumStringType) {
        Charset charset;
        if (charsetEnumStringType == null) {
            charset = Charset.forName("ISO-8859-1");
        } else {
            try {
                charset = Charset.forName(charsetEnumStringType.toString());
            } catch (Exception e) {
                log.error("Charset missing in used jre " + charsetEnumStringType + "\n" + file);
                charset = Charset.forName("ISO-8859-1");
            }
        }
        return charset;
    }

    /**
     * RelativePeriod.NEVER gives null, so the element is omitted. Otherwise one unit is chosen by
     * TimeUnit.getLargestUnit from both period ends and HOUR. Start and end are written as whole
     * counts of that unit.
     */
    public static TimeSeriesSetRelativePeriodComplexType getTimeSeriesSetRelativePeriodCastorObject(TimeSeriesSet delegateObject) {
        Arguments.require.notNull(delegateObject);
        RelativePeriod relativeViewPeriod = delegateObject.getRelativeViewPeriod();
        if (relativeViewPeriod == RelativePeriod.NEVER) return null;
        TimeSeriesSetRelativePeriodComplexType castorObject = new TimeSeriesSetRelativePeriodComplexType();
        TimeUnit timeUnit = TimeUnit.getLargestUnit(relativeViewPeriod.getRelativeStartTime(),
                relativeViewPeriod.getRelativeEndTime(), TimeUnit.HOUR);
        castorObject.setUnit(TimeUnitEnumStringType.valueOf(timeUnit.getName()));
        // The long division truncates toward zero before the cast to int. If DAY is chosen,
        // -172800000 to 86400000 ms is written as start "-2" and end "1".
        castorObject.setStart(Integer.toString((int) (relativeViewPeriod.getRelativeStartTime() / timeUnit.getMillis())));
        castorObject.setEnd(Integer.toString((int) (relativeViewPeriod.getRelativeEndTime() / timeUnit.getMillis())));
        final boolean startOverrulable = delegateObject.isStartOverrulable();
        final boolean endOverrulable = delegateObject.isEndOverrulable();
        castorObject.setStartOverrulable(Boolean.toString(startOverrulable));
        castorObject.setEndOverrulable(Boolean.toString(endOverrulable));
        return castorObject;
    }

    /**
     * Maps each XML time step through createTimeStepFromCastor, sharing the same TimeSteps and
     * time zone. A ValidationException from any element propagates.
     */
    public static TimeStep[] createTimeStepsFromCastor(TimeStepComplexType[] timeStepsXML, TimeSteps timeSteps, TimeZone timeZone) throws ValidationException {
        return TimeStep.clasz.newArrayFromMapped(timeStepsXML, input -> createTimeStepFromCastor(input, timeSteps, timeZone));
    }

    /**
     * A step without an id is built from its own attributes in the given time zone. A step with an
     * id is a pure reference. If it also has a unit, multiplier, divider, times, days of month or
     * month days, a ValidationException is thrown. The referenced step is looked up in criteria
     * for the time zone.
     */
    public static TimeStep createTimeStepFromCastor(final TimeStepComplexType timeStep, TimeSteps criteria,
                                                    TimeZone timeZone
    ) throws ValidationException {
        Arguments.require.notNull(timeStep);
        if (timeStep.getId() == null) return CastorUtils.createTimeStepFromCastorIgnoreId(timeStep, timeZone);
        if (timeStep.getUnit() != null) throw new ValidationException("Other attribute besides id of time step not allowed when id attribute specified");
        if (timeStep.getMultiplier() != null) throw new ValidationException("Other attribute besides id of time step not allowed when id attribute specified");
        if (timeStep.getDivider() != null) throw new ValidationException("Other attribute besides id of time step not allowed when id attribute specified");
        if (timeStep.getTimes() != null) throw new ValidationException("Other attribute besides id of time step not allowed when id attribute specified");
        if (timeStep.getDaysOfMonth() != null) throw new ValidationException("Other attribute besides id of time step not allowed when id attribute specified");
        if (timeStep.getMonthDays() != null) throw new ValidationException("Other attribute besides id of time step not allowed when id attribute specified");
        TimeStep ts = criteria.get(timeStep.getId(), timeZone);
        // TimeSteps.NONE stands for absent TimeSteps configuration and gets its own message,
        // separate from an unknown id.
        if (criteria == TimeSteps.NONE) {
            throw new ValidationException("RegionConfig/TimeSteps.xml is missing, referencing timeStep with id " + timeStep.getId() + " not possible");
        }
        if (ts == null)
            throw new ValidationException("Referenced timeStep with id " + timeStep.getId() + " not defined in " + criteria.getConfigFile());
        return ts;
    }

    /**
     * Three notations are accepted. "[key]" has its brackets stripped and is looked up as a custom
     * color, and any failure is wrapped in a ValidationException. A name known to HtmlColor comes
     * next. Anything else is parsed as hexadecimal RGB, so "FF8000" gives Color(255, 128, 0),
     * while "#FF8000" fails as an unknown color.
     */
    public static Color createColorFromCastor(final String color) throws ValidationException {
        if (color.startsWith("[") && color.endsWith("]")) {
            try {
                return CustomColors.getCustomColor(color.substring(1, color.length() - 1));
            } catch (Exception e) {
                throw new ValidationException(" color " + color + " not found. Configure in customColors XML (can be overwritten in colorScheme XML)", e);
            }
        } else {
            final HtmlColor hc = HtmlColor.get(color);
            if (hc != null) return hc;
            try {
                final int rgb = Integer.parseInt(color, 16); // assume hexadecimal rgb color
                return new Color(rgb);
            } catch (NumberFormatException cause) {
                throw new ValidationException("unknown color " + color, cause);
            }
        }
    }

    /**
     * StateSelection.NONE gives null, so the element is omitted. A cold selection goes directly
     * into the choice, while a warm one is wrapped in the choice sequence, matching what
     * createStateSelectionFromCastor reads. Any other StateSelection subtype is rejected.
     */
    public static StateSelectionComplexType getStateSelectionCastorObject(final StateSelection selection) {
        Arguments.require.notNull(selection);
        if (selection == StateSelection.NONE) return null;
        final StateSelectionComplexType stateSelection = new StateSelectionComplexType();
        final StateSelectionComplexTypeChoice choice = new StateSelectionComplexTypeChoice();
        if (selection instanceof ColdStateSelection) {
            choice.setColdState(getCastorColdStateSelectionCastorObject((ColdStateSelection) selection));
        } else if (selection instanceof WarmStateSelection) {
            final WarmStateComplexType warmState = getWarmStateSelectionCastorObject((WarmStateSelection) selection);
            final StateSelectionComplexTypeChoiceSequence sequence = new StateSelectionComplexTypeChoiceSequence();
            sequence.setWarmState(warmState);
            choice.setStateSelectionComplexTypeChoiceSequence(sequence);
        } else {
            throw new IllegalArgumentException("Unknown state selection type: " + selection);
        }
        stateSelection.setStateSelectionComplexTypeChoice(choice);
        return stateSelection;
    }

}

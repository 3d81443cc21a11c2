/*
 * Static helpers for a SCADA display: they size, rotate, colour and re-link elements of an SVG
 * DOM, pick the time series and threshold values that drive them, and build the display's
 * configuration beans. The SVG helpers write attributes with a null namespace straight onto the
 * given Element, and setColor sets each value both as an attribute and through
 * setPropertyInStyleAttribute. addReferencedScadaPanels changes the passed display bean in place:
 * it turns panels referenced by id into inline panels and merges in the formats, variables and
 * transformations of their displays through the private merge helpers. createScadaPanelMap throws
 * on any choice that holds no inline panel, and addReferencedScadaPanels is what replaces resolved
 * references with inline panels.
 */
package nl.ixvodex.fews.gui.plugin.scada;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.DisplayNameGroup;
import nl.ixvodex.fews.castor.DisplayPlotComplexType;
import nl.ixvodex.fews.castor.ScadaDateFormatComplexType;
import nl.ixvodex.fews.castor.ScadaDisplayComplexType;
import nl.ixvodex.fews.castor.ScadaDisplayComplexTypeChoice;
import nl.ixvodex.fews.castor.ScadaDisplayComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.ScadaNumberFormatComplexType;
import nl.ixvodex.fews.castor.ScadaPanelComplexType;
import nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSequenceGroup;
import nl.ixvodex.fews.castor.TransformationFunctionComplexType;
import nl.ixvodex.fews.castor.TransformationModuleComplexType;
import nl.ixvodex.fews.castor.VariableDefinitionComplexType;
import nl.ixvodex.fews.castor.VariableDefinitionComplexTypeChoice;
import nl.ixvodex.fews.castor.types.LinkHeightToDataAnchorPointEnumStringType;
import nl.ixvodex.fews.castor.types.LinkWidthToDataAnchorPointEnumStringType;
import nl.ixvodex.fews.castor.types.SvgObjectColorTypeEnumStringType;
import nl.ixvodex.fews.castor.types.ThresholdReferenceEnumStringType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.UnmodifiableThresholdGroupList;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;
import org.w3c.dom.Element;

/**
 * Holder of static methods only; the private constructor below stops it from being instantiated.
 */
public final class ScadaUtils {
    private static final Logger log = LogManager.getLogger();

    private ScadaUtils() {
    }

    /**
     * Writes the new height and recomputes y from the anchor so the element grows in the direction
     * the link type selects. Type 0 keeps y plus the old height fixed: anchorY 100, old 20, new 50
     * gives y = 100 - 30 = 70, so the bottom stays at 120. Type 1 pins the top at the anchor. Type
     * 2 spreads the growth evenly, so the same numbers give y = 100 - 15 = 85. Any other type code
     * throws IllegalArgumentException before an attribute is touched.
     */
    public static void setHeight(Element element, float newHeightInSvgCoordinates, LinkHeightToDataAnchorPointEnumStringType linkHeightToDataAnchorPoint, float oldHeightInSvgCoordinates, final float dataAnchorYInSvgCoordinates) {
        float newTopInSvgCoordinates;
        switch  (linkHeightToDataAnchorPoint.getType()){
            case 0:
                newTopInSvgCoordinates = dataAnchorYInSvgCoordinates - (newHeightInSvgCoordinates - oldHeightInSvgCoordinates);
                element.setAttributeNS(null, "height", String.valueOf(newHeightInSvgCoordinates));
                element.setAttributeNS(null, "y", String.valueOf(newTopInSvgCoordinates));
                break;
            case 1:
                element.setAttributeNS(null, "height", String.valueOf(newHeightInSvgCoordinates));
                element.setAttributeNS(null, "y", String.valueOf(dataAnchorYInSvgCoordinates));
                break;
            case 2:
                newTopInSvgCoordinates = dataAnchorYInSvgCoordinates - (newHeightInSvgCoordinates - oldHeightInSvgCoordinates) / 2F;
                element.setAttributeNS(null, "height", String.valueOf(newHeightInSvgCoordinates));
                element.setAttributeNS(null, "y", String.valueOf(newTopInSvgCoordinates));
                break;
            default:
                throw new IllegalArgumentException("Unknown LinkHeightToDataAnchorPoint: " + linkHeightToDataAnchorPoint);
        }
    }

    /**
     * Mirror of setHeight for the horizontal axis, but the codes are swapped: here type 0 pins x
     * at the anchor so the element grows to the right. Type 1 keeps x plus the old width fixed:
     * anchorX 10, old 30, new 40 gives x = 0, so the right edge stays at 40. Type 2 centres the
     * growth, giving x = 10 - 5 = 5.
     */
    public static void setWidth(Element element, float newWidthInSvgCoordinates, LinkWidthToDataAnchorPointEnumStringType linkWidthToDataAnchorPoint, float oldWidthInSvgCoordinates, final float dataAnchorXInSvgCoordinates) {
        float newLeftInSvgCoordinates;
        switch  (linkWidthToDataAnchorPoint.getType()){
            case 0:
                element.setAttributeNS(null, "width", String.valueOf(newWidthInSvgCoordinates));
                element.setAttributeNS(null, "x", String.valueOf(dataAnchorXInSvgCoordinates));
                break;
            case 1:
                newLeftInSvgCoordinates = dataAnchorXInSvgCoordinates - (newWidthInSvgCoordinates - oldWidthInSvgCoordinates);
                element.setAttributeNS(null, "width", String.valueOf(newWidthInSvgCoordinates));
                element.setAttributeNS(null, "x", String.valueOf(newLeftInSvgCoordinates));
                break;
            case 2:
                newLeftInSvgCoordinates = dataAnchorXInSvgCoordinates - (newWidthInSvgCoordinates - oldWidthInSvgCoordinates) / 2F;
                element.setAttributeNS(null, "width", String.valueOf(newWidthInSvgCoordinates));
                element.setAttributeNS(null, "x", String.valueOf(newLeftInSvgCoordinates));
                break;
            default:
                throw new IllegalArgumentException("Unknown LinkWidthToDataAnchorPoint: " + linkWidthToDataAnchorPoint);
        }
    }

    /**
     * Replaces the whole transform attribute, so any transform already on the element is lost
     * unless the caller passes it in as suffixString. Rotation 45 about (10, 20) with suffix
     * "translate(5 5)" gives "rotate(45.0 10.0 20.0) translate(5 5)", because appending a float
     * writes its decimal form. A null suffix leaves only the rotate term.
     */
    public static void addRotationToTransformAttribute(Element element, float rotation, float rotationCenterInSvgCoordinates_X, float rotationCenterInSvgCoordinates_Y, String suffixString) {
        StringBuilder s = new StringBuilder(20);
        s.append("rotate(");
        s.append(rotation);
        s.append(' ');
        s.append(rotationCenterInSvgCoordinates_X);
        s.append(' ');
        s.append(rotationCenterInSvgCoordinates_Y);
        s.append(')');
        if (suffixString != null) {
            s.append(' ');
            s.append(suffixString);
        }
        element.setAttributeNS(null, "transform", s.toString());
    }

    /**
     * Splits a Color into an SVG hex colour without alpha and a separate opacity, then writes them
     * for fill, stroke or both, depending on the type code. All three arguments are checked first,
     * so a null argument throws before the element is changed.
     */
    public static void setColor(Element element, SvgObjectColorTypeEnumStringType colorType, Color newColor) {
        if (element == null)
            throw new IllegalArgumentException("element is null.");
        if (colorType == null)
            throw new IllegalArgumentException("colorType is null.");
        if (newColor == null)
            throw new IllegalArgumentException("newColor is null.");

        // Takes the first two characters of ColorUtils.toHexString as the alpha byte, so an alpha
        // of 128 reads "80" and yields 128 / 255 ≈ 0.502. The clamps below keep the ratio within
        // 0..1.
        String hexAlpha = ColorUtils.toHexString(newColor).substring(0, 2);
        String colorInHex = "#" + ColorUtils.toHexStringWithoutAlpha(newColor);
        double alpha = Integer.parseInt(hexAlpha, 16) / 255.0;
        if (alpha < 0)
            alpha = 0;
        if (alpha > 1)
            alpha = 1;
        // Opacity is written with two decimals, so 0.502 becomes "0.50".
        String opacityString = String.format("%.2f", alpha);

        // the color is written both as plain attributes and as properties in the style attribute
        switch (colorType.getType()) {
            // Type 0 sets fill only, type 1 sets stroke only and type 2 sets both. Setting the
            // style property as well matters because, in SVG, a style property overrides the
            // presentation attribute of the same name.
            case 0:
                element.setAttributeNS(null, "fill", colorInHex);
                element.setAttributeNS(null, "fill-opacity", opacityString);
                setPropertyInStyleAttribute(element, "fill", colorInHex);
                setPropertyInStyleAttribute(element, "fill-opacity", opacityString);
                break;
            case 1:
                element.setAttributeNS(null, "stroke", colorInHex);
                element.setAttributeNS(null, "stroke-opacity", opacityString);
                setPropertyInStyleAttribute(element, "stroke", colorInHex);
                setPropertyInStyleAttribute(element, "stroke-opacity", opacityString);
                break;
            case 2:
                element.setAttributeNS(null, "fill", colorInHex);
                element.setAttributeNS(null, "fill-opacity", opacityString);
                setPropertyInStyleAttribute(element, "fill", colorInHex);
                setPropertyInStyleAttribute(element, "fill-opacity", opacityString);
                element.setAttributeNS(null, "stroke", colorInHex);
                element.setAttributeNS(null, "stroke-opacity", opacityString);
                setPropertyInStyleAttribute(element, "stroke", colorInHex);
                setPropertyInStyleAttribute(element, "stroke-opacity", opacityString);
                break;
            default:
                throw new IllegalArgumentException("Unknown SvgObjectColorType: " + colorType);
        }
    }

    /**
     * Points the element's XLink href at a fragment in the same document: the id "arrow" becomes
     * "#arrow". A null element or id throws IllegalArgumentException.
     */
    public static void setSymbolId(Element element, String newSymbolId) {
        if (element == null)
            throw new IllegalArgumentException("element is null.");
        if (newSymbolId == null)
            throw new IllegalArgumentException("symbolId is null.");
        element.setAttributeNS("http://www.w3.org/1999/xlink", "href", String.format("#%s", newSymbolId));
    }

    /**
     * Sets one property inside an inline CSS style attribute and leaves the other properties as
     * they are. An empty or absent style becomes just "name:value". Otherwise the first entry
     * whose name matches is replaced, or "name:value" is appended after a ';'. For example, style
     * "fill:red; stroke:blue" with name "stroke" and value "#00FF00" becomes
     * "fill:red;stroke:#00FF00".
     */
    public static void setPropertyInStyleAttribute(Element element, String name, String newValue) {
        if (element == null)
            throw new IllegalArgumentException("element is null.");
        if (name == null)
            throw new IllegalArgumentException("name is null.");
        if (newValue == null)
            throw new IllegalArgumentException("newValue is null.");

        String style = element.getAttributeNS(null, "style");
        String newName_newValueString = name + ':' + newValue;
        if (style == null || style.isEmpty())
            style = newName_newValueString;
        else {
            String[] properties = TextUtils.split(style, ';');
            // An empty split result is treated as if there were no style at all.
            if (properties.length == 0)
                style = newName_newValueString;
            else {
                boolean replaced = false;
                // Leading and trailing whitespace around the name is allowed, but the name must be
                // followed by a colon, so "fill" does not match "fill-opacity:0.5". The name goes
                // into the pattern as given.
                String nameRegex = "\\s*" + name + "\\s*:.*";
                for (int i = 0; i < properties.length; i++) {
                    String property = properties[i];
                    // Only the first matching entry is replaced; a later duplicate of the same
                    // property stays in the string.
                    if (property.matches(nameRegex)) {
                        properties[i] = newName_newValueString;
                        replaced = true;
                        break;
                    }
                }
                // If nothing matched, the original text is kept unchanged and only the new pair is
                // appended.
                if (!replaced)
                    style = style + ';' + newName_newValueString;
                else {
                    // The entries are joined again with ';' and no spaces, so whitespace before a
                    // replaced entry is dropped, while the other entries keep theirs.
                    StringBuilder styleNew = new StringBuilder(30);
                    for (int i = 0; i < properties.length; i++) {
                        if (i != 0)
                            styleNew.append(';');
                        styleNew.append(properties[i]);
                    }
                    style = styleNew.toString();
                }
            }
        }
        element.setAttributeNS(null, "style", style);
    }

    /**
     * Provides a single timeSeriesArray from the given arrays; if there are multiple, a warning is logged and the
     * first is returned.
     *
     * @param timeSeriesArrays
     * @param scadaPanelId
     * @param componentSvgObjectId
     * @param linkName
     * @return <tt>null</tt> if timeseriesArrays is null or empty; first one if there are multiple.
     */
    public static TimeSeriesArray getSingleTimeSeriesArray(final TimeSeriesArrays timeSeriesArrays, final String scadaPanelId, final String componentSvgObjectId, final String linkName) {
        final TimeSeriesArray timeSeriesArray;
        if (timeSeriesArrays == null || timeSeriesArrays.isEmpty()) {
            return null;
        } else if (timeSeriesArrays.size() > 1) {
            timeSeriesArray = timeSeriesArrays.get(0);
            log.warn("In ScadaDisplay configuration multiple time series available for variable in element " + linkName + " for component with svgObjectId '" + componentSvgObjectId + "' for ScadaPanel with id '" + scadaPanelId + "'. Using the first one: " + timeSeriesArray.getHeader());
        } else {
            // This assert is only checked when assertions are enabled; the else branch assumes
            // exactly one array.
            assert timeSeriesArrays.size() == 1;
            timeSeriesArray = timeSeriesArrays.get(0);
        }
        return timeSeriesArray;
    }

    /**
     * @param timeSeriesArray
     * @param thresholdReference
     * @return an array containing the min and max value for the threshold crossings to be determined: <ul>
     * <li>Element 0: min value for threshold crossings
     * <li>Element 1: max value for threshold crossings
     * </ul>
     * A value is NaN if no reliable or doubtful value is found.
     */
    public static float[] getMinAndMaxValueForThresholdCrossings(final TimeSeriesArray timeSeriesArray, final ThresholdReferenceEnumStringType thresholdReference) {
        float minValueForThresholdCrossings;
        float maxValueForThresholdCrossings;
        int index;
        // Type 0 reads both bounds at the index from indexOfReliableOrDoubtful(0), and type 1
        // reads them at the index from indexOfLastReliableOfDoubtful over the whole array. Both of
        // these take min and max from the same position. Type 2 searches the whole array
        // separately for the min index and the max index. Each search result of -1 yields NaN for
        // that bound only.
        switch (thresholdReference.getType()) {
            case 0:
                index = timeSeriesArray.indexOfReliableOrDoubtful(0);
                minValueForThresholdCrossings = (index == -1) ? Float.NaN : timeSeriesArray.getMinFloatValue(index);
                maxValueForThresholdCrossings = (index == -1) ? Float.NaN : timeSeriesArray.getMaxFloatValue(index);
                break;
            case 1:
                index = TimeSeriesUtils.indexOfLastReliableOfDoubtful(timeSeriesArray, 0, timeSeriesArray.size());
                minValueForThresholdCrossings = (index == -1) ? Float.NaN : timeSeriesArray.getMinFloatValue(index);
                maxValueForThresholdCrossings = (index == -1) ? Float.NaN : timeSeriesArray.getMaxFloatValue(index);
                break;
            case 2:
                index = TimeSeriesUtils.indexOfMinReliableOrDoubtful(timeSeriesArray, 0, timeSeriesArray.size());
                minValueForThresholdCrossings = (index == -1) ? Float.NaN : timeSeriesArray.getMinFloatValue(index);
                index = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(timeSeriesArray, 0, timeSeriesArray.size());
                maxValueForThresholdCrossings = (index == -1) ? Float.NaN : timeSeriesArray.getMaxFloatValue(index);
                break;
            default:
                throw new IllegalArgumentException("Unknown thresholdReference: " + thresholdReference);
        }
        return new float[]{minValueForThresholdCrossings, maxValueForThresholdCrossings};
    }

    /**
     * <ul>
     * <li> if thresholdGroupId==null: all thresholds are returned
     * <li> if thresholdGroupId!=null: only the thresholds of the group with the given thresholdGroupId are returned.
     * </ul>
     *
     * @param thresholdGroupId
     * @param thresholdGroups
     * @return the selected threshold groups
     * @throws ValidationException if the thresholdGroup defined with id=thresholdGroupId could not be found.
     */
    public static ThresholdGroupList determineSelectedThresholdGroups(String thresholdGroupId, ThresholdGroups thresholdGroups) throws ValidationException {
        if (thresholdGroups == null)
            throw new IllegalArgumentException("thresholdGroups is null.");
        final ThresholdGroupList selectedThresholdGroups;
        // A given id narrows the result to that single group, wrapped as an unmodifiable list. An
        // unknown id is reported as a configuration error, not treated as if no id were given.
        if (thresholdGroupId != null) {
            final ThresholdGroup thresholdGroup = thresholdGroups.get(thresholdGroupId);
            if (thresholdGroup == null) {
                throw new ValidationException("Invalid configuration: thresholdGroup with id '" + thresholdGroupId + "' configured in ScadaDisplay configuration file is not defined in thresholds configuration file.");
            } else
                selectedThresholdGroups = new UnmodifiableThresholdGroupList(thresholdGroup);
        } else
            selectedThresholdGroups = thresholdGroups;
        return selectedThresholdGroups;
    }

    /**
     * Converts the display's variables into a transformation-module bean so the display's
     * transformations can run on them. Each SCADA variable at index i becomes the variable
     * definition at index i, with the same id and the same timeSeriesSet object, placed under a
     * new choice and sequence group as the bean structure requires. An empty variable array gives
     * an empty definition array.
     */
    public static TransformationModuleComplexType createTransformationModuleComplexType(final ScadaDisplayComplexType scadaDisplayXmlBean) {
        final TransformationModuleComplexType transformationModuleXmlBean = new TransformationModuleComplexType();
        final ScadaVariableDefinitionComplexType[] inScadaVariableDefinitions = scadaDisplayXmlBean.getVariable();
        final VariableDefinitionComplexType[] variables = new VariableDefinitionComplexType[inScadaVariableDefinitions.length];
        for (int i = 0; i < inScadaVariableDefinitions.length; i++) {
            final String variableId = inScadaVariableDefinitions[i].getVariableId();
            variables[i] = new VariableDefinitionComplexType();
            variables[i].setVariableId(variableId);
            final VariableDefinitionComplexTypeChoice variableDefinitionComplexTypeChoice = new VariableDefinitionComplexTypeChoice();
            variables[i].setVariableDefinitionComplexTypeChoice(variableDefinitionComplexTypeChoice);
            final TimeSeriesSequenceGroup timeSeriesSequenceGroup = new TimeSeriesSequenceGroup();
            variableDefinitionComplexTypeChoice.setTimeSeriesSequenceGroup(timeSeriesSequenceGroup);
            timeSeriesSequenceGroup.setTimeSeriesSet(inScadaVariableDefinitions[i].getTimeSeriesSet());
        }
        transformationModuleXmlBean.setVariable(variables);
        // The display's transformation array is handed straight to the module bean.
        transformationModuleXmlBean.setTransformation(scadaDisplayXmlBean.getTransformation());
        return transformationModuleXmlBean;
    }

    /**
     * Builds the panel list shown for a display, keyed by panel id. LinkedHashMap keeps the
     * configuration order of the panels.
     */
    static Map<String,ScadaPanelListItem> createScadaPanelMap(final ScadaDisplayComplexType scadaDisplayComplexType, final ConfigFile scadaDisplayConfigFile) throws Exception {
        final Map<String,ScadaPanelListItem> scadaPanelListItems = new LinkedHashMap<String,ScadaPanelListItem>();
        final Permissions permissions = Permissions.getInstance();
        final ScadaDisplayComplexTypeChoice[] scadaDisplayComplexTypeChoices = scadaDisplayComplexType.getScadaDisplayComplexTypeChoice();
        for (final ScadaDisplayComplexTypeChoice scadaDisplayComplexTypeChoice : scadaDisplayComplexTypeChoices) {
            final ScadaPanelComplexType scadaPanel = scadaDisplayComplexTypeChoice.getScadaDisplayComplexTypeChoiceItem().getScadaPanel();
            // Only inline panels are accepted here; a choice that still holds just a panel id
            // throws the error built by the config file.
            if (scadaPanel == null) {
                throw scadaDisplayConfigFile.error("scadaPanelId not supported yet !");
            }
            final String permissionKey = scadaPanel.getPermission();
            // A panel without a permission key is always shown; otherwise the current user must
            // hold that permission. Hidden panels take no part in the duplicate check below.
            final boolean showScadaPanel = (permissionKey == null || permissions.hasPermission(permissionKey));
            if (showScadaPanel) {
                final String scadaPanelId = scadaPanel.getId();
                // On a duplicate id the first panel is kept and each later one is logged and
                // dropped.
                if (scadaPanelListItems.containsKey(scadaPanelId)) {
                    log.error("Config.Error: Invalid configuration for ScadaDisplay '" + scadaDisplayConfigFile + "'. Multiple scadaPanels defined with id '" + scadaPanelId + "'. Please change ScadaDisplay configuration so that each scadaPanel has a unique id.");
                } else {
                    scadaPanelListItems.put(scadaPanelId, new ScadaPanelListItem(scadaPanel));
                }
            }
        }
        return scadaPanelListItems;
    }

    /**
     * Resolves panels referenced by id into inline panels, keeping the order in which the choices
     * appear. Inline panels are kept without a permission check. A referenced panel is taken only
     * if the user holds its permission, if any. Any panel whose id was already seen is logged and
     * skipped.
     */
    static ScadaDisplayComplexType addReferencedScadaPanels(Config config, ScadaDisplayComplexType scadaDisplayXmlBean, ConfigFile scadaDisplayConfigFile) throws Exception {
        final Permissions permissions = Permissions.getInstance();
        final ScadaDisplayComplexTypeChoice[] choices = scadaDisplayXmlBean.getScadaDisplayComplexTypeChoice();
        final ArrayList<ScadaPanelComplexType> scadaPanels = new ArrayList<ScadaPanelComplexType>(choices.length);
        ScadaDateFormatComplexType[] dateFormats = scadaDisplayXmlBean.getDateFormat();
        ScadaNumberFormatComplexType[] numberFormats = scadaDisplayXmlBean.getNumberFormat();
        ScadaVariableDefinitionComplexType[] variableDefinitions = scadaDisplayXmlBean.getVariable();
        TransformationFunctionComplexType[] transformationFunctions = scadaDisplayXmlBean.getTransformation();
        // Shared by inline and referenced panels, so a referenced panel with the same id as an
        // earlier inline panel is skipped as well.
        final UniqueList uniqueScadaPanelIds = Clasz.strings.newUniqueList();
        boolean atLestOneRefered = false;

        for (ScadaDisplayComplexTypeChoice scadaDisplayComplexTypeChoice : choices) {
            final ScadaPanelComplexType scadaPanel = scadaDisplayComplexTypeChoice.getScadaDisplayComplexTypeChoiceItem().getScadaPanel();

            if (scadaPanel != null) {
                if (isUniqueScadaPanelId(scadaDisplayConfigFile, uniqueScadaPanelIds, scadaPanel.getId())) {
                    uniqueScadaPanelIds.add(scadaPanel.getId());
                    scadaPanels.add(scadaPanel);
                }
            } else {
                // The referenced id is resolved through the application configuration, which
                // yields both the panel and the display it is defined in.
                final FewsUtils.ScadaConfig scadaConfig = FewsUtils.getScadaConfig(config, scadaDisplayComplexTypeChoice.getScadaDisplayComplexTypeChoiceItem().getScadaPanelId());
                final ScadaPanelComplexType panel = scadaConfig.getPanelConfig();
                final String permissionKey = panel.getPermission();
                if ((permissionKey == null || permissions.hasPermission(permissionKey))) {
                    if (isUniqueScadaPanelId(scadaDisplayConfigFile, uniqueScadaPanelIds, panel.getId())) {
                        uniqueScadaPanelIds.add(panel.getId());
                        atLestOneRefered = true;
                        scadaPanels.add(panel);

                        // merge date formats, number formats, variables and transformations of the referenced display,
                        // skipping the ones whose id is already defined.
                        dateFormats = mergeDateFormats(dateFormats, scadaConfig.getDisplayConfig().getDateFormat());
                        numberFormats = mergeNumberFormats(numberFormats, scadaConfig.getDisplayConfig().getNumberFormat());
                        variableDefinitions = mergeVariables(variableDefinitions, scadaConfig.getDisplayConfig().getVariable());
                        transformationFunctions = mergeTransformation(transformationFunctions, scadaConfig.getDisplayConfig().getTransformation() );
                    }
                }
            }
        }

        // If no referenced panel was accepted, the bean is returned exactly as passed in, choices
        // included.
        if (!atLestOneRefered)
            return scadaDisplayXmlBean;

        // only set/replace dateFormat , numberFormat defs , variables and transformation elements
        scadaDisplayXmlBean.setDateFormat(dateFormats);
        // These setters change the caller's bean in place, and the same instance is returned.
        scadaDisplayXmlBean.setNumberFormat(numberFormats);
        scadaDisplayXmlBean.setTransformation(transformationFunctions);
        scadaDisplayXmlBean.setVariable(variableDefinitions);

        // Every choice is rebuilt as an inline panel, so skipped duplicates and referenced panels
        // without permission disappear from the display.
        scadaDisplayXmlBean.setScadaDisplayComplexTypeChoice(createScadaDisplayComplexTypeChoices(scadaPanels));
        return scadaDisplayXmlBean;
    }

    /**
     *
     * @param displayPlotComplexType
     * @param dataStore
     * @param regionConfig
     * @param now
     * @return plotNode for <code>displayPlotComplexType</code> or null
     * @throws ConfigException
     */
    static DisplayGroups.PlotNode getDisplayGroupsPlotNode(final DisplayPlotComplexType displayPlotComplexType, final DataStore dataStore, final RegionConfig regionConfig, final long now) throws ConfigException {
        // The display id comes either directly from the plot config or from a lookup by group name
        // and display name. A lookup that finds nothing is logged as a config error, and the
        // method then returns null.
        final DisplayGroups displayGroups = DisplayGroups.getInstance(dataStore, regionConfig, true, now, true);
        String displayId = displayPlotComplexType.getDisplayPlotComplexTypeChoice().getDisplayId();
        if (displayId == null) {
            final DisplayNameGroup displayNameGroup = displayPlotComplexType.getDisplayPlotComplexTypeChoice().getDisplayNameGroup();
            if (displayNameGroup != null) {
                final DisplayGroups.Node displayNameGroupNode = displayGroups.getNodeByName(displayNameGroup.getDisplayGroupName(), displayNameGroup.getDisplayName());
                if (displayNameGroupNode != null)
                    displayId = displayNameGroupNode.getId();
                if (displayId == null)
                    log.error(String.format("config.error: SSD references an invalid display with group name '%s' and display name '%s'", displayNameGroup.getDisplayGroupName(), displayNameGroup.getDisplayName()));
            }
        }
        // A known id that no display matches is also logged, and the null from getDisplay is
        // returned unchanged.
        if (displayId != null) {
            final DisplayGroups.PlotNode displayById = displayGroups.getDisplay(displayId);
            if (displayById == null)
                log.error(String.format("config.error: SSD configuration contains unknown displayId %s.", displayId));
            return displayById;
        } else
            return null;
    }

    /**
     * Only checks the id and logs a duplicate; adding the id to the list is left to the caller, as
     * both call sites do right after.
     */
    private static boolean isUniqueScadaPanelId(final ConfigFile scadaDisplayConfigFile, final UniqueList<String> scadaPanelIds, final String scadaPanelId) {
        if (!scadaPanelIds.contains(scadaPanelId)) {
            return true;
        } else {
            log.error("Config.Error: Invalid configuration for ScadaDisplay '" + scadaDisplayConfigFile + "'. Multiple scadaPanels defined with id '" + scadaPanelId + "'. Please change ScadaDisplay configurations so that each scadaPanel has a unique id.");
            return false;
        }
    }

    /**
     * Wraps each panel in its own choice and item in list order. Only the inline panel is set,
     * never a panel id, so createScadaPanelMap accepts every choice made here.
     */
    private static ScadaDisplayComplexTypeChoice[] createScadaDisplayComplexTypeChoices(final ArrayList<ScadaPanelComplexType> scadaPanels) {
        final ScadaDisplayComplexTypeChoice[] scadaDisplayComplexTypeChoices = new ScadaDisplayComplexTypeChoice[scadaPanels.size()];
        for (int i = 0; i < scadaPanels.size(); i++) {
            final ScadaDisplayComplexTypeChoice scadaDisplayComplexTypeChoice = new ScadaDisplayComplexTypeChoice();
            final ScadaDisplayComplexTypeChoiceItem scadaDisplayComplexTypeChoiceItem = new ScadaDisplayComplexTypeChoiceItem();
            scadaDisplayComplexTypeChoiceItem.setScadaPanel(scadaPanels.get(i));
            scadaDisplayComplexTypeChoice.setScadaDisplayComplexTypeChoiceItem(scadaDisplayComplexTypeChoiceItem);
            scadaDisplayComplexTypeChoices[i] = scadaDisplayComplexTypeChoice;
        }
        return scadaDisplayComplexTypeChoices;
    }

    /**
     * Keeps all destination variables and adds the source variables whose variableId is not yet in
     * destination. The ids are collected from destination only, so two source entries that share
     * an id not present in destination are both added.
     */
    private static ScadaVariableDefinitionComplexType[] mergeVariables(final ScadaVariableDefinitionComplexType[] destination, final ScadaVariableDefinitionComplexType[] source) {
        final UniqueList ids = Clasz.strings.newUniqueList(destination.length);
        for (ScadaVariableDefinitionComplexType sdt : destination)
            ids.add(sdt.getVariableId());
        final ArrayList newVariableDefinitions = new ArrayList(source.length);
        for (ScadaVariableDefinitionComplexType sdt : source) {
            if (!ids.contains(sdt.getVariableId()))
                newVariableDefinitions.add(sdt);
        }
        // The filtered source entries are copied into a typed array and joined with destination
        // through Clasz.
        return Clasz.get(ScadaVariableDefinitionComplexType.class).
            join(destination, (ScadaVariableDefinitionComplexType[]) newVariableDefinitions.toArray(new ScadaVariableDefinitionComplexType[newVariableDefinitions.size()]));
    }

    /**
     * Same merge as mergeVariables, keyed on the date format id: a source format whose id already
     * exists in destination is dropped.
     */
    private static ScadaDateFormatComplexType[] mergeDateFormats(final ScadaDateFormatComplexType[] destination, final ScadaDateFormatComplexType[] source) {
        final UniqueList ids = Clasz.strings.newUniqueList(destination.length);
        for (ScadaDateFormatComplexType sdt : destination)
            ids.add(sdt.getId());
        final ArrayList newDateFormats = new ArrayList(source.length);
        for (ScadaDateFormatComplexType sdt : source) {
            if (!ids.contains(sdt.getId()))
                newDateFormats.add(sdt);
        }
        final Clasz clasz = Clasz.get(ScadaDateFormatComplexType.class);
        return (ScadaDateFormatComplexType[]) clasz.join(destination, (ScadaDateFormatComplexType[]) clasz.newArrayFrom(newDateFormats));
    }

    /**
     * Same merge keyed on the number format id; the filtered list becomes a typed array through
     * Clasz.newArrayFrom before the join.
     */
    private static ScadaNumberFormatComplexType[] mergeNumberFormats(final ScadaNumberFormatComplexType[] destination, final ScadaNumberFormatComplexType[] source) {
        final UniqueList ids = Clasz.strings.newUniqueList(destination.length);
        for (ScadaNumberFormatComplexType sdt : destination)
            ids.add(sdt.getId());
        final ArrayList newNumberFormats = new ArrayList(source.length);
        for (ScadaNumberFormatComplexType sdt : source) {
            if (!ids.contains(sdt.getId()))
                newNumberFormats.add(sdt);
        }
        final Clasz clasz = Clasz.get(ScadaNumberFormatComplexType.class);
        return (ScadaNumberFormatComplexType[]) clasz.join(destination, (ScadaNumberFormatComplexType[]) clasz.newArrayFrom(newNumberFormats));
    }

    /**
     * Same merge keyed on the transformation function id; an empty source returns an array with
     * just the destination entries.
     */
    private static TransformationFunctionComplexType[] mergeTransformation(final TransformationFunctionComplexType[] destination, final TransformationFunctionComplexType[] source) {
        final UniqueList ids = Clasz.strings.newUniqueList(destination.length);
        for (TransformationFunctionComplexType sdt : destination)
            ids.add(sdt.getId());
        final ArrayList newTransformations = new ArrayList(source.length);
        for (TransformationFunctionComplexType sdt : source) {
            if (!ids.contains(sdt.getId()))
                newTransformations.add(sdt);
        }
        final Clasz clasz = Clasz.get(TransformationFunctionComplexType.class);
        return (TransformationFunctionComplexType[]) clasz.join(destination, (TransformationFunctionComplexType[]) clasz.newArrayFrom(newTransformations));
    }
}

/*
 * Binds a configured SCADA panel to an SVG document and redraws that document from time series
 * data. The constructor loads the SVG named in the panel configuration, then walks the configured
 * text and shape components. It checks each one, looks up its SVG element by id, and records the
 * element's original attributes or text as a baseline. updateSvgDocumentModel is then called with
 * a time; it visits the registered elements in configuration order, rescales height and width,
 * sets rotation, recolours by threshold warning level, rebuilds tooltip text and replaces template
 * tags in text. Tooltip text and the elements whose rotation is to be animated are kept in maps
 * that callers read through unmodifiable views.
 */
package nl.ixvodex.fews.gui.plugin.scada;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.ComponentBehaviourDefinitionBaseComplexType;
import nl.ixvodex.fews.castor.LinkHeightToDataComplexType;
import nl.ixvodex.fews.castor.LinkPropertiesToDataComplexType;
import nl.ixvodex.fews.castor.LinkRotationToDataComplexType;
import nl.ixvodex.fews.castor.LinkWidthToDataComplexType;
import nl.ixvodex.fews.castor.ScadaPanelComplexType;
import nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoice;
import nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.ScadaToolTipComplexType;
import nl.ixvodex.fews.castor.ScadaVariableComplexType;
import nl.ixvodex.fews.castor.ScadaVariableComplexTypeSequence;
import nl.ixvodex.fews.castor.ShapeComponentBehaviourDefinitionComplexType;
import nl.ixvodex.fews.castor.TextComponentBehaviourDefinitionComplexType;
import nl.ixvodex.fews.castor.UseThresholdWarningLevelColorsComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdUtils;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.batik.anim.dom.SVGGraphicsElement;
import org.apache.batik.anim.dom.SVGOMTextContentElement;
import org.apache.batik.bridge.DocumentLoader;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;
import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGSVGElement;

public final class ScadaDocumentProcessor {
    private static final Logger log = LogManager.getLogger();

    /**
     * Passed as the tag character to every Template built here, for both text elements and
     * tooltips.
     */
    private static final char TAG_SYMBOL = '%';

    /**
     * Static, so one lock is shared by every processor instance; loadSvgDocument holds it for the
     * whole time the document loader runs.
     */
    private static final AutoLock GLOBAL_LOAD_DOCUMENT_LOCK = new AutoLock();

    private final DataStore dataStore;
    private final RegionConfig regionConfig;

    private final ScadaPanelComplexType scadaPanelComplexType;
    private final ScadaVariableStorage variableStorage;
    private final ScadaTemplateSettingsProvider scadaTemplateSettingsProvider;
    private final String svgFileName;
    private final SVGDocument svgDocument;

    /**
     * Elements whose latest rotation value carries out-of-detection-range flag 3, mapped to their
     * rotation configuration; updateLinkRotationToDataValue adds and removes entries on each
     * update.
     */
    private final Map<Element, LinkRotationToDataComplexType> rotationAnimatedElements = new HashMap<>();

    /**
     * Baseline attribute values keyed by element and attribute name, captured during init before
     * any update changes them; a null value means the attribute was absent or empty, and restoring
     * it then removes the attribute.
     */
    private final Map<CompoundKey<Element, String>, String> originalConfiguredAttributeValuesMap = new HashMap<>();
    /**
     * Original text of text elements that use replaceTags; the live text is overwritten on every
     * update, so this copy is the template that is parsed each time.
     */
    private final Map<Element, String> originalConfiguredTextContentMap = new HashMap<>();
    /**
     * A LinkedHashMap, so updates visit components in the order they were configured; only
     * components whose element was found, passed the type check and initialised without an
     * exception are added.
     */
    private final Map<ComponentBehaviourDefinitionBaseComplexType, Element> svgElementsMap = new LinkedHashMap<>();
    /**
     * Latest tooltip text per element; each update overwrites the entry, and elements without a
     * tooltip configuration never get one.
     */
    private final Map<Element, String> currentToolTipTextMap = new HashMap<>();

    /**
     * A missing SVG file, an unknown component type or two components that name the same SVG
     * object id abort construction with an exception. A missing element, an element of the wrong
     * SVG type or an exception during its init (such as a data limit range that is not increasing)
     * is only logged, and that component is left out.
     */
    public ScadaDocumentProcessor(final ScadaPanelComplexType scadaPanelComplexType,
                                  final ScadaVariableStorage variableStorage,
                                  final DataStore dataStore,
                                  final RegionConfig regionConfig,
                                  final ScadaTemplateSettingsProvider scadaTemplateSettingsProvider) throws Exception {
        this.scadaPanelComplexType = scadaPanelComplexType;
        this.variableStorage = variableStorage;
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
        this.scadaTemplateSettingsProvider = scadaTemplateSettingsProvider;
        this.scadaTemplateSettingsProvider.setRegionConfig(this.regionConfig);
        // svgFileName must be assigned before loadSvgDocument reads it, and the document must
        // exist before initSvgDocumentModel looks up element ids in it.
        this.svgFileName = this.scadaPanelComplexType.getSvgFile();
        this.svgDocument = loadSvgDocument();
        initSvgDocumentModel();
    }

    public SVGDocument getSvgDocument() {
        return svgDocument;
    }

    public String getId() {
        return scadaPanelComplexType.getId();
    }

    /**
     * Each registered component first gets its general behaviour (size, rotation, threshold
     * colours, tooltip) for the given time. Text components that have replaceTags then get their
     * text rebuilt from the template saved at init. Shape components need no further step. The map
     * is filled only by initTextElement and initShapeElement, so the final else branch is reached
     * only by some other component type.
     */
    public void updateSvgDocumentModel(final long time) throws Exception {
        if (log.isDebugEnabled() && svgElementsMap.isEmpty())
            log.debug("No components elements are defined in the scadaPanel");

        for (final Map.Entry<ComponentBehaviourDefinitionBaseComplexType, Element> entry : svgElementsMap.entrySet()) {
            final ComponentBehaviourDefinitionBaseComplexType componentBehaviourDefinition = entry.getKey();
            final Element element = entry.getValue();

            updateGeneralComponentBehavior(componentBehaviourDefinition, element, time);

            if (componentBehaviourDefinition instanceof TextComponentBehaviourDefinitionComplexType) {
                final TextComponentBehaviourDefinitionComplexType textComponentBehaviourDefinition = (TextComponentBehaviourDefinitionComplexType) componentBehaviourDefinition;
                // The cast holds because initTextElement registers an element only after checking
                // that it is an SVGOMTextContentElement.
                SVGOMTextContentElement textContentElement = (SVGOMTextContentElement) element;
                if (textComponentBehaviourDefinition.getReplaceTags() != null)
                    textContentElement.setTextContent(getText(time,
                            componentBehaviourDefinition, textComponentBehaviourDefinition, textContentElement));
            } else if (componentBehaviourDefinition instanceof ShapeComponentBehaviourDefinitionComplexType) {
                //no additional, shape type specific actions needed
            } else {
                throw new ValidationException("ScadaDisplay configuration contains unknown component type.");
            }
        }
    }

    /**
     * Returns the baseline that init stored for this element and attribute, which may be null when
     * the attribute was absent or empty. Throws when nothing was stored, which happens when the
     * element's configuration did not request the behaviour that stores this attribute.
     */
    public String getOriginalConfiguredAttributeValue(final Element element, final String attributeName) {
        final CompoundKey<Element, String> key = new CompoundKey<>(element, attributeName);
        if (!originalConfiguredAttributeValuesMap.containsKey(key))
            throw new IllegalStateException("No original configured attribute value stored for attribute " + attributeName + " of element " + element);

        return originalConfiguredAttributeValuesMap.get(key);
    }

    /**
     * Read-only view of the live map, so callers see the entries written by later updates but
     * cannot change them.
     */
    public Map<Element, String> getCurrentToolTipTextMap() {
        return Collections.unmodifiableMap(currentToolTipTextMap);
    }

    /**
     * Read-only view of the live map; its contents change on each update as rotation flags change.
     */
    public Map<Element, LinkRotationToDataComplexType> getRotationAnimatedElements() {
        return Collections.unmodifiableMap(rotationAnimatedElements);
    }

    private void initSvgDocumentModel() throws ValidationException {
        // The rendering hint is set only when the document has a root element.
        SVGSVGElement root = svgDocument.getRootElement();
        if (root != null)
            root.setAttributeNS(null, "text-rendering", "geometricPrecision");

        // Holds the ids seen so far, shared by the text and shape init paths, so a duplicate is
        // caught even when one definition is a text and the other a shape.
        final ArrayList<String> svgObjectIds = new ArrayList<>();

        final ScadaPanelComplexTypeChoice[] scadaPanelComplexTypeChoices = this.scadaPanelComplexType.getScadaPanelComplexTypeChoice();
        for (final ScadaPanelComplexTypeChoice complexTypeChoice : scadaPanelComplexTypeChoices) {
            final ScadaPanelComplexTypeChoiceItem item = complexTypeChoice.getScadaPanelComplexTypeChoiceItem();
            // A choice item carries either a text or a shape definition; an item with neither
            // stops the whole init with a ValidationException.
            if (item.getTextComponentBehaviourDefinition() != null)
                initTextElement(svgObjectIds, item);
            else if (item.getShapeComponentBehaviourDefinition() != null)
                initShapeElement(svgObjectIds, item);
            else
                throw new ValidationException("ScadaDisplay configuration contains unknown component type.");
        }
    }

    /**
     * Finds the SVG among the default report image files by file name and fails with a
     * configuration error when there is none.
     */
    private SVGDocument loadSvgDocument() throws Exception {
        final ConfigFile configFile = dataStore.getConfig().getReportImageFiles().getDefaults().get(svgFileName);
        if (configFile == null)
            throw new ValidationException("Invalid configuration: svg file with name '" + svgFileName + "' is used in configuration for scadaPanel with id '" + getId() + "' but is not present in the configuration.");

        // SVG documents are loaded one at a time across all processors
        try (AutoLock lock = GLOBAL_LOAD_DOCUMENT_LOCK.lockInterruptibly()) {
            // A new loader with a default user agent is created for each load and disposed after
            // it, so no loader state carries over between documents.
            final DocumentLoader documentLoader = new DocumentLoader(new UserAgentAdapter());
            try {
                final SVGDocument svgDocument;
                // A config file with no file behind it is read through its input stream under the
                // URI "stream", and the stream is closed after loading; otherwise the document is
                // loaded from the file's URI.
                if (configFile.getFile() == null)
                    try (InputStream is = configFile.createInputStream()) {
                        svgDocument = (SVGDocument) documentLoader.loadDocument("stream", is);
                    }
                else
                    svgDocument = (SVGDocument) documentLoader.loadDocument(configFile.getFile().toURI().toString());

                return svgDocument;
            } finally {
                // Runs in finally, so the loader is disposed whether loading succeeds or throws.
                documentLoader.dispose();
            }
        }
    }

    /**
     * Builds the text for a replaceTags element at the given time from the template saved at init,
     * using the single time series that the variable resolves to.
     */
    private String getText(final long time, final ComponentBehaviourDefinitionBaseComplexType componentBehaviourDefinition,
                           final TextComponentBehaviourDefinitionComplexType textComponentBehaviourDefinition,
                           final SVGOMTextContentElement textElement) throws Exception {

        final ScadaVariableComplexType variableComplexType = textComponentBehaviourDefinition.getReplaceTags().getVariable();
        final TimeSeriesArray timeSeriesArray = ScadaUtils.getSingleTimeSeriesArray(variableStorage.getTimeSeriesArrays(variableComplexType), getId(), textComponentBehaviourDefinition.getSvgObjectId(), "replaceTags");
        // The template comes from the saved original text, not the element's current content, so
        // tags are parsed from the configured text on every update rather than from the output of
        // the previous update.
        final String templateLine = originalConfiguredTextContentMap.get(textElement);

        // The settings provider is one shared instance that tooltips and other text elements also
        // reconfigure, so all of its inputs are set again right before this template is parsed.
        setScadaTemplateSettingsParameterName(variableComplexType, timeSeriesArray);
        scadaTemplateSettingsProvider.setTimeSeriesArray(timeSeriesArray);
        scadaTemplateSettingsProvider.setTime0(time);
        scadaTemplateSettingsProvider.setRegionConfig(regionConfig);

        final Template template = new Template(templateLine, null, IOUtils.LINE_SEPARATOR, scadaTemplateSettingsProvider, TAG_SYMBOL);
        try {
            // If parsing throws, the error is logged and the raw template text is shown instead,
            // so the update of the other elements goes on.
            return template.parseLine(templateLine);
        } catch (Exception e) {
            log.error("Exception while trying to parse configured text '" + templateLine + "' for svg object with id '" + componentBehaviourDefinition.getSvgObjectId() + "' in svg file '" + svgFileName + "'. This svg object is used in configuration for scadaPanel with id '" + getId() + "'. Message was: " + e.getMessage(), e);
            return templateLine;
        }
    }

    /**
     * Gives the templates a map from the configured variable id to the parameter in the series
     * header, so a tag can refer to the variable's parameter. When the array is null the provider
     * keeps whatever parameters it had from the previous call. When the variable or its sequence
     * is null, an empty map is set.
     */
    private void setScadaTemplateSettingsParameterName(final ScadaVariableComplexType variableComplexType, final TimeSeriesArray timeSeriesArray) {
        if (timeSeriesArray != null) {
            final Map<String, Parameter<?>> pars = new HashMap<>();
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            if (variableComplexType != null) {
                final ScadaVariableComplexTypeSequence variableComplexTypeSequence = variableComplexType.getScadaVariableComplexTypeSequence();
                final Parameter<?> parameter = header.getParameter();
                if (variableComplexTypeSequence != null)
                    pars.putIfAbsent(variableComplexTypeSequence.getVariableId(), parameter);
            }
            scadaTemplateSettingsProvider.setParameters(pars);
        }
    }

    /**
     * The three behaviours are applied in a fixed order: linked properties, then threshold
     * colours, then tooltip; each runs only when its configuration is present.
     */
    private void updateGeneralComponentBehavior(final ComponentBehaviourDefinitionBaseComplexType componentBehaviourDefinition,
                                                final Element element,
                                                final long time) throws Exception {
        if (componentBehaviourDefinition.getLinkPropertiesToData() != null) {
            updateLinkPropertiesToData(componentBehaviourDefinition.getLinkPropertiesToData(), element, componentBehaviourDefinition.getSvgObjectId(), time);
        }

        if (componentBehaviourDefinition.getUseThresholdWarningLevelColors() != null) {
            updateThresholdWarningLevelColors(componentBehaviourDefinition.getUseThresholdWarningLevelColors(),
                    element, time);
        }

        if (componentBehaviourDefinition.getToolTip() != null) {
            updateToolTip(componentBehaviourDefinition.getToolTip(), element, componentBehaviourDefinition.getSvgObjectId(), time);
        }
    }

    /**
     * Without a variable the configured tooltip text is used as it is. With a variable it goes
     * through the same shared-provider template parsing as text elements, and on a parse error the
     * raw text is kept.
     */
    private void updateToolTip(final ScadaToolTipComplexType toolTip, final Element element,
                               final String svgObjectId, final long time) throws Exception {
        final String toolTipText = toolTip.getToolTipText();
        String text;
        if (toolTip.getVariable() == null) {
            text = toolTipText;
        } else {
            final ScadaVariableComplexType variableComplexType = toolTip.getVariable();
            final TimeSeriesArray timeSeriesArray = ScadaUtils.getSingleTimeSeriesArray(variableStorage.getTimeSeriesArrays(variableComplexType), getId(), svgObjectId, "toolTip");

            setScadaTemplateSettingsParameterName(variableComplexType, timeSeriesArray);
            scadaTemplateSettingsProvider.setTimeSeriesArray(timeSeriesArray);
            scadaTemplateSettingsProvider.setTime0(time);
            scadaTemplateSettingsProvider.setRegionConfig(regionConfig);

            final Template template = new Template(toolTipText, null, IOUtils.LINE_SEPARATOR, scadaTemplateSettingsProvider, TAG_SYMBOL);
            try {
                text = template.parseLine(toolTipText);
            } catch (Exception e) {
                log.error("Exception while trying to parse configured toolTip text '" + toolTipText + "' for svg object with id '" + svgObjectId + "' in configuration for scadaPanel with id '" + getId() + "'. Message was: " + e.getMessage(), e);
                text = toolTipText;
            }
        }
        // Written even on the failure path, so the map always holds the text from the latest
        // update for this element.
        currentToolTipTextMap.put(element, text);
    }

    /**
     * Height, width and rotation are applied independently, each only when configured; each can
     * hide the element, and a later one that succeeds makes it visible again.
     */
    private void updateLinkPropertiesToData(final LinkPropertiesToDataComplexType linkPropertiesToDataComplexType,
                                            final Element element,
                                            final String svgObjectId, final long time) throws Exception {
        if (linkPropertiesToDataComplexType.getHeight() != null)
            updateLinkHeightToDataValue(linkPropertiesToDataComplexType.getHeight(), element, svgObjectId, time);

        if (linkPropertiesToDataComplexType.getWidth() != null)
            updateLinkWidthToDataValue(linkPropertiesToDataComplexType.getWidth(), element, svgObjectId, time);

        if (linkPropertiesToDataComplexType.getRotation() != null)
            updateLinkRotationToDataValue(linkPropertiesToDataComplexType.getRotation(), element, svgObjectId, time);
    }

    /**
     * Maps the latest value of the linked series linearly onto a height between the configured
     * limits and applies it from the stored baseline. A missing or empty series, or no usable
     * value, hides the element.
     */
    private void updateLinkHeightToDataValue(final LinkHeightToDataComplexType linkHeightToDataComplexType,
                                             final Element element,
                                             final String svgObjectId,
                                             final long time) throws Exception {
        final ScadaVariableComplexType variableComplexType = linkHeightToDataComplexType.getVariable();
        final TimeSeriesArray timeSeriesArray = getTimeSeriesArray(element, svgObjectId, "linkHeightToDataValue", variableComplexType);
        if (timeSeriesArray == null)
            return;

        // A NaN value means no usable value exists; getDataValue has already hidden the element.
        final float responseValue = getDataValue(element, time, variableComplexType, timeSeriesArray);
        if (Float.isNaN(responseValue))
            return;

        float dataLowerLimit = linkHeightToDataComplexType.getDataLowerLimit();
        float dataUpperLimit = linkHeightToDataComplexType.getDataUpperLimit();
        float heightLowerLimit = (float) linkHeightToDataComplexType.getHeightLowerLimit();
        float heightUpperLimit = (float) linkHeightToDataComplexType.getHeightUpperLimit();

        // Values outside the data range are clamped to the height limits. For example, with data
        // limits 0 to 10 and height limits 20 to 120, a value of 4 gives 20 + 4 × (100 / 10) = 60,
        // a value of -3 gives 20, and a value of 15 gives 120.
        final float newHeight;
        if (responseValue <= dataLowerLimit)
            newHeight = heightLowerLimit;
        else if (responseValue >= dataUpperLimit)
            newHeight = heightUpperLimit;
        else {
            newHeight = heightLowerLimit +
                    (responseValue - dataLowerLimit) * ((heightUpperLimit - heightLowerLimit) / (dataUpperLimit - dataLowerLimit));
        }

        // A height that is not finite or is negative (possible when a height limit is negative)
        // hides the element instead of being written, since SVG does not allow a negative height.
        if (Float.isNaN(newHeight) || Float.isInfinite(newHeight) || newHeight < 0.0f) {
            if (log.isDebugEnabled()) {
                final TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variableComplexType);
                final Period period = timeSeriesSet.getRelativeViewPeriod().getPeriod(time);
                final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
                log.debug("ScadaDisplay: calculated height (" + newHeight + ") not valid for period " + period + " for time series: " + header);
            }
            element.setAttributeNS(null, "visibility", "hidden");
            return;
        }

        // The original height and y are passed so that the new geometry is worked out from the
        // configured shape and not from the previous update's result.
        final float originalHeight = Float.parseFloat(getOriginalConfiguredAttributeValue(element, "height"));
        final float originalY = Float.parseFloat(getOriginalConfiguredAttributeValue(element, "y"));
        ScadaUtils.setHeight(element, newHeight, linkHeightToDataComplexType.getAnchorPoint(), originalHeight, originalY);
        // Set explicitly because an earlier update may have hidden the element.
        element.setAttributeNS(null, "visibility", "visible");
    }

    /**
     * Returns the value at the index that TimeSeriesUtils.indexOfLastReliableOfDoubtful gives over
     * the whole array. An index of -1, or a NaN value at that index, hides the element and returns
     * NaN so the caller can stop.
     */
    private float getDataValue(final Element element,
                               final long time,
                               final ScadaVariableComplexType variableComplexType,
                               final TimeSeriesArray timeSeriesArray) throws ValidationException {

        final int lastIndex = TimeSeriesUtils.indexOfLastReliableOfDoubtful(timeSeriesArray, 0, timeSeriesArray.size());
        final float to = lastIndex == -1 ? Float.NaN : timeSeriesArray.getValue(lastIndex);

        if (Float.isNaN(to)) {
            if (log.isDebugEnabled()) {
                final TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variableComplexType);
                final Period period = timeSeriesSet.getRelativeViewPeriod().getPeriod(time);
                final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
                log.debug("ScadaDisplay: no data available for period " + period + " for time series: " + header);
            }
            element.setAttributeNS(null, "visibility", "hidden");
        }
        return to;
    }

    /**
     * Resolves the variable to a single array through ScadaUtils. When the result is null or empty
     * it hides the element and returns null, which every caller takes as a signal to stop.
     */
    private TimeSeriesArray getTimeSeriesArray(final Element element,
                                               final String svgObjectId,
                                               final String linkPropertyToDataValue,
                                               final ScadaVariableComplexType variableComplexType) throws Exception {
        final TimeSeriesArray timeSeriesArray =
                ScadaUtils.getSingleTimeSeriesArray(variableStorage.getTimeSeriesArrays(variableComplexType),
                        getId(), svgObjectId, linkPropertyToDataValue);

        if (timeSeriesArray == null || timeSeriesArray.isEmpty()) {
            if (log.isDebugEnabled()) {
                final TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variableComplexType);
                log.debug("ScadaDisplay: no data available for time series: " + timeSeriesSet);
            }
            element.setAttributeNS(null, "visibility", "hidden");
            return null;
        }
        return timeSeriesArray;
    }

    /**
     * Same linear mapping as the height case, applied to width with x as the position that is kept
     * or moved according to the anchor point.
     */
    private void updateLinkWidthToDataValue(final LinkWidthToDataComplexType linkWidthToDataComplexType,
                                            final Element element,
                                            final String svgObjectId,
                                            final long time) throws Exception {
        final ScadaVariableComplexType variableComplexType = linkWidthToDataComplexType.getVariable();
        final TimeSeriesArray timeSeriesArray = getTimeSeriesArray(element, svgObjectId, "linkWidthToDataValue", variableComplexType);
        if (timeSeriesArray == null)
            return;

        final float responseValue = getDataValue(element, time, variableComplexType, timeSeriesArray);

        // For example, data limits 0 to 50 and width limits 10 to 110 give a scale of 100 / 50 =
        // 2, so a value of 25 gives 10 + 25 × 2 = 60.
        final float dataLowerLimit = linkWidthToDataComplexType.getDataLowerLimit();
        final float dataUpperLimit = linkWidthToDataComplexType.getDataUpperLimit();
        final float widthLowerLimit = (float) linkWidthToDataComplexType.getWidthLowerLimit();
        final float widthUpperLimit = (float) linkWidthToDataComplexType.getWidthUpperLimit();

        final float newWidth;
        if (responseValue <= dataLowerLimit)
            newWidth = widthLowerLimit;
        else if (responseValue >= dataUpperLimit)
            newWidth = widthUpperLimit;
        else {
            newWidth = widthLowerLimit +
                    (responseValue - dataLowerLimit) * ((widthUpperLimit - widthLowerLimit) / (dataUpperLimit - dataLowerLimit));
        }
        if (Float.isNaN(newWidth) || Float.isInfinite(newWidth) || newWidth < 0.0f) {
            if (log.isDebugEnabled()) {
                final TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variableComplexType);
                final Period period = timeSeriesSet.getRelativeViewPeriod().getPeriod(time);
                final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
                log.debug("ScadaDisplay: calculated width (" + newWidth + ") not valid for period " + period + " for time series: " + header);
            }
            element.setAttributeNS(null, "visibility", "hidden");
            return;
        }

        // Width and x are read from the baseline stored by initLinkWidthToData; they are stored
        // only when width is configured.
        final float originalWidth = Float.parseFloat(getOriginalConfiguredAttributeValue(element, "width"));
        final float originalX = Float.parseFloat(getOriginalConfiguredAttributeValue(element, "x"));
        ScadaUtils.setWidth(element, newWidth, linkWidthToDataComplexType.getAnchorPoint(), originalWidth, originalX);
        element.setAttributeNS(null, "visibility", "visible");
    }

    /**
     * Either hands the element over to animation or sets it to a fixed rotation angle mapped
     * linearly from the latest value, added to the element's original transform.
     */
    private void updateLinkRotationToDataValue(final LinkRotationToDataComplexType linkRotationToDataComplexType,
                                               final Element element,
                                               final String svgObjectId,
                                               final long time) throws Exception {
        final ScadaVariableComplexType variableComplexType = linkRotationToDataComplexType.getVariable();
        final TimeSeriesArray timeSeriesArray = getTimeSeriesArray(element, svgObjectId, "linkRotationToDataValue", variableComplexType);
        if (timeSeriesArray == null)
            return;

        // Takes the later of two indices: the last reliable-or-doubtful sample and the one
        // indexOfPreviousVarying returns when searching back from the final sample; -1 remains
        // only when both find nothing.
        final int lastIndex = Math.max(TimeSeriesUtils.indexOfLastReliableOfDoubtful(timeSeriesArray, 0, timeSeriesArray.size()),
                timeSeriesArray.indexOfPreviousVarying(timeSeriesArray.size() - 1, true));
        // Flag 0 is used when there is no index, so such a series never takes the animation
        // branch.
        final byte flag = lastIndex == -1 ? 0 : timeSeriesArray.getOutOfDetectionRangeFlag(lastIndex);

        // flag 3 marks a varying value; such elements are animated instead of rotated to a fixed angle
        if (flag == 3) {
            rotationAnimatedElements.put(element, linkRotationToDataComplexType);
            element.setAttributeNS(null, "visibility", "visible");
            return;
        }

        // Removed on every non-animated update, so an element whose flag changes goes back to a
        // fixed angle and drops out of the map that callers read.
        rotationAnimatedElements.remove(element);

        final float responseValue = lastIndex == -1 ? Float.NaN : timeSeriesArray.getValue(lastIndex);

        if (Float.isNaN(responseValue)) {
            if (log.isDebugEnabled()) {
                final TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variableComplexType);
                final Period period = timeSeriesSet.getRelativeViewPeriod().getPeriod(time);
                final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
                log.debug("ScadaDisplay: no data available for period " + period + " for time series: " + header);
            }
            element.setAttributeNS(null, "visibility", "hidden");
            return;
        }

        final float dataLowerLimit = linkRotationToDataComplexType.getDataLowerLimit();
        final float dataUpperLimit = linkRotationToDataComplexType.getDataUpperLimit();
        final float rotationLowerLimit = linkRotationToDataComplexType.getRotationLowerLimit();
        final float rotationUpperLimit = linkRotationToDataComplexType.getRotationUpperLimit();

        // Values outside the data range are clamped to the angle limits; for example, data 0 to
        // 100 mapped onto 0 to 90 degrees turns a value of 50 into 0 + 50 × (90 / 100) = 45.
        final float newRotationAngle;
        if (responseValue <= dataLowerLimit)
            newRotationAngle = rotationLowerLimit;
        else if (responseValue >= dataUpperLimit)
            newRotationAngle = rotationUpperLimit;
        else {
            newRotationAngle = rotationLowerLimit + (responseValue - dataLowerLimit) *
                    ((rotationUpperLimit - rotationLowerLimit) / (dataUpperLimit - dataLowerLimit));
        }

        // Unlike height and width there is no check for negative values, since a negative angle is
        // a valid rotation.
        if (Float.isNaN(newRotationAngle) || Float.isInfinite(newRotationAngle)) {
            if (log.isDebugEnabled()) {
                final TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variableComplexType);
                final Period period = timeSeriesSet.getRelativeViewPeriod().getPeriod(time);
                log.debug("ScadaDisplay: calculated rotation angle (" + newRotationAngle + ") not valid for period " + period + " for time series: " + timeSeriesSet);
            }
            element.setAttributeNS(null, "visibility", "hidden");
            return;
        }

        // The original transform is passed so the new rotation is added to the configured
        // transform instead of piling up on the previous update's rotation.
        final String originalTransformAttributeValue = getOriginalConfiguredAttributeValue(element, "transform");
        ScadaUtils.addRotationToTransformAttribute(element, newRotationAngle, linkRotationToDataComplexType.getAnchorPointX(), linkRotationToDataComplexType.getAnchorPointY(), originalTransformAttributeValue);
        element.setAttributeNS(null, "visibility", "visible");
    }

    /**
     * Finds the most severe threshold warning level over the configured variables and their
     * series, and colours the element with that level's colour, or restores the original colours
     * when there is none.
     */
    private void updateThresholdWarningLevelColors(final UseThresholdWarningLevelColorsComplexType useThresholdWarningLevelColorsComplexType,
                                                   final Element element,
                                                   final long time) throws Exception {
        // Restored first, so a colour set by a previous update does not stay when no level applies
        // now.
        restoreOriginalConfiguredColors(element);

        // Declared outside the variable loop, so the level carries over: the colour applied after
        // each variable reflects the most severe level found in that variable and all earlier
        // ones.
        ThresholdWarningLevel thresholdWarningLevel = null;
        for (final ScadaVariableComplexType variableComplexType : useThresholdWarningLevelColorsComplexType.getVariable()) {
            for (final TimeSeriesArray timeSeriesArray : variableStorage.getTimeSeriesArrays(variableComplexType).toArray()) {
                // A null array stops the scan of this variable's arrays with a warning, but later
                // variables are still processed.
                if (timeSeriesArray == null) {
                    final TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variableComplexType);
                    log.warn("ScadaDisplay: invalid time series set: " + timeSeriesSet);
                    break;
                }

                if (timeSeriesArray.isEmpty()) {
                    log.debug("ScadaDisplay: no data available for time series: " + timeSeriesArray);
                    continue;
                }

                final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
                final ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
                // A series without a threshold value set resets the colours and stops the scan of
                // this variable's arrays.
                if (thresholdValueSet == null) {
                    log.warn("ScadaDisplay: no applicable thresholdValueSet found for time series: " + header);
                    restoreOriginalConfiguredColors(element);
                    break;
                }

                final ThresholdWarningLevel thresholdWarningLevelForVariable
                        = getThresholdWarningLevel(useThresholdWarningLevelColorsComplexType, time, variableComplexType,
                        timeSeriesArray, header, thresholdValueSet);

                // Only a strictly higher severity replaces the current level; for example, levels
                // with severities 1, 3 and 3 leave the first level of severity 3.
                if (thresholdWarningLevelForVariable != null && (thresholdWarningLevel == null || thresholdWarningLevelForVariable.getSeverity() > thresholdWarningLevel.getSeverity()))
                    thresholdWarningLevel = thresholdWarningLevelForVariable;
            }

            // NONE is treated like no level, so the element keeps its original colours.
            if (thresholdWarningLevel == null || thresholdWarningLevel == ThresholdWarningLevel.NONE)
                restoreOriginalConfiguredColors(element);
            else
                ScadaUtils.setColor(element, useThresholdWarningLevelColorsComplexType.getColorType(), thresholdWarningLevel.getColor());
        }
    }

    /**
     * For each threshold season, splits the series into the periods it shares with that season.
     * Each sub-series is reduced to a min and max for the configured threshold reference, and the
     * value set is asked for the highest warning level among the crossed thresholds of the
     * selected groups. Returns the most severe level over all periods, or null when no period had
     * data.
     */
    private ThresholdWarningLevel getThresholdWarningLevel(final UseThresholdWarningLevelColorsComplexType useThresholdWarningLevelColorsComplexType,
                                                           final long time,
                                                           final ScadaVariableComplexType variableComplexType,
                                                           TimeSeriesArray timeSeriesArray,
                                                           final FewsTimeSeriesHeader header,
                                                           final ThresholdValueSet thresholdValueSet) throws ValidationException {
        ThresholdWarningLevel thresholdWarningLevel = null;
        final Set<Season> thresholdSeasons = ThresholdUtils.getThresholdSeasons(header);
        for (final Season season : thresholdSeasons) {
            final Period[] commonPeriods = season.getCommonPeriods(timeSeriesArray.getPeriod());
            for (final Period commonPeriod : commonPeriods) {
                final TimeSeriesArray seriesInPeriod = timeSeriesArray.subArray(commonPeriod);
                float[] minAndMaxValueForThresholdCrossings =
                        ScadaUtils.getMinAndMaxValueForThresholdCrossings(seriesInPeriod, useThresholdWarningLevelColorsComplexType.getThresholdReference());
                float min = minAndMaxValueForThresholdCrossings[0];
                float max = minAndMaxValueForThresholdCrossings[1];
                // A NaN min or max means the period has no data to compare; it is skipped and only
                // logged at debug level.
                if (!Float.isNaN(min) && !Float.isNaN(max)) {
                    ThresholdGroupList selectedThresholdGroups = ScadaUtils.determineSelectedThresholdGroups(useThresholdWarningLevelColorsComplexType.getThresholdGroupId(),
                            regionConfig.getThresholdGroups());
                    ThresholdWarningLevel highestThresholdWarningLevel = thresholdValueSet.getMaxWarningLevelForCrossedThresholds(min, max, header.getAggregationMillis(), selectedThresholdGroups, false, season);
                    if (thresholdWarningLevel == null || highestThresholdWarningLevel.getSeverity() > thresholdWarningLevel.getSeverity())
                        thresholdWarningLevel = highestThresholdWarningLevel;
                } else if (log.isDebugEnabled()) {
                    final TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variableComplexType);
                    final Period period = timeSeriesSet.getRelativeViewPeriod().getPeriod(time);
                    log.debug("ScadaDisplay: no data available for period " + period + " for time series: " + header);
                }
            }
        }
        return thresholdWarningLevel;
    }

    /**
     * Fill, stroke and style are the attributes restored before each recolouring, so all three get
     * a baseline when threshold colours are configured.
     */
    private void storeOriginalConfiguredColors(final Element element) {
        storeOriginalConfiguredAttributeValue(element, "fill");
        storeOriginalConfiguredAttributeValue(element, "stroke");
        storeOriginalConfiguredAttributeValue(element, "style");
    }

    private void restoreOriginalConfiguredColors(final Element element) {
        restoreOriginalConfiguredAttributeValue(element, "fill");
        restoreOriginalConfiguredAttributeValue(element, "stroke");
        restoreOriginalConfiguredAttributeValue(element, "style");
    }

    /**
     * Only the first capture for a key is kept, so the value stored is the one from before any
     * change. An empty value is stored as null, so a restore removes the attribute instead of
     * writing an empty string.
     */
    private void storeOriginalConfiguredAttributeValue(final Element element, final String attributeName) {
        final CompoundKey<Element, String> key = new CompoundKey<>(element, attributeName);
        if (!originalConfiguredAttributeValuesMap.containsKey(key)) {
            final String originalAttributeValue = element.getAttributeNS(null, attributeName);
            originalConfiguredAttributeValuesMap.put(key, originalAttributeValue == null || originalAttributeValue.isEmpty() ? null : originalAttributeValue);
        }
    }

    /**
     * Needs a baseline from storeOriginalConfiguredAttributeValue and throws when there is none; a
     * null baseline removes the attribute.
     */
    private void restoreOriginalConfiguredAttributeValue(final Element element, final String attributeName) {
        final CompoundKey<Element, String> key = new CompoundKey<>(element, attributeName);
        if (!originalConfiguredAttributeValuesMap.containsKey(key))
            throw new IllegalStateException("No original configured attribute value stored for attribute " + attributeName + " of element " + element);

        final String originalAttributeValue = originalConfiguredAttributeValuesMap.get(key);
        if (originalAttributeValue != null)
            element.setAttributeNS(null, attributeName, originalAttributeValue);
        else
            element.removeAttributeNS(null, attributeName);
    }

    /**
     * Checks the id for duplicates, finds the element, runs the general init and checks that the
     * element is a text content element before registering it; only the duplicate id throws, and
     * each other problem logs and skips the component.
     */
    private void initTextElement(final ArrayList<String> svgObjectIds, final ScadaPanelComplexTypeChoiceItem item) throws ValidationException {
        final TextComponentBehaviourDefinitionComplexType textComponentBehaviourDefinitionComplexType = item.getTextComponentBehaviourDefinition();
        final String svgObjectId = textComponentBehaviourDefinitionComplexType.getSvgObjectId();

        if (svgObjectIds.contains(svgObjectId))
            throw new ValidationException("Invalid configuration: in configuration for scadaPanel with id '" +
                    getId() + "' multiple component definitions refer to svg object with id '" + svgObjectId + "'.");
        svgObjectIds.add(svgObjectId);

        final Element element = svgDocument.getElementById(svgObjectId);
        if (element == null) {
            log.error("Invalid configuration: svg object with id '" + svgObjectId + "' is used in configuration for scadaPanel with id '" + getId() + "' but is not defined in svg file '" + svgFileName + "'.");
            return;
        }

        // Exceptions from the general init, including the ValidationException for a data limit
        // range that is not increasing, are logged and the component is skipped rather than
        // stopping the panel.
        try {
            initGeneralComponentBehavior(textComponentBehaviourDefinitionComplexType, element);
        } catch (Exception e) {
            log.error("Exception while trying to initialize svg object with id '" + svgObjectId + "' in configuration for scadaPanel with id '" + getId() + "'. Message was: " + e.getMessage(), e);
            return;
        }

        // The type check runs after the general init, so baselines may already be stored for an
        // element that is then left out of the update map.
        if (!(element instanceof SVGOMTextContentElement)) {
            log.error("Invalid configuration: svg object with id '" + svgObjectId + "' has type 'text' in configuration for scadaPanel with id '" +
                    getId() + "' but has another type in svg file '" + svgFileName + "'. These two types should match, i.e. this svg object should be defined as an svg object " +
                    "of type 'text' in the svg file. An svg object of type 'text' can be a 'text', 'tspan', 'tref', 'textPath' or an 'altGlyph' element.");
            return;
        }

        final SVGOMTextContentElement textContentElement = (SVGOMTextContentElement) element;
        if (textComponentBehaviourDefinitionComplexType.getReplaceTags() != null) {
            // The original text is saved as the template and the element is blanked until the
            // first update fills in the parsed text.
            originalConfiguredTextContentMap.put(textContentElement, textContentElement.getTextContent());
            textContentElement.setTextContent("");
        }

        svgElementsMap.put(textComponentBehaviourDefinitionComplexType, textContentElement);
    }

    /**
     * Like initTextElement, but it uses getElement for the duplicate and lookup steps and requires
     * an SVGGraphicsElement.
     */
    private void initShapeElement(final ArrayList<String> svgObjectIds, final ScadaPanelComplexTypeChoiceItem item) throws ValidationException {
        final ShapeComponentBehaviourDefinitionComplexType shapeComponentBehaviourDefinitionComplexType = item.getShapeComponentBehaviourDefinition();
        final String svgObjectId = shapeComponentBehaviourDefinitionComplexType.getSvgObjectId();
        Element element = getElement(svgObjectIds, svgObjectId);
        if (element == null)
            return;

        try {
            initGeneralComponentBehavior(shapeComponentBehaviourDefinitionComplexType, element);
        } catch (Exception e) {
            log.error("Exception while trying to initialize svg object with id '" + svgObjectId + "' in configuration for scadaPanel with id '" + getId() + "'. Message was: " + e.getMessage(), e);
            return;
        }

        if (!(element instanceof SVGGraphicsElement)) {
            log.error("Invalid configuration: svg object with id '" + svgObjectId + "' has type 'shape' in configuration for scadaPanel with id '" +
                    getId() + "' but has another type in svg file '" + svgFileName + "'. These two types should match, i.e. this svg object should be defined as an svg object " +
                    "of type 'shape' in the svg file. An svg object of type 'shape' can be a 'path', 'rect', 'circle', 'ellipse', 'line', 'polyline' or 'polygon' element.");
            return;
        }

        final SVGGraphicsElement shapeElement = (SVGGraphicsElement) element;
        svgElementsMap.put(shapeComponentBehaviourDefinitionComplexType, shapeElement);
    }

    /**
     * Throws a ValidationException when the id was already used by another component, records it
     * otherwise, and returns null after logging when the document has no element with that id.
     */
    private Element getElement(final ArrayList<String> svgObjectIds, final String svgObjectId) throws ValidationException {
        if (svgObjectIds.contains(svgObjectId))
            throw new ValidationException("Invalid configuration: in configuration for scadaPanel with id '" +
                    getId() + "' multiple component definitions refer to svg object with id '" + svgObjectId + "'.");
        svgObjectIds.add(svgObjectId);

        final Element element = svgDocument.getElementById(svgObjectId);
        if (element == null) {
            log.error("Invalid configuration: svg object with id '" + svgObjectId + "' is used in configuration for scadaPanel with id '" + getId() + "' but is not defined in svg file '" + svgFileName + "'.");
            return null;
        }
        return element;
    }

    /**
     * Only linked properties and threshold colours store baselines; tooltips and tag replacement
     * need none here.
     */
    private void initGeneralComponentBehavior(final ComponentBehaviourDefinitionBaseComplexType componentBehaviourDefinition, final Element element) throws ValidationException {
        if (componentBehaviourDefinition.getLinkPropertiesToData() != null) {
            initLinkPropertiesToData(componentBehaviourDefinition.getLinkPropertiesToData(), element);
        }

        if (componentBehaviourDefinition.getUseThresholdWarningLevelColors() != null) {
            storeOriginalConfiguredColors(element);
        }
    }

    /**
     * Each configured property checks its limits and stores the attributes its update step will
     * later read back.
     */
    private void initLinkPropertiesToData(final LinkPropertiesToDataComplexType linkPropertiesToDataComplexType, final Element element) throws ValidationException {
        if (linkPropertiesToDataComplexType.getHeight() != null)
            initLinkHeightToData(linkPropertiesToDataComplexType.getHeight(), element);

        if (linkPropertiesToDataComplexType.getWidth() != null)
            initLinkWidthToData(linkPropertiesToDataComplexType.getWidth(), element);

        if (linkPropertiesToDataComplexType.getRotation() != null)
            initLinkRotationToData(linkPropertiesToDataComplexType.getRotation(), element);
    }

    private void initLinkHeightToData(final LinkHeightToDataComplexType linkHeightToDataComplexType, final Element element) throws ValidationException {
        final float dataLowerLimit = linkHeightToDataComplexType.getDataLowerLimit();
        final float dataUpperLimit = linkHeightToDataComplexType.getDataUpperLimit();

        // The upper limit must be strictly greater than the lower one; with equal limits the
        // interpolation at update time would divide by zero.
        if (dataUpperLimit <= dataLowerLimit)
            throw new ValidationException("Invalid configuration: for linkPropertyToDataValue height the dataUpperLimit (" +
                    dataUpperLimit + ") should be greater than dataLowerLimit (" + dataLowerLimit + "). Please change the configuration so that dataUpperLimit is greater than dataLowerLimit.");

        // Both height and y are stored because setHeight is given both original values to apply
        // the anchor point.
        storeOriginalConfiguredAttributeValue(element, "height");
        storeOriginalConfiguredAttributeValue(element, "y");
    }

    private void initLinkWidthToData(final LinkWidthToDataComplexType linkWidthToDataComplexType, final Element element) throws ValidationException {
        final float dataLowerLimit = linkWidthToDataComplexType.getDataLowerLimit();
        final float dataUpperLimit = linkWidthToDataComplexType.getDataUpperLimit();

        // Same strict check as for height, protecting the width interpolation's divisor.
        if (dataUpperLimit <= dataLowerLimit)
            throw new ValidationException("Invalid configuration: for linkPropertyToDataValue width the dataUpperLimit (" +
                    dataUpperLimit + ") should be greater than dataLowerLimit (" + dataLowerLimit + "). Please change the configuration so that dataUpperLimit is greater than dataLowerLimit.");

        // Width and x are stored because setWidth is given both original values to apply the
        // anchor point.
        storeOriginalConfiguredAttributeValue(element, "width");
        storeOriginalConfiguredAttributeValue(element, "x");
    }

    private void initLinkRotationToData(final LinkRotationToDataComplexType linkRotationToDataComplexType, final Element element) throws ValidationException {
        final float dataLowerLimit = linkRotationToDataComplexType.getDataLowerLimit();
        final float dataUpperLimit = linkRotationToDataComplexType.getDataUpperLimit();

        // Same strict check as for height, protecting the rotation interpolation's divisor.
        if (dataUpperLimit <= dataLowerLimit)
            throw new ValidationException("Invalid configuration: for linkPropertyToDataValue rotation the dataUpperLimit (" +
                    dataUpperLimit + ") should be greater than dataLowerLimit (" + dataLowerLimit + "). Please change the configuration so that dataUpperLimit is greater than dataLowerLimit.");

        // The original transform is the base that each update adds its rotation to.
        storeOriginalConfiguredAttributeValue(element, "transform");
    }
}

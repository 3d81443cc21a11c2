/*
 * Binds one configured SCADA panel to an SVG document and keeps the document's elements in step
 * with time series data. The constructor loads the SVG under a global lock, stamps the root
 * element and pairs each configured text or shape component with its SVG element by id. While
 * pairing, it saves each attribute or text that later updates overwrite. Each call to
 * updateSvgDocumentModel then walks those pairs and sets heights, widths, rotations, threshold
 * colours or symbols, tooltips and tag-replaced text from the variable storage. The saved
 * originals are the base each update restores or scales from. A Batik graphics tree for hit
 * testing is built lazily on the first hit query and released by dispose.
 */
package nl.ixvodex.fews.gui.plugin.scada;

import java.awt.geom.Point2D;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.ComponentBehaviourDefinitionBaseComplexType;
import nl.ixvodex.fews.castor.ComponentBehaviourDefinitionBaseComplexTypeChoice;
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
import nl.ixvodex.fews.castor.UseThresholdWarningLevelSymbolsComplexType;
import nl.ixvodex.fews.castor.types.ThresholdReferenceEnumStringType;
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
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.batik.anim.dom.SVGGraphicsElement;
import org.apache.batik.anim.dom.SVGOMTextContentElement;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.DocumentLoader;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGSVGElement;

/**
 * Instances keep per-panel state in plain maps with no locking, so the constructor, updates and
 * queries are expected to run on one thread at a time.
 */
public final class ScadaDocumentProcessor
{
	/**
	 * Messages below use %s placeholders that are filled in by the logger call.
	 */
	private static final Logger log = LogManager.getLogger();
	/**
	 * Delimiter handed to every Template, so tags in configured text and tooltips are written
	 * between percent signs.
	 */
	private static final char TAG_SYMBOL = '%';

	// serializes the loading of svg documents
	private static final AutoLock GLOBAL_LOAD_DOCUMENT_LOCK = new AutoLock();

	/**
	 * Source of the panel's configured image files, which loadSvgDocument searches by the panel's
	 * svg file name.
	 */
	private final DataStore dataStore;
	/**
	 * Region configuration passed to the template settings provider and used for the threshold
	 * groups in warning level lookups.
	 */
	private final RegionConfig regionConfig;
	/**
	 * Parsed panel configuration; its id, svg file name and component list drive everything this
	 * class builds.
	 */
	private final ScadaPanelComplexType scadaPanelComplexType;
	/**
	 * Supplies the time series arrays and time series sets for each configured variable at update
	 * time.
	 */
	private final ScadaVariableStorage variableStorage;
	/**
	 * Single shared provider whose time series, time and parameter map are overwritten before each
	 * template parse, so it only holds the inputs of the most recent parse.
	 */
	private final ScadaTemplateSettingsProvider scadaTemplateSettingsProvider;
	/**
	 * Used to build configuration errors and messages that refer to the panel's config file.
	 */
	private final ConfigFile configFile;

	private final String svgFileName;
	/**
	 * Live DOM that the update methods mutate in place; callers that render it see every change.
	 */
	private final SVGDocument svgDocument;
	/**
	 * Stays null until the first hit test builds the graphics tree from the document.
	 */
	private GraphicsNode rootGraphicsNode = null;
	/**
	 * Created together with rootGraphicsNode and used to map a hit graphics node back to its DOM
	 * element.
	 */
	private BridgeContext svgBridgeContext = null;

	/**
	 * NaN means the root element lacked usable numeric width and height attributes; see
	 * initSvgDocumentModel.
	 */
	private float documentWidth = Float.NaN;
	private float documentHeight = Float.NaN;

	/**
	 * Elements whose latest rotation value carries out-of-detection-range flag 3, with their
	 * rotation settings; entries are added or removed on every rotation update.
	 */
	private final Map<Element, LinkRotationToDataComplexType> rotationAnimatedElements = new HashMap<Element, LinkRotationToDataComplexType>();
	/**
	 * Attribute values as they were before any update, keyed by element and attribute name
	 * (including any prefix such as xlink:href); a null value records that the attribute was
	 * absent.
	 */
	private final Map<CompoundKey<Element, String>, String> originalConfiguredAttributeValuesMap = new HashMap<CompoundKey<Element, String>, String>();
	/**
	 * Tag-bearing text of text elements with replaceTags, saved before the element text is cleared
	 * at init.
	 */
	private final Map<Element, String> originalConfiguredTextContentMap = new HashMap<Element, String>();
	/**
	 * Linked map so updates visit components in configuration order; it holds only components
	 * whose SVG element was found, initialised without error and had the matching type.
	 */
	private final Map<ComponentBehaviourDefinitionBaseComplexType, Element> svgElementsMap = new LinkedHashMap<ComponentBehaviourDefinitionBaseComplexType, Element>();
	/**
	 * Tooltip text per element after the latest update, with tags already replaced.
	 */
	private final Map<Element, String> currentToolTipTextMap = new HashMap<Element, String>();

	/**
	 * Loads the SVG and pairs components with elements; it throws when the svg file is not
	 * configured, on a duplicate svg object id, or on an unknown component type. Missing or
	 * mistyped elements are only logged and left out.
	 */
	public ScadaDocumentProcessor(ScadaPanelComplexType scadaPanelComplexType, ScadaVariableStorage variableStorage, DataStore dataStore,
								  RegionConfig regionConfig, ScadaTemplateSettingsProvider scadaTemplateSettingsProvider,
								  ConfigFile configFile) throws Exception
	{
		this.scadaPanelComplexType = scadaPanelComplexType;
		this.variableStorage = variableStorage;
		this.dataStore = dataStore;
		this.regionConfig = regionConfig;
		this.scadaTemplateSettingsProvider = scadaTemplateSettingsProvider;
		this.configFile = configFile;
		// The provider is shared, so it gets this panel's region config before any template uses
		// it.
		this.scadaTemplateSettingsProvider.setRegionConfig(this.regionConfig);

		this.svgFileName = this.scadaPanelComplexType.getSvgFile();
		// The document must exist before initSvgDocumentModel, which reads and edits it.
		this.svgDocument = loadSvgDocument();

		initSvgDocumentModel();
	}

	/**
	 * Returns the live document, including every change made by updateSvgDocumentModel.
	 */
	public SVGDocument getSvgDocument()
	{
		return svgDocument;
	}

	public String getId()
	{
		return scadaPanelComplexType.getId();
	}

	/**
	 * Boxed from the float field, so the result is NaN, never null, when no valid size was
	 * configured.
	 */
	public Float getDocumentHeight()
	{
		return documentHeight;
	}

	public Float getDocumentWidth()
	{
		return documentWidth;
	}

	/**
	 * Applies the data for one time value to every paired element. General behaviour runs first
	 * for all components, then text components with replaceTags get their text rebuilt from the
	 * saved original.
	 */
	public void updateSvgDocumentModel(long time) throws Exception
	{
		if (log.isDebugEnabled() && svgElementsMap.isEmpty())
		{
			log.debug("No components elements are defined in the scadaPanel");
		}
		// Iterates in configuration order because svgElementsMap is a LinkedHashMap.
		for (Map.Entry<ComponentBehaviourDefinitionBaseComplexType, Element> entry : svgElementsMap.entrySet())
		{
			ComponentBehaviourDefinitionBaseComplexType component = entry.getKey();
			Element element = entry.getValue();
			updateGeneralComponentBehavior(component, element, time);

			if (component instanceof TextComponentBehaviourDefinitionComplexType)
			{
				TextComponentBehaviourDefinitionComplexType textComponent = (TextComponentBehaviourDefinitionComplexType) component;
				// The cast holds because initTextElement only stores text components whose element
				// is an SVGOMTextContentElement.
				SVGOMTextContentElement textElement = (SVGOMTextContentElement) element;
				// Text components without replaceTags keep the text from the SVG file as is.
				if (textComponent.getReplaceTags() != null)
				{
					textElement.setTextContent(getText(time, component, textComponent, textElement));
				}
			}
			else if (component instanceof ShapeComponentBehaviourDefinitionComplexType)
			{
				// all necessary updates are done in updateGeneralComponentBehavior()
			}
			else
			{
				// Only text and shape components are ever stored, so this branch only guards
				// against new component types.
				throw configFile.error("SSD configuration contains unknown component type.");
			}
		}
	}

	/**
	 * Returns the DOM element behind the graphics node at the point, building the graphics tree on
	 * first use.
	 */
	public Element getSvgElementHitAt(Point2D point)
	{
		if (rootGraphicsNode == null)
		{
			initSvgGraphicsModel();
		}

		// The tree was built in dynamic mode, so it reflects the DOM edits made by later updates.
		GraphicsNode node = rootGraphicsNode.nodeHitAt(point);
		return svgBridgeContext.getElement(node);
	}

	/**
	 * Returns the value saved before any update; a null result means the attribute was absent in
	 * the SVG file. It throws IllegalStateException for any pair that init never stored, such as
	 * height on an element with no height link.
	 */
	public String getOriginalConfiguredAttributeValue(Element element, String attributeName)
	{
		CompoundKey<Element, String> key = new CompoundKey<Element, String>(element, attributeName);
		if (!originalConfiguredAttributeValuesMap.containsKey(key))
		{
			throw new IllegalStateException("No original configured attribute value stored for attribute " + attributeName + " of element " + element);
		}
		return originalConfiguredAttributeValuesMap.get(key);
	}

	/**
	 * Read-only view backed by the live map, so it shows tooltips from later updates too.
	 */
	public Map<Element, String> getCurrentToolTipTextMap()
	{
		return Collections.unmodifiableMap(currentToolTipTextMap);
	}

	/**
	 * Read-only live view; an element leaves it once its rotation data no longer has flag 3.
	 */
	public Map<Element, LinkRotationToDataComplexType> getRotationAnimatedElements()
	{
		return Collections.unmodifiableMap(rotationAnimatedElements);
	}

	/**
	 * Releases the Batik bridge context if a hit test ever created it; otherwise there is nothing
	 * to free.
	 */
	public void dispose()
	{
		if (svgBridgeContext != null)
		{
			svgBridgeContext.dispose();
		}
	}

	/**
	 * Prepares the root element, reads the document size and pairs every configured component with
	 * its SVG element. It throws on unknown component types and on duplicate ids, via the helper
	 * methods.
	 */
	private void initSvgDocumentModel() throws Exception
	{
		// A document without a root element skips the root setup but its components are still
		// processed.
		SVGSVGElement svg = svgDocument.getRootElement();
		if (svg != null)
		{
			// make the text rendering optimal quality
			svg.setAttributeNS(null, "text-rendering", "geometricPrecision");

			// check if the fews namespace already exists
			String fewsXmlns = svg.getAttribute("xmlns:fews");

			// if the fews namespace attribute doesn't exists, add it
			if (fewsXmlns == null || fewsXmlns.isEmpty())
			{
				// Declares the fews prefix so the fews:id and fews:click attributes set on
				// elements during init belong to a declared namespace.
				svg.setAttribute("xmlns:fews", "http://www.ixvodex.nl/fews");
			}

			// get configured height and width attributes of the root element
			String widthAttribute = svg.getAttribute("width");
			// getAttribute returns an empty string for an absent attribute.
			String heightAttribute = svg.getAttribute("height");
			// Float.parseFloat("") throws, so a single set attribute leads to the catch block:
			// width "800" with no height makes both NaN. Only when both are numeric do the fields
			// keep values.
			if (!widthAttribute.isEmpty() || !heightAttribute.isEmpty())
			{
				// only take in account if both height and width are set
				try
				{
					// check if the configured values are correct numerical values
					documentHeight = Float.parseFloat(heightAttribute);
					// Units such as "800px" also fail parsing and leave both sizes NaN.
					documentWidth = Float.parseFloat(widthAttribute);
				}
				catch (Exception e)
				{
					// Both are reset so the size is never half known.
					documentHeight = Float.NaN;
					documentWidth = Float.NaN;
				}
			}
			//document height and width are required for FEWS SSD
			if (Float.isNaN(documentHeight) || Float.isNaN(documentWidth))
			{
				// Missing size is only a warning; loading continues.
				log.warn("SSD: The configured SVG file " +
						"should contain both a 'width' and 'height' attribute (in pixels) on the root element for full functionality: %s",
					svgFileName);
			}
		}

		// Collects the ids already claimed so a second component for the same svg object id is
		// rejected.
		ArrayList<String> svgElementIds = new ArrayList<String>();
		// Each choice item carries exactly one component definition, either text or shape, checked
		// in that order.
		ScadaPanelComplexTypeChoice[] choices = scadaPanelComplexType.getScadaPanelComplexTypeChoice();
		for (ScadaPanelComplexTypeChoice choice : choices)
		{
			ScadaPanelComplexTypeChoiceItem item = choice.getScadaPanelComplexTypeChoiceItem();
			if (item.getTextComponentBehaviourDefinition() != null)
			{
				initTextElement(svgElementIds, item);
			}
			else if (item.getShapeComponentBehaviourDefinition() != null)
			{
				initShapeElement(svgElementIds, item);
			}
			else
			{
				// Neither definition is present, so the whole panel fails to load.
				throw configFile.error("SSD configuration contains unknown component type.");
			}
		}
	}

	/**
	 * Builds the Batik graphics tree for the document, used only for hit testing.
	 */
	private void initSvgGraphicsModel()
	{
		UserAgentAdapter userAgent = new UserAgentAdapter();
		DocumentLoader loader = new DocumentLoader(userAgent);
		svgBridgeContext = new BridgeContext(userAgent, loader);
		// Dynamic state makes the bridge follow later DOM changes, so hit tests match the
		// elements' current geometry.
		svgBridgeContext.setDynamicState(BridgeContext.DYNAMIC);

		GVTBuilder builder = new GVTBuilder();
		// Building the tree binds it to the bridge context, which later maps nodes back to
		// elements.
		rootGraphicsNode = builder.build(svgBridgeContext, svgDocument);
	}

	/**
	 * Finds the panel's SVG among the configured report image files and parses it with Batik. It
	 * throws a configuration error when no file with that name exists.
	 */
	private SVGDocument loadSvgDocument() throws Exception
	{
		// The local configFile shadows the field; the field is only used here for the error
		// message.
		ConfigFile configFile = ObjectUtils.requireNonNull(dataStore.getConfig().getReportImageFiles().getDefaults().get(svgFileName),
				this.configFile.message("Invalid configuration: svg file with name '%s' is used in configuration for scadaPanel with id '%s' but is not present in the configuration.", svgFileName, getId()));

		// Interruptible, so a waiting thread can be interrupted; the lock is released when the try
		// block exits.
		try (AutoLock l = GLOBAL_LOAD_DOCUMENT_LOCK.lockInterruptibly())
		{
			DocumentLoader loader = new DocumentLoader(new UserAgentAdapter());
			SVGDocument document;
			// A config entry with no backing file is read from its input stream, passed under the
			// placeholder URI "stream"; otherwise the file's URI lets Batik load it directly.
			if (configFile.getFile() == null)
			{
				try (InputStream inputStream = configFile.createInputStream())
				{
					document = (SVGDocument) loader.loadDocument("stream", inputStream);
				}
			}
			else
			{
				document = (SVGDocument) loader.loadDocument(configFile.getFile().toURI().toString());
			}
			// The loader is only needed to parse this one document.
			loader.dispose();
			return document;
		}
	}

	/**
	 * Builds the displayed text for a replaceTags component by parsing its saved original text as
	 * a template at the given time. On a parse error it logs and returns the original text with
	 * its tags unchanged.
	 */
	private String getText(long time, ComponentBehaviourDefinitionBaseComplexType component,
						   TextComponentBehaviourDefinitionComplexType textComponent, SVGOMTextContentElement element) throws Exception
	{
		ScadaVariableComplexType scadaVariable = textComponent.getReplaceTags().getVariable();
		// The helper reduces the variable's arrays to a single one, using the panel id, object id
		// and "replaceTags" in its messages.
		TimeSeriesArray<?> timeSeriesArray = ScadaUtils.getSingleTimeSeriesArray(
			variableStorage.getTimeSeriesArrays(scadaVariable), getId(), textComponent.getSvgObjectId(), "replaceTags");
		// The element itself was cleared at init, so the template source comes from the saved map.
		String text = originalConfiguredTextContentMap.get(element);
		// All provider inputs are set just before building the template because the provider is
		// shared with tooltips and other components.
		setScadaTemplateSettingsParameterName(scadaVariable, timeSeriesArray);
		scadaTemplateSettingsProvider.setTimeSeriesArray(timeSeriesArray);
		scadaTemplateSettingsProvider.setTime0(time);
		scadaTemplateSettingsProvider.setRegionConfig(regionConfig);

		// The raw text is both the template source and the line parsed, so every tag in it is
		// replaced from the provider's current settings.
		Template template = new Template(text, null, IOUtils.LINE_SEPARATOR, scadaTemplateSettingsProvider, TAG_SYMBOL);

		try
		{
			String parsedText = template.parseLine(text);
			return parsedText;
		}
		catch (Exception e)
		{
			log.error("Exception while trying to parse configured text '%s' for svg object with id '%s' in svg file '%s'. "
					+ "This svg object is used in configuration for scadaPanel with id '%s'. "
					+ "Message was: %s", text, component.getSvgObjectId(), svgFileName, getId(), e);
		}

		// Reached only after a parse exception.
		return text;
	}

	/**
	 * Gives the template provider a one-entry map from the variable's variableId to the parameter
	 * of the time series header. A null array leaves the provider's map as it was.
	 */
	private void setScadaTemplateSettingsParameterName(ScadaVariableComplexType scadaVariable, TimeSeriesArray<?> timeSeriesArray)
	{
		if (timeSeriesArray != null)
		{
			Map<String, Parameter> parameterNameTranslationMap = new HashMap<String, Parameter>();
			// The cast assumes the array's header is a FewsTimeSeriesHeader.
			FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
			// maps the variableId of the variable to the parameter of the time series
			if (scadaVariable != null)
			{
				ScadaVariableComplexTypeSequence varComplexSequence = scadaVariable.getScadaVariableComplexTypeSequence();
				Parameter param = fewsTimeSeriesHeader.getParameter();
				if (varComplexSequence != null)
				{
					// With no variable or no variable sequence, an empty map is passed on instead.
					parameterNameTranslationMap.putIfAbsent(varComplexSequence.getVariableId(), param);
				}
			}
			// The map is replaced on every call, so no parameter names carry over between
			// components.
			scadaTemplateSettingsProvider.setParameters(parameterNameTranslationMap);
		}
	}

	/**
	 * Dispatches each configured behaviour in a fixed order: linked height/width/rotation,
	 * threshold colours, threshold symbols, then tooltip. A behaviour that hides the element does
	 * not stop the later ones.
	 */
	private void updateGeneralComponentBehavior(ComponentBehaviourDefinitionBaseComplexType component, Element element, long time) throws Exception
	{
		// check for all possible component behavior types and call corresponding update method
		if (component.getLinkPropertiesToData() != null)
		{
			updateLinkPropertiesToData(component.getLinkPropertiesToData(), element, component.getSvgObjectId(), time);
		}
		if (component.getUseThresholdWarningLevelColors() != null)
		{
			updateThresholdWarningLevelColors(component.getUseThresholdWarningLevelColors(), element, time);
		}
		if (component.getUseThresholdWarningLevelSymbols() != null)
		{
			updateThresholdWarningLevelSymbols(component.getUseThresholdWarningLevelSymbols(), element, time);
		}
		if (component.getToolTip() != null)
		{
			updateToolTip(component.getToolTip(), element, component.getSvgObjectId(), time);
		}
	}

	/**
	 * Stores the tooltip text for the element: plain configured text when no variable is set,
	 * otherwise the text parsed as a template with the variable's data at the given time. A parse
	 * error logs and falls back to the raw text.
	 */
	private void updateToolTip(ScadaToolTipComplexType scadaToolTipComplexType, Element element, String svgObjectId, long time) throws Exception
	{
		String currentToolTip;
		final String toolTipText = scadaToolTipComplexType.getToolTipText();

		if (scadaToolTipComplexType.getVariable() == null)
		{
			currentToolTip = toolTipText;
		}
		else
		{
			ScadaVariableComplexType scadaVariableComplexType = scadaToolTipComplexType.getVariable();
			TimeSeriesArray<?> timeSeriesArray = ScadaUtils.getSingleTimeSeriesArray(
				variableStorage.getTimeSeriesArrays(scadaVariableComplexType), getId(), svgObjectId, "toolTip");
			setScadaTemplateSettingsParameterName(scadaVariableComplexType, timeSeriesArray);
			scadaTemplateSettingsProvider.setTimeSeriesArray(timeSeriesArray);
			scadaTemplateSettingsProvider.setTime0(time);
			scadaTemplateSettingsProvider.setRegionConfig(regionConfig);

			Template template = new Template(toolTipText, null, IOUtils.LINE_SEPARATOR, scadaTemplateSettingsProvider, TAG_SYMBOL);

			try
			{
				currentToolTip = template.parseLine(toolTipText);
			}
			catch (Exception e)
			{
				log.error("Exception while trying to parse configured toolTip text '%s' for svg object with id '%s' in configuration "
						+ "for scadaPanel with id '%s'. Message was: %s", toolTipText, svgObjectId, getId(), e);
				currentToolTip = toolTipText;
			}

		}

		// Overwrites the previous update's tooltip for this element.
		currentToolTipTextMap.put(element, currentToolTip);
	}

	/**
	 * Runs the height, width and rotation updates that are configured, in that order, each reading
	 * its own variable.
	 */
	private void updateLinkPropertiesToData(LinkPropertiesToDataComplexType linkPropertyToDataComplexType, Element element,
											String svgObjectId, long time) throws Exception
	{
		if (linkPropertyToDataComplexType.getHeight() != null)
		{
			updateLinkHeightToDataValue(linkPropertyToDataComplexType.getHeight(), element, svgObjectId, time);
		}
		if (linkPropertyToDataComplexType.getWidth() != null)
		{
			updateLinkWidthToDataValue(linkPropertyToDataComplexType.getWidth(), element, svgObjectId, time);
		}
		if (linkPropertyToDataComplexType.getRotation() != null)
		{
			updateLinkRotationToDataValue(linkPropertyToDataComplexType.getRotation(), element, svgObjectId, time);
		}
	}

	/**
	 * Scales the element's height linearly with the latest reliable or doubtful data value and
	 * hides it when no data or no valid height results. With data limits 0..10 and height limits
	 * 0..100, a value of 2.5 gives 0 + 2.5 * (100 / 10) = 25.
	 */
	private void updateLinkHeightToDataValue(LinkHeightToDataComplexType linkHeightToDataComplexType, Element element, String svgObjectId, long time)
			throws Exception
	{
		ScadaVariableComplexType scadaVariableComplexType = linkHeightToDataComplexType.getVariable();
		TimeSeriesArray<?> timeSeriesArray = getTimeSeriesArray(element, svgObjectId, "linkHeightToDataValue", scadaVariableComplexType);
		// Null means the array is missing or empty, and the element has already been hidden.
		if (timeSeriesArray == null)
		{
			return;
		}

		float value = getDataValue(element, time, scadaVariableComplexType, timeSeriesArray);
		// NaN means no usable value, and getDataValue has already hidden the element.
		if (Float.isNaN(value))
		{
			return;
		}

		float dataLowerLimit = linkHeightToDataComplexType.getDataLowerLimit();
		float dataUpperLimit = linkHeightToDataComplexType.getDataUpperLimit();
		float heightLowerLimit = (float) linkHeightToDataComplexType.getHeightLowerLimit();
		float heightUpperLimit = (float) linkHeightToDataComplexType.getHeightUpperLimit();
		float linkHeight = (Float.NaN);

		// Values at or beyond the data limits clamp to the height limits: with limits 0..10, a
		// value of -3 gives the lower height and 12 the upper height.
		if (value <= dataLowerLimit)
		{
			linkHeight = heightLowerLimit;
		}
		else if (value >= dataUpperLimit)
		{
			linkHeight = heightUpperLimit;
		}
		else
		{
			// The divisor is positive because initLinkHeightToData rejects an upper data limit not
			// greater than the lower one.
			linkHeight = heightLowerLimit + ((value - dataLowerLimit) * ((heightUpperLimit - heightLowerLimit) / (dataUpperLimit - dataLowerLimit)));
		}

		// Negative heights, which come from a negative height limit, are hidden as well as NaN or
		// infinite ones.
		if (Float.isNaN(linkHeight) || Float.isInfinite(linkHeight) || linkHeight < 0)
		{
			if (log.isDebugEnabled())
			{
				Period linkPropertyPeriod = variableStorage.getTimeSeriesSet(scadaVariableComplexType).getRelativeViewPeriod().getPeriod(time);
				FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
				log.debug("SSD: calculated height (%s) not valid for period %s for time series: %s", linkHeight, linkPropertyPeriod, fewsTimeSeriesHeader);
			}
			element.setAttributeNS(null, "visibility", "hidden");
			return;
		}

		// Scaling starts from the SVG file's own height and y, so the element needs numeric height
		// and y attributes; a stored null or non-numeric text makes parseFloat throw.
		float originalConfiguredHeight = Float.parseFloat(getOriginalConfiguredAttributeValue(element, "height"));
		float originalConfiguredY = Float.parseFloat(getOriginalConfiguredAttributeValue(element, "y"));

		// ScadaUtils applies the new height around the configured anchor point from the original
		// height and y.
		ScadaUtils.setHeight(element, linkHeight, linkHeightToDataComplexType.getAnchorPoint(), originalConfiguredHeight, originalConfiguredY);
		// Resets visibility in case an earlier update hid the element.
		element.setAttributeNS(null, "visibility", "visible");
	}

	/**
	 * Returns the value at the last reliable or doubtful index of the array, or NaN when there is
	 * none or the value itself is NaN. In the NaN case it hides the element, so callers only need
	 * to return.
	 */
	private float getDataValue(Element element, long time, ScadaVariableComplexType scadaVariableComplexType, TimeSeriesArray<?> timeSeriesArray) throws Exception
	{
		// The search covers the whole array, from index 0 to its size.
		int index = TimeSeriesUtils.indexOfLastReliableOfDoubtful(timeSeriesArray, 0, timeSeriesArray.size());
		float value = index == -1 ? Float.NaN : timeSeriesArray.getValue(index);

		if (Float.isNaN(value))
		{
			if (log.isDebugEnabled())
			{
				Period linkPropertyPeriod = variableStorage.getTimeSeriesSet(scadaVariableComplexType).getRelativeViewPeriod().getPeriod(time);
				FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
				log.debug("SSD: no data available for period %s for time series: %s", linkPropertyPeriod, fewsTimeSeriesHeader);
			}
			element.setAttributeNS(null, "visibility", "hidden");
		}
		return value;
	}

	/**
	 * Returns the single time series array for the variable, or null after hiding the element when
	 * it is missing or empty.
	 */
	private TimeSeriesArray<?> getTimeSeriesArray(Element element, String svgObjectId, String description, ScadaVariableComplexType scadaVariableComplexType)
			throws Exception
	{
		TimeSeriesArray<?> timeSeriesArray = ScadaUtils.getSingleTimeSeriesArray(
				variableStorage.getTimeSeriesArrays(scadaVariableComplexType), getId(), svgObjectId, description);

		if (timeSeriesArray == null || timeSeriesArray.isEmpty())
		{
			if (log.isDebugEnabled())
			{
				TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(scadaVariableComplexType);
				log.debug("SSD: no data available for time series: %s", timeSeriesSet);
			}
			element.setAttributeNS(null, "visibility", "hidden");
			return null;
		}
		return timeSeriesArray;
	}

	/**
	 * Width counterpart of the height update, scaling with the same clamp and linear formula and
	 * working from the original width and x. A NaN value does not return early here. Both limit
	 * comparisons are then false, so the interpolation yields NaN and the validity check below
	 * hides the element.
	 */
	private void updateLinkWidthToDataValue(LinkWidthToDataComplexType linkWidthToDataComplexType, Element element, String svgObjectId, long time)
			throws Exception
	{
		ScadaVariableComplexType scadaVariableComplexType = linkWidthToDataComplexType.getVariable();
		TimeSeriesArray<?> timeSeriesArray = getTimeSeriesArray(element, svgObjectId, "linkWidthToDataValue", scadaVariableComplexType);
		if (timeSeriesArray == null)
		{
			return;
		}

		float value = getDataValue(element, time, scadaVariableComplexType, timeSeriesArray);

		float dataLowerLimit = linkWidthToDataComplexType.getDataLowerLimit();
		float dataUpperLimit = linkWidthToDataComplexType.getDataUpperLimit();
		float widthLowerLimit = (float) linkWidthToDataComplexType.getWidthLowerLimit();
		float widthUpperLimit = (float) linkWidthToDataComplexType.getWidthUpperLimit();
		float linkWidth = (Float.NaN);

		if (value <= dataLowerLimit)
		{
			linkWidth = widthLowerLimit;
		}
		else if (value >= dataUpperLimit)
		{
			linkWidth = widthUpperLimit;
		}
		else
		{
			linkWidth = widthLowerLimit + ((value - dataLowerLimit) * ((widthUpperLimit - widthLowerLimit) / (dataUpperLimit - dataLowerLimit)));
		}

		if (Float.isNaN(linkWidth) || Float.isInfinite(linkWidth) || linkWidth < 0)
		{
			if (log.isDebugEnabled())
			{
				Period linkPropertyPeriod = variableStorage.getTimeSeriesSet(scadaVariableComplexType).getRelativeViewPeriod().getPeriod(time);
				FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
				log.debug("SSD: calculated width (%s) not valid for period %s for time series: %s", linkWidth, linkPropertyPeriod, fewsTimeSeriesHeader);
			}
			element.setAttributeNS(null, "visibility", "hidden");
			return;
		}

		// The element needs numeric width and x attributes in the SVG, for the same reason as
		// height and y.
		float originalConfiguredWidth = Float.parseFloat(getOriginalConfiguredAttributeValue(element, "width"));
		float originalConfiguredX = Float.parseFloat(getOriginalConfiguredAttributeValue(element, "x"));

		ScadaUtils.setWidth(element, linkWidth, linkWidthToDataComplexType.getAnchorPoint(), originalConfiguredWidth, originalConfiguredX);
		element.setAttributeNS(null, "visibility", "visible");
	}


	/**
	 * Rotates the element by an angle linked to the latest data value, or registers it for
	 * continuous rotation when its out-of-detection-range flag is 3. It hides the element when
	 * there is no value or no valid angle.
	 */
	private void updateLinkRotationToDataValue(LinkRotationToDataComplexType linkRotationToDataComplexType, Element element, String svgObjectId, long time)
			throws Exception
	{
		ScadaVariableComplexType scadaVariableComplexType = linkRotationToDataComplexType.getVariable();
		TimeSeriesArray<?> timeSeriesArray = getTimeSeriesArray(element, svgObjectId, "linkRotationToDataValue", scadaVariableComplexType);
		if (timeSeriesArray == null)
		{
			return;
		}

		// Takes the later of the last reliable-or-doubtful index and the index returned by
		// indexOfPreviousVarying from the last element; -1 from both means there is no usable
		// point.
		int index = Math.max(
				TimeSeriesUtils.indexOfLastReliableOfDoubtful(timeSeriesArray, 0, timeSeriesArray.size()),
				timeSeriesArray.indexOfPreviousVarying(timeSeriesArray.size() - 1, true));
		// With no usable index the flag is taken as 0, which never triggers continuous rotation.
		byte flag = index == -1 ? 0 : timeSeriesArray.getOutOfDetectionRangeFlag(index);

		// The flag check comes before the value check, so a flagged point counts as animated even
		// if its value is NaN.
		if (flag == 3)
		{
			// elements with this out of detection range flag are animated with a continuous rotation
			rotationAnimatedElements.put(element, linkRotationToDataComplexType);

			element.setAttributeNS(null, "visibility", "visible");

			return;
		}
		else
		{
			// Removal stops the continuous rotation once the latest point no longer has flag 3.
			rotationAnimatedElements.remove(element);
		}

		// Uses the same index as the flag check, so value and flag come from one point.
		float value = index == -1 ? Float.NaN : timeSeriesArray.getValue(index);
		if (Float.isNaN(value))
		{
			if (log.isDebugEnabled())
			{
				Period linkPropertyPeriod = variableStorage.getTimeSeriesSet(scadaVariableComplexType).getRelativeViewPeriod().getPeriod(time);
				FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
				log.debug("SSD: no data available for period %s for time series: %s", linkPropertyPeriod, fewsTimeSeriesHeader);
			}
			element.setAttributeNS(null, "visibility", "hidden");
			return;
		}

		float dataLowerLimit = linkRotationToDataComplexType.getDataLowerLimit();
		float dataUpperLimit = linkRotationToDataComplexType.getDataUpperLimit();
		float rotationLowerLimit = linkRotationToDataComplexType.getRotationLowerLimit();
		float rotationUpperLimit = linkRotationToDataComplexType.getRotationUpperLimit();
		float linkRotation;

		if (value <= dataLowerLimit)
		{
			linkRotation = rotationLowerLimit;
		}
		else if (value >= dataUpperLimit)
		{
			linkRotation = rotationUpperLimit;
		}
		else
		{
			// With data limits 0..100 and rotation limits 0..360, a value of 25 gives 0 + 25 *
			// (360 / 100) = 90 degrees.
			linkRotation = rotationLowerLimit + ((value - dataLowerLimit) * ((rotationUpperLimit - rotationLowerLimit) / (dataUpperLimit - dataLowerLimit)));
		}

		// Unlike height and width, negative angles are accepted here; only NaN or infinite ones
		// hide the element.
		if (Float.isNaN(linkRotation) || Float.isInfinite(linkRotation))
		{
			if (log.isDebugEnabled())
			{
				TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(scadaVariableComplexType);
				Period linkPropertyPeriod = timeSeriesSet.getRelativeViewPeriod().getPeriod(time);
				log.debug("SSD: calculated rotation angle (%s) not valid for period %s for time series: %s", linkRotation, linkPropertyPeriod, timeSeriesSet);
			}
			element.setAttributeNS(null, "visibility", "hidden");
			return;
		}

		// The rotation is combined with the transform from the SVG file, so updates never stack on
		// each other; a null here means no original transform.
		String originalConfiguredTransform = getOriginalConfiguredAttributeValue(element, "transform");

		ScadaUtils.addRotationToTransformAttribute(
				element,
				linkRotation,
				linkRotationToDataComplexType.getAnchorPointX(),
				linkRotationToDataComplexType.getAnchorPointY(),
				originalConfiguredTransform);

		element.setAttributeNS(null, "visibility", "visible");
	}

	/**
	 * Colours the element with the most severe threshold warning level crossed by its variables'
	 * data, or leaves the colours from the SVG file when no level, or only NONE, is found.
	 */
	private void updateThresholdWarningLevelColors(UseThresholdWarningLevelColorsComplexType useThresholdWarningLevelColors, Element element, long time)
			throws Exception
	{
		// Restoring first removes the colour set by the previous update, so a level that is no
		// longer crossed stops showing.
		restoreOriginalConfiguredColors(element);

		ThresholdWarningLevel maxThresholdWarningLevel = getMaxThresholdWarningLevel(
				useThresholdWarningLevelColors.getVariable(),
				useThresholdWarningLevelColors.getThresholdReference(),
				useThresholdWarningLevelColors.getThresholdGroupId(), element, time);

		if (maxThresholdWarningLevel != null && maxThresholdWarningLevel != ThresholdWarningLevel.NONE)
		{
			ScadaUtils.setColor(element, useThresholdWarningLevelColors.getColorType(), maxThresholdWarningLevel.getColor());
		}
		else
		{
			restoreOriginalConfiguredColors(element);
		}

	}

	/**
	 * Swaps the element's xlink:href to the symbol of the most severe crossed warning level, or
	 * keeps the original link when no level, or only NONE, applies.
	 */
	private void updateThresholdWarningLevelSymbols(UseThresholdWarningLevelSymbolsComplexType useThresholdWarningLevelSymbols, Element element, long time)
			throws Exception
	{
		// The href is stored and restored under the xlink namespace, with the prefix stripped from
		// the local name.
		restoreOriginalConfiguredAttributeValue(element, "xlink:href", "http://www.w3.org/1999/xlink");

		ThresholdWarningLevel maxThresholdWarningLevel = getMaxThresholdWarningLevel(
				useThresholdWarningLevelSymbols.getVariable(),
				useThresholdWarningLevelSymbols.getThresholdReference(),
				useThresholdWarningLevelSymbols.getThresholdGroupId(), element, time);

		if (maxThresholdWarningLevel != null && maxThresholdWarningLevel != ThresholdWarningLevel.NONE)
		{
			ScadaUtils.setSymbolId(element, maxThresholdWarningLevel.getSymbolId());
		}
		else
		{
			restoreOriginalConfiguredAttributeValue(element, "xlink:href", "http://www.w3.org/1999/xlink");
		}
	}

	/**
	 * Returns the most severe warning level over every time series array of every listed variable,
	 * or null when none gives a level. Arrays with no data are skipped.
	 */
	private ThresholdWarningLevel getMaxThresholdWarningLevel(ScadaVariableComplexType[] scadaVariableComplexTypes,
															  ThresholdReferenceEnumStringType thresholdReference,
															  String thresholdGroupId, Element element,
															  long time) throws Exception
	{
		ThresholdWarningLevel maxLevel = null;
		for (ScadaVariableComplexType scadaVariableComplexType : scadaVariableComplexTypes)
		{
			for (TimeSeriesArray<?> timeSeriesArray : variableStorage.getTimeSeriesArrays(scadaVariableComplexType).toArray())
			{
				// A null array ends the loop for this variable only; the next variable is still
				// checked.
				if (timeSeriesArray == null)
				{
					TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(scadaVariableComplexType);
					log.warn("SSD: invalid time series set: %s", timeSeriesSet);
					break;
				}

				if (timeSeriesArray.isEmpty())
				{
					log.debug("SSD: no data available for time series: %s", timeSeriesArray);
					continue;
				}

				FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

				ThresholdValueSet thresholdValueSet = fewsTimeSeriesHeader.getThresholdValueSet();
				// Without a threshold value set this variable is skipped, after restoring the
				// element's original colours and symbol link.
				if (thresholdValueSet == null)
				{
					log.warn("SSD: no applicable thresholdValueSet found for time series: %s", fewsTimeSeriesHeader);
					restoreOriginalConfiguredColors(element);
					restoreOriginalConfiguredAttributeValue(element, "xlink:href", "http://www.w3.org/1999/xlink");
					break;
				}

				ThresholdWarningLevel maxWarningLevel = getThresholdWarningLevel(thresholdReference, thresholdGroupId, time, scadaVariableComplexType,
						timeSeriesArray, fewsTimeSeriesHeader, thresholdValueSet);
				if (maxWarningLevel != null)
				{
					// Only a strictly higher severity replaces the current maximum, so on a tie
					// the first level found stays.
					if (maxLevel == null || maxWarningLevel.getSeverity() > maxLevel.getSeverity())
					{
						maxLevel = maxWarningLevel;
					}
				}
			}
		}
		return maxLevel;
	}

	/**
	 * Finds the most severe warning level for one array by checking, per threshold season, each
	 * period the season shares with the array's period. The min and max chosen for the threshold
	 * reference are tested against the selected threshold groups; null means no period had valid
	 * data.
	 */
	private ThresholdWarningLevel getThresholdWarningLevel(ThresholdReferenceEnumStringType thresholdReference, String thresholdGroupId,
														   long time, ScadaVariableComplexType scadaVariableComplexType,
														   TimeSeriesArray<?> timeSeriesArray,
														   FewsTimeSeriesHeader fewsTimeSeriesHeader,
														   ThresholdValueSet thresholdValueSet) throws Exception
	{
		ThresholdWarningLevel warningLevel = null;
		for (Season season : ThresholdUtils.getThresholdSeasons(fewsTimeSeriesHeader))
		{
			for (Period period : season.getCommonPeriods(timeSeriesArray.getPeriod()))
			{
				// Only the part of the array inside the season's period is scanned for the values
				// that decide threshold crossings.
				float[] minAndMaxValue = ScadaUtils.getMinAndMaxValueForThresholdCrossings(timeSeriesArray.subArray(period), thresholdReference);

				float min = minAndMaxValue[0];
				float max = minAndMaxValue[1];
				// A period with no valid min or max adds no level.
				if (Float.isNaN(min) || Float.isNaN(max))
				{
					if (log.isDebugEnabled())
					{
						Period linkPropertyPeriod = variableStorage.getTimeSeriesSet(scadaVariableComplexType).getRelativeViewPeriod().getPeriod(time);
						log.debug("ScadaDisplay: no data available for period %s for time series: %s", linkPropertyPeriod, fewsTimeSeriesHeader);
					}
					continue;        // no valid min/max present
				}

				// select the required threshold groups.
				ThresholdGroupList thresholdGroups = ScadaUtils.determineSelectedThresholdGroups(thresholdGroupId, regionConfig.getThresholdGroups());

				// The aggregation length from the header and the current season go into the
				// crossing check.
				ThresholdWarningLevel tempWarningLevel = thresholdValueSet.getMaxWarningLevelForCrossedThresholds(min, max, fewsTimeSeriesHeader.getAggregationMillis(),
																												  thresholdGroups, false, season);

				if (warningLevel == null || tempWarningLevel.getSeverity() > warningLevel.getSeverity())
				{
					warningLevel = tempWarningLevel;
				}
			}
		}
		return warningLevel;
	}

	/**
	 * Saves fill, stroke and style, the attributes setColor may change, so threshold colours can
	 * be undone.
	 */
	private void storeOriginalConfiguredColors(Element element)
	{
		storeOriginalConfiguredAttributeValue(element, "fill", null);
		storeOriginalConfiguredAttributeValue(element, "stroke", null);
		storeOriginalConfiguredAttributeValue(element, "style", null);
	}

	/**
	 * Puts fill, stroke and style back as saved, removing any the SVG file did not have.
	 */
	private void restoreOriginalConfiguredColors(Element element)
	{
		restoreOriginalConfiguredAttributeValue(element, "fill", null);
		restoreOriginalConfiguredAttributeValue(element, "stroke", null);
		restoreOriginalConfiguredAttributeValue(element, "style", null);
	}

	/**
	 * Saves the attribute's current value once per element and name; later calls keep the first
	 * saved value, so the original survives repeated init. The map key keeps the prefixed name.
	 */
	private void storeOriginalConfiguredAttributeValue(Element element, String attributeName, String namespaceURI)
	{
		CompoundKey<Element, String> key = new CompoundKey<Element, String>(element, attributeName);
		if (!originalConfiguredAttributeValuesMap.containsKey(key))
		{
			// The prefix is cut before the DOM lookup: "xlink:href" has its colon at index 5 and
			// becomes "href", while "fill" has none, so indexOf gives -1 and substring(0) keeps
			// "fill".
			String value = element.getAttributeNS(namespaceURI, attributeName.substring(attributeName.indexOf(":") + 1));
			if (value != null && value.isEmpty())
			{
				// An absent attribute is read as an empty string, so null records that it must be
				// removed on restore.
				value = null; // '' means the attribute is not set
			}
			originalConfiguredAttributeValuesMap.put(key, value);
		}
	}

	/**
	 * Writes the saved value back, or removes the attribute when none was saved. It throws
	 * IllegalStateException when the pair was never stored, so it must only follow a matching
	 * store call.
	 */
	private void restoreOriginalConfiguredAttributeValue(Element element, String attributeName, String namespaceURI)
	{
		CompoundKey<Element, String> key = new CompoundKey<Element, String>(element, attributeName);
		if (!originalConfiguredAttributeValuesMap.containsKey(key))
		{
			throw new IllegalStateException("No original configured attribute value stored for attribute " + attributeName + " of element " + element);
		}
		String value = originalConfiguredAttributeValuesMap.get(key);
		// The same prefix stripping as in the store step, so the restore touches the attribute
		// that was read.
		attributeName = attributeName.substring(attributeName.indexOf(":") + 1);
		if (value != null)
		{
			element.setAttributeNS(namespaceURI, attributeName, value);
		}
		else
		{
			element.removeAttributeNS(namespaceURI, attributeName);
		}
	}

	/**
	 * Pairs a text component with its SVG element after checking for a duplicate id. An element
	 * that is missing, fails general init or is not a text content element is logged and left out.
	 * A duplicate id throws.
	 */
	private void initTextElement(ArrayList<String> svgElementIds, ScadaPanelComplexTypeChoiceItem item) throws Exception
	{
		TextComponentBehaviourDefinitionComplexType textComponent = item.getTextComponentBehaviourDefinition();
		String svgObjectId = textComponent.getSvgObjectId();
		// The id is claimed before the lookup, so even a component whose element is missing blocks
		// a later duplicate.
		if (svgElementIds.contains(svgObjectId))
		{
			throw configFile.error("Invalid configuration: in configuration for scadaPanel with id '%s' "
					+ "multiple component definitions refer to svg object with id '%s'.", getId(), svgObjectId);
		}
		else
		{
			svgElementIds.add(svgObjectId);
		}
		Element element = svgDocument.getElementById(svgObjectId);
		if (element == null)
		{
			log.error("Invalid configuration: svg object with id '%s' is used in configuration for scadaPanel with id '%s' "
					+ "but is not defined in svg file '%s'.", svgObjectId, getId(), svgFileName);
			return;
		}
		try
		{
			// General init runs before the type check, so an element of the wrong type still gets
			// its fews attributes and saved values but is never updated.
			initGeneralComponentBehavior(textComponent, element);
		}
		catch (Exception e)
		{
			log.error("Exception while trying to initialize svg object with id '%s' in configuration for scadaPanel with id '%s'. Message was: %s",
				svgObjectId, getId(), e);
			return;
		}
		if (!(element instanceof SVGOMTextContentElement))
		{
			log.error("Invalid configuration: svg object with id '%s' has type 'text' in configuration for scadaPanel with id '%s' "
					+ "but has another type in svg file '%s'. These two types should match, i.e. this svg object should be defined as an "
					+ "svg object of type 'text' in the svg file. An svg object of type 'text' can be a 'text', 'tspan', 'tref', "
					+ "'textPath' or an 'altGlyph' element.", svgObjectId, getId(), svgFileName);
			return;
		}
		SVGOMTextContentElement svgElement = (SVGOMTextContentElement) element;
		if (textComponent.getReplaceTags() != null)
		{
			// The tagged text is saved and the element is blanked, so the raw tags are not shown
			// before the first update fills in values.
			originalConfiguredTextContentMap.put(svgElement, svgElement.getTextContent());
			svgElement.setTextContent("");
		}
		// Only elements that passed every check reach the map that updates walk.
		svgElementsMap.put(textComponent, svgElement);
	}

    /**
     * Shape counterpart of initTextElement: the duplicate check and lookup go through getElement,
     * and the element must be an SVGGraphicsElement.
     */
    private void initShapeElement(ArrayList<String> svgElementIds, ScadaPanelComplexTypeChoiceItem item) throws Exception
	{
		ShapeComponentBehaviourDefinitionComplexType shapeComponent = item.getShapeComponentBehaviourDefinition();
        String svgObjectId = shapeComponent.getSvgObjectId();
        Element element = getElement(svgElementIds, svgObjectId);
        // A missing element has already been logged, so the component is just skipped.
        if (element == null) return;
		try
		{
            initGeneralComponentBehavior(shapeComponent, element);
		}
		catch (Exception e)
		{
			log.error("Exception while trying to initialize svg object with id '%s' in configuration for scadaPanel with id '%s'. Message was: %s",
				svgObjectId, getId(), e);
			return;
		}
		// Shapes accept any SVG graphics element, which covers more element kinds than the listed
		// shape types.
		if (!(element instanceof SVGGraphicsElement))
		{
			log.error("Invalid configuration: svg object with id '%s' has type 'shape' in configuration for scadaPanel with id '%s' "
					+ "but has another type in svg file '%s'. These two types should match, i.e. this svg object should be defined as an "
					+ "svg object of type 'shape' in the svg file. An svg object of type 'shape' can be a 'path', 'rect', 'circle', "
					+ "'ellipse', 'line', 'polyline' or 'polygon' element.", svgObjectId, getId(), svgFileName);
			return;
		}
		SVGGraphicsElement svgGraphicsElement = (SVGGraphicsElement) element;
		svgElementsMap.put(shapeComponent, svgGraphicsElement);
	}

    /**
     * Claims the id, throwing on a duplicate, then looks the element up by id; it returns null
     * after logging when the SVG has no such element.
     */
    private Element getElement(ArrayList<String> svgElementIds, String svgObjectId) throws Exception {
        if (svgElementIds.contains(svgObjectId))
        {
            throw configFile.error("Invalid configuration: in configuration for scadaPanel with id '%s' "
                    + "multiple component definitions refer to svg object with id '%s'.", getId(), svgObjectId);
        }
        else
        {
            svgElementIds.add(svgObjectId);
        }
        Element element = svgDocument.getElementById(svgObjectId);
        if (element == null)
        {
            log.error("Invalid configuration: svg object with id '%s' is used in configuration for scadaPanel with id '%s' "
                    + "but is not defined in svg file '%s'.", svgObjectId, getId(), svgFileName);
            return null;
        }
        return element;
    }

    /**
     * Marks the element for the panel and saves the originals its configured behaviours will
     * overwrite. It throws when a linked property's data limits are invalid, and the caller logs
     * that and drops the component.
     */
    private void initGeneralComponentBehavior(ComponentBehaviourDefinitionBaseComplexType component,
											  Element element) throws Exception
	{
		ComponentBehaviourDefinitionBaseComplexTypeChoice componentBehaviourDefinitionBaseComplexTypeChoice = component.getComponentBehaviourDefinitionBaseComplexTypeChoice();
		String svgObjectId = component.getSvgObjectId();
		if (svgObjectId != null)
		{
			// Tags the element with its configured id in the fews namespace declared on the root.
			element.setAttribute("fews:id", svgObjectId);
		}

		// Either a single or a double left-click action marks the element as clickable.
		if (componentBehaviourDefinitionBaseComplexTypeChoice != null && (componentBehaviourDefinitionBaseComplexTypeChoice.getLeftSingleClickAction() != null
				|| componentBehaviourDefinitionBaseComplexTypeChoice.getLeftDoubleClickAction() != null))
		{
			element.setAttribute("fews:click", "true");
		}

		if (component.getLinkPropertiesToData() != null)
		{
			// Validates the limits and saves the geometry attributes that height, width and
			// rotation updates start from.
			initLinkPropertiesToData(component.getLinkPropertiesToData(), element);
		}

		// Colours and symbol link are both saved when either threshold behaviour is set, because
		// getMaxThresholdWarningLevel restores both when a time series has no threshold value set.
		if (component.getUseThresholdWarningLevelColors() != null || component.getUseThresholdWarningLevelSymbols() != null)
		{
			storeOriginalConfiguredColors(element);
			storeOriginalConfiguredAttributeValue(element, "xlink:href", "http://www.w3.org/1999/xlink");
		}
	}

	/**
	 * Runs the init for each configured linked property, in the same order as
	 * updateLinkPropertiesToData.
	 */
	private void initLinkPropertiesToData(LinkPropertiesToDataComplexType linkPropertyToDataComplexType, Element element) throws Exception
	{
		if (linkPropertyToDataComplexType.getHeight() != null)
		{
			initLinkHeightToData(linkPropertyToDataComplexType.getHeight(), element);
		}
		if (linkPropertyToDataComplexType.getWidth() != null)
		{
			initLinkWidthToData(linkPropertyToDataComplexType.getWidth(), element);
		}
		if (linkPropertyToDataComplexType.getRotation() != null)
		{
			initLinkRotationToData(linkPropertyToDataComplexType.getRotation(), element);
		}
	}

	/**
	 * Requires dataUpperLimit greater than dataLowerLimit, so the height interpolation never
	 * divides by zero or a negative range. It then saves the height and y attributes the update
	 * scales from.
	 */
	private void initLinkHeightToData(LinkHeightToDataComplexType linkHeightToDataComplexType, Element element) throws Exception
	{
		float dataLowerLimit = linkHeightToDataComplexType.getDataLowerLimit();
		float dataUpperLimit = linkHeightToDataComplexType.getDataUpperLimit();
		if (dataUpperLimit <= dataLowerLimit)
		{
			throw configFile.error("Invalid configuration: for linkPropertyToDataValue height the dataUpperLimit (%s) should be greater "
					+ "than dataLowerLimit (%s). Please change the configuration so that dataUpperLimit is greater than dataLowerLimit.",
				dataUpperLimit, dataLowerLimit);
		}
		storeOriginalConfiguredAttributeValue(element, "height", null);
		storeOriginalConfiguredAttributeValue(element, "y", null);
	}

	/**
	 * Applies the same limit check for width and saves width and x, the values setWidth works
	 * from.
	 */
	private void initLinkWidthToData(LinkWidthToDataComplexType linkWidthToDataComplexType, Element element) throws Exception
	{
		float dataLowerLimit = linkWidthToDataComplexType.getDataLowerLimit();
		float dataUpperLimit = linkWidthToDataComplexType.getDataUpperLimit();
		if (dataUpperLimit <= dataLowerLimit)
		{
			throw configFile.error("Invalid configuration: for linkPropertyToDataValue width the dataUpperLimit (%s) should be greater "
					+ "than dataLowerLimit (%s). Please change the configuration so that dataUpperLimit is greater than dataLowerLimit.",
				dataUpperLimit, dataLowerLimit);
		}
		storeOriginalConfiguredAttributeValue(element, "width", null);
		storeOriginalConfiguredAttributeValue(element, "x", null);
	}

	/**
	 * Applies the same limit check for rotation and saves the original transform that each
	 * rotation is combined with.
	 */
	private void initLinkRotationToData(LinkRotationToDataComplexType linkRotationToDataComplexType, Element element) throws Exception
	{
		float dataLowerLimit = linkRotationToDataComplexType.getDataLowerLimit();
		float dataUpperLimit = linkRotationToDataComplexType.getDataUpperLimit();
		if (dataUpperLimit <= dataLowerLimit)
		{
			throw configFile.error("Invalid configuration: for linkPropertyToDataValue rotation the dataUpperLimit (%s) should be greater "
					+ "than dataLowerLimit (%s). Please change the configuration so that dataUpperLimit is greater than dataLowerLimit.",
				dataUpperLimit, dataLowerLimit);
		}
		// Saving only transform is enough because rotation leaves the other attributes untouched.
		storeOriginalConfiguredAttributeValue(element, "transform", null);
	}
}

/*
 * Loads the SVG file named by a SCADA panel configuration, binds each configured text, shape and
 * chart component to an SVG element by id, and then rewrites those elements from time series data
 * each time updateSvgDocumentModel is called. The constructor loads the document under a global
 * lock and then runs initialisation. Initialisation records original attribute values and text
 * content in maps. The update methods restore from, and interpolate against, those stored
 * originals, so initialisation must come before any update. Tooltip texts and rotation elements
 * flagged for animation are collected in maps that callers read through unmodifiable views. A
 * Batik graphics tree is built lazily and only for hit testing.
 */
package nl.ixvodex.fews.gui.plugin.scada;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import nl.ixvodex.fews.castor.ChartComponentBehaviourDefinitionComplexType;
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
import nl.ixvodex.fews.common.config.CastorUtils;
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
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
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
import org.apache.batik.anim.dom.SVGOMImageElement;
import org.apache.batik.anim.dom.SVGOMTextContentElement;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.DocumentLoader;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGImageElement;
import org.w3c.dom.svg.SVGSVGElement;

/**
 * Purpose: update the svg document model (tree).
 * Specifically when updating the model the elements are iterated and the attributes of the elements are updated.
 * <p/>
 */
public final class ScadaDocumentProcessor
{
	private static final Logger log = LogManager.getLogger();
	
	/**
	 * Tag delimiter handed to every Template built here, both for replaceTags text and for
	 * tooltips, so placeholders in configured text are marked with this character.
	 */
	private static final char TAG_SYMBOL = '%';
	/**
	 * Static, so SVG loading by every processor instance in the JVM is serialized; it is held only
	 * while a Batik DocumentLoader reads the file.
	 */
	private static final AutoLock GLOBAL_LOAD_DOCUMENT_LOCK = new AutoLock();
	
	private final DataStore dataStore;
	private final RegionConfig regionConfig;

	private final ScadaPanelComplexType scadaPanelComplexType;
	private final ScadaVariableStorage variableStorage;
	private final ScadaTemplateSettingsProvider scadaTemplateSettingsProvider;
	private final ConfigFile configFile;
	private final String svgFileName;
	/**
	 * Assigned once in the constructor and then changed in place by init and update; every element
	 * key in the maps below points into this document.
	 */
	private final SVGDocument svgDocument;
	
	/**
	 * Built by initSvgGraphicsModel on the first hit test; stays null if getSvgElementHitAt is
	 * never called.
	 */
	private GraphicsNode rootGraphicsNode = null; // lazy initialized (if requested)
	/**
	 * Created together with rootGraphicsNode, so dispose has something to release only after a hit
	 * test has happened.
	 */
	private BridgeContext svgBridgeContext = null; // lazy initialized (if requested Graphics model)
	/**
	 * NaN until initSvgDocumentModel parses both width and height from the root element; it stays
	 * NaN when either is missing or not numeric.
	 */
	private float documentWidth;
	private float documentHeight;
	/**
	 * Elements whose latest rotation value carries out-of-detection-range flag 3. The display
	 * animates these instead of receiving a fixed angle; entries are added or removed on every
	 * rotation update.
	 */
	private final Map<Element, LinkRotationToDataComplexType> rotationAnimatedElements = new HashMap<>();
	/**
	 * Keyed by element plus the attribute name as configured, possibly prefixed (e.g.
	 * "xlink:href"). The value is the attribute as read from the SVG file at init, or null when it
	 * was absent or empty. Lookups of keys that were never stored throw instead of returning null,
	 * because null is a meaningful stored value.
	 */
	private final Map<CompoundKey<Element, String>, String> originalConfiguredAttributeValuesMap = new HashMap<>();
	/**
	 * Raw configured text, tags included, of text elements with replaceTags. getText always parses
	 * from this stored text because the element's own content is overwritten with the last result.
	 */
	private final Map<Element, String> originalConfiguredTextContentMap = new HashMap<>();
	/**
	 * LinkedHashMap keeps configuration order, so updates run in the order the components were
	 * configured and the last one to touch a shared attribute wins.
	 */
	private final Map<ComponentBehaviourDefinitionBaseComplexType, Element> svgElementsMap = new LinkedHashMap<>();
	/**
	 * Latest resolved tooltip per element, overwritten on each update; the text is kept here and
	 * is not written into the DOM.
	 */
	private final Map<Element, String> currentToolTipTextMap = new HashMap<>();

	/**
	 * Retrieve data and create svg document. Resets the document to its initial state at initialization.
	 * @throws Exception if an error occurs
	 */
	public ScadaDocumentProcessor(ScadaPanelComplexType scadaPanelComplexType
			, ScadaVariableStorage variableStorage, DataStore dataStore, RegionConfig regionConfig
			, ScadaTemplateSettingsProvider scadaTemplateSettingsProvider
			, ConfigFile configFile) throws Exception
	{
		// NaN marks "size unknown"; initSvgDocumentModel replaces it only when the root element
		// has parseable size attributes.
		documentHeight = Float.NaN;
		documentWidth = Float.NaN;

		this.scadaPanelComplexType = scadaPanelComplexType;
		this.variableStorage = variableStorage;
		this.dataStore = dataStore;
		this.regionConfig = regionConfig;
		this.scadaTemplateSettingsProvider = scadaTemplateSettingsProvider;
		this.configFile = configFile;
		// The provider also receives the region config again before every template parse, because
		// the same provider instance is reused for all texts and tooltips.
		this.scadaTemplateSettingsProvider.setRegionConfig(this.regionConfig);
		svgFileName = this.scadaPanelComplexType.getSvgFile();
		// Order matters: loadSvgDocument reads svgFileName and calls getId, so those fields must
		// be set first. initSvgDocumentModel looks up elements in svgDocument, so it must run
		// after the load.
		svgDocument = loadSvgDocument();
		initSvgDocumentModel();
	}

	/**
	 * Return the SVG document.
	 */
	public SVGDocument getSvgDocument()
	{
		return svgDocument;
	}

	/**
	 * Return the ScadaPanel ID.
	 */
	public String getId()
	{
		return scadaPanelComplexType.getId();
	}

	/**
	 * Return the document height
	 * @return document height
	 */
	public Float getDocumentHeight()
	{
		// Returned boxed; the value is NaN when the root element lacked a usable width or height.
		return documentHeight;
	}

	/**
	 * Return the document width
	 * @return document width
	 */
	public Float getDocumentWidth()
	{
		return documentWidth;
	}

	/**
	 * Apply all changes of the SSD configuration to the svg document.
	 * Changes are applied in order of the configuration.
	 * If the configuration for the same svg object changes multiple times, implicitly the change as last in the configuration order is kept as result.
	 *
	 * @param time0 The value for the time0 tag macro used for the requested time
	 * @throws Exception if an error occurs
	 */
	public void updateSvgDocumentModel(final long time0) throws Exception
	{
		// An empty map means no component matched an SVG element, either because none were
		// configured or because init skipped them all; updates then do nothing.
		if (log.isDebugEnabled() && svgElementsMap.isEmpty())
			log.debug("No components elements are defined in the scadaPanel");

		// iterate all scadaPanelComplexTypeChoices; keep order of appearance
		for (Map.Entry<ComponentBehaviourDefinitionBaseComplexType, Element> svgComponent : svgElementsMap.entrySet())
		{
			ComponentBehaviourDefinitionBaseComplexType componentBehaviour = svgComponent.getKey();
			Element element = svgComponent.getValue();

			// Dispatches on the concrete behaviour type. The chart cast to SVGImageElement holds
			// because initChartElement registers only image elements, replacing other element
			// types with a new image.
			if (componentBehaviour instanceof TextComponentBehaviourDefinitionComplexType)
				updateTextComponentBehavior((TextComponentBehaviourDefinitionComplexType) componentBehaviour, element, time0);
			else if (componentBehaviour instanceof ShapeComponentBehaviourDefinitionComplexType)
				updateShapeComponentBehavior((ShapeComponentBehaviourDefinitionComplexType) componentBehaviour, element, time0);
			else if (componentBehaviour instanceof ChartComponentBehaviourDefinitionComplexType)
				updateChartComponentBehavior((ChartComponentBehaviourDefinitionComplexType) componentBehaviour, (SVGImageElement) element, time0);
			else
				throw configFile.error(String.format("SSD configuration contains unknown component type %s.", componentBehaviour));
		}
	}

	private void updateChartComponentBehavior(final ChartComponentBehaviourDefinitionComplexType chartComponentBehaviour, final SVGImageElement element, final long time0) throws Exception
	{
		// A fresh view per chart per update, bound to time0. When the display configures an
		// overruling relative view period, that period is resolved against time0 and replaces the
		// view's period.
		TimeSeriesView view = dataStore.createTimeSeriesView(regionConfig, time0);
		if (chartComponentBehaviour.getDisplay().getOverrulingRelativeViewPeriod() != null)
			view.setOverrulingViewPeriod(CastorUtils.createRelativePeriodFromCastor(chartComponentBehaviour.getDisplay().getOverrulingRelativeViewPeriod(), "overrulingRelativeViewPeriod", configFile).getPeriod(time0));

		// Pixel size of the rendered chart. For example, a width attribute of "120.5" with a scale
		// factor of 2 gives floor(241.0) = 241 px; without a configured factor, 1 is used. The
		// attribute must parse as a plain float or parseFloat throws.
		float scalingFactor = chartComponentBehaviour.hasImageScaleFactor() ? chartComponentBehaviour.getImageScaleFactor() : 1f;
		int width = (int) Math.floor(scalingFactor * Float.parseFloat(element.getAttribute("width")));
		int height = (int) Math.floor(scalingFactor * Float.parseFloat(element.getAttribute("height")));

		ScadaTimeSeriesChart chart = new ScadaTimeSeriesChart(chartComponentBehaviour, width, height, dataStore, regionConfig, time0, view);
		// The chart is rendered at the computed pixel size, which can be larger than the SVG slot
		// when the scale factor exceeds 1.
		BufferedImage chartImage = chart.getChartBean().getChart().createBufferedImage(width, height);
		ByteArrayOutputStream bufferedHref = new ByteArrayOutputStream();
		ImageIO.write(chartImage, "PNG", bufferedHref);
		byte[] base64ByteArray = bufferedHref.toByteArray();
		// The PNG bytes are Base64-encoded into a data URI on the xlink href, so the image is
		// embedded inline in the SVG and no external file is referenced.
		element.setAttributeNS("http://www.w3.org/1999/xlink", "href", "data:image/png;base64," + Base64.getEncoder().encodeToString(base64ByteArray));
		// Image placeholders created by initChartElement start hidden; the first successful render
		// makes them visible.
		element.setAttribute("visibility", "visible");

		if (chartComponentBehaviour.getToolTip() != null)
			updateToolTip(chartComponentBehaviour.getToolTip(), element, chartComponentBehaviour.getSvgObjectId(), time0);
	}

	/**
	 * Return element at provided svg point location.
	 * @param point svg location
	 * @return matching element
	 */
	@SuppressWarnings("unused")
	public Element getSvgElementHitAt(Point2D point)
	{
		// Lazy creation of the graphics tree on the first hit test; later calls reuse it.
		if (rootGraphicsNode == null)
			initSvgGraphicsModel();
		// The graphics node under the point is mapped back to its DOM element through the bridge
		// context built alongside the tree.
		GraphicsNode graphicsNode = rootGraphicsNode.nodeHitAt(point);
		return svgBridgeContext.getElement(graphicsNode);
    }

	/**
	 * Used by the update methods and exposed publicly. It throws IllegalStateException when the
	 * attribute was never stored during init, because a stored null already means "absent in the
	 * file".
	 */
	public String getOriginalConfiguredAttributeValue(Element svgElement, String attributeName)
	{
		CompoundKey key = new CompoundKey(svgElement, attributeName);
		if (!originalConfiguredAttributeValuesMap.containsKey(key))
			throw new IllegalStateException("No original configured attribute value stored for attribute " + attributeName + " of element " + svgElement);
		return originalConfiguredAttributeValuesMap.get(key);
	}

	public Map<Element, String> getCurrentToolTipTextMap()
	{
		// Read-only view backed by the live map, so callers see entries written by later updates.
		return Collections.unmodifiableMap(currentToolTipTextMap);
	}
	
	public Map<Element, LinkRotationToDataComplexType> getRotationAnimatedElements() 
	{
		// Read-only live view; membership changes each time updateLinkRotationToDataValue runs for
		// an element.
		return Collections.unmodifiableMap(rotationAnimatedElements);
	}

	public void dispose()
	{
		// Only the lazily built bridge context is released; the SVG document stays usable.
		if (svgBridgeContext != null)
			svgBridgeContext.dispose();
	}

	/**
	 * Initialize svg document model: constrained to non-structural model updates.
	 */
	private void initSvgDocumentModel() throws Exception
	{
		// add the fews namespace and define document width and height based on the root element
		SVGSVGElement root = svgDocument.getRootElement();
		// Without a root element, the size and namespace setup is skipped, but component
		// registration below still runs.
		if (root != null)
		{
			// Asks renderers to favour geometric precision over speed or legibility when drawing
			// text.
			root.setAttributeNS(null, "text-rendering", "geometricPrecision");

			// add the fews namespace if it does not exist
			String namespaceFEWS = root.getAttribute("xmlns:fews");
			// DOM getAttribute returns an empty string for a missing attribute, so the empty check
			// is what detects an absent declaration.
			if (namespaceFEWS == null || namespaceFEWS.isEmpty())
				root.setAttribute("xmlns:fews", "http://www.ixvodex.nl/fews");

			// get the document size from the root attributes.
			String width = root.getAttribute("width");
			String height = root.getAttribute("height");
			// If either attribute is present, both are parsed. A missing or non-numeric one throws
			// and resets both to NaN, so the size is either fully known or fully unknown; for
			// example width="800" with no height yields NaN for both.
			if (!width.isEmpty() || !height.isEmpty())
			{
				try
				{
					documentHeight = Float.parseFloat(height);
					documentWidth = Float.parseFloat(width);
				}
				catch (Exception e)
				{
					documentHeight = Float.NaN;
					documentWidth = Float.NaN;
				}
			}
			if (Float.isNaN(documentHeight) || Float.isNaN(documentWidth))
				log.warn("SSD: The configured SVG file should contain both a 'width' and 'height' attribute (in pixels) on the root element for full functionality: %s", svgFileName);
		}

		// register all configured scadaPanelComplexTypeChoiceItems in the hash map
		ArrayList<String> svgElements = new ArrayList<>();
		ScadaPanelComplexTypeChoice[] scadaPanelComplexTypeChoices = scadaPanelComplexType.getScadaPanelComplexTypeChoice();
		for (ScadaPanelComplexTypeChoice scadaPanelComplexTypeChoice : scadaPanelComplexTypeChoices)
		{
			// Checks text, then shape, then chart; a choice item holding none of the three aborts
			// init with a configuration error.
			ScadaPanelComplexTypeChoiceItem scadaPanelComplexTypeChoiceItem = scadaPanelComplexTypeChoice.getScadaPanelComplexTypeChoiceItem();
			// the registration can be done on different order depending on the scadaPanelComplexType configuration
			if (scadaPanelComplexTypeChoiceItem.getTextComponentBehaviourDefinition() != null)
				initTextElement(svgElements, scadaPanelComplexTypeChoiceItem);
			else if (scadaPanelComplexTypeChoiceItem.getShapeComponentBehaviourDefinition() != null)
				initShapeElement(svgElements, scadaPanelComplexTypeChoiceItem);
			else if (scadaPanelComplexTypeChoiceItem.getChartComponentBehaviourDefinition() != null)
				initChartElement(svgElements, scadaPanelComplexTypeChoiceItem);
			else
				throw configFile.error("SSD configuration contains unknown component type.");
		}
	}

	/**
	 * Initialize svg Graphics model: required for hit testing.
	 */
	private void initSvgGraphicsModel()
	{
		UserAgentAdapter userAgentAdapter = new UserAgentAdapter();
		DocumentLoader loader = new DocumentLoader(userAgentAdapter);
		svgBridgeContext = new BridgeContext(userAgentAdapter, loader);
		// DYNAMIC keeps the bridges bound to the DOM, so attribute changes made by later updates
		// are reflected in the tree used for hit testing.
		svgBridgeContext.setDynamicState(BridgeContext.DYNAMIC);

		GVTBuilder builder = new GVTBuilder();
		// Building also binds the bridges, which is what lets svgBridgeContext.getElement map
		// graphics nodes back to elements.
		rootGraphicsNode = builder.build(svgBridgeContext,svgDocument); // does initialize and bind bridges
	}

	/**
	 * Load SVG.
	 *
	 * @return SVG document
	*/
	private SVGDocument loadSvgDocument() throws Exception
	{
		// Looks up the SVG by name among the configured report image files. A missing name fails
		// with a message built from the panel's own config file (this.configFile), naming both the
		// svg file and the panel id. The local variable refers to the SVG's config file.
		ConfigFile configFile = ObjectUtils.requireNonNull(dataStore.getConfig().getReportImageFiles()
				.getDefaults().get(svgFileName),
				this.configFile.message("Invalid configuration: svg file with name '%s' is used in configuration for scadaPanel with id '%s' but is not present in the configuration.", svgFileName, getId()));

		// lockInterruptibly lets a waiting thread abort with an exception when interrupted instead
		// of blocking indefinitely.
		try (AutoLock lock = GLOBAL_LOAD_DOCUMENT_LOCK.lockInterruptibly())
		{
			DocumentLoader loader = new DocumentLoader(new UserAgentAdapter());
			SVGDocument svgDocument;
			try
			{
				// A config file without a backing File is read from its input stream under the
				// placeholder URI "stream"; otherwise the document is loaded by its file URI.
				if (configFile.getFile() == null)
				{
					try (InputStream inputStream = configFile.createInputStream())
					{
						svgDocument = (SVGDocument) loader.loadDocument("stream", inputStream);
					}
				}
				else
				{
					svgDocument = (SVGDocument) loader.loadDocument(configFile.getFile().toURI().toString());
				}
			}
			finally
			{
				// The loader is disposed even when loading throws; the parsed document is returned
				// after disposal.
				loader.dispose();
			}
			return svgDocument;
		}
	}

	/**
	 * Retrieve text and parse it for tags.
	 * <p/>
	 * Process replaceTags for the provided svgTextComponent.
	 * @param time0					The model-time
	 * @param textComponent			The text component behavior
	 * @param svgTextContentElement	The corresponding svg text elements
	 * @throws Exception when retrieving the time series for tag replacement fails
	 */
	private String getText(long time0, TextComponentBehaviourDefinitionComplexType textComponent, SVGOMTextContentElement svgTextContentElement) throws Exception
	{
		// preparation:
		// get the svg text content to parse
		ScadaVariableComplexType variable = textComponent.getReplaceTags().getVariable();
		// Resolves the replaceTags variable to one time series, passing panel id, object id and
		// "replaceTags" as context for messages.
		TimeSeriesArray<?> replaceTagsTimeSeries = ScadaUtils.getSingleTimeSeriesArray(variableStorage.getTimeSeriesArrays(variable), getId(), textComponent.getSvgObjectId(), "replaceTags");
		// Parses the text stored at init, not the element's current content, which holds the
		// previous result with its tags already replaced.
		String textContent = originalConfiguredTextContentMap.get(svgTextContentElement);

		// parsing
		setScadaTemplateSettingsParameterName(variable, replaceTagsTimeSeries);
		// The provider is shared state: series, time0 and region config must be set right before
		// each parse, or values left by the previous component or tooltip would be used.
		scadaTemplateSettingsProvider.setTimeSeriesArray(replaceTagsTimeSeries);
		scadaTemplateSettingsProvider.setTime0(time0);
		scadaTemplateSettingsProvider.setRegionConfig(regionConfig);
		Template template = new Template(textContent, null, IOUtils.LINE_SEPARATOR, scadaTemplateSettingsProvider, TAG_SYMBOL);
		try
		{
			// On a parse failure the raw configured text, tags included, is shown and an error is
			// logged, so one bad tag does not stop the whole update.
			return template.parseLine(textContent);
		} 
		catch (Exception e)
		{
			log.error("Exception while trying to parse configured text '%s' for svg object with id '%s' in svg file '%s'. This svg object is used in configuration for scadaPanel with id '%s'. Message was: %s"
					, textContent, textComponent.getSvgObjectId(), svgFileName, getId(), e);
			return textContent;
		}
	}

	/**
	 * Maps the variable's id to the parameter in the series header so templates can resolve
	 * parameter tags. A null series leaves the provider's previous map in place. A missing
	 * variable or id sequence installs an empty map.
	 */
	private void setScadaTemplateSettingsParameterName(ScadaVariableComplexType scadaVariable, TimeSeriesArray<?> timeSeries)
	{
		// set parameter id's for ScadaTemplateSettings
		if (timeSeries != null)
		{
			Map<String, Parameter> idParameterHashMap = new HashMap<>();
			// The header is assumed to be a FewsTimeSeriesHeader; any other header type fails this
			// cast with a ClassCastException.
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
			if (scadaVariable != null)
			{
				ScadaVariableComplexTypeSequence idSequence = scadaVariable.getScadaVariableComplexTypeSequence();
				Parameter parameterId = header.getParameter();
				if (idSequence != null)
					idParameterHashMap.putIfAbsent(idSequence.getVariableId(), parameterId);
			}
			scadaTemplateSettingsProvider.setParameters(idParameterHashMap);
		}
	}

	private void updateShapeComponentBehavior(ShapeComponentBehaviourDefinitionComplexType shapeComponentBehaviour, Element element, long time0) throws Exception
	{
		// Order of effects: link properties, then threshold colours, then threshold symbols, then
		// tooltip. Each step may change visibility, and a later step can override an earlier one.
		if (shapeComponentBehaviour.getLinkPropertiesToData() != null)
			updateLinkPropertiesToData(shapeComponentBehaviour.getLinkPropertiesToData(), element, shapeComponentBehaviour.getSvgObjectId(), time0);

		if (shapeComponentBehaviour.getUseThresholdWarningLevelColors() != null)
			updateThresholdWarningLevelColors(shapeComponentBehaviour.getUseThresholdWarningLevelColors(), element, time0);

		if (shapeComponentBehaviour.getUseThresholdWarningLevelSymbols() != null)
			updateThresholdWarningLevelSymbols(shapeComponentBehaviour.getUseThresholdWarningLevelSymbols(), element, time0);

		// Update tool tip
		if (shapeComponentBehaviour.getToolTip() != null)
			updateToolTip(shapeComponentBehaviour.getToolTip(), element, shapeComponentBehaviour.getSvgObjectId(), time0);
	}

	private void updateTextComponentBehavior(TextComponentBehaviourDefinitionComplexType textComponentBehaviour, Element element, long time0) throws Exception
	{
		if (textComponentBehaviour.getLinkPropertiesToData() != null)
			updateLinkPropertiesToData(textComponentBehaviour.getLinkPropertiesToData(), element, textComponentBehaviour.getSvgObjectId(), time0);

		if (textComponentBehaviour.getUseThresholdWarningLevelColors() != null)
			updateThresholdWarningLevelColors(textComponentBehaviour.getUseThresholdWarningLevelColors(), element, time0);

		if (textComponentBehaviour.getUseThresholdWarningLevelSymbols() != null)
			updateThresholdWarningLevelSymbols(textComponentBehaviour.getUseThresholdWarningLevelSymbols(), element, time0);

		if (textComponentBehaviour.getReplaceTags() != null)
		{
			// set text
			SVGOMTextContentElement svgOMTextContentElement = (SVGOMTextContentElement) element;
			// The cast holds because initTextElement registers only SVGOMTextContentElement
			// instances.
			svgOMTextContentElement.setTextContent(getText(time0, textComponentBehaviour, svgOMTextContentElement));
		}

		// Update tool tip
		if (textComponentBehaviour.getToolTip() != null)
			updateToolTip(textComponentBehaviour.getToolTip(), element, textComponentBehaviour.getSvgObjectId(), time0);
	}

	/**
	 * Without a variable, the configured text is used as is, with any tags left unparsed. With a
	 * variable, it is parsed like replaceTags text, and on failure it falls back to the raw text.
	 * The result goes only into currentToolTipTextMap.
	 */
	private void updateToolTip(ScadaToolTipComplexType toolTipComplexType, Element element, String svgObjectId, long time0) throws Exception
	{
		String configuredToolTip = toolTipComplexType.getToolTipText();
		String toolTipText;
		if (toolTipComplexType.getVariable() == null)
		{
			toolTipText = configuredToolTip;
		}
		else
		{
			ScadaVariableComplexType variable = toolTipComplexType.getVariable();
			TimeSeriesArray<?> timeSeries = ScadaUtils.getSingleTimeSeriesArray(variableStorage.getTimeSeriesArrays(variable), getId(), svgObjectId, "toolTip");

			// apply template to parse the configured text
			setScadaTemplateSettingsParameterName(variable, timeSeries);
			scadaTemplateSettingsProvider.setTimeSeriesArray(timeSeries);
			scadaTemplateSettingsProvider.setTime0(time0);
			scadaTemplateSettingsProvider.setRegionConfig(regionConfig);
			Template template = new Template(configuredToolTip, null, IOUtils.LINE_SEPARATOR, scadaTemplateSettingsProvider, TAG_SYMBOL);
			try
			{
				toolTipText = template.parseLine(configuredToolTip);
			} catch (Exception e)
			{
				toolTipText = configuredToolTip;
				log.error("Exception while trying to parse configured toolTip text '%s' for svg object with id '%s' in configuration for scadaPanel with id '%s'. Message was: %s", toolTipText, svgObjectId, getId(), e);
			}
		}
		currentToolTipTextMap.put(element, toolTipText);
	}

	/**
	 * Update svg attributes (height, width, rotation) of the provided element based on a set of predefined
	 * threshold values that defines which svg height, width values or rotation corresponds with which data values.
	 *
	 * @param linkPropertiesToDataComplexType The Height to Data Configuration Element
	 * @param element the element to update
	 * @param svgObjectId of the referenced element
	 * @param time0 The model time
	 * @throws Exception if an error occurs
	 */
	private void updateLinkPropertiesToData(final LinkPropertiesToDataComplexType linkPropertiesToDataComplexType, Element element, String svgObjectId, long time0) throws Exception
	{
		//Update Height
		LinkHeightToDataComplexType heightToData = linkPropertiesToDataComplexType.getHeight();
		// Height, width and rotation are applied independently; a failure of one to find data
		// hides the element, and a later one that succeeds makes it visible again.
		if (heightToData != null)
			updateLinkHeightToDataValue(heightToData, element, svgObjectId, time0);

		//Update Width
		LinkWidthToDataComplexType widthToData = linkPropertiesToDataComplexType.getWidth();
		if (widthToData != null)
			updateLinkWidthToDataValue(widthToData, element, svgObjectId, time0);

		//Update Rotation
		LinkRotationToDataComplexType rotationToData = linkPropertiesToDataComplexType.getRotation();
		if (rotationToData != null)
			updateLinkRotationToDataValue(rotationToData, element, svgObjectId, time0);
	}

	private void updateLinkHeightToDataValue(LinkHeightToDataComplexType heightToData, Element element, String svgObjectId, long time0) throws Exception
	{
		//Get Data Value
		ScadaVariableComplexType heightToDataVariable = heightToData.getVariable();

		// getTimeSeriesArray already hid the element and logged when it returns null.
		TimeSeriesArray<?> timeSeries = getTimeSeriesArray(element, svgObjectId, "linkHeightToDataValue", heightToDataVariable);
		if (timeSeries == null)
			return;

		// getDataValue has already hidden the element for a NaN value; returning here keeps the
		// last set height.
		float dataValue = getDataValue(element, time0, heightToDataVariable, timeSeries);
		if (Float.isNaN(dataValue))
			return;

		//get limits
		float dataLowerLimit = heightToData.getDataLowerLimit();
		float dataUpperLimit = heightToData.getDataUpperLimit();
		float heightLowerLimit = (float) heightToData.getHeightLowerLimit();
		float heightUpperLimit = (float) heightToData.getHeightUpperLimit();

		//Interpolate height based on datavalue
		float height;
		// Clamped linear interpolation. For example, with data limits 0..10, height limits 20..120
		// and value 2.5, the scale is 100 / 10 = 10, so the height is 20 + 2.5 * 10 = 45. Values
		// at or below 0 give 20, and values at or above 10 give 120. initLinkHeightToData
		// guarantees deltaData is positive.
		if (dataValue <= dataLowerLimit)
			height = heightLowerLimit;
		else if (dataValue >= dataUpperLimit)
			height = heightUpperLimit;
		else
		{
			float deltaData = dataUpperLimit - dataLowerLimit;
			float deltaHeight = heightUpperLimit - heightLowerLimit;
			float scaleFactor = deltaHeight / deltaData;
			height = heightLowerLimit + (dataValue - dataLowerLimit) * scaleFactor;
		}

		//validity check
		if (Float.isNaN(height) || Float.isInfinite(height) || height < 0)
		{
			if (log.isDebugEnabled())
			{
				Period period = variableStorage.getTimeSeriesSet(heightToDataVariable).getRelativeViewPeriod().getPeriod(time0);
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
				log.debug("SSD: calculated height (%s) not valid for period %s for time series: %s", height, period, header);
			}
			element.setAttributeNS(null, "visibility", "hidden");
			return;
		}

		// The original height and y from the file are passed so that anchoring is computed from
		// the file's geometry rather than from the previous update's result. Both were stored by
		// initLinkHeightToData and must parse as floats.
		float configuredHeight = Float.parseFloat(getOriginalConfiguredAttributeValue(element, "height"));
		float configuredY = Float.parseFloat(getOriginalConfiguredAttributeValue(element, "y"));
		ScadaUtils.setHeight(element, height, heightToData.getAnchorPoint(), configuredHeight, configuredY);
		// Visibility is set explicitly because an earlier update may have hidden the element.
		element.setAttributeNS(null, "visibility", "visible");
	}

	private float getDataValue(Element element, long time0, ScadaVariableComplexType dataVariable, TimeSeriesArray<?> timeSeries) throws Exception
	{
		// Uses the last reliable or doubtful value over the whole array; -1 (none found) becomes
		// NaN.
		int index = TimeSeriesUtils.indexOfLastReliableOfDoubtful( timeSeries, 0,  timeSeries.size() );
		// A found value may itself be NaN; both cases take the hide branch below.
		float dataValue = index == -1 ? Float.NaN : timeSeries.getValue(index);

		//Check if this data is available
		if (Float.isNaN(dataValue))
		{
			if (log.isDebugEnabled())
			{
				Period period = variableStorage.getTimeSeriesSet(dataVariable).getRelativeViewPeriod().getPeriod(time0);
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
				log.debug("SSD: no data available for period %s for time series: %s", period, header);
			}
			// The element is hidden but the NaN value is still returned, so each caller decides
			// whether to continue.
			element.setAttributeNS(null, "visibility", "hidden");
		}

		return dataValue;
	}

	/**
	 * Returns the single series for the variable. A null or empty result hides the element and
	 * returns null, which every link-property caller treats as "stop here".
	 */
	private TimeSeriesArray<?> getTimeSeriesArray(Element element, String svgObjectId, final String elementName, final ScadaVariableComplexType dataVariable) throws Exception
	{
		TimeSeriesArray<?> timeSeries = ScadaUtils.getSingleTimeSeriesArray(variableStorage.getTimeSeriesArrays(dataVariable)
				, getId(), svgObjectId, elementName);
		if (timeSeries == null || timeSeries.isEmpty())
		{
			if (log.isDebugEnabled())
			{
				TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(dataVariable);
				log.debug("SSD: no data available for time series: %s", timeSeriesSet);
			}
			element.setAttributeNS(null, "visibility", "hidden");
			return null;
		}
		return timeSeries;
	}

	private void updateLinkWidthToDataValue(LinkWidthToDataComplexType widthToData, Element element, String svgObjectId, long time0) throws Exception
	{
		//Get Data Value
		ScadaVariableComplexType widthToDataVariable = widthToData.getVariable();

		TimeSeriesArray<?> timeSeries = getTimeSeriesArray(element, svgObjectId, "linkWidthToDataValue", widthToDataVariable);
		if (timeSeries == null)
			return;

		// A NaN data value fails both comparisons below, falls into the interpolation and gives a
		// NaN width, which the validity check then hides.
		float dataValue = getDataValue(element, time0, widthToDataVariable, timeSeries);

		//get limits
		float dataLowerLimit = widthToData.getDataLowerLimit();
		float dataUpperLimit = widthToData.getDataUpperLimit();
		float widthLowerLimit = (float) widthToData.getWidthLowerLimit();
		float widthUpperLimit = (float) widthToData.getWidthUpperLimit();
		
		//Interpolate width based on datavalue
		float width;
		// Clamped linear interpolation. For example, with data limits 0..100, width limits 10..50
		// and value 25, the scale is 40 / 100 = 0.4, so the width is 10 + 25 * 0.4 = 20.
		if (dataValue <= dataLowerLimit)
			width = widthLowerLimit;
		else if (dataValue >= dataUpperLimit)
			width = widthUpperLimit;
		else
		{
			float deltaData = dataUpperLimit - dataLowerLimit;
			float deltaWidth = widthUpperLimit - widthLowerLimit;
			float scaleFactor = deltaWidth / deltaData;
			width = widthLowerLimit + (dataValue - dataLowerLimit) * scaleFactor;
		}

		//validity check
		if (Float.isNaN(width) || Float.isInfinite(width) || width < 0)
		{
			if (log.isDebugEnabled())
			{
				Period period = variableStorage.getTimeSeriesSet(widthToDataVariable).getRelativeViewPeriod().getPeriod(time0);
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
				log.debug("SSD: calculated width (%s) not valid for period %s for time series: %s", width, period, header);
			}
			element.setAttributeNS(null, "visibility", "hidden");
			return;
		}

		// The original width and x from the file are the reference for anchoring, so repeated
		// updates do not accumulate changes.
		float configuredWidth = Float.parseFloat(getOriginalConfiguredAttributeValue(element, "width"));
		float configuredX = Float.parseFloat(getOriginalConfiguredAttributeValue(element, "x"));
		ScadaUtils.setWidth(element, width, widthToData.getAnchorPoint(), configuredWidth, configuredX);
		element.setAttributeNS(null, "visibility", "visible");
	}

	private void updateLinkRotationToDataValue(LinkRotationToDataComplexType rotationToData, Element element, String svgObjectId, long time0) throws Exception
	{
		//Get Data Value
		ScadaVariableComplexType dataVariable = rotationToData.getVariable();

		TimeSeriesArray<?> timeSeries = getTimeSeriesArray(element, svgObjectId, "linkRotationToDataValue", dataVariable);
		if (timeSeries == null)
			return;

		// get the last reliable/doubtful or last varying value
		int index = Math.max(TimeSeriesUtils.indexOfLastReliableOfDoubtful(timeSeries, 0, timeSeries.size()),
				timeSeries.indexOfPreviousVarying(timeSeries.size() - 1, true));
		// With no usable index, the flag is treated as 0, so the element is not registered for
		// animation.
		byte outOfDetectionRangeFlag = index == -1 ? 0 : timeSeries.getOutOfDetectionRangeFlag( index );
		// flag 3 marks a value that should be animated
		if (outOfDetectionRangeFlag == 3)
		{
			// get element for animation by scada display every hearth beat
			rotationAnimatedElements.put( element, rotationToData );
			element.setAttributeNS(null, "visibility", "visible");
			return ;
		}
		else
		{
			// Removal means an element stops being animated as soon as its latest value no longer
			// carries the flag.
			rotationAnimatedElements.remove( element );
		}

		float dataValue = index == -1 ? Float.NaN : timeSeries.getValue( index);
		// log
		if (Float.isNaN(dataValue))
		{
			if (log.isDebugEnabled())
			{
				Period period = variableStorage.getTimeSeriesSet(dataVariable).getRelativeViewPeriod().getPeriod(time0);
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
				log.debug("SSD: no data available for period %s for time series: %s", period, header);
			}
			element.setAttributeNS(null, "visibility", "hidden");
			return ;
		}
		//get limits
		float dataLowerLimit = rotationToData.getDataLowerLimit();
		float dataUpperLimit = rotationToData.getDataUpperLimit();
		float rotationLowerLimit = rotationToData.getRotationLowerLimit();
		float rotationUpperLimit = rotationToData.getRotationUpperLimit();

		//Interpolate translate based on datavalue
		float rotationAngle;
		// Clamped linear interpolation. For example, with data limits 0..10, rotation limits 0..90
		// and value 4, the scale is 9, so the angle is 36. Negative angles are allowed, which is
		// why only NaN and infinity are rejected below.
		if (dataValue <= dataLowerLimit)
			rotationAngle = rotationLowerLimit;
		else if (dataValue >= dataUpperLimit)
			rotationAngle = rotationUpperLimit;
		else
		{
			float deltaData = dataUpperLimit - dataLowerLimit;
			float deltaTranslation = rotationUpperLimit - rotationLowerLimit;
			float scaleFactor = deltaTranslation / deltaData;
			rotationAngle = rotationLowerLimit + (dataValue - dataLowerLimit) * scaleFactor;
		}

		// check for valid values
		if (Float.isNaN(rotationAngle) || Float.isInfinite(rotationAngle))
		{
			if (log.isDebugEnabled())
			{
				TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(dataVariable);
				Period period = timeSeriesSet.getRelativeViewPeriod().getPeriod(time0);
				log.debug("SSD: calculated rotation angle (%s) not valid for period %s for time series: %s", rotationAngle, period, timeSeriesSet);

			}
			element.setAttributeNS(null, "visibility", "hidden");
			return ;
		}
		// modify the rotation by the configured rotation
		String configuredTransform = getOriginalConfiguredAttributeValue(element, "transform");
		ScadaUtils.addRotationToTransformAttribute(element, rotationAngle, rotationToData.getAnchorPointX(), rotationToData.getAnchorPointY(), configuredTransform);
		element.setAttributeNS(null, "visibility", "visible");
	}

	private void updateThresholdWarningLevelColors(UseThresholdWarningLevelColorsComplexType thresholdColorSettings, Element element, long time0) throws Exception
	{
		// Restoring first clears any colour set by the previous update, so a level that drops back
		// to none returns the element to its file colours.
		restoreOriginalConfiguredColors(element);

		ScadaVariableComplexType[] dataVariables = thresholdColorSettings.getVariable();
		ThresholdReferenceEnumStringType thresholdReference = thresholdColorSettings.getThresholdReference();
		final String thresholdGroupId = thresholdColorSettings.getThresholdGroupId();
		final ThresholdWarningLevel maxWarningLevelForCrossedThresholds = getMaxThresholdWarningLevel(dataVariables, thresholdReference, thresholdGroupId, element, time0);

		// Both null (nothing evaluated) and NONE leave the file colours in place.
		if (maxWarningLevelForCrossedThresholds == null || maxWarningLevelForCrossedThresholds == ThresholdWarningLevel.NONE)
			restoreOriginalConfiguredColors(element);
		else // if not null
			ScadaUtils.setColor(element, thresholdColorSettings.getColorType(), maxWarningLevelForCrossedThresholds.getColor());
	}

	private void updateThresholdWarningLevelSymbols(UseThresholdWarningLevelSymbolsComplexType thresholdSymbolSettings, Element element, long time0) throws Exception
	{
		// The symbol reference is reset to the file's value before evaluation for the same reason
		// the colours are reset; the prefixed key "xlink:href" maps to local name "href" in the
		// XLink namespace.
		restoreOriginalConfiguredAttributeValue(element, "xlink:href", "http://www.w3.org/1999/xlink");
		ScadaVariableComplexType[] dataVariables = thresholdSymbolSettings.getVariable();
		ThresholdReferenceEnumStringType thresholdReference = thresholdSymbolSettings.getThresholdReference();
		String thresholdGroupId = thresholdSymbolSettings.getThresholdGroupId();
		ThresholdWarningLevel maxWarningLevelForCrossedThresholds = getMaxThresholdWarningLevel(dataVariables, thresholdReference, thresholdGroupId, element, time0);
		if (maxWarningLevelForCrossedThresholds == null || maxWarningLevelForCrossedThresholds == ThresholdWarningLevel.NONE)
			restoreOriginalConfiguredAttributeValue(element, "xlink:href", "http://www.w3.org/1999/xlink");
		else // if not null
			ScadaUtils.setSymbolId(element, maxWarningLevelForCrossedThresholds.getSymbolId());
	}

	/**
	 * Evaluates every series of every variable and keeps the level with the highest severity; ties
	 * keep the first found because the comparison is strict. A null series ends that variable's
	 * series loop, and so does a missing threshold value set, which also restores colours and
	 * symbol. Empty series are skipped. The result is null when nothing was evaluated.
	 */
	private ThresholdWarningLevel getMaxThresholdWarningLevel(ScadaVariableComplexType[] dataVariables, ThresholdReferenceEnumStringType thresholdReference, String thresholdGroupId, Element element, long time0) throws Exception
	{
		ThresholdWarningLevel maxWarningLevel = null;
		for (final ScadaVariableComplexType variable : dataVariables)
		{
			// A variable can resolve to several series; each one contributes to the maximum.
			TimeSeriesArray<?>[] timeSeries = variableStorage.getTimeSeriesArrays(variable).toArray();
			for (TimeSeriesArray<?> series : timeSeries)
			{
				if (series == null)
				{
					TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variable);
					log.warn("SSD: invalid time series set: %s", timeSeriesSet);
					break;
				}
				if (series.isEmpty())
				{
					log.debug("SSD: no data available for time series: %s", series);
					continue;
				}
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) series.getHeader();
				ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
				if (thresholdValueSet == null)
				{
					log.warn("SSD: no applicable thresholdValueSet found for time series: %s", header);
					// Both colours and symbol are restored here, which relies on init storing both
					// whenever either threshold feature is configured.
					restoreOriginalConfiguredColors(element);
					restoreOriginalConfiguredAttributeValue(element, "xlink:href", "http://www.w3.org/1999/xlink");
					break;
				}

				ThresholdWarningLevel maxThresholdWarningLevel = getThresholdWarningLevel(thresholdReference
						, thresholdGroupId, time0, variable, series, header, thresholdValueSet);
				if (maxThresholdWarningLevel != null && (maxWarningLevel == null || maxThresholdWarningLevel.getSeverity() > maxWarningLevel.getSeverity()))
					maxWarningLevel = maxThresholdWarningLevel;
			}
		}
		return maxWarningLevel;
	}

	/**
	 * For each threshold season of the header, the series period is split into the periods it
	 * shares with that season. Each sub-series is reduced to a min and max for the threshold
	 * reference, and the value set reports the highest level crossed within that season. The
	 * double cast adapts the returned raw set to Set<Season>.
	 */
	@SuppressWarnings("unchecked")
	private ThresholdWarningLevel getThresholdWarningLevel(ThresholdReferenceEnumStringType thresholdReference
			, String thresholdGroupId, long time0, ScadaVariableComplexType variable, TimeSeriesArray<?> series
			, FewsTimeSeriesHeader header, ThresholdValueSet thresholdValueSet)
	throws Exception
	{
		ThresholdWarningLevel maxThresholdWarningLevel = null;
		for (Season season : (Set<Season>) (Set) ThresholdUtils.getThresholdSeasons(header))
		{
			final Period[] commonPeriods = season.getCommonPeriods(series.getPeriod());
			for (Period commonPeriod : commonPeriods)
			{
				TimeSeriesArray<?> commonSeries = series.subArray(commonPeriod);
				float[] minAndMaxValue = ScadaUtils.getMinAndMaxValueForThresholdCrossings(commonSeries, thresholdReference);
				float minValue = minAndMaxValue[0];
				float maxValue = minAndMaxValue[1];
				// A sub-period without values is skipped with a debug message and does not affect
				// the maximum.
				if (Float.isNaN(minValue) || Float.isNaN(maxValue))
				{
					if (log.isDebugEnabled())
					{
						Period period = variableStorage.getTimeSeriesSet(variable).getRelativeViewPeriod().getPeriod(time0);
						log.debug("ScadaDisplay: no data available for period %s for time series: %s", period, header);
					}
				}
				else // not NaN
				{
					// The selected groups depend only on the group id and the region config, so
					// the result is the same for every period.
					ThresholdGroupList thresholdGroups = ScadaUtils.determineSelectedThresholdGroups(thresholdGroupId, regionConfig.getThresholdGroups());
					ThresholdWarningLevel maxThresholdWarningLevelInPeriod = thresholdValueSet.getMaxWarningLevelForCrossedThresholds(minValue, maxValue, header.getAggregationMillis(), thresholdGroups, false, season);
					if (maxThresholdWarningLevel == null || maxThresholdWarningLevelInPeriod.getSeverity() > maxThresholdWarningLevel.getSeverity())
					{
						maxThresholdWarningLevel = maxThresholdWarningLevelInPeriod;
					}
				}
			}
		}
		return maxThresholdWarningLevel;
	}

	/**
	 * Colour can come from a fill or stroke attribute or from the style attribute, so all three
	 * are snapshotted.
	 */
	private void storeOriginalConfiguredColors(Element element)
	{
		storeOriginalConfiguredAttributeValue(element, "fill", null);
		storeOriginalConfiguredAttributeValue(element, "stroke", null);
		storeOriginalConfiguredAttributeValue(element, "style", null);
	}

	/**
	 * Undoes any colour written by ScadaUtils.setColor in any of the three places it can live.
	 */
	private void restoreOriginalConfiguredColors(Element element)
	{
		restoreOriginalConfiguredAttributeValue(element, "fill", null);
		restoreOriginalConfiguredAttributeValue(element, "stroke", null);
		restoreOriginalConfiguredAttributeValue(element, "style", null);
	}

	/**
	 * Stores only on the first call for a key, so later calls keep the value from the file even if
	 * the attribute was modified in between. The prefix is stripped for the lookup ("xlink:href"
	 * is read as "href" in the given namespace), but the key keeps the full name.
	 */
	private void storeOriginalConfiguredAttributeValue(Element svgElement, String attributeName, String namespace)
	{
		CompoundKey key = new CompoundKey(svgElement, attributeName);
		if (!originalConfiguredAttributeValuesMap.containsKey(key))
		{
			String defaultValue = svgElement.getAttributeNS(namespace, attributeName.substring(attributeName.indexOf(':') + 1)); // if value is not defined returns empty string
			// An empty string, which DOM returns for a missing attribute, is stored as null so
			// that restore removes the attribute rather than setting it empty.
			if (defaultValue != null && defaultValue.isEmpty()) defaultValue = null;
			originalConfiguredAttributeValuesMap.put(key, defaultValue);
		}
	}

	/**
	 * A stored null removes the attribute, so attributes added by updates disappear. A key that
	 * was never stored throws IllegalStateException, meaning every restore must be preceded by a
	 * store during init.
	 */
	private void restoreOriginalConfiguredAttributeValue(Element svgElement, String attributeName, String namespace)
	{
		// is defined if caller first called storeOriginal..

		CompoundKey key = new CompoundKey(svgElement, attributeName);
		if (!originalConfiguredAttributeValuesMap.containsKey(key))
			throw new IllegalStateException("No original configured attribute value stored for attribute " + attributeName + " of element " + svgElement);
		String defaultValue = originalConfiguredAttributeValuesMap.get(key);

		// restore attribute
		attributeName = attributeName.substring(attributeName.indexOf(':') + 1);
		if (defaultValue != null)
			svgElement.setAttributeNS(namespace, attributeName, defaultValue);
		else // if original is not defined
			svgElement.removeAttributeNS(namespace, attributeName);
	}

	private void initTextElement(ArrayList<String> svgElements, ScadaPanelComplexTypeChoiceItem scadaPanelComplexTypeChoiceItem) throws Exception
	{
		TextComponentBehaviourDefinitionComplexType textComponent = scadaPanelComplexTypeChoiceItem.getTextComponentBehaviourDefinition();
		String svgObjectId = textComponent.getSvgObjectId();
		// getElement claims the id before the type checks below, so a second component using the
		// same id is rejected even if the first one is then skipped.
		Element element = getElement(svgElements, svgObjectId);
		if (element == null)
			return;
		// A type mismatch is logged and the component is skipped, not thrown, so the rest of the
		// panel still initialises.
		if (!(element instanceof SVGOMTextContentElement))
		{
			log.error("Invalid configuration: svg object with id '%s' has type 'text' in configuration for scadaPanel with id '%s' but has another type in svg file '%s'." +
							" These two types should match, i.e. this svg object should be defined as an svg object of type 'text' in the svg file." +
							" An svg object of type 'text' can be a 'text', 'tspan', 'tref', 'textPath' or an 'altGlyph' element."
					, svgObjectId, getId(), svgFileName);
			return;
		}
		SVGOMTextContentElement svgTextContentElement = (SVGOMTextContentElement) element;

		try
		{
			// Failures here are logged and the component is left unregistered, so it never
			// receives updates.
			initGeneralComponentBehavior(textComponent, element);
		}
		catch (Exception e)
		{
			log.error("Exception while trying to initialize svg object with id '%s' in configuration for scadaPanel with id '%s'. Message was: %s", svgObjectId, getId(), e);
			return;
		}

		// if defined init linkPropertiesToData
		if (textComponent.getLinkPropertiesToData() != null)
			initLinkPropertiesToData(textComponent.getLinkPropertiesToData(), element);

		// this applies both to use threshold colors and use threshold symbols
		if (textComponent.getUseThresholdWarningLevelColors() != null || textComponent.getUseThresholdWarningLevelSymbols() != null)
		{
			// Both colours and href are stored whenever either threshold feature is configured,
			// because getMaxThresholdWarningLevel restores both when a threshold value set is
			// missing.
			storeOriginalConfiguredColors(element);
			storeOriginalConfiguredAttributeValue(element, "xlink:href", "http://www.w3.org/1999/xlink");
		}

		if (textComponent.getReplaceTags() != null)
		{
			// store configured text
			originalConfiguredTextContentMap.put(svgTextContentElement, svgTextContentElement.getTextContent());
			// erase text content until the tags are replaced
			svgTextContentElement.setTextContent("");
		}
		svgElementsMap.put(textComponent, svgTextContentElement);
	}

	private void initShapeElement(ArrayList<String> svgElements, ScadaPanelComplexTypeChoiceItem scadaPanelComplexTypeChoiceItem) throws Exception
	{
		ShapeComponentBehaviourDefinitionComplexType shapeComponent = scadaPanelComplexTypeChoiceItem.getShapeComponentBehaviourDefinition();
		String svgObjectId = shapeComponent.getSvgObjectId();
		Element element = getElement(svgElements, svgObjectId);
		if (element == null)
			return;
		// SVGGraphicsElement covers shapes, but also other drawable elements such as groups and
		// images, so the accepted set is wider than the message lists.
		if (!(element instanceof SVGGraphicsElement))
		{
			log.error("Invalid configuration: svg object with id '%s' has type 'shape' in configuration for scadaPanel with id '%s' but has another type in svg file '%s'." +
							" These two types should match, i.e. this svg object should be defined as an svg object of type 'shape' in the svg file." +
							" An svg object of type 'shape' can be a 'path', 'rect', 'circle', 'ellipse', 'line', 'polyline' or 'polygon' element."
					, svgObjectId, getId(), svgFileName);
			return;
		}
		SVGGraphicsElement graphicsElement = (SVGGraphicsElement) element;

		try
		{
			initGeneralComponentBehavior(shapeComponent, element);
		}
		catch (Exception e)
		{
			log.error("Exception while trying to initialize svg object with id '%s' in configuration for scadaPanel with id '%s'. Message was: %s", svgObjectId, getId(), e);
			return;
		}
		// if defined init linkPropertiesToData
		if (shapeComponent.getLinkPropertiesToData() != null)
			initLinkPropertiesToData(shapeComponent.getLinkPropertiesToData(), element);

		// this applies both to use threshold colors and use threshold symbols
		if (shapeComponent.getUseThresholdWarningLevelColors() != null || shapeComponent.getUseThresholdWarningLevelSymbols() != null)
		{
			storeOriginalConfiguredColors(element);
			storeOriginalConfiguredAttributeValue(element, "xlink:href", "http://www.w3.org/1999/xlink");
		}
		// Only elements that passed every check are registered; skipped ones never appear in
		// updateSvgDocumentModel.
		svgElementsMap.put(shapeComponent, graphicsElement);
	}

	private void initChartElement(ArrayList<String> svgElements, ScadaPanelComplexTypeChoiceItem scadaPanelComplexTypeChoiceItem) throws Exception
	{
		ChartComponentBehaviourDefinitionComplexType chartComponent = scadaPanelComplexTypeChoiceItem.getChartComponentBehaviourDefinition();
		String svgObjectId = chartComponent.getSvgObjectId();
		Element element = getElement(svgElements, svgObjectId);
		if (element == null)
			return;

		try
		{
			// General behaviour is applied before the compatibility check, so fews attributes are
			// set on the element even when it is then rejected.
			initGeneralComponentBehavior(chartComponent, element);
		}
		catch (Exception e)
		{
			log.error("Exception while trying to initialize svg object with id '%s' in configuration for scadaPanel with id '%s'. Message was: %s"
					, svgObjectId, getId(), e);
			return;
		}

		// Any SVG element with x, y, width and height is accepted; other attributes are not needed
		// because they are not copied to the image.
		if (!(element instanceof SVGElement && element.hasAttribute("width") && element.hasAttribute("height") && element.hasAttribute("x") && element.hasAttribute("y")))
		{
			log.error("Invalid configuration: svg object with id '%s' has type 'chart' in configuration for scadaPanel with id '%s' but has an incompatible type in svg file '%s'." +
							" Any element type that has width, height, x and y attributes can be used, i.e. this svg object should typically be defined as an svg object of type 'rect' or 'img' element."
					, svgObjectId, getId(), svgFileName);
			return;
		}

		SVGImageElement imageElement;
		if (element instanceof SVGImageElement)
			imageElement = (SVGImageElement) element;
		else
		{
			// A non-image element is replaced by a new image element that copies only id, width,
			// height and x/y. It starts hidden until the first chart render.
			imageElement = (SVGOMImageElement) svgDocument.createElementNS("http://www.w3.org/2000/svg", "image");
			imageElement.setAttribute("id", element.getAttribute("id"));
			imageElement.setAttribute("width", element.getAttribute("width"));
			imageElement.setAttribute("height", element.getAttribute("height"));
			imageElement.setAttribute("x", element.getAttribute("x"));
			imageElement.setAttribute("y", element.getAttribute("y"));
			imageElement.setAttribute("visibility", "hidden");
			// The "data:," URI keeps the href valid but empty until updateChartComponentBehavior
			// writes the PNG.
			imageElement.setAttributeNS("http://www.w3.org/1999/xlink", "href", "data:,"); // empty data uri as placeholder until the chart is drawn
			Node parentNode = element.getParentNode();
			// replaceChild keeps the new image at the old element's position in its parent, so
			// drawing order is preserved.
			parentNode.replaceChild(imageElement, element);
		}
		svgElementsMap.put(chartComponent, imageElement);
	}

	/**
	 * A duplicate id throws a configuration error, aborting the whole panel, whereas an id missing
	 * from the SVG is only logged and returns null so that component alone is skipped.
	 */
	private Element getElement(ArrayList<String> svgElements, String svgObjectId) throws Exception
	{
		if (svgElements.contains(svgObjectId))
			throw configFile.error("Invalid configuration: in configuration for scadaPanel with id '%s' multiple component definitions refer to svg object with id '%s'.", getId(), svgObjectId);
		svgElements.add(svgObjectId);
		Element element = svgDocument.getElementById(svgObjectId);
		if (element == null)
		{
			log.error("Invalid configuration: svg object with id '%s' is used in configuration for scadaPanel with id '%s' but is not defined in svg file '%s'."
					, svgObjectId, getId(), svgFileName);
			return null;
		}
		return element;
	}

	/**
	 * Marks the element with fews:id, and sets fews:click to "true" when a left single or double
	 * click action is configured. These attributes use the fews prefix whose namespace is declared
	 * on the root at init.
	 */
	private void initGeneralComponentBehavior(ComponentBehaviourDefinitionBaseComplexType componentBehaviour, Element element) throws Exception
	{
		ComponentBehaviourDefinitionBaseComplexTypeChoice componentBehaviourDefinitionBaseComplexTypeChoice =
				componentBehaviour.getComponentBehaviourDefinitionBaseComplexTypeChoice();
		String svgObjectId = componentBehaviour.getSvgObjectId();
		if (svgObjectId != null)
			element.setAttribute("fews:id", svgObjectId);
		// for now the mouse click action setting is just a boolean value
		if (componentBehaviourDefinitionBaseComplexTypeChoice != null && (
				componentBehaviourDefinitionBaseComplexTypeChoice.getLeftSingleClickAction() != null ||
				componentBehaviourDefinitionBaseComplexTypeChoice.getLeftDoubleClickAction() != null))
			element.setAttribute("fews:click", "true");
	}

	/**
	 * Each configured property validates its limits and snapshots the attributes its update step
	 * will later read as originals.
	 */
	private void initLinkPropertiesToData(LinkPropertiesToDataComplexType linkPropertiesToDataComplexType, Element element) throws Exception
	{
		LinkHeightToDataComplexType heightToData = linkPropertiesToDataComplexType.getHeight();
		if (heightToData != null)
			initLinkHeightToData(heightToData, element);

		LinkWidthToDataComplexType widthToData = linkPropertiesToDataComplexType.getWidth();
		if (widthToData != null)
			initLinkWidthToData(widthToData, element);

		LinkRotationToDataComplexType rotationToData = linkPropertiesToDataComplexType.getRotation();
		if (rotationToData != null)
			initLinkRotationToData(rotationToData, element);
	}

	/**
	 * Rejecting upper <= lower keeps the update's deltaData positive, so the interpolation never
	 * divides by zero or reverses. Height and y are stored for anchoring.
	 */
	private void initLinkHeightToData(LinkHeightToDataComplexType heightToData, Element element) throws Exception
	{
		//Check the data limit properties
		float dataLowerLimit = heightToData.getDataLowerLimit();
		float dataUpperLimit = heightToData.getDataUpperLimit();

		if (dataUpperLimit <= dataLowerLimit)
			throw configFile.error("Invalid configuration: for linkPropertyToDataValue height the dataUpperLimit (%s) should be greater than dataLowerLimit (%s)." +
					" Please change the configuration so that dataUpperLimit is greater than dataLowerLimit."
					, dataUpperLimit, dataLowerLimit);

		storeOriginalConfiguredAttributeValue(element, "height", null);
		storeOriginalConfiguredAttributeValue(element, "y", null);
	}

	/**
	 * Same rule as for height: upper <= lower is rejected; width and x are stored as the reference
	 * geometry for updates.
	 */
	private void initLinkWidthToData(LinkWidthToDataComplexType widthToData, Element element) throws Exception
	{
		//Check the data limits
		float dataLowerLimit = widthToData.getDataLowerLimit();
		float dataUpperLimit = widthToData.getDataUpperLimit();

		if (dataUpperLimit <= dataLowerLimit)
			throw configFile.error("Invalid configuration: for linkPropertyToDataValue width the dataUpperLimit (%s) should be greater than dataLowerLimit (%s)." +
					" Please change the configuration so that dataUpperLimit is greater than dataLowerLimit."
					, dataUpperLimit, dataLowerLimit);

		storeOriginalConfiguredAttributeValue(element, "width", null);
		storeOriginalConfiguredAttributeValue(element, "x", null);
	}

	/**
	 * Same limit rule; the original transform is stored so that each rotation is applied on top of
	 * the file's transform.
	 */
	private void initLinkRotationToData(LinkRotationToDataComplexType rotationToData, Element element) throws Exception
	{
		//Check the data limit properties
		float dataLowerLimit = rotationToData.getDataLowerLimit();
		float dataUpperLimit = rotationToData.getDataUpperLimit();

		if (dataUpperLimit <= dataLowerLimit)
			throw configFile.error("Invalid configuration: for linkPropertyToDataValue rotation the dataUpperLimit (%s) should be greater than dataLowerLimit (%s)." +
					" Please change the configuration so that dataUpperLimit is greater than dataLowerLimit."
					, dataUpperLimit, dataLowerLimit);

		storeOriginalConfiguredAttributeValue(element, "transform", null);
	}
}

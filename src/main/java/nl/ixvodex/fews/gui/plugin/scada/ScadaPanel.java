/*
 * Shows one configured SVG drawing in a Swing panel and keeps chosen SVG elements in step with
 * time series data and user actions. The constructor builds date and number formats, resolves the
 * SVG either to a file or to a DOM parsed from configuration bytes, and loads it into a dynamic
 * Batik canvas. Each completed rendering stores the canvas UpdateManager and calls updateModel,
 * which queues work on Batik's update thread. The first queued pass binds configured components to
 * elements by id, saves original attributes and registers click and tool tip listeners. Every pass
 * then applies heights, threshold colours, tool tips and tag-replaced text.
 */
package nl.ixvodex.fews.gui.plugin.scada;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.JPanel;

import nl.ixvodex.fews.castor.ComponentBehaviourDefinitionBaseComplexType;
import nl.ixvodex.fews.castor.ComponentBehaviourDefinitionBaseComplexTypeChoice;
import nl.ixvodex.fews.castor.LinkHeightToDataComplexType;
import nl.ixvodex.fews.castor.LinkPropertiesToDataComplexType;
import nl.ixvodex.fews.castor.OpenDisplayComplexType;
import nl.ixvodex.fews.castor.OpenTimeSeriesDisplayComplexType;
import nl.ixvodex.fews.castor.OpenTimeSeriesEditorComplexType;
import nl.ixvodex.fews.castor.ReplaceTagsComplexType;
import nl.ixvodex.fews.castor.RunWorkflowComplexType;
import nl.ixvodex.fews.castor.ScadaDateFormatComplexType;
import nl.ixvodex.fews.castor.ScadaDisplayComplexType;
import nl.ixvodex.fews.castor.ScadaNumberFormatComplexType;
import nl.ixvodex.fews.castor.ScadaPanelActionComplexType;
import nl.ixvodex.fews.castor.ScadaPanelComplexType;
import nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoice;
import nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.ScadaToolTipComplexType;
import nl.ixvodex.fews.castor.ScadaVariableComplexType;
import nl.ixvodex.fews.castor.ShapeComponentBehaviourDefinitionComplexType;
import nl.ixvodex.fews.castor.SwitchToScadaPanelComplexType;
import nl.ixvodex.fews.castor.TextComponentBehaviourDefinitionComplexType;
import nl.ixvodex.fews.castor.UseThresholdWarningLevelColorsComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ReportImageDescriptor;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.gui.plugin.scada.listeners.SetToolTipTextEventListener;
import nl.ixvodex.fews.gui.plugin.scada.listeners.SwitchToScadaPanelEventListener;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.batik.bridge.UpdateManager;
import org.apache.batik.anim.dom.SVGGraphicsElement;
import org.apache.batik.anim.dom.SVGOMTextContentElement;
import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.apache.batik.swing.gvt.GVTTreeRendererListener;
import org.apache.batik.util.RunnableQueue;
import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.exolab.castor.xml.ValidationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGSVGElement;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * GUI component of the SCADADisplay, that represents a single SVG panel.
 */
public class ScadaPanel extends JPanel {
	
    /**
     * Logger used by this class.
     */
    private static final Logger log = Logger.getLogger(ScadaPanel.class);
    
    /**
     * Button associated with this mouse event during rendering. This is the predefined constant BUTTON1 of the SVG specification.
     * 
     * @see org.w3c.dom.events.MouseEvent#getButton()
     */
    private static final short SVG_EVENT_LEFT_MOUSE_BUTTON = 0;
    
    /**
     * Prefix of *.svg file tag keywords
     */
    private static final char TAG_SYMBOL = '%';    
    
    /**
     * SVG canvas.
     */
    private JSVGCanvas svgCanvas = null;
    
    /**
     * Update manager of the SVG canvas.
     */
    private UpdateManager updateManager = null;
    
    /**
     * Flag indicating whether the document model has been initialized.
     */
    private boolean initialized = false;
    
    /**
     * Configuration data model storing configuration for SVG panel.
     */
    private final ScadaPanelComplexType scadaPanelComplexType;
    
    /**
     * Storage providing the time series data for the configured variables.
     */
    private ScadaVariableStorage variableStorage = null;
    
    /**
     * SCADA display.
     */
    private ScadaDisplay scadaDisplay = null;
    
    /**
     * Fews environment instance holding a lot of general information.
     */
    private final FewsEnvironment environment;
    
    /**
     * Name of the svg file to be displayed.
     */
    private String svgFileName = null;
    
    /**
     * Svg file to be displayed.
     */
    private File svgFile = null;
    
    /**
     * Document defined in the svg file to be displayed.
     */
    private Document svgFileDocument = null;    
    
    /**
     * Provides ScadaDisplay settings to the Template class
     */
    private ScadaTemplateSettingsProvider scadaTemplateSettingsProvider = null;
    
    /**
     * The original configured attribute values.
     */
    private HashMap<CompoundKey<Element, String>, String> originalConfiguredAttributeValuesMap = new HashMap<CompoundKey<Element, String>, String>();    
    
    /**
     * The original configured text content.
     */
    private HashMap<Element, String> originalConfiguredTextContentMap = new HashMap<Element, String>();
    
    /**
     * The svg components to be displayed.
     */
    // Use a LinkedHashMap because the order is important for drawing correctly (objects that are drawn later can overlap objects that are drawn earlier).
    private LinkedHashMap<ComponentBehaviourDefinitionBaseComplexType, Element> svgElementsMap = new LinkedHashMap<ComponentBehaviourDefinitionBaseComplexType, Element>();    
    
    /**
     * The tool tips that should currently be shown for the components.
     */
    private HashMap<Element, String> currentToolTipTextMap = new HashMap<Element, String>();
    
    /**
     * SetToolTipText event listener.
     */
    private SetToolTipTextEventListener setToolTipTextEventListener = null;    
    
    /**
     * RemoveToolTip event listener.
     */
    private RemoveToolTipEventListener removeToolTipEventListener = null;  
    
    /**
     * Creates new scada panel.
     */
    public ScadaPanel(ScadaPanelComplexType scadaPanelComplexType, ScadaVariableStorage variableStorage, ScadaDisplay scadaDisplay, FewsEnvironment environment, ScadaDisplayComplexType scadaDisplayComplexType) throws ValidationException, DataStoreException, SAXException, IOException {
        // All five arguments are required, and each null check runs before any field is assigned,
        // so a null argument fails fast with IllegalArgumentException and no partly set-up panel
        // is returned.
        if (scadaPanelComplexType == null) {
            throw new IllegalArgumentException("scadaPanelComplexType is null.");
        }
        if (variableStorage == null) {
            throw new IllegalArgumentException("scadaVariableStorage is null.");
        }
        if (scadaDisplay == null) {
            throw new IllegalArgumentException("scadaDisplay is null.");
        }
        if (environment == null) {
            throw new IllegalArgumentException("environment is null.");
        }
        if (scadaDisplayComplexType == null) {
            throw new IllegalArgumentException("scadaDisplayComplexType is null.");
        }
        this.scadaPanelComplexType = scadaPanelComplexType;
        // variableStorage is used in two ways: it supplies time series arrays when the document is
        // updated, and it supplies time series sets for click actions and debug messages.
        this.variableStorage = variableStorage;
        this.scadaDisplay = scadaDisplay;
        this.environment = environment;
        // The order matters. Formats are built first, then initSvgFile sets either svgFile or
        // svgFileDocument, and initGUI loads whichever of the two is set. Errors from finding or
        // parsing the SVG propagate out of the constructor.
        initScadaTemplateSettingsProvider(environment, scadaDisplayComplexType, scadaDisplay);
        initSvgFile();
        initGUI();       
    } 
    
    /**
     * Initializes the ScadaTemplateSettingsProvider object.
     */
    private void initScadaTemplateSettingsProvider(FewsEnvironment environment, ScadaDisplayComplexType scadaDisplayComplexType, ScadaDisplay scadaDisplay) {
    	// Date formats are keyed by their configured id and kept in configuration order. On a
    	// duplicate id the first definition is kept, and each later one is only logged and
    	// skipped.
    	LinkedHashMap<String, DateFormat> dateFormatsMap = new LinkedHashMap<String, DateFormat>();
    	for(ScadaDateFormatComplexType dateFormatComplexType :  scadaDisplayComplexType.getDateFormat()) {
    		String dateFormatId = dateFormatComplexType.getId();
    		if(dateFormatsMap.containsKey(dateFormatId)) {
    			log.error("Invalid configuration for ScadaDisplay '" + scadaDisplay.getTitle() + "'. Multiple dateFormats defined with id '" + dateFormatId + "'. Please change ScadaDisplay configuration so that each dateFormat has a unique id.");
    		} else {
    			
    			try {
    				// When no time zone is configured, the format falls back to GMT. The US locale
    				// keeps names and symbols independent of the default locale. A
    				// ValidationException from the time zone conversion drops only this one format
    				// and is logged.
    				TimeZone timeZone = dateFormatComplexType.getTimeZone() != null ? CastorUtils.createTimeZoneFromCastor(dateFormatComplexType.getTimeZone(), DateUtils.GMT) : DateUtils.GMT;    				
    				dateFormatsMap.put(dateFormatId, FastDateFormat.getInstance(dateFormatComplexType.getDateTimePattern(), timeZone, Locale.US, null));    				
    			}
    			catch (ValidationException e) {
    				log.error("ValidationException while initializing ScadaPanel with id '" + getId() + "'. Message was: " + e.getMessage(), e);
    			}
    		}
    	}
    	    	
    	LinkedHashMap<String, MessageFormat> numberFormatsMap = new LinkedHashMap<String, MessageFormat>();
    	for(ScadaNumberFormatComplexType numberFormatComplexType :  scadaDisplayComplexType.getNumberFormat()) {
    		String numberFormatId = numberFormatComplexType.getId();
    		if(numberFormatsMap.containsKey(numberFormatId)) {    			
    			log.error("Invalid configuration for ScadaDisplay '" + scadaDisplay.getTitle() + "'. Multiple numberFormats defined with id '" + numberFormatId + "'. Please change ScadaDisplay configuration so that each numberFormat has a unique id.");    			
    		} else {    			
    			// Number patterns are compiled as MessageFormat patterns with the US locale.
    			// Duplicate ids are handled the same way as date formats: the first definition
    			// wins. An invalid pattern makes the MessageFormat constructor throw
    			// IllegalArgumentException, which is not caught here.
    			MessageFormat numberFormat = new MessageFormat(numberFormatComplexType.getPattern(), Locale.US);
    			numberFormatsMap.put(numberFormatId, numberFormat);
    		}
    	}
    	
    	// A single provider is shared by every template parse in this panel. handleToolTip and the
    	// replaceTags branch each set its current time series just before they parse.
    	scadaTemplateSettingsProvider = new ScadaTemplateSettingsProvider(environment, dateFormatsMap, numberFormatsMap);
    }
    
    private void initSvgFile() throws ValidationException, SAXException, IOException, DataStoreException {
        // Load the svg file.
        svgFileName = scadaPanelComplexType.getSvgFile();
        // The SVG is looked up among the default report image files by its configured name. A name
        // that is not present is a configuration error and aborts construction with
        // ValidationException.
        ConfigFile svgConfigFile = environment.getDataStore().getConfig().getReportImageFiles().getDefaults().get(new ReportImageDescriptor(svgFileName));
        if (svgConfigFile == null) {
            throw new ValidationException("Invalid configuration: svg file with name '" + svgFileName + "' is used in configuration for scadaPanel with id '" + getId() + "' but is not present in the configuration.");
        } else if (svgConfigFile.getFile() != null) {
            // The SVG configuration file is a file.
            svgFile = svgConfigFile.getFile();
        } else {
            // The SVG configuration file is a byte[]. Parse the file text to an xml document. 
            String svgFileText = IOUtils.readText(svgConfigFile.getBytes(), svgFileName);             
            // When the configuration holds the SVG as bytes, the text is decoded with
            // IOUtils.readText and parsed with Xerces. The resulting DOM is later handed straight
            // to the canvas instead of a URI.
            DOMParser domParser = new DOMParser();
            // Do not resolve external entities.
            domParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            domParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Parse failures surface as SAXException or IOException and propagate out of the
            // constructor.
            domParser.parse(new InputSource(new StringReader(svgFileText)));
            svgFileDocument = domParser.getDocument();
        }
    }
    
    /**
     * Initializes the GUI.
     */
    private void initGUI() {
        setLayout(new BorderLayout());
        svgCanvas = new JSVGCanvas();
        // ALWAYS_DYNAMIC makes Batik treat the document as dynamic. That gives the canvas the
        // UpdateManager and the DOM event dispatch that updateModel and the click and tool tip
        // listeners rely on.
        svgCanvas.setDocumentState(JSVGCanvas.ALWAYS_DYNAMIC);
        // Both tool tip listeners are created once and shared by every element that has a tool
        // tip. The set listener receives currentToolTipTextMap, the same map handleToolTip fills,
        // so tip text can change on each update without registering listeners again.
        setToolTipTextEventListener = new SetToolTipTextEventListener(currentToolTipTextMap, svgCanvas);
        removeToolTipEventListener = new RemoveToolTipEventListener(svgCanvas);
        svgCanvas.addGVTTreeRendererListener(new GVTTreeRendererListener() {
            public void gvtRenderingCancelled(GVTTreeRendererEvent event) {};
            // Completed rendering is the first point at which the canvas offers an UpdateManager.
            // Storing it here is what allows updateModel to schedule work, and the call right
            // after it performs the first data binding. This runs after every completed rendering,
            // not only the first.
            public void gvtRenderingCompleted(GVTTreeRendererEvent event) {
                updateManager = svgCanvas.getUpdateManager();
                updateModel();
            };
            public void gvtRenderingFailed(GVTTreeRendererEvent event) {};
            public void gvtRenderingPrepare(GVTTreeRendererEvent event) {};
            public void gvtRenderingStarted(GVTTreeRendererEvent event) {};
        });
        // A file-backed SVG is loaded by URI; otherwise the DOM parsed in initSvgFile is set
        // directly. Loading continues in the background, so element binding happens later, from
        // gvtRenderingCompleted.
        if (svgFile != null) {
            svgCanvas.setURI(svgFile.toURI().toString());
        } else {
            svgCanvas.setDocument(svgFileDocument);
        }
        // Marks the element bindings as not yet built, so the first updateSvgDocumentModel call
        // runs initSvgDocumentModel against the loaded document.
        initialized = false;
        add(svgCanvas, BorderLayout.CENTER);
    }
    
    /**
     * Returns the name of this ScadaPanel.
     * 
     * @return the name of this ScadaPanel.
     */
    @Override
    public String toString() {
        String displayName = scadaPanelComplexType.getName();
        // A null or empty configured name falls back to the panel id for the display label.
        if (displayName == null || displayName.isEmpty()) {
            displayName = getId();
        }
        return displayName;
    }
    
    /**
     * Returns the id of this ScadaPanel.
     * 
     * @return the id of this ScadaPanel.
     */
    public String getId() {
        return scadaPanelComplexType.getId();
    }
    
    /**
     * Returns the node id of this ScadaPanel.
     * 
     * @return the node id of this scadaPanel.
     */
    public String getSegmentNodeId() {
        return scadaPanelComplexType.getNodeId();
    }    
    
    /**
     * Updates the ScadaPanel model thread safe.
     * 
     * @return boolean indicating whether the model was updated.
     */
    public boolean updateModel() {
        // Until the first rendering completes, and after dispose, there is no UpdateManager, so
        // nothing is scheduled. The false result tells callers the update was skipped, for example
        // a refresh requested while the SVG is still loading.
        if (updateManager == null) {
            return false;
        }
        RunnableQueue updateRunnableQueue = updateManager.getUpdateRunnableQueue();
        // Changes to a dynamic Batik document go through the update manager's queue, so they don't
        // interleave with rendering. invokeLater returns at once, so a true result means the
        // update was queued, not that it has finished. Checked and runtime exceptions are logged
        // inside the task.
        updateRunnableQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    updateSvgDocumentModel();
                } catch (ValidationException e) {
                    log.error("ValidationException while trying to update ScadaPanel with id '" + getId() + "'. Message was: " + e.getMessage(), e);
                } catch (DataStoreException e) {
                    log.error("DataStoreException while trying to update ScadaPanel with id '" + getId() + "'. Message was: " + e.getMessage(), e);
                } catch (Exception e) {
                    log.error("Exception while trying to update ScadaPanel with id '" + getId() + "'. Message was: " + e.getMessage(), e);
                }
            }
        });
        return true;
    }
    
    /**
     * Updates the svg document model.
     */
    private void updateSvgDocumentModel() throws ValidationException, DataStoreException {
        // Binding is done lazily, once, on the update thread after rendering, because it needs
        // svgCanvas.getSVGDocument(). If initSvgDocumentModel throws, initialized stays false and
        // the next update runs it again.
        if (!initialized) {
            initSvgDocumentModel();
            initialized = true;
        }
        // The LinkedHashMap keeps configuration order. General behaviour (height, threshold
        // colours, tool tip) is applied first for each component, then type-specific behaviour,
        // which only text components have.
        for (Map.Entry<ComponentBehaviourDefinitionBaseComplexType, Element> entry : svgElementsMap.entrySet()) {
            ComponentBehaviourDefinitionBaseComplexType componentComplexType = entry.getKey();
            Element element = entry.getValue();
            handleGeneralComponentBehavior(componentComplexType, element);
            if (componentComplexType instanceof TextComponentBehaviourDefinitionComplexType) {
                TextComponentBehaviourDefinitionComplexType textComponentComplexType = (TextComponentBehaviourDefinitionComplexType)componentComplexType;
                // The cast holds because initSvgDocumentModel only stores text definitions
                // together with SVGOMTextContentElement values.
                SVGOMTextContentElement textElement = (SVGOMTextContentElement)element;
                if (textComponentComplexType.getReplaceTags() != null) {
                    ReplaceTagsComplexType replaceTagsComplexType = textComponentComplexType.getReplaceTags();
                    ScadaVariableComplexType variableComplexType = replaceTagsComplexType.getVariable();
                    TimeSeriesArrays timeSeriesArrays = variableStorage.getTimeSeriesArrays(variableComplexType);
                    // ScadaUtils.getSingleTimeSeriesArray reduces the variable's arrays to the
                    // single array used here. It receives the panel id, the svg object id and the
                    // feature name "replaceTags" along with the arrays.
                    TimeSeriesArray timeSeriesArray = ScadaUtils.getSingleTimeSeriesArray(timeSeriesArrays, getId(), textComponentComplexType.getSvgObjectId(), "replaceTags");
                    // The template is always parsed from the text captured at binding time, never
                    // from the current content. This means tags replaced in an earlier update are
                    // evaluated again each time instead of being lost. The map has an entry
                    // exactly when replaceTags is configured.
                    String originalText = originalConfiguredTextContentMap.get(textElement);
                    
                    // The shared provider must receive this series before the Template is built
                    // and parsed. A later handleToolTip or replaceTags call replaces it, so the
                    // value only holds for this parse.
                    scadaTemplateSettingsProvider.setTimeSeriesArray(timeSeriesArray);                    
                    Template template = new Template(originalText, null, scadaTemplateSettingsProvider, TAG_SYMBOL);
                    String newText;
                    try {
                    	newText = template.parseLine(originalText);                        
                    } catch (Exception e) {
                        log.error("Exception while trying to parse configured text '" + originalText + "' for svg object with id '" + componentComplexType.getSvgObjectId() + "' in svg file '" + svgFileName + "'. This svg object is used in configuration for scadaPanel with id '" + getId() + "'. Message was: " + e.getMessage(), e);
                        // If parsing fails, the element shows the raw configured text, tags
                        // included, rather than keeping the result of an earlier update.
                        newText = originalText;
                    }
                    textElement.setTextContent(newText);
                }
            } else if (componentComplexType instanceof ShapeComponentBehaviourDefinitionComplexType) {
                // No special actions to perform.
            } else {
                // initSvgDocumentModel only puts text and shape definitions into svgElementsMap.
                throw new ValidationException("ScadaDisplay configuration contains unknown component type.");
            }
        }
    }    
    
    /**
     * Handles the update for general component behavior. 
     */
    private void handleGeneralComponentBehavior(ComponentBehaviourDefinitionBaseComplexType componentComplexType, Element element) throws ValidationException, DataStoreException {
        // Each behaviour is optional and independent, so one component may combine a data-linked
        // height, threshold colours and a tool tip. An exception from any of them leaves this
        // method and ends the current update pass in the queued task's handler.
        if (componentComplexType.getLinkPropertiesToData() != null) {
            handleLinkPropertiesToData(componentComplexType.getLinkPropertiesToData(), element, componentComplexType.getSvgObjectId());
        }
        if (componentComplexType.getUseThresholdWarningLevelColors() != null) {
        	handleThresholdWarningLevelColors(componentComplexType.getUseThresholdWarningLevelColors(), element, componentComplexType.getSvgObjectId());
        }
        if (componentComplexType.getToolTip() != null) {
            handleToolTip(componentComplexType.getToolTip(), element, componentComplexType.getSvgObjectId());
        }
    }
    
    /**
     * Handles the update for tool tip. 
     */
    private void handleToolTip(ScadaToolTipComplexType toolTipComplexType, Element element, String svgObjectId) throws ValidationException, DataStoreException {        
        // Without a variable, the configured text is used as is. With a variable, the text is a
        // template filled from that variable's series. The result is stored per element, and the
        // shared mouseover listener shows it on the next hover.
        String originalText = toolTipComplexType.getToolTipText();
        String newText;
        if (toolTipComplexType.getVariable() == null) {
            newText = originalText;
        } else {
            ScadaVariableComplexType variableComplexType = toolTipComplexType.getVariable();
            TimeSeriesArrays timeSeriesArrays = variableStorage.getTimeSeriesArrays(variableComplexType);
            TimeSeriesArray timeSeriesArray = ScadaUtils.getSingleTimeSeriesArray(timeSeriesArrays, getId(), svgObjectId, "toolTip");

            scadaTemplateSettingsProvider.setTimeSeriesArray(timeSeriesArray);                    
            Template template = new Template(originalText, null, scadaTemplateSettingsProvider, TAG_SYMBOL);
            try {
            	newText = template.parseLine(originalText);                        
            } catch (Exception e) {
                log.error("Exception while trying to parse configured toolTip text '" + originalText + "' for svg object with id '" + svgObjectId + "' in configuration for scadaPanel with id '" + getId() + "'. Message was: " + e.getMessage(), e);
                newText = originalText;
            }
        }
        // The map entry is replaced on every update, so a tool tip always reflects the most recent
        // pass.
        currentToolTipTextMap.put(element, newText);
    }
    
    /**
     * Handles the update for link properties to data.
     */
    private void handleLinkPropertiesToData(LinkPropertiesToDataComplexType linkPropertiesToDataComplexType, Element element, String svgObjectId) throws ValidationException, DataStoreException {
        if (linkPropertiesToDataComplexType.getHeight() != null) {
            handleLinkHeightToDataValue(linkPropertiesToDataComplexType.getHeight(), element, svgObjectId);
        }        
    }
    
    /**
     * Handles the update for height linked to the data.
     */
    @SuppressWarnings({"UnnecessaryLocalVariable"})
    private void handleLinkHeightToDataValue(LinkHeightToDataComplexType complexType, Element element, String svgObjectId) throws ValidationException, DataStoreException {
        // The element is hidden when there is no series, no usable value, or a computed height
        // that is NaN, infinite or negative. Otherwise it is resized from its original geometry
        // and made visible.
        ScadaVariableComplexType variableComplexType = complexType.getVariable();
        TimeSeriesArrays timeSeriesArrays = variableStorage.getTimeSeriesArrays(variableComplexType);
        TimeSeriesArray timeSeriesArray = ScadaUtils.getSingleTimeSeriesArray(timeSeriesArrays, getId(), svgObjectId, "linkHeightToDataValue");
        if (timeSeriesArray == null || timeSeriesArray.isEmpty()) {
            if (log.isDebugEnabled()) {
                // The time series set is only looked up for the message when debug logging is
                // enabled, so ordinary updates skip that lookup.
                TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variableComplexType);
                log.debug("ScadaDisplay: no data available for time series: " + timeSeriesSet);
            }
            element.setAttributeNS(null, "visibility", "hidden");
            return;
        }
        // Asks the array for an index starting from its last position. An index of -1 is turned
        // into NaN, so "no index" and "NaN value" share the hidden branch below.
        int index = timeSeriesArray.indexOfPreviousReliableOrDoubtful(timeSeriesArray.size() - 1, true);
        float dataValue = index == -1 ? Float.NaN : timeSeriesArray.getValue(index);
        if (Float.isNaN(dataValue)) {
            if (log.isDebugEnabled()) {
                TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variableComplexType);
                Period absolutePeriod = timeSeriesSet.getRelativeViewPeriod().getPeriod(environment.getTimeZero());
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
                log.debug("ScadaDisplay: no data available for period " + absolutePeriod + " for time series: " + header);
            }
            element.setAttributeNS(null, "visibility", "hidden");
            return;
        }        
        // initLinkHeightToData has already rejected data limits where the upper limit is not
        // greater than the lower one. Only components that pass that check reach svgElementsMap,
        // so the slope below never divides by zero.
        float dataLowerLimit = complexType.getDataLowerLimit();
        float dataUpperLimit = complexType.getDataUpperLimit();
        float heightLowerLimit = (float)complexType.getHeightLowerLimit(); 
        float heightUpperLimit = (float)complexType.getHeightUpperLimit();        
        
        float newHeight;
        // Values outside the data range clamp to the nearest height limit. Example: data limits
        // 0..10 and height limits 20..100 with value 2.5 give slope 80/10 = 8, deltaX 2.5 and
        // height 20 + 2.5*8 = 40. A value of -3 gives 20, and a value of 14 gives 100.
        if (dataValue <= dataLowerLimit) {
            newHeight = heightLowerLimit;
        } else if (dataValue >= dataUpperLimit) {
            newHeight = heightUpperLimit;
        } else {
            float slope = (heightUpperLimit - heightLowerLimit) / (dataUpperLimit - dataLowerLimit); 
            float deltaX = dataValue - dataLowerLimit; 
            newHeight = heightLowerLimit + deltaX * slope;      
        }
        // A height that is NaN, infinite or negative cannot be drawn, so the element is hidden,
        // the same as with missing data.
        if (Float.isNaN(newHeight) || Float.isInfinite(newHeight) || newHeight < 0) {
            if (log.isDebugEnabled()) {
                TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variableComplexType);
                Period absolutePeriod = timeSeriesSet.getRelativeViewPeriod().getPeriod(environment.getTimeZero());
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
                log.debug("ScadaDisplay: calculated height (" + newHeight + ") not valid for period " + absolutePeriod + " for time series: " + header);
            }
            element.setAttributeNS(null, "visibility", "hidden");
            return;
        }
        // Height and y are read from the values saved at binding time, not from the current
        // attributes, so repeated updates always scale from the original geometry. Both values,
        // together with the configured anchor point, go to ScadaUtils.setHeight.
        float originalHeight = Float.parseFloat(getOriginalConfiguredAttributeValue(element, "height"));
        float originalY = Float.parseFloat(getOriginalConfiguredAttributeValue(element, "y"));
        ScadaUtils.setHeight(element, newHeight, complexType.getAnchorPoint(), originalHeight, originalY);
        // Visibility has to be set back explicitly because an earlier update may have hidden this
        // element.
        element.setAttributeNS(null, "visibility", "visible");
    }
    
    /**
     * Handles the update for colors based on the data value and threshold warning levels.
     */
    private void handleThresholdWarningLevelColors(UseThresholdWarningLevelColorsComplexType complexType, Element element, String svgObjectId) throws ValidationException, DataStoreException {       
        // Only the first configured variable is used for colouring.
        ScadaVariableComplexType variableComplexType = complexType.getVariable()[0];
        TimeSeriesArrays timeSeriesArrays = variableStorage.getTimeSeriesArrays(variableComplexType);
        TimeSeriesArray timeSeriesArray = ScadaUtils.getSingleTimeSeriesArray(timeSeriesArrays, scadaPanelComplexType.getId(), svgObjectId, "useThresholdWarningLevelColors");
        // Every case that yields no warning colour restores the colours saved at binding time: no
        // data, no threshold value set, NaN min or max, or severity 0. A warning colour from an
        // earlier update therefore never stays behind.
        if (timeSeriesArray == null || timeSeriesArray.isEmpty()) {
            if (log.isDebugEnabled()) {
                TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variableComplexType);
                log.debug("ScadaDisplay: no data available for time series: " + timeSeriesSet);
            }
            restoreOriginalConfiguredColors(element);
            return;
        }
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
        // The threshold value set comes from the series header. Without one, no warning level can
        // be determined.
        ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();        
        if (thresholdValueSet == null) {
            log.warn("ScadaDisplay: no applicable thresholdValueSet found for time series: " + header);
            restoreOriginalConfiguredColors(element);
            return;
        }
        
        // ScadaUtils returns a two-element array, [min, max], of values to test against
        // thresholds, chosen according to the configured threshold reference. NaN in either slot
        // means there is nothing to compare.
        float[] minAndMaxValue = ScadaUtils.getMinAndMaxValueForThresholdCrossings(timeSeriesArray, complexType.getThresholdReference());
        float minValue = minAndMaxValue[0];
        float maxValue = minAndMaxValue[1];         
        if (Float.isNaN(minValue) || Float.isNaN(maxValue)) {
        	if (log.isDebugEnabled()) {
        		TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variableComplexType);
        		Period absolutePeriod = timeSeriesSet.getRelativeViewPeriod().getPeriod(environment.getTimeZero());            
        		log.debug("ScadaDisplay: no data available for period " + absolutePeriod + " for time series: " + header);
        	}
        	restoreOriginalConfiguredColors(element);
        	return;
        }
        
        RegionConfig regionConfig = environment.getDataStore().getConfig().getDefaultRegionConfig();
        // Threshold groups are selected from the default region's groups using the configured
        // group id. The value set then reports the most severe warning level crossed by the
        // min..max range within those groups.
        ThresholdGroupList selectedThresholdGroups = ScadaUtils.determineSelectedThresholdGroups(complexType.getThresholdGroupId(), regionConfig.getThresholdGroups());
        int maxWarningLevelSeverity = thresholdValueSet.getMaxWarningLevelForCrossedThresholds(minValue, maxValue, selectedThresholdGroups);          
        // Severity 0 means no selected threshold was crossed, so the original colours come back.
        // Any other severity is looked up in the region's warning levels, and its colour is
        // applied using the configured colour type.
        if (maxWarningLevelSeverity == 0) {
            restoreOriginalConfiguredColors(element);
        } else {
            ThresholdWarningLevel maxWarningLevel = regionConfig.getThresholdWarningLevels().getThresholdWarningLevel(maxWarningLevelSeverity);
            ScadaUtils.setColor(element, complexType.getColorType(), maxWarningLevel.getColor());
        }
        
    }   
    
    /**
     * Stores the currently configured colors of the element.
     */
    private void storeOriginalConfiguredColors(Element element) {
        // Fill, stroke and style are all saved. restoreOriginalConfiguredColors touches exactly
        // the same three attributes, and throws IllegalStateException for any it finds unsaved.
        storeOriginalConfiguredAttributeValue(element, "fill");
        storeOriginalConfiguredAttributeValue(element, "stroke");
        storeOriginalConfiguredAttributeValue(element, "style");
    }    
    
    /**
     * Restores the original configured colors of the element.
     */
    private void restoreOriginalConfiguredColors(Element element) {
        restoreOriginalConfiguredAttributeValue(element, "fill");
        restoreOriginalConfiguredAttributeValue(element, "stroke");
        restoreOriginalConfiguredAttributeValue(element, "style");
    }      
    
    /**
     * Stores the currently configured attribute value.
     */
    private void storeOriginalConfiguredAttributeValue(Element element, String attributeName) {
        // The key pairs the element with the attribute name. Only the first stored value per key
        // is kept, so a later call cannot overwrite the original with a value an update has
        // already changed.
        CompoundKey<Element, String> key = new CompoundKey<Element, String>(element, attributeName);
        if (!originalConfiguredAttributeValuesMap.containsKey(key)) {
            String originalAttributeValue = element.getAttributeNS(null, attributeName);
            // DOM getAttributeNS returns an empty string for an absent attribute, so an empty
            // value is stored as null. Restoring then removes the attribute instead of writing an
            // empty value.
            if (originalAttributeValue != null && originalAttributeValue.length() == 0) {
                originalAttributeValue = null;
            }
            originalConfiguredAttributeValuesMap.put(key, originalAttributeValue);
        }
    }
    
    /**
     * Restores the original configured attribute value.
     */
    @SuppressWarnings({"ThrowableInstanceNeverThrown"})
    private void restoreOriginalConfiguredAttributeValue(Element element, String attributeName) {
        CompoundKey<Element, String> key = new CompoundKey<Element, String>(element, attributeName);
        // Restoring an attribute that was never saved throws IllegalStateException. For
        // threshold-coloured elements, initGeneralComponentBehavior saves the entries before any
        // update can reach this point.
        if (!originalConfiguredAttributeValuesMap.containsKey(key)) {
            throw new IllegalStateException("No original configured attribute value stored for attribute " + attributeName + " of element " + element);
        }
        String originalAttributeValue = originalConfiguredAttributeValuesMap.get(key);
        // A stored null means the attribute was absent or empty originally, so it is removed
        // rather than set.
        if (originalAttributeValue != null) {
            element.setAttributeNS(null, attributeName, originalAttributeValue);
        } else {
            element.removeAttributeNS(null, attributeName);
        }
    }
    
    /**
     * Gets the original configured attribute value.
     */
    @SuppressWarnings({"ThrowableInstanceNeverThrown"})
    private String getOriginalConfiguredAttributeValue(Element element, String attributeName) {
        CompoundKey<Element, String> key = new CompoundKey<Element, String>(element, attributeName);
        if (!originalConfiguredAttributeValuesMap.containsKey(key)) {
            throw new IllegalStateException("No original configured attribute value stored for attribute " + attributeName + " of element " + element);
        }
        // May return null when the attribute was absent or empty at binding time.
        return originalConfiguredAttributeValuesMap.get(key);
    }    
    
    /**
     * Initializes the svg document model. 
     */
    private void initSvgDocumentModel() throws ValidationException {
        // Collects the svg object ids seen so far. A second component that refers to the same id
        // aborts the whole binding with ValidationException.
        ArrayList<String> svgObjectIdList = new ArrayList<String>();
        SVGDocument svgDocument = svgCanvas.getSVGDocument();        
        SVGSVGElement rootElement = svgDocument.getRootElement();
        // Force additional rendering quality via css attribute.
        if (rootElement != null) {
            rootElement.setAttributeNS(null, "text-rendering", "geometricPrecision"); //"optimizeSpeed"|"optimizeLegibility"|"geometricPrecision"|"inherit|initial"
        }
        // Each configuration choice holds a text or a shape definition. For each one, binding
        // rejects duplicate ids, finds the element by id, registers listeners and saves original
        // values, then checks the element type before storing it in svgElementsMap. A missing
        // element, a failed initialisation or a type mismatch is logged, and only that component
        // is left out.
        for (ScadaPanelComplexTypeChoice choice : scadaPanelComplexType.getScadaPanelComplexTypeChoice()) {
            ScadaPanelComplexTypeChoiceItem choiceItem = choice.getScadaPanelComplexTypeChoiceItem();
            if (choiceItem.getTextComponentBehaviourDefinition() != null) {
                TextComponentBehaviourDefinitionComplexType textComponentComplexType = choiceItem.getTextComponentBehaviourDefinition();
                String svgObjectId = textComponentComplexType.getSvgObjectId();
                if (svgObjectIdList.contains(svgObjectId))  {
                    throw new ValidationException("Invalid configuration: in configuration for scadaPanel with id '" + getId() + "' multiple component definitions refer to svg object with id '" + svgObjectId + "'.");
                } else {
                    svgObjectIdList.add(svgObjectId);
                }                
                Element element = svgDocument.getElementById(svgObjectId);
                if (element == null) {
                    log.error("Invalid configuration: svg object with id '" + svgObjectId + "' is used in configuration for scadaPanel with id '" + getId() + "' but is not defined in svg file '" + svgFileName + "'.");
                } else {
                    try {
                        // An exception here, for example from an unknown workflow id or invalid
                        // height limits, is logged, and continue skips this component so it never
                        // enters svgElementsMap.
                        initGeneralComponentBehavior(textComponentComplexType, element);
                    } catch (Exception e) {
                        log.error("Exception while trying to initialize svg object with id '" + svgObjectId + "' in configuration for scadaPanel with id '" + getId() + "'. Message was: " + e.getMessage(), e);
                        continue;
                    }
                    if (!(element instanceof SVGOMTextContentElement)) {
                        log.error("Invalid configuration: svg object with id '" + svgObjectId + "' has type 'text' in configuration for scadaPanel with id '" + getId() + "' but has another type in svg file '" + svgFileName + "'. These two types should match," +
                                " i.e. this svg object should be defined as an svg object of type 'text' in the svg file. An svg object of type 'text' can be a 'text', 'tspan', 'tref', 'textPath' or an 'altGlyph' element.");
                    } else {
                        SVGOMTextContentElement textElement = (SVGOMTextContentElement)element;
                        if (textComponentComplexType.getReplaceTags() != null) {
                            // Original text is captured only for replaceTags components, which
                            // matches the lookup in updateSvgDocumentModel.
                            originalConfiguredTextContentMap.put(textElement, textElement.getTextContent());
                        }
                        svgElementsMap.put(textComponentComplexType, textElement);
                    }
                }                
            } else if (choiceItem.getShapeComponentBehaviourDefinition() != null) {
                ShapeComponentBehaviourDefinitionComplexType shapeComponentComplexType = choiceItem.getShapeComponentBehaviourDefinition();
                String svgObjectId = shapeComponentComplexType.getSvgObjectId();
                if (svgObjectIdList.contains(svgObjectId))  {
                    throw new ValidationException("Invalid configuration: in configuration for scadaPanel with id '" + getId() + "' multiple component definitions refer to svg object with id '" + svgObjectId + "'.");
                } else {
                    svgObjectIdList.add(svgObjectId);
                }                
                Element element = svgDocument.getElementById(svgObjectId);
                if (element == null) {
                    log.error("Invalid configuration: svg object with id '" + svgObjectId + "' is used in configuration for scadaPanel with id '" + getId() + "' but is not defined in svg file '" + svgFileName + "'.");
                } else {
                    try {
                        initGeneralComponentBehavior(shapeComponentComplexType, element);
                    } catch (Exception e) {
                        log.error("Exception while trying to initialize svg object with id '" + svgObjectId + "' in configuration for scadaPanel with id '" + getId() + "'. Message was: " + e.getMessage(), e);
                        continue;
                    }                    
                    if (!(element instanceof SVGGraphicsElement)) {
                        log.error("Invalid configuration: svg object with id '" + svgObjectId + "' has type 'shape' in configuration for scadaPanel with id '" + getId() + "' but has another type in svg file '" + svgFileName + "'. These two types should match," +
                                " i.e. this svg object should be defined as an svg object of type 'shape' in the svg file. An svg object of type 'shape' can be a" +
                                " 'path', 'rect', 'circle', 'ellipse', 'line', 'polyline' or 'polygon' element.");
                    } else {
                        SVGGraphicsElement shapeElement = (SVGGraphicsElement)element;
                        svgElementsMap.put(shapeComponentComplexType, shapeElement); 
                    }
                }                
            } else {
                // A choice item that holds neither a text nor a shape definition aborts binding
                // with ValidationException.
                throw new ValidationException("ScadaDisplay configuration contains unknown component type.");
            }
        }
    }
    
    /**
     * Initializes the general component behavior. 
     */
    private void initGeneralComponentBehavior(ComponentBehaviourDefinitionBaseComplexType componentComplexType, Element element) throws ValidationException {
        // Listeners are registered first, then original attribute values are saved. The store
        // calls run before any update touches the element, which is what the later restore and get
        // calls depend on.
        registerEventListeners(element, componentComplexType);        
        if (componentComplexType.getLinkPropertiesToData() != null) {
            initLinkPropertiesToData(componentComplexType.getLinkPropertiesToData(), element);
        }
        if (componentComplexType.getUseThresholdWarningLevelColors() != null) {
            storeOriginalConfiguredColors(element);
        }
    }
    
    /**
     * Initializes the link properties to data. 
     */
    private void initLinkPropertiesToData(LinkPropertiesToDataComplexType linkPropertiesToDataComplexType, Element element) throws ValidationException {
        if (linkPropertiesToDataComplexType.getHeight() != null) {
            initLinkHeightToData(linkPropertiesToDataComplexType.getHeight(), element);
        }        
    } 
    
    /**
     * Initializes the data linked height. 
     */
    private void initLinkHeightToData(LinkHeightToDataComplexType linkHeightToDataComplexType, Element element) throws ValidationException {
        float dataLowerLimit = linkHeightToDataComplexType.getDataLowerLimit();
        float dataUpperLimit = linkHeightToDataComplexType.getDataUpperLimit(); 
        // Equal or reversed data limits are rejected because the linear mapping divides by
        // dataUpperLimit - dataLowerLimit. For example, limits of 5 and 5 fail here.
        if (dataUpperLimit <= dataLowerLimit) {
            throw new ValidationException("Invalid configuration: for linkPropertyToDataValue height the dataUpperLimit (" + dataUpperLimit + ") should be greater than dataLowerLimit (" + dataLowerLimit + "). Please change the configuration so that dataUpperLimit is greater than dataLowerLimit.");
        }        
        // Height and y are saved so that every update scales from the element's original geometry.
        storeOriginalConfiguredAttributeValue(element, "height");
        storeOriginalConfiguredAttributeValue(element, "y");
    }    
    
    /**
     * Registers event listeners. 
     */
    private void registerEventListeners(Element element, ComponentBehaviourDefinitionBaseComplexType componentComplexType) throws ValidationException {
        ComponentBehaviourDefinitionBaseComplexTypeChoice choice = componentComplexType.getComponentBehaviourDefinitionBaseComplexTypeChoice();
        if (choice != null) {
            // A configured choice must hold either a left single-click or a left double-click
            // action. Single click is checked first, and anything else is rejected.
            if (choice.getLeftSingleClickAction() != null) {
                registerClickActionEventListener(element, choice.getLeftSingleClickAction(), SVG_EVENT_LEFT_MOUSE_BUTTON, 1);
            } else if (choice.getLeftDoubleClickAction() != null) {
                registerClickActionEventListener(element, choice.getLeftDoubleClickAction(), SVG_EVENT_LEFT_MOUSE_BUTTON, 2);
            } else {
                throw new ValidationException("ScadaDisplay configuration contains unknown action type.");
            }
            // Set the mouse cursor shape (the 'cursor' css attribute, which is inherited by children) to a 'pointer' if a click action must be performed.
            element.setAttributeNS(null, "cursor", "pointer");
        }
        // Tool tips are independent of click actions, so an element can have both.
        if (componentComplexType.getToolTip() != null) {
            registerToolTipEventListener(element);
        }
    }    
    
    /**
     * Registers a click action event listener.
     */
    private void registerClickActionEventListener(Element targetElement, ScadaPanelActionComplexType actionComplexType, short requiredMouseButton, int requiredClickCount) throws ValidationException {
        // Listeners can only be added to DOM nodes that are EventTargets. Any other element
        // triggers an IllegalArgumentException, which initSvgDocumentModel logs before skipping
        // the component.
        if (!(targetElement instanceof EventTarget)) {
            throw new IllegalArgumentException("targetElement should be of type EventTarget.");
        }
        EventTarget eventTarget = (EventTarget)targetElement;
        // Every action is bound to the DOM "click" event without capture. Each listener receives
        // the required button and click count: 1 for a single click, 2 for a double click.
        if (actionComplexType.getSwitchToScadaPanel() != null) {
            SwitchToScadaPanelComplexType switchToScadaPanelComplexType = actionComplexType.getSwitchToScadaPanel();
            String scadaPanelId = switchToScadaPanelComplexType.getScadaPanelId();
            SwitchToScadaPanelEventListener switchToScadaPanelEventListener = new SwitchToScadaPanelEventListener(requiredMouseButton, requiredClickCount, scadaDisplay, scadaPanelId);
            eventTarget.addEventListener("click", switchToScadaPanelEventListener, false);
        } else if (actionComplexType.getOpenDisplay() != null) {            
            OpenDisplayComplexType openDisplayComplexType = actionComplexType.getOpenDisplay();
            if (openDisplayComplexType.getTimeSeriesDisplay() != null) {
                OpenTimeSeriesDisplayComplexType openTimeSeriesDisplayComplexType = openDisplayComplexType.getTimeSeriesDisplay();
                String title = openTimeSeriesDisplayComplexType.getTitle();
                // Each variable is resolved to its time series set once, at registration. The
                // resulting TimeSeriesSets object is held by the listener and used for every later
                // click.
                ArrayList<TimeSeriesSet> sets = new ArrayList<TimeSeriesSet>();
                for (ScadaVariableComplexType variableComplexType : openTimeSeriesDisplayComplexType.getVariable()) {
                    sets.add(variableStorage.getTimeSeriesSet(variableComplexType));
                }     
                TimeSeriesSets timeSeriesSets = new TimeSeriesSets(sets);
                OpenTimeSeriesDialogEventListener openTimeSeriesDialogEventListener = new OpenTimeSeriesDialogEventListener(requiredMouseButton, requiredClickCount, timeSeriesSets, title, environment);
                eventTarget.addEventListener("click", openTimeSeriesDialogEventListener, false);
            } else if (openDisplayComplexType.getTimeSeriesEditor() != null) {
                OpenTimeSeriesEditorComplexType openTimeSeriesEditorComplexType = openDisplayComplexType.getTimeSeriesEditor();
                String title = openTimeSeriesEditorComplexType.getTitle();
                ArrayList<TimeSeriesSet> sets = new ArrayList<TimeSeriesSet>();
                for (ScadaVariableComplexType variableComplexType : openTimeSeriesEditorComplexType.getVariable()) {
                    sets.add(variableStorage.getTimeSeriesSet(variableComplexType));
                }     
                TimeSeriesSets timeSeriesSets = new TimeSeriesSets(sets);
                OpenTimeSeriesEditorEventListener openTimeSeriesEditorEventListener = new OpenTimeSeriesEditorEventListener(requiredMouseButton, requiredClickCount, timeSeriesSets, title, environment);
                eventTarget.addEventListener("click", openTimeSeriesEditorEventListener, false);
            } else {
                throw new ValidationException("ScadaDisplay configuration contains unknown display type.");
            }
        } else if (actionComplexType.getRunWorkflow() != null) {
            RunWorkflowComplexType runWorkflowComplexType = actionComplexType.getRunWorkflow();
            String workflowId = runWorkflowComplexType.getWorkflowId();
            // The workflow id is checked against the default region's workflow descriptors at
            // registration. An unknown id therefore fails the binding of this component rather
            // than failing on click.
            WorkflowDescriptors workflowDescriptors = environment.getDataStore().getConfig().getDefaultRegionConfig().getWorkflowDescriptors();
            WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(workflowId);
            if (workflowDescriptor == null) {
                throw new ValidationException("Invalid configuration: workflow with id '" + workflowId + "' is used in configuration for scadaPanel with id '" + getId() + "' but is not defined in the WorkflowDescriptors configuration.");
            }
            DispatchWorkflowEventListener dispatchWorkflowEventListener = new DispatchWorkflowEventListener(requiredMouseButton, requiredClickCount, workflowId, environment, scadaDisplay);
            eventTarget.addEventListener("click", dispatchWorkflowEventListener, false);
        } else {
            throw new ValidationException("ScadaDisplay configuration contains unknown action type.");
        }
    }
    
    /**
     * Registers the tool tip event listeners.
     */
    private void registerToolTipEventListener(Element targetElement) {
        if (!(targetElement instanceof EventTarget)) {
            throw new IllegalArgumentException("targetElement should be of type EventTarget.");
        }
        EventTarget eventTarget = (EventTarget)targetElement;
        // Mouseover and mouseout use the shared listener instances created in initGUI, so this
        // method adds no per-element state.
        eventTarget.addEventListener("mouseover", setToolTipTextEventListener, false);
        eventTarget.addEventListener("mouseout", removeToolTipEventListener, false);
    }
    
    /**
     * Disposes the ScadaPanel.
     */
    public void dispose() {
        if (svgCanvas != null) {
            // The canvas is disposed first, then the references are cleared. Because updateManager
            // becomes null, any later updateModel call returns false without scheduling work.
            svgCanvas.dispose();
        }
        updateManager = null;
        originalConfiguredAttributeValuesMap = null;
        originalConfiguredTextContentMap = null;
        svgElementsMap = null;
        currentToolTipTextMap = null;
        setToolTipTextEventListener = null;
        removeToolTipEventListener = null;
        variableStorage = null;
        scadaDisplay = null;
        svgFile = null;
        svgFileDocument = null;
        scadaTemplateSettingsProvider = null;
    }
}

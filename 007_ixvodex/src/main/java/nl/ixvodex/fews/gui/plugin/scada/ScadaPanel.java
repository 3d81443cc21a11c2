/*
 * Renders one configured SVG panel of a SCADA display and keeps its elements in step with time
 * series data for the display's current slider time. The constructor checks its collaborators,
 * loads the SVG from the report image configuration, binds each configured text or shape component
 * to an SVG element by id, records that element's original attributes and text, and attaches click
 * and tooltip listeners. When Batik finishes the first render, the canvas's UpdateManager is
 * captured, and model updates and animation steps are then queued on its update thread. There,
 * variable storage is refreshed and heights, widths, rotations, colours, texts and tooltips are
 * recomputed from the stored originals. The volatile alive flag is checked at each stage, so
 * dispose can stop work that is already queued.
 */
package nl.ixvodex.fews.gui.plugin.scada;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JPanel;
import javax.swing.ToolTipManager;

import nl.ixvodex.fews.castor.ComponentBehaviourDefinitionBaseComplexType;
import nl.ixvodex.fews.castor.ComponentBehaviourDefinitionBaseComplexTypeChoice;
import nl.ixvodex.fews.castor.DisplayNameGroup;
import nl.ixvodex.fews.castor.DisplayPlotComplexType;
import nl.ixvodex.fews.castor.EnumerateValuesComplexType;
import nl.ixvodex.fews.castor.GridPlotReferenceComplexType;
import nl.ixvodex.fews.castor.LinkHeightToDataComplexType;
import nl.ixvodex.fews.castor.LinkPropertiesToDataComplexType;
import nl.ixvodex.fews.castor.LinkRotationToDataComplexType;
import nl.ixvodex.fews.castor.LinkWidthToDataComplexType;
import nl.ixvodex.fews.castor.OpenDisplayComplexType;
import nl.ixvodex.fews.castor.OpenPdfFileComplexType;
import nl.ixvodex.fews.castor.OpenSpatialDisplayComplexType;
import nl.ixvodex.fews.castor.OpenTaskRunDialogComplexType;
import nl.ixvodex.fews.castor.OpenThresholdEventsDisplayComplexType;
import nl.ixvodex.fews.castor.OpenTimeSeriesDisplayComplexType;
import nl.ixvodex.fews.castor.OpenTimeSeriesDisplayComplexTypeChoice;
import nl.ixvodex.fews.castor.OpenTimeSeriesEditorComplexType;
import nl.ixvodex.fews.castor.OpenTimeSeriesEditorComplexTypeChoice;
import nl.ixvodex.fews.castor.OpenURLComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.ScadaPanelActionComplexType;
import nl.ixvodex.fews.castor.ScadaPanelComplexType;
import nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoice;
import nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.ScadaToolTipComplexType;
import nl.ixvodex.fews.castor.ScadaVariableComplexType;
import nl.ixvodex.fews.castor.ScadaVariableComplexTypeSequence;
import nl.ixvodex.fews.castor.ShapeComponentBehaviourDefinitionComplexType;
import nl.ixvodex.fews.castor.SwitchToScadaPanelComplexType;
import nl.ixvodex.fews.castor.TextComponentBehaviourDefinitionComplexType;
import nl.ixvodex.fews.castor.UseThresholdWarningLevelColorsComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.plugin.scada.listeners.DispatchWorkflowEventListener;
import nl.ixvodex.fews.gui.plugin.scada.listeners.EnumerateValuesEventListener;
import nl.ixvodex.fews.gui.plugin.scada.listeners.OpenGridDisplayEventListener;
import nl.ixvodex.fews.gui.plugin.scada.listeners.OpenPdfFileListener;
import nl.ixvodex.fews.gui.plugin.scada.listeners.OpenTaskRunDialogListener;
import nl.ixvodex.fews.gui.plugin.scada.listeners.OpenThresholdsDisplayEventListener;
import nl.ixvodex.fews.gui.plugin.scada.listeners.OpenTimeSeriesDialogEventListener;
import nl.ixvodex.fews.gui.plugin.scada.listeners.OpenTimeSeriesEditorEventListener;
import nl.ixvodex.fews.gui.plugin.scada.listeners.OpenURLListener;
import nl.ixvodex.fews.gui.plugin.scada.listeners.RemoveToolTipEventListener;
import nl.ixvodex.fews.gui.plugin.scada.listeners.SetToolTipTextEventListener;
import nl.ixvodex.fews.gui.plugin.scada.listeners.SwitchToScadaDisplayEventListener;
import nl.ixvodex.fews.gui.plugin.scada.listeners.SwitchToScadaPanelEventListener;
import nl.ixvodex.fews.gui.plugin.scada.utils.ScadaPanelTitleResolver;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdUtils;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueEnumeration;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZeroProvider;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.batik.bridge.DocumentLoader;
import org.apache.batik.bridge.UpdateManager;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.dom.svg.SVGGraphicsElement;
import org.apache.batik.dom.svg.SVGOMTextContentElement;
import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.gvt.GVTTreeRendererAdapter;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;
import org.jdesktop.swingx.util.WindowUtils;
import org.w3c.dom.Element;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGSVGElement;

public final class ScadaPanel extends JPanel {

	private final static Logger log = LogManager.getLogger();
	private final static short SVG_EVENT_LEFT_MOUSE_BUTTON = 0; //all platforms left mouse
	private static final char TAG_SYMBOL = '%';
	/**
	 * Fraction of a full rotation sweep added per second of elapsed time. At 0.25, a sweep from
	 * the lower to the upper rotation limit takes 4 seconds.
	 */
	private static final float ANIMATION_SPEED = .25f;

	/**
	 * The one canvas that shows svgDocument. The tooltip listeners and the popup menu get it at
	 * construction, and dispose tears it down.
	 */
	private final JSVGCanvas svgCanvas = new SVGCanvasPlus();
	private final ScadaPanelComplexType scadaPanelComplexType;
	private final ScadaVariableStorage variableStorage;
	private final ScadaDisplay scadaDisplay;

	private final DataStore dataStore;
	private final TimeZeroProvider timeZeroProvider;
	private final String svgFileName;
	/**
	 * Parsed once in the constructor and then changed in place by the update methods. Originals
	 * are captured beforehand so each update starts from the file's values.
	 */
	private final SVGDocument svgDocument;
	/**
	 * Derived from the panel's optional overruling time navigator time step through
	 * ScadaTimeNavigatorUtils. It is exposed to callers through getOverrulingConfiguredTimeStep.
	 */
	private final TimeStep overrulingConfiguredTimeStep;
	private final ScadaTemplateSettingsProvider scadaTemplateSettingsProvider;
	private final JPopupMenuPlus popupMenu;

	/**
	 * Elements whose latest rotation value carries out-of-detection-range flag 3, mapped to their
	 * rotation settings. updateLinkRotationToDataValue adds and removes entries, and
	 * updateAnimatedElements iterates them; both run as tasks on the UpdateManager queue when
	 * reached through updateModel.
	 */
	private final Map<Element, LinkRotationToDataComplexType> rotationAnimatedElements = new HashMap<>();
	/**
	 * Keyed by element plus attribute name. A null value means the attribute was absent or empty
	 * in the SVG file. Entries are written once during initialisation, so later updates derive
	 * from the file's geometry and colours instead of compounding their own changes.
	 */
	private final Map<CompoundKey<Element, String>, String> originalConfiguredAttributeValuesMap = new HashMap<>();
	/**
	 * Holds the template text of each replaceTags text element, captured before initTextElement
	 * clears the visible content. getText parses it again on every update.
	 */
	private final Map<Element, String> originalConfiguredTextContentMap = new HashMap<>();
	/**
	 * Linked map, so updateSvgDocumentModel visits components in the order they appear in the
	 * configuration. Only components whose SVG element exists and has the matching type are
	 * stored.
	 */
	private final Map<ComponentBehaviourDefinitionBaseComplexType, Element> svgElementsMap = new LinkedHashMap<>();
	/**
	 * Written by updateToolTip on the update thread. The same map instance goes to
	 * SetToolTipTextEventListener, which reads the text for the hovered element.
	 */
	private final Map<Element, String> currentToolTipTextMap = new HashMap<>();
	/**
	 * One listener instance serves as the mouseover handler for every element that has a tooltip;
	 * removeToolTipEventListener plays the same role for mouseout.
	 */
	private final SetToolTipTextEventListener setToolTipTextEventListener;
	private final RemoveToolTipEventListener removeToolTipEventListener;

	private final RegionConfig regionConfig;

	/**
	 * Stays null until the first GVT render completes, and is set back to null by dispose.
	 * updateModel and updateAnimatedElements return false while it is null.
	 */
	private UpdateManager updateManager = null;

	private volatile boolean alive = true; // dispose() can be invoked only once, but then this flag needs to be cleared to terminate ongoing updates
	/**
	 * True only while updateSvgDocumentModel is walking the elements. dispose skips suspending the
	 * UpdateManager and disposing its bridge context while this is set.
	 */
	private volatile boolean running = false;
	/**
	 * Incremented after each completed ScadaPanelRunnable run. Callers can compare
	 * getUpdateVersion values to see whether a queued update has finished.
	 */
	volatile int updateVersion = 0;
	/**
	 * Animation phase in the range 0 to just below 1, carried from one updateAnimatedElements step
	 * to the next.
	 */
	private float previousFraction = 0f;
	/**
	 * Slider time of the last update that ran. Long.MIN_VALUE acts as "none yet", so the first
	 * call always proceeds. timeSeriesChanged resets it to force a refresh at the same time.
	 */
	private long previousSliderTime = Long.MIN_VALUE;
	/**
	 * A single reusable task that updateModel queues on each call. Because it reads the slider
	 * time from its AtomicLong when it runs, a task queued earlier still uses the latest time set.
	 */
	private final ScadaPanelRunnable scadaPanelRunnable;
	private final ScadaPanelTitleResolver scadaPanelTitleResolver;

	public ScadaPanel(final ScadaPanelComplexType scadaPanelComplexType, final ScadaVariableStorage variableStorage,
			final ScadaDisplay scadaDisplay, final DataStore dataStore, final RegionConfig regionConfig,
			final TimeZeroProvider timeZeroProvider, final ScadaTemplateSettingsProvider scadaTemplateSettingsProvider) throws Exception {

		// Each required collaborator is rejected before any listener, canvas setting or document
		// state is created.
		if (scadaPanelComplexType == null) {
			throw new IllegalArgumentException("scadaPanelComplexType is null.");
		}
		if (variableStorage == null) {
			throw new IllegalArgumentException("variableStorage is null.");
		}
		if (scadaDisplay == null) {
			throw new IllegalArgumentException("scadaDisplay is null.");
		}
		if (dataStore == null) {
			throw new IllegalArgumentException("dataStore is null.");
		}
		if (timeZeroProvider == null) {
			throw new IllegalArgumentException("timeZeroProvider is null.");
		}
		if (scadaTemplateSettingsProvider == null) {
			throw new IllegalArgumentException("scadaTemplateSettingsProvider is null.");
		}
		
		// The runnable only stores this reference here; it reads panel fields later, when it runs
		// on the update thread after construction has finished.
		scadaPanelRunnable = new ScadaPanelRunnable(this); 
		
		this.scadaPanelComplexType = scadaPanelComplexType;
		this.variableStorage = variableStorage;
		this.scadaDisplay = scadaDisplay;
		this.dataStore = dataStore;
		this.timeZeroProvider = timeZeroProvider;
		this.regionConfig = regionConfig;
		this.scadaTemplateSettingsProvider = scadaTemplateSettingsProvider;
		// svgFileName must be assigned before loadSvgDocument, which looks the file up by this
		// name and also uses getId in its error text.
		this.svgFileName = this.scadaPanelComplexType.getSvgFile();
		this.svgDocument = loadSvgDocument();
		this.overrulingConfiguredTimeStep = ScadaTimeNavigatorUtils
				.getTimeNavigatorTimeStep(this.scadaPanelComplexType.getOverrulingTimeNavigatorTimeStep(), this.regionConfig);
		// The tooltip listener receives the live map, not a copy of its current content, so text
		// put there by later updateToolTip calls is what the listener sees.
		this.setToolTipTextEventListener = new SetToolTipTextEventListener(currentToolTipTextMap, svgCanvas);
		this.removeToolTipEventListener = new RemoveToolTipEventListener(svgCanvas);
		this.popupMenu = new ScadaPanelPopupMenu(this.scadaDisplay, this, this.svgCanvas);

		// Update the region config in the shared scadaTemplateSettingsProvider
		this.scadaTemplateSettingsProvider.setRegionConfig(this.regionConfig);
		// Built after the shared provider has received this panel's region config, so titles
		// resolved through it use the same region data.
		this.scadaPanelTitleResolver = new ScadaPanelTitleResolver(scadaTemplateSettingsProvider, this.variableStorage, this.svgFileName, this.getId());

		// Disables the default interactions of the canvas, such as dragging and zooming of the document
		this.svgCanvas.setDisableInteractions(true);

		// The display-wide colour is the default; a panel-level colour from the configuration
		// replaces it. When both are null, the canvas keeps its own background.
		Color backgroundColor = this.scadaDisplay.getBackgroundColor(); //default use the background color of the complete display
		if (this.scadaPanelComplexType.getBackgroundColor() != null) {
			// In case a scadaPanel specific background color is configured
			backgroundColor = DataStoreCastorUtils.createColorFromCastor(this.scadaPanelComplexType.getBackgroundColor());
		}
		if (backgroundColor != null) {
			this.svgCanvas.setBackground(backgroundColor);
		}
		// Must run before initGUI. setDocument there starts rendering, and its completion triggers
		// updateModel, which needs svgElementsMap and the stored originals to be filled.
		initSvgDocumentModel();
		initGUI();
	}

	/**
	 * Looks up the SVG by name among the default report image files and parses it with Batik's
	 * DocumentLoader. The labelled block IO lets the stream branch leave with break IO, skipping
	 * the URI load.
	 */
	private SVGDocument loadSvgDocument() throws Exception {
		SVGDocument doc;IO:
		{
			final ConfigFile svgFile = dataStore.getConfig().getReportImageFiles().getDefaults().get(this.svgFileName);
			// An unknown file name stops construction with a ValidationException that names both
			// the file and the panel id.
			if (svgFile == null) {
				throw new ValidationException("Invalid configuration: svg file with name '" + this.svgFileName
						+ "' is used in configuration for scadaPanel with id '" + getId() + "' but is not present in the configuration.");
			}
			final DocumentLoader loader = new DocumentLoader(new UserAgentAdapter());
			// A config file without a backing java.io.File is parsed from its input stream under
			// the URI string "stream". try-with-resources closes the stream once the document is
			// built.
			if (svgFile.getFile() == null) {
				try (final InputStream svgInput = svgFile.createInputStream()) {
					doc = (SVGDocument) loader.loadDocument("stream", svgInput);
					break IO;
				}
			}
			// Files that exist on disk are loaded from their file URI, so Batik can resolve
			// relative references against that location.
			doc = (SVGDocument) loader.loadDocument(svgFile.getFile().toURI().toString());
		}
		return doc;
	}

	/**
	 * Puts the canvas in the centre of a BorderLayout. ALWAYS_DYNAMIC makes Batik keep the
	 * document live with an UpdateManager, so the DOM edits made by the update methods are
	 * repainted.
	 */
	private void initGUI() {
		setLayout(new BorderLayout());
		svgCanvas.setDocumentState(JSVGCanvas.ALWAYS_DYNAMIC);
		
		// In case this document contains animated elements, UpdateManager needs to be accessible, so therefore we add a listener to the canvas.
		svgCanvas.addGVTTreeRendererListener(new GVTTreeRendererAdapter() {
			@Override
			public void gvtRenderingCompleted(final GVTTreeRendererEvent e) {
				// A render that completes after dispose is ignored, so no UpdateManager is
				// captured and no update is queued for a disposed panel.
				if (!alive) {
					return;
				}
				updateManager = svgCanvas.getUpdateManager();
				// Queued instead of called directly, so the priority change applies to Batik's
				// update thread itself. 4 is one below Java's normal thread priority of 5, which
				// leaves the Swing event thread ahead of these updates.
				updateManager.getUpdateRunnableQueue().invokeLater(()->{Thread.currentThread().setPriority(4);});
				// Marks the transformations dirty so the first update recomputes derived variables
				// instead of reusing earlier results.
				variableStorage.markTransformationsDirty();
				updateModel();
			}
		});
		// The renderer listener must be in place before this call, because setDocument starts the
		// asynchronous build and render that ends in gvtRenderingCompleted.
		svgCanvas.setDocument(svgDocument);
		add(svgCanvas, BorderLayout.CENTER);
	}

	@Override
	public String toString() {
		String name = scadaPanelComplexType.getName();
		if (name == null || name.isEmpty()) {
			name = getId();
		}
		return name;
	}

	public String getId() {
		return scadaPanelComplexType.getId();
	}

	public String getSegmentNodeId() {
		return scadaPanelComplexType.getNodeId();
	}

	public TimeStep getOverrulingConfiguredTimeStep() {
		return overrulingConfiguredTimeStep;
	}

	public long getSliderTime() {
		return scadaDisplay.getSliderTime();
	}

	public int getUpdateVersion() {
		return updateVersion;
	}

	public JSVGCanvas getSvgCanvas() {
		return svgCanvas;
	}

	/**
	 * Sets the same cursor on this panel, the whole display and the canvas. Passing null makes
	 * each component inherit its parent's cursor again.
	 */
	private final void showCursors(final Cursor cursor) {
		ScadaPanel.this.setCursor(cursor);
		scadaDisplay.setCursor(cursor);
		svgCanvas.setCursor(cursor);
	}

	/**
	 * Update task run on the UpdateManager queue. The last slider time requested by updateModel is
	 * held in an AtomicLong because it is written on the calling thread and read on the update
	 * thread.
	 */
	private final class ScadaPanelRunnable implements Runnable {

		private final ScadaPanel scadaPanel;
		private final AtomicLong sliderTime;

		private ScadaPanelRunnable(ScadaPanel scadaPanel) {
			this.scadaPanel = scadaPanel;
			sliderTime = new AtomicLong();
		}
		
		public void setSliderTime(long sliderTime) {
			this.sliderTime.set(sliderTime);
		}
		
		@Override
        public void run() {
			assert !EventQueue.isDispatchThread();
            if (!alive) {
                return;
            }
            // Priority is set again if it is not already 4, in case the update queue runs this
            // task on a thread that did not receive the priority change from initGUI.
            if (Thread.currentThread().getPriority() != 4) {
            	Thread.currentThread().setPriority(4);
            }
			// The update counter is raised only after updateForSliderTime returns, including the
			// early returns for a repeated time. Then this panel's cursor is cleared.
			scadaPanel.updateForSliderTime(sliderTime.get());
			scadaPanel.updateVersion++;
			ScadaPanel.this.setCursor(null);
		}
	}

	/**
	 * Asks for a refresh at the display's current slider time. Returns false once disposed or
	 * before the first render has supplied an UpdateManager; otherwise the shared runnable is
	 * queued and true is returned. On the Swing thread a wait cursor is set first unless the time
	 * navigator is animating. This happens before the UpdateManager check, so a call made before
	 * the first render can leave the wait cursor until the renderer listener calls updateModel
	 * again.
	 */
	public boolean updateModel() {
		if (!alive) {
			return false;
		}
		if (ThreadUtils.isEventDispatchThread()) {
			if ((scadaDisplay == null) || (scadaDisplay.getTimeNavigatorToolbar()==null) || (!scadaDisplay.getTimeNavigatorToolbar().isAnimating())) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			} else {
				setCursor(null);
			}
		}
		if (updateManager == null) {
			return false;
		}
		if (scadaDisplay != null) {
			// The slider time is stored when the request is made. If two requests are queued
			// before either runs, both runs read the newest time, and the second is skipped by the
			// repeated-time check in updateForSliderTime.
			scadaPanelRunnable.setSliderTime(scadaDisplay.getSliderTime());
		}
		updateManager.getUpdateRunnableQueue().invokeLater(scadaPanelRunnable);
		return true;
	}

	/**
	 * Recomputes all data-driven parts of the document for one slider time, off the Swing thread.
	 * It first blocks until the data store's runs have completed their initial refresh.
	 */
	public void updateForSliderTime(final long sliderTime) {
		assert !EventQueue.isDispatchThread();
		final Runs runs = dataStore.getRuns();
		// An Interruption ends the wait only when the panel has been disposed; otherwise the loop
		// checks again and keeps waiting.
		while (!runs.isInitialRefreshFinished()) {
			try {
				runs.waitForInitialRefresh();
			} catch (Interruption e) {
				if (!alive) {
					return;
				}
			}
		}
		if (!alive) {
			return;
		}
		// A time equal to the previous update is skipped. For example, two queued runs for time T:
		// the first sets previousSliderTime to T and the second returns here.
		if (previousSliderTime == sliderTime) {
			return;
		}
		previousSliderTime = sliderTime;
		// A missing time navigator counts as not animating. During animation the cursor is left
		// alone, so it does not flicker between frames.
		final boolean animating = (scadaDisplay.getTimeNavigatorToolbar()==null) ? false : scadaDisplay.getTimeNavigatorToolbar().isAnimating();
		final Cursor cursor = animating?null:Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		try {
			// The wait cursor is shown only if the toolbar still selects this slider time; a newer
			// selection has already moved on.
			if ((scadaDisplay.getTimeNavigatorToolbar() != null) && 
					(scadaDisplay.getTimeNavigatorToolbar().getSelectedTime() == sliderTime)) {
				// Only show the cursor while this slider time is still the selected time
				showCursors(cursor);
			}

			// The order matters. The task run descriptor for the transformations is set, the time
			// series view is moved to the slider time, the transformations are run on that view,
			// and only then is the SVG read from the refreshed arrays.
			variableStorage.initializeTaskRunDescriptorForTransformations();
			variableStorage.updateTimeSeriesView(sliderTime);
			variableStorage.runTransformations(sliderTime);
			updateSvgDocumentModel(sliderTime);
		} catch (Exception e) {
			// Exceptions are logged here and not rethrown. The update task then ends normally, the
			// queue keeps running, and the next slider time is processed as usual.
			log.error("Exception while trying to update ScadaPanel with id '" + getId() + "'. " + e.getMessage(), e);
		} finally {
			// The finally block also runs after a failed update, so the wait cursor does not stay
			// on after an exception.
			if (scadaDisplay.getSliderTime() == sliderTime) {
				// Dont show the normal cursor if the sliderTime has already changed since we invoked this method
				showCursors(null);
			}
		}
	}

	/**
	 * Advances the continuous rotation of the elements in rotationAnimatedElements by elapsedTime
	 * milliseconds. The work is queued on the UpdateManager, and the method returns false if there
	 * is no manager or the panel is disposed.
	 */
	public boolean updateAnimatedElements(final int elapsedTime) {
		if (!alive) {
			return false;
		}
		if (this.updateManager == null) {
			return false;
		}
		updateManager.getUpdateRunnableQueue().invokeLater(()-> {
				if (!alive) {
					return;
				}
				// Example: previousFraction 0.9 and elapsedTime 600 give 0.9 + 0.6 × 0.25 = 1.05,
				// which wraps to 0.05 below. The subtraction is done once, so a single step stays
				// below 1 for elapsed times under 4000 ms.
				float fraction = previousFraction + ((float) elapsedTime / 1000f * ANIMATION_SPEED);
				if (fraction >= 1f) {
					fraction -= 1f;
				}
				for (final Iterator<Map.Entry<Element, LinkRotationToDataComplexType>> it = rotationAnimatedElements.entrySet().iterator(); it.hasNext(); ) {
					if (!alive) {
						break;
					}
					final Map.Entry<Element, LinkRotationToDataComplexType> entry = it.next();
					final Element element = entry.getKey();
					final LinkRotationToDataComplexType rotationToData = entry.getValue();
					final float rotationLowerLimit = rotationToData.getRotationLowerLimit();
					// The angle is interpolated linearly between the configured limits. With
					// limits 0 and 360 and a fraction of 0.5, the angle is 180.
					final float rotation = rotationLowerLimit + fraction * (rotationToData.getRotationUpperLimit() - rotationLowerLimit);
					// The rotation is built on the transform stored from the SVG file, so each
					// step replaces the previous angle instead of adding to it.
					final String originalTransform = getOriginalConfiguredAttributeValue(element, "transform");
					ScadaUtils.addRotationToTransformAttribute(element, rotation, rotationToData.getAnchorPointX(), rotationToData.getAnchorPointY(), originalTransform);
				}
				previousFraction = fraction;
			});
		return true;
	}

	/**
	 * Applies each component's behaviour to its SVG element for the given slider time. The running
	 * flag is held for the whole loop, and the finally block clears it, so dispose leaves the
	 * UpdateManager alone during this work.
	 */
	private void updateSvgDocumentModel(final long sliderTime) throws Exception {
		if (log.isDebugEnabled()) {
			if (svgElementsMap.isEmpty()) {
				log.debug("No components elements are defined in the scadaPanel");
			}
		}
		running = true;
		try {
		for (Map.Entry<ComponentBehaviourDefinitionBaseComplexType, Element> entry : svgElementsMap.entrySet()) {
			// Stops between elements once dispose has cleared alive. Elements already updated keep
			// their new values.
			if (!alive) {
				break;
			}
			final ComponentBehaviourDefinitionBaseComplexType componentBehaviourDefinitionComplexType = entry.getKey();
			final Element svgElement = entry.getValue();
			updateGeneralComponentBehavior(componentBehaviourDefinitionComplexType, svgElement, sliderTime);
			if (componentBehaviourDefinitionComplexType instanceof TextComponentBehaviourDefinitionComplexType) {
				final TextComponentBehaviourDefinitionComplexType textComponentBehaviourDefinitionComplexType = (TextComponentBehaviourDefinitionComplexType) componentBehaviourDefinitionComplexType;
				// The cast holds because initTextElement stores only SVGOMTextContentElement
				// values under text definitions.
				final SVGOMTextContentElement textContentElement = (SVGOMTextContentElement) svgElement;
				// Only text components with replaceTags get new content; other text elements keep
				// the content from the SVG file.
				if (textComponentBehaviourDefinitionComplexType.getReplaceTags() != null) {
					String text = getText(sliderTime, componentBehaviourDefinitionComplexType, textComponentBehaviourDefinitionComplexType,
							textContentElement);
					textContentElement.setTextContent(text);
				}
			} else if (componentBehaviourDefinitionComplexType instanceof ShapeComponentBehaviourDefinitionComplexType) {
				// shapes need no behaviour beyond the general component behaviour
			} else {
				// Thrown if svgElementsMap holds a definition type other than text or shape.
				// updateForSliderTime catches and logs it, and the remaining elements are not
				// updated for this time.
				throw new ValidationException("ScadaDisplay configuration contains unknown component type.");
			}
		}
		} finally {
			running = false;
		}
	}

	/**
	 * Fills the text template stored at initialisation with values from the replaceTags variable
	 * at the slider time. The shared settings provider gets its series, time and region before
	 * parsing. On a parse error the raw template text is returned, so the element shows the
	 * template instead of staying empty.
	 */
	private String getText(final long sliderTime, final ComponentBehaviourDefinitionBaseComplexType componentBehaviourDefinitionComplexType,
			final TextComponentBehaviourDefinitionComplexType textComponentBehaviourDefinitionComplexType,
			final SVGOMTextContentElement textContentElement) throws Exception {
		String text;
		final ScadaVariableComplexType variable = textComponentBehaviourDefinitionComplexType.getReplaceTags().getVariable();
		final TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = ScadaUtils
				.getSingleTimeSeriesArray(variableStorage.getTimeSeriesArrays(variable), getId(), textComponentBehaviourDefinitionComplexType.getSvgObjectId(), "replaceTags");
		String originalTextContentValue = originalConfiguredTextContentMap.get(textContentElement);
		setScadaTemplateSettingsParameterName(variable, timeSeriesArray);
		scadaTemplateSettingsProvider.setTimeSeriesArray(timeSeriesArray);
		scadaTemplateSettingsProvider.setTime0(sliderTime);
		scadaTemplateSettingsProvider.setRegionConfig(regionConfig);
		// A new Template is made for each call, with '%' as the tag marker and the platform line
		// separator. parseLine then works on the original stored text, not on what is currently
		// displayed.
		final Template template = new Template(originalTextContentValue, null, IOUtils.LINE_SEPARATOR, scadaTemplateSettingsProvider, TAG_SYMBOL);
		try {
			text = template.parseLine(originalTextContentValue);
		} catch (Exception e) {
			log.error("Exception while trying to parse configured text '" + originalTextContentValue + "' for svg object with id '"
					+ componentBehaviourDefinitionComplexType.getSvgObjectId() + "' in svg file '" + svgFileName + "'. This svg object is used in configuration for scadaPanel with id '" + getId() + "'. Message was: "
					+ e.getMessage(), e);
			text = originalTextContentValue;
		}
		return text;
	}

	/**
	 * Gives the template provider a lookup with at most one entry, from the variable's id to the
	 * parameter of the series header. When the array is null nothing is set, so the provider keeps
	 * the lookup from the previous call. When the variable has no id sequence, an empty lookup is
	 * set.
	 */
	private void setScadaTemplateSettingsParameterName(ScadaVariableComplexType variable, TimeSeriesArray timeSeriesArray) {
		if (timeSeriesArray != null) {
			Map<String, Parameter> paramLookup = new HashMap<>();
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
			
			if (variable != null) {
				ScadaVariableComplexTypeSequence superVariableDefinition = variable.getScadaVariableComplexTypeSequence();
				Parameter p = header.getParameter();
				if (superVariableDefinition != null) {
					paramLookup.putIfAbsent(superVariableDefinition.getVariableId(), p);
				}
			}
			
			scadaTemplateSettingsProvider.setParameters(paramLookup);
		}
	}

	/**
	 * Applies the data-linked behaviours shared by text and shape components, in this order:
	 * geometry (height, width, rotation), threshold colours, then tooltip text. Each is skipped
	 * when it is not configured.
	 */
	private void updateGeneralComponentBehavior(final ComponentBehaviourDefinitionBaseComplexType componentBehaviourDefinitionComplexType,
			final Element svgElement, long sliderTime) throws Exception {
		if (componentBehaviourDefinitionComplexType.getLinkPropertiesToData() != null) {
			updateLinkPropertiesToData(componentBehaviourDefinitionComplexType.getLinkPropertiesToData(), svgElement,
					componentBehaviourDefinitionComplexType.getSvgObjectId(), sliderTime);
		}
		if (componentBehaviourDefinitionComplexType.getUseThresholdWarningLevelColors() != null) {
			updateThresholdWarningLevelColors(componentBehaviourDefinitionComplexType.getUseThresholdWarningLevelColors(), svgElement,
					componentBehaviourDefinitionComplexType.getSvgObjectId(), sliderTime);
		}
		if (componentBehaviourDefinitionComplexType.getToolTip() != null) {
			updateToolTip(componentBehaviourDefinitionComplexType.getToolTip(), svgElement,
					componentBehaviourDefinitionComplexType.getSvgObjectId(), sliderTime);
		}
	}

	/**
	 * Works out the tooltip text for one element. Without a variable, the configured text is used
	 * as is. With a variable, it is parsed as a template against that variable's single series at
	 * the slider time, and the raw text is kept if parsing fails. The result goes into
	 * currentToolTipTextMap for the mouseover listener.
	 */
	private void updateToolTip(final ScadaToolTipComplexType scadaToolTipComplexType, final Element svgElement, final String componentId,
			final long sliderTime) throws Exception {
		final String textToProcess;
		String toolTipText;
		textToProcess = scadaToolTipComplexType.getToolTipText();
		if (scadaToolTipComplexType.getVariable() == null) {
			toolTipText = textToProcess;
		} else {
			ScadaVariableComplexType variable = scadaToolTipComplexType.getVariable();
			final TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = ScadaUtils
					.getSingleTimeSeriesArray(variableStorage.getTimeSeriesArrays(variable), getId(), componentId, "toolTip");

			setScadaTemplateSettingsParameterName(variable, timeSeriesArray);
			scadaTemplateSettingsProvider.setTimeSeriesArray(timeSeriesArray);
			scadaTemplateSettingsProvider.setTime0(sliderTime);
			scadaTemplateSettingsProvider.setRegionConfig(regionConfig);
			final Template template = new Template(textToProcess, null, IOUtils.LINE_SEPARATOR, scadaTemplateSettingsProvider,
					TAG_SYMBOL);
			try {
				toolTipText = template.parseLine(textToProcess);
			} catch (Exception e) {
				log.error("Exception while trying to parse configured toolTip text '" + textToProcess + "' for svg object with id '"
						+ componentId + "' in configuration for scadaPanel with id '" + getId() + "'. Message was: " + e.getMessage(),
						e);
				toolTipText = textToProcess;
			}
		}
		currentToolTipTextMap.put(svgElement, toolTipText);
	}

	private void updateLinkPropertiesToData(final LinkPropertiesToDataComplexType linkPropertiesToDataComplexType, final Element svgElement, final String componentId,
			final long sliderTime) throws Exception {
		// Each configured property is updated on its own. Any one of them can hide the element,
		// and a later one can show it again.
		if (linkPropertiesToDataComplexType.getHeight() != null) {
			updateLinkHeightToDataValue(linkPropertiesToDataComplexType.getHeight(), svgElement, componentId, sliderTime);
		}
		if (linkPropertiesToDataComplexType.getWidth() != null) {
			updateLinkWidthToDataValue(linkPropertiesToDataComplexType.getWidth(), svgElement, componentId, sliderTime);
		}
		if (linkPropertiesToDataComplexType.getRotation() != null) {
			updateLinkRotationToDataValue(linkPropertiesToDataComplexType.getRotation(), svgElement, componentId, sliderTime);
		}
	}

	/**
	 * Scales the element's height from the last reliable or doubtful value of its series. Values
	 * outside the data limits are clamped to the height limits, and values in between are
	 * interpolated linearly. The element is hidden when there is no series, no usable value, or a
	 * NaN, infinite or negative height.
	 */
	private void updateLinkHeightToDataValue(final LinkHeightToDataComplexType linkHeightToDataComplexType, final Element svgElement, final String componentId,
			final long sliderTime) throws Exception {
		
		float height = Float.NaN;
		
		final ScadaVariableComplexType variable = linkHeightToDataComplexType.getVariable();
		final TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = ScadaUtils
				.getSingleTimeSeriesArray(variableStorage.getTimeSeriesArrays(variable), getId(), componentId, "linkHeightToDataValue");
		
		if ((timeSeriesArray != null) && (!timeSeriesArray.isEmpty())) {
			
			// The search covers the whole array, from index 0 up to its size. dataIndex is -1 when
			// there is no reliable or doubtful value.
			final int lastIndex = timeSeriesArray.size();
			final int dataIndex = TimeSeriesUtils.indexOfLastReliableOfDoubtful(timeSeriesArray, 0, lastIndex);

			final float data = (dataIndex == -1) ? Float.NaN : timeSeriesArray.getValue(dataIndex);
			if (Float.isNaN(data)) {
				if (log.isDebugEnabled()) {
					final TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variable);
					final Period period = timeSeriesSet.getRelativeViewPeriod().getPeriod(sliderTime);
					@SuppressWarnings("unchecked")
					final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

					log.debug("ScadaDisplay: no data available for period " + period + " for time series: " + header);
				}
				svgElement.setAttributeNS(null, "visibility", "hidden");
				return;
			}
			
			final float dl = linkHeightToDataComplexType.getDataLowerLimit();
			final float du = linkHeightToDataComplexType.getDataUpperLimit();
			final float hl = (float) linkHeightToDataComplexType.getHeightLowerLimit();
			final float hu = (float) linkHeightToDataComplexType.getHeightUpperLimit();
			
			// Example: data limits 0..10 and height limits 5..25 with value 4 give 5 + 4 × (20 /
			// 10) = 13. A value of -2 gives 5 and a value of 12 gives 25. initLinkHeightToData
			// rejects configurations where the upper data limit is not above the lower one, so the
			// divisor is positive.
			if (data <= dl) {
				height = hl;
			} else if (data >= du) {
				height = hu;
			} else {
				height = hl + (data - dl) * ((hu - hl) / (du - dl));
			}
			
		} else {
			if (log.isDebugEnabled()) {
				final TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variable);
				log.debug("ScadaDisplay: no data available for time series: " + timeSeriesSet);
			}
			svgElement.setAttributeNS(null, "visibility", "hidden");
			return;
		}
		

		// Negative heights can come from negative configured limits. Together with NaN and
		// infinity, they hide the element instead of being written to it.
		if (Float.isNaN(height) || Float.isInfinite(height) || height < 0) {				
			if (log.isDebugEnabled()) {
				final TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variable);
				final Period period = timeSeriesSet.getRelativeViewPeriod().getPeriod(sliderTime);
				final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)
						timeSeriesArray.getHeader();

				log.debug("ScadaDisplay: calculated height (" + height + ") not valid for period " + period + " for time series: " + header);
			}
			svgElement.setAttributeNS(null, "visibility", "hidden");
			return;
		}
		// The stored original height and y from the SVG file are the base for ScadaUtils.setHeight
		// and the anchor point. If either attribute was absent, the stored value is null and
		// Float.parseFloat throws, which ends this update pass in updateForSliderTime.
		final float originalHeightValue = Float.parseFloat(getOriginalConfiguredAttributeValue(svgElement, "height"));
		final float originalYValue = Float.parseFloat(getOriginalConfiguredAttributeValue(svgElement, "y"));
		ScadaUtils.setHeight(svgElement, height, linkHeightToDataComplexType.getAnchorPoint(), originalHeightValue, originalYValue);
		svgElement.setAttributeNS(null, "visibility", "visible");
	}

	/**
	 * Same procedure as the height update, but it drives the width and x attributes. The element
	 * is hidden on a missing series, no usable value, or a NaN, infinite or negative width.
	 */
	private void updateLinkWidthToDataValue(final LinkWidthToDataComplexType linkWidthToDataComplexType, final Element svgElement, final String componentId,
			final long sliderTime) throws Exception {
		
		float width = Float.NaN;
		
		final ScadaVariableComplexType variable = linkWidthToDataComplexType.getVariable();
		final TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = ScadaUtils
				.getSingleTimeSeriesArray(variableStorage.getTimeSeriesArrays(variable), getId(), componentId, "linkWidthToDataValue");
		
		if ((timeSeriesArray != null) && (!timeSeriesArray.isEmpty())) {
			
			final int validIndex = TimeSeriesUtils.indexOfLastReliableOfDoubtful(timeSeriesArray, 0, timeSeriesArray.size());

			final float data = (validIndex == -1) ? Float.NaN : timeSeriesArray.getValue(validIndex);
			if (Float.isNaN(data)) {
				if (log.isDebugEnabled()) {
					final TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variable);
					final Period period = timeSeriesSet.getRelativeViewPeriod().getPeriod(sliderTime);
					@SuppressWarnings("unchecked")
					final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)
							timeSeriesArray.getHeader();

					log.debug("ScadaDisplay: no data available for period " + period + " for time series: " + header);
				}
				svgElement.setAttributeNS(null, "visibility", "hidden");
				return;
			}
			
			final float dl = linkWidthToDataComplexType.getDataLowerLimit();
			final float du = linkWidthToDataComplexType.getDataUpperLimit();
			final float wl = (float) linkWidthToDataComplexType.getWidthLowerLimit();
			final float wu = (float) linkWidthToDataComplexType.getWidthUpperLimit();
			
			// Clamped linear mapping. For data limits 0..100 and width limits 10..60, a value of
			// 30 gives 10 + 30 × 0.5 = 25.
			if (data <= dl) {
				width = wl;
			} else if (data >= du) {
				width = wu;
			} else {
				width = wl + (data - dl) * ((wu - wl) / (du - dl));
			}
			
		} else {
			if (log.isDebugEnabled()) {
				final TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variable);
				log.debug("ScadaDisplay: no data available for time series: " + timeSeriesSet);
			}
			svgElement.setAttributeNS(null, "visibility", "hidden");
			return;
		}

		if (Float.isNaN(width) || Float.isInfinite(width) || width < 0) {				
			if (log.isDebugEnabled()) {
				final TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variable);
				final Period period = timeSeriesSet.getRelativeViewPeriod().getPeriod(sliderTime);
				final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)
						timeSeriesArray.getHeader();

				log.debug("ScadaDisplay: calculated width (" + width + ") not valid for period " + period + " for time series: " + header);
			}
			svgElement.setAttributeNS(null, "visibility", "hidden");
			return;
		}
		// Width and x are taken from the originals stored at initialisation, so repeated updates
		// do not build on each other's results.
		final float originalWidthValue = Float.parseFloat(getOriginalConfiguredAttributeValue(svgElement, "width"));
		final float originalXValue = Float.parseFloat(getOriginalConfiguredAttributeValue(svgElement, "x"));
		ScadaUtils.setWidth(svgElement, width, linkWidthToDataComplexType.getAnchorPoint(), originalWidthValue, originalXValue);
		svgElement.setAttributeNS(null, "visibility", "visible");
	}

	/**
	 * Rotates the element by an angle mapped from its data. Elements whose chosen value carries
	 * out-of-detection-range flag 3 are handed over to updateAnimatedElements instead. Negative
	 * angles are allowed; only NaN or infinite angles hide the element.
	 */
	private void updateLinkRotationToDataValue(final LinkRotationToDataComplexType linkRotationToDataComplexType,
			final Element svgElement, final String componentId, final long sliderTime) throws Exception {

		float rotation = Float.NaN;

		final ScadaVariableComplexType variable = linkRotationToDataComplexType.getVariable();
		final TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = ScadaUtils
				.getSingleTimeSeriesArray(variableStorage.getTimeSeriesArrays(variable), getId(), componentId, 
						"linkRotationToDataValue");

		if ((timeSeriesArray != null) && (!timeSeriesArray.isEmpty())) {

			final int validIndex = TimeSeriesUtils.indexOfLastReliableOfDoubtful(timeSeriesArray, 0, timeSeriesArray.size());
			final int lastIndex = timeSeriesArray.size() - 1;

			// Math.max takes the later of two candidates: the last reliable or doubtful index, and
			// the previous varying index searched back from the last element. index is -1 only
			// when both are -1, and then the flag is taken as 0.
			final int lastVaryingIndex = timeSeriesArray.indexOfPreviousVarying(lastIndex, true);
			final int index = Math.max(validIndex, lastVaryingIndex);
			final byte outOfDetectionRangeFlag = (index != -1) ? timeSeriesArray.getOutOfDetectionRangeFlag(index) : 0;
			// Elements with out of detection range flag 3 are rotated continuously by updateAnimatedElements
			if (outOfDetectionRangeFlag == 3) {
				// The element is registered for continuous rotation and made visible, without a
				// fixed angle. Its transform is then set by the animation steps.
				rotationAnimatedElements.put(svgElement, linkRotationToDataComplexType);
				svgElement.setAttributeNS(null, "visibility", "visible");
				return;
			}
			// Any other flag takes the element out of continuous rotation, so
			// updateAnimatedElements no longer overwrites the angle set below.
			rotationAnimatedElements.remove(svgElement);

			final float data = (index == -1) ? Float.NaN : timeSeriesArray.getValue(index);
			if (Float.isNaN(data)) {
				if (log.isDebugEnabled()) {
					final TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variable);
					final Period period = timeSeriesSet.getRelativeViewPeriod().getPeriod(sliderTime);
					@SuppressWarnings("unchecked")
					final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)
							timeSeriesArray.getHeader();

					log.debug("ScadaDisplay: no data available for period " + period + " for time series: " + header);
				}
				svgElement.setAttributeNS(null, "visibility", "hidden");
				return;
			}

			final float dl = linkRotationToDataComplexType.getDataLowerLimit();
			final float du = linkRotationToDataComplexType.getDataUpperLimit();
			final float rl = linkRotationToDataComplexType.getRotationLowerLimit();
			final float ru = linkRotationToDataComplexType.getRotationUpperLimit();

			// Example: data limits 0..100 and rotation limits 0..90 with value 50 give 45 degrees.
			// Values at or beyond a limit take that limit's angle.
			if (data <= dl) {
				rotation = rl;
			} else if (data >= du) {
				rotation = ru;
			} else {
				rotation = rl + (data - dl) * ((ru - rl) / (du - dl));
			}
		} else {
			if (log.isDebugEnabled()) {
				final TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variable);
				log.debug("ScadaDisplay: no data available for time series: " + timeSeriesSet);
			}
			svgElement.setAttributeNS(null, "visibility", "hidden");
			return;
		}

		if (Float.isNaN(rotation) || Float.isInfinite(rotation)) {				
			if (log.isDebugEnabled()) {
				final TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variable);
				final Period period = timeSeriesSet.getRelativeViewPeriod().getPeriod(sliderTime);

				log.debug("ScadaDisplay: calculated rotation angle (" + rotation + ") not valid for period " + period + " for time series: " + timeSeriesSet);
			}
			svgElement.setAttributeNS(null, "visibility", "hidden");
			return;
		}

		// The rotation is added on top of the transform stored from the SVG file, so the element
		// keeps its original placement and only the angle changes.
		final String originalTransform = getOriginalConfiguredAttributeValue(svgElement, "transform");
		ScadaUtils.addRotationToTransformAttribute(svgElement, rotation, linkRotationToDataComplexType.getAnchorPointX(), linkRotationToDataComplexType.getAnchorPointY(), originalTransform);
		svgElement.setAttributeNS(null, "visibility", "visible");
	}

	/**
	 * Colours the element by the most severe threshold warning level across all configured
	 * variables and their series. Original colours are restored first. The most severe level found
	 * so far is applied, or the originals restored, after each variable, so after the last one the
	 * element shows the highest level seen.
	 */
	private void updateThresholdWarningLevelColors(final UseThresholdWarningLevelColorsComplexType useThresholdWarningLevelColorsComplexType,
			final Element svgElement, final String componentId, final long sliderTime) throws Exception {
		ThresholdWarningLevel maxWarningLevelForAllVariables = null;
		restoreOriginalConfiguredColors(svgElement);
		for (final ScadaVariableComplexType variable : useThresholdWarningLevelColorsComplexType.getVariable()) {
			for (final TimeSeriesArray timeSeriesArray : variableStorage.getTimeSeriesArrays(variable).toArray()) {
				// A null array stops the scan of this variable's series with a warning; the next
				// variable is still processed.
				if (timeSeriesArray == null) {
					final TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variable);
					log.warn("ScadaDisplay: invalid time series set: " + timeSeriesSet);
					break;
				}
				if (timeSeriesArray.isEmpty()) {
					log.debug("ScadaDisplay: no data available for time series: " + timeSeriesArray);
				} else {
					@SuppressWarnings("unchecked")
					final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
					final ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
					// A series without a threshold value set restores the original colours and
					// stops scanning this variable's series. A level already found is still
					// applied after the loop.
					if (thresholdValueSet == null) {
						log.warn("ScadaDisplay: no applicable thresholdValueSet found for time series: " + header);
						restoreOriginalConfiguredColors(svgElement);
						break;
					}
					final ThresholdWarningLevel maxWarningLevel = getThresholdWarningLevel(useThresholdWarningLevelColorsComplexType,
							svgElement, sliderTime, variable, timeSeriesArray, header, thresholdValueSet);
					if (maxWarningLevel != null) {
						// Severity decides. The first level found is taken, and later ones replace
						// it only if they are strictly more severe, so on a tie the earlier level
						// stays.
						maxWarningLevelForAllVariables = (maxWarningLevelForAllVariables == null
								|| maxWarningLevel.getSeverity() > maxWarningLevelForAllVariables.getSeverity()) ? maxWarningLevel
										: maxWarningLevelForAllVariables;
					}
				}
			}
			// A null or NONE level puts back the fill, stroke and style from the SVG file instead
			// of leaving earlier threshold colours.
			if (maxWarningLevelForAllVariables == null || maxWarningLevelForAllVariables == ThresholdWarningLevel.NONE) {
				restoreOriginalConfiguredColors(svgElement);
			} else {
				ScadaUtils.setColor(svgElement, useThresholdWarningLevelColorsComplexType.getColorType(), maxWarningLevelForAllVariables.getColor());
			}
		}
	}

	/**
	 * Returns the most severe warning level that the series reaches within the parts of its period
	 * covered by each threshold season, or null when no such part has data. Every period is
	 * checked against the selected threshold groups using the header's aggregation length.
	 */
	private ThresholdWarningLevel getThresholdWarningLevel(
			final UseThresholdWarningLevelColorsComplexType useThresholdWarningLevelColorsComplexType, final Element svgElement,
			final long sliderTime, final ScadaVariableComplexType variable,
			final TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray, final FewsTimeSeriesHeader header,
			final ThresholdValueSet thresholdValueSet) throws ValidationException {
		ThresholdWarningLevel maxWarningLevel = null;
		for (Season season : (Set<Season>) (Set) ThresholdUtils.getThresholdSeasons(header)) {
			// Only the parts of the series period that overlap the season are checked, so
			// thresholds for each season apply to data inside that season.
			Period[] periods = season.getCommonPeriods(timeSeriesArray.getPeriod());
			for (Period period : periods) {
				float minValue = Float.NaN, maxValue = Float.NaN;
				final float[] minAndMaxValueForThresholdCrossings = ScadaUtils
						.getMinAndMaxValueForThresholdCrossings(timeSeriesArray.subArray(period),
								useThresholdWarningLevelColorsComplexType.getThresholdReference());
				minValue = minAndMaxValueForThresholdCrossings[0];
				maxValue = minAndMaxValueForThresholdCrossings[1];
				// A period without a usable minimum or maximum adds no level and is skipped.
				if (Float.isNaN(minValue) || Float.isNaN(maxValue)) {
					if (log.isDebugEnabled()) {
						final TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variable);
						final Period thPeriod = timeSeriesSet.getRelativeViewPeriod().getPeriod(sliderTime);
						log.debug("ScadaDisplay: no data available for period " + thPeriod + " for time series: " + header);
					}
					continue;
				}
				// The threshold groups come from the configured group id and the region's
				// threshold groups. The lookup depends only on configuration, yet it is repeated
				// for each period.
				final ThresholdGroupList usedThresholdGroups = ScadaUtils.determineSelectedThresholdGroups(
						useThresholdWarningLevelColorsComplexType.getThresholdGroupId(), regionConfig.getThresholdGroups());
				final ThresholdWarningLevel warningLevel = thresholdValueSet.getMaxWarningLevelForCrossedThresholds(minValue, maxValue,
						header.getAggregationMillis(), usedThresholdGroups, false, season);
				if (maxWarningLevel == null || warningLevel.getSeverity() > maxWarningLevel.getSeverity()) {
					maxWarningLevel = warningLevel;
				}
			}
		}
		return maxWarningLevel;
	}

	/**
	 * These three attributes are the ones ScadaUtils.setColor can change, so all of them are
	 * stored and restored as a set.
	 */
	private void storeOriginalConfiguredColors(final Element svgElement) {
		storeOriginalConfiguredAttributeValue(svgElement, "fill");
		storeOriginalConfiguredAttributeValue(svgElement, "stroke");
		storeOriginalConfiguredAttributeValue(svgElement, "style");
	}

	private void restoreOriginalConfiguredColors(final Element svgElement) {
		restoreOriginalConfiguredAttributeValue(svgElement, "fill");
		restoreOriginalConfiguredAttributeValue(svgElement, "stroke");
		restoreOriginalConfiguredAttributeValue(svgElement, "style");
	}

	/**
	 * Records the attribute's value the first time it is asked for. Later calls for the same
	 * element and attribute change nothing, so a value written by an update can never replace the
	 * original. An empty value is stored as null.
	 */
	private void storeOriginalConfiguredAttributeValue(final Element svgElement, final String attributeName) {
		final CompoundKey<Element, String> key = new CompoundKey<Element, String>(svgElement, attributeName);
		if (!originalConfiguredAttributeValuesMap.containsKey(key)) {
			String originalValue = svgElement.getAttributeNS(null, attributeName);
			if (originalValue != null && originalValue.isEmpty()) {
				originalValue = null;
			}
			originalConfiguredAttributeValuesMap.put(key, originalValue);
		}
	}

	/**
	 * Writes the stored original back, or removes the attribute when it was absent or empty in the
	 * file. It throws IllegalStateException if no original was recorded. Colours are stored during
	 * initialisation exactly when useThresholdWarningLevelColors is configured, which is also the
	 * only case where the update code restores them.
	 */
	private void restoreOriginalConfiguredAttributeValue(final Element svgElement, final String attributeName) {
		final CompoundKey<Element, String> key = new CompoundKey<Element, String>(svgElement, attributeName);
		if (!originalConfiguredAttributeValuesMap.containsKey(key)) {
			throw new IllegalStateException(
					"No original configured attribute value stored for attribute " + attributeName + " of element " + svgElement);
		}
		final String originalValue = originalConfiguredAttributeValuesMap.get(key);
		if (originalValue != null) {
			svgElement.setAttributeNS(null, attributeName, originalValue);
		} else {
			svgElement.removeAttributeNS(null, attributeName);
		}
	}

	/**
	 * Returns the stored original, which may be null. The same IllegalStateException applies when
	 * initialisation did not record the attribute.
	 */
	private String getOriginalConfiguredAttributeValue(final Element svgElement, final String attributeName) {
		final CompoundKey<Element, String> key = new CompoundKey<Element, String>(svgElement, attributeName);
		if (!originalConfiguredAttributeValuesMap.containsKey(key)) {
			throw new IllegalStateException(
					"No original configured attribute value stored for attribute " + attributeName + " of element " + svgElement);
		}
		return originalConfiguredAttributeValuesMap.get(key);
	}

	/**
	 * Binds every configured component to its SVG element. The shared id list catches two
	 * definitions of any kind that point at the same SVG id. An unknown component type throws, and
	 * that exception leaves the constructor.
	 */
	private void initSvgDocumentModel() throws ValidationException {
		final ArrayList<String> svgObjectIdList = new ArrayList<>();
		// Render text with geometric precision
		final SVGSVGElement svgRoot = svgDocument.getRootElement();
		if (svgRoot != null) {
			// geometricPrecision asks the renderer to place text exactly, so text stays consistent
			// with the shapes around it.
			svgRoot.setAttributeNS(null, "text-rendering", "geometricPrecision");
		}
		ScadaPanelComplexTypeChoice[] scadaPanelComplexTypeChoice = scadaPanelComplexType.getScadaPanelComplexTypeChoice();
		for (final ScadaPanelComplexTypeChoice scadaPanelComplexTypeChoiceItem : scadaPanelComplexTypeChoice) {
			final ScadaPanelComplexTypeChoiceItem choiceItem = scadaPanelComplexTypeChoiceItem.getScadaPanelComplexTypeChoiceItem();
			if (choiceItem.getTextComponentBehaviourDefinition() != null) {
				initTextElement(svgObjectIdList, choiceItem);
			} else if (choiceItem.getShapeComponentBehaviourDefinition() != null) {
				initShapeElement(svgObjectIdList, choiceItem);
			} else {
				throw new ValidationException("ScadaDisplay configuration contains unknown component type.");
			}
		}
	}

	/**
	 * A duplicate id throws, but a missing element is only logged and the component is left out.
	 * If initialising its behaviour fails, including invalid link limits or actions, the error is
	 * logged and the component is skipped. The listeners and originals recorded before the failure
	 * remain.
	 */
	private void initTextElement(final ArrayList<String> svgIdList, final ScadaPanelComplexTypeChoiceItem choiceItem)
			throws ValidationException {
		final TextComponentBehaviourDefinitionComplexType textComponentBehaviourDefinitionComplexType = choiceItem
				.getTextComponentBehaviourDefinition();
		final String svgObjectId = textComponentBehaviourDefinitionComplexType.getSvgObjectId();
		if (svgIdList.contains(svgObjectId)) {
			throw new ValidationException("Invalid configuration: in configuration for scadaPanel with id '" + getId()
					+ "' multiple component definitions refer to svg object with id '" + svgObjectId + "'.");
		} else {
			svgIdList.add(svgObjectId);
		}
		final Element svgElement = svgDocument.getElementById(svgObjectId);
		if (svgElement == null) {
			log.error("Invalid configuration: svg object with id '" + svgObjectId + "' is used in configuration for scadaPanel with id '"
					+ getId() + "' but is not defined in svg file '" + svgFileName + "'.");
		} else {
			try {
				initGeneralComponentBehavior(textComponentBehaviourDefinitionComplexType, svgElement);
			} catch (Exception e) {
				log.error(
						"Exception while trying to initialize svg object with id '" + svgObjectId
								+ "' in configuration for scadaPanel with id '" + getId() + "'. Message was: " + e.getMessage(),
						e);
				return;
			}
			
			// A type mismatch is logged, and the element is not added to svgElementsMap, so it is
			// never updated. Any listeners already attached above stay on it.
			if (svgElement instanceof SVGOMTextContentElement == false) {
				log.error("Invalid configuration: svg object with id '" + svgObjectId + "' has type '" + "text"
						+ "' in configuration for scadaPanel with id '" + getId() + "' but has another type in svg file '" + svgFileName
						+ "'. These two types should match, i.e. this svg object should be defined as an svg object of type '"
						+ "text" + "' in the svg file."
						+ " An svg object of type '" + "text" + "' "
						+ "can be a " + "'text'" + ", " + "'tspan'" + ", " + "'tref'" + ", "
						+ "'textPath'" + " or an " + "'altGlyph'" + " element.");
			} else {
				final SVGOMTextContentElement textContentElement = (SVGOMTextContentElement) svgElement;
				if (textComponentBehaviourDefinitionComplexType.getReplaceTags() != null) {
					// The template text is saved and the visible text cleared, so tags are not
					// shown before the first update fills in values.
					originalConfiguredTextContentMap.put(textContentElement, textContentElement.getTextContent());
					textContentElement.setTextContent("");
				}
				svgElementsMap.put(textComponentBehaviourDefinitionComplexType, textContentElement);
			}

		}
	}

	/**
	 * Same sequence as initTextElement, with SVGGraphicsElement as the required element type.
	 * Shapes have no text to capture.
	 */
	private void initShapeElement(final ArrayList<String> svgIdList, final ScadaPanelComplexTypeChoiceItem choiceItem)
			throws ValidationException {
		final ShapeComponentBehaviourDefinitionComplexType shapeComponentBehaviourDefinitionComplexType = choiceItem
				.getShapeComponentBehaviourDefinition();
		final String svgObjectId = shapeComponentBehaviourDefinitionComplexType.getSvgObjectId();
		if (svgIdList.contains(svgObjectId)) {
			throw new ValidationException("Invalid configuration: in configuration for scadaPanel with id '" + getId()
					+ "' multiple component definitions refer to svg object with id '" + svgObjectId + "'.");
		} else {
			svgIdList.add(svgObjectId);
		}
		final Element svgElement = svgDocument.getElementById(svgObjectId);
		if (svgElement == null) {
			log.error("Invalid configuration: svg object with id '"
					+ svgObjectId + "' is used in configuration for scadaPanel with id '" + getId() + "' but is not defined in svg file '" + svgFileName
					+ "'.");
		} else {
			try {
				initGeneralComponentBehavior(shapeComponentBehaviourDefinitionComplexType, svgElement);
			} catch (Exception e) {
				log.error(
						"Exception while trying to initialize svg object with id '" + svgObjectId + "' in configuration for scadaPanel with id '"
								+ getId() + "'. Message was: " + e.getMessage(),
						e);
				return;
			}
			if (svgElement instanceof SVGGraphicsElement == false) {
				log.error("Invalid configuration: svg object with id '" + svgObjectId + "' has type '" + "shape"
						+ "' in configuration for scadaPanel with id '" + getId() + "' but has another type in svg file '" + svgFileName
						+ "'. These two types should match, i.e. this svg object should be defined as an svg object of type '"
						+ "shape" + "' in the svg file."
						+ " An svg object of type '" + "shape" + "' "
						+ "can be a " + "'path'" + ", " + "'rect'" + ", " + "'circle'" + ", " + "'ellipse'" + ", " + "'line'" + ", "
						+ "'polyline'" + " or " + "'polygon'" + " element.");
			} else {
				final SVGGraphicsElement shapeElement = (SVGGraphicsElement) svgElement;
				svgElementsMap.put(shapeComponentBehaviourDefinitionComplexType, shapeElement);
			}

		}
	}

	/**
	 * Attaches the listeners, then checks the link limits and stores the geometry originals, then
	 * stores the colour originals. A ValidationException from any step reaches the catch in
	 * initTextElement or initShapeElement.
	 */
	private void initGeneralComponentBehavior(final ComponentBehaviourDefinitionBaseComplexType componentBehaviourDefinitionComplexType,
			final Element svgElement) throws ValidationException {
		initEventListeners(svgElement, componentBehaviourDefinitionComplexType);
		if (componentBehaviourDefinitionComplexType.getLinkPropertiesToData() != null) {
			initLinkPropertiesToData(componentBehaviourDefinitionComplexType.getLinkPropertiesToData(), svgElement);
		}
		if (componentBehaviourDefinitionComplexType.getUseThresholdWarningLevelColors() != null) {
			storeOriginalConfiguredColors(svgElement);
		}
	}

	/**
	 * Each configured link is checked and its originals stored separately. A failure in one stops
	 * those that follow it.
	 */
	private void initLinkPropertiesToData(final LinkPropertiesToDataComplexType linkPropertiesToDataComplexType, final Element svgElement)
			throws ValidationException {
		if (linkPropertiesToDataComplexType.getHeight() != null) {
			initLinkHeightToData(linkPropertiesToDataComplexType.getHeight(), svgElement);
		}
		if (linkPropertiesToDataComplexType.getWidth() != null) {
			initLinkWidthToData(linkPropertiesToDataComplexType.getWidth(), svgElement);
		}
		if (linkPropertiesToDataComplexType.getRotation() != null) {
			initLinkRotationToData(linkPropertiesToDataComplexType.getRotation(), svgElement);
		}
	}

	private void initLinkHeightToData(final LinkHeightToDataComplexType linkHeightToDataComplexType, final Element svgElement)
			throws ValidationException {
		// Requiring the upper data limit to be strictly above the lower one keeps the
		// interpolation divisor positive. Equal limits would divide by zero in
		// updateLinkHeightToDataValue.
		final float dl = linkHeightToDataComplexType.getDataLowerLimit();
		final float du = linkHeightToDataComplexType.getDataUpperLimit();
		if (du <= dl) {
			throw new ValidationException("Invalid configuration: for linkPropertyToDataValue "
					+ "height" + " the dataUpperLimit (" + du
					+ ") should be greater than dataLowerLimit ("
					+ dl + "). Please change the configuration so that dataUpperLimit is greater than dataLowerLimit.");
		}
		// y is stored along with height because ScadaUtils.setHeight gets both originals, so the
		// element can be resized around its anchor point.
		storeOriginalConfiguredAttributeValue(svgElement, "height");
		storeOriginalConfiguredAttributeValue(svgElement, "y");
	}

	private void initLinkWidthToData(final LinkWidthToDataComplexType linkWidthToDataComplexType, final Element svgElement)
			throws ValidationException {
		final float dl = linkWidthToDataComplexType.getDataLowerLimit();
		final float du = linkWidthToDataComplexType.getDataUpperLimit();
		if (du <= dl) {
			throw new ValidationException("Invalid configuration: for linkPropertyToDataValue "
					+ "width" + " the dataUpperLimit (" + du
					+ ") should be greater than dataLowerLimit ("
					+ dl + "). Please change the configuration so that dataUpperLimit is greater than dataLowerLimit.");
		}
		// x is kept with width for the same reason height keeps y: setWidth gets both originals to
		// keep the anchor point fixed.
		storeOriginalConfiguredAttributeValue(svgElement, "width");
		storeOriginalConfiguredAttributeValue(svgElement, "x");
	}

	private void initLinkRotationToData(final LinkRotationToDataComplexType linkRotationToDataComplexType,
			final Element svgElement) throws ValidationException {
		final float dl = linkRotationToDataComplexType.getDataLowerLimit();
		final float du = linkRotationToDataComplexType.getDataUpperLimit();
		if (du <= dl) {
			throw new ValidationException("Invalid configuration: for linkPropertyToDataValue "
					+ "rotation" + " the dataUpperLimit (" + du
					+ ") should be greater than dataLowerLimit ("
					+ dl + "). Please change the configuration so that dataUpperLimit is greater than dataLowerLimit.");
		}
		// Only the transform is needed, because rotation is added to the original transform
		// instead of moving the element.
		storeOriginalConfiguredAttributeValue(svgElement, "transform");
	}

	/**
	 * A click action is configured either as a left single click or as a left double click. The
	 * single click is checked first. A choice with neither throws, and elements with an action get
	 * the pointer cursor. Tooltip listeners are attached separately, whether or not a click action
	 * exists.
	 */
	private void initEventListeners(final Element svgElement,
			final ComponentBehaviourDefinitionBaseComplexType componentBehaviourDefinitionComplexType) throws ValidationException {

		final ComponentBehaviourDefinitionBaseComplexTypeChoice componentBehaviourDefinitionComplexTypeChoice = componentBehaviourDefinitionComplexType
				.getComponentBehaviourDefinitionBaseComplexTypeChoice();
		if (componentBehaviourDefinitionComplexTypeChoice != null) {
			if (componentBehaviourDefinitionComplexTypeChoice.getLeftSingleClickAction() != null) {
				initClickActionEventListener(svgElement, componentBehaviourDefinitionComplexTypeChoice.getLeftSingleClickAction(),
						SVG_EVENT_LEFT_MOUSE_BUTTON, 1, componentBehaviourDefinitionComplexType.getSvgObjectId());
			} else if (componentBehaviourDefinitionComplexTypeChoice.getLeftDoubleClickAction() != null) {
				initClickActionEventListener(svgElement, componentBehaviourDefinitionComplexTypeChoice.getLeftDoubleClickAction(),
						SVG_EVENT_LEFT_MOUSE_BUTTON, 2, componentBehaviourDefinitionComplexType.getSvgObjectId());
			} else {
				throw new ValidationException("ScadaDisplay configuration contains unknown action type.");
			}
			svgElement.setAttributeNS(null, "cursor", "pointer");
		}
		if (componentBehaviourDefinitionComplexType.getToolTip() != null) {
			initToolTipEventListener(svgElement);
		}
	}

	/**
	 * Creates one DOM click listener for the configured action and registers it in the bubbling
	 * phase. The button code and click count go to each listener. Workflow ids are resolved here,
	 * so a workflow missing from the region config fails at initialisation and not when clicked.
	 */
	private void initClickActionEventListener(final Element svgElement, final ScadaPanelActionComplexType actionComplexType,
			final short actionCode, final int clickCount, String componentId) throws ValidationException {
		if (svgElement instanceof EventTarget == false) {
			throw new IllegalArgumentException("targetElement should be of type EventTarget.");
		}
		EventTarget et = (EventTarget) svgElement;
		if (actionComplexType.getSwitchToScadaPanel() != null) {
			final SwitchToScadaPanelComplexType switchToScadaPanel = actionComplexType.getSwitchToScadaPanel();
			final String scadaPanelId = switchToScadaPanel.getScadaPanelId();
			final EventListener listener;
			// With a display instance descriptor, the target panel is opened in another SCADA
			// display; otherwise the switch happens within this display.
			if (switchToScadaPanel.getScadaDisplayInstanceDescriptor() != null) {
				listener = new SwitchToScadaDisplayEventListener(actionCode, clickCount,
						switchToScadaPanel.getScadaDisplayInstanceDescriptor(), scadaPanelId);
			} else {
				listener = new SwitchToScadaPanelEventListener(actionCode, clickCount, scadaDisplay, scadaPanelId);
			}
			et.addEventListener("click", listener, false);
		} else if (actionComplexType.getOpenDisplay() != null) {
			final OpenDisplayComplexType openDisplay = actionComplexType.getOpenDisplay();
			if (openDisplay.getTimeSeriesDisplay() != null) {
				addOpenTimeSeriesDisplayEventListener(actionCode, clickCount, et, openDisplay, componentId);
			} else if (openDisplay.getTimeSeriesEditor() != null) {
				addOpenTimeSeriesEditorEventListener(actionCode, clickCount, et, openDisplay);
			} else if (openDisplay.getSpatialDisplay() != null) {
				final OpenSpatialDisplayComplexType spatialDisplay = openDisplay.getSpatialDisplay();
				final String gridTitle = ScadaPanelTitleResolver.getTitle(spatialDisplay);
				final GridPlotReferenceComplexType gridPlot = spatialDisplay.getGridPlot();
				final String plotId = gridPlot.getGridPlotId();
				final String gridDisplayFile = gridPlot.getGridDisplayFile();
				et.addEventListener("click", new
						 OpenGridDisplayEventListener(actionCode, clickCount, gridDisplayFile, plotId, gridTitle, this, scadaDisplay),
						false);
			} else if (openDisplay.getTaskRunDialog() != null) {
				final OpenTaskRunDialogComplexType taskRunDialog = openDisplay.getTaskRunDialog();
				final String title = taskRunDialog.getTitle();
				final String taskRunDialogFile = taskRunDialog.getTaskRunDialogFile();
				et.addEventListener("click",
						new OpenTaskRunDialogListener(actionCode, clickCount, taskRunDialogFile, title, scadaDisplay),
						false);
			} else if (openDisplay.getThresholdEventsDisplay() != null) {
				final OpenThresholdEventsDisplayComplexType thresholdEventsDisplay = openDisplay.getThresholdEventsDisplay();
				final String title = thresholdEventsDisplay.getTitle();
				final String iconFile = thresholdEventsDisplay.getIconFile();
				et.addEventListener("click",
						new OpenThresholdsDisplayEventListener(actionCode, clickCount, title, iconFile, this, scadaDisplay),
						false);
			} else {
				throw new ValidationException("ScadaDisplay configuration contains unknown display type.");
			}
		} else if (actionComplexType.getRunWorkflow() != null) {
			final String workflowId = actionComplexType.getRunWorkflow().getWorkflowId();
			// A missing descriptor throws a ValidationException, which the caller logs as a failed
			// component initialisation.
			final WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(workflowId);
			if (workflowDescriptor == null) {
				throw new ValidationException("Invalid configuration: workflow with id '" + workflowId
						+ "' is used in configuration for scadaPanel with id '" + getId()
						+ "' but is not defined in the WorkflowDescriptors configuration.");
			}
			final EventListener listener = new DispatchWorkflowEventListener(actionCode, clickCount, workflowDescriptor, dataStore,
					timeZeroProvider); 
			et.addEventListener("click", listener, false);
		} else if (actionComplexType.getOpenPdfFile() != null) {
			final OpenPdfFileComplexType openPdfFileComplexType = actionComplexType.getOpenPdfFile();
			// The owning window is looked up when the listener is created, and that window is what
			// the listener receives.
			et.addEventListener("click",
					new OpenPdfFileListener(WindowUtils.findWindow(ScadaPanel.this), openPdfFileComplexType.getFilename(),
							openPdfFileComplexType.getBookmark(), actionCode, clickCount),
					false);
		} else if (actionComplexType.getOpenURL() != null) {
			final OpenURLComplexType openURLComplexType = actionComplexType.getOpenURL();
			et.addEventListener("click", new OpenURLListener(openURLComplexType.getUrl(), actionCode, clickCount), false);
		} else if (actionComplexType.getEnumerateValues() != null) {
			addEnumerateValuesEventListener(actionCode, clickCount, et, componentId, actionComplexType.getEnumerateValues());
		} else {
			throw new ValidationException("ScadaDisplay configuration contains unknown action type.");
		}
	}

	/**
	 * The variable's parameter group must define a non-empty value enumeration. Otherwise an
	 * IllegalArgumentException is thrown, which initTextElement or initShapeElement logs before
	 * skipping the component.
	 */
	private void addEnumerateValuesEventListener(final short actionCode, final int clickCount, final EventTarget et, String componentId,
			EnumerateValuesComplexType enumerateValues) throws ValidationException {
		ScadaVariableComplexType variableComplexType = enumerateValues.getVariable();
		TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variableComplexType);
		TimeSeriesValueEnumeration timeSeriesValueEnumeration = timeSeriesSet.getParameter().getGroup().getTimeSeriesValueEnumeration();
		if (timeSeriesValueEnumeration == null || timeSeriesValueEnumeration.size() == 0) {
			throw new IllegalArgumentException("Variable used with EnumerateValues action should be of type Enumerator");
		}
		final EventListener listener;
		listener = new EnumerateValuesEventListener(actionCode, clickCount, componentId, timeSeriesValueEnumeration, timeSeriesSet, this,
				scadaDisplay, dataStore, regionConfig);
		et.addEventListener("click", listener, false);
	}

	/**
	 * Opens the time series editor in one of three ways: directly from the listed variables' time
	 * series sets, from a display id, or from a display group and name. The last two take the
	 * optional overruling relative view period, which is null when it is not configured.
	 */
	private void addOpenTimeSeriesEditorEventListener(final short actionCode, final int clickCount, final EventTarget et,
			final OpenDisplayComplexType openDisplay) throws ValidationException {
		final EventListener listener;
		final OpenTimeSeriesEditorComplexType timeSeriesEditor = openDisplay.getTimeSeriesEditor();
		String chartTitle = timeSeriesEditor.getTitle();
		boolean isGraphVisible = timeSeriesEditor.getShowGraph();
		boolean isTableVisible = timeSeriesEditor.getShowTable();
		final OpenTimeSeriesEditorComplexTypeChoice openTimeSeriesEditorComplexTypeChoice = timeSeriesEditor
				.getOpenTimeSeriesEditorComplexTypeChoice();
		// Listed variables take precedence; the display reference is read only when no variables
		// are configured.
		if (openTimeSeriesEditorComplexTypeChoice.getVariableCount() > 0) {
			final List<TimeSeriesSet> timeSeriesSets = new ArrayList<>();
			final ScadaVariableComplexType[] timeSeriesEditorVariables = openTimeSeriesEditorComplexTypeChoice.getVariable();
			for (ScadaVariableComplexType variable : timeSeriesEditorVariables) {
				final TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variable);
				timeSeriesSets.add(timeSeriesSet);
			}
			final TimeSeriesSets selectedTimeSeriesSets = new TimeSeriesSets(timeSeriesSets);
			listener = new OpenTimeSeriesEditorEventListener(actionCode, clickCount, selectedTimeSeriesSets, chartTitle, this,
					scadaDisplay, isGraphVisible, isTableVisible);
		} else {
			RelativePeriod currentRelativeViewPeriod;
			final DisplayPlotComplexType display = openTimeSeriesEditorComplexTypeChoice.getDisplay();
			final RelativePeriodComplexType overrulingRelativeViewPeriod = display.getOverrulingRelativeViewPeriod();
			currentRelativeViewPeriod = overrulingRelativeViewPeriod == null ? null
					: CastorUtils.createRelativePeriodFromCastor(overrulingRelativeViewPeriod);
			if (display.getDisplayPlotComplexTypeChoice().getDisplayId() != null) {
				final String displayId = display.getDisplayPlotComplexTypeChoice().getDisplayId();
				listener = new OpenTimeSeriesEditorEventListener(actionCode, clickCount, displayId, currentRelativeViewPeriod, chartTitle,
						this, scadaDisplay, isGraphVisible, isTableVisible);
			} else {
				final DisplayNameGroup displayNameGroup = display.getDisplayPlotComplexTypeChoice().getDisplayNameGroup();
				listener = new OpenTimeSeriesEditorEventListener(actionCode, clickCount, displayNameGroup.getDisplayGroupName(),
						displayNameGroup.getDisplayName(), currentRelativeViewPeriod, chartTitle, this, scadaDisplay, isGraphVisible,
						isTableVisible);
			}
		}
		et.addEventListener("click", listener, false);
	}

	/**
	 * Works like the editor listener, but opens a time series dialog. When variables are listed,
	 * the chart title is first passed through the title resolver.
	 */
	private void addOpenTimeSeriesDisplayEventListener(final short actionCode, final int clickCount, final EventTarget et,
			final OpenDisplayComplexType openDisplay, final String componentId) throws ValidationException {
		final EventListener listener;
		final OpenTimeSeriesDisplayComplexType timeSeriesDisplay = openDisplay.getTimeSeriesDisplay();
		String chartTitle = timeSeriesDisplay.getTitle();
		boolean isGraphVisible = timeSeriesDisplay.getShowGraph();
		boolean isTableVisible = timeSeriesDisplay.getShowTable();
		final OpenTimeSeriesDisplayComplexTypeChoice openTimeSeriesDisplayComplexTypeChoice = timeSeriesDisplay
				.getOpenTimeSeriesDisplayComplexTypeChoice();
		if (openTimeSeriesDisplayComplexTypeChoice.getVariableCount() > 0) {
			final List<TimeSeriesSet> timeSeriesSets = new ArrayList<>();
			final ScadaVariableComplexType[] timeSeriesEditorVariables = openTimeSeriesDisplayComplexTypeChoice.getVariable();
			for (ScadaVariableComplexType variable : timeSeriesEditorVariables) {
				final TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variable);
				timeSeriesSets.add(timeSeriesSet);
			}
			final TimeSeriesSets selectedTimeSeriesSets = new TimeSeriesSets(timeSeriesSets);

			// The title is resolved once, during initialisation, with the slider time of that
			// moment. It does not change when the slider moves later.
			chartTitle = scadaPanelTitleResolver.getTitle(timeSeriesDisplay, componentId, scadaDisplay.getSliderTime());

			listener = new OpenTimeSeriesDialogEventListener(actionCode, clickCount, selectedTimeSeriesSets, chartTitle, this, scadaDisplay,
					isGraphVisible, isTableVisible);
		} else {
			RelativePeriod currentRelativeViewPeriod;
			final DisplayPlotComplexType display = openTimeSeriesDisplayComplexTypeChoice.getDisplay();
			final RelativePeriodComplexType overrulingRelativeViewPeriod = display.getOverrulingRelativeViewPeriod();
			currentRelativeViewPeriod = overrulingRelativeViewPeriod == null ? null
					: CastorUtils.createRelativePeriodFromCastor(overrulingRelativeViewPeriod);
			if (display.getDisplayPlotComplexTypeChoice().getDisplayId() != null) {
				final String displayId = display.getDisplayPlotComplexTypeChoice().getDisplayId();
				listener = new OpenTimeSeriesDialogEventListener(actionCode, clickCount, displayId, currentRelativeViewPeriod, chartTitle,
						this, scadaDisplay, isGraphVisible, isTableVisible);

			} else {
				final DisplayNameGroup displayNameGroup = display.getDisplayPlotComplexTypeChoice().getDisplayNameGroup();
				listener = new OpenTimeSeriesDialogEventListener(actionCode, clickCount, displayNameGroup.getDisplayGroupName(),
						displayNameGroup.getDisplayName(), currentRelativeViewPeriod, chartTitle, this, scadaDisplay, isGraphVisible,
						isTableVisible);
			}
		}
		et.addEventListener("click", listener, false);
	}

	/**
	 * Registers the shared show and hide listeners for mouseover and mouseout. The text shown
	 * comes from currentToolTipTextMap at the time of the event.
	 */
	private void initToolTipEventListener(final Element svgElement) {
		if (svgElement instanceof EventTarget == false) {
			throw new IllegalArgumentException("targetElement should be of type EventTarget.");
		}
		EventTarget et = (EventTarget) svgElement;
		et.addEventListener("mouseover", setToolTipTextEventListener, false);
		et.addEventListener("mouseout", removeToolTipEventListener, false);
	}

	public void dispose() {
		if (!alive) { // Make sure dispose can be called repeatedly without problems.
			return;
		}
		// Clearing alive first makes queued update and animation tasks, and renders that are in
		// progress, return early.
		alive = false;
		ToolTipManager.sharedInstance().unregisterComponent(svgCanvas);
		if ((updateManager != null) && (!running)) { // It is our responsibility to dispose
			// The manager is suspended and its bridge context disposed only when no element loop
			// is running; the field is then cleared so later calls return false.
			updateManager.suspend();
			updateManager.getBridgeContext().dispose();
			updateManager = null;
		}
		// The canvas stops processing and lets go of the document before it is disposed, so no
		// further render can touch the panel.
		svgCanvas.stopProcessing();
		svgCanvas.setSVGDocument(null);
		svgCanvas.removeAll();
		svgCanvas.dispose();

		// dispose popup
		popupMenu.removeAll();
		// Clearing the invoker and the context menu registration stops the popup from referring to
		// the disposed canvas.
		popupMenu.setInvoker(null);
		popupMenu.unregisterAsContextMenu();
	}

	public SVGDocument getSvgDocument() {
		return svgDocument;
	}

	/**
	 * Resetting to the "none yet" value makes the next update run even for an unchanged slider
	 * time. It does not queue an update; callers still need updateModel for that.
	 */
	public void timeSeriesChanged() {
		previousSliderTime = Long.MIN_VALUE;
	}
}

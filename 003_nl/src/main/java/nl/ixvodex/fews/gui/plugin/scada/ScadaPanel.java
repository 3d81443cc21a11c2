/*
 * Shows one configured SCADA panel as an SVG document in a Batik canvas, attaches configured click
 * and tooltip actions to SVG elements, and keeps the document's values in step with the display's
 * slider time. The constructor checks its inputs, builds the document processor and the shared
 * tooltip listeners, then initGUI wires each configured element and hands the document to the
 * canvas. Once Batik reports that rendering is complete, the update manager is captured and
 * updateModel queues the reusable ScadaPanelRunnable on Batik's update thread, which runs
 * updateForSliderTime. That method waits for the initial runs refresh, skips a slider time it has
 * already shown, refreshes the variable storage and then the SVG model. The alive flag, the
 * captured update manager, previousSliderTime and previousFraction are shared across the event
 * dispatch thread, the Batik update thread and callers; dispose clears alive so that queued work
 * stops.
 */
package nl.ixvodex.fews.gui.plugin.scada;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JPanel;
import javax.swing.ToolTipManager;

import nl.ixvodex.fews.castor.ChartComponentBehaviourDefinitionComplexType;
import nl.ixvodex.fews.castor.ComponentBehaviourDefinitionBaseComplexType;
import nl.ixvodex.fews.castor.ComponentBehaviourDefinitionBaseComplexTypeChoice;
import nl.ixvodex.fews.castor.DisplayNameGroup;
import nl.ixvodex.fews.castor.DisplayPlotComplexType;
import nl.ixvodex.fews.castor.EnterValueComplexType;
import nl.ixvodex.fews.castor.EnumerateValuesComplexType;
import nl.ixvodex.fews.castor.GridPlotReferenceComplexType;
import nl.ixvodex.fews.castor.LinkRotationToDataComplexType;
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
import nl.ixvodex.fews.castor.ScadaVariableComplexType;
import nl.ixvodex.fews.castor.ShapeComponentBehaviourDefinitionComplexType;
import nl.ixvodex.fews.castor.SwitchToScadaPanelComplexType;
import nl.ixvodex.fews.castor.TextComponentBehaviourDefinitionComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.plugin.scada.listeners.DispatchWorkflowEventListener;
import nl.ixvodex.fews.gui.plugin.scada.listeners.EnterValueEventListener;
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
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueEnumeration;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZeroProvider;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.batik.bridge.UpdateManager;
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

/**
 * Final Swing panel that holds the canvas in the centre of a BorderLayout and exposes update entry
 * points that may be called from any thread.
 */
public final class ScadaPanel extends JPanel {
    private static final Logger log = LogManager.getLogger();
    /**
     * DOM mouse events number the primary button 0, so this value is passed to the click listeners
     * as the button they react to.
     */
    private static final short SVG_EVENT_LEFT_MOUSE_BUTTON = (short) 0;
    /**
     * Fraction of a rotation range covered per second of elapsed time; 0.25 means a full sweep
     * from lower to upper limit takes four seconds, and 1000 ms adds 0.25 to the phase.
     */
    private static final float ANIMATION_SPEED = 0.25f;

    private final DataStore dataStore;
    private final RegionConfig regionConfig;
    private final ScadaDocumentProcessor scadaDocumentProcessor;
    /**
     * Created when the field is initialised, so the popup menu, tooltip listeners and background
     * colour set in the constructor can use it before initGUI runs.
     */
    private final JSVGCanvas svgCanvas = new SVGCanvasPlus();

    private final ScadaPanelComplexType scadaPanelComplexType;
    private final ScadaVariableStorage variableStorage;
    private final ScadaDisplay scadaDisplay;
    private final TimeZeroProvider timeZeroProvider;
    private final TimeStep overrulingConfiguredTimeStep;
    private final JPopupMenuPlus popupMenu;

    private final SetToolTipTextEventListener setToolTipTextEventListener;
    private final RemoveToolTipEventListener removeToolTipEventListener;

    /**
     * Stays null until the first gvtRenderingCompleted callback; updateModel and
     * updateAnimatedElements treat null as "document not ready yet" and return false.
     */
    private UpdateManager updateManager = null;
    /**
     * Volatile because it is read on the Batik update thread, the event dispatch thread and caller
     * threads; dispose sets it to false exactly once.
     */
    private volatile boolean alive = true;
    /**
     * Incremented after every run of ScadaPanelRunnable, including runs that found nothing new to
     * show, so a caller comparing getUpdateVersion before and after can tell that a queued update
     * has been processed.
     */
    volatile int updateVersion = 0;
    /**
     * Animation phase carried from one updateAnimatedElements call to the next; it is read and
     * written only inside the task queued on the update thread.
     */
    private float previousFraction = 0;
    /**
     * Long.MIN_VALUE acts as "nothing shown yet", so the first updateForSliderTime always runs;
     * timeSeriesChanged puts it back to force a recomputation for an unchanged time.
     */
    private long previousSliderTime = Long.MIN_VALUE;

    private final ScadaPanelRunnable scadaPanelRunnable;
    private final ScadaPanelTitleResolver scadaPanelTitleResolver;
    /**
     * Passed to the castor conversions for colours and relative periods.
     */
    private ConfigFile configFile;

    public ScadaPanel(ScadaPanelComplexType scadaPanelComplexType, ScadaVariableStorage variableStorage,
                      ScadaDisplay scadaDisplay, DataStore dataStore, RegionConfig regionConfig,
                      TimeZeroProvider timeZeroProvider, ScadaTemplateSettingsProvider scadaTemplateSettingsProvider, ConfigFile configFile) throws Exception {

        // regionConfig and configFile are not checked here; every other collaborator must be
        // non-null before anything is built.
        if (scadaPanelComplexType == null)
            throw new IllegalArgumentException("scadaPanelComplexType is null.");
        if (variableStorage == null)
            throw new IllegalArgumentException("variableStorage is null.");
        if (scadaDisplay == null)
            throw new IllegalArgumentException("scadaDisplay is null.");
        if (dataStore == null)
            throw new IllegalArgumentException("dataStore is null.");
        if (timeZeroProvider == null)
            throw new IllegalArgumentException("timeZeroProvider is null.");
        if (scadaTemplateSettingsProvider == null) {
            throw new IllegalArgumentException("scadaTemplateSettingsProvider is null.");
        }
        this.configFile = configFile;
        // Built before the tooltip listener below, which reads the processor's tooltip text map,
        // and before initGUI, which looks up elements in the processor's SVG document.
        scadaDocumentProcessor = new ScadaDocumentProcessor(scadaPanelComplexType, variableStorage, dataStore, regionConfig, scadaTemplateSettingsProvider, configFile);
        scadaPanelRunnable = new ScadaPanelRunnable(this);

        this.scadaPanelComplexType = scadaPanelComplexType;
        this.variableStorage = variableStorage;
        this.scadaDisplay = scadaDisplay;
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
        this.timeZeroProvider = timeZeroProvider;
        // Resolved once at construction; the panel's overruling time step is fixed for its
        // lifetime.
        this.overrulingConfiguredTimeStep = ScadaTimeNavigatorUtils.getTimeNavigatorTimeStep(
                this.scadaPanelComplexType.getOverrulingTimeNavigatorTimeStep(), regionConfig, configFile);
        
        popupMenu = new ScadaPanelPopupMenu(scadaDisplay, this, svgCanvas);
        // getId reads scadaPanelComplexType, so this must come after that field is assigned above.
        scadaPanelTitleResolver = new ScadaPanelTitleResolver(scadaTemplateSettingsProvider, variableStorage,
                scadaPanelComplexType.getSvgFile(), this.getId());

        // One instance of each tooltip listener is shared by every element that has a tooltip.
        setToolTipTextEventListener = new SetToolTipTextEventListener(scadaDocumentProcessor.getCurrentToolTipTextMap(), svgCanvas);
        removeToolTipEventListener = new RemoveToolTipEventListener(svgCanvas);
        // Turns off the canvas's built-in pan, zoom and rotate interactions, leaving mouse input
        // to the DOM listeners added in initGUI.
        svgCanvas.setDisableInteractions(true);

        // The display-wide colour is the default and a panel-specific colour overrides it; when
        // both are null the canvas keeps its own background.
        Color backgroundColor = scadaDisplay.getBackgroundColor();
        if (scadaPanelComplexType.getBackgroundColor() != null) {
        	backgroundColor = CastorUtils.createColorFromCastor(scadaPanelComplexType.getBackgroundColor(), configFile);
        }
		if (backgroundColor != null) {
			svgCanvas.setBackground(backgroundColor);
		}

        // Called last because it relies on the processor, the listeners and the configuration
        // fields set above.
        initGUI();
    }
    private void initGUI() throws Exception {
        setLayout(new BorderLayout());
        // ALWAYS_DYNAMIC makes Batik treat the document as dynamic, which gives the canvas an
        // UpdateManager and allows DOM changes after rendering; without it the rendering callback
        // below would find no update manager.
        svgCanvas.setDocumentState(JSVGCanvas.ALWAYS_DYNAMIC);

        // For each choice item only the first non-null definition in the order text, shape, chart
        // is wired; items with none of these get no listeners.
        ScadaPanelComplexTypeChoice[] scadaPanelComplexTypeChoice = scadaPanelComplexType.getScadaPanelComplexTypeChoice();
        for (ScadaPanelComplexTypeChoice choice : scadaPanelComplexTypeChoice) {
            ScadaPanelComplexTypeChoiceItem scadaPanelComplexTypeChoiceItem = choice.getScadaPanelComplexTypeChoiceItem();
            ComponentBehaviourDefinitionBaseComplexType componentBehaviourDefinition = null;
            if (scadaPanelComplexTypeChoiceItem.getTextComponentBehaviourDefinition() != null) {
                componentBehaviourDefinition = scadaPanelComplexTypeChoiceItem.getTextComponentBehaviourDefinition();
            } else if (scadaPanelComplexTypeChoiceItem.getShapeComponentBehaviourDefinition() != null) {
                componentBehaviourDefinition = scadaPanelComplexTypeChoiceItem.getShapeComponentBehaviourDefinition();
            } else if (scadaPanelComplexTypeChoiceItem.getChartComponentBehaviourDefinition() != null) {
                componentBehaviourDefinition = scadaPanelComplexTypeChoiceItem.getChartComponentBehaviourDefinition();
            }
            if (componentBehaviourDefinition != null) {
                String svgId = componentBehaviourDefinition.getSvgObjectId();
                // getElementById returns null for an id not present in the document; if that
                // element also has a click action or tooltip, the EventTarget checks further down
                // reject it with IllegalArgumentException.
                Element targetElement = scadaDocumentProcessor.getSvgDocument().getElementById(svgId);
                initEventListeners(targetElement, componentBehaviourDefinition);
            }
        }

        // Registered before setDocument so that completion of the first render is observed; it may
        // fire again on later renders and repeats the same steps each time.
        svgCanvas.addGVTTreeRendererListener(new GVTTreeRendererAdapter() {
            @Override
            public void gvtRenderingCompleted(GVTTreeRendererEvent e) {
                if (!alive)
                    return;
                updateManager = svgCanvas.getUpdateManager();
                // Runs on the update queue's own thread because Thread.currentThread() can only
                // lower the priority of the thread it is executed on.
                updateManager.getUpdateRunnableQueue().invokeLater(() -> Thread.currentThread().setPriority(4));
                // Transformations are marked dirty before updateModel queues a refresh, so the
                // next update recomputes them against the freshly rendered document.
                variableStorage.markTransformationsDirty();
                updateModel();
            }
        });

        // The canvas is added to the layout first, then given the document, which starts the
        // asynchronous build and render that ends in the listener above.
        add(svgCanvas, BorderLayout.CENTER);
        svgCanvas.setDocument(scadaDocumentProcessor.getSvgDocument());
    }

    @Override
    public String toString() {
        // Falls back to the id when the configured name is null or empty, so the text shown for
        // the panel is never blank while an id is configured.
        String scadaPanelName = scadaPanelComplexType.getName();
        if (scadaPanelName == null || scadaPanelName.isEmpty()) {
            scadaPanelName = this.getId();
        }
        return scadaPanelName;
    }

    public String getId() {
        return this.scadaPanelComplexType.getId();
    }
    public String getSegmentNodeId() {
        return this.scadaPanelComplexType.getNodeId();
    }
    public TimeStep getOverrulingConfiguredTimeStep() {
        return this.overrulingConfiguredTimeStep;
    }
    public long getSliderTime() {
        // Delegates to the owning display, which holds the time navigator state.
        return scadaDisplay.getSliderTime();
    }
    public int getUpdateVersion() {
        return updateVersion;
    }
    public JSVGCanvas getSvgCanvas() {
        return svgCanvas;
    }

    /**
     * Single reusable task queued by updateModel; its AtomicLong is written from any thread and
     * read on the update thread, so each run uses the latest stored time. If times 100 and 200 are
     * stored before two queued runs execute, both read 200 and the second returns early in
     * updateForSliderTime because previousSliderTime is already 200.
     */
    private final class ScadaPanelRunnable implements Runnable {
        private final ScadaPanel scadaPanel;
        private final AtomicLong sliderTime;

        private ScadaPanelRunnable(ScadaPanel scadaPanel) {
            this.scadaPanel = scadaPanel;
            this.sliderTime = new AtomicLong();
        }

        public void setSliderTime(long sliderTime) {
            this.sliderTime.set(sliderTime);
        }

        @Override public void run() {
            // Must run on Batik's update thread, never on the event dispatch thread, since it may
            // block waiting for runs.
            assert !EventQueue.isDispatchThread();
            if (!alive)
                return;
            // Keeps the update thread at priority 4 even if something has reset it since the
            // rendering callback set it.
            if (Thread.currentThread().getPriority() != 4) {
               Thread.currentThread().setPriority(4);
            }
            scadaPanel.updateForSliderTime(this.sliderTime.get());
            updateVersion++;
            // Clears the wait cursor that updateModel put on this panel from the event dispatch
            // thread.
            setCursor(null);
        }
    }

    /**
     * This method can be called in other threads than the Event Dispatch Thread
     */
    public boolean updateModel() {
        // After dispose nothing is queued and callers get false.
        if (!alive)
            return false;

        // Cursors are only changed on the event dispatch thread; during animation no wait cursor
        // is shown, otherwise it stays until the queued run clears it.
        if (ThreadUtils.isEventDispatchThread()) {
            if (scadaDisplay != null && scadaDisplay.getTimeNavigatorToolbar() != null && scadaDisplay.getTimeNavigatorToolbar().isAnimating()) {
                setCursor(null);
            } else {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
        }

        // A request made before the first render is not lost, because the rendering callback calls
        // updateModel itself once the update manager exists.
        if (updateManager == null) {
            return false; // Wait for fully loaded and rendered document
        }

        if (scadaDisplay != null) {
            // The latest slider time is stored before queueing, so a run already waiting in the
            // queue also picks it up.
            scadaPanelRunnable.setSliderTime(scadaDisplay.getSliderTime());
        }

        // Queued on Batik's update thread, the thread on which changes to a dynamic document are
        // made.
        updateManager.getUpdateRunnableQueue().invokeLater(scadaPanelRunnable);
        return true;
    }

    /**
     * This method must only be called in other threads than the Event Dispatch Thread
     */
    public void updateForSliderTime(long sliderTime) {
        assert !EventQueue.isDispatchThread();
        // Blocks until the runs have finished their initial refresh; an Interruption either ends
        // the update when the panel has been disposed or loops back to keep waiting. dispose
        // interrupts the update thread, which is how a waiting update ends.
        Runs runs = dataStore.getRuns();
        while (!runs.isInitialRefreshFinished()) {
            try {
                runs.waitForInitialRefresh();
            } catch (Interruption e) {
                if(!alive) {
                    return;
                }
            }
        }
        if (!alive) {
            return;
        }

        // Repeated requests for the same time are dropped; timeSeriesChanged resets the marker
        // when the data itself changed.
        if (previousSliderTime == sliderTime)
            return;
        previousSliderTime = sliderTime;

        boolean animating = false;
        if(scadaDisplay.getTimeNavigatorToolbar() != null) {
            animating = scadaDisplay.getTimeNavigatorToolbar().isAnimating();
        }
        // While animating no wait cursor is used, so frames do not make the pointer flicker.
        final Cursor cursor = animating ? null : Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

        try {
            // The wait cursor is only shown when this time is the one the toolbar currently has
            // selected.
            if (scadaDisplay.getTimeNavigatorToolbar() != null && scadaDisplay.getTimeNavigatorToolbar().getSelectedTime() == sliderTime) {
                showCursors(cursor);
            }

            // The task run descriptor, the time series view and the transformations are all
            // brought to the new time before the SVG model is updated from them.
            variableStorage.initializeTaskRunDescriptorForTransformations();
            variableStorage.updateTimeSeriesView(sliderTime);
            variableStorage.runTransformations(sliderTime);
            scadaDocumentProcessor.updateSvgDocumentModel(sliderTime);
        } catch (Exception exception) {
            // Failures are logged rather than rethrown, so the update thread survives;
            // previousSliderTime is already set, so the same time is not retried until
            // timeSeriesChanged resets it.
            log.error("Exception while trying to update ScadaPanel with id '{}'. {}", getId(), exception);
        } finally {
            // Check to prevent the situation where other threads already changed the time again and the cursor has to remain
            if (scadaDisplay.getSliderTime() == sliderTime) {
                showCursors(null);
            }
        }
    }

    private void showCursors(final Cursor cursor) {
        // The cursor is applied to the panel, the owning display and the canvas, and null resets
        // all three to their inherited cursor.
        setCursor(cursor);
        scadaDisplay.setCursor(cursor);
        svgCanvas.setCursor(cursor);
    }

    public boolean updateAnimatedElements(final int elapsedMillis) {
        // Returns false after dispose or before the first render; otherwise queues one animation
        // step and returns true.
        if (!alive)
            return false;

        if (updateManager == null) {
            return false; // Wait for fully loaded and rendered document
        }
        updateManager.getUpdateRunnableQueue().invokeLater(() -> {
            if (!alive)
                return;

            // The phase advances by elapsed seconds times ANIMATION_SPEED and wraps by one. From
            // 0.9 with 500 ms elapsed: 0.9 + 0.5 * 0.25 = 1.025, so the new fraction is 0.025.
            float movementSinceLastUpdate = previousFraction + (elapsedMillis / 1000f) * ANIMATION_SPEED;
            float newFraction;
            if (movementSinceLastUpdate >= 1) {
                newFraction = movementSinceLastUpdate - 1f;
            } else {
                newFraction = movementSinceLastUpdate;
            }
            Iterator<Map.Entry<Element, LinkRotationToDataComplexType>> entrySetIterator = scadaDocumentProcessor.getRotationAnimatedElements().entrySet().iterator();
            // alive is checked on every element so a dispose during a long pass stops the
            // remaining DOM writes.
            while (entrySetIterator.hasNext() && alive) {
                Map.Entry<Element, LinkRotationToDataComplexType> next = entrySetIterator.next();
                Element element = next.getKey();
                LinkRotationToDataComplexType linkRotationToDataComplexType = next.getValue();
                // Linear interpolation between the configured limits: with lower 0, upper 360 and
                // fraction 0.025 the rotation is 9.
                float rotation = linkRotationToDataComplexType.getRotationLowerLimit() + newFraction * (linkRotationToDataComplexType.getRotationUpperLimit() - linkRotationToDataComplexType.getRotationLowerLimit());
                // The base transform comes from the processor rather than from the element's
                // current attribute, and the rotation for this step is added to it.
                String attributePart = scadaDocumentProcessor.getOriginalConfiguredAttributeValue(element, "transform");
                ScadaUtils.addRotationToTransformAttribute(element, rotation, linkRotationToDataComplexType.getAnchorPointX(), linkRotationToDataComplexType.getAnchorPointY(), attributePart);
            }
            // Stored only after all elements are updated, so the next queued step continues from
            // this phase.
            previousFraction = newFraction;
        });
        return true;
    }

    private void initEventListeners(Element targetElement, ComponentBehaviourDefinitionBaseComplexType componentBehaviourDefinitionBaseComplexType) throws Exception {
        // A configured click action must be a left single click or a left double click; if both
        // are set only the single click is wired, and a choice holding neither fails configuration
        // with ValidationException.
        ComponentBehaviourDefinitionBaseComplexTypeChoice componentBehaviourDefinitionBaseComplexTypeChoice = componentBehaviourDefinitionBaseComplexType.getComponentBehaviourDefinitionBaseComplexTypeChoice();
        // Note: right click has not been implemented
        if (componentBehaviourDefinitionBaseComplexTypeChoice != null) {
            if (componentBehaviourDefinitionBaseComplexTypeChoice.getLeftSingleClickAction() != null) {
                initClickActionEventListener(targetElement,
                        componentBehaviourDefinitionBaseComplexTypeChoice.getLeftSingleClickAction(),
                        SVG_EVENT_LEFT_MOUSE_BUTTON, 1, componentBehaviourDefinitionBaseComplexType.getSvgObjectId());
            } else if (componentBehaviourDefinitionBaseComplexTypeChoice.getLeftDoubleClickAction() != null) {
                initClickActionEventListener(targetElement,
                        componentBehaviourDefinitionBaseComplexTypeChoice.getLeftDoubleClickAction(),
                        SVG_EVENT_LEFT_MOUSE_BUTTON, 2, componentBehaviourDefinitionBaseComplexType.getSvgObjectId());
            } else {
                throw new ValidationException("ScadaDisplay configuration contains unknown action type.");
            }
            // Set only when a click action is configured, so the pointer cursor marks clickable
            // elements.
            targetElement.setAttributeNS(null, "cursor", "pointer");
        }
        boolean hasToolTip = false;
        // Only the shape, text and chart definition types are checked for a tooltip; any other
        // subtype gets no tooltip listeners.
        if (componentBehaviourDefinitionBaseComplexType instanceof ShapeComponentBehaviourDefinitionComplexType) {
            hasToolTip = ((ShapeComponentBehaviourDefinitionComplexType) componentBehaviourDefinitionBaseComplexType).getToolTip() != null;
        } else if (componentBehaviourDefinitionBaseComplexType instanceof TextComponentBehaviourDefinitionComplexType) {
            hasToolTip = ((TextComponentBehaviourDefinitionComplexType) componentBehaviourDefinitionBaseComplexType).getToolTip() != null;
        } else if (componentBehaviourDefinitionBaseComplexType instanceof ChartComponentBehaviourDefinitionComplexType) {
            hasToolTip = ((ChartComponentBehaviourDefinitionComplexType) componentBehaviourDefinitionBaseComplexType).getToolTip() != null;
        }
        if (hasToolTip) {
            initToolTipEventListener(targetElement);
        }
    }

    private void initClickActionEventListener(Element targetElement, ScadaPanelActionComplexType scadaPanelActionComplexType, short clickButtonNumber, int clickCount, String svgId) throws Exception {
        // A null element also fails this check, so a missing svg id with an action ends here.
        if (!(targetElement instanceof EventTarget)) {
            throw new IllegalArgumentException("targetElement should be of type EventTarget.");
        }
        EventTarget eventTarget = (EventTarget) targetElement;

        // Exactly one action kind is wired, tested in this order; each listener is registered for
        // "click" in the bubbling phase and receives the button and click count so it can match
        // the configured gesture.
        if (scadaPanelActionComplexType.getSwitchToScadaPanel() != null) {
            SwitchToScadaPanelComplexType switchToScadaPanelComplexType = scadaPanelActionComplexType.getSwitchToScadaPanel();
            String scadaPanelId = switchToScadaPanelComplexType.getScadaPanelId();
            EventListener eventListener;
            // With a display instance descriptor the click switches to a panel of another display;
            // without one it switches panels within this panel's display.
            if (switchToScadaPanelComplexType.getScadaDisplayInstanceDescriptor() != null) {
                eventListener = new SwitchToScadaDisplayEventListener(clickButtonNumber, clickCount, switchToScadaPanelComplexType.getScadaDisplayInstanceDescriptor(), scadaPanelId);
            } else {
                eventListener = new SwitchToScadaPanelEventListener(clickButtonNumber, clickCount, scadaDisplay, scadaPanelId);
            }
            eventTarget.addEventListener("click", eventListener, false);
        } else if (scadaPanelActionComplexType.getOpenDisplay() != null) {
            OpenDisplayComplexType openDisplayComplexType = scadaPanelActionComplexType.getOpenDisplay();
            if (openDisplayComplexType.getTimeSeriesDisplay() != null) {
                addOpenTimeSeriesDisplayEventListener(clickButtonNumber, clickCount, eventTarget, openDisplayComplexType, svgId);
            } else if (openDisplayComplexType.getTimeSeriesEditor() != null) {
                addOpenTimeSeriesEditorEventListener(clickButtonNumber, clickCount, eventTarget, openDisplayComplexType);
            } else if (openDisplayComplexType.getSpatialDisplay() != null) {
                OpenSpatialDisplayComplexType openSpatialDisplayComplexType = openDisplayComplexType.getSpatialDisplay();
                // The spatial display title is resolved once here from the configuration, not at
                // click time.
                String dialogTitle = ScadaPanelTitleResolver.getTitle(openSpatialDisplayComplexType);


                GridPlotReferenceComplexType gridPlot = openSpatialDisplayComplexType.getGridPlot();
                String gridPlotId = gridPlot.getGridPlotId();
                String gridDisplayFile = gridPlot.getGridDisplayFile();
                eventTarget.addEventListener("click", new OpenGridDisplayEventListener(clickButtonNumber, clickCount, gridDisplayFile, gridPlotId, dialogTitle, this, scadaDisplay), false);
            } else if (openDisplayComplexType.getTaskRunDialog() != null) {
                OpenTaskRunDialogComplexType openTaskRunDialogComplexType = openDisplayComplexType.getTaskRunDialog();
                String dialogTitle = openTaskRunDialogComplexType.getTitle();
                String taskRunDialogLocation = openTaskRunDialogComplexType.getTaskRunDialogFile();
                eventTarget.addEventListener("click", new OpenTaskRunDialogListener(clickButtonNumber, clickCount, taskRunDialogLocation, dialogTitle, scadaDisplay), false);
            } else if (openDisplayComplexType.getThresholdEventsDisplay() != null) {
                OpenThresholdEventsDisplayComplexType openThresholdEventsDisplayComplexType = openDisplayComplexType.getThresholdEventsDisplay();
                String dialogTitle = openThresholdEventsDisplayComplexType.getTitle();
                String iconFile = openThresholdEventsDisplayComplexType.getIconFile();
                eventTarget.addEventListener("click", new OpenThresholdsDisplayEventListener(clickButtonNumber, clickCount, dialogTitle, iconFile, this, scadaDisplay), false);
            } else {
                throw new ValidationException("ScadaDisplay configuration contains unknown display type.");
            }
        } else if (scadaPanelActionComplexType.getRunWorkflow() != null) {
            String workflowId = scadaPanelActionComplexType.getRunWorkflow().getWorkflowId();
            // The workflow is looked up at setup, so an unknown id fails panel construction with
            // ValidationException instead of failing on click.
            WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(workflowId);
            if (workflowDescriptor == null) {
                throw new ValidationException("Invalid configuration: workflow with id '" + workflowId + "' is used in configuration for scadaPanel with id '" + this.getId() + "' but is not defined in the WorkflowDescriptors configuration.");
            }
            eventTarget.addEventListener("click", new DispatchWorkflowEventListener(clickButtonNumber, clickCount, workflowDescriptor, dataStore, timeZeroProvider), false);
        } else if (scadaPanelActionComplexType.getOpenPdfFile() != null) {
            OpenPdfFileComplexType openPdfFileComplexType = scadaPanelActionComplexType.getOpenPdfFile();
            // The window is looked up while the listeners are being built and handed to the
            // listener as it is at that moment.
            eventTarget.addEventListener("click", new OpenPdfFileListener(WindowUtils.findWindow(this), openPdfFileComplexType.getFilename(), openPdfFileComplexType.getBookmark(), clickButtonNumber, clickCount), false);
        } else if (scadaPanelActionComplexType.getOpenURL() != null) {
            OpenURLComplexType openURLComplexType = scadaPanelActionComplexType.getOpenURL();
            eventTarget.addEventListener("click", new OpenURLListener(openURLComplexType.getUrl(), clickButtonNumber, clickCount), false);
        } else if (scadaPanelActionComplexType.getEnumerateValues() != null) {
            EnumerateValuesComplexType enumerateValuesComplexType = scadaPanelActionComplexType.getEnumerateValues();
            addEnumerateValuesEventListener(clickButtonNumber, clickCount, eventTarget, svgId, enumerateValuesComplexType);
        } else if (scadaPanelActionComplexType.getEnterValue() != null) {
            EnterValueComplexType enterValueComplexType = scadaPanelActionComplexType.getEnterValue();
            addEnterValueEventListener(clickButtonNumber, clickCount, eventTarget, svgId, enterValueComplexType);
        } else {
            throw new ValidationException("ScadaDisplay configuration contains unknown action type.");
        }
    }

    private void addEnumerateValuesEventListener(short clickButtonNumber, int clickCount, EventTarget eventTarget, String svgId, EnumerateValuesComplexType enumerateValuesComplexType) throws Exception {
        // The variable must map to a time series set whose parameter group has a non-empty value
        // enumeration; otherwise setup fails with IllegalArgumentException.
        ScadaVariableComplexType variable = enumerateValuesComplexType.getVariable();
        TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variable);
        TimeSeriesValueEnumeration timeSeriesValueEnumeration = timeSeriesSet.getParameter().getGroup().getTimeSeriesValueEnumeration();
        if (timeSeriesValueEnumeration == null || timeSeriesValueEnumeration.size() == 0) {
            throw new IllegalArgumentException("Variable used with EnumerateValues action should be of type Enumerator");
        }
        EnumerateValuesEventListener eventListener = new EnumerateValuesEventListener(clickButtonNumber, clickCount, svgId, timeSeriesValueEnumeration, timeSeriesSet, this, scadaDisplay, dataStore, regionConfig);
        eventTarget.addEventListener("click", eventListener, false);
    }

    private void addEnterValueEventListener(short clickButtonNumber, int clickCount, EventTarget eventTarget, String svgId, EnterValueComplexType enterValueComplexType) throws Exception {
        // NaN marks an unset bound and is passed on as such when no enumeration applies.
        float definedMinValue = Float.NaN;
        if (enterValueComplexType.hasMin()) {
            definedMinValue = enterValueComplexType.getMin();
        }
        float definedMaxValue = Float.NaN;
        if (enterValueComplexType.hasMax()) {
            definedMaxValue = enterValueComplexType.getMax();
        }
        ScadaVariableComplexType variable = enterValueComplexType.getVariable();
        TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variable);
        TimeSeriesValueEnumeration timeSeriesValueEnumeration = timeSeriesSet.getParameter().getGroup().getTimeSeriesValueEnumeration();
        // With an enumeration the bounds are narrowed to its range: for enumeration values {3, 1,
        // 2}, configured min 0 and no max, the sorted values are [1, 2, 3], so min becomes max(1,
        // 0) = 1 and max becomes 3.
        if (timeSeriesValueEnumeration != null && timeSeriesValueEnumeration != TimeSeriesValueEnumeration.NONE) {
            double[] sortedValueEnumerationValues = timeSeriesValueEnumeration.toDoubleValues();
            Arrays.sort(sortedValueEnumerationValues);
            definedMinValue = Float.isNaN(definedMinValue) ? (float) sortedValueEnumerationValues[0] : (float) Math.max(sortedValueEnumerationValues[0], definedMinValue);
            definedMaxValue = Float.isNaN(definedMaxValue) ? (float) sortedValueEnumerationValues[sortedValueEnumerationValues.length - 1] : (float) Math.min(sortedValueEnumerationValues[sortedValueEnumerationValues.length - 1], definedMaxValue);
        }
        EnterValueEventListener eventListener = new EnterValueEventListener(clickButtonNumber, clickCount, svgId, definedMinValue, definedMaxValue, timeSeriesSet, this, scadaDisplay, dataStore, regionConfig);
        eventTarget.addEventListener("click", eventListener, false);
    }

    private void addOpenTimeSeriesEditorEventListener(short clickButtonNumber, int clickCount, EventTarget eventTarget, OpenDisplayComplexType openDisplayComplexType) throws Exception {
        // The editor opens either for the listed variables or for a configured display plot,
        // chosen by whether any variables are present.
        OpenTimeSeriesEditorComplexType openTimeSeriesEditorComplexType = openDisplayComplexType.getTimeSeriesEditor();
        String title = openTimeSeriesEditorComplexType.getTitle();
        boolean showGraph = openTimeSeriesEditorComplexType.getShowGraph();
        boolean showTable = openTimeSeriesEditorComplexType.getShowTable();

        OpenTimeSeriesEditorEventListener eventListener;
        OpenTimeSeriesEditorComplexTypeChoice openTimeSeriesEditorComplexTypeChoice = openTimeSeriesEditorComplexType.getOpenTimeSeriesEditorComplexTypeChoice();
        // Each variable is resolved to its time series set through the variable storage, and the
        // list keeps the configured order.
        if (openTimeSeriesEditorComplexTypeChoice.getVariableCount() > 0) {
            List<TimeSeriesSet> timeSeriesSets = new ArrayList<TimeSeriesSet>();
            ScadaVariableComplexType[] variables = openTimeSeriesEditorComplexTypeChoice.getVariable();
            for (ScadaVariableComplexType variableComplexType : variables) {
                TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variableComplexType);
                timeSeriesSets.add(timeSeriesSet);
            }
            TimeSeriesSets timeSeriesSetsObj = new TimeSeriesSets(timeSeriesSets);
            eventListener = new OpenTimeSeriesEditorEventListener(clickButtonNumber, clickCount, timeSeriesSetsObj, title, this, scadaDisplay, showGraph, showTable);
        } else {
            DisplayPlotComplexType displayPlotComplexType = openTimeSeriesEditorComplexTypeChoice.getDisplay();
            RelativePeriodComplexType relativePeriodComplexType = displayPlotComplexType.getOverrulingRelativeViewPeriod();
            // The overruling view period is optional; null is passed on when it is not configured.
            RelativePeriod relativePeriod = relativePeriodComplexType == null ? null : CastorUtils.createRelativePeriodFromCastor(relativePeriodComplexType, "overrulingRelativeViewPeriod", configFile);

            // A display plot is identified either by display id or, when that is null, by display
            // group name plus display name.
            if (displayPlotComplexType.getDisplayPlotComplexTypeChoice().getDisplayId() != null) {
                eventListener = new OpenTimeSeriesEditorEventListener(clickButtonNumber, clickCount, displayPlotComplexType.getDisplayPlotComplexTypeChoice().getDisplayId(), relativePeriod, title, this, scadaDisplay, showGraph, showTable);
            } else {
                DisplayNameGroup displayNameGroup = displayPlotComplexType.getDisplayPlotComplexTypeChoice().getDisplayNameGroup();
                eventListener = new OpenTimeSeriesEditorEventListener(clickButtonNumber, clickCount, displayNameGroup.getDisplayGroupName(), displayNameGroup.getDisplayName(), relativePeriod, title, this, scadaDisplay, showGraph, showTable);
            }
        }
        eventTarget.addEventListener("click", eventListener, false);
    }

    private void addOpenTimeSeriesDisplayEventListener(short clickButtonNumber, int clickCount, EventTarget eventTarget, OpenDisplayComplexType openDisplayComplexType, String svgId) throws Exception {
        // Same selection as the editor listener, but for the read-only time series dialog.
        OpenTimeSeriesDisplayComplexType openTimeSeriesDisplayComplexType = openDisplayComplexType.getTimeSeriesDisplay();
        String title = openTimeSeriesDisplayComplexType.getTitle();
        boolean showGraph = openTimeSeriesDisplayComplexType.getShowGraph();
        boolean showTable = openTimeSeriesDisplayComplexType.getShowTable();

        OpenTimeSeriesDialogEventListener eventListener;

        OpenTimeSeriesDisplayComplexTypeChoice openTimeSeriesDisplayComplexTypeChoice = openTimeSeriesDisplayComplexType.getOpenTimeSeriesDisplayComplexTypeChoice();
        if (openTimeSeriesDisplayComplexTypeChoice.getVariableCount() > 0) {
            List<TimeSeriesSet> timeSeriesSets = new ArrayList<TimeSeriesSet>();
            ScadaVariableComplexType[] variables = openTimeSeriesDisplayComplexTypeChoice.getVariable();
            for (ScadaVariableComplexType variableComplexType : variables) {
                TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSet(variableComplexType);
                timeSeriesSets.add(timeSeriesSet);
            }
            TimeSeriesSets timeSeriesSetsObj = new TimeSeriesSets(timeSeriesSets);
            // For the variables case the configured title is replaced by one resolved for this
            // element, using the slider time at setup rather than at click time.
            title = scadaPanelTitleResolver.getTitle(openTimeSeriesDisplayComplexType, svgId, scadaDisplay.getSliderTime());
            eventListener = new OpenTimeSeriesDialogEventListener(clickButtonNumber, clickCount, timeSeriesSetsObj, title, this, scadaDisplay, showGraph, showTable);
        } else {
            DisplayPlotComplexType displayPlotComplexType = openTimeSeriesDisplayComplexTypeChoice.getDisplay();
            RelativePeriodComplexType relativePeriodComplexType = displayPlotComplexType.getOverrulingRelativeViewPeriod();
            RelativePeriod relativePeriod = relativePeriodComplexType == null ? null : CastorUtils.createRelativePeriodFromCastor(relativePeriodComplexType, "overrulingRelativePeriod", configFile);

            if (displayPlotComplexType.getDisplayPlotComplexTypeChoice().getDisplayId() != null) {
                eventListener = new OpenTimeSeriesDialogEventListener(clickButtonNumber, clickCount, displayPlotComplexType.getDisplayPlotComplexTypeChoice().getDisplayId(), relativePeriod, title, this, scadaDisplay, showGraph, showTable);
            } else {
                DisplayNameGroup displayNameGroup = displayPlotComplexType.getDisplayPlotComplexTypeChoice().getDisplayNameGroup();
                eventListener = new OpenTimeSeriesDialogEventListener(clickButtonNumber, clickCount, displayNameGroup.getDisplayGroupName(), displayNameGroup.getDisplayName(), relativePeriod, title, this, scadaDisplay, showGraph, showTable);
            }
        }
        eventTarget.addEventListener("click", eventListener, false);
    }

    private void initToolTipEventListener(Element targetElement) {
        // A null element also fails this check, so a tooltip on a missing svg id stops panel
        // construction.
        if (!(targetElement instanceof EventTarget)) {
            throw new IllegalArgumentException("targetElement should be of type EventTarget.");
        }
        EventTarget eventTarget = (EventTarget) targetElement;
        // mouseover shows the text for the element from the processor's tooltip map and mouseout
        // removes it; both listeners are shared by every element with a tooltip.
        eventTarget.addEventListener("mouseover", setToolTipTextEventListener, false);
        eventTarget.addEventListener("mouseout", removeToolTipEventListener, false);
    }

    public void dispose() {
        // Idempotent: a second call returns without touching any of the already released
        // resources.
        if (!alive) {
            return;
        }
        // Cleared first so queued update tasks, the rendering callback and the animation loop all
        // stop at their next alive check.
        alive = false;
        ToolTipManager.sharedInstance().unregisterComponent(svgCanvas);
        svgCanvas.dispose();
        if (svgCanvas.getUpdateManager() != null) {
            // Interrupting the update queue's thread wakes an updateForSliderTime blocked in
            // waitForInitialRefresh, which then returns because alive is false.
            svgCanvas.getUpdateManager().interrupt();
            svgCanvas.getUpdateManager().getUpdateRunnableQueue().getThread().interrupt();
        }
        scadaDocumentProcessor.dispose();
        // Empties the popup menu and detaches it from this panel so it no longer acts as its
        // context menu.
        popupMenu.removeAll();
        popupMenu.setInvoker(null);
        popupMenu.unregisterAsContextMenu();
    }

	public SVGDocument getSvgDocument() {
		// The same document the canvas was given in initGUI; scripts and listeners act on this
		// instance.
		return scadaDocumentProcessor.getSvgDocument();
	}

	public void timeSeriesChanged() {
		// Only resets the marker and queues nothing; the next updateModel then recomputes even
		// when the slider time is unchanged.
		previousSliderTime = Long.MIN_VALUE;
	}
}

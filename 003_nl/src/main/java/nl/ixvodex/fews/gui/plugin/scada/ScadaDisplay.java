/*
 * Shows one configured schematic panel at a time, chosen from a list in the left half of a split
 * pane, optionally under a time navigator slider, and keeps that panel in step with data store
 * changes and the selected slider time. run() loads the configuration, builds the variable storage
 * and the panel map, builds the GUI, registers data store listeners and starts two Swing timers.
 * Refreshing is lazy: change events mostly just set modelDirty, and validateModel clears the flag
 * and asks the visible panel to rebuild its model. Slider moves set sliderTime, push it to other
 * opened displays and trigger a refresh, while disableEvents makes the listeners ignore slider
 * changes the code makes itself. dispose() detaches listeners, stops timers, releases the panel
 * and storage and marks the display as no longer alive.
 */
package nl.ixvodex.fews.gui.plugin.scada;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;

import nl.ixvodex.fews.castor.ScadaDisplayComplexType;
import nl.ixvodex.fews.castor.ScadaPanelComplexType;
import nl.ixvodex.fews.castor.ScadaTimeNavigatorToolbarSettingsComplexType;
import nl.ixvodex.fews.castor.ScadaTimeNavigatorToolbarSettingsComplexTypeChoice;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.grid.GridDisplay;
import nl.ixvodex.fews.gui.plugin.scada.listeners.SetDisplayTimeButtonListener;
import nl.ixvodex.fews.gui.plugin.scada.listeners.UpdateUITimerActionListener;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.GlobalProperties;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorProvider;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ComponentShownAdapter;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.ListFindAction;

public final class ScadaDisplay extends JPanel
    implements FewsExplorerPlugin, TitleProvider, SegmentSelectionConsumer, WindowStateListener, FewsExplorerSelectionConsumer, ConfigFileConsumer {

    private static final Logger log = Logger.getLogger(ScadaDisplay.class);
    /**
     * Package-visible message bundle; in this class it supplies the tooltip texts of the two time
     * buttons.
     */
    static final Messages MESSAGES = Messages.initLanguage(ScadaDisplay.class.getPackage().getName(), "messages");
    /**
     * Used both as the animation timer period and as the frame duration handed to the panel, so
     * animated elements advance by the same time the timer waits between ticks.
     */
    private static final int UPDATE_ANIMATION_TIMER_FRAME_DURATION_MILLIS = 200;
    /**
     * Read from the global property "docking", default true; getCloseButton uses it to pick the
     * component the close button is created for.
     */
    private final boolean dockingFramework = GlobalProperties.getBoolean("docking", true);

    private ConfigFile configFile = null;
    private ScadaDisplayComplexType scadaDisplayComplexType = null;
    private String title = "Schematic Status Display";
    private FewsEnvironment environment = null;
    private ScadaVariableStorage variableStorage = null;
    private TimeStep configuredTimeStep = null;
    private TimeStep sliderTimeStep = null;
    private Timer updateUiTimer = null;
    /**
     * Starts true so the first validateModel call does real work; getAndSet gives an atomic
     * test-and-clear, so a mark made during an update survives for the next round.
     */
    private final AtomicBoolean modelDirty = new AtomicBoolean(true);
    /**
     * Set to false only by dispose and reported through isAlive.
     */
    private boolean alive = true;
    /**
     * Together with previousVisibleScadaPanel this records the panel and its update version at the
     * last full slider update; updateAfterTimeNavigatorChange compares against them to decide
     * whether an animation tick can simply be refired.
     */
    private int previousUpdateVersion = -1;
    private ScadaPanel previousVisibleScadaPanel = null;
    /**
     * True while this class itself sets slider times or the slider index, so the change listener
     * and the animation step ignore the events those calls produce.
     */
    private boolean disableEvents = false;
    private Timer updateAnimationTimer = null;
    /**
     * Maps panel id to list item; switchToScadaPanel looks ids up here and initGUI fills the list
     * from the values in map order.
     */
    private Map<String, ScadaPanelListItem> scadaPanelListItemsMap = null;
    private ScadaPanel visibleScadaPanel = null;
    private JList<ScadaPanelListItem> scadaPanelsJList = null;
    private JButton closeButton = null;

    /**
     * These three times stay at Long.MIN_VALUE until run copies the environment system time into
     * all of them.
     */
    private long sliderTime = Long.MIN_VALUE;
    private long displayTime = Long.MIN_VALUE;
    private long systemTime = Long.MIN_VALUE;
    private TimeZone timeZone = null;
    /**
     * Initial state of the follow-system-time toggle; the toggle's listener keeps it in sync and
     * isFollowSystemTime exposes it.
     */
    private boolean followSystemTime = true;
    private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;
    /**
     * Resolved against the display time in updateTimeNavigator to get the slider span; it is
     * assigned only when the toolbar settings parse without error.
     */
    private RelativePeriod timeNavigatorRelativePeriod = null;
    private TimeNavigatorToolbar timeNavigatorToolbar = null;
    /**
     * Other displays that follow the slider time; dead or null entries are pruned in
     * updateTimesOfOpenedDisplays.
     */
    private final List<FewsExplorerPlugin> openedDisplays = new ArrayList<>();
    /**
     * When non-null it replaces timeNavigatorRelativePeriod as the source of the slider span.
     */
    private RelativePeriod overrulingViewPeriod = null;
    private JSplitPane splitPane = null;
    private FewsExplorerSelection selection = null;

    /**
     * Handed to the variable storage; it is evaluated on each call, so it always reflects the
     * current explorer selection, giving its first task run or TaskRunDescriptor.NONE when there
     * is no selection or the selection holds no task runs.
     */
    private final TaskRunDescriptorProvider selectedTaskRunProvider = () -> {
        if (selection == null) {
            return TaskRunDescriptor.NONE;
        }
        final TaskRunDescriptorSelection taskRunDescriptors = selection.getTaskRunDescriptors();
        if (taskRunDescriptors.isEmpty()) {
            return TaskRunDescriptor.NONE;
        }
        return taskRunDescriptors.iterator().next();
    };

    /**
     * Each time the panel is shown the model is forced dirty and rebuilt at once, so the visible
     * panel is refreshed on display.
     */
    public ScadaDisplay() {
        addComponentListener(new ComponentShownAdapter((e) -> {
            markModelDirty();
            validateModel();
        }));
    }

    /**
     * If the model is dirty and a panel is visible, marks all transformations dirty and updates the model of the visible panel.
     */
    public void validateModel() {
        // The flag is cleared before the checks below, so a call made while no panel or no storage
        // exists uses up the dirty state without updating anything.
        if (!modelDirty.getAndSet(false)) {
            return;
        }

        // Local copies let the null checks below work on one consistent value of each field.
        final ScadaVariableStorage variableStorage = this.variableStorage;
        final ScadaPanel visibleScadaPanel = this.visibleScadaPanel;
        if (visibleScadaPanel == null) {
            return;
        }
        if (variableStorage == null) {
            return;
        }
        // Transformations are marked dirty first so the panel's model update recomputes them
        // instead of reusing earlier results.
        variableStorage.markTransformationsDirty();
        final boolean successful = this.visibleScadaPanel.updateModel();
        if (!successful) { //retry at next display refresh
            markModelDirty();
        }
    }

    private void updateAnimation(int frameDurationMillis) {
        // Animation is frozen while the slider is being reset by code.
        if (disableEvents) {
            return;
        }

        //draw symbol if it is visible
        if (visibleScadaPanel != null && visibleScadaPanel.isShowing()) {
            visibleScadaPanel.updateAnimatedElements(frameDurationMillis);
        }
    }

    /**
     * Called for time series blob changes, for changed current module runs and for completed task
     * runs, the last two passing null; the panel is notified at once, while the model rebuild is
     * left to the next validateModel call. With assertions on, it requires a caller thread whose
     * name does not start with "RunnableQueue".
     */
    private void timeSeriesBlobsChangeListener(TimeSeriesGroup[] timeSeriesGroups) {
        assert !Thread.currentThread().getName().startsWith("RunnableQueue");

        if (visibleScadaPanel != null) {
            visibleScadaPanel.timeSeriesChanged();
        }

        markModelDirty();
    }

    private void updateAfterTimeNavigatorChange(TimeNavigatorToolbar e) {
        // Without a toolbar or while this class is changing the slider itself, the event is
        // ignored.
        if (!hasTimeNavigatorToolbar()) {
            return;
        }
        if (disableEvents) {
            return;
        }

        //if toolbar is animating and nothing else changed, fire the animation event again
        if (timeNavigatorToolbar.isAnimating() &&
            this.visibleScadaPanel == this.previousVisibleScadaPanel && this.visibleScadaPanel.getUpdateVersion() == this.previousUpdateVersion) {

            // Identity comparison of the panel and an equal update version mean only the animation
            // moved, so the toolbar is told to refire and the model is not rebuilt.
            timeNavigatorToolbar.refireAnimationEvent();
            return;
        }

        // A real change: the selected slider time is copied and pushed to the opened displays
        // before the model is refreshed.
        sliderTime = timeNavigatorToolbar.getSelectedTime();
        updateTimesOfOpenedDisplays();

        //update model because there was a slider change or a diagram update
        previousVisibleScadaPanel = visibleScadaPanel;
        // Recorded so the next animation tick can take the refire shortcut above when nothing else
        // changed; this dereferences visibleScadaPanel, so a panel must be showing by the time
        // slider events arrive.
        previousUpdateVersion = visibleScadaPanel.getUpdateVersion();
        // Marking dirty before validating forces the rebuild even if the flag was already clear.
        markModelDirty();
        validateModel();
    }

    public void run(final FewsEnvironment environment, final String arguments) throws Exception {
        // A null environment is rejected before any state is touched.
        if (environment == null) {
            throw new IllegalArgumentException("Argument 'environment' is null.");
        }
        this.environment = environment;

        // Display time and slider time both start at the system time; the time zone is taken from
        // the environment date format.
        systemTime = this.environment.getSystemTime();
        timeZone = this.environment.getDateFormat().getTimeZone();
        displayTime = systemTime;
        sliderTime = systemTime;

        // A config file set earlier through setConfigFile wins; only otherwise is it derived from
        // the plugin arguments.
        if (configFile == null) {
            configFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, arguments, getClass());
        }

        ScadaDisplayComplexType scadaDisplayComplexType = configFile.unmarshal(ScadaDisplayComplexType.class);
        this.scadaDisplayComplexType = scadaDisplayComplexType;
        title = scadaDisplayComplexType.getDisplayName();

        //create the variable storage
        variableStorage = new ScadaVariableStorage(scadaDisplayComplexType, environment.getDataStore(), environment, selectedTaskRunProvider);

        scadaPanelListItemsMap = ScadaUtils.createScadaPanelMap(scadaDisplayComplexType, configFile);

        displayOptions = TimeSeriesDisplayOptions.getInstance(this.environment.getDataStore());

        initGUI();

        // All three listeners are registered with this display as key, the same key dispose passes
        // to removeListeners.
        this.environment.getDataStore().getRuns().getTimeSeriesBlobs().addChangeListener(this, groups -> timeSeriesBlobsChangeListener((TimeSeriesGroup[]) groups));

        this.environment.getDataStore().getRuns().getModuleRunDescriptors().addCurrentsChangeListener(this, moduleRunDescriptors -> timeSeriesBlobsChangeListener(null));

        this.environment.getDataStore().getRuns().getTaskRunDescriptors().addCompletedListener(this, taskRunDescriptors -> timeSeriesBlobsChangeListener(null));

        // The UI timer fires every 100 ms through UpdateUITimerActionListener, which receives this
        // display.
        updateUiTimer = new Timer(100, new UpdateUITimerActionListener(this));
        updateAnimationTimer = new Timer(UPDATE_ANIMATION_TIMER_FRAME_DURATION_MILLIS, e -> {
            // Ticks are skipped while the display is not on screen.
            if (!isShowing()) {
                return;
            }
            updateAnimation(UPDATE_ANIMATION_TIMER_FRAME_DURATION_MILLIS);
        });

        // Timers start only after the GUI and the listeners exist.
        updateUiTimer.start();
        updateAnimationTimer.start();
    }

    private JButton getCloseButton() {
        // Closing the button disposes the whole display.
        final ActionListener actionListener = e -> dispose();
        // With the docking framework the button is created for this panel, otherwise for its root
        // pane.
        if (dockingFramework) {
            return FewsDialogUtil.createCloseButton(this, actionListener);
        }
        return FewsDialogUtil.createCloseButton(getRootPane(), actionListener);
    }

    public boolean hasTimeNavigatorRelativePeriodVariables() {
        // Requires run to have loaded the configuration; it is true only when toolbar settings
        // exist and their choice uses relative period variables.
        ScadaTimeNavigatorToolbarSettingsComplexType complexType = this.scadaDisplayComplexType.getShowTimeNavigatorToolbar();
        if (complexType == null) {
            return false;
        }

        ScadaTimeNavigatorToolbarSettingsComplexTypeChoice choice = complexType.getScadaTimeNavigatorToolbarSettingsComplexTypeChoice();
        return choice.getTimeNavigatorRelativePeriodVariables() != null;
    }

    private void initGUI() throws Exception {
        setLayout(new BorderLayout());

        //if the time navigator period uses variables, the toolbar is not initialized here
        if (!hasTimeNavigatorRelativePeriodVariables()) {
            initTimeNavigatorToolbar();
        }

        //create Scada Views list
        Collection<ScadaPanelListItem> scadaPanelListItems = scadaPanelListItemsMap.values();
        scadaPanelsJList = new JList<>(scadaPanelListItems.toArray(new ScadaPanelListItem[scadaPanelListItems.size()]));
        scadaPanelsJList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Each item is rendered by its toString text.
                ScadaPanelListItem scadaPanelListItem = (ScadaPanelListItem) value;
                String text = scadaPanelListItem.toString();
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });
        scadaPanelsJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Selecting index 0 before the listener is added fires no switch; with an empty map
        // nothing is selected, switchToSelectedScadaPanel returns early and the right side stays
        // empty.
        scadaPanelsJList.setSelectedIndex(0);
        // Failures while switching panels are logged rather than thrown into the Swing event
        // dispatch.
        scadaPanelsJList.addListSelectionListener(event -> {
            try {
                switchToSelectedScadaPanel();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        });
        // Lets the user type to jump to a matching list entry.
        scadaPanelsJList.addKeyListener(new IncrementalSearchKeyListener(new ListFindAction(true)));
        //create split pane
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(scadaPanelsJList), null);
        // The first panel is shown explicitly here, after the split pane exists, because
        // setVisibleScadaPanel installs the panel as its right component.
        switchToSelectedScadaPanel();
        splitPane.setDividerLocation(150);
        add(splitPane, BorderLayout.CENTER);

        closeButton = getCloseButton();
        // When hosted in a tabbed pane the close button is hidden; windowStateChanged repeats this
        // check later.
        boolean docked = getParent() instanceof JTabbedPane;
        closeButton.setVisible(!docked);
        ArrayList<JButton> buttonList = new ArrayList<>();
        buttonList.add(closeButton);
        JToolBar buttonBar = FewsDialogUtil.getStandardCommandRow(buttonList);
        buttonBar.setFloatable(false);
        add(buttonBar, BorderLayout.SOUTH);

        //set preferred and maximum size
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Screen size minus 150 by 200 pixels, e.g. a 1920 x 1080 screen gives 1770 x 880, which
        // is also used as the maximum size.
        setPreferredSize(new Dimension((int) screenSize.getWidth() - 150, (int) screenSize.getHeight() - 200));
        setMaximumSize(getPreferredSize());
    }

    public void initTimeNavigatorToolbar() {
        final ScadaTimeNavigatorToolbarSettingsComplexType complexType = this.scadaDisplayComplexType.getShowTimeNavigatorToolbar();
        // No toolbar settings means no toolbar, and every slider method turns into a no-op because
        // hasTimeNavigatorToolbar stays false.
        if (complexType == null) {
            return;
        }

        try {
            timeNavigatorRelativePeriod = ScadaTimeNavigatorUtils.getRelativeViewPeriod(
                complexType.getScadaTimeNavigatorToolbarSettingsComplexTypeChoice(), variableStorage, systemTime);
        } catch (ValidationException | DataStoreException e) {
            // On invalid period configuration the method returns before creating the toolbar, so
            // the display keeps working without a slider.
            log.error("Config.Error: invalid timeNavigatorRelativePeriod or timeNavigatorRelativePeriodVariables configured in ScadaDisplay '" +
                    configFile + "'. This scadaDisplay will be shown without a timeNavigatorToolbar. Message was: " + e.getMessage(), e);
            return;
        }

        configuredTimeStep = ScadaTimeNavigatorUtils.getTimeNavigatorTimeStep(
            complexType.getTimeNavigatorTimeStep(), this.environment.getDataStore().getConfig().getDefaultRegionConfig());
        // Uses the precedence in determineSliderTimeStep: a panel override, then the configured
        // step, then the environment default.
        sliderTimeStep = determineSliderTimeStep();
        timeNavigatorToolbar = new TimeNavigatorToolbar();
        timeNavigatorToolbar.setDateFormat(this.environment.getDateFormat());
        timeNavigatorToolbar.setUseColoredSlider(false);
        // The containing window is looked up at this moment.
        timeNavigatorToolbar.setParentWindow(WindowUtils.getContainingWindow(this));

        // Clamped to at least 1, e.g. a configured 0 becomes 1 ms.
        final int movieFrameDurationMillis = Math.max(1, complexType.getMovieFrameDurationMillis());
        timeNavigatorToolbar.setMovieFrameDurationMillis(movieFrameDurationMillis);
        // The slider needs its times before setSliderTime runs, since setSliderTime throws
        // IllegalStateException when no time lies at or before the requested one.
        updateTimeNavigator(displayTime);

        // Opens either at the start of the slider period or at the current slider time, which run
        // set to the system time.
        setSliderTime(complexType.getOpenAtFirstTimeStep() ?  timeNavigatorToolbar.getPeriod().getStartTime() : sliderTime);
        // The listener is attached only after the initial positioning.
        timeNavigatorToolbar.addChangeListener(timeNavigatorChangeListener);

        //timeNavigatorToolbar has a followSystemTime and a setDisplayTime button
        JButton setDisplayTimeButton = new JButton();
        setDisplayTimeButton.setIcon(IconUtils.getIcon(getClass(), "icons", "time_period.png"));
        setDisplayTimeButton.setToolTipText(MESSAGES.getString("SchematicStatusDisplay.setDisplayTime"));
        setDisplayTimeButton.addActionListener(new SetDisplayTimeButtonListener(this));

        // The toggle starts in the state of followSystemTime and shows a different icon while
        // selected.
        JToggleButton followSystemTimeButton = new JToggleButton(IconUtils.getIcon(getClass(), "icons", "clock_pause.png"), followSystemTime);
        followSystemTimeButton.setSelectedIcon(IconUtils.getIcon(getClass(), "icons", "clock_run.png"));
        followSystemTimeButton.setToolTipText(MESSAGES.getString("SchematicStatusDisplay.followSystemTime"));
        followSystemTimeButton.addActionListener(followSystemTimeButtonActionListener);

        final JToolBar toolBar = new JToolBar();
        toolBar.setRollover(true);
        toolBar.setBorderPainted(false);
        toolBar.setFloatable(false);
        toolBar.add(setDisplayTimeButton);
        toolBar.add(followSystemTimeButton);
        toolBar.add(timeNavigatorToolbar);

        add(toolBar, BorderLayout.NORTH);

        // Revalidates because the toolbar may be added after the panel was already laid out.
        validate();
    }

    public boolean isInitialRefreshCompleted() {
        // Needs run to have set the environment.
        final Runs runs = this.environment.getDataStore().getRuns();
        return runs.isInitialRefreshFinished();
    }

    private TimeStep determineSliderTimeStep() {
        // A step set on the visible panel takes precedence over the display-wide one.
        if (visibleScadaPanel != null) {
            final TimeStep overrulingConfiguredTimeStep = visibleScadaPanel.getOverrulingConfiguredTimeStep();
            if (overrulingConfiguredTimeStep != null) {
                return overrulingConfiguredTimeStep;
            }
        }

        if (configuredTimeStep != null) {
            return configuredTimeStep;
        }

        final TimeStep cardinalTimeStep = this.environment.getSimpleEquidistantTimeStep();
        // With assertions on, the fallback must be a non-null, regular step.
        assert cardinalTimeStep != null && cardinalTimeStep != IrregularTimeStep.INSTANCE;

        return cardinalTimeStep;
    }

    public TimeStep getSliderTimeStep() {
        return sliderTimeStep;
    }

    public void switchToScadaPanel(String scadaPanelId) throws Exception {
        final ScadaPanelListItem switchToScadaPanel = scadaPanelListItemsMap.get(scadaPanelId);

        // Unknown ids are ignored.
        if (switchToScadaPanel == null) {
            return;
        }
        // Selecting the item fires the list listener, which does the actual switch; if the item is
        // already selected no event fires and nothing changes.
        scadaPanelsJList.setSelectedValue(switchToScadaPanel, true);
    }

    private void switchToSelectedScadaPanel() throws Exception {
        // Shows a wait cursor while the panel is built; the finally block restores it even on the
        // early return or an exception.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            ScadaPanelListItem selectedValue = scadaPanelsJList.getSelectedValue();
            if (selectedValue == null) {
                return;
            }
            setVisibleScadaPanel(selectedValue);
        } finally {
            setCursor(null);
        }
    }

    private void setVisibleScadaPanel(ScadaPanelListItem scadaPanelListItem)
        throws Exception {

        final ScadaPanelComplexType complexType = scadaPanelListItem.getScadaPanelComplexType();

        if (visibleScadaPanel != null) {
            // Switching to the panel already shown (same id) does nothing; otherwise the old panel
            // is disposed before the new one is built.
            if (TextUtils.equals(visibleScadaPanel.getId(), complexType.getId())) {
                return;
            }
            visibleScadaPanel.dispose();
        }

        visibleScadaPanel = new ScadaPanel(complexType, variableStorage, this, environment.getDataStore(), environment,
            new ScadaTemplateSettingsProvider(title, scadaDisplayComplexType));

        if (hasTimeNavigatorToolbar()) {
            final TimeStep newTimeStep = determineSliderTimeStep();
            // The slider axis is rebuilt only when the new panel needs a different step.
            if (!newTimeStep.equals(sliderTimeStep)) {
                sliderTimeStep = newTimeStep;
                // A running animation is paused while the times are replaced and resumed
                // afterwards.
                final boolean temporarilyStopAnimating = timeNavigatorToolbar.isAnimating();
                if (temporarilyStopAnimating) {
                    timeNavigatorToolbar.stopAnimation();
                }
                updateTimeNavigator(displayTime);
                // Snaps the kept slider time onto the new axis.
                setSliderTime(sliderTime);
                if (temporarilyStopAnimating) {
                    timeNavigatorToolbar.startAnimation();
                }
            }
        }
        variableStorage.markTransformationsDirty();
        // The success result is not checked here.
        visibleScadaPanel.updateModel();
        splitPane.setRightComponent(visibleScadaPanel);
        // Keeps the explorer's segment selection in step with the panel just shown.
        updateSegmentSelection(visibleScadaPanel);
    }

    private void updateSegmentSelection(ScadaPanel scadaPanel) {
        final String segmentNodeId = scadaPanel.getSegmentNodeId();
        // Panels without a segment node leave the selection unchanged; an id missing from the
        // topology is logged as a configuration error.
        if (segmentNodeId == null) {
            return;
        }
        final Topology topology = environment.getDataStore().getConfig().getDefaultRegionConfig().getTopology();
        final SegmentNode segmentNode = topology.getNode(segmentNodeId);
        if (segmentNode == null) {
            log.error("Invalid configuration: node with id '" + segmentNodeId +
                "' is used in configuration for scadaPanel with id '" + scadaPanel.getId() + "' but is not defined in the Topology configuration file.");
            return;
        }
        environment.getSegmentSelection().setSelectedSegment(segmentNode, true);
    }

    public void setSegment(SegmentNode segmentNode){
        // The segment argument is not used; any segment change just forces a model refresh.
        markModelDirty();
    }


    /**
     * Update the time span and time selection to a new display time.
     */
    public void updateTimeNavigator(long displayTime) {
        if (!hasTimeNavigatorToolbar()) {
            return;
        }

        // An overruling view period, when set, takes precedence over the configured relative
        // period.
        final Period requestedSliderPeriod = overrulingViewPeriod != null ? overrulingViewPeriod.getPeriod(displayTime) : timeNavigatorRelativePeriod.getPeriod(displayTime);

        //set the displayed period on the timeNavigator slider widget
        long startTime = requestedSliderPeriod.getStartTime();
        long endTime = requestedSliderPeriod.getEndTime();
        // The start is moved back and the end forward to step boundaries so the axis covers the
        // whole requested period, e.g. with an hourly step 09:20-15:40 becomes 09:00-16:00.
        if (!sliderTimeStep.isValidTime(startTime)) {
            startTime = sliderTimeStep.previousTime(startTime);
        }
        if (!sliderTimeStep.isValidTime(endTime)) {
            endTime = sliderTimeStep.nextTime(endTime);
        }
        final Period sliderPeriod = new Period(startTime, endTime);
        final long[] timesArray = sliderTimeStep.createTimesArray(sliderPeriod);

        // Setting the times must not reach the change listener as a user slider move.
        disableEvents = true;
        try {
            timeNavigatorToolbar.setTimes(timesArray);
        } finally {
            disableEvents = false;
        }

        // Markers are redrawn for the display time and the system time; setMarker skips times
        // outside the slider period.
        timeNavigatorToolbar.eraseAllMarkers();
        setMarker(displayTime, "displayTime");
        setMarker(systemTime, "systemTime");

        //because timesArray could be long we don't want to generate more than 1024 tool tips on the slider to prevent performance problems.
        final int n = timesArray.length;
        // For example 500 times give step 1 and a tooltip on every entry, while 3000 times give
        // step 2 and tooltips on every second entry.
        final int step = Math.max(1, n / 1024);
        for (int i = 0; i < n; i += step) {
            setTimeTooltip(timesArray[i]);
        }

        timeNavigatorToolbar.repaint();
    }

    private void setMarker(long time, String markerName) {
        if (!hasTimeNavigatorToolbar()) {
            return;
        }
        // Times outside the slider period get no marker.
        if (!timeNavigatorToolbar.getPeriod().contains(time)) return;
        // The marker goes on the nearest entry at or before the time, colored and labeled per
        // marker name from displayOptions.
        int index = timeNavigatorToolbar.nearestIndexBefore(time);
        timeNavigatorToolbar.setMarkerColor(index, displayOptions.getColor(markerName));
        String dateText = environment.getDateFormat().format(new Date(time)) + ' ' + TimeZoneUtils.getShortDisplayName(environment.getDateFormat().getTimeZone(), time);
        String label = displayOptions.getLabel(markerName);
        // Without a configured label the tooltip is only the date and the short time zone name.
        String toolTip = label == null ? dateText : label + ' ' + dateText;
        timeNavigatorToolbar.setToolTip(index, toolTip);
    }

    /**
     * Sets a tooltip with the formatted time at the nearest index on the time navigator.
     */
    private void setTimeTooltip(long time) {
        if (!hasTimeNavigatorToolbar()) {
            return;
        }
        if (!timeNavigatorToolbar.getPeriod().contains(time)) {
            return;
        }

        // Unlike setMarker, this uses the nearest index on either side of the time.
        int index = timeNavigatorToolbar.nearestIndexOf(time);

        final String toolTip = environment.getDateFormat().format(new Date(time)) + ' ' + TimeZoneUtils.getShortDisplayName(environment.getDateFormat().getTimeZone(), time);
        timeNavigatorToolbar.setToolTip(index, toolTip);
    }

    public void addOpenedDisplay(FewsExplorerPlugin display) {
        // Null displays are rejected; duplicates are not checked.
        if (display == null) {
            throw new IllegalArgumentException("display is null.");
        }
        openedDisplays.add(display);
    }

    private void updateTimesOfOpenedDisplays() {
        // The iterator's remove drops dead or null displays while iterating without a
        // ConcurrentModificationException.
        for (Iterator<FewsExplorerPlugin> iterator = openedDisplays.iterator(); iterator.hasNext();) {
            final FewsExplorerPlugin display = iterator.next();
            if (display == null || !display.isAlive()) {
                iterator.remove();
            }
        }
        // Only time series dialogs and grid displays receive the slider time; other plugin types
        // are kept in the list but not updated.
        for (FewsExplorerPlugin display : openedDisplays) {
            if (display instanceof TimeSeriesDialog) {
                ((TimeSeriesDialog) display).setTime(sliderTime);
            } else if (display instanceof GridDisplay) {
                ((GridDisplay) display).setSelectedTime(sliderTime);
            }
        }
    }

    public void setSliderTime(long requestedSliderTime) {

        if (hasTimeNavigatorToolbar()) {
            // The requested time is snapped to the nearest slider entry at or before it; -1 means
            // the toolbar holds no times.
            int nearestIndex = timeNavigatorToolbar.nearestIndexBefore(requestedSliderTime);
            if (nearestIndex == -1) {
                throw new IllegalStateException("No times set in ScadaDisplay.timeNavigatorToolbar.");
            }
            // The index change is hidden from the change listener, so this call alone does not
            // mark the model dirty.
            disableEvents = true;
            try {
                timeNavigatorToolbar.setIndex(nearestIndex);
            } finally {
                disableEvents = false;
            }
            timeNavigatorToolbar.repaint();
            // Read back from the toolbar, so sliderTime holds the snapped time rather than the
            // requested one.
            sliderTime = timeNavigatorToolbar.getSelectedTime();
        }else{
            // Without a toolbar the requested time is stored unchanged.
            sliderTime = requestedSliderTime;
        }
        updateTimesOfOpenedDisplays();
    }

    public long getSliderTime() {
        return sliderTime;
    }

    public String getTitle() {
        return title;
    }

    public void toFront() {
        // Only makes the panel visible.
        setVisible(true);
    }

    @Override
    public void windowStateChanged(WindowEvent e) {
        boolean docked = getParent() instanceof JTabbedPane;
        // closeButton is null until initGUI has run.
        if (closeButton != null) {
            closeButton.setVisible(!docked);
        }
    }

    public boolean hasTimeNavigatorToolbar() {
        return timeNavigatorToolbar != null;
    }

    public boolean isAlive() {
        return alive;
    }

    public void dispose() {
        // Listeners and timers are detached first, so no callback reaches the panel or storage
        // after they are released below.
        if (environment != null) {
            environment.getDataStore().removeListeners(this);
        }
        if (timeNavigatorToolbar != null)
            timeNavigatorToolbar.removeChangeListener(timeNavigatorChangeListener);
        if (updateUiTimer != null)
            updateUiTimer.stop();
        if (updateAnimationTimer != null)
            updateAnimationTimer.stop();
        if (visibleScadaPanel != null)
            visibleScadaPanel.dispose();
        if (timeNavigatorToolbar != null)
            timeNavigatorToolbar.dispose();
        if (variableStorage != null)
            variableStorage.cleanupTransformationData();

        updateUiTimer = null;
        updateAnimationTimer = null;
        scadaPanelListItemsMap = null;
        visibleScadaPanel = null;
        previousVisibleScadaPanel = null;
        splitPane = null;
        scadaPanelsJList = null;

        variableStorage = null;
        displayOptions = TimeSeriesDisplayOptions.NONE;
        scadaDisplayComplexType = null;
        // After this isAlive returns false.
        alive = false;
        configFile = null;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public FewsEnvironment getFewsEnvironment() {
        return environment;
    }

    public RelativePeriod getTimeNavigatorRelativePeriod() {
        return timeNavigatorRelativePeriod;
    }

    public TimeNavigatorToolbar getTimeNavigatorToolbar() {
        return timeNavigatorToolbar;
    }

    // Event Listeners
    private final Listener<TimeNavigatorToolbar> timeNavigatorChangeListener = (toolbar) -> updateAfterTimeNavigatorChange(toolbar);

    private final ActionListener followSystemTimeButtonActionListener = event -> {
        final JToggleButton followSystemTimeButton = (JToggleButton) event.getSource();
        // Copies the toggle state into followSystemTime.
        followSystemTime = followSystemTimeButton.isSelected();
    };

    public void markModelDirty() {
        // Only sets the flag; the rebuild happens in the next validateModel call.
        modelDirty.set(true);
    }

    public long getDisplayTime() {
        return displayTime;
    }

    public void setTimeZone(final TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setDisplayTime(final long displayTime) {
        // Only stores the value; the slider axis changes when updateTimeNavigator is next called.
        this.displayTime = displayTime;
    }

    public void setOverrulingViewPeriod(final RelativePeriod overrulingViewPeriod) {
        // Takes effect at the next updateTimeNavigator call.
        this.overrulingViewPeriod = overrulingViewPeriod;
    }

    public boolean hasEventsDisabled() {
        return disableEvents;
    }

    public RelativePeriod getOverrulingViewPeriod() {
        return overrulingViewPeriod;
    }

    public void setSystemTime(final long systemTime) {
        // Only stores the value; the system time marker moves at the next updateTimeNavigator
        // call.
        this.systemTime = systemTime;
    }

    public boolean isFollowSystemTime() {
        return followSystemTime;
    }

    @Override
    public void setFewsExplorerSelection(FewsExplorerSelection selection) {
        // A new selection changes what selectedTaskRunProvider returns, so the model is marked for
        // refresh.
        this.selection = selection;
        markModelDirty();
    }

    @Override
    public void setConfigFile(ConfigFile configFile) {
        // Only a file set before run replaces the one derived from the plugin arguments.
        this.configFile = configFile;
    }

    public String getDisplayInstanceDescriptor() {
        // Null before a config file is known and after dispose.
        if (configFile == null){
            return null;
        }
        return configFile.getBareName();
    }
}

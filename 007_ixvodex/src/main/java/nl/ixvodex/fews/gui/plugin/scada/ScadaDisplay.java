package nl.ixvodex.fews.gui.plugin.scada;

import java.awt.BorderLayout;
import java.awt.Color;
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
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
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
import nl.ixvodex.fews.common.config.GlobalProperties;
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
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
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
import nl.ixvodex.util.swing.ComponentShownAdapter;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.ListFindAction;

/**
 * Scada display plugin. This is a display that shows the status of objects of the model based on the current model run.
 * The user can select which panel should be shown and then every period of time an update takes place.
 */
public final class ScadaDisplay extends JPanel implements FewsExplorerPlugin, TitleProvider, SegmentSelectionConsumer,
        WindowStateListener, FewsExplorerSelectionConsumer, ConfigFileConsumer {

    private static final Logger log = LogManager.getLogger();
    static final Messages MESSAGES = Messages.initLanguage(ScadaDisplay.class.getPackage().getName(), "messages");

    /**
     * Should it function as a docking plugin, or should it work with the traditional FEWS dialog buttons (with ok,
     * cancel etc. at the bottom)?
     */
    private final boolean dockingFramework = GlobalProperties.getBoolean("docking", true);

    private ConfigFile configFile = null;

    /**
     * The configuration for this display.
     */
    private ScadaDisplayComplexType scadaDisplayComplexType = null;

    /**
     * The title of this display.
     */
    private String title = "Schematic Status Display";

    /*Configuration*/
    private FewsEnvironment environment = null;

    private ScadaVariableStorage variableStorage = null;
    private TimeStep configuredTimeStep = null; /*from config, or null*/
    private TimeStep sliderTimeStep = null; /*Active time step*/
    private Boolean toolbarActivated = null; /*Boolean value in scadaDisplayComplexType.getTimeNavigatorToolbarSettings(). null means not set.*/
    private Boolean activateButtonEnabled = null;
    JButton setDisplayTimeButton = null;
    JToggleButton followSystemTimeButton = null;
    private Timer updateUiTimer = null;
    /**
     * Starts dirty so the first validateModel performs an update.
     */
    private final AtomicBoolean modelDirty = new AtomicBoolean(true);

    private boolean alive = true;

    /*Used to skip updates. Keep track of them for next update*/
    private int previousUpdateVersion = -1;
    private ScadaPanel previousVisibleScadaPanel = null;
    private Color backgroundColor = null;
    /**
     * True only while the toolbar is changed from code; read by the toolbar and animation
     * handlers.
     */
    private boolean disableEvents = false;
    private Timer updateAnimationTimer = null;
    private Map<String, ScadaPanelListItem> scadaPanelListItemsMap = null;
    private ScadaPanel visibleScadaPanel = null;
    private JList<ScadaPanelListItem> scadaPanelsJList = null;
    private JButton closeButton = null;

    /**
     * The time the time navigator slider is set at. Always equal to the slider time of the selected timeNavigatorToolbar. Can be
     * different from the displayTime, and can be different from the systemTime.
     */
    private long sliderTime = Long.MIN_VALUE;
    /**
     * The display time. The starting time of the time navigator. Can be different from the sliderTime, and can be different
     * from the systemTime.
     */
    private long displayTime = Long.MIN_VALUE;

    /**
     * The system time. Can be different from the displayTime, and can be different from the sliderTime.
     */
    private long systemTime = Long.MIN_VALUE;
    private TimeZone timeZone = null;
    /**
     * Keeps track of the status of the 'follow system time' button.
     */
    private boolean followSystemTime = true;
    private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;
    /**
     * The time navigator relative period. If null then no timeNavigatorToolbar will be shown.
     */
    private RelativePeriod timeNavigatorRelativePeriod = null;
    /**
     * The timeNavigatorToolbar. If no timeNavigatorToolbar is needed then this will be null.
     */
    private TimeNavigatorToolbar timeNavigatorToolbar = null;

    private final List<FewsExplorerPlugin> openedDisplays = new ArrayList<>();

    /**
     * This overrules the viewPeriod of timeNavigatorRelativePeriod
     */
    private RelativePeriod overrulingViewPeriod = null;
    private JSplitPane splitPane = null;
    private FewsExplorerSelection selection = null;
    private SetDisplayTimeButtonListener setDisplayTimeButtonListener = null;
    /**
     * The selection is read on every call, so a later setFewsExplorerSelection takes effect
     * without rebuilding storage. Only the first selected task run is used, and NONE is returned
     * when nothing is selected.
     */
    private final TaskRunDescriptorProvider selectedTaskRunProvider = () -> {
        if (selection == null)
            return TaskRunDescriptor.NONE;
        TaskRunDescriptorSelection taskRunDescriptors = selection.getTaskRunDescriptors();
        if (taskRunDescriptors.isEmpty())
            return TaskRunDescriptor.NONE;
        return (TaskRunDescriptor) taskRunDescriptors.iterator().next();
    };


    private final Listener<TimeNavigatorToolbar> timeNavigatorChangeListener = this::updateAfterTimeNavigatorChange;

    private final ActionListener followSystemTimeButtonActionListener = event ->
        followSystemTime = ((JToggleButton) event.getSource()).isSelected();


    /**
     * Creates a gui.
     */
    public ScadaDisplay() {
        // Force a full update whenever the display becomes visible, because the model may have
        // changed while it was hidden.
        addComponentListener(new ComponentShownAdapter(event -> {
            markModelDirty();
            validateModel();
        }));
    }

    public void validateModel() {
        // The flag is cleared atomically before the null checks. A call made while no panel or
        // storage exists still consumes the dirty mark, so a later change must mark it again.
        if (!modelDirty.getAndSet(false))
            return;

        ScadaVariableStorage variableStorage = this.variableStorage;
        if (visibleScadaPanel == null)
            return;
        if (variableStorage == null)
            return;

        /*Update the model by setting the beans to the specified element with the variables.*/
        variableStorage.markTransformationsDirty();
        // A failed update re-marks the model dirty, so the next validateModel call retries it.
        boolean updateSuccess = visibleScadaPanel.updateModel();
        if (!updateSuccess)
            markModelDirty();
    }

    private void updateAnimation(int animationTime) {
        if (disableEvents)
            return;

        if (visibleScadaPanel == null || !visibleScadaPanel.isShowing())
            return;

        visibleScadaPanel.updateAnimatedElements(animationTime);
    }

    private void timeSeriesBlobsChangeListener(TimeSeriesGroup[] eventSource) {
        // Must not be called from a RunnableQueue thread.
        assert !Thread.currentThread().getName().startsWith("RunnableQueue");
        if (visibleScadaPanel != null)
            visibleScadaPanel.timeSeriesChanged();
        markModelDirty();
    }

    /**
     * Updates the model when the navigator times are changed.
     */
    private void updateAfterTimeNavigatorChange(TimeNavigatorToolbar toolbar) {

        // A foreign toolbar is only logged; processing continues with the own toolbar.
        if (toolbar != timeNavigatorToolbar) {
            log.warn("Error in initializing scada display, duplicate time navigator toolbars detected, time navigation slider may not be working correctly.");
        }

        if (!hasTimeNavigatorToolbar())
            return;

        // disableEvents is raised while the toolbar is changed from code (setTimes, setIndex), so
        // those programmatic changes do not loop back into an update here.
        if (disableEvents)
            return;

        // While animating, skip the recomputation if the same panel at the same update version was
        // already handled for a previous step. Refiring keeps the animation advancing without
        // touching sliderTime or the model.
        if (timeNavigatorToolbar.isAnimating()
            && visibleScadaPanel == previousVisibleScadaPanel
            && visibleScadaPanel.getUpdateVersion() == previousUpdateVersion) {

            /*Refire an animation event to bypass this update.*/
            timeNavigatorToolbar.refireAnimationEvent();
            return;
        }

        // Order matters here. Take the new slider time first, push it to the dependent displays,
        // then record panel and version for the animation shortcut above, and only then force the
        // model update.
        sliderTime = timeNavigatorToolbar.getSelectedTime();
        updateTimesOfOpenedDisplays();
        previousVisibleScadaPanel = visibleScadaPanel;
        previousUpdateVersion = visibleScadaPanel.getUpdateVersion();
        markModelDirty();
        validateModel();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void run(FewsEnvironment environment, String configFileName) throws Exception {

        if (environment == null)
            throw new IllegalArgumentException("Argument 'environment' is null.");
        // Environment and selection must be set before storage is built, because the task run
        // provider reads the selection.
        this.environment = environment;
        this.selection = environment.getSelection();

        /*Initialize times*/
        systemTime = this.environment.getSystemTime();
        // Display and slider start at the system time; the navigator later snaps them to ticks.
        timeZone = this.environment.getDateFormat().getTimeZone();
        displayTime = systemTime;
        sliderTime = systemTime;

        // A config file set earlier through setConfigFile takes precedence; the lookup by name is
        // only a fallback.
        if (configFile == null)
            configFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, configFileName, getClass());
        ScadaDisplayComplexType inputScadaDisplayComplexType = configFile.unmarshal(ScadaDisplayComplexType.class);

        // Referenced panels are merged into the configuration before anything else reads it.
        ScadaDisplayComplexType scadaDisplayComplexType = ScadaUtils.addReferencedScadaPanels(this.environment.getDataStore().getConfig(), inputScadaDisplayComplexType, configFile);
        this.scadaDisplayComplexType = scadaDisplayComplexType; /*Initialize scadaDisplayComplexType*/

        /*Initialize title*/
        title = scadaDisplayComplexType.getDisplayName();

        /*Variable storage, is key value storage for one particular scadaDisplayComplexType.*/
        variableStorage = new ScadaVariableStorage(
            scadaDisplayComplexType, environment.getDataStore(), environment.getRegionConfig(), environment::getSession,
            selectedTaskRunProvider, configFile);

        /*Initialize panels*/
        scadaPanelListItemsMap = ScadaUtils.createScadaPanelMap(scadaDisplayComplexType, configFile);

        /*Initialize displayOptions*/
        displayOptions = TimeSeriesDisplayOptions.getInstance(this.environment.getDataStore(), environment.getRegionConfig());

        // Without a configured color, backgroundColor stays null.
        this.backgroundColor = scadaDisplayComplexType.getBackgroundColor() != null ? DataStoreCastorUtils.createColorFromCastor(scadaDisplayComplexType.getBackgroundColor()) : null;

        /*Initialize the swing gui*/
        initGUI();

        /*Validate model upon change of blobs*/
        this.environment.getDataStore().getRuns().getTimeSeriesBlobs().addChangeListener(this, timeSeriesGroups ->
            timeSeriesBlobsChangeListener(timeSeriesGroups));

        this.environment.getDataStore().getRuns().getModuleRunDescriptors().addCurrentsChangeListener(this, moduleRunDescriptors ->
            timeSeriesBlobsChangeListener(null));

        this.environment.getDataStore().getRuns().getTaskRunDescriptors().addCompletedListener(this, taskRunDescriptors ->
            timeSeriesBlobsChangeListener(null));

        /*Initialize variable update timer*/
        updateUiTimer = new Timer(100, new UpdateUITimerActionListener(this));

        /*Initialize animation timer*/
        updateAnimationTimer = new Timer(UPDATE_ANIMATION_TIMER_FRAME_DURATION_MILLIS, event -> {
            if (!isShowing())
                return;
            updateAnimation(UPDATE_ANIMATION_TIMER_FRAME_DURATION_MILLIS);
        });

        /*Start update timer*/
        updateUiTimer.start();
        updateAnimationTimer.start();
    }

    /**
     * Create the close or cancel button with the correct action.
     */
    private JButton getCloseButton() {
        ActionListener okAction = event -> dispose();

        // In docking mode the button acts on this panel; in dialog mode it acts on the enclosing
        // root pane.
        if (dockingFramework) {
            return FewsDialogUtil.createCloseButton(this, okAction);
        }
        return FewsDialogUtil.createCloseButton(getRootPane(), okAction);
    }

    /**
     * Returns whether the timeNavigatorToolbar is configured and activated.
     */
    private boolean isNavigatorToolbarActive() {
        // Active only when toolbar settings exist and toolbarActivated is TRUE; null counts as
        // inactive.
        if (scadaDisplayComplexType.getShowTimeNavigatorToolbar() == null)
            return false;
        return toolbarActivated != null && toolbarActivated;
    }

    /**
     * Returns true if the time navigator has relative period variables, false otherwise.
     */
    public boolean hasTimeNavigatorRelativePeriodVariables() {
        ScadaTimeNavigatorToolbarSettingsComplexType timeNavigatorToolbarSettings = scadaDisplayComplexType.getShowTimeNavigatorToolbar();
        if (timeNavigatorToolbarSettings == null)
            return false;
        if (!isNavigatorToolbarActive())
            return false;

        return timeNavigatorToolbarSettings.getScadaTimeNavigatorToolbarSettingsComplexTypeChoice()
            .getTimeNavigatorRelativePeriodVariables() != null;
    }

    /**
     * Initialize the swing gui.
     */
    private void initGUI() throws Exception {

        setLayout(new BorderLayout());
        // The toolbar is built before any panel exists, so determineSliderTimeStep cannot use a
        // panel overrule here. It falls back to the configured step or the model step, and
        // setVisibleScadaPanel corrects it later.
        initTimeNavigatorToolbar();

        Collection<ScadaPanelListItem> scadaPanelListItems = scadaPanelListItemsMap.values();

        scadaPanelsJList = new JList<>(scadaPanelListItems.toArray(new ScadaPanelListItem[scadaPanelListItems.size()]));
        scadaPanelsJList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                String displayName = ((ScadaPanelListItem)value).getDisplayName();
                // Display names are passed through the messages bundle, so configured names may be
                // message keys.
                setText(MESSAGES.resolve(displayName));
                return this;
            }
        });
        scadaPanelsJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The first item is selected before the selection listener is attached, so this does not
        // switch panels. The explicit call after the split pane is built does that.
        scadaPanelsJList.setSelectedIndex(0);

        scadaPanelsJList.addListSelectionListener(event -> {
            try {
                switchToSelectedScadaPanel();
            } catch (Exception e) {
                // The selection listener cannot throw checked exceptions, so switching errors are
                // logged and the previous state remains.
                log.error(e.getMessage(), e);
            }
        });
        scadaPanelsJList.addKeyListener(new IncrementalSearchKeyListener(new ListFindAction(true)));

        // The right side stays null until the first panel is shown.
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(scadaPanelsJList), null);

        switchToSelectedScadaPanel(); /*Set the first panel, if available*/
        // The split pane with the list is only used when there is more than one panel. With one
        // panel, adding it directly moves it out of the split pane, because a Swing component has
        // one parent. With no panels the center stays empty.
        if (scadaPanelListItems.size() > 1) {
            splitPane.setDividerLocation(150);
            add(splitPane, BorderLayout.CENTER);
        } else {
            if (visibleScadaPanel != null)
                add(visibleScadaPanel, BorderLayout.CENTER);
        }

        closeButton = getCloseButton();
        // Evaluated once at init; windowStateChanged recomputes it when the parent changes.
        boolean inTabPane = getParent() instanceof JTabbedPane;
        closeButton.setVisible(!inTabPane);

        ArrayList<JButton> buttons = new ArrayList<>();
        buttons.add(closeButton);

        JToolBar commandBar = FewsDialogUtil.getStandardCommandRow(buttons);
        commandBar.setFloatable(false);
        add(commandBar, BorderLayout.SOUTH);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Screen size minus a margin; on 1920x1080 this gives 1770x880.
        setPreferredSize(new Dimension((int)screenSize.getWidth() - 150, (int)screenSize.getHeight() - 200));
        setMaximumSize(getPreferredSize());
    }

    /**
     * Initialize the time navigator toolbar.
     */
    public void initTimeNavigatorToolbar() {
        /*Initialize the time navigator toolbar*/
        ScadaTimeNavigatorToolbarSettingsComplexType timeNavigatorToolbarSettings = scadaDisplayComplexType.getShowTimeNavigatorToolbar();
        if (timeNavigatorToolbarSettings == null)
            return;

        // toolbarActivated and activateButtonEnabled are only ever set to true here. When the
        // option is off they stay null, which every check treats as false.
        if (timeNavigatorToolbarSettings.getActivate()) {
            toolbarActivated = true;
        }

        if (timeNavigatorToolbarSettings.getShowTimeNavigatorActivationToggle()) {
            activateButtonEnabled = true;
        }

        /*Initialize time stuff*/
        configuredTimeStep = ScadaTimeNavigatorUtils.getTimeNavigatorTimeStep(timeNavigatorToolbarSettings.getTimeNavigatorTimeStep(), environment.getRegionConfig());
        sliderTimeStep = determineSliderTimeStep();

        /*Initialize components*/
        timeNavigatorToolbar = new TimeNavigatorToolbar();
        timeNavigatorToolbar.setEnabled(isNavigatorToolbarActive());
        timeNavigatorToolbar.setDateFormat(environment.getDateFormat());
        timeNavigatorToolbar.setUseColoredSlider(false);
        // Frame duration is clamped to at least 1 ms; zero or negative configured values become 1.
        int movieFrameDuration = Math.max(1, timeNavigatorToolbarSettings.getMovieFrameDurationMillis());
        timeNavigatorToolbar.setMovieFrameDurationMillis(movieFrameDuration);
        timeNavigatorToolbar.addChangeListener(timeNavigatorChangeListener);

        final JButton button = new JButton();

        if (activateButtonEnabled != null && activateButtonEnabled) {
            button.setIcon(IconUtils.getIcon(getClass(), "icons", "activate.png"));
            button.setToolTipText(MESSAGES.getString("SchematicStatusDisplay.activateToolbar"));
            if (toolbarActivated != null && toolbarActivated)
                button.setBorder(BorderFactory.createLoweredBevelBorder());

            // Stop any animation before toggling. The first click on a null state activates the
            // toolbar, and deactivating snaps the slider back to the system time.
            button.addActionListener(e -> {

                timeNavigatorToolbar.stopAnimation();
                if (toolbarActivated == null)
                    toolbarActivated = false;

                toolbarActivated = !toolbarActivated;

                activateToolbar(toolbarActivated);

                if (toolbarActivated) {
                    button.setBorder(BorderFactory.createLoweredBevelBorder());
                }
                if (!toolbarActivated) {
                    button.setBorder(null);
                    setSliderTime(environment.getSystemTime());
                }

                markModelDirty();
            });
        }

        /*Init the set display time button*/
        setDisplayTimeButton = new JButton();
        setDisplayTimeButton.setIcon(IconUtils.getIcon(getClass(), "icons", "time_period.png"));
        setDisplayTimeButton.setToolTipText(MESSAGES.getString("SchematicStatusDisplay.setDisplayTime"));
        setDisplayTimeButtonListener = new SetDisplayTimeButtonListener(this);
        setDisplayTimeButton.addActionListener(setDisplayTimeButtonListener);

        /*Init the follow button*/
        followSystemTimeButton = new JToggleButton(
            IconUtils.getIcon(getClass(), "icons", "clock_pause.png"), followSystemTime);
        followSystemTimeButton.setSelectedIcon(IconUtils.getIcon(getClass(), "icons", "clock_run.png"));
        followSystemTimeButton.setToolTipText(MESSAGES.getString("SchematicStatusDisplay.followSystemTime"));
        followSystemTimeButton.addActionListener(followSystemTimeButtonActionListener);

        /*Create toolbar for holding navigator*/
        JToolBar toolBar = new JToolBar();
        toolBar.setRollover(true);
        toolBar.setBorderPainted(false);
        toolBar.setFloatable(false);

        // Non-null only when the activation toggle is enabled, so the button is added only when it
        // also got its icon and listener.
        if (activateButtonEnabled != null)
            toolBar.add(button);

        toolBar.add(setDisplayTimeButton);
        toolBar.add(followSystemTimeButton);
        toolBar.add(timeNavigatorToolbar);

        /*Activate the toolbar upon init*/
        activateToolbar(isNavigatorToolbarActive());

        /*Add the toolbar to the top*/
        add(toolBar, BorderLayout.NORTH);
        validate();
    }

    /**
     * Reads the time navigator configuration from scadaDisplayComplexType's timeNavigatorToolbarSettings and applies a
     * new time to the navigator. If timeNavigatorToolbarSettings is null or timeNavigatorRelativePeriod is invalid then
     * the relative period is cleared.
     */
    public void initTimeNavigatorTimes() {
        ScadaTimeNavigatorToolbarSettingsComplexType timeNavigatorComplexType = scadaDisplayComplexType.getShowTimeNavigatorToolbar();

        if (timeNavigatorComplexType == null) { /*No time navigator to be shown*/
            timeNavigatorRelativePeriod = null;
            return;
        }

        /*Get relative time period*/
        try {
            timeNavigatorRelativePeriod = ScadaTimeNavigatorUtils.getRelativeViewPeriod(
                timeNavigatorComplexType.getScadaTimeNavigatorToolbarSettingsComplexTypeChoice(),
                variableStorage, systemTime);
        }
        catch (ValidationException | DataStoreException e) {
            log.error("Config.Error: invalid timeNavigatorRelativePeriod or timeNavigatorRelativePeriodVariables configured in ScadaDisplay '" + configFile + "'. " +
                "This scadaDisplay will be shown without a timeNavigatorToolbar. " +
                "Message was: " + e.getMessage(), e);
            timeNavigatorRelativePeriod = null;
            return;
        }

        // NEVER and ANY_TIME give no usable bounded period, so they are treated like a missing
        // period and leave the toolbar without times.
        if (timeNavigatorRelativePeriod == null || timeNavigatorRelativePeriod == RelativePeriod.NEVER
            || timeNavigatorRelativePeriod == RelativePeriod.ANY_TIME) {
            log.warn("Warning: timeNavigatorRelativePeriod or joined period of variables configured in timeNavigatorRelativePeriodVariables in scadaDisplay is empty or any time. " +
                "This scadaDisplay will be shown without a timeNavigatorToolbar.");
            timeNavigatorRelativePeriod = null;
            return;
        }
        updateTimeNavigator(displayTime);
        // openAtFirstTimeStep puts the slider on the first tick of the new period; otherwise the
        // current slider time is resnapped to the new ticks.
        setSliderTime(timeNavigatorComplexType.getOpenAtFirstTimeStep() ? timeNavigatorToolbar.getPeriod().getStartTime() : sliderTime);
    }

    /**
     * Returns whether the initial refresh of the runs has finished.
     */
    public boolean isInitialRefreshCompleted() {
        return this.environment.getDataStore().getRuns().isInitialRefreshFinished();
    }

    /**
     * Precedence is the visible panel's overruling step, then the configured step, then the
     * model's simple equidistant step, which must not be irregular.
     */
    private TimeStep determineSliderTimeStep() {
        if (visibleScadaPanel != null) {
            TimeStep timeStepOverruledByTab = visibleScadaPanel.getOverrulingConfiguredTimeStep();
            if (timeStepOverruledByTab != null)
                return timeStepOverruledByTab;
        }
        if (configuredTimeStep != null)
            return configuredTimeStep;
        TimeStep modelTimeStep = environment.getSimpleEquidistantTimeStep();
        assert modelTimeStep != null && modelTimeStep != IrregularTimeStep.INSTANCE;
        return modelTimeStep;
    }

    public TimeStep getSliderTimeStep() {
        return sliderTimeStep;
    }

    public void switchToScadaPanel(String scadaPanelId) throws Exception {
        ScadaPanelListItem itemToShow = scadaPanelListItemsMap.get(scadaPanelId);
        if (itemToShow == null)
            return;
        // Selecting the item fires the list listener, which does the actual switch; unknown ids
        // are ignored.
        scadaPanelsJList.setSelectedValue(itemToShow, true);
    }

    /**
     * Enables or disables the time navigator components.
     */
    private void activateToolbar(boolean activate) {
        if (followSystemTimeButton != null)
            followSystemTimeButton.setEnabled(activate);

        if (setDisplayTimeButton != null)
            setDisplayTimeButton.setEnabled(activate);

        if (timeNavigatorToolbar != null)
            timeNavigatorToolbar.setActive(activate);
    }

    private void switchToSelectedScadaPanel() throws Exception {
        // The wait cursor is reset in finally, also when nothing is selected or switching throws.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            ScadaPanelListItem itemToShow = scadaPanelsJList.getSelectedValue();
            if (itemToShow == null)
                return;
            setVisibleScadaPanel(itemToShow);
        }
        finally {
            setCursor(null);
        }
    }

    private void setVisibleScadaPanel(ScadaPanelListItem itemToShow) throws Exception {

        ScadaPanelComplexType scadaPanelComplexType = itemToShow.getScadaPanelComplexType();

        if (visibleScadaPanel != null) {
            // Reselecting the panel already shown keeps it as is. A different panel disposes the
            // old one before the new one is built.
            if (TextUtils.equals(visibleScadaPanel.getId(), scadaPanelComplexType.getId()))
                return;
            visibleScadaPanel.dispose();
        }

        visibleScadaPanel = new ScadaPanel(scadaPanelComplexType, variableStorage, this,
            environment.getDataStore(), environment.getRegionConfig(), environment, new ScadaTemplateSettingsProvider(title, scadaDisplayComplexType, Locale.getDefault()));

        // A new panel may overrule the time step. In that case the animation is paused, the ticks
        // are rebuilt around displayTime, and the slider is resnapped to the new step before the
        // animation is resumed.
        if (hasTimeNavigatorToolbar()) {
            TimeStep newTimeStep = determineSliderTimeStep();
            if (!newTimeStep.equals(sliderTimeStep)) {
                sliderTimeStep = newTimeStep; /*Make sure the time is set correctly*/

                boolean animating = timeNavigatorToolbar.isAnimating();
                if (animating)
                    timeNavigatorToolbar.stopAnimation();

                updateTimeNavigator(displayTime);
                setSliderTime(sliderTime);

                if (animating)
                    timeNavigatorToolbar.startAnimation();
            }
        }
        // Transformations are marked dirty so the new panel's first updateModel recomputes values
        // instead of reusing those of the previous panel.
        variableStorage.markTransformationsDirty();
        visibleScadaPanel.updateModel();

        splitPane.setRightComponent(visibleScadaPanel);
        updateSegmentSelection(visibleScadaPanel);
    }

    private void updateSegmentSelection(ScadaPanel visibleScadaPanel) {
        // Panels without a segment node leave the segment selection unchanged; an id missing from
        // the topology is only logged.
        String segmentId = visibleScadaPanel.getSegmentNodeId();
        if (segmentId == null)
            return;
        SegmentNode segmentNode = environment.getRegionConfig().getTopology().getNode(segmentId);
        if (segmentNode == null) {
            log.error("Invalid configuration: node with id '" + segmentId + "' is used in configuration for scadaPanel with id '" + visibleScadaPanel.getId() + "' but is not defined in the Topology configuration file.");
            return;
        }
        environment.getSegmentSelection().setSelectedSegment(segmentNode, true);
    }

    @Override
    public void setSegment(SegmentNode segment) {
        markModelDirty();
    }

    /**
     * Update the time navigator to set the times for the period around the given time.
     */
    public void updateTimeNavigator(long time) {
        /*Make sure the timeNavigatorToolbar is visible*/
        if (!hasTimeNavigatorToolbar())
            return;
        if (timeNavigatorRelativePeriod == null && overrulingViewPeriod == null)
            return;

        /*Get the relative period or overruling period*/
        Period period = overrulingViewPeriod != null
            ? overrulingViewPeriod.getPeriod(time)
            : timeNavigatorRelativePeriod.getPeriod(time);

        /*Snap period because it can contain non calculation times. If period contains no ticks then set period.start=period.end.*/
        long start = period.getStartTime();
        long end = period.getEndTime();
        // Snap the period inward to valid ticks. With an hourly step, 10:30 to 13:30 becomes 11:00
        // to 13:00, which gives three ticks. With 10:15 to 10:45, start becomes 11:00 and end
        // becomes 10:00, so the check below collapses it to a single tick at 10:00.
        if (!sliderTimeStep.isValidTime(start))
            start = sliderTimeStep.nextTime(start); /*Shift times to make the time interval valid.*/
        if (!sliderTimeStep.isValidTime(end))
            end = sliderTimeStep.previousTime(end); /*Shift times to make the time interval valid.*/
        if (end < start) {
            log.warn("Config.Warn: The current display period of the Schematic Status Display contains no time ticks. " +
                "Adjust the TimeNavigatorRelativePeriod, OverrulingViewPeriod or SliderTimeStep to display at least one " +
                "time tick.");
            start = end;
        }

        /*Now create times and assign*/
        period = new Period(start, end);
        long[] times = sliderTimeStep.createTimesArray(period);
        // Suppress updateAfterTimeNavigatorChange while the ticks are replaced; disableEvents is
        // reset in finally even if setTimes throws.
        disableEvents = true;
        try {
            timeNavigatorToolbar.setTimes(times);
        } finally {
            disableEvents = false;
        }

        /*Set markers for displayTime and systemTime*/
        timeNavigatorToolbar.eraseAllMarkers();
        setMarker(time, "displayTime");
        setMarker(systemTime, "systemTime");

        int capacity = times.length;
        // Limit tooltips to about 1024 to 2047 ticks. Below 2048 ticks every tick gets one; with
        // 5000 ticks the stride is 5000/1024 = 4, so every fourth tick gets a tooltip (1250 in
        // all).
        int timesPerTooltip = Math.max(1, capacity / 1024);
        for (int i = 0; i < capacity; i += timesPerTooltip)
            setTimeTooltip(times[i]); //Limit the number of tool tips
        timeNavigatorToolbar.repaint();
    }

    /**
     * Set a marker for the given time.
     */
    private void setMarker(long time, String timeName) {
        if (!hasTimeNavigatorToolbar())
            return;
        if (!timeNavigatorToolbar.getPeriod().contains(time))
            return;

        // The marker goes on the tick the toolbar reports at or before the given time.
        int index = timeNavigatorToolbar.nearestIndexBefore(time);
        timeNavigatorToolbar.setMarkerColor(index, displayOptions.getColor(timeName));

        String timeLabel = environment.getDateFormat().format(new Date(time)) + " " + TimeZoneUtils.getShortDisplayName(environment.getDateFormat().getTimeZone(), time);
        String label = displayOptions.getLabel(timeName);
        String toolTip = label == null ? timeLabel : label + " " + timeLabel;

        timeNavigatorToolbar.setToolTip(index, toolTip);
    }

    /**
     * Sets the tooltip for the given time. This sets the time, but not the markerColor.
     */
    private void setTimeTooltip(long time) {
        if (!hasTimeNavigatorToolbar())
            return;
        if (!timeNavigatorToolbar.getPeriod().contains(time))
            return;
        int index = timeNavigatorToolbar.nearestIndexOf(time);

        String timeLabel = environment.getDateFormat().format(new Date(time)) + " " + TimeZoneUtils.getShortDisplayName(environment.getDateFormat().getTimeZone(), time);
        timeNavigatorToolbar.setToolTip(index, timeLabel);
    }

    /**
     * Adds the given plugin to the list of opened plugins in this display. If the timeNavigatorToolbar is moved then the time of
     * this plugin will be updated.
     */
    public void addOpenedDisplay(FewsExplorerPlugin display) {
        // Null displays are rejected here, so the registry only holds null if added some other
        // way.
        if (display == null) {
            throw new IllegalArgumentException("display is null.");
        }
        openedDisplays.add(display);
    }

    /**
     * Updates the times of all opened displays. If a display is no longer 'alive' it will be removed from the registry.
     */
    private void updateTimesOfOpenedDisplays() {
        // Dead or null displays are pruned first. Only TimeSeriesDialog and GridDisplay receive
        // the time; other registered plugins are kept but left unchanged.
        for (Iterator iterator = openedDisplays.iterator(); iterator.hasNext();) {
            FewsExplorerPlugin fewsDisplay = (FewsExplorerPlugin) iterator.next();
            if ((fewsDisplay == null) || (!fewsDisplay.isAlive())) {
                iterator.remove();
            }
        }
        for (FewsExplorerPlugin fewsDisplay : openedDisplays) {
            if (fewsDisplay instanceof TimeSeriesDialog) {
                ((TimeSeriesDialog) fewsDisplay).setTime(sliderTime);
            } else if (fewsDisplay instanceof GridDisplay) {
                ((GridDisplay) fewsDisplay).setSelectedTime(sliderTime);
            }
        }
    }

    /**
     * Sets the time of the timeNavigatorToolbar. If the given sliderTime is invalid, the value of the timeNavigatorToolbar is
     * snapped and set.
     *
     * @param sliderTime the given sliderTime
     */
    public void setSliderTime(long sliderTime) {
        if (hasTimeNavigatorToolbar()) {
            int index = timeNavigatorToolbar.nearestIndexBefore(sliderTime);
            // When the toolbar is not explicitly activated (null or false), the requested time is
            // ignored and the slider follows the current system time from the environment.
            if (toolbarActivated == null || !toolbarActivated) /*In this case always set the slider to the system time*/
                index = timeNavigatorToolbar.nearestIndexBefore(environment.getSystemTime());

            if (index != -1) {
                // setIndex would otherwise trigger updateAfterTimeNavigatorChange; the dependent
                // displays are updated explicitly at the end of this method instead.
                disableEvents = true; //note a change Listener of time navigator will not run
                try {
                    timeNavigatorToolbar.setIndex(index);
                } finally {
                    disableEvents = false;
                }
            } else { /*No index found for the time, keep the given time*/
                this.sliderTime = sliderTime;
            }
            timeNavigatorToolbar.repaint();
            this.sliderTime = timeNavigatorToolbar.getSelectedTime();
        } else {
            this.sliderTime = sliderTime;
        }
        updateTimesOfOpenedDisplays();
    }

    public long getSliderTime() {
        return sliderTime;
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getTitle() {
        return title;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void toFront() {
        setVisible(true);
    }

    /**
     * Hides the close button when this display is shown in a tabbed pane.
     */
    @Override
    public void windowStateChanged(WindowEvent e) {
        boolean inTabPane = getParent() instanceof JTabbedPane;
        if (closeButton != null)
            closeButton.setVisible(!inTabPane);
    }

    /**
     * Returns true if a timeNavigatorToolbar exists or is activated, false otherwise. Value true does not guarantee
     * that the 'timeNavigatorToolbar'-field is not null.
     */
    public boolean hasTimeNavigatorToolbar() {
        return timeNavigatorToolbar != null || isNavigatorToolbarActive();
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isAlive() {
        return alive;
    }

    /**
     * Disposes this object: unhooks listeners, stops timers and releases the panels and configuration.
     */
    @Override
    public void dispose() {
        // Data store listeners are unhooked first so no change event reaches panels that are being
        // disposed below.
        if (environment != null) {
            environment.getDataStore().removeListeners(this); /*Unhook all listeners*/
        }
        if (timeNavigatorToolbar != null)
            timeNavigatorToolbar.removeChangeListener(timeNavigatorChangeListener);
        if (setDisplayTimeButtonListener != null)
            setDisplayTimeButtonListener.dispose();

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
        // Reset to NONE instead of null so later reads of displayOptions never see null.
        displayOptions = TimeSeriesDisplayOptions.NONE;
        scadaDisplayComplexType = null;

        // Displays that hold this one in their opened list check isAlive and drop it on their next
        // time update.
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

    /**
     * Only sets the flag; the actual update happens in validateModel, and the atomic flag allows
     * marking from any thread.
     */
    public void markModelDirty() {
        modelDirty.set(true);
    }

    public long getDisplayTime() {
        return displayTime;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * Only stores the time; the navigator ticks change on the next updateTimeNavigator call.
     */
    public void setDisplayTime(long time) {
        this.displayTime = time;
    }

    /**
     * Takes precedence over timeNavigatorRelativePeriod on the next updateTimeNavigator call.
     */
    public void setOverrulingViewPeriod(RelativePeriod overrulingViewPeriod) {
        this.overrulingViewPeriod = overrulingViewPeriod;
    }

    public boolean hasEventsDisabled() {
        return disableEvents;
    }

    public RelativePeriod getOverrulingViewPeriod() {
        return overrulingViewPeriod;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

    /**
     * Returns whether the 'follow system time' button is selected.
     */
    public boolean isFollowSystemTime() {
        return followSystemTime;
    }

    @Override
    public void setFewsExplorerSelection(FewsExplorerSelection selection) {
        // The task run provider reads the new selection on the next model update.
        this.selection = selection;
        markModelDirty();
    }

    @Override
    public void setConfigFile(ConfigFile configFile) {
        this.configFile = configFile;
    }

    /**
     * Null before a config file is set and after dispose.
     */
    public String getDisplayInstanceDescriptor() {
        if (configFile == null)
            return null;
        return configFile.getBareName();
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Used both as the animation timer delay and as the time step passed to animated elements.
     */
    private static final int UPDATE_ANIMATION_TIMER_FRAME_DURATION_MILLIS = 200;

}

/*
 * Shows the modifiers of the selected segment in a table on the top half of a vertical split, and
 * an editor for one modifier on the bottom half. Selecting a leaf segment builds, per modifier
 * editor type, the time series sets that can be modified. It hands their union to the data handler
 * that loads the table rows, and fills the creation menu. Opening or creating a modifier always
 * clears the previous editor first, then takes an editor from the factory and dispatches on its
 * kind to fill the bottom panel. The shared state is the current editor, the edit mode and the
 * pending temporary descriptor. run must precede every other call, and dispose undoes the
 * listeners and timer that initialize registers.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import nl.ixvodex.fews.castor.TimeSeriesModifierComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.consumers.ForecastingModeConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.LocalRunStartedConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.ModifierDescriptorConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.RefreshGuiConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.api.ModelTimeStepConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.api.ValidTimeConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.api.ValidatableEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.table.ModifiersTablePanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModuleParameterModifiersUtil;
import nl.ixvodex.fews.gui.plugin.selection.SegmentRunner;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.ModuleConfigQuickScanner;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.ValidationRuleSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.modifiers.ModifierEditorType;
import nl.ixvodex.fews.util.modifiers.ModifiersUtil;
import nl.ixvodex.fews.util.swing.LocationSelectionPanel;
import nl.ixvodex.fews.util.swing.ModuleParameterSelectionPanel;
import nl.ixvodex.fews.util.swing.TimeSeriesSelectionController;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.EventListener;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JOptionPanePlus;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

/**
 * The panel passes itself as the context or listener to the table, both context menus, the data
 * handler, the selection panels and the editors, so those parts call back into the methods below.
 */
public class ModifiersPanel extends JPanel
        implements ModifiersPlugin, ModifiersDisplayContext, FewsExplorerPlugin, TitleProvider,
                   SegmentSelectionConsumer, LocalRunStartedConsumer, RefreshGuiConsumer, ForecastingModeConsumer,
                   TimeSeriesSelectionController, ModifierDescriptorConsumer {

    /**
     * Created only when the environment type is the default one, so it stays null inside the time
     * series dialog environment.
     */
    private JButton rerunButton = null;
    /**
     * Descriptor of a modifier built for the editor but not yet stored; it is cancelled, unless
     * already cancelled, when the editor is cleared or the panel is disposed.
     */
    private ModifierDescriptor temporaryModifier = null;

    /**
     * Kept so that dispose can remove the completion listener from the same object it was added
     * to.
     */
    private TaskRunDescriptors taskRunDescriptors;
    /**
     * Sets last used to read the unmodified series for the open time series editor; the timer
     * reads them again after runs finish, and initModifierPanel takes its parameters from them.
     */
    private TimeSeriesSets setsToReadOriginalArrays;
    private LocationSelectionPanel locationSelectionPanel;
    /**
     * Sets offered in the location list; updateForSelected(Locations) narrows them to the
     * locations the user picks.
     */
    private TimeSeriesSets selectableSets;

    /**
     * Per module parameter modifier type id, the config files that type can change in the
     * segment's workflow; only types with at least one file are present.
     */
    private Map<String, List<ConfigFile>> modifiableModuleParameterFiles;

    /**
     * CREATE while a new modifier is being built, EDIT while an existing one is open, and VIEW
     * again once one has been stored.
     */
    private enum EDITMODE {
        CREATE, EDIT, VIEW
    }

    private static final Logger log = Logger.getLogger(ModifiersPanel.class.getName());

    /**
     * run switches to the dialog type when its arguments contain that text in any case; any other
     * argument keeps the default.
     */
    public static final String DEFAULT_ENVIRONMENT = "default";
    public static final String TIMESERIESDIALOG_ENVIRONMENT = "TimeSeriesDialog";

    private final JSplitPane splitPane = new JSplitPane();
    /**
     * Bottom half of the split; emptied by removePreviousModifier and refilled by
     * initModifierPanel for each opened modifier.
     */
    private final JPanel modifierEditorPanel = new JPanel(new BorderLayout());
    private final ModifierEditorFactory modifierEditorFactory = new ModifierEditorFactory();
    private final JButton createModButton = new JButton("Create Mod");
    /**
     * Popped up below the create button; whether it holds any applicable modifier also decides
     * whether that button is enabled.
     */
    private final ModifierCreationContextMenu modCreationContextMenu = new ModifierCreationContextMenu();
    private ModifiersDisplayContextMenu contextMenu = new ModifiersDisplayContextMenu();

    private ModifiersTablePanel modifiersTablePanel = null;
    private ModifiersPropertiesPanel modifiersPropertiesPanel = null;

    private String environmentType = DEFAULT_ENVIRONMENT;
    /**
     * Read once in initialize from the global properties, false when the property is not set.
     */
    private boolean defaultParameterModEditor = false;

    /**
     * Becomes false only in dispose.
     */
    private boolean alive = true;

    private SegmentNode segmentNode = null;
    private FewsEnvironment environment = null;
    private DataStore dataStore = null;
    private ModifiersDataHandler modifiersDataHandler = null;
    private ModifiersEditor modifierEditor = null;
    private boolean forecastingMode = false;

    /**
     * Raised only for the duration of the refresh consumer notification in updateData.
     */
    private boolean updating = false;
    /**
     * Keyed by modifier editor type name; replaced by a fresh map each time a segment is set.
     */
    Map<String, TimeSeriesSets> modEditorTimeSeriesSetsSegment = new HashMap<String, TimeSeriesSets>(0);
    /**
     * Never null: the setter swaps null for an empty set, so equals checks and the data handler
     * always get an object.
     */
    private TimeSeriesSets timeSeriesSets = new TimeSeriesSets(new ArrayList<TimeSeriesSet>(0));

    /**
     * Stays null when building the options throws during initialize.
     */
    private TimeSeriesDisplayOptions displayOptions = null;
    private EDITMODE mode = EDITMODE.VIEW;
    /**
     * Written by the task run listener and read and cleared by the Swing timer, so an atomic flag
     * carries it between the two.
     */
    private AtomicBoolean originalTimeSeriesArrayDirty = new AtomicBoolean(false);

    /**
     * Defers the reload to the Swing event thread, whichever thread reports the modifier change,
     * because updateData rebuilds the table.
     */
    private ChangeListener changeListener = new ChangeListener() {
        @Override
        public void changed() {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    updateData();
                }
            });
        }
    };

    /**
     * Without a selected segment nothing happens; otherwise the menu opens directly under the
     * button, at its y plus its height, and the table selection is dropped.
     */
    private ActionListener createModButtonActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            if (environment.getSegmentSelection().getSelectedSegment() == null) {
                return;
            }
            modCreationContextMenu.show(
                createModButton, createModButton.getX(), createModButton.getY() + createModButton.getHeight());
            modifiersTablePanel.unselectModifier();
        }
    };

    /**
     * Only raises the dirty flag; the actual re-read of the unmodified series is left to the
     * timer.
     */
    private EventListener<TaskRunDescriptor[]> taskRunCompletedOrTerminatedListener =
        new EventListener<TaskRunDescriptor[]>() {
            @Override
            public void performed(TaskRunDescriptor[] taskRunDescriptors) {
                originalTimeSeriesArrayDirty.set(true);
            }
        };

    /**
     * Fires every 1000 ms. The flag is cleared only after a time series editor received fresh
     * originals, so if runs finish while a parameter editor is open the re-read waits until a time
     * series editor is shown.
     */
    private Timer updateUiTimer = new Timer(1000, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (modifierEditor == null) {
                return;
            }
            if (originalTimeSeriesArrayDirty.get() && modifierEditor instanceof TimeSeriesEditor) {
                TimeSeriesEditor timeSeriesEditor = (TimeSeriesEditor) modifierEditor;
                // The originals are wrapped in a one-element array, matching the array form
                // runTimeSeriesEditor passes, with the sets captured when that editor was opened.
                TimeSeriesArrays originalTimeSeriesArrays = readOriginalTimeSeriesArrays(setsToReadOriginalArrays);
                TimeSeriesArrays[] orignalTimeSeriesArrayList = new TimeSeriesArrays[1];
                orignalTimeSeriesArrayList[0] = originalTimeSeriesArrays;
                timeSeriesEditor.updateOriginalTimeSeriesArrays(orignalTimeSeriesArrayList);
                originalTimeSeriesArrayDirty.set(false);
            }
        }
    });

    /**
     * Outside the default environment, or for a segment without workflow, the result is an empty
     * map. For example, with types A and B where the scanner finds two files for A and none for B,
     * the result is A mapped to those two files.
     */
    private Map<String, List<ConfigFile>> getModifiableModuleParameterFiles(
        final SegmentNode segmentNode) {
        Map<String, List<ConfigFile>> res = new HashMap<String, List<ConfigFile>>();
        if (!environmentType.equals(DEFAULT_ENVIRONMENT)) {
            return res;
        }
        WorkflowDescriptor workflowDescriptor = segmentNode.getWorkflowDescriptor();
        if (workflowDescriptor == null) {
            return res;
        }
        Config config = environment.getDataStore().getConfig();
        RegionConfig regionConfig = config.getDefaultRegionConfig();
        String[] modifierTypeIds = regionConfig.getModifierTypes().getModuleParameterModifiers();
        ModuleConfigQuickScanner quickScanner = config.getModuleConfigQuickScanner();
        try {
            for (String modifierTypeId : modifierTypeIds) {
                // Each type first names the module parameters it needs; the scanner then looks
                // only for files inside this segment's workflow that hold them.
                List<String> requiredModuleParameterIds = ModuleParameterModifiersUtil.getRequiredModuleParameters(
                    regionConfig.getModifierTypes().getModifierType(modifierTypeId));
                List<ConfigFile> moduleParameterFiles =
                    quickScanner.getModuleParameterFiles(requiredModuleParameterIds,
                        config.getDefaultRegionConfig(), workflowDescriptor);
                if (!moduleParameterFiles.isEmpty()) {
                    res.put(modifierTypeId, moduleParameterFiles);
                }
            }
        } catch (DataStoreException e) {
            // A data store error ends the loop, so types scanned before the failure stay in the
            // returned map and later ones are missing.
            log.error(e.getMessage(), e);
        }
        return res;
    }

    /**
     * The current editor's type is read first, because creating the new editor runs
     * removePreviousModifier, which sets modifierEditor to null. This needs an open editor.
     */
    @Override
    public void updateForSelected(Locations locations) {
        ModifierEditorType previousModifierEditorType = modifierEditor.getEditorType();
        modifiersTablePanel.unselectModifier();
        // A fresh time series modifier is built for the chosen locations, replacing the one being
        // edited rather than changing it.
        createNewTimeSeriesModifierEditor(previousModifierEditorType, selectableSets.extractSubSets(locations));
    }

    @Override
    public void updateForSelected(ModuleInstanceDescriptors moduleInstanceList) {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Called by the module parameter selection panel. Like the location variant, it needs an open
     * editor, reads its type before clearing, and starts a new parameter modifier for the picked
     * file.
     */
    public void updateForSelected(ConfigFile configFile) {
        ModifierEditorType previousModifierEditorType = modifierEditor.getEditorType();
        modifiersTablePanel.unselectModifier();
        createNewParameterModifier(previousModifierEditorType, configFile);
    }

    /**
     * A new modifier, no table selection or an editor that is neither kind always counts as
     * needing a save. Otherwise the stored modifier is compared with what the properties panel and
     * editor now hold, stopping at the first difference.
     */
    public boolean saveIsNeeded() {
        if (mode == EDITMODE.CREATE) {
            return true;
        }
        Modifier modifier = getSelectedModifier();
        if (modifier == null) {
            return true;
        }
        // A stored valid time of Long.MAX_VALUE is never treated as changed; for example, stored
        // MAX_VALUE against 1000 in the panel falls through to the name check.
        if (modifier.getDescriptor().getValidTime() != modifiersPropertiesPanel.getValidTime() &&
            modifier.getDescriptor().getValidTime() != Long.MAX_VALUE) {
            return true;
        }
        String modName = modifier.getDescriptor().getName();
        if (!modName.equals(modifiersPropertiesPanel.getModifierName())) {
            return true;
        }
        if (modifierEditor instanceof TimeSeriesEditor) {
            DisplayTimeSeriesModifier newModifier = ((TimeSeriesEditor) modifierEditor).getModifier();
            // An editor with nothing to report counts as unchanged.
            if (newModifier == null) {
                return false;
            }
            DisplayTimeSeriesModifier originalModifier = (DisplayTimeSeriesModifier) modifier;
            // Each edited set is matched to the stored modifier by set, not by position, so a set
            // the stored modifier does not cover counts as a change.
            for (int i = 0; i < newModifier.getTimeSeriesSets().size(); i++) {
                TimeSeriesSet timeSeriesSet = newModifier.getTimeSeriesSets().get(i);
                TimeSeriesModifier newTimeSeriesModifier = newModifier.getTimeSeriesModifier(i);
                TimeSeriesModifier originalTimeSeriesModifier = originalModifier.getTimeSeriesModifier(timeSeriesSet);
                if (originalTimeSeriesModifier == null) {
                    return true; // we did not find an original modifier for this time series
                }
                if (!originalTimeSeriesModifier.equals(newTimeSeriesModifier)) {
                    return true; // the modifier has changed
                }
            }
            // With every per-set modifier equal, the descriptors and the enabled period decide.
            return !originalModifier.getModifierDescriptor().equals(newModifier.getModifierDescriptor()) ||
                !originalModifier.getDescriptor().getEnabledPeriod().equals(modifiersPropertiesPanel.getPeriod());
        } else if (modifierEditor instanceof ModelParameterEditor) {
            DisplayParameterModifier originalModifier = (DisplayParameterModifier)modifier;
            // The descriptor built from the properties panel fields is compared with the stored
            // one.
            Modifier newModifier = modifiersPropertiesPanel.getModifier();
            if (!originalModifier.getDescriptor().equals(newModifier.getDescriptor())) {
                return true;
            }
            if (!modifiersPropertiesPanel.getPeriod().equals(originalModifier.getDescriptor().getEnabledPeriod())) {
                return true;
            }
            String originalModifications = originalModifier.getConfigXml();
            String updatedModifications = ((ModelParameterEditor)modifierEditor).getParameters();
            // If either XML is missing the modifier counts as unchanged; otherwise any textual
            // difference counts.
            if (originalModifications == null || updatedModifications == null) {
                return false;
            } else {
                return originalModifications.compareTo(updatedModifications) != 0;
            }
        } else {
            return true;
        }
    }

    @Override
    public void run(FewsEnvironment environment, String arguments) {
        // Rejected early because initialize dereferences it at once.
        if (environment == null) {
            throw new IllegalArgumentException("environment == null");
        }

        // Must be settled before setupGui, which decides from it whether to build the re-run
        // button.
        if (arguments != null && TextUtils.containsIgnoreCase(arguments, TIMESERIESDIALOG_ENVIRONMENT)) {
            environmentType = TIMESERIESDIALOG_ENVIRONMENT;
        }

        // The GUI comes first because initialize uses the table panel, both directly and through
        // updateData.
        setupGui();

        initialize(environment);

        if(environmentType.equalsIgnoreCase(DEFAULT_ENVIRONMENT)) {
            // The selection comes from the global instance environment, not the argument; without
            // a selection the method returns before touching forecasting mode.
            SegmentSelection segmentSelection = FewsInstance.getEnvironment().getSegmentSelection();
            if (segmentSelection == null) {
                return;
            }

            SegmentNode selectedSegmentNode = segmentSelection.getSelectedSegment();
            // With no selected segment forecasting is switched off, which disables the create
            // button.
            boolean forecasting = false;
            if (selectedSegmentNode != null) {
                setSegment(selectedSegmentNode);
                forecasting = segmentSelection.isInForecastingMode();
            }
            setForecastingMode(forecasting);
        }
    }

    /**
     * Does nothing when no editor is open; the properties panel does the storing.
     */
    public void saveAsModifier() {
        if (modifierEditor == null) {
            return;
        }
        modifiersPropertiesPanel.saveAsModifier();
    }

    /**
     * The tooltip names the first blocking reason: a missing applicable modifier wins over
     * forecasting mode. For example, forecasting on with no applicable modifier gives a disabled
     * button with the first message.
     */
    private void enableOrDisableCreateModButton() {
        createModButton.setEnabled(forecastingMode && modCreationContextMenu.isApplicableModifier());
        String toolTipText;
        if (!modCreationContextMenu.isApplicableModifier()) {
            toolTipText = "No applicable modifiers";
        } else if (!forecastingMode) {
            toolTipText = "Enable forecasting mode to create modifiers";
        } else {
            toolTipText = null;
        }
        createModButton.setToolTipText(toolTipText);
    }

    @Override
    public void setForecastingMode(boolean forecasting) {
        forecastingMode = forecasting;
        enableOrDisableCreateModButton();
        // The properties panel is only built when the first modifier is opened, so it may still be
        // null here.
        if (modifiersPropertiesPanel != null) {
            modifiersPropertiesPanel.enableApplyButtons(forecastingMode);
        }
        // Editors that react to forecasting mode are told too; other editors ignore it.
        if (modifierEditor instanceof ForecastingModeConsumer) {
            ((ForecastingModeConsumer) modifierEditor).setForecastingMode(forecastingMode);
        }
    }

    @Override
    public void toFront() {
    }

    @Override
    public void setModifierDescriptor(ModifierDescriptor descriptor) {
        // Selection goes through the table, which opens the described modifier when it finds it.
        modifiersTablePanel.setSelectedModifier(descriptor);
    }

    @Override
    public boolean isAlive() {
        return alive;
    }

    /**
     * Undoes what initialize registered, so run must have been called first. A pending temporary
     * modifier is cancelled so that it does not outlive the panel.
     */
    @Override
    public void dispose() {
        dataStore.getRuns().getModifierDescriptors().removeChangeListener(changeListener);
        if (temporaryModifier != null) {
            if (!temporaryModifier.isCanceled()) {
                dataStore.getRuns().getModifierDescriptors().cancel(temporaryModifier);
            }
            temporaryModifier = null;
        }
        taskRunDescriptors.removeCompletedListener(taskRunCompletedOrTerminatedListener);
        updateUiTimer.stop();
        alive = false;
    }

    private void setupGui() {
        setLayout(new BorderLayout());
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // The table gets the first 200 pixels of the vertical split.
        splitPane.setDividerLocation(200);
        splitPane.setBorder(null);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerSize(10);

        JPanel upperPanel = new JPanel(new BorderLayout());
        modifiersTablePanel = new ModifiersTablePanel(this);

        JPanel buttonPanel = new JPanel(new BorderLayout());
        JPanel createModPanel = new JPanel();
        createModPanel.add(createModButton);
        buttonPanel.add(createModPanel, BorderLayout.WEST);

        if (environmentType.equalsIgnoreCase(DEFAULT_ENVIRONMENT)) {
            final SegmentRunner segmentRunner = new SegmentRunner();
            // The icon is looked up next to this class on the class path.
            rerunButton = new JButton("Re-run", new ImageIcon(ModifiersPanel.class.getResource("icons/rerun.png")));
            rerunButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    segmentRunner.rerun();
                }
            });
            JPanel runButtonPanel = new JPanel();
            runButtonPanel.add(rerunButton);
            buttonPanel.add(runButtonPanel, BorderLayout.EAST);
        }

        // The listener is added here once; setupGui is only called from run.
        createModButton.addActionListener(createModButtonActionListener);

        upperPanel.add(modifiersTablePanel, BorderLayout.CENTER);
        upperPanel.add(buttonPanel, BorderLayout.SOUTH);

        // Table plus buttons on top, editor area below.
        splitPane.add(upperPanel, JSplitPane.TOP);
        splitPane.add(modifierEditorPanel, JSplitPane.BOTTOM);

        add(splitPane, BorderLayout.CENTER);
    }

    private void initialize(FewsEnvironment environment) {
        this.environment = environment;
        this.dataStore = environment.getDataStore();
        // Editor types from the region config are registered before the data handler, menus or
        // table use them.
        ModifierEditorType.addTypes(dataStore.getConfig().getDefaultRegionConfig().getModifierTypes());
        try {
            // A failure is only logged, leaving the display options null for the editors that ask
            // for them.
            displayOptions = new TimeSeriesDisplayOptions(dataStore);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        // The handler receives this panel as its context and the environment's activity
        // descriptor.
        modifiersDataHandler = new ModifiersDataHandler(this, this.environment.getSystemActivityDescriptor(), dataStore);
        contextMenu.init(this, this);
        modCreationContextMenu.setListener(this);
        modifiersTablePanel.setDateFormat(this.environment.getDateFormat());

        defaultParameterModEditor = GlobalProperties.getBoolean("defaultParameterModEditor", false);
        // Registered before the first load, so a change arriving during it still triggers a
        // reload.
        dataStore.getRuns().getModifierDescriptors().addChangeListener(changeListener);

        taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
        taskRunDescriptors.addCompletedListener(taskRunCompletedOrTerminatedListener);

        // First load of the table, then the timer starts; dispose stops it.
        updateData();
        updateUiTimer.start();
    }

    private void updateData() {

        // The handler gets the current sets; the error check below reads what it reports about its
        // most recent reading.
        modifiersDataHandler.setTimeSeriesSets(timeSeriesSets);
        if (modifiersDataHandler.isAnyErrorRecentlyDetected()) {
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(),
                "Error(s) detected while obtaining modifiers from the database. See more info in the log file !",
                "ModifiersDisplay",
                JOptionPane.ERROR_MESSAGE);
        }
        // Rows are rebuilt before other panels are told to refresh.
        updateTable();

        // This panel is itself a refresh consumer; the flag makes its own update call return at
        // once instead of loading again.
        updating = true;
        FewsInstance.getLauncher().updateRefreshGuiConsumers();
        updating = false;
    }

    private void updateTable() {

        // The selection is taken before the rows are replaced and restored by descriptor
        // afterwards, because the new rows are new objects.
        Modifier selectedModifier = modifiersTablePanel.getSelectedModifier();
        modifiersTablePanel.setModifiers(modifiersDataHandler.getModifiers());

        if (selectedModifier == null) {
            return;
        }

        modifiersTablePanel.setSelectedModifier(selectedModifier.getDescriptor());
    }

    public void removePreviousModifier() {
        // The pending modifier is cancelled even before the initialization check below.
        if (temporaryModifier != null) {
            if (!temporaryModifier.isCanceled()) {
                dataStore.getRuns().getModifierDescriptors().cancel(temporaryModifier);
            }
            temporaryModifier = null;
        }

        if (modifiersDataHandler == null) {
            throw new IllegalStateException("ModifiersDisplay not initialize yet, modifiersDataHandler == null ! " +
                "Use first method run().");
        }
        modifierEditorPanel.removeAll();
        // Forces the now empty area to repaint.
        modifierEditorPanel.updateUI();

        // Editors holding resources release them here; modifierEditor is null afterwards, which
        // callers rely on.
        if (modifierEditor != null && modifierEditor instanceof Disposable) {
            ((Disposable) modifierEditor).dispose();
        }
        modifierEditor = null;
    }

    /**
     * A modifier of the wrong class only produces a warning and leaves the editor area empty.
     * Otherwise the panel is built first, and then what is loaded depends on whether the original
     * and modified XML are present and valid.
     */
    private void runModelParameterEditor(ModelParameterEditor modEditor, Modifier modifier) {
        if (!(modifier instanceof DisplayParameterModifier)) {
            warnModifierAndEditorMismatch("ModelParameterEditor", modifier.getModifierEditorType().getName(),
                modifier.getClass().getName());
            return;
        }

        initModifierPanel(modifier, modEditor);
        DisplayParameterModifier paramModifier = (DisplayParameterModifier) modifier;

        String originalConfigXml = paramModifier.getOriginalConfigXml();
        // With no original XML nothing is loaded, even if the modified part is fine.
        if (originalConfigXml == null) {
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(),
                "Cannot obtain default model parameters for moduleInstanceId :" + modifier.getName() +
                ". See more info in the log file",
                "ModifiersDisplay",
                JOptionPane.ERROR_MESSAGE);
        } else if (!paramModifier.isValid() && !paramModifier.isOriginalValid()) {
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(),
                "Cannot show modifier because both original and modified part are not valid ! " +
                "ModuleInstanceId=" + modifier.getName() +
                ". See more info in the log file",
                "ModifiersDisplay",
                JOptionPane.ERROR_MESSAGE);
        } else if (!paramModifier.isValid()) {
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(),
                "Cannot show modified xml because it is not valid !  ModuleInstanceId=" + modifier.getName() +
                ". See more info in the log file",
                "ModifiersDisplay",
                JOptionPane.ERROR_MESSAGE);
            // Only the modified part is invalid, so the editor shows just the original.
            modEditor.setOriginalParameters(paramModifier.getOriginalConfigXml());
        } else if (!paramModifier.isOriginalValid()) {
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(),
                "Cannot show original xml because it is not valid !  ModuleInstanceId=" + modifier.getName() +
                ". See more info in the log file",
                "ModifiersDisplay",
                JOptionPane.ERROR_MESSAGE);
            // Only the original is invalid, so the editor shows just the modified part.
            modEditor.setParameters(paramModifier.getConfigXml());
        } else {
            modEditor.setParameters(paramModifier.getConfigXml());
            modEditor.setOriginalParameters(paramModifier.getOriginalConfigXml());
        }
    }

    /**
     * The same text goes to the log and to an error dialog.
     */
    private static void warnModifierAndEditorMismatch(String editorName, String modifierType, String modifierClass) {
        String message = "Mismatch between editor type and modifier type, you cannot open this modifier !\n" +
            "Editor: " + editorName + "\n" +
            "Modifier:  type=" + modifierType + "  class=" + modifierClass;
        log.error(message);
        JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), message, "ModifiersDisplay",
            JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Returns false on the first modifier of the wrong class, before the panel is built. Originals
     * are read for every modifier, but only the first is shown and edited.
     * setsToReadOriginalArrays keeps the last modifier's sets, which initModifierPanel then uses.
     */
    private boolean runTimeSeriesEditor(TimeSeriesEditor modEditor, Modifier[] modifiers) {
        modEditor.setContext(this);
        DisplayTimeSeriesModifier[] modifiersList = new DisplayTimeSeriesModifier[modifiers.length];
        TimeSeriesArrays[] originalArraysList = new TimeSeriesArrays[modifiers.length];
        for (int i = 0; i < modifiers.length; i++) {
            Modifier modifier = modifiers[i];
            if (!(modifier instanceof DisplayTimeSeriesModifier)) {
                warnModifierAndEditorMismatch("TimeSeriesEditor", modifier.getModifierTypeId(), modifier.getClass().getName());
                return false;
            }
            DisplayTimeSeriesModifier timeSeriesModifier = (DisplayTimeSeriesModifier) modifier;
            modifiersList[i] = timeSeriesModifier;
            ModifierEditorType modType = modEditor.getEditorType();
            // When opening a stored modifier of a template type, the segment's template sets for
            // that type are used to read originals instead of only the modifier's own sets.
            if (mode != EDITMODE.CREATE && modType.isCreateInTemplate()
                && modEditorTimeSeriesSetsSegment.get(modType.getName()) != null) {
                TimeSeriesSets definedModTypeSets = modEditorTimeSeriesSetsSegment.get(modType.getName());
                // For example, a modifier on location L1 for parameter P reads originals from the
                // template sets narrowed to L1, and then to P when the type does not span several
                // module instances.
                definedModTypeSets = definedModTypeSets.extractSubSets(timeSeriesModifier.getTimeSeriesSets().getLocations());
                if (modType.hasMultipleModuleInstances()) {
                    // Types spanning several module instances keep the modifier's sets and add the
                    // template sets it lacks.
                    setsToReadOriginalArrays = ModifiersDisplayUtil
                        .addMissingTimeSeriesSets(timeSeriesModifier.getTimeSeriesSets(), definedModTypeSets);
                } else {
                    setsToReadOriginalArrays =
                        definedModTypeSets
                            .extractSubSets(timeSeriesModifier.getTimeSeriesSets().getParameters());
                }
            } else {
                // New modifiers and non-template types read originals from exactly the modifier's
                // sets.
                setsToReadOriginalArrays = timeSeriesModifier.getTimeSeriesSets();
            }
            originalArraysList[i] = readOriginalTimeSeriesArrays(setsToReadOriginalArrays);
        }
        // setsToReadOriginalArrays must be set before this call, since the panel derives the
        // selectable sets from it.
        initModifierPanel(modifiersList[0], modEditor);
        modEditor.setModifier(modifiersList[0]);
        modEditor.setOriginalTimeSeriesArrays(originalArraysList);
        modEditor.run();
        return true;
    }

    /**
     * Needs a selected segment, whose start and end run form the period, made relative to time
     * zero. On a data store error it logs, shows a dialog titled with this panel's title and
     * returns null.
     */
    private TimeSeriesArrays readOriginalTimeSeriesArrays(TimeSeriesSets timeSeriesSets) {
        try {
            Period period = new Period(segmentNode.getStartRun(), segmentNode.getEndRun());
            TimeSeriesArrays originalTimeSeriesArrays = ModifiersCreationUtil.getTimeSeriesArrays(
                environment.getSystemActivityDescriptor(),
                dataStore,
                environment.getTimeZero(),
                period.toRelativePeriod(environment.getTimeZero()),
                timeSeriesSets);
            return originalTimeSeriesArrays;
        } catch (DataStoreException e) {
            log.error(e);
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(),
                "Error(s) detected while creating modifiers(s):\n" + e.getMessage(),
                getTitle(),
                JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }

    /**
     * Built once, with the first modifier opened, and reused afterwards; every call hands it the
     * new modifier.
     */
    private ModifiersPropertiesPanel getModifierPropertiesPanel(String environmentType, Modifier modifier) {
        if (modifiersPropertiesPanel == null) {
            modifiersPropertiesPanel = new ModifiersPropertiesPanel(this.environmentType, this, modifier);
        }
        modifiersPropertiesPanel.setModifier(modifier);
        return modifiersPropertiesPanel;
    }

    /**
     * Puts the properties panel on top and the editor in the centre, with a selection list beside
     * the editor when there is a choice. For time series that list is locations; for module
     * parameters it is config files.
     */
    private void initModifierPanel(Modifier modifier, ModifiersEditor modEditor) {
        modifiersPropertiesPanel = getModifierPropertiesPanel(environmentType, modifier);
        modifiersPropertiesPanel.setSegmentNode(segmentNode);

        modEditor.setRootPane(getRootPane());

        modifierEditorPanel.add(modifiersPropertiesPanel, BorderLayout.NORTH);
        ModifierEditorType modifierEditorType = modEditor.getEditorType();
        if (modifier instanceof DisplayTimeSeriesModifier) {
            DisplayTimeSeriesModifier displayTimeSeriesModifier = (DisplayTimeSeriesModifier) modifier;
            // The selectable sets follow the parameters of the sets read for originals, not the
            // modifier's own sets.
            selectableSets = getTimeSeriesSets(modEditor.getEditorType(), setsToReadOriginalArrays.getParameters());
            Locations locations = selectableSets.getLocations();
            // A single location needs no list, so the editor then fills the centre alone.
            if (locations.size() > 1) {
                int selectionMode = ListSelectionModel.SINGLE_SELECTION;
                if (locations.size() > 1) {
                    // Multiple selection is allowed when the type has the apply-to button or its
                    // base type is a time series modifier type; otherwise one location at a time.
                    if (!modifierEditorType.isEnableApplyToButton()
                        && !(modifierEditorType.getModifierBaseComplexType() instanceof TimeSeriesModifierComplexType)) {
                        selectionMode = ListSelectionModel.SINGLE_SELECTION;
                    } else {
                        selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
                    }
                }
                locationSelectionPanel = new LocationSelectionPanel(this, selectableSets.getLocations(), selectionMode, false, false);
                // The list starts with the locations the modifier already covers selected.
                locationSelectionPanel.updateSelected(displayTimeSeriesModifier.getTimeSeriesSets().getLocations());
                JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, locationSelectionPanel, (Component) modEditor);
                splitPane.setDividerLocation(100);
                modifierEditorPanel.add(splitPane, BorderLayout.CENTER);
            } else {
                modifierEditorPanel.add((Component) modEditor, BorderLayout.CENTER);
            }
        } else {
            DisplayParameterModifier displayParameterModifier = (DisplayParameterModifier) modifier;
            List<ConfigFile> moduleParameterFiles = modifiableModuleParameterFiles.get(modifierEditorType.getName());
            // One file leaves nothing to choose; otherwise a file list sits left of the editor,
            // with the files the modifier already applies to marked.
            if (moduleParameterFiles.size() == 1) {
                modifierEditorPanel.add((Component) modEditor, BorderLayout.CENTER);
            } else {
                ModuleParameterSelectionPanel genericSelectionPanel = new ModuleParameterSelectionPanel(
                    moduleParameterFiles, displayParameterModifier.getModAppliesToConfigFiles(), this);
                JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, genericSelectionPanel,
                    (Component) modEditor);
                splitPane.setDividerLocation(260);
                modifierEditorPanel.add(splitPane, BorderLayout.CENTER);
            }
        }
        Period period = modifier.getDescriptor().getEnabledPeriod();
        // Period fields are filled last, after the panel has its modifier and segment.
        modifiersPropertiesPanel.initPeriodFields(period, modifier);
    }

    private TimeSeriesSets getTimeSeriesSets(ModifierEditorType type, Parameters parameters) {

        TimeSeriesSets selectableSets;
        // Template types take the segment's sets for that type, narrowed to the parameters, or an
        // empty set when the segment defines none; other types ask the data handler.
        if (type.isCreateInTemplate()) {
            TimeSeriesSets modTypeSets = modEditorTimeSeriesSetsSegment.get(type.getName());
            if (modTypeSets != null) {
                selectableSets = modTypeSets.extractSubSets(parameters);
            } else {
                selectableSets = new TimeSeriesSets(new ArrayList<TimeSeriesSet>(0));
            }
        } else {
            selectableSets = modifiersDataHandler.getSelectableTimeSeriesSets(parameters);
        }
        TimeSeriesSets selectedSets = selectableSets;
        if (selectableSets.getLocations().size() > 1 || 
            selectableSets.getModuleInstanceDescriptors().size() > 1 
                && !type.hasMultipleModuleInstances()) {
            String additionalInfo = "";
            if (parameters.size() == 1) {
                additionalInfo = "for parameter " + parameters.get(0).getId();
            }

        }
        // The returned sets are the selectable sets found above.
        return selectedSets;
    }

    public void enableAllModuleInstances(boolean enable) {
    }

    public void showAllValidTimeSeriesModifiers(boolean showAll) {
    }

    /**
     * Mode is set to EDIT before clearing. A null modifier, or a type id the factory has no editor
     * for, leaves the editor area empty.
     */
    public void setEditableModifier(Modifier editableModifier) {
        mode = EDITMODE.EDIT;

        removePreviousModifier();

        if (editableModifier == null) {
            return;
        }

        ModifiersEditor modEditor = modifierEditorFactory.getModifierEditor(editableModifier.getModifierTypeId());
        if (modEditor == null) {
            return;
        }

        // The editor is assigned before setModifier, which dispatches on it.
        modifierEditor = modEditor;
        setModifier(editableModifier);

        if (modEditor instanceof PeriodConsumer) {
            ((PeriodConsumer) modEditor).setPeriod(editableModifier.getEnabledPeriod());
        }
    }

    private void setModifier(Modifier modifier) {
        if (modifierEditor instanceof ModelTimeStepConsumer) {
            // The type's model step, in milliseconds, is anchored at the start of the enabled
            // period to build the equidistant step the editor uses.
            long offset = ModifiersDisplayUtil.getModelTimeStep(modifier.getModifierTypeId());
            ((ModelTimeStepConsumer) modifierEditor).setModelTimeStep(SimpleEquidistantTimeStep.
                getInstanceFromStepMillisAndStartTime(offset, modifier.getEnabledPeriod().getStartTime()));
        }

        if (modifierEditor instanceof PeriodConsumer) {
            ((PeriodConsumer) modifierEditor).setPeriod(modifier.getEnabledPeriod());
        }
        // Parameter editors and time series editors are the only two kinds accepted; any other
        // editor type throws.
        if (modifierEditor instanceof ModelParameterEditor) {
            runModelParameterEditor((ModelParameterEditor) modifierEditor, modifier);
        } else if (modifierEditor instanceof TimeSeriesEditor) {
            Modifier[] modifiers = new Modifier[1];
            modifiers[0] = modifier;
            // On a class mismatch the method stops here, so the area is not repainted and the
            // apply buttons are not touched.
            if (!runTimeSeriesEditor((TimeSeriesEditor) modifierEditor, modifiers)) {
                return;
            }
        } else {
            throw new UnsupportedOperationException("Unknown modifier editor type : " +
                modifierEditor.getClass().getSimpleName());
        }

        modifierEditorPanel.updateUI();

        // Apply buttons follow the global segment selection's forecasting mode.
        boolean forecastModeEnabled = FewsInstance.getEnvironment().getSegmentSelection().isInForecastingMode();
        modifiersPropertiesPanel.enableApplyButtons(forecastModeEnabled);
    }

    /**
     * Builds a new module parameter modifier for one config file, with the type's default valid
     * time and period. It stops quietly if the factory has no editor or the handler returns no
     * modifier.
     */
    public void createNewParameterModifier(ModifierEditorType type, ConfigFile configFile) {
        if (type == null) {
            throw new IllegalArgumentException("type == null");
        }
        if (configFile == null) {
            throw new IllegalArgumentException("configFile == null");
        }
        mode = EDITMODE.CREATE;

        removePreviousModifier();

        ModifiersEditor modEditor = modifierEditorFactory.getModifierEditor(type.getName());
        if (modEditor == null) {
            return;
        }

        long defaultValidTime = ModifiersDisplayUtil.getValidTime(type.getName());
        Period defaultPeriod = ModifiersDisplayUtil.getDefaultEnabledPeriod(type.getName());

        Modifier modifier = modifiersDataHandler
            .createNewModifier(dataStore, FewsInstance.getEnvironment().getSystemActivityDescriptor(),
                type, defaultValidTime, defaultPeriod, configFile);
        if (modifier == null) {
            return;
        }

        modifierEditor = modEditor;
        // The temporary descriptor is recorded before the editor is filled, so it is cancelled on
        // the next clear even if filling fails.
        temporaryModifier = modifier.getDescriptor();
        setModifier(modifier);
    }

    public void createNewModifier(ModifierEditorType type, Parameter parameter) {
        if (type == null) {
            throw new IllegalArgumentException("type == null");
        }
        if (parameter == null) {
            throw new IllegalArgumentException("parameter == null");
        }
        // Empty or missing sets mean nothing to modify, so no editor is opened.
        TimeSeriesSets selectedSets = getTimeSeriesSets(type, parameter);
        if (selectedSets == null) {
            return;
        }
        if (selectedSets.size() < 1) {
            return;
        }
        createNewTimeSeriesModifierEditor(type, selectedSets);
    }

    /**
     * Same as the single-parameter variant, except that types without the apply-to button are
     * narrowed to one location.
     */
    public void createNewModifier(ModifierEditorType type, Parameters parameters) {
        if (type == null) {
            throw new IllegalArgumentException("type == null");
        }
        if (parameters == null) {
            throw new IllegalArgumentException("parameters == null");
        }
        TimeSeriesSets selectedSets = getTimeSeriesSets(type, parameters);
        if (selectedSets == null) {
            return;
        }
        if (selectedSets.size() < 1) {
            return;
        }
        Locations locations = selectedSets.getLocations().getSorted();
        if (!type.isEnableApplyToButton()) {
            // The first location in sorted order is kept; for example, sets at B, A and C leave
            // only those of A.
            selectedSets = selectedSets.extractSubSets(locations.getFirst().asList());
        }
        createNewTimeSeriesModifierEditor(type, selectedSets);
    }

    /**
     * Here the temporary descriptor is recorded only after setModifier returns normally.
     */
    public void createNewTimeSeriesModifierEditor(ModifierEditorType type, TimeSeriesSets selectedSets) {
        Modifier modifier = createNewTimeSeriesModifier(type, selectedSets);
        if (modifier == null) {
            return;
        }
        setModifier(modifier);
        temporaryModifier = modifier.getDescriptor();
    }

    /**
     * Clears the previous editor first; on failure it returns null with no editor open, because
     * modifierEditor is assigned only when a modifier was built.
     */
    private Modifier createNewTimeSeriesModifier(ModifierEditorType type, TimeSeriesSets selectedSets) {
        mode = EDITMODE.CREATE;

        removePreviousModifier();

        ModifiersEditor modEditor = modifierEditorFactory.getModifierEditor(type.getName());
        if (modEditor == null) {
            return null;
        }

        // Default valid time and enabled period are looked up per type name, as for parameter
        // modifiers.
        long defaultValidTime = ModifiersDisplayUtil.getValidTime(type.getName());
        Period defaultPeriod = ModifiersDisplayUtil.getDefaultEnabledPeriod(type.getName());

        Modifier modifier = modifiersDataHandler.createNewModifier(type, defaultValidTime, defaultPeriod, selectedSets);
        if (modifier == null) {
            return null;
        }

        modifierEditor = modEditor;
        return modifier;
    }

    public Modifier getSelectedModifier() {
        return modifiersTablePanel.getSelectedModifier();
    }

    public void setSelectedModifier(ModifierDescriptor descriptor) {
        modifiersTablePanel.setSelectedModifier(descriptor);
    }

    /**
     * Editors that cannot validate always pass.
     */
    public boolean validateEditorPanel() throws Exception {
        if (modifierEditor instanceof ValidatableEditor) {
            return ((ValidatableEditor) modifierEditor).validateUserInput();
        }
        return true;
    }

    public void deleteModifiers(Modifier[] modifiers) {
        int option = JOptionPanePlus.showConfirmDialog(WindowUtils.getContainingWindow(this),
            "Are you sure that you want to delete selected modifier(s) ?", "", JOptionPane.YES_NO_OPTION);

        // JOptionPane.YES_OPTION and OK_OPTION share the value 0, so answering Yes goes on and No
        // or closing the dialog returns.
        if (option != JOptionPane.OK_OPTION) {
            return;
        }

        // All chosen modifiers are deleted before a single reload.
        for (int i = 0; i < modifiers.length; i++) {
            modifiersDataHandler.deleteModifier(modifiers[i]);
        }

        updateData();
    }

    /**
     * Each copy goes through the data handler, and the table is reloaded once at the end.
     */
    public void copyModifiers(Modifier[] modifiers) {
        for (int i = 0; i < modifiers.length; i++) {
            modifiersDataHandler.copyModifier(modifiers[i]);
        }
        updateData();
    }

    /**
     * Needs an open module parameter editor, since it casts the editor. Storing replaces the open
     * modifier: it is deleted first, then a new one is created from the given files and
     * descriptor.
     */
    public boolean createModuleParameterModifier(String[] configFileNames, ModifierDescriptor modifierDescriptor) {
        Modifier currentlyOpenModifier = modifiersTablePanel.getSelectedModifier();
        if (currentlyOpenModifier != null && currentlyOpenModifier instanceof DisplayParameterModifier) {
            // A replacement keeps the enabled flag of the parameter modifier it replaces.
            modifierDescriptor.setEnabled(currentlyOpenModifier.getDescriptor().isEnabled());
        }
        String parameters = ((ModelParameterEditor)modifierEditor).getParameters();
        // With no parameters nothing is deleted or stored; the apply buttons are enabled again so
        // the user can retry.
        if (parameters == null) {
            JOptionPane.showMessageDialog(
                WindowUtils.getContainingWindow(this),
                "No changes were detected while creating the modifier, this modifier will not be stored",
                "ModifiersDisplay",
                JOptionPane.INFORMATION_MESSAGE);
            modifiersPropertiesPanel.enableApplyButtons(true);
            return false;
        }
        if (currentlyOpenModifier != null) {
            modifiersDataHandler.deleteModifier(currentlyOpenModifier);
        }
        modifiersDataHandler.createModelParameterModifier(configFileNames, modifierDescriptor, parameters);
        mode = EDITMODE.VIEW;
        return true;
    }

    /**
     * Only editors that consume a valid time receive it.
     */
    public void setValidTime(long validTime) {
        if (modifierEditor instanceof ValidTimeConsumer) {
            ((ValidTimeConsumer) modifierEditor).setValidTime(validTime);
        }
    }

    public void setPeriod(Period period) {
        if (modifierEditor != null && modifierEditor instanceof PeriodConsumer) {
            ((PeriodConsumer) modifierEditor).setPeriod(period);
        }
    }

    /**
     * Stores one modifier per set, sharing the descriptor, and pairs the editor's modifier at
     * index i with set i. Sets from the apply-to dialog replace the editor's sets but keep its
     * descriptor and per-set modifiers.
     */
    public boolean createTimeSeriesModifier(TimeSeriesSets timeSeriesSetsFromApplyToDialog, ModifierDescriptor modifierDescriptor) {

        // Editing keeps the enabled flag of the modifier being replaced.
        if (mode == EDITMODE.EDIT) {
            Modifier selectedModifier = modifiersTablePanel.getSelectedModifier();
            if (selectedModifier != null) {
                modifierDescriptor.setEnabled(selectedModifier.getDescriptor().isEnabled());
            }
        }

        DisplayTimeSeriesModifier displayModifier = ((TimeSeriesEditor) modifierEditor).getModifier();
        if (displayModifier == null) {
            JOptionPane.showMessageDialog(WindowUtils.getContainingWindow(this),
                "No changes were detected while creating the modifier, this modifier will not be stored");
            return false;
        }

        if (timeSeriesSetsFromApplyToDialog != null) {
            displayModifier = new DisplayTimeSeriesModifier(displayModifier.getDescriptor(),
                displayModifier.getTimeSeriesModifiers(), timeSeriesSetsFromApplyToDialog);
        }

        for (int i = 0; i < displayModifier.getTimeSeriesSets().size(); i++) {
            TimeSeriesSet timeSeriesSet = displayModifier.getTimeSeriesSets().get(i);
            TimeSeriesModifier timeSeriesModifier = displayModifier.getTimeSeriesModifier(i);
            // A failed set only shows an error; the loop goes on and the method still returns
            // true.
            if (!ModifiersCreationUtil.createTimeSeriesModifier(modifierDescriptor, timeSeriesModifier,
                new TimeSeriesSets(timeSeriesSet), dataStore)) {

                JOptionPane.showMessageDialog(WindowUtils.findTopWindow(),
                    "Cannot create  modifier ! See more info in the log-file",
                    "ModifiersDisplay",
                    JOptionPane.ERROR_MESSAGE);
            }
        }
        mode = EDITMODE.VIEW;
        return true;
    }

    public String getEnvironmentType() {
        return environmentType;
    }

    @Override
    public long getTimeZero() {
        return environment.getTimeZero();
    }

    @Override
    public long getStartRunTime() {
        // Without a segment the run starts at time zero.
        if (segmentNode == null) {
            return getTimeZero();
        }
        long startRunTime = segmentNode.getStartRun();
        // These checks run only when assertions are enabled.
        assert startRunTime != Long.MIN_VALUE;
        assert startRunTime != 0;
        return startRunTime;
    }

    @Override
    public DateFormat getDateFormat() {
        return environment.getDateFormat();
    }

    @Override
    public TimeStep getTimeStep() {
        return environment.getSimpleEquidistantTimeStep();
    }

    @Override
    public String getGlobalDatum() {
        return environment.getGlobalDatum();
    }

    @Override
    public TimeSeriesDisplayOptions getDisplayOptions() {
        return displayOptions;
    }

    @Override
    public ValidationRuleSets getValidationRuleSets() {
        return dataStore.getConfig().getDefaultRegionConfig().getValidationRuleSets();
    }

    @Override
    public SegmentNode getSegmentNode() {
        return segmentNode;
    }

    @Override
    public void setTimeSeriesSets(TimeSeriesSets timeSeriesSets) {
        // A null always triggers a reload with empty sets; other sets reload only when they differ
        // by equals.
        if (timeSeriesSets == null) {
            this.timeSeriesSets = new TimeSeriesSets(new ArrayList<TimeSeriesSet>(0));
            updateData();
            return;
        }
        if (!this.timeSeriesSets.equals(timeSeriesSets)) {
            this.timeSeriesSets = timeSeriesSets;
            updateData();
        }
    }


    @Override
    public void update() {
        // Calling before run throws, as removePreviousModifier does.
        if (modifiersDataHandler == null) {
            throw new IllegalStateException("ModifiersDisplay not initialize yet, modifiersDataHandler == null ! " +
                "Use first method run().");
        }

        // skip refreshes triggered while this panel itself notifies the refresh consumers
        if (updating) {
            return;
        }
        updateData();
    }

    @Override
    public void setSegment(SegmentNode node) {
        // Only a leaf segment can be re-run.
        rerunButton.setEnabled(node.isLeaf());

        segmentNode = node;
        modCreationContextMenu.clear();
        modifiersTablePanel.unselectModifier();
        // Per-type sets from the previous segment are dropped before the new ones are built.
        modEditorTimeSeriesSetsSegment = new HashMap<String, TimeSeriesSets>();
        if (segmentNode.isLeaf()) {
            WorkflowDescriptor workflowDescriptor = segmentNode.getWorkflowDescriptor();
            if (workflowDescriptor != null) {
                try {
                    // A workflow read error is logged and leaves the map empty, so only the
                    // display group sets below contribute.
                    modEditorTimeSeriesSetsSegment = ModifiersUtil
                        .getModifiersTimeSeriesSets(workflowDescriptor);
                } catch (DataStoreException e) {
                    log.warn("Error retrieving TimeSeriesSets from the TimeSeriesModifier configuration " +
                        "for selected SegmentNode: " + node, e);
                }
            }

            try {
                // The region keeps the filters per modifier type; they are looked up here by the type's id.
                Map<String, TimeSeriesFilters> filtersPerModifierId = new HashMap<>();
                // Filters are re-keyed by modifier type id, the key filterTimeSeriesSetsPlot looks
                // them up with.
                for (Map.Entry<ModifierType, TimeSeriesFilters> entry : environment.getDataStore().getConfig()
                        .getDefaultRegionConfig().getModifierTypes().getModifierTypesTimeSeriesFilters().entrySet()) {
                    filtersPerModifierId.put(entry.getKey().getId(), entry.getValue());
                }
                TimeSeriesSets displayGroupsSets = ModifiersUtil.getDisplayGroupsTimeSeriesSets(
                    segmentNode, environment.getDataStore(), environment.getTimeZero());
                RegionConfig regionConfig = environment.getDataStore().getConfig().getDefaultRegionConfig();
                // The display group sets are turned into filters and scanned again against the
                // workflow, so only sets that the workflow's module configs hold remain.
                displayGroupsSets =
                    environment.getDataStore().getConfig().getModuleConfigQuickScanner().
                        getTimeSeriesSets(displayGroupsSets.toFilters(), regionConfig, workflowDescriptor);
                for (ModifierEditorType modifierEditorType : ModifierEditorType.ALL) {
                    if (modifierEditorType.isCreateInChart()) {
                        TimeSeriesSets filteredTimeSeriesSets =
                            filterTimeSeriesSetsPlot(filtersPerModifierId, displayGroupsSets, modifierEditorType);

                        TimeSeriesSets workflowTimeSeriesSets =
                            modEditorTimeSeriesSetsSegment.get(modifierEditorType.getName());
                        // merge the visualized time series sets and the 
                        // time series sets potentially added by the 
                        // sending workflow
                        HashSet<TimeSeriesSet> sets = new HashSet<TimeSeriesSet>();
                        if (workflowTimeSeriesSets != null) {
                            for (int i = 0; i < workflowTimeSeriesSets.size(); i++) {
                                sets.add(workflowTimeSeriesSets.get(i));
                            }
                        }
                        for (int i = 0; i < filteredTimeSeriesSets.size(); i++) {
                            sets.add(filteredTimeSeriesSets.get(i));
                        }
                        TimeSeriesSets mergedSets = new TimeSeriesSets(sets.toArray(new TimeSeriesSet[sets.size()]));
                        // The merged sets replace the workflow entry for this type.
                        modEditorTimeSeriesSetsSegment.put(modifierEditorType.getName(), mergedSets);
                    }
                }
            } catch (Exception e) {
                log.warn("Error retrieving TimeSeriesSets from the DisplayGroups configuration for " +
                    "selected SegementNode: " + node, e);
            }

            TimeSeriesSets[] segmentSets = modEditorTimeSeriesSetsSegment
                .values().toArray(new TimeSeriesSets[modEditorTimeSeriesSetsSegment.size()]);
            // The union of all types' sets becomes what the data handler loads modifiers for.
            timeSeriesSets = new TimeSeriesSets(segmentSets);
            // Any open editor belongs to the previous segment, so it is closed before reloading.
            removePreviousModifier();
            updateData();

            setForecastingMode(environment.getSegmentSelection().isInForecastingMode());
            // Computed before the menu is filled, which needs it, and after updateData, which has
            // just handed the new sets to the handler that supplies the selectable parameters.
            modifiableModuleParameterFiles = getModifiableModuleParameterFiles(segmentNode);
            Map<String, Parameters> viewerParameterMap =
                ModifiersDisplayUtil.collectScalarParametersPerViewer(
                    modEditorTimeSeriesSetsSegment);
            modCreationContextMenu.init(
                modifiersDataHandler.getSelectableParameters(),
                modifiableModuleParameterFiles,
                viewerParameterMap);
            enableOrDisableCreateModButton();
        } else {
            // A non-leaf segment shows no modifiers and no editor, and no reload is done.
            timeSeriesSets = new TimeSeriesSets(new ArrayList<TimeSeriesSet>(0));
            modifiersTablePanel.setModifiers(new Modifier[0]);
            removePreviousModifier();
            enableOrDisableCreateModButton();
        }
    }

    /**
     * Filters are found by the id of the editor type's base type. Without filters every display
     * group set passes. Otherwise a set is added once for each filter that applies, so a set
     * matched by two filters appears twice until the hash set in setSegment merges it.
     */
    private TimeSeriesSets filterTimeSeriesSetsPlot(
        Map<String, TimeSeriesFilters> filtersPerModifierId,
        TimeSeriesSets displayGroupsSets, ModifierEditorType modifierEditorType) {
        TimeSeriesFilters timeSeriesFilters =
            filtersPerModifierId.get(modifierEditorType.getModifierBaseComplexType().getId());
        if (timeSeriesFilters.isEmpty()) {
            return displayGroupsSets;
        }
        ArrayList<TimeSeriesSet> filteredTimeSeriesSets = new ArrayList<TimeSeriesSet>();
        for (int i = 0; i < timeSeriesFilters.size(); i++) {
            TimeSeriesFilter timeSeriesFilter = timeSeriesFilters.get(i);
            for (int j = 0; j < displayGroupsSets.size(); j++) {
                TimeSeriesSet timeSeriesSet = displayGroupsSets.get(j);
                if (timeSeriesFilter.appliesTo(timeSeriesSet)) {
                    filteredTimeSeriesSets.add(timeSeriesSet);
                }
            }
        }
        return new TimeSeriesSets(filteredTimeSeriesSets);
    }

    @Override
    public void localRunStarted() {
        // The open modifier is stored before a local run starts.
        saveAsModifier();
    }

    @Override
    public String getTitle() {
        return "Modifiers Display";
    }

    @Override
    public void refreshGui() {
        // Goes through update, so a refresh this panel triggered itself is skipped.
        update();
    }

    public DataStore getDataStore() {
        return dataStore;
    }

    public ModifiersDataHandler getModifiersDataHandler() {
        return modifiersDataHandler;
    }
}

/*
 * Shows the modifiers of the selected topology segment, or of the spatial modifier grid plot, in a
 * table, and hosts an editor for one modifier at a time for creating, saving, importing and
 * exporting modifiers. run must be called first: it binds the environment, builds the Swing
 * components, registers data-store listeners and starts a background thread and a 100 ms Swing
 * timer, and dispose stops them again. Work passes between threads through AtomicBoolean dirty
 * flags. Listeners and setters raise the data flags, the background thread reloads node data and
 * modifiers into a concurrent set and raises the GUI flags, and the timer clears those flags on
 * the event thread and refreshes the table and editor. While a save runs, disableEvents pauses the
 * timer and drops incoming change events.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.IfdImportStatusController;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.SpatialModifierModeListener;
import nl.ixvodex.fews.gui.plugin.consumers.ForecastingModeConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.ModifierDescriptorConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.RunStartedByUserConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.StateSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.config.ModifierDisplayConfig;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner.ModifiableLocations;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner.ModifiersNodeLoader;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.controller.ModifiersEditorController;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayLocationAttributeModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.ModifierEditorFactory;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.ModifiersEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider.ModifierEditorSettingsProvider;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.runner.ModifierEditorRunnerUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.runner.ModifiersEditorPanelRunner;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.runner.ModifiersRunnerFactory;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.runner.ParametersEditorRunner;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.runner.TimeSeriesEditorRunner;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.settings.ModifierEditorSettings;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.settings.ModifierEditorSettingsInMemoryStorage;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.statemodeditor.StateModEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.template.ModifiersTemplateFactory;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.menu.ModifierCreationContextMenu;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.panels.ImportPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.panels.ModifiersPropertiesPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.table.ModifiersTablePanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ApplyToSelection;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifierPanelArgumentsParser;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.SaveModifiersResult;
import nl.ixvodex.fews.gui.plugin.selection.InteractiveForecastingUtil;
import nl.ixvodex.fews.gui.plugin.selection.SegmentRunner;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelectionDialog;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.ModuleConfigQuickScanner;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierEditorType;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.MultipleModelParameterModifierType;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TableModuleParameterModifierType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.log.AuditLoggingUtils;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.modifiers.ModifiersWriter;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.modifiers.ImportModifiers;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.WrappingLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.branofen.xing.mydoggy.plaf.ui.cmp.JTabbedContentPane;

public class ModifiersPanel extends JPanel implements ModifiersMainPanel, FewsExplorerPlugin, TitleProvider,
        SegmentSelectionConsumer, RunStartedByUserConsumer, ForecastingModeConsumer, ModifierDescriptorConsumer,
        ConfigFileConsumer, StateSelectionConsumer, SpatialModifierModeListener {
    private static final Logger log = LogManager.getLogger();
    /**
     * Keeps editor settings per saved modifier descriptor, plus the last location the user picked,
     * which is reused as the preferred location whenever a new modifier template is created.
     */
    private final ModifierEditorSettingsInMemoryStorage modifierEditorSettingsInMemoryStorage = new ModifierEditorSettingsInMemoryStorage();
    /**
     * Set through setConfigFile before run, or looked up in run when still null; it is passed to
     * ModifierDisplayConfig when the GUI is built.
     */
    private ConfigFile configFile = null;
    private JButton rerunButton = null;
    private JButton exportButton = null;
    /**
     * Null until the background thread has loaded node data for the first time; afterwards it is
     * replaced as a whole on each reload from the node loader.
     */
    private Map<String, List<ConfigFile>> modifiableModuleParameterFiles = null;
    /**
     * Raised when the selected node changes or after an import; the background thread clears it
     * and reloads both the node data and its modifiers.
     */
    private final AtomicBoolean segmentDataDirty = new AtomicBoolean(false);
    /**
     * Raised by data-store change events and after a save; the background thread clears it and
     * reloads only the modifiers, and only while loadModifiers is true.
     */
    private final AtomicBoolean modifiersDataDirty = new AtomicBoolean(false);
    /**
     * True only while the background thread runs the modifiers-only reload, so the timer does not
     * redraw the table from a set that is being refilled.
     */
    private final AtomicBoolean loadingModifiersData = new AtomicBoolean(false);
    /**
     * Raised by the background thread after a modifiers reload and by rollbacks; the timer clears
     * it and calls updateDisplay.
     */
    private final AtomicBoolean modifiersGuiDirty = new AtomicBoolean(false);
    /**
     * Raised after a node data reload; the timer clears it and rebuilds the creation menu,
     * forecasting mode and table selection before redrawing.
     */
    private final AtomicBoolean segmentGuiDirty = new AtomicBoolean(false);
    /**
     * Modifier types that get a shortcut button; createButtonPanel adds the buttons to
     * createModifierShortCutButtons in this same order, and enableButtons pairs the two lists by
     * index.
     */
    private ArrayList<ModifierType> createModifierButtons = new ArrayList<ModifierType>();
    private final ArrayList<JButton> createModifierShortCutButtons = new ArrayList<JButton>();
    private ModifierPanelArgumentsParser modifierPanelArgumentsParser = null;
    private final Dimension buttonSize = new Dimension(SwingUtils.scale(100), SwingUtils.scale(25));
    private ModifierDisplayConfig modifierDisplayConfig = null;
    /**
     * Modifier shown in the editor, or null when the editor area is empty; volatile so a write on
     * one thread is seen by the others.
     */
    private volatile Modifier currentModifier = null;
    private ModifiersEditorController modifiersEditorController = null;

    private ModifiersTemplateFactory templateCreator = null;
    private TimeSeriesDisplayOptions timeSeriesDisplayOptions = TimeSeriesDisplayOptions.NONE;
    /**
     * Set only for the length of a save; while it is true, updateModifiersData ignores change
     * events and the timer skips its tick.
     */
    private final AtomicBoolean disableEvents = new AtomicBoolean(false);
    /**
     * Last applied value of the node's hide-overview setting; addComponentsToPanel rebuilds the
     * layout only when the new node's value differs from it.
     */
    private boolean previousValueHideModifiersPanel = false;

    private final JSplitPane splitPane = new JSplitPane();
    private final JPanel modifierEditorPanel = new JPanel(new BorderLayout());
    private final JButton createModButton = MnemonicUtils.createButton(Messages.get("CreateModifierButton.Name"));
    private ModifierCreationContextMenu modCreationContextMenu = null;
    private ModifiersTablePanel modifiersTablePanel = null;
    private ModifiersPropertiesPanel modifiersPropertiesPanel = null;
    /**
     * Loop condition of the background thread; dispose sets it to false before interrupting and
     * joining that thread.
     */
    private volatile boolean alive = true;
    private FastDateFormat dateFormat = null;

    /**
     * Node that was selected before spatial modifier mode was entered, so it can be restored when
     * the mode ends.
     */
    private SegmentNode oldSelectedSegmentNode = SegmentNode.NONE;
    private SegmentNode selectedSegmentNode = SegmentNode.NONE;
    private FewsEnvironment environment = null;
    private RegionConfig regionConfig = null;
    private DataStore dataStore = null;
    private ModifiersEditor modifierEditor = null;
    private boolean forecastingMode = false;
    private SegmentRunner segmentRunner = null;
    /**
     * When false, the background thread skips reloads raised by modifiersDataDirty, but a node
     * change still reloads modifiers.
     */
    private boolean loadModifiers = true;
    private Map<String, TimeSeriesSets> modifiableTimeSeriesSets = new HashMap<String, TimeSeriesSets>(0);
    private Map<ModifierType, ModifiableLocations> modifiableLocations = new HashMap<ModifierType, ModifiableLocations>(0);
    private ModifiersEditorPanelRunner editorPanelRunner = null;
    private final AtomicBoolean originalTimeSeriesArrayDirty = new AtomicBoolean(false);
    /**
     * Forecast period captured when the node was selected; createPreDefinedModifier uses it
     * instead of the current period.
     */
    private Period lastRunPeriod = null;
    private ModifiersNodeLoader modifiersNodeLoader = null;
    /**
     * Descriptor of a modifier that is not visible but was handed to setModifierDescriptor; it is
     * passed to the loaders so that modifier still appears in the list. NONE otherwise.
     */
    private ModifierDescriptor alwaysVisibleModifierDescriptor = ModifierDescriptor.NONE;
    /**
     * Set backed by a ConcurrentHashMap, so the background thread can clear and refill it while
     * the event thread copies it with toArray.
     */
    private final Set<Modifier> modifiers = Collections.newSetFromMap(new ConcurrentHashMap<Modifier, Boolean>());
    /**
     * Batches of committed descriptors from other users or sessions, filled by updateModifiersData
     * and drained one batch per loop by the background thread; every access synchronizes on the
     * list itself.
     */
    private final LinkedList<Set<ModifierDescriptor>> newModifiersFromOtherSystems = new LinkedList<Set<ModifierDescriptor>>();

    /**
     * Opens the creation menu just below the button, and clears the table selection so the new
     * template is not mixed up with a selected row.
     */
    private final ActionListener createModButtonActionListener = new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
            modCreationContextMenu.show(createModButton, createModButton.getX(),
                    createModButton.getY() + createModButton.getHeight());
            modifiersTablePanel.unselectModifier();
        }
    };

    /**
     * Started at the end of initialize and stopped by dispose; setModifiersNode interrupts it so a
     * new node is loaded without waiting out the current sleep.
     */
    private final Thread updateDataThread = ThreadUtils.newThread("_ModifiersPanel", new Runnable() {
        public void run() {
            updateDataRunnable();
        }
    });

    private final ActionListener autoCalibrationFinishActionListener = new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
            finishAutoCalibration();
        }
    };
    private final ActionListener autoCalibrationStartActionListener = new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
            startAutoCalibration();
        }
    };
    /**
     * One-slot holder handed to the editor consumers when the selection changes in
     * updateModifiersEditorAfterSelectionChange; setModifier passes a new one-slot array instead.
     */
    private Thread autoCalibrationThreadPlaceholder[] = new Thread[1];

    /**
     * Each 100 ms tick on the event thread returns early while the panel is hidden, a save is
     * running, or modifier data is pending or loading. That way the table is never drawn from a
     * set the background thread is still filling.
     */
    private final Timer updateUiTimer = new Timer(100, new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
            if (!isShowing()) {
                return;
            }
            if (disableEvents.get()) {
                return;
            }
            if (modifiersDataDirty.get() || loadingModifiersData.get()) {
                return;
            }
            // A node change comes first: the creation menu is rebuilt from the freshly loaded
            // modifiable sets, files and locations before the table is redrawn.
            if (segmentGuiDirty.getAndSet(false)) {
                log.debug("updating modifiers display after node change");
                modCreationContextMenu.init(modifiableModuleParameterFiles, modifiableTimeSeriesSets, modifiableLocations,
                        selectedSegmentNode);
                setForecastingMode(environment.getSegmentSelection().isInForecastingMode());
                modifiersTablePanel.unselectModifier();
                log.debug("updating modifiers display");
                updateDisplay();
            }
            // If both flags were raised, updateDisplay runs twice in the same tick, once for each
            // flag.
            if (modifiersGuiDirty.getAndSet(false)) {
                log.debug("updating modifiers display");
                updateDisplay();
            }
            if (modifierEditor == null) {
                return;
            }
            // After a task run completes, the original series shown by a state-mod editor are read
            // again for the current modifier's sets and period. The flag is cleared only after
            // both reads succeed, so a failed read is tried again on the next tick.
            if (originalTimeSeriesArrayDirty.get() && currentModifier != null
                    && ModifiersPanel.this.modifierEditor instanceof StateModEditor) {
                StateModEditor modifierEditor = (StateModEditor) ModifiersPanel.this.modifierEditor;
                Period forecastPeriod = getForecastPeriod();
                TimeSeriesSets sets = ModifiersUtil.determineTimeSeriesSetsToReadOriginalArrays((DisplayTimeSeriesModifier) currentModifier, modifiableTimeSeriesSets.get(currentModifier.getModifierTypeId()),
                        environment.getSystemTime());
                modifierEditor.updateOriginalTimeSeriesArrays(
                        ModifiersUtil.readTimeSeriesArrays(environment.getSystemTime(), dataStore, regionConfig, environment.getSession(),
                                ModifiersPanel.this.modifierEditor, sets, modifiersPropertiesPanel.getPeriod(), forecastPeriod, environment.isDisplayUnitsUsed(), false),
                        ModifiersUtil.readTimeSeriesArrays(environment.getSystemTime(), dataStore, regionConfig, environment.getSession(),
                                ModifiersPanel.this.modifierEditor, sets, modifiersPropertiesPanel.getPeriod(), forecastPeriod, environment.isDisplayUnitsUsed(), false));
                originalTimeSeriesArrayDirty.set(false);
            }
        }
    });

    /**
     * Runs when auto calibration ends: selection events are turned back on, the cursor is
     * restored, and the table's modifier of the editor's type is reopened so the editor shows the
     * calibrated result. If there is no editor or no such modifier, the editor is left as it is.
     */
    private void finishAutoCalibration() {
        if (modifierEditor == null) {
            return;
        }
        modifiersTablePanel.setSelectionListenerEnabled(true);
        setCursor(null);
        final Modifier modifier = modifiersTablePanel.getModifier(modifierEditor.getEditorType());
        if (modifier == null) {
            return;
        }
        setModifier(
                modifier);
    }

    /**
     * Blocks table selection changes and shows a wait cursor while auto calibration runs;
     * finishAutoCalibration undoes both.
     */
    private void startAutoCalibration() {
        modifiersTablePanel.setSelectionListenerEnabled(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    private void updateDataRunnable() {
        // Polls every 100 ms and does nothing while the panel is hidden, the initial run refresh
        // is not finished, or repair and defrag is running. Each pass handles, in order, rollbacks
        // of overlapping modifiers, node reloads and plain modifier reloads.
        while (alive) {
            try {
                ThreadUtils.sleep(100L);
                if (!isShowing() || !environment.getDataStore().getRuns().isInitialRefreshFinished() || environment.isRepairAndDefragRunning()) {
                    continue;
                }

                final boolean hasNewModifiers;
                // Only the empty check is done under the lock; the batch itself is taken under the
                // lock again inside the rollback method.
                synchronized (newModifiersFromOtherSystems) {
                    hasNewModifiers = !newModifiersFromOtherSystems.isEmpty();
                }
                if (hasNewModifiers) {
                    try {
                        rollbackOverlappingUnCommittedLocalModifiers();
                    } finally {
                        // The data store is flushed in finally, so deletions made before a failure
                        // still reach it.
                        dataStore.flush();
                    }
                }

                // getAndSet clears the flag before loading, so a node change that arrives during
                // the load raises it again and causes another reload on a later pass.
                if (segmentDataDirty.getAndSet(false)) {
                    try {
                        log.debug("start loading topology node or spatial modifier mode data");
                        reloadTopologyNodeOrSpatialModifierData();
                        log.debug("start loading modifiers");
                        loadModifiers();
                        // Only the segment GUI flag is raised here; the timer's segment branch
                        // already calls updateDisplay.
                        segmentGuiDirty.set(true);
                    } catch (Exception e) {
                        log.error("Error while loading segment data in modifiers panel %s", e);
                    }
                }

                if (!loadModifiers || !modifiersDataDirty.getAndSet(false)) {
                    continue;
                }
                // The loading flag brackets only this reload; the node reload above does not set
                // it.
                loadingModifiersData.set(true);
                try {
                    log.debug("start loading modifiers");
                    loadModifiers();
                    modifiersGuiDirty.set(true);
                } catch (DataStoreException e) {
                    log.error("Error while loading modifiers data in modifiers panel %s", e);
                } finally {
                    loadingModifiersData.set(false);
                }
            } catch (Interruption e) {
                log.debug("restarting loading of gui data");
            } catch (Exception e) {
                log.error("Error when trying to load data for the modifiers panel %s", e);
            }
        }
    }

    @Override
    public void setStateSelection(final StateSelection selection) {
        this.modifiersEditorController.setStateSelection(selection);
    }

    @Override
    public void setLastSelectedLocation(final Location location) {
        this.modifierEditorSettingsInMemoryStorage.setLastSelectedLocation(location);
    }

    /**
     * Takes one batch from the queue; it is discarded unless the region config enables rolling
     * back overlapping modifiers.
     * Descriptors that are not committed, or that come from this same session, are ignored.
     */
    private void rollbackOverlappingUnCommittedLocalModifiers() {
        Set<ModifierDescriptor> newModifiers;
        synchronized (newModifiersFromOtherSystems) {
            newModifiers = this.newModifiersFromOtherSystems.pollFirst();
        }
        if (newModifiers == null) {
            return;
        }
        // The batch is already removed from the queue, so when rollback is turned off it is
        // dropped and never looked at again.
        if (!regionConfig.getModifierTypes().isRollbackOverlappingMods()) {
            return;
        }
        SystemActivityDescriptor session = environment.getSession();
        Set<ModifierDescriptor> committedFromOtherSystems = new HashSet<ModifierDescriptor>();
        for (ModifierDescriptor descriptor : newModifiers) {
            if (!descriptor.isCommitted()) {
                continue;
            }
            if (descriptor.getSystemActivityDescriptor().fastEquals(session)) {
                continue;
            }
            committedFromOtherSystems.add(descriptor);
        }
        if (committedFromOtherSystems.isEmpty()) {
            return;
        }
        // Only an actual rollback marks the GUI dirty, so the table is redrawn at once instead of
        // waiting for the next data reload.
        if (rollbackOverlappingUncommittedModifiers(committedFromOtherSystems)) {
            modifiersGuiDirty.set(true);
        }
    }

    private boolean rollbackOverlappingUncommittedModifiers(final Set<ModifierDescriptor> descriptors) {
        // Candidates are this store's descriptors at synch level 98 that can be resolved and are
        // visible. The HashSet makes sure a local modifier that overlaps several incoming ones is
        // rolled back only once.
        Modifier[] uncommittedModifiersForRollback = getUncommittedModifiersForRollback();
        final Set<Modifier> overlappingModifiers = new HashSet<Modifier>();
        retrieveOverlappingModifiers(descriptors, uncommittedModifiersForRollback, overlappingModifiers);
        boolean rolledBack = false;
        for (Modifier modifier : overlappingModifiers) {
            log.info("Rolling back overlapping uncommitted modifier %s,  creator %s,   creation time %s", modifier.getDescriptor(), modifier.getDescriptor().getCreatorUserId(),
                    dateFormat.format(modifier.getDescriptor().getCreationTime()));
            assert modifier.getDescriptor().getSynchLevel() != 5;
            // rolledBack is true as soon as one overlapping modifier exists, whatever the delete
            // call does.
            rolledBack = true;
            rollbackOverlappingUncommitedModifier(descriptors, modifier);
        }
        return rolledBack;
    }

    private void rollbackOverlappingUncommitedModifier(final Set<ModifierDescriptor> descriptors, final Modifier modifier) {
        // Only time series modifiers can have their data deleted, and even then the data is kept
        // when the local modifier is itself one of the incoming descriptors or was derived from
        // one. Example: incoming {A} and a local modifier whose originating descriptor is A gives
        // deleteData false.
        boolean deleteData = modifier instanceof DisplayTimeSeriesModifier;
        for (ModifierDescriptor descriptor : descriptors) {
            if (descriptor.fastEquals(modifier.getDescriptor())) {
                deleteData = false;
                // Equal to an incoming descriptor, so its data is kept; the originating-descriptor
                // check is skipped for this descriptor.
                continue;
            }
            final ModifierDescriptor descriptorOriginatingCommittedModifier = modifier.getDescriptor().getDescriptorOriginatingCommittedModifier();
            if (descriptorOriginatingCommittedModifier == null) {
                continue;
            }
            if (descriptorOriginatingCommittedModifier.fastEquals(descriptor)) {
                deleteData = false;
            }
        }
        ModifiersUtil.deleteModifiers(dataStore, environment.getRegionConfig(), new Modifier[]{modifier}, deleteData);
    }

    private void retrieveOverlappingModifiers(final Set<ModifierDescriptor> descriptors, final Modifier[] modifiers, final Set<Modifier> overlappingModifiers) {
        // Each incoming descriptor is resolved to a full modifier; a descriptor that cannot be
        // resolved is skipped, and every remaining one is checked against every local candidate.
        for (ModifierDescriptor descriptor : descriptors) {
            Modifier modifier = ModifiersUtil.getModifier(descriptor, dataStore, regionConfig, environment.getSystemTime(), environment.getDateFormat());
            if (modifier == null) {
                continue;
            }
            for (Modifier otherModifier : modifiers) {
                retrieveModifiersWhichOverlapWithNewModifierFromOtherUser(overlappingModifiers, modifier, otherModifier);
            }
        }
    }

    private Modifier[] getUncommittedModifiersForRollback() {
        // Slots for descriptors that cannot be resolved or are not visible stay null and are
        // removed by removeNull. Example: three descriptors, one of them invisible, give an array
        // of two.
        ModifierDescriptor[] bySynchLevel = dataStore.getRuns().getModifierDescriptors().getBySynchLevel(98);
        final Modifier[] modifiers = new Modifier[bySynchLevel.length];
        for (int i = 0; i < modifiers.length; i++) {
            Modifier modifier = ModifiersUtil.getModifier(bySynchLevel[i], dataStore, regionConfig, environment.getSystemTime(), environment.getDateFormat());
            if (modifier != null && modifier.getDescriptor().isVisible()) {
                modifiers[i] = modifier;
            }
        }
        return Modifier.clasz.removeNull(modifiers);
    }

    private static void retrieveModifiersWhichOverlapWithNewModifierFromOtherUser(final Set<Modifier> overlappingModifiers, final Modifier newModifier, final Modifier otherModifier) {
        // Two modifiers overlap only when they have the same editor type, are both
        // location-attribute or both time series modifiers, and the result of retainAll on their
        // locations is not empty. Any other kind of modifier never counts as overlapping.
        if (otherModifier == null) {
            return;
        }
        if (otherModifier.getModifierEditorType() != newModifier.getModifierEditorType()) {
            return;
        }
        if ((newModifier instanceof DisplayLocationAttributeModifier) && (otherModifier instanceof DisplayLocationAttributeModifier)) {
            final DisplayLocationAttributeModifier newLocationAttributeModifier = (DisplayLocationAttributeModifier) newModifier;
            final Locations locations = ((DisplayLocationAttributeModifier) otherModifier).getLocations();
            final Locations overlappingLocations = newLocationAttributeModifier.getLocations().retainAll(locations);
            if (!overlappingLocations.isEmpty()) {
                overlappingModifiers.add(otherModifier);
            }
        }
        if ((newModifier instanceof DisplayTimeSeriesModifier) && (otherModifier instanceof DisplayTimeSeriesModifier)) {
            final DisplayTimeSeriesModifier newTimeSeriesModifier = (DisplayTimeSeriesModifier) newModifier;
            final Locations locations = ((DisplayTimeSeriesModifier) otherModifier).getLocations();
            final Locations overlappingLocations = newTimeSeriesModifier.getLocations().retainAll(locations);
            if (!overlappingLocations.isEmpty()) {
                overlappingModifiers.add(otherModifier);
            }
        }
    }

    @Override
    public void enableLoadingModifiers(final boolean loadModifiers) {
        // Only switches off reloads raised by data changes; node changes still load modifiers in
        // the background thread.
        this.loadModifiers = loadModifiers;
    }

    private void createPreDefinedModifier() {
        // Clearing the last created modifier first stops updateDisplay from selecting that row in
        // place of this template.
        modifiersEditorController.setLastCreatedModifier(null);
        // The node's default editor type wins; the parsed panel arguments are used only when the
        // node has none.
        ModifierType type = selectedSegmentNode.getDefaultModifierEditorType() != ModifierEditorType.NONE ? selectedSegmentNode.getDefaultModifierEditorType()
                : modifierPanelArgumentsParser.getModifierEditorType();
        Parameter parameter = null;
        TimeSeriesSets sets = null;
        if (modifiableTimeSeriesSets.containsKey(type.getId())) {
            sets = modifiableTimeSeriesSets.get(type.getId());
            // A parameter is chosen in advance only when the sets hold exactly one: [H] gives H,
            // [H, Q] gives null and the template decides.
            parameter = sets.getParameters().size() == 1 ? sets.getParameters().get(0) : null;
        }
        final long timeZeroForSegmentNode = InteractiveForecastingUtil.getTimeZeroForSegmentNode(selectedSegmentNode, environment.getSystemTime());
        final Modifier modifier = templateCreator.createTemplate(type, sets, parameter, timeZeroForSegmentNode, lastRunPeriod,
                modifierEditorSettingsInMemoryStorage.getLastSelectedLocation());
        if (modifier != null) {
            // Marked as not created by the user, because it is opened automatically when nothing
            // is selected.
            modifier.setCreatedByUser(false);
            setModifier(modifier);
        } else {
            log.warn("It was not possible to create a template for modifiertype:" + selectedSegmentNode.getDefaultModifierEditorType().getId());
        }
    }

    public void createModifier(final String modifierTypeId, final String parameterId) {
        // Used by the creation menu. An existing modifier of the type is opened in place of a new
        // one, spatial types are refused with a dialog, and otherwise a template is built for the
        // node's time zero and the filtered sets.
        final TimeSeriesSets sets = modifiableTimeSeriesSets.get(modifierTypeId);
        final Parameter parameter = regionConfig.getParameters().get(parameterId);
        final ModifierType modifierType = regionConfig.getModifierTypes().getModifierType(modifierTypeId);
        if (selectExistingModifier(modifierType)) {
            return;
        }
        if (!creationPossible(modifierType)) {
            return;
        }
        final long timeZeroForNode = environment.getSegmentSelection().getTimeZeroForNode(selectedSegmentNode);
        setModifier(templateCreator.createTemplate(modifierType, getFilteredSets(modifierType, sets, parameter, modifierEditorSettingsInMemoryStorage.getLastSelectedLocation()), parameter,
                timeZeroForNode, getForecastPeriod(), modifierEditorSettingsInMemoryStorage.getLastSelectedLocation()));
    }

    @Override
    public void updateForSelected(final Locations locations) {
        // Rebuilds the template when the user picks other locations in the editor. Which template
        // is built depends on the kind of runner; other runners leave the editor as it is.
        final ModifierType editorType = modifierEditor.getEditorType();
        if (editorPanelRunner instanceof TimeSeriesEditorRunner) {
            modifiersTablePanel.unselectModifier();
            final TimeSeriesSets timeSeriesSetsForSelectedParameter = ((TimeSeriesEditorRunner) editorPanelRunner).getTimeSeriesSetsForSelectedParameter();
            final TimeSeriesSets timeSeriesSets = ModifiersUtil.getTimeSeriesSets(modifiableTimeSeriesSets.get(editorType.getId()),
                    timeSeriesSetsForSelectedParameter.getParameters());
            // One time series set per selected location is created at the current system time, and
            // the new template replaces the editor content.
            updateModifiersEditorAfterSelectionChange(templateCreator.createTimeSeriesModifierTemplate(editorType,
                    timeSeriesSets.createTimeSeriesSetPerLocation(locations, environment.getSystemTime()), getForecastPeriod(), environment.getSystemTime()));
            // The location is remembered only for a single selection, so choosing two or more
            // leaves the stored preference unchanged.
            if (locations.size() == 1) {
                modifierEditorSettingsInMemoryStorage.setLastSelectedLocation(locations.getFirst());
            }
        }

        if (editorPanelRunner instanceof ParametersEditorRunner) {
            modifiersTablePanel.unselectModifier();
            final Map<ConfigFile, ?> templateLocations = ((ParametersEditorRunner) editorPanelRunner).getTemplateLocations();

            // only one template location is supported, and only the first selected location is used
            if (templateLocations.size() != 1) {
                throw new RuntimeException("unsupported configuration found");
            }
            final long timeZeroForNode = environment.getSegmentSelection().getTimeZeroForNode(selectedSegmentNode);
            // Only the first selected location and the single template file are used to build the
            // parameter template.
            updateModifiersEditorAfterSelectionChange(templateCreator.createParameterModifierTemplate(editorType, templateLocations.keySet().iterator().next(), locations.getFirst(),
                    timeZeroForNode, getForecastPeriod()));
        }
    }

    // moduleInstanceDescriptors currently ignored by this class
    @Override
    public void updateForSelected(final ModuleInstanceDescriptors moduleInstanceDescriptors) {

    }

    @Override
    public void updateForSelected(final ConfigFile file) {
        // Builds a parameter template for the chosen config file at the node's time zero and
        // reopens the editor with it, after clearing the table selection.
        final ModifierType editorType = modifierEditor.getEditorType();
        modifiersTablePanel.unselectModifier();
        final long timeZeroForNode = environment.getSegmentSelection().getTimeZeroForNode(selectedSegmentNode);
        updateModifiersEditorAfterSelectionChange(templateCreator.createParameterModifierTemplate(editorType, file, timeZeroForNode, getForecastPeriod()));
    }

    // **********************************************************************
    // FewsExplorerPlugin
    // **********************************************************************

    @Override
    public void run(final FewsEnvironment environment, final String arguments) {
        // Order matters: fields and factories come first, setupGui reads the display config and
        // builds the table, initialize registers listeners and starts the thread and timer, and
        // only then is the node selected, which raises segmentDataDirty.
        if (environment == null) {
            throw new IllegalArgumentException("environment == null");
        }
        this.environment = environment;
        regionConfig = environment.getRegionConfig();
        dataStore = environment.getDataStore();
        dateFormat = environment.getDateFormat().duplicate();

        // A missing display config file is ignored and configFile stays null for
        // ModifierDisplayConfig.
        if (configFile == null) {
            try {
                configFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, null, ModifiersPanel.class);
            } catch (FileNotFoundException ignored) {
            }
        }

        this.templateCreator = new ModifiersTemplateFactory(environment.getDataStore().getConfig(), regionConfig, environment.getDateFormat());
        this.modifiersEditorController = new ModifiersEditorController(environment);
        this.modifierPanelArgumentsParser = new ModifierPanelArgumentsParser(arguments, regionConfig);
        setupGui();
        initialize();
        this.modifiersNodeLoader = new ModifiersNodeLoader(environment);

        final SegmentSelection segmentSelection = environment.getSegmentSelection();
        // A predefined workflow gets a virtual node that is selected directly; the topology
        // selection and the automatic opening of the topology panel are skipped.
        if (modifierPanelArgumentsParser.initForPreDefinedWorkflow()) {
            final SegmentNode virtualNode = Topology.createVirtualNode(modifierPanelArgumentsParser.getWorkflowDescriptor());
            segmentSelection.setSelectedSegment(virtualNode, false);
            setSegment(virtualNode);
            return;
        }

        // For topology-based selection the current segment, if any, is taken over; when none is
        // selected, autoOpenTopologyPanel below steps in.
        if (modifierDisplayConfig.selectionIsTopologyBased()) {
            if (segmentSelection == null) {
                return;
            }
            final SegmentNode selectedSegment = segmentSelection.getSelectedSegment();
            if (selectedSegment != SegmentNode.NONE) {
                setSegment(selectedSegment);
            }
        }

        autoOpenTopologyPanel(environment);
    }

    private void autoOpenTopologyPanel(final FewsEnvironment environment) {
        // Runs only when no segment is selected. The last SegmentSelectionDialog found among the
        // displays is shown, and a warning label is put at the top of the editor area.
        if (environment.getSegmentSelection().getSelectedSegment() != SegmentNode.NONE) {
            return;
        }

        final List<Component> allDisplays = environment.getAllDisplays();
        Component topologyPanel = null;
        for (Component allDisplay : allDisplays) {
            if (allDisplay instanceof SegmentSelectionDialog) {
                topologyPanel = allDisplay;
            }
        }
        if (topologyPanel != null) {
            environment.getDockingDisplays().showComponent(topologyPanel);
        }

        String warning = Messages.get("Warning.noSelection");
        final JLabel label = new JLabel(warning);
        modifierEditorPanel.add(label, BorderLayout.NORTH);
    }

    public void saveLocationAttributeModForMultipleSegments(SegmentNode[] multipleSegmentNodes) {
        // Requires a location-attribute modifier in the editor; anything else throws
        // IllegalStateException.
        if (!(currentModifier instanceof DisplayLocationAttributeModifier)) {
            throw new IllegalStateException("this.currentModifier not instanceof DisplayLocationAttributeModifier");
        }
        final HashMap locationMap = ModifiersUtil.getModifiableLocations(currentModifier.getModifierEditorType());
        // With no modifiable locations for the editor type there is nothing to apply, so nothing
        // is saved.
        if (locationMap.isEmpty()) {
            return;
        }
        assert locationMap.size() < 2;
        final ModifiableLocations modifiableLocations = new ModifiableLocations(locationMap);
        final Map<ModifierType, ModifiableLocations> modifiableLocationsByType = new HashMap<ModifierType, ModifiableLocations>(1);
        modifiableLocationsByType.put(currentModifier.getModifierEditorType(), modifiableLocations);

        // Loads the existing location-attribute modifiers of this editor type, which are then
        // checked for overlap with each segment.
        final Modifier[] modifiers =
                ModifiersUtil.retrieveLocationAttributeModifiers(
                        dataStore,
                        regionConfig,
                        modifiersNodeLoader.getModifiableModuleParameterFiles(),
                        modifiableLocationsByType,
                        false,
                        alwaysVisibleModifierDescriptor,
                        modifiersNodeLoader.getTemplateLocations(),
                        environment.getDateFormat());


        final ModuleConfigQuickScanner moduleConfigQuickScanner = dataStore.getConfig().getModuleConfigQuickScanner();
        final ArrayList<Location> locationsToSave = new ArrayList<Location>();
        final ArrayList<DisplayLocationAttributeModifier> overlappingModifiers = new ArrayList<DisplayLocationAttributeModifier>(modifiers.length);
        try {
            // For each segment, its attribute locations that are modifiable are collected for
            // saving, and every existing modifier that shares any of those locations is recorded
            // as overlapping.
            for (SegmentNode segmentNode : multipleSegmentNodes) {
                final Locations attributeLocations =
                        moduleConfigQuickScanner.getAttributeLocations(
                                segmentNode.getProperties(), segmentNode.getWorkflowDescriptor(),
                                segmentNode.getModuleInstanceDescriptors(), environment.getRegionConfig());

                attributeLocations.forEachWhere(item -> modifiableLocations.contains(item), item -> locationsToSave.add(item));
                for (Modifier otherModifier : modifiers) {
                    DisplayLocationAttributeModifier displayLocationAttributeModifier = (DisplayLocationAttributeModifier) otherModifier;
                    assert displayLocationAttributeModifier.getMergedDescriptors().length < 1;
                    if (displayLocationAttributeModifier.getLocations().containsAny(attributeLocations)) {
                        overlappingModifiers.add((DisplayLocationAttributeModifier) otherModifier);
                    }
                }
            }
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
        // Without overlaps, the current modifier is saved for the collected locations; otherwise
        // it is first merged with all overlapping modifiers and the merged result is saved for the
        // same locations.
        if (overlappingModifiers.isEmpty()) {
            saveModifier(
                    new ApplyToSelection.Builder()
                            .setLocations(LocationUtils.asList(locationsToSave))
                            .build());
        } else {
            final DisplayLocationAttributeModifier[] modifierArray = DisplayLocationAttributeModifier.clasz.newArrayFrom(overlappingModifiers);
            saveLocationAttributeModForMultipleSegments(((DisplayLocationAttributeModifier) currentModifier).merge(modifierArray),
                    new ApplyToSelection.Builder()
                            .setLocations(LocationUtils.asList(locationsToSave))
                            .build());
        }
    }

    private void saveLocationAttributeModForMultipleSegments(final Modifier modifier, final ApplyToSelection applyToSelection) {
        // Works like saveModifier but saves the given, possibly merged, modifier and always
        // commits; the audit message uses that modifier's name.
        disableEvents.set(true);
        try {
            ModifierEditorSettings modifierEditorSettings = getModifierEditorSettingsFromEditor();
            SaveModifiersResult saveModifierResult =
                    ModifiersUtil.saveModifier(
                            WhatIfScenarioDescriptor.NONE,
                            environment.getSession(),
                            environment.getDataStore(),
                            regionConfig,
                            applyToSelection,
                            modifierEditor,
                            modifier,
                            modifiersPropertiesPanel.getValidTime(),
                            modifiersPropertiesPanel.getUserDefinedName(),
                            modifiersPropertiesPanel.getUserDefinedPriority(),
                            modifiersPropertiesPanel.getPeriod().getStartTime(),
                            modifiersPropertiesPanel.getPeriod().getEndTime(),
                            environment.isDisplayUnitsUsed(),
                            environment.getSystemTime(),
                            modifiersPropertiesPanel.getUserDefinedDescriptionsValues(),
                            true);

            // An empty result returns from inside the try, so modifiersDataDirty is not raised and
            // currentModifier stays set.
            if (saveModifierResult == null || saveModifierResult.isEmpty()) {
                return;
            }

            InteractiveForecastingUtil.commitModifiers(environment, environment.getSegmentSelection().getSelectedSegment(), true);
            setLastCreatedModifier(saveModifierResult.getLastAddedDescriptor());
            saveModifierSettings(modifierEditorSettings, saveModifierResult);
            if (modifier != null) {
                AuditLoggingUtils.logAuditMessage(environment, "SYSLOG.OC.SaveLocalModifier",
                        AuditLoggingUtils.getEventCodeLogMessage("Saved Modifier with name : '" + modifier.getName() + "'"));
            }
            this.currentModifier = null;
        } finally {
            disableEvents.set(false);
        }

        modifiersDataDirty.set(true);
    }

    @Override
    public void saveModifier(final ApplyToSelection applyToSelection) {
        // Saves and commits; runStarted calls the two-argument form with commit false.
        saveModifier(applyToSelection, true);
    }

    public void saveModifier(final ApplyToSelection applyToSelection, boolean commit) {
        // Does nothing without an open editor and modifier, or when the node does not allow
        // changes to this modifier.
        if (modifierEditor == null || currentModifier == null) {
            return;
        }
        if (!ModifiersUtil.modifyingIsAllowed(selectedSegmentNode, currentModifier)) {
            return;
        }
        // disableEvents makes updateModifiersData drop the change events this save causes and
        // pauses the timer; it is reset in finally even when the save throws.
        disableEvents.set(true);
        try {
            // Settings are read from the editor before the save, so they can be stored under the
            // new descriptor afterwards.
            ModifierEditorSettings modifierEditorSettings = getModifierEditorSettingsFromEditor();
            SaveModifiersResult saveModifierResult =
                    ModifiersUtil.saveModifier(
                            WhatIfScenarioDescriptor.NONE,
                            environment.getSession(),
                            environment.getDataStore(),
                            regionConfig,
                            applyToSelection,
                            modifierEditor,
                            currentModifier,
                            modifiersPropertiesPanel.getValidTime(),
                            modifiersPropertiesPanel.getUserDefinedName(),
                            modifiersPropertiesPanel.getUserDefinedPriority(),
                            modifiersPropertiesPanel.getPeriod().getStartTime(),
                            modifiersPropertiesPanel.getPeriod().getEndTime(),
                            environment.isDisplayUnitsUsed(),
                            environment.getSystemTime(),
                            modifiersPropertiesPanel.getUserDefinedDescriptionsValues(),
                            commit);

            if (saveModifierResult == null || saveModifierResult.isEmpty()) {
                return;
            }

            // Commits the modifiers of the selected segment, then records the new descriptor as
            // last created so the next updateDisplay selects its row.
            InteractiveForecastingUtil.commitModifiers(environment, environment.getSegmentSelection().getSelectedSegment(), true);
            setLastCreatedModifier(saveModifierResult.getLastAddedDescriptor());
            saveModifierSettings(modifierEditorSettings, saveModifierResult);
            if (saveModifierResult.getLastAddedDescriptor() != null) {
                AuditLoggingUtils.logAuditMessage(environment, "SYSLOG.OC.SaveLocalModifier",
                        AuditLoggingUtils.getEventCodeLogMessage("Saved Modifier with name : '" + saveModifierResult.getLastAddedDescriptor().getName() + "'"));
            }
            // The editor keeps its components, but currentModifier is cleared, so a second save
            // call does nothing until another modifier is opened.
            this.currentModifier = null;
        } finally {
            disableEvents.set(false);
        }

        // Reached only when something was saved; raising the flag lets the background thread load
        // the new modifier.
        modifiersDataDirty.set(true);
    }

    private ModifierEditorSettings getModifierEditorSettingsFromEditor() {
        // Null when the editor does not provide settings, and then nothing is stored.
        ModifierEditorSettings modifierEditorSettings = null;
        if (modifierEditor instanceof ModifierEditorSettingsProvider) {
            modifierEditorSettings = ((ModifierEditorSettingsProvider) modifierEditor).provideCurrentSettings();
        }
        return modifierEditorSettings;
    }

    private void
    saveModifierSettings(final ModifierEditorSettings modifierEditorSettings, final SaveModifiersResult saveModifierResult) {
        // Settings are stored under the last added descriptor, so reopening that modifier restores
        // the editor's state.
        if (modifierEditorSettings != null) {
            modifierEditorSettingsInMemoryStorage.addSettings(saveModifierResult.getLastAddedDescriptor(), modifierEditorSettings);
        }
    }

    private void enableButtons() {
        // The create button needs forecasting mode, a modifier type that applies, permission to
        // rerun a local node or approve a forecast for a remote node, and a node that is not
        // read-only.
        boolean enabled = forecastingMode && modCreationContextMenu.isApplicableModifier();
        if (selectedSegmentNode.isRunLocal()) {
            enabled = enabled && InteractiveForecastingUtil.enableReRunButton(selectedSegmentNode, environment.getSegmentSelection().getWhatIfSelection());
        } else {
            enabled = enabled && InteractiveForecastingUtil.enableApproveForecastButton(selectedSegmentNode, environment.getSegmentSelection().getWhatIfSelection());
        }
        enabled = enabled && !selectedSegmentNode.getNode().isReadOnly();
        createModButton.setEnabled(enabled);
        // Each shortcut button is judged on its own type and is hidden, not just disabled, when it
        // does not apply.
        for (int i = 0; i < createModifierShortCutButtons.size(); i++) {
            final JButton button = createModifierShortCutButtons.get(i);
            final ModifierType type = createModifierButtons.get(i);
            boolean shortCutEnabled = ModifiersUtil.enableShortCutButton(selectedSegmentNode, type, modifiableTimeSeriesSets, modifiableModuleParameterFiles, modifiableLocations);
            button.setEnabled(shortCutEnabled);
            button.setVisible(shortCutEnabled);
        }
        // Rerun also needs a selected node that has a workflow.
        rerunButton.setEnabled((enabled && (selectedSegmentNode != SegmentNode.NONE) && (selectedSegmentNode.getWorkflowDescriptor() != WorkflowDescriptor.NONE)));
        final String toolTip;
        // The tooltip explains the first unmet condition in order: no applicable modifier, then
        // forecasting mode off; otherwise no tooltip.
        if (!modCreationContextMenu.isApplicableModifier()) {
            toolTip = Messages.get("CreateModifierButton.ToolTip.ApplicableModifiers");
        } else if (!forecastingMode) {
            toolTip = Messages.get("CreateModifierButton.ToolTip.EnableForecastMode");
        } else {
            toolTip = null;
        }
        createModButton.setToolTipText(toolTip);
    }

    @Override
    public void setForecastingMode(final boolean forecastingMode) {
        // The properties panel may still be null when this runs before initialize; the editor is
        // told only if it accepts the mode.
        this.forecastingMode = forecastingMode;
        if (modifiersPropertiesPanel != null) {
            modifiersPropertiesPanel.setEditable(this.forecastingMode);
        }
        if (modifierEditor instanceof ForecastingModeConsumer) {
            ((ForecastingModeConsumer) modifierEditor).setForecastingMode(this.forecastingMode);
        }
        enableButtons();
    }

    @Override
    public void toFront() {

    }

    @Override
    public boolean isAlive() {
        return this.alive;
    }

    @Override
    public void dispose() {
        if (segmentRunner != null) {
            segmentRunner.dispose();
        }
        dataStore.removeListeners(this);
        updateUiTimer.stop();
        alive = false;
        ThreadUtils.interrupt(updateDataThread);
        ThreadUtils.join(updateDataThread, Timeout.start(1000L));
        if (updateDataThread.isAlive()) {
            log.warn("Stopping modifier panel update thread failed due time out, possible deadlock");
        }
        if (modifierEditor instanceof Disposable) {
            ((Disposable) modifierEditor).dispose();
            modifierEditor = null;
        }
        if (splitPane.getDividerLocation() > 0) {
            UserSettings.setInt("Modifiers", "dividerLocation", splitPane.getDividerLocation());
        }
        modifiersTablePanel.dispose();
    }

    private void importModifiers() {
        // The import panel is shown before getOption is read.
        ImportPanel importPanel = new ImportPanel(WindowUtils.findTopWindow());
        importPanel.setVisible(true);
        // Imports only when the dialog is confirmed. The session type decides one of the import
        // flags, and the panel decides whether system time becomes the creation time.
        if (importPanel.getOption() == JOptionPane.OK_OPTION) {
            File importFile = null;
            try {
                importFile = importPanel.getSelectedImportFile();
                if (importFile == null) {   // No file selected. Just ignore this call.
                    return;
                }

                if (!importFile.exists()) { // Safeguard.
                    log.error("File " + importFile + " doesn't exists");
                    return;
                }
                new ImportModifiers(dataStore, regionConfig, environment.getSystemTime(), environment.getSession())
                        .importFromFile(importFile, importPanel, environment.getSession().getType() == SystemActivityType.SO, false, importPanel.useSystemTimeForCreationTime());
            } catch (DataStoreException | IOException e) {
                // On failure the file is validated against the schema. Both branches show the
                // original error message; the second logs the validation error instead.
                try {
                    XmlUtils.validate(importFile.getAbsolutePath(), FileUtils.readText(importFile), CastorUtils.SCHEMA_FACTORY);
                    JOptionPane.showMessageDialog(this, e.getMessage(), "Could not import file", JOptionPane.ERROR_MESSAGE);
                    log.error(e);
                } catch (Exception e2) {
                    JOptionPane.showMessageDialog(this, e.getMessage(), "Could not import file", JOptionPane.ERROR_MESSAGE);
                    log.error(e2);
                }
            }
        }

        // Raised after every path, cancel included, so the node and its modifiers are reloaded.
        segmentDataDirty.set(true);
    }

    private void exportModifiers() {
        final String title = Messages.get("Modifier.chooseDirectoryPanelTitle");
        final JFileChooser chooser = new FastFileChooser();
        chooser.setDialogTitle(title);
        chooser.setApproveButtonText(title);
        // The chooser's result is checked first; with no selected rows nothing is written and only
        // an info line is logged.
        final int answer = chooser.showOpenDialog(this);
        if (answer != JFileChooser.APPROVE_OPTION) {
            return;
        }

        final Modifier[] selectedModifiers = modifiersTablePanel.getSelectedModifiers();
        if (selectedModifiers == null || selectedModifiers.length == 0) {
            log.info("There are no modifiers selected for export!");
            return;
        }
        final ModifierDescriptor[] descriptors = new ModifierDescriptor[selectedModifiers.length];
        for (int i = 0; i < descriptors.length; i++) {
            descriptors[i] = selectedModifiers[i].getDescriptor();
        }
        try {
            final ModifiersWriter writer = new ModifiersWriter(descriptors, dataStore, regionConfig);
            File selectedFile = chooser.getSelectedFile();
            // A file name without an extension gets ".xml", so "mods" becomes "mods.xml"; any
            // failure is rethrown unchecked.
            if (FileUtils.getFileExt(selectedFile).isEmpty()) {
                selectedFile = FileUtils.getFileWithOtherExtension(selectedFile, "xml");
            }
            writer.write(selectedFile);
        } catch (Exception e1) {
            throw new RuntimeException(e1);
        }
    }

    private int determineDividerLocation(final SegmentNode segmentNode) {
        // A stored divider position greater than 0 wins over the split pane's current one; a node
        // that hides the overview panel always gives 0.
        final int dividerLocation = UserSettings.getInt("Modifiers", "dividerLocation", 0);
        final int dividerLocationFromTheSplitPane = dividerLocation > 0 ? dividerLocation : splitPane.getDividerLocation();

        if (segmentNode == SegmentNode.NONE) {
            return dividerLocationFromTheSplitPane;
        }
        return segmentNode.hideModifiersOverviewPanel() ? 0 : dividerLocationFromTheSplitPane;
    }

    private void setupGui() {
        // The display config must be read first, because the table, the shortcut button list and
        // the button visibility below all depend on it.
        readModifierDisplayConfiguration();
        setLayout(new BorderLayout());

        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPane.setDividerLocation(determineDividerLocation(environment.getSegmentSelection().getSelectedSegment()));
        splitPane.setBorder(null);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerSize(SwingUtils.scale(10));

        modifierEditorPanel.setBorder(new TitledBorder(""));
        final JPanel tablePanelContainer = new JPanel(new BorderLayout());
        modifiersTablePanel =
                new ModifiersTablePanel(
                        modifierDisplayConfig.isRollBackAfterDelete(),
                        this,
                        environment);
        modifiersTablePanel.setBorder(new TitledBorder(Messages.get("Title.NoSelection")));
        final JPanel buttonPanel = createButtonPanel();

        assert segmentRunner == null;
        segmentRunner = new SegmentRunner(environment);
        rerunButton = MnemonicUtils.createButton(Messages.get("RerunButton.name"), IconUtils.getIcon(ModifiersPanel.class, "icons", "rerun.png"));
        rerunButton.setToolTipText(Messages.get("RerunButton.name") + " (F9)");
        rerunButton.setPreferredSize(buttonSize);
        // A local node is rerun, but while system time is paused the import status is checked
        // first if the dialog asks for it, and the run may be cancelled. A remote node runs its
        // approved forecast.
        rerunButton.addActionListener(event -> {
            if (selectedSegmentNode.isRunLocal()) {
                if (environment.isSystemTimePaused() && ((FewsExplorerEnvironment) environment).showSystemTimePausedDialog()) {
                    IfdImportStatusController ifdImport = new IfdImportStatusController();
                    ifdImport.checkImportStatus(environment);
                    if (!ifdImport.isRunForecast()) {
                        return;
                    }
                }
                segmentRunner.rerun();
            } else {
                segmentRunner.runApprovedForecast(null, false, null);
            }
        });

        final JButton importButton = MnemonicUtils.createButton(Messages.get("ImportButton.name"));
        importButton.setPreferredSize(buttonSize);
        importButton.addActionListener(actionEvent -> importModifiers());

        exportButton = MnemonicUtils.createButton(Messages.get("ExportButton.name"));
        exportButton.setPreferredSize(buttonSize);
        exportButton.addActionListener(actionEvent -> exportModifiers());

        importButton.setVisible(modifierDisplayConfig.isShowImportButton());
        exportButton.setVisible(modifierDisplayConfig.isShowExportButton());

        JPanel actionButtonsPanel = new JPanel();
        actionButtonsPanel.add(importButton);
        actionButtonsPanel.add(exportButton);
        actionButtonsPanel.add(rerunButton);
        buttonPanel.add(actionButtonsPanel, BorderLayout.EAST);

        createModButton.addActionListener(createModButtonActionListener);
        tablePanelContainer.add(modifiersTablePanel, BorderLayout.CENTER);
        tablePanelContainer.add(buttonPanel, BorderLayout.SOUTH);

        splitPane.add(tablePanelContainer, JSplitPane.TOP);
        splitPane.add(modifierEditorPanel, JSplitPane.BOTTOM);

        add(splitPane, BorderLayout.CENTER);
        createModButton.setVisible(modifierDisplayConfig.isShowCreateModButton());
        rerunButton.setVisible(modifierDisplayConfig.isShowRerunButton());
        // Both buttons start disabled; enableButtons turns them on once a node and forecasting
        // mode allow it.
        createModButton.setEnabled(false);
        rerunButton.setEnabled(false);
    }

    private JPanel createButtonPanel() {
        // The container is needed, so the action buttons panel can be added at the east.
        final JPanel container = new JPanel();
        container.setLayout(new BorderLayout());

        // The real buttons panel, its buttons wrap when it is resized.
        final JPanel buttonsPanel = new JPanel();
        // One shortcut button per configured type, hidden and disabled until enableButtons
        // decides; each click passes its type and button to the handler.
        buttonsPanel.setLayout(new WrappingLayout(0, 6, 6));
        buttonsPanel.add(createModButton);
        for (final ModifierType type : createModifierButtons) {
            final JButton button = new JButton(type.getName());
            button.setDefaultCapable(false);
            button.setMinimumSize(buttonSize);
            createModifierShortCutButtons.add(button);
            button.addActionListener(event -> createModifierFromShortCutButton(type, button));
            button.setEnabled(false);
            button.setVisible(false);
            buttonsPanel.add(button);
        }

        container.add(buttonsPanel, BorderLayout.CENTER);
        return container;
    }

    private boolean creationPossible(final ModifierType type) {
        // Spatial modifiers cannot be created here; the user gets a warning dialog and false is
        // returned.
        if (type.isSpatialModifier()) {
            JOptionPane.showMessageDialog(this, Messages.get("Warning.CreateSpatialModifier"), Messages.get("Warning.UnableToCreateModifierTitle"), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    private void createModifierFromShortCutButton(final ModifierType type, final JButton button) {
        // An existing modifier of the type is opened in place of a new one.
        if (selectExistingModifier(type)) {
            return;
        }

        if (!creationPossible(type)) {
            return;
        }
        final TimeSeriesSets sets = modifiableTimeSeriesSets.get(type.getId());
        final Parameters parameters = sets != null ? sets.getParameters() : null;
        final long timeZeroForNode = environment.getSegmentSelection().getTimeZeroForNode(selectedSegmentNode);
        // When the sets hold several parameters but the type takes only one, a popup lets the user
        // choose. Each item's text is the parameter id, and the action command is looked up again
        // in the region parameters.
        if (parameters != null && parameters.size() > 1 && !type.hasMultipleParameters()) {
            final JPopupMenuPlus popupMenu = new JPopupMenuPlus();
            for (int i = 0; i < parameters.size(); i++) {
                final ActionListener listener = e -> {
                    final String actionCommand = e.getActionCommand();
                    final Parameter parameter = regionConfig.getParameters().get(actionCommand);
                    setModifier(templateCreator.createTemplate(type, sets, parameter, timeZeroForNode, getForecastPeriod(), modifierEditorSettingsInMemoryStorage.getLastSelectedLocation()));
                };
                final JMenuItem item = new JMenuItem(parameters.get(i).getId());
                item.addActionListener(listener);
                // Inserting at index 0 lists the parameters in reverse order of the sets.
                popupMenu.add(item, 0);
            }
            popupMenu.show(button, 0, button.getY() + button.getHeight());
        } else {
            // With zero or one parameter, or a multi-parameter type, the template is built
            // directly from the filtered sets.
            final TimeSeriesSets filteredSets = getFilteredSets(type, sets, null, modifierEditorSettingsInMemoryStorage.getLastSelectedLocation());
            setModifier(templateCreator.createTemplate(type, filteredSets, null, timeZeroForNode, getForecastPeriod(), modifierEditorSettingsInMemoryStorage.getLastSelectedLocation()));
        }
    }

    private boolean selectExistingModifier(final ModifierType type) {
        log.debug("Selecting existing modifier " + type.getId());
        // A merged modifier of the type is tried first; table module and multiple model parameter
        // types also reuse any single existing modifier.
        Modifier modifier = (Modifier) modifiersTablePanel.tryToGetaMergedModifier(type);
        if (modifier != null) {
            setModifier(modifier);
            return true;
        }
        if ((type instanceof TableModuleParameterModifierType) || (type instanceof MultipleModelParameterModifierType)) {
            modifier = modifiersTablePanel.getModifier(type);
            if (modifier != null) {
                setModifier(modifier);
                return true;
            }
        }
        return false;
    }

    private TimeSeriesSets getFilteredSets(final ModifierType type, final TimeSeriesSets sets, final Parameter parameter, final Location lastSelectedLocation) {
        // Sets are narrowed only when the location selection panel is shown, the type is a time
        // series type and the selection mode is 0; every other case returns the sets unchanged.
        if (!modifierDisplayConfig.showLocationSelectionPanel()) {
            return sets;
        }

        if (!regionConfig.getModifierTypes().isTimeSeriesModifier(type)) {
            return sets;
        }
        if (ModifiersUtil.getEditorTypeLocationSelectionMode(type, sets.getLocations(environment.getSystemTime()).size()) != 0) {
            return sets;
        }
        TimeSeriesSets filteredSets = sets;

        // A multi-parameter type keeps all parameters; otherwise a given parameter narrows the
        // sets to that one.
        if (parameter != null && !type.hasMultipleParameters()) {
            filteredSets = sets.extractSubSets(parameter);
        }

        // Ends with one set for a single location: the last selected one when it is among the
        // sorted locations, else the first sorted location.
        return filteredSets.createTimeSeriesSetPerLocation(getLocationForNewModifier(
                lastSelectedLocation, filteredSets.getLocations(environment.getSystemTime()).getSorted()), environment.getSystemTime());
    }

    private static Locations getLocationForNewModifier(final Location requestedLocation, final Locations sortedLocations) {
        // Example: with sorted locations [A, B, C] and last selected B the result is [B]; with
        // last selected D it is [A].
        if (sortedLocations.contains(requestedLocation)) {
            return LocationUtils.asList(requestedLocation);
        }
        return LocationUtils.asList(sortedLocations.getFirst());
    }

    private void updateModifiersData(final ModifierDescriptor[] descriptors) {
        // Events caused by this panel's own saves are dropped, since disableEvents is set while a
        // save runs.
        if (disableEvents.get()) {
            return;
        }

        if (log.isDebugEnabled()) {
            log.debug("updating modifiers data");
        }

        SystemActivityDescriptor session = environment.getSession();
        Set<ModifierDescriptor> newModifiers = new HashSet<ModifierDescriptor>();
        // Only committed, visible descriptors made neither by this user nor by this session are
        // queued for the rollback check.
        for (ModifierDescriptor descriptor : descriptors) {
            if (!descriptor.isCommitted()) {
                continue;
            }
            if (!descriptor.isVisible()) {
                continue;
            }
            // The display name, shortened by TextUtils.leftUtf with 30, is compared with the
            // descriptor's user id to recognise this user's own modifiers.
            String userName = TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30);
            if (TextUtils.equals(descriptor.getUserId(), userName)) {
                continue;
            }
            if (descriptor.getSystemActivityDescriptor().fastEquals(session)) {
                continue;
            }

            newModifiers.add(descriptor);
        }

        if (!newModifiers.isEmpty()) {
            synchronized (newModifiersFromOtherSystems) {
                this.newModifiersFromOtherSystems.add(newModifiers);
            }
        }

        // Raised whatever the batch holds, so every accepted change event causes a reload.
        modifiersDataDirty.set(true);
    }

    private void initialize() {
        final ModifierTypes modifierTypes = regionConfig.getModifierTypes();
        modCreationContextMenu = new ModifierCreationContextMenu(modifierTypes, modifierDisplayConfig);
        modCreationContextMenu.setListener(this);

        // Listeners are registered with this panel as owner; dispose removes them with
        // removeListeners(this).
        dataStore.getRuns().getModifierDescriptors().addChangeListener(this, descriptors -> updateModifiersData((ModifierDescriptor[]) descriptors));

        // Any completed task run marks the original series dirty; the timer re-reads them only
        // while a state-mod editor is open.
        dataStore.getRuns().getTaskRunDescriptors().addCompletedListener(this, descriptors -> originalTimeSeriesArrayDirty.set(true));
        modifiersEditorController.addViewer(modifiersTablePanel);
        modifiersPropertiesPanel = new ModifiersPropertiesPanel(this, modifiersEditorController, environment, modifierDisplayConfig);
        modifiersEditorController.addViewer(modifiersPropertiesPanel);
        timeSeriesDisplayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, regionConfig);
        // Timer and thread start last, after all components they use exist.
        updateUiTimer.start();
        updateDataThread.start();
    }

    private void readModifierDisplayConfiguration() {
        try {
            modifierDisplayConfig =
                    new ModifierDisplayConfig(regionConfig, configFile);
            // The shortcut types are taken from the config here, before createButtonPanel builds
            // their buttons.
            createModifierButtons = modifierDisplayConfig.getCreateModifiersButtons();
        } catch (DataStoreException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private void loadModifiers() throws DataStoreException {
        // Spatial modifier mode shows only the time series modifiers of the spatial sets; a node
        // that hides modifiers gives an empty set.
        if (environment.isInSpatialModifierMode()) {
            final ArrayList<Modifier> timeSeriesModifiers = ModifiersUtil.getTimeSeriesModifiers(
                    dataStore,
                    regionConfig,
                    modifiableTimeSeriesSets,
                    false,
                    alwaysVisibleModifierDescriptor,
                    environment.isDisplayUnitsUsed(),
                    environment.getSystemTime());
            this.modifiers.clear();
            this.modifiers.addAll(timeSeriesModifiers);
            return;
        }
        if (!selectedSegmentNode.showModifiers()) {
            this.modifiers.clear();
            return;
        }
        final Modifier[] modifiers =
                ModifiersUtil.retrieveModifiersForTopologyNode(
                        selectedSegmentNode,
                        dataStore,
                        regionConfig,
                        modifiersNodeLoader.getModifiableModuleParameterFiles(),
                        modifiableTimeSeriesSets,
                        modifiableLocations,
                        false,
                        alwaysVisibleModifierDescriptor,
                        environment.isDisplayUnitsUsed(),
                        modifiersNodeLoader.getTemplateLocations(),
                        environment.getSystemTime(),
                        environment.getDateFormat());
        // The set is cleared and then refilled, and no lock is held between the two steps.
        this.modifiers.clear();
        this.modifiers.addAll(Arrays.asList(modifiers));
    }

    private void updateDisplay() {
        // The table selects the last created modifier, after which it is cleared so a later redraw
        // does not select it again.
        final ModifierDescriptor lastCreatedModifier = modifiersEditorController.getLastCreatedModifier();
        modifiersTablePanel.setModifiers(this.modifiers.toArray(new Modifier[this.modifiers.size()]),
                lastCreatedModifier, selectedSegmentNode.getDefaultModifierEditorType());
        modifiersEditorController.setLastCreatedModifier(null);
        exportButton.setEnabled(modifiersTablePanel.getSelectedModifiers() != null);
        // With nothing selected, a default template is opened: the predefined or node-default type
        // if there is one, otherwise a fresh location-attribute template, unless a modifier was
        // just created.
        if (modifiersTablePanel.getSelectedModifiers() == null) {
            if (modifierPanelArgumentsParser.hasPredefinedModifier() ||
                    selectedSegmentNode.getDefaultModifierEditorType() != ModifierEditorType.NONE) {
                createPreDefinedModifier();
            } else if (modifierEditor instanceof LocationAttributeEditor &&
                    lastCreatedModifier == ModifierDescriptor.NONE) {
                final Modifier modifier = templateCreator.createTemplate(modifierEditor.getEditorType(), TimeSeriesSets.NONE,
                        Parameter.NONE, Long.MAX_VALUE, Period.ANY_TIME, modifierEditorSettingsInMemoryStorage.getLastSelectedLocation());
                if (modifier != null) {
                    setModifier(modifier);
                }
            }
        }
    }

    @Override
    public void emptyModifierPanel() {
        if (log.isDebugEnabled()) {
            log.debug("Empty modifiers panel");
        }
        // Clears the editor area and disposes a disposable editor; the table and the data are left
        // as they are.
        modifierEditorPanel.removeAll();
        modifierEditorPanel.updateUI();
        currentModifier = null;
        disposeModifierEditor();
    }

    private void disposeModifierEditor() {
        if (modifierEditor == null) {
            return;
        }
        // An editor that is not Disposable is not cleared from the field here; setModifier
        // replaces it.
        if (!(modifierEditor instanceof Disposable)) {
            return;
        }
        ((Disposable) modifierEditor).dispose();
        modifierEditor = null;
    }

    @Override
    public void setSelectedModifier(final Modifier modifier) {
        // Null, or the modifier already open, is ignored, so selecting the same row again does not
        // rebuild the editor.
        if (modifier == null) {
            return;
        }

        if (currentModifier != null && currentModifier.getDescriptor().fastEquals(modifier.getDescriptor())) {
            return;
        }


        log.debug("setting selected modifier " + modifier.getName());
        emptyModifierPanel();
        final ModifiersEditor modifierEditor = ModifierEditorFactory.getModifierEditor(modifier.getModifierEditorType());
        // When no editor exists for the type, the editor area stays empty.
        if (modifierEditor == null) {
            return;
        }
        this.modifierEditor = modifierEditor;
        // setModifier disposes this editor and puts a new one from the factory in the field, so
        // the period check below applies to that one.
        setModifier(modifier);
        if (this.modifierEditor instanceof PeriodConsumer) {
            ((PeriodConsumer) this.modifierEditor).setPeriod(modifier.getEnabledPeriod());
        }
        exportButton.setEnabled(modifiersTablePanel.getSelectedModifiers() != null);
    }

    @Override
    public void setLastCreatedModifier(final ModifierDescriptor modifier) {
        modifiersEditorController.setLastCreatedModifier(modifier);
    }

    private void updateModifiersEditorAfterSelectionChange(final Modifier newModifier) {
        // The editor type is taken from the modifier that is still current before it is replaced,
        // and the existing runner is reused rather than rebuilt.
        disposeModifierEditor();
        this.modifierEditor = ModifierEditorFactory.getModifierEditor(this.currentModifier.getModifierEditorType());
        this.currentModifier = newModifier;
        this.modifiersEditorController.setModifierEditor(modifierEditor);
        ModifierEditorRunnerUtil.initPropertyPanel(modifiersPropertiesPanel, newModifier, modifierEditor, modifierEditorPanel);
        editorPanelRunner.updateAfterSelectionChange(modifierEditor);
        ModifierEditorRunnerUtil.invokeGenericConsumers(modifiersEditorController, modifierEditor, newModifier, environment, modifierDisplayConfig,
                selectedSegmentNode.getProperties(), selectedSegmentNode.getWorkflowDescriptor(), selectedSegmentNode.getModuleInstanceDescriptors(), timeSeriesDisplayOptions,
                modifierEditorSettingsInMemoryStorage.getSettings(newModifier.getDescriptor()), modifierEditorSettingsInMemoryStorage,
                autoCalibrationFinishActionListener, modifiableModuleParameterFiles.keySet(), ModifierDescriptor.clasz.newArrayFromMapped(modifiers, Modifier::getDescriptor),
                autoCalibrationThreadPlaceholder, autoCalibrationStartActionListener);
        // The shared auto-calibration holder is passed here, unlike setModifier, which passes a
        // new one.
        editorPanelRunner.run(modifierEditor, newModifier);
    }

    private void setModifier(final Modifier currentModifier) {
        // Order matters: clear the area, create the editor, pick a runner, fill the property panel
        // and add the components, hand the consumers their data, then run.
        log.debug("set new modifier " + currentModifier.getDescriptor());
        emptyModifierPanel();
        modifierEditor = ModifierEditorFactory.getModifierEditor(currentModifier.getModifierEditorType());
        this.currentModifier = currentModifier;
        this.modifiersEditorController.setModifierEditor(modifierEditor);
        editorPanelRunner = ModifiersRunnerFactory.getRunner(modifierDisplayConfig, currentModifier, this, modifiersNodeLoader, modifiersEditorController, environment,
                getForecastPeriod());
        ModifierEditorRunnerUtil.initPropertyPanel(modifiersPropertiesPanel, this.currentModifier, modifierEditor, modifierEditorPanel);
        modifierEditorPanel.add(modifiersPropertiesPanel, BorderLayout.NORTH);
        editorPanelRunner.addComponentsToPanel(modifierEditor, modifierEditorPanel, currentModifier);
        // Stored settings of this descriptor, if any, restore the editor's state from the last
        // save.
        ModifierEditorSettings modifierEditorSettings = modifierEditorSettingsInMemoryStorage.getSettings(currentModifier.getDescriptor());
        ModifierEditorRunnerUtil.invokeGenericConsumers(modifiersEditorController, modifierEditor, currentModifier, environment,
                modifierDisplayConfig, selectedSegmentNode.getProperties(), selectedSegmentNode.getWorkflowDescriptor(),
                selectedSegmentNode.getModuleInstanceDescriptors(), timeSeriesDisplayOptions, modifierEditorSettings, modifierEditorSettingsInMemoryStorage,
                autoCalibrationFinishActionListener, modifiableModuleParameterFiles.keySet(), ModifierDescriptor.clasz.newArrayFromMapped(modifiers, Modifier::getDescriptor),
                new Thread[1], autoCalibrationStartActionListener);
        editorPanelRunner.run(modifierEditor, currentModifier);
        // A new template clears the table selection so no row seems to belong to it.
        if (this.currentModifier.isNewModifier()) {
            modifiersTablePanel.unselectModifier();
        }
        exportButton.setEnabled(modifiersTablePanel.getSelectedModifiers() != null);
    }

    @Override
    public void setSegment(final SegmentNode oldSelectedSegmentNode) {
        // Ignored unless selection is topology-based; in spatial modifier mode the node is only
        // remembered for when the mode ends.
        if (!modifierDisplayConfig.selectionIsTopologyBased()) {
            return;
        }

        if (environment.isInSpatialModifierMode()) {
            this.oldSelectedSegmentNode = oldSelectedSegmentNode;
            return;
        }
        // A newly selected node drops the always-visible descriptor.
        alwaysVisibleModifierDescriptor = ModifierDescriptor.NONE;
        setModifiersNode(oldSelectedSegmentNode);
    }


    private void setModifiersNode(final SegmentNode selectedSegmentNode) {
        // The GUI is reset at once on the event thread, and loading is handed to the background
        // thread by raising segmentDataDirty and interrupting its sleep.
        this.selectedSegmentNode = selectedSegmentNode;

        final String newModifierTableTitle = getNewModifierTableTitle();
        modifiersTablePanel.setBorder(new TitledBorder(newModifierTableTitle));
        modifiersEditorController.setModifiersNode(selectedSegmentNode);
        lastRunPeriod = getForecastPeriod();
        emptyModifierPanel();
        addComponentsToPanel(selectedSegmentNode);
        modCreationContextMenu.clear();
        modifiersTablePanel.emptyTabel();
        segmentDataDirty.set(true);
        ThreadUtils.interrupt(updateDataThread);
    }

    private void addComponentsToPanel(final SegmentNode selectedSegmentNode) {
        // Rebuilds the layout only when the hide setting changes: either the editor alone fills
        // the panel, or the split pane with the table on top comes back.
        if (selectedSegmentNode.hideModifiersOverviewPanel() == previousValueHideModifiersPanel) {
            return;
        }
        previousValueHideModifiersPanel = selectedSegmentNode.hideModifiersOverviewPanel();

        if (selectedSegmentNode.hideModifiersOverviewPanel()) {
            removeAll();
            add(modifierEditorPanel, BorderLayout.CENTER);
            updateUI();
        } else {
            removeAll();
            splitPane.add(modifierEditorPanel, JSplitPane.BOTTOM);
            add(splitPane, BorderLayout.CENTER);
            updateUI();
        }
    }

    private String getNewModifierTableTitle() {
        // In spatial modifier mode the title names the grid plot; otherwise it names the node, or
        // says that nothing is selected.
        if (environment.isInSpatialModifierMode()) {
            return Messages.get("Title.GridPlot") + ": " + environment.getModifierGridPlotName();
        }
        return (selectedSegmentNode == SegmentNode.NONE) ? Messages.get("Title.NoSelection") : Messages.get("Title.Node") + ": " + selectedSegmentNode.getNode().getName();
    }

    private Period getForecastPeriod() {
        return environment.getSegmentSelection().getModifiersDisplayPeriod();
    }

    private void reloadTopologyNodeOrSpatialModifierData() {
        // Loads from the spatial sets or from the node, then passes every result to the template
        // factory so new templates match the loaded node.
        if (environment.isInSpatialModifierMode()) {
            modifiersNodeLoader.load(environment.getSpatialModifiableTimeSeriesSets());
        } else {
            modifiersNodeLoader.load(selectedSegmentNode);
        }
        modifiableModuleParameterFiles = modifiersNodeLoader.getModifiableModuleParameterFiles();
        modifiableTimeSeriesSets = modifiersNodeLoader.getModifiableTimeSeriesSets();
        modifiableLocations = modifiersNodeLoader.getModifiableLocations();
        templateCreator.setModifiableModuleParameterFiles(modifiableModuleParameterFiles);
        templateCreator.setModifiableTimeSeriesSets(modifiableTimeSeriesSets);
        templateCreator.setModifiableLocations(modifiableLocations);
        // In spatial modifier mode the node is NONE, so its properties and descriptors are passed
        // on as they are.
        templateCreator.setProperties(selectedSegmentNode.getProperties());
        templateCreator.setWorkflowDescriptor(selectedSegmentNode.getWorkflowDescriptor());
        templateCreator.setTemplateLocations(modifiersNodeLoader.getTemplateLocations());
        templateCreator.setModuleInstanceDescriptors(selectedSegmentNode.getModuleInstanceDescriptors());
    }

    // **********************************************************************
    // RunStartedByUserConsumer
    // **********************************************************************

    @Override
    public void runStarted() {
        // Saves what is open without committing before a user-started run; nothing happens when no
        // modifier is open.
        saveModifier(ApplyToSelection.NONE, false);
    }

    // **********************************************************************
    // TitleProvider
    // **********************************************************************

    @Override
    public String getTitle() {
        return Messages.get("ModifierPanel.Title");
    }

    // **********************************************************************
    // ModifierDescriptorConsumer
    // **********************************************************************
    @Override
    public void setModifierDescriptor(final ModifierDescriptor descriptor) {
        // Selects the descriptor in the table and keeps an invisible descriptor in the list. It
        // then handles the descriptor like a change event, and brings this panel's tab to the
        // front when it sits in a tabbed content pane.
        if (log.isDebugEnabled()) {
            log.debug("Deleting modifier " + descriptor);
        }
        modifiersTablePanel.setSelectedModifiers(new ModifierDescriptor[]{descriptor});
        final ModifierDescriptor alwaysVisible = descriptor.isVisible() ? ModifierDescriptor.NONE : descriptor;
        // The GUI is marked dirty only when the always-visible descriptor actually changes.
        if (alwaysVisibleModifierDescriptor != alwaysVisible) {
            alwaysVisibleModifierDescriptor = alwaysVisible;
            modifiersGuiDirty.set(true);
        }
        updateModifiersData(new ModifierDescriptor[]{descriptor});
        if (!(getParent() instanceof JTabbedContentPane)) {
            return;
        }
        final JTabbedContentPane pane = (JTabbedContentPane) getParent();
        pane.setSelectedComponent(this);
    }

    // **********************************************************************
    // ConfigFileConsumer
    // **********************************************************************
    @Override
    public void setConfigFile(final ConfigFile configFile) {
        this.configFile = configFile;
    }

    // **********************************************************************
    // Spatial modifiers
    // **********************************************************************

    @Override
    public void spatialModifierModeChanged() {
        // Entering the mode remembers the node and clears the selection; leaving it restores the
        // remembered node. Both ways drop the always-visible descriptor and reload through
        // setModifiersNode.
        if (environment.isInSpatialModifierMode()) {
            alwaysVisibleModifierDescriptor = ModifierDescriptor.NONE;
            oldSelectedSegmentNode = selectedSegmentNode;
            selectedSegmentNode = SegmentNode.NONE;
        } else {
            alwaysVisibleModifierDescriptor = ModifierDescriptor.NONE;
            selectedSegmentNode = oldSelectedSegmentNode;
        }
        setModifiersNode(selectedSegmentNode);
    }
}

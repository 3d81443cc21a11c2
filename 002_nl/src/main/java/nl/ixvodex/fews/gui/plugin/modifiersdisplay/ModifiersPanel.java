/*
 * Swing panel that lists the modifiers of the selected topology segment and lets the user create,
 * edit, save, import, export and rerun them. The explorer calls run() first, and almost every
 * other method depends on the fields it fills. Data work and screen work are split between two
 * loops that share a set of AtomicBoolean flags. updateDataThread polls every 100 ms, reloads node
 * data and modifiers and raises the GUI flags, while updateUiTimer runs on the Swing event thread
 * and repaints from those flags. Committed modifiers that other sessions add are queued in
 * newModifiersFromOtherSystems, and the update thread rolls back local uncommitted modifiers whose
 * locations overlap them.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.Timer;

import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.IfdImportStatusController;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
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
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.ModifierEditorRunnerUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.ModifiersEditorPanelRunner;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.ModifiersRunnerFactory;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.TimeSeriesEditorRunner;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.ModifiersEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.statemodeditor.StateModEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.template.ModifiersTemplateFactory;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.menu.ModifierCreationContextMenu;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.panels.ImportPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.panels.ModifiersPropertiesPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.table.ModifiersTablePanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifierPanelArgumentsParser;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.SaveModifiersResult;
import nl.ixvodex.fews.gui.plugin.selection.InteractiveForecastingUtil;
import nl.ixvodex.fews.gui.plugin.selection.SegmentRunner;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelectionDialog;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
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
import nl.ixvodex.fews.system.plugin.archiveexportmodule.modifiers.ModifiersWriter;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.modifiers.ImportModifiers;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.WrappingLayout;

import org.apache.log4j.Logger;
import org.elasticsearch.common.netty.util.internal.ConcurrentHashMap;
import org.branofen.xing.mydoggy.plaf.ui.cmp.JTabbedContentPane;

/**
 * The consumer interfaces let the explorer push segment selection, forecasting mode, run starts,
 * descriptors, config files and state selections into this panel.
 */
public class ModifiersPanel extends JPanel
        implements ModifiersMainPanel, FewsExplorerPlugin, TitleProvider, SegmentSelectionConsumer, RunStartedByUserConsumer, ForecastingModeConsumer, ModifierDescriptorConsumer, ConfigFileConsumer, StateSelectionConsumer {
    private static final Logger log = Logger.getLogger(ModifiersPanel.class.getName());

    /**
     * Stays null unless setConfigFile is called or run finds the fallback display config file;
     * readModifierDisplayConfiguration receives it as is.
     */
    private ConfigFile configFile = null;

    private JButton rerunButton = null;
    private JButton exportButton = null;
    /**
     * Null until the first reloadTopologyNodeData. It is filled on the update thread and read on
     * the timer through modCreationContextMenu.init and enableButtons.
     */
    private Map<String, List<ConfigFile>> modifiableModuleParameterFiles = null;


    /**
     * Set when node data and modifiers both need reloading, by setModifiersNode and
     * importModifiers; cleared by the update thread with getAndSet before it loads.
     */
    private final AtomicBoolean segmentDataDirty = new AtomicBoolean(false);
    /**
     * Set when only the modifier list needs reloading, after a save or a descriptor change; while
     * it is set the UI timer skips its tick.
     */
    private final AtomicBoolean modifiersDataDirty = new AtomicBoolean(false);
    /**
     * True only while the update thread runs a modifiers-only reload, so the timer does not
     * repaint from a half-filled modifiers set.
     */
    private final AtomicBoolean loadingModifiersData = new AtomicBoolean(false);
    /**
     * Raised by the update thread after a modifiers reload or a rollback, and consumed by the
     * timer, which then calls updateDisplay.
     */
    private final AtomicBoolean modifiersGuiDirty = new AtomicBoolean(false);
    /**
     * Raised after a segment reload. The timer consumes it by rebuilding the context menu,
     * forecasting mode and table state.
     */
    private final AtomicBoolean segmentGuiDirty = new AtomicBoolean(false);
    /**
     * Filled from the display config in readModifierDisplayConfiguration. The list must keep the
     * same order and size as createModifierShortCutButtons, because enableButtons pairs the two
     * lists by index.
     */
    private ArrayList<ModifierType> createModifierButtons = new ArrayList();
    /**
     * One button per entry of createModifierButtons, added in createButtonPanel in the same order.
     */
    private final ArrayList<JButton> createModifierShortCutButtons = new ArrayList();

    private ModifierPanelArgumentsParser modifierPanelArgumentsParser=null;

    private static final Dimension BUTTON_SIZE = new Dimension(100, 25);

    private static final Messages MESSAGES = Messages.initLanguage(ModifiersPanel.class.getPackage().getName(), "messages");

    private ModifierDisplayConfig modifierDisplayConfig = null;
    /**
     * Volatile because the timer reads it as well as the event handlers. It becomes null after a
     * successful save or when the editor panel is emptied.
     */
    private volatile Modifier currentModifier=null;
    private ModifiersEditorController modifiersEditorController = null;
    private ModifiersTemplateFactory templateCreator = null;
    private TimeSeriesDisplayOptions timeSeriesDisplayOptions = TimeSeriesDisplayOptions.NONE;
    /**
     * True during saveModifier. While it holds, updateModifiersData drops datastore change
     * callbacks and the timer skips its tick, so the panel's own save does not trigger reloads
     * halfway through.
     */
    private AtomicBoolean disableEvents = new AtomicBoolean(false);


    private final JSplitPane splitPane = new JSplitPane();
    private final JPanel modifierEditorPanel = new JPanel(new BorderLayout());


    private final JButton createModButton = new JButton(MESSAGES.getString("CreateModifierButton.Name"));
    private ModifierCreationContextMenu modCreationContextMenu = null;
    private ModifiersTablePanel modifiersTablePanel = null;
    private ModifiersPropertiesPanel modifiersPropertiesPanel = null;

    /**
     * Loop condition of updateDataThread; dispose clears it before interrupting the thread.
     */
    private volatile boolean alive = true;
    private SegmentNode selectedSegmentNode=SegmentNode.NONE;
    private FewsEnvironment environment = null;
    private RegionConfig regionConfig = null;
    private DataStore dataStore = null;
    private ModifiersEditor modifierEditor = null;

    private boolean forecastingMode = false;

    private SegmentRunner segmentRunner = null;
    /**
     * Only gates the modifiers-only reload in the update thread; a segment reload still calls
     * loadModifiers.
     */
    private boolean loadModifiers = true;
    /**
     * Replaced as a whole by reloadTopologyNodeData; empty until the first segment load.
     */
    private Map<String, TimeSeriesSets> modifiableTimeSeriesSets = new HashMap(0);
    private Map<ModifierType, ModifiableLocations> modifiableLocations = new HashMap(0);

    /**
     * Built per modifier in setModifier. The selection-change path reuses it, and
     * updateForSelected(Locations) needs it to be a TimeSeriesEditorRunner.
     */
    private ModifiersEditorPanelRunner editorPanelRunner = null;
    /**
     * Set by the task-run completed listener and cleared by the timer once it refreshes the
     * original arrays of a StateModEditor.
     */
    private final AtomicBoolean originalTimeSeriesArrayDirty = new AtomicBoolean(false);

    /**
     * The forecast period captured when a segment is chosen; createPreDefinedModifier uses it
     * instead of the live period.
     */
    private Period lastRunPeriod = null;
    private ModifiersNodeLoader modifiersNodeLoader = null;
    /**
     * Either NONE or an invisible descriptor passed to setModifierDescriptor. It is handed to
     * retrieveModifiersForTopologyNode on each load, and setSegment resets it.
     */
    private ModifierDescriptor alwaysVisibleModifierDescriptor = ModifierDescriptor.NONE;

    /**
     * Backed by a concurrent map because the update thread clears and refills it while
     * updateDisplay copies it to an array on the event thread.
     */
    private final Set<Modifier> modifiers = Collections.newSetFromMap(new ConcurrentHashMap<Modifier, Boolean>());
    /**
     * FIFO of descriptor batches, each guarded by synchronizing on the list itself.
     * updateModifiersData adds batches and the update thread takes one batch per pass.
     */
    private final LinkedList<Set<ModifierDescriptor>> newModifiersFromOtherSystems = new LinkedList<Set<ModifierDescriptor>>();

    /**
     * Needs run to have created modifiersEditorController first.
     */
    public void setStateSelection(StateSelection selection) {
        this.modifiersEditorController.setStateSelection(selection);
    }

    /**
     * Takes the oldest batch. The update thread is the only consumer and calls this only after
     * seeing the queue non-empty, so a batch is there.
     */
    private void rollbackOverlappingUnCommittedLocalModifiers() {
        final Set<ModifierDescriptor> modsFromOtherSystems;
        synchronized (this.newModifiersFromOtherSystems) {
            modsFromOtherSystems = this.newModifiersFromOtherSystems.pollFirst();
        }

        // The batch is already polled, so with rollback switched off it is simply discarded and
        // the queue does not grow.
        if (!this.regionConfig.getModifierTypes().isRollbackOverlappingMods()) {
            return;
        }

        SystemActivityDescriptor session = this.environment.getSession();
        // Keeps only committed descriptors from another session; the rest of the batch cannot
        // cause a rollback.
        Set<ModifierDescriptor> committedNewMods = new HashSet<ModifierDescriptor>();
        for (ModifierDescriptor newMod : modsFromOtherSystems) {
            if (newMod.isCommitted() && !newMod.getSystemActivityDescriptor().equals(session)) {
                committedNewMods.add(newMod);
            }
        }

        if (committedNewMods.isEmpty()) {
            return;
        }

        // Synch level 98 is tried first, and level 97 only when nothing at 98 overlapped. If one
        // level-98 modifier is rolled back, the level-97 modifiers are left for a later batch.
        // Either outcome makes the timer repaint.
        if (this.rollbackOverlappingModifiers(98, committedNewMods)) {
            this.modifiersGuiDirty.set(true);
        } else if (this.rollbackOverlappingModifiers(97, committedNewMods)) {
            this.modifiersGuiDirty.set(true);
        }
    }

    /**
     * Collects the uncommitted modifiers at the given level whose locations overlap any modifier
     * of the batch, rolls each one back, and returns true if at least one was found.
     */
    private boolean rollbackOverlappingModifiers(int synchLevel, Set<ModifierDescriptor> newModsFromOtherSystems) {
        Modifier[] unCommittedMods = this.getUncommittedModifiers(synchLevel);
        Set<Modifier> uncommittedOverlappingMods = new HashSet<Modifier>();
        retrieveOverlappingModifiers(newModsFromOtherSystems, unCommittedMods, uncommittedOverlappingMods);

        boolean rolledBack = false;

        for (Modifier overlappingMod : uncommittedOverlappingMods) {
            ModifiersPanel.log.info("Rolling back modifier " + overlappingMod.getDescriptor());
            rolledBack = true;
            this.rollbackOverlappingModifier(synchLevel, newModsFromOtherSystems, overlappingMod);
        }

        return rolledBack;
    }

    /**
     * Related modifiers are deleted only for time series modifiers. Deletion is turned off when
     * any batch descriptor equals the overlapping modifier's own descriptor or the descriptor of
     * the committed modifier it originates from. For example, if the batch holds the descriptor of
     * local modifier D itself, D is removed without its related modifiers.
     */
    private void rollbackOverlappingModifier(int synchLevel, Set<ModifierDescriptor> newModsFromOtherSystems, Modifier overlappingMod) {
        boolean deleteRelatedMods = overlappingMod instanceof DisplayTimeSeriesModifier;

        for (ModifierDescriptor newModMindMap : newModsFromOtherSystems) {
            if (newModMindMap.equals(overlappingMod.getDescriptor())) {
                deleteRelatedMods = false;
            } else {
                ModifierDescriptor descriptorOriginatingCommittedModifier = overlappingMod.getDescriptor().getDescriptorOriginatingCommittedModifier();
                if (descriptorOriginatingCommittedModifier != null && descriptorOriginatingCommittedModifier.equals(newModMindMap)) {
                    deleteRelatedMods = false;
                }
            }
        }

        // At level 97 the modifier is not deleted but moved to level 98 and hidden. A
        // DataStoreException is rethrown unchecked and ends in the update thread's generic
        // handler, after the finally block flushes the datastore.
        if (synchLevel == 97) {
            try {
                this.dataStore.getRuns().updateSynchLevelAndVisible(new ModifierDescriptor[]{overlappingMod.getDescriptor()}, 98, false);
            } catch (DataStoreException e) {
                throw new RuntimeException(e);
            }
        } else {
            ModifiersUtil.deleteModifiers(this.dataStore, new Modifier[]{overlappingMod}, deleteRelatedMods);
        }
    }

    /**
     * Each batch descriptor is rebuilt into a Modifier, and descriptors that cannot be rebuilt are
     * skipped. Every rebuilt one is compared with every local candidate, and because results go
     * into a set a local modifier overlapping several new ones is rolled back once.
     */
    private void retrieveOverlappingModifiers(Set<ModifierDescriptor> newModsFromOtherSystems, Modifier[] modifiers, Set<Modifier> result) {
        for (ModifierDescriptor newModFromOtherSystem : newModsFromOtherSystems) {
            Modifier newModifier = ModifiersUtil.getModifier(newModFromOtherSystem, this.dataStore, this.regionConfig, this.environment.getSystemTime());
            if (newModifier == null) {
                continue;
            }

            Modifier[] candidates = modifiers;
            int count = modifiers.length;

            for (int i = 0; i < count; ++i) {
                Modifier modifier = candidates[i];
                retrieveModifiersWhichOverlapWithNewModifierFromOtherUser(result, newModifier, modifier);
            }
        }

    }

    /**
     * Builds a Modifier for every descriptor at the given synch level. Entries that
     * ModifiersUtil.getModifier could not build are null here before removeNull is applied.
     */
    private Modifier[] getUncommittedModifiers(int synchLevel) {
        ModifierDescriptor[] descriptors = this.dataStore.getRuns().getModifierDescriptors().getBySynchLevel(synchLevel);
        Modifier[] modifiers = new Modifier[descriptors.length];

        for (int i = 0; i < modifiers.length; ++i) {
            modifiers[i] = ModifiersUtil.getModifier(descriptors[i], this.dataStore, this.regionConfig, this.environment.getSystemTime());
        }

        return Modifier.clasz.removeNull(modifiers);
    }


    /**
     * Two modifiers count as overlapping only when their editor types are the same and both are
     * location attribute modifiers or both are time series modifiers, with a non-empty result from
     * retainAll on their locations. For example, new locations {A, B} against local {B, C} give
     * {B}, so the local modifier is added. Any other pairing is ignored.
     */
    private static void retrieveModifiersWhichOverlapWithNewModifierFromOtherUser(Set<Modifier> result, Modifier newModifier, Modifier modifier) {
        if (modifier == null) {
            return;
        }

        if (modifier.getModifierEditorType() != newModifier.getModifierEditorType()) {
            return;
        }


        if (newModifier instanceof DisplayLocationAttributeModifier && modifier instanceof DisplayLocationAttributeModifier) {
            DisplayLocationAttributeModifier newMod = (DisplayLocationAttributeModifier) newModifier;

            Locations locationsUpdatedByOtherUser = ((DisplayLocationAttributeModifier) modifier).getLocations();

            if (!newMod.getLocations().retainAll(locationsUpdatedByOtherUser).isEmpty()) {
                result.add(modifier);
            }
        }


        if (newModifier instanceof DisplayTimeSeriesModifier && modifier instanceof DisplayTimeSeriesModifier) {
            DisplayTimeSeriesModifier newMod = (DisplayTimeSeriesModifier) newModifier;

            Locations locationsUpdatedByOtherUser = ((DisplayTimeSeriesModifier) modifier).getLocations();
            if (!newMod.getLocations().retainAll(locationsUpdatedByOtherUser).isEmpty()) {
                result.add(modifier);
            }
        }
    }

    /**
     * Read by the update thread on each pass, so a change applies from the next 100 ms cycle.
     */
    public void enableLoadingModifiers(boolean loadModifiers) {
           this.loadModifiers = loadModifiers;
       }


    /**
     * Called from updateDisplay when the table has no selection. The segment's default editor type
     * takes priority over a type given in the panel arguments. When the type's sets hold exactly
     * one parameter, that parameter is preselected. The template is marked as not created by the
     * user.
     */
    private void createPreDefinedModifier() {
        boolean createPreDefinedModifier = modifierPanelArgumentsParser.hasPredefinedModifier() || selectedSegmentNode.getDefaultModifierEditorType() != ModifierEditorType.NONE;
        if (!createPreDefinedModifier) {
            return;
        }
        modifiersEditorController.setLastCreatedModifier(null);
        ModifierType type = selectedSegmentNode.getDefaultModifierEditorType() != ModifierEditorType.NONE ? selectedSegmentNode.getDefaultModifierEditorType() : modifierPanelArgumentsParser.getModifierEditorType();
        Parameter parameter = null;
        TimeSeriesSets sets = null;
        if (modifiableTimeSeriesSets.containsKey(type.getId())) {

            sets = modifiableTimeSeriesSets.get(type.getId());
            parameter = sets.getParameters().size() == 1 ? sets.getParameters().get(0) : null;
        }
        long timeZeroForSegmentNode = InteractiveForecastingUtil.getTimeZeroForSegmentNode(selectedSegmentNode, environment.getSystemTime());
        Modifier modifier = templateCreator.createTemplate(type, sets, parameter, timeZeroForSegmentNode, lastRunPeriod);
        if (modifier != null) {
            modifier.setCreatedByUser(false);
            setModifier(modifier);
        } else {
            log.warn("It was not possible to create a template for modifiertype:" + selectedSegmentNode.getDefaultModifierEditorType().getId());
        }
    }

    /**
     * Looks up the modifier type by the time series sets id. A matching existing modifier is shown
     * instead of a new template. Otherwise the sets are narrowed by getFilteredSets and a template
     * is built at the segment's time zero and the current forecast period.
     */
    public void createModifier(String timeSeriesSetsId, String parameterId) {
        TimeSeriesSets timeSeriesSets = modifiableTimeSeriesSets.get(timeSeriesSetsId);
        Parameter parameter = regionConfig.getParameters().get(parameterId);
        ModifierTypes modTypes = regionConfig.getModifierTypes();
        ModifierType modifierType = modTypes.getModifierType(timeSeriesSetsId);
        if (selectExistingModifier(modifierType)) {
            return;
        }
        long timeZero = environment.getSegmentSelection().getTimeZeroForNode(selectedSegmentNode);
        timeSeriesSets = getFilteredSets(modifierType, timeSeriesSets, parameter);
        Modifier modifier = templateCreator.createTemplate(modifierType, timeSeriesSets, parameter, timeZero,getForecastPeriod());
        setModifier(modifier);
    }

    /**
     * Rebuilds the editor for a new location selection. The type's modifiable sets are cut to the
     * parameters the runner currently shows and then split per location. The cast fails with a
     * ClassCastException unless the current runner is a TimeSeriesEditorRunner.
     */
    public void updateForSelected(Locations locations) {
        ModifierType type = modifierEditor.getEditorType();
        modifiersTablePanel.unselectModifier();
        TimeSeriesEditorRunner editorRunner = (TimeSeriesEditorRunner) editorPanelRunner;
        TimeSeriesSets filteredSets = editorRunner.getTimeSeriesSetsForSelectedParameter();
        TimeSeriesSets allSets = modifiableTimeSeriesSets.get(type.getId());
        allSets = ModifiersUtil.getTimeSeriesSets(allSets, filteredSets.getParameters());
        TimeSeriesSets sub = allSets.createTimeSeriesSetPerLocation(locations, environment.getSystemTime());
        Modifier modifier = templateCreator.createTimeSeriesModifierTemplate(type, sub, getForecastPeriod(), environment.getSystemTime());
        updateModifiersEditorAfterSelectionChange(modifier);

    }


    public void updateForSelected(ModuleInstanceDescriptors moduleInstanceDescriptorSubSet) {
    }

    /**
     * Same selection-change path as the Locations variant, but the template comes from the chosen
     * parameter config file.
     */
    public void updateForSelected(ConfigFile configFile) {
        ModifierType type = modifierEditor.getEditorType();
        modifiersTablePanel.unselectModifier();
        Modifier modifier = templateCreator.createParameterModifierTemplate(type, configFile);
        updateModifiersEditorAfterSelectionChange(modifier);
    }


    /**
     * Order matters. setupGui reads the display config and builds the table, and initialize starts
     * the timer and the update thread. segmentDataDirty stays false until setSegment, so the
     * thread does not reach modifiersNodeLoader before it is assigned below.
     */
    public void run(final FewsEnvironment environment, final String arguments) {
        if (environment == null) {
            throw new IllegalArgumentException("environment == null");
        }

        this.environment = environment;
        regionConfig = environment.getRegionConfig();
        dataStore = environment.getDataStore();

        // A missing fallback file leaves configFile null, and the display config is then read
        // without it.
        if (configFile == null) {
            try {
                configFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, null, ModifiersPanel.class);
            } catch (FileNotFoundException e) {
                // NOP
            }
        }
        templateCreator = new ModifiersTemplateFactory(environment.getDataStore().getConfig(), regionConfig, dataStore.getRuns().getAttributeModifiers());
        modifiersEditorController = new ModifiersEditorController(environment);
        modifierPanelArgumentsParser=new ModifierPanelArgumentsParser(arguments,regionConfig);
        setupGui();
        initialize();
        modifiersNodeLoader = new ModifiersNodeLoader(environment);
        SegmentSelection segmentSelection = environment.getSegmentSelection();

        // A predefined workflow gets a virtual segment node and skips the topology panel entirely.
        if (modifierPanelArgumentsParser.initForPreDefinedWorkflow()) {
            SegmentNode virtualNode = Topology.createVirtualNode(modifierPanelArgumentsParser.getWorkflowDescriptor());
            segmentSelection.setSelectedSegment(virtualNode, false);
            setSegment(virtualNode);
            return;
        }

        if(modifierDisplayConfig.selectionIsTopologyBased()){
            if (segmentSelection == null) {
                return;
            }
            SegmentNode segmentNode = segmentSelection.getSelectedSegment();
            // Only a real selection is applied; with NONE the panel waits for a later setSegment.
            if(segmentNode!=SegmentNode.NONE){
                setSegment(segmentNode);
            }
        }
        autoOpenTopologyPanel(environment);


    }


    /**
     * Runs only when no segment is selected. It shows the last SegmentSelectionDialog found among
     * the displays, if any, and always puts a warning label in the editor area, where it stays
     * until emptyModifierPanel clears the panel.
     */
    private void autoOpenTopologyPanel(FewsEnvironment environment) {
        SegmentSelection segmentSelection = environment.getSegmentSelection();
        if (segmentSelection.getSelectedSegment() != SegmentNode.NONE) {
            return;
        }

        List<? extends Component> allDisplays = environment.getAllDisplays();
        Component selectionDialog = null;
        for (Component display : allDisplays) {
            if (display instanceof SegmentSelectionDialog) {
                selectionDialog = display;
            }
        }
        if (selectionDialog != null) {
            environment.getDockingDisplays().showComponent(selectionDialog);
        }
        String text = MESSAGES.getString("Warning.noSelection");
        JLabel label = new JLabel(text);
        modifierEditorPanel.add(label, BorderLayout.NORTH);
    }

    /**
     * runStarted calls this with null sets. A missing editor or modifier, or a segment that does
     * not allow modifying, ends it without saving.
     */
    public void saveModifier( TimeSeriesSets timeSeriesSets) {

        if (modifierEditor == null || currentModifier == null) {
            return;
        }

        if (!ModifiersUtil.modifyingIsAllowed(selectedSegmentNode, currentModifier)) {
            return;
        }

        // Blocks datastore callbacks during the save; the finally block resets this even on the
        // early return.
        disableEvents.set(true);

        try {
            SaveModifiersResult result = ModifiersUtil.saveModifier(modifiersPropertiesPanel.getWhatIfScenarioDescriptor(), environment.getSession(), environment.getDataStore(), regionConfig, timeSeriesSets, modifierEditor, currentModifier, modifiersPropertiesPanel.getValidTime(), modifiersPropertiesPanel.getUserDefinedName(), modifiersPropertiesPanel.getPeriod().getStartTime(), modifiersPropertiesPanel.getPeriod().getEndTime(), environment.isDisplayUnitsUsed(), environment.getSystemTime(), modifiersPropertiesPanel.getUserDefinedDescriptionsValues());
            if (result == null || result.isEmpty()) {
                // An empty result returns before modifiersDataDirty is set, so no reload is
                // scheduled.
                return;
            }
            InteractiveForecastingUtil.commitModifiers(this.environment, this.environment.getSegmentSelection().getSelectedSegment(), true);
            this.setLastCreatedModifier(result.getLastAddedDescriptor());
            this.currentModifier =null;
        } finally {
            disableEvents.set(false);
        }

        // One reload after the save replaces the callbacks that disableEvents suppressed.
        this.modifiersDataDirty.set(true);
    }

    /**
     * Local-run segments are judged by the rerun rule and other segments by the approve rule. In
     * both cases creation needs forecasting mode, an applicable modifier and a node that is not
     * read-only. Shortcut buttons ignore forecasting mode and are shown or hidden purely from the
     * node's modifiable data.
     */
    private void enableButtons() {
        boolean enableByForecastingMode = this.forecastingMode && this.modCreationContextMenu.isApplicableModifier();
        boolean enableApprove = false;
        boolean enableReRun = false;
        if (selectedSegmentNode.isRunLocal()) {
            enableReRun = enableByForecastingMode && InteractiveForecastingUtil.enableReRunButton(selectedSegmentNode, true);
        } else {
            enableApprove = enableByForecastingMode && InteractiveForecastingUtil.enableApproveForecastButton(selectedSegmentNode, true);
        }
        boolean enableCreateModifier = enableApprove || enableReRun;
        // the node is only inspected when creating modifiers is enabled at all
        boolean nodeNotReadOnly = enableCreateModifier && !selectedSegmentNode.getNode().isReadOnly();

        createModButton.setEnabled(enableCreateModifier && nodeNotReadOnly);

        for (int i = 0; i < this.createModifierShortCutButtons.size(); i++) {
            JButton createModifierShortCutButton = this.createModifierShortCutButtons.get(i);
            ModifierType createModifierButton = this.createModifierButtons.get(i);
            boolean enable = ModifiersUtil.enableShortCutButton(selectedSegmentNode, createModifierButton, this.modifiableTimeSeriesSets, this.modifiableModuleParameterFiles, modifiableLocations);
            createModifierShortCutButton.setEnabled(enable);
            createModifierShortCutButton.setVisible(enable);
        }

        // Rerun additionally needs a real segment with a workflow.
        this.rerunButton.setEnabled(enableCreateModifier && nodeNotReadOnly && (this.selectedSegmentNode != SegmentNode.NONE && this.selectedSegmentNode.getWorkflowDescriptor() != WorkflowDescriptor.NONE));
        String toolTip = null;
        // The tooltip gives the first reason that applies, checking applicability before
        // forecasting mode. Null clears it, including when the button is disabled for another
        // reason.
        if (!modCreationContextMenu.isApplicableModifier()) {
            toolTip = MESSAGES.getString("CreateModifierButton.ToolTip.ApplicableModifiers");
        } else if (!forecastingMode) {
            toolTip = MESSAGES.getString("CreateModifierButton.ToolTip.EnableForecastMode");
        }
        createModButton.setToolTipText(toolTip);
    }

    public void setForecastingMode(boolean forecastingMode) {
        // The timer calls this after each node change, and the explorer calls it on mode switches;
        // both go through enableButtons.
        this.forecastingMode = forecastingMode;
        if (modifiersPropertiesPanel != null) {
            modifiersPropertiesPanel.setEditable(this.forecastingMode);
        }
        if (modifierEditor instanceof ForecastingModeConsumer) {
             ((ForecastingModeConsumer) modifierEditor).setForecastingMode(this.forecastingMode);
        }
        enableButtons();
    }

    public void toFront() {
    }

    public boolean isAlive() {
        return alive;
    }

    /**
     * Listeners and the timer stop first, then alive is cleared and the thread is interrupted so
     * it can leave its loop. The join waits at most 1000 ms.
     */
    public void dispose() {
        if (segmentRunner != null) {
            segmentRunner.dispose();
        }

        dataStore.removeListeners(this);
        updateUiTimer.stop();
        alive = false;
        updateDataThread.interrupt();
        ThreadUtils.join(updateDataThread, 1000);

        //log warning if update thread could not stop
        if (updateDataThread.isAlive()) {
            log.warn("Stopping modifier panel update thread failed due time out, possible deadlock");
        }

        if (modifierEditor != null && modifierEditor instanceof Disposable) {
            ((Disposable) modifierEditor).dispose();
            modifierEditor = null;
        }
    }

    /**
     * Reads the option right after setVisible returns. Cancelling, a missing file and a failed
     * import all still set segmentDataDirty at the end, so node data and modifiers reload.
     */
    private void importModifiers() {
        ImportPanel importPanel = new ImportPanel(WindowUtils.findTopWindow());
        importPanel.setVisible(true);
        int response = importPanel.getOption();
        if (response == JOptionPane.YES_OPTION) {
            File importFile = null;
            try {
                importFile = importPanel.getSelectedImportFile();
                if (importFile == null) {
                    return;
                }

                if (!importFile.exists()) {
                    ModifiersPanel.log.error("File " + importFile + " doesn't exists");
                    return;
                }

                ImportModifiers importer = new ImportModifiers(this.dataStore, this.regionConfig, this.environment.getSystemTime(), this.environment.getSession());

                importer.importFromFile(importFile, importPanel, environment.getSession().getType() == SystemActivityType.SO, false, importPanel.useSystemTimeForCreationTime());
            } catch (DataStoreException | IOException e) {
                try {
                    String fileName = importFile.getAbsolutePath();
                    String buffer = FileUtils.readText(importFile);
                    XmlUtils.validate(fileName, buffer, CastorUtils.SCHEMA_FACTORY);
                    JOptionPane.showMessageDialog(this, e.getMessage(), "Could not import file", JOptionPane.ERROR_MESSAGE);
                    log.error(e.getMessage(), e);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, e.getMessage(), "Could not import file", JOptionPane.ERROR_MESSAGE);
                    log.error(ex.getMessage(), ex);
                }

            }
        }
        this.segmentDataDirty.set(true);
    }

    /**
     * The user picks a target first, and only then are the table's selected modifiers checked;
     * with none selected it logs and writes nothing. A chosen name without an extension is given
     * an xml extension. Any failure is rethrown unchecked on the event thread.
     */
    private void exportModifiers() {
        String title = MESSAGES.getString("Modifier.chooseDirectoryPanelTitle");
        final JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        chooser.setApproveButtonText(title);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            Modifier[] modifiers = modifiersTablePanel.getSelectedModifiers();
            if (modifiers == null || modifiers.length == 0) {
                log.info("There are no modifiers selected for export!");
                return;
            }

            ModifierDescriptor[] selections = new ModifierDescriptor[modifiers.length];
            for (int i = 0; i < selections.length; i++) {
                Modifier modifier = modifiers[i];
                selections[i] = modifier.getDescriptor();
            }

            try {
                ModifiersWriter modifiersWriter = new ModifiersWriter(selections, dataStore, regionConfig);
                File selectedFile = chooser.getSelectedFile();
                if (FileUtils.getFileExt(selectedFile).isEmpty()) {
                    selectedFile = FileUtils.getFileWithOtherExtension(selectedFile, "xml");
                }
                modifiersWriter.write(selectedFile);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Returns 0, which puts the divider at the top and hides the overview table, when the node
     * asks for that; otherwise it keeps the current location.
     */
    private int determineDividerLocation(SegmentNode segmentNode) {
        if (segmentNode == SegmentNode.NONE) {
            return splitPane.getDividerLocation();
        }
        return segmentNode.hideModifiersOverviewPanel() ? 0 : splitPane.getDividerLocation();
    }

    private void setupGui() {
        // Must run first: createButtonPanel below iterates createModifierButtons, which this fills
        // from the display config.
        readModifierDisplayConfiguration();
        this.setLayout(new BorderLayout());


        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        int location = determineDividerLocation(environment.getSegmentSelection().getSelectedSegment());
        splitPane.setDividerLocation(location);
        splitPane.setBorder(null);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerSize(10);


        JPanel modifiersPanel = new JPanel(new BorderLayout());

        modifiersTablePanel = new ModifiersTablePanel(modifierDisplayConfig.isRollBackAfterDelete(), this, environment);
        JPanel panelBottomButtons = createButtonPanel();

        // setupGui is meant to run once per run call, since it replaces segmentRunner.
        assert segmentRunner == null;
        this.segmentRunner = new SegmentRunner(environment);

        rerunButton = new JButton(MESSAGES.getString("RerunButton.name"), IconUtils.getIcon(ModifiersPanel.class, "icons", "rerun.png"));
        rerunButton.setToolTipText(MESSAGES.getString("RerunButton.name") + " (F9)");

        // Local-run segments rerun. If the system time is paused and the user confirms the paused
        // dialog, the IFD import status is checked first and the rerun is dropped when the
        // controller says not to run. Other segments run an approved forecast.
        rerunButton.addActionListener(event -> {
            if (selectedSegmentNode.isRunLocal()) {


                if (environment.isSystemTimePaused() && ((FewsExplorerEnvironment) environment).showSystemTimePausedDialog()) {
                    IfdImportStatusController controller = new IfdImportStatusController();
                    controller.checkImportStatus(environment);
                    if (!controller.isRunForecast()) {
                        return;
                    }
                }

                segmentRunner.rerun();
            } else {
                segmentRunner.runApprovedForecast(null, false, null);
            }
        });


        JButton importButton = new JButton(MESSAGES.getString("ImportButton.name"));
        importButton.setPreferredSize(BUTTON_SIZE);

        importButton.addActionListener(event -> importModifiers());

        exportButton = new JButton(MESSAGES.getString("ExportButton.name"));
        exportButton.setPreferredSize(BUTTON_SIZE);

        exportButton.addActionListener(event -> exportModifiers());

        importButton.setVisible(modifierDisplayConfig.isShowImportButton());
        exportButton.setVisible(modifierDisplayConfig.isShowExportButton());

        JPanel panelRerun = new JPanel();
        panelRerun.add(importButton);
        panelRerun.add(exportButton);
        panelRerun.add(rerunButton);
        panelBottomButtons.add(panelRerun, BorderLayout.EAST);

        createModButton.addActionListener(createModButtonActionListener);

        modifiersPanel.add(modifiersTablePanel, BorderLayout.CENTER);
        modifiersPanel.add(panelBottomButtons, BorderLayout.SOUTH);

        splitPane.add(modifiersPanel, JSplitPane.TOP);
        splitPane.add(modifierEditorPanel, JSplitPane.BOTTOM);
        this.add(splitPane, BorderLayout.CENTER);

        createModButton.setVisible(modifierDisplayConfig.isShowCreateModButton());

        rerunButton.setVisible(modifierDisplayConfig.isShowRerunButton());
        // Both stay disabled until enableButtons runs after the first node change.
        createModButton.setEnabled(false);
        rerunButton.setEnabled(false);
    }

    /**
     * Inside the loop createModButton is the ModifierType, not the field button. Each shortcut
     * button starts disabled and hidden until enableButtons decides.
     */
    private JPanel createButtonPanel() {
        JPanel createModifierButtonPanel = new JPanel();
        createModifierButtonPanel.setLayout(new BorderLayout());

        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new WrappingLayout(FlowLayout.LEFT, 6, 6));

        buttonPanel.add(createModButton);

        for (final ModifierType createModButton : createModifierButtons) {

            final JButton button = new JButton(createModButton.getName());
            button.setMinimumSize(BUTTON_SIZE);
            createModifierShortCutButtons.add(button);
            button.addActionListener(event -> createModifierFromShortCutButton(createModButton, button));
            button.setEnabled(false);
            button.setVisible(false);
            buttonPanel.add(button);
        }

        createModifierButtonPanel.add(buttonPanel, BorderLayout.CENTER);
        return createModifierButtonPanel;
    }

    /**
     * An existing modifier of the type is reused first. With more than one parameter on a
     * single-parameter type, a popup lets the user pick a parameter. Items are inserted at index
     * 0, so P1, P2, P3 appear as P3, P2, P1. A JMenuItem's action command defaults to its text,
     * here the parameter id.
     */
    private void createModifierFromShortCutButton(ModifierType modifierType, JButton button) {
        if (selectExistingModifier(modifierType)) {
            return;
        }

        TimeSeriesSets subSets = modifiableTimeSeriesSets.get(modifierType.getId());
        Parameters parameters = subSets != null ? subSets.getParameters() : null;
        long timeZero = environment.getSegmentSelection().getTimeZeroForNode(selectedSegmentNode);
        if (parameters != null && parameters.size() > 1 && !modifierType.hasMultipleParameters()) {
            JPopupMenuPlus parameterSelectionPopupMenu = new JPopupMenuPlus();
            for (int i = 0; i < parameters.size(); ++i) {
                ActionListener parameterChoiceListener = event -> {

                    String id = event.getActionCommand();
                    Parameter parameter = regionConfig.getParameters().get(id);
                    setModifier(templateCreator.createTemplate(modifierType, subSets, parameter, timeZero, getForecastPeriod()));
                };
                Parameter parameter = parameters.get(i);
                JMenuItem menuItem = new JMenuItem(parameter.getId());
                menuItem.addActionListener(parameterChoiceListener);
                parameterSelectionPopupMenu.add(menuItem, 0);
            }

            parameterSelectionPopupMenu.show(button, 0, button.getY() + button.getHeight());
        } else {
            // Only this direct path goes through getFilteredSets; the popup path uses the
            // unfiltered sets.
            setModifier(templateCreator.createTemplate(modifierType, getFilteredSets(modifierType, subSets, null), null, timeZero, getForecastPeriod()));
        }
    }

    /**
     * A merged modifier from the table comes first. For table-module and multiple-model parameter
     * types, any existing modifier of that type is used as well. Returns true when one was shown.
     */
    private boolean selectExistingModifier(ModifierType modifierType) {
        log.debug("Selecting existing modifier " + modifierType.getId());
        Modifier modifier = (Modifier) modifiersTablePanel.tryToGetaMergedModifier(modifierType);
        if (modifier != null) {
            setModifier(modifier);
            return true;
        }
        if (modifierType instanceof TableModuleParameterModifierType || modifierType instanceof MultipleModelParameterModifierType) {
            modifier = modifiersTablePanel.getModifier(modifierType);
            if (modifier != null) {
                setModifier(modifier);
                return true;
            }
        }
        return false;
    }

    /**
     * Sets are narrowed only when the location selection panel is shown, the type is a time series
     * modifier and the selection mode is 0. In that case the sets are cut to the parameter when
     * the type takes a single parameter, then to the first location of getSorted().
     */
    private TimeSeriesSets getFilteredSets(ModifierType modifierType, TimeSeriesSets subSets, Parameter parameter) {
        if (!modifierDisplayConfig.showLocationSelectionPanel()) {
            return subSets;
        }
        if (!regionConfig.getModifierTypes().isTimeSeriesModifier(modifierType)) {
            return subSets;
        } else {
            int locationSelectionMode = ModifiersUtil.getEditorTypeLocationSelectionMode(modifierType, subSets.getLocations(environment.getSystemTime()).size());
            if (locationSelectionMode != 0) {
                return subSets;
            }
        }
        TimeSeriesSets result = subSets;
        if (parameter != null && !modifierType.hasMultipleParameters()) {
            result = subSets.extractSubSets(parameter);
        }
        return result.createTimeSeriesSetPerLocation(LocationUtils.asList(result.getLocations(environment.getSystemTime()).getSorted().getFirst()), environment.getSystemTime());

    }

    /**
     * Opens the creation menu just below the button and clears the table selection, so the new
     * template is not shown beside a selected row.
     */
    private final ActionListener createModButtonActionListener = event -> {
        modCreationContextMenu.show(createModButton, createModButton.getX(), createModButton.getY() + createModButton.getHeight());
        modifiersTablePanel.unselectModifier();
    };

    /**
     * Dropped entirely while a save is running. Descriptors that are committed and visible join
     * the batch only when both their user id differs from the display name cut to 30 by
     * TextUtils.leftUtf and their session differs. Empty batches are not queued, but
     * modifiersDataDirty is set either way.
     */
    private void updateModifiersData(ModifierDescriptor[] newModifierDescriptions) {
        if (this.disableEvents.get()) {
            return;
        }

        /* retrieve new modifiers from other systems which are committed and will be created in the gui */
        if (ModifiersPanel.log.isDebugEnabled()) {
            ModifiersPanel.log.debug("updating modifiers data");
        }

        SystemActivityDescriptor session = this.environment.getSession();
        Set<ModifierDescriptor> newModsFromOtherUser = new HashSet<ModifierDescriptor>();
        for (ModifierDescriptor newModifierDescription : newModifierDescriptions) {
            if (newModifierDescription.isCommitted() && newModifierDescription.isVisible()) {
                String userName = TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30);
                if (!TextUtils.equals(newModifierDescription.getUserId(), userName) && !newModifierDescription.getSystemActivityDescriptor().equals(session)) {
                    newModsFromOtherUser.add(newModifierDescription);
                }
            }

        }

        if (!newModsFromOtherUser.isEmpty()) {
            synchronized (this.newModifiersFromOtherSystems) {
                this.newModifiersFromOtherSystems.add(newModsFromOtherUser);
            }
        }

        modifiersDataDirty.set(true);
    }

    /**
     * The timer and the update thread start last, so every field they touch is already set.
     */
    private void initialize() {

        ModifierTypes modifierTypes = regionConfig.getModifierTypes();
        modCreationContextMenu = new ModifierCreationContextMenu(modifierTypes, modifierDisplayConfig);
        modCreationContextMenu.setListener(this);
        // Every datastore modifier change goes through updateModifiersData.
        dataStore.getRuns().getModifierDescriptors().addChangeListener(this, modifierDescriptors -> updateModifiersData(modifierDescriptors));
        // A completed task run marks the original arrays dirty for the StateModEditor refresh in
        // the timer.
        dataStore.getRuns().getTaskRunDescriptors().addCompletedListener(this, taskRunDescriptors -> originalTimeSeriesArrayDirty.set(true));
        modifiersEditorController.addViewer(modifiersTablePanel);
        modifiersPropertiesPanel = new ModifiersPropertiesPanel(this, modifiersEditorController, environment, modifierDisplayConfig);
        modifiersEditorController.addViewer(modifiersPropertiesPanel);
        timeSeriesDisplayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, regionConfig);
        this.updateUiTimer.start();
        updateDataThread.start();
    }

    /**
     * A DataStoreException is rethrown unchecked, so run fails instead of continuing without a
     * config.
     */
    private void readModifierDisplayConfiguration() {
        try {
            modifierDisplayConfig = new ModifierDisplayConfig(regionConfig, configFile);
            createModifierButtons = modifierDisplayConfig.getCreateModifiersButtons();
        } catch (DataStoreException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Each pass waits 100 ms and skips while the panel is hidden, the initial refresh is pending
     * or repair and defrag is running. It then rolls back against one queued batch, flushes,
     * reloads for a segment change and finally reloads modifiers only. Flags are cleared before
     * loading, so a flag raised during a load causes another pass.
     */
    private final Thread updateDataThread = new Thread("_ModifiersPanel") {
        @Override
        public void run() {
            while (alive) {
                try {

                    ThreadUtils.sleep(100);

                    if (!isShowing() || !environment.getDataStore().getRuns().isInitialRefreshFinished() || environment.isRepairAndDefragRunning()) {
                        continue;
                    }

                    boolean hasNewModifiers;
                    synchronized (newModifiersFromOtherSystems) {
                        hasNewModifiers = !newModifiersFromOtherSystems.isEmpty();
                    }
                    if (hasNewModifiers) {
                        try {
                            rollbackOverlappingUnCommittedLocalModifiers();
                        } finally {
                            // The flush runs even when the rollback throws.
                            dataStore.flush();
                        }
                    }

                    // check if tree node data is dirty
                    if (segmentDataDirty.getAndSet(false)) {
                        try {
                            log.debug("start loading topology node data");
                            reloadTopologyNodeData();
                            log.debug("start loading modifiers");
                            loadModifiers();
                            // Only set after both loads succeed, so a failed segment load does not
                            // repaint stale menus.
                            segmentGuiDirty.set(true);
                        } catch (Exception e) {
                            log.error("Error while loading segment data in modifiers panel", e);
                        }
                    }

                    // check if modifiers data is dirty
                    if (loadModifiers && modifiersDataDirty.getAndSet(false)) {
                        loadingModifiersData.set(true);
                        try {
                            log.debug("start loading modifiers");
                            loadModifiers();
                            modifiersGuiDirty.set(true);
                        } catch (DataStoreException e) {
                            log.error("Error while loading modifiers data in modifiers panel", e);
                        } finally {
                            loadingModifiersData.set(false);
                        }
                    }
                } catch (Interruption interruption) {

                    log.debug("restarting loading of gui data");

                } catch (Exception e) {
                    log.error("Error when trying to load data for the modifiers panel", e);
                }
            }
        }
    };

    /**
     * Runs on the event thread every 100 ms and does nothing while hidden, while saving or while
     * modifier data is pending or loading. Both GUI flags can be handled in one tick.
     */
    private final Timer updateUiTimer = new Timer(100, event -> {
        if (!isShowing()) {
            return;
        }
        if (disableEvents.get()) {
            return;
        }

        if (modifiersDataDirty.get() || loadingModifiersData.get()) {
            return;
        }

        // update ui after node change
        if (segmentGuiDirty.getAndSet(false)) {
            log.debug("updating modifiers display after node change");
            // The context menu is rebuilt from the maps the update thread just replaced.
            modCreationContextMenu.init(modifiableModuleParameterFiles, modifiableTimeSeriesSets, modifiableLocations, selectedSegmentNode);
            setForecastingMode(environment.getSegmentSelection().isInForecastingMode());
            modifiersTablePanel.unselectModifier();
            log.debug("updating modifiers display");
            updateDisplay();
        }

        if (modifiersGuiDirty.getAndSet(false)) {
            log.debug("updating modifiers display");
            updateDisplay();
        }

        if (modifierEditor == null) {
            return;
        }

        // The flag stays set until the current modifier uses a StateModEditor. The cast of
        // modifierEditor relies on setModifier having built it from that same editor type.
        if (originalTimeSeriesArrayDirty.get() && currentModifier != null && currentModifier.getModifierEditorType() instanceof StateModEditor) {
            StateModEditor timeSeriesModifierEditor = (StateModEditor) modifierEditor;
            Period forecastPeriod = getForecastPeriod();
            TimeSeriesSets sets = ModifiersUtil.determineTimeSeriesSetsToReadOriginalArrays((DisplayTimeSeriesModifier) currentModifier, modifiableTimeSeriesSets.get(currentModifier.getModifierTypeId()), environment.getSystemTime());
            timeSeriesModifierEditor.updateOriginalTimeSeriesArrays(ModifiersUtil.readTimeSeriesArrays(environment.getSystemTime(), dataStore, regionConfig, environment.getSession(), modifierEditor, sets, modifiersPropertiesPanel.getPeriod(), forecastPeriod, environment.isDisplayUnitsUsed(), false), ModifiersUtil.readTimeSeriesArrays(environment.getSystemTime(), dataStore, regionConfig, environment.getSession(), modifierEditor, sets, modifiersPropertiesPanel.getPeriod(), forecastPeriod, environment.isDisplayUnitsUsed(), false));
            originalTimeSeriesArrayDirty.set(false);
        }
    });

    /**
     * The last-created descriptor is passed once and then cleared. When nothing ends up selected
     * in the table, a predefined modifier is offered instead.
     */
    private void updateDisplay() {

        ModifierDescriptor lastCreatedModifierDescriptor = modifiersEditorController.getLastCreatedModifier();
        modifiersTablePanel.setModifiers(modifiers.toArray(new Modifier[modifiers.size()]), lastCreatedModifierDescriptor, selectedSegmentNode.getDefaultModifierEditorType());
        modifiersEditorController.setLastCreatedModifier(null);
        exportButton.setEnabled(modifiersTablePanel.getSelectedModifiers() != null);
        if (modifiersTablePanel.getSelectedModifiers() == null) {
            createPreDefinedModifier();
        }
    }

    /**
     * Clears the editor area, forgets the current modifier and disposes the editor.
     */
    public void emptyModifierPanel() {
        if(log.isDebugEnabled()){
            log.debug("Empty modifiers panel");
        }

        modifierEditorPanel.removeAll();
        modifierEditorPanel.updateUI();
        currentModifier = null;
        disposeModifierEditor();
    }

    /**
     * Editors that are not Disposable keep their reference here; the next factory call replaces
     * it.
     */
    private void disposeModifierEditor() {
        if(modifierEditor==null){
            return;
        }
        if(!(modifierEditor instanceof Disposable)){
            return;
        }
        ((Disposable)modifierEditor).dispose();
        modifierEditor = null;
    }

    /**
     * Null and the modifier already shown are ignored. When the factory has no editor for the
     * type, the panel stays empty. A PeriodConsumer editor receives the modifier's enabled period
     * after setModifier.
     */
    public void setSelectedModifier(Modifier modifier) {
        if (modifier == null) {
            return;
        }

        if(currentModifier!=null&&currentModifier.getDescriptor().equals(modifier.getDescriptor())){
            return;
        }
        emptyModifierPanel();
        ModifiersEditor modifierEditorPanel = ModifierEditorFactory.getModifierEditor(modifier.getModifierEditorType());


        if (modifierEditorPanel == null){
            return;
        }
        modifierEditor = modifierEditorPanel;
        setModifier(modifier);
        if(modifierEditor instanceof PeriodConsumer){
            ((PeriodConsumer)modifierEditor).setPeriod(modifier.getEnabledPeriod());
        }

        exportButton.setEnabled(modifiersTablePanel.getSelectedModifiers() != null);
    }

    public void setLastCreatedModifier(ModifierDescriptor lastCreatedModifierDescriptor) {
        modifiersEditorController.setLastCreatedModifier(lastCreatedModifierDescriptor);
    }

    /**
     * The new editor takes its type from the given modifier, which then becomes current. The
     * existing editorPanelRunner is reused rather than rebuilt.
     */
    private void updateModifiersEditorAfterSelectionChange(Modifier modifier) {
        disposeModifierEditor();
        modifierEditor = ModifierEditorFactory.getModifierEditor(modifier.getModifierEditorType());
        this.currentModifier = modifier;
        modifiersEditorController.setModifierEditor(modifierEditor);
        ModifierEditorRunnerUtil.initPropertyPanel(modifiersPropertiesPanel, modifier, modifierEditor, modifierEditorPanel);
        // The runner built by the last setModifier must exist. The properties panel is not added
        // to the editor area again, since it is already there.
        editorPanelRunner.updateAfterSelectionChange(modifierEditor);
        ModifierEditorRunnerUtil.invokeGenericConsumers(modifiersEditorController, modifierEditor, modifier, environment, modifierDisplayConfig, selectedSegmentNode.getProperties(), selectedSegmentNode.getWorkflowDescriptor(), selectedSegmentNode.getModuleInstanceDescriptors(), timeSeriesDisplayOptions);
        editorPanelRunner.run(modifierEditor, modifier);
    }

    /**
     * Order matters. The old editor is disposed, a new editor and runner are built, the properties
     * panel goes at the top, the runner adds its components, the generic consumers are fed and
     * only then does the runner start. New modifiers clear the table selection.
     */
    private void setModifier(Modifier modifier) {
        if(log.isDebugEnabled()){
            log.debug("set new modifier "+modifier.getDescriptor());
        }
        emptyModifierPanel();
        modifierEditor = ModifierEditorFactory.getModifierEditor(modifier.getModifierEditorType());
        this.currentModifier=modifier;
        modifiersEditorController.setModifierEditor(modifierEditor);
        editorPanelRunner = ModifiersRunnerFactory.getRunner(modifierDisplayConfig, modifier, this, modifiersNodeLoader, modifiersEditorController, environment, getForecastPeriod());
        ModifierEditorRunnerUtil.initPropertyPanel(modifiersPropertiesPanel, modifier, modifierEditor, modifierEditorPanel);
        modifierEditorPanel.add(modifiersPropertiesPanel, BorderLayout.NORTH);
        editorPanelRunner.addComponentsToPanel(modifierEditor, modifierEditorPanel, modifier);
        ModifierEditorRunnerUtil.invokeGenericConsumers(modifiersEditorController, modifierEditor, modifier, this.environment, this.modifierDisplayConfig, this.selectedSegmentNode.getProperties(), this.selectedSegmentNode.getWorkflowDescriptor(), this.selectedSegmentNode.getModuleInstanceDescriptors(), this.timeSeriesDisplayOptions);
        editorPanelRunner.run(modifierEditor, modifier);
        if (modifier.isNewModifier()) {
            modifiersTablePanel.unselectModifier();
        }
        exportButton.setEnabled(modifiersTablePanel.getSelectedModifiers() != null);
    }

    /**
     * Ignored unless selection is topology based. A new segment drops any forced-visible
     * descriptor.
     */
    public void setSegment(SegmentNode nodeData) {
        if(!modifierDisplayConfig.selectionIsTopologyBased()){
            return;
        }

          alwaysVisibleModifierDescriptor = ModifierDescriptor.NONE;
          setModifiersNode(nodeData);
    }

     /**
      * Clears the UI at once and leaves loading to the update thread. Interrupting the thread lets
      * any Interruption raised by its current step restart the loop, which then sees
      * segmentDataDirty.
      */
     private void setModifiersNode(SegmentNode selectedSegmentNode) {
        this.selectedSegmentNode = selectedSegmentNode;
        splitPane.setDividerLocation(determineDividerLocation(selectedSegmentNode));
        modifiersEditorController.setModifiersNode(selectedSegmentNode);
        lastRunPeriod = getForecastPeriod();
        emptyModifierPanel();
        modCreationContextMenu.clear();
        modifiersTablePanel.emptyTabel();
        segmentDataDirty.set(true);
        updateDataThread.interrupt();
    }

    private Period getForecastPeriod() {
        return environment.getSegmentSelection().getCurrentForecastPeriod();
    }


    /**
     * Copies the loader's results for the node into the fields and pushes them into the template
     * factory, so new templates use the new node.
     */
    private void reloadTopologyNodeData() {
        modifiersNodeLoader.load(selectedSegmentNode);
        this.modifiableModuleParameterFiles = modifiersNodeLoader.getModifiableModuleParameterFiles();
        this.modifiableTimeSeriesSets = modifiersNodeLoader.getModifiableTimeSeriesSets();
        this.modifiableLocations = modifiersNodeLoader.getModifiableLocations();

        templateCreator.setModifiableModuleParameterFiles(this.modifiableModuleParameterFiles);
        templateCreator.setModifiableTimeSeriesSets(this.modifiableTimeSeriesSets);
        templateCreator.setModifiableLocations(modifiableLocations);
        templateCreator.setProperties(selectedSegmentNode.getProperties());
        templateCreator.setWorkflowDescriptor(selectedSegmentNode.getWorkflowDescriptor());
        templateCreator.setTemplateLocations(modifiersNodeLoader.getTemplateLocations());
        templateCreator.setModuleInstanceDescriptors(selectedSegmentNode.getModuleInstanceDescriptors());

    }

    /**
     * A node that hides modifiers empties the set. Otherwise the set is refilled only after
     * retrieval succeeds, so a DataStoreException leaves the previous list in place.
     */
    private void loadModifiers() throws DataStoreException {
        if (!selectedSegmentNode.showModifiers()) {
            modifiers.clear();
            return;
        }

        Modifier[] loadedModifiers = ModifiersUtil.retrieveModifiersForTopologyNode(selectedSegmentNode, dataStore, regionConfig, modifiersNodeLoader.getModifiableModuleParameterFiles(), modifiableTimeSeriesSets, modifiableLocations, false, alwaysVisibleModifierDescriptor, environment.isDisplayUnitsUsed(), modifiersNodeLoader.getTemplateLocations(), environment.getSystemTime());
        modifiers.clear();
        modifiers.addAll(Arrays.asList(loadedModifiers));
    }

    /**
     * Any pending edit is saved before a run starts.
     */
    public void runStarted() {
        saveModifier(null);
    }

    public String getTitle() {
        return MESSAGES.getString("ModifierPanel.Title");
    }

    /**
     * Selects the descriptor in the table. An invisible descriptor becomes
     * alwaysVisibleModifierDescriptor so the next load includes it, while a visible one resets it
     * to NONE; the comparison is by reference. The descriptor is then treated like a datastore
     * change, and the tab is brought forward when it sits in a JTabbedContentPane.
     */
    public void setModifierDescriptor(ModifierDescriptor modifierDescriptor) {
        if(log.isDebugEnabled()){
            log.debug("Deleting modifier " + modifierDescriptor);
        }
        modifiersTablePanel.setSelectedModifiers(new ModifierDescriptor[]{modifierDescriptor});

        ModifierDescriptor modifierDescriptor1 = modifierDescriptor.isVisible() ? ModifierDescriptor.NONE : modifierDescriptor;
        if(alwaysVisibleModifierDescriptor!=modifierDescriptor1){
            alwaysVisibleModifierDescriptor=modifierDescriptor1;
            modifiersGuiDirty.set(true);
        }
        updateModifiersData(new ModifierDescriptor[]{modifierDescriptor});
        if (!(getParent() instanceof JTabbedContentPane)) {
            return;
        }
        ((JTabbedContentPane) getParent()).setSelectedComponent(this);
    }

    /**
     * Only has an effect when called before run, which reads the config during setupGui.
     */
    public void setConfigFile(ConfigFile configFile) {
        this.configFile = configFile;
    }

}

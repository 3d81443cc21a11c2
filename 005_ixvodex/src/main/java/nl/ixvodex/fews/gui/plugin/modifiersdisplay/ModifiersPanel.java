/*
 * Hosts the modifiers display: a split pane with a table of modifiers for the selected topology
 * node (or the spatial modifier grid) above an editor area that shows one modifier with its
 * properties. Work is split over two loops: a background thread wakes every 100 ms to load node
 * data and modifiers into shared fields and raise dirty flags, and a Swing timer on the event
 * thread consumes those flags to refresh the table, creation menu and buttons. Node selection,
 * imports, saves and data store change events mostly just set flags, so loading stays off the
 * event thread. run must come first, since it wires the environment, builds the GUI and starts
 * both loops.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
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
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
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
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.WrappingLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.branofen.xing.mydoggy.plaf.ui.cmp.JTabbedContentPane;

/**
 * Each implemented interface is a callback entry point: the explorer calls run, setSegment,
 * setForecastingMode, runStarted and dispose, while editors, menus and the table call back through
 * ModifiersMainPanel methods such as saveModifier, setSelectedModifier and the updateForSelected
 * overloads.
 */
public class ModifiersPanel extends JPanel
    implements
        ModifiersMainPanel,
        FewsExplorerPlugin,
        TitleProvider,
        SegmentSelectionConsumer,
        RunStartedByUserConsumer,
        ForecastingModeConsumer,
        ModifierDescriptorConsumer,
        ConfigFileConsumer,
        StateSelectionConsumer,
        SpatialModifierModeListener {
    private static final Logger log = LogManager.getLogger();
    /**
     * Keeps per-descriptor editor settings captured at save time and the last single location the
     * user picked; both are reused when new templates are created or a saved modifier is reopened.
     */
    private final ModifierEditorSettingsInMemoryStorage                           modifierEditorSettingsInMemoryStorage  = new ModifierEditorSettingsInMemoryStorage();
    /**
     * Display configuration file; stays null unless setConfigFile ran first or run finds one, and
     * ModifierDisplayConfig is then built from whatever value is here.
     */
    private ConfigFile                                                            configFile                             = null;
    private JButton                                                               rerunButton                            = null;
    private JButton                                                               exportButton                           = null;
    /**
     * Modifiable module parameter files for the current node, replaced wholesale by
     * reloadTopologyNodeOrSpatialModifierData; it is null until the first node load finishes.
     */
    private Map<String, List<ConfigFile>>                                         modifiableModuleParameterFiles         = null;
    /**
     * Set by the event thread when the node, spatial mode or imported data changes; the data
     * thread clears it with getAndSet and then reloads node data and modifiers.
     */
    private final AtomicBoolean                                                   segmentDataDirty                       = new AtomicBoolean( false );
    /**
     * Set after saves and change events; the data thread clears it and reloads only the modifiers,
     * and only while loadModifiers is true.
     */
    private final AtomicBoolean                                                   modifiersDataDirty                     = new AtomicBoolean( false );
    /**
     * True while the data thread is reloading modifiers, so the UI timer skips its tick instead of
     * showing a half-filled set.
     */
    private final AtomicBoolean                                                   loadingModifiersData                   = new AtomicBoolean( false );
    /**
     * Raised by the data thread (or a descriptor change) when modifiers were reloaded; the UI
     * timer clears it and calls updateDisplay on the event thread.
     */
    private final AtomicBoolean                                                   modifiersGuiDirty                      = new AtomicBoolean( false );
    /**
     * Raised after a full node reload; the UI timer clears it, re-initialises the creation menu
     * from the new modifiable data, then refreshes the display.
     */
    private final AtomicBoolean                                                   segmentGuiDirty                        = new AtomicBoolean( false );
    /**
     * Modifier types that get a shortcut button, read from the display config; index i here must
     * match index i in createModifierShortCutButtons, because enableButtons walks both lists
     * together.
     */
    private       ArrayList<ModifierType>                                         createModifierButtons                  = new ArrayList<ModifierType>();
    private final ArrayList<JButton>                                              createModifierShortCutButtons          = new ArrayList<JButton>();
    private       ModifierPanelArgumentsParser                                    modifierPanelArgumentsParser           = null;
    /**
     * Common preferred or minimum size for the panel's buttons, scaled for screen resolution.
     */
    private final Dimension                                                       buttonSize                             = new Dimension( SwingUtils.scale( 100 ), SwingUtils.scale( 25 ) );
    private static final Messages                                                 MESSAGES                               = Messages.initLanguage( ModifiersPanel.class.getPackage().getName(), "messages" );
    private       ModifierDisplayConfig                                           modifierDisplayConfig                  = null;
    /**
     * The modifier shown in the editor; volatile because it is written on the event thread and
     * read by the UI timer and the save methods.
     */
    private volatile Modifier                                                     currentModifier                        = null;
    /**
     * Shared with the table and properties panel as viewers; it carries the node, editor, state
     * selection and the last created modifier between them.
     */
    private       ModifiersEditorController                                       modifiersEditorController              = null;
    private       ModifiersTemplateFactory                                        templateCreator                        = null;
    private TimeSeriesDisplayOptions                                              timeSeriesDisplayOptions               = TimeSeriesDisplayOptions.NONE;
    /**
     * Raised for the duration of a save so that change events caused by the save itself are
     * dropped in updateModifiersData and the UI timer pauses.
     */
    private final AtomicBoolean                                                   disableEvents                          = new AtomicBoolean( false );
    /**
     * Last layout applied by addComponentsToPanel; false matches the split-pane layout that
     * setupGui builds, so a node that shows the overview causes no relayout.
     */
    private       boolean                                                         previousValueHideModifiersPanel        = false;
    private final JSplitPane                                                      splitPane                              = new JSplitPane();
    private final JPanel                                                          modifierEditorPanel                    = new JPanel( new BorderLayout() );
    private final JButton                                                         createModButton                        = new JButton( MESSAGES.getString( "CreateModifierButton.Name" ) );
    private       ModifierCreationContextMenu                                     modCreationContextMenu                 = null;
    private       ModifiersTablePanel                                             modifiersTablePanel                    = null;
    private       ModifiersPropertiesPanel                                        modifiersPropertiesPanel               = null;
    /**
     * Cleared by dispose; the data thread loop runs while it is true.
     */
    private volatile boolean                                                      alive                                  = true;
    private FastDateFormat                                                        dateFormat                             = null;
    /**
     * Node to restore when spatial modifier mode is switched off; also where setSegment parks a
     * node chosen while spatial mode is on.
     */
    private SegmentNode                                                           oldSelectedSegmentNode                 = SegmentNode.NONE;
    private SegmentNode                                                           selectedSegmentNode                    = SegmentNode.NONE;
    private FewsEnvironment                                                       environment                            = null;
    private RegionConfig                                                          regionConfig                           = null;
    private DataStore                                                             dataStore                              = null;
    private ModifiersEditor                                                       modifierEditor                         = null;
    private boolean                                                               forecastingMode                        = false;
    private SegmentRunner                                                         segmentRunner                          = null;
    /**
     * When false, the data thread skips modifiers-only reloads, but a node change still loads
     * modifiers as part of the segment reload.
     */
    private boolean                                                               loadModifiers                          = true;
    /**
     * Modifiable time series sets per modifier type id for the current node; starts empty and is
     * replaced by each node reload.
     */
    private Map<String, TimeSeriesSets>                                           modifiableTimeSeriesSets               = new HashMap<String, TimeSeriesSets>( 0 );
    private Map<ModifierType, ModifiableLocations>                                modifiableLocations                    = new HashMap<ModifierType, ModifiableLocations>( 0 );
    private ModifiersEditorPanelRunner                                            editorPanelRunner                      = null;
    /**
     * Set by the task run completed listener; the UI timer then re-reads the original arrays shown
     * by a state modifier editor and clears it.
     */
    private final AtomicBoolean                                                   originalTimeSeriesArrayDirty           = new AtomicBoolean( false );
    /**
     * Forecast period captured when a node is selected; used for templates created by
     * createPreDefinedModifier.
     */
    private Period                                                                lastRunPeriod                          = null;
    private ModifiersNodeLoader                                                   modifiersNodeLoader                    = null;
    /**
     * A descriptor that must stay listed even though it is not visible, set by
     * setModifierDescriptor; NONE means no such descriptor.
     */
    private ModifierDescriptor                                                    alwaysVisibleModifierDescriptor        = ModifierDescriptor.NONE;
    /**
     * Concurrent set because the data thread clears and refills it while the event thread copies
     * it to an array for the table and the editor consumers.
     */
    private final Set<Modifier>                                                   modifiers                              = Collections.newSetFromMap( new ConcurrentHashMap<Modifier, Boolean>() );
    /**
     * Queue of descriptor sets from other users or sessions, one set per change event; every
     * access is synchronized on the list itself, since events and the data thread touch it from
     * different threads.
     */
    private final LinkedList<Set<ModifierDescriptor>>                             newModifiersFromOtherSystems           = new LinkedList<Set<ModifierDescriptor>>();

    /**
     * Opens the creation menu just below the create button and clears the table selection so the
     * new modifier is not mixed with a selected one.
     */
    private final ActionListener       createModButtonActionListener             = event -> {
                                                                                         modCreationContextMenu.show(
                                                                                             createModButton,
                                                                                             createModButton.getX(),
                                                                                             createModButton.getY() + createModButton.getHeight() );
                                                                                         modifiersTablePanel.unselectModifier();
                                                                                     };
    /**
     * Created here but only started at the end of initialize, so the fields it uses are set before
     * it runs.
     */
    private final Thread               updateDataThread                          = ThreadUtils.newThread( "_ModifiersPanel", this::updateDataRunnable );
    private final ActionListener       selectAutoCalibratedModifierActionListener = event -> selectCurrentModifier();
    /**
     * One-element holder handed to the editor consumers on selection changes; the same array is
     * reused across those calls, while setModifier passes a fresh one each time.
     */
    private Thread[]                    autoCalibrationThreadPlaceholder           = new Thread[1];
    /**
     * Fires every 100 ms on the event thread and turns the flags raised by the data thread into
     * GUI updates.
     */
    private final Timer                 updateUiTimer                              = new Timer( 100, event -> {

                                                                                              // Nothing is refreshed while the panel is hidden;
                                                                                              // the flags stay raised, so the update happens once
                                                                                              // it is shown.
                                                                                              if ( !isShowing() ) return;

                                                                                              if ( disableEvents.get() ) return;

                                                                                              // Waits while modifier data is pending or loading,
                                                                                              // so the table is never filled from a set that is
                                                                                              // being cleared and refilled.
                                                                                              if ( modifiersDataDirty.get() || loadingModifiersData.get() ) return;

                                                                                              // getAndSet consumes the flag, so one node reload
                                                                                              // leads to exactly one menu re-init and display
                                                                                              // refresh.
                                                                                              if ( segmentGuiDirty.getAndSet( false ) ) {

                                                                                                  log.debug( "updating modifiers display after node change" );
                                                                                                  modCreationContextMenu.init(
                                                                                                      modifiableModuleParameterFiles,
                                                                                                      modifiableTimeSeriesSets,
                                                                                                      modifiableLocations,
                                                                                                      selectedSegmentNode );
                                                                                                  // Goes through setForecastingMode because that also
                                                                                                  // runs enableButtons, which depends on the menu
                                                                                                  // state just initialised above.
                                                                                                  setForecastingMode( environment.getSegmentSelection().isInForecastingMode() );
                                                                                                  modifiersTablePanel.unselectModifier();

                                                                                                  log.debug( "updating modifiers display" );
                                                                                                  updateDisplay();
                                                                                              }

                                                                                              // A refresh can run twice in one tick when both
                                                                                              // flags were raised; the second call just redraws
                                                                                              // the same set.
                                                                                              if ( modifiersGuiDirty.getAndSet( false ) ) {

                                                                                                  log.debug( "updating modifiers display" );
                                                                                                  updateDisplay();
                                                                                              }

                                                                                              // The original-array refresh below needs an open
                                                                                              // editor; without one the flag stays set until an
                                                                                              // editor appears.
                                                                                              if ( modifierEditor == null ) return;

                                                                                              // Only a state modifier editor showing a time series
                                                                                              // modifier re-reads its original arrays after a task
                                                                                              // run; other editors ignore the flag.
                                                                                              if ( originalTimeSeriesArrayDirty.get()
                                                                                                  && currentModifier != null
                                                                                                  && modifierEditor instanceof StateModEditor ) {

                                                                                                  StateModEditor stateModEditor = (StateModEditor) modifierEditor;
                                                                                                  Period forecastPeriod = getForecastPeriod();
                                                                                                  // Works out which sets to read from the modifier,
                                                                                                  // the modifiable sets of its type and the system
                                                                                                  // time, then reads arrays for the properties period
                                                                                                  // and the forecast period.
                                                                                                  TimeSeriesSets sets = ModifiersUtil.determineTimeSeriesSetsToReadOriginalArrays(
                                                                                                      (DisplayTimeSeriesModifier) currentModifier,
                                                                                                      modifiableTimeSeriesSets.get( currentModifier.getModifierTypeId() ),
                                                                                                      environment.getSystemTime() );
                                                                                                  // Both arguments are built with identical calls, so
                                                                                                  // the editor receives two separate reads of the same
                                                                                                  // sets and periods.
                                                                                                  stateModEditor.updateOriginalTimeSeriesArrays(
                                                                                                      ModifiersUtil.readTimeSeriesArrays(
                                                                                                          environment.getSystemTime(),
                                                                                                          dataStore,
                                                                                                          regionConfig,
                                                                                                          environment.getSession(),
                                                                                                          stateModEditor,
                                                                                                          sets,
                                                                                                          modifiersPropertiesPanel.getPeriod(),
                                                                                                          forecastPeriod,
                                                                                                          environment.isDisplayUnitsUsed(),
                                                                                                          false ),
                                                                                                      ModifiersUtil.readTimeSeriesArrays(
                                                                                                          environment.getSystemTime(),
                                                                                                          dataStore,
                                                                                                          regionConfig,
                                                                                                          environment.getSession(),
                                                                                                          stateModEditor,
                                                                                                          sets,
                                                                                                          modifiersPropertiesPanel.getPeriod(),
                                                                                                          forecastPeriod,
                                                                                                          environment.isDisplayUnitsUsed(),
                                                                                                          false ) );
                                                                                                  // Cleared only after the editor got the new arrays;
                                                                                                  // if the read throws, the flag stays set and the
                                                                                                  // next tick tries again.
                                                                                                  originalTimeSeriesArrayDirty.set( false );
                                                                                              }
                                                                                          } );

    /**
     * Called from the auto-calibration action listener: it opens the table's modifier of the open
     * editor's type, and does nothing when no editor is open or the table has none.
     */
    private void selectCurrentModifier() {
        if ( modifierEditor == null ) return;

        Modifier modifier = modifiersTablePanel.getModifier( modifierEditor.getEditorType() );
        if ( modifier == null ) return;
        setModifier( modifier );
    }

    /**
     * Body of the data thread: each pass sleeps 100 ms, processes rollbacks, then a pending node
     * reload and then a pending modifiers reload. Errors are logged and the loop goes on, so one
     * failed load never stops later ones.
     */
    private void updateDataRunnable() {
        while ( alive ) {
            try {
                ThreadUtils.sleep( 100L );
                // Skips the pass while the panel is hidden, the runs are still on their first
                // refresh, or repair and defragmentation run; the dirty flags stay set and are
                // handled later.
                if ( !isShowing() || !environment.getDataStore().getRuns().isInitialRefreshFinished()||environment.isRepairAndDefragRunning() ) continue;
                // The data store is flushed even when the rollback throws, so deletions already
                // made are written.
                if ( !newModifiersFromOtherSystems.isEmpty() ) {
                    try {
                        rollbackOverlappingUnCommittedLocalModifiers();
                    } finally {
                        dataStore.flush();
                    }
                }

                // A node change reloads the node's modifiable data first, because loadModifiers
                // reads the maps that this reload replaces.
                if ( segmentDataDirty.getAndSet( false ) ) {
                    try {
                        log.debug( "start loading topology node or spatial modifier mode data" );
                        reloadTopologyNodeOrSpatialModifierData();
                        log.debug( "start loading modifiers" );                                                        
                        loadModifiers();
                        segmentGuiDirty.set( true );
                    } catch ( Exception e ) {
                        log.error( "Error while loading segment data in modifiers panel %s", e );
                    }
                }
                // Placed after the node reload, so disabling modifier loading only stops
                // modifiers-only reloads.
                if ( !loadModifiers ) continue;
                if ( modifiersDataDirty.getAndSet( false ) ) {
                    // Raised before and cleared in finally, so the UI timer cannot be left waiting
                    // on a failed load.
                    loadingModifiersData.set( true );
                    try {
                        log.debug( "start loading modifiers" );                                                
                        loadModifiers();
                        modifiersGuiDirty.set( true );
                    } catch ( DataStoreException e ) {
                        log.error( "Error while loading modifiers data in modifiers panel %s", e );
                    } finally {
                        loadingModifiersData.set( false );
                    }
                }
            } catch ( Interruption e ) {
                // whoops, force a data reload
                log.debug( "restarting loading of gui data" );
            } catch ( Exception e ) {
                log.error( "Error when trying to load data for the modifiers panel %s", e );
            }
        }
    }

    /**
     * Forwards the state selection to the controller, which passes it on to the viewers and
     * editor.
     */
    @Override
    public void setStateSelection( StateSelection selection ) {
        modifiersEditorController.setStateSelection( selection );
    }

    @Override
    public void setLastSelectedLocation( Location location ) {
        modifierEditorSettingsInMemoryStorage.setLastSelectedLocation( location );
    }

    /**
     * Takes one queued set of descriptors per call, keeps those that are committed and come from
     * another session, and removes local modifiers that overlap them; the GUI is refreshed only
     * when something was removed.
     */
    private void rollbackOverlappingUnCommittedLocalModifiers() {
        // Region configuration can switch this behaviour off; the method then returns before
        // taking anything from the queue.
        if ( !regionConfig.getModifierTypes().isRollbackOverlappingMods() ) return;

        Set<ModifierDescriptor> newModifiers;
        synchronized ( newModifiersFromOtherSystems ) {
            // pollFirst under the lock takes the oldest set; with three sets queued, three passes
            // of the data thread are needed to process them all.
            newModifiers = newModifiersFromOtherSystems.pollFirst();
        }
        if ( newModifiers == null ) return;
        SystemActivityDescriptor session = environment.getSession();
        Set<ModifierDescriptor> uncommittedLocal = new HashSet<ModifierDescriptor>();
        for ( ModifierDescriptor descriptor : newModifiers ) {
            // Despite the variable's name, kept descriptors are committed ones from another
            // session; uncommitted descriptors and those from this session are skipped.
            if ( !descriptor.isCommitted() || descriptor.getSystemActivityDescriptor().fastEquals( session ) ) continue;
            uncommittedLocal.add( descriptor );
        }

        if ( uncommittedLocal.isEmpty() ) return;

        if ( rollbackOverlappingUncommittedModifiers( uncommittedLocal ) ) modifiersGuiDirty.set( true );
    }

    /**
     * Loads the local candidates, collects those that overlap any of the given descriptors, and
     * deletes each one; returns true when at least one was deleted.
     */
    private boolean rollbackOverlappingUncommittedModifiers( Set<ModifierDescriptor> newModifiers ) {
        Modifier[] uncommittedModifiers = getUncommittedModifiersForRollback();
        Set<Modifier> retrievedBySystem = new HashSet<Modifier>();
        retrieveOverlappingModifiers( newModifiers, uncommittedModifiers, retrievedBySystem );
        boolean anyRolledBack = false;
        for ( Modifier modifier : retrievedBySystem ) {
            log.info(
                "Rolling back overlapping uncommitted modifier %s,  creator %s,   creation time %s",
                modifier.getDescriptor(),
                modifier.getDescriptor().getCreatorUserId(),
                dateFormat.format( modifier.getDescriptor().getCreationTime() ) );
            assert modifier.getDescriptor().getSynchLevel() != 5;
            anyRolledBack = true;
            rollbackOverlappingUncommitedModifier( newModifiers, modifier );
        }
        return anyRolledBack;
    }

    /**
     * Deletes one local modifier, and its time series only when no incoming descriptor is the
     * modifier itself or the one it was derived from. Example: a time series modifier whose
     * originating committed descriptor is in newModifiers is deleted with deleteTimeSeries false.
     */
    private void rollbackOverlappingUncommitedModifier( Set<ModifierDescriptor> newModifiers,
                                                        Modifier modifier ) {
        // Only time series modifiers have time series to delete; other kinds start and stay false.
        boolean deleteTimeSeries = modifier instanceof DisplayTimeSeriesModifier;

        for ( ModifierDescriptor other : newModifiers ) {

            // A descriptor equal to the modifier's own means the same modifier came back from the
            // other system, so its time series are kept.
            if ( other.fastEquals( modifier.getDescriptor() ) ) {
                deleteTimeSeries = false;
                continue;
            }

            ModifierDescriptor descriptorOriginatingCommittedModifier = modifier.getDescriptor().getDescriptorOriginatingCommittedModifier();

            if ( descriptorOriginatingCommittedModifier != null && descriptorOriginatingCommittedModifier.fastEquals( other ) ) {
                deleteTimeSeries = false;
            }
        }

        ModifiersUtil.deleteModifiers( dataStore, environment.getRegionConfig(), new Modifier[] { modifier }, deleteTimeSeries );
    }

    /**
     * Every incoming descriptor is loaded as a modifier and checked against every local candidate;
     * descriptors that cannot be loaded are skipped.
     */
    private void retrieveOverlappingModifiers( Set<ModifierDescriptor> newModifiers,
                                               Modifier[] uncommittedModifiersToRollback,
                                               Set<Modifier> retrievedBySystem ) {
        for ( ModifierDescriptor other : newModifiers ) {
            Modifier modifierFromOtherSystem = ModifiersUtil.getModifier(
                other,
                dataStore,
                regionConfig,
                environment.getSystemTime(),
                environment.getDateFormat() );

            if ( modifierFromOtherSystem == null ) continue;

            for ( Modifier modifier : uncommittedModifiersToRollback ) {
                retrieveModifiersWhichOverlapWithNewModifierFromOtherUser(
                    retrievedBySystem,
                    modifierFromOtherSystem,
                    modifier );
            }
        }
    }

    /**
     * Builds the local candidates from descriptors with synch level 98, keeping only loaded,
     * visible modifiers.
     */
    private Modifier[] getUncommittedModifiersForRollback() {
        ModifierDescriptor[] uncommittedRunModifiers = dataStore.getRuns().getModifierDescriptors().getBySynchLevel( 98 );

        Modifier[] modifiers = new Modifier[uncommittedRunModifiers.length];
        for ( int i = 0; i < modifiers.length; i++ ) {
            Modifier modifier = ModifiersUtil.getModifier(
                uncommittedRunModifiers[i],
                dataStore,
                regionConfig,
                environment.getSystemTime(),
                environment.getDateFormat() );

            // Slots of modifiers that failed to load or are hidden stay null and are dropped by
            // removeNull below.
            if ( modifier != null && modifier.getDescriptor().isVisible() ) modifiers[i] = modifier;

        }
        return (Modifier[]) Modifier.clasz.removeNull( modifiers );
    }

    /**
     * A local modifier overlaps a new one when both have the same editor type, both are location
     * attribute or both are time series modifiers, and retaining the local modifier's locations in
     * the new modifier's locations leaves at least one location.
     */
    private static void retrieveModifiersWhichOverlapWithNewModifierFromOtherUser( Set<Modifier> retrievedByOtherSystem,
                                                                                   Modifier newModifier,
                                                                                   Modifier uncommittedModifier ) {
        // Candidate entries can be null, so they are skipped here.
        if ( uncommittedModifier == null ) return;

        if ( uncommittedModifier.getModifierEditorType() != newModifier.getModifierEditorType() ) return;

        if ( newModifier instanceof DisplayLocationAttributeModifier && uncommittedModifier instanceof DisplayLocationAttributeModifier ) {
            DisplayLocationAttributeModifier newLAModifier = (DisplayLocationAttributeModifier) newModifier;
            Locations committedModifierLocations = ( (DisplayLocationAttributeModifier) uncommittedModifier ).getLocations();
            if ( !newLAModifier.getLocations().retainAll( committedModifierLocations ).isEmpty() ) {
                retrievedByOtherSystem.add( uncommittedModifier );
            }
        }
        if ( newModifier instanceof DisplayTimeSeriesModifier && uncommittedModifier instanceof DisplayTimeSeriesModifier ) {
            DisplayTimeSeriesModifier newTsModifier = (DisplayTimeSeriesModifier) newModifier;
            Locations committedModifierLocations = ( (DisplayTimeSeriesModifier) uncommittedModifier ).getLocations();
            if ( !newTsModifier.getLocations().retainAll( committedModifierLocations ).isEmpty() ) {
                retrievedByOtherSystem.add( uncommittedModifier );
            }
        }
    }

    @Override
    public void enableLoadingModifiers( final boolean loadModifiers ) {
        this.loadModifiers = loadModifiers;
    }

    /**
     * Opens a template for the node's default editor type, or the type from the panel arguments
     * when the node has none. A parameter is preset only when the type's sets hold exactly one:
     * parameters [A] give A, [A, B] give null.
     */
    private void createPreDefinedModifier() {
        modifiersEditorController.setLastCreatedModifier( null );

        // The node default wins over the panel arguments; NONE means the node has no default.
        ModifierType type = selectedSegmentNode.getDefaultModifierEditorType() != ModifierEditorType.NONE
            ? selectedSegmentNode.getDefaultModifierEditorType()
            : modifierPanelArgumentsParser.getModifierEditorType();

        final TimeSeriesSets sets;
        final Parameter parameter;
        if ( modifiableTimeSeriesSets.containsKey( type.getId() ) ) {
            sets = modifiableTimeSeriesSets.get( type.getId() );
            parameter = sets.getParameters().size() == 1 ? sets.getParameters().get( 0 ) : null;
        } else {
            sets = null;
            parameter = null;
        }

        // Time zero comes from the node and system time, and the period from lastRunPeriod, which
        // was captured when the node was selected.
        final long timeZeroForSegmentNode = InteractiveForecastingUtil.getTimeZeroForSegmentNode( selectedSegmentNode, environment.getSystemTime() );
        Modifier modifier = templateCreator.createTemplate( type, sets, parameter, timeZeroForSegmentNode , lastRunPeriod, modifierEditorSettingsInMemoryStorage.getLastSelectedLocation() );
        if ( modifier != null ) {
            // Marked as not created by the user, since it is opened automatically rather than by a
            // user action.
            modifier.setCreatedByUser( false );
            setModifier( modifier );
        } else {
            log.warn( "It was not possible to create a template for modifiertype:" + selectedSegmentNode.getDefaultModifierEditorType().getId() );
        }
    }

    /**
     * Creates a modifier of the given type, with the sets for that type filtered by
     * getFilteredSets and the given parameter; an existing modifier is opened instead where
     * selectExistingModifier finds one, and spatial types only produce a warning.
     */
    public void createModifier( String modifierTypeId,
                                String timeSeriesSetsParameterId ) {
        final TimeSeriesSets sets = modifiableTimeSeriesSets.get( modifierTypeId );
        final Parameter parameter = regionConfig.getParameters().get( timeSeriesSetsParameterId );
        final ModifierType modifierType = regionConfig.getModifierTypes().getModifierType( modifierTypeId );

        if ( selectExistingModifier( modifierType ) ) return;
        if ( !creationPossible( modifierType ) ) return;

        // Time zero is taken from the segment selection for the current node, not from the node's
        // own properties as in createPreDefinedModifier.
        long timeZeroForNode = environment.getSegmentSelection().getTimeZeroForNode( selectedSegmentNode );
        setModifier( templateCreator.createTemplate(
            modifierType,
            getFilteredSets(modifierType, sets, parameter, modifierEditorSettingsInMemoryStorage.getLastSelectedLocation() ),
            parameter,
            timeZeroForNode,
            getForecastPeriod(), modifierEditorSettingsInMemoryStorage.getLastSelectedLocation()));
    }


    /**
     * Is called as listener. Editor is of type time series.
     */
    @Override
    public void updateForSelected( Locations locations ) {
        // Expects an open editor, since its type decides which template is built; a null editor
        // here throws.
        ModifierType editorType = modifierEditor.getEditorType();

        // Time series runner: one template per selection, with one set per selected location for
        // the parameters of the runner's selected parameter.
        if ( editorPanelRunner instanceof TimeSeriesEditorRunner ) {

            modifiersTablePanel.unselectModifier();

            TimeSeriesSets timeSeriesSets = ( (TimeSeriesEditorRunner) editorPanelRunner ).getTimeSeriesSetsForSelectedParameter();

            // Limits the modifiable sets of the editor type to the parameters of the runner's
            // selected parameter before splitting them per location.
            TimeSeriesSets filteredTimeSeriesSets = ModifiersUtil.getTimeSeriesSets(
                modifiableTimeSeriesSets.get( editorType.getId() ),
                timeSeriesSets.getParameters() );
            updateModifiersEditorAfterSelectionChange(
                templateCreator.createTimeSeriesModifierTemplate(
                    editorType,
                    filteredTimeSeriesSets.createTimeSeriesSetPerLocation( locations, environment.getSystemTime() ),
                    getForecastPeriod(),
                    environment.getSystemTime() ) );
            // Only a single selected location is remembered; selecting several leaves the last
            // remembered one as it was.
            if ( locations.size() == 1 ) {
                modifierEditorSettingsInMemoryStorage.setLastSelectedLocation( locations.getFirst() );
            }
        }
        // Parameters runner: a parameter template for the first selected location in the only
        // template config file.
        if ( editorPanelRunner instanceof ParametersEditorRunner ) {
            modifiersTablePanel.unselectModifier();
            Map configFiles = ( (ParametersEditorRunner) editorPanelRunner ).getTemplateLocations();
            // Exactly one template config file is supported; zero or several make the call throw.
            if ( configFiles.size() != 1 )
                throw new RuntimeException( "unsupported configuration found" );

            long timeZeroForNode = environment.getSegmentSelection().getTimeZeroForNode( selectedSegmentNode );
            updateModifiersEditorAfterSelectionChange(
                templateCreator.createParameterModifierTemplate(
                    editorType,
                    (ConfigFile) configFiles.keySet().iterator().next(),
                    locations.getFirst(),
                    timeZeroForNode,
                    getForecastPeriod() ) );
        }
    }


    /**
     * Selection by module instance descriptors has no effect in this panel.
     */
    public void updateForSelected( ModuleInstanceDescriptors moduleInstanceDescriptors ) {
        //not implemented yet
    }

    /**
     * Is called as listener. Editor is of type ModifiablefFieldsEditor.
     */
    @Override
    public void updateForSelected( ConfigFile configFile ) {
        // Rebuilds a parameter template for the chosen config file using the open editor's type;
        // as with the locations overload, an open editor is required.
        ModifierType editorType = modifierEditor.getEditorType();
        modifiersTablePanel.unselectModifier();

        long timeZeroForNode = environment.getSegmentSelection().getTimeZeroForNode( selectedSegmentNode );
        updateModifiersEditorAfterSelectionChange(
            templateCreator.createParameterModifierTemplate(
                editorType,
                configFile,
                timeZeroForNode,
                getForecastPeriod() ) );
    }

    /**
     * Order matters here: the environment fields are needed by setupGui, setupGui creates the
     * table panel used by initialize, and the node loader must exist before setSegment raises the
     * flag that makes the data thread use it.
     */
    @Override
    public void run( FewsEnvironment environment,
                     String parameters ) {
        // Every later method reads the environment, so a null one is rejected right away.
        if ( environment == null ) throw new IllegalArgumentException( "environment == null" );
        this.environment = environment;
        regionConfig = environment.getRegionConfig();
        dataStore = environment.getDataStore();
        dateFormat = environment.getDateFormat().duplicate();         
        // A file passed in through setConfigFile before run wins; otherwise one is looked up, and
        // when none is found the field stays null.
        if ( configFile == null ) {
            try {
                configFile = FewsGuiUtil.getObsoleteDisplayConfigFile( environment, null, ModifiersPanel.class );
            } catch ( FileNotFoundException e ) { // NOSONAR
                // ignore
            }
        }
        templateCreator = new ModifiersTemplateFactory(
            environment.getDataStore().getConfig(),
            regionConfig,
            environment.getDateFormat() );
        modifiersEditorController = new ModifiersEditorController( environment );
        modifierPanelArgumentsParser = new ModifierPanelArgumentsParser( parameters, regionConfig );
        setupGui();
        initialize();

        modifiersNodeLoader = new ModifiersNodeLoader( environment );

        SegmentSelection segmentSelection = environment.getSegmentSelection();

        // With a predefined workflow, a virtual node is selected and shown, and the topology tab
        // is not opened automatically.
        if ( modifierPanelArgumentsParser.initForPreDefinedWorkflow() ) {
            SegmentNode virtualNode = Topology.createVirtualNode( modifierPanelArgumentsParser.getWorkflowDescriptor() );
            segmentSelection.setSelectedSegment( virtualNode, false );
            setSegment( virtualNode );
            return;
        }

        // Topology-based display: the current selection is shown when there is one; otherwise the
        // user is pointed at the topology panel below.
        if ( modifierDisplayConfig.selectionIsTopologyBased() ) {
            if ( segmentSelection == null ) return;
            SegmentNode selectedSegmentNode = segmentSelection.getSelectedSegment();
            if ( selectedSegmentNode != SegmentNode.NONE ) setSegment( selectedSegmentNode );
        }

        autoOpenTopologyPanel( environment );
    }

    /**
     * select the topology tab if there is no segment selected
     * @param environment the FewsEnvironment
     */
    private void autoOpenTopologyPanel( FewsEnvironment environment ) {
        if ( environment.getSegmentSelection().getSelectedSegment() != SegmentNode.NONE ) return;
        List<Component> displays = environment.getAllDisplays();
        Component component = null;
        // When several displays are topology dialogs, the last one in the list is shown.
        for ( Component display : displays ) {
            if ( display instanceof SegmentSelectionDialog ) component = display;
        }
        if ( component != null ) environment.getDockingDisplays().showComponent( component );

        String warning = MESSAGES.getString( "Warning.noSelection" );
        JLabel warningLabel = new JLabel( warning );
        modifierEditorPanel.add( warningLabel, BorderLayout.NORTH );
    }

    /**
     * Saves the current location attribute modifier for several nodes at once. It collects the
     * modifiable locations of those nodes and the existing modifiers of the same type touching
     * them; with no match the current modifier is saved for the collected locations, otherwise it
     * is first merged with the matches.
     */
    public void saveLocationAttributeModForMultipleSegments( final SegmentNode[] segmentNodes ) {
        // Only a location attribute modifier can be spread over several nodes, so other kinds
        // throw.
        if ( !( currentModifier instanceof DisplayLocationAttributeModifier ) ) throw new IllegalStateException( "this.currentModifier not instanceof DisplayLocationAttributeModifier" );

        HashMap<ModifierType, ModifiableLocations> map = ModifiersUtil.getModifiableLocations( currentModifier.getModifierEditorType() );
        // When the editor type has no modifiable locations there is nothing to save.
        if ( map.isEmpty() ) return;
        assert ( map.size() < 2 );
        final ModifiableLocations modifiableLocations = new ModifiableLocations( map );
        // A one-entry map, so the retrieval below only returns modifiers of the current editor
        // type.
        final Map<ModifierType, ModifiableLocations> modifiableLocationsForCurrentModifier = new HashMap<ModifierType, ModifiableLocations>( 1 );
        modifiableLocationsForCurrentModifier.put( currentModifier.getModifierEditorType(), modifiableLocations );
        Modifier[] modifiers = ModifiersUtil.retrieveLocationAttributeModifiers(
            dataStore,
            regionConfig,
            modifiersNodeLoader.getModifiableModuleParameterFiles(),
            modifiableLocationsForCurrentModifier,
            false,
            alwaysVisibleModifierDescriptor,
            modifiersNodeLoader.getTemplateLocations(),
            environment.getDateFormat() );

        ModuleConfigQuickScanner configScanner = dataStore.getConfig().getModuleConfigQuickScanner();

        final ArrayList<Location> locationsForLocationAttributeModifier = new ArrayList<Location>();
        List<DisplayLocationAttributeModifier> matchingModifiers = new ArrayList<DisplayLocationAttributeModifier>( modifiers.length );

        try {
            for ( SegmentNode segmentNode : segmentNodes ) {
                final Locations locationsOfSegmentNode = configScanner.getAttributeLocations(
                    segmentNode.getProperties(),
                    segmentNode.getWorkflowDescriptor(),
                    segmentNode.getModuleInstanceDescriptors(),
                    environment.getRegionConfig() );

                // Only locations of the node that are modifiable for this type are collected.
                locationsOfSegmentNode.forEachWhere( modifiableLocations::contains, locationsForLocationAttributeModifier::add );

                for ( Modifier modifier : modifiers ) {
                    DisplayLocationAttributeModifier locationModifier = (DisplayLocationAttributeModifier) modifier;
                    assert locationModifier.getMergedDescriptors().length < 1;

                    // A modifier is matched when it shares any location with the node's locations.
                    if ( locationModifier.getLocations().containsAny( (UnmodifiableList) locationsOfSegmentNode ) ) {
                        matchingModifiers.add( (DisplayLocationAttributeModifier) modifier );
                    }
                }
            }

        } catch ( DataStoreException e ) {
            throw new RuntimeException( e ); // NOSONAR
        }

        // With no matching modifier, the normal save path saves the current modifier for the
        // collected locations, with its own permission checks.
        if ( matchingModifiers.isEmpty() ) {
            saveModifier( null, LocationUtils.asList( locationsForLocationAttributeModifier ) );
            return;
        }

        // The current modifier is merged with all matches and the merged result is saved for the
        // collected locations.
        saveLocationAttributeModForMultipleSegments(
            ( (DisplayLocationAttributeModifier) this.currentModifier ).merge(
                (DisplayLocationAttributeModifier[]) DisplayLocationAttributeModifier.clasz.newArrayFrom( matchingModifiers ) ),
            LocationUtils.asList( locationsForLocationAttributeModifier ) );
    }

    /**
     * Same save sequence as saveModifier but for a supplied modifier and without the
     * modifyingIsAllowed check.
     */
    private void saveLocationAttributeModForMultipleSegments( Modifier newModifier,
                                                              Locations locations ) {

        // Raised before any write so that the store change events this save causes are ignored;
        // the finally block always lowers it.
        disableEvents.set( true );
        try {
            ModifierEditorSettings modifierEditorSettings = getModifierEditorSettingsFromEditor();

            SaveModifiersResult result = ModifiersUtil.saveModifier(
                WhatIfScenarioDescriptor.NONE,
                environment.getSession(),
                environment.getDataStore(),
                regionConfig,
                null,
                locations,
                modifierEditor,
                newModifier,
                modifiersPropertiesPanel.getValidTime(),
                modifiersPropertiesPanel.getUserDefinedName(),
                modifiersPropertiesPanel.getUserDefinedPriority(),
                modifiersPropertiesPanel.getPeriod().getStartTime(),
                modifiersPropertiesPanel.getPeriod().getEndTime(),
                environment.isDisplayUnitsUsed(),
                environment.getSystemTime(),
                modifiersPropertiesPanel.getUserDefinedDescriptionsValues() );

            // Nothing saved means no commit, no settings and no reload request; the return also
            // skips the dirty flag after the finally block.
            if ( result == null || result.isEmpty() ) return;
            // Commits the stored modifiers for the currently selected segment right after saving.
            InteractiveForecastingUtil.commitModifiers(
                environment,
                environment.getSegmentSelection().getSelectedSegment(),
                true );
            // The table uses this descriptor to select the newly saved modifier on its next
            // refresh.
            setLastCreatedModifier( result.getLastAddedDescriptor() );
            // Settings captured before the save are stored under the descriptor the save produced,
            // so reopening that modifier restores them.
            saveModifierSettings(  modifierEditorSettings, result );

            if ( newModifier != null ) AuditLoggingUtils.logAuditMessage(
                environment,
                "SYSLOG.OC.SaveLocalModifier", AuditLoggingUtils.getEventCodeLogMessage( "Saved Modifier with name : '" + newModifier.getName() + "'" ) );   // NOSONAR

            // The editor no longer has a current modifier, so a repeated save or a run start saves
            // nothing.
            currentModifier = null;

        } finally {
            disableEvents.set( false );
        }
        // Raised after disableEvents is lowered, so the data thread reloads the modifiers,
        // including this save.
        modifiersDataDirty.set( true );
    }

    /**
     * Saves the open modifier with the properties panel's values, commits it, stores editor
     * settings and logs an audit message; afterwards the modifiers are reloaded in the background.
     */
    @Override
    public void saveModifier( TimeSeriesSets oneMomentSet,
                              Locations locations ) {
        // Nothing happens without an open editor and modifier, or when the node does not allow
        // modifying that modifier.
        if ( modifierEditor == null || currentModifier == null ) return;
        if ( !ModifiersUtil.modifyingIsAllowed( selectedSegmentNode, currentModifier ) ) return;

        disableEvents.set( true );
        try {
            ModifierEditorSettings modifierEditorSettings = getModifierEditorSettingsFromEditor();

            SaveModifiersResult result = ModifiersUtil.saveModifier(
                WhatIfScenarioDescriptor.NONE,
                environment.getSession(),
                environment.getDataStore(),
                regionConfig,
                oneMomentSet,
                locations,
                modifierEditor,
                currentModifier,
                modifiersPropertiesPanel.getValidTime(),
                modifiersPropertiesPanel.getUserDefinedName(),
                modifiersPropertiesPanel.getUserDefinedPriority(),
                modifiersPropertiesPanel.getPeriod().getStartTime(),
                modifiersPropertiesPanel.getPeriod().getEndTime(),
                environment.isDisplayUnitsUsed(),
                environment.getSystemTime(),
                modifiersPropertiesPanel.getUserDefinedDescriptionsValues() );

            if ( result == null || result.isEmpty() ) return;

            InteractiveForecastingUtil.commitModifiers(
                environment,
                environment.getSegmentSelection().getSelectedSegment(),
                true );
            setLastCreatedModifier( result.getLastAddedDescriptor() );
            saveModifierSettings(  modifierEditorSettings, result );

            // The audit message names the last added descriptor, so a save that yields no
            // descriptor is not logged.
            if ( result.getLastAddedDescriptor() != null ) AuditLoggingUtils.logAuditMessage(
                environment,
                "SYSLOG.OC.SaveLocalModifier", AuditLoggingUtils.getEventCodeLogMessage( "Saved Modifier with name : '" + result.getLastAddedDescriptor().getName() + "'" ) );   // NOSONAR

            currentModifier = null;

        } finally {
            disableEvents.set( false );
        }
        modifiersDataDirty.set( true );
    }

    /**
     * Returns the editor's current settings when it provides them, otherwise null, in which case
     * saveModifierSettings stores nothing.
     */
    private ModifierEditorSettings getModifierEditorSettingsFromEditor() {
        ModifierEditorSettings modifierEditorSettings = null;
        if ( modifierEditor instanceof ModifierEditorSettingsProvider ) {
             modifierEditorSettings = ( (ModifierEditorSettingsProvider) modifierEditor ).provideCurrentSettings();
        }
        return modifierEditorSettings;
    }

    private void saveModifierSettings(  ModifierEditorSettings modifierEditorSettings, SaveModifiersResult result ) {
        if ( modifierEditorSettings != null ) {
            modifierEditorSettingsInMemoryStorage.addSettings( result.getLastAddedDescriptor(), modifierEditorSettings );
        }
    }

    /**
     * The create button is enabled only in forecasting mode, with an applicable modifier type,
     * when the node allows a rerun (local runs) or an approved forecast, and the node is not
     * read-only.
     */
    private void enableButtons() {
        // Example: in forecasting mode with no applicable type this is false, so the create
        // button, the rerun button and the tooltip choice all follow from it.
        boolean enablebutton = forecastingMode && modCreationContextMenu.isApplicableModifier();
        boolean enableRerunButton = false;
        if ( selectedSegmentNode.isRunLocal() ) {
            enableRerunButton = enablebutton && InteractiveForecastingUtil.enableReRunButton(
                selectedSegmentNode,
                environment.getSegmentSelection().getWhatIfSelection() );
        } else {
            enableRerunButton = enablebutton && InteractiveForecastingUtil.enableApproveForecastButton(
                selectedSegmentNode,
                environment.getSegmentSelection().getWhatIfSelection() );
        }
        // A read-only node blocks creating and rerunning even when all other checks pass.
        enableRerunButton = enableRerunButton && !selectedSegmentNode.getNode().isReadOnly();

        createModButton.setEnabled( enableRerunButton );

        // Shortcut buttons are shown only when they can be used for the node; hidden and disabled
        // go together.
        for ( int i = 0; i < createModifierShortCutButtons.size(); i++ ) {
            JButton button = createModifierShortCutButtons.get( i );
            ModifierType modifierType = createModifierButtons.get( i );
            boolean enable = ModifiersUtil.enableShortCutButton(
                selectedSegmentNode,
                modifierType,
                modifiableTimeSeriesSets,
                modifiableModuleParameterFiles,
                modifiableLocations );

            button.setEnabled( enable );
            button.setVisible( enable );
        }
        // Rerun also needs a selected node with a workflow.
        rerunButton.setEnabled(
            enableRerunButton
                && selectedSegmentNode != SegmentNode.NONE
                && selectedSegmentNode.getWorkflowDescriptor() != WorkflowDescriptor.NONE );

        // Missing applicable types take precedence over forecasting mode in the tooltip; with both
        // fine the tooltip is cleared.
        final String tooltip;
        if ( !modCreationContextMenu.isApplicableModifier() )
            tooltip = MESSAGES.getString( "CreateModifierButton.ToolTip.ApplicableModifiers" );
        else if ( !forecastingMode )
            tooltip = MESSAGES.getString( "CreateModifierButton.ToolTip.EnableForecastMode" );
        else
            tooltip = null;

        createModButton.setToolTipText( tooltip );
    }

    /**
     * Stores the mode, makes the properties panel editable only in forecasting mode, passes the
     * mode to an editor that accepts it, and updates the buttons.
     */
    @Override
    public void setForecastingMode( boolean forecastingMode ) {
        this.forecastingMode = forecastingMode;

        // The properties panel is created in initialize, so calls before that only record the
        // mode.
        if ( modifiersPropertiesPanel != null ) {
            modifiersPropertiesPanel.setEditable( this.forecastingMode );
        }

        if ( modifierEditor instanceof ForecastingModeConsumer ) ( (ForecastingModeConsumer) modifierEditor ).setForecastingMode(
            this.forecastingMode );
        enableButtons();
    }

    @Override
    public void toFront() {
        // nothing needed

    }

    @Override
    public boolean isAlive() {
        return this.alive;
    }

    /**
     * Stops the timer, then the data thread: alive is cleared before the interrupt so the woken
     * loop exits, and the join waits at most 1000 ms before a warning is logged.
     */
    @Override
    public void dispose() {
        if ( segmentRunner != null ) {
            segmentRunner.dispose();
        }
        // Removes the listeners registered in initialize with this panel as owner.
        dataStore.removeListeners( this );
        updateUiTimer.stop();
        alive = false;
        ThreadUtils.interrupt( updateDataThread );
        ThreadUtils.join( updateDataThread, Timeout.start( 1000L ) );
        if ( updateDataThread.isAlive() ) {
            log.warn( "Stopping modifier panel update thread failed due time out, possible deadlock" );
        }
        // Only a disposable editor is disposed and dropped.
        if ( modifierEditor instanceof Disposable ) {
            ( (Disposable) modifierEditor ).dispose();
            modifierEditor = null;
        }
        modifiersTablePanel.dispose();
    }

    public String getTitle() {
        return MESSAGES.getString( "ModifierPanel.Title" );
    }

    /**
     * Saves the open modifier before a user run starts, without a one-moment set and with no
     * locations; without an open modifier the guards in saveModifier make this a no-op.
     */
    @Override
    public void runStarted() {
        saveModifier( null, Location.NONE );
    }

    @Override
    public void setConfigFile( ConfigFile configFile ) {
        this.configFile = configFile;
    }

    /**
     * Entering spatial mode remembers the node and clears the selection; leaving it restores the
     * remembered node. Both paths clear the always-visible descriptor and reload through
     * setModifiersNode.
     */
    @Override
    public void spatialModifierModeChanged() {
        if ( environment.isInSpatialModifierMode() ) {
            alwaysVisibleModifierDescriptor = ModifierDescriptor.NONE;
            oldSelectedSegmentNode = selectedSegmentNode;
            selectedSegmentNode = SegmentNode.NONE;
        } else {
            alwaysVisibleModifierDescriptor = ModifierDescriptor.NONE;
            selectedSegmentNode = oldSelectedSegmentNode;
        }
        setModifiersNode( selectedSegmentNode );
    }

    /**
     * Imports modifiers from a file chosen in the import dialog. A failed import shows the error;
     * the file is then validated as XML only to decide which exception is logged. Afterwards a
     * node reload is requested, including after a cancelled dialog.
     */
    private void importModifiers() {
        ImportPanel panel = new ImportPanel( WindowUtils.findTopWindow() );
        panel.setVisible( true );
        if ( panel.getOption() == JOptionPane.OK_OPTION ) {
            File fileToImport = null;
            try {
                fileToImport = panel.getSelectedImportFile();
                // An unchosen or absent file returns before the reload request.
                if ( fileToImport == null ) return;
                if ( !fileToImport.exists() ) {
                    log.error( "File " + fileToImport + " doesn't exists" );
                    return;
                }

                final ImportModifiers importModifier = new ImportModifiers( dataStore,
                                                                            regionConfig,
                                                                            environment.getSystemTime(),
                                                                            environment.getSession() );
                importModifier.importFromFile( fileToImport,
                                               panel,
                                               environment.getSession().getType() == SystemActivityType.SO,
                                               false,
                                               panel.useSystemTimeForCreationTime());
            } catch ( DataStoreException | IOException e ) {
                try {
                    XmlUtils.validate( fileToImport.getAbsolutePath(), FileUtils.readText( fileToImport ), CastorUtils.SCHEMA_FACTORY );
                    // file is an xml, but not a FEWS modifier
                    JOptionPane.showMessageDialog( this, e.getMessage(), "Could not import file", JOptionPane.ERROR_MESSAGE );
                    log.error( e );
                } catch ( Exception ex ) {
                    JOptionPane.showMessageDialog( this, e.getMessage(), "Could not import file", JOptionPane.ERROR_MESSAGE );
                    // file is not an xml, gobble
                    log.error( ex );
                }
            }
        }

        segmentDataDirty.set( true );
    }

    /**
     * Writes the table's selected modifiers to the chosen file; without a selection only a log
     * line is written, and any write failure is rethrown unchecked.
     */
    private void exportModifiers() {
        final String title = MESSAGES.getString( "Modifier.chooseDirectoryPanelTitle" );

        JFileChooser chooser = new FastFileChooser();
        chooser.setDialogTitle( title );
        chooser.setApproveButtonText( title );
        if ( chooser.showOpenDialog( this ) == JOptionPane.OK_OPTION ) {

            Modifier[] selectedModifiers = modifiersTablePanel.getSelectedModifiers();

            if ( selectedModifiers == null || selectedModifiers.length == 0 ) {
                log.info( "There are no modifiers selected for export!" );
                return;
            }
            ModifierDescriptor[] modifiersToWrite = new ModifierDescriptor[selectedModifiers.length];
            for ( int i = 0; i < modifiersToWrite.length; i++ ) {
                modifiersToWrite[i] = selectedModifiers[i].getDescriptor();
            }

            try {
                ModifiersWriter modifierWriter = new ModifiersWriter( modifiersToWrite, dataStore, regionConfig );
                File writeLocation = chooser.getSelectedFile();

                // A file name without extension gets xml; one that has an extension is kept as is.
                if ( FileUtils.getFileExt( writeLocation ).isEmpty() ) {
                    writeLocation = FileUtils.getFileWithOtherExtension( writeLocation, "xml" );
                }
                modifierWriter.write( writeLocation );
            } catch ( Exception ex ) {
                throw new RuntimeException( ex );
            }
        }
    }
    // -----------------------------------------------------------------------
    // Private functions
    // -----------------------------------------------------------------------

    /**
     * Determines the divider location of the split pane for the given node.
     *
     * @param selectedSegmentNode the currently selected node
     * @return 0 when the selected node hides the modifiers overview panel, otherwise the current divider location
     */
    private int determineDividerLocation ( SegmentNode selectedSegmentNode ) {
        if ( selectedSegmentNode == SegmentNode.NONE ) {
            return splitPane.getDividerLocation();
        }
        return selectedSegmentNode.hideModifiersOverviewPanel() ? 0 : splitPane.getDividerLocation();
    }

    /**
     * Create the gui layout.
     */
    private void setupGui() {
        // Read first because the table panel and the button panel below depend on the display
        // config and the shortcut types.
        readModifierDisplayConfiguration();

        this.setLayout( new BorderLayout() );

        splitPane.setOrientation( JSplitPane.VERTICAL_SPLIT );
        // The environment must already be set, which run does before calling this.
        splitPane.setDividerLocation( determineDividerLocation ( environment.getSegmentSelection().getSelectedSegment() ) );

        splitPane.setBorder( null );
        splitPane.setOneTouchExpandable( true );
        splitPane.setDividerSize( SwingUtils.scale( 10 ) );

        modifierEditorPanel.setBorder( new TitledBorder( "" ) );

        JPanel topPanel = new JPanel( new BorderLayout() );
        modifiersTablePanel = new ModifiersTablePanel( modifierDisplayConfig.isRollBackAfterDelete(), this, environment );

        modifiersTablePanel.setBorder( new TitledBorder( MESSAGES.getString( "Title.NoSelection" ) ) );
        // Built before the rerun, import and export buttons, which are placed in the east part of
        // the same bottom panel below.
        JPanel bottom = createButtonPanel();
        // Guards against a second setup creating another runner.
        assert segmentRunner == null;
        segmentRunner = new SegmentRunner( environment );
        rerunButton = new JButton( MESSAGES.getString( "RerunButton.name" ), IconUtils.getIcon( ModifiersPanel.class, "icons", "rerun.png" ) );
        rerunButton.setToolTipText( MESSAGES.getString( "RerunButton.name" ) + " (F9)" );

        rerunButton.setPreferredSize( buttonSize );
        // Local nodes are rerun; other nodes run the approved forecast.
        rerunButton.addActionListener( event -> {
            if ( selectedSegmentNode.isRunLocal() ) {
                // always check if a dialog needs to be shown, before running the forecast
                if ( environment.isSystemTimePaused() && ( (FewsExplorerEnvironment) environment ).showSystemTimePausedDialog() ) {
                    IfdImportStatusController ifdImportStatusController = new IfdImportStatusController();
                    ifdImportStatusController.checkImportStatus( environment );
                    if ( !ifdImportStatusController.isRunForecast() ) return;
                }
                segmentRunner.rerun();
            } else {
                segmentRunner.runApprovedForecast( null, false, null );
            }
        } );

        JButton importButton = new JButton( MESSAGES.getString( "ImportButton.name" ) );
        importButton.setPreferredSize( buttonSize );
        importButton.addActionListener( event -> importModifiers() );

        exportButton = new JButton( MESSAGES.getString( "ExportButton.name" ) );
        exportButton.setPreferredSize( buttonSize );
        exportButton.addActionListener( event -> exportModifiers() );

        importButton.setVisible( modifierDisplayConfig.isShowImportButton() );
        exportButton.setVisible( modifierDisplayConfig.isShowExportButton() );

        JPanel modifierButtonPanel = new JPanel();
        modifierButtonPanel.add( importButton );
        modifierButtonPanel.add( exportButton );
        modifierButtonPanel.add( rerunButton );

        bottom.add( modifierButtonPanel, BorderLayout.EAST );
        createModButton.addActionListener( createModButtonActionListener );
        topPanel.add( modifiersTablePanel, BorderLayout.CENTER );
        topPanel.add( bottom, BorderLayout.SOUTH );
        // The string constraints place the table area above and the editor area below in the
        // vertical split.
        splitPane.add( topPanel, "top" );
        splitPane.add( modifierEditorPanel, "bottom" );
        this.add( splitPane, BorderLayout.CENTER );

        createModButton.setVisible( modifierDisplayConfig.isShowCreateModButton() );
        rerunButton.setVisible( modifierDisplayConfig.isShowRerunButton() );

        // Both start disabled until enableButtons runs for a selected node.
        createModButton.setEnabled( false );
        rerunButton.setEnabled( false );
    }

    /**
     * Create a panel with a createModifier button and createModifiertype buttons.
     *
     * @return a new JPanel
     */
    private JPanel createButtonPanel() {
        // Builds the create button and one shortcut button per configured type, in the configured
        // order.
        JPanel bottom = new JPanel();
        bottom.setLayout( new BorderLayout() );

        final JPanel buttonCenter = new JPanel();
        buttonCenter.setLayout( new WrappingLayout( 0, 6, 6 ) );
        buttonCenter.add( createModButton );

        for ( final ModifierType type : createModifierButtons ) {

            JButton button = new JButton( type.getName() );
            button.setDefaultCapable( false );
            button.setMinimumSize( buttonSize );
            // Added in the same order as createModifierButtons, which keeps the indexes of the two
            // lists aligned for enableButtons.
            createModifierShortCutButtons.add( button );

            // action listener for the shortcut buttons
            button.addActionListener( event -> createModifierFromShortCutButton( type, button ) );
            // Hidden and disabled until enableButtons decides the node supports the type.
            button.setEnabled( false );
            button.setVisible( false );
            buttonCenter.add( button );
        }

        bottom.add( buttonCenter, BorderLayout.CENTER );

        return bottom;
    }

    /**
     * Spatial modifier types cannot be created from this panel; the user gets a warning dialog and
     * false is returned.
     */
    private boolean creationPossible( ModifierType modifierType ) {
        if ( modifierType.isSpatialModifier() ) {
            JOptionPane.showMessageDialog(
                this,
                MESSAGES.getString( "Warning.CreateSpatialModifier" ),
                MESSAGES.getString( "Warning.UnableToCreateModifierTitle" ),
                JOptionPane.WARNING_MESSAGE );
            return false;
        }
        return true;
    }

    /**
     * Opens an existing modifier for the type where selectExistingModifier finds one; otherwise
     * creates a template. A single-parameter type whose sets hold several parameters first asks
     * the user for one through a popup menu.
     */
    private void createModifierFromShortCutButton( final ModifierType type,
                                                   JButton button ) {
        if ( selectExistingModifier( type ) ) return;

        if ( !creationPossible( type ) ) return;

        // May be null when the type has no modifiable sets for the node; parameters then stay null
        // and the else branch runs.
        final TimeSeriesSets timeSeriesSetsInW = modifiableTimeSeriesSets.get( type.getId() );
        final Parameters parameters = timeSeriesSetsInW != null ? timeSeriesSetsInW.getParameters() : null;
        // Captured once, so the popup entries use the time zero from when the menu was opened.
        long timeZeroForNode = environment.getSegmentSelection().getTimeZeroForNode( selectedSegmentNode );

        if ( parameters != null && parameters.size() > 1 && !type.hasMultipleParameters() ) {
            final JPopupMenuPlus popupMenu = new JPopupMenuPlus();
            for ( int i = 0; i < parameters.size(); i++ ) {
                final ActionListener listener = event -> {
                    // Without an explicit action command the menu item's text, the parameter id,
                    // serves as the command.
                    String parameterId = event.getActionCommand();
                    final Parameter parameter = regionConfig.getParameters().get( parameterId );
                    setModifier( templateCreator.createTemplate(
                        type,
                        timeSeriesSetsInW,
                        parameter,
                        timeZeroForNode,
                        getForecastPeriod(),
                        modifierEditorSettingsInMemoryStorage.getLastSelectedLocation() ) );
                };
                final JMenuItem menuItem = new JMenuItem( parameters.get( i ).getId() );
                menuItem.addActionListener( listener );
                // Inserting at index 0 reverses the order: parameters A, B, C appear as C, B, A.
                popupMenu.add( menuItem, 0 );
            }

            popupMenu.show( button, 0, button.getY() + button.getHeight() );
        } else {

            // Without a parameter choice the sets are only filtered to a location when location
            // selection applies.
            TimeSeriesSets sets = getFilteredSets(
                type,
                timeSeriesSetsInW,
                null,
                modifierEditorSettingsInMemoryStorage.getLastSelectedLocation() );

            setModifier( templateCreator.createTemplate(
                type,
                sets,
                null,
                timeZeroForNode,
                getForecastPeriod(),
                modifierEditorSettingsInMemoryStorage.getLastSelectedLocation() ) );
        }
    }

    /**
     *
     * @param modifierType the type of the modifier to select
     * @return true if a panel has been opened
     */
    private boolean selectExistingModifier( ModifierType modifierType ) {
        log.debug( "Selecting existing modifier " + modifierType.getId() );
        Modifier mergedModifier = null;
        if ( ( mergedModifier = (Modifier) modifiersTablePanel.tryToGetaMergedModifier( modifierType ) ) != null ) {
            setModifier( mergedModifier );
            return true;
        } else if ( modifierType instanceof TableModuleParameterModifierType ||
            modifierType instanceof MultipleModelParameterModifierType ) {
            Modifier modifier = modifiersTablePanel.getModifier( modifierType );
            if ( modifier != null ) {
                setModifier( modifier );
                return true;
            }
        }
        return false;
    }

    /**
     * Show only those locations that are compatible with the location attribute modifier if applicable.
     *  @param modifierType
     * @param timeSeriesSetsInW timeseriessets in workflow for parameter and modifierType
     * @param selectedParameter when a parameter is selected
     */
    private TimeSeriesSets getFilteredSets( ModifierType modifierType, TimeSeriesSets timeSeriesSetsInW, Parameter selectedParameter, Location lastSelectedLocation ) {
        if ( !modifierDisplayConfig.showLocationSelectionPanel() ) return timeSeriesSetsInW;
        if ( !regionConfig.getModifierTypes().isTimeSeriesModifier( modifierType ) ) return timeSeriesSetsInW;
        boolean recreateTimeSeriesSets = ModifiersUtil.getEditorTypeLocationSelectionMode( modifierType, timeSeriesSetsInW.getLocations( environment.getSystemTime() ).size() ) == 0;
        if ( !recreateTimeSeriesSets ) return timeSeriesSetsInW;
        TimeSeriesSets timeSeriesSets = timeSeriesSetsInW;

        if ( selectedParameter != null && !modifierType.hasMultipleParameters() ) {
            timeSeriesSets = timeSeriesSetsInW.extractSubSets( selectedParameter );
        }
        // The candidate locations are sorted, so when the last selected one is absent the first
        // location in sorted order is used.
        return timeSeriesSets.createTimeSeriesSetPerLocation( getLocationForNewModifier( lastSelectedLocation, timeSeriesSets.getLocations( environment.getSystemTime() ).getSorted() ), environment.getSystemTime() );
    }

    /**
     *  find a location in locations that is equal to the last selected location.
     * @param lastSelectedLocation the last selected location
     * @param locationsToShow the locations to choose from
     * @return when possible the last selected location, otherwise the first location.
     */
    private static Locations getLocationForNewModifier( Location lastSelectedLocation, Locations locationsToShow ) {
        // Example: last selected B among sorted [A, B, C] gives [B]; last selected D gives [A].
        if ( locationsToShow.contains( lastSelectedLocation ) ) return LocationUtils.asList( lastSelectedLocation );
        else return LocationUtils.asList( locationsToShow.getFirst() );
    }

    /**
     * Collects the committed, visible modifier descriptors of other users and systems and marks the modifiers data as
     * dirty.
     * @param runModifiers the descriptors
     */
    private void updateModifiersData( ModifierDescriptor[] runModifiers ) {
        // Events during a save are dropped entirely, so not even the dirty flag is set by them.
        if ( disableEvents.get() ) return;
        if ( log.isDebugEnabled() ) log.debug( "updating modifiers data" );
        
        final SystemActivityDescriptor session = environment.getSession();
        final Set<ModifierDescriptor> newModifiersFromOtherSystemsPerPoll = new HashSet<ModifierDescriptor>();
        for ( ModifierDescriptor descriptor : runModifiers ) {
            if ( descriptor.isCommitted() && descriptor.isVisible() ) {
                final String currentUser = TextUtils.leftUtf( SystemUtils.getUserDisplayName(), 30 );
                // The descriptor's user id is compared with the current user's display name passed
                // through TextUtils.leftUtf with 30, and descriptors of this session are skipped
                // as well.
                if ( TextUtils.equals( descriptor.getUserId(), currentUser ) || descriptor.getSystemActivityDescriptor().fastEquals( session ) ) continue;
                newModifiersFromOtherSystemsPerPoll.add( descriptor );
            }
        }

        // Only non-empty sets are queued; each call adds at most one set.
        if ( !newModifiersFromOtherSystemsPerPoll.isEmpty() ) {
            synchronized ( newModifiersFromOtherSystems ) {
                newModifiersFromOtherSystems.add( newModifiersFromOtherSystemsPerPoll );
            }
        }
        modifiersDataDirty.set( true );
    }

    /**
     * Initialize the panel and start watching the modifiers runs.xml data structure for changes.
     */
    private void initialize() {
        // Wires the creation menu, the store listeners, the controller viewers and the properties
        // panel, then starts the timer and the data thread once everything they use exists.
        ModifierTypes modifierTypes = regionConfig.getModifierTypes();
        modCreationContextMenu = new ModifierCreationContextMenu( modifierTypes, modifierDisplayConfig );
        modCreationContextMenu.setListener( this );

        // Registered with this panel as owner, so dispose can remove both listeners with
        // removeListeners.
        dataStore.getRuns().getModifierDescriptors().addChangeListener( this, descriptors -> updateModifiersData( (ModifierDescriptor[]) descriptors ) );
        // Any completed task run marks the original arrays dirty for the UI timer to re-read.
        dataStore.getRuns().getTaskRunDescriptors().addCompletedListener( this, descriptors -> originalTimeSeriesArrayDirty.set( true ) );

        /*
         * this listener will give us updates when the section of the
         * ModifierEditor has changed. We need to update the system to provide
         * correct displays
         */
        modifiersEditorController.addViewer( modifiersTablePanel );

        /*
         * in this panel we have a properties section in which a user chan select
         * one or more runs, one series and a time, and add or edit a modifier.
         * This panel is only modifiable if the application is in forecasting
         * mode
         */
        modifiersPropertiesPanel = new ModifiersPropertiesPanel(
            this,
            modifiersEditorController,
            environment,
            modifierDisplayConfig );
        modifiersEditorController.addViewer( modifiersPropertiesPanel );
        timeSeriesDisplayOptions = TimeSeriesDisplayOptions.getInstance( dataStore, regionConfig );
        updateUiTimer.start();
        updateDataThread.start(); // NOSONAR
    }

    /**
     * Read the modifier display configuration and the modifier types that will have a createModifiers button.
     */
    private void readModifierDisplayConfiguration() {

        // A configuration error ends construction with an unchecked exception; without a config
        // the panel cannot be built.
        try {
            modifierDisplayConfig = new ModifierDisplayConfig( regionConfig, configFile);
            createModifierButtons = modifierDisplayConfig.getCreateModifiersButtons();
        } catch ( DataStoreException e ) {
            throw new RuntimeException( e.getMessage(), e ); // NOSONAR
        }
    }

    /**
     * Get the modifiers for the current selected topology node.
     *
     *
     * @throws DataStoreException
     */
    private void loadModifiers() throws DataStoreException {
        // Spatial mode lists time series modifiers for the spatial sets; otherwise a node that
        // does not show modifiers gets an empty list, and any other node gets the modifiers
        // retrieved for it.
        if ( environment.isInSpatialModifierMode() ) {
            ArrayList modsToShow = ModifiersUtil.getTimeSeriesModifiers(
                dataStore,
                regionConfig,
                modifiableTimeSeriesSets,
                false,
                alwaysVisibleModifierDescriptor,
                environment.isDisplayUnitsUsed(),
                environment.getSystemTime() );

            // Cleared and refilled in two steps, so the event thread copying the set in between
            // sees only part of it; the loadingModifiersData flag keeps the UI timer out during
            // modifiers-only reloads.
            modifiers.clear();
            modifiers.addAll( modsToShow );
            return;
        }

        if ( !selectedSegmentNode.showModifiers() ) {
            modifiers.clear();
            return;
        }
        Modifier[] modsToShow = ModifiersUtil.retrieveModifiersForTopologyNode(
            selectedSegmentNode,
            dataStore,
            regionConfig,
            modifiersNodeLoader.getModifiableModuleParameterFiles(),
            modifiableTimeSeriesSets,
            modifiableLocations,
            false,
            alwaysVisibleModifierDescriptor,
            environment.isDisplayUnitsUsed(),
            modifiersNodeLoader.getTemplateLocations() ,
            environment.getSystemTime(),
            environment.getDateFormat());
        modifiers.clear();
        modifiers.addAll( Arrays.asList( modsToShow ) );
    }


    /**
     * updates the modifiers panel gui with the modifiers that should be visisble.
     */
    private void updateDisplay() {
        // Fills the table, consumes the last created descriptor, and opens a predefined modifier
        // or a fresh location attribute template when nothing is selected.
        ModifierDescriptor lastCreatedModifier = modifiersEditorController.getLastCreatedModifier();

        modifiersTablePanel.setModifiers(
            modifiers.toArray( new Modifier[modifiers.size()] ),
            lastCreatedModifier,
            selectedSegmentNode.getDefaultModifierEditorType() );
        // Cleared after one use so the same modifier is not reselected on later refreshes.
        modifiersEditorController.setLastCreatedModifier( null );

        // With a selection in the table, that selection stays in the editor and no template is
        // opened.
        exportButton.setEnabled( modifiersTablePanel.getSelectedModifiers() != null );
        if ( modifiersTablePanel.getSelectedModifiers() != null ) {
            return;
        }
        // True when the arguments define a predefined modifier or the node has a default editor
        // type; false only when both are absent.
        boolean createPredefinedModifier = !modifierPanelArgumentsParser.hasPredefinedModifier()
            && selectedSegmentNode.getDefaultModifierEditorType() == ModifierEditorType.NONE ? false : true;
        if ( createPredefinedModifier ) {
            createPreDefinedModifier();
        } else if ( modifierEditor instanceof LocationAttributeEditor && lastCreatedModifier == ModifierDescriptor.NONE ) {
            final ModifierType modifierType = modifierEditor.getEditorType();
            Modifier modifier = templateCreator.createTemplate(
                modifierType,
                TimeSeriesSets.NONE,
                Parameter.NONE,
                Long.MAX_VALUE,
                Period.ANY_TIME,
                modifierEditorSettingsInMemoryStorage.getLastSelectedLocation() );
            if ( modifier != null ) setModifier( modifier );
        }
    }

    /**
     * Clear the modifierEditor from the modifierEditorPanel.
     *
     */
    @Override
    public void emptyModifierPanel() {
        if ( log.isDebugEnabled() ) {
            log.debug( "Empty modifiers panel" );
        }
        // Removing all children also drops the properties panel and any warning label, which
        // setModifier adds again.
        modifierEditorPanel.removeAll();
        modifierEditorPanel.updateUI();
        currentModifier = null;
        disposeModifierEditor();
    }

    /**
     * A non-disposable editor is left in the field; only disposable ones are disposed and cleared.
     */
    private void disposeModifierEditor() {
        if ( modifierEditor == null ) return;
        if ( !( modifierEditor instanceof Disposable ) ) return; // nothing to do
        ( (Disposable) modifierEditor ).dispose();
        modifierEditor = null;
    }

    /**
     * 'Setup' the given modifier by creating the correct ModifiersEditor, add the new modifier to the ModifiersEditor.
     *
     * Also keep track of the modifier editor type. If a new mod type is selected, remove the old editor and select the
     * correct new one based on the given modifier type.
     *
     * @param modifier the selected modifier
     */
    @Override
    public void setSelectedModifier( Modifier modifier ) {
        // Ignores null and the modifier already shown, so reselecting the same row does not
        // rebuild the editor.
        if ( modifier == null ) return;
        if ( currentModifier != null && currentModifier.getDescriptor().fastEquals( modifier.getDescriptor() ) ) return;
        log.debug( "setting selected modifier " + modifier.getName() );
        emptyModifierPanel();
        // A type without an editor leaves the editor area empty after the clear above.
        final ModifiersEditor editor = ModifierEditorFactory.getModifierEditor( modifier.getModifierEditorType() );
        if ( editor == null ) return;
        this.modifierEditor = editor;
        // setModifier fetches an editor from the factory again and stores that one in
        // modifierEditor.
        setModifier( modifier );
        // The editor's period is taken from the modifier's enabled period when the editor accepts
        // one.
        if ( modifierEditor instanceof PeriodConsumer ) {
            ( (PeriodConsumer) modifierEditor ).setPeriod( modifier.getEnabledPeriod() );
        }
        exportButton.setEnabled( modifiersTablePanel.getSelectedModifiers() != null );
    }

    @Override
    public void setLastCreatedModifier( ModifierDescriptor descriptor ) {
        modifiersEditorController.setLastCreatedModifier( descriptor );
    }

    /**
     * Refreshes an open editor for a new template without rebuilding the panel: the existing
     * runner is kept, the editor is replaced, and the consumers and runner are re-run.
     */
    private void updateModifiersEditorAfterSelectionChange( Modifier modifier ) {
        disposeModifierEditor();
        // The editor is created from the type of the modifier shown before this call, and the new
        // template becomes current only afterwards.
        modifierEditor = ModifierEditorFactory.getModifierEditor( currentModifier.getModifierEditorType() );
        currentModifier = modifier;
        modifiersEditorController.setModifierEditor( modifierEditor );
        ModifierEditorRunnerUtil.initPropertyPanel( modifiersPropertiesPanel, modifier, modifierEditor, modifierEditorPanel );
        editorPanelRunner.updateAfterSelectionChange( modifierEditor );
        ModifierEditorRunnerUtil.invokeGenericConsumers( modifiersEditorController,
                                modifierEditor,
                                modifier,
                                environment,
                                modifierDisplayConfig,
                                selectedSegmentNode.getProperties(),
                                selectedSegmentNode.getWorkflowDescriptor(),
                                selectedSegmentNode.getModuleInstanceDescriptors(),
                                timeSeriesDisplayOptions,
                                modifierEditorSettingsInMemoryStorage.getSettings(modifier.getDescriptor()),
                                modifierEditorSettingsInMemoryStorage,
                                selectAutoCalibratedModifierActionListener,
                                modifiableModuleParameterFiles.keySet(),
                                (ModifierDescriptor[]) ModifierDescriptor.clasz.newArrayFromMapped( modifiers, each -> ( (Modifier) each ).getDescriptor() ),
                                autoCalibrationThreadPlaceholder );
        editorPanelRunner.run( modifierEditor, modifier );
    }

    /**
     * Shows the given modifier in a newly created modifier editor.
     */

    private void setModifier( Modifier modifier ) {
        log.debug( "set new modifier " + modifier.getDescriptor() );
        // Also disposes the previous editor and clears currentModifier before the new ones are
        // set.
        emptyModifierPanel();

        modifierEditor = ModifierEditorFactory.getModifierEditor( modifier.getModifierEditorType() );
        currentModifier = modifier;
        modifiersEditorController.setModifierEditor( modifierEditor );
        editorPanelRunner = ModifiersRunnerFactory.getRunner(
            modifierDisplayConfig,
            modifier,
            this,
            modifiersNodeLoader,
            modifiersEditorController,
            environment,
            getForecastPeriod() );

        ModifierEditorRunnerUtil.initPropertyPanel( modifiersPropertiesPanel, modifier, modifierEditor, modifierEditorPanel );
        modifierEditorPanel.add( modifiersPropertiesPanel, BorderLayout.NORTH );
        editorPanelRunner.addComponentsToPanel( modifierEditor, modifierEditorPanel, modifier );
        // Settings stored when this descriptor was last saved, if any, are handed to the editor.
        ModifierEditorSettings settings = modifierEditorSettingsInMemoryStorage.getSettings( modifier.getDescriptor() );
        ModifierEditorRunnerUtil.invokeGenericConsumers( modifiersEditorController,
                                modifierEditor,
                                modifier,
                                environment,
                                modifierDisplayConfig,
                                selectedSegmentNode.getProperties(),
                                selectedSegmentNode.getWorkflowDescriptor(),
                                selectedSegmentNode.getModuleInstanceDescriptors(),
                                timeSeriesDisplayOptions, settings,
                                modifierEditorSettingsInMemoryStorage,
                                selectAutoCalibratedModifierActionListener,
                                modifiableModuleParameterFiles.keySet(),
                                (ModifierDescriptor[]) ModifierDescriptor.clasz.newArrayFromMapped( modifiers, each -> ( (Modifier) each ).getDescriptor() ),
                                new Thread[1] );
        editorPanelRunner.run( modifierEditor, modifier );
        // A new modifier clears the table selection, since it is not a row of the table.
        if ( modifier.isNewModifier() ) modifiersTablePanel.unselectModifier();
        exportButton.setEnabled( modifiersTablePanel.getSelectedModifiers() != null );
    }

    /**
     * the 'main' method of this panel. set's the display and the modifiers for the newly selected segment node.
     *
     * @param selectedSegmentNode the new selected segmentnode
     *
     */
    @Override
    public void setSegment( SegmentNode selectedSegmentNode ) {
        // Ignores node selection when the display is not topology based.
        if ( !modifierDisplayConfig.selectionIsTopologyBased() ) return;

        if ( environment.isInSpatialModifierMode() ) {
            // In spatial mode the node is only remembered; it is shown when spatial mode ends.
            this.oldSelectedSegmentNode = selectedSegmentNode;
        } else {
            alwaysVisibleModifierDescriptor = ModifierDescriptor.NONE;
            setModifiersNode( selectedSegmentNode );
        }

    }

    /**
     * Resets the GUI for the node at once and requests its data in the background.
     */
    private void setModifiersNode( SegmentNode selectedSegmentNode ) {
        this.selectedSegmentNode = selectedSegmentNode;
        String title = getNewModifierTableTitle();
        modifiersTablePanel.setBorder( new TitledBorder( title ) );

        modifiersEditorController.setModifiersNode( selectedSegmentNode );
        lastRunPeriod = getForecastPeriod();
        emptyModifierPanel();
        addComponentsToPanel( selectedSegmentNode );
        modCreationContextMenu.clear();
        modifiersTablePanel.emptyTabel();
        // The flag is raised before the interrupt, so the data thread sees it when the interrupted
        // sleep ends and the loop restarts.
        segmentDataDirty.set( true );
        ThreadUtils.interrupt( updateDataThread );
    }

    /**
     * when the node hides the modifiers overview panel, only the modifier editor panel will be visible
     *
     * @param selectedSegmentNode the currently selected node
     */
    private void addComponentsToPanel ( SegmentNode selectedSegmentNode ) {
        // The layout is rebuilt only when the hide setting changes between nodes.
        if ( selectedSegmentNode.hideModifiersOverviewPanel() == previousValueHideModifiersPanel ) {
            return;
        }
        previousValueHideModifiersPanel = selectedSegmentNode.hideModifiersOverviewPanel();
        if ( selectedSegmentNode.hideModifiersOverviewPanel() ) {
            this.removeAll();
            this.add( modifierEditorPanel, BorderLayout.CENTER );
            this.updateUI();
        } else {
            this.removeAll();
            // The editor panel was moved to this panel when the overview was hidden, so it is put
            // back into the split pane before the split pane returns.
            splitPane.add( modifierEditorPanel, "bottom" );
            this.add( splitPane, BorderLayout.CENTER );
            this.updateUI();
        }
    }

    /**
     * Spatial mode titles use the grid plot name, no selection a fixed text, and a node its name.
     */
    private String getNewModifierTableTitle() {
        if ( environment.isInSpatialModifierMode() ) {
            return MESSAGES.getString( "Title.GridPlot" ) + ": " + environment.getModifierGridPlotName();
        } else if ( selectedSegmentNode == SegmentNode.NONE ) {
            return MESSAGES.getString( "Title.NoSelection" );
        } else {
            return MESSAGES.getString( "Title.Node" ) + ": " + selectedSegmentNode.getNode().getName();
        }
    }

    private Period getForecastPeriod() {
        return environment.getSegmentSelection().getModifiersDisplayPeriod();
    }

    /**
     * if we are in spatialMode load the spatial modifiable data, otherwise the data of the selected topology node
     */
    private void reloadTopologyNodeOrSpatialModifierData() {
        if ( environment.isInSpatialModifierMode() ) {
            modifiersNodeLoader.load( environment.getSpatialModifiableTimeSeriesSets() );
        } else {
            modifiersNodeLoader.load( selectedSegmentNode );
        }

        modifiableModuleParameterFiles = modifiersNodeLoader.getModifiableModuleParameterFiles();
        modifiableTimeSeriesSets = modifiersNodeLoader.getModifiableTimeSeriesSets();
        modifiableLocations = modifiersNodeLoader.getModifiableLocations();
        templateCreator.setModifiableModuleParameterFiles( modifiableModuleParameterFiles );
        templateCreator.setModifiableTimeSeriesSets( modifiableTimeSeriesSets );
        templateCreator.setModifiableLocations( modifiableLocations );
        templateCreator.setProperties( selectedSegmentNode.getProperties() );
        templateCreator.setWorkflowDescriptor( selectedSegmentNode.getWorkflowDescriptor() );
        templateCreator.setTemplateLocations( modifiersNodeLoader.getTemplateLocations() );
        templateCreator.setModuleInstanceDescriptors( selectedSegmentNode.getModuleInstanceDescriptors() );
    }

    @Override
    public void setModifierDescriptor( ModifierDescriptor modifierDescriptor ) {
        if ( log.isDebugEnabled() ) {
            log.debug( "Deleting modifier " + modifierDescriptor );
        }
        modifiersTablePanel.setSelectedModifiers( new ModifierDescriptor[] { modifierDescriptor } );

        // Example: a visible descriptor resets the value to NONE; a hidden one is kept, and the
        // GUI is refreshed only when the value changed.
        ModifierDescriptor newAlwaysVisibleDescriptor = modifierDescriptor.isVisible() ? ModifierDescriptor.NONE : modifierDescriptor;

        if ( alwaysVisibleModifierDescriptor != newAlwaysVisibleDescriptor ) {
            alwaysVisibleModifierDescriptor = newAlwaysVisibleDescriptor;
            modifiersGuiDirty.set( true );
        }
        updateModifiersData( new ModifierDescriptor[] { modifierDescriptor } );
        if ( !( getParent() instanceof JTabbedContentPane ) ) return;
        ( (JTabbedContentPane) getParent() ).setSelectedComponent( this );
    }
}

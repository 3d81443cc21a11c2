/*
 * Shows the modifiers of the selected topology segment in a table, and below it an editor for the
 * current modifier. It lets the user create, select, save, import, export and rerun modifiers. The
 * work is split across two threads. A background thread wakes every 100 ms, consumes the data
 * dirty flags set by data store listeners and selection changes, reloads node data and modifiers,
 * and then raises GUI dirty flags. A Swing timer, also at 100 ms, consumes those GUI flags on the
 * event thread and refreshes the table, context menu, buttons and editor. run must be called once
 * before any other method, because it sets the environment and starts the thread and timer;
 * dispose stops both.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.ModifiersEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider.ModifierEditorSettingsProvider;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.runner.ModifierEditorRunnerUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.runner.ModifiersEditorPanelRunner;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.runner.ModifiersRunnerFactory;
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
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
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
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.WrappingLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.branofen.xing.mydoggy.plaf.ui.cmp.JTabbedContentPane;

/**
 * Acts as the main panel for the modifier table and editors, and as a consumer of segment, run,
 * forecasting mode, descriptor, config file and state selection events pushed by the explorer.
 */
public class ModifiersPanel extends JPanel implements ModifiersMainPanel, FewsExplorerPlugin, TitleProvider,
		SegmentSelectionConsumer, RunStartedByUserConsumer, ForecastingModeConsumer, ModifierDescriptorConsumer,
		ConfigFileConsumer, StateSelectionConsumer {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Static, so editor settings stored under a descriptor after a save by any panel instance are
	 * found again by setModifier and updateModifiersEditorAfterSelectionChange when that
	 * descriptor is opened in any instance.
	 */
	private static ModifierEditorSettingsInMemoryStorage modifierEditorSettingsInMemoryStorage;
	static {
		modifierEditorSettingsInMemoryStorage = new ModifierEditorSettingsInMemoryStorage();
	}

	/**
	 * May be set through setConfigFile before run; if it is still null, run looks it up, and
	 * readModifierDisplayConfiguration reads it only once, during setupGui.
	 */
	private ConfigFile configFile = null;
	private JButton rerunButton = null;
	private JButton exportButton = null;
	/**
	 * Null until the background thread first runs reloadTopologyNodeData for a segment; it is then
	 * replaced with the node loader's map for that node.
	 */
	private Map<String, List<ConfigFile>> modifiableModuleParameterFiles = null;
	
	/**
	 * Data flags: set by event sources and consumed by the background thread with
	 * getAndSet(false), so a flag raised again while a load runs causes one more load on a later
	 * pass instead of being lost.
	 */
	private final AtomicBoolean segmentDataDirty = new AtomicBoolean(false);
	private final AtomicBoolean modifiersDataDirty = new AtomicBoolean(false);
	/**
	 * True while the background thread reloads modifiers for a data change; the UI timer skips
	 * that pass so the table never shows a half-filled modifier set.
	 */
	private final AtomicBoolean loadingModifiersData = new AtomicBoolean(false);
	/**
	 * GUI flags: raised by the background thread after a load, or by rollback and descriptor
	 * selection, and consumed by the UI timer on the event thread.
	 */
	private final AtomicBoolean modifiersGuiDirty = new AtomicBoolean(false);
	private final AtomicBoolean segmentGuiDirty = new AtomicBoolean(false);

	/**
	 * Replaced with the configured types in readModifierDisplayConfiguration before
	 * createButtonPanel runs. Entry i matches entry i of createModifierShortCutButtons, and
	 * enableButtons pairs them by that index.
	 */
	private ArrayList<ModifierType> createModifierButtons = new ArrayList<>();
	private final ArrayList<JButton> createModifierShortCutButtons = new ArrayList<>();
	private ModifierPanelArgumentsParser modifierPanelArgumentsParser = null;
	/**
	 * Used as the preferred size of the import and export buttons and as the minimum size of each
	 * shortcut button.
	 */
	private static final Dimension BUTTON_SIZE = new Dimension(100, 25);
	private static final Messages MESSAGES = Messages.initLanguage(ModifiersPanel.class.getPackage().getName(), "messages");

	private ModifierDisplayConfig modifierDisplayConfig = null;
	/**
	 * Volatile because the UI timer reads it and the save and selection paths replace it.
	 */
	private volatile Modifier currentModifier = null;

	private ModifiersEditorController modifiersEditorController = null;

	private ModifiersTemplateFactory templateCreator = null;

	private TimeSeriesDisplayOptions timeSeriesDisplayOptions = TimeSeriesDisplayOptions.NONE;

	/**
	 * Set for the duration of saveModifier. While set, updateModifiersData ignores data store
	 * change events and the UI timer skips its pass, so the panel does not reload in the middle of
	 * its own save.
	 */
	private final AtomicBoolean disableEvents = new AtomicBoolean(false);

	private final JSplitPane splitPane = new JSplitPane();
	private final JPanel modifierEditorPanel = new JPanel(new BorderLayout());
	private final JButton createModButton = new JButton(MESSAGES.getString("CreateModifierButton.Name"));

	private ModifierCreationContextMenu modCreationContextMenu = null;
	private ModifiersTablePanel modifiersTablePanel = null;
	private ModifiersPropertiesPanel modifiersPropertiesPanel = null;

	/**
	 * Loop condition of the background thread; cleared once in dispose.
	 */
	private volatile boolean alive = true;

	/**
	 * SegmentNode.NONE until setSegment or the predefined workflow path in run selects a node.
	 */
	private SegmentNode selectedSegmentNode = SegmentNode.NONE;
	private FewsEnvironment environment = null;
	private RegionConfig regionConfig = null;
	private DataStore dataStore = null;
	private ModifiersEditor modifierEditor = null;

	private boolean forecastingMode = false;
	private SegmentRunner segmentRunner = null;
	/**
	 * When false, the background thread leaves modifiersDataDirty set, and the UI timer then keeps
	 * returning early, so table refreshes wait until loading is enabled again.
	 */
	private boolean loadModifiers = true;
	/**
	 * Start empty, with a capacity of 0, and are replaced by the node loader's maps on every
	 * segment reload.
	 */
	private Map<String, TimeSeriesSets> modifiableTimeSeriesSets = new HashMap<String, TimeSeriesSets>(0);

	private Map<ModifierType, ModifiableLocations> modifiableLocations = new HashMap<ModifierType, ModifiableLocations>(0);

	/**
	 * Created fresh in setModifier. updateModifiersEditorAfterSelectionChange reuses it and needs
	 * it to be non-null, and updateForSelected(Locations) needs it to be a TimeSeriesEditorRunner.
	 */
	private ModifiersEditorPanelRunner editorPanelRunner = null;

	/**
	 * Raised by the task run completed listener; the UI timer clears it only after it has
	 * refreshed a state-mod editor, so it stays set until such an editor is current.
	 */
	private final AtomicBoolean originalTimeSeriesArrayDirty = new AtomicBoolean(false);
	/**
	 * Captured in setModifiersNode from the display period of the segment selection, and used as
	 * the period for predefined modifier templates.
	 */
	private Period lastRunPeriod = null;
	private ModifiersNodeLoader modifiersNodeLoader = null;

	/**
	 * Stays NONE unless setModifierDescriptor receives an invisible descriptor. loadModifiers
	 * passes it to the retrieval so that descriptor is listed too, and setSegment resets it.
	 */
	private ModifierDescriptor alwaysVisibleModifierDescriptor = ModifierDescriptor.NONE;

	/**
	 * Backed by a ConcurrentHashMap because the background thread clears and refills it while the
	 * UI timer copies it to an array in updateDisplay.
	 */
	private final Set<Modifier> modifiers = Collections.newSetFromMap(new ConcurrentHashMap<Modifier, Boolean>());
	/**
	 * Each entry is one batch of descriptors from one change event. updateModifiersData appends
	 * batches and rollbackOverlappingUnCommittedLocalModifiers removes them one at a time from the
	 * front, both while holding this list's lock.
	 */
	private final LinkedList<Set<ModifierDescriptor>> newModifiersFromOtherSystems = new LinkedList<Set<ModifierDescriptor>>();

	private final ActionListener createModButtonActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Opens the creation menu just below the button, at y plus the button height.
			modCreationContextMenu.show(createModButton, createModButton.getX(), createModButton.getY() + createModButton.getHeight());
			// Clears the table selection so a modifier created from the menu is not shown as the
			// selected row.
			modifiersTablePanel.unselectModifier();
		}
	};

	/**
	 * Polling loop for the panel's data. Every slow store access happens here, off the event
	 * thread, and results reach the screen only through the GUI flags.
	 */
	private final Thread updateDataThread = new Thread("_ModifiersPanel") {
		@Override
		public void run() {
			while (alive) {
				try {
					// An interrupt from setModifiersNode ends this wait early; the Interruption
					// catch below then starts the next pass at once.
					ThreadUtils.sleep(100L);
					// These checks skip the pass without clearing any flag, so work requested
					// while the panel is hidden, during the initial run refresh, or during repair
					// and defrag runs later.
					if (!isShowing())
						continue;
					if (!environment.getDataStore().getRuns().isInitialRefreshFinished())
						continue;
					if (environment.isRepairAndDefragRunning())
						continue;

					// Rollbacks for other systems' modifiers run before any reload on the same
					// pass, so the reload that follows already lacks the deleted local modifiers.
					if (!newModifiersFromOtherSystems.isEmpty()) {
						try {
							rollbackOverlappingUnCommittedLocalModifiers();
						} finally {
							// Flushes the store even when the rollback fails, so deletions made
							// before the failure are written.
							dataStore.flush();
						}
					}

					// A segment change reloads node data first, because loadModifiers reads the
					// modifiable sets, files and locations that reloadTopologyNodeData stores.
					if (segmentDataDirty.getAndSet(false)) {
						try {
							log.debug("start loading topology node data");
							reloadTopologyNodeData();
							log.debug("start loading modifiers");
							loadModifiers();
							// Only the segment GUI flag is raised here; modifiersDataDirty is left
							// alone, so a pending modifiers reload still runs below.
							segmentGuiDirty.set(true);
						} catch (Exception e) {
							// Any failure is logged and the loop keeps running; the segment flag
							// is already cleared, so the node is not retried until it is selected
							// again.
							log.error("Error while loading segment data in modifiers panel", e);
						}
					}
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
				} catch (Interruption i) {
					log.debug("restarting loading of gui data");
				} catch (Exception e) {
					log.error("Error when trying to load data for the modifiers panel", e);
				}
			}
		}
	};

	/**
	 * Runs on the event thread every 100 ms and applies the background thread's results to Swing
	 * components.
	 */
	private final Timer updateUiTimer = new Timer(100, actionEvent -> {
		if (!isShowing()) return;
		if (disableEvents.get()) return;
		// Waits while modifier data is stale or being loaded, so the table is never filled from a
		// set that is still changing.
		if (modifiersDataDirty.get() || loadingModifiersData.get()) return;

		if (segmentGuiDirty.getAndSet(false)) {
			log.debug("updating modifiers display after node change");
			// The menu is rebuilt from the maps the background thread has just loaded for the new
			// node. setForecastingMode then also runs enableButtons against that menu.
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

		// With no editor open, there is nothing more to refresh.
		if (modifierEditor == null) {
			return;
		}
		// After a task run completes, the original series shown by a state-mod editor are read
		// again for the current modifier's sets, its property period and the forecast period.
		if (originalTimeSeriesArrayDirty.get() && currentModifier != null) {
			if (currentModifier.getModifierEditorType() instanceof StateModEditor) {
				StateModEditor modifierEditor = (StateModEditor)this.modifierEditor;
				Period forecastPeriod = getForecastPeriod();
				TimeSeriesSets sets = ModifiersUtil.determineTimeSeriesSetsToReadOriginalArrays((DisplayTimeSeriesModifier)currentModifier,
						modifiableTimeSeriesSets.get(currentModifier.getModifierTypeId()), environment.getSystemTime());

				modifierEditor.updateOriginalTimeSeriesArrays(
						ModifiersUtil.readTimeSeriesArrays(environment.getSystemTime(), dataStore, regionConfig, environment.getSession(), this.modifierEditor, sets, modifiersPropertiesPanel.getPeriod(), forecastPeriod, environment.isDisplayUnitsUsed(), false),
						ModifiersUtil.readTimeSeriesArrays(environment.getSystemTime(), dataStore, regionConfig, environment.getSession(), this.modifierEditor, sets, modifiersPropertiesPanel.getPeriod(), forecastPeriod, environment.isDisplayUnitsUsed(), false));
				originalTimeSeriesArrayDirty.set(false);
			}
		}
	});

	@Override
	public void setStateSelection(StateSelection selection) {
		modifiersEditorController.setStateSelection(selection);
	}

	/**
	 * Does nothing unless the region's modifier types enable rollback of overlapping modifiers.
	 * Otherwise it takes one queued batch, keeps the committed descriptors that came from another
	 * session, and deletes the local modifiers that overlap them. Any deletion raises the
	 * modifiers GUI flag.
	 */
	private void rollbackOverlappingUnCommittedLocalModifiers() {
		if (!regionConfig.getModifierTypes().isRollbackOverlappingMods())
			return;

		Set<ModifierDescriptor> otherSystemDescriptors;
		// Takes the lock because updateModifiersData appends to the queue from store listener
		// callbacks.
		synchronized (newModifiersFromOtherSystems) {
			otherSystemDescriptors = newModifiersFromOtherSystems.pollFirst();
		}
		if (otherSystemDescriptors == null)
			return;

		SystemActivityDescriptor session = environment.getSession();
		Set<ModifierDescriptor> uncommittedOtherDescriptors = new HashSet<ModifierDescriptor>();
		for (ModifierDescriptor descriptor: otherSystemDescriptors) {
			if (descriptor.isCommitted()) {
				if (!descriptor.getSystemActivityDescriptor().equals(session)) {
					uncommittedOtherDescriptors.add(descriptor);
				}
			}
		}

		// A batch with no matching descriptors ends here, without loading local modifiers.
		if (uncommittedOtherDescriptors.isEmpty()) return;
		boolean rolledBack = rollbackOverlappingUncommittedModifiers(uncommittedOtherDescriptors);
		if (rolledBack) {
			modifiersGuiDirty.set(true);
		}
	}

	/**
	 * Loads the local modifiers at the store's synch level 98, collects the ones that overlap any
	 * given descriptor, and deletes each one. Returns true if at least one was deleted.
	 */
	private boolean rollbackOverlappingUncommittedModifiers(Set<ModifierDescriptor> descriptors) {
		Modifier[] uncommittedModifiers = getUncommittedModifiers();
		Set<Modifier> overlappingModifiers = new HashSet<Modifier>();
		retrieveOverlappingModifiers(descriptors, uncommittedModifiers, overlappingModifiers);

		boolean rolledBack = false;
		for (Modifier modifier: overlappingModifiers) {
			log.info("Rolling back modifier " + modifier.getDescriptor());
			assert modifier.getDescriptor().getSynchLevel() != 5;
			rolledBack = true;
			rollbackOverlappingUncommitedModifier(descriptors, modifier);
		}
		return rolledBack;
	}

	/**
	 * Time series stay stored when the local modifier is itself one of the incoming descriptors,
	 * or when it came from the committed modifier of one of them. For example, a local time series
	 * modifier whose originating descriptor is in the batch loses its record, but its series are
	 * kept. Any other time series modifier is deleted together with its series.
	 */
	private void rollbackOverlappingUncommitedModifier(Set<ModifierDescriptor> descriptors, Modifier modifier) {
		boolean removeTimeSeries = modifier instanceof DisplayTimeSeriesModifier;
		for (ModifierDescriptor descriptor: descriptors) {
			if (descriptor.equals(modifier.getDescriptor())) {
				removeTimeSeries = false;
			} else {

				ModifierDescriptor descriptorOriginatingCommittedModifier = modifier.getDescriptor().getDescriptorOriginatingCommittedModifier();
				if (descriptorOriginatingCommittedModifier != null && descriptorOriginatingCommittedModifier.equals(descriptor)) {
					removeTimeSeries = false;
				}
			}
		}

		ModifiersUtil.deleteModifiers(dataStore, environment.getRegionConfig(), new Modifier[]{modifier}, removeTimeSeries);
	}

	/**
	 * Resolves each incoming descriptor to a modifier, skipping those that do not resolve, and
	 * compares it with every local modifier. The work therefore grows with descriptors times local
	 * modifiers.
	 */
	private void retrieveOverlappingModifiers(Set<ModifierDescriptor> descriptors, Modifier[] modifiers, Set<Modifier> overlappingModifiers) {
		for (ModifierDescriptor descriptor: descriptors) {
			Modifier modifier = ModifiersUtil.getModifier(descriptor, dataStore, regionConfig, environment.getSystemTime(), environment.getDateFormat());
			if (modifier == null) continue;
			for (Modifier existingModifier: modifiers) {
				retrieveModifiersWhichOverlapWithNewModifierFromOtherUser(overlappingModifiers, modifier, existingModifier);
			}
		}
	}

	/**
	 * Resolves every descriptor at synch level 98. Unresolved entries are null and are stripped by
	 * removeNull, so the result can be shorter than the descriptor list.
	 */
	private Modifier[] getUncommittedModifiers() {
		ModifierDescriptor[] bySynchLevel = dataStore.getRuns().getModifierDescriptors().getBySynchLevel(98);
		Modifier[] modifiers = new Modifier[bySynchLevel.length];
		for (int i = 0; i < modifiers.length; i++) {
			modifiers[i] = ModifiersUtil.getModifier(bySynchLevel[i], dataStore, regionConfig, environment.getSystemTime(), environment.getDateFormat());
		}
		return Modifier.clasz.removeNull(modifiers);
	}

	/**
	 * Two modifiers overlap when they have the same editor type instance, are both location
	 * attribute or both time series modifiers, and share a location. For example, a new modifier
	 * on A and B against an existing one on B and C shares B, so the existing one is added.
	 */
	private static void retrieveModifiersWhichOverlapWithNewModifierFromOtherUser(Set<Modifier> overlappingModifiers, Modifier modifier, Modifier existingModifier) {
		if (existingModifier == null) return;
		if (existingModifier.getModifierEditorType() != modifier.getModifierEditorType()) return;
		if (modifier instanceof DisplayLocationAttributeModifier && existingModifier instanceof DisplayLocationAttributeModifier) {
			DisplayLocationAttributeModifier newAttributeModifier = (DisplayLocationAttributeModifier)modifier;
			@SuppressWarnings("RedundantCast") Locations locations = ((DisplayLocationAttributeModifier) existingModifier).getLocations();
			if (!newAttributeModifier.getLocations().retainAll(locations).isEmpty()) {
				overlappingModifiers.add(existingModifier);
			}
		}
		if (modifier instanceof DisplayTimeSeriesModifier && existingModifier instanceof DisplayTimeSeriesModifier) {
			DisplayTimeSeriesModifier newTimeSeriesModifier = (DisplayTimeSeriesModifier)modifier;
			@SuppressWarnings("RedundantCast") Locations locations = ((DisplayTimeSeriesModifier) existingModifier).getLocations();
			if (!newTimeSeriesModifier.getLocations().retainAll(locations).isEmpty()) {
				overlappingModifiers.add(existingModifier);
			}
		}
	}

	@Override
	public void enableLoadingModifiers(final boolean loadModifiers) {
		// Only gates the modifiers reload in the background thread; segment reloads still run.
		this.loadModifiers = loadModifiers;
	}

	/**
	 * Opens a template of the node's default editor type, or the type named in the panel arguments
	 * when the node has none. The template is marked as not created by the user.
	 */
	private void createPreDefinedModifier() {
		modifiersEditorController.setLastCreatedModifier(null);
		ModifierType type = selectedSegmentNode.getDefaultModifierEditorType() != ModifierEditorType.NONE
				? selectedSegmentNode.getDefaultModifierEditorType() : modifierPanelArgumentsParser.getModifierEditorType();
		Parameter parameter = null;
		TimeSeriesSets sets = null;
		// A parameter is preselected only when the type's sets hold exactly one. For example, sets
		// with [Q] give Q, while [Q, H] give no parameter.
		if(modifiableTimeSeriesSets.containsKey(type.getId())) {
			sets = modifiableTimeSeriesSets.get(type.getId());
			if (sets.getParameters().size() == 1)
				parameter = sets.getParameters().get(0);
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
	 * Looks up the sets, parameter and type by id. If a modifier of that type already exists in
	 * the table, that modifier is opened instead of a new template.
	 */
	public void createModifier(String modifierTypeId, String parameterId) {
		TimeSeriesSets sets = modifiableTimeSeriesSets.get(modifierTypeId);
		Parameter parameter = regionConfig.getParameters().get(parameterId);
		ModifierType modifierType = regionConfig.getModifierTypes().getModifierType(modifierTypeId);
		if (selectExistingModifier(modifierType)) {
			return;
		}
		long timeZeroForNode = environment.getSegmentSelection().getTimeZeroForNode(selectedSegmentNode);
		setModifier(templateCreator.createTemplate(modifierType, getFilteredSets(modifierType, sets, parameter), parameter, timeZeroForNode, getForecastPeriod()));
	}

	/**
	 * Rebuilds the editor for a new location selection. It keeps only the parameters currently
	 * selected in the time series runner and creates one set per location, without creating a new
	 * runner.
	 */
	public void updateForSelected(Locations locations) {
		ModifierType editorType = modifierEditor.getEditorType();
		modifiersTablePanel.unselectModifier();
		TimeSeriesSets timeSeriesSetsForSelectedParameter = ((TimeSeriesEditorRunner)editorPanelRunner).getTimeSeriesSetsForSelectedParameter();
		TimeSeriesSets timeSeriesSets = ModifiersUtil.getTimeSeriesSets(modifiableTimeSeriesSets.get(editorType.getId()), timeSeriesSetsForSelectedParameter.getParameters());
		updateModifiersEditorAfterSelectionChange(templateCreator.createTimeSeriesModifierTemplate(editorType,
				timeSeriesSets.createTimeSeriesSetPerLocation(locations, environment.getSystemTime()), getForecastPeriod(), environment.getSystemTime()));
	}

	public void updateForSelected(ModuleInstanceDescriptors descriptors) {
	}

	/**
	 * Rebuilds the editor with a parameter modifier template for the chosen file, keeping the
	 * current runner and editor type.
	 */
	public void updateForSelected(ConfigFile file) {
		ModifierType editorType = modifierEditor.getEditorType();
		modifiersTablePanel.unselectModifier();
		updateModifiersEditorAfterSelectionChange(templateCreator.createParameterModifierTemplate(editorType, file));
	}

	@Override
	public void run(FewsEnvironment environment, String arguments) {
		if (environment == null)
			throw new IllegalArgumentException("environment == null");
		this.environment = environment;
		regionConfig = environment.getRegionConfig();
		dataStore = environment.getDataStore();

		if (configFile == null) {
			try {
				// A missing file is ignored, so configFile stays null and ModifierDisplayConfig
				// receives null.
				configFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, null, ModifiersPanel.class);
			} catch (FileNotFoundException e) {
				//do nothing
			}
		}

		templateCreator = new ModifiersTemplateFactory(environment.getDataStore().getConfig(), regionConfig, environment.getDateFormat());
		modifiersEditorController = new ModifiersEditorController(environment);
		modifierPanelArgumentsParser = new ModifierPanelArgumentsParser(arguments, regionConfig);

		setupGui();
		initialize();

		// Created before any segment is set, and setSegment is what first raises segmentDataDirty,
		// so the background thread never reaches a null loader here.
		modifiersNodeLoader = new ModifiersNodeLoader(environment);

		SegmentSelection segmentSelection = environment.getSegmentSelection();
		// A predefined workflow from the arguments is shown as a virtual node and selected
		// globally. The return skips autoOpenTopologyPanel.
		if (modifierPanelArgumentsParser.initForPreDefinedWorkflow()) {
			SegmentNode node = Topology.createVirtualNode(modifierPanelArgumentsParser.getWorkflowDescriptor());
			segmentSelection.setSelectedSegment(node, false);
			setSegment(node);
			return;
		}
		else if (modifierDisplayConfig.selectionIsTopologyBased()) {
			// This return also skips opening the topology panel.
			if (segmentSelection == null) return;
			SegmentNode selectedSegment = segmentSelection.getSelectedSegment();
			if (selectedSegment != SegmentNode.NONE)
				setSegment(selectedSegment);
		}
		autoOpenTopologyPanel(environment);
	}

	/**
	 * Runs only when no segment is selected. It brings the last SegmentSelectionDialog found among
	 * the displays to the front and shows a no-selection warning in the editor area.
	 */
	private void autoOpenTopologyPanel(FewsEnvironment environment) {
		if (environment.getSegmentSelection().getSelectedSegment() != SegmentNode.NONE) return;
		List<? extends Component> allDisplays = environment.getAllDisplays();
		Component component = null;
		for (Component display : allDisplays) {
			if (display instanceof SegmentSelectionDialog) component = display;
		}
		if (component != null) {
			environment.getDockingDisplays().showComponent(component);
		}

		String message = MESSAGES.getString("Warning.noSelection");
		JLabel label = new JLabel(message);
		modifierEditorPanel.add(label, BorderLayout.NORTH);
	}

	@Override
	public void saveModifier(TimeSeriesSets sets) {
		if (modifierEditor == null || currentModifier == null)
			return;

		if (!ModifiersUtil.modifyingIsAllowed(selectedSegmentNode, currentModifier))
			return;
		disableEvents.set(true);

		try {
			// Settings are read from the editor before the save, so they can be stored under the
			// descriptor the save returns.
			final ModifierEditorSettings modifierEditorSettingsFromEditor = getModifierEditorSettingsFromEditor();

			SaveModifiersResult result = ModifiersUtil.saveModifier(
					modifiersPropertiesPanel.getWhatIfScenarioDescriptor(),
					environment.getSession(), environment.getDataStore(), regionConfig, sets,
										modifierEditor, currentModifier, modifiersPropertiesPanel.getValidTime(), modifiersPropertiesPanel.getUserDefinedName(),
										modifiersPropertiesPanel.getPeriod().getStartTime(), modifiersPropertiesPanel.getPeriod().getEndTime(),
										environment.isDisplayUnitsUsed(), environment.getSystemTime(), modifiersPropertiesPanel.getUserDefinedDescriptionsValues());
			// An empty result returns from inside the try, which skips the reload request at the
			// end of this method.
			if (result == null || result.isEmpty())
				return;

			InteractiveForecastingUtil.commitModifiers(environment, environment.getSegmentSelection().getSelectedSegment(), true);
			setLastCreatedModifier(result.getLastAddedDescriptor());
			saveModifierSettings(modifierEditorSettingsFromEditor, result);
			// Clearing the current modifier means a later setSelectedModifier for the saved
			// descriptor is not ignored as already open.
			currentModifier = null;
		} finally {
			disableEvents.set(false);
		}

		// Reached only after a successful save; the background thread then reloads the table.
		modifiersDataDirty.set(true);
	}

	/**
	 * Returns null when the editor does not provide settings; saveModifierSettings then stores
	 * nothing.
	 */
	private ModifierEditorSettings getModifierEditorSettingsFromEditor() {
		ModifierEditorSettings settings = null;
		if (modifierEditor instanceof ModifierEditorSettingsProvider) {
			settings = ((ModifierEditorSettingsProvider)modifierEditor).provideCurrentSettings();
		}
		return settings;
	}

	private static void saveModifierSettings(ModifierEditorSettings settings, SaveModifiersResult result) {
		if (settings != null) {
			modifierEditorSettingsInMemoryStorage.addSettings(result.getLastAddedDescriptor(), settings);
		}
	}
	
	/**
	 * The create button needs forecasting mode, an applicable modifier type, a rerun check when
	 * the node runs locally or an approve check otherwise, and a node that is not read-only.
	 * Shortcut buttons are shown and enabled only by ModifiersUtil.enableShortCutButton. The rerun
	 * button also needs a real node with a workflow.
	 */
	private void enableButtons() {
		//forecasting mode
		boolean enableButtons = forecastingMode && modCreationContextMenu.isApplicableModifier();
		if (selectedSegmentNode.isRunLocal())
			enableButtons = enableButtons && InteractiveForecastingUtil.enableReRunButton(selectedSegmentNode, true); 
		else 
			enableButtons = enableButtons && InteractiveForecastingUtil.enableApproveForecastButton(selectedSegmentNode, true); 
		enableButtons = enableButtons && !selectedSegmentNode.getNode().isReadOnly();
		createModButton.setEnabled(enableButtons);
		for (int i = 0; i < createModifierShortCutButtons.size(); i++) {
			JButton button = createModifierShortCutButtons.get(i);
			ModifierType type = createModifierButtons.get(i);
			boolean enable = ModifiersUtil.enableShortCutButton(selectedSegmentNode, type, modifiableTimeSeriesSets, modifiableModuleParameterFiles, modifiableLocations);
			button.setEnabled(enable);
			button.setVisible(enable);
		}
		rerunButton.setEnabled(enableButtons && selectedSegmentNode != SegmentNode.NONE && selectedSegmentNode.getWorkflowDescriptor() != WorkflowDescriptor.NONE);
		
		// The missing-applicable-type tooltip wins over the forecasting mode tooltip, and a null
		// tooltip clears it when both conditions hold.
		String toolTip = null;
		if (!modCreationContextMenu.isApplicableModifier()) {
			toolTip = MESSAGES.getString("CreateModifierButton.ToolTip.ApplicableModifiers");
		} else if (!forecastingMode) {
			toolTip = MESSAGES.getString("CreateModifierButton.ToolTip.EnableForecastMode");
		}
		createModButton.setToolTipText(toolTip);
	}

	@Override
	public void setForecastingMode(boolean forecastingMode) {
		this.forecastingMode = forecastingMode;
		if (modifiersPropertiesPanel != null) {
			modifiersPropertiesPanel.setEditable(this.forecastingMode);
		}
		if (modifierEditor instanceof ForecastingModeConsumer) {
			((ForecastingModeConsumer)modifierEditor).setForecastingMode(this.forecastingMode);
		}
		enableButtons();
	}

	@Override
	public void toFront() {
	}

	@Override
	public boolean isAlive() {
		return alive;
	}

	@Override
	public void dispose() {
		if (segmentRunner != null)
			segmentRunner.dispose();
		dataStore.removeListeners(this);

		updateUiTimer.stop();
		alive = false;
		updateDataThread.interrupt();
		ThreadUtils.join(updateDataThread, 1000);
		if (updateDataThread.isAlive()) {
			log.warn("Stopping modifier panel update thread failed due time out, possible deadlock");
		}

		// A non-Disposable editor is left as it is.
		if (modifierEditor instanceof Disposable) {
			((Disposable)modifierEditor).dispose();
			modifierEditor = null;
		}
		modifiersTablePanel.dispose();
	}

	/**
	 * Reads the import dialog's option after setVisible returns. An import counts as from an SO
	 * session when the session type is SO. On failure, the file is checked against the schema and
	 * the import error is shown either way. segmentDataDirty is set on every path that reaches the
	 * end, including cancel, which forces a full reload.
	 */
	private void importModifiers() {
		ImportPanel panel = new ImportPanel(WindowUtils.findTopWindow());
		panel.setVisible(true);
        if (panel.getOption() == JOptionPane.OK_OPTION) {
			File file = null;
			try {
				file = panel.getSelectedImportFile();
				if (file == null)
					return;
				// A selected file that does not exist is only logged; no dialog is shown.
				if (!file.exists()) {
					log.error("File " + file + " doesn't exists");
					return;
				}
				new ImportModifiers(dataStore, regionConfig, environment.getSystemTime(), environment.getSession()).importFromFile(file, panel,
						environment.getSession().getType() == SystemActivityType.SO, false, panel.useSystemTimeForCreationTime());
			} catch (DataStoreException | IOException e) {
				try {
					XmlUtils.validate(file.getAbsolutePath(), FileUtils.readText(file), CastorUtils.SCHEMA_FACTORY);
					JOptionPane.showMessageDialog(this, e.getMessage(), "Could not import file", JOptionPane.ERROR_MESSAGE);
					log.error(e.getMessage(), e);
				} catch (Exception e1) {
					JOptionPane.showMessageDialog(this, e.getMessage(), "Could not import file", JOptionPane.ERROR_MESSAGE);
					log.error(e1.getMessage(), e1);
				}
			}
		}
		segmentDataDirty.set(true);
	}

	/**
	 * Exports the descriptors of the selected table rows into the chosen file. With no selection
	 * it only logs, after the chooser has closed.
	 */
	private void exportModifiers() {
		String title = MESSAGES.getString("Modifier.chooseDirectoryPanelTitle");
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(title);
		chooser.setApproveButtonText(title);
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			Modifier[] selectedModifiers = modifiersTablePanel.getSelectedModifiers();
			if(selectedModifiers == null || selectedModifiers.length == 0) {
				log.info("There are no modifiers selected for export!");
				return;
			}
			ModifierDescriptor[] descriptors = new ModifierDescriptor[selectedModifiers.length];
			for (int i = 0; i < descriptors.length; i++) {
				descriptors[i] = selectedModifiers[i].getDescriptor();
			}

			try {
				ModifiersWriter writer = new ModifiersWriter(descriptors, dataStore, regionConfig);
				File selectedFile = chooser.getSelectedFile();
				// A name without an extension gets xml, so mods becomes mods.xml while mods.txt is
				// kept as it is.
				if (FileUtils.getFileExt(selectedFile).isEmpty()) {
					selectedFile = FileUtils.getFileWithOtherExtension(selectedFile, "xml");
				}
				writer.write(selectedFile);
			} catch (Exception e) {
				// Write failures are rethrown unchecked to the Swing event thread instead of being
				// shown in a dialog.
				throw new RuntimeException(e);
			}
        }
	}

	/**
	 * A divider at 0 collapses the table area for nodes that hide the modifiers overview; for NONE
	 * and other nodes the current position is kept.
	 */
	private int determineDividerLocation(SegmentNode node) {
		if (node == SegmentNode.NONE)
			return splitPane.getDividerLocation();

		return node.hideModifiersOverviewPanel() ? 0 : splitPane.getDividerLocation();

	}

	/**
	 * The display configuration is read first because createButtonPanel iterates the configured
	 * shortcut types and the button visibility below depends on it. The assert holds because this
	 * runs once, from run.
	 */
	private void setupGui() {
		readModifierDisplayConfiguration();
		setLayout(new BorderLayout());
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setDividerLocation(determineDividerLocation(environment.getSegmentSelection().getSelectedSegment()));
		splitPane.setBorder(null);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerSize(10);

		JPanel panel = new JPanel(new BorderLayout());
		modifiersTablePanel = new ModifiersTablePanel(modifierDisplayConfig.isRollBackAfterDelete(), this, environment);
		JPanel panel1 = createButtonPanel();

		assert segmentRunner == null;
		segmentRunner = new SegmentRunner(environment);
		rerunButton = new JButton(MESSAGES.getString("RerunButton.name"), IconUtils.getIcon(ModifiersPanel.class, "icons", "rerun.png"));
		rerunButton.setToolTipText(MESSAGES.getString("RerunButton.name") + " (F9)");
		rerunButton.addActionListener(e -> {
            // Local runs may first ask about a paused system time. The cast assumes an explorer
            // environment, and the rerun is dropped when the import status check says not to run.
            // Other nodes run an approved forecast.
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
		importButton.addActionListener(e -> importModifiers());

		exportButton = new JButton(MESSAGES.getString("ExportButton.name"));
		exportButton.setPreferredSize(BUTTON_SIZE);
		exportButton.addActionListener(e -> exportModifiers());

		importButton.setVisible(modifierDisplayConfig.isShowImportButton());
		exportButton.setVisible(modifierDisplayConfig.isShowExportButton());

		JPanel panel2 = new JPanel();
		panel2.add(importButton);
		panel2.add(exportButton);
		panel2.add(rerunButton);
		panel1.add(panel2, BorderLayout.EAST);

		createModButton.addActionListener(createModButtonActionListener);

		panel.add(modifiersTablePanel, BorderLayout.CENTER);
		panel.add(panel1, BorderLayout.SOUTH);

		splitPane.add(panel, JSplitPane.TOP);
		splitPane.add(modifierEditorPanel, JSplitPane.BOTTOM);
		add(splitPane, BorderLayout.CENTER);

		createModButton.setVisible(modifierDisplayConfig.isShowCreateModButton());
		rerunButton.setVisible(modifierDisplayConfig.isShowRerunButton());

		// Buttons start disabled; enableButtons turns them on after the first segment load reaches
		// the UI timer.
		createModButton.setEnabled(false);
		rerunButton.setEnabled(false);
	}

	/**
	 * Shortcut buttons are built in the order of createModifierButtons and stay hidden and
	 * disabled until enableButtons checks them for a node.
	 */
	private JPanel createButtonPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		JPanel panel1 = new JPanel();
		panel1.setLayout(new WrappingLayout(FlowLayout.LEFT, 6, 6));
		panel1.add(createModButton);
		for (final ModifierType type : createModifierButtons) {
			final JButton button = new JButton(type.getName());
			button.setMinimumSize(BUTTON_SIZE);
			createModifierShortCutButtons.add(button);
			button.addActionListener(e -> createModifierFromShortCutButton(type, button));
			button.setEnabled(false);
			button.setVisible(false);
			panel1.add(button);
		}
		panel.add(panel1, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * An existing modifier of the type is reopened first. A single-parameter type whose sets hold
	 * several parameters gets a popup with one item per parameter id. Each item is inserted at the
	 * top, so [Q, H, P] is listed as P, H, Q. An item's action command defaults to its text, which
	 * is the parameter id looked up when it is clicked.
	 */
	private void createModifierFromShortCutButton(ModifierType type, JButton button) {
		if (selectExistingModifier(type))
			return;
		TimeSeriesSets sets = modifiableTimeSeriesSets.get(type.getId());
		Parameters parameters = sets != null ? sets.getParameters() : null;
		long timeZeroForNode = environment.getSegmentSelection().getTimeZeroForNode(selectedSegmentNode);
		if (parameters != null && parameters.size() > 1 && !type.hasMultipleParameters()) { // show popup menu with popup-items
			JPopupMenuPlus plus = new JPopupMenuPlus();
			for(int i = 0; i < parameters.size(); i++) {
				ActionListener listener = e -> {
					String actionCommand = e.getActionCommand();
					Parameter parameter = regionConfig.getParameters().get(actionCommand);
					setModifier(templateCreator.createTemplate(type, sets, parameter, timeZeroForNode, getForecastPeriod()));

				};
				JMenuItem item = new JMenuItem(parameters.get(i).getId());
				item.addActionListener(listener);
				plus.add(item, 0);
			}
			plus.show(button, 0, button.getY() + button.getHeight());
		} else {
			// Without a parameter choice, the template uses the sets narrowed by getFilteredSets.
			setModifier(templateCreator.createTemplate(type, getFilteredSets(type, sets, null), null, timeZeroForNode, getForecastPeriod()));
		}
	}

	/**
	 * A merged modifier of the type is tried first. Table and multiple model parameter types then
	 * fall back to any modifier of that type in the table.
	 */
	private boolean selectExistingModifier(ModifierType type) {
		log.debug("Selecting existing modifier " + type.getId());
		Modifier modifier = (Modifier)modifiersTablePanel.tryToGetaMergedModifier(type);
		if (modifier != null) {
			setModifier(modifier);
			return true;
		}
		if ((type instanceof TableModuleParameterModifierType) || (type instanceof MultipleModelParameterModifierType)) {
			Modifier modifier1 = modifiersTablePanel.getModifier(type);
			if (modifier1 != null) {
				setModifier(modifier1);
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets are returned unchanged unless the location selection panel is shown, the type is a time
	 * series modifier and ModifiersUtil reports selection mode 0. Only then are they narrowed to
	 * the parameter, for single-parameter types, and to the first location in sorted order.
	 */
	private TimeSeriesSets getFilteredSets(ModifierType type, TimeSeriesSets sets, Parameter parameter) {
		if (!modifierDisplayConfig.showLocationSelectionPanel()) return sets;
		if (!regionConfig.getModifierTypes().isTimeSeriesModifier(type)) return sets;
		if (ModifiersUtil.getEditorTypeLocationSelectionMode(type, sets.getLocations(environment.getSystemTime()).size()) != 0) return sets;
		TimeSeriesSets filteredSets = sets;
		if (parameter != null && !type.hasMultipleParameters()) {
			filteredSets = sets.extractSubSets(parameter);
		}
		return filteredSets.createTimeSeriesSetPerLocation(LocationUtils.asList((UnmodifiableList) filteredSets.getLocations(environment.getSystemTime()).getSorted().getFirst()), environment.getSystemTime());
	}

	/**
	 * Listener for modifier descriptor changes, ignored while a save is running. A descriptor is
	 * queued for rollback only when it is committed, visible, from another user id, compared with
	 * the display name cut to 30 characters, and from another session. Matching descriptors form
	 * one batch, and a reload is requested in every case.
	 */
	private void updateModifiersData(ModifierDescriptor[] modifierDescriptors) {
		if (disableEvents.get()) return;

		if (log.isDebugEnabled()) {
			log.debug("updating modifiers data");
		}

		SystemActivityDescriptor session = environment.getSession();
		Set<ModifierDescriptor> descriptors = new HashSet<ModifierDescriptor>();
		for (ModifierDescriptor descriptor: modifierDescriptors) {
			if (descriptor.isCommitted() && descriptor.isVisible()) {
				String userDisplayName = TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30);
				if (!TextUtils.equals(descriptor.getUserId(), userDisplayName) && !descriptor.getSystemActivityDescriptor().equals(session)) {
					descriptors.add(descriptor);
				}
			}
		}
		if (!descriptors.isEmpty()) {
			synchronized (newModifiersFromOtherSystems) {
				newModifiersFromOtherSystems.add(descriptors);
			}
		}
		modifiersDataDirty.set(true);
	}

	private void initialize() {
		ModifierTypes modifierTypes = regionConfig.getModifierTypes();
		modCreationContextMenu = new ModifierCreationContextMenu(modifierTypes, modifierDisplayConfig);
		modCreationContextMenu.setListener(this);
		// Listeners are registered under this panel, the same key that dispose passes to
		// removeListeners.
		dataStore.getRuns().getModifierDescriptors().addChangeListener(this, modifierDescriptor -> updateModifiersData(modifierDescriptor));

		dataStore.getRuns().getTaskRunDescriptors().addCompletedListener(this, taskRunDescriptor -> originalTimeSeriesArrayDirty.set(true));
		modifiersEditorController.addViewer(modifiersTablePanel);
		modifiersPropertiesPanel = new ModifiersPropertiesPanel(this, modifiersEditorController, environment, modifierDisplayConfig);
		modifiersEditorController.addViewer(modifiersPropertiesPanel);
		timeSeriesDisplayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, regionConfig);
		updateUiTimer.start();
		// The loader thread runs below normal priority so it yields to the event thread.
		updateDataThread.setPriority(Thread.NORM_PRIORITY - 2);
		updateDataThread.start();
	}

	private void readModifierDisplayConfiguration() {
		try {
			modifierDisplayConfig = new ModifierDisplayConfig(regionConfig, configFile);
			createModifierButtons = modifierDisplayConfig.getCreateModifiersButtons();
		} catch (DataStoreException e) {
			// A configuration error is rethrown unchecked and aborts run.
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Runs on the background thread. Nodes that do not show modifiers leave the set empty;
	 * otherwise its contents are replaced with what the store holds for the node.
	 */
	private void loadModifiers() throws DataStoreException {

		if (!selectedSegmentNode.showModifiers()) {
			modifiers.clear();
			return;
		}

		Modifier[] modifiers = ModifiersUtil.retrieveModifiersForTopologyNode(selectedSegmentNode, dataStore, regionConfig,
							modifiersNodeLoader.getModifiableModuleParameterFiles(), modifiableTimeSeriesSets, modifiableLocations, false,
							alwaysVisibleModifierDescriptor, environment.isDisplayUnitsUsed(), modifiersNodeLoader.getTemplateLocations(),
							environment.getSystemTime(), environment.getDateFormat());
		this.modifiers.clear();
		this.modifiers.addAll(Arrays.asList(modifiers));
	}

	/**
	 * Hands the table a snapshot plus the last created descriptor, then clears that descriptor so
	 * it is used only once. With no row selected, it opens a predefined modifier if one is
	 * configured. Otherwise an open location attribute editor with no new descriptor gets an empty
	 * template with no time zero limit and any period.
	 */
	private void updateDisplay() {
		ModifierDescriptor lastCreatedModifier = modifiersEditorController.getLastCreatedModifier();
		modifiersTablePanel.setModifiers(modifiers.toArray(new Modifier[modifiers.size()]),  lastCreatedModifier, selectedSegmentNode.getDefaultModifierEditorType());
		modifiersEditorController.setLastCreatedModifier(null);
		exportButton.setEnabled(modifiersTablePanel.getSelectedModifiers() != null);

		if (modifiersTablePanel.getSelectedModifiers() == null) {
			boolean createDefaultModifier = modifierPanelArgumentsParser.hasPredefinedModifier()
					|| selectedSegmentNode.getDefaultModifierEditorType() != ModifierEditorType.NONE;
			if (createDefaultModifier) {
				createPreDefinedModifier();
			} else if (modifierEditor instanceof LocationAttributeEditor && lastCreatedModifier == ModifierDescriptor.NONE) {
				Modifier modifier = templateCreator.createTemplate(modifierEditor.getEditorType(), TimeSeriesSets.NONE, Parameter.NONE, Long.MAX_VALUE, Period.ANY_TIME);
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
		modifierEditorPanel.removeAll();
		modifierEditorPanel.updateUI();
		currentModifier = null;
		disposeModifierEditor();
	}

	/**
	 * Only a Disposable editor is disposed and dropped; any other editor stays referenced until it
	 * is replaced.
	 */
	private void disposeModifierEditor() {
		if (modifierEditor == null) return;
		if (!(modifierEditor instanceof Disposable)) return;
		((Disposable) modifierEditor).dispose();
		modifierEditor = null;
	}

	@Override
	public void setSelectedModifier(Modifier modifier) {
		if (modifier == null) return;
		if ((currentModifier != null) && currentModifier.getDescriptor().equals(modifier.getDescriptor())) return;
		log.debug("setting selected modifier " + modifier.getName());
		emptyModifierPanel();
		ModifiersEditor modifierEditor = ModifierEditorFactory.getModifierEditor(modifier.getModifierEditorType());
		if (modifierEditor == null)
			return;
		this.modifierEditor = modifierEditor;
		setModifier(modifier);
		if (modifierEditor instanceof PeriodConsumer)
			((PeriodConsumer)modifierEditor).setPeriod(modifier.getEnabledPeriod());
		exportButton.setEnabled(modifiersTablePanel.getSelectedModifiers() != null);
	}

	@Override
	public void setLastCreatedModifier(ModifierDescriptor descriptor) {
		modifiersEditorController.setLastCreatedModifier(descriptor);
	}

	/**
	 * Unlike setModifier, this keeps the current runner and the components already placed, and
	 * only swaps the editor and rebinds the property panel and consumers.
	 */
	private void updateModifiersEditorAfterSelectionChange(Modifier currentModifier) {
		disposeModifierEditor();
		modifierEditor = ModifierEditorFactory.getModifierEditor(currentModifier.getModifierEditorType());
		this.currentModifier = currentModifier;
		modifiersEditorController.setModifierEditor(modifierEditor);
		ModifierEditorRunnerUtil.initPropertyPanel(modifiersPropertiesPanel, currentModifier, modifierEditor, modifierEditorPanel);
		editorPanelRunner.updateAfterSelectionChange(modifierEditor);
		ModifierEditorRunnerUtil.invokeGenericConsumers(modifiersEditorController, modifierEditor, currentModifier, environment, modifierDisplayConfig, selectedSegmentNode.getProperties(), selectedSegmentNode.getWorkflowDescriptor(), selectedSegmentNode.getModuleInstanceDescriptors(), timeSeriesDisplayOptions, modifierEditorSettingsInMemoryStorage.getSettings(currentModifier.getDescriptor()));
		editorPanelRunner.run(modifierEditor, currentModifier);
	}

	/**
	 * Order matters. The old editor is disposed before a new one is made and registered with the
	 * controller. A new runner is built for the current forecast period and the panels are added.
	 * Settings saved earlier for this descriptor are passed to the consumers, and only then does
	 * the runner start the editor.
	 */
	private void setModifier(Modifier currentModifier) {
		log.debug("set new modifier " + currentModifier.getDescriptor());
		emptyModifierPanel();
		this.modifierEditor = ModifierEditorFactory.getModifierEditor(currentModifier.getModifierEditorType());
		this.currentModifier = currentModifier;
		modifiersEditorController.setModifierEditor(modifierEditor);
		editorPanelRunner = ModifiersRunnerFactory.getRunner(modifierDisplayConfig,
				currentModifier, this, modifiersNodeLoader, modifiersEditorController, environment, getForecastPeriod());
		ModifierEditorRunnerUtil.initPropertyPanel(modifiersPropertiesPanel, currentModifier, modifierEditor, modifierEditorPanel);
		modifierEditorPanel.add(modifiersPropertiesPanel, BorderLayout.NORTH);
		editorPanelRunner.addComponentsToPanel(modifierEditor, modifierEditorPanel, currentModifier);
		ModifierEditorSettings settings = modifierEditorSettingsInMemoryStorage.getSettings(currentModifier.getDescriptor());
		ModifierEditorRunnerUtil.invokeGenericConsumers(modifiersEditorController, modifierEditor, currentModifier, environment, modifierDisplayConfig, selectedSegmentNode.getProperties(), selectedSegmentNode.getWorkflowDescriptor(), selectedSegmentNode.getModuleInstanceDescriptors(), timeSeriesDisplayOptions, settings);
		editorPanelRunner.run(modifierEditor, currentModifier);
		// New templates clear the table selection so no existing row appears as the one being
		// edited.
		if (currentModifier.isNewModifier()) {
			modifiersTablePanel.unselectModifier();
		}
		exportButton.setEnabled(modifiersTablePanel.getSelectedModifiers() != null);
	}

	@Override
	public void setSegment(SegmentNode node) {
		if (!modifierDisplayConfig.selectionIsTopologyBased()) return;
		alwaysVisibleModifierDescriptor = ModifierDescriptor.NONE;
		setModifiersNode(node);
	}

	/**
	 * Clears the UI at once and then hands the loading to the background thread. The flag is set
	 * before the interrupt, so a pass that was cut short by the interrupt still reloads the new
	 * node.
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
		return environment.getSegmentSelection().getModifiersDisplayPeriod();
	}

	/**
	 * Runs on the background thread and pushes the node's modifiable files, sets, locations,
	 * properties, workflow and template locations into the template factory, so later templates
	 * use this node.
	 */
	private void reloadTopologyNodeData() {
		modifiersNodeLoader.load(selectedSegmentNode);
		modifiableModuleParameterFiles = modifiersNodeLoader.getModifiableModuleParameterFiles();
		modifiableTimeSeriesSets = modifiersNodeLoader.getModifiableTimeSeriesSets();
		modifiableLocations = modifiersNodeLoader.getModifiableLocations();
		templateCreator.setModifiableModuleParameterFiles(modifiableModuleParameterFiles);
		templateCreator.setModifiableTimeSeriesSets(modifiableTimeSeriesSets);
		templateCreator.setModifiableLocations(modifiableLocations);
		templateCreator.setProperties(selectedSegmentNode.getProperties());
		templateCreator.setWorkflowDescriptor(selectedSegmentNode.getWorkflowDescriptor());
		templateCreator.setTemplateLocations(modifiersNodeLoader.getTemplateLocations());
		templateCreator.setModuleInstanceDescriptors(selectedSegmentNode.getModuleInstanceDescriptors());
	}

	@Override
	public void runStarted() {
		saveModifier(null);
	}

	@Override
	public String getTitle() {
		return MESSAGES.getString("ModifierPanel.Title");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setModifierDescriptor(ModifierDescriptor descriptor) {
		if (log.isDebugEnabled()) log.debug("Deleting modifier " + descriptor);
		modifiersTablePanel.setSelectedModifiers(new ModifierDescriptor[] {descriptor});
		ModifierDescriptor visibleDescriptor = descriptor.isVisible() ? ModifierDescriptor.NONE: descriptor;
		if (alwaysVisibleModifierDescriptor != visibleDescriptor) {
			alwaysVisibleModifierDescriptor = visibleDescriptor;
			modifiersGuiDirty.set(true);
		}
		updateModifiersData(new ModifierDescriptor[] {descriptor});
		if(!(getParent() instanceof JTabbedContentPane)) return;
		
		((JTabbedContentPane)getParent()).setSelectedComponent(this);
	}

	@Override
	public void setConfigFile(ConfigFile configFile) {
		this.configFile = configFile;
	}
}

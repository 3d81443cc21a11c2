/*
 * Builds and rebuilds the explorer main window on the event dispatch thread from the active
 * explorer and region configuration supplied by the environment, and polls the configured archive
 * on a background thread. init runs a fixed sequence of setup calls between raising and clearing
 * the initializing flag, rebuilding the menu bar, toolbar, debug menu and task popup each time.
 * Map toolbar buttons and the time navigator are created only on the first pass and merely reset
 * on later ones. The archive thread shares its results through volatile fields: the archive name,
 * whether its catalogue runs, and its version. Closing the window first asks the environment about
 * uncommitted modifier changes and then for exit confirmation.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.net.ConnectException;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.types.TimeSeriesStatusEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.swing.ConfirmDialog;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.MapBeanToolBar;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.JDropDownToggleButton;
import nl.ixvodex.util.swing.KeyboardUtils;
import nl.ixvodex.util.swing.WrappingLayout;
import nl.ixvodex.util.swing.dropdownbutton.DropDownButtonModel;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class FewsExplorer extends JFrame implements FewsExplorerGuiEnvironment {

	private static final Logger log = LogManager.getLogger();

	private FewsExplorerEnvironment environment;
	/**
	 * Stays null when notifications are disabled; when enabled, each init disposes the previous
	 * window and creates a new one.
	 */
	private TaskRunCompletedPopupWindow taskRunCompletedPopupWindow = null;

	private RegionConfig activeRegionConfig = null;
	private ExplorerComplexType activeExplorerConfig = null;
	/**
	 * Computed in init: true only when the explorer's time series status is VALUE_1 and the data
	 * source is not embedded.
	 */
	private boolean databaseTimeSeriesSnapshotUsed = false;
	private ExplorerTaskDescriptors taskDescriptors = null;

	private RelativePeriod currentRelativeViewPeriod;

	/**
	 * Both caches are reset to NONE in init when the region config object changes, and the dirty
	 * flag is then set, so stale infos from another region are never reused.
	 */
	private volatile TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;
	private volatile TimeSeriesInfos selectedFiltersTimeSeriesInfos = TimeSeriesInfos.NONE;
	private final AtomicBoolean timeSeriesInfosDirty = new AtomicBoolean(true);

	/**
	 * Cleared again at the end of every init, so the next selection update counts as the initial
	 * one.
	 */
	private boolean initialUpdateFewsExplorerSelectionFired = false;

	/**
	 * Chooses between the docking and frame setups, the layout menu items, the wrapping toolbar
	 * and adding displays.
	 */
	protected final boolean docking;
	private Displays displays = null;

	private JPanel contentPane;

	private MapBeanToolBar mapToolBar;

	/**
	 * Shared with the historical tick filter tool window, which is given this instance when it is
	 * created.
	 */
	BufferedMapBeanx bufferedMapBean = new BufferedMapBeanx();

	private ExplorerDebugMenu debugMenu = null;
	private ExplorerPluginLauncher explorerPluginLauncher;
	private FewsToolBar toolBar = null;
	private FewsMenuBar menuBar;

	/**
	 * Starts true and is set false only as the very last step of init.
	 */
	private volatile boolean initializing = true;

	private JToggleButton showWarningIconsButton = null;
	/**
	 * Overwritten from the persisted user setting when the warning icons button is first created.
	 */
	private boolean warningIconsVisible = true;

	private JDropDownToggleButton labelDropDownToggleButton = null;
	private JMenuItem valueLabelMenuItem = null;
	private JMenuItem unitLabelMenuItem = null;
	private JMenuItem locationLabelMenuItem = null;

	private JToggleButton showTimeNavigatorToggleButton = null;
	private TimeNavigatorToolbar timeNavigatorToolbar = null;
	private JButton timeButton = null;
	private JButton historyTimeNavigatorTickFilterButton = null;
	/**
	 * Resolved at displayTime from the explorer's location history bar period on each init that
	 * has one.
	 */
	private Period historicalLocationViewPeriod = null;
	private JButton selectTimeZeroButton = null;

	private JButton extendViewPeriodButton = null;

	private HistoricalTimeNavigatorTickFilterToolWindow historicalTimeNavigatorTickFilterToolWindow = null;

	private long displayTime;

	/**
	 * Null while not logged in to the archive; a change from null to a name triggers the login log
	 * line.
	 */
	private volatile String archiveName = null;
	private volatile boolean archiveCatalogueIsRunning = false;
	/**
	 * Remains "none" until the first successful archive fetch sets it.
	 */
	private volatile String archiveVersion = "none";
	/**
	 * Long.MIN_VALUE means no connection error has been logged yet, so the first failure is always
	 * logged.
	 */
	private long lastTimeErrorWasLogged = Long.MIN_VALUE;
	/**
	 * Constructing the thread does not start it; when started it runs the archive polling loop
	 * below.
	 */
	private final Thread loadArchiveConnectionStatusThread = new Thread(this::updateArchiveConnectionStatus,"_FewsExplorer Update archive connection Thread");

	/**
	 * Returning early keeps the window open; environment.exit is reached only after both checks
	 * pass.
	 */
	private void windowClosingListener(final WindowEvent event) {
		if (!environment.askToKeepUncommittedModifierChanges(false)) {
			return;
		}

		// Only a real closing event shows the confirmation dialog (which the user can opt to
		// skip); any other event ID exits directly.
		if (event.getID() == WindowEvent.WINDOW_CLOSING) {
			final int answer = ConfirmDialog.showConfirmDialogWithSkipQuestion(this,
					Messages.getGlobal().getString("ExitDialog.Question"),
					Messages.getGlobal().getString("Global.ProductName"),
					JOptionPane.OK_CANCEL_OPTION, "skip_fews_exit_dialog");
			if (answer != JOptionPane.OK_OPTION) {
				return;
			}
		}
		environment.exit();
	}

	/**
	 * Returns at once when no archive is configured; otherwise loops forever, polling every ten
	 * seconds, until an IllegalStateException or an Interruption ends it.
	 */
	private void updateArchiveConnectionStatus() {
		final Archive archive = environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive();
		if (archive == Archive.NONE) return;
		boolean isFirstFetch = false;
		//noinspection InfiniteLoopStatement
		while (true) {
			try {
				final ArchiveServer archiveServer = ArchiveServer.getArchiveServer(archive.getCatalogueUrl(),
						archive.getBaseUrlServer());
				archiveCatalogueIsRunning = archiveServer.isCatalogueRunning();
				String newArchiveName = archiveServer.tryToGetArchiveNameFromServer();
				// The login message is logged on every change from null to a name, but the version
				// check runs only on the first one, because isFirstFetch stays true afterwards.
				// Sequence null, "A", error, "A": both transitions log, only the first checks the
				// version.
				if (archiveName == null && newArchiveName != null) {
					log.info("Login.Finished:Logged in to archive:" + newArchiveName);
					if (!isFirstFetch) {
						isFirstFetch = true;
						archiveServer.checkArchiveVersionMatch(newArchiveName);
						archiveVersion = FewsGuiUtil.getArchiveVersion(newArchiveName);
					}
				}
				archiveName = newArchiveName;
				ThreadUtils.sleep(10000L);
			} catch (IllegalStateException e) {
				// An IllegalStateException is treated as fatal and stops polling for good, unlike
				// other exceptions, which retry.
				log.error("Stopped " + loadArchiveConnectionStatusThread.getName() + ", while connecting to archive " + e.getMessage(), e);
				break;
			} catch (final Exception e) {
				logArchiveConnectMessage(e);
			} catch (final Interruption interruption) {
				break;
			}
		}
	}

	/**
	 * Clears archiveName so the next successful fetch logs a login again, and rate-limits error
	 * logging to one message per fifteen-minute step window. Failures every ten seconds from time
	 * 0 produce one log line at 0 and the next only after more than fifteen minutes.
	 */
	private void logArchiveConnectMessage(final Exception e) {
		archiveName = null;
		if (lastTimeErrorWasLogged == Long.MIN_VALUE ||
				(System.currentTimeMillis() - lastTimeErrorWasLogged > SimpleEquidistantTimeStep.FIFTEEN_MINUTES.getMaximumStepMillis())) {
			final String message = "Login.Failed:It was not possible to login to the archive";
			// Plain connection refusals are logged without a stack trace; any other exception is
			// logged with it.
			if (e instanceof ConnectException) {
				log.error(message);
			} else {
				log.error(message, e);
			}
			lastTimeErrorWasLogged = System.currentTimeMillis();
		}
		// Sleeping here keeps a failing loop from retrying without pause.
		ThreadUtils.sleep(10000L);
	}

	/**
	 * Takes the widest relative view period over every time series set of every filter, tracking
	 * the minimum start and maximum end independently. Sets (-2d, +1d) and (-5d, 0) give (-5d,
	 * +1d), a start and end taken from different sets.
	 */
	private void initRelativeViewPeriod() {
		final Filters filters = activeRegionConfig.getFilters();
		long minStartTime = Long.MAX_VALUE;
		long maxEndTime = Long.MIN_VALUE;

		for (int i = 0, size = filters.size(); i < size; i++) {
			final TimeSeriesSets timeSeriesSets = filters.get(i).getTimeSeriesSets();

			for (int j = 0, size1 = timeSeriesSets.size(); j < size1; j++) {
				final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(j);
				final RelativePeriod relativeViewPeriod = timeSeriesSet.getRelativeViewPeriod();

				if (relativeViewPeriod.getRelativeStartTime() < minStartTime) {
					minStartTime = timeSeriesSet.getRelativeViewPeriod().getRelativeStartTime();
				}

				if (relativeViewPeriod.getRelativeEndTime() > maxEndTime) {
					maxEndTime = relativeViewPeriod.getRelativeEndTime();
				}

			}
		}

		// minStartTime still at MAX_VALUE means no time series set exists, so the period becomes
		// NEVER rather than an inverted range.
		if (minStartTime == Long.MAX_VALUE) {
			currentRelativeViewPeriod = RelativePeriod.NEVER;
		} else {
			currentRelativeViewPeriod = new RelativePeriod(minStartTime, maxEndTime);
		}
	}

	/**
	 * Must run on the event dispatch thread; it can be called again to rebuild the window with new
	 * configuration.
	 */
	private void init() throws ValidationException {
		assert EventQueue.isDispatchThread();

		initializing = true;

		activeExplorerConfig = environment.getActiveExplorerConfig();
		// Read before the menu and toolbar are built, so it reflects the current explorer config.
		databaseTimeSeriesSnapshotUsed = activeExplorerConfig.getTimeSeriesStatus() == TimeSeriesStatusEnumStringType.VALUE_1 &&
				!environment.getDataSource().isEmbedded();

		final RegionConfig regionConfig = environment.getRegionConfig();
		// Compares object identity: re-initialising with the same region config keeps the loaded
		// time series infos.
		if (regionConfig != activeRegionConfig) {
			timeSeriesInfos = TimeSeriesInfos.NONE;
			selectedFiltersTimeSeriesInfos = TimeSeriesInfos.NONE;
			timeSeriesInfosDirty.set(true);
		}
		activeRegionConfig = regionConfig;

		initDataViewerPanel();

		if (docking) {
			initDocking();
		} else {
			initFrames();
		}

		// Task descriptors must exist before the menu and toolbar setup, which reads them.
		initTaskDescriptors();
		initTaskRunCompletedPopupWindow();

		initMenuAndToolBarAndDebugMenu();
		initExplorerFilters();
		initExplorerParameters();
		initExplorerQualifiers();
		initExplorerLocations();
		initRelativeViewPeriod();
		initMap();
		loadFilterTree();
		configureStatusBar();

		if (docking) {
			addDisplays();
		}

		initLabelDropDownToggleButton();
		initShowWarningIconsButton();
		initTimeNavigatorToolbar();

		initialUpdateFewsExplorerSelectionFired = false;
		initializing = false;
	}

	/**
	 * Builds the label drop-down once; later inits return here and keep the existing menu items
	 * and their state.
	 */
	private void initLabelDropDownToggleButton() {
		if (labelDropDownToggleButton != null) {
			return;
		}

		final String toolTipText = Messages.getGlobal().getString("FewsToolBar.LabelButton");
		labelDropDownToggleButton = mapToolBar.addToggleDropDownToggleButton("labelButton.gif", toolTipText, null, event -> updateUI(),
				true, "labelButton");

		DropDownButtonModel dropDownButtonModel = labelDropDownToggleButton.getDropDownButtonModel();
		// The value label item has its own listener; the unit and location items only refresh the
		// UI.
		valueLabelMenuItem = dropDownButtonModel.addSelectableMenu("values.png",
				Messages.getGlobal().getString("FewsToolBar.ValueLabel"),
				null, this::valueLabelButtonActionListener, false, "valueLabel");
		unitLabelMenuItem = dropDownButtonModel.addSelectableMenu("unit.png",
				Messages.getGlobal().getString("FewsToolBar.UnitLabel"),
				null, event -> updateUI(), true, "unitLabel");
		// The unit label item is created but kept hidden.
		unitLabelMenuItem.setVisible(false);

		dropDownButtonModel.addSeparator();

		locationLabelMenuItem = dropDownButtonModel.addSelectableMenu("location_ids.png",
				Messages.getGlobal().getString("FewsToolBar.LocationLabel"),
				null, event -> updateUI(), true, "locationLabel");
	}

	/**
	 * The user setting is read only when the button is first created; later inits keep the current
	 * warningIconsVisible.
	 */
	private void initShowWarningIconsButton() {
		if (showWarningIconsButton == null) {
			final String toolTipText = Messages.getGlobal().getString("FewsToolBar.ShowWarningIcons");
			warningIconsVisible = UserSettings.getBoolean("FewsExplorer", "showWarningIcons", true);
			showWarningIconsButton = mapToolBar.add("quality.png", toolTipText, null, this::showWarningIconsActionListener,
					warningIconsVisible, "showWarningIcons");
		}
	}

	/**
	 * Does nothing when the explorer config has no location history bar period. Otherwise each
	 * control is created and added to the map toolbar once, and on every init reset: the toggle
	 * deselected and the other controls hidden.
	 */
	private void initTimeNavigatorToolbar() throws ValidationException {
		if (activeExplorerConfig.getLocationHistoryBarRelativePeriod() != null) {
			// The ValidationException declared here comes from this conversion and propagates out
			// of init.
			historicalLocationViewPeriod = CastorUtils.createRelativePeriodFromCastor(
					activeExplorerConfig.getLocationHistoryBarRelativePeriod()).getPeriod(displayTime);

			if (showTimeNavigatorToggleButton == null) {
				showTimeNavigatorToggleButton = new JToggleButton();
				showTimeNavigatorToggleButton.setIcon(IconUtils.getIcon(getClass(), "icons", "show_time_navigator.png"));
				showTimeNavigatorToggleButton.setToolTipText(Messages.getGlobal().getString("FewsToolBar.ShowTimeNavigator"));
				showTimeNavigatorToggleButton.addActionListener(new ActionListenerDecorator(this::showTimeNavigatorActionListener));
				mapToolBar.add(showTimeNavigatorToggleButton);
			}
			showTimeNavigatorToggleButton.setSelected(false);

			if (selectTimeZeroButton == null) {
				selectTimeZeroButton = new JButton();
				selectTimeZeroButton.setIcon(IconUtils.getIcon(getClass(), "icons", "select_timezero.png"));
				selectTimeZeroButton.setToolTipText(Messages.getGlobal().getString("FewsToolBar.SelectTimeZero"));
				selectTimeZeroButton.addActionListener(new ActionListenerDecorator(this::selectTimeZeroActionListener));
				mapToolBar.add(selectTimeZeroButton);
			}
			selectTimeZeroButton.setVisible(false);

			if (extendViewPeriodButton == null) {
				extendViewPeriodButton = new JButton();
				extendViewPeriodButton.setIcon(IconUtils.getIcon(getClass(), "icons", "read_complete_forecast.gif"));
				extendViewPeriodButton.setToolTipText(Messages.getGlobal().getString("FewsToolBar.ExtendViewPeriod"));
				extendViewPeriodButton.addActionListener(new ActionListenerDecorator(this::extendViewPeriodActionListener));
				mapToolBar.add(extendViewPeriodButton);
			}
			extendViewPeriodButton.setVisible(false);

			if (timeButton == null) {
				timeButton = new JButton();
				timeButton.setIcon(IconUtils.getIcon(getClass(), "icons", "time_period.png"));
				timeButton.setToolTipText(Messages.getGlobal().getString("FewsToolBar.SelectViewPeriodTimeNavigator"));
				timeButton.addActionListener(new ActionListenerDecorator(this::selectViewPeriodTimeNavigatorActionListener));
				mapToolBar.add(timeButton);
			}
			timeButton.setVisible(false);

			if (historyTimeNavigatorTickFilterButton == null) {
				historyTimeNavigatorTickFilterButton = new JButton();
				historyTimeNavigatorTickFilterButton.setIcon(IconUtils.getIcon(getClass(), "icons", "history_time_navigator_tick_filter.png"));
				historyTimeNavigatorTickFilterButton.setToolTipText(Messages.getGlobal().getString("FewsToolBar.FilterChangeEvents"));
				historyTimeNavigatorTickFilterButton.addActionListener(new ActionListenerDecorator(this::historyTimeNavigatorTickFilterButtonActionListener));
				mapToolBar.add(historyTimeNavigatorTickFilterButton);
			}
			historyTimeNavigatorTickFilterButton.setVisible(false);

			if (timeNavigatorToolbar == null) {
				timeNavigatorToolbar = new TimeNavigatorToolbar();
				timeNavigatorToolbar.setUseColoredSlider(false);
				timeNavigatorToolbar.setDateFormat(environment.getDateFormat());
				timeNavigatorToolbar.addChangeListener(source -> timeNavigatorChangeListener((TimeNavigatorToolbar) source));
				mapToolBar.add(timeNavigatorToolbar);
			}
			timeNavigatorToolbar.setVisible(false);

			if (historicalTimeNavigatorTickFilterToolWindow == null) {
				// Captures the attribute definitions and location relations of the region config
				// active at first creation; later inits reuse this window.
				historicalTimeNavigatorTickFilterToolWindow = new HistoricalTimeNavigatorTickFilterToolWindow(
						WindowUtils.getParentFrame(getRootPane()), bufferedMapBean,
						activeRegionConfig.getAttributeDefs(),
						activeRegionConfig.getLocations().getRelations());
				historicalTimeNavigatorTickFilterToolWindow.setActionListener(this::historicalTimeNavigatorTickFilterToolWindowActionPerformed);
			}
		}
	}

	/**
	 * Long.MIN_VALUE from the toolbar means no time is selected, so the system time is left
	 * unchanged.
	 */
	private void selectTimeZeroActionListener(final ActionEvent event) {
		final long newSystemTime = timeNavigatorToolbar.getSelectedTime();
		if (newSystemTime == Long.MIN_VALUE) {
			return;
		}
		environment.setSystemTime(newSystemTime);
	}

	/**
	 * Refreshes navigator times first, then location icons, then map icons, so icons reflect the
	 * updated tick filter.
	 */
	private void historicalTimeNavigatorTickFilterToolWindowActionPerformed(final ActionEvent event) {
		updateTimesTimeNavigatorToolbar();
		updateLocationIcons(false);
		updateMapIcons();
	}

	private void initTaskDescriptors() {
		final Config config = environment.getDataStore().getConfig();

		final ConfigFileSelection defaults = config.getIconFiles().getDefaults();
		// Falls back to ConfigFile.NONE when no default explorer system config file exists, so the
		// descriptors never get null.
		final ConfigFile file = (ConfigFile) ObjectUtils.defaultIfNull(config.getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER), ConfigFile.NONE);

		taskDescriptors = new ExplorerTaskDescriptors(activeExplorerConfig.getExplorerTasks(), defaults,
				config.getDefaultConfigFiles().getActiveDisplayConfigFiles(), file, environment.getDataSource().getLocal().isEmbedded());
	}

	/**
	 * When notifications are disabled the method returns before touching the field.
	 */
	private void initTaskRunCompletedPopupWindow() {
		if (!environment.isNotificationEnabled()) return;

		// Disposing the previous window before replacing it keeps only one popup window alive
		// across re-initialisations.
		if (taskRunCompletedPopupWindow != null) {
			taskRunCompletedPopupWindow.dispose();
		}

		taskRunCompletedPopupWindow = new TaskRunCompletedPopupWindow(environment);
	}

	/**
	 * Requires taskDescriptors from initTaskDescriptors. The launcher is rebuilt on each call and
	 * registered process-wide through FewsInstance, replacing the previous one.
	 */
	private void initMenuAndToolBarAndDebugMenu() {
		assert EventQueue.isDispatchThread();
		ExplorerTaskDescriptor[] explorerTaskDescriptors = taskDescriptors.getExplorerTaskDescriptors();

		explorerPluginLauncher = new ExplorerPluginLauncher(environment, this, explorerTaskDescriptors);
		explorerPluginLauncher.setDisplays(displays);
		environment.setDisplays(displays);

		FewsInstance.setLauncher(explorerPluginLauncher);

		mapToolBar.setLocationSelection(true);
		mapToolBar.setFloatable(false);
		mapToolBar.setPolygonSelectionEnabled(true);

		if (toolBar != null) {
			//remove the toolbar of a previous initialization
			contentPane.remove(toolBar);
			toolBar.dispose();
		}
		// The old debug menu is disposed before a new one is built for the fresh descriptors.
		if (debugMenu != null) {
			debugMenu.dispose();
		}

		menuBar = new FewsMenuBar(environment, this, activeExplorerConfig.getFileMenu(), taskDescriptors, explorerPluginLauncher);
		setJMenuBar(menuBar);

		// Runs after the new menu bar is installed, removing any F10 binding from the root pane
		// and all its children.
		KeyboardUtils.unregisterKeyStrokeIncludingChildren(getRootPane(), KeyStroke.getKeyStroke("F10"));

		menuBar.addRollingBarrelActionListener(this::rollingBarrelMenuItemActionListener);
		debugMenu = new ExplorerDebugMenu(taskDescriptors, this, environment, this);

		if (docking) {
			toolBar = new FewsToolBar(environment, explorerTaskDescriptors, explorerPluginLauncher, null);

			// In docking mode the first menu gets load, save and reset layout items plus a
			// separator at positions 0 to 3, ahead of its existing items.
			JMenu menu = menuBar.getMenu(0);

			final JMenuItem loadLayoutMenuItem = new JMenuItem();
			final Messages global = Messages.getGlobal();
			loadLayoutMenuItem.setText(global.getString("FewsExplorer.LoadLayout"));
			loadLayoutMenuItem.setToolTipText(global.getString("FewsExplorer.LoadLayoutToolTip"));
			loadLayoutMenuItem.addActionListener(new ActionListenerDecorator(this::loadLayoutActionListener));

			final JMenuItem saveLayoutMenuItem = new JMenuItem();
			saveLayoutMenuItem.setText(global.getString("FewsExplorer.SaveLayout"));
			saveLayoutMenuItem.setToolTipText(global.getString("FewsExplorer.SaveLayoutToolTip"));
			saveLayoutMenuItem.addActionListener(new ActionListenerDecorator(this::saveLayoutActionListener));

			final JMenuItem resetLayoutMenuItem = new JMenuItem();
			resetLayoutMenuItem.setText(global.getString("FewsExplorer.DefaultLayout"));
			resetLayoutMenuItem.setToolTipText(global.getString("FewsExplorer.DefaultLayoutToolTip"));
			resetLayoutMenuItem.addActionListener(new ActionListenerDecorator(this::resetLayoutActionListener));

			menu.add(loadLayoutMenuItem, 0);
			menu.add(saveLayoutMenuItem, 1);
			menu.add(resetLayoutMenuItem, 2);
			menu.add(new JPopupMenu.Separator(), 3);

			// The docking toolbar wraps its buttons; in frame mode the toolbar instead receives
			// the map toolbar.
			toolBar.setLayout(new WrappingLayout(0, 1, 1));
		} else {
			toolBar = new FewsToolBar(environment, explorerTaskDescriptors, explorerPluginLauncher, mapToolBar);
		}
		// Added after any previous toolbar was removed, so the content pane holds only one toolbar
		// in its north area.
		contentPane.add(toolBar, BorderLayout.NORTH);
		toolBar.setAlignmentX(0.0f);
	}

	/**
	 * Panel size percentages are saved to user settings alongside the stored window layout file.
	 */
	private void saveLayoutActionListener(ActionEvent event) {
		savePanelSizePercentagesToUserSettings();
		storeLayout("windowLayout.xml");
	}

	/**
	 * Removes saved panel percentages before applying the default layout, so the stored sizes do
	 * not override it.
	 */
	private void resetLayoutActionListener(ActionEvent event) {
		removePanelPercentagesFromUserSettings();
		applyLayout("defaultLayout.xml");
	}

	/**
	 * Applies the layout file written by the save action.
	 */
	private void loadLayoutActionListener(ActionEvent event) {
		applyLayout("windowLayout.xml");
	}

}

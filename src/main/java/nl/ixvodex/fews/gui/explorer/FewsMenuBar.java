/*
 * Builds the explorer window's menu bar from configuration: a File menu with session, quick-access
 * forecast, task, reload-config, export and exit items, an optional Tools menu of task items plus
 * segment navigation shortcuts, a Dashboards menu, and Options and Help menus. The constructor
 * assembles everything in a fixed order, first filtering the task descriptors by permission into
 * menubarTaskDescriptors, whose array indices then serve as action commands that
 * taskActionPerformed maps back to a descriptor. Dashboard entries are held as two sets of integer
 * ids, predefined ones from the region's dashboard ini file and user-defined ones from the user
 * settings, and initDashboardMenu rebuilds the menu from those sets whenever they change. Most
 * item handlers delegate to the explorer environment, the GUI listener or the plugin launcher.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import nl.ixvodex.fews.castor.DashboardComplexType;
import nl.ixvodex.fews.castor.FileMenuComplexType;
import nl.ixvodex.fews.castor.PredefinedDashboardsComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.dashboard.DashboardPanel;
import nl.ixvodex.fews.gui.plugin.dashboard.DashboardUtils;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.session.FewsSession;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.ConfirmDialog;
import nl.ixvodex.libx.openmap.CachedShapesResourceFactory;
import nl.ixvodex.libx.openmap.ShapeFileResourceFactory;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Patch;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.io.IniFile;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.swing.VolatileOrBufferedImage;

import org.apache.log4j.Logger;

/**
 * Swing menu bar whose menus and items are all created in the constructor; the public methods
 * afterwards only toggle item state, add listeners or launch tasks.
 */
public class FewsMenuBar extends JMenuBar
{
	private static final Logger log = Logger.getLogger(FewsMenuBar.class);

	/**
	 * Action commands of the optional File items built by createMenuItem; menuItemActionPerformed
	 * compares them ignoring case to choose a handler, so each must stay distinct.
	 */
	private static final String openMostRecentCurrent = "openMostRecentCurrent";
	private static final String openMostRecent = "openMostRecent";
	private static final String openLast = "openLast";
	private static final String setSystemTimeToLast = "setSystemTimeToLast";
	private static final String exportTimeseries = "exportTimeseries";

	private final FewsExplorerEnvironment environment;
	/**
	 * May be null; the options handler checks for that, but the quick-access forecast items call
	 * it directly.
	 */
	private final FewsExplorerGuiEnvironment explorereListener;

	private JMenu fileMenu = new JMenu();
	private JMenu optionsMenu = new JMenu();
	private JMenu helpMenu = new JMenu();
	/**
	 * Stays null unless at least one permitted task descriptor is not flagged as a File menu item.
	 */
	private JMenu toolsMenu = null;

	private JMenuItem loginMenuItem = new JMenuItem();
	private JMenuItem logoutMenuItem = new JMenuItem();
	private JMenuItem exitMenuItem = new JMenuItem();
	private JMenuItem reloadConfigMenuItem = new JMenuItem();
	private JMenuItem helpMenuItem = new JMenuItem();
	private JMenuItem aboutMenuItem = new JMenuItem();

	private JMenuItem optionsMenuItem = new JMenuItem();

	private JMenuItem nextSegmentMenuItem = new JMenuItem();
	private JMenuItem previousSegmentMenuItem = new JMenuItem();
	private JMenuItem nextGraphMenuItem = new JMenuItem();
	private JMenuItem previousGraphMenuItem = new JMenuItem();
	private JMenuItem rerunMenuItem = new JMenuItem();

	private JMenuItem openMapButton = null;

	/**
	 * Permitted task descriptors; null when the constructor got none. The index of each entry is
	 * stored as the action command of its menu item, so the array must not be reordered after the
	 * items are built.
	 */
	private ExplorerTaskDescriptor[] menubarTaskDescriptors = null;

	/**
	 * Set by createTaskMenuItems for a task whose class name ends with RollingBarrel; if several
	 * match, the last one built is kept.
	 */
	private JMenuItem rollingBarrelMenuItem = null;
	
	private final ExplorerPluginLauncher launcher;

	// the Dashboards menu: new dashboard, the predefined dashboards (of dashboards.ini in the region directory),
	// the user-defined ones (of the user settings)
	private static final Icon DASHBOARD_ICON = IconUtils.getIcon(DashboardPanel.class, "icons", "dashboard-menu.png");
	private final JMenu dashboardMenu = new JMenu();
	private IniFile dashboardIniFile = null;
	/**
	 * HashSets, so dashboard entries appear in the sets' iteration order, not in the order of the
	 * ini files.
	 */
	private final Set<Integer> predefinedDashboardIntIds = new HashSet<Integer>();
	private final Set<Integer> userDefinedDashboardIntIds = new HashSet<Integer>();

	/**
	 * Validates the required arguments, then builds and adds the menus in display order File,
	 * Tools, Dashboards, Options, Help. environment, launcher and zoomExtentDescriptors must not
	 * be null; zoomExtentDescriptors is only checked, not kept. Each of the other configuration
	 * arguments may be null, which drops the items it controls.
	 */
	public FewsMenuBar(FewsExplorerEnvironment environment,
	                   FewsExplorerGuiEnvironment explorereListener, FileMenuComplexType fileMenuComplexType,
	                   ExplorerTaskDescriptor[] taskDescriptors,
	                   ExplorerZoomExtentDescriptors zoomExtentDescriptors, PredefinedDashboardsComplexType predefinedDashboards,
	                   ExplorerPluginLauncher launcher)
	{
		if (environment == null)
			throw new IllegalArgumentException("environment == null");
		this.environment = environment;
		if (launcher == null)
			throw new IllegalArgumentException("launcher == null");
		
		if (zoomExtentDescriptors == null)
			throw new IllegalArgumentException("Argument 'zoomExtentDescriptors' is null.");

		// Filtering happens before any menu is built because both createTaskMenuItems calls below
		// and runDoubleClickTasks read the filtered array.
		if (taskDescriptors != null)
			menubarTaskDescriptors = createMenubarTaskDescriptors(taskDescriptors);

		this.explorereListener = explorereListener;
		this.launcher = launcher;

		fileMenu.setMnemonic(Application.getLanguage().getMnemonic("Global.File"));
		fileMenu.setRolloverIcon(new ImageIcon(FewsInstance.getRegionDir() + "/Icons/closeFile.gif"));
		fileMenu.setText(Application.getLanguage().getString("Global.File"));

		JMenuItem exportTimeSeriesMenuItem = null;
		if (fileMenuComplexType != null)
		{
			// Quick-access forecast items go in first, so they sit at the top of the File menu;
			// they are left out entirely when the environment adjusts the system time
			// automatically.
			if (!environment.isAdjustSystemTimeAutomatically())
				createQuickAccessMenus(fileMenuComplexType);

			// The export item is created now but added further down, after the task and reload
			// items and before the separator above Exit.
			if (fileMenuComplexType.getExportTimeSeries() != null &&
				fileMenuComplexType.getExportTimeSeries().getVisible())
					exportTimeSeriesMenuItem = createMenuItem(exportTimeseries,
						"FewsMenuBar.ExportTimeSeries",
						null);

		}

		helpMenu.setMnemonic(Application.getLanguage().getMnemonic("Global.Help"));
		helpMenu.setText(Application.getLanguage().getString("Global.Help"));
		optionsMenu.setMnemonic(Application.getLanguage().getMnemonic("Global.Options"));
		optionsMenu.setText(Application.getLanguage().getString("Global.Options"));

		loginMenuItem.setMnemonic(Application.getLanguage().getMnemonic("Global.LogIn"));
		loginMenuItem.setAccelerator(KeyStroke.getKeyStroke(
		  KeyEvent.VK_M, ActionEvent.CTRL_MASK));
		loginMenuItem.setText(Application.getLanguage().getString("Global.LogIn"));
		loginMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{loginMenuItem_actionPerformed(e);}
		});

		logoutMenuItem.setMnemonic(Application.getLanguage().getMnemonic("Global.LogOut"));
		logoutMenuItem.setAccelerator(KeyStroke.getKeyStroke(
		  KeyEvent.VK_M, ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK));
		logoutMenuItem.setText(Application.getLanguage().getString("Global.LogOut"));
		logoutMenuItem.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{logoutMenuItem_actionPerformed(e);}
		});

		reloadConfigMenuItem.setMnemonic(Application.getLanguage().getMnemonic("FewsMenuBar.ReloadConfig"));
		reloadConfigMenuItem.setAccelerator(KeyStroke.getKeyStroke("F5"));
		reloadConfigMenuItem.setText(Application.getLanguage().getString("FewsMenuBar.ReloadConfig"));
		reloadConfigMenuItem.addActionListener(new ActionListener()
		{public void actionPerformed(ActionEvent e)
		{reloadConfigMenuItem_actionPerformed(e);}
		});

		exitMenuItem.setMnemonic(Application.getLanguage().getMnemonic("Global.Exit"));
		exitMenuItem.setText(Application.getLanguage().getString("Global.Exit"));
		exitMenuItem.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{exitMenuItem_actionPerformed(e);}
		});

		aboutMenuItem.setMnemonic(Application.getLanguage().getMnemonic("Global.About"));
		aboutMenuItem.setText(Application.getLanguage().getString("Global.About"));
		aboutMenuItem.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{aboutMenuItem_actionPerformed(e);}
		});

		helpMenuItem.setMnemonic(Application.getLanguage().getMnemonic("Global.Contents"));
		helpMenuItem.setAccelerator(KeyStroke.getKeyStroke("F1"));
		helpMenuItem.setText(Application.getLanguage().getString("Global.Contents"));
		helpMenuItem.addActionListener(FewsGuiUtil.createHelpTableOfContentsListener(environment.getExplorerFrame()));

		optionsMenuItem.setMnemonic(Application.getLanguage().getMnemonic("Global.ExplorerOptions"));
		optionsMenuItem.setText(Application.getLanguage().getString("Global.ExplorerOptions"));
		optionsMenuItem.addActionListener(new ActionListener()
		{public void actionPerformed(ActionEvent e)
		{optionsMenuItem_actionPerformed(e);}});

		// Login and logout are offered only for this client type id; exactly one of the two starts
		// enabled, matching the current session state.
		if (this.environment.getClientTypeId().equals("Operator Client"))
		{
			fileMenu.add(loginMenuItem);
			fileMenu.add(logoutMenuItem);
			fileMenu.addSeparator();

			FewsSession session = this.environment.getSessionManager().getSession();
			if (session.isLoggedIn())
			{
				loginMenuItem.setEnabled(false);
			}
			else
			{
				logoutMenuItem.setEnabled(false);
			}
		}

		// Set when any task, reload or export item is added, so the separator before Exit appears
		// only when that group holds something.
		boolean separator = false;

		if (menubarTaskDescriptors != null)
		{
			// File-menu task items; null entries in the returned array become separators.
			JMenuItem[] taskMenuItems = createTaskMenuItems(true);
			if (taskMenuItems.length > 0)
			{
				addTaskMenuItems(fileMenu, taskMenuItems);
				separator = true;
			}
		}

		// Reloading is offered only when the configuration is not used from the database.
		if (!environment.getDataStore().getConfig().isUsedFromDatabase())
		{
			fileMenu.add(reloadConfigMenuItem);
			separator = true;
		}

		if (exportTimeSeriesMenuItem != null)
		{
			fileMenu.add(exportTimeSeriesMenuItem);
			separator = true;
		}

		if (separator)
			fileMenu.addSeparator();

		fileMenu.add(exitMenuItem);

		optionsMenu.add(optionsMenuItem);

		helpMenu.add(helpMenuItem);
		helpMenu.addSeparator();
		helpMenu.add(aboutMenuItem);

		if (menubarTaskDescriptors != null)
		{
			// Items of tasks not flagged for the File menu form the Tools menu.
			JMenuItem[] taskMenuItems = createTaskMenuItems(false);
			if (taskMenuItems.length > 0)
				toolsMenu = createTaskMenu(taskMenuItems);

			// Items of descriptors that are not menubar tasks are built invisible, so a Tools menu
			// holding only such items is hidden rather than left out; it is still added to the bar
			// below.
			if (toolsMenu != null && !hasVisibleMenuItems(taskMenuItems))
				toolsMenu.setVisible(false);

		}

		add(fileMenu);

		if (toolsMenu != null)
		{
			add(toolsMenu);
			// Segment navigation items are added at the bottom of the Tools menu, and only when
			// the default region topology has nodes at level 0 and a Tools menu exists.
			if (!environment.getDataStore().getConfig().getDefaultRegionConfig().getTopology().getNodesAtLevel(0).isEmpty())
				createSegmentMenuItems();
		}

		dashboardMenu.setText(Application.getLanguage().getString("FewsMenuBar.Dashboards"));
		// The ini file is checked for null in initDashboardIntIds; both id sets must be filled
		// before initDashboardMenu reads them.
		dashboardIniFile = DashboardUtils.getDashboardIniFile(true);
		initDashboardIntIds(predefinedDashboards);
		initDashboardMenu();
		add(dashboardMenu);

		add(optionsMenu);

		add(helpMenu);
	}

	/**
	 * Fills both id sets. A predefined section is kept only when its id parses, it has a name
	 * variable and, if the predefined dashboards configuration gives that name a permission, the
	 * user holds it; names without a configured permission are kept. User-defined ids come from
	 * every dashboard section of the user settings ini file, with no name or permission check.
	 */
	private void initDashboardIntIds(PredefinedDashboardsComplexType predefinedDashboards) {
		if (dashboardIniFile != null) {
			Map<String, String> nameToPermissionMap = getNameToPermissionMap(predefinedDashboards);
			for (String section : dashboardIniFile.getSubjects()) {
				int intId = getIntId(section);
				if (intId == Integer.MIN_VALUE) continue;
				if (!dashboardIniFile.variableExists(section, "name")) continue;
				String name = dashboardIniFile.getString(section, "name");
				// For a section dashboard_3 named Flood whose configured permission the user
				// lacks, id 3 is dropped.
				if (nameToPermissionMap.get(name) != null
					&& !Permissions.getInstance().hasPermission(nameToPermissionMap.get(name))) {
					continue;
				}
				predefinedDashboardIntIds.add(intId);
			}
		}
		for (String section : UserSettings.getIniFile().getSubjects()) {
			int intId = getIntId(section);
			if (intId == Integer.MIN_VALUE) continue;
			userDefinedDashboardIntIds.add(intId);
		}
	}

	// Returns Integer.MIN_VALUE when the section is not a dashboard section
	private static int getIntId(String section) {
		// A section counts as a dashboard only when it starts with "dashboard_" and the remainder
		// holds no further underscore. A remainder such as "7" yields 7. A remainder that is not a
		// whole number means the section is not a dashboard section.
		if (!section.toLowerCase().startsWith("dashboard_")) return Integer.MIN_VALUE; // subjects are matched ignoring case
		String remains = TextUtils.rightFrom(section, '_');
		if (remains == null) return Integer.MIN_VALUE;
		if (remains.contains("_")) return Integer.MIN_VALUE;
		// parseInt accepts a sign, so dashboard_-4 yields -4; only a remainder equal to
		// Integer.MIN_VALUE itself would collide with the sentinel and be skipped.
		try {
			return Integer.parseInt(remains);
		} catch (NumberFormatException e) {
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * Maps each predefined dashboard name to its permission name, leaving out dashboards that
	 * declare none, so lookups for them return null and they need no permission. On a duplicate
	 * name the later entry overwrites the earlier one and an error is logged.
	 */
	private static Map<String, String> getNameToPermissionMap(PredefinedDashboardsComplexType predefinedDashboards) {
		if (predefinedDashboards == null) return Collections.emptyMap();
		Map<String, String> result = new HashMap<>();
		for (int i = 0; i < predefinedDashboards.getDashboardCount(); i++) {
			DashboardComplexType dashboard = predefinedDashboards.getDashboard(i);
			String permissionName = dashboard.getPermission();
			if (permissionName == null) continue;
			if (result.put(dashboard.getName(), permissionName) != null) {
				log.error("Config.Error: Duplicate predefined dashboard settings for dashboard '" + dashboard.getName() + "'");
			}
		}
		return result;
	}

	/**
	 * Rebuilds the whole menu from scratch on each call, so it can follow any change to the id
	 * sets. Order: the New dashboard item, then a separator and the predefined entries, then a
	 * separator and the user entries, each separator only when its set is non-empty; ids whose
	 * title lookup returns null get no entry.
	 */
	private void initDashboardMenu() {
		dashboardMenu.removeAll();
		dashboardMenu.setMnemonic('D');
		dashboardMenu.add(Application.getLanguage().getString("FewsMenuBar.NewDashboard")).addActionListener(this::newDashboardMenuActionListener);
		if (!predefinedDashboardIntIds.isEmpty()) dashboardMenu.addSeparator();
		for (int dashboardIntId : predefinedDashboardIntIds) {
			String title = DashboardPanel.getDashboardTitle(dashboardIniFile, dashboardIntId);
			if (title == null) continue;
			dashboardMenu.add(title).addActionListener(e -> openDashboardMenuActionListener(e, dashboardIniFile, dashboardIntId));
		}
		if (!userDefinedDashboardIntIds.isEmpty()) dashboardMenu.addSeparator();
		for (int dashboardIntId : userDefinedDashboardIntIds) {
			String title = DashboardPanel.getDashboardTitle(UserSettings.getIniFile(), dashboardIntId);
			if (title == null) continue;
			// The user settings ini file is fetched when the item is clicked, not when the menu is
			// built.
			dashboardMenu.add(title).addActionListener(
				e -> openDashboardMenuActionListener(e, UserSettings.getIniFile(), dashboardIntId));
		}
	}

	/**
	 * Prompts until the title differs from every item text in the Dashboards menu, including the
	 * New dashboard item itself; cancelling either prompt returns without creating anything. The
	 * new panel's id is added to the user-defined set and the menu rebuilt before the panel is
	 * launched, so its entry is already present when the panel opens. Launching goes through
	 * FewsInstance.getLauncher() rather than the launcher field.
	 */
	private void newDashboardMenuActionListener(ActionEvent e) {
		String title = JOptionPane.showInputDialog(Application.getLanguage().getString("FewsMenuBar.EnterTitle"));
		if (title == null) return;
		while (isDuplicateTitle(title)) {
			title = JOptionPane.showInputDialog(Application.getLanguage().getString("FewsMenuBar.DuplicateTitle")
				+ "\n" + Application.getLanguage().getString("FewsMenuBar.EnterTitle"));
			if (title == null) return;
		}
		DashboardPanel dashboardPanel = new DashboardPanel(title);
		userDefinedDashboardIntIds.add(dashboardPanel.getIntId());
		initDashboardMenu();
		FewsInstance.getLauncher().launchFewsExplorerPlugin(dashboardPanel, null, title,
			DASHBOARD_ICON, false);
	}

	/**
	 * Compares case-sensitively with the text of each JMenuItem in the popup; separators are not
	 * JMenuItems and are passed over, so Flood and flood count as different titles.
	 */
	private boolean isDuplicateTitle(String title) {
		for (int j = 0; j < dashboardMenu.getPopupMenu().getComponentCount(); j++) {
			Component menuComponent = dashboardMenu.getPopupMenu().getComponent(j);
			if (menuComponent instanceof JMenuItem && title.equals(((JMenuItem) menuComponent).getText())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes the title from the clicked item's text and looks for a running DashboardPanel whose
	 * toString equals it; if one exists it is brought to front instead of opening a second copy.
	 * Otherwise a panel is built from the given ini file and id and launched under the panel's own
	 * title.
	 */
	private void openDashboardMenuActionListener(ActionEvent e, IniFile iniFile, int intId) {
		String title = ((JMenuItem)e.getSource()).getText();
		FewsExplorerPlugin existingDashboard = launcher.getRunningPlugin(plugin ->
			plugin.getClass() == DashboardPanel.class && plugin.toString().equals(title));
		if (existingDashboard != null) {
			FewsInstance.getDockingDisplays().showComponent((Component) existingDashboard);
			return;
		}
		DashboardPanel dashboardPanel = new DashboardPanel(iniFile, intId);
		launcher.launchFewsExplorerPlugin(dashboardPanel, null, dashboardPanel.getTitle(),
			DASHBOARD_ICON, false);
	}

	/**
	 * Drops a user-defined id and rebuilds the menu; predefined ids are untouched, and an absent
	 * id leaves the set unchanged but the menu is still rebuilt.
	 */
	void deleteDashboard(int intId) {
		userDefinedDashboardIntIds.remove(intId);
		initDashboardMenu();
	}

	/**
	 * Expects toolsMenu to be non-null; the constructor reaches this only through
	 * createSegmentMenuItems when the Tools menu exists.
	 */
	private void addShortsCutsSegmentSelection()
	{
		toolsMenu.addSeparator();
		toolsMenu.add(nextSegmentMenuItem);
		toolsMenu.add(previousSegmentMenuItem);
		toolsMenu.add(nextGraphMenuItem);
		toolsMenu.add(previousGraphMenuItem);
		toolsMenu.add(rerunMenuItem);

	}

	/**
	 * Wires the five segment items with fixed English texts and Alt-based accelerators, then
	 * appends them. The first four reach the segment selection through
	 * FewsInstance.getEnvironment(), while rerun goes through this bar's environment field. Each
	 * call adds another listener to the same items, and the constructor calls it once.
	 */
	private void createSegmentMenuItems()
	{
		ActionListener actionListener;

		actionListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				FewsInstance.getEnvironment().getSegmentSelection().gotoNextSegment();
			}
		};
		createSegmentMenuItem(nextSegmentMenuItem, "Go to next segment", "alt S", actionListener);

		actionListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				FewsInstance.getEnvironment().getSegmentSelection().gotoPrevioustSegment();
			}
		};
		createSegmentMenuItem(previousSegmentMenuItem, "Go to previous segment", "shift alt S", actionListener);

		actionListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				FewsInstance.getEnvironment().getSegmentSelection().gotoNextGraph();
			}
		};
		createSegmentMenuItem(nextGraphMenuItem, "Go to next graph", "alt G", actionListener);

		actionListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				FewsInstance.getEnvironment().getSegmentSelection().gotoPreviousGraph();
			}
		};
		createSegmentMenuItem(previousGraphMenuItem, "Go to previous graph", "shift alt G", actionListener);

		actionListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				environment.getSegmentSelection().getSegmentRunner().rerun();
			}
		};
		createSegmentMenuItem(rerunMenuItem, "Re-run selected segment", "alt R", actionListener);

		addShortsCutsSegmentSelection();
	}

	/**
	 * The accelerator uses KeyStroke.getKeyStroke(String) syntax such as "shift alt S"; a
	 * malformed string gives null, which leaves the item without an accelerator.
	 */
	private static void createSegmentMenuItem(JMenuItem menuItem, String text, String accelator,
	                                          ActionListener actionListener)
	{
		menuItem.setText(text);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(accelator));
		menuItem.addActionListener(actionListener);
	}

	/**
	 * Refreshes the configuration, re-runs the rating-curve import and re-checks the explorer
	 * configuration; a DataStoreException there is rethrown unchecked, so the root-config check
	 * below is skipped. If checkRootConfig reports a change, the user is asked to restart.
	 */
	private void reloadConfigMenuItem_actionPerformed(ActionEvent e)
	{
		try
		{
			DataStore dataStore = environment.getDataStore();
			dataStore.getConfig().refresh(null);
			dataStore.getRegionConfigRatingCurveImport().run();
			environment.checkExplorerConfig();
		}
		catch (DataStoreException e1)
		{throw new RuntimeException(e1);}

		boolean updated = environment.checkRootConfig();
		if (updated)
			environment.askUserToRestart();
	}

	/**
	 * Used heap is total minus free, divided by 1024 twice in long arithmetic before the float
	 * conversion, so it is already whole megabytes: 157,286,400 bytes gives 150, and 1,048,575
	 * bytes gives 0.
	 */
	private static String getUsedMemoryText()
	{
		Runtime runtime = Runtime.getRuntime();
		float usedMem = (runtime.totalMemory() - runtime.freeMemory()) / 1024 / 1024;
		return Application.getLanguage().getString("FewsMenuBar.1") + ' ' + Math.round(usedMem) + " MB";
	}

	/**
	 * Does nothing when no rolling-barrel task was configured, so callers may register without
	 * checking.
	 */
	public void addRollingBarrelActionListener(ActionListener actionListener)
	{
		if (rollingBarrelMenuItem != null)
			rollingBarrelMenuItem.addActionListener(actionListener);
	}

	/**
	 * Flushes the data store, ignoring failures, clears the shape, general, thread-local and image
	 * caches and requests garbage collection twice, so the used-memory figure shown afterwards
	 * leaves out what those caches held. It then gathers version text and store statistics into
	 * two buffers and passes both to AboutDialog.
	 */
	private void aboutMenuItem_actionPerformed(ActionEvent e)
	{
		try {environment.getDataStore().flush();} catch (DataStoreException e1) {}

		CachedShapesResourceFactory cachedShapesResourceFactory = FewsInstance.getCachedShapesResourceFactory();
		if (cachedShapesResourceFactory != null)
			cachedShapesResourceFactory.clearSoftMemoryCache();
		Cache.clearAll();
		ThreadLocalCache.clearAll();
		VolatileOrBufferedImage.clearSoftMemoryCache();
		System.gc();
		System.gc();
		DateFormat f = environment.getDateFormat();
		String datastoreCreateTime = f.format(new Date(environment.getDataStore().getCreateTime()));
		XManifest manifest = App.getManifest();
		String programBuildTime = f.format(manifest.getBuildTime());
		StringBuffer versionInfo = new StringBuffer();
		String text = Application.getString("FewsMenuBar.ProductVersion") + " " + manifest.getImplementationVersion() + ", build number " + manifest.getSourcesVersion();
		// When a patch is loaded, the sources version read from the manifest of the jar in the bin
		// directory is appended as the version patched from.
		if (Patch.isLoaded())
		{
			XManifest originalManifest = SystemUtils.getManifest(new File(App.getBinDir(), "Delft_FEWS.jar"));
			text += " (patched from " + originalManifest.getSourcesVersion() + ')';
		}
		versionInfo.append(text + '\n');
		versionInfo.append(Application.getString("FewsMenuBar.Copyright") + '\n');
		versionInfo.append(Application.getString("FewsMenuBar.ProductInfo") + '\n');
		// Grouping by three with the default locale's symbols, so 1234567 rows shows as 1,234,567
		// in an English locale.
		DecimalFormat format = new DecimalFormat();
		format.setGroupingSize(3);
		StringBuffer systemInfo = new StringBuffer();
		systemInfo.append(Application.getString("FewsMenuBar.ProgramBuildType") + manifest.getBuildType() + '\n');
		systemInfo.append(Application.getString("FewsMenuBar.ProgramBuildTime") + programBuildTime + '\n');
		systemInfo.append(Application.getString("FewsMenuBar.DatastoreCreateTime") + datastoreCreateTime + '\n');
		systemInfo.append(getUsedMemoryText() + '\n');
		systemInfo.append("Local datastore: " + FewsInstance.getLocalDataStoreDir() + '\n');
		TimeSeriesBlobs blobs = environment.getDataStore().getRuns().getTimeSeriesBlobs();
		String series = format.format(blobs.getTimeSeriesGroups().singularCount()) + " series";
		String segments = format.format(blobs.getTimeSeriesArrayCount()) + " seg.";
		String rows = format.format(blobs.size()) + " rows";
		systemInfo.append("Time series in database: " + series + " / " + segments + " / " + rows + '\n');
		// Megabyte figures use integer division and then add one, so even exact multiples gain
		// one: 3,145,728 bytes shows 4 MB and 0 bytes shows 1 MB.
		String cache = (blobs.getCacheMemUsage() / (1024 * 1024) + 1) + " MB cache";
		String index = (blobs.getIndexMemUsage() / (1024 * 1024) + 1) + " MB index";
		systemInfo.append("Time series in memory: " + cache + " / " + index + '\n');
		systemInfo.append("Warm states in database: " +
			format.format(environment.getDataStore().getModuleInstanceStates().getWarmModuleInstanceStates().size()) + " rows\n");
		systemInfo.append("Warm states in memory: " +
			(environment.getDataStore().getModuleInstanceStates().getWarmModuleInstanceStates().getMemUsage() / (1024 * 1024) + 1) + " MB index\n");
		// Shape memory adds the static shape file factory, the configured map layer resources and,
		// when present, the cached shapes factory.
		long memorySize = ShapeFileResourceFactory.getMemorySize() +
			environment.getDataStore().getConfig().getMapLayerResources().getMemorySize();
		if (cachedShapesResourceFactory != null)
			memorySize += cachedShapesResourceFactory.getMemorySize();

		systemInfo.append("Shape files in memory: " + (memorySize / (1024 * 1024) + 1) + " MB\n");
		new AboutDialog(
			// Window parent
			App.getMainWindow(),
			// string title
			Application.getLanguage().getString("Global.About") + " " + Application.getLanguage().getString("Global.ProductName"),

			versionInfo.toString(),
			systemInfo.toString());
	}

	/**
	 * Acts only when the session is not yet logged in; any exception from login is logged as a
	 * warning and shown in a warning dialog. Item states are not switched here; setConnected is
	 * the public way to switch them.
	 */
	private void loginMenuItem_actionPerformed(ActionEvent e)
	{
		FewsSession session = environment.getSessionManager().getSession();
		if (!session.isLoggedIn())
		{
			FewsExplorerEnvironment explorer = environment;

			try
			{
				explorer.login(false, true);
			}
			catch (Exception ex)
			{
				log.warn("FewsExplorer.Warning: login error", ex);
				JOptionPane.showMessageDialog(
				  //parent
				  App.getMainWindow(),
				  //message
				  Application.getLanguage().getString("FewsMenuBar.3"),
				  //title
				  Application.getLanguage().getString("FewsMenuBar.4"),
				  JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	/**
	 * Keeps the two items opposite: true enables logout and disables login, false the reverse.
	 */
	public void setConnected(boolean v)
	{
		loginMenuItem.setEnabled(!v);
		logoutMenuItem.setEnabled(v);
	}

	/**
	 * On success the items switch to the logged-out state; if logout throws, an error dialog is
	 * shown and the environment exits.
	 */
	private void logoutMenuItem_actionPerformed(ActionEvent e)
	{
		FewsSession session = environment.getSessionManager().getSession();
		if (session.isLoggedIn())
		{
			FewsExplorerEnvironment explorer = environment;

			try
			{
				explorer.logout_withMonitor();
				loginMenuItem.setEnabled(true);
				logoutMenuItem.setEnabled(false);
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(
				  //parent
				  App.getMainWindow(),
				  //message
				  Application.getLanguage().getString("FewsMenuBar.5"),
				  //title
				  Application.getLanguage().getString("FewsMenuBar.6"),
				  JOptionPane.ERROR_MESSAGE);

				environment.exit();
			}
		}
	}

	/**
	 * Two confirmations guard exit: the unsaved-modifiers question, skipped when the session type
	 * id is 2, and the general exit question shown through ConfirmDialog with the key
	 * skip_fews_exit_dialog. Any answer other than yes to either one aborts.
	 */
	private void exitMenuItem_actionPerformed(ActionEvent e)
	{
		final boolean hasUnsavedModifiers = FewsInstance.getDataStore().getRuns().getModifierDescriptors().hasUnsavedModifiers();
		final boolean standAlone = (environment.getSessionManager().getSession().getSessionTypeId() == 2);
		if(hasUnsavedModifiers && !standAlone)
		{
			final int option = JOptionPane.showConfirmDialog(environment.getExplorerFrame(), "You have unsaved modifiers, are you sure you want to exit?", "", JOptionPane.YES_NO_OPTION);
			if(option != JOptionPane.YES_OPTION)
				return;
		}
		if (ConfirmDialog.showConfirmDialogWithSkipQuestion(
			/*parent*/ environment.getExplorerFrame(),
			/*message*/ Application.getLanguage().getString("ExitDialog.Question"),
			/*title*/ Application.getLanguage().getString("Global.ProductName"),
			/*flags*/ 2, "skip_fews_exit_dialog") != JOptionPane.YES_OPTION)
			return;

		environment.exit();
	}

	/**
	 * Does nothing when no GUI listener was given.
	 */
	private void optionsMenuItem_actionPerformed(ActionEvent e)
	{
		if(explorereListener!=null) explorereListener.setExplorerOptionsNew();
	}

	/**
	 * Reads the descriptor index stored as the action command by createTaskMenuItems and ignores
	 * out-of-range values; a command of "2" launches menubarTaskDescriptors[2].
	 */
	private void taskActionPerformed(ActionEvent e)//start task
	{
		JMenuItem menuItem = (JMenuItem) e.getSource();
		String actionCommand = menuItem.getActionCommand();
		if (actionCommand == null) return;

		int taskIndex = Integer.parseInt(actionCommand);

		if (taskIndex < 0 || taskIndex > menubarTaskDescriptors.length - 1) return;

		launcher.launch(menubarTaskDescriptors[taskIndex]);
	}

	/**
	 * Keeps, in input order, descriptors the user has permission for that are menubar tasks or
	 * neither menubar nor toolbar tasks. A permitted toolbar-only task is dropped, while one
	 * flagged for both menubar and toolbar is kept.
	 */
	private ExplorerTaskDescriptor[] createMenubarTaskDescriptors(ExplorerTaskDescriptor[] taskDescriptors)
	{
		ArrayList res = new ArrayList();
		for (int i = 0; i < taskDescriptors.length; i++)
		{
			ExplorerTaskDescriptor td = taskDescriptors[i];
			if (!Permissions.getInstance().hasPermission(td.getPermission())) continue;
			if (td.isMenubarTask() || !td.isMenubarTask() && !td.isToolbarTask())
				res.add(td);
		}
		return (ExplorerTaskDescriptor[]) res.toArray(new ExplorerTaskDescriptor[res.size()]);

	}

	/**
	 * Builds items for descriptors whose File menu flag matches the argument, keeping descriptor
	 * order; separator descriptors become null entries that addTaskMenuItems turns into
	 * separators, and items of non-menubar tasks are created hidden. The rolling-barrel item gets
	 * no action command and no listener of its own.
	 */
	private JMenuItem[] createTaskMenuItems(boolean createInFileMenu)
	{
		ArrayList list = new ArrayList();
		for (int i = 0; i < menubarTaskDescriptors.length; i++)
		{
			ExplorerTaskDescriptor menubarTaskDescriptor = menubarTaskDescriptors[i];
			boolean filemenu = menubarTaskDescriptor.isFileMenuItem();
			if (filemenu != createInFileMenu)
				continue;

			if (menubarTaskDescriptor.isSeparator())
				list.add(null);
			else if(menubarTaskDescriptor.getClassName()!=null && menubarTaskDescriptor.getClassName().endsWith("RollingBarrel"))
			{// rolling barrel task: listeners are added through addRollingBarrelActionListener
				rollingBarrelMenuItem = new JMenuItem();
				rollingBarrelMenuItem.setText(menubarTaskDescriptor.getText());
				rollingBarrelMenuItem.setMnemonic(menubarTaskDescriptor.getMnemonic());
				if (menubarTaskDescriptor.getAccelator() != null)
					rollingBarrelMenuItem.setAccelerator(KeyStroke.getKeyStroke(menubarTaskDescriptor.getAccelator()));
				rollingBarrelMenuItem.setVisible(menubarTaskDescriptor.isMenubarTask());
				list.add(rollingBarrelMenuItem);
			}
			else
			{
				// The command is the index into menubarTaskDescriptors, not into the returned
				// list: if descriptor 0 belongs to the File menu, the first Tools item still gets
				// command 1.
				String taskIndex = String.valueOf(i);

				JMenuItem menuItem = new JMenuItem();
				menuItem.setActionCommand(taskIndex);
				menuItem.setText(menubarTaskDescriptor.getText());
				menuItem.setMnemonic(menubarTaskDescriptor.getMnemonic());
				if (menubarTaskDescriptor.getAccelator() != null)
					menuItem.setAccelerator(KeyStroke.getKeyStroke(menubarTaskDescriptor.getAccelator()));
				menuItem.setVisible(menubarTaskDescriptor.isMenubarTask());
				menuItem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{taskActionPerformed(e);}
				});
				list.add(menuItem);
			}
		}

		return (JMenuItem[]) list.toArray(new JMenuItem[list.size()]);
	}

	private JMenu createTaskMenu(JMenuItem[] menuItems)
	{
		JMenu taskMenu = new JMenu();
		taskMenu.setText(Application.getLanguage().getString("Global.Tools"));
		taskMenu.setMnemonic(Application.getLanguage().getMnemonic("Global.Tools"));
		addTaskMenuItems(taskMenu, menuItems);
		return taskMenu;
	}

	/**
	 * A null entry stands for a separator; other entries are added in array order.
	 */
	private void addTaskMenuItems(JMenu menu, JMenuItem[] menuItems)
	{
		for (int i = 0; i < menuItems.length; i++)
		{
			JMenuItem menuItem = menuItems[i];
			if (menuItem == null)
				menu.addSeparator();
			else menu.add(menuItem);
		}
	}

	/**
	 * Null separator entries are passed over; an empty array or one of only separators returns
	 * false.
	 */
	private boolean hasVisibleMenuItems(JMenuItem[] menuItems)
	{
		for (int i = 0; i < menuItems.length; i++)
		{
			JMenuItem menuItem = menuItems[i];
			if (menuItem == null) continue;
			if (menuItem.isVisible()) return true;
		}
		return false;
	}


	/**
	 * Adds up to four forecast shortcuts, each only when its configuration element exists and is
	 * marked visible, followed by one separator if any was added.
	 */
	private void createQuickAccessMenus(FileMenuComplexType castor)
	{
		JMenuItem    menuItem;
		boolean anyVisible = false;

		if (castor.getOpenMostRecentCurrentForecast() != null &&
		    castor.getOpenMostRecentCurrentForecast().getVisible())
		{
			menuItem = createMenuItem(openMostRecentCurrent,
			  "FewsMenuBar.OpenMostRecentCurrent",
			  null);
			fileMenu.add(menuItem);
			anyVisible = true;
		}

		if (castor.getOpenMostRecentForecast() != null &&
				castor.getOpenMostRecentForecast().getVisible())
		{
			menuItem = createMenuItem(openMostRecent,
															 "FewsMenuBar.OpenMostRecent",
															 null);
			fileMenu.add(menuItem);
			anyVisible = true;
		}

		if (castor.getOpenLastForecast() != null &&
				castor.getOpenLastForecast().getVisible())
		{
			menuItem = createMenuItem(openLast,
			   "FewsMenuBar.OpenLast",
				 null);
			fileMenu.add(menuItem);
			anyVisible = true;
		}

		if (castor.getSetSystemTimeToLast() != null &&
				castor.getSetSystemTimeToLast().getVisible())
		{
			menuItem = createMenuItem(setSystemTimeToLast,
			   "FewsMenuBar.SetSystemTimeToLast",
				 null);
			fileMenu.add(menuItem);
			anyVisible = true;
		}

		if (anyVisible)
			fileMenu.addSeparator();

	}

	/**
	 * The text argument is a language key used for both label and mnemonic; every item built here
	 * shares menuItemActionPerformed, which dispatches on the action command.
	 */
	private JMenuItem createMenuItem(String actionCommand,
	  String text, String key)
	{
		JMenuItem menuItem = new JMenuItem();
		menuItem.setText(Application.getLanguage().getString(text));
		menuItem.setMnemonic(Application.getLanguage().getMnemonic(text));
		if (key != null)
			menuItem.setAccelerator(KeyStroke.getKeyStroke(key));
		menuItem.setActionCommand(actionCommand);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{ menuItemActionPerformed(e); }
		});

		return menuItem;
	}

	/**
	 * Unknown commands match no branch and do nothing. The first four branches call
	 * explorereListener, so those items expect a listener to have been supplied.
	 */
	private void menuItemActionPerformed(ActionEvent e)
	{
		String actionCommand = e.getActionCommand();
		if      (actionCommand.equalsIgnoreCase(openMostRecentCurrent))
			explorereListener.openMostRecentCurrentForecast();
		else if (actionCommand.equalsIgnoreCase(openMostRecent))
			explorereListener.openMostRecentForecast();
		else if (actionCommand.equalsIgnoreCase(openLast))
			explorereListener.openLastForecastForSelection();
		else if (actionCommand.equalsIgnoreCase(setSystemTimeToLast))
			explorereListener.setSystemTimeToLastAvailableForSelection();
		else if (actionCommand.equalsIgnoreCase(exportTimeseries))
			environment.exportTimeSeries();
	}


	/**
	 * Ignored while there is no map button.
	 */
	public void setMapButtonEnabled(boolean enable)
	{
		if (this.openMapButton != null)
			this.openMapButton.setEnabled(enable);
	}

	/**
	 * Launches, in array order, each permitted descriptor flagged for double-click on a location;
	 * does nothing when no descriptors were given. Toolbar-only tasks were filtered out in the
	 * constructor and so are never launched here.
	 */
	public void runDoubleClickTasks()
	{
		if (menubarTaskDescriptors == null) return;
		for (int i = 0; i < menubarTaskDescriptors.length; i++)
		{
			ExplorerTaskDescriptor taskDescriptor = menubarTaskDescriptors[i];
			if (taskDescriptor.isDoubleClickLocationEnabled())
				launcher.launch(taskDescriptor);
		}
	}
}

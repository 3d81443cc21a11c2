/*
 * Builds the explorer's main menu bar and routes each menu item to the explorer environment, the
 * GUI environment or the plugin launcher. The constructor adds the File, optional Tools, optional
 * Dashboards, Options and Help menus in that order. Dashboard entries come from two sets of
 * integer ids read from a dashboard ini file and from the user settings ini file.
 * initDashboardMenu rebuilds that menu from the two sets and runs again whenever a dashboard is
 * created or deleted. Segment and graph navigation items start hidden until
 * unhideSegmentSelectionMenuItems is called, and task items launch the descriptor whose index is
 * held in their action command.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collections;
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

import nl.ixvodex.fews.TemporaryImport;
import nl.ixvodex.fews.castor.DashboardComplexType;
import nl.ixvodex.fews.castor.FileMenuComplexType;
import nl.ixvodex.fews.castor.PredefinedDashboardsComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.dashboard.DashboardManagementPanel;
import nl.ixvodex.fews.gui.plugin.dashboard.DashboardPanel;
import nl.ixvodex.fews.gui.plugin.dashboard.DashboardUtils;
import nl.ixvodex.fews.gui.plugin.displaythumbnails.ThumbnailsDialog;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.swing.ConfirmDialog;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.io.IniFile;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.JMenuPlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FewsMenuBar extends JMenuBar implements Disposable
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * Shared by every dashboard plugin launched from this menu, whether newly created or reopened.
	 */
	private final Icon dashboardIcon = IconUtils.getIcon(DashboardPanel.class, "icons", "dashboard-menu.png");

	private final FewsExplorerEnvironment environment;
	private final FewsExplorerGuiEnvironment guiEnvironment;

	private final JMenuPlus fileMenu = new JMenuPlus("file", this, getClass(), "icons");
	private final JMenuPlus optionsMenu = new JMenuPlus("options", this, getClass(), "icons");
	private final JMenuPlus helpMenu = new JMenuPlus("help", this, getClass(), "icons");

	/**
	 * Stays null when the task descriptors supply no tools items; later code checks for null
	 * before adding segment items or showing the menu.
	 */
	private JMenu toolsMenu = null;

	/**
	 * initDashboardMenu clears and refills this menu, so any item added to it elsewhere disappears
	 * at the next rebuild.
	 */
	private final JMenuPlus dashboardMenu = new JMenuPlus(Messages.getGlobal().getString("FewsMenuBar.Dashboards"), this, getClass(), "icons");

	/**
	 * These are fields rather than locals so unhideSegmentSelectionMenuItems can reach them later;
	 * createSegmentMenuItem hides each one when it is configured.
	 */
	private final JMenuItem nextSegmentMenuItem = new JMenuItem();
	private final JMenuItem previousSegmentMenuItem = new JMenuItem();
	private final JMenuItem nextGraphMenuItem = new JMenuItem();
	private final JMenuItem previousGraphMenuItem = new JMenuItem();
	private final JMenuItem rerunMenuItem = new JMenuItem();

	/**
	 * taskActionPerformed indexes into this array with the number parsed from a task item's action
	 * command, and runDoubleClickTasks scans all of it.
	 */
	private final ExplorerTaskDescriptor[] menuBarTaskDescriptors;
	/**
	 * Left out of the task listener wiring; it gets listeners only through
	 * addRollingBarrelActionListener.
	 */
	private final JMenuItem rollingBarrelMenuItem;
	private final ExplorerPluginLauncher launcher;

	/**
	 * Ids parsed from "dashboard_" subjects; because this is a HashSet, the menu lists them in set
	 * iteration order, not in ini file order.
	 */
	private final Set<Integer> predefinedDashboardIntIds = new HashSet<Integer>();
	/**
	 * The getter hands out this same set, not a copy, so changes made by callers appear at the
	 * next initDashboardMenu.
	 */
	private final Set<Integer> userDefinedDashboardIntIds = new HashSet<Integer>();
	/**
	 * May be null; initDashboardIntIds skips the predefined dashboards in that case.
	 */
	private final IniFile dashboardIniFile;

	public Set<Integer> getUserDefinedDashboardIntIds()
	{
		return userDefinedDashboardIntIds;
	}

	/**
	 * Holds only the most recently created About dialog, so that dispose can close it; each About
	 * click replaces the reference.
	 */
	private AboutDialog aboutDialog = null;

	/**
	 * The order of the add calls fixes the left-to-right order of the menus. A null environment or
	 * launcher is rejected up front, but guiEnvironment is not checked here.
	 */
	public FewsMenuBar(FewsExplorerEnvironment environment, FewsExplorerGuiEnvironment guiEnvironment, FileMenuComplexType type, ExplorerTaskDescriptors taskDescriptors, PredefinedDashboardsComplexType predefinedDashboardsType, ExplorerPluginLauncher launcher)
	{
		Arguments.require.notNull(environment);
		this.environment = environment;
		if (launcher == null) throw new IllegalArgumentException("launcher == null");
		menuBarTaskDescriptors = taskDescriptors. getMenuBarExplorerTaskDescriptors();
		rollingBarrelMenuItem = taskDescriptors.getRollingBarrelMenuItem(); 
		this.guiEnvironment = guiEnvironment;
		this.launcher = launcher;

		initFileMenu(environment, guiEnvironment, type, taskDescriptors);

		optionsMenu.setMnemonic(Messages.getGlobal().getMnemonic("Global.Options"));
		// Heavyweight popups let these menus draw above heavyweight AWT components; the same call
		// is made for every top-level menu.
		optionsMenu.getPopupMenu().setLightWeightPopupEnabled(false);
		optionsMenu.setText(Messages.getGlobal().getString("Global.Options"));

		addMenuItem(optionsMenu, "Global.ExplorerOptions", null, this::optionsMenuItem_actionPerformed);
		// The Permissions item appears only when default config files exist for both permissions
		// and user groups.
		if (environment.getDataStore().getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.PERMISSIONS) != null &&
			environment.getDataStore().getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.USER_GROUPS) != null)
		{
			optionsMenu.add(Messages.getGlobal().getString("Global.Permissions"), null, this::permissionsMenuItem_actionPerformed)
					.setMnemonic(Messages.getGlobal().getMnemonic("P"));
		}

		helpMenu.setMnemonic(Messages.getGlobal().getMnemonic("Global.Help"));
		helpMenu.getPopupMenu().setLightWeightPopupEnabled(false);
		helpMenu.setText(Messages.getGlobal().getString("Global.Help"));

		addMenuItem(helpMenu, "Global.Contents", "F1", FewsGuiUtil.createHelpTableOfContentsListener(environment.getExplorerFrame()));
		helpMenu.addSeparator();
		addMenuItem(helpMenu, "Global.About", null, this::aboutMenuItem_actionPerformed);

		JMenuItem[] taskMenuItems = taskDescriptors.getToolsMenuItems();
		// With no tools items, toolsMenu stays null and the segment items are never created or
		// added anywhere.
		if (taskMenuItems.length > 0)
		{
			addMenuItemActionListener(taskMenuItems);
			toolsMenu = createTaskMenu(taskMenuItems);
			toolsMenu.getPopupMenu().setLightWeightPopupEnabled(false);

			// The menu is still built and added, but hidden when every entry is a separator or an
			// invisible item; unhideSegmentSelectionMenuItems can show it later.
			if (!hasVisibleMenuItems(taskMenuItems)) toolsMenu.setVisible(false);
		}

		add(fileMenu);

		if (toolsMenu != null)
		{
			add(toolsMenu);

			// Segment items are created only with a configured topology, and they start hidden
			// even then.
			if (environment.getRegionConfig().getTopology().isTopologyConfigured())
				createSegmentMenuItems();
		}

		dashboardIniFile = DashboardUtils.getDashboardIniFile(true);

		// When user dashboards are not allowed, both id sets stay empty and the Dashboards menu is
		// never added.
		if(environment.isUserDashboardAllowed())
		{
			initDashboardIntIds(predefinedDashboardsType);
			initDashboardMenu();
			add(dashboardMenu);
		}

		add(optionsMenu);
		add(helpMenu);
	}

	private void initFileMenu(FewsExplorerEnvironment environment, FewsExplorerGuiEnvironment guiEnvironment, FileMenuComplexType type, ExplorerTaskDescriptors taskDescriptors)
	{
		fileMenu.setMnemonic(Messages.getGlobal().getMnemonic("Global.File"));
		fileMenu.getPopupMenu().setLightWeightPopupEnabled(false);
		fileMenu.setRolloverIcon(new ImageIcon(FewsInstance.getRegionDir() + "/Icons/closeFile.gif"));
		fileMenu.setText(Messages.getGlobal().getString("Global.File"));

		// Quick-access items are skipped entirely when system time is adjusted automatically, even
		// if the file menu config asks for them.
		if (type != null && !environment.isAdjustSystemTimeAutomatically())
			createQuickAccessMenus(type);

		fileMenu.add(Messages.getGlobal().getString("FewsMenuBar.RestartWithDefaultUserSettings"), this::restartWithDefaultUserSettings);
		fileMenu.add(Messages.getGlobal().getString("FewsMenuBar.AttachAllPlugins"), this::attachAllPlugins, Messages.getGlobal().getString("FewsMenuBar.DockAllUndockedWindows"));

		fileMenu.addSeparator();

		// Tracks whether the middle group added anything, so the separator after it appears only
		// then and two separators never end up next to each other.
		boolean hasMenuItems = false;
		if (taskDescriptors.getFileMenuItems().length > 0)
		{
			addMenuItemActionListener(taskDescriptors.getFileMenuItems());
			addTaskMenuItems(fileMenu, taskDescriptors.getFileMenuItems());
			hasMenuItems = true;
		}

		// Reloading config is offered only when the config is not read from the database.
		if (!environment.getDataStore().getConfig().isUsedFromDatabase())
		{
			addMenuItem(fileMenu, "FewsMenuBar.ReloadConfig", "F5", event -> this.environment.refreshConfig());
			hasMenuItems = true;
		}

		if (environment.loadArchivedConfigAllowed())
		{
			addMenuItem(fileMenu, "FewsMenuBar.LoadLatestArchivedConfig", "ctrl + F5", event -> this.environment.loadLatestArchivedConfig());
			hasMenuItems = true;
		}

		if (environment.loadSnapshotAllowed())
		{
			addMenuItem(fileMenu, "FewsMenuBar.LoadLatestLocalDataStoreSnapshot", null, event -> this.environment.loadLatestSnapshot());
			hasMenuItems = true;
		}

		if (type != null && type.getExportTimeSeries() != null && type.getExportTimeSeries().getVisible())
		{
			addMenuItem(fileMenu, "FewsMenuBar.ExportTimeSeries", null, guiEnvironment::exportTimeSeriesMenuItemListener);
			hasMenuItems = true;
		}

		if (hasMenuItems)
			fileMenu.addSeparator();

		fileMenu.add(Messages.getGlobal().getString("FewsMenuBar.TemporaryImport"), this::temporaryImport);

		fileMenu.addSeparator();
		addMenuItem(fileMenu, "Global.Exit", null, this::exitMenuItem_actionPerformed);
	}

	/**
	 * A predefined id is kept only when its subject parses to an id, has a non-empty name, and
	 * that name either maps to no permission or to one the user holds. For example, "dashboard_7"
	 * named "Rivers" with a mapped permission appears only if Permissions grants it. User-defined
	 * ids need only a parsable "dashboard_" subject in the user settings ini, with no name or
	 * permission check.
	 */
	private void initDashboardIntIds(PredefinedDashboardsComplexType predefinedDashboards)
	{
		if(dashboardIniFile != null)
		{
			Map<String, String> nameToPermissionMap = getNameToPermissionMap(predefinedDashboards);
			for(String subject : dashboardIniFile.getSubjects())
			{
				int intId = getIntId(subject);
				if(intId != Integer.MIN_VALUE && dashboardIniFile.variableExistsAndNotEmpty(subject, "name"))
				{
					String name = dashboardIniFile.getString(subject, "name");
					// A name missing from the map means the dashboard needs no permission.
					if (nameToPermissionMap.get(name) == null || Permissions.getInstance().hasPermission(nameToPermissionMap.get(name)))
					{
						predefinedDashboardIntIds.add(intId);
					}
				}
			}
		}
		for (String subject : UserSettings.getIniFile().getSubjects())
		{
			int intId = getIntId(subject);
			if(intId != Integer.MIN_VALUE) userDefinedDashboardIntIds.add(intId);
		}
	}

	/**
	 * Returns Integer.MIN_VALUE as the "not a dashboard subject" sentinel, which callers skip. The
	 * sentinel covers a missing "dashboard_" prefix (for example "other_5"), a null remainder
	 * after the underscore, and a remainder that still contains an underscore.
	 */
	private static int getIntId(String subject)
	{
		if(!subject.startsWith("dashboard_")) return Integer.MIN_VALUE;
		String intId = TextUtils.rightFrom(subject, '_');
		if(intId == null) return Integer.MIN_VALUE;
		if(intId.contains("_")) return Integer.MIN_VALUE;
		return Integer.parseInt(intId);
	}
	/**
	 * Only dashboards that declare a permission are mapped, so dashboards without one stay absent
	 * and unrestricted. For a duplicate name, the later permission replaces the earlier one and an
	 * error is logged. A null config yields an empty immutable map.
	 */
	private static Map<String, String> getNameToPermissionMap(PredefinedDashboardsComplexType predefinedDashboards)
	{
		if(predefinedDashboards == null)return Collections.emptyMap();

		Map<String, String> nameToPermissionMap = new HashMap<String, String>();
		for(int i = 0; i<predefinedDashboards.getDashboardCount(); i++)
		{
			DashboardComplexType dashboard = predefinedDashboards.getDashboard(i);
			String permission = dashboard.getPermission();
			if(permission == null)continue;
			String oldPermission = nameToPermissionMap.put(dashboard.getName(), permission);
			if(oldPermission != null) log.error("Config.Error: Duplicate predefined dashboard settings for dashboard '" +dashboard.getName()+ "'");
		}
		return nameToPermissionMap;
	}

	/**
	 * The menu is rebuilt from scratch: the New item, then the management item for the OC client
	 * type only, then the predefined titles, then the user titles, each group preceded by a
	 * separator when its set is non-empty. An id whose title lookup returns null is left out of
	 * the menu but stays in its set.
	 */
	public void initDashboardMenu()
	{
		dashboardMenu.removeAll();
		// The mnemonic is fixed to D here rather than read from the messages.
		dashboardMenu.setMnemonic(KeyEvent.VK_D);
		dashboardMenu.add(Messages.getGlobal().getString("FewsMenuBar.NewDashboard"), this::newDashboardMenuActionListener)
				.setMnemonic(Messages.getGlobal().getMnemonic("FewsMenuBar.NewDashboard"));

		if(environment.getClientType() == ClientType.OC)
		{
			dashboardMenu.add(Messages.getGlobal().getString("FewsMenuBar.DashboardManagementPanel"), this::DashboardManagementPanelActionListener)
					.setMnemonic(Messages.getGlobal().getMnemonic("FewsMenuBar.DashboardManagementPanel"));
		}
		if(!predefinedDashboardIntIds.isEmpty())dashboardMenu.addSeparator();

		for(final int intId : predefinedDashboardIntIds)
		{
			String dashboardTitle = DashboardPanel.getDashboardTitle(dashboardIniFile,intId);
			if(dashboardTitle == null) continue;
			// Each lambda captures its own id, so a click opens exactly that dashboard from the
			// dashboard ini file.
			dashboardMenu.add(dashboardTitle, (ActionEvent event) -> openDashboardMenuActionListener(event, dashboardIniFile, intId));
		}
		if(!userDefinedDashboardIntIds.isEmpty())dashboardMenu.addSeparator();

		for(final int intId : userDefinedDashboardIntIds)
		{
			String dashboardTitle = DashboardPanel.getDashboardTitle(UserSettings.getIniFile(),intId);
			if(dashboardTitle == null) continue;
			// Here the title is looked up at build time, but UserSettings.getIniFile() is called
			// again when the item is clicked.
			dashboardMenu.add(dashboardTitle, (ActionEvent event) -> openDashboardMenuActionListener(event, UserSettings.getIniFile(), intId));
		}
	}
	/**
	 * A cancelled input dialog returns null and nothing happens. The title is checked for
	 * forbidden characters first, then against existing menu texts. The new panel's id goes into
	 * the user set before the rebuild so it shows in the menu, and the panel is launched through
	 * FewsInstance's launcher, not the launcher field.
	 */
	private void newDashboardMenuActionListener(ActionEvent event)
	{
		String title = JOptionPane.showInputDialog(this, Messages.getGlobal().getString("FewsMenuBar.EnterTitle"));
		if(title == null) return;
		if(containsIllegalCharacter(title))
		{
			JOptionPane.showMessageDialog(this, "These characters are not allowed in the dashboard title: [( : , )], please choose a new title", "Invalid dashboard title", JOptionPane.WARNING_MESSAGE);
			return;
		}
		if(isDuplicateTitle(title))
		{
			JOptionPane.showMessageDialog(this, Messages.getGlobal().getString("FewsMenuBar.DuplicateTitle"), "Invalid dashboard title", JOptionPane.WARNING_MESSAGE);
			return;
		}
		DashboardPanel dashboardPanel = new DashboardPanel(title);
		userDefinedDashboardIntIds.add(dashboardPanel.getIntId());
		initDashboardMenu();
		FewsInstance.getLauncher().launchFewsExplorerPlugin(dashboardPanel, null, title, dashboardIcon, false);
	}

	/**
	 * Rejects a title containing any of ( ) : , [ ]; for example "Flow, daily" is refused because
	 * of its comma.
	 */
	private static boolean containsIllegalCharacter(String title)
	{
		if(title.contains(")")) return true;
		if(title.contains("(")) return true;
		if(title.contains(":")) return true;
		if(title.contains(",")) return true;
		if(title.contains("[")) return true;
		return title.contains("]");
	}

	/**
	 * Saves and uploads user settings first so the panel sees current dashboards; if that fails,
	 * the error is only logged and the panel opens anyway.
	 */
	private void DashboardManagementPanelActionListener(ActionEvent event)
	{
		try
		{
			UserSettings.saveAndUploadUserSettingsIfNeeded(environment.getDataSource());
		}
		catch (Exception e)
		{
			log.error("Could not copy the dashboards in time for the dashboard management panel! " + e.getMessage());
		}
		Frame currentFrame = JOptionPane.getFrameForComponent(this.getRootPane());
		DashboardManagementPanel dashboardManagementPanel = new DashboardManagementPanel(currentFrame, this, environment.getDataStore());
		dashboardManagementPanel.setLocationRelativeTo(this.getRootPane());
		dashboardManagementPanel.setVisible(true);
	}

	/**
	 * Compares with the text of every JMenuItem in the popup, so predefined titles and the New and
	 * management item labels count as taken too. The match is exact and case-sensitive, and
	 * separators are skipped because they are not JMenuItems.
	 */
	private boolean isDuplicateTitle(String title)
	{
		for (int i = 0; i < dashboardMenu.getPopupMenu().getComponentCount(); i++)
		{
			Component component = dashboardMenu.getPopupMenu().getComponent(i);
			if(!(component instanceof JMenuItem)) continue;
			if(title.equals(((JMenuItem)component).getText())) return true;
		}
		return false;
	}

	/**
	 * The title comes from the clicked item's text. A running plugin whose class is exactly
	 * DashboardPanel and whose toString equals that title is brought to front instead of opening a
	 * second copy. Otherwise a new panel is built from the given ini file and id.
	 */
	private void openDashboardMenuActionListener(ActionEvent event, IniFile iniFile, final int intId)
	{
		String title = ((JMenuItem) event.getSource()).getText();
		FewsExplorerPlugin existingDashboardPanel = launcher.getRunningPlugin(
				plugin -> plugin.getClass() == DashboardPanel.class && plugin.toString().equals(title));
		if(existingDashboardPanel != null)
		{
			FewsInstance.getDockingDisplays().showComponent((Component) existingDashboardPanel);
			return;
		}
		DashboardPanel newDashboardPanel = new DashboardPanel(iniFile, intId);
		launcher.launchFewsExplorerPlugin(newDashboardPanel, null, newDashboardPanel.getTitle(), dashboardIcon, false);
	}

	/**
	 * Null entries, which become separators, are skipped, and the rolling barrel item is excluded
	 * from the task listener.
	 */
	private void addMenuItemActionListener(JMenuItem[] menuItems)
	{
		for (JMenuItem menuItem : menuItems)
			if (menuItem != null)
				if (menuItem != rollingBarrelMenuItem)
				addMenuItemActionListener(menuItem);
	}

	/**
	 * Recurses into submenus, so only leaf items get the task listener; a JMenu itself gets none.
	 */
	private void addMenuItemActionListener(JMenuItem menuItem)
	{
		if (menuItem == null)
			return;
		if (!(menuItem instanceof JMenu))
		{
			menuItem.addActionListener(new ActionListenerDecorator(this::taskActionPerformed));
		}
		else
		{
			JMenu menu = (JMenu) menuItem;
			int n = menu.getItemCount();
			for (int i = 0; i < n; i++)
				addMenuItemActionListener(menu.getItem(i));
		}
	}

	/**
	 * Does nothing unless initialization is finished. The import then runs on its own named
	 * thread, so the event thread is not blocked, and its outcome or exception is only logged.
	 */
	private void temporaryImport(ActionEvent e)
	{
		if(!FewsUtils.waitForInitializationWithProgressBar(environment, this, true, false))
			return;
		
		ThreadUtils.newThread(() ->
		{
			try
			{
				if(new TemporaryImport(environment).run())
					log.info("Temporary import completed");
				else
					log.info("Temporary import aborted");
			}
			catch (Exception ex)
			{
				log.error("Error while running Temporary Import: %s", ex);
			}
		}, "_TemporaryImport").start();
	}

	private void createSegmentMenuItems()
	{
		toolsMenu.addSeparator();
		// This flag picks both the segment accelerators (F4/F3 versus alt S/alt shift S) and the
		// F9 action: rerun() with the Rerun label, or run() with the Run label.
		boolean enableOriginalButtons = environment.getRegionConfig().getTopology().isEnableOriginalButtons();
		if (enableOriginalButtons)
		{
			createSegmentMenuItem(nextSegmentMenuItem, Messages.getGlobal().getString("FewsMenuBar.NextSegment"), "F4",
				event -> environment.getSegmentSelection().gotoNextSegment());
			createSegmentMenuItem(previousSegmentMenuItem, Messages.getGlobal().getString("FewsMenuBar.PreviousSegment"), "F3",
				event -> environment.getSegmentSelection().gotoPreviousSegment());

			toolsMenu.add(nextSegmentMenuItem);
			toolsMenu.add(previousSegmentMenuItem);
		}
		else
		{
			createSegmentMenuItem(nextSegmentMenuItem, Messages.getGlobal().getString("FewsMenuBar.NextSegment"), "alt S",
				event -> environment.getSegmentSelection().gotoNextSegment());
			createSegmentMenuItem(previousSegmentMenuItem, Messages.getGlobal().getString("FewsMenuBar.PreviousSegment"), "alt shift S",
				event -> environment.getSegmentSelection().gotoPreviousSegment());

			toolsMenu.add(nextSegmentMenuItem);
			toolsMenu.add(previousSegmentMenuItem);
		}

		createSegmentMenuItem(nextGraphMenuItem, Messages.getGlobal().getString("FewsMenuBar.NextGraph"), "shift F4", event ->
		{
			// The thumbnails display is looked up by its simple class name; if none is open, the
			// shortcut does nothing.
			ThumbnailsDialog thumbnailsDisplay = (ThumbnailsDialog)environment.getDockingDisplays().getDisplay(ThumbnailsDialog.class.getSimpleName());
			if (thumbnailsDisplay == null) return;
			thumbnailsDisplay.goToNext();
		});
		createSegmentMenuItem(previousGraphMenuItem, Messages.getGlobal().getString("FewsMenuBar.PreviousGraph"), "shift F3", event ->
		{
			ThumbnailsDialog thumbnailsDisplay = (ThumbnailsDialog)environment.getDockingDisplays().getDisplay(ThumbnailsDialog.class.getSimpleName());
			if (thumbnailsDisplay == null) return;
			thumbnailsDisplay.goToPrevious();
		});

		ActionListener rerunActionListener;
		if (enableOriginalButtons)
			rerunActionListener = event -> environment.getSegmentSelection().getSegmentRunner().rerun();
		else
			rerunActionListener = event -> environment.getSegmentSelection().getSegmentRunner().run();

		if (enableOriginalButtons)
			createSegmentMenuItem(rerunMenuItem, Messages.getGlobal().getString("FewsMenuBar.RerunSegment"), "F9", rerunActionListener);
		else
			createSegmentMenuItem(rerunMenuItem, Messages.getGlobal().getString("FewsMenuBar.RunSegment"), "F9", rerunActionListener);

		toolsMenu.add(nextGraphMenuItem);
		toolsMenu.add(previousGraphMenuItem);
		toolsMenu.add(rerunMenuItem);
	}

	/**
	 * KeyStroke.getKeyStroke(String) returns null for an unparsable string, which leaves the item
	 * without an accelerator. Each call adds another listener, so each item here is configured
	 * exactly once.
	 */
	private static void createSegmentMenuItem(JMenuItem menuItem, String text, String accelerator, ActionListener actionListener)
	{
		menuItem.setText(text);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(accelerator));
		menuItem.setVisible(false);

		if (actionListener != null)
			menuItem.addActionListener(new ActionListenerDecorator(actionListener));
	}
	
	/**
	 * Does nothing when the descriptors supplied no rolling barrel item.
	 */
	public void addRollingBarrelActionListener(ActionListener actionListener)
	{
		if(rollingBarrelMenuItem != null)
			rollingBarrelMenuItem.addActionListener(actionListener);
	}

	private void aboutMenuItem_actionPerformed(ActionEvent e)
	{
		// The memory figure passed to the system info is the configured memory size plus the last
		// recorded memory usage.
		aboutDialog = new AboutDialog(
				App.getMainWindow(),
				Messages.getGlobal().getString("Global.About") + " " + Messages.getGlobal().getString("Global.ProductName"),
				AboutUtils.getVersionInfo(environment.getDataStore()),
				AboutUtils.getSystemInfo(environment.getDataStore(), environment.getRegionConfig().getMemorySize() + DisplayGroups.getLastMemoryUsage(), environment.getDateFormat(), Application.getApplicationStartTime()));
	}
	
	private void restartWithDefaultUserSettings(ActionEvent e)
	{
		// The flag is set before exiting with RESTART so that the next start uses default user
		// settings.
		UserSettings.setClearUserSettingsOnRestart(true);
		environment.exit(RestartChoice.RESTART);
	}
	
	private void attachAllPlugins(ActionEvent e)
	{
		launcher.attachPlugins();
	}

	private void exitMenuItem_actionPerformed(ActionEvent e)
	{
		// Exit has two gates: the uncommitted modifier changes prompt can abort it, and then only
		// YES in the confirmation exits. The skip key lets that confirmation be suppressed.
		if(!environment.askToKeepUncommittedModifierChanges(false))
			return;
		if (ConfirmDialog.showConfirmDialogWithSkipQuestion(environment.getExplorerFrame(), Messages.getGlobal().getString("ExitDialog.Question"),
				Messages.getGlobal().getString("Global.ProductName"),
				JOptionPane.WARNING_MESSAGE, "skip_fews_exit_dialog") != JOptionPane.YES_OPTION)
			return;
		environment.exit();
	}

	private void optionsMenuItem_actionPerformed(ActionEvent e)
	{
		if (guiEnvironment != null)
			guiEnvironment.setExplorerOptionsNew();
	}

	private void permissionsMenuItem_actionPerformed(ActionEvent e)
	{
		PermissionsDialog permissionsDialog = new PermissionsDialog(App.getMainWindow(), true);
		// After a permission change, the display group cache is cleared and the GUI rebuilt so
		// displays follow the new permissions.
		if (permissionsDialog.isPermissionChanged())
		{
			DisplayGroups.clearCache();
			environment.reInitializeGui();
		}
	}

	/**
	 * A null command or an out-of-range index is ignored; with 3 descriptors, "2" launches the
	 * last one and "3" does nothing. The finally block resets the wait cursor even if the launch
	 * throws.
	 */
	private void taskActionPerformed(ActionEvent e)
	{
		String actionCommand = ((javax.swing.JMenuItem) e.getSource()).getActionCommand();
		if (actionCommand == null)
			return;
		int index = Integer.parseInt(actionCommand);
		if (index < 0 || index > menuBarTaskDescriptors.length - 1)
			return;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			launcher.launch(menuBarTaskDescriptors[index]);
		}
		finally
		{
			setCursor(null);
		}
	}

	/**
	 * The caller, not this method, disables lightweight popups for the tools menu.
	 */
	private JMenuPlus createTaskMenu(JMenuItem[] menuTaskMenuItems)
	{
		JMenuPlus taskMenu = new JMenuPlus("tools", this, this.getClass(), "icons");
		taskMenu.setText(Messages.getGlobal().getString("Global.Tools"));
		taskMenu.setMnemonic(Messages.getGlobal().getMnemonic("Global.Tools"));

		addTaskMenuItems(taskMenu, menuTaskMenuItems);

		return taskMenu;
	}

	/**
	 * A null entry becomes a separator, so the descriptor arrays encode the menu layout.
	 */
	private static void addTaskMenuItems(JMenu menu, JMenuItem[] menuItems)
	{
		for (JMenuItem menuItem : menuItems)
		{
			if (menuItem == null)
				menu.addSeparator();
			else
				menu.add(menuItem);
		}
	}

	/**
	 * Separators (null entries) never count as visible items.
	 */
	private static boolean hasVisibleMenuItems(JMenuItem[] menuItems)
	{
		for (JMenuItem item : menuItems)
			if (item != null && item.isVisible())
				return true;
		return false;
	}

	/**
	 * Each item needs its config element to exist and be marked visible, and Delete Local Data
	 * Store also needs a stand-alone client. A trailing separator is added only if at least one
	 * item was added.
	 */
	private void createQuickAccessMenus(FileMenuComplexType type)
	{
		boolean hasMenuItems = false;

		if (type.getOpenMostRecentCurrentForecast() != null && type.getOpenMostRecentCurrentForecast().getVisible())
		{
			addMenuItem(fileMenu, "FewsMenuBar.OpenMostRecentCurrent", null, guiEnvironment::openMostRecentCurrentForecastMenuItemListener);
			hasMenuItems = true;
		}

		if (type.getOpenMostRecentForecast() != null && type.getOpenMostRecentForecast().getVisible())
		{
			addMenuItem(fileMenu, "FewsMenuBar.OpenMostRecent", null, guiEnvironment::openMostRecentForecastMenuItemListener);
			hasMenuItems = true;
		}

		if (type.getOpenLastForecast() != null && type.getOpenLastForecast().getVisible())
		{
			addMenuItem(fileMenu, "FewsMenuBar.OpenLast", null, guiEnvironment::openLastForecastForSelectionMenuItemListener);
			hasMenuItems = true;
		}

		if (type.getSetSystemTimeToLast() != null && type.getSetSystemTimeToLast().getVisible())
		{
			addMenuItem(fileMenu, "FewsMenuBar.SetSystemTimeToLast", null, guiEnvironment::setSystemTimeToLastAvailableForSelectionMenuItemListener);
			hasMenuItems = true;
		}

		if (type.getDeleteLocalDataStore() != null && type.getDeleteLocalDataStore().getVisible() &&
				environment.getClientType().isStandAlone())
		{
			addMenuItem(fileMenu, "FewsMenuBar.DeleteLocalDataStore", null, guiEnvironment::deleteLocalDataStoreMenuItemListener);
			hasMenuItems = true;
		}
        
		if (hasMenuItems)
			fileMenu.addSeparator();
	}

	/**
	 * The label and the mnemonic both come from the same message key; key is the accelerator text
	 * passed on to JMenuPlus and may be null.
	 */
	private static void addMenuItem(JMenuPlus menu, String messageKey, String key, ActionListener listener)
	{
		menu.add(Messages.getGlobal().getString(messageKey), key, listener)
			.setMnemonic(Messages.getGlobal().getMnemonic(messageKey));
	}
	
	/**
	 * Launches every descriptor with double-click enabled, in array order, each under its own wait
	 * cursor that is reset even on failure.
	 */
	public void runDoubleClickTasks()
	{
		for (ExplorerTaskDescriptor menuBarExplorerTaskDescriptor : menuBarTaskDescriptors)
		{
			if(menuBarExplorerTaskDescriptor.isDoubleClickLocationEnabled())
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				try
				{
					launcher.launch(menuBarExplorerTaskDescriptor);
				}
				finally
				{
					setCursor(null);
				}
			}
		}
	}

	@Override
	public void dispose()
	{
		if (aboutDialog != null)
			aboutDialog.dispose();
	}
	
	/**
	 * Set<Integer>.remove takes an Object, so intId is boxed and removed by value. Predefined ids
	 * and the ini files are not touched.
	 */
	void deleteDashboard(int intId)
	{
		userDefinedDashboardIntIds.remove(intId);
		initDashboardMenu();
	}

	/**
	 * All five items are shown, but without a configured topology they were never added to a menu,
	 * so this has no visible effect. The tools menu is shown only if it exists and a topology is
	 * configured.
	 */
	void unhideSegmentSelectionMenuItems()
	{
		nextSegmentMenuItem.setVisible(true);
		previousSegmentMenuItem.setVisible(true);
		nextGraphMenuItem.setVisible(true);
		previousGraphMenuItem.setVisible(true);
		rerunMenuItem.setVisible(true);
		if (toolsMenu != null && environment.getRegionConfig().getTopology().isTopologyConfigured())
			toolsMenu.setVisible(true);
	}
}

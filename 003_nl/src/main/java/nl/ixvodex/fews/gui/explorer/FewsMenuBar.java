/*
 * Builds the explorer's main menu bar, adding File, an optional Tools menu, an optional Dashboards
 * menu, Options and Help in that left-to-right order during construction. Task menu items carry an
 * action command holding an index into the menu-bar task descriptor array, and taskActionPerformed
 * parses that index and hands the matching descriptor to the plugin launcher. Dashboard entries
 * come from two ini sources: the dashboard ini file for predefined dashboards, filtered by
 * permission, and the user settings ini file for user-defined ones. Both are kept as integer id
 * sets that initDashboardMenu turns back into menu items whenever a set changes. Segment and graph
 * navigation items are created hidden and stay hidden until unhideSegmentSelectionMenuItems is
 * called.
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

import nl.ixvodex.fews.castor.DashboardComplexType;
import nl.ixvodex.fews.castor.FileMenuComplexType;
import nl.ixvodex.fews.castor.PredefinedDashboardsComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.TemporaryImport;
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
import nl.ixvodex.fews.util.swing.ConfirmDialog;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.io.IniFile;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.JMenuPlus;
import nl.ixvodex.util.swing.KeyStrokeProvider;
import nl.ixvodex.util.swing.MnemonicUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Acts as a Disposable so the owner can release the About dialog through dispose when the menu bar
 * goes away.
 */
public class FewsMenuBar extends JMenuBar implements Disposable
{
	private static final Logger log = LogManager.getLogger();
	/**
	 * Shared icon passed to every dashboard plugin launched from this menu, whether new,
	 * predefined or user-defined.
	 */
	private final Icon dashboardIcon = IconUtils.getIcon(DashboardPanel.class,"icons","dashboard-menu.png");

	private final FewsExplorerEnvironment environment;
	private final FewsExplorerGuiEnvironment guiEnvironment;
	private final JMenuPlus fileMenu = new JMenuPlus("file", this, getClass(), "icons");
	private final JMenuPlus optionsMenu = new JMenuPlus("options", this, getClass(), "icons");
	private final JMenuPlus helpMenu = new JMenuPlus("help", this, getClass(), "icons");
	/**
	 * Stays null when the task descriptors supply no tools items; the segment and graph items are
	 * only added when this menu exists.
	 */
	private JMenu toolsMenu = null;
	private final JMenuPlus dashboardMenu = new JMenuPlus(Messages.get("FewsMenuBar.Dashboards"), this, getClass(), "icons");

	/**
	 * These five items are configured by createSegmentMenuItems and start invisible, so their
	 * accelerators and entries only appear after unhideSegmentSelectionMenuItems.
	 */
	private final JMenuItem nextSegmentMenuItem = new JMenuItem();
	private final JMenuItem previousSegmentMenuItem = new JMenuItem();
	private final JMenuItem nextGraphMenuItem = new JMenuItem();
	private final JMenuItem previousGraphMenuItem = new JMenuItem();
	private final JMenuItem rerunMenuItem = new JMenuItem();

	/**
	 * Indexed by the numeric action command of task menu items; both taskActionPerformed and
	 * runDoubleClickTasks read from it.
	 */
	private final ExplorerTaskDescriptor[] menuBarTaskDescriptors;
	/**
	 * Excluded from the task listener wiring; callers attach its behaviour through
	 * addRollingBarrelActionListener instead, and it may be null.
	 */
	private final JMenuItem rollingBarrelMenuItem;
	private final ExplorerPluginLauncher launcher;
	/**
	 * Ids of predefined dashboards that passed the name and permission checks; menu order follows
	 * the set's iteration order rather than the order in the ini file.
	 */
	private final Set<Integer> predefinedDashboardIntIds = new HashSet<Integer>();
	/**
	 * Ids of every dashboard subject found in the user settings ini file; grows in
	 * newDashboardMenuActionListener and shrinks in deleteDashboard.
	 */
	private final Set<Integer> userDefinedDashboardIntIds = new HashSet<Integer>();
	/**
	 * May be null; initDashboardIntIds only reads predefined dashboards when it is present.
	 */
	private final IniFile dashboardIniFile;

	/**
	 * Holds the most recently opened About dialog so dispose can close it.
	 */
	private AboutDialog aboutDialog = null;

	/**
	 * Call order matters: dashboardIniFile is assigned before initDashboardIntIds reads it, and
	 * the menus are added last so their visual order is File, Tools, Dashboards, Options, Help.
	 */
	public FewsMenuBar(FewsExplorerEnvironment environment, FewsExplorerGuiEnvironment guiEnvironment, FileMenuComplexType fileMenuType,
	                   ExplorerTaskDescriptors taskDescriptors,	PredefinedDashboardsComplexType predefinedDashboards , ExplorerPluginLauncher launcher)
	{
		Arguments.require.notNull(environment);
		this.environment = environment;

		// taskDescriptors is not checked but is dereferenced on the next line, so it must be
		// non-null too.
		if(launcher == null) throw new IllegalArgumentException("launcher == null");

		menuBarTaskDescriptors = taskDescriptors.getMenuBarExplorerTaskDescriptors();

		rollingBarrelMenuItem = taskDescriptors.getRollingBarrelMenuItem();
		this.guiEnvironment = guiEnvironment;
		this.launcher = launcher;

		initFileMenu( environment, guiEnvironment, fileMenuType, taskDescriptors);

		// Heavyweight popups are used so the menus render above heavyweight components in the
		// frame; the same is done for every top-level menu.
		optionsMenu.getPopupMenu().setLightWeightPopupEnabled(false);
		MnemonicUtils.setTextAndMnemonic(optionsMenu, Messages.get("Global.Options"));
		addMenuItem(optionsMenu, Messages.get("Global.ExplorerOptions"), null, this::optionsMenuItem_actionPerformed);
		// The Permissions entry only makes sense when both the permissions and user-groups default
		// config files exist; if either is missing it is left out.
		if(environment.getDataStore().getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.PERMISSIONS) != null
				&& environment.getDataStore().getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.USER_GROUPS) != null)
		{
			optionsMenu.add(Messages.get("Global.Permissions"), null, this::permissionsMenuItem_actionPerformed);
		}

		helpMenu.getPopupMenu().setLightWeightPopupEnabled(false);
		MnemonicUtils.setTextAndMnemonic(helpMenu, Messages.get("Global.Help"));
		addMenuItem(helpMenu, Messages.get("Global.Contents"), KeyStrokes.F1,
							  FewsGuiUtil.createHelpTableOfContentsListener(environment.getExplorerFrame()));
		helpMenu.addSeparator();
		addMenuItem(helpMenu, Messages.get("Global.About"), null, this::aboutMenuItem_actionPerformed);

		// Null entries in this array stand for separators, so the visibility check below ignores
		// them and hides the Tools menu when no real item is visible.
		JMenuItem[] toolsMenuItems = taskDescriptors.getToolsMenuItems();
		if(toolsMenuItems.length > 0)
		{
			addMenuItemActionListener(toolsMenuItems);
			toolsMenu = createTaskMenu(toolsMenuItems);
			toolsMenu.getPopupMenu().setLightWeightPopupEnabled(false);
			if(!hasVisibleMenuItems(toolsMenuItems))
				toolsMenu.setVisible(false);
		}

		add(fileMenu);
		if(toolsMenu != null)
		{
			add(toolsMenu);
			// Segment navigation needs both a Tools menu to hold it and a configured topology.
			if(environment.getRegionConfig().getTopology().isTopologyConfigured())
				createSegmentMenuItems();
		}

		// Assigned whether or not dashboards are allowed, but the id sets and menu are only filled
		// when the environment permits user dashboards.
		dashboardIniFile = DashboardUtils.getDashboardIniFile(true);

		if(environment.isUserDashboardAllowed())
		{
			initDashboardIntIds( predefinedDashboards );
			initDashboardMenu();
			add(dashboardMenu);
		}
		add(optionsMenu);
		add(helpMenu);
	}

	/**
	 * Returns the live field rather than a copy, so changes made by the caller alter what
	 * initDashboardMenu shows next time.
	 */
	public Set<Integer> getUserDefinedDashboardIntIds(){
		return userDefinedDashboardIntIds;
	}

	/**
	 * Builds the File menu in fixed groups; the addSeparator flag makes sure a separator follows
	 * the optional group only when at least one optional item was added.
	 */
	private void initFileMenu(FewsExplorerEnvironment environment, FewsExplorerGuiEnvironment guiEnvironment, FileMenuComplexType fileMenuType, ExplorerTaskDescriptors taskDescriptors)
	{
		fileMenu.getPopupMenu().setLightWeightPopupEnabled(false);
		fileMenu.setRolloverIcon(new ImageIcon(FewsInstance.getRegionDir() + "/Icons/closeFile.gif"));
		MnemonicUtils.setTextAndMnemonic(fileMenu, Messages.get("Global.File"));

		// Quick-access forecast items are skipped entirely when the system time is adjusted
		// automatically.
		if(fileMenuType != null && !environment.isAdjustSystemTimeAutomatically())
			createQuickAccessMenus(fileMenuType);

		fileMenu.add(Messages.get("FewsMenuBar.RestartWithDefaultUserSettings"), this::restartWithDefaultUserSettings);

		fileMenu.add(Messages.get("FewsMenuBar.AttachAllPlugins"), this::attachAllPlugins, Messages.get("FewsMenuBar.DockAllUndockedWindows"));

		fileMenu.addSeparator();

		boolean addSeparator = false;
		if(taskDescriptors.getFileMenuItems().length > 0)
		{
			addMenuItemActionListener(taskDescriptors.getFileMenuItems());
			addTaskMenuItems(fileMenu, taskDescriptors.getFileMenuItems());
			addSeparator = true;
		}

		// Refresh config.
		if(!environment.getDataStore().getConfig().isUsedFromDatabase())
		{
			// Reloading only applies to file-based configuration; when configuration comes from
			// the database this item is not offered.
			addMenuItem(fileMenu, Messages.get("FewsMenuBar.ReloadConfig"), KeyStrokes.F5,
			            event -> this.environment.refreshConfig());
			addSeparator = true;
		}
		if(environment.loadArchivedConfigAllowed())
		{
			addMenuItem(fileMenu, Messages.get("FewsMenuBar.LoadLatestArchivedConfig"), KeyStrokes.CTRL_F5,
			            event -> this.environment.loadLatestArchivedConfig());
			addSeparator = true;
		}
		if(environment.loadSnapshotAllowed())
		{
			addMenuItem(fileMenu, Messages.get("FewsMenuBar.LoadLatestLocalDataStoreSnapshot"), null,
			            event -> this.environment.loadLatestSnapshot());
			addSeparator = true;
		}

		// Export needs the element to be present in the file menu configuration and marked
		// visible.
		if(fileMenuType != null && fileMenuType.getExportTimeSeries() != null)
			if(fileMenuType.getExportTimeSeries().getVisible())
			{
				addMenuItem(fileMenu, Messages.get("FewsMenuBar.ExportTimeSeries"), null,
				            guiEnvironment::exportTimeSeriesMenuItemListener);
				addSeparator = true;
			}

		if(addSeparator)
			fileMenu.addSeparator();

		fileMenu.add(Messages.get("FewsMenuBar.TemporaryImport"), this::temporaryImport);

		fileMenu.addSeparator();

		addMenuItem(fileMenu, Messages.get("Global.Exit"), null, this::exitMenuItem_actionPerformed);
	}

	/**
	 * A predefined subject counts only when its name parses to an id, it has a non-empty name, and
	 * that name either has no configured permission or the current user holds it. User settings
	 * subjects need only a parsable id.
	 */
	private void initDashboardIntIds(PredefinedDashboardsComplexType predefinedDashboards ){
		if ( dashboardIniFile != null )
		{
			Map<String, String> nameToPermissionMap = getNameToPermissionMap(predefinedDashboards) ;
			for(String subject : dashboardIniFile.getSubjects())
			{
				int intId = getIntId(subject);
				if(intId != Integer.MIN_VALUE)
				{
					if(dashboardIniFile.variableExistsAndNotEmpty(subject, "name"))
					{
						String name = dashboardIniFile.getString(subject, "name");
						// Dashboards missing from the permission map are unrestricted, since
						// getNameToPermissionMap leaves out entries without a permission.
						if(nameToPermissionMap.get(name) == null || Permissions.getInstance().hasPermission(nameToPermissionMap.get(name)))
						{
							predefinedDashboardIntIds.add(intId);
						}
					}
				}
			}
		}

		for(String subject : UserSettings.getIniFile().getSubjects()){
			int intId = getIntId(subject);
			if(intId != Integer.MIN_VALUE){
				userDefinedDashboardIntIds.add(intId);
			}
		}

	}

	/**
	 * Returns Integer.MIN_VALUE as a sentinel for subjects that are not dashboard sections. A
	 * subject without the dashboard_ prefix, with no remainder, or with a further underscore in
	 * the remainder is rejected; for dashboard_12 the remainder 12 is parsed.
	 */
	private static int getIntId(String subject)
	{
		if(!subject.startsWith("dashboard_"))
			return Integer.MIN_VALUE;
		String rightFrom = TextUtils.rightFrom(subject, '_');
		if(rightFrom == null)
			return Integer.MIN_VALUE;
		if(rightFrom.contains("_"))
			return Integer.MIN_VALUE;
		return Integer.parseInt(rightFrom);
	}

	/**
	 * A null configuration gives an empty map, so every predefined dashboard is then allowed.
	 * Dashboards without a permission are not stored.
	 */
	private static Map<String, String> getNameToPermissionMap(PredefinedDashboardsComplexType predefinedDashboards)
	{
		if ( predefinedDashboards == null )
			return Collections.emptyMap();

		Map<String, String> m = new HashMap<String, String>();
		DashboardComplexType dashboard;
		String permission;
		for ( int i = 0; i < predefinedDashboards.getDashboardCount(); i++ )
		{
			dashboard = predefinedDashboards.getDashboard( i );
			permission = dashboard.getPermission();
			if ( permission == null )
				continue;
			// put returns the previous value, so a non-null result means the name appeared twice;
			// the later permission replaces the earlier one and an error is logged.
			if ( m.put( dashboard.getName(), permission ) != null )
				log.error( "Config.Error: Duplicate predefined dashboard settings for dashboard '" + dashboard.getName()
						+ "'" );
		}

		return m;
	}

	/**
	 * Clears and rebuilds the whole menu, which is why every change to the id sets is followed by
	 * a call here. The fixed entries come first, then each non-empty group preceded by a
	 * separator.
	 */
	public void initDashboardMenu()
	{
		dashboardMenu.removeAll();
		dashboardMenu.setMnemonic(KeyEvent.VK_D);
		dashboardMenu.add(Messages.get("FewsMenuBar.NewDashboard"), this::newDashboardMenuActionListener );

		if(environment.getClientType() == ClientType.OC)
		{
			dashboardMenu.add(Messages.get("FewsMenuBar.DashboardManagementPanel"), this::DashboardManagementPanelActionListener );
		}

		if ( !predefinedDashboardIntIds.isEmpty() )
			dashboardMenu.addSeparator();
		for (int intId: predefinedDashboardIntIds)
		{
			String title = DashboardPanel.getDashboardTitle(dashboardIniFile, intId);
			// Ids whose section yields no title are left out of the menu but stay in the set.
			if(title == null) continue;
			// The loop variable is effectively final per iteration, so each lambda opens its own
			// id from the dashboard ini file.
			dashboardMenu.add(title, event -> this.openDashboardMenuActionListener(event, dashboardIniFile, intId));
		}

		if ( !userDefinedDashboardIntIds.isEmpty() )
			dashboardMenu.addSeparator();
		for (int intId: userDefinedDashboardIntIds)
		{
			String title = DashboardPanel.getDashboardTitle(UserSettings.getIniFile(), intId);
			if(title == null) continue;
			// The user settings ini file is fetched again when the item is clicked, not captured
			// at menu build time.
			dashboardMenu.add(title, event -> this.openDashboardMenuActionListener(event,
			                                                                       UserSettings.getIniFile(), intId));
		}

	}

	/**
	 * A null result means the dialog was cancelled. The title is checked for the forbidden
	 * characters and against the texts of the existing menu items before the new id is added, the
	 * menu rebuilt and the plugin launched.
	 */
	private void newDashboardMenuActionListener(ActionEvent e)
	{
		String title = JOptionPane.showInputDialog(this, Messages.get("FewsMenuBar.EnterTitle"));
		if(title == null) return;
		if(containsIllegalCharacter(title))
		{
			JOptionPane.showMessageDialog(this, "These characters are not allowed in the dashboard title: [( : , )], please choose a new title",
					"Invalid dashboard title",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		if(isDuplicateTitle(title)) {
			JOptionPane.showMessageDialog(this, Messages.get("FewsMenuBar.DuplicateTitle"),
					"Invalid dashboard title",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		DashboardPanel dashboardPlugin = new DashboardPanel(title);
		userDefinedDashboardIntIds.add(dashboardPlugin.getIntId());
		initDashboardMenu();
		FewsInstance.getLauncher().launchFewsExplorerPlugin(dashboardPlugin, null, title, dashboardIcon, false);
	}

	/**
	 * Rejects titles containing any of the characters ( ) : , [ ], matching the list shown in the
	 * warning message.
	 */
	private static boolean containsIllegalCharacter(String title) {
		if(title.contains( ")" ))
			return true;
		if(title.contains( "(" ))
			return true;
		if(title.contains( ":" ))
			return true;
		if(title.contains( "," ))
			return true;
		if(title.contains( "[" ))
			return true;
		if(title.contains( "]" ))
			return true;
		return false;
	}

	/**
	 * User settings are saved and uploaded first so the management panel works on current
	 * dashboards; a failure there is only logged and the panel still opens.
	 */
	private void DashboardManagementPanelActionListener(ActionEvent e) {
		try
		{
			UserSettings.saveAndUploadUserSettingsIfNeeded(environment.getDataSource());
		}
		catch (Exception exception)
		{
			log.error("Could not copy the dashboards in time for the dashboard management panel! " +exception.getMessage());
		}
		Frame frame = JOptionPane.getFrameForComponent( getRootPane() );
		DashboardManagementPanel p = new DashboardManagementPanel(frame, this, environment.getDataStore());
		p.setLocationRelativeTo( getRootPane() );
		p.setVisible( true );
	}

	/**
	 * Compares against every JMenuItem in the popup, including the fixed New Dashboard and
	 * management entries; separators are not JMenuItems and are skipped. The match is exact and
	 * case-sensitive.
	 */
	private boolean isDuplicateTitle(String title)
	{
		boolean duplicateTitle = false;
		for(int i = 0; i < dashboardMenu.getPopupMenu().getComponentCount(); i++){
			if(dashboardMenu.getPopupMenu().getComponent( i ) instanceof JMenuItem){
				if(title.equals(((JMenuItem)dashboardMenu.getPopupMenu().getComponent( i )).getText())){
					duplicateTitle = true;
					break;
				}
			}
		}
		return duplicateTitle;
	}

	private void openDashboardMenuActionListener(ActionEvent e, IniFile iniFile, int intId)
	{

		// The clicked item's text is the dashboard title, which is also what a running
		// DashboardPanel returns from toString.
		final String pluginTitle = ( (JMenuItem) e.getSource() ).getText();
		// an already running dashboard with the same title is shown instead of opening a new one
		FewsExplorerPlugin plugin = launcher.getRunningPlugin(runningPlugin -> runningPlugin.getClass() == DashboardPanel.class
				&& runningPlugin.toString().equals(pluginTitle));

		if(plugin != null)
		{
			// Brings the running instance forward and skips creating a second panel.
			FewsInstance.getDockingDisplays().showComponent((Component)plugin);
			return;
		}

		DashboardPanel dashboardPlugin = new DashboardPanel(iniFile, intId );
		launcher.launchFewsExplorerPlugin(dashboardPlugin, null, dashboardPlugin.getTitle(), dashboardIcon, false);
	}

	/**
	 * Null entries are separators and get no listener.
	 */
	private void addMenuItemActionListener(JMenuItem[] items)
	{
		for(JMenuItem item : items)
			if(item != null && item != rollingBarrelMenuItem)
				addMenuItemActionListener(item);
	}

	/**
	 * JMenu is itself a JMenuItem, so submenus are walked recursively and only their leaf items
	 * receive the task listener.
	 */
	private void addMenuItemActionListener(JMenuItem item)
	{
		if(item == null) return;
		if(!(item instanceof JMenu))
			item.addActionListener(new ActionListenerDecorator(this::taskActionPerformed));
		else
		{
			JMenu menu = (JMenu)item;
			for(int i = 0, n = menu.getItemCount(); i< n; i++)
				addMenuItemActionListener(menu.getItem(i));
		}
	}

	/**
	 * Does nothing if initialization does not complete within the progress dialog; otherwise the
	 * import runs on its own named thread so the event thread is not blocked, and failures are
	 * only logged.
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
		    catch(Exception e1)
		    {
				log.error("Error while running Temporary Import: %s", e1);
		    }
	    }, "_TemporaryImport").start();
	}

	private void createSegmentMenuItems()
	{
		toolsMenu.addSeparator();
		// The original-button mode maps next/previous segment to F4/F3 and uses rerun for F9; the
		// other mode uses Alt+S and Alt+Shift+S and plain run.
		boolean enableOriginalButtons = environment.getRegionConfig().getTopology().isEnableOriginalButtons();

		ActionListener runListener;
 		if( enableOriginalButtons )
		{
			createSegmentMenuItem(nextSegmentMenuItem, Messages.get("FewsMenuBar.NextSegment"), KeyStrokes.F4,
 				event -> environment.getSegmentSelection().gotoNextSegment());
 			createSegmentMenuItem(previousSegmentMenuItem, Messages.get("FewsMenuBar.PreviousSegment"), KeyStrokes.F3,
 				event -> environment.getSegmentSelection().gotoPreviousSegment());
			toolsMenu.add(nextSegmentMenuItem);
			toolsMenu.add(previousSegmentMenuItem);
 		}
 		else
		{
			createSegmentMenuItem(nextSegmentMenuItem, Messages.get("FewsMenuBar.NextSegment"), KeyStrokes.ALT_S,
 				event -> environment.getSegmentSelection().gotoNextSegment());
 			createSegmentMenuItem(previousSegmentMenuItem, Messages.get("FewsMenuBar.PreviousSegment"), KeyStrokes.ALT_SHIFT_S,
 				event -> environment.getSegmentSelection().gotoPreviousSegment());

 			toolsMenu.add(nextSegmentMenuItem);
 			toolsMenu.add(previousSegmentMenuItem);
 		}

		// create menu items for next and previous graph in the ThumbnailsDialog display,
		// they do nothing when that display is not present
		createSegmentMenuItem(nextGraphMenuItem, Messages.get("FewsMenuBar.NextGraph"), KeyStrokes.SHIFT_F4,
			event ->
			{
				// The thumbnails display is looked up by its simple class name each time the key
				// is pressed.
				ThumbnailsDialog thumbnailsDialog = (ThumbnailsDialog)environment.getDockingDisplays().getDisplay(ThumbnailsDialog.class.getSimpleName());
				if(thumbnailsDialog == null) return;
				thumbnailsDialog.goToNext();
			});

		createSegmentMenuItem(previousGraphMenuItem, Messages.get("FewsMenuBar.PreviousGraph"), KeyStrokes.SHIFT_F3,
			event ->
			{
				ThumbnailsDialog thumbnailsDialog = (ThumbnailsDialog)environment.getDockingDisplays().getDisplay(ThumbnailsDialog.class.getSimpleName());
				if(thumbnailsDialog == null) return;
				thumbnailsDialog.goToPrevious();
			});


		// The listener is chosen once here; the same F9 item runs or reruns depending on the
		// topology setting.
		if( enableOriginalButtons )
			runListener = event -> environment.getSegmentSelection().getSegmentRunner().rerun();
		else
			runListener = event -> environment.getSegmentSelection().getSegmentRunner().run();

		if( enableOriginalButtons )
			createSegmentMenuItem(rerunMenuItem, Messages.get("FewsMenuBar.RerunSegment"), KeyStrokes.F9, runListener);
		else
			createSegmentMenuItem(rerunMenuItem, Messages.get("FewsMenuBar.RunSegment"), KeyStrokes.F9, runListener);

		toolsMenu.add(nextGraphMenuItem);
		toolsMenu.add(previousGraphMenuItem);
		toolsMenu.add(rerunMenuItem);

	}

	/**
	 * Every item built here starts hidden; the accelerator is optional and the listener is wrapped
	 * in an ActionListenerDecorator.
	 */
	private static void createSegmentMenuItem(JMenuItem menuItem, String title, KeyStrokeProvider keyStroke, ActionListener listener)
	{
		menuItem.setText(title);
		if(keyStroke != null)
			menuItem.setAccelerator(keyStroke.getKeyStroke());
		menuItem.setVisible(false);
		if(listener != null)
			menuItem.addActionListener(new ActionListenerDecorator(listener));
	}

	/**
	 * A no-op when the task descriptors supplied no rolling barrel item.
	 */
	public void addRollingBarrelActionListener(ActionListener actionListener)
	{
		if(rollingBarrelMenuItem != null)
			rollingBarrelMenuItem.addActionListener(actionListener);
	}

	/**
	 * A new dialog is created on every click; the memory figure passed is the configured memory
	 * size plus the last memory usage reported by DisplayGroups.
	 */
	private void aboutMenuItem_actionPerformed(ActionEvent e)
	{
		aboutDialog =  new AboutDialog(App.getMainWindow(),
				MnemonicUtils.removeMnemonic(Messages.get("Global.About"))+ " " + Messages.get("Global.ProductName"),
				AboutUtils.getVersionInfo(environment.getDataStore()),
				AboutUtils.getSystemInfo(environment.getDataStore(), environment.getRegionConfig().getMemorySize() + DisplayGroups.getLastMemoryUsage(),
				                         environment.getDateFormat(), Application.getApplicationStartTime()));
	}

	/**
	 * The flag is set before exiting so the restart starts with default user settings.
	 */
	private void restartWithDefaultUserSettings(ActionEvent e)
	{
		UserSettings.setClearUserSettingsOnRestart(true);
		environment.exit(RestartChoice.RESTART);
	}

	private void attachAllPlugins(ActionEvent e)
	{
		launcher.attachPlugins();
	}

	/**
	 * Exit needs two confirmations: the uncommitted modifier check and the confirm dialog, which
	 * the user can suppress through the skip key. With OK_CANCEL_OPTION, OK returns the same value
	 * as YES_OPTION.
	 */
	private void exitMenuItem_actionPerformed(ActionEvent e)
	{
		if(!environment.askToKeepUncommittedModifierChanges(false))
			return;
		if(ConfirmDialog.showConfirmDialogWithSkipQuestion(
				environment.getExplorerFrame(),
				Messages.get("ExitDialog.Question"),
				Messages.get("Global.ProductName"),
				JOptionPane.OK_CANCEL_OPTION,
				"skip_fews_exit_dialog") != JOptionPane.YES_OPTION)
			return;

		environment.exit();
	}


	private void optionsMenuItem_actionPerformed(ActionEvent e)
	{
		// guiEnvironment is not checked in the constructor, so a null value just makes this item
		// do nothing.
		if(guiEnvironment != null)
			guiEnvironment.setExplorerOptionsNew();
	}

	private void permissionsMenuItem_actionPerformed(ActionEvent e)
	{
		// The modal dialog blocks until closed; only a changed permission set clears the display
		// cache and rebuilds the GUI.
		if (new PermissionsDialog(App.getMainWindow(), true /*modal*/).isPermissionChanged())
		{
			DisplayGroups.clearCache();
			environment.reInitializeGui();
		}
	}

	/**
	 * The action command must be the decimal index of a descriptor. With five descriptors, "3"
	 * launches index 3 while "5" or "-1" is ignored, as is a null command. The wait cursor is
	 * reset in finally even if launching throws.
	 */
	private void taskActionPerformed(final ActionEvent event)
	{
		String actionCommand = ((JMenuItem)event.getSource()).getActionCommand();
		if(actionCommand == null) return;
		int taskDescriptorIndex = Integer.parseInt(actionCommand);
		if(taskDescriptorIndex <0 || taskDescriptorIndex > menuBarTaskDescriptors.length - 1)
			return;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			launcher.launch(menuBarTaskDescriptors[taskDescriptorIndex]);
		}
		finally
		{
			setCursor(null);
		}
	}

	/**
	 * Builds the Tools menu from the given items, including separators for null entries.
	 */
	private JMenuPlus createTaskMenu(JMenuItem[] items)
	{
		JMenuPlus menu = new JMenuPlus("tools", this, getClass(), "icons");
		MnemonicUtils.setTextAndMnemonic(menu, Messages.get("Global.Tools"));
		addTaskMenuItems(menu, items);
		return menu;
	}

	/**
	 * Null entries become separators, which is why the listener wiring and visibility checks skip
	 * nulls.
	 */
	private static void addTaskMenuItems(JMenu menu, JMenuItem[] items)
	{
		for(JMenuItem menuItem : items)
			if(menuItem == null)
				menu.addSeparator();
			else
				menu.add(menuItem);
	}

	/**
	 * Returns true as soon as one non-null item is visible; an empty or all-null array gives
	 * false.
	 */
	private static boolean hasVisibleMenuItems(JMenuItem[] taskMenuItems)
	{
		for(JMenuItem taskMenuItem : taskMenuItems)
			if(taskMenuItem != null && taskMenuItem.isVisible())
				return true;
		return false;
	}

	/**
	 * Each quick-access item is added only when its element exists and is visible; deleting the
	 * local data store is additionally limited to stand-alone clients.
	 */
	private void createQuickAccessMenus(FileMenuComplexType file)
	{
		boolean addSeparator = false;

		// Open most recent current forecast.
		if(file.getOpenMostRecentCurrentForecast() != null && file.getOpenMostRecentCurrentForecast().getVisible())
		{
			addMenuItem(fileMenu, Messages.get("FewsMenuBar.OpenMostRecentCurrent"), null,
			            guiEnvironment::openMostRecentCurrentForecastMenuItemListener);
			addSeparator = true;
		}

		if(file.getOpenMostRecentForecast() != null && file.getOpenMostRecentForecast().getVisible())
		{
			addMenuItem(fileMenu, Messages.get("FewsMenuBar.OpenMostRecent"), null,
			            guiEnvironment::openMostRecentForecastMenuItemListener);
			addSeparator = true;
		}

		if(file.getOpenLastForecast() != null && file.getOpenLastForecast().getVisible())
		{
			addMenuItem(fileMenu, Messages.get("FewsMenuBar.OpenLast"), null,
			            guiEnvironment::openLastForecastForSelectionMenuItemListener);
			addSeparator = true;
		}

		if(file.getSetSystemTimeToLast() != null && file.getSetSystemTimeToLast().getVisible())
		{
			addMenuItem(fileMenu, Messages.get("FewsMenuBar.SetSystemTimeToLast"), null,
			            guiEnvironment::setSystemTimeToLastAvailableForSelectionMenuItemListener);
			addSeparator = true;
		}

		// Delete local data store (stand alone only)
		if(file.getDeleteLocalDataStore() != null && file.getDeleteLocalDataStore().getVisible())
			if(environment.getClientType().isStandAlone())
			{
				addMenuItem(fileMenu, Messages.get("FewsMenuBar.DeleteLocalDataStore"), null,
				            guiEnvironment::deleteLocalDataStoreMenuItemListener);
				addSeparator = true;
			}

		if(addSeparator)
			fileMenu.addSeparator();
	}

	/**
	 * Thin wrapper so all File, Options and Help items go through the same JMenuPlus overload with
	 * an optional accelerator.
	 */
	private static void addMenuItem(JMenuPlus menu, String title, KeyStrokeProvider accelerator, ActionListener actionListener)
	{
		menu.add(title, accelerator, actionListener);
	}

	/**
	 * Launches every descriptor flagged for double-click in array order, each with its own wait
	 * cursor reset in finally.
	 */
	public void runDoubleClickTasks()
	{
		for(ExplorerTaskDescriptor explorerTaskDescriptor : menuBarTaskDescriptors)
			if(explorerTaskDescriptor.isDoubleClickLocationEnabled())
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				try
				{
					launcher.launch(explorerTaskDescriptor);
				}
				finally
				{
					setCursor(null);
				}
			}
	}

	/**
	 * Only the last About dialog is released here; the menus and dashboards are left as they are.
	 */
	public void dispose()
	{
		if(aboutDialog != null)
			aboutDialog.dispose();
	}

	/**
	 * Only user-defined ids are removed; the menu is rebuilt so the entry disappears at once.
	 */
	void deleteDashboard(int intId)
	{
		userDefinedDashboardIntIds.remove( intId );
		initDashboardMenu();
	}

	/**
	 * Makes all five navigation items visible; when no topology is configured they were never
	 * added to a menu, so this has no visible effect.
	 */
	void unhideSegmentSelectionMenuItems()
	{
		nextSegmentMenuItem.setVisible(true);
		previousSegmentMenuItem.setVisible(true);
		nextGraphMenuItem.setVisible(true);
		previousGraphMenuItem.setVisible(true);
		rerunMenuItem.setVisible(true);
	}
}

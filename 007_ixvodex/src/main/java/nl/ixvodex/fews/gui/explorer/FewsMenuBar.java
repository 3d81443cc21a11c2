/*
 * Builds the explorer's menu bar (File, an optional Tools menu, Options and Help) from localized
 * messages, an optional file-menu configuration and task descriptors. It wires each item to an
 * action on the explorer environment, the GUI environment or the plugin launcher. The constructor
 * does all the assembly. Task items in the file and tools arrays share one listener, which reads
 * an item's action command as an index into the menu-bar task descriptors and launches that
 * descriptor. Segment and graph navigation items start hidden and appear only after
 * unhideSegmentSelectionMenuItems is called, and dispose closes the About dialog if one was
 * opened.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import nl.ixvodex.fews.castor.FileMenuComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.displaythumbnails.ThumbnailsDialog;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.swing.ConfirmDialog;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.swing.ActionListenerDecorator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FewsMenuBar extends JMenuBar implements Disposable
{
	private static final Logger log = LogManager.getLogger();
	private final FewsExplorerEnvironment environment;
	private final FewsExplorerGuiEnvironment guiEnvironment;

	private final JMenu fileMenu = new JMenu();
	private final JMenu optionsMenu = new JMenu();
	private final JMenu helpMenu = new JMenu();
	/**
	 * Stays null when the descriptors supply no tools items, and the constructor checks it before
	 * adding the menu or creating the segment items.
	 */
	private JMenu toolsMenu = null;

	private final JMenuItem restartWithDefaultUserSettings = new JMenuItem();
	private final JMenuItem exitMenuItem = new JMenuItem();
	private final JMenuItem refreshMenuItem = new JMenuItem();
	private final JMenuItem loadLatestArchivedConfig = new JMenuItem();
	private final JMenuItem loadLatestSnapshot = new JMenuItem();

	private final JMenuItem helpMenuItem = new JMenuItem();
	private final JMenuItem aboutMenuItem = new JMenuItem();

	private final JMenuItem explorerOptionsMenuItem = new JMenuItem();
	private final JMenuItem permissionOptionsMenuItem = new JMenuItem();

	/**
	 * Configured only by createSegmentMenuItems, created invisible, and shown together by
	 * unhideSegmentSelectionMenuItems.
	 */
	private final JMenuItem nextSegmentMenuItem = new JMenuItem();
	private final JMenuItem previousSegmentMenuItem = new JMenuItem();
	private final JMenuItem nextGraphMenuItem = new JMenuItem();
	private final JMenuItem previousGraphMenuItem = new JMenuItem();
	private final JMenuItem rerunMenuItem = new JMenuItem();

	/**
	 * Indexed by the numeric action command of a task menu item in taskActionPerformed.
	 */
	private final ExplorerTaskDescriptor[] menuBarTaskDescriptors;
	/**
	 * May be null. It is skipped when the shared task listener is attached, so its only listeners
	 * are those passed to addRollingBarrelActionListener.
	 */
	private final JMenuItem rollingBarrelMenuItem;

	private final ExplorerPluginLauncher launcher;
	/**
	 * Refers to the most recent dialog opened from About, since each click creates a new one, so
	 * that dispose can close it.
	 */
	private AboutDialog aboutDialog = null;

	public FewsMenuBar(FewsExplorerEnvironment environment, FewsExplorerGuiEnvironment guiEnvironment, FileMenuComplexType type, ExplorerTaskDescriptors descriptors, ExplorerPluginLauncher launcher)
	{
		Arguments.require.notNull(environment);
		this.environment = environment;
		if (launcher == null)
			throw new IllegalArgumentException("launcher == null");
		// descriptors is dereferenced here and must not be null, while type may be null, which
		// adds no quick-access or export items.
		this.menuBarTaskDescriptors = descriptors.getMenuBarExplorerTaskDescriptors();
		this.rollingBarrelMenuItem = descriptors.getRollingBarrelMenuItem();
		this.guiEnvironment = guiEnvironment;
		this.launcher = launcher;

		fileMenu.setMnemonic(Messages.getGlobal().getMnemonic("Global.File"));
		// A heavyweight popup is used so that the menu paints above heavyweight components in the
		// frame. The same is done for the other menus.
		fileMenu.getPopupMenu().setLightWeightPopupEnabled(false);
		fileMenu.setRolloverIcon(new ImageIcon(FewsInstance.getRegionDir() + "/Icons/closeFile.gif"));
		fileMenu.setText(Messages.getGlobal().getString("Global.File"));
		// Holds the optional export item. It is created now but added later, below the config
		// reload entries.
		JMenuItem item = null;
		if (type != null)
		{
			if (!environment.isAdjustSystemTimeAutomatically())
				createQuickAccessMenus(type);
			if (type.getExportTimeSeries() != null && type.getExportTimeSeries().getVisible())
				item = createMenuItem(guiEnvironment::exportTimeSeriesMenuItemListener, "FewsMenuBar.ExportTimeSeries", null);
		}

		helpMenu.setMnemonic(Messages.getGlobal().getMnemonic("Global.Help"));
		helpMenu.getPopupMenu().setLightWeightPopupEnabled(false);
		helpMenu.setText(Messages.getGlobal().getString("Global.Help"));

		optionsMenu.setMnemonic(Messages.getGlobal().getMnemonic("Global.Options"));
		optionsMenu.getPopupMenu().setLightWeightPopupEnabled(false);
		optionsMenu.setText(Messages.getGlobal().getString("Global.Options"));

		restartWithDefaultUserSettings.setText(Messages.getGlobal().getString("FewsMenuBar.RestartWithDefaultUserSettings"));
		restartWithDefaultUserSettings.addActionListener(new ActionListenerDecorator(this::restartWithDefaultUserSettings));

		refreshMenuItem.setMnemonic(Messages.getGlobal().getMnemonic("FewsMenuBar.ReloadConfig"));
		refreshMenuItem.setAccelerator(KeyStroke.getKeyStroke("F5"));
		refreshMenuItem.setText(Messages.getGlobal().getString("FewsMenuBar.ReloadConfig"));
		refreshMenuItem.addActionListener(new ActionListenerDecorator(event -> environment.refreshConfig()));

		loadLatestArchivedConfig.setMnemonic(Messages.getGlobal().getMnemonic("FewsMenuBar.LoadLatestArchivedConfig"));
		loadLatestArchivedConfig.setAccelerator(KeyStroke.getKeyStroke("ctrl F5"));
		loadLatestArchivedConfig.setText(Messages.getGlobal().getString("FewsMenuBar.LoadLatestArchivedConfig"));
		loadLatestArchivedConfig.addActionListener(new ActionListenerDecorator(event -> environment.loadLatestArchivedConfig()));

		loadLatestSnapshot.setMnemonic(Messages.getGlobal().getMnemonic("FewsMenuBar.LoadLatestLocalDataStoreSnapshot"));
		loadLatestSnapshot.setText(Messages.getGlobal().getString("FewsMenuBar.LoadLatestLocalDataStoreSnapshot"));
		loadLatestSnapshot.addActionListener(new ActionListenerDecorator(event -> environment.loadLatestSnapshot()));

		exitMenuItem.setMnemonic(Messages.getGlobal().getMnemonic("Global.Exit"));
		exitMenuItem.setText(Messages.getGlobal().getString("Global.Exit"));
		exitMenuItem.addActionListener(new ActionListenerDecorator(this::exitMenuItem_actionPerformed));

		aboutMenuItem.setMnemonic(Messages.getGlobal().getMnemonic("Global.About"));
		aboutMenuItem.setText(Messages.getGlobal().getString("Global.About"));
		aboutMenuItem.addActionListener(new ActionListenerDecorator(this::aboutMenuItem_actionPerformed));

		helpMenuItem.setMnemonic(Messages.getGlobal().getMnemonic("Global.Contents"));
		helpMenuItem.setAccelerator(KeyStroke.getKeyStroke("F1"));
		helpMenuItem.setText(Messages.getGlobal().getString("Global.Contents"));
		helpMenuItem.addActionListener(FewsGuiUtil.createHelpTableOfContentsListener(environment.getExplorerFrame()));

		explorerOptionsMenuItem.setMnemonic(Messages.getGlobal().getMnemonic("Global.ExplorerOptions"));
		explorerOptionsMenuItem.setText(Messages.getGlobal().getString("Global.ExplorerOptions"));
		explorerOptionsMenuItem.addActionListener(new ActionListenerDecorator(this::optionsMenuItem_actionPerformed));

		permissionOptionsMenuItem.setMnemonic(Messages.getGlobal().getMnemonic("P"));
		permissionOptionsMenuItem.setText(Messages.getGlobal().getString("Global.Permissions"));
		permissionOptionsMenuItem.addActionListener(new ActionListenerDecorator(this::permissionsMenuItem_actionPerformed));

		fileMenu.add(restartWithDefaultUserSettings);
		fileMenu.addSeparator();
		// Records whether anything sits between the first separator and Exit. For example, with
		// database-backed config, no archive or snapshot permission, no file items and no export
		// item, the File menu is just restart, separator, Exit, with no empty pair of separators.
		boolean itemAdded = false;
		if (descriptors.getFileMenuItems().length > 0)
		{
			addMenuItemActionListener(descriptors.getFileMenuItems());
			addTaskMenuItems(fileMenu, descriptors.getFileMenuItems());
			itemAdded = true;
		}
		// Reloading from files is offered only when the configuration is not read from the
		// database.
		if (!environment.getDataStore().getConfig().isUsedFromDatabase())
		{
			fileMenu.add(refreshMenuItem);
			itemAdded = true;
		}
		if (environment.loadArchivedConfigAllowed())
		{
			fileMenu.add(loadLatestArchivedConfig);
			itemAdded = true;
		}
		if (environment.loadSnapshotAllowed())
		{
			fileMenu.add(loadLatestSnapshot);
			itemAdded = true;
		}
		if (item != null)
		{
			fileMenu.add(item);
			itemAdded = true;
		}
		if (itemAdded) fileMenu.addSeparator();
		fileMenu.add(exitMenuItem);

		optionsMenu.add(explorerOptionsMenuItem);
		// Permissions editing is offered only when default files for both permissions and user
		// groups are configured.
		if (environment.getDataStore().getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.PERMISSIONS) != null
			&& environment.getDataStore().getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.USER_GROUPS) != null)
			optionsMenu.add(permissionOptionsMenuItem);

		helpMenu.add(helpMenuItem);
		helpMenu.addSeparator();
		helpMenu.add(aboutMenuItem);

		JMenuItem[] toolsMenuItems = descriptors.getToolsMenuItems();
		if (toolsMenuItems.length > 0)
		{
			// Listeners are attached before the items go into the menu. Afterwards the whole Tools
			// menu is hidden if none of its non-null items is visible.
			addMenuItemActionListener(toolsMenuItems);
			toolsMenu = createTaskMenu(toolsMenuItems);
			toolsMenu.getPopupMenu().setLightWeightPopupEnabled(false);
			if (!hasVisibleMenuItems(toolsMenuItems))
				toolsMenu.setVisible(false);
		}

		add(fileMenu);
		if (toolsMenu != null)
		{
			add(toolsMenu);

			// only create segment selection menu items if a topology is configured
			if (environment.getRegionConfig().getTopology().isTopologyConfigured())
				createSegmentMenuItems();
		}
		add(optionsMenu);
		add(helpMenu);
	}

	/**
	 * Null entries mark separators and are skipped, as is the rolling barrel item.
	 */
	private void addMenuItemActionListener(JMenuItem[] items)
	{
		for (JMenuItem item : items)
			if (item != null && item != rollingBarrelMenuItem)
				addMenuItemActionListener(item);

	}
	/**
	 * Walks submenus recursively. A JMenu gets no task listener itself, and each leaf item below
	 * it gets taskActionPerformed.
	 */
	private void addMenuItemActionListener(JMenuItem item)
	{
		if (item == null)
			return;

		if (!(item instanceof JMenu))
		{
			item.addActionListener(new ActionListenerDecorator(this::taskActionPerformed));
			return;
		}

		final JMenu menu = (JMenu) item;
		final int itemCount = menu.getItemCount();
		for (int i = 0; i < itemCount; i++)
		{
			addMenuItemActionListener(menu.getItem(i));
		}
	}

	private void createSegmentMenuItems()
	{
		// Appends a separator and then, only when the original buttons are enabled, next and
		// previous segment on F4 and F3. It then always appends next and previous graph on shift
		// F4 and shift F3, and a run item on F9.
		toolsMenu.addSeparator();

		final boolean enableOriginalButtons = environment.getRegionConfig().getTopology().isEnableOriginalButtons();
		if (enableOriginalButtons)
		{
			createSegmentMenuItem(nextSegmentMenuItem, Messages.getGlobal().getString("FewsMenuBar.NextSegment"), "F4", event -> environment.getSegmentSelection().gotoNextSegment());
			createSegmentMenuItem(previousSegmentMenuItem, Messages.getGlobal().getString("FewsMenuBar.PreviousSegment"), "F3", event -> environment.getSegmentSelection().gotoPreviousSegment());
			toolsMenu.add(nextSegmentMenuItem);
			toolsMenu.add(previousSegmentMenuItem);
		}

		createSegmentMenuItem(nextGraphMenuItem, Messages.getGlobal().getString("FewsMenuBar.NextGraph"), "shift F4",
			event -> {
			// The graph items act on the ThumbnailsDialog docking display, looked up by its simple
			// class name, and do nothing when that display is not open.
			ThumbnailsDialog display = (ThumbnailsDialog) environment.getDockingDisplays().getDisplay(ThumbnailsDialog.class.getSimpleName());
			if (display == null)
				return;
			display.getModel().gotoNext();
		});
		createSegmentMenuItem(previousGraphMenuItem, Messages.getGlobal().getString("FewsMenuBar.PreviousGraph"), "shift F3",
			event -> {
			ThumbnailsDialog display = (ThumbnailsDialog) environment.getDockingDisplays().getDisplay(ThumbnailsDialog.class.getSimpleName());
			if (display == null)
				return;
			display.getModel().gotoPrevious();
		});

		// With the original buttons enabled, F9 reruns the segment and is labelled as a rerun.
		// Otherwise it runs the segment and carries the run label.
		final ActionListener listener = enableOriginalButtons?
			event -> environment.getSegmentSelection().getSegmentRunner().rerun():
			event -> environment.getSegmentSelection().getSegmentRunner().run();
		if (enableOriginalButtons)
		{
			createSegmentMenuItem(rerunMenuItem, Messages.getGlobal().getString("FewsMenuBar.RerunSegment"), "F9", listener);
		}
		else
		{
			createSegmentMenuItem(rerunMenuItem, Messages.getGlobal().getString("FewsMenuBar.RunSegment"), "F9", listener);
		}

		toolsMenu.add(nextGraphMenuItem);
		toolsMenu.add(previousGraphMenuItem);
		toolsMenu.add(rerunMenuItem);
	}

	/**
	 * Every item configured here starts invisible. A null listener leaves the item without an
	 * action.
	 */
	private static void createSegmentMenuItem(JMenuItem item, String text, String keyStroke, ActionListener listener)
	{
		item.setText(text);
		item.setAccelerator(KeyStroke.getKeyStroke(keyStroke));
		item.setVisible(false);
		if (listener != null)
			item.addActionListener(new ActionListenerDecorator(listener));
	}

	/**
	 * Does nothing when the descriptors supplied no rolling barrel item.
	 */
	public void addRollingBarrelActionListener(ActionListener listener)
	{
		if (rollingBarrelMenuItem != null)
			rollingBarrelMenuItem.addActionListener(listener);
	}

	private void aboutMenuItem_actionPerformed(ActionEvent event)
	{
		// Builds a new dialog on each click, replacing the reference kept for dispose.
		aboutDialog = new AboutDialog(App.getMainWindow(),
			Messages.getGlobal().getString("Global.About") + " " + Messages.getGlobal().getString("Global.ProductName"),
			AboutUtils.getVersionInfo(environment.getDataStore()),
			AboutUtils.getSystemInfo(environment.getDataStore(),
				environment.getRegionConfig().getMemorySize(),
				environment.getDateFormat(),
				Application.getApplicationStartTime()
			));
	}

	private void restartWithDefaultUserSettings(ActionEvent event)
	{
		// The flag is set before exiting, so the restart that follows starts from default user
		// settings.
		UserSettings.setClearUserSettingsOnRestart(true);
		environment.exit(RestartChoice.RESTART);
	}

	private void exitMenuItem_actionPerformed(ActionEvent event)
	{
		// Exiting stops here if the user declines to continue past uncommitted modifier changes.
		if (!environment.askToKeepUncommittedModifierChanges(false))
			return;

		// The user can choose to skip this question in future, which is stored under the given
		// key. Only selection 0 goes on to exit.
		final int selection = ConfirmDialog.showConfirmDialogWithSkipQuestion(environment.getExplorerFrame(),
			Messages.getGlobal().getString("ExitDialog.Question"),
			Messages.getGlobal().getString("Global.ProductName"),
			2,
			"skip_fews_exit_dialog");

		if (selection != 0) return;

		environment.exit();
	}

	private void optionsMenuItem_actionPerformed(ActionEvent event)
	{
		if (guiEnvironment != null)
			guiEnvironment.setExplorerOptionsNew();
	}

	private void permissionsMenuItem_actionPerformed(ActionEvent event)
	{
		// When the dialog reports changed permissions, the display group cache is cleared first
		// and the GUI is then reinitialized.
		if (new PermissionsDialog(App.getMainWindow(), true).isPermissionChanged())
		{
			DisplayGroups.clearCache();
			environment.reInitializeGui();
		}
	}

	private void taskActionPerformed(ActionEvent event)
	{
		// The action command must be null or an integer string, because Integer.parseInt throws on
		// anything else. For example, with three descriptors, "2" launches descriptor 2 while "3"
		// or "-1" are ignored.
		final String actionCommand = ((JMenuItem) event.getSource()).getActionCommand();
		if (actionCommand == null)
			return;

		final int index = Integer.parseInt(actionCommand);
		if (index < 0 || index > menuBarTaskDescriptors.length - 1)
		{
			return;
		}
		// The wait cursor is reset in finally, so a failing launch does not leave it showing.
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

	private static JMenu createTaskMenu(JMenuItem[] items)
	{
		final JMenu menu = new JMenu();
		menu.setText(Messages.getGlobal().getString("Global.Tools"));
		menu.setMnemonic(Messages.getGlobal().getMnemonic("Global.Tools"));

		addTaskMenuItems(menu, items);

		return menu;
	}

	/**
	 * Null entries become separators, so the array's layout carries over to the menu.
	 */
	private static void addTaskMenuItems(JMenu menu, JMenuItem[] items)
	{
		for (JMenuItem item : items)
		{
			if (item == null)
				menu.addSeparator();
			else
				menu.add(item);
		}
	}

	/**
	 * Returns true at the first non-null visible item, and false for an empty or all-null array.
	 */
	private static boolean hasVisibleMenuItems(JMenuItem[] items)
	{
		for (JMenuItem item : items)
			if (item != null && item.isVisible())
				return true;
		return false;
	}

	/**
	 * Each of the five optional items is added when its config element exists and is marked
	 * visible. Deleting the local data store also requires the SA client type. A closing separator
	 * is added only if at least one item was added.
	 */
	private void createQuickAccessMenus(FileMenuComplexType type)
	{
		boolean itemAdded = false;
		if (type.getOpenMostRecentCurrentForecast() != null
			&& type.getOpenMostRecentCurrentForecast().getVisible())
		{
			final JMenuItem item = createMenuItem(guiEnvironment::openMostRecentCurrentForecastMenuItemListener,
				"FewsMenuBar.OpenMostRecentCurrent", null);
			fileMenu.add(item);
			itemAdded = true;
		}
		if (type.getOpenMostRecentForecast() != null
			&& type.getOpenMostRecentForecast().getVisible())
		{
			final JMenuItem item = createMenuItem(guiEnvironment::openMostRecentForecastMenuItemListener,
				"FewsMenuBar.OpenMostRecent", null);
			fileMenu.add(item);
			itemAdded = true;
		}

		if (type.getOpenLastForecast() != null
			&& type.getOpenLastForecast().getVisible())
		{
			final JMenuItem item = createMenuItem(guiEnvironment::openLastForecastForSelectionMenuItemListener,
				"FewsMenuBar.OpenLast", null);
			fileMenu.add(item);
			itemAdded = true;
		}

		if (type.getSetSystemTimeToLast() != null
			&& type.getSetSystemTimeToLast().getVisible())
		{
			final JMenuItem item = createMenuItem(guiEnvironment::setSystemTimeToLastAvailableForSelectionMenuItemListener,
				"FewsMenuBar.SetSystemTimeToLast", null);
			fileMenu.add(item);
			itemAdded = true;
		}

		if (type.getDeleteLocalDataStore() != null
			&& type.getDeleteLocalDataStore().getVisible()
			&& environment.getClientType() == ClientType.SA)
		{
			final JMenuItem item = createMenuItem(guiEnvironment::deleteLocalDataStoreMenuItemListener, "FewsMenuBar.DeleteLocalDataStore", null);
			fileMenu.add(item);
			itemAdded = true;
		}

		if (itemAdded)
			fileMenu.addSeparator();
	}

	/**
	 * A null acceleratorKey leaves the item without a shortcut, and every call in this class
	 * passes null.
	 */
	private static JMenuItem createMenuItem(ActionListener listener, String key, String acceleratorKey)
	{
		final JMenuItem item = new JMenuItem();
		item.setText(Messages.getGlobal().getString(key));
		item.setMnemonic(Messages.getGlobal().getMnemonic(key));
		if (acceleratorKey != null)
			item.setAccelerator(KeyStroke.getKeyStroke(acceleratorKey));
		item.addActionListener(new ActionListenerDecorator(listener));
		return item;
	}

	/**
	 * Launches, in array order and one after another, every descriptor enabled for the
	 * double-click location, each under its own wait cursor.
	 */
	public void runDoubleClickTasks()
	{
		for (final ExplorerTaskDescriptor taskDescriptor : menuBarTaskDescriptors)
			if (taskDescriptor.isDoubleClickLocationEnabled())
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				try
				{
					launcher.launch(taskDescriptor);
				}
				finally
				{
					setCursor(null);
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
	 * If createSegmentMenuItems never ran, these items belong to no menu and this changes nothing
	 * on screen.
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

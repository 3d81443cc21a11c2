/*
 * Builds the explorer window's menu bar with File, an optional Tools menu, Options and Help,
 * choosing which items appear from the environment's configuration and an optional file-menu
 * configuration. Task menu items from the task descriptors share one listener. It reads the
 * clicked item's action command as an index into the menu bar task descriptor array and passes
 * that descriptor to the launcher while a wait cursor is shown. Segment, graph and run items are
 * added to the Tools menu only when a Tools menu exists and a topology is configured. The last
 * About dialog is kept so that dispose can release it.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import nl.ixvodex.fews.castor.FileMenuComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.displaythumbnails.ThumbnailsDialog;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.ConfirmDialog;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.swing.ActionListenerDecorator;

import org.apache.log4j.Logger;

public class FewsMenuBar extends JMenuBar implements Disposable {
    private static final Logger log = Logger.getLogger(FewsMenuBar.class);

    /**
     * Must not be null (checked in the constructor); every menu action that reloads, exits or
     * navigates segments goes through it.
     */
    private final FewsExplorerEnvironment environment;
    /**
     * Not null-checked; the Explorer Options handler skips its work when it is null.
     */
    private final FewsExplorerGuiEnvironment guiEnvironment;

    private final JMenu fileMenu = new JMenu();
    private final JMenu optionsMenu = new JMenu();
    private final JMenu helpMenu = new JMenu();
    /**
     * Stays null when the descriptors supply no tools items; createSegmentMenuItems relies on it
     * being set, which is why it is only called inside the non-null branch.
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

    private final JMenuItem nextSegmentMenuItem = new JMenuItem();
    private final JMenuItem previousSegmentMenuItem = new JMenuItem();
    private final JMenuItem nextGraphMenuItem = new JMenuItem();
    private final JMenuItem previousGraphMenuItem = new JMenuItem();
    private final JMenuItem rerunMenuItem = new JMenuItem();

    /**
     * Indexed by the numeric action command of a task menu item in taskActionPerformed, and
     * scanned in order by runDoubleClickTasks.
     */
    private final ExplorerTaskDescriptor[] menuBarTaskDescriptors;
    /**
     * Left out of the shared task listener; callers attach their own handler with
     * addRollingBarrelActionListener.
     */
    private final JMenuItem rollingBarrelMenuItem;
    private final ExplorerPluginLauncher launcher;
    /**
     * Each About click builds a new dialog and replaces this reference, so dispose reaches only
     * the most recent one.
     */
    private AboutDialog aboutDialog = null;

    /**
     * Final File menu order: quick-access items, restart with default settings, separator,
     * configured file task items, reload config, load archived config, load snapshot, export time
     * series, a separator if any item since the first separator was added, then Exit. Quick-access
     * items come first because createQuickAccessMenus adds them directly to fileMenu before
     * anything else is added.
     */
    public FewsMenuBar(FewsExplorerEnvironment environment, FewsExplorerGuiEnvironment guiEnvironment, FileMenuComplexType fileMenuComplexType,
                       ExplorerTaskDescriptors taskDescriptors, ExplorerPluginLauncher launcher) {
        Arguments.require.notNull(environment);
        this.environment = environment;
        // taskDescriptors has no explicit check, so a null value fails at the next line instead.
        if (launcher == null) throw new IllegalArgumentException("launcher == null");
        menuBarTaskDescriptors = taskDescriptors.getMenuBarExplorerTaskDescriptors();
        rollingBarrelMenuItem = taskDescriptors.getRollingBarrelMenuItem();
        this.guiEnvironment = guiEnvironment;
        this.launcher = launcher;
        fileMenu.setMnemonic(Application.getLanguage().getMnemonic("Global.File"));
        fileMenu.setRolloverIcon(new ImageIcon(FewsInstance.getRegionDir() + "/Icons/closeFile.gif"));
        fileMenu.setText(Application.getLanguage().getString("Global.File"));

        // Created here while the file menu configuration is at hand, but added only just before
        // the separator that precedes Exit.
        JMenuItem separatorBeforeExit = null;
        if (fileMenuComplexType != null) {
            // The quick-access items are left out entirely when the system time is adjusted
            // automatically.
            if(!environment.isAdjustSystemTimeAutomatically()){
               createQuickAccessMenus(fileMenuComplexType);
            }
            if (fileMenuComplexType.getExportTimeSeries() != null && fileMenuComplexType.getExportTimeSeries().getVisible()) {
                separatorBeforeExit = createMenuItem(guiEnvironment::exportTimeSeriesMenuItemListener, "FewsMenuBar.ExportTimeSeries", null);
            }
        }

        helpMenu.setMnemonic(Application.getLanguage().getMnemonic("Global.Help"));
        helpMenu.setText(Application.getLanguage().getString("Global.Help"));

        optionsMenu.setMnemonic(Application.getLanguage().getMnemonic("Global.Options"));
        optionsMenu.setText(Application.getLanguage().getString("Global.Options"));

        restartWithDefaultUserSettings.setText(Application.getLanguage().getString("FewsMenuBar.RestartWithDefaultUserSettings"));
        restartWithDefaultUserSettings.addActionListener(new ActionListenerDecorator(this::restartWithDefaultUserSettings));

        // Reload configuration menu item
        refreshMenuItem.setMnemonic(Application.getLanguage().getMnemonic("FewsMenuBar.ReloadConfig"));
        refreshMenuItem.setAccelerator(KeyStroke.getKeyStroke("F5"));
        refreshMenuItem.setText(Application.getLanguage().getString("FewsMenuBar.ReloadConfig"));
        // The lambdas read this.environment at click time, so each action goes to the environment
        // passed to the constructor.
        refreshMenuItem.addActionListener(new ActionListenerDecorator(event -> this.environment.refreshConfig()));

        // Load latest Archived menu item
        loadLatestArchivedConfig.setMnemonic(Application.getLanguage().getMnemonic("FewsMenuBar.LoadLatestArchivedConfig"));
        loadLatestArchivedConfig.setAccelerator(KeyStroke.getKeyStroke("shift F5"));
        loadLatestArchivedConfig.setText(Application.getLanguage().getString("FewsMenuBar.LoadLatestArchivedConfig"));
        loadLatestArchivedConfig.addActionListener(new ActionListenerDecorator(event -> this.environment.loadLatestArchivedConfig()));

        // Load latest snapshot menu item
        loadLatestSnapshot.setMnemonic(Application.getLanguage().getMnemonic("FewsMenuBar.LoadLatestLocalDataStoreSnapshot"));
        loadLatestSnapshot.setText(Application.getLanguage().getString("FewsMenuBar.LoadLatestLocalDataStoreSnapshot"));
        loadLatestSnapshot.addActionListener(new ActionListenerDecorator(event -> this.environment.loadLatestSnapshot()));

        // Exit menu item
        exitMenuItem.setMnemonic(Application.getLanguage().getMnemonic("Global.Exit"));
        exitMenuItem.setText(Application.getLanguage().getString("Global.Exit"));
        exitMenuItem.addActionListener(new ActionListenerDecorator(this::exitMenuItem_actionPerformed));

        // About menu item
        aboutMenuItem.setMnemonic(Application.getLanguage().getMnemonic("Global.About"));
        aboutMenuItem.setText(Application.getLanguage().getString("Global.About"));
        aboutMenuItem.addActionListener(new ActionListenerDecorator(this::aboutMenuItem_actionPerformed));

        //Help menu item
        helpMenuItem.setMnemonic(Application.getLanguage().getMnemonic("Global.Contents"));
        helpMenuItem.setAccelerator(KeyStroke.getKeyStroke("F1"));
        helpMenuItem.setText(Application.getLanguage().getString("Global.Contents"));
        helpMenuItem.addActionListener(FewsGuiUtil.createHelpTableOfContentsListener(environment.getExplorerFrame()));

        // Explorer Options menu item
        explorerOptionsMenuItem.setMnemonic(Application.getLanguage().getMnemonic("Global.ExplorerOptions"));
        explorerOptionsMenuItem.setText(Application.getLanguage().getString("Global.ExplorerOptions"));
        explorerOptionsMenuItem.addActionListener(new ActionListenerDecorator(this::optionsMenuItem_actionPerformed));

        // Permission menu item
        permissionOptionsMenuItem.setMnemonic(Application.getLanguage().getMnemonic("P"));
        permissionOptionsMenuItem.setText(Application.getLanguage().getString("Global.Permissions"));
        permissionOptionsMenuItem.addActionListener(new ActionListenerDecorator(this::permissionsMenuItem_actionPerformed));

        fileMenu.add(restartWithDefaultUserSettings);
        fileMenu.addSeparator();

        // Use flag to indicate if separator should be added
        boolean menuItemAdded = false;

        // Additional menu items
        if (taskDescriptors.getFileMenuItems().length > 0) {
            // Listeners are attached before the items are added; null entries in the array become
            // separators in addTaskMenuItems.
            addMenuItemActionListener(taskDescriptors.getFileMenuItems());
            addTaskMenuItems(fileMenu, taskDescriptors.getFileMenuItems());
            menuItemAdded = true;
        }

        // Menu item 'refresh config, only show when using file system local datastore
        if (!environment.getDataStore().getConfig().isUsedFromDatabase()) {
            fileMenu.add(refreshMenuItem);
            menuItemAdded = true;
        }

        // Menu item 'load latest archived config', only show when loading archived config is allowed
        if (environment.loadArchivedConfigAllowed()) {
            fileMenu.add(loadLatestArchivedConfig);
            menuItemAdded = true;
        }
        // Menu item 'load last snapshot'
        if (environment.loadSnapshotAllowed()) {
            fileMenu.add(loadLatestSnapshot);
            menuItemAdded = true;
        }

        // Adding the export item sets the flag too, so a separator always sits between it and
        // Exit.
        if(separatorBeforeExit != null){
            fileMenu.add(separatorBeforeExit);
            menuItemAdded = true;
        }

        // Separator
        if (menuItemAdded) {
            fileMenu.addSeparator();
        }

        // Exit menu item
        fileMenu.add(exitMenuItem);

        optionsMenu.add(explorerOptionsMenuItem);

        // The Permissions item needs both a default PERMISSIONS file and a default USER_GROUPS
        // file; if either is missing, the Options menu holds only Explorer Options.
        if (environment.getDataStore().getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.PERMISSIONS) != null &&
                environment.getDataStore().getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.USER_GROUPS) != null) {
            optionsMenu.add(permissionOptionsMenuItem);
        }

        helpMenu.add(helpMenuItem);
        helpMenu.addSeparator();
        helpMenu.add(aboutMenuItem);

        // Tools menu
        JMenuItem[] toolsMenuItems = taskDescriptors.getToolsMenuItems();
        if (toolsMenuItems.length > 0) {
            addMenuItemActionListener(toolsMenuItems);
            toolsMenu = createTaskMenu(toolsMenuItems);
            // A Tools menu whose items are all hidden is still added to the bar but made
            // invisible. Segment items may then be added to it and remain unreachable from the
            // menu, although their accelerators are registered on the items.
            if (!hasVisibleMenuItems(toolsMenuItems))
                toolsMenu.setVisible(false);
        }

        // Add menus to menu bar
        add(fileMenu);
        if (toolsMenu != null) {
            add(toolsMenu);
            // Segment and graph items are added only when a Tools menu exists, because they are
            // appended to toolsMenu.
            if (environment.getRegionConfig().getTopology().isTopologyConfigured()) {
                createSegmentMenuItems();
            }
        }
        add(optionsMenu);
        add(helpMenu);
    }

    /**
     * Null entries (separators) and the rolling barrel item are skipped; every other item,
     * including nested ones, gets the task listener.
     */
    private void addMenuItemActionListener(JMenuItem[] menuItems) {
        for (JMenuItem menuItem : menuItems)
            if (menuItem != null && menuItem != rollingBarrelMenuItem)
                addMenuItemActionListener(menuItem);
    }

    /**
     * Recurses into submenus so only leaf items get the listener; a JMenu is itself a JMenuItem,
     * so the instanceof test is what stops the submenu from being treated as a task. Separators
     * come back from getItem as null and are dropped by the check above.
     */
    private void addMenuItemActionListener(JMenuItem menuItem) {
        if (menuItem == null)
            return;

        if (!(menuItem instanceof JMenu)) {
            menuItem.addActionListener(new ActionListenerDecorator(this::taskActionPerformed));
            return;
        }

        JMenu menu = (JMenu)menuItem;
        int itemCount = menu.getItemCount();
        for (int i = 0; i < itemCount; i++)
            addMenuItemActionListener(menu.getItem(i));
    }

    /**
     * With original buttons enabled, the Tools menu gets next and previous segment (F4, F3), next
     * and previous graph (shift F4, shift F3) and Rerun segment (F9). Without them it gets only
     * the two graph items and Run segment on F9.
     */
    private void createSegmentMenuItems() {
        toolsMenu.addSeparator();

        boolean enableOriginalButtons = environment.getRegionConfig().getTopology().isEnableOriginalButtons();
        if (enableOriginalButtons) {
            createSegmentMenuItem(nextSegmentMenuItem, Application.getLanguage().getString("FewsMenuBar.NextSegment"), "F4",
                    event -> environment.getSegmentSelection().gotoNextSegment());
            createSegmentMenuItem(previousSegmentMenuItem, Application.getLanguage().getString("FewsMenuBar.PreviousSegment"), "F3",
                    event -> environment.getSegmentSelection().gotoPreviousSegment());

            toolsMenu.add(nextSegmentMenuItem);
            toolsMenu.add(previousSegmentMenuItem);
        }

        createSegmentMenuItem(nextGraphMenuItem, Application.getLanguage().getString("FewsMenuBar.NextGraph"), "shift F4", event -> {
            // The thumbnails display is looked up among the docking displays by its simple class
            // name; when it is not open the key press does nothing.
            final ThumbnailsDialog display = (ThumbnailsDialog)environment.getDockingDisplays().getDisplay(ThumbnailsDialog.class.getSimpleName());
            if (display == null)
                return;
            display.getModel().gotoNext();
        });

        createSegmentMenuItem(previousGraphMenuItem, Application.getLanguage().getString("FewsMenuBar.PreviousGraph"), "shift F3", event -> {
            final ThumbnailsDialog display = (ThumbnailsDialog)environment.getDockingDisplays().getDisplay(ThumbnailsDialog.class.getSimpleName());
            if (display == null)
                return;
            display.getModel().gotoPrevious();
        });

        // Rerun menu item
        ActionListener listener;
        // The same F9 item calls rerun() in original-button mode and run() otherwise, and its
        // label key changes to match.
        if (enableOriginalButtons)
            listener = event -> environment.getSegmentSelection().getSegmentRunner().rerun();
        else
            listener = event -> environment.getSegmentSelection().getSegmentRunner().run();

        if (enableOriginalButtons)
            createSegmentMenuItem(rerunMenuItem, Application.getLanguage().getString("FewsMenuBar.RerunSegment"), "F9", listener);
        else
            createSegmentMenuItem(rerunMenuItem, Application.getLanguage().getString("FewsMenuBar.RunSegment"), "F9", listener);

        toolsMenu.add(nextGraphMenuItem);
        toolsMenu.add(previousGraphMenuItem);
        toolsMenu.add(rerunMenuItem);
    }

    /**
     * KeyStroke.getKeyStroke(String) returns null for text it cannot parse, which leaves the item
     * with no accelerator. A null action leaves the item without a listener.
     */
    private static void createSegmentMenuItem(JMenuItem menuItem, String text, String accelerator, ActionListener action) {
        menuItem.setText(text);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(accelerator));
        if (action != null)
            menuItem.addActionListener(new ActionListenerDecorator(action));
    }

    /**
     * Does nothing when the descriptors supplied no rolling barrel item.
     */
    public void addRollingBarrelActionListener(ActionListener listener) {
        if (rollingBarrelMenuItem != null) rollingBarrelMenuItem.addActionListener(listener);
    }

    /**
     * The title joins the localized About and product name strings with a space. System info
     * includes memory size, date format and application start time from the environment.
     */
    private void aboutMenuItem_actionPerformed(ActionEvent e) {
        aboutDialog = new AboutDialog(App.getMainWindow(),
                Application.getLanguage().getString("Global.About") + ' ' + Application.getLanguage().getString("Global.ProductName"),
                AboutUtils.getVersionInfo(environment.getDataStore()),
                AboutUtils.getSystemInfo(environment.getDataStore(), environment.getRegionConfig().getMemorySize(), environment.getDateFormat(),
                        Application.getApplicationStartTime()));
    }

    private void restartWithDefaultUserSettings(ActionEvent e) {
        // The flag is set before exit is requested so that the restart starts from default user
        // settings.
        UserSettings.setClearUserSettingsOnRestart(true);
        environment.exit(RestartChoice.RESTART);
    }

    private void exitMenuItem_actionPerformed(ActionEvent e) {
        // The first gate: when the user chooses not to continue over uncommitted modifier changes,
        // exit stops here.
        if (!environment.askToKeepUncommittedModifierChanges(false))
            return;

        // The second gate: only a return of 0 (JOptionPane.OK_OPTION) continues. Cancel or closing
        // the dialog aborts; the "skip_fews_exit_dialog" key lets the user suppress this question
        // later.
        if (ConfirmDialog.showConfirmDialogWithSkipQuestion(environment.getExplorerFrame(),
                Application.getLanguage().getString("ExitDialog.Question"),
                Application.getLanguage().getString("Global.ProductName"),
                JOptionPane.OK_CANCEL_OPTION, "skip_fews_exit_dialog") != 0)
            return;

        environment.exit();
    }

    private void optionsMenuItem_actionPerformed(ActionEvent e) {
        if (guiEnvironment != null)
            guiEnvironment.setExplorerOptionsNew();
    }

    private void permissionsMenuItem_actionPerformed(ActionEvent e) {
        // The GUI is rebuilt only when the dialog reports that permissions changed; otherwise
        // nothing else happens.
        if (new PermissionsDialog(App.getMainWindow(), true).isPermissionChanged())
            environment.reInitializeGui();
    }

    /**
     * Handles clicks on every descriptor-backed menu item. The action command must be a decimal
     * index: with five descriptors, "2" launches the third descriptor, while "5" or "-1" are out
     * of range and ignored. Integer.parseInt throws NumberFormatException for non-numeric text.
     */
    private void taskActionPerformed(ActionEvent e) {
        JMenuItem sourceMIt = (JMenuItem)e.getSource();
        String actionCommand = sourceMIt.getActionCommand();
        if (actionCommand == null)
            return;

        int templateNumber = Integer.parseInt(actionCommand);
        if (templateNumber < 0 || templateNumber > menuBarTaskDescriptors.length - 1)
            return;

        // The cursor is set on the menu bar itself, and the finally block resets it to inherit
        // from the parent even when launch throws.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            launcher.launch(menuBarTaskDescriptors[templateNumber]);
        } finally {
            setCursor(null);
        }
    }

    /**
     * Builds the Tools menu with its localized text and mnemonic; the caller attaches listeners
     * first.
     */
    private static JMenu createTaskMenu(JMenuItem[] menuItems) {
        JMenu toolsMenu = new JMenu();
        toolsMenu.setText(Application.getLanguage().getString("Global.Tools"));
        toolsMenu.setMnemonic(Application.getLanguage().getMnemonic("Global.Tools"));

        addTaskMenuItems(toolsMenu, menuItems);
        return toolsMenu;
    }

    /**
     * A null entry marks a separator position, so the array order defines the menu layout,
     * including where separators go.
     */
    private static void addTaskMenuItems(JMenu menu, JMenuItem[] menuItems) {
        for (JMenuItem menuItem : menuItems)
            if (menuItem == null)
                menu.addSeparator();
            else
                menu.add(menuItem);
    }

    /**
     * Only top-level entries are checked; a visible submenu counts as visible whatever its
     * children are. An empty array, or one of only nulls, returns false.
     */
    private static boolean hasVisibleMenuItems(JMenuItem[] menuItems) {
        for (JMenuItem menuItem : menuItems)
            if (menuItem != null && menuItem.isVisible())
                return true;
        return false;
    }

    /**
     * Each quick-access item appears only when its configuration element exists and is marked
     * visible; delete local data store also needs the stand-alone client type. A single separator
     * follows when at least one was added.
     */
    private void createQuickAccessMenus(FileMenuComplexType fileMenuComplexType) {
        boolean menuItemAdded = false;
        if (fileMenuComplexType.getOpenMostRecentCurrentForecast() != null && fileMenuComplexType.getOpenMostRecentCurrentForecast().getVisible()) {
            JMenuItem menuItem = createMenuItem(guiEnvironment::openMostRecentCurrentForecastMenuItemListener, "FewsMenuBar.OpenMostRecentCurrent", null);
            fileMenu.add(menuItem);
            menuItemAdded = true;
        }

         if (fileMenuComplexType.getOpenMostRecentForecast() != null && fileMenuComplexType.getOpenMostRecentForecast().getVisible()) {
            JMenuItem menuItem = createMenuItem(guiEnvironment::openMostRecentForecastMenuItemListener, "FewsMenuBar.OpenMostRecent", null);
            fileMenu.add(menuItem);
            menuItemAdded = true;
         }

        if (fileMenuComplexType.getOpenLastForecast() != null && fileMenuComplexType.getOpenLastForecast().getVisible()){
           JMenuItem menuItem = createMenuItem(guiEnvironment::openLastForecastForSelectionMenuItemListener, "FewsMenuBar.OpenLast", null);
           fileMenu.add(menuItem);
           menuItemAdded = true;
        }

        if (fileMenuComplexType.getSetSystemTimeToLast() != null && fileMenuComplexType.getSetSystemTimeToLast().getVisible()){
           JMenuItem menuItem = createMenuItem(guiEnvironment::setSystemTimeToLastAvailableForSelectionMenuItemListener, "FewsMenuBar.SetSystemTimeToLast", null);
           fileMenu.add(menuItem);
           menuItemAdded = true;
        }

        if (fileMenuComplexType.getDeleteLocalDataStore() != null && fileMenuComplexType.getDeleteLocalDataStore().getVisible() && environment.getClientType() == ClientType.SA) {
            JMenuItem menuItem = createMenuItem(guiEnvironment::deleteLocalDataStoreMenuItemListener, "FewsMenuBar.DeleteLocalDataStore", null);
            fileMenu.add(menuItem);
            menuItemAdded = true;
        }

        if (menuItemAdded)
            fileMenu.addSeparator();
    }

    /**
     * Label and mnemonic come from the same language key. A null accelerator leaves the item
     * without a shortcut, which is how every call in this class uses it.
     */
    private static JMenuItem createMenuItem(ActionListener listener, String labelKey, String accelerator) {
        JMenuItem menuItem = new JMenuItem();
        menuItem.setText(Application.getLanguage().getString(labelKey));
        menuItem.setMnemonic(Application.getLanguage().getMnemonic(labelKey));
        if (accelerator != null)
            menuItem.setAccelerator(KeyStroke.getKeyStroke(accelerator));
        menuItem.addActionListener(new ActionListenerDecorator(listener));
        return menuItem;
    }

    /**
     * Launches each descriptor with the double-click location flag, in array order, each under its
     * own wait cursor. If one launch throws, the cursor is restored and the exception stops the
     * remaining launches.
     */
    public void runDoubleClickTasks() {
        for (ExplorerTaskDescriptor descriptor : menuBarTaskDescriptors) {
            if (descriptor.isDoubleClickLocationEnabled()) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try {
                    launcher.launch(descriptor);
                } finally {
                    setCursor(null);
                }
            }
        }
    }

    @Override
    public void dispose() {
        if (aboutDialog != null) aboutDialog.dispose();
    }
}

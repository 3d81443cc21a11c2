/*
 * Builds the explorer window's menu bar of File, Tools, Dashboards, Options and Help menus, and
 * wires each item to actions on the explorer environment, the GUI environment or the plugin
 * launcher. The constructor fills every menu from configuration, task descriptors and permission
 * checks, then adds them to the bar in that fixed order. Task items carry an action command that
 * indexes the menu bar task descriptor array, so the shared task listener can pick the descriptor
 * to launch. Dashboard entries are rebuilt from two id sets, one read from the dashboard ini file
 * and one from the user settings ini file, whenever a dashboard is created or deleted.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

import nl.ixvodex.fews.castor.DashboardComplexType;
import nl.ixvodex.fews.castor.FileMenuComplexType;
import nl.ixvodex.fews.castor.PredefinedDashboardsComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.dashboard.DashboardPanel;
import nl.ixvodex.fews.gui.plugin.dashboard.DashboardUtils;
import nl.ixvodex.fews.gui.plugin.displaythumbnails.ThumbnailsDialog;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.plugin.generaladapter.TemporaryImportActivity;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.swing.ConfirmDialog;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.IniFile;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.JMenuPlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FewsMenuBar extends JMenuBar implements Disposable {
    private static final Logger log = LogManager.getLogger();

    /**
     * Shared icon for every dashboard plugin launched from this menu, whether new or reopened.
     */
    private static final Icon DASHBOARD_ICON = IconUtils.getIcon(DashboardPanel.class, "icons", "dashboard-menu.png");

    private final FewsExplorerEnvironment environment;

    private final FewsExplorerGuiEnvironment guiEnvironment;

    private final JMenuPlus fileMenu = new JMenuPlus("file", this, getClass(), "icons");
    private final JMenuPlus optionsMenu = new JMenuPlus("options", this, getClass(), "icons");
    private final JMenuPlus helpMenu = new JMenuPlus("help", this, getClass(), "icons");
    /**
     * Stays null when there are no tools menu items; the constructor and the segment item setup
     * both depend on that.
     */
    private JMenu toolsMenu = null;
    private final JMenuPlus dashboardMenu = new JMenuPlus("Dashboards", this, getClass(), "icons");

    /**
     * These five items are created once and hidden by createSegmentMenuItem until
     * unhideSegmentSelectionMenuItems makes them visible.
     */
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
     * May be null; it is left out of the shared task listener and gets its listener through
     * addRollingBarrelActionListener instead.
     */
    private final JMenuItem rollingBarrelMenuItem;

    private final ExplorerPluginLauncher launcher;

    /**
     * Integer ids parsed from "dashboard_<id>" ini sections; a HashSet, so menu entries come out
     * in hash order rather than file order.
     */
    private final Set<Integer> predefinedDashboardIntIds = new HashSet<Integer>();
    private final Set<Integer> userDefinedDashboardIntIds = new HashSet<Integer>();
    private final IniFile dashboardIniFile;

    /**
     * Holds the most recent About dialog only so dispose can close it.
     */
    private AboutDialog aboutDialog = null;

    public FewsMenuBar(
        FewsExplorerEnvironment environment,
        FewsExplorerGuiEnvironment guiEnvironment,
        FileMenuComplexType fileMenuConfig,
        ExplorerTaskDescriptors taskDescriptors,
        PredefinedDashboardsComplexType predefinedDashboards,
        ExplorerPluginLauncher launcher) {

        // Both environment and launcher are rejected when null, while taskDescriptors is
        // dereferenced right after without a check.
        Arguments.require.notNull(environment);
        this.environment = environment;

        if (launcher == null) throw new IllegalArgumentException("launcher == null");

        menuBarTaskDescriptors = taskDescriptors.getMenuBarExplorerTaskDescriptors();
        rollingBarrelMenuItem = taskDescriptors.getRollingBarrelMenuItem();
        this.guiEnvironment = guiEnvironment;
        this.launcher = launcher;

        initFileMenu(environment, guiEnvironment, fileMenuConfig, taskDescriptors);

        optionsMenu.setMnemonic(Messages.getGlobal().getMnemonic("Global.Options"));
        optionsMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        optionsMenu.setText(Messages.getGlobal().getString("Global.Options"));
        // The explorer options item calls guiEnvironment, which is checked for null only at click
        // time.
        addMenuItem(optionsMenu, "Global.ExplorerOptions", null, this::optionsMenuItem_actionPerformed);

        // The Permissions item appears only when both the permissions and the user groups default
        // config files exist, since the dialog edits both.
        if (environment.getDataStore().getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.PERMISSIONS) != null
            && environment.getDataStore().getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.USER_GROUPS) != null) {
            optionsMenu.add(Messages.getGlobal().getString("Global.Permissions"),
                null, this::permissionsMenuItem_actionPerformed).setMnemonic(Messages.getGlobal().getMnemonic("P"));
        }

        helpMenu.setMnemonic(Messages.getGlobal().getMnemonic("Global.Help"));
        helpMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        helpMenu.setText(Messages.getGlobal().getString("Global.Help"));
        addMenuItem(helpMenu, "Global.Contents",
            "F1",
            FewsGuiUtil.createHelpTableOfContentsListener(environment.getExplorerFrame()));
        helpMenu.addSeparator();
        addMenuItem(helpMenu, "Global.About", null, this::aboutMenuItem_actionPerformed);

        JMenuItem[] taskMenuItems = taskDescriptors.getToolsMenuItems();
        // With no tools items there is no Tools menu at all; if items exist but none is visible,
        // the menu is built and then hidden, so later visibility changes still have a place to
        // show.
        if (taskMenuItems.length > 0) {
            addMenuItemActionListener(taskMenuItems);
            toolsMenu = createTaskMenu(taskMenuItems);
            toolsMenu.getPopupMenu().setLightWeightPopupEnabled(false);
            if (!hasVisibleMenuItems(taskMenuItems)) toolsMenu.setVisible(false);
        }
        add(fileMenu);
        if (toolsMenu != null) {
            add(toolsMenu);
            // Segment and graph navigation items need the Tools menu as their parent, so they are
            // only created when it exists and a topology is configured.
            if (environment.getRegionConfig().getTopology().isTopologyConfigured()) {
                createSegmentMenuItems();
            }
        }

        // The dashboard ini file must be loaded before initDashboardIntIds reads it; when it is
        // null the predefined id set stays empty, so initDashboardMenu never reads the null file.
        dashboardIniFile = DashboardUtils.getDashboardIniFile(true);
        initDashboardIntIds(predefinedDashboards);
        initDashboardMenu();
        // Menus are added in bar order, so Dashboards ends up between Tools and Options.
        add(dashboardMenu);
        add(optionsMenu);
        add(helpMenu);
    }

    /**
     * Fills the File menu top to bottom: optional quick access items, restart, configured task
     * items, config and snapshot reload items, export, temporary import and Exit, with separators
     * between groups.
     */
    private void initFileMenu(FewsExplorerEnvironment environment, FewsExplorerGuiEnvironment guiEnvironment,
        FileMenuComplexType fileMenuConfig, ExplorerTaskDescriptors taskDescriptors) {
        fileMenu.setMnemonic(Messages.getGlobal().getMnemonic("Global.File"));
        fileMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        fileMenu.setRolloverIcon(new ImageIcon(FewsInstance.getRegionDir() + "/Icons/closeFile.gif"));
        fileMenu.setText(Messages.getGlobal().getString("Global.File"));

        // Quick access items are skipped entirely when the system time is adjusted automatically.
        if (fileMenuConfig != null && !environment.isAdjustSystemTimeAutomatically()) {
            createQuickAccessMenus(fileMenuConfig);
        }

        fileMenu.add(Messages.getGlobal().getString("FewsMenuBar.RestartWithDefaultUserSettings"), this::restartWithDefaultUserSettings);
        fileMenu.addSeparator();

        // Set by any item in the middle group, so the separator before Temporary import appears
        // only when that group has at least one entry.
        boolean separatorNeeded = false;
        if (taskDescriptors.getFileMenuItems().length > 0) {
            addMenuItemActionListener(taskDescriptors.getFileMenuItems());
            addTaskMenuItems(fileMenu, taskDescriptors.getFileMenuItems());
            separatorNeeded = true;
        }
        // Reloading from files is offered only when the configuration is not read from the
        // database.
        if (!environment.getDataStore().getConfig().isUsedFromDatabase()) {
            addMenuItem(fileMenu, "FewsMenuBar.ReloadConfig", "F5",
                e -> this.environment.refreshConfig());
            separatorNeeded = true;
        }
        if (environment.loadArchivedConfigAllowed()) {
            addMenuItem(fileMenu, "FewsMenuBar.LoadLatestArchivedConfig", "ctrl + F5",
                e -> this.environment.loadLatestArchivedConfig());
            separatorNeeded = true;
        }
        if (environment.loadSnapshotAllowed()) {
            addMenuItem(fileMenu, "FewsMenuBar.LoadLatestLocalDataStoreSnapshot", null,
                e -> this.environment.loadLatestSnapshot());
            separatorNeeded = true;
        }
        // The export item needs the config element to be present and marked visible; a missing
        // element counts as hidden.
        if (fileMenuConfig != null && fileMenuConfig.getExportTimeSeries() != null && fileMenuConfig.getExportTimeSeries().getVisible()) {
            addMenuItem(fileMenu, "FewsMenuBar.ExportTimeSeries", null, guiEnvironment::exportTimeSeriesMenuItemListener);
            separatorNeeded = true;
        }
        if (separatorNeeded) fileMenu.addSeparator();
        fileMenu.add(Messages.getGlobal().getString("FewsMenuBar.TemporaryImport"), this::temporaryImport);
        fileMenu.addSeparator();

        addMenuItem(fileMenu, "Global.Exit", null, this::exitMenuItem_actionPerformed);
    }

    /**
     * A predefined dashboard is listed unless its name maps to a permission the current user
     * lacks; names without a permission entry are always listed, while sections without a "name"
     * variable are dropped.
     */
    private void initDashboardIntIds(PredefinedDashboardsComplexType predefinedDashboards) {
        if (dashboardIniFile != null) {
            Map<String, String> nameToPermissionMap = getNameToPermissionMap(predefinedDashboards);
            for (String section : dashboardIniFile.getSubjects()) {
                int intId = getIntId(section);
                if (intId == Integer.MIN_VALUE) continue;
                if (!dashboardIniFile.variableExists(section, "name")) continue;
                String name = dashboardIniFile.getString(section, "name");
                if (nameToPermissionMap.get(name) != null
                    && !Permissions.getInstance().hasPermission(nameToPermissionMap.get(name))) {
                    continue;
                }
                predefinedDashboardIntIds.add(intId);
            }
        }
        // Every dashboard section in the user settings ini file counts as user defined, with no
        // permission filtering.
        for (String section : UserSettings.getIniFile().getSubjects()) {
            int intId = getIntId(section);
            if (intId == Integer.MIN_VALUE) continue;
            userDefinedDashboardIntIds.add(intId);
        }
    }

    // Returns Integer.MIN_VALUE when the section is not a dashboard section
    private static int getIntId(String section) {
        // For "dashboard_12" the part after the underscore is "12", which parses to 12;
        // "dashboard_1_2" is rejected by the underscore check, and a non-numeric rest such as
        // "dashboard_x" makes parseInt throw NumberFormatException, which is not caught here.
        if (!section.startsWith("dashboard_")) return Integer.MIN_VALUE;
        String remains = TextUtils.rightFrom(section, '_');
        if (remains == null) return Integer.MIN_VALUE;
        if (remains.contains("_")) return Integer.MIN_VALUE;
        return Integer.parseInt(remains);
    }

    /**
     * Maps predefined dashboard names to their permission names; dashboards without a permission
     * are left out, so a null lookup later means no restriction.
     */
    private static Map<String, String> getNameToPermissionMap(PredefinedDashboardsComplexType predefinedDashboards) {
        if (predefinedDashboards == null) return Collections.emptyMap();
        Map<String, String> result = new HashMap<>();
        for (int i = 0; i < predefinedDashboards.getDashboardCount(); i++) {
            DashboardComplexType dashboard = predefinedDashboards.getDashboard(i);
            String permissionName = dashboard.getPermission();
            if (permissionName == null) continue;
            // On a duplicate name the error is logged and the later dashboard's permission
            // replaces the earlier one.
            if (result.put(dashboard.getName(), permissionName) != null) {
                log.error("Config.Error: Duplicate predefined dashboard settings for dashboard '" + dashboard.getName() + "'");
            }
        }
        return result;
    }

    /**
     * Rebuilds the whole Dashboards menu from the two id sets, so it is called again after every
     * change to either set.
     */
    private void initDashboardMenu() {
        dashboardMenu.removeAll();
        dashboardMenu.setMnemonic('D');
        dashboardMenu.add(Messages.getGlobal().getString("FewsMenuBar.NewDashboard"), this::newDashboardMenuActionListener);
        // A separator is added whenever a set is non-empty, even if every entry in it is later
        // skipped for a null title.
        if (!predefinedDashboardIntIds.isEmpty()) dashboardMenu.addSeparator();
        for (int dashboardIntId : predefinedDashboardIntIds) {
            String title = DashboardPanel.getDashboardTitle(dashboardIniFile, dashboardIntId);
            if (title == null) continue;
            // Each listener captures its own ini file and id, so clicks reopen exactly the section
            // the entry was built from.
            dashboardMenu.add(title, e -> openDashboardMenuActionListener(e, dashboardIniFile, dashboardIntId));
        }
        if (!userDefinedDashboardIntIds.isEmpty()) dashboardMenu.addSeparator();
        for (int dashboardIntId : userDefinedDashboardIntIds) {
            String title = DashboardPanel.getDashboardTitle(UserSettings.getIniFile(), dashboardIntId);
            if (title == null) continue;
            dashboardMenu.add(title,
                e -> openDashboardMenuActionListener(e, UserSettings.getIniFile(), dashboardIntId));
        }
    }

    /**
     * Asks for a title until it is unique among the current menu entries; cancelling any prompt
     * returns null and aborts without creating anything.
     */
    private void newDashboardMenuActionListener(ActionEvent e) {
        String title = JOptionPane.showInputDialog(Messages.getGlobal().getString("FewsMenuBar.EnterTitle"));
        if (title == null) return;
        while (isDuplicateTitle(title)) {
            title = JOptionPane.showInputDialog(Messages.getGlobal().getString("FewsMenuBar.DuplicateTitle")
                + "\n" + Messages.getGlobal().getString("FewsMenuBar.EnterTitle"));
            if (title == null) return;
        }
        DashboardPanel dashboardPanel = new DashboardPanel(title);
        // The new id is added and the menu rebuilt before launching, so the new title also counts
        // for later duplicate checks; this launch goes through FewsInstance.getLauncher() rather
        // than the launcher field.
        userDefinedDashboardIntIds.add(dashboardPanel.getIntId());
        initDashboardMenu();
        FewsInstance.getLauncher().launchFewsExplorerPlugin(dashboardPanel, null, title,
            DASHBOARD_ICON, false);
    }

    /**
     * Compares the exact, case-sensitive text of every menu item in the popup, including the New
     * dashboard item; separators are not JMenuItems and are skipped.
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

    private void openDashboardMenuActionListener(ActionEvent e, IniFile iniFile, int intId) {
        // The clicked item's text serves as the dashboard title, so an open DashboardPanel whose
        // toString equals it is reused instead of opening a second copy.
        String title = ((JMenuItem)e.getSource()).getText();
        FewsExplorerPlugin existingDashboard = launcher.getRunningPlugin(plugin ->
            plugin.getClass() == DashboardPanel.class && plugin.toString().equals(title));
        if (existingDashboard != null) {
            // An already running dashboard is brought to the front, and no new panel is created.
            FewsInstance.getDockingDisplays().showComponent((Component) existingDashboard);
            return;
        }
        DashboardPanel dashboardPanel = new DashboardPanel(iniFile, intId);
        launcher.launchFewsExplorerPlugin(dashboardPanel, null, dashboardPanel.getTitle(),
            DASHBOARD_ICON, false);
    }

    private void addMenuItemActionListener(JMenuItem[] taskMenuItems) {
        for (JMenuItem mi : taskMenuItems) {
            // Nulls stand for separators in the item arrays.
            if (mi == null || mi == rollingBarrelMenuItem) continue;
            addMenuItemActionListener(mi);
        }
    }

    /**
     * Recurses into submenus so that only leaf items get the task listener; a separator inside a
     * submenu comes back from getItem as null and is skipped by the null check.
     */
    private void addMenuItemActionListener(JMenuItem item) {
        if (item == null) return;
        if (!(item instanceof JMenu)) {
            item.addActionListener(new ActionListenerDecorator(this::taskActionPerformed) );
            return;
        }
        JMenu menu = (JMenu)item;
        for (int i = 0, n = menu.getItemCount(); i < n; i++) {
            addMenuItemActionListener(menu.getItem(i));
        }
    }

    /**
     * Runs the import on its own thread so the Swing event thread stays free while it works; its
     * success, abort or exception is only logged.
     */
    private void temporaryImport(ActionEvent e) {

        Runnable runnable = () -> {
            try {
                if (new TemporaryImportActivity(environment).run()) {
                    log.info("Temporary import completed");
                } else {
                    log.info("Temporary import aborted");
                }
            } catch (Exception e1) {
                log.error("Error while running InteractiveTimeSeriesExporter: " + ExceptionUtils.getMessage(e1), e1);
            }
        };
        new Thread(runnable, "_TemporaryImport").start();
    }

    /**
     * Appends a separator and the navigation items to the Tools menu; all are built hidden by
     * createSegmentMenuItem.
     */
    private void createSegmentMenuItems() {

        toolsMenu.addSeparator();

        boolean isOriginalButtons = environment.getRegionConfig().getTopology().isEnableOriginalButtons();

        // Segment stepping items with F4 and F3 exist only with the original buttons; otherwise
        // they are configured but never added to a menu, so making them visible later shows
        // nothing.
        if (isOriginalButtons) {
            createSegmentMenuItem(nextSegmentMenuItem, Messages.getGlobal().getString("FewsMenuBar.NextSegment"), "F4",
                event -> environment.getSegmentSelection().gotoNextSegment());

            createSegmentMenuItem(previousSegmentMenuItem, Messages.getGlobal().getString("FewsMenuBar.PreviousSegment"), "F3",
                event -> environment.getSegmentSelection().gotoPreviousSegment());

            toolsMenu.add(nextSegmentMenuItem);
            toolsMenu.add(previousSegmentMenuItem);
        }

        createSegmentMenuItem(nextGraphMenuItem, Messages.getGlobal().getString("FewsMenuBar.NextGraph"), "shift F4",
            event -> {
                // The thumbnails display is looked up by its simple class name; when it is not
                // open the shortcut does nothing.
                ThumbnailsDialog thumbnailsDialog = (ThumbnailsDialog)environment.getDockingDisplays()
                    .getDisplay(ThumbnailsDialog.class.getSimpleName());
                if (thumbnailsDialog == null) return;
                thumbnailsDialog.goToNext();
            });

        createSegmentMenuItem(previousGraphMenuItem, Messages.getGlobal().getString("FewsMenuBar.PreviousGraph"), "shift F3",
            event -> {
                ThumbnailsDialog thumbnailsDialog = (ThumbnailsDialog)environment.getDockingDisplays()
                    .getDisplay(ThumbnailsDialog.class.getSimpleName());
                if (thumbnailsDialog == null) return;
                thumbnailsDialog.goToPrevious();
            });

        ActionListener segmentRerunListener;
        // With the original buttons F9 reruns the selected segment, otherwise it runs it; the
        // item's label is chosen to match below.
        if (isOriginalButtons)
            segmentRerunListener = event -> environment.getSegmentSelection().getSegmentRunner().rerun();
        else
            segmentRerunListener = event -> environment.getSegmentSelection().getSegmentRunner().run();

        if (isOriginalButtons) {
            createSegmentMenuItem(rerunMenuItem, Messages.getGlobal().getString("FewsMenuBar.RerunSegment"), "F9",
                segmentRerunListener);
        } else {
            createSegmentMenuItem(rerunMenuItem, Messages.getGlobal().getString("FewsMenuBar.RunSegment"), "F9",
                segmentRerunListener);
        }

        toolsMenu.add(nextGraphMenuItem);
        toolsMenu.add(previousGraphMenuItem);
        toolsMenu.add(rerunMenuItem);
    }

    /**
     * KeyStroke.getKeyStroke returns null for text it cannot parse, which leaves the item without
     * an accelerator; the item starts hidden.
     */
    private static void createSegmentMenuItem(JMenuItem item, String title, String acceleratorText, ActionListener actionListener) {
        item.setText(title);
        item.setAccelerator(KeyStroke.getKeyStroke(acceleratorText));
        item.setVisible(false);
        if (actionListener != null)
            item.addActionListener(new ActionListenerDecorator(actionListener));
    }

    /**
     * Adds the caller's listener to the rolling barrel item, which the shared task listener skips;
     * does nothing when that item is null.
     */
    public void addRollingBarrelActionListener(ActionListener rollingBarrelActionListener) {
        if (rollingBarrelMenuItem != null) rollingBarrelMenuItem.addActionListener(rollingBarrelActionListener);
    }

    /**
     * Each click builds a new dialog and replaces the stored reference, so dispose closes only the
     * latest one.
     */
    private void aboutMenuItem_actionPerformed(ActionEvent e) {
        aboutDialog = new AboutDialog(
            App.getMainWindow(),
            Messages.getGlobal().getString("Global.About") + " " + Messages.getGlobal().getString("Global.ProductName"),
            AboutUtils.getVersionInfo(environment.getDataStore()),
            AboutUtils.getSystemInfo(environment.getDataStore(),
                environment.getRegionConfig().getMemorySize() + DisplayGroups.getLastMemoryUsage(),
                environment.getDateFormat(),
                Application.getApplicationStartTime() ));
    }

    private void restartWithDefaultUserSettings(ActionEvent e) {
        // The flag must be set before exit, because the restart is what clears the user settings.
        UserSettings.setClearUserSettingsOnRestart(true);
        environment.exit(RestartChoice.RESTART);
    }

    private void exitMenuItem_actionPerformed(ActionEvent e) {
        // Exiting stops here if the user chooses not to go on with uncommitted modifier changes.
        if (!environment.askToKeepUncommittedModifierChanges(false)) return;

        // The dialog uses OK/Cancel, and JOptionPane.OK_OPTION has the same value as YES_OPTION,
        // so OK exits; the skip key lets the user turn the question off.
        if (ConfirmDialog.showConfirmDialogWithSkipQuestion(environment.getExplorerFrame(),
            Messages.getGlobal().getString("ExitDialog.Question"),
            Messages.getGlobal().getString("Global.ProductName"),
            JOptionPane.OK_CANCEL_OPTION, "skip_fews_exit_dialog") == JOptionPane.YES_OPTION)
            environment.exit();
    }

    private void optionsMenuItem_actionPerformed(ActionEvent e) {
        if (guiEnvironment != null) guiEnvironment.setExplorerOptionsNew();
    }

    /**
     * When the dialog reports a permission change, display group caches are cleared and the GUI is
     * rebuilt so menus and displays reflect the new permissions.
     */
    private void permissionsMenuItem_actionPerformed(ActionEvent e) {
        PermissionsDialog permissionsDlg = new PermissionsDialog(App.getMainWindow(), true);
        if (permissionsDlg.isPermissionChanged()) {
            DisplayGroups.clearCache();
            environment.reInitializeGui();
        }
    }

    /**
     * Shared by all task items; the action command is a decimal index, so "3" launches
     * menuBarTaskDescriptors[3], an out-of-range index is ignored, and a non-numeric command
     * throws NumberFormatException.
     */
    private void taskActionPerformed(ActionEvent e) {
        String actionCommand = ((JMenuItem)e.getSource()).getActionCommand();
        if (actionCommand == null) return;

        int index = Integer.parseInt(actionCommand);
        if (index < 0 || index > menuBarTaskDescriptors.length - 1) return;

        // The wait cursor is reset in finally, so a failing launch does not leave it stuck.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            launcher.launch(menuBarTaskDescriptors[index]);
        } finally{
            setCursor(null);
        }
    }

    private JMenuPlus createTaskMenu(JMenuItem[] taskMenuItems) {
        JMenuPlus taskMenu = new JMenuPlus("tools", this, getClass(), "icons");
        taskMenu.setText(Messages.getGlobal().getString("Global.Tools"));
        taskMenu.setMnemonic(Messages.getGlobal().getMnemonic("Global.Tools"));

        addTaskMenuItems(taskMenu, taskMenuItems);
        return taskMenu;
    }

    /**
     * Null array entries become separators, keeping the grouping given by the task descriptors.
     */
    private static void addTaskMenuItems(JMenu taskMenu, JMenuItem[] taskMenuItems) {
        for (JMenuItem mi : taskMenuItems) {
            if (mi == null) {
                taskMenu.addSeparator();
            } else {
                taskMenu.add(mi);
            }
        }
    }

    /**
     * Separators do not count, so an array of only hidden items and nulls returns false.
     */
    private static boolean hasVisibleMenuItems(JMenuItem[] taskMenuItems) {
        for (JMenuItem mi : taskMenuItems) {
            if (mi != null && mi.isVisible()) return true;
        }
        return false;
    }

    /**
     * Each item appears only when its config element exists and is visible; deleting the local
     * data store is also limited to the SA client type.
     */
    private void createQuickAccessMenus(FileMenuComplexType fileMenuConfig) {
        boolean separatorNeeded = false;
        if (fileMenuConfig.getOpenMostRecentCurrentForecast() != null && fileMenuConfig.getOpenMostRecentCurrentForecast().getVisible()) {
            addMenuItem(fileMenu, "FewsMenuBar.OpenMostRecentCurrent",null,
                guiEnvironment::openMostRecentCurrentForecastMenuItemListener);
            separatorNeeded = true;
        }
        if (fileMenuConfig.getOpenMostRecentForecast() != null && fileMenuConfig.getOpenMostRecentForecast().getVisible()) {
            addMenuItem(fileMenu, "FewsMenuBar.OpenMostRecent",null,
                guiEnvironment::openMostRecentForecastMenuItemListener);
            separatorNeeded = true;
        }
        if (fileMenuConfig.getOpenLastForecast() != null && fileMenuConfig.getOpenLastForecast().getVisible()) {
            addMenuItem(fileMenu, "FewsMenuBar.OpenLast",null,
                guiEnvironment::openLastForecastForSelectionMenuItemListener);
            separatorNeeded = true;
        }
        if (fileMenuConfig.getSetSystemTimeToLast() != null && fileMenuConfig.getSetSystemTimeToLast().getVisible()) {
            addMenuItem(fileMenu, "FewsMenuBar.SetSystemTimeToLast",null,
                guiEnvironment::setSystemTimeToLastAvailableForSelectionMenuItemListener);
            separatorNeeded = true;
        }
        if (fileMenuConfig.getDeleteLocalDataStore() != null && fileMenuConfig.getDeleteLocalDataStore().getVisible()
            && environment.getClientType() == ClientType.SA) {
            addMenuItem(fileMenu, "FewsMenuBar.DeleteLocalDataStore",null,
                guiEnvironment::deleteLocalDataStoreMenuItemListener);
            separatorNeeded = true;
        }
        // The trailing separator is added only when at least one quick access item was added.
        if (separatorNeeded) fileMenu.addSeparator();
    }

    /**
     * Title and mnemonic come from the same message key, so translations keep the two in step.
     */
    private static void addMenuItem(JMenuPlus parent, String titleKey, String acceleratorText,
        ActionListener actionListener) {
        parent.add(Messages.getGlobal().getString(titleKey), acceleratorText, actionListener)
            .setMnemonic(Messages.getGlobal().getMnemonic(titleKey));
    }

    /**
     * Launches every menu bar task that has double-click location enabled, in array order, one at
     * a time, each with its own wait cursor.
     */
    public void runDoubleClickTasks() {
        for (ExplorerTaskDescriptor d : menuBarTaskDescriptors) {
            if (!d.isDoubleClickLocationEnabled()) continue;

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                launcher.launch(d);
            } finally{
                setCursor(null);
            }
        }
    }

    @Override
    public void dispose() {
        if (aboutDialog != null) aboutDialog.dispose();
    }

    /**
     * Only the user defined set changes; predefined dashboards stay listed after the menu rebuild.
     */
    void deleteDashboard(int intId) {
        userDefinedDashboardIntIds.remove(intId);
        initDashboardMenu();
    }

    /**
     * Called from outside this class once segment selection is usable; it also shows items that
     * were never added to a menu, which has no visible effect.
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

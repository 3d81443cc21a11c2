/*
 * Builds, from the parsed explorer task configuration, one descriptor per configured task plus the
 * Swing menu items for the File and Tools menus. The constructor walks the top-level items in
 * order. Plain tasks go through createExplorerTaskDescriptor and getTaskDescriptor, while
 * sub-menus recurse through the two createSubMenu overloads, which build nested JMenus. Two
 * counters shared across that walk give each descriptor its index and each menu-bar task its
 * action command, so both stay tied to positions in the resulting arrays. The arrays are filled
 * once, at the end of the constructor, and the getters only hand them out.
 */
package nl.ixvodex.fews.gui.explorer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import nl.ixvodex.fews.castor.ExplorerTaskComplexType;
import nl.ixvodex.fews.castor.ExplorerTaskComplexTypeChoice;
import nl.ixvodex.fews.castor.ExplorerTaskComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.ExplorerTaskComplexTypeChoiceSequence2;
import nl.ixvodex.fews.castor.ExplorerTaskComplexTypeChoiceSequenceChoice;
import nl.ixvodex.fews.castor.ExplorerTaskComplexTypeChoiceSequenceChoiceSequence;
import nl.ixvodex.fews.castor.ExplorerTasksComplexType;
import nl.ixvodex.fews.castor.ExplorerTasksComplexTypeItem;
import nl.ixvodex.fews.castor.ExplorerTasksSubMenuComplexType;
import nl.ixvodex.fews.castor.ExplorerTasksSubMenuComplexTypeItem;
import nl.ixvodex.fews.castor.ToolbarTaskComplexType;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginRepository;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sun.misc.Unsafe;

public class ExplorerTaskDescriptors {
    private static final Logger log = LogManager.getLogger();

    private final boolean standAlone;
    /**
     * Icon config files looked up by file name in getIcon.
     */
    private final ConfigFileSelection<IconDescriptor> iconFiles;
    private final ExplorerTaskDescriptor[] taskDescriptors;
    /**
     * Holds every task for which createMenuItem was called, in call order, so a menu item with
     * action command "n" matches element n of this array.
     */
    private final ExplorerTaskDescriptor[] menuBarTaskDescriptors;
    private final JMenuItem[] fileMenuItems;
    private final JMenuItem[] toolsMenuItems;
    private final ConfigFileSelection<DisplayInstanceDescriptor> displayConfigFiles;
    private final ConfigFile explorerConfigFile;   //used for error logging
    /**
     * Set by createMenuItem for the last task whose class name ends with RollingBarrel; stays null
     * when no such task gets a menu item.
     */
    private JMenuItem rollingBarrelMenuItem = null;
    /**
     * Accelerators of every descriptor built so far, null included; used only to detect a repeated
     * accelerator.
     */
    private final Set<String> acceleratorSet = new HashSet<String>();    //keystrokes already found
    private final Set<String> keystrokesSet = new HashSet<String>();
    /**
     * Incremented after each descriptor is built, including those inside sub-menus, so indexes
     * follow depth-first configuration order.
     */
    private int explorerTaskCount = 0; //index to give each configured explorerTask a unique id
    private int menuBarTaskCount = 0;   //like explorertaskCount but menubartask
    public ExplorerTaskDescriptors(ExplorerTasksComplexType explorerTasks,
                                   ConfigFileSelection<IconDescriptor> iconFiles,
                                   ConfigFileSelection<DisplayInstanceDescriptor> displayConfigFiles,
                                   ConfigFile explorerConfigFile, boolean standAlone) {
        // standAlone is the only argument allowed to be absent in meaning; the other four must be
        // non-null.
        Arguments.require.notNull(explorerTasks).notNull(iconFiles).notNull(displayConfigFiles).notNull(explorerConfigFile);

        this.iconFiles = iconFiles;
        this.displayConfigFiles = displayConfigFiles;
        this.explorerConfigFile = explorerConfigFile; //used for error logging
        this.standAlone = standAlone;
        ArrayList<ExplorerTaskDescriptor> tasks = new ArrayList<>();

        ArrayList<ExplorerTaskDescriptor> menuBarTasks = new ArrayList<>();
        ArrayList<JMenuItem> fileMenuItems = new ArrayList<>();
        ArrayList<JMenuItem> toolsMenuItems = new ArrayList<>();
        final int explorerTasksComplexTypeItemCount = explorerTasks.getExplorerTasksComplexTypeItemCount();
        for (int i = 0; i < explorerTasksComplexTypeItemCount; i++) {
            final ExplorerTasksComplexTypeItem item = explorerTasks.getExplorerTasksComplexTypeItem(i);
            // An item is either a sub-menu, whose entries all go to the Tools menu, or a single
            // explorer task.
            if (item.getSubMenu() != null) {
                createSubMenu(item.getSubMenu(), toolsMenuItems, tasks, menuBarTasks);
            } else {
                final ExplorerTaskDescriptor task = createExplorerTaskDescriptor(item.getExplorerTask());
                tasks.add(task);
                // Tasks without permission are still kept in taskDescriptors but get no menu
                // entry.
                if (Permissions.getInstance().hasPermission(task.getPermission())) {
                    // A task gets a menu entry when it is a menu-bar task or is not a toolbar
                    // task; for example, a task with toolbarTask true and menubarTask false gets
                    // none.
                    if (task.isMenuBarTask() || !task.isToolbarTask()) {
                        menuBarTasks.add(task);
                        // The counter is read before it is incremented, so the first menu-bar task
                        // gets action command "0", the second "1", and so on.
                        JMenuItem menuItem = createMenuItem(task, menuBarTaskCount);
                        menuBarTaskCount++;
                        // createMenuItem returns null for a separator, so a separator's slot in
                        // these lists holds null.
                        if (task.isFileMenuItem()) {
                            fileMenuItems.add(menuItem);
                        } else {
                            toolsMenuItems.add(menuItem);
                        }
                    }
                }
            }
        }

        // Copies the collected lists into the fixed arrays returned by the getters.
        this.taskDescriptors = ExplorerTaskDescriptor.clasz.newArrayFrom(tasks);
        this.menuBarTaskDescriptors = ExplorerTaskDescriptor.clasz.newArrayFrom(menuBarTasks);
        this.fileMenuItems = Clasz.jMenuItems.newArrayFrom(fileMenuItems);
        this.toolsMenuItems = Clasz.jMenuItems.newArrayFrom(toolsMenuItems);
    }

    private ExplorerTaskDescriptor createExplorerTaskDescriptor(ExplorerTaskComplexType explorerTask) {
        ExplorerTaskDescriptor explorerTaskDescriptor = getTaskDescriptor(explorerTask, explorerTaskCount, displayConfigFiles, explorerConfigFile);
        explorerTaskCount++;
        // A repeated accelerator is only logged, and only when standAlone; the task is still built
        // and returned.
        if (explorerTaskDescriptor.getAccelerator() != null && acceleratorSet.contains(explorerTaskDescriptor.getAccelerator()) && standAlone) {
            log.error("Config.Error: duplicate accelerator " + explorerTaskDescriptor.getAccelerator() + " defined for explorer task.");
        }
        // Added after the check so a first occurrence never flags itself; for example, a second
        // task with the same accelerator string is the one that gets logged.
        acceleratorSet.add(explorerTask.getAccelerator());
        return explorerTaskDescriptor;
    }

    private void createSubMenu(final ExplorerTasksSubMenuComplexType subMenu, final ArrayList<JMenuItem> menuItems, final ArrayList<ExplorerTaskDescriptor> tasks, final ArrayList<ExplorerTaskDescriptor> menuBarTasks) {
        // The top-level sub-menu is always added to the Tools list, even when it is hidden later.
        final JMenu menu = new JMenu(subMenu.getName());
        menuItems.add(menu);
        boolean hasAtLeastOneTask = false;
        final int explorerTasksSubMenuComplexTypeItemCount = subMenu.getExplorerTasksSubMenuComplexTypeItemCount();
        for (int i = 0; i < explorerTasksSubMenuComplexTypeItemCount; i++) {
            final boolean hasTask = createSubMenu(subMenu.getExplorerTasksSubMenuComplexTypeItem(i), menu, tasks, menuBarTasks);
            // Any child that added a visible task keeps this menu visible.
            hasAtLeastOneTask |= hasTask;
        }
        // An empty sub-menu is hidden rather than removed, so the item list keeps its position.
        if (!hasAtLeastOneTask) {
            menu.setVisible(false);
        }
    }

    /**
     * Returns true only when this item, or something nested below it, added a real menu item;
     * separators and tasks filtered out by permission return false.
     */
    private boolean createSubMenu(final ExplorerTasksSubMenuComplexTypeItem item, final JMenu menu, final ArrayList<ExplorerTaskDescriptor> tasks, final ArrayList<ExplorerTaskDescriptor> menuBarTasks) {
        if (item.getSubMenu() == null) {
            final ExplorerTaskDescriptor task = createExplorerTaskDescriptor(item.getExplorerTask());
            // These checks throw and abort the whole constructor on invalid sub-menu
            // configuration.
            if (task.isFileMenuItem()) {
                throw new UnsupportedOperationException("explorerTask '" + item.getExplorerTask().getName() + "':  <menu>file</menu> is not allowed within subMenu !");
            }
            if (!task.isMenuBarTask()) {
                throw new UnsupportedOperationException("explorerTask '" + item.getExplorerTask().getName() + "':  <menubarTask>true</menubarTask> must be configured within subMenu !");
            }
            if (task.isToolbarTask() && task.isSeparator()) {
                throw new UnsupportedOperationException(menu.getText() + " sub-menu:  <toolbarTask>true</toolbarTask> is not allowed for separators within subMenu !");
            }
            // Added to the task list before the permission check, so every configured task keeps
            // its index slot.
            tasks.add(task);
            if (!Permissions.getInstance().hasPermission(task.getPermission())) {
                return false;
            }
            if (!task.isMenuBarTask() && task.isToolbarTask()) {
                return false;
            }
            menuBarTasks.add(task);
            final JMenuItem menuItem = createMenuItem(task, menuBarTaskCount);
            menuBarTaskCount++;
            // A null item means a separator; it adds a separator but does not make the menu count
            // as having a task.
            if (menuItem == null) {
                menu.addSeparator();
                return false;
            }
            menu.add(menuItem);
            return true;
        } else {
            final ExplorerTasksSubMenuComplexType itemSubMenu = item.getSubMenu();
            final JMenu subSubMenu = new JMenu(itemSubMenu.getName());
            boolean hasAtLeastOneTask = false;
            final int explorerTasksSubMenuComplexTypeItemCount = itemSubMenu.getExplorerTasksSubMenuComplexTypeItemCount();
            for (int i = 0; i < explorerTasksSubMenuComplexTypeItemCount; i++) {
                final boolean hasTask = createSubMenu(itemSubMenu.getExplorerTasksSubMenuComplexTypeItem(i), subSubMenu, tasks, menuBarTasks);
                hasAtLeastOneTask |= hasTask;
            }
            // The nested menu is attached even when empty, then hidden, and its result is passed
            // up so parents can hide too.
            menu.add(subSubMenu);
            if (!hasAtLeastOneTask) {
                subSubMenu.setVisible(false);
            }
            return hasAtLeastOneTask;
        }
    }

    /**
     * The stored array itself is returned, so callers share it.
     */
    public ExplorerTaskDescriptor[] getExplorerTaskDescriptors() {
        return taskDescriptors;
    }

    public ExplorerTaskDescriptor[] getMenuBarExplorerTaskDescriptors() {
        return menuBarTaskDescriptors;
    }

    public JMenuItem[] getFileMenuItems() {
        return fileMenuItems;
    }

    public JMenuItem[] getToolsMenuItems() {
        return toolsMenuItems;
    }

    public JMenuItem getRollingBarrelMenuItem() {
        return rollingBarrelMenuItem;
    }

    /**
     * Maps one configured task onto a new descriptor. Shared fields are copied first, then exactly
     * one of four branches fills the content: a display config file, a predefined display, a task
     * class, executable or URL sequence, or a plugin panel in the final else branch.
     */
    private ExplorerTaskDescriptor getTaskDescriptor(ExplorerTaskComplexType explorerTaskComplexType,
                                                     int explorerTaskCount,
                                                     ConfigFileSelection<DisplayInstanceDescriptor> displayConfigFiles,
                                                     ConfigFile explorerConfigFile) {
        ExplorerTaskDescriptor task = new ExplorerTaskDescriptor();
        task.setIndex(explorerTaskCount);
        task.setText(explorerTaskComplexType.getName());
        task.setMenuBarTask(explorerTaskComplexType.getMenubarTask());
        ToolbarTaskComplexType toolbarTaskType = explorerTaskComplexType.getToolbarTask();
        // A toolbar task only when the element is present and its content is true.
        task.setToolbarTask(toolbarTaskType != null && toolbarTaskType.getContent());
        if (toolbarTaskType != null && toolbarTaskType.getButtonType() != null) {
            task.setButtonType(toolbarTaskType.getButtonType().toString());
        }
        if (explorerTaskComplexType.getMenu() != null) {
            task.setMenu(explorerTaskComplexType.getMenu());
        }
        final String mnemonic = explorerTaskComplexType.getMnemonic();
        // Only the first character is used; a null or blank mnemonic leaves the descriptor's
        // default.
        if (mnemonic != null && !mnemonic.trim().isEmpty()) {
            task.setMnemonic(mnemonic.charAt(0));
        }
        task.setAccelerator(explorerTaskComplexType.getAccelerator());
        task.setDoubleClickLocationEnabled(explorerTaskComplexType.getDoubleClickLocationEnabled());
        // Requires the value to be present and true.
        task.setAllowMultipleInstances(explorerTaskComplexType.hasAllowMultipleInstances() && explorerTaskComplexType.getAllowMultipleInstances());
        task.setIcon(getIcon(explorerTaskComplexType.getIconFile()));
        ExplorerTaskComplexTypeChoice explorerTaskComplexTypeChoice = explorerTaskComplexType.getExplorerTaskComplexTypeChoice();
        String displayFileName = explorerTaskComplexTypeChoice.getDisplayConfigFileName();
        boolean loadAtStartup = explorerTaskComplexType.getLoadAtStartup();
        if (displayFileName != null) {
            ConfigFile displayFile = displayConfigFiles.get(displayFileName);
            // A missing display file is only logged; the name is still stored on the descriptor.
            if (displayFile == null) {
                log.error("Config.Error: Specified config file " + displayFileName + " for explorer task "
                        + explorerTaskComplexType.getName() + " not found\n" + explorerConfigFile);
            }
            task.setDisplayConfigFileName(displayFileName);
            try {
                // When the user setting guiReinitialized is true, a task whose display file uses
                // the waterCoachDisplay.xsd schema is loaded at startup even if not configured to.
                if (!loadAtStartup && UserSettings.getBoolean("WaterCoach", "guiReinitialized", false)) {
                    if (displayFile != null && TextUtils.equals(displayFile.getSchemaName(), "waterCoachDisplay.xsd")) {
                        loadAtStartup = true;
                    }
                }
            } catch (Exception e) {
                // Any failure reading the user setting is rethrown unchecked.
                throw new RuntimeException(e);
            }
        } else if (explorerTaskComplexTypeChoice.getPredefinedDisplay() != null) {
            // The predefined display name is resolved to a plugin class; an unknown name throws.
            Class predefinedPlugin = FewsExplorerPluginRepository.getPredefinedPlugin(explorerTaskComplexTypeChoice.getPredefinedDisplay().toString());
            if (predefinedPlugin == null) {
                throw new RuntimeException("explorer.xsd error, unknown predefined display " + explorerTaskComplexTypeChoice.getPredefinedDisplay());
            }
            task.setClassName(predefinedPlugin.getName());
        } else if (explorerTaskComplexTypeChoice.getExplorerTaskComplexTypeChoiceSequence() != null) {
            ExplorerTaskComplexTypeChoiceSequence sequence = explorerTaskComplexTypeChoice.getExplorerTaskComplexTypeChoiceSequence();
            ExplorerTaskComplexTypeChoiceSequenceChoice choice = sequence.getExplorerTaskComplexTypeChoiceSequenceChoice();
            ExplorerTaskComplexTypeChoiceSequenceChoiceSequence typeSequence = choice.getExplorerTaskComplexTypeChoiceSequenceChoiceSequence();
            if (typeSequence != null) {
                // Any occurrence of ShortcutsThumbnailsDialog in the class name is replaced by
                // ThumbnailsDialog.
                String name = typeSequence.getTaskClass().replace("ShortcutsThumbnailsDialog", "ThumbnailsDialog");
                task.setClassName(name);
                if (typeSequence.getBinDir() != null) {
                    File binDir = new File(typeSequence.getBinDir());
                    task.setBinDir(binDir);
                    // The jars in the bin dir are put on the class path right away, while the
                    // descriptor is built.
                    addBinDirToClassPath(binDir);
                }
            }
            if (choice.getTaskExe() != null) {
                task.setExe(new File(choice.getTaskExe()));
            }
            // A separator is marked only by the presence of its element.
            task.setSeparator(choice.getSeparator() != null);
            task.setUrl(choice.getTaskUrl());
            if (sequence.getWorkDir() != null) {
                task.setWorkDir(new File(sequence.getWorkDir()));
            }
            if (sequence.getArguments() != null) {
                // Arguments are split at spaces, with the double quote given as the quote
                // character.
                task.setParameters(TextUtils.split(sequence.getArguments(), ' ', '"'));
            }
        } else {
            // Remaining case: a plugin panel built by a factory method.
            ExplorerTaskComplexTypeChoiceSequence2 sequence2 = explorerTaskComplexTypeChoice.getExplorerTaskComplexTypeChoiceSequence2();
            if (sequence2.getPluginPanelFactoryMethodArguments() != null) {
                task.setPluginPanelFactoryMethodArguments(TextUtils.split(sequence2.getPluginPanelFactoryMethodArguments(), ' ', '"'));
            }
            task.setPluginPanelBinDir(sequence2.getPluginPanelBinDir());
            task.setPluginPanelClass(sequence2.getPluginPanelClass());
            task.setPluginPanelFactoryMethod(sequence2.getPluginPanelFactoryMethod());
        }
        task.setPermission(explorerTaskComplexType.getPermission());
        task.setLoadOnStartup(loadAtStartup);
        task.setToolWindow(explorerTaskComplexType.getToolWindow());
        // For a class name ending in WebBrowserDisplay, allowMultipleInstances is logged as a
        // config error and forced back to false.
        if (task.isAllowMultipleInstances() && task.getClassName() != null && task.getClassName().endsWith("WebBrowserDisplay")){
            log.error("Config.Error: Invalid configuration of Web Browser Display in explorer.xml, the allowMultipleInstances option is not supported for this display type.");
            task.setAllowMultipleInstances(false);
        }
        return task;
    }

    /**
     * Adds every jar in binDir to the system class loader's URL path by writing into that loader's
     * private fields.
     */
    private static void addBinDirToClassPath(File binDir) {
        File[] files = binDir.listFiles(FileUtils.getExtFilter("jar"));
        // listFiles gives null when the directory does not exist or cannot be read; nothing is
        // added then.
        if (files == null) {
            log.error(binDir + " not exists");
            return;
        }
        try {
            // The Unsafe instance is read from its private static field.
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            Unsafe unsafe = (Unsafe) field.get(null);

            ClassLoader cl = ClassLoader.getSystemClassLoader();

            // The loader's ucp field is read through Unsafe by field offset instead of Field.get,
            // so it needs no setAccessible call.
            Field ucpField = cl.getClass().getDeclaredField("ucp");
            long ucpFieldOffset = unsafe.objectFieldOffset(ucpField);
            Object ucpObject = unsafe.getObject(cl, ucpFieldOffset);

            Field unopenedUrlsField = ucpObject.getClass().getDeclaredField("unopenedUrls");
            long unopenedUrlsFieldOffset = unsafe.objectFieldOffset(unopenedUrlsField);
            ArrayDeque urlsArrayDeque = (ArrayDeque) unsafe.getObject(ucpObject, unopenedUrlsFieldOffset);

            Field pathField = ucpObject.getClass().getDeclaredField("path");
            long pathFieldOffset = unsafe.objectFieldOffset(pathField);
            ArrayList urlPathArrayList = (ArrayList) unsafe.getObject(ucpObject, pathFieldOffset);

            // Both collections are changed while holding the deque's monitor.
            synchronized (urlsArrayDeque) {
                for (File url : files) {
                    URL classpathUrl = url.toURI().toURL();
                    // Jars already on the path are skipped, so repeated calls for the same
                    // directory add nothing.
                    if (!urlPathArrayList.contains(classpathUrl)) {
                        urlsArrayDeque.addLast(classpathUrl);
                        urlPathArrayList.add(classpathUrl);
                    }
                }
            }
        } catch (Exception ex) {
            log.error(ex);
        }
    }

    /**
     * Builds the menu item for one task, using taskId as its action command.
     */
    private JMenuItem createMenuItem(ExplorerTaskDescriptor explorerTaskDescriptor, int taskId) {
        // Separators get no item; callers treat null as a separator.
        if (explorerTaskDescriptor.isSeparator()) return null;
        // A RollingBarrel task gets no action command and is remembered in rollingBarrelMenuItem.
        if (explorerTaskDescriptor.getClassName() != null && explorerTaskDescriptor.getClassName().endsWith("RollingBarrel")) {
            rollingBarrelMenuItem = new JMenuItem();
            rollingBarrelMenuItem.setText(explorerTaskDescriptor.getText());
            rollingBarrelMenuItem.setMnemonic(explorerTaskDescriptor.getMnemonic());
            if (explorerTaskDescriptor.getAccelerator() != null)
                rollingBarrelMenuItem.setAccelerator(KeyStroke.getKeyStroke(explorerTaskDescriptor.getAccelerator()));
            // Visible only when it is a menu-bar task and the application is standAlone.
            rollingBarrelMenuItem.setVisible(explorerTaskDescriptor.isMenuBarTask() && standAlone);
            return rollingBarrelMenuItem;
        } else {
            JMenuItem menuItem = new JMenuItem();
            String actionCommand = String.valueOf(taskId);
            menuItem.setActionCommand(actionCommand);
            menuItem.setText(explorerTaskDescriptor.getText());
            menuItem.setMnemonic(explorerTaskDescriptor.getMnemonic());
            if (explorerTaskDescriptor.getAccelerator() != null)
                menuItem.setAccelerator(KeyStroke.getKeyStroke(explorerTaskDescriptor.getAccelerator()));
            // Non-menu-bar tasks still get an item, but it is hidden.
            menuItem.setVisible(explorerTaskDescriptor.isMenuBarTask());
            menuItem.setIcon(FewsIcons.getIcon("invisible.gif"));
            return menuItem;
        }
    }

    /**
     * Loads an icon by config file name; returns null on a null name, an unknown name or any read
     * failure.
     */
    public Icon getIcon(String iconFileName) {
        if (iconFileName == null) {
            return null;
        }
        ConfigFile iconConfigFile = iconFiles.get(iconFileName);
        if (iconConfigFile == null) {
            // No warning is logged for an empty name or for a name that is just two double quotes.
            if (!iconFileName.isEmpty() && !iconFileName.equals("\"\"")) {
                log.warn("FewsExplorer.Warn: Can not find " + iconFileName);
            }
            return null;
        }
        try {
            // The stream is closed by try-with-resources whether or not the icon loads.
            try (InputStream inputStream = iconConfigFile.createInputStream()) {
                return IconUtils.createIcon(inputStream, iconFileName);
            }
        } catch (Exception e) {
            log.error("FewsExplorer.Error: %s", e);
            return null;
        }
    }

    /**
     * Checks every task descriptor, not only menu-bar ones, and logs one warning for each
     * accelerator already registered in KeyStrokes; nothing is changed.
     */
    public void logKeystrokesConfiguredInExplorerTasksUsedElsewhere() {
        // log in case a keystroke is already used elsewhere in the application
        for (ExplorerTaskDescriptor menuBarExplorerTaskDescriptor : taskDescriptors) {
            if (menuBarExplorerTaskDescriptor.getAccelerator() != null) {
                if (KeyStrokes.contains(KeyStroke.getKeyStroke(menuBarExplorerTaskDescriptor.getAccelerator()))) {
                    log.warn("Config.Warn: an accelerator keystroke (%s) is defined in explorer.xml which is already used for some other purpose. This means that it may not work in all displays.",
                            menuBarExplorerTaskDescriptor.getAccelerator());
                }
            }
        }
    }
}

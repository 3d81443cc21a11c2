/*
 * Turns the parsed explorer task configuration into ExplorerTaskDescriptor objects and the Swing
 * menu items that open them. The constructor walks the top-level items in order. Plain tasks
 * become descriptors and, when the user has permission, become file or tools menu items. Sub-menus
 * recurse through the two createSubMenu overloads into nested JMenus. Two counters number the
 * descriptors: one for all tasks and one for menu bar tasks. A shared accelerator set is used to
 * report duplicate key strokes. The resulting arrays are fixed once the constructor returns, and
 * the getters hand them out directly.
 */
package nl.ixvodex.fews.gui.explorer;

import java.io.File;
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
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginRepository;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.ReflectionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Fews Explorer Panels can be configured in explorer.xml.
 * All panels are encapsulated in an ExplorerTaskDescriptor.
 */
public final class ExplorerTaskDescriptors {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Decides whether duplicate accelerators are logged and whether the rolling barrel menu item
	 * is shown.
	 */
	private final boolean standAlone;
	private final ConfigFileSelection<Type.Icons> iconFiles;
	private final ExplorerTaskDescriptor[] taskDescriptors;
	private final ExplorerTaskDescriptor[] menuBarTaskDescriptors;
	private final JMenuItem[] fileMenuItems;
	private final JMenuItem[] toolsMenuItems;
	private final ConfigFileSelection<Type.Displays> displayConfigFiles;
	private final ConfigFile explorerConfigFile;
	/**
	 * Set by createMenuItem to the item of the last menu bar task whose class name ends with
	 * RollingBarrel; stays null if there is no such task.
	 */
	private JMenuItem rollingBarrelMenuItem = null;
	/**
	 * Holds the accelerators of every descriptor built so far, including those in sub-menus, so a
	 * repeat can be detected; a null accelerator is stored as well.
	 */
	private final Set<KeyStroke> acceleratorSet = new HashSet<>();
	/**
	 * Next descriptor index; because each descriptor is added right after it is built, its index
	 * equals its position in taskDescriptors.
	 */
	private int explorerTaskCount = 0;
	/**
	 * Next menu action command; it is incremented in step with additions to
	 * menuBarTaskDescriptors, so a command of "3" names element 3 of that array.
	 */
	private int menuBarTaskCount = 0;

	public ExplorerTaskDescriptors(ExplorerTasksComplexType explorerTasks, ConfigFileSelection<Type.Icons> iconFiles, ConfigFileSelection<Type.Displays> displayConfigFiles,
		ConfigFile explorerConfigFile, boolean standAlone) {
		// All four sources are required; standAlone only changes logging and rolling barrel
		// visibility.
		Arguments.require.notNull(explorerTasks).notNull(iconFiles).notNull(displayConfigFiles).notNull(explorerConfigFile);
		this.iconFiles = iconFiles;
		this.displayConfigFiles = displayConfigFiles;
		this.explorerConfigFile = explorerConfigFile;
		this.standAlone = standAlone;

		ArrayList<ExplorerTaskDescriptor> taskDescriptors = new ArrayList<>();
		ArrayList<ExplorerTaskDescriptor> menuBarTaskDescriptors = new ArrayList<>();
		ArrayList<JMenuItem> fileMenuItems = new ArrayList<>();
		ArrayList<JMenuItem> toolsMenuItems = new ArrayList<>();
		for (int i = 0; i < explorerTasks.getExplorerTasksComplexTypeItemCount(); i++) {
			ExplorerTasksComplexTypeItem explorerTask = explorerTasks.getExplorerTasksComplexTypeItem(i);
			// Sub-menus always land in the tools menu, never the file menu.
			if (explorerTask.getSubMenu() != null) {
				createSubMenu(explorerTask.getSubMenu(), toolsMenuItems, taskDescriptors, menuBarTaskDescriptors);
			} else {
				ExplorerTaskDescriptor taskDescriptor = createExplorerTaskDescriptor(explorerTask.getExplorerTask());
				taskDescriptors.add(taskDescriptor);
				// A task reaches the menu bar when the user has its permission and it is either
				// marked menubarTask or is not a toolbar task; for example, a task with
				// toolbarTask true and menubarTask false is kept only in taskDescriptors.
				if (Permissions.getInstance().hasPermission(taskDescriptor.getPermission())
					&& (taskDescriptor.isMenuBarTask() || !taskDescriptor.isToolbarTask())) {
					menuBarTaskDescriptors.add(taskDescriptor);
					// A separator yields a null item, which is still added, so the item arrays can
					// contain null entries at separator positions.
					JMenuItem menuItem = createMenuItem(taskDescriptor, menuBarTaskCount);
					menuBarTaskCount++;
					if (taskDescriptor.isFileMenuItem()) {
						fileMenuItems.add(menuItem);
					} else {
						toolsMenuItems.add(menuItem);
					}
				}
			}
		}
		this.taskDescriptors = ExplorerTaskDescriptor.clasz.newArrayFrom(taskDescriptors);
		this.menuBarTaskDescriptors = ExplorerTaskDescriptor.clasz.newArrayFrom(menuBarTaskDescriptors);
		this.fileMenuItems = Clasz.jMenuItems.newArrayFrom(fileMenuItems);
		this.toolsMenuItems = Clasz.jMenuItems.newArrayFrom(toolsMenuItems);
	}

	private ExplorerTaskDescriptor createExplorerTaskDescriptor(ExplorerTaskComplexType explorerTask) {
		// Descriptors are numbered in configuration order, with sub-menu tasks numbered where they
		// are met during the recursive walk.
		ExplorerTaskDescriptor descriptor = getTaskDescriptor(explorerTask, explorerTaskCount, displayConfigFiles, explorerConfigFile);
		explorerTaskCount++;

		if (descriptor.getAccelerator() != null) {
			if (acceleratorSet.contains(descriptor.getAccelerator())) {
				if (standAlone) {
					log.error("Config.Error: duplicate accelerator " + descriptor.getAccelerator() + " defined for explorer task.");
				}
			}
		}
		// The duplicate check must come before this add, otherwise every accelerator would match
		// itself.
		acceleratorSet.add(descriptor.getAccelerator());
		return descriptor;
	}

	private void createSubMenu(ExplorerTasksSubMenuComplexType subMenu, ArrayList<JMenuItem> toolsMenuItems, ArrayList<ExplorerTaskDescriptor> taskDescriptors,
		ArrayList<ExplorerTaskDescriptor> menuBarTaskDescriptors) {
		// The sub-menu is added to the tools list before its children are built, so it keeps its
		// place even when it ends up hidden.
		JMenu menu = new JMenu(subMenu.getName());
		toolsMenuItems.add(menu);
		boolean hasVisibleItem = false;
		for (int i = 0, explorerTasksSubMenuComplexTypeItemCount = subMenu.getExplorerTasksSubMenuComplexTypeItemCount(); i < explorerTasksSubMenuComplexTypeItemCount;
			 i++) {
			if (createSubMenu(subMenu.getExplorerTasksSubMenuComplexTypeItem(i), menu, taskDescriptors, menuBarTaskDescriptors)) {
				hasVisibleItem = true;
			}
		}
		// A sub-menu with no permitted, non-separator entry is hidden rather than removed.
		if (!hasVisibleItem) {
			menu.setVisible(false);
		}
	}

	private boolean createSubMenu(ExplorerTasksSubMenuComplexTypeItem explorerTask, JMenu menu, ArrayList<ExplorerTaskDescriptor> taskDescriptors,
		ArrayList<ExplorerTaskDescriptor> menuBarTaskDescriptors) {
		// A leaf entry must be a menu bar task outside the file menu, and it must not be a toolbar
		// separator; any violation throws and aborts the whole construction.
		if (explorerTask.getSubMenu() == null) {
			ExplorerTaskDescriptor taskDescriptor = createExplorerTaskDescriptor(explorerTask.getExplorerTask());
			if (taskDescriptor.isFileMenuItem()) {
				throw new UnsupportedOperationException("explorerTask '" + explorerTask.getExplorerTask().getName() + "':  <menu>file</menu> is not allowed within subMenu !");
			}
			if (!taskDescriptor.isMenuBarTask()) {
				throw new UnsupportedOperationException("explorerTask '" + explorerTask.getExplorerTask().getName()
					+ "':  <menubarTask>true</menubarTask> must be configured within subMenu !");
			}
			if (taskDescriptor.isToolbarTask() && taskDescriptor.isSeparator()) {
				throw new UnsupportedOperationException(menu.getText() + " sub-menu:  <toolbarTask>true</toolbarTask> is not allowed for separators within subMenu !");
			}
			// The descriptor is recorded before the permission check, so tasks the user may not
			// open are still available through getExplorerTaskDescriptors.
			taskDescriptors.add(taskDescriptor);
			String permission = taskDescriptor.getPermission();
			// A task without permission does not count as a visible entry, so a sub-menu made only
			// of such tasks is hidden.
			if (!Permissions.getInstance().hasPermission(permission)) {
				return false;
			}
			if (!taskDescriptor.isMenuBarTask() && taskDescriptor.isToolbarTask()) {
				return false;
			}
			menuBarTaskDescriptors.add(taskDescriptor);
			// The action command is the position this descriptor just took in
			// menuBarTaskDescriptors.
			JMenuItem menuItem = createMenuItem(taskDescriptor, menuBarTaskCount);
			menuBarTaskCount++;
			// Separators are drawn in the menu but report false, so a sub-menu holding only
			// separators stays hidden.
			if (menuItem == null) {
				menu.addSeparator();
				return false;
			}
			menu.add(menuItem);
			return true;
		} else {
			// A nested sub-menu recurses with itself as the target and reports visible only if
			// some descendant is visible.
			ExplorerTasksSubMenuComplexType subMenu = explorerTask.getSubMenu();
			JMenu menu2 = new JMenu(subMenu.getName());
			boolean hasVisibleItem = false;
			for (int i = 0, explorerTasksSubMenuComplexTypeItemCount = subMenu.getExplorerTasksSubMenuComplexTypeItemCount(); i < explorerTasksSubMenuComplexTypeItemCount;
				 i++) {
				if (createSubMenu(subMenu.getExplorerTasksSubMenuComplexTypeItem(i), menu2, taskDescriptors, menuBarTaskDescriptors)) {
					hasVisibleItem = true;
				}
			}
			// The child menu is always attached, even when it is hidden.
			menu.add(menu2);
			if (!hasVisibleItem) {
				menu2.setVisible(false);
			}
			return hasVisibleItem;
		}
	}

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
	 * Copies the display-independent settings from the configuration first, then fills the class,
	 * file or plugin fields from whichever choice branch is present, and finally applies
	 * permission, startup and tool-window flags and the web browser restriction.
	 */
	private ExplorerTaskDescriptor getTaskDescriptor(ExplorerTaskComplexType task, int index, ConfigFileSelection<Type.Displays> configFiles,
		ConfigFile explorerConfigFile) {
		ExplorerTaskDescriptor descriptor = new ExplorerTaskDescriptor();
		descriptor.setIndex(index);
		descriptor.setText(task.getName());
		descriptor.setMenuBarTask(task.getMenubarTask());
		ToolbarTaskComplexType toolbarTask = task.getToolbarTask();
		// A missing toolbarTask element means the task is not a toolbar task.
		descriptor.setToolbarTask(toolbarTask != null && toolbarTask.getContent());
		if (toolbarTask != null && toolbarTask.getButtonType() != null) {
			descriptor.setButtonType(toolbarTask.getButtonType().toString());
		}
		if (task.getMenu() != null) {
			descriptor.setMenu(task.getMenu());
		}
		String mnemonic = task.getMnemonic();
		// Only the first character of the configured string is used as the mnemonic; a blank or
		// missing value leaves the descriptor's default.
		if (mnemonic != null && !mnemonic.trim().isEmpty()) {
			descriptor.setMnemonic(mnemonic.charAt(0));
		}
		String accelerator = task.getAccelerator();
		// KeyStroke.getKeyStroke returns null for text it cannot parse, such as "foo"; the error
		// is logged and the descriptor gets no accelerator.
		KeyStroke key = accelerator == null ? null : KeyStroke.getKeyStroke(accelerator);
		if (key == null && accelerator != null) {
			log.error("Config.Error: Invalid accelerator %s%n%s", accelerator, explorerConfigFile);
		}
		descriptor.setAccelerator(key);
		descriptor.setDoubleClickLocationEnabled(task.getDoubleClickLocationEnabled());
		descriptor.setAllowMultipleInstances(task.hasAllowMultipleInstances() && task.getAllowMultipleInstances());
		descriptor.setIcon(getIcon(task.getIconFile()));

		// The branches below are tried in a fixed order: display config file, then predefined
		// display, then class/exe/url sequence, then plugin panel sequence as the fallback.
		ExplorerTaskComplexTypeChoice task_choice = task.getExplorerTaskComplexTypeChoice();
		String displayConfigFileName = task_choice.getDisplayConfigFileName();
		boolean loadAtStartup = task.getLoadAtStartup();
		if (displayConfigFileName != null) {
			ConfigFile displayConfigFile = configFiles.get(displayConfigFileName);
			// A missing display config file is only logged; its name is still stored on the
			// descriptor.
			if (displayConfigFile == null) {
				log.error("Config.Error: Specified config file " + displayConfigFileName + " for explorer task " + task.getName() + " not found\n" + explorerConfigFile);
			}
			descriptor.setDisplayConfigFileName(displayConfigFileName);
			try {
				// When the user setting WaterCoach/guiReinitialized is true, a task backed by a
				// waterCoachDisplay.xsd display is forced to load at startup even if the
				// configuration says otherwise.
				if (!loadAtStartup && UserSettings.getBoolean("WaterCoach", "guiReinitialized", false)) {
					if (displayConfigFile != null && TextUtils.equals(displayConfigFile.getSchemaName(), "waterCoachDisplay.xsd")) {
						loadAtStartup = true;
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} else if (task_choice.getPredefinedDisplay() != null) {
			// The predefined display name is resolved to a plugin class, and an unknown name is a
			// fatal configuration error.
			Class<?> plugin = FewsExplorerPluginRepository.getPredefinedPlugin(task_choice.getPredefinedDisplay().toString());
			if (plugin == null) {
				throw new RuntimeException("explorer.xsd error, unknown predefined display " + task_choice.getPredefinedDisplay());
			}
			descriptor.setClassName(plugin.getName());
		} else if (task_choice.getExplorerTaskComplexTypeChoiceSequence() != null) {
			ExplorerTaskComplexTypeChoiceSequence sequence = task_choice.getExplorerTaskComplexTypeChoiceSequence();
			ExplorerTaskComplexTypeChoiceSequenceChoice choice = sequence.getExplorerTaskComplexTypeChoiceSequenceChoice();
			ExplorerTaskComplexTypeChoiceSequenceChoiceSequence choiceSequence = choice.getExplorerTaskComplexTypeChoiceSequenceChoiceSequence();
			if (choiceSequence != null) {
				// Any occurrence of ShortcutsThumbnailsDialog in the class name is rewritten, so
				// "a.ShortcutsThumbnailsDialog" becomes "a.ThumbnailsDialog".
				String className = choiceSequence.getTaskClass().replace("ShortcutsThumbnailsDialog", "ThumbnailsDialog");
				//disallow opening the TimeSeriesTableViewer plugin as an explorer plugin
				if (className.equals("nl.ixvodex.fews.gui.plugin.timeseriestableviewer.TimeSeriesTableViewer")) {
					className = "nl.ixvodex.fews.gui.plugin.timeserieslister.TimeSeriesListerPanel";
				}
				descriptor.setClassName(className);
				// The jars in a configured bin dir are put on the system class path right away,
				// before the class is ever loaded.
				if (choiceSequence.getBinDir() != null) {
					File binDir = new File(choiceSequence.getBinDir());
					descriptor.setBinDir(binDir);
					addBinDirToClassPath(binDir);
				}
			}
			if (choice.getTaskExe() != null) {
				descriptor.setExe(new File(choice.getTaskExe()));
			}
			// The mere presence of the separator element marks the task as a separator, whatever
			// its content.
			descriptor.setSeparator(choice.getSeparator() != null);
			descriptor.setUrl(choice.getTaskUrl());
			if (sequence.getWorkDir() != null) {
				descriptor.setWorkDir(new File(sequence.getWorkDir()));
			}
			if (sequence.getArguments() != null) {
				// Arguments are split on spaces, with the double quote passed as the quote
				// character.
				descriptor.setParameters(TextUtils.split(sequence.getArguments(), ' ', '"'));
			}
		} else {
			ExplorerTaskComplexTypeChoiceSequence2 sequence2 = task_choice.getExplorerTaskComplexTypeChoiceSequence2();
			// The argument list takes precedence over the single factory method argument when both
			// are configured.
			if (sequence2.getPluginPanelFactoryMethodArguments() != null) {
				descriptor.setPluginPanelFactoryMethodArguments(TextUtils.split(sequence2.getPluginPanelFactoryMethodArguments(), ' ', '"'));
			} else if (sequence2.getPluginPanelFactoryMethodArgument() != null) {
				descriptor.setPluginPanelFactoryMethodArguments(sequence2.getPluginPanelFactoryMethodArgument());
			}
			descriptor.setPluginPanelBinDir(sequence2.getPluginPanelBinDir());
			descriptor.setPluginPanelClass(sequence2.getPluginPanelClass());
			descriptor.setPluginPanelFactoryMethod(sequence2.getPluginPanelFactoryMethod());
		}
		descriptor.setPermission(task.getPermission());
		descriptor.setLoadOnStartup(loadAtStartup);
		descriptor.setToolWindow(task.getToolWindow());

		// Web browser displays are limited to one instance; the configured option is overridden
		// after logging an error.
		if (descriptor.isAllowMultipleInstances()) {
			if (descriptor.getClassName() != null && descriptor.getClassName().endsWith("WebBrowserDisplay")) {
				log.error("Config.Error: Invalid configuration of Web Browser Display in explorer.xml, the allowMultipleInstances option is not supported for this display type.");
				descriptor.setAllowMultipleInstances(false);
			}
		}
		return descriptor;
	}

	/**
	 * Adds the jar files in the bin dir to the system class loader's class path via reflection.
	 */
	private static void addBinDirToClassPath(File binDir) {
		// listFiles returns null when the directory does not exist or cannot be read, and that
		// case is logged and skipped.
		File[] jarFiles = binDir.listFiles(FileUtils.getExtFilter("jar"));
		if (jarFiles == null) {
			log.error(binDir + " not exists");
			return;
		}

		try {
			// Reaches into the JDK's built-in class loader to get its URLClassPath, then its path
			// list and its queue of URLs not yet opened.
			Object ucp = ReflectionUtils.get(ClassLoader.getSystemClassLoader(), Class.forName("jdk.internal.loader.BuiltinClassLoader").getDeclaredField("ucp"));
			Class<?> urlClassPathClass = Class.forName("jdk.internal.loader.URLClassPath");
			ArrayList<URL> path = (ArrayList<URL>) ReflectionUtils.get(ucp, urlClassPathClass.getDeclaredField("path"));
			ArrayDeque<URL> unopenedUrls = (ArrayDeque<URL>) ReflectionUtils.get(ucp, urlClassPathClass.getDeclaredField("unopenedUrls"));
			// Each new jar is added to both the lookup list and the queue under the queue's lock,
			// so the loader sees both changes together.
			synchronized (unopenedUrls) {
				for (File jarFile : jarFiles) {
					URL url = jarFile.toURI().toURL();
					// A jar already on the path is skipped, so the same bin dir configured for
					// several tasks adds each jar only once.
					if (!path.contains(url)) {
						unopenedUrls.addLast(url);
						path.add(url);
					}
				}
			}
		} catch (Exception e) {
			// Any reflection failure is only logged, leaving the class path unchanged.
			log.error(e);
		}
	}

	private JMenuItem createMenuItem(ExplorerTaskDescriptor descriptor, int index) {
		// Null signals a separator to both callers.
		if (descriptor.isSeparator()) {
			return null;
		}
		// The rolling barrel item gets no action command, and it is visible only in stand-alone
		// mode and when configured as a menu bar task.
		if (descriptor.getClassName() != null && descriptor.getClassName().endsWith("RollingBarrel")) {
			rollingBarrelMenuItem = new JMenuItem();
			rollingBarrelMenuItem.setText(descriptor.getText());
			rollingBarrelMenuItem.setMnemonic(descriptor.getMnemonic());
			if (descriptor.getAccelerator() != null) {
				rollingBarrelMenuItem.setAccelerator(descriptor.getAccelerator());
			}
			rollingBarrelMenuItem.setVisible(descriptor.isMenuBarTask() && standAlone);
			return rollingBarrelMenuItem;
		}
		// The index becomes the action command, which identifies the descriptor when the item
		// fires.
		String actionCommand = String.valueOf(index);
		JMenuItem menuItem = new JMenuItem();
		menuItem.setActionCommand(actionCommand);
		menuItem.setText(descriptor.getText());
		menuItem.setMnemonic(descriptor.getMnemonic());
		if (descriptor.getAccelerator() != null) {
			menuItem.setAccelerator(descriptor.getAccelerator());
		}
		menuItem.setVisible(descriptor.isMenuBarTask());
		return menuItem;
	}

	public Icon getIcon(String iconFileName) {
		// A null name means no icon is configured, and null is returned without logging.
		if (iconFileName == null) {
			return null;
		}
		ConfigFile iconFile = iconFiles.get(iconFileName);
		if (iconFile == null) {
			// An empty name or a literal pair of quote characters counts as deliberately blank and
			// is not warned about.
			if (!iconFileName.isEmpty() && !iconFileName.equals("\"\"")) {
				log.warn("FewsExplorer.Warn: Can not find " + iconFileName);
			}
			return null;
		}
		// The stream is closed by try-with-resources, and any read or decode error is logged and
		// results in null.
		try (FastBufferedInputStream iconStream = iconFile.createInputStream()) {
			return IconUtils.createIcon(iconStream, iconFileName);
		} catch (Exception e) {
			log.error("FewsExplorer.Error: %s", e);
		}
		return null;
	}

	/**
	 * Only warns about each descriptor accelerator that KeyStrokes already reports as used;
	 * nothing is changed.
	 */
	public void logKeystrokesConfiguredInExplorerTasksUsedElsewhere() {
		for (ExplorerTaskDescriptor descriptor : taskDescriptors) {
			KeyStroke accelerator = descriptor.getAccelerator();
			if (accelerator != null) {
				if (KeyStrokes.contains(accelerator)) {
					log.warn("Config.Warn: an accelerator keystroke (%s for %s) is already used for some other purpose. "
							+ "This means that it may not work in all displays.%n%s",
						descriptor.getAccelerator(), descriptor.getText(), explorerConfigFile);
				}
			}
		}
	}
}

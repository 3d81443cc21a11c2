/*
 * Holds the settings for one menu item or toolbar button as plain mutable state, filled through
 * setters and read back by whatever builds the item. Most fields start as null or false, but the
 * menu defaults to TOOLS, the button type to ICON and both argument arrays to empty arrays. Only
 * two setters check their input: setMenu rejects null and setButtonType parses a name, while the
 * rest store values as given. hasUrl and hasExe only test for null, and toString shows the item
 * text.
 */
package nl.ixvodex.fews.gui.explorer;

import java.io.File;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.KeyStroke;

import nl.ixvodex.fews.castor.types.MenuEnumStringType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All the properties to create a menu item or tool bar button.
 */
public final class ExplorerTaskDescriptor {

	/**
	 * Set from text by setButtonType, which ignores case.
	 */
	enum ButtonType {ICON, TEXT}

	public static final Clasz<ExplorerTaskDescriptor> clasz = Clasz.get(ExplorerTaskDescriptor.class);

	private static final Logger log = LogManager.getLogger();

	/**
	 * Never null, because it starts as TOOLS and setMenu refuses null, so isFileMenuItem can call
	 * getType without a check.
	 */
	private MenuEnumStringType menu = MenuEnumStringType.TOOLS;
	private boolean toolbarTask = false;
	private boolean menuBarTask = false;
	private boolean separator = false;

	private String text = null;

	private KeyStroke accelerator = null;

	/**
	 * Holds the char default of zero until setMnemonic is called.
	 */
	private char mnemonic;
	private Icon icon = null;

	private String displayConfigFileName = null;
	private String className = null;
	private File binDir = null;
	private File exe = null;
	private File workDir = null;
	private String url = null;
	/**
	 * Starts as an empty array rather than null so callers can iterate without a null check.
	 * setParameters stores the caller's array itself and getParameters returns it without copying,
	 * so changes on either side are shared.
	 */
	private String[] parameters = Clasz.strings.emptyArray();
	private boolean doubleClickLocationEnabled = false;
	private boolean allowMultipleInstances = false;
	private int index = 0;
	private String permission = null;
	private boolean loadOnStartup = false;
	private boolean toolWindow = false;
	/**
	 * Starts as ICON, so a descriptor whose type is never set gets an icon button.
	 */
	private ButtonType buttonType = ButtonType.ICON;
	private String pluginPanelClass = null;
	private String pluginPanelFactoryMethod = null;
	private String pluginPanelBinDir = null;
	private String[] pluginPanelFactoryMethodArguments = Clasz.strings.emptyArray();


	public boolean isToolbarTask() {
		return toolbarTask;
	}

	public void setToolbarTask(boolean toolbarTask) {
		this.toolbarTask = toolbarTask;
	}

	public boolean isMenuBarTask() {
		return menuBarTask;
	}

	public void setMenuBarTask(boolean menuBarTask) {
		this.menuBarTask = menuBarTask;
	}

	public void setMenu(MenuEnumStringType menu) {
		if (menu == null)
			throw new IllegalArgumentException("menu == null");
		this.menu = menu;
	}

	public boolean isSeparator() {
		return separator;
	}

	public void setSeparator(boolean separator) {
		this.separator = separator;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public KeyStroke getAccelerator() {
		return accelerator;
	}

	public void setAccelerator(KeyStroke accelerator) {
		this.accelerator = accelerator;
	}
	
	public char getMnemonic() {
		return mnemonic;
	}
	
	public void setMnemonic(char mnemonic) {
		this.mnemonic = mnemonic;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public String getClassName() {
		return className;
	}

	public File getBinDir() {
		return binDir;
	}

	public void setBinDir(File binDir) {
		this.binDir = binDir;
	}

	public String getDisplayConfigFileName() {
		return displayConfigFileName;
	}

	public void setDisplayConfigFileName(String displayConfigFileName) {
		this.displayConfigFileName = displayConfigFileName;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public File getExe() {
		return exe;
	}

	public void setExe(File exe) {
		this.exe = exe;
	}

	public File getWorkDir() {
		return workDir;
	}

	public void setWorkDir(File workDir) {
		this.workDir = workDir;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Only checks for null, so an empty string still counts as a URL.
	 */
	public boolean hasUrl() {
		return url != null;
	}

	public boolean hasExe() {
		return exe != null;
	}

	public String[] getParameters() {
		return parameters;
	}

	public void setParameters(String[] parameters) {
		this.parameters = parameters;
	}


	/**
	 * Package-private and stores the given array itself, so code in this package that keeps a
	 * reference to it can still change the stored contents.
	 */
	void setPluginPanelFactoryMethodArguments(String[] pluginPanelFactoryMethodArguments) {
		this.pluginPanelFactoryMethodArguments = pluginPanelFactoryMethodArguments;
	}

	/**
	 * Returns a copy, so changes to the returned array do not reach this descriptor, unlike
	 * getParameters.
	 */
	public String[] getPluginPanelFactoryMethodArguments() {
		return pluginPanelFactoryMethodArguments.clone();
	}

	public boolean isDoubleClickLocationEnabled() {
		return doubleClickLocationEnabled;
	}

	public void setDoubleClickLocationEnabled(boolean doubleClickLocationEnabled) {
		this.doubleClickLocationEnabled = doubleClickLocationEnabled;
	}

	public boolean isAllowMultipleInstances() {
		return allowMultipleInstances;
	}

	public void setAllowMultipleInstances(boolean allowMultipleInstances) {
		this.allowMultipleInstances = allowMultipleInstances;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public String getPermission() {
		return permission;
	}

	/**
	 * True when the menu's type code is 0, and it cannot throw because menu is never null.
	 */
	public boolean isFileMenuItem() {
		return menu.getType() == 0;
	}

	public boolean isLoadOnStartup() {
		return loadOnStartup;
	}

	public void setLoadOnStartup(boolean loadOnStartup) {
		this.loadOnStartup = loadOnStartup;
	}

	public boolean isToolWindow() {
		return toolWindow;
	}

	public void setToolWindow(boolean toolWindow) {
		this.toolWindow = toolWindow;
	}

	public ButtonType getButtonType() {
		return buttonType;
	}

	/**
	 * Upper-casing with Locale.ROOT makes names such as icon or Text match whatever the default
	 * locale is. A name outside ButtonType makes valueOf throw IllegalArgumentException, and a
	 * null type throws NullPointerException; in both cases the old value stays in place.
	 */
	public void setButtonType(String type) {
		this.buttonType = ButtonType.valueOf(type.toUpperCase(Locale.ROOT));
	}

	public String getPluginPanelClass() {
		return pluginPanelClass;
	}

	public void setPluginPanelClass(String pluginPanelClass) {
		this.pluginPanelClass = pluginPanelClass;
	}

	public String getPluginPanelFactoryMethod() {
		return pluginPanelFactoryMethod;
	}

	public void setPluginPanelFactoryMethod(String pluginPanelFactoryMethod) {
		this.pluginPanelFactoryMethod = pluginPanelFactoryMethod;
	}

	public String getPluginPanelBinDir() {
		return pluginPanelBinDir;
	}

	public void setPluginPanelBinDir(String pluginPanelBinDir) {
		this.pluginPanelBinDir = pluginPanelBinDir;
	}

	@Override
	public String toString() {
		// Falls back to ? when no text was set, so this never returns null.
		return TextUtils.defaultIfNull(text, "?");
	}


}

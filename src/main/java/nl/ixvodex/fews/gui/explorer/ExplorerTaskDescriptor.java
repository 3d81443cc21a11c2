package nl.ixvodex.fews.gui.explorer;

import java.io.File;

import javax.swing.Icon;

/**
 *<br>Stores all information related to a taskdescriptor.
 *<br><br>Functionality:
 *<br>- Stores all information of a FEWSexplorer task
 */
public class ExplorerTaskDescriptor
{
	/**
	 * Each flag and field below is filled in by ExplorerTaskDescriptors from one configured
	 * explorer task.
	 */
	private boolean toolbarTask;
	private boolean menubarTask;
	private boolean separator;
	private String text;
	private String accelator;
	/**
	 * Stays '\0' when the configured mnemonic is missing or blank, because only the first
	 * non-blank character is ever stored.
	 */
	private char mnemonic;
	private Icon icon;
	private String className;
	/**
	 * Null when the task has no executable configured. The same holds for className and workdir.
	 */
	private File exe;
	private File workdir;
	/**
	 * ExplorerTaskDescriptors always sets this, to an empty array when no arguments are
	 * configured.
	 */
	private String[] parameters;
	private boolean doubleClickLocationEnabled;
	private boolean allowMultipleInstances;
	/**
	 * Zero-based position of the task in the configured list.
	 */
	private int index;

    private String permission;

	public boolean isToolbarTask()
	{
		return toolbarTask;
	}
	public void setToolbarTask(boolean toolbarTask)
	{
		this.toolbarTask = toolbarTask;
	}

	public boolean isMenubarTask()
	{
		return menubarTask;
	}
	public void setMenubarTask(boolean menubarTask)
	{
		this.menubarTask = menubarTask;
	}

	/**
	 * True if the entry is just a separator shown in the menu bar and nothing else.
	 * @return true if it is a separator
	 */
	public boolean isSeparator()
	{
		return separator;
	}

	public void setSeparator(boolean separator)
	{
		this.separator = separator;
	}

	public String getText()
	{
		return text;
	}
	public void setText(String text)
	{
		this.text = text;
	}

	public String getAccelator()
	{
		return accelator;
	}
	public void setAccelator(String accelator)
	{
		this.accelator = accelator;
	}

	public char getMnemonic()
	{
		return mnemonic;
	}
	public void setMnemonic(char mnemonic)
	{
		this.mnemonic = mnemonic;
	}

	public Icon getIcon()
	{
		return icon;
	}
	public void setIcon(Icon icon)
	{
		this.icon = icon;
	}
	/**
	 * Return the classname of the class to execute.
	 * @return classname;
	 */
	public String getClassName()
	{
		return className;
	}
	public void setClassName(String className)
	{
		this.className = className;
	}
	/**
	 * @return Returns the exe.
	 */
	public File getExe()
	{
		return exe;
	}
	/**
	 * @param exe The exe to set.
	 */
	public void setExe(File exe)
	{
		this.exe = exe;
	}
	/**
	 * @return Returns the workdir.
	 */
	public File getWorkdir()
	{
		return workdir;
	}
	/**
	 * @param workdir The workdir to set.
	 */
	public void setWorkdir(File workdir)
	{
		this.workdir = workdir;
	}
	/**
	 * @return Returns the parameters.
	 */
	public String[] getParameters()
	{
		// This is the stored array itself, so changing its elements changes this descriptor.
		return parameters;
	}
	/**
	 * @param parameters The parameters to set.
	 */
	public void setParameters(String[] parameters)
	{
		this.parameters = parameters;
	}
	public boolean isDoubleClickLocationEnabled() {
		return doubleClickLocationEnabled;
	}
	public void setDoubleClickLocationEnabled(boolean doubleClickLocationEnabled) {
		this.doubleClickLocationEnabled = doubleClickLocationEnabled;
	}
	/**
	 * @return true if multiple instances of the task are allowed
	 */
	public boolean isAllowMultipleInstances() {
		return allowMultipleInstances;
	}
	public void setAllowMultipleInstances(boolean allowMultipleInstances) {
		this.allowMultipleInstances = allowMultipleInstances;
	}
	public int getIndex()
	{
		return index;
	}
	public void setIndex(int index)
	{
		this.index = index;
	}

    public void setPermission(String permission)
    {
        this.permission = permission;
    }

    // (used by explorer: FewsExplorer, ExplorerPluginLauncher, FewsMenuBar): started with the
    // explorer, docked as tool window, and the menu it is listed in (tools unless set)
    private boolean loadOnStartup = false;
    private boolean toolWindow = false;
    private nl.ixvodex.fews.castor.types.MenuEnumStringType menu = nl.ixvodex.fews.castor.types.MenuEnumStringType.TOOLS;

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

    public void setMenu(nl.ixvodex.fews.castor.types.MenuEnumStringType menu) {
        if (menu == null) throw new IllegalArgumentException("menu == null");
        this.menu = menu;
    }

    public boolean isFileMenuItem() {
        return "file".equals(menu.toString());
    }

    public String getPermission()
    {
        return permission;
    }
}

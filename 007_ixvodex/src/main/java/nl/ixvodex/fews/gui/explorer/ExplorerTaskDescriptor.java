/*
 * Holds the settings of one configured explorer task as plain mutable properties: how it appears
 * (menu, toolbar, text, mnemonic, accelerator, icon, separator) and what it starts (a display
 * config file, a class, an executable with its working directory and parameters, or a URL).
 * ExplorerTaskDescriptors fills one instance per configured task through the setters. It then
 * reads the instance back to build menu items and to sort tasks between the file and tools menus.
 * No setter checks its input except setMenu.
 */
package nl.ixvodex.fews.gui.explorer;

import java.io.File;

import javax.swing.Icon;

import nl.ixvodex.fews.castor.types.MenuEnumStringType;
import nl.ixvodex.util.Clasz;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExplorerTaskDescriptor
{
    /**
     * Typed helper for this class; ExplorerTaskDescriptors uses it to turn its lists of
     * descriptors into arrays.
     */
    public static final Clasz<ExplorerTaskDescriptor> clasz = Clasz.get(ExplorerTaskDescriptor.class);
    private static final Logger log = LogManager.getLogger();

    /**
     * Starts as TOOLS and setMenu refuses null, so isFileMenuItem can always call getType on it.
     */
    private MenuEnumStringType menu = MenuEnumStringType.TOOLS;
    private boolean toolbarTask = false;
    private boolean menuBarTask = false;
    private boolean separator = false;
    private String text = null;
    private String accelerator = null;
    /**
     * Zero stands for no mnemonic; ExplorerTaskDescriptors only sets one when the configured
     * mnemonic is not blank.
     */
    private char mnemonic = 0;
    private Icon icon = null;
    private String displayConfigFileName = null;
    private String className = null;
    private File binDir = null;
    private File exe = null;
    private File workDir = null;
    private String url = null;
    /**
     * Defaults to an empty array rather than null, so a task configured without arguments still
     * yields a usable array.
     */
    private String[] parameters = Clasz.strings.emptyArray();
    private boolean doubleClickLocationEnabled = false;
    private boolean allowMultipleInstances = false;
    /**
     * Position of the task among all configured tasks, counted in configuration order, including
     * tasks the user has no permission for.
     */
    private int index = 0;
    /**
     * Null when the task configures no permission; the value is passed straight to the permission
     * check.
     */
    private String permission = null;
    private boolean loadOnStartup = false;
    private boolean toolWindow = false;

    public boolean isToolbarTask()
    {
        return toolbarTask;
    }

    public void setToolbarTask( boolean toolbarTask )
    {
        this.toolbarTask = toolbarTask;
    }

    public boolean isMenuBarTask()
    {
        return menuBarTask;
    }

    public void setMenuBarTask( boolean menuBarTask )
    {
        this.menuBarTask = menuBarTask;
    }

    /**
     * Rejects null with IllegalArgumentException so the menu stays non-null; callers skip the call
     * when no menu is configured, which leaves TOOLS in place.
     */
    public void setMenu( MenuEnumStringType menu )
    {
        if ( menu == null )
            throw new IllegalArgumentException( "menu == null" );

        this.menu = menu;
    }

    public boolean isSeparator()
    {
        return separator;
    }

    public void setSeparator( boolean separator )
    {
        this.separator = separator;
    }

    public String getText()
    {
        return text;
    }

    public void setText( String text )
    {
        this.text = text;
    }

    public String getAccelerator()
    {
        return accelerator;
    }

    public void setAccelerator( String accelerator )
    {
        this.accelerator = accelerator;
    }

    public char getMnemonic()
    {
        return mnemonic;
    }

    public void setMnemonic( char mnemonic )
    {
        this.mnemonic = mnemonic;
    }

    public Icon getIcon()
    {
        return icon;
    }

    public void setIcon( Icon icon )
    {
        this.icon = icon;
    }

    public String getClassName()
    {
        return className;
    }

    public File getBinDir()
    {
        return binDir;
    }

    public void setBinDir( File binDir )
    {
        this.binDir = binDir;
    }

    public String getDisplayConfigFileName()
    {
        return displayConfigFileName;
    }

    public void setDisplayConfigFileName( String displayConfigFileName )
    {
        this.displayConfigFileName = displayConfigFileName;
    }

    public void setClassName( String className )
    {
        this.className = className;
    }

    public File getExe()
    {
        return exe;
    }

    public void setExe( File exe )
    {
        this.exe = exe;
    }

    public File getWorkDir()
    {
        return workDir;
    }

    public void setWorkDir( File workDir )
    {
        this.workDir = workDir;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl( String url )
    {
        this.url = url;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this descriptor.
     */
    public String[] getParameters()
    {
        return parameters;
    }

    public void setParameters( String[] parameters )
    {
        this.parameters = parameters;
    }

    public boolean isDoubleClickLocationEnabled()
    {
        return doubleClickLocationEnabled;
    }

    public void setDoubleClickLocationEnabled( boolean doubleClickLocationEnabled )
    {
        this.doubleClickLocationEnabled = doubleClickLocationEnabled;
    }

    public boolean isAllowMultipleInstances()
    {
        return allowMultipleInstances;
    }

    public void setAllowMultipleInstances( boolean allowMultipleInstances )
    {
        this.allowMultipleInstances = allowMultipleInstances;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex( int index )
    {
        this.index = index;
    }

    public void setPermission( String permission )
    {
        this.permission = permission;
    }

    public String getPermission()
    {
        return permission;
    }

    /**
     * Decides whether ExplorerTaskDescriptors puts the task's menu item in the file menu list
     * instead of the tools list; inside a sub-menu such a task is rejected.
     */
    public boolean isFileMenuItem()
    {
        // type 0 is the file menu
        return menu.getType() == 0;
    }

    public boolean isLoadOnStartup()
    {
        return loadOnStartup;
    }

    public void setLoadOnStartup( boolean loadOnStartup )
    {
        this.loadOnStartup = loadOnStartup;
    }

    public boolean isToolWindow()
    {
        return toolWindow;
    }
    
    public void setToolWindow( boolean toolWindow )
    {
        this.toolWindow = toolWindow;
    }
}

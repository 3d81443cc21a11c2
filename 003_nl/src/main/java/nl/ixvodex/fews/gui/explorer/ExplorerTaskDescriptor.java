/*
 * Holds the settings for one explorer task as a mutable bean: where it appears (menu, toolbar,
 * menu bar, separator, index), how it is shown (text, accelerator, mnemonic, icon, button type),
 * what it launches (class name, executable with bin and work directories, URL, parameters, plugin
 * panel class and factory), and flags such as permission, startup loading and multiple instances.
 * Callers fill it through setters and read it back through getters. Apart from the menu, which is
 * never null, and the button type, which is parsed from text, values are stored without checks.
 */
package nl.ixvodex.fews.gui.explorer;

import java.io.File;
import java.util.Locale;

import javax.swing.Icon;

import nl.ixvodex.fews.castor.types.MenuEnumStringType;
import nl.ixvodex.util.Clasz;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExplorerTaskDescriptor {

    public static final Clasz<ExplorerTaskDescriptor> clasz = Clasz.get(ExplorerTaskDescriptor.class);

    private static final Logger log = LogManager.getLogger();

    /**
     * Starts as TOOLS and setMenu refuses null, so isFileMenuItem can call getType on it without a
     * null check.
     */
    private MenuEnumStringType menu = MenuEnumStringType.TOOLS;
    private boolean toolbarTask = false;
    private boolean menuBarTask = false;

    private boolean separator = false;
    private String text = null;
    private String accelerator = null;
    /**
     * The char with code 0 means no mnemonic has been set.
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
     * Starts as an empty array rather than null; setParameters stores whatever reference it is
     * given, null included.
     */
    private String[] parameters = Clasz.strings.emptyArray();
    private boolean doubleClickLocationEnabled = false;
    private boolean allowMultipleInstances = false;
    private int index = 0;
    private String permission = null;
    private boolean loadOnStartup = false;
    private boolean toolWindow = false;
    /**
     * ICON unless setButtonType parses another value from text.
     */
    private ButtonType buttonType = ButtonType.ICON;
    private String pluginPanelClass = null;
    private String pluginPanelFactoryMethod = null;
    /**
     * Kept as a String, unlike binDir, which is a File.
     */
    private String pluginPanelBinDir = null;
    private String[] pluginPanelFactoryMethodArguments = Clasz.strings.emptyArray();

    /**
     * Only these two constants are accepted by setButtonType after upper-casing.
     */
    enum ButtonType {
        ICON,TEXT
    }


    public boolean isToolbarTask() {
        return toolbarTask;
    }

    public void setToolbarTask( boolean toolbarTask ) {
        this.toolbarTask = toolbarTask;
    }

    public boolean isMenuBarTask() {
        return menuBarTask;
    }

    public void setMenuBarTask( boolean menuBarTask ) {
        this.menuBarTask = menuBarTask;
    }

    public void setMenu( final MenuEnumStringType menu ) {

        // Rejecting null here keeps the menu non-null for the object's whole life.
        if ( menu == null ) {
            throw new IllegalArgumentException( "menu == null" );
        }
        this.menu = menu;
    }

    public boolean isSeparator() {
        return separator;
    }

    public void setSeparator( boolean separator ) {
        this.separator = separator;
    }

    public String getText() {
        return text;
    }

    public void setText( final String text ) {
        this.text = text;
    }

    public String getAccelerator() {
        return accelerator;
    }

    public void setAccelerator( final String accelerator ) {
        this.accelerator = accelerator;
    }

    public char getMnemonic() {
        return mnemonic;
    }

    public void setMnemonic( final char mnemonic ) {
        this.mnemonic = mnemonic;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon( final Icon icon ) {
        this.icon = icon;
    }

    public String getClassName() {
        return className;
    }

    public File getBinDir() {
        return binDir;
    }

    public void setBinDir( final File binDir ) {
        this.binDir = binDir;
    }

    public String getDisplayConfigFileName() {
        return displayConfigFileName;
    }

    public void setDisplayConfigFileName( final String displayConfigFileName ) {
        this.displayConfigFileName = displayConfigFileName;
    }

    public void setClassName( final String className ) {
        this.className = className;
    }

    public File getExe() {
        return exe;
    }

    public void setExe( final File exe ) {
        this.exe = exe;
    }

    public File getWorkDir() {
        return workDir;
    }

    public void setWorkDir( File workDir ) {
        this.workDir = workDir;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl( final String url ) {
        this.url = url;
    }

    /**
     * Only null counts as absent, so an empty URL string still returns true.
     */
    public boolean hasUrl() {
        return url != null;
    }

    /**
     * Tests only for a reference; it does not check that the file exists.
     */
    public boolean hasExe() {
        return exe != null;
    }

    /**
     * Returns the stored array itself, so a caller that changes an element changes this descriptor
     * too.
     */
    public String[] getParameters() {
        return parameters;
    }

    public void setParameters( final String[] parameters ) {
        this.parameters = parameters;
    }

    /**
     * Package-private and stores the caller's array reference; later changes the caller makes to
     * that array show up here.
     */
    void setPluginPanelFactoryMethodArguments( String[] pluginPanelFactoryMethodArguments ) {
        this.pluginPanelFactoryMethodArguments = pluginPanelFactoryMethodArguments;
    }

    public String[] getPluginPanelFactoryMethodArguments() {
        // Returns a shallow copy, so changes to the returned array do not reach the stored one.
        return pluginPanelFactoryMethodArguments.clone();
    }

    public boolean isDoubleClickLocationEnabled() {
        return doubleClickLocationEnabled;
    }

    public void setDoubleClickLocationEnabled( final boolean doubleClickLocationEnabled ) {
        this.doubleClickLocationEnabled = doubleClickLocationEnabled;
    }

    public boolean isAllowMultipleInstances() {
        return allowMultipleInstances;
    }

    public void setAllowMultipleInstances( final boolean allowMultipleInstances ) {
        this.allowMultipleInstances = allowMultipleInstances;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex( final int index ) {
        this.index = index;
    }

    public void setPermission( final String permission ) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }

    /**
     * Any menu whose type is not 0 gives false, including the default TOOLS only if its type
     * differs from 0.
     */
    public boolean isFileMenuItem() {
        // type 0 is the File menu
        return menu.getType() == 0;
    }

    public boolean isLoadOnStartup() {
        return loadOnStartup;
    }

    public void setLoadOnStartup( final boolean loadOnStartup ) {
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

    public void setButtonType(String s) {
        // Upper-cases with Locale.ROOT so the result does not depend on the default locale: "text"
        // becomes "TEXT" and maps to TEXT. A string matching neither constant makes valueOf throw
        // IllegalArgumentException, and null throws NullPointerException, leaving the previous
        // value in place.
        this.buttonType = ButtonType.valueOf(s.toUpperCase(Locale.ROOT));
    }

    public String getPluginPanelClass() {
        return pluginPanelClass;
    }

    public void setPluginPanelClass( final String pluginPanelClass ) {
        this.pluginPanelClass = pluginPanelClass;
    }

    public String getPluginPanelFactoryMethod() {
        return pluginPanelFactoryMethod;
    }

    public void setPluginPanelFactoryMethod( final String pluginPanelFactoryMethod ) {
        this.pluginPanelFactoryMethod = pluginPanelFactoryMethod;
    }

    public String getPluginPanelBinDir() {
        return pluginPanelBinDir;
    }

    /**
     * Stored as given, with no path resolution or existence check.
     */
    public void setPluginPanelBinDir( final String pluginPanelBinDir ) {
        this.pluginPanelBinDir = pluginPanelBinDir;
    }


}

/*
 * Turns the parsed explorer task configuration into task descriptors and Swing menu items. The
 * constructor walks the top-level items in order. Each task goes through
 * createExplorerTaskDescriptor, which builds the descriptor in getTaskDescriptor and checks for a
 * duplicate accelerator, while sub-menus are built recursively by the two createSubMenu methods.
 * Permitted menu bar tasks get an item from createMenuItem, whose action command is the task's
 * position in the menu bar descriptor array, kept in step by the shared menuBarTaskCount. The
 * results are frozen into arrays that the getters return.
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
import nl.ixvodex.fews.castor.ExplorerTaskComplexTypeChoiceSequenceChoice;
import nl.ixvodex.fews.castor.ExplorerTaskComplexTypeChoiceSequenceChoiceSequence;
import nl.ixvodex.fews.castor.ExplorerTasksComplexType;
import nl.ixvodex.fews.castor.ExplorerTasksComplexTypeItem;
import nl.ixvodex.fews.castor.ExplorerTasksSubMenuComplexType;
import nl.ixvodex.fews.castor.ExplorerTasksSubMenuComplexTypeItem;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginRepository;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sun.misc.Unsafe;

public class ExplorerTaskDescriptors  
{
    // Logger
    private static final Logger log = LogManager.getLogger();

    /**
     * Affects only the rolling barrel item, which is visible only when this is true and the task
     * is a menu bar task.
     */
    private final boolean isEmbedded;
    private final ConfigFileSelection<IconDescriptor> iconFiles;
    private final ExplorerTaskDescriptor[] taskDescriptors;
    private final ExplorerTaskDescriptor[] menuBarTaskDescriptors;
    private final JMenuItem[] fileMenuItems;
    private final JMenuItem[] toolsMenuItems;
    private final ConfigFileSelection<DisplayInstanceDescriptor> displayConfigFiles;
    private final ConfigFile explorerConfigFile;
    /**
     * Set by createMenuItem when a task class name ends in RollingBarrel; it stays null when there
     * is no such task, and a later such task replaces an earlier one.
     */
    private JMenuItem rollingBarrelMenuItem = null;
    
    /**
     * Accelerators seen so far across all tasks, including those inside sub-menus; it is used only
     * to log duplicates.
     */
    private final Set<String> acceleratorSet = new HashSet<String>();
    /**
     * Next descriptor index; it counts every task, with or without permission, in configuration
     * order.
     */
    private int explorerTaskCount = 0;
    /**
     * Next menu item action command. It is increased right after each add to the menu bar
     * descriptor list, so an item's command equals its descriptor's index in
     * getMenuBarExplorerTaskDescriptors; for example, the third menu bar task gets command "2".
     */
    private int menuBarTaskCount = 0;
    
    public ExplorerTaskDescriptors( ExplorerTasksComplexType explorerTasksComplexType,
                                    ConfigFileSelection<IconDescriptor> iconFiles,
                                    ConfigFileSelection<DisplayInstanceDescriptor> displayConfigFiles,
                                    ConfigFile explorerConfigFile,
                                    boolean isEmbedded )
    {
        Arguments.require.notNull( explorerTasksComplexType).notNull( iconFiles ).notNull( displayConfigFiles ).notNull( explorerConfigFile );
        this.iconFiles = iconFiles;
        this.displayConfigFiles = displayConfigFiles;
        this.explorerConfigFile =  explorerConfigFile;
        this.isEmbedded = isEmbedded;

        // create all
        ArrayList<ExplorerTaskDescriptor> allTaskDescriptors = new ArrayList<ExplorerTaskDescriptor>();
        ArrayList<ExplorerTaskDescriptor> menuBarTaskDescriptors = new ArrayList<ExplorerTaskDescriptor>();
        ArrayList<JMenuItem> fileMenuItems = new ArrayList<JMenuItem>();
        ArrayList<JMenuItem> toolsMenuItems = new ArrayList<JMenuItem>();

        for ( int i = 0; i < explorerTasksComplexType.getExplorerTasksComplexTypeItemCount(); i++ )
        {
            ExplorerTasksComplexTypeItem item = explorerTasksComplexType.getExplorerTasksComplexTypeItem( i );
            // A top-level sub-menu always goes into the tools items, never into the file menu.
            if ( item.getSubMenu() != null)
                createSubMenu( item.getSubMenu(), toolsMenuItems, allTaskDescriptors, menuBarTaskDescriptors );
            else 
            {
                // Every task is recorded, even one the user may not use, so descriptor indexes
                // follow configuration order.
                ExplorerTaskDescriptor ed =  createExplorerTaskDescriptor( item.getExplorerTask() );
                allTaskDescriptors.add( ed );

                if ( Permissions.getInstance().hasPermission( ed.getPermission() ) ) 
                {
                    // A task goes on the menu bar unless it is only a toolbar task; a task with
                    // neither flag set still gets a menu item, which createMenuItem makes
                    // invisible.
                    if ( ed.isMenuBarTask() || !ed.isToolbarTask() ) {
                        // create menu bar tasks
                        menuBarTaskDescriptors.add( ed );
                        JMenuItem menuItem = createMenuItem( ed, menuBarTaskCount );
                        menuBarTaskCount++;
                        if ( ed.isFileMenuItem() )
                            fileMenuItems.add( menuItem );
                        else
                            toolsMenuItems.add( menuItem );
                    }
                    
                }
            }
        }

        this.taskDescriptors = ExplorerTaskDescriptor.clasz.newArrayFrom( allTaskDescriptors );
        this.menuBarTaskDescriptors = ExplorerTaskDescriptor.clasz.newArrayFrom( menuBarTaskDescriptors );
        this.fileMenuItems = Clasz.jMenuItems.newArrayFrom( fileMenuItems );
        this.toolsMenuItems = Clasz.jMenuItems.newArrayFrom( toolsMenuItems );
    }

    private ExplorerTaskDescriptor createExplorerTaskDescriptor(ExplorerTaskComplexType item)
    {
        ExplorerTaskDescriptor ed = getTaskDescriptor( item, this.explorerTaskCount, this.displayConfigFiles, this.explorerConfigFile );
        this.explorerTaskCount++;
        // A repeated accelerator is only logged as a config error; the task is still created and
        // keeps its accelerator.
        if ( ed.getAccelerator() != null && acceleratorSet.contains( ed.getAccelerator() ) )
        {
            log.error( "Config.Error: duplicate accelerator " + ed.getAccelerator() +
                " defined for explorer task." );
        }
        acceleratorSet.add( item.getAccelerator() );
        return ed;
    }

    /**
     * Builds a top-level sub-menu. The JMenu is added to the tools items before its children are
     * known, and is hidden afterwards if none of its children produced a visible item, for example
     * when every task inside lacks permission.
     */
    private void createSubMenu(ExplorerTasksSubMenuComplexType subMenu, ArrayList<JMenuItem> items, 
        ArrayList<ExplorerTaskDescriptor> allTasks, ArrayList<ExplorerTaskDescriptor> menuBarTasks )
    {
        JMenu menu = new JMenu( subMenu.getName() );
        items.add( menu );
        boolean hasActiveItem = false;
        int len = subMenu.getExplorerTasksSubMenuComplexTypeItemCount();
        for ( int i =0; i < len; i++ )
        {
            boolean ok = createSubMenu( subMenu.getExplorerTasksSubMenuComplexTypeItem( i ), menu, allTasks, menuBarTasks );
            if ( ok ) {
                hasActiveItem = true; // at least one item
            }
        }
        if (!hasActiveItem)
            menu.setVisible( false );
    }

    /**
     * Adds one sub-menu entry to parent and returns true only when it placed a usable item there:
     * a permitted task, or a nested sub-menu that holds one. A separator task adds a separator and
     * returns false, so a sub-menu holding only separators is hidden. The configuration rules are
     * checked before the permission check, so a misconfigured task throws
     * UnsupportedOperationException even when the user cannot see it.
     */
    private boolean createSubMenu(ExplorerTasksSubMenuComplexTypeItem item, JMenu parent, 
        ArrayList<ExplorerTaskDescriptor> allTasks, ArrayList<ExplorerTaskDescriptor> menuBarTasks )
    {
        if ( item.getSubMenu() == null ) 
        {
            ExplorerTaskDescriptor ed =  createExplorerTaskDescriptor( item.getExplorerTask() );
            
            if ( ed.isFileMenuItem() )
                throw new UnsupportedOperationException( "explorerTask '" + item.getExplorerTask().getName() + "':  <menu>file</menu> is not allowed within subMenu !" );
            if (!ed.isMenuBarTask() )
                throw new UnsupportedOperationException( "explorerTask '" + item.getExplorerTask().getName() + "':  <menubarTask>true</menubarTask> must be configured within subMenu !" );
            if ( ed.isToolbarTask() && ed.isSeparator() ) 
                throw new UnsupportedOperationException( parent.getText() + " sub-menu:  <toolbarTask>true</toolbarTask> is not allowed for separators within subMenu !" );

            // Recorded in the full task list before the permission check, the same as at top
            // level.
            allTasks.add( ed );
            if ( !Permissions.getInstance().hasPermission( ed.getPermission() ) ) 
                return false;

            if ( !ed.isMenuBarTask() && ed.isToolbarTask() ) 
                return false;

            menuBarTasks.add( ed );

            JMenuItem menuItem = createMenuItem( ed, menuBarTaskCount );
            menuBarTaskCount++;
            if ( menuItem == null )
            {
                parent.addSeparator();
                return false;
            }
            parent.add( menuItem );
            return true;
        }

        // A nested sub-menu is always attached to its parent. When it is empty it is hidden, and
        // the false result lets the enclosing menu hide too if nothing else in it is active.
        ExplorerTasksSubMenuComplexType subMenu = item.getSubMenu();
        JMenu menu = new JMenu( subMenu.getName() );
        boolean hasActiveItem = false;
        int len = subMenu.getExplorerTasksSubMenuComplexTypeItemCount();
        for ( int i =0; i < len; i++ )
        {
            boolean ok = createSubMenu( subMenu.getExplorerTasksSubMenuComplexTypeItem( i ), menu, allTasks, menuBarTasks );
            if ( ok ) {
                hasActiveItem = true; // at least one item
            }
        }

        parent.add( menu );
        if ( !hasActiveItem ) 
            menu.setVisible( false );
        
        return hasActiveItem;
    }


    public ExplorerTaskDescriptor[] getExplorerTaskDescriptors()
    {
        return taskDescriptors;
    }

    public ExplorerTaskDescriptor[] getMenuBarExplorerTaskDescriptors()
    {
        return menuBarTaskDescriptors;
    }

    public JMenuItem[] getFileMenuItems()
    {
        return fileMenuItems;
    }

    public JMenuItem[] getToolsMenuItems()
    {
        return toolsMenuItems;
    }

    public JMenuItem getRollingBarrelMenuItem()
    {
        return rollingBarrelMenuItem;
    }

    /**
     * Copies the task configuration into a new descriptor. One of three branches fills in the
     * target: a named display config file, a predefined display resolved to a plugin class, or the
     * sequence holding a task class, executable, URL or separator together with a working
     * directory and arguments.
     */
    private ExplorerTaskDescriptor getTaskDescriptor( ExplorerTaskComplexType item, int id,
                                                             ConfigFileSelection<DisplayInstanceDescriptor> displayConfigFiles,
                                                             ConfigFile explorerConfigFile )
    {
        ExplorerTaskDescriptor ed = new ExplorerTaskDescriptor();
        ed.setIndex( id );
        ed.setText( item.getName() );
        ed.setMenuBarTask( item.getMenubarTask() );
        ed.setToolbarTask( item.getToolbarTask() );
        if (item.getMenu() != null ) 
            ed.setMenu( item.getMenu() );

        // Only the first character is kept; a blank or missing mnemonic leaves the default zero.
        String mnemonic = item.getMnemonic();
        if ( mnemonic != null && !mnemonic.trim().isEmpty() )
            ed.setMnemonic( mnemonic.charAt( 0 ) );

        ed.setAccelerator( item.getAccelerator() );
        ed.setDoubleClickLocationEnabled( item.getDoubleClickLocationEnabled() );
        // True only when the flag is present in the configuration and set to true.
        ed.setAllowMultipleInstances( item.hasAllowMultipleInstances() && item.getAllowMultipleInstances() );
        ed.setIcon( getIcon( item.getIconFile() ) );

        ExplorerTaskComplexTypeChoice choice = item.getExplorerTaskComplexTypeChoice();
        String displayConfigFileName = choice.getDisplayConfigFileName();
        boolean loadOnStartup = item.getLoadAtStartup();
        if ( displayConfigFileName != null)
        {
            // A missing display config file is logged, but the name is stored anyway and the
            // descriptor is still created.
            ConfigFile displayConfigFile = displayConfigFiles.get( displayConfigFileName );
            if ( displayConfigFile == null )
            {
                log.error( "Config.Error: Specified config file " + displayConfigFileName + " for explorer task " + item.getName() + " not found\n" + explorerConfigFile );
            }
            ed.setDisplayConfigFileName( displayConfigFileName );
            
            try
            {
                // After a GUI reinitialisation recorded in the user settings, a task whose display
                // config uses the waterCoachDisplay.xsd schema is loaded at startup even when it
                // is not configured to be. Any exception in this check is rethrown unchecked.
                if ( !loadOnStartup && UserSettings.getBoolean( "WaterCoach", "guiReinitialized", false ) )
                    if ( displayConfigFile != null && TextUtils.equals( displayConfigFile.getSchemaName(), "waterCoachDisplay.xsd" ) )
                        loadOnStartup = true;
            }
            catch( Exception ex )
            {
                throw new RuntimeException( ex );
            }
        }
        else if ( choice.getPredefinedDisplay() != null )
        {
            // An unknown predefined display stops construction with a RuntimeException.
            Class theClass = FewsExplorerPluginRepository.getPredefinedPlugin( choice.getPredefinedDisplay().toString()  );
            if ( theClass == null ) 
                throw new RuntimeException( "explorer.xsd error, unknown predefined display " + choice.getPredefinedDisplay() );

            ed.setClassName( theClass.getName() );
        }
        else
        {
             ExplorerTaskComplexTypeChoiceSequence sequence = choice.getExplorerTaskComplexTypeChoiceSequence();
             ExplorerTaskComplexTypeChoiceSequenceChoice choice2 = sequence.getExplorerTaskComplexTypeChoiceSequenceChoice();
             ExplorerTaskComplexTypeChoiceSequenceChoiceSequence sequence2 = choice2.getExplorerTaskComplexTypeChoiceSequenceChoiceSequence();
             if (sequence2 != null)
             {
                 // Any ShortcutsThumbnailsDialog in the configured class name is replaced, so
                 // x.ShortcutsThumbnailsDialog becomes x.ThumbnailsDialog.
                 ed.setClassName( sequence2.getTaskClass().replace( "ShortcutsThumbnailsDialog", "ThumbnailsDialog" ) );
                 if ( sequence2.getBinDir() != null ) {
                     File binDir = new File( sequence2.getBinDir() );
                     ed.setBinDir( binDir );
                     // The bin dir's jars are put on the system class path here, while the
                     // configuration is being read.
                     addBinDirToClassPath( binDir );
                 }
             }
             if (choice2.getTaskExe() != null)
                 ed.setExe( new File( choice2.getTaskExe() ) );
             
             // The separator flag depends only on whether the separator element is present;
             // createMenuItem then returns null for the task.
             ed.setSeparator( choice2.getSeparator() != null );
             ed.setUrl( choice2.getTaskUrl() );
             if ( sequence.getWorkDir() != null ) 
                 ed.setWorkDir( new File( sequence.getWorkDir() ) );
             if ( sequence.getArguments() != null )
                 ed.setParameters( TextUtils.split(sequence.getArguments(), ' ', '\"') ); 
        }

        ed.setPermission( item.getPermission() );
        ed.setLoadOnStartup( loadOnStartup ); 
        ed.setToolWindow( item.getToolWindow() );
        return ed;
    }
    
    /**
     * Appends each jar file in binDir to the system class loader's search path by writing into its
     * internal URL class path object. listFiles returns null when binDir cannot be listed as a
     * directory, and that case is only logged.
     */
    private static void addBinDirToClassPath( File binDir )
    {
        // add the jar files of the bin dir to the system class path
        File[] files = binDir.listFiles( FileUtils.getExtFilter( "jar" ) );
        if (files == null) { 
            log.error( binDir + " not exists" );
            return;
        }
        try 
        {
            // The Unsafe instance is read from its private static field so that the loader's
            // private fields can be read by offset.
            Field f = Unsafe.class.getDeclaredField( "theUnsafe" );
            f.setAccessible( true );
            Unsafe unsafe = (Unsafe)f.get( null );

            ClassLoader sysLoader = ClassLoader.getSystemClassLoader();
            // Reads the loader's ucp object, then its queue of URLs still to open and its list of
            // all path URLs. If any of these fields is missing, the exception is caught and logged
            // below and nothing is added.
            long ucpOffset = unsafe.objectFieldOffset( sysLoader.getClass().getDeclaredField( "ucp" ) );
            Object ucp = unsafe.getObject( sysLoader, ucpOffset );
            long urlsOffet = unsafe.objectFieldOffset( ucp.getClass().getDeclaredField( "unopenedUrls" ) );
            ArrayDeque unopenedUrls = (ArrayDeque)unsafe.getObject( ucp, urlsOffet );
            long pathOffset = unsafe.objectFieldOffset( ucp.getClass().getDeclaredField( "path" ) );
            ArrayList urlsPath = (ArrayList ) unsafe.getObject( ucp, pathOffset );

            // Both collections are updated together while the queue's lock is held.
            synchronized ( unopenedUrls )
            {
                for ( File jarFile : files )
                {
                    URL jarUrl = jarFile.toURI().toURL();
                    // A jar already in the path list is not added again, so a second call for the
                    // same bin dir adds nothing.
                    boolean skip = urlsPath.contains(jarUrl); // include jar file only once
                    if ( !skip )
                    {
                        unopenedUrls.addLast( jarUrl );
                        urlsPath.add( jarUrl );
                    }
                }
            }
        } 
        catch( Exception ex )
        {
            // Failures are only logged; the task is still created without the jars.
            log.error( ex.getMessage(), ex );
        }
    }


    /**
     * Returns null for a separator. A task whose class name ends in RollingBarrel gets the stored
     * rolling barrel item, which has no action command. Every other task gets a fresh item whose
     * action command is id and which is shown only for menu bar tasks.
     */
    private JMenuItem createMenuItem(ExplorerTaskDescriptor ed, int id)
    {
        if ( ed.isSeparator() )
            return null;
        if (ed.getClassName() != null && ed.getClassName().endsWith( "RollingBarrel" ) )
        {
            rollingBarrelMenuItem = new JMenuItem();
            rollingBarrelMenuItem.setText( ed.getText() );
            rollingBarrelMenuItem.setMnemonic( ed.getMnemonic() );
            if (ed.getAccelerator() != null)
                rollingBarrelMenuItem.setAccelerator( KeyStroke.getKeyStroke( ed.getAccelerator() ) );
            rollingBarrelMenuItem.setVisible( ed.isMenuBarTask() && isEmbedded ); 
            return rollingBarrelMenuItem;
        }

        String actionCommand = String.valueOf(id);
        JMenuItem menuItem = new JMenuItem();
        menuItem.setActionCommand( actionCommand );
        menuItem.setText( ed.getText() );
        menuItem.setMnemonic( ed.getMnemonic() );
        if (ed.getAccelerator() != null)
            menuItem.setAccelerator( KeyStroke.getKeyStroke( ed.getAccelerator() ) );
        menuItem.setVisible( ed.isMenuBarTask() );
        return menuItem;
    }

    /**
     * Loads the icon file registered under iconName, returning null when the name is null or
     * unknown, or when the icon cannot be read.
     */
    public Icon getIcon( String iconName)
    {
        if ( iconName == null ) {
            return null;
        }

        ConfigFile file = iconFiles.get( iconName );
        if ( file == null )
        {   
            // An empty name, or a name made of just two quote characters, returns null without a
            // warning; any other unknown name is logged.
            if ( iconName.isEmpty() )
                return null;
            
            if (!iconName.equals( "\"\"" ) )
                log.warn( "FewsExplorer.Warn: Can not find " + iconName );
            return null;
        }
        try
        {
            // Try-with-resources closes the stream whether or not the icon is created; any failure
            // is logged and yields null.
            try( InputStream inputStream = file.createInputStream() )
            {
                return IconUtils.createIcon( inputStream, iconName );
            }
        }
        catch( Exception ex )
        {
            log.error( "FewsExplorer.Error: " + ex.getMessage(), ex );
            return null;
        }
    }
}

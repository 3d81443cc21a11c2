/*
 * Turns the explorer-task entries of a parsed configuration object into ExplorerTaskDescriptor
 * objects, once, in the constructor, and keeps the resulting array for callers. For each task,
 * getTaskDescriptor copies the configured values onto a fresh descriptor, and getIcon looks the
 * icon file name up in the supplied icon file selection and loads it as an image. A missing or
 * unreadable icon gives a null icon and a log message instead of an exception, so one bad icon
 * does not stop the other tasks from being built.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import nl.ixvodex.fews.castor.ExplorerTaskComplexType;
import nl.ixvodex.fews.castor.ExplorerTasksComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

/**
 *<br><br>Functionality:
 *<br> - Wraps an array of ExplorerTaskDescriptor's
 */
public class ExplorerTaskDescriptors {
    private static final Logger log = Logger.getLogger(ExplorerTaskDescriptors.class);

    private ExplorerTasksComplexType castorTaskDescriptors;
    private ExplorerTaskDescriptor[] taskDescriptors;
    private ConfigFileSelection<IconDescriptor> iconFiles;

    public ExplorerTaskDescriptors(ExplorerTasksComplexType castorTaskDescriptors, ConfigFileSelection<IconDescriptor> iconFiles) {
        // Both arguments are checked before createTaskDescriptors runs, because that call reads
        // castorTaskDescriptors and getIcon reads iconFiles.
        if (iconFiles == null) throw new IllegalArgumentException("iconFiles == null");
        this.iconFiles = iconFiles;
        this.castorTaskDescriptors = castorTaskDescriptors;

        if (castorTaskDescriptors == null)
            throw new IllegalArgumentException("Argument 'castorTaskDescriptors' is null.");

        // The array is built only here, so later changes to the configuration object are not seen
        // by getExplorerTaskDescriptors or size.
        taskDescriptors = createTaskDescriptors();
    }


    /**
     * @return Returns the taskDescriptors.
     */
    public ExplorerTaskDescriptor[] getExplorerTaskDescriptors() {
        // Returns the stored array itself, the same one whose length size reports.
        return taskDescriptors;
    }

    private ExplorerTaskDescriptor[] createTaskDescriptors() {
        ArrayList res = new ArrayList();
        // The loop position becomes the descriptor's index, so indices follow configuration order;
        // the third configured task gets index 2.
        for (int i=0; i<castorTaskDescriptors.getExplorerTaskCount(); i++) {
            ExplorerTaskComplexType task = castorTaskDescriptors.getExplorerTask(i);

            res.add(getTaskDescriptor(task, i));
        }
        return (ExplorerTaskDescriptor[])res.toArray(new ExplorerTaskDescriptor[res.size()]);
    }


    private ExplorerTaskDescriptor getTaskDescriptor(ExplorerTaskComplexType task, int index) {
        ExplorerTaskDescriptor res = new ExplorerTaskDescriptor();
        res.setIndex(index);
        res.setText(task.getName());
        res.setMenubarTask(task.getMenubarTask());
        res.setToolbarTask(task.getToolbarTask());
        String mnemonic = task.getMnemonic();
        // Only the first non-blank character is kept, so " Alt " gives 'A'; an absent or all-blank
        // mnemonic leaves the char at its default of zero.
        if (mnemonic != null) {
	        String trimmedMnem = mnemonic.trim();
	        if (trimmedMnem.length() > 0) {
	        	res.setMnemonic(trimmedMnem.charAt(0));
	        }
        }
	    res.setAccelator(task.getAccelerator());
        res.setDoubleClickLocationEnabled(task.getDoubleClickLocationEnabled());
	    // An unset allowMultipleInstances attribute counts as false.
	    res.setAllowMultipleInstances(task.hasAllowMultipleInstances() ? task.getAllowMultipleInstances() : false);
        res.setIcon(getIcon(task.getIconFile()));
        res.setClassName(task.getExplorerTaskComplexTypeChoice().getTaskClass());
        String taskExe = task.getExplorerTaskComplexTypeChoice().getTaskExe();
        if (taskExe != null) res.setExe(new File(taskExe));
        // The separator flag is true whenever a separator element is present in the choice,
        // whatever it contains.
        res.setSeparator(task.getExplorerTaskComplexTypeChoice().getSeparator() != null);
        if (task.getWorkDir() != null) {
            res.setWorkdir(new File(task.getWorkDir()));
        }
        // A missing argument string gives an empty array rather than null, so descriptors built
        // here always have a non-null parameters array.
        if (task.getArguments() != null) {
            res.setParameters(TextUtils.split(task.getArguments(), ' ', '"' ));
        }
        else {
            res.setParameters(new String[0]);
        }
        res.setPermission(task.getPermission());
        res.setLoadOnStartup(task.getLoadAtStartup());
        res.setToolWindow(task.getToolWindow());
        // The menu is only overwritten when configured, so the descriptor keeps its TOOLS default
        // and setMenu's null check is never hit.
        if (task.getMenu() != null) res.setMenu(task.getMenu());
        return res;
    }


     /**
      * Returns null for a null name, for a name not found in iconFiles and for a load failure;
      * only the lookup miss for a real name is logged as a warning.
      */
     private Icon getIcon(String fileName) {
         if (fileName == null) return null;
         ConfigFile iconFile = iconFiles.get(fileName);
         if (iconFile == null) {
             // Empty names and the two-character string of double quotes count as deliberately
             // blank, so no warning is logged for them.
             if (!((fileName.length() <= 0) || (fileName.equals("\"\""))))
                 log.warn("FewsExplorer.Warning: Can not find " + fileName);
             return null;
         }

         try {
             InputStream inputStream = iconFile.createInputStream();
             // The inner finally closes the stream even when ImageIO.read throws; an IOException
             // from close is also caught below.
             try {
                 BufferedImage image = ImageIO.read(inputStream);
                 return new ImageIcon(image);
             } finally { inputStream.close(); }
         } catch (IOException e) {
             log.error("FewsExplorer.Warning: Can not load " + fileName, e);
             return null;
         }
     }


    public int size() {
        return taskDescriptors.length;
    }
}

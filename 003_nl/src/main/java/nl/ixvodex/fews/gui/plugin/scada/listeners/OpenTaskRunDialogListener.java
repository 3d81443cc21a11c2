/*
 * Opens a task run dialog as an explorer plugin when a DOM mouse event matches a configured button
 * and click count. The constructor checks its arguments and loads the dialog icon once from the
 * TaskRunDialog class resources. handleEvent filters events and passes matching ones to
 * displayTaskRunDialog, which moves the work onto the Swing event thread. The new dialog plugin is
 * registered with the ScadaDisplay as an opened display even when no launcher is available to show
 * it.
 */
package nl.ixvodex.fews.gui.plugin.scada.listeners;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.gui.explorer.ExplorerPluginLauncher;
import nl.ixvodex.fews.gui.plugin.scada.ScadaDisplay;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialog;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialogFewsExplorerPlugin;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.util.IconUtils;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MouseEvent;

public class OpenTaskRunDialogListener implements EventListener
{
    private final short requiredMouseButton;
    private final int requiredClickCount;
    private final String title;
    private final ScadaDisplay scadaDisplay;
    private final String taskRunDisplayFile;
    private final ImageIcon icon;

    public OpenTaskRunDialogListener(short requiredMouseButton, int requiredClickCount, String taskRunDisplayFile, String title, ScadaDisplay scadaDisplay)
    {
        // A click count below one could never be matched by a real click, so it is rejected up
        // front.
        if (requiredClickCount < 1)
            throw new IllegalArgumentException("requiredClickCount should be >= 1, was " + requiredClickCount);

        if (taskRunDisplayFile == null)
            throw new IllegalArgumentException("gridDisplayFile is null");

        if (title == null)
            throw new IllegalArgumentException("title is null");

        if (scadaDisplay == null)
            throw new IllegalArgumentException("scadaDisplay is null");

        this.requiredMouseButton = requiredMouseButton;
        this.requiredClickCount = requiredClickCount;
        this.title = title;
        this.scadaDisplay = scadaDisplay;
        this.taskRunDisplayFile = taskRunDisplayFile;
        icon = IconUtils.getIcon(TaskRunDialog.class, "icons", "task_options.png");
    }

    @Override
    public void handleEvent(Event event)
    {
        if (event == null || !(event instanceof MouseEvent))
            return;

        short mouseButton = ((MouseEvent) event).getButton();
        // For DOM mouse events the detail field carries the click count, so a double click reports
        // 2 here.
        int clickCount = ((MouseEvent) event).getDetail();

        // Both values must match exactly: with a required count of 2, the first click of a double
        // click (detail 1) is ignored and only the second opens the dialog.
        if (mouseButton != requiredMouseButton || clickCount != requiredClickCount)
            return;

        displayTaskRunDialog();
    }

    private void displayTaskRunDialog()
    {
        // Creating and launching the Swing plugin is deferred to the event dispatch thread, where
        // Swing components have to be handled.
        SwingUtilities.invokeLater(() ->
        {
            TaskRunDialogFewsExplorerPlugin taskRunDialog = new TaskRunDialogFewsExplorerPlugin();
            ExplorerPluginLauncher launcher = FewsInstance.getLauncher();
            if (launcher != null)
            {
                launcher.launchFewsExplorerPlugin(taskRunDialog, taskRunDisplayFile, title, icon, false);
            }
            // This runs whether or not a launcher was found, so the display tracks the plugin in
            // both cases.
            scadaDisplay.addOpenedDisplay(taskRunDialog);
        });
    }
}

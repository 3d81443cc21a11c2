package nl.ixvodex.fews.gui.plugin.consumers;

import nl.ixvodex.fews.gui.plugin.selection.TaskRunSelection;

/**
 * A display that ExplorerPluginLauncher.switchToDisplay hands a task run selection to before it
 * is shown.
 */
public interface TaskRunSelectionConsumer {
    void setTaskRunSelection(TaskRunSelection taskRunSelection);
}

/*
 * An abstract Swing panel that holds TaskPropertiesComponentListener callbacks; subclasses
 * implement fireTaskPropertyChanged and commitEdit.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties;

import java.util.ArrayList;

import javax.swing.JPanel;

public abstract class TaskPropertiesComponentPanel extends JPanel
{
    /**
     * Duplicates are allowed, and remove drops only the first match.
     */
    private ArrayList<TaskPropertiesComponentListener> listeners = new ArrayList<>();

    public void addTaskPropertiesComponentListener(TaskPropertiesComponentListener listener)
    {
        listeners.add(listener);
    }

    public void removeTaskPropertiesComponentListener(TaskPropertiesComponentListener listener)
    {
        listeners.remove(listener);
    }

    public TaskPropertiesComponentListener[] getTaskPropertiesComponentListeners()
    {
        // Returns a snapshot array, so callers can iterate it while listeners are added or
        // removed.
        return listeners.toArray(new TaskPropertiesComponentListener[listeners.size()]);
    }
// abstract methodes
    abstract void fireTaskPropertyChanged();

    public abstract void commitEdit();
}

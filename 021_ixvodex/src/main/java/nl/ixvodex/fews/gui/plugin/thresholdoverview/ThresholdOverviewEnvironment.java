/*
 * Declares callbacks that hand a task run descriptor, a selected object name and a selected tree
 * path to an implementer; each returns nothing.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import javax.swing.tree.TreePath;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

/**
 *<p> Interface including callback methods.
 *
 */
public interface ThresholdOverviewEnvironment
{

    public void getTaskRunDescriptor(TaskRunDescriptor runDescriptor);

    public void getSelectedObjectName(String objectName);

    /**
     * The int selectionTab is passed alongside the tree path.
     */
    public void getSelectedTreePath(int selectionTab, TreePath path);

}

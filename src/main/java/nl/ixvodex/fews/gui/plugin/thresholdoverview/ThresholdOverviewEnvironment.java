package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import javax.swing.JPanel;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

/**
 * Callback interface for the ThresholdOverview display. <p/>
 * <p/>
 * Contains methods that the parts of the <code>ThresholdOverviewDisplay</code>
 * use to communicate with the display.
 *
 */
public interface ThresholdOverviewEnvironment {

    /**
     * Sets the <code>TaskRunDescriptor</code> that will be used as the basis for
     * the run that provides the data for this plugin.
     */
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor);

    /**
     * Sets the name of the selected object in the <code>ThresholdOverviewTree</code>.
     * The name is used in the informationPanel.
     */
    public void setSelectedObjectName(String objectName);

    /**
     * Communicates a selected tree path to the other tabs.
     *
     * @param senderPanel from which the tree path has been selected
     * @param treePath    the selected path
     */
    public void setSelectedTreePath(JPanel senderPanel, TreePath treePath);

}

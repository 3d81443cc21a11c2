/*
 * Displays a search outcome: a label naming the searched objects above a WorkflowNavigatorTree
 * that holds the resulting model. load replaces both from a WorkflowNavigatorSearchResult. clear
 * resets the label to its bare prefix and the tree to an empty root. setExpandWorkflows is passed
 * on to the tree and takes effect on its next load.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class WorkflowNavigatorSearchResultsPanel extends JPanel {
    private final JLabel label = new JLabel();
    private final WorkflowNavigatorTree workflowTree;

    public WorkflowNavigatorSearchResultsPanel(WorkflowNavigatorContext context) {
        if (context == null)
            throw new IllegalArgumentException("context== null");

        workflowTree = new WorkflowNavigatorTree(context);

        setLayout(new BorderLayout());
        add(label, BorderLayout.NORTH);
        add(workflowTree, BorderLayout.CENTER);
    }

    public void setExpandWorkflows(boolean expand) {
        workflowTree.setExpandWorkflows(expand);
    }

    public void clear() {
        label.setText("Searched for:  ");
        workflowTree.clear();
    }

    public void load(WorkflowNavigatorSearchResult searchResult) {
        if (searchResult == null)
            throw new IllegalArgumentException("searchResult== null");

        String text = getSearchedObjectNames(searchResult.getSearchedObjects());
        label.setText(text);

        workflowTree.load(searchResult.getResultingTreeModel());
    }

    /**
     * Joins the objects' toString labels with "; " and no trailing separator, so nodes A and B
     * give "Searched for:  A; B". An empty array leaves only the prefix.
     */
    private String getSearchedObjectNames(WorkflowNavigatorTreeNode[] searchedObjects) {
        StringBuffer buffer = new StringBuffer("Searched for:  ");
        int num = searchedObjects.length;

        for (int i = 0; i < num; i++) {
            buffer.append(searchedObjects[i]);
            if (i < num - 1)
                buffer.append("; ");
        }
        return buffer.toString();
    }
}

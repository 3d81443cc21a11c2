/*
 * Panel showing which nodes were searched for in a label above a WorkflowNavigatorTree loaded from
 * the search result's tree model. load replaces both. clear resets the label to its prefix and
 * empties the tree.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class WorkflowNavigatorSearchResultsPanel extends JPanel {
	private final JLabel label = new JLabel();
	private final WorkflowNavigatorTree workflowTree;

	/**
	 * The context is passed to the tree built here.
	 */
	public WorkflowNavigatorSearchResultsPanel(final WorkflowNavigatorContext context) {
		super();
		if (context == null) {
			throw new IllegalArgumentException("context== null");
		}
		workflowTree = new WorkflowNavigatorTree(context);
		this.setLayout(new BorderLayout());
		this.add(label, BorderLayout.NORTH);
		this.add(workflowTree, BorderLayout.CENTER);
	}

	public void setExpandWorkflows(final boolean expand) {
		workflowTree.setExpandWorkflows(expand);
	}

	public void clear() {
		label.setText("Searched for:  ");
		workflowTree.clear();
	}

	public void load(final WorkflowNavigatorSearchResult searchResult) {
		if (searchResult == null) {
			throw new IllegalArgumentException("searchResult== null");
		}
		final String searchedObjectNames = getSearchedObjectNames(searchResult.getSearchedObjects());
		label.setText(searchedObjectNames);
		workflowTree.load(searchResult.getResultingTreeModel());
	}

	/**
	 * Joins the nodes' string forms with "; ". Nodes A and B give "Searched for:  A; B", and an
	 * empty array gives only the prefix.
	 */
	private String getSearchedObjectNames(final WorkflowNavigatorTreeNode[] searchedObjects) {
		final StringBuffer buf = new StringBuffer("Searched for:  ");
		final int length = searchedObjects.length;
		for (int i = 0; i < length; i++) {
			buf.append(searchedObjects[i]);
			if (i < length - 1) {
				buf.append("; ");
			}
		}
		return buf.toString();
	}

}

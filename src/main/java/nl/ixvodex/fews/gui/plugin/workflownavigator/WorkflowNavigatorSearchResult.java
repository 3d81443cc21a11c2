/*
 * Pairs the nodes that were searched for with the tree model built for the result; the constructor
 * rejects null for either. The array and model are stored and returned as given, so later changes
 * to them are seen by every reader.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import javax.swing.tree.DefaultTreeModel;

public class WorkflowNavigatorSearchResult {
	private final WorkflowNavigatorTreeNode[] searchedObjects;
	private final DefaultTreeModel resultingTreeModel;

	public WorkflowNavigatorSearchResult(final WorkflowNavigatorTreeNode[] searchedObjects,
			final DefaultTreeModel resultingTreeModel) {
		if (searchedObjects == null) {
			throw new IllegalArgumentException("searchedObjects == null");
		}
		if (resultingTreeModel == null) {
			throw new IllegalArgumentException("resultingTreeModel == null");
		}
		this.searchedObjects = searchedObjects;
		this.resultingTreeModel = resultingTreeModel;
	}

	public WorkflowNavigatorTreeNode[] getSearchedObjects() {
		return searchedObjects;
	}

	public DefaultTreeModel getResultingTreeModel() {
		return resultingTreeModel;
	}

}

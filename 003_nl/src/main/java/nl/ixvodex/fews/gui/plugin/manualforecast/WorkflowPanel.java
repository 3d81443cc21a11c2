/*
 * Shows a workflow as a checkbox tree and reports which plugin activities are ticked. The
 * constructor calls createNode recursively over the workflow's activities. Nested workflows and
 * parallel, sequence and fallback groups become group nodes, and each remaining activity becomes a
 * checkbox leaf whose wrapper is also collected in list. getSelection reads only those wrappers,
 * so the tree leaves and list must share the same wrapper objects.
 */
package nl.ixvodex.fews.gui.plugin.manualforecast;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import nl.ixvodex.fews.system.workflow.Activity;
import nl.ixvodex.fews.system.workflow.ActivityWithFallback;
import nl.ixvodex.fews.system.workflow.CompletedActivity;
import nl.ixvodex.fews.system.workflow.Parallel;
import nl.ixvodex.fews.system.workflow.Sequence;
import nl.ixvodex.fews.system.workflow.Workflow;
import nl.ixvodex.fews.system.workflow.WorkflowPluginActivity;
import nl.ixvodex.util.SelectableWrapper;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.JCheckBoxTree;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

public final class WorkflowPanel extends JPanel
{

	/**
	 * Flat list of every leaf wrapper in depth-first tree order; it is filled only while the
	 * constructor builds the tree.
	 */
	private final List<SelectableWrapper<WorkflowPluginActivity>> list =
		new ArrayList<SelectableWrapper<WorkflowPluginActivity>>();
	

	private final JCheckBoxTree tree;

	public WorkflowPanel(Workflow workflow, WorkflowPluginActivity[] selection, boolean forSelection)
	{
		setLayout(new BorderLayout());
		
		// A null selection is treated as empty; membership relies on the activities' equals and
		// hashCode.
		Set<WorkflowPluginActivity> selectionSet = selection == null ?
			new HashSet(0) :
			new HashSet(Arrays.asList(selection));
		
		JScrollPane scrollPane = new JScrollPane();
		
		JCheckBoxTree t = new JCheckBoxTree(createNode(workflow.getId(), workflow.getActivities(), selectionSet, forSelection));
		scrollPane.getViewport().add(t, null);
		
		// Single-row selection matters to getSelection's fallback, which reads only the one
		// selected path.
		t.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		
		this.tree = t;
		tree.setShowsRootHandles(true);
		tree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
		// A toggle click count of 0 stops clicks from expanding or collapsing nodes.
		t.setToggleClickCount(0);
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Returns a group node named name whose children mirror activities in order, recursing into
	 * every grouping activity and appending each plugin leaf's wrapper to list as a side effect.
	 */
	private CheckBoxGroupTreeNode createNode(String name, List<Activity> activities, Set<WorkflowPluginActivity> selection,
		boolean forSelection)
	{
		CheckBoxGroupTreeNode node = new CheckBoxGroupTreeNode(name);
		for (Activity activity : activities)
		{
			// Completed activities are left out of the tree entirely.
			if (activity instanceof CompletedActivity) continue;
			if (activity instanceof Workflow)
			{
				Workflow workflow = (Workflow) activity;
				node.add(createNode(workflow.getId(), workflow.getActivities(), selection, forSelection));
			}
			else if (activity instanceof Parallel)
			{
				Parallel parallel = (Parallel) activity;
				node.add(createNode(activity.getId() + " (parallel)", parallel.getActivities(), selection, forSelection));
			}
			else if (activity instanceof Sequence)
			{
				Sequence sequence = (Sequence) activity;
				node.add(createNode(activity.getId() + " (sequence)", sequence.getActivities(), selection, forSelection));
			}
			else if (activity instanceof ActivityWithFallback)
			{
				ActivityWithFallback withFallback = (ActivityWithFallback) activity;
				// Primary and fallback become two children of a "(fallback)" group, primary first.
				List<Activity> list = new ArrayList<Activity>(2);
				list.add(withFallback.getPrimaryActivity());
				list.add(withFallback.getFallbackActivity());
				node.add(createNode(activity.getId() + " (fallback)", list, selection, forSelection));
			}
			else
			{
				// Any other activity must be a plugin activity; otherwise this cast throws
				// ClassCastException.
				WorkflowPluginActivity pluginActivity = (WorkflowPluginActivity) activity;
				// With forSelection true every leaf starts ticked whatever the given selection
				// holds.
				boolean isSelected = selection.contains(pluginActivity) || forSelection;
				SelectableWrapper<WorkflowPluginActivity> wrapper = new SelectableWrapper(pluginActivity);
				wrapper.setSelected(isSelected);
				node.add(new CheckBoxTreeNode(wrapper));
				list.add(wrapper);
			}
		}
		return node;
	}

	public WorkflowPluginActivity[] getSelection()
	{
		List<WorkflowPluginActivity> selection = new ArrayList<WorkflowPluginActivity>();
		int size = list.size();
		for (int i = 0; i < size; i++)
		{
			SelectableWrapper<WorkflowPluginActivity> wrapper = list.get(i);
			if (wrapper.isSelected()) selection.add(wrapper.get());
		}
		// When nothing is ticked, the highlighted row is used if it is a leaf; e.g. with all boxes
		// cleared and leaf X highlighted the result is [X], while a highlighted group node yields
		// an empty array.
		if (selection.isEmpty() && tree.getSelectionPath()!=null)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getSelectionPath().getLastPathComponent();
			Object obj = node.getUserObject();
			if (obj instanceof SelectableWrapper)
			{
				selection.add(((SelectableWrapper<WorkflowPluginActivity>) obj).get());
			}
		}
		return WorkflowPluginActivity.clasz.newArrayFrom(selection);
	}
}

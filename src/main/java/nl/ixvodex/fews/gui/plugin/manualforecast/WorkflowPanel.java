/*
 * Shows a workflow as a check-box tree in which nested workflows become branch nodes and every
 * other activity becomes a leaf for its module instance descriptor. Each leaf's SelectableWrapper
 * is also kept in a flat list in tree order, so getSelection reads the checked state from the
 * wrappers instead of walking the tree. Leaves start checked when their descriptor is in the given
 * selection or when selectAll is set.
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
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.dispatcher.local.WorkflowPluginActivity;
import nl.ixvodex.fews.system.workflow.Activity;
import nl.ixvodex.fews.system.workflow.Workflow;
import nl.ixvodex.util.SelectableWrapper;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.JCheckBoxTree;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

public class WorkflowPanel
    extends JPanel {
  /**
   * Filled depth-first by createNode, so its order, and thus the order of getSelection's result,
   * follows the tree; the initializer runs before the constructor body that fills it.
   */
  private final List<SelectableWrapper<ModuleInstanceDescriptor>> list = new ArrayList<SelectableWrapper<ModuleInstanceDescriptor>>();
  private JCheckBoxTree tree;

  public WorkflowPanel(Workflow workflow,
                       ModuleInstanceDescriptor[] selection, boolean selectAll) {
    setLayout(new BorderLayout());
    // Lookups rely on ModuleInstanceDescriptor's equals and hashCode; a null selection becomes an
    // empty set, so only selectAll can pre-check leaves.
    Set<ModuleInstanceDescriptor> set = selection == null ? new HashSet<ModuleInstanceDescriptor>()
        : new HashSet<ModuleInstanceDescriptor>(Arrays.asList(selection));
    JCheckBoxTree tree = new JCheckBoxTree(createNode(workflow, set, selectAll));
    // Single selection, because getSelection falls back to exactly one highlighted node when
    // nothing is checked.
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    this.tree = tree;
    this.tree.setShowsRootHandles(true);
    this.tree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
    // A toggle click count of 0 stops clicks from expanding or collapsing nodes, so only the root
    // handles do that.
    tree.setToggleClickCount(0);
    JScrollPane scrollPane = new JScrollPane(tree);
    add(scrollPane, BorderLayout.CENTER);
  }

  /**
   * Recursive. A branch node gets the workflow id and selectAll as its checked state; any activity
   * that is not a Workflow is cast to WorkflowPluginActivity and throws ClassCastException if it
   * is something else.
   */
  private CheckBoxTreeNode createNode(Workflow workflow, Set<ModuleInstanceDescriptor> selection, boolean selectAll) {
    CheckBoxTreeNode res = new CheckBoxTreeNode(workflow.getId(), true, selectAll);
    List<Activity> activities = workflow.getActivities();
    for (Activity activity : activities) {
      if (activity instanceof Workflow) {
        res.add(createNode((Workflow) activity, selection, selectAll));
      } else {
        WorkflowPluginActivity workflowPluginActivity = (WorkflowPluginActivity) activity;
        ModuleInstanceDescriptor moduleInstanceDescriptor = workflowPluginActivity.getModuleInstanceDescriptor();
        // selectAll wins over the given selection.
        boolean selected = selection.contains(moduleInstanceDescriptor) || selectAll;
        SelectableWrapper<ModuleInstanceDescriptor> selectable = new SelectableWrapper<ModuleInstanceDescriptor>(moduleInstanceDescriptor);
        // getSelection reads this flag, not the leaf node's state.
        selectable.setSelected(selected);
        CheckBoxTreeNode leaf = new CheckBoxTreeNode(selectable, false, selected);
        res.add(leaf);
        list.add(selectable);
      }
    }
    return res;
  }

  /**
   * With leaves A, B and C and only B checked the result is [B]. With nothing checked and leaf C
   * highlighted it is [C]. With nothing checked and a branch highlighted it is empty.
   */
  public ModuleInstanceDescriptor[] getSelection() {
    List<ModuleInstanceDescriptor> res = new ArrayList<ModuleInstanceDescriptor>();
    for (int i = 0, n = list.size(); i < n; i++) {
      SelectableWrapper<ModuleInstanceDescriptor> selectable = list.get(i);
      if (selectable.isSelected())
        res.add(selectable.get());
    }
    if (res.isEmpty()) {
      // nothing checked: fall back to the highlighted tree node, if any
      TreePath selectionPath = tree.getSelectionPath();
      if (selectionPath != null) {
        Object o = selectionPath.getLastPathComponent();
        // Every node comes from createNode, so the cast holds; a branch's user object is a
        // workflow id rather than a SelectableWrapper, so it adds nothing.
        CheckBoxTreeNode checkBoxTreeNode = (CheckBoxTreeNode) o;
        Object userObject = checkBoxTreeNode.getUserObject();
        if (userObject instanceof SelectableWrapper) {
          SelectableWrapper<ModuleInstanceDescriptor> selectable = (SelectableWrapper<ModuleInstanceDescriptor>) userObject;
          res.add(selectable.get());
        }
      }

    }
    return res.toArray(new ModuleInstanceDescriptor[res.size()]);
  }

}

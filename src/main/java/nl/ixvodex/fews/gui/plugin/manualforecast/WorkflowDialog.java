/*
 * Modal dialog that lets the user tick module instances of a workflow in a WorkflowPanel. OK
 * copies the panel's selection into the field and hides the dialog. Cancel and the window close
 * button only hide it, so getSelection stays null or keeps its earlier value. Hiding instead of
 * disposing lets the caller read getSelection after setVisible returns.
 */
package nl.ixvodex.fews.gui.plugin.manualforecast;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.fews.system.workflow.Workflow;
import nl.ixvodex.fews.system.workflow.WorkflowException;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;

public class WorkflowDialog
    extends JDialog {
  private WorkflowPanel workflowPanel;
  /**
   * Stays null until OK is pressed, so a null result tells the caller the dialog was cancelled.
   */
  private ModuleInstanceDescriptor[] selection = null;

  public WorkflowDialog(JFrame owner, String title, final DataStore dataStore,
                        WorkflowDescriptor workflowDescriptor,
                        ModuleInstanceDescriptor[] existingSelection, boolean selectAll) throws WorkflowException {
    super(owner, true);
    Container pane = getContentPane();
    pane.setLayout(new BorderLayout());

    // A TaskRunDescriptor that takes its region config and active config files from the data
    // store's defaults, so createWorkflow can build the workflow outside a real task run.
    final TaskRunDescriptor taskRunDescriptor = new TaskRunDescriptor("dummy") {
      public RegionConfig getRegionConfig() {
        return dataStore.getConfig().getDefaultRegionConfig();
      }

      public ActiveConfigFiles getActiveConfigFiles() throws DataStoreException {
        return dataStore.getConfig().getDefaultConfigFiles();
      }
    };
    // A WorkflowException from building the workflow propagates out of the constructor, so no
    // dialog is created.
    Workflow workflow = TaskRun.createWorkflow(dataStore, taskRunDescriptor, workflowDescriptor);
    workflowPanel = new WorkflowPanel(workflow, existingSelection, selectAll);
    pane.add(workflowPanel, BorderLayout.CENTER);

    JButtonPanel buttonPanel = new JButtonPanel(rootPane);
    buttonPanel.addOkButton(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        selection = workflowPanel.getSelection();
        setVisible(false);
      }
    });
    buttonPanel.addCancelButton(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    });
    pane.add(buttonPanel, BorderLayout.SOUTH);

    // HIDE_ON_CLOSE keeps the window, and with it the selection field, alive after the user closes
    // it.
    setDefaultCloseOperation(HIDE_ON_CLOSE);
    WindowUtils.changeToToolWindow(this);
    // pack first so that centering uses the real size; the title is set explicitly because the
    // super call passed none.
    pack();
    setTitle(title);
    WindowUtils.centerToOwner(this);
  }

  public ModuleInstanceDescriptor[] getSelection() {
    return selection;
  }
}

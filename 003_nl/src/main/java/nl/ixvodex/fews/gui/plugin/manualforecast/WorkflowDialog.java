/*
 * Builds a workflow from the active workflow and module configuration files and the given
 * descriptor, shows it as a checkbox tree in a WorkflowPanel, and records the activities chosen
 * when OK is pressed. Cancel and the window's close button only hide the dialog without recording
 * anything, so getSelection stays null unless OK was used at some point.
 */
package nl.ixvodex.fews.gui.plugin.manualforecast;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.workflow.Workflow;
import nl.ixvodex.fews.system.workflow.WorkflowFactory;
import nl.ixvodex.fews.system.workflow.WorkflowPluginActivity;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;

public class WorkflowDialog extends JDisposableDialog
{

	private final WorkflowPanel workflowPanel;
	/**
	 * Stays null until OK is pressed; a later Cancel keeps the last OK result.
	 */
	private WorkflowPluginActivity[] selection = null;

	public WorkflowDialog(Window owner, String title, DataStore dataStore, RegionConfig regionConfig, Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors, WorkflowPluginActivity[] selection, boolean forSelection)
		throws Exception
	{
		super(owner, true);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		
		Config config = dataStore.getConfig();
		// Any failure while creating the workflow propagates out of the constructor, which
		// declares throws Exception.
		Workflow workflow = WorkflowFactory.createWorkflow(
			regionConfig, config.getDefaultConfigFiles().getActiveWorkflowFiles(), config.getDefaultConfigFiles().getActiveModuleConfigFiles(), properties, workflowDescriptor, ModuleInstanceUtils.getIds(moduleInstanceDescriptors), Properties.NONE);
		workflowPanel = new WorkflowPanel(workflow, selection, forSelection);
		contentPane.add(workflowPanel, BorderLayout.CENTER);

		JButtonPanel buttonPanel = new JButtonPanel(rootPane);
		buttonPanel.addOkButton(WorkflowDialog.this::okButtonActionListener);
		buttonPanel.addCancelButton(event -> cancelButtonActionListener());
		contentPane.add(buttonPanel, BorderLayout.SOUTH);

		// Closing the window hides it just like Cancel, without reading the panel.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		pack();
		setTitle(title);
		WindowUtils.centerToOwner(WorkflowDialog.this);
	}

	private void okButtonActionListener(final ActionEvent e)
	{
		selection = workflowPanel.getSelection();
		setVisible(false);
	}

	private void cancelButtonActionListener()
	{
		setVisible(false);
	}

	public WorkflowPluginActivity[] getSelection()
	{
		// Null when OK was never pressed; otherwise the stored array passed through copyOfArray.
		return selection == null ? null : WorkflowPluginActivity.clasz.copyOfArray(selection);
	}
}

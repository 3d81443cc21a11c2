/*
 * Lets the user pick a workflow and then one of its module instances; picking a module instance
 * passes it and its module parameter file name to the parameter panel. initialize stores the data
 * store, region config, parameter files and parameter panel, then lists the visible workflows. A
 * workflow selection clears the module combo and builds the workflow to list its module instances.
 * A module selection looks up the matching parameter file. The two id-based setters select items
 * case-insensitively and so run the same handlers. The handlers depend on fields that only
 * initialize sets.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.workflow.WorkflowFactory;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.swing.VerticalFlowLayout;

public class CalibrationWorkflowSelectionPanel extends JPanel {
	private JComboBox workflowComboBox = new JComboBox();
	private JComboBox modInstanceComboBox = new JComboBox();
	private DataStore dataStore = null;
	private RegionConfig regionConfig = null;
	private RegionModuleInstanceDescriptors moduleInstanceDescriptors = null;
	/**
	 * File names in this list are keys into moduleInstanceDescriptors, which is how
	 * findModuleParFile links a file to a module instance.
	 */
	private ConfigFiles<ModuleInstanceDescriptor> modParFiles = null;
	private WorkflowDescriptors workflowDescriptors = null;
	private WorkflowDescriptor selectedWorkflowDesc = null;
	/**
	 * Reset to null whenever the workflow changes, because the old value belongs to the previous
	 * workflow.
	 */
	private ModuleInstanceDescriptor selectedModInstanceDesc = null;
	private CalibrationParameterPanel parameterPanel = null;

	// constructor
	public CalibrationWorkflowSelectionPanel() {
		this.setLayout(new VerticalFlowLayout());
		JLabel lblWorkflow = new JLabel(CalibrationDialog.getLanguage().getString("CalibrationWorkflowSelectionPanel.0"));
		JLabel lblModuleInstance = new JLabel(CalibrationDialog.getLanguage().getString("CalibrationWorkflowSelectionPanel.1"));
		this.add(lblWorkflow, null);
		this.add(workflowComboBox, null);
		this.add(lblModuleInstance, null);
		this.add(modInstanceComboBox, null);

		// Listener for this dialog
		workflowComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				workflowComboBoxActionPerformed();
			}// end of actionPerformed()
		});
		modInstanceComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				modInstanceComboBoxActionPerformed();
			}// end of actionPerformed()
		});

	}// end of constructor

	// initialize the content of this dialog
	public void initialize(DataStore dataStore, RegionConfig regionConfig,
			ConfigFiles<ModuleInstanceDescriptor> modParFiles,
			CalibrationParameterPanel parameterPanel) {
		this.dataStore = dataStore;
		this.regionConfig = regionConfig;
		this.workflowDescriptors = regionConfig.getWorkflowDescriptors();
		this.moduleInstanceDescriptors = regionConfig
				.getModuleInstanceDescriptors();
		this.modParFiles = modParFiles;
		this.parameterPanel = parameterPanel;
		displayWorkflowDescriptors(workflowDescriptors);
	}// end of initialize

	// ================getter for external access=================
	public WorkflowDescriptor getSelectedWorkflowDescriptor() {
		return this.selectedWorkflowDesc;
	}// end of getSelectedWorkflowDescriptor

	public ModuleInstanceDescriptor getSelectedModuleInstanceDescriptor() {
		return this.selectedModInstanceDesc;
	}// end of getSelectedModuleInstanceDescriptor
	
	//================internal action methods===========================================
	private void workflowComboBoxActionPerformed() {
		// Index -1 (no selection) is ignored, which also covers the event fired when the combo is
		// emptied.
		if (workflowComboBox.getSelectedIndex() > -1) {
			// Remove all items in ModuleInstanceDescriptor
			modInstanceComboBox.removeAllItems();
			selectedModInstanceDesc = null;
			// Get the selected WorkflowDescriptor
			selectedWorkflowDesc = (WorkflowDescriptor) workflowComboBox
					.getSelectedItem();
				displayModuleInstanceDescriptors();			
		}
	}// end of workflowComboBoxActionPerformed

	private void modInstanceComboBoxActionPerformed() {
		// Skips the empty-selection event fired by removeAllItems.
		if (modInstanceComboBox.getSelectedIndex() > -1) {
			selectedModInstanceDesc = (ModuleInstanceDescriptor) modInstanceComboBox
					.getSelectedItem();
			// If no parameter file matches, the parameter panel is not updated, although
			// selectedModInstanceDesc has already changed.
			ConfigFile file = findModuleParFile(selectedModInstanceDesc);
			if (file != null) {
				parameterPanel
						.setModuleInstanceDescriptor(selectedModInstanceDesc);
				// If setting the file fails, the descriptor has already been passed on and the
				// error is shown in a dialog.
				try {
					parameterPanel.setModuleParFileName(file.getName());
				} catch (DataStoreException ex) {
					JOptionPane.showMessageDialog(this, ExceptionUtils.getMessage(ex),
							CalibrationDialog.getLanguage().getString("Global.Calibration"), JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}//end of modInstanceComboBoxActionPerformed	
	
	private void displayWorkflowDescriptors(WorkflowDescriptors workflowDescs) {
		// A null collection is tolerated, and workflows that are not visible are skipped. Existing
		// items are not cleared, so a second initialize appends duplicates.
		if (workflowDescs != null) {
			Iterator iterator = workflowDescs.iterator();
			WorkflowDescriptor workflowDesc = null;
			while (iterator.hasNext()) {
				workflowDesc = (WorkflowDescriptor) iterator.next();
				if(workflowDesc.isVisible())
					workflowComboBox.addItem(workflowDesc);
			}
		}
	}// end of displayWorkflowDescriptors(
	
	public void setWorkflowDescriptor(String id) {
		// If no id matches or the combo is empty, the selection is unchanged. Selecting a
		// different item runs workflowComboBoxActionPerformed.
		if (workflowComboBox.getItemCount() > 0) {
			int count = workflowComboBox.getItemCount();
			WorkflowDescriptor workDesc = null;
			for (int i = 0; i < count; i++) {
				workDesc = (WorkflowDescriptor) workflowComboBox.getItemAt(i);
				if (workDesc.getId().equalsIgnoreCase(id)) {
					workflowComboBox.setSelectedItem(workDesc);
					break;
				}// if
			}// end of for loop
		}
	}// end of setWorkflowDescriptor

	private void displayModuleInstanceDescriptors() {
		ModuleInstanceDescriptor[] descriptors;
		// The workflow is built with no ensemble, empty properties and the default active config
		// files, only to read its module instance descriptors. Any failure is rethrown as
		// RuntimeException from the combo's event handler, and the module combo stays empty.
		try{
			ActiveConfigFiles activeConfigFiles = dataStore.getConfig().getDefaultConfigFiles();
			WorkflowFactory workflowInstance = new WorkflowFactory
				(selectedWorkflowDesc, regionConfig, EnsembleSelection.NONE, null, Properties.NONE,
						Properties.NONE,activeConfigFiles.getActiveWorkflowFiles(),
						activeConfigFiles.getActiveModuleConfigFiles(), TaskProperties.NONE);
			workflowInstance.create();			
			descriptors = workflowInstance.getModuleInstanceDescriptors();
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}//end of catch		
		// Descriptors are added in the order the workflow returns them; the first one is selected
		// automatically.
		for (int i = 0; i < descriptors.length; i++) 
				modInstanceComboBox.addItem(descriptors[i]);
	}// end of displayModuleInstanceDescriptors
	
	public void setModuleInstanceDescriptors(String id) {
		// Uses the same case-insensitive id match as setWorkflowDescriptor and runs
		// modInstanceComboBoxActionPerformed when the selection changes.
		if (modInstanceComboBox.getItemCount() > 0) {
			int count = modInstanceComboBox.getItemCount();
			ModuleInstanceDescriptor modInsDesc = null;
			for (int i = 0; i < count; i++) {
				modInsDesc = (ModuleInstanceDescriptor) modInstanceComboBox.getItemAt(i);
				if (modInsDesc.getId().equalsIgnoreCase(id)) {
					modInstanceComboBox.setSelectedItem(modInsDesc);
					break;
				}// if
			}// end of for loop
		}
	}// end of setModuleInstanceDescriptors

	/**
	 * @param modInstance: ModuleInstanceDescriptor
	 * @return File - corresponding module parameter file of the selected module
	 *         instance
	 */
	private ConfigFile findModuleParFile(ModuleInstanceDescriptor modInstance) {
		// Without parameter files, no module instance can be matched.
		if (modParFiles == null)
			return null;

		ConfigFile parFile = null;
		int count = modParFiles.size();
		for (int i = 0; i < count; i++) {
			parFile = (ConfigFile) modParFiles.get(i);
			// Each file's name is looked up as a module instance descriptor of the region. Files
			// with no descriptor are skipped, and the first file whose descriptor id equals the
			// selected id (case ignored) is returned.
			ModuleInstanceDescriptor modInsDesc = moduleInstanceDescriptors
					.get(parFile.getName());
			if (modInsDesc != null
					&& modInstance.getId().equalsIgnoreCase(modInsDesc.getId()))
				return parFile;
		}// end of for loop		
		return null;
	}// end of findModuleParFile
}// end of class

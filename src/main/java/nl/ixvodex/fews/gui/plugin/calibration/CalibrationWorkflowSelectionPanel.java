/*
 * Lets the user pick a workflow, then one of the module instances that workflow runs, and passes
 * that module instance and its parameter file name to a CalibrationParameterPanel. initialize
 * stores the configuration sets and fills the workflow box with the visible workflows. Selecting a
 * workflow, by hand or through setWorkflowDescriptor, gathers the module instance ids from the
 * workflow file, following nested workflows, and refills the second box. Selecting a module
 * instance looks up its parameter file and hands it on. The two selected descriptors and
 * modInstIds are shared state that is rebuilt on each workflow selection.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nl.ixvodex.fews.castor.ActivityComplexType;
import nl.ixvodex.fews.castor.WorkflowComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.util.ExceptionUtils;

public class CalibrationWorkflowSelectionPanel extends JPanel
{
	/**
	 * The boxes hold the descriptor objects themselves, and the handlers cast the selected item
	 * back to its type.
	 */
	private JComboBox workflowComboBox = new JComboBox();
	private JComboBox modInstanceComboBox = new JComboBox();

	private DataStore dataStore = null;
	private ConfigFiles<WorkflowDescriptor> workflowFiles = null;
	private ModuleInstanceDescriptors moduleInstanceDescriptors = null;
	private ConfigFiles<ModuleInstanceDescriptor> modParFiles = null;
	private WorkflowDescriptors workflowDescriptors = null;

	private WorkflowDescriptor selectedWorkflowDesc = null;
	private ModuleInstanceDescriptor selectedModInstanceDesc = null;
	private CalibrationParameterPanel parameterPanel = null;

	/**
	 * Both key and value are a module instance id. Insertion order keeps ids in the order the
	 * workflow first names them, and the key check drops repeats.
	 */
	private LinkedHashMap modInstIds = new LinkedHashMap();

	public CalibrationWorkflowSelectionPanel()
	{
		try
		{
			jbInit();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		this.setLayout(new VerticalFlowLayout());

		JLabel workflowLbl = new JLabel(CalibrationDialog.getLanguage().getString("CalibrationWorkflowSelectionPanel.0"));
		JLabel modInstanceLbl = new JLabel(CalibrationDialog.getLanguage().getString("CalibrationWorkflowSelectionPanel.1"));

		add(workflowLbl, null);
		add(workflowComboBox, null);
		add(modInstanceLbl, null);
		add(modInstanceComboBox, null);

		// Adding the first item to an empty JComboBox selects it and fires an action event, so
		// filling either box already runs its handler for that first item.
		workflowComboBox.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				workflowComboBoxActionPerformed();
			}
		});

		modInstanceComboBox.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				modInstanceComboBoxActionPerformed();
			}
		});
	}

	public void initialize(DataStore dataStore,
		ConfigFiles<WorkflowDescriptor> workflowFiles, WorkflowDescriptors workflowDescriptors,
		ModuleInstanceDescriptors moduleInstanceDescriptors, ConfigFiles<ModuleInstanceDescriptor> modParFiles,
		CalibrationParameterPanel parameterPanel)
	{
		this.dataStore = dataStore;
		this.workflowFiles = workflowFiles;
		this.workflowDescriptors = workflowDescriptors;
		this.moduleInstanceDescriptors = moduleInstanceDescriptors;
		this.modParFiles = modParFiles;
		this.parameterPanel = parameterPanel;

		// This must come after the fields above are set, because adding the first workflow fires
		// the handler, which reads workflowFiles, moduleInstanceDescriptors and parameterPanel.
		displayWorkflowDescriptors(this.workflowDescriptors);
	}

	public WorkflowDescriptor getSelectedWorkflowDescriptor()
	{
		return selectedWorkflowDesc;
	}

	public ModuleInstanceDescriptor getSelectedModuleInstanceDescriptor()
	{
		return selectedModInstanceDesc;
	}

	private void workflowComboBoxActionPerformed()
	{
		int selIndex = workflowComboBox.getSelectedIndex();

		// The index is -1 when nothing is selected, for example while removeAllItems empties the
		// box.
		if(selIndex > -1)
		{
			// clear currently loaded modules - new wrkfl may have different ones
			modInstanceComboBox.removeAllItems();
			// Reset so getSelectedModuleInstanceDescriptor does not return a module from the
			// previous workflow when the new one yields none.
			selectedModInstanceDesc = null;

			selectedWorkflowDesc = (WorkflowDescriptor)workflowComboBox.getSelectedItem();

			ConfigFile workflowFile = workflowFiles.getDefaults().get(selectedWorkflowDesc);
			// If the workflow has no default file, the module box stays empty.
			if(workflowFile != null)
			{
				displayModuleInstanceDescriptors(workflowFile);
			}
		}
	}

	private void modInstanceComboBoxActionPerformed()
	{
		int selIndex = modInstanceComboBox.getSelectedIndex();

		if(selIndex > -1)
		{
			selectedModInstanceDesc = (ModuleInstanceDescriptor)modInstanceComboBox.getSelectedItem();

			ConfigFile moduleParFile = findModuleParFile(selectedModInstanceDesc);
			// Without a matching parameter file nothing is passed on, though
			// selectedModInstanceDesc is already set.
			if(moduleParFile != null)
			{
				parameterPanel.setModuleInstanceDescriptor(selectedModInstanceDesc);
				// A DataStoreException is shown in a dialog; the descriptor has already been handed
				// to the panel.
				try
				{
					parameterPanel.setModuleParFileName(moduleParFile.getName());
				}
				catch(DataStoreException e)
				{
					JOptionPane.showMessageDialog(this, ExceptionUtils.getMessage(e),
						CalibrationDialog.getLanguage().getString("Global.Calibration"), JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	private void displayWorkflowDescriptors(WorkflowDescriptors workflowDescriptors)
	{
		if(workflowDescriptors != null)
		{
			for(Iterator iterator = workflowDescriptors.iterator(); iterator.hasNext(); )
			{
				WorkflowDescriptor wDesc = (WorkflowDescriptor)iterator.next();
				// Hidden workflows never enter the box, so setWorkflowDescriptor cannot select
				// them either.
				if(wDesc.isVisible())
					workflowComboBox.addItem(wDesc);
			}
		}
	}

	public void setWorkflowDescriptor(String workflowDescriptorId)
	{
		// The id match ignores case and the first match wins; an unknown id leaves the current
		// selection unchanged.
		if(workflowComboBox.getItemCount() > 0)
		{
			int iLength = workflowComboBox.getItemCount();
			for(int i = 0; i < iLength; i++)
			{
				WorkflowDescriptor wDesc = (WorkflowDescriptor)workflowComboBox.getItemAt(i);
				if(wDesc.getId().equalsIgnoreCase(workflowDescriptorId))
				{
					workflowComboBox.setSelectedItem(wDesc);
					break;
				}
			}
		}
	}

	private void displayModuleInstanceDescriptors(ConfigFile workflowFile)
	{
		// A fresh map for each workflow stops ids from an earlier selection from carrying over.
		modInstIds = new LinkedHashMap();

		// work recursively through the workflow to find all module instance names
		getWorkflowModuleInstanceIds(workflowFile);

		if(!modInstIds.isEmpty())
		{
			for(Iterator i = modInstIds.values().iterator(); i.hasNext(); )
			{
				String id = (String)i.next();

				// Ids with no known descriptor are skipped.
				ModuleInstanceDescriptor modInstDesc = moduleInstanceDescriptors.get(id);
				if(modInstDesc != null)
					modInstanceComboBox.addItem(modInstDesc);
			}
		}
	}

	public void setModuleInstanceDescriptors(String moduleInstanceDescriptorId)
	{
		// Only finds ids listed for the workflow currently selected, since that selection is what
		// fills this box.
		if(modInstanceComboBox.getItemCount() > 0)
		{
			int iLength = modInstanceComboBox.getItemCount();
			for(int i = 0; i < iLength; i++)
			{
				ModuleInstanceDescriptor modInstDesc = (ModuleInstanceDescriptor)modInstanceComboBox.getItemAt(i);
				if(modInstDesc.getId().equalsIgnoreCase(moduleInstanceDescriptorId))
				{
					modInstanceComboBox.setSelectedItem(modInstDesc);
					break;
				}
			}
		}
	}

	private ConfigFile findModuleParFile(ModuleInstanceDescriptor selectedModInstDesc)
	{
		if(modParFiles == null)
			return null;

		int n = modParFiles.size();
		for(int i = 0; i < n; i++)
		{
			ConfigFile moduleParFile = modParFiles.get(i);
			// Each parameter file's name is used as a module instance id. For example, a file
			// named "Rain" whose descriptor has id "rain" matches a selected id "RAIN", and the
			// first such file is returned.
			ModuleInstanceDescriptor modInstDesc = moduleInstanceDescriptors.get(moduleParFile.getName());

			if(modInstDesc != null)
			{
				if(selectedModInstDesc.getId().equalsIgnoreCase(modInstDesc.getId()))
				{
					return moduleParFile;
				}
			}
		}
		return null;
	}

	private void getWorkflowModuleInstanceIds(ConfigFile workflowFile)
	{
		// done becomes true only when the whole enumeration finishes without a DataStoreException.
		// Each nested call has its own try, so a failing nested file shows a message naming that
		// file and the outer loop carries on.
		boolean done = false;
		try
		{
			WorkflowComplexType workflowComplexType = workflowFile.unmarshal(WorkflowComplexType.class);

			Enumeration e = workflowComplexType.enumerateActivity();
			while(e.hasMoreElements())
			{
				ActivityComplexType activityComplexType = (ActivityComplexType)e.nextElement();
				// process the module
				String modInstId = activityComplexType.getActivityComplexTypeChoice().getActivityComplexTypeChoiceSequence() == null ? null : activityComplexType.getActivityComplexTypeChoice().getActivityComplexTypeChoiceSequence().getModuleInstanceId();
				if(modInstId != null)
				{
					if(!modInstIds.containsKey(modInstId))
						modInstIds.put(modInstId, modInstId);
				}

				//process any nested workflow if necessary
				String wrkflId = activityComplexType.getActivityComplexTypeChoice().getWorkflowId();
				if(wrkflId != null)
				{
					// Nested workflows are resolved through their descriptor and default file. For
					// example, if workflow A runs m1 and then nested B, which runs m2 and m1, the
					// map ends as m1, m2.
					WorkflowDescriptor wDesc = workflowDescriptors.get(wrkflId);
					if(wDesc != null)
					{
						ConfigFile wrkflFile = workflowFiles.getDefaults().get(wDesc);
						if(wrkflFile != null)
							getWorkflowModuleInstanceIds(wrkflFile);
					}
				}
			}
			done = true;
		}
		catch(DataStoreException ignore)
		{

		}
		// The message text is followed by the name of the workflow file that failed.
		if(!done)
			JOptionPane.showMessageDialog(this,
				CalibrationDialog.getLanguage().getString("CalibrationWorkflowSelectionPanel.2")
				+ workflowFile.getName(),
				CalibrationDialog.getLanguage().getString("Global.Calibration"), JOptionPane.INFORMATION_MESSAGE);
	}
}

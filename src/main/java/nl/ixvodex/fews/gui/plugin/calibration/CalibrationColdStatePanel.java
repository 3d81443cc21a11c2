/*
 * Lets the user pick a cold module instance state group from a combo box and turns that choice
 * into a ColdModuleInstanceStateSelection. initialize stores the groups and fills the combo box.
 * getColdState then reads the current selection and pairs the chosen group with a duration. A
 * named group sits in the combo box as the group object, and an unnamed one sits there as its id
 * string, so reading the selection must handle both kinds of item.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import nl.ixvodex.fews.system.data.config.region.ColdModuleInstanceStateGroup;
import nl.ixvodex.fews.system.data.config.region.ColdModuleInstanceStateGroups;
import nl.ixvodex.fews.system.data.runs.ColdModuleInstanceStateSelection;

public class CalibrationColdStatePanel extends JPanel
{
	private GridBagLayout gridBagLayout = new GridBagLayout();
	private JLabel typeLbl = new JLabel();
	/**
	 * Items are ColdModuleInstanceStateGroup objects or String ids;
	 * CreateColdModuleInstanceStateSelection tells them apart by runtime class.
	 */
	private JComboBox typeComboBox = new JComboBox();
	/**
	 * Null until initialize is called; it is needed again later to resolve String ids back to
	 * groups.
	 */
	private ColdModuleInstanceStateGroups stateGroups = null;

	public CalibrationColdStatePanel()
	{
		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Puts the label in column 0 and the combo box across columns 1 and 2 of row 0, both filling
	 * horizontally with 5-pixel side insets.
	 */
	void jbInit() throws Exception
	{
		this.setLayout(new GridBagLayout());
		typeLbl.setText("Type:");
		this.add(typeLbl,                               new GridBagConstraints(0, 0, 1, 1, 0.1, 0.1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
		this.add(typeComboBox,                          new GridBagConstraints(1, 0, 2, 1, 0.1, 0.1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
	}


	/**
	 * Always enables the combo box; nothing here ever passes false.
	 */
	private void initialStateCheckBox_actionPerformed()
	{
		boolean isEnabled = true;
		typeComboBox.setEnabled(isEnabled);
	}

	/**
	 * With null groups the combo box stays as it was but is still enabled; items are appended
	 * without clearing, so a second call adds the groups again.
	 */
	public void initialize(ColdModuleInstanceStateGroups coldStateGroups)
	{
		this.stateGroups = coldStateGroups;
		if(stateGroups != null)
			displayColdStateGroups();
		initialStateCheckBox_actionPerformed();
	}

	public ColdModuleInstanceStateSelection getColdState(long duration)
	{
		ColdModuleInstanceStateSelection stateSelection = CreateColdModuleInstanceStateSelection(duration);
		return stateSelection;
	}

	/**
	 * Requires stateGroups to be non-null, which initialize checks before calling.
	 */
	private void displayColdStateGroups(){
		Iterator iterator = stateGroups.iterator();
		while (iterator.hasNext())
		{
			ColdModuleInstanceStateGroup group = (ColdModuleInstanceStateGroup)iterator.next();
			String grpName = group.getName();
			// A name of only whitespace counts as unnamed, so a group named "  " is listed by its
			// id.
			if(grpName == null || grpName.trim().equals(new String("")))
				typeComboBox.addItem(group.getId());
			else
				typeComboBox.addItem(group);
		}
	}

	/**
	 * Returns null when nothing is selected (index -1) or when duration is zero or negative; for
	 * example, a chosen group with duration 0 still yields null.
	 */
	private ColdModuleInstanceStateSelection CreateColdModuleInstanceStateSelection(long duration){
		ColdModuleInstanceStateSelection selection = null;
		int selIndex = typeComboBox.getSelectedIndex();
		if(selIndex > -1){
			ColdModuleInstanceStateGroup stateGroup = null;
			Object item = typeComboBox.getSelectedItem();
			// String items come from unnamed groups and are looked up by id in stateGroups; any
			// other item is cast directly to a group.
			String className = item.getClass().getName();
			// unnamed groups are listed by their id
			if(className.equals(String.class.getName()))
				stateGroup = stateGroups.get((String) item);
			else
				stateGroup = (ColdModuleInstanceStateGroup) item;
			if(duration > 0)
				selection = new ColdModuleInstanceStateSelection(stateGroup, duration);
		}
		return selection;
	}
}

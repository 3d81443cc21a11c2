/*
 * Offers cold state groups in a combo box and turns the chosen entry into a ColdStateSelection:
 * initialize fills the box, and getColdState resolves the selection back to a group.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import nl.ixvodex.fews.system.data.config.region.ColdStateGroup;
import nl.ixvodex.fews.system.data.config.region.ColdStateGroups;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;

public class CalibrationColdStatePanel extends JPanel
{
	private final JLabel typeLbl = new JLabel();
	/**
	 * Holds ColdStateGroup objects or bare id strings, and createColdStateSelection handles both.
	 */
	private final JComboBox typeComboBox = new JComboBox();

	private ColdStateGroups stateGroups = null;

	public CalibrationColdStatePanel()
	{
		super();
		this.setLayout(new GridBagLayout());

		typeLbl.setText("Type:");
		this.add(typeLbl,
				 new GridBagConstraints(0, 0, 1, 1, 0.1, 0.1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
					 , new Insets(0, 5, 0, 5), 0, 0));
		this.add(typeComboBox,
				 new GridBagConstraints(1, 0, 2, 1, 0.1, 0.1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
					 , new Insets(0, 5, 0, 5), 0, 0));
	}

	/**
	 * With null groups the box stays empty and getColdState always returns null; items are
	 * appended to any already present.
	 */
	public void initialize( ColdStateGroups stateGroups)
	{
		this.stateGroups = stateGroups;

		if ( this.stateGroups != null )
		{
			displayColdStateGroups();
		}

		typeComboBox.setEnabled(true);
	}

	/**
	 * Negates span, and only a negative result yields a selection: 3600000 becomes -3600000 and
	 * gives one, while 0 or a negative span gives null.
	 */
	public ColdStateSelection getColdState(long span)
	{
		return createColdStateSelection( - span );
	}

	private void displayColdStateGroups()
	{
		for ( Iterator iterator = stateGroups.iterator(); iterator.hasNext(); )
		{
			ColdStateGroup group = (ColdStateGroup) iterator.next();
			String name = group.getName();

			// Groups with a null or blank name are listed by their id string instead of as the
			// group.
			if( name == null || name.trim().isEmpty() )
			{
				typeComboBox.addItem(group.getId());
			}
			else
			{
				typeComboBox.addItem(group);
			}
		}
	}

	private ColdStateSelection createColdStateSelection( long span )
	{
		if( typeComboBox.getSelectedIndex() > -1)
		{
			Object o = null;
			Object selectedItem = typeComboBox.getSelectedItem();
			ColdStateGroup group;
			if ( selectedItem instanceof String )
			{
				// A string entry is a group id, so the group is fetched again by that id.
				group = stateGroups.get((String) selectedItem);
			}
			else
			{
				group = (ColdStateGroup) selectedItem;
			}

			if ( span < 0 )
			{
				// the default group is passed on as a null group id
				String groupId = group == stateGroups.getDefaultGroup() ? null : group.getId();
				return new ColdStateSelection(groupId, span, true );
			}
		}
		return null;
	}
}

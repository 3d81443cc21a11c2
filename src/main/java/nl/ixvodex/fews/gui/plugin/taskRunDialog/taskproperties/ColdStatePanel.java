/*
 * Lets the user pick a cold state group and a start time, and turns them into a
 * ColdModuleInstanceStateSelection whose offset is negative and relative to time zero. The combo
 * box holds either a group object or, for a group without a name, its bare id string, and both
 * reading and restoring a selection handle the two forms. A change to either the combo or the date
 * calls fireTaskPropertyChanged, which notifies the registered listeners only when a usable
 * selection exists. setTimeZero should run before selections are read or restored, because the
 * offset is measured from that field and it also resets the start time to one day earlier.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;

import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.ColdModuleInstanceStateGroup;
import nl.ixvodex.fews.system.data.config.region.ColdModuleInstanceStateGroups;
import nl.ixvodex.fews.system.data.runs.ColdModuleInstanceStateSelection;
import nl.ixvodex.util.timeseries.TimeStep;

public class ColdStatePanel extends TaskPropertiesComponentPanel {
	private JComboBox stateGroupComboBox = new JComboBox();
	private JDateChooser startTimeChooser;
	/**
	 * Kept so an id string in the combo can be mapped back to its group, and so copy can rebuild
	 * the combo items.
	 */
	private ColdModuleInstanceStateGroups coldStateGroups = null;

	/**
	 * Reference instant in milliseconds for the relative offset; zero until setTimeZero is called.
	 */
	private long timeZero;

	public ColdStatePanel() {
		init();
	}

	/**
	 * Turns typed but uncommitted spinner text into the chosen date; a parse failure is rethrown
	 * unchecked.
	 */
	public void commitEdit() {
		try {
			((JSpinner) startTimeChooser.getDateEditor().getUiComponent()).commitEdit();
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	private void init() {
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createTitledBorder(PropertiesUtils.getLanguage().getString("coldstate.stateselection")));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;
        constraints.ipadx = 3;
        constraints.ipady = 3;
        constraints.weightx = 1;
        constraints.weighty = 1;

        // The combo spans both columns of row 0; the label and the date chooser share row 1.
        constraints.gridwidth = 2;
        constraints.gridx = 0;
        constraints.gridy = 0;
        add(stateGroupComboBox, constraints);

        JLabel label = new JLabel(PropertiesUtils.getLanguage().getString("state.start"));
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        add(label, constraints);

        constraints.gridx = 1;
        TimeStep timeStep = FewsInstance.getEnvironment().getSimpleEquidistantTimeStep();
        JSpinnerDateEditor spinnerDateEditor = new JSpinnerDateEditor();
        // The spinner steps by the environment's simple equidistant time step.
        spinnerDateEditor.setModel(new SpinnerTimeStepDateModel(timeStep));
        
        startTimeChooser = new JDateChooser(null, null, null, spinnerDateEditor);
        startTimeChooser.setDateFormatString("d-MM-yyyy HH:mm");
        startTimeChooser.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                String property = evt.getPropertyName();
                // The chooser fires changes for several properties; only a new date should reach
                // the listeners.
                if (property.equals("date")) {
                	ColdStatePanel.this.fireTaskPropertyChanged();
                }
            }
        });
        
        add(startTimeChooser, constraints);

        stateGroupComboBox.addItemListener(new ItemListener() {
        	public void itemStateChanged(ItemEvent e) {
        		fireTaskPropertyChanged();	
        	}
        });

	}

 	void fireTaskPropertyChanged() {
		ColdModuleInstanceStateSelection instanceStateSelection = getColdModuleInstanceStateSelection();
		// No selection exists when nothing is chosen in the combo or when the start time is not
		// before time zero, and then no listener is called.
		if (instanceStateSelection == null)
			return;

		for (TaskPropertiesComponentListener listener : getTaskPropertiesComponentListeners())
			listener.setStateSelection(instanceStateSelection);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (Component component : getComponents()) {
			component.setEnabled(enabled);
		}
	}

   public void setColdStateGroups(ColdModuleInstanceStateGroups coldStateGroups) {
		this.coldStateGroups = coldStateGroups;
    	// Items are appended to what the combo already holds, so calling this twice lists each
    	// group twice.
    	Iterator i = coldStateGroups.iterator();
    	while (i.hasNext()) {
    		ColdModuleInstanceStateGroup group = (ColdModuleInstanceStateGroup) i.next();
			// Get the display name
			String grpName = group.getName();
			// If no Name specified, obtain ID
			if ((grpName == null) || (grpName.trim().length() < 1)) {
				grpName = group.getId();
				// Add group ID
				stateGroupComboBox.addItem(grpName);
			} else {
				// Add whole group
				stateGroupComboBox.addItem(group);
			}
    	}
	}

   public ColdModuleInstanceStateSelection getColdModuleInstanceStateSelection() {
	   ColdModuleInstanceStateSelection selection = null;
	   // First make sure there is a selection made in combobox
	   int selIndex = stateGroupComboBox.getSelectedIndex();
	   // getSelectedIndex returns -1 when nothing is selected, which leaves the result null.
	   if (selIndex > -1) {
		   Object item = stateGroupComboBox.getSelectedItem();
		   ColdModuleInstanceStateGroup stateGroup;
		   // Item may be only the group id
		   if (item instanceof String) {
			   // Convert to corresponding ColdModuleInstanceStateGroup
			   stateGroup = coldStateGroups.get((String) item);
		   } else {
			   stateGroup = (ColdModuleInstanceStateGroup) item;
		   }

		   // Example: time zero 10 Jan 00:00 and start 9 Jan 00:00 give a span of 86,400,000 ms
		   // and an offset of -86,400,000; a start equal to or after time zero gives null.
		   long timeSpan = timeZero - startTimeChooser.getDate().getTime();
		   if (timeSpan > 0) {
			   selection = new ColdModuleInstanceStateSelection(stateGroup.getId(), -timeSpan);
		   }
	   }

	   return selection;
   }

   protected void setColdModuleInstanceStateSelection(ColdModuleInstanceStateSelection selection) {
	   String stateGroupId = selection.getColdStateGroupId();
	   // Matches by group id for both item forms; if nothing matches, the combo selection is left
	   // as it was, but the date below is still set.
	   for (int i = 0; i<stateGroupComboBox.getItemCount();i++) {
		   Object item = stateGroupComboBox.getItemAt(i);
		   if (item instanceof String) {
			   if (item.equals(stateGroupId)) {
				   stateGroupComboBox.setSelectedIndex(i);
				   break;
			   }
		   } else
			   if (item instanceof ColdModuleInstanceStateGroup) {
				   if (((ColdModuleInstanceStateGroup)item).getId().equals(stateGroupId)) {
					   stateGroupComboBox.setSelectedIndex(i);
					   break;
				   }
			   }
	   }

	   long coldStateTime = selection.getRelativeColdStateTime(); 
	   // The stored offset is negative, so an offset of -86,400,000 puts the chooser one day
	   // before time zero.
	   startTimeChooser.setDate(new Date(timeZero + coldStateTime));
	   
   }

	/**
	 * The copy shares the same groups object, and copying the selection by index relies on
	 * setColdStateGroups adding items in the same order for both panels.
	 */
	ColdStatePanel copy() {
		ColdStatePanel statePanel = new ColdStatePanel();

		statePanel.setTimeZero(timeZero);
		// setTimeZero runs first because it overwrites the date; the date copied afterwards
		// replaces that default.
		statePanel.setDateFormatString(startTimeChooser.getDateFormatString());
		statePanel.setColdStateGroups(coldStateGroups);
		statePanel.startTimeChooser.setDate(startTimeChooser.getDate());
		statePanel.stateGroupComboBox.setSelectedIndex(stateGroupComboBox.getSelectedIndex());

		return statePanel;	
	}
	
	public void setTimeZero(long timeZero) {
		this.timeZero = timeZero;
		// Default state start time is a day before time zero
		startTimeChooser.setDate(new Date(this.timeZero - (24*3600000)));
	}

	public void setDateFormatString(String dateFormatString) {
		startTimeChooser.setDateFormatString(dateFormatString);
	}

}

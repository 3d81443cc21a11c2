/*
 * Edits the value column of a key/value query table, choosing an editor from the key shown in
 * column 0 of the same row. The data type and what-if rows share one editable combo box, the four
 * date rows get a fresh DateField, the four low/high rows get a fresh non-negative integer
 * spinner, and any other row uses a shared text field. getTableCellEditorComponent records its
 * choice in activeComponent, and getCellEditorValue later reads that component back as a selected
 * item, Date, String or spinner value. Pressing Enter in the combo box commits the typed text and
 * ends editing.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.TableCellEditor;

import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialog;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialogFewsExplorerPlugin;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.swing.DateField;

public class ArchiveQueryCellEditor extends AbstractCellEditor implements TableCellEditor
{
	/**
	 * Key constants are translated through these messages before comparing, because column 0 holds
	 * the displayed, localized text rather than the raw key.
	 */
	private final Messages messages = Messages.initLanguage(TaskRunDialog.class.getPackage().getName(), "TaskRunDialog");
	private Component activeComponent;
	private JTextField textField;
	private JComboBox comboFieldWhatIfScenarios;
	protected int clickCountToStart = 1;

	public ArchiveQueryCellEditor(Collection<String> whatIfScenarios)
	{
		textField = new JTextField();
		textField.setBorder(BorderFactory.createEtchedBorder());
		comboFieldWhatIfScenarios = new JComboBox();
		for (String whatIfScenario : whatIfScenarios) {
			comboFieldWhatIfScenarios.addItem(whatIfScenario);
		}
		comboFieldWhatIfScenarios.setEditable(true);
		// The listener goes on the combo's editor component, because typed keys reach that text
		// component rather than the combo box itself.
		comboFieldWhatIfScenarios.getEditor().getEditorComponent().addKeyListener(new KeyListener()
		{
			@Override
			public void keyTyped(KeyEvent e)
			{
				// when enter is pressed, commit the typed value to the combo box and stop editing
				if (e.getKeyChar() == '\n')
				{
					// JComboBox.actionPerformed takes the editor's current text as the selected
					// item, so a newly typed scenario name is what getCellEditorValue returns once
					// stopCellEditing runs.
					comboFieldWhatIfScenarios.actionPerformed(new ActionEvent(ArchiveQueryCellEditor.this, 0,""));
					stopCellEditing();
				}
			}

			@Override
			public void keyPressed(KeyEvent e)
			{
			}

			@Override
			public void keyReleased(KeyEvent e)
			{
			}
		});

	}

	/**
	 * DateField is tested before the JTextField and JSpinner branches, so a date editor is always
	 * read back as a Date through getTime. A pending edit that fails to parse yields null instead
	 * of the last valid value.
	 */
	public Object getCellEditorValue()
	{
		if (activeComponent instanceof JComboBox)
		{
			JComboBox comboFieldWhatIfScenarios = (JComboBox) activeComponent;
			return comboFieldWhatIfScenarios.getSelectedItem();
		}
		else if (activeComponent instanceof DateField)
		{
			DateField dateField = (DateField) activeComponent;
			try
			{
				// commitEdit pushes the typed text into the field's value first; without it, text
				// typed but not yet committed would be lost.
				dateField.commitEdit();
			}
			catch (ParseException e)
			{
				return null;
			}
			return new Date(dateField.getTime());
		}
		else if (activeComponent instanceof JTextField)
		{
			JTextField textField = (JTextField) activeComponent;
			return textField.getText();
		}
		else if (activeComponent instanceof JSpinner)
		{
			JSpinner integerSpinner = (JSpinner) activeComponent;
			try
			{
				integerSpinner.commitEdit();
			}
			catch (ParseException e)
			{
				return null;
			}
			return integerSpinner.getValue();
		}

		// Reached when activeComponent is null or of an unknown type, for example if no cell in
		// column 1 has been edited yet.
		return "";
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// First reset component.
		comboFieldWhatIfScenarios.setSelectedItem(null);
		textField.setText(null);

		// For any column other than 1, the component from the previous edit, or null, is returned
		// unchanged.
		if (column == 1)
		{
			Object key = table.getValueAt(row, 0);
			if (key.equals(messages.getString(ArchiveQueryTableModel.DATATYPE_KEY)))
			{
				comboFieldWhatIfScenarios.setSelectedItem(value);
				activeComponent = comboFieldWhatIfScenarios;

			}
			else if (key.equals(messages.getString(ArchiveQueryTableModel.STARTDATE_KEY)))
			{
				// A null value is allowed here, and createDateSpinner then keeps the DateField's
				// own default time.
				activeComponent = createDateSpinner((Date) value);
			}
			else if (key.equals(messages.getString(ArchiveQueryTableModel.ENDDATE_KEY)))
			{
				activeComponent = createDateSpinner((Date) value);
			}
			else if (key.equals(messages.getString(ArchiveQueryTableModel.STARTDATE_T0_KEY)))
			{
				activeComponent = createDateSpinner((Date) value);
			}
			else if (key.equals(messages.getString(ArchiveQueryTableModel.ENDDATE_T0_KEY)))
			{
				activeComponent = createDateSpinner((Date) value);
			}
			else if (key.equals(messages.getString(ArchiveQueryTableModel.SIMULATEDLOW_KEY)))
			{
				activeComponent = createIntegerSpinner(value);
			}
			else if (key.equals(messages.getString(ArchiveQueryTableModel.SIMULATEDHIGH_KEY)))
			{
				activeComponent = createIntegerSpinner(value);
			}
			else if (key.equals(messages.getString(ArchiveQueryTableModel.EXTERNALLOW_KEY)))
			{
				activeComponent = createIntegerSpinner(value);
			}
			else if (key.equals(messages.getString(ArchiveQueryTableModel.EXTERNALHIGH_KEY)))
			{
				activeComponent = createIntegerSpinner(value);
			}
			else if (key.equals(messages.getString(ArchiveQueryTableModel.WHAT_IF_SCENARIO_KEY)))
			{
				// The what-if row reuses the same combo box as the data type row, so both offer
				// the scenario names given to the constructor.
				comboFieldWhatIfScenarios.setSelectedItem( (String)value );
				activeComponent = comboFieldWhatIfScenarios;
			}
			else
			{
				// A null value leaves the text field empty after the reset above.
				if (value != null)
				{
					textField.setText(value.toString());
				}
				activeComponent = textField;
			}
		}
		return activeComponent;
	}


	/**
	 * Configures a new DateField with the environment's date format and equidistant time step,
	 * then sets the cell's time when one is given.
	 */
	private DateField createDateSpinner(Date dateValue)
	{
		DateField dateSpinner = new DateField();
		dateSpinner.customize((SimpleDateFormat) TaskRunDialogFewsExplorerPlugin.getEnvironment().getDateFormat(),
			                     TaskRunDialogFewsExplorerPlugin.getEnvironment().getSimpleEquidistantTimeStep());

		if (dateValue != null)
		{
			dateSpinner.setTime(dateValue.getTime());
		}

		dateSpinner.setToolTipText("Date value");
		// retrieve the text field editor component
		JSpinner.DateEditor editor = (JSpinner.DateEditor) dateSpinner.getEditor();
		// set focus behavior to commit value when focus is lost
		editor.getTextField().setFocusLostBehavior(JFormattedTextField.COMMIT);
		return dateSpinner;
	}


	private JSpinner createIntegerSpinner(Object value)
	{
		// The model starts at 0 and allows 0 to Integer.MAX_VALUE in steps of 1, so a null value
		// shows as 0. A value that is not a Number makes setValue throw IllegalArgumentException.
		JSpinner integerSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
		if (value != null)
		{
			integerSpinner.setValue(value);
		}
		integerSpinner.setToolTipText("Integer value");
		JSpinner.NumberEditor editor = (JSpinner.NumberEditor) integerSpinner.getEditor();
		// set focus behavior to commit value when focus is lost
		editor.getTextField().setFocusLostBehavior(JFormattedTextField.COMMIT);
		return integerSpinner;
	}

	public boolean stopCellEditing()
	{
		return super.stopCellEditing();
	}


}

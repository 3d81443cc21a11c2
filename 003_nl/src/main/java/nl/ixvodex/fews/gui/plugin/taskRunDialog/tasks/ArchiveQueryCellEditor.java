/*
 * Swing editor for the value column (column 1) of the archive query table that picks a component
 * by the localized key shown in column 0 of the same row: an editable what-if combo box, a date
 * spinner, an integer spinner or a plain text field. getTableCellEditorComponent stores the chosen
 * component in activeComponent, and getCellEditorValue later reads from it, so the table must call
 * them in that order. Date and integer spinners are built fresh for each edit, while the combo box
 * and text field are shared and reset at each start.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;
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

/** this class represents the logic of a CellEditor of the archive query table.
 * It has the possibility to create a TextField, a comboField with the what-if scenarios and a JSpinner for integers and date values
 */
public class ArchiveQueryCellEditor extends AbstractCellEditor implements TableCellEditor
{
	/**
	 * Row keys are compared against strings from this bundle, so column 0 must hold text from the
	 * same bundle and language.
	 */
	private final Messages messages = Messages.initLanguage(TaskRunDialog.class.getPackage().getName(), "TaskRunDialog");
	/**
	 * Null until the first edit starts, in which case getCellEditorValue returns "".
	 */
	private Component activeComponent;
	private JTextField textField;
	private JComboBox comboFieldWhatIfScenarios;
	protected int clickCountToStart = 1;

	public ArchiveQueryCellEditor(Collection<String> whatIfScenarios) {
		textField = new JTextField();
		textField.setBorder(BorderFactory.createEtchedBorder());

		comboFieldWhatIfScenarios = new JComboBox();
		// Items appear in the collection's iteration order; an empty collection still leaves a
		// combo the user can type into.
		for(String whatIfScenario: whatIfScenarios){
			comboFieldWhatIfScenarios.addItem(whatIfScenario);
		}
		comboFieldWhatIfScenarios.setEditable(true);
		// On Enter, actionPerformed makes the typed text the selected item before stopCellEditing,
		// so getSelectedItem returns what was typed rather than the earlier selection.
		comboFieldWhatIfScenarios.getEditor().getEditorComponent().addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
				if(e.getKeyChar() == '\n') {
					comboFieldWhatIfScenarios.actionPerformed(new ActionEvent(ArchiveQueryCellEditor.this, 0, ""));
					stopCellEditing();
				}
			}

			@Override
			public void keyPressed(KeyEvent e) {

			}

			@Override
			public void keyReleased(KeyEvent e) {

			}
		});
	}

	public Object getCellEditorValue() {
		if (activeComponent instanceof JComboBox) {
			JComboBox comboFieldWhatIfScenarios = (JComboBox) activeComponent;
			return comboFieldWhatIfScenarios.getSelectedItem();
		} else if (activeComponent instanceof DateField) {
			DateField dateField = (DateField) activeComponent;
			try {
				// commitEdit parses the typed text; text that fails to parse yields null instead
				// of the spinner's previous value.
				dateField.commitEdit();
			} catch (ParseException e) {
				return null;
			}
			return new Date(dateField.getTime());
		} else if (activeComponent instanceof JTextField) {
			JTextField textField = (JTextField) activeComponent;
			return textField.getText();
		} else if (activeComponent instanceof JSpinner) {
			JSpinner integerSpinner = (JSpinner) activeComponent;
			try {
				integerSpinner.commitEdit();
			} catch (ParseException e) {
				return null;
			}
			return integerSpinner.getValue();
		} else {
			return "";
		}
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		//reset the defaults
		comboFieldWhatIfScenarios.setSelectedItem(null);
		textField.setText(null);
		//get the right editor
		if (column == 1) {
			Object key = table.getValueAt(row, 0);
			if (key.equals(messages.getString(ArchiveQueryTableModel.DATATYPE_KEY))) {
				comboFieldWhatIfScenarios.setSelectedItem(value);
				activeComponent = comboFieldWhatIfScenarios;
			}  else if (key.equals(messages.getString(ArchiveQueryTableModel.STARTDATE_KEY))) {
				// Date rows must hold a Date or null, since the value is cast.
				activeComponent = createDateSpinner((Date) value);
			} else if (key.equals(messages.getString(ArchiveQueryTableModel.ENDDATE_KEY))) {
				activeComponent = createDateSpinner((Date) value);
			} else if (key.equals(messages.getString(ArchiveQueryTableModel.STARTDATE_T0_KEY))) {
				activeComponent = createDateSpinner((Date) value);
			} else if (key.equals(messages.getString(ArchiveQueryTableModel.ENDDATE_T0_KEY))) {
				activeComponent = createDateSpinner((Date) value);
			} else if (key.equals(messages.getString(ArchiveQueryTableModel.SIMULATEDLOW_KEY))) {
				activeComponent = createIntegerSpinner(value);
			} else if (key.equals(messages.getString(ArchiveQueryTableModel .SIMULATEDHIGH_KEY))) {
				activeComponent = createIntegerSpinner(value);
			} else if (key.equals(messages.getString(ArchiveQueryTableModel.EXTERNALLOW_KEY))) {
				activeComponent = createIntegerSpinner(value);
			} else if (key.equals(messages.getString(ArchiveQueryTableModel.EXTERNALHIGH_KEY))) {
				activeComponent = createIntegerSpinner(value);
			}  else if (key.equals(messages.getString(ArchiveQueryTableModel.WHAT_IF_SCENARIO_KEY))) {
				// Scenario rows must hold a String or null, since the value is cast.
				comboFieldWhatIfScenarios.setSelectedItem((String) value);
				activeComponent = comboFieldWhatIfScenarios;
			} else {
				//default to a text field
				if (value != null) {
					textField.setText(value.toString());
				}
				activeComponent = textField;
			}
		}
		return activeComponent;
	}

	private DateField createDateSpinner(Date dateValue) {
		DateField dateSpinner = new DateField();
		dateSpinner.customize(TaskRunDialogFewsExplorerPlugin.getEnvironment().getDateFormat(), TaskRunDialogFewsExplorerPlugin.getEnvironment().getSimpleEquidistantTimeStep());
		if (dateValue != null) {
			dateSpinner.setTime(dateValue.getTime());
		}
		dateSpinner.setToolTipText("Date value");
		JSpinner.DateEditor editor = (JSpinner.DateEditor) dateSpinner.getEditor();
		// COMMIT on focus loss keeps typed but unconfirmed text when the user clicks elsewhere.
		editor.getTextField().setFocusLostBehavior(JFormattedTextField.COMMIT);
		return dateSpinner;
	}

	private JSpinner createIntegerSpinner(Object value) {
		// Starts at 0 and allows whole numbers from 0 to Integer.MAX_VALUE in steps of 1;
		// SpinnerNumberModel.setValue rejects a value that is not a Number.
		JSpinner integerSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
		if (value != null) {
			integerSpinner.setValue(value);
		}
		integerSpinner.setToolTipText("Integer value");
		JSpinner.NumberEditor editor = (JSpinner.NumberEditor) integerSpinner.getEditor();
		editor.getTextField().setFocusLostBehavior(JFormattedTextField.COMMIT);
		return integerSpinner;
	}

	public boolean stopCellEditing() {
		return super.stopCellEditing();
	}
}

/*
 * Swing panel that lets the user pick an operation and a number and turns them into a time-series
 * modifier over the period from startTime to endTime. The constructor wires the combo box and
 * number field to the rest of the editor. A change to either runs checkSelection and, if it
 * passes, asks the owning TimeSeriesEditorPanel to update its modifier. An operation change also
 * sends the new modifier's type to the controller. initOperationFields loads an existing operation
 * and value, and getTimeSeriesModifier builds a modifier from the current state; when datumLocal
 * is false the field shows values relative to localDatum.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.Messages;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.controller.ModifiersPanelController;
import nl.ixvodex.fews.system.data.config.region.OperationType;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.Quality;
import nl.ixvodex.util.timeseries.QualityTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TransformationTimeSeriesModifier;

public class TimeSeriesModPropertiesPanel extends JPanel{
	/**
	 * Bound of the value field in both directions, so entries range from -1e9 to 1e9.
	 */
	private static final float RANGE_VALUE = 1.0E09f;
	private static final float DEFAULT_VALUE = 0.0F;
	private static final float STEP_VALUE = 1.0f;
	private final JLabel operationLabel = new JLabel();
	private final JLabel valueLabel = new JLabel();
	private final JComboBox operationComboBox = new JComboBox(OperationType.values());
	private final NumberField valueNumberField = new NumberField(DEFAULT_VALUE, -RANGE_VALUE, RANGE_VALUE,STEP_VALUE);
	/**
	 * Both ends stay Long.MIN_VALUE until the setters are called, and getTimeSeriesModifier passes
	 * them unchanged into the Period.
	 */
	private long startTime = Long.MIN_VALUE;
	private long endTime = Long.MIN_VALUE;
	private double localDatum = 0;
	/**
	 * When false, the field shows values relative to localDatum: a stored value of 10 with
	 * localDatum 2.5 shows as 7.5, and reading it back adds 2.5 to give 10 again.
	 */
	private boolean datumLocal = true;
	private final TimeSeriesEditorPanel context;


	/**
	 * Spinner step for every operation except MULTIPLY, for which checkSelection sets the step to
	 * 0.1.
	 */
	private float increment = STEP_VALUE;

	public void setIncrement(float increment) {
		this.increment = increment;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setDatumLocal(boolean b) {
		datumLocal = b;
	}

	public void setLocalDatum(double _localDatum) {
		localDatum = _localDatum;
	}

	public TimeSeriesModPropertiesPanel(TimeSeriesEditorPanel context, final ModifiersPanelController modifiersPanelController) {

		// Both arguments are required because the listeners created below call into them later.
		if (context == null)
			throw new IllegalArgumentException("context == null");
		if (modifiersPanelController == null)
			throw new IllegalArgumentException("modifiersPanelController == null");
		this.context = context;
		// Runs on every combo selection. It first shows or hides the value field, then reports the
		// new modifier's type, and does nothing more when no modifier can be built.
		final ActionListener operationListener = new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				enableDisableValueField();
				final TimeSeriesModifier modifier = getTimeSeriesModifier();
				if ( modifier == null) return;
				modifiersPanelController.setSelectedTimeSeriesModifierType( modifier.getType() );
			}
		};
		operationComboBox.addActionListener(operationListener);
		final JFormattedTextField textField = valueNumberField.getTextField();
		final PropertyChangeListener valueListener = new PropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent event) {
				updateTimeSeries();
			}
		};
		// Only the committed "value" property is watched, so an edit is applied once the formatted
		// field accepts it rather than on each keystroke.
		if (textField != null) {
			textField.addPropertyChangeListener("value", valueListener);
		}
		final ItemListener stateListener = new ItemListener() {
			public void itemStateChanged(final ItemEvent event) {
				// The combo box reports both the deselected and the newly selected item, so
				// reacting to SELECTED alone gives one update per change.
				if (event.getStateChange() == ItemEvent.SELECTED) {
					updateTimeSeries();
				}
			}
		};
		operationComboBox.addItemListener(stateListener);
		init();
		operationLabel.setText(Messages.get("TimeSeriesEditor.Operation"));
		valueLabel.setText(Messages.get("TimeSeriesEditor.Value"));
	}

	/**
	 * Rejects a zero value for MULTIPLY or DIVIDE by resetting the field to 1 and returning false.
	 * The zero test uses the value with localDatum added when datumLocal is false, so a shown -2.5
	 * with localDatum 2.5 counts as zero. Otherwise it sets the spinner step for the operation and
	 * returns true.
	 */
	private boolean checkSelection() {
		final Object selected = operationComboBox.getSelectedItem();
		double value = valueNumberField.getDoubleNumber();
		if (!datumLocal) {
			value = (float) ((float) value + localDatum);
		}
		if ((selected == OperationType.DIVIDE || selected == OperationType.MULTIPLY) && Double.compare(value, 0.0) == 0) {
			valueNumberField.setValue(1f);
			return false;
		}
		if (selected == OperationType.MULTIPLY) {
			((SpinnerNumberModel) valueNumberField.getModel()).setStepSize(0.1);
		} else {
			((SpinnerNumberModel) valueNumberField.getModel()).setStepSize(increment);
		}
		return true;
	}

	/**
	 * Returns the value as shown, without the localDatum correction that getTimeSeriesModifier
	 * applies.
	 */
	public float getValue() {
		return (float) valueNumberField.getDoubleNumber();
	}

	public OperationType getOperationType() {
		return (OperationType) operationComboBox.getSelectedItem();
	}


	/**
	 * Lays out a single row with the label, combo box, label and number field in columns 0 to 3.
	 * Only the combo box and field take extra width, and the wider left insets set the two labels
	 * apart.
	 */
	private void init() {
		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		final Insets insets = new Insets(5, 10, 0, 0);
		constraints.insets = insets;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weighty = 0;
		constraints.gridwidth = 1;


		constraints.insets = new Insets(5, 30, 0, 0);
		constraints.weightx = 0;

		constraints.gridx = 0;
		constraints.gridwidth = 1;
		constraints.gridy = 0;


		add(operationLabel, constraints);

		constraints.insets = insets;
		constraints.weightx = 0.3;

		constraints.gridx = 1;
		constraints.gridy = 0;
		add(operationComboBox, constraints);

		constraints.insets = new Insets(5, 100, 0, 0);
		constraints.weightx = 0;
		constraints.gridx = 2;
		constraints.gridy = 0;
		add(valueLabel, constraints);

		constraints.insets = insets;
		constraints.weightx = 0.3;

		constraints.gridx = 3;
		constraints.gridy = 0;
		add(valueNumberField, constraints);

	}

	public void setOperationsEnabled(final boolean enabled) {
		operationComboBox.setEnabled(enabled);
	}


	/**
	 * A null operation hides every control and leaves the field values unchanged. Selecting the
	 * item also fires the combo's action listener. For MISSING, IGNORE_TIMESERIES and TIMESERIES
	 * only the value controls are hidden; for other operations the value is shifted by localDatum
	 * and shown.
	 */
	public void initOperationFields(final OperationType operation, float value) {

		if (operation == null) {
			setOperationFieldsVisible(false);
			return;
		}
		operationComboBox.setSelectedItem(operation);
		if (operation == OperationType.MISSING || operation == OperationType.IGNORE_TIMESERIES || operation == OperationType.TIMESERIES) {
			valueLabel.setVisible(false);
			valueNumberField.setVisible(false);
		} else {
			if (!datumLocal) {
				value = (float) (value - localDatum);
			}
			valueNumberField.setValue(value);
		}
	}

	private void enableDisableValueField() {
		final Object operation1 = operationComboBox.getSelectedItem();
		if (operation1 == null) return;
		final OperationType operation = (OperationType) operation1;
		if (operation == OperationType.MISSING || operation == OperationType.IGNORE_TIMESERIES || operation == OperationType.TIMESERIES) {
			valueLabel.setVisible(false);
			valueNumberField.setVisible(false);
		} else {
			valueLabel.setVisible(true);
			valueNumberField.setVisible(true);
		}
	}

	public void setOperationFieldsVisible(final boolean state) {
		operationLabel.setVisible(state);
		operationComboBox.setVisible(state);
		valueLabel.setVisible(state);
		valueNumberField.setVisible(state);
	}


	/**
	 * Returns null when nothing is selected, when DIVIDE has a zero value (after an error dialog),
	 * or for an operation without a case below, such as TIMESERIES.
	 */
	public TimeSeriesModifier getTimeSeriesModifier() {
		final Period period = new Period(startTime, endTime);
		final Object selectedObject = operationComboBox.getSelectedItem();
		if (selectedObject == null) return null;
		final OperationType operationType = (OperationType) selectedObject;
		float value = (float) valueNumberField.getDoubleNumber();
		if (!datumLocal) {
			value = (float) (value + localDatum);
		}
		TimeSeriesModifier modifier;

		// MULTIPLY, DIVIDE, ADD and SUBSTRACT build the same transformation modifier and differ
		// only in which argument carries the value. SUBSTRACT passes the negated value as the
		// offset, so 3 becomes -3.
		switch (operationType) {
			case MULTIPLY:
				modifier = new TransformationTimeSeriesModifier(period, 0, value, 1, 0);
				break;
			case DIVIDE:
				if (!checkSelection()) {
					reportInvalidValue(operationType.getName(), value);
					return null;
				}
				modifier = new TransformationTimeSeriesModifier(period, 0, 1, value, 0);
				break;
			case ADD:
				float offset = value;
				modifier = new TransformationTimeSeriesModifier(period, 0, 1, 1, offset);
				break;
			case SUBSTRACT:
				offset = -value;
				modifier = new TransformationTimeSeriesModifier(period, 0, 1, 1, offset);
				break;
			case REPLACE:
				modifier = new ConstantValueTimeSeriesModifier(period, value);
				break;
			// MISSING uses the constant-value modifier with NaN, while IGNORE_TIMESERIES uses a
			// quality modifier that marks the period UNRELIABLE.
			case MISSING:
				modifier = new ConstantValueTimeSeriesModifier(period, Float.NaN);
				break;
			case IGNORE_TIMESERIES:
				modifier = new QualityTimeSeriesModifier(period, Quality.UNRELIABLE);
				break;
			default:
				modifier = null;
		}
		return modifier;
	}

	private void reportInvalidValue(final String operation, final float value) {
		JOptionPane.showMessageDialog(this, "Value " + value + " is not valid for the operation " + operation, "ModifiersDisplay",
				JOptionPane.ERROR_MESSAGE);

	}


	/**
	 * Called by the value and item listeners; the editor panel is told to update only when
	 * checkSelection accepts the current operation and value.
	 */
	private void updateTimeSeries() {
		if (checkSelection()) context.updateModifier();
	}

}

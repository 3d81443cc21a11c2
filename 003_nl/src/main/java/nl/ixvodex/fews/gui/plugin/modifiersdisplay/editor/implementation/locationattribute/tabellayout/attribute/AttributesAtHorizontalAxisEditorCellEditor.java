/*
 * Supplies the editing component for a cell of the attribute table, choosing it from the column's
 * SingleModifiableLocationAttributeConfig. The choice can be a panel with a date chooser and check
 * box, or a combo box of fixed or location-dependent options. It can also be a check box, a date
 * chooser, or a shared text field. getTableCellEditorComponent must run before getCellEditorValue,
 * because it sets the current config and attributeDef and the component fields that
 * TableLayoutUtil.getCellEditorValue reads back. Combo boxes end editing as soon as an item is
 * chosen.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.attribute;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeEditorUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.TableLayoutUtil;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * The cell editor for the attribute table editor with the attributes on the
 * horizontal axis. The rows are the locations; column {@code i} (from 1 on)
 * holds the attribute of configuration {@code i - 1}.
 */
public class AttributesAtHorizontalAxisEditorCellEditor extends DefaultCellEditor {

	/**
	 * Limit on text length, enforced by the key listener and also passed to TableLayoutUtil when
	 * the value is read back.
	 */
	private static final int MAX_SIZE_TEXT_FIELD = 256;
	/**
	 * These component fields are created anew by each edit that needs that kind of component, and
	 * getCellEditorValue reads them.
	 */
	private JComboBox comboBox = null;
	private JCheckBox checkBox = null;
	private JDateChooser dateChooser = null;
	/**
	 * One text field is reused for every cell edited as text. It is separate from the field handed
	 * to super.
	 */
	private final JTextField textField;
	private final SingleModifiableLocationAttributeConfig[] singleModifiableLocationAttributeConfigs;
	private final Locations locations;
	private final FastDateFormat dateFormat;
	private final TimeStep timeStep;

	/**
	 * Config of the column being edited. It stays null until the first getTableCellEditorComponent
	 * call, so getCellEditorValue before that throws.
	 */
	private SingleModifiableLocationAttributeConfig singleModifiableLocationAttributeConfig = null;
	private AttributeDef attributeDef = null;

	@Override
	public Object getCellEditorValue() {
		// TableLayoutUtil receives every component plus the current attribute type and config, and
		// decides which component to read.
		return TableLayoutUtil.getCellEditorValue(comboBox, checkBox, dateChooser, textField, 
				attributeDef.getType(), singleModifiableLocationAttributeConfig, MAX_SIZE_TEXT_FIELD);
	}

	/**
	 * Constructor.
	 * 
	 * @param locations
	 *            {@link Locations}
	 * @param singleModifiableLocationAttributeConfigs
	 *            modifiable attributes configuration
	 * @param dateFormat
	 *            {@link FastDateFormat}
	 * @param timeStep
	 *            {@link TimeStep}
	 */
	public AttributesAtHorizontalAxisEditorCellEditor(final Locations locations,
			final SingleModifiableLocationAttributeConfig[] singleModifiableLocationAttributeConfigs,
			final FastDateFormat dateFormat, final TimeStep timeStep) {
		// super requires a component, but this editor returns its own textField for text cells
		// instead.
		super(new JTextField());
		this.singleModifiableLocationAttributeConfigs = singleModifiableLocationAttributeConfigs;
		this.locations = locations;
		this.dateFormat = dateFormat;
		this.timeStep = timeStep;
		this.textField = new JTextField();
		textField.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent event) {
				// The check runs before the typed character is added, so input stops once the text
				// holds 256 characters; this blocks typing only.
				if (textField.getText().length() >= MAX_SIZE_TEXT_FIELD)
					event.consume();
			}
		});
	}

	private Component createDateChooseWithCheckBox(final Object value) {
		// value must be a Box whose getObject1 is the Boolean check state and whose getObject0 is
		// a Long time in milliseconds; any other type throws ClassCastException.
		final Box valueDateCheckBox = (Box) value;

		checkBox = new JCheckBox();
		checkBox.setSelected((Boolean) ((Box) value).getObject1());

		final SpinnerTimeStepDateModel stsdm = new SpinnerTimeStepDateModel(timeStep);
		final FewsSpinnerDateEditor fewsSpinnerDateEditor = new FewsSpinnerDateEditor(stsdm, dateFormat);
		// The chooser uses a spinner editor that steps by timeStep, with the display pattern taken
		// from dateFormat.
		dateChooser = new JDateChooser(null, null, dateFormat.toPattern(), fewsSpinnerDateEditor);
		dateChooser.setDate(new Date((Long) valueDateCheckBox.getObject0()));

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		// The check box sits on the east edge, and the date chooser fills the rest.
		panel.add(checkBox, BorderLayout.EAST);
		panel.add(dateChooser, BorderLayout.CENTER);

		return panel;
	}

	/**
	 * {@inheritDoc}
	 */
	public Component getTableCellEditorComponent(final JTable table, 
			final Object value,
			final boolean isSelected, 
			final int row, 
			final int column) {
		// For example, column 2 uses configs[1]. Column 0 would give index -1, but the model never
		// marks column 0 editable.
		singleModifiableLocationAttributeConfig = singleModifiableLocationAttributeConfigs[column - 1];
		attributeDef = singleModifiableLocationAttributeConfig.getAttributeDef();

		// Order of choice: date with check box, then fixed selection options, then options from a
		// controlling attribute, then boolean, then date-time, and otherwise the text field.
		if (singleModifiableLocationAttributeConfig.isDateTimeWithCheckBoxAttribute())
			return createDateChooseWithCheckBox(value);

		if (singleModifiableLocationAttributeConfig.getSelectionOptions() != null) {
			return createComboBox(value, singleModifiableLocationAttributeConfig.getSelectionOptions());
		} else {
			if (singleModifiableLocationAttributeConfig.getOptionsLocationsAttribute() != null) {
				// The editor's row indexes locations directly, so row order must match the order
				// of locations.
				final Location location = (Location) locations.get(row);
				final ArrayList optionsList = LocationAttributeEditorUtil.getOptionsFromOptionsControllingAttribute(
						location, singleModifiableLocationAttributeConfig.getOptionsLocationsAttribute());
				// toArray fills a sized String array, so each option must be a String or an
				// ArrayStoreException follows.
				String[] options = new String[optionsList.size()];
				options = (String[]) optionsList.toArray(options);
				return createComboBox(value, options);
			} else if (attributeDef.getType() == AttributeDef.Type.BOOLEAN) {
				checkBox = TableLayoutUtil.createCheckBox(value);
				return checkBox;
			} else if (attributeDef.getType() == AttributeDef.Type.DATETIME) {
				dateChooser = TableLayoutUtil.createDateChooser(value, timeStep, dateFormat);
				return dateChooser;
			}
		}

		// Removing the border lets the text field fill the cell.
		textField.setBorder(null);
		String txt = "";
		if (attributeDef.getType() == AttributeDef.Type.NUMBER && column != 0) {
			textField.setHorizontalAlignment(JTextField.TRAILING);
			// NaN is shown as an empty field. Doubles and floats are formatted by TextUtils with
			// the current decimal separator, and any other value uses String.valueOf.
			if ((value instanceof Float && Float.isNaN((Float) value))
					|| (value instanceof Double && Double.isNaN((Double) value)))
				txt = "";
			else if (value instanceof Double)
				txt = TextUtils.format((Double) value, TextUtils.getDecimalSeparator(), 0, 10, new char[20]);
			else if (value instanceof Float)
				txt = TextUtils.format((Float) value, TextUtils.getDecimalSeparator(), 0, 10, new char[20]);
			else
				txt = value != null ? String.valueOf(value) : "";
		} else {
			textField.setHorizontalAlignment(JTextField.LEADING);
			txt = value != null ? String.valueOf(value) : "";
		}
		textField.setText(txt);
		return textField;
	}

	private Component createComboBox(final Object value, String[] options) {
		// The item is selected before the listener is added, so setting the initial value does not
		// end editing. Any later choice calls fireEditingStopped and commits at once.
		comboBox = new JComboBox(options);
		comboBox.setSelectedItem(value);
		comboBox.addActionListener(event -> fireEditingStopped());
		return comboBox;
	}
}

/*
 * Static helpers shared by the table-layout editors that move cell values between the Object[][]
 * table data, the Swing editor components and the editor results. Edits flow in through setValue,
 * which converts the typed string to the attribute's type, and leave through
 * addAttributeModifierToEditorResults, which parses the cell string again and records a modifier
 * for the location. getCellEditorValue reads a value from whichever editor component applies to a
 * config row, while the create methods build check boxes and date choosers for rendering and
 * editing. The getLargestEntry methods measure text with FontMetrics to find a column width.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout;

import com.toedter.calendar.JDateChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.LocationAttributeEditorResults;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeStep;

public final class TableLayoutUtil {
	private TableLayoutUtil() {
	}

	/**
	 * Blank or unparsable text gives NaN instead of an exception, so an emptied number cell is
	 * stored as NaN; parsing uses the decimal separator from TextUtils.
	 */
	private static Double parseValue(final String strValue) {
		if (strValue.trim().isEmpty()) {
			return Double.NaN;
		}
		try {
			return TextUtils.parseDouble(strValue, TextUtils.getDecimalSeparator());
		}
		catch (Exception e) {
			return Double.NaN;
		}
	}

	/**
	 * Returns the larger of kolomWidth and the width of every option text plus 30 pixels across
	 * all locations, e.g. kolomWidth 80 and an option 70 pixels wide give 100; without an options
	 * attribute kolomWidth is returned as is.
	 */
	public static int getLargestEntryForOptionAttribute(Locations indexLocations, final FontMetrics metrics,
														int kolomWidth,
														final SingleModifiableLocationAttributeConfig configRow) {
		if (configRow.getOptionsLocationsAttribute() != null) {
			for (int i = 0; i < indexLocations.size(); i++) {
				final AttributeDef attributeDef = configRow.getOptionsLocationsAttribute();
				final int valueCount = indexLocations.get(i).getAttributes(Long.MAX_VALUE).getValueCount(TaskRunDescriptor.NONE, attributeDef);
				for (int j = 0; j < valueCount; j++) {
					final String optionString = indexLocations.get(i).getAttributes(Long.MAX_VALUE).getText(TaskRunDescriptor.NONE, attributeDef, j);
					if (kolomWidth < metrics.stringWidth(optionString) + 30) {
						kolomWidth = metrics.stringWidth(optionString) + 30;
					}
				}
			}
		}
		return kolomWidth;
	}

	public static boolean setValue(Object value, int rowIndex, int columnIndex, final AttributeDef attributeDef,
								   Object[][] tableData) {
		// Comparison is on string forms, with a null cell counted as empty, so re-entering the
		// same text returns false and the caller sees no change.
		final String oldValue = tableData[rowIndex][columnIndex] != null ? String.valueOf(tableData[rowIndex][columnIndex]) : "";
		final String newValue = String.valueOf(value);
		if (TextUtils.equals(oldValue, newValue)) {
			return false;
		}
		// NUMBER values become Double (NaN when blank), BOOLEAN values become Boolean, and every
		// other type is stored as passed in.
		if (attributeDef.getType() == AttributeDef.Type.NUMBER) {
			value = parseValue(newValue);
		}
		else if (attributeDef.getType() == AttributeDef.Type.BOOLEAN) {
			value = Boolean.parseBoolean(newValue);
		}
		tableData[rowIndex][columnIndex] = value;

		return true;
	}

	/**
	 * Returns true at the first config that disables on the selection value. When isVertical the
	 * configs are rows, so the value comes from tableData[index][columnIndex]; otherwise they are
	 * columns, and index + 1 skips the first column.
	 */
	public static boolean disableByConditionalSelection(Object[][] tableData, SingleModifiableLocationAttributeConfig[] configs,
													 AttributeDef selectionAttributeDef, int columnIndex, final boolean isVertical) {
		for (int index = 0; index < configs.length; index++) {
			if (configs[index].isDisableAttributeByConditionalSelection(selectionAttributeDef,
					isVertical ? String.valueOf(tableData[index][columnIndex]) : String.valueOf(tableData[columnIndex][index + 1]))) {
				return true;
			}
		}
		return false;
	}

	public static void addAttributeModifierToEditorResults(final SingleModifiableLocationAttributeConfig config,
														   LocationAttributeEditorResults locationAttributeEditorResults,
														   final String value, final Location location) {
		final AttributeDef attributeDef = config.getAttributeDef();
		// The value is the cell's string form; NUMBER goes through Double.parseDouble, which
		// accepts "NaN" but throws on text it cannot parse, and DATETIME expects milliseconds.
		switch (attributeDef.getType()) {
			case TEXT:
				locationAttributeEditorResults.addTextAttributeModifier(value, attributeDef, location);
				break;
			case NUMBER:
				locationAttributeEditorResults.addValueAttributeModifier(Double.parseDouble(value), attributeDef, location);
				break;
			case BOOLEAN:
				boolean isChecked = Boolean.parseBoolean(value);
				locationAttributeEditorResults.addBooleanAttributeModifier(isChecked, attributeDef, location);
				break;
			case DATETIME:
				if (config.isDateTimeWithCheckBoxAttribute()) {
					addDateTimeAttributeModifierWithSelection(locationAttributeEditorResults, value, location, attributeDef);
				}
				else {
					locationAttributeEditorResults.addDateTimeAttributeModifier(Long.parseLong(value), attributeDef, location);
				}
			default:
				break;
		}
	}

	/**
	 * The value must hold a colon, as in "5000:true"; the part after it says whether the time was
	 * selected, and "5000:false" adds no modifier. Without a colon, parts[1] throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static void addDateTimeAttributeModifierWithSelection(LocationAttributeEditorResults locationAttributeEditorResults, String value, Location location, AttributeDef attributeDef) {
		final String[] parts = value.split(":");
		final String time = parts[0];
		boolean isTimeSelected = Boolean.parseBoolean(parts[1]);
		if (!isTimeSelected) {
			return;
		}
		locationAttributeEditorResults.addDateTimeAttributeModifier(Long.parseLong(time), attributeDef, location);
	}

	/**
	 * Checks run in priority order: a date-time-with-checkbox row gives a Box of millis and check
	 * state (null with no date), a row with options gives the combo box selection, and only then
	 * does the attribute type choose the component.
	 */
	public static Object getCellEditorValue(JComboBox comboBox, JCheckBox checkBox, JDateChooser jDateChooser,
											JTextField textField,
											final AttributeDef.Type type, final SingleModifiableLocationAttributeConfig configRow, final int maxNumOfLetters) {
		if (configRow.isDateTimeWithCheckBoxAttribute()) {
			boolean dateTimeWithSelection = checkBox.isSelected();
			if (jDateChooser.getDate() == null) {
				return null;
			}
			long time = jDateChooser.getDate().getTime();
			return new Box(time, dateTimeWithSelection);
		}
		else if (configRow.getSelectionOptions() != null || configRow.getOptionsLocationsAttribute() != null) {
			return comboBox.getSelectedItem();
		}
		else {
			if (type == AttributeDef.Type.BOOLEAN) {
				return checkBox.isSelected();
			}
			else if (type == AttributeDef.Type.DATETIME) {
				return jDateChooser.getDate() == null ? null : jDateChooser.getDate().getTime();
			}
			else {
				String text = textField.getText();
				// Text is cut to maxNumOfLetters, e.g. a limit of 5 turns "abcdefg" into "abcde".
				return text.length() > maxNumOfLetters ? text.substring(0, maxNumOfLetters) : text;
			}
		}
	}

	/**
	 * NaN shows as an empty label; values that are neither Float nor Double leave the label text
	 * unchanged.
	 */
	public static void setValueNumberField(final Object value, JLabel numberField) {
		if (value instanceof Float && Float.isNaN((Float) value)
				|| value instanceof Double && Double.isNaN((Double) value)) {
			numberField.setText("");
		}
		else if (value instanceof Float) {
			numberField.setText(TextUtils.format((Float) value, TextUtils.getDecimalSeparator(), 0, 10, new char[20]));
		}
		else if (value instanceof Double) {
			numberField.setText(TextUtils.format((Double) value, TextUtils.getDecimalSeparator(), 0, 10, new char[20]));
		}
	}

	/**
	 * Only a Boolean true selects the box; null or any other type leaves it unchecked.
	 */
	public static JCheckBox createCheckBox(final Object value) {
		JCheckBox jCheckBox = new JCheckBox();
		if (value instanceof Boolean) {
			final Boolean boolValue = (Boolean) value;
			if (boolValue) {
				jCheckBox.setSelected(true);
			}
		}
		jCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
		return jCheckBox;
	}

	/**
	 * A non-null value must be a Long of epoch milliseconds because of the cast; null leaves the
	 * chooser without a date.
	 */
	public static JDateChooser createDateChooser(final Object value, final TimeStep simpleEquidistantTimeStep, final FastDateFormat dateFormat) {
		final SpinnerTimeStepDateModel spinnerModel = new SpinnerTimeStepDateModel(simpleEquidistantTimeStep);
		final FewsSpinnerDateEditor editor = new FewsSpinnerDateEditor(spinnerModel, dateFormat);
		final JDateChooser jDateChooser = new JDateChooser(null, null, dateFormat.toPattern(), editor);
		if (value != null) {
			jDateChooser.setDate(DateUtils.toDate((Long)value));
		}
		jDateChooser.setBorder(BorderFactory.createEmptyBorder());
		return jDateChooser;
	}

	/**
	 * Returns null for the first column or for non-BOOLEAN attributes, so the caller must handle
	 * null; null colours keep the component defaults.
	 */
	public static Component createCheckBox(final Object value, int columnIndex, final Color backgroudColor, final Color foregroundColor,
										   final AttributeDef attributeDef) {
		if (attributeDef.getType() == AttributeDef.Type.BOOLEAN && columnIndex != 0) {
			JCheckBox checkBox = new JCheckBox();
			if (backgroudColor != null) {
				checkBox.setBackground(backgroudColor);
			}
			if (foregroundColor != null) {
				checkBox.setForeground(foregroundColor);
			}
			if (value instanceof Boolean) {
				final Boolean boolValue = (Boolean) value;
				if (boolValue) {
					checkBox.setSelected(true);
				}
			}
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);
			return checkBox;
		}
		return null;
	}

	/**
	 * Same null contract as the check box variant, for DATETIME attributes; a non-null value must
	 * be a Long of milliseconds.
	 */
	public static Component createDateChooser(final Object value, int columnIndex, final Color backgroudColor, final Color foregroundColor, final TimeStep simpleEquidistantTimeStep,
											  final FastDateFormat dateFormat, final AttributeDef attributeDef) {
		if (attributeDef.getType() == AttributeDef.Type.DATETIME && columnIndex != 0) {
			final SpinnerTimeStepDateModel spinnerModel = new SpinnerTimeStepDateModel(simpleEquidistantTimeStep);
			final FewsSpinnerDateEditor editor = new FewsSpinnerDateEditor(spinnerModel, dateFormat);
			final JDateChooser jDateChooser = new JDateChooser(null, null, dateFormat.toPattern(), editor);
			if (backgroudColor != null) {
				jDateChooser.setBackground(backgroudColor);
			}
			if (foregroundColor != null) {
				jDateChooser.setForeground(foregroundColor);
			}
			if (value != null) {
				jDateChooser.setDate(DateUtils.toDate((Long)value));
			}
			jDateChooser.setBorder(BorderFactory.createEmptyBorder());
			return jDateChooser;
		}
		return null;
	}

	/**
	 * Measures the column at startRowIndex in every row and returns the larger of maxRowsIndex and
	 * the widest non-null value, e.g. maxRowsIndex 50 and values 40 and 75 pixels wide give 75.
	 */
	public static int getLargestEntry(int startRowIndex, int maxRowsIndex, Object[][] tableData, final FontMetrics metrics) {
		for (Object[] tableDatum : tableData)
		{
			final Object attributeValue =  tableDatum[startRowIndex];
			if (attributeValue != null)
			{
				int defaultCellLength = metrics.stringWidth(String.valueOf(attributeValue));
				if (maxRowsIndex < defaultCellLength) {
					maxRowsIndex = defaultCellLength;
				}
			}
		}
		return maxRowsIndex;
	}
}

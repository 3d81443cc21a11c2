/*
 * Table model for editing location attributes, with one row per attribute config. After the name
 * in column 0, each location has two columns: the edited value in the odd column and the original
 * value right after it. The table's editor writes through setValueAt, which checks numbers and
 * flags the model as edited. getResults then compares each pair and turns changed values into
 * typed attribute modifiers for the matching location.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.LocationAttributeEditorResults;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JOptionPanePlus;

/**
 * Table Model that holds the modifiers that are edited
 * in a location attribute display in an location attribute editor
 */
public class LocationAttributeEditorTableModel extends AbstractTableModel {
	private final static Messages MESSAGES = Messages.initLanguage(LocationAttributeEditor.class.getPackage().getName(),
		"messages"); // NON-NLS
	private Object[][] values;
	private Locations locations;
	private JPanel panel;
	private boolean edited = false;
	private SingleModifiableLocationAttributeConfig[] singleModifiableLocationAttributeConfigs;

	public LocationAttributeEditorResults getResults()
	{
		LocationAttributeEditorResults results = new LocationAttributeEditorResults();
		for(int i=0;i<locations.size();i++)
		{
			// Location 0 uses columns 1 and 2, location 1 uses columns 3 and 4, and so on.
			int column = 1+i*2;
			for (int row = 0; row < values.length; row++)
			{
				int mod = (column + 2) % 2;
				if(mod!=0)
				{
					String originalValue = String.valueOf(values[row][column + 1]);
					String newValue = String.valueOf(values[row][column]);
					// Both cells are compared as strings, so a null cell counts as the text
					// "null". Only pairs that differ yield a modifier, and its type follows the
					// row's attribute definition.
					if (!TextUtils.equals(originalValue,newValue))
					{
						AttributeDef attributeDef = singleModifiableLocationAttributeConfigs[row].getAttributeDef();
						if (attributeDef.getType() == AttributeDef.Type.TEXT)
						{
							results.addTextAttributeModifier(newValue,attributeDef, (Location) locations.get(i));
						}
						else if (attributeDef.getType() == AttributeDef.Type.NUMBER)
						{
							results.addValueAttributeModifier(Double.valueOf(newValue),attributeDef, (Location) locations.get(i));
						}
						else if (attributeDef.getType() == AttributeDef.Type.BOOLEAN )
						{
							// Boolean values come from the cell object itself rather than its
							// text, matching the Boolean that the checkbox editor returns.
							results.addBooleanAttributeModifier((Boolean)values[row][column],attributeDef, (Location) locations.get(i));
						}
					}
				}
			}
		}
		return results;
	}
	public boolean isEdited()
	{
		return edited;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		// A null cell counts as empty text, so entering nothing into an empty cell changes nothing
		// and leaves the edited flag alone.
		String oldItem = values[rowIndex][columnIndex] != null ? String.valueOf(values[rowIndex][columnIndex]) : "";
		String newItem = String.valueOf(aValue);
		if (TextUtils.equals(oldItem, newItem))
			return;
		edited = true;
		AttributeDef attributeDef = singleModifiableLocationAttributeConfigs[rowIndex].getAttributeDef();
		// Number rows only accept text that Double.valueOf can parse. For input such as abc, an
		// error dialog is shown over the window holding the panel and the cell keeps its old
		// value.
		if (attributeDef.getType() == AttributeDef.Type.NUMBER)
		{
			try
			{
				Double.valueOf(String.valueOf(aValue));
			}
			catch (Exception e)
			{
				String invalidInput = MESSAGES.getString("LocationAttributeEditor.invalidInput");
				JOptionPanePlus.showMessageDialog(WindowUtils.getContainingWindow(panel),
					aValue  + invalidInput, "", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		values[rowIndex][columnIndex] = aValue;
	}


	/**
	 * Returns the column width for the editor
	 *
	 * @return width
	 */
	public int getColumnWidth(int column) {
		// The width is the longest value text in the column, or the header if that is longer,
		// times 7. For example, a 14-character header above shorter values gives 98.
		int largestEntry = 0;
		for (int i = 0; i < values.length; i++) {
			Object value = values[i][column];
			if (value != null) {
				int length = (value.toString()).length();
				if (largestEntry < length)
					largestEntry = length;
			}
		}
		String columnName = getColumnName(column);
		if (columnName != null && columnName.length() > largestEntry)
			largestEntry = columnName.length();

		return largestEntry * 7;
	}

	/**
	 * The arrays are kept as given, so setValueAt writes into the caller's values array, and rows
	 * must line up with attributeConfigs.
	 */
	public LocationAttributeEditorTableModel(Object[][] values, JPanel modifierPanel, Locations locations, SingleModifiableLocationAttributeConfig[] attributeConfigs) {

		this.values = values;
		panel = modifierPanel;
		this.locations = locations;
		this.singleModifiableLocationAttributeConfigs = attributeConfigs;
	}

	@Override
	public int getRowCount() {
		return values.length;
	}

	@Override
	public int getColumnCount() {
		// Needs at least one row, because the column count is read from the first row.
		return values[0].length;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return values[rowIndex][columnIndex];
	}

	/**
	 * Used to enable or disable edit by double-clicking on the cells.
	 * Enables editing only if the current column is an "Edited value" column ( which is the first value in every set
	 * of 2 columns ) and the row is not a read-only attribute
	 */

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only the odd, edited-value columns can be edited, and never in a read-only row; original
		// columns 2, 4 and so on stay fixed.
		if(columnIndex ==0)
			//name is in column 0
			return false;
		if(singleModifiableLocationAttributeConfigs[rowIndex].isReadOnly())
		{
			return false;
		}
		if (columnIndex == 1)
			return true;

		int mod = (columnIndex) % 2;
		if (mod != 0)
			return true;

		return false;

	}

	/**
	 * Sets the column name for each column
	 */
	@Override
	public String getColumnName(int column) {

		String attribute = MESSAGES.getString("LocationAttributeEditor.attributeColumnName");
		String originalColumn = MESSAGES.getString("LocationAttributeEditor.originalValueColumnName");
		String modifiedColumn = MESSAGES.getString("LocationAttributeEditor.editedValueColumnName");

		if(column ==0)
			return attribute;
		if(column ==1)
			return  modifiedColumn;

		// After the name column, odd columns hold edited values and even columns hold originals,
		// so column 4 is an original column.
		int mod = column % 2;
		if (mod != 0)
			return modifiedColumn;
		else
			return originalColumn;
	}
}

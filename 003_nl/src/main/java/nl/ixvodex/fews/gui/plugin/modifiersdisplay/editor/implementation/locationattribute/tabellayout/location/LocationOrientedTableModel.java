/*
 * Holds a grid of attribute values for several locations and turns the user's edits into attribute
 * modifiers. Each row is one attribute, matched by index to the config array. Column 0 names the
 * attribute, and location i owns model column 1 + 2i for its edited value and 2 + 2i for its
 * original. setValueAt converts typed text to a Double or Boolean according to the row's attribute
 * type and marks the model as edited. getResults then compares each edited column with its
 * original and emits a modifier for every difference.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.location;

import java.awt.FontMetrics;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.LocationAttributeModifierModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.LocationAttributeEditorResults;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.TextUtils;

public class LocationOrientedTableModel
	extends AbstractTableModel implements LocationAttributeModifierModel
{
	/**
	 * Column header texts are looked up in the messages bundle of LocationAttributeEditor's
	 * package.
	 */
	private static final Messages MESSAGES = Messages.initLanguage(LocationAttributeEditor.class.getPackage().getName(),"messages");
	/**
	 * Rows are attributes and columns follow the layout above. The constructor stores the caller's
	 * array itself, so edits are written into that array.
	 */
	private Object[][] values;
	private Locations locations;
	/**
	 * Set only when setValueAt stores a changed value, and never reset in this class.
	 */
	private boolean edited = false;
	private SingleModifiableLocationAttributeConfig[] singleModifiableLocationAttributeConfigs;
	private boolean showOriginalValues;
	private FontMetrics fontMetrics;


	@Override
	public LocationAttributeEditorResults getResults()
	{
		LocationAttributeEditorResults results = new LocationAttributeEditorResults();
		// Only edited columns are visited: location 0 uses columns 1 and 2, location 1 uses
		// columns 3 and 4.
		for (int i = 0; i < locations.size(); i++)
		{
			int column = 1 + i * 2;
			for (int row = 0; row < values.length; row++)
			{
				if (!isOriginalColumn(column))
				{
					// Values are compared by their String.valueOf text, so a cell yields a
					// modifier only when that text differs from the original.
					String originalValue = String.valueOf(values[row][column + 1]);
					String newValue = String.valueOf(values[row][column]);
					if (!TextUtils.equals(originalValue, newValue))
					{
						AttributeDef attributeDef = singleModifiableLocationAttributeConfigs[row].getAttributeDef();
						if (attributeDef.getType() == AttributeDef.Type.TEXT)
						{
							results.addTextAttributeModifier(newValue, attributeDef,
															 (Location) locations.get(i));
						}
						else if (attributeDef.getType() == AttributeDef.Type.NUMBER)
						{
							// setValueAt stores number edits as Double, so their text parses back
							// here; a blank entry stored as NaN is passed on as NaN.
							results.addValueAttributeModifier(Double.parseDouble(newValue), attributeDef, (Location) locations.get(i));
						}
						else if (attributeDef.getType() == AttributeDef.Type.BOOLEAN)
						{
							results.addBooleanAttributeModifier((Boolean) values[row][column], attributeDef, (Location) locations.get(i));
						}
					}
				}
			}
		}
		return results;
	}

	@Override
	public boolean isOriginalColumn(int column)
	{
		// Even columns hold original values; column 0 also counts as even.
		return ((column + 2) % 2) == 0;
	}

	public boolean isEdited()
	{
		return edited;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		// A null old value counts as empty text, so entering nothing into an empty cell is not
		// treated as an edit and leaves edited false.
		String oldItem = values[rowIndex][columnIndex] != null ? String.valueOf(values[rowIndex][columnIndex]) : "";
		String newItem = String.valueOf(aValue);

		if (TextUtils.equals(oldItem, newItem))
		{
			return;
		}
		edited = true;
		AttributeDef attributeDef = singleModifiableLocationAttributeConfigs[rowIndex].getAttributeDef();
		// Text values are stored as given, while numbers and booleans are converted from the typed
		// text.
		if (attributeDef.getType() == AttributeDef.Type.NUMBER)
		{
			aValue = parseValue(newItem);
		}
		else if (attributeDef.getType() == AttributeDef.Type.BOOLEAN)
		{
			aValue = Boolean.parseBoolean(newItem);
		}

		values[rowIndex][columnIndex] = aValue;
		// A full data-changed event refreshes every cell, because conditional selection lets this
		// value affect whether other cells are editable.
		fireTableDataChanged();
	}

	private static Double parseValue(String strValue)
	{
		// Blank or unparsable text becomes NaN: " " or "abc" give NaN, while "2.5" gives 2.5.
		if (strValue.trim().isEmpty()) return Double.NaN;
		try
		{
			return Double.parseDouble(strValue);
		}
		catch (Exception e)
		{
			return Double.NaN;
		}
	}

	public int getColumnWidth(int column)
	{
		// The result is the widest pixel width among the column's cell texts, its header and every
		// selection option of every attribute, plus 10 pixels of padding. For example, a widest
		// text of 80 px returns 90.
		int largestEntry = 0;
		for (int i = 0; i < values.length; i++)
		{
			Object value = values[i][column];
			if (value != null)
			{
				int length = fontMetrics.stringWidth(String.valueOf(value));
				if (largestEntry < length)
				{
					largestEntry = length;
				}
			}
		}
		String columnName = getColumnName(column);
		if(columnName!=null && fontMetrics.stringWidth(columnName) > largestEntry)
			largestEntry = fontMetrics.stringWidth(columnName);

		for (SingleModifiableLocationAttributeConfig singleModifiableLocationAttributeConfig : singleModifiableLocationAttributeConfigs)
		{
			if (singleModifiableLocationAttributeConfig.getSelectionOptions() != null )
			{
				for (String option : singleModifiableLocationAttributeConfig.getSelectionOptions())
				{
					if (largestEntry < fontMetrics.stringWidth(option))
					{
						largestEntry = fontMetrics.stringWidth(option);
					}
				}
			}
		}

		return largestEntry + 10;
	}

	public LocationOrientedTableModel(Object[][] values, Locations locations, SingleModifiableLocationAttributeConfig[] attributeConfigs, boolean showOriginalValues, FontMetrics metrics)
	{
		this.values = values;
		this.locations = locations;
		this.singleModifiableLocationAttributeConfigs = attributeConfigs;
		this.showOriginalValues = showOriginalValues;
		this.fontMetrics = metrics;
	}

	public int getRowCount()
	{
		return values.length;
	}

	public int getColumnCount()
	{
		// The column count is read from the first row, so values must have at least one row and
		// all rows must have the same length.
		return values[0].length;
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		return values[rowIndex][columnIndex];
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// Checks run from cheapest to widest: the name column, empty cells, read-only attributes,
		// then conditional selection over the whole column.
		if (columnIndex == 0) return false;
		Object value = values[rowIndex][columnIndex];
		if (value == null) return false;
		if (singleModifiableLocationAttributeConfigs[rowIndex].isReadOnly()) return false;

		AttributeDef attributeDef = singleModifiableLocationAttributeConfigs[rowIndex].getAttributeDef();
		if (disableByConditionalSelection(attributeDef, columnIndex))
		{
			return false;
		}

		// Once the checks above pass, any odd (edited) column is editable. An even original column
		// is editable only when original values are not shown, e.g. with showOriginalValues true,
		// column 2 is read-only.
		if (columnIndex == 1) return true;
		int mod = (columnIndex % 2);

		if (mod != 0) return true; //All new values are editable

		if (!showOriginalValues) return true;//Original values are editable for the cell editor
		return false;
	}

    private boolean disableByConditionalSelection(AttributeDef attributeDef, int columnIndex)
    {
        SingleModifiableLocationAttributeConfig[] configs = singleModifiableLocationAttributeConfigs;
        for (int i = 0; i < configs.length; i++)
        {
            SingleModifiableLocationAttributeConfig singleModifiableLocationAttributeConfig = configs[i];
            // Every row's value in the same column is offered to that row's config, so another
            // attribute's current value at this location can disable an attribute.
            String currentValue = String.valueOf(values[i][columnIndex]);
            if (singleModifiableLocationAttributeConfig.disableAttributeByConditionalSelection(attributeDef, currentValue))
            {
                return true;
            }
        }
        return false;
    }

    public String getColumnName(int column)
	{
		String attribute = MESSAGES.getString("LocationAttributeEditor.attributeColumnName");
		String originalColumn = MESSAGES.getString("LocationAttributeEditor.originalValueColumnName");
		String modifiedColumn = MESSAGES.getString("LocationAttributeEditor.editedValueColumnName");

		// When original values are shown, odd columns are titled as edited values; otherwise they
		// carry the location name, e.g. column 3 maps to location (3 - 1) / 2 = 1. Even columns
		// are titled as original values.
		if (column == 0) return attribute;
		int mod = (column % 2);
		if (mod != 0 && showOriginalValues)
		{
			return modifiedColumn;
		}

		if (mod != 0)
		{
			int locationIndex = ((column - 1) / 2);
			return ((Location) locations.get(locationIndex)).getName();
		}
		else return originalColumn;
	}
}

/*
 * Table model in which row r is locations.get(r), column 0 holds the location and column n holds
 * the attribute of config n - 1. Edits go into values, while originalValues keeps the loaded
 * state. getResults compares each cell in string form and turns every difference into a text,
 * number or boolean modifier for that row's location. setValueAt converts input by attribute type
 * and sets the edited flag. Editability depends on null cells, on conditional selections driven by
 * the row's other values and on the read-only setting. getColumnWidth sizes a column in pixels
 * from the given font metrics.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.attribute;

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

public class AttributeOrientedTableModel extends AbstractTableModel implements LocationAttributeModifierModel {
    /**
     * Used only for the header of column 0.
     */
    private static final Messages MESSAGES = Messages.initLanguage(LocationAttributeEditor.class.getPackage().getName(), "messages");

    /**
     * A null cell means the location has no value for that attribute, and such a cell is never
     * editable.
     */
    private Object[][] values;
    private Object[][] originalValues;
    private Locations locations;
    /**
     * Set by the first real change and never cleared here, so changing a value back to its
     * original still leaves it true.
     */
    private boolean edited = false;
    private SingleModifiableLocationAttributeConfig[] singleModifiableLocationAttributeConfigs;
    private FontMetrics fontMetrics;

    public boolean isOriginalColumn(int column) {
        return false;
    }

    public LocationAttributeEditorResults getResults() {
        LocationAttributeEditorResults results = new LocationAttributeEditorResults();
        // Rows are counted from locations and columns from the first row of values, so both arrays
        // must have the same row count. Column 1 is the start so the location column is skipped.
        for (int row = 0; row < locations.size(); row++) {
            for (int column = 1; column < values[0].length; column++) {
                // For example, original 2.0 and edited 2.5 give "2.0" and "2.5", which differ and
                // produce a number modifier of 2.5. A NaN from blank input becomes "NaN", which
                // parseDouble reads back as NaN.
                String newValue = String.valueOf(values[row][column]);
                String originalValue = String.valueOf(originalValues[row][column]);
                if (!TextUtils.equals(originalValue, newValue)) {
                    AttributeDef attributeDef = getAttributeDef(column);
                    // Attribute types other than text, number and boolean produce no modifier.
                    if (attributeDef.getType() == AttributeDef.Type.TEXT) {
                        results.addTextAttributeModifier(newValue, attributeDef, (Location)locations.get(row));
                    } else if (attributeDef.getType() == AttributeDef.Type.NUMBER) {
                        results.addValueAttributeModifier(Double.parseDouble(newValue), attributeDef, (Location)locations.get(row));
                    } else if (attributeDef.getType() == AttributeDef.Type.BOOLEAN) {
                        results.addBooleanAttributeModifier(Boolean.parseBoolean(newValue), attributeDef, (Location)locations.get(row));
                    }
                }
            }
        }

        return results;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // A null old value counts as "". For example, old 1.0 with input "1.0" returns early
        // without marking an edit, while input "1" differs and is stored as 1.0.
        String oldItem = values[rowIndex][columnIndex] != null ? String.valueOf(values[rowIndex][columnIndex]) : "";
        String newItem = String.valueOf(aValue);
        if (TextUtils.equals(oldItem, newItem)) {
            return;
        }
        edited = true;
        AttributeDef attributeDef = getAttributeDef(columnIndex);
        // Text input is stored as given; only number and boolean input are converted.
        if (attributeDef.getType() == AttributeDef.Type.NUMBER) {
            aValue = parseValue(newItem);
        } else if (attributeDef.getType() == AttributeDef.Type.BOOLEAN) {
            aValue = Boolean.parseBoolean(newItem);
        }
        values[rowIndex][columnIndex] = aValue;
        // Fires a whole-table change rather than a single-cell update.
        fireTableDataChanged();
    }

    /**
     * Blank or unparsable text becomes NaN, which the renderer and the editor show as empty. For
     * example, "12,5" gives NaN because the comma is not accepted.
     */
    private static Double parseValue(String strValue) {
        if (strValue.trim().isEmpty()) {
            return Double.NaN;
        }
        try {
            return Double.parseDouble(strValue);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    /**
     * Width is the largest of the cell text widths, the header width and, for attribute columns,
     * each selection option width plus 30, with 10 added at the end. For example, cells 40, header
     * 55 and option 30 + 30 = 60 give 70.
     */
    public int getColumnWidth(int column) {
        int largestEntry = 0;

        for (int i = 0; i < values.length; i++) {
            Object value = values[i][column];
            if (value != null) {
                int length = fontMetrics.stringWidth(String.valueOf(value));
                if (largestEntry < length) {
                    largestEntry = length;
                }
            }
        }

        String columnName = getColumnName(column);
        if (columnName != null) {
            if (fontMetrics.stringWidth(columnName) > largestEntry) {
                largestEntry = fontMetrics.stringWidth(columnName);
            }
        }

        if (column > 0) {
            SingleModifiableLocationAttributeConfig singleModifiableLocationAttributeConfig = singleModifiableLocationAttributeConfigs[column - 1];
            if (singleModifiableLocationAttributeConfig.getSelectionOptions() != null) {
                for (String option : singleModifiableLocationAttributeConfig.getSelectionOptions()) {
                    if (largestEntry < fontMetrics.stringWidth(option) + 30 ) {
                        largestEntry = fontMetrics.stringWidth(option) + 30;
                    }
                }
            }
        }
        return largestEntry + 10;
    }

    public AttributeOrientedTableModel(Object[][] values, Object[][] originalValues, Locations locations, SingleModifiableLocationAttributeConfig[] attributeConfigs, FontMetrics fontMetrics) {
        this.values = values;
        this.originalValues = originalValues;
        this.locations = locations;
        this.singleModifiableLocationAttributeConfigs = attributeConfigs;
        this.fontMetrics = fontMetrics;
    }

    /**
     * Columns are read from the first row, so values needs at least one row and all rows must be
     * the same length.
     */
    public int getRowCount() {
        return values.length;
    }

    public int getColumnCount() {
        return values[0].length;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return values[rowIndex][columnIndex];
    }

    public Object getOriginalValueAt(int rowIndex, int columnIndex) {
        return originalValues[rowIndex][columnIndex];
    }

    /**
     * Checks run in order: the location column, an absent value, a conditional disable, then the
     * read-only setting.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return false;
        }        
        else if (values[rowIndex][columnIndex] == null) {
            return false;
        }
        else if (disableByConditionalSelection(getAttributeDef(columnIndex), rowIndex)) {
            return false;
        } else {
            return !singleModifiableLocationAttributeConfigs[columnIndex - 1].isReadOnly();
        }
    }

    /**
     * Offers the target attribute to every config with that config's current value in this row as
     * a string, where null becomes "null". One config that disables it is enough.
     */
    private boolean disableByConditionalSelection(AttributeDef attributeDef, int rowIndex) {
        for (int i = 0; i < singleModifiableLocationAttributeConfigs.length; i++) {
            SingleModifiableLocationAttributeConfig singleModifiableLocationAttributeConfig = singleModifiableLocationAttributeConfigs[i];
            // column 0 holds the location, attribute columns start at 1
            String currentValue = String.valueOf(values[rowIndex][i + 1]);
            if (singleModifiableLocationAttributeConfig.disableAttributeByConditionalSelection(attributeDef, currentValue)) {
                return true;
            }
        }
        return false;
    }

    public String getColumnName(int column) {
        if (column == 0) {
            return MESSAGES.getString("LocationAttributeEditor.locationColumnName");
        } else {
            AttributeDef attributeDef = getAttributeDef(column);
            return attributeDef.getName();
        }
    }

    /**
     * Valid only for column 1 and up; the location column has no attribute definition.
     */
    private AttributeDef getAttributeDef(int column) {
        return singleModifiableLocationAttributeConfigs[column - 1].getAttributeDef();
    }
}

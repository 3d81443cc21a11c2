/*
 * Backs an editable Swing table in which each row is one location, column 0 holds the location
 * label and each further column holds one attribute, with column c described by the config at
 * index c - 1. The caller passes in the current and original value grids, and the model keeps
 * those arrays rather than copying them. Edits made through setValueAt change the current grid,
 * and getResults compares it cell by cell with the original grid to build modifiers.
 * setStateSelectionStartTime overwrites the time-series columns with values for a chosen time.
 * getColumnWidth measures text with the supplied font metrics to size each column.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.attribute;

import java.awt.FontMetrics;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.AttributeTimeSeries;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.LocationAttributeModifierModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.LocationAttributeEditorResults;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.TextUtils;

public class AttributeOrientedTableModel extends AbstractTableModel implements LocationAttributeModifierModel {
    private static final Messages MESSAGES = Messages.initLanguage(LocationAttributeEditor.class.getPackage().getName(), "messages");
    private final SingleModifiableLocationAttributeConfig[] singleModifiableLocationAttributeConfigs;
    private final AttributeTimeSeries attributeTimeSeries;
    /**
     * Current cell values indexed [location row][column]; this array is written by setValueAt and
     * setStateSelectionStartTime.
     */
    private final Object[][] values;
    /**
     * Values as they were before editing, in the same layout; getResults compares each cell
     * against this grid.
     */
    private final Object[][] originalValues;
    /**
     * Becomes true on the first setValueAt that changes a cell's text and is never reset to false.
     */
    private boolean edited = false;
    private final Locations locations;
    private final FontMetrics fontMetrics;

    public AttributeOrientedTableModel(Object[][] values, Object[][] originalValues,
                                       Locations locations,
                                       SingleModifiableLocationAttributeConfig[] attributeDefs,
                                       FontMetrics fontMetrics,
                                       AttributeTimeSeries attributeTimeSeries) {
        this.values = values;
        this.originalValues = originalValues;
        this.attributeTimeSeries = attributeTimeSeries;
        this.locations = locations;
        this.singleModifiableLocationAttributeConfigs = attributeDefs;
        this.fontMetrics = fontMetrics;
    }

    @Override
    public int getRowCount() {
        return values.length;
    }

    @Override
    public int getColumnCount() {
        // The column count is read from the first row, so the grid needs at least one location
        // row.
        return values[0].length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return values[rowIndex][columnIndex];
    }

    public Object getOriginalValueAt(int rowIndex, int columnIndex) {
        return originalValues[rowIndex][columnIndex];
    }

    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex == 0) {
            return MESSAGES.getString("LocationAttributeEditor.locationColumnName");
        } else {
            return getAttributeDef(columnIndex).getName();
        }
    }

    private AttributeDef getAttributeDef(int columnIndex) {
            // Column 0 is the location label, so attribute columns are shifted by one: column 1
            // maps to config 0.
            return singleModifiableLocationAttributeConfigs[columnIndex - 1].getAttributeDef();
    }

    /**
     * Returns the pixel width of the widest value, header or option text in the column, plus a
     * 10-pixel margin. Option texts get an extra 30 pixels, which leaves room for a combo box
     * arrow. Example: values up to 40 px, a header of 55 px and one option of 20 px (50 with the
     * extra) give 55 + 10 = 65.
     */
    public int getColumnWidth(int columnIndex) {
        int maxWidth = 0;
        for (int rowIndex = 0; rowIndex < values.length; rowIndex++) {
            final Object value = values[rowIndex][columnIndex];
            if (value != null) {
                int textWidth = fontMetrics.stringWidth(String.valueOf(value));
                if (maxWidth < textWidth) {
                    maxWidth = textWidth;
                }
            }
        }
        String name = getColumnName(columnIndex);
        if (name != null) {
            if (fontMetrics.stringWidth(name) > maxWidth) {
                maxWidth = fontMetrics.stringWidth(name);
            }
        }
        if (columnIndex > 0) {
            SingleModifiableLocationAttributeConfig config = singleModifiableLocationAttributeConfigs[columnIndex - 1];
            if (config.getSelectionOptions() != null) {
                for (String s : config.getSelectionOptions()) {
                    if (maxWidth < fontMetrics.stringWidth(s) + 30) {
                        maxWidth = fontMetrics.stringWidth(s) + 30;
                    }
                }
            }
            if (config.getOptionsLocationsAttribute() != null) {
                // For option lists taken from a location attribute, every text of that attribute
                // on every location is measured, read with a time of Long.MAX_VALUE.
                for (int i = 0; i < locations.size(); i++) {

                    AttributeDef attributeDef = config.getOptionsLocationsAttribute();
                    for (int j = 0, n = locations.get(i).getAttributes(Long.MAX_VALUE).getValueCount(attributeDef); j < n; j++) {
                        String text = locations.get(i).getAttributes(Long.MAX_VALUE).getText(TaskRunDescriptor.NONE, attributeDef, j);
                        if (maxWidth < fontMetrics.stringWidth(text) + 30) {
                            maxWidth = fontMetrics.stringWidth(text) + 30;
                        }
                    }
                }
            }
        }
        return maxWidth + 10;
    }


    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // A cell can be edited only if it is an attribute column, it has a non-null value, no
        // conditional selection disables it and its config is not read-only.
        if (columnIndex == 0) {
            return false;
        }
        if (values[rowIndex][columnIndex] == null) {
            return false;
        }
        AttributeDef attributeDef = getAttributeDef(columnIndex);
        if (disableByConditionalSelection(attributeDef, rowIndex)) {
            return false;
        }
        return !singleModifiableLocationAttributeConfigs[columnIndex - 1].isReadOnly();
    }

    /**
     * Checks each attribute's current value in this row, in string form, so that any one of them
     * can disable the given attribute through its config's conditional-selection rule.
     */
    private boolean disableByConditionalSelection(AttributeDef def, int rowIndex) {
        SingleModifiableLocationAttributeConfig[] attributeConfig = singleModifiableLocationAttributeConfigs;
        for (int n = 0; n < attributeConfig.length; n++) {
            if (attributeConfig[n].disableAttributeByConditionalSelection(def, String.valueOf(values[rowIndex][n + 1]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The old and new values are compared as text, with null counting as "", so entering an empty
     * value into an empty cell is ignored. A real change marks the model as edited and converts
     * the text by attribute type. For example, with a NUMBER attribute the text "abc" is stored as
     * NaN.
     */
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        String currentText = values[rowIndex][columnIndex] != null ? String.valueOf(values[rowIndex][columnIndex]) : "";
        String newText = String.valueOf(value);
        if (TextUtils.equals(currentText, newText)) {
            return;
        }
        edited = true;
        AttributeDef attributeDef = getAttributeDef(columnIndex);
        if (attributeDef.getType() == AttributeDef.Type.NUMBER) {
            value = parseValue(newText);
        } else if (attributeDef.getType() == AttributeDef.Type.BOOLEAN) {
            value = Boolean.parseBoolean(newText);
        }
        values[rowIndex][columnIndex] = value;
        // Fires a full data change, because an edit can change which cells in the row are editable
        // through conditional selection.
        fireTableDataChanged();
    }

    /**
     * Blank or unparsable text gives NaN instead of an exception, so a bad number is stored as
     * NaN.
     */
    private static Double parseValue(String currentText) {
        if (currentText.trim().isEmpty()) {
            return Double.NaN;
        }
        try {
            return TextUtils.parseDouble(currentText, TextUtils.getDecimalSeparator());
        } catch (Exception ex) {
            return Double.NaN;
        }
    }


    public boolean isEdited() {
        return edited;
    }

    /**
     * Emits one modifier for each attribute cell whose string form differs from the original,
     * picking the modifier kind from the attribute type. NUMBER cells are parsed back from their
     * string form, so a NaN cell gives a NaN modifier. Types other than TEXT, NUMBER and BOOLEAN
     * are skipped.
     */
    public LocationAttributeEditorResults getResults() {
        LocationAttributeEditorResults result = new LocationAttributeEditorResults();
        for (int i = 0; i < locations.size(); i++) {
            for (int j = 1; j < values[0].length; j++) {
                String value = String.valueOf(values[i][j]);
                if (!TextUtils.equals(String.valueOf(originalValues[i][j]), value)) {
                    AttributeDef attributeDef = getAttributeDef(j);
                    if (attributeDef.getType() == AttributeDef.Type.TEXT) {
                        result.addTextAttributeModifier(value, attributeDef, locations.get(i));
                    } else if (attributeDef.getType() == AttributeDef.Type.NUMBER) {
                        result.addValueAttributeModifier(Double.parseDouble(value), attributeDef, locations.get(i));
                    } else if (attributeDef.getType() == AttributeDef.Type.BOOLEAN) {
                        result.addBooleanAttributeModifier(Boolean.parseBoolean(value), attributeDef, locations.get(i));
                    }
                }
            }
        }
        return result;
    }

    /**
     * This layout has no columns that show original values, so the answer is false for every
     * column.
     */
    public boolean isOriginalColumn(int columnIndex) {
        return false;
    }

    /**
     * For each attribute bound to a time-series set, every location's cell is replaced with the
     * series value at the given time. No table event is fired here, and the edited flag and the
     * original grid are left unchanged.
     */
    public void setStateSelectionStartTime(long selectionStartTime) {
        for (int i = 0; i < singleModifiableLocationAttributeConfigs.length; i++) {
            AttributeDef attributeDefs = singleModifiableLocationAttributeConfigs[i].getAttributeDef();
            boolean timeSeries = singleModifiableLocationAttributeConfigs[i].getAttributeTimeSeriesSet() != TimeSeriesSet.NONE;
            if (timeSeries) {
                for (int j = 0; j < locations.size(); j++) {
                    Location location = locations.get(j);
                    values[j][i + 1] = attributeTimeSeries.getValue(attributeDefs, location, selectionStartTime);

                }
            }
        }
    }
}

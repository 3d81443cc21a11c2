/*
 * Holds the attribute values for a table with one row per attribute and, after column 0, a pair of
 * columns for each location. Cell edits, bulk operations and state values read from a time series
 * all write into the shared values array, and the edited flag records whether an edit or operation
 * changed anything. getResults later walks every location's column pair and turns differing pairs
 * into entries of the editor results. Editability, column names and column widths are derived from
 * the same column layout: location i owns columns 1 + 2i and 2 + 2i.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.location;

import java.awt.FontMetrics;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.AttributeTimeSeries;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeOperation;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.Messages;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.LocationAttributeModifierModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.TableLayoutUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.LocationAttributeEditorResults;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierTableLayoutConfig;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.util.TextUtils;

public class LocationsAtHorizontalAxisTableModel extends AbstractTableModel implements LocationAttributeModifierModel {

    // Column 0 is the attribute id, and then a pair of columns is added for every location
    // The first one holds the new/current value and the second the original value
    private final AttributeTimeSeries attributeTimeSeries;
    /**
     * Indexed as [attribute row][column]; row order matches
     * singleModifiableLocationAttributeConfigs.
     */
    private final Object[][] values;
    private final Locations locations;
    /**
     * Once true it stays true; nothing in this class resets it.
     */
    private boolean edited = false;
    private final SingleModifiableLocationAttributeConfig[] singleModifiableLocationAttributeConfigs;
    private final boolean showOriginalValues;
    private final FontMetrics fontMetrics;
    private final LocationAttributeModifierTableLayoutConfig locationAttributeModifierTableLayoutConfig;

    /**
     * For each location and attribute, compares the text of columns 1 + 2i and 2 + 2i and adds a
     * modifier built from the column 1 + 2i text when they differ. For location 2 this compares
     * columns 5 and 6.
     */
    @Override
    public LocationAttributeEditorResults getResults() {
        LocationAttributeEditorResults locationAttributeEditorResults = new LocationAttributeEditorResults();
        for (int locationIndex = 0; locationIndex < locations.size(); locationIndex++) {
            // First column of the location's pair; always odd.
            int indexInValues = 1 + locationIndex * 2;

            for (int attributeIndex = 0; attributeIndex < values.length; attributeIndex++) {
                // indexInValues is always odd here, so this test always passes.
                if (!isOriginalColumn(indexInValues)) {
                    // String.valueOf turns null into "null", so two null cells compare as equal.
                    String value = String.valueOf(values[attributeIndex][indexInValues + 1]);
                    String oldValue = String.valueOf(values[attributeIndex][indexInValues]);

                    if (!TextUtils.equals(value, oldValue)) {
                        TableLayoutUtil.addAttributeModifierToEditorResults(singleModifiableLocationAttributeConfigs[attributeIndex],
                                locationAttributeEditorResults, oldValue, locations.get(locationIndex));
                    }
                }
            }
        }
        return locationAttributeEditorResults;
    }

    /**
     * Loads values at the given time from the attribute time series into the value column of each
     * location, but only for attributes that have a time series set.
     */
    @Override
    public void setStateSelectionStartTime(long stateSelectionStartTime) {
        for (int attributeIndex = 0; attributeIndex < singleModifiableLocationAttributeConfigs.length; attributeIndex++) {
            AttributeDef attributeDef = getAttributeDef(singleModifiableLocationAttributeConfigs[attributeIndex]);
            // Attributes without a time series set keep their current values.
            if (singleModifiableLocationAttributeConfigs[attributeIndex].getAttributeTimeSeriesSet() == TimeSeriesSet.NONE) {
                continue;
            }
            for (int locationIndex = 0; locationIndex < locations.size(); locationIndex++) {
                Location location = locations.get(locationIndex);
                final float stateValue = attributeTimeSeries.getValue(attributeDef, location, stateSelectionStartTime);
                // A NaN result means no value at that time, and the existing cell value is kept.
                if (!Float.isNaN(stateValue)) {
                    values[attributeIndex][1 + (locationIndex * 2)] = stateValue;
                }
            }
        }
        // Fires even when nothing changed; the edited flag is not set by loading state values.
        fireTableDataChanged();
    }

    /**
     * True for even columns, including column 0; the original-value column of location i is 2 +
     * 2i.
     */
    @Override
    public boolean isOriginalColumn(int columnNumber) {
        return (columnNumber + 2) % 2 == 0;
    }

    @Override
    public boolean isEdited() {
        return edited;
    }

    /**
     * setValue reports false when the new value equals the stored one, so no event is fired and
     * edited is not set.
     */
    @Override
    public void setValueAt(Object object, int rowIndex, int columnIndex) {
        // Do not set the value if the value is the same
        if (!TableLayoutUtil.setValue(object, rowIndex, columnIndex,
                getAttributeDef(singleModifiableLocationAttributeConfigs[rowIndex]), values)) {
            return;
        }

        edited = true;
        fireTableDataChanged();
    }

    /**
     * Applies the operation to every editable non-original cell, skipping column 0, original
     * columns and cells that isCellEditable rejects.
     */
    @Override
    public void applyOperationToAllEditableValues(LocationAttributeOperation operation) {
        int rowCount = getRowCount();
        for (int row = 0; row < rowCount; row++) {
            int columnCount = getColumnCount();
            for (int column = 0; column < columnCount; column++) {
                // getColumnCount is read on each row but is the same for all rows.
                if (!isOriginalColumn(column) && isCellEditable(row, column)) {
                    if (TableLayoutUtil.setValue(operation.applyTo(getValueAt(row, column)), row, column,
                            getAttributeDef(singleModifiableLocationAttributeConfigs[row]), values)) {
                        edited = true;
                    }
                }
            }
        }
        // Because edited is sticky, this also fires when only an earlier edit changed something.
        if (edited) {
            fireTableDataChanged();
        }
    }

    /**
     * Uses the configured width when there is one; otherwise measures content, header and options
     * and adds 10 pixels of padding.
     */
    @Override
    public int getColumnWidth(int column) {
        // Use the configured column width
        final int configuredWidth = getConfiguredWidth(column);
        // Integer.MIN_VALUE marks that no width is configured.
        if (configuredWidth != Integer.MIN_VALUE) {
            return configuredWidth;
        }

        int width = 0;

        // Column width
        width = TableLayoutUtil.getLargestEntry(column, width, values, fontMetrics);

        // Length of the column title
        String columnName = getColumnName(column);
        if (columnName != null) {
            if (fontMetrics.stringWidth(columnName) > width) {
                width = fontMetrics.stringWidth(columnName);
            }
        }

        // Loops over every attribute, not only the rows of this column, so options of any
        // attribute can widen every column.
        for (SingleModifiableLocationAttributeConfig singleModifiableLocationAttributeConfig : singleModifiableLocationAttributeConfigs) {
            if (singleModifiableLocationAttributeConfig.getSelectionOptions() != null) {
                for (String option : singleModifiableLocationAttributeConfig.getSelectionOptions()) {
                    // An option 25 pixels wide needs at least 55 pixels of column, leaving room
                    // for the combo box arrow.
                    if (width < fontMetrics.stringWidth(option) + 30) { //+30 to be sure the full value is shown
                        width = fontMetrics.stringWidth(option) + 30;
                    }
                }
            }
            // Adds 20 pixels for each checkbox date-time attribute, so several such attributes
            // widen the column more than once.
            if (singleModifiableLocationAttributeConfig.isDateTimeWithCheckBoxAttribute()) {
                width = width + 20;
            }
            width = TableLayoutUtil
                    .getLargestEntryForOptionAttribute(locations, fontMetrics, width, singleModifiableLocationAttributeConfig);
        }
        // Padding of 10 pixels is added to every measured width.
        return width + 10;
    }

    /**
     * Returns Integer.MIN_VALUE when there is no layout config or no attribute has a width, so the
     * caller falls back to measuring.
     */
    private int getConfiguredWidth(int column) {
        if (locationAttributeModifierTableLayoutConfig == null) {
            return Integer.MIN_VALUE;
        }
        // The attribute column uses the default width from the layout config.
        if (column == 0) {
            return locationAttributeModifierTableLayoutConfig.getDefaultColumnWidth();
        }
        // Despite its name this holds the largest configured attribute width, used for every
        // location column.
        int min = Integer.MIN_VALUE;
        for (int i = 0; i < locationAttributeModifierTableLayoutConfig.getAttributeCount(); i++) {
            int width = locationAttributeModifierTableLayoutConfig.getWidth(i);
            if (width != Integer.MIN_VALUE && width > min) {
                min = width;
            }
        }
        return min;
    }

    /**
     * Keeps the given values array itself, so edits made through this model change the caller's
     * array.
     */
    public LocationsAtHorizontalAxisTableModel(LocationAttributeModifierTableLayoutConfig
                                                       locationAttributeModifierTableLayoutConfig,
                                               AttributeTimeSeries attributeTimeSeries,
                                               Object[][] values,
                                               Locations locations,
                                               SingleModifiableLocationAttributeConfig[] singleModifiableLocationAttributeConfigs,
                                               boolean showOriginalValues,
                                               FontMetrics fontMetrics) {
        this.values = values;
        this.attributeTimeSeries = attributeTimeSeries;
        this.locations = locations;
        this.singleModifiableLocationAttributeConfigs = singleModifiableLocationAttributeConfigs;
        this.showOriginalValues = showOriginalValues;
        this.fontMetrics = fontMetrics;
        this.locationAttributeModifierTableLayoutConfig = locationAttributeModifierTableLayoutConfig;
    }

    public int getRowCount() {
        return this.values.length;
    }

    /**
     * Needs at least one row; an empty values array makes this index fail.
     */
    public int getColumnCount() {
        return this.values[0].length;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return values[rowIndex][columnIndex];
    }

    /**
     * Applies the checks in order: attribute column, null cell, read-only config, conditional
     * selection, then the column's position in its pair.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            // Column 0 is not editable
            return false;
        }
        if (this.values[rowIndex][columnIndex] == null) {
            // No value
            return false;
        }
        if (this.singleModifiableLocationAttributeConfigs[rowIndex].isReadOnly()) {
            // Read-only in the configuration
            return false;
        }

        AttributeDef attributeDef = getAttributeDef(this.singleModifiableLocationAttributeConfigs[rowIndex]);
        if (TableLayoutUtil
                .disableByConditionalSelection(this.values, this.singleModifiableLocationAttributeConfigs, attributeDef, columnIndex, true)) {
            return false;
        }

        if (columnIndex == 1) {
            // First column is always editable
            return true;
        }

        if (columnIndex % 2 != 0) {
            // New values is always editable
            return true;
        }

        // Reached only for even columns from 2 upward; original values can be edited only when
        // they are not shown as originals.
        return !this.showOriginalValues;
    }

    private static AttributeDef getAttributeDef(SingleModifiableLocationAttributeConfig singleModifiableLocationAttributeConfig) {
        return singleModifiableLocationAttributeConfig.getAttributeDef();
    }

    /**
     * Returns the name of the table column
     *
     * @param column column number
     * @return name of the table column (attribute column name, location name, original or edited value column name)
     */
    @Override
    public String getColumnName(int column) {
        final String attributeColumnName = Messages.get("LocationAttributeEditor.attributeColumnName");
        final String originalValueColumnName = Messages.get("LocationAttributeEditor.originalValueColumnName");
        final String editedValueColumnName = Messages.get("LocationAttributeEditor.editedValueColumnName");
        if (column == 0) {
            return attributeColumnName;
        }

        // Columns 1 3 5 ... contain the edited values
        int modulo = column % 2;
        // With originals shown, each value column gets the shared edited-value header instead of
        // the location name.
        if (modulo != 0 && showOriginalValues) {
            // The value that is edited
            return editedValueColumnName;
        }
        if (modulo != 0) {
            // Column 5 maps to location (5 - 1) / 2 = 2.
            int locationIndex = (column - 1) / 2;
            return locations.get(locationIndex).getName();
        }

        // Columns 2 4 6 ... contain the original values
        return originalValueColumnName;
    }

}

/*
 * Backs a Swing table whose rows are locations and whose columns are modifiable attributes. Column
 * 0 shows the location, and column c takes its definition from the attribute config at index c-1.
 * Cell values live in a caller-supplied two-dimensional array that is edited in place, while a
 * parallel array of original values is only read, so getResults can emit a modifier for every cell
 * whose text differs from its original. Edits through setValueAt or a header check-box toggle set
 * the edited flag and fire a full data-changed event. getColumnWidth sizes each column from the
 * layout config or, failing that, from font metrics.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.attribute;

import java.awt.FontMetrics;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.AttributeTimeSeries;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.LocationAttributeModifierModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.TableLayoutUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.LocationAttributeEditorResults;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierTableLayoutConfig;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.TextUtils;

public class AttributesAtHorizontalAxisTableModel extends AbstractTableModel implements LocationAttributeModifierModel {
    private final static Messages MESSAGES = Messages.initLanguage(LocationAttributeEditor.class.getPackage().getName(), "messages");
    private final AttributeTimeSeries attributeTimeSeries;
    /**
     * Indexed as [row][column], with row i belonging to locations.get(i) and column 0 being the
     * location column; the column count is taken from row 0, so every row is read with that width.
     */
    private final Object[][] values;
    /**
     * Same shape as values; it is compared against values as text in getResults and never written
     * here.
     */
    private final Object[][] originalValues;
    private final Locations locations;
    private boolean edited = false;
    private final SingleModifiableLocationAttributeConfig[] singleModifiableLocationAttributeConfigs;
    private final FontMetrics fontMetrics;
    private final LocationAttributeModifierTableLayoutConfig locationAttributeModifierTableLayoutConfig;
    /**
     * One flag per model column, including column 0, holding the state last chosen with the header
     * check box; all flags start false.
     */
    private boolean[] checkBoxHeader;

    /**
     * Flips the header state of a boolean column and copies it into every row, so the first toggle
     * sets the whole column to true. Column 0 and non-boolean columns are ignored without marking
     * the model edited.
     */
    public void toggleCheckBoxColumn(int selectedModelColumn) {
        if (selectedModelColumn == 0) {
            return;
        }
        if (singleModifiableLocationAttributeConfigs[selectedModelColumn - 1].getAttributeDef().getType() != AttributeDef.Type.BOOLEAN) {
            return;
        }
        checkBoxHeader[selectedModelColumn] = !checkBoxHeader[selectedModelColumn];
        for (int j = 0; j < values.length; j++) {
            values[j][selectedModelColumn] = checkBoxHeader[selectedModelColumn];
        }
        edited = true;
        fireTableDataChanged();
    }

    public boolean isHeaderCheckBoxSelected(int columnIndex) {
        return this.checkBoxHeader[columnIndex];
    }

    /**
     * No column in this layout carries original values, so callers asking about any column get
     * false.
     */
    public boolean isOriginalColumn(int column) {
        return false;
    }

    /**
     * Overwrites cells with the time-series value at the given time for every attribute that has a
     * time series set, leaving other columns alone. It neither sets edited nor fires a change
     * event, and because originalValues is not touched here, loaded values that differ from it
     * show up as changes in getResults.
     */
    public void setStateSelectionStartTime(long startTime) {
        for (int i = 0; i < singleModifiableLocationAttributeConfigs.length; i++) {
            SingleModifiableLocationAttributeConfig modifieableAttributeConfig = singleModifiableLocationAttributeConfigs[i];
            final AttributeDef attributeDef = modifieableAttributeConfig.getAttributeDef();
            if (modifieableAttributeConfig.getAttributeTimeSeriesSet() != TimeSeriesSet.NONE) {
                for (int j = 0; j < locations.size(); j++) {
                    Location location = locations.get(j);
                    final Object value = attributeTimeSeries.getValue(attributeDef, location, startTime);
                    values[j][i + 1] = value;
                }
            }
        }
    }

    public LocationAttributeEditorResults getResults() {
        LocationAttributeEditorResults editorResults = new LocationAttributeEditorResults();
        for (int row = 0; row < locations.size(); row++) {
            // Column 0 holds the location and is skipped. Both sides go through String.valueOf, so
            // two nulls compare equal as the text null, and values with the same text count as
            // unchanged: an original 3 and a current "3" give no modifier.
            for (int col = 1; col < values[0].length; col++) {
                String currentValue = String.valueOf(values[row][col]);
                String originalValue = String.valueOf(originalValues[row][col]);
                if (!TextUtils.equals(originalValue, currentValue)) {
                    TableLayoutUtil.addAttributeModifierToEditorResults(getAttributeDef(col), editorResults, currentValue, locations.get(row));
                }
            }
        }
        return editorResults;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setValueAt(final Object aValue, final int row, final int modelColumn) {
        // TableLayoutUtil.setValue writes into values and reports whether the cell changed; an
        // unchanged value leaves the edited flag and the listeners alone.
        boolean changed = TableLayoutUtil.setValue(aValue, row, modelColumn, getAttributeDef(modelColumn), values);
        if (!changed) return;

        edited = true;
        fireTableDataChanged();
    }

    private int getConfiguredWidth(int armedColumn) {
        // Integer.MIN_VALUE marks "no configured width", both as this method's result and as the
        // config's per-column getWidth result.
        if (locationAttributeModifierTableLayoutConfig == null) return Integer.MIN_VALUE;
        if (armedColumn == 0) {
            // get configured values
            return locationAttributeModifierTableLayoutConfig.getDefaultColumnWidth();
        } else {
            // The config indexes attribute columns from zero, hence armedColumn - 1; a column
            // without its own width falls back to the default width.
            int width = locationAttributeModifierTableLayoutConfig.getWidth(armedColumn - 1);
            return width != Integer.MIN_VALUE ? width : locationAttributeModifierTableLayoutConfig.getDefaultColumnWidth();
        }
    }

    public int getColumnWidth(int armedColumn) {
        int confWidth = getConfiguredWidth(armedColumn);
        if (confWidth != Integer.MIN_VALUE)
            return confWidth;

        // else use default calculation
        int cumulativeMax = TableLayoutUtil.getLargestEntry(armedColumn, 0, values, fontMetrics);
        String columnName = getColumnName(armedColumn);
        int calculateColumnNameWidth = fontMetrics.stringWidth(columnName);
        // extra room for the header check box of boolean columns

        if (armedColumn > 0 && singleModifiableLocationAttributeConfigs[armedColumn - 1].getAttributeDef().getType() == AttributeDef.Type.BOOLEAN) {
            // Example: a boolean header 60 pixels wide counts as 85, which beats a widest cell of
            // 70.
            calculateColumnNameWidth += 25;
        }
        if (calculateColumnNameWidth > cumulativeMax)
            cumulativeMax = calculateColumnNameWidth;

        if (armedColumn > 0) {
            SingleModifiableLocationAttributeConfig attrConfig = singleModifiableLocationAttributeConfigs[armedColumn - 1];
            // Check in case of options
            String[] options = attrConfig.getSelectionOptions();
            if (options != null) {
                for (String option : options) {
                    // Each option counts as its text width plus 30. Continuing the example, an
                    // option 50 wide needs 80 and leaves 85 in place, while one 70 wide raises it
                    // to 100.
                    if (cumulativeMax < fontMetrics.stringWidth(option) + 30) {
                        cumulativeMax = fontMetrics.stringWidth(option) + 30;
                    }
                }
            }
            // The running maximum is passed through
            // TableLayoutUtil.getLargestEntryForOptionAttribute with the location list before
            // padding. In the example, if that call returns 100 unchanged, the column is 110 wide.
            cumulativeMax = TableLayoutUtil.getLargestEntryForOptionAttribute(locations, fontMetrics, cumulativeMax, attrConfig);
        }
        return cumulativeMax + 10;
    }


    /**
     * Keeps the given arrays by reference, so edits made through this model land in the caller's
     * values array. values needs at least one row, because the column count is read from
     * values[0].
     */
    public AttributesAtHorizontalAxisTableModel(final LocationAttributeModifierTableLayoutConfig locationAttributeModifierTableLayoutConfig,
        final Object[][] values,
        final Object[][] originalValues,
        final Locations locations,
        final SingleModifiableLocationAttributeConfig[] singleModifiableLocationAttributeConfigs, final FontMetrics fontMetrics,
        final AttributeTimeSeries attributeTimeSeries) {
        this.values = values;
        this.originalValues = originalValues;
        this.attributeTimeSeries = attributeTimeSeries;
        this.locations = locations;
        this.singleModifiableLocationAttributeConfigs = singleModifiableLocationAttributeConfigs;
        this.fontMetrics = fontMetrics;
        this.locationAttributeModifierTableLayoutConfig = locationAttributeModifierTableLayoutConfig;
        this.checkBoxHeader = new boolean[values[0].length];
    }


    public int getRowCount() {
        return values.length;
    }

    public int getColumnCount() {
        return values[0].length;
    }

    public Object getValueAt(int row, int col) {
        return values[row][col];
    }

    public Object getOriginalValueAt(int row, int col) {
        return originalValues[row][col];
    }


    /**
     * A cell is editable only if it is an attribute column, holds a non-null value, is not
     * disabled by TableLayoutUtil's conditional-selection check, and belongs to an attribute that
     * is not read-only. The checks run in that order.
     */
    public boolean isCellEditable(int row, int modelColumn) {
        //Location column not editable
        if (modelColumn == 0)
            return false;

        if (values[row][modelColumn] == null) {
            return false;
        }

        boolean disableByConditionalSelection = TableLayoutUtil.disableByConditionalSelection(values, singleModifiableLocationAttributeConfigs, getAttributeDef(modelColumn), row, false);
        if (disableByConditionalSelection) {
            return false;
        }
        return !singleModifiableLocationAttributeConfigs[modelColumn - 1].isReadOnly();
    }

    public String getColumnName(int column) {
        String result;
        if (column == 0) {
            result = MESSAGES.getString("LocationAttributeEditor.locationColumnName");
        } else {
            result = getAttributeDef(column).getName();
        }
        return result;
    }

    /**
     * Boolean columns report Boolean, so JTable uses its check-box renderer and editor for them.
     * Text columns report String, and other attribute types fall back to the AbstractTableModel
     * default, Object.
     */
    public Class<?> getColumnClass(int column) {
        Class<?> result;
        if (column == 0) {
            result = String.class;
        } else {
            AttributeDef atDef = getAttributeDef(column);
            if (atDef.getType() == AttributeDef.Type.BOOLEAN)
                result = Boolean.class;
            else if (atDef.getType() == AttributeDef.Type.TEXT)
                result = String.class;
            else
                result = super.getColumnClass(column);
        }
        return result;
    }

    /**
     * Valid only for column 1 or higher; column 0 would index -1.
     */
    private AttributeDef getAttributeDef(int column) {
        return singleModifiableLocationAttributeConfigs[column - 1].getAttributeDef();
    }
}

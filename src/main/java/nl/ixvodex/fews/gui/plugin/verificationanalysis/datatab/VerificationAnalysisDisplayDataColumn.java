/*
 * Describes one column of the time-series table. Its type picks which field getValueAt reads, and
 * its property id and type drive lookup and conversion of property columns. Its editable flag
 * answers isCellEditable. The table model does not read the width or the enumeration values.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.datatab;

import nl.ixvodex.util.PropertyType;

public class VerificationAnalysisDisplayDataColumn {

    /**
     * VALUE_PROPERTY has no explicit branch in getValueAt; it reaches the property lookup that any
     * unmatched type falls through to.
     */
    public enum ColumnType {
        LOCATION_ID,
        LOCATION_NAME,
        FORECAST_TIME,
        FORECAST_VALUE,
        FORECAST_LOWER_VALUE,
        FORECAST_UPPER_VALUE,
        FORECAST_PREDICTION_TIME,
        VALUE_PROPERTY
    }

    private final ColumnType columnType;
    private final String valuePropertyId;
    /**
     * Entries are the choices an enumeration cell editor offers.
     */
    private final String[] enumerationValues;
    private final String columnName;
    private final int columnWidth;
    private final boolean editable;
    /**
     * When null, writes use the stored property's type, or STRING for a new property, and the
     * column class is inferred from the first row's value.
     */
    private final PropertyType propertyType;

    public VerificationAnalysisDisplayDataColumn(ColumnType columnType, String valuePropertyId, String[] enumerationValues, String columnName, int columnWidth, boolean editable, PropertyType propertyType) {
        this.columnType = columnType;
        this.valuePropertyId = valuePropertyId;
        this.enumerationValues = enumerationValues;
        this.columnName = columnName;
        this.columnWidth = columnWidth;
        this.editable = editable;
        this.propertyType = propertyType;
    }

    public ColumnType getColumnType() {
        return columnType;
    }

    public String[] getEnumerationValues() {
        return enumerationValues;
    }

    public String getValuePropertyId() {
        return valuePropertyId;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    public boolean isEditable() {
        return editable;
    }

    public PropertyType getPropertyType() {
        return propertyType;
    }
}

/*
 * Backs an editable Swing table in which each row is one time series and each column is described
 * by a VerificationAnalysisDisplayDataColumn. getValueAt reads header fields, the first value and
 * time, the min/max spread at index 0, or a named property of the first entry. String properties
 * are converted to the column's declared type. setValueAt rewrites that first entry's properties,
 * marks it corrected by the current user, writes the array through the TimeSeriesView and then
 * fires the reload action. Rows are replaced wholesale with setTimeSeriesArrays.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.datatab;

import java.sql.Date;
import java.text.ParseException;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyType;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FloodLocationDataTabTimeSeriesTableModel extends AbstractTableModel {
    private static final Logger log = LogManager.getLogger();
    /**
     * Only the first space in a column name is replaced, which splits a header over at most two
     * lines.
     */
    private static final Pattern PATTERN = Pattern.compile(" ");
    private final VerificationAnalysisDisplayDataColumn[] columns;
    private final TimeSeriesView timeSeriesView;
    private final FastDateFormat dateFormat;
    private final AbstractAction reloadDataActionListener;
    /**
     * Starts as an empty collection, so the table shows no rows before data is set.
     */
    private TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, 0);

    public FloodLocationDataTabTimeSeriesTableModel(VerificationAnalysisDisplayDataColumn[] columns, TimeSeriesView timeSeriesView, FastDateFormat dateFormat, AbstractAction reloadDataActionListener) {
        this.columns = columns;
        this.timeSeriesView = timeSeriesView;
        this.dateFormat = dateFormat;
        this.reloadDataActionListener = reloadDataActionListener;
    }

    @Override
    public int getRowCount() {
        if (timeSeriesArrays == null){
            return 0;
        }
        return timeSeriesArrays.size();
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Missing or empty data gives blank cells. Only index 0 of each array is read for any
        // column.
        if (timeSeriesArrays == null || timeSeriesArrays.isEmpty()){
            return null;
        }
        TimeSeriesArray array = timeSeriesArrays.get(rowIndex);
        if (array.isEmpty()) {
            return null;
        }
        VerificationAnalysisDisplayDataColumn column = columns[columnIndex];
        if (column.getColumnType() == VerificationAnalysisDisplayDataColumn.ColumnType.LOCATION_ID) {
            return ((FewsTimeSeriesHeader) array.getHeader()).getLocationId();
        }
        if (column.getColumnType() == VerificationAnalysisDisplayDataColumn.ColumnType.LOCATION_NAME) {
            return ((FewsTimeSeriesHeader) array.getHeader()).getLocationName();
        }
        if (column.getColumnType() == VerificationAnalysisDisplayDataColumn.ColumnType.FORECAST_TIME) {
            return ((FewsTimeSeriesHeader) array.getHeader()).getForecastTime();
        }
        if (column.getColumnType() == VerificationAnalysisDisplayDataColumn.ColumnType.FORECAST_VALUE) {
            return array.getValue(0);
        }
        if (column.getColumnType() == VerificationAnalysisDisplayDataColumn.ColumnType.FORECAST_LOWER_VALUE) {
            return getForecastLowerValue(array);
        }
        if (column.getColumnType() == VerificationAnalysisDisplayDataColumn.ColumnType.FORECAST_UPPER_VALUE) {
            return getForecastUpperValue(array);
        }
        if (column.getColumnType() == VerificationAnalysisDisplayDataColumn.ColumnType.FORECAST_PREDICTION_TIME) {
            return array.getTime(0);
        }
        // Any column type not matched above is treated as a value-property column. Its id is
        // looked up in the first entry's properties, and a missing property shows as a blank cell.
        Properties properties = array.getProperties(0);
        int indexOf = properties.indexOf(column.getValuePropertyId());
        if (indexOf == -1) {
            return null;
        }
        return getPropertyValue(properties,indexOf, column.getPropertyType());
    }

    /**
     * Returns the maximum at index 0 only when it differs from the main value, so a forecast
     * without spread shows an empty cell. Example: value 2.0 with max 2.5 gives 2.5, while max 2.0
     * gives null.
     */
    private static Object getForecastUpperValue(TimeSeriesArray<FewsTimeSeriesHeader> array) {
        float maxFloatValue = array.getMaxFloatValue(0);
        if (maxFloatValue != array.getValue(0)) {
            return maxFloatValue;
        }
        return null;
    }

    /**
     * Mirrors the upper value. Value 2.0 with min 1.5 gives 1.5, while min 2.0 gives null.
     */
    private static Object getForecastLowerValue(TimeSeriesArray<FewsTimeSeriesHeader> array) {
        float minFloatValue = array.getMinFloatValue(0);
        if (minFloatValue != array.getValue(0)) {
            return minFloatValue;
        }
        return null;
    }

    /**
     * Converts by the stored type first. Only stored strings are reinterpreted with the column's
     * declared type; for example, stored "12" with INT gives Integer 12. Text that does not parse
     * makes valueOf throw, and Boolean.valueOf yields true only for "true" in any case.
     */
    private static Object getPropertyValue(Properties properties, int index, PropertyType type){
        PropertyType valueType = properties.getType(index);
        switch (valueType){
            case BOOLEAN: return properties.getBool(index);
            case INT: return properties.getInt(index);
            case DOUBLE: return properties.getDouble(index);
            case FLOAT: return properties.getFloat(index);
            case DATE_TIME: return properties.getDateTime(index);
            case STRING:
                String string = properties.getString(index);
                if (type== null || type == PropertyType.STRING ){
                    return string;
                }
                if ( type == PropertyType.INT){
                    return Integer.valueOf(string);
                }
                if ( type == PropertyType.FLOAT){
                    return Float.valueOf(string);
                }
                if ( type == PropertyType.DOUBLE){
                    return Double.valueOf(string);
                }
                if ( type == PropertyType.BOOLEAN){
                    return Boolean.valueOf(string);
                }
                return string;
        }
        // Stored types not listed above give a blank cell.
        return null;
    }

    /**
     * JTable uses this class to choose default renderers and editors for the column.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (timeSeriesArrays == null || timeSeriesArrays.isEmpty()) {
            return Object.class;
        }
        // A declared property type wins. Date types are reported as Long, the class that the
        // date-formatting renderers in this package recognise.
        PropertyType propertyType = columns[columnIndex].getPropertyType();
        if (propertyType != null) {
            Class valueClass = propertyType.getValueClass();
            if (valueClass == Date.class) {
                return Long.class;
            }
            return valueClass;
        }
        VerificationAnalysisDisplayDataColumn.ColumnType columnType = columns[columnIndex].getColumnType();
        if (columnType == VerificationAnalysisDisplayDataColumn.ColumnType.FORECAST_PREDICTION_TIME || columnType == VerificationAnalysisDisplayDataColumn.ColumnType.FORECAST_TIME) {
            return Long.class;
        }
        // Otherwise the class is inferred from the first row, so a blank first-row cell makes the
        // whole column Object.
        Object value = getValueAt(0,columnIndex);
        if (value == null) {
            return Object.class;
        }
        return value.getClass();
    }

    @Override
    public String getColumnName(int columnIndex) {
        // Example: "Forecast value" becomes "<html><center>Forecast<br>value".
        return "<html><center>" + PATTERN.matcher(columns[columnIndex].getColumnName()).replaceFirst("<br>");
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columns[columnIndex].isEditable();
    }

    /**
     * Edits only the first entry's properties; an empty array is left untouched.
     */
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        TimeSeriesArray array = timeSeriesArrays.get(rowIndex);
        if (array.isEmpty()) {
            return;
        }
        try {
            Properties properties = array.getProperties(0);
            Properties.Builder builder = properties.toBuilder();
            String valuePropertyId = columns[columnIndex].getValuePropertyId();
            // The type is resolved before removal is checked, so it is computed even when the
            // property is about to be deleted.
            PropertyType propertyType = getPropertyType(columns[columnIndex], properties, valuePropertyId);
            // Null, empty text or the literal text "null" deletes the property instead of storing
            // a value.
            if (isRemoveProperty(value)) {
                builder.removeIfExists(valuePropertyId);
            } else {
                switch (propertyType) {
                    case STRING:
                        builder.putString(valuePropertyId, (String) value);
                        break;
                    case BOOLEAN:
                        builder.putBoolean(valuePropertyId, (Boolean) value);
                        break;
                    case INT:
                        // Editors return text, so numeric types parse it first. Non-numeric text
                        // throws, and the outer catch logs it without writing anything.
                        if (value instanceof String) {
                            value = Integer.parseInt((String) value);
                        }
                        builder.putInt(valuePropertyId, (int) value);
                        break;
                    case DOUBLE:
                        if (value instanceof String) {
                            value = Double.parseDouble((String) value);
                        }
                        builder.putDouble(valuePropertyId, (double) value);
                        break;
                    case FLOAT:
                        if (value instanceof String) {
                            value = Float.parseFloat((String) value);
                        }
                        builder.putFloat(valuePropertyId, (float) value);
                        break;
                    case DATE_TIME:
                        // Expects text in dateFormat's pattern. On a parse failure it logs the
                        // expected pattern and returns before the array is changed or written.
                        String text = (String) value;
                        try {
                            builder.putDateTime(valuePropertyId, dateFormat.parseToMillis(text));
                        } catch (ParseException e) {
                            log.error("Unable to update to date: " + text + " please use pattern " + dateFormat.toPattern());
                            return;
                        }
                        break;
                }
            }
            // The new properties, user, value source and corrected flag are all set on entry 0
            // before the single write. The reload only runs if the write did not throw.
            array.setProperties(0, builder.build());
            array.setUser(0, SystemUtils.getUserDisplayName());
            array.setValueSource(0, (byte) 1);
            array.setFlag(0, TimeSeriesArray.toCorrected(array.getFlag(0)));
            timeSeriesView.write(array);
            reloadDataActionListener.actionPerformed(null);
        } catch (Exception e) {
            log.error("Unable to update time series {}\nDue to {}", array, e);
        }
    }

    /**
     * Three inputs count as clearing the cell: null, text that is empty, and the string "null".
     */
    private static boolean isRemoveProperty(Object value) {
        if (value == null){
            return true;
        }
        if (String.valueOf(value).isEmpty()) {
            return true;
        }
        return "null".equals(value);
    }

    /**
     * Resolution order: the column's declared type, then the type already stored under that id,
     * then STRING for a new property.
     */
    private static PropertyType getPropertyType(VerificationAnalysisDisplayDataColumn column, Properties properties, String valuePropertyId) {
        int indexOf = properties.indexOf(valuePropertyId);
        PropertyType propertyType = column.getPropertyType();
        if (propertyType != null) {
            return propertyType;
        }
        if (indexOf != -1) {
            return properties.getType(indexOf);
        }
        return PropertyType.STRING;
    }

    public void setTimeSeriesArrays(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays) {
        this.timeSeriesArrays = timeSeriesArrays;
        fireTableDataChanged();
    }
    /**
     * The index is a row index of the current collection.
     */
    public TimeSeriesArray<FewsTimeSeriesHeader> getTimeSeriesArray(int index) {
        return timeSeriesArrays.get(index);
    }
    /**
     * Linear search by forecast time. It returns the first matching row, or -1 when none matches.
     */
    public int indexOf(long forecastTime) {
        for (int index = 0; index < timeSeriesArrays.size(); index++) {
            if (timeSeriesArrays.get(index).getForecastTime() == forecastTime) {
                return index;
            }
        }
        return -1;
    }

}

/*
 * Table model that exposes an array of Modifier objects as rows and the TableColumnType constants
 * as columns. It turns each modifier into display values and writes back only the Active flag.
 * Column indices are mapped to TableColumnType through getByIntId. Times are rendered with a
 * replaceable DateFormat, and "--" marks a time that doesn't apply. Callers that replace the rows
 * with setModifiers must fire the table event themselves.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.table;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersDisplayUtil;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;

public class ModifiersTableModel extends AbstractTableModel {
    /**
     * Day-month-year with 24-hour time by default; setDateFormat replaces it for every time column
     * at once.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
    /**
     * Starts empty, so the row count is 0 until setModifiers is called.
     */
    private Modifier[] modifiers = new Modifier[0];

    public void setDateFormat(DateFormat dateFormat) {
        if (dateFormat == null)
            throw new IllegalArgumentException("dateFormat == null");
        this.dateFormat = dateFormat;
    }

    /**
     * Keeps the caller's array as the row source and fires no table event, so the table shows the
     * old row count until the caller fires one.
     */
    public void setModifiers(Modifier[] modifiers) {
        if (modifiers == null)
            throw new IllegalArgumentException("modifiers == null");
        this.modifiers = modifiers;

    }

    public int getRowCount() {
        return modifiers.length;
    }

    public int getColumnCount() {
        return TableColumnType.getLength();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        final TableColumnType column = TableColumnType.getByIntId(columnIndex);
        return getValue(rowIndex, column);
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        final TableColumnType column = TableColumnType.getByIntId(columnIndex);
        setValue(value, rowIndex, column);
    }

    public Object getValue(int rowIndex, TableColumnType type) {
        return getValue(modifiers[rowIndex], type);
    }

    public void setValue(Object value, int rowIndex, TableColumnType type) {
        setValue(value, modifiers[rowIndex], type);
    }

    public static Object getHeaderValue(TableColumnType column) {
        return column.getName();
    }

    public static String getHeaderValue(int columnIndex) {
        final TableColumnType column = TableColumnType.getByIntId(columnIndex);
        final Object value = getHeaderValue(column);
        return value == null ? "" : value.toString();
    }

    public String getColumnName(int column) {
        return TableColumnType.getByIntId(column).toString();
    }

    public Class getColumnClass(int column) {
        return TableColumnType.getClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return TableColumnType.isEditable(column);
    }

    public boolean isActive(int rowIndex) {
        return modifiers[rowIndex].isActive();
    }

    /**
     * Toggles rather than sets: an active modifier becomes inactive and an inactive one becomes
     * active.
     */
    public void setActive(int rowIndex) {
        modifiers[rowIndex].setActive(!isActive(rowIndex));
    }

    /**
     * Returns null instead of throwing when there are no rows or the index is past the last row.
     */
    public Modifier getModifier(int rowIndex) {
        if (modifiers.length < 1
                || rowIndex > modifiers.length - 1) {
            return null;
        }
        return modifiers[rowIndex];
    }

    /**
     * Returns null when there are no rows or no indices. Otherwise the result has the same length
     * as rowIndices, and an index past the end leaves its slot null. For example, with 3 rows and
     * indices {0, 5}, the result is {modifiers[0], null}.
     */
    public Modifier[] getModifiers(int[] rowIndices) {
        if (rowIndices == null)
            throw new IllegalArgumentException("rowIndices == null");

        if (modifiers.length < 1
                || rowIndices.length < 1) {
            return null;
        }

        Modifier[] res = new Modifier[rowIndices.length];
        for (int i = 0; i < rowIndices.length; i++) {
            int indx = rowIndices[i];
            if (indx > modifiers.length - 1) {
                continue;
            }
            res[i] = modifiers[indx];
        }
        return res;
    }

    /**
     * START and END show "--" when ModifiersDisplayUtil reports that the modifier's type has no
     * such time. DELETE and COPY return null because those cells show only their icon. ACTIVE
     * returns a Boolean to match its Boolean column class.
     */
    private Object getValue(Modifier modifier, TableColumnType type) {
        if (type == TableColumnType.MOD_TYPE) {
            return modifier.getModifierEditorType().getDescription();
        }
        else if (type == TableColumnType.NAME) {
            return modifier.getName();
        }
        else if (type == TableColumnType.START) {
            if (!ModifiersDisplayUtil.isStartTimeEnabled(modifier.getModifierTypeId())) {
                return "--";
            } else {
                return formatStartTime(modifier.getDescriptor().getEnabledPeriod());
            }
        }
        else if (type == TableColumnType.END) {
            if (!ModifiersDisplayUtil.isEndTimeEnabled(modifier.getModifierTypeId())) {
                return "--";
            } else {
                return formatEndTime(modifier.getDescriptor().getEnabledPeriod());
            }
        }
        else if (type == TableColumnType.ACTIVE) {
            return modifier.isActive();
        }
        else if (type == TableColumnType.CREATIONTIME) {
            return formatValidTime(modifier.getDescriptor().getCreationTime());
        }
        else if (type == TableColumnType.USERID) {
            return modifier.getDescriptor().getUserId();
        }
        else if (type == TableColumnType.SUMMARY) {
            return modifier.getSummary();
        }
        else if (type == TableColumnType.DELETE) {
            return null;
        }
        else if (type == TableColumnType.COPY) {
            return null;
        }
        else if (type == TableColumnType.VALID) {
            return formatValidTime(modifier.getDescriptor().getValidTime());
        }
        else {
            return null;
        }
    }

    /**
     * Only ACTIVE is writable. The value is parsed from its string form, so "true" in any letter
     * case gives true and any other text gives false.
     */
    private static void setValue(Object value, Modifier modifier, TableColumnType type) {
        if (type == TableColumnType.ACTIVE) {
            modifier.setActive(Boolean.valueOf(value.toString()));
        }
    }

    /**
     * A start equal to DateUtils.YEAR1000 shows as "--" instead of a date.
     */
    private String formatStartTime( Period period ) {
        if( period.getStartTime() ==  nl.ixvodex.util.DateUtils.YEAR1000 ) {
            return "--";
        }
        else {
            return formatTime( period.getStartTime() );
        }
    }

    /**
     * An end equal to DateUtils.YEAR3000 shows as "--" instead of a date.
     */
    private String formatEndTime( Period period ) {
        if( period.getEndTime() ==  nl.ixvodex.util.DateUtils.YEAR3000 ) {
            return "--";
        }
        else {
            return formatTime( period.getEndTime() );
        }
    }
    /**
     * Long.MAX_VALUE is turned into "--" here, so for valid and creation times formatTime's blank
     * result is reached only by Long.MIN_VALUE.
     */
    private String formatValidTime(long validTime)
    {
        if( validTime == Long.MAX_VALUE) {
           return "--";
        }
        else {
            return formatTime( validTime );
        }
    }

    /**
     * Long.MIN_VALUE and Long.MAX_VALUE become an empty string. Any other value is formatted as
     * epoch milliseconds with the current dateFormat.
     */
    private String formatTime( long time ) {
        if( time == Long.MIN_VALUE || time == Long.MAX_VALUE )
        {
            return "";
        }
        return dateFormat.format( time );
    }
}

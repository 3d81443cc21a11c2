/*
 * Table model that serves a parameter table from seven parallel lists, one per column, indexed by
 * row. The row count comes from the name list, so all lists must be as long as it. The lists are
 * kept as given and returned by the getters, so the table bean reads the user's edits straight
 * from them. Edits to the new value, min and max are converted by CalibrationUtil to the type of
 * the row's value, and min and max are stored only when they pass its min/max check.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class CalibrationParameterTableModel extends AbstractTableModel {
    private String[] columnNames;
    private ArrayList parNames;
    private ArrayList valuesOrg;
    private ArrayList values;
    private ArrayList minValue;
    private ArrayList maxValue;
    private ArrayList stepsize;
    private ArrayList allowAdjust;

    /**
     * Keeps the given lists themselves; the caller must not change them afterwards except through
     * this model.
     */
    public CalibrationParameterTableModel(String[] columnNames, ArrayList parNames, ArrayList valuesOrg, ArrayList values,
                                          ArrayList minValue, ArrayList maxValue, ArrayList stepsize, ArrayList allowAdjust) {
        this.columnNames = columnNames;

        this.parNames = parNames;
        this.valuesOrg = valuesOrg;
        this.values = values;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepsize = stepsize;
        this.allowAdjust = allowAdjust;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return parNames.size();
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    /**
     * Column numbers follow the header order; any other column returns an empty string.
     */
    public Object getValueAt(int row, int col) {
        switch (col) {
            case 0:
                return parNames.get(row);
            case 1:
                return valuesOrg.get(row);
            case 2:
                return values.get(row);
            case 3:
                return minValue.get(row);
            case 4:
                return maxValue.get(row);
            case 5:
                return stepsize.get(row);
            case 6:
                return allowAdjust.get(row);
        }
        return new String("");
    }

    /**
     * Entries that CalibrationUtil turns into null are dropped and the cell keeps its old value;
     * the step size column ignores edits.
     */
    public void setValueAt(Object value, int row, int col) {
        Object obj, newNumber;

        switch (col) {
            case 2:
                // The reference for the entered value's type is taken from the original and new
                // values through CalibrationUtil.getNotEmptyObject.
                obj = CalibrationUtil.getNotEmptyObject(valuesOrg.get(row), values.get(row));
                // adjust to the type of obj, like Float, Integer, Double
                newNumber = CalibrationUtil.adjustEnteredValue(obj, value);
                if (newNumber != null) {
                    values.set(row, newNumber);
                }
                break;
            case 3:
                obj = CalibrationUtil.getNotEmptyObject(valuesOrg.get(row), values.get(row));
                // adjust to the type of obj: like Float, Integer, Double
                newNumber = CalibrationUtil.adjustEnteredValue(obj, value);
                // A new min is stored only when validateMinMax accepts it against the row's
                // current max.
                if ((newNumber != null) && (CalibrationUtil.validateMinMax(newNumber, maxValue.get(row)))) {
                    minValue.set(row, newNumber);
                }
                break;
            case 4:
                obj = CalibrationUtil.getNotEmptyObject(valuesOrg.get(row), values.get(row));
                // adjust to the type of obj: like Float, Integer, Double
                newNumber = CalibrationUtil.adjustEnteredValue(obj, value);
                // A new max is stored only when validateMinMax accepts the row's current min
                // against it.
                if ((newNumber != null) && (CalibrationUtil.validateMinMax(minValue.get(row), newNumber))) {
                    maxValue.set(row, newNumber);
                }
                break;
            case 5:
                break;
            case 6:
                // The value is stored as given; the Boolean column class makes the table edit this
                // column with a check box.
                allowAdjust.set(row, value);
                break;
        }
    }

    /**
     * The name, original value and step size columns are read-only; min and max can be edited only
     * when the row's reference value is a number.
     */
    public boolean isCellEditable(int row, int col) {
        Object obj;

        switch (col) {
            case 0: // par name (not editable)
                return false;
            case 1:
                return false;
            case 2: // new value: editable
                return true;
            case 3:
                obj = CalibrationUtil.getNotEmptyObject(valuesOrg.get(row), values.get(row));
                return CalibrationUtil.isNumber(obj);
            case 4:
                obj = CalibrationUtil.getNotEmptyObject(valuesOrg.get(row), values.get(row));
                return CalibrationUtil.isNumber(obj);
            case 5:
                return false;
            case 6:
                return true;
        }
        return true;
    }

    /*
    *  JTable uses this method to determine the default renderer/
    *  editor for each cell.  If we didn't implement this method,
    *  then the last column would contain text ("true"/"false"),
    *  rather than a check box.
    */
    public Class getColumnClass(int c) {
        switch (c) {
            case 6:
                return Boolean.class;
            default:
                return Object.class;
        }
    }

    /**
     * These getters return the live lists, so changes made through them show up in the table.
     */
    public ArrayList getParNames() {
        return parNames;
    }

    public ArrayList getValuesOriginal() {
        return valuesOrg;
    }

    public ArrayList getValues() {
        return values;
    }

    public ArrayList getMinValues() {
        return minValue;
    }

    public ArrayList getMaxValues() {
        return maxValue;
    }

    public ArrayList getStepsize() {
        return stepsize;
    }

    public ArrayList getAllowAdjust() {
        return allowAdjust;
    }
}

/*
 * Backs the parameter JTable with seven parallel lists, one entry per row, which getValueAt maps
 * to columns 0 to 6. The model keeps the lists by reference, and the getters return those same
 * lists, so the table bean reads edits straight from them. Edits to the new value, minimum and
 * maximum go through CalibrationUtil checks. The minimum and maximum are editable only when the
 * row's value passes CalibrationUtil.isNumber, and the name, original value and step size columns
 * are read-only.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Tablemodel for the PI parameters table.
 */
public class CalibrationParameterTableModel extends AbstractTableModel {

    /**
     * Header labels; their count is the column count.
     */
    private String[] columnNames;
    /**
     * All seven lists need the same size, because getRowCount uses parNames and every column reads
     * the same row index.
     */
    private ArrayList parNames;
    private ArrayList valuesOrg;
    private ArrayList values;
    private ArrayList minValue;
    private ArrayList maxValue;
    private ArrayList stepsize;
    private ArrayList allowAdjust;


    public CalibrationParameterTableModel( String[] colNames, ArrayList parNames, ArrayList valuesOrg,
                                   ArrayList values, ArrayList minValue, ArrayList maxValue,
                                   ArrayList stepsize, ArrayList allowAdjust) {
        super();
        this.columnNames = colNames;
        this.parNames = parNames;
        this.valuesOrg = valuesOrg;
        this.values = values;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepsize = stepsize;
        this.allowAdjust = allowAdjust;
    }

    /**
     * Returns the length of the columnNames-array
     * @return int
     */
    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Returns the length of the parNames-arraylist.
     * @return int
     */
    public int getRowCount() {
        return parNames.size();
    }

    public String getColumnName(int colIndex) {
        return columnNames[colIndex];
    }

    /**
     * Returns the value based on the row and column index
     * @param rowIndex int
     * @param columnIndex int
     * @return Object
     */
    public Object getValueAt(int rowIndex, int columnIndex){
        switch (columnIndex) {
            case 0:  return  parNames.get(rowIndex);
            case 1:  return  valuesOrg.get(rowIndex);
            case 2:  return  values.get(rowIndex);
            case 3:  return minValue.get(rowIndex);
            case 4:  return maxValue.get(rowIndex);
            case 5:  return stepsize.get(rowIndex);
            case 6:  return allowAdjust.get(rowIndex);
            // Column indexes beyond 6 show an empty string.
            default: return new String("");
        }
    }

    /**
     * Sets the value based on row and column.
     * @param value Object
     * @param rowIndex int
     * @param columnIndex int
     */
    public void setValueAt(Object value,int rowIndex, int columnIndex){
        switch (columnIndex) {
            case 2: {
                    // The entered value goes to adjustEnteredValue together with the row's
                    // reference value from getNotEmptyObject(original, current); a null result
                    // leaves the cell unchanged.
                    Object val = CalibrationUtil.adjustEnteredValue(CalibrationUtil.getNotEmptyObject(valuesOrg.get(rowIndex),values.get(rowIndex)),
                                                                     value);
                    if (val != null) {
                        values.set(rowIndex,val);
                    }
                    break;
            }
            case 3: {
                    Object val = CalibrationUtil.adjustEnteredValue(CalibrationUtil.getNotEmptyObject(valuesOrg.get(rowIndex),values.get(rowIndex)),
                                                                     value);
                    if (val != null) {
                        // A new minimum is kept only if validateMinMax accepts it with the current
                        // maximum; otherwise the old minimum stays.
                        if (CalibrationUtil.validateMinMax(val, maxValue.get(rowIndex))) {
                             minValue.set(rowIndex,val);
                        }
                    }
                    break;
            }
            case 4: {
                    Object val = CalibrationUtil.adjustEnteredValue(CalibrationUtil.getNotEmptyObject(valuesOrg.get(rowIndex),values.get(rowIndex)),
                                                                     value);
                    if (val != null) {
                        // Same check for a new maximum, this time against the current minimum.
                        if (CalibrationUtil.validateMinMax(minValue.get(rowIndex),val)) {
                            maxValue.set(rowIndex,val);
                        }
                    }
                    break;
            }
            case 6:
                    // Stored as given; getColumnClass makes the checkbox editor supply a Boolean
                    // here, which storeParameters casts to Boolean.
                    allowAdjust.set(rowIndex,value);
                    break;
         }
    }

    /**
     * Checks if the value in the cell can be entered based on the column
     * @param rowIndex int
     * @param columnIndex int
     * @return boolean
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 0: return false;
            case 1:  return false;
            // The minimum is editable only when the row's reference value is a number according to
            // CalibrationUtil.isNumber.
            case 3:  return CalibrationUtil.isNumber(CalibrationUtil.getNotEmptyObject(valuesOrg.get(rowIndex),
                                                                                       values.get(rowIndex)));
            case 4:  return CalibrationUtil.isNumber(CalibrationUtil.getNotEmptyObject(valuesOrg.get(rowIndex),
                                                                                       values.get(rowIndex)));
            case 5: return  false;
            // Columns 2 and 6, and any higher index, are editable.
            default: return true;
        }
    }

    /**
     * Returns the class of the cells in the column
     * @param columnIndex int
     * @return Class
     */
    public Class getColumnClass(int columnIndex) {
        switch (columnIndex) {
            // Boolean.class makes JTable render and edit this column as a checkbox.
            case 6: return Boolean.class; // checkbox

            default:  return Object.class;
        }
    }

    //getters for the column lists.

    public ArrayList getParNames() {
        // The getters return the live lists, not copies, so storeParameters sees every edit made
        // through setValueAt.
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

/*
 * Adapts a WhatIfScenarioDataSet to a four-column Swing table with one row per transformation:
 * parameter name, location name, operator and change value. Only the operator and value columns
 * can be edited. Edits write straight into the data set and raise a changed flag.
 * getUpdatedDataSet passes that flag on to the data set when the dialog collects its result.
 * Setting an operator can also rewrite the value in the same row, so both cells are repainted.
 */
package nl.ixvodex.fews.gui.plugin.lookupscenario;

import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;

/**
 * This class is used for displaying data sets
 * <p/>
 * The first Column:  Level-parameter.
 * The second column: Location
 * The third Column : Operator (*)
 * The FourthColumn : Value
 * <p/>
 *
 */
public class LookupTableModel extends AbstractTableModel {

    private final DecimalFormat numberFormat = new DecimalFormat();

    /**
     * The Size Of The List
     */
    private int numCol = 0;
    private int numRow = 0;

    private String[] columnNames = null;

    private WhatIfScenarioDataSet dataSet;
    private boolean isChanged = false;

    /**
     * Constructor
     *
     * @param dataSet
     * @throws IllegalArgumentException when dataSet==null
     */
    public LookupTableModel(WhatIfScenarioDataSet dataSet) throws IllegalArgumentException {
        if (dataSet == null) {
            throw new IllegalArgumentException("no Parameters");
        }
        this.dataSet = dataSet;
        this.isChanged = false;
        // The row count is fixed here, so the table keeps this size even if the data set's
        // transformations change later.
        this.numRow = dataSet.getTotalTransformations();
        this.numCol = 4;

        columnNames = new String[numCol];
        columnNames[0] = LookUpWhatIfScenarioDialog.getLanguage().getString("Global.Parameter");
        columnNames[1] = LookUpWhatIfScenarioDialog.getLanguage().getString("Global.Location");
        columnNames[2] = LookUpWhatIfScenarioDialog.getLanguage().getString("Global.Operation");
        columnNames[3] = LookUpWhatIfScenarioDialog.getLanguage().getString("Global.Change");
    }

    public int getColumnCount() {
        return this.numCol;
    }

    public int getRowCount() {
        return this.numRow;
    }

    public Object getValueAt(int row, int col) {
        // A column index of -1 yields null instead of falling through to the value column.
        if (col == -1) {
            return null;
        }
        Object obj;

        switch (col) {
            case 0:
                obj = ((TimeSeriesSet) dataSet.getTimeSeriesSet(row)).getParameter().getName();
                break;
            case 1:
                // Only the first location of the row's time series set is shown.
                obj = ((TimeSeriesSet) dataSet.getTimeSeriesSet(row)).getLocations().get(0).getName();
                break;
            case 2:
                obj = dataSet.getOperator(row);
                break;
            default:
                obj = dataSet.getValue(row);
                break;
        }
        return obj;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // For operator 6 the value column is read-only, because choosing that operator also forces
        // the value, as setValueAt shows.
        if (col == 3 && ((String) getValueAt(row, col - 1)).equalsIgnoreCase(WhatIfScenarioUtil.getOperatorName(6))) {
            return false;
        }
        if (col > 1) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        Double dblValue;
        Parameter parameter = ((TimeSeriesSet) dataSet.getTimeSeriesSet(row)).getParameter();
        switch (col) {
            case 2:
                isChanged = true;
                // Unit names are compared without regard to case. For "degrees" parameters,
                // operator 5 is replaced by operator 0, and column 3 is not refreshed in this
                // branch.
                if (parameter.getGroup().getUnit().equalsIgnoreCase("degrees")) {
                    if (!value.equals(WhatIfScenarioUtil.getOperatorName(5))) {
                        dataSet.setOperator(row, (String) value);
                    }
                    else {
                        dataSet.setOperator(row, WhatIfScenarioUtil.getOperatorName(0));
                    }
                }
                else {
                    dataSet.setOperator(row, (String) value);

                    // Choosing operator 6 stores -9999 as the value. Leaving it resets a value
                    // within 0.001 of -9999 back to 0. For example, -9999.0005 gives 0, while 5.0
                    // stays 5.0.
                    if (((String) value).equalsIgnoreCase(WhatIfScenarioUtil.getOperatorName(6))) {
                        dataSet.setValue(row, new Double(-9999));
                    }
                    else {
                        if (Math.abs(((dataSet.getValue(row)).doubleValue()) - (-9999)) < 0.001) {
                            dataSet.setValue(row, new Double(0));
                        }
                    }
                    // The operator change may have rewritten the value, so the value cell is
                    // repainted as well as the operator cell.
                    fireTableCellUpdated(row, 3);
                }

                break;

            case 3:
                // The flag is raised on any edit of this column, even when the new value equals
                // the old one.
                isChanged = true;
                dblValue = getDoubleValue(value);
                if (dblValue != null) {
                    if (parameter.getGroup().getUnit().equalsIgnoreCase("degrees")) {
                        double dValue = dblValue;
                        // Degree values are clamped to 0..360, so 400 is stored as 360 and -5 as
                        // 0.
                        if (dValue < 0) {
                            dValue = 0;
                        }
                        if (dValue > 360) {
                            dValue = 360;
                        }
                        dblValue = new Double(dValue);
                    }
                }
                else {
                    // Input that gives no number, such as "abc" or an Integer object, is stored as
                    // -9999.
                    dblValue = new Double(-9999);
                }
                dataSet.setValue(row, dblValue);

                break;

            default:
                break;
        }

        fireTableCellUpdated(row, col);
    }


    public Class getColumnClass(int c) {
        if (numRow == 0) {
            return Object.class;
        }
        // The class of the value in row 0 decides the class of the whole column.
        return getValueAt(0, c).getClass();
    }

    public final Object[] longValues = {"longVariableName", "longParameterName", "multiplication", new Integer(20)};

    public WhatIfScenarioDataSet getUpdatedDataSet() {
        // The data set is only marked changed once an operator or value edit has gone through
        // setValueAt.
        if (isChanged) {
            dataSet.setChanged();
        }
        return dataSet;
    }

    /**
     * Strings are parsed with the default-locale DecimalFormat, and Double objects pass through
     * unchanged. Any other type, or a string that does not start with a number, gives null.
     */
    private Double getDoubleValue(Object value) {
        Double dblValue = null;
        if (value instanceof String) {
            try {
                // Parsing stops at the first character it cannot use, so "12abc" gives 12.
                double val = numberFormat.parse((String) value).doubleValue();
                dblValue = new Double(val);
            } catch (ParseException e) {
            }
        }
        else {
            if (value instanceof Double) {
                dblValue = (Double) value;
            }
        }
        return dblValue;
    }
}

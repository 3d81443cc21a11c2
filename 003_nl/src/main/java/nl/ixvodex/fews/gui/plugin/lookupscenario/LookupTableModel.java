package nl.ixvodex.fews.gui.plugin.lookupscenario;

import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;

/**
 * One row per transformation of the data set, with four columns: parameter, location, operation
 * and change.
 */
public  class LookupTableModel extends AbstractTableModel  {

    private final DecimalFormat numberFormat;
    private final  int numCol;
    private final int numRow;
    private final String columnNames[];
    private final WhatIfScenarioDataSet dataSet;
    private boolean isChanged = false;
    private final FewsEnvironment environment;

    public LookupTableModel(WhatIfScenarioDataSet dataSet)
    		throws IllegalArgumentException {
    	super();
        // Uses the default locale, so typed text must follow that locale's decimal separator.
        numberFormat = new DecimalFormat();
        if (dataSet == null) {
            throw new IllegalArgumentException("no Parameters");
        }
        this.environment = FewsInstance.getEnvironment();
        this.dataSet = dataSet;
        isChanged = false;

        // model consists of four columns:
        // parameterName locationName operation change
        numRow = dataSet.getTotalTransformations();
        numCol = 4;
        columnNames = new String[numCol];
        columnNames[0] = LookUpWhatIfScenarioDialog.getLanguage()
                .getString("Global.Parameter");
        columnNames[1] = LookUpWhatIfScenarioDialog.getLanguage()
                .getString("Global.Location");
        columnNames[2] = LookUpWhatIfScenarioDialog.getLanguage()
                .getString("Global.Operation");
        columnNames[3] = LookUpWhatIfScenarioDialog.getLanguage()
                .getString("Global.Change");
    }

    /**
     * @return the number of columns in the table.
     */
    public int getColumnCount() {
        return numCol;
    }

    /**
     * @return the number of rows in the table.
     */
    public int getRowCount() {
        return numRow;
    }

    /**
     * @return the value stored at row <code>row</code> and column <code>col</code>
     * or null if <code>col</code> is invalid.
     */
    public Object getValueAt(int row, int col) {
        if ( col == -1 ) return null;
        Object obj;
        switch (col) {
            case 0: //parameterName
            	obj = ((TimeSeriesSet)dataSet.getTimeSeriesSet(row)).
            		  getParameter().getName();
                break;
            case 1: //locationName
            	// Shows only the first location of the set, resolved at the current system time.
            	obj = ((Location)((TimeSeriesSet)dataSet.getTimeSeriesSet(row)).
            					  getLocations(environment.getSystemTime()).get(0)).getName();
                break;
            case 2: //operation
                obj = dataSet.getOperator(row);
                break;
            default: //operationValue
                obj = dataSet.getValue(row);
                break;
        }
        return obj;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    /**
     * Columns 2 and 3 are editable. The change column is locked while the row's operator is the
     * one named by index 6.
     */
    public boolean isCellEditable(int row, int col) {
        // only the operation and change columns are editable
        if (col == 3 && ((String)this.getValueAt(row, col -1)).equalsIgnoreCase(WhatIfScenarioUtil.getOperatorName(6)))
        	return false;
    	else
    		return (col > 1);
    }

    /*
     * Don't need to implement this method unless your table's editable.
     */
    public void setValueAt(Object value, int row, int col) {
	Parameter parameter = ((TimeSeriesSet)dataSet.getTimeSeriesSet(row)).getParameter();
	switch (col) {
            case 2:
            	isChanged = true;
          		//check if it's a degree unit
	        	if ( parameter.getGroup().getUnit().equalsIgnoreCase("degrees")) {
	        		if (!value.equals(WhatIfScenarioUtil.getOperatorName(5)))
	        				dataSet.setOperator(row, (String) value);
	        		else
	        			dataSet.setOperator(row, WhatIfScenarioUtil.getOperatorName(0));
	        	}
	        	else {
		            dataSet.setOperator(row, (String) value);
		            // Choosing operator 6 stores the -9999 marker. Switching to any other operator
		            // while the marker is still stored (within 0.001) resets the value to 0.0.
		            if (((String)value).equalsIgnoreCase(WhatIfScenarioUtil.getOperatorName(6)))
		            	dataSet.setValue(row, new Double(-9999.));
		            else if (Math.abs((dataSet.getValue(row).doubleValue()-(-9999.))) < 0.001)
		            		dataSet.setValue(row, new Double(0.0));
	        		
	        	}
            	break;
            case 3:
                // incoming Object should be either a Double or a String
            	isChanged = true;
                Double dblValue = getDoubleValue(value);
                //check if new value is a number.
                if (dblValue != null) {
                	//check if its a degree unit
                	if ( parameter.getGroup().getUnit().equalsIgnoreCase("degrees")) {
                		double dValue = dblValue.doubleValue();
                		// Degree values are clamped to 0..360, for example -10 becomes 0 and 400
                		// becomes 360.
                		if (dValue < 0. ) dValue = 0.0;
                		if (dValue > 360.0 ) dValue = 360.0;
                		dblValue = new Double(dValue);
                	}
                }
                else //no value invalidate
                	dblValue = new Double(-9999.);
                dataSet.setValue(row, dblValue);
                break;
            default:
        }
        // Fired for every column, including those the switch ignores.
        fireTableCellUpdated(row, col);
    }

    /*
     * This method is needed for the type info to display the table
     * correctly.
     */
    public Class<? extends Object> getColumnClass(int c) {
        // The class is taken from row 0, so a null value there throws NullPointerException.
        return getValueAt(0, c).getClass();
    }


    /**
     @return the unchanged or the changed WhatIfScenarioDataSet
     */
    public WhatIfScenarioDataSet getUpdatedDataSet() {
        // Any call to setValueAt on columns 2 or 3 marks the set as changed, even if the value is
        // the same.
        if (isChanged)
            dataSet.setChanged();
        return dataSet;
    }

    private Double getDoubleValue(Object value) {
        Double dblValue = null;
        if (value instanceof String) {
            try {
                // Parsing keeps double precision, so "0.1" is stored as 0.1. Parsing
                // also stops at the first character it cannot use, so "12abc" gives 12.
                double val = numberFormat.parse((String) value).doubleValue();
                dblValue = new Double(val);
            } catch (ParseException e) {
            }
        } 
        else
        	if (value instanceof Double) {
        		dblValue = (Double) value;
        	}
        return dblValue;
    }
}

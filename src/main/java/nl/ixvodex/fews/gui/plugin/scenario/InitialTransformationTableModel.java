/*
 * Shows a what-if scenario data set's transformations in a Swing table, one row per
 * transformation, with columns for variable and parameter, location, operator, change value and an
 * include flag. Each cell read goes straight to the data set by row index, and getValueAt,
 * isCellEditable and setValueAt record the row they were given in currentrow. One shared checkbox
 * is returned as the include cell; its mouse listener toggles the flag of whichever row currentrow
 * holds at click time, and does nothing once the data set is old or saved.
 */
package nl.ixvodex.fews.gui.plugin.scenario;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;
import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;

public class InitialTransformationTableModel extends AbstractTableModel  {
    
    private int numCol = 0;
    /**
     * Set from the data set at construction; afterwards it changes only through addRow and delRow,
     * not by reading the data set again.
     */
    private int numRow = 0;
    private String[] columnNames = null;
    private WhatIfScenarioDataSet dataSet;
    
    private static final int COLISINCLUDED = 4;
    
    /**
     * One checkbox instance serves every row of the include column; getValueAt resets its state
     * and text before returning it, so it reflects only the last row asked for.
     */
    private JCheckBox checkBox = new JCheckBox();
    /**
     * Row of the most recent getValueAt, isCellEditable or setValueAt call, -1 before the first;
     * the checkbox listener writes to this row.
     */
    private int currentrow = -1;
    private static final String INCLUDED = "included";
    private static final String EXCLUDED = "excluded";
    
    public InitialTransformationTableModel(WhatIfScenarioDataSet dataSet) throws IllegalArgumentException {
        if (dataSet == null) {
            throw new IllegalArgumentException(WhatIfScenarioDialog.getLanguage().getString("Global.nodata"));
        }
        
        this.dataSet = dataSet;
        // Every later read indexes the data set with table rows, so the count is taken from the
        // same transformation total.
        numRow = this.dataSet.getTotalTransformations();
        
        numCol = 5;
        columnNames = new String[numCol];
                         
        columnNames[0] = WhatIfScenarioDialog.getLanguage().getString("Global.InputVariable");
        columnNames[1] = WhatIfScenarioDialog.getLanguage().getString("Global.Location");
        columnNames[2] = WhatIfScenarioDialog.getLanguage().getString("Global.Operator");
        columnNames[3] = WhatIfScenarioDialog.getLanguage().getString("Global.Change");
        columnNames[4] = WhatIfScenarioDialog.getLanguage().getString("Global.IncludeInWhatifScenario");
        
        checkBox.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {
                checkBox_actionListener(e);
            }
            public void mouseEntered(MouseEvent e) {}
            public void mouseExited(MouseEvent e) {}
            public void mousePressed(MouseEvent e) {}
            public void mouseReleased(MouseEvent e) {}
        });
    }
    
    /**
     * Flips the box by hand and stores the new state for currentrow, e.g. a selected box becomes
     * unselected, false is stored for that row and the text changes to excluded.
     */
    private void checkBox_actionListener(MouseEvent e) {
        if (dataSet.isOld() || dataSet.isSaved()) {
            //checkbox checking is not allowed when it is saved or old
            return;
        }
        
        JCheckBox checkBox = (JCheckBox) e.getSource();
        checkBox.setSelected(!checkBox.isSelected());
        dataSet.setTransformationConsidered(currentrow, new Boolean(checkBox.isSelected()));
        setCheckBoxText(checkBox);
    }
    
    private void setCheckBoxText(JCheckBox checkBox) {
        if (checkBox.isSelected()) {
            checkBox.setText(INCLUDED);
        }
        else {
            checkBox.setText(EXCLUDED);
        }
    }
    
    public int getColumnCount() {
        return numCol;
    }

    public int getRowCount() {
        return numRow;
    }
    
    public Object getValueAt(int row, int col) {
        // Column -1 gives null before currentrow is touched.
        if (col == -1) {
            return null;
        }

        currentrow = row;
        Object obj  = "";
        // With no transformations every column reads as an empty string.
        if (dataSet.getTotalTransformations() > 0) {
            switch (col) {
                case 0:
                    TimeSeriesSet timeSeriesSet = (TimeSeriesSet) dataSet.getTimeSeriesSet(row);                       
                    Parameter parameter = timeSeriesSet.getParameter();   
                    obj = dataSet.getVariable(row) + " (" + parameter.getName() + ")";
                    break;
                case 1:
                    timeSeriesSet = (TimeSeriesSet) dataSet.getTimeSeriesSet(row);   
                    // Prefers the location set's name and falls back to its id when the name is
                    // null; without a location set the first listed location's name is shown.
                    if (timeSeriesSet.getLocationSet() != null) {
                        LocationSet locationSet = timeSeriesSet.getLocationSet();
                        obj = locationSet.getName();
                        if (obj == null) {
                            obj = locationSet.getId();
                        }
                    }
                    else {
                        Locations locations = timeSeriesSet.getLocations();                            
                        obj = locations.get(0).getName();
                    }
                    break;
                case 2:
                    obj = dataSet.getOperator(row);
                    break;
                case 3:
                    obj = dataSet.getValue(row);
                    break;
                case 4:
                    checkBox.setSelected(dataSet.getTransformationConsidered(row));
                    setCheckBoxText(checkBox);
                    obj  = checkBox;
                    break;
            }
        }
        return obj;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public boolean isCellEditable(int row, int col) {
        currentrow = row;
        // Both branches return false, so no cell is editable whatever the data set state; the call
        // only updates currentrow.
        if (dataSet.isOld() || dataSet.isSaved()) {
            return false;
        }
        return false;
    }

    public void setValueAt(Object value, int row, int col) {
        currentrow = row;
        switch (col) {
            // Only the include column is written back, and its value must be a Boolean; other
            // columns just fire the update event.
            case 4:
                dataSet.setTransformationConsidered(row, (Boolean) value);
                break;
        }
        fireTableCellUpdated(row, col);
    }

    
    public Class getColumnClass(int c) {
        // Takes the class from row 0, which also moves currentrow to 0; the include column gives
        // JCheckBox, and an empty data set gives String for every column.
        return getValueAt(0, c).getClass();
        }

    public void addRow() {
        // Only grows the count and reports the new last row, e.g. 3 rows become 4 and row 3 is
        // reported inserted; the data set must already hold that transformation for its cells to
        // read.
        numRow++;
        fireTableRowsInserted(numRow - 1, numRow - 1);
        }

    public void delRow(int editingRow) {
        // Removes the entry from the data set before shrinking the count, then reports that single
        // index deleted.
        dataSet.remove(editingRow);
        numRow--;
        fireTableRowsDeleted(editingRow, editingRow);
        }

    /**
     * One sample value per column, in column order.
     */
    public final Object[] longValues =
        {"extremelylongVariableNameinfactverylong", 
         "longLocationName", "multiplication",
         new Integer(20), new Boolean(true)};
}

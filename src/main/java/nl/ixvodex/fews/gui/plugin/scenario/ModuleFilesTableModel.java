/*
 * Lists a scenario's module files in a Swing table with file, original version and include
 * columns, reading each row from the same index of the given list of WhatIfScenarioModuleFile
 * objects. A status string fixed at construction decides, through WhatIfScenarioDataSet's static
 * old and saved checks, whether the include flag may change. One checkbox is reused for every
 * include cell, and its mouse listener flips the module file at currentrow, the row last passed to
 * getValueAt, isCellEditable or setValueAt.
 */
package nl.ixvodex.fews.gui.plugin.scenario;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioModuleFile;

public class ModuleFilesTableModel extends AbstractTableModel  {
    
    private int numCol = 0;
    private int numRow = 0;
    private String[] columnNames = null;    
    private ArrayList moduleFileDataSetList;
    /**
     * Kept as given and read only by the old and saved checks in the checkbox listener.
     */
    private String dataSetStatus;
    private final int COLISINCLUDED = 2;
    
    private JCheckBox checkBox = new JCheckBox();
    private int currentrow = -1;
    private final String INCLUDED = "included";
    private final String EXCLUDED = "excluded";
    
    public ModuleFilesTableModel(ArrayList moduleFileDataSetList, String dataSetStatus) throws IllegalArgumentException {
        if (moduleFileDataSetList == null) {
            throw new IllegalArgumentException(WhatIfScenarioDialog.getLanguage().getString("Global.nodata"));
        }
        
        this.moduleFileDataSetList = moduleFileDataSetList;
        this.dataSetStatus = dataSetStatus;
        // The list is held by reference and its size copied once, so list changes appear in the
        // table only after addRow or removeRow adjusts the count.
        numRow = moduleFileDataSetList.size();
        
        numCol = 3;
        columnNames = new String[numCol];
                         
        columnNames[0] = WhatIfScenarioDialog.getLanguage().getString("Global.File");
        columnNames[1] = WhatIfScenarioDialog.getLanguage().getString("Global.Version");
        columnNames[2] = WhatIfScenarioDialog.getLanguage().getString("Global.IncludeInWhatifScenario");
        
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
    
    private void checkBox_actionListener(MouseEvent e) {
        if (WhatIfScenarioDataSet.isOld(dataSetStatus) || WhatIfScenarioDataSet.isSaved(dataSetStatus)) {
            //checkbox checking is not allowed when it is saved or old
            return;
        }
        
        JCheckBox checkBox = (JCheckBox) e.getSource();
        checkBox.setSelected(!checkBox.isSelected());
        // Writes straight to the module file object in the list, e.g. unchecking while currentrow
        // is 2 calls setConsidered(false) on the third entry.
        WhatIfScenarioModuleFile moduleFile = (WhatIfScenarioModuleFile) moduleFileDataSetList.get(currentrow);
        moduleFile.setConsidered(checkBox.isSelected());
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
        if (col == -1) {
            return null;
        }

        currentrow = row;
        Object obj  = "";
        // An empty list gives an empty string for every column without indexing the list.
        if (moduleFileDataSetList.size() > 0) {
            WhatIfScenarioModuleFile moduleFile = (WhatIfScenarioModuleFile) moduleFileDataSetList.get(row);
            
            switch (col) {
                case 0:
                    obj = moduleFile.getModuleFile();
                    break;
                case 1:
                    obj = moduleFile.getOriginalVersion();
                    break;
                case 2:
                    // The shared box is reset to this row's flag and label before being returned.
                    checkBox.setSelected(moduleFile.isConsidered());
                    setCheckBoxText(checkBox);
                    obj = checkBox;
                    break;
            }
        }
        return obj;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public boolean isCellEditable(int row, int col) {
        // Records the row and declines editing for every cell.
        currentrow = row;
        return false;
    }

    public void setValueAt(Object value, int row, int col) {
        // Stores no value; it only records the row and fires a cell update.
        currentrow = row;
        fireTableCellUpdated(row, col);
    }

    
    public Class getColumnClass(int c) {
        // Reads row 0, so currentrow moves to 0; the include column gives JCheckBox and an empty
        // list gives String.
        return getValueAt(0, c).getClass();
        }

    public void addRow() {
        numRow++;
        fireTableRowsInserted(numRow - 1, numRow - 1);
        }

    /**
     * One sample value per column, in column order, the middle one being the localized version
     * heading.
     */
    public final Object[] longValues =
        {"longFileFileName", 
         WhatIfScenarioDialog.getLanguage().getString("Global.Version"),              
         new Boolean(true)};

    public void removeRow() {
        // Drops the last row from the count only, e.g. 5 rows become 4 and index 4 is reported
        // deleted; the list itself is not changed here.
        numRow--;
        fireTableRowsDeleted(numRow, numRow);
    }
}

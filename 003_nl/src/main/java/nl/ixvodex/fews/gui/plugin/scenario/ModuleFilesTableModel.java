/*
 * Table model listing the module files of a what-if scenario, with file name, original version and
 * an include flag. The include column returns one shared JCheckBox, which getValueAt resets for
 * each row it reads and records as currentRow. A click on the box toggles it and sets the
 * considered flag on the file at currentRow. Clicks take effect only while the status string given
 * at construction is neither old nor saved. Row count is taken from the list size at construction
 * and afterwards grows only through addRow.
 */
package nl.ixvodex.fews.gui.plugin.scenario;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioModuleFile;

public final class ModuleFilesTableModel extends AbstractTableModel {
    private static final String INCLUDED = WhatIfScenarioDialog.getLanguage().getString("Global.Included");
    private static final String EXCLUDED = WhatIfScenarioDialog.getLanguage().getString("Global.Excluded");
    private static final String[] COLUMNNAMES =
            {
                    WhatIfScenarioDialog.getLanguage().getString("Global.File"),
                    WhatIfScenarioDialog.getLanguage().getString("Global.Version"),
                    WhatIfScenarioDialog.getLanguage().getString("Global.IncludeInWhatifScenario")
            };

    /**
     * Fixed at construction and checked with the static WhatIfScenarioDataSet helpers; later
     * status changes are not seen here.
     */
    private final String dataSetStatus;
    /**
     * Held by reference, so toggling the checkbox changes the caller's WhatIfScenarioModuleFile
     * objects directly.
     */
    private final ArrayList<WhatIfScenarioModuleFile> moduleFileDataSetList;
    private final JCheckBox checkBox = new JCheckBox();

    /**
     * Not re-read from the list; addRow increments it.
     */
    private int numRow = 0;
    private int currentRow = -1;

    public ModuleFilesTableModel(ArrayList<WhatIfScenarioModuleFile> moduleFileList, String status) {
        if (moduleFileList != null) {
            moduleFileDataSetList = moduleFileList;
            dataSetStatus = status;
            numRow = moduleFileDataSetList.size();
            checkBox.addMouseListener(new MouseAdapter() {

                public void mouseClicked(MouseEvent event) {
                    toggleCheckBox(event);
                }
            });
        } else {
            throw new IllegalArgumentException(WhatIfScenarioDialog.getLanguage().getString("Global.nodata"));
        }
    }

    private void toggleCheckBox(MouseEvent event) {
        if (!WhatIfScenarioDataSet.isOld(dataSetStatus) && !WhatIfScenarioDataSet.isSaved(dataSetStatus)) { // old or saved scenario and cannot change whatifexecuted
            JCheckBox box = ((JCheckBox) event.getSource());
            box.setSelected(!box.isSelected());
            // Writes to the row most recently read or touched, which is the clicked row only if
            // the preceding model call was for that row.
            moduleFileDataSetList.get(currentRow).setConsidered(box.isSelected());
            setCheckBoxText(box);
        }
    }

    private void setCheckBoxText(JCheckBox box) {
        box.setText(box.isSelected() ? INCLUDED : EXCLUDED);
    }

    @Override
    public int getColumnCount() {
        return COLUMNNAMES.length;
    }

    @Override
    public int getRowCount() {
        return numRow;
    }

    @Override
    public Object getValueAt(int row, int columnIndex) {
        if (columnIndex == -1) {
            return null;
        }
        currentRow = row;

        // An empty list, or a column outside 0 to 2, yields an empty string.
        if (moduleFileDataSetList.size() > 0) {
            WhatIfScenarioModuleFile dataSet = moduleFileDataSetList.get(row);
            switch (columnIndex) {
                case 0:
                    return dataSet.getModuleFile();
                case 1:
                    return dataSet.getOriginalVersion();
                case 2:
                    // Resets the shared box to this file's flag before returning it.
                    checkBox.setSelected(dataSet.isConsidered());
                    setCheckBoxText(checkBox);
                    return checkBox;
                default:
                    break;
            }
        }
        return "";
    }

    @Override
    public String getColumnName(int columnIndex) {
        return COLUMNNAMES[columnIndex];
    }

    @Override
    public boolean isCellEditable(int row, int columnIndex) {
        currentRow = row;
        return false;
    }

    @Override
    public void setValueAt(Object aValue, int row, int columnIndex) {
        // The incoming value is discarded; only currentRow and a repaint notice result.
        currentRow = row;
        // cell editable false
        fireTableCellUpdated(row, columnIndex);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Row 0 decides the column type: JCheckBox for the include column, otherwise String, and
        // String for all columns when the list is empty. This also sets currentRow to 0.
        return getValueAt(0, columnIndex).getClass();
    }

    public void addRow() {
        numRow++;
        fireTableRowsInserted(numRow - 1, numRow - 1);
    }
}

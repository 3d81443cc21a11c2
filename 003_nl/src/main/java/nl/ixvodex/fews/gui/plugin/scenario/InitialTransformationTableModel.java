/*
 * Table model that lists the initial transformations of a what-if scenario from a
 * WhatIfScenarioDataSet. Columns are variable with parameter, location, operator, change value and
 * an include flag. The include column returns one shared JCheckBox, which getValueAt reconfigures
 * for whichever row it is asked about. A click on that box toggles it and writes the inclusion
 * flag back to the data set for currentRow, the row most recently read. Writes happen only while
 * the scenario is neither old nor saved. The row count is read once at construction and afterwards
 * grows only through addRow.
 */
package nl.ixvodex.fews.gui.plugin.scenario;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.util.Period;

public final class InitialTransformationTableModel extends AbstractTableModel {
    /**
     * Index of the include column; it matches the fifth entry of COLUMNNAMES.
     */
    private static final int COLISINCLUDED = 4;
    private static final String INCLUDED = WhatIfScenarioDialog.getLanguage().getString("Global.Included");
    private static final String EXCLUDED = WhatIfScenarioDialog.getLanguage().getString("Global.Excluded");
    private static final String[] COLUMNNAMES =
            {
                    WhatIfScenarioDialog.getLanguage().getString("Global.InputVariable"),
                    WhatIfScenarioDialog.getLanguage().getString("Global.Location"),
                    WhatIfScenarioDialog.getLanguage().getString("Global.Operator"),
                    WhatIfScenarioDialog.getLanguage().getString("Global.Change"),
                    WhatIfScenarioDialog.getLanguage().getString("Global.IncludeInWhatifScenario")
            };

    private final WhatIfScenarioDataSet dataSet;
    /**
     * A single box serves every row; its selected state and text reflect whichever row getValueAt
     * last rendered.
     */
    private final JCheckBox checkBox = new JCheckBox();

    /**
     * Last row passed to getValueAt, isCellEditable or setValueAt, and -1 before any of them runs.
     * toggleCheckBox writes to this row, so a click updates the right transformation only if the
     * latest of those calls was for the clicked row.
     */
    private int currentRow = -1;
    /**
     * Not re-read from the data set; it changes only through addRow.
     */
    private int rowCount = 0;

    public InitialTransformationTableModel(WhatIfScenarioDataSet whatIfScenarioDataSet) {
        if (whatIfScenarioDataSet != null) {
            dataSet = whatIfScenarioDataSet;
            rowCount = dataSet.getTotalTransformations();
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
        // For an old or saved scenario the click is ignored, leaving both the box and the data set
        // unchanged.
        if (!dataSet.isOld() && !dataSet.isSaved()) { // old or saved scenario and cannot change whatifexecuted
            JCheckBox box = ((JCheckBox) event.getSource());
            box.setSelected(!box.isSelected());
            dataSet.setTransformationConsidered(currentRow, box.isSelected());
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
        return rowCount;
    }

    @Override
    public Object getValueAt(int row, int columnIndex) {
        // Column -1 yields null before currentRow is touched.
        if (columnIndex == -1) {
            return null;
        }
        currentRow = row;

        // With no transformations every cell is an empty string, whatever rowCount says.
        if (dataSet.getTotalTransformations() > 0) {
            switch (columnIndex) {
                case 0:
                    TimeSeriesSet timeSeriesSet = (TimeSeriesSet) dataSet.getTimeSeriesSet(row);
                    Parameter parameter = timeSeriesSet.getParameter();
                    // Example: variable "Q" with parameter "Discharge" gives "Q (Discharge)".
                    return dataSet.getVariable(row) + " " + '(' + parameter.getName() + ')';
                case 1:
                    timeSeriesSet = (TimeSeriesSet) dataSet.getTimeSeriesSet(row);
                    LocationSet locationSet = timeSeriesSet.getLocationSet();
                    if (locationSet != null) {
                        // The location set's name is preferred and its id is the fallback. Without
                        // a location set, the first location valid at any time supplies the name.
                        return locationSet.getName() != null ? locationSet.getName() : locationSet.getId();
                    } else {
                        return ((Location) timeSeriesSet.getLocations(Period.ANY_TIME).get(0)).getName();
                    }
                case 2:
                    return dataSet.getOperator(row);
                case 3:
                    return dataSet.getValue(row);
                case COLISINCLUDED:
                    // Resets the shared box to this row's stored flag before it is handed out.
                    checkBox.setSelected(dataSet.getTransformationConsidered(row));
                    setCheckBoxText(checkBox);
                    return checkBox;
                default:
                    return "";
            }
        } else {
            return "";
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        return COLUMNNAMES[columnIndex];
    }

    @Override
    public boolean isCellEditable(int row, int columnIndex) {
        // Records the row but always reports non-editable, so JTable never starts an editor;
        // inclusion changes arrive through the checkbox listener instead.
        currentRow = row;
        return false;
    }

    @Override
    public void setValueAt(Object aValue, int row, int columnIndex) {
        currentRow = row;
        if (columnIndex == COLISINCLUDED) {
            // A null value counts as false.
            dataSet.setTransformationConsidered(row, aValue == null ? false : ((Boolean) aValue).booleanValue());
        }
        fireTableCellUpdated(row, columnIndex);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Uses the value in row 0 as the column type. That gives JCheckBox for the include column,
        // String for the text columns, and String for all columns when there are no
        // transformations. As a side effect currentRow becomes 0.
        return getValueAt(0, columnIndex).getClass();
    }

    /**
     * Only bumps the count and notifies listeners; the data set must already answer for the new
     * last index.
     */
    public void addRow() {
        rowCount++;
        fireTableRowsInserted(rowCount - 1, rowCount - 1);
    }
}

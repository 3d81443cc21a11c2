/*
 * Shows a what-if scenario's typical profiles in a Swing table with variable and parameter,
 * location, a view button and an include flag per row, all read from the data set by row index.
 * getValueAt, isCellEditable and setValueAt store the row they were given in currentrow, and the
 * two shared components act on that row. The checkbox toggles the profile's include flag unless
 * the data set is old or saved, and the view button looks up the row's profile data set and sends
 * it in a DisplayEvent to every listener registered through addActionListener.
 */
package nl.ixvodex.fews.gui.plugin.scenario;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.util.swing.DisplayEvent;
import nl.ixvodex.fews.util.swing.DisplayEventListener;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioTypicalProfileDataSet;

public class TypicalProfileTableModel extends AbstractTableModel {
    private int numCol = 0;
    private int numRow = 0;
    private String[] columnNames = null;
    private WhatIfScenarioDataSet dataSet;
    /**
     * One button is returned for every Profile cell; its clicks act on whichever row currentrow
     * names at that moment.
     */
    private JButton viewProfile = new JButton(WhatIfScenarioDialog.getLanguage().getString("Global.ViewProfile"));
    private JCheckBox checkBox = new JCheckBox();
    /**
     * Row of the most recent getValueAt, isCellEditable or setValueAt call, -1 before the first;
     * both the checkbox and button listeners use it.
     */
    private int currentrow = -1;
    private static final int COLISINCLUDED = 3;
    private static final int COLBUTTON = 2;
    private static final String INCLUDED = "included";
    private static final String EXCLUDED = "excluded";

    /**
     * Called in the order added; a listener added twice stays in the list twice and is called once
     * per entry.
     */
    private ArrayList<DisplayEventListener> actionListeners = new ArrayList<DisplayEventListener>();

    public TypicalProfileTableModel(WhatIfScenarioDataSet dataSet) throws IllegalArgumentException {
        if (dataSet == null) {
            throw new IllegalArgumentException(WhatIfScenarioDialog.getLanguage().getString("Global.nodata"));
        }

        this.dataSet = dataSet;
        // Row count is copied once here; later it moves only through addRow and delRow.
        numRow = this.dataSet.getTotalTypicalProfile();

        numCol = 4;
        columnNames = new String[numCol];
        columnNames[0] = WhatIfScenarioDialog.getLanguage().getString("Global.InputVariable");
        columnNames[1] = WhatIfScenarioDialog.getLanguage().getString("Global.Location");
        columnNames[2] = WhatIfScenarioDialog.getLanguage().getString("Global.Profile");
        columnNames[3] = WhatIfScenarioDialog.getLanguage().getString("Global.IncludeInWhatifScenario");

        viewProfile.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {
                typicalProfileViewbutton_actionListener();
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {
            }
        });

        checkBox.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {
                checkBox_actionListener(e);
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {
            }
        });
    }

    /**
     * Flips the box by hand and stores the new state for currentrow, e.g. a checked box becomes
     * unchecked, false is stored and the label becomes excluded.
     */
    private void checkBox_actionListener(MouseEvent e) {
        if (dataSet.isOld() || dataSet.isSaved()) {
            //checkbox checking is not allowed when it is saved or old
            return;
        }

        JCheckBox checkBox = (JCheckBox) e.getSource();
        checkBox.setSelected(!checkBox.isSelected());
        dataSet.setTypicalProfileConsidered(currentrow, checkBox.isSelected());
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

    /**
     * Does nothing when the data set returns null for currentrow; otherwise each listener gets its
     * own new DisplayEvent carrying the same profile data set.
     */
    private void typicalProfileViewbutton_actionListener() {
        WhatIfScenarioTypicalProfileDataSet profileDataSet = dataSet.getTypicalProfileDataSet(currentrow);
        if (profileDataSet == null) {
            return;
        }

        for (DisplayEventListener actionListener : actionListeners) {
            actionListener.event(new DisplayEvent(0, profileDataSet));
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
        Object obj = "";
        // With no typical profiles every column reads as an empty string.
        if (dataSet.getTotalTypicalProfile() > 0) {
            switch (col) {
                case 0:
                    TimeSeriesSet timeSeriesSet = (TimeSeriesSet) dataSet.getTypicalProfileTimeSeriesSet(row);
                    Parameter parameter = timeSeriesSet.getParameter();
                    obj = dataSet.getTypicalProfileVariable(row) + " (" + parameter.getName() + ")";
                    break;
                case 1:
                    timeSeriesSet = (TimeSeriesSet) dataSet.getTypicalProfileTimeSeriesSet(row);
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
                    // The same button is returned for every row, so it carries no per-row state.
                    obj = viewProfile;
                    break;
                case 3:
                    // The shared box is reset to this row's flag and label before being returned.
                    checkBox.setSelected(dataSet.getTypicalProfileConsidered(row));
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
        currentrow = row;
        // Both branches return false, so no cell is editable; the call only updates currentrow.
        if (dataSet.isOld() || dataSet.isSaved()) {
            return false;
        }
        return false;
    }

    public void setValueAt(Object value, int row, int col) {
        currentrow = row;
        switch (col) {
            // Only the include column is written back, and its value must be a Boolean.
            case 3:
                dataSet.setTypicalProfileConsidered(row, (Boolean) value);
                break;
        }
        fireTableCellUpdated(row, col);
    }

    public Class getColumnClass(int c) {
        // Reads row 0, moving currentrow to 0; column 2 gives JButton, column 3 JCheckBox, and an
        // empty data set gives String for every column.
        return getValueAt(0, c).getClass();
    }

    public void addRow() {
        // Only grows the count and reports the new last row, e.g. 2 rows become 3 and row 2 is
        // reported inserted; the data set must already hold that profile.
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
     * One sample value per column, in column order; the last entry is an autoboxed Boolean.
     */
    public final Object[] longValues = {"extremelylongVariableNameinfactverylong",
            "longLocationName", WhatIfScenarioDialog.getLanguage().getString("Global.ViewProfile"),
            true};

    public void addActionListener(DisplayEventListener listener) {
        actionListeners.add(listener);
    }

    public void removeActionListener(DisplayEventListener listener) {
        actionListeners.remove(listener);
    }
}

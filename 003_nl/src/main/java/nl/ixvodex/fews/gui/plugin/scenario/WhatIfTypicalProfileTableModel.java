/*
 * Table model behind the typical profile table, with one row per typical profile in a
 * WhatIfScenarioDataSet and columns for variable, location, a view button and an include check
 * box. A single JButton and a single JCheckBox are shared by all rows. currentRow records the row
 * most recently passed to getValueAt, isCellEditable or setValueAt, and the mouse handlers on
 * those shared components act on that row. Pressing view notifies the registered listeners with
 * that row's profile data. Toggling the box writes the include flag back to the data set unless
 * the set is old or saved.
 */
package nl.ixvodex.fews.gui.plugin.scenario;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioTypicalProfileDataSet;
import nl.ixvodex.util.Period;

/**
 * The model used by WhatIfTypicalProfileTableBean to
 * retrieve data and build the cells for the typical profiles table.
 */
public final class WhatIfTypicalProfileTableModel extends AbstractTableModel {
    private static final String INCLUDED = WhatIfScenarioDialog.getLanguage().getString("Global.Included");
    private static final String EXCLUDED = WhatIfScenarioDialog.getLanguage().getString("Global.Excluded");
    private static final String[] COLUMN_NAMES = new String[]{WhatIfScenarioDialog.getLanguage().getString("Global.InputVariable"),
            WhatIfScenarioDialog.getLanguage().getString("Global.Location"),
            WhatIfScenarioDialog.getLanguage().getString("Global.Profile"),
            WhatIfScenarioDialog.getLanguage().getString("Global.IncludeInWhatifScenario")};
    /**
     * Index of the include check box column, matching case 3 in getValueAt.
     */
    private static final int COLISINCLUDED = 3;
    private final ArrayList<WhatIfDisplayEventListener> actionListeners = new ArrayList<>();
    private final WhatIfScenarioDataSet dataSet;
    private final JButton viewProfile;
    private final JCheckBox checkBox;
    /**
     * Starts at the data set's profile count; addRow only raises it and adds no data to the set.
     */
    private int numRow = 0;
    /**
     * Stays -1 until the table first asks about a cell.
     */
    private int currentRow = -1;

    /**
     * Constructor from supplied data.
     *
     * @param dataSet local set of data for display in the table.
     * @throws IllegalArgumentException if the data parameter is invalid (null)
     */
    public WhatIfTypicalProfileTableModel(final WhatIfScenarioDataSet dataSet) throws IllegalArgumentException {
        super();
        // Get the data
        if (dataSet == null)
            throw new IllegalArgumentException(WhatIfScenarioDialog.getLanguage().getString("Global.nodata"));
        else this.dataSet = dataSet;
        numRow = this.dataSet.getTotalTypicalProfile();
        viewProfile = new JButton(WhatIfScenarioDialog.getLanguage().getString("Global.ViewProfile"));
        viewProfile.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                typicalProfileViewButtonPressed();
            }
        });
        checkBox = new JCheckBox();
        checkBox.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                toggleCheckBox(e);
            }
        });
    }

    /**
     * Flips the shared box itself, so the data set flag and the label for currentRow change
     * together; old or saved data sets allow no change.
     */
    private void toggleCheckBox(MouseEvent e) {
        if (dataSet.isOld() || dataSet.isSaved())
            return;
        final JCheckBox checkBox = (JCheckBox) e.getSource();
        checkBox.setSelected(!checkBox.isSelected());
        dataSet.setTypicalProfileConsidered(currentRow, checkBox.isSelected());
        setCheckBoxText(checkBox);
    }

    private void setCheckBoxText(final JCheckBox checkBox) {
        checkBox.setText(checkBox.isSelected() ? INCLUDED : EXCLUDED);
    }

    /**
     * Notify the listeners to show the typical profile of the current row.
     */
    private void typicalProfileViewButtonPressed() {
        // Rows without a profile data set fire no event; otherwise each listener, in registration
        // order, gets an event with id 0.
        final WhatIfScenarioTypicalProfileDataSet typicalProfileDataSet = dataSet.getTypicalProfileDataSet(currentRow);
        if (typicalProfileDataSet == null) return;
        for (final WhatIfDisplayEventListener l : actionListeners) {
            l.event(new WhatIfDisplayEvent(0, typicalProfileDataSet));
        }
    }

    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    public int getRowCount() {
        return numRow;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // A column index of -1 yields null without touching currentRow.
        if (columnIndex == -1) return null;
        currentRow = rowIndex;
        // With no typical profiles, every cell is an empty string.
        if (dataSet.getTotalTypicalProfile() > 0) {
            switch (columnIndex) {
                case 0:
                    /*
                     * use timeseries set
                     * tricky: parameter willen we hier halen uit de timeserieshoek
                     */
                    TimeSeriesSet timeSeriesSet = dataSet.getTypicalProfileTimeSeriesSet(rowIndex);
                    Parameter parameter = timeSeriesSet.getParameter();
                    // Example: variable Inflow with parameter name Discharge gives "Inflow
                    // (Discharge)".
                    return dataSet.getTypicalProfileVariable(rowIndex) + " (" + parameter.getName() + ")";
                case 1:
                    timeSeriesSet = dataSet.getTypicalProfileTimeSeriesSet(rowIndex);
                    LocationSet locationSet = timeSeriesSet.getLocationSet();
                    // The location set name comes first, then its id; without a location set, the
                    // first location valid at any time names the cell.
                    if (locationSet != null) {
                        String locationSetName = locationSet.getName();
                        return locationSetName != null ? locationSetName : locationSet.getId();
                    } else {
                        return ((Location) timeSeriesSet.getLocations(Period.ANY_TIME).get(0)).getName();
                    }
                case 2:
                    return viewProfile;
                case 3:
                    // The shared box is reset from the data set for each row it is drawn in, so
                    // its state does not carry over between rows.
                    checkBox.setSelected(dataSet.getTypicalProfileConsidered(rowIndex));
                    setCheckBoxText(checkBox);
                    return checkBox;
                default:
                    return "";
            }
        } else {
            return "";
        }

    }

    // the variable name is the name of the column
    public String getColumnName(int colIndex) {
        return COLUMN_NAMES[colIndex];
    }

    /**
     * Always false, so JTable never opens an editor; the include flag changes through
     * toggleCheckBox instead. Also sets currentRow as a side effect.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        currentRow = rowIndex;
        return false;
    }

    public void setValueAt(Object value, int row, int col) {
        currentRow = row;
        switch (col) {
            case COLISINCLUDED:
                boolean included = false;
                // A null value counts as not included.
                if (value != null) included = (Boolean) value;
                dataSet.setTypicalProfileConsidered(row, included);
                break;
        }
        // Fired for every column, including ones whose value is not stored.
        fireTableCellUpdated(row, col);
    }

    /*
     * JTable uses this method to determine the default renderer/editor
     * for each cell.
     */
    public Class<?> getColumnClass(int c) {
        // Row 0 decides the class: String, String, JButton and JCheckBox when profiles are
        // present, and String for all columns when there are none. Calling this also sets
        // currentRow to 0.
        return getValueAt(0, c).getClass();
    }

    /**
     * Add a row to the table and fire the insertion event for the added row.
     */
    public void addRow() {
        // The new row is the last one, index numRow - 1 after the increment; for example, 3 rows
        // become 4 and row 3 is reported as inserted.
        numRow++;
        fireTableRowsInserted(numRow - 1, numRow - 1);
    }

    /**
     * Add an action listener.
     */
    public void addActionListener(WhatIfDisplayEventListener l) {
        actionListeners.add(l);
    }
}

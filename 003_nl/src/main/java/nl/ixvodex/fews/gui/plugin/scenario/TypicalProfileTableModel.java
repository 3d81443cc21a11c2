/*
 * Table model listing a what-if scenario's typical profiles in four columns: the variable with its
 * parameter name, the location, a view-profile button and an inclusion checkbox. The same button
 * and checkbox instances are returned for every row, so the model keeps currentRow, the row of the
 * latest getValueAt, isCellEditable or setValueAt call, and their mouse handlers act on that row.
 * A button click sends a DisplayEvent carrying the row's profile data set to the registered
 * listeners. A checkbox click flips the row's considered flag unless the data set is old or saved.
 * The row count is taken from the data set at construction and grows only through addRow.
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
import nl.ixvodex.fews.util.swing.DisplayEvent;
import nl.ixvodex.fews.util.swing.DisplayEventListener;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioTypicalProfileDataSet;

public final class TypicalProfileTableModel extends AbstractTableModel {
	/**
	 * Index of the inclusion column; only that column's edits are written to the data set in
	 * setValueAt.
	 */
	private static final int COLISINCLUDED = 3;
	private static final String INCLUDED = WhatIfScenarioDialog.getLanguage().getString("Global.Included");
	private static final String EXCLUDED = WhatIfScenarioDialog.getLanguage().getString("Global.Excluded");
	private static final String[] COLUMN_NAMES = new String[] { WhatIfScenarioDialog.getLanguage().getString("Global.InputVariable"), 
		WhatIfScenarioDialog.getLanguage().getString("Global.Location"), 
		WhatIfScenarioDialog.getLanguage().getString("Global.Profile"), 
		WhatIfScenarioDialog.getLanguage().getString("Global.IncludeInWhatifScenario")};
	
	private final ArrayList<DisplayEventListener> actionListeners = new ArrayList<DisplayEventListener>();
	private final WhatIfScenarioDataSet dataSet;
	private final JButton viewProfile = new JButton(WhatIfScenarioDialog.getLanguage().getString("Global.ViewProfile"));
	private final JCheckBox checkBox = new JCheckBox();
	/**
	 * Seeded from the data set once; later changes in the data set are not re-read, and only
	 * addRow changes this count.
	 */
	private int numRow = 0;
	/**
	 * -1 until a cell is first touched; the shared button and checkbox handlers read this to know
	 * which row they belong to.
	 */
	private int currentRow = -1;
	
	public TypicalProfileTableModel(WhatIfScenarioDataSet dataSet) throws IllegalArgumentException {
		if (dataSet == null) {
			throw new IllegalArgumentException(WhatIfScenarioDialog.getLanguage().getString("Global.nodata"));
		}
		this.dataSet = dataSet;
		this.numRow = this.dataSet.getTotalTypicalProfile();
		
		viewProfile.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked( MouseEvent e) {
				typicalProfileViewButtonPressed();
			}
		});
		checkBox.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked( MouseEvent e) {
				toggleCheckBox( e);
			}
		});
	}
	
	private void toggleCheckBox( MouseEvent e) {
		
		// Inclusion cannot be changed on old or saved data sets, so the click is ignored.
		if ( dataSet.isOld() || dataSet.isSaved()) {
			//cann't set the considered
			return;
		}
		
		JCheckBox checkBox = (JCheckBox) e.getSource();
		// The selection is flipped by hand, then written to the data set for currentRow, and the
		// label is refreshed to match.
		checkBox.setSelected( !checkBox.isSelected());
		dataSet.setTypicalProfileConsidered( currentRow, checkBox.isSelected());
		setCheckBoxText( checkBox);
	}
	
	private void setCheckBoxText( JCheckBox checkBox) {
		checkBox.setText( checkBox.isSelected() ? INCLUDED : EXCLUDED);
	}
	
	private void typicalProfileViewButtonPressed() {
		WhatIfScenarioTypicalProfileDataSet profileDataSet = dataSet.getTypicalProfileDataSet( currentRow);
		// Rows without a profile data set send no event.
		if (profileDataSet == null) {
			return;
		}
		for (DisplayEventListener actionListener : actionListeners)
			actionListener.event(new DisplayEvent(0, profileDataSet));
	}
	
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}
	public int getRowCount() {
		return numRow;
	}
	
	public Object getValueAt(int row, int col) {
		// A column of -1 returns null before currentRow is updated.
		if (col == -1)
			return null;
		
		currentRow = row;
		// When the data set has no profiles, every cell is an empty string.
		if (dataSet.getTotalTypicalProfile() > 0) {
			TimeSeriesSet seriesSet;
			LocationSet set;
			switch (col) {
			case 0: 
				Parameter parameter = ((TimeSeriesSet) dataSet.getTypicalProfileTimeSeriesSet( row)).getParameter();
				// For example, variable "Rain" with parameter name "P" shows as "Rain (P)".
				return dataSet.getTypicalProfileVariable( row) + " (" + parameter.getName() + ')';
			case 1:
				seriesSet = (TimeSeriesSet) dataSet.getTypicalProfileTimeSeriesSet( row);
				set = seriesSet.getLocationSet();
				// The location set's name is shown, or its id when the name is null; without a
				// set, the first location's name is used.
				if (set != null) {
					String name = set.getName();
					return (name != null) ? name : set.getId();
				} else {
					return ((Location) seriesSet.getLocations().get(0)).getName();
				}
			case 2:
				return viewProfile;
			case 3:
				// The shared checkbox is reset from this row's flag on each call, because the same
				// instance serves all rows.
				checkBox.setSelected( dataSet.getTypicalProfileConsidered( row));
				setCheckBoxText( checkBox);
				return checkBox;
			default :
				return "";
			}
		} else {
			// no table, fill with empty data
			return "";
		}
	}
	public String getColumnName(int col) {
		return COLUMN_NAMES[col];
	}
	public boolean isCellEditable( int row, int col) {
		currentRow = row;
		// Cells are never editable; changes come only through the mouse handlers.
		return false;
	}
	public void setValueAt(Object value, int row, int col) {
		currentRow = row;
		switch (col) {
		case COLISINCLUDED :
			// A null value is stored as not considered; other columns fall through to the empty
			// default and only fire the update.
			dataSet.setTypicalProfileConsidered( row, value == null ? false : ((Boolean) value).booleanValue());
		default :
		}
		fireTableCellUpdated( row, col);
	}
	
	public Class<?> getColumnClass(int c) {
		// The class comes from row 0, which also sets currentRow to 0; with no profiles every
		// column reports String because getValueAt returns "".
		return getValueAt(0, c).getClass();
	}
	
	public void addRow() {
		// The count grows first, then the last index is announced; for example, going from 3 to 4
		// rows reports row 3 as inserted.
		numRow++;
		fireTableRowsInserted( numRow - 1, numRow - 1);
	}
	
	public void addActionListener(final DisplayEventListener listener) {
		actionListeners.add(listener);
	}
}

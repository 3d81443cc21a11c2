/*
 * Key listener for a JTable that passes keystrokes to an incremental-search listener only while
 * the selected cell is not editable, so typing into an editable cell never starts a search.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTable;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class LocationAttributeModifierIncrementalSearchListener extends KeyAdapter {
	
	private final JTable table;
	private final IncrementalSearchKeyListener incrementalSearchKeyListener;

	public LocationAttributeModifierIncrementalSearchListener(JTable table) {
		this.incrementalSearchKeyListener = new IncrementalSearchKeyListener(new TableFindAction(true));
		this.table = table;
	}

	/**
	 * Converts the view indices to model indices before asking the model, because sorting or
	 * column moves can make the two differ; with no selected row or column it returns false, so
	 * the search still runs.
	 */
	private boolean isEditable() {
		int tableRow = table.getSelectedRow();
		int tableRowColumn = table.getSelectedColumn();
		if((tableRow != -1) && (tableRowColumn != -1)) {
			int row = table.convertRowIndexToModel(tableRow);
			int column = table.convertColumnIndexToModel(tableRowColumn);			
			return table.getModel().isCellEditable(row, column);
		} else
			return false;
	}
	
	public void keyTyped(KeyEvent e) {
		if(isEditable())
			return;
		incrementalSearchKeyListener.keyTyped(e);
	}
	
	public void keyPressed(KeyEvent e) {
		if(isEditable())
			return;
		incrementalSearchKeyListener.keyPressed(e);
	}

	public void keyReleased(KeyEvent e) {
		if(isEditable())
			return;
		incrementalSearchKeyListener.keyReleased(e);
	}

}

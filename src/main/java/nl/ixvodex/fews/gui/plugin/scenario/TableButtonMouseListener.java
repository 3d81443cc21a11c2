package nl.ixvodex.fews.gui.plugin.scenario;

import javax.swing.JButton;
import javax.swing.JTable;

import nl.ixvodex.fews.util.swing.JTableButtonMouseListener;

/**
 * Passes clicks on a what-if scenario table to the button of the cell (e.g. "view profile").
 */
public class TableButtonMouseListener extends JTableButtonMouseListener {
	public TableButtonMouseListener(JTable table) {
		super(table);
	}

	protected boolean accepts(Object value) {
		return value instanceof JButton;
	}
}

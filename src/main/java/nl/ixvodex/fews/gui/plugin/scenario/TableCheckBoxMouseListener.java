package nl.ixvodex.fews.gui.plugin.scenario;

import javax.swing.JCheckBox;
import javax.swing.JTable;

import nl.ixvodex.fews.util.swing.JTableButtonMouseListener;

/**
 * Passes clicks on a what-if scenario table to the check box of the cell (include / exclude); the
 * model's listener on the check box flips it.
 */
public class TableCheckBoxMouseListener extends JTableButtonMouseListener {
	public TableCheckBoxMouseListener(JTable table) {
		super(table);
	}

	protected boolean accepts(Object value) {
		return value instanceof JCheckBox;
	}
}

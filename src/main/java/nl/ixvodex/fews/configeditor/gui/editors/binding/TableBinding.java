package nl.ixvodex.fews.configeditor.gui.editors.binding;

import javax.swing.table.TableModel;

/**
 *  Interface for editors that display fields in a table in their views.
 */
public interface TableBinding
{
	/**
	 * @return the table model
	 */
	TableModel getTableModel();
}

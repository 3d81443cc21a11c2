package nl.ixvodex.util.swing.jtreetable;

import javax.swing.tree.TreeModel;

/**
 * Tree model whose nodes also have column values, shown by a {@link JTreeTable}: the column whose
 * class is <code>TreeTableModel.class</code> draws the tree, the others the node's values.
 */
public interface TreeTableModel extends TreeModel {

	int getColumnCount();

	String getColumnName(int column);

	Class getColumnClass(int column);

	Object getValueAt(Object node, int column);

	boolean isCellEditable(Object node, int column);

	void setValueAt(Object value, Object node, int column);
}

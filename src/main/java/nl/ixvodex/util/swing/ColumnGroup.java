package nl.ixvodex.util.swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableColumn;

/**
 * A header over several adjacent table columns (or column groups) of a
 * {@link GroupableTableHeader}, with the group's text.
 */
public class ColumnGroup {

	private final String text;
	private final List<Object> children = new ArrayList<Object>();

	public ColumnGroup(String text) {
		this.text = text;
	}

	/**
	 * @param child a {@link TableColumn} or a nested {@link ColumnGroup}
	 */
	public void add(Object child) {
		if (child == null) return;
		children.add(child);
	}

	public String getHeaderValue() {
		return text;
	}

	/**
	 * Adds this group and the nested groups that hold the column to path, outer group first.
	 * @return true when this group holds the column
	 */
	boolean collectGroups(TableColumn column, List<ColumnGroup> path) {
		for (Object child : children) {
			if (child == column) {
				path.add(0, this);
				return true;
			}
			if (child instanceof ColumnGroup && ((ColumnGroup) child).collectGroups(column, path)) {
				path.add(0, this);
				return true;
			}
		}
		return false;
	}

	/**
	 * The columns under this group, in the order they were added.
	 */
	List<TableColumn> getColumns() {
		List<TableColumn> res = new ArrayList<TableColumn>();
		for (Object child : children) {
			if (child instanceof TableColumn) res.add((TableColumn) child);
			else res.addAll(((ColumnGroup) child).getColumns());
		}
		return res;
	}
}

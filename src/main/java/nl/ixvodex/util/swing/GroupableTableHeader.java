/*
 * Draws a table header with one row per level of column groups above the ordinary column headers.
 * The UI first measures three things: the column header height, the group row height and the
 * number of levels, which is the deepest group path of any column. The preferred height is then
 * groupHeight * levels + cellHeight. Painting walks the columns left to right and draws each group
 * once, at its first column. Below the groups it draws that column's own header, stretched down to
 * the bottom. Column reordering is always disabled.
 */
package nl.ixvodex.util.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table header that draws, above the column headers, one header row per level of
 * {@link ColumnGroup}s, each spanning the columns of its group. Columns cannot be moved (the groups
 * hold adjacent columns).
 */
public class GroupableTableHeader extends JTableHeader {

	/**
	 * Groups in the order they were added; getColumnGroups searches them in this order.
	 */
	private final List<ColumnGroup> columnGroups = new ArrayList<ColumnGroup>();

	public GroupableTableHeader(TableColumnModel model) {
		super(model);
		// updateUI installs the same UI again, so a look-and-feel change keeps the group painting.
		setUI(new GroupableTableHeaderUI());
		setReorderingAllowed(false);
	}

	public void updateUI() {
		setUI(new GroupableTableHeaderUI());
	}

	public void setReorderingAllowed(boolean b) {
		// The argument is ignored, so any call, including the constructor's, keeps reordering off.
		super.setReorderingAllowed(false);
	}

	public void addColumnGroup(ColumnGroup group) {
		columnGroups.add(group);
	}

	/**
	 * The groups that hold the column, outer group first; empty when the column is in no group.
	 */
	public List<ColumnGroup> getColumnGroups(TableColumn column) {
		List<ColumnGroup> path = new ArrayList<ColumnGroup>();
		for (ColumnGroup group : columnGroups) {
			// The search stops at the first group whose collectGroups returns true; the path holds
			// what that call collected.
			if (group.collectGroups(column, path)) break;
		}
		return path;
	}

	private class GroupableTableHeaderUI extends BasicTableHeaderUI {

		private int getCellHeight() {
			int height = 0;
			TableColumnModel model = header.getColumnModel();
			for (int i = 0; i < model.getColumnCount(); i++) {
				TableColumn column = model.getColumn(i);
				Component c = getRenderer(column).getTableCellRendererComponent(header.getTable(), column.getHeaderValue(), false, false, -1, i);
				height = Math.max(height, c.getPreferredSize().height);
			}
			// This is the tallest column header, but at least 16 pixels; with no columns the
			// result is 16.
			return Math.max(height, 16);
		}

		/**
		 * The height of a group header row: the tallest group header (a text of two lines is higher than
		 * the column headers), at least the column header height.
		 */
		private int getGroupHeight(int cellHeight) {
			int height = cellHeight;
			TableColumnModel model = header.getColumnModel();
			for (int i = 0; i < model.getColumnCount(); i++) {
				for (ColumnGroup group : getColumnGroups(model.getColumn(i))) {
					// Group headers always use the header's default renderer, never a column's own
					// header renderer.
					Component c = header.getDefaultRenderer().getTableCellRendererComponent(header.getTable(), group.getHeaderValue(), false, false, -1, i);
					height = Math.max(height, c.getPreferredSize().height);
				}
			}
			return height;
		}

		private int getLevels() {
			int levels = 0;
			TableColumnModel model = header.getColumnModel();
			for (int i = 0; i < model.getColumnCount(); i++) {
				levels = Math.max(levels, getColumnGroups(model.getColumn(i)).size());
			}
			// This is 0 when no column is in a group; the header is then a single row of
			// cellHeight.
			return levels;
		}

		private TableCellRenderer getRenderer(TableColumn column) {
			TableCellRenderer renderer = column.getHeaderRenderer();
			return renderer != null ? renderer : header.getDefaultRenderer();
		}

		public Dimension getPreferredSize(JComponent c) {
			// Widths are summed as a long and clamped to int, so many wide columns cannot
			// overflow. For example, with cellHeight 20, groupHeight 24 and 2 levels, the height
			// is 24 * 2 + 20 = 68.
			long width = 0;
			TableColumnModel model = header.getColumnModel();
			for (int i = 0; i < model.getColumnCount(); i++) width += model.getColumn(i).getPreferredWidth();
			int cellHeight = getCellHeight();
			return new Dimension((int) Math.min(width, Integer.MAX_VALUE), getGroupHeight(cellHeight) * getLevels() + cellHeight);
		}

		public void paint(Graphics g, JComponent c) {
			TableColumnModel model = header.getColumnModel();
			// With no columns, nothing is measured or painted.
			if (model.getColumnCount() == 0) return;
			int cellHeight = getCellHeight();
			int levels = getLevels();
			int groupHeight = getGroupHeight(cellHeight);
			JTable table = header.getTable();
			Rectangle clip = g.getClipBounds();
			Set<ColumnGroup> painted = new HashSet<ColumnGroup>();
			int x = 0;
			for (int i = 0; i < model.getColumnCount(); i++) {
				TableColumn column = model.getColumn(i);
				List<ColumnGroup> groups = getColumnGroups(column);
				int y = 0;
				for (ColumnGroup group : groups) {
					// A group that spans several columns is met once per column. The set makes
					// sure it is painted only at the first one, starting at that column's x and as
					// wide as all its columns together.
					if (painted.add(group)) {
						int groupWidth = 0;
						for (TableColumn groupColumn : group.getColumns()) groupWidth += groupColumn.getWidth();
						Rectangle r = new Rectangle(x, y, groupWidth, groupHeight);
						// Cells outside the clip are skipped; a null clip paints everything.
						if (clip == null || r.intersects(clip)) {
							paintCell(g, header.getDefaultRenderer().getTableCellRendererComponent(table, group.getHeaderValue(), false, false, -1, i), r);
						}
					}
					y += groupHeight;
				}
				// a column in fewer groups takes the rest of the height
				Rectangle r = new Rectangle(x, y, column.getWidth(), groupHeight * levels + cellHeight - y);
				if (clip == null || r.intersects(clip)) {
					paintCell(g, getRenderer(column).getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, i), r);
				}
				x += column.getWidth();
			}
		}

		private void paintCell(Graphics g, Component component, Rectangle r) {
			rendererPane.paintComponent(g, component, header, r.x, r.y, r.width, r.height, true);
		}
	}
}

package nl.ixvodex.fews.gui.plugin.trend;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * Sorts the trend table on the column whose header is clicked; a second click on the same header
 * reverses the order.
 */
public class TrendTableHeaderListener extends MouseAdapter
{
	private final JTableHeader header;
	private final TrendTableHeaderRenderer renderer;
	private int sortedColumn = -1;
	private boolean sortAscent = true;

	public TrendTableHeaderListener(JTableHeader header, TrendTableHeaderRenderer renderer)
	{
		this.header = header;
		this.renderer = renderer;
	}

	public void mouseClicked(MouseEvent e)
	{
		JTable table = header.getTable();
		int viewColumn = header.getColumnModel().getColumnIndexAtX(e.getX());
		if (viewColumn == -1) return;
		int column = table.convertColumnIndexToModel(viewColumn);
		sortAscent = column != sortedColumn || !sortAscent;
		sortedColumn = column;
		renderer.setSortedColumn(column, sortAscent);
		((TrendTableModel) table.getModel()).sortByColumn(column, sortAscent);
		header.repaint();
	}
}

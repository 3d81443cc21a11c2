package nl.ixvodex.fews.gui.plugin.trend;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Header renderer shared by all columns of the trend table. The trend column (index 4) shows the
 * period it looks back over: the text before, the period length in hours, the text after. The
 * column the table is sorted on shows an arrow for the order.
 */
public class TrendTableHeaderRenderer extends DefaultTableCellRenderer
{
	private final String periodTextBefore;
	private final String periodTextAfter;
	private long periodLength = -1;
	private int sortedColumn = -1;
	private boolean sortAscent = false;

	public TrendTableHeaderRenderer(String periodTextBefore, String periodTextAfter)
	{
		this.periodTextBefore = periodTextBefore;
		this.periodTextAfter = periodTextAfter;
		setHorizontalAlignment(SwingConstants.CENTER);
		setHorizontalTextPosition(SwingConstants.LEFT);
	}

	/**
	 * @param periodLength period of the trend column in hours
	 */
	public void setPeriodLength(long periodLength)
	{
		this.periodLength = periodLength;
	}

	public void setSortedColumn(int column, boolean ascent)
	{
		this.sortedColumn = column;
		this.sortAscent = ascent;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		String text = value == null ? "" : value.toString();
		int modelColumn = table == null ? column : table.convertColumnIndexToModel(column);
		if (modelColumn == 4 && periodLength >= 0)
			text = periodTextBefore + " " + periodLength + " " + periodTextAfter;
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, text, false, false, row, column);
		label.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		if (table != null && table.getTableHeader() != null)
		{
			label.setFont(table.getTableHeader().getFont());
			label.setBackground(table.getTableHeader().getBackground());
			label.setForeground(table.getTableHeader().getForeground());
		}
		label.setIcon(null);
		if (modelColumn == sortedColumn)
			label.setIcon(UIManager.getIcon(sortAscent ? "Table.ascendingSortIcon" : "Table.descendingSortIcon"));
		return label;
	}
}

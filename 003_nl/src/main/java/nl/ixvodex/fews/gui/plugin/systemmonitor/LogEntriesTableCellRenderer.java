/*
 * Renders the cells of a log table whose model is a LogBrowserTableModel, choosing the output by
 * each column's string identifier. Message cells can be wrapped in HTML for multi-line display.
 * Level cells get an icon that depends on an acknowledged flag read from another column of the
 * same row. Time cells are formatted with the shared date format, and segment ids are shown as
 * topology node names with their parent path as tooltip. All other values are shown as plain text.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.MultiLineTableCellRenderer;

public class LogEntriesTableCellRenderer extends DefaultTableCellRenderer
	{
	private boolean useMailIcons = false;
	private SimpleDateFormat dateFormat = null;

	private final MultiLineTableCellRenderer multiLineRenderer;
	private final Topology topology;

	public LogEntriesTableCellRenderer(final Topology topology, final SimpleDateFormat dateFormat, final boolean useMailIcons,
	                                   final int maxLines)
		{
		// Topology and date format must be non-null; checking them here lets the render calls use
		// them without null checks.
		Arguments.require.notNull(topology).notNull(dateFormat);
		this.topology = topology;
		this.dateFormat = dateFormat;
		this.useMailIcons = useMailIcons;
		// Multi-line mode is on only for maxLines above 1; for example, 3 gives a row height of
		// three default rows, while 0 or 1 leaves the field null so message cells fall to the
		// plain text branch.
		if (maxLines > 1)
			{
			int rowHeight = JTableUtils.getDefaultRowHeight()*maxLines;
			multiLineRenderer = new MultiLineTableCellRenderer(rowHeight);
			}
		else
			multiLineRenderer = null;
		// Keeps text at the top of rows made taller by multi-line mode.
		setVerticalAlignment(SwingConstants.TOP);
		}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
	                                               final boolean hasFocus, final int row, final int column)
		{
		// Sets colours, border and default text from the value; the branches below then replace
		// text and icon per column.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		final LogBrowserTableModel logBrowserTableModel = (LogBrowserTableModel)table.getModel();
		final String identifier = (String)table.getColumnModel().getColumn(column).getIdentifier();
		String multiLineText = null;
		if ((multiLineRenderer != null) && (identifier.equals("logmessage")))
			{
			// For example, "Disk full" becomes "<html>Disk full</html>", while text already
			// containing "<HTML>" in any letter case is kept as it is.
			multiLineText = value.toString();
			if (!TextUtils.containsIgnoreCase(multiLineText, "<html>"))
				multiLineText = "<html>" + multiLineText + "</html>";
			multiLineRenderer.getTableCellRendererComponent(table, multiLineText, isSelected, hasFocus, row, column);
			}
		// The same renderer instance paints every cell, so the tooltip is set on every call; only
		// the segment branch gives it a value.
		String tooltip = null;
		if (identifier.equals("logmessage")&&(multiLineText!=null))
			{
			setText(multiLineText);
			setIcon(null);
			}
		else if (identifier.equals("loglevel"))
			{
			// The level text from the super call is kept; an icon is added only when the model
			// reports an acknowledged column, where -1 means there is none.
			final int eventAckColumn = logBrowserTableModel.getEventAcknowledgedColumn();
			if (eventAckColumn > -1)
				{
				final int row0 = logBrowserTableModel.getRowIndex(row);
				// The row is passed through the model's getRowIndex before the flag is read; the
				// value must parse as an int, and any nonzero number counts as acknowledged.
				int acknowledged = Integer.parseInt(String.valueOf(logBrowserTableModel.getValueAtRowIndex(row0, eventAckColumn)));
				final Icon icon;
				if (useMailIcons)
					icon = LogBrowserUtil.getManualLogLevelIcon(String.valueOf(value), acknowledged != 0);
				else
					icon = LogBrowserUtil.getLogLevelIcon(String.valueOf(value), acknowledged != 0, false);
				setIcon(icon);
				}
			}
		else if (identifier.equals("logcreationtime")||identifier.equals("expirytime")||identifier.equals("eventtime"))
			{
			// A null time gives an empty cell instead of a formatting error.
			setText(value!=null?dateFormat.format(value):null);
			setIcon(null);
			}
		else if (identifier.equals("segment"))
			{
			final String nodeId = String.valueOf(value);
			final SegmentNode node = topology.getNode(nodeId);
			setText(topology.getNodeName(nodeId));
			setIcon(null);
			tooltip = getNodeParents(node);
			}
		else
			{
			setText(String.valueOf(value));
			setIcon(null);
			}

		setToolTipText(tooltip);
		return this;
		}

	/**
	 * Lists the parents from getParentGroupNodes in reverse order, joins them with " / " and ends
	 * with the node's own name; for example, a list [B, A] and node C give "A / B / C", and no
	 * parents give "C". The NONE node returns its own string form.
	 */
	private static String getNodeParents(final SegmentNode node)
		{
		if (node == SegmentNode.NONE)
			return SegmentNode.NONE.toString();

		final ArrayList parentGroupNodes = SegmentNode.getParentGroupNodes(node);
		final StringBuilder builder = new StringBuilder(100);
		for (int i = parentGroupNodes.size()-1; i >= 0; i--)
			{
			final SegmentNode parentNode = (SegmentNode)parentGroupNodes.get(i);
			if (i < parentGroupNodes.size()-1)
				builder.append(" / ");
			builder.append(parentNode.getNode().getName());
			}
		if (builder.length() > 0)
			builder.append(" / ");
		builder.append(node.getNode().getName());
		final String s = builder.toString();
		return s.isEmpty() ? null : s;
		}
	}

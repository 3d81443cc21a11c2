/*
 * Renders date cells of a forecast table as formatted text in one reused opaque label. The tooltip
 * comes from the task run behind the row, and expired runs can be shown in red. Selected rows get
 * light gray with black text; other rows take the look-and-feel list colours.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class ForecastDateTableCellRenderer implements TableCellRenderer
{
	private JLabel m_jLabel = new JLabel();
	private DateFormat m_dateFormat = null;
    private boolean showExpired;

	/**
	 * A null format is rejected here because every non-null cell value is formatted with it during
	 * rendering.
	 */
	public ForecastDateTableCellRenderer(DateFormat dateFormat, boolean showExpired) throws IllegalArgumentException
	{
		if (dateFormat == null)
		{
			throw new IllegalArgumentException ("Argument 'dateFormat' is null.");
		}

		m_dateFormat = dateFormat;
        this.showExpired = showExpired;

		m_jLabel.setOpaque(true);
		m_jLabel.setBackground (Color.white);
	}

	public ForecastDateTableCellRenderer(DateFormat dateFormat) throws IllegalArgumentException
	{
        this(dateFormat, false);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
    	if( isSelected )
		{
            m_jLabel.setBackground( Color.LIGHT_GRAY );
            m_jLabel.setForeground( Color.BLACK );
		}
        else
		{
			m_jLabel.setBackground( UIManager.getColor("List.background") );
			m_jLabel.setForeground( UIManager.getColor("List.foreground") );
		}

		if (value != null)
		{
			// get ForecastTaskRun

			ForecastTableModel tableModel = (ForecastTableModel)table.getModel();
			// The table's model must be a ForecastTableModel, otherwise this cast throws
			// ClassCastException.
			ForecastTaskRun taskRun = (ForecastTaskRun)tableModel.getTaskRun(row);

			m_jLabel.setText(m_dateFormat.format(value));
			m_jLabel.setToolTipText(taskRun.getToolTipWithStateInfo(m_dateFormat));

            // Red replaces the foreground set above, including the black of a selected row, and
            // only when showExpired was passed as true.
            if (showExpired && taskRun.hasExpired())
            {
                m_jLabel.setForeground( Color.RED );
            }
		}
		else
		{
			// should not happen !!
			m_jLabel.setText("null");
			// The label is shared by all cells, so the tooltip is cleared to keep a previous
			// cell's text from showing.
			m_jLabel.setToolTipText(null);
		}

       	return m_jLabel;
    }
}

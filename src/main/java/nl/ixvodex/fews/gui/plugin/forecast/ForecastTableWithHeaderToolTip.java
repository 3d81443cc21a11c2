/*
 * A table whose cells use a multi-line tooltip and whose header shows a fixed HTML tooltip for
 * each of the first three model columns, built once from localized messages. The header maps the
 * mouse x position to a view column, then converts it to a model index, so each tooltip stays with
 * its column after reordering. It returns null for points outside any column and for model columns
 * past the third.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.table.JTableHeader;

import nl.ixvodex.fews.util.swing.MultiLineToolTip;
import nl.ixvodex.util.swing.HyperlinkToolTip;

public class ForecastTableWithHeaderToolTip extends JTable
{
	@Override
	public JToolTip createToolTip()
	{
		MultiLineToolTip multiLineToolTip = new MultiLineToolTip();
		return multiLineToolTip;
	}

	@Override
	protected JTableHeader createDefaultTableHeader()
	{
		// The anonymous header is built on this table's column model, which it also uses to look
		// up columns.
		return new JTableHeader(columnModel)
		{
			@Override
			public JToolTip createToolTip()
			{
				HyperlinkToolTip hyperlinkToolTip = new HyperlinkToolTip();
				return hyperlinkToolTip;
			}

			public String getToolTipText(MouseEvent e)
			{
				Point p = e.getPoint();
				int index = columnModel.getColumnIndexAtX(p.x);
				// getColumnIndexAtX returns -1 when x lies outside every column, for example to
				// the right of the last one.
				if (index < 0)
				{
					return null;
				}
				// Converts the view position to the model index, so a moved column keeps its own
				// tooltip.
				int realIndex = columnModel.getColumn(index).
					getModelIndex();
				if (realIndex < columnHeaderToolTips.length)
				{
					return columnHeaderToolTips[realIndex];
				}
				else
				{
					return null;
				}
			}
		};
	}

	/**
	 * These static strings resolve their messages once, when the class is initialised, not on each
	 * hover.
	 */
	private static final String column0HeaderTooltip = "<html><ul>"
	+ "<li>" + Messages.get("ForecastTaskRun.ApprovedState.Description") + " </li>"
	+ "<li>" + Messages.get("ForecastTaskRun.ApprovedState.0") + "</li>"
	+ "<li>" + Messages.get("ForecastTaskRun.ApprovedState.1") + "</li>"
	+ "<li>" + Messages.get("ForecastTaskRun.ApprovedState.2") + "</li>"
	+ "</ul></html>";

	private static final String column1HeaderTooltip = "<html><ul>"
	+ "<li>" + Messages.get("ForecastTaskRun.SuccessState.Description") + " </li>"
	+ "<li>" + Messages.get("ForecastTaskRun.SuccessState.0") + "</li>"
	+ "<li>" + Messages.get("ForecastTaskRun.SuccessState.1") + "</li>"
	+ "<li>" + Messages.get("ForecastTaskRun.SuccessState.2") + "</li>"
	+ "</ul></html>";

	private static final String column2HeaderTooltip = "<html><ul>"
	+ "<li>" + Messages.get("ForecastTaskRun.UsedState.Description") + " </li>"
	+ "<li>" + Messages.get("ForecastTaskRun.UsedState.0") + "</li>"
	+ "<li>" + Messages.get("ForecastTaskRun.UsedState.1") + "</li>"
	+ "<li>" + Messages.get("ForecastTaskRun.UsedState.2") + "</li>"
	+ "<li>" + Messages.get("ForecastTaskRun.UsedState.3") + "</li>"
	+ "<li>" + Messages.get("ForecastTaskRun.UsedState.4") + "</li>"
	+ "<li>" + Messages.get("ForecastTaskRun.UsedState.5") + "</li>"
	+ "</ul></html>";

	/**
	 * Indexed by model column, so only model columns 0 to 2 get header tooltips.
	 */
	private final static String[]
	columnHeaderToolTips = {column0HeaderTooltip, column1HeaderTooltip, column2HeaderTooltip};
}

/*
 * Wraps another list cell renderer, lets it draw each cell and then sets the value's toString text
 * as the tooltip on the component it returns.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.utils;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Allows wrapping of a list cell renderers with tooltips
 *
 */
public class ToolTippedListCellRenderer implements ListCellRenderer
{
	private ListCellRenderer decoratee;

	public ToolTippedListCellRenderer(ListCellRenderer decoratee)
	{
		this.decoratee = decoratee;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		Component res = decoratee.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Only a JComponent can take a tooltip; this one replaces any tooltip the wrapped renderer
		// had set, and other components are returned as they are.
		if (res instanceof JComponent)
		{
			((JComponent)res).setToolTipText(value.toString());
		}
		return res;
	}
}

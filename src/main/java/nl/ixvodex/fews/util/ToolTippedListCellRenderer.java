package nl.ixvodex.fews.util;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Wraps another list cell renderer and gives every rendered cell a tooltip showing its value's
 * text. Components that are not JComponents are returned without a tooltip.
 */
public final class ToolTippedListCellRenderer<T> implements ListCellRenderer<T>
{
	private final ListCellRenderer<T> decoratee;

	public ToolTippedListCellRenderer(ListCellRenderer<T> decoratee)
	{
		this.decoratee = decoratee;
	}

	@Override
	public Component getListCellRendererComponent(final JList<? extends T> list, final T value, final int index, final boolean isSelected, final boolean cellHasFocus)
	{
		final Component component = decoratee.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (component instanceof JComponent)
			((JComponent) component).setToolTipText(value.toString());
		return component;
	}
}

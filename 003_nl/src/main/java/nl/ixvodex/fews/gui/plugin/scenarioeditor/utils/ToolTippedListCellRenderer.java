package nl.ixvodex.fews.gui.plugin.scenarioeditor.utils;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Decorator for list cell renderers that adds a tooltip to the returned component.
 */
public final class ToolTippedListCellRenderer<T> implements ListCellRenderer<T> {

    private final ListCellRenderer<T> decoratee;

    public ToolTippedListCellRenderer(final ListCellRenderer<T> decoratee) {
        this.decoratee = decoratee;
    }

    public Component getListCellRendererComponent(
            final JList<? extends T> list,
            final T value,
            final int index,
            final boolean isSelected,
            final boolean cellHasFocus) {
        // The wrapped renderer does all the rendering. The tooltip is added only when the result
        // is a JComponent, and it uses value.toString(), or no tooltip for a null list element.
        final Component comp = decoratee.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (comp instanceof JComponent) {
        	((JComponent)comp).setToolTipText(value == null ? null : value.toString());
        }
        return comp;
    }

}

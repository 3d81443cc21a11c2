package nl.ixvodex.util;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders list cells with the given renderer, and shows the icon of an item that is an
 * IconProvider.
 */
public class IconListCellRenderer implements ListCellRenderer {
    private final ListCellRenderer renderer;

    public IconListCellRenderer(ListCellRenderer renderer) {
        this.renderer = renderer;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component component = renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof IconProvider && component instanceof JLabel) {
            Icon icon = ((IconProvider) value).getIcon();
            if (icon != null) ((JLabel) component).setIcon(icon);
        }
        return component;
    }
}

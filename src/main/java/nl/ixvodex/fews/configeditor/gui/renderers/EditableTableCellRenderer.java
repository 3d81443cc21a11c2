package nl.ixvodex.fews.configeditor.gui.renderers;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Customer table cell renderer that does not render the cell foreground color for selected
 * lines. To do that completely depends on the selection highlight renderer of then L&F.
 */
public class EditableTableCellRenderer implements TableCellRenderer {

    /**
     * Delegate that does the actual rendering. This class only adjusts foreground and tooltip.
     */
    private TableCellRenderer renderer;
    private Color uneditableForeground = Color.GRAY;

    public EditableTableCellRenderer(TableCellRenderer defaultRenderer) {
        renderer = defaultRenderer;
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // we init the forground with null to in order to reset a set foreground:
        Component component = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        component.setForeground(null);
        // then we invoke the defaultRenderer again to get the non selected forground color...
        component = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Only unselected read-only cells turn grey, so selected rows keep the look-and-feel
        // selection colours.
        if (!table.isCellEditable(row, column) && ! isSelected) {
            component.setForeground(uneditableForeground);
        }
        // The tooltip repeats the label text so values cut off by the column width can still be
        // read. Other components get theirs cleared because one instance serves every cell.
        if (component instanceof JLabel) {
            ((JLabel)component).setToolTipText(((JLabel)component).getText());
        }
        else if (component instanceof JComponent) {
            ((JComponent)(component)).setToolTipText(null);
        }
        return component;
    }

    /**
     * Wraps whatever renderers are installed for these three classes at call time. Renderers
     * registered later replace the wrapper, and calling this twice wraps the wrapper again.
     */
    public static void setAsDefault(JTable table) {
        table.setDefaultRenderer(Object.class, new EditableTableCellRenderer(table.getDefaultRenderer(Object.class)));
        table.setDefaultRenderer(Number.class, new EditableTableCellRenderer(table.getDefaultRenderer(Number.class)));
        table.setDefaultRenderer(Boolean.class, new EditableTableCellRenderer(table.getDefaultRenderer(Boolean.class)));
    }

}

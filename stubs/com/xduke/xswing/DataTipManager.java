// Stand-in for com.xduke.xswing.DataTipManager (xswing data tips, not served by a registry): a
// registered tree, list or table shows the full text of the cell under the mouse as its tooltip.
package com.xduke.xswing;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreePath;

/**
 * Registering a component listens to mouse moves and sets its tooltip to the text under the
 * pointer. Table cells give text only when the rendered cell is wider than its column, while tree
 * nodes and list items always do.
 */
public class DataTipManager {
    private static final DataTipManager INSTANCE = new DataTipManager();

    public static DataTipManager get() {
        return INSTANCE;
    }

    public void register(final JComponent component) {
        ToolTipManager.sharedInstance().registerComponent(component);
        component.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                String text = cellText(component, e.getPoint());
                if (!java.util.Objects.equals(text, component.getToolTipText())) component.setToolTipText(text);
            }
        });
    }

    private static String cellText(JComponent component, Point p) {
        Object value = null;
        if (component instanceof JTree) {
            TreePath path = ((JTree) component).getPathForLocation(p.x, p.y);
            if (path != null) value = path.getLastPathComponent();
        } else if (component instanceof JList) {
            JList<?> list = (JList<?>) component;
            int index = list.locationToIndex(p);
            if (index >= 0 && list.getCellBounds(index, index).contains(p)) value = list.getModel().getElementAt(index);
        } else if (component instanceof JTable) {
            JTable table = (JTable) component;
            int row = table.rowAtPoint(p);
            int column = table.columnAtPoint(p);
            if (row >= 0 && column >= 0) {
                Component c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
                if (c.getPreferredSize().width <= table.getCellRect(row, column, false).width) return null;
                value = table.getValueAt(row, column);
            }
        }
        return value == null ? null : value.toString();
    }
}

package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

import nl.ixvodex.util.swing.SortButtonRenderer;

/**
 * Sorts a system monitor table on the column whose header is clicked: ascending when the sort
 * button shows down (state 1), else descending. The table's model must be a
 * SystemMonitorTableModel.
 */
class HeaderListener extends MouseAdapter {
    private final JTableHeader header;
    private final SortButtonRenderer renderer;

    HeaderListener(JTableHeader header, SortButtonRenderer renderer) {
        this.header = header;
        this.renderer = renderer;
    }

    public void mouseClicked(MouseEvent e) {
        int col = header.columnAtPoint(e.getPoint());
        if (col < 0) return;
        int sortCol = header.getTable().convertColumnIndexToModel(col);
        renderer.setPressedColumn(col);
        renderer.setSelectedColumn(col);
        header.repaint();
        boolean isAscent = 1 == renderer.getState(col);
        ((SystemMonitorTableModel) header.getTable().getModel()).sortByColumn(sortCol, isAscent);
        // The pressed look is reset after sorting so the header button appears released.
        renderer.setPressedColumn(-1);
        header.repaint();
    }
}

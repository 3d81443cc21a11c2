/*
 * Turns a click on a table header into a sort of the PRTF table model. It updates the sort button
 * renderer's pressed and selected column and records the last sort for later queries.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import nl.ixvodex.util.swing.SortButtonRenderer;

public class PrtfHeaderListener extends MouseAdapter {
    private JTableHeader header;
    private SortButtonRenderer renderer;
    private JTable table;

    private int lastSortedColumn = -1;
    private boolean lastIsAscent = false;

    public PrtfHeaderListener(JTableHeader header, SortButtonRenderer renderer, JTable renderTable) {
        this.header = header;
        this.renderer = renderer;
        this.table = renderTable;
    }

    public void mouseClicked(MouseEvent e) {
        int col = header.columnAtPoint(e.getPoint());
        // The view column is converted to a model index, because columns can be reordered in the
        // view while the model sorts by its own index.
        int sortCol = table.convertColumnIndexToModel(col);
        renderer.setPressedColumn(col);
        renderer.setSelectedColumn(col);
        header.repaint();
        boolean isAscent;
        // Renderer state 1 means ascending; every other state sorts descending.
        if (renderer.getState(col) == 1)
            isAscent = true;
        else
            isAscent = false;

        lastSortedColumn = sortCol;
        lastIsAscent = isAscent;


        ((PrtfTableModel) table.getModel()).sortByColumn(sortCol, isAscent);

        // Clears the pressed look once the sort is done; the selected column stays marked.
        renderer.setPressedColumn(-1);
        header.repaint();
    }

    public int getLastSortedColumn() {
        return lastSortedColumn;
    }

    public boolean isLastIsAscent() {
        return lastIsAscent;
    }
}

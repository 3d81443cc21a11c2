package nl.ixvodex.fews.gui.plugin.timeseries;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class TimeSeriesDisplayUtilsTest {

    /** A selected cell painted by the shared renderer shows the table's selection colours. */
    @Test
    void rendererHighlightsSelectedCell() {
        JTable table = new JTable(1, 1);
        Component cell = TimeSeriesDisplayUtils.TABLE_CELL_RENDERER.getTableCellRendererComponent(table, "x", true, false, 0, 0);
        assertEquals(table.getSelectionBackground(), cell.getBackground());
        assertEquals(table.getSelectionForeground(), cell.getForeground());
    }
}

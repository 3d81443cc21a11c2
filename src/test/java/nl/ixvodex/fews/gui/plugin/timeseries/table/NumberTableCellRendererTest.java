package nl.ixvodex.fews.gui.plugin.timeseries.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class NumberTableCellRendererTest {

    /** A cell in a column wider than the widest number is filled with the background up to its right edge. */
    @Test
    void wideCellIsFilledToItsRightEdge() {
        JTable table = new JTable(1, 1);
        NumberTableCellRenderer renderer = new NumberTableCellRenderer(new DecimalFormat("0.00"), table.getSelectionModel());
        Component cell = renderer.getTableCellRendererComponent(table, 1.5, false, false, 0, 0);
        cell.setSize(300, 20);
        BufferedImage image = new BufferedImage(300, 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        cell.paint(g);
        g.dispose();
        assertEquals(cell.getBackground().getRGB(), image.getRGB(295, 10));
    }
}

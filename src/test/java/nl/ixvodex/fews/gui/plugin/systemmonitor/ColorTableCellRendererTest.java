/*
 * Renders a Running cell and then an empty one with the same ColorTableCellRenderer, checking that
 * the null value shows no text.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class ColorTableCellRendererTest {

    @Test
    void anEmptyCellAfterARunningCellShowsNoText() {
        ColorTableCellRenderer renderer = new ColorTableCellRenderer();
        JTable table = new JTable(2, 1);
        renderer.getTableCellRendererComponent(table, "Running", false, false, 0, 0);
        // A null value must clear the text that the previous cell left on the label.
        JLabel label = (JLabel) renderer.getTableCellRendererComponent(table, null, false, false, 1, 0);
        assertEquals("", label.getText());
    }
}

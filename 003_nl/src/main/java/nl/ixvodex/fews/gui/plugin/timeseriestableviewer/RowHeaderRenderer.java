/*
 * Draws a table header cell as a stack. The table's default header component sits on top, and
 * below it a text field shows model.getHeaderValue for the column, aligned by the column's type. A
 * single panel is reused for every column, so each call to getTableCellRendererComponent
 * overwrites the text, alignment, grid colour and selection flag before returning it. The two
 * custom borders read gridColor and currentColumnSelected while painting, so they show the state
 * of the most recent call.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;

public class RowHeaderRenderer implements TableCellRenderer {
    /**
     * Delegate renderer whose component is embedded in the top area of the panel.
     */
    private final TableCellRenderer defaultTableCellRenderer;
    private final TimeSeriesInfoModel model;
    private final JPanel panel = new JPanel();
    private final JPanel defaultRowHeaderPanel = new JPanel();
    private final JTextField textField = new JTextField();

    /**
     * Written on each render call from the view column's selection state and read by
     * selectionMarkBorder while painting.
     */
    private boolean currentColumnSelected = false;

    /**
     * Both arguments are required; a null one throws IllegalArgumentException.
     */
    public RowHeaderRenderer(TableCellRenderer defaultTableCellRenderer, TimeSeriesInfoModel model) {
        if (defaultTableCellRenderer == null)
            throw new IllegalArgumentException("defaultTableCellRenderer == null");
        if (model == null)
            throw new IllegalArgumentException("model == null");
        this.defaultTableCellRenderer = defaultTableCellRenderer;
        this.model = model;

        panel.setLayout(new BorderLayout());
        defaultRowHeaderPanel.setLayout(new BorderLayout());

        // In BorderLayout, NORTH gets the default header's preferred height and the text field in
        // CENTER takes the remaining space.
        panel.add(defaultRowHeaderPanel, BorderLayout.NORTH);
        panel.add(textField, BorderLayout.CENTER);

        textField.setBackground(PredefinedColor.TABLE_CELL_HEADER_BACKGROUND.getColor());
        // gridBorder and selectionMarkBorder are declared below, but Java runs all field
        // initialisers before the constructor body, so they are already set here.
        textField.setBorder(gridBorder);

        defaultRowHeaderPanel.setBorder(selectionMarkBorder);
    }

    /**
     * Null until the first render call; then it is copied from jTable.getGridColor.
     */
    private Color gridColor = null;
    /**
     * Draws only the bottom, right and left lines, with no top line, in the table's grid colour.
     * The left line is drawn at x - 1, one pixel outside the border area. The insets still come
     * from LineBorder with thickness 1.
     */
    private final LineBorder gridBorder = new LineBorder(Color.BLACK, 1) {
        public void paintBorder(Component component, Graphics g, int x, int y, int width, int height) {
            final Color oldColor = g.getColor();
            g.setColor(gridColor);
            g.drawLine(x - 1, y + height - 1, x + width - 1, y + height - 1); // - bottom
            g.drawLine(x + width - 1, y, x + width - 1, y + height); // - right
            g.drawLine(x - 1, y, x - 1, y + height); // - left
            g.setColor(oldColor);
        }
    };

    private final Border selectionMarkBorder = new AbstractBorder() {
        // The 2-pixel bottom inset reserves room under the default header. The mark itself is 3
        // pixels tall and width - 2 wide, so its top row overlaps the header content by one pixel.
        private final Insets insets = new Insets(0, 0, 2, 0);

        public void paintBorder(Component component, Graphics g, int x, int y, int width, int height) {
            if (!currentColumnSelected)
                return;
            g.setColor(PredefinedColor.TABLE_CELL_SELECTION_BORDER.getColor());
            g.fillRect(x, y + height - 3, width - 2, 3);
        }

        // Always returns the shared Insets and ignores the one passed in.
        public Insets getBorderInsets(Component component, Insets insets) {
            return this.insets;
        }
    };

    public Component getTableCellRendererComponent(JTable jTable, Object o, boolean selected, boolean hasFocus, int row, int col) {
        gridColor = jTable.getGridColor();
        // Columns can be moved in the view, so model lookups use the model index, while
        // isColumnSelected below takes the view index.
        int modelCol = jTable.convertColumnIndexToModel(col);
        textField.setText(model.getHeaderValue(modelCol));

        final Column column = model.getColumn(modelCol);
        textField.setHorizontalAlignment(column.getType().getAlignment());

        Component defaultHeader = defaultTableCellRenderer.getTableCellRendererComponent(jTable, o, selected, hasFocus, row, col);
        // Re-adds the delegate component only when it differs from the one already embedded. A
        // delegate that returns the same component each time therefore causes no removeAll/add on
        // every render.
        if (defaultRowHeaderPanel.getComponentCount() == 0 || defaultRowHeaderPanel.getComponent(0) != defaultHeader) {
            defaultRowHeaderPanel.removeAll();
            defaultRowHeaderPanel.add(defaultHeader, BorderLayout.CENTER);
        }
        currentColumnSelected = jTable.isColumnSelected(col);

        return panel;
    }
}

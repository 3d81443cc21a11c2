/*
 * Builds a header cell as a stacked component: the cell made by a wrapped default renderer on top,
 * and a text field beneath showing the model's header value for that column. The same panel and
 * text field are reused for every cell, so each render call overwrites what the previous call set.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.util.HtmlColor;

public class RowHeaderRenderer implements TableCellRenderer {
    private TableCellRenderer defaultTableCellRenderer;
    private TimeSeriesInfoModel model;

    private JPanel panel = new JPanel();
    private JPanel defaultRowHeaderPanel = new JPanel();
    private JTextField textField = new JTextField();

    /**
     * Both arguments are required and a null one throws IllegalArgumentException; the layout is
     * built only once, here.
     */
    public RowHeaderRenderer(final TableCellRenderer defaultTableCellRenderer, final TimeSeriesInfoModel model) {
        if (defaultTableCellRenderer == null) throw new IllegalArgumentException("defaultTableCellRenderer == null");
        if (model == null) throw new IllegalArgumentException("model == null");

        this.defaultTableCellRenderer = defaultTableCellRenderer;
        this.model = model;

        panel.setLayout(new BorderLayout());
        defaultRowHeaderPanel.setLayout(new BorderLayout());
        panel.add(defaultRowHeaderPanel, BorderLayout.NORTH);
        panel.add(textField, BorderLayout.CENTER);

        textField.setBackground(HtmlColor.CORNSILK2); // beige
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus,
                                                   final int row, final int column) {
        // Converting to the model index keeps values attached to moved columns, e.g. model column
        // 2 dragged to view position 0 still shows value 2.
        textField.setText(model.getHeaderValue(table.convertColumnIndexToModel(column)));
        // Clearing first stops the shared panel from accumulating components from earlier calls.
        defaultRowHeaderPanel.removeAll();
        defaultRowHeaderPanel.add(defaultTableCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column),
                                  BorderLayout.CENTER);
        return panel;
    }
}

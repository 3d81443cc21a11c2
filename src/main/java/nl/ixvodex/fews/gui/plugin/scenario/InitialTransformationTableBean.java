/*
 * Panel that shows initial transformations in a scrolled JTable backed by
 * InitialTransformationTableModel. The constructor only attaches a TableCheckBoxMouseListener.
 * init must run before addRow, because init creates the model that addRow uses. init builds the
 * model from the data set, lays out the scroll pane, sizes columns from headers and sample values,
 * and installs one WhatIfScenarioTableCellRenderer on all columns.
 */
package nl.ixvodex.fews.gui.plugin.scenario;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;

public final class InitialTransformationTableBean extends JPanel {
    /**
     * Sample values used only to measure column widths. They are aligned by index with the model's
     * five columns, so this array must have at least as many entries as the model has columns.
     */
    private static final Object[] initialValues = new Object[]
            {
                    "extremelylongVariableNameinfactverylong",
                    "longLocationName",
                    "multiplication",
                    20,
                    Boolean.TRUE
            };

    private final JScrollPane tableScrollPane = new JScrollPane();
    private final JTable table = new JTable();
    private final TableCheckBoxMouseListener tableCheckBoxMouseListener = new TableCheckBoxMouseListener(table);
    /**
     * Null until init runs; addRow before init fails on it.
     */
    private InitialTransformationTableModel initialTransformationTableModel;

    public InitialTransformationTableBean() {
        table.addMouseListener(tableCheckBoxMouseListener);
    }

    public void init(WhatIfScenarioDataSet whatIfScenarioDataSet) {
        // Throws IllegalArgumentException when the data set is null, before any layout happens.
        initialTransformationTableModel = new InitialTransformationTableModel(whatIfScenarioDataSet);
        table.setModel(initialTransformationTableModel);
        tableScrollPane.getViewport().add(table, null);

        setLayout(new BorderLayout());
        add(tableScrollPane, BorderLayout.CENTER);

        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(true);
        table.setVisible(true);
        // Runs after setModel so column count, headers and column classes come from the new model.
        initColumnSizes(table);

        WhatIfScenarioTableCellRenderer cellRenderer = new WhatIfScenarioTableCellRenderer(new JTextField(), whatIfScenarioDataSet);
        // One renderer instance replaces the per-class defaults on every column.
        for (int i = 0; i < table.getColumnCount(); ++i) {
            table.getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
        }
        initialTransformationTableModel.fireTableDataChanged();
    }

    private void initColumnSizes(JTable table) { // set the size of the columns according to its content.
        TableModel tableModel = table.getModel();
        TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
        TableColumnModel tableColumnModel = table.getColumnModel();
        for (int i = 0; i < tableModel.getColumnCount(); ++i) {
            TableColumn column = tableColumnModel.getColumn(i);
            // Each column gets the wider of its header and its sample value. The sample is
            // rendered with the default renderer for the model's column class. For example, a
            // 90-pixel header and a 140-pixel sample give 140. getColumnClass reads row 0 of the
            // model, which resets its currentRow to 0.
            int width = Math.max(
                    headerRenderer.getTableCellRendererComponent(null, column.getHeaderValue(), false, false, 0, 0).getPreferredSize().width,
                    table.getDefaultRenderer(tableModel.getColumnClass(i))
                            .getTableCellRendererComponent(table, initialValues[i], false, false, 0, i).getPreferredSize().width
            );
            column.setPreferredWidth(width);
        }
    }

    public void addRow() {
        // Grows the model's row count by one.
        initialTransformationTableModel.addRow();
    }
}

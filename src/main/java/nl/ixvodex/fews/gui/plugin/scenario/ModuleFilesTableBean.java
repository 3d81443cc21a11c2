/*
 * Panel that shows a scenario's module files in a scrolled JTable backed by ModuleFilesTableModel.
 * The constructor only attaches a TableCheckBoxMouseListener. init must run before addRow, since
 * init creates the model. init passes the file list and the data set's status to the model, lays
 * out the scroll pane, sizes columns from headers and sample values, and installs one
 * WhatIfScenarioTableCellRenderer built from the data set on all columns.
 */
package nl.ixvodex.fews.gui.plugin.scenario;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioModuleFile;

public final class ModuleFilesTableBean extends JPanel {
    /**
     * Width samples aligned by index with the model's three columns; the version sample is the
     * localized "Version" text.
     */
    private static final Object[] longValues =
            new Object[]{"longFileFileName",
                    WhatIfScenarioDialog.getLanguage().getString("Global.Version"),
                    Boolean.TRUE};
    private final JScrollPane tableScrollPane = new JScrollPane();
    private final JTable table = new JTable();

    private final TableCheckBoxMouseListener tableCheckBoxMouseListener = new TableCheckBoxMouseListener(table);

    /**
     * Null until init runs; addRow before init fails on it.
     */
    private ModuleFilesTableModel moduleFilesTableModel;

    public ModuleFilesTableBean() {
        table.addMouseListener(tableCheckBoxMouseListener);
    }

    public void init(WhatIfScenarioDataSet dataSet, ArrayList<WhatIfScenarioModuleFile> moduleFileList) {
        // The status is read once here; the model keeps that string and never consults the data
        // set again.
        moduleFilesTableModel = new ModuleFilesTableModel(moduleFileList, dataSet.getStatus());
        table.setModel(moduleFilesTableModel);
        tableScrollPane.getViewport().add(table, null);

        setLayout(new BorderLayout());
        add(tableScrollPane, BorderLayout.CENTER);

        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(true);
        table.setVisible(true);
        // Sizing comes after setModel so it measures this model's headers and column classes.
        initColumnSizes(table);

        // set renderer
        WhatIfScenarioTableCellRenderer cellRenderer = new WhatIfScenarioTableCellRenderer(new JTextField(), dataSet);
        // A single renderer instance serves every column.
        for (int i = 0; i < table.getColumnCount(); ++i) {
            table.getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
        }
        moduleFilesTableModel.fireTableDataChanged();
    }

    private void initColumnSizes(JTable table) { // set the size of the columns according to its content.
        TableModel tableModel = table.getModel();
        TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
        TableColumnModel tableColumnModel = table.getColumnModel();
        for (int i = 0; i < tableModel.getColumnCount(); ++i) {
            TableColumn column = tableColumnModel.getColumn(i);
            // Each column gets the wider of its header and its sample value, for example 60 pixels
            // for "File" against 120 for "longFileFileName" gives 120. Reading the column class
            // moves the model's currentRow to 0.
            int width = Math.max(
                    headerRenderer.getTableCellRendererComponent(null, column.getHeaderValue(), false, false, 0, 0).getPreferredSize().width,
                    table.getDefaultRenderer(tableModel.getColumnClass(i))
                            .getTableCellRendererComponent(table, longValues[i], false, false, 0, i).getPreferredSize().width
            );
            column.setPreferredWidth(width);
        }
    }

    public void addRow() {
        // Grows the model's row count by one.
        moduleFilesTableModel.addRow();
    }
}

/*
 * Swing panel that shows a what-if scenario data set in a four-column table and hands back the
 * edited set. init must run before getUpdatedDataSet: it builds the model, wraps the table in a
 * scroll pane, and installs a combo box of operator names on the third column and a number editor
 * plus decimal renderer on the last. Edits go through the model, whose data set getUpdatedDataSet
 * returns.
 */
package nl.ixvodex.fews.gui.plugin.lookupscenario;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;

public class LookupTableBean extends JPanel {

    /**
     * Upper bound passed to the number editor for the change column.
     */
    private static final double MAX_TABLE_VALUE = 10000000000.0;

    /**
     * Sample cell contents, one per model column, used only to estimate preferred widths; it must
     * have an entry for every column index of the model.
     */
    private static final Object[] LONG_VALUES = { "longVariableName",
        "longParameterName", "multiplication", 20 };


    private LookupTableModel lookupTableModel;
    private final JScrollPane tableScrollPane = new JScrollPane();
    private final JTable table = new JTable();

    public void init(WhatIfScenarioDataSet dataSet) {
        // init table
        lookupTableModel = new LookupTableModel(dataSet);
        table.removeAll();
        table.setModel(lookupTableModel);
        tableScrollPane.getViewport().add(table, null);
        super.setLayout(new BorderLayout());
        super.add(tableScrollPane, BorderLayout.CENTER);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(true);
        table.setVisible(true);
        // init cellrenderers and editors
        final LookupCellRenderer renderer = new LookupCellRenderer();
        TableColumn column;
        // All columns except the last get the editable-aware text renderer; the last is given the
        // decimal renderer further down.
        for (int i = 0; i < table.getColumnCount()-1; i++) {
            column = table.getColumnModel().getColumn(i);
            column.setCellRenderer(renderer);
            column.sizeWidthToFit();
        }
        final NumberEditor editor = new NumberEditor("0.000##", MAX_TABLE_VALUE);
        editor.setTableCellEditorFont(getFont());
        table.getColumnModel().getColumn(table.getColumnCount() - 1).setCellEditor(editor);
        // Sets preferred widths after the sizeWidthToFit calls above, so these estimates replace
        // them for the first three columns; the last column is fitted again below.
        initColumnSizes(table);
        // Column 2 holds the operator; its editor is a combo box listing every operator name.
        setUpChangeColumn(table.getColumnModel().getColumn(2));
        LookupFloatCellRenderer floatCellRenderer = new LookupFloatCellRenderer();
        TableColumn col = table.getColumnModel().getColumn(table.getColumnCount() - 1);
        col.setCellRenderer(floatCellRenderer);
        col.sizeWidthToFit();
        // Notifies listeners so the table repaints with the new model data.
        lookupTableModel.fireTableDataChanged();
    }

    private void setUpChangeColumn(TableColumn column) {
        // Set up the editor for the operator column.
        final JComboBox scenarioComboBox = new JComboBox();
        for (int i = 0; i < WhatIfScenarioUtil.getNumberOfOperators(); i++)
            scenarioComboBox.addItem(WhatIfScenarioUtil.getOperatorName(i));
        column.setCellEditor(new DefaultCellEditor(scenarioComboBox));
    }

    private void initColumnSizes(JTable table) {
        LookupTableModel model = (LookupTableModel) table.getModel();
        Component comp = null;
        int headerWidth = 0;
        int cellWidth = 0;
        Object[] longValues = LONG_VALUES;
        TableCellRenderer headerRenderer = table.getTableHeader()
                .getDefaultRenderer();

        for (int i = 0; i < model.getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);

            // Width is the larger of the header and a sample value drawn by the table's default
            // renderer for the column class; a 60 px header and a 110 px sample give 110.
            comp = headerRenderer.getTableCellRendererComponent(null, column
                    .getHeaderValue(), false, false, 0, 0);
            headerWidth = comp.getPreferredSize().width;

            comp = table.getDefaultRenderer(model.getColumnClass(i))
                    .getTableCellRendererComponent(table, longValues[i],
                            false, false, 0, i);
            cellWidth = comp.getPreferredSize().width;

            column.setPreferredWidth(Math.max(headerWidth, cellWidth));
        }
    }

    public WhatIfScenarioDataSet getUpdatedDataSet() {
        return lookupTableModel.getUpdatedDataSet();
    }
}

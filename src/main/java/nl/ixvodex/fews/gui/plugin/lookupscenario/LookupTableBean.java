/*
 * Shows a what-if scenario dataset as an editable Swing table inside a scroll pane and hands back
 * the edited data. init wraps the dataset in a LookupTableModel and then sets renderers, editors
 * and widths column by column. The last column takes numeric input and column 2 takes an operator
 * chosen from a combo box. getUpdatedDataSet reads back through that same model, so init must run
 * first.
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

    private final static double MAX_TABLE_VALUE = 10000000000.0;// Max value allowed in table
    /**
     * Sample cell contents, one per column by index, used only to estimate column widths; a model
     * with more than four columns would index past this array.
     */
    private final static Object[] LONG_VALUES = { "longVariableName", "longParameterName", "multiplication", new
            Integer(20) };

    final private JScrollPane tableScrollPane; // Scroll pane containing the transformations table
    final private JTable table; // Transformations table
    /**
     * Created by init and null until then, so getUpdatedDataSet called before init throws a
     * NullPointerException.
     */
    private LookupTableModel lupmodel;

    public LookupTableBean() {
        super();
        tableScrollPane = new JScrollPane();
        table = new JTable();
    }

    // Initialise the table panel with the given dataset
    public void init(WhatIfScenarioDataSet whatIfScenarioDataSet) {
        lupmodel = new LookupTableModel(whatIfScenarioDataSet);// table
        table.removeAll();
        table.setModel(lupmodel);
        tableScrollPane.getViewport().add(table, null);
        setLayout(new BorderLayout());
        add(tableScrollPane, BorderLayout.CENTER);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(true);
        table.setVisible(true);
        LookupCellRenderer cellRenderer = new LookupCellRenderer();
        // Every column except the last gets the shared plain renderer; the last column gets its
        // own renderer further down.
        for (int j = 0; j < table.getColumnCount() - 1; j++) {
            TableColumn column = table.getColumnModel().getColumn(j);
            column.setCellRenderer(cellRenderer);
            column.sizeWidthToFit();
        }
        // add editor to the change value column
        NumberEditor valueEditor = new NumberEditor("0.000##", MAX_TABLE_VALUE);
        valueEditor.setTableCellEditorFont(getFont());
        TableColumn column = table.getColumnModel().getColumn(table.getColumnCount() - 1);
        column.setCellEditor(valueEditor);
        // Sets preferred widths from the headers and sample values, replacing those set by
        // sizeWidthToFit above.
        initColumnSizes(table);
        // Column 2 is taken as the operator column, so the model needs at least three columns.
        TableColumn changeColumn = table.getColumnModel().getColumn(2);
        setUpChangeColumn(changeColumn);
        LookupFloatCellRenderer floatCellRenderer = new LookupFloatCellRenderer();
        column = table.getColumnModel().getColumn(table.getColumnCount() - 1);
        column.setCellRenderer(floatCellRenderer);
        column.sizeWidthToFit();
        // Tells the table's listeners that all rows may have changed, so the table redraws with
        // the new renderers and editors.
        lupmodel.fireTableDataChanged();
    }

    // setup type of operator selectable in combobox
    private void setUpChangeColumn(TableColumn changeColumn) {
        JComboBox<String> comboBox = new JComboBox<String>();
        // Operator names are added in index order, from 0 to getNumberOfOperators() minus one.
        for (int i = 0; i < WhatIfScenarioUtil.getNumberOfOperators(); i++)
            comboBox.addItem(WhatIfScenarioUtil.getOperatorName(i));

        changeColumn.setCellEditor(new DefaultCellEditor(comboBox));
    }

    // initialise size of the table columns.
    private void initColumnSizes(JTable table) {

        LookupTableModel model = (LookupTableModel) table.getModel();
        TableColumn column = null;
        Component comp = null;
        int headerWidth = 0;
        int cellWidth = 0;
        Object[] longValues = LookupTableBean.LONG_VALUES;
        TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
        for (int i = 0; i < model.getColumnCount(); i++) {
            column = table.getColumnModel().getColumn(i);

            // The header renderer is called without a table, so only the header text is measured.
            comp = headerRenderer.getTableCellRendererComponent(null, column.getHeaderValue(), false, false, 0, 0);
            headerWidth = comp.getPreferredSize().width;

            // Renders the sample value with the default renderer for the column's class to measure
            // its width.
            comp = table.getDefaultRenderer(model.getColumnClass(i)).getTableCellRendererComponent(table,
                    longValues[i], false, false, 0, i);
            cellWidth = comp.getPreferredSize().width;

            // Takes the wider of header and sample; for example, a header 60 pixels wide and a
            // sample 110 pixels wide give 110.
            column.setPreferredWidth(Math.max(headerWidth, cellWidth));
        }
    }

    public WhatIfScenarioDataSet getUpdatedDataSet() {
        return lupmodel.getUpdatedDataSet();
    }
}

package nl.ixvodex.fews.gui.plugin.scenario;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;

/**
 * Panel showing the typical profiles of a what-if data set, one row each, with a variable, a
 * location, a view button and an include checkbox.
 */
public final class WhatIfTypicalProfileTableBean extends JPanel {
    //Sample cell values used to size the columns:
    private static final Object[] LONG_VALUES =
            {"extremelylongVariableNameinfactverylong",
                    "longLocationName",
                    WhatIfScenarioDialog.getLanguage().getString("Global.ViewProfile"),
                    true
            };
    private final JScrollPane tableScrollPane = new JScrollPane();
    private final JTable table = new JTable();
    /**
     * The mouse listeners are added once here rather than in init, so calling init again does not
     * register them twice.
     */
    private final TableButtonMouseListener tableButtonMouseListener = new TableButtonMouseListener(table);
    private final TableCheckBoxMouseListener tableCheckBoxMouseListener = new TableCheckBoxMouseListener(table);
    private WhatIfTypicalProfileTableModel typicalProfileTableModel;

    public WhatIfTypicalProfileTableBean() {
        table.addMouseListener(tableButtonMouseListener);
        table.addMouseListener(tableCheckBoxMouseListener);
    }

    /**
     * Initialises the table with the given data set.
     *
     * @param dataSet                       - dataset containing information for the table
     * @throws IllegalArgumentException - if dataset is null.
     */
    public void init(WhatIfScenarioDataSet dataSet) {
        // A new model replaces any previous one, and listeners added to the old model through
        // addActionListener are not carried over. addRow and addActionListener need init to have
        // run first.
        typicalProfileTableModel = new WhatIfTypicalProfileTableModel(dataSet);
        table.setModel(typicalProfileTableModel);
        tableScrollPane.getViewport().add(table, null);
        this.setLayout(new BorderLayout());
        this.add(tableScrollPane, BorderLayout.CENTER);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(true);
        table.setVisible(true);
        //set the size of columns to something more appropriate
        initColumnSizes(table);
        //set the render for all columns:
        WhatIfScenarioTableCellRenderer renderer = new WhatIfScenarioTableCellRenderer(new JTextField(), dataSet);
        // One renderer instance is shared by all columns. It is set after initColumnSizes, so the
        // sizes come from the table's default renderers.
        for (int i = 0; i < table.getColumnCount(); i++)
            table.getColumnModel().getColumn(i).setCellRenderer(renderer);
        typicalProfileTableModel.fireTableDataChanged();
    }

    /**
     * Initialise column sizes.
     * Each column gets the larger of the header width and the width of a sample cell value.
     *
     * @param table - the table
     */
    private void initColumnSizes(JTable table) {
        TableModel model = table.getModel();
        TableColumn column;
        Component comp;
        int headerWidth;
        int cellWidth;
        TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
        TableColumnModel tCM = table.getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            column = tCM.getColumn(i);
            comp = headerRenderer.getTableCellRendererComponent(null, column.getHeaderValue(), false, false, 0, 0);
            headerWidth = comp.getPreferredSize().width;
            // LONG_VALUES[i] is the sample for column i, so it needs at least as many entries as
            // the model has columns. The default renderer is chosen by column class, which the
            // model derives from row 0.
            comp = table.getDefaultRenderer(model.getColumnClass(i)).getTableCellRendererComponent(table, LONG_VALUES[i], false, false, 0, i);
            cellWidth = comp.getPreferredSize().width;
            column.setPreferredWidth(Math.max(headerWidth, cellWidth));
        }
    }

    /**
     * Add a row to the table.
     */
    public void addRow() {
        typicalProfileTableModel.addRow();
    }

    /**
     * Add an action listener.
     */
    public void addActionListener(WhatIfDisplayEventListener l) {
        typicalProfileTableModel.addActionListener(l);
    }
}

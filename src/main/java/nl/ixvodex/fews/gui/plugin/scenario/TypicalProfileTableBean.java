/*
 * Swing panel that shows the typical-profile table of a what-if scenario in a scroll pane. The
 * constructor attaches the button and checkbox mouse listeners to the table. init must run before
 * addRow or addActionListener, because it creates the model those methods delegate to. init sets
 * the model, lays out the table, sizes the columns from sample values and installs one shared
 * what-if cell renderer on every column.
 */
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

import nl.ixvodex.fews.util.swing.DisplayEventListener;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;

public final class TypicalProfileTableBean extends JPanel {
	
	/**
	 * One sample value per column, in column order; initColumnSizes indexes it by column, so it
	 * must have as many entries as the model has columns.
	 */
	private static final Object[] LONG_VALUES = {"extremelylongVariableNameinfactverylong",
		"longLocationName", WhatIfScenarioDialog.getLanguage().getString("Global.ViewProfile"), Boolean.TRUE};
	
	private final JScrollPane tableScrollPane = new JScrollPane();
	private final JTable table = new JTable();
	private final TableButtonMouseListener tableButtonMouseListener = new TableButtonMouseListener(table);
	private final TableCheckBoxMouseListener tableCheckBoxMouseListener = new TableCheckBoxMouseListener(table);
	private TypicalProfileTableModel typicalProfileTableModel;
	
	public TypicalProfileTableBean() {
		// The listeners are added once here rather than in init.
		table.addMouseListener(tableButtonMouseListener);
		table.addMouseListener( tableCheckBoxMouseListener);
	}
	
	public void init(WhatIfScenarioDataSet dataSet) {
		typicalProfileTableModel = new TypicalProfileTableModel(dataSet);
		table.setModel(typicalProfileTableModel);
		
		tableScrollPane.getViewport().add(table, null);
		this.setLayout(new BorderLayout());
		add(tableScrollPane, BorderLayout.CENTER);
		
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(true);
		table.setVisible(true);
		// Columns are measured before the custom renderer is installed, so widths come from the
		// table's default renderers.
		initColumnSizes(table);
		final WhatIfScenarioTableCellRenderer textCellRenderer = new WhatIfScenarioTableCellRenderer(new JTextField(), dataSet);
		for (int i=0; i<table.getColumnCount(); i++) {
		    final TableColumn column = table.getColumnModel().getColumn(i);
		    column.setCellRenderer(textCellRenderer);
		}
		
		// Fired after the setup so the table reads every cell again.
		typicalProfileTableModel.fireTableDataChanged();
	}
	// Size each column to fit the wider of its header and a long sample value
    private void initColumnSizes(JTable table) {
        TableModel model = table.getModel();
        TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
        TableColumnModel columnModel = table.getColumnModel();

        for (int column = 0; column < model.getColumnCount(); column++) {
            TableColumn tc = columnModel.getColumn(column);
            Component comp = headerRenderer.getTableCellRendererComponent(null, tc.getHeaderValue(),
                    false, false, 0, 0);
            int headerWidth = comp.getPreferredSize().width;

            // The renderer is chosen from the model's column class, which comes from row 0's
            // value.
            comp = table.getDefaultRenderer(model.getColumnClass(column)).
                    getTableCellRendererComponent(table, LONG_VALUES[column],
                            false, false, 0, column);
            int cellWidth = comp.getPreferredSize().width;

            // For example, a header 80 pixels wide and a sample 200 pixels wide give a preferred
            // width of 200.
            tc.setPreferredWidth(Math.max(headerWidth, cellWidth));
        }
    }
    
    public void addRow() {
    	// The model is null until init has run, so calling this earlier throws
    	// NullPointerException.
    	typicalProfileTableModel.addRow();
    }
    
    public void addActionListener(final DisplayEventListener listener) {
    	// Listeners are registered on the current model, so a later init replaces the model and
    	// drops them.
    	typicalProfileTableModel.addActionListener(listener);
    }
}

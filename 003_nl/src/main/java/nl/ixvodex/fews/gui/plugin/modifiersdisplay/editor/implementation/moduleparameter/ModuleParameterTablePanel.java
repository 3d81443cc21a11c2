/*
 * Swing editor panel that shows one table-valued module parameter side by side: a read-only
 * original copy, a modified copy, and a column of buttons that change the priority of the selected
 * modified rows. The parameter id comes from setModifierBaseComplexType and must be set before
 * setOriginalParameters or setModifier look the table up. setParameters parses the XML twice: one
 * model stays as the baseline for isEdited, and getEditorResult writes the edited rows into the
 * other and serializes it back to XML. Both tables use ModuleParameterTableModel with the
 * row-number column hidden, and a renderer that colours cells by editability and column type.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.castor.PriorityModifierComplexType;
import nl.ixvodex.fews.castor.pi.GlobalTableComplexType;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayParameterModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.ModelParameterEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ModifierBaseComplexTypeConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.ParameterEditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.ParametersModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.castoreditor.GlobalTableComplexTypeTableModel;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.SpringUtilities;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.VerticalAlignment;

public class ModuleParameterTablePanel extends 
	ModelParameterEditor implements ModifierBaseComplexTypeConsumer<PriorityModifierComplexType>{

	private JTable originalTable = null; 
	private JTable modifiedTable = null; 
	private final JButton upButton = new JButton("+");
	private final JButton downButton = new JButton("-");
	private final JButton moveAfterButton = new JButton("Set Prio");
	private final JButton sortPrioButton = new JButton("Sort");
	/**
	 * Id of the parameter edited here; null until setModifierBaseComplexType is called.
	 */
	private String tableId = null; 
	/**
	 * Longest text in column 1 of the first table loaded, counted in characters; 0 means it has
	 * not been measured yet.
	 */
	private int columnWidth = 0; 
	
	/**
	 * Baseline parsed from the same XML as modifiedParameters; only isEdited reads it.
	 */
	private ParametersModel originalModifiedParameters = null; 
	/**
	 * Working copy; getEditorResult writes the modified rows into it.
	 */
	private ParametersModel modifiedParameters = null; 
	
	public ModuleParameterTablePanel() {
		init();
	}

	@Override
	public void setModifierBaseComplexType(PriorityModifierComplexType modifierBaseComplexType) {
		tableId = modifierBaseComplexType.getModuleParameterId();
	}
	
	@Override
	public void run() {	/* Do nothing */  }


	@Override
	public void setEditorType(ModifierType modifierType) {
		super.setEditorType(modifierType);
	}

	@Override
	public void setParameters(String parameterXmlFileContent) {
		// The XML is parsed twice so that writing rows into the working copy's table object leaves
		// the baseline untouched; the IOException is rethrown unchecked.
		try {
			modifiedParameters = new PiModuleParameters(parameterXmlFileContent);
			originalModifiedParameters = new PiModuleParameters(parameterXmlFileContent);
		} 
		catch (IOException e) {	throw new RuntimeException(e.getMessage(), e); }
	}

	@Override
	public void setOriginalParameters(String parameterXmlFileContent) {
		ParametersModel pi_params = null;
		try { pi_params = new PiModuleParameters(parameterXmlFileContent); }
		catch (IOException e) {	throw new RuntimeException(e.getMessage(), e); }
		// A missing or non-table parameter gives null, and the original table then keeps its
		// previous model.
		GlobalTableComplexType table = getGlobalTableComplexType(pi_params, tableId);
		DefaultTableModel tb_model = getTableModel(table);
		if(tb_model != null) {
			originalTable.setDefaultRenderer(Object.class, 
				new ModuleParameterTableCellRenderer(false, GlobalTableComplexTypeTableModel.getColumnClasses(table, tb_model.getColumnCount())));
			originalTable.setModel(tb_model);
			setTableColumnsWidth(originalTable.getColumnModel());
		}
	}

	@Override
	public void setModifier(DisplayParameterModifier modifier) {
		// For a new modifier both models are rebuilt from the working copy's current XML, so the
		// baseline used by isEdited matches what is shown.
		if(modifier.isNewModifier()) setParameters(modifiedParameters.getXml());
		GlobalTableComplexType table = getGlobalTableComplexType(modifiedParameters, tableId);
		DefaultTableModel tb_model = getTableModel(table);
		if(tb_model != null) { 
			modifiedTable.setDefaultRenderer(Object.class, 
					new ModuleParameterTableCellRenderer(true, GlobalTableComplexTypeTableModel.getColumnClasses(table, tb_model.getColumnCount())));
			modifiedTable.setModel(tb_model);
			setTableColumnsWidth(modifiedTable.getColumnModel());
			// Selecting row 0 gives the priority buttons a target at once.
			if(tb_model.getRowCount() > 0)
				modifiedTable.setRowSelectionInterval(0, 0);
			// Set Prio and Sort stay disabled until a modified table has been loaded.
			moveAfterButton.setEnabled(true);
			sortPrioButton.setEnabled(true);
		}
	}
	
	@Override
	public boolean isEdited() {
		if(originalModifiedParameters == null) return false;
		GlobalTableComplexType table = getGlobalTableComplexType(originalModifiedParameters, tableId);
		// Compares the baseline table data with the modified model's data; getData includes the
		// row-number column, which tableChanged does not compare.
		return tableChanged(GlobalTableComplexTypeTableModel.getData(table), ((ModuleParameterTableModel) modifiedTable.getModel()).getData());
	}

	@Override
	public ParameterEditorResults getEditorResult() {
		GlobalTableComplexType table = getGlobalTableComplexType(modifiedParameters, tableId);
		// An empty modified table yields no result rather than an empty table.
		if(modifiedTable.getModel().getRowCount() < 1) return null;
		table.setRow(GlobalTableComplexTypeTableModel.createRows(((ModuleParameterTableModel) modifiedTable.getModel()).getData()));
		int tbIndex = getParameterIndex(modifiedParameters, tableId);
		modifiedParameters.setParameterValue(tbIndex, table);
		return new ParameterEditorResults(modifiedParameters.getXml());
	}
	
	private void init() {
		// The original parameter table 
		originalTable = new JTable();
		originalTable.setDragEnabled(true);
		originalTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		// add the components to a scroller in panel
		JPanel tb_panel = createContentPanel("Original");
		JScrollPane tb_scrollPanel = new JScrollPane();
		tb_panel.add(tb_scrollPanel, BorderLayout.CENTER);
		tb_scrollPanel.getViewport().add(originalTable, null);
		
		// The modified parameter table 
		modifiedTable = new JTable();
		modifiedTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        // add the components to a scroller in panel
        JPanel modified_panel = createContentPanel("Modified");
        JScrollPane modifiedScrollPanel = new JScrollPane();
        modified_panel.add(modifiedScrollPanel, BorderLayout.CENTER);
        modifiedScrollPanel.getViewport().add(modifiedTable, null);
        
        // The buttons panel 
        JPanel button_panel = new JPanel(new SpringLayout());
        Font font = upButton.getFont();
        // A scaled bold 16 point font makes the single-character + and - labels readable.
        font = SwingUtils.getScaledFont(new Font(font.getName(), Font.BOLD, 16));
        upButton.setFont(font); 
        upButton.setFocusPainted(false);
        downButton.setFont(font);
        downButton.setFocusPainted(false);
        upButton.setToolTipText("Increase priority");
        downButton.setToolTipText("Decrease priority");
        button_panel.add(upButton);
        button_panel.add(downButton);
        button_panel.add(moveAfterButton);
        button_panel.add(sortPrioButton);
        // Lays the four buttons out as 4 rows by 1 column, with initial offset 20 by 40 and 20
        // pixels of padding.
        SpringUtilities.makeCompactGrid(button_panel, 4, 1, 20, 40, 20, 20);
        moveAfterButton.setEnabled(false);
        sortPrioButton.setEnabled(false);
        
        // add listeners
        upButton.addActionListener(upActionListener);
        downButton.addActionListener(downActionListener);
        moveAfterButton.addActionListener(moveAfterListener);
        sortPrioButton.addActionListener(sortPrioListener);
        
        // build the final panel (layout) 
        this.setLayout(new SpringLayout());
        this.add(tb_panel);
        this.add(modified_panel);
        this.add(button_panel);
		// Original table, modified table and buttons in one row of three cells.
		SpringUtilities.makeCompactGrid(this, 1, 3, 10, 10, 10, 10);
	}
	
	private static JPanel createContentPanel(final String title) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel(title,JLabel.CENTER), BorderLayout.NORTH);
        return panel;
    }
	
	private DefaultTableModel getTableModel(final GlobalTableComplexType table){
		if(table == null) return null;
		int colCount = GlobalTableComplexTypeTableModel.getColumnsCount(table);
		String[] colNames = GlobalTableComplexTypeTableModel.getColumnNames(table, colCount);
		String[][] tbData = GlobalTableComplexTypeTableModel.getData(table, colCount);
		// Measured only once, so both tables use the width of whichever loads first; if every
		// column 1 text is empty it stays 0 and the next load measures again.
		if(columnWidth < 1) columnWidth = getColumnWidth(tbData);
		ModuleParameterTableModel tbModel = new ModuleParameterTableModel(tbData, colNames);
		// With row numbers hidden, view column 0 is array column 1.
		tbModel.showRowNumberColumn(false);
		return tbModel;
	}
	
	private static GlobalTableComplexType getGlobalTableComplexType(final ParametersModel pi_module_params,
			final String tbId) {
		// An unknown id returns null without a message; a known id whose value is null or not a
		// table shows a dialog and then returns null.
		final int tbIndex = getParameterIndex(pi_module_params, tbId);
		if (tbIndex == -1) return null;
		final Object val = pi_module_params.getParameterValue(tbIndex);
		if (val == null) {
			JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), "Parameter '" + tbId + "' is not found !", "",
					JOptionPane.OK_OPTION);
			return null;
		}
		else if (!(val instanceof GlobalTableComplexType)) {
			JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), "Parameter '" + tbId + "' is not a table !", "",
					JOptionPane.OK_OPTION);
			return null;
		}
		return (GlobalTableComplexType) val;
	}

    private static int getParameterIndex(final ParametersModel pi_module_params, final String tbId) {
		// Returns the index of the first parameter whose id equals tbId, or -1 when none does.
		final int tbParamCount = pi_module_params.parameterCount();
        for (int i = 0; i < tbParamCount; i++) {
            if (pi_module_params.getParameterId(i).equals(tbId)) return i;
        }
		return -1; 
	}
    
    private final ActionListener upActionListener = e -> {
    	int[] selectedIndices = modifiedTable.getSelectedRows();
		if(selectedIndices.length == 0) return;
		// The selection mode is single interval, so the first and last selected indices bound one
		// contiguous block.
		int fromRow = selectedIndices[0];
		int toRow = selectedIndices[selectedIndices.length-1];
		((ModuleParameterTableModel) modifiedTable.getModel())
			.adjustPriority(fromRow, toRow, 1);
		// The table's full data-changed event clears the selection, so after scrolling around the
		// row above the block the same block is selected again.
		JTableUtils.scrollRowToVisible(modifiedTable, fromRow -1, 0, VerticalAlignment.CENTER);
		modifiedTable.setRowSelectionInterval(fromRow, toRow);
	};
	
	/**
	 * Same as the up listener with step -1; if any selected row is at priority 1 the model leaves
	 * the whole block unchanged.
	 */
	private final ActionListener downActionListener = e -> {
		int[] selectedIndices = modifiedTable.getSelectedRows();
		if(selectedIndices.length == 0) return;
		int fromRow = selectedIndices[0];
		int toRow =  selectedIndices[selectedIndices.length-1];
		((ModuleParameterTableModel) modifiedTable.getModel())
			.adjustPriority(fromRow,toRow, -1);
		JTableUtils.scrollRowToVisible(modifiedTable, fromRow -1, 0, VerticalAlignment.CENTER);
		modifiedTable.setRowSelectionInterval(fromRow, toRow);
	};
	
	/**
	 * Sorts both models so the original and modified views list rows in the same priority order;
	 * both tables must hold a ModuleParameterTableModel.
	 */
	private final ActionListener sortPrioListener = e -> {
		((ModuleParameterTableModel) originalTable.getModel()).sortPrio();
		((ModuleParameterTableModel) modifiedTable.getModel()).sortPrio();
	};
	
	private final ActionListener moveAfterListener = e -> {
		int[] selectedIndices = modifiedTable.getSelectedRows();
		if(selectedIndices.length == 0) return;
		int fromRow = selectedIndices[0];
		int toRow =  selectedIndices[selectedIndices.length-1];
		// The dialog is prefilled with 1; cancelling returns null and nothing changes.
		String input = JOptionPane.showInputDialog(getRootPane(), "Set priority of all selected rows to: (value should be 1 or higher)",1);
		if(input == null) return;
		// Non-numeric input becomes -1, which setPriority ignores like any value below 1, so "abc"
		// or "0" leaves the rows as they are.
		int prio = parseInteger(input);
		((ModuleParameterTableModel) modifiedTable.getModel())
			.setPriority(fromRow, toRow, prio);
		JTableUtils.scrollRowToVisible(modifiedTable, fromRow -1, 0, VerticalAlignment.CENTER);
		modifiedTable.setRowSelectionInterval(fromRow, toRow);
	};
	
	/**
	 * Returns -1 when the text is not a whole number; "2.5" also gives -1 because parseInt accepts
	 * only integers.
	 */
	private static int parseInteger(final String input){
		int val = -1; 
		try { val = Integer.parseInt(input); } 
		catch (NumberFormatException e) { /* ignore  */ }
		return val;
	}
	
	/**
	 * Reports a change when the row counts differ, a row's length differs, or any cell from column
	 * 1 onward differs; column 0 is never compared.
	 */
	private static boolean tableChanged(final String[][] tbData, final String[][] tb_mod){
		if(tbData.length != tb_mod.length) return true;
		for(int row = 0; row < tbData.length; row++){
			String[] mrow = tbData[row];
			String[] modrow = tb_mod[row];
			if(mrow.length != modrow.length) return true;
			for(int col = 1; col < mrow.length; col++)
				if(!mrow[col].equals(modrow[col])) return true;
		}
		return false;
	}

	/**
	 * Longest string length in column 1 over all rows, 0 for a table with no rows.
	 */
	private static int getColumnWidth(final String[][] table) {
		int maxSize = 0; 
		
		for(String[] row : table){
			int len = row[1].length();
			if(len > maxSize) maxSize = len; 
		}
		
		return maxSize;
	}
	
	
	/**
	 * With more than two columns, column 0 is capped at 50 pixels and the next two get the
	 * preferred widths; otherwise the first two do. With columnWidth 20, the wide column gets 80
	 * and the narrow one 5.
	 */
	private void setTableColumnsWidth(TableColumnModel tbModel){
		int col = 0;
		TableColumn specColumn = tbModel.getColumn(col);
		if(tbModel.getColumnCount() > 2){
			specColumn.setMaxWidth(50);
			col ++;
		}
		tbModel.getColumn(col++).setPreferredWidth(columnWidth * 4);
		tbModel.getColumn(col++).setPreferredWidth(columnWidth / 4);
	}
	
	/**
	 * Column 0 of a table with more than two columns is always drawn with the non-editable
	 * background and centred. Other cells get a background chosen by the editable flag, and an
	 * alignment or a check box chosen by their column class.
	 */
	static class ModuleParameterTableCellRenderer extends DefaultTableCellRenderer {
		
		private final JCheckBox checkBox = new JCheckBox();
		private final boolean editable;
		private final Class[] columnClasses; 
	
		public ModuleParameterTableCellRenderer(boolean editable, Class[] columnTypes) {
			this.editable = editable;
			this.columnClasses = columnTypes;
		}

		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value,
				final boolean isSelected, final boolean hasFocus, final int row, final int column) {
			if(column == 0 && table.getColumnCount() > 2){
				setBackground(PredefinedColor.TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor());
				setHorizontalAlignment(SwingConstants.CENTER);
				// Passes column 0 explicitly, as this branch only runs for that column.
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, 0);
			}	
			final Color bg = editable ? PredefinedColor.TABLE_CELL_EDITABLE_BACKGROUND.getColor()
					: PredefinedColor.TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor();
			// One check box is reused for every Boolean cell; Boolean.parseBoolean shows any text
			// other than "true" (in any case) as unchecked.
			if (columnClasses[column] == Boolean.class) {
				checkBox.setSelected(Boolean.parseBoolean(value.toString()));
				checkBox.setBackground(bg);
				checkBox.setHorizontalAlignment(SwingConstants.CENTER);
				return checkBox;
			}
			else {
				// String columns align left and all other classes align right.
				setHorizontalAlignment(columnClasses[column] == String.class ? SwingConstants.LEFT : SwingConstants.RIGHT);
				setBackground(bg);
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			}
		}
	}

}

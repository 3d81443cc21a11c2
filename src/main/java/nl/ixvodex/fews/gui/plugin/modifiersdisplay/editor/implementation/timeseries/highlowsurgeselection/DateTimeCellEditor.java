/*
 * Table cell editor that switches between two components by row: a centred single-line text field
 * and a line-wrapping text area, both with the given font and border. getTableCellEditorComponent
 * records the row and loads the cell value into the matching component. getCellEditorValue then
 * reads from that same component, so each read belongs to the most recent edit.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.highlowsurgeselection;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.swing.SwingUtils;

public class DateTimeCellEditor extends DefaultCellEditor {

	private final JTextField editorTextField = new JTextField();
	private final JTextArea textArea = new JTextArea();
	/**
	 * Row of the most recent edit. It starts at 0, so the text area is read if no edit has begun.
	 */
	private int lastRow = 0;
	@Override
	public Object getCellEditorValue() {
		// odd rows are edited in the single-line field, even rows in the text area
		if(lastRow % 2 > 0){
			return editorTextField.getText();
		}
		return textArea.getText();
	}

	public DateTimeCellEditor(final Font font) {
		// DefaultCellEditor needs a component here, but this one is never shown, because
		// getTableCellEditorComponent returns one of the two fields above.
		super(new JTextField());
		editorTextField.setFont(font);
		editorTextField.setHorizontalAlignment(SwingConstants.CENTER);
		editorTextField.setBorder(new TableValueCellBorder(PredefinedColor.TEXT_BORDER.getColor()));
		SwingUtils.fixDecimalKey(editorTextField);
		textArea.setLineWrap(true);
		textArea.setFont(font);
		textArea.setBorder(new TableValueCellBorder(PredefinedColor.TEXT_BORDER.getColor()));
		SwingUtils.fixDecimalKey(textArea);
		// Editing starts on a single click instead of the double click DefaultCellEditor uses for
		// text fields.
		setClickCountToStart(1);
	}


	@Override
	public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
		super.getTableCellEditorComponent(table, value, isSelected, row, column);
		lastRow = row;
		if(row % 2 > 0){
			// String.valueOf turns a null cell value into the text "null".
			editorTextField.setText(String.valueOf(value));
			return editorTextField;
		}
		textArea.setText(String.valueOf(value));
		return textArea;
	}
}

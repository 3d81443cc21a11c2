/*
 * Edits string parameter values: a TextEditor dialog opens on the current value and, when
 * editable, its result is copied into the inherited text field.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.texteditor.TextEditor;

public class TextCellEditor extends ParameterCellEditor {

	@Override
	protected void edit() {
		TextEditor editor = new TextEditor(null, "Text Editor", true, editable);
		editor.setSize(400, 400);
		editor.setValue(getValue());
		editor.setVisible(true);
		if (editable) txtField.setText((String)editor.getValue());
		editor.dispose();
		Runtime.getRuntime().gc();
	}

	@Override
	protected String getText(final Object o) {
		return (String) o;
	}
	
	@Override
	public Object getValue() {
		// Text typed into the field is stored before the stored value is returned.
		setValue(txtField.getText());
		return super.getValue();
	}
}

/*
 * Cell editor for text parameters that opens a TextEditor dialog for longer text. Edited text is
 * copied back only when the editor is editable.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.texteditor.TextEditor;

public class TextCellEditor extends ParameterCellEditor {

    public TextCellEditor() {
    }

    @Override
    protected void edit() {
        final TextEditor editor = new TextEditor(null, "Text Editor", true, editable);
        editor.setSize(400, 400);
        editor.setValue(getValue());
        editor.setVisible(true);
        if (editable) {
            txtField.setText((String) editor.getValue());
        }
        editor.dispose();

        Runtime.getRuntime().gc();
    }

    @Override
    protected String getText(Object value) {
        return (String) value;
    }

    /**
     * Copies the field's current text into the value first, so typed text is returned even without
     * the dialog.
     */
    @Override
    public Object getValue() {
        setValue(txtField.getText());
        return super.getValue();
    }
}

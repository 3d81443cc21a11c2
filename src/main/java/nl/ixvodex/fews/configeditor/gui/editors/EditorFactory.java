/*
 * Creates String and Double editors, each already holding the given initial value, and returns
 * them only through the Editor interface.
 */
package nl.ixvodex.fews.configeditor.gui.editors;

public class EditorFactory {

    public static Editor<String> getStringEditor(final String initialValue) {
        final StringEditor stringEditor = new StringEditor();
        stringEditor.setEditorValue(initialValue);
        return stringEditor;
    }

    public static Editor<Double> getDoubleEditor(final Double initialValue) {
        final DoubleEditor doubleEditor = new DoubleEditor();
        doubleEditor.setEditorValue(initialValue);
        return doubleEditor;
    }
}

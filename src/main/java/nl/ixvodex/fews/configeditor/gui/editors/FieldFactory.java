/*
 * Builds String and Double fields by pairing a new JLabel holding the text with an editor from
 * EditorFactory preset to the initial value; the private constructor blocks instantiation.
 */
package nl.ixvodex.fews.configeditor.gui.editors;

import javax.swing.JLabel;

public class FieldFactory {

    private FieldFactory() {
    }

    public static Field<String> getStringField(final String label, final String initialValue) {
        return new Field<String>(new JLabel(label), EditorFactory.getStringEditor(initialValue));
    }

    public static Field<Double> getDoubleField(final String label, final Double initialValue) {
        return new Field<Double>(new JLabel(label), EditorFactory.getDoubleEditor(initialValue));
    }
}

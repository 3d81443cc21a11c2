/*
 * Pairs a label component with an editor so forms can place the two together.
 */
package nl.ixvodex.fews.configeditor.gui.editors;

import java.awt.Component;
import java.awt.Dimension;

public class Field<T> {

    private Component label;
    private Editor<T> editor;

    public Field(final Component label, final Editor<T> editor) {
        this.label = label;
        this.editor = editor;
    }

    public Component getLabelComponent() {
        return label;
    }

    public Editor<T> getEditor() {
        return editor;
    }

    public void setEditorWidth(final int width) {
        final Component component = getEditor().getComponent();
        // Only the width is replaced; the height stays the editor's current preferred height, and
        // the result is then fixed as its preferred size.
        Dimension dimension = component.getPreferredSize();
        dimension.width = width;
        component.setPreferredSize(dimension);
    }
}

// Stand-in for com.l2fprod.common.beans.editor.DoublePropertyEditor (l2fprod-common, not served by
// a registry): a number editor for Double values.
package com.l2fprod.common.beans.editor;

public class DoublePropertyEditor extends NumberPropertyEditor {
    public DoublePropertyEditor() {
        super(Double.class);
    }
}

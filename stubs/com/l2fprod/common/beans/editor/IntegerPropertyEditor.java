// Stand-in for com.l2fprod.common.beans.editor.IntegerPropertyEditor (l2fprod-common, not served by
// a registry): a number editor for Integer values.
package com.l2fprod.common.beans.editor;

public class IntegerPropertyEditor extends NumberPropertyEditor {
    public IntegerPropertyEditor() {
        super(Integer.class);
    }
}

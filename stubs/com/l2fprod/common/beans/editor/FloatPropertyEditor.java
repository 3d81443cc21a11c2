// Stand-in for com.l2fprod.common.beans.editor.FloatPropertyEditor (l2fprod-common, not served by
// a registry): a number editor for Float values.
package com.l2fprod.common.beans.editor;

public class FloatPropertyEditor extends NumberPropertyEditor {
    public FloatPropertyEditor() {
        super(Float.class);
    }
}

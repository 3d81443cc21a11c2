// Stand-in for com.l2fprod.common.beans.editor.NumberPropertyEditor (l2fprod-common, not served by
// a registry): edits a number of one type in a text field; the value is the text converted to that
// type, an unreadable text leaves the last value.
package com.l2fprod.common.beans.editor;

import javax.swing.JTextField;

public class NumberPropertyEditor extends AbstractPropertyEditor {
    private final Class<? extends Number> type;
    private Object lastValue;

    public NumberPropertyEditor(Class<? extends Number> type) {
        this.type = type;
        editor = new JTextField();
    }

    public Object getValue() {
        String text = ((JTextField) editor).getText().trim();
        try {
            if (type == Double.class) return Double.valueOf(text);
            if (type == Float.class) return Float.valueOf(text);
            if (type == Integer.class) return Integer.valueOf(text);
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return lastValue;
        }
    }

    public void setValue(Object value) {
        lastValue = value;
        ((JTextField) editor).setText(value == null ? "" : value.toString());
    }
}

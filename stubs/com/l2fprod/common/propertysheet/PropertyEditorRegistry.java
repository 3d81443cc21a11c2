// Stand-in for com.l2fprod.common.propertysheet.PropertyEditorRegistry (l2fprod-common, not served
// by a registry): the property editor a property sheet uses for a value type.
package com.l2fprod.common.propertysheet;

import java.beans.PropertyEditor;
import java.util.HashMap;
import java.util.Map;

public class PropertyEditorRegistry {
    private final Map<Class, PropertyEditor> editors = new HashMap<Class, PropertyEditor>();

    public void registerEditor(Class type, PropertyEditor editor) {
        editors.put(type, editor);
    }

    public void unregisterEditor(Class type) {
        editors.remove(type);
    }

    /** The editor of the type or of its nearest registered superclass; null when none. */
    public PropertyEditor getEditor(Class type) {
        for (Class c = type; c != null; c = c.getSuperclass()) {
            PropertyEditor editor = editors.get(c);
            if (editor != null) return editor;
        }
        return null;
    }
}

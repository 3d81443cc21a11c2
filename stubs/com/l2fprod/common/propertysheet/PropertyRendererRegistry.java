// Stand-in for com.l2fprod.common.propertysheet.PropertyRendererRegistry (l2fprod-common, not
// served by a registry): the cell renderer a property sheet uses for a value type.
package com.l2fprod.common.propertysheet;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableCellRenderer;

public class PropertyRendererRegistry {
    private final Map<Class, TableCellRenderer> renderers = new HashMap<Class, TableCellRenderer>();

    public void registerRenderer(Class type, TableCellRenderer renderer) {
        renderers.put(type, renderer);
    }

    public void unregisterRenderer(Class type) {
        renderers.remove(type);
    }

    /** The renderer of the type or of its nearest registered superclass; null when none. */
    public TableCellRenderer getRenderer(Class type) {
        for (Class c = type; c != null; c = c.getSuperclass()) {
            TableCellRenderer renderer = renderers.get(c);
            if (renderer != null) return renderer;
        }
        return null;
    }
}

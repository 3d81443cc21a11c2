// Stand-in for com.l2fprod.common.propertysheet.PropertySheetTable (l2fprod-common, not served by
// a registry): the table of a property sheet panel; a value cell uses the renderer and editor
// registered for the property's type, category rows are bold.
package com.l2fprod.common.propertysheet;

import java.awt.Component;
import java.awt.Font;
import java.beans.PropertyEditor;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * In column 1, a property row gets its type's registered renderer, else JTable's default for that
 * type; a registered editor is wrapped only if it supports a custom editor. Rows with no property
 * render bold.
 */
public class PropertySheetTable extends JTable {
    private PropertySheetPanel sheet;

    void setSheet(PropertySheetPanel sheet) {
        this.sheet = sheet;
    }

    public TableCellRenderer getCellRenderer(int row, int column) {
        Property property = sheet == null ? null : sheet.getPropertyAt(row);
        if (column == 1 && property != null) {
            TableCellRenderer renderer = sheet.getRendererRegistry().getRenderer(property.getType());
            if (renderer != null) return renderer;
            if (property.getType() != null) return getDefaultRenderer(property.getType());
        }
        return super.getCellRenderer(row, column);
    }

    public TableCellEditor getCellEditor(int row, int column) {
        Property property = sheet == null ? null : sheet.getPropertyAt(row);
        if (column == 1 && property != null) {
            PropertyEditor editor = sheet.getEditorRegistry().getEditor(property.getType());
            if (editor != null && editor.supportsCustomEditor()) return new PropertySheetPanel.PropertyCellEditor(editor);
            if (property.getType() != null) return getDefaultEditor(property.getType());
        }
        return super.getCellEditor(row, column);
    }

    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        if (sheet != null && sheet.getPropertyAt(row) == null) c.setFont(c.getFont().deriveFont(Font.BOLD));
        return c;
    }
}

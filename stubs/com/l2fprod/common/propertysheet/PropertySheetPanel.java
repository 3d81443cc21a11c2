// Stand-in for com.l2fprod.common.propertysheet.PropertySheetPanel (l2fprod-common, not served by
// a registry): a two-column table of properties (name, value), flat and sorted by name or grouped
// under their categories, with a toolbar to switch between the two and the selected property's
// description below. Values use the renderers and editors registered for their type (see PropertySheetTable).
package com.l2fprod.common.propertysheet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyEditor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Rebuilds its rows from a copy of the properties whenever setMode or setProperties is called. The
 * flat view lists all properties sorted by display name. The category view gives one header row
 * per category, in order of first appearance, followed by that category's properties sorted by
 * display name; a null category shows as an empty header. Only value cells of editable property
 * rows can be edited, and selecting a row shows its display name and short description below the
 * table.
 */
public class PropertySheetPanel extends JPanel {
    public static final int VIEW_AS_FLAT_LIST = 0;
    public static final int VIEW_AS_CATEGORIES = 1;

    private final PropertyRendererRegistry rendererRegistry = new PropertyRendererRegistry();
    private final PropertyEditorRegistry editorRegistry = new PropertyEditorRegistry();
    private final JToolBar toolBar = new JToolBar();
    private final JToggleButton categoriesButton = new JToggleButton("Categories");
    private final JToggleButton sortedButton = new JToggleButton("A-Z");
    private final JTextArea description = new JTextArea(3, 20);
    private final JScrollPane descriptionScrollPane = new JScrollPane(description);
    private final SheetModel model = new SheetModel();
    private final PropertySheetTable table;
    private Property[] properties = new Property[0];
    private int mode = VIEW_AS_FLAT_LIST;

    public PropertySheetPanel() {
        this(new PropertySheetTable());
    }

    public PropertySheetPanel(PropertySheetTable table) {
        super(new BorderLayout());
        this.table = table;
        table.setSheet(this);
        table.setModel(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(e -> showDescription());
        categoriesButton.addActionListener(e -> setMode(VIEW_AS_CATEGORIES));
        sortedButton.addActionListener(e -> setMode(VIEW_AS_FLAT_LIST));
        toolBar.setFloatable(false);
        toolBar.add(categoriesButton);
        toolBar.add(sortedButton);
        description.setEditable(false);
        description.setLineWrap(true);
        description.setWrapStyleWord(true);
        add(toolBar, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(descriptionScrollPane, BorderLayout.SOUTH);
        setMode(VIEW_AS_FLAT_LIST);
    }

    public void setMode(int mode) {
        this.mode = mode;
        categoriesButton.setSelected(mode == VIEW_AS_CATEGORIES);
        sortedButton.setSelected(mode != VIEW_AS_CATEGORIES);
        model.rebuild();
    }

    public int getMode() {
        return mode;
    }

    public void setToolBarVisible(boolean visible) {
        toolBar.setVisible(visible);
    }

    public void setDescriptionVisible(boolean visible) {
        descriptionScrollPane.setVisible(visible);
    }

    public void setProperties(Property[] properties) {
        this.properties = properties == null ? new Property[0] : properties.clone();
        model.rebuild();
    }

    public Property[] getProperties() {
        return properties.clone();
    }

    public PropertyRendererRegistry getRendererFactory() {
        return rendererRegistry;
    }

    public PropertyEditorRegistry getEditorFactory() {
        return editorRegistry;
    }

    // (PropertySheetTable) the property shown in a row, null for a category row
    Property getPropertyAt(int row) {
        return model.getProperty(row);
    }

    PropertyRendererRegistry getRendererRegistry() {
        return rendererRegistry;
    }

    PropertyEditorRegistry getEditorRegistry() {
        return editorRegistry;
    }

    private void showDescription() {
        int row = table.getSelectedRow();
        Property property = row < 0 ? null : model.getProperty(row);
        description.setText(property == null ? "" : property.getDisplayName()
                + (property.getShortDescription() == null ? "" : "\n" + property.getShortDescription()));
    }

    /** Rows are category headers (a String) or properties. */
    private class SheetModel extends AbstractTableModel {
        private final List<Object> rows = new ArrayList<Object>();

        void rebuild() {
            rows.clear();
            Property[] sorted = properties.clone();
            Arrays.sort(sorted, Comparator.comparing(p -> String.valueOf(p.getDisplayName())));
            if (mode == VIEW_AS_CATEGORIES) {
                Map<String, List<Property>> byCategory = new LinkedHashMap<String, List<Property>>();
                for (Property p : properties) byCategory.computeIfAbsent(p.getCategory() == null ? "" : p.getCategory(), k -> new ArrayList<Property>());
                for (Property p : sorted) byCategory.get(p.getCategory() == null ? "" : p.getCategory()).add(p);
                for (Map.Entry<String, List<Property>> entry : byCategory.entrySet()) {
                    rows.add(entry.getKey());
                    rows.addAll(entry.getValue());
                }
            } else {
                rows.addAll(Arrays.asList(sorted));
            }
            fireTableDataChanged();
        }

        Property getProperty(int row) {
            Object o = rows.get(row);
            return o instanceof Property ? (Property) o : null;
        }

        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int column) {
            return column == 0 ? "Property" : "Value";
        }

        public Object getValueAt(int row, int column) {
            Property property = getProperty(row);
            if (property == null) return column == 0 ? rows.get(row) : null;
            return column == 0 ? property.getDisplayName() : property.getValue();
        }

        public boolean isCellEditable(int row, int column) {
            Property property = getProperty(row);
            return column == 1 && property != null && property.isEditable();
        }

        public void setValueAt(Object value, int row, int column) {
            Property property = getProperty(row);
            if (column == 1 && property != null) {
                property.setValue(value);
                fireTableCellUpdated(row, column);
            }
        }
    }

    /** Edits a cell with the custom component of a registered property editor. */
    static class PropertyCellEditor extends AbstractCellEditor implements TableCellEditor {
        private final PropertyEditor editor;

        PropertyCellEditor(PropertyEditor editor) {
            this.editor = editor;
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            editor.setValue(value);
            return editor.getCustomEditor();
        }

        public Object getCellEditorValue() {
            return editor.getValue();
        }
    }
}

/*
 * Paints annotation table cells. Column 0 shows a non-interactive row of edit, copy and delete
 * icons matching the user's permissions, and every other column is shown as a label. Long values
 * are turned into text with the configured date format and strings are used as they are, with the
 * text also set as the tooltip. Backgrounds mark columns with active filter values first, then
 * selected rows, otherwise the table background. The working buttons come from
 * AnnotationTableCellEditor; these only look like them.
 */
package nl.ixvodex.fews.gui.plugin.annotationsdisplay;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.ObjectUtils;

public class AnnotationTableCellRenderer extends DefaultTableCellRenderer {
    private final BufferedImageIcon editIcon;
    private final BufferedImageIcon copyIcon;
    private final BufferedImageIcon deleteIcon;
    /**
     * Indexed by model column; an empty array for a column means no filter is active on it.
     */
    private final Object[][] filterValuesPerColumn;
    private final boolean hasCreatePermission;
    private final boolean hasDeletePermission;
    private final boolean hasEditPermission;
    private FastDateFormat dateFormat;

    public AnnotationTableCellRenderer(final Object[][] filterValues, final boolean hasCreatePermission, final boolean hasDeletePermission, final boolean hasEditPermission, final FastDateFormat dateFormat) {
        this.filterValuesPerColumn = (Object[][]) ObjectUtils.unsafe(filterValues);
        this.hasCreatePermission = hasCreatePermission;
        this.hasDeletePermission = hasDeletePermission;
        this.hasEditPermission = hasEditPermission;
        this.dateFormat = dateFormat;
        editIcon = IconUtils.getIcon(getClass(), "icons", "edit.png");
        copyIcon = IconUtils.getIcon(getClass(), "icons", "copy.png");
        deleteIcon = IconUtils.getIcon(getClass(), "icons", "delete.png");
    }


    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        // The superclass component is the fallback for values that are neither String nor Long,
        // such as the null start and end times.
        final Component tableCellRendererComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (column > 0) {
            final Component valueComponent = getValueComponent(value, tableCellRendererComponent);
            valueComponent.setBackground(getBackgroundColor(table, row, column));
            return valueComponent;
        }

        // A fresh panel with the same permission-based layout as the editor, so the cell looks the
        // same before and after a click starts editing.
        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        if (hasEditPermission) {
            final JButton button = new JButton(editIcon);
            panel.add(button, BorderLayout.WEST);
        }
        if (hasCreatePermission) {
            final JButton button = new JButton(copyIcon);
            panel.add(button, BorderLayout.CENTER);
        }
        if (hasDeletePermission) {
            final JButton button = new JButton(deleteIcon);
            panel.add(button, BorderLayout.EAST);
        }

        return panel;
    }

    private Component getValueComponent(final Object value, final Component component) {
        if (value instanceof String || value instanceof Long) {
            // Long values come from the time columns and are formatted as dates. The label is made
            // opaque so the background set by the caller actually paints.
            final String text = value instanceof Long ? dateFormat.format(((Long)value).longValue()) : (String) value;
            final JLabel label = new JLabel(text);
            label.setOpaque(true);
            label.setToolTipText(text);
            return label;
        }
        return component;
    }

    private Color getBackgroundColor(final JTable table, final int row, final int column) {
        // The view column is converted to a model index before the filter lookup, so moved columns
        // keep the highlight on the right data. A filtered column wins over row selection.
        if (isColumnFiltered(table.convertColumnIndexToModel(column))) {
            return PredefinedColor.TIME_SERIES_FILTERED_BACKGROUND.getColor();
        } else if (IntArrayUtils.contains(table.getSelectionModel().getSelectedIndices(), row)) {
            return PredefinedColor.TIME_SERIES_SELECTED_BACKGROUND.getColor();
        } else {
            return table.getBackground();
        }
    }

    public boolean isColumnFiltered(final int columnIndex) {
        // columnIndex must be within the filter array, so the array needs an entry for every model
        // column.
        return filterValuesPerColumn[columnIndex].length > 0;
    }
}

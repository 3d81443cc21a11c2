/*
 * Paints cells of the annotation table. The first column shows the same permission-dependent edit,
 * copy and delete buttons as the cell editor, but with no listeners, since a renderer only draws
 * and clicks reach the editor. Other columns are drawn as labels, with Long values formatted as
 * dates, and get a background that marks filtered columns first and selected rows second.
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
     * One array of filter values per model column; a non-empty array means that column is
     * filtered, and there must be an entry for every model column.
     */
    private final Object[][] filterValuesPerColumn;
    private final boolean hasCreatePermission;
    private final boolean hasDeletePermission;
    private final boolean hasEditPermission;
    private FastDateFormat dateFormat;

    public AnnotationTableCellRenderer(Object[][] filterValuesPerColumn, boolean hasCreatePermission, boolean hasDeletePermission, boolean hasEditPermission, FastDateFormat dateFormat){
        super();
        this.filterValuesPerColumn = ObjectUtils.unsafe(filterValuesPerColumn);
        this.hasCreatePermission = hasCreatePermission;
        this.hasDeletePermission = hasDeletePermission;
        this.hasEditPermission = hasEditPermission;
        this.dateFormat = dateFormat;

        editIcon = IconUtils.toBufferedImageIcon(IconUtils.getIcon(getClass(), "icons", "edit.png"));
        copyIcon = IconUtils.toBufferedImageIcon(IconUtils.getIcon(getClass(), "icons", "copy.png"));
        deleteIcon = IconUtils.toBufferedImageIcon(IconUtils.getIcon(getClass(), "icons", "delete.png"));
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        final Component rendererComponent =
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Value columns get a label and a background chosen per cell; only the action column falls
        // through to the button panel.
        if (column > 0) {
            final Component valueComponent = getValueComponent(value, rendererComponent);
            valueComponent.setBackground(getBackgroundColor(table, row, column));
            return valueComponent;
        }

        //This part is needed to add some button always displayed in table and allowing interaction
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        if (hasEditPermission) {
            JButton button = new JButton(editIcon);
            button.setBorder(null);
            panel.add(button, BorderLayout.WEST);
        }

        if (hasCreatePermission) {
            JButton button = new JButton(copyIcon);
            button.setBorder(null);
            panel.add(button, BorderLayout.CENTER);
        }
        if (hasDeletePermission) {
            JButton button = new JButton(deleteIcon);
            button.setBorder(null);
            panel.add(button, BorderLayout.EAST);
        }
        return panel;
    }

    private Component getValueComponent(Object value, Component rendererComponent) {

        if (!(value instanceof String || value instanceof Long)) {
            // Other types, including the null shown for open start or end times, keep the default
            // renderer's component, which still receives the background colour.
            return rendererComponent;
        }

        // Long cells hold times and are shown through the date format; strings are used as they
        // are.
        final String label = value instanceof Long ? dateFormat.format((Long) value) : (String) value;

        final JLabel component = new JLabel(label);
        component.setOpaque(true);
        // The tooltip repeats the full label, so text cut off by a narrow column can still be
        // read.
        component.setToolTipText(label);
        return component;
    }

    private Color getBackgroundColor(JTable table, int row, int column) {
        // The filter array is indexed by model column, so the view index is converted first in
        // case columns were moved; a filtered column keeps its colour even on selected rows.
        if (isColumnFiltered(table.convertColumnIndexToModel(column))) {
            return PredefinedColor.TIME_SERIES_FILTERED_BACKGROUND.getColor();
        } else if (IntArrayUtils.contains(table.getSelectionModel().getSelectedIndices(), row)) {
            return PredefinedColor.TIME_SERIES_SELECTED_BACKGROUND.getColor();
        } else {
            return table.getBackground();
        }
    }

    public boolean isColumnFiltered(int column) {
        return filterValuesPerColumn[column].length > 0;
    }
}

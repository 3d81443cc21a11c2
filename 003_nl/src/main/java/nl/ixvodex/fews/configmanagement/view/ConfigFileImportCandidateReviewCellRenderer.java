/*
 * Renders cells of an import-candidate review table, painting a whole row yellow with black text
 * when its candidate reports that a newer version exists. Rendering is delegated to a wrapped
 * renderer when one is given, otherwise to the inherited one, and the colors are adjusted
 * afterwards.
 */
package nl.ixvodex.fews.configmanagement.view;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.configmanagement.fileimport.ConfigFileImportCandidate;

public final class ConfigFileImportCandidateReviewCellRenderer extends DefaultTableCellRenderer {

    private final DefaultTableCellRenderer defaultTableCellRenderer;

    public ConfigFileImportCandidateReviewCellRenderer() {
        this.defaultTableCellRenderer = null;
    }

    public ConfigFileImportCandidateReviewCellRenderer(DefaultTableCellRenderer defaultTableCellRenderer) {
        this.defaultTableCellRenderer = defaultTableCellRenderer;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component component;
        // Without a wrapped renderer, this instance itself is the component that is returned and
        // recolored.
        if (defaultTableCellRenderer == null) component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        else component = defaultTableCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // The candidate is read by asking the table for column -1 of this row, not taken from the
        // cell value.
        ConfigFileImportCandidate candidate = (ConfigFileImportCandidate)table.getValueAt(row, -1);

        if (candidate.newerVersionExists()) {
            component.setForeground(Color.BLACK);
            component.setBackground(Color.YELLOW);
        } else if (!isSelected) {
            component.setBackground(Color.WHITE);
            component.setForeground(Color.BLACK);
        }

        return component;
    }
}

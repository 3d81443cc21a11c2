package nl.ixvodex.fews.gui.plugin.objectiveanalyzer;

import java.awt.Component;
import java.text.DateFormat;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * DateListCellRenderer formats times given as Long values for display in a list box.
 */

public class DateListCellRenderer extends JLabel implements ListCellRenderer {

    /**
     * Never null once constructed; the constructor rejects a null format.
     */
    private DateFormat dateFormat = null;

    private JLabel label = new JLabel();

    /**
     * Constructor
     *
     * @param dateFormat the date format to use.
     */
    public DateListCellRenderer(DateFormat dateFormat) {
        if (dateFormat == null) {
            throw new IllegalArgumentException("Argument 'dateFormat' is null.");
        }

        this.dateFormat = dateFormat;
        // Opaque so the selection and list backgrounds set below are actually painted.
        this.label.setOpaque(true);
    }

    /**
     * Return a component that has been configured to display the specified value.
     *
     * @param list         the  JList we are being painted for.
     * @param value        the value returned for the cell (the date).
     * @param index        the cell index.
     * @param isSelected   indicates whether the specified cell was selected.
     * @param cellHasFocus indicates whether the specified cell has the focus.
     * @return a component that has been configured to display the specified value.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Only Long values are formatted as times; null or any other type shows as an empty cell.
        if (value instanceof Long) {
            Long time = (Long) value;
            label.setText(dateFormat.format(time));
        } else {
            label.setText("");
        }

        if (isSelected) {
            label.setBackground(list.getSelectionBackground());
            label.setForeground(list.getSelectionForeground());
        } else {
            label.setBackground(list.getBackground());
            label.setForeground(list.getForeground());
        }

        // The same label instance is reconfigured and returned for every cell, so all of its state
        // is reset on each call.
        return label;
    }
}

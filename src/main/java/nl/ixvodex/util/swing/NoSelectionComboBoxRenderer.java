package nl.ixvodex.util.swing;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders the items of a combo box as usual, but shows the given text in the box itself while no
 * item is selected (index -1 and no value).
 */
public class NoSelectionComboBoxRenderer extends DefaultListCellRenderer {
    private final String noSelectionText;

    public NoSelectionComboBoxRenderer(String noSelectionText) {
        this.noSelectionText = noSelectionText;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if (index == -1 && value == null) value = noSelectionText;
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
}

/*
 * Extends a toolbar combo box with a multi-index selection kept alongside the normal single
 * selection; the underlying combo box holds only the first index. Each constructor installs a
 * FlatLaf combo UI whose popup is a MultiSelectionComboPopup. Calling setSelectedIndex drops the
 * multi-selection and returns to plain single-selection behaviour.
 */
package nl.ixvodex.fews.util.swing;

import com.formdev.flatlaf.ui.FlatComboBoxUI;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.plaf.basic.ComboPopup;

import nl.ixvodex.util.swing.JToolBarComboBox;

public class MultiSelectionComboBox<T> extends JToolBarComboBox<T> {
    /**
     * Null means single-selection mode; otherwise it holds the chosen indices, and the first entry
     * mirrors the base selection.
     */
    private int[] selectedIndices = null;
    private int visibleRowCount = 0;

    public MultiSelectionComboBox(final ComboBoxModel aModel) {
        super(aModel);
        super.setUI(new MultiSelectionComboBoxUI());
    }

    public MultiSelectionComboBox(final T[] items) {
        super(items);
        super.setUI(new MultiSelectionComboBoxUI());
    }

    public MultiSelectionComboBox(final Vector<T> items) {
        super(items);
        super.setUI(new MultiSelectionComboBoxUI());
    }

    public MultiSelectionComboBox() {
        super();
        super.setUI(new MultiSelectionComboBoxUI());
    }

    public void setVisibleRowCount(int visibleRowCount) {
        this.visibleRowCount = visibleRowCount;
    }

    public int getVisibleRowCount() {
        return visibleRowCount;
    }
    public void setSelectedIndices(int[] indices) {
        this.selectedIndices = indices;
        if (this.selectedIndices != null && this.selectedIndices.length > 0) {
            // Calls the base setter directly, because this class's setSelectedIndex would clear
            // the array just stored; an empty or null array deselects everything.
            super.setSelectedIndex(selectedIndices[0]); // in general control maintains single selection
        } else
            super.setSelectedIndex(-1);
    }

    public int[] getSelectedIndices() {
        if (selectedIndices == null) {
            // In single mode returns a one-element array, e.g. {-1} when nothing is selected.
            return new int[]{super.getSelectedIndex()};
        }
        return selectedIndices;
    }

    public Object[] getSelectedObjects() {
        if (selectedIndices == null) {
            return super.getSelectedObjects();
        }

        // Maps each stored index to its item; e.g. indices {2, 5} give the items at positions 2
        // and 5.
        Object[] selectedItems = new Object[selectedIndices.length];
        for (int i = 0; i < selectedItems.length; i++) {
            selectedItems[i] = getItemAt(selectedIndices[i]);
        }

        return selectedItems;
    }

    public void setSelectedIndex(int index) {
        selectedIndices = null; // remove any multi-selection
        super.setSelectedIndex(index);
    }

    class MultiSelectionComboBoxUI extends FlatComboBoxUI {
        protected ComboPopup createPopup() {
            return new MultiSelectionComboPopup(MultiSelectionComboBox.this);
        }
    }
}

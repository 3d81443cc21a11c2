/*
 * Edits pairing-status cells with a combo box over the given status values. Each edit builds a new
 * combo box, selects the cell's current value and ends editing on the combo's action event; the
 * table then reads the chosen item through getCellEditorValue. getCellEditorValue needs a prior
 * getTableCellEditorComponent call, because the combo box is only created there.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.forecasts;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;

/*
 * Table cell editor for pairing status column.
 */
public class FloodLocationForecastsTableCellEditor extends DefaultCellEditor {
    private JComboBox comboBox = null;
    private JCheckBox checkBox = null;
    private JTextField textField = null;
    private AttributeDef lastAttributeDef = null;
    private String[] pairingStatusValues = null;
    private boolean editable = false;

    /**
     * Returns edited attribute value.
     */
    public Object getCellEditorValue() {
        return comboBox.getSelectedItem();
    }

    /**
     * Constructor.
     *
     * @param pairingStatus the values for pairing status combo box
     */
    public FloodLocationForecastsTableCellEditor(boolean editable, String[] pairingStatus) {

        super(new JTextField());
        this.pairingStatusValues = pairingStatus;
        this.editable = editable;
    }

    /**
     * Sets table cell editor component.
     */
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row,
                                                 int column) {
        // A fresh combo box per edit keeps the previous edit's listener from firing on this one.
        comboBox = new JComboBox(pairingStatusValues);
        comboBox.setSelectedItem(value);
        comboBox.setEditable(editable);
        // Any action event, such as a selection or Enter in an editable combo, ends editing at
        // once.
        comboBox.addActionListener(actionEvent -> fireEditingStopped());
        return comboBox;
    }


}

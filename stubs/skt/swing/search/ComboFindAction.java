// Stands in for ComboFindAction of the skt.swing.search incremental search package (not served by
// a registry): finds a combo box item by the start of its text.
package skt.swing.search;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class ComboFindAction extends FindAction {

    public ComboFindAction(boolean ignoreCase) {
        super(ignoreCase);
    }

    public boolean find(JComponent component, String prefix) {
        JComboBox<?> comboBox = (JComboBox<?>) component;
        for (int i = 0, n = comboBox.getItemCount(); i < n; i++) {
            if (startsWith(comboBox.getItemAt(i), prefix)) {
                comboBox.setSelectedIndex(i);
                return true;
            }
        }
        return false;
    }
}

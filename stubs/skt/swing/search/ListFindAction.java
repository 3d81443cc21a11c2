// Stands in for ListFindAction of the skt.swing.search incremental search package (not served by a
// registry): selects the first list item whose text starts with the typed prefix.
package skt.swing.search;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;

public class ListFindAction extends FindAction {

    public ListFindAction(boolean ignoreCase) {
        super(ignoreCase);
    }

    public boolean find(JComponent component, String prefix) {
        JList<?> list = (JList<?>) component;
        ListModel<?> model = list.getModel();
        for (int i = 0, n = model.getSize(); i < n; i++) {
            if (startsWith(model.getElementAt(i), prefix)) {
                list.setSelectedIndex(i);
                list.ensureIndexIsVisible(i);
                return true;
            }
        }
        return false;
    }
}

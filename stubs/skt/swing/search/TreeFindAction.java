// Stands in for TreeFindAction of the skt.swing.search incremental search package (not served by a
// registry): selects the first visible tree row whose text starts with the typed prefix.
package skt.swing.search;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class TreeFindAction extends FindAction {

    public TreeFindAction(boolean ignoreCase) {
        super(ignoreCase);
    }

    public boolean find(JComponent component, String prefix) {
        JTree tree = (JTree) component;
        for (int row = 0, n = tree.getRowCount(); row < n; row++) {
            TreePath path = tree.getPathForRow(row);
            if (path != null && startsWith(path.getLastPathComponent(), prefix)) {
                tree.setSelectionRow(row);
                tree.scrollRowToVisible(row);
                return true;
            }
        }
        return false;
    }
}

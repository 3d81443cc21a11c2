package nl.ixvodex.util.swing.dropdownbutton;

import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

/**
 * The menu of a drop-down button. Items with a name are registered at the tool bar (through the
 * registrar), so their selection can be saved and restored by name like the tool bar buttons.
 */
public class DropDownButtonModel {

    /**
     * Where the model gets its icons and registers its named items.
     */
    public interface Host {
        Icon getIcon(String iconName);

        void registerName(String name, AbstractButton button);
    }

    private final JPopupMenu popupMenu = new JPopupMenu();
    private final Host host;
    private final Map<String, ButtonGroup> groups = new HashMap<String, ButtonGroup>();

    public DropDownButtonModel(Host host) {
        this.host = host;
    }

    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    /**
     * An item with a check mark that toggles on every click.
     */
    public JCheckBoxMenuItem addSelectableMenu(String iconName, String text, String keyStroke, ActionListener listener, boolean selected, String name) {
        JCheckBoxMenuItem res = new JCheckBoxMenuItem(text, selected);
        init(res, iconName, keyStroke, listener, name);
        return res;
    }

    public JMenuItem addNonSelectableMenu(String iconName, String text, String keyStroke, ActionListener listener) {
        JMenuItem res = new JMenuItem(text);
        init(res, iconName, keyStroke, listener, null);
        return res;
    }

    /**
     * Items with the same group name exclude each other.
     */
    public JRadioButtonMenuItem addRadioButtonMenuItem(String iconName, String text, String keyStroke, ActionListener listener, boolean selected,
                                                       String groupName, String name) {
        JRadioButtonMenuItem res = new JRadioButtonMenuItem(text, selected);
        groups.computeIfAbsent(groupName, k -> new ButtonGroup()).add(res);
        init(res, iconName, keyStroke, listener, name);
        return res;
    }

    public void addSeparator() {
        popupMenu.addSeparator();
    }

    private void init(JMenuItem item, String iconName, String keyStroke, ActionListener listener, String name) {
        if (iconName != null) item.setIcon(host.getIcon(iconName));
        if (keyStroke != null) item.setAccelerator(KeyStroke.getKeyStroke(keyStroke));
        if (listener != null) item.addActionListener(listener);
        popupMenu.add(item);
        if (name != null) host.registerName(name, item);
    }
}

/*
 * Extends JPopupMenu so its items can be reached from the keyboard: items get a running digit or
 * letter prefix that doubles as mnemonic, and item accelerators are bound on the invoker
 * component, so they work while the menu is closed. Every add overload ends in add(JMenuItem),
 * which numbers the item, binds its accelerator and adds it to the menu. The invoker must be set
 * before items with accelerators are added and before registerAsContextMenu or registerAsDebugMenu
 * is called, since all key bindings go to it and are skipped when it is not a JComponent. Items
 * are found again through the ActionListener they were added with, by get, toggle, isSelected and
 * setSelected.
 */
package nl.ixvodex.util.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class JPopupMenuPlus extends JPopupMenu {

    /**
     * Base for getIcon; setIconResource must set it before items with an icon name are added.
     */
    private Class iconResourceClass = null;
    private String iconDir = null;

    private boolean textPrefixedWithNumber = true;
    private int newNumber = 1;

    /**
     * Drawn in a fully transparent colour; items added without an icon name get it so their text
     * lines up with items that have icons.
     */
    private Icon dummyIcon = new BlankIcon(new Color(0, true), 16);
    /**
     * Where the menu opens, in invoker coordinates, when opened by key; set by setPopupLocation,
     * and the invoker's top-left corner by default.
     */
    private int popupX = 0;
    private int popupY = 0;

    private final ActionListener escapeActionListener = new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
            setVisible(false);
        }
    };

    private final ActionListener popupActionListener = new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
            showAsPopupMenu(popupX, popupY);
        }
    };

    private void showAsPopupMenu(int x, int y) {
        show(getInvoker(), x, y);
    }

    public JPopupMenuPlus() {
        // Escape hides the menu; this binding sits on the popup itself, for its window.
        registerKeyboardAction(
                escapeActionListener,
                KeyStroke.getKeyStroke("ESCAPE"),
                WHEN_IN_FOCUSED_WINDOW);
    }

    public void registerAsContextMenu() {
        if (!(getInvoker() instanceof JComponent)) return;
        // Shift F10 and the context menu key open the menu at popupX, popupY, bound with the
        // current global setting.
        registerKeyboardAction("shift F10",popupActionListener);
        registerKeyboardAction("CONTEXT_MENU",popupActionListener);

        getInvoker().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                // A right click opens the menu at the mouse point instead.
                if (event.getButton() == MouseEvent.BUTTON3)
                    showAsPopupMenu(event.getX(), event.getY());
            }
        });
    }

    public void registerAsDebugMenu() {
        // Bound for the whole window regardless of setGlobalKeyboardAccelerators.
        registerKeyboardAction(KeyStroke.getKeyStroke("F12"), popupActionListener, true);
    }

    public void unregisterAsDebugMenu() {
        if (getInvoker() instanceof JComponent)
            ((JComponent) getInvoker()).unregisterKeyboardAction(KeyStroke.getKeyStroke("F12"));
    }

    public void setIconResource(Class iconResourceClass,String dir) {
        this.iconResourceClass = iconResourceClass;
        this.iconDir = dir;
    }

    public JMenuItem add(String label,ActionListener listener) {
        return add(label,null,null,listener);
    }

    public JMenuItem add(String label, boolean checked, ActionListener listener) {
        // Items made here get no placeholder icon, unlike those from the overloads that take an
        // icon name.
        JMenuItem menuItem = new JCheckBoxMenuItem(label, checked);
        menuItem.addActionListener(listener);
        return add(menuItem);
    }

    public JMenuItem add(String label,String keyStroke,ActionListener listener) {
        return add(label,keyStroke,null,listener);
    }

    public JMenuItem add(String label,String keyStroke,boolean checked, ActionListener listener) {
        return add(label,keyStroke,null,checked,listener);
    }

    /**
     * A check box item with the key stroke of keyStrokeProvider as accelerator.
     */
    public JMenuItem add(String label, KeyStrokeProvider keyStrokeProvider, boolean checked, ActionListener listener) {
        final JMenuItem menuItem = new JCheckBoxMenuItem(label, checked);
        if (keyStrokeProvider != null) menuItem.setAccelerator(keyStrokeProvider.getKeyStroke());
        if (listener == null) throw new IllegalArgumentException("listener == null");
        menuItem.addActionListener(listener);
        return add(menuItem);
    }

    public JMenuItem add(String label,String keyStroke,String iconName,boolean checked,ActionListener listener) {
        return add(new JCheckBoxMenuItem(label,checked),keyStroke,iconName,listener);
    }

    public JMenuItem add(String label,String keyStroke,String iconName,ActionListener listener) {
        return add(new JMenuItem(label),keyStroke,iconName,listener);
    }

    public JMenuItem add(JMenuItem menuItem,String keyStroke,String iconName,ActionListener listener) {
        if (menuItem == null) throw new IllegalArgumentException("res == null");
        if (listener == null) throw new IllegalArgumentException("listener == null");
        // Accelerator and listener are set before add(menuItem) because
        // registerKeyboardAction(JMenuItem) binds only an item that already has an accelerator and
        // exactly one listener; an unparsable key stroke string gives a null accelerator and thus
        // no binding.
        if (keyStroke != null)
            menuItem.setAccelerator(KeyStroke.getKeyStroke(keyStroke));
        initIcon(iconName, menuItem);

        menuItem.addActionListener(listener);
        return add(menuItem);
    }


    public JMenuItem add(JMenuItem menuItem) {
        // Numbering runs before super.add, so the prefix is part of the text when the item is
        // first shown.
        prefixWithNumber(menuItem);
        registerKeyboardAction(menuItem);
        return super.add(menuItem);
    }

    private void initIcon(String iconName,JMenuItem res) {
        if (iconName==null) {
            res.setIcon(dummyIcon);
            res.setDisabledIcon(dummyIcon);
        } else {
            res.setIcon(getIcon(iconName));
        }
    }

    public ImageIcon getIcon(String iconName) {
        // For dir "icons" and name "open.png" the path is "icons/open.png", resolved by
        // Class.getResource relative to iconResourceClass.
        return new ImageIcon(iconResourceClass.getResource(iconDir + '/' + iconName));
    }

    private void registerKeyboardAction(JMenuItem menuItem) {
        if (menuItem.getAccelerator() == null) return;
        if (!(getInvoker() instanceof JComponent)) return;

        ActionListener[] actionListeners = menuItem.getActionListeners();
        // The only listener is bound; an item with none or with several gets no key binding.
        if (actionListeners != null && actionListeners.length == 1) {

            final ActionListener actionListener = actionListeners[0];
            registerKeyboardAction(menuItem.getAccelerator(), actionListener);
        }
    }

    private void registerKeyboardAction(String keyStroke,ActionListener actionListener) {
        registerKeyboardAction(KeyStroke.getKeyStroke(keyStroke),actionListener);
    }

    private void registerKeyboardAction(KeyStroke keyStroke,ActionListener actionListener) {
        registerKeyboardAction(keyStroke,actionListener,globalKeyboardAccelerators);
    }

    private boolean globalKeyboardAccelerators = false;

    /**
     * When true, the accelerators of items added afterwards fire anywhere in the window of the
     * invoker, not only while the invoker or one of its descendants has the focus.
     */
    public void setGlobalKeyboardAccelerators(boolean globalKeyboardAccelerators) {
        this.globalKeyboardAccelerators = globalKeyboardAccelerators;
    }

    private void registerKeyboardAction(KeyStroke keyStroke,ActionListener actionListener,boolean global) {
        if (!(getInvoker() instanceof JComponent)) return;
        JComponent component = (JComponent) getInvoker();
        // The stroke is cleared from the invoker and all its JComponent descendants first, so no
        // binding of a focused child takes the key before the invoker's binding does.
        unregisterKeyStrokeIncludingChildren(component, keyStroke);

        Action action = new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                actionListener.actionPerformed(e);
            }
        };
        // The listener itself is the action map key, so every key stroke bound for the same
        // listener shares one action entry.
        registerKeyboardAction(keyStroke, actionListener, component, action, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        registerKeyboardAction(keyStroke, actionListener, component, action, JComponent.WHEN_FOCUSED);
        if (global)
            registerKeyboardAction(keyStroke, actionListener, component, action, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    private static void registerKeyboardAction(KeyStroke keyStroke, ActionListener actionListener, JComponent component, Action action, int condition) {
        component.getInputMap(condition).put(keyStroke, actionListener);
        component.getActionMap().put(actionListener, action);
    }

    private static void unregisterKeyStrokeIncludingChildren(JComponent component, KeyStroke keyStroke) {
        component.unregisterKeyboardAction(keyStroke);

        int n = component.getComponentCount();
        for (int i = 0; i < n; i++) {
            Component comp = component.getComponent(i);
            if (comp instanceof JComponent) {
                JComponent child = (JComponent) comp;
                unregisterKeyStrokeIncludingChildren(child, keyStroke);
            }
        }
    }

    private void prefixWithNumber(JMenuItem item) {
        if (!textPrefixedWithNumber) return;

        char prefix;
        // Example: items 1 to 9 get '1' to '9', the 10th gets 'A', the 12th 'C' and the 35th 'Z';
        // from the 36th on the prefix is a blank and no mnemonic is set.
        if (newNumber < 10)
            prefix = Character.forDigit(newNumber, 10);
        else
            if (newNumber < 'Z' - 'A' + 10 + 1)
                prefix = (char) ('A' + newNumber - 10);
            else
                prefix = ' ';
        item.setText(prefix + " " + item.getText());
        if (prefix != ' ') item.setMnemonic(prefix);

        // Counts only items added while numbering is on; removeAll resets it, but removing single
        // items doesn't renumber the rest.
        newNumber++;
    }

    public void toggle(ActionListener listener) {
        // Casts, so the item added with this listener must be a check box item.
        JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) get(listener);
        menuItem.setSelected(!menuItem.isSelected());
    }

    public boolean isSelected(ActionListener listener) {
        JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) get(listener);
        return menuItem.isSelected();
    }

    public void setSelected(ActionListener listener,boolean selected) {
        get(listener).setSelected(selected);
    }

    public JMenuItem get(ActionListener listener) {
        int n = getComponentCount();
        for (int i = 0; i < n; i++) {
            Component component = getComponent(i);
            if (component instanceof JMenuItem) {
                JMenuItem menuItem = (JMenuItem) component;
                // Only the first ActionListener of each item is matched, by identity; the first
                // matching direct child is returned, or null when none matches.
                EventListener[] listeners = menuItem.getListeners(ActionListener.class);
                if (listeners.length != 0)
                    if (listeners[0] == listener)
                        return menuItem;
            }
        }
        return null;
    }

    /**
     * (used by chart's GridDisplay): the item itself when it is in this menu, else null (as
     * get(ActionListener)).
     */
    public JMenuItem get(JMenuItem menuItem) {
        return menuItem != null && getComponentIndex(menuItem) != -1 ? menuItem : null;
    }

    public boolean isTextPrefixedWithNumber() {
        return textPrefixedWithNumber;
    }

    public void setTextPrefixedWithNumber(boolean textPrefixedWithNumber) {
        // Affects items added afterwards; existing texts keep their prefixes.
        this.textPrefixedWithNumber = textPrefixedWithNumber;
    }

    public void setPopupLocation(int x,int y) {
        popupX = x;
        popupY = y;
    }

    public void removeAll() {
        // Restarts numbering at 1 for the items added next.
        newNumber=1;
        super.removeAll();
    }



}

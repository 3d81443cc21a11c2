package nl.ixvodex.util.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JRootPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class JToolBarPlus extends JToolBar {

    private Class iconResourceClass = null;
    private String iconDir = null;
    private JRootPane rootPane = null;
    private Map keyStrokeActionListenerMap = new HashMap();
    /**
     * Transparent 16-pixel icon for buttons added without an icon name, so they keep the size of
     * icon buttons.
     */
    private Icon dummyIcon = new BlankIcon(new Color(0, true), 16);

    /**
     * Only presses on the root pane set by setRootPane reach this listener. A match runs the
     * listener with a null event.
     */
    private KeyListener keyListener = new KeyListener() {
        public void keyPressed(KeyEvent e)
        {
            KeyStroke keyStroke = KeyStroke.getKeyStrokeForEvent(e);
            ActionListener actionListener = (ActionListener) keyStrokeActionListenerMap.get(keyStroke);

            if (actionListener == null) return;

            actionListener.actionPerformed(null);
            // stop keyevent, prevent swing from processing this keyevent further
            e.consume();
        }

        public void keyReleased(KeyEvent e) {
        }

        public void keyTyped(KeyEvent e) {
        }
    };

    public JRootPane getRootPane() {
        return rootPane;
    }

    /**
     * The key listener is attached to each non-null pane passed here.
     */
    public void setRootPane(JRootPane rootPane) {
        this.rootPane = rootPane;
        if (rootPane != null)
            this.rootPane.addKeyListener(keyListener);
    }

    public void setIconResource(Class iconResourceClass, String dir) {
        this.iconResourceClass = iconResourceClass;
        iconDir = dir;
    }

    public JButton add(String iconName, String toolTip, ActionListener listener) {
        return add(iconName, toolTip, null, listener);
    }

    public JToggleButton add(String iconName, String toolTip,
                             ActionListener listener, boolean checked) {
        return add(iconName, toolTip, null, listener, checked);
    }

    /**
     * The key stroke (e.g. "ctrl F3") may be null. Adding a second button with the same key stroke
     * replaces the earlier listener for that key.
     */
    public JButton add(String iconName, String toolTip, String keyStroke,
                       ActionListener listener) {

        JButton res = new JButton();
        res.addActionListener(listener);
        res.setToolTipText(toolTip);
        if (iconName == null) {
            res.setIcon(dummyIcon);
            res.setDisabledIcon(dummyIcon);
        } else {
            res.setIcon(getIcon(iconName));
        }

        // The key listener looks up KeyStroke objects, so the string is parsed here.
        if (keyStroke != null) keyStrokeActionListenerMap.put(KeyStroke.getKeyStroke(keyStroke), listener);

        super.add(res);

        return res;
    }

    /**
     * A button with a drop-down arrow: a click on the arrow opens the menu of its model, a click
     * elsewhere calls the listener.
     */
    public JDropDownButton addDropDownButton(String iconName, String toolTip, String keyStroke, ActionListener listener) {
        JDropDownButton res = new JDropDownButton(iconName == null ? dummyIcon : getIcon(iconName), new nl.ixvodex.util.swing.dropdownbutton.DropDownButtonModel.Host() {
            public Icon getIcon(String iconName) {
                return JToolBarPlus.this.getIcon(iconName);
            }

            public void registerName(String name, AbstractButton button) {
                JToolBarPlus.this.registerName(name, button);
            }
        });
        res.setToolTipText(toolTip);
        res.addActionListener(listener);
        // The key listener looks up KeyStroke objects, so the string is parsed here.
        if (keyStroke != null) keyStrokeActionListenerMap.put(KeyStroke.getKeyStroke(keyStroke), listener);
        add(res);
        return res;
    }

    /**
     * setIconResource must be called first. The resource path is dir + '/' + name; for example
     * "icons" and "save.gif" give "icons/save.gif".
     */
    public ImageIcon getIcon(String iconName) {
        return new ImageIcon(iconResourceClass.getResource(iconDir + '/' + iconName));
    }

    public JToggleButton add(String iconName, String toolTip, String keyStroke,
                             ActionListener listener, boolean pressed) {

        JToggleButton res = new JToggleButton();

        res.setSelected(pressed);
        res.setToolTipText(toolTip);
        if (iconName == null) {
            res.setIcon(dummyIcon);
            res.setDisabledIcon(dummyIcon);
            // With no icon, a toggle button shows its tool tip as text.
            res.setText(toolTip);
        } else {
            res.setIcon(getIcon(iconName));
        }
        res.addActionListener(listener);

        // The key listener looks up KeyStroke objects, so the string is parsed here.
        if (keyStroke != null) keyStrokeActionListenerMap.put(KeyStroke.getKeyStroke(keyStroke), listener);

        add(res);

        return res;
    }

    /**
     * The listener must belong to a toggle button added here; any other button fails the cast.
     */
    // (used by chart's GridDisplay): toggle buttons and drop-down menu items with a name, so their
    // selection can be saved and restored by name
    private final Map<String, AbstractButton> namedButtons = new java.util.LinkedHashMap<String, AbstractButton>();

    public JToggleButton add(String iconName, String toolTip, String keyStroke, ActionListener listener, boolean pressed, String name) {
        JToggleButton res = add(iconName, toolTip, keyStroke, listener, pressed);
        registerName(name, res);
        return res;
    }

    public JDropDownToggleButton addToggleDropDownToggleButton(String iconName, String toolTip, String keyStroke, ActionListener listener, boolean pressed, String name) {
        JDropDownToggleButton res = new JDropDownToggleButton(iconName == null ? dummyIcon : getIcon(iconName), new nl.ixvodex.util.swing.dropdownbutton.DropDownButtonModel.Host() {
            public Icon getIcon(String iconName) {
                return JToolBarPlus.this.getIcon(iconName);
            }

            public void registerName(String name, AbstractButton button) {
                JToolBarPlus.this.registerName(name, button);
            }
        });
        res.setSelected(pressed);
        res.setToolTipText(toolTip);
        res.addActionListener(listener);
        // The key listener looks up KeyStroke objects, so the string is parsed here.
        if (keyStroke != null) keyStrokeActionListenerMap.put(KeyStroke.getKeyStroke(keyStroke), listener);
        add(res);
        registerName(name, res);
        return res;
    }

    // (used by the product info panel): an icon button with a name like the toggle buttons
    public JButton add(String iconName, String toolTip, String keyStroke, ActionListener listener, String name) {
        JButton res = add(iconName, toolTip, keyStroke, listener);
        registerName(name, res);
        return res;
    }

    // (used by chart's TimeSeriesDialog): a text button (e.g. the datum), with a name like the toggle buttons
    public JButton add(String text, ActionListener listener, String name) {
        JButton res = new JButton(text);
        res.addActionListener(listener);
        add(res);
        registerName(name, res);
        return res;
    }

    // (used by chart's TimeSeriesDialog): a toggle button with another icon while it is selected (e.g. a closed lock)
    public JToggleButton add(String selectedIconName, String iconName, String toolTip, String keyStroke, ActionListener listener, boolean pressed) {
        JToggleButton res = add(iconName, toolTip, keyStroke, listener, pressed);
        if (selectedIconName != null) res.setSelectedIcon(getIcon(selectedIconName));
        return res;
    }

    // (used by chart's TimeSeriesDialog): adds a button made elsewhere (e.g. the historic events tool)
    // with the given icon, tool tip, text and key stroke; a null argument leaves that property as is
    public AbstractButton add(String iconName, String toolTip, String text, String keyStroke, ActionListener listener, final AbstractButton button) {
        if (iconName != null) button.setIcon(getIcon(iconName));
        if (toolTip != null) button.setToolTipText(toolTip);
        if (text != null) button.setText(text);
        if (listener != null) button.addActionListener(listener);
        if (keyStroke != null) keyStrokeActionListenerMap.put(KeyStroke.getKeyStroke(keyStroke), listener != null ? listener : (ActionListener) e -> button.doClick());
        add(button);
        return button;
    }

    // (used by chart's TimeSeriesDialog): tool tip and text of the button of the listener
    public void setToolTipText(ActionListener listener, String toolTip) {
        get(listener).setToolTipText(toolTip);
    }

    public void setText(ActionListener listener, String text) {
        get(listener).setText(text);
    }

    // (used by chart's TimeSeriesDialog): a button for one of several exclusive options (e.g. which
    // thresholds are shown); it shows the icon of the current option and a click opens the menu
    public PopupMenuButton addPopupMenuButton(String iconName, String toolTip, String keyStroke, ActionListener listener) {
        PopupMenuButton res = new PopupMenuButton();
        res.addMenuOption(iconName, toolTip, keyStroke, listener);
        res.setCurrentAction(listener);
        add(res);
        return res;
    }

    public class PopupMenuButton extends JButton {
        private final javax.swing.JPopupMenu popupMenu = new javax.swing.JPopupMenu();
        private final Map<ActionListener, javax.swing.JMenuItem> items = new java.util.LinkedHashMap<ActionListener, javax.swing.JMenuItem>();

        private PopupMenuButton() {
            addActionListener(e -> popupMenu.show(this, 0, getHeight()));
        }

        public void addMenuOption(String iconName, String text, String keyStroke, final ActionListener listener) {
            javax.swing.JMenuItem item = new javax.swing.JMenuItem(text, iconName == null ? dummyIcon : JToolBarPlus.this.getIcon(iconName));
            if (keyStroke != null) item.setAccelerator(KeyStroke.getKeyStroke(keyStroke));
            ActionListener select = e -> {
                setCurrentAction(listener);
                listener.actionPerformed(e);
            };
            item.addActionListener(select);
            popupMenu.add(item);
            items.put(listener, item);
            if (keyStroke != null) keyStrokeActionListenerMap.put(KeyStroke.getKeyStroke(keyStroke), select);
        }

        /** Shows the option of the listener as current, without running it. */
        public void setCurrentAction(ActionListener listener) {
            javax.swing.JMenuItem item = items.get(listener);
            if (item == null) throw new IllegalArgumentException("No menu option for " + listener);
            setIcon(item.getIcon());
            setToolTipText(item.getText());
        }
    }

    // (used by chart's TimeSeriesDialog): hides every component of the tool bar; callers show the ones they need again
    public void hideAll() {
        for (int i = 0, n = getComponentCount(); i < n; i++) getComponent(i).setVisible(false);
    }

    public void registerName(String name, AbstractButton button) {
        if (name != null) namedButtons.put(name, button);
    }

    public String[] getSelectedButtonNames() {
        return namedButtons.entrySet().stream().filter(e -> e.getValue().isSelected()).map(Map.Entry::getKey).toArray(String[]::new);
    }

    public String[] getDeselectedButtonNames() {
        return namedButtons.entrySet().stream().filter(e -> !e.getValue().isSelected()).map(Map.Entry::getKey).toArray(String[]::new);
    }

    /** Unknown names are ignored; no action events are fired. */
    public void selectButtons(String[] names) {
        for (String name : names) {
            AbstractButton button = namedButtons.get(name);
            if (button != null) button.setSelected(true);
        }
    }

    public void deselectButtons(String[] names) {
        for (String name : names) {
            AbstractButton button = namedButtons.get(name);
            if (button != null) button.setSelected(false);
        }
    }

    public void toggle(ActionListener listener) {
        JToggleButton button = (JToggleButton) get(listener);

        button.setSelected(!button.isSelected());
    }

    public boolean isSelected(ActionListener listener) {
        return get(listener).isSelected();
    }

    public void setSelected(ActionListener listener, boolean selected) {
        get(listener).setSelected(selected);
    }

    public boolean isEnabled(ActionListener listener) {
        return get(listener).isEnabled();
    }

    public void setEnabled(ActionListener listener, boolean enabled) {
        get(listener).setEnabled(enabled);
    }

    public boolean isVisible(ActionListener listener) {
        return get(listener).isVisible();
    }

    /**
     * Unlike the other accessors, this one ignores a listener that has no button.
     */
    public void setVisible(ActionListener listener, boolean visible) {
        AbstractButton button = get(listener);
        if (button != null)
            button.setVisible(visible);
    }

    /**
     * Matches only on the first ActionListener of each button and returns null if no button
     * matches.
     */
    public AbstractButton get(ActionListener listener) {
        int n = getComponentCount();
        for (int i = 0; i < n; i++) {
            Component component = getComponent(i);
            if (component instanceof AbstractButton) {
                AbstractButton button = (AbstractButton) component;
                EventListener[] listeners = button.getListeners(ActionListener.class);
                if (listeners.length != 0 && listeners[0] == listener) return button;
            }
        }

        return null;
    }


    public KeyListener getKeyListener() {
        return keyListener;
    }

    /**
     * For tool bars inside a panel that has no root pane of its own: the key strokes are taken
     * from presses on the given component.
     */
    public void setRootPane(javax.swing.JComponent component) {
        if (component instanceof JRootPane) {
            setRootPane((JRootPane) component);
            return;
        }
        if (component != null) component.addKeyListener(keyListener);
    }
}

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
     * The key stroke string is the map key and may be null. Adding a second button with the same
     * string replaces the earlier listener for that key.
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

        keyStrokeActionListenerMap.put(keyStroke, listener);

        super.add(res);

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

        keyStrokeActionListenerMap.put(keyStroke, listener);

        add(res);

        return res;
    }

    /**
     * The listener must belong to a toggle button added here; any other button fails the cast.
     */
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
}

/*
 * Runs registered ActionListeners for key events whose source lies inside a parent component. The
 * constructor adds a dispatcher to the current focus manager, so events reach it before the
 * focused component; dispose removes it again. A matching stroke runs its listener and ends
 * dispatch of the event.
 */
package nl.ixvodex.util.swing;

import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.FocusManager;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class KeyStrokes {

    private final Component parent;
    private final Map actionListeners = new HashMap();

    /**
     * The dispatcher field is set by its initializer before this body runs, so it is not null when
     * it is registered here.
     */
    public KeyStrokes(Component parent)
    {
        this.parent = parent;
        FocusManager.getCurrentManager().addKeyEventDispatcher(keyEventDispatcher);
    }

    /**
     * A second registration for the same stroke replaces the first listener.
     */
    public void registerKeyStroke(KeyStroke keyStroke, ActionListener actionListener) {
        actionListeners.put(keyStroke, actionListener);
    }

    public void dispose() {
        FocusManager.getCurrentManager().removeKeyEventDispatcher(keyEventDispatcher);
    }


    private final KeyEventDispatcher keyEventDispatcher = new KeyEventDispatcher() {
        public boolean dispatchKeyEvent(KeyEvent e)
        {
            Component source = e.getComponent();
            if (source == null) return false;

            // do nothing if event comes from different source
            if (!SwingUtilities.isDescendingFrom(source, parent)) return false;

            // check if keystroke is stored in our hashtable
            KeyStroke keyStroke = KeyStroke.getKeyStroke(e.getKeyCode(), e.getModifiers(),
                    e.getID() == KeyEvent.KEY_RELEASED);
            ActionListener actionListener = (ActionListener) actionListeners.get(keyStroke);
            if (actionListener == null) return false;

            // run actionListener
            ActionEvent event = new ActionEvent(parent, 0, keyStroke.toString());
            actionListener.actionPerformed(event);

            // Returning true tells the focus manager that the event has been handled.
            return true;
        }
    };
}

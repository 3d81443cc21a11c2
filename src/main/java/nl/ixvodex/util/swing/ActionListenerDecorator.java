package nl.ixvodex.util.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener that hands each action event on to the listener it wraps.
 */
public class ActionListenerDecorator implements ActionListener {
    private final ActionListener listener;

    public ActionListenerDecorator(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        listener.actionPerformed(e);
    }
}

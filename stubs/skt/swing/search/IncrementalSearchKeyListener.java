// Stands in for IncrementalSearchKeyListener of the skt.swing.search incremental search package
// (not served by a registry): the characters typed on a component, a second apart at most, make a
// prefix that the find action looks for.
package skt.swing.search;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;

public class IncrementalSearchKeyListener extends KeyAdapter {

    private static final long RESET_MILLIS = 1000L;

    private final FindAction findAction;
    private final StringBuilder prefix = new StringBuilder();
    private long lastKeyMillis = 0L;

    public IncrementalSearchKeyListener(FindAction findAction) {
        this.findAction = findAction;
    }

    public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        if (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c) || e.isControlDown() || e.isAltDown()) return;
        long now = e.getWhen();
        if (now - lastKeyMillis > RESET_MILLIS) prefix.setLength(0);
        lastKeyMillis = now;
        prefix.append(c);
        if (e.getComponent() instanceof JComponent && findAction.find((JComponent) e.getComponent(), prefix.toString())) e.consume();
    }
}

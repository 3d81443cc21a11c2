package nl.ixvodex.util.swing;

import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;

/**
 * A glass pane that, while blocked, shows the wait cursor and takes all mouse and key events, so
 * the window below can not be used.
 */
public class BlockableGlassPane extends JComponent {

    public BlockableGlassPane() {
        addMouseListener(new MouseAdapter() {
        });
        addMouseMotionListener(new MouseAdapter() {
        });
        addKeyListener(new KeyAdapter() {
        });
        setOpaque(false);
    }

    public void block() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setVisible(true);
        requestFocusInWindow();
    }

    public void unblock() {
        setCursor(Cursor.getDefaultCursor());
        setVisible(false);
    }
}

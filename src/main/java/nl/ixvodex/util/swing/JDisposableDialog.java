/*
 * Builds a dialog whose every constructor only forwards its owner, title, modality or graphics
 * configuration to JDialog and then calls init. init sets dispose-on-close and binds Escape on the
 * root pane to a window-closing event, so closing by key and by button run the same path.
 */
package nl.ixvodex.util.swing;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

import nl.ixvodex.util.Disposable;

/**
 * Dialog that is disposed, not hidden, when closed: by its close button or the Escape key. As
 * a Disposable it can be released together with the display that owns it.
 */
public class JDisposableDialog extends JDialog implements Disposable {
    /**
     * Shared by the input map and the action map: the same string must be in both, or Escape finds
     * no action to run.
     */
    private static final String DISPOSE_ACTION_KEY = "JDisposableDialog.dispose";

    public JDisposableDialog() {
        super();
        init();
    }

    public JDisposableDialog(Frame owner) {
        super(owner);
        init();
    }

    public JDisposableDialog(Frame owner, boolean modal) {
        super(owner, modal);
        init();
    }

    public JDisposableDialog(Frame owner, String title) {
        super(owner, title);
        init();
    }

    public JDisposableDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        init();
    }

    public JDisposableDialog(Frame owner, String title, boolean modal, GraphicsConfiguration gc) {
        super(owner, title, modal, gc);
        init();
    }

    public JDisposableDialog(Dialog owner) {
        super(owner);
        init();
    }

    public JDisposableDialog(Dialog owner, boolean modal) {
        super(owner, modal);
        init();
    }

    public JDisposableDialog(Dialog owner, String title) {
        super(owner, title);
        init();
    }

    public JDisposableDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
        init();
    }

    public JDisposableDialog(Window owner) {
        super(owner);
        init();
    }

    public JDisposableDialog(Window owner, boolean modal) {
        // The Window-owner constructors of JDialog take a ModalityType, so true becomes
        // DEFAULT_MODALITY_TYPE and false becomes MODELESS.
        super(owner, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
        init();
    }

    public JDisposableDialog(Window owner, ModalityType modalityType) {
        super(owner, modalityType);
        init();
    }

    public JDisposableDialog(Window owner, String title) {
        super(owner, title);
        init();
    }

    public JDisposableDialog(Window owner, String title, boolean modal) {
        super(owner, title, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
        init();
    }

    public JDisposableDialog(Window owner, String title, ModalityType modalityType) {
        super(owner, title, modalityType);
        init();
    }

    /**
     * Runs after the JDialog constructor has built the root pane, so getRootPane is not null here.
     */
    private void init() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // WHEN_IN_FOCUSED_WINDOW lets Escape fire whichever component inside the dialog has the
        // focus; modifier 0 means plain Escape, without Shift or Ctrl.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), DISPOSE_ACTION_KEY);
        getRootPane().getActionMap().put(DISPOSE_ACTION_KEY, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // as the close button: window listeners and the default close operation apply
                dispatchEvent(new WindowEvent(JDisposableDialog.this, WindowEvent.WINDOW_CLOSING));
            }
        });
    }
}

package nl.ixvodex.util.swing;

import javax.swing.JFrame;

import nl.ixvodex.util.Disposable;

/**
 * Frame that is disposed, not hidden, when closed. As a Disposable it can be released together
 * with the display that owns it.
 */
public class JDisposableFrame extends JFrame implements Disposable {

    public JDisposableFrame() {
        super();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }
}

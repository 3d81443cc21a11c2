/*
 * Builds a button row for dialogs: an inner panel laid out with BasicOptionPaneUI.ButtonAreaLayout
 * sits at the east side of this BorderLayout panel, so the buttons gather at the right. Every add
 * method ends in addButton or addCheckBox, which create the control, pad it to a minimum size and
 * add it to the inner panel; addButton also binds a key stroke to the same listener in the root
 * pane when one is known. The yes, ok and close buttons also become the root pane's default
 * button, so whichever of them is added last answers Enter. Standard buttons take their text and
 * mnemonic from UIManager's option pane keys, while close, help and apply use static texts shared
 * by every panel.
 */
package nl.ixvodex.util.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicOptionPaneUI;

/** Mostly Button at right. */
public class JButtonPanel extends JPanel{

    /**
     * Shared by all instances and read only when a button is added, so a setter changes buttons
     * added afterwards, not existing ones.
     */
    private static String closeText = "Close";
    private static char closeMnemonic = 'C';

    private static String helpText = "Help";
    private static char helpMnemonic = 'H';

    private static String applyText = "Apply";
    private static char applyMnemonic = 'A';

    /**
     * May be null; then no default button is set and no key stroke is bound, but buttons are still
     * added and work by mouse and mnemonic.
     */
    private final JRootPane rootPane;

    /**
     * Holds the buttons; the outer panel only places it at its east edge.
     */
    private JPanel panel = new JPanel(new BorderLayout());

    public static String getCloseText() {
        return closeText;
    }

    public static void setCloseText(String closeText) {
        JButtonPanel.closeText = closeText;
    }

    public static char getCloseMnemonic() {
        return closeMnemonic;
    }

    public static void setCloseMnemonic(char closeMnemonic) {
        JButtonPanel.closeMnemonic = closeMnemonic;
    }

    public static String getHelpText() {
        return helpText;
    }

    public static void setHelpText(String helpText) {
        JButtonPanel.helpText = helpText;
    }

    public static char getHelpMnemonic() {
        return helpMnemonic;
    }

    public static void setHelpMnemonic(char helpMnemonic) {
        JButtonPanel.helpMnemonic = helpMnemonic;
    }

    public static String getApplyText() {
        return applyText;
    }

    public static void setApplyText(String applyText) {
        JButtonPanel.applyText = applyText;
    }

    public static char getApplyMnemonic() {
        return applyMnemonic;
    }

    public static void setApplyMnemonic(char applyMnemonic) {
        JButtonPanel.applyMnemonic = applyMnemonic;
    }

    public JButtonPanel(JRootPane rootPane) {
        super(new BorderLayout());

        // With the true flag the layout gives all buttons the width of the widest one, and puts 6
        // pixels between them.
        panel.setLayout(new BasicOptionPaneUI.ButtonAreaLayout(true, 6));
        panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        add(panel, BorderLayout.EAST);
        this.rootPane = rootPane;
    }

    public JButton addYesButton(final ActionListener actionListener) {
        JButton res = addJdkButton(actionListener, "OptionPane.yesButton", null);
        if (rootPane != null)
            rootPane.setDefaultButton(res);
        return res;
    }

    public JButton addNoButton(final ActionListener actionListener) {
        // Bound to Escape as the cancel and close buttons are; when two of them are added, the
        // later binding replaces the earlier one, since both use the same key in one input map.
        return addJdkButton(actionListener, "OptionPane.noButton", "ESCAPE");
    }

    public JButton addOkButton(final ActionListener actionListener) {
        JButton res = addJdkButton(actionListener, "OptionPane.okButton", null);
        if (rootPane != null)
            rootPane.setDefaultButton(res);
        return res;
    }

    public JButton addCloseButton(final WindowListener windowListener) {
        ActionListener actionListener = new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // The event goes only to the given listener, with the root pane's parent as its
                // source; that parent must be a Window for the cast to hold.
                WindowEvent event = new WindowEvent((Window) rootPane.getParent(), WindowEvent.WINDOW_CLOSING);
                windowListener.windowClosing(event);
            }
        };
        return addCloseButton(actionListener);
    }

    public JButton addCloseButton(final ActionListener actionListener) {
        // Close is bound to Escape and is also the default button, so both Enter and Escape run
        // it.
        JButton res = addButton(actionListener, closeText, closeMnemonic, "ESCAPE");
        if (rootPane != null)
            rootPane.setDefaultButton(res);
        return res;
    }

    public JButton addCancelButton(final WindowListener windowListener) {
        ActionListener actionListener = new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                WindowEvent event = new WindowEvent((Window) rootPane.getParent(), WindowEvent.WINDOW_CLOSING);
                windowListener.windowClosing(event);
            }
        };
        return addCancelButton(actionListener);
    }

    public JButton addCancelButton(final ActionListener actionListener) {
        return addJdkButton(actionListener, "OptionPane.cancelButton", "ESCAPE");
    }

    public JButton addApplyButton(final ActionListener actionListener) {
        return addButton(actionListener, applyText, applyMnemonic);
    }

    public JButton addHelpButton(final ActionListener actionListener) {
        // F1 runs the help listener wherever the focus is in the window.
        return addButton(actionListener, helpText, helpMnemonic, "F1");
    }

    private JButton addJdkButton(final ActionListener actionListener, final String uiManagerKey, final String keyStroke) {
        // For uiManagerKey "OptionPane.okButton" this reads "OptionPane.okButtonText" and
        // "OptionPane.okButtonMnemonic".
        String text = UIManager.getString(uiManagerKey + "Text");
        char mnemonic = getMnemonic(uiManagerKey + "Mnemonic");
        return addButton(actionListener, text, mnemonic, keyStroke);
    }

    public JButton addButton(final ActionListener actionListener, final String text, final char mnemonic, final String keyStroke) {
        JButton res = new JButton(text);
        // A mnemonic of 0 means none; getMnemonic yields 0 when the look and feel defines no
        // usable mnemonic.
        if (mnemonic != 0)
            res.setMnemonic(mnemonic);
        res.addActionListener(actionListener);
        addAbstractButton(res);
        // Must follow addActionListener: addKeyStroke binds the button's listener and does nothing
        // unless the button has exactly one.
        addKeyStroke(res, keyStroke);
        return res;
    }

    private void addKeyStroke(final AbstractButton res, final String keyStroke) {
        if (keyStroke == null)
            return;
        if (rootPane == null)
            return;

        // The listener serves both as input map value and as action map key; the Action only
        // forwards the event, so the key runs the listener directly without clicking the button,
        // and it does so even while the button is disabled.
        ActionListener[] actionListeners = res.getActionListeners();
        if (actionListeners != null && actionListeners.length == 1) {

            final ActionListener actionListener = actionListeners[0];
            // WHEN_IN_FOCUSED_WINDOW makes the key work wherever the focus is in the root pane's
            // window; KeyStroke.getKeyStroke parses names such as "ESCAPE" or "F1".
            rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyStroke), actionListener);

            Action action = new AbstractAction() {
                public void actionPerformed(final ActionEvent e) {
                    actionListener.actionPerformed(e);
                }
            };
            rootPane.getActionMap().put(actionListener, action);
        }
    }

    public JCheckBox addCheckBox(final ActionListener actionListener, final String text, final char mnemonic, final boolean checked) {
        JCheckBox res = new JCheckBox(text);
        if (mnemonic != 0)
            res.setMnemonic(mnemonic);
        res.setSelected(checked);
        res.addActionListener(actionListener);
        addAbstractButton(res);
        return res;
    }

    private void addAbstractButton(final AbstractButton res) {
        Dimension preferredSize = res.getPreferredSize();
        // Example: a preferred size of 60 x 23 becomes 90 x 27, while 120 x 30 stays as it is.
        res.setPreferredSize(new Dimension(Math.max(preferredSize.width, 90), Math.max(preferredSize.height, 27)));
        panel.add(res);
    }

    public JButton addButton(final ActionListener actionListener, final String text, final char mnemonic) {
        return addButton(actionListener, text, mnemonic, null);
    }

    public JButton addButton(final ActionListener actionListener, final String text) {
        // (char) 0 gives a button with no mnemonic and no key stroke.
        return addButton(actionListener, text, (char) 0);
    }

    /**
     * The key stroke of keyStrokeProvider is bound as with addButton(.., keyStroke).
     */
    public JButton addButton(final ActionListener actionListener, final String text, final KeyStrokeProvider keyStrokeProvider) {
        return addButton(actionListener, text, (char) 0, keyStrokeProvider.getKeyStroke().toString());
    }

    private static char getMnemonic(final String key) {
        // The value is read as a decimal key code, so "79" becomes (char) 79, that is 'O'; a
        // missing or non-numeric value gives 0, meaning no mnemonic.
        String value = (String) UIManager.get(key);
        if (value == null) return 0;
        try {
            return (char) Integer.parseInt(value);
        } catch (NumberFormatException nfe) { }

        return 0;
    }

    /**
     * A cancel button that is not bound to the escape key (the owner handles escape itself).
     */
    public JButton addCancelButtonWithoutEscKeyStroke(final ActionListener actionListener) {
        return addJdkButton(actionListener, "OptionPane.cancelButton", null);
    }

    /**
     * For a panel placed in a component that is not (yet) in a root pane: the root pane is taken
     * from the component when it has one.
     */
    public JButtonPanel(javax.swing.JComponent component) {
        // When the component is not yet in a root pane, getRootPane returns null and the panel
        // then works without default button or key bindings.
        this(component instanceof JRootPane ? (JRootPane) component : component.getRootPane());
    }
}

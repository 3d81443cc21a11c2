/*
 * Builds a row of dialog buttons in an inner panel that uses the option-pane button-area layout,
 * and places that panel at a chosen BorderLayout position, east by default. Yes, No, Ok and Cancel
 * read their label and mnemonic from UIManager "OptionPane.*" keys. Close, Help and Apply use
 * static, settable text and mnemonics shared by every instance. Each listener is wrapped in an
 * ActionListenerDecorator, and an optional key stroke is bound in the root component's
 * WHEN_IN_FOCUSED_WINDOW input map to that wrapper, so keys such as Escape or F1 run the button's
 * action. setEnabled later finds a button again by the listener that was originally passed in.
 */
package nl.ixvodex.util.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.EventListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicOptionPaneUI;

import nl.ixvodex.util.WindowUtils;

/**
 * Convenience class to construct the south panel of a dialog and in which you can register Ok/Cancel/Close buttons.
 */
public class JButtonPanel extends JPanel {

    /**
     * These statics are read when a button is added, so a setter only affects buttons created
     * afterwards.
     */
    private static String closeText = "Close";
    private static char closeMnemonic = 'C';

    private static String helpText = "Help";
    private static char helpMnemonic = 'H';

    private static String applyText = "Apply";
    private static char applyMnemonic = 'A';

    /**
     * May be any component or null. Default buttons are only set when it is a JRootPane, and key
     * strokes are only bound when it is non-null.
     */
    private final JComponent rootPane;
    /**
     * Holds the buttons, so that the outer panel can place them as one block on a single
     * BorderLayout side.
     */
    private final JPanel panel = new JPanel(new BorderLayout());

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

	public JButtonPanel(final JComponent rootPane) {
        this(rootPane, BorderLayout.EAST);
    }

    /**
     * @param rootPane    typically use <tt>getRootPane()</tt> of a dialog extending JDialog
     * @param constraints i.e. BorderLayout.SOUTH
     */
    public JButtonPanel(final JComponent rootPane, final String constraints) {
        super(new BorderLayout());
        // With syncAllWidths true, every button gets the same width; buttons are separated by 6 px
        // of padding.
        panel.setLayout(new BasicOptionPaneUI.ButtonAreaLayout(true, 6));
        panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        add(panel, constraints);
        this.rootPane = rootPane;
    }

    public JButton addYesButton(ActionListener listener) {
        // Has no key stroke: Enter reaches it through the root pane's default button instead.
        final JButton button = addJdkButton(listener, "OptionPane.yesButton", null);
        if (rootPane instanceof JRootPane)
            ((JRootPane) rootPane).setDefaultButton(button);
        return button;
    }

    public JButton addNoButton(ActionListener listener) {
        // No takes Escape. If a Cancel or Close button also binds Escape later, the later binding
        // replaces this one in the input map.
        return addJdkButton(listener, "OptionPane.noButton", "ESCAPE");
    }

    public JButton addOkButton(ActionListener listener) {
        final JButton button = addJdkButton(listener, "OptionPane.okButton", null);
        if (rootPane instanceof JRootPane)
            ((JRootPane) rootPane).setDefaultButton(button);
        return button;
    }

    /**
     * Sends a synthetic WINDOW_CLOSING event for the window that WindowUtils finds around
     * rootPane. The window itself is not closed here; the listener decides what happens.
     */
    public JButton addCloseButton(final WindowListener listener) {
        return addCloseButton(e -> {
            final Window window = WindowUtils.getContainingWindow(rootPane);
            listener.windowClosing(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
        });
    }

    /**
     * The Escape binding and the default-button role apply only to a JRootPane; for any other
     * component the button gets neither.
     */
    public JButton addCloseButton(ActionListener listener) {
        if (rootPane instanceof JRootPane) {
            final JButton button = addButton(listener, closeText, closeMnemonic, "ESCAPE");
            ((JRootPane) rootPane).setDefaultButton(button);
            return button;
        } else {
            return addButton(listener, closeText, closeMnemonic, null);
        }
    }

    public JButton addCancelButton(final WindowListener listener) {
        // Uses rootPane's direct parent as the window, so that parent must be a Window, as it is
        // for a dialog's root pane; any other parent makes the click throw ClassCastException.
        return addCancelButton(e -> listener.windowClosing(new WindowEvent(((Window) rootPane.getParent()), WindowEvent.WINDOW_CLOSING)));
    }

    public JButton addCancelButton(ActionListener listener) {
        return addJdkButton(listener, "OptionPane.cancelButton", "ESCAPE");
    }

    public JButton addCancelButtonWithoutEscKeyStroke(ActionListener listener) {
        // Same as addCancelButton, but Escape is left unbound.
        return addJdkButton(listener, "OptionPane.cancelButton", null);
    }

    public JButton addApplyButton(ActionListener listener) {
		// Apply has no key stroke and does not become the default button.
		return addButton(listener, applyText, applyMnemonic);
	}

    public JButton addHelpButton(ActionListener listener) {
        return addButton(listener, helpText, helpMnemonic, "F1");
    }

    private JButton addJdkButton(ActionListener listener, final String s, String keyStroke) {
        // Example: "OptionPane.okButton" reads "OptionPane.okButtonText" for the label and
        // "OptionPane.okButtonMnemonic" for the mnemonic, which getMnemonic parses.
        return addButton(listener, UIManager.getString(s + "Text"), getMnemonic(s + "Mnemonic"), keyStroke);
    }

    /**
     * @param keyStroke ...optionally use null. Examples: "ESCAPE", "ENTER", "F1", "shift F1", "control F1", "control shift F1"
     */
    public JButton addButton(ActionListener listener, String text, char mnemonic, String keyStroke) {
        final JButton button = new JButton(text);
        // A mnemonic of 0 means none; addButton(listener, text) passes this value.
        if (mnemonic != 0)
            button.setMnemonic(mnemonic);
        if (listener != null)
            button.addActionListener(new ActionListenerDecorator(listener));
        panel.add(button);
        // Must run after the listener is added, because addKeyStroke binds whichever listener the
        // button holds at that moment.
        addKeyStroke(button, keyStroke);
        return button;
    }

    /**
     * Maybe register the actionListener of the button to an extra keyStroke too.
     *
     * @param keyStroke for example: "ESCAPE", "shift F10", "control F10", "CONTEXT_MENU"
     */
    private void addKeyStroke(final AbstractButton button, final String keyStroke) {
        if (keyStroke == null)
            return;
        if (rootPane == null)
            return;
        final ActionListener[] actionListeners = button.getActionListeners();
        // Binds only when exactly one listener is present, normally the decorator added in
        // addButton. That listener is the action-map key, and ActionAdapter presents it as an
        // Action. Binding the same key stroke again replaces the earlier entry.
        if (actionListeners != null && actionListeners.length == 1) {
            final ActionListener actionListener = actionListeners[0];
            rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyStroke), actionListener);
            rootPane.getActionMap().put(actionListener, new ActionAdapter(actionListener));
        }
    }

    /**
     * Unlike addButton, the listener is added unwrapped and no key stroke is bound. get() still
     * finds the box because it also compares the raw first listener.
     */
    public JCheckBox addCheckBox(ActionListener listener, String text, final char mnemonic, boolean checked) {
        final JCheckBox button = new JCheckBox(text);
        if (mnemonic != 0)
            button.setMnemonic(mnemonic);
        button.setSelected(checked);
        button.addActionListener(listener);
        panel.add(button);
        return button;
    }

    /**
     * @param mnemonic typically use Character.forDigit(0-9) or
     *                 resource.get(getClass(), "textId")  )
     */
    public JButton addButton(ActionListener listener, String text, char mnemonic) {
        return addButton(listener, text, mnemonic, null);
    }

    public JButton addButton(ActionListener listener, String text) {
        return addButton(listener, text, (char) 0);
    }

    /**
     * Does nothing when no button or drop-down menu item was registered with this listener.
     */
    public void setEnabled(ActionListener listener, boolean enable) {
        final AbstractButton button = get(listener);
        if (button == null)
            return;
        button.setEnabled(enable);
    }

    /**
     * @param s resource name, for instance "OptionPane.yesButtonMnemonic"
     * @return the mnemonic stored under this resource name, or '\0' if missing or not a number
     */
    private static char getMnemonic(final String s) {
        // The value must be a String, or the cast fails. Example: "78" gives (char) 78, while "N"
        // throws NumberFormatException and yields '\0', meaning no mnemonic.
        final String value = (String) UIManager.get(s);
        if (value == null)
            return '\0';
        try {
            return (char) Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return '\0';
        }
    }

    /**
     * Scans buttons in the order they were added. Drop-down buttons are first searched for a menu
     * item that holds the listener. Plain buttons are matched only by their first action listener,
     * either a decorator wrapping the listener or the listener itself. The first match wins, and
     * null means no match.
     */
    private AbstractButton get(ActionListener listener) {
        final int count = panel.getComponentCount();
        for (int i = 0; i < count; i++) {
            final Component component = panel.getComponent(i);

            if (component instanceof JDropDownButton) {
                final AbstractButton menuItem = ((JDropDownButton) component).getDropDownButtonModel().getMenuItem(listener);
                if (menuItem != null)
                    return menuItem;
            }
            if (component instanceof JDropDownToggleButton) {
                final AbstractButton menuItem = ((JDropDownToggleButton) component).getDropDownButtonModel().getMenuItem(listener);
                if (menuItem != null)
                    return menuItem;
            }

            if (component instanceof AbstractButton) {
                final AbstractButton button = (AbstractButton) component;
                final EventListener[] listeners = button.getListeners(ActionListener.class);
                if (listeners.length == 0)
                    continue;
                final EventListener o = listeners[0];
                if (o instanceof ActionListenerDecorator && ((ActionListenerDecorator) o).getActionListener() == listener)
                    return button;
                if (o == listener)
                    return button;
            }

        }
        return null;
    }

}

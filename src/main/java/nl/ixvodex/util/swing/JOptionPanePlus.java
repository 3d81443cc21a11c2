package nl.ixvodex.util.swing;

import java.awt.Component;
import java.awt.HeadlessException;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * JOptionPane whose option dialogs also accept the button keys "JOptionPanePlus.yes", ".no",
 * ".ok" and ".cancel"; they are shown with the look and feel's (localised) button texts. The other
 * show methods are those of JOptionPane.
 */
public class JOptionPanePlus extends JOptionPane {
    private static final String KEY_PREFIX = "JOptionPanePlus.";

    public static int showOptionDialog(Component parentComponent, Object message, String title, int optionType, int messageType,
                                       Icon icon, Object[] options, Object initialValue) throws HeadlessException {
        Object[] shownOptions = options == null ? null : new Object[options.length];
        Object shownInitialValue = initialValue;
        for (int i = 0; options != null && i < options.length; i++) {
            shownOptions[i] = buttonText(options[i]);
            if (options[i] == initialValue) shownInitialValue = shownOptions[i];
        }
        return JOptionPane.showOptionDialog(parentComponent, message, title, optionType, messageType, icon, shownOptions, shownInitialValue);
    }

    private static Object buttonText(Object option) {
        if (!(option instanceof String) || !((String) option).startsWith(KEY_PREFIX)) return option;
        String name = ((String) option).substring(KEY_PREFIX.length());
        String text = UIManager.getString("OptionPane." + name + "ButtonText");
        return text == null ? option : text;
    }
}

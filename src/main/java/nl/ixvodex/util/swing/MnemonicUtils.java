package nl.ixvodex.util.swing;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Components from texts with a mnemonic marker: '&' marks the next character as the mnemonic,
 * "&&" stands for a literal '&'.
 */
public final class MnemonicUtils {

    private MnemonicUtils() {
    }

    public static JButton createButton(String text) {
        JButton button = new JButton();
        setText(button, text);
        return button;
    }

    /**
     * Sets the text of an existing button; a marked letter becomes its mnemonic.
     */
    public static void setTextAndMnemonic(AbstractButton button, String text) {
        setText(button, text);
    }

    // (used by annotationsdisplay)
    public static JCheckBox createCheckBox(String text) {
        JCheckBox checkBox = new JCheckBox();
        setText(checkBox, text);
        return checkBox;
    }

    public static JRadioButton createRadioButton(String text) {
        JRadioButton button = new JRadioButton();
        setText(button, text);
        return button;
    }

    public static JLabel createLabel(String text) {
        JLabel label = new JLabel();
        StringBuilder result = new StringBuilder(text.length());
        int mnemonicIndex = parse(text, result);
        label.setText(result.toString());
        if (mnemonicIndex == -1) return label;
        label.setDisplayedMnemonic(result.charAt(mnemonicIndex));
        label.setDisplayedMnemonicIndex(mnemonicIndex);
        return label;
    }

    /**
     * Only the first marker sets the mnemonic; the markers themselves are left out of the text. A
     * '&' at the very end is dropped.
     */
    private static void setText(AbstractButton button, String text) {
        StringBuilder result = new StringBuilder(text.length());
        int mnemonicIndex = parse(text, result);
        button.setText(result.toString());
        if (mnemonicIndex == -1) return;
        button.setMnemonic(result.charAt(mnemonicIndex));
        button.setDisplayedMnemonicIndex(mnemonicIndex);
    }

    /** Appends the text without its markers to result; returns the mnemonic's index in it, -1 for none. */
    private static int parse(String text, StringBuilder result) {
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (mnemonicIndex == -1 && text.charAt(i) != '&') mnemonicIndex = result.length();
            }
            result.append(text.charAt(i));
        }
        return mnemonicIndex;
    }
}

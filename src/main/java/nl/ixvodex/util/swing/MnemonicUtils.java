package nl.ixvodex.util.swing;

import javax.swing.AbstractButton;
import javax.swing.JButton;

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
     * Only the first marker sets the mnemonic; the markers themselves are left out of the text. A
     * '&' at the very end is dropped.
     */
    private static void setText(AbstractButton button, String text) {
        StringBuilder result = new StringBuilder(text.length());
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (mnemonicIndex == -1 && text.charAt(i) != '&') {
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        button.setText(result.toString());
        if (mnemonicIndex == -1) return;
        button.setMnemonic(mnemonic);
        button.setDisplayedMnemonicIndex(mnemonicIndex);
    }
}

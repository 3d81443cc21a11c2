// Stands in for TextComponentFindAction of the skt.swing.search incremental search package (not
// served by a registry): selects the next occurrence of the typed text after the caret, wrapping.
package skt.swing.search;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class TextComponentFindAction extends FindAction {

    public TextComponentFindAction(boolean ignoreCase) {
        super(ignoreCase);
    }

    public boolean find(JComponent component, String prefix) {
        JTextComponent textComponent = (JTextComponent) component;
        if (textComponent.isEditable()) return false;
        String text = textComponent.getText();
        String search = prefix;
        if (ignoreCase) {
            text = text.toLowerCase();
            search = search.toLowerCase();
        }
        int from = Math.min(textComponent.getSelectionStart(), text.length());
        int index = text.indexOf(search, from);
        if (index < 0) index = text.indexOf(search);
        if (index < 0) return false;
        textComponent.select(index, index + search.length());
        return true;
    }
}

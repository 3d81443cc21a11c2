package nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.custominput;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Plain document that only accepts edits whose resulting full text parses as an int, and keeps the
 * parsed number for getValue.
 */
public final class IntegerDocument extends PlainDocument {
    private static final long serialVersionUID = 1;
    private int currentValue = 0;

    public int getValue() {
        return currentValue;
    }

    public void insertString(int offset, String str, AttributeSet a)
            throws BadLocationException {
        if (str == null) return;

        // Create the string that would be inserted
        String inserted;
        if (getLength() == 0)
            inserted = str;
        else {
            // insert a string into the original one
            String oldString = getText(0, getLength());
            StringBuilder newBuffer = new StringBuilder(oldString);
            newBuffer.insert(offset, str);
            inserted = newBuffer.toString();
        }

        // Check validity of the input and set it on success.
        // OK if an empty string is inserted.
        currentValue = checkInput(inserted, offset);

        // The new text is parsed before the document changes, so a rejected edit throws and leaves
        // both the text and currentValue unchanged.
        super.insertString(offset, str, a);
    }

    public void remove(int offs, int len)
            throws BadLocationException {
        // Create the string that would be left after removal
        int docLength = getLength();
        String oldString = getText(0, docLength);
        String newString = oldString.substring(0, offs) +
                oldString.substring(len + offs, docLength);

        // Check validity of the result string and set it on success.
        currentValue = checkInput(newString, offs);

        super.remove(offs, len);
    }

    /**
     * Empty text gives 0. A lone "-" is rejected, and so is anything outside the int range, e.g.
     * "2147483648"; both become a BadLocationException.
     */
    public static int checkInput(String text, int offset)
            throws BadLocationException {
        if (text.length() > 0)
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException e) {
                // An exception is thrown if the string cannot be parsed
                throw new BadLocationException(text, offset);
            }
        else
            return 0;
    }
}

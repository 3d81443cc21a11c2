package nl.ixvodex.util.swing;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Document filter that refuses an edit (with a beep) that would make the text longer than allowed:
 * longer than a number of characters, or with more lines or longer lines than allowed. A limit of 0
 * or less does not apply.
 */
public class FixedSizeFilter extends DocumentFilter {
    private final int maxSize;
    private final int maxLines;
    private final int maxCharsInLine;

    public FixedSizeFilter(int maxSize) {
        this(maxSize, 0, 0);
    }

    public FixedSizeFilter(int maxLines, int maxCharsInLine) {
        this(0, maxLines, maxCharsInLine);
    }

    private FixedSizeFilter(int maxSize, int maxLines, int maxCharsInLine) {
        this.maxSize = maxSize;
        this.maxLines = maxLines;
        this.maxCharsInLine = maxCharsInLine;
    }

    public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
        replace(fb, offset, 0, string, attr);
    }

    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        String current = fb.getDocument().getText(0, fb.getDocument().getLength());
        String result = current.substring(0, offset) + (text == null ? "" : text) + current.substring(offset + length);
        if (fits(result)) {
            fb.replace(offset, length, text, attrs);
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    private boolean fits(String text) {
        if (maxSize > 0 && text.length() > maxSize) return false;
        if (maxLines <= 0 && maxCharsInLine <= 0) return true;
        String[] lines = text.split("\n", -1);
        if (maxLines > 0 && lines.length > maxLines) return false;
        if (maxCharsInLine > 0) {
            for (String line : lines) {
                if (line.length() > maxCharsInLine) return false;
            }
        }
        return true;
    }
}

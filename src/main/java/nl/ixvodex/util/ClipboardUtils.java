package nl.ixvodex.util;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

/**
 * Text to the system clipboard.
 */
public final class ClipboardUtils {

    private ClipboardUtils() {
    }

    /**
     * Puts the text on the system clipboard; a headless process has no clipboard and keeps nothing.
     */
    public static void setText(String text) {
        if (GraphicsEnvironment.isHeadless()) return;
        StringSelection selection = new StringSelection(text);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }
}

package nl.ixvodex.util;

import java.awt.KeyboardFocusManager;
import java.awt.Window;

/**
 * The windows of this process.
 */
public final class WindowUtils {

    private WindowUtils() {
    }

    /**
     * All windows of this process, shown or not.
     */
    public static Window[] getWindows() {
        return Window.getWindows();
    }

    /**
     * The active window, else the last shown window that was made, else null.
     */
    public static Window findTopWindow() {
        Window active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (active != null) return active;
        Window[] windows = Window.getWindows();
        for (int i = windows.length - 1; i >= 0; i--) {
            if (windows[i].isShowing()) return windows[i];
        }
        return null;
    }
}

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

    // (group b's ProgressMonitorPlus): the window a component is in, the component itself when
    // it is a window, null when it is in none
    public static Window getContainingWindow(java.awt.Component component) {
        if (component == null) return null;
        if (component instanceof Window) return (Window) component;
        return javax.swing.SwingUtilities.getWindowAncestor(component);
    }

    // (group b's AviWriterWindows): the native handle (HWND) of a shown window
    public static int getHWnd(Window window) {
        return (int) com.sun.jna.Native.getWindowID(window);
    }

    // (used by MapBeanToolBar): places the window in the middle of its owner (of the screen without one)
    public static void centerToOwner(Window window) {
        window.setLocationRelativeTo(window.getOwner());
    }

    // (used by MapBeanToolBar): a small utility window without its own task bar button; only before
    // the window is shown the first time
    public static void changeToToolWindow(Window window) {
        if (!window.isDisplayable()) window.setType(Window.Type.UTILITY);
    }

    // (used by chart): the frame a component is in, else the frame that owns its window; null when none
    public static javax.swing.JFrame getParentFrame(java.awt.Component component) {
        Window window = getContainingWindow(component);
        while (window != null && !(window instanceof javax.swing.JFrame)) window = window.getOwner();
        return (javax.swing.JFrame) window;
    }

    // (used by scenario editor): the usable area (without task bars) of the default screen
    public static java.awt.Rectangle getWorkArea() {
        return java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    }

    // (used by scenario editor): the usable area (without task bars) of the screen the component is on
    public static java.awt.Rectangle getWorkArea(java.awt.Component component) {
        java.awt.GraphicsConfiguration configuration = component == null ? null : component.getGraphicsConfiguration();
        if (configuration == null) return getWorkArea();
        java.awt.Rectangle bounds = configuration.getBounds();
        java.awt.Insets insets = java.awt.Toolkit.getDefaultToolkit().getScreenInsets(configuration);
        return new java.awt.Rectangle(bounds.x + insets.left, bounds.y + insets.top,
                bounds.width - insets.left - insets.right, bounds.height - insets.top - insets.bottom);
    }

    // (used by chart): places the window in the middle of the screen
    public static void centerToScreen(Window window) {
        window.setLocationRelativeTo(null);
    }
}

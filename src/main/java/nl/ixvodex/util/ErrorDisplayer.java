/*
 * Installs a process-wide handler for uncaught exceptions that logs them and shows one error
 * dialog at a time. The handler first drops throwables used for thread interruption and several
 * known toolkit exceptions, matched by message or by the class and method of the top stack frame.
 * Those are logged only at debug level, and some also repaint every window. Any other throwable is
 * logged as an error and, if no dialog is already up, shown on the event dispatch thread by
 * showErrorMessage. That dialog copies diagnostic text to the clipboard and, depending on
 * continueAllowed, either lets the user quit or continue or always ends in exit.
 */
package nl.ixvodex.util;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

@SuppressWarnings({"AccessToStaticFieldLockedOnInstance", "ImplicitDefaultCharsetUsage"})
public final class ErrorDisplayer {
    private static final Logger log = Logger.getLogger(ErrorDisplayer.class);

    // Chooses between the quit-or-continue dialog and the terminate-on-OK dialog.
    private static boolean continueAllowed = false;
    // Set under the class lock so the handler queues at most one dialog; only a Cancel answer
    // clears it, so after any other answer later errors are logged but not shown.
    private static volatile boolean errorDisplayed = false;
    // When null, exit calls System.exit(-1) instead.
    private static Listener<ErrorDisplayer> exitRequestedListener = null;

    private static final Thread.UncaughtExceptionHandler uncaughtExceptionHandler = (t, aThrowable) -> {
        // Interruption types are tested on the deepest cause, so a wrapped InterruptedException is
        // ignored too.
        final Throwable throwable = ExceptionUtils.getDeepestCause(aThrowable);
        final boolean threadInterruption = throwable instanceof InterruptedException || throwable instanceof Interruption || throwable instanceof ThreadDeath;
        if (threadInterruption) return; // NOTE: throwables that are used to implement a thread interruption mechanism must always be ignored.
        // This ClassCastException is matched by its exact message; it is logged at debug level and
        // every window is repainted.
        if (throwable instanceof ClassCastException && TextUtils.equals(throwable.getMessage(), "sun.awt.image.BufImgSurfaceData cannot be cast to sun.java2d.xr.XRSurfaceData")) {
            if (log.isDebugEnabled()) log.debug(aThrowable.getMessage(), aThrowable); // this exception does not seems to threaten any thing.
            for (Window window : WindowUtils.getWindows()) {
                window.repaint();
            }
            return;
        }
        if (aThrowable instanceof IllegalStateException && TextUtils.equals(aThrowable.getMessage(), "Buffers have not been created")) {
            // only logged at debug level, no error dialog is shown
            if (log.isDebugEnabled())
                log.debug(aThrowable.getMessage(), aThrowable);
            return;
        }
        // For a NullPointerException, thrown directly or found as the deepest cause, the top stack
        // frame decides whether it is one of two known toolkit cases that are only logged at debug
        // level.
        if (aThrowable instanceof NullPointerException || ExceptionUtils.getDeepestCause(aThrowable) instanceof NullPointerException) {
            Throwable ex = aThrowable instanceof NullPointerException ? aThrowable : ExceptionUtils.getDeepestCause(aThrowable);
            StackTraceElement[] elements = ex.getStackTrace();
            if (elements.length > 0 && isSwingRemoteDesktopBug(elements[0])) {
                if (log.isDebugEnabled()) log.debug(TextUtils.defaultIfNull(ex.getMessage(), "null"), aThrowable);
                for (Window window : WindowUtils.getWindows()) {
                    window.repaint();
                }
                return;
            }
            if (elements.length > 0 && isOracleSingleLogonManagerBug(elements[0])) {
                if (log.isDebugEnabled()) log.debug(aThrowable.getMessage(), aThrowable);
                return;
            }
        }
        if (aThrowable instanceof ThreadDeath) {
            return;
        }

        // Every remaining throwable is logged, even while a dialog is already showing; only the
        // dialog is limited to one.
        log.error(ExceptionUtils.getMessage(aThrowable), aThrowable);
        synchronized (ErrorDisplayer.class) {
            if (errorDisplayed) return;
            errorDisplayed = true;
        }
        // Dialogs are built on the event dispatch thread, whatever thread threw.
        EventQueue.invokeLater(() -> showErrorMessage(aThrowable));
    };

    // True when the frame is in either of two look-and-feel classes at the named method.
    private static final boolean isSwingRemoteDesktopBug(final StackTraceElement element) {
        if (TextUtils.equals(element.getClassName(), "com.sun.java.swing.plaf.windows.XPStyle$Skin") && TextUtils.equals(element.getMethodName(), "getWidth")) {
            return true;
        }

        //java.lang.NullPointerException
        //at com.sun.java.swing.plaf.windows.WindowsTableHeaderUI$XPDefaultRenderer.paint(WindowsTableHeaderUI.java:222)
        return TextUtils.equals(element.getClassName(), "com.sun.java.swing.plaf.windows.WindowsTableHeaderUI$XPDefaultRenderer") && TextUtils.equals(element.getMethodName(), "paint");
    }

    private static final boolean isOracleSingleLogonManagerBug(final StackTraceElement element) {
        //java.lang.NullPointerException
        //at com.passlogix.vgo.ho.ApplicationWindow.getWindow(Unknown Source)
        return TextUtils.equals(element.getClassName(), "com.passlogix.vgo.ho.ApplicationWindow") && TextUtils.equals(element.getMethodName(), "getWindow");
    }


    private ErrorDisplayer() {
    }

    // Must run before errors can be shown, and it replaces any default handler installed earlier.
    public static void init() {
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
    }

    public static boolean isContinueAllowed() {
        return continueAllowed;
    }

    public static void setContinueAllowed(boolean continueAllowed) {
        ErrorDisplayer.continueAllowed = continueAllowed;
    }

    public static void setExitRequestedListener(Listener<ErrorDisplayer> exitRequestedListener) {
        ErrorDisplayer.exitRequestedListener = exitRequestedListener;
    }

    private static String getFormattedMessage(String prompt, Throwable ex) {
        return ExceptionUtils.getMessage(ex) + "\n\n" +
                "An unexpected exception has occurred. The full message is written to the log file and has been copied to the " +
                "clipboard.\n" +
                "Please use the log message on the clipboard (or log file) for communications with Delft-FEWS Support.\n\n" + prompt;
    }

    public static void showErrorMessage(Throwable ex) {
        // The clipboard text joins the stack trace of the deepest cause, the heap size in units of
        // 1,000,000 bytes with an m suffix, and tabs turned into spaces. Without a main window the
        // top window is tried, and any failure there except Interruption leaves the dialog parent
        // null.
        StringWriter sw = new StringWriter();
        Throwable cause = ExceptionUtils.getDeepestCause(ex);
        try (PrintWriter pw = new PrintWriter(sw)) {
            cause.printStackTrace(pw);
        }
        String strace = sw.toString(); // stack trace as a string

        String header = App.getManifest() + ", jre: " + SystemUtils.JAVA_VERSION + ", os:" + SystemUtils.OS_NAME + ", user:" + SystemUtils.getUserDisplayName() + ", mx: " + MemoryManager.HEAP_SIZE / 1000000L + 'm';
        // Copy debugging info to the clipboard
        ClipboardUtils.setText(header + ", " +
                ExceptionUtils.getMessage(ex) + ", " + strace.replace('\t', ' '));

        Window mainWindow = App.getMainWindow();
        if (mainWindow != null)
            mainWindow.requestFocus(); // bring mainWindow to front, in case the mainWindow has been hidden behind another window
        else
            try {
                mainWindow = WindowUtils.findTopWindow();
            } catch (Interruption ex2) {
                throw ex2;
            } catch (Throwable ignore) {
                mainWindow = null;
            }

        if (continueAllowed) {
            // chosen starts at 0, which is JOptionPane.YES_OPTION, so if showing the dialog
            // throws, the application exits. Closing the dialog returns CLOSED_OPTION, which
            // neither exits nor clears errorDisplayed.
            int chosen = 0; // ie, yes
            try {
                // A cause whose simple class name is SQLTimeOutException gets a short timeout
                // prompt instead of the full message.
                if (cause.getClass().getSimpleName().equals("SQLTimeOutException"))
                    chosen = JOptionPane.showConfirmDialog(mainWindow,
                            "Database connection timeout\n" +
                                    "Do you want to quit the application?",
                            "Timeout", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
                else
                    chosen = JOptionPane.showConfirmDialog(mainWindow,
                            getFormattedMessage("Do you want to quit the application?", ex),
                            "FULL ERROR MESSAGE NOW ON THE CLIPBOARD", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
            } catch (Throwable ignore) {
                // OK, we are in deep trouble. But we should not throw another exception during error handling.
            }
            if (chosen == JOptionPane.YES_OPTION) exit();
            if (chosen == JOptionPane.CANCEL_OPTION) errorDisplayed = false;
        } else {
            try {
                JOptionPane.showMessageDialog(mainWindow,
                        getFormattedMessage("The application will be terminated when the OK button is pressed.", ex),
                        "FULL ERROR MESSAGE NOW ON THE CLIPBOARD", JOptionPane.ERROR_MESSAGE);
            } catch (Throwable ignore) {
                // OK, we are in deep trouble. But we should not throw another exception during error handling.
            }
            // exit is reached even when showing the message failed.
            exit();
        }
    }

    // With a listener registered the process is not exited here; the listener is called with null.
    private static void exit() {
        if (exitRequestedListener == null) System.exit(-1);
        else exitRequestedListener.performed(null);
    }

    public static boolean isErrorDisplayed() {
        return errorDisplayed;
    }
}

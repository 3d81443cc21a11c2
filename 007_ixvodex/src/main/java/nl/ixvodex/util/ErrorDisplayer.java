/*
 * Installs a process-wide uncaught-exception handler that drops interruption-type causes and
 * several known stack-frame patterns, logging those at debug level and sometimes repainting all
 * windows. Everything else is logged as an error, and at most one error dialog at a time is shown
 * on the event dispatch thread. The errorDisplayed flag, checked and set under the class lock,
 * gates the dialog. showErrorMessage puts a diagnostic summary on the clipboard, then either lets
 * the user choose or ends the application through exit. init must be called for the handler to
 * take effect, and continueAllowed and the exit listener are read when the dialog runs.
 */
package nl.ixvodex.util;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to displays errors to the user as Swing message dialog and log it.
 * The dialog is posted in the event dispatch thread as soon as possible.
 * When errorDisplayed is set to true no error will be shown.
 *
 */
public final class ErrorDisplayer {
	
    private static final Logger log = LogManager.getLogger();

    /**
     * Read by showErrorMessage: when true the dialog asks Yes/No/Cancel about quitting; when false
     * the application exits after the message.
     */
    private static boolean continueAllowed = false;
    /**
     * Once true, later uncaught errors are still logged but no new dialog is posted; only a Cancel
     * answer resets it. Volatile because the dialog resets it on the event thread without taking
     * the lock.
     */
    private static volatile boolean errorDisplayed = false;
    /**
     * When null, exit calls System.exit(-1) instead.
     */
    private static Listener<ErrorDisplayer> exitRequestedListener = null;

    /**
     * Matches the top stack frame of a NullPointerException against two fixed class/method pairs
     * from Swing's Windows look-and-feel classes; a match is logged at debug level and answered
     * with a repaint, not an error.
     */
    private static boolean isSwingRemoteDesktopBug(StackTraceElement stackTraceElement) {
        if (TextUtils.equals(stackTraceElement.getClassName(), "com.sun.java.swing.plaf.windows.XPStyle$Skin")
                && TextUtils.equals(stackTraceElement.getMethodName(), "getWidth"))
            return true;
        return TextUtils.equals(stackTraceElement.getClassName(), "com.sun.java.swing.plaf.windows.WindowsTableHeaderUI$XPDefaultRenderer")
                && TextUtils.equals(stackTraceElement.getMethodName(), "paint");
    }

    /**
     * Matches one fixed class/method pair in the top frame; such NullPointerExceptions are only
     * logged at debug level.
     */
    private static boolean isOracleSingleLogonManagerBug(StackTraceElement stackTraceElement) {
        return TextUtils.equals(stackTraceElement.getClassName(), "com.passlogix.vgo.ho.ApplicationWindow")
                && TextUtils.equals(stackTraceElement.getMethodName(), "getWindow");
    }

    private static boolean isImageViewResizeJdkBug(StackTraceElement stackTraceElement) {
        if (TextUtils.equals(stackTraceElement.getClassName(), "javax.swing.text.html.ImageView")
                && TextUtils.equals(stackTraceElement.getMethodName(), "updateImageSize"))
            return true;
        return false;
    }

    /**
     * Filters are checked in order and the first match returns; only throwables passing all of
     * them are logged as errors and may reach the dialog.
     */
    private static final Thread.UncaughtExceptionHandler uncaughtExceptionHandler = (t, e) -> {
        // The deepest cause decides the interruption test, so an InterruptedException wrapped in
        // another exception is also dropped silently.
        Throwable cause = ExceptionUtils.getDeepestCause(e);

        boolean interrupted =
                cause instanceof InterruptedException
                || cause instanceof Interruption
                || cause instanceof ThreadDeath;

        if (interrupted)
            return;

        // Exact message comparison, so a differently worded ClassCastException falls through to
        // the error path. Repainting every window redraws what the failed paint left behind.
        if (cause instanceof ClassCastException && TextUtils.equals(cause.getMessage(), "sun.awt.image.BufImgSurfaceData cannot be cast to sun.java2d.xr.XRSurfaceData")) {
            if (log.isDebugEnabled())
                log.debug(e.getMessage(), e);
            for (Window window : WindowUtils.getWindows())
                window.repaint();
            return;
        }

        // Unlike the checks around it, this one tests the top-level exception, not its deepest
        // cause.
        if (e instanceof IllegalStateException && TextUtils.equals(e.getMessage(), "Buffers have not been created")) {
            // IllegalStateException: Buffers have not been created
            if (log.isDebugEnabled())
                log.debug(e.getMessage(), e);
            return;
        }

        if (e instanceof NullPointerException || ExceptionUtils.getDeepestCause(e) instanceof NullPointerException) {
            // Picks the throwable that actually is the NullPointerException, so stackTrace[0] is
            // the frame where it was thrown.
            Throwable t2 = e instanceof NullPointerException ? e : ExceptionUtils.getDeepestCause(e);
            StackTraceElement[] stackTrace = t2.getStackTrace();

			if (stackTrace.length > 0 && isSwingRemoteDesktopBug(stackTrace[0])) {
                if (log.isDebugEnabled())
                    log.debug(TextUtils.defaultIfNull(t2.getMessage(), "null"), e);
                for (Window window : WindowUtils.getWindows())
                    window.repaint();
                return;
            }

            if (stackTrace.length > 0 && isOracleSingleLogonManagerBug(stackTrace[0])) {
                // Oracle Single Logon Manager
                if (log.isDebugEnabled())
                    log.debug(e.getMessage(), e);
                return;
            }

            if (stackTrace.length > 0 && isImageViewResizeJdkBug(stackTrace[0])) {
                // javax.swing.text.html.ImageView.updateImageSize
                if (log.isDebugEnabled())
                    log.debug(e.getMessage(), e);
                return;
            }
        }

        if (e instanceof ThreadDeath)
        	return;

        // Logged before the flag check, so every error reaches the log even while a dialog is
        // already open.
        log.error(ExceptionUtils.getMessage(e), e);
        // Check and set run under the class lock so two threads failing at once cannot both post a
        // dialog.
        synchronized (ErrorDisplayer.class) {
            if (errorDisplayed)
                return;

            errorDisplayed = true;
        }
        // JOptionPane must run on the event dispatch thread; invokeLater also lets the failing
        // thread finish its handler without waiting for the dialog.
        EventQueue.invokeLater(() -> showErrorMessage(e));
    };

    private ErrorDisplayer() {
    }

    /** Registers this class as default exception handler (with Thread.setDefaultUncaughtExceptionHandler()). */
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

    private static String getFormattedMessage(String suffix, Throwable t) {
        return ExceptionUtils.getMessage(t)
                + "\n\n" + "An unexpected exception has occurred. The full message is written to the log file and has been copied to the clipboard."
                + "\nPlease use the log message on the clipboard (or log file) for communications with Delft-FEWS Support."
                + "\n\n" + suffix;
    }

    /**
     * Copies the full error message to the clipboard and displays it in a dialog.
     * Depending on continueAllowed the user may choose to quit, otherwise the application exits.
     *
     * @param t the throwable to be displayed
     */
    public static void showErrorMessage(Throwable t) {
        // The clipboard text holds the stack trace of the deepest cause only, not of the outer
        // wrappers, after the environment summary and the combined message.
        StringWriter stringWriter = new StringWriter();
        Throwable deepestCause = ExceptionUtils.getDeepestCause(t);
        try (PrintWriter printWriter = new PrintWriter(stringWriter)) {
            deepestCause.printStackTrace(printWriter);
        }
        String stackTrace = stringWriter.toString();
        final String text = App.getManifest()
                + ", jre: " + SystemUtils.JAVA_VERSION
                + ", os:" + SystemUtils.OS_NAME
                + ", user:" + SystemUtils.getUserDisplayName()
                + ", mx: " + MemoryManager.HEAP_SIZE / 1000000 + "m"
                + ", " + ExceptionUtils.getMessage(t)
                + ", " + stackTrace.replace('\t', ' ');
        ClipboardUtils.setText(text);

        // Parent window for the dialog: the main window if present, otherwise the top window; a
        // lookup failure other than Interruption leaves it null, and JOptionPane then uses its
        // default frame.
        Window w = App.getMainWindow();
        if (w != null)
            w.requestFocus();
        else {
            try {
                w = WindowUtils.findTopWindow();
            } catch (Interruption e) {
                throw e;
            } catch (final Throwable ex) {
                w = null;
            }
        }

        if (continueAllowed) {
            // ret starts at 0, which equals JOptionPane.YES_OPTION, so a dialog that throws is
            // treated as a request to quit.
            int ret = 0;
            try {
                // Compared by simple name only, so a class with that name in any package gets the
                // shorter timeout question.
                if (deepestCause.getClass().getSimpleName().equals("SQLTimeOutException"))
                    ret = JOptionPane.showConfirmDialog(w, "Database connection timeout\n" +
                            "Do you want to quit the application?", "Timeout", JOptionPane.YES_NO_CANCEL_OPTION
                            , JOptionPane.INFORMATION_MESSAGE);
                else
                    ret = JOptionPane.showConfirmDialog(w, getFormattedMessage("Do you want to quit the application?", t)
                            , "FULL ERROR MESSAGE NOW ON THE CLIPBOARD", JOptionPane.YES_NO_CANCEL_OPTION
                            , JOptionPane.INFORMATION_MESSAGE);
            } catch (final Throwable ex) {
                ret = 0;
            }
            // No, or closing the dialog, leaves errorDisplayed true so later errors stay silent;
            // Cancel clears it so the next error shows a dialog again.
            if (ret == JOptionPane.YES_OPTION)
                exit();
            if (ret == JOptionPane.CANCEL_OPTION)
                errorDisplayed = false;
        } else {
            try {
                // A failure to show the message is swallowed so exit still runs.
                JOptionPane.showMessageDialog(w, getFormattedMessage("The application will be terminated when the OK button is pressed.", t)
                        , "FULL ERROR MESSAGE NOW ON THE CLIPBOARD", JOptionPane.ERROR_MESSAGE);
            } catch (final Throwable ex) {
            }
            exit();
        }
    }

    /**
     * The listener receives null as its argument; System.exit does not return normally, so the
     * return matters only if it throws.
     */
    private static void exit() {
        if (exitRequestedListener == null) {
            System.exit(-1);
            return;
        }
        exitRequestedListener.performed(null);
    }

    public static boolean isErrorDisplayed() {
        return errorDisplayed;
    }
}

/*
 * Installs a default uncaught-exception handler that ignores interruptions and several recognised
 * harmless exception patterns, logs every other exception, and shows an error dialog on the Swing
 * event thread. The first reported error gets a dialog; later ones are only logged until the user
 * cancels that dialog. The dialog path copies build, runtime, user, heap and root stack-trace
 * details to the clipboard. When continuing is allowed the user may quit or keep going; otherwise
 * the application exits after the message. The handler takes effect only after init is called.
 */
package nl.ixvodex.util;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ErrorDisplayer {
  private static final Logger log = LogManager.getLogger();

  private ErrorDisplayer() {}

  /**
   * Read by showErrorMessage on the event thread to choose between the quit-or-continue confirm
   * dialog and the message-then-exit path.
   */
  private static boolean continueAllowed = false;
  /**
   * Set under the class lock by the handler so only one dialog is queued. It is reset only when
   * the user picks Cancel, so after Yes or No later errors are logged but never shown.
   */
  private static volatile boolean errorDisplayed = false;
  /**
   * When null, exit calls System.exit(-1); otherwise exit calls this listener's performed with a
   * null argument instead.
   */
  private static Listener<ErrorDisplayer> exitRequestedListener = null;

  /**
   * Matches a top stack frame in either of two Windows look-and-feel painting methods; the handler
   * answers such exceptions by repainting every window.
   */
  private static boolean isSwingRemoteDesktopBug(final StackTraceElement e) {
    return (
      TextUtils.equals(e.getClassName(), "com.sun.java.swing.plaf.windows.XPStyle$Skin") &&
      TextUtils.equals(e.getMethodName(), "getWidth")
    ) || (
      TextUtils.equals(e.getClassName(), "com.sun.java.swing.plaf.windows.WindowsTableHeaderUI$XPDefaultRenderer") &&
      TextUtils.equals(e.getMethodName(), "paint")
    );
  }

  private static boolean isOracleSingleLogonManagerBug(final StackTraceElement e) {
    return (
      TextUtils.equals(e.getClassName(), "com.passlogix.vgo.ho.ApplicationWindow") &&
        TextUtils.equals(e.getMethodName(), "getWindow"));
  }

  private static boolean isImageViewResizeJdkBug(final StackTraceElement e) {
    // null pointer thrown from ImageView.updateImageSize, silently ignored
    return (
      TextUtils.equals(e.getClassName(), "javax.swing.text.html.ImageView") &&
        TextUtils.equals(e.getMethodName(), "updateImageSize"));
  }

  private static final Thread.UncaughtExceptionHandler uncaughtExceptionHandler = (thread, exception) -> {
    final Throwable deepestCause = ExceptionUtils.getDeepestCause(exception);
    // Interruption, InterruptedException or ThreadDeath at the root of the cause chain counts as
    // thread termination and ends the handler without any logging.
    final boolean threadDeath = deepestCause instanceof InterruptedException ||
      deepestCause instanceof Interruption ||
      deepestCause instanceof ThreadDeath;
    if (threadDeath) return;

    // The match is on this exact cast message; such exceptions are logged only at debug level, and
    // every window is repainted.
    if (
      deepestCause instanceof ClassCastException &&
      TextUtils.equals(deepestCause.getMessage(), "sun.awt.image.BufImgSurfaceData cannot be cast to sun.java2d.xr.XRSurfaceData")
    ) {
      if (log.isDebugEnabled()) log.debug(exception.getMessage(), exception);
      final Window[] windows = WindowUtils.getWindows();
      for (final Window window : windows) window.repaint();
      return;
    }

    if (
      exception instanceof IllegalStateException &&
      TextUtils.equals(exception.getMessage(), "Buffers have not been created")
    ) {
      if (log.isDebugEnabled()) log.debug(exception.getMessage(), exception);
      return;
    }

    // Either the exception itself or its deepest cause may be the NullPointerException. Only its
    // top frame s[0] is compared, and s.length > 0 guards against an empty trace.
    if (
      exception instanceof NullPointerException || ExceptionUtils.getDeepestCause(exception) instanceof NullPointerException
    ) {
      final Throwable e = exception instanceof NullPointerException ? exception : ExceptionUtils.getDeepestCause(exception);
      final StackTraceElement[] s = e.getStackTrace();
      if (s.length > 0 && isSwingRemoteDesktopBug(s[0])) {
        if (log.isDebugEnabled()) log.debug(TextUtils.defaultIfNull(e.getMessage(), "null"), exception);
        final Window[] windows = WindowUtils.getWindows();
        for (final Window window : windows) window.repaint();
        return;
      }
      if (s.length > 0 && isOracleSingleLogonManagerBug(s[0])) {
        if (log.isDebugEnabled()) log.debug(exception.getMessage(), exception);
        return;
      }
      if (s.length > 0 && isImageViewResizeJdkBug(s[0])) {
        if (log.isDebugEnabled()) log.debug(exception.getMessage(), exception);
        return;
      }
    }

    // Unlike the root-cause check above, this tests the outer exception itself.
    if (exception instanceof ThreadDeath) return;
    log.error(ExceptionUtils.getMessage(exception), exception);
    // Test-and-set under the class lock, so two threads failing at once queue just one dialog,
    // while both still reach log.error.
    synchronized (ErrorDisplayer.class) {
      if (errorDisplayed) return;
      errorDisplayed = true;
    }

    EventQueue.invokeLater(() -> showErrorMessage(exception));
  };

  public static void init() {
    Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
  }

  public static boolean isContinueAllowed() {
    return continueAllowed;
  }

  public static void setContinueAllowed(final boolean continueAllowed) {
    ErrorDisplayer.continueAllowed = continueAllowed;
  }

  public static void setExitRequestedListener(final Listener<ErrorDisplayer> listener) {
    exitRequestedListener = listener;
  }

  private static String getFormattedMessage(final String msg, final Throwable t) {
    return ExceptionUtils.getMessage(t) +
      "\n\n" +
      "An unexpected exception has occurred. The full message is written to the log file and has been copied to the" +
      " clipboard.\n" +
      "Please use the log message on the clipboard (or log file) for communications with Delft-FEWS Support." +
      "\n\n" +
      msg;
  }

  public static void showErrorMessage(final Throwable exception) {
    final StringWriter sw = new StringWriter();
    // The stack trace uses the deepest cause, while the message text shown and copied comes from
    // the outer exception.
    final Throwable rootException = ExceptionUtils.getDeepestCause(exception);
    try (final PrintWriter pw = new PrintWriter(sw)) {
      rootException.printStackTrace(pw);
    }
    final String source = sw.toString();

    // The mx value is the heap size divided by 1_000_000; for example, 512_000_000 bytes gives
    // "512m".
    final String modulesAndState = App.getManifest() +
      ", jre: " + SystemUtils.JAVA_VERSION +
      ", os:" + SystemUtils.OS_NAME +
      ", user:" + SystemUtils.getUserDisplayName() +
      ", mx: " + (MemoryManager.HEAP_SIZE / 1_000_000L + "m");

    ClipboardUtils.setText(modulesAndState + ", " + ExceptionUtils.getMessage(exception) + ", " + source.replace('\t', ' '));

    Window w = App.getMainWindow();
    if (w != null) {
      w.requestFocus();
    } else {
      // An Interruption is rethrown, but any other failure while finding a window leaves w null,
      // so the dialog has no parent.
      try {
        w = WindowUtils.findTopWindow();
      } catch (final Interruption e) {
        throw e;
      } catch (final Throwable e) {
        w = null;
      }
    }
    if (continueAllowed) {
      // If the dialog throws, confirm stays 0, which equals YES_OPTION, so a failed dialog leads
      // to exit.
      int confirm = 0;
      try {
        // The match is on the simple class name only, so a class with that name in any package
        // gets the shorter timeout dialog.
        if (rootException.getClass().getSimpleName().equals("SQLTimeOutException")) {
          confirm = JOptionPane.showConfirmDialog(
            w,
            "Database connection timeout\nDo you want to quit the application?",
            "Timeout",
            JOptionPane.YES_NO_CANCEL_OPTION,
            JOptionPane.INFORMATION_MESSAGE);
        } else {
          confirm = JOptionPane.showConfirmDialog(
            w,
            getFormattedMessage("Do you want to quit the application?", exception),
            "FULL ERROR MESSAGE NOW ON THE CLIPBOARD",
            JOptionPane.YES_NO_CANCEL_OPTION,
            JOptionPane.INFORMATION_MESSAGE);
        }
      } catch (final Throwable ignored) {
      }
      if (confirm == JOptionPane.YES_OPTION) exit();
      // Closing the dialog returns CLOSED_OPTION (-1), which neither exits nor re-arms. A No
      // answer keeps running but suppresses further dialogs.
      if (confirm == JOptionPane.CANCEL_OPTION) errorDisplayed = false;
    } else {
      try {
        // Puts each sentence on its own line. If the dialog cannot be shown, the catch skips it and
        // exit still follows.
        final String message =
          ExceptionUtils.getMessage(exception).replaceAll("\\. ", ".\n");
        final String footer = "The full message is written to the log file and has been copied to the clipboard." +
          "\nPlease use the log message on the clipboard (or log file) for communications with Delft-FEWS Support." +
          "\n\n";
        // The area is 14 rows by 100 columns inside a scroll pane, so a long message scrolls
        // instead of growing the dialog.
        final JTextArea c = new JTextArea(14, 100);
        c.setText(message + "\n\n" + footer);
        c.setEditable(false);
        JOptionPane.showMessageDialog(
          w,
          new JScrollPane(c),
          "FULL ERROR MESSAGE NOW ON THE CLIPBOARD",
          JOptionPane.ERROR_MESSAGE);
      } catch (final Throwable ignored) {
      }
      exit();
    }
  }

  private static void exit() {
    if (exitRequestedListener == null) {
      System.exit(-1);
    } else {
      exitRequestedListener.performed(null);
    }
  }

  /**
   * Stays true while a dialog is queued or open, and also after a Yes or No answer, until a Cancel
   * resets it.
   */
  public static boolean isErrorDisplayed() {
    return errorDisplayed;
  }

}

/*
 * Shared write path for file appenders. subAppend writes the formatted event, prefixed with the
 * ensemble member id when the thread runs a member other than the main one. When the layout leaves
 * throwables to the appender, it writes the throwable itself: interruptions are wrapped in a
 * program error, other throwables are cut down to their deepest cause, and the FewsInstance info
 * is added to the first trace line. makeLogFileBackup moves an existing log to a .old file.
 */
package nl.ixvodex.fews.system.log;

import java.io.File;
import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;

import org.apache.log4j.Layout;
import org.apache.log4j.helpers.QuietWriter;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

public final class FileAppenderUtils {
//-------------------------Constructors-------------------------//
    private FileAppenderUtils() {
    }

//-------------------------Default Methods-------------------------//
    static void subAppend(final LoggingEvent event, final Layout layout, final QuietWriter quietWriter, final boolean immediateFlush) {
        final FewsInstance.ThreadInfo info = FewsInstance.getCurrentThreadInfo();
        final EnsembleMember ensembleMember = info.getRunningEnsembleMember();
        // A null or MAIN member gets no prefix; any other member's id goes first, followed by a
        // space.
        if (ensembleMember == null || ensembleMember == EnsembleMember.MAIN)
            quietWriter.write(layout.format(event));
        else
            quietWriter.write(ensembleMember.getId() + ' ' + layout.format(event));

        // Only when the layout ignores throwables does the appender have to write the stack trace
        // itself.
        if (layout.ignoresThrowable()) {
            ThrowableInformation throwableInformation = event.getThrowableInformation();
            if (throwableInformation != null) {
                if (throwableInformation.getThrowable() != null) {
                    // For other throwables only the deepest cause is written, so the trace shows
                    // the root cause alone.
                    Throwable deepestCause = ExceptionUtils.getDeepestCause(throwableInformation.getThrowable());
                    if (deepestCause instanceof Interruption || deepestCause instanceof InterruptedException ||
                            deepestCause instanceof ClosedByInterruptException) {
                        final Throwable throwable = throwableInformation.getThrowable();
                        // The original interruption stays attached as the cause, so its trace is
                        // still written beneath the fixed message.
                        final Throwable replacement = new Throwable("PROGRAM ERROR, IT IS NEVER ALLOWED TO LOG INTERRUPTIONS", throwable);
                        throwableInformation = new ThrowableInformation(replacement);
                        // Inside an assert, so the trace is printed to System.out only when
                        // assertions are enabled; the helper returns true, so the assertion never
                        // fails.
                        assert makeStacktraceClickableInIDE(throwable);

                    } else {
                        throwableInformation = new ThrowableInformation(deepestCause);
                        assert makeStacktraceClickableInIDE(deepestCause);
                    }
                }

                // For interruptions this is the replacement's fixed message, so they are never
                // left out. A message starting with Config.Error: writes no trace at all.
                final String message = throwableInformation.getThrowable().getMessage();
                if (message == null || !message.startsWith("Config.Error:")) {
                    final String[] s = throwableInformation.getThrowableStrRep();
                    if (s != null) {
                        final int len = s.length;
                        for (int i = 0; i < len; i++) {
                            quietWriter.write(s[i]);
                            // Only the first trace line, the throwable's own line, gets the
                            // FewsInstance info appended.
                            if (i == 0)
                                quietWriter.write(' ' + FewsInstance.getInfo());
                            quietWriter.write(Layout.LINE_SEP);
                        }
                    }
                }
            }
        }

        if (immediateFlush)
            quietWriter.flush();
    }

    /**
     * Returns true so that it can be called inside an assert, where it runs only when assertions
     * are enabled.
     */
    private static boolean makeStacktraceClickableInIDE(final Throwable deepestCause) {
        deepestCause.printStackTrace(System.out);
        return true;
    }

    /**
     * A failed move is reported on System.out because logging is not yet set up; only an
     * IOException is caught.
     */
    static void makeLogFileBackup(final String fileName) {
        try {
            if (new File(fileName).exists())
                FileUtils.move(fileName, fileName + ".old");
        } catch (final IOException ex) {
            // can't log so write to System.out
            System.out.println("Couldn't backup log file '" + fileName + "' to '" + fileName + ".old'");
        }
    }
}

/*
 * Holds the write logic shared by file appenders and a log file backup step. subAppend formats a
 * log4j event, prefixes it with the thread's running ensemble member or location id, writes the
 * throwable itself when the layout does not, and flushes on request. makeLogFileBackup renames an
 * existing log file by appending .old to its name.
 */
package nl.ixvodex.fews.system.log;

import java.io.File;
import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;

import org.apache.log4j.Layout;
import org.apache.log4j.helpers.QuietWriter;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

public final class FileAppenderUtils {
    private FileAppenderUtils() {
    }


    /**
     * Writes through the caller's QuietWriter with the caller's layout and flush setting. The
     * ensemble member prefix takes precedence over the location prefix, so a line gets at most one
     * id.
     */
    static void subAppend(LoggingEvent event, final Layout layout, QuietWriter qw, final boolean immediateFlush) {
        FewsInstance.ThreadInfo threadInfo = FewsInstance.getCurrentThreadInfo();
        final EnsembleMember runningEnsembleMember = threadInfo.getRunningEnsembleMember();
        final Location runningLocation = threadInfo.getRunningLocation();

        if (runningEnsembleMember != EnsembleMember.MAIN)
            qw.write(runningEnsembleMember.getId() + ' ' + layout.format(event));
        else if (runningLocation != Location.NONE)
            qw.write(runningLocation.getId() + ' ' + layout.format(event));
        else
            qw.write(layout.format(event));

        // Layouts that render the throwable themselves get no second copy here; only layouts that
        // ignore it have it written by this method.
        if (layout.ignoresThrowable()) {
            ThrowableInformation ti = event.getThrowableInformation();
            if (ti != null) {
                Throwable throwable = ti.getThrowable();
                if (throwable != null) {
                    // interruptions must never be logged; report them as a program error instead
                    Throwable deepest = ExceptionUtils.getDeepestCause(throwable);
                    if (deepest instanceof Interruption || deepest instanceof InterruptedException || deepest instanceof ClosedByInterruptException){
                        ti = new ThrowableInformation(new Throwable("PROGRAM ERROR, IT IS NEVER ALLOWED TO LOG INTERRUPTIONS", throwable));
                        // The assert runs only with assertions enabled, and then also prints the
                        // original trace to standard out.
                        assert makeStacktraceClickableInIDE(throwable);
                    } else {
                        // Otherwise only the deepest cause is written, so the wrapping exceptions'
                        // messages and frames are left out of the log file.
                        ti = new ThrowableInformation(deepest);
                        assert makeStacktraceClickableInIDE(deepest);
                    }
                }

                String[] throwableInfo = null;
                String message = ti.getThrowable() == null ? null : ti.getThrowable().getMessage();
                if (message == null || !message.startsWith("Config.Error:")) {
                    // no stack trace is written for messages starting with Config.Error:
                    throwableInfo = ti.getThrowableStrRep();
                }

                if (throwableInfo != null) {
                    for (int i = 0, length = throwableInfo.length; i < length; i++) {
                        qw.write(throwableInfo[i]);
                        try {
                            // The first line of the trace, the exception's toString, gets
                            // FewsInstance.getInfo() appended. A failure there must not stop the
                            // trace, so an Interruption restores the thread's interrupt flag and
                            // any other throwable is ignored.
                            if (i == 0)
                                qw.write(' ' + FewsInstance.getInfo());
                        } catch (Interruption e) {
                            Thread.currentThread().interrupt();
                        } catch (Throwable ignored) {
                        }
                        qw.write(Layout.LINE_SEP);
                    }
                }
            }
        }
        if (immediateFlush) {
            qw.flush();
        }

    }


    /**
     * Prints the stack trace to standard out; always returns true so it can be called from an assert.
     */
    private static boolean makeStacktraceClickableInIDE(Throwable throwable) {
        throwable.printStackTrace(System.out);
        return true;
    }


    /**
     * Moves fileName to fileName plus ".old" only if it exists; an IOException is reported on
     * standard out and not rethrown, so the caller continues.
     */
    static void makeLogFileBackup(final String fileName) {
        try {
            if ((new File(fileName)).exists()) {
                FileUtils.move(fileName, fileName + ".old");
            }
        } catch (IOException e) {
            System.out.println("Couldn't backup log file '" + fileName + "' to '" + fileName + ".old'");
        }
    }

}

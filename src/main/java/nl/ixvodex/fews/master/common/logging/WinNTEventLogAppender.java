/*
 * Sends log4j events to the Windows event log through JNA. The constructor looks up the current
 * user's SID and sets a message-only layout. activateOptions or the first append registers an
 * event source named by setSource, creating its registry key under HKEY_LOCAL_MACHINE when that
 * key is new. Each append builds one message string, maps the log4j level to an event type and
 * category, and calls ReportEvent with the shared handle. close and finalize deregister that
 * handle.
 */
package nl.ixvodex.fews.master.common.logging;

import com.sun.jna.platform.win32.Advapi32;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.platform.win32.WinReg;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;

public class WinNTEventLogAppender extends AppenderSkeleton {
    private static final WinReg.HKEY HKLM = WinReg.HKEY_LOCAL_MACHINE;
    private static final String MESSAGE_FILE = "%SystemRoot%\\System32\\EventCreate.exe";

    /**
     * SID of the running user, passed with each report; it is null when the account lookup in the
     * constructor threw, since that exception is swallowed.
     */
    private final WinNT.PSID psid;
    private String source = null;
    /**
     * Event source handle shared by append and close; null before registration, after close, or
     * when registration failed.
     */
    private WinNT.HANDLE handle = null;

    public WinNTEventLogAppender() {
        WinNT.PSID psid = null;
        try {
            psid = new WinNT.PSID(Advapi32Util.getAccountByName(Advapi32Util.getUserName()).sid);
        } catch (Exception ignore) {}
        this.psid = psid;

        // This layout never formats the text; append only asks it ignoresThrowable, which is true
        // for a PatternLayout, so append adds the stack trace lines itself.
        super.layout = new PatternLayout("%m");
        setName("WinNTEventLogAppender");
    }

    public boolean requiresLayout() {
        return false;
    }

    public void setSource(final String source) {
        this.source = source;
    }

    public void close() {
        // Setting handle to null afterwards turns a second call into a no-op, even when
        // deregistration reported an error.
        if (handle != null) {
            if (!Advapi32.INSTANCE.DeregisterEventSource(handle)) {
                System.err.println("Could not deregister event source, " + Kernel32.INSTANCE.GetLastError());
            }
            handle = null;
        }
    }

    @Override
    @SuppressWarnings({"FinalizeDoesntCallSuperFinalize"})
    public void finalize() {
        close();
    }

    private void registerEventSource() {
        // Any earlier handle is released first, so registering again after setSource and another
        // activateOptions does not leave the old handle open.
        close();
        try {
            handle = registerEventSource(source);
        } catch (Exception e) {
            System.err.println(String.format("Could not register event source %s, %s", source, e.getMessage()));
            // handle stays null here, so the next append tries to register again.
            close();
        }
    }

    public void activateOptions() {
        registerEventSource();
    }

    public void append(LoggingEvent event) {
        // Lazy registration covers appenders that are used without activateOptions.
        if (handle == null) {
            registerEventSource();
        }
        final StringBuilder s = new StringBuilder();
        s.append(event.getRenderedMessage());
        if (layout.ignoresThrowable()) {
           String[] throwableStrReps = event.getThrowableStrRep();
           if (throwableStrReps != null) {
              // Stack trace lines are concatenated with no separator between them or after the
              // message.
              int n = throwableStrReps.length;
              for (int i = 0; i < n; i++) {
                 s.append(throwableStrReps[i]);
              }
           }
        }
        final String message = s.toString();
        final int priority = event.getLevel().toInt();

        // Default event identifier; FewsLoggingEvent instances carry their own.
        int eventId = 2900;
        if (event instanceof EventLogAppender.FewsLoggingEvent) {
            EventLogAppender.FewsLoggingEvent fewsLoggingEvent = (EventLogAppender.FewsLoggingEvent) event;
            eventId = fewsLoggingEvent.getEventId();
        }

        // Category is the mapped value as given: ERROR gives 1, WARN gives 2, everything else
        // gives 4.
        if (!Advapi32.INSTANCE.ReportEvent(
                handle,                                 // event log handle
                getEventLogType(priority),      // event type
                getEventLogCategory(priority),          // category (depends on event type)
                eventId,                                     // event identifier
                psid,                                   // user security identifier of the current user
                1,                                      // one substitution string
                0,                                      // no data
                new String[] {message},                 // pointer to string array
                null)) {                                // pointer to data
            System.err.println("Could not report event, " + message + Kernel32.INSTANCE.GetLastError());
        }
    }

    private static WinNT.HANDLE registerEventSource(String source) {
        final String key = "SYSTEM\\CurrentControlSet\\Services\\EventLog\\Application\\" + source;
        // The four values are written only when registryCreateKey reports true, so an existing
        // source key keeps the values it already has; both message files point at the system
        // EventCreate executable.
        if (Advapi32Util.registryCreateKey(HKLM, key)) {
            Advapi32Util.registrySetIntValue(HKLM, key, "TypesSupported", 7);
            Advapi32Util.registrySetIntValue(HKLM, key, "CategoryCount", 6);
            Advapi32Util.registrySetStringValue(HKLM, key, "EventMessageFile", MESSAGE_FILE);
            Advapi32Util.registrySetStringValue(HKLM, key, "CategoryMessageFile", MESSAGE_FILE);
        }
        // A null server name registers the source on the local machine; on failure the error code
        // is printed and null is returned to the caller.
        WinNT.HANDLE handle = Advapi32.INSTANCE.RegisterEventSource(null, source);
        if (handle == null) {
            System.err.println(String.format("Could not register event source %s, %s", source, Kernel32.INSTANCE.GetLastError()));
        }
        return handle;
    }

    /**
     * Thresholds are checked from the highest level down: WARN (30000) is below ERROR_INT but
     * reaches WARN_INT and gives the warning type, while DEBUG falls through every check to
     * EVENTLOG_SUCCESS.
     */
    private static int getEventLogType(int priority) {
        if (priority >= Priority.ERROR_INT) return WinNT.EVENTLOG_ERROR_TYPE;
        if (priority >= Priority.WARN_INT) return WinNT.EVENTLOG_WARNING_TYPE;
        if (priority >= Priority.INFO_INT) return WinNT.EVENTLOG_INFORMATION_TYPE;
        return WinNT.EVENTLOG_SUCCESS;
    }

    private static int getEventLogCategory(int priority) {
        if (priority >= Priority.ERROR_INT) return 1;
        if (priority >= Priority.WARN_INT) return 2;
        return 4;
    }
}

package nl.ixvodex.util;

import org.apache.logging.log4j.Level;

import com.sun.jna.platform.win32.Advapi32;
import com.sun.jna.platform.win32.WinNT;

/**
 * Writes messages to the Windows event log under an event source (Windows only, through JNA).
 */
public final class WinNTEventLogReporter {
    private WinNT.HANDLE handle;

    public WinNTEventLogReporter(String source) {
        handle = Advapi32.INSTANCE.RegisterEventSource(null, source);
    }

    /**
     * Errors and fatal events are reported as errors, warnings as warnings, the rest as information.
     */
    public void report(Level level, int eventId, String message) {
        if (handle == null) return;
        final int type = level.isMoreSpecificThan(Level.ERROR) ? WinNT.EVENTLOG_ERROR_TYPE
                : level.isMoreSpecificThan(Level.WARN) ? WinNT.EVENTLOG_WARNING_TYPE : WinNT.EVENTLOG_INFORMATION_TYPE;
        Advapi32.INSTANCE.ReportEvent(handle, type, 0, eventId, null, 1, 0, new String[]{message}, null);
    }

    public void dispose() {
        if (handle == null) return;
        Advapi32.INSTANCE.DeregisterEventSource(handle);
        handle = null;
    }
}

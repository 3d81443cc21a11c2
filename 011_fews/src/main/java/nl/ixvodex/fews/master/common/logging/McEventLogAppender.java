/*
 * A log4j appender that passes selected log events on to the operating system's event log: the
 * Windows event log through McWinNTEventLogAppender, or local syslog on Linux. All state is static
 * and set by createAppender, setMcId, setFssId and setLoggingComponent, so createAppender must run
 * before append can forward anything. append keeps INFO and more severe events that carry a
 * recognised event code, looks up a numeric id through McEventIdUtils, and wraps the event in a
 * FewsLoggingEvent for the platform appender. When the system property eventLogToConsole is
 * "true", events are printed to stdout or stderr instead, with their source and a formatted
 * message.
 */
package nl.ixvodex.fews.master.common.logging;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Secur32;
import com.sun.jna.platform.win32.Secur32Util;

import java.lang.management.ManagementFactory;
import java.util.Date;

import nl.ixvodex.util.logging.UnitTestAppenderFilter;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.appender.SyslogAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.core.net.Facility;
import org.apache.logging.log4j.core.net.Priority;

public final class McEventLogAppender extends AbstractAppender {

    private static final String OS_NAME = System.getProperty("os.name");
    private static final boolean IS_MS_WINDOWS = OS_NAME.startsWith("Windows");
    private static final boolean IS_LINUX = OS_NAME.startsWith("Linux");

    /**
     * Read once at class load; a later change to the property has no effect.
     */
    private static final boolean eventLogToConsole = "true".equalsIgnoreCase(System.getProperty("eventLogToConsole"));

    private static final String SEPARATOR = System.getProperty("line.separator");

    private static SyslogAppender SYSLOG_APPENDER;
    private static McWinNTEventLogAppender WIN_NT_EVENT_LOG_APPENDER;

    private static String component;
    private static String mcId;
    private static String fssId;

    /**
     * Process name shown in the log: it holds the fixed prefix until getSource rebuilds it, which
     * happens whenever sourceDirty is set. sourceDirty starts true, so the first getSource call
     * builds it.
     */
    private static String source = "Delft-FEWS";
    private static boolean sourceDirty = true;
    private static String userName;

    private static int processId;
    private static String localMachine;

    /**
     * Creates the platform appender when the OS matches and the matching flag is set. Otherwise
     * the field is set to null, so a second call can also switch forwarding off. The syslog
     * appender sends to localhost port 514 with facility LOCAL6 and only the message text as
     * layout; a build failure is swallowed and leaves syslog off. Also records the process id and
     * the host name.
     */
    public static void createAppender(final boolean linuxSyslog, final boolean winEventHandling) {
        SyslogAppender syslog = null;
        if (IS_LINUX && linuxSyslog) {
            try {
                final PatternLayout patternLayout = PatternLayout.newBuilder().withPattern("%m%n").build();

                syslog = SyslogAppender.newSyslogAppenderBuilder()
                        .withName(source)
                        .withHost("localhost")
                        .withPort(514)
                        .setFacility(Facility.LOCAL6)
                        .withLayout(patternLayout)
                        .withFilter(UnitTestAppenderFilter.create())
                        .build();
            } catch (final Exception ignored) {
            }
        }
        SYSLOG_APPENDER = syslog;

        McWinNTEventLogAppender win = null;
        if (IS_MS_WINDOWS && winEventHandling) {
            win = new McWinNTEventLogAppender();
        }
        WIN_NT_EVENT_LOG_APPENDER = win;

        // The runtime name is split at '@', so "1234@host1" gives process id 1234 and machine
        // "host1". A non-numeric first part leaves the process id at -1.
        final String pid = ManagementFactory.getRuntimeMXBean().getName();
        final String[] cmdline = pid.split("@");
        String localMachine = null;
        int processId = -1;
        if (cmdline.length > 0) {
            try {
                processId = Integer.parseInt(cmdline[0]);
            } catch (final Exception ignored) {
            }
            if (cmdline.length > 1) {
                localMachine = cmdline[1];
            }
        }
        McEventLogAppender.processId = processId;
        McEventLogAppender.localMachine = localMachine;
    }

    /**
     * userName is static, so each new instance overwrites the name for all of them.
     */
    public McEventLogAppender() {
        super("EventLogAppender", UnitTestAppenderFilter.create(), null);
        userName = getUserDisplayName();
    }

    /**
     * Prefers user.display.name over user.name. On Windows, the account display name from Secur32
     * replaces both when that call succeeds.
     */
    private static String getUserDisplayName() {
        String name = System.getProperty("user.display.name");
        if (name == null) {
            name = System.getProperty("user.name");
        }

        if (IS_MS_WINDOWS) {
            try {
                name = Secur32Util.getUserNameEx(Secur32.EXTENDED_NAME_FORMAT.NameDisplay);
            } catch (final Exception ignored) {
            }
        }

        return name;
    }

    /**
     * Only rebuilds an appender that already exists, so calling this before createAppender, or
     * when syslog is off, changes nothing.
     */
    public static void setFacility(final Facility facility) {
        if (facility == null) throw new IllegalArgumentException("facility == null");
        if (SYSLOG_APPENDER != null) {
            final PatternLayout patternLayout = PatternLayout.newBuilder().withPattern("%m%n").build();
            SYSLOG_APPENDER = SyslogAppender.newSyslogAppenderBuilder()
                    .withName(source)
                    .withHost("localhost")
                    .withPort(514)
                    .setFacility(facility)
                    .withLayout(patternLayout)
                    .build();
        }
    }

    /**
     * The first non-null component wins; later calls are ignored.
     */
    public static void setLoggingComponent(final String component) {
        if (McEventLogAppender.component != null) {
            return;
        }
        McEventLogAppender.component = component;
    }

    public static String getLoggingComponent() {
        return McEventLogAppender.component;
    }

    /**
     * The check compares references, not string contents. Any change marks the source to be
     * rebuilt on the next getSource call.
     */
    public static void setMcId(final String mcId) {
        if (McEventLogAppender.mcId == mcId) {
            return;
        }
        McEventLogAppender.mcId = mcId;
        sourceDirty = true;
    }

    public static void setFssId(final String fssId) {
        if (McEventLogAppender.fssId == fssId) {
            return;
        }
        McEventLogAppender.fssId = fssId;
        sourceDirty = true;
    }

    /**
     * Takes the first word of the message and drops one trailing ':'. So "TASKRUN.Failed.wf1: disk
     * full" gives "TASKRUN.Failed.wf1". A message with no space, or one that starts with a space,
     * has no code.
     */
    private static String getEventCode(final String message) {
        if (message == null) {
            return null;
        }
        final int firstSpace = message.indexOf(' ');
        if (firstSpace <= 0) {
            return null;
        }
        String code = message.substring(0, firstSpace);
        if (code.endsWith(":")) {
            code = code.substring(0, firstSpace - 1);
        }
        return code;
    }

    /**
     * Returns the code only for login and logout messages, syslog-marked messages or codes, and
     * ERROR or FATAL events, since in log4j a lower intLevel means more severe. Any other event
     * yields null, and append drops it.
     */
    private static String getLogEventCode(final LogEvent event) {
        final String message = event.getMessage().getFormattedMessage();
        if (message == null) {
            return null;
        }
        final String eventCode = getEventCode(message);
        if (eventCode == null) {
            return null;
        }
        final String eventCodeUpper = eventCode.toUpperCase();
        final String messageUpper = message.toUpperCase();
        if (messageUpper.startsWith("LOGIN.") || messageUpper.startsWith("LOGOUT.")) {
            return eventCode;
        }
        if (messageUpper.startsWith("SYSLOG:") || messageUpper.startsWith("SYSLOG.")) {
            return eventCode;
        }
        if (eventCodeUpper.endsWith(".SYSLOG")) {
            return eventCode;
        }
        if (event.getLevel().intLevel() <= Level.ERROR.intLevel()) {
            return eventCode;
        }
        return null;
    }

    /**
     * Falls back to a level, class, method and message pattern when no layout is configured.
     */
    @Override
    public Layout getLayout() {
        final Layout layout = super.getLayout();
        if (layout == null) {
            return PatternLayout.newBuilder().withPattern("%p - %C{1}.%M - %m%n").build();
        }
        return layout;
    }

    /**
     * Builds a multi-line record of "Key: {value}" lines. The message text has everything up to
     * its first ':' removed, so "X.Y: disk full" becomes "disk full". The event id is 1 unless the
     * event is a FewsLoggingEvent.
     */
    private static String getMessage(final LogEvent event) {
        String msg = "";

        msg += "Timestamp: {" + new Date(System.currentTimeMillis()) + "}" + SEPARATOR;

        String message = event.getMessage().getFormattedMessage();
        if (message != null) {
            final int eventCodeEnd = message.indexOf(':');
            if (eventCodeEnd != -1) {
                message = message.substring(eventCodeEnd + 1).trim();
            }

            msg += "Message: {" + message + "}" + SEPARATOR;
        }
        int eventId = 1;
        if (event instanceof FewsLoggingEvent) {
            eventId = ((FewsLoggingEvent) event).getEventId();
        }
        msg += "Priority: {" + event.getLevel().intLevel() + "}" + SEPARATOR;
        msg += "EventId: {" + eventId + "}" + SEPARATOR;
        msg += "Severity: {" + event.getLevel() + "}" + SEPARATOR;

        if (component != null) {
            msg += "Title: {" + component + "}" + SEPARATOR;
        }

        if (localMachine != null) {
            msg += "Machine: {" + localMachine + "}" + SEPARATOR;
        }

        msg += "ProcessId: {" + processId + "}" + SEPARATOR;

        final String source = getSource();
        msg += "Process Name: {" + source + "}" + SEPARATOR;
        msg += "Thread Name: {" + Thread.currentThread().getName() + "}" + SEPARATOR;
        if (IS_MS_WINDOWS) {
            msg += "Win32 ThreadId: {" + Kernel32.INSTANCE.GetCurrentThreadId() + "}" + SEPARATOR;
        }

        msg += "Extended Properties: {\r\ndictionary(" + SEPARATOR;
        if (userName != null) {
            msg += "{user} - {" + userName + "}" + SEPARATOR;
        }
        msg += ")}" + SEPARATOR;

        return msg;
    }

    /**
     * The source is the prefix followed by ".mcId" and ".component" when set. A rebuilt source is
     * pushed to the Windows appender and reactivated there, so that the new name takes effect.
     */
    private static String getSource() {
        if (sourceDirty) {
            StringBuilder sb = new StringBuilder("Delft-FEWS");
            if (mcId != null) {
                sb.append(".").append(mcId);
            }
            if (component != null) {
                sb.append(".").append(component);
            }
            source = sb.toString();

            if (WIN_NT_EVENT_LOG_APPENDER != null) {
                WIN_NT_EVENT_LOG_APPENDER.setSource(source);
                WIN_NT_EVENT_LOG_APPENDER.activateOptions();
            }

            sourceDirty = false;
        }
        return source;
    }

    public void setThreshold(final Priority threshold) {
        if (WIN_NT_EVENT_LOG_APPENDER != null) {
        }
        if (SYSLOG_APPENDER != null) {
        }
    }

    @Override
    public void append(final LogEvent event) {
        // isMoreSpecificThan is inclusive, so INFO events pass along with WARN, ERROR and FATAL.
        if (!event.getLevel().isMoreSpecificThan(Level.INFO)) {
            return;
        }

        final String logEventCode = getLogEventCode(event);
        if (logEventCode == null) {
            return;
        }

        // Console mode replaces forwarding completely: nothing reaches the platform appenders, and
        // ERROR and FATAL go to stderr.
        if (eventLogToConsole) {
            if (event.getLevel().isMoreSpecificThan(Level.INFO)) {
                final String msg = getSource() + ": " + getMessage(event);
                if (event.getLevel().isMoreSpecificThan(Level.ERROR)) {
                    System.err.println(msg);
                } else {
                    System.out.println(msg);
                }
            }
            return;
        }

        final int eventId = McEventIdUtils.getMCEventId(logEventCode, event.getLevel());

        // On an OS that is neither Windows nor Linux, or when the matching appender is null, the
        // event is dropped after the id lookup.
        if (IS_MS_WINDOWS) {
            if (WIN_NT_EVENT_LOG_APPENDER != null) {
                WIN_NT_EVENT_LOG_APPENDER.setSource(getSource());
                WIN_NT_EVENT_LOG_APPENDER.append(new FewsLoggingEvent(eventId, event));
            }
        } else if (IS_LINUX) {
            if (SYSLOG_APPENDER != null) {
                SYSLOG_APPENDER.append(new FewsLoggingEvent(eventId, event));
            }
        }
    }
}

/*
 * Log4j appender that forwards selected log events to the operating system's event log: the
 * Windows NT event log through McWinNTEventLogAppender on Windows, or a local syslog on Linux.
 * Configuration lives in static fields. createAppender builds the platform targets and records the
 * process id and machine, and the component and id setters mark the cached source name for
 * rebuilding. append drops events below INFO and those that getLogEventCode does not select. It
 * then either prints them to the console or wraps them in a FewsLoggingEvent carrying an id from
 * McEventIdUtils, whose message is the multi-line block built by getMessage. Until createAppender
 * has run, no OS target exists, so selected events reach nothing unless console output is on.
 */
package nl.ixvodex.fews.master.common.logging;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Secur32;
import com.sun.jna.platform.win32.Secur32Util;

import java.lang.management.ManagementFactory;
import java.util.Date;

import nl.ixvodex.util.logging.UnitTestAppenderFilter;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.AbstractLogEvent;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.appender.SyslogAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.core.net.Facility;
import org.apache.logging.log4j.core.net.Priority;
import org.apache.logging.log4j.message.Message;
import org.apache.logging.log4j.message.SimpleMessage;

public final class McEventLogAppender extends AbstractAppender {
    private static final String OS_NAME = System.getProperty("os.name");
    private static final boolean IS_MS_WINDOWS = OS_NAME.startsWith("Windows");
    private static final boolean IS_LINUX = OS_NAME.startsWith("Linux");
    private static final String SEPARATOR = System.getProperty("line.separator");
    /**
     * Read from the eventLogToConsole system property; when true, selected events go to stdout or
     * stderr instead of the OS event log.
     */
    private static final boolean  eventLogToConsole = "true".equalsIgnoreCase(System.getProperty("eventLogToConsole"));

    private static SyslogAppender SYSLOG_APPENDER;
    private static McWinNTEventLogAppender WIN_NT_EVENT_LOG_APPENDER;
    private static String component;
    private static String mcId;
    private static String fssId;
    private static String source = "Delft-FEWS";
    /**
     * Marks source as stale; it starts true so the first getSource call builds the name from mcId
     * and component.
     */
    private static boolean sourceDirty = true;
    private static String userName = null;
    private static int processId;
    private static String localMachine;

    /**
     * Wraps another event, delegating level, time, throwable and logger class name, and adds the
     * numeric event id. Its message is replaced by the full formatted block, so the target
     * appender writes that block instead of the raw text.
     */
    static class FewsLoggingEvent extends AbstractLogEvent {
        private static final long serialVersionUID = 1L;
        
        private final LogEvent m_logEvent;
        private final int m_eventId;

        public FewsLoggingEvent(int eventId, LogEvent logEvent) {
            m_eventId = eventId;
            m_logEvent = logEvent;
        }

        public int getEventId() {
            return m_eventId;
        }


        @Override
        public Level getLevel() {
            return m_logEvent.getLevel();
        }


        @Override
        public long getTimeMillis() {
            return m_logEvent.getTimeMillis();
        }

        @Override
        public Throwable getThrown() {
            return m_logEvent.getThrown();
        }
        
        @Override
        public String getLoggerFqcn() {
            return m_logEvent.getLoggerFqcn();
        }      

        @Override
        public Message getMessage() {
            StringBuilder buf = new StringBuilder(1024);
            // Syslog lines are prefixed with the current source name, so they start like
            // "Delft-FEWS.MC00.Admin Timestamp: {".
            if (IS_LINUX) {
                buf.append(getSource()).append(" ").append(McEventLogAppender.getMessage(m_logEvent, m_eventId));
            } else {
                buf.append(McEventLogAppender.getMessage(m_logEvent, m_eventId));
            }

            return new SimpleMessage(buf);
        }
    }

    /**
     * Each call replaces both static targets, so passing false for a platform disables it. The
     * syslog target sends to localhost port 514 with facility LOCAL6 and writes the message text
     * plus a newline. Any failure while building it leaves syslog disabled.
     */
    public static void createAppender(boolean sysLogEnabled, boolean winNTEventLogEnabled) {
        SyslogAppender syslogAppender = null;
        if (IS_LINUX && sysLogEnabled) {
            try {
                PatternLayout pattern = PatternLayout.newBuilder().withPattern("%m%n").build();
          
                syslogAppender = SyslogAppender.newSyslogAppenderBuilder()
                                               .withName(source)
                                               .withHost("localhost")
                                               .withPort(514)
                                               .setFacility(Facility.LOCAL6)
                                               .withLayout(pattern)
                                               .withFilter(UnitTestAppenderFilter.create())
                                              .build(); 
            } catch (Exception e) {
                // cannot create SYSLOG logger
            }
        }
        SYSLOG_APPENDER = syslogAppender;

        McWinNTEventLogAppender winntAppender = null;
        if (IS_MS_WINDOWS && winNTEventLogEnabled) {
            winntAppender = new McWinNTEventLogAppender();
        }
        WIN_NT_EVENT_LOG_APPENDER = winntAppender;

        // The runtime name is split on '@': the first part is parsed as the process id and the
        // second is taken as the machine. "4312@host1" gives pid 4312 and machine host1, while a
        // non-numeric first part leaves the pid at -1.
        String jvmName = ManagementFactory.getRuntimeMXBean().getName();
        String[] name = jvmName.split("@");
        String machine = null;
        int pid = -1;
        if (name.length > 0) {
            try {
                pid = Integer.parseInt(name[0]);
            } catch (Exception e) {
            }
            if (name.length > 1) {
                machine = name[1];
            }
        }
        processId = pid;
        localMachine = machine;
    }

    /**
     * Each construction refreshes the shared static user name shown in the Extended Properties
     * block.
     */
    public McEventLogAppender() {
        super("EventLogAppender", UnitTestAppenderFilter.create(), null);
        userName = getUserDisplayName();
    }

    /**
     * user.display.name wins over user.name. On Windows, the account display name from Secur32
     * replaces both when it can be fetched; otherwise the property value stays.
     */
    private static String getUserDisplayName() {
        String user = System.getProperty("user.display.name");
        if (user == null) {
            user = System.getProperty("user.name");
        }
        if (IS_MS_WINDOWS) {
            try {
                user = Secur32Util.getUserNameEx(Secur32.EXTENDED_NAME_FORMAT.NameDisplay);
            } catch (Exception e) {
                // ignore
            }
        }
        return user;
    }

    /**
     * Takes effect only when a syslog target exists: the old target is stopped and replaced by one
     * with the same name, host, port and layout but the given facility.
     */
    public static void setFacility(Facility facility) {
        if (facility == null)
            throw new IllegalArgumentException("facility == null");

        if (SYSLOG_APPENDER != null) {
            PatternLayout pattern = PatternLayout.newBuilder().withPattern("%m%n").build();
            SYSLOG_APPENDER.stop();
            SYSLOG_APPENDER = SyslogAppender.newSyslogAppenderBuilder()
                                            .withName(source)
                                            .withHost("localhost")
                                            .withPort(514)
                                            .setFacility(facility)
                                            .withLayout(pattern)
                                            .build();
        }
    }

    /**
     * Only the first non-null component is kept and later calls are ignored, so the component part
     * of the source name cannot change once set.
     */
    public static void setLoggingComponent(String component) {
        if (McEventLogAppender.component != null) {
            return;
        }
        McEventLogAppender.component = component;
        sourceDirty = true;
    }

    public static String getLoggingComponent() {
        return component;
    }

    /**
     * Compares by reference, so passing an equal but distinct String object still marks the source
     * for rebuilding.
     */
    public static void setMcId(String mcId) {
        if (McEventLogAppender.mcId == mcId) {
            return;
        }
        McEventLogAppender.mcId = mcId;
        sourceDirty = true;
    }

    public static void setFssId(String fssId) {
        if (McEventLogAppender.fssId == fssId) {
            return;
        }
        McEventLogAppender.fssId = fssId;
        sourceDirty = true;
    }

    /**
     * Returns the first word when the text has a space after position 0, dropping one trailing
     * colon: "DB.Down: lost" gives "DB.Down". Text with no space, or starting with a space, gives
     * null.
     */
    private static String getEventCode(String eventCodeString) {
        if (eventCodeString == null) {
            return null;
        }
        int spaceIndex = eventCodeString.indexOf(' ');
        if (spaceIndex > 0) {
            String eventCode = eventCodeString.substring(0, spaceIndex);
            // Remove ':' at the end if found
            if (eventCode.endsWith(":")) {
                eventCode = eventCode.substring(0, spaceIndex - 1);
            }
            return eventCode;
        }
        return null;
    }

    /**
     * Selects events for the event log. A message qualifies only if it has a leading code. Then
     * the message must start with LOGIN., LOGOUT., SYSLOG: or SYSLOG. in any case, or the code
     * must end with .SYSLOG, or the level must be ERROR or FATAL. Log4j gives more severe levels
     * smaller intLevel values, so the last check admits ERROR (200) and FATAL (100). An ERROR
     * message containing no space yields no code and is dropped.
     */
    private static String getLogEventCode(LogEvent logEvent) {
        String message = logEvent.getMessage().getFormattedMessage();
        if (message == null) {
            return null;
        }
        String eventCode = getEventCode(message);
        if (eventCode == null) {
            return null;
        }

        String eventCodeString = message.toUpperCase();
        if(eventCodeString.startsWith("LOGIN.") || eventCodeString.startsWith("LOGOUT.")){
            return eventCode;
        }
        
        // Messages starting with SYSLOG are always logged
        if (eventCodeString.startsWith("SYSLOG:") || eventCodeString.startsWith("SYSLOG.")) {
            return eventCode;
        }
        // Check on SYSLOG as a suffix
        if (eventCode.toUpperCase().endsWith(".SYSLOG")) {
            return eventCode;
        }
        // Log all Error and Fatal messages
        if (logEvent.getLevel().intLevel() <= Level.ERROR.intLevel()) {
            return eventCode;
        }
        
        return null;
    }

    /**
     * Falls back to a level, class, method and message pattern when no layout was configured.
     */
    @Override
    public Layout getLayout() {
        Layout layout = super.getLayout();
        if (layout == null) {
            return PatternLayout.newBuilder().withPattern("%p - %C{1}.%M - %m%n").build();
        }
        return layout;
    }

    private static String getMessage(LogEvent logEvent) {
        return getMessage(logEvent, 1);
    }

    /**
     * Builds a brace-delimited block with one field per line. The timestamp is the time of
     * formatting, not the event time. The event id comes from a FewsLoggingEvent when given one,
     * else from defaultEventId, which is 1 through the single-argument overload.
     */
    private static String getMessage(LogEvent logEvent, int defaultEventId) {
        String message = "Timestamp: {" + new Date(System.currentTimeMillis()) + "}" + SEPARATOR;

        String logMessage = logEvent.getMessage().getFormattedMessage();
        if (logMessage != null) {
            // Drops everything up to a colon in the first word, which strips a "CODE:" prefix from the text.
            int spaceIndex = logMessage.indexOf(':');
            // In "DB.Down: lost link" the colon at index 7 has no space before it, so the text
            // becomes "lost link". In "a b: c" a space precedes the colon, so the text is kept
            // whole.
            if (spaceIndex != -1 && logMessage.lastIndexOf(' ', spaceIndex) == -1) {
                logMessage = logMessage.substring(spaceIndex + 1).trim();
            }
            message += "Message: {" + logMessage + "}" + SEPARATOR;
        }

        int eventId = defaultEventId;
        if (logEvent instanceof FewsLoggingEvent) {
            FewsLoggingEvent fewsLoggingEvent = (FewsLoggingEvent) logEvent;
            eventId = fewsLoggingEvent.getEventId();
        }
        // Priority is the Log4j intLevel, such as 200 for ERROR, while Severity is the level name.
        message += "Priority: {" + logEvent.getLevel().intLevel() + "}" + SEPARATOR;
        message += "EventId: {" + eventId + "}" + SEPARATOR;
        message += "Severity: {" + logEvent.getLevel() + "}" + SEPARATOR;
        if (component != null) {
            message += "Title: {" + component + "}" + SEPARATOR;
        }
        if (localMachine != null) {
            message += "Machine: {" + localMachine + "}" + SEPARATOR;
        }
        message += "ProcessId: {" + processId + "}" + SEPARATOR;
        // getSource here can rebuild a stale source name and re-register the Windows target.
        message += "Process Name: {" + getSource() + "}" + SEPARATOR;
        message += "Thread Name: {" + Thread.currentThread().getName() + "}" + SEPARATOR;
        if (IS_MS_WINDOWS) {
            message += "Win32 ThreadId: {" + Kernel32.INSTANCE.GetCurrentThreadId() + "}" + SEPARATOR;
        }
        message += "Extended Properties: {" + "\r\n" + "dictionary(" + SEPARATOR;
        if (userName != null) {
            message += "{user} - {" + userName + "}" + SEPARATOR;
        }
        message += ")}" + SEPARATOR;
        return message;
    }

    /**
     * Rebuilds lazily: mcId "MC00" and component "Admin" give "Delft-FEWS.MC00.Admin", and with
     * neither set the name is just "Delft-FEWS". A rebuild also pushes the new name to the Windows
     * target and registers it again.
     */
    private static String getSource() {
        if (sourceDirty) {
            String newSource = "Delft-FEWS";
            if (mcId != null) {
                newSource += "." + mcId;
            }
            if (component != null) {
                newSource += "." + component;
            }
            source = newSource;
            if (WIN_NT_EVENT_LOG_APPENDER != null) {
                WIN_NT_EVENT_LOG_APPENDER.setSource(newSource);
                WIN_NT_EVENT_LOG_APPENDER.activateOptions();
            }
            sourceDirty = false;
        }
        return source;
    }

    public void setThreshold(Priority priority) {
        // do nothing
        if (WIN_NT_EVENT_LOG_APPENDER != null) {
        }
        if (SYSLOG_APPENDER != null) {
        }
    }

    /**
     * isMoreSpecificThan includes the level itself, so INFO, WARN, ERROR and FATAL pass while
     * DEBUG and TRACE stop here.
     */
    @Override
    public void append(LogEvent logEvent) {
        // Take INFO as the lowest log level to be written to the event log
        if( !logEvent.getLevel().isMoreSpecificThan(Level.INFO) ) {
            return;
        }

        String eventCode = getLogEventCode(logEvent);
        if (eventCode == null) {
            return;
        }

        // Console output replaces the OS event log entirely. The printed block shows EventId 1,
        // because the raw event is formatted rather than a wrapped one.
        if( eventLogToConsole) {
            // Associate ERROR and FATAL with stderr output, all other with stdout
            if (logEvent.getLevel().isMoreSpecificThan(Level.INFO)) {
                String message = getSource() + ": " + getMessage(logEvent);
                 if (logEvent.getLevel().isMoreSpecificThan(Level.ERROR)) {
                     System.err.println(message);
                 }
                 else {
                     System.out.println(message);
                 }
            }
            return;
        }

        // The extracted code drives the lookup: "DB.Down" at ERROR reads key "ERROR_DB.Down", and
        // a failed lookup gives 2900.
        int eventId = McEventIdUtils.getMCEventId(eventCode, logEvent.getLevel());
        if (IS_MS_WINDOWS) {
            if (WIN_NT_EVENT_LOG_APPENDER != null) {
                // setSource disposes and re-registers the Windows event source on every appended
                // event before the wrapped event is written.
                WIN_NT_EVENT_LOG_APPENDER.setSource(getSource());
                WIN_NT_EVENT_LOG_APPENDER.append(new FewsLoggingEvent(eventId, logEvent));
             }
        }
        else if (IS_LINUX) {
            if(SYSLOG_APPENDER != null) {
                SYSLOG_APPENDER.append(new FewsLoggingEvent(eventId, logEvent));
            }
        }
     }
}

package nl.ixvodex.util;

/**
 * Thread group of one unit test, so state that is global in a running program can be kept per
 * test when tests run in parallel.
 */
public class UnitTestThreadGroup extends ExtendedThreadGroup {
    private static final java.util.concurrent.atomic.AtomicLong lastProcessId = new java.util.concurrent.atomic.AtomicLong();
    private static volatile UnitTestThreadGroup eventDispatchThreadGroup = null;

    private final long processId = lastProcessId.incrementAndGet();
    private final long startTime = System.currentTimeMillis();
    private final java.util.Map<String, String> env;
    private final java.util.Properties properties = new java.util.Properties();

    public UnitTestThreadGroup(String name) {
        this(name, java.util.Collections.emptyMap());
    }

    /**
     * (used by UnitTestJavaProcess): the group of one in-JVM "process" with the environment it was
     * started with.
     */
    public UnitTestThreadGroup(String name, java.util.Map<String, String> env) {
        super(name);
        this.env = env;
    }

    public long getProcessId() {
        return processId;
    }

    public long getStartTime() {
        return startTime;
    }

    public java.util.Map<String, String> getEnv() {
        return env;
    }

    public java.util.Properties getProperties() {
        return properties;
    }

    /**
     * Keeps the -Dname=value arguments of the command line as the group's system properties.
     */
    public void setPropertiesFromCommandLineArgs(String[] args) {
        for (String arg : args) {
            if (!arg.startsWith("-D")) continue;
            final int index = arg.indexOf('=');
            if (index == -1) properties.setProperty(arg.substring(2), "");
            else properties.setProperty(arg.substring(2, index), arg.substring(index + 1));
        }
    }

    /**
     * The group whose process owns the event dispatch thread.
     */
    public static void setEventDispatchThreadGroup(UnitTestThreadGroup group) {
        eventDispatchThreadGroup = group;
    }

    public static UnitTestThreadGroup getEventDispatchThreadGroup() {
        return eventDispatchThreadGroup;
    }

    /**
     * The unit test thread group the current thread runs in, directly or through a parent group;
     * null outside unit tests.
     */
    public static UnitTestThreadGroup getCurrent() {
        for (ThreadGroup group = Thread.currentThread().getThreadGroup(); group != null; group = group.getParent()) {
            if (group instanceof UnitTestThreadGroup) return (UnitTestThreadGroup) group;
        }
        return null;
    }
}

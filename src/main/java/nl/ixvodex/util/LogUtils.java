/*
 * Configures Log4j 2 for the process. The static block sets system properties, reinitializes the
 * logger context with a bare root logger, wraps the context factory, and sets the root level from
 * a system property or an environment variable. init replaces every root appender with either a
 * set of size-rolled files or a single file. It then replays the events buffered by a
 * RollingMemoryAppender into that appender, adds the memory appender back, optionally adds a
 * console appender, and restores the root level read beforehand. initConsole sets up console
 * output for when no log file is used yet; the remaining methods look up, add and remove appenders
 * and set levels.
 */
package nl.ixvodex.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import nl.ixvodex.util.logging.FastLayout;
import nl.ixvodex.util.logging.LoggerContextFactoryWrapper;
import nl.ixvodex.util.logging.LoggerContextWrapper;
import nl.ixvodex.util.logging.LoggerWrapper;
import nl.ixvodex.util.logging.RollingMemoryAppender;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.DirectWriteRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.NullConfiguration;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.apache.logging.log4j.message.FormattedMessageFactory;

public final class LogUtils {

    /**
     * Every static final Level constant declared on Level, scanned by toLevel.
     */
    private static final Level[] LEVELS;

    private LogUtils() {
    }

    static {
        LEVELS = ClassUtils.getStaticFinalFieldValues(Level.class, Level.class);

        // disable the log4j shutdown hook
        System.setProperty("log4j.shutdownHookEnabled", "false");

        // use formatted messages for parameters {0}
        System.setProperty("log4j2.messageFactory", FormattedMessageFactory.class.getName());

        // restore the LoggerContextFactory to Log4J's default
        if (LogManager.getFactory() instanceof LoggerContextFactoryWrapper)
            LogManager.setFactory(((LoggerContextFactoryWrapper) LogManager.getFactory()).getFactory());

        // reset logger context to a clean configuration
        ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
        // The root logger gets no appenders here, so nothing is written until init, initConsole or
        // addAppender attaches one.
        builder.add(builder.newRootLogger());
        Configurator.initialize(builder.build());

        // toggle the factory
        LogManager.setFactory(new LoggerContextFactoryWrapper(LogManager.getFactory()));

        // default the logging level to info, unless 'log.debug' parameter is specified or env variable LOG4J_DEBUG is set to true
        boolean debug = "true".equalsIgnoreCase(System.getProperty("log.debug"))
                || "true".equalsIgnoreCase(SystemUtils.getenv("LOG4J_DEBUG"));
        // Property value "TRUE" or "true" both select DEBUG, since the comparison ignores case;
        // any other value, or none, selects INFO.
        setRootLevel(debug ? Level.DEBUG : Level.INFO);
    }

    /**
     * Linear scan over LEVELS: toLevel(400) returns INFO and toLevel(500) returns DEBUG, while a
     * value that no constant carries, such as 450, returns null.
     */
    public static Level toLevel(int level) {
        for (Level l : LEVELS) {
            if (l.intLevel() == level)
                return l;
        }
        return null;
    }

    /**
     * Unwraps the LoggerWrapper to reach the core Logger, whose appender methods this class uses;
     * the cast throws ClassCastException if the root logger is not a LoggerWrapper.
     */
    private static Logger getRootLogger() {
        //noinspection InaccessibleStaticFieldOrMethod
        return (Logger) (Object) ((LoggerWrapper) LogManager.getRootLogger()).getLogger();
    }

    /**
     * Uses a new log file rather than appending, and adds a console appender only when release
     * mode reports false.
     */
    public static void init(
            File logFile,
            int defaultRollingLogFileCount) {
        init(logFile, defaultRollingLogFileCount, false, false);
    }

    /**
     * The file name must end with "log.txt" or "Log.txt"; otherwise the argument check fails
     * before any appender is touched.
     */
    public static void init(
            File logFile,
            int defaultRollingLogFileCount,
            boolean defaultReuseLogFile,
            boolean defaultAddConsoleAppender
    ) {
        Arguments.require.notNull(logFile)
                .isTrue(logFile.getName().endsWith("log.txt") || logFile.getName().endsWith("Log.txt"));

        // remember the root level so it can be restored after reconfiguration
        Level rootLevel = getRootLevel();

        // number of rolling log files, can be overridden by an environment variable
        int rollingLogFileCount = SystemUtils.getEnvInt("LOG4J_ROLLING_FILE_COUNT", defaultRollingLogFileCount);

        // copy the contents to a new appender
        RollingMemoryAppender memoryAppender =
                getAppender(RollingMemoryAppender.class);
        // A new memory appender is used when none is attached, for example when init runs without
        // a prior initConsole; it holds no events, so nothing is replayed.
        if (memoryAppender == null)
            memoryAppender = new RollingMemoryAppender();

        // The memoryAppender reference survives this removal; the appender is stopped here and
        // started again when addAppender attaches it below.
        removeAllAppenders();
        String appenderName = logFile.getAbsolutePath();
        FastLayout layout = new FastLayout(true);
        Appender appender;
        // A count of 1 or less, whether from the parameter or from LOG4J_ROLLING_FILE_COUNT,
        // selects the single file branch.
        if (rollingLogFileCount > 1) {
            // always make a fresh log on a restart
            logFile.delete();

            // rolling log file
            SizeBasedTriggeringPolicy policy = SizeBasedTriggeringPolicy.createPolicy("1MB");
            // The maximum file count caps how many indexed files the direct write strategy keeps
            // before the oldest is reused.
            DirectWriteRolloverStrategy strategy = DirectWriteRolloverStrategy.newBuilder()
                    .withMaxFiles(Integer.toString(rollingLogFileCount))
                    .withConfig(new NullConfiguration())
                    .build();
            // For a log file named "log.txt" in directory D this gives D + "/log", so the file
            // pattern becomes D/log.%i.txt and files are named log.1.txt, log.2.txt and so on.
            String filePath = logFile.getAbsoluteFile().getParent() + "/" + FileUtils.getNameWithoutExt(logFile.getName());

            // continue with the highest existing log file index
            File[] files = logFile.getAbsoluteFile().getParentFile().listFiles();
            // listFiles returns null when the directory does not exist or cannot be read.
            if (files == null)
                throw new RuntimeException(logFile.getAbsoluteFile().getParentFile() + " does not exists");

            long lastIndex = 1;
            for (File f : files)
                lastIndex = Math.max(lastIndex, getLogFileIndex(f));

            // The appender is named after the absolute log path and has no fixed file name; with
            // the direct write strategy it writes straight into the indexed files.
            appender = addAppender(
                    RollingFileAppender.newBuilder()
                            .withName(appenderName)
                            .withFilePattern(filePath + ".%i.txt")
                            .withLayout(layout)
                            .withStrategy(strategy)
                            .withPolicy(policy)
                            .build());
        } else {
            // in case of a single log file that is not reused, do a backup of an earlier log file
            if (!defaultReuseLogFile)
                backupLogFile(logFile);

            // setup a single log file appender
            appender = addAppender(FileAppender.newBuilder()
                    .withName(appenderName)
                    .withFileName(appenderName)
                    .withLayout(layout)
                    .withAppend(defaultReuseLogFile)
                    .build());
        }

        // copy the buffered events to the new appender and add the memory appender again
        LogEvent[] events = memoryAppender.toArray();
        // Events are passed to the new appender directly, not through a logger, so messages logged
        // before init reach the file without being buffered a second time.
        ObjectArrayUtils.forEach(events, appender::append);
        // The memory appender keeps buffering events after init, next to the file appender.
        addAppender(memoryAppender);

        // add console appender when not in release mode or when requested
        if (defaultAddConsoleAppender || !SystemUtils.isReleaseMode(LogUtils.class))
            addAppender(ConsoleAppender.newBuilder()
                    .withName("console")
                    .withLayout(new FastLayout(true))
                    .build());

        //restore root level
        LoggerContext context =  (LoggerContext) (Object) ((LoggerContextWrapper) (Object) LogManager.getContext(false)).getContext();
        Configuration config = context.getConfiguration();
        LoggerConfig rootLoggerConfig = config.getRootLogger();
        // Reapplies the level read at the start of init, and updateLoggers pushes it to every
        // existing logger.
        rootLoggerConfig.setLevel(rootLevel);
        context.updateLoggers();
    }

    /**
     * The index of a rolling log file named after fileNamePattern, where %i stands for the index,
     * or -1. For example "log.7.txt" with "log.%i.txt" gives 7.
     */
    public static long getLogFileIndex(File file, String fileNamePattern) {
        // Another trace: pattern "log.%i.txt" with "log..txt" has length 8, which is not more than
        // the 4 + 4 of prefix and suffix, so the result is -1 before any parsing.
        final int i = fileNamePattern.indexOf("%i");
        if (i == -1) return -1;
        final String prefix = fileNamePattern.substring(0, i);
        final String suffix = fileNamePattern.substring(i + 2);
        final String fileName = file.getName();
        if (!fileName.startsWith(prefix) || !fileName.endsWith(suffix) || fileName.length() <= prefix.length() + suffix.length())
            return -1;
        return TextUtils.tryParseLong(fileName.substring(prefix.length(), fileName.length() - suffix.length()), -1);
    }

    public static long getLogFileIndex(File file) {
        String fileName = file.getName();
        // This check must come first: "log.txt" starts with "log." and ends with ".txt", and
        // without it the substring below would get a start of 4 and an end of 3 and throw.
        if (fileName.endsWith("log.txt"))
            return -1; // current log file

        if (!fileName.startsWith("log."))
            return -1; // no rolling log

        if (!fileName.endsWith(".txt"))
            return -1; // no rolling log

        // extract the log index from the file name
        return TextUtils.tryParseLong(fileName.substring("log.".length(), fileName.length() - ".txt".length()), -1);
    }

    /**
     * Renames the file to the same path plus ".old", overwriting an earlier backup; if the move
     * fails, any partial ".old" file is deleted and an Error is thrown, which init does not catch.
     */
    private static void backupLogFile(File file) {
        if (!file.exists())
            return;

        File old = new File(file + ".old");
        try {
            Files.move(file.toPath(), old.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            try {
                FileUtils.deleteIfExists(old);
            } catch (IOException f) {
                throw new Error(f.getMessage(), f);
            }
            throw new Error(e.getMessage(), e);
        }
    }

    /**
     * The memory appender buffers messages logged before init, and a later init replays them into
     * the log file.
     */
    public static void initConsole() {
        // remove current appenders
        removeAllAppenders();

        // add console appender
        addAppender(ConsoleAppender.newBuilder()
                .withName("console")
                .withLayout(new FastLayout(true))
                .build());

        // add memory appender to keep the start up messages
        addAppender(new RollingMemoryAppender());
    }

    /**
     * The appender is started before it is attached, so it is ready for the first event routed to
     * it.
     */
    public static <T extends Appender> T addAppender(T appender) {
        Logger logger = getRootLogger();
        appender.start();
        logger.addAppender(appender);
        return appender;
    }

    public static Appender getAppender(String name) {
        return getAppenders().get(name);
    }

    public static <T extends Appender> T getAppender(Class<T> c) {
        // The class must match exactly, so subclasses are not found; when several match, the first
        // in the map's iteration order is returned.
        return (T) CollectionUtils.getFirst(getAppenders().values(), a -> a.getClass() == c);
    }

    public static Map<String, Appender> getAppenders() {
        return getRootLogger().getAppenders();
    }

    /**
     * True as soon as the root logger has at least one appender, whichever method attached it.
     */
    public static boolean isInitialized() {
        return !getAppenders().isEmpty();
    }

    public static void removeAllAppenders() {
        // The values are copied to an array first because removing appenders changes the map being
        // iterated.
        for (Appender appender : getAppenders().values().toArray(new Appender[0])) {
            appender.stop();
            getRootLogger().removeAppender(appender);
        }
    }

    public static void setLevel(Class c, Level level) {
        //noinspection InaccessibleStaticFieldOrMethod
        org.apache.logging.log4j.core.Logger logger = (org.apache.logging.log4j.core.Logger) (Object) ((LoggerWrapper) LogManager.getLogger(c)).getLogger();
        logger.setLevel(level);
    }

    public static void setRootLevel(Level level) {

        LoggerContext context =  (LoggerContext) (Object) ((LoggerContextWrapper) (Object) LogManager.getContext(false)).getContext();
        LoggerConfig rootLoggerConfig = context.getConfiguration().getRootLogger();

        // Skips the context update when the level is already set, avoiding an updateLoggers call.
        if (rootLoggerConfig.getLevel() == level)
            return;

        rootLoggerConfig.setLevel(level);
        context.updateLoggers();
    }

    public static Level getRootLevel() {
        return getRootLogger().getLevel();
    }

    public static void removeAppender(Appender appender) {
        // Unlike removeAllAppenders, the appender is detached but not stopped.
        getRootLogger().removeAppender(appender);
    }

    public static Appender removeAppender(String name) {
        Appender appender = getAppenders().get(name);
        if (appender != null)
            removeAppender(appender);
        return appender;
    }

    public static <T extends Appender> T removeAppender(Class<T> appenderClass) {
        Appender appender = getAppender(appenderClass);
        if (appender != null)
            removeAppender(appender);
        return (T) appender;
    }

    public static void logAndDeleteJvmErrorFileWhenExists(org.apache.logging.log4j.Logger log, File jvmCrashFile) {
        if (!jvmCrashFile.exists())
            return;
        try {
            // The file is read and its modification time formatted before it is deleted; the error
            // message contains both.
            String content = FileUtils.readText(jvmCrashFile);
            String pdt = DateUtils.toString(jvmCrashFile.lastModified());
            FileUtils.delete(jvmCrashFile);
            // Any exception while reading, formatting, deleting or logging is swallowed, so a
            // crash file that cannot be handled never stops the caller.
            log.error("jvm error occured at: " + pdt + "\n" + content);
        } catch (Exception e) {
            // failures to read or delete the file are ignored
        }
    }
}

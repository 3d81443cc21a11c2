/*
 * Turns a parsed execute-activity configuration into what is needed to run an external program,
 * and afterwards turns the program's output into log messages. The constructor builds the argument
 * list, with JVM launch arguments first when a custom JRE is configured. It also builds NAME=value
 * environment entries with %VAR% references expanded, a timeout, the choice of diagnostic file,
 * and one parser per configured log file. The protected helpers parseLogFiles and
 * processDiagnosticFile relay the program's messages into this process's log and return its first
 * error line. A static map of semaphores keyed by file, shared by every instance, limits how many
 * runs of the same executable or bin dir go on at once.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Semaphore;

import nl.ixvodex.fews.castor.ArgumentsComplexType;
import nl.ixvodex.fews.castor.CommandComplexTypeSequence;
import nl.ixvodex.fews.castor.CommandComplexTypeSequenceSequence;
import nl.ixvodex.fews.castor.EnvironmentVariableComplexType;
import nl.ixvodex.fews.castor.EnvironmentVariablesComplexType;
import nl.ixvodex.fews.castor.ExecuteActivityComplexType;
import nl.ixvodex.fews.castor.ExecuteActivityComplexTypeChoice2;
import nl.ixvodex.fews.castor.LogFileComplexType;
import nl.ixvodex.fews.castor.LogLinePatternSequenceGroupChoice;
import nl.ixvodex.fews.castor.LogLinePatternSequenceGroupChoiceItem;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.pi.PiDiagnosticsReader;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.text.Translator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class ExecuteActivity extends GeneralAdapterActivity {
    private static final Logger log = LogManager.getLogger();
    /**
     * Returns the variable's value from the environment, or puts the tag back as "%NAME%" when it
     * is unset, so unknown references pass through. For example "%FOO%\bin" with FOO unset stays
     * "%FOO%\bin".
     */
    private static final Translator ENVIRONMENT_VARIABLE_TRANSLATOR = variableName -> {
        String value = SystemUtils.getenv(variableName);
        return value == null ? "%" + variableName + "%" : value;
    };

    /**
     * One semaphore per executable or bin dir. It is created on first use in
     * lockExecutableOrBinDir and dropped only by clearLocks.
     */
    private static final ConcurrentMap<File, Semaphore> SEMAPHORE_MAP = new ConcurrentHashMap<File, Semaphore>();

    /**
     * When a custom JRE is configured, the JVM launch arguments come first, ending with the main
     * class, and the configured arguments follow.
     */
    private final List<String> arguments;
    /**
     * Each entry is "NAME=value", with %VAR% in the value already expanded at construction time.
     */
    private final List<String> environmentVariables;
    /**
     * Long.MAX_VALUE stands for no timeout; any other value is at least 10000.
     */
    private final long timeOutMillis;
    private final String overrulingDiagnosticFileName;
    private final boolean ignoreDiagnosticFile;

    private final boolean executeOnPreviousError;
    private final List<LogFileParser> logFileParsers = new ArrayList<LogFileParser>();
    /**
     * Default start 0, end 100 and multiplier 1.0 leave progress unscaled until
     * setProgressPercentageFromTo is called.
     */
    protected int progressPercentageStart = 0;
    protected int progressPercentageEnd = 100;
    protected double progressPercentageMultiplier = 1.0;

    public ExecuteActivity(ExecuteActivityComplexType executeActivityComplexType, final GeneralAdapter generalAdapter)
            throws Exception {
        super(executeActivityComplexType.getDescription(), generalAdapter);
        List<String> arguments = new ArrayList<String>(0);
        CommandComplexTypeSequence commandComplexTypeSequence = executeActivityComplexType.getCommand().getCommandComplexTypeSequence();
        // JVM launch arguments are built only when the nested command sequence exists; otherwise
        // the command is used as configured and only the plain arguments are collected.
        if (commandComplexTypeSequence != null && commandComplexTypeSequence.getCommandComplexTypeSequenceSequence() != null) {
            addCustomJreArguments(arguments, commandComplexTypeSequence);
        }
        ArgumentsComplexType argumentsComplexType = executeActivityComplexType.getArguments();
        if (argumentsComplexType != null) {
            // Appended after any JVM launch arguments. With a java executable they therefore come
            // after the main class name and reach the program as its arguments.
            Collections.addAll(arguments, argumentsComplexType.getArgument());
        }
        this.arguments = arguments;
        EnvironmentVariablesComplexType environmentVariablesComplexType = executeActivityComplexType.getEnvironmentVariables();
        if (environmentVariablesComplexType != null && environmentVariablesComplexType.getEnvironmentVariableCount() > 0) {
            environmentVariables = new ArrayList<String>(environmentVariablesComplexType.getEnvironmentVariableCount());
            for (int i = 0, numberOfEnvironmentVariables = environmentVariablesComplexType.getEnvironmentVariableCount(); i < numberOfEnvironmentVariables; i++) {
                EnvironmentVariableComplexType environmentVariableComplexType = environmentVariablesComplexType.getEnvironmentVariable(i);
                // The value is expanded now against the current environment. For example NAME=X
                // with value "%HOME%/x" becomes "X=<current HOME>/x".
                environmentVariables.add(environmentVariableComplexType.getName() +
                        '=' + replaceEnvironmentVariables(environmentVariableComplexType.getValue()));
            }
        } else {
            environmentVariables = Collections.emptyList();
        }

        // A timeout applies only when one is configured and the system property
        // disableGeneralAdapterActivityTimeOut is not "true" in any letter case.
        boolean isTimeOutConfigured =
                executeActivityComplexType.getTimeOut() != null &&
                !System.getProperty("disableGeneralAdapterActivityTimeOut", "false").equalsIgnoreCase("true");
        // -1 marks an absent value; a present value is taken as milliseconds.
        long timeOutReadMillis = CastorUtils.parseNonNegativeInt(executeActivityComplexType.getTimeOut(), -1,
                "timeOut", generalAdapter.getConfigFile());
        // Enforces a floor of 10 seconds: a configured 3000 becomes 10000 and 60000 stays 60000. A
        // disabled or missing timeout becomes Long.MAX_VALUE.
        timeOutMillis =
                isTimeOutConfigured && timeOutReadMillis != -1 ?
                Math.max(timeOutReadMillis, 10000L) :
                Long.MAX_VALUE;
        // Must run after timeOutMillis is assigned, since the check reads that field.
        logConfigWarningForIncorrectTimeout(generalAdapter);

        ExecuteActivityComplexTypeChoice2 choice = executeActivityComplexType.getExecuteActivityComplexTypeChoice2();
        String overrulingDiagnosticFileName = null;
        boolean ignoreDiagnosticFile = false;
        // An overruling diagnostic file takes precedence, and ignoreDiagnostics is read only when
        // none is given. Without a choice, the adapter's own diagnostic file is used.
        if (choice != null) {
            if (choice.getOverrulingDiagnosticFile() != null) {
                overrulingDiagnosticFileName = choice.getOverrulingDiagnosticFile();
            } else {
                ignoreDiagnosticFile = choice.getIgnoreDiagnostics();
            }
        }

        this.overrulingDiagnosticFileName = overrulingDiagnosticFileName;
        this.ignoreDiagnosticFile = ignoreDiagnosticFile;

        addLogFileParsers(executeActivityComplexType);

        executeOnPreviousError = executeActivityComplexType.getExecuteOnPreviousError();
    }

    /**
     * Warns only when this activity has a finite timeout longer than the workflow's timeout. The
     * wording depends on whether the workflow configures its own timeout.
     */
    private void logConfigWarningForIncorrectTimeout(GeneralAdapter generalAdapter) {
        WorkflowDescriptor workflowDescriptor = generalAdapter.getTaskRunDescriptor().getRunTime().getWorkflowDescriptor();
        if (this.timeOutMillis == Long.MAX_VALUE) return;
        if (this.timeOutMillis <= workflowDescriptor.getTimeOutMillis()) return;
        if (workflowDescriptor.isTimeOutConfigured()) {
            log.warn("Config warning. Time out %s configured in workflow descriptor '%s' should be " +
                    "longer than time out %s configured in execute activity of general adapter\n%s\n%s",
                    TimeSpan.formatTimeSpanLazy(workflowDescriptor.getTimeOutMillis()),
                    workflowDescriptor.getId(),
                    TimeSpan.formatTimeSpanLazy(this.timeOutMillis),
                    workflowDescriptor.getDescriptorsConfigFile(),
                    generalAdapter.getConfigFile());
        } else {
            log.warn("Config warning. No time out configured in workflow descriptor '%s'. " +
                    "Configure a time out to allow a workflow to run longer than 4 hours. " +
                    "time out %s configured in execute activity of general adapter\n%s\n%s",
                    workflowDescriptor.getId(),
                    TimeSpan.formatTimeSpanLazy(this.timeOutMillis),
                    workflowDescriptor.getDescriptorsConfigFile(),
                    generalAdapter.getConfigFile());
        }
    }

    /**
     * Adds, in order: a -Wvm.location option (launcher only), the classpath, -Djava.library.path,
     * the configured JVM arguments, -Xmx256m when no argument starts with -Xmx, and finally the
     * main class.
     */
    private void addCustomJreArguments(List<String> argumentList, CommandComplexTypeSequence commandComplexTypeSequence) {
        CommandComplexTypeSequenceSequence commandComplexTypeSequenceSequence =
                commandComplexTypeSequence.getCommandComplexTypeSequenceSequence();
        if (commandComplexTypeSequenceSequence == null) {
            return;
        }
        // The custom JRE dir is resolved against the adapter's root dir, like the bin dir below.
        File resolvedJreDir = getGeneralAdapter().resolveRootFile(commandComplexTypeSequenceSequence.getCustomJreDir());
        // on Linux or when the JRE has a java.exe, java is started directly; otherwise through a launcher with -W options
        boolean useJavaExecutable = SystemUtils.IS_LINUX || new File(resolvedJreDir, "/bin/java.exe").exists();
        if (!useJavaExecutable) {
            // The launcher is pointed at the server VM library inside the custom JRE, using
            // Windows path separators.
            argumentList.add("-Wvm.location=" + resolvedJreDir + "\\bin\\server\\jvm.dll");
        }
        // Without a configured bin dir, the bin dir of the running application supplies the
        // classpath and library path.
        File classPathDir = commandComplexTypeSequence.getBinDir() == null ?
                BaseBuildUtils.getLoadedBinDir() : getGeneralAdapter().resolveRootFile(commandComplexTypeSequence.getBinDir());
        addClasspath(argumentList, classPathDir, useJavaExecutable);
        argumentList.add("-Djava.library.path=" + classPathDir);
        boolean isXmxSet = false;
        for (int i = 0, n = commandComplexTypeSequenceSequence.getJvmArgCount(); i < n; i++) {
            String arg = commandComplexTypeSequenceSequence.getJvmArg(i);
            if (arg.startsWith("-mx")) // accept -mx as -Xmx
                arg = "-X" + arg;
            // Any argument that starts with -Xmx suppresses the default heap setting added below.
            isXmxSet |= arg.startsWith("-Xmx");
            argumentList.add(arg);
        }
        // Default heap size, used when no configured JVM argument set one.
        if (!isXmxSet) argumentList.add("-Xmx256m");
        addMainClass(argumentList, commandComplexTypeSequence, useJavaExecutable);
    }

    private static void addClasspath(List<String> argumentList, File classPathDir, boolean useJavaExecutable) {
        if (useJavaExecutable) {
            argumentList.add("-cp");
            argumentList.add(classPathDir + "/*");
        } else
            argumentList.add("-Wclasspath.1=" + classPathDir + "\\*.jar");
    }

    /**
     * Must be the last argument added by addCustomJreArguments, because the configured arguments
     * are appended after it.
     */
    private static void addMainClass(List<String> arguments, CommandComplexTypeSequence commandComplexTypeSequence, boolean useJavaExecutable) {
        if (useJavaExecutable)
            arguments.add(commandComplexTypeSequence.getClassName());
        else
            arguments.add("-Wmain.class=" + commandComplexTypeSequence.getClassName());
    }

    /**
     * Creates one parser per configured log file, in configuration order. Each choice item adds
     * one wildcard pattern, for the first of the error, warning, info and debug levels that is
     * set.
     */
    private void addLogFileParsers(final ExecuteActivityComplexType executeActivityComplexType) {
        final LogFileComplexType[] logFileComplexTypes = executeActivityComplexType.getLogFile();
        if (logFileComplexTypes != null) {
            for (int i = 0; i < logFileComplexTypes.length; i++) {
                final LogFileComplexType logFileComplexType = logFileComplexTypes[i];
                final LogFileParser logFileParser = new LogFileParser(logFileComplexType.getFile());
                final LogLinePatternSequenceGroupChoice[] choices = logFileComplexType
                        .getLogLinePatternSequenceGroup().getLogLinePatternSequenceGroupChoice();
                for (LogLinePatternSequenceGroupChoice choice : choices) {
                    final LogLinePatternSequenceGroupChoiceItem choiceItem = choice.getLogLinePatternSequenceGroupChoiceItem();
                    if (choiceItem.getErrorLinePattern() != null) {
                        logFileParser.addErrorLinePattern(new WildcardPattern(choiceItem.getErrorLinePattern()));
                    } else if (choiceItem.getWarningLinePattern() != null) {
                        logFileParser.addWarningLinePattern(new WildcardPattern(choiceItem.getWarningLinePattern()));
                    } else if (choiceItem.getInfoLinePattern() != null) {
                        logFileParser.addInfoLinePattern(new WildcardPattern(choiceItem.getInfoLinePattern()));
                    } else if (choiceItem.getDebugLinePattern() != null) {
                        logFileParser.addDebugLinePattern(new WildcardPattern(choiceItem.getDebugLinePattern()));
                    } else {
                        // Only fails when assertions are enabled; otherwise an item with no
                        // pattern is skipped.
                        assert (false) : "Unknown choice item";
                    }
                }
                this.logFileParsers.add(logFileParser);
            }
        }
    }

    /**
     * Every parser runs even after an error is found. The result is the first error of the
     * earliest parser that reported one, or null when none did.
     */
    protected String parseLogFiles() {
        String firstErrorLine = null;
        for (final LogFileParser logFileParser : this.logFileParsers) {
            logFileParser.parse(getGeneralAdapter());
            if (firstErrorLine == null) firstErrorLine = logFileParser.getFirstError();
        }
        return firstErrorLine;
    }

    /**
     * An overruling name is resolved against the adapter's root dir. Otherwise the adapter's
     * default is returned, and processDiagnosticFile treats a null result as not specified.
     */
    public File getDiagnosticFile() {
        if (overrulingDiagnosticFileName != null) return getGeneralAdapter().resolveRootFile(overrulingDiagnosticFileName);
        return getGeneralAdapter().getDiagnosticFile();
    }

    /**
     * The parent dir is always created. In in-memory transfer mode, any existing entry for the
     * file is removed before a fresh placeholder is registered, so no earlier entry for that file
     * remains.
     */
    protected void ensureDiagnosticFileDirAndInMemoryPlaceholderExists() throws IOException {
        File diagnosticFile = getDiagnosticFile();
        GeneralAdapter generalAdapter = getGeneralAdapter();
        generalAdapter.ensureDirExists(diagnosticFile.getParentFile());
        if (!generalAdapter.isInMemoryFileTransfer()) {
            return;
        }
        generalAdapter.getInMemoryImportFiles().remove(diagnosticFile);
        generalAdapter.addInMemoryImportStreamPlaceholder(diagnosticFile, false);
    }

    /**
     * Reads the PI diagnostics file and logs each message at its own level, prefixing it with its
     * event code when one is present. Returns the first FATAL or ERROR message, or null when there
     * is none or diagnostics are ignored.
     */
    protected String processDiagnosticFile() throws Exception {
        if (ignoreDiagnosticFile) return null;
        File diagnosticFile = getDiagnosticFile();
        if (diagnosticFile == null) {
            log.warn("GA.Execution.Warn: Diagnostic file has not been specified");
            return null;
        }
        log.debug("Start writing logs of external module.");
        String firstErrorLine = null;
        final GeneralAdapter generalAdapter = getGeneralAdapter();
        // The reader is opened on the adapter's import stream, which can be an in-memory stream,
        // and is closed by try-with-resources even when reading fails.
        try (PiDiagnosticsReader reader = new PiDiagnosticsReader(generalAdapter.getImportStream(diagnosticFile), diagnosticFile.getPath());) {
            String message;
            String code;
            int errorCount = 0;
            int warnCount = 0;
            int infoCount = 0;
            // after too many messages the event code prefix is dropped so the messages are no longer uploaded to the database
            String errorPrefix = "GA.Execution.Model.Error: In adapter model: ";
            String warnPrefix = "GA.Execution.Model.Warn: In adapter model: ";
            // FATAL and ERROR messages share errorCount but have separate prefixes. When the 100th
            // counted error has no code, its prefix is cut to "In adapter model: " for it and for
            // all later ones.
            String fatalPrefix = "GA.Execution.Model.Error: In adapter model: ";
            while (reader.next()) {
                message = reader.getMessage();
                code = reader.getEventCode();

                switch (reader.getLevel()) {
                case FATAL:
                    // The first error is recorded even when error logging is disabled, so the
                    // return value does not depend on the log level.
                    if (firstErrorLine == null) firstErrorLine = message;
                    if (log.isErrorEnabled()) {
                        errorCount++;
                        // For FATAL only, a one-character code is handled like a missing code.
                        if (code == null || code.length() <= 1) {
                            if (errorCount == 100) {
                                fatalPrefix = "In adapter model: ";
                                log.warn("GA.Execution.Model.Warn: Too many errors, skipping upload of anymore errors to database");
                            }
                            log.error("%s%s%n%s", fatalPrefix, message, generalAdapter.getConfigFile());
                        } else {
                            log.error(code + ": " + message);
                        }
                    }
                    break;

                case ERROR:
                    if (firstErrorLine == null) firstErrorLine = message;
                    if (log.isErrorEnabled()) {
                        errorCount++;
                        if (code == null) {
                            if (errorCount == 100) {
                                errorPrefix = "In adapter model: ";
                                log.warn("GA.Execution.Model.Warn: Too many errors, skipping upload of anymore errors to database");
                            }
                            log.error("%s%s%n%s", errorPrefix, message, generalAdapter.getConfigFile());
                        } else {
                            log.error(code + ": " + message);
                        }
                    }
                    break;

                case WARN:
                    if (log.isWarnEnabled()) {
                        warnCount++;
                        if (code == null) {
                            // Warnings get a higher threshold than errors: from the 200th counted
                            // warning without a code, the prefix is dropped.
                            if (warnCount == 200) {
                                warnPrefix = "In adapter model: ";
                                log.warn("GA.Execution.Model.Warn: Too many warnings, skipping upload of anymore warnings to database");
                            }
                            log.warn(warnPrefix + message);
                        } else {
                            log.warn(code + ": " + message);
                        }
                    }
                    break;

                case INFO:
                    if (log.isInfoEnabled()) {
                        infoCount++;

                        if (code == null) {
                            // The info count only triggers a one-time warning at 10000; it never
                            // changes how messages are logged.
                            if (infoCount == 10000) {
                                log.warn("GA.Execution.Model.Warn: Over 10000 info messages were generated, caused by a badly written adapter");
                            }
                            log.info(message);
                        } else {
                            log.info(code + ": " + message);
                        }
                    }
                    break;

                case DEBUG:
                    if (log.isDebugEnabled()) {
                        if (code == null) {
                            // Debug messages without a code are always prefixed; no count or
                            // threshold applies to debug or trace.
                            log.debug("GA.Execution.Model.Debug: " + message);
                        } else {
                            log.debug(code + ": " + message);
                        }
                    }
                    break;

                case TRACE:
                    if (log.isTraceEnabled()) {
                        if (code == null) {
                            log.trace(message);
                        } else {
                            log.trace(code + ": " + message);
                        }
                    }
                    break;
                }
            }
        } catch (final NoSuchFileException e) {
            // NoSuchFileException comes from opening the import stream, so it means the run
            // produced no diagnostic file at all.
            throw new Exception("Diagnostic file does not exist: " + diagnosticFile +
                    ". The run should have created it if the option ignoreDiagnostics is not configured.");
        } catch (Exception e) {
            // If reading fails after an error was already seen, that error is returned instead of
            // the read failure, so the caller still gets the model's message.
            if(firstErrorLine != null) {
                return firstErrorLine;
            } else {
                throw new Exception("Could not read diagnostic file " + diagnosticFile + " Message: " + ExceptionUtils.getMessage(e) + ". Skip writing logs of external module. ", e);
            }
        }

        // Reached only when the whole file was read without an exception.
        log.debug("Stop writing logs of external module.");
        return firstErrorLine;
    }

    public List<String> getArguments() {
        return arguments;
    }

    public List<String> getEnvironmentVariables() {
        return environmentVariables;
    }

    public long getTimeOutMillis() {
        return timeOutMillis;
    }

    @Override
    public String toString() {
        GeneralAdapter generalAdapter = getGeneralAdapter();
        return StringJoiner.newSkipMissing(" ")
                .addIf(!arguments.isEmpty(), "arguments:").add(generalAdapter.resolveTags(arguments))
                .addIf(!environmentVariables.isEmpty(), "env vars:").add(generalAdapter.resolveTags(environmentVariables))
                .add(super.toString())
                .toString();
    }

    /**
     * Replaces every %NAME% tag with the environment value from ENVIRONMENT_VARIABLE_TRANSLATOR. A
     * ParseException from the tag scan is wrapped in a GeneralAdapterException that quotes the
     * argument.
     */
    public static String replaceEnvironmentVariables(String argument) throws Exception {
        try {
            return TextUtils.replaceTags(argument, '%', '%', ENVIRONMENT_VARIABLE_TRANSLATOR);
        } catch (ParseException e) {
            throw new GeneralAdapterException("GA.Execution.Error: Replacing environment variables in \"" + argument + '\"', e);
        }
    }

    public boolean isExecuteOnPreviousError() {
        return executeOnPreviousError;
    }

    /**
     * The multiplier is the share of the target range per percent: a range from 20 to 60 gives (60
     * - 20) / 100.0 = 0.4. No check is made that start is below end.
     */
    public void setProgressPercentageFromTo(int progressPercentageStart, int progressPercentageEnd) {
        this.progressPercentageStart = progressPercentageStart;
        this.progressPercentageEnd = progressPercentageEnd;
        this.progressPercentageMultiplier = (progressPercentageEnd - progressPercentageStart) / 100.0;
    }

    /**
     * Returns null when runs are unlimited (Integer.MAX_VALUE); otherwise it blocks until a permit
     * is free and returns a closeable that gives the permit back. The permit count is fixed by the
     * first call for a file, so later calls with a different maximum reuse that semaphore. A null
     * resource is allowed in try-with-resources.
     */
    static AutoCloseable lockExecutableOrBinDir(File executable, int maxNumberSimultaneousRuns) {
        if (maxNumberSimultaneousRuns == Integer.MAX_VALUE) {
            return null;
        }

        Semaphore semaphore = SEMAPHORE_MAP.computeIfAbsent(executable, executable1 -> new Semaphore(maxNumberSimultaneousRuns));
        ElapsedTime elapsedTime = ElapsedTime.start();
        // Ignores interrupts, so a waiting thread keeps waiting until another run releases its
        // permit.
        semaphore.acquireUninterruptibly();
        log.debug("Waited for %d millis for parallel executed instance to finish for %s, " +
                "maxNumberSimultaneousRuns %d", elapsedTime.toMillis(), executable, maxNumberSimultaneousRuns);
        // Each close releases one permit, so the returned closeable must be closed exactly once
        // per acquire.
        return semaphore::release;
    }

    /**
     * Closeables handed out earlier still release their own semaphores. Calls after this create
     * fresh semaphores with full permits, so old and new runs are not counted together.
     */
    public static void clearLocks() {
        SEMAPHORE_MAP.clear();
    }
}

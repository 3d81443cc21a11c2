/*
 * Turns one parsed execute-activity configuration into what a subclass needs to run an external
 * program: an argument list, "name=value" environment entries, a time out, the diagnostic file to
 * read, and log-file parsers. The constructor does all of this setup once, and most of the
 * resulting fields are final. After the run, parseLogFiles scans the configured log files.
 * processDiagnosticFile then replays each diagnostic entry through this class's logger at the
 * matching level and returns the first error message. ensureDiagnosticFileDirExists creates the
 * diagnostic file's parent directory so the program has somewhere to write it.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
    // unknown environment variables are left as %name%
    private static final Translator ENVIRONMENT_VARIABLE_TRANSLATOR = name -> {
        String value = SystemUtils.getenv(name);
        if (value == null) return '%' + name + '%';
        return value;
    };

    /**
     * Custom JRE launcher arguments come first, followed by the configured arguments in order;
     * adapter tags are still unresolved here and are only resolved for display in toString.
     */
    private final List<String> arguments;
    /**
     * Each entry is "name=value" with %var% references already expanded at construction; when
     * nothing is configured this is an immutable empty list.
     */
    private final List<String> environmentVariables;
    /**
     * Long.MAX_VALUE stands for "no time out"; any other value is at least 10000.
     */
    private final long timeOutMillis;
    private final String overrulingDiagnosticFileName;
    /**
     * Only true when no overruling diagnostic file is configured, since the config choice allows
     * one or the other.
     */
    private final boolean ignoreDiagnosticFile;
    private final boolean executeOnPreviousError;
    private final List<LogFileParser> logFileParsers = new ArrayList<LogFileParser>();
    protected int progressPercentageStart = 0;
    protected int progressPercentageEnd = 100;
    /**
     * Width of the progress range as a fraction of 100, kept in step with the two bounds by
     * setProgressPercentageFromTo.
     */
    protected double progressPercentageMultiplier = 1;

    @SuppressWarnings({"ConstantConditions"})
    public ExecuteActivity(final ExecuteActivityComplexType complexType, final GeneralAdapter ga) throws Exception {
        super(complexType.getDescription(), ga);
        // The custom JRE arguments are added before the user arguments so that JVM options and the
        // main class precede the program's own arguments.
        final List<String> args = new ArrayList<String>(0);

        final CommandComplexTypeSequence commandComplexTypeSequence = complexType.getCommand().getCommandComplexTypeSequence();
        if (commandComplexTypeSequence != null &&
                commandComplexTypeSequence.getCommandComplexTypeSequenceSequence() != null) {
            addCustomJreArguments(args, commandComplexTypeSequence);
        }

        final ArgumentsComplexType arguments = complexType.getArguments();
        if (arguments != null) {
            Collections.addAll(args, arguments.getArgument());
        }

        this.arguments = args;

        EnvironmentVariablesComplexType environmentVariablesComplexType = complexType.getEnvironmentVariables();
        if (environmentVariablesComplexType == null || environmentVariablesComplexType.getEnvironmentVariableCount() <= 0)
            environmentVariables = Collections.emptyList();
        else {
            environmentVariables = new ArrayList<String>(environmentVariablesComplexType.getEnvironmentVariableCount());
            for (int i = 0, n = environmentVariablesComplexType.getEnvironmentVariableCount(); i < n; i++) {
                EnvironmentVariableComplexType environmentVariableComplexType = environmentVariablesComplexType.getEnvironmentVariable(i);
                environmentVariables.add(environmentVariableComplexType.getName() + '=' + replaceEnvironmentVariables(environmentVariableComplexType.getValue()));
            }
        }

        // The time out applies only when one is configured and the system property
        // disableGeneralAdapterActivityTimeOut is not "true", compared case-insensitively.
        boolean timeOutEnabled =
                complexType.getTimeOut() != null &&
                        !System.getProperty("disableGeneralAdapterActivityTimeOut", "false").equalsIgnoreCase("true");
        // -1 is the fallback passed to the parser, and it is treated below as "not configured".
        long timeOut = CastorUtils.parseNonNegativeInt(complexType.getTimeOut(), -1, "timeOut", ga.getConfigFile());
        // Small values are raised to 10 seconds: 5000 becomes 10000 and 60000 stays 60000; a
        // disabled or absent time out becomes Long.MAX_VALUE.
        this.timeOutMillis = timeOutEnabled && timeOut != -1 ? Math.max(timeOut, 10000) : Long.MAX_VALUE;
        // Must follow the assignment of timeOutMillis, because the check reads that field.
        logConfigWarningForIncorrectTimeout(ga);

        ExecuteActivityComplexTypeChoice2 executeActivityComplexTypeChoice2 = complexType.getExecuteActivityComplexTypeChoice2();
        if (executeActivityComplexTypeChoice2 != null) {
            if (executeActivityComplexTypeChoice2.getOverrulingDiagnosticFile() != null) {
                overrulingDiagnosticFileName = executeActivityComplexTypeChoice2.getOverrulingDiagnosticFile();
                ignoreDiagnosticFile = false;
            } else {
                overrulingDiagnosticFileName = null;
                ignoreDiagnosticFile = executeActivityComplexTypeChoice2.getIgnoreDiagnostics();
            }
        } else {
            overrulingDiagnosticFileName = null;
            ignoreDiagnosticFile = false;
        }
        addLogFileParsers(complexType);
        executeOnPreviousError = complexType.getExecuteOnPreviousError();
    }

    /**
     * Warns when this activity's time out exceeds the enclosing workflow's time out, because the
     * workflow limit would then end the run first.
     */
    private void logConfigWarningForIncorrectTimeout(GeneralAdapter ga) {
        WorkflowDescriptor workflowDescriptor = ga.getTaskRunDescriptor().getRunTime().getWorkflowDescriptor();
        // An unlimited activity time out, or one within the workflow's limit, needs no warning.
        if (timeOutMillis == Long.MAX_VALUE) return;
        if (timeOutMillis <= workflowDescriptor.getTimeOutMillis()) return;
        // The wording depends on whether the workflow's limit was set explicitly or is a default.
        if (workflowDescriptor.isTimeOutConfigured()) {
            log.warn("Config warning. Time out {} configured in workflow descriptor '{}' should be longer than time out {} configured in execute activity of general adapter\n{}\n{}",
                    TimeSpan.formatTimeSpanLazy(workflowDescriptor.getTimeOutMillis()),
                    workflowDescriptor.getId(),
                    TimeSpan.formatTimeSpanLazy(timeOutMillis),
                    workflowDescriptor.getDescriptorsConfigFile(),
                    ga.getConfigFile());
        } else {
            log.warn("Config warning. No time out configured in workflow descriptor '{}'. Configure a time out to allow a workflow to run longer than 4 hours. time out {} configured in execute activity of general adapter\n{}\n{}",
                    workflowDescriptor.getId(),
                    TimeSpan.formatTimeSpanLazy(timeOutMillis),
                    workflowDescriptor.getDescriptorsConfigFile(),
                    ga.getConfigFile());
        }
    }

    /**
     * Builds JVM launch arguments for a configured custom JRE: the classpath, java.library.path,
     * JVM options with a guaranteed -Xmx, and the main class. On the non-Linux path each item is
     * written as a -W launcher option, and the path to the JRE's jvm.dll is added.
     */
    private void addCustomJreArguments(List<String> args, CommandComplexTypeSequence commandComplexTypeSequence) {
        final CommandComplexTypeSequenceSequence cs = commandComplexTypeSequence.getCommandComplexTypeSequenceSequence();
        if (cs == null) return;
        final File customJreDir = getGeneralAdapter().resolveRootFile(cs.getCustomJreDir());
        // This flag selects between plain java-style arguments and the -W prefixed form for every
        // later step.
        boolean linux = SystemUtils.IS_LINUX || new File(customJreDir, "/bin/java.exe").exists();
        if (!linux) args.add("-Wvm.location=" + customJreDir + "\\bin\\server\\jvm.dll");
        // Without a configured bin directory, the bin directory of the running build is used.
        final File binDir = commandComplexTypeSequence.getBinDir() == null ? BaseBuildUtils.getLoadedBinDir() :
                getGeneralAdapter().resolveRootFile(commandComplexTypeSequence.getBinDir());
        addClasspath(args, binDir, linux);
        args.add("-Djava.library.path=" + binDir);
        boolean xmxFound = false;
        for (int i = 0, n = cs.getJvmArgCount(); i < n; i++) {
            String arg = cs.getJvmArg(i);
            // Rewrites the short form, so "-mx512m" becomes "-Xmx512m" and is then recognised by
            // the next check.
            if (arg.startsWith("-mx")) arg = "-X" + arg.substring(1);
            if (arg.startsWith("-Xmx")) xmxFound = true;
            args.add(arg);
        }
        // Applies a 256 MB heap only when no -Xmx was given, so a configured value is never
        // overridden.
        if (!xmxFound) args.add("-Xmx256m");
        addMainClass(args, commandComplexTypeSequence, linux);
    }

    private static void addClasspath(List<String> args, File binDir, boolean linux) {
        if (linux) {
            args.add("-cp");
            args.add(binDir + "/*");
        } else args.add("-Wclasspath.1=" + binDir + "\\*.jar");
    }

    private static void addMainClass(List<String> args, CommandComplexTypeSequence commandComplexTypeSequence, boolean linux) {
        if (linux) args.add(commandComplexTypeSequence.getClassName());
        else args.add("-Wmain.class=" + commandComplexTypeSequence.getClassName());
    }

    /**
     * Creates one parser per configured log file, adding its patterns in configuration order; each
     * choice item is expected to carry exactly one of the four pattern kinds.
     */
    private void addLogFileParsers(ExecuteActivityComplexType complexType) {
        LogFileComplexType[] logFileArray = complexType.getLogFile();
        if(logFileArray != null) {
            for(int i = 0; i < logFileArray.length; i++) {
                LogFileComplexType logFileComplexType = logFileArray[i];
                LogFileParser logFileParser = new LogFileParser(logFileComplexType.getFile());
                LogLinePatternSequenceGroupChoice[] choiceArray =
                        logFileComplexType.getLogLinePatternSequenceGroup().getLogLinePatternSequenceGroupChoice();
                for(LogLinePatternSequenceGroupChoice choice : choiceArray) {
                    LogLinePatternSequenceGroupChoiceItem item = choice.getLogLinePatternSequenceGroupChoiceItem();
                    if(item.getErrorLinePattern() != null) {
                        logFileParser.addErrorLinePattern(new WildcardPattern(item.getErrorLinePattern()));
                    } else if(item.getWarningLinePattern() != null) {
                        logFileParser.addWarningLinePattern(new WildcardPattern(item.getWarningLinePattern()));
                    } else if(item.getInfoLinePattern() != null) {
                        logFileParser.addInfoLinePattern(new WildcardPattern(item.getInfoLinePattern()));
                    } else if(item.getDebugLinePattern() != null) {
                        logFileParser.addDebugLinePattern(new WildcardPattern(item.getDebugLinePattern()));
                    } else {
                        assert false : "Unknown choice item";
                    }
                }
                logFileParsers.add(logFileParser);
            }
        }
    }

    /**
     * Meant to run after the external program finishes, so the log files exist and are complete.
     */
    protected void parseLogFiles() {
        for (LogFileParser logFileParser : logFileParsers) {
            logFileParser.parse(getGeneralAdapter());
        }
    }

    /**
     * An overruling file name is resolved against the adapter's root directory; otherwise the
     * adapter's default diagnostic file is used.
     */
    public File getDiagnosticFile() {
        if (overrulingDiagnosticFileName != null)
            return getGeneralAdapter().resolveRootFile(overrulingDiagnosticFileName);

        return getGeneralAdapter().getDiagnosticFile();
    }

    protected void ensureDiagnosticFileDirExists() throws IOException {
        File diagnosticFile = getDiagnosticFile();
        getGeneralAdapter().ensureDirExists(diagnosticFile.getParentFile());
    }

    /**
     * Returns the message of the first FATAL or ERROR entry, or null if there were none. It also
     * returns null when diagnostics are ignored or no file is specified. A missing file is an
     * exception, because the external run is expected to create it.
     */
    protected String processDiagnosticFile() throws Exception {
        if (ignoreDiagnosticFile) return null;

        File diagnosticFile = getDiagnosticFile();

        if (diagnosticFile == null) {
            log.warn("GA.Execution.Warn: Diagnostic file has not been specified");
            return null;
        }

        if (!diagnosticFile.exists())
            throw new Exception("Diagnostic file does not exist: " + diagnosticFile + ". The run should have created it if the option ignoreDiagnostics is not configured.");

        log.debug("Start writing logs of external module.");
        String firstError = null;

        // Try-with-resources closes the reader even when reading fails part way through.
        try (PiDiagnosticsReader reader = new PiDiagnosticsReader(diagnosticFile)) {
            int errorCount = 0, warningCount = 0, infoCount = 0;
            // errorCount is shared by FATAL and ERROR entries. When the count reaches exactly 100
            // on an entry without an event code, that level's prefix loses its
            // "GA.Execution.Model" code and the "too many errors" warning is logged once.
            String fatalMessagePrefix="GA.Execution.Model.Error: In adapter model: ";
            String errorMessagePrefix="GA.Execution.Model.Error: In adapter model: ";
            String warningMessagePrefix="GA.Execution.Model.Warn: In adapter model: ";
            while (reader.next()) {
                String message = reader.getMessage();
                String eventCode = reader.getEventCode();
                switch (reader.getLevel()) {
                    case FATAL:
                        // The first error is recorded even when error logging is disabled, so the
                        // return value does not depend on log configuration; counting happens only
                        // while logging is enabled.
                        if (firstError == null) firstError = message;
                        if (log.isErrorEnabled()) {
                            ++errorCount;
                            if (eventCode != null && eventCode.length() > 1)
                                log.error(eventCode+": "+message); // only event codes longer than one character are used
                            else {
                                if (errorCount == 100) {
                                    fatalMessagePrefix = "In adapter model: ";
                                    log.warn("GA.Execution.Model.Warn: Too many errors, skipping upload of anymore errors to database");
                                }
                                log.error(fatalMessagePrefix + message + '\n' + getGeneralAdapter().getConfigFile());
                            }
                        }
                        break;
                    case ERROR:
                        if(firstError==null) firstError=message;
                        if (log.isErrorEnabled()) {
                            ++errorCount;
                            // Unlike FATAL, any non-null event code, even a single character, is
                            // used as the prefix here.
                            if (eventCode != null) log.error(eventCode + ": " + message);
                            else {
                                if (errorCount == 100) {
                                    errorMessagePrefix = "In adapter model: ";
                                    log.warn("GA.Execution.Model.Warn: Too many errors, skipping upload of anymore errors to database");
                                }
                                log.error(errorMessagePrefix + message + '\n' + getGeneralAdapter().getConfigFile());
                            }
                        }
                        break;
                    case WARN:
                        if (log.isWarnEnabled()) {
                            ++warningCount;
                            if (eventCode != null) log.warn(eventCode + ": " + message);
                            else {
                                // Warnings switch prefix at 200, twice the error threshold, using
                                // their own counter.
                                if (warningCount == 200) {
                                    warningMessagePrefix = "In adapter model: ";
                                    log.warn("GA.Execution.Model.Warn: Too many warnings, skipping upload of anymore warnings to database");
                                }
                                log.warn(warningMessagePrefix + message);
                            }
                        }
                        break;
                    case INFO:
                        if (log.isInfoEnabled()) {
                            ++infoCount;
                            if (eventCode != null) log.info(eventCode+": "+message);
                            else {
                                // Info messages only trigger a single warning at the 10000th;
                                // their output is not changed.
                                if (infoCount == 10000)
                                    log.warn("GA.Execution.Model.Warn: Over 10000 info messages were generated, caused by a badly written adapter");
                                log.info(message);
                            }
                        }
                        break;
                    case DEBUG:
                        if (log.isDebugEnabled())
                            if (eventCode != null) log.debug(eventCode+": "+message);
                            else log.debug("GA.Execution.Model.Debug: " + message);
                        break;
                    case TRACE:
                        if (log.isTraceEnabled())
                            if (eventCode != null) log.trace(eventCode+": "+message);
                            else log.trace(message);
                        break;
                    default:
                        // skip
                }
            }
        } catch (Exception e) {
            // If an error was already read before the failure, that message is returned and the
            // read failure is dropped; otherwise the failure is wrapped with the file name.
            if (firstError != null) return firstError;
            throw new Exception("Could not read diagnostic file " + diagnosticFile + " Message: " + ExceptionUtils.getMessage(e) + ". Skip writing logs of external module. ", e);
        }
        log.debug("Stop writing logs of external module.");
        return firstError;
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
        // Skipping missing values means the "arguments:" and "env vars:" labels appear only when
        // their lists are non-empty.
        return StringJoiner.newSkipMissing(" ")
                .addIf(!arguments.isEmpty(), "arguments:")
                .add(generalAdapter.resolveTags(arguments))
                .addIf(!environmentVariables.isEmpty(), "env vars:")
                .add(generalAdapter.resolveTags(environmentVariables))
                .add(super.toString()).toString();
    }

    /**
     * Expands %name% references from the process environment; a ParseException from the tag parser
     * is wrapped in a GeneralAdapterException naming the input string.
     */
    public static String replaceEnvironmentVariables(String s) throws Exception {
        try {
            return TextUtils.replaceTags(s, '%', '%', ENVIRONMENT_VARIABLE_TRANSLATOR);
        } catch (ParseException e) {
            throw new GeneralAdapterException("GA.Execution.Error: Replacing environment variables in \""+s+"\"", e);
        }
    }

    @Override
    public boolean isExecuteOnPreviousError() {
        return executeOnPreviousError;
    }

    /**
     * Dividing by 100.0 keeps the fraction: from 20 to 60 the multiplier is (60 - 20) / 100.0 =
     * 0.4, where integer division would have given 0.
     */
    public void setProgressPercentageFromTo(int progressPercentageStart, int progressPercentageEnd) {
        this.progressPercentageStart = progressPercentageStart;
        this.progressPercentageEnd = progressPercentageEnd;
        progressPercentageMultiplier = (progressPercentageEnd - progressPercentageStart) / 100.0;
    }
}

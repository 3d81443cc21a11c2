/*
 * Runs an external program for the general adapter and copies what it reports into this
 * application's log. The constructor turns configuration into an ordered argument list,
 * "NAME=value" environment strings, a time-out, diagnostic-file options and log-file parsers, all
 * kept in final fields. The launch settings are exposed through getArguments,
 * getEnvironmentVariables and getTimeOutMillis. parseLogFiles and processDiagnosticFile read the
 * program's log files and PI diagnostics file back; the latter returns the first fatal or error
 * message found, or null. ensureDiagnosticFileDirExists creates the parent directory of the
 * diagnostic file.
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
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.pi.PiDiagnosticsReader;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.text.Translator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class ExecuteActivity extends GeneralAdapterActivity
{

    private static final Logger log = LogManager.getLogger();
    /**
     * Resolves a %NAME% tag from the process environment; an unset name is put back as %NAME%, so
     * the text stays unchanged instead of losing the tag.
     */
    private static final Translator ENVIRONMENT_VARIABLE_TRANSLATOR = name -> {
        String value = SystemUtils.getenv(name);
        if (value == null) value = "%" + name + "%";
        return value;
    };

    /**
     * JVM launch arguments come first when a Java class command is configured, then the configured
     * arguments, which therefore follow the class name.
     */
    private final List<String> arguments;
    /**
     * Each entry is "NAME=value" with %tags% already replaced during construction.
     */
    private final List<String> environmentVariables;
    /**
     * Long.MAX_VALUE means the activity has no time-out.
     */
    private final long timeOutMillis;
    private final String overrulingDiagnosticFileName;
    private final boolean ignoreDiagnosticFile;
    private final boolean executeOnPreviousError;
    /**
     * One parser per configured log file, kept in configuration order.
     */
    private final List<LogFileParser> logFileParsers = new ArrayList();

    public ExecuteActivity(ExecuteActivityComplexType castor, GeneralAdapter generalAdapter) throws Exception
    {
        super(castor.getDescription(), generalAdapter);

        ArrayList arguments = new ArrayList(0);
        CommandComplexTypeSequence command = castor.getCommand().getCommandComplexTypeSequence();
        // A Java class command gets classpath, library path, heap and class name arguments before
        // any configured arguments are appended.
        if (command != null && command.getCommandComplexTypeSequenceSequence() != null)
        {
            addCustomJreArguments(arguments, command);
        }
        final ArgumentsComplexType argumentsCastor = castor.getArguments();
        if (argumentsCastor != null) Collections.addAll(arguments, argumentsCastor.getArgument());
        this.arguments = arguments;

        final EnvironmentVariablesComplexType environmentVars = castor.getEnvironmentVariables();
        if (environmentVars != null && environmentVars.getEnvironmentVariableCount() > 0) {
            environmentVariables = new ArrayList(environmentVars.getEnvironmentVariableCount());
            for (int i = 0, n = environmentVars.getEnvironmentVariableCount(); i < n; i++) {
                final EnvironmentVariableComplexType environmentVar = environmentVars.getEnvironmentVariable(i);
                environmentVariables.add(environmentVar.getName() + "=" + replaceEnvironmentVariables(environmentVar.getValue()));
            }
        } else
            environmentVariables = Collections.emptyList();

        // Setting the system property disableGeneralAdapterActivityTimeOut to true switches off
        // every configured time-out.
        boolean timeOutEnabled = castor.getTimeOut() != null &&
                !System.getProperty("disableGeneralAdapterActivityTimeOut", "false").equalsIgnoreCase("true");
        // -1 stands for no configured time-out.
        long timeOutMillis = CastorUtils.parseNonNegativeInt(castor.getTimeOut(), -1, "timeOut");
        // An enabled time-out is raised to at least 10 seconds: 5000 becomes 10000 and 60000 stays
        // 60000; a disabled or absent one becomes Long.MAX_VALUE.
        this.timeOutMillis = timeOutEnabled && timeOutMillis != -1 ? Math.max(timeOutMillis, 10000L) : Long.MAX_VALUE;
        // Must run after timeOutMillis is assigned, because the check reads that field.
        logConfigWarningForIncorrectTimeout(generalAdapter);

        ExecuteActivityComplexTypeChoice2 choice = castor.getExecuteActivityComplexTypeChoice2();
        if (choice != null) {
            // An overruling diagnostic file means the diagnostics are read, so
            // ignoreDiagnosticFile is forced to false.
            if (choice.getOverrulingDiagnosticFile() != null) {
                this.overrulingDiagnosticFileName = choice.getOverrulingDiagnosticFile();
                this.ignoreDiagnosticFile = false;
            }
            else {
                this.overrulingDiagnosticFileName = null;
                this.ignoreDiagnosticFile = choice.getIgnoreDiagnostics();
            }
        }
        else {
            this.overrulingDiagnosticFileName = null;
            this.ignoreDiagnosticFile = false;
        }

        addLogFileParsers(castor);
        executeOnPreviousError = castor.getExecuteOnPreviousError();
    }

    private void logConfigWarningForIncorrectTimeout(final GeneralAdapter generalAdapter) {
        // Warns only when this activity has a finite time-out that is longer than the workflow
        // descriptor's time-out.
        final WorkflowDescriptor workflowDescriptor = generalAdapter.getTaskRunDescriptor().getRunTime().getWorkflowDescriptor();
        if (this.timeOutMillis == Long.MAX_VALUE) {
            return;
        }
        if (this.timeOutMillis <= workflowDescriptor.getTimeOutMillis()) {
            return;
        }

        ArrayList sb = new ArrayList();
        // One message names both configured time-outs; the other says the workflow descriptor has
        // none and that a workflow then cannot run longer than 4 hours.
        if (workflowDescriptor.isTimeOutConfigured()) {
            log.warn(String.format("Config warning. Time out %s configured in workflow descriptor '%s' should be longer than time out %s configured in execute activity of general adapter" +
                            "\n%s\n%s",
                    TimeSpan.formatTimeSpan(workflowDescriptor.getTimeOutMillis(), sb),
                    workflowDescriptor.getId(),
                    TimeSpan.formatTimeSpan(this.timeOutMillis, sb),
                    workflowDescriptor.getConfigFile(),
                    generalAdapter.getConfigFile()));
        } else {
            log.warn(String.format("Config warning. No time out configured in workflow descriptor '%s'. Configure a time out to allow a workflow to run longer than 4 hours. " +
                            "time out %s configured in execute activity of general adapter" +
                            "\n%s\n%s",
                    workflowDescriptor.getId(),
                    TimeSpan.formatTimeSpan(this.timeOutMillis, sb),
                    workflowDescriptor.getConfigFile(),
                    generalAdapter.getConfigFile()));
        }
    }

    private void addCustomJreArguments(List<String> arguments, CommandComplexTypeSequence command) {
        final CommandComplexTypeSequenceSequence templateDir = command.getCommandComplexTypeSequenceSequence();
        // The default JRE directory is ../bin next to the region directory; a configured binDir is
        // resolved through the general adapter instead.
        String jreDir = new File(FewsInstance.getRegionDir(), "../bin").getPath();
        if (command.getBinDir() != null) {
            jreDir = getGeneralAdapter().resolveRootFile(command.getBinDir()).getAbsolutePath();
        }
        arguments.add("-cp");
        arguments.add(jreDir+"/*");
        arguments.add("-Djava.library.path="+jreDir);

        boolean maxMemoryArgument = false;
        for (int i = 0, n = templateDir.getJvmArgCount(); i < n; i++) {
            String argument = templateDir.getJvmArg(i);
            // The flag stays true once any JVM argument sets a maximum heap.
            maxMemoryArgument |= argument.startsWith("-mx") || argument.startsWith("-Xmx");
            arguments.add(argument);
        }
        // Adds a 256 MB maximum heap unless a JVM argument starting with -mx or -Xmx already sets one.
        if (!maxMemoryArgument) {
            arguments.add("-mx256m");
        }
        // The class name goes after all JVM arguments, so everything appended later becomes
        // program arguments.
        arguments.add(command.getClassName());
    }

    private void addLogFileParsers(final ExecuteActivityComplexType executeActivityCastor)
    {
        final LogFileComplexType[] logFiles = executeActivityCastor.getLogFile();
        if (logFiles != null) {
            for (int i = 0; i < logFiles.length; i++) {
                final LogFileComplexType logFileCastor = logFiles[i];
                final LogFileParser logFileParser = new LogFileParser(logFileCastor.getFile());
                // Each pattern item gives a wildcard pattern for one of four levels: error,
                // warning, info or debug.
                final LogLinePatternSequenceGroupChoice[] choices = logFileCastor.getLogLinePatternSequenceGroup().getLogLinePatternSequenceGroupChoice();
                for (final LogLinePatternSequenceGroupChoice choice : choices) {
                    final LogLinePatternSequenceGroupChoiceItem item = choice.getLogLinePatternSequenceGroupChoiceItem();
                    if (item.getErrorLinePattern() != null)
                        logFileParser.addErrorLinePattern(new WildcardPattern(item.getErrorLinePattern()));
                    else if (item.getWarningLinePattern() != null)
                        logFileParser.addWarningLinePattern(new WildcardPattern(item.getWarningLinePattern()));
                    else if (item.getInfoLinePattern() != null)
                        logFileParser.addInfoLinePattern(new WildcardPattern(item.getInfoLinePattern()));
                    else if (item.getDebugLinePattern() != null)
                        logFileParser.addDebugLinePattern(new WildcardPattern(item.getDebugLinePattern()));
                    else
                        assert false : "Unknown choice item";
                }
                logFileParsers.add(logFileParser);
            }
        }
    }

    protected void parseLogFiles()
    {
        // Parsers run in configuration order against the general adapter.
        for (final LogFileParser logFileParser : logFileParsers) {
            logFileParser.parse(getGeneralAdapter());
        }
    }

    public File getDiagnosticFile()
    {
        // An overruling file name is resolved against the root directory; otherwise the general
        // adapter's default diagnostic file is used.
        if (overrulingDiagnosticFileName != null) return getGeneralAdapter().resolveRootFile(overrulingDiagnosticFileName);
        else return getGeneralAdapter().getDiagnosticFile();
    }

    protected void ensureDiagnosticFileDirExists() throws IOException
    {
        final File diagnosticFile = getDiagnosticFile();
        getGeneralAdapter().ensureDirExists(diagnosticFile.getParentFile());
    }

    /*
     * Parse external diagnostics file and write those messages to our own tracefile.
     * It returns the first error found in the external log file.
     */
    protected String processDiagnosticFile() throws Exception
    {
        // With ignoreDiagnostics set, returns null without looking for the file.
        if (ignoreDiagnosticFile) return null;

        // Determine if a diagnosticFile is available
        final File diagnosticFile = getDiagnosticFile();
        if (diagnosticFile == null) {
            log.warn("GA.Execution.Warn: Diagnostic file has not been specified");
            return null;
        }

        // An unspecified file only gives a warning, but a specified file that is missing fails the
        // activity.
        if (!diagnosticFile.exists())
            throw new Exception("Diagnostic file does not exist: " + diagnosticFile +
                    ". The run should have created it if the option ignoreDiagnostics is not configured." );

        // Now read the external executable log file
        if (log.isDebugEnabled()) log.debug("Start writing logs of external module.");
        String firstError = null;
        // try-with-resources closes the reader on every exit path, including the catch below.
        try (final PiDiagnosticsReader diagnosticsReader = new PiDiagnosticsReader(diagnosticFile)) {

            // Prefixes for messages without an event code; once the error count reaches 100 or the
            // warning count 200, the prefix shortens to "In adapter model: " and one warning is
            // logged.
            String fatalPrefix = "GA.Execution.Model.Error: In adapter model: ";
            String errorPrefix = "GA.Execution.Model.Error: In adapter model: ";
            String warnPrefix = "GA.Execution.Model.Warn: In adapter model: ";
            int errorCount = 0, warnCount = 0, infoCount = 0;
            while (diagnosticsReader.next()) {
                final String message = diagnosticsReader.getMessage();
                final String eventCode = diagnosticsReader.getEventCode();
                switch (diagnosticsReader.getLevel()) {
                    case FATAL:
                        // Fatal messages are logged as errors.
                        if (firstError == null) firstError = message;
                        if (log.isErrorEnabled()) {
                            errorCount++;
                            // Fatal messages use the event code only when it is longer than one
                            // character; error, warning and info messages use any non-null code.
                            if (eventCode != null && eventCode.length() > 1) log.error(eventCode + ": " + message);
                            else {
                                // errorCount is shared by fatal and error messages and is compared
                                // for equality, so the warning is logged at most once.
                                if (errorCount == 100) {
                                    fatalPrefix = "In adapter model: ";
                                    log.warn("GA.Execution.Model.Warn: Too many errors, skipping upload of anymore errors to database");
                                }
                                // The general adapter's config file path is appended on a new line
                                // so the message points at its configuration.
                                log.error(fatalPrefix + message + "\n" + getGeneralAdapter().getConfigFile());
                            }
                        }
                        break;
                    case ERROR:
                        if (firstError == null) firstError = message;
                        if (log.isErrorEnabled()) {
                            errorCount++;
                            if (eventCode != null) log.error(eventCode + ": " + message);
                            else {
                                if (errorCount == 100) {
                                    errorPrefix = "In adapter model: ";
                                    log.warn("GA.Execution.Model.Warn: Too many errors, skipping upload of anymore errors to database");
                                }
                                log.error(errorPrefix + message + "\n" + getGeneralAdapter().getConfigFile());
                            }
                        }
                        break;
                    case WARN:
                        if (log.isWarnEnabled()) {
                            warnCount++;
                            if (eventCode != null) log.warn(eventCode + ": " + message);
                            else {
                                if (warnCount == 200) {
                                    warnPrefix = "In adapter model: ";
                                    log.warn("GA.Execution.Model.Warn: Too many warnings, skipping upload of anymore warnings to database");
                                }
                                log.warn(warnPrefix + message);
                            }
                        }
                        break;
                    case INFO:
                        if (log.isInfoEnabled()) {
                            infoCount++;
                            if (eventCode != null) log.info(eventCode + ": " + message);
                            else {
                                // At exactly the 10000th info message one warning is logged, and
                                // logging of info messages continues.
                                if (infoCount == 10000)
                                    log.warn("GA.Execution.Model.Warn: Over 10000 info messages were generated, caused by a badly written adapter");
                                log.info(message);
                            }
                        }
                        break;
                    case DEBUG:
                        if (log.isDebugEnabled()) {
                            if (eventCode != null) log.debug(eventCode + ": " + message);
                            else log.debug("GA.Execution.Model.Debug: " + message);
                        }
                        break;
                    case TRACE:
                        if (log.isTraceEnabled()) {
                            if (eventCode != null) log.trace(eventCode + ": " + message);
                            else log.trace(message);
                        }
                        break;
                }
            }
            if (log.isDebugEnabled()) log.debug("Stop writing logs of external module.");
        }
        catch (Exception e) {
            // A read failure after an error has been seen is dropped in favour of that error;
            // otherwise it is rethrown wrapped with the file name.
            if (firstError != null) {
                return firstError;
            }
            throw new Exception("Could not read diagnostic file " + diagnosticFile +
                    " Message: " + ExceptionUtils.getMessage(e) + ". Skip writing logs of external module. ", e);
        }
        // Null means no fatal or error message was found.
        return firstError;
    }

    public List<String> getArguments()
    {
        return arguments;
    }

    public List<String> getEnvironmentVariables()
    {
        return environmentVariables;
    }

    public long getTimeOutMillis() {
        return timeOutMillis;
    }

    @Override
    public String toString()
    {
        List list = new ArrayList(10);
        final GeneralAdapter generalAdapter = getGeneralAdapter();
        if (!arguments.isEmpty()) {
            list.add("arguments:");
            // Tags are resolved only for display; the stored lists keep their unresolved form.
            list.addAll(generalAdapter.resolveTags(arguments));
        }
        if (!environmentVariables.isEmpty()) {
            list.add("env vars:");
            list.addAll(generalAdapter.resolveTags(environmentVariables));
        }
        list.add(super.toString());
        // Parts are joined with single spaces, with the base description last.
        return TextUtils.join(list, ' ');
    }

    public static String replaceEnvironmentVariables(final String value) throws Exception
    {
        try {
            // Tags are delimited by '%' on both sides; a ParseException for malformed tags is
            // rethrown as a GeneralAdapterException that quotes the value.
            return TextUtils.replaceTags(value, '%', '%', ENVIRONMENT_VARIABLE_TRANSLATOR);
        }
        catch (ParseException e) {
            throw new GeneralAdapterException("GA.Execution.Error: Replacing environment variables in \"" + value + "\"", e);
        }
    }

    public boolean isExecuteOnPreviousError()
    {
        // Read from configuration.
        return executeOnPreviousError;
    }

}

/*
 * Runs one configured module on its own thread and reports its exit status to the owning
 * MECRunner. run() unmarshals the MEC configuration file, resolves the root and work directories
 * and their substitution variables, and prepares a diagnostic activity. It then launches the
 * module as either an external executable or a Java class and blocks until that activity returns.
 * Other threads can call performDiagnostics, spaced by getDiagnosticsInterval, and stopModule;
 * both synchronize on this runner, so a stop never overlaps a diagnostics scan. The MEC receives
 * the module's own return code only if the run was neither killed nor errored; otherwise it
 * receives 1.
 */
package nl.ixvodex.fews.ngms.adapter.mec.modulehandling;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.DiagnosticDetailsComplexType;
import nl.ixvodex.fews.castor.ExecuteActivityComplexType;
import nl.ixvodex.fews.castor.MecGeneralComplexType;
import nl.ixvodex.fews.castor.ModuleExecutionControllerRunComplexType;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.ngms.adapter.mec.main.MECRunner;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * ModuleRunners run the module, which is either an external executable or a java class.
 */

public class ModuleRunner extends Thread
{
    /**
     * Set true at the end of init whenever the configuration was read, even if readGeneralSettings
     * or setupDiagnostics set amErrored; run still skips the module in that case.
     */
    private boolean amInitialised;

    /**
     * Creates a ModuleRunner.
     * @param theMECConfig - the configfile of the MEC itself
     * @param theRootDir - the root directory of the MEC
     * @param theMECRunner
     * @throws MCException when the configuration file is null
     */
    public ModuleRunner(File theMECConfig, String theRootDir, MECRunner theMECRunner) throws MCException
    {
        myRootDirPath = theRootDir;
        myMEC = theMECRunner;
        amInitialised = false;

        // A null file is rejected here, before the thread is started, instead of surfacing later
        // as a read failure inside run.
        if (theMECConfig == null)
        {
            throw new MCInvalidRequestException("ErrorInvalidMessage", "The configuration file is null.");
        }

        myMECConfig = theMECConfig;
    }

    /**
     * Stops the running module and marks it as killed.
     */
    public void stopModule()
    {
        // These flags are set before the lock is taken. A non-final performDiagnostics that
        // reaches its isRunning check afterwards returns 1, while a scan already holding the lock
        // finishes before the activity is ended.
        amRunning = false;
        amKilled = true;

        // stop the Activity. This is done synchronised on 'this' so it does not overlap a diagnostics run.
        synchronized(this)
        {
            // myActivity is assigned only in executeModule. Because amKilled is now set, run
            // replaces this stored code with 1 when it reaches its final reporting step.
            myReturnCode = myActivity.endTask();
            myMEC.logDebugMsg("Module Stopped.", "ModuleTerminated");
        }
    }

    /**
     * Runs this ModuleRunner, i.e. runs the activity that is extracted from the configfile.
     * When the activity is finished, this ModuleRunner will be finished too.
     */
    public void run()
    {
        // init may leave amErrored set or myReturnCode at 1, and either one ends the run without
        // starting the module.
        init();

        if (amErrored || (myReturnCode == 1))
        {
            // no further execution
        } else
        {
            executeModule();

            String terminated;
            // set descriptions to what happened for ending logging
            if (amKilled)
            {
                terminated = "(Terminated)";
            } else
            {
                terminated = "(Exited normally)";
            }

            // executeModule sets amErrored when module details are missing or the activity throws.
            // When neither an executable nor a class is given, it only sets myReturnCode to 1, so
            // that case is logged as exited normally and 1 is passed on below.
            if (!amErrored)
            {
                myMEC.logInfoMsg("Module execution finished. " + terminated, "ModuleExited");
            } else
            {
                myMEC.logInfoMsg("Error encountered starting module. Exiting.", "ModuleError");
            }
        }
        // Cleared on every path, so any later non-final diagnostics call returns 1.
        amRunning = false;

        // Example: a module that exits on its own with 0 passes 0 to the MEC. A module ended
        // through stopModule, or one that failed to start, yields 1 whatever endTask or the
        // activity returned.
        if (!amErrored && !amKilled)
        {
            myMEC.setReturnCode(myReturnCode); // module finished of it's own accord so supply returncode to MEC
        }
        else
        {
            myReturnCode = 1;
            myMEC.setReturnCode(1);
        }
    }

    /**
     * Reads the settings from the configfile and sets up the diagnostics.
     */
    private void init()
    {
        // readConfiguration sets amErrored on a read, unmarshal or validation failure, or on a
        // null result.
        readConfiguration(); // populates myConfig
        if (!amErrored)
        {
            // The int field defaults to 0 and readConfiguration never sets it, so it can only be 1
            // here if setReturnCode was called before init ran.
            if (myReturnCode == 1)
            {
                return;
            }

            // myConfig is non-null here because readConfiguration flags a null result. The general
            // element may itself be null, and readGeneralSettings then falls back to the
            // constructor's root path.
            MecGeneralComplexType generalSettings = myConfig.getMecGeneral();
            readGeneralSettings(generalSettings); // populates myDirectoryVariables, myRootDir and myWorkDir

            // readGeneralSettings reports a missing root directory through amErrored, which this
            // check leaves to run; init continues into diagnostics setup either way.
            if (myReturnCode == 1)
            {
                return;
            }
            myMEC.logDebugMsg("General configuration settings successfully read.", "initialising");

            myModuleExecutable = myConfig.getModule();
            myDiagnosticDetails = myConfig.getDiagnosticDetails();

            myMEC.logDebugMsg("Initialising diagnostic settings.", "initialising");

            setupDiagnostics();

            myMEC.logDebugMsg("Diagnostic settings initialised.", "initialising");

            // amRunning becomes true here, before executeModule launches the activity, so
            // non-final diagnostics scans are accepted from this point on.
            amInitialised = true;
            amRunning = true;
        }
        else
        {
            myMEC.logInfoMsg("Problems were encountered reading the configuration file: unable to perform module run. " +
                "MEC will exit.", "ConfigFailure");
            // Setting both amErrored and return code 1 makes run skip execution and report 1.
            myReturnCode = 1;
        }
    }

    /**
     * Retrieves the configuration from the configuration file. The configuration file is specified by the constructor,
     * and read by the {@link ConfigFileUnmarshaller}.
     */
    private void readConfiguration()
    {
        ConfigFileUnmarshaller unmarshaller = new ConfigFileUnmarshaller();

        try
        {
            // Each of the three failure kinds is logged and turned into amErrored rather than
            // thrown, so the thread still reaches run's reporting step instead of dying.
            myConfig = (ModuleExecutionControllerRunComplexType) unmarshaller.unmarshal(myMECConfig,
                ModuleExecutionControllerRunComplexType.class);
        }
        catch (IOException e)
        {
            myMEC.logProblem("Could not read configuration file " + myMECConfig + " for MEC run.", "ConfigFailure");
            amErrored = true;
            return;
        }
        catch (MarshalException e)
        {
            myMEC.logProblem("Could not unmarshal configuration file "  + myMECConfig + " for MEC run.\n" + e,
                "ConfigFailure");
            amErrored = true;
            return;
        }
        catch (ValidationException e)
        {
            myMEC.logProblem("Could not validate configurationfile "  + myMECConfig + " for MEC run.",
                "ConfigFailure");
            amErrored = true;
            return;
        }

        // A null result without an exception is treated the same as a failure.
        if (myConfig == null)
        {
            myMEC.logProblem("Could not get configuration for MEC run", "ConfigFailure");
            amErrored = true;
            return;
        }
    }

    /**
     * Retrieves the values for the directories from the
     * General-settings-configuration element.
     *
     * @param theGeneralSettings
     */
    private void readGeneralSettings(MecGeneralComplexType theGeneralSettings)
    {
        // The map is still empty while the directories below are built, so createFile substitutes
        // nothing in them. The three variables are added afterwards for later users through
        // getDirectoryVariables.
        myDirectoryVariables = new HashMap();

        if (theGeneralSettings != null)
        {
            if ((theGeneralSettings.getRootDir() != null) &&
                    !theGeneralSettings.getRootDir().equalsIgnoreCase(""))
            {
                // A non-empty configured root wins, and null or an empty string falls back to the
                // constructor path. The work directory uses the same rule and also falls back to
                // that constructor path, not to the configured root.
                myRootDir = Utils.createFile(theGeneralSettings.getRootDir(), myDirectoryVariables);
            }
            else
            {
                myRootDir = Utils.createFile(myRootDirPath, myDirectoryVariables);
            }

            if ((theGeneralSettings.getWorkDir() != null) && !theGeneralSettings.getWorkDir().equalsIgnoreCase(""))
            {
                myWorkDir = Utils.createFile(theGeneralSettings.getWorkDir(), myDirectoryVariables);
            }
            else
            {
                myWorkDir = Utils.createFile(myRootDirPath, myDirectoryVariables);
            }
        }
        else
        {
            myRootDir = Utils.createFile(myRootDirPath, myDirectoryVariables);
            myWorkDir = Utils.createFile(myRootDirPath, myDirectoryVariables);
        }

        // Example: a root of C:/mec, a work directory of C:/mec/work and a task id from the MEC
        // give three entries. %ROOT_DIR% maps to C:/mec, %WORK_DIR% to C:/mec/work, and %TASK_ID%
        // to that id.
        myDirectoryVariables.put(ROOT_DIR_VARIABLE, myRootDir.getPath());
        myDirectoryVariables.put(WORK_DIR_VARIABLE, myWorkDir.getPath());
        myDirectoryVariables.put(TASK_ID_VARIABLE, myMEC.getTaskId());

        // Only the root directory's existence is checked here; the work directory is not.
        if (!myRootDir.exists())
        {
            myMEC.logProblem("Specified root directory of module does not exist:" + myRootDir, "ConfigFailure");
            amErrored = true;
            return;
        }
    }

    /**
     * Initializes the module activity (executable or java class) and executes it.
     */
    private void executeModule()
    {
        String description;

        if (myModuleExecutable == null)
        {
            myMEC.logProblem("No module details provided, or details are invalid", "ConfigFailure" );
            amErrored = true;
            return;
        }

        if (myModuleExecutable.getDescription() != null)
        {
            description = myModuleExecutable.getDescription();
        }
        else
        {
            description = "- No description available -";
        }

        String diagComm = "";
        // For the diagnostic command the class name is checked before the executable, the reverse
        // of the module's order below. diagComm feeds only the debug log.
        if (myDiagnosticDetails.getDiagnosticModule().getCommand().getCommandComplexTypeSequence() != null)
        {
            diagComm = myDiagnosticDetails.getDiagnosticModule().getCommand().getCommandComplexTypeSequence().getClassName();
        }
        else if (myDiagnosticDetails.getDiagnosticModule().getCommand().getExecutable() != null)
        {
            diagComm = myDiagnosticDetails.getDiagnosticModule().getCommand().getExecutable();
        }
        else
        {
            diagComm = "- Not defined -";
        }

        myMEC.logInfoMsg("Running module '" + description + "'", "ModuleInfo");
        // An absent argument list is logged as zero arguments.
        int argCount = (myModuleExecutable.getArguments() != null)
                ? myModuleExecutable.getArguments().getArgumentCount() : 0;
        int diagArgCount = (myDiagnosticDetails.getDiagnosticModule().getArguments() != null)
                ? myDiagnosticDetails.getDiagnosticModule().getArguments().getArgumentCount() : 0;

        // An executable takes precedence, and the class name is used only when no executable is
        // given. myModuleCommand stores whichever one is chosen, for matching in setKilled and
        // setError.
        if (myModuleExecutable.getCommand().getExecutable() != null)
        {
            myModuleCommand = myModuleExecutable.getCommand().getExecutable();
            myMEC.logDebugMsg("MEC information"
                    + "\nRoot directory: " + myRootDir + ""
                    + "\nWork directory: " + myWorkDir + ""
                    + "\nModule Details"
                    + "\nDescription: '" + description + "'"
                    + "\nCommand: " + myModuleExecutable.getCommand().getExecutable()
                    + "\nNumber of Arguments: " + argCount
                    + "\nDiagnostic Details"
                    + "\nDescription: "
                    + "\nCommand: " + diagComm
                    + "\nNumber of Arguments: " + diagArgCount
                    + "\nInterval: " + myDiagnosticDetails.getInterval() + " milliseconds",
                    "ModuleInfo");

            try
            {
                // The activity is stored before its blocking run call, so stopModule on another
                // thread can call endTask on it meanwhile.
                myActivity = new ExecuteExecutableActivity(myModuleExecutable, this);
                myReturnCode = myActivity.run();
            }
            catch (Exception e)
            {
                // The exception is not logged. run then logs the generic start error and reports
                // 1.
                amErrored = true;
            }
        }
        else if (myModuleExecutable.getCommand().getCommandComplexTypeSequence() != null)
        {
            myModuleCommand = myModuleExecutable.getCommand().getCommandComplexTypeSequence().getClassName();
            myMEC.logDebugMsg("MEC information"
                    + "\nRoot directory: " + myRootDir + ""
                    + "\nWork directory: " + myWorkDir + ""
                    + "\nModule Details"
                    + "\nDescription: '" + description + "'"
                    + "\nCommand: " + myModuleExecutable.getCommand().getCommandComplexTypeSequence().getClassName()
                    + "\n Number of Arguments: " + argCount
                    + "\nDiagnostic Details"
                    + "\nDescription: "
                    + "\nCommand: " + diagComm
                    + "\nNumber of Arguments: " + diagArgCount
                    + "\nInterval: " + myDiagnosticDetails.getInterval() + " milliseconds",
                    "ModuleInfo");

            try
            {
                // As in the executable branch, the activity is stored first so stopModule can
                // reach it while run blocks.
                myActivity = new ExecuteJavaActivity(myModuleExecutable, this);
                myReturnCode = myActivity.run();
            }
            catch (Exception e)
            {
                amErrored = true;
            }
        }
        else
        {
            // Unlike the other failures in this method, this one sets only myReturnCode and leaves
            // amErrored false.
            myMEC.logProblem("Module details invalid, no executable or java class specified.", "ConfigFailure");
            myReturnCode = 1;
            return;
        }
    }

    /**
     * Sets up the diagnostics for this ModuleRunner: the diagnostic activity, the processor for its results
     * and the interval between diagnostics scans, all derived from the configfile.
     */
    public void setupDiagnostics()
    {
        // The interval is read before the diagnostic module is checked, so it is set even when the
        // setup below fails.
        myDiagnosticsInterval = myDiagnosticDetails.getInterval();

        ExecuteActivityComplexType theExecutable = myDiagnosticDetails.getDiagnosticModule();
        // A missing diagnostic module sets amErrored, which stops run from starting the module at
        // all. An unusable diagnostic command further down only disables diagnostics.
        if (myDiagnosticDetails.getDiagnosticModule() == null)
        {
            myMEC.logProblem("No diagnostic details provided, or details are invalid", "ConfigFailure" );
            amErrored = true;
            return;
        }


        // The processor is created before the activity, so it exists even if creating the activity
        // fails.
        myDiagnosticsProcessor = new DiagnosticsProcessor(myDiagnosticDetails, this);

        // As for the module, an executable is checked first and then a class name.
        if (theExecutable.getCommand().getExecutable() != null)
        {
            try
            {
                myDiagnosticActivity = new ExecuteExecutableActivity(theExecutable, this);
            }
            catch (Exception e)
            {
                myMEC.logDebugMsg("Could not create diagnostic activity: " + e, "DiagnosticsFailure");
                // With diagnosticsOk false, every later performDiagnostics call logs and returns 1
                // while the module itself still runs.
                diagnosticsOk = false;
            }
        }
        else if (theExecutable.getCommand().getCommandComplexTypeSequence() != null)
        {
            try
            {
                myDiagnosticActivity = new ExecuteJavaActivity(theExecutable, this);
            }
            catch (Exception e)
            {
                myMEC.logDebugMsg("Could not create diagnostic activity: " + e, "DiagnosticsFailure");
                diagnosticsOk = false;
            }
        }
        else
        {
            myMEC.logProblem("Diagnostic details invalid, no executable or java class specified.", "ConfigFailure");
            diagnosticsOk = false;
            return;
        }
    }

    /**
     * Performs a non-final scan, so it returns 1 once the module is no longer running.
     */
    public synchronized int performDiagnostics() throws Exception
    {
        return performDiagnostics(false);
    }

    /**
     * Runs the myDiagnosticActivity, and processes the resulting diagnostics files.
     * @param isFinal Whether this is the final scan and diagnostics.xml should not be checked for restart and kills.
     * @return the returncode of processing the diagnostics files
     */
    public synchronized int performDiagnostics(boolean isFinal) throws Exception
    {
        // This method is synchronized like the block in stopModule, so a scan and a stop never
        // interleave.
        if (diagnosticsOk)
        {
            if (isFinal)
            {
                myMEC.logDebugMsg("Performing final diagnostics for taskId: " + myMEC.getTaskId(), "FinalDiagnostics");
            }
            else
            {
                // if we're not running, do not give back running diagnostics code
                if (!isRunning())
                {
                    // After a stop or a normal finish, a non-final scan is refused rather than
                    // reporting running-state results. The final scan skips this check.
                    return 1;
                }

                myMEC.logDebugMsg("Diagnostics Scan started for taskId: " + myMEC.getTaskId(), "Diagnostics");
            }

            // The diagnostic activity's own return code is overwritten on the next line, so only
            // the processor's results are returned.
            int returnCode = myDiagnosticActivity.run();
            returnCode = myDiagnosticsProcessor.processDiagnosticsFile(isFinal);

            // Example: a diagnostics-file result of 0 leads to the time series result being
            // returned, while a result of 1 is returned directly and the time series files are
            // skipped.
            if (returnCode != 1)
            {
                returnCode = myDiagnosticsProcessor.processTimeSeriesFiles();
            }

            if (isFinal)
            {
                myMEC.logDebugMsg("Completed final diagnostics for taskId: " + myMEC.getTaskId(), "FinalDiagnostics");
            }
            else
            {
                myMEC.logDebugMsg("Diagnostics Scan finished for taskId: " + myMEC.getTaskId(), "Diagnostics");
            }
            return returnCode;
        }
        else
        {
            myMEC.logDebugMsg("Unable to perform diagnostics, diagnostic module failed to initialise correctly. " +
                    "Check earlier debug messages from setting up diagnostics.", "DiagnosticsFailure");
            return 1;
        }
    }

    public File getWorkDir()
    {
        return myWorkDir;
    }


    /**
     * Returns the field itself, which is null until readGeneralSettings runs.
     */
    public Map getDirectoryVariables()
    {
        return myDirectoryVariables;
    }

    /**
     * @return interval in milliseconds
     */
    public long getDiagnosticsInterval()
    {
        // Copied from the configuration in setupDiagnostics and 0 before that.
        return myDiagnosticsInterval;
    }

    public boolean hasInitialised()
    {
        return amInitialised;
    }

    public boolean isRunning()
    {
        return amRunning;
    }

    public void setKilled(String theCommand)
    {
        // The flag is set only for a case-insensitive match with the module's command, so calls
        // naming any other command are ignored. Before executeModule stores that command it is
        // null, so nothing matches. A null argument throws NullPointerException.
        if (theCommand.equalsIgnoreCase(myModuleCommand))
        {
            amKilled = true;
        }
    }

    public void setError(String theCommand)
    {
        if (theCommand.equalsIgnoreCase(myModuleCommand))
        {
            amErrored = true;
        }
    }

    public boolean wasKilled()
    {
        return amKilled;
    }

    public boolean wasErrored()
    {
        return amErrored;
    }

    /**
     * A value of 1 set before init makes run skip the module. A value set later can be overwritten
     * by the activity's return code.
     */
    public void setReturnCode(int theReturnCode)
    {
        myReturnCode = theReturnCode;
    }

    public void logProblem(String theProblem, String theCode)
    {
        myMEC.logProblem(theProblem, theCode);
    }
    public void logMsg(String theMsg, int theLevel, String theCode)
    {
        myMEC.logMsg(theMsg, theLevel, theCode);
    }
    public void logInfoMsg(String theMessage, String theCode)
    {
        myMEC.logInfoMsg(theMessage, theCode);
    }
    public void logDebugMsg(String theMessage, String theCode)
    {
        myMEC.logDebugMsg(theMessage, theCode);
    }

    /* Private members */
    private volatile boolean amKilled = false;
    /**
     * These flags are volatile because this thread writes them and other threads write them
     * through stopModule, setKilled and setError.
     */
    private volatile boolean amErrored = false;

    // Configuration file of the MEC
    private File myMECConfig;

    // The executable of the module extracted from the configuration file.
    private ExecuteActivityComplexType myModuleExecutable;
    /**
     * Holds the module's executable or class name, as chosen in executeModule.
     */
    private String myModuleCommand;

    // The diagnostic details extracted from the configuration file.
    private DiagnosticDetailsComplexType myDiagnosticDetails;

    /**
     * Created in setupDiagnostics and run on each diagnostics scan; it stays null if creation
     * failed.
     */
    private ExecuteActivity myDiagnosticActivity;
    /**
     * The module's activity, which endTask can stop from another thread.
     */
    private ExecuteActivity myActivity;

    private long myDiagnosticsInterval;
    private DiagnosticsProcessor myDiagnosticsProcessor;

    // the root configuration extracted from the module execution controller's configuration file.
    private ModuleExecutionControllerRunComplexType myConfig;

    // rootdir is the parent directory of the module.
    private String myRootDirPath;
    private File myRootDir;
    private File myWorkDir;

    /**
     * Holds %ROOT_DIR%, %WORK_DIR% and %TASK_ID%, each mapped to its resolved value.
     */
    private Map myDirectoryVariables;

    // variables that are replaced by their values in directory names.
    public static final String ROOT_DIR_VARIABLE = "%ROOT_DIR%";
    public static final String WORK_DIR_VARIABLE = "%WORK_DIR%";
    public static final String TASK_ID_VARIABLE = "%TASK_ID%";

    /**
     * A value of 1 is treated as failure throughout this class. Any other value is passed through
     * as the module's own result.
     */
    private int myReturnCode;

    private MECRunner myMEC;

    /**
     * Set by init and cleared by stopModule and at the end of run. Non-final diagnostics run only
     * while it is true.
     */
    private volatile boolean amRunning;

    /**
     * Starts true and is cleared only when the diagnostic activity cannot be created or its
     * command names neither an executable nor a class.
     */
    private volatile boolean diagnosticsOk = true;
}

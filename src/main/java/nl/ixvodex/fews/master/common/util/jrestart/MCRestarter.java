/*
 * Stops and, unless told otherwise, restarts a separate JVM whose main class, JVM arguments and
 * application arguments come from the fews.master.jrestart.* system properties. main sets GMT as
 * the time zone, configures logging, and must get a passing init before run is called. run reads
 * the running instance's PID from a .up file under FEWSMC_HOME and kills it with taskkill or kill.
 * Unless the first argument is "stop", it then launches a new java process through StartAttempt
 * and copies that process's stdout and stderr into files until it exits. Static helpers write and
 * read the current JVM's PID for such .up files.
 */
package nl.ixvodex.fews.master.common.util.jrestart;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.TimeZone;

import nl.ixvodex.fews.master.common.logging.LoggingConfigurator;
import nl.ixvodex.fews.master.common.util.MCDefs;
import nl.ixvodex.fews.master.common.util.StreamConnector;
import nl.ixvodex.fews.master.mc.systemmonitor.main.RemoteQueueProxy;

import org.apache.log4j.Logger;

public final class MCRestarter {
    private static final Logger log = Logger.getLogger(MCRestarter.class);

    private final String[] arguments;
    /**
     * Set by init whether or not the check passed, so run only refuses when init was never called;
     * callers must act on init's return value themselves, as main does.
     */
    private boolean initialised;

    public MCRestarter(String[] args) {
        this.arguments = args;
        this.initialised = false;
    }

    public static void main(String[] args) {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        initLogging();

        MCRestarter restarter = new MCRestarter(args);
        if (!restarter.init()) {
            log.error("Check of inputs failed. Exiting without performing stop or restart action");
            System.exit(1);
        }
        int return_code = restarter.run();
        System.exit(return_code);
    }

    public boolean init() {
        boolean checkResult = checkInputs(arguments);
        initialised = true;
        return checkResult;
    }

    public int run() {
        if (!initialised) {
            log.error("Trying to run mcrestarter without initialising.");
            return 1;
        }
        String startClass = System.getProperty("fews.master.jrestart.classname");
        // Runs before the stop/restart decision, so "stop", "restart" and no argument all end the
        // running instance first.
        killMCProcess(startClass);
        boolean needStart = false;
        // No argument means restart; checkInputs has already rejected any first argument other
        // than stop or restart, in any case.
        if (arguments.length > 0) {
            if (arguments[0].equalsIgnoreCase("stop")) {
                needStart = false;
            } else {
                needStart = true;
            }
        } else {
            needStart = true;
        }
        if (needStart) {
            log.info("Starting "+startClass);
        } else {
            return 0;
        }

        /*
        -Dfews.master.jrestart.jvmargs=-Dlog4j*log.config.url=file:/somepath -Dfews.*
        -Dfews.master.jrestart.classname=nl.ixvodex.fews.master.InfoSupplier
        -Dfews.master.jrestart.appargs=
        */

        StartAttempt attempt = new StartAttempt(startClass);

        try {
            attempt.start();
        } catch (IOException e) {
            log.error("Error while attempting to start " + startClass, e);
            return 1;
        }

        // connect output streams
        try {
            Process proc = attempt.getProcess();
            // The names are relative to the working directory and built from the class name, for
            // example "nl.ixvodex.fews.master.InfoSupplier.out".
            OutputStream outStream = getOutstream(startClass + ".out");
            OutputStream errStream = getOutstream(startClass + ".err");
            StreamConnector outConn = new StreamConnector("InputStream - MCRestarter", proc.getInputStream(), outStream);
            StreamConnector errConn = new StreamConnector("ErrorStream - MCRestarter", proc.getErrorStream(), errStream,
                    true);
            outConn.start();
            errConn.start();
            // Blocks until the child exits, so the restarter lives as long as the process it
            // started, and the output files are closed only afterwards.
            proc.waitFor();
            outStream.close();
            errStream.close();
        } catch (FileNotFoundException e) {
            log.error("Error connecting output streams of MC process: ",e);
        } catch (InterruptedException e) {
            log.warn("MC process " + startClass + " was interrupted.", e);
        } catch (IOException e) {
            log.error("Error handling output streams of MC process: ",e);
        }

        // Returns 0 once the child was launched, even if stream handling failed or the wait was
        // interrupted.
        return 0;
    }

    private static void initLogging() {
        File currentDir = MCDefs.getHomeDir();
        // These properties are set before LoggingConfigurator.configure is called; the config file
        // path and the log directory both point at MCDefs.getHomeDir().
        System.setProperty("default.log.config.file.url", "nl/ixvodex/fews/master/common/util/jrestart/DefaultLog4jConfig-MCRestarter.xml");
        System.setProperty("log.config.file.path", currentDir.getPath()+File.separator+"Log4jConfig-MCRestarter.xml");
        System.setProperty("log.file.path", currentDir.getPath());
        LoggingConfigurator.configure();
    }

    private static boolean checkInputs(String[] args) {
        boolean inputsCorrect = true;
        // FEWSMC_HOME must be set and non-empty, but the three jrestart properties only need to be
        // set, so empty jvmargs or appargs pass. Every problem is logged before returning, not
        // only the first one.
        if (System.getProperty("FEWSMC_HOME") == null || System.getProperty("FEWSMC_HOME").isEmpty()) {
            log.error("Property FEWSMC_HOME not set or empty.");
            inputsCorrect = false;
        }
        if (System.getProperty("fews.master.jrestart.jvmargs") == null) {
            log.error("Property fews.master.jrestart.jvmargs not set.");
            inputsCorrect = false;
        }
        if (System.getProperty("fews.master.jrestart.appargs") == null) {
            log.error("Property fews.master.jrestart.appargs not set.");
            inputsCorrect = false;
        }
        if (System.getProperty("fews.master.jrestart.classname") == null) {
            log.error("Property fews.master.jrestart.classname not set.");
            inputsCorrect = false;
        }
        if (args.length > 0) {
            if (!args[0].equalsIgnoreCase("stop") && !args[0].equalsIgnoreCase("restart")) {
                log.error("Unknown argument: " + args[0]);
                inputsCorrect = false;
            }
        }
        return inputsCorrect;
    }

    private static void killMCProcess(String className) {
        String baseName;
        // RemoteQueueProxy PID files carry the remote McId, e.g. appargs "-aMC01" loses its "-a"
        // prefix and gives the file FEWSMC_HOME/<class>_MC01.up. The whole remaining appargs
        // string is used, spaces included.
        if (className.equals(RemoteQueueProxy.class.getName())) {
            // The app arguments of the RemoteQueueProxy hold the McId, which is used to determine the name of
            // the file containing the pid.
            String appArgs = System.getProperty("fews.master.jrestart.appargs");
            if (appArgs.startsWith("-a")) {
                appArgs = appArgs.substring(2);
            }
            if (appArgs.length() <= 0) {
                log.error("When (re)starting " + className + " one argument should be provided: the remote McId.");
                // Without an id nothing is killed, but run still goes on to start a new process.
                return;
            } else {
                baseName = className + "_" + appArgs;
                if (log.isDebugEnabled()) {
                    log.debug("Determined base .up file name for RemoteQueueProxy: " + baseName);
                }
            }
        } else {
            baseName = className;
        }
        File pidFile = new File(System.getProperty("FEWSMC_HOME") + File.separatorChar + baseName + ".up");
        killMCProcess(pidFile);
    }

    private static void killMCProcess(File pidFile) {
        Integer pid = null;
        // A missing or unreadable PID file is only a warning; run then starts a new instance
        // without killing anything.
        if (!pidFile.canRead()) {
            log.warn("Cannot read file containing PID of MC process to kill: " + pidFile.getAbsolutePath());
            return;
        }
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = new FileInputStream(pidFile);
            reader = new BufferedReader(new InputStreamReader(is));
            String pidString = reader.readLine();
            // Only the first line is parsed; an empty file, a blank line or a non-numeric line
            // makes valueOf throw, which is logged and leaves pid null, so no kill follows.
            pid = Integer.valueOf(pidString);
        } catch (Exception e) {
            log.error("Could not determine PID of MC process to kill.", e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                    if (log.isDebugEnabled()) {
                        log.debug("Closed PID reader for " + pidFile.getAbsolutePath());
                    }
                }
            } catch (IOException e) {
                log.error("Error closing PID file reader", e);
            }
            try {
                if (is != null) {
                    is.close();
                    if (log.isDebugEnabled()) {
                        log.debug("Closed PID inputstream for " + pidFile.getAbsolutePath());
                    }
                }
            } catch (IOException e) {
                log.error("Error closing PID file input stream", e);
            }
            reader = null;
            is = null;
        }

        if (pid == null) {
            if (log.isDebugEnabled()) {
                log.debug("PID is null, not going to kill a process.");
            }
            return;
        }
        // The class name is taken from the file name only for the log message, e.g. "X_MC01.up"
        // becomes "X_MC01".
        String className = pidFile.getName();
        if (className.endsWith(".up")) {
            className = className.substring(0, className.length() - ".up".length());
        }
        log.info("Killing " + className + " with PID " + pid.toString());
        killProcess(pid);
    }

    private static void deletePidFile(File pidFile) {
        // Any file whose name ends in SystemMonitor.up is kept.
        if (pidFile.getName().endsWith("SystemMonitor.up")) {
            if (log.isDebugEnabled()) {
                log.debug("Not deleting SystemMonitor.up file " + pidFile.getPath());
            }
            return;
        }
        if (log.isDebugEnabled()) {
            log.debug("Deleting file " + pidFile.getPath());
        }
        pidFile.delete();
    }

    /**
     * Kills the process listed in each regular *.up file directly inside the directory, without
     * recursing into subdirectories. listFiles returns null when the path is not a readable
     * directory, and that case is handled the same as finding no files.
     */
    public static void killAllMCProcesses(File mcHomeDir) {
        FileFilter upFileFilter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return (pathname.isFile() && pathname.getName().endsWith(".up"));
            }
        };

        File[] upFiles = mcHomeDir.listFiles(upFileFilter);

        if (upFiles == null || upFiles.length == 0) {
            log.warn("No *.up PID files found in given directory: " + mcHomeDir.getPath());
            return;
        }
        for (File file : upFiles) {
            killMCProcess(file);
        }
    }

    private static void killProcess(int PID) {
        ArrayList<String> cmdarraylist = new ArrayList<String>();

        // Windows uses taskkill with /F to force termination; elsewhere plain kill sends the
        // default SIGTERM, which lets the target shut down on its own.
        if (System.getProperty("os.name").startsWith("Windows")) {
            cmdarraylist.add("taskkill");
            cmdarraylist.add("/F");
            cmdarraylist.add("/PID");
            cmdarraylist.add(String.valueOf(PID));
        } else {
            cmdarraylist.add("kill");
            cmdarraylist.add(String.valueOf(PID));
        }

        StringBuffer buf = new StringBuffer();
        String[] cmdarray = new String[cmdarraylist.size()];
        cmdarray = cmdarraylist.toArray(cmdarray);
        for (int i = 0; i < cmdarray.length; i++) {
            buf.append(cmdarray[i]);
            buf.append(" ");
        }
        if (log.isDebugEnabled()) {
            log.debug("Going to execute command: " + buf.toString());
        }
        try {
            // The kill command is neither waited for nor read, so the old process may still be
            // stopping while run starts the new one.
            Runtime.getRuntime().exec(cmdarray);
        } catch (IOException e) {
            log.error("Error while executing command: " + buf.toString(), e);
        }
    }

    private static OutputStream getOutstream(String fileName) throws FileNotFoundException {
        File outFile = new File(fileName);
        if (outFile.exists()) {
            outFile.delete();
        }
        // append=false truncates the file anyway, so the delete above only matters for removing an
        // existing file first.
        OutputStream outstream = new FileOutputStream(outFile, false);
        return outstream;
    }

    /**
     * Writes the bare PID with no newline; killMCProcess later reads it back as the first line and
     * parses it with Integer.valueOf.
     */
    public static String writePIDFile(File file) throws IOException {

        String pid = getPID();

        if (file.exists()) {
            file.delete();
            if (file.exists()) {
                throw new IOException("Unable to remove existing PID file "+file.getAbsolutePath());
            }
        }
        Writer output = new BufferedWriter( new FileWriter(file) );
        try {
          //FileWriter always assumes default encoding is OK!
          output.write(pid);
        }
        finally {
          output.close();
        }
        return pid;
    }

    // The runtime name has the form pid@hostname.
    public static String getPID() throws IOException {
        String PIDName = ManagementFactory.getRuntimeMXBean().getName();
        if (log.isDebugEnabled()) {
            log.debug("ManagementFactory.getRuntimeMXBean().getName() returned as PID" + PIDName);
        }
        // For a runtime name such as "12345@host" the split gives ["12345", "host"] and "12345" is
        // returned.
        String[] splitName = PIDName.split("@");
        if (splitName.length > 0) {
            if (log.isDebugEnabled()) {
                log.debug("Found PID = "+ splitName[0]);
            }
            return splitName[0];
        } else {
            throw new IOException("No PID found in Name string "+ PIDName);
        }
    }

    private static class StartAttempt {
        private final String className;
        private Process process;

        public StartAttempt(String className) {
            this.className = className;
            this.process = null;
        }

        public boolean isStarted() {
            return process != null;
        }

        /**
         * Builds the command: the java executable under this JVM's java.home, the same class path,
         * NFFS_HOME copied from FEWSMC_HOME, the PID-file flag, then the JVM arguments, the class
         * name and the application arguments, in that order. For example, jvmargs "-j-Xmx512m
         * -Dfoo=1" loses its "-j" and is split on whitespace into two arguments; quotes get no
         * special treatment.
         */
        private void start() throws IOException {
            ArrayList<String> cmdarraylist = new ArrayList<String>();
            cmdarraylist.add(System.getProperty("java.home") + File.separatorChar + "bin" +File.separatorChar + "java");
            cmdarraylist.add("-cp");
            cmdarraylist.add(System.getProperty("java.class.path"));
            cmdarraylist.add("-DNFFS_HOME="+System.getProperty("FEWSMC_HOME"));
            cmdarraylist.add("-Dfews.master.writepidfile=true");

            String jvmArgs = System.getProperty("fews.master.jrestart.jvmargs");
            if (jvmArgs.startsWith("-j")) {
                jvmArgs = jvmArgs.substring(2);
            }
            if (jvmArgs.length() > 0) {
                String[] splitJvmArgs = jvmArgs.split("\\s+");
                for (int i = 0; i < splitJvmArgs.length; i++) {
                    cmdarraylist.add(splitJvmArgs[i]);
                }
            }

            cmdarraylist.add(className);

            String appArgs = System.getProperty("fews.master.jrestart.appargs");
            if (appArgs.startsWith("-a")) {
                appArgs = appArgs.substring(2);
            }
            if (appArgs.length() > 0) {
                String[] splitAppArgs = appArgs.split("\\s+");
                for (int i = 0; i < splitAppArgs.length; i++) {
                    cmdarraylist.add(splitAppArgs[i]);
                }
            }
            String[] cmdarray = new String[cmdarraylist.size()];
            cmdarray = cmdarraylist.toArray(cmdarray);

            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < cmdarray.length; i++) {
                buf.append(cmdarray[i]);
                buf.append(" ");
            }

            if (log.isDebugEnabled()) {
                log.debug("Going to execute command: " + buf.toString());
            }

            // exec with an array runs no shell, so each element reaches the child JVM unchanged as
            // one argument.
            process = Runtime.getRuntime().exec(cmdarray);
        }

        private Process getProcess() {
            // Called by run only after start returned normally; if start threw, run has already
            // returned.
            if (!isStarted()) {
                throw new IllegalStateException("MC Process is not yet started");
            }
            return process;
        }
    }
}

/*
 * Starts an external program and hides its stdin, stdout and stderr streams, passing its output to
 * a pair of stream-to-log wrappers instead. The constructor builds the command and environment,
 * starts the process and captures its handle. waitFor and isAlive call readOutput on both wrappers
 * while the child runs. The first of waitFor, isAlive or destroy to see the end releases the inner
 * process, closes both wrappers and stores the exit code, so later calls are answered from that
 * stored state without touching the child.
 */
package nl.ixvodex.util.process;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.function.Consumer;

public class NativeProcess extends Process {

    /**
     * The running child. It becomes null once termination is observed or destroy runs, and every
     * method treats null as "finished".
     */
    private Process process;

    private final ProcessOutputStreamToLog4j standardStreamToLog4J;
    private final ProcessOutputStreamToLog4j errorStreamToLog4J;

    private final ProcessHandle processHandle;
    /**
     * Cached exit code. It stays 0 until termination has been observed and is set to 1 by destroy.
     */
    private int exitValue = 0;

    public NativeProcess(
            final File file,
            final String[] arguments,
            final String[] environment,
            final File directory,
            final boolean useLoggerToMessage) throws IOException {
        this(file, arguments, environment, directory, useLoggerToMessage, null);
    }

    public NativeProcess(
            final File file,
            final String[] arguments,
            final String[] environment,
            final File directory,
            final boolean useLoggerToMessage,
            Consumer<String, Error> processMessage) throws IOException {
        // Null elements would fail later in indexOf or in the command list, so they are rejected
        // here.
        Arguments.require.notContainsNull(arguments);

        ProcessBuilder builder = new ProcessBuilder();
        List<String> command = builder.command();
        command.add(file.getPath());
        if (arguments != null) {
            for (String argument : arguments) {
                // For example, on Windows the argument *.txt is passed as "*.txt", including the
                // quotes; on other systems it is passed unchanged.
                if (argument.indexOf('*') != -1 && SystemUtils.IS_MS_WINDOWS) {
                    // on windows, surround arguments containing a wildcard with double quotes
                    command.add("\"" + argument + "\"");
                }
                else
                    command.add(argument);
            }
        }
        builder.directory(directory);

        if (environment != null) {
            final Map<String, String> processEnvironment = builder.environment();
            // Each entry is split at its first '='. For example, "PATH=/bin:/usr/bin" puts key
            // PATH with value /bin:/usr/bin, and "A=" puts A with an empty value. The values
            // overlay the environment inherited from this JVM.
            for (String envp : environment) {
                final int separatorIndex = envp.indexOf('=');
                if (separatorIndex == -1 || separatorIndex == envp.length()) {
                    throw new IllegalArgumentException("Illegal envp " + envp);
                }
                processEnvironment.put(envp.substring(0, separatorIndex), envp.substring(separatorIndex + 1));
            }
        }
        try {
            this.process = builder.start();
        }
        catch (IOException ex) {
            // The start failure is checked against two likely causes, a missing file and a missing
            // execute right, to give a clearer message; otherwise the original exception is
            // rethrown.
            if (!file.exists()) {
                throw new FileNotFoundException(file + " does not exist");
            }
            else if (!file.canExecute()) {
                throw new IOException("no execute rights or execute flag missing for " + file);
            }
            throw ex;
        }
        // The handle is taken now because toHandle must keep working after the process field has
        // been released.
        processHandle = process.toHandle();

        this.standardStreamToLog4J = new ProcessOutputStreamToLog4j(process.getInputStream(), useLoggerToMessage, processMessage);
        this.errorStreamToLog4J = new ProcessOutputStreamToLog4j(process.getErrorStream(), useLoggerToMessage, processMessage);
    }

    /**
     * Returns null.
     *
     * @return null
     */
    @Override
    public OutputStream getOutputStream() {
        return null;
    }

    /**
     * Returns null. Output available from logger.
     *
     * @return null
     */
    @Override
    public InputStream getInputStream() {
        return null;
    }

    /**
     * Returns null. Output available from logger.
     *
     * @return null
     */
    @Override
    public InputStream getErrorStream() {
        return null;
    }

    @Override
    public int waitFor() throws InterruptedException {
        // Long.MAX_VALUE acts as "no deadline" in the timed overload, which skips its elapsed-time
        // check for that value.
        waitFor(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        return exitValue;
    }

    @Override
    public boolean waitFor(final long timeout, TimeUnit unit) throws InterruptedException {
        // For example, a timeout of 2 seconds gives maxMillis 2000, so the loop returns false on
        // the first poll where at least 2000 ms have passed since t0.
        long maxMillis = unit.toMillis(timeout);
        long t0 = System.currentTimeMillis();
        final Process process = this.process;
        // already terminated and released
        if (process == null)
            return true;
        if (standardStreamToLog4J != null || errorStreamToLog4J != null) {
            // The child is polled every 10 ms, and readOutput is called on both wrappers between
            // polls.
            while (!process.waitFor(10, TimeUnit.MILLISECONDS)) {
                if (timeout != Long.MAX_VALUE)
                    if (System.currentTimeMillis() - t0 >= maxMillis)
                        return false;
                if (standardStreamToLog4J != null)
                    standardStreamToLog4J.readOutput();
                if (errorStreamToLog4J != null)
                    errorStreamToLog4J.readOutput();
            }
        }
        else {
            if (timeout == Long.MAX_VALUE) {
                process.waitFor();
                exitValue = process.exitValue();
                return true;
            }
            else {
                if (!process.waitFor(timeout, unit))
                    return false;
            }
        }
        // The field is cleared first so later calls take the early-return paths, and the local
        // copy is still used to read the exit code.
        this.process = null; // release process
        ExceptionUtils.close(standardStreamToLog4J);
        ExceptionUtils.close(errorStreamToLog4J);
        exitValue = process.exitValue();
        return true;
    }

    @Override
    public boolean isAlive() {
        final Process process = this.process;
        if (process == null) {
            return false;
        }
        // Liveness is sampled before output is read, so output written just before exit is still
        // read in this call.
        boolean alive = process.isAlive();
        if (standardStreamToLog4J != null) {
            standardStreamToLog4J.readOutput();
        }
        if (errorStreamToLog4J != null) {
            errorStreamToLog4J.readOutput();
        }
        // A finished process is released here as well, so polling isAlive alone is enough to close
        // the wrappers and record the exit code.
        if (alive)
            return true;
        this.process = null; // release process
        ExceptionUtils.close(standardStreamToLog4J);
        ExceptionUtils.close(errorStreamToLog4J);
        exitValue = process.exitValue();
        return false;
    }

    @Override
    public int exitValue() {
        // isAlive releases a finished process and stores its code, so exitValue relies on it being
        // called first.
        if (isAlive())
            throw new IllegalThreadStateException("Process is still running");
        return exitValue;
    }

    @Override
    public void destroy() {
        Process process = this.process;
        if (process == null)
            return;

        // Child processes are targeted before the parent. Failures are ignored because the parent
        // is still destroyed below.
        if (SystemUtils.IS_MS_WINDOWS) {
            try {
                final long processId = WindowsProcessUtils.getProcessId(process);
                WindowsProcessUtils.terminateChildProcessTreePid(processId);
            }
            catch (Exception e) {
                // Ok
            }
        }
        else if (LinuxProcessUtils.isLinuxWithProcFileSystem()) {
            try {
                final long processId = LinuxProcessUtils.getProcessId(process);
                LinuxProcessUtils.killLinuxChildProcesses(processId);
            }
            catch (Exception e) {
                // Ok
            }
        }

        process.destroy();
        this.process = null; // release process
        ExceptionUtils.close(standardStreamToLog4J);
        ExceptionUtils.close(errorStreamToLog4J);
        // The stored code is always 1 after destroy, whatever the child would have returned.
        exitValue = 1;
    }

    @Override
    public ProcessHandle toHandle() {
        return processHandle;
    }
}

/*
 * Starts and controls a Windows process through native calls: a launcher function returns a
 * process handle, which the wait, exit status and destroy methods pass to kernel32 routines, and
 * finalize closes. The static part takes Toolhelp process snapshots to build a pid-to-parent map
 * and a pid-to-executable-name map. It combines them with process creation times to find every
 * descendant of the running JVM and terminates each one. The stream getters return null, so no
 * output is read from the child.
 */
package nl.ixvodex.util.process;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.NativeFunction;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

public class Win32Process extends NativeProcess {
    private static final Logger log = Logger.getLogger(Win32Process.class);

    /**
     * INFINITE as -1 is the all-ones value that makes WaitForSingleObject wait without limit.
     */
    private static final int INFINITE = -1;
    /**
     * GetExitCodeProcess reports this code while the process is still running.
     */
    private static final int STILL_ACTIVE = 259;
    private static final int WAIT_TIMEOUT = 258;
    private static final int WAIT_FAILED = -1;

    private static final int PROCESS_TERMINATE = 0x00000001;
    private static final int PROCESS_QUERY_INFORMATION = 0x00000400;

    private static final int INVALID_HANDLE_VALUE = -1;

    private static final NativeFunction dllCreateProcess = new NativeFunction("ixvodex_native", "_createProcess@16");
    private static final NativeFunction dllGetExitCodeProcess = new NativeFunction("kernel32", "GetExitCodeProcess");
    private static final NativeFunction dllWaitForSingleObject = new NativeFunction("kernel32", "WaitForSingleObject");
    private static final NativeFunction dllTerminateProcess = new NativeFunction("kernel32", "TerminateProcess");
    private static final NativeFunction dllOpenProcess = new NativeFunction("kernel32", "OpenProcess");
    private static final NativeFunction dllCloseHandle = new NativeFunction("kernel32", "CloseHandle");
    private static final NativeFunction dllGetProcessTimes = new NativeFunction("kernel32", "GetProcessTimes");

    private static final int TH32CS_SNAPHEAPLIST = 0x00000001;
    private static final int TH32CS_SNAPPROCESS = 0x00000002;
    private static final int TH32CS_SNAPTHREAD = 0x00000004;
    private static final int TH32CS_SNAPMODULE = 0x00000008;
    private static final int TH32CS_SNAPALL =
            (TH32CS_SNAPHEAPLIST | TH32CS_SNAPPROCESS | TH32CS_SNAPTHREAD | TH32CS_SNAPMODULE);

    private static final NativeFunction dllCreateToolhelp32Snapshot =
            new NativeFunction("kernel32", "CreateToolhelp32Snapshot");
    private static final NativeFunction dllProcess32First = new NativeFunction("kernel32", "Process32First");
    private static final NativeFunction dllProcess32Next = new NativeFunction("kernel32", "Process32Next");
    private static final NativeFunction dllGetCurrentProcessId = new NativeFunction("kernel32", "GetCurrentProcessId");

    private final int handle;

    public Win32Process(File exe, String[] args, String[] envp, File workDir, ShowWindow showWindow) {
        String workPath = workDir == null ? null : workDir.getPath();
        // The executable path is quoted so spaces in it do not split the command line; arguments
        // follow one space later, joined by TextUtils.join with a space and a double quote
        // character.
        String cmdLine = '"' + exe.getAbsoluteFile().getPath() + '"';
        if (args != null) {
            cmdLine = cmdLine +
                    ' ' +
                    TextUtils.join(args, ' ', '"');
        }
        byte[] envbytes;
        if (envp == null) {
            envbytes = null;
        } else {
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                try {
                    for (int i = 0; i < envp.length; i++) {
                        String env = envp[i];
                        outputStream.write(env.getBytes());
                        outputStream.write(0);
                    }
                    outputStream.write(0);
                    envbytes = outputStream.toByteArray();
                } finally {
                    outputStream.close();
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        // The native launcher returns the handle that every instance method passes on, and the
        // showWindow code sets the initial window state.
        handle = dllCreateProcess.invokeInt(cmdLine, null, workPath, new Integer(showWindow.getCode()));
    }

    @Override
    public OutputStream getOutputStream() {
        return null;
    }

    @Override
    public InputStream getInputStream() {
        return null;
    }

    @Override
    public InputStream getErrorStream() {
        return null;
    }

    @Override
    public int waitFor() throws InterruptedException {
        // INFINITE blocks until the process ends; WAIT_FAILED is turned into InterruptedException.
        int res = dllWaitForSingleObject.invokeInt(new Integer(handle), new Integer(INFINITE));
        if (res == WAIT_FAILED) {
            throw new InterruptedException();
        }
        return exitValue();
    }

    @Override
    public int waitFor(long millis) throws InterruptedException {
        // millis is cast to int, so Long.MAX_VALUE becomes -1, the INFINITE value; a timeout is
        // signalled with InterruptedException, and otherwise the exit code is read without the
        // STILL_ACTIVE check.
        int res = dllWaitForSingleObject.invokeInt(new Integer(handle), new Integer((int) millis));
        if (res == WAIT_TIMEOUT) {
            throw new InterruptedException();
        }
        return uncheckedExitValue();
    }

    @Override
    public boolean isStillActive() {
        // The exit code stays 259 until the process ends.
        return uncheckedExitValue() == STILL_ACTIVE;
    }

    private int uncheckedExitValue() {
        // The one-element array is the out parameter the native call writes the exit code into.
        int[] res = new int[1];
        dllGetExitCodeProcess.invokeInt(new Integer(handle), res);
        return res[0];
    }

    @Override
    public int exitValue() {
        int res = uncheckedExitValue();
        if (res == STILL_ACTIVE) {
            // Throwing here follows the Process contract for a child that has not yet ended.
            throw new IllegalThreadStateException();
        }
        return res;
    }

    @Override
    public void destroy() {
        // PROCESS_TERMINATE is passed as TerminateProcess's exit code argument, so the killed
        // process ends with code 1.
        dllTerminateProcess.invokeInt(new Integer(handle), new Integer(PROCESS_TERMINATE));
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the process handle when this object is collected; closing a handle does not end
        // the process.
        dllCloseHandle.invokeInt(new Integer(handle));
    }

    private static Map<Integer, Integer> getParentProcessMap() throws IllegalAccessException {
        final Map<Integer, Integer> res = new HashMap<Integer, Integer>(10);
        // Takes a snapshot of all processes; INVALID_HANDLE_VALUE (-1) is reported as a missing
        // right.
        final int snapshotHandle = dllCreateToolhelp32Snapshot.invokeInt(TH32CS_SNAPPROCESS, 0);
        if (snapshotHandle == INVALID_HANDLE_VALUE) {
            throw new IllegalAccessException("No rights to make a process snaphot");
        }
        // 110 ints give a 440-byte entry buffer, and its first int must hold that size in bytes
        // before the walk starts.
        int[] processInfo = new int[110];
        processInfo[0] = processInfo.length * 4; // Set the length of the structure
        for (boolean successful = dllProcess32First.invokeInt(snapshotHandle, processInfo) != 0;
             successful;
             successful = dllProcess32Next.invokeInt(snapshotHandle, processInfo) != 0) {
            // Int indexes 2 and 6 are the 4-byte slots at byte offsets 8 and 24 of the entry, read
            // here as the process id and the parent id.
            int processId = processInfo[2];
            int parentProcessId = processInfo[6];
            res.put(processId, parentProcessId);
        }
        // The snapshot handle is closed once the walk has passed the last entry.
        dllCloseHandle.invokeInt(snapshotHandle);
        return res;
    }

    public static Map<Integer, String> getRunningProcesses() throws IllegalAccessException {
        final Map<Integer, String> res = new HashMap<Integer, String>(10);
        final int snapshotHandle = dllCreateToolhelp32Snapshot.invokeInt(TH32CS_SNAPPROCESS, 0);
        if (snapshotHandle == INVALID_HANDLE_VALUE) {
            throw new IllegalAccessException("No rights to make a process snaphot");
        }
        int[] processInfo = new int[110];
        processInfo[0] = processInfo.length * 4; // Set the length of the structure
        boolean successful = dllProcess32First.invokeInt(snapshotHandle, processInfo) != 0;
        byte[] bytes = new byte[ 4 * 100];
        while (successful) {
            int processId = processInfo[2];
            // Copies 100 ints from int index 9 (byte offset 36) into 400 bytes in little-endian
            // order; the name is cut at its first zero byte and decoded with the platform charset.
            BinaryUtils.copy(processInfo, 9, 100, bytes, 0, 4 * 100, ByteOrder.LITTLE_ENDIAN);
            int length = ByteArrayUtils.indexOf(bytes, (byte) 0);
            String exename = new String(bytes, 0, length);
            res.put(processId, exename);
            successful = dllProcess32Next.invokeInt(snapshotHandle, processInfo) != 0;
        }
        dllCloseHandle.invokeInt(snapshotHandle);
        return res;
    }

    private static Map<Integer, String> getChildProcesses(int parentProcessId) throws IllegalAccessException {
        // The JVM's start time is the lower bound: a process that started earlier cannot be its
        // descendant, even when a reused pid makes a recorded parent id point at the JVM. The name
        // java.exe appears only in an error message.
        final long parentStartTime = getProcessStartTime(parentProcessId, "java.exe");
        final Map<Integer, String> res = new HashMap<Integer, String>(10);
        final Map<Integer, Integer> parentProcessMap = getParentProcessMap();
        final Map<Integer, String> runningProcesses = getRunningProcesses();
        for (Map.Entry<Integer, String> entry : runningProcesses.entrySet()) {
            // Processes that cannot be opened get Long.MIN_VALUE from getProcessStartTime and so
            // land in this branch.
            if (getProcessStartTime(entry.getKey(), entry.getValue()) < parentStartTime) {
                ; // Skip, wrong start time
            } else if (!isChild(parentProcessMap, entry.getKey(), parentProcessId)) {
                ; // Skip, wrong parent (id must be reused)
            } else {
                res.put(entry.getKey(), entry.getValue());
            }
        }
        return res;
    }

    private static boolean isChild(Map<Integer, Integer> parentProcessMap, int processId, int parentId) {
        // Walks up through recorded parents: with 30 mapped to 20, 20 to 10 and 10 to 0,
        // isChild(30, 10) sees 20, then 10, and returns true; reaching pid 0 or a pid missing from
        // the map returns false.
        Integer parent = parentProcessMap.get(processId);
        while (parent != null) {
            if (parent.intValue() == parentId) {
                return true;
            } else if (parent.intValue() == 0) {
                return false;
            }
            parent = parentProcessMap.get(parent);
        }
        return false;
    }

    public static void terminateJreChildProcessTree() throws IllegalAccessException {
        // Finds all descendants of the JVM's own pid; HashMap iteration order decides the order in
        // which they are terminated.
        int jreProcessId = dllGetCurrentProcessId.invokeInt();
        Map<Integer, String> childProcesses = getChildProcesses(jreProcessId);
        for (Map.Entry<Integer, String> entry : childProcesses.entrySet()) {
            log.info("Destroy process " + entry.getValue());
            // Each descendant is opened with terminate rights; a zero handle or a failed
            // TerminateProcess throws at once, so processes later in the map are left running.
            final int processHandle = dllOpenProcess.invokeInt(PROCESS_TERMINATE, 0, entry.getKey());
            if (processHandle == 0) {
                throw new IllegalAccessException("No rights to terminate a child process, user " +
                        System.getProperty("user.name") +
                        " has no PROCESS_TERMINATE access to destroy " +
                        entry.getValue());
            }
            boolean succesfull = dllTerminateProcess.invokeInt(processHandle, PROCESS_TERMINATE) != 0;
            // The handle is closed before the success check, so it is released even when
            // termination failed.
            dllCloseHandle.invokeInt(processHandle);
            if (!succesfull) {
                throw new IllegalAccessException("No rights to terminate a child process");
            }
        }
    }

    private static long getProcessStartTime(int processId, String path) throws IllegalAccessException {
        // A process that cannot be opened yields Long.MIN_VALUE, which is below any real start
        // time.
        final int processHandle =
                dllOpenProcess.invokeInt(PROCESS_QUERY_INFORMATION, 0, new Integer(processId));
        if (processHandle == 0) {
            return Long.MIN_VALUE;
        }
        try {
            long[] ceationTime = {0};
            long[] exitTime = {0};
            long[] kernelTime = {0};
            long[] userTime = {0};
            // GetProcessTimes writes each 64-bit time into its one-element array; only the
            // creation time is used, converted from a Windows FILETIME by DateUtils.
            boolean successful = dllGetProcessTimes.invokeInt(processHandle,
                    ceationTime,
                    exitTime,
                    kernelTime,
                    userTime) != 0;
            if (!successful) {
                throw new IllegalAccessException("No rights to query process information for, user " +
                        System.getProperty("user.name") +
                        " has no PROCESS_QUERY_INFORMATION access to " +
                        path);
            }
            return DateUtils.toTimeFromMicrosoftWindowFileTime(ceationTime[0]);
        } finally {
            dllCloseHandle.invokeInt(processHandle);
        }
    }
}

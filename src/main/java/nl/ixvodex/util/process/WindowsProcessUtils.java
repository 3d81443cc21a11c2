/*
 * Finds and terminates Windows child processes through JNA calls into the kernel. A toolhelp
 * snapshot yields, for each listed process, its parent id and executable name. getChildProcesses
 * walks those parent links to find descendants of a given pid that started no earlier than it.
 * terminateChildProcessTreePid opens each descendant, terminates it, and then waits for the
 * terminated ones to exit. getProcessId recovers a pid from a Java Process by reading its handle
 * field through reflection.
 */
package nl.ixvodex.util.process;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinNT;

import java.lang.reflect.Field;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Kernel32Lib;
import nl.ixvodex.util.SystemUtils;

import org.apache.log4j.Logger;

public final class WindowsProcessUtils {
    private WindowsProcessUtils() {
    }

    private final static Logger log = Logger.getLogger(WindowsProcessUtils.class);

    private static final int PROCESS_TERMINATE = 0x0001;

    private static final int PROCESS_QUERY_INFORMATION = 0x400;

    private static final int TH32CS_SNAPPROCESS = 0x00000002;

    private Pointer handle;

    @Override
    protected void finalize() throws Throwable {
        closeHandle();
    }

    private void closeHandle() {
        if (handle == null) return;
        Kernel32Lib.CloseHandle(handle);
        handle = null;
    }

    /**
     * Collects all native windows processes using the calls Process32First and Process32Next.
     * For each pid (process id) the parent pid is stored in parentProcessMap and the executable file name in runningProcessMap.
     */
    public static void collectParentProcessMapAndRunningProcessMap(Map<Integer, Integer> parentProcessMap, Map<Integer, String> runningProcessMap) throws IllegalAccessException {

        /**
         * Makes a snapshot of the currently executing processes.
         * No thread synchronisation with the listed processes is established.
         */
        Pointer snapshotHandle = Kernel32Lib.CreateToolhelp32Snapshot(TH32CS_SNAPPROCESS, 0);
        if (snapshotHandle == null)
            throw new IllegalAccessException("Failed to make a process snaphot");
        try {
            // The int array serves as the PROCESSENTRY32 buffer; its first field, dwSize, must
            // hold the buffer size in bytes, here 400 * 4 = 1600, before Process32First is called.
            final int[] data = new int[20 * 20];
            data[0] = data.length * 4;
            boolean returnValue = Kernel32Lib.Process32First(snapshotHandle, data) != 0;

            final byte[] executableFileNameBuffer = new byte[20 * 20];

            // safeguard against a snapshot iteration that does not end
            int loopCount = 0;
            int maxLoopCount = 15000;
            // Stops when Process32Next reports no more entries or after 15000 entries. A
            // duplicated pid overwrites its earlier map values.
            while (loopCount < maxLoopCount && returnValue) {
                Integer processId = data[2];
                // Field offsets are counted in ints: the process id is the third field, and on a
                // 64-bit JVM the pointer-sized heap id field moves the parent id from index 6 to 8
                // and the executable name from index 9 to 11.
                parentProcessMap.put(processId, data[SystemUtils.IS_64_BIT ? 8 : 6]);
                // Copies 100 ints as 400 little-endian bytes so the name's characters come out in
                // memory order. The name ends at the first zero byte and is decoded with the
                // platform default charset.
                BinaryUtils.copy(data, SystemUtils.IS_64_BIT ? 11 : 9, 100, executableFileNameBuffer, 0, 20 * 20, ByteOrder.LITTLE_ENDIAN);
                int nullIndex = ByteArrayUtils.indexOf(executableFileNameBuffer, ((byte) 0));
                String exeFileName = new String(executableFileNameBuffer, 0, nullIndex);
                runningProcessMap.put(processId, exeFileName);
                returnValue = Kernel32Lib.Process32Next(snapshotHandle, data) != 0;
                loopCount++;
            }
            // If returnValue is still true, entries remained when the loop limit was reached, so
            // the maps are incomplete.
            if (returnValue)
                log.warn("Snapshot of native processes was terminated by safeguard, current snapshot, " + runningProcessMap.size() + ", " + parentProcessMap.size());
        } finally {
            // The snapshot handle is closed even if reading an entry throws.
            Kernel32Lib.CloseHandle(snapshotHandle);
        }
    }

    /**
     * Returns the child processes (pid to executable name) of the given parent process that were started after the parent.
     */
    public static Map<Integer, String> getChildProcesses(int parentProcessId) throws IllegalAccessException {
        // The name passed here appears only in the error message if the query fails. If the parent
        // cannot be opened, its start time is Long.MIN_VALUE and no candidate is filtered out by
        // time.
        long parentProcessStartTime = getProcessStartTime(parentProcessId, "java.exe");
        Map<Integer, String> childProcesses = new HashMap<>(10);

        //Map which relates child pid's<-->parent pid
        Map<Integer, Integer> parentProcessMap = new HashMap<>(10);

        //Map which relates child pid <-> exe in memory
        Map<Integer, String> runningProcessMap = new HashMap<>(10);

        //Collect snapshot dump of native Windows processes
        collectParentProcessMapAndRunningProcessMap(parentProcessMap, runningProcessMap);

        Set<Map.Entry<Integer, String>> parentProcessSet = runningProcessMap.entrySet();

        for (Map.Entry<Integer, String> processEntry : parentProcessSet) {
            // Only show Child process created after the parent process
            long processStartTime = getProcessStartTime(processEntry.getKey(), processEntry.getValue());
            // Inaccessible processes report Long.MIN_VALUE and are skipped here. A process older
            // than the parent cannot be its descendant, even if its recorded parent pid matches
            // after pid reuse.
            if (processStartTime < parentProcessStartTime) continue;

            if (isChild(parentProcessMap, processEntry.getKey(), parentProcessId)) {
                childProcesses.put(processEntry.getKey(), processEntry.getValue());
            }
        }
        return childProcesses;
    }

    /**
     * Follows parent links upward from processId until it meets parentProcessId, pid 0, an unknown
     * pid or a repeated pid. With links 5->3 and 3->1, isChild(map, 5, 1) visits 3, then 1, and
     * returns true.
     */
    private static boolean isChild(Map<Integer, Integer> parentProcessMap, int processId, int parentProcessId) {
        Integer parentPid = parentProcessMap.get(processId);
        Set<Integer> parentIds = new HashSet<Integer>();

        while (parentPid != null) {
            // The Integer is unboxed against the int, so this compares values, not references.
            if (parentPid == parentProcessId) return true;
            if (parentPid == 0) return false;
            if (parentIds.contains(parentPid)) {//a cycle in the parent map would otherwise cause an endless loop
                return false;
            } else {
                parentIds.add(parentPid);
            }
            parentPid = parentProcessMap.get(parentPid);
        }
        return false;
    }


    /**
     * Resolves the pid behind a native handle and delegates to terminateChildProcessTreePid.
     */
    private static void terminateChildProcessTree(Pointer processHandle) throws IllegalAccessException {
        int parentProcessId = Kernel32Lib.GetProcessId(processHandle);
        terminateChildProcessTreePid(parentProcessId);
    }

    /**
     * Terminates the descendants of the running JVM's own process.
     */
    public static void terminateJreChildProcessTree() throws IllegalAccessException {
        int processId = Kernel32Lib.GetCurrentProcessId();
        terminateChildProcessTreePid(processId);
    }

    public static void terminateChildProcessTreePid(int processId) throws IllegalAccessException {
        // Pid 0 is what getProcessId returns on failure, so there is nothing to terminate.
        if (processId == 0) return;

        if (log.isDebugEnabled())
            log.debug("Checking whether there are Child processes to terminate for parent processId " + processId);
        Map<Integer, String> childProcesses = WindowsProcessUtils.getChildProcesses(processId);
        if (log.isDebugEnabled())
            log.debug("Child processes size " + childProcesses.size() + ", " + childProcesses);
        List<Pointer> processHandles = new ArrayList<>();
        try {
            Set<Map.Entry<Integer, String>> processEntrySet = childProcesses.entrySet();
            for (Map.Entry<Integer, String> processEntry : processEntrySet) {
                //destroy child process on MS Windows
                Integer processIdKey = processEntry.getKey();

                if (log.isInfoEnabled())
                    log.info("Destroy process " + processEntry);
                if (processId == processIdKey) {
                    log.warn("Unexpected process snapshot. Child process id equals parentProcessId");
                    continue;
                }

                // A null handle aborts the remaining terminations with an exception, but the
                // finally block still waits for and closes the handles of processes already
                // terminated.
                Pointer hdl = Kernel32Lib.OpenProcess(PROCESS_TERMINATE, 0, processIdKey);
                if (hdl == null)
                    throw new IllegalAccessException("Failed to terminate a child process, user " + SystemUtils.USER_NAME + " has no PROCESS_TERMINATE access to destroy " + processEntry.getValue());
                if (log.isDebugEnabled())
                    log.debug("Got process handle");
                // Each terminated process gets exit code 1. On failure the handle is closed at
                // once; on success it is kept so the finally block can wait on it.
                boolean success = Kernel32Lib.TerminateProcess(hdl, 1) != 0;
                if (!success) {
                    Kernel32Lib.CloseHandle(hdl);
                    log.warn("Failed to terminate child process " + processIdKey + ' ' + processEntry.getValue());
                } else {
                    if (log.isDebugEnabled())
                        log.debug("terminated process");
                    processHandles.add(hdl);
                }
            }

        } finally {
            for (Pointer processHandle : processHandles) {
                // Waits up to 60 seconds per process. A result of 0 is WAIT_OBJECT_0, meaning the
                // process handle was signaled because the process exited.
                boolean res = Kernel32Lib.WaitForSingleObject(processHandle, 60000) == 0;
                if (!res)
                    log.warn("Failed to wait for terminate child process " + processHandle);
                Kernel32Lib.CloseHandle(processHandle);
            }
        }
    }


    /**
     * Returns the creation time converted from a Windows FILETIME, or Long.MIN_VALUE if the
     * process cannot be opened. It throws if the process opens but its times cannot be read.
     */
    private static long getProcessStartTime(int processId, String processName) throws IllegalAccessException {
        Pointer cmdLineExePointer = Kernel32Lib.OpenProcess(PROCESS_QUERY_INFORMATION, 0, processId);

        // the process may not be accessible or may already have terminated
        if (cmdLineExePointer == null) return Long.MIN_VALUE;
        try {
            long[] lpCreationTime = {0};
            long[] lpExitTime = {0};
            long[] lpKernelTime = {0};
            long[] lpUserTime = {0};

            boolean res = Kernel32Lib.GetProcessTimes(cmdLineExePointer, lpCreationTime, lpExitTime, lpKernelTime, lpUserTime) != 0;
            if (!res)
                throw new IllegalAccessException("Failed to query process information for, user " + SystemUtils.USER_NAME + " has no PROCESS_QUERY_INFORMATION access to " + processName);
            /**  Computed time for initial start. Having a standard Java time */
            return DateUtils.toTimeFromMicrosoftWindowFileTime(lpCreationTime[0]);//Creation time
        } finally {
            Kernel32Lib.CloseHandle(cmdLineExePointer);
        }
    }


    /**
     * Returns 0 for a null process, or when the handle field is missing or cannot be read. The
     * long handle is cast to int before being wrapped in a WinNT.HANDLE for GetProcessId.
     */
    public static int getProcessId(Process process) {
        if (process == null) return 0;

        WinNT.HANDLE handle = null;
        Field declaredField;
        try {
            declaredField = process.getClass().getDeclaredField("handle");
        } catch (NoSuchFieldException e) {
            log.error("Windows process id cannot be determined since the process handle field is not available");
            return 0;
        }

        declaredField.setAccessible(true);
        int processHandle;
        try {
            // handle is declared by Java as of type long in java.lang.ProcessImpl
            processHandle = (int) declaredField.getLong(process);

        } catch (IllegalAccessException e) {
            log.error("Not allowed to access windows process handle.");
            return 0;
        }

        /** Initialise JNA static Kernel class */
        final Kernel32 kernel32 = Kernel32.INSTANCE;
        /** Wrap the existing windows handle */
        handle = new WinNT.HANDLE();
        handle.setPointer(Pointer.createConstant(processHandle));

        return kernel32.GetProcessId(handle);
    }
}

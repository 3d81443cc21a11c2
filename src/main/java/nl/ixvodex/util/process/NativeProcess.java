/*
 * Picks the platform implementation: on Windows a Win32Process that applies showWindow, elsewhere
 * a DefaultProcess with output logging off and showWindow ignored, with any IOException wrapped in
 * RuntimeException. Terminating the child process tree is done only on Windows and does nothing
 * elsewhere.
 */
package nl.ixvodex.util.process;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.util.SystemUtils;

public abstract class NativeProcess extends Process {
    public static NativeProcess exec(File exe, String[] args, String[] envp, File workDir, ShowWindow showWindow) {
        if (SystemUtils.IS_MS_WINDOWS) {
            return new Win32Process(exe, args, envp, workDir, showWindow);
        } else {
            try {
                return new DefaultProcess(exe, args, envp, workDir, false);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void terminateJreChildProcessTree() throws IllegalAccessException {
        if (SystemUtils.IS_MS_WINDOWS) {
            Win32Process.terminateJreChildProcessTree();
        }
    }

    public abstract int waitFor(long millis) throws InterruptedException;

    public abstract boolean isStillActive();
}

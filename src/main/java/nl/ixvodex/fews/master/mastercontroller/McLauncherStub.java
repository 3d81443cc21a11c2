/*
 * Supervises one or more Master Controller processes, coordinating with them and with other
 * launchers only through marker files in each controller's run directory. main finds the
 * installation directory and collects one controller directory name per FEWS_MC_*_DATABASE_URL
 * variable. keepMcRunning first takes over from any older launcher, then calls startOrKill for
 * every controller about once a second. startOrKill reads the markers, refreshes launcherRunning
 * as this launcher's heartbeat, and forks a new controller when mcRunning is missing or has
 * stopped changing.
 */
package nl.ixvodex.fews.master.mastercontroller;

import nl.ixvodex.util.SystemUtils;

import static nl.ixvodex.fews.common.util.GccStub.*;

public final class McLauncherStub {
    private McLauncherStub() {}
    /**
     * Caps how many controllers one launcher handles; the same value also sizes the environment
     * copy buffer and the argument buffers.
     */
    static final int MAX_MC_COUNT = 10000;
    static final boolean IS_MS_WINDOWS = SystemUtils.IS_MS_WINDOWS;
    static final boolean IS_LINUX = !IS_MS_WINDOWS;

    /**
     * Status codes returned by startOrKill: CONTINUE keeps watching, MC_DOWN drops one controller
     * from the loop, and SHUTDOWN_LAUNCHER and RESTART_CONTAINER end the whole loop.
     */
    static final int CONTINUE = 0;
    static final int MC_DOWN = 1;
    static final int SHUTDOWN_LAUNCHER = 2;
    static final int RESTART_CONTAINER = 3;

    /**
     * Set by the signal handler and polled before each controller check in keepMcRunning; volatile
     * so the handler's write is visible to the polling thread.
     */
    static volatile boolean sigtermSignalled = false;

    /**
     * Exits with status 0 when configuration is missing or after a normal stop, and with -1 only
     * when a controller asked for a container restart.
     */
    public static int main(int argc, char[][] argv, char[][] envp) {
        printf("#Master Controller Launcher\n");
        setenv("LAUNCHER_RUNNING=true");

        char[] binDir = __(260);
        char[][] mcDirs = _____(MAX_MC_COUNT);
        // binDir becomes the resolved path of argv[0] with its last two components removed; see
        // initBinDir.
        initBinDir(binDir, argv[0]);

        final sigaction signalAction = new sigaction();
        signalAction.handler = McLauncherStub::sigterm;
        // Installs sigterm as the handler for signal number 1; the handler only sets a flag, and
        // keepMcRunning acts on it.
        sigaction(1, signalAction, null);

        char[] fewsMcHomeDir = getenv("FEWS_MC_HOME_DIR");
        if (fewsMcHomeDir == NULL) {
            printf("#WARN Environment variable FEWS_MC_HOME_DIR not defined\n");
            exit(0);
        }

        printf("#FEWS_MC_HOME_DIR=%s\n", fewsMcHomeDir);
        // mcDirs receives one directory name per matching variable, in environment order, and
        // mcCount is how many there are.
        int mcCount = parseMcEnvironmentVariables(envp, mcDirs);
        if (mcCount == 0) {
            printf("#WARN No variable found with pattern FEWS_MC_*_DATABASE_URL\n");
            exit(0);
        }

        if (keepMcRunning(binDir, fewsMcHomeDir, mcDirs, mcCount) == RESTART_CONTAINER) {
            printf("#Restart container\n");
            exit(-1);
        }
        printf("#Launcher exit\n");
        exit(0);
        return 0;
    }

    static void sigterm() {
        sigtermSignalled = true;
    }

    /**
     * Cuts the resolved own path at its second-to-last separator, e.g.
     * /opt/fews/bin/linux/launcher becomes /opt/fews/bin. The first loop starts on the terminator
     * and backs up to the last separator, the decrement steps past it, and the second loop finds
     * the one before; either loop stops at index 0 when it finds no separator.
     */
    static void initBinDir(char[] binDir, char[] ownPath) {
        realpath(ownPath, binDir);
        final int dirSeparator = IS_LINUX ? '/' : '\\';
        int index = strlen(binDir);

        while(index > 0 && binDir[index] != dirSeparator) {
            --index;
        }
        --index;
        while(index > 0 && binDir[index] != dirSeparator) {
            --index;
        }
        binDir[index] = 0;
    }

    /**
     * For each variable whose text starts with FEWS_MC_ and contains _DATABASE_URL, keeps the part
     * of the key between those markers. For FEWS_MC_A1_DATABASE_URL=x the '=' is at 23, so length
     * is 23 - 8 - 13 = 2 and A1 is stored. A missing '=', an empty middle part or too many matches
     * ends the process with status 0.
     */
    static int parseMcEnvironmentVariables(char[][] envp, char[][] mcDirs) {
        char[] copy = __(MAX_MC_COUNT);
        ___(10);
        int count = 0;
        for(int i=0;; ++i) {
            final char[] ptr = envp[i];
            if (ptr == null) {
                break;
            }

            if (strstr(ptr, "FEWS_MC_") == ptr && strstr(ptr, "_DATABASE_URL") != NULL) {
                if (count == MAX_MC_COUNT) {
                    printf("#ERROR Max mc count is %d %s\n", MAX_MC_COUNT, ptr);
                    exit(0);
                }

                final int index = indexOf(ptr, 0, strlen(ptr), '=');
                if (index == -1) {
                    printf("#ERROR Invalid key for %s\n", ptr);
                    exit(0);
                }
                // The copy is cut at '=' so only the key remains; copyFrom writes length
                // characters plus a terminator, hence the length + 1 allocation.
                strcpy(copy, ptr);
                copy[index] = 0;

                final int beginIndex = strlen("FEWS_MC_");
                final int length = index - beginIndex - strlen("_DATABASE_URL");
                if (length <= 0) {
                    printf("#ERROR Invalid key for %s\n", ptr);
                    exit(0);
                }
                mcDirs[count] = malloc(length + 1);
                copyFrom(mcDirs[count], copy, beginIndex, length);

                ++count;
            }
        }
        return count;
    }

    /**
     * lastModified and lastChecked hold per-controller state that startOrKill reads and updates by
     * index: the last seen mtime of mcRunning, and the tick at which it last changed or a start
     * was made, -1 meaning never. After a takeover pass, each loop pass checks every controller
     * not yet down, sleeps one second and advances second.
     */
    static int keepMcRunning(char[] binDir, char[] fewsMcHomeDir, char[][] mcDirs, int mcCount) {
        final long[] lastModified = new long[mcCount];
        final long[] lastChecked = new long[mcCount];
        for(int i=0; i < mcCount; ++i) {
            lastModified[i] = 0;
            lastChecked[i] = -1;
            // Takeover mode returns before any start, so lastChecked stays -1 and the first
            // regular check may start a controller at once.
            startOrKill(binDir, fewsMcHomeDir, mcDirs[i], true, false, lastModified, 0, lastChecked, i);
        }

        // Set once a controller reports MC_DOWN; that controller is skipped from then on.
        final boolean[] removed = ____(MAX_MC_COUNT);
        for(int i=0; i < MAX_MC_COUNT; ++i) {
            removed[i] = false;
        }

        int exitCode = 0;
        // True only for the first regular pass: startOrKill then treats any existing mcRunning
        // time as fresh and adds -DfirstLaunch=true to started controllers.
        boolean isFirstLaunch = true;
        long second = 0;
        while(true) {
            // Counts controllers checked in this pass that did not report MC_DOWN; a pass that
            // leaves it at zero ends the loop.
            int removedCount = 0;
            for(int i=0; i < mcCount; ++i) {
                // A signal seen at the first controller ends the loop at once; seen later in a
                // pass, the count may be non-zero, so the loop ends at the start of the next pass.
                if (sigtermSignalled) {
                    exitCode = SHUTDOWN_LAUNCHER;
                    break;
                }
                if (!removed[i]) {
                    exitCode = startOrKill(binDir, fewsMcHomeDir, mcDirs[i], false, isFirstLaunch, lastModified, second, lastChecked, i);
                    if (exitCode == SHUTDOWN_LAUNCHER || exitCode == RESTART_CONTAINER) {
                        // Zeroing the count makes the outer loop end after a launcher-wide stop.
                        removedCount = 0;
                        break;
                    }
                    removed[i] = exitCode == MC_DOWN;
                    if (!removed[i]) {
                        ++removedCount;
                    }
                }
            }

            if (removedCount == 0) {
                break;
            }
            isFirstLaunch = false;
            sleep(1);
            ++second;
        }
        // Every controller's launcherRunning marker is removed on the way out, so a later
        // launcher's shutdownOldLauncher returns without waiting.
        for(int i=0; i < mcCount; ++i) {
            deleteLauncherRunning(fewsMcHomeDir, mcDirs[i]);
        }
        // This is the last status seen; main acts only on RESTART_CONTAINER.
        return exitCode;
    }

    /**
     * Marker files under FEWS_MC_HOME_DIR/mcDir decide the outcome, checked in order. In takeover
     * mode it only hands over from the old launcher and clears stale markers; otherwise
     * restartContainer, then newLauncherStarted, then shutdown with no mcRunning end watching.
     * Past those, it touches launcherRunning and forks a new controller unless the current one
     * still looks alive.
     */
    static int startOrKill(char[] binDir, char[] fewsMcHomeDir, char[] mcDir, boolean shutdownOldLauncher, boolean isFirstLaunch, long[] lastModified, long second, long[] lastChecked, int index) {
        char[] mcRunDir = __(260);
        char[] tmpDir = __(260);
        char[] sessionDir = __(260);
        char[] mcRunning = __(260);
        char[] launcherRunning = __(260);
        char[] shutdownFile = __(260);
        char[] errorFile = __(260);
        char[] newLauncherStarted = __(260);
        char[] restartContainerFile = __(260);
        char[][] args = _____(MAX_MC_COUNT);
        char[] buffer = __(MAX_MC_COUNT);
        char[] path = __(260);

        composePath(mcRunDir, fewsMcHomeDir, mcDir);
        composePath(tmpDir, mcRunDir, "temp");
        composePath(sessionDir, tmpDir, "session");
        composePath(launcherRunning, mcRunDir, "launcherRunning");
        composePath(mcRunning, mcRunDir, "mcRunning");
        composePath(shutdownFile, mcRunDir, "shutdown");
        composePath(newLauncherStarted, mcRunDir, "newLauncherStarted");
        composePath(restartContainerFile, mcRunDir, "restartContainer");
        composePath(errorFile, mcRunDir, "error.txt");

        mkdirsAndExitOnFailure(mcRunDir);
        mkdirsAndExitOnFailure(tmpDir);
        mkdirsAndExitOnFailure(sessionDir);
        // Sampled once, before the marker checks, so every later branch uses the same view of the
        // controller's heartbeat file.
        boolean mcRunningExists = fileExists(mcRunning);

        if (shutdownOldLauncher) {
            shutdownOldLauncher(mcDir, launcherRunning, newLauncherStarted);
            // Clearing these keeps markers from earlier runs, including the newLauncherStarted
            // just used to signal the old launcher, from ending this launcher's own loop.
            deleteIfExistsAndExitOnFailure(newLauncherStarted);
            deleteIfExistsAndExitOnFailure(shutdownFile);
            deleteIfExistsAndExitOnFailure(errorFile);
            deleteIfExistsAndExitOnFailure(restartContainerFile);
            return CONTINUE;
        }

        if (fileExists(restartContainerFile)) {
            return RESTART_CONTAINER;
        }
        if (fileExists(newLauncherStarted)) {
            printf("#New launcher started for mc %s, shut down this launcher \n", mcRunDir);
            deleteIfExistsAndExitOnFailure(launcherRunning);
            return SHUTDOWN_LAUNCHER;
        }
        // A shutdown request counts as finished only once mcRunning is gone; until then watching
        // goes on.
        if (fileExists(shutdownFile) && !mcRunningExists) {
            printf("#Master Controller with mc dir %s is down\n", mcRunDir);
            deleteIfExistsAndExitOnFailure(launcherRunning);
            return MC_DOWN;
        }

        // Refreshing launcherRunning every tick is what lets a newer launcher's
        // shutdownOldLauncher tell a live launcher from a dead one.
        touchOrCreateFileAndExitOnFailure(launcherRunning);

        if (mcRunningExists) {
            final long startTime = fileModifcationTime(mcRunning);
            // A changed mtime, or any mtime on the first pass, restarts the staleness clock.
            // Example: a last change seen at tick 10 returns CONTINUE through tick 309, and tick
            // 310 falls through to a new start.
            if (isFirstLaunch || lastModified[index] != startTime) {
                lastChecked[index] = second;
                lastModified[index] = startTime;
            }
            if ((second - lastChecked[index]) < 300L) {
                return CONTINUE;
            }
            printf("#Kill master controller with index %s due running file is no longer touched by mc\n", mcRunDir);
        }
        else if (lastChecked[index] != -1 && Math.abs(second - lastChecked[index]) < 15L) {
            return CONTINUE;
        }

        if (!mcRunningExists) {
            // The launcher creates mcRunning itself, so following ticks take the staleness branch
            // instead of starting again, with this mtime as the baseline.
            createEmptyFile(mcRunning);
            lastModified[index] = fileModifcationTime(mcRunning);
        }

        lastChecked[index] = second;
        strcpy(path, binDir);
        if (IS_MS_WINDOWS) {
            strcat(path, "\\windows\\Delft-FEWSc.exe");
        }
        else {
            strcat(path, "/linux/jre/bin/java");
        }
        // The executable path is also the first argument, as exec-style calls expect.
        composeRunArgs(path, binDir, buffer, mcDir, mcRunDir, isFirstLaunch);
        convertArgsToPointers(args, buffer);

        // Only the child, where fork returns 0, goes on to run the controller from the session
        // directory; the parent returns and keeps polling.
        int pid = fork();
        if (pid != 0) {
            return CONTINUE;
        }

        chdir(sessionDir);
        execv(path, args);
        // Reached only if execv returns.
        chdir(fewsMcHomeDir);
        return CONTINUE;
    }

    /**
     * Touches newLauncherStarted, which the old launcher's startOrKill sees on its next tick, then
     * waits up to ten one-second sleeps for it to delete launcherRunning. If the file remains but
     * its mtime has not moved since the wait began, the old launcher is taken as already gone,
     * since a live one touches it every tick; otherwise the process exits with status 0.
     */
    static void shutdownOldLauncher(char[] mcDir, char[] launcherRunning, char[] newLauncherStarted) {
        if (!fileExists(launcherRunning)) {
            return;
        }

        printf("#Waiting for old launcher mc %s to stop\n", mcDir);
        touchOrCreateFileAndExitOnFailure(newLauncherStarted);
        long launcherStartTime = fileModifcationTime(launcherRunning);
        for(int i = 0; i < 10; ++i) {
            sleep(1);
            if (!fileExists(launcherRunning)) {
                printf("#Old launcher mc %s stopped\n", mcDir);
                return;
            }
        }
        if (launcherStartTime == fileModifcationTime(launcherRunning)) {
            printf("#Old launcher for mc %s is not reponding, assume it is already stopped\n", mcDir);
            return;
        }

        printf("#Failed to stop old launcher for mc %s\n", mcDir);
        exit(0);
    }


    /**
     * Builds the same launcherRunning path as startOrKill so both refer to one file.
     */
    static void deleteLauncherRunning(char[] fewsMcHomeDir, char[] mcDir) {
        char[] mcRunDir = __(260);
        char[] launcherRunning = __(260);
        composePath(mcRunDir, fewsMcHomeDir, mcDir);
        composePath(launcherRunning, mcRunDir, "launcherRunning");
        deleteIfExistsAndExitOnFailure(launcherRunning);
    }

    /**
     * Writes the arguments as newline-separated text ending in an empty line, then turns each
     * newline into a terminator, leaving consecutive strings followed by an empty one where
     * convertArgsToPointers stops. On Linux the bundled java runs MasterController with the bin
     * directory's jars as class path; on Windows the main class is passed through -Wmain.class.
     */
    static void composeRunArgs(char[] executable, char[] binDir, char[] buffer, char[] mcChildDir, char[] mcRunDir, boolean isFirstLaunch) {
        buffer[0] = 0;
        strcat(buffer, executable);
        strcat(buffer, "\n");
        strcat(buffer, "-Dmc.dir=");
        strcat(buffer, mcRunDir);
        strcat(buffer, "\n");

        if (isFirstLaunch) {
            strcat(buffer, "-DfirstLaunch=true\n");
        }

        strcat(buffer, "-Dstarted.by.mc.launcher=true\n");
        strcat(buffer, "-Xmx256m\n");
        if (IS_LINUX) {
            strcat(buffer, "-Xms100m\n");
            strcat(buffer, "-XX:ErrorFile=");
            strcat(buffer, mcRunDir);
            strcat(buffer, "/jvm-error.txt\n");

            strcat(buffer, "-Djava.library.path=");
            strcat(buffer, binDir);
            strcat(buffer, "/linux\n");

            strcat(buffer, "-cp\n");
            strcat(buffer, binDir);
            strcat(buffer, "/*\n");
        }
        if (IS_MS_WINDOWS) {
            strcat(buffer, "-Wmain.class=nl.ixvodex.fews.master.mastercontroller.MasterController\n");
        }
        else {
            strcat(buffer, "nl.ixvodex.fews.master.mastercontroller.MasterController\n");
        }
        strcat(buffer, "\n");
        replaceChar(buffer, '\n', '\0');
    }

    static void composePath(char[] result, char[] basePath, String subDir) {
        composePath(result, basePath, toC(subDir));
    }

    /**
     * Joins basePath and subDir with the platform separator, e.g. /home and mc1 give /home/mc1.
     */
    static void composePath(char[] result, char[] basePath, char[] subDir) {
        final char fileSeparatorChar = IS_LINUX ? '/' : '\\';
        strcpy(result, basePath);
        final int length = strlen(result);
        result[length] = fileSeparatorChar;
        result[length+1] = 0;
        strcat(result, subDir);
    }

    static boolean fileExists(char[] file) {
        final stat statbuf = new stat();
        return stat(file, statbuf) != -1;
    }

    /**
     * Callers only compare successive values of this mtime, so its absolute meaning does not
     * matter.
     */
    static long fileModifcationTime(char[] file) {
        final stat statbuf = new stat();
        stat(file, statbuf);
        return statbuf.st_mtime;
    }

    /**
     * A failed unlink is still accepted when the file is absent afterwards, so deleting a missing
     * file succeeds; any other failure ends the process with status 0.
     */
    static void deleteIfExistsAndExitOnFailure(char[] file) {
        if (unlink(file) == 0) {
            return;
        }

        if (!fileExists(file)) {
            return;
        }

        printf("#ERROR failed to delete %s\n", file);
        exit(0);
    }

    /**
     * An existing file gets access and modification times set to now, advancing the mtime that
     * watchers compare.
     */
    static void touchOrCreateFileAndExitOnFailure(char[] file) {
        if (!fileExists(file)) {
            createEmptyFile(file);
            return;
        }
        final utimbuf now = new utimbuf();
        now.acTime = time(NULL);
        now.modTime = now.acTime;
        utime(file, now);
    }

    /**
     * Mode "w" truncates an existing file; a failed open is still accepted when the file exists.
     */
    static void createEmptyFile(char[] file) {
        final long f = fopen(file, "w");
        if (f != -1) {
            fclose(f);
            return;
        }

        if (fileExists(file)) {
            return;
        }

        printf("#ERROR failed to create %s\n", file);
        exit(0);
    }

    /**
     * Walks the strings left by composeRunArgs, storing each and stepping past its terminator,
     * until the empty one; the list is closed with null as execv expects.
     */
    static void convertArgsToPointers(char[][] args, char[] buffer) {
        int index = 0;
        int argIndex = 0;
        while(true) {
            char[] arg = getPointer(buffer, index);
            int count = strlen(arg);
            if (count == 0) {
                break;
            }
            args[argIndex++] = arg;
            index += count + 1;
        }
        args[argIndex++] = null;
    }

    /**
     * Creates each ancestor and then the directory itself: a trailing separator is dropped, and
     * each separator is briefly replaced by a terminator so mkdir sees the prefix. For /a/b/c that
     * tries the empty prefix, /a, /a/b, then /a/b/c; failures along the way are ignored and only
     * the final existence check decides whether to exit with status 0.
     */
    static void mkdirsAndExitOnFailure(char[] directory) {
        if (fileExists(directory)) {
            return;
        }

        final int dirSeparator = IS_LINUX ? '/' : '\\';

        final stat statbuf = new stat();
        if (stat(directory, statbuf) != -1) {
            return;
        }
        char[] buffer = __(260);
        buffer[0] = 0;
        strcat(buffer, directory);

        int count = strlen(buffer);
        if (buffer[count-1] == dirSeparator) {
            buffer[count-1] = 0;
        }

        for(int i=0; i < buffer.length; ++i) {
            if (buffer[i] == dirSeparator) {
                buffer[i] = 0;
                mkdir(buffer, "rw");
                buffer[i] = (char)dirSeparator;
            }
        }
        mkdir(buffer, "rw");

        if (fileExists(directory)) {
            printf("#Created dir %s\n", directory);
            return;
        }

        printf("#ERROR failed to create dir %s\n", directory);
        exit(0);
    }

    /**
     * Stops after the first original terminator, so newlines already turned into terminators do
     * not end the scan.
     */
    static void replaceChar(char[] buffer, char ch, char replacement) {
        for(int i=0; i < buffer.length; ++i) {
            final char c = buffer[i];
            if (c == ch) {
                buffer[i] = replacement;
            }
            if (c == 0) {
                return;
            }
        }
    }

    /**
     * Returns the first position of ch in [offset, offset + length), or -1.
     */
    static int indexOf(char[] array, int offset, int length, char ch) {
        final int max = offset + length;
        for(int i=offset; i < max; ++i) {
            if (array[i] == ch) {
                return i;
            }
        }
        return -1;
    }

    /**
     * target must hold length + 1 characters for the terminator written at the end.
     */
    static void copyFrom(char[] target, char[] src, int offset, int length) {
        for(int i=0; i < length; ++i) {
            target[i] = src[offset + i];
        }
        target[length] = 0;
    }
}

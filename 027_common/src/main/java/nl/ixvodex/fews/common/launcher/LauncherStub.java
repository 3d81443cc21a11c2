/*
 * Supervises one or more service processes below a shared home directory and keeps each alive
 * through marker files. run reads the environment to find the home directory and the service ids.
 * keepServicesRunning then polls every service about once per second through startOrKill.
 * startOrKill reads and writes marker files under homeDir/serviceId and starts a process when a
 * service has no fresh running file. Launchers coordinate through the same files: a new launcher
 * asks an older one to stop, and services request shutdown or a container restart by creating
 * files.
 */
package nl.ixvodex.fews.common.launcher;

import nl.ixvodex.fews.common.util.GccStub;
import nl.ixvodex.util.SystemUtils;

/**
 * Static launcher logic with no instances; apart from the signal flag, state moves between methods
 * in the arrays they pass along.
 */
public final class LauncherStub {
    /**
     * Upper bound on services parsed from the environment; it also sizes the serviceIds and
     * serviceIsDown arrays.
     */
    static final int MAX_SERVICE_COUNT = 10000;

    static final boolean IS_MS_WINDOWS = SystemUtils.IS_MS_WINDOWS;
    /**
     * Every non-Windows platform is treated as Linux for path separators, the executable path and
     * the JVM options.
     */
    static final boolean IS_LINUX = !IS_MS_WINDOWS;

    /**
     * Result codes of startOrKill and keepServicesRunning: CONTINUE keeps polling, DOWN marks a
     * service as stopped for the rest of the run, SHUTDOWN_LAUNCHER ends this launcher, and
     * RESTART_CONTAINER makes run exit with -1.
     */
    static final int CONTINUE = 0;
    static final int DOWN = 1;
    static final int SHUTDOWN_LAUNCHER = 2;
    static final int RESTART_CONTAINER = 3;

    private LauncherStub() {
    }

    /**
     * Set by the signal handler and read before each service check of the polling loop; volatile
     * so the loop sees the write made from the handler.
     */
    static volatile boolean sigtermSignalled = false;

    /**
     * Ends by calling exit: -1 when a container restart is requested, 0 after a normal end or a
     * configuration error. envp must end with a null entry.
     */
    public static int run(char[] programPath, char[] launcherName, char[] productName, char[] envPrefix,
                          char[] defaultServiceId, char[] runningFileName, char[] mainClass, char[][] envp) {
        GccStub.printf("#%sLauncher\n", launcherName);

        // Set in the process environment, so the processes forked and executed later inherit it.
        GccStub.setenv("LAUNCHER_RUNNING=true");

        final char[] binDir = GccStub.__(260);
        final char[][] serviceIds = GccStub._____(MAX_SERVICE_COUNT);
        // binDir receives the installation directory two levels above the resolved program path;
        // see initBinDir.
        initBinDir(binDir, programPath);

        // Routes the signal to sigterm, which only sets a flag; the polling loop checks that flag
        // before each service.
        GccStub.sigaction act = new GccStub.sigaction();
        act.handler = LauncherStub::sigterm;
        GccStub.sigaction(1, act, null);

        // Reads <envPrefix>HOME_DIR; every service directory is created below it.
        final char[] homeDir = getEnv(envPrefix, "HOME_DIR");
        if (homeDir == GccStub.NULL) {
            GccStub.printf("#WARN Environment variable %sHOME_DIR not defined\n", envPrefix);
            GccStub.exit(0);
        }
        GccStub.printf("#%sHOME_DIR=%s\n", envPrefix, homeDir);

        // A global database URL, given directly or as a secret name, lets the launcher run without
        // per-service URL variables; the two forms exclude each other.
        char[] dbUrl = GccStub.getenv("FEWS_DATABASE_URL");
        char[] dbUrlSecretName = GccStub.getenv("FEWS_DATABASE_URL_SECRET_NAME");

        if (dbUrl != GccStub.NULL && dbUrlSecretName != GccStub.NULL) {
            GccStub.printf("#ERROR both FEWS_DATABASE_URL and FEWS_DATABASE_URL_SECRET_NAME environment are available\n");
            GccStub.exit(0);
        }

        // A secret name is only accepted together with the key vault name variable.
        if (dbUrlSecretName != GccStub.NULL && GccStub.getenv("FEWS_AZURE_KEY_VAULT_NAME") == GccStub.NULL) {
            GccStub.printf("#ERROR environment variable FEWS_AZURE_KEY_VAULT_NAME is missing\n");
            GccStub.exit(0);
        }

        // Collects service ids from variables named <envPrefix><id>_DATABASE_URL.
        int count = parseEnvironmentVariables(envp, serviceIds, launcherName, envPrefix);
        if (count == 0 && dbUrl == GccStub.NULL && dbUrlSecretName == GccStub.NULL) {
            GccStub.printf("#WARN No variable found with pattern %s*_DATABASE_URL\n", envPrefix);
            GccStub.exit(0);
        }
        // With only a global database URL, a single service runs under defaultServiceId.
        if (count == 0) {
            count = 1;
            serviceIds[0] = defaultServiceId;
        }

        int runResult = keepServicesRunning(binDir, homeDir, serviceIds, runningFileName, launcherName, productName, mainClass, count);
        if (runResult == RESTART_CONTAINER) {
            GccStub.printf("#Restart container\n");
            GccStub.exit(-1);
        }

        GccStub.printf("#%s Launcher exit\n", launcherName);
        GccStub.exit(0);
        return 0;
    }

    static void sigterm() {
        sigtermSignalled = true;
    }

    /**
     * Resolves programPath and cuts its last two path components in place. Example: for
     * "/opt/app/bin/linux/launcher", the first loop stops at the separator before "launcher" and
     * the decrement steps past it. The second loop then stops at the separator before "linux", and
     * the terminator written there leaves "/opt/app/bin".
     */
    static void initBinDir(char[] binDir, char[] programPath) {
        GccStub.realpath(programPath, binDir);

        final int backslash = IS_LINUX ? '/' : '\\';
        int lastBackslashIndex = GccStub.strlen(binDir);
        while (lastBackslashIndex > 0 && binDir[lastBackslashIndex] != backslash) {
            lastBackslashIndex--;
        }
        // Steps off the separator just found; otherwise the second loop would stop at once on the
        // same character.
        lastBackslashIndex--; // skip the last backslash
        while (lastBackslashIndex > 0 && binDir[lastBackslashIndex] != backslash) {
            lastBackslashIndex--;
        }
        binDir[lastBackslashIndex] = 0;
    }

    /**
     * Accepts only variables that start with envPrefix and contain "_DATABASE_URL"; the id is the
     * part of the name between the prefix and that suffix. Example: prefix "MC_" and
     * "MC_A1_DATABASE_URL=jdbc:x" give keyEnd 18 and keyLen 18 - 3 - 13 = 2, so the id is "A1".
     * Exits on a variable without '=', an empty id, or more than MAX_SERVICE_COUNT matches.
     */
    static int parseEnvironmentVariables(char[][] envp, char[][] serviceIds, char[] launcherName, char[] envPrefix) {
        final char[] keyBuffer = GccStub.__(10000);

        int serviceCount = 0;
        char[] env;
        GccStub.___(10);

        for (int i = 0; (env = envp[i]) != null; i++) {

            // strstr returns the first match, so comparing it with env checks that the prefix
            // stands at the very start.
            char[] prefixAtStart = GccStub.strstr(env, envPrefix);
            if (prefixAtStart != env || GccStub.strstr(env, "_DATABASE_URL") == GccStub.NULL) {
                continue;
            }

            // Checked before storing, so at most MAX_SERVICE_COUNT ids are written.
            if (serviceCount == MAX_SERVICE_COUNT) {
                GccStub.printf("#ERROR Max %s count is %d %s\n", launcherName, MAX_SERVICE_COUNT, env);
                GccStub.exit(0);
            }

            int keyEnd = indexOf(env, 0, GccStub.strlen(env), '=');
            if (keyEnd == -1) {
                GccStub.printf("#ERROR Invalid key for %s\n", env);
                GccStub.exit(0);
            }

            // Cutting the copy at '=' keeps only the variable name; copyFrom then reads keyLen
            // characters after the prefix.
            GccStub.strcpy(keyBuffer, env);
            keyBuffer[keyEnd] = 0;

            int len = GccStub.strlen(envPrefix);
            int keyLen = keyEnd - len - GccStub.strlen("_DATABASE_URL");
            // A name such as "MC__DATABASE_URL" gives keyLen 16 - 3 - 13 = 0 and is rejected.
            if (keyLen <= 0) {
                GccStub.printf("#ERROR Invalid key for %s\n", env);
                GccStub.exit(0);
            }

            // One extra character for the terminator that copyFrom writes.
            serviceIds[serviceCount] = GccStub.malloc(keyLen + 1);
            copyFrom(serviceIds[serviceCount], keyBuffer, len, keyLen);
            serviceCount++;
        }

        return serviceCount;
    }

    /**
     * First calls startOrKill in newly-started mode for every service, which takes over from an
     * older launcher and clears stale marker files. Then polls all services once per pass,
     * sleeping one second between passes; tick counts the passes and is the clock for
     * startOrKill's waits. Returns when a pass ends with no running service, after deleting every
     * launcherRunning file.
     */
    static int keepServicesRunning(char[] binDir, char[] homeDir, char[][] serviceIds, char[] runningFileName,
                                   char[] launcherName, char[] productName, char[] mainClass, int serviceCount) {
        // Per-service state updated by startOrKill: the last seen running-file modification time,
        // and the tick of the last launch, where -1 means never launched.
        final long[] lastSeen = new long[serviceCount];
        final long[] lastLaunchTick = new long[serviceCount];
        for (int i = 0; i < serviceCount; i++) {
            lastSeen[i] = 0;
            lastLaunchTick[i] = -1;
            startOrKill(binDir, homeDir, serviceIds[i], runningFileName, launcherName, productName, mainClass, true, false, lastSeen, 0, lastLaunchTick, i);
        }

        // A service that once reports DOWN is skipped on every later pass.
        final boolean[] serviceIsDown = GccStub.____(MAX_SERVICE_COUNT);
        for (int i = 0; i < MAX_SERVICE_COUNT; i++) {
            serviceIsDown[i] = false;
        }

        int runResult = CONTINUE;
        boolean firstRun = true;
        long tick = 0;
        while (true) {
            int runningServiceCount = 0;
            for (int i = 0; i < serviceCount; i++) {
                // If the signal arrives mid-pass, services already counted keep
                // runningServiceCount above zero, so the return happens on the next pass, which
                // breaks before counting any service.
                if (sigtermSignalled) {
                    runResult = SHUTDOWN_LAUNCHER;
                    break;
                }

                if (serviceIsDown[i]) {
                    continue;
                }
                runResult = startOrKill(binDir, homeDir, serviceIds[i], runningFileName, launcherName, productName, mainClass,
                        false, firstRun, lastSeen, tick, lastLaunchTick, i);
                // Forcing the count to zero makes the check below return at once, with this code
                // as the result.
                if (runResult == SHUTDOWN_LAUNCHER || runResult == RESTART_CONTAINER) {
                    runningServiceCount = 0;
                    break;
                }
                serviceIsDown[i] = runResult == DOWN;
                if (!serviceIsDown[i]) {
                    runningServiceCount++;
                }
            }

            if (runningServiceCount == 0) {
                for (int i = 0; i < serviceCount; i++) {
                    deleteLauncherRunning(homeDir, serviceIds[i]);
                }
                return runResult;
            }

            // Only the first polling pass passes firstRun, which makes startOrKill treat an
            // existing running file as fresh and add -DfirstLaunch=true to a launch.
            firstRun = false;
            GccStub.sleep(1);
            tick++;
        }
    }

    /**
     * Checks in this order: a restartContainer file returns RESTART_CONTAINER, a
     * newLauncherStarted file gives the service up with SHUTDOWN_LAUNCHER, and a shutdown file
     * without a running file returns DOWN. Otherwise it touches launcherRunning as this launcher's
     * heartbeat. It launches the service when its running file is stale or missing.
     */
    static int startOrKill(char[] binDir, char[] homeDir, char[] serviceId, char[] runningFileName,
                            char[] launcherName, char[] productName, char[] mainClass,
                            boolean launcherIsNewlyStarted, boolean firstRun, long[] lastSeen,
                            long tick, long[] lastLaunchedTick, int idx) {
        final char[] serviceDir = GccStub.__(260);
        final char[] tempDir = GccStub.__(260);
        final char[] sessionDir = GccStub.__(260);
        final char[] runningFile = GccStub.__(260);
        final char[] launcherRunningFile = GccStub.__(260);
        final char[] shutdownFile = GccStub.__(260);
        final char[] errorFile = GccStub.__(260);
        final char[] newLauncherStartedFile = GccStub.__(260);
        final char[] restartContainerFile = GccStub.__(260);

        final char[][] args = GccStub._____(10000);
        final char[] argBuffer = GccStub.__(10000);
        final char[] exePath = GccStub.__(260);

        composePath(serviceDir, homeDir, serviceId);
        composePath(tempDir, serviceDir, "temp");
        composePath(sessionDir, tempDir, "session");
        composePath(launcherRunningFile, serviceDir, "launcherRunning");
        composePath(runningFile, serviceDir, runningFileName);
        composePath(shutdownFile, serviceDir, "shutdown");
        composePath(newLauncherStartedFile, serviceDir, "newLauncherStarted");
        composePath(restartContainerFile, serviceDir, "restartContainer");
        composePath(errorFile, serviceDir, "error.txt");

        mkdirsAndExitOnFailure(serviceDir);
        mkdirsAndExitOnFailure(tempDir);
        mkdirsAndExitOnFailure(sessionDir);

        final boolean runningFileExists = fileExists(runningFile);

        // In newly-started mode nothing is launched; it only waits for an older launcher and
        // removes markers left from before, so a stale shutdown or restart file cannot act on the
        // new run.
        if (launcherIsNewlyStarted) {
            shutdownOldLauncher(serviceId, launcherRunningFile, newLauncherStartedFile, launcherName);
            deleteIfExistsAndExitOnFailure(newLauncherStartedFile);
            deleteIfExistsAndExitOnFailure(shutdownFile);
            deleteIfExistsAndExitOnFailure(errorFile);
            deleteIfExistsAndExitOnFailure(restartContainerFile);
            return CONTINUE;
        }

        if (fileExists(restartContainerFile)) {
            return RESTART_CONTAINER;
        }

        if (fileExists(newLauncherStartedFile)) {
            GccStub.printf("#New launcher started for %s, shut down this launcher \n", serviceDir);
            deleteIfExistsAndExitOnFailure(launcherRunningFile);
            return SHUTDOWN_LAUNCHER;
        }

        // A shutdown file alone is not enough while the service's running file still exists.
        if (fileExists(shutdownFile) && !runningFileExists) {
            GccStub.printf("#%s with dir %s is down\n", launcherName, serviceDir);
            deleteIfExistsAndExitOnFailure(launcherRunningFile);
            return DOWN;
        }

        touchOrCreateFileAndExitOnFailure(launcherRunningFile);

        // The running file is the service's heartbeat: each change of its modification time
        // restarts the wait. On the first pass an existing file counts as fresh, so a process left
        // running gets the full wait.
        if (runningFileExists) {
            long runningFileLastModified = fileModifcationTime(runningFile);
            if (firstRun || lastSeen[idx] != runningFileLastModified) {
                lastLaunchedTick[idx] = tick;
                lastSeen[idx] = runningFileLastModified;
            }

            // 300 passes of about one second each, so five minutes without a touch. Example: with
            // the last change seen at tick 40, the launch steps are reached at tick 340.
            final long WAIT_TICKS = 60 * 5;
            if (tick - lastLaunchedTick[idx] >= WAIT_TICKS) {
                // After this message the code falls through to the launch steps below.
                GccStub.printf("#Kill %s with index %s due running file is no longer touched by %s\n", launcherName, serviceDir, launcherName);
            } else {
                return CONTINUE;
            }
        } else {
            // With the running file missing, a new launch waits until 15 passes after the previous
            // one; -1 means never launched, so the first launch is immediate. Example: last launch
            // at tick 10, so ticks 11 to 24 return CONTINUE and tick 25 launches.
            final long WAIT_TICKS = 15;
            if (lastLaunchedTick[idx] != -1 && Math.abs(tick - lastLaunchedTick[idx]) < WAIT_TICKS) {
                return CONTINUE;
            }
        }

        // The launcher creates the running file itself and records its time, so the wait starts at
        // the launch and only a later touch by the service counts as a change.
        if (!runningFileExists) {
            createEmptyFile(runningFile);
            lastSeen[idx] = fileModifcationTime(runningFile);
        }
        lastLaunchedTick[idx] = tick;

        GccStub.strcpy(exePath, binDir);
        if (IS_MS_WINDOWS) {
            GccStub.strcat(exePath, "\\windows\\Delft-FEWSc.exe");
        } else {
            GccStub.strcat(exePath, "/linux/jre/bin/java");
        }

        composeRunArgs(exePath, binDir, argBuffer, serviceId, serviceDir, firstRun, mainClass, productName);
        convertArgsToPointers(args, argBuffer);

        // fork returns non-zero in the parent, which goes on polling; the child moves to the
        // session directory and replaces itself with exePath.
        int pid = GccStub.fork();
        if (pid != 0) {
            return CONTINUE;
        }

        GccStub.chdir(sessionDir);
        GccStub.execv(exePath, args);
        // Reached only when execv returns, which it does only on failure.
        GccStub.chdir(homeDir);
        return CONTINUE;
    }

    /**
     * Takes over from a launcher that may still serve this service; an existing launcherRunning
     * file marks it as alive. Creates newLauncherStarted, which that launcher answers on its next
     * pass by deleting launcherRunning. Waits up to 10 seconds for the deletion. If
     * launcherRunning was not touched in that time, the old launcher is taken as gone; otherwise
     * the process exits.
     */
    static void shutdownOldLauncher(char[] serviceId, char[] launcherRunningFile, char[] newLauncherStartedFile, char[] launcherName) {
        if (!fileExists(launcherRunningFile)) {
            return;
        }

        GccStub.printf("#Waiting for old launcher %s %s to stop\n", launcherName, serviceId);

        touchOrCreateFileAndExitOnFailure(newLauncherStartedFile);
        long oldModifTime = fileModifcationTime(launcherRunningFile);
        for (int i = 0; i < 10; i++) {
            GccStub.sleep(1);
            if (!fileExists(launcherRunningFile)) {
                GccStub.printf("#Old launcher %s %s stopped\n", launcherName, serviceId);
                return;
            }
        }

        // A live launcher touches launcherRunning on each pass, so an unchanged time means no
        // launcher is polling.
        if (oldModifTime == fileModifcationTime(launcherRunningFile)) {
            GccStub.printf("#Old launcher for %s %s is not reponding, assume it is already stopped\n", launcherName, serviceId);
            return;
        }

        GccStub.printf("#Failed to stop old launcher for %s %s\n", launcherName, serviceId);
        GccStub.exit(0);
    }

    /**
     * Deletes one service's launcherRunning heartbeat, so a later launcher does not wait for this
     * one.
     */
    static void deleteLauncherRunning(char[] homeDir, char[] serviceId) {
        final char[] serviceDir = GccStub.__(260);
        final char[] launcherRunningFile = GccStub.__(260);

        composePath(serviceDir, homeDir, serviceId);
        composePath(launcherRunningFile, serviceDir, "launcherRunning");
        deleteIfExistsAndExitOnFailure(launcherRunningFile);
    }

    /**
     * Builds all arguments in one buffer, one per line, then turns each newline into a terminator,
     * leaving consecutive strings that end with an empty one. On Linux the java executable gets
     * the -D, heap, error-file, library-path and classpath options before mainClass. On Windows
     * the executable gets the -D and -Xmx options and mainClass as -Wmain.class=.
     */
    static void composeRunArgs(char[] exePath, char[] binDir, char[] args, char[] serviceId, char[] serviceDir,
                               boolean isFirstRun, char[] mainClass, char[] productName) {
        args[0] = 0;
        GccStub.strcat(args, exePath);
        GccStub.strcat(args, "\n");

        GccStub.strcat(args, "-D");
        GccStub.strcat(args, productName);
        GccStub.strcat(args, ".dir=");
        GccStub.strcat(args, serviceDir);
        GccStub.strcat(args, "\n");

        if (isFirstRun) {
            GccStub.strcat(args, "-DfirstLaunch=true\n");
        }

        GccStub.strcat(args, "-Dstarted.by.");
        GccStub.strcat(args, productName);
        GccStub.strcat(args, ".launcher=true\n");

        GccStub.strcat(args, "-Xmx256m\n");

        if (IS_LINUX) {
            GccStub.strcat(args, "-Xms100m\n");

            GccStub.strcat(args, "-XX:ErrorFile=");
            GccStub.strcat(args, serviceDir);
            GccStub.strcat(args, "/jvm-error.txt\n");

            GccStub.strcat(args, "-Djava.library.path=");
            GccStub.strcat(args, binDir);
            GccStub.strcat(args, "/linux\n");

            GccStub.strcat(args, "-cp\n");
            GccStub.strcat(args, binDir);
            GccStub.strcat(args, "/*\n");
        }

        if (IS_MS_WINDOWS) {
            GccStub.strcat(args, "-Wmain.class=");
            GccStub.strcat(args, mainClass);
            GccStub.strcat(args, "\n");
        } else {
            GccStub.strcat(args, mainClass);
            GccStub.strcat(args, "\n");
        }

        // an empty line terminates the argument list
        GccStub.strcat(args, "\n");
        // Example: "a\nb\n\n\0" becomes "a\0b\0\0\0"; the double terminator marks the end for
        // convertArgsToPointers.
        replaceChar(args, '\n', (char) 0);
    }

    static void composePath(char[] result, char[] prefix, String suffix) {
        composePath(result, prefix, GccStub.toC(suffix));
    }

    /**
     * Joins prefix and suffix with the platform separator; result must hold both, the separator
     * and a terminator.
     */
    static void composePath(char[] result, char[] prefix, char[] suffix) {
        GccStub.strcpy(result, prefix);
        int startSuffixIdx = GccStub.strlen(result);
        result[startSuffixIdx] = IS_LINUX ? '/' : '\\';
        result[startSuffixIdx + 1] = 0;
        GccStub.strcat(result, suffix);
    }

    /**
     * Any stat failure counts as absent, not only a missing file.
     */
    static boolean fileExists(char[] file) {
        GccStub.stat buf = new GccStub.stat();
        return GccStub.stat(file, buf) != -1;
    }

    /**
     * Callers only compare the value for equality, so any change of it counts as a touch.
     */
    static long fileModifcationTime(char[] file) {
        GccStub.stat buf = new GccStub.stat();
        GccStub.stat(file, buf);
        return buf.st_mtime;
    }

    /**
     * Tries unlink first; a failure is an error only when the file still exists afterwards, so a
     * missing file passes quietly.
     */
    static void deleteIfExistsAndExitOnFailure(char[] file) {
        if (GccStub.unlink(file) == 0) {
            return;
        }
        if (!fileExists(file)) {
            return;
        }
        GccStub.printf("#ERROR failed to delete %s\n", file);
        GccStub.exit(0);
    }

    /**
     * Creates the file when missing; otherwise sets its access and modification times to now,
     * which changes what fileModifcationTime returns for the heartbeat checks.
     */
    static void touchOrCreateFileAndExitOnFailure(char[] file) {
        if (!fileExists(file)) {
            createEmptyFile(file);
            return;
        }

        final GccStub.utimbuf buf = new GccStub.utimbuf();
        buf.acTime = GccStub.time(GccStub.NULL);
        buf.modTime = buf.acTime;
        GccStub.utime(file, buf);
    }

    static void createEmptyFile(char[] file) {
        // Mode "w" creates or truncates the file; -1 is taken as failure here.
        long fp = GccStub.fopen(file, "w");
        if (fp != -1) {
            GccStub.fclose(fp);
            return;
        }
        if (fileExists(file)) {
            return; // another launcher might have created it
        }

        GccStub.printf("#ERROR failed to create %s\n", file);
        GccStub.exit(0);
    }

    /**
     * Stores a pointer to each string of argBuffer in turn, skipping past each terminator, and
     * ends the array with null at the first empty string, as execv expects. args needs one entry
     * more than the number of arguments.
     */
    static void convertArgsToPointers(char[][] args, char[] argBuffer) {
        int argCount = 0;
        int currentOffset = 0;
        int index = 0;
        while (true) {
            char[] str = GccStub.getPointer(argBuffer, currentOffset);
            int strLen = GccStub.strlen(str);
            if (strLen == 0) {
                args[index++] = null;
                break;
            }
            args[index++] = str;
            currentOffset = currentOffset + strLen + 1;
        }
    }

    /**
     * Creates each missing level of dir: every separator in turn is replaced by a terminator so
     * mkdir sees one prefix, then restored. The mkdir results are ignored and only the final
     * fileExists check decides success, so a level that already exists or was just created by
     * another launcher does no harm.
     */
    static void mkdirsAndExitOnFailure(char[] dir) {
        if (fileExists(dir)) {
            return;
        }

        final int backslash = IS_LINUX ? '/' : '\\';

        GccStub.stat buf = new GccStub.stat();
        if (GccStub.stat(dir, buf) != -1) {
            // somebody created the dir since the last check
            return;
        }

        char[] temp = GccStub.__(260);
        temp[0] = 0;
        GccStub.strcat(temp, dir);

        int len = GccStub.strlen(temp);
        // A trailing separator is dropped, so the final mkdir gets the path without it.
        if (temp[len - 1] == backslash) {
            temp[len - 1] = 0;
        }

        for (int i = 0; i < temp.length; i++) {
            if (temp[i] == backslash) {
                temp[i] = 0;
                GccStub.mkdir(temp, "rw");
                temp[i] = (char) backslash;
            }
        }
        GccStub.mkdir(temp, "rw");

        if (fileExists(dir)) {
            GccStub.printf("#Created dir %s\n", dir);
            return;
        }

        GccStub.printf("#ERROR failed to create dir %s\n", dir);
        GccStub.exit(0);
    }

    /**
     * Writes the replacement before testing for the terminator, so replaced characters never stop
     * the scan; only an original terminator or the buffer end does.
     */
    static void replaceChar(char[] buffer, char oldChar, char newChar) {
        int i = 0;
        while (i < buffer.length) {
            char c = buffer[i];
            if (c == oldChar) {
                buffer[i] = newChar;
            }
            if (c == (char) 0) {
                break;
            }
            i++;
        }
    }

    /**
     * Scans [offset, offset + len) and returns the first index holding c, or -1.
     */
    static int indexOf(char[] buffer, int offset, int len, char c) {
        int end = offset + len;
        for (int i = offset; i < end; i++) {
            if (buffer[i] == c) {
                return i;
            }
        }
        return -1;
    }

    /**
     * to must hold length + 1 characters, the last one for the terminator.
     */
    static void copyFrom(char[] to, char[] from, int offset, int length) {
        for (int i = 0; i < length; i++) {
            to[i] = from[i + offset];
        }
        to[length] = 0;
    }

    /**
     * Returns the variable named prefix followed by suffix; for example, "MC_" and "HOME_DIR" read
     * MC_HOME_DIR.
     */
    static char[] getEnv(char[] prefix, String suffix) {
        char[] key = GccStub.__(1000);
        GccStub.strcpy(key, prefix);
        GccStub.strcat(key, suffix);
        return GccStub.getenv(key);
    }
}

/*
 * Supervises forecasting shell (fss) processes. It reads FEWS_FSS_INDEX_* environment variables
 * into three parallel arrays (fss index, awakened-by index, property flags) and chooses either
 * every listed shell or the single one named by FEWS_FSS_LAUNCH_INDEX or argv[1]. It then polls
 * once a second until no supervised shell is left running. Shells and other launcher instances
 * coordinate only through marker files in each shell's home directory under FEWS_FSS_HOME_DIR. The
 * polling loop ends when the volatile flag set by the signal handler turns true.
 */
package nl.ixvodex.fews.system.shellserver;

import nl.ixvodex.util.SystemUtils;

import static nl.ixvodex.fews.system.shellserver.GccStub.*;

@SuppressWarnings("WeakerAccess")
public final class FssLauncherStub {
    /**
     * Used both as the size of the per-shell arrays and as the exclusive upper bound of a valid
     * fss index, so indices run from 0 to 9999.
     */
    static final int MAX_FSS_COUNT = 10000;
    static final boolean IS_LINUX = SystemUtils.IS_LINUX;
    static final boolean IS_MS_WINDOWS = !IS_LINUX;

    /**
     * Bits OR-ed into flags[] for each shell, one bit per property. setFlags uses them to reject a
     * property that is given twice. Validation requires the CLIENT_CONFIG, URL and GROUP bits.
     * AWAKENING_OTHERS is set on a shell that another shell names as its waker.
     */
    static final int CLIENT_CONFIG_FLAG = 1;
    static final int GROUP_FLAG = 2;
    static final int AWAKENING_OTHERS_FLAG = 4;    //Is responisble for awakening others
    static final int URL_FLAG = 8;
    static final int USER_FLAG = 16;
    static final int PASSWORD_BY_FLAG = 32;

    /**
     * Results of startOrKill and keepFssRunning. CONTINUE keeps polling, and FSS_DOWN retires one
     * shell. SHUTDOWN_LAUNCHER and RESTART_CONTAINER end the whole loop. main exits with -1 only
     * for RESTART_CONTAINER.
     */
    static final int CONTINUE = 0;
    static final int FSS_DOWN = 1;
    static final int SHUTDOWN_LAUNCHER = 2;
    static final int RESTART_CONTAINER = 3;

    /**
     * Written by the signal handler and read on each inner pass of keepFssRunning; volatile makes
     * the write visible to the polling code.
     */
    static volatile boolean sigtemSignalled;

    private FssLauncherStub() {
    }

    public static int main(int argc, char[][] argv, char[][] envp) {
        printf("#Forecasting Shell Launcher 2018.02\n");
        final var fssIndices = ___(MAX_FSS_COUNT);
        final var awakenBy = ___(MAX_FSS_COUNT);

        ____(MAX_FSS_COUNT);
        ____(MAX_FSS_COUNT);
        char[] binDir = __(260);
        // binDir ends up two directory levels above the resolved executable path; the exe and
        // classpath locations in startOrKill are built from it.
        initBinDir(binDir, argv[0]);

        var action = new sigaction();
        // The handler only raises the flag; the polling loop notices it on its next inner
        // iteration and then cleans up its launcherRunning files.
        action.handler = () -> sigtemSignalled = true;
        sigaction(1, action, null);

        char[] fewsFssHomeDir = getenv("FEWS_FSS_HOME_DIR");
        if (fewsFssHomeDir == NULL) {
            printf("#Enviroment variable FEWS_FSS_HOME_DIR not defined\n");
            exit(0);
        }
        printf("#FEWS_FSS_HOME_DIR=%s\n", fewsFssHomeDir);

        // The environment must be parsed first because parseFssLauncherIndex looks the requested
        // index up in the compacted fssIndices array.
        int fssCount = parseFssIndexEnvironmentVariables(envp, fssIndices, awakenBy);
        int launcherFssArrayIndex = parseFssLauncherIndex(argc, argv, fssIndices, fssCount);
        // -1 means no launch index was given, so array slots 0..fssCount-1 are supervised.
        // Otherwise only the one slot that was found is supervised.
        int ret = launcherFssArrayIndex == -1 ?
                keepFssRunning(binDir, fewsFssHomeDir, fssIndices, awakenBy, 0, fssCount) :
                keepFssRunning(binDir, fewsFssHomeDir, fssIndices, awakenBy, launcherFssArrayIndex, 1);
        if (ret == RESTART_CONTAINER) {
            printf("#Restart container\n");
            exit(-1);
        }
        printf("#Launcher exit\n");
        exit(0);
        return 0;
   }

    static void sigterm() {
        sigtemSignalled = true;
    }

    /**
     * Resolves argv0 to an absolute path and cuts it at the second-to-last separator. For example,
     * /opt/fews/bin/linux/launcher has its tail removed up to "/launcher", then up to "/linux",
     * which leaves /opt/fews/bin.
     */
    static void initBinDir(char[] binDir, char[] argv0) {
        realpath(argv0, binDir);
        final int sep = IS_LINUX ? '/' : '\\';
        int i = strlen(binDir);
        while (i > 0 && binDir[i] != sep) i--;
        i--;
        while (i > 0 && binDir[i] != sep) i--;
        binDir[i] = '\0';
    }

    /**
     * Accepts keys of the form FEWS_FSS_INDEX_<n>_<PROPERTY> or
     * FEWS_FSS_INDEX_<from>_TO_<to>_<PROPERTY>, where the range includes both ends. Each distinct
     * index takes the next free array slot. After parsing, shells without a waker wake themselves.
     * Any malformed, duplicate or incomplete entry prints an error and exits.
     */
    static int parseFssIndexEnvironmentVariables(char[][] envp,
                                                 int[] fssIndices,
                                                 int[] awakenedByIndices) {
        var flags = ___(MAX_FSS_COUNT);
        char[] key = __(10000);
        final var charIndices = ___(10);

        for (int i = 0; i < MAX_FSS_COUNT; i++) {
            // -1 marks an empty slot; addIfAbsent, compact and the awakened-by defaulting below
            // all depend on it.
            fssIndices[i] = -1;
            awakenedByIndices[i] = -1;
        }
        int i = 0;
        while (true) {
            char[] keyValuePair = envp[i];
            // envp ends with a null entry.
            if (keyValuePair == null) break;
            // The key matches only when the prefix occurs at the very start; other variables are
            // skipped.
            if (strstr(keyValuePair, "FEWS_FSS_INDEX_") == keyValuePair) {
                final int keyValueSepIdx = indexOf(keyValuePair, 0, strlen(keyValuePair), '=');
                if (keyValueSepIdx == -1) {
                    printf("#ERROR Invalid key for %s\n", keyValuePair);
                    exit(0);
                }
                // The copy is cut at '=' so that underscores in the value are not counted, and so
                // that the property name ends where the key ends.
                strcpy(key, keyValuePair);
                key[keyValueSepIdx] = '\0';
                char[] value = getPointer(keyValuePair, keyValueSepIdx + 1);

                // In the prefix the underscores sit at 4, 8 and 14, so charIndices[2]+1 is where
                // the first number starts. For FEWS_FSS_INDEX_3_TO_5_GROUP, [3] follows "3", [4]
                // follows "TO" and [5] follows "5".
                findCharPositions(key, '_', charIndices, charIndices.length);
                if (charIndices[3] == -1) {
                    printf("#ERROR Invalid key for %s\n", keyValuePair);
                    exit(0);
                }
                int fromFssIndex = parseFssIndex(key, charIndices[2] + 1);
                int toFssIndex;
                char[] property;
                // For the range form, the "to" number follows the fifth underscore, and the
                // property name follows the sixth.
                if (strstr(key, "_TO_") != NULL) {
                    if (charIndices[5] == -1) {
                        printf("#ERROR Invalid key for %s\n", keyValuePair);
                        exit(0);
                    }
                    toFssIndex = parseFssIndex(key, charIndices[4] + 1);
                    property = getPointer(key, charIndices[5] + 1);
                } else {
                    toFssIndex = fromFssIndex;
                    property = getPointer(key, charIndices[3] + 1);
                }
                if (fromFssIndex >= MAX_FSS_COUNT || toFssIndex >= MAX_FSS_COUNT) {
                    printf("#ERROR Max index is 999 %s\n", keyValuePair);
                    exit(0);
                }
                if (fromFssIndex < 0 || toFssIndex < 0) {
                    printf("#ERROR Negative index is not allowed %s\n", keyValuePair);
                    exit(0);
                }

                parseFssIndexEnvironmentVariable(
                        keyValuePair,
                        property,
                        value,
                        fssIndices,
                        fromFssIndex,
                        toFssIndex,
                        awakenedByIndices,
                        flags);
            }
            i++;
        }

        int fssCount = compact(fssIndices, awakenedByIndices, flags);

        // An fss that is not awakened by another fss is awakened by itself
        for (i = 0; i < fssCount; i++) {
            // A shell woken by a different shell may not wake others itself. If shell 2 is woken
            // by 1 and shell 3 is woken by 2, shell 2 carries AWAKENING_OTHERS and is rejected.
            if (awakenedByIndices[i] != -1 && awakenedByIndices[i] != fssIndices[i]) {
                if ((flags[i] & AWAKENING_OTHERS_FLAG) != 0) {
                    printf("#ERROR Invalid FEWS environment variables,"
                                    + " FSS %d is awakened by %d while responsible of awakening others\n",
                            fssIndices[i],
                            awakenedByIndices[i]);
                    exit(0);
                }
            } else awakenedByIndices[i] = fssIndices[i];
        }

        validateFssIndexEnvironmentVariables(fssIndices, awakenedByIndices, flags, fssCount);
        return fssCount;
    }

    /**
     * Moves every used slot to the front of all three arrays and keeps their order. Returns how
     * many slots are used, which is the fssCount used from here on.
     */
    private static int compact(int[] fssIndices, int[] awakenedByIndices, int[] flags) {
        int j = 0;
        for (int i = 0; i < MAX_FSS_COUNT; i++) {
            int fssIndex = fssIndices[i];
            if (fssIndex != -1) {
                if (i != j) {
                    fssIndices[j] = fssIndex;
                    awakenedByIndices[j] = awakenedByIndices[i];
                    flags[j] = flags[i];
                }
                j++;
            }
        }
        return j;
    }

    /**
     * At least one shell is required. Every awakened-by index must name a listed shell. Each shell
     * needs URL, client config and group, while user and password stay optional.
     */
    static void validateFssIndexEnvironmentVariables(int[] fssIndices, int[] awakenedByIndices, int[] flags, int fssCount) {
        if (fssCount == 0) {
            printf("#ERROR No FEWS_FSS_INDEX_* env variables found\n");
            exit(0);
        }
        for (int i = 0; i < fssCount; i++)  {
            if (indexOf(fssIndices, 0, fssCount, awakenedByIndices[i]) == -1) {
                printf("#ERROR FEWS_FSS_INDEX_*_AWAKENED_BY_FSS_INDEX references to an unlisted fss\n");
                exit(0);
            }
            if ((flags[i] & FssLauncherStub.URL_FLAG) == 0) {
                printf("#ERROR FEWS_FSS_INDEX_*_DATABASE_URL not set for fss %d\n", fssIndices[i]);
                exit(0);
            }
            if ((flags[i] & FssLauncherStub.CLIENT_CONFIG_FLAG) == 0) {
                printf("#ERROR FEWS_FSS_INDEX_*_CLIENT_CONFIG_FILE_NAME not set for fss %d\n", fssIndices[i]);
                exit(0);
            }
            if ((flags[i] & FssLauncherStub.GROUP_FLAG) == 0) {
                printf("#ERROR FEWS_FSS_INDEX_*_GROUP not set for fss %d\n", fssIndices[i]);
                exit(0);
            }
        }
    }

    /**
     * Dispatches on the property name taken from the key. Flag properties go to setFlags,
     * AWAKENED_BY_FSS_INDEX stores a waker index, and any other name exits.
     */
    private static void parseFssIndexEnvironmentVariable(char[] keyValuePair,
                                                         char[] property, char[] value,
                                                         int[] fssIndices,
                                                         int fromFssIndex,
                                                         int toFssIndex,
                                                         int[] awakenedByIndices,
                                                         int[] flags) {
        if (strcmp(property, "CLIENT_CONFIG_FILE_NAME") == 0)
            setFlags(keyValuePair, fssIndices, fromFssIndex, toFssIndex, flags, CLIENT_CONFIG_FLAG);
        else if (strcmp(property, "DATABASE_URL") == 0)
            setFlags(keyValuePair, fssIndices, fromFssIndex, toFssIndex, flags, URL_FLAG);
        else if (strcmp(property, "GROUP") == 0)
            setFlags(keyValuePair, fssIndices, fromFssIndex, toFssIndex, flags, GROUP_FLAG);
        else if (strcmp(property, "DATABASE_ENCRYPTED_PASSWORD") == 0)
            setFlags(keyValuePair, fssIndices, fromFssIndex, toFssIndex, flags, PASSWORD_BY_FLAG);
        else if (strcmp(property, "DATABASE_USER") == 0)
            setFlags(keyValuePair, fssIndices, fromFssIndex, toFssIndex, flags, USER_FLAG);
        else if (strcmp(property, "AWAKENED_BY_FSS_INDEX") == 0) {
            // The value is one index, and it is applied to every shell in from..to. Setting a
            // waker twice for the same shell is rejected.
            final int awakenedByIndex = parseFssIndex(value, 0);
            for (int i = fromFssIndex; i <= toFssIndex; i++) {
                int index = addIfAbsent(fssIndices, i);
                if (awakenedByIndices[index] != -1) {
                    printf("#ERROR Duplicate %s,  already set for index %d\n", keyValuePair, i);
                    exit(0);
                }
                awakenedByIndices[index] = awakenedByIndex;
                // The waker is added to the list if it is absent and is marked as waking others. A
                // shell that names itself as its waker does not get the flag.
                if (i != awakenedByIndex) flags[addIfAbsent(fssIndices, awakenedByIndex)] |= AWAKENING_OTHERS_FLAG;
            }
        } else {
            printf("#ERROR Unknown environment variable %s\n", keyValuePair);
            exit(0);
        }
    }

    private static void setFlags(char[] keyValuePair, int[] fssIndices, int fromFssIndex, int toFssIndex, int[] flags, int flag) {
        // Walks the range from..to, including both ends. Each index gets a slot, and a bit that is
        // already set means the property was repeated.
        for (int i = fromFssIndex; i <= toFssIndex; i++) {
            int index = addIfAbsent(fssIndices, i);
            if ((flags[index] & flag) != 0) {
                printf("#ERROR Duplicate %s,  already set for index %d\n", keyValuePair, i);
                exit(0);
            }
            flags[index] |= flag;
        }
    }


    /**
     * Serves the array slots launcherFssArrayIndex .. launcherFssArrayIndex+fssCount-1. First it
     * makes one initialize pass per slot. Then it polls each slot once a second with firstLaunch
     * true only on the first poll. It stops when no slot is still running, when the signal flag is
     * set, or when a shutdown or restart result comes back. Finally it removes the launcherRunning
     * file of every served shell.
     */
    static int keepFssRunning(char[] binDir, char[] fewsFssHomeDir,
                              int[] fssIndices,
                              int[] awakenedByIndices,
                              int launcherFssArrayIndex,
                              int fssCount) {
        // Per-slot timestamps, indexed by array slot rather than fss index: the last seen mtime of
        // fssRunning, and the time that mtime last changed or a launch happened.
        long[] fssModifcationTimes = new long[fssIndices.length];
        long[] lastTimeCheckedFssRunningFile = new long[fssIndices.length];

        for (int i = launcherFssArrayIndex; i < launcherFssArrayIndex + fssCount; i++) {
            fssModifcationTimes[i] = 0;
            lastTimeCheckedFssRunningFile[i] = 0;
            startOrKill(binDir, fewsFssHomeDir, fssIndices[i], awakenedByIndices[i],
                    true, false,
                    fssModifcationTimes, lastTimeCheckedFssRunningFile, i);
        }

        // Once a slot returns FSS_DOWN it is never polled again.
        boolean[] fssStopped = ____(MAX_FSS_COUNT);
        for (int i = 0; i < MAX_FSS_COUNT; i++) fssStopped[i] = false;

        int ret = CONTINUE;
        boolean firstLaunch = true;
        while (true) {
            int runningFssCount = 0;
            for (int i = launcherFssArrayIndex; i < launcherFssArrayIndex + fssCount; i++) {
                //noinspection UseOfSystemOutOrSystemErr
                if (sigtemSignalled) {
                    ret = SHUTDOWN_LAUNCHER;
                    break;
                }
                int fssIndex = fssIndices[i];
                assert fssIndex >= 0;
                if (!fssStopped[i]) {
                    ret = startOrKill(binDir, fewsFssHomeDir, fssIndex, awakenedByIndices[i],
                            false, firstLaunch,
                            fssModifcationTimes, lastTimeCheckedFssRunningFile, i);
                    if (ret == SHUTDOWN_LAUNCHER || ret == RESTART_CONTAINER) break;
                    fssStopped[i] = ret == FSS_DOWN;
                    if (!fssStopped[i]) runningFssCount++;
                }
            }
            // runningFssCount counts only slots polled in this pass that did not report down, so
            // the loop ends once every slot is down.
            if (runningFssCount == 0 || ret == SHUTDOWN_LAUNCHER || ret == RESTART_CONTAINER) break;
            firstLaunch = false;
            sleep(1);
        }
        for (int i = launcherFssArrayIndex; i < launcherFssArrayIndex + fssCount; i++)
            deleteLauncherRunning(fewsFssHomeDir, fssIndices[i]);
        return ret;
    }

    /**
     * Builds the marker paths under <home>/<fssIndex>, where home is fewsFssHomeDir, and makes
     * sure the home, temp and temp/session directories exist. With initialize it only cleans up
     * and returns. Otherwise it checks markers in priority order: restartContainer, then
     * newLauncherStarted, then shutdown. It then refreshes the launcherRunning heartbeat and
     * decides whether to fork and exec the shell.
     */
    static int startOrKill(char[] binDir,
                           char[] fewsFssHomeDir,
                           int fssIndex,
                           int awakenedByFssIndex,
                           boolean initialize, boolean firstLaunch,
                           long[] fssModifcationTimes,
                           long[] lastTimeCheckedFssRunningFile,
                           int index) {
        char[] fssHome = __(260);
        char[] fssTempDir = __(260);
        char[] fssSessionDir = __(260);
        char[] fssRunningFile = __(260);
        char[] launcherRunningFile = __(260);
        char[] fssAwakeFile = __(260);
        char[] fssShutdownFile = __(260);
        char[] fssErrorFile = __(260);
        char[] newLauncherStartedFile = __(260);
        char[] restartContainerFile = __(260);

        char[][] javaArgs = _____(MAX_FSS_COUNT);
        char[] runArgs = __(MAX_FSS_COUNT);
        char[] fssIndexStr = __(100);
        __(MAX_FSS_COUNT);
        final var exePath = __(260);

        sprintf(fssIndexStr, "%d", fssIndex);
        composePath(fssHome, fewsFssHomeDir, fssIndexStr);
        composePath(fssTempDir, fssHome, "temp");
        composePath(fssSessionDir, fssTempDir, "session");
        composePath(launcherRunningFile, fssHome, "launcherRunning");
        composePath(fssRunningFile, fssHome, "fssRunning");
        composePath(fssAwakeFile, fssHome, "awake");
        composePath(fssShutdownFile, fssHome, "shutdown");
        composePath(newLauncherStartedFile, fssHome, "newLauncherStarted");
        composePath(restartContainerFile, fssHome, "restartContainer");
        composePath(fssErrorFile, fssHome, "error.txt");

        mkdirsAndExitOnFailure(fssHome);
        mkdirsAndExitOnFailure(fssTempDir);
        mkdirsAndExitOnFailure(fssSessionDir);
        boolean fssRunningFileExists = fileExists(fssRunningFile);
        if (initialize) {
            // Taking over from an older launcher must happen before newLauncherStarted is deleted.
            // Otherwise the marker this launcher just created would make it shut itself down on
            // its first poll.
            shutdownOldLauncher(fssIndex, launcherRunningFile, newLauncherStartedFile);
            deleteIfExistsAndExitOnFailure(newLauncherStartedFile);

            // Without a running fss a left over awake file is removed
            if (!fssRunningFileExists) {
                deleteIfExistsAndExitOnFailure(fssAwakeFile);
            }
            deleteIfExistsAndExitOnFailure(fssShutdownFile);
            deleteIfExistsAndExitOnFailure(fssErrorFile);
            deleteIfExistsAndExitOnFailure(restartContainerFile);
            return CONTINUE;
        }
        if (fileExists(restartContainerFile))
            return RESTART_CONTAINER;
        if (fileExists(newLauncherStartedFile)) {
            printf("#New launcher started for fss %d, shut down this launcher \n", fssIndex);
            deleteIfExistsAndExitOnFailure(launcherRunningFile);
            return SHUTDOWN_LAUNCHER;
        }
        // The shell counts as down only when it asked to shut down and its running file is gone.
        if (fileExists(fssShutdownFile) && !fssRunningFileExists) {
            printf("#Forecasting shell with index %d is down\n", fssIndex);
            deleteIfExistsAndExitOnFailure(launcherRunningFile);
            return FSS_DOWN;
        }
        // A touch every second serves as the heartbeat that shutdownOldLauncher in another
        // launcher compares mtimes against.
        touchOrCreateFileAndExitOnFailure(launcherRunningFile);
        // A shell that some other shell wakes stays idle until its awake file appears or it is
        // already running.
        if (fssIndex != awakenedByFssIndex && !fileExists(fssAwakeFile) && !fssRunningFileExists)
            return CONTINUE;

        if (fssRunningFileExists) {
            long modifcationTime = fileModifcationTime(fssRunningFile);
            // On the first poll the staleness clock starts at the file's own mtime. With an mtime
            // of now-400 s, 400 ≥ 300, so the shell is launched at once.
            if (firstLaunch) {
                lastTimeCheckedFssRunningFile[index] = modifcationTime;
                fssModifcationTimes[index] = modifcationTime;
            } else if (fssModifcationTimes[index] != modifcationTime) {
                lastTimeCheckedFssRunningFile[index] = time(NULL);
                fssModifcationTimes[index] = modifcationTime;
            }
            long secondsSinceRunningFileModified = (long) Math.abs(difftime(time(NULL), lastTimeCheckedFssRunningFile[index]));
            if (secondsSinceRunningFileModified < 5 * 60)
                return CONTINUE;
            printf("#Kill forecasting shell with index %d due running file is no longer touched by fss\n", fssIndex);
        } else if (lastTimeCheckedFssRunningFile[index] != 0) {
            long secondsLastCheckFssRunningFile = (long) Math.abs(difftime(time(NULL), lastTimeCheckedFssRunningFile[index]));
            if (secondsLastCheckFssRunningFile < 15)
                return CONTINUE;
        }
        // The launcher creates fssRunning itself and records its mtime. This gives the new shell 5
        // minutes to start touching the file before it is launched again.
        lastTimeCheckedFssRunningFile[index] = time(NULL);
        if (!fssRunningFileExists) {
            fclose(fopen(fssRunningFile, "w"));
            fssModifcationTimes[index] = fileModifcationTime(fssRunningFile);
        }

        strcpy(exePath, binDir);
        if (IS_MS_WINDOWS)
            strcat(exePath, "\\windows\\Delft-FEWSc.exe");
        else // IS_LINUX
            strcat(exePath, "/linux/jre/bin/java");

        composeRunArgs(exePath, binDir, runArgs, fssIndexStr, fssHome, firstLaunch);
        convertArgsToPointers(javaArgs, runArgs);
        // The parent returns at once. The child changes into the session directory and replaces
        // itself with the shell through execv.
        int pid = fork();
        if (pid != 0)
            return CONTINUE;
        chdir(fssSessionDir);
        execv(exePath, javaArgs);
        chdir(fewsFssHomeDir);
        return CONTINUE;
    }

    /**
     * Does nothing if there is no launcherRunning file. Otherwise it creates newLauncherStarted,
     * which the old launcher sees in startOrKill; it then deletes its launcherRunning and stops.
     * This waits up to 10 s. If the file remains but its mtime has not changed, the old launcher
     * is taken to be dead. A changed mtime means it is alive and would not stop, so this launcher
     * exits.
     */
    static void shutdownOldLauncher(int fssIndex, char[] launcherRunningFile, char[] newLauncherStartedFile) {
        if (!fileExists(launcherRunningFile)) return;
        printf("#Waiting for old launcher fss %d to stop\n", fssIndex);
        touchOrCreateFileAndExitOnFailure(newLauncherStartedFile);
        long modifcationTime = fileModifcationTime(launcherRunningFile);
        for (int i = 0; i < 10; i++) {
            sleep(1);
            if (!fileExists(launcherRunningFile)) {
                printf("#Old launcher fss %d stopped\n", fssIndex);
                return;
            }
        }
        if (modifcationTime == fileModifcationTime(launcherRunningFile)) {
            printf("#Old launcher for fss %d is not reponding, assume it is already stopped\n", fssIndex);
            return;
        }
        printf("#Failed to stop old launcher for fss %d\n", fssIndex);
        exit(0);
    }

    static void deleteLauncherRunning(char[] fewsFssHomeDir, int fssIndex) {
        char[] fssHome = __(260);
        char[] launcherRunningFile = __(260);
        char[] fssIndexStr = __(100);

        sprintf(fssIndexStr, "%d", fssIndex);
        composePath(fssHome, fewsFssHomeDir, fssIndexStr);
        composePath(launcherRunningFile, fssHome, "launcherRunning");
        deleteIfExistsAndExitOnFailure(launcherRunningFile);
    }

    static void composeRunArgs(char[] exePath, char[] binDir, char[] runArgs, char[] fssIndexStr, char[] fssHome, boolean firstLaunch) {
        runArgs[0] = '\0';
        strcat(runArgs, exePath);
        strcat(runArgs, "\n");
        strcat(runArgs, "-Dregion.home=");
        strcat(runArgs, fssHome);
        strcat(runArgs, "\n");
        if (firstLaunch) strcat(runArgs, "-DfirstLaunch=true\n");
        strcat(runArgs, "-Dstarted.by.fss.launcher=true\n");
        if (IS_LINUX) {
            strcat(runArgs, "-XX:ErrorFile=");
            strcat(runArgs, fssHome);
            strcat(runArgs, "/jvm-error.txt\n");
            strcat(runArgs, "-Djava.library.path=");
            strcat(runArgs, binDir);
            strcat(runArgs, "/linux\n");
            strcat(runArgs, "-cp\n");
            strcat(runArgs, binDir);
            strcat(runArgs, "/*\n");
        }
        if (IS_MS_WINDOWS)
            strcat(runArgs, "-Wmain.class=nl.ixvodex.fews.system.shellserver.ForecastingShell\n");
        else // IS_LINUX
            strcat(runArgs, "nl.ixvodex.fews.system.shellserver.ForecastingShell\n");
        strcat(runArgs, "\n");
        replaceChar(runArgs, '\n', '\0');

    }

    static void composePath(char[] outPath, char[] part1, String part2) {
        composePath(outPath, part1, toC(part2));
    }

    /**
     * Joins part1, the platform separator and part2. For example, home plus "3" gives home/3 on
     * Linux or home\3 on Windows.
     */
    static void composePath(char[] outPath, char[] part1, char[] part2) {
        strcpy(outPath, part1);
        int l = strlen(outPath);
        outPath[l] = IS_LINUX ? '/' : '\\';
        outPath[l + 1] = '\0';
        strcat(outPath, part2);
    }

    static boolean fileExists(char[] fileName) {
        // True when stat succeeds.
        return stat(fileName, new stat()) != -1;
    }

    static long fileModifcationTime(char[] fileName) {
        stat statBuf = new stat();
        stat(fileName, statBuf);
        return statBuf.st_mtime;
    }

    /**
     * A failed unlink still counts as success if the file is absent afterwards, for example when
     * it never existed.
     */
    static void deleteIfExistsAndExitOnFailure(char[] fileName) {
        if (unlink(fileName) == 0) return;
        if (!fileExists(fileName)) return;
        printf("#ERROR failed to delete %s\n", fileName);
        exit(0);
    }

    /**
     * An existing file gets its access and modification times set to now. A missing file is
     * created empty. The function exits only if the file still does not exist.
     */
    static void touchOrCreateFileAndExitOnFailure(char[] fileName) {
        if (fileExists(fileName)) {
            utimbuf buf = new utimbuf();
            buf.acTime = time(NULL);
            buf.modTime = buf.acTime;
            utime(fileName, buf);
            return;
        }
        fclose(fopen(fileName, "w"));
        if (fileExists(fileName)) return;
        printf("#ERROR failed to create %s\n", fileName);
        exit(0);
    }

    /**
     * Each entry points at the next '\0'-terminated string, and an empty string ends the list with
     * the null entry that execv needs. For "a\0bc\0\0", the entries start at offsets 0 and 2, and
     * offset 5 yields the null entry.
     */
    static void convertArgsToPointers(char[][] javaArgs, char[] runArgs) {
        int from = 0;
        for (var n = 0; true; n++) {
            final var runArgPtr = getPointer(runArgs, from);
            final var len = strlen(runArgPtr);
            if (len == 0) {
                javaArgs[n] = null;
                break;
            }
            javaArgs[n] = runArgPtr;
            from += len + 1;
        }
    }

    static void mkdirsAndExitOnFailure(char[] dirPtr) {
        if (fileExists(dirPtr)) return;

        final int fileSep = IS_LINUX ? '/' : '\\';
        int n = stat(dirPtr, new stat());

        if (n != -1) return;
        // A trailing separator is stripped. Each prefix ending before a separator is then created,
        // and then the full path. mkdir failures on prefixes that already exist are ignored, and
        // success is judged only by the final existence check.
        char[] buff = __(260);
        buff[0] = '\0';
        strcat(buff, dirPtr);
        int len = strlen(buff);
        if (buff[len - 1] == fileSep)
            buff[len - 1] = '\0';
        for (int i = 0; i < buff.length; i++) {
            if (buff[i] == fileSep) {
                buff[i] = '\0';
                mkdir(buff, "rw");
                buff[i] = (char) fileSep;
            }
        }
        mkdir(buff, "rw");
        if (fileExists(dirPtr))
            printf("#Created dir %s\n", dirPtr);
        else {
            printf("#ERROR failed to create dir %s\n", dirPtr);
            exit(0);
        }
    }


    /**
     * A lone "0" is returned directly because strtol also returns 0 on a parse failure. Any other
     * zero result is therefore an error. For example, "0_GROUP" gives 0, "12_GROUP" gives 12, and
     * "x" exits.
     */
    static int parseFssIndex(char[] ptr, int from) {
        if (ptr[from] == '0' && (ptr[from + 1] < '0' || ptr[from + 1] > '9'))
            return 0;
        int fssIndex = (int) strtol(getPointer(ptr, from), NULL, 10);
        if (fssIndex == 0) {
            printf("#ERROR Invalid fss index in env %s\n", ptr);
            exit(0);
        }
        if (fssIndex < 0 || fssIndex >= MAX_FSS_COUNT) {
            printf("#ERROR fss index should be in range 0..9999 env %s\n", ptr);
            exit(0);
        }
        return fssIndex;
    }

    /**
     * Returns an array slot, not an fss index, or -1 when neither the environment variable nor an
     * argument is present. Giving both is an error. A value of 0 is rejected here, and an index
     * not listed in the environment exits.
     */
    static int parseFssLauncherIndex(int argc, char[][] argv, int[] fssIndices, int fssCount) {
        char[] indexStr = getenv("FEWS_FSS_LAUNCH_INDEX");
        if (indexStr == NULL && argc == 1) return -1;
        if (indexStr != NULL && argc > 1) {
            printf("#ERROR Both FEWS_FSS_LAUNCH_INDEX and fss launch index argument are provided\n");
            exit(0);
            return -1;
        }
        if (argc > 1)
            indexStr = argv[1];

        int fssIndex = (int) strtol(indexStr, NULL, 10);
        if (fssIndex == 0) {
            printf("#ERROR Invalid fss index %s for %s\n", fssIndex, argc > 1 ? "command line argument" : "FEWS_FSS_LAUNCH_INDEX");
            exit(0);
        }
        int index = indexOf(fssIndices, 0, fssCount, fssIndex);
        if (index != -1) return index;
        printf("#ERROR fss index %s in %s not metioned in the (other) env variables\n", fssIndex, argc > 1 ? "command line argument" : "FEWS_FSS_LAUNCH_INDEX");
        exit(0);
        return -1;
    }


    /**
     * The test for '\0' uses the character before replacement, so replaced newlines do not stop
     * the scan; only the original terminator does.
     */
    static void replaceChar(char[] array, char src, char dest) {
        for (int i = 0; i < array.length; i++) {
            char c = array[i];
            if (c == src) array[i] = dest;
            if (c == '\0') return;
        }
    }

    /**
     * Scans from slot 0 and returns the slot that already holds the value, or fills the first -1
     * slot with it. Slots therefore fill contiguously in order of first mention.
     */
    static int addIfAbsent(int[] indices, int newValue) {
        int n = 0;
        while (true) {
            int v = indices[n];
            if (v == newValue) return n;
            if (v == -1) {
                indices[n] = newValue;
                return n;
            }
            n++;
        }
    }


    /**
     * to is a count, so the scan covers from .. from+to-1.
     */
    static int indexOf(int[] indices, int from, int to, int fssIndex) {
        for (int i = from; i < from + to; i++) {
            if (indices[i] == fssIndex) return i;
        }
        return -1;
    }

    static int indexOf(char[] ptr, int from, int to, char c) {
        for (int i = from; i < from + to; i++) {
            if (ptr[i] == c) return i;
        }
        return -1;
    }

    /**
     * Records the positions of the first nIndices occurrences of ch and fills the rest with -1.
     * Callers test entry k for -1 to learn that fewer than k+1 occurrences exist.
     */
    static void findCharPositions(char[] source, char ch, int[] indices, int nIndices) {
        int sourcePos = 0;
        int indicesPos = 0;
        while (indicesPos < nIndices) {
            char c = source[sourcePos];
            if (c == '\0') break;
            if (c == ch)
                indices[indicesPos++] = sourcePos;
            sourcePos++;
        }
        while (indicesPos < nIndices)
            indices[indicesPos++] = -1;
    }
}

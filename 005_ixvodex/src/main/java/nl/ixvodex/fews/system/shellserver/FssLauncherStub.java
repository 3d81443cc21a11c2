/*
 * Launches and supervises forecasting shell processes that are configured through indexed
 * environment variables, and coordinates with those shells and with other launcher instances
 * through marker files in one directory per index under the home directory. main parses the
 * variables into parallel arrays of shell indices, awakening indices and property bit flags, and
 * validates them. It can narrow the work to a single shell chosen by argument or environment
 * variable, then hands the arrays to keepFssRunning. That loop polls once per second and calls
 * startOrKill for every unfinished shell; startOrKill reads the marker files, forks and execs a
 * shell when needed, and reports one of four result codes. The signal handler shares only the
 * volatile sigtermSignalled flag with the loop.
 */
package nl.ixvodex.fews.system.shellserver;

import nl.ixvodex.fews.common.util.GccStub;
import nl.ixvodex.util.SystemUtils;

import static nl.ixvodex.fews.common.util.GccStub.*;

/**
 * Program that can launch and supervise one or more forecasting shells.
 * <p/>
 * One or more forecasting shell indices can be defined by one or more environment variables.
 * <p/>
 * The environmentVariableDefinitionAndDescription of a forecasting shell with index 123 is:
 * <p/>
 * FEWS_FSS_INDEX_123_CLIENT_CONFIG_FILE_NAME, name of the client config file to be used by forecasting shell
 * FEWS_FSS_INDEX_123_GROUP, group for a location and timeseries file to be used by forecasting shell
 * FEWS_FSS_INDEX_123_DATABASE_URL, database to be used by the forecasting shell
 * FEWS_FSS_INDEX_123_DATABASE_USER, (optional) user to connect to the database
 * FEWS_FSS_INDEX_123_DATABASE_ENCRYPTED_PASSWORD, (optional) encrypted password to connect to the database
 * FEWS_FSS_INDEX_123_AWAKENED_BY_FSS_INDEX, (optional) index of the fss that awakens this fss, default the fss itself
 * <p/>
 * Ranges of fss indices can be defined as well using notation of two indices:
 * <p/>
 * FEWS_FSS_INDEX_2_TO_4_CLIENT_CONFIG_FILE_NAME, name of the client config file shared by fss 2, 3 and 4
 * FEWS_FSS_INDEX_2_TO_4_DATABASE_URL, name of the database shared by fss 2, 3 and 4
 * FEWS_FSS_INDEX_2_TO_4_GROUP, group shared by fss 2, 3 and 4
 * FEWS_FSS_INDEX_2_TO_4_DATABASE_USER, (optional) user shared by fss 2, 3 and 4
 * FEWS_FSS_INDEX_2_TO_4_DATABASE_ENCRYPTED_PASSWORD, (optional) encrypted password by fss 2, 3 and 4
 * FEWS_FSS_INDEX_2_TO_4_AWAKENED_BY_FSS_INDEX, (optional) index of the fss that awakens fss 2, 3 and 4
 * <p/>
 * An fss that awakens other fss may not be awakened by another fss itself.
 */
public final class FssLauncherStub {
    /**
     * Sizes every per-shell array and the key and argument buffers, and is the exclusive upper
     * bound that parseFssIndex enforces on shell indices.
     */
    static final int MAX_FSS_COUNT = 10000;
    /**
     * Capacity of every composed path buffer.
     */
    static final int MAX_PATH = 260;
    static final boolean IS_LINUX = SystemUtils.IS_LINUX;
    static final boolean IS_MS_WINDOWS = !IS_LINUX;

    /**
     * One bit per property seen during parsing, stored per array position. setFlags uses the bits
     * to reject duplicates, and validation requires the client config, group and URL bits.
     * AWAKENING_OTHERS_FLAG marks a shell that another shell names as its awakener.
     */
    static final int CLIENT_CONFIG_FLAG = 0x01;
    static final int GROUP_FLAG = 0x02;
    static final int AWAKENING_OTHERS_FLAG = 0x04;
    static final int URL_FLAG = 0x08;
    static final int USER_FLAG = 0x10;
    static final int PASSWORD_BY_FLAG = 0x20;

    /**
     * Result codes of startOrKill and keepFssRunning. FSS_DOWN retires one shell,
     * SHUTDOWN_LAUNCHER and RESTART_CONTAINER end the whole loop, and main turns RESTART_CONTAINER
     * into exit status -1.
     */
    static final int CONTINUE = 0;
    static final int FSS_DOWN = 1;
    static final int SHUTDOWN_LAUNCHER = 2;
    static final int RESTART_CONTAINER = 3;

    private FssLauncherStub() {
    }

    /**
     * Exits through exit() in every path, so the trailing return is never reached.
     */
    public static int main(int argCount, char[][] args, char[][] envp) {
        GccStub.printf("#Forecasting Shell Launcher\n");
        // Set before any shell is forked, so processes started through execv inherit it in their
        // environment.
        GccStub.setenv("LAUNCHER_RUNNING=true");
        final int[] fssIndices = GccStub.___(MAX_FSS_COUNT);
        final int[] awakenedBy = GccStub.___(MAX_FSS_COUNT);
        char[] binDir = GccStub.__(MAX_PATH);
        // Reduces the resolved program path to the directory two levels above the executable; the
        // launch path and classpath are built from it.
        initBinDir(binDir, args[0]);

        // The handler only sets a flag; all reaction to the signal happens when keepFssRunning or
        // startOrKill next polls that flag.
        GccStub.sigaction sigaction = new GccStub.sigaction();
        sigaction.handler = FssLauncherStub::sigterm;
        GccStub.sigaction(1, sigaction, null);

        char[] homeDir = GccStub.getenv("FEWS_FSS_HOME_DIR");
        // Without a home directory there is nowhere to keep the per-shell marker files, so the
        // launcher stops with status 0.
        if (homeDir == NULL) {
            GccStub.printf("#WARN Environment variable FEWS_FSS_HOME_DIR not defined\n");
            GccStub.exit(0);
        }
        GccStub.printf("#FEWS_FSS_HOME_DIR=%s\n", homeDir);
        // get indices from environment variables and check index args against those:

        int fssCount = parseFssIndexEnvironmentVariables(envp, fssIndices, awakenedBy);
        // The result is a position in the compacted fssIndices array, not the index itself, or -1
        // when no launch index was supplied.
        int launchIndex = parseFssLauncherIndex(argCount, args, fssIndices, fssCount);

        // launch only the given fss when a launcher index was given, otherwise all of them:
        int keepResult;
        if (launchIndex == -1) {
            keepResult = keepFssRunning(binDir, homeDir, fssIndices, awakenedBy, 0, fssCount);
        } else {
            // A window of length 1 starting at that array position supervises exactly the selected
            // shell.
            keepResult = keepFssRunning(binDir, homeDir, fssIndices, awakenedBy, launchIndex, 1);
        }
        // Only a restart request produces a nonzero exit status; every other loop result exits
        // with 0.
        if (keepResult == RESTART_CONTAINER) {
            GccStub.printf("#Restart container\n");
            exit(-1);
        }
        GccStub.printf("#Launcher exit\n");
        exit(0);
        return 0;
    }

    /**
     * volatile so the write made in the signal handler is seen by the polling loops.
     */
    static volatile boolean sigtermSignalled = false;

    static void sigterm() {
        sigtermSignalled = true;
    }

    /**
     * Example: for a resolved path "/opt/app/bin/launcher", the first loop stops on the '/' at
     * position 12, the decrement steps past it, the second loop stops on the '/' at position 8,
     * and the string is cut there, leaving "/opt/app".
     */
    static void initBinDir(char[] binDir, char[] arg0) {
        GccStub.realpath(arg0, binDir);
        final int separator = IS_LINUX ? '/' : '\\';
        int i = strlen(binDir);
        while (i > 0 && binDir[i] != separator)
            i--; // remove name
        // Steps off the separator found by the first loop, so the second loop searches for the
        // previous one.
        i--;
        while (i > 0 && binDir[i] != separator)
            i--; // remove bin
        binDir[i] = '\0';
    }

    /**
     * @param envp         extracts fssIndices from these environment variables
     * @param fssIndices   result
     * @param awakenedBy   index of the awakening fss per fss, default is self
     * @return number of fss indices found
     */
    static int parseFssIndexEnvironmentVariables(char[][] envp, int[] fssIndices, int[] awakenedBy) {
        // Indexed by array position in fssIndices, not by shell index, matching the slots that
        // addIfAbsent hands out.
        final int[] flags = GccStub.___(MAX_FSS_COUNT);
        final char[] keyName = GccStub.__(MAX_FSS_COUNT); // arrays for reuse
        // Example: for key "FEWS_FSS_INDEX_2_TO_4_GROUP" the underscores sit at 4, 8, 14, 16, 19
        // and 21. The start index begins at underScore[2]+1 = 15, the end index at underScore[4]+1
        // = 20, and the property at underScore[5]+1 = 22, giving "GROUP".
        final int[] underScore = GccStub.___(10);
        // -1 marks an empty slot; addIfAbsent, compact and the awakened-by default all depend on
        // this sentinel.
        for (int i = 0; i < MAX_FSS_COUNT; i++)
            fssIndices[i] = awakenedBy[i] = -1;
        int i = 0;
        while(true) {
            // envp ends with a null entry, which ends the scan.
            char[] env = envp[i];
            if (env == null)
                break; // no more env
            // Comparing the strstr result with env itself accepts the prefix only at the very
            // start of the entry.
            if (strstr(env, "FEWS_FSS_INDEX_") == env) {
                int length = strlen(env);
                int equals = indexOf(env, 0, length, '=');
                if (equals == -1) {
                    GccStub.printf("#ERROR Invalid key for %s\n", env);
                    exit(0);
                }
                // copy key to own area, so we can mutate:
                strcpy(keyName, env);
                // Cutting the copied key at '=' ends the property name there, while value still
                // points into the original entry just after '='.
                keyName[equals] = '\0';
                char[] value = getPointer(env, equals + 1);
                findCharPositions(keyName, '_', underScore, underScore.length);
                // A valid key needs at least four underscores: three from the prefix and one after
                // the index.
                if (underScore[3] == -1) {
                    GccStub.printf("#ERROR Invalid key for %s\n", env);
                    exit(0);
                }
                // strtol stops at the next non-digit, so "2_TO_4_GROUP" yields 2.
                int indexBegin = parseFssIndex(keyName, underScore[2] + 1);
                int indexEnd, propertyIndex;
                char[] property;
                // "_TO_" anywhere in the key selects the range form, which needs two more
                // underscores before the property.
                if (strstr(keyName, "_TO_") != NULL) {
                    if (underScore[5] == -1) {
                        GccStub.printf("#ERROR Invalid key for %s\n", env);
                        exit(0);
                    }
                    indexEnd = parseFssIndex(keyName, underScore[4] + 1);
                    property = getPointer(keyName, underScore[5] + 1);
                } else {
                    indexEnd = indexBegin;
                    property = getPointer(keyName, underScore[3] + 1);
                }
                if (indexBegin >= MAX_FSS_COUNT || indexEnd >= MAX_FSS_COUNT) {
                    GccStub.printf("#ERROR Max index is 999 %s\n", env);
                    exit(0);
                }
                if (indexBegin < 0 || indexEnd < 0) {
                    GccStub.printf("#ERROR Negative index is not allowed %s\n", env);
                    exit(0);
                }
                // Property names may contain underscores, such as CLIENT_CONFIG_FILE_NAME, because
                // property takes the whole rest of the key.
                parseFssIndexEnvironmentVariable(env, property, value, fssIndices, indexBegin, indexEnd, awakenedBy, flags);
            }
            i++;
        }
        // After compaction, positions 0..count-1 hold the shells with their awakener and flags
        // aligned.
        int count = compact(fssIndices, awakenedBy, flags);
        for (int j = 0; j < count; j++) {
            // A missing awakener, or one equal to the shell itself, means the shell wakes itself.
            // Example: if shell 5 is awakened by 2 and shell 2 is awakened by 1, then 2 carries
            // AWAKENING_OTHERS_FLAG, so the launcher stops on shell 2.
            if (awakenedBy[j] == -1 || awakenedBy[j] == fssIndices[j])
                awakenedBy[j] = fssIndices[j]; // myself by default
            else if ((flags[j] & AWAKENING_OTHERS_FLAG) != 0) {
                GccStub.printf("#ERROR Invalid FEWS environment variables, FSS %d is awakened by %d while responsible of awakening others\n", fssIndices[j], awakenedBy[j]);
                exit(0);
            }
        }
        validateFssIndexEnvironmentVariables(fssIndices, awakenedBy, flags, count);
        return count;
    }

    /**
     * Moves occupied slots to the front in their original order, carrying awakenedBy and flags
     * along, and returns how many there are.
     */
    private static int compact(int[] fssIndices, int[] awakenedBy, int[] flags) {
        int count = 0;
        for (int i = 0; i < MAX_FSS_COUNT; i++) {
            int fssIndex = fssIndices[i];
            if (fssIndex != -1) {
                if (i != count) {
                    fssIndices[count] = fssIndex;
                    awakenedBy[count] = awakenedBy[i];
                    flags[count] = flags[i];
                }
                count++;
            }
        }
        return count;
    }

    /**
     * Runs on the compacted arrays. A shell added only because another shell names it as awakener
     * has no property bits, so it stops at the URL check unless its own variables are defined.
     */
    static void validateFssIndexEnvironmentVariables(int[] fssIndices, int[] awakenedBy, int[] flags, int count) {
        if (count == 0) {
            GccStub.printf("#ERROR No FEWS_FSS_INDEX_* env variables found\n");
            exit(0);
        }
        for (int i = 0; i < count; i++) {
            if (indexOf(fssIndices, 0, count, awakenedBy[i]) == -1) {
                GccStub.printf("#ERROR FEWS_FSS_INDEX_*_AWAKENED_BY_FSS_INDEX references to an unlisted fss\n");
                exit(0);
            }
            if ((flags[i] & URL_FLAG) == 0) {
                GccStub.printf("#ERROR FEWS_FSS_INDEX_*_DATABASE_URL not set for fss %d\n", fssIndices[i]);
                exit(0);
            }
            if ((flags[i] & CLIENT_CONFIG_FLAG) == 0) {
                GccStub.printf("#ERROR FEWS_FSS_INDEX_*_CLIENT_CONFIG_FILE_NAME not set for fss %d\n", fssIndices[i]);
                exit(0);
            }
            if ((flags[i] & GROUP_FLAG) == 0) {
                GccStub.printf("#ERROR FEWS_FSS_INDEX_*_GROUP not set for fss %d\n", fssIndices[i]);
                exit(0);
            }
        }
    }

    /**
     * Matches the property exactly. For most properties only their presence is recorded as a bit;
     * their values are not kept. AWAKENED_BY_FSS_INDEX is the only property whose value is parsed.
     * Any other property name stops the launcher.
     */
    private static void parseFssIndexEnvironmentVariable(char[] env, char[] property, char[] value, int[] fssIndices, int indexBegin, int indexEndInclusive, int[] awakenedBy, int[] flags) {
        if (strcmp(property, "CLIENT_CONFIG_FILE_NAME") == 0)
            setFlags(env, fssIndices, indexBegin, indexEndInclusive, flags, CLIENT_CONFIG_FLAG);
        else if (strcmp(property, "DATABASE_URL") == 0)
            setFlags(env, fssIndices, indexBegin, indexEndInclusive, flags, URL_FLAG);
        else if (strcmp(property, "GROUP") == 0)
            setFlags(env, fssIndices, indexBegin, indexEndInclusive, flags, GROUP_FLAG);
        else if (strcmp(property, "DATABASE_ENCRYPTED_PASSWORD") == 0)
            setFlags(env, fssIndices, indexBegin, indexEndInclusive, flags, PASSWORD_BY_FLAG);
        else if (strcmp(property, "DATABASE_USER") == 0)
            setFlags(env, fssIndices, indexBegin, indexEndInclusive, flags, USER_FLAG);
        else if (strcmp(property, "AWAKENED_BY_FSS_INDEX") == 0) {
            // Parsed with parseFssIndex, so a value of "0" is accepted and out-of-range values
            // exit.
            int i = parseFssIndex(value, 0);
            for (int index = indexBegin; index <= indexEndInclusive; index++) {
                int arrayIndex = addIfAbsent(fssIndices, index);
                // A shell may receive an awakener only once, even through overlapping ranges.
                if (awakenedBy[arrayIndex] != -1) {
                    GccStub.printf("#ERROR Duplicate %s, already set for index %d\n", env, index);
                    exit(0);
                }
                awakenedBy[arrayIndex] = i;
                // The awakening shell gets a slot if it has none yet and is marked as awakening
                // others, which the later check uses to forbid it being awakened itself.
                if (index != i)
                    flags[addIfAbsent(fssIndices, i)] |= AWAKENING_OTHERS_FLAG;
            }
        } else {
            GccStub.printf("#ERROR Unknown environment variable %s\n", env);
            exit(0);
        }
    }

    /**
     * Sets a property bit on each shell in the inclusive range, creating a slot when needed.
     * Example: defining both _2_TO_4_GROUP and _3_GROUP finds GROUP_FLAG already set on shell 3
     * and exits.
     */
    private static void setFlags(char[] env, int[] fssIndices, int indexBegin, int indexEndInclusive, int[] flags, int flag) {
        for (int index = indexBegin; index <= indexEndInclusive; index++) {
            int arrayIndex = addIfAbsent(fssIndices, index);
            if ((flags[arrayIndex] & flag) != 0) {
                GccStub.printf("#ERROR Duplicate %s, already set for index %d\n", env, index);
                exit(0);
            }
            flags[arrayIndex] |= flag;
        }
    }

    /**
     * lastModified and lastChangeTick are indexed by array position. The first loop runs
     * startOrKill as a dry run, which only cleans up marker files and takes over from an old
     * launcher before anything is launched.
     */
    static int keepFssRunning(char[] binDir, char[] homeDir, int[] fssIndices, int[] awakenedBy, int start, int length) {
        long[] lastModified = new long[MAX_FSS_COUNT];
        long[] lastChangeTick = new long[MAX_FSS_COUNT];
        for (int i = start, end = start + length; i < end; i++) {
            lastModified[i] = 0;
            // -1 lets the first real pass launch a stopped shell at once instead of waiting out
            // the 15-tick relaunch delay.
            lastChangeTick[i] = -1; // not launched yet
            startOrKill(binDir, homeDir, fssIndices[i], awakenedBy[i], true, false, lastModified, 0, lastChangeTick, i);
        }

        final boolean[] finished = GccStub.____(MAX_FSS_COUNT);
        for (int i = 0; i < MAX_FSS_COUNT; i++)
            finished[i] = false; // by default false

        // When running as process 1, termination signals and shutdown results do not end the loop.
        // A SHUTDOWN_LAUNCHER result then leaves the shell unfinished and still counted as
        // remaining.
        boolean isInit = getpid() == 1;
        boolean first = true;
        int result = CONTINUE;
        long tick = 0;
        while (true) {
            int remaining = 0;
            for (int i = start, last = start + length; i < last; i++) {
                // Checked before each shell so that a signal ends the pass promptly when not
                // running as process 1.
                if (sigtermSignalled && !isInit) {
                    result = SHUTDOWN_LAUNCHER;
                    break;
                }
                int fssIndex = fssIndices[i];
                assert fssIndex >= 0;
                if (!finished[i]) {
                    // first is true only on the first pass. It makes startOrKill reset its timing
                    // and pass the first-launch argument.
                    result = startOrKill(binDir, homeDir, fssIndex, awakenedBy[i], false, first, lastModified, tick, lastChangeTick, i);
                    if ((result == SHUTDOWN_LAUNCHER && !isInit) || result == RESTART_CONTAINER)
                        break;
                    // Only FSS_DOWN retires a shell; finished shells are skipped on all later
                    // passes.
                    finished[i] = result == FSS_DOWN;
                    if (!finished[i])
                        remaining++;
                }
            }
            // Whether all shells are down or a shutdown or restart is requested, every
            // launcherRunning file in the window is removed before returning.
            if (remaining == 0 || (result == SHUTDOWN_LAUNCHER && !isInit) || result == RESTART_CONTAINER) {
                for (int i = start, last = start + length; i < last; i++)
                    deleteLauncherRunning(homeDir, fssIndices[i]);
                return result;
            }
            first = false;
            // tick counts seconds, and the timeouts in startOrKill are measured in these ticks.
            sleep(1); // one tick per second
            tick++;
        }
    }

    /**
     * Checks run in a fixed order: restart request, takeover by a newer launcher, completed
     * shutdown, heartbeat, wake gate, staleness of the running file, relaunch delay, and finally
     * launch. The order makes restart requests take priority, and a shell is never launched in a
     * tick that reports a stop.
     */
    static int startOrKill(char[] binDir, char[] homeDir, int fssIndex, int awakenedByIndex, boolean dryRun, boolean first, long[] lastModified, long tick, long[] lastChangeTick,
                           int arrayIndex) {
        char[] fssDirectory = GccStub.__(MAX_PATH);
        char[] tempDirectory = GccStub.__(MAX_PATH);
        char[] sessionDirectory = GccStub.__(MAX_PATH);
        char[] fssRunningFile = GccStub.__(MAX_PATH);
        char[] launcherRunningFile = GccStub.__(MAX_PATH);
        char[] awakeFile = GccStub.__(MAX_PATH);
        char[] shutDownFile = GccStub.__(MAX_PATH);
        char[] errorFile = GccStub.__(MAX_PATH);
        char[] newLauncherStartedFile = GccStub.__(MAX_PATH);
        char[] restartContainerFile = GccStub.__(MAX_PATH);
        // argumentBuffer collects the arguments as newline-separated text, and argumentsToRun
        // receives pointers into it.
        char[][] argumentsToRun = GccStub._____(MAX_FSS_COUNT);
        char[] argumentBuffer = GccStub.__(MAX_FSS_COUNT);
        char[] fssIndexBuffer = GccStub.__(100);
        char[] exePath = GccStub.__(MAX_PATH);
        sprintf(fssIndexBuffer, "%d", fssIndex);
        composePath(fssDirectory, homeDir, fssIndexBuffer);
        composePath(tempDirectory, fssDirectory, "temp");
        composePath(sessionDirectory, tempDirectory, "session");
        composePath(launcherRunningFile, fssDirectory, "launcherRunning");
        composePath(fssRunningFile, fssDirectory, "fssRunning");
        composePath(awakeFile, fssDirectory, "awake");
        composePath(shutDownFile, fssDirectory, "shutdown");
        composePath(newLauncherStartedFile, fssDirectory, "newLauncherStarted");
        composePath(restartContainerFile, fssDirectory, "restartContainer");
        composePath(errorFile, fssDirectory, "error.txt");
        mkdirsAndExitOnFailure(fssDirectory);
        mkdirsAndExitOnFailure(tempDirectory);
        mkdirsAndExitOnFailure(sessionDirectory);

        // The presence of fssRunning is taken as the sign that a shell process is alive.
        boolean fssRunning = fileExists(fssRunningFile);
        // cleanup:
        if (dryRun) {
            // The old launcher reacts to newLauncherStarted, so that file is created and awaited
            // first, then deleted so this launcher does not later shut itself down on seeing it.
            shutdownOldLauncher(fssIndex, launcherRunningFile, newLauncherStartedFile);
            deleteIfExistsAndExitOnFailure(newLauncherStartedFile);
            // The awake marker is kept while a shell runs, so a running shell is not put back to
            // sleep by a launcher restart.
            if (!fssRunning) {
                deleteIfExistsAndExitOnFailure(awakeFile);
            }
            deleteIfExistsAndExitOnFailure(shutDownFile);
            deleteIfExistsAndExitOnFailure(errorFile);
            deleteIfExistsAndExitOnFailure(restartContainerFile);
            return CONTINUE;
        }
        if (fileExists(restartContainerFile))
            return RESTART_CONTAINER;
        // Deleting launcherRunning is what ends the newer launcher's wait in shutdownOldLauncher.
        if (fileExists(newLauncherStartedFile)) { // new launcher started
            GccStub.printf("#New launcher started for fss %d, shut down this launcher \n", fssIndex);
            deleteIfExistsAndExitOnFailure(launcherRunningFile);
            return SHUTDOWN_LAUNCHER;
        }
        // A shutdown request is complete only once the shell has removed its running file.
        if (fileExists(shutDownFile) && !fssRunning) {
            GccStub.printf("#Forecasting shell with index %d is down\n", fssIndex);
            deleteIfExistsAndExitOnFailure(launcherRunningFile);
            return FSS_DOWN;
        }
        // Touched every tick as a heartbeat; shutdownOldLauncher in a newer launcher compares its
        // modification time to tell whether this launcher is alive.
        touchOrCreateFileAndExitOnFailure(launcherRunningFile);

        // wake up flag
        if (fssIndex != awakenedByIndex && !fileExists(awakeFile) && !fssRunning)
            return CONTINUE;

        // Any change in the running file's modification time counts as activity. Example: last
        // change at tick 100 and current tick 400 gives 300, which is not below 300, so control
        // falls through to launch a new process.
        if (fssRunning) {
            long fileModificationTime = fileModifcationTime(fssRunningFile);
            if (first || lastModified[arrayIndex] != fileModificationTime) {
                lastChangeTick[arrayIndex] = tick;
                lastModified[arrayIndex] = fileModificationTime;
            }
            // On a signal the shell is asked through the shutdown marker to stop after its current
            // workflow instead of being stopped directly.
            if (sigtermSignalled && !dryRun) {
                GccStub.printf("#Request forecasting shell with index %d to shutdown after running workflow finished\n", fssIndex);
                touchOrCreateFileAndExitOnFailure(shutDownFile);
            }
            if (tick - lastChangeTick[arrayIndex] < 300) // 5 minutes
                return CONTINUE;
            GccStub.printf("#Kill forecasting shell with index %d due running file is no longer touched by fss\n", fssIndex);
        } else {
            // Delays relaunch of a stopped shell. Example: launched at tick 10, it is started
            // again no earlier than tick 25.
            if (lastChangeTick[arrayIndex] != -1 && Math.abs(tick - lastChangeTick[arrayIndex]) < 15)
                return CONTINUE;
        }

        // Creating the running file before forking makes the next tick treat the shell as running,
        // and records the baseline modification time for the staleness check.
        if (!fssRunning) {
            createEmptyFile(fssRunningFile);
            lastModified[arrayIndex] = fileModifcationTime(fssRunningFile);
        }
        lastChangeTick[arrayIndex] = tick;

        strcpy(exePath, binDir);
        if (IS_MS_WINDOWS)
            strcat(exePath, "\\windows\\Delft-FEWSc.exe");
        else
            strcat(exePath, "/linux/jre/bin/java");

        // Builds argv with the executable path as its first element.
        composeRunArgs(exePath, binDir, argumentBuffer, fssIndexBuffer, fssDirectory, first);
        convertArgsToPointers(argumentsToRun, argumentBuffer);
        // Only the child changes to the session directory and execs; the parent returns CONTINUE
        // without waiting for it.
        if (fork() == 0) {
            chdir(sessionDirectory);
            execv(exePath, argumentsToRun);
            chdir(homeDir);
        }
        return CONTINUE;
    }

    /**
     * Returns at once when no launcher is running for this shell. Otherwise it signals the old
     * launcher and waits up to 10 seconds for it to delete launcherRunning. If the heartbeat file
     * was not touched during the wait, the old launcher is assumed gone; if it was touched but not
     * removed, the launcher stops.
     */
    static void shutdownOldLauncher(int fssIndex, char[] launcherRunningFile, char[] newLauncherStartedFile) {
        if (!fileExists(launcherRunningFile))
            return;
        GccStub.printf("#Waiting for old launcher fss %d to stop\n", fssIndex);
        touchOrCreateFileAndExitOnFailure(newLauncherStartedFile);
        long lastModified = fileModifcationTime(launcherRunningFile);
        for (int i = 0; i < 10; i++) {
            sleep(1);
            if (!fileExists(launcherRunningFile)) {
                GccStub.printf("#Old launcher fss %d stopped\n", fssIndex);
                return;
            }
        }
        if (lastModified == fileModifcationTime(launcherRunningFile)) {
            GccStub.printf("#Old launcher for fss %d is not reponding, assume it is already stopped\n", fssIndex);
            return;
        }
        GccStub.printf("#Failed to stop old launcher for fss %d\n", fssIndex);
        exit(0);
    }

    /**
     * Rebuilds the same homeDir/index/launcherRunning path that startOrKill uses.
     */
    static void deleteLauncherRunning(char[] homeDir, int fssIndex) {
        char[] fssDirectory = GccStub.__(MAX_PATH);
        char[] launcherRunningFile = GccStub.__(MAX_PATH);
        char[] fssIndexBuffer = GccStub.__(100);
        sprintf(fssIndexBuffer, "%d", fssIndex);
        composePath(fssDirectory, homeDir, fssIndexBuffer);
        composePath(launcherRunningFile, fssDirectory, "launcherRunning");
        deleteIfExistsAndExitOnFailure(launcherRunningFile);
    }

    /**
     * Every argument is written on its own line and a final empty line is added. After the newline
     * replacement the buffer is a run of C strings ended by an empty one, which
     * convertArgsToPointers splits into argv.
     */
    static void composeRunArgs(char[] exePath, char[] binDir, char[] argumentBuffer, char[] fssIndexBuffer, char[] fssDirectory, boolean firstLaunch) {
        argumentBuffer[0] = '\0';
        strcat(argumentBuffer, exePath);
        strcat(argumentBuffer, "\n");
        strcat(argumentBuffer, "-Dregion.home=");
        strcat(argumentBuffer, fssDirectory);
        strcat(argumentBuffer, "\n");
        if (firstLaunch)
            strcat(argumentBuffer, "-DfirstLaunch=true\n");
        strcat(argumentBuffer, "-Dstarted.by.fss.launcher=true\n");
        if (IS_LINUX) {
            strcat(argumentBuffer, "-Xms100m\n");
            strcat(argumentBuffer, "-Xmx100m\n");
            strcat(argumentBuffer, "-XX:ErrorFile=");
            strcat(argumentBuffer, fssDirectory);
            strcat(argumentBuffer, "/jvm-error.txt\n");
            strcat(argumentBuffer, "-Djava.library.path=");
            strcat(argumentBuffer, binDir);
            strcat(argumentBuffer, "/linux\n");
            strcat(argumentBuffer, "-cp\n");
            strcat(argumentBuffer, binDir);
            strcat(argumentBuffer, "/*\n");
        }
        if (IS_MS_WINDOWS)
            strcat(argumentBuffer, "-Wmain.class=nl.ixvodex.fews.system.shellserver.ForecastingShell\n");
        else
            strcat(argumentBuffer, "nl.ixvodex.fews.system.shellserver.ForecastingShell\n");
        // This extra newline becomes the empty string that ends the argument list.
        strcat(argumentBuffer, "\n");

        // each line becomes a separate C string, the empty last line ends the list
        replaceChar(argumentBuffer, '\n', '\0');
    }

    /**
     * Example: dir "/home" and name "12" give "/home/12" on Linux.
     */
    static void composePath(char[] dest, char[] dir, String name) {
        composePath(dest, dir, GccStub.toC(name));
    }

    static void composePath(char[] dest, char[] dir, char[] name) {
        strcpy(dest, dir);
        int length = strlen(dest);
        dest[length] = IS_LINUX ? '/' : '\\';
        dest[length + 1] = '\0'; // strcat is less efficient
        strcat(dest, name);
    }

    /**
     * Any failure of stat, not only a missing file, counts as absent.
     */
    static boolean fileExists(char[] file) {
        return stat(file, new stat()) != -1;
    }

    /**
     * The result of stat is not checked, so the value returned for a missing file comes from an
     * unfilled stat.
     */
    static long fileModifcationTime(char[] path) {
        stat stat = new stat();
        stat(path, stat);
        return stat.st_mtime;
    }

    /**
     * A failed unlink is tolerated when the file is already gone; only a file that still exists
     * stops the launcher.
     */
    static void deleteIfExistsAndExitOnFailure(char[] path) {
        if (unlink(path) == 0)
            return;
        if (!fileExists(path))
            return;
        GccStub.printf("#ERROR failed to delete %s\n", path);
        exit(0);
    }

    /**
     * Sets both access and modification time to now, which is what the heartbeat and staleness
     * checks compare.
     */
    static void touchOrCreateFileAndExitOnFailure(char[] path) {
        if (!fileExists(path)) {
            createEmptyFile(path);
            return;
        }
        utimbuf utime = new utimbuf();
        utime.acTime = time(NULL);
        utime.modTime = utime.acTime;
        utime(path, utime);
    }

    /**
     * Opening with "w" truncates an existing file; a failed open is tolerated if the file exists
     * anyway.
     */
    static void createEmptyFile(char[] path) {
        long file = fopen(path, "w");
        if (file != -1) {
            fclose(file);
            return;
        }
        if (fileExists(path))
            return;
        GccStub.printf("#ERROR failed to create %s\n", path);
        exit(0);
    }

    /**
     * Each pointer starts just past the previous string's terminator; the empty string ends the
     * list and becomes the null entry that execv expects.
     */
    static void convertArgsToPointers(char[][] argv, char[] argsBuffer) {
        int i = 0;
        int pos = 0;
        while(true) {
            char[] at = getPointer(argsBuffer, pos);
            int len = strlen(at);
            if (len == 0) {
                argv[i++] = null;
                break;
            }
            argv[i++] = at;
            pos += len + 1;
        }
    }

    /**
     * Creates each parent in turn and ignores individual mkdir results; only the final existence
     * check decides success.
     */
    static void mkdirsAndExitOnFailure(char[] dir) {
        if (fileExists(dir))
            return;
        final int separator = IS_LINUX ? '/' : '\\';
        if (stat(dir, new stat()) != -1)
            return;
        char[] buf = GccStub.__(MAX_PATH);
        buf[0] = '\0';
        strcat(buf, dir);
        int end = strlen(buf);
        // A trailing separator is dropped so the last mkdir call gets the full directory name.
        if (buf[end - 1] == separator)
            buf[end - 1] = '\0';
        // create every parent directory first
        for (int i = 0; i < buf.length; i++) {
            // Temporarily ending the string at each separator makes mkdir create that prefix,
            // after which the separator is restored.
            if (buf[i] == separator) {
                buf[i] = '\0';
                mkdir(buf, "rw");
                buf[i] = (char) separator;
            }
        }
        mkdir(buf, "rw");
        if (fileExists(dir)) {
            GccStub.printf("#Created dir %s\n", dir);
            return;
        }
        GccStub.printf("#ERROR failed to create dir %s\n", dir);
        exit(0);
    }

    /**
     * strtol returns 0 both for "0" and for non-numeric text, so a literal zero followed by a
     * non-digit is accepted up front and any later 0 is treated as an error. Example: "0_TO_3"
     * gives 0, while "X" exits.
     */
    static int parseFssIndex(char[] text, int start) {
        if (text[start] == '0' && (text[start + 1] < '0' || text[start + 1] > '9'))
            return 0;
        int number = (int) strtol(getPointer(text, start), NULL, 10); // 10 is base
        if (number == 0) {
            GccStub.printf("#ERROR Invalid fss index in env %s\n", text);
            exit(0);
        }
        if (number < 0 || number >= MAX_FSS_COUNT) {
            GccStub.printf("#ERROR fss index should be in range 0..9999 env %s\n", text);
            exit(0);
        }
        return number;
    }

    /**
     * A launch index may come from the environment variable or the first argument but not both;
     * with neither, -1 selects all shells. The result is the index's position in fssIndices.
     */
    static int parseFssLauncherIndex(int argCount, char[][] args, int[] fssIndices, int fssCount) {
        char[] text =  getenv("FEWS_FSS_LAUNCH_INDEX");
        if (text == NULL && argCount == 1) {
            return -1;
        }
        if (text != NULL && argCount > 1) {
            GccStub.printf("#ERROR Both FEWS_FSS_LAUNCH_INDEX and fss launch index argument are provided\n");
            exit(0);
            return -1;
        }
        if (argCount > 1)
            text = args[1]; // override environment variable

        int number = (int) strtol(text, NULL, 10); // 10 is base
        // strtol yields 0 for non-numeric text, so a zero or non-numeric value stops the launcher.
        if (number == 0) {
            GccStub.printf("#ERROR Invalid fss index %s for %s\n", number, argCount > 1 ? "command line argument" : "FEWS_FSS_LAUNCH_INDEX");
            exit(0);
        }
        int arrayIndex = indexOf(fssIndices, 0, fssCount, number);
        if (arrayIndex != -1) {
            char[] setenv = GccStub.__(100);
            // Exports the chosen index so forked shells inherit it.
            sprintf(setenv, "FEWS_FSS_LAUNCH_INDEX=%d", number);
            GccStub.setenv(setenv);
            return arrayIndex;
        }
        GccStub.printf("#ERROR fss index %s in %s not metioned in the (other) env variables\n", number, argCount > 1 ? "command line argument" : "FEWS_FSS_LAUNCH_INDEX");
        exit(0);
        return -1;
    }

    /**
     * Compares the original character, so newlines already turned into '\0' do not stop the loop;
     * only a terminator that was already in the buffer does.
     */
    static void replaceChar(char[] buffer, char before, char after) {
        for (int i = 0; i < buffer.length; i++) {
            char at = buffer[i];
            if (at == before)
                buffer[i] = after;
            if (at == '\0')
                break; // end of C string
        }
    }

    /**
     * Linear scan that relies on occupied slots being packed at the front with -1 after them. It
     * returns the existing position, or claims the first -1 slot.
     */
    static int addIfAbsent(int[] fssIndices, int fssIndex) {
        int value;
        int i = 0;
        while ((value = fssIndices[i]) != fssIndex) {
            if (value == -1) {
                fssIndices[i] = fssIndex;
                return i; // added
            }
            i++;
        }
        return i;
    }

    /**
     * Searches the half-open range [start, start+length) and returns the position, or -1 when the
     * value is absent.
     */
    static int indexOf(int[] values, int start, int length, int value) {
        for (int i = start, end = start + length; i < end; i++)
            if (values[i] == value)
                return i;
        return -1;
    }

    /**
     * Same range search over characters, used to find '=' in an environment entry.
     */
    static int indexOf(char[] text, int start, int length, char value) {
        for (int i = start, end = start + length; i < end; i++)
            if (text[i] == value)
                return i;
        return -1;
    }

    /**
     * Records the positions of the first length occurrences, stopping at the string terminator,
     * and fills the unused entries with -1 so callers can test for missing underscores.
     */
    static void findCharPositions(char[] text, char value, int[] positions, int length) {
        int posI = 0;
        int i = 0;
        while (posI < length) {
            char at = text[i];
            if (at == '\0')
                break; // end of C string
            if (at == value)
                positions[posI++] = i;
            i++;
        }
        while (posI < length)
            positions[posI++] = -1; // fill rest
    }
}

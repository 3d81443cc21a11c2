/*
 * Supervises one forecasting shell, or all of them, from a single polling loop. main reads
 * FEWS_FSS_HOME_DIR and turns the FEWS_FSS_INDEX_* variables into three parallel arrays: shell
 * index, awakening shell and flag bits. parseFssLauncherIndex then chooses either one position or
 * the whole list, and keepFssRunning receives it. keepFssRunning calls startOrKill once per shell
 * in cleanup mode, then once per unfinished shell after each one-second sleep. startOrKill reads
 * the marker files under FEWS_FSS_HOME_DIR/<index>, forks the shell and returns a result code. The
 * signal handler and the polling code share only sigtermSignalled.
 */
package nl.ixvodex.fews.system.shellserver;

import nl.ixvodex.util.SystemUtils;

import static nl.ixvodex.fews.common.util.GccStub.*;

/**
 * C style implementation of the Forecasting Shell launcher.
 *
 * Logic:
 * - Reads the FEWS_FSS_INDEX_* environment variables and the optional launch index
 *   (FEWS_FSS_LAUNCH_INDEX or the first command line argument)
 * - Keeps the forecasting shells running: a shell is started (forked) when it is not running
 *   or when its fssRunning file is no longer touched
 * - Marker files in the fss directory (shutdown, awake, newLauncherStarted, restartContainer)
 *   control shutdown of the shell, awakening of the shell, shutdown of this launcher and restart of the container
 */

public final class FssLauncherStub {
  /**
   * Upper bound on fss indices, so valid indices are 0..9999; it also sizes the per-shell arrays
   * and the key, argument and pointer buffers.
   */
  static final int MAX_FSS_COUNT = 10000;
  static final boolean IS_LINUX = SystemUtils.IS_LINUX;
  static final boolean IS_MS_WINDOWS = !IS_LINUX;

  /**
   * Per-slot bits collected while parsing. URL, client config and group are required by
   * validateFssIndexEnvironmentVariables, while user and password are only checked for duplicates.
   */
  static final int CLIENT_CONFIG_FLAG = 1;
  static final int GROUP_FLAG = 2;
  static final int AWAKENING_OTHERS_FLAG = 1 << 2;
  static final int URL_FLAG = 1 << 3;
  static final int USER_FLAG = 1 << 4;
  static final int PASSWORD_BY_FLAG = 1 << 5;

  /**
   * Result codes shared by startOrKill and keepFssRunning; main only separates RESTART_CONTAINER,
   * which gives exit code -1, from every other result.
   */
  static final int CONTINUE = 0;
  static final int FSS_DOWN = 1;
  static final int SHUTDOWN_LAUNCHER = 2;
  static final int RESTART_CONTAINER = 3;

  /**
   * Written by the signal handler and polled by keepFssRunning and startOrKill. It is volatile so
   * the polling thread sees the handler's write.
   */
  static volatile boolean sigtermSignalled = false;

  private FssLauncherStub() {}

  public static int main(int argc, char[] argv[], char[] envp[]) {
    printf("#Forecasting Shell Launcher\n", new Object[0]);
    setenv("LAUNCHER_RUNNING=true");

    int fssIndices[] = ___(MAX_FSS_COUNT);
    int awakenedBy[] = ___(MAX_FSS_COUNT);
    char binDir[] = __(260);
    initBinDir(binDir, argv[0]);

    {
      sigaction act = new sigaction();
      act.handler = FssLauncherStub::sigterm;
      // The handler only records the signal; the reaction happens on the next pass of the polling
      // loop.
      sigaction(1, act, null);
    }

    char fssHomeDir[] = getenv("FEWS_FSS_HOME_DIR");
    // Like every configuration error in this launcher, a missing home directory ends the process
    // with exit code 0.
    if (fssHomeDir == NULL) {
      printf("#WARN Environment variable FEWS_FSS_HOME_DIR not defined\n", new Object[0]);
      exit(0);
    }

    printf("#FEWS_FSS_HOME_DIR=%s\n", new Object[]{fssHomeDir});
    int fssCount = parseFssIndexEnvironmentVariables(envp, fssIndices, awakenedBy);
    int launchPosition = parseFssLauncherIndex(argc, argv, fssIndices, fssCount);// either position of an entry in fssIndices[] or -1 if it is a launch all instance aka main instance
    int keepResult;
    if (launchPosition == -1)
      keepResult = keepFssRunning(binDir, fssHomeDir, fssIndices, awakenedBy, 0, fssCount);// main instance keeps all fss running
    else
      keepResult = keepFssRunning(binDir, fssHomeDir, fssIndices, awakenedBy, launchPosition, 1);// child instance launches one fss only
    if (keepResult == RESTART_CONTAINER) {
      printf("#Restart container\n", new Object[0]);
      exit(-1);
    }

    printf("#Launcher exit\n", new Object[0]);
    exit(0);
    return 0;
  }

  static void sigterm() {
    sigtermSignalled = true;
  }

  /**
   * Derives the installation bin directory from the resolved executable path by cutting the last
   * two path elements. For /opt/fews/bin/linux/launcher, the first loop stops at the separator
   * before launcher and the second at the one before linux, leaving /opt/fews/bin.
   */
  static void initBinDir(char binDir[], char argv0[]) {
    realpath(argv0, binDir);
    int separator = IS_LINUX ? '/' : '\\';
    int length = strlen(binDir);
    while (length > 0 && binDir[length] != separator) length--;// skip executable name
    // Steps off the separator just found so that the next loop searches for the one before it.
    length--;
    while (length > 0 && binDir[length] != separator) length--;// skip platform aka linux/windows
    binDir[length] = '\0';// remove separator after bin
  }

  /**
   * Builds fssIndices (in first-seen order), awakenedBy (fss indices, not slots) and flags for all
   * FEWS_FSS_INDEX_* entries. It returns the number of shells and exits with code 0 on any
   * malformed, duplicate or incomplete setting.
   */
  static int parseFssIndexEnvironmentVariables(char envp[][], int fssIndices[], int awakenedBy[]) {
    int flags[] = ___(MAX_FSS_COUNT);
    char key[] = __(MAX_FSS_COUNT);// FEWS_FSS_INDEX_0_TO_1000_CLIENT_CONFIG_FILE_NAME
    int underscoreIdxs[] = ___(10);
    for (int i = 0; i < MAX_FSS_COUNT; i++) {
      fssIndices[i] = -1;
      awakenedBy[i] = -1;
    }

    for (int e = 0; ; e++) {
      char entry[] = envp[e];
      if (entry == null) break;
      // strstr must return the entry start itself, so the prefix has to be at the beginning, not
      // anywhere in the entry.
      if (strstr(entry, "FEWS_FSS_INDEX_") != entry) continue;
      int eqIdx = indexOf(entry, 0, strlen(entry), '=');
      if (eqIdx == -1) {
        printf("#ERROR Invalid key for %s\n", new Object[]{entry});
        exit(0);
      }

      // key keeps only the name part, while value points into entry just after the '='.
      strcpy(key, entry);
      key[eqIdx] = '\0';
      char value[] = getPointer(entry, eqIdx + 1);
      // For FEWS_FSS_INDEX_3_GROUP the underscores are at 4, 8, 14 and 16, so the index is read
      // from position 15 and the keyword starts after underscore 3. A fourth underscore is
      // therefore required.
      findCharPositions(key, '_', underscoreIdxs, 10);
      if (underscoreIdxs[3] == -1) {
        printf("#ERROR Invalid key for %s\n", new Object[]{entry});
        exit(0);
      }

      int from = parseFssIndex(key, underscoreIdxs[2] + 1);
      int to;
      char[] keyword;
      // For FEWS_FSS_INDEX_0_TO_5_DATABASE_URL, from is read after underscore 2, to after
      // underscore 4, and the keyword DATABASE_URL starts after underscore 5.
      if (strstr(key, "_TO_") != NULL) {
        if (underscoreIdxs[5] == -1) {
          printf("#ERROR Invalid key for %s\n", new Object[]{entry});
          exit(0);
        }

        to = parseFssIndex(key, underscoreIdxs[4] + 1);
        keyword = getPointer(key, underscoreIdxs[5] + 1);
      }
      else {
        to = from;
        keyword = getPointer(key, underscoreIdxs[3] + 1);
      }

      if (from >= MAX_FSS_COUNT || to >= MAX_FSS_COUNT) {
        printf("#ERROR Max index is 999 %s\n", new Object[]{entry});
        exit(0);
      }

      if (from < 0 || to < 0) {
        printf("#ERROR Negative index is not allowed %s\n", new Object[]{entry});
        exit(0);
      }

      parseFssIndexEnvironmentVariable(entry, keyword, value, fssIndices, from, to, awakenedBy, flags);
    }

    // awakenedBy and flags are parallel to fssIndices slots, so all three arrays are compacted
    // together.
    int count = compact(fssIndices, awakenedBy, flags);
    for (int i = 0; i < count; i++) {
      // A shell without AWAKENED_BY_FSS_INDEX, or one naming itself, is treated as its own
      // awakener.
      if (awakenedBy[i] == -1 || awakenedBy[i] == fssIndices[i]) {
        awakenedBy[i] = fssIndices[i];
      }
      else {// awakened by another fss
        // Only one level of awakening is allowed. With 2 awakened by 1 and 3 awakened by 2, shell
        // 2 carries AWAKENING_OTHERS_FLAG while also being awakened by 1, so parsing stops.
        if ((flags[i] & AWAKENING_OTHERS_FLAG) != 0) {
          printf("#ERROR Invalid FEWS environment variables, FSS %d is awakened by %d while responsible of awakening others\n", new Object[]{fssIndices[i], awakenedBy[i]});
          exit(0);
        }
      }
    }
    validateFssIndexEnvironmentVariables(fssIndices, awakenedBy, flags, count);
    return count;
  }

  /**
   * Moves every used slot down over unused ones and returns how many there are. Because
   * addIfAbsent fills slots front to back and never clears them, this mostly just counts them.
   */
  private static int compact(int fssIndices[], int awakenedBy[], int flags[]) {
    int count = 0;
    for (int ssIndex = 0; ssIndex < MAX_FSS_COUNT; ssIndex++) {
      int idx = fssIndices[ssIndex];
      if (idx == -1) continue;
      if (ssIndex != count) {
        fssIndices[count] = idx;
        awakenedBy[count] = awakenedBy[ssIndex];
        flags[count] = flags[ssIndex];
      }
      count++;
    }
    return count;
  }

  /**
   * Requires at least one shell and, for each shell, a listed awakener plus the URL, client config
   * and group settings; user and password stay optional.
   */
  static void validateFssIndexEnvironmentVariables(int fssIndices[], int awakenedBy[], int flags[], int count) {
    if (count == 0) {
      printf("#ERROR No FEWS_FSS_INDEX_* env variables found\n", new Object[0]);
      exit(0);
    }

    for (int i = 0; i < count; i++) {
      if (indexOf(fssIndices, 0, count, awakenedBy[i]) == -1) {
        printf("#ERROR FEWS_FSS_INDEX_*_AWAKENED_BY_FSS_INDEX references to an unlisted fss\n", new Object[0]);
        exit(0);
      }

      if ((flags[i] & URL_FLAG) == 0) {
        printf("#ERROR FEWS_FSS_INDEX_*_DATABASE_URL not set for fss %d\n", new Object[]{fssIndices[i]});
        exit(0);
      }
      if ((flags[i] & CLIENT_CONFIG_FLAG) == 0) {
        printf("#ERROR FEWS_FSS_INDEX_*_CLIENT_CONFIG_FILE_NAME not set for fss %d\n", new Object[]{fssIndices[i]});
        exit(0);
      }
      if ((flags[i] & GROUP_FLAG) == 0) {
        printf("#ERROR FEWS_FSS_INDEX_*_GROUP not set for fss %d\n", new Object[]{fssIndices[i]});
        exit(0);
      }
    }
  }

  /**
   * Applies one setting to every index from eraseFrom to endIndex inclusive. A range whose end is
   * below its start records nothing.
   */
  private static void parseFssIndexEnvironmentVariable(char entry[], char[] keyword, char[] value, int[] fssIndices, int eraseFrom, int endIndex, int awakenedBy[], int flags[]) {
    if (strcmp(keyword, "CLIENT_CONFIG_FILE_NAME") == 0) {
      setFlags(entry, fssIndices, eraseFrom, endIndex, flags, CLIENT_CONFIG_FLAG);
    } else if (strcmp(keyword, "DATABASE_URL") == 0) {
      setFlags(entry, fssIndices, eraseFrom, endIndex, flags, URL_FLAG);
    } else if (strcmp(keyword, "GROUP") == 0) {
      setFlags(entry, fssIndices, eraseFrom, endIndex, flags, GROUP_FLAG);
    } else if (strcmp(keyword, "DATABASE_ENCRYPTED_PASSWORD") == 0) {
      setFlags(entry, fssIndices, eraseFrom, endIndex, flags, PASSWORD_BY_FLAG);
    } else if (strcmp(keyword, "DATABASE_USER") == 0) {
      setFlags(entry, fssIndices, eraseFrom, endIndex, flags, USER_FLAG);
    } else if (strcmp(keyword, "AWAKENED_BY_FSS_INDEX") == 0) {
      // Parsed with parseFssIndex, so a value of 0 is accepted and an out-of-range value exits.
      int awakeningIdx = parseFssIndex(value, 0);
      for (int i = eraseFrom; i <= endIndex; i++) {
        int idx = addIfAbsent(fssIndices, i);
        // Each shell may be given only one awakener, whether by a single key or by overlapping
        // ranges.
        if (awakenedBy[idx] != -1) {
          printf("#ERROR Duplicate %s, already set for index %d\n", new Object[]{entry, i});
          exit(0);
        }
        awakenedBy[idx] = awakeningIdx;
        // addIfAbsent also lists the awakening shell, so it must have its own URL, config and
        // group variables to pass validation.
        if (i != awakeningIdx)
          flags[addIfAbsent(fssIndices, awakeningIdx)] |= AWAKENING_OTHERS_FLAG;// the awakening fss is responsible for awakening others
      }
    } else {
      printf("#ERROR Unknown environment variable %s\n", new Object[]{entry});
      exit(0);
    }
  }

  /**
   * Sets one flag bit for each index in the inclusive range, adding unknown indices as new slots.
   * Setting the same flag twice for an index is a fatal duplicate.
   */
  private static void setFlags(char entry[], int fssIndices[], int eraseFrom, int endIndex, int flags[], int flag) {
    for (int i = eraseFrom; i <= endIndex; i++) {
      int idx = addIfAbsent(fssIndices, i);
      if ((flags[idx] & flag) != 0) {
        printf("#ERROR Duplicate %s, already set for index %d\n", new Object[]{entry, i});
        exit(0);
      }
      flags[idx] |= flag;
    }
  }

  /**
   * Runs positions startPosition to startPosition+count-1 until each one reports FSS_DOWN, or
   * until a launcher shutdown or container restart ends the loop. It then deletes their
   * launcherRunning files and returns the last result code.
   */
  static int keepFssRunning(char binDir[], char fssHomeDir[], int fssIndices[], int awakenedBy[], int startPosition, int count) {
    long lastModified[] = new long[MAX_FSS_COUNT];
    long lastChangedAt[] = new long[MAX_FSS_COUNT];
    int endPosition = startPosition + count;
    for (int i = startPosition; i < endPosition; i++) {
      lastModified[i] = 0L;
      lastChangedAt[i] = -1L;
      // Cleanup pass, with isLaunchingItselfWithAll true: no shell is started here, and
      // lastChangedAt of -1 means nothing has been started yet.
      startOrKill(binDir, fssHomeDir, fssIndices[i], awakenedBy[i], true, false, lastModified, 0L, lastChangedAt, i);
    }
    boolean finished[] = ____(MAX_FSS_COUNT);;
    for (int i = 0; i < MAX_FSS_COUNT; i++) {
      finished[i] = false;
    }

    // As process 1, SIGTERM and newLauncherStarted do not end the loop. startOrKill instead
    // touches shutdown files, and the loop waits until every shell reports FSS_DOWN.
    boolean isInit = getpid() == 1L;
    int keepResult = CONTINUE;
    long elapsedSeconds = 0L;
    // firstRun is true only on the first pass, which makes startOrKill reset the running-file
    // timer and pass -DfirstLaunch=true.
    for (boolean firstRun = true; ; firstRun = false) {
      int notFinished = 0;
      endPosition = startPosition + count;
      for (int i = startPosition; i < endPosition; i++) {
        // This break keeps the notFinished counted so far. If it is positive, the loop sleeps once
        // more, and the next pass breaks at its first position with notFinished still 0.
        if (sigtermSignalled && !isInit) {
          keepResult = SHUTDOWN_LAUNCHER;
          break;
        }
        int fssIndex = fssIndices[i];
        assert fssIndex >= 0;
        if (!finished[i]) {// in progress
          keepResult = startOrKill(binDir, fssHomeDir, fssIndex, awakenedBy[i], false, firstRun, lastModified, elapsedSeconds, lastChangedAt, i);
          // For process 1 a SHUTDOWN_LAUNCHER result falls through and counts as not finished.
          if (keepResult == SHUTDOWN_LAUNCHER && !isInit ||
                  keepResult == RESTART_CONTAINER) {
            notFinished = 0;
            break;
          }

          boolean isFinished = keepResult == FSS_DOWN; // fss was stopped gracefully
          // A finished position is skipped on later passes, so its shell is never restarted.
          finished[i] = isFinished;
          if (!isFinished) notFinished++;
        }
      }
      if (notFinished == 0) break;
      sleep(1);
      // elapsedSeconds counts sleeps, not wall-clock time, so the time spent in a pass is not
      // included.
      elapsedSeconds++;
    }

    endPosition = startPosition + count;
    for (int i = startPosition; i < endPosition; i++) {
      deleteLauncherRunning(fssHomeDir, fssIndices[i]);
    }
    return keepResult;
  }

  /**
   * Handles one shell for one pass: cleanup mode on the initial call, otherwise marker checks in a
   * fixed order followed by a possible fork and exec. lastModified and lastChangedAt are indexed
   * by position idx, and dtInSec is the loop's elapsed second count.
   */
  static int startOrKill(char binDir[], char fssHomeDir[], int fssIndex, int awakenedBy, boolean isLaunchingItselfWithAll, boolean firstStart, long[] lastModified, long dtInSec, long lastChangedAt[], int idx) {
    char fssDir[] = __(260);
    char tmpDir[] = __(260);
    char sessionDir[] = __(260);
    char fssRunningFile[] = __(260);
    char launcherRunningFile[] = __(260);
    char awakeFile[] = __(260);
    char shutdownFile[] = __(260);
    char errorFile[] = __(260);
    char newLauncherRunningFile[] = __(260);
    char garbageCollectorFile[] = __(260);
    char argsPointers[][] = _____(MAX_FSS_COUNT);
    char runArgs[] = __(MAX_FSS_COUNT);
    char fssIndexStr[] = __(100);
    char executable[] = __(260);

    sprintf(fssIndexStr, "%d", new Object[]{fssIndex});
    composePath(fssDir, fssHomeDir, fssIndexStr);
    composePath(tmpDir, fssDir, "temp");
    composePath(sessionDir, tmpDir, "session");
    composePath(launcherRunningFile, fssDir, "launcherRunning");
    composePath(fssRunningFile, fssDir, "fssRunning");
    composePath(awakeFile, fssDir, "awake");// allows an awakened fss to run
    composePath(shutdownFile, fssDir, "shutdown");
    composePath(newLauncherRunningFile, fssDir, "newLauncherStarted");// touch to shutdown launcher
    composePath(garbageCollectorFile, fssDir, "restartContainer");// touch to restart container
    composePath(errorFile, fssDir, "error.txt");
    mkdirsAndExitOnFailure(fssDir);
    mkdirsAndExitOnFailure(tmpDir);
    mkdirsAndExitOnFailure(sessionDir);

    // Sampled once, before any file is created below, so every later check in this call sees the
    // same running state.
    boolean fssFileExist = fileExists(fssRunningFile);
    if (isLaunchingItselfWithAll) {
      // initial call: stop an old launcher and clean up the marker files
      shutdownOldLauncher(fssIndex, launcherRunningFile, newLauncherRunningFile);
      // Deleted after shutdownOldLauncher, which may have just touched it, so that this launcher
      // does not stop on its own marker.
      deleteIfExistsAndExitOnFailure(newLauncherRunningFile);
      // A running shell keeps its awake permission; the file is only cleared when no shell is
      // running.
      if (!fssFileExist) {
        deleteIfExistsAndExitOnFailure(awakeFile);
      }
      deleteIfExistsAndExitOnFailure(shutdownFile);
      deleteIfExistsAndExitOnFailure(errorFile);
      deleteIfExistsAndExitOnFailure(garbageCollectorFile);
      return 0;
    }

    // Checked before the other markers, so a restart request wins over a launcher shutdown or a
    // shell-down report.
    if (fileExists(garbageCollectorFile)) {
      return RESTART_CONTAINER;
    }

    if (fileExists(newLauncherRunningFile)) {// new launcher has been started
      printf("#New launcher started for fss %d, shut down this launcher \n", new Object[]{fssIndex});
      deleteIfExistsAndExitOnFailure(launcherRunningFile);
      return SHUTDOWN_LAUNCHER;// stop launcher
    }

    // A shutdown marker only counts as down once the shell has removed its fssRunning file.
    if (fileExists(shutdownFile) && !fssFileExist) {
      printf("#Forecasting shell with index %d is down\n", new Object[]{fssIndex});
      deleteIfExistsAndExitOnFailure(launcherRunningFile);
      return FSS_DOWN;
    }
    // Heartbeat for shutdownOldLauncher in a newer launcher, which treats an unchanged
    // modification time as a hanging launcher.
    touchOrCreateFileAndExitOnFailure(launcherRunningFile);

    // A shell awakened by another stays unstarted until its awake file appears.
    if (fssIndex != awakenedBy && !fileExists(awakeFile) && !fssFileExist) {// awakened by another fss and not awake yet
      return CONTINUE;
    }

    if (fssFileExist) {// shell is running
       long modifiedAt = fileModifcationTime(fssRunningFile);
       // On the first pass an already running shell gets a fresh timer, so a shell left by an old
       // launcher gets the full 300 seconds.
       if (firstStart || lastModified[idx] != modifiedAt) {// running file touched by the shell
        lastChangedAt[idx] = dtInSec;
        lastModified[idx] = modifiedAt;
      }

      // Repeated on every pass while the signal is set, which refreshes the shutdown file's time.
      if (sigtermSignalled) {// container is shutting down
        printf("#Request forecasting shell with index %d to shutdown after running workflow finished\n", new Object[]{fssIndex});
        touchOrCreateFileAndExitOnFailure(shutdownFile);
      }

      // With lastChangedAt 100, dtInSec 399 gives 299 and continues, while 400 falls through to
      // the start code below.
      if (dtInSec - lastChangedAt[idx] < 300L) return CONTINUE;// running file touched within the last 300 seconds

      printf("#Kill forecasting shell with index %d due running file is no longer touched by fss\n", new Object[]{fssIndex});
    }
    else if (lastChangedAt[idx] != -1L && Math.abs(dtInSec - lastChangedAt[idx]) < 15L) {
       return CONTINUE;// started recently, give it time
     }

    if (!fssFileExist) {
      // The launcher creates fssRunning itself, so the next pass takes the running branch and the
      // 300-second limit starts from now.
      createEmptyFile(fssRunningFile);
      lastModified[idx] = fileModifcationTime(fssRunningFile);
    }
    lastChangedAt[idx] = dtInSec;
    strcpy(executable, binDir);
    if (IS_MS_WINDOWS) {
      strcat(executable, "\\windows\\Delft-FEWSc.exe");
    }
    else {
      strcat(executable, "/linux/jre/bin/java");
    }

    // firstStart passes -DfirstLaunch=true only to shells started on the loop's first pass.
    composeRunArgs(executable, binDir, runArgs, fssIndexStr, fssDir, firstStart);
    convertArgsToPointers(argsPointers, runArgs);
    // A nonzero fork result returns straight to the loop; only the child continues to exec.
    if (fork() != 0) {
      return CONTINUE;
    }

    // The shell runs with temp/session as its working directory.
    chdir(sessionDir);
    execv(executable, argsPointers);
    chdir(fssHomeDir);
    return CONTINUE;
  }

  /**
   * Signals an older launcher through newLauncherStarted and waits up to 10 one-second polls for
   * it to delete launcherRunning. A launcherRunning file whose time did not change during the wait
   * is taken as a dead launcher; otherwise the launcher exits.
   */
  static void shutdownOldLauncher(int fssIndex, char[] launcherRunningFile, char newLauncherRunningFile[]) {
    boolean launcherRunning = fileExists(launcherRunningFile);
    if (!launcherRunning) return;

    printf("#Waiting for old launcher fss %d to stop\n", new Object[]{fssIndex});
    touchOrCreateFileAndExitOnFailure(newLauncherRunningFile);

    long modifiedAt2 = fileModifcationTime(launcherRunningFile);
    for (int i = 0; i < 10; i++) {
      sleep(1);
      launcherRunning = fileExists(launcherRunningFile);
      if (!launcherRunning) {
        printf("#Old launcher fss %d stopped\n", new Object[]{fssIndex});
        return;
      }
    }

    long modifiedAt3 = fileModifcationTime(launcherRunningFile);
    if (modifiedAt2 == modifiedAt3) {// seems to be hanging
      printf("#Old launcher for fss %d is not reponding, assume it is already stopped\n", new Object[]{fssIndex});
      return;
    }

    printf("#Failed to stop old launcher for fss %d\n", new Object[]{fssIndex});
    exit(0);
  }

  static void deleteLauncherRunning(char fssHomeDir[], int fssIndex) {
    char fssDir[] = __(260);
    char launcherRunningFile[] = __(260);
    char buf[] = __(100);
    sprintf(buf, "%d", new Object[]{fssIndex});
    composePath(fssDir, fssHomeDir, buf);
    composePath(launcherRunningFile, fssDir, "launcherRunning");
    deleteIfExistsAndExitOnFailure(launcherRunningFile);
  }

  /**
   * Builds the argument list as newline-separated text ending in an empty element, then turns each
   * newline into NUL. convertArgsToPointers can then split it, and execv gets a null-terminated
   * pointer array.
   */
  static void composeRunArgs(char executable[], char[] binDir, char[] runArgs, char[] fssIndexStr, char[] fssDir, boolean isFirstLaunch) {
    runArgs[0] = '\0';
    strcat(runArgs, executable);
    strcat(runArgs, "\n");
    strcat(runArgs, "-Dregion.home=");
    strcat(runArgs, fssDir);
    strcat(runArgs, "\n");
    if (isFirstLaunch) {
      strcat(runArgs, "-DfirstLaunch=true\n");
    }
    strcat(runArgs, "-Dstarted.by.fss.launcher=true\n");

    if (IS_LINUX) {
      strcat(runArgs, "-Xms100m\n");
      strcat(runArgs, "-Xmx100m\n");
      strcat(runArgs, "-XX:ErrorFile=");
      strcat(runArgs, fssDir);
      strcat(runArgs, "/jvm-error.txt\n");
      strcat(runArgs, "-Djava.library.path=");
      strcat(runArgs, binDir);
      strcat(runArgs, "/linux\n");
      strcat(runArgs, "-cp\n");
      strcat(runArgs, binDir);
      strcat(runArgs, "/*\n");
    }
    if (IS_MS_WINDOWS) {
      strcat(runArgs, "-Wmain.class=nl.ixvodex.fews.system.shellserver.ForecastingShell\n");
    }
    else {
      strcat(runArgs, "nl.ixvodex.fews.system.shellserver.ForecastingShell\n");
    }
    strcat(runArgs, "\n"); // args loop would terminate by empty arg (double \n\n)
    replaceChar(runArgs, '\n', '\0');
  }

  /**
   * Tests the saved original character, so newlines already replaced by NUL do not stop the loop;
   * only the string's real terminator does.
   */
  static void replaceChar(char[] runArgs, char from, char to) {
    for (int i = 0; i < runArgs.length; i++) {
      char c = runArgs[i];
      if (c == from) runArgs[i] = to;
      if (c == '\0') break;
    }
  }

  static void composePath(char path[], char baseDir[], String pathstr) {
    composePath(path, baseDir, toC(pathstr));
  }

  /**
   * Joins base and part with the platform separator; on Linux, composePath(p, "/home", "3") gives
   * /home/3.
   */
  static void composePath(char path[], char baseDir[], char[] pathstr) {
    strcpy(path, baseDir);
    int length = strlen(path);
    path[length] = IS_LINUX ? '/' : '\\';
    path[length + 1] = '\0';
    strcat(path, pathstr);
  }

  static boolean fileExists(char[] filenam) {
    stat st = new stat();
    return stat(filenam, st) != -1;
  }

  static long fileModifcationTime(char[] filenam) {
    stat st = new stat();
    stat(filenam, st);
    return st.st_mtime;
  }

  /**
   * A failed unlink is accepted when the file is absent afterwards, which covers files that never
   * existed.
   */
  static void deleteIfExistsAndExitOnFailure(char[] filenam) {
    if (unlink(filenam) == 0) return;
    if (!fileExists(filenam)) return;
    printf("#ERROR failed to delete %s\n", new Object[]{filenam});
    exit(0);
  }

  /**
   * An existing file gets its access and modification times set to the current time.
   */
  static void touchOrCreateFileAndExitOnFailure(char[] filenam) {
    if (!fileExists(filenam)) {
      createEmptyFile(filenam);
      return;
    }

    utimbuf b = new utimbuf();
    b.acTime = time(NULL);
    b.modTime = b.acTime;
    utime(filenam, b);
  }

  static void createEmptyFile(char[] filenam) {
    // Opening with "w" creates the file; a result of -1 is failure, which is tolerated only if the
    // file exists afterwards.
    long f = fopen(filenam, "w");
    if (f != -1L) {
      fclose(f);
      return;
    }

    if (fileExists(filenam)) return;
    printf("#ERROR failed to create %s\n", new Object[]{filenam});
    exit(0);
  }

  /**
   * Splits consecutive NUL-terminated strings into pointers. The text "a\0b\0\0" gives a, b and a
   * null entry that ends the list for execv.
   */
  static void convertArgsToPointers(char pointers[][], char[] elements) {
    int elementIdx = 0;
    int elemLen;
    for (int i = 0; ; i++) {
      char element[] = getPointer(elements, elementIdx);
      elemLen = strlen(element);
      if (elemLen == 0) {
        pointers[i] = null;// this is needed for the execv call
        return;
      }
      pointers[i] = element;
      elementIdx += elemLen + 1;// the NUL character
    }
  }

  /**
   * Creates each missing directory level. For /a/b/c, /a and /a/b are created at their separators,
   * and the final mkdir creates /a/b/c; failures on existing levels are ignored, and only the
   * final existence check decides.
   */
  static void mkdirsAndExitOnFailure(char[] dirPath) {
    if (fileExists(dirPath)) return;
    int separator = IS_LINUX ? '/' : '\\';
    stat candidate = new stat();
    if (stat(dirPath, candidate) != -1) return;
    char dirParts[] = __(260);
    dirParts[0] = '\0';
    strcat(dirParts, dirPath);
    int idx = strlen(dirParts) - 1;
    // Without a trailing separator, the final mkdir would repeat the last level at the loop's end.
    if (dirParts[idx] == separator) dirParts[idx] = '\0';
    for (int i = 0; i < dirParts.length; i++) {
      if (dirParts[i] == separator) {
        dirParts[i] = '\0';
        mkdir(dirParts, "rw");
        dirParts[i] = (char) separator;
      }
    }

    mkdir(dirParts, "rw");
    if (fileExists(dirPath)) {
      printf("#Created dir %s\n", new Object[]{dirPath});
      return;
    }
    printf("#ERROR failed to create dir %s\n", new Object[]{dirPath});
    exit(0);
  }

  static int parseFssIndex(char key[], int from) {
    // A lone 0 is accepted before strtol, while 07 still goes to strtol and gives 7, and 00 gives
    // 0 and is rejected.
    if (key[from] == '0' && !(key[from + 1] >= '0' && key[from + 1] <= '9')) return 0;// strtol returns 0 on failure, so index 0 is handled here
    int ret = (int) strtol(getPointer(key, from), NULL, 10);
    if (ret == 0) {
      printf("#ERROR Invalid fss index in env %s\n", new Object[]{key});
      exit(0);
    }
    if (ret < 0 || ret >= MAX_FSS_COUNT) {
      printf("#ERROR fss index should be in range 0..9999 env %s\n", new Object[]{key});
      exit(0);
    }
    return ret;
  }

  /**
   * Returns the position of the requested shell in fssIndices, or -1 when neither
   * FEWS_FSS_LAUNCH_INDEX nor an argument is given. Giving both is fatal, as is an index that no
   * FEWS_FSS_INDEX_* variable lists.
   */
  static int parseFssLauncherIndex(int argc, char[] argv[], int[] fssIndices, int fssCount) {
    char fssLaunchIndexStr[] = getenv("FEWS_FSS_LAUNCH_INDEX");

    if (fssLaunchIndexStr == NULL) {
      if (argc == 1) {
        return -1;
      }
    }

    if (fssLaunchIndexStr != NULL) {
      if (argc > 1) {
        printf("#ERROR Both FEWS_FSS_LAUNCH_INDEX and fss launch index argument are provided\n", new Object[0]);
        exit(0);
        return -1;
      }
    }

    if (argc > 1) fssLaunchIndexStr = argv[1];
    int ret = (int) strtol(fssLaunchIndexStr, NULL, 10);
    if (ret == 0) {
      printf("#ERROR Invalid fss index %s for %s\n", new Object[]{ret, argc > 1 ? "command line argument" : "FEWS_FSS_LAUNCH_INDEX"});
      exit(0);
    }
    int position = indexOf(fssIndices, 0, fssCount, ret);
    if (position != -1) {
      char str[] = __(100);
      sprintf(str, "FEWS_FSS_LAUNCH_INDEX=%d", new Object[]{ret});
      // The chosen index is published under FEWS_FSS_LAUNCH_INDEX even when it came from the
      // command line.
      setenv(str);
      return position;
    }
    printf("#ERROR fss index %s in %s not metioned in the (other) env variables\n", new Object[]{ret, argc > 1 ? "command line argument" : "FEWS_FSS_LAUNCH_INDEX"});
    exit(0);
    return -1;
  }

  /**
   * Returns the slot holding i, or claims the first -1 slot for it, so slots fill front to back in
   * first-seen order.
   */
  static int addIfAbsent(int[] a, int i) {
    for (int idx = 0; ; idx++) {
      if (a[idx] == i) return idx;
      if (a[idx] == -1) {
        a[idx] = i;
        return idx;
      }
    }
  }

  static int indexOf(int[] a, int startIndex, int length, int v) {
    int end = startIndex + length;
    for (int i = startIndex; i < end; i++) {
      if (a[i] == v) return i;
    }
    return -1;
  }

  static int indexOf(char[] a, int startIndex, int length, char v) {
    int end = startIndex + length;
    for (int i = startIndex; i < end; i++) {
      if (a[i] == v) return i;
    }
    return -1;
  }

  /**
   * Records the positions of the first maxElements occurrences and fills the remaining entries
   * with -1, so callers test for -1 to detect too few separators.
   */
  static void findCharPositions(char str[], char substr, int indexes[], int maxElements) {
    int substrIdx = 0;
    for (int i = 0; substrIdx < maxElements && str[i] != '\0'; i++) {
      if (str[i] == substr) indexes[substrIdx++] = i;
    }
    for (; substrIdx < maxElements; substrIdx++) indexes[substrIdx] = -1;
  }
}

/*
 * Finds the process that launched this JVM, writes this process's pid and start time to a file,
 * and uses such a file to stop an earlier instance. It also checks that the patch jar on the class
 * path fits the loaded base build. getLauncherProcessHandle stores a parent process it finds in
 * the LAUNCHER_PID and LAUNCHER_START_TIME environment variables, so later calls take the pid path
 * instead. writePid and killOldInstance share a two-line file format: the pid, then the start time
 * as a GMT "yyyy-MM-dd HH:mm:ss.SSS" timestamp, so the pid is always looked up together with its
 * start time.
 */
package nl.ixvodex.fews.common.util;

import java.io.File;
import java.time.Instant;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;

import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.process.DeadProcessHandle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LauncherUtils {
    private static final Logger log = LogManager.getLogger();

    /**
     * Returns null when no launcher is flagged and either the code is patched without a known pid
     * or is not in release mode. Returns DeadProcessHandle.INSTANCE when the launcher is known but
     * no longer found, or cannot be determined. Otherwise it returns the launcher handle.
     */
    public static ProcessHandle getLauncherProcessHandle() {
        String pid = SystemUtils.getenv("LAUNCHER_PID");
        // Unless LAUNCHER_RUNNING equals "true", the lookup only proceeds in release mode or when
        // a launcher pid was passed in.
        if (!TextUtils.equals(SystemUtils.getenv("LAUNCHER_RUNNING"), "true")) {
            if (SystemUtils.isPatched() && pid == null) return null; // patched outside of Launcher
            if (!SystemUtils.isReleaseMode(LauncherUtils.class)) return null;
        }

        if (pid != null) {
            String startTime = SystemUtils.getenv("LAUNCHER_START_TIME");
            // LAUNCHER_START_TIME must be set alongside LAUNCHER_PID; both are parsed with
            // Long.parseLong, so a missing or non-numeric value throws NumberFormatException.
            return ObjectUtils.defaultIfNull(
                    SystemUtils.getProcessHandle(Long.parseLong(pid), Long.parseLong(startTime)),
                    DeadProcessHandle.INSTANCE
            );
        }

        // Without a LAUNCHER_PID, the parent process is taken to be the launcher.
        Optional<ProcessHandle> parent = SystemUtils.getCurrentProcessHandle().parent();
        if (parent.isEmpty()) return DeadProcessHandle.INSTANCE;

        ProcessHandle processHandle = parent.get();
        Optional<Instant> startInstantOptional = processHandle.info().startInstant();
        // A parent with no reported start instant cannot be paired with a start time, so it is
        // treated as dead.
        if (startInstantOptional.isEmpty() ) return DeadProcessHandle.INSTANCE;

        // Caching the pid and start time in epoch millis makes later calls in this process take
        // the pid branch above.
        SystemUtils.setenv("LAUNCHER_PID", Long.toString(processHandle.pid()));
        SystemUtils.setenv("LAUNCHER_START_TIME", Long.toString(startInstantOptional.get().toEpochMilli()));
        return processHandle;
    }

    /**
     * Writes, for example, pid 4321 on the first line and its formatted GMT start time on the
     * second; when the OS reports no start instant, the epoch is written.
     */
    public static void writePid(File file) throws Exception {
        FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS", TimeZoneUtils.GMT, Locale.US, null);
        ProcessHandle processHandle = SystemUtils.getCurrentProcessHandle();
        Instant startInstant = processHandle.info().startInstant().orElse(Instant.EPOCH);
        String info = processHandle.pid() + "\n" + dateFormat.format(startInstant.toEpochMilli());
        FileUtils.writeText(file, info);
    }

    /**
     * Returns false when the file is empty, does not hold exactly two lines, either line fails to
     * parse, or the recorded process is not found or already dead. Returns true once the process
     * has ended, and throws if it survives a forcible kill.
     */
    public static boolean killOldInstance(File file) throws Exception {
        if (file.length() == 0) return false;

        String[] lines = FileUtils.readAllLines(file);

        if (lines.length != 2) return false;

        long processId;
        try {
            processId = Long.parseLong(lines[0]);
        } catch (Exception e) {
            log.error(e);
            return false;
        }

       FastDateFormat fastDateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS", TimeZoneUtils.GMT, Locale.US, null);
        long startTime;
        try {
            // The second line is cut to the pattern length, 23 characters, so any trailing
            // characters after the milliseconds are ignored.
            startTime = fastDateFormat.parseToMillis(TextUtils.left(lines[1], fastDateFormat.toPattern().length()));
        } catch (Exception e) {
            log.error(e);
            return false;
        }

        ProcessHandle processHandle = SystemUtils.getProcessHandle(processId, startTime);
        if (processHandle == null) return false;
        if (!processHandle.isAlive()) return false;
        // A normal termination request comes first, with up to 5 seconds for the process to exit
        // before escalating.
        processHandle.destroy();

        ThreadUtils.waitFor(processHandle, Timeout.start(5000));
        if (!processHandle.isAlive()) return true;

        log.info("Destroy forcibly old instance %s %s ", processId, new Date(startTime));
        processHandle.destroyForcibly();
        // After the forcible kill, the wait allows up to 180 seconds before giving up with an
        // exception.
        ThreadUtils.waitFor(processHandle, Timeout.start(180000));
        if (processHandle.isAlive()) throw new Exception(String.format("Failed to kill old instance with pid %d", processId));
        return true;
    }

    /**
     * Skips the check when there is no patch jar and the code is not in release mode, or a unit
     * test is running. In release mode without a patch jar it throws. It passes only when the
     * build number in the loaded bin dir's jar manifest is one of the base build numbers listed in
     * the patch manifest.
     */
    public static void validateLoadedPatch() throws Exception {
        File patchJar = SystemUtils.getPatchJar();
        if (patchJar == null && !SystemUtils.isReleaseMode(LauncherUtils.class)) {
            return;
        }

        if (patchJar == null && SystemUtils.isUnitTestRunning()) {
            return;
        }

        if (patchJar == null) throw new Exception("Class path should start with the patch.jar");

        XManifest manifest = SystemUtils.getManifest(patchJar);
        assert manifest != null;
        int[] baseBuildNumbers = manifest.getBaseBuildNumbers();

        XManifest loadedBinDirManifest = SystemUtils.getManifest(BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir()));
        assert loadedBinDirManifest != null;
        if (IntArrayUtils.contains(baseBuildNumbers, loadedBinDirManifest.getBuildNumber())) return;

        // A build mismatch is tolerated while unit tests run; otherwise the exception lists the
        // patch build and every compatible base build.
        if (SystemUtils.isUnitTestRunning()) return;
        throw new Exception(String.format(
                "%s %d is not compatible with base build %d, compatible builds %s",
                patchJar, manifest.getBuildNumber(), loadedBinDirManifest.getBuildNumber(), TextUtils.join(IntArrayUtils.box(baseBuildNumbers))));
    }

    private LauncherUtils() {
    }
}

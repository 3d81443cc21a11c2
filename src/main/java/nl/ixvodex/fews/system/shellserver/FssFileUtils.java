/*
 * Names the marker and status files kept in each FSS home directory and writes shutdown requests
 * into them. A host directory holds one numbered subdirectory per FSS, and getRegionHome gives its
 * path. createShutdownFilesForEveryFssOnHost writes the requested FssStatus id into a shutdown
 * file in each subdirectory, and getShutdownFileStatus reads it back.
 */
package nl.ixvodex.fews.system.shellserver;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssStatus;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;

final class FssFileUtils {
    private FssFileUtils() {
    }

    static File getFssIdFile(File pdrHome) {
        return new File(pdrHome, "fssId.txt");
    }

    static File getMcIdFile(File pdrHome) {
        return new File(pdrHome, "mcId.txt");
    }

    static File getRegionHome(File serverHome, FssDescriptor fssDescriptor) {
        return getRegionHome(serverHome, fssDescriptor.getIndexAtHost());
    }

    static File getRegionHome(File serverHome, int indexAtHost) {
        return new File(serverHome, Integer.toString(indexAtHost));
    }

    static void createShutdownFilesForEveryFssOnHost(File hostHome, FssStatus fssStatus) throws Exception {
        // Only subdirectories whose name parses as an integer count as FSS homes. listFiles
        // returns null when the host directory is missing or cannot be listed.
        File[] pdrHomes = hostHome.listFiles(p -> p.isDirectory() && TextUtils.tryParseInt(p.getName(), -1) != -1);
        if (pdrHomes == null) throw new Exception(hostHome + " not found");
        ObjectArrayUtils.forEach(pdrHomes, h -> createShutdownFile(h, fssStatus));
    }

    private static void createShutdownFile(File pdrHome, FssStatus fssStatus) throws IOException {
        File shutdownFile = getShutdownFile(pdrHome);
        // Makes up to eleven attempts, an initial one plus ten retries 100 ms apart, before the
        // IOException propagates.
        int retries = 0;
        while (true) {
            try {
                // An existing shutdown file is left as it is, so the status written first wins.
                if (shutdownFile.exists()) return;
                FileUtils.writeText(shutdownFile, Integer.toString(fssStatus.getIntId()));
                return;
            } catch (IOException e) {
                if (retries == 10) throw e;
                retries++;
                ThreadUtils.sleep(100);
            }
        }
    }

    static FssStatus getShutdownFileStatus(File shutdownFile) {
        try {
            // An unreadable file or non-numeric content yields LAUNCHER_KILLED.
            return FssStatus.get(TextUtils.tryParseInt(FileUtils.readText(shutdownFile), -1), FssStatus.LAUNCHER_KILLED);
        } catch (Exception e) {
            return FssStatus.LAUNCHER_KILLED;
        }
    }

    static boolean isLauncherAlive(File pdrHome) {
        File launcherRunning = new File(pdrHome, "launcherRunning");
        // The launcher counts as alive when the launcherRunning file was modified within ten
        // minutes of now, in either direction. A missing file has lastModified 0 and so counts as
        // not alive.
        return Math.abs(launcherRunning.lastModified() - System.currentTimeMillis()) < 10 * 60 * 1000;
    }

    static File getAwakeFile(File pdrHome) {
        return FileUtils.getFile(pdrHome, "awake");
    }

    static File getShutdownFile(File pdrHome) {
        return FileUtils.getFile(pdrHome, "shutdown");
    }

    static File getRestartContainerFile(File pdrHome) {
        return FileUtils.getFile(pdrHome, "restartContainer");
    }

    static File getFssRunningFile(File pdrHome) {
        return FileUtils.getFile(pdrHome, "fssRunning");
    }

    public static File getLauncherRunningFile(File pdrHome) {
        return FileUtils.getFile(pdrHome, "launcherRunning");
    }

    static File getCleanUpFile(File pdrHome) {
        return FileUtils.getFile(pdrHome, "cleanup");
    }

    static File getErrorFile(File pdrHome) {
        return FileUtils.getFile(pdrHome, "error.txt");
    }

    static File getUnloggedErrorFile(File pdrHome) {
        return FileUtils.getFile(pdrHome, "unloggedError.txt");
    }
}

/*
 * Maps an FSS base directory to per-FSS region homes named by the decimal index. It also maps each
 * region home to fixed file names: id files plus the awake, shutdown, restart, running, cleanup
 * and error files that the shell server code creates, touches and checks to signal state. Changing
 * a name here changes which file every caller looks at.
 */
package nl.ixvodex.fews.system.shellserver;

import java.io.File;

import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;

final class FssFileUtils {

	private FssFileUtils() {
	}

	//region Config files

	static File getFssIdFile(final File regionHome) {
		return new File(regionHome, "fssId.txt");
	}

	static File getMcIdFile(final File regionHome) {
		return new File(regionHome, "mcId.txt");
	}

	//endregion

	//region Shell server dir

	static File getRegionHome(final File fssBaseDir, final FssDescriptor fssId) {
		return getRegionHome(fssBaseDir, fssId.getIndexAtHost());
	}

	static File getRegionHome(final File fssBaseDir, final int fssIndex) {
		return new File(fssBaseDir, Integer.toString(fssIndex));
	}

	static void createShutdownFilesForEveryFssOnHost(final File fssHomeDir) throws Exception {
		// Only subdirectories whose name parses as an integer count as region homes; listFiles
		// returns null when the path is not a readable directory.
		final File[] regionHomes = fssHomeDir.listFiles(file -> file.isDirectory() && TextUtils.tryParseInt(file.getName(), -1) != -1);
		if (regionHomes == null) {
			throw new Exception(fssHomeDir + " not found");
		}
		// Puts a shutdown file in each region home and leaves existing ones untouched.
		ObjectArrayUtils.forEach(regionHomes, regionHome -> FileUtils.createFileIfAbsent(getShutdownFile(regionHome)));
	}

	static boolean isLauncherAlive(final File regionHome) {
		// Alive means launcherRunning was modified within ten minutes either side of now, and abs
		// also accepts a timestamp slightly in the future. A missing file has lastModified 0, so
		// it counts as not alive.
		return Math.abs(new File(regionHome, "launcherRunning").lastModified() - System.currentTimeMillis()) < 10 * 60 * 1000;
	}

	//endregion

	//region Run time files

	static File getAwakeFile(final File regionHome) {
		return FileUtils.getFile(regionHome, "awake");
	}

	static File getShutdownFile(final File regionHome) {
		return FileUtils.getFile(regionHome, "shutdown");
	}

	static File getRestartContainerFile(final File regionHome) {
		return FileUtils.getFile(regionHome, "restartContainer");
	}

	static File getFssRunningFile(final File regionHome) {
		return FileUtils.getFile(regionHome, "fssRunning");
	}

	public static File getLauncherRunningFile(File regionHome) {
		return FileUtils.getFile(regionHome, "launcherRunning");
	}

	static File getCleanUpFile(File regionHome) {
		return FileUtils.getFile(regionHome, "cleanup");
	}

	static File getErrorFile(final File regionHome) {
		return FileUtils.getFile(regionHome, "error.txt");
	}

	static File getUnloggedErrorFile(final File regionHome) {
		return FileUtils.getFile(regionHome, "unloggedError.txt");
	}

	//endregion
}

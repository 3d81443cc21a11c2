/*
 * Command-line tool that asks the FSSs on this host, all of them or a range of indices, to stop
 * and then waits for them. It reads the home directory from FEWS_FSS_HOME_DIR and deletes stale
 * launcherRunning markers. It then drops a shutdown file into each region home that still has a
 * running marker, and polls those region homes until a marker is gone. Arguments are none (all
 * indices), one index, or first TO last.
 */
package nl.ixvodex.fews.system.shellserver;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FssShutDownAllAtThisHost {

	private static final Logger log;

	static {
		System.setProperty("jna.nounpack", "true");
		LogUtils.initConsole();
		log = LogManager.getLogger();
	}

	private FssShutDownAllAtThisHost() {
	}

	public static void main(final String[] args) {

		final String fssHomeDirName = SystemUtils.getenv("FEWS_FSS_HOME_DIR");
		if (fssHomeDirName == null) {
			log.error("FEWS_FSS_HOME_DIR environment variable not set");
			return;
		}

		final File[] regionHomes;
		try {
			// Only entries whose name parses as an integer are kept, so the parseInt calls below
			// cannot fail on them.
			regionHomes = FileUtils.listFiles(new File(fssHomeDirName), file -> TextUtils.tryParseInt(file.getName(), -1) != -1);
		} catch (IOException e) {
			log.error("%s does not exist", fssHomeDirName);
			return;
		}

		// No arguments give 0 to Integer.MAX_VALUE; "3" gives 3 to 3; "3 TO 5" gives 3 to 5.
		final int firstFssIndex = getFirstFssIndex(args);
		final int lastFssIndex = getLastFssIndex(args, firstFssIndex);

		int launchersRunning = 0;
		for (final File regionHome : regionHomes) {
			final int fssIndex = Integer.parseInt(regionHome.getName());
			if (fssIndex < firstFssIndex || fssIndex > lastFssIndex) continue;

			final File fssRunningFile = FssFileUtils.getFssRunningFile(regionHome);
			final File launcherRunningFile = FssFileUtils.getLauncherRunningFile(regionHome);

			try {
				// Stale markers are removed first, so a launcher that died without cleaning up
				// gets no shutdown file and is not waited for.
				deleteWhenOld(launcherRunningFile);
			} catch (IOException e) {
				log.error("Failed to delete %s", regionHome);
				continue;
			}

			if (fssRunningFile.exists() || launcherRunningFile.exists()) {
				log.info("Shut down " + regionHome);
				final File shutDownFile = FssFileUtils.getShutdownFile(regionHome);
				// Set to 1 as a flag that at least one region home was signalled; it is not a
				// count.
				launchersRunning = 1;
				try {
					FileUtils.createFileIfAbsent(shutDownFile);
				} catch (final IOException e) {
					log.error("Failed to create %s", regionHome);
				}
			}
		}
		// When no region home in range showed a running marker, there is nothing to wait for and
		// the tool stops after logging.
		if (launchersRunning == 0) {
			log.error("No Forecasting launchers are running in %s", fssHomeDirName);
			return;
		}
		// This pass covers only the region homes in the selected range.
		for (final File regionHome : regionHomes) {
			final int fssIndex = Integer.parseInt(regionHome.getName());
			if (fssIndex < firstFssIndex || fssIndex > lastFssIndex) continue;
			final File fssRunningFile = FssFileUtils.getFssRunningFile(regionHome);
			final File launcherRunningFile = FssFileUtils.getLauncherRunningFile(regionHome);
			if (fssRunningFile.exists() || launcherRunningFile.exists()) {
				log.info("Wait for " + regionHome);
				// Polls every 100 ms and stops once either marker file is gone; there is no time
				// limit.
				while (fssRunningFile.exists() && launcherRunningFile.exists())
					ThreadUtils.sleep(100L);
			}
		}
		log.info("Shutdown of all forecasting shells and launchers at %s completed", fssHomeDirName);
	}

	/**
	 * args[0] must be an integer, otherwise parseInt throws NumberFormatException.
	 */
	private static int getFirstFssIndex(final String[] args) {
		if (args.length == 0) return 0;
		return Integer.parseInt(args[0]);
	}

	private static int getLastFssIndex(final String[] args, final int firstFssIndex) {
		// With a second argument it must be TO, and args[2] is then required and parsed as the
		// last index.
		if (args.length == 0) return Integer.MAX_VALUE;
		else if (args.length == 1) return firstFssIndex;
		else if (!args[1].equals("TO")) throw new IllegalArgumentException("Second argument if exists should be TO");
		else return Integer.parseInt(args[2]);
	}

	// removes a launcher running file that has not been touched for five minutes
	private static void deleteWhenOld(final File launcherRunningFile) throws IOException {
		// A file touched six minutes ago is older than now minus 300000 ms and is deleted, while
		// one touched four minutes ago is kept. A missing file reports 0 and also reaches
		// deleteIfExists.
		if (launcherRunningFile.lastModified() >= System.currentTimeMillis() - 5 * 60 * 1000L)
			return;

		FileUtils.deleteIfExists(launcherRunningFile);
	}
}

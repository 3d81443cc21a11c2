/*
 * Signals each forecasting shell directory under FEWS_FSS_HOME_DIR to shut down when its numeric
 * name falls in the index range given as arguments, then blocks until every signalled shell has
 * removed its running marker. main makes two passes over the same directory list. The first pass
 * drops stale launcher markers and creates a shutdown marker wherever a running or launcher marker
 * remains. The second pass polls the shell running markers.
 */
package nl.ixvodex.fews.system.shellserver;

import java.io.File;
import java.io.IOException;
import java.util.TimeZone;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.XmlUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.selector.BasicContextSelector;

//
// Shutdown all forecasting shells and launchers from %FEWS_FSS_HOME_DIR% (or from a range of directores)
// Usage: FssShutDownAllAtThisHost [first]
// Usage: FssShutDownAllAtThisHost first TO last
//
public final class FssShutDownAllAtThisHost {
	private static final Logger log;

	static {
		// These settings are applied before LogManager.getLogger runs, so log4j starts with the
		// chosen context selector and timestamps use GMT.
		System.setProperty("java.awt.headless", "true");
		System.setProperty("jna.nounpack", "true");
		System.setProperty("jna.nosys", "false");
		System.setProperty("Log4jContextSelector", BasicContextSelector.class.getName());
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
		LogUtils.initConsole();
		XmlUtils.setFactoryProperties();
		log = LogManager.getLogger();
	}

	private FssShutDownAllAtThisHost() {
	}

	public static void main(String[] args) {
		ThreadUtils.registerThread();

		String fssHome = SystemUtils.getenv("FEWS_FSS_HOME_DIR");
		if (fssHome == null) {
			log.error("FEWS_FSS_HOME_DIR environment variable not set");
			return;
		}

		final File[] fssDirs;
		try {
			// Only entries whose names parse as integers are kept; -1 is the parse fallback, so an
			// entry named -1 is dropped as well.
			fssDirs = FileUtils.listFiles(new File(fssHome), f -> {
				String name = f.getName();
				return TextUtils.tryParseInt(name, -1) != -1;
			});
		}
		catch (IOException e) {
			log.error("%s does not exist", fssHome);
			return;
		}
		int first = getFirstFssIndex(args);
		int last = getLastFssIndex(args, first);

		boolean started = false;
		for (File fssDir : fssDirs) {
			int fssIndex = Integer.parseInt(fssDir.getName());
			if (fssIndex < first || fssIndex > last) {
				continue;
			}
			File runningFile = FssFileUtils.getFssRunningFile(fssDir);
			File launcherRunningFile = FssFileUtils.getLauncherRunningFile(fssDir);
			try {
				// A launcher marker untouched for over five minutes is removed first so that it
				// does not count as a live launcher in the check below.
				deleteWhenOld(launcherRunningFile);
			}
			catch (IOException e) {
				log.error("Failed to delete %s", fssDir);
				continue;
			}

			if (!runningFile.exists() && !launcherRunningFile.exists()) {
				continue;
			}
			log.info("Shut down " + fssDir);
			File shutdownFile = FssFileUtils.getShutdownFile(fssDir);
			// This is set even if creating the marker fails, so the wait pass still runs.
			started = true;
			try {
				FileUtils.createFileIfAbsent(shutdownFile);
			}
			catch (IOException e) {
				log.error("Failed to create %s", fssDir);
			}
		}

		if (!started) {
			log.error("No Forecasting launchers are running in %s", fssHome);
			return;
		}

		// Uses the same range and marker checks as the first pass, but only the shell running
		// marker is waited on.
		for (File fssDir : fssDirs) {
			int fssIndex = Integer.parseInt(fssDir.getName());
			if (fssIndex < first || fssIndex > last) {
				continue;
			}
			File runningFile = FssFileUtils.getFssRunningFile(fssDir);
			File launcherRunningFile = FssFileUtils.getLauncherRunningFile(fssDir);
			if (!runningFile.exists() && !launcherRunningFile.exists()) {
				continue;
			}
			log.info("Wait for " + fssDir);
			// Stops once the shell's running marker is gone; there is no time limit.
			while (runningFile.exists()) {
				ThreadUtils.sleep(100L);
			}
		}

		log.info("Shutdown of all forecasting shells and launchers at %s completed", fssHome);
	}

	private static int getFirstFssIndex(String[] args) {
		if (args.length == 0) return 0;
		return Integer.parseInt(args[0]);
	}

	/**
	 * With no arguments every index from 0 up is selected, one argument selects that single index,
	 * and "3 TO 7" selects 3 through 7.
	 */
	private static int getLastFssIndex(String[] args, int first) {
		if (args.length == 0) return Integer.MAX_VALUE;
		if (args.length == 1) return first;
		if (!args[1].equals("TO")) throw new IllegalArgumentException("Second argument if exists should be TO");
		return Integer.parseInt(args[2]);
	}


	private static void deleteWhenOld(File file) throws IOException {
		// java.io.File reports 0 for a missing file, so an absent file always reaches the delete
		// call; 300000 ms is five minutes.
		if (file.lastModified() >= System.currentTimeMillis() - 300000L) return;     // No need to delete yet
		FileUtils.deleteIfExists(file);
	}
}

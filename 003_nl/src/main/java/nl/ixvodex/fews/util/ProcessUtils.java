/*
 * Helpers to find the id of the running JVM process, find the command that started it, and
 * relaunch the application with that command. restartCurrentProcess follows this chain: process
 * id, then startup command, then exec of that command, then exit. On Linux the command is rebuilt
 * from ps output as a script path and a region directory, and paths that are missing are looked up
 * again relative to the bin directory.
 */
package nl.ixvodex.fews.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;

import nl.ixvodex.util.App;
import nl.ixvodex.util.SystemUtils;

import org.apache.log4j.Logger;

public class ProcessUtils {
	private final static Logger log = Logger.getLogger(ProcessUtils.class);

	/**
	 * The part of the runtime name before '@' is parsed as the id, so "12345@host" gives 12345. A
	 * name that is not numeric throws NumberFormatException.
	 */
	public static int getCurrentProcessId() {
		String name = ManagementFactory.getRuntimeMXBean().getName();
		assert name != null;
		String[] split = name.split("@");
		assert split.length > 0;
		return Integer.parseInt(split[0]);
	}

	public static String getStartupCommand(final int pid) throws Exception {
		// Only Linux uses the ps lookup. Other systems return SystemUtils.getCommandLine()
		// directly.
		if (SystemUtils.IS_LINUX) return getLinuxStartupCommand(pid);
		return SystemUtils.getCommandLine();
	}

	private static String getLinuxStartupCommand(int pid) throws IOException {
		String cmd = String.format("ps -a %s", pid);
		Process p = Runtime.getRuntime().exec(cmd);
		String startupCmd = null;
		try (BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			String line;
			while ((line = input.readLine()) != null) {
				// The first output line containing "/bin/sh" after its start is used, with the
				// trimmed text after it. If nothing follows, the result stays null.
				if (line.indexOf("/bin/sh") > 0) {
					String[] elements = line.split("/bin/sh");
					if (elements.length > 1) {
						startupCmd = elements[1].trim();
					}
					break;
				}
			}
		}

		if (startupCmd == null) return null;

		// The text is split on single spaces, and the first item is taken as the script and the
		// second as the region directory.
		String[] cmdItems = startupCmd.split(" ");
		assert cmdItems.length == 2;
		final File binDir = App.getBinDir();
		final String binPath = binDir.getAbsolutePath();

		File shFile = new File(cmdItems[0]);
		if (!shFile.exists()) shFile = new File(binPath, shFile.getName());
		if (!shFile.exists()) throw new IOException(String.format("Cannot fine startup script for command argument %s!", cmdItems[0]));

		File regionHomeDir = new File(cmdItems[1]);
		// A missing region directory is looked for by name in the parent of the bin directory.
		if (!regionHomeDir.exists()) regionHomeDir = new File(binDir.getParentFile().getAbsolutePath(), regionHomeDir.getName());
		if (!regionHomeDir.exists())
			throw new IOException(String.format("Cannot fine Region Home directory for command argument %s!", cmdItems[1]));
		return shFile.getAbsolutePath() + ' ' + regionHomeDir.getAbsolutePath();
	}

	public static void restartCurrentProcess() {
		log.info("Restarting FEWS... Patch loaded so restarting FEWS application fully.");
		int currentProcessId = 0;
		String startupCommand = null;
		try {
			currentProcessId = getCurrentProcessId();
			startupCommand = getStartupCommand(currentProcessId);
			// When no command is found, the process exits with status 0 without starting anything.
			if (startupCommand == null) {
				log.error("Cannot restart application! Could not retrieve startup command for pid " + currentProcessId);
				System.exit(0);
			}
			log.info("Executing following command: " + startupCommand);
			Runtime.getRuntime().exec(startupCommand);
			System.exit(0);
		} catch (Exception e) {
			log.error(String.format("Error restarting process '%s' using command '%s': %s", currentProcessId, startupCommand, e.getMessage()));
		}
	}

}

package nl.ixvodex.fews.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

/**
 * <p/>
 * Provides a set of static methods to provide information about the current process and to restart this process.
 */
public final class ProcessUtils {
	private static final Logger log = Logger.getLogger(ProcessUtils.class);

	private ProcessUtils() {
	}

	/**
	 * Returns the current PID.
	 *
	 * @return The PID of current process.
	 */
	public static int getCurrentProcessId() {
		// The runtime name is parsed as "pid@host". A non-numeric part before '@' throws
		// NumberFormatException.
		final String name = ManagementFactory.getRuntimeMXBean().getName();
		assert name != null;
		final String[] parts = name.split("@");
		assert parts.length > 0;
		return Integer.parseInt(parts[0]);
	}

	/**
	 * Returns the startup command for the given process id.
	 *
	 * @param processId Id of process to retrieve command from.
	 * @return Array of arguments needed to start the given process.
	 * @throws Exception When the startup command can not be determined.
	 */
	public static String[] getStartupCommand(final int processId) throws Exception {
		// On other platforms the command line is split on single spaces, so arguments that contain
		// spaces are broken apart.
		if (SystemUtils.IS_LINUX) return getLinuxStartupCommand(processId);
		return SystemUtils.getCommandLine().split(" ");
	}

	/**
	 * Expects the parent's command to read "interpreter script [argument] ...". The command
	 * rebuilt from it is nohup, the interpreter, -c, one joined string and "&".
	 */
	private static String[] getLinuxStartupCommand(final int processId) throws IOException {
		// The startup script process is the parent of the parent of this process.
		final int parentProcessId = Integer.parseInt(getProcessValue(processId, "PPID"));
		final String startupScriptProcessId = getProcessValue(parentProcessId, "PPID");

		// Get startup command from ps command => may include relative command paths.
		final String startupCommand = getProcessValue(parentProcessId, "CMD");
		// c[1] must exist, or an ArrayIndexOutOfBoundsException is thrown.
		final String[] c = startupCommand.split(" ");

		// Determine full path for script => done by looking into working directory of the startup script process
		final int startupProcessId = Integer.parseInt(startupScriptProcessId);
		final File scriptFile = getScriptFile(startupProcessId, c[1]);

		final StringBuilder builder = new StringBuilder(10);

		// Start with 'nohup' command so the new process survives the exit of this one.
		final String startupCommands = "nohup";
		final String javaCommand = c[0];

		builder.append(scriptFile.getCanonicalPath());

		// Add command argument => resolve relative paths against the working directory of the startup script process.
		if (c.length > 2) {
			final String commandArgument = c[2];
			File commandArgumentFile = new File(commandArgument);
			if (!commandArgumentFile.isAbsolute()) {
				final String currentWorkingDirOfProcess = getCurrentWorkingDirOfProcess(startupProcessId);
				commandArgumentFile = new File(currentWorkingDirOfProcess, commandArgument);
			}

			// An argument that does not resolve to an existing file is passed through unchanged.
			if (commandArgumentFile.exists()) {
				builder.append(' ');
				builder.append(commandArgumentFile.getCanonicalPath());
			} else {
				builder.append(' ');
				builder.append(commandArgument);
			}
		}

		// Add remaining arguments of the source command, except the background operator.
		for (int i = 3; i < c.length; i++) {
			if (!c[i].equals("&")) {
				builder.append(' ');
				builder.append(c[i]);
			}
		}

		return new String[]{startupCommands, javaCommand, "-c", builder.toString(), "&"};
	}

	private static File getScriptFile(final int startupProcessId, final String commandArgument) throws IOException {
		final String currentWorkingDirOfProcess = getCurrentWorkingDirOfProcess(startupProcessId);

		// See if the source command argument is already a full path or not ?
		File scriptFile = new File(commandArgument);

		// If not absolute resolve it against the working directory, without a leading './'
		if (!scriptFile.isAbsolute()) {
			// A relative script path must exist under the working directory, otherwise an
			// IOException is thrown. An absolute path is returned without that check.
			scriptFile = new File(currentWorkingDirOfProcess, commandArgument.replaceFirst("^\\./", ""));

			if (!scriptFile.exists()) {
				throw new IOException(String.format("Cannot fine startup script for command argument %s!", commandArgument));
			}
		}
		return scriptFile;
	}

	private static String getCurrentWorkingDirOfProcess(final int processId) throws IOException {
		// pwdx prints "pid: path". Everything up to the first ':' is dropped, and a blank result
		// comes back as null.
		final String processWorkingDirCommand = String.format("pwdx %s", processId);
		final Process p = Runtime.getRuntime().exec(processWorkingDirCommand);
		try (final BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			final String s = reader.readLine();

			// Contains the process nr, as well as the working directory of the process. Only the working directory path is relevant => so remove all until including ':' and spaces
			final String startupScriptWorkingDir = s.substring(s.indexOf(':') + 1);
			return TextUtils.trimToNull(startupScriptWorkingDir);
		}
	}

	/**
	 * Reads one column from `ps -f -p` output. The first line is the header and the second line
	 * holds the values for the process.
	 */
	private static String getProcessValue(final int processId, final String value) throws IOException {
		final String processCommand = String.format("ps -f -p %s", processId);
		final Process p = Runtime.getRuntime().exec(processCommand);
		String returnString = null;
		try (final BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			String s;
			int startIndex = -1;
			int endIndex = -1;
			while ((s = reader.readLine()) != null) {
				if (startIndex == -1) {
					final int indexOfHeader = s.indexOf(value);
					if (indexOfHeader == -1) {
						throw new IOException(String.format("Cannot find %s in header %s!", value, s));
					}

					// The trimmed text before the header determines the start index for the value.
					final String stringBeforeHeader = TextUtils.trimToNull(s.substring(0, indexOfHeader));
					// The start is the length of the trimmed text before the header, not the
					// header's own index. This way right-aligned values that begin left of the
					// header are still captured.
					startIndex = stringBeforeHeader == null ? 0 : stringBeforeHeader.length();

					// The next header is used to determine the end index for the value.
					final String stringAfterHeader = TextUtils.trimToNull(s.substring(indexOfHeader + value.length()));
					if (stringAfterHeader != null) {
						endIndex = s.indexOf(stringAfterHeader) - 1;
					}
				} else {
					// With no header after this one (for example CMD), the value runs to the end
					// of the line.
					if (endIndex == -1) {
						returnString = TextUtils.trimToNull(s.substring(startIndex));
						break;
					}

					returnString = TextUtils.trimToNull(s.substring(startIndex, endIndex));
					break;
				}
			}
		}

		// A missing data line, which happens when no such process exists, ends up here as an
		// IOException.
		if (returnString == null) {
			throw new IOException(String.format("Cannot find column value for header %s and PID %s!", value, processId));
		}

		return returnString;
	}

	/**
	 * Restarts the current process by executing a new process, and stopping the old one.
	 *
	 * @param workingDir Directory to start the new process in.
	 */
	public static void restartCurrentProcess(final File workingDir) {
		log.info("Restarting FEWS... Patch loaded so restarting FEWS application fully.");
		int processId = 0;
		try {
			processId = getCurrentProcessId();
			final String[] command = getStartupCommand(processId);

			// Every path below ends with System.exit(0), including the error paths, so this method
			// never returns normally.
			if (command.length == 0) {
				log.error("Cannot restart application! Could not retrieve startup command for pid " + processId);
				System.exit(0);
			}

			log.info("Executing following command: " + TextUtils.join(command, " "));
			final Process startProcess = new ProcessBuilder(command).
					redirectErrorStream(true).
					directory(workingDir).
					start();

			// Waits at most 5 seconds, so this JVM exits even while the new process keeps running.
			startProcess.waitFor(5000, TimeUnit.MILLISECONDS);
			System.exit(0);
		} catch (final Exception e) {
			log.error(String.format("Error restarting process '%s': %s", processId, e.getMessage()));
			System.exit(0);
		}
	}
}

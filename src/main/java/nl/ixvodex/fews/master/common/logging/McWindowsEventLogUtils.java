/*
 * Writes a Windows event-log entry by running the EVENTCREATE command instead of calling the API.
 * The Log4j level is first mapped to an EVENTCREATE type, and levels that map to SKIP produce
 * nothing. The call builds the argument list and starts the process in the working directory. It
 * then drains stdout and stderr on two daemon threads and blocks until the process exits.
 */
package nl.ixvodex.fews.master.common.logging;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class McWindowsEventLogUtils {

	private static final Logger log = LogManager.getLogger();

	public static enum WindowLogLevel {
		ERROR, WARNING, INFORMATION, SKIP;

		/**
		 * Compares by identity with the standard Log4j levels, so any custom level, like null,
		 * TRACE and DEBUG, gives SKIP.
		 */
		public static WindowLogLevel forLog4jLevel(Level log4jLevel) {
			if (log4jLevel == null)
				return SKIP;
			if (log4jLevel == Level.TRACE)
				return SKIP;
			if (log4jLevel == Level.DEBUG)
				return SKIP;
			if (log4jLevel == Level.INFO)
				return INFORMATION;
			if (log4jLevel == Level.WARN)
				return WARNING;
			if ((log4jLevel == Level.ERROR) || (log4jLevel == Level.FATAL))
				return ERROR;

			return SKIP;
		}
	}

	private McWindowsEventLogUtils() {}

	/**
	 * Turns double quotes into underscores, newlines into spaces and drops carriage returns, so
	 * "a\"b\r\nc" becomes "a_b c". Null is passed through as null.
	 */
	private static String escape(final String s) {
		return s == null ? null : s.replaceAll("\"", "_").replaceAll("\n", " ").replaceAll("\r", "");
	}

	public static void createWindowsEventLogEntry(
		Level logLevel,
		String source,
		String text) throws IOException, InterruptedException {
		createWindowsEventLogEntry(logLevel, source, text, null, null, null);
	}

	public static void createWindowsEventLogEntry(
		Level logLevel,
		String source,
		String text,
		String computer,
		String username,
		String password) throws IOException, InterruptedException {
		final WindowLogLevel level = WindowLogLevel.forLog4jLevel(logLevel);

		if (level == WindowLogLevel.SKIP)
			return;

		// The assert only runs when assertions are enabled.
		assert System.getProperty("os.name").startsWith("Windows");

		final String eventlogSource =
			source == null
				? "Delft-FEWS"
				: escape(source);
		final String eventCreateText = escape(text);
		// EVENTCREATE /L APPLICATION /SO "Delft-FEWS" /ID 1 /T WARNING /D "Other cases"
		final List<String> cmd = new ArrayList<>();
		cmd.add("EVENTCREATE");
		cmd.add("/L");
		cmd.add("APPLICATION");
		cmd.add("/SO");
		cmd.add(eventlogSource);
		cmd.add("/ID");
		cmd.add("1");
		cmd.add("/T");
		cmd.add(level.toString());
		cmd.add("/D");
		// A null text gives an empty description.
		cmd.add(eventCreateText == null ? "" : eventCreateText);
		// The remote computer, user and password arguments are added only when supplied. The
		// three-argument overload passes null for all of them.
		if (computer != null) {
			cmd.add("/S");
			cmd.add(escape(computer));
		}
		if (username != null) {
			cmd.add("/U");
			cmd.add(escape(username));
		}
		if (password != null) {
			cmd.add("/P");
			cmd.add(escape(password));
		}

		// Child output is echoed to System.out only when debug logging is enabled. Otherwise the
		// reader threads read it and discard it.
		final boolean printStreams = log.isDebugEnabled();
		final ProcessBuilder builder = new ProcessBuilder(cmd);
		builder.directory(new File(System.getProperty("user.dir")));
		final Process process = builder.start();

		final ProcessInputStreamThread inStreamThread = new ProcessInputStreamThread(
			"InputStream",
			process.getInputStream(),
			printStreams);

		final ProcessInputStreamThread errStreamThread = new ProcessInputStreamThread(
			"ErrorStream",
			process.getErrorStream(),
			printStreams);

		// Both streams are read while the process runs, so the child does not stall on a full
		// output pipe.
		inStreamThread.start();
		errStreamThread.start();

		// Waits for the process to exit but does not check the exit code. The reader threads are
		// not joined, so echoed output can appear after this method returns.
		process.waitFor();
	}

	private static class ProcessInputStreamThread extends Thread {

		private final InputStream inputStream;
		private final boolean redirectOutput;

		ProcessInputStreamThread(String name, InputStream stream, boolean redirectOutput) {
			super("_ProcessInputStreamThread - " + name);
			// Daemon threads do not keep the JVM alive if a stream never closes.
			setDaemon(true);
			this.inputStream = stream;
			this.redirectOutput = redirectOutput;
		}

		@Override
		public void run() {
			try (final InputStreamReader is = new InputStreamReader(inputStream);
				 final BufferedReader rd = new BufferedReader(is)) {

				String line = null;
				while ((line = rd.readLine()) != null) {
					if (redirectOutput)
						System.out.println(line);
				}
			} catch (IOException ignored) {
			}
		}
	}
}

/*
 * Emulates a subset of C library calls (string, stdio, stat, process and signal functions) on Java
 * types so that C-style code can run as Java. C strings are char arrays that end at the first
 * '\0', and string arrays end with a null entry. Pointer arithmetic is replaced by taking tails of
 * arrays. Static state ties the process calls together: exit records the code, and the shutdown
 * hook runs the installed SIGTERM handler and then waits until exit has recorded a code.
 * setServiceName switches exit from ending the JVM to throwing Interruption, and on Windows routes
 * '#'-prefixed printf output to an event log reporter.
 */
package nl.ixvodex.fews.common.util;

import java.io.File;
import java.io.IOError;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UnitTestJavaProcess;
import nl.ixvodex.util.WinNTEventLogReporter;
import nl.ixvodex.util.io.MonitorOutputStream;
import nl.ixvodex.util.process.NativeProcess;

import org.apache.logging.log4j.Level;

public final class GccStub {
	/**
	 * Set when either the log.debug system property or the LOG4J_DEBUG environment variable equals
	 * "true", ignoring case; printf then also forwards plain '#' lines to the event log.
	 */
	private static final boolean DEBUG = "true".equalsIgnoreCase(System.getProperty("log.debug")) || "true".equalsIgnoreCase(SystemUtils.getenv("LOG4J_DEBUG"));

	public final static Object NULL = null;

	public static final int MAX_PATH = 260;

	public static final int SIGTERM = 1;

	private static volatile sigaction sigaction = new sigaction();

	/**
	 * Integer.MIN_VALUE marks that exit has not been called yet; shutdownHook polls for this
	 * marker, so an exit code equal to it cannot be told apart from no exit.
	 */
	private static volatile int exitCode = Integer.MIN_VALUE;
	private static volatile String serviceName = null;
	private static volatile String lastError = null;
	private static volatile WinNTEventLogReporter winNTEventLogger;

	static {
		// Registered once at class load, so the hook is in place before any handler is installed
		// through sigaction.
		SystemUtils.addShutdownHook(GccStub::shutdownHook);
	}

	/**
	 * In service mode the hook does nothing. Otherwise, if exit has not run yet, it runs the
	 * SIGTERM handler and then polls every 100 ms until some code calls exit.
	 */
	private static void shutdownHook() {
		if (serviceName != null)
			return;
		if (exitCode != Integer.MIN_VALUE)
			return; // exit already called
		sigaction.handler.run();
		while (exitCode == Integer.MIN_VALUE)
			ThreadUtils.sleep(100);
	}

	/**
	 * Only SIGTERM is expected, and this is checked only when assertions are enabled; the new
	 * action replaces the stored one and oldAction is not filled in.
	 */
	public static void sigaction(int signal, sigaction action, sigaction oldAction) {
		assert signal == SIGTERM;
		sigaction = action;
	}

	/**
	 * Runs the current handler on the calling thread, without the wait for exit that the shutdown
	 * hook performs.
	 */
	public static void simulateSigtermEvent() {
		sigaction.handler.run();
	}

	private GccStub() {
	}

	// string.h ///////////////////////////////////////////////////////////////
	public static char[] strcat(char[] destination, String source) {
		return strcat(destination, toC(source));
	}

	/**
	 * Writes source, terminator included, over destination's terminator, so destination needs room
	 * for strlen(destination) + strlen(source) + 1 chars; for example "ab\0" plus "c\0" puts 'c'
	 * and '\0' at indexes 2 and 3.
	 */
	public static char[] strcat(char[] destination, char[] source) {
		CharArrayUtils.arraycopy(source, 0, destination, strlen(destination), strlen(source) + 1);
		return destination;
	}

	public static char[] getenv(String entry) {
		return getenv(toC(entry));
	}

	/**
	 * Builds an environ-style array of "key=value" strings closed by a null entry.
	 */
	public static char[][] getenv() {
		final ArrayBuilder<char[]> builder = Clasz.charArrays.newArrayBuilder();
		SystemUtils.getenv().forEach((k, v) -> builder.add(toC(k + '=' + v)));
		builder.add(null);
		return builder.build();
	}

	public static int strcmp(char[] str1, String str2) {
		return strcmp(str1, toC(str2));
	}

	/**
	 * Compares the texts before each terminator with String.compareTo, so the result is a char or
	 * length difference, not just -1, 0 or 1.
	 */
	public static int strcmp(char[] str1, char[] str2) {
		return fromC(str1).compareTo(fromC(str2));
	}

	public static char[] strcpy(char[] destination, char[] source) {
		CharArrayUtils.arraycopy(source, 0, destination, 0, strlen(source) + 1);
		return destination;
	}

	/**
	 * Copies the string plus the appended '\0', which is length + 1 chars; a null source leaves
	 * destination unchanged.
	 */
	public static char[] strcpy(char[] destination, String source) {
		if (source != null)
			CharArrayUtils.arraycopy(toC(source), 0, destination, 0, source.length() + 1);
		return destination;
	}

	/**
	 * Appends the '\0' that strlen and fromC look for; for example "ab" becomes {'a','b','\0'}.
	 */
	public static char[] toC(final String string) {
		if (string == null)
			return null;
		return (string + '\0').toCharArray();
	}

	public static char[][] toC(String[] strings) {
		if (strings == null)
			return null;
		// One extra slot holds the null terminator, argv-style.
		char[][] cStrings = new char[strings.length + 1][];
		for (int i = 0; i < strings.length; i++)
			cStrings[i] = toC(strings[i]);
		cStrings[strings.length] = null;
		return cStrings;
	}

	private static String fromC(final char[] cString) {
		return new String(cString, 0, strlen(cString));
	}

	/**
	 * Stops at the first null entry and throws if there is none, so only argv-style arrays are
	 * accepted.
	 */
	private static String[] fromC(char[][] cStrings) {
		ArrayBuilder<String> builder = Clasz.strings.newArrayBuilder();
		for (char[] cString : cStrings) {
			if (cString == null)
				return builder.build();
			builder.add(fromC(cString));
		}
		throw new IllegalArgumentException("terminating null missing");
	}

	public static int strlen(char[] string) {
		// For a terminated array the index of the first '\0' equals the text length.
		return CharArrayUtils.indexOf(string, '\0');
	}

	public static int strlen(String string) {
		return CharArrayUtils.indexOf(toC(string), '\0');
	}

	public static char[] malloc(int size) {
		return new char[size];
	}

	/**
	 * Resolves links and relative parts through Path.toRealPath and copies the result, without its
	 * terminator, into resolvedPath; on IOException resolvedPath is left as it was.
	 */
	public static void realpath(char[] path, char[] resolvedPath) {
		try {
			final char[] real = toC(new File(fromC(path)).toPath().toRealPath().toFile().getAbsolutePath());
			if (real != null)
				CharArrayUtils.arraycopy(real, 0, resolvedPath, 0, real.length - 1);
		} catch (IOException e) {
			// ignore
		}
	}

	public static void chdir(char[] path) {
		SystemUtils.setCurrentDirectory(new File(fromC(path)));
	}

	public static char[] getenv(char[] name) {
		return toC(SystemUtils.getenv(fromC(name)));
	}

	public static int atoi(char[] nptr) {
		return Integer.parseInt(fromC(nptr));
	}

	/**
	 * The mode is ignored; returns 1 once ensureDirExists completes and -1 on an I/O failure.
	 */
	public static int mkdir(char[] pathname, String mode) {
		try {
			FileUtils.ensureDirExists(fromC(pathname));
			return 1;
		} catch (IOError | IOException ignored) {
			return -1;
		}
	}

	/**
	 * Stands in for chars + offset: an offset of 0 returns the same array, any other offset
	 * returns the range from offset to the end via copyOfArrayRange.
	 */
	public static char[] getPointer(char[] chars, int offset) {
		if (offset == 0)
			return chars;
		return Clasz.chars.copyOfArrayRange(chars, offset, chars.length - offset);
	}

	// stdio.h ////////////////////////////////////////////////////////////////

	private static final ConcurrentHashMap<DIR, List<File>> OPEN_DIRS = new ConcurrentHashMap<>();

	/**
	 * Opaque handle like C's DIR; it has no state and serves as a key in OPEN_DIRS.
	 */
	public static final class DIR {
	}

	public static final class dirent {
		public char[] filename;
	}

	public static final class FILE {
	}

	/**
	 * Maps handles returned by fopen to their streams; incrementAndGet makes the first handle 1,
	 * leaving -1 free to signal failure.
	 */
	private static final LongMap<OutputStream> OUTPUT_STREAMS = new LongMap<>();
	private static final AtomicInteger newHandle = new AtomicInteger();

	/**
	 * The mode is ignored and an output stream is opened through FileUtils; the caller gets a
	 * numeric handle, not a FILE object.
	 */
	public static long fopen(final char[] path, final String mode) {
		try {
			final MonitorOutputStream outputStream = FileUtils.newOutputStream(new File(fromC(path)));
			final int handle = newHandle.incrementAndGet();
			OUTPUT_STREAMS.extend(handle, outputStream);
			return handle;
		} catch (IOError | IOException ignored) {
			return -1;
		}
	}

	public static int fclose(long handle) {
		// try-with-resources closes the stream after its entry has been removed, so a close
		// failure returns -1 with the handle already gone.
		try (OutputStream unused = OUTPUT_STREAMS.get(handle)) {
			OUTPUT_STREAMS.remove(handle);
			return 0;
		} catch (IOError | IOException ignored) {
			return -1;
		}
	}

	// sys/stat.h /////////////////////////////////////////////////////////////

	public static final class stat {
		public long st_mtime;
	}

	/**
	 * Only st_mtime is filled, in milliseconds from File.lastModified; a missing file gives -1 and
	 * success gives 1.
	 */
	public static int stat(final char[] path, final stat stat) {
		File file = new File(fromC(path));
		if (!file.exists())
			return -1;
		stat.st_mtime = file.lastModified();
		return 1;
	}

	public static final class utimbuf {
		public long acTime;
		public long modTime;
	}

	/**
	 * Only modTime is applied, read as milliseconds, and acTime is ignored; returns 1 on success
	 * and 0 on failure.
	 */
	public static int utime(final char[] filename, final utimbuf times) {
		try {
			Files.setLastModifiedTime(new File(fromC(filename)).toPath(), FileTime.fromMillis(times.modTime));
			return 1;
		} catch (IOError | IOException ignored) {
			return 0;
		}
	}

	///////////////////////////////////////////////////////////////////////////

	public static int sleep(int seconds) {
		// The 1000L factor makes the product a long, so large second counts do not overflow int.
		ThreadUtils.sleep(seconds * 1000L);
		return 1;
	}

	/**
	 * Always returns 0, so the caller takes the child branch and goes on in this same process.
	 */
	public static int fork() {
		return 0;
	}

	public static int execv(String path, char[][] args) {
		return execv(toC(path), args);
	}

	public static int setenv(String assignment) {
		return setenv(toC(assignment));
	}

	public static int setenv(char[] assignment) {
		// The assignment is split at '=' into name and value by TextUtils; the call always returns
		// 0.
		SystemUtils.setenv(TextUtils.leftFrom(fromC(assignment), '='), TextUtils.rightFrom(fromC(assignment), '='));
		return 0;
	}

	public static int exit(int code) {
		// The code is recorded first so a waiting shutdownHook can finish; in service mode
		// Interruption is thrown instead of ending the JVM.
		exitCode = code;
		if (winNTEventLogger != null) {
			winNTEventLogger.dispose();
			winNTEventLogger = null;
		}
		if (serviceName != null)
			throw new Interruption();
		else
			SystemUtils.exit(code);
		return 0;
	}

	public static int execv(char[] path, char[][] args) {
		// Entry 0 of args is the program name and is dropped; for example {"prog","-a",null} gives
		// execArgs {"-a"}.
		String[] stringArgs = fromC(args);
		String[] execArgs = Clasz.strings.copyOfArrayRange(stringArgs, 1, stringArgs.length - 1);

		// In release mode outside unit tests a native process starts, its output lines are echoed
		// by printf, and a background thread waits for it, so this returns 0 without waiting.
		if (SystemUtils.isReleaseMode(GccStub.class) && !SystemUtils.isUnitTestRunning()) {
			try {
				printf("#%s %s\n", path, TextUtils.join(execArgs));
				NativeProcess process = new NativeProcess(new File(fromC(path)), execArgs, null, FileUtils.getCurrentDir(), false, line -> printf("%s\n", line));
				ThreadUtils.newThread("_execv", () -> ThreadUtils.waitFor(process)).start();
			} catch (IOError | IOException e) {
				printf("#Failed to start %s %s\n", path, e.getMessage());
				return -1;
			}
		} else {
			try {
				UnitTestJavaProcess.exec(true, new File(fromC(path)), execArgs);
			} catch (Exception e) {
				printf("#Failed to start %s\n", path);
				return -1;
			}
		}

		return 0;
	}

	private static int numberOfStrings(char[][] argv) {
		int i = 0;
		while (argv[i] != null)
			i++;
		return i;
	}

	public static void sprintf(final char[] str, final String format, final Object... args) {
		// Uses Java String.format syntax and copies the result, terminator included, into str,
		// which must be large enough.
		strcpy(str, toC(String.format(format, args)));
	}

	public static long time(Object tloc) {
		// Milliseconds since the epoch; tloc is ignored.
		return System.currentTimeMillis();
	}

	public static long strtol(char[] nptr, Object endptr, int base) {
		try {
			// Only leading decimal digits are parsed, and endptr is never set. For "42abc\0"
			// firstNonDigit returns 2, giving 42; a leading sign or space gives an empty string,
			// and NumberFormatException then yields 0.
			return Long.parseLong(fromC(nptr).substring(0, firstNonDigit(nptr)), base);
		} catch (NumberFormatException ignored) {
			return 0;
		}
	}

	private static int firstNonDigit(char[] nptr) {
		for (int i = 0; i < nptr.length; i++) {
			if (!Character.isDigit(nptr[i]))
				return i;
		}
		return nptr.length;
	}

	public static int unlink(char[] pathname) {
		return new File(fromC(pathname)).delete() ? 0 : -1;
	}

	public static char[] __(int size) {
		return new char[size];
	}

	public static int[] ___(int size) {
		return new int[size];
	}

	public static boolean[] ____(int size) {
		return new boolean[size];
	}

	public static char[][] _____(int size) {
		return new char[size][];
	}

	public static char[] strstr(char[] haystack, String needle) {
		return strstr(haystack, toC(needle));
	}

	public static char[] strstr(char[] haystack, char[] needle) {
		// A match at 0, which includes an empty needle, returns haystack itself; a later match
		// returns the tail from that index.
		int index = fromC(haystack).indexOf(fromC(needle));
		if (index == -1)
			return null;
		if (index == 0)
			return haystack;
		return Clasz.chars.copyOfArrayRange(haystack, index, haystack.length - index);
	}

	/**
	 * Scans the whole array including the terminator, so c == 0 finds the '\0'; the match is
	 * returned via getPointer.
	 */
	public static char[] strchr(char[] s, int c) {
		for (int i = 0; i < s.length; i++)
			if (s[i] == c)
				return getPointer(s, i);

		return null;
	}

	public static void printf(final String format, final Object... args) {
		printf(toC(format), args);
	}

	public static void printf(final char[] format, final Object... args) {
		// char[] arguments are replaced in the caller's args array by their String text, so %s
		// prints the text.
		for (int i = 0; i < args.length; i++) {
			Object o = args[i];
			if (o instanceof char[])
				args[i] = fromC((char[]) o);
		}
		String s;
		try {
			s = String.format(fromC(format), args);
		} catch (Exception e) {
			// A format that fails is printed raw with the joined args instead of throwing.
			s = fromC(format) + " args:" + TextUtils.join(args);
		}
		if (SystemUtils.IS_MS_WINDOWS)
			s = s.replaceAll("\n", System.lineSeparator());
		// Lines starting with "#ERROR" are kept as lastError and go to stderr; all other lines go
		// to stdout.
		boolean isError = s.startsWith("#ERROR");
		if (isError)
			lastError = s;

		// The event log gets the text after the prefix, cutting 6 chars for "#ERROR" and 5 for
		// "#WARN" or "#INFO"; other '#' lines go only when DEBUG is set, and lines without '#'
		// never do.
		if (winNTEventLogger != null) {
			if (isError)
				winNTEventLogger.report(Level.ERROR, s.substring(6));
			else if (s.startsWith("#WARN"))
				winNTEventLogger.report(Level.WARN, s.substring(5));
			else if (s.startsWith("#INFO"))
				winNTEventLogger.report(Level.INFO, s.substring(5));
			else if (DEBUG && s.startsWith("#"))
				winNTEventLogger.report(Level.INFO, s.substring(1));
		}

		if (isError)
			System.err.print(s);
		else
			System.out.print(s);
	}

	///////////////////////////////////////////////////////////////////////////

	public static long getpid() {
		return SystemUtils.getCurrentProcessHandle().pid();
	}


	/**
	 * From now on exit throws Interruption and the shutdown hook does nothing; on Windows this
	 * also opens the event log reporter that printf uses and exit disposes.
	 */
	public static void setServiceName(final String serviceName) {
		GccStub.serviceName = serviceName;
		if (SystemUtils.IS_MS_WINDOWS)
			winNTEventLogger = new WinNTEventLogReporter(serviceName);
	}

	public static String getLastError() {
		return lastError;
	}

	////////////////////////////////////////////////////////////////////////////

	public static int getExitCode() {
		return exitCode;
	}

	/**
	 * The default handler does nothing, so on a shutdown not started by exit the hook keeps
	 * waiting until other code calls exit.
	 */
	public static final class sigaction {
		public nl.ixvodex.util.function.Runnable<Error> handler = nl.ixvodex.util.function.Runnable.none();
	}
}

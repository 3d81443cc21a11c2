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
import nl.ixvodex.util.process.DefaultProcess;
import nl.ixvodex.util.process.NativeProcess;

import org.apache.logging.log4j.Level;

@SuppressWarnings("ThrowableNotThrown")
public final class GccStub
{
	public static final Object NULL = null;
	public static final int MAX_PATH = 260;
	public static final int SIGTERM = 1;
	/**
	 * Replaced by sigaction(); its handler runs on JVM shutdown or through simulateSigtermEvent.
	 */
	private static volatile sigaction currentSigaction = new sigaction();
	/**
	 * Integer.MIN_VALUE means exit has not been called yet.
	 */
	public static volatile int exitCode = Integer.MIN_VALUE;
	private static volatile String serviceName = null;
	private static volatile String lastError = null;
	private static volatile WinNTEventLogReporter winNTEventLogger;
	private static final ConcurrentHashMap<DIR, List<File>> OPEN_DIRS = new ConcurrentHashMap<DIR, List<File>>();
	/**
	 * Maps the handles returned by fopen to their streams.
	 */
	private static final LongMap<OutputStream> OUTPUT_STREAMS = new LongMap<OutputStream>();
	private static final AtomicInteger newHandle = new AtomicInteger();
	/**
	 * Set when the system property log.debug or the variable LOG4J_DEBUG is "true", ignoring case;
	 * it lets printf forward plain "#" lines to the event log.
	 */
	private static final boolean DEBUG = "true".equalsIgnoreCase(System.getProperty("log.debug")) || "true".equalsIgnoreCase(System.getenv("LOG4J_DEBUG"));

	static
	{
		if (SystemUtils.isReleaseMode(GccStub.class) && !SystemUtils.isUnitTestRunning())
			Runtime.getRuntime().addShutdownHook(new Thread(GccStub::shutdownHook, "_Shutdown Hook"));
	}

	/**
	 * Does nothing in service mode or after exit. Otherwise it runs the SIGTERM handler and holds
	 * JVM shutdown, polling every 100 ms, until some thread calls exit.
	 */
	private static void shutdownHook()
	{
		if (serviceName != null) return;
		if (exitCode != Integer.MIN_VALUE) return;
		currentSigaction.handler.run();
		while (exitCode == Integer.MIN_VALUE) ThreadUtils.sleep(100L);
	}

	/**
	 * Only SIGTERM is accepted, and old is not filled in.
	 */
	public static void sigaction(int sigterm, sigaction sigaction, sigaction old)
	{
		assert sigterm == SIGTERM;
		currentSigaction = sigaction;
	}

	public static void simulateSigtermEvent() { currentSigaction.handler.run(); }

	private GccStub() {}

	public static char[] strcat(char[] base, String append) { return strcat(base, toC(append)); }

	/**
	 * Copies append and its terminator to base, starting at base's terminator, so base needs room
	 * for both lengths plus one; e.g. "ab\0?" plus "c\0" gives "abc\0".
	 */
	public static char[] strcat(char[] base, char[] append)
	{
		CharArrayUtils.arraycopy(append, 0, base, strlen(base), strlen(append) + 1);
		return base;
	}

	public static char[] getenv(String s) { return getenv(toC(s)); }

	/**
	 * Builds "key=value" entries followed by a null element, like environ.
	 */
	public static char[][] getenv()
	{
		final ArrayBuilder<char[]> builder = Clasz.charArrays.newArrayBuilder();
		SystemUtils.getenv().forEach((k, v) -> builder.add(toC(k + "=" + v)));
		builder.add(null);
		return builder.build();
	}

	public static int strcmp(char[] a, String b) { return strcmp(a, toC(b)); }

	/**
	 * Uses String.compareTo on the text before the terminators, so the result is a char or length
	 * difference, e.g. "ab" against "ad" gives 'b' - 'd' = -2.
	 */
	public static int strcmp(char[] a, char[] b) { return fromC(a).compareTo(fromC(b)); }

	public static char[] strcpy(char[] a, char[] b)
	{
		CharArrayUtils.arraycopy(b, 0, a, 0, strlen(b) + 1);
		return a;
	}

	public static char[] strcpy(char[] a, String b)
	{
		if (b != null) CharArrayUtils.arraycopy(toC(b), 0, a, 0, b.length() + 1);
		return a;
	}

	/**
	 * For example, "ab" becomes {'a','b','\0'}; null stays null.
	 */
	public static char[] toC(String s)
	{
		if (s == null) return null;
		return (s + '\0').toCharArray();
	}

	public static char[][] toC(String[] s)
	{
		if (s == null) return null;
		final char[][] ca = new char[s.length + 1][];
		for (int i = 0; i < s.length; i++) ca[i] = toC(s[i]);
		ca[s.length] = null;
		return ca;
	}

	private static String fromC(char[] c) { return new String(c, 0, strlen(c)); }

	/**
	 * Stops at the first null element and throws if the array has none.
	 */
	private static String[] fromC(char[][] c)
	{
		final ArrayBuilder<String> builder = Clasz.strings.newArrayBuilder();
		for (char[] chars : c)
		{
			if (chars == null) return builder.build();
			builder.add(fromC(chars));
		}
		throw new IllegalArgumentException("terminating null missing");
	}

	public static int strlen(char[] c) { return CharArrayUtils.indexOf(c, 0, c.length, '\0'); }

	public static int strlen(String s) { return strlen(toC(s)); }

	/**
	 * The array is zero-filled, so it is already an empty C string.
	 */
	public static char[] malloc(int size) { return new char[size]; }

	/**
	 * Resolves links through toRealPath; res must hold the path plus its terminator.
	 */
	public static void realpath(char[] sym, char[] res)
	{
		try
		{
			final char[] c = toC(new File(fromC(sym)).toPath().toRealPath().toFile().getAbsolutePath());
			// Copies the path with its terminator. On failure res is left unchanged.
			if (c != null) CharArrayUtils.arraycopy(c, 0, res, 0, c.length);
		}
		catch (IOException e)
		{/*ignore*/}
	}

	public static void chdir(char[] path) { SystemUtils.setCurrentDirectory(new File(fromC(path))); }

	public static char[] getenv(char[] s) { return toC(SystemUtils.getenv(fromC(s))); }

	public static int atoi(char[] s) { return Integer.parseInt(fromC(s)); }

	/**
	 * mode is not used; the result is 1 unless ensureDirExists throws.
	 */
	public static int mkdir(char[] s, String mode)
	{
		try
		{
			FileUtils.ensureDirExists(fromC(s));
			return 1;
		}
		catch (IOError | IOException e)
		{
			return -1;
		}
	}

	/**
	 * Pointer arithmetic is done by copying the tail, e.g. "abc\0" at offset 1 gives a new "bc\0".
	 * Only offset 0 returns the same array, so only then do writes reach the original.
	 */
	public static char[] getPointer(char[] string, int offset)
	{
		if (offset == 0) return string;
		return Clasz.chars.copyOfArrayRange(string, offset, string.length - offset);
	}

	public static long fopen(char[] path, String mode)
	{
		int handle;
		try (OutputStream os = FileUtils.newOutputStream(new File(fromC(path))))
		{
			// Handles come from a counter, so the first one is 1; -1 signals failure.
			handle = newHandle.incrementAndGet();
			OUTPUT_STREAMS.extend(handle, os);
		}
		catch (IOError | IOException e)
		{
			return -1;
		}
		return handle;
	}

	public static int fclose(long fileHandle)
	{
		try(final OutputStream os = OUTPUT_STREAMS.get(fileHandle))
		{
			OUTPUT_STREAMS.remove(fileHandle);
			return 0;
		}
		catch (IOError | IOException e)
		{
			return -1;
		}
	}

	/**
	 * Only st_mtime is filled in, in milliseconds; -1 means the file does not exist.
	 */
	public static int stat(char[] filename, stat buf)
	{
		final File file = new File(fromC(filename));
		if (!file.exists()) return -1;
		buf.st_mtime = file.lastModified();
		return 1;
	}

	/**
	 * Only modTime is used, taken as milliseconds; the result is 1 on success and 0 on failure.
	 */
	public static int utime(char[] filename, utimbuf times)
	{
		try
		{
			Files.setLastModifiedTime(new File(fromC(filename)).toPath(), FileTime.fromMillis(times.modTime));
			return 1;
		}
		catch (IOError | IOException e)
		{
			return 0;
		}
	}

	public static int sleep(int seconds)
	{
		ThreadUtils.sleep(seconds * 1000L);
		return 1;
	}

	/**
	 * In C, fork returns 0 in the child, so callers take the child branch.
	 */
	public static int fork() { return 0; }

	public static int execv(String filename, char[][] s) { return execv(toC(filename), s); }

	public static int setenv(String s) { return setenv(toC(s)); }

	public static int setenv(char[] s)
	{
		SystemUtils.setenv(TextUtils.leftFrom(fromC(s), '='), TextUtils.rightFrom(fromC(s), '='));
		return 0;
	}

	/**
	 * exitCode is set first so that a waiting shutdown hook can finish. In service mode the
	 * Interruption unwinds the calling thread and the JVM keeps running.
	 */
	public static int exit(int status)
	{
		exitCode = status;
		if (winNTEventLogger != null)
		{
			winNTEventLogger.dispose();
			winNTEventLogger = null;
		}
		if (serviceName != null) throw new Interruption();
		SystemUtils.exit(status);
		return 0;
	}

	public static int execv(char[] filename, char[][] s)
	{
		final String[] strings = fromC(s);
		// Drops the program name, e.g. {"prog","-a",null} gives {"-a"}.
		final String[] args = Clasz.strings.copyOfArrayRange(strings, 1, strings.length - 1);
		// In release mode outside tests, a native process is started and waited for on a separate
		// thread, so the caller does not block.
		if (SystemUtils.isReleaseMode(GccStub.class) && !SystemUtils.isUnitTestRunning())
		{
			try
			{
				printf("#%s %s\n", filename, TextUtils.join(args));
				final NativeProcess process = new DefaultProcess(new File(fromC(filename)), args, null, FileUtils.getCurrentDir(), false);
				new Thread(() -> ThreadUtils.waitFor(process)).start();
				return 0;
			}
			catch (IOError | IOException e)
			{
				printf("#Failed to start %s %s\n", filename, e.getMessage());
				return -1;
			}
		}
		else if (UnitTestJavaProcess.exec(true, new File(fromC(filename)), args) == null)
		{
			printf("#Failed to start %s\n", filename);
			return 0;
		}
		return 0;
	}

	private static int numberOfStrings(char[][] s)
	{
		int count = 0;
		while (s[count] != null) count++;
		return count;
	}

	/**
	 * buffer must hold the formatted text plus its terminator.
	 */
	public static void sprintf(char[] buffer, String pattern, Object... args)
	{
		strcpy(buffer, toC(String.format(pattern, args)));
	}

	/**
	 * Returns milliseconds since the epoch; the argument is not used.
	 */
	public static long time(@SuppressWarnings("UnusedParameters") Object time)
	{
		return System.currentTimeMillis();
	}

	public static long strtol(char[] str, @SuppressWarnings("UnusedParameters") Object endptr, int base)
	{
		try
		{
			// Only the leading run of digits is parsed, so "42abc" gives 42, while "-5" or "ff"
			// give an empty prefix that fails and returns 0.
			return Long.parseLong(fromC(str).substring(0, firstNonDigit(str)), base);
		}
		catch (NumberFormatException ignore)
		{
			return 0;
		}
	}

	private static int firstNonDigit(char[] str)
	{
		for (int i = 0; i < str.length; i++) if (!Character.isDigit(str[i])) return i;
		return str.length;
	}

	public static int unlink(char[] path)
	{
		return new File(fromC(path)).delete() ? 0 : -1;
	}

	/**
	 * These return zero-filled arrays of the given length.
	 */
	public static char[] __(int length) { return new char[length]; }

	public static int[] ___(int length) { return new int[length]; }

	public static boolean[] ____(int length) { return new boolean[length]; }

	public static char[][] _____(int length) { return new char[length][]; }

	public static char[] strstr(char[] string, String substr) { return strstr(string, toC(substr)); }

	/**
	 * Returns the original array when the match is at index 0, otherwise a copy that starts at the
	 * match.
	 */
	public static char[] strstr(char[] string, char[] substr)
	{
		final int i = fromC(string).indexOf(fromC(substr));
		if (i == -1) return null;
		if (i == 0) return string;
		return Clasz.chars.copyOfArrayRange(string, i, string.length - i);
	}

	public static char[] strchr(char[] string, int c)
	{
		// The scan covers the whole array, so searching for 0 finds the terminator.
		for (int i = 0; i < string.length; i++) if (string[i] == c) return getPointer(string, i);
		return null;
	}

	public static void printf(String pattern, Object... args) { printf(toC(pattern), args); }

	/**
	 * char[] arguments are replaced by Strings inside the caller's args array. If formatting
	 * fails, the pattern and the joined arguments are printed instead.
	 */
	public static void printf(char[] pattern, Object... args)
	{
		for (int i = 0; i < args.length; i++)
		{
			final Object o = args[i];
			if (o instanceof char[]) args[i] = fromC((char[]) o);
		}
		String text;
		try
		{
			text = String.format(fromC(pattern), args);
		}
		catch (Exception e)
		{
			text = fromC(pattern) + " args:" + TextUtils.join(args);
		}
		String string = text;
		if (SystemUtils.IS_MS_WINDOWS) string = string.replaceAll("\n", System.getProperty("line.separator"));
		// "#ERROR" lines are kept as lastError and go to stderr. Before a line is sent to the
		// event log, its prefix is cut off, e.g. substring(6) removes "#ERROR".
		final boolean isError = string.startsWith("#ERROR");
		if (isError) lastError = string;
		if (winNTEventLogger != null)
			if (isError) winNTEventLogger.report(Level.ERROR, string.substring(6));
			else if (string.startsWith("#WARN")) winNTEventLogger.report(Level.WARN, string.substring(5));
			else if (string.startsWith("#INFO")) winNTEventLogger.report(Level.INFO, string.substring(5));
			else if (DEBUG && string.startsWith("#")) winNTEventLogger.report(Level.INFO, string.substring(1));
		//noinspection UseOfSystemOutOrSystemErr
		if (isError) System.err.print(string);
		else System.out.print(string);
	}

	public static long getpid() { return SystemUtils.getCurrentProcessHandle().pid(); }

	/**
	 * Besides enabling the event log on Windows, this switches exit to throwing and makes the
	 * shutdown hook do nothing.
	 */
	public static void setServiceName(String serviceName)
	{
		GccStub.serviceName = serviceName;
		if (SystemUtils.IS_MS_WINDOWS) winNTEventLogger = new WinNTEventLogReporter(serviceName);
	}

	public static String getLastError() { return lastError; }

	public static class DIR
	{}

	public static class FILE
	{}

	public static class sigaction
	{
		/**
		 * Defaults to a handler that does nothing.
		 */
		@SuppressWarnings("PublicField")	public nl.ixvodex.util.function.Runnable<Error> handler = nl.ixvodex.util.function.Runnable.none();
	}

	public static class stat
	{
		@SuppressWarnings("PublicField") public long st_mtime;
	}

	public static class utimbuf
	{
		@SuppressWarnings("PublicField") public long modTime, acTime;
	}

	public static class dirent
	{
		@SuppressWarnings("PublicField") public char[] filename;
	}
}

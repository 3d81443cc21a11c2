/*
 * Records which classes a run has loaded, and on a later start loads them again in the background.
 * saveClassList writes one line per distinct class: a marker character followed by the class name.
 * The constructor reads that file and hands each line to a two-thread pool, which loads the class
 * without initializing it. Classes marked '+' go on to a separate thread that calls
 * SystemUtils.load on each as its load completes. Load failures set a shared volatile flag, and
 * shutdown stops all threads and deletes the list file when that flag is set.
 */
package nl.ixvodex.fews.system;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.io.FastOutputStreamWriter;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.LineWriter;

import org.apache.log4j.Logger;

import sun.misc.Unsafe;

public class AheadClassLoader {
	private static final Logger log = Logger.getLogger(AheadClassLoader.class);

	public static final ThreadGroup THREAD_GROUP = new ThreadGroup("AheadClassLoader");

	private final File file;

	private final ThreadPoolExecutor loadExecutor;
	private final CloseableCompletionService<Class> loadCompletionService;

	private final Thread initializeThread;

	/**
	 * Written by pool threads and by the initialize thread, and read by shutdown; volatile so the
	 * write is seen across threads.
	 */
	private volatile boolean linkageError = false;

	public static void saveClassList(File file, List<Class> classes) {
		try {
			Unsafe unsafe = getUnsafe();
			try (LineWriter writer = new LineWriter(new FastOutputStreamWriter(FileUtils.newBufferedOutputStream(file)))) {
				// Keeps only the first occurrence of each class, so the file has no duplicate
				// lines and keeps the list's order.
				Set<Class> classSet = new HashSet<>();
				for (int i = 0, n = classes.size(); i < n; i++) {
					Class c = classes.get(i);
					if (classSet.add(c)) {
						// '+' marks a class to initialize ahead, '-' a class to load only
						int state = (isLoaded(unsafe, c) && !excludeFromInitialization(c)) ? '+' : '-';
						writer.write(state);
						writer.writeLine(c.getName());
					}
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * True only when the class needs no further initialization and declares at least one static
	 * field; e.g. an initialized class with only instance fields gives false and is written with
	 * '-'.
	 */
	private static boolean isLoaded(Unsafe unsafe, Class c) {
		if (unsafe.shouldBeInitialized(c)) return false;

		Field[] fields = c.getDeclaredFields();
		for (Field field : fields) {
			if (Modifier.isStatic(field.getModifiers())) return true;
		}
		return false;
	}

	private static Unsafe getUnsafe() throws NoSuchFieldException, IllegalAccessException {
		Field f = Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		return (Unsafe)f.get(null);
	}

	/**
	 * Matched classes are never initialized ahead: any class with an enclosing class (nested,
	 * local or anonymous) and any class whose name starts with one of these prefixes. It is
	 * checked when saving and again when loading.
	 */
	private static boolean excludeFromInitialization(Class c) {
		return c.getName().startsWith("javafx.")
		  || c.getName().startsWith("nl.ixvodex.fews.gui.plugin.webbrowser")
		  || c.getEnclosingClass() != null
		  || c.getName().startsWith("org.firebirdsql.")
		  || c.getName().startsWith("java.sql")
		  || c.getName().startsWith("org.apache.derby")
		  || c.getName().startsWith("org.hsqldb")
		  || c.getName().startsWith("org.postgresql")
		  || c.getName().startsWith("net.sourceforge.jtds")
		  || c.getName().startsWith("de.simplicit.vjdbc")
		  || c.getName().startsWith("nl.ixvodex.sql");
	}

	public AheadClassLoader(File file) {
		this.file = file;

		// Two fixed worker threads with an unbounded queue, so each submitted line waits its turn
		// instead of being rejected.
		loadExecutor = new ThreadPoolExecutor(2, 2, 10L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),
		  ThreadUtils.createThreadFactory(THREAD_GROUP, Thread.NORM_PRIORITY, "_loadClassesAhead"));
		loadCompletionService = new CloseableCompletionService<>(loadExecutor, true);

		// Started before any task is submitted, so completed loads are taken as soon as they
		// appear.
		initializeThread = new Thread(this::preInitializeClasses, "_initializeClassesAhead");
		initializeThread.start();

		try (LineReader reader = new LineReader(new InputStreamReader(FileUtils.newBufferedInputStream(file)), file.getPath())) {
			reader.forEachLine(entry -> loadCompletionService.submit(() -> {
				try {
					// Drops the marker character and loads the class with initialize set to false,
					// using the worker thread's context class loader.
					Class c = Class.forName(entry.substring(1), false, Thread.currentThread().getContextClassLoader());
					if (excludeFromInitialization(c)) return null;
					// Only classes to initialize are returned; the null results of load-only lines
					// are skipped by preInitializeClasses.
					return entry.charAt(0) == '+' ? c : null;
				} catch (ThreadDeath | Interruption e) {
					throw e;
				} catch (ClassNotFoundException | LinkageError e) {
					// A missing or unlinkable class sets the flag, and shutdown then deletes the
					// list file.
					linkageError = true;
				} catch (Throwable e) {
					log.debug(e.getMessage(), e);
				}
				return null;
			}));
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}

	private void preInitializeClasses() {
		while (true) {
			try {
				// Polls with a timeout of 1000; null covers both a timeout and a load-only entry,
				// and the loop simply polls again.
				Class c = loadCompletionService.poll(1000L);
				if (c == null) continue;
				SystemUtils.load(c);
			} catch (ThreadDeath | Interruption e) {
				break;
			} catch (ClassNotFoundException | LinkageError e) {
				linkageError = true;
			} catch (Throwable e) {
				log.debug(e.getMessage(), e);
			}
		}
	}

	/**
	 * Closes the completion service, shuts down the pool and stops the initialize thread, then
	 * deletes the list file if any class failed to load or link.
	 */
	public void shutdown() {
		if (loadCompletionService == null) return;
		loadCompletionService.close();
		loadExecutor.shutdown();
		ThreadUtils.stop(initializeThread);
		if (linkageError) file.delete();
	}
}

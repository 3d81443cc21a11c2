/*
 * Warms up class loading in the background from a list file written by an earlier run.
 * saveClassList writes one line per distinct class: a '+' or '-' marker followed by the class
 * name. The constructor starts a consumer thread, then submits one task per line to a two-thread
 * pool. Each task resolves its class without initializing it and yields it only for '+' lines. The
 * consumer takes finished results and hands them to SystemUtils.load. shutdown stops both the pool
 * and the consumer, and deletes the list file when any name failed to resolve.
 */
package nl.ixvodex.fews.system;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.io.FastOutputStreamWriter;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.LineWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sun.misc.Unsafe;

public class AheadClassLoader
{
	private static final Logger log = LogManager.getLogger();
	public static final ExtendedThreadGroup THREAD_GROUP = new ExtendedThreadGroup("AheadClassLoader");

	private final File file;
	private final ThreadPoolExecutor loadExecutor;
	private final CloseableCompletionService<Class> loadCompletionService;
	private final Thread initializeThread;
	/**
	 * Volatile because pool threads and the consumer thread set it, while shutdown reads it on
	 * another thread.
	 */
	private volatile boolean linkageError = false;
	private static final Unsafe UNSAFE;

	static
	{
		try
		{
			// The Unsafe singleton is read reflectively from its private static field; any failure
			// here makes class initialization fail with an Error.
			Field field = Unsafe.class.getDeclaredField("theUnsafe");
			field.setAccessible(true);
			UNSAFE = (Unsafe)field.get(null);
		}
		catch(Throwable e)
		{
			throw new Error(e);
		}
	}

	public static void saveClassList(File file, Class[] classes)
	{
		// An empty array returns before the file is opened, so an existing list is kept rather
		// than truncated.
		if(classes.length == 0)
			return;
		try(LineWriter writer = new LineWriter(new FastOutputStreamWriter(FileUtils.newBufferedOutputStream(file))))
		{
			Set<Class> addedClasses = new HashSet<>();
			for(Class clasz : classes)
			{
				if(addedClasses.add(clasz))
				{
					// '+' marks classes that are already initialized in this VM, declare at least
					// one static field and are not excluded; everything else gets '-' and will
					// only be resolved, not loaded, next time.
					writer.write(isLoaded(clasz) && !excludeFromInitialization(clasz) ? '+' : '-');
					writer.writeLine(clasz.getName());
				}
			}
		}
		catch(Exception e)
		{
			log.error(e);
		}
	}

	private static boolean isLoaded(Class c)
	{
		// shouldBeInitialized is true while static initialization has not yet run, so such classes
		// count as not loaded.
		if(UNSAFE.shouldBeInitialized(c))
			return false;

		return hasStaticFields(c);
	}

	private static boolean hasStaticFields(Class c)
	{
		try
		{
			for(Field field : c.getDeclaredFields())
			{
				if(Modifier.isStatic(field.getModifiers()))
					return true;
			}
			return false;
		}
		catch(ThreadDeath e)
		{
			throw e;
		}
		catch(Throwable e)
		{
			return false;
		}
	}

	private static boolean excludeFromInitialization(Class clasz)
	{
		// Nested classes and classes under the listed database driver and SQL package prefixes are
		// never written as '+' and never returned for initialization.
		return clasz.getEnclosingClass() != null
			|| clasz.getName().startsWith("org.firebirdsql.")
			|| clasz.getName().startsWith("java.sql")
			|| clasz.getName().startsWith("org.apache.derby")
			|| clasz.getName().startsWith("org.hsqldb")
			|| clasz.getName().startsWith("org.postgresql")
			|| clasz.getName().startsWith("nl.ixvodex.sql");
	}

	public AheadClassLoader(File file)
	{
		this.file = file;

		// Two fixed worker threads with an unbounded queue, so every line is queued at once; the
		// threads run one step below normal priority.
		loadExecutor = new ThreadPoolExecutor(2, 2, 10, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), ThreadUtils.newExecutorThreadFactory(THREAD_GROUP, Thread.NORM_PRIORITY - 1, "_loadClassesAhead"));
		loadCompletionService = new CloseableCompletionService<>(loadExecutor, true);
		// Started before any task is submitted, so results are consumed while the file is still
		// being read.
		initializeThread = ThreadUtils.newThread(this::preInitializeClassesRunnable, "_initializeClassesAhead");
		initializeThread.start();

		try(LineReader reader = new LineReader(new InputStreamReader(FileUtils.newBufferedInputStream(file)), file.getPath()))
		{
			reader.forEachLine(line -> loadCompletionService.submit(() ->
			{
				try
				{
					// A line "+java.lang.String" resolves "java.lang.String" via the context class
					// loader; false means the class is not initialized here, which is left to the
					// consumer thread.
					Class clasz = Class.forName(
						line.substring(1),
						false,
						Thread.currentThread().getContextClassLoader());
					if(excludeFromInitialization(clasz))
						return null;
					if(line.charAt(0) != '+') // not loaded in this VM while saving
						return null;
					return clasz;
				}
				catch(ThreadDeath | Interruption e)
				{
					throw e;
				}
				catch(ClassNotFoundException | LinkageError e)
				{
					linkageError = true; // delete ahead class list file when obsolete
					return null;
				}
				catch(Throwable e)
				{
					log.debug(e);
					return null;
				}

			}));
		}
		catch(IOException e)
		{
			log.error(e);
		}
	}

	private void preInitializeClassesRunnable()
	{
		// Each poll waits up to 1000 before returning null, so the loop rechecks the interrupt
		// flag regularly even when no results arrive.
		while(!Thread.currentThread().isInterrupted())
		{
			try
			{
				Class clasz = loadCompletionService.poll(1000);
				if(clasz == null)
					continue;
				SystemUtils.load(clasz);
			}
			catch(ThreadDeath | Interruption | IllegalStateException e)
			{
				break;
			}
			catch(ClassNotFoundException | LinkageError e)
			{
				linkageError = true; // delete ahead class list file when obsolete
			}
			catch(Throwable e)
			{
				log.debug(e);
			}
		}
	}

	public void shutdown()
	{

		if(loadCompletionService == null)
			return;

		ThreadUtils.stop(loadExecutor);
		ThreadUtils.stop(initializeThread);

		// A name that no longer resolves means the list is outdated, so the file is removed rather
		// than reused on the next start.
		if(linkageError)
			file.delete();
	}
}

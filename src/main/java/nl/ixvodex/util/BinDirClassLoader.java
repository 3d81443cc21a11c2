package nl.ixvodex.util;

import java.io.File;
import java.io.IOException;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The class loaders that load the classes and jars of a bin dir (a plugin or a module data set),
 * one per dir. A dir can only be deleted or refilled after its loader released its jars, which is
 * what close does; the module data set updater closes them before it unzips a data set.
 */
public final class BinDirClassLoader {
	private static final Logger log = LogManager.getLogger();

	private static final Map<File, URLClassLoader> LOADERS = new ConcurrentHashMap<>();

	private BinDirClassLoader() {
	}

	/** Closes the loaders of every bin dir. */
	public static void closeAll() {
		for (File dir : LOADERS.keySet()) close(dir);
	}

	/** Closes the loader of the dir, when there is one; its jars are released. */
	public static void close(File binDir) {
		URLClassLoader loader = LOADERS.remove(binDir.getAbsoluteFile());
		if (loader == null) return;
		try {
			loader.close();
		} catch (IOException e) {
			log.error("Can not close class loader of %s: %s", binDir, e.getMessage());
		}
	}

	/**
	 * As close(binDir), for a loader made with a parent loader and extra class path files: there is
	 * one loader per dir, so the other arguments do not change which loader is closed.
	 */
	public static void close(File binDir, String mainClassName, ClassLoader parentClassLoader, String[] additionalClassPathFiles) {
		close(binDir);
	}
}

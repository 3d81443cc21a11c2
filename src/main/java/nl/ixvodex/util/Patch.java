/*
 * Decides at startup whether a patch jar should be put ahead of the main jar, and can rerun the
 * main class in a class loader that does so. init stores the patch file, compares the build type
 * and build number read from both jars' manifests, and records either a warning message or whether
 * a restart is required. That state lives in static fields read back through the getters.
 * restartApplication needs init to have stored the patch file first.
 */
package nl.ixvodex.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Utility class, which checks whether the jar file with the compiled classes of the patch exists and fits the
 * main jar, and can restart the application with the patch jar in front of the class path.
 */

public class Patch {

	// state
	private static boolean restartRequired = false;
	/**
	 * Set by init as soon as the file exists and is non-empty, even when a later check fails;
	 * restartApplication dereferences it, so a call before that throws NullPointerException.
	 */
	private static File jarFile = null;
	/**
	 * Null unless a manifest check in init failed, in which case it holds the reason.
	 */
	private static String warningMessage = null;

	// private constructor
	private Patch() {
	}

	public static void init(File jarFile, File mainJarFile) {
		// check if file exists and is not empty
		if (!jarFile.exists() || jarFile.length() == 0) return;
		Patch.jarFile = jarFile;

		// check if this patch fits the main jar
		XManifest patchManifest = SystemUtils.getManifest(jarFile);
		if (patchManifest == null) {
			warningMessage = "Manifest missing in " + jarFile;
			return;
		}
		XManifest mainManifest = SystemUtils.getManifest(mainJarFile);
		if (mainManifest == null) {
			warningMessage = "Manifest missing in " + mainJarFile;
			return;
		}
		if (!patchManifest.getBuildType().equals(mainManifest.getBuildType())) {
			warningMessage = "Build type of the patch (" + patchManifest.getBuildType() + ") should be the same as build type of " +
				mainJarFile.getName() + " (" + mainManifest.getBuildType() + ')';
			return;
		}
		// The patch must be strictly newer: patch build 41 against main build 41 sets a warning
		// and leaves restartRequired unchanged.
		if (patchManifest.getBuildNumber() <= mainManifest.getBuildNumber()) {
			warningMessage = "Build number of the patch (" + patchManifest.getBuildNumber() + ") should be higher than the build number of " +
				mainJarFile.getName() + " (" + mainManifest.getBuildNumber() + ')';
			return;
		}
		// A restart is needed only while the context class loader is still the system one, which
		// means the patch is not yet in effect.
		restartRequired = !isLoaded() && jarFile.exists();
	}

	public static boolean isLoaded() {
		// Any non-system context class loader counts as loaded, not only the one made by
		// restartApplication.
		return Thread.currentThread().getContextClassLoader() != ClassLoader.getSystemClassLoader();
	}

	public static boolean isLoadedOnEventDispatchThread() {
		return SystemUtils.getEventDispatchThread().getContextClassLoader() != ClassLoader.getSystemClassLoader();
	}

	public static void restartApplication(Class mainClass, String[] args) throws Exception {
		// create class loader
		String defaultClassPath = System.getProperty("java.class.path");
		// The patch jar comes first, so its classes are found before same-named classes in the
		// main jar and the rest of the default class path.
		String classPath = jarFile.getPath() + File.pathSeparatorChar + defaultClassPath;
		String[] dirs = TextUtils.split(classPath, File.pathSeparatorChar);
		URL[] urls = toUrls(dirs);
		final ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
		// A null parent means the bootstrap loader, so application classes are loaded from these
		// URLs instead of through the system loader; only the three prefixes below are delegated
		// to the system loader.
		ClassLoader classLoader = new URLClassLoader(urls, null) {
			public Class<?> loadClass(String name) throws ClassNotFoundException {
				if (name.startsWith("com.sun.xml.internal")) return systemClassLoader.loadClass(name);
				if (name.startsWith("com.sun.org.apache")) return systemClassLoader.loadClass(name);
				if (name.startsWith("org.geotools")) return systemClassLoader.loadClass(name);
				return super.loadClass(name);
			}
		};

		// execute
		JavaProcess process = JavaProcess.exec(classLoader, mainClass.getName(), args, 5);
		process.waitFor();

		// An exception recorded by the process is rethrown to the caller once the process has
		// finished.
		Exception exception = process.getException();
		if (exception != null) throw exception;
	}

	private static URL[] toUrls(String[] dirs) throws IOException {
		URL[] urls = new URL[dirs.length];
		for (int i = 0; i < urls.length; i++) {
			File file = new File(dirs[i]);
			// Canonical files turn relative class path entries into absolute file URLs;
			// getCanonicalFile can throw IOException.
			urls[i] = file.getCanonicalFile().toURI().toURL();
		}
		return urls;
	}

	public static boolean isRestartRequired() {
		return restartRequired;
	}

	public static String getWarningMessage() {
		return warningMessage;
	}
}

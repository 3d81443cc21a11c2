/*
 * Chooses, fetches and launches base builds: directories named fews-<type>-<version>-<number>-bin
 * that hold a main jar, a native library dir and a JRE, and that a patch jar runs on top of. A
 * patch's manifest lists the build numbers it accepts. getBestBuild picks the highest of those
 * that can be found in the active bin dir, a repository beside it, a per-user repository or a
 * database catalog. switchAndDownloadBuildWithUserInteraction drives the whole choice and ends
 * each successful path by throwing RestartInterruption. Processes share the per-user repository
 * through marker files: a usages dir records which build each active dir uses, and unused builds
 * get .pending and then .deleting markers before they are removed. The other helpers build JVM or
 * launcher command lines, environment entries and version text, and find executables relative to
 * the boot bin dir, which a system property can override.
 */
package nl.ixvodex.fews.common.basebuilds;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.URL;
import java.nio.file.NoSuchFileException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nl.ixvodex.fews.common.sql.FewsRemoteDatabaseServerTime;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.fews.common.tables.BaseBuildFileSetsTable;
import nl.ixvodex.fews.common.tables.BaseBuildFilesTable;
import nl.ixvodex.fews.common.util.CanceledByUserInterruption;
import nl.ixvodex.fews.common.util.RestartInterruption;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UnitTestJavaProcess;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.swing.ComponentResizedAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.awt.EventQueue.invokeLater;
import static java.lang.String.format;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.nio.file.Files.isExecutable;
import static java.nio.file.StandardCopyOption.ATOMIC_MOVE;
import static java.util.Objects.requireNonNull;
import static nl.ixvodex.fews.common.sql.DataSourceCastorUtils.createDataSource;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.getDatabaseUrlProperty;
import static nl.ixvodex.util.ChecksumUtils.toSha256BinHex;
import static nl.ixvodex.util.ExceptionUtils.getMessage;
import static nl.ixvodex.util.ExceptionUtils.logOnError;
import static nl.ixvodex.util.FileUtils.createFileIfAbsent;
import static nl.ixvodex.util.FileUtils.deleteIfExists;
import static nl.ixvodex.util.FileUtils.ensureDirExists;
import static nl.ixvodex.util.FileUtils.getExtFilter;
import static nl.ixvodex.util.FileUtils.newBufferedInputStream;
import static nl.ixvodex.util.FileUtils.readText;
import static nl.ixvodex.util.FileUtils.writeText;
import static nl.ixvodex.util.MemoryManager.HEAP_SIZE;
import static nl.ixvodex.util.ObjectArrayUtils.anyMatch;
import static nl.ixvodex.util.ObjectArrayUtils.forEach;
import static nl.ixvodex.util.ObjectArrayUtils.forEachWhere;
import static nl.ixvodex.util.SystemUtils.findLibrary;
import static nl.ixvodex.util.SystemUtils.getHostName;
import static nl.ixvodex.util.SystemUtils.getLocalAppDataDir;
import static nl.ixvodex.util.SystemUtils.getUserDisplayName;
import static nl.ixvodex.util.SystemUtils.getenv;
import static nl.ixvodex.util.SystemUtils.isReleaseMode;
import static nl.ixvodex.util.TextUtils.endsWithIgnoreCase;
import static nl.ixvodex.util.TextUtils.join;
import static nl.ixvodex.util.ThreadUtils.sleep;

public final class BaseBuildUtils {

	private static final Logger log = LogManager.getLogger();
	/**
	 * File name endings that isNonJreExecutable accepts, compared case-insensitively, so "RUN.BAT"
	 * counts as well as "run.bat".
	 */
	private static final String[] OPTIONALS_EXT = {
		".exe",
		".bat",
		".ps1",
		".sh"
	};
	/**
	 * Exact file names, without extension, that isNonJreExecutable also accepts when no entry of
	 * OPTIONALS_EXT matches.
	 */
	private static final String[] OPTIONALS_EXE = {
		"fssLauncher",
		"fssShutdownAllAtThisHost",
		"createShortcuts",
	};

	/**
	 * Only static helpers live here, so the class cannot be instantiated.
	 */
	private BaseBuildUtils() {
	}

	/**
	 * Returns the available build with the highest build number the patch manifest accepts, or
	 * null when none is available. Candidates come from getAvailableBuilds, keyed by their full
	 * build name. The lookup therefore also requires the build type and implementation version of
	 * the manifest to match exactly.
	 */
	public static BaseBuild getBestBuild(XManifest manifest, File localBaseBuildRepository, BaseBuild[] fssBuildsWithDisplayNames, boolean fromFssCache) throws Exception {
		Arguments.require.notNull(manifest)
			.notNull(localBaseBuildRepository)
			.notNull(fssBuildsWithDisplayNames);
		final Map<String, BaseBuild> builds = getAvailableBuilds(
			localBaseBuildRepository, fssBuildsWithDisplayNames, fromFssCache, manifest.getImplementationVersion());
		int[] validBuildsNumbers = manifest.getBaseBuildNumbers();
		// An empty number list is treated as a malformed manifest rather than as "no match", so
		// the caller gets an exception instead of null.
		if(validBuildsNumbers.length == 0) {
			throw new Exception("Invalid formatted base build numbers in patch manifest");
		}
		// Sorting ascending and then walking backwards tries the newest accepted build first. For
		// example, accepted numbers [3, 1, 2] become [1, 2, 3], and the names are looked up for 3,
		// then 2, then 1.
		Arrays.sort(validBuildsNumbers);
		for(int i = validBuildsNumbers.length - 1; i >= 0; i--) {
			BaseBuild build = builds.get(getBaseBuildName(
				manifest.getBuildType(), manifest.getImplementationVersion(), validBuildsNumbers[i]));
			if(build != null) {
				return build;
			}
		}
		return null;
	}

	// collects the builds a patch can switch to, by build name
	private static HashMap<String, BaseBuild> getAvailableBuilds(final File localBaseBuildRepository, final BaseBuild[] fssBuildsWithDisplayNames,
		final boolean fromFssCache, final String implementationVersion) {
		// Every branch puts the build of the running bin dir in the map under the name taken from
		// its own manifest. Because putIfAbsent keeps the first entry for a name, the order of the
		// collect calls below decides which copy of a duplicate build wins.
		File activeBinDir = getBootBinDir();
		XManifest activeManifest = SystemUtils.getManifest(getDelftFewsJar(activeBinDir));
		assert activeManifest != null;
		String buildName = getBuildName(activeManifest);
		// The sibling repository is resolved next to the active bin dir, so its location follows
		// whichever bin dir this process booted from.
		File wslBaseBuildRepository = new File(activeBinDir.getParentFile(), "Delft-FEWS-Build-Repository");

		if(!fromFssCache) {
			HashMap<String, BaseBuild> builds = new HashMap<>();
			// running in wsl from a windows bin dir, prefer the local repositories
			if(activeBinDir.getPath().startsWith("/mnt/") && SystemUtils.isWsl()) {
				collectLocalBuilds(localBaseBuildRepository, builds, true);
				collectLocalBuilds(wslBaseBuildRepository, builds, false);
				forEach(fssBuildsWithDisplayNames, b -> builds.putIfAbsent(b.getName(), b));
				builds.putIfAbsent(buildName, new BaseBuild(buildName, activeBinDir));
			} else {
				// prioritize the active bin dir
				builds.putIfAbsent(buildName, new BaseBuild(buildName, activeBinDir));
				collectLocalBuilds(wslBaseBuildRepository, builds, false);
				collectLocalBuilds(localBaseBuildRepository, builds, true);
				forEach(fssBuildsWithDisplayNames, b -> builds.putIfAbsent(b.getName(), b));
			}
			return builds;
		}

		// try to match catalog of baobj release with local buildrepo
		if(fssBuildsWithDisplayNames.length != 0
			&& anyMatch(fssBuildsWithDisplayNames, b -> b.getName().contains("-" + implementationVersion.replace(".", "") + "-"))) {
			HashMap<String, BaseBuild> builds = new HashMap<>();
			builds.putIfAbsent(buildName, new BaseBuild(buildName, activeBinDir));
			collectLocalBuilds(wslBaseBuildRepository, builds, false);
			collectLocalBuilds(localBaseBuildRepository, builds, true);
			HashMap<String, BaseBuild> fssBuilds = new HashMap<>();
			// Only builds named by the catalog are returned. Each one is replaced by the local
			// build of the same name when one was collected, so a build already on disk is used
			// instead of the catalog entry.
			forEach(fssBuildsWithDisplayNames, b ->
				fssBuilds.putIfAbsent(b.getName(), ObjectUtils.defaultIfNull(builds.get(b.getName()), b)));
			return fssBuilds;
		} else {
			// otherwise only the active bin dir and the build repository next to it
			HashMap<String, BaseBuild> builds = new HashMap<>();
			builds.putIfAbsent(buildName, new BaseBuild(buildName, activeBinDir));
			collectLocalBuilds(wslBaseBuildRepository, builds, false);
			return builds;
		}
	}

	// collect builds and resolve duplicate by name
	public static void collectLocalBuilds(File localBaseBuildRepository, final HashMap<String, BaseBuild> builds, boolean setExecutable) {
		File[] dirs = localBaseBuildRepository.listFiles(file -> file.isDirectory()
			&& file.getName().startsWith("fews-") && file.getName().endsWith("-bin"));
		if(dirs == null) {
			return;
		}
		forEach(dirs, dir -> {
			try {
				String name = getBuildNameAndEnsureExecutePermission(dir, setExecutable);
				builds.putIfAbsent(name, new BaseBuild(name, dir));
			} catch(Exception ex) {
				log.error(ex.getMessage());
			}
		});
	}

	/**
	 * Validates a base build dir and returns the build name from its manifest. The checks run in
	 * order: the main jar exists, the native library dir exists, a manifest can be read, the JVM
	 * executables can be run, and the directory name agrees with the manifest. Any failure throws
	 * an IOException whose message names the directory.
	 */
	public static String getBuildNameAndEnsureExecutePermission(File wslBaseBuildDir, boolean setExecutable) throws Exception {
		File delftFewsJar = getDelftFewsJar(wslBaseBuildDir);
		if(!delftFewsJar.exists()) {
			throw new IOException(format("Delft_FEWS.jar is missing\n%s", wslBaseBuildDir));
		}
		File nativeLibraryDir = getNativeLibraryDir(wslBaseBuildDir);
		if(!nativeLibraryDir.exists()) {
			throw new IOException(format("native lib dir is missing\n%s", nativeLibraryDir));
		}
		XManifest manifest = SystemUtils.getManifest(delftFewsJar);
		if(manifest == null) {
			throw new IOException(format("manifest is missing\n%s", delftFewsJar));
		}
		// The console JVM is always checked. The windowed one is also required on Windows, and on
		// Linux the two database tools and the JRE's jspawnhelper must be runnable as well.
		ensureExecutePermission(getFewsExecutable(wslBaseBuildDir, true), setExecutable);
		if(SystemUtils.IS_MS_WINDOWS) {
			ensureExecutePermission(getFewsExecutable(wslBaseBuildDir, false), setExecutable);
		}
		if(SystemUtils.IS_LINUX) {
			ensureExecutePermission(new File(wslBaseBuildDir, "linux/gbak"), setExecutable);
			ensureExecutePermission(new File(wslBaseBuildDir, "linux/gfix"), setExecutable);
			ensureExecutePermission(new File(wslBaseBuildDir, "linux/jre/lib/jspawnhelper"), setExecutable);
		}
		// The build type is replaced by a wildcard, so only the version and build number must
		// agree with the directory name. For example, version 2023.02 and build 123 give
		// "fews-*-202302-123-bin", which accepts "fews-abc-202302-123-bin".
		WildcardPattern pattern = new WildcardPattern(getBaseBuildName("*",
			manifest.getImplementationVersion(), manifest.getBuildNumber()));
		if(!pattern.matches(wslBaseBuildDir.getName())) {
			throw new IOException(format("%s should match %s according to Delft_FEWS.jar \n%s",
				wslBaseBuildDir.getName(), pattern, wslBaseBuildDir));
		}
		return getBuildName(manifest);
	}

	/**
	 * An already executable file passes. Otherwise the file is checked for existence first, and a
	 * missing execute bit becomes an error on Windows or when setExecutable is false. Elsewhere
	 * the bit is set, and a refusal to set it also throws.
	 */
	private static void ensureExecutePermission(File file, boolean setExecutable) throws IOException {
		if(isExecutable(file.toPath())) {
			return;
		}
		// fail fast
		FileUtils.ensureFileExists(file);

		// conditionally set the executable bit
		if(!setExecutable || SystemUtils.IS_MS_WINDOWS) {
			throw new IOException("No execute permission for " + file);
		}
		if(!file.setExecutable(true)) {
			throw new IOException("Failed to set execute permission for " + file);
		}
	}

	public static File getNativeLibraryDir(File wslBaseBuildDir) {
		return new File(wslBaseBuildDir, SystemUtils.IS_MS_WINDOWS ? "windows" : "linux");
	}

	/**
	 * Builds the canonical directory name of a base build. For example, type "x", version
	 * "2023.02" and number 123 give "fews-x-202302-123-bin".
	 */
	public static String getBaseBuildName(String buildType, String implementationVersion, int buildNumber) {
		return "fews-" + buildType + "-" + implementationVersion.replace(".", "") + "-" + buildNumber + "-bin";
	}

	public static String getBuildName(XManifest manifest) {
		return getBaseBuildName(manifest.getBuildType(), manifest.getImplementationVersion(), manifest.getBuildNumber());
	}

	/**
	 * When no manifest can be read, the fixed text "corrupt build" is returned instead of a name,
	 * so callers never receive null.
	 */
	public static String getBuildName(File wslBaseBuildDir) {
		XManifest manifest = getBaseBuildManifest(wslBaseBuildDir);
		if(manifest == null) {
			return "corrupt build";
		}
		return getBuildName(manifest);
	}

	/**
	 * Every path either returns early, fails, or ends in a thrown RestartInterruption that carries
	 * the build dir to restart with. The order of attempts is: a build already on disk, a
	 * heap-size restart, a download from the given database URL, and finally a location typed in
	 * by the user. identicalManifest is passed to getBestBuild as its fromFssCache flag, which
	 * narrows the candidates when the chosen patch is the one already running.
	 */
	public static void switchAndDownloadBuildWithUserInteraction(
		File wslBaseBuildRepository,
		UrlUserPassword url,
		String[] fssArgs,
		XManifest activeManifest,
		BaseBuild[] fssBuildsWithDisplayNames,
		boolean fromFssCache) throws Exception {
		// skip when patching is disabled
		if(System.getProperty("patch.disable", isReleaseMode(BaseBuildUtils.class) ? "false" : "true").equals("true")) {
			return;
		}
		File activePatchJar = selectPatchWithUserInteraction(wslBaseBuildRepository);
		XManifest patchManifest = SystemUtils.getManifest(activePatchJar);
		if(patchManifest == null) {
			throw new Exception("No manifest found " + activePatchJar);
		}

		// switch to ===available build=== from buildrepo?
		File appBuildRepository = new File(getFewsOCAppData(), "localBaseBuildRepository");
		boolean identicalManifest = patchManifest.equals(activeManifest);
		BaseBuild build = getBestBuild(patchManifest, appBuildRepository, fssBuildsWithDisplayNames, identicalManifest);
		File activeBinDir = getBootBinDir();
		// A best build that is the mounted Windows bin dir itself is first imported into the
		// per-user repository and validated with execute bits set. The restart then runs from that
		// Linux-side copy.
		if(activeBinDir.getPath().startsWith("/mnt/") && SystemUtils.isWsl()
			&& build != null && build.getLocalDir().equals(activeBinDir)) {
			LocalBaseBuildsRepository repo = new LocalBaseBuildsRepository(appBuildRepository, activeBinDir);
			File importedFromWindowsBuild = repo.importFromBinDir(activeBinDir);
			getBuildNameAndEnsureExecutePermission(importedFromWindowsBuild, true);
			build = new BaseBuild(build.getName(), importedFromWindowsBuild);
		}
		// Before the restart, the chosen build is registered as used and unused builds are swept,
		// so the build being switched to is not marked for deletion.
		if(build != null && build.getLocalDir() != null) {
			cleanupBaseBuildRepository(appBuildRepository, build.getLocalDir(), wslBaseBuildRepository);
			throw new RestartInterruption(build.getLocalDir(), activePatchJar, fssArgs);
		}

		// restart with more memory when the heap is below 400mb
		if(HEAP_SIZE < 400L * 1024 * 1024) {
			throw new RestartInterruption(activeBinDir, null, "-Xmx512m");
		}

		// switch to downloadable build from baoj?
		if(!url.isNone()) {
			File downloadedFromBaobj = downloadBaseBuild(patchManifest, url, appBuildRepository, identicalManifest, wslBaseBuildRepository);
			if(downloadedFromBaobj != null) {
				cleanupBaseBuildRepository(appBuildRepository, downloadedFromBaobj, wslBaseBuildRepository);
				throw new RestartInterruption(downloadedFromBaobj, activePatchJar, fssArgs);
			}
		}

		final String buildRangeText = getValidBuildNameRange(patchManifest);

		// When the selected patch is the one already running, no dialog is shown. A configuration
		// error explains which builds are missing.
		if(identicalManifest) {
			throw ConfigFile.NONE.error(
				getNoSuitableBaseBuildFoundErrorMessage(fssBuildsWithDisplayNames, fromFssCache, activePatchJar, buildRangeText));
		}

		String message = format(
			"Base build %s is not available but required for %s\nAre you sure the %s is the patch you want to use?",
			buildRangeText, activePatchJar.getName(), activePatchJar.getName());
		// YES_OPTION and OK_OPTION share the same constant value in Swing, so pressing OK
		// continues and cancelling or closing the dialog aborts.
		if(JOptionPane.showConfirmDialog(App.getMainWindow(), message, "Delft-FEWS", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.YES_OPTION) {
			throw new CanceledByUserInterruption();
		}
		File downloadedFromUser = downloadBaseBuildWithUserInteraction(patchManifest, appBuildRepository, wslBaseBuildRepository);
		cleanupBaseBuildRepository(appBuildRepository, downloadedFromUser, wslBaseBuildRepository);
		throw new RestartInterruption(downloadedFromUser, activePatchJar, fssArgs);
	}

	/**
	 * Gives a single name when one build number is accepted, otherwise the lowest and highest
	 * names. For example, numbers [103, 101] give "between fews-x-202302-101-bin and
	 * fews-x-202302-103-bin".
	 */
	private static String getValidBuildNameRange(XManifest patchManifest) {
		String[] validBuildNames = getValidBuildNames(patchManifest);
		assert validBuildNames.length >= 1;
		return validBuildNames.length == 1 ? validBuildNames[0] : format("between %s and %s", validBuildNames[0], validBuildNames[validBuildNames.length - 1]);
	}

	private static String getNoSuitableBaseBuildFoundErrorMessage(BaseBuild[] fssBuildsWithDisplayNames, boolean fromFssCache, File activePatchJar, String buildRangeText) {
		// The wording depends on whether any catalog builds were offered at all, and the follow-up
		// advice depends on whether the configuration came from the cache.
		String kind = fssBuildsWithDisplayNames.length == 0 ? "installed or uploaded" : "uploaded";
		String message = format("Base build %s is not %s but required for %s",
			buildRangeText, kind, activePatchJar.getName());
		if(fromFssCache) {
			return format("%s\nPlease contact the person who is responsible for uploading the FEWS configuration", message);
		} else if(fssBuildsWithDisplayNames.length == 0) {
			return format(" %s\nPlease upload a different patch in the admin interface or install or upload the required build", message);
		}
		return format("%s\nPlease make sure when you upload a patch in the admin interface you also upload a suitable base build", message);
	}

	/**
	 * Looks at the .jar files directly in the repository dir. A single eligible patch is returned
	 * without a dialog; several are offered in a list. Cancelling, or confirming with nothing
	 * selected, throws CanceledByUserInterruption.
	 */
	private static File selectPatchWithUserInteraction(File localBaseBuildRepository) throws Exception {
		File[] gizipDirs = localBaseBuildRepository.listFiles(getExtFilter("jar"));
		assert gizipDirs != null;
		if(gizipDirs.length == 0) {
			throw ConfigFile.NONE.error("No patch.jar found in %s", localBaseBuildRepository);
		}
		// filter the patches that are 2018.02+
		File[] validPatches = Clasz.files.newArrayFromWhere(gizipDirs, patch -> {
			XManifest manifest = SystemUtils.getManifest(patch);
			if(manifest == null) {
				return false;
			}
			String impl = manifest.getImplementationVersion();
			if(impl == null) {
				return false;
			}
			return impl.compareTo("2018.02") >= 0 && manifest.getBuildNumber() >= 79285;
		});
		if(validPatches.length == 0) {
			throw ConfigFile.NONE.error("No 2018.02+ patch found in %s", localBaseBuildRepository);
		}
		if(validPatches.length == 1) {
			return validPatches[0];
		}
		// have user select patch
		Arrays.sort(validPatches, Collections.reverseOrder());
		String[] uniques = Clasz.strings.newArrayFromMapped(validPatches, FileUtils::getNameWithoutExt);
		JList list = new JList(uniques);
		list.setSelectedIndex(0);
		// Focus is requested on the list once it is laid out, through the event queue, so the
		// keyboard acts on the list as soon as the dialog appears.
		list.addComponentListener(new ComponentResizedAdapter(e -> invokeLater(list::requestFocusInWindow)));
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(list, BorderLayout.CENTER);
		if(JOptionPane.showConfirmDialog(App.getMainWindow(), panel, "Choose Patch",
			JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION
			|| list.getSelectedIndex() == -1) {
			throw new CanceledByUserInterruption();
		}
		return validPatches[list.getSelectedIndex()];
	}

	/**
	 * Opens a database connection that the try-with-resources block closes on every exit,
	 * including the download path. It looks up the best build among the builds in the catalog
	 * table. A match that already has a local dir is returned as is, otherwise its files are
	 * downloaded into the per-user repository. Null means no acceptable build is listed.
	 */
	private static File downloadBaseBuild(XManifest patchManifest, UrlUserPassword userPassword, File localBaseBuildRepository, boolean sameManifest, File activeBaseBuildDir) throws Exception {
		try (ExtendedDataSource dataSource = createDataSource(
			"Download base build", getUserDisplayName(), getHostName(), 1,
			true, false, true,
			new FewsTableModificationTimes(), new FewsRemoteDatabaseServerTime(),
			true, new FewsSqlPreprocessor(), null, ConfigFile.NONE, userPassword, false)) {
			BaseBuildFileSetsTable table = new BaseBuildFileSetsTable(dataSource);
			BaseBuild build = getBestBuild(patchManifest, localBaseBuildRepository, table.getAvailableBuilds(), sameManifest);
			if(build == null) {
				return null;
			}
			if(build.getLocalDir() != null) {
				return build.getLocalDir();
			}
			LocalBaseBuildsRepository repo = new LocalBaseBuildsRepository(localBaseBuildRepository, getBootBinDir());
			BaseBuildFile[] baseBuildFiles = table.geBaseBuildFiles(build.getGlobalRowId());
			BaseBuildFilesTable baseBuildFilesTable = new BaseBuildFilesTable(dataSource);
			log.info("Download base build %s", build.getName());
			// The catalog row id selects the file list, and the returned directory is the build's
			// location inside the repository.
			return repo.downloadIfNeeded(baseBuildFiles, build.getName(), baseBuildFilesTable, activeBaseBuildDir);
		}
	}

	/**
	 * Acts only when the loaded bin dir has no spelling dir and lies directly inside the per-user
	 * repository. It then finds the catalog build with the same number and type and downloads only
	 * the files whose relative paths start with "spelling/". All downloads reuse one 8 KiB buffer.
	 */
	public static void downloadMissingSpellingWhenUsingOldBootBuild(ExtendedDataSource dataSource) throws Exception {
		File binDir = getLoadedBinDir();
		if(new File(binDir, "spelling").exists()) {
			return;
		}
		File localBaseBuildRepository = new File(getFewsOCAppData(), "localBaseBuildRepository");
		if(!binDir.getParentFile().equals(localBaseBuildRepository)) {
			return;
		}
		BaseBuildFileSetsTable table = new BaseBuildFileSetsTable(dataSource);
		BaseBuild[] builds = table.getAvailableBuilds();
		XManifest manifest = getBaseBuildManifest(binDir);
		final BaseBuild build = ObjectArrayUtils.getFirst(
			builds, b -> b.getBuildNumber() == manifest.getBuildNumber() && TextUtils.equals(b.getBuildType(), manifest.getBuildType()));
		if(build == null) {
			return;
		}
		BaseBuildFile[] baseBuildFiles = table.geBaseBuildFiles(build.getGlobalRowId());
		BaseBuildFilesTable baseBuildFilesTable = new BaseBuildFilesTable(dataSource);
		final byte[] buffer = new byte[8192];
		forEachWhere(baseBuildFiles,
			f -> f.getRelativePath().startsWith("spelling/"),
			f -> baseBuildFilesTable.downloadFile(buffer, f.getSha256(), new File(binDir, f.getRelativePath())));
	}

	/**
	 * The order matters. The usage of the chosen build is recorded first, so the marking step that
	 * follows never flags it, and old pending deletions are carried out last. The return value is
	 * the result of deletePendingDeletions unless the chosen build turns out to have vanished.
	 */
	public static boolean cleanupBaseBuildRepository(File localBaseBuildRepository, File localBaseBuildDir, File activeBaseBuildDir) throws Exception {
		Arguments.require.notNull(localBaseBuildRepository)
			.notNull(localBaseBuildDir)
			.notNull(activeBaseBuildDir);
		updateOrDeleteUsageFile(localBaseBuildRepository, localBaseBuildDir, activeBaseBuildDir);
		markNoLongerUsedBuildsPendingForDeletion(localBaseBuildRepository);
		boolean deletePendingDeletions = deletePendingDeletions(localBaseBuildRepository);
		if(!localBaseBuildDir.getParentFile().equals(localBaseBuildRepository)) {
			return deletePendingDeletions;
		}
		// A .pending marker for the chosen build is removed, so it is not deleted later. After a
		// 10-second wait, a build dir that has disappeared in the meantime means another process
		// already deleted it, and the process restarts from the boot bin dir instead.
		File pendingFile = new File(localBaseBuildRepository, "pendingDeletions/" + localBaseBuildDir.getName() + ".pending");
		if(!pendingFile.exists()) {
			return deletePendingDeletions;
		}
		deleteIfExists(pendingFile);
		sleep(10000);
		if(localBaseBuildDir.exists()) {
			return deletePendingDeletions;
		}
		File bootBinDir = getBootBinDir();
		throw new RestartInterruption(bootBinDir, null, "-Xmx512m");
	}

	private static void updateOrDeleteUsageFile(File localBaseBuildRepository, File localBaseBuildDir, File activeBaseBuildDir) throws IOException {
		// There is one usage file per active dir, named by the SHA-256 hex digest of its absolute
		// path. Each write replaces that dir's previous registration. The content is two lines:
		// the active dir path and the build name inside the repository.
		File usagesDir = new File(localBaseBuildRepository, "usages");
		ensureDirExists(usagesDir);
		File file = new File(usagesDir, toSha256BinHex(activeBaseBuildDir.getAbsolutePath()));
		// register which build of the repository is used by the active base build dir
		if(localBaseBuildDir.getParentFile().equals(localBaseBuildRepository)) {
			writeText(file, UTF_8, activeBaseBuildDir.getAbsolutePath() + "\n" + localBaseBuildDir.getName());
		} else {
			// the build is outside the repository, so no usage is registered
			logOnError(() -> FileUtils.deleteIfExists(file));
		}
	}

	// Deletes the builds flagged for deletion. Requests younger than a minute are skipped,
	// they might still be in progress.
	public static boolean deletePendingDeletions(File localBaseBuildRepository) throws Exception {
		// Delete buildrepos that have been flagged for deletion
		File[] files = new File(localBaseBuildRepository, "pendingDeletions").listFiles();
		// A missing pendingDeletions dir means nothing has been marked, which counts as success.
		if(files == null) {
			return true;
		}
		boolean success = tryDeletePendingDeletions(localBaseBuildRepository,
			Clasz.files.newArrayFromWhere(files, f -> f.getName().endsWith(".pending")));

		// Finally finish up any deletions after tryDeletePendingDeletions
		retryStillInProgressDeletions(Clasz.files.newArrayFromWhere(files, f -> f.getName().endsWith(".deleting")));

		return success;
	}

	/**
	 * Each .pending marker older than one minute (60,000 ms) is processed. The build dir is moved
	 * into pendingDeletions by an atomic move, and then the marker and the moved dir are deleted.
	 * For example, "fews-x-202302-1-bin.pending" targets the repository entry
	 * "fews-x-202302-1-bin".
	 */
	private static boolean tryDeletePendingDeletions(final File localBaseBuildRepository, final File[] pendingDeletions) throws Exception {
		for(File pendingDeletion : pendingDeletions) {
			assert pendingDeletion.getName().endsWith(".pending");
			if(pendingDeletion.lastModified() <= System.currentTimeMillis() - 1L * 60000) {
				if(!pendingDeletion.exists()) {
					continue;
				}
				File originalBuildRepoDir = new File(localBaseBuildRepository, FileUtils.getNameWithoutExt(pendingDeletion));
				if(!originalBuildRepoDir.exists()) { // Race condition, this delete was already executed
					FileUtils.delete(pendingDeletion);
					continue;
				}
				File pendingDeletionDir = pendingDeletion.getParentFile();
				File tempBuildRepoDir = new File(pendingDeletionDir, originalBuildRepoDir.getName());
				File deleteMarkerFile = new File(pendingDeletionDir, originalBuildRepoDir.getName() + ".deleting");
				boolean markerOwned = false;
				try {
					// Creating the .deleting marker is the claim on this deletion. When another
					// process already holds it, the method returns true at once and leaves any
					// remaining markers for a later call.
					if(!FileUtils.createFileIfAbsent(deleteMarkerFile)) { // Multi-thread protection, if this is present we must not delete this build repo
						log.debug("Pending deletion picked up by some one else %s", deleteMarkerFile);
						return true;
					}
					markerOwned = true;
					// After the atomic move, the build no longer appears under its name in the
					// repository, so a partial delete cannot leave a half-removed build that looks
					// usable.
					FileUtils.move(originalBuildRepoDir, tempBuildRepoDir, ATOMIC_MOVE);
					FileUtils.delete(pendingDeletion);
					FileUtils.delete(tempBuildRepoDir);
				} catch(Exception ex) {
					// If the build dir is still in place, the move failed, so false is reported.
					// Failures after a successful move fall through, and the leftover dir is
					// handled by the retry step.
					if(originalBuildRepoDir.exists()) {
						log.warn(ex.getMessage());
						return false;
					}
				} finally {
					// The .deleting marker is removed only when the moved dir is really gone. A
					// leftover dir keeps its marker so that retryStillInProgressDeletions can
					// finish the job.
					if(markerOwned && !tempBuildRepoDir.exists()) {
						logOnError(() -> FileUtils.deleteIfExists(deleteMarkerFile));
					}
				}
			}
		}
		return true;
	}

	/**
	 * Finishes deletions whose .deleting marker is older than ten minutes (600,000 ms) by removing
	 * the moved dir and then the marker. When the plain delete fails, only regular files with a
	 * hard-link count of one are removed, which keeps files shared through hard links. The marker
	 * then stays for the next attempt.
	 */
	private static void retryStillInProgressDeletions(final File[] stillInProgressDeletions) {
		for(File deleteMarker : stillInProgressDeletions) {
			assert deleteMarker.getName().endsWith(".deleting");
			String baseBuildName = FileUtils.getNameWithoutExt(deleteMarker);
			if(deleteMarker.lastModified() <= System.currentTimeMillis() - 10L * 60000) {
				File tempBuildRepoDir = new File(deleteMarker.getParent(), baseBuildName);
				try {
					FileUtils.deleteIfExists(tempBuildRepoDir);
					FileUtils.deleteIfExists(deleteMarker);
				} catch(IOException deletionException) {
					try {
						FileUtils.delete(
							FileUtils.searchDirectoryStructure(
								tempBuildRepoDir,
								file -> {
									try {
										return file.isFile() && FileUtils.getHardLinkCount(file) == 1;
									} catch(IOException nfe) {
										return false;
									}
								}));
					} catch(final Exception deletionError) {
						log.info("Failed to delete %s", deletionException.getMessage());
						// If the fallback also fails, the remaining markers in this call are
						// skipped.
						return;
					}
					log.info("Failed to delete shared %s", deletionException.getMessage());
				}
			}
		}
	}

	/**
	 * Each repository entry not named in a usage file gets a .pending marker, except the usages
	 * and pendingDeletions dirs themselves. Plain files in the repository root are marked as well,
	 * because listFiles is not filtered here.
	 */
	private static void markNoLongerUsedBuildsPendingForDeletion(File localBaseBuildRepository) throws Exception {
		File pendingDeletionDir = new File(localBaseBuildRepository, "pendingDeletions");
		ensureDirExists(pendingDeletionDir);
		File[] buildRepoDirs = localBaseBuildRepository.listFiles();
		Set<String> usedBuildNames = getUsedBuildNames(localBaseBuildRepository);
		assert buildRepoDirs != null;
		for(File buildRepoDir : buildRepoDirs) {
			if(usedBuildNames.contains(buildRepoDir.getName())) {
				continue;
			}
			if(buildRepoDir.getName().equals("usages")) {
				continue;
			}
			if(buildRepoDir.getName().equals("pendingDeletions")) {
				continue;
			}
			createFileIfAbsent(pendingDeletionDir, buildRepoDir.getName() + ".pending");
		}
	}

	private static Set<String> getUsedBuildNames(final File localBaseBuildRepository) {
		// Files ending in .tmp are ignored. In each other usage file, the first line is the active
		// dir and the second is the build it uses. A usage whose active dir no longer exists is
		// deleted, which frees its build for marking.
		final File[] files = new File(localBaseBuildRepository, "usages").listFiles((dir, name) -> !name.endsWith(".tmp"));
		if(files == null) {
			return Collections.emptySet();
		}
		Set<String> usedBuildNames = new HashSet<>();
		for(File file : files) {
			try {
				try(LineReader lineReader = new LineReader(FastBufferedInputStream.create(
					FileUtils.newInputStreamWithoutFileLock(file), file.getPath()), UTF_8)) {
					String[] lines = lineReader.readAllLines();
					if(!new File(lines[0]).exists()) {
						FileUtils.deleteIfExists(file);
					} else {
						usedBuildNames.add(lines[1]);
					}
				}
			} catch(NoSuchFileException ignored) {
			} catch(IOException e) {
				log.error(e);
			}
		}
		return usedBuildNames;
	}

	/**
	 * Uses FEWS_HOME/fews_oc_app_data when the FEWS_HOME environment variable is set, otherwise a
	 * "fews" dir under the local application data dir. The chosen dir is created if needed.
	 */
	public static File getFewsOCAppData() throws Exception {
		String fewsHome = getenv("FEWS_HOME");
		if(fewsHome != null) {
			return ensureDirExists(new File(fewsHome, "fews_oc_app_data"));
		}
		return ensureDirExists(getLocalAppDataDir(), "fews");
	}

	/**
	 * Keeps asking until an acceptable build is obtained or the dialog is cancelled. Input
	 * starting with "http" is turned into a servlet JDBC URL and handled like any "jdbc:" input,
	 * as a database download. Anything else is opened as a zip file, imported into the repository,
	 * and then the repository alone is searched with getBestBuild.
	 */
	private static File downloadBaseBuildWithUserInteraction(XManifest manifest, File localBaseBuildRepository, File activeBaseBuildDir) {
		final String promptMessage = "Specify URL to Database or fews-*-bin.zip)\nRequired build " + getValidBuildNameRange(manifest);
		while(true) {
			String userInput = JOptionPane.showInputDialog(null, promptMessage, "Download Missing Base Build for Patch", JOptionPane.QUESTION_MESSAGE);
			if(userInput == null) {
				throw new CanceledByUserInterruption();
			}
			try {
				if(userInput.startsWith("http")) {
					userInput = "jdbc:vjdbc:servlet:" + userInput;
				}
				if(userInput.startsWith("jdbc:")) {
					File dir = downloadBaseBuild(manifest, UrlUserPassword.create(userInput),
						localBaseBuildRepository, false, activeBaseBuildDir);
					if(dir != null) {
						return dir;
					}
					JOptionPane.showMessageDialog(App.getMainWindow(), format(
						"%s\ndoes not contain a compatible base build for patch %s", userInput, manifest.getBuildNumber()));
					continue;
				}
				final LocalBaseBuildsRepository repository = new LocalBaseBuildsRepository(localBaseBuildRepository, getBootBinDir());
				try(final FastBufferedInputStream inputStream = getInputStream(userInput)) {
					repository.importFromZip(inputStream);
				}
				BaseBuild build = getBestBuild(manifest, localBaseBuildRepository, BaseBuild.clasz.emptyArray(), false);
				if(build == null) {
					JOptionPane.showMessageDialog(App.getMainWindow(), format(
						"%s\nis not compatible with patch", userInput));
					continue;
				}
				return build.getLocalDir();
			} catch(Exception ex) {
				// Any failure is shown to the user and logged, and the loop then asks again
				// instead of giving up.
				JOptionPane.showMessageDialog(App.getMainWindow(), getMessage(ex));
				log.error(ex);
			}
		}
	}

	/**
	 * Input starting with "http" is read as a URL, anything else as a local file path.
	 */
	private static FastBufferedInputStream getInputStream(String url) throws IOException {
		return url.startsWith("http")
			? FastBufferedInputStream.create(new URL(url))
			: newBufferedInputStream(new File(url));
	}


	/**
	 * Returns the accepted build names in ascending build-number order. getValidBuildNameRange
	 * relies on this order for its first and last entries.
	 */
	private static String[] getValidBuildNames(XManifest manifest) {
		int[] validBuildsNumbers = manifest.getBaseBuildNumbers();
		Arrays.sort(validBuildsNumbers);
		ArrayBuilder<String> result = Clasz.strings.newArrayBuilder();
		for(int validBuildsNumber : validBuildsNumbers) {
			result.add(getBaseBuildName(manifest.getBuildType(), manifest.getImplementationVersion(), validBuildsNumber));
		}
		return result.build();
	}

	/**
	 * Same as the overload below, with the boot bin dir as the active bin dir.
	 */
	public static String[] getArguments(
		File wslBaseBuildDir,
		File launcherExe,
		String regionHomeProperty,
		File regionHomeArgument,
		File classpathDir,
		String sharedArchiveFileName,
		String classListFileName,
		Class<?> mainClass,
		String[] userArgs,
		File splashImage, Map<String, String> extraProperties) throws Exception {
		return getArguments(wslBaseBuildDir, getBootBinDir(),
			launcherExe, regionHomeProperty, regionHomeArgument, classpathDir,
			sharedArchiveFileName, classListFileName, mainClass, userArgs, splashImage, extraProperties);
	}

	/**
	 * Builds the JVM or launcher arguments for starting a base build, in this order: region home,
	 * boot bin dir, class data sharing, class list dump, user arguments, extra properties, and
	 * finally the launcher-specific options. For the plain java launcher, the main class must come
	 * last. Null userArgs, extraProperties or entries of userArgs are rejected up front.
	 */
	public static String[] getArguments(
		File wslBaseBuildDir,
		File activeBinDir,
		File launcherExe,
		String regionHomeProperty,
		File regionHomeArgument,
		File classpathDir,
		String sharedArchiveFileName,
		String classListFileName,
		Class<?> mainClass,
		String[] userArgs,
		File splashImage, Map<String, String> extraProperties) throws Exception {
		Arguments.require.notNull(wslBaseBuildDir)
			.notNull(launcherExe)
			.notNull(userArgs)
			.notContainsNull(userArgs)
			.notNull(extraProperties);
		ArrayBuilder<String> args = Clasz.strings.newArrayBuilder();
		// add preferred region home to argument
		String regionHomePath = regionHomeArgument.getPath();
		if(SystemUtils.IS_MS_WINDOWS && TextUtils.equals(regionHomeProperty, "region.home")) {
			// On Windows, only for region.home, the prefix LOCALAPPDATA\fews\ is shortened to a
			// single backslash. For example, "<LOCALAPPDATA>\fews\RegionA" becomes "\RegionA".
			regionHomePath = regionHomePath.replace(SystemUtils.getRequiredEnv("LOCALAPPDATA") + "\\fews\\", "\\");
		}
		args.add(String.format("-D%s=%s", regionHomeProperty, regionHomePath));
		// pass the boot bin dir when it differs from the base build dir
		if(!activeBinDir.equals(wslBaseBuildDir)) {
			args.add("-Dboot.bin.dir=" + activeBinDir);
		}
		boolean winRun4jUsed = isWinRun4jUsed(launcherExe);
		// class data sharing only on windows, and not for the launcher archive when winrun4j is used
		if(sharedArchiveFileName != null && (!winRun4jUsed || !sharedArchiveFileName.equals("launcher.jsa"))) {
			if(SystemUtils.IS_MS_WINDOWS) {
				args.add("-Xshare:auto");
				args.add("-XX:SharedArchiveFile=" + new File(regionHomeArgument, "temp/cache/" + sharedArchiveFileName).getAbsolutePath());
			}
		}
		// The class list is written under the region's temp/cache dir, which is created first so
		// the JVM can write the file there.
		if(classListFileName != null && SystemUtils.IS_MS_WINDOWS) {
			File classListFile = new File(regionHomeArgument, "temp/cache/" + classListFileName);
			ensureDirExists(classListFile.getParentFile());
			args.add("-XX:DumpLoadedClassList=" + classListFile.getAbsolutePath());
		}
		// add user provided JVM arguments
		args.addAll(userArgs);
		// add the extra properties
		extraProperties.forEach((k, v) -> args.add("-D" + k + "=" + v));
		// determine if winrun4j or java is used and add respective arguments
		if(winRun4jUsed) {
			addWinRun4jArguments(wslBaseBuildDir, activeBinDir, classpathDir, mainClass, splashImage, args);
		} else {
			// The 100 MB heap default applies only on Linux with the java launcher and only when
			// the caller gave no JVM arguments at all.
			if(userArgs.length == 0 && SystemUtils.IS_LINUX) {
				args.add("-Xmx100m");
			}
			addJavaArguments(wslBaseBuildDir, classpathDir, regionHomeArgument, mainClass, splashImage, args);
		}
		return args.build();
	}

	/**
	 * True for a launcher exe whose name starts with "Delft-FEWS" and ends in .exe. Plain JRE
	 * executables such as javaw.exe give false.
	 */
	private static boolean isWinRun4jUsed(File launcherExe) {
		String launcher = launcherExe.getName();
		return launcher.startsWith("Delft-FEWS") && launcher.endsWith(".exe");
	}

	/**
	 * Adds the -W options of the exe launcher. A missing server jvm.dll in the base build's native
	 * dir fails with NoSuchFileException before any argument is added. The classpath options are
	 * only set when a classpath dir is given.
	 */
	private static void addWinRun4jArguments(
		File wslBaseBuildDir, File activeBinDir, File classpathDir, Class<?> mainClass, File splashImage, ArrayBuilder<String> args)
		throws NoSuchFileException {
		File libDir = getNativeLibraryDir(wslBaseBuildDir);
		File jvmDll = new File(libDir, "jre\\bin\\server\\jvm.dll");
		if(!jvmDll.exists()) {
			throw new NoSuchFileException(jvmDll.getPath());
		}
		if(classpathDir != null) {
			args.add("-Djava.library.path=" + libDir);
			args.add("-Wvm.location=" + jvmDll);
			args.add("-Wclasspath.1=" + classpathDir);
			args.add("-Wclasspath.2=" + wslBaseBuildDir + "\\*.jar");
		}
		boolean isFewsUsed = TextUtils.equals(mainClass.getName(), "Delft.FEWS");
		// For the default main class, a custom splash image is passed only when it differs from
		// the boot bin dir's default splash. Without a splash image, a missing.png inside the
		// build dir is passed instead.
		if(isFewsUsed && splashImage != null && !splashImage.equals(new File(activeBinDir, "fews-splash.jpg"))) {
			args.add("-Wsplash.image=" + splashImage);
		}
		if(isFewsUsed && splashImage == null) {
			args.add("-Wsplash.image=" + new File(wslBaseBuildDir, "missing.png"));
		}
		if(!isFewsUsed) {
			args.add("-Wmain.class=" + mainClass.getName());
		}
	}

	private static void addJavaArguments(File wslBaseBuildDir, File classpathDir, File regionHomeArgument, Class<?> mainClass, File splashImage, ArrayBuilder<String> args) {
		if(splashImage != null) {
			args.add("-splash:" + splashImage);
		}
		args.add("-Djava.library.path=" + getNativeLibraryDir(wslBaseBuildDir));
		args.add(format("-XX:ErrorFile=%s%sjvm-error.txt", regionHomeArgument, File.separator));
		args.add("-XX:-UsePerfData");
		args.add("-cp");
		if(classpathDir == null) {
			args.add(format("%s%s*", wslBaseBuildDir, File.separator));
		} else {
			args.add(format("%s%s%s%s*", classpathDir, File.pathSeparator, wslBaseBuildDir, File.separator));
		}
		args.add(mainClass.getName());
	}

	/**
	 * Each launcher getter also registers the matching main class for that exe with
	 * UnitTestJavaProcess. The class is loaded by name, so a missing class fails with
	 * ClassNotFoundException.
	 */
	public static File getFssLauncherExecutable() throws Exception {
		File exe = getLauncherExe("fssLauncher");
		UnitTestJavaProcess.registerMainClass(exe, Class.forName("nl.ixvodex.fews.system.shellserver.FssLauncher"));
		return exe;
	}

	public static File getMcLauncherExecutable() throws Exception {
		File exe = getLauncherExe("mcLauncher");
		UnitTestJavaProcess.registerMainClass(exe, Class.forName("nl.ixvodex.fews.master.mastercontroller.McLauncher"));
		return exe;
	}

	public static File getWsLauncherExecutable() throws Exception {
		File exe = getLauncherExe("wsLauncher");
		UnitTestJavaProcess.registerMainClass(exe, Class.forName("nl.ixvodex.webservice.server.WsLauncher"));
		return exe;
	}

	/**
	 * Resolves linux/<name> on Linux and windows/<name>.exe elsewhere, under the boot bin dir. A
	 * missing file fails through ensureFileExists.
	 */
	private static File getLauncherExe(String launcherName) throws NoSuchFileException {
		// launcherName param as filename without extension
		if(SystemUtils.IS_LINUX) {
			return FileUtils.ensureFileExists(getBootBinDir(), format("linux/%s", launcherName));
		}
		return FileUtils.ensureFileExists(getBootBinDir(), format("windows/%s.exe", launcherName));
	}

	/**
	 * On Linux the JRE's java binary is returned without an existence check. On Windows the JRE's
	 * java.exe or javaw.exe is preferred, then the exe launcher in the build dir, and then the one
	 * in the boot bin dir. If none exists, the method throws.
	 */
	public static File getFewsExecutable(File wslBaseBuildDir, boolean consoleOnly) throws Exception {
		if(SystemUtils.IS_LINUX) {
			return new File(wslBaseBuildDir, "linux/jre/bin/java");
		}
		String exeName = consoleOnly ? "java.exe" : "javaw.exe";
		File exe = new File(wslBaseBuildDir, "windows/jre/bin/" + exeName);
		if(exe.exists()) {
			return exe;
		}
		exe = getWinRun4jExecutable(wslBaseBuildDir, consoleOnly);
		if(!exe.exists()) {
			exe = getWinRun4jExecutable(getBootBinDir(), consoleOnly);
			if(!exe.exists()) {
				throw new NoSuchFileException(exe.getPath());
			}
		}
		// The main-class registration is optional: when that class is not on the classpath, the
		// launcher exe is still returned.
		try {
			Class<?> mainClass = Class.forName("Delft.FEWS");
			UnitTestJavaProcess.registerMainClass(exe, mainClass);
		} catch(ClassNotFoundException ignored) {
		}
		return exe;
	}

	private static File getWinRun4jExecutable(File wslBaseBuildDir, boolean consoleOnly) {
		return consoleOnly
			? new File(wslBaseBuildDir, "windows/Delft-FEWSc.exe")
			: new File(wslBaseBuildDir, "windows/Delft-FEWS.exe");
	}

	/**
	 * The native dispatch library lives in <bin>/windows or <bin>/linux, so the parent of its
	 * parent is the bin dir that was actually loaded.
	 */
	public static File getLoadedBinDir() {
		return new File(findLibrary(BinaryUtils.class.getClassLoader(), "jnidispatch")).getParentFile().getParentFile();
	}

	/**
	 * Copies java.library.path into jna.library.path and requires exactly one library dir, named
	 * after the OS ("windows" or "linux"). Anything else throws Error.
	 */
	public static void validateLibraryPath() {
		String libraryPath = System.getProperty("java.library.path");
		if(libraryPath == null) {
			throw new Error("java.library.path not set");
		}
		System.setProperty("jna.library.path", libraryPath);
		File[] javeInvokedLibraryDirs = SystemUtils.getLibraryDirs();
		String osLibDirName = SystemUtils.IS_MS_WINDOWS ? "windows" : "linux";
		if(javeInvokedLibraryDirs.length != 1 || !javeInvokedLibraryDirs[0].getName().equals(osLibDirName)) {
			throw new Error("java.library.path should be set to .../" + osLibDirName);
		}
	}

	public static File getBootBinDir() {
		// the boot.bin.dir property overrides the loaded bin dir
		String bootBinDir = System.getProperty("boot.bin.dir");
		if(bootBinDir != null) {
			return new File(bootBinDir);
		}
		return getLoadedBinDir();
	}

	/**
	 * Returns null when the main jar of the build dir has no readable manifest.
	 */
	public static XManifest getBaseBuildManifest(File wslBaseBuildDir) {
		return SystemUtils.getManifest(getDelftFewsJar(wslBaseBuildDir));
	}

	/**
	 * Returns -1 when the build dir has no readable manifest.
	 */
	public static int getBaseBuildNumber(File wslBaseBuildDir) {
		XManifest manifest = getBaseBuildManifest(wslBaseBuildDir);
		return manifest == null ? -1 : manifest.getBuildNumber();
	}

	public static File getDelftFewsJar(File wslBaseBuildDir) {
		return new File(wslBaseBuildDir, "Delft_FEWS.jar");
	}

	/**
	 * An archive counts as valid only when it exists, a sidecar file named "<archive>.build"
	 * exists, and the sidecar's text equals the current fingerprint. Any error counts as invalid.
	 */
	public static boolean isClassArchiveFileValid(File archiveFile, File wslBaseBuildDir, File activePatchJarFile) {
		try {
			if(!archiveFile.exists()) {
				return false;
			}
			File buildFile = new File(archiveFile + ".build");
			if(!buildFile.exists()) {
				return false;
			}
			String text = readText(buildFile);
			return text.equals(getClassArchiveFileBuildText(wslBaseBuildDir, activePatchJarFile));
		} catch(Exception e) {
			log.error(e);
			return false;
		}
	}

	/**
	 * The fingerprint joins the OS name, the base build name, the patch build name (when a patch
	 * is active), the JRE release file and the base build's Build-Time attribute. A change in any
	 * of these makes a stored class archive invalid.
	 */
	public static String getClassArchiveFileBuildText(File wslBaseBuildDir, File activePatchJarFile) throws IOException {
		ArrayBuilder<String> builder = Clasz.strings.newArrayBuilder();
		builder.add(SystemUtils.OS_NAME);
		final XManifest baseBuildManifest = getBaseBuildManifest(wslBaseBuildDir);
		builder.add(getBuildName(baseBuildManifest));
		String jreDirName = SystemUtils.IS_MS_WINDOWS ? "windows" : "linux";
		if(activePatchJarFile != null) {
			XManifest manifest = SystemUtils.getManifest(activePatchJarFile);
			builder.add(getBuildName(requireNonNull(manifest)));
		}
		builder.add(readText(new File(wslBaseBuildDir, jreDirName + "/jre/release")));
		builder.add(baseBuildManifest.getMainAttributes().getValue("Build-Time"));
		return join(builder.build());
	}

	/**
	 * Checks the JVM input arguments of this process for a -XX:DumpLoadedClassList option.
	 */
	public static boolean isDumpClassListEnabled() {
		RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
		List<String> argList = runtimeMXBean.getInputArguments();
		return CollectionUtils.count(argList, arg -> arg.startsWith("-XX:DumpLoadedClassList")) > 0;
	}

	/**
	 * Returns false when the platform cannot report the command of the current process.
	 */
	public static boolean isDelftFewsConsoleExeUsed() {
		String command = ProcessHandle.current().info().command().orElse(null);
		if(command == null) {
			return false;
		}
		return command.endsWith("Delft-FEWSc.exe");
	}

	// Copies a system property of this process to the map when it is set
	public static void copyPropertyIfExists(String property, Map<String, String> map) {
		String value = System.getProperty(property);
		if(value == null) {
			return;
		}
		CollectionUtils.extend(map, property, value);
	}

	/**
	 * Copies the property only when it is set and its value starts with "@". The return value
	 * tells whether a copy was made.
	 */
	public static boolean copyUrlPropertyIfExistsAndEncrypted(String property, Map<String, String> map) {
		String value = System.getProperty(property);
		if(value == null) {
			return false;
		}
		if(!value.startsWith("@")) {
			return false;
		}
		CollectionUtils.extend(map, property, value);
		return true;
	}

	public static void copyDatabaseUrlProperty(Map<String, String> extraProperties) {
		// The non-short-circuit | evaluates every call, so each of the five properties that
		// qualifies is copied. The fallback below runs only when none of them was copied.
		if(copyUrlPropertyIfExistsAndEncrypted("postgresql.url", extraProperties)
			| copyUrlPropertyIfExistsAndEncrypted("oracle.url", extraProperties)
			| copyUrlPropertyIfExistsAndEncrypted("sqlserver.url", extraProperties)
			| copyUrlPropertyIfExistsAndEncrypted("proxy.url", extraProperties)
			| copyUrlPropertyIfExistsAndEncrypted("database.url", extraProperties)) {
			return;
		}
		// fall back to the database url property
		String databaseUrl = getDatabaseUrlProperty();
		if(databaseUrl == null) {
			return;
		}
		CollectionUtils.extend(extraProperties, "database.url", databaseUrl);
	}

	/**
	 * java.exe is always rejected. Other names are accepted by their extension, or by an exact
	 * match against OPTIONALS_EXE.
	 */
	public static boolean isNonJreExecutable(String exe) {
		if(exe.equals("java.exe")) {
			return false;
		}
		if(ObjectArrayUtils.anyMatch(OPTIONALS_EXT, exe, TextUtils::endsWithIgnoreCase)) {
			return true;
		}
		return StringArrayUtils.contains(OPTIONALS_EXE, exe);
	}

	public static String getVersionInfo() {
		XManifest manifest = App.getManifest();
		FastDateFormat fmt = FastDateFormat.getInstance("MMMM d, yyyy", TimeZoneUtils.GMT, Locale.US, null);
		// Outside release mode the type is reported as "IDE" instead of the manifest's build type
		// or subtype.
		String type = SystemUtils.isReleaseMode(BaseBuildUtils.class) ? manifest.getBuildTypeOrSubtype() : "IDE";
		return "version: " + manifest.getImplementationVersion()
			+ ", build: " + manifest.getBuildNumber()
			+ BaseBuildUtils.getBaseBuildInfo()
			+ ", " + fmt.format(manifest.getBuildTime())
			+ ", type: " + type;
	}

	/**
	 * Returns empty text for an unpatched run. Otherwise it returns the source version from the
	 * manifest of the loaded base build.
	 */
	public static String getBaseBuildInfo() {
		if(!SystemUtils.isPatched()) {
			return "";
		}
		File jar = getDelftFewsJar(BaseBuildUtils.getLoadedBinDir());
		XManifest manifest = SystemUtils.getManifest(jar);
		// When debugging the patch jar from an IDE, the base build is unknown
		// but in the patch jar is a manifest, so assume a base build and take the source version from the patch
		boolean patchJarInClasspath = SystemUtils.getJarFile(BaseBuildUtils.class) != null;
		// Without a base build manifest, an empty manifest is used when the class comes from a jar
		// or a unit test is running, so the text can still be built.
		if(manifest == null && (patchJarInClasspath || SystemUtils.isUnitTestRunning())) {
			manifest = new XManifest();
		}
		assert manifest != null;
		return " (patched from " + manifest.getSourcesVersion() + ") ";
	}

	/**
	 * Uses the first file in the build dir whose name ends in splash.jpg, ignoring case. Without
	 * one, it falls back to the boot bin dir's fews-splash.jpg, which may not exist.
	 */
	public static File getSplashFile(File wslBaseBuildDir) {
		File[] files = wslBaseBuildDir.listFiles((dir, name) -> endsWithIgnoreCase(name, "splash.jpg"));
		if(files != null && files.length > 0) {
			return files[0];
		}
		return new File(getBootBinDir(), "fews-splash.jpg");
	}

	/**
	 * Environment overrides for a child process. Only on Linux, and only when LD_LIBRARY_PATH is
	 * set and does not already start with the build's native dir, that dir is prepended. For
	 * example, "/usr/lib" becomes "/b/linux:/usr/lib".
	 */
	public static String[] getEnvp(File wslBaseBuildDir) {
		if(!SystemUtils.IS_LINUX) {
			return Clasz.strings.emptyArray();
		}
		String libraryPath = SystemUtils.getenv("LD_LIBRARY_PATH");
		if(libraryPath == null) {
			return Clasz.strings.emptyArray();
		}
		if(libraryPath.startsWith(getNativeLibraryDir(wslBaseBuildDir).getPath())) {
			return Clasz.strings.emptyArray();
		}
		return new String[] {"LD_LIBRARY_PATH="
			+ getNativeLibraryDir(wslBaseBuildDir) + ":" + libraryPath};
	}
}

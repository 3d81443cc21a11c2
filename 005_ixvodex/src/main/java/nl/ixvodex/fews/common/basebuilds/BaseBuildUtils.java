/*
 * Chooses the base build (a fews-…-bin directory) that a patch jar needs and restarts the process
 * into it. It also keeps a local repository of such builds tidy and assembles the command lines
 * that launch a build. switchAndDownloadBuildWithUserInteraction drives the main path: pick a
 * patch, match it against the builds on disk with getBestBuild, then download from a database or
 * import a zip if needed, and run cleanupBaseBuildRepository. The outcome is always signalled by
 * throwing a RestartInterruption, a CanceledByUserInterruption or a configuration error. The
 * processes that share a repository coordinate only through files under it: one usage file per
 * patch directory in "usages", and ".pending"/".deleting" markers in "pendingDeletions".
 */
package nl.ixvodex.fews.common.basebuilds;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.common.sql.FewsRemoteDatabaseServerTime;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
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
import nl.ixvodex.util.ChecksumUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UnitTestJavaProcess;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.swing.ComponentResizedAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds only static helpers; the private constructor prevents instances.
 */
public final class BaseBuildUtils {
	private static final Logger log = LogManager.getLogger();
	/**
	 * Used by isNonJreExecutable: a name ending in one of these extensions, compared
	 * case-insensitively, counts as a non-JRE executable.
	 */
	private static final String[] OPTIONALS_EXT = new String[]{".exe", ".bat", ".ps1", ".sh"};
	/**
	 * Exact names, without extension, that isNonJreExecutable also accepts.
	 */
	private static final String[] OPTIONALS_EXE = new String[]{"fssLauncher", "fssShutdownAllAtThisHost", "createShortcuts"};

	private BaseBuildUtils() {
	}

	/**
	 * Builds a name-to-build map, then tries the manifest's base build numbers from highest to
	 * lowest and returns the first one whose generated directory name is in the map. Returns null
	 * when none match. Example: type "stable", version "2023.01", numbers {100, 120} tries
	 * "fews-stable-202301-120-bin" first, then "fews-stable-202301-100-bin".
	 */
	public static BaseBuild getBestBuild(XManifest manifest, File localRepoDir, BaseBuild[] builds, boolean sameManifest) throws Exception {
		Arguments.require.notNull(manifest).notNull(localRepoDir).notNull(builds);
		HashMap<String, BaseBuild> availableBuilds = getAvailableBuilds(localRepoDir, builds, sameManifest, manifest.getImplementationVersion());
		int[] desireBuildNumbers = manifest.getBaseBuildNumbers();
		if (desireBuildNumbers.length == 0) {
			// An empty list of base build numbers is treated as a malformed manifest rather than
			// as "no build found".
			throw new Exception("Invalid formatted base build numbers in patch manifest");
		}
		Arrays.sort(desireBuildNumbers);
		for (int i = desireBuildNumbers.length - 1; i >= 0; i--) {
			BaseBuild candidateBuild = availableBuilds.get(getBaseBuildName(manifest.getBuildType(), manifest.getImplementationVersion(), desireBuildNumbers[i]));
			if (candidateBuild != null) {
				return candidateBuild;
			}
		}
		return null;
	}

	/**
	 * Every insertion uses putIfAbsent, so the first source to add a name wins and the order of
	 * the collect calls sets the priority. There are three modes: a different manifest merges
	 * everything; the same manifest with no given build for this version uses only the boot build
	 * and the shared repository; otherwise only the given names are offered.
	 */
	private static HashMap<String, BaseBuild> getAvailableBuilds(File localRepoDir, BaseBuild[] builds, boolean sameManifest, String implementationVersion) {
		File bootBinDir = getBootBinDir();
		HashMap<String, BaseBuild> result;
		XManifest bootManifest = SystemUtils.getManifest(getDelftFewsJar(bootBinDir));
		assert bootManifest != null;
		String bootBuildName = getBuildName(bootManifest);
		File repositoryDir = new File(bootBinDir.getParentFile(), "Delft-FEWS-Build-Repository");
		if (!sameManifest) {
			result = new HashMap<>();
			// On WSL with the boot directory on a mounted Windows drive under /mnt/, builds in the
			// local repository are added first and made executable. The boot build comes last, so
			// an imported copy is preferred over the original.
			boolean wsl = bootBinDir.getPath().startsWith("/mnt/") && SystemUtils.isWsl();
			if (wsl) {
				// collect builds in localBaseBuildsRepository directory first to see if there is one usable on wsl
				collectLocalBuilds(localRepoDir, result, true);
				collectLocalBuilds(repositoryDir, result, false);
				ObjectArrayUtils.forEach(builds, build -> result.putIfAbsent(build.getName(), build));
				result.putIfAbsent(bootBuildName, new BaseBuild(bootBuildName, bootBinDir));
			} else {
				// Always add FEWS boot build as fallback if there is no other one that is suitable
				result.putIfAbsent(bootBuildName, new BaseBuild(bootBuildName, bootBinDir));
				// Collect builds from Delft-FEWS-Build-Repository directory first.
				collectLocalBuilds(repositoryDir, result, false);
				// collect builds in localBaseBuildsRepository directory
				collectLocalBuilds(localRepoDir, result, true);
				ObjectArrayUtils.forEach(builds, build -> result.putIfAbsent(build.getName(), build));
			}
		} else if ((builds.length == 0 || !ObjectArrayUtils.anyMatch(builds, build -> build.getName().contains("-" + implementationVersion.replace(".", "") + "-")))) {
			result = new HashMap<>();
			result.putIfAbsent(bootBuildName, new BaseBuild(bootBuildName, bootBinDir));
			collectLocalBuilds(repositoryDir, result, false);
		} else {
			// Only the given builds are available; a local build with the same name
			// takes precedence over the given one.
			HashMap<String, BaseBuild> localBuilds = new HashMap<>();
			localBuilds.putIfAbsent(bootBuildName, new BaseBuild(bootBuildName, bootBinDir));
			collectLocalBuilds(repositoryDir, localBuilds, false);
			collectLocalBuilds(localRepoDir, localBuilds, true);
			result = new HashMap<>();
			// Keeps the key set of the given builds, but swaps in a local directory of the same
			// name, so getBestBuild can return a build that already has a local directory and
			// needs no download.
			ObjectArrayUtils.forEach(builds, build -> result.putIfAbsent(build.getName(), ObjectUtils.defaultIfNull(localBuilds.get(build.getName()), build)));
		}
		return result;
	}

	/**
	 * Only directories named fews-…-bin are considered. listFiles gives null for a missing or
	 * unreadable directory, which adds nothing. A build that fails validation is logged and
	 * skipped, so one broken directory does not hide the others.
	 */
	private static void collectLocalBuilds(File dir, HashMap<String, BaseBuild> result, boolean makeExecutable) {
		File[] files = dir.listFiles(candidateDir -> candidateDir.isDirectory() && candidateDir.getName().startsWith("fews-") && candidateDir.getName().endsWith("-bin"));
		if (files == null) {
			return;
		}
		ObjectArrayUtils.forEach(files, buildDir -> {
			try {
				String buildName = getBuildNameAndEnsureExecutePermission(buildDir, makeExecutable);
				result.putIfAbsent(buildName, new BaseBuild(buildName, buildDir));
			} catch (Exception e) {
				log.error(e);
			}
		});
	}

	/**
	 * Validates a build directory: the main jar, the native library directory, a readable
	 * manifest, and execute permission on the launchers. Then it checks that the directory name
	 * agrees with the manifest, allowing any build type. The returned name comes from the
	 * manifest, so it can differ from the directory name only in the type part.
	 */
	static String getBuildNameAndEnsureExecutePermission(File buildDir, boolean makeExecutable) throws Exception {
		File delftFewsJar = getDelftFewsJar(buildDir);
		if (!delftFewsJar.exists()) {
			throw new IOException(String.format("Delft_FEWS.jar is missing\n%s", buildDir));
		}
		File nativeLibraryDir = getNativeLibraryDir(buildDir);
		if (!nativeLibraryDir.exists()) {
			throw new IOException(String.format("native lib dir is missing\n%s", nativeLibraryDir));
		}
		XManifest manifest = SystemUtils.getManifest(delftFewsJar);
		if (manifest == null) {
			throw new IOException(String.format("manifest is missing\n%s", delftFewsJar));
		}

		// The console executable is checked on every OS. On Linux getFewsExecutable ignores the
		// console flag and returns linux/jre/bin/java, so the second check is needed only on
		// Windows.
		ensureExecutePermission(getFewsExecutable(buildDir, true), makeExecutable);
		if (SystemUtils.IS_MS_WINDOWS) {
			ensureExecutePermission(getFewsExecutable(buildDir, false), makeExecutable);
		}
		if (SystemUtils.IS_LINUX) {
			ensureExecutePermission(new File(buildDir, "linux/gbak"), makeExecutable);
			ensureExecutePermission(new File(buildDir, "linux/gfix"), makeExecutable);
		}

		// Example: version "2023.01" with build 120 gives the pattern "fews-*-202301-120-bin".
		// "fews-stable-202301-120-bin" matches it; a directory renamed to "…-121-bin" makes this
		// method throw.
		WildcardPattern pattern = new WildcardPattern(getBaseBuildName("*", manifest.getImplementationVersion(), manifest.getBuildNumber()));
		if (!pattern.matches(buildDir.getName())) {
			throw new IOException(String.format("%s should match %s according to Delft_FEWS.jar \n%s", buildDir.getName(), pattern, buildDir));
		}

		return getBuildName(manifest);
	}

	/**
	 * Returns quietly when the file is already executable. Otherwise it tries setExecutable only
	 * when asked to and only off Windows; every other path ends in an IOException. On Windows a
	 * non-executable file therefore always fails.
	 */
	private static void ensureExecutePermission(File file, boolean makeExecutable) throws IOException {
		if (Files.isExecutable(file.toPath())) {
			return;
		}
		FileUtils.ensureFileExists(file);
		if (makeExecutable && (!SystemUtils.IS_MS_WINDOWS)) {
			if (file.setExecutable(true)) {
				return;
			}
			throw new IOException("Failed to set execute permission for " + file);
		}
		throw new IOException("No execute permission for " + file);
	}

	public static File getNativeLibraryDir(File buildDir) {
		return new File(buildDir, SystemUtils.IS_MS_WINDOWS ? "windows" : "linux");
	}

	/**
	 * Dots are stripped from the version. Example: ("stable", "2023.01", 120) gives
	 * "fews-stable-202301-120-bin". Both getBestBuild and the directory check in
	 * getBuildNameAndEnsureExecutePermission rely on this exact format.
	 */
	public static String getBaseBuildName(String buildType, String implementationVersion, int buildNumber) {
		return "fews-" + buildType + "-" + implementationVersion.replace(".", "") + "-" + buildNumber + "-bin";
	}

	public static String getBuildName(XManifest manifest) {
		return getBaseBuildName(manifest.getBuildType(), manifest.getImplementationVersion(), manifest.getBuildNumber());
	}

	public static String getBuildName(File buildDir) {
		XManifest manifest = getBaseBuildManifest(buildDir);
		if (manifest == null) {
			// Placeholder name returned when no manifest could be read from the directory.
			return "corrupt build";
		}
		return getBuildName(manifest);
	}

	/**
	 * Returns normally only when patching is disabled. Every other path ends by throwing:
	 * RestartInterruption (restart with a build directory, patch jar and arguments),
	 * CanceledByUserInterruption, or a configuration error. Callers must treat these exceptions as
	 * the result.
	 */
	public static void switchAndDownloadBuildWithUserInteraction(File patchDir, UrlUserPassword password, String[] arguments, XManifest sourcesManifest,
	                                                             BaseBuild[] installedBuilds, boolean contactUploader) throws Exception {
		// patch.disable defaults to "false" in release mode and "true" otherwise. Outside release
		// mode, patching therefore runs only when the property is explicitly "false".
		if (System.getProperty("patch.disable", SystemUtils.isReleaseMode(BaseBuildUtils.class) ? "false" : "true").equals("true")) {
			return;
		}

		File patchJar = selectPatchWithUserInteraction(patchDir);

		XManifest patchManifest = SystemUtils.getManifest(patchJar);
		if (patchManifest == null) {
			throw new Exception("No manifest found " + patchJar);
		}

		File localRepository = new File(getFewsOCAppData(), "localBaseBuildRepository");
		// A patch whose manifest equals the sources manifest gets the restricted candidate sets in
		// getAvailableBuilds and no interactive fallback further down.
		boolean sameManifest = patchManifest.equals(sourcesManifest);
		BaseBuild bestBuild = getBestBuild(patchManifest, localRepository, installedBuilds, sameManifest);

		// On WSL the boot build is imported into the local repository before it is used
		File bootBinDir = getBootBinDir();
		boolean wsl = bootBinDir.getPath().startsWith("/mnt/") && SystemUtils.isWsl();
		// Applies only when the chosen build is the boot directory itself. It is imported into the
		// local repository and revalidated with execute permission set, and the copy is used in
		// its place.
		if (wsl && bestBuild != null && bestBuild.getLocalDir().equals(bootBinDir)) {
			File patchLocalDir = new LocalBaseBuildsRepository(localRepository, bootBinDir).importFromBinDir(bootBinDir);
			getBuildNameAndEnsureExecutePermission(patchLocalDir, true);
			bestBuild = new BaseBuild(bestBuild.getName(), patchLocalDir);
		}

		// Restarts into the matching build that is already on disk, after its usage has been
		// recorded and unused builds have been cleaned up.
		if ((bestBuild != null) && (bestBuild.getLocalDir() != null)) {
			cleanupBaseBuildRepository(localRepository, bestBuild.getLocalDir(), patchDir);
			throw new RestartInterruption(bestBuild.getLocalDir(), patchJar, arguments);
		}

		// A heap below 400 MiB (419430400 bytes) stops the flow before any download. The boot
		// build is restarted with -Xmx512m instead, without a patch jar.
		if (MemoryManager.HEAP_SIZE < 400L * 1024 * 1024) {
			throw new RestartInterruption(bootBinDir, null, new String[]{"-Xmx512m"});
		}

		// Tries the configured database only when credentials are supplied. A null result means
		// that database has no compatible build.
		if (password != UrlUserPassword.NONE) {
			File buildDir = downloadBaseBuild(patchManifest, password, localRepository, sameManifest, patchDir);
			if (buildDir != null) {
				cleanupBaseBuildRepository(localRepository, buildDir, patchDir);
				throw new RestartInterruption(buildDir, patchJar, arguments);
			}
		}

		String validBuildNameRange = getValidBuildNameRange(patchManifest);
		// With the same manifest, the user is not asked for another source; a configuration error
		// explains which builds would have been accepted.
		if (sameManifest) {
			throw ConfigFile.NONE.error(getNoSuitableBaseBuildFoundErrorMessage(installedBuilds, contactUploader, patchJar, validBuildNameRange));
		}

		String message = String.format("Base build %s is not available but required for %s\nAre you sure the %s is the patch you want to use?",
				validBuildNameRange, patchJar.getName(), patchJar.getName());
		if (JOptionPane.showConfirmDialog(App.getMainWindow(), message, "Delft-FEWS", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			throw new CanceledByUserInterruption();
		}

		// Blocks in a dialog loop until a build directory is obtained or the user cancels.
		File buildDir = downloadBaseBuildWithUserInteraction(patchManifest, localRepository, patchDir);
		cleanupBaseBuildRepository(localRepository, buildDir, patchDir);
		throw new RestartInterruption(buildDir, patchJar, arguments);
	}

	/**
	 * Example: numbers {120, 100} give "between fews-stable-202301-100-bin and
	 * fews-stable-202301-120-bin". A single number gives just that name.
	 */
	private static String getValidBuildNameRange(XManifest patchManifest) {
		String[] validBuildNames = getValidBuildNames(patchManifest);
		assert validBuildNames.length >= 1;
		if (validBuildNames.length == 1) {
			return validBuildNames[0];
		}
		return String.format("between %s and %s", validBuildNames[0], validBuildNames[validBuildNames.length - 1]);
	}

	private static String getNoSuitableBaseBuildFoundErrorMessage(BaseBuild[] installedBuilds, boolean contactUploader, File patchJar, String validBuildNameRange) {
		// The wording depends on whether any builds were supplied, and the advice depends on
		// contactUploader.
		String installedOrUploaded = installedBuilds.length == 0 ? "installed or uploaded" : "uploaded";
		String message = String.format("Base build %s is not %s but required for %s", validBuildNameRange, installedOrUploaded, patchJar.getName());
		if (contactUploader) {
			return String.format("%s\nPlease contact the person who is responsible for uploading the FEWS configuration", message);
		}
		if (installedBuilds.length == 0) {
			return String.format(" %s\nPlease upload a different patch in the admin interface or install or upload the required build", message);
		} else {
			return String.format("%s\nPlease make sure when you upload a patch in the admin interface you also upload a suitable base build", message);
		}
	}

	/**
	 * Offers only patch jars whose manifest passes the version and build-number filter. A single
	 * match is returned without a dialog. With several, they are sorted in descending File order,
	 * which compares paths, and the first one is preselected. The JList holds the names in the
	 * same order, so its selected index maps straight back into newFewsPatches.
	 */
	private static File selectPatchWithUserInteraction(File patchDir) throws Exception {
		File[] allPatchJars = patchDir.listFiles(FileUtils.getExtFilter("jar"));
		assert allPatchJars != null;
		if (allPatchJars.length == 0) {
			throw ConfigFile.NONE.error("No patch.jar found in %s", patchDir);
		}

		File[] newFewsPatches = Clasz.files.newArrayFromWhere(allPatchJars, patchJar -> {
			XManifest manifest = SystemUtils.getManifest(patchJar);
			if (manifest == null) {
				return false;
			}
			// Both conditions must hold. The version is compared as a string, so "2019.02" passes
			// and "2017.11" does not. A jar without a manifest is dropped.
			return manifest.getImplementationVersion().compareTo("2018.02") >= 0 && manifest.getBuildNumber() >= 79285;
		});
		if (newFewsPatches.length == 0) {
			throw ConfigFile.NONE.error("No 2018.02+ patch found in %s", patchDir);
		}

		if (newFewsPatches.length == 1) {
			return newFewsPatches[0];
		}

		Arrays.sort(newFewsPatches, Comparator.<File>reverseOrder());
		JList<String> list = new JList<>(Clasz.strings.newArrayFromMapped(newFewsPatches, FileUtils::getNameWithoutExt));
		list.setSelectedIndex(0);
		// Focus is requested through invokeLater after each resize, so the preselected list item
		// receives keyboard input once the dialog is laid out.
		list.addComponentListener(new ComponentResizedAdapter(componentEvent -> {
			EventQueue.invokeLater(list::requestFocusInWindow);
		}));
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(list, BorderLayout.CENTER);

		// Cancel, closing the dialog, or having no selected item all end in
		// CanceledByUserInterruption.
		if (JOptionPane.showConfirmDialog(App.getMainWindow(), panel, "Choose Patch", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION || list.getSelectedIndex() == -1) {
			throw new CanceledByUserInterruption();
		}
		return newFewsPatches[list.getSelectedIndex()];
	}

	/**
	 * Opens a data source with the given credentials; try-with-resources closes it only after
	 * downloadIfNeeded has finished. Candidate builds come from the database table, so
	 * getBestBuild prefers a same-named local directory and avoids a download. When the best build
	 * has no local directory, its file list is fetched by global row id and handed to the local
	 * repository.
	 */
	private static File downloadBaseBuild(XManifest manifest, UrlUserPassword password, File localRepoDir, boolean sameManifest, File patchDir) throws Exception {
		try (ExtendedDataSource dataSource = DataSourceCastorUtils.createDataSource("Download base build", 1, false, true, new FewsTableModificationTimes(), new FewsRemoteDatabaseServerTime(), true, new FewsSqlPreprocessor(), null, ConfigFile.NONE, password, false)) {
			BaseBuildFileSetsTable table = new BaseBuildFileSetsTable(dataSource);
			BaseBuild bestBuild = getBestBuild(manifest, localRepoDir, table.getAvailableBuilds(), sameManifest);
			if (bestBuild == null) {
				return null;
			}
			if (bestBuild.getLocalDir() != null) {
				return bestBuild.getLocalDir();
			}
			LocalBaseBuildsRepository localBuildsRepository = new LocalBaseBuildsRepository(localRepoDir, BaseBuildUtils.getBootBinDir());

			BaseBuildFile[] baseBuildFiles = table.geBaseBuildFiles(bestBuild.getGlobalRowId());
			BaseBuildFilesTable baseBuildFilesTable = new BaseBuildFilesTable(dataSource);
			log.info("Download base build " + bestBuild.getName());
			return localBuildsRepository.downloadIfNeeded(baseBuildFiles, bestBuild.getName(), baseBuildFilesTable, patchDir);
		}
	}

	/**
	 * The order matters. First this patch directory's usage is recorded, so the activated build
	 * counts as used. Then every unused build is marked, the activated build's marker is removed,
	 * and pending deletions run. When the activated build had a marker, the method waits 10 s. If
	 * the build has vanished by then, for example through another process's deletion, it restarts
	 * the boot build with -Xmx512m.
	 */
	public static void cleanupBaseBuildRepository(File localRepositoryDir, File activatedBuild, File patchDir) throws Exception {
		Arguments.require.notNull(localRepositoryDir).notNull(activatedBuild).notNull(patchDir);
		updateOrDeleteUsageFile(localRepositoryDir, activatedBuild, patchDir);
		markNoLongerUsedBuildsPendingForDeletion(localRepositoryDir);
		// When the activated build is marked for deletion, remove the mark before pending deletions are processed.
		File markerFile = new File(localRepositoryDir, "pendingDeletions/" + activatedBuild.getName() + ".pending");
		// Only builds directly inside the repository can carry a marker; builds elsewhere skip the
		// unmark and the wait.
		boolean marked = activatedBuild.getParentFile().equals(localRepositoryDir) && markerFile.exists();
		if (marked) {
			FileUtils.deleteIfExists(markerFile);
		}
		deletePendingDeletions(localRepositoryDir);
		if (!marked) {
			return;
		}
		// Wait a while to see if the activated build still exists.
		ThreadUtils.sleep(10000L);
		if (activatedBuild.exists()) { // nobody deleted it
			return;
		}
		throw new RestartInterruption(getBootBinDir(), null, new String[]{"-Xmx512m"});
	}

	/**
	 * Keeps one usage file per patch directory, named by the SHA-256 hex of its absolute path, so
	 * later activations overwrite it. The content is two lines: the patch path and the build name.
	 * When the activated build lies outside the repository, the file is deleted, so the patch no
	 * longer keeps a repository build alive. Delete errors are only logged.
	 */
	private static void updateOrDeleteUsageFile(File localRepositoryDir, File activatedBuild, File patchDir) throws IOException {
		File usagesDir = new File(localRepositoryDir, "usages");
		FileUtils.ensureDirExists(usagesDir);
		File usageFile = new File(usagesDir, ChecksumUtils.toSha256BinHex(patchDir.getAbsolutePath()));
		if (activatedBuild.getParentFile().equals(localRepositoryDir)) {
			FileUtils.writeText(usageFile, StandardCharsets.UTF_8, patchDir.getAbsolutePath() + "\n" + activatedBuild.getName());
		} else {
			ExceptionUtils.logOnError(() -> FileUtils.deleteIfExists(usageFile));
		}
	}

	/**
	 * A missing pendingDeletions directory means there is nothing to do. New ".pending" markers
	 * are processed first, then stale ".deleting" locks are retried.
	 */
	public static void deletePendingDeletions(File localRepositoryDir) throws Exception {
		File pendingDeletionsDir = new File(localRepositoryDir, "pendingDeletions");
		File[] files = pendingDeletionsDir.listFiles();
		if (files == null) {
			return;
		}
		tryDeletePendingDeletions(localRepositoryDir, Clasz.files.newArrayFromWhere(files, file -> file.getName().endsWith(".pending")));
		retryStillInProgressDeletions(Clasz.files.newArrayFromWhere(files, file -> file.getName().endsWith(".deleting")));
	}

	/**
	 * Skips markers younger than 60 s. For an older marker, the method claims a lock file named
	 * "<build>.deleting" next to it. It then moves the build directory into pendingDeletions with
	 * ATOMIC_MOVE, so the build disappears from the repository at once, and deletes the marker and
	 * the moved directory. If another process already created the lock, this build is left to it.
	 */
	private static void tryDeletePendingDeletions(File localRepositoryDir, File[] files) throws Exception {
		for (File markerFile : files) {
			assert markerFile.getName().endsWith(".pending");
			if (markerFile.lastModified() > System.currentTimeMillis() - 60 * 1000) {
				continue;
			}
			// The marker is named after the build directory. Example: "fews-x-bin.pending" refers
			// to "<repo>/fews-x-bin".
			File buildDir = new File(localRepositoryDir, FileUtils.getNameWithoutExt(markerFile));
			if (!buildDir.exists()) {
				FileUtils.delete(markerFile);
				continue;
			}
			File markerDir = markerFile.getParentFile();
			File buildDirToDelete = new File(markerDir, buildDir.getName());
			File buildDirLockFile = new File(markerDir, buildDir.getName() + ".deleting");
			boolean created = false;
			try {
				created = FileUtils.createFileIfAbsent(buildDirLockFile);
				if (!created) {
					log.debug("Pending deletion picked up by some one else %s", buildDirLockFile);
					continue;
				}
				FileUtils.move(buildDir, buildDirToDelete, StandardCopyOption.ATOMIC_MOVE);
				FileUtils.delete(markerFile);
				FileUtils.delete(buildDirToDelete);
			} catch (Exception e) {
				// Errors are logged only while the build is still at its original place; failures
				// after the move stay silent.
				if (buildDir.exists()) {
					log.error(e.getMessage());
				}
			} finally {
				// The lock is removed only when the moved directory is completely gone. A partial
				// deletion keeps the lock, which retryStillInProgressDeletions picks up later.
				if (created && !buildDirToDelete.exists()) {
					ExceptionUtils.logOnError(() -> FileUtils.deleteIfExists(buildDirLockFile));
				}
			}
		}
	}

	/**
	 * Acts only on locks older than 10 minutes (600000 ms): it deletes the moved build directory
	 * and then its lock. If that throws, it deletes one regular file with a hard-link count of 1
	 * that FileUtils.searchDirectoryStructure finds, and logs a warning. If that also fails, it
	 * logs and leaves the loop, skipping the remaining locks.
	 */
	private static void retryStillInProgressDeletions(File[] files) {
		for (File buildMarkerFile : files) {
			assert buildMarkerFile.getName().endsWith(".deleting");
			String buildName = FileUtils.getNameWithoutExt(buildMarkerFile);
			if (buildMarkerFile.lastModified() <= System.currentTimeMillis() - 10 * 60 * 1000) {
				File buildDir = new File(buildMarkerFile.getParent(), buildName);
				try {
					FileUtils.deleteIfExists(buildDir);
					FileUtils.deleteIfExists(buildMarkerFile);
				} catch (IOException e1) {
					try {
						File fileToDelete = FileUtils.searchDirectoryStructure(buildDir, candidate -> {
							try {
								return candidate.isFile() && FileUtils.getHardLinkCount(candidate) == 1;
							} catch (IOException e) {
								return false;
							}
						});
						FileUtils.delete(fileToDelete);
					} catch (Exception e) {
						log.warn("Failed to delete %s", e1.getMessage());
						break;
					}
					log.warn("Failed to delete shared %s", e1.getMessage());
				}
			}

		}
	}

	/**
	 * Every entry in the repository root except "usages" and "pendingDeletions" whose name is not
	 * in a live usage file gets a "<name>.pending" marker. This also applies when the usages
	 * directory is missing, because the used set is then empty.
	 */
	private static void markNoLongerUsedBuildsPendingForDeletion(File localRepositoryDir) throws Exception {
		File pendingDeletionsDir = new File(localRepositoryDir, "pendingDeletions");
		FileUtils.ensureDirExists(pendingDeletionsDir);
		File[] installedBuilds = localRepositoryDir.listFiles();
		Set<String> usedBuildNames = getUsedBuildNames(localRepositoryDir);
		assert installedBuilds != null;
		for (File installedBuild : installedBuilds) {
			if (!usedBuildNames.contains(installedBuild.getName())
					&& !(installedBuild.getName().equals("usages") || installedBuild.getName().equals("pendingDeletions"))) {
				FileUtils.createFileIfAbsent(pendingDeletionsDir, installedBuild.getName() + ".pending");
			}
		}
	}

	private static Set<String> getUsedBuildNames(File localRepositoryDir) {
		File usagesDir = new File(localRepositoryDir, "usages");
		File[] files = usagesDir.listFiles((dir, name) -> !name.endsWith(".tmp"));
		if (files == null) {
			return Collections.emptySet();
		}
		HashSet<String> result = new HashSet<>();
		for (File file : files) {
			try {
				try (LineReader reader = new LineReader(FileUtils.newInputStreamWithoutFileLock(file), StandardCharsets.UTF_8, file.getPath())) {
					String[] lines = IOUtils.readAllLines(reader);
					if (new File(lines[0]).exists()) {
						result.add(lines[1]);
					} else {
						FileUtils.deleteIfExists(file);
					}
				}
			} catch (NoSuchFileException e) {
				// ignore
			} catch (IOException e) {
				log.error(e);
			}
		}
		return result;
	}

	/**
	 * FEWS_HOME, when set, redirects the data to its fews_oc_app_data subdirectory; otherwise a
	 * "fews" directory under the local app data directory is used. Either directory is created
	 * when missing.
	 */
	public static File getFewsOCAppData() throws Exception {
		String fewsHome = SystemUtils.getenv("FEWS_HOME");
		if (fewsHome != null) {
			return FileUtils.ensureDirExists(new File(fewsHome, "fews_oc_app_data"));
		}

		return FileUtils.ensureDirExists(SystemUtils.getLocalAppDataDir(), "fews");
	}

	/**
	 * Loops until a build directory is found or the dialog returns null on cancel. Input starting
	 * with "http" gets the "jdbc:vjdbc:servlet:" prefix and is then treated as a database URL.
	 * Other input is read as a zip path, imported, and matched with getBestBuild using no given
	 * builds and a different-manifest search. Every failure is shown to the user and the question
	 * is asked again.
	 */
	private static File downloadBaseBuildWithUserInteraction(XManifest manifest, File localRepositoryDir, File patchDir) {
		for (; ; ) {
			String message = "Specify URL to Database or fews-*-bin.zip)\nRequired build " + getValidBuildNameRange(manifest);
			String pathOrUrlOfBaseBuild = JOptionPane.showInputDialog(null, message, "Download Missing Base Build for Patch", JOptionPane.QUESTION_MESSAGE);
			if (pathOrUrlOfBaseBuild == null) {
				throw new CanceledByUserInterruption();
			}
			try {
				if (pathOrUrlOfBaseBuild.startsWith("http")) {
					pathOrUrlOfBaseBuild = "jdbc:vjdbc:servlet:" + pathOrUrlOfBaseBuild;
				}
				if (pathOrUrlOfBaseBuild.startsWith("jdbc:")) {
					File buildDir = downloadBaseBuild(manifest, UrlUserPassword.create(pathOrUrlOfBaseBuild), localRepositoryDir, false, patchDir);
					if (buildDir != null) {
						return buildDir;
					}
					JOptionPane.showMessageDialog(App.getMainWindow(), String.format("%s\ndoes not contain a compatible base build for patch %s", pathOrUrlOfBaseBuild, manifest.getBuildNumber()));
					continue;
				}
				LocalBaseBuildsRepository localBuildsRepository = new LocalBaseBuildsRepository(localRepositoryDir, BaseBuildUtils.getBootBinDir());
				try (InputStream inputStream = getInputStream(pathOrUrlOfBaseBuild)) {
					localBuildsRepository.importFromZip(inputStream);
				}
				BaseBuild baseBuild = getBestBuild(manifest, localRepositoryDir, BaseBuild.clasz.emptyArray(), false);
				if (baseBuild == null) {
					JOptionPane.showMessageDialog(App.getMainWindow(), String.format("%s\nis not compatible with patch", pathOrUrlOfBaseBuild));
					continue;
				}
				return baseBuild.getLocalDir();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(App.getMainWindow(), ExceptionUtils.getMessage(e));
				log.error(e);
			}
		}
	}

	/**
	 * A string starting with "http" is opened as a URL stream; anything else is treated as a local
	 * file path.
	 */
	private static InputStream getInputStream(String pathOrUrl) throws IOException {
		if (pathOrUrl.startsWith("http")) {
			return new URL(pathOrUrl).openStream();
		}
		return FileUtils.newBufferedInputStream(new File(pathOrUrl));
	}

	/**
	 * Returns one directory name per base build number, in ascending order. getValidBuildNameRange
	 * uses the first and last entries as the range bounds.
	 */
	private static String[] getValidBuildNames(XManifest manifest) {
		int[] desiredBuildNumbers = manifest.getBaseBuildNumbers();
		Arrays.sort(desiredBuildNumbers);
		ArrayBuilder<String> builder = Clasz.strings.newArrayBuilder();
		for (int n : desiredBuildNumbers) {
			builder.add(getBaseBuildName(manifest.getBuildType(), manifest.getImplementationVersion(), n));
		}
		return builder.build();
	}

	/**
	 * Builds the argument list in a fixed order: region home property, boot.bin.dir,
	 * class-data-sharing options, the class list dump option, the extra arguments, one "-D" per
	 * map entry, and finally the launcher-specific tail. Example: regionHome "region.home" with
	 * controlDir "/x" gives "-Dregion.home=/x". boot.bin.dir is added only when launching a
	 * different build, so getBootBinDir in the child still finds the original boot build.
	 */
	public static String[] getArguments(File binDir, File fewsExecutable, String regionHome, File controlDir, File launchersJar, String jsaFileName, String dumpClassListFile, Class mainClass, String[] extraArguments, File splashFile, Map<String, String> args) throws Exception {
		Arguments.require.notNull(binDir).notNull(fewsExecutable).notNull(extraArguments).notContainsNull(extraArguments).notNull(args);
		ArrayBuilder<String> builder = Clasz.strings.newArrayBuilder();
		builder.add(String.format("-D%s=%s", regionHome, controlDir));
		if (!getBootBinDir().equals(binDir)) {
			builder.add("-Dboot.bin.dir=" + getBootBinDir());
		}
		boolean useWinRun4j = isWinRun4jUsed(fewsExecutable);
		// Class-data-sharing options are added only on Windows, and not when the WinRun4j launcher
		// would use "launcher.jsa".
		if (jsaFileName != null && (!(useWinRun4j && jsaFileName.equals("launcher.jsa"))) && SystemUtils.IS_MS_WINDOWS) {
			builder.add("-Xshare:auto");
			builder.add("-XX:SharedArchiveFile=" + new File(controlDir, "temp/cache/" + jsaFileName).getAbsolutePath());
		}
		if (dumpClassListFile != null && SystemUtils.IS_MS_WINDOWS) {
			File classListFile = new File(controlDir, "temp/cache/" + dumpClassListFile);
			FileUtils.ensureDirExists(classListFile.getParentFile());
			builder.add("-XX:DumpLoadedClassList=" + classListFile.getAbsolutePath());
		}

		builder.addAll(extraArguments);
		args.forEach((key, value) -> builder.add("-D" + key + "=" + value));
		if (useWinRun4j) {
			addWinRun4jArguments(binDir, launchersJar, mainClass, splashFile, builder);
		} else {
			// -Xmx100m is added only on Linux with the java launcher and no extra arguments; any
			// extra argument suppresses it.
			if (extraArguments.length == 0 && SystemUtils.IS_LINUX) {
				builder.add("-Xmx100m");
			}
			addJavaArguments(binDir, launchersJar, controlDir, mainClass, splashFile, builder);
		}
		return builder.build();
	}

	/**
	 * True for the launcher names produced by getWinRun4jExecutable, including the numbered and
	 * console variants. False for java.exe or javaw.exe.
	 */
	private static boolean isWinRun4jUsed(File fewsExecutable) {
		String fileName = fewsExecutable.getName();
		return fileName.startsWith("Delft-FEWS") && fileName.endsWith(".exe");
	}

	/**
	 * Requires jvm.dll under the native library's jre\bin\server and throws NoSuchFileException
	 * without it. The VM location and classpath options are passed only when a launchers jar is
	 * given. The default main class gets a custom splash only when it differs from the boot
	 * build's fews-splash.jpg, and missing.png when there is none. Any other main class is named
	 * through -Wmain.class.
	 */
	private static void addWinRun4jArguments(File binDir, File launchersJar, Class mainClass, File splashFile, ArrayBuilder<String> builder) throws NoSuchFileException {
		File libDir = getNativeLibraryDir(binDir);
		File jvmFile = new File(libDir, "jre\\bin\\server\\jvm.dll");
		if (!jvmFile.exists()) {
			throw new NoSuchFileException(jvmFile.getPath());
		}
		if (launchersJar != null) {
			builder.add("-Djava.library.path=" + libDir);
			builder.add("-Wvm.location=" + jvmFile);
			builder.add("-Wclasspath.1=" + launchersJar);
			builder.add("-Wclasspath.2=" + binDir + "\\*.jar");
		}

		if (mainClass.getName().equals("Delft.FEWS") && splashFile != null && !splashFile.equals(new File(getBootBinDir(), "fews-splash.jpg"))) {
			builder.add("-Wsplash.image=" + splashFile);
		}
		if (mainClass.getName().equals("Delft.FEWS") && splashFile == null) {
			builder.add("-Wsplash.image=" + new File(binDir, "missing.png"));
		}
		if (!mainClass.getName().equals("Delft.FEWS")) {
			builder.add("-Wmain.class=" + mainClass.getName());
		}
	}

	private static void addJavaArguments(File binDir, File launchersJar, File controlDir, Class mainClass, File splashFile, ArrayBuilder<String> builder) {
		if (splashFile != null) {
			builder.add("-splash:" + splashFile);
		}
		builder.add("-Djava.library.path=" + getNativeLibraryDir(binDir));
		builder.add("-XX:ErrorFile=" + controlDir + "/jvm-error.txt");
		builder.add("-XX:-UsePerfData");
		builder.add("-cp");
		if (launchersJar == null) {
			builder.add(binDir + File.separator + "*");
		} else {
			builder.add(launchersJar + File.pathSeparator + binDir + File.separator + "*");
		}
		builder.add(mainClass.getName());
	}

	/**
	 * Same as the three-argument form without requesting a unique Windows executable.
	 */
	public static File getFewsExecutable(File binDir, boolean console) throws Exception {
		return getFewsExecutable(binDir, console, false);
	}

	public static File getFssLauncherExecutable() throws Exception {
		File exe = getLauncherExe("fssLauncher");
		// Registers the launcher with its main class through UnitTestJavaProcess.registerMainClass
		// before returning it.
		UnitTestJavaProcess.registerMainClass(exe, Class.forName("nl.ixvodex.fews.system.shellserver.FssLauncher"));
		return exe;
	}

	public static File getMcLauncherExecutable() throws Exception {
		File exe = getLauncherExe("mcLauncher");
		UnitTestJavaProcess.registerMainClass(exe, Class.forName("nl.ixvodex.fews.master.mastercontroller.McLauncher"));
		return exe;
	}

	/**
	 * Launchers are always taken from the boot build: linux/<name> on Linux, windows/<name>.exe on
	 * Windows.
	 */
	private static File getLauncherExe(String exeName) throws NoSuchFileException {
		if (SystemUtils.IS_LINUX) {
			return FileUtils.ensureFileExists(getBootBinDir(), String.format("linux/%s", exeName));
		}
		return FileUtils.ensureFileExists(getBootBinDir(), String.format("windows/%s.exe", exeName));
	}

	/**
	 * Linux always uses the bundled java. On Windows a bundled java.exe or javaw.exe wins;
	 * otherwise the WinRun4j executable of the build is used, then that of the boot build.
	 * NoSuchFileException is thrown when neither exists.
	 */
	public static File getFewsExecutable(File binDir, boolean console, boolean makeUnique) throws Exception {
		if (SystemUtils.IS_LINUX) {
			return new File(binDir, "linux/jre/bin/java");
		}
		String jreExeName = console ? "java.exe" : "javaw.exe";
		File jreExe = new File(binDir, "windows/jre/bin/" + jreExeName);
		if (jreExe.exists()) {
			return jreExe;
		}
		File exeFile = getWinRun4jExecutable(binDir, console, makeUnique);
		if (!exeFile.exists()) {
			exeFile = getWinRun4jExecutable(getBootBinDir(), console, makeUnique);
			if (!exeFile.exists()) {
				throw new NoSuchFileException(exeFile.getPath());
			}
		}
		try {
			UnitTestJavaProcess.registerMainClass(exeFile, Class.forName("Delft.FEWS"));
		} catch (ClassNotFoundException ignore) {
			// ignore
		}
		return exeFile;
	}

	/**
	 * Console requests always get the console executable. For unique requests in a patched
	 * process, the running executable is reused when it sits in binDir/windows. Otherwise numbers
	 * from 1 upward are probed until one is not in use. Example: 1 and 2 in use gives
	 * Delft-FEWS3.exe if it exists and is executable, else the plain executable.
	 */
	private static File getWinRun4jExecutable(File binDir, boolean console, boolean makeUnique) {
		if (console) {
			return new File(binDir, "windows/Delft-FEWSc.exe");
		}
		if (!makeUnique) {
			return new File(binDir, "windows/Delft-FEWS.exe");
		}
		if (SystemUtils.isPatched()) {
			// Always use actually running exe
			Optional<String> command = ProcessHandle.current().info().command();
			if (command.isPresent() && new File(command.get()).getParentFile().getParentFile().equals(binDir)) {
				return new File(command.get());
			}
		}

		int n = 1;
		File result;
		while (isExeInUse(result = new File(binDir, String.format("windows/Delft-FEWS%d.exe", n)))) {
			n++;
		}
		if (result.exists() && Files.isExecutable(result.toPath())) {
			return result;
		}
		return new File(binDir, "windows/Delft-FEWS.exe");
	}

	/**
	 * A mapping file under ~/.fews/running, named by the SHA-256 hex of the executable's path,
	 * holds the region home path. The executable counts as in use when that region home's
	 * "running" file changed less than 60 s ago. Any error counts as not in use.
	 */
	private static boolean isExeInUse(File file) {
		// An exe is in use when the running file of the region home it was last used for is recently updated
		try {
			// On a very first start the file may not yet exist
			File fileNameFile = getExeUsedByRegionHomeFile(file);
			if (!fileNameFile.exists()) {
				return false;
			}
			String fileName = FileUtils.readText(fileNameFile, StandardCharsets.UTF_8);
			File usageLockFile = new File(fileName, "running");
			return System.currentTimeMillis() - usageLockFile.lastModified() < 60000;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Writes the mapping that isExeInUse reads. Failures are only logged, so a launch never fails
	 * on it.
	 */
	public static void writeExeUsedByRegionHomeFile(File exeFile, File regionHomeDir) {
		try {
			File fileNameFile = getExeUsedByRegionHomeFile(exeFile);
			FileUtils.ensureDirExists(fileNameFile.getParentFile());
			FileUtils.writeText(fileNameFile, StandardCharsets.UTF_8, regionHomeDir.getAbsolutePath());
		} catch (Exception e) {
			log.error(e);
		}
	}

	private static File getExeUsedByRegionHomeFile(File exeFile) {
		return new File(System.getProperty("user.home"), ".fews/running/" + ChecksumUtils.toSha256BinHex(exeFile.getAbsolutePath()));
	}

	private static File getDir(ProcessHandle processHandle) {
		Optional<String> command = processHandle.info().command();
		if (command.isEmpty()) {
			return null;
		}
		return new File(command.get()).getParentFile();
	}

	/**
	 * The jnidispatch library lives in the build's windows or linux directory, so its grandparent
	 * is the build directory. Example: "/b/linux/libjnidispatch.so" gives "/b".
	 */
	public static File getLoadedBinDir() {
		File jniDispatchFile = new File(SystemUtils.findLibrary(BinaryUtils.class.getClassLoader(), "jnidispatch"));
		return jniDispatchFile.getParentFile().getParentFile();
	}

	/**
	 * Demands exactly one library directory, named after the current OS, and throws Error
	 * otherwise.
	 */
	public static void validateLibraryPath() {
		if (System.getProperty("java.library.path") == null) {
			throw new Error("java.library.path not set");
		}
		File[] libraryDirs = SystemUtils.getLibraryDirs();
		String libdirDirName = SystemUtils.IS_MS_WINDOWS ? "windows" : "linux";
		if (libraryDirs.length != 1 || !libraryDirs[0].getName().equals(libdirDirName)) {
			throw new Error("java.library.path should be set to .../" + libdirDirName);
		}
	}

	/**
	 * boot.bin.dir is set by getArguments in child processes started in another build; without it,
	 * the build of the loaded native library is the boot build.
	 */
	public static File getBootBinDir() {
		String bootBinDir = System.getProperty("boot.bin.dir");
		return bootBinDir != null ? new File(bootBinDir) : getLoadedBinDir();
	}

	public static XManifest getBaseBuildManifest(File binDir) {
		XManifest manifest = SystemUtils.getManifest(getDelftFewsJar(binDir));
		assert manifest != null;
		return manifest;
	}

	public static int getBaseBuildNumber(File binDir) {
		XManifest manifest = getBaseBuildManifest(binDir);
		return (manifest == null) ? -1 : manifest.getBuildNumber();
	}

	public static File getDelftFewsJar(File binDir) {
		return new File(binDir, "Delft_FEWS.jar");
	}

	/**
	 * The archive is valid only if it exists and its ".build" companion contains exactly the
	 * current text from getClassArchiveFileBuildText. Any exception is logged and treated as
	 * invalid.
	 */
	public static boolean isClassArchiveFileValid(File jsaFile, File binDir, File patchJarFile) {
		try {
			if (!jsaFile.exists()) {
				return false;
			}
			File buildFile = new File(jsaFile + ".build");
			if (!buildFile.exists()) {
				return false;
			}
			return FileUtils.readText(buildFile).equals(getClassArchiveFileBuildText(binDir, patchJarFile));
		} catch (Exception ex) {
			log.error(ex);
			return false;
		}
	}

	/**
	 * Joins the OS name, the base build name, the patch build name when a patch is given, the JRE
	 * release file, and the base manifest's Build-Time. A change in any of these invalidates a
	 * stored archive.
	 */
	public static String getClassArchiveFileBuildText(File binDir, File patchJarFile) throws IOException {
		ArrayBuilder<String> builder = Clasz.strings.newArrayBuilder();
		builder.add(SystemUtils.OS_NAME);
		XManifest manifest = getBaseBuildManifest(binDir);
		builder.add(getBuildName(manifest));
		String param = SystemUtils.IS_MS_WINDOWS ? "windows" : "linux";
		if (patchJarFile != null) {
			builder.add(getBuildName(Objects.requireNonNull(SystemUtils.getManifest(patchJarFile))));
		}
		builder.add(FileUtils.readText(new File(binDir, param + "/jre/release")));
		builder.add(manifest.getMainAttributes().getValue("Build-Time"));
		return TextUtils.join(builder.build());
	}

	/**
	 * Each line of the dumped class list has its '/' turned into '.' and is loaded without
	 * initialization through the system class loader. Unloadable lines, or a missing file, are
	 * skipped, so the result may be empty.
	 */
	public static Class[] getClasses(File controlDir, String dumpClassListFile) {
		ArrayBuilder<Class> builder = Clasz.classes.newArrayBuilder();
		try {
			File cacheDir = new File(controlDir, "temp/cache");
			try (LineReader reader = new LineReader(new File(cacheDir, dumpClassListFile), Charset.defaultCharset())) {
				reader.forEachLine(line -> {
					try {
						builder.add(Class.forName(line.replace('/', '.'), false, ClassLoader.getSystemClassLoader()));
					} catch (Exception e) {
						// ignore
					}

				});
			}
		} catch (Exception e) {
			// ignore
		}
		return builder.build();
	}

	public static boolean isDumpClassListEnabled() {
		// True when the JVM was started with the option that getArguments adds for a class list
		// file.
		return CollectionUtils.count(ManagementFactory.getRuntimeMXBean().getInputArguments(), arg -> arg.startsWith("-XX:DumpLoadedClassList")) > 0;
	}

	public static boolean isDelftFewsConsoleExeUsed() {
		Optional<String> exeFile = ProcessHandle.current().info().command();
		if (exeFile.isEmpty()) {
			return false;
		}
		return exeFile.get().endsWith("Delft-FEWSc.exe");
	}

	public static void copyPropertyIfExists(String name, Map<String, String> map) {
		String value = System.getProperty(name);
		if (value == null) {
			return;
		}
		// Copies the system property into the map only when it is set.
		CollectionUtils.extend(map, name, value);
	}

	/**
	 * Copies only values that start with "@", and returns whether a copy happened.
	 */
	public static boolean copyUrlPropertyIfExistsAndEncrypted(String name, Map<String, String> map) {
		String value = System.getProperty(name);
		if (value == null) {
			return false;
		}
		if (!value.startsWith("@")) {
			return false;
		}
		CollectionUtils.extend(map, name, value);
		return true;
	}

	public static void copyDatabaseUrlProperty(Map<String, String> args) {
		// The non-short-circuit "|" makes every property get checked and copied; "||" would stop
		// after the first hit. Only when none is copied does the URL from FewsSqlUtils become
		// "database.url".
		if (copyUrlPropertyIfExistsAndEncrypted("postgresql.url", args)
				| copyUrlPropertyIfExistsAndEncrypted("oracle.url", args)
				| copyUrlPropertyIfExistsAndEncrypted("sqlserver.url", args)
				| copyUrlPropertyIfExistsAndEncrypted("proxy.url", args)
				| copyUrlPropertyIfExistsAndEncrypted("database.url", args)) {
			return;
		}
		String url = FewsSqlUtils.getDatabaseUrlProperty();
		if (url == null) {
			return;
		}
		CollectionUtils.extend(args, "database.url", url);
	}

	/**
	 * Examples: "java.exe" gives false, "run.SH" gives true case-insensitively, and "fssLauncher"
	 * gives true by exact name.
	 */
	public static boolean isNonJreExecutable(String name) {
		if (name.equals("java.exe")) {
			return false;
		}
		if (ObjectArrayUtils.anyMatch(OPTIONALS_EXT, name, TextUtils::endsWithIgnoreCase)) {
			return true;
		}
		return StringArrayUtils.contains(OPTIONALS_EXE, name);
	}

	/**
	 * The date uses "MMMM d, yyyy" in GMT with US month names. The type reads "IDE" outside
	 * release mode.
	 */
	public static String getVersionInfo() {
		XManifest manifest = App.getManifest();
		FastDateFormat dateFormat = FastDateFormat.getInstance("MMMM d, yyyy", TimeZoneUtils.GMT, Locale.US, null);
		String buildType = SystemUtils.isReleaseMode(BaseBuildUtils.class) ? manifest.getBuildTypeOrSubtype() : "IDE";
		return "version: " + manifest.getImplementationVersion()
				+ ", build: " + manifest.getBuildNumber()
				+ getBaseBuildInfo()
				+ ", " + dateFormat.format(manifest.getBuildTime())
				+ ", type: " + buildType;
	}

	/**
	 * Returns an empty string for an unpatched process. Otherwise it reports the sources version
	 * from the main jar of the loaded build. An empty manifest is substituted when that jar has
	 * none and either this class comes from a jar or unit tests are running.
	 */
	private static String getBaseBuildInfo() {
		if (!SystemUtils.isPatched()) {
			return "";
		}
		XManifest manifest = SystemUtils.getManifest(BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir()));
		boolean isPatchUnpacked = SystemUtils.getJarFile(BaseBuildUtils.class) != null;
		if (manifest == null && (isPatchUnpacked || SystemUtils.isUnitTestRunning())) {
			// fall back to an empty manifest
			manifest = new XManifest();
		}
		assert manifest != null;
		return " (patched from " + manifest.getSourcesVersion() + ") ";
	}

}

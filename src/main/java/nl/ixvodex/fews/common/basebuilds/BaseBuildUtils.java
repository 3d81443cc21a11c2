/*
 * Selects, fetches, cleans up and launches base builds: the build directories a patch jar runs on
 * top of. A patch manifest lists the base build numbers it accepts. getBestBuild matches those
 * numbers against builds found next to the boot directory, in a local repository and in a remote
 * database table. switchAndDownloadBuildWithUserInteraction ends by throwing a RestartInterruption
 * that names the chosen directory. Processes share the local repository through files: a usages
 * folder records which build each patch uses, and a pendingDeletions folder holds marker files
 * that delay and lock the removal of unused builds. The getArguments methods build the JVM or
 * WinRun4j command line for that restart, and the remaining helpers locate executables, manifests,
 * class archives and properties.
 */
package nl.ixvodex.fews.common.basebuilds;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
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
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ChecksumUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.swing.ComponentResizedAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds only static helpers; nothing here keeps state between calls, so all shared state lives on
 * disk in the repository folders and in system properties.
 */
public final class BaseBuildUtils {

    private static final Logger log = LogManager.getLogger();

    /**
     * Private so the utility class cannot be instantiated.
     */
    private BaseBuildUtils() {
    }

    /**
     * Returns the available build with the highest number the patch accepts, or null when none
     * matches; requireFromPatch is passed straight through to getAvailableBuilds and decides which
     * sources count.
     */
    public static BaseBuild getBestBuild(XManifest patchManifest, File localRepoDir, BaseBuild[] remoteBuilds,
            boolean requireFromPatch) {
        Arguments.require.notNull(patchManifest).notNull(localRepoDir).notNull(remoteBuilds);
        HashMap<String, BaseBuild> availableBuilds = getAvailableBuilds(localRepoDir, remoteBuilds, requireFromPatch);
        int[] baseBuildNumbers = patchManifest.getBaseBuildNumbers();
        // Sorting ascending and walking backwards tries the highest number first; for accepted
        // numbers {300, 100, 200} the lookups go 300, 200, 100 and stop at the first name present
        // in the map.
        Arrays.sort(baseBuildNumbers);
        for (int i = baseBuildNumbers.length - 1; i >= 0; i--) {
            String name = getBaseBuildName(patchManifest.getBuildType(), patchManifest.getImplementationVersion(),
                    baseBuildNumbers[i]);
            BaseBuild build = availableBuilds.get(name);
            if (build != null) {
                return build;
            }
        }
        return null;
    }

    /**
     * Builds a map from build name to BaseBuild, always including the boot build, and fills it
     * with putIfAbsent so earlier sources win on a name clash: boot build, then the installed
     * repository, then the local repository, then remote builds.
     */
    private static HashMap<String, BaseBuild> getAvailableBuilds(File localRepoDir, BaseBuild[] remoteBuilds,
            boolean requireFromPatch) {
        File bootBinDir = getBootBinDir();
        XManifest bootManifest = SystemUtils.getManifest(getDelftFewsJar(bootBinDir));
        assert bootManifest != null;
        String bootBuildName = getBuildName(bootManifest);

        // The installed repository is a sibling of the boot bin directory, inside the boot bin
        // directory's parent folder.
        File installedRepository = new File(bootBinDir.getParentFile(), "Delft-FEWS-Build-Repository");

        if (!requireFromPatch) {
            // just add the boot build, local, then remote

            // boot build should never be fetched from remote
            HashMap<String, BaseBuild> availableBuilds = new HashMap<>();
            availableBuilds.putIfAbsent(bootBuildName, new BaseBuild(bootBuildName, bootBinDir));

            // Builds in the installed repository are never chmod-ed, while builds in the user's
            // local repository may get the execute bit set.
            collectLocalBuilds(installedRepository, availableBuilds, false);
            collectLocalBuilds(localRepoDir, availableBuilds, true);
            // note we are combining the remote builds on top of the available builds
            ObjectArrayUtils.forEach(remoteBuilds,
                    given -> availableBuilds.putIfAbsent(given.getName(), given));
            return availableBuilds;
        }

        // With requireFromPatch set and no remote builds, only the boot build and the installed
        // repository are considered; the user's local repository is ignored.
        if (remoteBuilds.length == 0) {
            // just add the boot build and the fews-*-bin from ../Delft-FEWS-Build-Repository

            // boot build should never be fetched from remote
            HashMap<String, BaseBuild> availableBuilds = new HashMap<>();
            availableBuilds.putIfAbsent(bootBuildName, new BaseBuild(bootBuildName, bootBinDir));
            collectLocalBuilds(installedRepository, availableBuilds, false);
            return availableBuilds;
        }

        // only consider builds that match remote builds
        // boot build should never be fetched from remote
        HashMap<String, BaseBuild> availableBuilds = new HashMap<>();
        availableBuilds.putIfAbsent(bootBuildName, new BaseBuild(bootBuildName, bootBinDir));
        collectLocalBuilds(installedRepository, availableBuilds, false);
        collectLocalBuilds(localRepoDir, availableBuilds, true);

        // The result is keyed only by remote build names, but where a local build of the same name
        // exists it replaces the remote entry, so callers get a local directory and skip the
        // download. The boot build drops out unless a remote build has its name.
        HashMap<String, BaseBuild> availableBuilds2 = new HashMap<>();
        ObjectArrayUtils.forEach(remoteBuilds, given -> availableBuilds2.putIfAbsent(given.getName(),
                ObjectUtils.defaultIfNull(availableBuilds.get(given.getName()), given)));
        return availableBuilds2;
    }

    private static void collectLocalBuilds(File directory, HashMap<String, BaseBuild> availableBuilds,
            boolean chmodIfNeeded) {
        // Only directories named like fews-...-bin are considered; listFiles returns null when the
        // directory is missing or cannot be read, and that case is treated as an empty repository.
        File[] buildDirs = directory.listFiles(given -> given.isDirectory() && given.getName().startsWith("fews-")
                && given.getName().endsWith("-bin"));

        if (buildDirs == null) {
            return;
        }

        // A directory that fails validation is logged and left out, so one broken build does not
        // hide the others.
        ObjectArrayUtils.forEach(buildDirs, given -> {
            try {
                String buildName = getBuildNameAndEnsureExecutePermission(given, chmodIfNeeded);
                availableBuilds.putIfAbsent(buildName, new BaseBuild(buildName, given));
            } catch (Exception e) {
                log.error(e);
            }
        });
    }

    /**
     * Validate and return the name of the given base build directory
     * Includes making sure that the executable has the required execute permission
     * Useful for base builds that were not downloaded via the build manager user interface
     * For example when:
     * - user uploads a patch
     * - user upload the required base build manually
     * - the base build can only be used without downloading it if we make sure the execute privileges are right
     */
    static String getBuildNameAndEnsureExecutePermission(File baseBuildDir, boolean chmodIfNeeded) throws Exception {
        // The checks run in order: core jar, native library directory, manifest, execute
        // permission. The first failure throws an IOException whose message names the offending
        // path.
        File coreJar = getDelftFewsJar(baseBuildDir);
        if (!coreJar.exists()) {
            throw new IOException(String.format("Delft_FEWS.jar is missing\n%s", baseBuildDir));
        }

        File nativeLibraryDir = getNativeLibraryDir(baseBuildDir);
        if (!nativeLibraryDir.exists()) {
            throw new IOException(String.format("native lib dir is missing\n%s", nativeLibraryDir));
        }

        XManifest manifest = SystemUtils.getManifest(coreJar);
        if (manifest == null) {
            throw new IOException(String.format("manifest is missing\n%s", coreJar));
        }

        ensureExecutePermission(getFewsExecutable(baseBuildDir, true), chmodIfNeeded);
        // On Windows both the console and the windowed executable must pass; elsewhere
        // getFewsExecutable returns the same java binary for both, so one check is enough.
        if (SystemUtils.IS_MS_WINDOWS) {
            ensureExecutePermission(getFewsExecutable(baseBuildDir, false), chmodIfNeeded);
        }

        // The build type is replaced by the wildcard, so only the version and number in the
        // directory name must agree with the manifest. For version 9.1 and build 500 the pattern
        // is fews-*-91-500-bin, which a directory named fews-stable-91-500-bin matches.
        WildcardPattern wildcardPattern = new WildcardPattern(
                getBaseBuildName("*", manifest.getImplementationVersion(), manifest.getBuildNumber()));

        if (!wildcardPattern.matches(baseBuildDir.getName())) {
            throw new IOException(String.format("%s should match %s according to Delft_FEWS.jar \n%s",
                    baseBuildDir.getName(), wildcardPattern, baseBuildDir));
        }
        // The returned name is rebuilt from the manifest, so its build type comes from the jar,
        // not from the directory name.
        return getBuildName(manifest);
    }

    /**
     * Returns quietly when the file is already executable; otherwise it throws unless it is
     * allowed to chmod, is not on Windows, and setExecutable succeeds.
     */
    private static void ensureExecutePermission(File file, boolean chmodIfNeeded) throws IOException {
        if (Files.isExecutable(file.toPath())) {
            return;
        }
        FileUtils.ensureFileExists(file);
        // setting the execute permission is only attempted when allowed and not on windows
        if (!chmodIfNeeded || SystemUtils.IS_MS_WINDOWS) {
            throw new IOException("No execute permission for " + file);
        }
        if (file.setExecutable(true)) {
            return;
        }
        throw new IOException("Failed to set execute permission for " + file);
    }

    /**
     * Returns the native library directory of given base build
     */
    public static File getNativeLibraryDir(File baseBuildDir) {
        // The folder name depends only on the running platform, so a build is validated against
        // the native folder of the current operating system.
        return new File(baseBuildDir, SystemUtils.IS_MS_WINDOWS ? "windows" : "linux");
    }

    /**
     * Dots are removed from the version, so buildType stable, version 9.1 and number 500 give
     * fews-stable-91-500-bin; the same format is used for directory names, map keys and wildcard
     * patterns.
     */
    public static String getBaseBuildName(String buildType, String implementationVersion, int buildNumber) {
        return "fews-" + buildType + "-" + implementationVersion.replace(".", "") + "-" + buildNumber + "-bin";
    }

    public static String getBuildName(XManifest manifest) {
        return getBaseBuildName(manifest.getBuildType(), manifest.getImplementationVersion(), manifest.getBuildNumber());
    }

    /**
     * Returns the fixed text corrupt build instead of throwing when getBaseBuildManifest returns
     * null.
     */
    public static String getBuildName(File baseBuildDir) {
        XManifest manifest = getBaseBuildManifest(baseBuildDir);
        if (manifest == null) {
            return "corrupt build";
        } else {
            return getBuildName(manifest);
        }
    }

    /**
     * Apart from the early return when patching is disabled, this method never returns normally.
     * Every other path ends by throwing a RestartInterruption with the directory to restart from,
     * a CanceledByUserInterruption, or an Exception carrying a message for the user.
     */
    public static void switchAndDownloadBuildWithUserInteraction(
            File patchDir,
            UrlUserPassword databaseUrl,
            String[] jvmArgs,
            XManifest bootBuildManifest,
            BaseBuild[] localBuilds,
            boolean requireFromPatch,
            nl.ixvodex.util.function.Runnable<Exception> downloadedNewBaseBuild
    ) throws Exception {
        // patch disabled? just return
        if (System.getProperty("patch.disable", SystemUtils.isReleaseMode(BaseBuildUtils.class) ? "false" : "true").equals("true")) {
            // The patch.disable default is false in release mode and true otherwise, so outside
            // release mode patching runs only when the property is set explicitly to false.
            return;
        }

        // a patch is selected
        File patchJar = selectPatchWithUserInteraction(patchDir);

        XManifest patchManifest = SystemUtils.getManifest(patchJar);
        if (patchManifest == null) {
            throw new Exception("No manifest found " + patchJar);
        }

        // if a suitable base build is available locally then use it
        File localRepo = new File(BaseBuildUtils.getFewsOCAppData(), "localBaseBuildRepository");

        // When the patch manifest equals the boot build manifest, only remote-matching builds
        // count and the user is not asked for another download source.
        boolean sameAsBootBuild = patchManifest.equals(bootBuildManifest);
        BaseBuild result = getBestBuild(patchManifest, localRepo, localBuilds, sameAsBootBuild);
        // A build with a local directory is used at once: the repository is tidied for it and the
        // process restarts on that directory with the selected patch.
        if (result != null && result.getLocalDir() != null) {
            cleanupBaseBuildRepository(localRepo, result.getLocalDir(), patchDir);
            throw new RestartInterruption(result.getLocalDir(), patchJar, jvmArgs);
        }

        // need more heap memory to do anything, restart with more memory and then let the user select a patch again
        if (MemoryManager.HEAP_SIZE < 400L * 1024 * 1024) {
            // 400 MiB is 419,430,400 bytes; below that the process restarts from the boot build
            // with a 512 MB heap and no patch, so the patch is chosen again in the new process.
            throw new RestartInterruption(getBootBinDir(), null, new String[]{"-Xmx512m"});
        }

        // base build not found let's see if we have a database URL to download from
        ExceptionUtils.logOnError(downloadedNewBaseBuild);
        // A database download is tried only when a database URL was supplied; a null result falls
        // through to the error or dialog paths below.
        if (databaseUrl != UrlUserPassword.NONE) {
            File newDownloadedBaseBuildDir = downloadBaseBuild(patchManifest, databaseUrl, localRepo, sameAsBootBuild);
            if (newDownloadedBaseBuildDir != null) {
                // retry selected patch, the boot build should match
                cleanupBaseBuildRepository(localRepo, newDownloadedBaseBuildDir, patchDir);
                throw new RestartInterruption(newDownloadedBaseBuildDir, patchJar, jvmArgs);
            }
        }

        String validRange = getValidBuildNameRange(patchManifest);
        if (sameAsBootBuild) {
            throw new Exception(getNoSuitableBaseBuildFoundErrorMessage(localBuilds, requireFromPatch, patchJar, validRange));
        }

        // Any answer other than OK, including closing the dialog, cancels; OK leads to the
        // interactive download, which loops until it gets a build or the user cancels.
        int answer = JOptionPane.showConfirmDialog(null, String.format(
                "Base build %s is not available but required for %s\n" +
                        "Are you sure the %s is the patch you want to use?",
                validRange, patchJar.getName(), patchJar.getName()),
                "Delft-FEWS",
                JOptionPane.OK_CANCEL_OPTION);

        if (answer != JOptionPane.OK_OPTION) {
            throw new CanceledByUserInterruption();
        }

        File newDownloadedBaseBuildDir = downloadBaseBuildWithUserInteraction(patchManifest, localRepo);
        cleanupBaseBuildRepository(localRepo, newDownloadedBaseBuildDir, patchDir);
        throw new RestartInterruption(newDownloadedBaseBuildDir, patchJar, jvmArgs);
    }

    /**
     * Formats the accepted builds for messages: one name when the patch accepts a single number,
     * otherwise between the lowest and the highest name. Numbers {200, 100} with type t and
     * version 9.1 give between fews-t-91-100-bin and fews-t-91-200-bin.
     */
    private static String getValidBuildNameRange(XManifest patchManifest) {
        String[] validBuildNames = getValidBuildNames(patchManifest);
        assert validBuildNames.length >= 1;

        return validBuildNames.length == 1
                ? validBuildNames[0]
                : String.format("between %s and %s", validBuildNames[0], validBuildNames[validBuildNames.length - 1]);
    }

    private static String getNoSuitableBaseBuildFoundErrorMessage(
            BaseBuild[] localBuilds,
            boolean requireFromPatch,
            File selectedPatchJar,
            String validRange) {
        // The wording depends on whether any local builds were passed: with none it says installed
        // or uploaded, otherwise just uploaded.
        String message = String.format("Base build %s is not %s but required for %s", validRange, localBuilds.length == 0 ? "installed or uploaded" : "uploaded", selectedPatchJar.getName());
        if (requireFromPatch) {
            return String.format("%s\nPlease contact the person who is responsible for uploading the FEWS configuration", message);
        }
        return localBuilds.length == 0
                ? String.format(" %s\nPlease upload a different patch in the admin interface or install or upload the required build", message)
                : String.format("%s\nPlease make sure when you upload a patch in the admin interface you also upload a suitable base build", message);
    }

    /**
     * Picks the patch jar to run: jars without a manifest or below the version and build
     * thresholds are dropped, a single remaining jar is returned without a dialog, and several
     * lead to a list dialog.
     */
    private static File selectPatchWithUserInteraction(File patchDir) throws Exception {
        // find all the *.jar files
        File[] jarFiles = patchDir.listFiles(FileUtils.getExtFilter("jar"));
        assert jarFiles != null;

        if (jarFiles.length == 0) {
            throw new Exception("No patch.jar found in " + patchDir);
        }

        // filter on manifest
        File[] supportedJarFiles = Clasz.files.newArrayFromWhere(jarFiles, given -> {
            XManifest manifest = SystemUtils.getManifest(given);
            if (manifest == null) {
                return false;
            }

            // require 2018.02 or later and build 79285 or later
            return manifest.getImplementationVersion().compareTo("2018.02") >= 0 && manifest.getBuildNumber() >= 79285;
        });

        if (supportedJarFiles.length == 0) {
            throw new Exception("No 2018.02+ patch found in " + patchDir);
        }

        if (supportedJarFiles.length == 1) {
            return supportedJarFiles[0];
        }

        // The names array is built in the same order as supportedJarFiles, so the selected list
        // index maps straight back to the jar.
        String[] jarFileNames = Clasz.strings.newArrayFromMapped(supportedJarFiles,
                file -> FileUtils.getNameWithoutExt(file));

        SystemUtils.initLookAndFeelManager();
        JList<String> list = new JList<>(jarFileNames);
        list.setSelectedIndex(0);
        // Focus is requested on the event queue after each resize so the list, not the dialog
        // buttons, receives arrow keys once the dialog is shown.
        list.addComponentListener(new ComponentResizedAdapter(event -> EventQueue.invokeLater(list::requestFocus)));

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(list, BorderLayout.CENTER);

        // Cancelling, closing the dialog, or confirming with nothing selected all throw
        // CanceledByUserInterruption.
        if (JOptionPane.showConfirmDialog(null, panel, "Choose Patch", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION || list.getSelectedIndex() == -1) {
            throw new CanceledByUserInterruption();
        }
        return supportedJarFiles[list.getSelectedIndex()];
    }

    /**
     * Returns the local directory of the best matching build, downloading it from the base build
     * tables when it is only available remotely, or null when no build fits the patch; the data
     * source is closed on every exit through try-with-resources.
     */
    private static File downloadBaseBuild(XManifest patchManifest, UrlUserPassword url, File localBaseBuildRepositoryDirectory, boolean requireFromPatch) throws Exception {
        try (ExtendedDataSource ds = DataSourceCastorUtils.createDataSource("Download base build",
                1,
                false,
                true,
                new FewsTableModificationTimes(),
                new FewsRemoteDatabaseServerTime(),
                new FewsSqlPreprocessor(),
                null,
                "no clientConfig",
                url,
                false)) {
            BaseBuildFileSetsTable baseBuildFileSets = new BaseBuildFileSetsTable(ds);
            BaseBuild baseBuild = getBestBuild(patchManifest, localBaseBuildRepositoryDirectory, baseBuildFileSets.getAvailableBuilds(), requireFromPatch);
            if (baseBuild == null) {
                return null;
            }

            // A local copy of a matching remote build is returned without touching the file
            // tables.
            if (baseBuild.getLocalDir() != null) {
                return baseBuild.getLocalDir();
            }

            LocalBaseBuildsRepository repository = new LocalBaseBuildsRepository(localBaseBuildRepositoryDirectory, getBootBinDir());
            BaseBuildFile[] baseBuildFiles = baseBuildFileSets.geBaseBuildFiles(baseBuild.getGlobalRowId());
            BaseBuildFilesTable baseBuildFiles1 = new BaseBuildFilesTable(ds);

            log.info("Download base build " + baseBuild.getName());
            // The file list for the chosen build is looked up by its global row id and handed,
            // with the file content table, to the repository, which downloads only what is needed.
            return repository.downloadIfNeeded(baseBuildFiles, baseBuild.getName(), baseBuildFiles1);
        }
    }

    /**
     * Clean up local base build repository directory
     */
    public static void cleanupBaseBuildRepository(File localRepoDir, File localBaseBuildDir, File localPatchFile) throws Exception {
        // Every step runs in a fixed order. Recording the usage first means the build just chosen
        // counts as used, so the marking step never marks it.
        Arguments.require.notNull(localRepoDir).notNull(localBaseBuildDir).notNull(localPatchFile);
        // update/delete usage of localPatchFile
        updateOrDeleteUsageFile(localRepoDir, localBaseBuildDir, localPatchFile);

        // mark (but don't run) a delete for all base builds that are no longer used by other patches
        markNoLongerUsedBuildsPendingForDeletion(localRepoDir, localPatchFile);

        // if localBaseBuildDir is inside the repository directory and marked for delete then we cancel that delete first
        File deleteFile = new File(localRepoDir, "pendingDeletions/" + localBaseBuildDir.getName() + ".pending");
        // A marker can exist from an earlier run or another process; it is only cancelled when the
        // build lives directly in the repository, since only those builds are ever marked.
        boolean marked = localBaseBuildDir.getParentFile().equals(localRepoDir) && deleteFile.exists();
        if (marked) {
            FileUtils.deleteIfExists(deleteFile);
        }

        // delete those that are older then a minute
        deletePendingDeletions(localRepoDir);

        // Only when a marker was cancelled is there a chance that another process already removed
        // the directory.
        if (!marked) {
            return;
        }

        // we have a race condition between deleting the base build file and removing the delete flag
        // if someone else was supposed to delete it but didn't get the chance prior to the flag removal
        // then now we don't have a base build
        ThreadUtils.sleep(10000);
        // After the ten second wait, a build that still exists is kept and used; one that has
        // disappeared forces a restart from the boot build, where the selection starts again.
        if (localBaseBuildDir.exists()) {
            return;
        }
        // restart from the boot build with more memory
        throw new RestartInterruption(getBootBinDir(), null, new String[]{"-Xmx512m"});
    }

    /**
     * Keeps one usage file per patch path, named by the SHA-256 hex of the absolute path, holding
     * two lines: the patch path and the build directory name.
     */
    private static void updateOrDeleteUsageFile(File localRepoDir, File localBaseBuildDir, File localPatchFile) throws IOException {
        File usagesDir = new File(localRepoDir, "usages");
        FileUtils.ensureDirExists(usagesDir);
        File usageFile = new File(usagesDir, ChecksumUtils.toSha256BinHex(localPatchFile.getAbsolutePath()));

        // update usage only if the new base build is in the localBaseBuildRepository directory
        if (localBaseBuildDir.getParentFile().equals(localRepoDir)) {
            // Writing overwrites any earlier record for the same patch, so a patch always points
            // to its latest build.
            FileUtils.writeText(usageFile, StandardCharsets.UTF_8, localPatchFile.getAbsolutePath() + "\n" + localBaseBuildDir.getName());
        } else {
            // A build outside the repository needs no usage record, so an old record for this
            // patch is removed and its former build can be marked unused.
            ExceptionUtils.logOnError(() -> FileUtils.deleteIfExists(usageFile));
        }
    }

    /**
     * Entries in pendingDeletions are split by suffix: .pending markers wait to be deleted and
     * .deleting markers lock a deletion in progress; other entries are ignored. A missing folder
     * means nothing to do.
     */
    public static void deletePendingDeletions(File localRepoDir) throws Exception {
        File pendingDeletionsDir = new File(localRepoDir, "pendingDeletions");
        File[] files = pendingDeletionsDir.listFiles();
        if (files == null) {
            return;
        }
        File[] pendingFiles = Clasz.files.newArrayFromWhere(files,
                file -> file.getName().endsWith(".pending"));

        File[] deletingFiles = Clasz.files.newArrayFromWhere(files,
                file -> file.getName().endsWith(".deleting"));

        tryDeletePendingDeletions(localRepoDir, pendingFiles);
        retryStillInProgressDeletions(deletingFiles);
    }

    private static void tryDeletePendingDeletions(File localRepoDir, File[] pendingFiles) throws Exception {
        for (File file : pendingFiles) {
            assert file.getName().endsWith(".pending");
            // Only markers at least 60,000 ms (one minute) old are processed, which leaves time
            // for cleanupBaseBuildRepository in another process to cancel a marker for a build it
            // is about to use.
            if (file.lastModified() <= System.currentTimeMillis() - 60_000) {
                // The build directory name is the marker name without its extension, so
                // fews-x-bin.pending refers to localRepoDir/fews-x-bin.
                File localBaseBuildDir = new File(localRepoDir, FileUtils.getNameWithoutExt(file));
                File pendingDir = file.getParentFile();
                File deletingFile = new File(pendingDir, localBaseBuildDir.getName() + ".deleting");
                File deleteDir = new File(pendingDir, localBaseBuildDir.getName());
                boolean deletingFileOwned = false;
                try {
                    // Creating the ".deleting" file acts as a lock between processes sharing the
                    // repository. When it already exists this pending file is skipped.
                    if (!FileUtils.createFileIfAbsent(deletingFile)) {
                        // someone else picked it up and is processing the delete
                        log.debug("Pending deletion picked up by some one else {}", deletingFile);
                        continue;
                    }
                    deletingFileOwned = true;
                    // The build is first moved into pendingDeletions under its own name, so
                    // repository scans stop seeing it, and only then is the marker removed and the
                    // moved copy deleted.
                    FileUtils.move(localBaseBuildDir, deleteDir);
                    FileUtils.delete(file);
                    FileUtils.delete(deleteDir);
                } catch (Exception e) {
                    // race condition is very possible
                    log.error(e.getMessage());
                } finally {
                    // delete our own ".deleting" file unless the moved directory is still there
                    if (deletingFileOwned && !deleteDir.exists()) {
                        ExceptionUtils.logOnError(() -> FileUtils.deleteIfExists(deletingFile));
                    }
                }
            }
        }
    }

    /**
     * A .deleting file older than 600,000 ms (ten minutes) is treated as abandoned: the same-named
     * directory next to it in pendingDeletions is deleted first, then the lock itself. Failures
     * are logged and retried on a later call.
     */
    private static void retryStillInProgressDeletions(File[] deletingFiles) {
        // clean up deletions that are still in progress after ten minutes
        for (File file : deletingFiles) {
            assert file.getName().endsWith(".deleting");
            File localBaseBuildDir = new File(file.getParent(), FileUtils.getNameWithoutExt(file));

            if (file.lastModified() <= System.currentTimeMillis() - 10 * 60_000) {
                try {
                    FileUtils.deleteIfExists(localBaseBuildDir);
                    FileUtils.deleteIfExists(file);
                } catch (IOException e) {
                    // race condition is very possible
                    log.error(e.getMessage());
                }
            }
        }
    }

    /**
     * Marks every repository entry that no usage file names, apart from the two bookkeeping
     * folders. createFileIfAbsent keeps an existing marker's timestamp, so repeated calls do not
     * restart the one-minute delay.
     */
    private static void markNoLongerUsedBuildsPendingForDeletion(File localRepoDir, File localPatchFile) throws Exception {
        File pendingDeletionsDir = new File(localRepoDir, "pendingDeletions");
        FileUtils.ensureDirExists(pendingDeletionsDir);

        Set<String> usedBuildNames = getUsedBuildNames(localRepoDir, localPatchFile);
        File[] files = localRepoDir.listFiles();
        assert files != null;
        for (File file : files) {
            if (!usedBuildNames.contains(file.getName())
                    && !file.getName().equals("usages")
                    && !file.getName().equals("pendingDeletions")) {
                FileUtils.createFileIfAbsent(pendingDeletionsDir, file.getName() + ".pending");
            }
        }
    }

    /**
     * Collects the build names from the second line of each usage file. When the usages folder is
     * missing the set is empty, which lets every repository entry be marked.
     */
    private static Set<String> getUsedBuildNames(File localRepoDir, File selectedPatchJar) {
        File buildUsagesDir = new File(localRepoDir, "usages");
        File[] usages = buildUsagesDir.listFiles();
        if (usages == null) {
            return Collections.emptySet();
        }

        HashSet<String> usedBuilds = new HashSet<>();
        for (File usage : usages) {
            try (LineReader reader = new LineReader(FileUtils.newInputStreamWithoutFileLock(usage), StandardCharsets.UTF_8, usage.getPath())) {
                String[] lines = IOUtils.readAllLines(reader);
                // A record whose patch file is gone is deleted and not counted, so builds used
                // only by removed patches become unused.
                if (!new File(lines[0]).exists()) {
                    // remove usage file info since patch file no longer exists
                    FileUtils.deleteIfExists(usage);
                    continue;
                }
                usedBuilds.add(lines[1]);
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        }
        return usedBuilds;
    }

    /**
     * Uses fews_oc_app_data under the FEWS_HOME environment variable when it is set, otherwise a
     * fews folder in the local application data directory; either way the directory is created if
     * needed.
     */
    public static File getFewsOCAppData() throws Exception {
        String fewsHomeEnvVariable = SystemUtils.getenv("FEWS_HOME");
        if (fewsHomeEnvVariable != null) {
            return FileUtils.ensureDirExists(new File(fewsHomeEnvVariable, "fews_oc_app_data"));
        } else {
            return FileUtils.ensureDirExists(SystemUtils.getLocalAppDataDir(), "fews");
        }
    }

    /**
     * Keeps asking for a source until a compatible build is obtained, and throws
     * CanceledByUserInterruption when the input dialog is cancelled. Errors and incompatible
     * sources are shown to the user and the prompt repeats.
     */
    private static File downloadBaseBuildWithUserInteraction(
            XManifest patchManifest,
            File localRepoDir) {
        String validBuildNameRange = getValidBuildNameRange(patchManifest);
        String message = "Specify URL to Database or fews-*-bin.zip)\n" +
                "Required build " + validBuildNameRange;

        while (true) {
            String urlOrZipOrUrlString = JOptionPane.showInputDialog(null,
                    message,
                    "Download Missing Base Build for Patch",
                    JOptionPane.QUESTION_MESSAGE);

            if (urlOrZipOrUrlString == null) {
                throw new CanceledByUserInterruption();
            }

            try {
                String Url = urlOrZipOrUrlString;
                // An https address ending with FewsDatabaseHttpsProxy is turned into a
                // jdbc:vjdbc:servlet: URL, so it then takes the database branch below.
                if (Url.endsWith("FewsDatabaseHttpsProxy")
                        && Url.startsWith("https")) {
                    Url = "jdbc:vjdbc:servlet:" + Url;
                }
                if (Url.startsWith("jdbc:")) {
                    File downloadedBaseBuildDir = downloadBaseBuild(patchManifest,
                            UrlUserPassword.create(Url), localRepoDir, false);
                    if (downloadedBaseBuildDir != null) {
                        return downloadedBaseBuildDir;
                    }
                    JOptionPane.showMessageDialog(null, String.format(
                            "%s\n" +
                                    "does not contain a compatible base build for patch %s",
                            Url, patchManifest.getBuildNumber()));
                } else {
                    LocalBaseBuildsRepository repository = new LocalBaseBuildsRepository(localRepoDir, getBootBinDir());
                    try (InputStream inputStream = getInputStream(Url)) {
                        repository.importFromZip(inputStream);
                    }

                    // With an empty remote array and requireFromPatch false, only the boot build,
                    // the installed repository and the local repository, now holding the imported
                    // zip, are considered.
                    BaseBuild build = getBestBuild(patchManifest, localRepoDir, BaseBuild.clasz.emptyArray(), false);
                    if (build == null) {
                        JOptionPane.showMessageDialog(null, String.format("%s\nis not compatible with patch", Url));
                    } else {
                        return build.getLocalDir();
                    }
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, ExceptionUtils.getMessage(e));
                log.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Any text starting with http, https included, is opened as a URL; everything else is read as
     * a local file path.
     */
    private static InputStream getInputStream(String urlOrZipOrUrlString) throws IOException {
        if (urlOrZipOrUrlString.startsWith("http")) {
            return new URL(urlOrZipOrUrlString).openStream();
        }
        return FileUtils.newBufferedInputStream(new File(urlOrZipOrUrlString));
    }

    /**
     * Returns the accepted build names ordered by ascending build number, which
     * getValidBuildNameRange relies on for its first and last entries.
     */
    private static String[] getValidBuildNames(XManifest patchManifest) {
        int[] validNumbers = patchManifest.getBaseBuildNumbers();
        Arrays.sort(validNumbers);

        ArrayBuilder<String> builder = Clasz.strings.newArrayBuilder();
        for (int number : validNumbers) {
            builder.add(getBaseBuildName(patchManifest.getBuildType(), patchManifest.getImplementationVersion(), number));
        }
        return builder.build();
    }

    /**
     * As getArguments below, with the home directory passed as the property regionHomeProperty
     * (e.g. mc.dir for the master controller) instead of region.home.
     */
    public static String[] getArguments(
            File binDir,
            File launcher,
            String regionHomeProperty,
            File regionHome,
            File patchJar,
            String sharedArchiveName,
            String classListName,
            Class<?> mainClass,
            String[] jvmArgs,
            File splashImage,
            Map<String, String> additionalProperties
    ) throws Exception {
        // The other overload always puts region.home at index 0, which is replaced here; property
        // mc.dir with home /r gives -Dmc.dir=/r.
        final String[] res = getArguments(binDir, launcher, regionHome, patchJar, sharedArchiveName, classListName, mainClass, jvmArgs, splashImage, additionalProperties);
        // the first argument names the home directory
        res[0] = "-D" + regionHomeProperty + "=" + regionHome;
        return res;
    }

    public static String[] getArguments(
            File binDir,
            File launcher,
            File regionHome,
            File patchJar,
            String sharedArchiveName,
            String classListName,
            Class<?> mainClass,
            String[] jvmArgs,
            File splashImage,
            Map<String, String> additionalProperties
    ) throws Exception {
        // jvmArgs may be empty but may not contain null, and additionalProperties may be empty but
        // not null; splashImage, patchJar, sharedArchiveName and classListName may be null.
        Arguments.require
                .notNull(binDir)
                .notNull(launcher)
                .notNull(regionHome)
                .notNull(jvmArgs)
                .notContainsNull(jvmArgs)
                .notNull(additionalProperties);

        ArrayBuilder<String> b = Clasz.strings.newArrayBuilder();

        // region must be set in properties
        b.add("-Dregion.home=" + regionHome);

        // boot.bin.dir is only passed when starting from another build, so the child process can
        // still find the boot build through getBootBinDir.
        if (!getBootBinDir().equals(binDir)) {
            b.add("-Dboot.bin.dir=" + getBootBinDir());
        }

        // launcher.jsa is not passed when WinRun4j is used
        boolean usingWinRun4j = isWinRun4jUsed(launcher);

        if (sharedArchiveName != null
                && !(usingWinRun4j && sharedArchiveName.equals("launcher.jsa"))) {
            // Shared archive flags are only added on Windows, and for WinRun4j only when the
            // archive is not launcher.jsa.
            if (SystemUtils.IS_MS_WINDOWS) {
                b.add("-Xshare:auto");
                b.add("-XX:SharedArchiveFile=" + new File(regionHome, "temp/cache/" + sharedArchiveName).getAbsolutePath());
            }
        }

        // Asks the child JVM to write its loaded class list into temp/cache under the region home;
        // the folder is created first.
        if (classListName != null && SystemUtils.IS_MS_WINDOWS) {
            File classListFile = new File(regionHome, "temp/cache/" + classListName);
            FileUtils.ensureDirExists(classListFile.getParentFile());
            b.add("-XX:DumpLoadedClassList=" + classListFile.getAbsolutePath());
        }

        // User JVM arguments follow the generated ones and come before the launcher-specific
        // arguments and the main class, so the JVM reads them as options, not program arguments.
        b.addAll(jvmArgs);

        additionalProperties.forEach((key, value) -> b.add("-D" + key + "=" + value));

        if (usingWinRun4j) {
            addWinRun4jArguments(binDir, patchJar, mainClass, splashImage, b);
        } else {
            // The 100 MB heap limit applies only with the plain java launcher on Linux and no
            // caller JVM arguments.
            if (jvmArgs.length == 0) {
                // limit the maximum heap size on linux when no jvm arguments are given
                if (SystemUtils.IS_LINUX) {
                    b.add("-Xmx100m");
                }
            }

            addJavaArguments(binDir, patchJar, regionHome, mainClass, splashImage, b);
        }
        return b.build();
    }

    /**
     * A launcher counts as WinRun4j when its name starts with Delft-FEWS and ends with .exe;
     * java.exe and javaw.exe do not match.
     */
    private static boolean isWinRun4jUsed(File launcher) {
        String launcherName = launcher.getName();
        return launcherName.startsWith("Delft-FEWS") && launcherName.endsWith(".exe");
    }

    /**
     * Uses backslash paths and -W options read by the WinRun4j launcher; a missing jvm.dll under
     * the native folder stops the launch with NoSuchFileException.
     */
    private static void addWinRun4jArguments(File binDir, File patchJar, Class<?> mainClass, File splashImage, ArrayBuilder<String> b) throws NoSuchFileException {
        File nativeLibraryDir = getNativeLibraryDir(binDir);
        File jvmDll = new File(nativeLibraryDir, "jre\\bin\\server\\jvm.dll");

        // make sure jvm.dll is found
        if (!jvmDll.exists()) {
            // break only when jvm.dll is missing
            throw new NoSuchFileException(jvmDll.getPath());
        }

        // library path is passed for patches and for boot builds older than 81873
        if (patchJar != null || getBaseBuildNumber(getBootBinDir()) < 81873) {
            b.add("-Djava.library.path=" + nativeLibraryDir);
        }

        // with a patch the jvm and class path are set explicitly, patch jar first
        if (patchJar != null) {
            b.add("-Wvm.location=" + jvmDll);
            b.add("-Wclasspath.1=" + patchJar);
            b.add("-Wclasspath.2=" + binDir + "\\*.jar");
        }

        // The main class name decides between a splash option and a -Wmain.class option; a splash
        // image equal to fews-splash.jpg in the boot bin directory is not passed.
        if (mainClass.getName().equals("Delft.FEWS")) {
            if (splashImage != null) {
                File defaultSplashImage = new File(getBootBinDir(), "fews-splash.jpg");
                if (!splashImage.equals(defaultSplashImage)) {
                    b.add("-Wsplash.image=" + splashImage);
                }
            }
        } else {
            b.add("-Wmain.class=" + mainClass.getName());
        }
    }

    /**
     * Options come first, then -cp and its value, then the main class as the last argument.
     */
    private static void addJavaArguments(File binDir, File patchJar, File regionHome, Class<?> mainClass, File splashImage, ArrayBuilder<String> b) {
        if (splashImage != null) {
            b.add("-splash:" + splashImage);
        }
        b.add("-Djava.library.path=" + getNativeLibraryDir(binDir));
        b.add("-XX:ErrorFile=" + regionHome + "/jvm-error.txt");
        b.add("-cp");
        // the patch jar comes before the base build jars on the class path
        if (patchJar == null) {
            b.add(binDir + File.separator + "*");
        } else {
            b.add(patchJar + File.pathSeparator + binDir + "/*");
        }
        b.add(mainClass.getName());
    }

    /**
     * Returns the executable used to start FEWS from the given bin directory
     */
    public static File getFewsExecutable(File binDir, boolean consoleVersion) throws NoSuchFileException {
        return getFewsExecutable(binDir, consoleVersion, false);
    }

    /**
     * On Linux the bundled java binary is returned without checking it exists. On Windows the
     * choice is, in order: the bundled java.exe or javaw.exe, the WinRun4j executable in binDir,
     * then the one in the boot bin directory; if none exists a NoSuchFileException is thrown.
     */
    public static File getFewsExecutable(File binDir, boolean consoleVersion, boolean fewsServerMode) throws NoSuchFileException {
        if (SystemUtils.IS_LINUX) {
            return new File(binDir, "linux/jre/bin/java");
        }

        String javaExecutableName = consoleVersion ? "java.exe" : "javaw.exe";
        File javaExe = new File(binDir, "windows/jre/bin/" + javaExecutableName);

        // if we have a jre java executable use it
        if (javaExe.exists()) {
            return javaExe;
        }

        // otherwise use the WinRun4j executable of the given bin directory
        File winRun4jExe = getWinRun4jExecutable(binDir, consoleVersion, fewsServerMode);
        if (winRun4jExe.exists()) {
            return winRun4jExe;
        }

        // otherwise use the WinRun4j executable of the boot bin directory
        winRun4jExe = getWinRun4jExecutable(getBootBinDir(), consoleVersion, fewsServerMode);
        if (!winRun4jExe.exists()) {
            throw new NoSuchFileException(winRun4jExe.getPath());
        }

        return winRun4jExe;
    }

    /**
     * The console and non-server variants have fixed names; server mode looks for a numbered
     * executable so that each running server process has its own file.
     */
    private static File getWinRun4jExecutable(File binDir, boolean console, boolean fewsServerMode) {
        if (console) {
            return new File(binDir, "windows/Delft-FEWSc.exe");
        }

        if (!fewsServerMode) {
            return new File(binDir, "windows/Delft-FEWS.exe");
        }

        // when patched, reuse the current executable if it belongs to this bin directory
        if (SystemUtils.isPatched()) {
            Optional<String> currentCommand = ProcessHandle.current().info().command();
            if (currentCommand.isPresent()
                    && new File(currentCommand.get()).getParentFile().getParentFile().equals(binDir)) {
                return new File(currentCommand.get());
            }
        }

        Set<File> runningNumberedFews = new HashSet<>();
        File windowsBinDir = new File(binDir, "windows");
        // Collects the executables of all processes started from binDir/windows; getDir gives null
        // for processes whose command is not visible, and these never match.
        ProcessHandle.allProcesses().filter(given -> windowsBinDir.equals(getDir(given)))
                .forEach(given -> runningNumberedFews.add(new File(given.info().command().get())));

        // pick the first numbered executable that is not running yet
        int uid = 1;
        File candidateExe;
        do {
            candidateExe = new File(binDir, String.format("windows/Delft-FEWS%d.exe", uid++));
        } while (runningNumberedFews.contains(candidateExe));

        // When the numbered file is missing or not executable, the plain Delft-FEWS.exe is used
        // even if it is running already.
        if (!candidateExe.exists() || !Files.isExecutable(candidateExe.toPath())) {
            candidateExe = new File(binDir, "windows/Delft-FEWS.exe");
        }
        return candidateExe;
    }

    private static File getDir(ProcessHandle processHandle) {
        Optional<String> command = processHandle.info().command();
        if (command.isEmpty()) {
            return null;
        }
        return new File(command.get()).getParentFile();
    }

    /**
     * The jnidispatch library sits in the platform folder, so its parent is that folder and the
     * grandparent is the bin directory, matching the layout of getNativeLibraryDir.
     */
    public static File getLoadedBinDir() {
        File libDir = new File(SystemUtils
                .findLibrary(BinaryUtils.class.getClassLoader(), "jnidispatch"))
                .getParentFile();
        File binDir = libDir.getParentFile();
        return binDir;
    }

    /**
     * Throws an Error unless java.library.path is set and resolves to exactly one directory named
     * after the current platform's native folder.
     */
    public static void validateLibraryPath() {
        if (System.getProperty("java.library.path") == null) {
            throw new Error("java.library.path not set");
        }
        File[] libDirs = SystemUtils.getLibraryDirs();
        String platformDir = SystemUtils.IS_MS_WINDOWS ? "windows" : "linux";
        if (libDirs.length != 1 || !libDirs[0].getName().equals(platformDir)) {
            throw new Error("java.library.path should be set to .../" + platformDir);
        }
    }

    // boot.bin.dir defaults to the directory from which the native library is loaded
    public static File getBootBinDir() {
        // The boot.bin.dir system property wins, as set by getArguments for a child started from
        // another build; without it the directory of the loaded native library is used.
        String bootBinDir = System.getProperty("boot.bin.dir");
        return bootBinDir != null ? new File(bootBinDir) : getLoadedBinDir();
    }

    public static XManifest getBaseBuildManifest(File baseBuildDir) {
        File baseBuildJarFile = getDelftFewsJar(baseBuildDir);
        XManifest manifest = SystemUtils.getManifest(baseBuildJarFile);
        assert manifest != null;
        return manifest;
    }

    /**
     * Returns -1 instead of throwing when getBaseBuildManifest returns null.
     */
    public static int getBaseBuildNumber(File baseBuildDir) {
        XManifest manifest = getBaseBuildManifest(baseBuildDir);
        if (manifest == null) {
            return -1;
        }
        return manifest.getBuildNumber();
    }

    /**
     * For about boxes and logs, e.g. "version: 2023.02, build: 123 (patched from 100) , May 1,
     * 2023, type: release"; the type is IDE when not run from a jar.
     */
    public static String getVersionInfo() {
        XManifest manifest = nl.ixvodex.util.App.getManifest();
        nl.ixvodex.util.FastDateFormat dateFormat = nl.ixvodex.util.FastDateFormat.getInstance("MMMM d, yyyy", nl.ixvodex.util.TimeZoneUtils.GMT, java.util.Locale.US, null);
        // The build type comes from the manifest only in release mode; otherwise it is shown as
        // IDE.
        String buildType = SystemUtils.isReleaseMode(BaseBuildUtils.class) ? manifest.getBuildType() : "IDE";
        return "version: " + manifest.getImplementationVersion()
                + ", build: " + manifest.getBuildNumber()
                + getBaseBuildInfo()
                + ", " + dateFormat.format(manifest.getBuildTime().getTime())
                + ", type: " + buildType;
    }

    /** " (patched from <sources version of the base build>) ", or "" when not patched. */
    public static String getBaseBuildInfo() {
        // Empty unless patched; when patched, the manifest is read from the core jar of the loaded
        // bin directory, so the sources version shown is that of the base build under the patch.
        if (!SystemUtils.isPatched()) return "";
        XManifest manifest = SystemUtils.getManifest(getDelftFewsJar(getLoadedBinDir()));
        // Without a base build manifest (a patch jar debugged from an IDE) the base build is unknown.
        return " (patched from " + (manifest == null ? "unknown" : manifest.getSourcesVersion()) + ") ";
    }

    public static File getDelftFewsJar(File baseBuildDir) {
        return new File(baseBuildDir, "Delft_FEWS.jar");
    }

    /**
     * Valid only when the archive and a sibling file named after it with .build appended both
     * exist and that file's text equals the text getClassArchiveFileBuildText computes now; any
     * exception also counts as invalid.
     */
    public static boolean isClassArchiveFileValid(File jsaFile, File binFile, File patchJarFile) {
        try {
            if (!jsaFile.exists()) {
                return false;
            }
            File buildFile = new File(jsaFile + ".build");
            if (!buildFile.exists()) {
                return false;
            }
            String expectBuildText = getClassArchiveFileBuildText(binFile, patchJarFile);
            String actualBuildText = FileUtils.readText(buildFile);
            if (actualBuildText.equals(expectBuildText)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            log.error(e);
            return false;
        }
    }

    /**
     * Joins the OS name, the base build name, the patch build name when a patch is given, the
     * bundled JRE release file and the Build-Time attribute, so a change to any of them makes a
     * stored archive invalid.
     */
    public static String getClassArchiveFileBuildText(File binFile, File patchJarFile) throws IOException {
        ArrayBuilder<String> strings = Clasz.strings.newArrayBuilder();
        strings.add(SystemUtils.OS_NAME);

        XManifest baseBuildManifest = getBaseBuildManifest(binFile);
        strings.add(getBuildName(baseBuildManifest));

        String platformDir = SystemUtils.IS_MS_WINDOWS ? "windows" : "linux";
        if (patchJarFile != null) {
            // A patch jar without a manifest makes requireNonNull throw, which
            // isClassArchiveFileValid turns into false.
            strings.add(BaseBuildUtils.getBuildName(Objects
                    .requireNonNull(SystemUtils.getManifest(patchJarFile))));
        }
        strings.add(FileUtils.readText(new File(binFile, platformDir + "/jre/release")));
        strings.add(baseBuildManifest.getMainAttributes().getValue("Build-Time"));
        return TextUtils.join(strings.build());
    }

    /**
     * Loads each listed class without running its static initializers, turning slashes into dots;
     * names that fail to load are skipped, and a missing or unreadable list yields the classes
     * gathered so far, possibly none.
     */
    public static Class<?>[] getClasses(File baseBuildDir, String classListFileName) {
        ArrayBuilder<Class<?>> classes = ObjectUtils.unchecked(Clasz.classes.newArrayBuilder());
        try {
            File cacheDir = new File(baseBuildDir, "temp/cache");
            try (LineReader reader = new LineReader(new File(cacheDir, classListFileName), Charset.defaultCharset())) {
                reader.forEachLine(line -> {
                    try {
                        classes.add(Class.forName(line.replace('/', '.'), false, ClassLoader.getSystemClassLoader()));
                    } catch (Exception ignored) {
                    }
                });
            }
        } catch (Exception ignored) {
        }
        return classes.build();
    }

    public static boolean isDumpClassListEnabled() {
        // True when any JVM input argument starts with -XX:DumpLoadedClassList, as added by
        // getArguments when a class list name is given.
        return CollectionUtils.count(ManagementFactory.getRuntimeMXBean().getInputArguments(), arg -> arg.startsWith("-XX:DumpLoadedClassList")) > 0;
    }

    public static boolean isDelftFewsConsoleExeUsed() {
        Optional<String> currentCommand = ProcessHandle.current().info().command();

        // The command of the current process may be unavailable; that case counts as not the
        // console executable.
        if (currentCommand.isEmpty()) {
            return false;
        }

        return currentCommand.get().endsWith("Delft-FEWSc.exe");
    }

    public static void copyPropertyIfExists(String key, Map<String, String> additionalProperties) {
        String value = System.getProperty(key);
        if (value == null) {
            return;
        }
        CollectionUtils.extend(additionalProperties, key, value);
    }

    /**
     * Copies the property only when it is set and its value starts with @, and returns true only
     * when it copied it.
     */
    public static boolean copyUrlPropertyIfExistsAndEncrypted(String key, Map<String, String> additionalProperties) {
        String value = System.getProperty(key);
        if (value == null) {
            return false;
        }

        if (!value.startsWith("@")) {
            return false;
        }

        CollectionUtils.extend(additionalProperties, key, value);
        return true;
    }

    public static void copyDatabaseUrlProperty(Map<String, String> additionalProperties) {
        // The non-short-circuit | makes every key get checked and copied; with || only the first
        // matching key would be copied. The fallback below runs only when none of the five was
        // copied.
        if (copyUrlPropertyIfExistsAndEncrypted("postgresql.url", additionalProperties) |
                copyUrlPropertyIfExistsAndEncrypted("oracle.url", additionalProperties) |
                copyUrlPropertyIfExistsAndEncrypted("sqlserver.url", additionalProperties) |
                copyUrlPropertyIfExistsAndEncrypted("proxy.url", additionalProperties) |
                copyUrlPropertyIfExistsAndEncrypted("database.url", additionalProperties)) {
            return;
        }

        // The fallback value is stored under database.url regardless of which property
        // FewsSqlUtils read it from.
        String value = FewsSqlUtils.getDatabaseUrlProperty();
        if (value == null) {
            return;
        }

        CollectionUtils.extend(additionalProperties, "database.url", value);
    }

    /**
     * Suffixes checked without regard to case by isNonJreExecutable.
     */
    private static final String[] OPTIONALS_EXT = new String[]{".exe", ".bat", ".ps1", ".sh"};

    /**
     * java.exe is the only name ending in .exe that is rejected, so javaw.exe still returns true.
     * Otherwise a listed suffix such as run.SH gives true, and a name without a listed suffix is
     * true only if it exactly matches an entry of OPTIONALS_EXE.
     */
    public static boolean isNonJreExecutable(String executableName) {
        if (executableName.equals("java.exe")) {
            return false;
        }

        if (ObjectArrayUtils.anyMatch(OPTIONALS_EXT, executableName, TextUtils::endsWithIgnoreCase)) {
            return true;
        }

        return StringArrayUtils.contains(OPTIONALS_EXE, executableName);
    }

    /**
     * Bare names, without an extension, that isNonJreExecutable also accepts; the array is read
     * only when the method is called, after class initialisation has set it.
     */
    private static final String[] OPTIONALS_EXE = new String[]{
            "fssLauncher",
            "fssShutdownAllAtThisHost",
            "createShortcuts"
    };
}

/*
 * Copies a WaterCoach scenario into the region home on a background thread while a modal,
 * indeterminate progress dialog is shown. First the scenario's local data store is copied to
 * localDataStore/local.tmp. Next an optional Config.zip is copied to Config/Config.tmp.zip, and
 * the current config files are backed up when the data store's config is not already zipped. Last,
 * an optional Modules.zip replaces the sub-folders of Modules. The first failing step ends the
 * copy with restartChoice left null; success sets restartChoice, which callers read once isRunning
 * turns false.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.utils;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.RestartChoice;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.swing.ProgressMonitorPlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WaterCoachUpdater {
    private static final Logger log = LogManager.getLogger();

    private final FewsEnvironment environment;
    private final File scenarioDir;
    /**
     * The thread is created once per updater, and Thread.start allows a single start, so a second
     * start after a finished copy throws IllegalThreadStateException.
     */
    private final Thread thread = new Thread(this::fileCopyRunnable, "_file_copy_progress_monitor");

    /**
     * Volatile so that a caller polling isRunning sees the copy thread clear the flag.
     */
    private volatile boolean running = false;
    private RestartChoice restartChoice = null;

    public WaterCoachUpdater(FewsEnvironment environment, File scenarioDir) {
        this.environment = environment;
        this.scenarioDir = scenarioDir;
        // Runs just below normal priority.
        thread.setPriority(Thread.NORM_PRIORITY - 1);
    }

    public void start() {
        if (running) {
            throw new IllegalStateException("Already running !");
        }
        running = true;
        thread.start();
    }

    public void stop() {
        ThreadUtils.stop(new Thread[]{thread});
    }

    public boolean isRunning() {
        return running;
    }

    public RestartChoice getRestartChoice() {
        return restartChoice;
    }

    private void fileCopyRunnable() {
        ProgressMonitorPlus monitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "Copying WaterCoach scenario");
        monitor.setModal(true);
        monitor.setIndeterminate(true);
        monitor.setNote(scenarioDir.getAbsolutePath());
        monitor.setOkButtonVisible(false);
        monitor.setCancelable(false);
        monitor.setFocusable(false);
        monitor.show();
        // The finally block closes the dialog and clears running even if fileCopy throws.
        try {
            fileCopy();
        } finally {
            monitor.close();
            running = false;
        }
    }

    private void fileCopy() {
        long startTime = System.currentTimeMillis();

        File localTmpFile = new File(GlobalProperties.getFile("REGION_HOME"),"/localDataStore/local.tmp");
        File localDataStoreDir = WaterCoachUtils.getScenarioLocalDataStore(environment.getDataSource().getDatabaseTypeName(), scenarioDir);

        // A missing scenario data store or a failed copy stops the process before any config or
        // modules are touched.
        if (localDataStoreDir == null || !FewsGuiUtil.copy(localDataStoreDir, localTmpFile)) {
            return;
        }

        File configZip = WaterCoachUpdater.getZipFile(scenarioDir, "Config.zip");
        if (configZip != null) {
            if (!FewsGuiUtil.copy(configZip, new File(GlobalProperties.getFile("REGION_HOME"),"/Config/Config.tmp.zip"))) {
                return;
            }
            // Current config files are backed up only when the data store does not already use a
            // zipped config.
            if (!environment.getDataStore().isConfigZipped()) {
                if (!FewsGuiUtil.zipConfigFilesToBackupDir(environment.getDataStore().getConfigDir())) {
                    return;
                }
            }
        }
        File modulesZip = WaterCoachUpdater.getZipFile(scenarioDir, "Modules.zip");
        // Modules are replaced only when a Modules.zip exists; a failure here leaves restartChoice
        // unset even though the earlier copies succeeded.
        if (modulesZip != null && !WaterCoachUpdater.copyAndUnzipModulesZip(modulesZip)) {
            return;
        }
        // With a Config.zip, the restart switches to the WaterCoach data store and config zip;
        // otherwise it only switches to the copied local data store.
        restartChoice = configZip != null ? RestartChoice.SWITCH_TO_WATER_COACH_DATA_STORE_AND_CONFIG_ZIP : RestartChoice.SWITCH_TO_ANOTHER_LOCAL_DATASTORE;
        log.info("Copying finished in " + TimeUnit.splitIntoUnits(System.currentTimeMillis() - startTime));
    }

    private static boolean copyAndUnzipModulesZip(File modulesZip) {
        try {
            File modulesDir = new File(GlobalProperties.getFile("REGION_HOME"),"/Modules");
            FileUtils.ensureDirExists(modulesDir);
            // The zip is copied into Modules as a file before the sub-folders are cleared, because
            // the clearing deletes only listed sub-folders.
            File tempModulesZip = new File(modulesDir, "/Modules.zip");
            if (!FewsGuiUtil.copy(modulesZip, tempModulesZip)) {
                return false;
            }
            if (!deleteSubDirs(modulesDir)) {
                return false;
            }
            ZipUtils.unzipFiles(tempModulesZip, modulesDir);
            FileUtils.deleteIfExists(tempModulesZip);

            return true;
        } catch (IOException e) {
            // Any IOException from these steps is logged and returns false.
            log.error(e);
            return false;
        }
    }

    private static boolean deleteSubDirs(File modulesDir) {
        // listFiles returns null when the folder is missing or cannot be read; that case is logged
        // and returns false.
        File[] subDirs = modulesDir.listFiles(FileUtils.DIRS);
        if (subDirs == null) {
            log.error("Cannot list/find any sub-folders of " + modulesDir.getAbsolutePath());
            return false;
        }
        for (File subDir : subDirs) {
            try {
                FileUtils.deleteIfExists(subDir);
            } catch (IOException e) {
                log.error(e.getMessage(), e);
                // Stops at the first failed delete; sub-folders deleted before it stay deleted.
                return false;
            }
        }
        return true;
    }

    // Looks in the scenario dir first, then in its parent dir
    private static File getZipFile(File scenarioDir, String zipName) {
        File file = new File( scenarioDir,zipName);
        if (file.exists()) {
            return file;
        } else {
            file = new File(scenarioDir.getParent(), zipName);
            if (file.exists()) {
                return file;
            }
        }
        // Returns null when the zip exists in neither folder, which callers treat as "no such
        // zip".
        return null;
    }
}

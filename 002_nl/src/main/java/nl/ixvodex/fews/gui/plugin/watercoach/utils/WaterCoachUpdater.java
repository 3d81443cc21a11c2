/*
 * Copies a WaterCoach scenario into the region home on one background thread while a modal,
 * non-cancelable, indeterminate progress dialog is shown, then records which kind of restart the
 * caller should offer. start() launches the worker. Callers poll isRunning() and, once it is
 * false, read getRestartChoice(), which stays null when any copy step failed. The steps run in a
 * fixed order: the scenario local data store goes to localDataStore/local.tmp, an optional
 * Config.zip goes to Config/Config.tmp.zip with a backup of an unzipped config, and an optional
 * Modules.zip is unpacked over the Modules folder.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.utils;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.RestartChoice;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.swing.ProgressMonitorPlus;

import org.apache.log4j.Logger;

public class WaterCoachUpdater {
    private static final Logger log = Logger.getLogger(WaterCoachUpdater.class);
    private final FewsEnvironment environment;
    private final File scenarioDir;
    /**
     * The worker thread is created once per instance, and Thread.start can run a thread only once,
     * so an updater can be started a single time even after running drops back to false.
     */
    private final Thread thread = new Thread(this::fileCopyRunnable, "_file_copy_progress_monitor");
    /**
     * Volatile because the worker thread writes it and isRunning() reads it from other threads.
     */
    private volatile boolean running = false;
    private RestartChoice restartChoice = null;

    public WaterCoachUpdater(FewsEnvironment environment, File scenarioDir) {
        this.environment = environment;
        this.scenarioDir = scenarioDir;
        this.thread.setPriority(Thread.NORM_PRIORITY - 1);
    }

    public void start() {
        if (this.running) {
            throw new IllegalStateException("Already running !");
        }
        this.running = true;

        thread.start();
    }

    public void stop() {
        ThreadUtils.stop(thread);
    }

    public boolean isRunning() {
        return this.running;
    }

    public RestartChoice getRestartChoice() {
        return this.restartChoice;
    }

    private void fileCopyRunnable() {
        long start = System.currentTimeMillis();
        ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(),
                "Copying WaterCoach scenario");
        progressMonitor.setModal(true);
        progressMonitor.setIndeterminate(true);
        progressMonitor.setNote(this.scenarioDir.getAbsolutePath());
        progressMonitor.setOkButtonVisible(false);
        progressMonitor.setCancelable(false);
        progressMonitor.setFocusable(false);

        // The dialog is shown before the try so that the finally block always has a dialog to
        // close.
        progressMonitor.show();
        try {

        File localTmpFile = new File(GlobalProperties.getFile("REGION_HOME"), "/localDataStore/local.tmp");
        File sourceLocalDataStore = WaterCoachUtils.getScenarioLocalDataStore(this.environment.getDataSource().getTypeName(), this.scenarioDir);
        // A null data store means the scenario has none for this data source type, so nothing is
        // copied and restartChoice stays null.
        if (sourceLocalDataStore == null || !FewsGuiUtil.copy(sourceLocalDataStore, localTmpFile)) {
            progressMonitor.close();
            this.running = false;
            return;
        }

        File scenarioConfigZipFile = new File(this.scenarioDir, "Config.zip");
        if (scenarioConfigZipFile.exists()) {
            if (!FewsGuiUtil.copy(scenarioConfigZipFile, new File(GlobalProperties.getFile("REGION_HOME"),
                    "/Config/Config.tmp.zip"))) {
                progressMonitor.close();
                this.running = false;
                return;
            }

            // The current config files are zipped to the backup folder only when the config is not
            // already zipped; a failed backup aborts after Config.tmp.zip has already been
            // written.
            if (!environment.getDataStore().isConfigZipped() && !FewsGuiUtil.zipConfigFilesToBackupDir(environment.getDataStore().getConfigDir())) {
                progressMonitor.close();
                this.running = false;
                return;
            }
        }

        File scenarioModuleZipFile = new File(this.scenarioDir, "Modules.zip");
        if (scenarioModuleZipFile.exists() && !copyAndUnzipModulesZip(scenarioModuleZipFile)) {
            progressMonitor.close();
            this.running = false;
            return;
        }

        // A scenario folder that holds Config.zip yields
        // SWITCH_TO_WATER_COACH_DATA_STORE_AND_CONFIG_ZIP; one without it yields
        // SWITCH_TO_ANOTHER_LOCAL_DATASTORE.
        this.restartChoice = scenarioConfigZipFile.exists()
                ? RestartChoice.SWITCH_TO_WATER_COACH_DATA_STORE_AND_CONFIG_ZIP
                : RestartChoice.SWITCH_TO_ANOTHER_LOCAL_DATASTORE;

        progressMonitor.close();
        log.info("Copying finished in " + TimeUnit.splitIntoUnits(System.currentTimeMillis() - start));
        this.running = false;
        } finally {
            // Every normal exit path has already cleared running, so the flag is still true here
            // only when an exception left the try early; the dialog is then closed and the flag
            // reset.
            if (this.running) {
                progressMonitor.close();
                this.running = false;
            }
        }
    }

    /**
     * The zip is copied into Modules first, so a failed copy leaves the existing module folders
     * untouched. After that every sub-folder is deleted, the copy is unpacked in their place, and
     * the copy is removed. The copy survives deleteSubDirs because it is a file, not a folder. An
     * IOException is logged and reported as false.
     */
    private static boolean copyAndUnzipModulesZip(File zipFile) {
        try {
            File modulesDir = new File(GlobalProperties.getFile("REGION_HOME"), "/Modules");
            FileUtils.ensureDirExists(modulesDir);
            File modulesZipCopy = new File(modulesDir, "/Modules.zip");
            if (!FewsGuiUtil.copy(zipFile, modulesZipCopy)) {
                return false;
            }
            if (!deleteSubDirs(modulesDir)) {
                return false;
            }
            ZipUtils.unzipFiles(modulesZipCopy, modulesDir);
            FileUtils.deleteIfExists(modulesZipCopy);
            return true;
        }
        catch (IOException e) {
            log.error(e);
            return false;
        }
    }

    private static boolean deleteSubDirs(File dir) {
        // File.listFiles returns null when the path is not a directory or cannot be read, and that
        // case is treated as failure.
        File[] subDirs = dir.listFiles(FileUtils.DIRS);
        if (subDirs == null) {
            log.error("Cannot list/find any sub-folders of " + dir.getAbsolutePath());
            return false;
        }

        // Deletion stops at the first folder that fails, so the folders handled before it are
        // already gone when false is returned.
        for (File subDir : subDirs) {
            try {
                FileUtils.deleteIfExists(subDir);
            }
            catch (IOException e) {
                log.error(e.getMessage(), e);
                return false;
            }
        }

        return true;
    }
}

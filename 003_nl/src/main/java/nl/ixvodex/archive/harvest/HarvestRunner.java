/*
 * Reads an XML configuration describing a GeoNetwork catalogue, a data source with an optional SVN
 * repository, and harvester options, builds a catalogue and a harvester from it, then runs the
 * harvest on a worker thread while the calling thread polls progress once per second. The
 * constructor must succeed before run is called; it takes a lock file beside the config file and
 * stores the instance in a static field so the static shutdown can stop it. run ends in shutdown
 * in every outcome, and status text is rebuilt into the shared message field that getMessage
 * returns.
 */
package nl.ixvodex.archive.harvest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import nl.ixvodex.archive.harvest.catalogues.Catalogue;
import nl.ixvodex.archive.harvest.catalogues.GeonetworkCatalogue;
import nl.ixvodex.archive.harvest.harvester.GeoNetworkHarvester;
import nl.ixvodex.archive.harvest.harvester.Harvester;
import nl.ixvodex.archive.harvest.svn.ArchiveSvnRepository;
import nl.ixvodex.archive.util.ArchiveCastorUtils;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.fews.castor.archive.ArchiveMetaDataHarvesterComplexType;
import nl.ixvodex.fews.castor.archive.ArchiveServerComplexType;
import nl.ixvodex.fews.castor.archive.CatalogueComplexType;
import nl.ixvodex.fews.castor.archive.DataSourceComplexType;
import nl.ixvodex.fews.castor.archive.GeonetworkCatalogueComplexType;
import nl.ixvodex.fews.castor.archive.HarvesterComplexType;
import nl.ixvodex.fews.castor.archive.OverrideDefaultConfigurationGroup;
import nl.ixvodex.util.LockFile;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.SVNException;

public class HarvestRunner {

    private static final Logger log = Logger.getLogger(HarvestRunner.class.getName());

    /**
     * Set only by loadConfiguration and read by both the worker thread and the polling loop; run
     * assumes both catalogue and harvester are non-null.
     */
    private Catalogue catalogue = null;
    private Harvester harvester = null;
    private Thread harvestingThread = null;
    /**
     * Static so the static shutdown can reach the instance; it is assigned only after the lock
     * file has been acquired.
     */
    private static HarvestRunner harvestRunner = null;
    private String message = null;
    private boolean running = false;
    /**
     * Static lock held from construction until shutdown; disposing it lets a later process start.
     */
    private static LockFile runningFile = null;

    /**
     * Can be called without an instance: the runner and lock steps are skipped while their fields
     * are null, but log4j is shut down on every call.
     */
    public static void shutdown() {
        if (harvestRunner != null) {
            harvestRunner.stop();
        }
        LogManager.shutdown();
        if (runningFile != null) runningFile.dispose();
    }

    /**
     * Signals both the worker thread and the harvester itself; the harvester's interrupt is called
     * even when no thread exists.
     */
    private void stop() {
        if (harvestingThread != null) harvestingThread.interrupt();
        if (harvester != null) {
            log.info("Stopping harvesting process.");
            harvester.interruptHarvest();
        }
    }

    public String getMessage() {
        return message;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Blocks the caller until the harvester reports it has stopped, then throws RuntimeException
     * if it finished with errors; the finally block calls shutdown in every outcome, so the lock
     * file is released and log4j is shut down even on failure.
     */
    public void run() {

        try {

            log.info("Start running HarvestManager.");

            // Exceptions from harvest are logged by message only and turned into an interrupt of
            // the harvester; they never reach run, which learns of the stop through
            // isHarvesterRunning and of errors through finishedWithErrors.
            harvestingThread = new Thread(() -> {
                try {
                    harvester.harvest(catalogue);
                } catch (Exception e1) {
                    harvester.interruptHarvest();
                    log.error(e1.getMessage());
                }
            }, "_harvestingThread");
            harvestingThread.start();

            long startTime = System.currentTimeMillis();
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            int logCounter = 0;
            // Set only after the thread has started, so isRunning can briefly report false while
            // harvesting has already begun.
            running = true;

            while (running) {
                try {
                    // An interrupt of the polling thread during sleep is passed on to the
                    // harvester instead of ending the loop; the loop still ends only when the
                    // harvester reports it has stopped.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    harvester.interruptHarvest();
                }

                // Post-increment makes the test true when the counter reads 11, i.e. on the 12th
                // iteration, so a status line appears about every 12 seconds before the counter
                // resets to 0.
                if (logCounter++ > 10) {
                    createInfoMessage(startTime, timeFormat);
                    System.out.println(message);
                    log.debug(message);
                    logCounter = 0;
                }

                // The loop can exit as soon as the harvester reports not running, even if the
                // worker thread has not returned yet.
                running = harvester.isHarvesterRunning();
            }

            // The final status is logged at info level, whereas the periodic updates go to debug.
            createInfoMessage(startTime, timeFormat);
            System.out.println(message);
            log.info(message);

            if (harvester.finishedWithErrors()) {
                log.error("Harvester run finished with errors!");
                throw new RuntimeException("Harvester did not finish successfully please check the logs for errors");
            }

            log.info("Finished running HarvestManager.");
        } finally {
            shutdown();
        }
    }

    /**
     * Elapsed time is formatted by treating the millisecond difference as a GMT Date with
     * HH:mm:ss, so 3,725,000 ms shows as 01:02:05; runs of 24 hours or more wrap, e.g. 25 hours
     * shows as 01:00:00.
     */
    private void createInfoMessage(long startTime, SimpleDateFormat timeFormat) {
        message = String.format("Harvesting status=%s, FileScan status=%s, size insert queue=%d, insertions=%d, updates=%d, deletions=%d, runTime=%s, scannedFilesCount=%s",
            harvester.isHarvesterRunning() ? "running" : "finished",
            harvester.isFileScanRunning() ? "running" : "finished",
            harvester.getSizeInsertQueue(),
            harvester.getInsertionsCount(),
            harvester.getUpdatesCount(),
            harvester.getDeletionsCount(),
            timeFormat.format(new Date(System.currentTimeMillis() - startTime)),
            harvester.getScannedFilesCount());
    }

    /**
     * Configuration is loaded before the lock is taken, so a configuration error throws before any
     * lock file exists. IOException is rethrown with its message only, while SVNException is kept
     * as the cause.
     */
    public HarvestRunner(File configFile) {
        if (configFile == null)
            throw new IllegalArgumentException("configFile == null");

        if (!configFile.exists())
            throw new IllegalArgumentException("configFile does not exist: " + configFile.getAbsolutePath());

        try {
            loadConfiguration(configFile);
        } catch (IOException e) {
            throw new RuntimeException(String.format("Error loading configuration file %s: %s", configFile.getAbsolutePath(), e.getMessage()));
        } catch (SVNException e) {
            throw new RuntimeException("Error when trying to load the archive config", e);
        }

        // the lock file prevents a second harvest process from running at the same time
        try {
            // The lock file sits in the config file's parent directory; an IOException here is
            // reported as another process already running, and the static instance is assigned
            // only when the lock succeeds.
            runningFile = new LockFile(new File(configFile.getParent(), "HarvestRunner_running"));
            harvestRunner = this;
        } catch (IOException e) {
            throw new RuntimeException("HarvestRunner process is already running! Cannot start a new process until the running process is completed!");
        }
    }

    /**
     * Unmarshals the config into Castor types, builds the GeonetworkCatalogue with credentials and
     * optional timeouts, then builds the GeoNetworkHarvester from the data source URLs, the
     * optional SVN repository and optional flags. A missing catalogue or harvester section raises
     * IOException, which the catch rewraps with the file name; the reader is closed in every case.
     */
    private void loadConfiguration(File configFile) throws IOException, SVNException {

        final BufferedReader reader = new BufferedReader(new FileReader(configFile));

        try {
            ArchiveServerComplexType harvestManagerComplexType = (ArchiveServerComplexType) ArchiveCastorUtils.unmarshal(
                    reader,
                    configFile.getPath(),
                    ArchiveServerComplexType.class);

            OverrideDefaultConfigurationGroup overrideDefaultConfigurationGroup =
                    harvestManagerComplexType.getArchiveServerComplexTypeChoice().getOverrideDefaultConfigurationGroup();

            CatalogueComplexType catalogueComplexType = overrideDefaultConfigurationGroup.getCatalogue();

            if (catalogueComplexType == null)
                throw new IOException(String.format("Missing catalogue configuration in configFile %s!", configFile.getAbsolutePath()));

            GeonetworkCatalogueComplexType geonetwork = catalogueComplexType.getGeonetwork();

            UserPassword userPassword = ArchiveUtil.getUserPassword(geonetwork.getUserAndPassword());
            catalogue = new GeonetworkCatalogue(
                    geonetwork.getBaseUrl(),
                    geonetwork.getGroupName(),
                    userPassword.getUser(),
                    userPassword.getPassword());

            // Each timeout setter is called only when the config carries that value.
            if (geonetwork.hasConnectionTimeoutMillis())
                ((GeonetworkCatalogue) catalogue).setConnectTimeoutMillis(geonetwork.getConnectionTimeoutMillis());
            if (geonetwork.hasReadTimeoutMillis())
                ((GeonetworkCatalogue) catalogue).setReadTimeoutMillis(geonetwork.getReadTimeoutMillis());

            HarvesterComplexType harvesterComplexType = overrideDefaultConfigurationGroup.getHarvester();

            if (harvesterComplexType == null)
                throw new IOException(String.format("Missing harvester configuration in configFile %s!", configFile.getAbsolutePath()));

            DataSourceComplexType dataSource = overrideDefaultConfigurationGroup.getDataSource();
            String baseUrlFileServer = dataSource.getBaseUrlFileServer();
            String baseUrlArchiveData = dataSource.getBaseUrlArchiveData();

            // Stays null when the data source has no SVN section, and null is then passed to the
            // harvester.
            ArchiveSvnRepository archiveSvnRepository = null;
            if (dataSource.getSvnRepository() != null) {
                String baseUrlSvnArchiveData = dataSource.getSvnRepository().getUrlSvnRepository();
                UserPassword userPasswordSvn = ArchiveUtil.getUserPassword(dataSource.getSvnRepository().getUserAndPassword());
                archiveSvnRepository = new ArchiveSvnRepository(userPasswordSvn, baseUrlSvnArchiveData);
            }

            harvester = new GeoNetworkHarvester(baseUrlFileServer, baseUrlArchiveData, archiveSvnRepository);

            ArchiveMetaDataHarvesterComplexType archiveMetaDataHarvester = harvesterComplexType.getArchiveMetaDataHarvester();
            // The casts are valid because harvester was just created as a GeoNetworkHarvester.
            if (archiveMetaDataHarvester.hasUpdateExistingRecords()) {
                ((GeoNetworkHarvester) harvester).setUpdateAllRecords(archiveMetaDataHarvester.getUpdateExistingRecords());
            }

            if (archiveMetaDataHarvester.getHarvestSubDirectory() != null) {
                ((GeoNetworkHarvester) harvester).setArchiveSubDirectory(archiveMetaDataHarvester.getHarvestSubDirectory());
            }

        } catch (IOException e) {
            // The original exception survives only as text through its toString, not as the cause.
            throw new IOException(String.format("Error when trying to un marshal configuration file %s: %s", configFile.getAbsoluteFile(), e));
        } finally {
            reader.close();
        }
    }
}

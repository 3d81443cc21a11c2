/*
 * Lets a user search an archive catalogue for data sets by area, time range, data set type and
 * source, show them in a sortable and filterable table, and download the selected ones, with an
 * optional import afterwards. Toolbar buttons on the Swing event thread only raise an atomic flag
 * and interrupt a worker. The search thread and the download thread each poll their flag once a
 * second and do the slow work. The search thread stores its results in a shared list and sets a
 * dirty flag, and a 100 ms Swing timer copies that list into the table model on the event thread.
 * startThreads must be called after construction, and dispose stops both workers and the timer.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.dataset;

import Delft.FEWS;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.Timer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.archive.catalogue.DownloadModule;
import nl.ixvodex.archive.config.Area;
import nl.ixvodex.archive.config.Areas;
import nl.ixvodex.archive.config.DataTypeInfos;
import nl.ixvodex.archive.config.Source;
import nl.ixvodex.archive.config.Sources;
import nl.ixvodex.archive.harvest.util.OpenArchiveMetaDataWrapper;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.MetaDataRecord;
import nl.ixvodex.archive.util.metadata.config.ConfigMetaDataRecord;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.logs.LogFileMetaDataRecord;
import nl.ixvodex.archive.util.metadata.messages.MessagesMetaDataRecord;
import nl.ixvodex.archive.util.metadata.observed.ObservedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.product.ProductsMetaDataRecord;
import nl.ixvodex.archive.util.metadata.ratingcurve.RatingCurvesMetaDataRecord;
import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.snapshot.SnapShotMetaDataRecord;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.event.ArchiveModulePanel;
import nl.ixvodex.fews.gui.plugin.event.config.ArchiveModulePanelConfig;
import nl.ixvodex.fews.gui.plugin.event.panels.ArchiveModuleUtils;
import nl.ixvodex.fews.gui.plugin.event.panels.ArchiveWorkflowRunnerUtil;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.RootConfigUtils;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.ImportArchiveUtil;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.swing.Cursors;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Shared state is split across three threads: the event thread for widgets and the table, the
 * search thread for list and guiDirty, and the download thread for the selected rows and
 * downloadData.
 */
public class DataSetsSearchSelectionPanel extends JPanel implements Disposable {

    private static final Logger log = LogManager.getLogger();
    /**
     * Localized texts are looked up in the "messages" bundle of ArchiveModulePanel's package, so
     * every key used below must exist there.
     */
    private static final Messages MESSAGES = Messages.initLanguage(ArchiveModulePanel.class.getPackage().getName(), "messages");
    /**
     * Bundle key for the creation-time prefix of the start-time label; several data set types and
     * the initial label use it.
     */
    private static final String DATA_SET_CREATION_TIME = "DataSet.CreationTime";
    private JDateChooser startTimeChooser;
    private JDateChooser endTimeChooser;
    private JComboBox<Area> areaComboBox;
    private JComboBox<ArchiveDataSetType> dataSetComboBox;
    private JComboBox sourceIdComboBox;
    private final ArchiveServer catalogue;
    private final FewsEnvironment environment;
    private final WorkflowDescriptor workflowDescriptor;
    private final DownloadModule downloadModule;
    /**
     * Holds the records shown in the table; setDataSet replaces its whole content, and the row
     * sorter on tablePlus filters and sorts it for display.
     */
    private ArchiveDataSetsTableModel dataModel;
    private JTablePlus tablePlus;

    /**
     * Both flags are consumed with getAndSet(false), so several clicks before the worker wakes
     * lead to a single run.
     */
    private final AtomicBoolean startDownloadingData = new AtomicBoolean();
    private final AtomicBoolean startSearchData = new AtomicBoolean();
    /**
     * Volatile so that both worker loops see dispose() clear it and leave their while loop.
     */
    private volatile boolean alive = true;
    /**
     * Written on the event thread before startDownloadingData is raised, and read by the download
     * thread: true means import after download, false means download only.
     */
    private boolean downloadData = false;
    /**
     * Handoff from the search thread to the timer: set after list is replaced, then cleared by the
     * timer when it pushes list into the table.
     */
    private final AtomicBoolean guiDirty = new AtomicBoolean(false);
    /**
     * Current result records; search replaces the reference with a new list, while addFilterRecord
     * adds and removes one placeholder record on the event thread.
     */
    private List<DataSetRecord> list = new ArrayList<>();
    private final String fileServerUrl;
    /**
     * Formats the snapshot creation time as a yyyy-MM-dd date in GMT for the title of a launched
     * instance.
     */
    private final FastDateFormat format = FastDateFormat.getInstance("yyyy-MM-dd", TimeZoneUtils.GMT, Locale.US, null);
    private final DataSetTableFilter dataSetTableFilter = new DataSetTableFilter();
    private JLabel startTimeLabel;
    /**
     * Placeholder record added when the filter hides every row; kept here so the next call can
     * remove it before adding a fresh one.
     */
    private DataSetRecord filterRecord = null;

    private JButton downloadAndImportButton;
    private final Sources configuredSources;
    private final DataTypeInfos dataTypeInfos;
    private final ArchiveDataSetsTypes archiveDataSetsTypes;
    /**
     * Simulated sub-types the search is limited to; all sub-types are added at start-up, and the
     * context menu toggles them one by one.
     */
    private final Set<ArchiveDataSetType> selectedSimulatedSubTypes = new HashSet<ArchiveDataSetType>();
    private final JPopupMenuPlus selectSimulatedContextMenu = new JPopupMenuPlus();
    private final JButton selectSimulatedButton = new JButton("Select...");
    /**
     * True when the configuration disables download buttons and the session is not an SO session;
     * computed once in the constructor.
     */
    private final boolean disableDownloadButtonAlways;
    /**
     * True when no import workflow is configured, so download-and-import stays disabled whatever
     * type is chosen.
     */
    private final boolean disableDownloadAndImportButtonAlways;

    /**
     * Runs on the event thread every 100 ms; while the panel is hidden it returns early and leaves
     * guiDirty set, so the refresh happens once the panel shows again.
     */
    private final Timer timer = new Timer(100, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
            if (!DataSetsSearchSelectionPanel.this.isShowing()) return;
            if (DataSetsSearchSelectionPanel.this.guiDirty.getAndSet(false)) {
                // The model receives the whole list, after which addFilterRecord decides whether
                // the filter now hides every row.
                DataSetsSearchSelectionPanel.this.dataModel.setDataSet(DataSetsSearchSelectionPanel.this.list);
                DataSetsSearchSelectionPanel.this.addFilterRecord();
            }
        }
    });

    /**
     * Removes any earlier placeholder, then checks whether the model has rows but the filtered
     * view has none. If so, it appends a record made by the table filter and reloads the model.
     * Example: a search finds 20 sets and a double-click filter hides all 20, so the view count is
     * 0 and one filter record is added, giving 21 records in the model.
     */
    private void addFilterRecord() {
        if (filterRecord != null) {
            list.remove(filterRecord);
        }
        // getRowCount on the model counts every record; on tablePlus it counts only those the row
        // filter lets through.
        if (dataModel.getRowCount() > 0 && tablePlus.getRowCount() == 0) {
            filterRecord = dataSetTableFilter.createFilterRecord();
            list.add(filterRecord);
            dataModel.setDataSet(list);
        }
    }

    /**
     * Created with the panel but started only by startThreads.
     */
    private final Thread searchThread = ThreadUtils.newThread("_DataSetsPanelSearchThread", this::searchRunnable);

    /**
     * Polls once a second for a search request. An interrupt from the search button ends the sleep
     * early or aborts a running search with an Interruption. The loop only returns when dispose
     * has cleared alive; otherwise it goes round again and picks up the new request.
     */
    private void searchRunnable() {
        while (alive) {
            try {
                if (startSearchData.getAndSet(false)) {
                    // A wait cursor is shown while the search runs; the finally block resets it
                    // after every pass, whether it succeeded or failed.
                    setCursor(Cursors.ARROW_WAIT);
                    search();
                }
                ThreadUtils.sleep(1000);
            } catch (Interruption ignored) {
                if (!alive) {
                    return;
                }
            } catch (Exception e) {
                // Thread.interrupted clears the interrupt status, and an error raised during an
                // interrupt is not logged.
                if (!Thread.interrupted())
                    log.error("Error while trying to search for data:%s", e);
            } finally {
                setCursor(null);
            }
        }
    }

    /**
     * Created with the panel and started by startThreads, like the search thread.
     */
    private final Thread downloadThread = ThreadUtils.newThread("_DataSetsPanelDownloadThread", this::downloadRunnable);

    /**
     * Same polling loop as the search thread. An interrupt from a download button aborts the
     * running download through ThreadUtils.checkInterrupted in importData, and the next pass
     * starts over with the rows that are selected now.
     */
    private void downloadRunnable() {
        while (alive) {
            try {
                if (startDownloadingData.getAndSet(false)) {
                    importData(downloadData);
                }
                ThreadUtils.sleep(1000);
            } catch (Interruption ignored) {
                if (!alive) {
                    return;
                }
            } catch (Exception e) {
                if (!Thread.interrupted())
                    log.error("Error while trying to download data:%s", e);
            }
        }
    }

    /**
     * alive is cleared before the threads are stopped, so a worker that wakes from its interrupted
     * sleep leaves its loop instead of continuing.
     */
    @Override
    public void dispose() {
        alive = false;
        timer.stop();
        ThreadUtils.stop(downloadThread, searchThread);
    }

    /**
     * Order matters: downloadData is written before the flag is raised, so the download thread
     * reads the matching mode; the interrupt cuts its one-second sleep short.
     */
    private final ActionListener downloadAndImportActionListener = event -> {
        downloadData = true;
        ThreadUtils.interrupt(downloadThread);
        startDownloadingData.set(true);
    };

    /**
     * Same as the download-and-import listener, but sets download-only mode.
     */
    private final ActionListener downloadActionListener = event -> {
        downloadData = false;
        ThreadUtils.interrupt(downloadThread);
        startDownloadingData.set(true);
    };

    /**
     * Runs on every selection change in the data set combo box. It enables the simulated sub-type
     * button, rebuilds the source list when per-type source info is configured, and enables
     * download-and-import. It also picks the start-label prefix and whether the source combo is
     * usable for the type, and sets the table's selection mode.
     */
    private void dataSetActionListener(ActionEvent event) {
        selectSimulatedButton.setEnabled(isSimulatedDataSetSelected());
        ArchiveDataSetType selectedItem = (ArchiveDataSetType) dataSetComboBox.getSelectedItem();
        // The selection is null when the combo box has no items, so the source list is emptied and
        // nothing else is updated.
        if (selectedItem == null) {
            clearSourceComboBox();
            return;
        }
        // updateSourceComboBox always disables the source combo, so it must run before the switch
        // below, which enables it again for types that have sources.
        if (dataTypeInfos != DataTypeInfos.NONE) {
            updateSourceComboBox(selectedItem);
        }
        OpenArchiveMetaDataWrapper.MetaDataType metaDataType = selectedItem.getMetaDataType();
        // Import is allowed only when the type supports it for this client type and a workflow is
        // configured; see isImportDataTypePossible.
        downloadAndImportButton.setEnabled(isImportDataTypePossible(metaDataType, environment.getClientType() == ClientType.OC) && !disableDownloadAndImportButtonAlways);
        String s = null;
        // Each type gets its own label prefix. Types that have no source (notes, log messages,
        // rating curves, config, snapshot) disable the source combo, and the others enable it.
        switch (metaDataType) {
            case forecasterNotes:
            case log_messages:
                s = MESSAGES.getString("DataSet.CreationTime");
                sourceIdComboBox.setEnabled(false);
                break;
            case ratingcurves:
                s = MESSAGES.getString("DataSet.CreationTime");
                sourceIdComboBox.setEnabled(false);
                break;
            case observed:
                s = MESSAGES.getString("DataSet.TimeSeries");
                sourceIdComboBox.setEnabled(true);
                break;
            case simulated:
            case reports:
            case modifiers:
            case simulated_time_series:
            case states:
                s = MESSAGES.getString("DataSet.TimeZero");
                sourceIdComboBox.setEnabled(true);
                break;
            case externalForecast:
                sourceIdComboBox.setEnabled(true);
                s = MESSAGES.getString("DataSet.ExternalForecastTime");
                break;
            case config:
                s = MESSAGES.getString(DATA_SET_CREATION_TIME);
                sourceIdComboBox.setEnabled(false);
                break;
            case snapshot:
                s = MESSAGES.getString(DATA_SET_CREATION_TIME);
                sourceIdComboBox.setEnabled(false);
                break;
            case products:
                s = MESSAGES.getString(DATA_SET_CREATION_TIME);
                sourceIdComboBox.setEnabled(true);
                break;
        }
        String text = MESSAGES.getString("DataSet.searchFrom");
        startTimeLabel.setText(s + " " + text);
        // Config sets allow one row only; for other types several rows can be selected and
        // downloaded in one run.
        if (metaDataType == OpenArchiveMetaDataWrapper.MetaDataType.config) {
            tablePlus.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        } else {
            tablePlus.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }
    }

    /**
     * Runs on the download thread. It downloads each selected record's files with a progress
     * monitor and stops there in download-only mode. Otherwise, config and snapshot archives are
     * also unpacked into a temporary region home and started as a new instance. In every import
     * case it then runs the archive import workflow when the client is stand-alone, or the OC
     * import otherwise.
     */
    private void importData(boolean importAfterDownload) throws Exception {
        int[] selectedRows = tablePlus.getSelectedRows();
        // With nothing selected the user is told so and no download starts.
        if (selectedRows.length == 0) {
            JOptionPane.showMessageDialog(this, MESSAGES.getString("Error.NoDataSetsSelected"));
            return;
        }
        DataSetRecord[] dataSetRecords = getDataSetRecords(selectedRows);

        // A search fills the table with records of one data set type, so the first record's type
        // is used for all of them.
        OpenArchiveMetaDataWrapper.MetaDataType type = dataSetRecords[0].getType();
        // The monitor's range is 0 to the record count, and progress is set to the 1-based index
        // before each download, so three records give progress 1, 2 and 3.
        ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(App.getMainWindow(), "Downloading data sets", "Starting download 1 of " + dataSetRecords.length + " data sets", 0, dataSetRecords.length);
        progressMonitor.show();

        URL[] urls = null;
        long creationTime = Long.MIN_VALUE;
        int i = 0;
        try {
        for (DataSetRecord record : dataSetRecords) {
            // Throws when a download button is pressed again during the run; downloadRunnable
            // catches this and starts over with the new request.
            ThreadUtils.checkInterrupted();
            ++i;
            log.info("Starting download " + i + " of " + dataSetRecords.length + " data sets");
            progressMonitor.setNote("Starting download " + i + " of " + dataSetRecords.length + " data sets");
            progressMonitor.setProgress(i);
            URL[] recordUrls = ArchiveUtil.createUrlsFromRelativeUrls(record.getRelativeUrls(), fileServerUrl);
            // For snapshot and config only the last record's URLs and creation time are kept, and
            // they feed the unpack-and-launch step below.
            if (type == OpenArchiveMetaDataWrapper.MetaDataType.snapshot || type == OpenArchiveMetaDataWrapper.MetaDataType.config) {
                urls = recordUrls;
                creationTime = record.getDataSetCreationTime();
            }
            downloadModule.download(recordUrls, type);
        }
        log.info("Finished downloading " + dataSetRecords.length + " data sets");
        } finally {
            progressMonitor.close();
        }

        if (!importAfterDownload) {
            return;
        }
        // A config archive is unpacked into a "Config" folder of the temporary region home.
        if (type == OpenArchiveMetaDataWrapper.MetaDataType.config) {
            File downloadFolder = downloadModule.getDownloadFolder(OpenArchiveMetaDataWrapper.MetaDataType.config);
            unzipToTempRegionHomeAndLaunchNewInstance(urls, OpenArchiveMetaDataWrapper.MetaDataType.config, downloadFolder, "Config", "(Snapshot_Overruling_Config_Directory)");
        }
        // A snapshot is unpacked into "localDataStore", and the window title suffix carries the
        // snapshot's creation date.
        if (type == OpenArchiveMetaDataWrapper.MetaDataType.snapshot) {
            File downloadFolder = downloadModule.getDownloadFolder(OpenArchiveMetaDataWrapper.MetaDataType.snapshot);
            unzipToTempRegionHomeAndLaunchNewInstance(urls, OpenArchiveMetaDataWrapper.MetaDataType.snapshot, downloadFolder, "localDataStore", "(Snapshot_" + format.format(creationTime) + ")");
        }

        ArchiveDataSetType selectedItem = (ArchiveDataSetType) dataSetComboBox.getSelectedItem();
        assert selectedItem != null;
        // The import also runs after a config or snapshot launch.
        if (environment.getClientType().isStandAlone()) {
            ArchiveWorkflowRunnerUtil.runArchiveImportWorkflow(environment.getLocalTaskDispatcher(), workflowDescriptor, environment.getRegionConfig(), true);
        } else {
            ImportArchiveUtil.importDataForOC(downloadModule, environment);
        }

    }

    /**
     * Copies the root global.properties into the temporary region home. Any failure is logged and
     * reported as false, so the caller does not launch an instance without it.
     */
    private static boolean copyGlobalPropertiesToTempRegionHome(File tempRegionHome) {
        try {
            File rootConfigFile = FewsInstance.getRootConfigFile("global.properties");
            FileUtils.copy(rootConfigFile, new File(tempRegionHome, rootConfigFile.getName()));
            return true;
        } catch (Exception e) {
            log.error(e.getMessage());
            return false;
        }
    }

    /**
     * For each URL ending in ".zip", finds the downloaded file at the URL's path relative to the
     * catalogue URL, under the download folder. It unzips that file into folderName inside a new
     * temporary region home, copies global.properties there and launches an instance. URLs of
     * other kinds are skipped. If the properties copy fails, the method returns and the remaining
     * URLs are not processed.
     */
    private void unzipToTempRegionHomeAndLaunchNewInstance(URL[] urls, OpenArchiveMetaDataWrapper.MetaDataType type, File file, String folderName, String titlePostFix) throws Exception {
        assert urls != null;
        // All temporary region homes are created under "tempRegionHomes" in the type's download
        // folder.
        File file1 = new File(file, "tempRegionHomes");
        FileUtils.ensureDirExists(file1);
        for (URL url : urls) {
            if (url.getPath().endsWith(".zip")) {
                // createTempFile yields a unique name; the file is then deleted so the same path
                // can be recreated as a directory.
                File tempRegionHome = File.createTempFile("fews", ".tmp", file1);
                FileUtils.delete(tempRegionHome);
                File unzipFolder = FileUtils.ensureDirExists(tempRegionHome, folderName);
                String relativeURL = ArchiveUtil.getRelativeURL(url, new URL(downloadModule.getCatalogueURL()));
                assert relativeURL != null;
                // The downloaded copy lies below the download folder at the same relative path it
                // has on the archive server.
                ZipUtils.unzipFiles(new File(file, relativeURL), unzipFolder);
                if (!copyGlobalPropertiesToTempRegionHome(tempRegionHome)) {
                    return;
                }
                launchNewInstance(tempRegionHome, titlePostFix);
            }
        }
    }

    /**
     * Builds the extra named arguments for the new process and copies the running patch jar into
     * the region home. It then finds the executable of the loaded base build and starts it with
     * region.home pointing at the temporary folder. The working directory is temp/session inside
     * that folder, and debug output follows the root log level.
     */
    private void launchNewInstance(File file, String titlePostFix) throws Exception {
        // A LinkedHashMap keeps the arguments in the order they are added.
        LinkedHashMap extraArgs = new LinkedHashMap();
        CollectionUtils.extend(extraArgs, "titlePostFix", titlePostFix);
        CollectionUtils.extend(extraArgs, "database.upgrade.disabled", "true");
        if (SystemUtils.IS_MS_WINDOWS) {
            CollectionUtils.extend(extraArgs, "java.locale.providers", "SPI,JRE");
        }
        // Each entry below is handed to the new process as a named argument with a string value.
        CollectionUtils.extend(extraArgs, "autoRollingBarrel", "false");
        CollectionUtils.extend(extraArgs, "allPermissions", "true");
        CollectionUtils.extend(extraArgs, "deleteRegionHomeOnExit", "true");
        File patchJar = SystemUtils.getPatchJar();
        assert patchJar != null;
        // The patch jar is copied before the release-mode check, so it is present in the region
        // home even when no launch follows.
        File patchFile = new File(file, "patch.jar");
        FileUtils.copy(patchJar, patchFile);

        // Outside release mode there is no base build to start, so the user gets a message and no
        // process is started.
        if (!SystemUtils.isReleaseMode(Application.class)) {
            JOptionPane.showMessageDialog(this,"Dear developer, it is not possible to start a new instance from the IDE, please test the bin.zip");
            return;
        }
        File loadedBinDir = BaseBuildUtils.getLoadedBinDir();
        log.info("Start %s with patch %s and base build %s %s", file, SystemUtils.getManifest(patchFile),
            loadedBinDir, BaseBuildUtils.getBaseBuildManifest(loadedBinDir));
        File fewsExecutable = BaseBuildUtils.getFewsExecutable(loadedBinDir,
            BaseBuildUtils.isDelftFewsConsoleExeUsed(), true);
        // Records in the region home which executable is used, before the process is started.
        BaseBuildUtils.writeExeUsedByRegionHomeFile(fewsExecutable, file);
        File splashFile = getSplashFile(file);
        SystemUtils.exec(fewsExecutable, Clasz.strings.join(
            BaseBuildUtils.getArguments(loadedBinDir, fewsExecutable, "region.home", file, patchFile,
                null, null, FEWS.class, RootConfigUtils.getJvmOptions(FewsInstance.getRegionDir()), splashFile,
                extraArgs), null), getEnvp(loadedBinDir),
            FileUtils.ensureDirExists(new File(file, "temp/session")),
            LogUtils.getRootLevel() == Level.DEBUG, false, false);
    }

    /**
     * Uses the first file in the region home root whose name ends with "splash.jpg", ignoring
     * case. When there is none, or listFiles returns null because the folder can't be listed, it
     * falls back to fews-splash.jpg in the boot bin folder.
     */
    private static File getSplashFile(File file) {
        File[] files = file.listFiles((dir, name) -> {
            return TextUtils.endsWithIgnoreCase(name, "splash.jpg");
        });
        if (files != null && files.length > 0)
            return files[0];
        else
            return new File(BaseBuildUtils.getBootBinDir(), "fews-splash.jpg");
    }

    /**
     * Extra environment for the child process, needed only on Linux. The native library folder of
     * the base build is put in front of LD_LIBRARY_PATH unless it is already at the start.
     * Example: with LD_LIBRARY_PATH=/usr/lib and native folder /opt/bin/lib the result is
     * LD_LIBRARY_PATH=/opt/bin/lib:/usr/lib. When the variable is unset, an empty array is
     * returned.
     */
    private static String[] getEnvp(File file) {
        if (!SystemUtils.IS_LINUX)
            return Clasz.strings.emptyArray();
        String ldLibraryPath = SystemUtils.getenv("LD_LIBRARY_PATH");
        if (ldLibraryPath == null)
            return Clasz.strings.emptyArray();
        if (ldLibraryPath.startsWith(BaseBuildUtils.getNativeLibraryDir(file).getPath()))
            return Clasz.strings.emptyArray();
        return new String[]{"LD_LIBRARY_PATH=" + BaseBuildUtils.getNativeLibraryDir(file) + ":" + ldLibraryPath};
    }

    /**
     * Selected indexes refer to the sorted and filtered view, so each is converted to a model
     * index before the record is fetched. After sorting, view row 0 may be model row 5.
     */
    private DataSetRecord[] getDataSetRecords(int[] rows) {
        DataSetRecord[] records = new DataSetRecord[rows.length];
        int i = 0;
        for (int row : rows) {
            int convertRowIndexToModel = tablePlus.convertRowIndexToModel(row);
            records[i++] = dataModel.getRecord(convertRowIndexToModel);
        }
        return records;
    }

    /**
     * Runs on the search thread. It checks the time range and maps the area and source selections
     * to query parameters. It then queries the catalogue, narrows simulated results to the chosen
     * sub-types and converts them to table records. Finally it publishes the records through list
     * and guiDirty for the timer to show.
     */
    private void search() {
        // Equal start and end times are allowed; only a start after the end is rejected.
        if (startTimeChooser.getDate().getTime() > endTimeChooser.getDate().getTime()) {
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(),
                    "Start time must be before or equal to the end time!", "Data search panel", 0);
            return;
        }

        Area selectedItem = (Area) areaComboBox.getSelectedItem();
        Source selectedItem1 = (Source) sourceIdComboBox.getSelectedItem();

        // A missing area or the "none" entry becomes null, which asks the catalogue for all areas.
        String s = selectedItem == null || selectedItem.getAreaId().equals("none") ? null
                : selectedItem.getAreaId();
        // A missing source or the "none" entry becomes an empty set of source ids; otherwise all
        // search ids of the chosen source are passed.
        Set sourceIds = selectedItem1 == null || selectedItem1.getSourceId().equals("none") ? new HashSet()
                : selectedItem1.getSearchSourceIds();

        ArchiveDataSetType selectedItem2 = (ArchiveDataSetType) dataSetComboBox.getSelectedItem();

        // With no data set type the table is cleared by publishing an empty list.
        if (selectedItem2 == null) {
            this.list = new ArrayList<>(0);
            guiDirty.set(true);
            return;
        }

        // A simulated search with every sub-type switched off is refused, because the sub-type
        // filter below would leave nothing.
        if (selectedItem2.isSimulatedBaseType() && this.selectedSimulatedSubTypes.isEmpty()) {
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(),
                    "Please select first the required simulated data types", "Data search panel", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        log.info("Start searching for datasets of type:" + selectedItem2);
        List list = catalogue.searchForMetaData(s, selectedItem2.getMetaDataType(),
                startTimeChooser.getDate().getTime(), endTimeChooser.getDate().getTime() + 0L, sourceIds);
        // Exactly 10000 results is treated as reaching the maximum query size, and the user is
        // warned; the results are still shown.
        if (list.size() == 10000) {
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), MESSAGES.getString("DataSet.maximumQuerySize"),
                    "Data search panel", JOptionPane.WARNING_MESSAGE);
        }
        // The catalogue is queried by the base metadata type, and the chosen simulated sub-types
        // are then applied as a filter on the client side.
        if (selectedItem2.isSimulatedBaseType()) {
            list = ArchiveModuleUtils.filterForSimulatedTypes(getSelectedSimulatedDataSet(), list);
        }
        // list is written only after conversion is done, and guiDirty is set afterwards so the
        // timer never sees a half-built list.
        this.list = convertToDataSetRecords(selectedItem2, list);
        log.info("Finished searching. In total there were " + list.size() + " data sets found");
        guiDirty.set(true);
    }

    /**
     * Wraps each metadata record in the table record class for the type's metadata type. Each cast
     * assumes the catalogue returned records of the queried type; a record of another class makes
     * the stream throw ClassCastException. Types with no case here give an empty list.
     */
    private static ArrayList<DataSetRecord> convertToDataSetRecords(ArchiveDataSetType type, List<MetaDataRecord> list) {
        ArrayList result = new ArrayList();
        switch (type.getMetaDataType()) {
            case forecasterNotes:
                result.addAll(list.stream()
                        .map(record -> new MessagesDataSetTableRecord((MessagesMetaDataRecord) record))
                        .collect(Collectors.toList()));
                return result;

            case log_messages:
                result.addAll(list.stream()
                        .map(record -> new LogMessagesDataSetTableRecord((LogFileMetaDataRecord) record))
                        .collect(Collectors.toList()));
                return result;

            case ratingcurves:
                result.addAll(list.stream()
                        .map(record -> new RatingCurvesDataSetTableRecord((RatingCurvesMetaDataRecord) record))
                        .collect(Collectors.toList()));
                return result;

            case observed:
                result.addAll(list.stream()
                        .map(record -> new ObservedDataSetTableRecord((ObservedMetaDataRecord) record))
                        .collect(Collectors.toList()));
                return result;
            // All simulated-family types share one table record class.
            case simulated:
            case reports:
            case modifiers:
            case simulated_time_series:
            case states:
                result.addAll(list.stream()
                        .map(record -> new SimulatedDataSetTableRecord((SimulatedMetaDataRecord) record))
                        .collect(Collectors.toList()));
                return result;
            case externalForecast:
                result.addAll(list.stream()
                        .map(record -> new ExternalForecastDataSetTableRecord((ExternalForecastMetaDataRecord) record))
                        .collect(Collectors.toList()));
                break;
            case config:
                result.addAll(list.stream()
                        .map(record -> new ConfigDataSetTableRecord((ConfigMetaDataRecord) record))
                        .collect(Collectors.toList()));
                return result;
            case snapshot:
                result.addAll(list.stream()
                        .map(record -> new SnapShotDataSetTableRecord((SnapShotMetaDataRecord) record))
                        .collect(Collectors.toList()));
                return result;
            case products:
                result.addAll(list.stream()
                        .map(record -> new ProductsDataSetTableRecord((ProductsMetaDataRecord) record))
                        .collect(Collectors.toList()));
                return result;
        }
        return result;
    }

    /**
     * Reads the archive file server URL from the data store's system config; importData uses it to
     * turn relative URLs into absolute ones. The constructor builds the widgets, selects the first
     * data set type and starts the refresh timer, but does not start the worker threads.
     */
    public DataSetsSearchSelectionPanel(ArchiveServer catalogue, DownloadModule downloadModule, FewsEnvironment environment, ArchiveModulePanelConfig config) {
        this.fileServerUrl = environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive().getFileServerURL();
        this.catalogue = catalogue;
        this.downloadModule = downloadModule;
        this.environment = environment;
        this.workflowDescriptor = config.getArchiveImportWorkflow();
        this.configuredSources = this.catalogue.getArchiveConfig().getSources();
        this.dataTypeInfos = this.catalogue.getArchiveConfig().getDataTypeInfos();
        FastDateFormat dateFormat = environment.getDateFormat();
        long systemTime = environment.getSystemTime();
        archiveDataSetsTypes = ArchiveDataSetsTypes.createFromMetaDataTypes();
        // The plain download button is disabled only when the configuration asks for it and the
        // session is not of type SO.
        disableDownloadButtonAlways = config.isDisableDownloadButtonsAtOperatorClient() && (environment.getSession().getType() != SystemActivityType.SO);
        disableDownloadAndImportButtonAlways = ((workflowDescriptor == WorkflowDescriptor.NONE));
        initLayout(catalogue, config, dateFormat, systemTime, archiveDataSetsTypes);

        // JComboBox fires an action event on setSelectedIndex, so dataSetActionListener runs and
        // sets the label, sources and buttons for the first type.
        if (dataSetComboBox.getItemCount() > 0) {
            dataSetComboBox.setSelectedIndex(0);
        }
        timer.start();
    }

    /**
     * Builds the search criteria panel with a SpringLayout, the toolbar and the result table, and
     * lays them out in a split pane. Constraints refer to components created earlier: areaComboBox
     * must exist before the start label is placed, and startTimeChooser before the data set label.
     * Keep this order when moving things.
     */
    private void initLayout(ArchiveServer server, ArchiveModulePanelConfig config, FastDateFormat format, long systemTime,
                            ArchiveDataSetsTypes types) {
        SpringLayout layout = new SpringLayout();
        JPanel panel = new JPanel();
        panel.setLayout(layout);
        String text = MESSAGES.getString(DATA_SET_CREATION_TIME);
        startTimeLabel = new JLabel(text + " " + MESSAGES.getString("DataSet.searchFrom"));
        // The label is fixed to the width of its longest possible text, so switching data set
        // types does not move the widgets to its right.
        setLabelSize(startTimeLabel, getLargestStartTimeLabelText());
        JLabel label = new JLabel(MESSAGES.getString("Global.Area"));
        JLabel dataSetLabel = new JLabel(MESSAGES.getString("Global.DataSets"));
        JLabel sourceIdLabel = new JLabel(MESSAGES.getString("Global.SourceId"));
        Areas areas = createAreaComboBox(server);

        initSelectSimulatedContextMenu(types);

        ArchiveDataSetType[] archiveDataSetTypes = getArchiveDataSetTypes(config, types);
        // Without per-type data type info, the source combo is filled once with all configured
        // sources plus a leading "none" entry. With such info it starts empty and is filled for
        // each type by updateSourceComboBox.
        if (dataTypeInfos == DataTypeInfos.NONE) {
            DefaultComboBoxModel model = new DefaultComboBoxModel(configuredSources.toArray());
            model.insertElementAt(new Source("none", MESSAGES.getString("Global.NoSourceSelected"), new HashSet()), 0);

            sourceIdComboBox = new JComboBox(model);
            sourceIdComboBox.setSelectedIndex(0);
            sourceIdComboBox.setEnabled(false);
        } else {
            sourceIdComboBox = new JComboBox();
        }
        dataSetComboBox = new JComboBox(archiveDataSetTypes);
        dataSetComboBox.addActionListener(this::dataSetActionListener);
        // Both date editors step in 15-minute increments.
        FewsSpinnerDateEditor endEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.FIFTEEN_MINUTES), format);
        endTimeChooser = new JDateChooser(null, null, format.toPattern(), endEditor);

        // The search range ends at the environment's system time by default.
        endTimeChooser.setDate(new Date(systemTime));

        addCatchmentLabel(layout, panel, label);
        addCatchmentComboBox(layout, panel, label);
        addStartTimeLabel(layout, panel);
        FewsSpinnerDateEditor startEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.FIFTEEN_MINUTES), format);
        startTimeChooser = new JDateChooser(null, null, format.toPattern(), startEditor);

        // Starts ten day steps before the system time.
        startTimeChooser.setDate(new Date(systemTime - SimpleEquidistantTimeStep.DAY.getMaximumStepMillis() * 10));

        layout.putConstraint("West", startTimeChooser, 5, "East", startTimeLabel);
        layout.putConstraint("East", startTimeChooser, 180, "West", startTimeChooser);
        layout.putConstraint("North", startTimeChooser, 5, "North", this);
        panel.add(startTimeChooser);
        addEndTimeChooser(layout, panel);
        addDataSetLabel(layout, panel, dataSetLabel);
        addDataSetComboBox(layout, panel, dataSetLabel);
        addSourcesLabel(layout, panel, dataSetLabel, sourceIdLabel);
        addSourcesComboBox(layout, panel, dataSetLabel, sourceIdLabel);
        // The simulated sub-type button sits to the right of the data set combo and opens the
        // sub-type context menu.
        addSelectSimulatedButton(layout, panel);
        selectSimulatedButton.setEnabled(isSimulatedDataSetSelected());
        selectSimulatedButton.addActionListener(this::selectSimulatedButtonActionListener);
        panel.setPreferredSize(new Dimension(900, 350));
        panel.setBorder(BorderFactory.createTitledBorder(MESSAGES.getString("DataSetSelectionPanel.title")));

        JToolBarPlus toolBar = createToolBar();
        setLayout(new BorderLayout());
        // createTable creates tablePlus and dataModel, which the timer and the listeners use
        // later.
        createSplitPane(panel, toolBar, createTable(format, areas, configuredSources));

        // Selecting again here runs dataSetActionListener after createToolBar has created
        // downloadAndImportButton, which that listener enables or disables.
        if (dataSetComboBox.getItemCount() > 0) {
            dataSetComboBox.setSelectedIndex(0);
        }
    }

    /**
     * Each simulated sub-type gets a checked menu item and is also added to
     * selectedSimulatedSubTypes, so menu and set start out with everything selected and stay in
     * step through selectSimulatedActionListener.
     */
    private void initSelectSimulatedContextMenu(ArchiveDataSetsTypes types) {
        selectSimulatedContextMenu.setTextPrefixedWithNumber(false);
        for (ArchiveDataSetType type : types.getSimulatedSubTypes()) {
            selectSimulatedContextMenu.add(type.toString(), true, this::selectSimulatedActionListener);
            this.selectedSimulatedSubTypes.add(type);
        }
    }

    /**
     * Fixes the minimum, maximum and preferred width to the pixel width of the given text in the
     * label's font, keeping the current preferred height. 11 is SwingConstants.TRAILING, which
     * aligns the text to the right in left-to-right layouts.
     */
    private static void setLabelSize(JLabel label, String s) {
        int stringWidth = label.getFontMetrics(label.getFont()).stringWidth(s);
        Dimension dimension = new Dimension(stringWidth, (int) label.getPreferredSize().getHeight());
        label.setHorizontalAlignment(11);
        label.setMinimumSize(dimension);
        label.setMaximumSize(dimension);
        label.setPreferredSize(dimension);
    }

    /**
     * Picks the longest of the four prefixes by character count, not by pixel width, and appends
     * the "search from" text; setLabelSize then measures the result.
     */
    private static String getLargestStartTimeLabelText() {
        String text = MESSAGES.getString(DATA_SET_CREATION_TIME);
        if (MESSAGES.getString("DataSet.TimeSeries").length() > text.length()) {
            text = MESSAGES.getString("DataSet.TimeSeries");
        }
        if (MESSAGES.getString("DataSet.TimeZero").length() > text.length()) {
            text = MESSAGES.getString("DataSet.TimeZero");
        }
        if (MESSAGES.getString("DataSet.ExternalForecastTime").length() > text.length()) {
            text = MESSAGES.getString("DataSet.ExternalForecastTime");
        }
        return text + " " + MESSAGES.getString("DataSet.searchFrom");
    }

    /**
     * Places the source combo under the data set label, to the right of the source label.
     */
    private void addSourcesComboBox(SpringLayout layout, JPanel panel, JLabel dataSetLabel, JLabel sourceIdLabel) {
        layout.putConstraint("West", sourceIdComboBox, 5, "East", sourceIdLabel);
        layout.putConstraint("East", sourceIdComboBox, 0, "East", dataSetComboBox);
        layout.putConstraint("East", sourceIdComboBox, 200, "West", sourceIdComboBox);
        layout.putConstraint("North", sourceIdComboBox, 10, "South", dataSetLabel);
        panel.add(sourceIdComboBox);
    }

    /**
     * The end date chooser sits directly under the start date chooser, both lined up to the right
     * of the start-time label.
     */
    private void addEndTimeChooser(SpringLayout layout, JPanel panel) {
        layout.putConstraint("West", endTimeChooser, 5, "East", startTimeLabel);
        layout.putConstraint("East", endTimeChooser, 180, "West", endTimeChooser);
        layout.putConstraint("North", endTimeChooser, 10, "South", startTimeLabel);
        panel.add(endTimeChooser);
    }

    /**
     * The data set label is placed in the top row, to the right of the start date chooser.
     */
    private void addDataSetLabel(SpringLayout layout, JPanel panel, JLabel label) {
        layout.putConstraint("West", label, 5, "East", startTimeChooser);
        layout.putConstraint("North", label, 5, "North", this);
        panel.add(label);
    }

    private void addDataSetComboBox(SpringLayout layout, JPanel panel, JLabel label) {
        layout.putConstraint("West", dataSetComboBox, 5, "East", label);
        layout.putConstraint("East", dataSetComboBox, 200, "West", dataSetComboBox);
        layout.putConstraint("North", dataSetComboBox, 5, "North", this);
        panel.add(dataSetComboBox);
    }

    /**
     * The source label is right-aligned with the data set label and placed below it.
     */
    private static void addSourcesLabel(SpringLayout layout, JPanel panel, JLabel dataSetLabel, JLabel sourceIdLabel) {
        layout.putConstraint("East", sourceIdLabel, 0, "East", dataSetLabel);
        layout.putConstraint("North", sourceIdLabel, 10, "South", dataSetLabel);
        panel.add(sourceIdLabel);
    }

    /**
     * The start-time label follows the area combo box in the top row, so areaComboBox must already
     * exist.
     */
    private void addStartTimeLabel(SpringLayout layout, JPanel panel) {
        layout.putConstraint("West", startTimeLabel, 5, "East", areaComboBox);
        layout.putConstraint("North", startTimeLabel, 5, "North", this);
        panel.add(startTimeLabel);
    }

    private void addCatchmentComboBox(SpringLayout layout, JPanel panel, JLabel label) {
        layout.putConstraint("West", areaComboBox, 5, "East", label);
        layout.putConstraint("North", areaComboBox, 5, "North", panel);
        panel.add(areaComboBox);
    }

    private void addSelectSimulatedButton(SpringLayout layout, JPanel panel) {
        layout.putConstraint("West", selectSimulatedButton, 10, "East", dataSetComboBox);
        layout.putConstraint("North", selectSimulatedButton, 5, "North", panel);
        panel.add(selectSimulatedButton);
    }

    private static void addCatchmentLabel(SpringLayout layout, JPanel panel, JLabel label) {
        layout.putConstraint("West", label, 5, "West", panel);
        layout.putConstraint("North", label, 5, "North", panel);
        panel.add(label);
    }

    /**
     * JSplitPane(0) is a vertical split: the top holds the toolbar on the left and the criteria
     * panel, the bottom holds the result table, and the divider starts 100 pixels from the top.
     */
    private void createSplitPane(JPanel panel, JToolBarPlus toolBar, JScrollPane pane) {
        JSplitPane splitPane = new JSplitPane(0);
        splitPane.add(pane, "bottom");
        JPanel panel1 = new JPanel();
        panel1.setLayout(new BorderLayout());
        panel1.add(toolBar, "West");
        panel1.add(panel, "Center");
        splitPane.add(panel1, "top");
        add(splitPane, "Center");
        splitPane.setDividerLocation(100);
    }

    /**
     * Creates the table with a row sorter whose row filter is dataSetTableFilter. It sorts on
     * column 0 first, and both renderers share the filter. Column 7 is fixed at 100 pixels, so the
     * model needs at least eight columns. A double-click toggles a filter value for the clicked
     * column, using the selected row's cell.
     */
    private JScrollPane createTable(FastDateFormat format, Areas areas, Sources sources) {
        tablePlus = new JTablePlus();
        dataModel = new ArchiveDataSetsTableModel(areas, sources);
        TableRowSorter sorter = new TableRowSorter(dataModel);
        tablePlus.setRowSorter(sorter);
        tablePlus.getRowSorter().toggleSortOrder(0);
        tablePlus.setDefaultRenderer(Object.class, new DateCellRenderer(format, dataSetTableFilter));
        tablePlus.setDefaultRenderer(java.util.Date.class, new DateCellRenderer(format, dataSetTableFilter));
        sorter.setRowFilter(dataSetTableFilter);
        tablePlus.setModel(dataModel);
        JScrollPane pane = new JScrollPane(tablePlus);
        TableColumnModel columnModel = tablePlus.getColumnModel();
        int firstColumnMaxWidth = ArchiveModuleUtils.getFirstColumnMaxWidth(tablePlus.getFontMetrics(tablePlus.getFont()));
        columnModel.getColumn(0).setPreferredWidth(firstColumnMaxWidth);
        columnModel.getColumn(7).setPreferredWidth(100);
        columnModel.getColumn(7).setMaxWidth(100);
        tablePlus.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent event) {
                int columnAtPoint = DataSetsSearchSelectionPanel.this.tablePlus.columnAtPoint(event.getPoint());
                // Clicks outside any column, or with no selected row, are ignored.
                if (columnAtPoint == -1) {
                    return;
                }
                int selectedRow = DataSetsSearchSelectionPanel.this.tablePlus.getSelectedRow();
                if (selectedRow == -1) {
                    return;
                }
                int convertRowIndexToModel = DataSetsSearchSelectionPanel.this.tablePlus
                        .convertRowIndexToModel(selectedRow);
                // On a double-click the cell value of the selected row in the clicked column is
                // toggled in the filter. Any placeholder is then refreshed, and the data-changed
                // event makes the sorter apply the filter again.
                if (event.getClickCount() == 2) {
                    DataSetsSearchSelectionPanel.this.dataSetTableFilter.toggleValue(columnAtPoint,
                            DataSetsSearchSelectionPanel.this.dataModel.getValueAt(convertRowIndexToModel, columnAtPoint));
                    DataSetsSearchSelectionPanel.this.addFilterRecord();
                    DataSetsSearchSelectionPanel.this.dataModel.fireTableDataChanged();
                }
            }
        });
        return pane;
    }

    /**
     * Builds the toolbar with search, download-and-import and download buttons, and enables the
     * two download buttons according to the configuration.
     */
    private JToolBarPlus createToolBar() {
        JToolBarPlus toolBar = new JToolBarPlus();
        toolBar.setIconResource(ArchiveModulePanel.class, "icons");

        // The interrupt aborts a running search or ends the worker's sleep early; the flag raised
        // afterwards is picked up on its next pass, at most about a second later. The filter is
        // told the type first, so the new results are filtered and rendered for that type.
        ActionListener listener = (event) -> {
            ThreadUtils.interrupt(searchThread);
            ArchiveDataSetType selectedItem = (ArchiveDataSetType) dataSetComboBox.getSelectedItem();
            if (selectedItem == ArchiveDataSetType.NONE) {
                return;
            }
            dataSetTableFilter.setArchiveDataSetType(selectedItem);
            startSearchData.set(true);
        };
        toolBar.add("search.png", MESSAGES.getString("ToolTip.searchDataSets"), null, listener);
        downloadAndImportButton = toolBar.add("download_and_run.png", MESSAGES.getString("ToolTip.downloadAndImport"), null,
                downloadAndImportActionListener);

        toolBar.add("download.png", MESSAGES.getString("ToolTip.downloadData"), "", downloadActionListener);
        toolBar.setEnabled(downloadAndImportActionListener, !disableDownloadAndImportButtonAlways);
        toolBar.setEnabled(downloadActionListener, !disableDownloadButtonAlways);
        return toolBar;
    }

    /**
     * Refills the source combo with the sources that per-type data type info gives for this
     * metadata type. A "none" entry is put first and selected, and the combo is left disabled for
     * dataSetActionListener to enable again.
     */
    private void updateSourceComboBox(ArchiveDataSetType type) {
        sourceIdComboBox.removeAllItems();

        Source[] sources = this.dataTypeInfos.createSourcesForDataType(type.getMetaDataType(), this.configuredSources);

        DefaultComboBoxModel model = new DefaultComboBoxModel(sources);
        model.insertElementAt(new Source("none", MESSAGES.getString("Global.NoSourceSelected"), new HashSet()), 0);

        sourceIdComboBox.setModel(model);
        sourceIdComboBox.setSelectedIndex(0);
        sourceIdComboBox.setEnabled(false);
    }

    private void clearSourceComboBox() {
        sourceIdComboBox.removeAllItems();
        sourceIdComboBox.setEnabled(false);
    }

    /**
     * Fills the area combo with the configured areas and a leading "none" entry, which is selected
     * and which search reads as "all areas". Returns the Areas so the table model can use them.
     */
    private Areas createAreaComboBox(ArchiveServer server) {
        Areas areas = server.getArchiveConfig().getAreas();
        Area[] areaArray = areas.toArray();
        DefaultComboBoxModel<Area> model = new DefaultComboBoxModel<>(areaArray);
        areaComboBox = new JComboBox<>(model);
        String text = MESSAGES.getString("Global.NoAreaSelected");
        Area area = new Area("none", text);
        areaComboBox = new JComboBox<>(model);
        model.insertElementAt(area, 0);
        areaComboBox.setSelectedIndex(0);
        return areas;
    }

    /**
     * Must be called once after construction; a second call makes Thread.start throw
     * IllegalThreadStateException.
     */
    public void startThreads() {
        downloadThread.start();
        searchThread.start();
    }

    /**
     * With no configured search types, all base types are offered. Otherwise only base types whose
     * metadata type name, with underscores replaced by spaces, is in the configured list are kept,
     * in base-type order. Example: simulated_time_series matches the configured entry "simulated
     * time series".
     */
    private static ArchiveDataSetType[] getArchiveDataSetTypes(ArchiveModulePanelConfig config,
                                                               ArchiveDataSetsTypes types) {
        ArchiveDataSetType[] baseTypes = types.getBaseTypes();
        String[] searchDataTypes = config.getSearchDataTypes();
        if (searchDataTypes != null) {
            List list = new ArrayList();
            for (ArchiveDataSetType type : baseTypes) {
                if (StringArrayUtils.contains(searchDataTypes, type.getMetaDataType().toString().replace("_", " "))) {
                    list.add(type);
                }
            }
            baseTypes = (ArchiveDataSetType[]) ArchiveDataSetType.clasz.newArrayFrom(list);
        }
        return baseTypes;
    }

    /**
     * Log messages can never be imported. An OC client can import only observed, simulated and
     * external forecast sets, and every other type is importable on other clients. Simulated sets
     * also need states or simulated time series among the chosen sub-types. Example: config on an
     * OC client gives false, on a stand-alone client true.
     */
    private boolean isImportDataTypePossible(OpenArchiveMetaDataWrapper.MetaDataType type, boolean operatorClient) {
        if (type == OpenArchiveMetaDataWrapper.MetaDataType.log_messages) {
            return false;
        }
        if (operatorClient && type != OpenArchiveMetaDataWrapper.MetaDataType.observed && type != OpenArchiveMetaDataWrapper.MetaDataType.simulated && type != OpenArchiveMetaDataWrapper.MetaDataType.externalForecast) {
            return false;
        } else if (type != OpenArchiveMetaDataWrapper.MetaDataType.simulated) {
            return true;
        }
        return isImportSimulatedDataTypePossible();
    }

    /**
     * True when states or simulated time series is among the chosen sub-types.
     */
    private boolean isImportSimulatedDataTypePossible() {
        ArchiveDataSetsTypes selectedSimulatedDataSet = getSelectedSimulatedDataSet();
        if (selectedSimulatedDataSet.contains(OpenArchiveMetaDataWrapper.MetaDataType.simulated_time_series)) {
            return true;
        }
        return selectedSimulatedDataSet.contains(OpenArchiveMetaDataWrapper.MetaDataType.states);
    }

    private boolean isSimulatedDataSetSelected() {
        ArchiveDataSetType selectedItem = (ArchiveDataSetType) dataSetComboBox.getSelectedItem();
        return selectedItem != null && selectedItem.isSimulatedBaseType();
    }

    /**
     * With no sub-type chosen, NONE is returned instead of building an empty set.
     */
    private ArchiveDataSetsTypes getSelectedSimulatedDataSet() {
        if (selectedSimulatedSubTypes.isEmpty()) {
            return ArchiveDataSetsTypes.NONE;
        }
        return ArchiveDataSetsTypes.createFromSet(selectedSimulatedSubTypes);
    }

    /**
     * Opens the sub-type menu just below the button, one pixel under its bottom edge.
     */
    private void selectSimulatedButtonActionListener(ActionEvent event) {
        selectSimulatedContextMenu.show(selectSimulatedButton, 0, 1 + selectSimulatedButton.getHeight());
    }

    /**
     * Finds the sub-type from the menu item's action command and flips its membership in the
     * chosen set. It then works out again from the new selection whether download-and-import can
     * be enabled.
     */
    private void selectSimulatedActionListener(ActionEvent event) {
        ArchiveDataSetType byName = archiveDataSetsTypes.getByName(event.getActionCommand());
        assert byName != null;
        if (selectedSimulatedSubTypes.contains(byName)) {
            selectedSimulatedSubTypes.remove(byName);
        } else {
            selectedSimulatedSubTypes.add(byName);
        }
        downloadAndImportButton.setEnabled(isImportSimulatedDataTypePossible() && !disableDownloadAndImportButtonAlways);
    }
}

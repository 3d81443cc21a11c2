/*
 * Searches an archive catalogue for data sets by area, time window, data set type and source,
 * shows the hits in a sortable, filterable table, and downloads the selected rows, optionally
 * importing them or opening config and snapshot sets in a new instance. Toolbar listeners only
 * raise atomic flags and interrupt one of two background threads, which poll those flags every
 * second and do the slow catalogue, download and import work. The search thread publishes a new
 * result list and sets guiDirty; a 100 ms Swing timer then pushes that list into the table model
 * on the event thread. The constructor builds the layout and starts the timer, startThreads must
 * then be called once, and dispose ends both loops and the timer.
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
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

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
import javax.swing.SwingConstants;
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
import nl.ixvodex.archive.harvest.util.OpenArchiveMetaDataWrapper.MetaDataType;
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
import nl.ixvodex.fews.gui.plugin.event.Messages;
import nl.ixvodex.fews.gui.plugin.event.config.ArchiveModulePanelConfig;
import nl.ixvodex.fews.gui.plugin.event.panels.ArchiveModuleUtils;
import nl.ixvodex.fews.gui.plugin.event.panels.ArchiveWorkflowRunnerUtil;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.RootConfigUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ArchiveDatabaseLoader;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ArchiveDatabaseTimeSeriesReader;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.HeaderProvider;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.ImportArchiveUtil;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Box;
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
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.util.stream.Collectors.toList;

/**
 * GUI search panel
 */
public class DataSetsSearchSelectionPanel extends JPanel implements Disposable
{
    private static final Logger log = LogManager.getLogger();

    private JDateChooser startTimeChooser;
    private JDateChooser endTimeChooser;
    private JComboBox<Area> areaComboBox;
    /**
     * Its action listener, dataSetActionListener, drives the start-time label, the source box, the
     * selection mode and the download-and-import button whenever the selected type changes.
     */
    private JComboBox<ArchiveDataSetType> dataSetComboBox;
    /**
     * Holds Source items: a fixed configured list when dataTypeInfos is NONE, otherwise rebuilt
     * per data type by updateSourceComboBox.
     */
    private JComboBox sourceIdComboBox;
    private final ArchiveServer catalogue;

    /**
     * Created lazily on the first database import and then reused; if loading fails it stays null,
     * so the next import tries to load it again.
     */
    private ArchiveDatabaseTimeSeriesReader archiveDataBaseTimeSeriesReader = null;
    /**
     * When false, importData skips the archive database step entirely.
     */
    private final boolean isArchiveDatabaseAvailable;

    private final FewsEnvironment environment;
    private final WorkflowDescriptor workflowDescriptor;
    private final DownloadModule downloadModule;

    private ArchiveDataSetsTableModel dataModel;
    private JTablePlus tablePlus;

    /**
     * Raised by both download buttons and consumed with getAndSet(false) by the download thread,
     * so each click leads to at most one download run.
     */
    private final AtomicBoolean startDownloadingData = new AtomicBoolean();
    /**
     * Raised by the search button and consumed the same way by the search thread.
     */
    private final AtomicBoolean startSearchData = new AtomicBoolean();
    /**
     * Volatile because dispose writes it on the event thread while both worker loops read it.
     */
    private volatile boolean alive = true;
    /**
     * Mode chosen by the last download button: true means download then import, false means
     * download only; it is written before the request flag is raised.
     */
    private boolean downloadData = false;
    /**
     * Set by the search thread after it replaces list and cleared by the timer when it copies list
     * into the table model.
     */
    private final AtomicBoolean guiDirty = new AtomicBoolean(false);
    /**
     * Replaced by a new list object on every search; addFilterRecord also adds and removes the
     * filter placeholder in it on the event thread.
     */
    private List<DataSetRecord> list = new ArrayList<>();
    /**
     * Base URL that ArchiveUtil.createUrlsFromRelativeUrls combines with each record's relative
     * URLs before downloading.
     */
    private final String fileServerUrl;

    /**
     * Date-only GMT pattern used to put the snapshot creation time into the title text of a
     * launched instance.
     */
    private final FastDateFormat format = FastDateFormat.getInstance("yyyy-MM-dd", TimeZoneUtils.GMT, Locale.US, null);
    /**
     * One filter instance shared by the row sorter, both cell renderers, the double-click handler
     * and the search button, which sets its data set type.
     */
    private final DataSetTableFilter dataSetTableFilter = new DataSetTableFilter();
    private JLabel startTimeLabel;
    /**
     * Placeholder row shown when the filter hides every real row; at most one is kept in list at a
     * time.
     */
    private DataSetRecord filterRecord = null;
    private JButton downloadAndImportButton;
    private final Sources configuredSources;
    private final DataTypeInfos dataTypeInfos;

    // Fields containing data for subtypes of simulated data set like simulated forcasting, simulated historic.
    private final ArchiveDataSetsTypes archiveDataSetsTypes;
    /**
     * Starts out holding every simulated sub type and is toggled by the context menu items; search
     * and the import checks read it.
     */
    private final Set<ArchiveDataSetType> selectedSimulatedSubTypes = new HashSet<>();
    private final JPopupMenuPlus selectSimulatedContextMenu = new JPopupMenuPlus();
    private final JButton selectSimulatedButton = new JButton("Select...");
    /**
     * Both flags are fixed in the constructor from the panel config and session and are combined
     * with the per-type checks when enabling buttons.
     */
    private final boolean disableDownloadButtonAlways;
    private final boolean disableDownloadAndImportButtonAlways;

    /**
     * This timer updates the table in the GUI when new search results are available
     */
    private final Timer timer = new Timer(100, new ActionListener()
    {
        // Swing timers fire on the event thread, so the table model is only ever updated there,
        // never from the search thread.
        @Override
        public void actionPerformed(ActionEvent e)
        {
            //If tab invisible do nothing.
            if (!isShowing()) return;

            // If the panel is not showing, the flag stays set and the pending result is pushed
            // once the panel becomes visible again.
            if (guiDirty.getAndSet(false))
            {
                dataModel.setDataSet(list);
                addFilterRecord();
            }
        }
    });

    /**
     * Removes any previous placeholder, then adds a fresh one only when the model has rows but the
     * filtered view shows none. Example: five results all hidden by a double-click filter leave
     * the table empty, so one filter record is appended and the model is reset, giving the user a
     * visible row.
     */
    private void addFilterRecord()
    {
        if (filterRecord != null)
        {
            list.remove(filterRecord);
        }
        if (dataModel.getRowCount() > 0 && tablePlus.getRowCount() == 0)
        {
            filterRecord = dataSetTableFilter.createFilterRecord();
            list.add(filterRecord);
            dataModel.setDataSet(list);
        }
    }

    /**
     * Created with the panel but only started by startThreads.
     */
    private final Thread searchThread = ThreadUtils.newThread("_DataSetsPanelSearchThread", this::searchRunnable);

    /**
     * Polls once per second while alive; the search button interrupts this thread so a request is
     * picked up without waiting for the full sleep.
     */
    private void searchRunnable()
    {
        while (alive)
        {
            try
            {
                if (startSearchData.getAndSet(false))
                {
                    // The wait cursor is shown only during an actual search; the finally block
                    // resets the cursor after every pass, idle or not.
                    setCursor(Cursors.ARROW_WAIT);
                    search();
                }
                ThreadUtils.sleep(1000);
            }
            catch (Interruption e)
            {
                // An Interruption means either a new request or dispose; only dispose, which
                // clears alive first, ends the loop, otherwise the next pass checks the flag.
                if (!alive) return; //if killed return, else do next action.
            }
            catch (Exception e)
            {
                // Thread.interrupted also clears the interrupt flag, so an error caused by an
                // interrupt is dropped silently and the loop continues.
                if (!Thread.interrupted()) log.error("Error while trying to search for data:%s", e);
            }
            finally
            {
                setCursor(null);
            }
        }
    }

    /**
     * Created with the panel but only started by startThreads.
     */
    private final Thread downloadThread = ThreadUtils.newThread("_DataSetsPanelDownloadThread", this::downloadRunnable);

    /**
     * Same polling scheme as searchRunnable; importData runs here, off the event thread, including
     * its dialogs and table reads.
     */
    private void downloadRunnable()
    {
        while (alive)
        {
            try
            {
                if (startDownloadingData.getAndSet(false))
                {
                    importData(downloadData);
                }
                ThreadUtils.sleep(1000);
            }
            catch (Interruption e)
            {
                if (!alive) return; //if killed return, else do next action.
            }
            catch (Exception e)
            {
                if (!Thread.interrupted()) log.error("Error while trying to download data:%s", e);
            }
        }
    }

    /**
     * alive is cleared before the threads are stopped so that the Interruption handlers in both
     * loops return instead of looping again.
     */
    public void dispose()
    {
        alive = false;
        timer.stop();
        ThreadUtils.stop(downloadThread, searchThread);
    }

    /**
     * Sets the import mode before waking the download thread; the interrupt cuts its sleep short
     * and the raised flag is picked up on its next pass.
     */
    private final ActionListener downloadAndImportActionListener = e ->
    {
        downloadData = true;
        ThreadUtils.interrupt(downloadThread);
        startDownloadingData.set(true);
    };

    /**
     * Same as the download-and-import listener but with import disabled, so importData returns
     * after the files are downloaded.
     */
    private final ActionListener downloadActionListener = e ->
    {
        downloadData = false;
        ThreadUtils.interrupt(downloadThread);
        startDownloadingData.set(true);
    };

    /**
     * Runs on every data set selection change. The select button is enabled only for the simulated
     * base type; a null selection empties the source box. With data type infos the source list is
     * rebuilt for the type, and the download-and-import button is enabled only when this type can
     * be imported on this client and config does not disable it.
     */
    private void dataSetActionListener(ActionEvent event)
    {
         selectSimulatedButton.setEnabled(isSimulatedDataSetSelected());

        ArchiveDataSetType selectedDataType = (ArchiveDataSetType)dataSetComboBox.getSelectedItem();
        if (selectedDataType == null)
        {
            clearSourceComboBox();
            return;
        }
        // When dataTypeInfos is NONE the source box keeps the fixed list built in initLayout.
        if (dataTypeInfos != DataTypeInfos.NONE)
        {
            updateSourceComboBox(selectedDataType);
        }

        OpenArchiveMetaDataWrapper.MetaDataType metaDataType = selectedDataType.getMetaDataType();
        // Example: log_messages always gives false; on an OC client a products set also gives
        // false, while observed gives true unless config disables the button.
        downloadAndImportButton.setEnabled(isImportDataTypePossible(metaDataType,
              environment.getClientType() == ClientType.OC) && !disableDownloadAndImportButtonAlways);

        /*
             Note that the text is dynamic depending on the selected search type ("DataSet with Creation Time").
         */
        //Set startTime label
        final String startLabelText;
        // Picks which time the search window applies to for this type and whether a source can be
        // chosen; disabling the source box keeps its current selection, which search still reads.
        switch (metaDataType)
        {
            // Item creation timer
            case forecasterNotes:
            case log_messages:
            case ratingcurves:
            case config:
            case snapshot:
            {
                startLabelText = Messages.get("DataSet.CreationTime");
                sourceIdComboBox.setEnabled(false);
                break;
            }
            // Any of the dates of the observed timeseries (like start date, end date, mean date).
            case observed:
            {
                startLabelText = Messages.get("DataSet.TimeSeries");
                sourceIdComboBox.setEnabled(true);
                break;
            }
            // Simulated and reports "Time Zero".
            case simulated:
            case reports:
            case modifiers:
            case simulated_time_series:
            case states:
            {
                startLabelText = Messages.get("DataSet.TimeZero");
                sourceIdComboBox.setEnabled(true);
                break;
            }
            // External forecasts uses the ‘forecast start time’ filed.
            case externalForecast:
            {
                sourceIdComboBox.setEnabled(true);
                startLabelText = Messages.get("DataSet.ExternalForecastTime");
                break;
            }
            case products:
            {
                startLabelText = Messages.get("DataSet.CreationTime");
                sourceIdComboBox.setEnabled(true);
                break;
            }

            default:
                startLabelText = null;
        }

        final String searchFromText = Messages.get("DataSet.searchFrom");
        // The label text changes per type, but its size was fixed in initLayout to the longest
        // variant so the choosers anchored to it do not move.
        startTimeLabel.setText(startLabelText + " " + searchFromText);

        // A config set is opened in a new instance, so only one row may be selected; all other
        // types allow multiple interval selection.
        if (metaDataType == OpenArchiveMetaDataWrapper.MetaDataType.config)
        {
            tablePlus.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
        else
        {
            tablePlus.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }
    }

    /**
     * Maps the selected view rows to model records, downloads every record's files under a
     * progress monitor, then, when importing, opens config or snapshot sets in new instances, runs
     * the archive import and finally the database import. The type of the first selected record
     * decides the handling for the whole selection.
     */
    private void importData(boolean importData) throws Exception
    {
        int[] selectedRows = tablePlus.getSelectedRows();
        // With nothing selected a message is shown and no download or import takes place.
        if (selectedRows.length == 0)
        {
            JOptionPane.showMessageDialog(this, Messages.get("Error.NoDataSetsSelected"));
            return;
        }

        DataSetRecord[] selectedDataSetRecords = getDataSetRecords(selectedRows);
        MetaDataType metaDataType = selectedDataSetRecords[0].getType();

        // The monitor range is 0 to the number of records; progress is set to the record count
        // before each download, so with 3 records it reads 1, 2 and 3 as each download starts.
        final ProgressMonitorPlus progressMonitorPlus = new ProgressMonitorPlus(App.getMainWindow(),
            "Downloading data sets",
            "Starting download 1 of " + selectedDataSetRecords.length + " data sets", 0, selectedDataSetRecords.length);
        progressMonitorPlus.show();
        URL[] urls = null;
        long timeStamp = Long.MIN_VALUE;
        int count = 0;
        try
        {
        for (DataSetRecord record : selectedDataSetRecords)
        {
            // Lets an interrupt, for example a new download request, abort between records; the
            // finally block still closes the monitor.
            ThreadUtils.checkInterrupted();
            count++;
            log.info("Starting download " + count + " of " + selectedDataSetRecords.length + " data sets");
            progressMonitorPlus.setNote("Starting download " + count + " of " + selectedDataSetRecords.length + " data sets");
            progressMonitorPlus.setProgress(count);
            URL[] relativeUrls = ArchiveUtil.createUrlsFromRelativeUrls(record.getRelativeUrls(), fileServerUrl);
            // Only snapshot and config sets need the URLs afterwards, to launch a new instance.
            // urls collects the URLs of all selected records; timeStamp keeps the value of the last one.
            if (metaDataType == MetaDataType.snapshot || metaDataType == MetaDataType.config)
            {
                // Example: two snapshot records with 2 and 1 URLs leave urls holding all 3 URLs
                // after the loop.
                urls = urls == null ? relativeUrls : Stream.concat(Arrays.stream(urls), Arrays.stream(relativeUrls)).toArray(URL[]::new);
                timeStamp = record.getDataSetCreationTime();
            }
            downloadModule.download(relativeUrls, metaDataType);
        }
        log.info("Finished downloading " + selectedDataSetRecords.length + " data sets");
        }
        finally
        {
            // Closed on success, failure and interruption alike.
            progressMonitorPlus.close();
        }
        // Download-only mode ends here with the files in the download folder.
        if (!importData) return;

        if (metaDataType == MetaDataType.config)
        {
            // Config archives are unzipped into a Config folder of a temporary region home.
            File dataManagerFolder = downloadModule.getDownloadFolder(MetaDataType.config);
            unzipToTempRegionHomeAndLaunchNewInstance(urls, MetaDataType.config, dataManagerFolder, "Config",
                "(Snapshot_Overruling_Config_Directory)");
        }

        if (metaDataType == MetaDataType.snapshot)
        {
            File dataManagerFolder = downloadModule.getDownloadFolder(MetaDataType.snapshot);
            // Snapshot archives go into localDataStore, and the title suffix carries the creation
            // date of the last selected record.
            unzipToTempRegionHomeAndLaunchNewInstance(urls, MetaDataType.snapshot, dataManagerFolder, "localDataStore",
                "(Snapshot_" + format.format(timeStamp) + ")");
        }

        //retrieve the name of the selected meta data set
        ArchiveDataSetType archiveDataSetType = (ArchiveDataSetType)dataSetComboBox.getSelectedItem();
        assert archiveDataSetType != null;
        // A stand-alone client runs the configured import workflow through its local task
        // dispatcher; any other client imports through ImportArchiveUtil. This runs for every
        // type, config and snapshot included.
        if (environment.getClientType().isStandAlone())
        {
            ArchiveWorkflowRunnerUtil.runArchiveImportWorkflow(environment.getLocalTaskDispatcher(), workflowDescriptor,
                environment.getRegionConfig(), true);
        }
        else
        {
            ImportArchiveUtil.importDataForOC(downloadModule, environment);
        }

        if (isArchiveDatabaseAvailable)
        {
            downloadDataFromDatabase(selectedDataSetRecords);
        }
    }

    /**
     * For each selected simulated record, reads the SIMULATED_FORECASTING time series of its task
     * run from the archive database and writes them to the local data store through a time series
     * view. Records of other kinds are skipped, and the final log reports how many records were
     * written.
     */
    private void downloadDataFromDatabase(DataSetRecord[] selectedDataSetRecords)
    {
        int counter = 0;

        // The reader is loaded from the configured archive database on first use. An SO session
        // writes with its own descriptor; any other session uses the archive integration descriptor.
        if (archiveDataBaseTimeSeriesReader == null)
        {
            boolean isSoSession = environment.getSession().getType() == SystemActivityType.SO;
            SystemActivityDescriptor descriptor = isSoSession ? environment.getSession() :
                environment.getDataStore().getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor();
            try
            {
                archiveDataBaseTimeSeriesReader = ArchiveDatabaseLoader.loadSeamlessIntegrationReader(
                    environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchiveDatabaseSettings(),
                    getClass().getClassLoader(),
                    new HeaderProvider(environment.getRegionConfig(), environment.getDataStore(), descriptor, isSoSession));
            }
            catch (Exception e)
            {
                log.error(e);
                // On a load failure nothing is imported and the reader stays null.
                return;
            }
        }

        for (DataSetRecord dataSetRecord : selectedDataSetRecords)
        {
            if (dataSetRecord instanceof SimulatedDataSetTableRecord)
            {
                SimulatedDataSetTableRecord dataSetTableRecord = (SimulatedDataSetTableRecord)dataSetRecord;
                try
                {
                    Box<TimeSeriesArrays, SystemActivityDescriptor> timeSeriesContentForTaskRun = archiveDataBaseTimeSeriesReader.getTimeSeriesForTaskRun(
                            dataSetTableRecord.getTaskRunId(),
                            TimeSeriesType.SIMULATED_FORECASTING);
                    TimeSeriesArrays timeSeriesForTaskRun = timeSeriesContentForTaskRun.getObject0();
                    // A task run without time series is skipped and not counted.
                    if (timeSeriesForTaskRun.isEmpty())
                    {
                        continue;
                    }
                    // The view uses the descriptor returned alongside the time series, so the data
                    // is written under that activity.
                    TimeSeriesView timeSeriesView = environment.getDataStore().createTimeSeriesView(
                            timeSeriesContentForTaskRun.getObject1(), environment.getRegionConfig(),
                            environment.getSystemTime());
                    timeSeriesView.setAllowDummyModuleRuns(true);
                    timeSeriesView.write(timeSeriesForTaskRun);
                    //reduce logging to an user friendly minimum
                    Set parameterIds = new HashSet<>();
                    for (int i = 0; i < timeSeriesForTaskRun.size(); i++)
                    {
                        // The set keeps each parameter once. Example: three series with parameters
                        // A, A and B log a count of 3 and the set of A and B.
                        parameterIds.add(timeSeriesForTaskRun.get(i).getHeader().getParameterId());
                    }
                    log.info("Importing %s time series with the following parameters: %s",
                            timeSeriesForTaskRun.size(), parameterIds);
                }
                catch (DataStoreException e)
                {
                    // A failed write is only logged. The record does not count toward the imported
                    // total.
                    log.error(e);
                    continue;
                }
                counter++;
            }
        }
        log.info(String.format("Imported %s time series sets", counter));
    }

    /**
     * Copies the root config global.properties into the temp region home under the same file name;
     * on any exception it logs the message and returns false, which stops the caller before
     * launching.
     */
    private static boolean copyGlobalPropertiesToTempRegionHome(File tempRegionHome)
    {
        try
        {
            File globalProperties = FewsInstance.getRootConfigFile("global.properties");
            FileUtils.copy(globalProperties, new File(tempRegionHome, globalProperties.getName()));
            return true;
        }
        catch (Exception e)
        {
            log.error(e.getMessage());
            return false;
        }
    }

    /**
     * Each URL ending in .zip gets its own temporary region home and its own new instance; other
     * URLs are ignored. The archive is read from the download folder at the path of the URL
     * relative to the catalogue URL and unzipped into the given subfolder.
     */
    private void unzipToTempRegionHomeAndLaunchNewInstance(URL[] urls, MetaDataType metaDataType, File dataManagerFolder,
        String unzipDirectory, String startupText)
        throws Exception
    {
        assert urls != null;
        File tempRegionHomeDirectory = new File(dataManagerFolder, "tempRegionHomes");
        FileUtils.ensureDirExists(tempRegionHomeDirectory);

        for (URL url : urls)
        {
            String fileName = url.getPath();
            if (fileName.endsWith(".zip"))
            {
                // createTempFile only reserves a unique name; the file is deleted at once so the
                // same path can be created as a directory next.
                File tempRegionHome = File.createTempFile("fews", ".tmp", tempRegionHomeDirectory);
                FileUtils.delete(tempRegionHome);
                File newUnzipDirectory = FileUtils.ensureDirExists(tempRegionHome, unzipDirectory);
                URL catalogueURL = new URL(downloadModule.getCatalogueURL());
                String relativeURL = ArchiveUtil.getRelativeURL(url, catalogueURL);
                assert relativeURL != null;
                ZipUtils.unzipFiles(new File(dataManagerFolder, relativeURL), newUnzipDirectory);
                // Returning here also skips any remaining zip URLs.
                if (!copyGlobalPropertiesToTempRegionHome(tempRegionHome)) return;
                launchNewInstance(tempRegionHome, startupText);
            }
        }
    }

    /**
     * Builds the startup key-value settings, copies the running patch jar into the temp region
     * home and, in release mode only, starts the executable of the loaded base build with that
     * region home, patch, JVM options, splash file and settings.
     */
    private void launchNewInstance(File tempRegionHome, String startupText) throws Exception
    {
        // LinkedHashMap keeps the settings in insertion order when BaseBuildUtils.getArguments
        // receives them.
        Map<String, String> keyValueMap = new LinkedHashMap<>();
        CollectionUtils.extend(keyValueMap, "titlePostFix", startupText);
        CollectionUtils.extend(keyValueMap, "database.upgrade.disabled", "true");
        // The locale provider setting is added on Windows only.
        if (SystemUtils.IS_MS_WINDOWS)
        {
            CollectionUtils.extend(keyValueMap, "java.locale.providers", "SPI,JRE");
        }
        CollectionUtils.extend(keyValueMap, "autoRollingBarrel", "false");
        CollectionUtils.extend(keyValueMap, "allPermissions", "true");
        CollectionUtils.extend(keyValueMap, "deleteRegionHomeOnExit", "true");

        File actualPatch = SystemUtils.getPatchJar();
        assert actualPatch != null;
        // The patch is copied before the release-mode check, so it lands in the temp region home
        // even when the launch is refused.
        File copiedPatch = new File(tempRegionHome, "patch.jar");
        FileUtils.copy(actualPatch, copiedPatch);

        if (!SystemUtils.isReleaseMode(Application.class))
        {
            // A new instance can only be started in release mode
            JOptionPane.showMessageDialog(this, "Dear developer, it is not possible to start a new instance from the IDE, please test the bin.zip");
            return;
        }

        File loadedBinDir = BaseBuildUtils.getLoadedBinDir();
        log.info("Start %s with patch %s and base build %s %s", tempRegionHome, SystemUtils.getManifest(copiedPatch),
                loadedBinDir, BaseBuildUtils.getBaseBuildManifest(loadedBinDir));
        File exe = BaseBuildUtils.getFewsExecutable(loadedBinDir, BaseBuildUtils.isDelftFewsConsoleExeUsed(), true);
        // The chosen executable is recorded in the temp region home before it is started.
        BaseBuildUtils.writeExeUsedByRegionHomeFile(exe, tempRegionHome);
        File splashFile = getSplashFile(tempRegionHome);
        SystemUtils.exec(exe,
            Clasz.strings.join(
                BaseBuildUtils.getArguments(loadedBinDir, exe, "region.home", tempRegionHome, copiedPatch, null, null,
                    FEWS.class, RootConfigUtils.getJvmOptions(FewsInstance.getRegionDir()), splashFile,
                    keyValueMap), null),
            getEnvp(loadedBinDir), FileUtils.ensureDirExists(new File(tempRegionHome, "temp/session")),
            LogUtils.getRootLevel() == Level.DEBUG, false, false);
    }

    /**
     * Takes a file in the region home root whose name ends with splash.jpg in any case, for
     * example MySplash.JPG; listFiles has no defined order, so with several matches any one may
     * win. With no match, or when listing fails and returns null, the base build splash is used.
     */
    private static File getSplashFile(File regionHome)
    {
        File[] splashFiles = regionHome.listFiles((dir, name) -> TextUtils.endsWithIgnoreCase(name, "splash.jpg"));
        if (splashFiles != null && splashFiles.length > 0) return splashFiles[0];
        return new File(BaseBuildUtils.getBootBinDir(), "fews-splash.jpg");
    }

    /**
     * Only on Linux and only when LD_LIBRARY_PATH is set and does not already start with the
     * native library directory, one entry is built with that directory in front. Example:
     * directory N and current value P give LD_LIBRARY_PATH=N:P; every other case returns an empty
     * array.
     */
    private static String[] getEnvp(File baseBuild)
    {
        if (!SystemUtils.IS_LINUX) return Clasz.strings.emptyArray();
        String ldLibraryPath = SystemUtils.getenv("LD_LIBRARY_PATH");
        if (ldLibraryPath == null) return Clasz.strings.emptyArray();
        if (ldLibraryPath.startsWith(BaseBuildUtils.getNativeLibraryDir(baseBuild).getPath()))
        {
            return Clasz.strings.emptyArray();
        }
        return new String[]{"LD_LIBRARY_PATH=" + BaseBuildUtils.getNativeLibraryDir(baseBuild) + ":" + ldLibraryPath};
    }

    /**
     * gets the dataSetRecord for the indexes based on the current filter index
     */
    private DataSetRecord[] getDataSetRecords(final int[] selectedRows)
    {
        DataSetRecord[] records = new DataSetRecord[selectedRows.length];
        int index = 0;
        for (int selectedRow : selectedRows)
        {
            int modelIndex = tablePlus.convertRowIndexToModel(selectedRow);
            records[index++] = dataModel.getRecord(modelIndex);
        }
        return records;
    }

    /**
     * Runs on the search thread. Checks the time window, maps the placeholder "none" entries to no
     * area and an empty source set, queries the catalogue, keeps only the chosen simulated sub
     * types for the simulated base type, converts the hits to table records and flags the result
     * for the timer.
     */
    private void search()
    {
        // Example: a start one hour after the end shows an error dialog and leaves the current
        // results unchanged.
        if (startTimeChooser.getDate().getTime() > endTimeChooser.getDate().getTime())
        {
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(),
                "Start time must be before or equal to the end time!", "Data search panel", JOptionPane.ERROR_MESSAGE);
            return;
        }

        Area selectedArea = (Area)areaComboBox.getSelectedItem();
        Source selectedSource = (Source)sourceIdComboBox.getSelectedItem();

        // The "none" ids come from the placeholder entries inserted at index 0 of the area and
        // source boxes.
        final String areaId = selectedArea == null || selectedArea.getAreaId().equals("none") ? null : selectedArea.getAreaId();
        final Set<String> sourceIds;
        if (selectedSource == null || selectedSource.getSourceId().equals("none"))
        {
            sourceIds = new HashSet<>();
        }
        else
        {
            sourceIds = selectedSource.getSearchSourceIds();
        }
        ArchiveDataSetType datasetType = (ArchiveDataSetType)dataSetComboBox.getSelectedItem();
        if (datasetType == null)
        {
            // An empty list is published so the table is cleared.
            list = new ArrayList<>(0);
            guiDirty.set(true);
            return;
        }
        else if (datasetType.isSimulatedBaseType() && (selectedSimulatedSubTypes.isEmpty()))
        {
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(),
                "Please select first the required simulated data types",
                "Data search panel", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        log.info("Start searching for datasets of type:" + datasetType);

        List<MetaDataRecord> searchResult = catalogue.searchForMetaData(areaId,
            datasetType.getMetaDataType(),
            startTimeChooser.getDate().getTime(),
            endTimeChooser.getDate().getTime() + 0L,
            sourceIds);

        // The warning appears only when the count is exactly 10000; the results are still shown.
        if (searchResult.size() == 10000)
        {
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), Messages.get("DataSet.maximumQuerySize"),
                "Data search panel", JOptionPane.WARNING_MESSAGE);
        }

        if (datasetType.isSimulatedBaseType())
        {
            ArchiveDataSetsTypes selectedSimulatedDataSet = getSelectedSimulatedDataSet();
            // Filtering happens after the query, so the warning above uses the unfiltered count
            // while the log below reports the filtered one.
            searchResult = ArchiveModuleUtils.filterForSimulatedTypes(selectedSimulatedDataSet, searchResult);
        }

        list = convertToDataSetRecords(datasetType, searchResult);

        log.info("Finished searching. In total there were " + searchResult.size() + " data sets found");
        guiDirty.set(true);
    }

    /**
     * Wraps each metadata record in the table record class for the selected type; the five
     * simulated-family types all become SimulatedDataSetTableRecord, and a type with no case gives
     * an empty list. A record of another class fails the cast with a ClassCastException, which
     * searchRunnable catches and logs.
     */
    private static ArrayList<DataSetRecord> convertToDataSetRecords(final ArchiveDataSetType datasetType,
        final List<MetaDataRecord> searchResult)
    {
        ArrayList<DataSetRecord> dataSetRecords = new ArrayList<>();
        switch (datasetType.getMetaDataType())
        {
            case forecasterNotes:
            {
                dataSetRecords.addAll(
                    searchResult.stream()
                        .map(record -> new MessagesDataSetTableRecord((MessagesMetaDataRecord)record))
                        .collect(toList())
                );
                return dataSetRecords;
            }

            case log_messages:
            {
                dataSetRecords.addAll(
                    searchResult.stream()
                        .map(record -> new LogMessagesDataSetTableRecord((LogFileMetaDataRecord)record))
                        .collect(toList())
                );
                return dataSetRecords;
            }
            case ratingcurves:
            {
                dataSetRecords.addAll(
                    searchResult.stream()
                        .map(record -> new RatingCurvesDataSetTableRecord((RatingCurvesMetaDataRecord)record))
                        .collect(toList())
                );
                return dataSetRecords;
            }
            case observed:
            {
                dataSetRecords.addAll(
                    searchResult.stream()
                        .map(record -> new ObservedDataSetTableRecord((ObservedMetaDataRecord)record))
                        .collect(toList())
                );
                return dataSetRecords;
            }
            case simulated:
            case reports:
            case modifiers:
            case simulated_time_series:
            case states:
            {
                dataSetRecords.addAll(
                    searchResult.stream()
                        .map(record -> new SimulatedDataSetTableRecord((SimulatedMetaDataRecord)record))
                        .collect(toList())
                );
                return dataSetRecords;
            }
            case externalForecast:
            {
                dataSetRecords.addAll(
                    searchResult.stream()
                        .map(record -> new ExternalForecastDataSetTableRecord((ExternalForecastMetaDataRecord)record))
                        .collect(toList())
                );
                return dataSetRecords;
            }
            case config:
            {
                dataSetRecords.addAll(
                    searchResult.stream()
                        .map(record -> new ConfigDataSetTableRecord((ConfigMetaDataRecord)record))
                        .collect(toList())
                );
                return dataSetRecords;
            }
            case snapshot:
            {
                dataSetRecords.addAll(
                    searchResult.stream()
                        .map(record -> new SnapShotDataSetTableRecord((SnapShotMetaDataRecord)record))
                        .collect(toList())
                );
                return dataSetRecords;
            }
            case products:
            {
                dataSetRecords.addAll(
                    searchResult.stream()
                        .map(record -> new ProductsDataSetTableRecord((ProductsMetaDataRecord)record))
                        .collect(toList())
                );
                return dataSetRecords;
            }
        }
        return dataSetRecords;
    }

    /**
     * Builds the whole panel and starts the table timer; the worker threads are not started here,
     * so the caller must call startThreads afterwards.
     */
    public DataSetsSearchSelectionPanel(final ArchiveServer catalogue, final DownloadModule downloadModule,
        final FewsEnvironment environment, ArchiveModulePanelConfig config, boolean isArchiveDatabaseAvailable)
    {
        this.fileServerUrl = environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive().getFileServerURL();
        this.catalogue = catalogue;
        this.downloadModule = downloadModule;
        this.environment = environment;
        this.workflowDescriptor = config.getArchiveImportWorkflow();
        this.configuredSources = this.catalogue.getArchiveConfig().getSources();
        this.dataTypeInfos = this.catalogue.getArchiveConfig().getDataTypeInfos();
        this.isArchiveDatabaseAvailable = isArchiveDatabaseAvailable;

        final FastDateFormat dateFormat = environment.getDateFormat();
        final long currentTime = environment.getSystemTime();
        this.archiveDataSetsTypes = ArchiveDataSetsTypes.createFromMetaDataTypes();

        // The plain download button is disabled when config asks for it and the session type is
        // not SO.
        this.disableDownloadButtonAlways = config.isDisableDownloadButtonsAtOperatorClient() &&
            environment.getSession().getType() != SystemActivityType.SO;
        // Without an import workflow the download-and-import button stays disabled for every type.
        this.disableDownloadAndImportButtonAlways = workflowDescriptor == WorkflowDescriptor.NONE;

        // initLayout must run before the selection below, because the data set listener touches
        // the toolbar button, table and start label it creates.
        initLayout(catalogue, config, dateFormat, currentTime, archiveDataSetsTypes);

        if (dataSetComboBox.getItemCount() > 0)
        {
            dataSetComboBox.setSelectedIndex(0);
        }

        // Started last, once dataModel and list exist for it to read.
        timer.start();
    }

    /**
     * Lays out the search controls with SpringLayout, builds the toolbar and table, and combines
     * them in a vertical split pane.
     */
    private void initLayout(ArchiveServer catalogue, ArchiveModulePanelConfig config, FastDateFormat dateFormat,
        long currentTime, ArchiveDataSetsTypes dataSetsTypes)
    {
        SpringLayout layout = new SpringLayout();
        JPanel searchPanel = new JPanel();
        searchPanel.setLayout(layout);

        final String startLabelText = Messages.get("DataSet.CreationTime");
        final String searchFromText = Messages.get("DataSet.searchFrom");
        startTimeLabel = new JLabel(startLabelText + " " + searchFromText);
        // Fixing the label to the widest possible text keeps the choosers anchored to its east
        // edge in place when dataSetActionListener changes the text.
        setLabelSize(startTimeLabel, getLargestStartTimeLabelText());

        final JLabel areaLabel = MnemonicUtils.createLabel(Messages.get("Global.Area"));
        final JLabel dataSetLabel = MnemonicUtils.createLabel(Messages.get("Global.DataSets"));
        final JLabel sourceIdLabel = MnemonicUtils.createLabel(Messages.get("Global.SourceId"));

        Areas dbAreas = createAreaComboBox(catalogue);

        initSelectSimulatedContextMenu(dataSetsTypes);

        ArchiveDataSetType[] filteredArchiveDataSetTypes = getArchiveDataSetTypes(config, dataSetsTypes);

        // Without data type infos the source box is filled once with every configured source
        // behind a "none" entry and starts disabled; otherwise it starts empty and is filled per
        // type.
        if (dataTypeInfos == DataTypeInfos.NONE)
        {
            DefaultComboBoxModel<Source> sourceIdComboBoxModel = new DefaultComboBoxModel<>(
                configuredSources.toArray());
            sourceIdComboBoxModel.insertElementAt(
                new Source("none", Messages.get("Global.NoSourceSelected"), new HashSet<>()), 0);
            sourceIdComboBox = new JComboBox<>(sourceIdComboBoxModel);
            sourceIdComboBox.setSelectedIndex(0);
            sourceIdComboBox.setEnabled(false);
        }
        else
        {
            sourceIdComboBox = new JComboBox<>();
        }

        dataSetComboBox = new JComboBox<>(filteredArchiveDataSetTypes);
        // The listener is attached after the combo box is built, so its initial selection does not
        // call it before the other components exist.
        dataSetComboBox.addActionListener(this::dataSetActionListener);

        FewsSpinnerDateEditor endTimeSpinnerEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.FIFTEEN_MINUTES), dateFormat);
        endTimeChooser = new JDateChooser(null, null, dateFormat.toPattern(), endTimeSpinnerEditor);
        // The window ends at the environment's system time and starts ten times the maximum DAY
        // step earlier.
        endTimeChooser.setDate(new Date(currentTime));

        addCatchmentLabel(layout, searchPanel, areaLabel);
        addCatchmentComboBox(layout, searchPanel, areaLabel);
        addStartTimeLabel(layout, searchPanel);

        FewsSpinnerDateEditor startTimeSpinnerEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.FIFTEEN_MINUTES), dateFormat);
        startTimeChooser = new JDateChooser(null, null, dateFormat.toPattern(), startTimeSpinnerEditor);
        startTimeChooser.setDate(new Date(currentTime - SimpleEquidistantTimeStep.DAY.getMaximumStepMillis() * 10));

        // The start chooser sits 5 px right of the start label and is 180 px wide, its east edge
        // set from its own west edge.
        layout.putConstraint(SpringLayout.WEST, startTimeChooser, 5, SpringLayout.EAST, startTimeLabel);
        layout.putConstraint(SpringLayout.EAST, startTimeChooser, 180, SpringLayout.WEST, startTimeChooser);
        layout.putConstraint(SpringLayout.NORTH, startTimeChooser, 5, SpringLayout.NORTH, this);
        searchPanel.add(startTimeChooser);

        addEndTimeChooser(layout, searchPanel);
        addDataSetLabel(layout, searchPanel, dataSetLabel);
        addDataSetComboBox(layout, searchPanel, dataSetLabel);
        addSourcesLabel(layout, searchPanel, dataSetLabel, sourceIdLabel);
        addSourcesComboBox(layout, searchPanel, dataSetLabel, sourceIdLabel);
        addSelectSimulatedButton(layout, searchPanel);

        selectSimulatedButton.setEnabled(isSimulatedDataSetSelected());
        selectSimulatedButton.addActionListener((this::selectSimulatedButtonActionListener));

        // This preferred size applies to the search area only; the divider location set in
        // createSplitPane decides how much of it shows.
        searchPanel.setPreferredSize(new Dimension(900, 350));
        searchPanel.setBorder(
            BorderFactory.createTitledBorder(Messages.get("DataSetSelectionPanel.title")));

        JToolBarPlus toolbarPlus = createToolBar();
        setLayout(new BorderLayout());

        final JScrollPane tableScrollPane = createTable(dateFormat, dbAreas, configuredSources);

        createSplitPane(searchPanel, toolbarPlus, tableScrollPane);

        // Selecting index 0 fires dataSetActionListener now that all controls exist, so the label,
        // source box and buttons match the first type.
        if (dataSetComboBox.getItemCount() > 0)
        {
            dataSetComboBox.setSelectedIndex(0);
        }
    }

    /**
     * Creates the context menu to select the simulated sub types.
     * Creates a list of all selected simulated sub types
     */
    private void initSelectSimulatedContextMenu(ArchiveDataSetsTypes dataSetsTypes)
    {
        selectSimulatedContextMenu.setTextPrefixedWithNumber(false);

        List<ArchiveDataSetType> simulatedSubTypes = dataSetsTypes.getSimulatedSubTypes();
        for (ArchiveDataSetType simulatedSubType : simulatedSubTypes)
        {
            selectSimulatedContextMenu.add(simulatedSubType.toString(), true, this::selectSimulatedActionListener);
            selectedSimulatedSubTypes.add(simulatedSubType);
        }
    }

    /**
     * Sets the label to the given dimension that is calculated as follow:
     * String width for the given text and the preferred height of the label.
     */
    private static void setLabelSize(final JLabel label, final String text)
    {
        // Minimum, maximum and preferred size are all set to the measured width, so the layout
        // cannot stretch or shrink the label, and trailing alignment keeps the text next to the
        // choosers.
        final int width = label.getFontMetrics(label.getFont()).stringWidth(text);
        final int height = (int)label.getPreferredSize().getHeight();
        Dimension dimension = new Dimension(width, height);
        label.setHorizontalAlignment(SwingConstants.TRAILING);
        label.setMinimumSize(dimension);
        label.setMaximumSize(dimension);
        label.setPreferredSize(dimension);
    }

    /**
     * Gets the longest text value for the start time label.
     * Based on this text the dimensions of the label are set, which forces a fixed size for the label.
     */
    private static String getLargestStartTimeLabelText()
    {
        String longestText = Messages.get("DataSet.CreationTime");
        if (Messages.get("DataSet.TimeSeries").length() > longestText.length())
        {
            longestText = Messages.get("DataSet.TimeSeries");
        }
        if (Messages.get("DataSet.TimeZero").length() > longestText.length())
        {
            longestText = Messages.get("DataSet.TimeZero");
        }
        if (Messages.get("DataSet.ExternalForecastTime").length() > longestText.length())
        {
            longestText = Messages.get("DataSet.ExternalForecastTime");
        }

        return longestText + " " + Messages.get("DataSet.searchFrom");
    }

    private void addSourcesComboBox(SpringLayout layout, JPanel searchPanel, JLabel dataSetLabel, JLabel sourceIdLabel)
    {
        // Placed right of the source label on the row below the data set label.
        layout.putConstraint(SpringLayout.WEST, sourceIdComboBox, 5, SpringLayout.EAST, sourceIdLabel);
        layout.putConstraint(SpringLayout.EAST, sourceIdComboBox, 0, SpringLayout.EAST, dataSetComboBox);
        layout.putConstraint(SpringLayout.EAST, sourceIdComboBox, 200, SpringLayout.WEST, sourceIdComboBox);
        layout.putConstraint(SpringLayout.NORTH, sourceIdComboBox, 10, SpringLayout.SOUTH, dataSetLabel);
        searchPanel.add(sourceIdComboBox);
    }

    private void addEndTimeChooser(SpringLayout layout, JPanel searchPanel)
    {
        // The end chooser sits below the start label and uses the same 5 px offset and 180 px
        // width as the start chooser, so both line up.
        layout.putConstraint(SpringLayout.WEST, endTimeChooser, 5, SpringLayout.EAST, startTimeLabel);
        layout.putConstraint(SpringLayout.EAST, endTimeChooser, 180, SpringLayout.WEST, endTimeChooser);
        layout.putConstraint(SpringLayout.NORTH, endTimeChooser, 10, SpringLayout.SOUTH, startTimeLabel);
        searchPanel.add(endTimeChooser);
    }

    private void addDataSetLabel(SpringLayout layout, JPanel searchPanel, JLabel dataSetLabel)
    {
        // The data set label and combo box continue the top row to the right of the start chooser.
        layout.putConstraint(SpringLayout.WEST, dataSetLabel, 5, SpringLayout.EAST, startTimeChooser);
        layout.putConstraint(SpringLayout.NORTH, dataSetLabel, 5, SpringLayout.NORTH, this);
        searchPanel.add(dataSetLabel);
    }

    private void addDataSetComboBox(SpringLayout layout, JPanel searchPanel, JLabel dataSetLabel)
    {
        layout.putConstraint(SpringLayout.WEST, dataSetComboBox, 5, SpringLayout.EAST, dataSetLabel);
        layout.putConstraint(SpringLayout.EAST, dataSetComboBox, 200, SpringLayout.WEST, dataSetComboBox);
        layout.putConstraint(SpringLayout.NORTH, dataSetComboBox, 5, SpringLayout.NORTH, this);
        searchPanel.add(dataSetComboBox);
    }

    private static void addSourcesLabel(SpringLayout layout, JPanel searchPanel, JLabel dataSetLabel, JLabel sourceIdLabel)
    {
        // The source label is right-aligned with the data set label, one row lower.
        layout.putConstraint(SpringLayout.EAST, sourceIdLabel, 0, SpringLayout.EAST, dataSetLabel);
        layout.putConstraint(SpringLayout.NORTH, sourceIdLabel, 10, SpringLayout.SOUTH, dataSetLabel);
        searchPanel.add(sourceIdLabel);
    }

    private void addStartTimeLabel(SpringLayout layout, JPanel searchPanel)
    {
        // The start label follows the area box on the top row.
        layout.putConstraint(SpringLayout.WEST, startTimeLabel, 5, SpringLayout.EAST, areaComboBox);
        layout.putConstraint(SpringLayout.NORTH, startTimeLabel, 5, SpringLayout.NORTH, this);
        searchPanel.add(startTimeLabel);
    }

    private void addCatchmentComboBox(SpringLayout layout, JPanel searchPanel, JLabel catchmentLabel)
    {
        layout.putConstraint(SpringLayout.WEST, areaComboBox, 5, SpringLayout.EAST, catchmentLabel);
        layout.putConstraint(SpringLayout.NORTH, areaComboBox, 5, SpringLayout.NORTH, searchPanel);
        searchPanel.add(areaComboBox);
    }

    private void addSelectSimulatedButton(SpringLayout layout, JPanel searchPanel)
    {
        // The select button ends the top row, 10 px right of the data set box.
        layout.putConstraint(SpringLayout.WEST, selectSimulatedButton, 10, SpringLayout.EAST, dataSetComboBox);
        layout.putConstraint(SpringLayout.NORTH, selectSimulatedButton, 5, SpringLayout.NORTH, searchPanel);
        searchPanel.add(selectSimulatedButton);
    }

    private static void addCatchmentLabel(SpringLayout layout, JPanel searchPanel, JLabel catchmentLabel)
    {
        // The area label is the first item at the top-left corner of the search panel.
        layout.putConstraint(SpringLayout.WEST, catchmentLabel, 5, SpringLayout.WEST, searchPanel);
        layout.putConstraint(SpringLayout.NORTH, catchmentLabel, 5, SpringLayout.NORTH, searchPanel);
        searchPanel.add(catchmentLabel);
    }

    /**
     * The toolbar and search controls go in the top half and the table in the bottom half, with
     * the divider starting 100 px from the top.
     */
    private void createSplitPane(final JPanel searchPanel, final JToolBarPlus toolbarPlus,
        final JScrollPane tableScrollPane)
    {
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.add(tableScrollPane, JSplitPane.BOTTOM);

        JPanel addSplitPanel = new JPanel();
        addSplitPanel.setLayout(new BorderLayout());
        addSplitPanel.add(toolbarPlus, BorderLayout.WEST);
        addSplitPanel.add(searchPanel, BorderLayout.CENTER);

        splitPane.add(addSplitPanel, JSplitPane.TOP);
        this.add(splitPane, BorderLayout.CENTER);

        splitPane.setDividerLocation(100);
    }

    /**
     * The shared filter is installed both as the sorter's row filter and in the renderers, so
     * hidden rows and cell display follow the same state. The first toggle sorts column 0
     * ascending; column 0 gets a computed width and column 7 is capped at 100 px.
     */
    private JScrollPane createTable(final FastDateFormat dateFormat, final Areas areas, final Sources sources)
    {
        tablePlus = new JTablePlus();

        dataModel = new ArchiveDataSetsTableModel(areas, sources);
        TableRowSorter<ArchiveDataSetsTableModel> tableRowSorter = new TableRowSorter<>(dataModel);
        tablePlus.setRowSorter(tableRowSorter);

        tablePlus.setDefaultRenderer(Object.class, new DateCellRenderer(dateFormat, dataSetTableFilter));
        tablePlus.setDefaultRenderer(java.util.Date.class, new DateCellRenderer(dateFormat, dataSetTableFilter));
        tableRowSorter.setRowFilter(dataSetTableFilter);
        tablePlus.setModel(dataModel);
        tablePlus.getRowSorter().toggleSortOrder(0);

        JScrollPane tableScrollPane = new JScrollPane(tablePlus);
        TableColumnModel columnModel = tablePlus.getColumnModel();
        //Set first column width maximal single and multiple length of "DataSet".
        int firstColumnWidth = ArchiveModuleUtils.getFirstColumnMaxWidth(tablePlus.getFontMetrics(tablePlus.getFont()));
        columnModel.getColumn(0).setPreferredWidth(firstColumnWidth);
        columnModel.getColumn(7).setPreferredWidth(100);
        columnModel.getColumn(7).setMaxWidth(100);

        tablePlus.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent event)
            {
                int col = tablePlus.columnAtPoint(event.getPoint());
                if (col == -1) return;
                // The selected row is used rather than the row under the pointer; the first click
                // of a double click has already selected it.
                int row = tablePlus.getSelectedRow();
                if (row == -1) return;
                row = tablePlus.convertRowIndexToModel(row);

                if (event.getClickCount() == 2)
                {
                    // Example: double clicking a cell in column 2 with value X toggles a filter on
                    // X for that column, hiding or restoring rows.
                    dataSetTableFilter.toggleValue(col, dataModel.getValueAt(row, col));
                    // The model is refreshed first so the row filter is applied before the filter
                    // record is updated, and refreshed again afterwards.
                    dataModel.fireTableDataChanged();
                    addFilterRecord();
                    dataModel.fireTableDataChanged();
                }
            }
        });
        return tableScrollPane;
    }

    /**
     * Adds the search, download-and-import and download buttons; the two download buttons share
     * listener fields with setEnabled, which uses the listener to find the button.
     */
    private JToolBarPlus createToolBar()
    {
        final JToolBarPlus tb = new JToolBarPlus();

        tb.setIconResource(ArchiveModulePanel.class, "icons");

        ActionListener searchActionListener = e ->
        {
            // Interrupting first wakes the search thread from its sleep; it then finds the flag
            // raised below on its next pass.
            ThreadUtils.interrupt(searchThread);
            ArchiveDataSetType dataSetsType = (ArchiveDataSetType)dataSetComboBox.getSelectedItem();
            if (dataSetsType == ArchiveDataSetType.NONE)
            {
                return;
            }
            // The filter learns the type before the search runs so filtering and rendering match
            // the new results.
            dataSetTableFilter.setArchiveDataSetType(dataSetsType);
            startSearchData.set(true);
        };
        tb.add("search.png", Messages.get("ToolTip.searchDataSets"), null, searchActionListener);
        downloadAndImportButton = tb.add("download_and_run.png", Messages.get("ToolTip.downloadAndImport"), null, downloadAndImportActionListener);
        tb.add("download.png", Messages.get("ToolTip.downloadData"), null, downloadActionListener);

        // The download-and-import button is later re-enabled or disabled per type by
        // dataSetActionListener and selectSimulatedActionListener, both still honouring the config
        // flag.
        tb.setEnabled(downloadAndImportActionListener, !disableDownloadAndImportButtonAlways);
        tb.setEnabled(downloadActionListener, !disableDownloadButtonAlways);

        return tb;
    }

    /**
     * Adds source information to the combobox
     *
     * @param archiveDataSetType type
     */
    private void updateSourceComboBox(final ArchiveDataSetType archiveDataSetType)
    {
        // The new list starts with the "none" entry selected and the box disabled;
        // dataSetActionListener then enables it for the types that take a source.
        sourceIdComboBox.removeAllItems();
        Source[] sourceArray = dataTypeInfos.createSourcesForDataType(archiveDataSetType.getMetaDataType(), configuredSources);
        DefaultComboBoxModel<Source> model = new DefaultComboBoxModel<>(sourceArray);
        model.insertElementAt(new Source("none", Messages.get("Global.NoSourceSelected"), new HashSet<>()), 0);
        sourceIdComboBox.setModel(model);
        sourceIdComboBox.setSelectedIndex(0);
        sourceIdComboBox.setEnabled(false);
    }

    private void clearSourceComboBox()
    {
        sourceIdComboBox.removeAllItems();
        sourceIdComboBox.setEnabled(false);
    }

    /**
     * Adds a "none" area at index 0 and selects it, which search treats as no area filter. The
     * returned Areas is passed to the table model.
     */
    private Areas createAreaComboBox(ArchiveServer catalogue)
    {
        Areas areas = catalogue.getArchiveConfig().getAreas();
        Area[] areaArray = areas.toArray();
        DefaultComboBoxModel<Area> catchmentComboBoxModel = new DefaultComboBoxModel<>(areaArray);
        areaComboBox = new JComboBox<>(catchmentComboBoxModel);

        String noAreaSelectedText = Messages.get("Global.NoAreaSelected");
        Area defaultCatchment = new Area("none", noAreaSelectedText);
        areaComboBox = new JComboBox<>(catchmentComboBoxModel);
        catchmentComboBoxModel.insertElementAt(defaultCatchment, 0);
        areaComboBox.setSelectedIndex(0);
        return areas;
    }

    /**
     * Must be called exactly once after construction; starting a thread twice throws
     * IllegalThreadStateException, and until it is called button requests only raise flags.
     */
    public void startThreads()
    {
        downloadThread.start();
        searchThread.start();
    }

    /**
     * A null search type list from config keeps every base type. Otherwise a base type stays when
     * its metadata type name with underscores turned into spaces is listed, e.g.
     * simulated_time_series must appear as simulated time series. The base type order is kept.
     */
    private static ArchiveDataSetType[] getArchiveDataSetTypes(ArchiveModulePanelConfig config,
        ArchiveDataSetsTypes dataTypeComboBoxModel)
    {
        ArchiveDataSetType[] baseTypes = dataTypeComboBoxModel.getBaseTypes();
        String[] searchDataTypes = config.getSearchDataTypes();
        ArchiveDataSetType[] filteredArchiveDataSetTypes = baseTypes;
        if (searchDataTypes != null)
        {
            List<ArchiveDataSetType> filteredArchiveDataSetTypesList = new ArrayList<>();
            for (ArchiveDataSetType baseType : baseTypes)
            {
                String typeName = baseType.getMetaDataType().toString().replace("_", " ");
                if (StringArrayUtils.contains(searchDataTypes, typeName))
                {
                    filteredArchiveDataSetTypesList.add(baseType);
                }
            }
            filteredArchiveDataSetTypes = ArchiveDataSetType.clasz.newArrayFrom(filteredArchiveDataSetTypesList);
        }
        return filteredArchiveDataSetTypes;
    }

    /**
     * Example: log_messages is never importable; on an OC client only observed, simulated and
     * externalForecast pass, so snapshot is refused there but allowed elsewhere; simulated further
     * depends on the chosen sub types.
     */
    private boolean isImportDataTypePossible(MetaDataType metaDataType, boolean isOC)
    {
        if (metaDataType == MetaDataType.log_messages)
        {
            return false;
        }
        if (isOC && (metaDataType != MetaDataType.observed && metaDataType != MetaDataType.simulated && metaDataType !=
            MetaDataType.externalForecast))
        {
            return false;
        }
        if (metaDataType == MetaDataType.simulated)
        {
            return isImportSimulatedDataTypePossible();
        }
        return true;
    }

    private boolean isImportSimulatedDataTypePossible()
    {
        // Importable only when simulated_time_series or states is among the ticked sub types.
        // Example: only reports ticked gives false.
        ArchiveDataSetsTypes simulatedDataSets = getSelectedSimulatedDataSet();
        if (simulatedDataSets.contains(MetaDataType.simulated_time_series))
        {
            return true;
        }
        return simulatedDataSets.contains(MetaDataType.states);
    }

    private boolean isSimulatedDataSetSelected()
    {
        ArchiveDataSetType selectedDataSet = (ArchiveDataSetType)dataSetComboBox.getSelectedItem();
        return selectedDataSet != null && selectedDataSet.isSimulatedBaseType();
    }

    private ArchiveDataSetsTypes getSelectedSimulatedDataSet()
    {
        // An empty selection maps to NONE rather than an empty set built from the selection.
        if (selectedSimulatedSubTypes.isEmpty())
        {
            return ArchiveDataSetsTypes.NONE;
        }
        return ArchiveDataSetsTypes.createFromSet(selectedSimulatedSubTypes);
    }

    private void selectSimulatedButtonActionListener(ActionEvent event)
    {
        // Opens the menu just below the button, one pixel under its bottom edge.
        selectSimulatedContextMenu.show(selectSimulatedButton,
            0,
            1 + selectSimulatedButton.getHeight());
    }

    /**
     * The action command is the item text, that is the sub type's toString, which getByName
     * resolves back to the type. Each click toggles that sub type, and the download-and-import
     * button is then recomputed from the sub types and config flag only.
     */
    private void selectSimulatedActionListener(ActionEvent actionEvent)
    {
        ArchiveDataSetType item = archiveDataSetsTypes.getByName(actionEvent.getActionCommand());
        assert item != null;
        if (selectedSimulatedSubTypes.contains(item))
        {
            selectedSimulatedSubTypes.remove(item);
        }
        else
        {
            selectedSimulatedSubTypes.add(item);
        }

        downloadAndImportButton.setEnabled(isImportSimulatedDataTypePossible() &&
            !disableDownloadAndImportButtonAlways);
    }
}

/*
 * Shows the flood-period events stored in an archive server as a sortable, filterable Swing table,
 * and imports forecast pairings from the attachments of the selected events. The
 * FloodPeriodSelection setters only raise a dirty flag. A background thread polls that flag every
 * 200 ms and then rebuilds the event list: it downloads and loads the archive events, reads those
 * of the configured event type, wraps each one in a FloodPeriodEvent and passes the list to the
 * table model on the Swing event thread. The constructor sets up the archive before the table and
 * starts the poll thread last, and dispose stops that thread and removes the temporary attachment
 * folder.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodevent;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.archive.catalogue.DownloadModule;
import nl.ixvodex.archive.config.ArchiveConfig;
import nl.ixvodex.archive.config.ArchiveEventType;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.fews.castor.FloodPeriodsModuleComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.FloodPeriodSelection;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.VerificationAnalysisDisplay;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.importer.ForecastPairingParser;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.importer.ImportForecastPairings;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.runs.FloodPeriod;
import nl.ixvodex.fews.system.plugin.floodperiods.FloodPeriodsModule;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.TempDirFactory;
import nl.ixvodex.util.swing.JPopupMenuPlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class FloodPeriodEventTablePanel extends JPanel implements FloodPeriodSelection {

    /**
     * Archive event type used to select which archive events are read into the table.
     */
    private final ArchiveEventType floodEventArchiveEventType;
    private final VerificationAnalysisDisplay verificationAnalysisDisplay;
    /**
     * Download target for attachments; created in initOpenArchive and deleted in the background by
     * dispose.
     */
    private File attachmentsTempFolder = null;
    private List<FloodPeriod> selectedFloodPeriods;
    private List<FloodPeriod> floodPeriods;


    /**
     * Both stay null when the archive server lookup throws IOException; downloadModule also stays
     * null when the archive has no config.
     */
    private ArchiveServer openArchive = null;
    private DownloadModule downloadModule = null;
    private FloodPeriodEventTableModel tableModel = null;
    private final JTable table;
    private FloodPeriodEventTableRowFilter filter=null;
    private FloodPeriodEventTableCellRenderer tableCellRenderer;
    private FewsEnvironment environment=null;
    /**
     * Volatile so the poll thread sees the false written by dispose and leaves its loop.
     */
    private volatile boolean alive=true;
    /**
     * Set by the selection setters and consumed by the poll thread with getAndSet(false), so
     * several changes within one 200 ms tick cause a single reload.
     */
    private AtomicBoolean floodPeriodListDirty = new AtomicBoolean(false);
    private boolean disableEvent;
    private static final Logger log = LogManager.getLogger();
    private ConfigFile floodPeriodModuleConfigFile = null;
    private List<TimeSeriesSets> timeSeriesSets = new ArrayList<>();
    /**
     * When null or empty, events are downloaded and read without an area id instead of once per
     * area.
     */
    private List<String> areaIds;

    /**
     * Created with the field initialisers but only started at the end of the constructor, after
     * the table exists.
     */
    private final Thread resultSetDirtyFloodPeriodEventDisplayThread = ThreadUtils.newThread(this::resultSetDirtyFloodPeriodEventDisplayThreadRunnable, "_FloodPeriodEventPanel.resultSetDirtyFloodPeriodEventDisplayThread");

    private void resultSetDirtyFloodPeriodEventDisplayThreadRunnable() {
        while(alive) {
            try {
                ThreadUtils.sleep(200L);
                // Example: setAreaIds and setFloodPeriods called within the same tick set the flag
                // twice, but only the first check returns true, so updateResultSet runs once.
                if(floodPeriodListDirty.getAndSet(false))
                    updateResultSet();
            } catch(Interruption interruption) {
                // An interruption while the panel is still alive is ignored and polling continues;
                // after dispose it ends the thread.
                if(!alive)
                    return;
            } catch(Exception e) {
                // Any other failure, including from an archive that was never connected, is logged
                // and the loop keeps running, so the next dirty flag retries.
                log.error("An error occurred when trying to update the flood periods table %s", e);
            }
        }
    }

    /**
     * Events must be downloaded, then loaded, then read from the archive, so the reads see what
     * this refresh fetched.
     */
    private void updateResultSet() throws Exception {
        List<FloodPeriodEvent> eventList = new ArrayList<>();
        if (areaIds!=null && !areaIds.isEmpty()){
            for(String id : areaIds) {
                openArchive.downloadEvents(id);
            }
        } else{
            openArchive.downloadEvents();
        }
        openArchive.loadEvents();

        if (areaIds!=null && !areaIds.isEmpty()){
            for(String id : areaIds) {
               readEventsFromArchiveByAreaId(eventList, id);
            }
        } else{
            readEventsFromArchiveByAreaId(eventList,null);
        }
        // The list is built on the poll thread and then handed to the model as one batch.
        setFloodPeriodEvents(eventList);
    }

    private void readEventsFromArchiveByAreaId(List<FloodPeriodEvent> eventList, String areaId) {
        // Long.MIN_VALUE to Long.MAX_VALUE puts no time bound on the query, so every event of the
        // configured type for the area is returned.
        Event[] events = openArchive.readEvents(null, null, areaId, floodEventArchiveEventType, Long.MIN_VALUE, Long.MAX_VALUE, false);
        FloodPeriodEvent floodPeriodEvent;
        for(int e = 0; e < events.length; e++) {
            Event event = events[e];
            // The archive event stays wrapped in the row object so importAttachments can later
            // download its attachments through getEvent.
            floodPeriodEvent = new FloodPeriodEvent(event);
            floodPeriodEvent.setName(event.getName());
            floodPeriodEvent.setDescription(event.getDescription());
            // Archive start and end times are epoch milliseconds, turned into Date values for the
            // date columns.
            floodPeriodEvent.setStart(new Date(event.getStartTime()));
            floodPeriodEvent.setEnd(new Date(event.getEndTime()));
            eventList.add(floodPeriodEvent);
        }
    }

    public FloodPeriodEventTablePanel(FewsEnvironment environment, ArchiveEventType floodEventArchiveEventType, ConfigFile floodPeriodModuleConfigFile, VerificationAnalysisDisplay verificationAnalysisDisplay) {
        this.environment = environment;
        this.verificationAnalysisDisplay = verificationAnalysisDisplay;
        this.floodEventArchiveEventType = floodEventArchiveEventType;
        this.floodPeriodModuleConfigFile = floodPeriodModuleConfigFile;
        // Archive errors are only logged here, so the panel still builds without a working
        // archive.
        initOpenArchive(environment);
        FloodPeriodsModuleComplexType floodPeriodsModuleConfig = null;
        try {
            // Unlike the archive setup, a failure to read or convert the flood-periods module
            // config aborts construction with a RuntimeException.
            floodPeriodsModuleConfig = (FloodPeriodsModuleComplexType) this.floodPeriodModuleConfigFile.unmarshal(FloodPeriodsModuleComplexType.class);
            timeSeriesSets = new ArrayList<>();
            // Fills timeSeriesSets from the forecasted part of the config; importAttachments later
            // passes the first entry to the pairing parser.
            FloodPeriodsModule.createTimeSeriesSets(floodPeriodsModuleConfig.getForecasted(), this.environment.getRegionConfig(), floodPeriodModuleConfigFile, timeSeriesSets);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Column order here fixes the model column indices that initTable uses to look up
        // preferred widths.
        FloodPeriodEventTableModel.Builder builderTableModel = new FloodPeriodEventTableModel.Builder(environment.getDataStore(), environment.getRegionConfig())
                .addColumn(FloodPeriodEventTableColumnType.NAME)
                .addColumn(FloodPeriodEventTableColumnType.DESCRIPTION)
                .addColumn(FloodPeriodEventTableColumnType.START)
                .addColumn(FloodPeriodEventTableColumnType.END);
        tableModel = new FloodPeriodEventTableModel(builderTableModel, environment.getDataStore());
        // One filter slot per model column, all empty, so initially every row is shown.
        filter = new FloodPeriodEventTableRowFilter(tableModel.getColumnCount());
        table = new JTable(tableModel);
        setLayout(new BorderLayout());
        JPopupMenuPlus menu = new JPopupMenuPlus();
        menu.setTextPrefixedWithNumber( false );
        menu.setInvoker( table );
        menu.registerAsContextMenu();
        JScrollPane scrollpane = new JScrollPane();
        scrollpane.setBorder(null);
        scrollpane.setAutoscrolls(true);
        scrollpane.getViewport().add(table);
        // The header is set on the scroll pane explicitly because the table is added to the
        // viewport directly.
        scrollpane.setColumnHeaderView(table.getTableHeader());
        add(scrollpane, BorderLayout.CENTER);

        initTable();
        resultSetDirtyFloodPeriodEventDisplayThread.start();
    }

    private void initOpenArchive(FewsEnvironment environment) {
        Archive archive = environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive();
        try {
            openArchive = ArchiveServer.getArchiveServer(archive.getElasticSearchURL(), archive.getBaseUrlServer());
        attachmentsTempFolder = TempDirFactory.createTempDir("import-pairing-table",null);
        ArchiveConfig archiveConfig = openArchive.getArchiveConfig();
        if (archiveConfig!=null) {
            // The download module gets only the archive's event types, the temp folder and the
            // archive server; every other argument is null.
            downloadModule = new DownloadModule(null, null, null, null, null, null, null, null, null,archiveConfig.getArchiveEventTypes(), attachmentsTempFolder, openArchive);
        }else{
            log.warn("Archive not connected correctly, unable to setup download module.");
        }
        } catch (IOException e) {
            log.warn("Archive server could not be found %s", e);
        }
    }

    private void setFloodPeriodEvents(final List<FloodPeriodEvent> floodPeriodEvents) {
        disableEvent = true;
        // The model change is posted to the Swing event thread because this method runs on the
        // poll thread.
        SwingUtilities.invokeLater(() -> tableModel.setFloodPeriodEvents(floodPeriodEvents));
        disableEvent = false;
    }

    private final ListSelectionListener selectionListener = event -> {
        if(event.getValueIsAdjusting())
            return;
        if(disableEvent)
            return;
        disableEvent = true;
        disableEvent = false;
    };

    private void initTable() {
        DataTipManager.get().register(table);
        // Users can select one contiguous block of rows, which getSelectedFloodEvents turns into
        // events.
        table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setShowGrid(true);
        // Typing while the table has focus starts an incremental search over its cells.
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        table.getSelectionModel().addListSelectionListener(selectionListener);
        tableCellRenderer = new FloodPeriodEventTableCellRenderer(table, filter, environment.getDateFormat(), environment);
        table.setDefaultRenderer(Object.class, tableCellRenderer);
        // One renderer serves both generic and Date columns and is given the row filter and the
        // environment's date format.
        table.setDefaultRenderer(java.util.Date.class, tableCellRenderer);
        TableColumnModel columnModel = table.getColumnModel();
        // Each column's preferred width comes from its FloodPeriodEventTableColumnType, matched by
        // model index.
        for(int i = 0; i < columnModel.getColumnCount(); i++) {
            int width = tableModel.getTableColumnType(i).getWidth();
            columnModel.getColumn(i).setPreferredWidth(width);
        }
        // Empty sort keys keep model order until the user clicks a header; the row filter is
        // attached to the same sorter.
        TableRowSorter sorter = new TableRowSorter(table.getModel());
        table.setRowSorter(sorter);
        sorter.setSortKeys(new ArrayList());
        sorter.sort();
        sorter.setRowFilter(filter);
    }

    @Override
    public void setSelectedFloodPeriods(List<FloodPeriod> selectedPeriods) {
        // Only raises the dirty flag; the poll thread reloads the events on its next tick.
        floodPeriodListDirty.set(true);
    }

    @Override
    public void setFloodPeriods(List<FloodPeriod> floodPeriods) {
        this.floodPeriods = floodPeriods;
        floodPeriodListDirty.set(true);
    }

    @Override
    public void setAreaIds(List<String> areaIds) {
        this.areaIds = areaIds;
        floodPeriodListDirty.set(true);
    }

    @Override
    public void dispose() {
        // alive must be false before the thread is stopped so the resulting Interruption ends the
        // run loop instead of being ignored.
        alive=false;
        ThreadUtils.stop(new Thread[]{resultSetDirtyFloodPeriodEventDisplayThread});
        if (attachmentsTempFolder!=null){
            TempDirFactory.deleteTempDirInBackground(attachmentsTempFolder);
        }
    }

    /**
     * Sorting and filtering change row positions, so view indices must be mapped; e.g. with the
     * table sorted descending, view row 0 may be model row 4.
     */
    private int[] convertRowIndicesViewToModel(int[] rowIndicesView) {
        int[] result = new int[rowIndicesView.length];
        for (int i=0; i<result.length; i++) {
            result[i] = table.convertRowIndexToModel(rowIndicesView[i]);
        }
        return result;
    }

    /**
     * Returns an empty list when nothing is selected; events come in view order.
     */
    public List<FloodPeriodEvent> getSelectedFloodEvents() {
        List<FloodPeriodEvent> selectedEvents=new ArrayList<>();
        if (table!=null){
            int[] selectedRows = this.convertRowIndicesViewToModel(table.getSelectedRows());
                for (int i=0;i<selectedRows.length;i++){
                    FloodPeriodEvent selectedFloodEvent = tableModel.getFloodPeriodEvent(selectedRows[i]);
                    selectedEvents.add(selectedFloodEvent);
                }
        }
        return selectedEvents;
    }

    public void downloadAndImportSelectedFloodEvents(){
        // The selection is captured before the work starts, so later selection changes do not
        // affect this import.
        final List<FloodPeriodEvent> selectedFloodEvents = getSelectedFloodEvents();
        final Thread importArchiveAttachmentThread = ThreadUtils.newThread("_FloodPeriodEventPanel.importArchiveAttachmentThread", () -> {
            try {
                importAttachments(selectedFloodEvents);
                // After all attachments are parsed, the display is told its flood period list
                // needs reloading.
                verificationAnalysisDisplay.setFloodPeriodListDirty();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        importArchiveAttachmentThread.run();
    }

    /**
     * For each event, downloads its attachments into the temp folder and parses every attachment
     * named as that area's pairing file; the first failure stops the loop and is thrown.
     */
    private void importAttachments(List<FloodPeriodEvent> floodPeriodEvents) throws Exception {
        for(FloodPeriodEvent floodPeriodEvent : floodPeriodEvents) {
            Event event = floodPeriodEvent.getEvent();
            Event[] events = new Event[1];
            events[0] = event;
            String eventAreaId = events[0].getAreaId();
            downloadModule.downloadAttachments(events);
            String[] attachments = events[0].getAttachments();
            // Example: area id "R1" gives "pairing_R1.xml"; endsWith also matches names carrying a
            // path or prefix before it.
            String pairingFileNameCV = "pairing_" + eventAreaId + ".xml";
            for (String att : attachments) {
                if (att.endsWith(pairingFileNameCV)){
                    // The file is resolved under a subfolder named after the area id, and pairings
                    // are parsed with GMT and the first forecasted time series set.
                    ImportForecastPairings.parse(new File(new File(attachmentsTempFolder,eventAreaId),att),new ForecastPairingParser(TimeZoneUtils.GMT,environment.getDataStore(), environment.getSession(), environment.getRegionConfig(), environment.getSystemTime(), timeSeriesSets.get(0)));
                }
            }
        }
    }

}

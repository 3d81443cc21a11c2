/*
 * Builds a Swing panel that searches archived events, shows them in a filterable, sortable table,
 * and hands selected events to background download, attachment and import work. UI actions never
 * do the slow work themselves: they set an AtomicBoolean request flag that one of four polling
 * worker threads clears with getAndSet(false) and acts on. The search thread stores its result in
 * a field and sets a flag, and a once-per-second Swing timer copies that result into the table
 * model on the event thread. The constructor builds the UI first and starts the threads and timer
 * last, and dispose() stops them by clearing the alive flag that every worker loop tests.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.searchevent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.archive.catalogue.DownloadModule;
import nl.ixvodex.archive.config.ArchiveEventType;
import nl.ixvodex.archive.config.ArchiveEventTypes;
import nl.ixvodex.archive.config.Area;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.event.Messages;
import nl.ixvodex.fews.gui.plugin.event.config.ArchiveModulePanelConfig;
import nl.ixvodex.fews.gui.plugin.event.consumers.SelectedCatchmentConsumer;
import nl.ixvodex.fews.gui.plugin.event.panels.ArchiveWorkflowRunnerUtil;
import nl.ixvodex.fews.gui.plugin.event.panels.SummaryPanel;
import nl.ixvodex.fews.gui.plugin.event.panels.eventtable.DateCellRenderer;
import nl.ixvodex.fews.gui.plugin.event.panels.eventtable.EventTableFilter;
import nl.ixvodex.fews.gui.plugin.event.panels.eventtable.EventTableModel;
import nl.ixvodex.fews.gui.plugin.event.panels.eventtable.EventTablePopupMenu;
import nl.ixvodex.fews.gui.plugin.event.panels.eventtable.ImageCellRenderer;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JTablePlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class SearchEventPanel extends JPanel implements SelectedCatchmentConsumer, Disposable {

    private static final Logger log = LogManager.getLogger();
    /**
     * Loop condition for all four worker threads; set to true only at the end of the constructor
     * and cleared in dispose().
     */
    private boolean alive;
    private ArchiveModulePanelConfig archiveModulePanelConfig;
    /**
     * Each of these flags is a pending request: the UI sets it and one worker consumes it with
     * getAndSet(false), so several requests made before the worker's next poll collapse into one
     * run.
     */
    private final AtomicBoolean eventTableDirty = new AtomicBoolean(false);
    private final AtomicBoolean eventDataDirty = new AtomicBoolean(false);
    private final AtomicBoolean downloadEventDirty = new AtomicBoolean(false);
    private final AtomicBoolean downLoadData = new AtomicBoolean(false);
    private final AtomicBoolean importData = new AtomicBoolean(false);
    private final AtomicBoolean downLoadAttachments = new AtomicBoolean(false);
    private final ArchiveServer archiveServer;
    private final DownloadModule downloadModule;
    private final boolean disableDownloadButtons;
    private final ActionListener eventDataDirtyActionListener;
    private EventTableModel eventTableModel;
    /**
     * Selection captured by checkEvents() and read by the data download thread and the summary
     * search, so a later selection replaces it for the next request.
     */
    private Event[] events = null;
    /**
     * Written by the search thread and read by the UI timer; eventTableDirty signals when a new
     * value is ready.
     */
    private Event[] searchResultEvents = null;
    /**
     * Separate snapshot for the attachment thread, set only by the downloadAttachment action.
     */
    private Event[] attachmentsEvents = null;
    private final EventSearchSelectionPanel eventSearchSelectionPanel;
    private final SummaryPanel summaryPanel;
    private JTablePlus tablePlus;
    /**
     * Shared by the row sorter, both cell renderers and the popup menu, so toggling a value here
     * changes both which rows show and how cells are drawn.
     */
    private final EventTableFilter eventTableFilter = new EventTableFilter();
    private final WorkflowDescriptor workflowDescriptor;
    private final FewsEnvironment environment;
    /**
     * Double-clicking a cell toggles that cell's value in the table filter for its column and then
     * refreshes the model so the sorter reapplies the filter.
     */
    private final MouseListener tableMouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            int columnIndex = tablePlus.convertColumnIndexToModel(tablePlus.columnAtPoint(e.getPoint()));
            if (columnIndex == -1)
                return;
            // The row comes from the current selection rather than the click point; the first
            // click of a double-click has already selected the row.
            int rowIndex = tablePlus.getSelectedRow();
            if (rowIndex == -1)
                return;

            rowIndex = tablePlus.convertRowIndexToModel(rowIndex);
            if (e.getClickCount() == 2) {
                Object o = eventTableModel.getValueAt(rowIndex, columnIndex);
                eventTableFilter.toggleValue(columnIndex, o);
                // Inform the model data changed to re- apply the filter
                eventTableModel.fireTableDataChanged();

            }
        }
    };

    /**
     * Maps each selected view row through the sorter to its model row before fetching the event,
     * because sorting and filtering make view and model indices differ; returns null rather than
     * an empty array when nothing is selected.
     */
    private Event[] getSelectedEvents() {
        int[] selectedRows = tablePlus.getSelectedRows();
        if (selectedRows.length == 0)
            return null;

        Event[] events = new Event[selectedRows.length];
        for (int i = 0; i < selectedRows.length; i++) {
            int row = tablePlus.convertRowIndexToModel(selectedRows[i]);
            events[i] = eventTableModel.getEvent(row);
        }
        return events;
    }

    /**
     * Stores the selection in the shared events field and, when nothing is selected, shows an
     * error dialog and returns false so the caller drops the request.
     */
    private boolean checkEvents() {
        events = getSelectedEvents();

        if (events == null) {
            JOptionPane.showMessageDialog(
                    WindowUtils.getContainingWindow(WindowUtils.findTopWindow()),
                    Messages.get("Error.NoEventsSelected"));
            return false;
        }
        return true;
    }
    //
    // Thread for downloading events
    //
    private final Thread downloadEventThread = ThreadUtils.newThread(
            "_EventManagementPanel", this::downloadEventRunnable);

    /**
     * Polls every 100 ms for a download-events request, fetches events from the archive for the
     * selected area or for all areas, reloads the server's event list, and then asks for a new
     * search.
     */
    private void downloadEventRunnable() {
        while (alive) {

            try {
                ThreadUtils.sleep(100);

            } catch (Interruption ignore) {
                // An interruption only ends the thread once alive has been cleared; otherwise
                // polling just continues.
                if (!alive)
                    return;
            }

            try {
                if (downloadEventDirty.getAndSet(false)) {
                    try {

                        // get events
                        log.info("Start downloading events");
                        Area[] selArea = getAreas(eventSearchSelectionPanel.getSelectedArea());
                        downloadEvents(selArea);
                        archiveServer.loadEvents();
                        // Hands off to the search thread so the table reflects the newly
                        // downloaded events.
                        eventDataDirty.set(true);
                        log.info("Events downloaded");
                    }
                    catch (Exception e){
                        // Rethrown so the outer catch logs it; in that case the listener call
                        // below is skipped.
                        throw new RuntimeException(e);
                    }
                    // The external listener is run on the Swing event thread, because this code
                    // runs on a worker thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            eventDataDirtyActionListener.actionPerformed(new ActionEvent(this, 0, ""));
                        }
                    });

                }

            } catch (Exception e) {
                log.error("Error when downloading events %s", e);
            }

        }
    }

    /**
     * For each area, reads every stored event between the YEAR1000 and YEAR2100 bounds and
     * downloads that area's events from the archive only when none of them is marked changed or
     * new; an area with such an event is left as it is.
     */
    private void downloadEvents(Area[] areas) throws Exception {
        for (Area a : areas) {
            Event[] events = archiveServer.readEvents(null,
                    null,
                    a.getAreaId(),
                    null,
                    DateUtils.YEAR1000,
                    DateUtils.YEAR2100,
                    true);
            boolean noNewEvents = true;
            for (Event event : events) {
                if (event.isChangedOrNewEvent()) noNewEvents = false;
            }
            if (noNewEvents) {
                archiveServer.downloadEvents(a.getAreaId());
            }
        }
    }

    /**
     * A selection of "none" stands for every configured area; any other id yields a one-element
     * array holding that area.
     */
    private Area[] getAreas(final String selectedAreaId) {
        final Area[] areas;
        if (selectedAreaId == "none") {
            areas = archiveServer.getArchiveConfig().getAreas().toArray();
        } else {
            Area area = archiveServer.getArchiveConfig().getAreas().getArea(selectedAreaId);
            areas = new Area[] { area };
        }
        return areas;
    }

    //
    // Thread for downloading attachment
    //
    private final Thread downloadAttachmentThread = ThreadUtils.newThread(
            "_SearchEventPanelDownload", this::downloadAttachmentRunnable);

    /**
     * Polls every 100 ms and passes the attachmentsEvents snapshot to the download module when a
     * request is pending.
     */
    private void downloadAttachmentRunnable() {
        while (alive) {

            try {
                ThreadUtils.sleep(100);

            } catch (Interruption ignore) {
                if (!alive)
                    return;
            }

            if (downLoadAttachments.getAndSet(false)) {
                this.downloadModule.downloadAttachments(attachmentsEvents);
            }

        }
    }

    //
    //  Thread for downloading of data
    //
    private final Thread downloadThread = ThreadUtils.newThread("_SearchEventPanelDownload", this::downloadRunnable);

    /**
     * Polls for a data download request and, for each selected event, downloads either historical
     * data or the forecast, observed, notes, external forecast and rating curve data, depending on
     * its event type.
     */
    private void downloadRunnable() {
        while (alive) {

            try {
                if (downLoadData.getAndSet(false)) {
                    // Read and cleared together with downLoadData, so the import choice belongs to
                    // this one request.
                    final boolean runImport = importData.getAndSet(false);
                    // The continue skips this turn's sleep, but downLoadData is already cleared,
                    // so the next turn simply sleeps.
                    if (events == null || events.length == 0) {
                        log.info("No events selected");
                        continue;
                    }
                    log.info("Starting download for " + events.length + " events");

                    ArchiveEventTypes archiveEventTypes = archiveServer.getArchiveConfig().getArchiveEventTypes();

                    for (Event event : events) {
                        // An event whose type id is not in the archive configuration is logged and
                        // skipped; the other events still download.
                        ArchiveEventType type = archiveEventTypes.getArchiveEventType(event.getArchiveEventTypeId());

                        if (type == null) {
                            log.error("Unknown eventType id " + event.getArchiveEventTypeId() + " skipping download of event " + event);
                        } else if (type.isHistoricalEvent()){
                            // Each call gets a one-element array so events are handled one at a
                            // time, in selection order.
                            downloadModule.downloadHistoricalEvents(new Event[]{event});
                        } else {
                            downloadModule.downloadForecastsForEvents(new Event[]{event});
                            downloadModule.downloadObservedData(new Event[]{event});
                            downloadModule.downloadForecasterNotes(new Event[]{event});
                            downloadModule.downloadExternalForecasts(new Event[]{event});
                            downloadModule.downloadRatingCurves(new Event[]{event});
                        }
                    }
                    log.info("Download finished");

                    // The import workflow runs once, after all events are downloaded, and only for
                    // the download-and-import action. The flag is read and cleared when the request
                    // is picked up, so the next plain download does not import.
                    if (runImport) {
                        ArchiveWorkflowRunnerUtil.runArchiveImportWorkflow(environment.getLocalTaskDispatcher(),
                                workflowDescriptor,
                                environment.getRegionConfig(), true);
                    }
                }

            } catch (Exception e) {
                log.error("Error when trying to download data: %s", e);
            }

            try {
                ThreadUtils.sleep(100);

            } catch (Interruption ignore) {
                if (!alive)
                    return;
            }
        }
    }

    //
    //  Thread updating data
    //
    private final Thread updateDataThread = ThreadUtils.newThread("_SearchEventPanel", this::updateDataRunnable);

    /**
     * Runs a search whenever eventDataDirty is set. The result is stored in searchResultEvents, and
     * eventTableDirty tells the UI timer to show it.
     */
    private void updateDataRunnable() {
        while (alive) {
            try {
                if (eventDataDirty.getAndSet(false)) {
                    log.info("Starting search for events");
                    // Cleared before the search so the summary does not keep showing data for the
                    // previous result.
                    summaryPanel.resetData();
                    LevelThreshold threshold = eventSearchSelectionPanel.getSelectedThreshold();
                    String selectedArea = eventSearchSelectionPanel.getSelectedArea();
                    // The area "none" is passed on as null so the search is not limited to one
                    // area; the time window comes from the selection panel.
                    Event[] events = archiveServer.readEvents(null,
                            null,
                            selectedArea != "none"
                                    ? selectedArea : null,
                            null,
                            eventSearchSelectionPanel.getStartTime(),
                            eventSearchSelectionPanel.getEndTime(),
                            false
                    );

                    // Without a threshold the search result is used unfiltered; with one, only
                    // events matching a threshold period of their own area are kept.
                    if (threshold != null ) {
                        Map<String, ArrayList<Period>> thresholdPeriods = archiveServer.getThresholdPeriods(selectedArea != "none"
                                        ? selectedArea : null,
                                threshold.getId(),
                                eventSearchSelectionPanel.getStartTime(),
                                eventSearchSelectionPanel.getEndTime());

                        for (int i = 0; i < events.length; i++) {
                            // remove not thresholded events from the list, so they will not be shown in the table
                            if (!isThresholdCrossed(thresholdPeriods, events[i])) {
                                events[i] = null;
                            }
                        }
                    }

                    // The timer copies it into the table only after this assignment sets
                    // eventTableDirty.
                    this.searchResultEvents = Event.clasz.removeNull(events);
                    log.info("Found " + this.searchResultEvents.length + " events");
                    eventTableDirty.set(true);

                }
            } catch (Exception e) {
                log.error("Error when trying to load events:%s", e);
            }
            try {
                ThreadUtils.sleep(100);
            } catch (Interruption ignore) {
                if (!alive)
                    return;
            }
        }
    }

    /**
     * True when any threshold period recorded for the event's area contains the event's period or
     * is contained by it; an area with no entry in the map returns false.
     */
    private static boolean isThresholdCrossed(Map<String, ArrayList<Period>> thresholdPeriods, Event event) {
        ArrayList<Period> arrayList = thresholdPeriods.get(event.getAreaId());
        if (arrayList == null) return false;
        for (Period p : arrayList) {
            if (p.contains(event.getPeriod()) || event.getPeriod().contains(p)) return true;
        }
        return false;
    }

    /**
     * Runs on the Swing event thread every 1000 ms; when the panel is not showing it returns
     * without clearing eventTableDirty, so a pending result appears once the panel is visible
     * again.
     */
    private final Timer updateUiTimer = new Timer(1000, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (!isShowing())
                return;

            if (eventTableDirty.getAndSet(false)) {
                // Setting new events drops the table selection, so the download buttons are
                // switched off explicitly here.
                eventTableModel.setEvents(searchResultEvents);
                eventTableModel.fireTableDataChanged();

                //unselect events in the events table trigger an disable download button events
                eventSearchSelectionPanel.enableDownloadButtons(false, false);
            }
        }
    });

    /**
     * Public way to request a new search; the search thread picks it up at its next 100 ms poll.
     */
    public void markEventDataDirty() {
        eventDataDirty.set(true);
    }

    /**
     * The timer is stopped and alive cleared before the threads are stopped, so no loop begins
     * another pass after its current one ends.
     */
    public void dispose() {
        summaryPanel.dispose();
        updateUiTimer.stop();
        alive = false;
        ThreadUtils.stop(updateDataThread, downloadThread, downloadAttachmentThread, downloadEventThread);
    }

    /**
     * Wires the search selection panel, summary panel and event table into two split panes, then
     * starts the worker threads and the UI timer.
     */
    public SearchEventPanel(final ArchiveServer archiveServer,
                            final FewsEnvironment environment,
                            final ArchiveModulePanelConfig archiveModulePanelConfig,
                            final DownloadModule downloadModule,
                            final ActionListener eventDataDirtyActionListener,
                            final WorkflowDescriptor workflowDescriptor) {

        this.archiveServer = archiveServer;
        this.downloadModule = downloadModule;
        this.eventDataDirtyActionListener = eventDataDirtyActionListener;
        this.workflowDescriptor = workflowDescriptor;
        this.environment = environment;
        this.disableDownloadButtons = archiveModulePanelConfig.isDisableDownloadButtonsAtOperatorClient();
        this.archiveModulePanelConfig = archiveModulePanelConfig;

        // Creates the table before the two panels it refers to; its selection listener uses
        // eventSearchSelectionPanel only when a selection event fires, after construction has
        // finished.
        JScrollPane tableScrollPane = createTable(FastDateFormat.get(environment.getDateFormat()));

        Area[] areas = archiveServer.getArchiveConfig().getAreas().toArray();

        // Maps each action command from the child panels to a request; only the search command
        // calls into another panel directly, and it does so on the event thread.
        ActionListener panelActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                switch (e.getActionCommand()) {
                    // Needs no selection, because the download covers the selected area or all
                    // areas.
                    case "downloadEvents":
                        downloadEventDirty.set(true);
                        break;
                    case "downloadData":
                        if (!checkEvents())
                            return;

                        downLoadData.set(true);
                        break;
                    case "search":
                        if (!checkEvents())
                            return;

                        summaryPanel.searchInArchive(events);
                        break;
                    case "downloadAndImportData":
                        if (!checkEvents())
                            return;

                        // importData must be set before downLoadData. The download thread reads
                        // importData as soon as it has seen downLoadData.
                        importData.set(true);
                        downLoadData.set(true);
                        break;
                    case "downloadAttachment":
                        // Kept apart from events, which later selections overwrite.
                        attachmentsEvents = getSelectedEvents();
                        if (attachmentsEvents == null) {
                            JOptionPane.showMessageDialog(
                                    SearchEventPanel.this,
                                    Messages.get("Error.NoEventsSelected"));
                            return;
                        }

                        downLoadAttachments.set(true);
                        break;
                }
            }

        };

        // Gets the same action listener as the summary panel, so buttons in either panel trigger
        // the commands above.
        eventSearchSelectionPanel = new EventSearchSelectionPanel(panelActionListener,
                FastDateFormat.get(environment.getDateFormat()), environment.getSystemTime(),
                archiveModulePanelConfig.getThresholds(), areas,
                archiveModulePanelConfig.isDisableDownloadButtonsAtOperatorClient(),
                workflowDescriptor);

        JPanel centralPanel = new JPanel();
        centralPanel.setLayout(new BorderLayout());


        summaryPanel = new SummaryPanel(archiveServer, panelActionListener, false);

        JSplitPane topSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        topSplitPane.add(eventSearchSelectionPanel, JSplitPane.LEFT);
        topSplitPane.add(summaryPanel, JSplitPane.RIGHT);
        // A location of -1 lets the split pane place the divider from the components' preferred
        // sizes; resize weight 1 gives any extra width to the left-hand selection panel.
        topSplitPane.setDividerLocation(-1);
        topSplitPane.setResizeWeight(1);

        setLayout(new BorderLayout());
        JSplitPane verticalSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        verticalSplitPane.add(topSplitPane, JSplitPane.TOP);
        verticalSplitPane.add(tableScrollPane, JSplitPane.BOTTOM);
        // The top part starts 230 pixels high and the event table takes the rest.
        verticalSplitPane.setDividerLocation(230);

        add(verticalSplitPane, BorderLayout.CENTER);

        // Must be set before the threads start, or their while (alive) loops would exit at once.
        alive = true;

        updateDataThread.start();
        downloadThread.start();
        downloadAttachmentThread.start();
        downloadEventThread.start();
        updateUiTimer.start();

    }


    /**
     * Creates the event table with its renderers, a selection listener that enables or disables
     * the download buttons, a row sorter driven by the shared filter, incremental search and a
     * popup menu.
     */
    private JScrollPane createTable(SimpleDateFormat dateFormat) {
        tablePlus = new JTablePlus();
        tablePlus.addMouseListener(tableMouseListener);
        // Both renderers get the filter, so they can draw cells according to the filter state.
        tablePlus.setDefaultRenderer(Date.class, new DateCellRenderer(dateFormat, eventTableFilter));
        tablePlus.setDefaultRenderer(Object.class, new ImageCellRenderer(eventTableFilter));

        //update download buttons state after events in the table are selected/deselected
        tablePlus.getSelectionModel().addListSelectionListener(l -> {
            int[] selectedRows = tablePlus.getSelectedRows();
            // Stays true unless a selected event is changed or new; with an empty selection it
            // stays true, so the buttons are enabled and checkEvents() then reports the missing
            // selection.
            boolean onlyHistEvents = true;
            for (int selectedRow : selectedRows) {
                int modelRow = tablePlus.convertRowIndexToModel(selectedRow);
                if (modelRow == -1)
                    continue;
                Event event = eventTableModel.getEvent(modelRow);
                if (event.isChangedOrNewEvent()) onlyHistEvents = false;
            }
            // Example: selecting two events that are neither changed nor new, with a workflow set
            // and activity type SO, enables both buttons; with any other activity type download
            // and import is always off, and plain download is also off when the config disables
            // download buttons at operator clients.
            boolean isDownloadEnabled = onlyHistEvents;
            boolean isDownloadAndImportEnabled = isDownloadEnabled && workflowDescriptor != WorkflowDescriptor.NONE;
            if (archiveModulePanelConfig.isDisableDownloadButtonsAtOperatorClient()) {
                if (environment.getSystemActivityDescriptor().getType() != SystemActivityType.SO) {
                    isDownloadEnabled = false;
                    isDownloadAndImportEnabled = false;
                }
            }
            if(environment.getSystemActivityDescriptor().getType() != SystemActivityType.SO) {
                isDownloadAndImportEnabled = false;
            }
            eventSearchSelectionPanel.enableDownloadButtons(isDownloadEnabled, isDownloadAndImportEnabled);
            summaryPanel.resetData();
        });

        // The model starts with an empty array and is filled only by the UI timer.
        eventTableModel = new EventTableModel(Event.clasz.emptyArray(), false,
                archiveServer.getArchiveConfig().getAreas());
        eventTableModel.setShowDeleteButton(false);
        tablePlus.setModel(eventTableModel);

        // The filter is the sorter's row filter, so the model's fireTableDataChanged() is enough
        // to reapply it.
        TableRowSorter<TableModel> tableRowSorter = new TableRowSorter<>(eventTableModel);
        tableRowSorter.setRowFilter(eventTableFilter);
        tablePlus.setRowSorter(tableRowSorter);
        // The first toggle sorts column 3 ascending and the second reverses it, so the table opens
        // sorted descending on that column.
        tablePlus.getRowSorter().toggleSortOrder(3);
        tablePlus.getRowSorter().toggleSortOrder(3);

        setColumnWidths(tablePlus);

        tablePlus.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));

        EventTablePopupMenu eventTablePopupMenu = new EventTablePopupMenu(tablePlus, eventTableModel, eventTableFilter);
        eventTablePopupMenu.init();
        return new JScrollPane(tablePlus);
    }

    /**
     * Column 0 is held to at most 7 pixels; the other widths are only preferred sizes that the
     * table may change when resizing.
     */
    private static void setColumnWidths(JTablePlus table) {
        TableColumnModel cm = table.getColumnModel();
        cm.getColumn(0).setPreferredWidth(0);
        cm.getColumn(0).setMaxWidth(7);
        cm.getColumn(1).setPreferredWidth(50);
        cm.getColumn(2).setPreferredWidth(250);
        cm.getColumn(3).setPreferredWidth(60);
        cm.getColumn(4).setPreferredWidth(60);

    }

    @Override
    public void setSelectedCatchments(Area selectedCatchment) {
        // Nothing is done when the catchment is already the selected area, so the selection panel
        // is left as it is.
        if (TextUtils.equals(selectedCatchment.getAreaId(), eventSearchSelectionPanel.getSelectedArea()))
            return;

        eventSearchSelectionPanel.setSelectedArea(selectedCatchment);
    }

}

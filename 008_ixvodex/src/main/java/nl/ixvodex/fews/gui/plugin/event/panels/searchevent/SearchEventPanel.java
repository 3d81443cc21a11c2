/*
 * Builds a Swing panel that searches archived events, lists them in a sortable and filterable
 * table, and starts downloads for the selected rows. Button commands from the selection and
 * summary panels only set atomic flags; four background threads started in the constructor poll
 * those flags about every 100 ms and do the archive work. The search thread stores its result in
 * searchResultEvents and marks the table dirty, and a one-second Swing timer copies that result
 * into the table model while the panel is showing. An event download ends by setting the
 * data-dirty flag, which starts a new search, and by notifying the supplied listener on the event
 * thread. dispose clears the alive flag so the polling loops end, then stops the timer and the
 * threads.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.searchevent;

import java.awt.BorderLayout;
import java.awt.Dimension;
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

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.archive.catalogue.DownloadModule;
import nl.ixvodex.archive.config.ArchiveEventType;
import nl.ixvodex.archive.config.ArchiveEventTypes;
import nl.ixvodex.archive.config.Area;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.event.ArchiveModulePanel;
import nl.ixvodex.fews.gui.plugin.event.config.ArchiveModulePanelConfig;
import nl.ixvodex.fews.gui.plugin.event.consumers.SelectedCatchmentConsumer;
import nl.ixvodex.fews.gui.plugin.event.panels.ArchiveWorkflowRunner;
import nl.ixvodex.fews.gui.plugin.event.panels.SummaryPanel;
import nl.ixvodex.fews.gui.plugin.event.panels.eventtable.DateCellRenderer;
import nl.ixvodex.fews.gui.plugin.event.panels.eventtable.EventTableFilter;
import nl.ixvodex.fews.gui.plugin.event.panels.eventtable.EventTableModel;
import nl.ixvodex.fews.gui.plugin.event.panels.eventtable.EventTablePopupMenu;
import nl.ixvodex.fews.gui.plugin.event.panels.eventtable.ImageCellRenderer;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JOptionPanePlus;
import nl.ixvodex.util.swing.JTablePlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

/**
 * Panel whose button commands become flag requests that background polling threads carry out, with
 * results shown through a timer-driven table refresh.
 */
@SuppressWarnings("PointlessBooleanExpression")
public class SearchEventPanel extends JPanel implements SelectedCatchmentConsumer, Disposable {
    private static final Messages MESSAGES = Messages.initLanguage(ArchiveModulePanel.class.getPackage().getName(), "messages");
    private static final Logger log = LogManager.getLogger();
    /**
     * Set true in the constructor before the threads start and false in dispose; each polling loop
     * checks it once per pass and exits when it is false.
     */
    private boolean alive;
    /**
     * Set by the search thread after storing a new result and cleared by the UI timer when it
     * copies that result into the table model.
     */
    private final AtomicBoolean eventTableDirty = new AtomicBoolean(false);
    /**
     * Requests a new search; set by markEventDataDirty and after an event download, consumed by
     * the update thread.
     */
    private final AtomicBoolean eventDataDirty = new AtomicBoolean(false);
    /**
     * Set by the "downloadEvents" command; several clicks between two polls collapse into one
     * download because the thread clears it with getAndSet.
     */
    private final AtomicBoolean downloadEventDirty = new AtomicBoolean(false);
    private final AtomicBoolean downLoadData = new AtomicBoolean(false);
    /**
     * Set together with downLoadData by "downloadAndImportData"; the download thread reads and
     * clears it when it picks up the download request.
     */
    private final AtomicBoolean importData = new AtomicBoolean(false);
    private final AtomicBoolean downLoadAttachments = new AtomicBoolean(false);
    private final ArchiveServer archiveServer;
    private final DownloadModule downloadModule;
    /**
     * Taken from config; when true the selection listener keeps the download buttons disabled
     * whatever rows are selected.
     */
    private final boolean disableDownloadButtons;
    /**
     * Called on the Swing event thread after an event download has finished and the search has
     * been requested again.
     */
    private final ActionListener eventDataDirtyActionListener;
    private EventTableModel eventTableModel;
    /**
     * Selection stored by checkEvents; the download thread reads this field when it picks up a
     * request, and the "search" command hands it to the summary panel.
     */
    private Event[] events = null;
    /**
     * Latest search result with filtered-out entries removed; written by the update thread and
     * read by the UI timer.
     */
    private Event[] searchResultEvents = null;
    /**
     * Selection captured by the "downloadAttachment" command, kept apart from events so attachment
     * requests do not replace the data download selection.
     */
    private Event[] attachmentsEvents = null;
    private final EventSearchSelectionPanel eventSearchSelectionPanel;
    private final SummaryPanel summaryPanel;
    private JTablePlus tablePlus;
    private final EventTableFilter eventTableFilter = new EventTableFilter();
    private final WorkflowDescriptor workflowDescriptor;
    private final FewsEnvironment environment;


    /**
     * Selected rows are view indices, so each is mapped through convertRowIndexToModel before the
     * model lookup, because sorting and the row filter reorder and hide rows. Returns null, not an
     * empty array, when nothing is selected; callers test for null.
     */
    private Event[] getSelectedEvents() {
        final int[] selectedRows = tablePlus.getSelectedRows();
        if (selectedRows.length == 0) return null;

        final Event[] events = new Event[selectedRows.length];
        for (int i = 0; i < selectedRows.length; i++) {
            final int row = tablePlus.convertRowIndexToModel(selectedRows[i]);
            events[i] = eventTableModel.getEvent(row);
        }

        return events;

    }

    /**
     * Stores the current selection in events; with no selection it shows the error dialog and
     * returns false so the command handler returns without setting any request flag.
     */
    private boolean checkEvents() {
        events = getSelectedEvents();
        if (events == null) {
            JOptionPanePlus.showMessageDialog(WindowUtils.getContainingWindow(WindowUtils.findTopWindow()),
                    MESSAGES.getString("Error.NoEventsSelected"));
            return false;
            // return if no events selected
        }
        return true;
    }

    /**
     * Polls every 100 ms for an event download request. Any failure inside the inner try is
     * wrapped and rethrown to the outer catch, which logs it, so the listener notification below
     * is skipped for a failed download.
     */
    private final Thread downloadEventThread = new Thread("_EventManagementPanel") {
        public void run() {
            while (alive) {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    // ignored, polling continues
                }
                try {
                    if (downloadEventDirty.getAndSet(false)) {
                        try {
                            log.info("Start downloading events");
                            // The area string "none" makes getAreas return every configured area.
                            final String selectedArea = eventSearchSelectionPanel.getSelectedArea();
                            final Area[] areas = getAreas(selectedArea);
                            downloadEvents(areas);
                            // The server's event list is reloaded before the search is requested,
                            // so the following search reads the downloaded events.
                            archiveServer.loadEvents();
                            eventDataDirty.set(true);
                            log.info("Events downloaded");

                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        // The listener is posted with invokeLater so it runs on the Swing event
                        // thread; the event's source is this Runnable, not the panel.
                        javax.swing.SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                eventDataDirtyActionListener.actionPerformed(new ActionEvent(this, 0, ""));
                            }
                        });
                    }

                } catch (Exception e) {
                    log.error("Error when downloading events", e);
                }
            }
        }
    };

    /**
     * For each area, reads its stored events over the whole YEAR1000 to YEAR2100 window and
     * downloads that area only when none of them reports being changed or new. A single changed
     * event therefore blocks the whole area, and an empty areas array does nothing.
     */
    private void downloadEvents(Area[] areas) throws Exception {
        for (Area area : areas) {
            Event[] events = archiveServer.readEvents(null, null, area.getAreaId(),
                    null, DateUtils.YEAR1000, DateUtils.YEAR2100, true);
            boolean changedFound = false;
            for (Event event : events) {
                if (event.isChangedOrNewEvent())
                    changedFound = true;
            }

            if (!changedFound)
                archiveServer.downloadEvents(area.getAreaId());
        }
    }

    /**
     * The selection "none" is compared by reference, as the suppression marks, and selects every
     * configured area; any other value yields a one-element array holding whatever getArea returns
     * for it.
     */
    @SuppressWarnings("StringEquality")//intended
    private Area[] getAreas(String selectedArea) {
        Area[] areas;
        if (selectedArea == "none") {
            areas = archiveServer.getArchiveConfig().getAreas().toArray();
        } else {
            final Area area = archiveServer.getArchiveConfig().getAreas().getArea(selectedArea);
            areas = new Area[]{area};
        }
        return areas;
    }

    /**
     * Polls every 100 ms and passes the attachment selection captured at click time to the
     * download module.
     */
    private final Thread downloadAttachmentThread = new Thread("_SearchEventPanelDownload") {
        public void run() {
            while (alive) {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    // ignored, polling continues
                }
                if (downLoadAttachments.getAndSet(false))
                    downloadModule.downloadAttachments(attachmentsEvents);
            }
        }
    };

    /**
     * Handles data download requests; runImport is read right after the download flag is consumed,
     * and the command handler sets importData before downLoadData, so the import flag for a
     * request is already set when the thread sees it.
     */
    private final Thread downloadThread = new Thread("_SearchEventPanelDownload") {
        public void run() {
            while (alive) {
                try {
                    if (downLoadData.getAndSet(false)) {
                        final boolean runImport = importData.getAndSet(false);
                        // continue jumps straight back to the loop test and skips the sleep at the
                        // bottom; the flag is already cleared, so the next pass simply sleeps.
                        if (events == null || events.length == 0) {
                            log.info("No events selected");
                            continue;
                        }
                        log.info("Starting download for " + events.length + " events");
                        final ArchiveEventTypes archiveEventTypes = archiveServer.getArchiveConfig().getArchiveEventTypes();
                        // Each event is downloaded on its own as a one-element array. A historical
                        // event type needs one call, any other type five separate calls. An
                        // unknown type is logged and skipped while the remaining events continue;
                        // an exception aborts the remaining events and the import and is logged
                        // below.
                        for (Event event : events) {
                            final ArchiveEventType archiveEventType = archiveEventTypes.getArchiveEventType(event.getArchiveEventTypeId());
                            if (archiveEventType == null) log.error("Unknown eventType id " + event.getArchiveEventTypeId() + " skipping download of event " + event);
                            else if (archiveEventType.isHistoricalEvent()) {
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
                        // The import workflow runs once after all events are downloaded, and only
                        // when the request came from "downloadAndImportData". The flag is read and
                        // cleared when the request is picked up, so a later plain download does not import.
                        if (runImport)
                            ArchiveWorkflowRunner.runArchiveImportWorkflow(environment.getLocalTaskDispatcher(),
                                    workflowDescriptor,
                                    environment.getRegionConfig(),
                                    true,
                                    false);
                    }
                } catch (Exception e) {
                    log.error("Error when trying to download data:" + e.getMessage(), e);
                }
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    // ignored, polling continues
                }
            }
        }
    };

    /**
     * Runs a search when eventDataDirty is set: reads events for the chosen area and time span,
     * drops those that fail the threshold test, and publishes the rest. With "none" as the area it
     * passes null instead of an area id.
     */
    private final Thread updateDataThread = new Thread("_SearchEventPanel") {
        public void run() {
            while (alive) {
                try {
                    if (eventDataDirty.getAndSet(false)) {
                        log.info("Starting search for events");
                        // Summary data is cleared at the start of every search, before the new
                        // result exists.
                        summaryPanel.resetData();
                        final LevelThreshold levelThreshold = eventSearchSelectionPanel.getSelectedThreshold();
                        final String selectedArea = eventSearchSelectionPanel.getSelectedArea();
                        final Event[] events = archiveServer.readEvents(
                                null, null,
                                 selectedArea == "none" ? null : selectedArea,
                                null,
                                eventSearchSelectionPanel.getStartTime(), eventSearchSelectionPanel.getEndTime(), false);

                        // A null threshold means no threshold filter, and every event read is
                        // kept.
                        if (levelThreshold != null){
                            final Map<String, ArrayList<Period>> thresholdPeriods =
                                    archiveServer.getThresholdPeriods(

                                            selectedArea == "none" ? null : selectedArea,
                                            levelThreshold.getId(),
                                            eventSearchSelectionPanel.getStartTime(),
                                            eventSearchSelectionPanel.getEndTime());
                            // Rejected events are nulled in place and compacted afterwards. For
                            // example, five events of which two have no matching threshold period
                            // become a three-element result.
                            for (int i = 0; i < events.length; i++) {
                                if (!isThresholdCrossed(thresholdPeriods, events[i]))
                                    events[i] = null;

                            }
                        }
                        // The field is assigned before the table flag is set, so the timer always
                        // sees the new array when it consumes the flag.
                        SearchEventPanel.this.searchResultEvents = Event.clasz.removeNull(events);
                        log.info("Found " + SearchEventPanel.this.searchResultEvents.length + " events");
                        eventTableDirty.set(true);
                    }
                } catch (Exception e) {
                    log.error("Error when trying to load events:" + e.getMessage(), e);
                }
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    // ignored, polling continues
                }
            }
        }
    };

    /**
     * Looks up the threshold periods for the event's own area id; an area with no entry rejects
     * the event. The event passes when any period contains the event's period or the event's
     * period contains it.
     */
    private static boolean isThresholdCrossed(Map<String, ArrayList<Period>> thresholdPeriods, Event event) {
        final ArrayList<Period> periodArrayList = thresholdPeriods.get(event.getAreaId());
        if (periodArrayList == null) return false;

        for (Period period : periodArrayList) {
            if (period.contains(event.getPeriod()) || event.getPeriod().contains(period)) return true;
        }
        return false;

    }

    /**
     * Fires on the Swing event thread. The isShowing check comes before getAndSet, so a hidden
     * panel keeps the flag set and the table updates on the first tick after it is shown again.
     */
    private final Timer updateUiTimer = new Timer(1000, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (!isShowing()) {
                return;
            }
            if (eventTableDirty.getAndSet(false)) {
                eventTableModel.setEvents(searchResultEvents);
                eventTableModel.fireTableDataChanged();
            }
        }
    });

    /**
     * Public trigger for a new search; the update thread picks it up on its next poll, within
     * about 100 ms.
     */
    public void markEventDataDirty() {
        eventDataDirty.set(true);

    }

    /**
     * The timer is stopped and alive cleared before the threads are stopped, so no further table
     * refresh runs and each loop ends at its next check.
     */
    public void dispose() {
        summaryPanel.dispose();
        updateUiTimer.stop();
        alive = false;
        ThreadUtils.stop(updateDataThread,
                downloadThread,
                downloadAttachmentThread,
                downloadEventThread);
    }

    /**
     * Builds the table first, then the selection and summary panels, and starts the threads and
     * timer last, once every field they read has been assigned. alive is set true before the
     * starts so the loops do not exit immediately.
     */
    public SearchEventPanel(ArchiveServer archiveServer, FewsEnvironment environment, ArchiveModulePanelConfig config,
                            DownloadModule downloadModule, ActionListener eventDataDirtyActionListener,
                            WorkflowDescriptor workflowDescriptor) {
        this.archiveServer = archiveServer;
        this.downloadModule = downloadModule;
        this.eventDataDirtyActionListener = eventDataDirtyActionListener;
        this.workflowDescriptor = workflowDescriptor;
        this.environment = environment;
        disableDownloadButtons = config.isDisableDownloadButtons();
        final JScrollPane tableScrollPane = createTable(environment.getDateFormat());
        final Area[] areas = archiveServer.getArchiveConfig().getAreas().toArray();
        // Shared by the selection panel and the summary panel; each command only records a
        // request, and unknown commands fall through the switch unchanged.
        final ActionListener actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                switch (event.getActionCommand()) {
                    case "downloadEvents":
                        downloadEventDirty.set(true);
                        break;
                    case "downloadData":
                        if (!checkEvents()) return;
                        downLoadData.set(true);
                        break;
                    case "search":
                        if (!checkEvents()) return;
                        // A search in the archive runs directly from the handler with the
                        // selection just stored by checkEvents.
                        summaryPanel.searchInArchive(events);
                        break;
                    case "downloadAndImportData":
                        if (!checkEvents()) return;
                        // importData is set first so the download thread, which consumes
                        // downLoadData and then reads importData, never sees the download without
                        // its import flag.
                        importData.set(true);
                        downLoadData.set(true);
                        break;
                    case "downloadAttachment":
                        // The selection is stored in its own field and the no-selection dialog is
                        // shown here, because this command does not go through checkEvents.
                        attachmentsEvents = getSelectedEvents();
                        if (attachmentsEvents == null) {
                            JOptionPanePlus.showMessageDialog(WindowUtils.getContainingWindow(WindowUtils.findTopWindow()),
                                    MESSAGES.getString("Error.NoEventsSelected"));
                            return;
                        }
                        downLoadAttachments.set(true);
                        break;
                }
            }
        };

        eventSearchSelectionPanel = new EventSearchSelectionPanel(
                actionListener,
                environment.getDateFormat(),
                environment.getSystemTime(), config.getThresholds(), areas, config.isDisableDownloadButtons(),
                workflowDescriptor);

        final JPanel spacerPanel = new JPanel();
        spacerPanel.setLayout(new BorderLayout());

        summaryPanel = new SummaryPanel(archiveServer, actionListener,false);
        final JSplitPane taskPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        taskPanel.add(eventSearchSelectionPanel, JSplitPane.LEFT);
        taskPanel.add(summaryPanel, JSplitPane.RIGHT);
        // A negative location lets the split pane place the divider from the preferred sizes;
        // resize weight 1 then gives all extra width to the selection panel.
        taskPanel.setDividerLocation(-1);
        summaryPanel.setPreferredSize(new Dimension(330, 100));
        taskPanel.setResizeWeight(1);

        setLayout(new BorderLayout());
        final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.add(taskPanel, JSplitPane.TOP);
        splitPane.add(tableScrollPane, JSplitPane.BOTTOM);
        // The search and summary area takes 230 pixels at the top, and the table gets the rest.
        splitPane.setDividerLocation(230);


        add(splitPane, BorderLayout.CENTER);
        alive = true;
        // All four worker threads run one step below normal priority so they yield to the event
        // thread.
        updateDataThread.setPriority(Thread.NORM_PRIORITY - 1);
        updateDataThread.start();
        downloadThread.setPriority(Thread.NORM_PRIORITY - 1);
        downloadThread.start();
        downloadAttachmentThread.setPriority(Thread.NORM_PRIORITY - 1);
        downloadAttachmentThread.start();
        downloadEventThread.setPriority(Thread.NORM_PRIORITY - 1);
        downloadEventThread.start();
        updateUiTimer.start();
    }


    /**
     * Creates the table with the shared filter, which the cell renderers, the popup menu and the
     * double-click handler all use.
     */
    private JScrollPane createTable(SimpleDateFormat dateFormat) {
        tablePlus = new JTablePlus();
        tablePlus.addMouseListener(tableMouseListener);
        tablePlus.setDefaultRenderer(Date.class, new DateCellRenderer(dateFormat, eventTableFilter));
        tablePlus.setDefaultRenderer(Object.class, new ImageCellRenderer(eventTableFilter));
        // On every selection change the download buttons are enabled only when no selected row is
        // changed or new and config does not disable them; an empty selection leaves them enabled.
        // The summary is cleared each time.
        tablePlus.getSelectionModel().addListSelectionListener(event -> {

                int[] rowArray = tablePlus.getSelectedRows();
                boolean downloadData = true;
                for (int i : rowArray) {
                    i = tablePlus.convertRowIndexToModel(i);
                    // Rows that map to no model row give -1 and are skipped.
                    if (i != -1) {
                        if (eventTableModel.getEvent(i).isChangedOrNewEvent())
                            downloadData = false;
                    }
                }
            eventSearchSelectionPanel.enableDownloadButtons(downloadData && !disableDownloadButtons);
                summaryPanel.resetData();

        });

        // The model starts empty; the UI timer replaces its events after each search.
        eventTableModel = new EventTableModel(Event.clasz.emptyArray(), false, archiveServer.getArchiveConfig().getAreas());
        eventTableModel.setShowDeleteButton(false);
        tablePlus.setModel(eventTableModel);
        TableRowSorter<EventTableModel> rowSorter = new TableRowSorter<>(eventTableModel);
        // The filter is installed on the sorter, so toggling filter values and firing a data
        // change re-filters the visible rows.
        rowSorter.setRowFilter(eventTableFilter);
        tablePlus.setRowSorter(rowSorter);

        // toggled twice to sort on this column in descending order
        tablePlus.getRowSorter().toggleSortOrder(3);
        tablePlus.getRowSorter().toggleSortOrder(3);
        setColumnWidths(tablePlus);
        tablePlus.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        (new EventTablePopupMenu(tablePlus, eventTableModel, eventTableFilter)).init();
        return new JScrollPane(tablePlus);
    }
    /**
     * Expects at least five columns; column 0 is held to at most 7 pixels wide.
     */
    private static void setColumnWidths(JTablePlus eventTable) {
        TableColumnModel tableColumnModel = eventTable.getColumnModel();
        tableColumnModel.getColumn(0).setPreferredWidth(0);
        tableColumnModel.getColumn(0).setMaxWidth(7);
        tableColumnModel.getColumn(1).setPreferredWidth(50);
        tableColumnModel.getColumn(2).setPreferredWidth(250);
        tableColumnModel.getColumn(3).setPreferredWidth(60);
        tableColumnModel.getColumn(4).setPreferredWidth(60);

    }

    /**
     * A double-click toggles the filter value of the clicked column for the selected row. It uses
     * the selected row, not the row under the pointer; for example, a double-click in column 2
     * calls toggleValue(2, value) with that row's model value.
     */
    private final MouseListener tableMouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent event) {
            int col = tablePlus.columnAtPoint(event.getPoint());
            if (col == -1)
                return;
            int row = tablePlus.getSelectedRow();
            if (row == -1)
                return;
            row = tablePlus.convertRowIndexToModel(row);
            if (event.getClickCount() == 2) {
                final Object value = eventTableModel.getValueAt(row, col);
                eventTableFilter.toggleValue(col, value);
                // Firing a data change makes the sorter apply the changed filter to every row.
                eventTableModel.fireTableDataChanged();
            }
        }
    };

    /**
     * Updates the selection panel only when the area id differs from the current selection, so
     * repeated notifications for the same area change nothing.
     */
    public void setSelectedCatchments(Area area) {

        if (TextUtils.equals(area.getAreaId(), eventSearchSelectionPanel.getSelectedArea())) return;
        eventSearchSelectionPanel.setSelectedArea(area);
    }
}

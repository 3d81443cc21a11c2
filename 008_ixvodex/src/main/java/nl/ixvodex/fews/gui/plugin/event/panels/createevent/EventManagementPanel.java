/*
 * Shows a panel for creating, editing, saving, attaching files to, uploading, downloading and
 * clearing archive events, with a sortable, filterable table of the events for the current area.
 * Each toolbar button forwards a fixed command string to updateActionListener, which runs the
 * matching action; the summary and properties panels share that same listener. Data flows through
 * three flags: dataDirty makes updateDataThread read events into the events field and set
 * guiDirty, which updateUiTimer then pushes into the table on the Swing thread. downloadEventDirty
 * makes downloadEventThread fetch events from the server. startThreads must be called after
 * construction, and dispose stops the timer and both threads.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.createevent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.archive.config.ArchiveEventType;
import nl.ixvodex.archive.config.Area;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.fews.gui.plugin.event.ArchiveModulePanel;
import nl.ixvodex.fews.gui.plugin.event.config.ArchiveModulePanelConfig;
import nl.ixvodex.fews.gui.plugin.event.consumers.SelectedCatchmentConsumer;
import nl.ixvodex.fews.gui.plugin.event.panels.SummaryPanel;
import nl.ixvodex.fews.gui.plugin.event.panels.eventtable.DateCellRenderer;
import nl.ixvodex.fews.gui.plugin.event.panels.eventtable.EventTableFilter;
import nl.ixvodex.fews.gui.plugin.event.panels.eventtable.EventTableModel;
import nl.ixvodex.fews.gui.plugin.event.panels.eventtable.EventTablePopupMenu;
import nl.ixvodex.fews.gui.plugin.event.panels.eventtable.ImageCellRenderer;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JOptionPanePlus;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.WrappingLayout;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

/**
 * Receives area selections through setSelectedCatchments and releases its timer and threads
 * through dispose.
 */
public class EventManagementPanel extends JPanel implements Disposable, SelectedCatchmentConsumer {
    private static final Messages MESSAGES = Messages.initLanguage(ArchiveModulePanel.class.getPackage().getName(), "messages");
    private static final Logger log = LogManager.getLogger();
    private ArchiveServer catalogue;
    private JTablePlus tablePlus; 
    private EventTableModel eventTableModel;
    /**
     * Set by updateDataThread after a fresh read and consumed by updateUiTimer; getAndSet(false)
     * on the consumer side merges several reads between ticks into one table refresh.
     */
    private final AtomicBoolean guiDirty = new AtomicBoolean(false);
    /**
     * Raised by the constructor, markEventDataDirty, attachFile and downloadEvents, and consumed
     * by updateDataThread, so several requests within one 100 ms poll give a single catalogue
     * read.
     */
    private final AtomicBoolean dataDirty = new AtomicBoolean(false);
    /**
     * Raised only by downloadEvents, and only when no local event is changed or new; consumed by
     * downloadEventThread.
     */
    private final AtomicBoolean downloadEventDirty = new AtomicBoolean(false);
    /**
     * True when the config names no delete permission or the user holds the named one; gates the
     * delete column and is passed to the table model.
     */
    private boolean deleteEventPermission;
    private boolean alive;
    /**
     * Latest events written by updateDataThread and read by updateUiTimer once guiDirty is set.
     */
    private Event[] events = null;
    private final EventCreator eventCreator;
    private EventPropertiesPanel eventPropertiesPanel;
    private final long timeZero;
    /**
     * True from editEvent until a save succeeds; while true, saveEvent passes selectedEvent to the
     * creator and uses the update message.
     */
    private boolean editMode = false;
    private Event selectedEvent = null;
    private SummaryPanel summaryPanel;
    private final EventTableFilter eventTableFilter = new EventTableFilter();
    private final ActionListener eventDataDirtyActionListener;
    /**
     * Event returned by the last successful save; updateUiTimer selects its row after a reload and
     * clears this field once the row is found.
     */
    private Event lastCreatedEvent = null;
    /**
     * Stays true until the end of the constructor, so updateActionListener ignores commands fired
     * while initGui builds the child panels and eventCreator is still unset.
     */
    private boolean disableEvents = true;
    private final TimeStep defaultHistoricalEventTimeStep;
    /**
     * Toolbar whose buttons are enabled or disabled by passing the listener they were registered
     * with.
     */
    private JToolBarPlus res = null;
    /**
     * Same rule as deleteEventPermission, but for the configured create permission; without it the
     * new and edit buttons stay disabled.
     */
    private boolean createPermission = false;

    /**
     * Each toolbar listener wraps its click in a fixed command string, so all actions pass the
     * disableEvents guard and the one switch; the listener objects also serve as keys for
     * res.setEnabled.
     */
    private final ActionListener createEventActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            updateActionListener.actionPerformed(new ActionEvent(this, 0, "createEvent"));
        }
    };

    private final ActionListener updateEventActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            updateActionListener.actionPerformed(new ActionEvent(this, 0, "updateEvent"));
        }
    };

    private final ActionListener uploadActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            updateActionListener.actionPerformed(new ActionEvent(this, 0, "upload"));
        }
    };

    private final ActionListener saveEventActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            updateActionListener.actionPerformed(new ActionEvent(this, 0, "saveEvent"));
        }
    };

    private final ActionListener attachFileActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            updateActionListener.actionPerformed(new ActionEvent(this, 0, "attachFile"));
        }
    };

    /** @noinspection OverridableMethodCallDuringObjectConstruction*/
    public EventManagementPanel(ArchiveModulePanelConfig config, ArchiveServer catalogue, FastDateFormat dateFormat, long timeZero, final ActionListener eventDataDirtyActionListener) {
        // Field initializers (listeners, threads, timer) have already run by this point, so
        // initGui can register them; eventCreator is assigned only afterwards.
        initGui(config, catalogue, dateFormat, timeZero);
        this.timeZero = timeZero;
        defaultHistoricalEventTimeStep = config.getDefaultTimeStep();
        eventCreator = new EventCreator(catalogue);
        this.eventDataDirtyActionListener = eventDataDirtyActionListener;
        this.alive=true;
        // Commands are accepted from here on, now that every field the actions use is set.
        disableEvents = false;
        // The timer starts now, but the background threads wait for startThreads; the dataDirty
        // flag set next is therefore consumed on the first poll after that call.
        updateUiTimer.start();
        dataDirty.set(true);
    }

    /**
     * Call this once: Thread.start on an already started thread throws
     * IllegalThreadStateException. Both threads poll at slightly below normal priority.
     */
    public void startThreads() {
        updateDataThread.setPriority(Thread.NORM_PRIORITY-1);
        updateDataThread.start();
        downloadEventThread.setPriority(Thread.NORM_PRIORITY-1);
        downloadEventThread.start();
    }

    public void setSelectedCatchments(Area area) {
        // A repeated selection of the area already shown is ignored, so the properties panel is
        // left as it is.
        if (TextUtils.equals(area.getAreaId(),eventPropertiesPanel.getAreaId())) return;
        else{
            eventPropertiesPanel.setSelectedArea(area);
        } 
    }

    /**
     * Only raises the flag; the catalogue read follows on the next updateDataThread poll, and the
     * table shows it on the next timer tick where the panel is showing.
     */
    public void markEventDataDirty() {
        dataDirty.set(true);
    }

    /**
     * Builds or updates an event from the properties panel. Parameters, locations and the default
     * time step are taken only for historical event types and are null otherwise. A null result
     * from the creator leaves the save button enabled so the user can retry; a non-null one
     * disables it. Any exception is rethrown unchecked.
     */
    private Event saveEvent() {
        String eventName = eventPropertiesPanel.getEventName();
        String description = eventPropertiesPanel.getDescription();
        long startTime = eventPropertiesPanel.getStartTime();
        long endTime = eventPropertiesPanel.getEndTime();
        ArchiveEventType archiveEventType = eventPropertiesPanel.getEventType();
        String areaId = eventPropertiesPanel.getAreaId();

        String message;
        if(editMode) {
            message = MESSAGES.getString("CreateEventPanel.updateEventMessage");
        } else {
            message = MESSAGES.getString("CreateEventPanel.createEventMessage");
        }
        String[] variableIds =  null;
        String[] locationIds =  null;
        if(archiveEventType.isHistoricalEvent()) {
            variableIds = summaryPanel.getSelectedParameters();
            locationIds = summaryPanel.getSelectedLocations();
        }
        Event event;
        try {
            TimeStep timeStep = archiveEventType.isHistoricalEvent() ? defaultHistoricalEventTimeStep : null;
            String warningMessage1 = MESSAGES.getString("Warning.OverlappingEvent1");
            String warningMessage2 = MESSAGES.getString("Warning.OverlappingEvent2");

            // The selected event is passed only in edit mode, which is what tells the creator to
            // update instead of creating.
            event = eventCreator.createEvent(eventName, description, startTime, endTime, archiveEventType, message, warningMessage1, warningMessage2, variableIds, locationIds, (editMode ? selectedEvent : null), areaId, timeStep);
            if (event==null)
                enableSaveButton(true);
            else
                enableSaveButton(false);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return event;
    }
    /**
     * Upload is enabled regardless of permissions; updateUiTimer sets it from
     * catalogue.containsChangedEvents.
     */
    private void enableUploadButton(boolean flag) {
        res.setEnabled(uploadActionListener,flag);
    }

    /**
     * Without create permission this does nothing, so the edit button keeps the disabled state set
     * in initToolBar.
     */
    private void enableEditButton(boolean flag) {
        if (!createPermission) return;
        res.setEnabled(updateEventActionListener,flag);
    }

    /**
     * Without create permission this does nothing, so the new button keeps the disabled state set
     * in initToolBar.
     */
    private void enableNewButton(boolean flag) {
        if (!createPermission) return;
        res.setEnabled(createEventActionListener,flag);
    }

    private void enableAttachFileButton(boolean flag) {
        res.setEnabled(attachFileActionListener,flag);
    }
    private void enableSaveButton(boolean flag) {
        res.setEnabled(saveEventActionListener,flag);
    }

    /**
     * Opens the attachment dialog for the selected event and shows a message instead when no row
     * is selected.
     */
    private void attachFile() {
        int selectedViewRowIndex = tablePlus.getSelectedRow();

        if (selectedViewRowIndex==-1) {
            JOptionPanePlus.showMessageDialog(
                    WindowUtils.getContainingWindow(WindowUtils.findTopWindow()),
                    MESSAGES.getString("Error.NoEventSelected"));
            return;
        }
        // The view index must be mapped to the model, because sorting and the row filter reorder
        // and hide rows.
        int selectedModelRowIndex = tablePlus.convertRowIndexToModel(selectedViewRowIndex);
        Event event = eventTableModel.getEvent(selectedModelRowIndex);
        AttachmentPanel attachmentPanel = new AttachmentPanel(WindowUtils.getParentFrame(this), true, event);
        attachmentPanel.setVisible(true);

        // After the dialog call returns, the table is repainted and a catalogue reload is queued
        // so attachment changes show up.
        eventTableModel.fireTableDataChanged();
        dataDirty.set(true);
    }

    /**
     * Dispatches every command of this panel; unknown commands do nothing. download, search and
     * clearEvents have no toolbar button here, so they arrive through the summary and properties
     * panels, which receive this listener in initGui.
     */
    private final ActionListener updateActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if(disableEvents) return;
            switch (e.getActionCommand()) {
                case "download":
                    downloadEvents();
                    break;
                case "upload":
                    uploadEvents();
                    break;
                case "createEvent":
                    createEvent();
                    break;
                case "updateEvent":
                    editEvent();
                    break;
                case "saveEvent":
                    lastCreatedEvent = saveEvent();
                    // A failed save keeps edit mode and the editable fields, so the user can
                    // correct the input and save again.
                    if(lastCreatedEvent == null) return;
                    editMode = false;
                    eventPropertiesPanel.enableFields(false,false);

                    // Tells the owner that event data changed; reloading this panel depends on
                    // what that listener does.
                    eventDataDirtyActionListener.actionPerformed(new ActionEvent(this, 0, ""));

                    break;
                case "attachFile":
                    attachFile();
                    break;
                case "search":
                    summaryPanel.searchInArchive(eventPropertiesPanel.getAreaId(),eventPropertiesPanel.getStartTime(),eventPropertiesPanel.getEndTime());
                    break;
                case "clearEvents":
                    clearEvents();
                    break;
            }

        }

        // Reads the locally held events for the current area over the YEAR1000 to YEAR2100 range.
        // A server download is queued only when none of them is changed or new; otherwise only a
        // local reload is queued. Example: if one of three events reports isChangedOrNewEvent,
        // dataDirty is set and downloadEventDirty is not.
        private void downloadEvents() {
            String areaId = eventPropertiesPanel.getAreaId();
            Event[] downloadedEvents = catalogue.readEvents(null, null, areaId, null, DateUtils.YEAR1000, DateUtils.YEAR2100, false);
            //check for every downloaded event its edited status
            boolean changedOrNewDownloadedEventExists = false;
            for (Event event:downloadedEvents){
                if (event.isChangedOrNewEvent()) changedOrNewDownloadedEventExists = true;
            }
            // if any event was changed mark the data dirty to upload them, otherwise download all events from server
            if (changedOrNewDownloadedEventExists)
                dataDirty.set(true);
            else
                downloadEventDirty.set(true);
            // An area counts as selected when its id is non-null and not the literal "none"; new
            // and edit follow that, still subject to create permission.
            boolean isAreaSelected = (eventPropertiesPanel.getAreaId() != null && !"none".equals(eventPropertiesPanel.getAreaId()));
            enableNewButton(isAreaSelected);
            enableEditButton(isAreaSelected);
        }

        // Asks for confirmation, then drops the downloaded events, reloads the catalogue and
        // notifies the owner; an IOException from either step is rethrown unchecked and the
        // notification is skipped.
        private void clearEvents() {
            String deleteConfirmMessage = MESSAGES.getString("CreateEventPanel.ConfirmClearDownloadedEvents");
            if (JOptionPanePlus.showConfirmDialog(WindowUtils.getContainingWindow(WindowUtils.findTopWindow()), deleteConfirmMessage, "",
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }

            try {
                catalogue.clearDownloadedEvents();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            try {
                catalogue.loadEvents();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            eventDataDirtyActionListener.actionPerformed(new ActionEvent(this, 0, ""));
        }

        // Reads every event over the full long range with the final flag true. If none is changed
        // or new, the user gets a message and nothing is sent; otherwise, after confirmation, the
        // catalogue uploads them and the attach, save and property fields are disabled.
        private void uploadEvents() {
            //check if any events have changes to be uploaded
            boolean hasChanges = false;
            Event[] uploadingEvents = catalogue.readEvents(null, null, null, null, Long.MIN_VALUE, Long.MAX_VALUE, true);
            for (Event event:uploadingEvents){
                if (event.isChangedOrNewEvent()) hasChanges=true;
            } //if no changes exists nothing to upload
            if(hasChanges==false){
                JOptionPanePlus.showMessageDialog(WindowUtils.getContainingWindow(WindowUtils.findTopWindow()),
                        MESSAGES.getString("Error.noChangesDetected"));
                return;
            }
            String uploadConfirmMessage = MESSAGES.getString("CreateEventPanel.ConfirmUploadEvents");

            if (JOptionPanePlus.showConfirmDialog(WindowUtils.getContainingWindow(WindowUtils.findTopWindow()), uploadConfirmMessage, "",
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
            try {
                catalogue.uploadEvents();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            enableAttachFileButton(false);
            enableSaveButton(false);
            eventPropertiesPanel.enableFields(false,false);
            eventDataDirtyActionListener.actionPerformed(new ActionEvent(this, 0, ""));

        }

    };
    /**
     * Loads the selected event into the properties panel for editing and enters edit mode; without
     * a selection it only shows a message. The event type is looked up by its id in the archive
     * config.
     */
    private void editEvent() {
        int selectedViewRowIndex = tablePlus.getSelectedRow();
        if (selectedViewRowIndex==-1) {
            JOptionPanePlus.showMessageDialog(
                    WindowUtils.getContainingWindow(WindowUtils.findTopWindow()),
                    MESSAGES.getString("Error.NoEventSelected"));
            return;
        }
        int selectedModelRowIndex = tablePlus.convertRowIndexToModel(selectedViewRowIndex);
        selectedEvent = eventTableModel.getEvent(selectedModelRowIndex);
        eventPropertiesPanel.setEventName(selectedEvent.getName());
        eventPropertiesPanel.setDescription(selectedEvent.getDescription());
        eventPropertiesPanel.setStartTime(selectedEvent.getStartTime());
        eventPropertiesPanel.setEndTime(selectedEvent.getEndTime());

        ArchiveEventType archiveEventType = catalogue.getArchiveConfig().getArchiveEventTypes().
                getArchiveEventType(selectedEvent.getArchiveEventTypeId());
        eventPropertiesPanel.setEventType(archiveEventType);
        // The second argument differs from createEvent, which passes true.
        eventPropertiesPanel.enableFields(true, false);
        enableSaveButton(true);
        editMode = true;
    }

    /**
     * Prepares an empty form for a new event; the period defaults to the day ending at timeZero.
     * Example: with timeZero at 12:00, the start becomes 12:00 on the previous day, one DAY step
     * of maximum length earlier.
     */
    private void createEvent() {
        selectedEvent = null;
        eventPropertiesPanel.enableFields(true,true);
        enableSaveButton(true);

        eventPropertiesPanel.setEventName("");
        eventPropertiesPanel.setDescription("");

        eventPropertiesPanel.setEndTime(timeZero);
        eventPropertiesPanel.setStartTime(timeZero - SimpleEquidistantTimeStep.DAY.getMaximumStepMillis());
    }

    /**
     * Polls about every 100 ms until alive is false; an interrupt only cuts a sleep short. When
     * the flag is set, it downloads the current area's events from the server, reloads the
     * catalogue and then notifies the owner on the Swing event thread. The flag is cleared before
     * the attempt, so a failed download is logged and not retried until the flag is set again.
     */
    private final Thread downloadEventThread = new Thread("_EventManagementPanel"){
        public void run(){
            while(alive){
                try{
                    Thread.sleep(100);
                } catch (InterruptedException ignore) {
                }
                try{
                    if(downloadEventDirty.getAndSet(false)){
                        try {
                            catalogue.downloadEvents(eventPropertiesPanel.getAreaId());
                            catalogue.loadEvents();
                        }catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                eventDataDirtyActionListener.actionPerformed(new ActionEvent(this, 0, ""));
                            }
                        });
                    }
                } catch (Exception e){
                    log.error("Error when downloading events", e);
                }
            }
        }
    };

    /**
     * Polls about every 100 ms until alive is false, reading the current area's events over the
     * full long range off the Swing thread; the result is handed to updateUiTimer through the
     * events field and guiDirty. Failures are logged and the loop keeps running.
     */
    private final Thread updateDataThread = new Thread("_EventManagementPanel"){
        public void run(){
            while(alive){
                try{
                    Thread.sleep(100);
                } catch (InterruptedException ignore) {
                }
                try{
                    if(dataDirty.getAndSet(false)){
                        String areaId = eventPropertiesPanel.getAreaId();
                        events = catalogue.readEvents(null, null, areaId, null, Long.MIN_VALUE, Long.MAX_VALUE,false);
                        guiDirty.set(true);
                    }
                } catch (Exception e){
                    log.error("Error when loading events", e);
                }
            }
        }
    };

    /**
     * Runs on the Swing thread once a second. While the panel is not showing it returns before
     * consuming guiDirty, so a pending update is applied once the panel becomes visible.
     */
    private final Timer updateUiTimer = new Timer(1000, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (!isShowing()) return;
            if(guiDirty.getAndSet(false)){

                enableUploadButton(catalogue.containsChangedEvents());

                Event[] currentEvents = events;
                // The array given to the model is also searched below, so an index i into
                // currentEvents is treated as a model row index.
                eventTableModel.setEvents(currentEvents);
                // select that table row that was updated
                int originalViewRowId = tablePlus.getSelectedRow();
                int originalModelRowIndex = -1;
                // With no row selected, there is no selection to restore and the table is only
                // refreshed.
                if (originalViewRowId==-1){
                    eventTableModel.fireTableDataChanged();
                    return;
                }
                else{
                    originalModelRowIndex = tablePlus.convertRowIndexToModel(originalViewRowId);
                    Event original = eventTableModel.getEvent(originalModelRowIndex);
                    Event eventToSelect = original;
                    // A freshly saved event takes precedence over the previous selection, so the
                    // new or updated row becomes selected after the reload.
                    if (lastCreatedEvent != null)
                        eventToSelect = lastCreatedEvent;
                    if (eventToSelect != null){
                        // Matches by id because the reload returns new Event objects. Example: if
                        // lastCreatedEvent has the id of currentEvents[2], model row 2 is
                        // converted to its view row and selected. When no match is found,
                        // lastCreatedEvent stays set and is tried again on a later refresh.
                        for (int i = 0; i < currentEvents.length; i++) {
                            if (TextUtils.equals(eventToSelect.getId(), currentEvents[i].getId())) {
                                int viewRow = tablePlus.convertRowIndexToView(i);
                                tablePlus.setRowSelectionInterval(viewRow, viewRow);
                                if (eventToSelect == lastCreatedEvent) lastCreatedEvent = null;
                                break;
                            }
                        }
                    }
                }

                eventTableModel.fireTableDataChanged();
            }
        }
    });

    /**
     * Builds the vertical-wrapping toolbar with five icon buttons, each keyed by its forwarding
     * listener; all start disabled and are enabled later by the actions, the timer and the
     * selection listener.
     */
    private void initToolBar() {
        res = new JToolBarPlus();
        res.setLayout(new WrappingLayout(FlowLayout.LEFT, 1, 1));
        res.setOrientation(JToolBar.HORIZONTAL);
        res.setFloatable(false);
        res.setIconResource(ArchiveModulePanel.class, "icons");

        res.add("event_add.png", MESSAGES.getString("ToolTip.add"), null, createEventActionListener);
        res.add("event_edit.png", MESSAGES.getString("ToolTip.update"), null, updateEventActionListener);
        res.add("attachment.png", MESSAGES.getString("ToolTip.attachFile"), null, attachFileActionListener);
        res.add("save.png", MESSAGES.getString("ToolTip.save"), null, saveEventActionListener);
        res.add("event_upload.png", MESSAGES.getString("ToolTip.upload"), null, uploadActionListener);

        res.setEnabled(attachFileActionListener,false);
        res.setEnabled(saveEventActionListener,false);
        res.setEnabled(updateEventActionListener,false);
        res.setEnabled(createEventActionListener,false);
        res.setEnabled(uploadActionListener,false);
    }

    /** @noinspection OverridableMethodCallDuringObjectConstruction*/

    private void initGui(final ArchiveModulePanelConfig config, ArchiveServer catalogue, FastDateFormat dateFormat, long timeZero) {
        setLayout(new BorderLayout());
        initToolBar();
        this.catalogue = catalogue;
        Permissions permissions = Permissions.getInstance();
        deleteEventPermission = config.getDeleteEventPermission() == null || permissions.hasPermission(config.getDeleteEventPermission());
        createPermission = config.getCreateEventPermission() == null || permissions.hasPermission(config.getCreateEventPermission());

        JPanel eventSummaryPartPanel = new JPanel();
        eventSummaryPartPanel.setLayout(new BorderLayout());
        if (!createPermission){
            enableEditButton(false);
            enableNewButton(false);
        }

        // Both panels receive updateActionListener, so commands they fire go through the same
        // disableEvents guard and switch as the toolbar.
        summaryPanel = new SummaryPanel(catalogue, updateActionListener, true);
        eventPropertiesPanel = new EventPropertiesPanel(summaryPanel, catalogue, timeZero, dateFormat, updateActionListener );
        eventSummaryPartPanel.add(eventPropertiesPanel,BorderLayout.CENTER);
        eventPropertiesPanel.setBorder(BorderFactory.createTitledBorder(MESSAGES.getString("CreateEventPanel.title")));
        eventSummaryPartPanel.add(res,BorderLayout.WEST);

        JSplitPane createEventSummaryJSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        createEventSummaryJSplitPane.add(eventSummaryPartPanel,JSplitPane.LEFT);
        createEventSummaryJSplitPane.add(summaryPanel,JSplitPane.RIGHT);

        createEventSummaryJSplitPane.setDividerLocation(-1);
        summaryPanel.setPreferredSize(new Dimension(330,100));
        // A resize weight of 1.0 gives all extra width to the left side, keeping the summary panel
        // near its preferred 330 pixels.
        createEventSummaryJSplitPane.setResizeWeight(1.0D);
        JPanel createEventSummaryJPanel = new JPanel();
        createEventSummaryJPanel.setLayout(new BorderLayout());
        createEventSummaryJPanel.add(createEventSummaryJSplitPane, BorderLayout.CENTER);

        tablePlus = createTable(dateFormat);

        final JSplitPane summaryTableSplitPane = new JSplitPane();
        summaryTableSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // The top part starts 230 pixels high; the table takes the rest.
        summaryTableSplitPane.setDividerLocation(230);
        final JScrollPane scrollPane = new JScrollPane(tablePlus);
        summaryTableSplitPane.add(createEventSummaryJPanel,JSplitPane.TOP);
        summaryTableSplitPane.add(scrollPane,JSplitPane.BOTTOM);
        add(summaryTableSplitPane,BorderLayout.CENTER);

    }

    /**
     * Creates the event table with its listeners and renderers, an initially empty model, and a
     * row sorter whose filter is the shared eventTableFilter, also used by the renderers and the
     * popup menu.
     */
    private JTablePlus createTable(SimpleDateFormat dateFormat) {
        JTablePlus tablePlus = new JTablePlus();
        tablePlus.getSelectionModel().addListSelectionListener(selectionListener);
        tablePlus.addMouseListener(new MouseClickedAdapter((mouseEvent) -> tableMouseClickedListener((MouseEvent) mouseEvent)));

        tablePlus.setDefaultRenderer(Date.class, new DateCellRenderer(dateFormat, eventTableFilter));
        tablePlus.setDefaultRenderer(Object.class, new ImageCellRenderer(eventTableFilter));

        eventTableModel = new EventTableModel((Event[]) Event.clasz.emptyArray(), deleteEventPermission, catalogue.getArchiveConfig().getAreas());
        eventTableModel.setShowDeleteButton(true);
        TableRowSorter<EventTableModel> eventTableRowSorter = new TableRowSorter<EventTableModel>(eventTableModel);
        eventTableRowSorter.setRowFilter(eventTableFilter);
        tablePlus.setRowSorter(eventTableRowSorter);
        tablePlus.setModel(eventTableModel);
        // toggled twice to sort descending
        tablePlus.getRowSorter().toggleSortOrder(3);
        tablePlus.getRowSorter().toggleSortOrder(3);
        setColumnWidths(tablePlus);

        tablePlus.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        new EventTablePopupMenu(tablePlus, eventTableModel, eventTableFilter).init();
        return tablePlus;
    }


    /**
     * The timer is stopped and alive cleared before the threads are stopped, so no further table
     * updates are applied and both polling loops end after their current pass.
     */
    public void dispose() {
        summaryPanel.dispose();
        updateUiTimer.stop();
        alive=false;
        ThreadUtils.stop(new Thread[]{updateDataThread, downloadEventThread});
    }


    /**
     * Columns 0 and 8 are capped at 10 pixels; column 8 is the delete column handled in
     * tableMouseClickedListener. Column 7 keeps its default width.
     */
    private static void setColumnWidths(JTablePlus tbl) {
        TableColumnModel columnModel = tbl.getColumnModel();
        columnModel.getColumn(0).setPreferredWidth(10);
        columnModel.getColumn(0).setMaxWidth(10);
        columnModel.getColumn(1).setPreferredWidth(50);
        columnModel.getColumn(2).setPreferredWidth(250);
        columnModel.getColumn(3).setPreferredWidth(60);
        columnModel.getColumn(4).setPreferredWidth(60);
        columnModel.getColumn(5).setPreferredWidth(60);
        columnModel.getColumn(6).setPreferredWidth(100);
        columnModel.getColumn(8).setPreferredWidth(10);
        columnModel.getColumn(8).setMaxWidth(10);
    }

    /**
     * Acts on the selected row, not on the row under the pointer, and ignores clicks outside any
     * column or without a selection. A click in column 8 deletes after a permission check and
     * confirmation; a double click on a cell toggles that column and value in the row filter. A
     * double click on column 8 goes through both branches.
     */
    private void tableMouseClickedListener(MouseEvent e) {
        int columnAtPoint = tablePlus.columnAtPoint(e.getPoint());
        if(columnAtPoint==-1) return;
        int selectedRow = tablePlus.getSelectedRow();
        if (selectedRow==-1)
            return;
        int modelRow = tablePlus.convertRowIndexToModel(selectedRow);
        final Event eventAtPosition = eventTableModel.getEvent(modelRow);
        // delete?
        if (columnAtPoint==8){
            if (!deleteEventPermission) return;
            String deleteConfirmMessage = MESSAGES.getString("CreateEventPanel.ConfirmDeleteEvent");
            if (JOptionPanePlus.showConfirmDialog(WindowUtils.getContainingWindow(WindowUtils.findTopWindow()), deleteConfirmMessage, "",
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }

            // The event is deactivated through the static ArchiveServer call, and the owner is
            // notified so the table can reload.
            ArchiveServer.deActivateEvent(eventAtPosition);
            eventDataDirtyActionListener.actionPerformed(new ActionEvent(this, 0, ""));
        }
        if (e.getClickCount() == 2){
            Object clickedValue = eventTableModel.getValueAt(modelRow, columnAtPoint);
            eventTableFilter.toggleValue(columnAtPoint, clickedValue);
            eventTableModel.fireTableDataChanged();
        }
    }

    /**
     * Enables the attach button once a row is selected, only for users with create permission;
     * intermediate adjusting events and empty selections are ignored, and deselection does not
     * disable the button.
     */
    private final ListSelectionListener selectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            if(e.getValueIsAdjusting()) return;
            int selectedRow = tablePlus.getSelectedRow();
            if(selectedRow == -1) return;
            enableAttachFileButton(createPermission);
        }
    };
}

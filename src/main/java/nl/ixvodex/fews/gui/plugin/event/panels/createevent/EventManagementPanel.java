/*
 * Provides a Swing panel for creating, editing, deleting, downloading and uploading archive events
 * and attaching files to them, with a property editor and summary panel above a sortable,
 * filterable event table. Toolbar buttons and the child panels send command strings into one
 * dispatcher, which acts on the ArchiveServer catalogue. Two polling worker threads and a Swing
 * timer share atomic dirty flags. One worker re-reads events for the current area and raises the
 * GUI flag, which the timer consumes on the event thread to refresh the table. The other worker
 * downloads events from the server and then notifies the owner's listener. The constructor starts
 * the timer, but startThreads must be called for the workers to run, and dispose stops all three.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.createevent;

import java.awt.BorderLayout;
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
import nl.ixvodex.fews.gui.plugin.event.Messages;
import nl.ixvodex.fews.gui.plugin.event.config.ArchiveModulePanelConfig;
import nl.ixvodex.fews.gui.plugin.event.consumers.SelectedCatchmentConsumer;
import nl.ixvodex.fews.gui.plugin.event.panels.SummaryPanel;
import nl.ixvodex.fews.gui.plugin.event.panels.eventtable.DateCellRenderer;
import nl.ixvodex.fews.gui.plugin.event.panels.eventtable.EventTableFilter;
import nl.ixvodex.fews.gui.plugin.event.panels.eventtable.EventTableModel;
import nl.ixvodex.fews.gui.plugin.event.panels.eventtable.EventTablePopupMenu;
import nl.ixvodex.fews.gui.plugin.event.panels.eventtable.ImageCellRenderer;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

/**
 * Holds the toolbar, the property and summary panels and the event table, and implements
 * SelectedCatchmentConsumer so an area chosen elsewhere is pushed into the property panel.
 */
@SuppressWarnings("serial")
public class EventManagementPanel extends JPanel implements Disposable, SelectedCatchmentConsumer {

    private static final Logger log = LogManager.getLogger();

    /**
     * Assigned in initGui, which the constructor calls before anything else, so every later method
     * can assume it is set.
     */
    private ArchiveServer catalogue;

    private JTablePlus tablePlus;
    private EventTableModel eventTableModel;
    /**
     * Set by the data thread after it stores a new events array, and cleared by the timer on the
     * event thread when it rebuilds the table.
     */
    private final AtomicBoolean guiDirty = new AtomicBoolean(false);
    /**
     * Consumed with getAndSet(false) by updateDataThread, so several requests made within one 100
     * ms poll lead to a single re-read. The constructor sets it so the first poll loads the table.
     */
    private final AtomicBoolean dataDirty = new AtomicBoolean(false);
    /**
     * Consumed by downloadEventThread, which fetches events for the current area from the server.
     * It is set only by the download command, and only when no local changes exist.
     */
    private final AtomicBoolean downloadEventDirty = new AtomicBoolean(false);
    /**
     * True when the config names no delete permission or the user holds the one it names; the same
     * rule sets createPermission.
     */
    private boolean deleteEventPermission;
    /**
     * Loop condition of both worker threads; dispose clears it so the threads leave their loops.
     */
    private boolean alive;
    /**
     * Written by the data thread and read by the timer on the event thread; the timer copies it to
     * a local before use.
     */
    private Event[] events = null;

    private final EventCreator eventCreator;

    private EventPropertiesPanel eventPropertiesPanel;

    private final long timeZero;
    /**
     * True between a successful editEvent and the next successful save, so saveEvent updates
     * selectedEvent instead of creating a new event.
     */
    private boolean editMode = false;
    /**
     * The event loaded by editEvent and passed to the creator as the event to update; createEvent
     * resets it to null.
     */
    private Event selectedEvent = null;
    private SummaryPanel summaryPanel;

    private final EventTableFilter eventTableFilter = new EventTableFilter();
    private final ActionListener eventDataDirtyActionListener;
    /**
     * Result of the last successful save; the timer selects this event once it appears in the
     * reloaded table, then clears the field.
     */
    private Event lastCreatedEvent = null;
    /**
     * Starts true so commands fired while the GUI is still being built are ignored by
     * updateActionListener; the constructor clears it last.
     */
    private boolean disableEvents = true;
    /**
     * Passed to the creator only for historical event types; other types get a null time step.
     */
    private final TimeStep defaultHistoricalEventTimeStep;


    // toolbar
    private JToolBarPlus res = null;
    /**
     * Gates the New and Edit buttons, which stay disabled when this is false, and decides whether
     * a table selection enables the attach button.
     */
    private boolean createPermission = false;

    /**
     * The toolbar callbacks below only turn a click into a command string, so every action passes
     * through updateActionListener and its disableEvents guard. The instances themselves are also
     * the keys res.setEnabled uses to find each button.
     */
    private final ActionListener createEventActionListener = new ActionListener() {
        @Override public void actionPerformed(ActionEvent e) {
            updateActionListener.actionPerformed(new ActionEvent(this, 0, "createEvent"));
        }
    };

    private final ActionListener updateEventActionListener = new ActionListener() {
        @Override public void actionPerformed(ActionEvent e) {
            updateActionListener.actionPerformed(new ActionEvent(this, 0, "updateEvent"));
        }
    };

    private final ActionListener uploadActionListener = new ActionListener() {
        @Override public void actionPerformed(ActionEvent e) {
            updateActionListener.actionPerformed(new ActionEvent(this, 0, "upload"));
        }
    };

    private final ActionListener saveEventActionListener = new ActionListener() {
        @Override public void actionPerformed(ActionEvent e) {
            updateActionListener.actionPerformed(new ActionEvent(this, 0, "saveEvent"));
        }
    };

    private final ActionListener attachFileActionListener = new ActionListener() {
        @Override public void actionPerformed(ActionEvent e) {
            updateActionListener.actionPerformed(new ActionEvent(this, 0, "attachFile"));
        }
    };

    // The user has changed the selection in the table
    private final ListSelectionListener selectionListener = new ListSelectionListener() {
        // Waits for the final event of a selection drag and ignores a cleared selection; the
        // attach button then follows createPermission rather than being enabled unconditionally.
        @Override public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) return;
            if (tablePlus.getSelectedRow() == -1) return;
            enableAttachFileButton(createPermission);
        }
    };

    /**
     * The field initializers have already built the timer and the two threads before this body
     * runs, which is why the timer can be started here while the threads wait for startThreads.
     */
    public EventManagementPanel(final ArchiveModulePanelConfig config, final ArchiveServer archiveServer,
                                final FastDateFormat longDateFormat, final long timeZero, final ActionListener eventDataDirtyActionListener) {
        // Runs before timeZero is stored, so initGui and the panels it builds use the timeZero
        // argument, not the field.
        initGui(config, archiveServer, longDateFormat, timeZero);
        this.timeZero = timeZero;
        defaultHistoricalEventTimeStep = config.getDefaultTimeStep();
        this.eventCreator = new EventCreator(archiveServer);
        this.eventDataDirtyActionListener = eventDataDirtyActionListener;
        this.alive = true;
        // Cleared only after the listener and creator are assigned, so the dispatcher never runs
        // against half-initialized state.
        this.disableEvents = false;
        updateUiTimer.start();
        dataDirty.set(true);
    }

    /**
     * Call once after construction; until then dirty flags are set but nothing consumes the data
     * or download flags.
     */
    public void startThreads() {
        updateDataThread.start();
        downloadEventThread.start();
    }

    @Override
    public void setSelectedCatchments(final Area area) {
        // Ignores an area whose id equals the one already shown, so reselecting the same catchment
        // does not reset the property panel.
        if (TextUtils.equals(area.getAreaId(), eventPropertiesPanel.getAreaId())) return;
        eventPropertiesPanel.setSelectedArea(area);
    }

    /**
     * The data thread picks this up within about 100 ms, re-reads events for the current area and
     * marks the GUI dirty.
     */
    public void markEventDataDirty() {
        dataDirty.set(true);
    }

    /**
     * Collects the editor fields and hands them to EventCreator, returning the saved event or null
     * when the creator produced none. On null the save button stays enabled so the user can
     * correct the input and retry; on success it is disabled. Checked exceptions from the creator
     * are rethrown unchecked.
     */
    private Event saveEvent() {
        String eventName = eventPropertiesPanel.getEventName();
        String theDescription = eventPropertiesPanel.getDescription();
        long newStartTime = eventPropertiesPanel.getStartTime();
        long newEndTime = eventPropertiesPanel.getEndTime();
        ArchiveEventType newEventType = eventPropertiesPanel.getEventType();
        String newAreaId = eventPropertiesPanel.getAreaId();

        final String eventMessage;
        if (editMode) {
            eventMessage = Messages.get("CreateEventPanel.updateEventMessage");
        } else {
            eventMessage = Messages.get("CreateEventPanel.createEventMessage");
        }

        String[] newRelatedParameters = null;
        String[] newRelatedPIs = null;
        // Only historical event types carry the parameters and locations selected in the summary
        // panel; other types pass null for both.
        if (newEventType.isHistoricalEvent()) {
            newRelatedParameters = summaryPanel.getSelectedParameters();
            newRelatedPIs = summaryPanel.getSelectedLocations();
        }
        try {
            final TimeStep timeStep =
                newEventType.isHistoricalEvent() ?
                    defaultHistoricalEventTimeStep :
                    null;
            final String warningTitle = Messages.get("Warning.OverlappingEvent1");
            final String warningMessage = Messages.get("Warning.OverlappingEvent2");

            // In edit mode the previously loaded selectedEvent is passed as the event to update;
            // otherwise null makes this a new event.
            Event retval = eventCreator.createEvent(
            this, eventName, theDescription, newStartTime, newEndTime, newEventType,
            eventMessage, warningTitle, warningMessage, newRelatedParameters, newRelatedPIs,
            editMode ? selectedEvent : null, newAreaId, timeStep);
            enableSaveButton(retval == null);
            return retval;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    private void enableUploadButton(final boolean enable) {
        res.setEnabled(uploadActionListener, enable);
    }

    /**
     * Does nothing without createPermission, so the Edit and New buttons keep the disabled state
     * set in initToolBar.
     */
    private void enableEditButton(final boolean enable) {
        if (!createPermission) return;
        res.setEnabled(updateEventActionListener, enable);
    }

    private void enableNewButton(final boolean enable) {
        if (!createPermission) return;
        res.setEnabled(createEventActionListener, enable);
    }
    private void enableAttachFileButton(final boolean enable) {
        res.setEnabled(attachFileActionListener, enable);
    }
    private void enableSaveButton(final boolean enable) {
        res.setEnabled(saveEventActionListener, enable);
    }

    /**
     * Opens the attachment dialog for the selected row, or shows an error when no row is selected.
     */
    private void attachFile() {
        int selectedRow = tablePlus.getSelectedRow();
        if (selectedRow == -1) {
            JOptionPane.showMessageDialog(this, Messages.get("Error.NoEventSelected"));
            return;
        }
        // The row sorter may reorder and filter rows, so the view index must be mapped to the
        // model index before reading the event.
        int selectedModelRow = tablePlus.convertRowIndexToModel(selectedRow);

        Event selectedEvent = eventTableModel.getEvent(selectedModelRow);

        AttachmentPanel dialog = new AttachmentPanel(WindowUtils.getParentFrame(this), true, selectedEvent);
        dialog.setVisible(true);
        // After setVisible returns, the table is repainted and dataDirty makes the data thread
        // re-read events so attachment changes show up.
        eventTableModel.fireTableDataChanged();
        dataDirty.set(true);
    }

    /**
     * Central command dispatcher shared by the toolbar, the summary panel and the property panel.
     * Unknown command strings fall through the switch and do nothing.
     */
    private final ActionListener updateActionListener = new ActionListener() {
        @Override public void actionPerformed(ActionEvent e) {

            if (disableEvents) return;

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
                    // A null save keeps the panel in its current mode with fields enabled; only a
                    // successful save leaves edit mode, locks the fields and notifies the owner's
                    // listener.
                    lastCreatedEvent = saveEvent();
                    if (lastCreatedEvent == null) {
                        return;
                    }
                    editMode = false;
                    eventPropertiesPanel.enableFields(false, false);
                    eventDataDirtyActionListener.actionPerformed(new ActionEvent(this, 0, ""));
                    break;
                case "attachFile": {
                    attachFile();
                    break;
                }
                // Searches the archive for the area and time window currently entered in the
                // property panel.
                case "search": {
                    summaryPanel.searchInArchive(
                        eventPropertiesPanel.getAreaId(),
                        eventPropertiesPanel.getStartTime(),
                        eventPropertiesPanel.getEndTime());
                    break;
                }
                case "clearEvents":
                    clearEvents();
                    break;
            }
        }

        // Reads the locally known events for the area and checks whether any is new or changed. If
        // one is, only a local re-read is requested through dataDirty and no server download is
        // started; otherwise downloadEventDirty asks the download thread to fetch from the server.
        // Either way, the New and Edit buttons are enabled only for a real area, that is a
        // non-null id other than "none".
        private void downloadEvents() {
            final String areaId = eventPropertiesPanel.getAreaId();
            Event[] eventsTemp = catalogue.readEvents(null, null, areaId, null, DateUtils.YEAR1000, DateUtils.YEAR2100, false);
            boolean localChanges = false;
            for (Event event : eventsTemp) {
                if (event.isChangedOrNewEvent()) {
                    localChanges = true;
                }
            }
            if (localChanges) {
                dataDirty.set(true);
            } else {
                downloadEventDirty.set(true);
            }

            boolean enableButtons = (eventPropertiesPanel.getAreaId() != null && !eventPropertiesPanel.getAreaId().equals("none"));
            enableNewButton(enableButtons);
            enableEditButton(enableButtons);
        }

        // Asks for confirmation, then clears downloaded events, reloads the catalogue and notifies
        // the owner's listener; an IOException in either step is rethrown unchecked, skipping the
        // later steps.
        private void clearEvents() {
            final String title = "";
            final String message = Messages.get("CreateEventPanel.ConfirmClearDownloadedEvents");
            int result = JOptionPane.showConfirmDialog(EventManagementPanel.this, message, title, JOptionPane.YES_NO_OPTION);
            if (result != JOptionPane.YES_OPTION) {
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

        // Uploads only when at least one event read from the catalogue is new or changed and the
        // user confirms. It then disables the attach and save buttons and locks the property
        // fields, since any pending edit no longer applies, and notifies the owner's listener.
        private void uploadEvents() {
            Event[] eventsTemp = catalogue.readEvents(null, null, null, null, Long.MIN_VALUE, Long.MAX_VALUE, true);
            boolean localChanges = false;
            for (Event event : eventsTemp) {
                if (event.isChangedOrNewEvent()) {
                    localChanges = true;
                }
            }
            if (!localChanges) {
                JOptionPane.showMessageDialog(EventManagementPanel.this, Messages.get("Error.noChangesDetected"));
                return;
            }

            final String title = "";
            final String message = Messages.get("CreateEventPanel.ConfirmUploadEvents");
            int result = JOptionPane.showConfirmDialog(EventManagementPanel.this, message, title, JOptionPane.YES_NO_OPTION);
            if (result != JOptionPane.YES_OPTION) {
                return;
            }
            try {
                catalogue.uploadEvents();

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            enableAttachFileButton(false);
            enableSaveButton(false);
            eventPropertiesPanel.enableFields(false, false);
            eventDataDirtyActionListener.actionPerformed(new ActionEvent(this, 0, ""));
        }
    };

    /**
     * Loads the selected event's name, description, times and type into the property panel and
     * enters edit mode. The type is looked up by id in the archive configuration. Fields are
     * enabled with the second flag false, unlike createEvent.
     */
    private void editEvent() {
        int selectedRow = tablePlus.getSelectedRow();
        if (selectedRow == -1) {
            JOptionPane.showMessageDialog(EventManagementPanel.this,
                                          Messages.get("Error.NoEventSelected"));
            return;
        }
        int selectedModelRow = tablePlus.convertRowIndexToModel(selectedRow);

        selectedEvent = eventTableModel.getEvent(selectedModelRow);
        eventPropertiesPanel.setEventName(selectedEvent.getName());
        eventPropertiesPanel.setDescription(selectedEvent.getDescription());

        eventPropertiesPanel.setStartTime(selectedEvent.getStartTime());
        eventPropertiesPanel.setEndTime(selectedEvent.getEndTime());

        ArchiveEventType eventType =
                catalogue.getArchiveConfig().getArchiveEventTypes().getArchiveEventType(selectedEvent.getArchiveEventTypeId());
        eventPropertiesPanel.setEventType(eventType);

        eventPropertiesPanel.enableFields(true, false);
        enableSaveButton(true);
        editMode = true;
    }

    /**
     * Starts a new event with empty text and a default window that ends at timeZero and starts one
     * DAY step's maximum length earlier; the second enableFields flag is true here, unlike in
     * editEvent.
     */
    private void createEvent() {
        selectedEvent = null;
        editMode = false;
        eventPropertiesPanel.enableFields(true, true);
        enableSaveButton(true);
        eventPropertiesPanel.setEventName("");
        eventPropertiesPanel.setDescription("");
        eventPropertiesPanel.setEndTime(timeZero);
        eventPropertiesPanel.setStartTime(timeZero - SimpleEquidistantTimeStep.DAY.getMaximumStepMillis());
    }


    // threads
    private final Thread downloadEventThread = ThreadUtils.newThread("_EventManagementPanel", this::downloadEventRunnable);

    /**
     * Polls every 100 ms until alive is false. When the download flag was set, it downloads events
     * for the current area, reloads the catalogue and notifies the owner's listener on the event
     * thread. Any failure in one pass is logged and the loop continues, so one bad download does
     * not end the thread.
     */
    private void downloadEventRunnable() {
        while (alive) {
            try {
                ThreadUtils.sleep(100);
            } catch (Interruption e) {
                // An interruption from dispose ends the thread only after alive is cleared;
                // otherwise the loop just continues.
                if (!alive) return;
            }
            try {
                // getAndSet consumes the request atomically, so a request raised during the
                // download is kept for the next pass instead of being lost.
                if (downloadEventDirty.getAndSet(false)) {
                    try {
                        catalogue.downloadEvents(eventPropertiesPanel.getAreaId());
                        catalogue.loadEvents();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override public void run() {// Notify the listener about the changes
                            eventDataDirtyActionListener.actionPerformed(new ActionEvent(this, 0, ""));
                        }
                    });

                }
            }catch(Exception e){
                log.error("Error when downloading events %s", e);
            }
        }
    }

    // threads
    private final Thread updateDataThread = ThreadUtils.newThread("_EventManagementPanel", this::updateDataRunnable);

    /**
     * Polls every 100 ms and, when dataDirty was set, re-reads every event for the current area
     * over the full long time range. The result replaces the shared events array before guiDirty
     * is raised, so the timer never sees the flag without the new array. Errors are logged and
     * polling continues.
     */
    private void updateDataRunnable() {
        while (alive) {
            try {
                ThreadUtils.sleep(100);
            } catch (Interruption e) {
                if (!alive) return;
            }
            try {
                if (dataDirty.getAndSet(false)) {
                    final String areaId = eventPropertiesPanel.getAreaId();
                    events = catalogue.readEvents(null, null, areaId, null, Long.MIN_VALUE, Long.MAX_VALUE, false);
                    guiDirty.set(true);
                }
            }catch(Exception e){
                log.error("Error when loading events %s", e);
            }
        }
    }

    // Refreshes the table and the upload button after new events have been loaded, keeping the selection
    private final Timer updateUiTimer = new Timer(1000, new ActionListener() {
        @Override public void actionPerformed(ActionEvent e) {
            // Skipped while the panel is not on screen; guiDirty stays set, so the refresh happens
            // on the first tick after the panel is shown.
            if (!isShowing()) return;
            if (guiDirty.getAndSet(false)) {
                enableUploadButton(catalogue.containsChangedEvents());
                Event[] currentEvents = events;
                int selectedRow = tablePlus.getSelectedRow();
                // The selected event is captured before setEvents replaces the model, because the
                // old row index is meaningless afterwards.
                Event selectedEvent = (selectedRow != -1) ? eventTableModel.getEvent(tablePlus.convertRowIndexToModel(selectedRow)) : null;
                eventTableModel.setEvents(currentEvents);
                if (selectedRow != -1) {
                    // A reselection happens only when a row was selected before the refresh. A
                    // freshly saved event wins over the old selection; the match is by id because
                    // the reloaded array holds new Event objects.
                    Event selectEvent = (lastCreatedEvent != null) ? lastCreatedEvent : selectedEvent;
                    if (selectEvent != null) {
                        // Treats index i of the new array as the model row, then maps it to the
                        // view row so sorting and filtering are respected.
                        for (int i = 0; i < currentEvents.length; i++) {
                            if (TextUtils.equals(selectEvent.getId(), currentEvents[i].getId())) {
                                selectedRow = tablePlus.convertRowIndexToView(i);
                                tablePlus.setRowSelectionInterval(selectedRow, selectedRow);
                                // lastCreatedEvent is cleared only once found, so if it is missing
                                // from this load it is retried on the next refresh.
                                if (selectEvent == lastCreatedEvent) lastCreatedEvent = null;
                                break;
                            }
                        }
                    }
                }
            }
        }
    });

    /**
     * Builds the vertical toolbar with all five buttons disabled; they are enabled later by
     * selection, permissions, download results and the changed-events check.
     */
    private void initToolBar() {
        res = new JToolBarPlus();

        res.setIconResource(ArchiveModulePanel.class, "icons");

        res.add("event_add.png",    Messages.get("ToolTip.add"),        null, createEventActionListener);
        res.add("event_edit.png",   Messages.get("ToolTip.update"),     null, updateEventActionListener);
        res.add("attachment.png",   Messages.get("ToolTip.attachFile"), null, attachFileActionListener);
        res.add("save.png",         Messages.get("ToolTip.save"),       null, saveEventActionListener);
        res.add("event_upload.png", Messages.get("ToolTip.upload"),     null, uploadActionListener);

        res.setEnabled(attachFileActionListener, false);
        res.setEnabled(saveEventActionListener, false);
        res.setEnabled(updateEventActionListener, false);
        res.setEnabled(createEventActionListener, false);
        res.setEnabled(uploadActionListener, false);

    }

    private void initGui(final ArchiveModulePanelConfig config, final ArchiveServer catalogue,
                         final FastDateFormat longDateFormat, final long timeZero) {

        setLayout(new BorderLayout());
        initToolBar();

        this.catalogue = catalogue;

        Permissions permissions = Permissions.getInstance();
        // A missing permission name in the config means the action is allowed to everyone;
        // otherwise the Permissions singleton decides.
        deleteEventPermission = config.getDeleteEventPermission() == null ||
                                permissions.hasPermission(config.getDeleteEventPermission());

        createPermission = config.getCreateEventPermission() == null ||
                           permissions.hasPermission(config.getCreateEventPermission());


        JPanel createPanel = new JPanel();
        createPanel.setLayout(new BorderLayout());

        if (!createPermission) {
            enableEditButton(false);
            enableNewButton(false);
        }
        // Both child panels get updateActionListener so their commands, such as search, pass
        // through the same dispatcher and disableEvents guard.
        summaryPanel = new SummaryPanel(catalogue, updateActionListener, true);

        eventPropertiesPanel   = new EventPropertiesPanel(summaryPanel, catalogue, timeZero, longDateFormat, updateActionListener);

        createPanel.add(eventPropertiesPanel, BorderLayout.CENTER);
        eventPropertiesPanel.setBorder(BorderFactory.createTitledBorder(Messages.get("CreateEventPanel.title")));
        createPanel.add(res, BorderLayout.WEST);

        JSplitPane topSplitpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        topSplitpane.add(createPanel, JSplitPane.LEFT);
        topSplitpane.add(summaryPanel,   JSplitPane.RIGHT);
        // A negative divider location uses the preferred sizes, and resize weight 1.0 gives all
        // extra width to the left editor side.
        topSplitpane.setDividerLocation(-1);
        topSplitpane.setResizeWeight(1.0);


        // the splitpane

        JPanel topPanel = new JPanel();

        topPanel.setLayout(new BorderLayout());
        topPanel.add(topSplitpane, BorderLayout.CENTER);


        tablePlus = createTable(longDateFormat);

        JSplitPane splitPane = new JSplitPane();
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // Fixes the top editor area at 230 pixels, leaving the rest of the height to the scrolling
        // table.
        splitPane.setDividerLocation(230);
        JScrollPane scrollPane = new JScrollPane(tablePlus);
        splitPane.add(topPanel, JSplitPane.TOP);
        splitPane.add(scrollPane, JSplitPane.BOTTOM);
        add(splitPane, BorderLayout.CENTER);
    }


    /**
     * Builds the event table with date and image renderers that share the filter, so filtered
     * values can be drawn differently. It also wires row sorting with that filter, incremental
     * search and the popup menu. eventTableModel is created here, so it exists before any listener
     * can use it.
     */
    private JTablePlus createTable(final SimpleDateFormat longDateFormat) {
        JTablePlus table = new JTablePlus();

        table.getSelectionModel().addListSelectionListener(selectionListener);
        table.addMouseListener(new MouseClickedAdapter(e -> tableMouseClickedListener(e)));
        table.setDefaultRenderer(Date.class, new DateCellRenderer(longDateFormat, eventTableFilter));
        table.setDefaultRenderer(Object.class, new ImageCellRenderer(eventTableFilter));

        // The model starts empty; the timer fills it once the data thread has loaded events.
        eventTableModel = new EventTableModel(Event.clasz.emptyArray(), deleteEventPermission, catalogue.getArchiveConfig().getAreas());

        // Add event table model
        eventTableModel.setShowDeleteButton(true);
        TableRowSorter sorter = new TableRowSorter(eventTableModel);
        sorter.setRowFilter(eventTableFilter);
        table.setRowSorter(sorter);
        table.setModel(eventTableModel);

        // DefaultRowSorter sorts ascending on the first toggle and descending on the second, so
        // column 3 starts in descending order.
        table.getRowSorter().toggleSortOrder(3);
        table.getRowSorter().toggleSortOrder(3);

        setColumnWidths(table);

        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));

        new EventTablePopupMenu(table, eventTableModel, eventTableFilter).init();
        return table;
    }

    /**
     * Stops the summary panel and the timer, then clears alive before stopping the threads so
     * their loops exit instead of polling again.
     */
    @Override
    public void dispose() {
        summaryPanel.dispose();
        updateUiTimer.stop();
        alive = false;
        ThreadUtils.stop(updateDataThread, downloadEventThread);
    }

    /**
     * Columns 0 and 8 are capped at 10 pixels as icon columns, and column 7 keeps its default
     * width; the model must have at least nine columns.
     */
    private static void setColumnWidths(JTablePlus table) {
        TableColumnModel tcm = table.getColumnModel();
        tcm.getColumn(0).setPreferredWidth(10);
        tcm.getColumn(0).setMaxWidth(10);
        tcm.getColumn(1).setPreferredWidth(50);
        tcm.getColumn(2).setPreferredWidth(250);
        tcm.getColumn(3).setPreferredWidth(60);
        tcm.getColumn(4).setPreferredWidth(60);
        tcm.getColumn(5).setPreferredWidth(60);
        tcm.getColumn(6).setPreferredWidth(100);
        tcm.getColumn(8).setPreferredWidth(10);
        tcm.getColumn(8).setMaxWidth(10);
    }


    /**
     * A click on column 8 deletes the selected event after a permission check and confirmation. A
     * double click on any column toggles a filter on that cell's value. The clicked column is
     * converted to a model index, but the row used is the current selection, not the row under the
     * pointer.
     */
    private void tableMouseClickedListener(MouseEvent mouseEvent) {
        int column = tablePlus.convertColumnIndexToModel(tablePlus.columnAtPoint(mouseEvent.getPoint()));
        if (column == -1) return;

        int selectedRow = tablePlus.getSelectedRow();
        if (selectedRow == -1) return;

        int modelIndex = tablePlus.convertRowIndexToModel(selectedRow);
        Event selectedEvent = eventTableModel.getEvent(modelIndex);

        // Deactivates the event through the static ArchiveServer call, then notifies the owner's
        // listener so events get reloaded.
        if (column == 8) {
            if (!deleteEventPermission) {
                return;
            }
            final String title = "";
            final String message = Messages.get("CreateEventPanel.ConfirmDeleteEvent");
            int result = JOptionPane.showConfirmDialog(EventManagementPanel.this, message, title, JOptionPane.YES_NO_OPTION);
            if (result != JOptionPane.YES_OPTION) {
                return;
            }

            ArchiveServer.deActivateEvent(selectedEvent);

            // Notify the listener about the changes
            eventDataDirtyActionListener.actionPerformed(new ActionEvent(this, 0, ""));
        }

        // A double click on column 8 reaches this check too, so it can also toggle a filter;
        // firing data changed makes the sorter apply the changed filter at once.
        if (mouseEvent.getClickCount() == 2) {
            Object value = eventTableModel.getValueAt(modelIndex, column);
            eventTableFilter.toggleValue(column, value);
            eventTableModel.fireTableDataChanged();
        }
    }


}

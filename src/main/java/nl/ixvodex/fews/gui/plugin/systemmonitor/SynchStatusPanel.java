/*
 * Shows one table row per synchronisation activity of the environment's synch manager, with its
 * type, frequency, last synch time, status and progress. The synch listener callbacks only store
 * the newest event and mark the view dirty. A Swing timer checks that flag every 100 ms and
 * reloads the whole table, so the callbacks never write to the table model themselves. The
 * constructor needs a started manager; it builds the table and timer, loads once, registers as
 * listener and then starts the timer, while stopRefreshing and startRefreshing detach and reattach
 * the listener and timer.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.synch.SynchActivity;
import nl.ixvodex.fews.system.synch.SynchEvent;
import nl.ixvodex.fews.system.synch.SynchListener;
import nl.ixvodex.fews.system.synch.SynchManager;
import nl.ixvodex.util.swing.SortButtonRenderer;

import org.apache.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class SynchStatusPanel extends JPanel implements SynchListener {
    private static final Logger log = Logger.getLogger(SynchStatusPanel.class);

    private FewsEnvironment context;
    private SystemMonitorTableModel tableModel;
    private JTable table;
    private Timer refreshTimer;
    /**
     * Set by the listener callbacks and cleared by the timer; volatile so the timer sees a value
     * set from another thread without taking the panel's lock.
     */
    private volatile boolean guiDirty;
    private SynchManager synchManager;
    /**
     * Newest event received from the manager, shared by all rows; getActivityProgress reads it and
     * refresh clears it once it has been shown.
     */
    private SynchEvent synchEvent;

    /**
     * Header labels are looked up once per panel through the dialog's language resources; their
     * order fixes the column indexes 0 to 5 that loadSynchStatus writes.
     */
    private String[] columnNames = {SystemMonitorDialog.getLanguage().getString("Activity ID"),
                                    SystemMonitorDialog.getLanguage().getString("Type"),
                                    SystemMonitorDialog.getLanguage().getString("Frequency"),
                                    SystemMonitorDialog.getLanguage().getString("LastSynchTime"),
                                    SystemMonitorDialog.getLanguage().getString("Status"),
                                    SystemMonitorDialog.getLanguage().getString("Progress")};

    /**
     * Throws before any field is set when the context or its manager is missing, or when the
     * manager is not started. init must run before refresh because refresh fills the table model
     * that init creates, and the timer created in init starts only after the first load and the
     * listener registration.
     */
    public SynchStatusPanel(FewsEnvironment context) throws SQLException {
        if (context == null) {
            throw new IllegalArgumentException("No context");
        }
        if (context.getSynchManager() == null) {
            throw new IllegalStateException("No synch manager available");
        }
        if (!context.getSynchManager().isStarted()) {
            throw new IllegalStateException("Synch manager not started yet");
        }

        this.context = context;
        init();
        synchManager = this.context.getSynchManager();
        refresh();
        if (synchManager != null)
            synchManager.addSynchListener(this);
        refreshTimer.start();
    }

    private void init() throws SQLException {
        setLayout(new BorderLayout());

        initSynchStatus();

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.getViewport().setBackground(Color.WHITE);
        scrollPane.setBorder(BorderFactory.createEtchedBorder());
        add(scrollPane, BorderLayout.CENTER);

        // polls for synch events received since the last refresh
        refreshTimer = new Timer(100, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!guiDirty)
                    return;

                // While the context is compacting, the tick returns before clearing the flag, so
                // the pending reload runs on the first tick after compacting ends.
                if (context.isCompacting())
                    return;
                guiDirty = false;

                refresh();
            }
        });

    }

    private void initSynchStatus() {
        tableModel = new SystemMonitorTableModel(columnNames, 0);
        table = new JTable();
        table.setModel(tableModel);
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        SortButtonRenderer renderer = new SortButtonRenderer();
        TableColumnModel tcm = table.getColumnModel();
        // One shared renderer is set on every column header and is also handed to the header mouse
        // listener, so both work on the same renderer instance.
        for (int i = 0; i < tcm.getColumnCount(); i++) {
            tcm.getColumn(i).setHeaderRenderer(renderer);
        }
        table.setRowSelectionAllowed(true);
        // Only one row can be selected at a time.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        ListSelectionModel rowSelectionModel = table.getSelectionModel();
        rowSelectionModel.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
            }
        });
        table.setSelectionModel(rowSelectionModel);
        table.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                super.mousePressed(e);
            }

            public void mouseReleased(MouseEvent e) {
            }
        });
        JTableHeader header = table.getTableHeader();
        header.addMouseListener(new HeaderListener(header, renderer));
        table.setShowVerticalLines(false);
    }

    private void refresh() {
        try {
            SynchEvent shownEvent = synchEvent;
            loadSynchStatus();
            // This reload consumes the event it showed; a later reload without a new event shows no
            // progress text. An event received during the reload is kept for the next tick.
            synchronized (this) {
                if (synchEvent == shownEvent)
                    synchEvent = null;
            }
        } catch (SQLException e) {
            // A database failure while reading activities is rethrown unchecked with the
            // SQLException as cause; when the timer triggers the reload, it surfaces on the Swing
            // event thread.
            throw new RuntimeException("", e);
        }
    }

    private void loadSynchStatus() throws SQLException {
        // The row count is set to the number of activities first, which drops surplus rows or adds
        // empty ones. Every row is then overwritten in the manager's iteration order, so row i
        // shows the i-th activity of the current list.
        tableModel.setRowCount(synchManager.getSynchActivities().size());
        int i = 0;
        for (SynchActivity activity: synchManager.getSynchActivities()) {
            tableModel.setValueAt(activity.getActivityId(), i, 0);
            tableModel.setValueAt(activity.getScheduleType(), i, 1);
            // Integer division of the period by 1000, so a period of 60000 shows as "60" and 1500
            // as "1".
            tableModel.setValueAt("" + activity.getPeriod() / 1000L, i, 2);
            tableModel.setValueAt(getLastSynchTime(activity), i, 3);
            tableModel.setValueAt(getActivityStatus(activity), i, 4);
            tableModel.setValueAt(getActivityProgress(activity), i, 5);
            i++;
        }
    }

    private String getLastSynchTime(SynchActivity activity) {
        Date lastSynchTime = synchManager.getLastSynchTime(activity);
        if (lastSynchTime == null) {
            return "";
        } else {
            // Day.month.year hours:minutes:seconds in 24-hour form; an activity with no recorded
            // synch time shows an empty cell.
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            return format.format(lastSynchTime);
        }
    }

    private String getActivityStatus(SynchActivity activity) {
        SynchManager.ActivityStatus status = synchManager.getStatus(activity);
        if (status == null)
            return "";
        // Only running and queued activities get a status text; executed, any other status and a
        // null status all show an empty cell.
        switch (status) {
        case RUNNING:
            return "Synchronising";
        case QUEUED:
            return "Queued";
        case EXECUTED:
            return "";
        default:
            return "";
        }
    }

    private String getActivityProgress(SynchActivity activityId) {
        if (synchManager == null) {
            log.error("SynchManager should never be null", new NullPointerException());
            return "";
        }
        if (synchManager.getStatus(activityId) != SynchManager.ActivityStatus.RUNNING)
            return "";

        // Progress text appears only for running activities and only while the stored event is a
        // progress event. Because one event is shared, every running row shows the same text. For
        // example, table name T with progress 40 and target 100 gives "T: 40 of 100", and with
        // target 0 it gives "T: 40".
        if (synchEvent != null && synchEvent.getEventType() == SynchEvent.EventType.TYPE_SYNCH_PROGRESSED) {
            StringBuffer msg = new StringBuffer();
            msg.append(synchEvent.getTableName()).append(": ").append(synchEvent.getProgress());
            if (synchEvent.getTarget() > 0)
                msg.append(" of ").append(synchEvent.getTarget());
            return msg.toString();
        }

        return "";
    }

    public void stopRefreshing() {
        refreshTimer.stop();
        if (synchManager != null)
            synchManager.removeSynchListener(this);
    }

    public void startRefreshing() {
        // Returns at once when the timer already runs, so repeated calls do not register the
        // listener twice. The manager is read again from the context; when it is null, neither the
        // listener nor the timer is started.
        if (refreshTimer.isRunning())
            return;
        synchManager = context.getSynchManager();
        if (synchManager != null) {
            synchManager.addSynchListener(this);
            refreshTimer.start();
        }
    }

    public void close() {
        stopRefreshing();
    }

    /**
     * The three storing callbacks follow one pattern: keep only the newest event and mark the view
     * dirty. A null event changes nothing. They lock the panel, the same lock refresh takes when
     * it clears the event.
     */
    public synchronized void synchStarted(SynchEvent synchEvent) {
        if (synchEvent == null)
            return;
        this.synchEvent = synchEvent;
        guiDirty = true;

    }

    public synchronized void synchProgressed(SynchEvent synchEvent) {
        if (synchEvent == null)
            return;
        this.synchEvent = synchEvent;
        guiDirty = true;
    }

    public void synchFailed(SynchEvent synchEvent) {
    }

    public synchronized void synchFinished(SynchEvent synchEvent) {
        if (synchEvent == null)
            return;
        this.synchEvent = synchEvent;
        guiDirty = true;
    }
}

/*
 * Shows an archive server's health and scheduled tasks in two stacked tables and keeps them
 * current. A background thread polls the server every two seconds, but only while the panel is
 * showing and no repair or defragmentation is running. It stores each changed status in a volatile
 * field and raises the guiDirty flag. A Swing timer fires every second on the event thread and
 * redraws both tables only when that flag is set, so slow network calls never block the GUI. The
 * constructor does one synchronous fetch, startRefreshing starts the polling thread, and close
 * stops both the thread and the timer.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.archive.server.status.ArchiveStatus;
import nl.ixvodex.archive.server.status.ArchiveTaskStatus;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

/**
 * Shows the status of the ArchiveServer.
 */
public class ArchiveStatusPanel extends JPanel {
    private static final Logger log = LogManager.getLogger();
    private static final String unknown = "unknown";
    /**
     * Failed fetches are logged only this many times, plus once more at the point of the warning;
     * see isErrorCountCrossed.
     */
    private static final int MAX_ERROR_COUNT = 3;

    private final FewsEnvironment environment;

    private TableModel archiveStatusTableModel;
    private JTable archiveStatusJTable;

    private ArchiveTasksTableModel archiveTasksTableModel;
    private JTable archiveTasksJTable;
    /**
     * Written by the polling thread and read by the event thread, so it is volatile; it is never
     * null, because ArchiveStatus.NONE stands for no status.
     */
    private volatile ArchiveStatus archiveStatus;
    private final String implementationVersion = FewsGuiUtil.getImplementationVersion();
    private final ColorTableCellRenderer colorRenderer = new ColorTableCellRenderer();
    /**
     * Runs updateGuiActionListener on the Swing event thread once per second.
     */
    private final Timer updateGuiTimer = new Timer(1000, this::updateGuiActionListener);
    /**
     * Cleared by close so the polling loop ends at its next check.
     */
    private volatile boolean alive = true;
    /**
     * Counts consecutive fetch failures to throttle logging; it is reset in the polling loop when
     * a status is present.
     */
    private int errorCount = 0;
    /**
     * Starts true so the first timer tick after construction redraws the tables.
     */
    private final AtomicBoolean guiDirty = new AtomicBoolean(true);
    private final Thread retrieveArchiveStatusThread = ThreadUtils.newThread(this::retrieveArchiveStatusRunnable,
            "_retrieveArchiveStatus");

    /**
     * Polling loop run on retrieveArchiveStatusThread; the panel and task tables are only touched
     * later, by the event thread, when guiDirty is set.
     */
    private void retrieveArchiveStatusRunnable() {
        while (alive)
            try {
                ThreadUtils.sleep(2000); // 2s between reading archive status
                if (isShowing() && !environment.isRepairAndDefragRunning()) {
                    ArchiveStatus newArchiveStatus = retrieveArchiveStatus(); // this might take a longer time
                    // Resets error counting while the stored status is a real one, so a later run
                    // of failures is logged again.
                    if (archiveStatus != ArchiveStatus.NONE) errorCount = 0;
                    // Only an unequal status marks the GUI dirty, so an unchanged server causes no
                    // redraw.
                    if (!archiveStatus.equals(newArchiveStatus)) {
                        archiveStatus = newArchiveStatus;
                        guiDirty.set(true);
                    }
                }
            } catch (Interruption e) {
                // An interruption after close ends the thread; any other interruption just
                // restarts the sleep-and-poll cycle.
                if (!alive) return;
            } catch (Exception e) {
                log.error(e);
                // Any other exception ends polling for good; the tables then keep their last
                // values.
                return;  //stop thread
            }
    }

    /**
     * Builds the tables, fetches a first status on the calling thread and draws it, so the panel
     * is filled before polling starts.
     */
    ArchiveStatusPanel(FewsEnvironment environment) {
        Arguments.require.notNull(environment);
        this.environment = environment;
        // init must run before updateGui because updateGui writes into the table models that init
        // creates.
        init();
        archiveStatus = retrieveArchiveStatus();
        updateGui();
        updateGuiTimer.start();
    }

    private void updateGuiActionListener(ActionEvent ignored) {
        // Skipping while hidden leaves guiDirty set, so the update happens on the first tick after
        // the panel is shown again.
        if (!isShowing()) return; // don't do anything when gui is not visible
        // getAndSet clears the flag atomically, so a status stored by the poller during this
        // redraw sets it again and is drawn on the next tick.
        if (guiDirty.getAndSet(false)) updateGui();
    }

    void startRefreshing() {
        retrieveArchiveStatusThread.start();
        updateGuiTimer.start();
    }

    private void updateGui() {
        refreshArchiveTasks();
        refreshArchiveStatus();
    }

    /**
     * Stops the timer and the polling thread; alive is cleared first so the thread's interruption
     * handler returns instead of looping.
     */
    public void close() {
        alive = false;
        updateGuiTimer.stop();
        ThreadUtils.stop(retrieveArchiveStatusThread);
    }

    private void init() {
        // Two equal rows: server status above, task list below.
        setLayout(new GridLayout(2, 1));

        JPanel topPanel = new JPanel(new BorderLayout());
        JLabel archiveServerLabel = new JLabel("Archive Server");
        archiveServerLabel.setForeground(PredefinedColor.LABEL_FOREGROUND.getColor());
        topPanel.add(archiveServerLabel, BorderLayout.NORTH);

        initArchiveStatus();
        JScrollPane scrollPane = new JScrollPane(archiveStatusJTable);
        scrollPane.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
        topPanel.add(scrollPane, BorderLayout.CENTER);
        add(topPanel);

        JPanel bottomPanel = new JPanel(new BorderLayout());
        JLabel archiveServerTasksLabel = new JLabel("Archive Server tasks");
        archiveServerTasksLabel.setForeground(PredefinedColor.LABEL_FOREGROUND.getColor());
        bottomPanel.add(archiveServerTasksLabel, BorderLayout.NORTH);

        initArchiveTasks();
        JScrollPane scrollPane2 = new JScrollPane(archiveTasksJTable);
        scrollPane2.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
        bottomPanel.add(scrollPane2, BorderLayout.CENTER);
        add(bottomPanel);
    }

    private void initArchiveStatus() {
        String[] columnNames = {"Info", "Status"};
        // Seven rows, one per label written below; the row order here must match the order in
        // refreshArchiveStatusTableModel.
        archiveStatusTableModel = new DefaultTableModel(columnNames, 7);
        archiveStatusJTable = new JTable();
        DataTipManager.get().register(archiveStatusJTable);
        TableFindAction findAction = new TableFindAction(true);
        archiveStatusJTable.addKeyListener(new IncrementalSearchKeyListener(findAction));

        archiveStatusJTable.setModel(archiveStatusTableModel);
        // A disabled table cannot be edited or selected, so it is display only.
        archiveStatusJTable.setEnabled(false);
        archiveStatusJTable.setShowVerticalLines(false);
        // The status column uses the shared colour renderer.
        archiveStatusJTable.getColumnModel().getColumn(1).setCellRenderer(colorRenderer);

        // populate first column with keys

        Archive archive = environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive();
        String url = archive.getBaseUrlServer() + "deltares-archive-server";

        archiveStatusTableModel.setValueAt("Version", 0, 0);
        archiveStatusTableModel.setValueAt("Server at " + url, 1, 0);
        archiveStatusTableModel.setValueAt("Task scheduler", 2, 0);
        archiveStatusTableModel.setValueAt("Data server (Thredds)", 3, 0);
        archiveStatusTableModel.setValueAt("Records in catalogue", 4, 0);
        archiveStatusTableModel.setValueAt("Total size on disk", 5, 0);
        archiveStatusTableModel.setValueAt("Free space on disk", 6, 0);
    }

    private void initArchiveTasks() {
        archiveTasksTableModel = new ArchiveTasksTableModel();
        archiveTasksJTable = new JTable(archiveTasksTableModel);
        archiveTasksJTable.setEnabled(false);
        archiveTasksJTable.setShowVerticalLines(false);

        TableColumn statusColumn = archiveTasksJTable.getColumnModel().getColumn(2);
        statusColumn.setCellRenderer(new ColorTableCellRenderer()); // colored renderer for the status column
    }

    /**
     * Fills the status column from a local copy of the volatile field, so every cell comes from
     * the same snapshot even if the poller replaces it meanwhile.
     */
    private void refreshArchiveStatus() {
        final ArchiveStatus archiveStatus = this.archiveStatus;
        if (archiveStatus == ArchiveStatus.NONE) {
            // With a connection but no status, the server probably answered in an older format, so
            // the version cell asks for a server at least as new as this GUI.
            if (environment.isArchiveConnected()) {
                refreshArchiveStatusTableModel("unknown   please check the version of deltares-archive-server.war, should be at least " + implementationVersion,
                        unknown, unknown, unknown, unknown, unknown, unknown);
            } else {
                refreshArchiveStatusTableModel("unknown", unknown, unknown, unknown, unknown, unknown, unknown);
            }
        } else {
            // The record count is shown only when the status carries a count (not -1) and this
            // separate check finds the catalogue running.
            boolean catalogueAvailable = ArchiveServer.checkIfCatalogueIsRunning();
            // Sizes are bytes divided by 1024³ with integer truncation, e.g. 5368709120 bytes
            // gives "5 GB" and 1073741823 bytes gives "0 GB".
            refreshArchiveStatusTableModel(
                    archiveStatus.getVersion(),
                    "running",
                    (archiveStatus.getList() == null || archiveStatus.getList().isEmpty()) ? unknown : "running",
                    archiveStatus.isDataServerAvailable() ? "running" : unknown,
                    (archiveStatus.getRecordsInCatalog() == -1L || !catalogueAvailable) ? "catalogue is not available" : String.valueOf(archiveStatus.getRecordsInCatalog()),
                    String.valueOf(archiveStatus.getSizeOnDiskInBytes() / (1024 * 1024 * 1024)) + " GB",
                    String.valueOf(archiveStatus.getFreeSpaceOnDiskInBytes() / (1024 * 1024 * 1024)) + " GB");
        }
    }

    /**
     * Writes the seven values into column 1 in the same row order as the labels in
     * initArchiveStatus.
     */
    private void refreshArchiveStatusTableModel(String version, String serverStatus, String schedulerState, String thredds, String totalRecords, String sizeOnDisk, String remainServer) {
        archiveStatusTableModel.setValueAt(version, 0, 1);
        archiveStatusTableModel.setValueAt(serverStatus, 1, 1);
        archiveStatusTableModel.setValueAt(schedulerState, 2, 1);
        archiveStatusTableModel.setValueAt(thredds, 3, 1);
        archiveStatusTableModel.setValueAt(totalRecords, 4, 1);
        archiveStatusTableModel.setValueAt(sizeOnDisk, 5, 1);
        archiveStatusTableModel.setValueAt(remainServer, 6, 1);
    }


    /**
     * Replaces the task rows with the current task list, or with no rows when there is no status
     * or no task list.
     */
    private void refreshArchiveTasks() {
        if ((archiveStatus == ArchiveStatus.NONE) || (archiveStatus.getList() == null) || archiveStatus.getList().isEmpty()) {
            archiveTasksTableModel.setTasks(ArchiveTaskStatus.clasz.emptyArray());
            archiveTasksJTable.updateUI();
        } else {
            archiveTasksTableModel.setTasks(ArchiveTaskStatus.clasz.newArrayFrom(archiveStatus.getList()));
            archiveTasksJTable.updateUI();
        }
    }

    /**
     * Returns ArchiveStatus.NONE instead of throwing for every failure case: not connected, server
     * lookup failure, status read failure or a null status, so callers need not handle exceptions.
     */
    private ArchiveStatus retrieveArchiveStatus() {
        if (!environment.isArchiveConnected()) return ArchiveStatus.NONE;
        ArchiveServer archiveServer;
        try {
            final Archive archive = environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive();
            archiveServer = ArchiveServer.getArchiveServer(archive.getElasticSearchURL(), archive.getBaseUrlServer());
        } catch (IOException e) {
            if (!isErrorCountCrossed()) log.error(e);
            return ArchiveStatus.NONE;
        }
        try {
            final ArchiveStatus archiveStatus = archiveServer.getArchiveStatus();
            return archiveStatus == null ? ArchiveStatus.NONE : archiveStatus;
        } catch (IOException e) {
            if (!isErrorCountCrossed())
                log.error("Cannot obtain Archive status from Archive Server. The Archive version should be at least {}", implementationVersion);
            return ArchiveStatus.NONE;
        }
    }

    /**
     * Allows logging on the first four consecutive failures (count 0 to 3) and warns on the
     * fourth; once errorCount reaches 4 it returns true and logging stops until the count is
     * reset.
     */
    private boolean isErrorCountCrossed() {
        if (errorCount > MAX_ERROR_COUNT) return true;
        if (errorCount == MAX_ERROR_COUNT) log.warn("Too many errors for getting Archive Server status");
        errorCount++;
        return false;
    }
}

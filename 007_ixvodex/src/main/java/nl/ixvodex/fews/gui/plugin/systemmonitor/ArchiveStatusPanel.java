/*
 * Shows the archive server's status in two read-only tables: fixed status rows on top and the
 * server's task list below. A background thread polls the server once per second while the panel
 * is showing and stores any changed ArchiveStatus. It then sets guiDirty, and a one-second Swing
 * timer on the event thread uses that flag to redraw both tables once per change. The constructor
 * builds the tables and starts the timer. startRefreshing starts the polling thread, and close
 * stops both. Failed polls are logged only up to a limit, which resets after a success.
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
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.archive.server.status.ArchiveStatus;
import nl.ixvodex.archive.server.status.ArchiveTaskStatus;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.swing.JTableUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

/**
 * This panel shows information of Archive
 */
public class ArchiveStatusPanel extends JPanel {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Placeholder put in any status cell whose value cannot be determined.
	 */
	private static final String unknown = "unknown";
	/**
	 * Failure count at which isErrorCountCrossed warns; later failures are no longer logged.
	 */
	private static final int MAX_ERROR_COUNT = 3;
	private final FewsEnvironment environment;

	// Top table
	private TableModel archiveStatusTableModel;
	private JTable archiveStatusJTable;

	// Bottom table
	private ArchiveTasksTableModel archiveTasksTableModel;
	private JTable archiveTasksJTable;

	/**
	 * Latest status from the polling thread. NONE means none was obtained, so updates before the
	 * first success show unknown values.
	 */
	private ArchiveStatus archiveStatus = ArchiveStatus.NONE;
	/**
	 * Quoted in messages as the minimum archive server version this client expects.
	 */
	private String implementationVersion = FewsGuiUtil.getImplementationVersion();
	private final ColorTableCellRenderer colorRenderer = new ColorTableCellRenderer();
	/**
	 * Fires on the event dispatch thread every 1000 ms and redraws only when guiDirty was set.
	 */
	private final Timer updateGuiTimer = new Timer(1000, this::updateGuiActionListener);
	/**
	 * Volatile because close writes it on the GUI thread while the polling loop reads it on its
	 * own thread.
	 */
	private volatile boolean alive = true;
/**
 * Consecutive failed polls. It is changed only on the polling thread, and any real status resets
 * it to 0.
 */
private int errorCount = 0;

	/**
	 * Sleeps one second per pass and skips the remote call while the panel is hidden or repair and
	 * defrag runs. It ends when alive is false after an Interruption, or on any other exception.
	 */
	private void retrieveArchiveStatusRunnable() {
		while (alive) {
			try {
				ThreadUtils.sleep(1000);
				if (isShowing() && !environment.isRepairAndDefragRunning()) {
					ArchiveStatus tmp = retrieveArchiveStatus();
					// Any real status counts as a success, so logging of later failures starts
					// over.
					if (tmp != ArchiveStatus.NONE) errorCount = 0;
					// Only a status that differs by equals marks the GUI dirty, so repeated
					// identical polls cause no redraw.
					if (!archiveStatus.equals(tmp)) {
						archiveStatus = tmp;
						guiDirty.set(true);
					}
				}
			} catch (Interruption e) {
				// While still alive an Interruption is ignored and polling goes on; once close has
				// cleared alive it ends the thread.
				if (!alive){
					return;
				}
			} catch (Exception e) {
				// An unexpected exception ends polling for good; the tables keep showing the last
				// status.
				log.error(e.getMessage(), e);
				return;
			}
		}
	}

	/**
	 * Starts true so the first timer tick while showing fills the tables. getAndSet(false)
	 * consumes each change exactly once.
	 */
	private final AtomicBoolean guiDirty = new AtomicBoolean(true);
	/**
	 * A Thread can be started only once, so startRefreshing may be called only once.
	 */
	private final Thread retrieveArchiveStatusThread = new Thread(this::retrieveArchiveStatusRunnable, "_retrieveArchiveStatus");

	/**
	 * Until startRefreshing runs, nothing is polled and every status cell reads unknown.
	 */
	ArchiveStatusPanel(FewsEnvironment environment) {
		Arguments.require.notNull(environment);
		this.environment = environment;
		init();
		retrieveArchiveStatusThread.setPriority(Thread.NORM_PRIORITY - 1);
		updateGuiTimer.start();
	}

	private void updateGuiActionListener(ActionEvent e) {
		if (!isShowing()) return;
		// Reads and clears the flag in one step, so a change set between two ticks is never lost.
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

	public void close() {
		// Cleared first, so an Interruption caused by stopping the thread makes the loop exit
		// instead of continue.
		alive = false;
		updateGuiTimer.stop();
		ThreadUtils.stop(retrieveArchiveStatusThread);
	}

	private void init() {
		setLayout(new GridLayout(2, 1));

		JPanel archiveStatusPanel = new JPanel(new BorderLayout());
		JLabel archiveStatusHeader = new JLabel("Archive Server");
		archiveStatusHeader.setForeground(PredefinedColor.LABEL_FOREGROUND.getColor());
		archiveStatusPanel.add(archiveStatusHeader, BorderLayout.NORTH);

		initArchiveStatus();
		JScrollPane topTableScrollPane = new JScrollPane(archiveStatusJTable);
		topTableScrollPane.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
		archiveStatusPanel.add(topTableScrollPane, BorderLayout.CENTER);
		add(archiveStatusPanel);

		JPanel archiveTasks = new JPanel(new BorderLayout());
		JLabel archiveTasksHeader = new JLabel("Archive Server tasks");
		archiveTasksHeader.setForeground(PredefinedColor.LABEL_FOREGROUND.getColor());
		archiveTasks.add(archiveTasksHeader, BorderLayout.NORTH);

		initArchiveTasks();
		JScrollPane bottomTableScrollPane = new JScrollPane(archiveTasksJTable);
		bottomTableScrollPane.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
		archiveTasks.add(bottomTableScrollPane, BorderLayout.CENTER);
		add(archiveTasks);
	}

	private void initArchiveStatus() {
		String[] columnNames = { "Info", "Status" };
		// The row indices labelled below must match the ones refreshArchiveStatusTableModel writes
		// in column 1.
		int size = 7; // changes per status subject
		archiveStatusTableModel = new DefaultTableModel(columnNames, size);

		archiveStatusJTable = new JTable();
		JTableUtils.initRowHeight(archiveStatusJTable);

		DataTipManager.get().register(archiveStatusJTable);
		archiveStatusJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
		archiveStatusJTable.setModel(archiveStatusTableModel);
		archiveStatusJTable.setEnabled(false);
		archiveStatusJTable.setShowVerticalLines(false);
		TableColumnModel tableColumnModel = archiveStatusJTable.getColumnModel();
		tableColumnModel.getColumn(1).setCellRenderer(colorRenderer);
		// The server row label is the configured base server URL with a fixed suffix.
		String url = environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive().getBaseUrlServer() + "deltares-archive-server";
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
		archiveTasksJTable.getColumnModel().getColumn(2).setCellRenderer(new ColorTableCellRenderer());
	}

	private void refreshArchiveStatus() {
		if (archiveStatus == ArchiveStatus.NONE) {
			// Connected but without a status points to an incompatible server, so the version cell
			// adds the minimum version hint. When disconnected, every cell reads unknown.
			refreshArchiveStatusTableModel(environment.isArchiveConnected() ? unknown + "   please check the version of deltares-archive-server.war, should be at least " + implementationVersion : unknown, unknown, unknown, unknown, unknown, unknown, unknown);
		}
		else {
			// A status means the server answered, so its row reads running. The scheduler counts
			// as running only when the task list is non-empty. Sizes are divided by 2^30 with
			// integer division, so 1610612736 bytes shows as 1 GB.
			refreshArchiveStatusTableModel(archiveStatus.getVersion(), "running", archiveStatus.getList().isEmpty() ? unknown : "running", archiveStatus.isDataServerAvailable() ? "running" : unknown, String.valueOf(archiveStatus.getRecordsInCatalog()), (archiveStatus.getSizeOnDiskInBytes()/1073741824) + " GB", (archiveStatus.getFreeSpaceOnDiskInBytes()/1073741824) + " GB");
		}
	}

	private void refreshArchiveStatusTableModel(String version, String serverStatus, String taskSchedulerStatus, String dataServerStatus, String recordsInCat, String sizeOnDisk, String freeSpaceOnDisk) {
		archiveStatusTableModel.setValueAt(version, 0, 1);
		archiveStatusTableModel.setValueAt(serverStatus, 1, 1);
		archiveStatusTableModel.setValueAt(taskSchedulerStatus, 2, 1);
		archiveStatusTableModel.setValueAt(dataServerStatus, 3, 1);
		archiveStatusTableModel.setValueAt(recordsInCat, 4, 1);
		archiveStatusTableModel.setValueAt(sizeOnDisk, 5, 1);
		archiveStatusTableModel.setValueAt(freeSpaceOnDisk, 6, 1);
	}

	private void refreshArchiveTasks() {
		// With no status or no tasks the table is emptied, so rows from an earlier status do not
		// linger.
		if (archiveStatus == ArchiveStatus.NONE || archiveStatus.getList() == null || archiveStatus.getList().isEmpty()) {
			((ArchiveTasksTableModel) archiveTasksTableModel).setTasks(ArchiveTaskStatus.clasz.emptyArray());
			archiveTasksJTable.updateUI();
			return;
		}

		ArchiveTaskStatus[] tasks = ArchiveTaskStatus.clasz.newArrayFrom(archiveStatus.getList());
		((ArchiveTasksTableModel) archiveTasksTableModel).setTasks(tasks);
		archiveTasksJTable.updateUI();
	}

	/**
	 * Never returns null. Disconnected, lookup failure, request failure and a null answer all give
	 * NONE, so callers only compare with NONE.
	 */
	private ArchiveStatus retrieveArchiveStatus() {
		if (!environment.isArchiveConnected()) return ArchiveStatus.NONE;
		Archive configArchive;
		ArchiveServer archiveServer;
		try {
			configArchive = environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive();
			archiveServer = ArchiveServer.getArchiveServer(configArchive.getCatalogueUrl(), configArchive.getBaseUrlServer());
		}
		catch (IOException error) {
			if (!isErrorCountCrossed()) log.error(error.getMessage(), error);
			return ArchiveStatus.NONE;
		}

		try {
			return archiveServer.getArchiveStatus() == null ? ArchiveStatus.NONE : archiveServer.getArchiveStatus();
		}
		catch (IOException e) {
			if (!isErrorCountCrossed())
				log.error("Cannot obtain Archive status from Archive Server. The Archive version should be at least "+ implementationVersion);
			return ArchiveStatus.NONE;
		}
	}

	/**
	 * With the limit 3, counts 0 to 2 return false and increment. At 3 it warns, increments to 4
	 * and still returns false, so that failure is logged as well. From 4 on it returns true
	 * without incrementing, so the first four failures are logged until a success resets the
	 * count.
	 */
	private boolean isErrorCountCrossed() {
		if (errorCount > MAX_ERROR_COUNT) return true;
		if (errorCount == MAX_ERROR_COUNT) log.warn("Too many errors for getting Archive Server status");
		errorCount++;
		return false;		
	}
}

/*
 * Shows synchronization channels in a sortable Swing table, one row per channel, with byte and row
 * counts, duration, last synch time, status and progress. The data comes from one of two sources.
 * When the environment has a Synchronizer, rows come from its profile and channels, and its
 * listeners only raise a dirty flag. Without one, a background thread rebuilds channel statistics
 * from the LocalSynchTimes table whenever it changes. A 100 ms Swing timer refreshes the table
 * only when it is dirty and visible, then reapplies the header sort. close stops the timer, the
 * listeners and the loader thread.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.sql.Channel;
import nl.ixvodex.fews.common.sql.ChannelFilter;
import nl.ixvodex.fews.common.sql.ChannelStatistics;
import nl.ixvodex.fews.common.sql.SynchProfile;
import nl.ixvodex.fews.common.sql.SynchProfileCastorUtils;
import nl.ixvodex.fews.common.sql.Synchronizer;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.swing.DeprecatedSortButtonRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

/**
 * Panel to present the progress made by the Synchronizer. Displays in progress information in a table.
 */
public class SynchStatusPanel extends JPanel {
	private static final Logger log = LogManager.getLogger();

	private FewsEnvironment context;
	private SystemMonitorTableModel tableModel;
	private JTable table;
	private Timer refreshTimer;
	/**
	 * Starts as true so the first timer tick that finds the panel showing fills the table. It is
	 * set from synchronizer callbacks and from the loader thread, and cleared by the timer.
	 */
	private final AtomicBoolean guiDirty = new AtomicBoolean(true);
	private Synchronizer synchManager;
	/** Array of statistics for two linked systems, derived from DB table LocalSynchTimes, if only MC are present. */
	private volatile ChannelStatistics[] mcMcChannelStatistics = ChannelStatistics.clasz.emptyArray();
	/**
	 * Created for every panel, but init starts it only when there is no synchronizer.
	 */
	private final Thread loadMcMcChannelStatisticsThread = ThreadUtils.newThread(this::loadMcMcChannelStatisticsRunnable, "_loadMcMcChannelStatisticsThread");
	private final ExtendedDataSource dataSource;
	private HeaderListener headerListener;

	/**
	 * Constructor.
	 *
	 * @param context FewsEnvironment.
	 */
	public SynchStatusPanel(FewsEnvironment context) {
		Arguments.require.notNull(context);

		this.context = context;
		this.synchManager = this.context.getSynchronizer();
		this.dataSource = this.context.getDataSource();
		// Must run before the listeners are added and the timer is started, because init creates
		// refreshTimer and the table.
		init();
		if (synchManager != null) {
			// The callbacks only set the flag, and the table itself is updated later by the timer
			// on the event thread.
			synchManager.addChannelFinishedListener(this, filter1 -> guiDirty.set(true));
			synchManager.addChannelStartedListener(this, filter -> guiDirty.set(true));
			synchManager.addChunkFinishedListener(this, filter -> guiDirty.set(true));
		}
		refreshTimer.start();
	}

	/**
	 * Initialize table.
	 */
	private void init() {
		setLayout(new BorderLayout());

		initSynchStatus();

		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());

		add(scrollPane, BorderLayout.CENTER);

		// A javax.swing.Timer fires on the event thread, so refresh can safely update the table
		// model.
		refreshTimer = new Timer(100, this::refreshTimerListener);
		if (synchManager == null) {
			loadMcMcChannelStatisticsThread.start();
		}
	}

	private void refreshTimerListener(ActionEvent event) {
		if (!isShowing())
			return; // do not refresh when this panel is not shown
		if (context.isRepairAndDefragRunning())
			return; // do not refresh while repair and defrag is running
		// getAndSet clears the flag before refresh runs. A change that arrives during the refresh
		// sets it again and causes another refresh on the next tick.
		if (!guiDirty.getAndSet(false))
			return; // check if something has changed since last reload

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			refresh();
		} finally {
			setCursor(null);
		}
	}

	/**
	 * Initialize SynchStatus.
	 */
	private void initSynchStatus() {
		// columnNames is declared further down, but instance initializers run before the
		// constructor body, so it is already filled when init calls this.
		tableModel = new SystemMonitorTableModel(columnNames, 0);
		table = new JTable();
		DataTipManager.get().register(table);
		table.setModel(tableModel);
		table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
		DeprecatedSortButtonRenderer buttonRenderer = new DeprecatedSortButtonRenderer();
		TableColumnModel columnModel = table.getColumnModel();
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			columnModel.getColumn(i).setHeaderRenderer(buttonRenderer);
		}

		// This column holds Long millis, or null, which the date renderer formats with the
		// environment's date format.
		TableColumn lastSynchTimeColumn = columnModel.getColumn(COLUMN_LAST_SYNCH_TIME);
		lastSynchTimeColumn.setCellRenderer(new DateTableCellRenderer(context.getDateFormat()));

		table.setRowSelectionAllowed(true);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ListSelectionModel rowSm = table.getSelectionModel();
		rowSm.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
			}
		});
		table.setSelectionModel(rowSm);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				super.mousePressed(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}
		});
		final JTableHeader header = table.getTableHeader();
		headerListener = new HeaderListener(header, buttonRenderer);
		header.addMouseListener(headerListener);
		table.setShowVerticalLines(false);
	}

	/**
	 * In the branch without a synchronizer, only the name and statistics columns are written, so
	 * the type, status and progress cells are never filled there. setRowCount resizes the model to
	 * the current channel count before each row is overwritten.
	 */
	private void refresh() {
		if (synchManager == null) {
			tableModel.setRowCount(mcMcChannelStatistics.length);
			for (int row = 0; row < mcMcChannelStatistics.length; row++) {
				ChannelStatistics statistics = mcMcChannelStatistics[row];
				tableModel.setValueAt(statistics.getFilter().getName(), row, COLUMN_ACTIVITY_ID);
				applyStatistics(row, statistics);
			}
			redoSorting();
			return;
		}
		tableModel.setRowCount(synchManager.getProfile().size());
		SynchProfile synchProfile = synchManager.getProfile();
		int channelCount = synchProfile.size();
		for (int i = 0; i < channelCount; i++) {
			ChannelFilter filter = synchProfile.get(i);
			Channel channel = synchManager.getChannel(filter);
			tableModel.setValueAt(filter.getName(), i, COLUMN_ACTIVITY_ID);
			tableModel.setValueAt(filter.isForecastTriggered() ? "single" : "continuous", i, COLUMN_TYPE);
			applyStatistics(i, channel.getStatistics());
			tableModel.setValueAt(getActivityStatus(channel), i, COLUMN_STATUS);
			tableModel.setValueAt(getActivityProgress(channel), i, COLUMN_PROGRESS);
		}
		redoSorting();
	}

	private void redoSorting() {
		// A value of -1 means the user has not sorted by any header yet, so the model order is
		// left as filled.
		if (headerListener.getLastSortedColumn() != -1)
			tableModel.sortByColumn(headerListener.getLastSortedColumn(), headerListener.isLastIsAscent());
	}

	/**
	 * These indices must match the order of columnNames below.
	 */
	private static final int COLUMN_ACTIVITY_ID = 0;
	private static final int COLUMN_TYPE = 1;
	private static final int COLUMN_INSERTED_BYTES = 2;
	private static final int COLUMN_UPDATED_BYTES = 3;
	private static final int COLUMN_NETWORK_BYTES = 4;
	private static final int COLUMN_INSERTED_ROWS = 5;
	private static final int COLUMN_UPDATED_ROWS = 6;
	private static final int COLUMN_FAILED_INSERTED_ROWS = 7;
	private static final int COLUMN_FAILED_UPDATED_ROWS = 8;
	private static final int COLUMN_TOTAL_DURATION = 9;
	private static final int COLUMN_LAST_SYNCH_TIME = 10;
	private static final int COLUMN_STATUS = 11;
	private static final int COLUMN_PROGRESS = 12;

	private String[] columnNames = {
			Messages.get("Activity ID"),
			Messages.get("Type"),
			Messages.get("Inserted Bytes"),
			Messages.get("Updated Bytes"),
			Messages.get("Network Bytes"),
			Messages.get("Inserted Rows"),
			Messages.get("Updated Rows"),
			Messages.get("Failed Inserts"),
			Messages.get("Failed Updates"),
			Messages.get("Time"),
			Messages.get("LastSynchTime"),
			Messages.get("Status"),
			Messages.get("Progress")
	};

	/**
	 * Zero counts and a zero duration are shown as empty cells instead of 0, so only channels with
	 * activity show numbers.
	 */
	private void applyStatistics(int row, ChannelStatistics statistics) {
		tableModel.setValueAt(bytesToString(statistics.getTotalInsertedBytes()), row, COLUMN_INSERTED_BYTES);
		tableModel.setValueAt(bytesToString(statistics.getTotalUpdatedBytes()), row, COLUMN_UPDATED_BYTES);
		tableModel.setValueAt(bytesToString(statistics.getTotalNetworkBytes()), row, COLUMN_NETWORK_BYTES);
		tableModel.setValueAt(rowsToString(statistics.getTotalInsertedRows()), row, COLUMN_INSERTED_ROWS);
		tableModel.setValueAt(rowsToString(statistics.getTotalUpdatedRows()), row, COLUMN_UPDATED_ROWS);
		tableModel.setValueAt(rowsToString(statistics.getTotalInsertedFailedRows()), row, COLUMN_FAILED_INSERTED_ROWS);
		tableModel.setValueAt(rowsToString(statistics.getTotalUpdatedFailedRows()), row, COLUMN_FAILED_UPDATED_ROWS);
		long totalDurationMillis = statistics.getTotalDurationMillis();
		tableModel.setValueAt(totalDurationMillis == 0 ? "" : DateUtils.formatRelativeMillis(totalDurationMillis), row, COLUMN_TOTAL_DURATION);
		tableModel.setValueAt(getLastSynchTime(statistics), row, COLUMN_LAST_SYNCH_TIME);
	}

	/**
	 * Runs on the loader thread until LocalSynchTimes disappears or an SQLException ends it.
	 * lastModificationTime starts at 0, so the first check at which the table is showing triggers
	 * a load. The id counter is used both as the array index and as the filter id. The array is
	 * sorted by channel name before it is published and the flag is raised.
	 */
	private void loadMcMcChannelStatisticsRunnable() {
		assert synchManager == null;
		assert dataSource == dataSource.getLocal();
		long lastModificationTime = 0;
		try {
			while (dataSource.tableExists("LocalSynchTimes")) {
				// wait until the table is shown and has been modified since the last load
				long modificationTime;
				// The modification time is only queried while the table is showing. The loop can
				// only end after that query, so modificationTime is always assigned when it is
				// used below.
				while (!table.isShowing() || (modificationTime = dataSource.getTableModificationTime("LocalSynchTimes")) == lastModificationTime) {
					ThreadUtils.sleep(1000);
				}
				lastModificationTime = modificationTime;

				MemoryResultSet logMaxTimesTable = dataSource.parse("SELECT remoteMcId, tableName, maxAgeMillis, synchLevel FROM LocalSynchTimes",
					MemoryResultSet::new);
				ChannelStatistics[] channelStatistics = new ChannelStatistics[logMaxTimesTable.size()];
				int id = 0;
				while (logMaxTimesTable.next()) {
					String remoteMcId = logMaxTimesTable.getString("remoteMcId");
					String tableName = logMaxTimesTable.getString("tableName");
					int synchLevel = logMaxTimesTable.getInt("synchLevel", -1);
					long maxAgeMillis = logMaxTimesTable.getLong("maxAgeMillis", Long.MAX_VALUE);
					// The channel name is the remote MC id, a space, and a name derived from the
					// synch level and table name.
					String channelName = remoteMcId + " " + SynchProfileCastorUtils.getName(synchLevel, tableName, 2);
					ChannelFilter channelFilter = new ChannelFilter(id, channelName, true,
						tableName,
						maxAgeMillis,
						synchLevel, -1, -1, 0);
					ChannelStatistics statistics = new ChannelStatistics(channelFilter, dataSource);
					statistics.init(remoteMcId);
					channelStatistics[id++] = statistics;
				}
				Arrays.sort(channelStatistics, Comparator.comparing(o -> o.getFilter().getName()));
				mcMcChannelStatistics = channelStatistics;
				guiDirty.set(true);
			}
		} catch (SQLException se) {
			log.error(se);
		}
	}

	private static String rowsToString(long value) {
		return value == 0 ? "" : Long.toString(value);
	}

	private static String bytesToString(long value) {
		return value == 0 ? "" : ByteSize.toString(value);
	}

	/**
	 * Start times before DateUtils.YEAR2000, such as 0, give null, so they are never formatted as
	 * a date.
	 */
	private static Long getLastSynchTime(ChannelStatistics statistics) {
		long lastSuccessfulSynchStartTime = statistics.getLastSuccessfulSynchStartTime();
		if (lastSuccessfulSynchStartTime < DateUtils.YEAR2000)
			return null;
		else
			return lastSuccessfulSynchStartTime;
	}

	/**
	 * Checked in this order: a pending channel is "Downloading", a disabled one is "Disabled", and
	 * an enabled forecast-triggered channel is "Queued" while the synchronizer's task-run queue is
	 * not empty. Every other case gives an empty status.
	 */
	private String getActivityStatus(Channel channel) {
		if (channel.isPending())
			return "Downloading";
		else if (!channel.getFilter().isEnabled())
			return "Disabled";
		ChannelFilter filter = channel.getFilter();
		if (!filter.isEnabled()) {
			return "";
		} else if (filter.isForecastTriggered()) {
			if (!synchManager.isTaskRunQueueEmpty()) {
				return "Queued";
			}
		}
		return "";
	}

	/**
	 * A target of 0 gives an empty cell. A positive target gives for example "40 of 100", and a
	 * negative target shows only the progress rows, such as "40".
	 */
	private String getActivityProgress(Channel channel) {
		if (synchManager == null) {
			log.error("SynchManager should never be null %s", new NullPointerException());
			return "";
		}
		long targetRows = channel.getTargetRows();
		if (targetRows == 0)
			return "";
		StringBuilder builder = new StringBuilder();
		builder.append(channel.getProgressRows());
		if (targetRows > 0) {
			builder.append(" of ");
			builder.append(targetRows);
		}
		return builder.toString();
	}

	/**
	 * Does nothing while the timer runs. Otherwise it restarts the timer and attaches the
	 * listeners to whatever synchronizer the environment returns now. It does not restart the
	 * loader thread.
	 */
	public void startRefreshing() {
		if (refreshTimer.isRunning())
			return;
		refreshTimer.start();
		synchManager = context.getSynchronizer();
		if (synchManager == null)
			return;
		synchManager.addChannelFinishedListener(this, filter1 -> guiDirty.set(true));
		synchManager.addChannelStartedListener(this, filter -> guiDirty.set(true));
		synchManager.addChunkFinishedListener(this, filter -> guiDirty.set(true));
	}

	public void close() {
		refreshTimer.stop();
		if (synchManager != null)
			synchManager.removeListeners(this);
		ThreadUtils.stop(new Thread[]{loadMcMcChannelStatisticsThread});
	}
}

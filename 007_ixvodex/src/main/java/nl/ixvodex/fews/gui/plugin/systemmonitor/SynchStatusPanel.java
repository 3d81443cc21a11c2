/*
 * Shows synchronisation statistics per channel in a sortable table, refreshed by a 100 ms Swing
 * timer. The panel has two modes. When the environment has a Synchronizer, rows come from its
 * synch profile, and its channel started, chunk finished and channel finished events set a dirty
 * flag. Without one, a background thread watches the LocalSynchTimes table and builds a fresh,
 * name-sorted ChannelStatistics array whenever the table's modification time changes. Each timer
 * tick redraws only when the panel is showing, no repair-and-defrag is running and the dirty flag
 * was set, and then reapplies the last header sort. close() stops the timer, removes the listeners
 * and stops the thread; startRefreshing() starts the timer again after that.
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
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.common.sql.Channel;
import nl.ixvodex.fews.common.sql.ChannelFilter;
import nl.ixvodex.fews.common.sql.ChannelStatistics;
import nl.ixvodex.fews.common.sql.SynchProfile;
import nl.ixvodex.fews.common.sql.SynchProfileCastorUtils;
import nl.ixvodex.fews.common.sql.Synchronizer;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.SortButtonRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class SynchStatusPanel extends JPanel {
    private static final Logger log = LogManager.getLogger();
    private FewsEnvironment context;
    private SystemMonitorTableModel tableModel;
    private JTable table;
    private Timer refreshTimer;

    /**
     * Starts out true so that the first timer tick fills the table. Synchronizer events and the
     * loader thread set it; the timer clears it.
     */
    private final AtomicBoolean guiDirty = new AtomicBoolean(true);

    private Synchronizer synchManager;
    /**
     * Read on the timer thread and replaced as a whole by the loader thread; the array is never
     * changed after it is published.
     */
    private volatile ChannelStatistics[] mcMcChannelStatistics = ChannelStatistics.clasz.emptyArray();
    /**
     * Started only from init() when there is no Synchronizer. It runs until an SQLException ends
     * it or close() stops it.
     */
    private final Thread loadMcMcChannelStatisticsThread = new Thread(this::loadMcMcChannelStatisticsRunnable, "_loadMcMcChannelStatisticsThread");
    private final ExtendedDataSource dataSource;
    private HeaderListener headerListener;

    /**
     * The column positions here are fixed by index in applyStatistics and refresh: 0 is the name,
     * 1 the type, 2 to 8 the byte and row counts, 9 the duration, 10 the last synch time, 11 the
     * status and 12 the progress.
     */
    private String[] columnNames = {
    		SystemMonitorDialog.getLanguage().getString("Activity ID"),
    		SystemMonitorDialog.getLanguage().getString("Type"),
    		SystemMonitorDialog.getLanguage().getString("Inserted Bytes"),
    		SystemMonitorDialog.getLanguage().getString("Updated Bytes"),
    		SystemMonitorDialog.getLanguage().getString("Network Bytes"),
    		SystemMonitorDialog.getLanguage().getString("Inserted Rows"),
    		SystemMonitorDialog.getLanguage().getString("Updated Rows"),
    		SystemMonitorDialog.getLanguage().getString("Failed Inserts"),
    		SystemMonitorDialog.getLanguage().getString("Failed Updates"),
    		SystemMonitorDialog.getLanguage().getString("Time"),
    		SystemMonitorDialog.getLanguage().getString("LastSynchTime"),
    		SystemMonitorDialog.getLanguage().getString("Status"),
    		SystemMonitorDialog.getLanguage().getString("Progress")};
   
    public SynchStatusPanel(FewsEnvironment context) {
    	Arguments.require.notNull(context);
    	this.context=context;
    	synchManager = this.context.getSynchronizer();
		dataSource = this.context.getDataSource();
		init();
		// The listeners are registered with this panel as owner, so close() can remove them all
		// with removeListeners(this).
		if (synchManager != null) {
			synchManager.addChannelFinishedListener(this, channel -> guiDirty.set(true));
			synchManager.addChannelStartedListener(this, channel -> guiDirty.set(true));
			synchManager.addChunkFinishedListener(this, channel -> guiDirty.set(true));
		}
		refreshTimer.start();
    }
    
    private void init(){
    	setLayout(new BorderLayout());
		initSynchStatus();
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
		add(scrollPane, BorderLayout.CENTER);
		// init() runs before the constructor reaches this point, so the timer exists when
		// refreshTimer.start() is called.
		refreshTimer=new Timer(100, SynchStatusPanel.this::refreshTimerListener); 
		if (synchManager == null) {
			loadMcMcChannelStatisticsThread.start();
		}

    }

    private void refreshTimerListener(ActionEvent e) {
        if (!isShowing()) return;
        if(context.isRepairAndDefragRunning())return;
        // getAndSet clears the flag before refresh runs. An event that arrives during the refresh
        // sets it again and is handled on the next tick, not lost.
        if (!guiDirty.getAndSet(false)) return;
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            refresh();
        } finally {
            this.setCursor(null);
        }
    }

    private void initSynchStatus() {
        tableModel = new SystemMonitorTableModel(columnNames, 0);
        table=new JTable();
        JTableUtils.initRowHeight(table);
        DataTipManager.get().register(table);
        table.setModel(tableModel);
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        SortButtonRenderer renderer = new SortButtonRenderer();

        TableColumnModel columnModel = table.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++)
        	columnModel.getColumn(i).setHeaderRenderer(renderer);
        // Column 10 holds epoch-millis Long values, or null, from getLastSynchTime, and they are
        // shown in the environment's date format.
        columnModel.getColumn(10).setCellRenderer(new DateTableCellRenderer(context.getDateFormat()));
        table.setRowSelectionAllowed(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        ListSelectionModel selectionModel = table.getSelectionModel();
        selectionModel.addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {
			}       	
        });       
        table.setSelectionModel(selectionModel);
        table.addMouseListener(new MouseAdapter(){
			public void mouseReleased(MouseEvent e) {
			}
			public void mousePressed(MouseEvent e) {
			    super.mousePressed(e);
			}
        });
        JTableHeader header = table.getTableHeader();
        // The header listener records the last clicked column and its direction, which redoSorting
        // reapplies after every refresh.
        headerListener = new HeaderListener(header,renderer);
        header.addMouseListener(headerListener);
        table.setShowVerticalLines(false);
		
    }

    private void refresh() {
        // In this mode only the name and the statistics columns are filled; the type, status and
        // progress columns are not set.
        if (synchManager == null) {
            tableModel.setRowCount(mcMcChannelStatistics.length);
            for (int i = 0; i < mcMcChannelStatistics.length; i++) {
                ChannelStatistics statistics = mcMcChannelStatistics[i];
                tableModel.setValueAt(statistics.getFilter().getName(), i, 0);
                applyStatistics(i, statistics);
            }
            redoSorting();
            return;
        }
        // The row count is set again on every refresh, so rows are added or removed to match the
        // profile size. Row i then holds the profile's channel filter at position i.
        tableModel.setRowCount(synchManager.getProfile().size());
        SynchProfile profile = synchManager.getProfile();
        int size = profile.size();
        for (int i = 0; i < size; i++) {
            ChannelFilter filter = profile.get(i);
            Channel channel = synchManager.getChannel(filter);
            tableModel.setValueAt(filter.getName(), i, 0);
            tableModel.setValueAt(filter.isForecastTriggered() ? "single" : "continuous", i, 1);
            applyStatistics(i, channel.getStatistics());
            tableModel.setValueAt(getActivityStatus(channel), i, 11);
            tableModel.setValueAt(getActivityProgress(channel), i, 12);
        }
        redoSorting();
    }

    private void redoSorting() {
        // -1 means no header has been clicked yet, and then the rows keep their original order.
        if (headerListener.getLastSortedColumn() != -1)
        	tableModel.sortByColumn(headerListener.getLastSortedColumn(), headerListener.isLastIsAscent());
    }

    private void applyStatistics(int i, ChannelStatistics statistics) {
        tableModel.setValueAt(bytesToString(statistics.getTotalInsertedBytes()),       i, 2);
        tableModel.setValueAt(bytesToString(statistics.getTotalUpdatedBytes()),        i, 3);
        tableModel.setValueAt(bytesToString(statistics.getTotalNetworkBytes()),        i, 4);
        tableModel.setValueAt(rowsToString(statistics.getTotalInsertedRows()),         i, 5);
        tableModel.setValueAt(rowsToString(statistics.getTotalUpdatedRows()),          i, 6);
        tableModel.setValueAt(rowsToString(statistics.getTotalInsertedFailedRows()),   i, 7);
        tableModel.setValueAt(rowsToString(statistics.getTotalUpdatedFailedRows()),    i, 8);
        long totalDurationMillis = statistics.getTotalDurationMillis();
        // A total duration of zero is shown as a blank cell, in the same way that zero counts are
        // shown as blank.
        tableModel.setValueAt(totalDurationMillis == 0 ? "" : DateUtils.formatRelativeMillis(totalDurationMillis), i, 9);
        tableModel.setValueAt(getLastSynchTime(statistics), i, 10);
    }

    private void loadMcMcChannelStatisticsRunnable() {
        assert synchManager == null;
        // The loader reads LocalSynchTimes from its own data source and is only meant to run in
        // the mode without a Synchronizer.
        assert dataSource == dataSource.getLocal();
        long lastTableModificationTime = 0L;
        try {
            while (true) {
                long LocalSynchTimesModificationTime = dataSource.getTableModificationTime("LocalSynchTimes");
                // The first pass loads at once, because the start value 0 differs from any real
                // modification time. After that, an unchanged time means waiting 5 seconds and
                // checking again.
                if (LocalSynchTimesModificationTime == lastTableModificationTime) {
                    ThreadUtils.sleep(5000L);
                    continue;
                }
                lastTableModificationTime = LocalSynchTimesModificationTime;
                MemoryResultSet localSynchTimesTable = dataSource.parse("SELECT remoteMcId, tableName, maxAgeMillis, synchLevel FROM LocalSynchTimes", MemoryResultSet::new);
                ChannelStatistics[] statisticsList = new ChannelStatistics[localSynchTimesTable.size()];
                int id = 0;
                while (localSynchTimesTable.next()) {
                    String remoteMcId = localSynchTimesTable.getString("remoteMcId");
                    String tableName = localSynchTimesTable.getString("tableName");
                    //noinspection MagicConstant
                    int synchLevel = localSynchTimesTable.getInt("synchLevel", -1);
                    long maxAgeMillis = localSynchTimesTable.getLong("maxAgeMillis", Long.MAX_VALUE);
                    // The row label is the remote MC id, a space, and the name that
                    // SynchProfileCastorUtils builds from the synch level and the table name.
                    String name = remoteMcId + " " + SynchProfileCastorUtils.getName(synchLevel, tableName, 2);
                    ChannelFilter filter = new ChannelFilter(id, name, true, tableName,
                        maxAgeMillis, synchLevel, -1, -1, 0);
                    ChannelStatistics statistics = new ChannelStatistics(filter, dataSource);
                    statistics.init(remoteMcId);
                    // id is both the filter id and the array index. After the sort by name below,
                    // filter ids no longer match positions.
                    statisticsList[id++] = statistics;
                }
                // The array is sorted by name before it is published, so refresh fills rows in
                // name order.
                Arrays.sort(statisticsList, Comparator.comparing(statistics -> statistics.getFilter().getName()));
                this.mcMcChannelStatistics = statisticsList;
                guiDirty.set(true);
            }
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Zero shows as an empty cell instead of "0", which leaves idle channels blank.
     */
    private static String rowsToString(long rows) { return rows == 0 ? "" : Long.toString(rows); }
    private static String bytesToString(long bytes) { return bytes == 0 ? "" : ByteSize.toString(bytes); }

    private static Long getLastSynchTime(ChannelStatistics statistics) {
        long lastSuccessfulSynchStartTime = statistics.getLastSuccessfulSynchStartTime();
        // A start time before the year 2000 counts as never synchronised, and null leaves the cell
        // empty.
        if (lastSuccessfulSynchStartTime < DateUtils.YEAR2000) return null;
        return lastSuccessfulSynchStartTime;
    }

    private String getActivityStatus(Channel channel) {
        // The checks are ordered, so a pending channel shows "Downloading" even when its filter is
        // disabled. "Queued" appears only for forecast-triggered channels while the synchronizer's
        // task-run queue is not empty.
        if (channel.isPending())                      return "Downloading";
        if (!channel.getFilter().isEnabled())         return "Disabled";
        ChannelFilter filter = channel.getFilter();
        if (!filter.isEnabled())                      return "";
        if (filter.isForecastTriggered() && !synchManager.isTaskRunQueueEmpty()) return "Queued";
        return "";
    }

    private String getActivityProgress(Channel channel) {
        if (synchManager == null) { log.error("SynchManager should never be null", new NullPointerException()); return ""; }
        long targetRows = channel.getTargetRows();
        // A target of 0 shows nothing. A negative target shows only the progress count, such as
        // "120". A positive target shows a ratio, such as "120 of 500".
        if (targetRows == 0) return "";
        StringBuilder b = new StringBuilder();
        b.append(channel.getProgressRows());
        if (targetRows > 0) {
            b.append(" of ");
            b.append(targetRows);
        }
        return b.toString();
    }
    
    public void startRefreshing() {
        // The constructor already starts the timer, so this method only does something after
        // close() has stopped it. It then fetches the Synchronizer again and registers fresh
        // listeners.
        if (refreshTimer.isRunning()) return;
        refreshTimer.start();
        synchManager = context.getSynchronizer();
        if (synchManager == null) return;
        synchManager.addChannelFinishedListener(this, channel -> guiDirty.set(true));
        synchManager.addChannelStartedListener(this, channel -> guiDirty.set(true));
        synchManager.addChunkFinishedListener(this, channel -> guiDirty.set(true));
    }		
    
    public void close(){
        refreshTimer.stop();
        if (synchManager != null) synchManager.removeListeners(this);
        ThreadUtils.stop(loadMcMcChannelStatisticsThread);
    }

}

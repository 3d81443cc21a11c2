/*
 * Shows one row per data feed's import status in a read-only, sortable JTable and keeps it
 * current. The constructor checks its arguments, builds the table, loads it once, then starts a
 * 500 ms Swing timer. For an Operator Client it listens for synch events; otherwise it listens for
 * changes to task run descriptors. Those callbacks, startOCRefreshing and a changed system time
 * only set guiDirty, and the timer tick does the actual reload. close() stops the timer and
 * removes the listeners.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.tables.ImportStatusData;
import nl.ixvodex.fews.system.data.tables.ImportStatusTable;
import nl.ixvodex.fews.system.session.OCSession;
import nl.ixvodex.fews.system.synch.SynchEvent;
import nl.ixvodex.fews.system.synch.SynchListener;
import nl.ixvodex.util.swing.SortButtonRenderer;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class ImportStatusPanel extends JPanel implements SynchListener {

	/**
	 * One formatter shared by every panel instance and handed to the last-import-time column
	 * renderer.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	private FewsEnvironment context;
	private ImportStatusTable importStatusTable;
	private SystemMonitorTableModel tableModel;
	private JTable importStatusJTable;

	private Timer refreshTimer;
	private ChangeListener dataChangeListener = null;
	/**
	 * Set by the listener callbacks and read and cleared by the timer tick; volatile so a write
	 * from another thread is seen by the tick.
	 */
	private volatile boolean guiDirty;
	private String mcId;
	private long systemTime; // system time (get via context,timezero) at moment of creation Panel,needed for import time background color
	private TimeThresholds defaultTimeThresholds;
	/**
	 * Keyed by dataFeedId string with TimeThresholds values, as the column 2 renderer looks them
	 * up.
	 */
	private HashMap extraTimeThresholds;

	// column names
	private String[] columnNames = new String[] {
			SystemMonitorDialog.getLanguage().getString("ImportStatusPanel.dataFeedId"),
			SystemMonitorDialog.getLanguage().getString("ImportStatusPanel.directory"),
			SystemMonitorDialog.getLanguage().getString("ImportStatusPanel.lastImportTime"),
			SystemMonitorDialog.getLanguage().getString("ImportStatusPanel.lastFileImported"),
			SystemMonitorDialog.getLanguage().getString("ImportStatusPanel.filesReadCount"),
			SystemMonitorDialog.getLanguage().getString("ImportStatusPanel.filesFailedCount")
	};
	/**
	 * @param context                 holds references to relevant server side features
	 * @param defaultTimeThresholds   default threshold times for background color of cells in the
	 *                                column lastImportTime
	 * @param extraTimeThresholds     threshold times for specific DataFeedIds of the background color in the
	 *                                column lastImportTime
	 */
	public ImportStatusPanel(FewsEnvironment context, TimeThresholds defaultTimeThresholds, HashMap extraTimeThresholds) throws DataStoreException {

		// All three checks run before any field is set or listener registered, so a bad argument
		// leaves nothing attached.
		if (context == null) {
			throw new IllegalArgumentException("Argument 'context' is null !");
		}

		if (defaultTimeThresholds == null) {
			throw new IllegalArgumentException("Argument 'defaultTimeThresholds' is null !");
		}

		if (extraTimeThresholds == null) {
			throw new IllegalArgumentException("Argument 'extraTimeThresholds' is null !");
		}

		this.context = context;
		this.defaultTimeThresholds = defaultTimeThresholds;
		this.extraTimeThresholds = extraTimeThresholds;

		importStatusTable = new ImportStatusTable(this.context.getDataSource());
		this.systemTime = this.context.getTimeZero();

		// Null when there is no session manager or the session is not an OCSession; it is passed
		// as the filter to getAll.
		mcId = getMcId();

		// init must come first: refresh reads importStatusJTable and its column 2 renderer, and
		// init also creates the timer started below.
		init();
		refresh();

		// register synch Listener if client is Operator Client otherwise register Table Change Listener
		if (this.context.getClientTypeId().equalsIgnoreCase("Operator Client")) {
			// Without a synch manager nothing is registered, so only system time changes or
			// startOCRefreshing can mark the table dirty.
			if (this.context.getSynchManager() != null) {
				this.context.getSynchManager().addSynchListener(this);
			}
		} else {
			// add data change listener
			dataChangeListener = new ChangeListener() {
				public void changed() {
					guiDirty = true;
				}
			};
			// Any change to task run descriptors marks the table dirty, not only changes to import
			// status.
			this.context.getDataStore().getRuns().getTaskRunDescriptors().addChangeListener(dataChangeListener);
		}

		// Started last so the first tick sees a fully built and loaded panel.
		refreshTimer.start();

	}

	private void init() {

		setLayout(new BorderLayout());

		initImportStatus();

		JScrollPane scrollPane = new JScrollPane(importStatusJTable);
		scrollPane.getViewport().setBackground(Color.WHITE);
		scrollPane.setBorder(BorderFactory.createEtchedBorder());
		add(scrollPane, BorderLayout.CENTER);

		refreshTimer = new Timer(500, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// guiDirty is left untouched here, so a pending reload simply waits until
				// compaction ends.
				if (context.isCompacting()) {
					return;
				}

				// Checked before the dirty test so a time change alone triggers a reload on this
				// same tick.
				checkSystemTimeChanges();

				if (!guiDirty) {
					return;
				}

				// Cleared before the reload so a change arriving during it is kept; if refresh
				// throws, the flag is set again and the next tick retries.
				guiDirty = false;
				try {
					refresh();
				} catch (RuntimeException ex) {
					guiDirty = true;
					throw ex;
				}
			}
		});

	}

	/**
	 * The checked DataStoreException becomes an unchecked one with a localized message; from the
	 * constructor it escapes construction, from a tick it leaves actionPerformed.
	 */
	private void refresh() {
		try {
			loadImportStatus();
		} catch (DataStoreException e) {
			throw new RuntimeException(SystemMonitorDialog.getLanguage().getString("ImportStatusPanel.RefreshError"), e);
		}
	}

	/**
	 * Only the synch listener is removed; the timer keeps running, so time changes still reload.
	 */
	public void stopOCRefreshing(){
		if (context.getSynchManager() != null) {
			context.getSynchManager().removeSynchListener(this);
		}
	}

	/**
	 * The session may have changed, so mcId is read again and a reload is forced on the next tick.
	 */
	public void startOCRefreshing(){
		mcId = getMcId();
		guiDirty = true;
		if (context.getSynchManager() != null) {
			context.getSynchManager().addSynchListener(this);
		}
	}

	/**
	 * Removing the synch listener is attempted even when the change listener path was used.
	 */
	public void close(){
		refreshTimer.stop();
		if (context.getSynchManager() != null) {
			context.getSynchManager().removeSynchListener(this);
		}

		if (dataChangeListener != null) {
			context.getDataStore().getRuns().getTaskRunDescriptors().removeChangeListener(dataChangeListener);
		}
	}

	private String getMcId() {
		String mcid = null;
		if (context.getSessionManager() == null)
			return null;
		if (context.getSessionManager().getSession() instanceof OCSession) {
			OCSession session = (OCSession) context.getSessionManager().getSession();
			mcid = session.getMcId();
		}
		return mcid;
	}

	private void initImportStatus() {

		// Starts with zero rows; each load sets the row count.
		tableModel = new SystemMonitorTableModel(columnNames, 0);

		// create table
		importStatusJTable = new JTable();
		importStatusJTable.setModel(tableModel);

		// support incremental search on the table.
		importStatusJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));

		SortButtonRenderer renderer = new SortButtonRenderer();
		TableColumnModel tcm = importStatusJTable.getColumnModel();
		// Column 1 is widened, column 2 gets the time-colouring renderer, columns 4 and 5 are
		// narrowed; columns 0 and 3 keep defaults.
		for (int i = 0; i < tcm.getColumnCount(); i++) {
			TableColumn column = tcm.getColumn(i);
			column.setHeaderRenderer(renderer);
			switch (i) {
				case 1:
					column.setPreferredWidth(300);
					break;
				case 2:
					// loadImportStatus later fetches this renderer by casting, so column 2 must
					// keep this renderer type.
					column.setCellRenderer(new ImportStatusTableCellRenderer(dateFormat, defaultTimeThresholds, extraTimeThresholds));   // time
					break;
				case 4:
				case 5:
					column.setPreferredWidth(50);
					break;
			}
		}
		JTableHeader header = importStatusJTable.getTableHeader();
		header.addMouseListener(new HeaderListener(header, renderer));
		// Disabled so cells cannot be edited or selected.
		importStatusJTable.setEnabled(false);
		importStatusJTable.setShowVerticalLines(false);
	}

	private void loadImportStatus() throws DataStoreException {

		ImportStatusTableCellRenderer renderer = (ImportStatusTableCellRenderer) importStatusJTable.getColumnModel().getColumn(2).getCellRenderer();
		ImportStatusData[] imports = importStatusTable.getAll(mcId);
		// Ordered as the model sorts column 0 below, so the flags follow the sorted rows.
		Arrays.sort(imports, (a, b) -> ("" + a.getDataFeedId()).compareTo("" + b.getDataFeedId()));
		renderer.setNeverImported(createNeverImportedFlagPerRow(imports));
		// Grows or truncates the model to match; every cell is then overwritten, so no stale rows
		// remain.
		tableModel.setRowCount(imports.length);
		for (int i = 0; i < imports.length; i++) {
			tableModel.setValueAt("" + imports[i].getDataFeedId(), i, 0);
			tableModel.setValueAt(imports[i].getDirectory(), i, 1);
			// Stored as a Date because the renderer only formats and colours Date values.
			Date date = new Date(imports[i].getLastImportTime());
			tableModel.setValueAt(date, i, 2);
			tableModel.setValueAt(imports[i].getLastFileImported(), i, 3);
			tableModel.setValueAt("" + imports[i].getFilesImportedCount(), i, 4);
			tableModel.setValueAt("" + imports[i].getFilesFailedCount(), i, 5);
		}

		// Sorting after filling keeps the default order by dataFeedId.
		tableModel.sortByColumn(0, true);  // dataFeedId is used as default order

		importStatusJTable.updateUI();
	}

	//SynchListener interface
	public void synchStarted(SynchEvent synchEvent) {
	}

	public void synchProgressed(SynchEvent synchEvent) {
	}

	/**
	 * A null event is ignored, and only an incoming IMPORTSTATUS table marks the table dirty.
	 */
	public void synchFinished(SynchEvent synchEvent) {
		if (synchEvent == null) {
			return;
		}

		Set<String> incomingTables = new HashSet<String>(synchEvent.getIncomingTableNames());
		if (incomingTables.contains("IMPORTSTATUS")) {
			guiDirty = true;
		}
	}

	public void synchFailed(SynchEvent synchEvent) {
	}

	// check if system time changed (important for Operator Client, e.g. start in Forecast mode). 
	//  if yes then recalculate realtime import (background color get calculated based on system time)
	private void checkSystemTimeChanges() {
		long systemTimeNow = context.getTimeZero();
		// Any difference, forward or back, marks the table dirty and updates the baseline, so each
		// change triggers one reload.
		if (systemTime != systemTimeNow) {
			guiDirty = true;
			systemTime = systemTimeNow;
		}
	}

	/**
	 * One flag per element, in the already sorted order, so index i matches row i of the model.
	 */
	private boolean[] createNeverImportedFlagPerRow(ImportStatusData[] imports) {
		boolean[] flags = new boolean[imports.length];
		for (int i = 0; i < imports.length; i++) {
			flags[i] = imports[i].isNeverImported();
		}
		return flags;
	}

}

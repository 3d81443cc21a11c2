/*
 * Shows the module run tables of a forecast task run: a list of table names beside a list of
 * forecast runs, with the selected table's rows in a viewer below. Segment changes, explorer
 * selections, list selections and finished task runs only raise one of three dirty flags. A
 * background thread polls the flags every 200 ms and works through them in a cascade: refreshing
 * the forecast list marks the file list dirty, and refreshing the file list marks the result set
 * dirty. The forecast and file lists are rebuilt on the Swing event thread through invokeLater,
 * while the table is read on the polling thread itself. run must come first, because it stores the
 * environment that every later step uses, builds the GUI and starts the thread; dispose stops it.
 */
package nl.ixvodex.fews.gui.plugin.moduleruntabledisplay;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastListBox;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRun;
import nl.ixvodex.fews.gui.plugin.selection.SegmentNodeUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.ModuleConfigQuickScanner;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunTable;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.util.swing.ResultSetViewerPanel;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.dbase.DBaseResultSet;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.io.DBaseFileReader;

/**
 * Acts as an explorer plugin that receives its segment through setSegment and the explorer's task
 * run selection through setFewsExplorerSelection.
 */
public class ModuleRunTableDisplay extends JPanel implements FewsExplorerPlugin, ConfigFileConsumer,
         SegmentSelectionConsumer, TitleProvider, FewsExplorerSelectionConsumer {

	private ForecastListBox forecastListBox = null;
	private final ResultSetViewerPanel resultSetViewerPanel = new ResultSetViewerPanel();
	private SegmentNode segmentNode = SegmentNode.NONE;
	private ConfigFile configFile = ConfigFile.NONE;
	/**
	 * Volatile because the event thread writes it (list listener, updateForecastList) while the
	 * polling thread reads it in updateResultSet.
	 */
	private volatile TaskRunDescriptor selectedTaskRunDescriptor = null;
	/**
	 * Cleared by dispose; the polling loop checks it only after catching an Interruption.
	 */
	private volatile boolean alive = true;
	/**
	 * Dirty flags are consumed with getAndSet(false), so a flag raised again after a poll has read
	 * it is handled on the next round rather than lost.
	 */
	private final AtomicBoolean resultSetViewDirty = new AtomicBoolean(false);
	private final AtomicBoolean fileListDirty = new AtomicBoolean(false);
	/**
	 * Starts true so the first poll loads the forecast list without any outside event.
	 */
	private final AtomicBoolean forecastListDirty = new AtomicBoolean(true);

	private FewsEnvironment environment = null;
	private final DefaultListModel< String> fileNamesModel = new DefaultListModel< String>();
	private JList< String> fileNameList = null;
	/**
	 * Passed with the segment's module instances to the query that picks the forecasts to list.
	 */
	private TaskRunDescriptorSelection explorerForecastSelection = TaskRunDescriptorSelection.NONE;

	@Override
	public void run(final FewsEnvironment environment, final String argument) throws Exception {
		// Stored before configureGui and before the thread starts, because both read it.
		this.environment = environment;

		configureGui(environment);
		configureListeners(environment);

		// One step below normal priority, so the polling loop yields to threads at normal
		// priority.
		segmentDirtyReadModuleRunTablesThread.setPriority(Thread.NORM_PRIORITY - 1);
		segmentDirtyReadModuleRunTablesThread.start();

	}

	private void configureListeners(FewsEnvironment environment) {
		final TaskRunDescriptors taskRunDescriptors = environment.getDataStore().getRuns().getTaskRunDescriptors();
		// Terminated and completed runs are handled alike; both listeners are registered with this
		// panel as owner, the same object later passed to removeListeners in dispose.
		taskRunDescriptors.addTerminatedListener(this, descriptors-> handleTaskRunFinishedEvent(descriptors) );
		taskRunDescriptors.addCompletedListener(this, descriptors-> handleTaskRunFinishedEvent(descriptors) );
	}

	private void configureGui(FewsEnvironment environment) {
		setLayout(new BorderLayout());

		// The viewer's user settings are keyed by this panel's title.
		resultSetViewerPanel.setUserSettingsSubjectPrefix(getTitle());

		// components of the top split pane: file names beside the forecast list
		final JScrollPane fileNameListScrollPane = getFileNameListScrollPane();
		fileNameListScrollPane.setBorder(BorderFactory.createEmptyBorder());
		forecastListBox = new ForecastListBox(environment.getDateFormat(), true, null, null);
		forecastListBox.addRowSelectionListener(forecastListBoxRowSelectionListener);
		forecastListBox.setVisible(true);
		forecastListBox.setBorder(BorderFactory.createEmptyBorder());

		final JSplitPane leftSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, fileNameListScrollPane, forecastListBox);
		leftSplitPane.setDividerLocation(120);

		resultSetViewerPanel.setBorder(BorderFactory.createEmptyBorder());
		final JSplitPane outerSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, leftSplitPane, resultSetViewerPanel);
		outerSplitPane.setDividerLocation(120);
		add(outerSplitPane, BorderLayout.CENTER);

		// Starts with an empty view until a table is read.
		resultSetViewerPanel.setResultSet(null, ExtendedResultSet.NONE, environment.getDateFormat(), System.nanoTime());
	}

	private JScrollPane getFileNameListScrollPane() {
		fileNameList = new JList< String>(fileNamesModel);
		fileNameList.addListSelectionListener(fileListSelectionListener);
		final JScrollPane retval = new JScrollPane(fileNameList);
		// Width -1 with height 90 fixes only the list's height.
		retval.setPreferredSize(new Dimension(-1, 90));
		retval.setMaximumSize(new Dimension(-1, 90));
		retval.revalidate();
		retval.setAutoscrolls(false);
		return retval;
	}

	@Override
	public void setSegment(SegmentNode segmentNode) {
		// Compared by identity, so passing the same node again triggers no refresh.
		if (this.segmentNode == segmentNode)
			return;

		this.segmentNode = segmentNode;
		forecastListDirty.set(true);
	}

	private final Thread segmentDirtyReadModuleRunTablesThread = new Thread(//
			"_ModuleRunTableDisplay." + "resultSetViewDirtyReadModuleRunTablesThread"//
	) {

		@Override
		public void run() {
			while (true) {
				try {
					// Sleeping 200 ms between checks folds several flag changes in one interval
					// into a single refresh.
					Thread.sleep(200);
					if (forecastListDirty.getAndSet(false))
						SwingUtilities.invokeLater(()-> updateForecastList());
					if (fileListDirty.getAndSet(false))
						SwingUtilities.invokeLater(()-> updateFileList());
					// Runs on this thread, not the event thread, so reading table data does not
					// block the GUI.
					if (resultSetViewDirty.getAndSet(false))
						updateResultSet();
				} catch (Interruption e) {
					if (!alive)
						return;
				} catch (InterruptedException e) {
					// A plain InterruptedException is rethrown unchecked, which also ends the
					// thread.
					throw new RuntimeException(e);
				}
			}
		}

	};

	private void updateForecastList() {
		final ForecastTaskRun[] forecastRunItems = getForecastRunItems();
		// A null result (no usable segment) and an empty array both clear the selection.
		if (forecastRunItems != null && forecastRunItems.length > 0) {
			// Defaults to the first listed run; with three runs listed, the first one's descriptor
			// is used until the user picks another row.
			selectedTaskRunDescriptor = forecastRunItems[0].getTaskRunDescriptor();
		} else {
			selectedTaskRunDescriptor = null;
		}
		forecastListBox.setItems(forecastRunItems);
		// Continues the cascade, so the file list is rebuilt for the new run.
		fileListDirty.set(true);
	}

	private void updateResultSet() {

		// This reads -1 when nothing is selected, which becomes 0; after a rebuild with three
		// names and no selection, the first table is shown.
		int selectedFileListIndex = fileNameList.getSelectedIndex();

		if (selectedFileListIndex < 0) {
			selectedFileListIndex = 0;
		}

		// Reads the volatile field once, so the null check and the query below use the same
		// descriptor.
		final TaskRunDescriptor selectedTaskRunDescriptor = this.selectedTaskRunDescriptor;

		if (selectedTaskRunDescriptor == null) {
			resultSetViewerPanel.setResultSet(null, ExtendedResultSet.NONE,
				environment.getDateFormat(), System.nanoTime());
			return;
		}

		final ModuleRunTable[] moduleRunTables = environment.getDataStore().getRuns().getModuleRunTables().getModuleRunTables(selectedTaskRunDescriptor);

		setResultSetViewPanelWithResult(selectedFileListIndex, moduleRunTables);

	}

	private void setResultSetViewPanelWithResult(final int selectedFileListIndex, final ModuleRunTable[] moduleRunTables) {

		try {
			// An index past the end shows an empty view; with two tables and index 2 the else
			// branch runs. A null table entry leaves the view as it was.
			if (moduleRunTables != null && moduleRunTables.length > selectedFileListIndex) {


				final ModuleRunTable moduleRunTable = moduleRunTables[selectedFileListIndex];

				if (moduleRunTable != null) {

					// The table stream is read as a dBase file named with ".dbz", using UTF-8 and
					// GMT; the reader is closed when the block exits, after the MemoryResultSet
					// has been built from it.
					try (final ExtendedResultSet rs = new DBaseResultSet(new DBaseFileReader(moduleRunTable.createInputStream(),
							moduleRunTable.getName() + ".dbz",
							Charset.forName("UTF-8"), TimeZoneUtils.GMT))) {

						// set the result set to display columns
						resultSetViewerPanel.setResultSet(moduleRunTable.getName(),


								new MemoryResultSet(rs, "dbzToResultset"),

								environment.getDateFormat(), System.nanoTime());

					}
				}
			} else {
				resultSetViewerPanel.setResultSet(null, ExtendedResultSet.NONE, environment.getDateFormat(), System.nanoTime());
			}
		} catch (SQLException | IOException | DataStoreException e) {
			// Checked read and store failures show an empty view, so polling continues.
			resultSetViewerPanel.setResultSet(null, ExtendedResultSet.NONE, environment.getDateFormat(), System.nanoTime());
		}

	}

	private final ListSelectionListener fileListSelectionListener = new ListSelectionListener() {
		@Override
		public void valueChanged(final ListSelectionEvent event) {
			// Only the final event of a selection change marks the view dirty.
			if (event.getValueIsAdjusting())
				return;

			resultSetViewDirty.set(true);

		}
	};

	private final ListSelectionListener forecastListBoxRowSelectionListener = new ListSelectionListener() {
		@Override
		public void valueChanged(final ListSelectionEvent event) {
			if (event.getValueIsAdjusting())
				return;
			final ForecastTaskRun[] selectedItems = forecastListBox.getSelectedItems();
			// An empty selection keeps the previous run rather than clearing it.
			if (selectedItems == null || selectedItems.length <= 0)
				return;

			// Only the first selected row counts when several are selected.
			selectedTaskRunDescriptor = selectedItems[0].getTaskRunDescriptor();
			fileListDirty.set(true);
		}
	};


	private void updateFileList() {
		// Falls back to the segment's current task run when no forecast is selected.
		TaskRunDescriptor selectedTaskRunDescriptor = this.selectedTaskRunDescriptor;
		if (selectedTaskRunDescriptor == null)
			selectedTaskRunDescriptor = segmentNode.getCurrentTaskRunDescriptor();
		final ModuleRunTable[] moduleRunTables = environment.getDataStore().getRuns().getModuleRunTables().getModuleRunTables(selectedTaskRunDescriptor);
		updateFileList(moduleRunTables);
	}

	private void updateFileList(final ModuleRunTable[] moduleRunTables) {
		// Clearing and refilling happen under the model's lock as one step.
		synchronized (fileNamesModel) {
			fileNamesModel.clear();
			for (int i = 0; i < moduleRunTables.length; i++) {
				fileNamesModel.addElement(moduleRunTables[i].getName());
			}
		}
		fileNameList.invalidate();
		// Continues the cascade, so the viewer is reloaded for the rebuilt list.
		resultSetViewDirty.set(true);
	}



	private void handleTaskRunFinishedEvent(TaskRunDescriptor[] descriptors) {
		for (final TaskRunDescriptor taskRunDescriptor : descriptors) {
			final ArrayList< SegmentNode> segmentNodesFromTaskRunDescriptor = SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(taskRunDescriptor, environment.getRegionConfig());
			// Any finished run that touches the shown segment marks the forecast list dirty;
			// several matches just set the same flag again.
			if (segmentNodesFromTaskRunDescriptor != null && segmentNodesFromTaskRunDescriptor.contains(segmentNode)) {
				forecastListDirty.set(true);
			}
		}
	}

	@Override
	public void setFewsExplorerSelection(final FewsExplorerSelection selection) {
		explorerForecastSelection = selection.getTaskRunDescriptors();
		forecastListDirty.set(true);
	}

	public ForecastTaskRun[] getForecastRunItems() {
		// There are three cases. A segment with a workflow lists that workflow's forecasts. With
		// no topology, the task runs of the current module run tables are listed. Otherwise the
		// result is null.
		if (segmentNode != SegmentNode.NONE && segmentNode.getWorkflowDescriptor() != WorkflowDescriptor.NONE) {
			final List<ForecastTaskRun> result = new ArrayList<ForecastTaskRun>();
			final ModuleConfigQuickScanner moduleConfigQuickScanner = environment.getDataStore().getConfig().getModuleConfigQuickScanner();
			final Box[] moduleInstanceIds;
			try {
				moduleInstanceIds = moduleConfigQuickScanner.getWorkflowModuleInstanceDescriptors(
					segmentNode.getProperties(), segmentNode.getWorkflowDescriptor(),
					segmentNode.getModuleInstanceDescriptors(), environment.getRegionConfig());
			} catch (DataStoreException e) {
				// A scanner failure is rethrown unchecked and is not caught by the polling code.
				throw new RuntimeException(e);
			}

			final ModuleRunDescriptors moduleRunDescriptors = environment.getDataStore().getRuns().getModuleRunDescriptors();
			// Each run is marked current or not according to the module run descriptors.
			for (Iterator iterator = moduleRunDescriptors.getFSCurrentLocalCurrentAndSelectedForecasts(moduleInstanceIds, explorerForecastSelection).iterator(); iterator.hasNext();) {
				final TaskRunDescriptor trd = (TaskRunDescriptor) iterator.next();
				final ForecastTaskRun forecastRunItem = new ForecastTaskRun(trd, trd.getTaskDescriptor().getTaskProperties(), segmentNode.getWorkflowDescriptor(), environment.getDateFormat(), environment);
				forecastRunItem.setCurrent(moduleRunDescriptors.isForecastCurrent(trd));
				result.add(forecastRunItem);
			}
			return ForecastTaskRun.clasz.newArrayFrom(result);
		} else if (environment.getRegionConfig().getTopology() == Topology.NONE) {
			// no topology; show the task runs of the current module run tables
			final ModuleRunTable[] currentModuleRunTables = environment.getDataStore().getRuns().getModuleRunTables().getCurrentModuleRunTables();
			// The set collapses tables of the same run, so four current tables from two runs give
			// two items; the set does not keep their order.
			final Set<TaskRunDescriptor> trds = new HashSet<TaskRunDescriptor>();
			for (ModuleRunTable currentModuleRunTable : currentModuleRunTables)
				trds.add(currentModuleRunTable.getTaskRunDescriptor());

			final List<ForecastTaskRun> result = new ArrayList<ForecastTaskRun>();
			for (final TaskRunDescriptor trd : trds) {
				final ForecastTaskRun forecastRunItem = new ForecastTaskRun(trd, trd.getTaskDescriptor().getTaskProperties(), segmentNode.getWorkflowDescriptor(), environment.getDateFormat(), environment);
				// Every item in the no-topology case is marked current, since it comes from a
				// current table.
				forecastRunItem.setCurrent(true);
				result.add(forecastRunItem);
			}
			return ForecastTaskRun.clasz.newArrayFrom(result);
		}
		return null;
	}

	@Override
	public void dispose() {
		// Cleared before the thread is stopped, so an Interruption reaching the polling loop makes
		// it return instead of looping again.
		alive = false;
		fileNameList.removeListSelectionListener(fileListSelectionListener);
		forecastListBox.removeRowSelectionListener(forecastListBoxRowSelectionListener);
		environment.getDataStore().removeListeners(this);

		ThreadUtils.stop(segmentDirtyReadModuleRunTablesThread);
	}

	@Override
	public String getTitle() {
		return "Module run tables";
	}

	@Override
	public void setConfigFile(ConfigFile configFile) {
		this.configFile = configFile;
	}

	@Override
	public void toFront() {
		// Coming to front only makes the panel visible.
		setVisible(true);
	}

	@Override
	public boolean isAlive() {
		// Reports false once dispose has run.
		return alive;
	}

}

/*
 * Explorer plugin panel that lists the runs for the selected segment's workflow, with one row per
 * modifier and location. Event-thread callers (the segment and selection setters and the
 * data-store listeners) set runInfosDirty and interrupt loadThread. loadThread then rebuilds
 * runInfos off the event thread and sets panelDirty. A 100 ms Swing timer pushes the new array
 * into the model whenever panelDirty is set, and clears the wait cursor once no load is pending.
 * run must come first, since it creates the model, table, timer and thread. dispose stops them.
 */
package nl.ixvodex.fews.gui.plugin.runinfo;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersDataHandler;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.ModuleConfigQuickScanner;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.swing.MouseClickedAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class RunInfoPanel extends JPanel implements FewsExplorerPlugin, SegmentSelectionConsumer, FewsExplorerSelectionConsumer, ConfigFileConsumer, TimeZoneConsumer
{
	private static final Logger log = LogManager.getLogger();
	/**
	 * Gives each distinct summary text an index, so equal summaries share a number. It is cleared
	 * at the start of each load, so numbering restarts at 1.
	 */
	private final UniqueList<String> modifierSummaryNumberGenerator = Clasz.strings.newUniqueList();

	private volatile boolean alive = true;
	private SegmentNode segmentNode = SegmentNode.NONE;
	private FewsEnvironment environment = null;
	private RunInfoModel model = null;
	private JTable table = null;

	/**
	 * Volatile because the load thread writes it and the timer reads it on the event thread. It is
	 * always replaced with a new array and never changed in place.
	 */
	private volatile RunInfo[] runInfos = RunInfo.clasz.emptyArray();
	/**
	 * Starts true, so the first pass of the load thread loads once the panel is shown.
	 */
	private final AtomicBoolean runInfosDirty = new AtomicBoolean(true);
	private final AtomicBoolean panelDirty = new AtomicBoolean(true);

	private Timer refreshGuiTimer = null;
	private TaskRunDescriptorSelection explorerForecastSelection = TaskRunDescriptorSelection.NONE;

	private void refreshGuiTimerActionListener(ActionEvent e)
	{
		if(!isShowing()) return;
		// getAndSet consumes the flag, so each new array is pushed once. A load that finishes
		// after this point sets the flag again, and the next tick picks it up.
		if(panelDirty.getAndSet(false))
		{
			model.setRunInfos(runInfos);
			table.updateUI();
		}
		if(!runInfosDirty.get()) setCursor(null);
	}

	private final Thread loadThread = ThreadUtils.newThread(this::loadRunnable, "_RunInfoPanel.loadRunInfos");
	private void loadRunnable()
	{
		// Wait for store to refresh
		Runs runs = environment.getDataStore().getRuns();
		// Blocks until the runs store has finished its first refresh. An interruption retries the
		// wait unless the panel was disposed.
		while(!runs.isInitialRefreshFinished())
		{
			try { runs.waitForInitialRefresh(); }
			catch(Interruption interruption) { if(!alive) return; }
		}

		while(alive)
		{
			try
			{
				while(!isShowing() || environment.isRepairAndDefragRunning()) ThreadUtils.sleep(150L);
				// The flag is cleared before loading, so a change that arrives during the load
				// sets it again and causes another pass.
				if(runInfosDirty.getAndSet(false)) loadRunInfos();
				// Change notifications interrupt this sleep. The Interruption handler then loops
				// back to the flag check, so a reload starts at once.
				ThreadUtils.sleep();
			}
			catch(Interruption e)
			{
				if(!alive) return;
			}
			catch(Exception e)
			{
				// Any other failure is logged and ends the thread, after which the table no longer
				// refreshes.
				log.error(e);
				return;
			}
		}
	}

	private void dataStoreTaskRunsChangeListener(TaskRunDescriptors taskRunDescriptors)
	{
		// All three data-store listeners only mark the data dirty and wake the load thread. The
		// actual loading stays off the notifying thread.
		runInfosDirty.set(true);
		ThreadUtils.interrupt(loadThread);
	}

	private void dataStoreModuleRunsChangeListener(ModuleRunDescriptor[] moduleRuns)
	{
		runInfosDirty.set(true);
		ThreadUtils.interrupt(loadThread);
	}

	private void taskRunDescriptorListener(TaskRunDescriptor[] taskRunDescriptors)
	{
		runInfosDirty.set(true);
		ThreadUtils.interrupt(loadThread);
	}

	private void tableMouseClickedListener(MouseEvent mouseEvent)
	{
		// Only double clicks count. rowAtPoint gives -1 for a click below the last row.
		if(mouseEvent.getClickCount() != 2) return;
		Point point = mouseEvent.getPoint();
		int row = table.rowAtPoint(point);
		if(row == -1) return;
		// The view row is converted because sorting reorders rows. Placeholder rows carry
		// ModifierDescriptor.NONE and are ignored.
		ModifierDescriptor modifierDescriptor = model.getRunInfo(table.convertRowIndexToModel(row)).getModifierDescriptor();
		if(modifierDescriptor == ModifierDescriptor.NONE) return;
		FewsInstance.getLauncher().updateModifierConsumers(modifierDescriptor);
	}

	public void run(final FewsEnvironment environment, final String persistentId)
	{
		this.environment = environment;
		setSize(500, 500);

		model = new RunInfoModel(environment.getDateFormat());
		table = new JTable(model);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(true);
		// With auto-resize off, the widths from Column are kept and the scroll pane scrolls
		// horizontally instead.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
		table.addMouseListener(new MouseClickedAdapter(this::tableMouseClickedListener));
		table.setAutoCreateRowSorter(true);
		DataTipManager.get().register(table);

		// Column i here is the enum's i-th column, which holds because the columns are still in
		// creation order.
		for(int i = 0; i < RunInfoModel.Column.ALL.length; i++)
		{
			table.getColumnModel().getColumn(i).setPreferredWidth(RunInfoModel.Column.ALL[i].getWidth());
		}

		RunInfoCellRenderer runInfoCellRenderer = new RunInfoCellRenderer(model);
		// The model reports no column classes of its own, so registering for Object covers every
		// column.
		table.setDefaultRenderer(Object.class, runInfoCellRenderer);

		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setAutoscrolls(false);
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);

		Runs runs = environment.getDataStore().getRuns();
		// Each listener is registered with this panel as its key, the same key dispose passes to
		// removeListeners.
		runs.getTaskRunDescriptors().addChangeListener(this, this::dataStoreTaskRunsChangeListener);
		runs.getModuleRunDescriptors().addCurrentsChangeListener(this, this::dataStoreModuleRunsChangeListener);
		runs.getTaskRunDescriptors().addCompletedListener(this, this::taskRunDescriptorListener);

		refreshGuiTimer = new Timer(100, this::refreshGuiTimerActionListener);
		refreshGuiTimer.start();

		// Started last, so environment and model are already set when the thread first reads them.
		loadThread.start();
	}

	public boolean isAlive() { return alive; }

	public void toFront() { setVisible(true); }

	public void dispose()
	{
		// alive is cleared first, so the interruptions caused by stopping make the thread's loops
		// return instead of retrying.
		alive = false;
		if(refreshGuiTimer != null) refreshGuiTimer.stop();
		if(environment != null) environment.getDataStore().removeListeners(this);
		ThreadUtils.stop(new Thread[]{loadThread});
	}

	/**
	 * Set the {@link nl.ixvodex.fews.system.data.config.region.SegmentNode}.
	 * <br>
	 * Marks the run infos dirty so the load thread determines the {@link nl.ixvodex.fews.system.data.runs.TaskRunDescriptor}s for the given configuration and selection.
	 * <p/>
	 * See {@link nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer#setSegment(nl.ixvodex.fews.system.data.config.region.SegmentNode)}
	 *
	 * @param segmentNode the selected segment node
	 */
	public void setSegment(SegmentNode segmentNode)
	{
		// An identity test: selecting the same node again does nothing. The wait cursor stays
		// until the timer sees no pending load.
		if(this.segmentNode == segmentNode) return;
		this.segmentNode = segmentNode;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		runInfosDirty.set(true);
		ThreadUtils.interrupt(loadThread);
	}

	private void loadRunInfos() throws DataStoreException
	{
		Config config = environment.getDataStore().getConfig();
		// Without a workflow on the node, the table is emptied.
		if(segmentNode == SegmentNode.NONE || segmentNode.getWorkflowDescriptor() == null || segmentNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE)
		{
			runInfos = RunInfo.clasz.emptyArray();
			panelDirty.set(true);
			return;
		}

		ModuleConfigQuickScanner moduleConfigQuickScanner = config.getModuleConfigQuickScanner();
		Box[] boxes = moduleConfigQuickScanner.getWorkflowModuleInstanceDescriptors(segmentNode.getProperties(), segmentNode.getWorkflowDescriptor(), segmentNode.getModuleInstanceDescriptors(), environment.getRegionConfig());

		Period period = Period.create(environment.getSystemTime());
		Locations locations = moduleConfigQuickScanner.getLocations(segmentNode.getProperties(), segmentNode.getWorkflowDescriptor(), segmentNode.getModuleInstanceDescriptors(), environment.getRegionConfig(), null, period);
		// The runs for the workflow's module instances are combined with the forecasts picked in
		// the explorer.
		TaskRunDescriptorSelection selection = environment.getDataStore().getRuns().getModuleInstanceRunDescriptors().getFSCurrentLocalCurrentAndSelectedForecasts(boxes, explorerForecastSelection);

		modifierSummaryNumberGenerator.clear();
		// the modifiers of the series the node's workflow may modify, as the modifiers display lists them
		Modifier[] modifiers = ModifiersDataHandler.getTimeSeriesModifiers(environment.getDataStore(), segmentNode.getWorkflowDescriptor());

		WorkflowDescriptors workflowDescriptors = environment.getRegionConfig().getWorkflowDescriptors();
		List<RunInfo> runInfoList = new ArrayList<RunInfo>();
		Set<CompoundKey> runKeys = new HashSet<CompoundKey>();
		for(Iterator i = selection.iterator(); i.hasNext();)
		{
			TaskRunDescriptor taskRunDescriptor = (TaskRunDescriptor)i.next();
			boolean current = environment.getDataStore().getRuns().getModuleInstanceRunDescriptors().isForecastCurrent(taskRunDescriptor);
			WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
			// Runs whose workflow is not in the region config, or that have no archive metadata,
			// give no rows at all.
			if(workflowDescriptor == null) continue;

			ArchiveMetaData archiveMetaData = taskRunDescriptor.getArchiveMetaData();
			if(archiveMetaData == ArchiveMetaData.NONE) continue;

			ModifierDescriptor[] modifierDescriptors = archiveMetaData.getModifierDescriptors(environment.getDataStore().getRuns());
			DataStore dataStore = environment.getDataStore();
			RegionLocations allLocations = environment.getRegionConfig().getLocations();
			int rowsBefore = runInfoList.size();
			for(ModifierDescriptor modifierDescriptor : modifierDescriptors)
			{
				// Locations come from the modifier's time series (this data store keeps no attribute modifiers).
				HashSet<String> set = new HashSet<String>();
				for(TimeSeriesGroup group : dataStore.getRuns().getTimeSeriesBlobs().getModifierTimeSeriesGroups(modifierDescriptor)) set.add(group.getLocationId());

				Locations modifierLocations = allLocations.getByPersistentIds(set);
				// A modifier's locations are the location ids of its time series, narrowed to the
				// locations the workflow covers.
				modifierLocations = modifierLocations.retainAll(locations);

				Modifier modifier = Modifier.getModifier(modifiers, modifierDescriptor);
				// Modifiers that the modifiers-display list does not contain are skipped.
				if(modifier == null) continue;

				int size = modifierLocations.size();
				for(int locationIndex = 0; locationIndex < size; locationIndex++)
				{
					Location location1 = modifierLocations.get(locationIndex);
					// The modifier and location key keeps each pair once, and the first run
					// iterated wins. For example, if modifier M touches locations A and B in runs
					// R1 and R2, R1 gets rows for A and B. R2 then adds nothing for M and falls
					// through to the placeholder row.
					CompoundKey runKey = new CompoundKey(modifierDescriptor, location1);
					if(!runKeys.contains(runKey))
					{
						runKeys.add(runKey);
						runInfoList.add(new RunInfo(current, taskRunDescriptor, workflowDescriptor, location1, modifierDescriptor, getSummary(modifier)));
					}
				}
			} // End modifier loop

			// A run that added no modifier rows still gets one placeholder row, so every kept run
			// appears in the table.
			if(runInfoList.size() > rowsBefore) continue;

			runInfoList.add(new RunInfo(current, taskRunDescriptor, workflowDescriptor, Location.NONE, ModifierDescriptor.NONE, ""));
		} // End active run loop

		// The array is published before panelDirty is set, so a timer tick that sees the flag also
		// sees the new array.
		runInfos = RunInfo.clasz.newArrayFrom(runInfoList);
		panelDirty.set(true);
	}

	private String getSummary(Modifier modifier)
	{
		if(modifier == null) return "?";
		String summary = modifier.getSummary();
		if(summary == null) return "null";
		// The number is the 1-based intern index. The first distinct summary becomes "1:text", and
		// a later identical summary reuses "1:".
		int number = modifierSummaryNumberGenerator.internIndexOf(summary) + 1;
		if(summary.startsWith("<html>"))
		{
			// The "<html>" prefix is kept at the very front so Swing still renders the cell as
			// HTML, for example "<html>2:<b>x</b>".
			return "<html>" + number + ":" + summary.substring("<html>".length());
		}
		else
		{
			return number + ":" + summary;
		}
	}

	public void setConfigFile(ConfigFile configFile) { /* ignore */ }

	public void setFewsExplorerSelection(FewsExplorerSelection explorerSelection)
	{
		// The explorer's selected runs replace the previous forecast selection, and a reload
		// follows.
		explorerForecastSelection = TaskRunDescriptorSelection.asSelection(explorerSelection.getTaskRunDescriptors().toArray());
		runInfosDirty.set(true);
		ThreadUtils.interrupt(loadThread);
	}

	public void setTimeZone(TimeZone timeZone)
	{
		// Repainting makes the table call getValueAt again, which formats dates afresh with the
		// model's DateFormat.
		repaint();
	}
}

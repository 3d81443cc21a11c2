/*
 * Shows a table of forecast task runs for the selected segment, with one row for each modifier and
 * location pair each run used. Selection changes and data-store listeners only set runInfosDirty
 * and interrupt loadThread. That background thread rebuilds runInfos in loadRunInfos and raises
 * panelDirty. A 100 ms Swing timer then copies the array into the table model on the event thread.
 * run must be called before anything loads, and dispose undoes its timer, listeners and thread.
 */
package nl.ixvodex.fews.gui.plugin.runinfo;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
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
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner.ModifiersNodeLoader;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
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
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class RunInfoPanel extends JPanel implements FewsExplorerPlugin,
        SegmentSelectionConsumer,
        FewsExplorerSelectionConsumer,
        ConfigFileConsumer,
        TimeZoneConsumer
{
    private static final Logger log = LogManager.getLogger();
    /**
     * Cleared at the start of every load and used by getSummary, so the numeric prefixes on
     * summaries restart with each rebuild.
     */
    private final UniqueList<String> modifierSummaryNumberGenerator = new UniqueList<String>();
    private ModifiersNodeLoader modifiersNodeLoader = null;

    /**
     * Read by the load thread after each Interruption to tell a shutdown from an ordinary wake-up
     * request.
     */
    private volatile boolean alive = true;
    private SegmentNode segmentNode = SegmentNode.NONE;
    private FewsEnvironment environment = null;

    private RunInfoModel model = null;
    private JTable table = null;
    /**
     * Written by the load thread and read by the timer on the event thread; each load assigns a
     * newly built array rather than changing the old one.
     */
    private volatile RunInfo[] runInfos = RunInfo.clasz.emptyArray();
    /**
     * Starts true so the first pass of the load loop builds the table without waiting for a change
     * event.
     */
    private final AtomicBoolean runInfosDirty = new AtomicBoolean(true);
    /**
     * Starts true so the first timer tick pushes the (empty) array into the model.
     */
    private final AtomicBoolean panelDirty = new AtomicBoolean(true);
    private Timer refreshGuiTimer = null;
    private TaskRunDescriptorSelection explorerForecastSelection = TaskRunDescriptorSelection.NONE;

    /**
     * Created with the panel but started only at the end of run, after environment and
     * modifiersNodeLoader are set.
     */
    private final Thread loadThread = new Thread(this::loadRunnable, "_RunInfoPanel.loadRunInfos");

    private void loadRunnable()
    {
        // Wait for runs refresh to finish
        Runs runs = environment.getDataStore().getRuns();
        // Loops because waitForInitialRefresh can end with an Interruption from a change listener;
        // while the panel is alive it just waits again.
        while (!runs.isInitialRefreshFinished())
        {
            try
            {
                runs.waitForInitialRefresh();
            }
            catch (Interruption e)
            {
                if (!alive)
                    return;
            }
        }
        // Interrupts from the listeners break a sleep through Interruption; while alive the loop
        // restarts and checks the dirty flag. Any other exception is logged and ends the thread
        // for good, so later changes are no longer loaded.
        while (true)
            try
            {
                // Polls every 150 ms while the panel is hidden or a repair/defrag runs; a pending
                // reload stays flagged until then.
                while (!isShowing() || environment.isRepairAndDefragRunning())
                    ThreadUtils.sleep(150);

                // The flag is cleared before loading, so a change that arrives during the load
                // sets it again and causes one more load.
                if (runInfosDirty.getAndSet(false))
                    loadRunInfos();

                ThreadUtils.sleep();
            }
            catch (Interruption e)
            {
                if (!alive)
                    return;
            }
            catch (Exception e)
            {
                log.error(e.getMessage(), e);
                return;
            }
    }

    /**
     * Runs on the event thread, so the model and table are touched only here and never by the load
     * thread.
     */
    private void refreshGuiTimerActionListener(ActionEvent e)
    {
        if (!isShowing())
            return;

        if (panelDirty.getAndSet(false))
        {
            model.setRunInfos(runInfos);
            table.updateUI();
        }

        // Resets the wait cursor from setSegment once no reload is flagged; the flag is cleared
        // when a load starts, not when it ends.
        if (!runInfosDirty.get())
            setCursor(null);
    }

    /**
     * All three data-store listeners react the same way: they flag a reload and wake the load
     * thread.
     */
    private void dataStoreTaskRunsChangeListener(TaskRunDescriptors newTaskRunDescriptors)
    {
        runInfosDirty.set(true);
        loadThread.interrupt();
    }

    private void dataStoreModuleRunsChangeListener(ModuleRunDescriptor[] newModuleRunDescriptors)
    {
        runInfosDirty.set(true);
        loadThread.interrupt();
    }

    private void taskRunDescriptorListener(TaskRunDescriptor[] newTaskRunDescriptors)
    {
        runInfosDirty.set(true);
        loadThread.interrupt();
    }

    private void tableMouseClickedListener(MouseEvent e)
    {
        // Only double clicks act; rowAtPoint gives -1 below the last row.
        if (e.getClickCount() != 2)
            return;
        Point point = e.getPoint();
        int rowIndex = table.rowAtPoint(point);
        if (rowIndex == -1)
            return;
        // The table has an automatic row sorter, so the view index must be mapped back to the
        // model index before looking up the row.
        rowIndex = table.convertRowIndexToModel(rowIndex);

        RunInfo runInfo = model.getRunInfo(rowIndex);
        ModifierDescriptor modifierDescriptor = runInfo.getModifierDescriptor();
        // Placeholder rows for runs without modifiers carry ModifierDescriptor.NONE and are
        // ignored.
        if (modifierDescriptor == ModifierDescriptor.NONE)
            return;

        FewsInstance.getLauncher().updateModifierConsumers(modifierDescriptor);
    }

    @Override
    public void run(FewsEnvironment environment, String title) throws Exception
    {
        this.environment = environment;
        setSize(500,500);

        model = new RunInfoModel(environment.getDateFormat());
        table = new JTable(model);
        JTableUtils.initRowHeight(table);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        table.addMouseListener(new MouseClickedAdapter(e-> tableMouseClickedListener((MouseEvent) e)));
        table.setAutoCreateRowSorter(true);
        DataTipManager.get().register(table);

        // Assumes the table's columns appear in the same order as RunInfoModel.Column.ALL.
        for (int i = 0; i < RunInfoModel.Column.ALL.length; i++)
            table.getColumnModel().getColumn(i).setPreferredWidth(RunInfoModel.Column.ALL[i].getWidth());

        RunInfoCellRenderer runInfoCellRenderer = new RunInfoCellRenderer(model);
        table.setDefaultRenderer(Object.class, runInfoCellRenderer);

        JScrollPane scrollpane = new JScrollPane(table);
        scrollpane.setAutoscrolls(false);
        setLayout(new BorderLayout());
        add(scrollpane, BorderLayout.CENTER);

        modifiersNodeLoader = new ModifiersNodeLoader(environment);

        Runs runs = environment.getDataStore().getRuns();

        // Listeners are registered with this panel as owner, which lets dispose remove them all
        // with one removeListeners(this) call.
        runs.getTaskRunDescriptors().addChangeListener(this, descriptors -> dataStoreTaskRunsChangeListener((TaskRunDescriptors) descriptors));
        runs.getModuleRunDescriptors().addCurrentsChangeListener(this, descriptors -> dataStoreModuleRunsChangeListener((ModuleRunDescriptor[]) descriptors));

        runs.getTaskRunDescriptors().addCompletedListener(this,
                completedTaskRunDescriptors -> taskRunDescriptorListener((TaskRunDescriptor[]) completedTaskRunDescriptors));

        refreshGuiTimer = new Timer(100, this::refreshGuiTimerActionListener);
        refreshGuiTimer.start();

        // One step below normal priority, so loading yields to the event thread and other
        // normal-priority work.
        loadThread.setPriority(Thread.NORM_PRIORITY - 1);
        loadThread.start();
    }

    @Override
    public boolean isAlive()
    {
        return alive;
    }

    @Override
    public void toFront()
    {
        setVisible(true);
    }

    @Override
    public void dispose()
    {
        // alive is cleared before the thread is stopped, so an Interruption reaching the load
        // thread makes it return instead of looping.
        alive = false;
        if (refreshGuiTimer != null)
            refreshGuiTimer.stop();
        if (environment != null)
            environment.getDataStore().removeListeners(this);
        ThreadUtils.stop(loadThread);
    }

    @Override
    public void setSegment(SegmentNode segmentNode)
    {
        // Compared by identity; setting the same node again triggers no reload and no wait cursor.
        if (this.segmentNode == segmentNode)
            return;
        this.segmentNode = segmentNode;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        runInfosDirty.set(true);
        loadThread.interrupt();
    }

    /**
     * Runs only on loadThread. Segments without a workflow yield an empty table. Otherwise it
     * collects the workflow's module instances and the segment's locations at the current system
     * time. It then takes the current forecasts plus the explorer's selection and the modifiers
     * for the segment. Each of these runs becomes one row per new modifier/location pair, or one
     * placeholder row.
     */
    private void loadRunInfos() throws DataStoreException {
        Config config = environment.getDataStore().getConfig();
        if (segmentNode == SegmentNode.NONE
                || segmentNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE)
        {
            runInfos = RunInfo.clasz.emptyArray();
            panelDirty.set(true);
            return;
        }
        ModuleConfigQuickScanner moduleConfigQuickScanner = config.getModuleConfigQuickScanner();

        Box[] workflowModuleInstanceDescriptors =
                moduleConfigQuickScanner.getWorkflowModuleInstanceDescriptors(
                        segmentNode.getProperties(),
                        segmentNode.getWorkflowDescriptor(),
                        segmentNode.getModuleInstanceDescriptors(),
                        environment.getRegionConfig());

        // Period consisting of the current system time only
        Period forecastDatePeriod = Period.create(environment.getSystemTime());

        Locations locations = moduleConfigQuickScanner.getLocations(
                segmentNode.getProperties(),
                segmentNode.getWorkflowDescriptor(),
                segmentNode.getModuleInstanceDescriptors(),
                environment.getRegionConfig(),
                null, forecastDatePeriod);

        // Get the current forecasts and the forecasts selected in the explorer.
        TaskRunDescriptorSelection filtered = environment.getDataStore().getRuns().getModuleRunDescriptors().getFSCurrentLocalCurrentAndSelectedForecasts(
                workflowModuleInstanceDescriptors, explorerForecastSelection);

        // Restarts summary numbering for this load, so equal summaries share a number only within
        // one rebuild.
        modifierSummaryNumberGenerator.clear();
        modifiersNodeLoader.load(segmentNode);

        Modifier[] modifiers = ModifiersUtil.retrieveModifiersForTopologyNode(segmentNode,
                environment.getDataStore(),
                environment.getRegionConfig(),
                modifiersNodeLoader.getModifiableModuleParameterFiles(),
                modifiersNodeLoader.getModifiableTimeSeriesSets(),
                modifiersNodeLoader.getModifiableLocations(),
                true, ModifierDescriptor.NONE,
                environment.isDisplayUnitsUsed(),
                modifiersNodeLoader.getTemplateLocations(),
                environment.getSystemTime(),
                environment.getDateFormat());

        WorkflowDescriptors workflowDescriptors = environment.getRegionConfig().getWorkflowDescriptors();
        List<RunInfo> runInfoList = new ArrayList<RunInfo>();
        Set<CompoundKey> modifierDescriptorLocationIdSet = new HashSet<CompoundKey>();
        TimeSeriesKeys  timeSeriesKeys                   = new TimeSeriesKeys();

        for (TaskRunDescriptor taskRunDescriptor : filtered)
        {
            boolean isForecastCurrent = environment.getDataStore().getRuns().getModuleRunDescriptors().isForecastCurrent(taskRunDescriptor);

            WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
            if (workflowDescriptor == null)
                continue;

            ArchiveMetaData archiveMetaData = taskRunDescriptor.getArchiveMetaData();
            if (archiveMetaData == ArchiveMetaData.NONE)
                continue;

            ModifierDescriptor[] modifierDescriptors = archiveMetaData.getModifierDescriptors();
            DataStore dataStore = environment.getDataStore();
            RegionLocations regionLocations = environment.getRegionConfig().getLocations();
            // Remembered so that, after the modifier loop, the code can tell whether this task run
            // produced any row.
            int runInfoCountBefore = runInfoList.size();
            for (ModifierDescriptor modifierDescriptor : modifierDescriptors)
            {
                // One TimeSeriesKeys object is reused for every modifier, so it must be emptied
                // before each search.
                timeSeriesKeys.clear();
                dataStore.getRuns().getTimeSeriesBlobs().findModifierTimeSeriesKeys(modifierDescriptor, timeSeriesKeys);

                Set<String> timeSeriesLocationIds= new HashSet<>(Arrays.asList(timeSeriesKeys.toLocationIds()));
                // Adds locations touched by attribute modifiers to those found through time-series
                // keys, giving one combined id set.
                dataStore.getRuns().getAttributeModifiers().findModifierLocationIds(modifierDescriptor, timeSeriesLocationIds);

                // Keeps only locations that belong to the segment's workflow, so modifiers acting
                // elsewhere add no rows here.
                Locations locationsFound = regionLocations.getByPersistentIds(timeSeriesLocationIds).retainAll(locations);
                Modifier modifier = Modifier.getModifier(modifiers, modifierDescriptor);

                // A descriptor whose modifier is not among those retrieved for this segment adds
                // no rows.
                if (modifier == null)
                    continue;

                for (int i = 0, m = locationsFound.size(); i < m; i++)
                {
                    Location location = locationsFound.get(i);
                    CompoundKey modifierDescriptorLocationId = new CompoundKey(modifierDescriptor, location);

                    // Deduplicates across all task runs of this load. If runs R1 then R2 both used
                    // modifier M at location L, only R1 gets a row; R2 falls back to a placeholder
                    // if it has no other pairs.
                    if (modifierDescriptorLocationIdSet.contains(modifierDescriptorLocationId))
                        continue;
                    modifierDescriptorLocationIdSet.add(modifierDescriptorLocationId);

                    runInfoList.add(
                            new RunInfo(
                                    isForecastCurrent,
                                    taskRunDescriptor,
                                    workflowDescriptor,
                                    location,
                                    modifierDescriptor,
                                    getSummary(modifier)));
                }
            }

            // A run that added at least one modifier row needs no placeholder.
            if (runInfoList.size() > runInfoCountBefore)
                continue;

            // No modifier and location id's found.
            runInfoList.add(
                    new RunInfo(
                            isForecastCurrent,
                            taskRunDescriptor,
                            workflowDescriptor,
                            Location.NONE,
                            ModifierDescriptor.NONE,
                            ""));
        }

        // Replaces the whole array at once, so the timer thread sees either the old or the new
        // result, never a partial list.
        runInfos = RunInfo.clasz.newArrayFrom(runInfoList);
        panelDirty.set(true);
    }

    /**
     * Prefixes the summary with its index in modifierSummaryNumberGenerator plus one. If the index
     * is 0, "x" becomes "1:x", and "<html><b>x</b>" becomes "<html>1:<b>x</b>". A null modifier
     * gives "?", and a null summary gives "null".
     */
    private String getSummary(Modifier modifier)
    {
        if (modifier == null)
            return "?";
        final String summaryOrg = modifier.getSummary();
        if (summaryOrg == null)
            return "null";
        final int index = modifierSummaryNumberGenerator.internIndexOf(summaryOrg);
        // The number is placed after the tag, because Swing renders a cell as HTML only when the
        // text begins with "<html>".
        if (summaryOrg.startsWith("<html>"))
            return ("<html>" + (index + 1) + ":" + summaryOrg.substring("<html>".length()));
        return ((index + 1) + ":" + summaryOrg);
    }

    @Override
    public void setConfigFile(ConfigFile configFile) { }

    @Override
    public void setFewsExplorerSelection(FewsExplorerSelection fewsExplorerSelection)
    {
        // Stored for the next loadRunInfos, which passes it to
        // getFSCurrentLocalCurrentAndSelectedForecasts to add the explorer's forecasts to the
        // current ones.
        this.explorerForecastSelection = fewsExplorerSelection.getTaskRunDescriptors();
        runInfosDirty.set(true);
        loadThread.interrupt();
    }

    @Override
    public void setTimeZone(TimeZone timeZone)
    {
        // Only repaints; the time zone is not stored here and no reload is flagged.
        repaint();
    }
}

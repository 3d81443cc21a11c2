package nl.ixvodex.fews.gui.plugin.timeseriestabledisplay;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRun;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRuns;
import nl.ixvodex.fews.gui.plugin.thresholdoverview.ThresholdOverviewEnvironment;
import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ObjectArrayUtils;

/**
 * Lists the locally available visible forecast runs, newest dispatch time first, and passes the
 * selected run's descriptor to the dialog environment. A 300 ms Swing timer reloads the list when
 * it is marked dirty or the TaskRunCompletions table has changed.
 */
public class ForecastSelectionPanel extends JPanel {
	private final JScrollPane scrollPane = new JScrollPane();
    private final ExtendedDataSource dataSource;
    private JList forecastList = new JList();
	/**
	 * Volatile because the data store change listeners set it, and they may run on another thread
	 * than the Swing timer that reads and clears it.
	 */
	private volatile boolean guiDirty = false;
    private Timer refreshTimer = null;
    private final FewsEnvironment fewsEnvironment;
    private final ThresholdOverviewEnvironment dialogEnvironment;
    private final DataStore dataStore;
    private final WorkflowDescriptors workflowDescriptors;
    private final SimpleDateFormat dateFormat;
    private Set<String> forecastFilter = null;
    private ForecastTaskRun[] forecastTaskRunsArray = null;
    /**
     * Starts at Long.MIN_VALUE so the first table modification time read is always newer.
     */
    private long lastModificationTimeTaskRunCompletions = Long.MIN_VALUE;
    private final ChangeListener dataStoreChangeListener = () -> guiDirty = true;

	public ForecastSelectionPanel(FewsEnvironment fewsEnvironment, ThresholdOverviewEnvironment dialogEnvironment) {
		if(fewsEnvironment == null) throw new IllegalArgumentException("Argument 'fewsEnvironment' is null.");
		if(dialogEnvironment == null) throw new IllegalArgumentException("Argument 'dialogEnvironment' is null.");
		this.fewsEnvironment = fewsEnvironment;
		this.dialogEnvironment = dialogEnvironment;
        this.dataStore = this.fewsEnvironment.getDataStore();
        this.dataSource = dataStore.getSqlDataSource();
        this.dateFormat = (SimpleDateFormat) this.fewsEnvironment.getDateFormat();
		this.workflowDescriptors = this.fewsEnvironment.getRegionConfig().getWorkflowDescriptors();
		init();
	}

	private void init() {
		setLayout(new BorderLayout(1, 5));
		setPreferredSize(new Dimension(120, 120));
		final JLabel label = new JLabel("Forecast selection");
		add(label, BorderLayout.NORTH);

		forecastList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		scrollPane.getViewport().add(forecastList);
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Returns early while hidden, when the modification time can't be read, when nothing changed,
	 * or during repair and defrag. In all of these cases guiDirty and the stored time stay as they
	 * are, so the next tick retries.
	 */
	private void refreshTimerListener(final ActionEvent actionEvent) {
		if(!isShowing()) return;
		long tableModificationTime;
		try {
			// A data store of the older SQL layer has no table modification times: the listeners mark changes.
			tableModificationTime = dataSource == null ? lastModificationTimeTaskRunCompletions : dataSource.getLocal().getTableModificationTime("TaskRunCompletions");
		} catch (SQLException e) {
			return;
		}
		if (!guiDirty && tableModificationTime <= lastModificationTimeTaskRunCompletions)
			return;
		if (fewsEnvironment.isRepairAndDefragRunning())
			return;

		lastModificationTimeTaskRunCompletions = tableModificationTime;
		guiDirty = false;
		loadTaskRuns(forecastFilter);
	}

	public void dispose() {
		if(refreshTimer != null) refreshTimer.stop();
		// Removes the two listeners registered in initialize.
		dataStore.getRuns().getTaskRunDescriptors().removeChangeListener(dataStoreChangeListener);
		dataStore.getRuns().getModuleInstanceRunDescriptors().removeCurrentsChangeListener(dataStoreChangeListener);
	}

	/**
	 * An empty filter shows all runs; a non-empty filter keeps only runs whose workflow id is in
	 * the set.
	 */
	public void initialize(final Set<String> forecastFilter) {
		if(forecastFilter == null) throw new IllegalArgumentException("Argument 'forecastFilter' is null.");
		this.forecastFilter = forecastFilter;
		loadTaskRuns(this.forecastFilter);
		// Pushes the initial selection (the first run, or NONE when the list is empty) to the
		// dialog environment.
		changeListSelection(forecastList);
		refreshTimer = new Timer(300, this::refreshTimerListener);

		TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
		taskRunDescriptors.addChangeListener(dataStoreChangeListener);

		// The explorer's data store keeps the current runs in its module instance run descriptors
		// and has no external forecast visibility.
		dataStore.getRuns().getModuleInstanceRunDescriptors().addCurrentsChangeListener(dataStoreChangeListener);

		// Started only after the listeners are registered.
		refreshTimer.start();
	}

	private void loadTaskRuns(Set<String> forecastFilter) {
		ForecastTaskRuns forecastTaskRuns = new ForecastTaskRuns(dataStore, workflowDescriptors, dateFormat);
		ForecastTaskRun[] daoArray = forecastTaskRuns.getDownloadedAndLocallyRunnedTaskRuns();
		ForecastTaskRun[] taskRuns = forecastFilter.isEmpty() ? daoArray : applyForecastFilter(forecastFilter, daoArray);

		// The equality check below compares in this order, so the sort must come first.
		Arrays.sort(taskRuns, Comparator.comparing((ForecastTaskRun o) -> o.getTaskRunDescriptor().getDispatchTime()).reversed());
		// An unchanged run list keeps the current list and its selection.
		if (forecastTaskRunsArray != null && ObjectArrayUtils.equals(taskRuns, 0, taskRuns.length, forecastTaskRunsArray, 0, forecastTaskRunsArray.length)) {
			// No changes
			return;
		}

		// Change the list model
		int newSelectedIndex = getNewSelectedIndex(taskRuns);
		JList list = new JList();
		DefaultListModel model = new DefaultListModel();
		for (int pos = 0; pos < taskRuns.length; pos++) model.add(pos, taskRuns[pos]);
		list.setModel(model);
		// The selection is set before the selection listener is added, so building the list does
		// not notify the dialog environment; a fallback is passed on below. -1 falls back to the first entry. On an empty model
		// JList ignores index 0, and nothing is selected.
		list.setSelectedIndex(newSelectedIndex == -1 ? 0 : newSelectedIndex);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(listSelectionEvent -> changeListSelection(list));
		list.setCellRenderer(new ForecastListCellRenderer());
		scrollPane.getViewport().remove(forecastList);
		scrollPane.getViewport().add(list);
		scrollPane.getViewport().setPreferredSize(new Dimension(120, 120));
		// The array and the list are swapped together, so list indexes in changeListSelection map
		// onto this array.
		forecastTaskRunsArray = taskRuns;
		forecastList = list;
		if (newSelectedIndex == -1) changeListSelection(list);
	}

	private int getNewSelectedIndex(ForecastTaskRun[] taskRuns) {
		// -1 when there was no previous list or nothing was selected.
		if(forecastTaskRunsArray == null || forecastList.isSelectionEmpty()) return -1;//selection wasn't made.
		int selectedIndex = forecastList.getSelectedIndex();//index of selected item in the prev list.
		//forecast task of selected item in the prev list.
		ForecastTaskRun forecastTaskRun = forecastTaskRunsArray[selectedIndex];
		//index of the same forecast task in the new list.
		return ObjectArrayUtils.indexOf(taskRuns, forecastTaskRun);
	}

	/**
	 * Passes the task run descriptor of the selected list entry to the dialog environment,
	 * or {@link TaskRunDescriptor#NONE} when nothing is selected.
	 *
	 * @param list
	 */
	private void changeListSelection(final JList list) {
		int index = list.getSelectedIndex();
		// Relies on forecastTaskRunsArray having the same order as the list model.
		TaskRunDescriptor taskRunDescriptor = index != -1 ? forecastTaskRunsArray[index].getTaskRunDescriptor() : TaskRunDescriptor.NONE;
		dialogEnvironment.setTaskRunDescriptor(taskRunDescriptor);
	}

	private static ForecastTaskRun[] applyForecastFilter(final Set forecastFilter, final ForecastTaskRun[] tasks) {
		return ForecastTaskRun.clasz.newArrayFromWhere(tasks,
				task -> forecastFilter.contains(task.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId()));
	}

}

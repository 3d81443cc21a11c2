/*
 * Shows forecast task runs in the top half of a vertical split pane and, when rows are selected,
 * lists the time series infos for those runs in a table in the bottom half. Call run once: it
 * builds the components, creates a time series view from the environment's data store, then fills
 * the run list. The selection listener turns the selected runs into system activity descriptors,
 * skips the reload when they match the previous selection, clears the table, then reads and shows
 * the new infos. dispose works only once, guarded by the volatile alive flag that isAlive reports.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastListBox;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRun;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRuns;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;

public class TimeSeriesTableViewer extends JFrame implements FewsExplorerPlugin {
	private FewsEnvironment environment = null;
	/**
	 * Starts true and only dispose sets it false; it is volatile, so a read from another thread
	 * sees that change.
	 */
	private volatile boolean alive = true;

	private JSplitPane rootSplitPane = new JSplitPane();
	private ForecastListBox forecastListBox = null;
	private ForecastTaskRuns forecastTaskRuns = null;
	private TimeSeriesView timeSeriesView = null;
	private TimeSeriesInfoTablePanel timeSeriesInfoTablePanel = null;

	/**
	 * Last selection loaded into the table, kept to skip repeated loads; null until the first
	 * selection event.
	 */
	private SystemActivityDescriptor[] selectedSystemActivityDescriptors = null;

	private final ListSelectionListener forecastListBoxRowSelectionListener = new ListSelectionListener() {
		public void valueChanged(final ListSelectionEvent e) {
			try {
				// The finally block below puts the default cursor back even on the early return or
				// an exception.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				try {
					final SystemActivityDescriptor[] systemActivityDescriptors =
							getDescriptors(forecastListBox.getSelectedItems());
					// Arrays.equals compares element by element, so on the first event null versus
					// any array is unequal and loads. Reselecting the same runs in the same order
					// skips the read.
					if (Arrays.equals(selectedSystemActivityDescriptors, systemActivityDescriptors)) return; // already selected

					// Clearing first means that if readInfos throws, the table is empty instead of
					// showing the previous runs' rows.
					timeSeriesInfoTablePanel.setTimeSeriesInfos(TimeSeriesInfos.NONE);
					selectedSystemActivityDescriptors = systemActivityDescriptors;
					final TimeSeriesInfos infos = timeSeriesView.readInfos(selectedSystemActivityDescriptors);
					timeSeriesInfoTablePanel.setTimeSeriesInfos(infos);
				} finally {
					setCursor(null);
				}
			} catch (DataStoreException e1) {
				// The listener interface cannot throw checked exceptions, so the data store
				// failure is rethrown unchecked.
				throw new RuntimeException(e1);
			}
		}
	};

	/**
	 * Gives one descriptor per run, in the same order as the selection; an empty selection gives
	 * an empty array.
	 */
	private static SystemActivityDescriptor[] getDescriptors(final ForecastTaskRun[] forecastTaskRuns) {
		final SystemActivityDescriptor[] res = new SystemActivityDescriptor[forecastTaskRuns.length];
		for (int i = 0; i < forecastTaskRuns.length; i++) {
			final ForecastTaskRun forecastTaskRun = forecastTaskRuns[i];
			res[i] = forecastTaskRun.getTaskRunDescriptor().getSystemActivityDescriptor();
		}
		return res;
	}

	public void run(final FewsEnvironment environment, final String arguments) {
		this.environment =  environment;
		// The components are built before the view exists, but list items are set only after the
		// view is created, so the selection listener never reads a null timeSeriesView.
		createUI();

		try {
			timeSeriesView = environment.getDataStore().createTimeSeriesView(environment.getSystemActivityDescriptor(), environment.getTimeZero());
			timeSeriesView.setFullTimeSeriesInfos(true);
			timeSeriesView.setViewMode(TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN);
		} catch (final DataStoreException e) {
			throw new RuntimeException(e);
		}

		final WorkflowDescriptors workflowDescriptors = environment.getDataStore().getConfig().getDefaultRegionConfig().getWorkflowDescriptors();
		forecastTaskRuns = new ForecastTaskRuns(environment.getDataStore(), workflowDescriptors, environment.getDateFormat(), environment, true, true);
		forecastListBox.setItems(forecastTaskRuns.getVisibleTaskRuns());

		setExtendedState(JFrame.MAXIMIZED_BOTH);
		setVisible(true);
		// A proportional divider location is worked out from the pane's current size, so it is set
		// after the frame is maximized and shown.
		rootSplitPane.setDividerLocation(0.3);
	}

	private void createUI() {
		setSize(500, 500);
		// The icon is looked up relative to this class's package.
		setIconImage(new ImageIcon(getClass().getResource("icons/table.gif")).getImage());
		setTitle("Database Viewer");

		timeSeriesInfoTablePanel = new TimeSeriesInfoTablePanel(environment);

		final Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(rootSplitPane, BorderLayout.CENTER);
		rootSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		forecastListBox = new ForecastListBox(environment.getDateFormat(), true);
		forecastListBox.addRowSelectionListener(forecastListBoxRowSelectionListener);
		rootSplitPane.add(forecastListBox, JSplitPane.TOP);
		rootSplitPane.add(timeSeriesInfoTablePanel, JSplitPane.BOTTOM);
	}

	public boolean isAlive() {
		return alive;
	}

	/**
	 * A second call returns here, so the frame's own dispose runs once.
	 */
	public void dispose() {
		if (!alive) return;
		alive = false;

		super.dispose();
	}

}

/*
 * Shows archived simulated forecast runs for a chosen period in the top list of a vertical split
 * pane, and forecast task runs supplied by the caller in the bottom list. A background thread,
 * started by startRefreshing, polls the archive status while the panel is showing. It reloads run
 * metadata when the catalogue record count changes or a reload is requested, applies the top
 * list's filters and publishes the result with the guiDirty flag. A Swing timer running every 100
 * ms moves that result into the top list on the event thread. Button presses are forwarded as
 * action commands to the dialog environment, and dispose stops both the thread and the timer.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.archive.config.ArchiveConfig;
import nl.ixvodex.archive.harvest.util.OpenArchiveMetaDataWrapper;
import nl.ixvodex.archive.server.status.ArchiveStatus;
import nl.ixvodex.archive.util.metadata.MetaDataRecord;
import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.colors.TimeThresholds;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.VerticalFlowLayout;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ForecastArchivePanel extends JPanel
{
	private static final Logger log = LogManager.getLogger();
	ForecastListBox bottomListBox;
	ForecastArchiveListBox topListBox;

	private final ForecastDialogEnvironment environment;
	private Period period;
	private DateFormat dateFormat = DateFormat.getDateInstance();
	JButton bottomButton1 = new JButton();
	JButton bottomButton2 = new JButton();
	JButton bottomButton3 = new JButton();
	JButton bottomAddFilterButton = new JButton();
	JButton bottomRemoveFilterButton = new JButton();
	JButton topButton1 = new JButton();
	JButton topButton2 = new JButton();
	JButton topAddFilterButton = new JButton();
	JButton topAddBranchFilterButton = new JButton();
	JButton topRemoveFilterButton = new JButton();
	private final JLabel topLabel = MnemonicUtils.createLabel(Messages.get("ForecastPanel.0"));
	private final JLabel bottomLabel = MnemonicUtils.createLabel(Messages.get("ForecastPanel.1"));
	/**
	 * Flags shared between the worker thread and callers or the timer; each is consumed with
	 * getAndSet(false), so several requests made between two passes cause just one reload, filter
	 * pass or repaint.
	 */
	private final AtomicBoolean guiDirty = new AtomicBoolean();
	private final AtomicBoolean reloadDataFromArchive = new AtomicBoolean();
	private final AtomicBoolean applyFiltersToArchiveData = new AtomicBoolean();
	/**
	 * Written and read only by the worker thread; each reload replaces it with a new list.
	 */
	private ArrayList<ForecastArchiveTaskRun> loadedForecastArchiveTaskRuns = new ArrayList<>();
	private ArchiveConfig archiveConfig = null;
	private final String implementationVersion = FewsGuiUtil.getImplementationVersion();
	private static final int MAX_ERROR_COUNT = 3;
	private boolean alive;
	/**
	 * Counts status errors so that isErrorCountCrossed can limit logging; reset by the worker once
	 * a status has been stored.
	 */
	private int errorCount = 0;
	private ArchiveStatus archiveStatus = ArchiveStatus.NONE;
	/**
	 * Published by the worker and read by the timer; it stays null until the first filter pass,
	 * but guiDirty is only set after it is assigned, so the timer never reads it while null.
	 */
	private volatile ForecastArchiveTaskRun[] filteredForecastArchiveTaskRuns = null;

	/**
	 * Created with the panel but not running until startRefreshing is called.
	 */
	private final Thread updateDataThread = ThreadUtils.newThread("_ForecastArchivePanel", this::updateDataRunnable);

	private void updateDataRunnable()
	{
		// Forces the first pass to load data even when the archive record count has not changed.
		reloadDataFromArchive.set(true);
		for (;;)
		{
			if (!alive)
				break;
			// While hidden, the loop only sleeps; an interruption ends it only if dispose has
			// already cleared alive.
			if (!isShowing())
			{
				try
				{
					ThreadUtils.sleep(1000L);
				}
				catch (Interruption interruption)
				{
					if (!alive)
						break;
				}
				continue;
			}
			try
			{
				final ArchiveStatus archiveStatus = retrieveArchiveStatus(environment.getFewsEnvironment());
				// Checks the stored status, not the one just fetched, so the error count is reset
				// only after a status was stored on an earlier pass.
				if (this.archiveStatus != ArchiveStatus.NONE)
					errorCount = 0;
				// A new status is stored only when its record count differs, e.g. stored 120 and
				// server 121 causes a reload; NONE after a failure compares like any other status.
				if (this.archiveStatus.getRecordsInCatalog() != archiveStatus.getRecordsInCatalog())
				{
					this.archiveStatus = archiveStatus;
					reloadDataFromArchive.set(true);
				}
				// The flag is cleared before loading, so if updateForecastArchivePanel throws,
				// that reload is not retried until the count changes or another reload is
				// requested.
				if (reloadDataFromArchive.getAndSet(false))
				{
					updateForecastArchivePanel();
					applyFiltersToArchiveData.set(true);
				}
				if (applyFiltersToArchiveData.getAndSet(false))
				{
					// Filters are chained in list order, each receiving the previous one's output;
					// e.g. 10 loaded runs cut to 6 by the first filter leave the second filter
					// only those 6.
					ForecastArchiveTaskRun[] filteredRuns = ForecastArchiveTaskRun.clasz.newArrayFrom(loadedForecastArchiveTaskRuns);
					ArrayList<ForecastArchiveTaskRunFilter> filters = this.topListBox.getFilters();
					for (int i = 0; i < filters.size(); i++)
						filteredRuns = filters.get(i).applyFilter(filteredRuns);
					filteredForecastArchiveTaskRuns = filteredRuns;
					guiDirty.set(true);
				}
				// Sleeping inside the try means an interrupt from dispose lands in the
				// Interruption handler below.
				ThreadUtils.sleep(1000L);
			}
			catch (Interruption interruption)
			{
				if (!alive)
					break;
			}
			catch (Exception e)
			{
				// Any other failure, including the RuntimeException wrapped by
				// updateForecastArchivePanel, is logged and the loop keeps polling.
				log.error("An error occurred when the forecast archive panel tried to update the data in this panel %s", e);
			}
		}
	}

	/**
	 * Only raises a request; the worker applies the filters on its next pass while the panel is
	 * showing.
	 */
	void applyFilters()
	{
		applyFiltersToArchiveData.set(true);
	}

	/**
	 * When not connected only the label changes; the period stays as it was and no reload is
	 * requested.
	 */
	void loadDataFromArchive(Period period, boolean connected)
	{
		if (!connected)
		{
			topLabel.setText(Messages.get("ForecastArchivePanel.CannotConnectToCatalogue"));
			return;
		}
		this.period = period;
		final String loadingDataMessage = Messages.get("ForecastArchivePanel.LoadingDataMessage");
		topLabel.setText(loadingDataMessage);
		setMessageInTopListBox(loadingDataMessage);
		reloadDataFromArchive.set(true);
	}

	/**
	 * Replaced by updateForecastArchivePanel on every reload.
	 */
	void setArchiveConfig(ArchiveConfig archiveConfig)
	{
		this.archiveConfig = archiveConfig;
	}

	/**
	 * Runs on the worker thread: fetches the archive config and the simulated metadata for the
	 * current period and turns each record into a run.
	 */
	private void updateForecastArchivePanel()
	{
		final Archive archive = environment.getFewsEnvironment().getDataStore().getConfig().getSystemConfig().getArchives().getArchive();
		try
		{
			final ArchiveServer archiveServer = ArchiveServer.getArchiveServer(archive.getElasticSearchURL(), archive.getBaseUrlServer());
			archiveConfig = archiveServer.getArchiveConfig();
			// Without a config the previous run list is kept unchanged.
			if (archiveConfig == null)
			{
				return;
			}
			List<MetaDataRecord> dataRecords = archiveServer.searchForMetaData(null, OpenArchiveMetaDataWrapper.MetaDataType.simulated, period.getStartTime(), period.getEndTime(), null);

			loadedForecastArchiveTaskRuns = new ArrayList<>();
			for (int i = 0; i < dataRecords.size(); i++)
			{
				// Each record is cast to SimulatedMetaDataRecord; any other record type throws a
				// ClassCastException, which the worker loop logs.
				final SimulatedMetaDataRecord rec = (SimulatedMetaDataRecord) dataRecords.get(i);
				ForecastArchiveTaskRun archiveTaskRun = new ForecastArchiveTaskRun(rec.getUserId(), rec.getTaskRunId(), rec.getAreaId(), rec.getSourceId(), rec.getWorkflowId(), rec.getTimeZero(), rec.getDispatchTime(), dataRecords.get(i).getRelativeUrls(), archiveConfig,
																					environment.getFewsEnvironment());
				loadedForecastArchiveTaskRuns.add(archiveTaskRun);
			}
			applyFiltersToArchiveData.set(true);
		}
		catch (final IOException e)
		{
			// Wrapped so the worker loop's generic catch logs it.
			throw new RuntimeException(e);
		}
	}

	private final Timer updateUiTimer = new Timer(100, event ->
	{
		// When hidden the dirty flag stays set, so the pending update is shown once the panel is
		// visible again.
		if (!isShowing()) return;
		if (guiDirty.getAndSet(false))
		{
			String topLabelMessage = Messages.get("ForecastDialog.16") + " " + dateFormat.format(period.getStartTime()) + " - " + dateFormat.format(period.getEndTime());
			topLabel.setText(topLabelMessage);
			// An empty filter result is shown as a single message item instead of an empty list.
			if (filteredForecastArchiveTaskRuns.length == 0)
			{
				setMessageInTopListBox(Messages.get("ForecastArchivePanel.NoResultsMessage"));
			}
			else
			{
				topListBox.setItems(filteredForecastArchiveTaskRuns);
			}
		}
	});

	/**
	 * May be called only once, because a Thread cannot be started twice.
	 */
	void startRefreshing()
	{
		updateDataThread.start();
	}

	/**
	 * Clears alive before interrupting so the worker's Interruption handlers end the loop, then
	 * waits at most 1000 ms for it and stops the timer.
	 */
	public void dispose()
	{
		alive = false;
		ThreadUtils.interrupt(updateDataThread);
		ThreadUtils.join(updateDataThread, Timeout.start(1000));
		updateUiTimer.stop();
	}

	/**
	 * Builds both list panels with their button columns and sets a default period of about the
	 * last 100 days. It starts the UI timer but not the worker thread.
	 */
	ForecastArchivePanel(ForecastDialogEnvironment environment, TimeThresholds timeThresholds,
						 Box<Set<String>, TimeThresholds>[] timeSeriesTypeIdThresholdTimeThresholdsMapBoxes)
	{
		this.environment = environment;
		final TitledBorder detailsBorder = new TitledBorder(Messages.get("ForecastPanel.4"));
		// SplitPane for top and bottom list panels
		final JSplitPane splitPane = new JSplitPane();
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setBorder(null);
		splitPane.setDividerSize(30);
		bottomListBox = new ForecastListBox(dateFormat, true, timeThresholds, timeSeriesTypeIdThresholdTimeThresholdsMapBoxes, true);
		topListBox = new ForecastArchiveListBox(dateFormat, environment.getFewsEnvironment().getDataStore().getRuns().getTaskRunDescriptors());
		BorderLayout borderLayout2 = new BorderLayout();
		setLayout(borderLayout2);
		BorderLayout borderLayout4 = new BorderLayout();
		JPanel topPanel = new JPanel();
		topPanel.setLayout(borderLayout4);
		JPanel topButtonPanel = new JPanel();
		topButtonPanel.setMinimumSize(new Dimension(180, 1));
		topButtonPanel.setPreferredSize(new Dimension(180, 1));
		topButtonPanel.setLayout(new VerticalFlowLayout());
		topPanel.setMinimumSize(new Dimension(200, 1));
		topPanel.setPreferredSize(new Dimension(200, 1));
		BorderLayout borderLayout5 = new BorderLayout();
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(borderLayout5);
		JPanel bottomButtonPanel = new JPanel();
		bottomButtonPanel.setMinimumSize(new Dimension(180, 1));
		bottomButtonPanel.setPreferredSize(new Dimension(180, 1));
		bottomButtonPanel.setLayout(new VerticalFlowLayout());
		bottomButton1.setText("jButton1");
		bottomButton1.setBounds(new Rectangle(7, 0, 100, 23));
		bottomButton1.addActionListener(this::buttonActionPerformed);
		bottomButton2.setText("jButton2");
		bottomButton2.setBounds(new Rectangle(7, 40, 100, 23));
		bottomButton2.addActionListener(this::buttonActionPerformed);
		bottomButton3.setText("jButton3");
		bottomButton3.setBounds(new Rectangle(7, 80, 100, 23));
		bottomButton3.addActionListener(this::buttonActionPerformed);
		bottomAddFilterButton.setText("jButton");
		bottomAddFilterButton.setBounds(new Rectangle(7, 120, 100, 23));
		bottomAddFilterButton.addActionListener(this::buttonActionPerformed);
		// Local button wired to addBranchFilter, unlike the other bottom buttons, which forward
		// their action command.
		JButton bottomAddBranchFilterButton = new JButton();
		MnemonicUtils.setTextAndMnemonic(bottomAddBranchFilterButton, Messages.get("Global.FilterByBranch"));
		bottomAddBranchFilterButton.setBounds(new Rectangle(7, 120, 100, 23));
		bottomAddBranchFilterButton.addActionListener(this::addBranchFilter);
		bottomRemoveFilterButton.setText("jButton");
		bottomRemoveFilterButton.setBounds(new Rectangle(7, 160, 100, 23));
		bottomRemoveFilterButton.addActionListener(this::buttonActionPerformed);
		topButton1.setText("jButton1");
		topButton1.setBounds(new Rectangle(7, 86, 100, 23));
		topButton1.addActionListener(this::buttonActionPerformed);
		topButton2.setText("jButton2");
		topButton2.setBounds(new Rectangle(7, 86, 100, 23));
		topButton2.addActionListener(this::buttonActionPerformed);
		topAddFilterButton.setText("jButton");
		topAddFilterButton.setBounds(new Rectangle(7, 126, 100, 23));
		topAddFilterButton.addActionListener(this::buttonActionPerformed);
		MnemonicUtils.setTextAndMnemonic(topAddBranchFilterButton, Messages.get("Global.FilterByBranch"));
		topAddBranchFilterButton.setBounds(new Rectangle(7, 126, 100, 23));
		topRemoveFilterButton.setText("jButton");
		topRemoveFilterButton.setBounds(new Rectangle(7, 166, 100, 23));
		topRemoveFilterButton.addActionListener(this::buttonActionPerformed);
		JPanel detailsPanel = new JPanel();
		detailsPanel.setBorder(detailsBorder);
		detailsPanel.setBounds(new Rectangle(5, 0, 168, 81));
		detailsPanel.setLayout(null);
		topLabel.setForeground(PredefinedColor.FORECAST_LIST_BOX_TITLE.getColor());
		bottomLabel.setForeground(PredefinedColor.FORECAST_LIST_BOX_TITLE.getColor());
		borderLayout2.setHgap(5);
		borderLayout2.setVgap(5);
		add(splitPane, BorderLayout.CENTER);
		topLabel.setMinimumSize(new Dimension(1, 25));
		topLabel.setPreferredSize(new Dimension(1, 25));
		bottomLabel.setMinimumSize(new Dimension(1, 25));
		bottomLabel.setPreferredSize(new Dimension(1, 25));
		topPanel.add(topLabel, BorderLayout.NORTH);
		bottomPanel.add(bottomLabel, BorderLayout.NORTH);
		topPanel.add(topListBox, BorderLayout.CENTER);
		bottomPanel.add(bottomListBox, BorderLayout.CENTER);
		splitPane.add(topPanel, JSplitPane.TOP);
		topPanel.add(topButtonPanel, BorderLayout.EAST);
		topButtonPanel.add(detailsPanel, null);
		topButtonPanel.add(topButton1, null);
		topButtonPanel.add(topButton2, null);
		topButtonPanel.add(topAddFilterButton);
		topButtonPanel.add(topAddBranchFilterButton);
		topButtonPanel.add(topRemoveFilterButton);
		splitPane.add(bottomPanel, JSplitPane.BOTTOM);
		bottomPanel.add(bottomButtonPanel, BorderLayout.EAST);
		bottomButtonPanel.add(bottomButton1);
		bottomButtonPanel.add(bottomButton2);
		bottomButtonPanel.add(bottomButton3);
		bottomButtonPanel.add(bottomAddFilterButton);
		bottomButtonPanel.add(bottomAddBranchFilterButton);
		bottomButtonPanel.add(bottomRemoveFilterButton);
		splitPane.setDividerLocation(200);
		// Starts 100 day steps before now; the start is then moved with DAY.previousTime and the
		// end with DAY.nextTime.
		long start = System.currentTimeMillis() - 100 * SimpleEquidistantTimeStep.DAY.getStepMillis();
		long end = System.currentTimeMillis();
		this.period = new Period(SimpleEquidistantTimeStep.DAY.previousTime(start), SimpleEquidistantTimeStep.DAY.nextTime(end));
		// Set before the worker can start, otherwise its loop would exit on its first check.
		alive = true;
		updateUiTimer.start();
	}

	public Period getPeriod()
	{
		return period;
	}

	/**
	 * Commands come from setButtonActionCommands and setFilterButtonActionCommands; a button
	 * without one forwards its default command.
	 */
	private void buttonActionPerformed(ActionEvent e)
	{
		environment.buttonActionPerform(e.getActionCommand());
	}

	/**
	 * Shows a status text as a one-item list by wrapping it in a message-only run.
	 */
	void setMessageInTopListBox(String message)
	{
		ForecastArchiveTaskRun messageItem = new ForecastArchiveTaskRun(message);
		topListBox.setItems(new ForecastArchiveTaskRun[] { messageItem });
	}

	/**
	 * The stored format is also used by the timer for the period shown in the top label.
	 */
	public void setDateFormat(DateFormat dateFormat)
	{
		this.dateFormat = dateFormat;
		bottomListBox.setDateFormat(dateFormat);
		topListBox.setDateFormat(dateFormat);
	}

	/**
	 * Of the top buttons only topButton1 receives a command here.
	 */
	void setButtonActionCommands(String bottomButton1Command, String bottomButton2Command,
								 String bottomButton3Command, String topButtonCommand)
	{
		bottomButton1.setActionCommand(bottomButton1Command);
		bottomButton2.setActionCommand(bottomButton2Command);
		bottomButton3.setActionCommand(bottomButton3Command);
		topButton1.setActionCommand(topButtonCommand);
	}

	void setFilterButtonActionCommands(String bottomAddFilterButtonCommand, String bottomRemoveFilterButtonCommand,
									   String topAddFilterButtonCommand, String topRemoveFilterButtonCommand)
	{
		bottomAddFilterButton.setActionCommand(bottomAddFilterButtonCommand);
		bottomRemoveFilterButton.setActionCommand(bottomRemoveFilterButtonCommand);
		topAddFilterButton.setActionCommand(topAddFilterButtonCommand);
		topRemoveFilterButton.setActionCommand(topRemoveFilterButtonCommand);
	}

	/**
	 * Enables the bottom action buttons only for a non-empty array; they are never disabled here.
	 */
	void bottomListSetItems(ForecastTaskRun[] forecastTaskRuns)
	{
		bottomListBox.setItems(forecastTaskRuns);
		if (forecastTaskRuns != null && forecastTaskRuns.length > 0)
		{
			bottomButton2.setEnabled(true);
			bottomButton3.setEnabled(true);
			bottomAddFilterButton.setEnabled(true);
		}
	}

	ForecastArchiveTaskRun[] topListGetSelectedItems()
	{
		return topListBox.getSelectedItems();
	}

	void setBottomListTitle(String title)
	{
		bottomLabel.setText(title);
	}

	void setTopListTitle(String title)
	{
		topLabel.setText(title);
	}

	/**
	 * Method to filter the branches from the selected forecasts in the bottom list.
	 */
	private void addBranchFilter(ActionEvent ae)
	{
		// A null filter means none was created, and the list is left unchanged.
		ForecastTaskRunFilter filter = BranchFilterUtils.createBranchFilter(bottomListBox.getSelectedItems(), environment.getFewsEnvironment(), bottomListBox);
		if (filter == null)
		{
			return;
		}
		bottomListBox.addFilter(filter);
		bottomRemoveFilterButton.setEnabled(true);
		environment.refreshForecastManager();
	}

	/**
	 * Returns NONE when the archive is not connected, when the server cannot be reached, when the
	 * status call fails or when it returns null. The worker then compares the record count against
	 * NONE.
	 */
	private ArchiveStatus retrieveArchiveStatus(FewsEnvironment fewsEnvironment)
	{
		if (!fewsEnvironment.isArchiveConnected())
		{
			return ArchiveStatus.NONE;
		}
		final ArchiveServer archiveServer;
		try
		{
			final Archive archive = fewsEnvironment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive();
			archiveServer = ArchiveServer.getArchiveServer(archive.getElasticSearchURL(), archive.getBaseUrlServer());
		}
		catch (IOException e)
		{
			// Logging is capped by isErrorCountCrossed, so a server that stays down does not flood
			// the log.
			if (!isErrorCountCrossed())
			{
				log.error(e);
			}
			return ArchiveStatus.NONE;
		}
		try
		{
			final ArchiveStatus archiveStatus = archiveServer.getArchiveStatus();
			return archiveStatus == null ? ArchiveStatus.NONE : archiveStatus;
		}
		catch (IOException e)
		{
			if (!isErrorCountCrossed())
			{
				log.error("Cannot obtain Archive status from Archive Server. The Archive version should be at least " + implementationVersion);
			}
			return ArchiveStatus.NONE;
		}
	}

	/**
	 * With MAX_ERROR_COUNT 3, counts 0 to 2 return false, count 3 logs a warning and still returns
	 * false, and from count 4 it returns true. So the first four errors are logged and later ones
	 * stay silent until the count is reset.
	 */
	private boolean isErrorCountCrossed()
	{
		if (errorCount > MAX_ERROR_COUNT)
			return true;
		if (errorCount == MAX_ERROR_COUNT)
			log.warn("Too many errors for getting Archive Server status");
		errorCount++;
		return false;
	}
}

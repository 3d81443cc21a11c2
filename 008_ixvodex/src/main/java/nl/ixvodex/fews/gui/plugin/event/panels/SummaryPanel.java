/*
 * Builds a Swing summary panel whose labels show archive totals for either a set of events or one
 * area and time span, plus a toolbar to open parameter and location dialogs. A public
 * searchInArchive call clears the labels on the caller's thread, stores the query in fields and
 * raises dataDirty. A background thread polls that flag about once a second, runs the archive
 * queries into the count, size and selection fields, and raises guiDirty. A Swing timer then polls
 * guiDirty and copies those fields into the labels while the panel is showing. dispose must be
 * called to end the thread and the timer.
 */
package nl.ixvodex.fews.gui.plugin.event.panels;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.archive.client.ParameterLocationResponse;
import nl.ixvodex.archive.harvest.util.OpenArchiveMetaDataWrapper.MetaDataType;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.fews.gui.plugin.event.ArchiveModulePanel;
import nl.ixvodex.fews.gui.plugin.event.panels.contentarchive.SelectionPanel;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.WrappingLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Panel that shows summary information regarding selected event. The information is data info, parameter selection, location selection, forecaster notes, ratingcurves, configuration, reports and snapshots. The archive
 * is searched for OpenArchive data information and populates the GUI afterwards. With the toolbar buttons the user can view or select parameters and locations.
 */
public class SummaryPanel extends JPanel implements Disposable {

	private final static Logger log = LogManager.getLogger();
	/**
	 * Message bundle resolved from the package of ArchiveModulePanel, so every label and tooltip
	 * key below must exist in that package's "messages" resource.
	 */
	private final static Messages MESSAGES = Messages.initLanguage(ArchiveModulePanel.class.getPackage().getName(), "messages");
	/**
	 * Placeholder text shown in every value label until a finished search overwrites it, and
	 * restored by resetData at the start of each new search.
	 */
	private final static String NODATA = "--";

	private final JLabel observedParametersInfo;
	private final JLabel observedLocationsInfo;
	private final JLabel observedDataInfo;
	private final JLabel simulatedDataInfo;
	private final JLabel externalForecastInfo;
	private final JLabel forecasterNotesInfo;
	private final JLabel ratingCurvesInfo;
	private final JLabel configurationInfo;
	private final JLabel reportInfo;
	private final JLabel snapShotInfo;

	private final ArchiveServer archiveServer;
	/**
	 * Keeps at most two fraction digits and drops trailing zeros, e.g. 3.14159 becomes "3.14" and
	 * 2.0 becomes "2"; used only for the megabyte totals.
	 */
	private final DecimalFormat decimalFormat = new DecimalFormat("##.##");
	/**
	 * Optional outside listener; it is called only from the search toolbar button, with this panel
	 * as the event source and "search" as the command.
	 */
	private final ActionListener actionListener;

	/**
	 * Parameter and location ids are kept as internal ids; getSelectedParameters and
	 * getSelectedLocations convert them to external ids through the stored archive response.
	 */
	private String[] allParameters = Clasz.strings.emptyArray();
	private String[] allLocations = Clasz.strings.emptyArray();
	private String[] selectedParameters = Clasz.strings.emptyArray();
	private String[] selectedLocations = Clasz.strings.emptyArray();

	private boolean allowSelection = false;
	/**
	 * Counts and the size totals below are written by the background thread and read by refreshGUI
	 * on the event dispatch thread; each background search resets them before adding.
	 */
	private int messageFilesCount = 0;
	private int ratingCurveFilesCount = 0;
	private int configurationFilesCount = 0;
	private int reportFilesCount = 0;
	private SelectionPanel parameterPanel = null;
	private SelectionPanel locationsPanel = null;
	/**
	 * Loop condition of the background thread; set true in the constructor just before the thread
	 * starts and false in dispose so the loop ends after its current sleep.
	 */
	private boolean alive = false;
	/**
	 * Raised by searchInArchive and cleared by the background thread with getAndSet, so several
	 * calls within one polling second cause a single search that uses the latest query fields.
	 */
	private final AtomicBoolean dataDirty = new AtomicBoolean(false);
	/**
	 * Raised by the background thread after a search and cleared by the UI timer, which hands the
	 * finished values to refreshGUI on the event dispatch thread.
	 */
	private final AtomicBoolean guiDirty = new AtomicBoolean(false);
	private float totalSizeObservedData = 0;
	private float totalSizeExternalForecastData = 0;
	private float totalSizeSimulatedData = 0;
	private float totalSizeSnapShotData = 0;
	/**
	 * Query state read by the background thread: a non-null events array takes precedence,
	 * otherwise a non-null areaId with startTime and endTime selects the area query.
	 */
	private Event[] events = null;
	private String areaId = null;
	/**
	 * Defaults span the whole long range, but they are only used after searchInArchive(String,
	 * long, long) has overwritten them.
	 */
	private long startTime = Long.MIN_VALUE;
	private long endTime = Long.MAX_VALUE;

	// Background thread that performs pending archive searches and marks the GUI for refresh
	private final Thread loadStatisticsThread = new Thread("_SearchEventPanelDownload") {
		@Override
		public void run() {
			try {
				while (alive) {
					// getAndSet clears the flag before searching, so a new request that arrives
					// during a long search raises it again and is picked up on the next pass.
					if (dataDirty.getAndSet(false)) {
						if (events != null) {
							searchInArchiveInBackground(events);
						} else if (areaId != null) {
							searchInArchiveInBackground(areaId, startTime, endTime);
						}
						// Set even when neither query field is set or the area search returns
						// early, so the labels are then refreshed from whatever values the fields
						// already hold.
						guiDirty.set(true);
					}
					// Fixed one second poll; a request can wait up to this long before its search
					// starts, and an interrupt during the sleep ends the loop silently.
					Thread.sleep(1000);
				}
			} catch (InterruptedException ignored) {
			}
		}
	};
	/**
	 * javax.swing.Timer fires on the event dispatch thread, so refreshGUI may touch the labels
	 * here; the first tick comes one second after start.
	 */
	private final Timer updateUiTimer = new Timer(1000, e -> {
		// While the panel is hidden the flag stays set, so the pending refresh runs on the first
		// tick after the panel is shown again.
		if (!isShowing()) return;
		if (guiDirty.getAndSet(false)) {
			refreshGUI();
		}
	});
	/**
	 * Passes the toolbar click on to the constructor's listener, if one was given, instead of
	 * running a search here.
	 */
	private final ActionListener searchActionListener = e -> {
		if (SummaryPanel.this.actionListener != null) {
			SummaryPanel.this.actionListener.actionPerformed(new ActionEvent(SummaryPanel.this, 0, "search"));
		}
	};
	private final ActionListener selectParameterActionListener = e -> showParameters();
	/**
	 * Toolbar created in initToolBar; resetData and the update methods enable or disable buttons
	 * by the listener they were added with, so those listener fields must stay the same objects.
	 */
	private JToolBarPlus res;
	private final ActionListener selectLocationsActionListener = e -> showLocations();
	private final JPanel componentsPanel;
	/**
	 * Response of the most recent getLocationsAndParameters call; stays null until a background
	 * search has run, and the getters for selected ids read it.
	 */
	private ParameterLocationResponse parameterLocationResponse =  null;

	/**
	 * allowSelection decides whether the dialogs let the user change the selection or only view
	 * it, and which titles and tooltips are used; the constructor starts the background thread and
	 * the UI timer at once.
	 */
	public SummaryPanel(ArchiveServer archiveServer, ActionListener actionListener, boolean allowSelection) {

		this.archiveServer = archiveServer;
		this.actionListener = actionListener;
		this.allowSelection = allowSelection;

		JLabel simulatedDataLabel = new JLabel(MESSAGES.getString("SummaryPanel.SimulatedData"));
		simulatedDataInfo = new JLabel(NODATA);

		JLabel observedDataLabel = new JLabel(MESSAGES.getString("SummaryPanel.ObservedData"));
		observedDataInfo = new JLabel(NODATA);

		JLabel observedParametersLabel = new JLabel(MESSAGES.getString("SummaryPanel.ObservedParameters"));
		observedParametersInfo = new JLabel(NODATA);

		JLabel observedLocationsLabel = new JLabel(MESSAGES.getString("SummaryPanel.ObservedLocations"));
		observedLocationsInfo = new JLabel(NODATA);

		JLabel externalForecastLabel = new JLabel(MESSAGES.getString("SummaryPanel.ExternalForecastData"));
		externalForecastInfo = new JLabel(NODATA);

		JLabel forecasterNotesLabel = new JLabel(MESSAGES.getString("SummaryPanel.ForecasterNotes"));
		forecasterNotesInfo = new JLabel(NODATA);

		JLabel ratingCurvesLabel = new JLabel(MESSAGES.getString("SummaryPanel.RatingCurves"));
		ratingCurvesInfo = new JLabel(NODATA);

		JLabel configurationLabel = new JLabel(MESSAGES.getString("SummaryPanel.Configuration"));
		configurationInfo = new JLabel(NODATA);

		JLabel reportLabel = new JLabel(MESSAGES.getString("SummaryPanel.Reports"));
		reportInfo = new JLabel(NODATA);

		JLabel snapShotLabel = new JLabel(MESSAGES.getString("SummaryPanel.SnapShots"));
		snapShotInfo = new JLabel(NODATA);

		SpringLayout layout = new SpringLayout();

		componentsPanel = new JPanel();
		String borderTitle = MESSAGES.getString("SummaryPanel.BorderTitle");
		componentsPanel.setBorder(BorderFactory.createTitledBorder(borderTitle));
		componentsPanel.setLayout(layout);
		placeComponentsOnPanel(simulatedDataLabel, observedDataLabel, observedParametersLabel, observedLocationsLabel, externalForecastLabel, forecasterNotesLabel, ratingCurvesLabel, configurationLabel, reportLabel, snapShotLabel, layout, componentsPanel);

		setLayout(new BorderLayout());
		// initToolBar assigns res, which resetData and the update methods need, so it runs here
		// before any search can be requested.
		add(initToolBar(), BorderLayout.WEST);
		add(componentsPanel, BorderLayout.CENTER);

		alive = true;
		updateUiTimer.start();
		// One step below normal priority so the archive queries yield to the GUI threads.
		loadStatisticsThread.setPriority(Thread.NORM_PRIORITY - 1);
		loadStatisticsThread.start();
	}

	/**
	 * Sets alive false before stopping the thread so the loop would also end on its own after its
	 * sleep; the dialogs are disposed only if they were ever opened.
	 */
	@Override
	public void dispose() {
		alive = false;
		if (parameterPanel != null) parameterPanel.dispose();
		if (locationsPanel != null) locationsPanel.dispose();
		ThreadUtils.stop(loadStatisticsThread);
		updateUiTimer.stop();
	}

	/**
	 * Registered only when selection is allowed; copies the dialog's current selection and updates
	 * the parameter count text.
	 */
	private final ActionListener parameterPanelSelectionListener = (ActionEvent e) -> {
		selectedParameters = parameterPanel.getSelectedItems();
		updateParametersText();
	};

	private final ActionListener locationsPanelSelectionListener = (ActionEvent e) -> {
		selectedLocations = locationsPanel.getSelectedItems();
		updateLocationsText();
	};

	/**
	 * The dialog is created on first use and kept; each call passes the current selection and the
	 * full list to init, so results of a later search reach it.
	 */
	private void showParameters() {
		JFrame parentFrame = WindowUtils.getParentFrame(this);

		if (parameterPanel == null) {
			String title = allowSelection ? MESSAGES.getString("SummaryPanel.selectParametersTitle") : MESSAGES.getString("SummaryPanel.viewParametersTitle");
			parameterPanel = new SelectionPanel(parentFrame, title, allParameters, allowSelection);
			// In view-only mode no listener is attached, so the dialog never changes
			// selectedParameters.
			if (allowSelection)
				parameterPanel.setActionListener(parameterPanelSelectionListener);
		}

		parameterPanel.init(selectedParameters, allParameters);
		parameterPanel.setVisible(true);
	}

	/**
	 * Works like showParameters, but after setVisible it also reads the dialog's selection back
	 * and refreshes the location text, whether or not selection is allowed.
	 */
	private void showLocations() {
		JFrame parentFrame = WindowUtils.getParentFrame(this);

		if (locationsPanel == null) {
			String title = allowSelection ? MESSAGES.getString("SummaryPanel.selectLocationsTitle") : MESSAGES.getString("SummaryPanel.viewLocationsTitle");
			locationsPanel = new SelectionPanel(parentFrame, title, allLocations, allowSelection);
			if (allowSelection)
				locationsPanel.setActionListener(locationsPanelSelectionListener);
		}

		locationsPanel.init(selectedLocations, allLocations);
		locationsPanel.setVisible(true);

		selectedLocations = locationsPanel.getSelectedItems();

		updateLocationsText();
	}

	/**
	 * Lays out one row per label and value pair with SpringLayout; each row is placed 5 pixels
	 * below the value label of the row above, and the first row 5 pixels below the panel top.
	 */
	private void placeComponentsOnPanel(JLabel simulatedDataLabel, JLabel observedDataLabel, JLabel observedParametersLabel, JLabel observedLocationsLabel, JLabel externalForecastLabel,
			JLabel forecasterNotesLabel, JLabel ratingCurvesLabel, JLabel configurationLabel, JLabel reportLabel, JLabel snapShotLabel, SpringLayout layout, JPanel componentsPanel) {
		// Every label's right edge is pinned to the right edge of observedParametersLabel, so all
		// labels end at the same x and their texts line up on the right.
		layout.putConstraint(SpringLayout.EAST, simulatedDataLabel, 0, SpringLayout.EAST, observedParametersLabel);
		layout.putConstraint(SpringLayout.NORTH, simulatedDataLabel, 5, SpringLayout.NORTH, componentsPanel);
		componentsPanel.add(simulatedDataLabel);

		layout.putConstraint(SpringLayout.WEST, simulatedDataInfo, 5, SpringLayout.EAST, simulatedDataLabel);
		layout.putConstraint(SpringLayout.NORTH, simulatedDataInfo, 5, SpringLayout.NORTH, componentsPanel);
		componentsPanel.add(simulatedDataInfo);

		layout.putConstraint(SpringLayout.EAST, observedDataLabel, 0, SpringLayout.EAST, observedParametersLabel);
		layout.putConstraint(SpringLayout.NORTH, observedDataLabel, 5, SpringLayout.SOUTH, simulatedDataInfo);
		componentsPanel.add(observedDataLabel);

		layout.putConstraint(SpringLayout.WEST, observedDataInfo, 5, SpringLayout.EAST, observedDataLabel);
		layout.putConstraint(SpringLayout.NORTH, observedDataInfo, 5, SpringLayout.SOUTH, simulatedDataInfo);
		componentsPanel.add(observedDataInfo);

		// observedParametersLabel is the one label anchored by its west edge; the other labels
		// take their position from it.
		layout.putConstraint(SpringLayout.WEST, observedParametersLabel, 0, SpringLayout.WEST, this);
		layout.putConstraint(SpringLayout.NORTH, observedParametersLabel, 5, SpringLayout.SOUTH, observedDataInfo);
		componentsPanel.add(observedParametersLabel);

		layout.putConstraint(SpringLayout.WEST, observedParametersInfo, 5, SpringLayout.EAST, observedParametersLabel);
		layout.putConstraint(SpringLayout.NORTH, observedParametersInfo, 5, SpringLayout.SOUTH, observedDataInfo);
		componentsPanel.add(observedParametersInfo);

		layout.putConstraint(SpringLayout.EAST, observedLocationsLabel, 0, SpringLayout.EAST, observedParametersLabel);
		layout.putConstraint(SpringLayout.NORTH, observedLocationsLabel, 5, SpringLayout.SOUTH, observedParametersInfo);
		componentsPanel.add(observedLocationsLabel);

		layout.putConstraint(SpringLayout.WEST, observedLocationsInfo, 5, SpringLayout.EAST, observedLocationsLabel);
		layout.putConstraint(SpringLayout.NORTH, observedLocationsInfo, 5, SpringLayout.SOUTH, observedParametersInfo);
		componentsPanel.add(observedLocationsInfo);

		layout.putConstraint(SpringLayout.EAST, externalForecastLabel, 0, SpringLayout.EAST, observedParametersLabel);
		layout.putConstraint(SpringLayout.NORTH, externalForecastLabel, 5, SpringLayout.SOUTH, observedLocationsLabel);
		componentsPanel.add(externalForecastLabel);

		// From this row on, value labels start 5 pixels right of observedParametersLabel, which is
		// the same x as the other labels' right edges.
		layout.putConstraint(SpringLayout.WEST, externalForecastInfo, 5, SpringLayout.EAST, observedParametersLabel);
		layout.putConstraint(SpringLayout.NORTH, externalForecastInfo, 5, SpringLayout.SOUTH, observedLocationsLabel);
		componentsPanel.add(externalForecastInfo);

		layout.putConstraint(SpringLayout.EAST, forecasterNotesLabel, 0, SpringLayout.EAST, observedParametersLabel);
		layout.putConstraint(SpringLayout.NORTH, forecasterNotesLabel, 5, SpringLayout.SOUTH, externalForecastInfo);
		componentsPanel.add(forecasterNotesLabel);

		layout.putConstraint(SpringLayout.WEST, forecasterNotesInfo, 5, SpringLayout.EAST, observedParametersLabel);
		layout.putConstraint(SpringLayout.NORTH, forecasterNotesInfo, 5, SpringLayout.SOUTH, externalForecastInfo);
		componentsPanel.add(forecasterNotesInfo);

		layout.putConstraint(SpringLayout.EAST, ratingCurvesLabel, 0, SpringLayout.EAST, observedParametersLabel);
		layout.putConstraint(SpringLayout.NORTH, ratingCurvesLabel, 5, SpringLayout.SOUTH, forecasterNotesInfo);
		componentsPanel.add(ratingCurvesLabel);

		layout.putConstraint(SpringLayout.WEST, ratingCurvesInfo, 5, SpringLayout.EAST, observedParametersLabel);
		layout.putConstraint(SpringLayout.NORTH, ratingCurvesInfo, 5, SpringLayout.SOUTH, forecasterNotesInfo);
		componentsPanel.add(ratingCurvesInfo);

		layout.putConstraint(SpringLayout.EAST, configurationLabel, 0, SpringLayout.EAST, observedParametersLabel);
		layout.putConstraint(SpringLayout.NORTH, configurationLabel, 5, SpringLayout.SOUTH, ratingCurvesInfo);
		componentsPanel.add(configurationLabel);

		layout.putConstraint(SpringLayout.WEST, configurationInfo, 5, SpringLayout.EAST, observedParametersLabel);
		layout.putConstraint(SpringLayout.NORTH, configurationInfo, 5, SpringLayout.SOUTH, ratingCurvesInfo);
		componentsPanel.add(configurationInfo);

		layout.putConstraint(SpringLayout.EAST, reportLabel, 0, SpringLayout.EAST, observedParametersLabel);
		layout.putConstraint(SpringLayout.NORTH, reportLabel, 5, SpringLayout.SOUTH, configurationInfo);
		componentsPanel.add(reportLabel);

		layout.putConstraint(SpringLayout.WEST, reportInfo, 5, SpringLayout.EAST, observedParametersLabel);
		layout.putConstraint(SpringLayout.NORTH, reportInfo, 5, SpringLayout.SOUTH, configurationInfo);
		componentsPanel.add(reportInfo);

		layout.putConstraint(SpringLayout.EAST, snapShotLabel, 0, SpringLayout.EAST, observedParametersLabel);
		layout.putConstraint(SpringLayout.NORTH, snapShotLabel, 5, SpringLayout.SOUTH, reportInfo);
		componentsPanel.add(snapShotLabel);

		layout.putConstraint(SpringLayout.WEST, snapShotInfo, 5, SpringLayout.EAST, observedParametersLabel);
		layout.putConstraint(SpringLayout.NORTH, snapShotInfo, 5, SpringLayout.SOUTH, reportInfo);
		componentsPanel.add(snapShotInfo);
	}

	/**
	 * Also disables the parameter and location buttons; updateParametersText and
	 * updateLocationsText enable them again once a search finds at least one item.
	 */
	public void resetData() {
		observedDataInfo.setText(NODATA);
		simulatedDataInfo.setText(NODATA);
		externalForecastInfo.setText(NODATA);
		observedParametersInfo.setText(NODATA);
		observedLocationsInfo.setText(NODATA);
		forecasterNotesInfo.setText(NODATA);
		ratingCurvesInfo.setText(NODATA);
		configurationInfo.setText(NODATA);
		reportInfo.setText(NODATA);
		snapShotInfo.setText(NODATA);
		res.setEnabled(selectParameterActionListener, false);
		res.setEnabled(selectLocationsActionListener, false);
	}

	/**
	 * Runs on the caller's thread; the archive work happens later on the background thread, which
	 * reads the stored array.
	 */
	public void searchInArchive(final Event[] events) {
		indicateStartSearchInArchive();
		this.events = events;
		dataDirty.set(true);
	}

	/**
	 * Swaps the border title to the searching message and clears all values; refreshGUI sets the
	 * normal title back when results arrive.
	 */
	private void indicateStartSearchInArchive() {
		String title = MESSAGES.getString("SummaryPanel.SearchingBorderTitle");
		componentsPanel.setBorder(BorderFactory.createTitledBorder(title));
		resetData();
	}

	/**
	 * Adds up sizes and counts across all events and takes unions, e.g. two events with parameters
	 * {A, B} and {B, C} give allParameters of three ids; a null locationIds or parameterIds array
	 * adds nothing to the selection.
	 */
	private void searchInArchiveInBackground(Event[] events) {
		totalSizeObservedData = 0f;
		totalSizeExternalForecastData = 0f;
		totalSizeSimulatedData = 0f;
		totalSizeSnapShotData = 0f;
		messageFilesCount = 0;
		ratingCurveFilesCount = 0;
		configurationFilesCount = 0;
		reportFilesCount = 0;
		// HashSets remove duplicates across events, so the arrays built at the end hold each id
		// once, in no set order.
		Set<String> locationSet = new HashSet<>();
		Set<String> parameterSet = new HashSet<>();
		HashSet<String> selectedLocationSet = new HashSet<>();
		HashSet<String> selectedParameterSet = new HashSet<>();
		for (Event event : events) {
			float observedSize = archiveServer.getTotalFileSize(event.getAreaId(), MetaDataType.observed, event.getStartTime(), event.getEndTime());
			totalSizeObservedData += observedSize;
			float simulatedSize = archiveServer.getTotalFileSize(event.getAreaId(), MetaDataType.simulated, event.getStartTime(), event.getEndTime());
			totalSizeSimulatedData += simulatedSize;
			float externalForecastSize = archiveServer.getTotalFileSize(event.getAreaId(), MetaDataType.externalForecast, event.getStartTime(), event.getEndTime());
			totalSizeExternalForecastData += externalForecastSize;
			// Overwritten on every pass, so after the loop the field holds the response for the
			// last event in the array.
			parameterLocationResponse = archiveServer.getLocationsAndParameters(event.getAreaId(), event.getStartTime(), event.getEndTime());
			locationSet.addAll(parameterLocationResponse.getInternalLocations());
			parameterSet.addAll(parameterLocationResponse.getInternalParameters());
			if (event.getLocationIds() != null) Collections.addAll(selectedLocationSet, event.getLocationIds());
			if (event.getParameterIds() != null) Collections.addAll(selectedParameterSet, event.getParameterIds());
			messageFilesCount += archiveServer.countFiles(event.getAreaId(), MetaDataType.forecasterNotes, event.getStartTime(), event.getEndTime());
			ratingCurveFilesCount += archiveServer.countFiles(event.getAreaId(), MetaDataType.ratingcurves, event.getStartTime(), event.getEndTime());
			configurationFilesCount += archiveServer.countFiles(event.getAreaId(), MetaDataType.config, event.getStartTime(), event.getEndTime());
			reportFilesCount += archiveServer.countFiles(event.getAreaId(), MetaDataType.reports, event.getStartTime(), event.getEndTime());
			totalSizeSnapShotData += archiveServer.getTotalFileSize(event.getAreaId(), MetaDataType.snapshot, event.getStartTime(), event.getEndTime());
		}
		// The finished arrays replace the fields only after the loop, so a dialog that is open
		// during the search keeps the old lists.
		allParameters = Clasz.strings.newArrayFrom(parameterSet);
		allLocations = Clasz.strings.newArrayFrom(locationSet);
		selectedLocations = Clasz.strings.newArrayFrom(selectedLocationSet);
		selectedParameters = Clasz.strings.newArrayFrom(selectedParameterSet);
	}

	/**
	 * Must run on the event dispatch thread, as the UI timer does; the parameter and location
	 * texts are left unchanged when their lists are empty.
	 */
	private void refreshGUI() {
		updateParametersText();
		updateLocationsText();

		// The " Mb" suffix is added to the formatted size values, e.g. a total of 3.14159 shows as
		// "3.14 Mb".
		observedDataInfo.setText(decimalFormat.format(totalSizeObservedData) + " Mb");
		simulatedDataInfo.setText(decimalFormat.format(totalSizeSimulatedData) + " Mb");
		externalForecastInfo.setText(decimalFormat.format(totalSizeExternalForecastData) + " Mb");
		forecasterNotesInfo.setText(String.valueOf(messageFilesCount));
		ratingCurvesInfo.setText(String.valueOf(ratingCurveFilesCount));
		configurationInfo.setText(String.valueOf(configurationFilesCount));
		reportInfo.setText(String.valueOf(reportFilesCount));
		snapShotInfo.setText(decimalFormat.format(totalSizeSnapShotData) + " Mb");

		String borderTitle = MESSAGES.getString("SummaryPanel.BorderTitle");
		componentsPanel.setBorder(BorderFactory.createTitledBorder(borderTitle));
	}

	/**
	 * Clears events so the background thread takes the area query on its next pass.
	 */
	public void searchInArchive(String areaId, long startTime, long endTime) {
		indicateStartSearchInArchive();
		this.events = null;
		this.areaId = areaId;
		this.startTime = startTime;
		this.endTime = endTime;
		dataDirty.set(true);
	}

	/**
	 * Unlike the events version, every selection is reset to the full sorted list of parameters
	 * and locations found in the area and time span.
	 */
	private void searchInArchiveInBackground(String areaId, long startTime, long endTime) {
		// Equal start and end times are accepted; a reversed span only logs an error and skips
		// every query, leaving the totals of the previous search in place.
		if (startTime > endTime) {
			log.error("The start time should be smaller than the end time");
			return;
		}

		// Counts are zeroed and then incremented once below, so each holds the single count for
		// this area and span.
		messageFilesCount = 0;
		ratingCurveFilesCount = 0;
		configurationFilesCount = 0;
		reportFilesCount = 0;

		totalSizeObservedData = archiveServer.getTotalFileSize(areaId, MetaDataType.observed, startTime, endTime);
		totalSizeExternalForecastData = archiveServer.getTotalFileSize(areaId, MetaDataType.externalForecast, startTime, endTime);
		totalSizeSimulatedData = archiveServer.getTotalFileSize(areaId, MetaDataType.simulated, startTime, endTime);

		parameterLocationResponse = archiveServer.getLocationsAndParameters(areaId, startTime, endTime);

		Set<String> parameterSet = parameterLocationResponse.getInternalParameters();
		allParameters = Clasz.strings.newArrayFrom(parameterSet);
		Arrays.sort(allParameters);
		String[] parameters = allParameters;
		// The dialog update and the new selection are posted to the event dispatch thread;
		// parameters is a local copy because the lambda needs an effectively final value.
		SwingUtilities.invokeLater(() -> {
			if (parameterPanel != null) parameterPanel.setItems(parameters);
			// clone gives the selection its own array, so later changes to selectedParameters do
			// not change allParameters.
			selectedParameters = parameters.clone();
		});

		Set<String> locationSet = parameterLocationResponse.getInternalLocations();
		allLocations = Clasz.strings.newArrayFrom(locationSet);
		Arrays.sort(allLocations);
		String[] locations = allLocations;
		SwingUtilities.invokeLater(() -> {
			if (locationsPanel != null) locationsPanel.setItems(locations);
			selectedLocations = locations.clone();
		});

		messageFilesCount += archiveServer.countFiles(areaId, MetaDataType.forecasterNotes, startTime, endTime);
		ratingCurveFilesCount += archiveServer.countFiles(areaId, MetaDataType.ratingcurves, startTime, endTime);
		configurationFilesCount += archiveServer.countFiles(areaId, MetaDataType.config, startTime, endTime);
		reportFilesCount += archiveServer.countFiles(areaId, MetaDataType.reports, startTime, endTime);
		// Assigned directly instead of added, as with the other three size totals in this method.
		totalSizeSnapShotData = archiveServer.getTotalFileSize(areaId, MetaDataType.snapshot, startTime, endTime);
	}

	/**
	 * Returns early while no locations are known, so the label keeps its placeholder and the
	 * button stays disabled; otherwise shows the number available and the number selected.
	 */
	private void updateLocationsText() {
		if (allLocations == null || allLocations.length == 0) return;
		String available = allLocations.length + " " + MESSAGES.getString("SummaryPanel.Available");
		String text = available + ", " + selectedLocations.length + " " + MESSAGES.getString("SummaryPanel.Selected");
		observedLocationsInfo.setText(text);
		res.setEnabled(selectLocationsActionListener, true);
	}

	/**
	 * Same rules as updateLocationsText, applied to the parameter label and button.
	 */
	private void updateParametersText() {
		if (allParameters == null || allParameters.length == 0) return;
		String available = allParameters.length + " " + MESSAGES.getString("SummaryPanel.Available");
		String text = available + ", " + selectedParameters.length + " " + MESSAGES.getString("SummaryPanel.Selected");
		observedParametersInfo.setText(text);
		res.setEnabled(selectParameterActionListener, true);
	}

	/**
	 * Builds a non-floating toolbar with wrapping left-aligned layout and icons loaded next to
	 * ArchiveModulePanel; search, parameter and location buttons are added in that order.
	 */
	private JToolBarPlus initToolBar() {
		res = new JToolBarPlus();
		res.setLayout(new WrappingLayout(FlowLayout.LEFT, 1, 1));
		res.setOrientation(SwingConstants.HORIZONTAL);
		res.setFloatable(false);
		res.setIconResource(ArchiveModulePanel.class, "icons");
		res.add("search.png", MESSAGES.getString("ToolTip.search"), "", searchActionListener);
		String parameterToolTip = allowSelection ? MESSAGES.getString("ToolTip.selectParameter") : MESSAGES.getString("ToolTip.viewParameter");
		res.add("summary_parameter.png", parameterToolTip, null, selectParameterActionListener);
		String locationToolTip = allowSelection ? MESSAGES.getString("ToolTip.selectLocation") : MESSAGES.getString("ToolTip.viewLocation");
		res.add("summary_location.png", locationToolTip, null, selectLocationsActionListener);
		// Both dialog buttons start disabled because no lists exist before the first search.
		res.setEnabled(selectParameterActionListener, false);
		res.setEnabled(selectLocationsActionListener, false);
		return res;
	}

	/**
	 * Maps each selected internal parameter to its external ids in the stored response and joins
	 * them, without duplicates and in no set order; an empty selection returns an empty array
	 * without reading the response, otherwise a search must already have set it.
	 */
	public String[] getSelectedParameters() {
		Set<String> set = new HashSet<>();
		for (String parameter : selectedParameters) {
			set.addAll(parameterLocationResponse.getExternalParameterIds(parameter));
		}
		return Clasz.strings.newArrayFrom(set);
	}

	/**
	 * Works like getSelectedParameters, but for locations, using the external location ids in the
	 * stored response.
	 */
	public String[] getSelectedLocations() {
		Set<String> set = new HashSet<>();
		for (String location : selectedLocations) {
			set.addAll(parameterLocationResponse.getExternalLocationIds(location));
		}
		return Clasz.strings.newArrayFrom(set);
	}
}

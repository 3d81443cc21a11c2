/*
 * Collects archive statistics for a set of events, or for one area and time window, and shows them
 * as a column of labelled values with a small toolbar. The public searchInArchive methods run on
 * the caller's thread: they store the request, clear the labels and raise dataDirty. A background
 * thread that polls every 100 ms then queries the ArchiveServer, fills the size, count and id
 * fields and raises guiDirty. A one-second Swing Timer copies those fields into the labels. The
 * toolbar opens SelectionPanel dialogs for parameters and locations, and
 * getSelectedParameters/getSelectedLocations map the chosen internal ids to external ids. dispose
 * stops both the thread and the timer.
 */
package nl.ixvodex.fews.gui.plugin.event.panels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.Timer;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.archive.client.ParameterLocationResponse;
import nl.ixvodex.archive.harvest.util.OpenArchiveMetaDataWrapper.MetaDataType;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.fews.gui.plugin.event.ArchiveModulePanel;
import nl.ixvodex.fews.gui.plugin.event.panels.contentarchive.SelectionPanel;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JToolBarPlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SummaryPanel extends JPanel implements Disposable {
    private static final Logger log = LogManager.getLogger();
    private static final Messages MESSAGES = Messages.initLanguage( ArchiveModulePanel.class.getPackage().getName(), "messages");
    /**
     * Placeholder shown in every value label before a result arrives and again after each
     * resetData.
     */
    private static final String NODATA = "--";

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
     * Used for every size label; for example 3.14159 is shown as "3.14" before the " Mb" suffix is
     * added.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("##.##");
    private final ActionListener actionListener; // notified when the search action is triggered from the toolbar

    /**
     * Replaced as a whole by the background search; the dialogs show it and its length is the
     * "available" count.
     */
    private String[] allParameters = Clasz.strings.emptyArray(); // set of all internal parameters
    private String[] allLocations = Clasz.strings.emptyArray(); // set of all internal locations

    /**
     * After an area search this holds every available id; after an event search it holds the ids
     * carried by the events themselves.
     */
    private String[] selectedParameters = Clasz.strings.emptyArray(); // set of selected internal parameters
    private String[] selectedLocations = Clasz.strings.emptyArray(); // set of selected internal locations

    /**
     * Decides whether the dialogs report changes back and which titles and tooltips are used.
     */
    private boolean allowSelection = false;
    /**
     * These counters and the size totals below are reset at the start of each background search
     * and written only by that thread.
     */
    private int messageFilesCount = 0;
    private int ratingCurveFilesCount = 0;
    private int configurationFilesCount = 0;
    private int reportFilesCount = 0;
    private SelectionPanel parameterPanel = null;
    private SelectionPanel locationsPanel = null;

    /**
     * Loop condition of the background thread: set true at the end of the constructor and false in
     * dispose.
     */
    private boolean alive = false;

    /**
     * dataDirty is raised by a search request and consumed by the background thread; guiDirty is
     * raised after a search and consumed by the timer. getAndSet makes each raise lead to one
     * pass, however many requests came in between.
     */
    private final AtomicBoolean dataDirty = new AtomicBoolean(false);
    private final AtomicBoolean guiDirty = new AtomicBoolean(false);

    /**
     * Totals in the unit shown as " Mb"; an event search adds one value per event, while an area
     * search assigns a single value.
     */
    private float totalSizeObservedData = 0;
    private float totalSizeExternalForecastData = 0;
    private float totalSizeSimulatedData = 0;
    private float totalSizeSnapShotData = 0;

    /**
     * At most one of events and areaId is non-null after a request, because each searchInArchive
     * method nulls the other.
     */
    private Event[] events = null;
    private String areaId = null;
    /**
     * The full long range is the default; these bounds are used only together with areaId.
     */
    private long startTime = Long.MIN_VALUE;
    private long endTime = Long.MAX_VALUE;

    /**
     * Created when the field is initialised but started only at the end of the constructor, after
     * alive is true.
     */
    private final Thread loadStatisticsThread = ThreadUtils.newThread("_SearchEventPanelDownload", this::loadStatisticsRunnable);

    /**
     * An interruption ends the loop only once alive is false. While the panel is hidden or an
     * archive repair is running, the check is skipped and dataDirty stays raised, so the pending
     * request runs later.
     */
    private void loadStatisticsRunnable() {
        while (alive) {
            try {
                ThreadUtils.sleep(100L);
            } catch (Interruption e) {
                if (!alive) return;
            }
            if (!isShowing()) continue;
            if ( FewsInstance.getEnvironment().isRepairAndDefragRunning() ) continue;
            try {
                // The flag is cleared before the search starts, so a request that arrives during a
                // slow search raises it again and is handled on the next pass.
                if (dataDirty.getAndSet(false)) {
                    if (events != null) {
                        searchInArchiveInBackground(events);
                    }
                    // Each request clears the other kind of search, so only the latest one runs.
                    if (areaId != null) {
                        searchInArchiveInBackground(areaId, startTime, endTime);
                    }
                    // If either search throws, this line is skipped and the exception is logged,
                    // so this pass does not trigger a refresh.
                    guiDirty.set(true);
                }
            }
            catch (Exception e){
                log.error("Error when searching for summary info in the archive %s", e);
            }
        }
    }

    /**
     * Runs on the event dispatch thread. While the panel is hidden, guiDirty stays raised and the
     * refresh happens once it is shown.
     */
    private final Timer updateUiTimer = new Timer(1000, event -> {
        if (!isShowing()) return;
        if (guiDirty.getAndSet(false)) refreshGUI();
    });

    /**
     * The forwarded event uses id 0 and command "search"; its source is this anonymous listener,
     * not the panel.
     */
    private final ActionListener searchActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            actionListener.actionPerformed(new ActionEvent(this, 0, "search"));
        }
    }; /// listener for the search button

    /**
     * The toolbar uses these listener instances as keys in setEnabled, so the same instances must
     * be passed when the buttons are enabled or disabled.
     */
    private final ActionListener selectParameterActionListener = event -> showParameters();
    private JToolBarPlus toolBar;
    private final ActionListener selectLocationsActionListener = event -> showLocations();
    private final JPanel componentsPanel;
	/**
	 * Holds the most recent response only; getSelectedParameters and getSelectedLocations use the
	 * list below instead.
	 */
	private ParameterLocationResponse parameterLocationResponse = null;
	/**
	 * Starts empty, so the id getters return empty arrays until a search has finished.
	 */
	private List<ParameterLocationResponse> parameterLocationResponses = Collections.emptyList();

    public SummaryPanel( ArchiveServer archiveServer, ActionListener actionListener, boolean allowSelection ) {
        this.archiveServer = archiveServer;
        this.actionListener = actionListener;
        this.allowSelection = allowSelection;

        setPreferredSize((new Dimension(330, 100)));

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

		// Both arrays must have the same length and order: row i of the names is paired with row i
		// of the values because both columns are stacked with the same spacing.
		JLabel[] labels = { simulatedDataLabel, observedDataLabel, observedParametersLabel, observedLocationsLabel, externalForecastLabel,
            forecasterNotesLabel, ratingCurvesLabel, configurationLabel, reportLabel, snapShotLabel };
		JLabel[] infoLabels = { simulatedDataInfo, observedDataInfo, observedParametersInfo, observedLocationsInfo, externalForecastInfo,
            forecasterNotesInfo, ratingCurvesInfo, configurationInfo, reportInfo, snapShotInfo };
		// The longest name anchors the column edge, so every name is right-aligned to it and every
		// value starts just after it.
		int indexOfLongestLabel = getIndexOfLongestLabel( labels );
        placeComponentsOnPanel( labels, infoLabels, layout, indexOfLongestLabel );

        setLayout( new BorderLayout());
        add( initToolBar(), BorderLayout.WEST);
        add( componentsPanel, BorderLayout.CENTER);

        // Set before the thread starts so the loop does not end at once.
        alive = true;
        updateUiTimer.start();
        loadStatisticsThread.start();
    }

	/**
	 * Compares character counts, not pixel widths; on a tie the earlier label wins because the
	 * comparison is strict. Needs at least one label.
	 */
	private int getIndexOfLongestLabel(JLabel[] labels) {
		int index = 0;
		int length = labels[index].getText().length();
		for (int i = 1; i < labels.length; i++) {
			if (labels[i].getText().length() > length) {
				index = i;
				length = labels[i].getText().length();
			}
		}
		return index;
	}

	/**
	 * alive is cleared first so that the thread, once interrupted or woken, leaves its loop. Any
	 * open dialogs are disposed before the thread and timer are stopped.
	 */
	public void dispose() {
        alive = false;

        if ( parameterPanel != null ) {
            parameterPanel.dispose();
        }
        if ( locationsPanel != null ) {
            locationsPanel.dispose();
        }

        ThreadUtils.stop( loadStatisticsThread );
        updateUiTimer.stop();
    }


    /**
     * Registered only when allowSelection is true; it copies the dialog's current choice and
     * updates the parameter count text.
     */
    private final ActionListener parameterPanelSelectionListener = event -> {
        selectedParameters = parameterPanel.getSelectedItems();
        updateParametersText();
    };


    private final ActionListener locationsPanelSelectionListener = e -> {
        selectedLocations = locationsPanel.getSelectedItems();
        updateLocationsText();
    };


    /**
     * The dialog is created once and then reused. Each call refreshes it through init with the
     * current selected and available parameters, so results from a newer search appear.
     */
    private void showParameters() {
        JFrame parentFrame = WindowUtils.getParentFrame(this);
        if (parameterPanel == null ) {
            String title = allowSelection ? MESSAGES.getString("SummaryPanel.selectParametersTitle" ) :  MESSAGES.getString("SummaryPanel.viewParametersTitle" ) ;
            parameterPanel = new SelectionPanel( parentFrame, title, allParameters, allowSelection );
            if ( allowSelection ) {
                parameterPanel.setActionListener(parameterPanelSelectionListener);
            }
        }
        parameterPanel.init( selectedParameters, allParameters );
        parameterPanel.setVisible( true );
    }

    private void showLocations() {
        JFrame parentFrame = WindowUtils.getParentFrame(this);
        if (locationsPanel == null ) {
            String title = allowSelection ? MESSAGES.getString("SummaryPanel.selectLocationsTitle" ) :  MESSAGES.getString("SummaryPanel.viewLocationsTitle" ) ;
            locationsPanel = new SelectionPanel( parentFrame, title, allLocations, allowSelection );
            if ( allowSelection ) {
                locationsPanel.setActionListener(locationsPanelSelectionListener);
            }
        }
        locationsPanel.init(selectedLocations, allLocations);
        locationsPanel.setVisible( true );
        // Reads the selection back from the dialog after it is shown and updates the location
        // text, even when selection is not allowed.
        selectedLocations = locationsPanel.getSelectedItems();
        updateLocationsText();
    }

    /**
     * Names are placed first because the value column is positioned relative to the longest name.
     */
    private void placeComponentsOnPanel(JLabel[] labels, JLabel[] infoLabels, SpringLayout layout, int longestLabelIndex) {
		adjustLabelsToLongestLabelEnd(layout, labels, longestLabelIndex);
		placeLabelsUnderEachOther(layout, labels);

		adjustInfoLabelsToLongestLabel(layout, infoLabels, labels[longestLabelIndex]);

		placeLabelsUnderEachOther(layout, infoLabels);

		addLabelsToComponentsPanel(labels);
		addLabelsToComponentsPanel(infoLabels);
	}

	/**
	 * The first label sits 5 px below the top of componentsPanel and each next label 5 px below
	 * the previous one.
	 */
	private void placeLabelsUnderEachOther(SpringLayout layout, JLabel[] labels) {
		layout.putConstraint(SpringLayout.NORTH, labels[0], 5, SpringLayout.NORTH, componentsPanel);
		for (int i = 1; i < labels.length; i++) {
			layout.putConstraint(SpringLayout.NORTH, labels[i], 5, SpringLayout.SOUTH, labels[i - 1]);
		}
	}

	/**
	 * Only the longest name is pinned by its west edge, to this SummaryPanel; every other name has
	 * its east edge tied to the longest one's east edge, which right-aligns the column.
	 */
	private void adjustLabelsToLongestLabelEnd(SpringLayout layout, JLabel[] labels, int longestLabelIndex) {
		layout.putConstraint(SpringLayout.WEST, labels[longestLabelIndex], 0, SpringLayout.WEST, this);
		for (int i = 0; i < labels.length; i++) {
			if (i != longestLabelIndex) {
				layout.putConstraint(SpringLayout.EAST, labels[i], 0, SpringLayout.EAST, labels[longestLabelIndex]);
			}
		}
	}

	/**
	 * All values start 5 px to the right of the longest name, so they line up in one column.
	 */
	private void adjustInfoLabelsToLongestLabel(SpringLayout layout, JLabel[] labels, JLabel longestLabel) {
		for (int i = 0; i < labels.length; i++) {
			layout.putConstraint(SpringLayout.WEST, labels[i], 5, SpringLayout.EAST, longestLabel);
		}
	}

	private void addLabelsToComponentsPanel(JLabel[] labels) {
		Arrays.stream(labels).forEach(componentsPanel::add);
	}

	/** clears the summary fields */
    public void resetData() {
        observedDataInfo.setText( NODATA );
        simulatedDataInfo.setText( NODATA );
        externalForecastInfo.setText( NODATA );
        observedParametersInfo.setText( NODATA );
        observedLocationsInfo.setText( NODATA );
        forecasterNotesInfo.setText( NODATA );
        ratingCurvesInfo.setText( NODATA );
        configurationInfo.setText( NODATA );
        reportInfo.setText( NODATA );
        snapShotInfo.setText( NODATA );

        toolBar.setEnabled(selectParameterActionListener, false);
        toolBar.setEnabled(selectLocationsActionListener, false);
    }

    /** sets the data for searching and clear the gui fields. The actual serach will be done in a background thread and the
     * GUI fields will be filled once the result is available */
    public void searchInArchive( Event[] events ) {
        // Runs on the caller's thread, so the labels are cleared at once while the query itself
        // waits for the background thread.
        indicateStartSearchInArchive();
        this.events = events;
        this.areaId = null;
        dataDirty.set( true );
    }

    /** Executes the actual search. code called by the background thread */
    private void searchInArchiveInBackground(Event[] events) {
        totalSizeObservedData = 0;
        totalSizeExternalForecastData = 0;
        totalSizeSimulatedData = 0;
        totalSizeSnapShotData = 0;
        messageFilesCount = 0;
        ratingCurveFilesCount = 0;
        configurationFilesCount = 0;
        reportFilesCount = 0;
        Set<String> internalLocations = new HashSet<>();
        Set<String> internalParameters = new HashSet<>();
        HashSet<String> locationIds = new HashSet<>();
        HashSet<String> parameterIds = new HashSet<>();
        List<ParameterLocationResponse> responses = new ArrayList<>();
        for (Event event : events) {
            float observedFileSize = archiveServer.getTotalFileSize( event.getAreaId(), MetaDataType.observed,
                event.getStartTime(), event.getEndTime() );
            totalSizeObservedData += observedFileSize;
            float simulatedFileSize = archiveServer.getTotalFileSize( event.getAreaId(), MetaDataType.simulated,
                event.getStartTime(), event.getEndTime() );
            totalSizeSimulatedData += simulatedFileSize;
            float externalForecastFileSize = archiveServer.getTotalFileSize( event.getAreaId(), MetaDataType.externalForecast,
                event.getStartTime(), event.getEndTime() );
            totalSizeExternalForecastData += externalForecastFileSize;
			// Overwritten per event, but every response is kept. getSelectedParameters and
			// getSelectedLocations map ids through all kept responses.
			parameterLocationResponse = archiveServer.getLocationsAndParameters(event.getAreaId(), event.getStartTime(), event.getEndTime());
			responses.add(parameterLocationResponse);

			internalLocations.addAll(parameterLocationResponse.getInternalLocations());
			internalParameters.addAll(parameterLocationResponse.getInternalParameters());

			// Events without id arrays add nothing to the selection, so it may stay empty while
			// data is available.
			if (event.getLocationIds() != null) {
				Collections.addAll(locationIds, event.getLocationIds());
			}
			if (event.getParameterIds() != null) {
				Collections.addAll(parameterIds, event.getParameterIds());
			}

            messageFilesCount += archiveServer.countFiles( event.getAreaId(), MetaDataType.forecasterNotes,
                event.getStartTime(), event.getEndTime() );
            ratingCurveFilesCount += archiveServer.countFiles( event.getAreaId(), MetaDataType.ratingcurves,
                event.getStartTime(), event.getEndTime() );
            configurationFilesCount += archiveServer.countFiles( event.getAreaId(), MetaDataType.config,
                event.getStartTime(), event.getEndTime() );
            reportFilesCount += archiveServer.countFiles( event.getAreaId(), MetaDataType.reports,
                event.getStartTime(), event.getEndTime() );
            totalSizeSnapShotData += archiveServer.getTotalFileSize( event.getAreaId(), MetaDataType.snapshot,
                event.getStartTime(), event.getEndTime() );
        }
        // Each field is replaced only after the loop ends, so no partly filled list is ever
        // assigned to these fields.
        parameterLocationResponses = responses;
        allParameters = Clasz.strings.newArrayFrom( internalParameters );
        allLocations = Clasz.strings.newArrayFrom( internalLocations );
        selectedLocations = Clasz.strings.newArrayFrom( locationIds );
        selectedParameters = Clasz.strings.newArrayFrom( parameterIds );
    }

    /**
     * Runs on the event dispatch thread from the timer and sets the normal border title back in
     * place of the "searching" title.
     */
    private void refreshGUI() {
        updateParametersText();
        updateLocationsText();
        observedDataInfo.setText( decimalFormat.format( totalSizeObservedData ) + " Mb" );
        simulatedDataInfo.setText( decimalFormat.format( totalSizeSimulatedData ) +" Mb" );
        externalForecastInfo.setText( decimalFormat.format( totalSizeExternalForecastData ) + " Mb" );
        forecasterNotesInfo.setText( String.valueOf( messageFilesCount ));
        ratingCurvesInfo.setText( String.valueOf( ratingCurveFilesCount ) );
        configurationInfo.setText( String.valueOf( configurationFilesCount ) );
        reportInfo.setText( String.valueOf( reportFilesCount ) );
        snapShotInfo.setText( decimalFormat.format( totalSizeSnapShotData ) + " Mb" );
        String borderTitle = MESSAGES.getString( "SummaryPanel.BorderTitle" );
        componentsPanel.setBorder(BorderFactory.createTitledBorder(borderTitle));
    }

    /** sets the search request for the backend thread. The GUI fields will be cleared. */
    public void searchInArchive(String areaId, long startTime, long endTime) {
        // Clears the labels on the caller's thread; the times are stored next to the area so that
        // the background thread reads them as one request.
        indicateStartSearchInArchive();
        this.areaId = areaId;
        this.events = null;
        this.startTime = startTime;
        this.endTime = endTime;
        dataDirty.set( true );
    }

    /** The actual search, run in a backend thread. */
    private void searchInArchiveInBackground(String areaId, long startTime, long endTime) {
        // Equal start and end times are allowed. On this early return no field changes, so the
        // refresh that follows shows the values from the previous search.
        if ( startTime > endTime )  {
            log.error("The start time should be smaller than the end time");
            return;
        }

        // Reset to zero and then added to once, so each counter ends up holding a single count for
        // this area.
        messageFilesCount = 0;
        ratingCurveFilesCount = 0;
        configurationFilesCount = 0;
        reportFilesCount = 0;

        totalSizeObservedData = archiveServer.getTotalFileSize( areaId, MetaDataType.observed, startTime, endTime );
        totalSizeExternalForecastData = archiveServer.getTotalFileSize( areaId, MetaDataType.externalForecast, startTime, endTime );
        totalSizeSimulatedData = archiveServer.getTotalFileSize( areaId, MetaDataType.simulated, startTime, endTime );
		parameterLocationResponse = archiveServer.getLocationsAndParameters(areaId, startTime, endTime);
		// Wrapped as a one-element list so that the id getters handle both kinds of search the
		// same way.
		parameterLocationResponses = Collections.singletonList(parameterLocationResponse);

        Set<String> internalParameters = parameterLocationResponse.getInternalParameters();
        allParameters = Clasz.strings.newArrayFrom( internalParameters );
        // Sorted so the dialogs list ids in order; an open dialog receives the new list at once.
        Arrays.sort(allParameters);
        if (parameterPanel != null) {
        	parameterPanel.setItems( allParameters );
		}
        // In an area search every available parameter starts as selected, and the same holds for
        // locations below.
        selectedParameters = Clasz.strings.copyOfArray( allParameters );

        Set<String> internalLocations = parameterLocationResponse.getInternalLocations();
        allLocations = Clasz.strings.newArrayFrom( internalLocations );
		Arrays.sort( allLocations );
        if ( locationsPanel != null ) {
        	locationsPanel.setItems( allLocations );
		}
        selectedLocations = Clasz.strings.copyOfArray( allLocations );

        messageFilesCount += archiveServer.countFiles( areaId, MetaDataType.forecasterNotes, startTime, endTime );
        ratingCurveFilesCount += archiveServer.countFiles( areaId, MetaDataType.ratingcurves, startTime, endTime );
        configurationFilesCount += archiveServer.countFiles( areaId, MetaDataType.config, startTime, endTime );
        reportFilesCount += archiveServer.countFiles( areaId, MetaDataType.reports, startTime, endTime );
        totalSizeSnapShotData = archiveServer.getTotalFileSize( areaId, MetaDataType.snapshot, startTime, endTime );

    }

    /**
     * Border and labels change at once so the user sees that a search is pending until refreshGUI
     * replaces the title.
     */
    private void indicateStartSearchInArchive() { // refresh the 'searching ...' label and clear all fields
        String borderTitle = MESSAGES.getString( "SummaryPanel.SearchingBorderTitle" );
        componentsPanel.setBorder(BorderFactory.createTitledBorder(borderTitle));
        resetData();
    }

    private void updateLocationsText() {
        // With no locations the label keeps its placeholder and the button stays disabled after
        // resetData.
        if ( allLocations == null || allLocations.length == 0 ) {
            return;
        }
        String availableText = allLocations.length + " " + MESSAGES.getString("SummaryPanel.Available");
        // For example, 12 available and 3 selected gives "12 " plus the Available text, then ", 3
        // " plus the Selected text.
        String selectedText = availableText + ", " + selectedLocations.length + " " + MESSAGES.getString( "SummaryPanel.Selected" );
        observedLocationsInfo.setText(selectedText);
        toolBar.setEnabled(selectLocationsActionListener, true);
    }

    private void updateParametersText() {
        // Same rule as for locations: with no parameters the label and button are left unchanged.
        if ( allParameters == null || allParameters.length == 0 ) return;
        String availableText = allParameters.length + " " + MESSAGES.getString( "SummaryPanel.Available" );
        String selectedText = availableText + ", " + selectedParameters.length + " " + MESSAGES.getString( "SummaryPanel.Selected" );
        observedParametersInfo.setText(selectedText);
        toolBar.setEnabled(selectParameterActionListener, true);
    }

    /** returns the toolbar that should be placed in the BorderLayout.West position  */
    private JToolBarPlus initToolBar() {
        // Kept in a field because resetData and the text update methods enable and disable its
        // buttons.
        toolBar = new JToolBarPlus();
        toolBar.setIconResource(ArchiveModulePanel.class, "icons");
        // The search button calls searchActionListener, which forwards to the listener passed to
        // the constructor.
        toolBar.add("search.png", MESSAGES.getString("ToolTip.search"), "", searchActionListener);
        String parameterTooltip = allowSelection ? MESSAGES.getString("ToolTip.selectParameter" ) : MESSAGES.getString("ToolTip.viewParameter" );
        toolBar.add("summary_parameter.png", parameterTooltip, null, selectParameterActionListener);
        String locationTooltip = allowSelection ? MESSAGES.getString("ToolTip.selectLocation" ) : MESSAGES.getString("ToolTip.viewLocation" );
        toolBar.add("summary_location.png", locationTooltip, null, selectLocationsActionListener);
        toolBar.setEnabled(selectParameterActionListener, false); // since no gui-items yet and upfront there's no data is found...
        toolBar.setEnabled(selectLocationsActionListener, false); // since no gui-items yet and upfront there's no data is found...
        return toolBar;
    }

	/**
	 * Each selected internal id is looked up in every kept response and the results are merged in
	 * a set. For example, if one response maps an id to {A} and another to {A, B}, the result is
	 * {A, B}; the order of the returned array is not defined.
	 */
	public String[] getSelectedParameters() {
		Set<String> external = new HashSet<>();
		for (String parameterId : selectedParameters) {
			for (ParameterLocationResponse response : parameterLocationResponses) {
				external.addAll(response.getExternalParameterIds(parameterId));
			}
		}
    	return Clasz.strings.newArrayFrom(external);
	}

	/**
	 * Works like getSelectedParameters, but for location ids; before any search both the selection
	 * and the response list are empty, so the result is empty.
	 */
	public String[] getSelectedLocations() {
		Set<String> external = new HashSet<>();
		for (String locationId : selectedLocations) {
			for (ParameterLocationResponse response : parameterLocationResponses) {
				external.addAll(response.getExternalLocationIds(locationId));
			}
		}
		return Clasz.strings.newArrayFrom(external);
	}
}

/*
 * Collects archive statistics for either a list of events or one area and time range, and shows
 * them as label rows next to a toolbar. The public searchInArchive methods run on the caller's
 * thread: they reset the labels, store the request and raise dataDirty. A background thread polls
 * that flag every 100 ms, runs the archive queries into shared fields and raises guiDirty. A
 * one-second Swing timer then copies those fields into the labels. The toolbar opens
 * SelectionPanel dialogs over the parameter and location lists, and dispose must be called to end
 * both the thread and the timer.
 */
package nl.ixvodex.fews.gui.plugin.event.panels;

import java.awt.BorderLayout;
import java.awt.Dimension;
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
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.archive.client.ParameterLocationResponse;
import nl.ixvodex.archive.harvest.util.GeoNetworkMetaDataWrapper;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.fews.gui.plugin.event.ArchiveModulePanel;
import nl.ixvodex.fews.gui.plugin.event.Messages;
import nl.ixvodex.fews.gui.plugin.event.panels.contentarchive.SelectionPanel;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.MnemonicUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SummaryPanel extends JPanel implements Disposable {
	private final static Logger log = LogManager.getLogger();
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
    /**
     * Placeholder shown in every value label until refreshGUI fills it; resetData puts it back at
     * the start of each search.
     */
    private final static String NODATA = "--";
    private final ArchiveServer archiveServer;
    /**
     * At most two fraction digits and no required integer digit, so 3.456 shows as "3.46" and 0.5
     * as ".5".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("##.##");
    /**
     * Outer listener notified when the toolbar search button is pressed.
     */
    private final ActionListener actionListener;
    /**
     * The all* arrays hold the full internal id lists from the last search. The selected* arrays
     * hold the subset chosen in the dialogs, or the ids taken from the events.
     */
    private String[] allParameters = Clasz.strings.emptyArray();
    private String[] allLocations = Clasz.strings.emptyArray();
    private String[] selectedParameters = Clasz.strings.emptyArray();
    private String[] selectedLocations = Clasz.strings.emptyArray();
    /**
     * Decides the dialog titles and tooltips, and whether the dialogs get a listener that writes
     * the selection back.
     */
    private boolean allowSelection = false;
    private int messageFilesCount = 0;
    private int ratingCurveFilesCount = 0;
    private int configurationFilesCount = 0;
    private int reportFilesCount = 0;
    private final JPanel componentsPanel;
    private SelectionPanel parameterPanel = null;
    private SelectionPanel locationsPanel = null;
	/**
	 * Loop condition of the background thread; set true at the end of the constructor and false in
	 * dispose.
	 */
	private boolean alive = false;

	/**
	 * dataDirty is raised by the public search methods and consumed by the background thread.
	 * guiDirty is raised by that thread and consumed by the timer. getAndSet(false) makes each
	 * raise handled once.
	 */
	private final AtomicBoolean dataDirty = new AtomicBoolean(false);
    private final AtomicBoolean guiDirty = new AtomicBoolean(false);
    private float totalSizeObservedData = 0;
    private float totalSizeExternalForecastData = 0;
    private float totalSizeSimulatedData = 0;
    private float totalSizeSnapShotData = 0;
    /**
     * The search request. The two search methods leave at most one of events and areaId non-null.
     * startTime and endTime start out spanning the whole long range.
     */
    private Event[] events = null;
    private String areaId = null;
    private long startTime = Long.MIN_VALUE;
    private long endTime = Long.MAX_VALUE;

    /**
     * Created here but started only at the end of the constructor, after alive is true, so the
     * loop does not exit at once.
     */
    private final Thread loadStatisticsThread = ThreadUtils.newThread("_SearchEventPanelDownload", this::loadStatisticsRunnable);

    private void loadStatisticsRunnable() {
        while (alive) {
            try {
                // An interruption while sleeping ends the loop only once dispose has cleared
                // alive; otherwise the loop carries on with its checks.
                ThreadUtils.sleep(100);
            } catch (Interruption e) {
                if(!alive)
                    return;
            }
            // While hidden, or while the repair runs, dataDirty stays raised, so the pending
            // search runs once these conditions clear.
            if (!isShowing() || FewsInstance.getEnvironment().isRepairAndDefragRunning())
                continue;
            try {
                // The flag is cleared before querying, so a request made during a slow query
                // raises it again and triggers one more pass.
                if (dataDirty.getAndSet(false)) {
                    // Each request clears the other kind of search, so only the latest one runs
                    // and its values end up in the shared fields.
                    if (events != null) searchInArchiveInBackground(events);
                    if (areaId != null) searchInArchiveInBackground(areaId, startTime, endTime);
                    // Reached only when the queries finish without throwing. After an exception
                    // the labels keep the placeholder and the searching border title.
                    guiDirty.set(true);
                }
            } catch (Exception e) {
                log.error("Error when searching for summary info in the archive %s", e);
            }
        }
    }

    /**
     * javax.swing.Timer fires on the event dispatch thread, so the labels are only touched there.
     * While hidden, guiDirty stays raised for a later tick.
     */
    private final Timer updateUiTimer = new Timer(1000, (e)->{
        if (!isShowing())
            return;
        if(guiDirty.getAndSet(false))
            refreshGUI();
    });

    /**
     * An anonymous class, so `this` is this listener; it becomes the source of the forwarded event
     * with command "search".
     */
    private final ActionListener searchActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            actionListener.actionPerformed(new ActionEvent(this, 0, "search"));
        }
    };

    /**
     * These listener instances also act as keys: res.setEnabled uses them to pick which toolbar
     * button to enable.
     */
    private final ActionListener selectParameterActionListener = (e)-> showParameters();

    private final ActionListener selectLocationsActionListener = (e)-> showLocations();

    private ParameterLocationResponse parameterLocationResponse = null;

    /**
     * Builds ten caption/value label pairs, lays them out in two aligned columns, adds the toolbar
     * on the left, then starts the timer and the thread.
     */
    public SummaryPanel(ArchiveServer archiveServer, ActionListener actionListener, boolean allowSelection) {
        this.archiveServer = archiveServer;
        this.actionListener = actionListener;
        this.allowSelection = allowSelection;

        setPreferredSize(new Dimension(330, 100));

        JLabel simulatedDataLabel = MnemonicUtils.createLabel(Messages.get("SummaryPanel.SimulatedData"));
        simulatedDataInfo = new JLabel(NODATA);
        JLabel observedDataLabel = MnemonicUtils.createLabel(Messages.get("SummaryPanel.ObservedData"));
        observedDataInfo = new JLabel(NODATA);

        JLabel observedParametersLabel = MnemonicUtils.createLabel(Messages.get("SummaryPanel.ObservedParameters"));
        observedParametersInfo = new JLabel(NODATA);
        JLabel observedLocationsLabel = MnemonicUtils.createLabel(Messages.get("SummaryPanel.ObservedLocations"));
        observedLocationsInfo = new JLabel(NODATA);

        JLabel externalForecastLabel = MnemonicUtils.createLabel(Messages.get("SummaryPanel.ExternalForecastData"));
        externalForecastInfo = new JLabel(NODATA);
        JLabel forecasterNotesLabel = MnemonicUtils.createLabel(Messages.get("SummaryPanel.ForecasterNotes"));
        forecasterNotesInfo = new JLabel(NODATA);
        JLabel ratingCurvesLabel = MnemonicUtils.createLabel(Messages.get("SummaryPanel.RatingCurves"));
        ratingCurvesInfo = new JLabel(NODATA);
        JLabel configurationLabel = MnemonicUtils.createLabel(Messages.get("SummaryPanel.Configuration"));
        configurationInfo = new JLabel(NODATA);
        JLabel reportsLabel = MnemonicUtils.createLabel(Messages.get("SummaryPanel.Reports"));
        reportInfo = new JLabel(NODATA);
        JLabel snapShotLabel = MnemonicUtils.createLabel(Messages.get("SummaryPanel.SnapShots"));
        snapShotInfo = new JLabel(NODATA);

        SpringLayout layout = new SpringLayout();

        componentsPanel = new JPanel();
        String borderTitle = Messages.get("SummaryPanel.BorderTitle");
        Border loweredetched = BorderFactory.createTitledBorder(borderTitle);
        componentsPanel.setBorder(loweredetched);
        componentsPanel.setLayout(layout);

        // Index-aligned with infoLabels: labels[i] captions infoLabels[i], and the array order is
        // the row order from top to bottom.
        JLabel[] labels = new JLabel[]{
                simulatedDataLabel,
                observedDataLabel,
                observedParametersLabel,
                observedLocationsLabel,
                externalForecastLabel,
                forecasterNotesLabel,
                ratingCurvesLabel,
                configurationLabel, reportsLabel, snapShotLabel};

        JLabel[] infoLabels = new JLabel[]{
                simulatedDataInfo,
                observedDataInfo,
                observedParametersInfo,
                observedLocationsInfo,
                externalForecastInfo,
                forecasterNotesInfo,
                ratingCurvesInfo,
                configurationInfo, reportInfo, snapShotInfo};
        // The longest caption becomes the anchor that every other caption and every value label
        // aligns to.
        placeComponentsOnPanel(labels, infoLabels, layout, getIndexOfLongestLabel(labels));

        setLayout(new BorderLayout());
        add(initToolBar(), BorderLayout.WEST);
        add(componentsPanel, BorderLayout.CENTER);

		alive = true;
		updateUiTimer.start();
		loadStatisticsThread.start();
    }

    /**
     * Returns the first label whose text is longest; ties keep the earlier index, so lengths [5,
     * 9, 9] give 1. The array must be non-empty.
     */
    private int getIndexOfLongestLabel(JLabel[] labels) {
        int indexLongestLabel = 0;
        int longestLabelLength = labels[0].getText().length();

        for (int i = 1; i < labels.length; i++)
            if (labels[i].getText().length() > longestLabelLength) {
                indexLongestLabel = i;
                longestLabelLength = labels[i].getText().length();
            }
        return indexLongestLabel;
    }

	@Override
	public void dispose() {
		// Cleared before stopping the thread so its loop, or its interrupted sleep, ends instead
		// of continuing.
		alive = false;
		if(parameterPanel != null)
			parameterPanel.dispose();
		if(locationsPanel != null)
			locationsPanel.dispose();
		ThreadUtils.stop(new Thread[]{loadStatisticsThread});
		updateUiTimer.stop();
	}

    /**
     * Attached only when allowSelection is true; copies the dialog's choice back and refreshes the
     * "available, selected" text.
     */
    private final ActionListener parameterPanelSelectionListener = (e)->{
                selectedParameters = parameterPanel.getSelectedItems();
                updateParametersText();
        };

    private final ActionListener locationsPanelSelectionListener = (e)->{
                selectedLocations = locationsPanel.getSelectedItems();
                updateLocationsText();
    };

    /**
     * Creates the dialog once and reuses it. Each opening re-seeds it with the current selection
     * and full list, which may have changed through a newer search.
     */
    private void showParameters() {
        JFrame frame = WindowUtils.getParentFrame(this);
        if (parameterPanel == null) {
            String title = allowSelection?Messages.get("SummaryPanel.selectParametersTitle"):Messages.get("SummaryPanel.viewParametersTitle");
            parameterPanel = new SelectionPanel(frame, title, allParameters, allowSelection);
            if (allowSelection)
               parameterPanel.setActionListener(parameterPanelSelectionListener);
        }
        parameterPanel.init(selectedParameters, allParameters);
        parameterPanel.setVisible(true);
    }

    private void showLocations() {
        JFrame frame = WindowUtils.getParentFrame(this);
        if (locationsPanel == null) {
            String title = allowSelection?Messages.get("SummaryPanel.selectLocationsTitle"):Messages.get("SummaryPanel.viewLocationsTitle");
            locationsPanel = new SelectionPanel(frame, title, allLocations, allowSelection);
            if (allowSelection)
                locationsPanel.setActionListener(locationsPanelSelectionListener);
        }
        locationsPanel.init(selectedLocations, allLocations);
        locationsPanel.setVisible(true);
        // Reads the selection back as soon as setVisible returns and refreshes the text.
        // showParameters relies only on its listener for this.
        selectedLocations = locationsPanel.getSelectedItems();
        updateLocationsText();
    }

    /**
     * Sets the horizontal constraints first, then the vertical chains, then adds both columns to
     * the panel.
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
     * The first label sits 5 px below the panel's top edge, and each next one 5 px below the
     * previous label's bottom.
     */
    private void placeLabelsUnderEachOther(SpringLayout layout, JLabel[] labels) {
        layout.putConstraint(SpringLayout.NORTH, labels[0], 5, SpringLayout.NORTH, componentsPanel);
        for (int i = 1; i < labels.length; i++)
            layout.putConstraint(SpringLayout.NORTH, labels[i], 5, SpringLayout.SOUTH, labels[i - 1]);
    }

    /**
     * Pins the longest caption to the west edge of this SummaryPanel and right-aligns every other
     * caption to its east edge, so all captions end at the same x.
     */
    private void adjustLabelsToLongestLabelEnd(SpringLayout layout, JLabel[] labels, int longestLabelIndex) {
        layout.putConstraint(SpringLayout.WEST, labels[longestLabelIndex], 0, SpringLayout.WEST, this);
        for (int i = 0; i < labels.length; i++)
            if (i != longestLabelIndex)
                layout.putConstraint(SpringLayout.EAST, labels[i], 0, SpringLayout.EAST, labels[longestLabelIndex]);
    }

    /**
     * Every value label starts 5 px right of the longest caption, forming the second column.
     */
    private void adjustInfoLabelsToLongestLabel(SpringLayout layout, JLabel[] infoLabels, JLabel longestLabel) {
        for (int i = 0; i < infoLabels.length; i++)
            layout.putConstraint(SpringLayout.WEST, infoLabels[i], 5, SpringLayout.EAST, longestLabel);
    }

    private void addLabelsToComponentsPanel(JLabel[] labels) {
        Arrays.stream(labels).forEach(componentsPanel::add);
    }

    /**
     * Also disables the two selection buttons; updateParametersText and updateLocationsText enable
     * them again once a search returns a non-empty list.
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
     * Returns at once; the query runs later on the background thread. areaId is nulled so only the
     * events path runs.
     */
    public void searchInArchive(Event[] events){
        indicateStartSearchInArchive();
        this.events = events;
        this.areaId = null;
        dataDirty.set(true);
    }

    /**
     * Swaps in the searching border title; refreshGUI restores the normal title when results
     * arrive.
     */
    private void indicateStartSearchInArchive() {
        String searchingBorderTitle = Messages.get("SummaryPanel.SearchingBorderTitle");
        Border loweredetched = BorderFactory.createTitledBorder(searchingBorderTitle);
        componentsPanel.setBorder(loweredetched);
        resetData();
    }

    /**
     * Totals are zeroed first because the loop adds to them; observed sizes 1.5 and 2.25 for two
     * events give 3.75, shown as "3.75 Mb". The sets merge ids found in more than one event. An
     * empty array leaves all totals at zero and all lists empty.
     */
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
        for (Event event:events) {
            float observedSize = archiveServer.getTotalFileSize(event.getAreaId(),
                    GeoNetworkMetaDataWrapper.MetaDataType.observed, event.getStartTime(), event.getEndTime());
            totalSizeObservedData += observedSize;
            float simulatedSize = archiveServer.getTotalFileSize(event.getAreaId(),
                    GeoNetworkMetaDataWrapper.MetaDataType.simulated, event.getStartTime(), event.getEndTime());
            totalSizeSimulatedData += simulatedSize;
            float externalForecastSize = archiveServer.getTotalFileSize(event.getAreaId(),
                    GeoNetworkMetaDataWrapper.MetaDataType.externalForecast, event.getStartTime(), event.getEndTime());
            totalSizeExternalForecastData += externalForecastSize;

            // Overwritten for each event, so afterwards it holds the last event's response, which
            // getSelectedParameters and getSelectedLocations use for the id mapping.
            parameterLocationResponse = archiveServer.
                    getLocationsAndParameters(event.getAreaId(), event.getStartTime(), event.getEndTime());
            internalLocations.addAll(parameterLocationResponse.getInternalLocations());
            internalParameters.addAll(parameterLocationResponse.getInternalParameters());

            // The preselection comes from the ids listed on the events themselves; events without
            // ids add nothing.
            if (event.getLocationIds() != null)
                Collections.addAll(locationIds, event.getLocationIds());
            if (event.getParameterIds() != null)
                Collections.addAll(parameterIds, event.getParameterIds());

            messageFilesCount += archiveServer.countFiles(event.getAreaId(), GeoNetworkMetaDataWrapper.MetaDataType.forecasterNotes, event.getStartTime(), event.getEndTime());
            ratingCurveFilesCount += archiveServer.countFiles(event.getAreaId(), GeoNetworkMetaDataWrapper.MetaDataType.ratingcurves, event.getStartTime(), event.getEndTime());
            configurationFilesCount += archiveServer.countFiles(event.getAreaId(), GeoNetworkMetaDataWrapper.MetaDataType.config, event.getStartTime(), event.getEndTime());
            reportFilesCount += archiveServer.countFiles(event.getAreaId(), GeoNetworkMetaDataWrapper.MetaDataType.reports, event.getStartTime(), event.getEndTime());
            totalSizeSnapShotData += archiveServer.getTotalFileSize(event.getAreaId(), GeoNetworkMetaDataWrapper.MetaDataType.snapshot, event.getStartTime(), event.getEndTime());
        }

        // Filled from hash sets without sorting, unlike the area path.
        allParameters = Clasz.strings.newArrayFrom(internalParameters);
        allLocations = Clasz.strings.newArrayFrom(internalLocations);
        selectedLocations = Clasz.strings.newArrayFrom(locationIds);
        selectedParameters = Clasz.strings.newArrayFrom(parameterIds);
    }

    /**
     * Runs on the event dispatch thread from the timer and reads the fields written by the
     * background thread's last pass.
     */
    private void refreshGUI() {
        updateParametersText();
        updateLocationsText();

        observedDataInfo.setText(decimalFormat.format(totalSizeObservedData) + " Mb");
        simulatedDataInfo.setText(decimalFormat.format(totalSizeSimulatedData) + " Mb");
        externalForecastInfo.setText(decimalFormat.format(totalSizeExternalForecastData) + " Mb");
        forecasterNotesInfo.setText(String.valueOf(messageFilesCount));
        ratingCurvesInfo.setText(String.valueOf(ratingCurveFilesCount));
        configurationInfo.setText(String.valueOf(configurationFilesCount));
        reportInfo.setText(String.valueOf(reportFilesCount));
        snapShotInfo.setText(decimalFormat.format(totalSizeSnapShotData) + " Mb");

        String borderTitle = Messages.get("SummaryPanel.BorderTitle");
        Border loweredetched = BorderFactory.createTitledBorder(borderTitle);
        componentsPanel.setBorder(loweredetched);
    }

    /**
     * Area request: clears events so only the area path runs, and stores the range for the
     * background thread.
     */
    public void searchInArchive(String areaId, long startTime, long endTime) {
        indicateStartSearchInArchive();
        this.events = null;
        this.areaId = areaId;
        this.startTime = startTime;
        this.endTime = endTime;
        dataDirty.set(true);
    }

    private void searchInArchiveInBackground(String areaId, long startTime, long endTime) {
        // Returns before touching any shared field, so the labels get whatever the previous search
        // left there.
        if (startTime > endTime) {
            log.error("The start time should be smaller than the end time");
            return;
        }
        // Each counter is reset and then gets exactly one count, so it ends up equal to that
        // single query's result.
        messageFilesCount = 0;
        ratingCurveFilesCount = 0;
        configurationFilesCount = 0;
        reportFilesCount = 0;
        totalSizeObservedData = archiveServer.getTotalFileSize(areaId, GeoNetworkMetaDataWrapper.MetaDataType.observed, startTime, endTime);
        totalSizeExternalForecastData = archiveServer.getTotalFileSize(areaId, GeoNetworkMetaDataWrapper.MetaDataType.externalForecast, startTime, endTime);
        totalSizeSimulatedData = archiveServer.getTotalFileSize(areaId, GeoNetworkMetaDataWrapper.MetaDataType.simulated, startTime, endTime);
        parameterLocationResponse = archiveServer.getLocationsAndParameters(areaId, startTime, endTime);
        Set<String> internalParameters = parameterLocationResponse.getInternalParameters();
        allParameters = Clasz.strings.newArrayFrom(internalParameters);
        // Sorted so the dialogs list the ids alphabetically.
        Arrays.sort(allParameters);
        String[] parameters = allParameters;
        // The local array is captured so the dialog gets this exact list even if allParameters is
        // reassigned later. The selection defaults to every parameter and is set on the event
        // dispatch thread.
        SwingUtilities.invokeLater(() -> {
            if(parameterPanel != null)
                parameterPanel.setItems(parameters);
            selectedParameters = Clasz.strings.copyOfArray(parameters);
        });

        Set<String> internalLocations = parameterLocationResponse.getInternalLocations();
        allLocations = Clasz.strings.newArrayFrom(internalLocations);
        Arrays.sort(allLocations);
        String[] locations = allLocations;
        // Same pattern as for parameters: every location starts selected, and an open dialog gets
        // the new items.
        SwingUtilities.invokeLater(() -> {
            if(locationsPanel != null)
                locationsPanel.setItems(locations);
            selectedLocations = Clasz.strings.copyOfArray(locations);
        });
        messageFilesCount += archiveServer.countFiles(areaId, GeoNetworkMetaDataWrapper.MetaDataType.forecasterNotes, startTime, endTime);
        ratingCurveFilesCount += archiveServer.countFiles(areaId, GeoNetworkMetaDataWrapper.MetaDataType.ratingcurves, startTime, endTime);
        configurationFilesCount += archiveServer.countFiles(areaId, GeoNetworkMetaDataWrapper.MetaDataType.config, startTime, endTime);
        reportFilesCount += archiveServer.countFiles(areaId, GeoNetworkMetaDataWrapper.MetaDataType.reports, startTime, endTime);
        totalSizeSnapShotData = archiveServer.getTotalFileSize(areaId, GeoNetworkMetaDataWrapper.MetaDataType.snapshot, startTime, endTime);
    }

    /**
     * With no locations it returns early, leaving the placeholder and the button disabled. With 12
     * locations and 3 selected the text reads "12 <Available>, 3 <Selected>" with the localized
     * words.
     */
    private void updateLocationsText() {
        if (allLocations == null || allLocations.length == 0) return;
        String availableText = allLocations.length+" "+ Messages.get("SummaryPanel.Available");
        String locationText = availableText + ", "+selectedLocations.length+" "+ Messages.get("SummaryPanel.Selected");
        observedLocationsInfo.setText(locationText);
        res.setEnabled(selectLocationsActionListener, true);
    }

    /**
     * Same rule as for locations: no text or button change until a search returns at least one
     * parameter.
     */
    private void updateParametersText() {
        if (allParameters == null || allParameters.length == 0) return;
        String availableText = allParameters.length+" "+ Messages.get("SummaryPanel.Available");
        String parameterText = availableText + ", "+selectedParameters.length+" "+ Messages.get("SummaryPanel.Selected");
        observedParametersInfo.setText(parameterText);
        res.setEnabled(selectParameterActionListener, true);
    }

    /**
     * Kept as a field so resetData and the update methods can enable or disable buttons through
     * their listener keys.
     */
    private JToolBarPlus res;
    private JToolBarPlus initToolBar() {
        res = new JToolBarPlus();
        res.setIconResource(ArchiveModulePanel.class, "icons");
        res.add("search.png", Messages.get("ToolTip.search"), null, searchActionListener);

        String selectParameterTooltip = allowSelection?Messages.get("ToolTip.selectParameter"):Messages.get("ToolTip.viewParameter");
        res.add("summary_parameter.png",selectParameterTooltip, null, selectParameterActionListener);
        String selectLocationTooltip = allowSelection?Messages.get("ToolTip.selectLocation"):Messages.get("ToolTip.viewLocation");
        res.add("summary_location.png",selectLocationTooltip, null, selectLocationsActionListener);
        // The selection buttons start disabled because the lists are empty until the first search.
        res.setEnabled(selectParameterActionListener, false);
        res.setEnabled(selectLocationsActionListener, false);
        return res;
    }

    /**
     * Maps each selected internal parameter to its external ids through the last response and
     * merges duplicates. Before any search the selection is empty, so the loop never touches the
     * response and the result is empty.
     */
    public String[] getSelectedParameters() {
        Set<String> ids = new HashSet<>();
        for (String selectedParameter : selectedParameters) {
            ids.addAll(parameterLocationResponse.getExternalParameterIds(selectedParameter));
        }
        return Clasz.strings.newArrayFrom(ids);
    }

    /**
     * Same mapping for locations, using the last ParameterLocationResponse from the most recent
     * search.
     */
    public String[] getSelectedLocations() {
        Set<String> ids = new HashSet<>();
        for (String selectedLocation : selectedLocations) {
            ids.addAll(parameterLocationResponse.getExternalLocationIds(selectedLocation));
        }
        return Clasz.strings.newArrayFrom(ids);
    }
}

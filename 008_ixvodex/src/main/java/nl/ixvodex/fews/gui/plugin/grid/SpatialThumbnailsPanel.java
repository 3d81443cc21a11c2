/*
 * Shows a scrollable set of map thumbnails rendered from a copy of a map bean. With forecasts it
 * is a table with one row per forecast and one column per thumbnail time; with several ensemble
 * members it is a wrapping grid with one thumbnail per member. updateModel runs on the event
 * dispatch thread: it suspends the background loader with an interrupt and a semaphore handshake,
 * rebuilds the model, thumbnails and Swing components, then resumes the loader. The loader wakes
 * on sleepSemaphore or every 100 ms and loads thumbnails marked dirty. Time, forecast and
 * arrow-key selection all end in updateThumbnailSelection.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.ProjectionListener;
import com.bbn.openmap.omGraphics.OMRect;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Semaphore;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.libx.openmap.CornerLabelLayer;
import nl.ixvodex.libx.openmap.CoverageLayer;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Corner;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.swing.ComponentResizedAdapter;

/**
 * Must be disposed: that stops the loader thread, saves the thumbnail size and releases the map
 * bean copy and image cache.
 */
public final class SpatialThumbnailsPanel extends JPanel implements Disposable {
    /**
     * Used as the bottom and right insets of every GridBag cell in table mode.
     */
    public static final int VERTICAL_SPACING = 2;
    public static final int HORIZONTAL_SPACING = 2;

    private final GridDisplay gridDisplay;
    private final DateFormat forecastTimeDateFormat;
    private final DateFormat thumbnailTimeDateFormat;
    private final GridDisplayTimeSelection selectedTimeStepTime;
    /**
     * Thumbnails per row in ensemble mode. layoutEnsembleThumbnails sets it and keyPressed uses it
     * for up and down moves; it starts at 1.
     */
    private int numberOfHorizontalThumbnails = 1;
    /**
     * Shared thumbnail size. The constructor reads it from user settings, the first ensemble
     * thumbnail's resize listener replaces it, each new model receives it and dispose writes it
     * back. loadThumbnails compares it by reference to detect a resize during a pass.
     */
    private Dimension resizedThumbnailDimension = null;

    /** Contains the currently installed model of grids/time. */
    private volatile SpatialThumbnailsModel model = SpatialThumbnailsModel.EMPTY;

    /**
     * Extent and zoom index of the displayed map bean. projectionListener copies them here and
     * loadThumbnails applies them to each thumbnail; they stay null and -1 until the first
     * projection change.
     */
    private volatile OMRect zoomExtent = null;

    private volatile int zoomExtentIndex  = -1;

    /* Dual array of thumbnails
    * index 0: forecast time
    * index 1: thumbnailTime
    */
    private volatile SpatialThumbnail[][] thumbnails = new SpatialThumbnail[0][0];

    /**
     * Handed to every model's createThumbnails, so it outlives model changes; dispose releases it.
     */
    private final Cache<Integer, BufferedImage> thumbnailImageCache = new Cache<Integer, BufferedImage>();

    /**
     * One label per forecast row in table mode. addForecastTimeColumn fills it and each createGUI
     * clears it; it stays empty in ensemble mode.
     */
    private volatile List<JLabel> forecastTimeLabels = new ArrayList<JLabel>();

    /**
     * Forecasts in row order for the current model; for ensembles, only those sharing the
     * reference forecast time. keyPressed picks its new selection from this array by index.
     */
    private TripleBox<Long, TaskRunDescriptor, EnsembleMember>[] forecasts = null;

    /** Keeps {@link #updateGuiThread} running while true. */
    private volatile boolean alive = true;

    /** Indicates which time is currently selected in spatial display. */
    private volatile long selectedTime = Long.MIN_VALUE;

    /** Indicates which entry in {@link #forecastTimeLabels} is bold. */
    private volatile int selectedForecastIndex = -1;

    /**
     * The displayed bean the copy was taken from; updateModel moves the projection listener when
     * it gets a different bean.
     */
    private BufferedMapBeanx mapBean = null;

    /** Used by extra thread to receive and execute repaint requests. */
    private final Semaphore sleepSemaphore = new Semaphore(0);

    /**
     * Handshake with the loader thread. It releases suspendedSemaphore once it has stopped for a
     * model change, then blocks on continueSemaphore until updateModel releases it.
     */
    private final Semaphore suspendedSemaphore = new Semaphore(0);
    private final Semaphore continueSemaphore = new Semaphore(0);

    /** Copy of the displayed mapBean that the thumbnails are rendered from. */
    private final BufferedMapBeanx mapBeanCopy = new BufferedMapBeanx(false) {
        @Override
        public void repaint() {
            // Any repaint of the copy invalidates every thumbnail, wakes the loader and repaints
            // this panel.
            super.repaint();
            SpatialThumbnailsPanel.this.markDirty();
            SpatialThumbnailsPanel.this.repaint();
        }
    };

    /**
     * Background loader. The outer loop lets it resume after each suspension; only alive turning
     * false ends it.
     */
    private final Thread updateGuiThread = new Thread("_UpdateSpatialThumbnailsPanelGUI") {
        @Override
        public void run() {
            while (true) {
                try {
                    while (alive) {
                        // Waits up to 100 ms or until released, so a pass also runs periodically
                        // without an explicit wake-up.
                        ThreadUtils.tryAcquire(sleepSemaphore, 100L);
                        if (!isShowing() || // no point in updating hidden thumbnails
                            FewsInstance.getEnvironment().isRepairAndDefragRunning())
                            continue;
                        loadThumbnails();
                    }
                    // Reached when alive went false without an interrupt.
                    break;
                }
                catch (Interruption e) {
                    if (!alive)
                        break;
                    suspendedSemaphore.release(); // signal that we are suspended
                    while (true) {
                        try {
                            ThreadUtils.acquire(continueSemaphore);
                            break;
                        }
                        catch (Interruption e2) {
                            // a late interrupt from the same suspension request; keep waiting
                            if (!alive)
                                return;
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs on the loader thread and works on snapshots of the volatile fields, so one pass sees a
     * consistent set. For each thumbnail it applies the current zoom and, for ensembles, the
     * selected time, then loads it. It repaints once if any load returned true.
     */
    private void loadThumbnails() {
        SpatialThumbnail[][] thumbnails = this.thumbnails;
        OMRect zoomExtent = this.zoomExtent;
        int zoomExtentIndex = this.zoomExtentIndex;

        // make local copy of volatile fields...
        long selectedTime = this.selectedTime;
        boolean anyLoaded = false;
        boolean ensemble = model.hasMultipleEnsembleMembers();
        Dimension thumbnailDimension = resizedThumbnailDimension;

        for (SpatialThumbnail[] thumbnailArray : thumbnails) {
            for (SpatialThumbnail thumbnail : thumbnailArray) {
                if (thumbnail != null) {
                    // updateModel replaced the array, so this pass is stale. The next wake-up
                    // handles the new thumbnails.
                    if (this.thumbnails != thumbnails)
                        return;
                    thumbnail.setZoom(zoomExtentIndex, zoomExtent);
                    // In ensemble mode the rows are members, not times, so every thumbnail follows
                    // the selected time.
                    if (ensemble)
                        thumbnail.setThumbnailTime(selectedTime);
                    // The resize listener stores a new Dimension object, so a reference check
                    // detects a size change during this pass. After at least one load, this row
                    // stops and the semaphore is released again so a fresh pass uses the new size.
                    if (anyLoaded && thumbnailDimension != resizedThumbnailDimension) {
                        sleepSemaphore.release();
                        break;
                    }
                    anyLoaded |= thumbnail.load();
                }
            }
        }
        if (!anyLoaded)
            return; // no need to repaint

        repaint();
    }

    /**
     * updateModel registers this only when copyMapBeanView is true, so the thumbnails follow the
     * displayed map's pan and zoom.
     */
    private final ProjectionListener projectionListener = new ProjectionListener() {
            public void projectionChanged(ProjectionEvent e) {
                zoomExtent = mapBean.getExtent();
                zoomExtentIndex = mapBean.getCurrentZoomExtendIndex();
                markDirty();
            }
        };

    /** Marks all thumbnails as dirty and then wakes {@link #updateGuiThread}. */
    private void markDirty() {
        for (SpatialThumbnail[] thumbnailArray : thumbnails)
            for (SpatialThumbnail thumbnail : thumbnailArray)
                if (thumbnail != null)
                    thumbnail.markDirty();
        // One release is enough, because the loader's next pass visits every thumbnail.
        sleepSemaphore.release();
    }

    /**
     * Reads the saved thumbnail size before anything uses it, subscribes to time selection and
     * starts the loader at one below normal priority.
     */
    public SpatialThumbnailsPanel(GridDisplay gridDisplay, DateFormat forecastTimeDateFormat,
        DateFormat thumbnailTimeDateFormat, GridDisplayTimeSelection selectedTimeStepTime) {

        getThumbnailDimensionFromUserSettings();
        this.gridDisplay = gridDisplay;
        this.forecastTimeDateFormat = forecastTimeDateFormat;
        this.thumbnailTimeDateFormat = thumbnailTimeDateFormat;
        this.selectedTimeStepTime = selectedTimeStepTime;

        this.selectedTimeStepTime.addGridDisplayTimeSelectionListener(this::setSelectedTime);
        updateGuiThread.setPriority(Thread.NORM_PRIORITY - 1);
        updateGuiThread.start();
    }

    /**
     * Starts from 100 x 100 and keeps that unless both width and height are stored. Stored doubles
     * are truncated, so 120.7 becomes 120.
     */
    private void getThumbnailDimensionFromUserSettings() {
        resizedThumbnailDimension = new Dimension(100, 100);
        double widthDouble = UserSettings.getDouble("SpatialThumbnailFrame", "ThumbnailWidth", Double.NaN);
        if (Double.isNaN(widthDouble))
            return;
        double heightDouble = UserSettings.getDouble("SpatialThumbnailFrame", "ThumbnailHeight", Double.NaN);
        if (Double.isNaN(heightDouble))
            return;
        resizedThumbnailDimension = new Dimension((int) widthDouble, (int) heightDouble);
    }

    /**
     * Installs the empty model and rebuilds the GUI from it without a scale bar; the loader is not
     * suspended here.
     */
    public void clearModel() {
        model = SpatialThumbnailsModel.EMPTY;
        createThumbnailsAndGUI(model, false);
    }

    /**
     * Updates the model and rebuilds the GUI. Thumbnail loading is suspended
     * while the model is replaced and resumed afterwards.
     */
    @SuppressWarnings("unchecked")
    public void updateModel(BufferedMapBeanx mapBean, ClassBreaks breaks, ClassBreaks otherBreaks,
        CoverageLayerTimeSeries[] coverageLayerTimeSeries, long[] allTimes,
        int gapBetweenThumbnails, TripleBox<Long, TaskRunDescriptor, EnsembleMember> referenceForecast,
        GridDisplayTimeSelection timeSelection, boolean copyMapBeanView) {
        assert EventQueue.isDispatchThread();
        if (mapBean == null) throw new IllegalArgumentException("mapBean is null.");
        if (breaks == null) throw new IllegalArgumentException("classBreaks is null.");
        if (coverageLayerTimeSeries == null)
            throw new IllegalArgumentException("coverageLayerTimeSeries is null.");
        if (allTimes == null || allTimes.length == 0)
            throw new IllegalArgumentException("allTimes is null or empty.");
        if (gapBetweenThumbnails <= 0)
            throw new IllegalArgumentException("gapBetweenThumbnails <= 0");
        if (timeSelection == null)
            throw new IllegalArgumentException("no currentTimeStepTime selected");

        // With more than one forecast, only the layers returned by remainForecastLayers are kept
        // for the thumbnails.
        TripleBox<Long, TaskRunDescriptor, EnsembleMember>[] forecasts =
            CoverageLayerTimeSeries.getForecasts(coverageLayerTimeSeries);
        if (forecasts.length > 1)
            coverageLayerTimeSeries =
                CoverageLayerTimeSeries.remainForecastLayers(coverageLayerTimeSeries);

        this.selectedTime = timeSelection.getTime();

        // suspend the update thread before things change
        do {
            // Re-sends the interrupt every 100 ms until the loader confirms through
            // suspendedSemaphore that it is parked. The isAlive check ends the wait if the loader
            // has already stopped, so the event thread does not wait forever.
            updateGuiThread.interrupt();
        }
        while (!ThreadUtils.tryAcquire(suspendedSemaphore, 100L) &&
            updateGuiThread.isAlive());

        // register with new mapBean?
        if (this.mapBean != mapBean) {
            if (this.mapBean != null)
                this.mapBean.removeProjectionListener(projectionListener);
            this.mapBean = mapBean;
            mapBeanCopy.removeAll();
            mapBean.copyTo(mapBeanCopy);
            if (copyMapBeanView)
                mapBean.addProjectionListener(projectionListener);
        }

        // no matter what, ensure all layers are present
        CoverageLayer[] coverageLayers = MapBeanCastorUtils.addLayersIfAbsent(
            mapBeanCopy, "coverage", new CoverageLayer[coverageLayerTimeSeries.length]);
        CoverageLayerTimeSeries.initCoverageLayers(
            coverageLayerTimeSeries, coverageLayers, breaks, otherBreaks, null, null, null);

        boolean hasMultipleEnsembleMembers = CoverageLayerTimeSeries.hasMultipleEnsembleMembers(
            Arrays.asList(forecasts));

        // For ensembles, keeps only forecasts whose time equals the reference forecast's time, so
        // referenceForecast must be non-null here. Example: members of runs at times A and B with
        // a reference at B leave only the B members.
        if (hasMultipleEnsembleMembers)
            this.forecasts = TripleBox.clasz.newArrayFromWhere(forecasts,
            forecast -> Objects.equals(forecast.getValue0(), referenceForecast.getValue0()));
        else
            this.forecasts = forecasts;

        CornerLabelLayer ensembleLabelLayer = null;
        if (this.forecasts != null && this.forecasts.length != 0) {
            if (hasMultipleEnsembleMembers) {
                ensembleLabelLayer = MapBeanCastorUtils.addLayersIfAbsent(
                    mapBeanCopy, "ensembleLabel", new CornerLabelLayer[1])[0];
                ensembleLabelLayer.setPosition(Corner.BOTTOM_LEFT);
            }
        }
        else
            this.forecasts = new TripleBox[]{null};

        /*
        * compute which of all time series should be visible based on
        * incoming selected etc
        */

        long referenceThumbnailTime;
        // The last forecast sets where the thumbnail times are anchored. Without one, or when its
        // time is Long.MIN_VALUE as for an external ensemble member, the first of allTimes is
        // used.
        if (this.forecasts[this.forecasts.length - 1] == null ||
            this.forecasts[this.forecasts.length - 1].getValue0() == Long.MIN_VALUE)
            referenceThumbnailTime = allTimes[0];
        else {
            TripleBox<Long, TaskRunDescriptor, EnsembleMember> referenceForecastTime =
                this.forecasts[this.forecasts.length - 1];
            referenceThumbnailTime = referenceForecastTime.getValue0();

            // is referenceThumbnailTime contained in allTimes?
            if (!LongArrayUtils.contains(allTimes, referenceThumbnailTime))
                // shift by multiples of the gap into the period of allTimes
                referenceThumbnailTime =
                    getReferenceThumbnailTimeWithinPeriod(allTimes, gapBetweenThumbnails, referenceThumbnailTime);
        }

        // Every gap-th time counted from the anchor; see getThumbnailTimes.
        long[] thumbnailTimes = getThumbnailTimes(allTimes, gapBetweenThumbnails, referenceThumbnailTime);

        model = new SpatialThumbnailsModel(mapBeanCopy, coverageLayers, coverageLayerTimeSeries,
            this.forecasts, thumbnailTimes, referenceForecast, ensembleLabelLayer, resizedThumbnailDimension);

        // Ensemble mode starts with the first member selected.
        if (model.hasMultipleEnsembleMembers())
            selectedForecastIndex = 0;

        // Order matters: thumbnails and GUI exist before markDirty flags them, and the loader is
        // released only afterwards, so its first pass sees the new array.
        createThumbnailsAndGUI(model, copyMapBeanView);
        markDirty();
        continueSemaphore.release();
    }

    /**
     * Replaces the thumbnail array, applies the current selection to it, then builds the Swing
     * components that hold these thumbnails.
     */
    private void createThumbnailsAndGUI(SpatialThumbnailsModel model, boolean showScaleBar) {
        thumbnails = model.createThumbnails(thumbnailImageCache, showScaleBar);
        updateThumbnailSelection();
        createGUI(model);
    }

    /** Rebuilds the GUI for the current model. */
    void updateThumbnailsAndGUI() {
        createGUI(model);
        markDirty(); // wakes worker thread to update thumbnail images
    }

    /**
     * Moves a forecast time into the range of allTimes in jumps of gap times the time step, then
     * snaps it to the closest entry. The step is taken from the first two entries only. Example:
     * allTimes 0,10,...,100, gap 3, reference -37: step 10, jumps of 30 give -7 then 23, and the
     * closest entry is 20.
     */
    private static long getReferenceThumbnailTimeWithinPeriod(
        long[] allTimes, int gapBetweenThumbnails, long referenceThumbnailTime) {

        // A single time leaves no step to shift by.
        if (allTimes.length < 2)
            return allTimes[0];
        long step = allTimes[1] - allTimes[0];
        assert step > 0;
        long start = allTimes[0];
        long end = allTimes[allTimes.length - 1];
        while (referenceThumbnailTime < start)
            referenceThumbnailTime += gapBetweenThumbnails * step;
        while (referenceThumbnailTime > end)
            referenceThumbnailTime -= gapBetweenThumbnails * step;
        int index = LongArrayUtils.binarySearchClosest(allTimes, referenceThumbnailTime);
        assert index != -1;
        return allTimes[index];
    }

    /**
     * Takes every gap-th entry of allTimes in both directions from the reference, so the reference
     * itself is always included. Example: ten times t0..t9, gap 3, reference at index 4: forward
     * gives t4 and t7, backward gives t1, and the sorted result is t1, t4, t7. Throws if the
     * reference is not in allTimes.
     */
    private static long[] getThumbnailTimes(long[] allTimes, int gapBetweenThumbnails,
        long referenceThumbnailTime) {

        int referenceIndex = LongArrayUtils.indexOf(allTimes, referenceThumbnailTime);
        if (referenceIndex == -1)
            throw new IllegalArgumentException(
                "referenceThumbnailTime is not contained in allTimes array.");

        List<Long> resultTemp = new ArrayList<Long>();
        int index = referenceIndex;
        while (index < allTimes.length) {
            long time = allTimes[index];
            resultTemp.add(time);
            index += gapBetweenThumbnails;
        }
        index = referenceIndex - gapBetweenThumbnails;
        while (0 <= index) {
            long time = allTimes[index];
            resultTemp.add(time);
            index -= gapBetweenThumbnails;
        }
        Collections.sort(resultTemp);
        Long[] resultLongTemp = resultTemp.toArray(new Long[resultTemp.size()]);
        final long[] result = LongArrayUtils.unbox(resultLongTemp);
        return result;
    }

    /**
     * Rebuilds all child components from scratch. Ensemble mode uses a null layout because
     * layoutEnsembleThumbnails positions each thumbnail itself. Table mode uses GridBag, with the
     * time header in row 0 and forecast labels in column 0.
     */
    private void createGUI(SpatialThumbnailsModel model) {
        assert EventQueue.isDispatchThread();
        removeAll();
        forecastTimeLabels.clear();

        final JPanel rowPanel = new JPanel();
        rowPanel.setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());

        boolean hasMultipleEnsembleMembers = model.hasMultipleEnsembleMembers();
        if (!hasMultipleEnsembleMembers) {
            rowPanel.setLayout(new GridBagLayout());
            if (model.hasForecasts())
                addForecastTimeColumn(model, rowPanel);
            addHeaderRow(model, rowPanel);
        }
        else
            rowPanel.setLayout(null);

        addThumbnails(model, rowPanel);
        addScrollPane(rowPanel, hasMultipleEnsembleMembers);

        revalidate();
        repaint();
    }

    /**
     * Ensemble grids wrap to the panel width and grow downward, so they scroll only vertically.
     * Table mode keeps one column per time and scrolls sideways.
     */
    private void addScrollPane(JPanel rowPanel, boolean hasMultipleEnsembleMembers) {
        final JScrollPane scrollPane = new JScrollPane(rowPanel) {
            public void removeNotify() {
                // DO NOT UNREFERENCE THUMBNAILS!!
            }
        };
        scrollPane.setVerticalScrollBarPolicy(hasMultipleEnsembleMembers
            ? JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED : JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        scrollPane.setHorizontalScrollBarPolicy(hasMultipleEnsembleMembers
            ? JScrollPane.HORIZONTAL_SCROLLBAR_NEVER : JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Null cells are skipped. In ensemble mode, the listener on rowPanel re-runs the grid layout
     * whenever the panel changes size.
     */
    private void addThumbnails(SpatialThumbnailsModel model, JPanel rowPanel) {
        final int thumbnailTimesCount = model.getThumbnailTimesCount();

        boolean hasMultipleEnsembleMembers = model.hasMultipleEnsembleMembers();
        // For each forecast panel...
        for (int forecastIndex = 0; forecastIndex < model.getForecastCount();
            forecastIndex++) {
            for (int thumbnailTimeIndex = 0; thumbnailTimeIndex < thumbnailTimesCount;
                thumbnailTimeIndex++) {
                SpatialThumbnail thumbnail = thumbnails[forecastIndex][thumbnailTimeIndex];
                if (thumbnail == null)
                    continue;
                if (hasMultipleEnsembleMembers) {
                    addEnsembleThumbnail(model, rowPanel, forecastIndex, thumbnail);
                }
                else {
                    addNonEnsembleThumbnail(model, rowPanel, forecastIndex, thumbnailTimeIndex, thumbnail);
                }
            }
        }
        if (hasMultipleEnsembleMembers) {
            rowPanel.addComponentListener(new ComponentResizedAdapter(e -> layoutEnsembleThumbnails(rowPanel)));
        }
    }

    /**
     * Clicks in a table cell go to the external forecast listener when there are several
     * forecasts; otherwise they go to the historical listener with just the time.
     */
    private void addNonEnsembleThumbnail(SpatialThumbnailsModel model, JPanel rowPanel, int forecastIndex, int thumbnailTimeIndex, SpatialThumbnail thumbnail) {
        long thumbnailTime = model.getThumbnailTime(thumbnailTimeIndex);
        if (model.hasForecasts() && model.getForecastCount() > 1) {
            final TripleBox<Long, TaskRunDescriptor, EnsembleMember> forecast =
                model.getForecast(forecastIndex);
            // External forecasts are contained in {date,Forecast} cells.
            thumbnail.addMouseListener(new SpatialThumbnailExternalForecastMouseListener(this,
                gridDisplay, thumbnailTime, forecast));
        }
        else {
            // External historical scenarios are contained in {date,-} cells
            thumbnail.addMouseListener(
                new SpatialThumbnailExternalHistoricalMouseListener(gridDisplay, thumbnailTime));
        }
        final GridBagConstraints thumbnailConstraints = new GridBagConstraints();
        // Row 0 holds the time header, so thumbnail rows start at 1, and a forecast label column
        // shifts the columns right by one. Example: time index 2 of forecast 0 goes to gridx 3,
        // gridy 1.
        if (model.hasForecasts()) {
            // consider forecast column
            thumbnailConstraints.gridx = thumbnailTimeIndex + 1;
            thumbnailConstraints.gridy = forecastIndex + 1;
        }
        else { // no forecasts
            thumbnailConstraints.gridx = thumbnailTimeIndex;
            thumbnailConstraints.gridy = forecastIndex + 1;
        }
        thumbnailConstraints.fill = GridBagConstraints.BOTH;
        // The leftmost thumbnail column gets a 5-pixel left margin only when no forecast label
        // column already provides one.
        if (!model.hasForecasts() && thumbnailTimeIndex == 0)
            // extra left margin for the first column
            thumbnailConstraints.insets = new Insets(0, 5, VERTICAL_SPACING, HORIZONTAL_SPACING);
        else
            thumbnailConstraints.insets = new Insets(0, 0, VERTICAL_SPACING, HORIZONTAL_SPACING);
        thumbnailConstraints.anchor = GridBagConstraints.CENTER;
        thumbnailConstraints.weightx = 1;
        thumbnailConstraints.weighty = 1;
        rowPanel.add(thumbnail, thumbnailConstraints);
    }

    /**
     * Ensemble members are added without constraints because the null layout ignores them;
     * layoutEnsembleThumbnails sets size and location.
     */
    private void addEnsembleThumbnail(SpatialThumbnailsModel model, JPanel rowPanel, int forecastIndex, SpatialThumbnail thumbnail) {
        // External ensemble members are contained in {Forecast,-} cells
        final TripleBox<Long, TaskRunDescriptor, EnsembleMember> forecast =
            model.getForecast(forecastIndex);
        thumbnail.addMouseListener(new SpatialThumbnailEnsembleMouseListener(this,
            gridDisplay, forecast));
        if (forecastIndex == 0) {
            // for size and arrangement, use the thumbnail of the first
            // ensemble member, and apply it to all the others
            thumbnail.addResizeListener(size -> {
                // Storing a new Dimension object here is what lets loadThumbnails notice the
                // change by reference.
                resizedThumbnailDimension = size;
                layoutEnsembleThumbnails(rowPanel);
                sleepSemaphore.release(); // update thumbnails with new size and image transform
            });
        }
        rowPanel.add(thumbnail);
    }

    /**
     * Example: panel width 350 and thumbnail 100 x 100 give 3 per row; 10 thumbnails need 3 full
     * rows plus one, so 4 rows, and a preferred size of 300 x 400.
     */
    private void layoutEnsembleThumbnails(JPanel rowPanel) {

        // compute and set the size of the panel...
        numberOfHorizontalThumbnails =
            Math.max(1, getWidth() / resizedThumbnailDimension.width);
        int numberOfVerticalThumbnails =
            rowPanel.getComponentCount() / numberOfHorizontalThumbnails;
        if (rowPanel.getComponentCount() % numberOfHorizontalThumbnails != 0)
            numberOfVerticalThumbnails ++;
        rowPanel.setPreferredSize(
            new Dimension(numberOfHorizontalThumbnails * resizedThumbnailDimension.width,
                numberOfVerticalThumbnails * resizedThumbnailDimension.height));

        // Lets the scroll pane's viewport apply the new preferred size before the thumbnails are
        // placed.
        rowPanel.getParent().doLayout();

        // place each thumbnail in its grid cell
        for (SpatialThumbnail[] thumbnailArray : thumbnails) {
            for (SpatialThumbnail thumbnail : thumbnailArray) {
                if (thumbnail == null)
                    continue;
                thumbnail.setSize(resizedThumbnailDimension);
                // With 3 per row, index 7 lands in column 1, row 2, at (100, 200) for 100 x 100
                // thumbnails.
                int thumbnailIndex = thumbnail.getIndex();
                int gridX = thumbnailIndex % numberOfHorizontalThumbnails;
                int gridY = thumbnailIndex / numberOfHorizontalThumbnails;
                thumbnail.setLocation(gridX * resizedThumbnailDimension.width,
                    gridY * resizedThumbnailDimension.height );
            }
        }
    }

    /**
     * One label per thumbnail time above its column, blank for Long.MIN_VALUE. Zero weights keep
     * the labels from taking extra space, and PAGE_END sets them just above the thumbnails.
     */
    private void addHeaderRow(SpatialThumbnailsModel model, JPanel rowPanel) {
        for (int thumbnailTimeIndex=0;
             thumbnailTimeIndex < model.getThumbnailTimesCount();
             thumbnailTimeIndex++) {
            long thumbnailTime = model.getThumbnailTime(thumbnailTimeIndex);
            final JLabel thumbnailTimeLabel = new JLabel(thumbnailTime == Long.MIN_VALUE ? "" :
                thumbnailTimeDateFormat.format(thumbnailTime));
            final GridBagConstraints thumbnailTimeConstraints = new GridBagConstraints();
            if (model.hasForecasts())
                // consider forecast column
                thumbnailTimeConstraints.gridx = thumbnailTimeIndex + 1;
            else // no forecasts
                thumbnailTimeConstraints.gridx = thumbnailTimeIndex;
            thumbnailTimeConstraints.gridy = 0;
            thumbnailTimeConstraints.fill = GridBagConstraints.NONE;

            if (!model.hasForecasts() && thumbnailTimeIndex == 0)
                // extra left margin for the first column
                thumbnailTimeConstraints.insets = new Insets(5, 5, VERTICAL_SPACING,
                    HORIZONTAL_SPACING);
            else
                thumbnailTimeConstraints.insets = new Insets(5, 0, VERTICAL_SPACING,
                    HORIZONTAL_SPACING);
            thumbnailTimeConstraints.anchor = GridBagConstraints.PAGE_END;
            thumbnailTimeConstraints.weightx = 0;
            thumbnailTimeConstraints.weighty = 0;
            rowPanel.add(thumbnailTimeLabel, thumbnailTimeConstraints);
        }
    }

    /** Adds a {JLabel} for the forecast times. */
    private void addForecastTimeColumn(SpatialThumbnailsModel model, JPanel rowPanel) {
        for (int forecastIndex = 0; forecastIndex < model.getForecastCount(); forecastIndex++) {
            TripleBox<Long, TaskRunDescriptor, EnsembleMember> forecast = model.getForecast(forecastIndex);
            final String forecastTimeText = getForecastTimeText(forecast);
            String wiiScenarioName = "";
            TaskRunDescriptor taskRunDescriptor = forecast == null ? null : forecast.getValue1();
            // What-if runs get their scenario name appended in parentheses.
            if (taskRunDescriptor != null && taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != WhatIfScenarioDescriptor.NONE)
                wiiScenarioName = " (" + taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().getName() + ")";
            final JLabel forecastLabel = new JLabel(forecastTimeText + wiiScenarioName);
            forecastTimeLabels.add(forecastLabel);
            rowPanel.add(forecastLabel, getGridBagConstraints(forecastIndex));
        }
        // Bolds the model's initial forecast once all labels exist.
        setSelectedForecastTime(model.getInitialSelectedForecast());
    }

    /**
     * Null rows show N/A. A time of Long.MIN_VALUE marks an external ensemble member, which is
     * labelled by its id.
     */
    private String getForecastTimeText(TripleBox<Long, TaskRunDescriptor, EnsembleMember> forecast) {
        if (forecast == null)
            return "N/A";
        else if (forecast.getValue0() == Long.MIN_VALUE)
            return forecast.getValue2().getId(); // is an external ensemble member
        else
            return forecastTimeDateFormat.format(forecast.getValue0());
    }

    /**
     * Places each forecast label in column 0, in the same row as its thumbnails, one below the
     * header.
     */
    private static GridBagConstraints getGridBagConstraints(int forecastIndex) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = forecastIndex + 1;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = new Insets(0, 5, VERTICAL_SPACING, HORIZONTAL_SPACING);
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.weighty = 0;
        return gridBagConstraints;
    }

    /**
     * Selects a forecast row and refreshes highlighting. A null argument selects the last label; a
     * forecast unknown to the model throws IllegalStateException. In table mode without labels
     * there is nothing to select, so it returns.
     */
    public void setSelectedForecastTime(
        TripleBox<Long, TaskRunDescriptor, EnsembleMember> newSelectedForecast) {
        if (forecastTimeLabels.isEmpty() && !model.hasMultipleEnsembleMembers())
            return;

        if (newSelectedForecast == null)
            // Per convention, the last entry is the "selection" entry
            selectedForecastIndex = forecastTimeLabels.size() - 1;
        else
            // Does a forecastTimeLabel for newSelectedForecast exist?
            selectedForecastIndex = model.getForecastIndex(newSelectedForecast);
        if (selectedForecastIndex < 0) {
            assert newSelectedForecast != null;
            throw new IllegalStateException(
                "No forecastTimeLabel stored in SpatialThumbnailsPanel object" +
                " for forecastTime " + new Date(newSelectedForecast.getValue0()));
        }
        updateThumbnailSelection();
    }

    /**
     * alive is cleared first so the loader exits instead of parking as for a suspension. The
     * current thumbnail size is saved for the next panel.
     */
    public void dispose() {
        alive = false;
        if (resizedThumbnailDimension != null) {
            UserSettings.setDouble("SpatialThumbnailFrame", "ThumbnailWidth", resizedThumbnailDimension.getWidth());
            UserSettings.setDouble("SpatialThumbnailFrame", "ThumbnailHeight", resizedThumbnailDimension.getHeight());
        }
        selectedTimeStepTime.removeGridDisplayTimeSelectionListener(this::setSelectedTime);
        ThreadUtils.stop(updateGuiThread);
        mapBeanCopy.dispose();
        thumbnailImageCache.dispose();

        if (mapBean != null)
            mapBean.removeProjectionListener(projectionListener);
    }

    /**
     * Called by the time selection listener and changes only the selection flags. In ensemble mode
     * the loader's next pass also reads selectedTime.
     */
    public void setSelectedTime(long newSelectedTime) {
        this.selectedTime = newSelectedTime;
        updateThumbnailSelection();
    }

    /**
     * In ensemble mode a whole member row is selected. In table mode the thumbnail whose time
     * equals selectedTime is selected, restricted to the selected row when there are forecasts and
     * a selection. Example: selectedTime t4 with forecast 1 selected highlights only the t4 cell
     * of row 1.
     */
    public void updateThumbnailSelection() {
        for (int forecastIndex = 0; forecastIndex < thumbnails.length; forecastIndex++)
            for (int timeIndex = 0; timeIndex < thumbnails[forecastIndex].length; timeIndex++)
                if (thumbnails[forecastIndex][timeIndex] != null) {
                    boolean selected;
                    if (model.hasMultipleEnsembleMembers())
                        selected = selectedForecastIndex >= 0 &&
                        forecastIndex == selectedForecastIndex;
                    else {
                        selected = selectedTime == thumbnails[forecastIndex][timeIndex].getThumbnailTime();
                        if (model.hasForecasts() && selectedForecastIndex >= 0)
                            selected &= forecastIndex == selectedForecastIndex;
                    }
                    thumbnails[forecastIndex][timeIndex].setSelected(selected);
                }
        if (model.hasForecasts() && !forecastTimeLabels.isEmpty()) {
            // reset all labels
            for (JLabel fl : forecastTimeLabels)
                fl.setFont(fl.getFont().deriveFont(Font.PLAIN));
            // make selected label bold
            final JLabel selectedForecastLabel = forecastTimeLabels.get(selectedForecastIndex);
            selectedForecastLabel.setFont(selectedForecastLabel.getFont().deriveFont(Font.BOLD));
        }
    }

    /**
     * Changes the selected ensemble member in case of ensemble thumbnails.
     */
    public void keyPressed(int keyCode) {
        if (!model.hasMultipleEnsembleMembers())
            return; // navigation requires all thumbnails to be laid out in ensemble mode
        int newIndex = 0;
        switch (keyCode) {
            case KeyEvent.VK_LEFT:
                if (selectedForecastIndex <= 0) return;
                newIndex = selectedForecastIndex - 1;
                break;
            case KeyEvent.VK_UP:
                if (selectedForecastIndex < numberOfHorizontalThumbnails) return;
                newIndex = selectedForecastIndex - numberOfHorizontalThumbnails;
                break;
            case KeyEvent.VK_RIGHT:
                if (selectedForecastIndex >= thumbnails.length - 1) return;
                newIndex = selectedForecastIndex + 1;
                break;
            case KeyEvent.VK_DOWN:
                if (selectedForecastIndex
                    >= thumbnails.length - numberOfHorizontalThumbnails) return;
                newIndex = selectedForecastIndex + numberOfHorizontalThumbnails;
                break;
        }
        updateSelectedForecast(forecasts[newIndex]);
    }

    /**
     * Updates this panel's highlight first, then passes the new forecast to the grid display.
     */
    private void updateSelectedForecast(TripleBox<Long, TaskRunDescriptor, EnsembleMember> newSelectedForecast) {
        setSelectedForecastTime(newSelectedForecast);
        gridDisplay.setSelectedForecast(newSelectedForecast);
    }
}

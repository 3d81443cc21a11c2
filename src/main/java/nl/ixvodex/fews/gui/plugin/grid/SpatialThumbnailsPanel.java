/*
 * Shows map thumbnails of one geometry for a series of time steps: a grid with a time header row
 * and, when forecasts exist, a forecast label column, or, for forecasts with several ensemble
 * members, a wrapping free layout scrolled vertically. updateModel, run on the Swing event thread,
 * suspends a background worker thread, copies the source map bean's layers into a private copy,
 * picks the thumbnail times, builds a SpatialThumbnailsModel and rebuilds the components. The
 * worker wakes when markDirty or a resize releases a semaphore, or after 100 ms, loads thumbnail
 * images from the shared thumbnail array and repaints. The selected time and selected forecast
 * index are applied to thumbnails and labels by updateThumbnailSelection, and dispose stops the
 * worker and saves the thumbnail size in user settings.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import com.bbn.openmap.event.ProjectionListener;
import com.bbn.openmap.omGraphics.OMRect;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Semaphore;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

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
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.swing.ComponentResizedAdapter;

import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_LEFT;
import static java.awt.event.KeyEvent.VK_RIGHT;
import static java.awt.event.KeyEvent.VK_UP;
import static java.lang.Math.max;
import static java.util.Arrays.asList;
import static nl.ixvodex.util.LongArrayUtils.binarySearchClosest;
import static nl.ixvodex.util.LongArrayUtils.unbox;
import static nl.ixvodex.util.ThreadUtils.acquire;
import static nl.ixvodex.util.ThreadUtils.checkInterrupted;
import static nl.ixvodex.util.ThreadUtils.interrupt;
import static nl.ixvodex.util.ThreadUtils.newThread;
import static nl.ixvodex.util.ThreadUtils.stop;
import static nl.ixvodex.util.ThreadUtils.tryAcquire;
import static nl.ixvodex.util.Timeout.start;

/**
 * This panel displays multiple spatial thumbnails of the same geometry, for different times.
 * In the table header, the times are given.
 * The left column displays the forecast times, if forecasts are present
 */
public final class SpatialThumbnailsPanel extends JPanel implements Disposable
{
	/**
	 * Gap in pixels used as the bottom and right insets of every grid cell.
	 */
	public static final int VERTICAL_SPACING = 2;
	public static final int HORIZONTAL_SPACING = 2;

	private final GridDisplay gridDisplay;
	private final DateFormat forecastTimeDateFormat;
	private final DateFormat thumbnailTimeDateFormat;
	private final GridDisplayTimeSelection selectedTimeStepTime;

	/**
	 * Column count of the ensemble layout, set by layoutEnsembleThumbnails and used by keyPressed
	 * to move up or down one row.
	 */
	private int numberOfHorizontalThumbnails = 1;
	/**
	 * Current thumbnail size, seeded from user settings or 100x100 and replaced with a new
	 * Dimension by the resize listener; loadThumbnails compares it by reference to notice a resize
	 * during a pass.
	 */
	private Dimension resizedThumbnailDimension = null;
	/**
	 * Zoom state copied from the source map bean by the projection listener; volatile because the
	 * worker thread reads it.
	 */
	private volatile OMRect zoomExtent = null;
	private volatile int zoomExtentIndex = -1;
	private volatile SpatialThumbnailsModel model = SpatialThumbnailsModel.EMPTY;
	/**
	 * Indexed [forecastIndex][thumbnailTimeIndex] and may hold null entries; it is replaced as a
	 * whole, so the worker detects a rebuild by comparing references.
	 */
	private volatile SpatialThumbnail[][] thumbnails = new SpatialThumbnail[0][0];
	private final Cache<Integer, BufferedImage> thumbnailImageCache = new Cache<Integer, BufferedImage>();

	/**
	 * One label per forecast row, in row order, so an index here equals a forecast index and
	 * selectedForecastIndex.
	 */
	private volatile List<JLabel> forecastTimeLabels = new ArrayList<JLabel>();
	/**
	 * Forecast rows in display order; for ensembles only those sharing the selected forecast's
	 * time, and a single null entry when there are none.
	 */
	private TripleBox<Long, TaskRunDescriptor, EnsembleMember>[] forecasts = null;

	/**
	 * Cleared by dispose; the worker loop stops once it sees false.
	 */
	private volatile boolean alive = true;
	private volatile long selectedTime = Long.MIN_VALUE;
	/**
	 * Row of the selected forecast, or -1 when none is selected.
	 */
	private volatile int selectedForecastIndex = -1;

	private BufferedMapBeanx mapBean = null;
	/**
	 * Layers version of mapBean at its last copy, so updateModel recopies only when the bean or
	 * its visible layers changed.
	 */
	private int visibleLayersVersion = -1;
	/**
	 * Wake-up signal for the worker, released by markDirty, the ensemble resize listener and
	 * loadThumbnails when it stops early.
	 */
	private final Semaphore sleepSemaphore = new Semaphore(0);
	/**
	 * suspendedSemaphore and continueSemaphore form the handshake that lets updateModel pause the
	 * worker while it swaps the model and resume it afterwards.
	 */
	private final Semaphore suspendedSemaphore = new Semaphore(0);
	private final Semaphore continueSemaphore = new Semaphore(0);
	/**
	 * Private copy of the source map's layers that the thumbnails render; any repaint of it marks
	 * every thumbnail dirty and wakes the worker.
	 */
	private final BufferedMapBeanx mapBeanCopy = new BufferedMapBeanx(false) {
		@Override
		public void repaint()
		{
			super.repaint();
			SpatialThumbnailsPanel.this.markDirty();
			SpatialThumbnailsPanel.this.repaint();
		}
	};

	/**
	 * Created here but only started by the first updateModel call.
	 */
	@SuppressWarnings({ "FieldCanBeLocal" })
	private final Thread updateGuiThread = newThread("_UpdateSpatialThumbnailsPanelGUI", this::updateGuiRunnable);
	@SuppressWarnings({ "FieldCanBeLocal" })
	private final ProjectionListener projectionListener = projectionEvent -> {
		zoomExtent = mapBean.getExtent();
		zoomExtentIndex = mapBean.getCurrentZoomExtendIndex();
		markDirty();
	};

	/**
	 * Flags every thumbnail of the current array for reloading, then releases a permit so the
	 * worker runs a pass now instead of after its 100 ms timeout.
	 */
	private void markDirty()
	{
		for (SpatialThumbnail[] thumbnailArray : thumbnails)
			for (SpatialThumbnail thumbnail : thumbnailArray)
				if (thumbnail != null)
					thumbnail.markDirty();
		sleepSemaphore.release();
	}

	/**
	 * Each pass waits up to 100 ms for a wake-up, skips loading while the panel is hidden or a
	 * repair and defrag runs, and otherwise loads. An Interruption from updateModel makes the
	 * thread report itself suspended and block until continueSemaphore is released; if alive is
	 * false when any interruption arrives, the thread ends.
	 */
	private void updateGuiRunnable()
	{
		while (alive)
	try
	{
		// The result is ignored: a timeout and a wake-up both lead to a load attempt.
		tryAcquire(sleepSemaphore, start(100));
		if (!isShowing() || FewsInstance.getEnvironment().isRepairAndDefragRunning()) continue;
		loadThumbnails();
	}
	catch (Interruption e)
	{
		if (!alive) return;
		suspendedSemaphore.release();
		boolean acquired = false;
		do
		{
			try
			{
				// Further interruptions while waiting are swallowed unless alive is false, so only
				// a release of continueSemaphore resumes the loop.
				acquire(continueSemaphore);
				acquired = true;
			}
			catch (Interruption interruption)
			{
				if (!alive) return;
			}
		} while (!acquired);
	}
	}

	private void loadThumbnails()
		/// interruptable
	{
		// Fields are copied to locals so one pass uses a single consistent set of thumbnails,
		// zoom, time and size.
		SpatialThumbnail[][] thumbnails = this.thumbnails;
		OMRect zoomExtent = this.zoomExtent;
		int zoomExtentIndex = this.zoomExtentIndex;
		long selectedTime = this.selectedTime;
		boolean loaded = false, ensemble = model.hasMultipleEnsembleMembers();
		Dimension resizedThumbnailDimension = this.resizedThumbnailDimension;
		for (SpatialThumbnail[] thumbnailArray : thumbnails)
			for (SpatialThumbnail thumbnail : thumbnailArray)
				if (thumbnail != null)
				{
					// The array was replaced by a rebuild; abandon this pass without repainting.
					if (this.thumbnails != thumbnails) return;
					// Lets updateModel's interrupt suspend the worker between two thumbnails.
					checkInterrupted();
					thumbnail.setZoom(zoomExtentIndex, zoomExtent);
					// Ensemble thumbnails all follow the selected time, so it is pushed into each
					// one before loading.
					if (ensemble) thumbnail.setThumbnailTime(selectedTime);
					// After at least one load, a new size object means the user resized; stop this
					// row and request another pass with the new size.
					if (loaded && resizedThumbnailDimension != this.resizedThumbnailDimension)
					{
						sleepSemaphore.release();
						break;
					}
					// Remembers whether any thumbnail actually loaded, so idle passes skip the
					// repaint.
					loaded |= thumbnail.load();
				}
		if (!loaded) return;
		repaint();
	}

	public SpatialThumbnailsPanel(final GridDisplay gridDisplay, final DateFormat forecastTimeDateFormat,
								  final DateFormat thumbnailTimeDateFormat, final GridDisplayTimeSelection selectedTimeStepTime)
	{
		// Runs first so resizedThumbnailDimension is set before any model is built.
		getThumbnailDimensionFromUserSettings();
		this.gridDisplay = gridDisplay;
		this.forecastTimeDateFormat = forecastTimeDateFormat;
		this.thumbnailTimeDateFormat = thumbnailTimeDateFormat;
		this.selectedTimeStepTime = selectedTimeStepTime;
		selectedTimeStepTime.addGridDisplayTimeSelectionListener(this::setSelectedTime);
	}

	/**
	 * Both width and height must be stored, otherwise 100x100 stays; stored doubles are truncated,
	 * so 150.7 becomes 150.
	 */
	private void getThumbnailDimensionFromUserSettings()
	{
		resizedThumbnailDimension = new Dimension(100, 100);
		double width = UserSettings.getDouble("SpatialThumbnailFrame", "ThumbnailWidth", Double.NaN);
		if (Double.isNaN(width)) return;
		double height = UserSettings.getDouble("SpatialThumbnailFrame", "ThumbnailHeight", Double.NaN);
		if (Double.isNaN(height)) return;
		resizedThumbnailDimension = new Dimension((int) width, (int) height);
	}

	/**
	 * Shows an empty panel; false means no images are copied into the new thumbnails.
	 */
	public void clearModel()
	{
		model = SpatialThumbnailsModel.EMPTY;
		createThumbnailsAndGUI(model, false);
	}

	public void updateModel(BufferedMapBeanx mapBean, ClassBreaks primaryClassBreaks, ClassBreaks secondaryClassBreaks,
							CoverageLayerTimeSeries[] coverageLayerTimeSeries, long[] allTimes, int gapBetweenThumbnails,
							TripleBox<Long, TaskRunDescriptor, EnsembleMember> selectedForecast,
							GridDisplayTimeSelection selectedTimeStepTime, boolean updateMapBean)
	{
		// Must run on the event thread; rejects a null map bean, series or selection, empty times
		// and a gap below 1.
		assert EventQueue.isDispatchThread();
		if (mapBean == null) throw new IllegalArgumentException("mapBean is null.");
		if (coverageLayerTimeSeries == null) throw new IllegalArgumentException("coverageLayerTimeSeries is null.");
		if (allTimes == null || allTimes.length == 0) throw new IllegalArgumentException("allTimes is null or empty.");
		if (gapBetweenThumbnails <= 0) throw new IllegalArgumentException("gapBetweenThumbnails <= 0");
		if (selectedTimeStepTime == null) throw new IllegalArgumentException("no currentTimeStepTime selected");

		final TripleBox<Long, TaskRunDescriptor, EnsembleMember>[] forecasts = CoverageLayerTimeSeries
			.getForecasts(coverageLayerTimeSeries);

		// if there is more than one forecast per map show only those for the current time step
		if (forecasts.length > 1)
			coverageLayerTimeSeries = CoverageLayerTimeSeries.remainForecastLayers(coverageLayerTimeSeries);

		selectedTime = selectedTimeStepTime.getTime();

		boolean suspended;
		// Interrupts the worker repeatedly, waiting up to 100 ms each time for its suspended
		// permit, until it confirms or is not alive; on the first call the thread is not started,
		// so suspended stays false.
		do interrupt(updateGuiThread);
		while (!(suspended = tryAcquire(suspendedSemaphore, start(100))) && updateGuiThread.isAlive());
		// The first call starts the worker after this point, so it never runs before a model
		// exists.
		if (updateGuiThread.getState() == Thread.State.NEW) updateGuiThread.start();

		// setup submap with all the required layers
		if (this.mapBean != mapBean || visibleLayersVersion != mapBean.getVisibleLayersVersion())
		{
			// Detach from the previous bean first so an old map no longer drives the zoom.
			if (this.mapBean != null) this.mapBean.removeProjectionListener(projectionListener);
			this.mapBean = mapBean;
			visibleLayersVersion = mapBean.getVisibleLayersVersion();
			// Clearing before copying keeps layers from an earlier bean out of the copy.
			mapBeanCopy.removeAll();
			mapBean.copyTo(mapBeanCopy);
			if (updateMapBean) mapBean.addProjectionListener(projectionListener);
		}
		// Reuses or adds one coverage layer per series in the copy, then binds each series to its
		// layer and the class breaks.
		CoverageLayer[] coverageLayers = MapBeanCastorUtils
			.addLayersIfAbsent(mapBeanCopy, "coverage", new CoverageLayer[coverageLayerTimeSeries.length]);
		CoverageLayerTimeSeries.initCoverageLayers(coverageLayerTimeSeries, coverageLayers, primaryClassBreaks,
												   secondaryClassBreaks, null, null, null);

		boolean forecastWithEnsembleMembers = CoverageLayerTimeSeries.hasMultipleEnsembleMembers(asList(forecasts));
		// For ensembles only forecasts whose time equals the selected forecast's time remain,
		// giving one thumbnail per matching forecast.
		if (forecastWithEnsembleMembers)
			this.forecasts = TripleBox.clasz
				.newArrayFromWhere(forecasts,
								   t -> Objects.equals(t.getValue0(), selectedForecast.getValue0()));
		else
			this.forecasts = forecasts;

		CornerLabelLayer ensembleLabelLayer = null;
		// With no forecasts one null row stands in, so a single row of thumbnails is still built.
		if (this.forecasts == null || this.forecasts.length == 0)
			this.forecasts = new TripleBox[] { null };
		else if (forecastWithEnsembleMembers)
		{
			// Ensemble thumbnails get a label layer in the bottom-left corner of the copied map.
			ensembleLabelLayer = MapBeanCastorUtils.addLayersIfAbsent(mapBeanCopy, "ensembleLabel",
																	  new CornerLabelLayer[1])[0];
			ensembleLabelLayer.setPosition(Corner.BOTTOM_LEFT);
		}

		// determine the reference time and the times to show within the time period
		long referenceThumbnailTime;
		// The reference time is the last forecast's time, or the first of allTimes when that
		// forecast is null or has no time; a time outside allTimes is moved onto a time inside the
		// period.
		if (this.forecasts[this.forecasts.length - 1] == null ||
			this.forecasts[this.forecasts.length - 1].getValue0() == Long.MIN_VALUE)
			referenceThumbnailTime = allTimes[0];
		else
		{
			referenceThumbnailTime = this.forecasts[this.forecasts.length - 1].getValue0();
			if (!LongArrayUtils.contains(allTimes, referenceThumbnailTime))
				referenceThumbnailTime = getReferenceThumbnailTimeWithinPeriod(allTimes, gapBetweenThumbnails,
																			   referenceThumbnailTime);
		}
		// The reference time is in allTimes here, so getThumbnailTimes cannot throw.
		final long[] timesToShow = getThumbnailTimes(allTimes, gapBetweenThumbnails, referenceThumbnailTime);
		model = new SpatialThumbnailsModel(mapBeanCopy, coverageLayers, coverageLayerTimeSeries, this.forecasts,
										   timesToShow, selectedForecast, ensembleLabelLayer,
										   resizedThumbnailDimension);

		// An ensemble selection not among the rows falls back to row 0.
		if (model.hasMultipleEnsembleMembers())
		{
			int selectedForecastIndex = ObjectArrayUtils.indexOf(this.forecasts, selectedForecast);
			this.selectedForecastIndex = selectedForecastIndex == -1 ? 0 : selectedForecastIndex;
		}

		// Rebuild first, then mark dirty to trigger loading, and resume the worker only if this
		// call suspended it.
		createThumbnailsAndGUI(model, updateMapBean);
		markDirty();
		if (suspended) continueSemaphore.release();
	}

	/**
	 * Thumbnails are created before selection and GUI because both read the thumbnails field.
	 */
	private void createThumbnailsAndGUI(final SpatialThumbnailsModel model, final boolean copyImages)
	{
		thumbnails = model.createThumbnails(thumbnailImageCache, copyImages);
		updateThumbnailSelection();
		createGUI(model);
	}

	/**
	 * Keeps the existing thumbnails and only rebuilds the components around them, then requests a
	 * reload.
	 */
	void updateThumbnailsAndGUI()
	{
		createGUI(model);
		markDirty();
	}

	/**
	 * Ensembles use no layout manager and are placed by layoutEnsembleThumbnails; otherwise a
	 * GridBagLayout with the time header in row 0 and, when forecasts exist, forecast labels in
	 * column 0.
	 */
	private void createGUI(final SpatialThumbnailsModel model)
	{
		assert EventQueue.isDispatchThread();
		removeAll();
		// Cleared so label indexes match the rows of the new model.
		forecastTimeLabels.clear();
		final JPanel panel = new JPanel();
		panel.setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
		final boolean hasMultipleEnsembleMembers = model.hasMultipleEnsembleMembers();
		if (hasMultipleEnsembleMembers)
			panel.setLayout(null);
		else
		{
			panel.setLayout(new GridBagLayout());
			if (model.hasForecasts())
				addForecastTimeColumn(model, panel);
			addHeaderRow(model, panel);
		}
		addThumbnails(model, panel);
		addScrollPane(panel, hasMultipleEnsembleMembers);

		// refresh panel
		revalidate();
		repaint();
	}

	private void addScrollPane(final JPanel panel, final boolean hasMultipleEnsembleMembers)
	{
		final JScrollPane scrollPane = new JScrollPane(panel)
		{
			@Override
			public void removeNotify()
			{ // ignore: keep components
			}
		};
		// Ensemble rows wrap to the panel width and scroll vertically; the time grid instead grows
		// sideways and always shows a horizontal bar.
		scrollPane.setVerticalScrollBarPolicy(hasMultipleEnsembleMembers ?
											  ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED :
											  ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		scrollPane.setHorizontalScrollBarPolicy(hasMultipleEnsembleMembers ?
												ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER :
												ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Visits every forecast row and time column, skipping null slots; ensemble panels also
	 * relayout whenever they are resized.
	 */
	private void addThumbnails(final SpatialThumbnailsModel model, final JPanel panel)
	{
		final int thumbnailTimesCount = model.getThumbnailTimesCount();
		final boolean ensembleForecast = model.hasMultipleEnsembleMembers();
		for (int forecastIndex = 0; forecastIndex < model.getForecastCount(); forecastIndex++)
			for (int thumbnailTimeIndex = 0; thumbnailTimeIndex < thumbnailTimesCount; thumbnailTimeIndex++)
			{
				final SpatialThumbnail thumbnail = thumbnails[forecastIndex][thumbnailTimeIndex];
				if (thumbnail == null) continue;
				if (ensembleForecast)
					addEnsembleThumbnail(model, panel, forecastIndex, thumbnail);
				else
					addNonEnsembleThumbnail(model, panel, forecastIndex, thumbnailTimeIndex, thumbnail);
			}
		if (ensembleForecast)
			panel.addComponentListener(new ComponentResizedAdapter(e -> layoutEnsembleThumbnails(panel)));
	}

	/**
	 * Several forecast rows get a listener that knows the row's forecast, otherwise a historical
	 * listener for the time alone. Columns shift right by one when a forecast label column exists,
	 * rows shift down by one for the header, and the first column gets a 5 pixel left inset when
	 * no label column precedes it.
	 */
	private void addNonEnsembleThumbnail(final SpatialThumbnailsModel model, final JPanel panel,
										 final int forecastIndex, final int thumbnailTimeIndex,
										 final SpatialThumbnail thumbnail)
	{
		final long thumbnailTime = model.getThumbnailTime(thumbnailTimeIndex);
		if (model.hasForecasts() && model.getForecastCount() > 1)
			thumbnail.addMouseListener(new SpatialThumbnailExternalForecastMouseListener(this, gridDisplay,
																						 thumbnailTime, model
																							 .getForecast(forecastIndex)));
		else
			thumbnail.addMouseListener(new SpatialThumbnailExternalHistoricalMouseListener(gridDisplay, thumbnailTime));

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		if (model.hasForecasts())
		{
			gridBagConstraints.gridx = thumbnailTimeIndex + 1;
			gridBagConstraints.gridy = forecastIndex + 1;
		}
		else
		{
			gridBagConstraints.gridx = thumbnailTimeIndex;
			gridBagConstraints.gridy = forecastIndex + 1;
		}
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		if (!model.hasForecasts() && thumbnailTimeIndex == 0)
			gridBagConstraints.insets = new Insets(0, 5, VERTICAL_SPACING, HORIZONTAL_SPACING);
		else
			gridBagConstraints.insets = new Insets(0, 0, VERTICAL_SPACING, HORIZONTAL_SPACING);
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		panel.add(thumbnail, gridBagConstraints);
	}

	private void addEnsembleThumbnail(final SpatialThumbnailsModel model, final JPanel panel,
									  final int forecastIndex, final SpatialThumbnail thumbnail)
	{
		final TripleBox<Long, TaskRunDescriptor, EnsembleMember> forecast = model.getForecast(forecastIndex);
		thumbnail.addMouseListener(new SpatialThumbnailEnsembleMouseListener(this, gridDisplay, forecast));
		// Only the first thumbnail reports resizes, which change the shared size, relayout all
		// thumbnails and wake the worker to reload at the new size.
		if (forecastIndex == 0)
			thumbnail.addResizeListener(dimension -> {
				resizedThumbnailDimension = dimension;
				layoutEnsembleThumbnails(panel);
				sleepSemaphore.release();
			});
		panel.add(thumbnail);
	}

	/**
	 * Columns are this panel's width divided by the thumbnail width, at least 1, and rows round
	 * up. Example: width 350 and thumbnails 100x100 give 3 columns; 7 components give 3 rows and a
	 * preferred size of 300x300; the thumbnail with index 4 goes to column 1, row 1, at (100,
	 * 100).
	 */
	private void layoutEnsembleThumbnails(final JPanel panel)
	{
		numberOfHorizontalThumbnails = max(1, getWidth() / resizedThumbnailDimension.width);
		int numberOfRows = panel.getComponentCount() / numberOfHorizontalThumbnails;
		if (panel.getComponentCount() % numberOfHorizontalThumbnails != 0) numberOfRows++;
		panel.setPreferredSize(new Dimension(numberOfHorizontalThumbnails * resizedThumbnailDimension.width,
											 numberOfRows * resizedThumbnailDimension.height));
		panel.getParent().doLayout();
		for (SpatialThumbnail[] thumbnailArray : thumbnails)
			for (SpatialThumbnail thumbnail : thumbnailArray)
				if (thumbnail != null)
				{
					thumbnail.setSize(resizedThumbnailDimension);
					final int index = thumbnail.getIndex();
					final int x = index % numberOfHorizontalThumbnails;
					final int y = index / numberOfHorizontalThumbnails;
					thumbnail.setLocation(x * resizedThumbnailDimension.width, y * resizedThumbnailDimension.height);
				}
	}

	/**
	 * One label per time column in row 0, empty for a time of Long.MIN_VALUE, anchored to the
	 * bottom so it sits directly above its thumbnail.
	 */
	private void addHeaderRow(final SpatialThumbnailsModel model, final JPanel panel)
	{
		for (int thumbnailTimeIndex = 0; thumbnailTimeIndex < model.getThumbnailTimesCount(); thumbnailTimeIndex++)
		{
			final long thumbnailTime = model.getThumbnailTime(thumbnailTimeIndex);
			final JLabel thumbnailTimeLabel = new JLabel(thumbnailTime == Long.MIN_VALUE ? "" :
														 thumbnailTimeDateFormat.format(thumbnailTime));
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			if (model.hasForecasts())
				gridBagConstraints.gridx = thumbnailTimeIndex + 1;
			else
				gridBagConstraints.gridx = thumbnailTimeIndex;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.fill = GridBagConstraints.NONE;
			if (!model.hasForecasts() && thumbnailTimeIndex == 0)
				gridBagConstraints.insets = new Insets(5, 5, VERTICAL_SPACING, HORIZONTAL_SPACING);
			else
				gridBagConstraints.insets = new Insets(5, 0, VERTICAL_SPACING, HORIZONTAL_SPACING);
			gridBagConstraints.anchor = GridBagConstraints.PAGE_END;
			gridBagConstraints.weightx = 0.0;
			gridBagConstraints.weighty = 0.0;
			panel.add(thumbnailTimeLabel, gridBagConstraints);
		}
	}

	/**
	 * Each row label is the forecast time plus, for a what-if run, the scenario name in
	 * parentheses; the initial selection is then shown in bold.
	 */
	private void addForecastTimeColumn(final SpatialThumbnailsModel model, final JPanel panel)
	{
		for (int forecastIndex = 0; forecastIndex < model.getForecastCount(); forecastIndex++)
		{
			final TripleBox<Long, TaskRunDescriptor, EnsembleMember> forecast = model.getForecast(forecastIndex);
			final String forecastTime = getForecastTimeText(forecast);
			final TaskRunDescriptor taskRunDescriptor = forecast == null ? null : forecast.getValue1();
			final String whatIfScenarioName = taskRunDescriptor != null && taskRunDescriptor.getTaskDescriptor()
				.getWhatIfScenarioDescriptor() != WhatIfScenarioDescriptor.NONE ?
											  " (" + taskRunDescriptor.getTaskDescriptor()
													  .getWhatIfScenarioDescriptor().getName() + ")" :
											  "";
			final JLabel forecastTimeLabel = new JLabel(forecastTime + whatIfScenarioName);
			forecastTimeLabels.add(forecastTimeLabel);
			panel.add(forecastTimeLabel, getGridBagConstraints(forecastIndex));
		}
		setSelectedForecastTime(model.getInitialSelectedForecast());
	}

	/**
	 * Gives "N/A" for the null placeholder row, the ensemble member id when the forecast has no
	 * time, and the formatted time otherwise.
	 */
	private String getForecastTimeText(final TripleBox<Long, TaskRunDescriptor, EnsembleMember> forecast)
	{
		return forecast == null ? "N/A" :
			   forecast.getValue0() == Long.MIN_VALUE ? forecast.getValue2().getId() :
			   forecastTimeDateFormat.format(forecast.getValue0());
	}

	/**
	 * Places a forecast label in column 0, one row below the header.
	 */
	private static GridBagConstraints getGridBagConstraints(final int rowIndex)
	{
		final GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = rowIndex + 1;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.insets = new Insets(0, 5, VERTICAL_SPACING, HORIZONTAL_SPACING);
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		gridBagConstraints.weightx = 0.0;
		gridBagConstraints.weighty = 0.0;

		return gridBagConstraints;
	}

	public void setSelectedForecastTime(final TripleBox<Long, TaskRunDescriptor, EnsembleMember> selectedForecast)
	{
		// Nothing to do without labels unless in ensemble mode; a null forecast selects the last
		// label, and a forecast not in the model throws.
		if (forecastTimeLabels.isEmpty() && !model.hasMultipleEnsembleMembers()) return;
		if (selectedForecast == null)
			selectedForecastIndex = forecastTimeLabels.size() - 1;
		else
			selectedForecastIndex = model.getForecastIndex(selectedForecast);
		if (selectedForecastIndex < 0)
		{
			assert selectedForecast != null;
			throw new IllegalStateException("No forecastTimeLabel stored in SpatialThumbnailsPanel object for forecastTime " +
											new Date(selectedForecast.getValue0()));
		}
		updateThumbnailSelection();
	}

	/**
	 * @param allTimes all times in the datapool
	 * @return a thumbnail time, within the grid displays period
	 */
	private static long getReferenceThumbnailTimeWithinPeriod(final long[] allTimes, final int timeIncrement,
															  final long selectedTimeStepTime)
	{
		// Shifts the time by whole thumbnail steps of timeIncrement times the spacing of the first
		// two times, then takes the closest listed time. Example: times 0, 10 up to 100 and
		// increment 3 give steps of 30; a time of -20 shifts to 10, and 130 shifts to 100.
		if (allTimes.length < 2) return allTimes[0];
		long delta = allTimes[1] - allTimes[0];
		assert delta > 0;
		final long minimumTime = allTimes[0], maximumTime = allTimes[allTimes.length - 1];
		long referenceTime = selectedTimeStepTime;
		// shift reference to period
		while (referenceTime < minimumTime) referenceTime += timeIncrement * delta;
		while (referenceTime > maximumTime) referenceTime -= timeIncrement * delta;
		final int index = binarySearchClosest(allTimes, referenceTime);
		assert index != -1;
		return allTimes[index];
	}

	/**
	 * Gets a list of thumbnail times, the reference thumbnail time is always present.
	 *
	 * @param allTimes                 all times in datapool
	 * @param timeIncrement            gap (number of time steps) between thumbnails
	 * @param referenceThumbnailTime   reference time which is always present
	 * @return list of thumbnail times
	 * @throws IllegalArgumentException if referenceThumbnailTime is not present in allTimes
	 */
	private static long[] getThumbnailTimes(final long[] allTimes, final int timeIncrement, final long referenceThumbnailTime)
	{
		// get index of the reference thumbnail time in allTimes
		final int referenceIndex = LongArrayUtils.indexOf(allTimes, referenceThumbnailTime);
		// Example: ten times, increment 3 and the reference at index 4 collect indexes 4 and 7
		// forward, then 1 backward.
		if (referenceIndex == -1)
			throw new IllegalArgumentException("referenceThumbnailTime is not contained in allTimes array.");
		// get list of thumbnail times
		ArrayList<Long> timesToShow = new ArrayList<Long>();

		// add times larger than the reference time
		for (int i = referenceIndex; i < allTimes.length; i += timeIncrement)
			timesToShow.add(allTimes[i]);
		// add times smaller than the reference time
		for (int i = referenceIndex - timeIncrement; i >= 0; i -= timeIncrement)
			timesToShow.add(allTimes[i]);

		// The backward loop appends in descending order, so sorting restores chronological
		// columns.
		Collections.sort(timesToShow);
		return unbox(timesToShow.toArray(new Long[timesToShow.size()]));
	}

	@Override
	public void dispose()
	{
		// Set first so interruptions delivered while stopping end the worker instead of suspending
		// it.
		alive = false;
		if (resizedThumbnailDimension != null)
		{
			// Saving the last size lets the next panel start with it via
			// getThumbnailDimensionFromUserSettings.
			UserSettings.setDouble("SpatialThumbnailFrame", "ThumbnailWidth", resizedThumbnailDimension.getWidth());
			UserSettings.setDouble("SpatialThumbnailFrame", "ThumbnailHeight", resizedThumbnailDimension.getHeight());
		}
		selectedTimeStepTime.removeGridDisplayTimeSelectionListener(this::setSelectedTime);
		stop(updateGuiThread);
		mapBeanCopy.dispose();
		thumbnailImageCache.dispose();
		if (mapBean != null)
			mapBean.removeProjectionListener(projectionListener);
	}

	/**
	 * The height the panel needs to show its thumbnails without vertical scrolling: the header,
	 * the thumbnail rows and the scroll bar, as laid out now.
	 */
	public int getBestHeight()
	{
		return getPreferredSize().height;
	}

	/**
	 * Listener of the time selection; it refreshes highlighting at once, while ensemble thumbnails
	 * only pick up the new time on the worker's next pass.
	 */
	public void setSelectedTime(final long selectedTime)
	{
		this.selectedTime = selectedTime;
		updateThumbnailSelection();
	}

	/**
	 * In ensemble mode every thumbnail of the selected forecast row is selected; otherwise the
	 * thumbnail whose time equals the selected time, limited to the selected row when forecasts
	 * exist. The selected row label is then made bold and all others plain, which needs
	 * selectedForecastIndex to index forecastTimeLabels.
	 */
	public void updateThumbnailSelection()
	{
		for (int forecastIndex = 0; forecastIndex < thumbnails.length; forecastIndex++)
			for (int thumbnailIndex = 0; thumbnailIndex < thumbnails[forecastIndex].length; thumbnailIndex++)
			{
				final SpatialThumbnail thumbnail = thumbnails[forecastIndex][thumbnailIndex];
				if (thumbnail == null) continue;
				boolean thumbnailSelected;
				if (model.hasMultipleEnsembleMembers())
					thumbnailSelected = selectedForecastIndex >= 0 && forecastIndex == selectedForecastIndex;
				else
				{
					thumbnailSelected = selectedTime == thumbnails[forecastIndex][thumbnailIndex].getThumbnailTime();
					if (model.hasForecasts() && selectedForecastIndex >= 0)
						thumbnailSelected &= forecastIndex == selectedForecastIndex;
				}
				thumbnails[forecastIndex][thumbnailIndex].setSelected(thumbnailSelected);
			}
		if (model.hasForecasts() && !forecastTimeLabels.isEmpty())
		{
			for (JLabel forecastTimeLabel : forecastTimeLabels)
				forecastTimeLabel.setFont(forecastTimeLabel.getFont().deriveFont(Font.PLAIN));
			JLabel forecastTimeLabel = forecastTimeLabels.get(selectedForecastIndex);
			forecastTimeLabel.setFont(forecastTimeLabel.getFont().deriveFont(Font.BOLD));
		}
	}

	/**
	 * Only ensembles respond; arrows move within a grid of numberOfHorizontalThumbnails columns.
	 * Example: 3 columns and 8 forecasts, from index 4 up gives 1 and down gives 7, while from 6
	 * down stays because 6 is at least 8 minus 3.
	 */
	public void keyPressed(final int keyCode)
	{
		if (!model.hasMultipleEnsembleMembers()) return;

		int nextSelectedForecastIndex = 0;
		switch (keyCode)
		{
		case VK_LEFT:
			if (selectedForecastIndex <= 0) return;
			nextSelectedForecastIndex = selectedForecastIndex - 1;
			break;
		case VK_UP:
			if (selectedForecastIndex < numberOfHorizontalThumbnails) return;
			nextSelectedForecastIndex = selectedForecastIndex - numberOfHorizontalThumbnails;
			break;
		case VK_RIGHT:
			if (selectedForecastIndex >= thumbnails.length - 1) return;
			nextSelectedForecastIndex = selectedForecastIndex + 1;
			break;
		case VK_DOWN:
			if (selectedForecastIndex >= thumbnails.length - numberOfHorizontalThumbnails) return;
			nextSelectedForecastIndex = selectedForecastIndex + numberOfHorizontalThumbnails;
			break;
		default:
			return;
		}
		updateSelectedForecast(forecasts[nextSelectedForecastIndex]);
	}

	/**
	 * Updates this panel's highlighting first, then tells the grid display about the new forecast.
	 */
	private void updateSelectedForecast(final TripleBox<Long, TaskRunDescriptor, EnsembleMember> selectedForecast)
	{
		setSelectedForecastTime(selectedForecast);
		gridDisplay.setSelectedForecast(selectedForecast);
	}
}

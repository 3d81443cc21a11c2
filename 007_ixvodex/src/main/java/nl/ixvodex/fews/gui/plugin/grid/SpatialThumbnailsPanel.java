/*
 * Shows a scrollable grid of map thumbnails, with one row per forecast and one column per sampled
 * time, and keeps a selected cell and a bold forecast label in step with the current time and
 * forecast. updateModel runs on the EDT. It copies the caller's map bean into mapBeanCopy, sets up
 * coverage layers, picks the thumbnail times, stores a new model and wakes the update thread. That
 * thread renders the thumbnails while holding the mapBeanCopy lock, then hands them to the EDT,
 * which rebuilds the GridBag layout. Selection comes from the time-selection listener and from
 * setSelectedForecastTime, and dispose ends the thread and releases the map copy and image cache.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.awt.BorderLayout;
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
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.libx.openmap.CoverageLayer;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ThreadUtils;

public final class SpatialThumbnailsPanel extends JPanel implements Disposable
{
	public static final int VERTICAL_SPACING = 2;
	public static final int HORIZONTAL_SPACING = 2;

	private final GridDisplay gridDisplay;
	private final DateFormat forecastTimeDateFormat;
	private final DateFormat thumbnailTimeDateFormat;
	private final GridDisplayTimeSelection selectedTimeStepTime;
	/**
	 * Read by both the update thread and the EDT. It starts as EMPTY, so the first build and any
	 * selection update have a model to query before updateModel is called.
	 */
	private volatile SpatialThumbnailsModel model = SpatialThumbnailsModel.EMPTY;
	/**
	 * Indexed as [forecastIndex][thumbnailTimeIndex] and replaced only on the EDT. While it is
	 * empty, updateThumbnailSelection has nothing to mark.
	 */
	private SpatialThumbnail[][] thumbnails = new SpatialThumbnail[0][0];
	/**
	 * Cleared at the start of each build and filled by model.createThumbnails, so images from a
	 * previous model are not reused.
	 */
	private final Cache<CompoundKey<Box<Long, TaskRunDescriptor>, Long>, BufferedImage> thumbnailImageCache = new Cache<CompoundKey<Box<Long, TaskRunDescriptor>, Long>, BufferedImage>();

	/**
	 * Holds one label per forecast row, in row order, so selectedForecastIndex indexes both this
	 * list and the first dimension of thumbnails.
	 */
	private List<JLabel> forecastTimeLabels = new ArrayList<JLabel>();

	private volatile boolean alive = true;

	/* Set when the model has changed and the GUI has to be rebuilt by the update thread.
	 */
	private final AtomicBoolean guiDirty = new AtomicBoolean(true);
	private volatile boolean updateGuiThreadInterrupted = false;

	/**
	 * Long.MIN_VALUE stands for no time received yet from the time selection. It is compared by
	 * exact equality against each thumbnail's time.
	 */
	private long selectedTime = Long.MIN_VALUE;
	/**
	 * -1 leaves every forecast row eligible for selection. addForecastTimeColumn sets a real row
	 * index once labels exist.
	 */
	private int selectedForecastIndex = -1;

	// Always use a copy to be independent.
	private final BufferedMapBeanx mapBeanCopy = new BufferedMapBeanx(false)
	{
		@Override
		public void removeAll()
		{
			super.removeAll();
			// Resets the copy after its layers are removed, so updateModel starts each copy from a
			// cleared bean.
			reset();
		}
	};

	/**
	 * Builds the thumbnails and GUI in the background when the model has changed.
	 */
	private final Thread updateGuiThread = new Thread("_UpdateSpatialThumbnailsPanelGUI")
	{
		@Override
		public void run()
		{
			while (alive)
			{
				try
				{
					// The flag is cleared at the moment it is read, so a model change made during
					// a build sets it again and causes one more pass. The wait is ended by the
					// notify from resumeUpdatingGui or by the interrupt from breakUpdatingGui; after
					// an interrupt the catch below restarts the loop so alive and guiDirty are
					// checked again.
					synchronized (this)
					{
						while (!guiDirty.getAndSet(false))
						{
							this.wait();
						}
					}
				}
				catch (InterruptedException e)
				{
					continue;
				}

				// dispose may clear alive while the thread waits; returning here skips a build for
				// a panel that is going away.
				if (!alive) return;

				// Only read the volatile once
				SpatialThumbnailsModel model = SpatialThumbnailsPanel.this.model;
				try
				{
					createThumbnailsAndGUI(model);
				}
				catch (RuntimeException exc)
				{
					// Keep the thread running for the next model update
					if (!alive) return;
				}
			}
		}
	};

	/**
	 * Interrupting ends a pending wait in the run loop through InterruptedException, which
	 * restarts the loop so alive and guiDirty are read again.
	 */
	private void breakUpdatingGui()
	{
		updateGuiThreadInterrupted = true;
		updateGuiThread.interrupt();
	}

	/**
	 * Notifies on the thread object itself because the run loop's synchronized(this) waits on that
	 * same monitor.
	 */
	private void resumeUpdatingGui()
	{
		updateGuiThreadInterrupted = false;
		synchronized (updateGuiThread)
		{
			updateGuiThread.notifyAll();
		}
	}

	/**
	 * guiDirty starts true, so the thread's first pass builds from the EMPTY model as soon as it
	 * is started here.
	 */
	public SpatialThumbnailsPanel(final GridDisplay gridDisplay, DateFormat forecastTimeDateFormat, DateFormat thumbnailTimeDateFormat, GridDisplayTimeSelection selectedTimeStepTime)
	{
		this.gridDisplay = gridDisplay;
		this.forecastTimeDateFormat = forecastTimeDateFormat;
		this.thumbnailTimeDateFormat = thumbnailTimeDateFormat;
		this.selectedTimeStepTime = selectedTimeStepTime;

		this.selectedTimeStepTime.addGridDisplayTimeSelectionListener(this::setSelectedTime);
		// Thread.MIN_PRIORITY is 1, so this gives priority 4, which is below the normal priority
		// of 5.
		updateGuiThread.setPriority(Thread.MIN_PRIORITY + 3);
		updateGuiThread.start();
	}

	/**
	 * Swaps in the EMPTY model and wakes the thread, which rebuilds the panel with no thumbnails.
	 */
	public void clearModel()
	{
		breakUpdatingGui();
		model = SpatialThumbnailsModel.EMPTY;
		guiDirty.set(true);
		resumeUpdatingGui();
	}

	/**
	 * Must be called on the EDT. allTimes should be ascending, because
	 * getReferenceThumbnailTimeWithinPeriod derives its step from the first two entries and does a
	 * closest-value search.
	 */
	public void updateModel(BufferedMapBeanx mapBean, ClassBreaks classBreaks, ClassBreaks secondaryClassBreaks,
	                        CoverageLayerTimeSeries[] coverageLayerTimeSeries, long[] allTimes, int gapBetweenThumbnails,
	                        Box<Long, TaskRunDescriptor> initialSelectedForecast, GridDisplayTimeSelection currentTimeStepTime)
	{
	    assert EventQueue.isDispatchThread();
        if (mapBean == null) throw new IllegalArgumentException("mapBean is null.");
		if (classBreaks == null) throw new IllegalArgumentException("classBreaks is null.");
		if (coverageLayerTimeSeries == null) throw new IllegalArgumentException("coverageLayerTimeSeries is null.");
		if (allTimes == null || allTimes.length == 0) throw new IllegalArgumentException("allTimes is null or empty.");
		if (gapBetweenThumbnails <= 0) throw new IllegalArgumentException("gapBetweenThumbnails <= 0");
		if (currentTimeStepTime == null) throw new IllegalArgumentException("no currentTimeStepTime selected");

        // By default only show forecast layers
        if (CoverageLayerTimeSeries.getForecasts(coverageLayerTimeSeries).length > 1)
		    coverageLayerTimeSeries = CoverageLayerTimeSeries.remainForecastLayers(coverageLayerTimeSeries);

		breakUpdatingGui();
		// Holding this lock keeps the copy from being rebuilt while createThumbnailsAndGUI is
		// rendering from it, and the reverse.
		synchronized (mapBeanCopy)
		{
		mapBeanCopy.removeAll();
		mapBean.copyTo(mapBeanCopy);

        // Creates one coverage layer slot per series, so layers[i] pairs with
        // coverageLayerTimeSeries[i] in initCoverageLayers.
        final CoverageLayer[] layers = MapBeanCastorUtils.addLayersIfAbsent(
            mapBeanCopy, "coverage", new CoverageLayer[coverageLayerTimeSeries.length]);
		CoverageLayerTimeSeries.initCoverageLayers(coverageLayerTimeSeries, layers, classBreaks,
			secondaryClassBreaks, null, null, null);

		Box<Long, TaskRunDescriptor>[] forecasts = CoverageLayerTimeSeries.getForecasts(coverageLayerTimeSeries);
        // With no forecasts the model still gets one row, keyed by null. If a forecast column is
        // shown, that row's label reads "N/A".
        if (forecasts == null || forecasts.length == 0) forecasts = new Box[] {null};

		final long referenceThumbnailTime;
		// The last forecast's time is used as the anchor. If it is not one of allTimes, it is
		// moved into the period and snapped to the nearest entry so getThumbnailTimes can find it.
		if (forecasts.length > 0 && forecasts[forecasts.length - 1] != null)
		{
			final long forecastTime = forecasts[forecasts.length - 1].getObject0();
			referenceThumbnailTime = !LongArrayUtils.contains(allTimes, forecastTime) ? getReferenceThumbnailTimeWithinPeriod(allTimes,
				gapBetweenThumbnails, forecastTime) : forecastTime;
		}
        else referenceThumbnailTime = allTimes[0];

        // Example: allTimes 0,10,...,60 with gap 2 and reference 30 gives the thumbnail times 10,
        // 30 and 50.
        final long[] thumbnailTimes = getThumbnailTimes(allTimes, gapBetweenThumbnails, referenceThumbnailTime);

		// guiDirty is set only after the new model is assigned, so the next build reads this model
		// and not the old one.
		model = new SpatialThumbnailsModel(mapBeanCopy, layers, coverageLayerTimeSeries, forecasts, thumbnailTimes, initialSelectedForecast);
		guiDirty.set(true);
		}
		resumeUpdatingGui();
	}

	/**
	 * Called from the update thread, not from the EDT.
	 */
	private void createThumbnailsAndGUI(SpatialThumbnailsModel model)
	{
		// Runs on the update thread, so the cache is cleared here rather than on the EDT.
		thumbnailImageCache.clear();
		final SpatialThumbnail[][] newThumbnails;
		synchronized (mapBeanCopy)
		{
			newThumbnails = model.createThumbnails(thumbnailImageCache);
		}

		// Swing components may only be changed on the EDT, so the new array is swapped in and the
		// layout rebuilt there.
		EventQueue.invokeLater(() -> {
			thumbnails = newThumbnails;
			// The selected time may be already set before we create the GUI, so we have to update the selection now.
			updateThumbnailSelection();
			// Uses the model passed to this method rather than the field, so the layout matches
			// the thumbnails just rendered even if updateModel has replaced the field meanwhile.
			createGUI(model);
		});
	}

	private void createGUI(SpatialThumbnailsModel model)
	{
		// Drops the previous scroll pane and labels so the label indices restart at 0 for the new
		// rows.
		removeAll();
		forecastTimeLabels.clear();

		final JPanel thumbnailsPanel = new JPanel();
		thumbnailsPanel.setLayout(new GridBagLayout());
		thumbnailsPanel.setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());

		// The forecast column is built first because it ends by calling setSelectedForecastTime,
		// which needs the label list filled.
		addForecastTimeColumn(model, thumbnailsPanel);
		addHeaderRow(model, thumbnailsPanel);
		addThumbnails(model, thumbnailsPanel);
		addScrollPane(thumbnailsPanel);
	}

	private void addScrollPane(final JPanel thumbnailsPanel)
	{
		final JScrollPane scrollPane = new JScrollPane(thumbnailsPanel)
        {
            // Intentionally does not pass removeNotify on to the thumbnailsPanel tree
            @Override
            public void removeNotify() {}
        };
		// Rows have to fit the panel height; only the time columns scroll.
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setVisible(true);
		// Resetting the layout on each rebuild keeps the single scroll pane in CENTER.
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Row 0 holds the header, so thumbnail rows start at gridy 1. When a forecast column exists,
	 * the thumbnails shift one column right.
	 */
	private void addThumbnails(final SpatialThumbnailsModel model, final JPanel thumbnailsPanel)
	{
		for (int forecastIndex = 0; forecastIndex < model.getForecastCount(); ++forecastIndex)
		{
			for (int thumbnailTimeIndex = 0; thumbnailTimeIndex < model.getThumbnailTimesCount(); ++thumbnailTimeIndex)
			{
				SpatialThumbnail thumbnail = thumbnails[forecastIndex][thumbnailTimeIndex];
				long thumbnailTime = model.getThumbnailTime(thumbnailTimeIndex);
				// The forecast-aware mouse listener is attached only when there are at least two
				// forecast rows. Otherwise each thumbnail gets the time-only listener.
				if (model.hasForecasts() && model.getForecastCount() > 1)
				{
					Box<Long, TaskRunDescriptor> forecast = model.getForecast(forecastIndex);
					thumbnail.addMouseListener(new SpatialThumbnailExternalForecastMouseListener(this, gridDisplay, thumbnailTime, forecast));
				}
				else thumbnail.addMouseListener(new SpatialThumbnailExternalHistoricalMouseListener(gridDisplay, thumbnailTime));

				GridBagConstraints thumbnailGridBagConstraints = new GridBagConstraints();
				if (model.hasForecasts()) thumbnailGridBagConstraints.gridx = thumbnailTimeIndex + 1;
				else thumbnailGridBagConstraints.gridx = thumbnailTimeIndex;

				thumbnailGridBagConstraints.gridy = forecastIndex + 1;
				thumbnailGridBagConstraints.fill = GridBagConstraints.BOTH;
				// With no forecast column, the first column gets a left inset of 5, matching the
				// inset that getGridBagConstraints gives the forecast labels.
				if (!model.hasForecasts() && thumbnailTimeIndex == 0) thumbnailGridBagConstraints.insets = new Insets(0, 5, VERTICAL_SPACING, HORIZONTAL_SPACING);
				else thumbnailGridBagConstraints.insets = new Insets(0, 0, VERTICAL_SPACING, HORIZONTAL_SPACING);
				thumbnailGridBagConstraints.anchor = GridBagConstraints.CENTER;
				// The thumbnails take all spare space, while the header and label cells have
				// weight 0.
				thumbnailGridBagConstraints.weightx = 1;
				thumbnailGridBagConstraints.weighty = 1;
				thumbnailsPanel.add(thumbnail, thumbnailGridBagConstraints);
			}
		}
	}

	private void addHeaderRow(final SpatialThumbnailsModel model, final JPanel thumbnailsPanel)
	{
		for (int thumbnailTimeIndex = 0; thumbnailTimeIndex < model.getThumbnailTimesCount(); ++thumbnailTimeIndex)
		{
			long thumbnailTime = model.getThumbnailTime(thumbnailTimeIndex);
			// DateFormat.format(Object) accepts a Number as epoch milliseconds, so the boxed long
			// is formatted directly.
			String thumbnailTimeText = thumbnailTimeDateFormat.format(thumbnailTime);
			JLabel thumbnailTimeLabel = new JLabel(thumbnailTimeText);
			final GridBagConstraints gridBagConstraints = new GridBagConstraints();
			if (model.hasForecasts()) gridBagConstraints.gridx = thumbnailTimeIndex + 1;
			else gridBagConstraints.gridx = thumbnailTimeIndex;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.fill = GridBagConstraints.NONE;
			if (!model.hasForecasts() && thumbnailTimeIndex == 0) gridBagConstraints.insets = new Insets(5, 5, VERTICAL_SPACING, HORIZONTAL_SPACING);
			else gridBagConstraints.insets = new Insets(5, 0, VERTICAL_SPACING, HORIZONTAL_SPACING);
			// PAGE_END keeps each time label just above its thumbnail column.
			gridBagConstraints.anchor = GridBagConstraints.PAGE_END;
			gridBagConstraints.weightx = 0;
			gridBagConstraints.weighty = 0;
			thumbnailsPanel.add(thumbnailTimeLabel, gridBagConstraints);
		}
	}

	/**
	 * Adds nothing when the model has no forecasts, so the label list stays empty and
	 * setSelectedForecastTime does nothing.
	 */
	private void addForecastTimeColumn(final SpatialThumbnailsModel model, final JPanel thumbnailsPanel)
	{
		if (model.hasForecasts())
		{
			for (int forecastIndex = 0; forecastIndex < model.getForecastCount(); ++forecastIndex)
			{
				Box<Long, TaskRunDescriptor> forecast = model.getForecast(forecastIndex);
				String timeText = forecast == null ? "N/A" : forecastTimeDateFormat.format(forecast.getObject0());
				TaskRunDescriptor taskRunDescriptor = forecast == null ? null : forecast.getObject1();
				// A forecast from a what-if run gets the scenario name in parentheses after its
				// time; otherwise only the time is shown.
				String whatIfScenarioName = (taskRunDescriptor != null && taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != WhatIfScenarioDescriptor.NONE
					? " (" + taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().getName() + ")"
					: "");
				JLabel forecastLabel = new JLabel(timeText + whatIfScenarioName);

				forecastTimeLabels.add(forecastLabel);
				thumbnailsPanel.add(forecastLabel, getGridBagConstraints(forecastIndex));
			}
			setSelectedForecastTime(model.getInitialSelectedForecast());
		}
	}

	/**
	 * Places a forecast label in column 0 on the same row as its thumbnails, one below the header.
	 */
	private static GridBagConstraints getGridBagConstraints(int forecastIndex)
	{
		final GridBagConstraints gridBagConstraints = new GridBagConstraints();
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
	 * null selects the bottom row. A forecast the model does not contain raises
	 * IllegalStateException, and selectedForecastIndex is left at that negative value.
	 */
	public void setSelectedForecastTime(Box<Long, TaskRunDescriptor> forecast)
	{
		if (forecastTimeLabels.isEmpty()) return;
		if (forecast == null)
		{
			// Select the last entry in the list
			selectedForecastIndex = forecastTimeLabels.size() - 1;
		}
		else
		{
			selectedForecastIndex = model.getForecastIndex(forecast);
		}

		if (selectedForecastIndex < 0)
		{
			assert forecast != null;
			throw new IllegalStateException(
				"No forecastTimeLabel stored in SpatialThumbnailsPanel object for forecastTime " +
				new Date(forecast.getObject0()));
		}
		updateThumbnailSelection();
	}

	/**
	 * The step is gap times the spacing of the first two entries. Example: times 0..60 by 10, gap
	 * 2, reference 84 gives a step of 20, so 84 becomes 64 and then 44, and the closest entry is
	 * 40.
	 */
	private static long getReferenceThumbnailTimeWithinPeriod(long[] allTimes, int gapBetweenThumbnails, long referenceTime)
	{
		// A single entry has no spacing to step by, so it is returned as is.
		if (allTimes.length < 2) return allTimes[0];

		long timeDifference = allTimes[1] - allTimes[0];
		assert timeDifference > 0;

		long earliestTime = allTimes[0];
		long lastTime = allTimes[allTimes.length - 1];

		long candidatePeriod = referenceTime;
		while (candidatePeriod < earliestTime) candidatePeriod = candidatePeriod + gapBetweenThumbnails * timeDifference;
		while (candidatePeriod > lastTime) candidatePeriod = candidatePeriod - gapBetweenThumbnails * timeDifference;

		final int closestTimeIndex = LongArrayUtils.binarySearchClosest(allTimes, candidatePeriod);
		assert closestTimeIndex != -1;

		return allTimes[closestTimeIndex];
	}

	private static long[] getThumbnailTimes(long[] allTimes, int gapBetweenThumbnails, long referenceThumbnailTime)
	{
		final int referenceThumbnailTimeIndex = LongArrayUtils.indexOf(allTimes, referenceThumbnailTime);
		// updateModel only passes values taken from allTimes, so this guards other callers.
		if (referenceThumbnailTimeIndex == -1)
		{
			throw new IllegalArgumentException("referenceThumbnailTime is not contained in allTimes array.");
		}
		List<Long> allThumbnailTimes = new ArrayList<Long>();

		for (int i = referenceThumbnailTimeIndex; i < allTimes.length; i = i + gapBetweenThumbnails)
		{
			allThumbnailTimes.add(allTimes[i]);
		}

		// Starts one gap before the reference so the reference time is not added twice.
		for (int i = referenceThumbnailTimeIndex - gapBetweenThumbnails; i >= 0; i = i - gapBetweenThumbnails)
		{
			allThumbnailTimes.add(allTimes[i]);
		}

		// The forward times are ascending and the backward ones descending, so sorting merges them
		// into one ascending list.
		Collections.sort(allThumbnailTimes);
		final Long[] allThumbnailTimes2 = allThumbnailTimes.toArray(new Long[allThumbnailTimes.size()]);
		return LongArrayUtils.unbox(allThumbnailTimes2);
	}

	@Override
	public void dispose()
	{
		// Cleared first so the run loop and the check after its wait both see the panel as dead
		// before the thread is stopped.
		alive = false;
		selectedTimeStepTime.removeGridDisplayTimeSelectionListener(this::setSelectedTime);
		ThreadUtils.stop(updateGuiThread);
		mapBeanCopy.dispose();
		thumbnailImageCache.dispose();
	}

	/**
	 * Invoked by the time-selection listener registered in the constructor. It stores the new time
	 * and refreshes the highlights.
	 */
	public void setSelectedTime(final long selectedTime)
	{
		this.selectedTime = selectedTime;
		updateThumbnailSelection();
	}

	/**
	 * A cell is selected only when its time exactly equals selectedTime, and with forecasts also
	 * only in the selected row. Example: time 30 with row 1 selected marks only the time-30 cell
	 * in row 1.
	 */
	private void updateThumbnailSelection()
	{
		for (int forecastIndex = 0; forecastIndex < thumbnails.length; ++forecastIndex)
		{
			for (int thumbnailIndex = 0; thumbnailIndex < thumbnails[forecastIndex].length; ++thumbnailIndex)
			{
				boolean isSelected = selectedTime == thumbnails[forecastIndex][thumbnailIndex].getThumbnailTime();
				if (model.hasForecasts() && selectedForecastIndex >= 0)
				{
					isSelected &= forecastIndex == selectedForecastIndex;
				}

				thumbnails[forecastIndex][thumbnailIndex].setSelected(isSelected);
			}
		}

		// Every label is first set back to plain so that only the selected row's label ends up
		// bold.
		if (model.hasForecasts() && !forecastTimeLabels.isEmpty())
		{
			// Reset all labels, then make the selected one bold
			for (JLabel forecastTimeLabel : forecastTimeLabels) forecastTimeLabel.setFont(forecastTimeLabel.getFont().deriveFont(Font.PLAIN));
			JLabel forecastTimeLabel = forecastTimeLabels.get(selectedForecastIndex);
			forecastTimeLabel.setFont(forecastTimeLabel.getFont().deriveFont(Font.BOLD));
		}
	}
}

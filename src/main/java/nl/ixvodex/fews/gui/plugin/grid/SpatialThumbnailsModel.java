package nl.ixvodex.fews.gui.plugin.grid;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import com.bbn.openmap.omGraphics.OMRect;

import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.CornerLabelLayer;
import nl.ixvodex.libx.openmap.CoverageLayer;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TripleBox;

import static java.util.Arrays.asList;

/**
 * What the spatial thumbnails panel shows: one row per forecast (a single null forecast when there
 * are none) and one column per thumbnail time. With several ensemble members there is one
 * thumbnail per member, all for the selected time. All thumbnails are painted with the same copy
 * of the map, one at a time.
 */
final class SpatialThumbnailsModel
{
	@SuppressWarnings("unchecked")
	static final SpatialThumbnailsModel EMPTY = new SpatialThumbnailsModel(null, new CoverageLayer[0], new CoverageLayerTimeSeries[0],
																		   new TripleBox[0], new long[0], null, null, new Dimension(100, 100));

	private final BufferedMapBeanx mapBean;
	private final CoverageLayer[] coverageLayers;
	private final CoverageLayerTimeSeries[] coverageLayerTimeSeries;
	private final TripleBox<Long, TaskRunDescriptor, EnsembleMember>[] forecasts;
	private final long[] thumbnailTimes;
	private final TripleBox<Long, TaskRunDescriptor, EnsembleMember> initialSelectedForecast;
	private final CornerLabelLayer ensembleLabelLayer;
	private final Dimension thumbnailDimension;
	private final boolean multipleEnsembleMembers;

	SpatialThumbnailsModel(final BufferedMapBeanx mapBean, final CoverageLayer[] coverageLayers,
						   final CoverageLayerTimeSeries[] coverageLayerTimeSeries,
						   final TripleBox<Long, TaskRunDescriptor, EnsembleMember>[] forecasts, final long[] thumbnailTimes,
						   final TripleBox<Long, TaskRunDescriptor, EnsembleMember> initialSelectedForecast,
						   final CornerLabelLayer ensembleLabelLayer, final Dimension thumbnailDimension)
	{
		if (coverageLayers.length != coverageLayerTimeSeries.length)
			throw new IllegalArgumentException("coverageLayers.length != coverageLayerTimeSeries.length");
		this.mapBean = mapBean;
		this.coverageLayers = coverageLayers;
		this.coverageLayerTimeSeries = coverageLayerTimeSeries;
		this.forecasts = forecasts;
		this.thumbnailTimes = thumbnailTimes;
		this.initialSelectedForecast = initialSelectedForecast;
		this.ensembleLabelLayer = ensembleLabelLayer;
		this.thumbnailDimension = thumbnailDimension;
		this.multipleEnsembleMembers = hasForecasts() && CoverageLayerTimeSeries.hasMultipleEnsembleMembers(asList(forecasts));
	}

	boolean hasForecasts()
	{
		return forecasts.length > 0 && forecasts[0] != null;
	}

	boolean hasMultipleEnsembleMembers()
	{
		return multipleEnsembleMembers;
	}

	int getForecastCount()
	{
		return forecasts.length;
	}

	TripleBox<Long, TaskRunDescriptor, EnsembleMember> getForecast(final int index)
	{
		return forecasts[index];
	}

	int getForecastIndex(final TripleBox<Long, TaskRunDescriptor, EnsembleMember> forecast)
	{
		return ObjectArrayUtils.indexOf(forecasts, forecast);
	}

	TripleBox<Long, TaskRunDescriptor, EnsembleMember> getInitialSelectedForecast()
	{
		return initialSelectedForecast;
	}

	int getThumbnailTimesCount()
	{
		return thumbnailTimes.length;
	}

	long getThumbnailTime(final int index)
	{
		return thumbnailTimes[index];
	}

	Dimension getThumbnailDimension()
	{
		return thumbnailDimension;
	}

	/**
	 * thumbnails[forecastIndex][timeIndex]; for an ensemble only [forecastIndex][0] is used, one
	 * thumbnail per member, numbered in forecast order. With copyImages the images painted for the
	 * previous model are shown until the new ones are painted.
	 */
	SpatialThumbnail[][] createThumbnails(final Cache<Integer, BufferedImage> imageCache, final boolean copyImages)
	{
		if (!copyImages) imageCache.clear();
		final SpatialThumbnail[][] res = new SpatialThumbnail[forecasts.length][thumbnailTimes.length];
		int index = 0;
		for (int forecastIndex = 0; forecastIndex < forecasts.length; forecastIndex++)
			for (int timeIndex = 0; timeIndex < thumbnailTimes.length; timeIndex++)
			{
				if (multipleEnsembleMembers && timeIndex > 0) break;
				res[forecastIndex][timeIndex] = new SpatialThumbnail(this, forecasts[forecastIndex], thumbnailTimes[timeIndex], index++,
																	 imageCache);
			}
		return res;
	}

	/**
	 * Paints the map with the coverages of the forecast at the time (the last coverage at or before
	 * it) into a new image of the size. Thumbnails share the map, so one is painted at a time.
	 */
	BufferedImage paint(final TripleBox<Long, TaskRunDescriptor, EnsembleMember> forecast, final long time,
						final int zoomExtentIndex, final OMRect zoomExtent, final Dimension size)
	{
		final BufferedImage image = new BufferedImage(Math.max(1, size.width), Math.max(1, size.height), BufferedImage.TYPE_INT_ARGB);
		if (mapBean == null) return image;
		synchronized (mapBean)
		{
			mapBean.setSize(image.getWidth(), image.getHeight());
			if (zoomExtentIndex != -1)
				mapBean.zoomToExtent(zoomExtentIndex);
			else if (zoomExtent != null)
				mapBean.setExtent(zoomExtent);
			for (int i = 0; i < coverageLayers.length; i++)
				coverageLayerTimeSeries[i].updateCoverageLayer(coverageLayers[i], time, forecast, true);
			if (ensembleLabelLayer != null && forecast != null)
				ensembleLabelLayer.setLabel(forecast.getValue2().getId());
			// The copy loads on this thread; its own background threads must not run meanwhile.
			mapBean.stopBackgroundThreads();
			mapBean.loadAndWait();
			final Graphics2D g = image.createGraphics();
			try
			{
				mapBean.paint(g);
			}
			finally
			{
				g.dispose();
			}
		}
		return image;
	}
}

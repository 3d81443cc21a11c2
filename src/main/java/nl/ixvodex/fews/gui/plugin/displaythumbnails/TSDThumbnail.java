/*
 * Draws one plot of a display group into an off-screen image, keeps it in a shared cache under
 * this thumbnail's index, and paints that image when Swing asks. load must run off the event
 * dispatch thread: it reads the plot's time series for the chosen period, draws the chart bean
 * into the image and stores any new image in the cache, while paintComponent only reads the cache.
 * A dirty flag decides whether load redraws. markDirty, a failed read or a failed draw set the
 * flag, and a size change forces a new image.
 */
package nl.ixvodex.fews.gui.plugin.displaythumbnails;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;

import nl.ixvodex.fews.gui.plugin.thresholdskillscore.LinesBorder;
import nl.ixvodex.fews.gui.plugin.timeseries.TSDChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.swing.ComponentResizedAdapter;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TSDThumbnail extends JComponent {

	private static final Logger log = LogManager.getLogger();

	private final TimeSeriesChartBean chartBean;
	private final TSDChartBeanListener chartOptions;
	private final TimeSeriesView timeSeriesView;
	private final DisplayGroups.PlotNode plotNode;
	private final Cache<Integer,BufferedImage> cache;
	/**
	 * Updated by setSize and by resize events, then copied once per load so width and height come
	 * from the same snapshot.
	 */
	private Dimension size;
	private final int index;
	/**
	 * Starts true so the first load draws; it is atomic because load runs off the event thread
	 * while others may call markDirty.
	 */
	private final AtomicBoolean dirty = new AtomicBoolean(true);
	private Period period;

	/**
	 * True only while this thumbnail has put an image in the cache, so hiding removes the entry
	 * once.
	 */
	private boolean loaded = false;

	TSDThumbnail(TimeSeriesChartBean chartBean, TSDChartBeanListener chartOptions, TimeSeriesView timeSeriesView, DisplayGroups.PlotNode plotNode, Cache<Integer,BufferedImage> cache, int index) {
		this.chartBean = chartBean;
		this.chartOptions = chartOptions;
		this.timeSeriesView = timeSeriesView;
		this.plotNode = plotNode;
		this.cache = cache;
		size = getSize();
		this.index = index;
		period = chartBean.getUnzoomedPeriod();
		addComponentListener(new ComponentResizedAdapter(event -> size = getSize()));
	}

	@Override
	public void setSize(int width, int height) {
		size = new Dimension(width, height);
		super.setSize(width, height);
	}

	public boolean load() {
		if (EventQueue.isDispatchThread()) throw new IllegalStateException("EventQueue.isDispatchThread()");

		final Dimension size = this.size;
		final int width = size.width;
		final int height = size.height;

		// A hidden or zero-sized thumbnail frees its cached image and draws nothing.
		if (!isShowing() || getVisibleRect().getWidth() == 0 || width == 0 || height == 0) {
			if (loaded) {
				cache.remove(index);
				loaded = false;
			}
			return false;
		}

		BufferedImage image = cache.get(index);
		boolean createdNewImage = false;
		// If the cache holds a 200x100 image but the size is now 240x100, a new image is made and
		// a redraw is forced.
		if (image == null || image.getWidth() != width || image.getHeight() != height) {
			dirty.set(true);
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			createdNewImage = true;
		}

		// Clearing the flag before drawing means a markDirty that arrives mid-draw is kept for the
		// next load.
		if (!dirty.getAndSet(false)) {
			return false;
		}

		TimeSeriesSets timeSeriesSets = chartOptions.applyPlotSettings(plotNode);
		timeSeriesView.setOverrulingViewPeriod(period);
		TimeSeriesArrays timeSeriesArrays;
		try {
			timeSeriesArrays = timeSeriesView.read(timeSeriesSets);
		} catch (DataStoreException e) {
			log.error(e.getMessage(), e);
			markDirty();
			return false;
		}

		chartBean.setTitle(plotNode.toString());
		chartBean.init(timeSeriesArrays);
		// The period may be null when the chart bean had no unzoomed period; otherwise zoomed and
		// unzoomed are both set so the whole period is shown.
		if (period != null) {
			chartBean.setUnzoomedPeriod(period);
			chartBean.setZoomedPeriod(period);
		}

		try {
			image.setAccelerationPriority(0);
			Graphics2D graphics2D = image.createGraphics();
			try {
				chartBean.draw(graphics2D, new Rectangle2D.Double(0, 0, width, height));
			} catch (Exception e) {
				// drawing failed, try again on the next load
				log.error(e.getMessage(), e);
				markDirty();
				return false;
			} finally {
				graphics2D.dispose();
			}
		} finally {
			image.flush();
		}
		// The cached image was redrawn in place, so the cache entry needs no update.
		if (!createdNewImage) return true;

		// The entry's cost is the key's size plus the image's size.
		cache.replace(index, image, MemorySizeUtils.sizeOf(Integer.valueOf(index)) + MemorySizeUtils.sizeOf(image));
		loaded = true;
		return true;
	}

	public void setSelected(boolean selected) {
		if (selected) {
			setBorder(new LinesBorder(Color.BLUE, 3));
		} else {
			setBorder(new LinesBorder(Color.WHITE, 3));
		}
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		// With no cached image the background is filled; otherwise the image is scaled to the
		// current component size.
		BufferedImage image = cache.get(index);
		if (image == null) {
			graphics.setColor(getBackground());
			graphics.fillRect(0, 0, getWidth(), getHeight());
		} else {
			graphics.drawImage(image, 0, 0, getWidth(), getHeight(), this);
		}
	}

	/**
	 * This does not set the dirty flag, so callers must also call markDirty to get a redraw.
	 */
	public void setPeriod(Period period) {
		this.period = period;
	}

	public void markDirty() {
		dirty.set(true);
	}

	public int getIndex() {
		return index;
	}

}

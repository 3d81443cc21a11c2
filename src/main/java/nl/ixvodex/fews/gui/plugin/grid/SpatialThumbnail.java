/*
 * Shows one map image for a forecast and time, and repaints it only when asked. The time and zoom
 * setters mark the thumbnail dirty only when a value really changes. load then clears the flag,
 * has the model paint an image at the current size, stores it in the shared cache under this
 * thumbnail's index, and repaints. The state that load reads is volatile because load runs on the
 * panel's worker thread. A drag from the bottom right corner resizes the component live and
 * reports the final size to the resize listeners once, on release.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;

import com.bbn.openmap.omGraphics.OMRect;

import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.TripleBox;

/**
 * One map picture of the spatial thumbnails panel, for one forecast at one time. load paints it
 * (on the panel's worker thread) when it is dirty. Dragging the bottom right corner resizes it;
 * the resize listeners get the new size when the drag ends.
 */
final class SpatialThumbnail extends JComponent
{
	/**
	 * Side in pixels of the corner square that starts a resize; a drag also keeps width and height
	 * at least twice this.
	 */
	private static final int RESIZE_CORNER = 8;
	private static final Color SELECTED_COLOR = new Color(0, 0, 255);
	private static final Color BORDER_COLOR = Color.LIGHT_GRAY;

	private final SpatialThumbnailsModel model;
	private final TripleBox<Long, TaskRunDescriptor, EnsembleMember> forecast;
	private final int index;
	private final Cache<Integer, BufferedImage> imageCache;
	private final List<Consumer<Dimension>> resizeListeners = new ArrayList<Consumer<Dimension>>(1);

	private volatile long thumbnailTime;
	private volatile boolean dirty = true;
	private volatile boolean selected = false;
	private volatile int zoomExtentIndex = -1;
	private volatile OMRect zoomExtent = null;
	private volatile BufferedImage image;
	/**
	 * Non-null only during a resize drag that began in the corner, and only mouse events touch it.
	 */
	private Dimension dragSize = null;

	SpatialThumbnail(final SpatialThumbnailsModel model, final TripleBox<Long, TaskRunDescriptor, EnsembleMember> forecast,
					 final long thumbnailTime, final int index, final Cache<Integer, BufferedImage> imageCache)
	{
		this.model = model;
		this.forecast = forecast;
		this.thumbnailTime = thumbnailTime;
		this.index = index;
		this.imageCache = imageCache;
		// An image cached under this index for an earlier model stays visible until load paints a
		// new one.
		this.image = imageCache.get(index);
		setPreferredSize(model.getThumbnailDimension());
		setToolTipText(forecast == null || forecast.getValue2() == null ? null : forecast.getValue2().getId());
		final MouseAdapter resizeMouseListener = new MouseAdapter()
		{
			@Override
			public void mouseMoved(final MouseEvent e)
			{
				setCursor(isInResizeCorner(e) ? Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR) : Cursor.getDefaultCursor());
			}

			@Override
			public void mousePressed(final MouseEvent e)
			{
				// A press outside the corner, or with no resize listeners, leaves dragSize null,
				// so the drag and release that follow are ignored.
				dragSize = isInResizeCorner(e) && !resizeListeners.isEmpty() ? getSize() : null;
			}

			@Override
			public void mouseDragged(final MouseEvent e)
			{
				if (dragSize == null) return;
				// Mouse coordinates are relative to the top left, so they give the new size
				// directly: a drag to x=5 gives width 16.
				dragSize = new Dimension(Math.max(2 * RESIZE_CORNER, e.getX()), Math.max(2 * RESIZE_CORNER, e.getY()));
				setSize(dragSize);
			}

			@Override
			public void mouseReleased(final MouseEvent e)
			{
				if (dragSize == null) return;
				final Dimension size = dragSize;
				// Cleared before the listeners run, so each drag reports its size once.
				dragSize = null;
				for (Consumer<Dimension> listener : resizeListeners) listener.accept(size);
			}
		};
		addMouseListener(resizeMouseListener);
		addMouseMotionListener(resizeMouseListener);
	}

	private boolean isInResizeCorner(final MouseEvent e)
	{
		return e.getX() >= getWidth() - RESIZE_CORNER && e.getY() >= getHeight() - RESIZE_CORNER;
	}

	int getIndex()
	{
		return index;
	}

	long getThumbnailTime()
	{
		return thumbnailTime;
	}

	void setThumbnailTime(final long thumbnailTime)
	{
		if (this.thumbnailTime == thumbnailTime) return;
		this.thumbnailTime = thumbnailTime;
		dirty = true;
	}

	void setZoom(final int zoomExtentIndex, final OMRect zoomExtent)
	{
		// The extent is compared by reference, so an equal but new rectangle still marks the
		// thumbnail dirty.
		if (this.zoomExtentIndex == zoomExtentIndex && this.zoomExtent == zoomExtent) return;
		this.zoomExtentIndex = zoomExtentIndex;
		this.zoomExtent = zoomExtent;
		dirty = true;
	}

	void markDirty()
	{
		dirty = true;
	}

	void setSelected(final boolean selected)
	{
		if (this.selected == selected) return;
		this.selected = selected;
		repaint();
	}

	void addResizeListener(final Consumer<Dimension> listener)
	{
		resizeListeners.add(listener);
	}

	/**
	 * Paints the thumbnail when it is dirty; returns true when it did.
	 */
	boolean load()
	{
		if (!dirty) return false;
		// Cleared before painting, so a change that arrives during the paint sets dirty again and
		// the next load repaints.
		dirty = false;
		Dimension size = getSize();
		// Before layout the size is 0 by 0, so the model's thumbnail size is used instead.
		if (size.width <= 0 || size.height <= 0) size = model.getThumbnailDimension();
		final BufferedImage newImage = model.paint(forecast, thumbnailTime, zoomExtentIndex, zoomExtent, size);
		image = newImage;
		// Weight in bytes at 4 per ARGB pixel, for example 40000 for 100 by 100; the long factor
		// keeps large images from overflowing int.
		imageCache.cache(index, newImage, 4L * newImage.getWidth() * newImage.getHeight());
		repaint();
		return true;
	}

	@Override
	protected void paintComponent(final Graphics g)
	{
		// A local copy, so a concurrent load cannot swap the image between the null check and the
		// draw.
		final BufferedImage image = this.image;
		if (image != null)
		{
			final Graphics2D g2 = (Graphics2D) g.create();
			try
			{
				g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				// The image is stretched to the current size, so during a drag the old picture is
				// scaled until load repaints it.
				g2.drawImage(image, 0, 0, getWidth(), getHeight(), null);
			}
			finally
			{
				g2.dispose();
			}
		}
		g.setColor(selected ? SELECTED_COLOR : BORDER_COLOR);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		// A selected thumbnail gets a second, inner rectangle, which gives it a border two pixels
		// thick.
		if (selected) g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
	}
}

/*
 * Finds which layer and shape lies under a screen point. A background thread paints every visible
 * IndexColorPainter layer into a half-scale ARGB image, giving each shape a unique border color
 * and a fill color shifted by 0x7FFFFF, so one pixel read maps back to a layer and shape index.
 * Layers get consecutive color ranges starting at 0. Callers set layers and dimensions, call
 * markDirty when content changes, and bracket background work with restart and interrupt or
 * interruptAndWait. Lookups return -1 or null while dirty.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.Layer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import javax.swing.SwingUtilities;

import nl.ixvodex.util.ObjectArrayUtils;

public class ShapeLocator {
	/**
	 * Fill colors sit this far above border colors. Lookups treat values at or above it as fill
	 * and subtract it to get the same index back.
	 */
	private static final int FILL_INDEX_COLOR_OFFSET = 0x7FFFFF;

	private BufferedImage image = null;
	private int[] pixels = null;
	private boolean dirty = false;
	/**
	 * markDirty bumps this counter. The worker snapshots it before repainting and clears dirty
	 * only if it is unchanged afterwards, so a mark made during a repaint forces another pass.
	 */
	private int dirtyMarks = 0;
	private boolean optionalToolTipsVisible = false;

	private int height = 0;
	private int width = 0;
	private static final float SCALE = 0.5f;
	private int scaledHeight = 0;
	private int scaledWidth = 0;

	private Layer[] layers = null;
	/**
	 * Per layer, the first index color from the last repaint, or -1 if the layer was hidden or not
	 * an IndexColorPainter.
	 */
	private int[] layerIndexOffSets = null;
	private Color[][] layerBorderIndexColors = null;
	private Color[][] layerFillIndexColors = null;
	private int[] layerIndexVersions = null;

	private volatile boolean busy = false;
	private volatile boolean terminating = false;
	/**
	 * Starts true, so the worker stays idle until restart has run.
	 */
	private volatile boolean interrupted = true;
	private volatile boolean startSoon = false;
	private volatile boolean restartRunnablePending = false;

	private ShapePainter shapePainter = null;

	/**
	 * Runs on the Swing event thread and resumes work only if no interrupt cancelled the request
	 * since restart.
	 */
	private Runnable restartRunnable = new Runnable() {
		@Override
		public void run() {
			restartRunnablePending = false;
			if (!startSoon) return;
			interrupted = false; //don't notify thread, it will soon resume automatically
			startSoon = false;
		}
	};

	/**
	 * Polls every 100 ms. It repaints only when layers are set, the state is dirty and it is not
	 * interrupted.
	 */
	private Thread thread = new Thread("ShapeLocator") {
		@Override
		public void run() {
			while (true) {
				busy = false;
				try {Thread.sleep(100);} catch (InterruptedException e) {}

				if (terminating) return;
				if (layers == null) continue;

				checkVersions();
				if (!dirty) continue;
				if (interrupted) continue;
				// Thread.interrupted clears the flag, so a leftover interrupt does not abort the
				// next pass.
				if (Thread.interrupted()) continue;
				// busy is set before interrupted is checked again. interrupt() then either sees
				// busy and interrupts the thread, or the thread sees interrupted and skips the
				// pass.
				busy = true;
				if (interrupted) continue;
				int marks;
				synchronized (ShapeLocator.this) {
					marks = dirtyMarks;
				}

				try {
					shapePainter.setColorIndexDonutImageScale(SCALE);
					shapePainter.setPaintingColorIndices(true);
					updateImage();
				} finally {
					shapePainter.setPaintingColorIndices(false);
				}
				// An interrupted pass leaves dirty set, so the image is rebuilt on a later pass.
				if (Thread.interrupted()) continue;
				synchronized (ShapeLocator.this) {
					if (marks == dirtyMarks) dirty = false;
				}
			}
		}
	};

	public ShapeLocator() {
		thread.setPriority(Thread.NORM_PRIORITY - 1);
		thread.start();
	}

	/**
	 * Sets dirty when a checked IndexColorPainter reports an index-colors version different from
	 * the one recorded at its last paint. A layer is skipped only if it is hidden now and was also
	 * left out of the last paint.
	 */
	private void checkVersions() {
		if (dirty) return;
		for (int i = 0; i < layers.length; i++) {
			Layer layer = layers[i];
			if (!(layer instanceof IndexColorPainter)) continue;
			if (!layer.isVisible() && layerIndexOffSets[i] == -1) continue;
			IndexColorPainter indexColorPainter = (IndexColorPainter)layer;
			if (indexColorPainter.getIndexColorsVersion() != layerIndexVersions[i]) {
				dirty = true;
				return;
			}
		}
	}

	private void updateImage() {
		if (layers == null) return;
		// The image is reused while its size matches. pixels is the raster's own int array, so
		// lookups read painted values directly.
		if (image == null || image.getWidth() != scaledWidth || image.getHeight() != scaledHeight) {
			image = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_ARGB);
			DataBufferInt dataBufferInt = (DataBufferInt)image.getRaster().getDataBuffer();
			pixels = dataBufferInt.getData();
		}

		Graphics2D graphics = image.createGraphics();
		// An opaque white pixel reads as -1, which lookups treat as empty.
		graphics.setBackground(new Color(0xFFFFFF));
		graphics.clearRect(0, 0, scaledWidth, scaledHeight);
		AffineTransform transform = graphics.getTransform();
		transform.scale(SCALE, SCALE);
		graphics.setTransform(transform);

		// This is the next free index color. A layer with 5 colors starting at 0 takes 0 to 4, and
		// the next layer starts at 5. A layer with 0 colors still uses one slot.
		int rgb = 0; //0 = black
		for (int i = 0; i < layers.length; i++) {
			Layer layer = layers[i];
			if (!layer.isVisible() || !(layer instanceof IndexColorPainter)) {
				layerIndexOffSets[i] = -1;
				continue;
			}
			layerIndexOffSets[i] = rgb;
			IndexColorPainter indexColorPainter = (IndexColorPainter)layer;
			try {
				int indexColorCount = indexColorPainter.getIndexColorCount();
				if (indexColorCount > 0) {
					checkIndexColors(i, rgb, indexColorCount);
					Color[] borderIndexColors = layerBorderIndexColors[i];
					Color[] fillIndexColors = layerFillIndexColors[i];
					indexColorPainter.paintIndexColors(graphics, borderIndexColors, fillIndexColors);
				}
				rgb += Math.max(indexColorCount, 1);
			} catch (Exception e) {}
			layerIndexVersions[i] = indexColorPainter.getIndexColorsVersion();
			// isInterrupted leaves the flag set, so the worker's Thread.interrupted check after
			// updateImage still sees it.
			if (Thread.currentThread().isInterrupted()) break;
		}

		graphics.dispose();
	}

	/**
	 * The arrays are rebuilt only when the count changed or the first border color no longer
	 * matches the offset. For offset 5 and count 3, borders are 5 to 7 and fills are 0x800004 to
	 * 0x800006.
	 */
	private void checkIndexColors(int layerIndex, int indexColorOffset, int indexColorCount) {
		Color[] borderIndexColors = layerBorderIndexColors[layerIndex];
		if (borderIndexColors != null && borderIndexColors.length == indexColorCount && borderIndexColors[0].getRGB() == 0xFF000000 + indexColorOffset) return;
		borderIndexColors = new Color[indexColorCount];
		Color[] fillIndexColors = new Color[indexColorCount];
		for (int j = 0; j < fillIndexColors.length; j++) {
			borderIndexColors[j] = new Color(indexColorOffset + j);
			fillIndexColors[j] = new Color(FILL_INDEX_COLOR_OFFSET + indexColorOffset + j);
		}
		layerBorderIndexColors[layerIndex] = borderIndexColors;
		layerFillIndexColors[layerIndex] = fillIndexColors;
	}

	/**
	 * Stops the worker first so arrays are not replaced mid-paint. The fresh arrays are
	 * zero-filled, and dirty forces a full repaint.
	 */
	public void setLayers(Layer[] layers) {
		interruptAndWait();
		dirty = true;
		this.layers = layers;
		layerIndexOffSets = new int[layers.length];
		layerBorderIndexColors = new Color[layers.length][];
		layerFillIndexColors = new Color[layers.length][];
		layerIndexVersions = new int[layers.length];
	}

	public void paintShape(Graphics2D g, int x, int y, Color lineColor, Color fillColor) {
		// The worker must be idle. A pending repaint simply yields no painting.
		if (busy) throw new IllegalStateException("First call interuptAndWait");
		if (dirty) return;
		int indexColor = getIndexColor(x, y);
		if (indexColor == -1) return;
		int layerIndex = getLayerIndex(indexColor);
		Layer layer = layers[layerIndex];
		if (!(layer instanceof IndexShapePainter)) return;
		IndexShapePainter indexShapePainter = (IndexShapePainter)layer;
		// For color 7 in a layer starting at 5, the shape index is 2.
		int shapeIndex = indexColor - layerIndexOffSets[layerIndex];
		indexShapePainter.paintShape(g, shapeIndex, lineColor, fillColor, null);
	}

	public String getToolTip(int x, int y){
		if (dirty) return null;
		int indexColor = getIndexColor(x, y);
		if (indexColor == -1) return null;
		int layerIndex = getLayerIndex(indexColor);
		Layer layer = layers[layerIndex];
		if (!(layer instanceof IndexToolTipGenerator)) return null;
		if (layer instanceof OptionalToolTips && !optionalToolTipsVisible) return null;
		IndexToolTipGenerator indexToolTipGenerator = (IndexToolTipGenerator)layer;
		int shapeIndex = indexColor - layerIndexOffSets[layerIndex];
		return indexToolTipGenerator.getToolTip(shapeIndex);
	}

	public int getShapeIndex(Layer layer, int x, int y) {
		if (dirty) return -1;
		int indexColor = getIndexColor(x, y);
		if (indexColor == -1) return -1;
		int layerIndex = ObjectArrayUtils.indexOfReference(layers, layer);
		if (layerIndex != getLayerIndex(indexColor)) return -1;
		return indexColor - layerIndexOffSets[layerIndex];
	}

	/**
	 * Reads the pixel at the half-scale point: x=101, y=40 reads column 51, row 20. On a white
	 * pixel it falls back to the nearest colored pixel within 30 screen pixels. For a fill color
	 * it returns a nearby border color from another layer if one exists; otherwise it strips the
	 * fill offset.
	 */
	public int getIndexColor(int x, int y) {
		if (dirty) return -1;
		if (x < 0) return -1;
		if (y < 0) return -1;
		if (x > width) return -1;
		if (y > height) return -1;

		int xx = (int)(x * SCALE + 0.5f);
		int yy = (int)(y * SCALE + 0.5f);
		int rgb = pixels[xx + scaledWidth * yy];
		int res;
		if (rgb == -1) {
			res = getClosestIndexColor(x, y, 30, 30, -1);
			if (res == -1) return -1;
		} else {
			res = rgb & 0x00FFFFFF;
		}

		if (res >= 0x7FFFFF) {
			int neighbourIndexColor = getClosestIndexColor(x, y, 30, 30, res);
			if (neighbourIndexColor == -1) return -1;
			int layerIndex = getLayerIndex(res);
			int neighbourColorLayerIndex = getLayerIndex(neighbourIndexColor);
			if (layerIndex != neighbourColorLayerIndex && neighbourIndexColor < 0x7FFFFF) {
				return neighbourIndexColor;
			} else {
				return res - 0x7FFFFF;
			}
		} else {
			return res;
		}
	}

	/**
	 * Scans a window of scaled pixels around the point, skipping pixels outside the image, white
	 * pixels and the excluded color. It returns the color with the smallest squared offset, and
	 * the first one found wins ties. With 30 the offsets run from -7 to 6.
	 */
	private int getClosestIndexColor(int x, int y, int width, int height, int exclusionIndexColor) {
		int ww = (int)(width * SCALE + 0.9f);
		int hh = (int)(height * SCALE + 0.9f);
		int xx = (int)(x * SCALE + 0.5f);
		int yy = (int)(y * SCALE + 0.5f);

		int minDistance = Integer.MAX_VALUE;
		int res = -1;

		for (int i = -ww / 2, n = ww / 2; i < n; i++) {
			int row = yy + i;
			if (row < 0 || row >= scaledHeight) continue;
			for (int j = -hh / 2, m = hh / 2; j < m; j++) {
				int col = xx + j;
				if (col < 0 || col >= scaledWidth) continue;
				int rgb = pixels[row * scaledWidth + col];
				if (rgb == -1) continue;
				int indexColor = rgb & 0x00FFFFFF;
				if (exclusionIndexColor == indexColor) continue;
				int newDistance = i * i + j * j;
				if (newDistance < minDistance) {
					res = indexColor;
					minDistance = newDistance;
				}
			}
		}

		return res;
	}

	/**
	 * Strips the fill offset, then walks layers from last down to 1 and returns the first whose
	 * offset is set and not above the color. Otherwise it returns 0. With offsets [0,-1,5], color
	 * 3 gives layer 0.
	 */
	public int getLayerIndex(int indexColor) {
		if (dirty) return -1;
		if (layers == null) return -1;
		if (layers.length == 0) return -1;
		if (indexColor >= 0x7FFFFF) indexColor -= 0x7FFFFF;
		for (int i = layerIndexOffSets.length - 1; i > 0; i--) {
			int offset = layerIndexOffSets[i];
			if (offset == -1 || indexColor < offset) continue;
			return i;
		}
		return 0;
	}

	public void updateDimension(int width, int height) {
		this.width = width;
		this.height = height;
		// An 801-wide view gives a 401-wide image.
		this.scaledWidth = (int)(SCALE * width) + 1;
		this.scaledHeight = (int)(SCALE * height) + 1;
	}

	/**
	 * Does not block, and interrupts the thread only while it is painting.
	 */
	public void interrupt() {
		assert Thread.currentThread() != thread;
		startSoon = false;
		if (interrupted) return;
		interrupted = true;
		if (busy) thread.interrupt();
	}

	/**
	 * Polls every 10 ms until the worker is no longer painting.
	 */
	public void interruptAndWait() {
		assert Thread.currentThread() != thread;
		startSoon = false;
		if (interrupted && !busy) return;
		if (!interrupted) {
			thread.interrupt();
			interrupted = true;
		}
		while (busy) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {}
		}
	}

	/**
	 * Resuming is deferred to the event thread. Calls made while a runnable is pending reuse it,
	 * and calling while running or already scheduled throws.
	 */
	public void restart() {
		if (startSoon || !interrupted) throw new IllegalStateException("Already running");
		startSoon = true;
		if (restartRunnablePending) return;
		restartRunnablePending = true;
		SwingUtilities.invokeLater(restartRunnable);
	}

	public void markDirty() {
		// Synchronized with the worker's snapshot of dirtyMarks.
		synchronized (this) {
			dirty = true;
			dirtyMarks++;
		}
	}

	public boolean isOptionalToolTipsVisible() {
		return optionalToolTipsVisible;
	}

	public void setOptionalToolTipsVisible(boolean optionalToolTipsVisible) {
		this.optionalToolTipsVisible = optionalToolTipsVisible;
	}

	public ShapePainter getShapePainter() {
		return shapePainter;
	}

	public void setShapePainter(ShapePainter shapePainter) {
		this.shapePainter = shapePainter;
	}

	/**
	 * The interrupt wakes the worker from its sleep or cuts a repaint short, and the loop returns
	 * at its next terminating check. join then waits for that.
	 */
	public void dispose () {
		terminating = true; 
		thread.interrupt();
		try {
			thread.join();
		} catch (InterruptedException e) {
			throw new RuntimeException(e); 
		}
	}
}

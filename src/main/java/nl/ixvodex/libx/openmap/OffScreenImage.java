/*
 * Holds one translucent VolatileImage that several components draw into in turn and then paint
 * from. checkSize must run before drawing; it rebuilds the image when the size or graphics
 * configuration no longer fits, and marks it dirty whenever the content must be redrawn. A redraw
 * starts with startDrawing from the lowest component, which clears the image, and ends with
 * stopDrawing from the highest component, which marks it clean. paint copies the image to the
 * screen.
 */
package nl.ixvodex.libx.openmap;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Transparency;
import java.awt.image.VolatileImage;

import nl.ixvodex.util.ColorUtils;

public class OffScreenImage {
	private Component lowestComponent = null;
	private Component highestComponent = null;

	private VolatileImage image = null;
	private Graphics2D graphics = null;
	private boolean dirty = true;
	private boolean drawing = false;

	public void checkSize(int w, int h, GraphicsConfiguration graphicsConfiguration) {
		int status = VolatileImage.IMAGE_OK;
		// The conditions short-circuit, so validate runs only when an image of the same size
		// exists. For example, a resize from 800x600 to 1024x768 skips validate and rebuilds the
		// image.
		if (image == null || image.getWidth() != w || image.getHeight() != h || (status = image.validate(graphicsConfiguration)) == VolatileImage.IMAGE_INCOMPATIBLE) {
			if (graphics != null) {
				graphics.dispose();
			}
			if (image != null) {
				image.flush();
			}
			image = graphicsConfiguration.createCompatibleVolatileImage(w, h, Transparency.TRANSLUCENT);
			image.validate(graphicsConfiguration);
			graphics = image.createGraphics();
			graphics.setBackground(ColorUtils.TRANSPARENT_COLOR);
			dirty = true;
		} else if (status != VolatileImage.IMAGE_OK) {
			// contents were lost or restored, so the image must be redrawn
			dirty = true;
		}
	}

	public void startDrawing(Component component) {
		if (!dirty) throw new IllegalStateException("do not call start drawing for none dirty state");
		if (component != lowestComponent) throw new IllegalArgumentException("component != lowestComponent");
		// clearRect fills with the background set in checkSize, which wipes the previous frame.
		graphics.clearRect(0, 0, image.getWidth(), image.getHeight());
		drawing = true;
	}

	public void stopDrawing(Component component) {
		if (component != highestComponent) throw new IllegalArgumentException("component != highestComponent");
		drawing = false;
		dirty = false;
	}

	public void paint(Component component, Graphics g) {
		g.drawImage(image, 0, 0, component);
	}

	public boolean isDirty() {
		return dirty;
	}

	public void markDirty() {
		dirty = true;
	}

	public Graphics2D getGraphics() {
		return graphics;
	}

	public boolean isDrawing() {
		return drawing;
	}

	/**
	 * Only the graphics context is released; the image itself is kept.
	 */
	public void dispose() {
		if (graphics == null) return;
		graphics.dispose();
		graphics = null;
	}

	public Component getLowestComponent() {
		return lowestComponent;
	}

	public void setLowestComponent(Component lowestComponent) {
		this.lowestComponent = lowestComponent;
	}

	public Component getHighestComponent() {
		return highestComponent;
	}

	public void setHighestComponent(Component highestComponent) {
		this.highestComponent = highestComponent;
	}

}

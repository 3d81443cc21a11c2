/*
 * Writes JPEG-compressed AVI video through AVIOutputStream. With a component, the first
 * constructor paints it into one reused RGB image per frame. Without one, it grabs the main
 * window's screen with a Robot and can draw a cursor image at the pointer. The second constructor
 * has no capture source and only accepts frames passed in. The frame rate comes from the frame
 * duration, and setTimeScale can change the time scale later.
 */
package nl.ixvodex.lib.avimoviemaker;

import ch.randelshofer.media.avi.AVIOutputStream;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import nl.ixvodex.util.App;

public class AviWriterGeneral implements AnimationWriter {
	private final File file;
	private final boolean captureMouseCursor;
	private final int width, height;
	private final AVIOutputStream out;
	private final Component component;
	private final Rectangle rectangle;
	private final Robot robot;
	private final Image cursor;

	/**
	 * In component mode this buffer is reused; in screen mode each capture replaces it.
	 */
	private BufferedImage image;


	public AviWriterGeneral(final File file, final long frameDuration, final Component component, final boolean captureMouseCursor) throws IOException {
		this.file = file;
		if( component != null ) {
			width = component.getWidth();
			height = component.getHeight();
			rectangle = null;
			// The buffer size is fixed here, so the component's size at construction sets the
			// frame size.
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			this.component = component;
			robot = null;
			cursor = null;
		}
		else {
			this.component = null;
			image = null;
			// The capture area is the bounds of the main window's screen, origin included.
			final Rectangle r = App.getMainWindow().getGraphicsConfiguration().getBounds();
			width = r.width;
			height = r.height;
			rectangle = new Rectangle(r);
			try {
				robot = new Robot();
				// The cursor picture is loaded from a resource beside this class.
				cursor = ImageIO.read(getClass().getResource("mouse.png"));
			} catch (final AWTException e) {
				// A Robot that cannot be created is reported as an unsupported platform.
				throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
			}
		}
		this.captureMouseCursor = captureMouseCursor;
		out = new AVIOutputStream(file, AVIOutputStream.VideoFormat.JPG);
		out.setVideoCompressionQuality(0.9f);
		out.setTimeScale(1);
		// Floating division: 100 ms gives 10 frames per second, and 3000 ms gives 0.33, which
		// truncates to 0 and is clamped to 1.
		out.setFrameRate(Math.max(1, (int)(1000./frameDuration)));
	}


	/**
	 * Has neither a component nor a Robot, so frames must come through addFrame(image).
	 */
	public AviWriterGeneral(final File file, final long frameDuration, final int width, final int height) throws IOException {
		out = new AVIOutputStream(file, AVIOutputStream.VideoFormat.JPG);
		out.setVideoCompressionQuality(0.9f);
		out.setTimeScale(1);
		// The integer rate is clamped to at least 1: 40 ms gives 25, anything over 1000 ms gives 1,
		// and 0 throws ArithmeticException.
		out.setFrameRate(Math.max(1, (int)(1000L/frameDuration)));
		robot = null;
		component = null;
		cursor = null;
		image = null;
		rectangle = null;

		this.file = file;
		this.width = width;
		this.height = height;
		this.captureMouseCursor = false;
	}


	@Override
	public void addFrame(final BufferedImage image) throws IOException { 
		// The image goes to the stream as given, with no size check against width and height.
		out.writeFrame(image);
	}


	@Override
	public void addFrame() throws IOException {
		if (component != null) {
			final Graphics2D g2d = image.createGraphics();
			try { component.paint(g2d);	}
			finally { g2d.dispose(); }
		}
		else {
			image = robot.createScreenCapture(rectangle);
			if (captureMouseCursor) {
				final Graphics2D g2d = image.createGraphics();
				try {
					// The pointer location is in screen coordinates, so it is shifted by the capture
					// area's origin to match the capture image.
					g2d.drawImage(cursor, MouseInfo.getPointerInfo().getLocation().x - rectangle.x, MouseInfo.getPointerInfo().getLocation().y - rectangle.y, null);
				} finally {
					g2d.dispose();
				}
			}
		}
		out.writeFrame(image);
	}


	@Override
	public void close() throws IOException {
		out.close();
	}


	public void setTimeScale(final int timeScale) {
		// Passed straight to the stream; AviRecorder sets it to clock ticks per written frame.
		out.setTimeScale(timeScale);
	}


	@Override
	public File getFile() { return file; }

}

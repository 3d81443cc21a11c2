/*
 * Writes JPEG-compressed AVI frames through AVIOutputStream. Each frame comes from one of three
 * sources: a component painted into a reused image, a full-screen Robot capture with an optional
 * cursor overlay, or an image the caller supplies. Timing is set as a rate of 1000 over a scale
 * equal to the frame duration in milliseconds. setTimeScale later rescales it to a whole multiple
 * of that duration. close ends the stream, and finalize calls it as a fallback and ignores any
 * failure.
 */
package nl.ixvodex.lib.avimoviemaker;

import ch.randelshofer.media.avi.AVIOutputStream;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Wrapper of AviOutputStream
 *
 */
public class AviWriterGeneral implements AnimationWriter {
    private final File file;
    private final int frameDurationMillis;
    private boolean captureMouseCursor;
    private int width;
    private int height;
    AVIOutputStream out = null;
    Component component = null;
    BufferedImage image = null;
    Rectangle rectangle = null;
    Robot robot = null;
    Image cursor = null;

    public AviWriterGeneral(File file, long frameDurationMilllis, Component component, boolean captureMouseCursor) throws IOException {
        this.file = file;
        this.frameDurationMillis = (int) frameDurationMilllis;
        // The component's size is read only here: the reused image does not follow later resizes,
        // and a zero width or height makes the BufferedImage constructor throw.
        if (component != null) {
            width = component.getWidth();
            height = component.getHeight();
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            this.component = component;
        } else {
            // Without a component, the whole default screen is captured starting from its origin.
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            width = dim.width;
            height = dim.height;
            rectangle = new Rectangle(width, height);
            try {
                robot = new Robot();
                cursor = ImageIO.read(getClass().getResource("mouse.png"));
            } catch (AWTException e) {
                throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
            }
        }
        this.captureMouseCursor = captureMouseCursor;

        out = new AVIOutputStream(file, AVIOutputStream.VideoFormat.JPG);
        out.setVideoCompressionQuality(.9f);
        out.setTimeScale((int) frameDurationMilllis);
        // 100 ms gives 10 frames per second, expressed as rate 1000 over scale of the duration.
        out.setFrameRate(1000);
    }

    /**
     * Sets up no component, Robot or cursor, so frames must come through addFrame(BufferedImage);
     * width and height are only stored.
     */
    public AviWriterGeneral(File file, long frameDurationMilllis, int width, int height) throws IOException {
        out = new AVIOutputStream(file, AVIOutputStream.VideoFormat.JPG);
        out.setVideoCompressionQuality(.9f);
        out.setTimeScale((int) frameDurationMilllis);
        out.setFrameRate(1000);

        this.file = file;
        this.frameDurationMillis = (int) frameDurationMilllis;
        this.width = width;
        this.height = height;
        captureMouseCursor = false;
    }

    @Override
    public void addFrame(BufferedImage image) throws IOException {
        out.writeFrame(image);

    }

    @Override
    public void addFrame() throws IOException {
        if (component != null) {
            component.paint(image.getGraphics());
        } else {
            // Each capture returns a new image, and the cursor is drawn onto it with its top-left
            // corner at the pointer's screen position.
            image = robot.createScreenCapture(rectangle);
            if (captureMouseCursor) {
                Graphics2D graphic = image.createGraphics();
                graphic.drawImage(cursor, (int) MouseInfo.getPointerInfo().getLocation().getX(), (int) MouseInfo.getPointerInfo().getLocation().getY(), null);
            }
        }
        out.writeFrame(image);
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    /**
     * Sets how many frame durations each written frame stands for.
     *
     * @param timeScale number of frame durations per frame
     */
    public void setTimeScale(int timeScale) {
        // Example: with 100 ms frames and timeScale 3, the scale becomes 300 against the rate of
        // 1000, so each frame lasts 0.3 s.
        out.setTimeScale(timeScale * frameDurationMillis);
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    protected void finalize() {
        try {
            close();
        } catch (IOException e) {/*ignore*/}
    }

}

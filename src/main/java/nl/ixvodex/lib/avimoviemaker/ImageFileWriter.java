/*
 * Writes frames as a GIF sequence through ImageIO, taking them from a painted component, from
 * full-screen Robot captures with an optional cursor overlay, or from images passed in. The
 * constructor picks the first writer registered for the suffix and builds shared frame metadata
 * from the writer's defaults for the given image type. It edits that metadata's native tree for
 * delay, transparency and looping, then opens the file and starts a write sequence when the writer
 * supports one. Each addFrame writes into that sequence with the shared metadata, and close ends
 * the sequence and closes both streams.
 */
package nl.ixvodex.lib.avimoviemaker;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes frames to an (animated) image file using ImageIO.
 */
public class ImageFileWriter implements AnimationWriter {

    public enum ImageWriterSuffix {
        GIF;

        /**
         * Lower-casing yields the suffix used for the ImageIO lookup; for example, GIF becomes
         * gif.
         */
        @Override
        public String toString() {
            return super.toString().toLowerCase();
        }
    }

    /**
     * Loaded as a class resource relative to this class's package.
     */
    static final String mouseImage = "mouse.png";
    private File file;
    private ImageWriterSuffix imageWriterSuffix;
    private ImageWriter imageWriter;
    private ImageWriteParam imageWriteParam;
    private IIOMetadata iioMetadata;
    private Component component = null;
    private int width;
    private int height;
    private BufferedImage image = null;
    private Rectangle rectangle = null;
    private Robot robot = null;
    private Image cursor = null;
    private boolean captureMouseCursor;
    private FileOutputStream fileOutputStream;

    /**
     * Throws when no writer is registered for the suffix; when there are several, the first one
     * the iterator yields is used.
     */
    private static ImageWriter getImageWriter(ImageWriterSuffix imageWriterSuffix) throws IIOException {
        Iterator<ImageWriter> it = ImageIO.getImageWritersBySuffix(imageWriterSuffix.toString());
        if (it.hasNext()) {
            return it.next();
        } else {
            throw new IIOException("No suitable ImageWriter available for " + imageWriterSuffix);
        }
    }

    private static IIOMetadataNode getIIOMetadataNode(IIOMetadataNode rootNode, String nodeName) {
        // returns a child node of rootNode with the specified nodeName
        // if no such child exists, will add a new child to the rootNode
        // with the specified nodeName
        int rootChildCount = rootNode.getLength();
        // Only direct children are searched. An appended child changes only this tree, so the
        // caller must write the tree back to the metadata.
        for (int i = 0; i < rootChildCount; i++)
            if (rootNode.item(i).getNodeName().compareToIgnoreCase(nodeName) == 0)
                return ((IIOMetadataNode) rootNode.item(i));
        IIOMetadataNode childNode = new IIOMetadataNode(nodeName);
        rootNode.appendChild(childNode);
        return (childNode);
    }

    /**
     * Delegates with a null component, so a Robot and the screen-sized capture rectangle are still
     * set up; the given width and height overwrite only the stored fields afterwards.
     */
    public ImageFileWriter(File file, ImageWriterSuffix imageWriterSuffix, int imageType, long frameDelayMS, int transparentColorIndex, boolean loopContinuously, boolean captureMouseCursor, int width, int height) throws IIOException, IOException {
        this(file, imageWriterSuffix, null, imageType, frameDelayMS, transparentColorIndex, loopContinuously, captureMouseCursor);
        this.width = width;
        this.height = height;
    }

    public ImageFileWriter(File file, ImageWriterSuffix imageWriterSuffix, Component component, int imageType, long frameDelayMS, int transparentColorIndex, boolean loopContinuously, boolean captureMouseCursor) throws IIOException, IOException {
        // imageType: BufferedImage.TYPE_INT_RGB
        //            BufferedImage.TYPE_INT_ARGB
        //            BufferedImage.TYPE_INT_ARGB_PRE
        //            BufferedImage.TYPE_INT_BGR
        //            BufferedImage.TYPE_3BYTE_BGR
        //            BufferedImage.TYPE_4BYTE_ABGR
        //            BufferedImage.TYPE_4BYTE_ABGR_PRE
        //            BufferedImage.TYPE_USHORT_565_RGB
        //            BufferedImage.TYPE_BYTE_GRAY
        this.file = file;
        // The size is read once from the component, so later resizes are not followed, and a zero
        // size makes the BufferedImage constructor throw.
        if (component != null) {
            width = component.getWidth();
            height = component.getHeight();
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            this.component = component;
        } else {
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            width = dim.width;
            height = dim.height;
            rectangle = new Rectangle(width, height);
            try {
                robot = new Robot();
                cursor = ImageIO.read(getClass().getResource(mouseImage));
            } catch (AWTException e) {
                throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
            }
        }
        // Reloads the cursor image whenever capture is requested, which also covers the component
        // path; any failure, including a missing resource, is reported as unsupported.
        if (captureMouseCursor) {
            try {
                cursor = ImageIO.read(getClass().getResource(mouseImage));
            } catch (Exception e) {
                throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
            }
        }
        this.captureMouseCursor = captureMouseCursor;
        this.imageWriterSuffix = imageWriterSuffix;
        imageWriter = getImageWriter(imageWriterSuffix);
        imageWriteParam = imageWriter.getDefaultWriteParam();
        // The imageType decides which default metadata the writer returns, and every frame then
        // reuses this one metadata object.
        ImageTypeSpecifier imageTypeSpecifier = ImageTypeSpecifier.createFromBufferedImageType(imageType);
        iioMetadata = imageWriter.getDefaultImageMetadata(imageTypeSpecifier, imageWriteParam);
        if (this.imageWriterSuffix == ImageWriterSuffix.GIF) {

            // The edits go through the writer's native tree format, because the GIF-specific nodes
            // exist only there.
            String metadataFormatName = iioMetadata.getNativeMetadataFormatName();
            IIOMetadataNode rootNode = (IIOMetadataNode) iioMetadata.getAsTree(metadataFormatName);
            IIOMetadataNode graphicsControlExtensionNode = getIIOMetadataNode(rootNode, "GraphicControlExtension");

            // With the user-input flag off, frames advance on their delay alone.
            graphicsControlExtensionNode.setAttribute("userInputFlag", "FALSE");
            // Transparency is enabled only for a non-negative index; a negative index is written
            // as 0.
            graphicsControlExtensionNode.setAttribute("transparentColorFlag", transparentColorIndex >= 0 ? "TRUE" : "FALSE");
            // GIF delays count hundredths of a second, so milliseconds are divided by 10 and
            // truncated: 100 ms and 105 ms both give 10, and anything under 10 ms gives 0.
            graphicsControlExtensionNode.setAttribute("delayTime", Long.toString(frameDelayMS / 10));
            graphicsControlExtensionNode.setAttribute("transparentColorIndex", Integer.toString(transparentColorIndex >= 0 ? transparentColorIndex : 0));
            // With disposal "none", each frame stays in place under the next one.
            graphicsControlExtensionNode.setAttribute("disposalMethod", "none");

            IIOMetadataNode commentsNode = getIIOMetadataNode(rootNode, "CommentExtensions");
            commentsNode.setAttribute("CommentExtension", "Created by Example Software");

            // Continuous looping stores a count of 0, otherwise 1; the count goes into the user
            // object after the leading 1, low byte first.
            int loop = loopContinuously ? 0 : 1;
            IIOMetadataNode applicationExtensionsNode = getIIOMetadataNode(rootNode, "ApplicationExtensions");
            IIOMetadataNode childNode = new IIOMetadataNode("ApplicationExtension");
            childNode.setAttribute("applicationID", "NETSCAPE");
            childNode.setAttribute("authenticationCode", "2.0");
            childNode.setUserObject(new byte[]{
                    0x1,
                    (byte) (loop & 0xFF),
                    (byte) ((loop >> 8) & 0xFF)
            });
            applicationExtensionsNode.appendChild(childNode);
            // Writing the edited tree back is what makes the changes above reach iioMetadata.
            iioMetadata.setFromTree(metadataFormatName, rootNode);
        }
        // ImageIO throws when a mode is set on a parameter that cannot compress or tile, hence
        // both checks.
        if (imageWriteParam.canWriteCompressed()) {
            imageWriteParam.setCompressionMode(ImageWriteParam.MODE_COPY_FROM_METADATA);
        }
        if (imageWriteParam.canWriteTiles()) {
            imageWriteParam.setTilingMode(ImageWriteParam.MODE_COPY_FROM_METADATA);
        }
        // The raw file stream is kept so that close can release it after the ImageIO stream.
        fileOutputStream = new FileOutputStream(file);
        imageWriter.setOutput(ImageIO.createImageOutputStream(fileOutputStream));
        // prepareWriteSequence must come before any writeToSequence; writers without sequence
        // support fall back to single writes in addFrame.
        if (imageWriter.canWriteSequence())
            imageWriter.prepareWriteSequence(iioMetadata);
    }

    @Override
    public void addFrame(BufferedImage renderedImage) throws IOException {
        // Each sequence frame carries the shared metadata, so all frames get the same delay and
        // disposal; the fallback passes no metadata.
        if (imageWriter.canWriteSequence())
            imageWriter.writeToSequence(new IIOImage(renderedImage, null, iioMetadata), imageWriteParam);
        else
            imageWriter.write(null, new IIOImage(renderedImage, null, null), imageWriteParam);
    }

    @Override
    public void addFrame() throws IOException {
        // The component paints into the same reused image every time, so one frame's buffer is
        // overwritten by the next.
        if (component != null)
            component.paint(image.getGraphics());
        else {
            // Each call makes a fresh capture. Pointer screen coordinates serve as image
            // coordinates because the capture rectangle starts at the screen origin.
            image = robot.createScreenCapture(rectangle);
            if (captureMouseCursor) {
                Graphics2D graphic2D = image.createGraphics();
                Point location = MouseInfo.getPointerInfo().getLocation();
                graphic2D.drawImage(cursor, (int)location.getX(), (int)location.getY(), null);
            }
        }
        addFrame(image);
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public void close() throws IOException {
        try {
            // The streams are closed in finally, so they are released even if ending the sequence
            // fails; the ImageIO stream closes before the file stream under it.
            if (imageWriter.canWriteSequence())
                imageWriter.endWriteSequence();
        } finally {
            ImageOutputStream imageOutputStream = (ImageOutputStream) imageWriter.getOutput();
            if (imageOutputStream != null)
                imageOutputStream.close();
            fileOutputStream.close();
        }
    }
}

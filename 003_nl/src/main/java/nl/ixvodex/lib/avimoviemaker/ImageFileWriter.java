/*
 * Writes an animated GIF or a PNG stream through the first ImageIO writer registered for the
 * chosen suffix. Frames come from a component painted into a reused buffer, or from Robot screen
 * captures with an optional cursor. For GIF, the constructor edits the default image metadata to
 * set the frame delay, transparency, a comment and a NETSCAPE loop count. It then attaches the
 * output and, where the writer supports sequences, opens one. Each addFrame writes into that
 * sequence with the shared metadata, and close ends the sequence and closes both streams.
 */
package nl.ixvodex.lib.avimoviemaker;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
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

import nl.ixvodex.util.App;
import nl.ixvodex.util.FileUtils;

public class ImageFileWriter implements AnimationWriter {
	private static final String mouseImage = "mouse.png";

	/**
	 * Lower-case names let each constant serve as the lookup suffix: GIF gives "gif".
	 */
	public static enum ImageWriterSuffix {
		GIF, PNG;
		@Override
		public String toString() { return super.toString().toLowerCase(); }
	}

	private final File file;
	private final OutputStream fileOutputStream;
	private final ImageWriterSuffix imageWriterSuffix;
	private final ImageWriter imageWriter;
	private final ImageWriteParam imageWriteParam;
	private final IIOMetadata iioMetadata;
	private final Component component;
	private final Rectangle rectangle;
	private final Robot robot;
	private final boolean captureMouseCursor;
	private final Image cursor;

	private BufferedImage image = null;

	/**
	 * @param imageWriterSuffix can be gif or png
	 * @param frameDelay in ms
	 */
	public ImageFileWriter(final File file, final ImageWriterSuffix imageWriterSuffix, final Component component,
			final int imageType, final long frameDelay, final int transparentColorIndex, final boolean loop,
			final boolean captureMouseCursor) throws IIOException, IOException {
		// Uses the component's size, or else the width and height of the main window's screen
		// bounds, ignoring their origin.
		this(file, imageWriterSuffix, component, imageType, frameDelay, transparentColorIndex, loop, captureMouseCursor,
				component == null? App.getMainWindow().getGraphicsConfiguration().getBounds().width: component.getWidth(),
				component == null? App.getMainWindow().getGraphicsConfiguration().getBounds().height: component.getHeight());
	}


	public ImageFileWriter(final File file, final ImageWriterSuffix imageWriterSuffix, final Component component,
			final int imageType, final long frameDelay, final int transparentColorIndex, final boolean loop,
			final boolean captureMouseCursor, final int width, final int height) throws IIOException, IOException {
		this.file = file;
		if( component != null ) {
			// The buffer is always TYPE_INT_RGB; imageType only shapes the metadata built below.
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			this.component = component;
			rectangle = null;
			robot = null;
		}
		else {
			this.component = null;
			// The capture rectangle starts at screen origin 0,0 and has the given size.
			rectangle = new Rectangle(width, height);
			try {
				robot = new Robot();
			} catch (final AWTException e) {
				throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
			}
		}
		Image cursor = null;
		// Loaded when a component is given or the cursor is wanted; any read failure becomes
		// UnsupportedOperationException.
		if (component != null || captureMouseCursor) {
			try {
				cursor = ImageIO.read(this.getClass().getResource(mouseImage));
			} catch (final Exception ex) {
				throw new UnsupportedOperationException("Could not read mouse image " + mouseImage);
			}
		}
		this.cursor = cursor;
		this.captureMouseCursor = captureMouseCursor;
		this.imageWriterSuffix = imageWriterSuffix;
		imageWriter = getImageWriter(this.imageWriterSuffix);
		imageWriteParam = imageWriter.getDefaultWriteParam();
	   	final ImageTypeSpecifier imageTypeSpecifier = 
	   			ImageTypeSpecifier.createFromBufferedImageType(imageType);
	    iioMetadata = imageWriter.getDefaultImageMetadata(imageTypeSpecifier, imageWriteParam);
	    
	    if (this.imageWriterSuffix == ImageWriterSuffix.GIF) {
	    	final String metaFormatName = iioMetadata.getNativeMetadataFormatName();
	    	final IIOMetadataNode root = (IIOMetadataNode)iioMetadata.getAsTree(metaFormatName);
		
	    	final IIOMetadataNode graphicsControlExtensionNode = getIIOMetadataNode(root, "GraphicControlExtension");
	
	    	graphicsControlExtensionNode.setAttribute("userInputFlag", "FALSE");
	    	// A negative index clears the transparency flag, but the index is still written as
	    	// given.
	    	graphicsControlExtensionNode.setAttribute("transparentColorFlag", transparentColorIndex>=0? "TRUE": "FALSE");
	    	// GIF delays are in hundredths of a second: 100 ms gives 10, and anything under 10 ms
	    	// gives 0.
	    	graphicsControlExtensionNode.setAttribute("delayTime", Long.toString(frameDelay/10));
	    	graphicsControlExtensionNode.setAttribute("transparentColorIndex", Integer.toString(transparentColorIndex));
	    	graphicsControlExtensionNode.setAttribute("disposalMethod", "none");
	
	    	final IIOMetadataNode commentsNode = getIIOMetadataNode(root, "CommentExtensions");
	    	commentsNode.setAttribute("CommentExtension", "Created by Acme");

	    	// The loop count is 0 for endless looping and 1 otherwise.
	    	final int i = loop? 0x0000: 0x0001;
	    	
	    	final IIOMetadataNode appNode = getIIOMetadataNode(root, "ApplicationExtensions");

	    	// A new ApplicationExtension child is appended under the container that
	    	// getIIOMetadataNode found or created.
	    	final IIOMetadataNode child = new IIOMetadataNode("ApplicationExtension");
	    	child.setAttribute("applicationID", "NETSCAPE");
	    	child.setAttribute("authenticationCode", "2.0");
	
	    	// last two bytes is an unsigned short (little endian) that
	    	// indicates the number of times to loop.
	    	// 0 means loop forever.
	    	child.setUserObject(new byte[]{ 0x01, (byte) (i & 0xFF), (byte) ((i >> 8) & 0xFF)});
	    	appNode.appendChild(child);
	
	    	// Edits to the tree take effect only once it is written back here.
	    	iioMetadata.setFromTree(metaFormatName, root);
	    }
	
	    // Explicit modes are set only where supported, since ImageWriteParam throws
	    // UnsupportedOperationException otherwise.
	    if (imageWriteParam.canWriteCompressed()) {
	    	imageWriteParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
	    }
	    if (imageWriteParam.canWriteTiles()) {
	    	imageWriteParam.setTilingMode(ImageWriteParam.MODE_EXPLICIT);
	    }
	
		// With a null file no output is attached, and fileOutputStream stays null for close to
		// skip.
		if (file != null) {
			fileOutputStream = FileUtils.newBufferedOutputStream(file);
			imageWriter.setOutput(ImageIO.createImageOutputStream(fileOutputStream));
		}
		else fileOutputStream = null;
	    if (imageWriter.canWriteSequence()) {
	    	// The sequence is opened once, before any frame, and ended in close.
	    	imageWriter.prepareWriteSequence(iioMetadata);        	
	    }
	}

	  
	  /**
	   * Takes the first writer found for the suffix; if there is none, it throws IIOException.
	   */
	  private static ImageWriter getImageWriter(final ImageWriterSuffix imageWriterSuffix) throws IIOException {
	    final Iterator<ImageWriter> iter = ImageIO.getImageWritersBySuffix(imageWriterSuffix.toString());
	    if (iter.hasNext()) {
	      return iter.next();
	    }
	    else throw new IIOException("No suitable ImageWriter available for " + imageWriterSuffix);
	  }
	   
	    
	  /**
	   * Searches only the root's direct children, ignoring case; a missing node is created and
	   * appended, so a node is always returned.
	   */
	  private static IIOMetadataNode getIIOMetadataNode(final IIOMetadataNode rootNode, final String nodeName) {
	    IIOMetadataNode iioMetadataNode = null;
	    int i, nNodes = rootNode.getLength();

	    for (i=0; i<nNodes; ++i) {
	      if (rootNode.item(i).getNodeName().compareToIgnoreCase(nodeName) == 0) {
	        iioMetadataNode = (IIOMetadataNode)rootNode.item(i);
	        return iioMetadataNode;
	      }
	    }
	    iioMetadataNode = new IIOMetadataNode(nodeName);
	    rootNode.appendChild(iioMetadataNode);
	    
	    return iioMetadataNode;
	  }


	@Override
	public void addFrame(final BufferedImage image) throws IOException {
	    if (imageWriter.canWriteSequence()) {
	    	// Every frame carries the same metadata, so all GIF frames share one delay and
	    	// transparency setting.
	    	imageWriter.writeToSequence(new IIOImage(image, null, iioMetadata), imageWriteParam);
	    }
	    else {
	    	// A writer without sequence support gets each frame as a separate write with no
	    	// metadata.
	    	imageWriter.write(null, new IIOImage(image, null, null), imageWriteParam);
	    }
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
				final Point point = MouseInfo.getPointerInfo().getLocation();
				final Graphics2D g2d = image.createGraphics();
				try {
					// The pointer's screen coordinates are used as they are, which matches the
					// image because the capture area starts at 0,0.
					g2d.drawImage(cursor, point.x, point.y, null);
				} finally {
					g2d.dispose();
				}
			}
		}
		addFrame(image);
	}


	@Override
	public File getFile() { return file; }


	@Override
	public void close() throws IOException {
	    // The finally block closes the streams even when ending the sequence throws.
	    try {
	    	if (imageWriter.canWriteSequence()) {
	    		imageWriter.endWriteSequence();
	    	}
	    } finally {
	    // This is the stream attached in the constructor, or null when no file was given.
	    final ImageOutputStream stream = (ImageOutputStream)imageWriter.getOutput();
    	if( stream != null )
    		stream.close();
		// The image stream is closed before the buffered file stream beneath it.
		if (fileOutputStream != null) {
			fileOutputStream.close();
		}
	    }
	}

}

/*
 * Shared contract for frame writers: add a given or captured frame, close, and report the output
 * file.
 */
package nl.ixvodex.lib.avimoviemaker;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public interface AnimationWriter {
	void addFrame(final BufferedImage image) throws IOException;

	void addFrame() throws IOException;

	void close() throws IOException;

	File getFile();

}

package nl.ixvodex.libx.geotools;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;

import org.geotools.data.shapefile.dbf.DbaseFileHeader;

/**
 * The dBase writer the shape file caches and exports use: the header, then one record per write
 * with its texts in the given charset, and the end mark on close.
 */
public class DbaseFileWriter extends org.geotools.data.shapefile.dbf.DbaseFileWriter {

	public DbaseFileWriter(DbaseFileHeader header, WritableByteChannel out, Charset charset) throws IOException {
		super(header, out, charset);
	}
}

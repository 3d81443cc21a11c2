package nl.ixvodex.util.io;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import nl.ixvodex.lib.esri.EsriShapeFileReader;
import nl.ixvodex.util.geodatum.GeoDatum;

/**
 * Reads an ESRI shape file (see EsriShapeFileReader) as a Closeable for try-with-resources; getType
 * gives the shape type of the file header.
 */
public class ShapeFileReader extends EsriShapeFileReader implements Closeable {

    public ShapeFileReader(File file, GeoDatum geoDatum, boolean additionalHeaderBytesAllowed) throws IOException {
        super(file, geoDatum, additionalHeaderBytesAllowed);
    }

    public ShapeFileReader(InputStream inputStream, long fileLength, String url, GeoDatum geoDatum, boolean additionalHeaderBytesAllowed) throws IOException {
        super(inputStream, fileLength, url, geoDatum, additionalHeaderBytesAllowed);
    }

    /**
     * Reads the shape file the stream delivers; its size and name come from the stream.
     */
    public ShapeFileReader(FastBufferedInputStream inputStream, GeoDatum geoDatum, boolean additionalHeaderBytesAllowed) throws IOException {
        super(inputStream, inputStream.size(), String.valueOf(inputStream.getVirtualFileName()), geoDatum, additionalHeaderBytesAllowed);
    }

    public ShapeFileType getType() {
        return getShapeType();
    }
}

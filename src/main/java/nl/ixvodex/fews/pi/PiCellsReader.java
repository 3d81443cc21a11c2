/*
 * Reads PI cells XML from a path, a File or a stream through the XmlReader base, with a
 * PiCellsContentHandler as the content handler. Each constructor sets the source and the handler;
 * read then parses the input and copies the location id and grid geometry out of the handler. Both
 * getters return null until read succeeds. Every checked parser or I/O failure is rethrown as
 * PiIoException, with the original exception as its cause.
 */
package nl.ixvodex.fews.pi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import nl.ixvodex.io.XmlReader;
import nl.ixvodex.util.coverage.QuadrilateralGridGeometry;

import org.xml.sax.SAXException;

public class PiCellsReader extends XmlReader {

    private String locationId;

    private QuadrilateralGridGeometry geometry;

    public PiCellsReader(String pathname) throws PiIoException {
        try {
            // Setting the source can fail before any parsing, for example when the file is
            // missing, and each such failure becomes a PiIoException.
            super.setFile(pathname);
        } catch (FileNotFoundException e) {
            throw new PiIoException(e.getMessage(), e);
        } catch (SAXException e) {
            throw new PiIoException(e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new PiIoException(e.getMessage(), e);
        }
        // Each reader gets a new handler, so its collected points are not shared with any other
        // reader.
        super.setContentHandler(new PiCellsContentHandler());
    }

    /**
     * Constructor for a cells reader based on a file
     *
     * @param file
     * @throws PiIoException
     */
    public PiCellsReader(File file) throws PiIoException {
        try {
            super.setFile(file);
        } catch (FileNotFoundException e) {
            throw new PiIoException(e.getMessage(), e);
        } catch (SAXException e) {
            throw new PiIoException(e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new PiIoException(e.getMessage(), e);
        }
        super.setContentHandler(new PiCellsContentHandler());
    }

    /**
     * Constructor for a cells reader based on an input stream
     *
     * @param inputStream stream the cells are read from
     * @throws PiIoException
     */
    public PiCellsReader(InputStream inputStream) throws PiIoException {
        try {
            super.setInputStream(inputStream);
        } catch (SAXException e) {
            throw new PiIoException(e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new PiIoException(e.getMessage(), e);
        }
        super.setContentHandler(new PiCellsContentHandler());
    }

    /**
     * Parses the input and sets the geometry and location id
     *
     * @throws PiIoException
     */
    public void read() throws PiIoException {
        try {
            super.parse();
        } catch (IOException e) {
            throw new PiIoException(e.getMessage(), e);
        } catch (SAXException e) {
            throw new PiIoException(e.getMessage(), e);
        }
        // The handler set in the constructor holds the results once parse returns.
        final PiCellsContentHandler contentHandler = (PiCellsContentHandler) super.getContentHandler();

        // Without a handler, the fields keep their previous values.
        if (contentHandler == null) return;
        geometry = contentHandler.getDefinition();
        locationId = contentHandler.getLocationId();

        // A document without a locationId is rejected even though its geometry has already been
        // built.
        if (locationId == null) throw new PiIoException("No location id defined.");
    }

    public String getLocationId() {
        return locationId;
    }

    public QuadrilateralGridGeometry getGeometry() {
        return geometry;
    }
}

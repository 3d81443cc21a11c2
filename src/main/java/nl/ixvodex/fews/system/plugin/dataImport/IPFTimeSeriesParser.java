/*
 * Parses an IPF text file. The header, built by IPFHeader.Create, gives the record count, the
 * field count and the column indexes. Exactly that many records are then read, and the file must
 * end right after them. Each record yields a point geometry from its x, y and optional z columns.
 * If the header says additional files are used, the record names a file that is read through the
 * virtual input dir and parsed by IPFAdditionalFileParser under a time series header that carries
 * the geometry and an optional location id. Otherwise the geometry is applied directly to the
 * content handler.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;

import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.PointGeometry;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.io.VirtualInputDir;
import nl.ixvodex.util.io.VirtualInputDirConsumer;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

public class IPFTimeSeriesParser implements TextParser<TimeSeriesContentHandler>, VirtualInputDirConsumer {

    private TimeSeriesContentHandler contentHandler;
    private LineReader reader;
    private VirtualInputDir virtualInputDir;

    /**
     * A single additional-file parser serves every record. Its line reader and time series header
     * are replaced before each parse.
     */
    private final IPFAdditionalFileParser additionalFileParser = new IPFAdditionalFileParser();
    private IPFHeader header;

    public void setVirtualInputDir(VirtualInputDir virtualInputDir) {
        this.virtualInputDir = virtualInputDir;
    }

    /**
     * processHeader must run before processRecords, because record parsing reads the field count
     * and column indexes from the header.
     */
    public void parse(LineReader reader, String fileName, TimeSeriesContentHandler contentHandler) throws Exception {

        this.reader = reader;
        this.contentHandler = contentHandler;

        additionalFileParser.setContentHandler(contentHandler);

        // read header
        processHeader();

        // read location records
        processRecords();
    }

    private void processRecords() throws IOException {
        // If a line follows the last counted record, an IllegalArgumentException is thrown.
        for (int i = 0; i < header.getNumberOfRecords(); i++) {
            processRecord(parseRecord(reader));
        }

        // make sure we are at the end of the file
        if (reader.readLine() != null)
            throw new IllegalArgumentException("Expected end of file, but it has not been reached");
    }

    private String[] parseRecord(LineReader reader) throws IOException {
        return IPFUtils.parseRecord(reader, header.getNumberOfFields());
    }

    private void processHeader() throws IOException, IllegalArgumentException {
        header = IPFHeader.Create(reader);
    }

    private void processRecord(String[] items) throws IOException {
        // When additional files are used, the virtual input dir must have been set before parse,
        // because importAdditionalFile reads through it.
        if (header.areAdditionalFilesUsed()) {
            importAdditionalFile(header.getAdditionalFile(items), createTimeSeriesHeader(items));
        } else {
            contentHandler.setGeometry(createGeometry(items));
            contentHandler.applyCurrentFields();
        }
    }

    private DefaultTimeSeriesHeader createTimeSeriesHeader(String[] items) {
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setGeometry(createGeometry(items));
        // The location id is set only when the header reports a location column. Otherwise the
        // header carries only the geometry.
        if( this.header.hasLocationIDColumn())
            header.setLocationId(getLocationID(items));
        return header;
    }

    private String getLocationID(String[] items) {
        return items[header.getLocationIDColumnIndex()];
    }

    private Geometry createGeometry(String[] items) {
        float x = Float.parseFloat(items[header.getXColumnIndex()]);
        float y = Float.parseFloat(items[header.getYColumnIndex()]);
        // A z column index of -1 means there is no z column, and z defaults to 0.
        float z = (header.getZColumnIndex() == -1) ? 0 : Float.parseFloat(items[header.getZColumnIndex()]);

        // The coordinates are interpreted in the content handler's default geo datum.
        return new PointGeometry(contentHandler.getDefaultGeoDatum().createXYZ(x, y, z));
    }

    private void importAdditionalFile(String fileName, DefaultTimeSeriesHeader header) throws IOException {
        try {
            additionalFileParser.setLineReader(virtualInputDir.getReader(fileName));
            additionalFileParser.setTimeSeriesHeader(header);
            additionalFileParser.parse();
        } catch (IllegalStateException e) {
            throw new IOException("weird exception", e);
        }
    }
}

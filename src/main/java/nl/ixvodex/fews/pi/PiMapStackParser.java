/*
 * Reads a PI map stacks XML file and passes the grids it references to a content handler as time
 * series. Each map stack entry sets location, parameter and time step on one shared header and is
 * dispatched by file format. ASCII and PCRaster entries open one grid file per time, while a USGS
 * entry hands all its times to one BIL parser. A wrapping content handler numbers each new header
 * as the next ensemble member. setVirtualInputDir must be called before parse, since all three
 * formats read files through that directory.
 */
package nl.ixvodex.fews.pi;

import java.io.File;

import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.VirtualInputDir;
import nl.ixvodex.util.io.VirtualInputDirConsumer;
import nl.ixvodex.util.io.XmlParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.LockableContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class PiMapStackParser implements XmlParser<TimeSeriesContentHandler>, VirtualInputDirConsumer {
    private static final Logger log = LogManager.getLogger();
    private final DefaultTimeSeriesHeader timeSeriesHeader;
    private VirtualInputDir virtualInputDir;
    private PiMapStacksReader mapStackReader;
    private LockableContentHandler contentHandler;
    private String virtualFileName;

    public PiMapStackParser() {
        this.timeSeriesHeader = new DefaultTimeSeriesHeader();
        this.virtualInputDir = null;
        this.mapStackReader = null;
        this.contentHandler = null;
        this.virtualFileName = null;
    }

    /**
     * The map stacks reader is closed in the finally block even when a grid fails to parse.
     */
    public void parse(XMLStreamReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler) throws Exception {
        this.virtualFileName = virtualFileName;
        this.mapStackReader = new PiMapStacksReader(reader, virtualFileName, contentHandler.getDefaultTimeZone(), contentHandler.getDefaultGeoDatum());

        try {
            this.parse(contentHandler);
        }
        finally {
            this.mapStackReader.close();
        }
    }

    private void parse(TimeSeriesContentHandler theContentHandler) throws Exception {
        GeoDatum geoDatum = this.mapStackReader.getGeoDatum();
        // A datum declared in the map stacks file overrides the handler's default for every grid
        // parsed below.
        final GeoDatum defaultGeoDatum = geoDatum != null ? geoDatum : theContentHandler.getDefaultGeoDatum();
        this.contentHandler = new LockableContentHandler(theContentHandler) {
            // Whatever header a grid parser passes, the shared header is forwarded with its
            // ensemble member index raised by one. Because the index is reset to -1 for each
            // entry, the first call gives 0, the next 1, and so on.
            public void setNewTimeSeriesHeader(TimeSeriesHeader header) {
                PiMapStackParser.this.timeSeriesHeader.setEnsembleMemberIndex(PiMapStackParser.this.timeSeriesHeader.getEnsembleMemberIndex() + 1);
                theContentHandler.setNewTimeSeriesHeader(PiMapStackParser.this.timeSeriesHeader);
            }

            public GeoDatum getDefaultGeoDatum() {
                return defaultGeoDatum;
            }
        };
        this.contentHandler.setLockedHeader(this.timeSeriesHeader);
        this.contentHandler.setHeaderLocked(true);

        while(this.mapStackReader.next()) {
            this.timeSeriesHeader.setLocationId(this.mapStackReader.getLocationId());
            this.timeSeriesHeader.setParameterId(this.mapStackReader.getParameterId());
            this.timeSeriesHeader.setTimeStep(this.mapStackReader.getTimeStep());
            this.timeSeriesHeader.setEnsembleMemberIndex(-1);
            this.contentHandler.setComment(this.mapStackReader.getComment());
            long[] times = this.mapStackReader.getTimes();
            switch(this.mapStackReader.getFormatType()) {
                case ASCII:
                    this.parseAscii(times);
                    break;
                case PCRGRID:
                    this.parsePcRaster(times);
                    break;
                case USGS:
                    this.parseUsgs(times);
            }
        }

    }

    private void parseAscii(long[] times) throws Exception {
        String fileName = this.mapStackReader.getFileName();
        // Announcing the header here through the wrapper moves the entry's ensemble member index
        // from -1 to 0 before any file is read.
        this.contentHandler.setNewTimeSeriesHeader(this.timeSeriesHeader);
        EsriAsciiGridParser parser = new EsriAsciiGridParser();

        for(int i = 0; i < times.length; ++i) {
            parser.setTime(times[i]);
            // ASCII file names are expanded from the index, the full time array and the handler's
            // time zone. PCRaster names below use only the index and the count.
            String filePath = PiMapStackUtils.replacePattern(fileName, i, times, this.contentHandler.getDefaultTimeZone());
            // A missing file is logged as an error and recorded as a grid with null coverage
            // values at that time, so the series still has one entry per time.
            if (!this.virtualInputDir.exists(filePath)) {
                log.error("%s referenced in %s is missing", filePath, this.virtualFileName);
                this.contentHandler.setTime(times[i]);
                this.contentHandler.setCoverageValues((double[]) null);
                this.contentHandler.applyCurrentFields();
            }
            else {
                LineReader lineReader = this.virtualInputDir.getReader(filePath);

                try {
                    parser.parse(lineReader, filePath, this.contentHandler);
                }
                finally {
                    lineReader.close();
                }
            }
        }

    }

    private void parsePcRaster(long[] times) throws Exception {
        String fileName = this.mapStackReader.getFileName();
        this.contentHandler.setNewTimeSeriesHeader(this.timeSeriesHeader);
        PcRasterParser parser = new PcRasterParser();

        for(int i = 0; i < times.length; ++i) {
            parser.setTime(times[i]);
            String filePath = PiMapStackUtils.replacePattern(fileName, i, times.length);
            // A missing PCRaster file is treated as a missing value grid: it is logged only at
            // debug level, and then the same null grid is applied.
            if (!this.virtualInputDir.exists(filePath)) {
                log.debug("%s is missing, assume missing value grid", filePath);
                this.contentHandler.setTime(times[i]);
                this.contentHandler.setCoverageValues((double[]) null);
                this.contentHandler.applyCurrentFields();
            }
            else {
                File file = new File(filePath);
                // PcRasterParser reads a File rather than going through the virtual directory, so
                // relative names are resolved against the directory of the map stacks file.
                if (!file.isAbsolute()) {
                    File parent = (new File(this.virtualFileName)).getParentFile();
                    file = new File(parent, filePath);
                }

                parser.parse(file, this.contentHandler);
            }
        }

    }

    private void parseUsgs(long[] times) throws Exception {
        PiBilParser parser = new PiBilParser();
        // The BIL parser receives all times at once, along with the header file name from the
        // entry, and reads the single data file the entry names. Try-with-resources closes that
        // stream.
        parser.setTimes(times);
        parser.setVirtualInputDir(this.virtualInputDir);
        parser.setOverrulingHeaderFileName(this.mapStackReader.getHeaderFileName());

        try (java.io.BufferedInputStream inputStream = this.virtualInputDir.getInputStream(this.mapStackReader.getFileName())) {
            parser.parse(inputStream, this.mapStackReader.getFileName(), this.contentHandler);
        }
    }

    public void setVirtualInputDir(VirtualInputDir virtualInputDir) {
        this.virtualInputDir = virtualInputDir;
    }
}

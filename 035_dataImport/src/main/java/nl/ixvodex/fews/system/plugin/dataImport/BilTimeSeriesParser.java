/*
 * Reads a gridded time series made of a header, a BIL data file and a times file, either as three
 * sibling files or packed in a gzipped tar archive, and passes every grid to a
 * TimeSeriesContentHandler. parse stores the file and handler, then read opens the inputs through
 * initReaders, has BilReader load header and data, and takes one time per block from the times
 * file. Each band becomes one series whose parameter id is the band index, and the handler gets
 * the time and grid of every block in order. The readers are closed in every case, and any failure
 * reaches the caller as an IOException carrying only the message.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import com.ice.tar.TarEntry;
import com.ice.tar.TarInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import nl.ixvodex.io.BilHeader;
import nl.ixvodex.io.BilReader;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesFileParser;

import org.apache.log4j.Logger;

/**
 * Reads IO Bil file streams as time series
 */
public class BilTimeSeriesParser implements TimeSeriesFileParser {
    private static final Logger log = Logger.getLogger(BilTimeSeriesParser.class);

    public static final String readerType = "BIL";

    public static final int BIL = 0;
    public static final int BSQ = 1;
    public static final int BIP = 2;

    // content det
    private boolean isValid = false;

    /**
     * Pattern for the first token of each times-file line: twelve digits, year through minute;
     * parse sets its zone to the handler's default zone because the tokens carry no zone of their
     * own.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");

    /**
     * For a plain input, this file's directory and base name are used to locate the .hdr, .bil and
     * .tim parts.
     */
    private File file;
    private BilReader bilReader;
    private BufferedReader timReader;

    /**
     * Receives headers, times and grids; its default time zone, required geometry and
     * isHeaderWanted answers steer the parse.
     */
    private TimeSeriesContentHandler contentHandler;

    /**
     * Both arguments must be non-null. The zone is set before read because readTimes parses
     * through the same formatter. The isValid check turns a read that returns without finishing
     * into an error. Every IOException, including that one, is rethrown as a new IOException with
     * the message only, so the cause is dropped. close runs in finally even when initReaders
     * failed part way.
     */
    public void parse(File file, TimeSeriesContentHandler timeSeriesContentHandler) throws IOException {
        if (file == null) throw new IllegalArgumentException("file == null");
        if (timeSeriesContentHandler == null) throw new IllegalArgumentException("timeSeriesContentHandler == null");

        this.file = file;
        this.contentHandler = timeSeriesContentHandler;

        dateFormat.setTimeZone(contentHandler.getDefaultTimeZone());

        try {
            read();
            if (!isValid) {
                throw new IOException("Error parsing: " + file.getName());
            }
        } catch (IOException e) {
            throw new IOException(e.getMessage());
        } finally {
            close();
        }
    }


    private void read() throws IOException {
        initReaders();

        // Header and data are loaded here, before the block and band counts are taken from
        // getHeader.
        bilReader.read();
        long[] times = readTimes();
        BilHeader header = bilReader.getHeader();

        // Check integrity
        if (times.length != header.getNrBlocks()) {
            throw new IOException("Number of blocks in header file does not match the number of times in the Time" +
                " file: " + file.getName());
        }

        // Bands are the outer loop: with 2 bands and 3 blocks the handler sees header "0" with
        // three grids, then header "1" with three grids. A band whose header the handler does not
        // want is skipped without reading its grids.
        for (int band = 0; band < header.getNrBands(); band++) {
            DefaultTimeSeriesHeader tmsHeader = new DefaultTimeSeriesHeader();
            tmsHeader.setParameterId(String.valueOf(band));
            contentHandler.setHeader(tmsHeader);
            if (contentHandler.isHeaderWanted()) {
                for (int block = 0; block < header.getNrBlocks(); block++) {
                    Coverage gridCoverage = bilReader.getGrid(block, band);
                    // setTime comes before putValue so each grid is stored at its own block's
                    // time.
                    contentHandler.setTime(times[block]);
                    contentHandler.putValue(gridCoverage);
                }
            }
        }
        // Reached only after every band was handled; parse throws while this stays false.
        isValid = true;
    }

    /**
     * A .gz extension in any case means a gzipped tar holding the three parts; any other extension
     * means the parts sit beside the given file.
     */
    private void initReaders() throws IOException {
        String fileExt = FileUtils.getFileExt(file);
        if ("gz".equalsIgnoreCase(fileExt)) {
            InputStream hdrStream = null;
            InputStream dataStream = null;
            InputStream timStream = null;
            log.info("Reading file: " + file.getAbsolutePath());
            // Caps the decompression and buffer size at 100000 bytes; an empty file gives 0, skips
            // the archive, and then fails on the missing header below.
            int bufSize = (int) Math.min(file.length(), 100000);// no more than 100Kb buffer
            if (bufSize > 0) {
                FileInputStream fileInputStream = new FileInputStream(file);
                TarInputStream tarInputStream;
                try {
                    tarInputStream = new TarInputStream(new BufferedInputStream(new GZIPInputStream(fileInputStream, bufSize), bufSize));
                } catch (IOException e) {
                    // The file stream is closed here because no wrapping stream owns it yet when
                    // the gzip header cannot be read.
                    fileInputStream.close();
                    throw e;
                }
                try {
                    TarEntry tarEntry;
                    while ((tarEntry = tarInputStream.getNextEntry()) != null) {
                        if (!tarEntry.isDirectory()) {
                            String tarEntryName = tarEntry.getName();
                            if (tarEntryName != null) {
                                // Each entry is copied fully into memory; entries with other
                                // suffixes are read and dropped, and if two entries share a suffix
                                // the later one wins.
                                byte[] buffer = readEntry(tarInputStream);

                                if (tarEntryName.endsWith(".hdr")) {
                                    hdrStream = new ByteArrayInputStream(buffer);
                                } else if (tarEntryName.endsWith(".bil")) {
                                    dataStream = new ByteArrayInputStream(buffer);
                                } else if (tarEntryName.endsWith(".tim")) {
                                    timStream = new ByteArrayInputStream(buffer);
                                }
                            }
                        }
                    }
                } finally {
                    tarInputStream.close();
                }
            }
            log.info("Finished reading file: " + file.getAbsolutePath());

            // Checked in the order header, data, times, so the message names the first missing
            // part.
            if (hdrStream == null) {
                throw new IOException("Can not import because Header file can not be read from archive: " + file.getName());
            } else if (dataStream == null) {
                throw new IOException("Can not import because BIL file can not be read from archive: " + file.getName());
            } else if (timStream == null) {
                throw new IOException("Can not import because Times file can not be read from archive: " + file.getName());
            } else {
                bilReader = new BilReader(hdrStream, dataStream);
                // A geometry required by the handler replaces the one from the header file.
                Geometry overrulingGeometry = getOverrulingGeometry();
                if (overrulingGeometry != null)
                    bilReader.setGeometry(overrulingGeometry);
                timReader = new BufferedReader(new InputStreamReader(timStream));
            }
        } else {
            // init bil and header reader
            String name = FileUtils.getNameWithoutExt(file);
            // For /data/grid.bil, if getNameWithoutExt yields grid, the parts are /data/grid.hdr,
            // /data/grid.bil and /data/grid.tim.
            String root = file.getParent() + "/" + name;
            String hdrFileName = root.concat(".hdr");
            String bilFileName = root.concat(".bil");

            try {
                bilReader = new BilReader(new File(hdrFileName), new File(bilFileName));
                Geometry overrulingGeometry = getOverrulingGeometry();
                if (overrulingGeometry != null)
                    bilReader.setGeometry(overrulingGeometry);
            } catch (FileNotFoundException e) {
                // Closes whatever was opened so far before rethrowing as an IOException.
                close();
                throw new IOException(e.getMessage());
            }

            String timFileName = root.concat(".tim");
            File timesFile = new File(timFileName);
            try {
                timReader = new BufferedReader(new FileReader(timesFile));
            } catch (FileNotFoundException e) {
                close();
                throw new IOException(e.getMessage());
            }
        }
    }

    /**
     * Returns epoch milliseconds in file order, so index i is the time of block i. Blank lines are
     * skipped, only the first token of a line is used, and a token that does not match the pattern
     * aborts the parse.
     */
    private long[] readTimes() throws IOException {
        String res;
        ArrayList list = new ArrayList();
        while ((res = timReader.readLine()) != null) {
            if (res.trim().length() == 0) continue;
            String[] tokens = TextUtils.splitString(res);
            Date date = parseDate(tokens[0]);
            list.add(date);
        }

        long[] times = new long[list.size()];
        for (int i = 0; i < times.length; i++) {
            times[i] = ((Date) list.get(i)).getTime();
        }
        return times;
    }

    /**
     * The null checks let this run after initReaders failed before either reader existed.
     */
    private void close() throws IOException {
        if (timReader != null) {
            timReader.close();
        }

        if (bilReader != null) {
            bilReader.close();
        }
    }

    private Geometry getOverrulingGeometry() {
        return contentHandler.getRequiredGeometry();
    }

    /**
     * Copies in 8192-byte chunks until read returns -1, which on a tar stream marks the end of the
     * current entry, not of the archive.
     */
    private static byte[] readEntry(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Logs the bad token with the parse error, then rethrows it as an IOException so parse's
     * single catch handles it.
     */
    private Date parseDate(String dateString) throws IOException {
        Date date = null;
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException ex) {
            log.error("The date format is not correct: " + dateString, ex);
            throw new IOException(ex.getMessage());
        }
        return date;
    }
}

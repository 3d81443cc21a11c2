/*
 * Reads a BIL data stream together with the header file that the virtual input directory supplies,
 * and hands every grid to a time series content handler. Call setTimes and setVirtualInputDir
 * before parse. parse opens the header, lets BilReader read both streams and checks that the block
 * count matches the times. It then sets the grid geometry once and walks the grids band by band,
 * block by block. Each block gets the time at the same index, and each band starts a new series
 * header.
 */
package nl.ixvodex.fews.pi;

import java.io.IOException;
import java.io.InputStream;

import nl.ixvodex.io.BilHeader;
import nl.ixvodex.io.BilReader;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.io.VirtualInputDir;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * Parses the USGS BIL grid file of a PI map stack together with its header file. Block n of the
 * file is the grid at times[n]; every band is passed on as a series of its own (a new time series
 * header per band).
 */
public class PiBilParser {
    /**
     * Defaults to an empty array, so parse fails on any file that has blocks until setTimes
     * supplies one time per block.
     */
    private long[] times = new long[0];
    private VirtualInputDir virtualInputDir = null;
    private String overrulingHeaderFileName = null;

    public void setTimes(long[] times) {
        if (times == null) throw new IllegalArgumentException("times == null");
        this.times = times;
    }

    /**
     * Where the header file is read from.
     */
    public void setVirtualInputDir(VirtualInputDir virtualInputDir) {
        this.virtualInputDir = virtualInputDir;
    }

    /**
     * The header file to use; null uses the data file name with extension hdr.
     */
    public void setOverrulingHeaderFileName(String overrulingHeaderFileName) {
        this.overrulingHeaderFileName = overrulingHeaderFileName;
    }

    public void parse(InputStream inputStream, String virtualFileName, TimeSeriesContentHandler contentHandler) throws Exception {
        if (virtualInputDir == null) throw new IllegalStateException("virtualInputDir not set");
        // Without an override, the header name is the data name with its extension replaced, so
        // rain.bil is looked up as rain.hdr in the virtual input directory.
        String headerFileName = overrulingHeaderFileName != null ? overrulingHeaderFileName : FileUtils.getPathWithOtherExtension(virtualFileName, "hdr");
        if (!virtualInputDir.exists(headerFileName)) throw new IOException("Bil header file does not exist: " + headerFileName);
        try (InputStream headerStream = virtualInputDir.getInputStream(headerFileName)) {
            BilReader reader = new BilReader(headerStream, inputStream);
            try {
                // Only a non-null default datum of the handler is passed on, and it is set before
                // read(); otherwise the reader keeps its own datum type.
                if (contentHandler.getDefaultGeoDatum() != null) reader.setGeoDatumType(contentHandler.getDefaultGeoDatum());
                reader.read();
                BilHeader header = reader.getHeader();
                // This check runs before anything reaches the handler, so a header of 3 blocks
                // with 2 times throws without emitting a series.
                if (times.length != header.getNrBlocks())
                    throw new IOException("Number of blocks in " + headerFileName + " (" + header.getNrBlocks() + ") does not match the number of times " + times.length);
                contentHandler.setGeometry(reader.getGridDefinition());
                // One buffer is shared by all grids and is replaced only when the cell count
                // changes, so each grid overwrites the values the handler got for the previous
                // one.
                float[] values = null;
                // Band is the outer loop, so every time of band 0 is passed before band 1 starts
                // its own header.
                for (int band = 0; band < header.getNrBands(); band++) {
                    contentHandler.setNewTimeSeriesHeader(new DefaultTimeSeriesHeader());
                    for (int block = 0; block < header.getNrBlocks(); block++) {
                        contentHandler.setTime(times[block]);
                        Coverage grid = reader.getGrid(block, band);
                        if (grid == null) {
                            // A grid that the reader does not give still produces an event at this
                            // time, with null values, because applyCurrentFields is called below
                            // in both branches.
                            contentHandler.setCoverageValues((float[]) null);
                        } else {
                            int cellCount = grid.getGeometry().getCellCount();
                            if (values == null || values.length != cellCount) values = new float[cellCount];
                            grid.read(values);
                            contentHandler.setCoverageValues(values);
                        }
                        contentHandler.applyCurrentFields();
                    }
                }
            } finally {
                // The reader is closed here, before try-with-resources closes the header stream.
                reader.close();
            }
        }
    }
}

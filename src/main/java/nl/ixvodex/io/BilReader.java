/*
 * Reads a BIL raster from a text header of keyword–value lines and a binary stream of cells,
 * turning each band of each block into a Coverage. A single read() call parses the header into a
 * BilHeader, builds or checks the grid geometry, then decodes the data according to the layout;
 * BIL layout is decoded, while BSQ and BIP throw. Grids are then fetched with getGrid(block,
 * band). Geometry, datum and default value resolution only take effect if they are set before
 * read(). close() closes both streams and drops the grids.
 */
package nl.ixvodex.io;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteOrder;

import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LittleEndianDataInputStream;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;

public class BilReader
{
    public static final String BIL = "BIL";
    public static final String BSQ = "BSQ";
    public static final String BIP = "BIP";

    /**
     * Both streams stay open until close(), and read() consumes them.
     */
    private final InputStream hdrInputStream;
    private final InputStream bilInputStream;
    private BilHeader header = new BilHeader();
    /**
     * Maps each block index to an IntMap from band index to Coverage; it is null until readBil
     * runs and again after close().
     */
    private IntMap bilData;
    /**
     * Either set by the caller to overrule the header's grid position, or built from the header in
     * initGridDefinition.
     */
    private Geometry geometry;
    private GeoDatum geoDatumType = GeoDatum.WGS_1984;
    /**
     * NaN means unset; for integer cells read() uses 1 unless a value of at most 1 was set here.
     */
    private float defaultValueResolution = Float.NaN;

    /**
     * If the data file cannot be opened, the header stream that is already open is closed before
     * the exception reaches the caller.
     */
    public BilReader(File headerFile, File dataFile) throws FileNotFoundException
    {
        this(openStreams(headerFile, dataFile));
    }

    /**
     * Lets the File constructor pass both streams from one helper call on to the stream
     * constructor through this(...).
     */
    private BilReader(InputStream[] streams)
    {
        this(streams[0], streams[1]);
    }

    private static InputStream[] openStreams(File headerFile, File dataFile) throws FileNotFoundException
    {
        final InputStream headerStream = new BufferedInputStream(new FileInputStream(headerFile));
        try
        {
            return new InputStream[] { headerStream, new BufferedInputStream(new FileInputStream(dataFile)) };
        }
        catch (FileNotFoundException ex)
        {
            try
            {
                headerStream.close();
            }
            catch (IOException ignored)
            {
                // The original exception is the one reported.
            }
            throw ex;
        }
    }

    /**
     * Null streams are rejected here, so read() can assume both exist.
     */
    public BilReader(InputStream headerStream, InputStream dataStream)
    {
        if (headerStream == null)
        {
            throw new NullPointerException("Argument headerStream missing");
        }
        if (dataStream == null)
        {
            throw new NullPointerException("Argument dataStream missing");
        }
        this.hdrInputStream = headerStream;
        this.bilInputStream = dataStream;
    }

    /**
     * Returns the geometry given to setGeometry, or after read() the one derived from the header;
     * it is null before that if none was set.
     */
    public Geometry getGridDefinition()
    {
        return geometry;
    }

    public BilHeader getHeader()
    {
        return header;
    }

    /**
     * Must be called before read(); the geometry's row and column counts must then equal NROWS and
     * NCOLS, or read() fails.
     */
    public void setGeometry(Geometry geometry)
    {
        this.geometry = geometry;
    }

    /**
     * The order matters: the geometry needs the parsed header's origin, cell size and counts, and
     * each decoded grid is placed on that geometry. The layout is matched case-insensitively and
     * is BIL when the header has no LAYOUT line.
     */
    public void read() throws IOException
    {
        readHeader();
        initGridDefinition();

        if (BIL.equalsIgnoreCase(header.getLayout()))
        {
            readBil();
        }
        else if (BSQ.equalsIgnoreCase(header.getLayout()))
        {
            readBsq();
        }
        else if (BIP.equalsIgnoreCase(header.getLayout()))
        {
            readBip();
        }
        else
        {
            throw new IOException("File format not supported: " + header.getLayout());
        }
    }

    private void readBip()
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    private void readBsq()
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Without a preset geometry, ULXMAP/ULYMAP become the first cell's center (z 0, current datum)
     * and XDIM/YDIM the cell size. A preset geometry keeps its own position and cell size and is
     * only checked on its counts: a preset 100×200 grid against a header of 100 rows and 201 cols
     * throws.
     */
    private void initGridDefinition() throws IOException
    {
        if (geometry == null)
        {
            final EditableGeoPoint firstCellCenter = geoDatumType.createXYZ(header.getUlXmap(), header.getUlYmap(), 0);
            geometry = RegularGridGeometry.create(geoDatumType, firstCellCenter, header.getxDim(), header.getyDim(), header.getNrRows(), header.getNrCols());
        }
        else if (geometry.getCols() != header.getNrCols() || geometry.getRows() != header.getNrRows())
        {
            throw new IOException("Overruling grid geometry is not valid. Expected: " + geometry.getRows() + " rows, " + geometry.getCols() + " cols but found " + header.getNrRows() + " rows, " + header.getNrCols() + " cols.");
        }
    }

    /**
     * The block is looked up first, and if that lookup yields null, null is returned without
     * looking up the band.
     */
    public Coverage getGrid(int indexBlock, int indexBand)
    {
        final IntMap block = (IntMap) bilData.get(indexBlock);
        return block == null ? null : (Coverage) block.get(indexBand);
    }

    /**
     * Reads to the end of the stream using the platform default charset. Only the first two words
     * of a line count, unknown keywords are skipped, and a repeated keyword keeps its last value.
     * A malformed number throws NumberFormatException out of read().
     */
    private void readHeader() throws IOException
    {

        final BufferedReader reader = new BufferedReader(new InputStreamReader(hdrInputStream));
        String line;

        while ((line = reader.readLine()) != null)
        {
            line = line.trim();
            final String[] lineArray = splitLine(line);
            // Lines with fewer than two words, such as blank lines or a bare keyword, carry no
            // value.
            if (lineArray.length < 2)
            {
                continue;
            }
            final String id = lineArray[0];
            final String value = lineArray[1];
            // Comment lines written by BilWriter, such as "; Period: ...", have ";" as their first
            // word, so they match no keyword and are ignored.
            if (id.equalsIgnoreCase(BilHeader.NROWS))
            {
                header.setNrRows(Integer.parseInt(value));
            }
            else if (id.equalsIgnoreCase(BilHeader.NCOLS))
            {
                header.setNrCols(Integer.parseInt(value));
            }
            else if (id.equalsIgnoreCase(BilHeader.NBITS))
            {
                header.setNrBits(Integer.parseInt(value));
            }
            else if (id.equalsIgnoreCase(BilHeader.BYTEORDER))
            {
                header.setByteOrder(value);
            }
            else if (id.equalsIgnoreCase(BilHeader.LAYOUT))
            {
                header.setLayout(value);
            }
            else if (id.equalsIgnoreCase(BilHeader.NBANDS))
            {
                header.setNrBands(Integer.parseInt(value));
            }
            else if (id.equalsIgnoreCase(BilHeader.NBLOCKS))
            {
                header.setNrBlocks(Integer.parseInt(value));
            }
            else if (id.equalsIgnoreCase(BilHeader.ULXMAP))
            {
                header.setUlXmap(Float.parseFloat(value));
            }
            else if (id.equalsIgnoreCase(BilHeader.ULYMAP))
            {
                header.setUlYmap(Float.parseFloat(value));
            }
            else if (id.equalsIgnoreCase(BilHeader.XDIM))
            {
                header.setxDim(Float.parseFloat(value));
            }
            else if (id.equalsIgnoreCase(BilHeader.YDIM))
            {
                header.setyDim(Float.parseFloat(value));
            }
            else if (id.equalsIgnoreCase(BilHeader.SKIPBYTES))
            {
                header.setSkipbytes(Integer.parseInt(value));
            }
            else if (id.equalsIgnoreCase(BilHeader.NODATA_VALUE))
            {
                header.setNodata_value(Float.parseFloat(value));
            }
            else if (id.equalsIgnoreCase(BilHeader.MAPUNITS))
            {
                final String[] values = value.split(",");
                header.setMapUnits(values);
            }
        }
    }

    private String[] splitLine(String line)
    {
        // The line was trimmed before this call, and trimming also removes leading tabs, so a tab
        // cannot sit at index 0 and this test catches every tab.
        if (line.indexOf(0x9) > 0)
        {
            line = line.replace('\t', ' ');
        }

        return TextUtils.splitToWords(line);
    }

    /**
     * Decodes NBLOCKS × NBANDS grids stored one after another, each holding rows × cols cells row
     * by row, after skipping SKIPBYTES leading bytes.
     */
    private void readBil() throws IOException
    {
        bilData = new IntMap();
        final ByteOrder byteOrder;
        // The byte order is compared case-sensitively, so "i" or "m" fails even though the layout
        // match ignores case.
        if (header.getByteOrder().equals("I"))
        {
            byteOrder = ByteOrder.LITTLE_ENDIAN;
        }
        else if (header.getByteOrder().equals("M"))
        {
            byteOrder = ByteOrder.BIG_ENDIAN;
        }
        else
        {
            throw new IOException("Unknown byteOrder type: " + header.getByteOrder());
        }

        // DataInputStream is big-endian by contract, so only little-endian data needs the wrapper.
        final DataInput dataIn = byteOrder == ByteOrder.LITTLE_ENDIAN ?
            new LittleEndianDataInputStream(bilInputStream) :
            new DataInputStream(bilInputStream);

        dataIn.skipBytes(header.getSkipbytes());
        final int nrRows = header.getNrRows();
        final int nrCols = header.getNrCols();
        // Computing the product as a long lets the check catch sizes above Integer.MAX_VALUE
        // instead of a wrapped int. For example, 50000 × 50000 = 2.5e9 cells is rejected. Float
        // data also needs 4 bytes per cell, so 30000 × 30000 = 9e8 cells passes the first test but
        // fails on 3.6e9 bytes.
        final long nrCells = (long) nrRows * nrCols;
        if (nrRows < 0 || nrCols < 0 || nrCells > Integer.MAX_VALUE || (header.getNrBits() == 0 && nrCells * 4 > Integer.MAX_VALUE))
        {
            throw new IOException("Invalid grid size in BilHeader file: " + nrRows + " rows, " + nrCols + " cols");
        }
        // One values array is reused for every band and block and is overwritten on each pass.
        final float[] values = new float[nrRows * nrCols];
        // The byte buffer is only needed for float data; the integer widths read their cells one
        // at a time.
        byte[] buffer = header.getNrBits() == 0 ? new byte[nrRows * nrCols * 4] : ByteArrayUtils.EMPTY_ARRAY;

        for (int i = 0; i < header.getNrBlocks(); i++)
        {
            final IntMap bilDataBand = new IntMap();
            for (int index = 0; index < header.getNrBands(); ++index)
            {
                // Each row is read into rowData; Java bytes are signed, so the cells hold -128 to
                // 127.
                if (header.getNrBits() == 8)
                {
                    final byte[] rowData = new byte[nrCols];

                    for (int row = 0; row < nrRows; ++row)
                    {
                        try
                        {
                            dataIn.readFully(rowData, 0, nrCols);
                        }
                        catch (IOException ex)
                        {
                            // Any read failure here, including a short stream, is reported as a
                            // mismatch between header and data.
                            throw new IOException("BilHeader file information does not match BIL data: " + ex.getMessage());
                        }
                        for (int col = 0; col < rowData.length; ++col)
                        {
                            values[row * nrCols + col] = rowData[col];
                        }
                    }
                }
                else if (header.getNrBits() == 16)
                {
                    for (int row = 0; row < nrRows; ++row)
                    {
                        for (int col = 0; col < nrCols; ++col)
                        {
                            try
                            {
                                values[row * nrCols + col] = dataIn.readShort();
                            }
                            catch (EOFException ex)
                            {
                                throw new IOException("BilHeader file information does not match BIL data: " + ex.getMessage());
                            }
                        }
                    }
                }
                else if (header.getNrBits() == 32)
                {
                    for (int row = 0; row < nrRows; ++row)
                    {
                        for (int col = 0; col < nrCols; ++col)
                        {
                            try
                            {
                                values[row * nrCols + col] = dataIn.readInt();
                            }
                            catch (EOFException ex)
                            {
                                throw new IOException("BilHeader file information does not match BIL data: " + ex.getMessage());
                            }
                        }
                    }
                }
                else if (header.getNrBits() == 0)
                {
                    // One bulk read fills 4 bytes per cell, and BinaryUtils.copy is then given the
                    // file's byte order to convert them into values.
                    try
                    {
                        dataIn.readFully(buffer);
                    }
                    catch (EOFException ex)
                    {
                        throw new IOException("BilHeader file information does not match BIL data: " + ex.getMessage());
                    }
                    BinaryUtils.copy(buffer, 0, buffer.length, values, 0, values.length, byteOrder);
                }
                else
                {
                    // An unsupported NBITS value is only detected here, after the leading bytes
                    // have already been skipped.
                    throw new IOException("Only 8,16, and 32 bit and float (0) files now supported");
                }

                final Coverage gridCoverage = new Coverage(geometry);
                // For integer data, an unset resolution or one above 1 gives 1, while a set 0.01
                // stays 0.01. Float data (NBITS 0) always uses the set value, which is NaN if
                // unset.
                final float valueResolution = header.getNrBits() > 0 && (Float.isNaN(defaultValueResolution) || defaultValueResolution > 1) ? 1 : defaultValueResolution;
                // NaN never equals anything, so the replacement is skipped when the header had no
                // NODATA line.
                if (!Float.isNaN(header.getNodata_value()))
                {
                    FloatArrayUtils.replace(values, header.getNodata_value(), Float.NaN);
                }

                gridCoverage.putValues(values, valueResolution);
                // Bands are keyed 0 to NBANDS-1 within each block, and blocks are keyed 0 to
                // NBLOCKS-1.
                bilDataBand.put(index, gridCoverage);
            }
            bilData.put(i, bilDataBand);
        }
    }

    /**
     * Closes both streams, including those opened by the File constructor, and drops the grids, so
     * getGrid cannot be used afterwards.
     */
    public void close() throws IOException
    {
        hdrInputStream.close();
        bilInputStream.close();
        bilData = null;
    }

    public GeoDatum getGeoDatum()
    {
        return geoDatumType;
    }

    /**
     * A null argument is ignored and the current datum, WGS 1984 by default, is kept; only
     * initGridDefinition uses the datum, so it must be set before read().
     */
    public void setGeoDatumType(GeoDatum geoDatumType)
    {
        if (geoDatumType != null)
        {
            this.geoDatumType = geoDatumType;
        }
    }

    public float getDefaultValueResolution()
    {
        return defaultValueResolution;
    }

    /**
     * Only read() consults this value, so it must be set beforehand.
     */
    public void setDefaultValueResolution(float defaultValueResolution)
    {
        this.defaultValueResolution = defaultValueResolution;
    }
}

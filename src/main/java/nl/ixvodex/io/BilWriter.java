/*
 * Writes one or more coverage time series as a BIL header text file plus a little-endian binary
 * data file. A write call stores the arrays, their period and the layout type. It then prints a
 * header whose grid comes from the first coverage found, and streams every time step of each array
 * in the chosen bit width, scaling integer widths by 10^decimalPlaces. Both files are opened in
 * the constructor and each is closed once its part is written, so one writer serves a single write
 * call. The setters must be called before write.
 */
package nl.ixvodex.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Date;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.io.LittleEndianDataOutputStream;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class BilWriter
{
    public static final String BIL = "BIL";
    public static final String BSQ = "BSQ";
    public static final String BIP = "BIP";

    private final File hdrFile;
    private final File bilFile;
    private BilHeader header = new BilHeader();
    /**
     * Opened by the constructor and closed by writeHeader; closing it again in close() has no
     * further effect.
     */
    private PrintStream headerWriter;
    /**
     * Opened by the constructor, then closed and set to null by writeBil, so close() only closes
     * it if writeBil never ran.
     */
    private LittleEndianDataOutputStream bilWriter;
    private TimeSeriesArrays arrays;
    private String type;
    /**
     * Printed in the header as NODATA and written in place of NaN cells.
     */
    private float noData_Value = -9999.0f;
    private String location = "unknown";
    private String parameter = "unknown";
    /**
     * Cached by getGridCoverage; its geometry defines the header grid for all arrays.
     */
    private Coverage gridCoverage;
    private Period period;
    /**
     * Integer cells are stored as round(value × 10^decimalPlaces), so 3.14159 with 2 places
     * becomes 314. The count itself only appears in a header comment line.
     */
    private int decimalPlaces = 0;
    /**
     * writeBil handles 0 (32-bit float), 16 and 32; for any other value no cell data is written.
     */
    private int nrBits = 16;

    /**
     * Both files are created or truncated here. Only the header file's parent directory is
     * created, one level deep via mkdir, and its result is ignored. If the data file cannot be
     * opened, the header writer is closed before the exception is rethrown.
     */
    public BilWriter(File headerFile, File dataFile) throws IOException
    {
        if (headerFile == null)
        {
            throw new NullPointerException("Argument headerFile missing");
        }
        if (dataFile == null)
        {
            throw new NullPointerException("Argument bilFile missing");
        }
        this.hdrFile = headerFile;
        this.bilFile = dataFile;
        final File parentDir = hdrFile.getParentFile();
        if (parentDir != null && !parentDir.exists())
        {
            //noinspection ResultOfMethodCallIgnored
            parentDir.mkdir();
        }
        final BufferedOutputStream bufferedOut = new BufferedOutputStream(new FileOutputStream(hdrFile));
        this.headerWriter = new PrintStream(bufferedOut);
        try
        {
            this.bilWriter = new LittleEndianDataOutputStream(new BufferedOutputStream(new FileOutputStream(bilFile)));
        }
        catch (IOException e)
        {
            headerWriter.close();
            throw e;
        }
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public void setParameter(String parameter)
    {
        this.parameter = parameter;
    }

    public void setDecimalPlaces(int decimalPlaces)
    {
        if (decimalPlaces < 0)
        {
            throw new IllegalArgumentException("No negative values allowed.");
        }
        this.decimalPlaces = decimalPlaces;
    }

    public void setNoDataValue(float missing)
    {
        this.noData_Value = missing;
    }

    public void setNumberBits(int nrBits)
    {
        this.nrBits = nrBits;
    }

    public void write(TimeSeriesArray timeSeriesGridArray, String type) throws IOException
    {
        write(new TimeSeriesArrays(timeSeriesGridArray), type);
    }

    /**
     * Scalar arrays are rejected because every array must yield coverages; the period of the whole
     * set goes into the header comment.
     */
    public void write(TimeSeriesArrays timeSeriesGridArrays, String type) throws IOException
    {
        if (timeSeriesGridArrays.containsScalars())
        {
            throw new IllegalArgumentException("All arrays must be of type TimeSeriesGridArray!");
        }
        arrays = timeSeriesGridArrays;
        period = arrays.getPeriod();
        this.type = type;
        write();
    }

    /**
     * Wraps the single coverage at one time into a one-value coverage series with no header and
     * non-equidistant steps, so it takes the same path and gives a header with one band and one
     * block.
     */
    public void write(long time, Coverage gridCoverage, String type) throws IOException
    {
        final TimeSeriesArray gridArray = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, TimeSeriesHeader.NONE, NoneEquidistantTimeStep.INSTANCE, 1);
        arrays = new TimeSeriesArrays(gridArray);
        arrays.get(0).putValue(time, gridCoverage);
        period = arrays.getPeriod();
        this.type = type;
        write();
    }

    /**
     * The header is built first because writeBil reads NODATA, NBITS and the grid size from it. A
     * type other than BIL fails only after the header file has already been written and closed.
     */
    private void write() throws IOException
    {
        writeHeader();

        if (BIL.equalsIgnoreCase(header.getLayout()))
        {
            writeBil();
        }
        else if (BSQ.equalsIgnoreCase(header.getLayout()))
        {
            writeBsq();
        }
        else if (BIP.equalsIgnoreCase(header.getLayout()))
        {
            writeBip();
        }
        else
        {
            throw new IOException("File format not supported: " + header.getLayout());
        }
    }

    private void writeBip()
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    private void writeBsq()
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * The header writer is closed in finally even on failure, so the header can only be written
     * once per BilWriter. NODATA is printed as a float string, for example -9999.0, and SKIPBYTES
     * and MAPUNITS are not written.
     */
    private void writeHeader() throws IOException
    {
        try
        {
            initHeader();
            headerWriter.print(header.getMetaData());
            headerWriter.println(BilHeader.BYTEORDER + " " + header.getByteOrder());
            headerWriter.println(BilHeader.LAYOUT + " " + header.getLayout());
            headerWriter.println(BilHeader.NROWS + " " + header.getNrRows());
            headerWriter.println(BilHeader.NCOLS + " " + header.getNrCols());
            headerWriter.println(BilHeader.NBANDS + " " + header.getNrBands());
            headerWriter.println(BilHeader.NBLOCKS + " " + header.getNrBlocks());
            headerWriter.println(BilHeader.NBITS + " " + header.getNrBits());
            headerWriter.println(BilHeader.NODATA_VALUE + " " + header.getNodata_value());
            headerWriter.println(BilHeader.ULXMAP + " " + header.getUlXmap());
            headerWriter.println(BilHeader.ULYMAP + " " + header.getUlYmap());
            headerWriter.println(BilHeader.XDIM + " " + header.getxDim());
            headerWriter.println(BilHeader.YDIM + " " + header.getyDim());
            headerWriter.flush();
        }
        finally
        {
            headerWriter.close();
        }

    }

    /**
     * Builds a fresh header on each call. NBANDS is the number of arrays and NBLOCKS the count of
     * unique times. Rows, cols, the origin at cell 0's center and the cell size come from one
     * coverage's geometry, cast to float. The byte order is always "I" to match the little-endian
     * data stream.
     */
    private void initHeader() throws IOException
    {
        header = new BilHeader();
        StringBuffer buffer = new StringBuffer();
        buffer.append(";\n");
        buffer.append("; Creation time: ");
        buffer.append(new Date(System.currentTimeMillis()));
        buffer.append("\n");
        buffer.append("; Location: ");
        buffer.append(location);
        buffer.append(", Parameter: ");
        buffer.append(parameter);
        buffer.append("\n");
        buffer.append("; Period: ");
        buffer.append(period);
        buffer.append("\n");
        buffer.append("; Number of decimal places: ");
        buffer.append(decimalPlaces);
        buffer.append("\n");
        buffer.append(";\n");
        header.setMetaData(buffer.toString());
        header.setByteOrder("I");
        header.setLayout(type);
        header.setNodata_value(noData_Value);
        header.setNrBands(arrays.size());
        header.setNrBlocks(arrays.countUniqueTimes());
        header.setNrBits(nrBits);
        final Geometry geometry = getGridCoverage().getGeometry();
        header.setNrRows(geometry.getRows());
        header.setNrCols(geometry.getCols());
        header.setUlXmap((float) geometry.getCellCenterX(0));
        header.setUlYmap((float) geometry.getCellCenterY(0));
        header.setxDim((float) geometry.getCellWidth());
        header.setyDim((float) geometry.getCellHeight());
    }

    /**
     * Searches the arrays in order for the first non-missing time step holding a coverage and
     * caches it. For example, if array 0 is all missing and array 1 has a coverage at step 3, that
     * coverage is returned. With no arrays at all, an IOException is thrown.
     */
    private Coverage getGridCoverage() throws IOException
    {
        if (gridCoverage != null)
        {
            return gridCoverage;
        }

        for (int index = 0; index < arrays.size(); index++)
        {
            TimeSeriesArray timeSeriesGridArray = arrays.get(index);
            final int firstIndex = timeSeriesGridArray.indexOfNonMissing(0);
            if (firstIndex != -1)
            {
                final Coverage gridCoverage = timeSeriesGridArray.getCoverage(firstIndex);
                if (gridCoverage != null)
                {
                    this.gridCoverage = gridCoverage;
                    return gridCoverage;
                }
            }
        }
        // no array holds a coverage, so fall back to an empty one from the first array
        if (gridCoverage == null && arrays.size() > 0)
        {
            final TimeSeriesArray timeSeriesGridArray = arrays.get(0);
            this.gridCoverage = timeSeriesGridArray.createValue();
            return this.gridCoverage;
        }
        throw new IOException("No gridCoverage found");
    }

    /**
     * Writes one grid per time step of the array, each filled by Coverage.read; a step without a
     * coverage is written entirely as no-data.
     */
    private void writeBil(TimeSeriesArray timeSeriesGridArray) throws IOException
    {
        final float missing = header.getNodata_value();
        float[] values = new float[header.getNrCols() * header.getNrRows()];
        for (int i = 0; i < timeSeriesGridArray.size(); i++)
        {
            Coverage gridCoverage = timeSeriesGridArray.getCoverage(i);
            if (gridCoverage == null)
            {
                Arrays.fill(values, missing);
            }
            else
            {
                gridCoverage.read(values);
            }
            // For example, 2 decimal places gives a factor of 100.
            double factor = Math.pow(10, decimalPlaces);
            switch (header.getNrBits())
            {
                // Float cells are written unscaled, with NaN replaced by the no-data value.
                case 0:
                    for (int j = 0; j < values.length; j++)
                    {
                        float d = values[j];
                        if (Float.isNaN(d))
                        {
                            d = noData_Value;
                        }
                        bilWriter.writeFloat(d);
                    }
                    break;
                case 16:
                    // Only the grid maximum is checked up front: a maximum of 400 with 2 places
                    // gives 40000 > 32767, which throws before any cell of this step is written.
                    // Values that are too small are only found cell by cell, so that failure
                    // leaves part of the step written.
                    if (gridCoverage != null && Math.round(gridCoverage.getMaxValue() * factor) > Short.MAX_VALUE)
                    {
                        throw new IOException("Grid values are too large. Can not retain current number of decimal places: " + decimalPlaces);
                    }
                    for (int j = 0; j < values.length; j++)
                    {
                        float d = values[j];
                        // NaN and no-data cells are written as the unscaled no-data value of the header.
                        if (Float.isNaN(d) || d == noData_Value)
                        {
                            bilWriter.writeShort((short) Math.round(noData_Value));
                            continue;
                        }
                        // For example, -12.5 with 1 decimal place becomes -125.
                        final long scaledValue = Math.round(d * factor);
                        if (scaledValue < Short.MIN_VALUE)
                        {
                            throw new IOException("Grid values are too small. Can not retain current number of decimal places: " + decimalPlaces);
                        }
                        final short shortValue = (short) scaledValue;
                        bilWriter.writeShort(shortValue);
                    }
                    break;
                case 32:
                    // Only the grid maximum is checked; the comparison is done in long, so it can
                    // exceed int range.
                    if (gridCoverage != null && Math.round(gridCoverage.getMaxValue() * factor) > Integer.MAX_VALUE)
                    {
                        throw new IOException("Grid values are too large. Can not retain current number of decimal places: " + decimalPlaces);
                    }
                    for (int j = 0; j < values.length; j++)
                    {
                        float d = values[j];
                        if (Float.isNaN(d))
                        {
                            d = noData_Value;
                        }
                        // Here NaN cells become the no-data value and are then scaled as well, so
                        // with 2 places -9999 is written as -999900.
                        final int intValue = (int) Math.round(d * factor);
                        bilWriter.writeInt(intValue);
                    }
                    break;
                default:
                    break;
            }
        }
        // Flushed once per array, after all its time steps.
        bilWriter.flush();
    }

    /**
     * Writes each array's time steps in turn, then closes the data stream in finally and sets it
     * to null so close() does not close it again.
     */
    private void writeBil() throws IOException
    {
        try
        {
            for (int i = 0; i < arrays.size(); i++)
            {
                writeBil(arrays.get(i));
            }
        }
        finally
        {
            bilWriter.close();
            bilWriter = null;
        }
    }

    /**
     * Needed when write was never called or failed before the data stream was closed; the header
     * stream may already be closed by writeHeader.
     */
    public void close() throws IOException
    {
        headerWriter.close();
        if (bilWriter != null)
        {
            bilWriter.close();
        }
    }
}

/*
 * Reads time series from a BUFR file through static BufrLib calls. Decoding tables are looked up
 * in a tables directory, which is filled from bundled resources when they are missing. For each
 * parameter code found, parse builds a header, reads the file's single time and either a whole
 * grid or one point value, and pushes it to the content handler. Calls between bufrOpen and
 * bufrClose work on the opened file, so parse holds a class-wide lock and closes in a finally
 * block.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Locale;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.lib.bufr.BufrLib;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BufrTimeSeriesParser implements FileParser<TimeSeriesContentHandler>
{
    private final static Logger log = LogManager.getLogger();

    public static final String readerType = "BUFR";
    private File file;
    private String configFilename;
    /**
     * Either NW or SW; SW grids have their rows reversed before delivery.
     */
    private String gridStartPoint = "NW";
    /**
     * Rows and columns, filled by BufrLib.bufrGetGrid or by an overruling geometry; a row count of
     * zero means the data has no grid.
     */
    private int[] size = new int[2];
    private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy MM dd hh mm ss", TimeZoneUtils.GMT, Locale.US, null);

    private TimeSeriesContentHandler contentHandler;

    /**
     * Rejects any start point other than NW or SW, ignoring case; configFilename is only stored.
     */
    public BufrTimeSeriesParser(String configFilename, String gridStartPoint)
    {
        this.configFilename = configFilename;
        if (gridStartPoint == null)
        {
            throw new IllegalArgumentException("gridStartPoint == null");
        }
        if (!gridStartPoint.equalsIgnoreCase("NW") && !gridStartPoint.equalsIgnoreCase("SW"))
        {
            throw new IllegalArgumentException("gridStartPoint must be NW or SW. Only flipping from SW supported !");
        }
        this.gridStartPoint = gridStartPoint;
    }

    @Override
    public void parse(File file, TimeSeriesContentHandler contentHandler) throws Exception
    {
        if (file == null)
        {
            throw new IllegalArgumentException("file == null");
        }
        if (contentHandler == null)
        {
            throw new IllegalArgumentException("contentHandler == null");
        }
        this.file = file;
        this.contentHandler = contentHandler;
        dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
        // Locking on the BufrLib class serializes all parses in this JVM, and bufrClose runs even
        // when read fails.
        synchronized (BufrLib.class)
        {
            try
            {
                read();
            }
            finally
            {
                BufrLib.bufrClose();
            }
        }
    }

    private void read() throws Exception // IO error
    {
        if (log.isDebugEnabled())
        {
            log.debug("Reading file: " + file.getAbsolutePath());
        }

        initReader();
        String[] parameters = readParameters();

        // The parameter index pi is also the index BufrLib uses to return that parameter's data.
        for (int pi = 0; pi < parameters.length; ++pi)
        {
            DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
            header.setParameterId(parameters[pi]);
            String locationName = getLocationName();
            // An empty location name leaves the header's location unset.
            if( !locationName.equals( "" ) )
            {
                header.setLocationId(locationName);
            }
            contentHandler.setNewTimeSeriesHeader(header);
            // If the handler rejects this header for all times, the parameter's time and data are
            // never read.
            if (!contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected())
            {
                if (log.isDebugEnabled())
                {
                    log.debug("Getting parameter " + parameters[pi]);
                }
                // readTimes returns exactly one time, so this loop runs once per parameter.
                long[] times = readTimes();
                for (int ti = 0; ti < times.length; ti++)
                {
                    float[] values = getValues(pi, ti);
                    Geometry geometry = getGeometry();
                    // Rows are flipped only for SW grids; point data has no geometry and is left
                    // as is.
                    if (geometry != null && gridStartPoint.equalsIgnoreCase("SW"))
                    {
                        GridUtils.reverseOrderRows(values, geometry);
                    }
                    contentHandler.setTime(times[ti]);
                    if (geometry != null)
                    {
                        contentHandler.setGeometry(geometry);
                        contentHandler.setCoverageValues(values);
                    }
                    else
                    {
                        // Without a geometry only the first value is delivered; getValues
                        // allocates at least one element, so this index exists.
                        contentHandler.setValue(values[0]);
                    }
                    contentHandler.applyCurrentFields();
                }
            }
        }
    }

    /**
     * Defaults to Modules/bufr under the region directory; the BUFR_TABLES global property
     * replaces that path entirely.
     */
    private static File getBufrTablesDir(){
        File fewsInstanceDir = FewsInstance.getRegionDir();
        File fewsModufesDir = new File(fewsInstanceDir, "Modules");
        File bufrTablesDir = new File(fewsModufesDir, "bufr");
        // allow to overwrite this directory by the BUFR_TABLES global property
        String bufr_tables = GlobalProperties.get("BUFR_TABLES");
        if (bufr_tables != null){
            bufrTablesDir = new File(bufr_tables);
        }
        return bufrTablesDir;
    }

    private void initReader() throws Exception
    {
        File bufrTablesDir = getBufrTablesDir();
        File localTabelBFile = new File(bufrTablesDir + "/localtabb_247_8.csv");

        // One table file serves as a marker: if it or the directory is missing, the full bundled
        // set is copied in before opening.
        if (!bufrTablesDir.exists() || !localTabelBFile.exists()) {
            copyBufrFiles(bufrTablesDir);
        }
        // bufrOpen returns 0 on success; any other code becomes an IOException carrying that code.
        int rc = BufrLib.bufrOpen( bufrTablesDir.getAbsolutePath(), file.getAbsolutePath());

        if (rc != 0)
        {
            throw new IOException(String.format("Error opening BUFR file: error code = %d", rc));
        }

    }


    private String[] readParameters() throws IOException
    {
        int[] ids = BufrLib.bufrGetParams();
        String[] names = new String[ids.length];
        for( int i = 0; i < ids.length; ++i )
        {
            // Numeric parameter codes become parameter ids in decimal text form.
            names[ i ] = Integer.toString( ids[ i ] );
        }
        return names;
    }

    private String getLocationName()
    {
        return BufrLib.bufrGetLocation();
    }

    private long[] readTimes() throws IOException
    {
        long[] times = new long[1];
        int[] datetime = new int[6];
        BufrLib.bufrGetTime(datetime);
        FastDateFormat fdf = FastDateFormat.getInstance("yyyy MM dd HH mm ss", TimeZoneUtils.GMT, Locale.US, null);
        // Six ints (year, month, day, hour, minute, second) are joined with spaces and parsed with
        // a matching GMT pattern.
        String datetimeString = datetime[0]+" "+datetime[1]+" "+datetime[2]+" "+datetime[3]+" "+datetime[4]+" "+datetime[5];
        try
        {
            times[0] = fdf.parse(datetimeString).getTime();
        }
        catch (ParseException e)
        {
            throw new IOException("Invalid date in BUFR file: " + datetimeString, e);
        }
        return times;
    }

    private Geometry getGeometry() throws IOException
    {
        // An overruling geometry from the handler takes precedence over the grid stored in the
        // file and also overwrites size.
        Geometry overrulingGeometry = contentHandler.getOverrulingGeometry();
        if (overrulingGeometry == null)
        {
            double[] grid = new double[4];
            BufrLib.bufrGetGrid(size, grid);

            Geometry geometry = null;
            // A row count of zero means the file holds point data, so null is returned and a
            // single value is delivered.
            if (size[0] != 0){
                Wgs1984Point swCorner =  new Wgs1984Point(grid[1],grid[0]);
                geometry = RegularGridGeometry.create(GeoDatum.WGS_1984, swCorner, grid[3], grid[2], size[1], size[0]);
            }
            return geometry;
        }
        else
        {
            try
            {
                size[0] = overrulingGeometry.getRows();
                size[1] = overrulingGeometry.getCols();
                return overrulingGeometry;
            }
            catch (UnsupportedOperationException e)
            {
                // A geometry that cannot report rows and columns is treated as no geometry, so
                // only one value is delivered.
                return null;
            }
        }

    }

    private float[] getValues(int paramIndex, int time) throws IOException // IO error
    {
        double[] grid = new double[4];
        BufrLib.bufrGetGrid(size, grid);
        // Allocates rows times columns, e.g. 3 by 4 gives 12 floats; point data with size 0 still
        // gets one slot.
        int maxIndex = size[0] * size[1];
        if (maxIndex == 0) maxIndex = 1;
        float values[] = new float[maxIndex];
        BufrLib.bufrGetData(paramIndex, values);
        return values;
    }

    private void copyBufrFiles(File toDir)
    {
        // mkdir creates only the final directory level, so its parent must already exist for the
        // copies to succeed.
        toDir.mkdir();

        String[] filenames = new String[]{
                "bmtab_247.csv",
                "bmtab_65535.csv",
                "bufrtabb_11.csv",
                "bufrtabb_12.csv",
                "bufrtabb_13.csv",
                "bufrtabb_14.csv",
                "bufrtabd_11.csv",
                "bufrtabd_12.csv",
                "bufrtabd_13.csv",
                "bufrtabd_14.csv",
                "bufrtabb_2.csv",
                "bufrtabd_2.csv",
                "localtabb_247_7.csv",
                "localtabb_247_8.csv",
                "localtabb_65535_1.csv",
                "localtabb_65535_2.csv",
                "localtabb_65535_3.csv",
                "localtabb_65535_4.csv",
                "localtabb_65535_5.csv",
                "localtabb_65535_6.csv",
                "localtabb_65535_7.csv",
                "localtabd_247_7.csv",
                "localtabd_247_8.csv",
                "localtabd_65535_1.csv",
                "localtabd_65535_2.csv",
                "localtabd_65535_3.csv",
                "localtabd_65535_4.csv",
                "localtabd_65535_5.csv",
                "localtabd_65535_6.csv",
                "localtabd_65535_7.csv"
        };

        // One 1000-byte buffer is reused for every file copy.
        final byte[] buffer = new byte[1000];
        for( int i = 0; i < filenames.length; ++i )
        {
            String filename = filenames[i];
            // Resources are looked up relative to this class's package. A missing one makes
            // getResource return null, and the resulting exception lands in the catch below.
            try (InputStream in = getClass().getResource("./bufr/" + filename).openStream();
                 FileOutputStream out = new FileOutputStream(new File(toDir,filename)))
            {
                IOUtils.copy(in, out, buffer);
            }
            catch (Exception e)
            {
                // Each failure is logged and the loop moves on, so initReader still calls bufrOpen
                // with whatever tables were copied.
                log.error("A required bufr file was not found in the bufr folder in the bin directory: '"+filename+"'");
            }
        }


    }

}

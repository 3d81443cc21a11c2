package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import nl.ixvodex.lib.bufr.BufrLib;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;

/**
 * Parses bufr file (data from reference to earth center of a rotating ellipsoid
 * that equals an oblate spheroid = WGS 84).
 *
 * NOTES:
 * - BUFR data must contain only real (floating point) values
 *
 * Location Id
 * -----------
 * - Taken from the bufr lib when it is not empty
 *
 * Parameter Id
 * ------------
 * - BUFR DOES provide PARAMETER IDENTIFIERS!!!
 * - Given by an integer e.g. 8002
 *
 * Unit
 * ----
 * - BUFR DOES NOT provide units!
 *
 * Geometry & Time
 * ---------------
 * - The overruling geometry of the content handler (from import task) is used
 * when available, otherwise the WGS 84 grid of the BUFR file
 * - Without a grid a single value is read
 * - BUFR DOES contain times
 *
 */
public class BufrTimeSeriesParser implements FileParser<TimeSeriesContentHandler> {
    private static final Logger log = Logger.getLogger(BufrTimeSeriesParser.class);
    
    public static final String readerType = "BUFR";
    
    // Start instance variables
    private File file;
    private String configFilename;
    /**
     * This default is replaced in the constructor by gridStartingPoint.
     */
    private String gridStartPoint = "NW";
    /** grid size*/
    private int[] size = new int[2];
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MM dd hh mm ss");
    
    private TimeSeriesContentHandler contentHandler;
    // End instance variables

    public BufrTimeSeriesParser(String configFilename, String gridStartingPoint) {
        this.configFilename = configFilename;
        if (gridStartingPoint == null) {
            throw new IllegalArgumentException("gridStartPoint == null");
        }
        if (!gridStartingPoint.equalsIgnoreCase("NW") && !gridStartingPoint.equalsIgnoreCase("SW")) {
            throw new IllegalArgumentException("gridStartPoint must be NW or SW. Only flipping from SW supported !");
        }
        this.gridStartPoint = gridStartingPoint;
    }

    @Override
    public void parse(File file, TimeSeriesContentHandler contentHandler) throws Exception {
        if (file == null) {
            throw new IllegalArgumentException("file == null");
        }
        if (contentHandler == null) {
            throw new IllegalArgumentException("contentHandler == null");
        }

        this.file = file;
        this.contentHandler = contentHandler;
        
        dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
        
        // BufrLib calls take no file handle, so the open file is shared state. Parsing is
        // serialised on BufrLib.class, and bufrClose runs even when reading throws.
        synchronized (BufrLib.class) {
            try {
                this.read();
            } finally {
                BufrLib.bufrClose();
            }
        }
    }
    
    
    private void read() throws Exception {
        log.info("Reading file: " + this.file.getAbsolutePath());
        this.initReader();
        
        String[] parameters = this.readParameters();
        for (int i = 0; i < parameters.length; i++) {
            DefaultTimeSeriesHeader tmsHeader = new DefaultTimeSeriesHeader();
            // Set header variables on tmsHeader object
            tmsHeader.setParameterId(parameters[i]);
            // An empty location from BufrLib leaves the location id of the header unset.
            String locationName = getLocationName();
            if (!locationName.equals("")) {
                tmsHeader.setLocationId(locationName);
            }
            
            // One header per parameter; the loop index i is also the data index passed to
            // getValues.
            contentHandler.setNewTimeSeriesHeader(tmsHeader);
            // Skip reading the values when the handler rejects the header for all times
            if (!contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) {
                // More than one parameter possible
                log.info("Getting parameter " + parameters[i]);
                
                // readTimes returns a single time, so this loop runs once.
                long[] times = this.readTimes();
                
                for (int t = 0; t < times.length; t++) {
                    // The values are sized from the BUFR grid before getGeometry can overwrite
                    // size with the rows and columns of the overruling geometry.
                    float[] values = getValues(i, t);
                    Geometry geometry = this.getGeometry();
                    // Check gridStartPoint
                    if (geometry!=null && gridStartPoint.equalsIgnoreCase("SW")) {
                        GridUtils.reverseOrderRows(values, geometry);
                    }
                    // Now set values
                    contentHandler.setTime(times[t]);
                    if (geometry != null) {
                        contentHandler.setGeometry(geometry);
                        // Set grid values
                        contentHandler.setCoverageValues(values);
                    } else {
                        // Without a grid, getValues allocates exactly one value.
                        contentHandler.setValue(values[0]);
                    }
                    contentHandler.applyCurrentFields();
                }
            }
        }
    }

    private void initReader() throws Exception {
        // Tables are looked up in the bufr folder of the bin dir. They are copied from resources
        // only when the folder or bufrtabb_11.csv is absent, so other missing tables are not
        // restored.
        File bufrDir = new File(App.getBinDir() + "/bufr");
        File bufrTable = new File(bufrDir + "/bufrtabb_11.csv");
        if (!bufrDir.exists() || !bufrTable.exists()) {
            this.copyBufrFiles(bufrDir);
        }
        // Open bufr file
        int error = BufrLib.bufrOpen(App.getBinDir() + "/bufr", file.getAbsolutePath());
        // bufrOpen signals failure with a nonzero return code.
        if(error!=0){
            throw new Exception("Error opening BUFR file: error code = " + error);
        }
    }

    /**
     * Get the parameter codes as strings
     * @return parameter ids
     * @throws IOException 
     */
    private String[] readParameters() throws IOException {
        int[] codes = BufrLib.bufrGetParams();
        String[] params = new String[codes.length];
        for  (int i = 0; i < codes.length; i++) {
            // Numeric BUFR codes become parameter ids as text, for example 8002 becomes "8002".
            params[i] = Integer.toString(codes[i]);
        }

        return params;
    }
    
    /*
     * Get the ID of the location 
     */
    private String getLocationName() {
        return BufrLib.bufrGetLocation();
    }

    /**
     * Reads the single time of the BUFR file.
     *
     * @return array with one time
     * @throws IOException 
     */
    private long[] readTimes() throws IOException {
        long[] times = new long[1];
        int[] comp = new int[6]; // 0=year, 1=month, 2=date, 3=hour, 4=minute, 5=second
        
        BufrLib.bufrGetTime(comp);
        
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MM dd HH mm");
        dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
        // Fields are joined with spaces, for example {2010,3,5,12,30,0} becomes "2010 3 5 12 30
        // 0".
        String dateTime = "" + comp[0] + ' ' + comp[1] + ' ' + comp[2] + ' ' + comp[3] + ' ' + comp[4] + ' ' +comp[5];
        try {
            times[0] = dateFormat.parse(dateTime).getTime();
        } catch (ParseException e) {}
        return times;
    }

    /**
     * Returns the overruling geometry of the content handler or else the
     * regular WGS 1984 grid of the BUFR file.
     *
     * @return geometry, null when there is no grid
     * @throws IOException
     */
    private Geometry getGeometry() throws IOException {
        // Get geometry from content handler (from XML config)
        Geometry geometry = contentHandler.getOverrulingGeometry();
        if (geometry == null) {
            double[] resolution = new double[4];
            BufrLib.bufrGetGrid(size, resolution);
            GeoPoint first = null;
            // From BufrLib, size[1] is passed as rows and size[0] as columns. A zero size[0] means
            // the file holds no grid.
            if (size[0] != 0) {
                first = new Wgs1984Point(resolution[1], resolution[0]);
                return RegularGridGeometry.create(GeoDatum.WGS_1984, first, resolution[3], resolution[2], size[1], size[0]);
            } else {
                return null;
            }
        }

        try {
            // Get rows and columns
            size[0] = geometry.getRows();
            size[1] = geometry.getCols();
            return geometry;
        }
        catch (UnsupportedOperationException e) {
            // Geometry without rows and columns --> Bufr does not support this
            return null;
        }
    }

    /**
     * @param index
     * @param t
     * @return float array: array containing values of parameter index, a single value when there is no grid
     * @throws IOException
     */
    private float[] getValues(int index, int t) throws IOException {
        double[] resolution = new double[4]; // need this for size
        BufrLib.bufrGetGrid(size, resolution);
        int numberData = size[0] * size[1];
        // With no grid (0 x 0) one slot is still allocated, so values[0] exists. A 10 x 20 grid
        // gives 200 slots.
        if (numberData == 0) numberData = 1;
        float[] data = new float[numberData];
        BufrLib.bufrGetData(index, data);
        
        return data;
    }

    private void copyBufrFiles(File bufrDir) {
        bufrDir.mkdir();
        String[] listFiles = {"bufrtabb_11.csv", "bufrtabb_2.csv", "bufrtabd_11.csv", "bufrtabd_2.csv", "bufrtabb_12.csv", "bufrtabd_12.csv", "bufrtabb_13.csv", "bufrtabd_13.csv", "localtabb_65535_1.csv", "localtabb_65535_2.csv", "localtabb_65535_3.csv", "localtabb_65535_4.csv", "localtabb_65535_5.csv", "localtabd_65535_1.csv", "localtabd_65535_2.csv", "localtabd_65535_3.csv", "localtabd_65535_4.csv", "localtabd_65535_5.csv", "localtabb_65535_5.csv", "localtabd_65535_6.csv"};
        byte buffer[] = new byte[1000];
        // A failed copy is logged and skipped, so the remaining tables are still copied.
        for (String file : listFiles) {
            try {
                FileOutputStream outputStream = new FileOutputStream(new File(bufrDir, file));
                IOUtils.copy(getClass().getResource("./bufr/" + file).openStream(), outputStream, buffer);
            } catch (IOException e) {
                log.error("Error copying resource file " + file + ": " + ExceptionUtils.getMessage(e), e);
            }
        }
    }
    
}

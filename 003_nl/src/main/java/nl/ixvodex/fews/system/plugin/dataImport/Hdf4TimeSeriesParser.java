/*
 * Reads an HDF4 file into a time series content handler. For every parameter the Hdf4Reader
 * reports, it sends a header, sets the reader's boundary (the whole globe, or the handler's
 * overruling geometry), reads the values and writes one coverage at the reader's time. When the
 * file has lat/lon data and the handler supplies an overruling geometry, values of the file types
 * modis and hdf4 are remapped onto that geometry through an index map. The native HDF libraries
 * are loaded in the static initializer when the class is initialized, before any instance exists.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import nl.ixvodex.lib.hdf4.Hdf4Reader;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.coverage.ClosestDistanceIndexMapFactory;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Hdf4TimeSeriesParser implements FileParser<TimeSeriesContentHandler>     {
    private final static Logger log = LogManager.getLogger();
    static {
        // Each system property receives the path returned by SystemUtils.loadLibrary; the x64
        // library names are chosen on Windows.
        System.setProperty("ncsa.hdf.hdflib.HDFLibrary.hdflib", loadHdfLibrary());
        System.setProperty("ncsa.hdf.hdf5lib.H5.hdf5lib", loadHdf5Library());
    }

    private static String loadHdf5Library () {
        if (SystemUtils.IS_MS_WINDOWS)
            return SystemUtils.loadLibrary(Hdf4Reader.class.getClassLoader(), "jhdf5_x64");
        return SystemUtils.loadLibrary(Hdf4Reader.class.getClassLoader(), "jhdf5");
    }

    private static String loadHdfLibrary() {
        if (SystemUtils.IS_MS_WINDOWS)
            return SystemUtils.loadLibrary(Hdf4Reader.class.getClassLoader(), "jhdf_x64");
        return SystemUtils.loadLibrary(Hdf4Reader.class.getClassLoader(), "jhdf");
    }
    public static final String readerType="hdf4";
    private String fileType;
    private String filename;
    private Hdf4Reader hdf4Reader;
    private TimeSeriesContentHandler contentHandler;

    /**
     * Strips a trailing "new" or "old" variant from the file type so that the reader gets the base
     * type; for example, "MODISnew" becomes "MODIS" and "modisOld" becomes "modis", with the
     * original letter case kept. A null type defaults to "hdf4". A marker at position 0, as in the
     * type "new", is not stripped.
     */
    public Hdf4TimeSeriesParser(String fileType) {
        if (fileType == null)
            this.fileType=readerType;
        else {
            String s = fileType.toLowerCase();
            int index = s.lastIndexOf("new");
            if (index < 1) index = s.lastIndexOf("old");
            if (index > 0)
                 this.fileType = fileType.substring(0, index);
            else
                this.fileType = fileType;
        }
    }

    @Override
    public void parse(File file, TimeSeriesContentHandler contentHandler) throws Exception {
        filename=file.getAbsolutePath();
        hdf4Reader = new Hdf4Reader(file,fileType);
        this.contentHandler = contentHandler;
        // The reader is closed in the finally block whether read succeeds or fails, and any
        // failure is rethrown as an IOException that keeps the cause.
        try{
            read();
        } catch(Exception e) {
            throw new IOException(e.getMessage(),e);
        } finally{
            if (hdf4Reader != null)
                hdf4Reader.close();
        }

    }

    /**
     * Returns without an error, leaving the remaining parameters unread, when the file has no
     * lat/lon variable and no overruling geometry is given, or when the boundary of the overruling
     * geometry cannot be set.
     */
    public void read() throws Exception {
        hdf4Reader.readHeader();

        Set<String> parameters = hdf4Reader.getAvailableParameterIds().keySet();
        for (String parameter : parameters) {

            DefaultTimeSeriesHeader defaultTimeSeriesHeader = new DefaultTimeSeriesHeader();
            defaultTimeSeriesHeader.setParameterId(parameter);
            contentHandler.setTimeSeriesHeader(defaultTimeSeriesHeader);

            // Parameters whose header the handler rejects for all times are skipped before any
            // data is read.
            if (contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) continue;

            Geometry overruledGeometry = contentHandler.getOverrulingGeometry();
            if (!hdf4Reader.hasLatLon() && overruledGeometry == null) {
                log.error("HDF4 file doesn't have any Latitude and Longitude variable. In this case you should configure grid geometry in region config file Grids.xml");
                return;
            }

            if (hdf4Reader.hasLatLon()) {
                if (overruledGeometry == null) {
                    // Without an overruling geometry, the boundary covers the whole globe, from
                    // (90, -180) in the north-west to (-90, 180) in the south-east.
                    Wgs1984Point topLeft = new Wgs1984Point (90   , -180);
                    Wgs1984Point bottomRight = new Wgs1984Point(-90  ,  180);
                    hdf4Reader.setBoundary(topLeft, bottomRight,fileType);
                }
                else {
                    boolean readSuccess = hdf4Reader.setBoundary(overruledGeometry.getNorthWest(), overruledGeometry.getSouthEast(), fileType);
                    if (!readSuccess) {
                        log.error("HDF4 file InValid And/Or no data can be read for the Swat does not fall within the defined Grid Definition. Check " + filename);
                        return;
                    }
                }
            }

            float[] values = hdf4Reader.readValues(parameter);
            // Without lat/lon data the geometry stays null and the overruling geometry is used as
            // it is, so the values read must already fit it.
            Geometry geometry = hdf4Reader.hasLatLon() ? hdf4Reader.getGridDefinition(parameter, fileType) : null;

            if (geometry != null && overruledGeometry != null && (fileType.equals("modis") || fileType.equals("hdf4"))) {
                if (fileType.equals("modis") || fileType.equals("hdf4")) {
                    int offTakenValues = 0;
                    IndexMap indexMap = hdf4Reader.getIndexMap(overruledGeometry, geometry);
                    for (int i = 0; i < values.length; i++)
                        if (values[i] < 0)   offTakenValues=offTakenValues+1;

                    // Values are copied through the index map from the file's own grid onto the
                    // overruling geometry. The target array starts as all NaN, so cells the map
                    // does not fill stay NaN.
                    float[] originalGridValues = values;
                    values = new float[overruledGeometry.size()];
                    for (int i = 0; i < values.length; i++)     values[i]=Float.NaN;
                    indexMap.copy(originalGridValues, values);
                    geometry = overruledGeometry;
                }
                else {
                    if (overruledGeometry == null)      continue;
                    IndexMap indexMap = ClosestDistanceIndexMapFactory.create(geometry, overruledGeometry, Double.POSITIVE_INFINITY, geometry.getGeoDatum());
                    float[] originalGridValues = values;
                    values = new float[overruledGeometry.size()];
                    indexMap.copy(originalGridValues, values);
                }
            }

            contentHandler.setTime(hdf4Reader.getTime());
            // Falls back to the overruling geometry when the file has no lat/lon data.
            contentHandler.setGeometry(geometry != null ? geometry : overruledGeometry);
            contentHandler.setCoverageValues(values);
            contentHandler.applyCurrentFields();
        }
    }
}

/*
 * Imports radar images from an HDF5 file into a time series content handler. parse opens the file
 * through Hdf5TimeSeriesParserUtils and always closes it. read visits the root's direct children
 * whose names start with "/image", and readImage pushes every "image_data" dataset below each one
 * as a coverage. Each image's time comes from its group's "image_datetime_valid" attribute, parsed
 * in GMT, and the grid is a fixed 0.05 spacing sized from the dataset. All images share the one
 * header that read sets before the loop.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.swing.tree.DefaultMutableTreeNode;

import ncsa.hdf.object.Attribute;
import ncsa.hdf.object.Datatype;
import ncsa.hdf.object.HObject;
import ncsa.hdf.object.ScalarDS;
import ncsa.hdf.object.h5.H5File;

import nl.ixvodex.lib.hdf4.Hdf4Reader;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class KnmiHdf5RadarNowcastTimeSeriesParser implements FileParser<TimeSeriesContentHandler> {
    private static final Logger log = LogManager.getLogger();

    /**
     * Per-instance format in GMT with a three-letter English month. readEventTime uses it to parse
     * the "image_datetime_valid" attribute.
     */
    private final FastDateFormat dateFormat = FastDateFormat
        .getInstance("dd-MMM-yyyy;HH:mm:ss.SSS", TimeZoneUtils.GMT, Locale.US, null);

    /**
     * Picks the HDF5 binding library, with the "_x64" name on Windows and the plain name
     * elsewhere.
     */
    private static String loadHdf5Library() {
        if (SystemUtils.IS_MS_WINDOWS)
            return SystemUtils.loadLibrary(Hdf4Reader.class.getClassLoader(), "jhdf5_x64");

        return SystemUtils.loadLibrary(Hdf4Reader.class.getClassLoader(), "jhdf5");
    }

    /**
     * Same choice as loadHdf5Library, for the HDF4 binding library.
     */
    private static String loadHdfLibrary() {
        if (SystemUtils.IS_MS_WINDOWS)
            return SystemUtils.loadLibrary(Hdf4Reader.class.getClassLoader(), "jhdf_x64");

        return SystemUtils.loadLibrary(Hdf4Reader.class.getClassLoader(), "jhdf");
    }

    /**
     * Both fields are set by parse and used by the readers during that call.
     */
    private TimeSeriesContentHandler contentHandler = null;
    private H5File h5FileReader = null;

    static {
        // Runs once at class initialisation, before any file is opened.
        System.setProperty("ncsa.hdf.hdflib.HDFLibrary.hdflib", loadHdfLibrary());
        System.setProperty("ncsa.hdf.hdf5lib.H5.hdf5lib", loadHdf5Library());
    }

    @Override
    public void parse(File file, TimeSeriesContentHandler contentHandler) throws Exception {
        // Set before the file is opened, because readImage writes every image to it.
        this.contentHandler = contentHandler;
        try {
            // Opened inside the try, so the finally block closes the reader even when read throws.
            this.h5FileReader = Hdf5TimeSeriesParserUtils.openH5File(file);
            read();
        } finally {
            if (h5FileReader != null) {
                h5FileReader.close();
            }
        }
    }

    /**
     * Requires parse to have set h5FileReader and contentHandler.
     */
    public void read() throws Exception {
        if (log.isDebugEnabled())
            log.debug("Start reading " + h5FileReader.getAbsolutePath() + ",  version "
                + h5FileReader.getLibversion());
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)h5FileReader.getRootNode();
        // A file without a root node is reported as an IOException naming the file.
        if (root == null)
            throw new IOException("root == null  in" + h5FileReader.getAbsolutePath());

        // One empty header is set once for the whole file, and every image found below is applied
        // under it.
        contentHandler.setNewTimeSeriesHeader(new DefaultTimeSeriesHeader());

        // Only direct children of the root are examined, not deeper groups.
        Enumeration enumeration = root.children();
        while (enumeration.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)enumeration.nextElement();
            HObject nodeObj = (HObject)node.getUserObject();
            if (log.isDebugEnabled())
                log.debug("Looking for an image in object " + nodeObj.getFullName());
            // The prefix test is case-sensitive, so "/image", "/image1" and "/image12" all match
            // and are read in tree order.
            if (!nodeObj.getFullName().startsWith("/image")) {
                continue;
            }
            readImage(node);
        }
    }

    /**
     * Reads each direct child of the image group whose full name ends with "/image_data", ignoring
     * case, as one coverage.
     */
    private void readImage(final DefaultMutableTreeNode imageNode) throws Exception {
        HObject imageObji = (HObject)imageNode.getUserObject();
        if (log.isDebugEnabled())
            log.debug("Looking for image_data in object " + imageObji.getFullName());
        Enumeration subEnumeration = imageNode.children();
        while (subEnumeration.hasMoreElements()) {
            DefaultMutableTreeNode subNode = (DefaultMutableTreeNode)subEnumeration.nextElement();
            HObject subObject = (HObject)subNode.getUserObject();
            if (TextUtils.startsWithIgnoreCase(subObject.getFullName(), imageObji.getFullName()) &&
                TextUtils.endsWithIgnoreCase(subObject.getFullName(), "/image_data")) {
                // The time is read again from the image group for each matching child. It is
                // Long.MIN_VALUE when no valid time is found.
                long eventTimeAsMillis = readEventTime(imageObji);
                if (log.isDebugEnabled())
                    log.debug("Reading image_data from " + subObject.getFullName());
                // A matching object that is not a ScalarDS stops the whole parse with an
                // IOException.
                if (!(subObject instanceof ScalarDS))
                    throw new IOException("imageData should be stored as 'ScalarDS' object and not as " +
                        subObject.getClass().getName());
                float[] data = Hdf5TimeSeriesParserUtils.readImageData((ScalarDS)subObject);
                Geometry geometry = createDefaultGeometry((ScalarDS)subObject);
                contentHandler.setGeometry(geometry);
                contentHandler.setTime(eventTimeAsMillis);
                contentHandler.setCoverageValues(data);
                contentHandler.applyCurrentFields();
            }
        }
    }

    /**
     * Returns the first "image_datetime_valid" attribute that is a string with rank above zero,
     * parsed by dateFormat. A value that fails to parse, or a missing attribute, is logged as a
     * warning and gives Long.MIN_VALUE.
     */
    private long readEventTime(HObject parameterObj) throws Exception {
        List<Attribute> metaDatafromDataset = parameterObj.getMetadata();
        for (Attribute current : metaDatafromDataset) {
            String name = current.getName();
            if (name.equals("image_datetime_valid")) {
                int datatypeClass = current.getType().getDatatypeClass();
                int rank = current.getRank();
                if (datatypeClass == Datatype.CLASS_STRING && rank > 0) {
                    Object value = current.getValue();
                    String eventDate = ((String[])value)[0];
                    try {
                        return dateFormat.parseToMillis(eventDate);
                    } catch (Exception ignore) {
                        log.warn("Date time stored in the file " + eventDate +
                            " violates with required pattern " + dateFormat);
                        return Long.MIN_VALUE;
                    }
                }
            }
        }

        log.warn(parameterObj.getFullName() + " doesn't have 1 dimensional " +
            "string attribute 'image_datetime_valid'");
        return Long.MIN_VALUE;
    }

    /**
     * The origin is fixed at (0, 0) with a 0.05 step on both axes, so the extent grows with the
     * dataset. For example, 700 rows span 35 units.
     */
    private static Geometry createDefaultGeometry(final ScalarDS scalarDSimageData) {
        // sizeX comes from the height and sizeY from the width, each at least 1.
        int sizeX = Math.max(scalarDSimageData.getHeight(), 1); //TODO is it a margin/missing value
        int sizeY = Math.max(scalarDSimageData.getWidth(), 1); //TODO is is a margin/missing value
        double startXinKM = 0;
        double startYinKM = 0;
        double resX_KM = 0.05d;
        double resY_KM = 0.05d;

        Wgs1984Point localOrigin = new Wgs1984Point(startXinKM, startYinKM);
        return RegularGridGeometry.create(GeoDatum.WGS_1984, localOrigin, resX_KM, resY_KM, sizeX, sizeY);
    }
}

/*
 * Reads GRIB files from a folder (plain, gzip-compressed tar, or zip) and passes the grids of each
 * wanted parameter to a time series content handler as coverages. parse loads an optional XML
 * configuration that maps parameter ids to level codes, collects the numeric parameter ids the
 * handler asks for, and then readFiles routes each file by extension. Each GRIB source is loaded
 * into the shared gribFile field, together with its base and forecast times. For every wanted
 * parameter the first grid geometry and one level are chosen, and the records are fetched and
 * pushed to the handler as headers, times and values. parameterTimeMap counts repeated records at
 * the same time so that each repeat gets the next ensemble member index.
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
import java.io.Reader;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.sourceforge.jgrib.GribFile;
import net.sourceforge.jgrib.GribPDSLevel;
import net.sourceforge.jgrib.GribRecord;
import net.sourceforge.jgrib.GribRecordGDS;
import net.sourceforge.jgrib.GribRecordPDS;
import net.sourceforge.jgrib.NoValidGribException;
import net.sourceforge.jgrib.NotSupportedException;

import nl.ixvodex.fews.castor.GribTimeSeriesReaderComplexType;
import nl.ixvodex.fews.castor.RecordDefinition;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesDirParser;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

/**
 * A GribIntermediateTimeSeriesParser reads data from gribfiles.
 */
public class GribIntermediateTimeSeriesParser implements TimeSeriesDirParser {
    // logging
    private static final Logger log = Logger.getLogger(GribIntermediateTimeSeriesParser.class);
    private static final boolean debug = false;

    // constants
    public static final int NO_LEVEL = Integer.MIN_VALUE;
    /**
     * Returned by parseInteger for non-numeric text, so a parameter id of "-1" is rejected the
     * same way as non-numeric text.
     */
    private static final int NO_VALID_PARAMETER_ID = -1;
    private String configFilename = null;
    /**
     * "NW" means the rows are used as stored and "SW" means rows are flipped before storing; the
     * constructor accepts either in any letter case.
     */
    private String gridStartPoint = "NW";

    private File folder;
    /**
     * Replaced for every GRIB source read in readGribFile; all later lookups for geometry, levels
     * and records go to the file read most recently.
     */
    private GribFile gribFile = null;
    private String parameters[] = null;
    /**
     * When true, every record is stamped with forecastTime instead of its own forecast time.
     */
    private boolean gribRecordTimeIgnore = false;
    /**
     * Both times come from the first record of the current GRIB source; externalForecastTime
     * becomes the forecast time of every header written for that source.
     */
    private long externalForecastTime = 0;  // local base time
    private long forecastTime = 0;
    private GribReaderConfiguration gribReaderConfiguration;
    private TimeSeriesContentHandler contentHandler;
    /**
     * Maps a numeric parameter id string to the first wanted header with that id; later headers
     * with the same id are ignored.
     */
    private HashMap wantedParametersMap = new HashMap();
    /**
     * Maps a ParameterTime key to the last ensemble member index handed out for that parameter,
     * record time and base time.
     */
    private HashMap parameterTimeMap = new HashMap();
    /**
     * Used as a prefix in messages sent to the content handler.
     */
    private String currentFilename = "";

    /**
     * Creates a parser for the given configuration file and grid start point (NW or SW)
     */
    public GribIntermediateTimeSeriesParser(int readerType, String configFilename, String gridStartPoint) {
        //todo why type is passed to the c'tor?
        if (gridStartPoint == null) {
            throw new IllegalArgumentException("gridStartPoint == null");
        }
        // The check ignores letter case, so "nw" and "sw" also pass; the value is stored as given
        // and is always compared ignoring case later.
        if (!gridStartPoint.equalsIgnoreCase("NW") && !gridStartPoint.equalsIgnoreCase("SW")) {
            throw new IllegalArgumentException("gridStartPoint must be NW or SW. Only flipping from SW supported !");
        }
        this.configFilename = configFilename;
        this.gridStartPoint = gridStartPoint;
    }

    /**
     * Parse the given time series folder and write the found records to the
     * given content handler
     */
    public void parse(File dir, TimeSeriesContentHandler timeSeriesContentHandler) throws IOException {
        // Check arguments
        if (dir == null) {
            throw new IllegalArgumentException("file == null");
        }
        if (timeSeriesContentHandler == null) {
            throw new IllegalArgumentException("timeSeriesContentHandler == null");
        }
        // Stored in fields because readFiles, the configuration class and the record helpers all
        // read the folder and the handler from here.
        folder = dir;
        contentHandler = timeSeriesContentHandler;
        // read the grib configuration lookup-table
        gribReaderConfiguration = new GribReaderConfiguration(configFilename);
        // A null configFilename yields a valid, empty configuration, so every parameter falls back
        // to the first level found in the file; a missing or malformed file aborts the whole
        // parse.
        if (!gribReaderConfiguration.isConfigFileValid()) {
            throw new IOException("Grib configuration file if not valid: " + configFilename);
        }

        // get the wanted parameters from the TimeSeriesContentHandler object
        TimeSeriesHeader[] wantedHeaders = contentHandler.getWantedHeaders();
        // Must run before readFiles, because parseGribFile only looks at parameters in
        // wantedParametersMap.
        setParametersToRead(wantedHeaders);

        // read the given files or folder
        readFiles();
    }

    /**
     * get the required parameters from the TimeSeriesHeader passed by the overriding TimeSeriesContentHandler
     */
    private void setParametersToRead(TimeSeriesHeader[] headers) {
        for (int i = 0; i < headers.length; i++) {
            String par = headers[i].getParameterId();
            // GRIB parameter ids are numeric, so ids that are not numbers are logged and left out,
            // for example "P1" is skipped while "11" is kept.
            if (parseInteger(par) == NO_VALID_PARAMETER_ID) {
                log.error("Parameter '" + par + "' is not valid, it has not a numeric value !");
            } else {
                // Only the first header per id is kept, so that header alone decides whether the
                // parameter is read in ensemble mode.
                if (wantedParametersMap.get(par) == null) {
                    wantedParametersMap.put(par, headers[i]);
                }
            }
        }
    }

    /**
     * reads the parameters folder
     */
    private void readFiles() {
        // listFiles gives null when the folder cannot be listed; that case and an empty folder
        // both end with a debug message.
        File[] files = folder.listFiles();
        if (files != null && files.length > 0) {
            int m = files.length;
            for (int j = 0; j < m; j++) {
                String fileExt = FileUtils.getFileExt(files[j]);
                try {
                    // Both "gz" and "tgz" are read as a gzip-compressed tar archive; any other
                    // extension is handed to the GRIB library by its path.
                    if ("gz".equalsIgnoreCase(fileExt) || "tgz".equalsIgnoreCase(fileExt)) {
                        log.debug("Reading from gz/tgz file: " + files[j].getAbsolutePath());
                        readFromGz(files[j]);
                    } else if ("zip".equalsIgnoreCase(fileExt)) {
                        log.debug("Reading from zip file: " + files[j].getAbsolutePath());
                        readFromZip(files[j]);
                    } else {
                        log.debug("Reading from file: " + files[j].getAbsolutePath());
                        parseGribFile(null, files[j].getAbsolutePath());
                    }
                }
                catch (IOException e) {
                    // The failure is logged and the loop goes on, so one unreadable file does not
                    // stop the remaining files from being read.
                    log.error("Error while reading file " + files[j].getAbsolutePath(), e);
                }
            }
        } else {
            log.debug("No files to read in folder " + folder.getAbsolutePath());
        }
    }

    private void readFromGz(File file) throws IOException {
        // The buffer is at most 100000 bytes and never larger than the file; an empty file gives 0
        // and is skipped, since GZIPInputStream rejects a buffer size of 0.
        int bufSize = (int) Math.min(file.length(), 100000);
        if (bufSize > 0) {
            FileInputStream fileInputStream = new FileInputStream(file);
            TarInputStream tarInputStream;
            try {
                tarInputStream =
                        new TarInputStream(
                                new BufferedInputStream(new GZIPInputStream(fileInputStream, bufSize), bufSize));
            } catch (IOException e) {
                // tarInputStream is not yet assigned when the gzip header cannot be read, so the
                // file stream is closed here before rethrowing.
                fileInputStream.close();
                throw e;
            }
            try {
                TarEntry tarEntry;
                while ((tarEntry = tarInputStream.getNextEntry()) != null) {
                    if (tarEntry.isDirectory()) continue;
                    String tarEntryName = tarEntry.getName();
                    if (tarEntryName != null) {
                        // The entry is copied fully into memory because the tar stream reports end
                        // of data at the end of each entry; this gives the GRIB parser a
                        // standalone stream for one entry.
                        ByteArrayOutputStream entryBytes = new ByteArrayOutputStream();
                        byte[] chunk = new byte[8192];
                        int bytesRead;
                        while ((bytesRead = tarInputStream.read(chunk, 0, chunk.length)) != -1) {
                            entryBytes.write(chunk, 0, bytesRead);
                        }
                        InputStream inputStream = new ByteArrayInputStream(entryBytes.toByteArray());
                        parseGribFile(inputStream, tarEntryName);
                    }
                }
            }
            finally {
                // Closing the outer tar stream also closes the gzip and file streams it wraps.
                tarInputStream.close();
            }
        } else {
            log.debug("No files to read from  " + file.getAbsolutePath());
        }
    }

    private void readFromZip(File file) throws IOException {
        // Each zip entry's stream is handed straight to the GRIB parser; a failure in one entry
        // skips the remaining entries of this archive.
        ZipFile zipFile = new ZipFile(file);
        Enumeration entries = zipFile.entries();
        try {
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (entry.isDirectory()) continue;
                InputStream inputStream = zipFile.getInputStream(entry);
                parseGribFile(inputStream, entry.getName());
            }
        }
        finally {
            // Closed in finally so that the archive is released even when parseGribFile throws.
            zipFile.close();
        }
    }

    private void parseGribFile(InputStream inputStream, String filename) throws IOException {
        // On success, gribFile and both forecast times are replaced by the values of this source
        // before any parameter is read.
        boolean isValidGrib = readGribFile(inputStream, filename);
        if (!isValidGrib) {
            // returns false if the inputStream is not a gribFile
            throw new IOException("The file is not a valid  GRIB file: " + filename);
        }
        // There are valid gribRecords, get the grid parameters list
        parameters = gribFile.getTypeIds();
        // loop over the wanted parameters
        Iterator iter = wantedParametersMap.values().iterator();
        // Each wanted parameter is looked up in this file; a header that carries an ensemble id
        // switches that parameter to ensemble numbering.
        while (iter.hasNext()) {
            TimeSeriesHeader header = (TimeSeriesHeader) iter.next();
            int parId = parseInteger(header.getParameterId());
            boolean ensembleWanted = false;
            if (header.getEnsembleId() != null) {
                ensembleWanted = true;
            }
            getAndStoreParameterRecords(parId, ensembleWanted);
        }
    }


    /**
     * reads a file, checked of it is a valid grib file
     */
    private boolean readGribFile(InputStream inputStream, String filename) throws IOException {
        boolean isValidFile = false;
        try {
            // A null stream means a plain file read by its path; otherwise the stream comes from a
            // tar or zip entry.
            if (inputStream == null) {
                gribFile = new GribFile(filename);
            } else {
                gribFile = new GribFile(inputStream);
            }
        }
        catch (FileNotFoundException noFileError) {
            // Every exception from the GRIB library is rethrown as an IOException carrying its
            // text, so readFiles can log it and go on with the next file.
            throw new IOException("GRIB file not found " + noFileError);
        }
        catch (IOException ioError) {
            throw new IOException("GRIB IOException :  " + ioError);
        }
        catch (NoValidGribException noGrib) {
            throw new IOException("No valid GRIB file :  " + noGrib);
        }
        catch (NotSupportedException noSupport) {
            throw new IOException("GRIB format not supported :  " + noSupport);
        }

        GribRecord[] gribLight = gribFile.getLightRecords();
        // A file without records counts as invalid; otherwise the times of the first record are
        // taken for the whole file.
        if (gribLight.length > 0) {
            getForecastTimes(gribLight[0].getPDS());
            isValidFile = true;
        }
        return isValidFile;
    }

    /**
     * returns the parameters available in the grib file as a String
     */
    private StringBuffer getGrigFileParametersInfo() {
        // Builds a space-separated list of the type ids set by parseGribFile, used only in the
        // message about a missing geometry.
        StringBuffer info = new StringBuffer();
        for (int i = 0; i < parameters.length; i++) {
            info.append(parameters[i] + " ");
        }
        return info;
    }

    /**
     * get the grib records, and store them in the handler
     */
    private void getAndStoreParameterRecords(int parameterId, boolean ensembleWanted) throws IOException {
        // get the Geometry information
        GribRecordGDS gds = getGeometryRecord(parameterId);
        // A parameter missing from this file is skipped; getGeometryRecord has already reported
        // it.
        if (gds == null) {
            return;
        }
        // get the level code
        int levelCode = gribReaderConfiguration.getLevel(parameterId);
        // A level code from the configuration wins; without one, the first level type found in the
        // file for this parameter and grid is used.
        if (levelCode == NO_LEVEL) {
            // no config level found, use always the first level
            levelCode = getLevelCode(parameterId, gds);
        }
        // get the grid level
        GribPDSLevel level = getGridLevel(parameterId, gds, levelCode);
        // A level code that is not in this file skips the parameter after an error has been
        // reported.
        if (level == null) {
            return;
        }
        // get the grib records
        GribRecord[] records = getGribRecords(parameterId, gds, level);
        // No records for this parameter, grid and level means nothing is written.
        if (records.length < 1) {
            return;
        }

        //put the records to the content handler
        putRecordsToHandler(parameterId, gds, forecastTime, ensembleWanted, records);

    }

    /**
     * sets the TimeSeries header
     */
    private TimeSeriesHeader setTimeSeriesHeader(String parameter, String paramUnit, int ensemble) {
        DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
        timeSeriesHeader.setParameterId(parameter);
        // set the forecast time
        timeSeriesHeader.setForecastTime(externalForecastTime);
        // set the unit
        timeSeriesHeader.setUnit(paramUnit);
        // Member 0 is used for non-ensemble series and for the first member of an ensemble.
        timeSeriesHeader.setEnsembleMemberIndex(ensemble);
        contentHandler.setHeader(timeSeriesHeader);
        // The handler decides whether it wants this header; null tells callers to skip storing
        // values for it.
        if (contentHandler.isHeaderWanted()) {
            return timeSeriesHeader;
        } else {
            return null;
        }
    }

    /**
     * get the localBaseTime and localForecastTime times
     */
    private void getForecastTimes(GribRecordPDS pds) {
        // Both times are in milliseconds; the base time becomes the header forecast time, and the
        // forecast time is used when record times are ignored.
        externalForecastTime = pds.getLocalBaseTime().getTimeInMillis();
        forecastTime = pds.getLocalForecastTime().getTimeInMillis();
    }

    private Geometry getOverrulingGeometry() {
        // Null means the handler requires no particular grid, and the geometry from the file is
        // used.
        return contentHandler.getRequiredGeometry();
    }

    /**
     * compare the dimensions of 2 Geometries
     */
    private boolean gridDefinitionsCompatible(Geometry geometry, Geometry overrulingGeometry) {
        boolean compatible = true;
        // Only the column and row counts are compared, not the origin or cell size; for example a
        // file grid of 100x50 against a required 100x60 is reported and the file grid is kept.
        if (geometry.getCols() != overrulingGeometry.getCols() ||
                geometry.getRows() != overrulingGeometry.getRows()) {
            compatible = false;
            contentHandler.error("Number of cols/rows (" + geometry.getCols() + "," + geometry.getRows() + ")" +
                    " read from the file is not the same as in the overruling gridGeometry" +
                    "(" + overrulingGeometry.getCols() + "," + overrulingGeometry.getRows() + ")" +
                    " ! " +
                    " The reader wil use the grid geometrys as specified in the grib-file !");
        }
        return compatible;
    }

    /**
     * get the geometry record
     */
    private GribRecordGDS getGeometryRecord(int parameterId) {
        // get all the geometries of this pararmeter
        GribRecordGDS[] gdsArray = gribFile.getGridsForType(parameterId);
        if (gdsArray.length < 1) {
            contentHandler.debug(currentFilename + ": no grid geometry found for parameter " + parameterId + ",\n" +
                    "available parameters in this file: " + getGrigFileParametersInfo().toString());
            // no use to go further
            return null;
        } else if (gdsArray.length > 1) {
            // Several geometries for one parameter are reported, and only the first is used.
            contentHandler.debug(currentFilename + ": " + gdsArray.length + " grid geometry available for " + parameterId + ", only the first geometry wil be used !");
        }
        return gdsArray[0];
    }

    /**
     * create a Geometry object using the geomerty from the gribFile
     */
    private Geometry getGeometry(GribRecordGDS gds) {
        // Get centers of first and last grid cell
        double firstCellCenterLat = gds.getGridLat1();
        double firstCellCenterLon = gds.getGridLon1();
        double lastCellCenterLat = gds.getGridLat2();
        double lastCellCenterLon = gds.getGridLon2();

        // Longitudes above 180 are moved to the range -180..180, for example 350 becomes -10.
        if (firstCellCenterLon > 180.0) {
            firstCellCenterLon -= 360.0;
        }
        if (lastCellCenterLon > 180.0) {
            lastCellCenterLon -= 360.0;
        }


        // The first and last points are cell centers, so the span is divided by NX-1 cells;
        // longitudes 0 to 10 with NX 11 give dx = 1.0.
        double dx = Math.abs((lastCellCenterLon - firstCellCenterLon) / (gds.getGridNX() - 1));
        double dy = Math.abs((lastCellCenterLat - firstCellCenterLat) / (gds.getGridNY() - 1));
        // The upper-left center is the largest latitude and smallest longitude, whichever corner
        // the file scan starts from.
        double upperLeftCellCenterLat = Math.max(firstCellCenterLat, lastCellCenterLat);
        double upperLeftCellCenterLon = Math.min(firstCellCenterLon, lastCellCenterLon);
        GeoPoint firstCellCenter = new Wgs1984Point(upperLeftCellCenterLat, upperLeftCellCenterLon);
        // The grid is built with NY as the row count and NX as the column count.
        return RegularGridGeometry.create(GeoDatum.WGS_1984, firstCellCenter, dx, dy, gds.getGridNY(), gds.getGridNX());
    }

    /**
     * get the first level code
     */
    private int getLevelCode(int parameterId, GribRecordGDS gds) {
        // These are the level type codes for the parameter on this grid; the first one is
        // returned.
        int levelType[] = gribFile.getZunitsForTypeGrid(parameterId, gds);
        GribPDSLevel levels[];
        // With more than one level type, the first is chosen and reported together with the name
        // and units of its first level.
        if (levelType.length != 1) {
            levels = gribFile.getLevelsForTypeGridUnit(parameterId, gds, levelType[0]);
            contentHandler.error(currentFilename + ": there are more levels for the parameter " + parameterId +
                    " ! The values for the level " + levelType[0] +
                    " (" + levels[0].getName() + "," + levels[0].getUnits() + ")" +
                    " wil be taken.");
        }
        return levelType[0];
    }

    /**
     * compares the levelCode with the gribFile level
     */
    private GribPDSLevel getGridLevel(int parameterId, GribRecordGDS gds, int levelCode) {
        GribPDSLevel level = null;
        // Several levels under one code are reported, and the first is used; no level at all
        // returns null so that the caller skips the parameter.
        GribPDSLevel levels[] = gribFile.getLevelsForTypeGridUnit(parameterId, gds, levelCode);
        if (levels.length > 0) {
            if (levels.length > 1) {
                contentHandler.error(currentFilename + ": there are more levels for parameter " + parameterId + " and levelCode " + levelCode + "! " +
                        "The values for the level " + levels[0].getIndex() + "(" + levels[0].getName() + "," + levels[0].getUnits() + ")" +
                        " wil be taken.");
            }
            level = levels[0];
        } else {
            contentHandler.error(currentFilename + ": the level code " + levelCode + " for parameter " + parameterId + " not found in this file !");
        }
        return level;
    }

    /**
     * Get the grib records
     */
    private GribRecord[] getGribRecords(int parameter, GribRecordGDS gds, GribPDSLevel level) throws IOException {
        try {
            // The library looks up records by the parameter id as a string, the grid, and the
            // numeric level value.
            GribRecord[] gribRecords = gribFile.getRecord(String.valueOf(parameter), gds, level.getLevel());
            return gribRecords;

        } catch (IOException ioe) {
            throw new IOException(ioe.getMessage());
        } catch (NoValidGribException nvge) {
            throw new IOException(nvge.getMessage());
        } catch (NotSupportedException nse) {
            throw new IOException(nse.getMessage());
        }
    }

    private void putRecordsToHandler(int parameter, GribRecordGDS gds, long forecastTime, boolean ensembleWanted, GribRecord[] records) throws IOException {

        String strParameter = String.valueOf(parameter);
        // The unit of the first record is used for the whole series.
        String paramUnit = records[0].getUnit();

        // The geometry is worked out once per parameter and shared by every coverage of that
        // parameter.
        Geometry geometry = getParameterGeometry(gds);
        // times and values
        long currTime;
        boolean headerSet = false;

        // Without ensembles, one header with member 0 is set before the loop, and all records go
        // to it; an unwanted header means nothing is stored.
        if (!ensembleWanted) {
            // set the header, and all records to first position
            if (setTimeSeriesHeader(strParameter, paramUnit, 0) == null) {
                return;
            }
            headerSet = true;
        }

        // Loop over grib records
        for (int count = 0; count < records.length; count++) {
            GribRecord record = records[count];

            // get the record time
            Date date = record.getPDS().getLocalForecastTime().getTime();
            currTime = date.getTime();

            // In ensemble mode each record may start a new member header, depending on whether its
            // time has already been seen.
            if (ensembleWanted) {
                // set the header
                if (checkAndSetTimeSeriesHeader(headerSet, strParameter, paramUnit, currTime) != null) {
                    headerSet = true;
                }
            }
            // The handler stamps the next value with the time set here.
            if (gribRecordTimeIgnore) {
                contentHandler.setTime(forecastTime);
            } else {
                contentHandler.setTime(currTime);
            }


            // The packed bytes are stored directly only for "NW" grids; "SW" grids need unpacked
            // floats because their rows must be flipped.
            byte[] compressedBytes = record.getCompressedBytes();
            //todo: why not also SW gridStartPoint is using direct compressed byte copy (so that we flip only compressed bytes)
            if (compressedBytes == null || !gridStartPoint.equalsIgnoreCase("NW")) {
                // Can't do direct copy of compressed bytes, fall back
                float[] values = record.getValues();
                record.dispose();
                if (gridStartPoint.equalsIgnoreCase("SW")) {
                    // Reversing the rows puts the northern row first, matching the upper-left
                    // origin built in getGeometry.
                    GridUtils.flipRows(values, geometry.getCols(), geometry.getRows());
                }
                Coverage gridCoverage = new Coverage(geometry);
                gridCoverage.putValues(values, record.getScale());
                contentHandler.putValue(gridCoverage);
            } else {
                // byte array cannot be flipped due to bit packet structure
                Coverage gridCoverage = new Coverage(geometry);
                // The compressed path passes the packing reference and scale along with the bytes,
                // so the coverage can unpack the values later.
                float ref = record.getRef();
                float scale = record.getScale();
                int missingsStatus = Float.isNaN(record.getMinValue()) ? 3 : 0;
                gridCoverage.putCompressedValues(compressedBytes, record.getCompressedNumberType(), ref, scale, (int)record.getCompressedNumberType().getDefaultMissingValue(),
                        record.getMinValue(), record.getMaxValue(), missingsStatus);
                contentHandler.putValue(gridCoverage);
                // Disposed only after the coverage has been handed to the handler.
                record.dispose();
            }
        }
    }

    private TimeSeriesHeader checkAndSetTimeSeriesHeader(boolean headerAlreadySet, String param, String unit, long currTime) {

        // The key combines parameter, record time and file base time, so equal record times in
        // different base runs are counted apart.
        ParameterTime parTime = new ParameterTime(param, currTime, externalForecastTime);
        Object objEnsemble = parameterTimeMap.get(parTime);
        TimeSeriesHeader header;
        int ensemble = 0;
        // set the header
        header = null;
        // Worked trace for parameter "11": the first record at t1 is not in the map, so member 0
        // is set and 0 is stored; a second record at t1 finds 0, gets member 1, and 1 is stored; a
        // first record at t2 finds nothing, no header is set because one already exists, and 0 is
        // stored.
        if (objEnsemble != null) {
            ensemble = ((Integer) objEnsemble).intValue();
            ensemble++;
            header = setTimeSeriesHeader(param, unit, ensemble);
        } else {
            if (!headerAlreadySet) {
                header = setTimeSeriesHeader(param, unit, ensemble);
            }
        }
        // The stored index is overwritten on each call, so the next repeat of the same key gets
        // one more.
        parameterTimeMap.put(parTime, new Integer(ensemble));

        return header;
    }

    private Geometry getParameterGeometry(GribRecordGDS gds) {
        Geometry geometry = getGeometry(gds);
        // If required gridGeometry is supplied, check whether it's compatible with gridGeometry in file
        Geometry overrulingGeometry = getOverrulingGeometry();
        if (overrulingGeometry != null) {
            // The required geometry replaces the file geometry only when the row and column counts
            // match.
            if (gridDefinitionsCompatible(geometry, overrulingGeometry)) {
                // set the overruling geometry
                geometry = overrulingGeometry;
            }
        }
        return geometry;
    }

    /**
     * Convert string to integer, returns NO_VALID_PARAMETER_ID if it is not a number
     *
     */
    private int parseInteger(String str) {
        int intnumber;
        try {
            // Any text that Integer.parseInt rejects, including null, gives NO_VALID_PARAMETER_ID.
            intnumber = Integer.parseInt(str);
        }
        catch (NumberFormatException e) {
            intnumber = NO_VALID_PARAMETER_ID;
        }
        return intnumber;
    }

    /**
     * Holds the configured level code for each parameter id, read from an XML file through Castor;
     * it reports errors through contentHandler, so it can only be built once parse has set the
     * handler.
     */
    private class GribReaderConfiguration {
        private boolean configFileValid = true;
        private String configFilename;
        private Map recordDefinitionMap = new HashMap();

        public GribReaderConfiguration(String configFilename) {
            this.configFilename = configFilename;
            // Without a file name there are no level overrides, and the configuration stays valid.
            if (configFilename != null) {
                File file = new File(configFilename);
                if (!file.exists()) {
                    contentHandler.error(configFilename + " not found !");
                    configFileValid = false;
                } else {
                    recordDefinitionMap = unmarshalConfiguration(file);
                }
            }
        }

        public String getConfigFilename() {
            return configFilename;
        }

        public boolean isConfigFileValid() {
            return configFileValid;
        }

        public int getLevel(int parameterId) {
            // Keys are Integer parameter ids; an id without an entry gives NO_LEVEL, so the caller
            // falls back to the file's first level.
            Integer levelId = (Integer) recordDefinitionMap.get(new Integer(parameterId));
            if (levelId != null) {
                return levelId.intValue();
            } else {
                return NO_LEVEL;
            }
        }

        /**
         * Any exception during reading or mapping marks the configuration invalid, reports it, and
         * returns an empty map.
         */
        private Map unmarshalConfiguration(File configurationFile) {
            Map recordMap = new HashMap();
            Reader reader = null;
            try {
                Unmarshaller unmarshaller = new Unmarshaller(GribTimeSeriesReaderComplexType.class);
                reader = new BufferedReader(new FileReader(configurationFile));
                InputSource source = new InputSource(reader);
                source.setSystemId(configurationFile.toString());
                GribTimeSeriesReaderComplexType gribTimeSeriesReaderComplexType = (GribTimeSeriesReaderComplexType) unmarshaller.unmarshal(source);
                recordMap = createRecordMap(gribTimeSeriesReaderComplexType.getRecordDefinition());

            }
            catch (Exception e) {
                configFileValid = false;
                contentHandler.error(configFilename + ": this grib reader configuration is invalid:\n" + e.getMessage(), e);
            }
            finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // nothing more to do
                    }
                }
            }
            return recordMap;
        }

        private Map createRecordMap(RecordDefinition[] recordDefinition) {
            Map recordMap = new HashMap();
            if (recordDefinition == null) return recordMap;
            int n = recordDefinition.length;
            for (int i = 0; i < n; ++i) {
                // Ids are trimmed before parsing, so surrounding white space in the XML is
                // allowed.
                String strParId = recordDefinition[i].getParameterId().trim();
                String strLevelId = recordDefinition[i].getLevelId().trim();
                Integer parId = getIntegerValue(strParId);
                if (parId == null) {
                    configFileValid = false;
                    contentHandler.error(configFilename + ": parameter Id is not a number - " + strParId +
                            ". You should specify parameter Id's as they are used in grib file itself !");
                    // The first bad entry stops the loop; entries read before it stay in the map,
                    // but the invalid flag makes parse throw.
                    break;
                }
                Integer levelId = getIntegerValue(strLevelId);
                if (levelId == null) {
                    configFileValid = false;
                    contentHandler.error(configFilename + ": level Id is not a number - " + strLevelId +
                            ". You should specify level Id's as they are used in grib file itself !");
                    break;
                }
                // Each parameter id may map to only one level code; a duplicate marks the whole
                // configuration invalid.
                if (recordMap.get(parId) != null) {
                    configFileValid = false;
                    contentHandler.error(configFilename + ": parameterId " + strParId +
                            " is specified more than once !");
                    break;
                }
                recordMap.put(parId, levelId);
            }
            return recordMap;
        }

        private Integer getIntegerValue(String valueText) {
            Integer intValue = null;
            int value;
            // Null, empty or non-numeric text gives null, which the caller treats as an invalid
            // configuration entry.
            if (valueText != null && valueText.length() > 0) {
                try {
                    value = Integer.parseInt(valueText);
                    intValue = new Integer(value);
                }
                catch (NumberFormatException e) {
                    // not a number, null is returned
                }
            }
            return intValue;
        }
    }

    /**
     * Help method for debugging
     */
    private void debugMsg(String msg) {
        // Writes to standard output, not to the log.
        System.out.println(msg);
    }

    /**
     * Key type of parameterTimeMap; two keys are equal when parameter, record time and base time
     * all match.
     */
    private class ParameterTime {
        String par;
        long tim;
        private long externalForecastTime;

        ParameterTime(String param, long time, long externalForecastTime) {
            par = param;
            tim = time;
            this.externalForecastTime = externalForecastTime;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final ParameterTime that = (ParameterTime) o;

            if (externalForecastTime != that.externalForecastTime) return false;
            if (tim != that.tim) return false;
            if (par != null ? !par.equals(that.par) : that.par != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result;
            result = (par != null ? par.hashCode() : 0);
            // Each long is folded into an int by combining its high and low 32 bits, then mixed in
            // with the factor 31.
            result = 31 * result + (int) (tim ^ (tim >>> 32));
            result = 31 * result + (int) (externalForecastTime ^ (externalForecastTime >>> 32));
            return result;
        }
    }
}

package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sourceforge.jgrib.GribFile;
import net.sourceforge.jgrib.GribGDSLatLon;
import net.sourceforge.jgrib.GribPDSLevel;
import net.sourceforge.jgrib.GribRecord;
import net.sourceforge.jgrib.GribRecordGDS;
import net.sourceforge.jgrib.GribRecordPDS;

import nl.ixvodex.fews.castor.GribTimeSeriesReaderComplexType;
import nl.ixvodex.fews.castor.RecordDefinition;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.NonGeoReferencedGridGeometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

/**
 * <pre>
 * This class parses a Grib file and extracts the model data to a TimeSeries. It
 * iterates over all parameters in the file and creates a TimeSeries for each parameter and
 * ensemble member, and passes this to the contentHandler.
 *
 * This class can parse GRIBBASIC files and GRIB files, to specify which reader
 * to use the parameter readerType must be used.
 *
 * Note: The configuration file is optional. It can be used to specify the level for each
 *       parameter. It contains RecordDefinition elements with a ParameterId and a LevelId,
 *       both integers as they are used in the grib file itself.
 *
 * Note 2: If gribRecordTimeIgnore is true, the times of the grib records are ignored and the
 *         forecast time of the first record in the file is used instead.
 * </pre>
 */
public class Grib1TimeSeriesParser implements BinaryParser<TimeSeriesContentHandler> {
    private static final Logger log = LogManager.getLogger();

    public static final int GRIBBASIC = 0;
    public static final int GRIB = 1;
    /**
     * Sentinel for "no configured level". A configured level equal to Integer.MIN_VALUE cannot be
     * told apart from an unconfigured one.
     */
    public static final int NO_LEVEL = Integer.MIN_VALUE;

    private int readerType = GRIBBASIC;
    private boolean isValidGrib = false;

    private String filename = null;
    private InputStream inputStream = null;
    private String virtualFileName = "inputStream";
    private String configFilename = null;
    private String gridStartPoint = "NW";
    private GribFile gribFile = null;
    private String[] parameters = null;

    private boolean gribRecordTimeIgnore = false;
    /**
     * Both times are in milliseconds and come from the first record of the file. They are the same
     * for every parameter and member.
     */
    private long externalForecastTime = 0;
    private long forecastTime = 0;

    private GribReaderConfiguration gribReaderConfiguration;
    private TimeSeriesContentHandler contentHandler;

    /**
     * Creates a parser for grib files.
     *
     * @param readerType    GRIBBASIC or GRIB.
     * @param configFilename   a filename, or null.
     * @param gridStartPoint   NW or SW
     */
    public Grib1TimeSeriesParser(final int readerType, final String configFilename,
                                    final String gridStartPoint) {
        if (readerType != GRIBBASIC && readerType != GRIB)
            throw new IllegalArgumentException("readerType must be GRIBBASIC or GRIB");

        if (gridStartPoint == null)
            throw new IllegalArgumentException("gridStartPoint == null");

        if (!gridStartPoint.equalsIgnoreCase("NW") && !gridStartPoint.equalsIgnoreCase("SW"))
            throw new IllegalArgumentException("gridStartPoint must be NW or SW. Only flipping from SW supported !");

        this.readerType = readerType;
        this.configFilename = configFilename;
        this.gridStartPoint = gridStartPoint;
    }

    /**
     * Parse the InputStream
     *
     * @param inputStream      An BufferedInputStream to a grib file.
     * @param virtualFileName  A virtual filename, only used for messages.
     * @param contentHandler   The TimeSeriesContenHandler to parse to.
     * @throws Exception When the parsing fails.
     */
    @Override
    public void parse(final BufferedInputStream inputStream, final String virtualFileName,
                      final TimeSeriesContentHandler contentHandler) throws Exception {

        this.inputStream = inputStream;
        this.virtualFileName = virtualFileName;
        parse(contentHandler);
    }

    /**
     * Parse the stream to the contentHandler
     *
     * @param contentHandler   The TimeSeriesContentHandler to parse to.
     * @throws Exception When the parsing fails.
     */
    private void parse(final TimeSeriesContentHandler contentHandler) throws Exception {

        this.contentHandler = contentHandler;
        parseGribFile();
    }


    /**
     * Parses the datafile that was passed to the GribFileReader for <b>all</b> parameters
     * in the file. The grid geometry is based on the first geometry found for the parameter.
     * @throws Exception When the parsing fails or it goes wrong.
     */
    public void parseGribFile() throws Exception {

        // The configuration is rebuilt on every parse. A null filename gives an empty map and
        // counts as valid, so every level then comes from the file.
        gribReaderConfiguration = new GribReaderConfiguration(configFilename);
        if (!gribReaderConfiguration.isConfigFileValid()) {
            isValidGrib = false;
            throw new IOException("Grib configuration file if not valid !");
        }

        // readGribFile also stores the base and forecast times of the first record. The headers
        // and time handling in getParameterRecords depend on them, so this call must come before
        // the parameter loop.
        isValidGrib = readGribFile();
        if (!isValidGrib) {
            throw new IOException(virtualFileName + ": is not a valid GRIB file.");
        }

        // get all the parameters from the file
        parameters = gribFile.getTypeIds();
        int startNr = 0;
        int endNr = 0;

        // Ensembles are only expanded for the GRIB reader. Otherwise startNr and endNr both stay
        // 0, so each parameter is read once with forecast number 0.
        if (readerType == Grib1TimeSeriesParser.GRIB && gribFile.getIsEnsemble()) {

            startNr = gribFile.getMinimumEnsembleNumber();
            endNr = gribFile.getNumberOfEnsembles();

            // Without a control forecast, member 0 is skipped. Example: a minimum of 0 with 10
            // ensembles gives members 1 to 10.
            if (!gribFile.getIsControlForecast())
                startNr = Math.max(1, startNr);
        }

        // parse all parameters for forecast numbers
        for (int i = 0; i < parameters.length; i++) {
            // The upper bound is inclusive, so endNr itself is also read.
            for (int forecastNr = startNr; forecastNr <= endNr; forecastNr++) {
                getParameterRecords(parameters[i], forecastNr);
            }
        }
    }


    // ------------------------------------
    // ----------  PRIVATE METHODS --------
    // ------------------------------------

    /**
     * Opens the grib file and reads the forecast times from the first record.
     *
     * @return true when the file contains at least one record.
     * @throws Exception
     */
    private boolean readGribFile() throws Exception {
        boolean isValid = false;

        // A set filename takes precedence over the stream passed to parse.
        if (filename != null) {
            gribFile = new GribFile(filename);
        } else {
            gribFile = new GribFile(inputStream);
        }

        GribRecord[] records = gribFile.getLightRecords();
        // A file with no records is reported as invalid, and parseGribFile then throws.
        if (records.length > 0) {
            GribRecordPDS pds = records[0].getPDS();
            getForecastTimes(pds);
            isValid = true;
        }

        return isValid;
    }

    /**
     * @return all parameters of the file, separated by spaces.
     */
    private StringBuffer getGrigFileParametersInfo() {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < parameters.length; i++) {
            s.append(parameters[i] + " ");
        }
        return s;
    }

    /**
     * Parses all the records for a certain parameter and forecast number.
     *
     * @param parameter The parameter name.
     * @param forecastNr The CurrentForecastNumber.
     * @throws Exception
     */
    private void getParameterRecords(final String parameter, final int forecastNr) throws Exception {

        int pi = 0;

        // A non-numeric parameter is logged and skipped; the other parameters are still parsed.
        try {
            pi = parseInteger(parameter);
        } catch (IOException e) {
            log.error("Parameter '{}' is not valid, it has not a numeric value ! {}", parameter, e);
            return;
        }

        //  ==================== Grid and level definition ==================
        //  The gds is record specific for a parameter, not for a file !
        //  In the same file there can be records with different gds definitions

        GribRecordGDS gds = getGeometryRecord(pi);
        if (gds == null) {
            return;
        }

        // A level from the configuration overrides the one found in the file.
        int levelCode = gribReaderConfiguration.getLevel(pi);
        if (levelCode == NO_LEVEL) {
            // not specified, try to get a levelCode from the gridfile
            levelCode = getLevelCode(pi, gds);
        }

        GribPDSLevel level = getGridLevel(pi, gds, levelCode);
        if (level == null) {
            return;
        }

        //  get Forecast times = Dates
        Date[] dates = getDates(pi, gds, level, forecastNr);

        // The unit is taken from the record of the first date only and is used for the whole
        // series.
        GribRecord rc = getGribRecord(pi, gds, level, dates[0], forecastNr); //first one
        String unit = rc.getUnit();

        // a new TimeSeriesHeader must be set every time the contentHandler is used.
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setParameterId(parameter);
        // The header carries the base time of the first record, not a time per parameter.
        header.setForecastTime(externalForecastTime);

        if (unit != null && unit.length() > 0) {
            header.setUnit(unit);
        }

        header.setEnsembleMemberIndex(forecastNr);
        contentHandler.setNewTimeSeriesHeader(header);

        // When the whole series is rejected, no record values are read for it.
        if (contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) {
            return;
        }
        // The forecast time of the first record is passed along; it is only used when record times
        // are ignored.
        parseRecords(pi, forecastTime, gds, level, dates, forecastNr);
    }


    /**
     * Get the base time and the forecast time from the record.
     *
     * @param pds
     */
    private void getForecastTimes(final GribRecordPDS pds) {

        externalForecastTime = pds.getLocalBaseTime().getTimeInMillis();
        forecastTime = pds.getLocalForecastTime().getTimeInMillis();
    }


    /**
     * Gets the GridGeometryRecord for the parameter. Returns null if nothing is found.
     *
     * @param {int}
     *        parameterId
     * @return {GribRecordGDS}
     *         gds
     */
    private GribRecordGDS getGeometryRecord(final int parameterId) {
        // When a parameter has several geometries, only the first one is returned and its records
        // are read.
        GribRecordGDS[] gdsArray = gribFile.getGridsForType(parameterId);
        if (gdsArray.length < 1) {
            if (log.isDebugEnabled()) {
                log.debug(virtualFileName + ": no grid geometry found for parameter " + parameterId +
                        ",\navailable parameters in this file: " + getGrigFileParametersInfo());
            }
            return null;
        }

        if (gdsArray.length > 1) {
            if (log.isDebugEnabled()) {
                log.debug(virtualFileName + ": " + gdsArray.length + " grid geometry available for " +
                        parameterId + ", only the first geometry will be used !");
            }
        }
        return gdsArray[0];
    }

    /**
     * Get the grid geometry. A regular geometry for lat/lon grids, otherwise a
     * non geo referenced geometry.
     *
     * @param gds
     * @return {Geometry}
     */
    private static Geometry getGeometry(final GribRecordGDS gds) {

        if (!(gds instanceof GribGDSLatLon)) {
            // Grids that are not lat/lon get dimensions only, with NY rows and NX columns.
            return NonGeoReferencedGridGeometry.create(gds.getGridNY(), gds.getGridNX());
        }

        final double lat1 = gds.getGridLat1();
        final double lon1 = gds.getGridLon1();
        double lat2 = gds.getGridLat2();
        double lon2 = gds.getGridLon2();

        // Positive lon2 can't be smaller than lon1
        // negative lon2 can't be bigger than lon1
        if (gds.getGridDX() > 0 && lon2 < lon1) {
            // A positive DX means longitudes grow eastward, so an end longitude below the start
            // one crosses the 180 meridian. Example: lon1 = 350 and lon2 = 10 gives lon2 = 370, so
            // the span is 20 degrees instead of 340.
            lon2 = lon2 + 360;
        }
        if (gds.getGridDX() < 0 && lon2 > lon1) {
            // This mirrors the case above for a negative DX. Example: lon1 = -170 and lon2 = 170
            // gives lon2 = -190, a span of 20 degrees.
            lon2 = lon2 - 360;
        }

        // difference in grid points
        final double xDiff = Math.abs(lon2 - lon1);
        final double yDiff = Math.abs(lat2 - lat1);
        // calculate gridsize
        final double gridSizeX = xDiff / (double) (gds.getGridNX() - 1);
        final double gridSizeY = yDiff / (double) (gds.getGridNY() - 1);
        // The corner is chosen from the signs of DY and DX only, not from gridStartPoint. Row
        // order for SW files is handled separately in parseRecords.
        final double startLat = (gds.getGridDY() > 0) ? lat2 : lat1;
        final double startLon = (gds.getGridDX() > 0) ? lon1 : lon2;

        // startpoint is expected to lie within range -180 <= x <= 180
        double mystartlon = startLon;
        // Only one 360 shift is applied. Example: a start longitude of 190 becomes -170.
        if(startLon > 180)
            mystartlon -= 360;
        if(startLon < -180)
            mystartlon += 360;

        final Geometry geometry =
                RegularGridGeometry.create(
                        GeoDatum.WGS_1984, new Wgs1984Point(startLat, mystartlon), gridSizeX, gridSizeY, gds.getGridNY(), gds.getGridNX());

        return geometry;
    }

    /**
     * Get the levelCode from the file.
     *
     * @param pi
     * @param gds
     *
     * @return {int}
     *         levelCode
     */
    private int getLevelCode(final int pi, final GribRecordGDS gds) {
        // Only the first z unit is used, and a warning is logged when there are more.
        int[] units = gribFile.getZunitsForTypeGrid(pi, gds);

        if (units.length != 1) {
            GribPDSLevel[] levels = gribFile.getLevelsForTypeGridUnit(pi, gds, units[0]);

            log.warn(virtualFileName + "  there are more levels for the parameter " +
                      pi + " ! The values for the level " +
                        units[0] + " (" + levels[0].getName() + "," + levels[0].getUnits() + ") " + "will be taken.");
        }

        return units[0];
    }

    /**
     * Get the level for the parameter.
     *
     * @param pi
     * @param gds
     * @param level
     *
     * @return {GribPDSLevel}
     */
    private GribPDSLevel getGridLevel(final int pi, final GribRecordGDS gds, final int level) {
        final GribPDSLevel[] levels = gribFile.getLevelsForTypeGridUnit(pi, gds, level);
        GribPDSLevel levelVal = null;

        // An empty result yields null, and getParameterRecords then skips the parameter.
        if (levels.length > 0) {
            if (levels.length > 1) {
                log.warn(virtualFileName + "  there are more levels for parameter " + pi + " and levelCode " + level +
                        "! The values for the level " + levels[0].getIndex() + "(" + levels[0].getName() + "," +
                        levels[0].getUnits() + ") " + "will be taken.");
            }
            levelVal = levels[0];
        } else {
            log.error(virtualFileName + ": the level code " + level + " for parameter " +
                        pi + " not found in this file !");
        }

        return levelVal;
    }

    /**
     * Get the Dates for the the parameter for the level.
     *
     * @param pi
     * @param gds
     * @param level
     * @param forecastNumber
     *
     * @return {Date[]}
     * @throws Exception
     */
    private Date[] getDates(final int pi, final GribRecordGDS gds, final GribPDSLevel level,
                            final int forecastNumber) throws Exception {
        // determine all dates of the parameter
        Date[] dates =
                (readerType == Grib1TimeSeriesParser.GRIBBASIC)
                        ? gribFile.getDatesForTypeGridLevel(String.valueOf(pi), gds, level)
                        : gribFile.getDatesForTypeGridLevel(pi, gds, level, forecastNumber);

        // The exception propagates through parseGribFile and stops the loop, so the remaining
        // parameters and members are not read.
        if (dates == null || (dates.length < 1)) {
            throw new Exception("no dates for the parameter ! " + pi + "and forecast nr " + forecastNumber);
        }

        return dates;
    }

    /**
     * Get the record from the file.
     *
     * @param pi
     * @param gds
     * @param level
     * @param date
     * @param forecastNumber
     *
     * @return {GribRecord}
     */
    private GribRecord getGribRecord(final int pi, final GribRecordGDS gds, final GribPDSLevel level,
                                     final Date date, final int forecastNumber) throws Exception {
        GribRecord rc =  (readerType == Grib1TimeSeriesParser.GRIBBASIC)
                ? gribFile.getRecord(String.valueOf(pi), gds, level.getLevel(), date)
                : gribFile.getRecord(pi, gds, level.getLevel(), date, forecastNumber);
        return rc;
    }

    /**
     * Reads the grib records for all dates of the parameter and passes the values
     * with the grid geometry to the contentHandler.
     *
     * @param parameterId
     * @param forecastTime
     * @param gds
     * @param level
     * @param dates
     * @param currentForecastNumber
     *
     * @throws Exception
     */
    private void parseRecords(final int parameterId, final long forecastTime, final GribRecordGDS gds,
                              final GribPDSLevel level, final Date[] dates, final int currentForecastNumber)
            throws Exception {

        final Geometry geometry = getGeometry(gds);
        if (geometry == null) {
            return;
        }

        // The label is the target of the continue used for rejected times.
        forachDate : for (int iDate = 0; iDate < dates.length; iDate++) {
            final Date date = dates[iDate];

            GribRecord rc;

            // When record times are ignored, every date gets the same time, and the per-time
            // rejection check is not consulted.
            if (gribRecordTimeIgnore) {
                // GribRecordTimes are ignored
                contentHandler.setTime(forecastTime);
            } else { // do not ignore
                contentHandler.setTime(date.getTime());
                if (contentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected()) {
                    continue forachDate;
                }
            }

            //get the GribRecord
            rc = getGribRecord(parameterId, gds, level, date, currentForecastNumber);
            assert rc.getGDS().equals(gds);

            // The values are taken before dispose is called on the record.
            final float[] values = rc.getValues();
            rc.dispose();

            // For gribs with SW startpoint, we need to flip.
            if (gridStartPoint.equalsIgnoreCase("SW")) {
                // The values are reversed in place. The geometry object itself is shared by all
                // dates and is not modified.
                GridUtils.reverseOrderRows(values, geometry);
            }

            contentHandler.setGeometry(geometry);
            contentHandler.setValueResolution(rc.getScale()); // do this before the setCoverageValues !
            contentHandler.setCoverageValues(values);
            contentHandler.applyCurrentFields();
        }
    }

    /**
     * @param s
     * @return the parsed integer
     * @throws IOException when s is not a number
     */
    private int parseInteger(String s) throws IOException {
        int i;

        try {
            i = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            // Wrapping lets getParameterRecords handle a bad id with a single IOException catch.
            throw new IOException(e.getMessage(), e);
        }

        return i;
    }

    // -------------------------------------------------------------------------------------
    // Inner class to create a grib reader configuration.
    // -------------------------------------------------------------------------------------

    /**
     * Grib reader configuration with the level to use for each parameter.
     */
    private class GribReaderConfiguration {

        private boolean configFileValid = true;
        private String configFilename;
        private Map<Integer, Integer> recordDefinitionMap = new HashMap<>();

        /**
         * Constructor for the grib reader configuration.
         * The parameterId and levelId should be specified as they are used in the grib file itself.
         *
         * @param {String}
         *        filename
         */
        public GribReaderConfiguration(final String filename) {

            this.configFilename = filename;
            if (filename != null) {
                File configFile = new File(filename);
                if (!configFile.exists()) {
                    log.error(filename + " not found !");
                    configFileValid = false;
                } else {
                    recordDefinitionMap = unmarshalConfiguration(configFile);
                }
            }
        }

        /**
         * Get the filename of this configuration file.
         *
         * @return {String}
         */
        public String getConfigFilename() {
            return configFilename;
        }

        /**
         * Is the configurationFile valid for this gribReader.
         *
         * @return {boolean}
         */
        public boolean isConfigFileValid() {
            return configFileValid;
        }

        /**
         * Get the level specified for this parameter. If not specified the value
         * Grib1TimeSeriesParser.NO_LEVEL is returned.
         *
         * @param {int}
         *        parameterId
         * @return {int}
         *         level
         */
        public int getLevel(final int parameterId) {
            final Integer id = recordDefinitionMap.get(parameterId);
            if (id != null) {
                return id;
            }
            return NO_LEVEL;
        }

        /**
         * Unmarshal the configuration file.
         *
         * @param {File}
         *        configFile
         * @return {Map}
         *         HashMap with all the parameters and the level config for the parameter.
         */
        private Map<Integer, Integer> unmarshalConfiguration(final File configFile) {
            Map<Integer, Integer> map = new HashMap<>();
            // try-with-resources closes the reader, including when unmarshalling throws.
            try (Reader reader = new BufferedReader(new FileReader(configFile))) {
                // Parse gribReaderConfig file
                Unmarshaller unmarshaller = new Unmarshaller(GribTimeSeriesReaderComplexType.class);
                InputSource inputSource = new InputSource(reader);
                inputSource.setSystemId(configFile.toString());

                GribTimeSeriesReaderComplexType records =
                            (GribTimeSeriesReaderComplexType) unmarshaller.unmarshal(inputSource);
                // On any failure the map returned stays empty, and configFileValid is false.
                map = createRecordMap(records.getRecordDefinition());
            } catch (Exception e) {
                configFileValid = false;
                log.error("{}: this grib reader configuration is invalid:\n{}", configFilename, e);
            }
            return map;
        }

        /**
         * Create a HashMap of all the parameters. First parameter is the id, second is the level.
         * There are no duplicate parameterId's.
         *
         * @param recordDefinitions
         * @return {Map}
         *         Map with all the parameter definitions.
         */
        private Map<Integer, Integer> createRecordMap(RecordDefinition[] recordDefinitions) {
            // create HashMap with all records.
            Map<Integer, Integer> map = new HashMap<>();
            if (recordDefinitions == null) {
                return map;
            }

            Integer parId;
            Integer levelId;
            String externalParId;
            String externalLevelId;

            // The loop stops at the first bad entry. Entries already added stay in the map, but
            // configFileValid is false, so parseGribFile throws before any data is read.
            for (int i = 0, n = recordDefinitions.length; i < n; i++) {
                externalParId = recordDefinitions[i].getParameterId().trim();
                externalLevelId = recordDefinitions[i].getLevelId().trim();

                parId = getIntegerValue(externalParId);
                if (parId == null) {
                    configFileValid = false;
                    log.error(configFilename + ": parameter Id is not a number - " + externalParId +
                            ". You should specify parameter Id's as they are used in grib file itself !");
                    break;
                }

                levelId = getIntegerValue(externalLevelId);
                if (levelId == null) {
                    configFileValid = false;
                    log.error(configFilename + ": level Id is not a number - " + externalLevelId +
                            ". You should specify level Id's as they are used in grib file itself !");
                    break;
                }

                // A repeated parameterId is rejected rather than overwritten, so each parameter
                // maps to exactly one level.
                if (map.get(parId) != null) {
                    configFileValid = false;
                    log.error(configFilename + ": parameterId " + externalParId + " is specified more than once !");
                    break;
                }
                map.put(parId, levelId);
            }
            return map;
        }

        /**
         * Gets the integer value from the string or null when not found.
         *
         * @param {String}
         *        externalId
         * @return {Integer}
         *         id.
         */
        private Integer getIntegerValue(final String externalId) {
            Integer id = null;
            try {
                // A null or empty id yields null, which createRecordMap treats as invalid.
                if (externalId != null && (externalId.length() > 0)) {
                    int iId = Integer.parseInt(externalId);
                    id = new Integer(iId);
                }
            } catch (NumberFormatException e) {
            }
            return id;
        }
    }
}

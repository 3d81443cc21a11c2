/*
 * Reads GRIB files and writes one coverage per record into a time series content handler. parse
 * loads the optional reader configuration, which maps a parameter id to a level code, and keeps
 * only the headers from setTimeSeriesHeaders whose parameter ids are numeric. For each wanted
 * parameter it then picks the first grid geometry, a level (the configured one, otherwise the
 * first found), and the matching records, and sends each record's time, geometry, value resolution
 * and values to the handler. setTimeSeriesHeaders has to be called before parse, because
 * setParametersToRead iterates the stored headers. The wanted parameters, the accepted headers
 * (headerList) and the ensemble counters (parameterTimeMap) are instance state that is not cleared
 * between parse calls.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sourceforge.jgrib.GribFile;
import net.sourceforge.jgrib.GribGDSLatLon;
import net.sourceforge.jgrib.GribPDSLevel;
import net.sourceforge.jgrib.GribRecord;
import net.sourceforge.jgrib.GribRecordGDS;
import net.sourceforge.jgrib.NoValidGribException;
import net.sourceforge.jgrib.NotSupportedException;

import nl.ixvodex.fews.castor.GribTimeSeriesReaderComplexType;
import nl.ixvodex.fews.castor.RecordDefinition;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.NonGeoReferencedGridGeometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

/**
 * Grib file parser. The level that is read for each parameter can be set in a grib reader configuration file;
 * for parameters without a configured level the first level found in the grib file is used.
 */

public class GribIntermediateTimeSeriesParser implements FileParser<TimeSeriesContentHandler>,
        TimeSeriesHeadersConsumer {
    private static final Logger log = LogManager.getLogger();

    /**
     * Marker returned by GribReaderConfiguration.getLevel when the configuration has no level for
     * a parameter, meaning the level must be taken from the grib file itself.
     */
    public static final int NO_LEVEL = Integer.MIN_VALUE;
    /**
     * Returned by parseInteger for ids that are not integers; a header whose id is literally "-1"
     * gets the same value and is therefore skipped too.
     */
    private static final int NO_VALID_PARAMETER_ID = -1;

    private String configFilename = null;
    /**
     * Grid corner in which the rows of the grib grids start. With "SW" the rows are flipped before the grid is
     * passed to the content handler. By default the first row is supposed to be NW.
     */
    private String gridStartPoint = "NW";
    private GribFile gribFile = null;
    /**
     * Type ids present in the current grib file, filled in parseGribFile and used only to list the
     * available parameters in a debug message.
     */
    private String[] parameters = null;

    private GribReaderConfiguration gribReaderConfiguration;
    private TimeSeriesContentHandler contentHandler;
    /**
     * Parameter id text mapped to the first header with that id; later headers with the same id
     * are ignored, so that first header alone decides whether the parameter is read as an
     * ensemble.
     */
    private HashMap wantedParametersMap = new HashMap();
    /**
     * ParameterTime key mapped to the last ensemble member index assigned for that parameter,
     * valid time and base time; see checkAndSetTimeSeriesHeader.
     */
    private HashMap parameterTimeMap = new HashMap();
    /**
     * Headers the content handler did not reject, consulted to decide whether ensemble member 0 of
     * a series has already been announced.
     */
    private UniqueList<DefaultTimeSeriesHeader> headerList = DefaultTimeSeriesHeader.clasz.clasz().newUniqueList();
    private String currentFilename = "";
    private TimeSeriesHeader[] headers;


    /**
     * @param configFilename  path to the  grib reader configuration file
     * @param gridStartPoint grid corner from which grib grids start. Currently only "NW" or "SW" supported !
     */
    public GribIntermediateTimeSeriesParser(String configFilename, String gridStartPoint) {
        if(gridStartPoint == null)
            throw new IllegalArgumentException("gridStartPoint == null");

        // Only NW and SW are accepted, in any letter case; putRecordsToHandler flips the rows only
        // for SW.
        if(!gridStartPoint.equalsIgnoreCase("NW") && !gridStartPoint.equalsIgnoreCase("SW"))
            throw new IllegalArgumentException("gridStartPoint must be NW or SW. Only flipping from SW supported !");

        this.configFilename = configFilename;
        this.gridStartPoint = gridStartPoint;
    }

    /**
     * Sets the headers of the parameters that should be read.
     */
    @Override
    public void setTimeSeriesHeaders(TimeSeriesHeader[] headers) {
        this.headers = ObjectUtils.unsafe(headers);
    }

    @Override
    public void parse(final File file, final TimeSeriesContentHandler contentHandler) throws Exception {
        // Kept in a field because the helper methods below send headers and values to the handler
        // instead of receiving it as a parameter.
        this.contentHandler = contentHandler;
        // read and parse configuration file
        gribReaderConfiguration = new GribReaderConfiguration(configFilename);
        // A null config filename leaves the configuration valid and empty, so every parameter
        // falls back to the first level found in the file. A missing or malformed config file
        // aborts the parse with this exception.
        if(!gribReaderConfiguration.isConfigFileValid()) {
            throw new IOException("Grib configuration file if not valid: " + configFilename);
        }
        // Has to run after the configuration check and before parseGribFile, which iterates the
        // map this call fills.
        setParametersToRead();
        // start parsing
        parseGribFile(null, file.getAbsolutePath());
    }

    /**
     * Copies the headers into wantedParametersMap, keyed by parameter id text. Ids that are not
     * integers, such as "rain" or "12a", are logged and skipped. When two headers share an id such
     * as "61", the first one stays.
     */
    private void setParametersToRead() {
        for(int i = 0; i < headers.length; i++) {
            String parameterId = headers[i].getParameterId();
            if(parseInteger(parameterId) == NO_VALID_PARAMETER_ID) {
                log.error("Parameter '" + parameterId + "' is not valid, it has not a numeric value !");
                continue;
            }
            if(wantedParametersMap.get(parameterId) == null) {
                wantedParametersMap.put(parameterId, headers[i]);
            }
        }
    }

    /**
     * The stream argument is null when called from parse, so the file is opened by its path. The
     * method returns quietly when the file cannot be opened. A header counts as an ensemble when
     * its ensemble id is set and is not "main"; that flag switches putRecordsToHandler to
     * numbering records per member.
     */
    private void parseGribFile(InputStream in, String filename) throws Exception {
        if(!readGribFile(in, filename)) {
            return;
        }
        parameters = gribFile.getTypeIds();
        for(Iterator iterator = wantedParametersMap.values().iterator(); iterator.hasNext();) {
            TimeSeriesHeader currentHeader = (TimeSeriesHeader) iterator.next();
            int parameterId = parseInteger(currentHeader.getParameterId());
            boolean hasEnsemble = false;
            if(currentHeader.getEnsembleId() != null && !currentHeader.getEnsembleId().equals("main")) {
                hasEnsemble = true;
            }
            getAndStoreParameterRecords(parameterId, hasEnsemble);
        }
    }

    /**
     * Opens the grib file from the stream when one is given, otherwise from the path, and on
     * success leaves it in gribFile for the other helpers. Each library failure yields false so
     * that the caller skips the file. An invalid grib file is logged only when the path contains
     * "//plot".
     */
    private boolean readGribFile(InputStream in, String filename) throws IOException {
        boolean error = false;
        try {
            if(in == null) {
                gribFile = new GribFile(filename);
            } else {
                gribFile = new GribFile(in);
            }
        } catch(FileNotFoundException e) {
            error = true;
            log.error(filename + ": grib file not found " + e);
        } catch(IOException e) {
            error = true;
            log.error(filename + ": grib IOException :  " + e);
        } catch(NoValidGribException e) {
            error = true;
            if(filename.indexOf("//plot") != -1)
                log.error(filename + ": no valid grib file :  " + e);
        } catch(NotSupportedException e) {
            error = true;
            log.error(filename + ": grib format not supported :  " + e);
        }

        if(error) {
            return false;
        }

        // check if file is a valid grib file
        GribRecord[] records = gribFile.getLightRecords();
        if(records.length > 0) {
            return true;
        }
        log.error("file is not a valid grib file: " + filename);
        return true;
    }

    /**
     * Builds a space-separated list of the file's type ids for the debug message; for example, ids
     * 11 and 61 give "11 61 ".
     */
    private StringBuffer getGrigFileParametersInfo() {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < parameters.length; i++) {
            sb.append(parameters[i] + " ");
        }
        return sb;
    }

    /**
     * Works through one parameter in steps: the first grid geometry, then the level code
     * (configured, or else the first z unit in the file), then the first matching level, then the
     * records. A step that finds nothing ends this parameter without an error, so the remaining
     * parameters are still read.
     */
    private void getAndStoreParameterRecords(int parameterId, boolean isEnsemble) throws Exception {
        GribRecordGDS gridRecord = getGeometryRecord(parameterId);
        if(gridRecord == null) {
            return;
        }

        int levelCode = gribReaderConfiguration.getLevel(parameterId);
        if(levelCode == NO_LEVEL) {
            levelCode = getLevelCode(parameterId, gridRecord);
        }

        GribPDSLevel gridLevel = getGridLevel(parameterId, gridRecord, levelCode);
        if(gridLevel == null) {
            return;
        }

        GribRecord[] gribRecords = getGribRecords(parameterId, gridRecord, gridLevel);
        if(gribRecords.length < 1) {
            return;
        }
        putRecordsToHandler(parameterId, gridRecord, isEnsemble, gribRecords);
    }

    /**
     * Member index 0 is used both for series that are not ensembles and for the first ensemble
     * member.
     */
    private static DefaultTimeSeriesHeader createTimeSeriesHeader(final String parameterId, final String unit, final long baseTime, int ensemble) {
        final DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
        timeSeriesHeader.setParameterId(parameterId);
        timeSeriesHeader.setForecastTime(baseTime);
        timeSeriesHeader.setUnit(unit);
        timeSeriesHeader.setEnsembleMemberIndex(ensemble);
        return timeSeriesHeader;
    }

    /**
     * Announces the new header to the handler and adds it to headerList only if the handler does
     * not reject all of its times. A null result tells the caller to skip the record.
     */
    private TimeSeriesHeader setTimeSeriesHeader(String parameterId, String unit, long baseTime, int ensemble) {
        final DefaultTimeSeriesHeader timeSeriesHeader = createTimeSeriesHeader(parameterId, unit, baseTime, ensemble);
        contentHandler.setNewTimeSeriesHeader(timeSeriesHeader);
        if(contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) {
            return null;
        }
        headerList.add(timeSeriesHeader);
        return timeSeriesHeader;
    }

    private GribRecordGDS getGeometryRecord(int parameterId) {
        // If the parameter has several geometries, only records[0] is used. If it has none, null
        // is returned and the parameter is skipped.
        GribRecordGDS[] records = gribFile.getGridsForType(parameterId);
        if(records.length < 1) {
            if(log.isDebugEnabled()) {
                log.debug(currentFilename + ": no grid geometry found for parameter " + parameterId +
                        ",\navailable parameters in this file: "
                        + getGrigFileParametersInfo());
            }
            return null;
        } else if(records.length > 1) {
            if(log.isDebugEnabled()) {
                log.debug(currentFilename + ": " + records.length
                        + " grid geometry available for " + parameterId
                        + ", only the first geometry wil be used !");
            }
        }
        return records[0];
    }

    /**
     * Builds a regular WGS84 geometry from the corner points of a lat/lon grid; any other grid
     * type gets a geometry of NY by NX cells with no georeference. The longitude span is unwrapped
     * across the date line in the direction of DX, and the cell size is the span divided by N-1.
     * The start point takes lat2 when DY > 0 (otherwise lat1) and lon1 when DX > 0 (otherwise
     * lon2).
     */
    private static Geometry getGeometry(GribRecordGDS gds) {
        if(!(gds instanceof GribGDSLatLon)) {
            return NonGeoReferencedGridGeometry.create(gds.getGridNY(), gds.getGridNX());
        }
        double lat1 = gds.getGridLat1();
        double lon1 = gds.getGridLon1();
        double lat2 = gds.getGridLat2();
        double lon2 = gds.getGridLon2();

        // Example: lon1 = 350, lon2 = 10 and DX > 0 make lon2 = 370, a span of 20 degrees, so NX =
        // 21 gives dX = 1.0.
        if(gds.getGridDX() > 0 && lon2 < lon1)
            lon2 += 360;
        if(gds.getGridDX() < 0 && lon2 > lon1)
            lon2 -= 360;
        double dX0 = Math.abs(lon2 - lon1);
        double dY0 = Math.abs(lat2 - lat1);
        double dX = dX0 / (gds.getGridNX() - 1);
        double dY = dY0 / (gds.getGridNY() - 1);
        double lat = (gds.getGridDY() > 0) ? lat2 : lat1;
        double lon = (gds.getGridDX() > 0) ? lon1 : lon2;
        // Brings the start longitude into -180..180; in the example above, the start longitude of
        // 350 becomes -10.
        if(lon > 180)
            lon -= 360;
        if(lon < -180)
            lon += 360;
        Wgs1984Point startPoint = new Wgs1984Point(lat, lon);
        return RegularGridGeometry.create(GeoDatum.WGS_1984, startPoint, dX, dY, gds.getGridNY(), gds.getGridNX());
    }

    /**
     * Returns the first z unit (level type code) for this parameter and grid. When there are
     * several, the first is still used, and an error is logged together with the name and units of
     * its first level.
     */
    private int getLevelCode(int parameterId, GribRecordGDS gridRecord) {
        int[] levels = gribFile.getZunitsForTypeGrid(parameterId, gridRecord);
        if(levels.length != 1) {
            GribPDSLevel[] lev = gribFile.getLevelsForTypeGridUnit(parameterId, gridRecord, levels[0]);
            log.error(currentFilename + ": there are more levels for the parameter " + parameterId
                    + " ! The values for the level " + levels[0] + " (" + lev[0].getName() + "," + lev[0].getUnits()
                    + ") wil be taken.");
        }
        return levels[0];
    }

    /**
     * Picks the first level with the given code. A code that is absent from the file is logged,
     * and the null result makes the caller skip the parameter.
     */
    private GribPDSLevel getGridLevel(int parameterId, GribRecordGDS gridRecord, int levelCode) {
        GribPDSLevel level = null;
        GribPDSLevel[] levels = gribFile.getLevelsForTypeGridUnit(parameterId, gridRecord, levelCode);
        if(levels.length > 0) {
            if(levels.length > 1) {
                log.error(currentFilename + ": there are more levels for parameter " + parameterId + " and levelCode "
                        + levelCode + "! The values for the level " + levels[0].getIndex() + "(" + levels[0].getName()
                        + "," + levels[0].getUnits() + ") wil be taken.");
            }
            level = levels[0];
        } else {
            log.error(currentFilename + ": the level code " + levelCode + " for parameter " + parameterId
                    + " not found in this file !");
        }
        return level;
    }



    private GribRecord[] getGribRecords(int parameterId, GribRecordGDS gridRecord, GribPDSLevel gribLevel) throws Exception {
        return gribFile.getRecord(parameterId, gridRecord, gribLevel.getLevel());
    }

    /**
     * Sends one coverage per record, using the unit of the first record for all of them. Records
     * that are not ensembles and share a base time share one header, sent with member 0 only when
     * the base time changes; base times T, T, T2 therefore send headers at the first and third
     * records. If the handler rejects a header, that record is skipped and previousTime stays
     * unchanged, so the next record with the same base time tries the header again.
     */
    private void putRecordsToHandler(int parameterId, GribRecordGDS gridRecord, boolean isEnsemble, GribRecord[] gribRecords)
            throws IOException {
        String unit = gribRecords[0].getUnit();
        String parameterIdText = String.valueOf(parameterId);
        nl.ixvodex.util.coverage.Geometry geometry = getGeometry(gridRecord);
        if(geometry == null)
            return;

        long previousTime = Long.MIN_VALUE;
        // parse and store records
        for(int recordIndex = 0; recordIndex < gribRecords.length; recordIndex++) {
            GribRecord gribRecord = gribRecords[recordIndex];
            // The base time becomes the header's forecast time, and the local forecast (valid)
            // time becomes the time of the values.
            final long forecastTime = gribRecord.getPDS().getLocalBaseTime().getTimeInMillis();
            final long localForecastTime = gribRecord.getPDS().getLocalForecastTime().getTimeInMillis();
            if(isEnsemble) {
                checkAndSetTimeSeriesHeader(parameterIdText, unit, forecastTime, localForecastTime);
            } else {
                if(previousTime != forecastTime) {
                    if(setTimeSeriesHeader(parameterIdText, unit, forecastTime, 0) == null) continue;
                    previousTime = forecastTime;
                }
            }

            contentHandler.setTime(localForecastTime);
            float[] values = gribRecord.getValues();
            gribRecord.dispose();
            if(gridStartPoint.equalsIgnoreCase("SW"))
                GridUtils.reverseOrderRows(values, geometry);
            contentHandler.setGeometry(geometry);
            contentHandler.setValueResolution(gribRecord.getScale());
            contentHandler.setCoverageValues(values);
            // Commits the time, geometry, resolution and values set above under the current
            // header.
            contentHandler.applyCurrentFields();
        }
    }

    /**
     * Numbers ensemble members in the order the records appear: a record with the same parameter,
     * valid time and base time as an earlier one gets the next member index, so three such records
     * for parameter 61 get members 0, 1 and 2. For a key seen for the first time, member 0 is
     * announced as a new header only when headerList holds no equal header. Otherwise the new
     * header object is set as current without being announced, so a later valid time of member 0
     * continues the same series.
     */
    private void checkAndSetTimeSeriesHeader(String parameterIdText, String unit, long forecastTime,
                                             long localForecastTime) {
        ParameterTime parameterTime = new ParameterTime(parameterIdText, localForecastTime, forecastTime);
        Object parameterTimeObject = parameterTimeMap.get(parameterTime);
        int ensemble = 0;
        TimeSeriesHeader header = null;

        if(parameterTimeObject != null) {
            ensemble = ((Integer) parameterTimeObject).intValue();
            ensemble++;
            header = setTimeSeriesHeader(parameterIdText, unit, forecastTime, ensemble);
        } else {
            DefaultTimeSeriesHeader defaultHeader = createTimeSeriesHeader(parameterIdText, unit, forecastTime, ensemble);
            if(headerList.get(defaultHeader) == null) {
                header = setTimeSeriesHeader(parameterIdText,unit, forecastTime, ensemble);
            } else
                contentHandler.setTimeSeriesHeader(defaultHeader);
        }
        // Stores the index just used, so the next record with the same key gets one more.
        parameterTimeMap.put(parameterTime, new Integer(ensemble));

        if(header != null && log.isDebugEnabled()) {
            log.debug("New header set for par,unit,ens: "+parameterIdText+" "+unit+" "+ensemble);
        }
    }



    /**
     * Parses an id as an int and returns NO_VALID_PARAMETER_ID (-1) for any text that is not a
     * decimal integer, including null.
     */
    private int parseInteger(String parameterId) {
        int integer = 0;
        try {
            integer = Integer.parseInt(parameterId);
        } catch(NumberFormatException e) {
            integer = NO_VALID_PARAMETER_ID;
        }
        return integer;
    }

    /**
     * Reader configuration is described by this class
     */
    private class GribReaderConfiguration {
        /**
         * Stays true unless the file is missing, cannot be unmarshalled, or contains an entry that
         * is not numeric or is a duplicate.
         */
        private boolean configFileValid = true;
        private String configFilename;
        /**
         * Parameter id (Integer) mapped to level code (Integer); empty when no config file is
         * given.
         */
        private Map recordDefinitionMap = new HashMap();

        public GribReaderConfiguration(String configFilename) {
            this.configFilename = configFilename;
            if(configFilename != null) {
                File configFile = new File(configFilename);
                if(!configFile.exists()) {
                    log.error(configFilename + " not found !");
                    configFileValid = false;
                } else {
                    recordDefinitionMap = unmarshalConfiguration(configFile);
                }
            }
        }

        public String getConfigFilename() {
            return configFilename;
        }

        public boolean isConfigFileValid() {
            return configFileValid;
        }

        /**
         * The boxed lookup matches the Integer keys built in createRecordMap; a parameter with no
         * entry gives NO_LEVEL.
         */
        public int getLevel(int parameterId) {
            Integer level = (Integer) recordDefinitionMap.get(new Integer(parameterId));
            if(level != null) {
                return level.intValue();
            }
            return NO_LEVEL;
        }

        /**
         * Unmarshals the XML with Castor into record definitions. Any failure, whether in parsing
         * or in I/O, marks the configuration invalid and returns an empty map, so parse rejects
         * the grib file.
         */
        private Map unmarshalConfiguration(File configFile) {
            Map recordMap = new HashMap();
            try (Reader in = new BufferedReader(new FileReader(configFile))) {
                Unmarshaller unmarshaller = new Unmarshaller(GribTimeSeriesReaderComplexType.class);
                InputSource inputSource = new InputSource(in);
                inputSource.setSystemId(configFile.toString());
                GribTimeSeriesReaderComplexType gribTimeSeriesComplexType = (GribTimeSeriesReaderComplexType) unmarshaller
                        .unmarshal(inputSource);
                RecordDefinition[] recordDefinitions = gribTimeSeriesComplexType.getRecordDefinition();

                recordMap = createRecordMap(recordDefinitions);
            } catch(Exception ex) {
                configFileValid = false;
                log.error("%s: this grib reader configuration is invalid:\n%s", configFilename, ex);
            }
            return recordMap;
        }

        /**
         * Stops at the first bad entry; the entries read before it are kept, but the configuration
         * is marked invalid, so parse fails anyway. For example, entries (61, 105) and (61, 1)
         * give the map {61=105} and an invalid configuration. A missing id or level text makes
         * trim throw, which unmarshalConfiguration catches as an invalid configuration.
         */
        private Map createRecordMap(RecordDefinition[] recordDefinitions) {
            String parameterIdText;
            String levelIdText;
            Integer parameterId;
            Integer levelId;

            Map recordMap = new HashMap();
            if(recordDefinitions == null) {
                return recordMap;
            }
            int nbRec = recordDefinitions.length;
            for(int i = 0; i < nbRec; i++) {
                parameterIdText = recordDefinitions[i].getParameterId().trim();
                levelIdText = recordDefinitions[i].getLevelId().trim();
                parameterId = getIntegerValue(parameterIdText);
                if(parameterId == null) {
                    configFileValid = false;
                    log.error(configFilename + ": parameter Id is not a number - " + parameterIdText
                            + ". You should specify parameter Id's as they are used in grib file itself !");
                    break;
                }
                levelId = getIntegerValue(levelIdText);
                if(levelId == null) {
                    configFileValid = false;
                    log.error(configFilename + ": level Id is not a number - " + levelIdText
                            + ". You should specify level Id's as they are used in grib file itself !");
                    break;
                }

                if(recordMap.get(parameterId) != null) {
                    configFileValid = false;
                    log.error(configFilename + ": parameterId " + parameterIdText
                            + " is specified more than once !");
                    break;
                }
                recordMap.put(parameterId, levelId);
            }
            return recordMap;
        }

        /**
         * Returns null for null, empty or non-integer text so that the caller can report which
         * field was wrong.
         */
        private Integer getIntegerValue(String idText) {
            Integer value = null;
            if(idText != null && idText.length() > 0) {
                try {
                    int _value = Integer.parseInt(idText);
                    value = new Integer(_value);
                } catch(NumberFormatException e) {
                    // not a number, null is returned
                }
            }
            return value;
        }
    }

    /**
     * Map key used for ensemble counting, made of the parameter id text, the valid time (tim) and
     * the base time (externalForecastTime). equals and hashCode cover all three fields, so two
     * records match only when all three agree.
     */
    private class ParameterTime {
        String par;
        long tim;
        private long externalForecastTime;

        ParameterTime(String par, long tim, long externalForecastTime) {
            this.par = par;
            this.tim = tim;
            this.externalForecastTime= externalForecastTime;
        }

        @Override
        public boolean equals(Object o) {
            if(this == o)
                return true;
            if(o == null || getClass() != o.getClass())
                return false;

            ParameterTime that = (ParameterTime) o;

            if(externalForecastTime != that.externalForecastTime)
                return false;
            if(tim != that.tim)
                return false;
            if(par != null ? !par.equals(that.par) : that.par != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = par != null ? par.hashCode() : 0;
            // Each long is folded into an int by XORing its high and low 32 bits, the same way
            // Long.hashCode does.
            result = 31 * result + (int) (tim ^ (tim >>> 32));
            result = 31 * result + (int) (externalForecastTime ^ (externalForecastTime >>> 32));
            return result;
        }
    }


}

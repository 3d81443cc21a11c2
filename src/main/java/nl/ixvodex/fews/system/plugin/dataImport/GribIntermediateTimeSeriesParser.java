/*
 * Reads a GRIB file with the jgrib library and sends its grids to a TimeSeriesContentHandler as
 * grid time series. setTimeSeriesHeaders must be called before parse, because parse turns those
 * headers into the set of numeric parameter ids to look for. For each wanted parameter, the parser
 * takes the first grid geometry in the file and a level, which is either configured in the XML
 * reader configuration or the first one in the file. It then fetches the matching records and
 * pushes each record's values, time, geometry and scale to the handler. A new header is started
 * for each change of base time, or for each ensemble member when an ensemble is wanted; the member
 * indexes are tracked in parameterTimeMap across records.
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
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.NonGeoReferencedGridGeometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

/**
 * A GRIB file is parsed into fews grid time series data. The grid will be flipped over the x-axis if gridStartPoint="SW".
 *
 * @see FileParser
 */
public class GribIntermediateTimeSeriesParser implements FileParser<TimeSeriesContentHandler>,
        TimeSeriesHeadersConsumer
{
    private static final Logger log = Logger.getLogger(GribIntermediateTimeSeriesParser.class);

    /**
     * Returned by GribReaderConfiguration.getLevel when the configuration names no level for a
     * parameter, which makes the parser take the level from the file instead.
     */
    public final static int NO_LEVEL = Integer.MIN_VALUE;
    /**
     * Result of parseInteger for text that is not an integer; an id written as "-1" also parses to
     * this value and is therefore treated as not valid.
     */
    private final static int NO_VALID_PARAMETER_ID = -1;

    private String configFilename = null;
    /**
     * Only a default; the constructor always replaces it with the checked argument.
     */
    private String gridStartPoint = "NW"; // could be SW or NW
    private GribFile gribFile = null;
    private String[] parameters = null;
    private GribReaderConfiguration gribReaderConfiguration;
    private TimeSeriesContentHandler contentHandler;
    /**
     * Raw map from the parameter id string to the first expected header with that id; it is filled
     * by setParametersToRead and read by parseGribFile.
     */
    private HashMap wantedParametersMap = new HashMap();
    /**
     * Maps a ParameterTime key to the Integer ensemble member index last given to it, so repeated
     * records for the same key get increasing indexes.
     */
    private HashMap parameterTimeMap = new HashMap();
    private String currentFilename = "";
    private TimeSeriesHeader[] headers;

    /**
     * Constructor of the Grib Parser.
     * @param configFilename  The configuration file filename.
     * @param gridStartPoint  Start point of the original grid, from this point de grid will be flipped to the NW corner.
     */
    public GribIntermediateTimeSeriesParser(String configFilename, String gridStartPoint) {
        // The check ignores case, so "sw" and "Nw" are accepted, and later comparisons also use
        // equalsIgnoreCase.
        if (gridStartPoint == null) throw new IllegalArgumentException("gridStartPoint == null");
        if (!gridStartPoint.equalsIgnoreCase("NW") && !gridStartPoint.equalsIgnoreCase("SW"))
            throw new IllegalArgumentException("gridStartPoint must be NW or SW. Only flipping from SW supported !");
        this.configFilename = configFilename;
        this.gridStartPoint = gridStartPoint;
   }

    /**
     * This set operation is called by fews to set the from fews expected time series headers.
     * @param timeSeriesHeaders  The from fews expected time series headers.
     */
    public void setTimeSeriesHeaders(TimeSeriesHeader[] timeSeriesHeaders){
        headers = timeSeriesHeaders;
    }

    /**
     * This operation is called by fews to start the parsing of the specified GribFile
     * @param file  The Grib file.
     * @param contentHandler  The TimeSeriesContentHandler where the parsed content must send to.
     * @throws Exception  Any exception that occurres during reading or parsing.
     */
    public void parse(File file, TimeSeriesContentHandler contentHandler) throws Exception {
        this.contentHandler = contentHandler;
        // The configuration is read again on every parse call; a null configFilename gives a
        // valid, empty configuration, so every level then comes from the GRIB file.
        gribReaderConfiguration = new GribReaderConfiguration(configFilename);
        if (!gribReaderConfiguration.isConfigFileValid())
            throw new IOException("Grib configuration file if not valid: " + configFilename);

        // Must run before parseGribFile, whose loop walks wantedParametersMap.
        setParametersToRead();
        // Passing a null stream makes readGribFile open the file by its path.
        parseGribFile(null, file.getAbsolutePath());
    }

    /**
     * First fill wantedParametersMap with 'parameterId,TimeSeriesHeader' pairs
     */
    private void setParametersToRead()
    {
        for (int i = 0; i < headers.length; i++)
        {
            String par = headers[i].getParameterId();
            // Headers whose parameter id is not numeric are logged and left out, so no records are
            // read for them.
            if (parseInteger(par) == NO_VALID_PARAMETER_ID)
                log.error("Parameter '" + par + "' is not valid, it has not a numeric value !");
            else
            {
                // Only the first header per parameter id is kept; for two headers with id "61",
                // the ensemble id of the first one alone decides whether ensemble handling is
                // used.
                if (wantedParametersMap.get(par) == null)
                {
                    wantedParametersMap.put(par, headers[i]);
                }
            }
        }
    }

    private void parseGribFile(InputStream inputStream, String filename) throws Exception {
        // False means jgrib could not open the file; the method then returns without sending
        // anything to the handler.
        boolean isValidGrib = readGribFile(inputStream, filename);
        if (!isValidGrib) return;

        // The type ids are kept only for the debug listing in getGrigFileParametersInfo.
        parameters = gribFile.getTypeIds();
        Iterator iter = wantedParametersMap.values().iterator();
        while (iter.hasNext())
        {
            TimeSeriesHeader header = (TimeSeriesHeader) iter.next();
            int parId = parseInteger(header.getParameterId());
            // An ensemble is wanted when the header has an ensemble id other than "main", ignoring
            // case; a null ensemble id means the plain path.
            boolean ensembleWanted=false;
            if((header.getEnsembleId()!=null) &&
                    !(header.getEnsembleId().equalsIgnoreCase("main")))
                ensembleWanted = true;

            // Each wanted parameter is handled on its own; a parameter that is missing from the
            // file returns early without stopping the others.
            getAndStoreParameterRecords( parId, ensembleWanted);
        }
    }

    private boolean readGribFile(InputStream inputStream, String filename) throws IOException {
        // Stays true unless the GribFile constructor returns normally, so every caught exception
        // makes the method return false.
        boolean parseError=true;

        try
        {
            if (inputStream==null)
                gribFile = new GribFile(filename);
            else
                gribFile = new GribFile(inputStream);

            parseError=false;
        }
        catch (FileNotFoundException noFileError)
        {
            log.error(filename + ": grib file not found " + noFileError);
        }
        catch (IOException ioError)
        {
            log.error(filename + ": grib IOException :  " + ioError);
        }
        catch (NoValidGribException noGrib)
        {
            // The not-valid-GRIB message is logged only when the filename contains "//plot"; for
            // other names the method returns false without logging.
            if (filename.indexOf("//plot") != -1)
                log.error(filename + ": no valid grib file :  " + noGrib);
        }
        catch (NotSupportedException noSupport)
        {
            log.error(filename + ": grib format not supported :  " + noSupport);
        }

        if (parseError) return false;

        // A file with zero light records is logged, but the method still returns true, so parsing
        // goes on.
        GribRecord[] gribLight = gribFile.getLightRecords();
        if (gribLight.length > 0){
            return true;
        }
        else
            log.error("file is not a valid grib file: " + filename);
        return true;
    }

    /**
     * Get information of parameters that are present in the regarded GRIB output file.
     */
    private StringBuffer getGrigFileParametersInfo(){
        StringBuffer info = new StringBuffer();

        for (int i = 0; i < parameters.length; i++) {
            // Joins the ids with a space after each, a trailing one included.
            info.append(parameters[i] + ' ');
        }

        return info;
    }


    /**
     * Get records for a parameter (id) and send them to the TimeSeriesContentHandler.
     *
     * @param parameterId Parameter to get records for.
     */
    private void getAndStoreParameterRecords(int  parameterId, boolean ensembleWanted)
            throws Exception
    {
        // Null means the file has no grid for this type id, and the parameter is skipped.
        GribRecordGDS gds = getGeometryRecord(parameterId);
        if (gds == null) return;

        // Get zunits for parameter, take the first unit
        int levelCode = gribReaderConfiguration.getLevel(parameterId);
        // A level configured for the parameter takes precedence; only without one is the first
        // z-unit from the file used.
        if (levelCode == NO_LEVEL)
            levelCode = getLevelCode(parameterId, gds);

        GribPDSLevel level = getGridLevel(parameterId, gds, levelCode);
        // Null when the chosen level code is not present for this parameter and grid, which has
        // already been logged.
        if (level == null) return;

        GribRecord[] records = getGribRecords(parameterId, gds, level);
        // An empty record array sends nothing and sets no header.
        if (records.length < 1) return;

        putRecordsToHandler(parameterId, gds, ensembleWanted, records);
    }


    /**
     * Registers a header with the handler and returns it, or null when the handler rejects all
     * times for it; callers use null to skip records.
     */
    private TimeSeriesHeader setTimeSeriesHeader(String parameter,String paramUnit, long externalForecastTime, int ensemble) {
        DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
        timeSeriesHeader.setParameterId(parameter);
        timeSeriesHeader.setForecastTime(externalForecastTime);
        timeSeriesHeader.setUnit(paramUnit);
        timeSeriesHeader.setEnsembleMemberIndex(ensemble);
        contentHandler.setNewTimeSeriesHeader(timeSeriesHeader);
        if (!contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected())
            return timeSeriesHeader;
        else
            return null;
    }

    /**
     * Get the geomerty data from the Grid-Data-Strucure (GDS).
     *
     * @param parameterId The parameterId.
     * @return GDS structure or null if not found.
     */
    private GribRecordGDS getGeometryRecord(int parameterId)
    {
        // All grids that the file holds for this type id; only the first one is used further on.
        GribRecordGDS[] gdsArray = gribFile.getGridsForType(parameterId);
        if (gdsArray.length < 1) {
            if (log.isDebugEnabled())
                log.debug(currentFilename + ": no grid geometry found for parameter " + parameterId +
                        ",\n" + "available parameters in this file: " + getGrigFileParametersInfo());
            return null;
        }

        if (gdsArray.length > 1) {
            if (log.isDebugEnabled())
                log.debug(currentFilename + ": " + gdsArray.length + " grid geometry available for " + parameterId + ", " +
                    "only the first geometry wil be used !");
        }

        return gdsArray[0];
    }

    /**
     * Get a geometry object from a GDS object.
     *
     * @param gds GDS object to extract geomtry object from.
     * @return Geometry object.
     */
    private static Geometry getGeometry(GribRecordGDS gds)
    {
        // Grids that are not lat/lon get a geometry with only a row count (NY) and a column count
        // (NX), without coordinates.
        if (!(gds instanceof GribGDSLatLon))
            return NonGeoReferencedGridGeometry.create(gds.getGridNY(),gds.getGridNX());

        double firstCellCenterLat = gds.getGridLat1();
        double firstCellCenterLon = gds.getGridLon1();
        double lastCellCenterLat = gds.getGridLat2();
        double lastCellCenterLon = gds.getGridLon2();


        // The longitudes are unwrapped so the span follows the scan direction; for example, first
        // 350, last 10 and DX>0 makes the last 370, a span of 20.
        if (gds.getGridDX() > 0 && lastCellCenterLon < firstCellCenterLon) lastCellCenterLon += 360.0;
        if (gds.getGridDX() < 0 && lastCellCenterLon > firstCellCenterLon) lastCellCenterLon -= 360.0;


        double gridWidth = Math.abs(lastCellCenterLon - firstCellCenterLon);
        double gridHeight = Math.abs(lastCellCenterLat - firstCellCenterLat);

        // The corner points are cell centers, so the span covers NX-1 steps; a span of 20 with
        // NX=21 gives cells 1.0 degree wide.
        double cellWidth = gridWidth / (gds.getGridNX() - 1);
        double cellHeight = gridHeight / (gds.getGridNY() - 1);

        // With DY>0 the latitudes increase along the rows, so the last latitude is the northern
        // one; with DX>0 the first longitude is the western one.
        double upperLeftCellCenterLat = gds.getGridDY() > 0 ? lastCellCenterLat : firstCellCenterLat;
        double upperLeftCellCenterLon = gds.getGridDX() > 0 ? firstCellCenterLon : lastCellCenterLon;

        // Brings the upper-left longitude back into the -180..180 range; for example, 350 becomes
        // -10.
        if (upperLeftCellCenterLon > 180.0) upperLeftCellCenterLon -= 360.0;
        if (upperLeftCellCenterLon < -180.0) upperLeftCellCenterLon += 360.0;

        GeoPoint firstCellCenter = new Wgs1984Point(upperLeftCellCenterLat, upperLeftCellCenterLon);
        // The geometry is anchored at the upper-left cell center, with NY rows and NX columns.
        return RegularGridGeometry.create(GeoDatum.WGS_1984, firstCellCenter, cellWidth, cellHeight, gds.getGridNY(),
                gds.getGridNX());

    }

    /**
     * Returns the first z-unit (level type) that the file holds for this parameter and grid; when
     * the count is not exactly one, the choice of the first is logged.
     */
    private int getLevelCode(int parameterId, GribRecordGDS  gds)
    {
        int[] levelTypes = gribFile.getZunitsForTypeGrid(parameterId, gds);
        if (levelTypes.length != 1)
        {
            GribPDSLevel[] levels = gribFile.getLevelsForTypeGridUnit(parameterId, gds, levelTypes[0]);
            log.error(currentFilename + ": there are more " +
                "levels for the parameter " + parameterId + " ! The values for the level " +
                levelTypes[0] + " (" + levels[0].getName() + ',' + levels[0].getUnits() +
                ") wil be taken.");
        }

        return levelTypes[0];
    }


   private GribPDSLevel getGridLevel(int parameterId, GribRecordGDS  gds, int levelCode)
   {
        // Get all levels for parameter, gds and zunit and take the first level, for now.

        GribPDSLevel level = null;
        // Levels of the given type; only the first is used, and more than one is logged as an
        // error.
        GribPDSLevel[] levels = gribFile.getLevelsForTypeGridUnit(parameterId, gds, levelCode);
        if (levels.length > 0) {
            if (levels.length > 1)
                log.error(currentFilename + ": there are more levels for parameter " + parameterId +
                    " and levelCode " + levelCode + "! The values for the level " +
                    levels[0].getIndex() + '(' + levels[0].getName() + ',' + levels[0].getUnits() +
                    ") wil be taken.");
            level = levels[0];
        }
        else
            log.error(currentFilename + ": the level code " + levelCode + " for parameter " + parameterId + " not found in this file !");

        return level;
    }


     private GribRecord[] getGribRecords(int parameter, GribRecordGDS  gds, GribPDSLevel level)
         throws Exception
    {
            // Gets the records that match the type id, the grid and the numeric value of the
            // chosen level.
            return gribFile.getRecord(parameter, gds, level.getLevel());
    }



    private void putRecordsToHandler(int parameter, GribRecordGDS gds, boolean ensembleWanted, GribRecord[] records)
            throws IOException
    {

        String strParameter = String.valueOf(parameter);
        // The unit of the first record is used for every header made in this call.
        String paramUnit = records[0].getUnit();
        Geometry geometry=getGeometry(gds);
        if (geometry == null)
        {
            return;
        }

        // Read only in the ensemble branch; it tells checkAndSetTimeSeriesHeader whether any
        // header has been set yet.
        boolean headerSet = false;
        long externalForecastTime;
        // Starts at Long.MIN_VALUE so the first record in the plain path always starts a header.
        long externalForecastTimePrevious=Long.MIN_VALUE;
        GribRecord record;
        for (int count = 0; count < records.length; count++)
        {
             record = records[count];

            // The base time becomes the header's forecast time, and the local forecast time
            // becomes the value time passed to setTime.
            externalForecastTime = record.getPDS().getLocalBaseTime().getTimeInMillis();
            long currTime = record.getPDS().getLocalForecastTime().getTimeInMillis();

            // In the ensemble path the record is written even when no new header was set, so it
            // goes to the header that is current at that moment.
            if (ensembleWanted)
            {
                if (checkAndSetTimeSeriesHeader(headerSet, strParameter, paramUnit, externalForecastTime, currTime) != null)
                    headerSet = true;
            }
            else if (externalForecastTimePrevious != externalForecastTime)
            {
                // A rejected header skips the record without updating the previous base time, so
                // the next record with the same base time tries again.
                if (setTimeSeriesHeader(strParameter, paramUnit, externalForecastTime, 0) == null)
                    continue;

                externalForecastTimePrevious = externalForecastTime;
            }

            contentHandler.setTime(currTime);
            float[] values;
            try {
                values = record.getValues();
            } catch (NoValidGribException e) {
                // Wraps the jgrib exception in an IOException and keeps it as the cause.
                throw new IOException(currentFilename + ": " + e.getMessage(), e);
            }
            // The values have already been read; after dispose the record is still used for
            // getScale below.
            record.dispose();

            // For SW grids the rows are reversed, so the first row is the northern one and matches
            // the upper-left anchor of the geometry.
            if (gridStartPoint.equalsIgnoreCase("SW"))
                GridUtils.reverseOrderRows(values, geometry);
            contentHandler.setGeometry(geometry);
            contentHandler.setValueResolution(record.getScale());
            contentHandler.setCoverageValues(values);
            // Commits the time, geometry, resolution and values set above as one entry under the
            // current header.
            contentHandler.applyCurrentFields();
        }
    }

    /**
     * Sets a time series header with the next ensemble member index when this parameter and time were seen before,
     * or with index 0 when no header was set yet.
     *
     * @return the header that was set, or null when no header was set or it was rejected.
     */
    private TimeSeriesHeader checkAndSetTimeSeriesHeader(boolean headerAlreadySet, String param, String unit, long externalForecastTime, long currTime) {
        // The key combines parameter, value time and base time; it is built again for each record
        // and matched through equals and hashCode.
        ParameterTime parTime = new ParameterTime(param, currTime, externalForecastTime);
        Object objEnsemble = parameterTimeMap.get(parTime);
        int ensemble = 0;
        TimeSeriesHeader header=null;
        // A key seen before gets the stored index plus one; three records with the same key get
        // headers with members 0, 1 and 2.
        if (objEnsemble != null)
        {
            ensemble = ((Integer) objEnsemble).intValue();
            ensemble++;
            header = setTimeSeriesHeader(param, unit, externalForecastTime, ensemble);

        }
        else if (!headerAlreadySet)
            header = setTimeSeriesHeader(param, unit, externalForecastTime, ensemble);

        // The index is stored even when the handler rejected the header, so the count still goes
        // up for that key.
        parameterTimeMap.put(parTime, new Integer(ensemble));
        if ((header != null) && (log.isDebugEnabled()))
            log.debug("Header set for par,unit,ens: " + param + ' ' + unit + ' ' + ensemble);
        return header;
    }

    private int parseInteger(String str)
    {
        int intnumber;
        try
        {
            // A null string also throws NumberFormatException here, so null gives
            // NO_VALID_PARAMETER_ID.
            intnumber = Integer.parseInt(str);
        }
        catch (NumberFormatException e){ intnumber = NO_VALID_PARAMETER_ID; }

        return intnumber;
    }



    /**
     * Holds the map from numeric parameter id to numeric level id read from the Castor XML
     * configuration, along with a validity flag that parse checks.
     */
    private class GribReaderConfiguration {
        private boolean configFileValid = true;
        private String configFilename;
        private Map recordDefinitionMap = new HashMap();

        public GribReaderConfiguration(String configFilename) {
            this.configFilename = configFilename;
            // Without a filename nothing is read: the map stays empty and the configuration counts
            // as valid.
            if (configFilename != null) {
                File file = new File(configFilename);
                if (!file.exists()) {
                    log.error(configFilename + " not found !");
                    configFileValid = false;
                } else
                    recordDefinitionMap = unmarshalConfiguration(file);

            }
        }

        public String getConfigFilename() {
            return configFilename;
        }

        public boolean isConfigFileValid() {
            return configFileValid;
        }

        public int getLevel(int parameterId) {
            Integer levelId = (Integer)recordDefinitionMap.get(new Integer(parameterId));
            if (levelId!=null)
                return levelId.intValue();
            else
                return NO_LEVEL;
        }

        private Map unmarshalConfiguration(File configurationFile) {
            Map recordMap = new HashMap();
            // try-with-resources closes the reader whether unmarshalling works or fails.
            try (Reader reader = new BufferedReader(new FileReader(configurationFile))) {
                Unmarshaller unmarshaller = new Unmarshaller(GribTimeSeriesReaderComplexType.class);
                InputSource source = new InputSource(reader);
                // Setting the system id gives the XML parser the file's location, so it can
                // resolve relative references and place error messages.
                source.setSystemId(configurationFile.toString());
                GribTimeSeriesReaderComplexType gribTimeSeriesReaderComplexType = (GribTimeSeriesReaderComplexType)unmarshaller.unmarshal(source);
                recordMap = createRecordMap(gribTimeSeriesReaderComplexType.getRecordDefinition());
            } catch (Exception e) {
            	// Any failure while reading or mapping marks the configuration not valid, and the
            	// method returns an empty map.
            	configFileValid = false;
                log.error(configFilename + ": this grib reader configuration is invalid:\n" + ExceptionUtils.getMessage(e), e);
            }
            return recordMap;
        }

        /**
         * Stops at the first entry that is not numeric or has a duplicate id; the entries before
         * it stay in the map, but the flag makes parse throw.
         */
        private Map createRecordMap(RecordDefinition[] recordDefinition) {
            Map recordMap = new HashMap();
            // A configuration without record definitions yields an empty map, so every level comes
            // from the file.
            if (recordDefinition == null) {
                return recordMap;
            }

            int n = recordDefinition.length;
            for (int i = 0; i < n; i++) {
                String strParId = recordDefinition[i].getParameterId().trim();
                String strLevelId = recordDefinition[i].getLevelId().trim();
                Integer parId = getIntegerValue(strParId);
                if (parId == null) {
                    configFileValid = false;
                    log.error(configFilename + ": parameter Id is not a number - " + strParId +
                            ". You should specify parameter Id's as they are used in grib file itself !");
                    break;
                }
                Integer levelId = getIntegerValue(strLevelId);
                if (levelId == null) {
                    configFileValid = false;
                    log.error(configFilename + ": level Id is not a number - " + strLevelId +
                            ". You should specify level Id's as they are used in grib file itself !");
                    break;
                }
                // A parameter id may map to only one level, so a second definition for it makes
                // the configuration not valid.
                if (recordMap.get(parId) != null) {
                    configFileValid = false;
                    log.error(configFilename + ": parameterId " + strParId + " is specified more than once !");
                    break;
                }

                recordMap.put(parId,levelId);
            }

            return recordMap;
        }

        /**
         * Returns null for null, empty or non-numeric text; createRecordMap treats that null as a
         * configuration error.
         */
        private Integer getIntegerValue(String valueText) {
            Integer intValue = null;
            if (valueText != null && valueText.length() > 0) {
                try {
                    int value = Integer.parseInt(valueText);
                    intValue = new Integer(value);
                }
                catch (NumberFormatException ignore) {
                }
            }

            return intValue;
        }
    }

    /**
     * Key type for parameterTimeMap; two instances are equal when parameter, value time and base
     * time are all equal.
     */
    private class ParameterTime
    {
        String par; long tim;
        private long externalForecastTime;

        ParameterTime(String param, long time, long externalForecastTime)
        {
            par=param; tim = time; this.externalForecastTime = externalForecastTime;
        }

        public boolean equals(Object o)
        {
            if (this == o) {
				return true;
			}
            if ((o == null) || (getClass() != o.getClass())) {
				return false;
			}

            ParameterTime that = (ParameterTime)o;

            if (externalForecastTime != that.externalForecastTime) {
				return false;
			}
            if (tim != that.tim) {
				return false;
			}
            // Compares the parameter ids, treating two nulls as equal.
            if ((par != null) ? !(par.equals(that.par)) : (that.par != null)) {
				return false;
			}

            return true;
        }

        public int hashCode()
        {
            int result = (par != null) ? par.hashCode() : 0;
            // Folds each long into an int by XOR-ing its high and low halves, as Long.hashCode
            // does, so equal keys always hash alike.
            result = 31 * result + (int) (tim ^ (tim >>> 32));
            result = 31 * result + (int) (externalForecastTime ^ (externalForecastTime >>> 32));
            return result;
        }
    }
}

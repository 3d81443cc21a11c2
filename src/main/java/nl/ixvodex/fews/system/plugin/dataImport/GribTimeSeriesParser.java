/*
 * Decodes a GRIB stream into coverage time series and feeds them to a TimeSeriesContentHandler.
 * parse stores the stream and handler, then parseGribFile loads an optional XML file that maps
 * parameter ids to level codes and opens the GribFile. The base and forecast times are taken from
 * the first record. For each type id, and for each ensemble member when the reader type is GRIB,
 * it picks one grid geometry and one level, announces a header and pushes one coverage per date.
 * The file, the times, the handler and the configuration are kept in instance fields, so one
 * instance serves one parse at a time.
 */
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
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.NonGeoReferencedGridGeometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

/*
* Parser for GRIB files, read either with the GRIBBASIC or the GRIB reader type.
*/
public class GribTimeSeriesParser implements BinaryParser<TimeSeriesContentHandler> {
    private static final Logger log = Logger.getLogger(GribTimeSeriesParser.class);
    public static final int GRIBBASIC = 0;
    public static final int GRIB = 1;
    /**
     * Sentinel that getLevel returns when the configuration names no level for a parameter; the
     * level code is then taken from the file.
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
     * Base time of the first GRIB record in milliseconds, used as the forecast time of every
     * header.
     */
    private long externalForecastTime = 0l;
    /**
     * Forecast time of the first record in milliseconds; it is used as the time of every grid only
     * when gribRecordTimeIgnore is set.
     */
    private long forecastTime = 0;
    private GribReaderConfiguration gribReaderConfiguration;
    private TimeSeriesContentHandler contentHandler;

    /**
    * @param readerType         type of the reader (GRIBBASIC and GRIB)
    *
    * @throws IllegalArgumentException if type isn't one of the previous constants
    */
    public GribTimeSeriesParser(int readerType, String configFilename, String gridStartPoint) {
        // configFilename may be null, which means no configuration and an empty level map;
        // gridStartPoint is compared case-insensitively, so "sw" is accepted too.
        if((readerType != GRIBBASIC) && (readerType != GRIB))
            throw new IllegalArgumentException("readerType must be GRIBBASIC or GRIB");

        if (gridStartPoint == null) {
            throw new IllegalArgumentException("gridStartPoint == null");
        }

        if (!gridStartPoint.equalsIgnoreCase("NW") && !gridStartPoint.equalsIgnoreCase("SW")) {
            throw new IllegalArgumentException("gridStartPoint must be NW or SW. Only flipping from SW supported !");
        }

        this.readerType = readerType;
        this.configFilename = configFilename;
        this.gridStartPoint = gridStartPoint;
    }

    @Override
    public void parse(BufferedInputStream inputStream, String virtualFileName, TimeSeriesContentHandler contentHandler)
        throws Exception {
        // The stream and name are kept in fields because readGribFile opens the stream and the
        // error and log messages use the name.
        this.inputStream = inputStream;
        this.virtualFileName = virtualFileName;
        parse(contentHandler);
    }

    private void parse(TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
    	this.contentHandler = timeSeriesContentHandler;
    	parseGribFile();
    }


    public void parseGribFile() throws Exception {
        // The configuration is reread on every parse, and a missing or unparsable file stops the
        // parse before any GRIB data is read.
        gribReaderConfiguration = new GribReaderConfiguration(configFilename);
        if (!gribReaderConfiguration.isConfigFileValid()) {
            isValidGrib = false;
            throw new IOException("Grib configuration file if not valid !");
        }

        // A file counts as valid when it has at least one light record; that record also sets both
        // time fields.
        isValidGrib = readGribFile();
        if (!isValidGrib) {
            throw new IOException(virtualFileName + ": is not a valid GRIB file.");
        }

        // loop over parameters
        parameters = gribFile.getTypeIds(); // types
        // With 0..0 the member loop runs once with index 0, which covers GRIBBASIC and
        // non-ensemble files.
        int firstForecast = 0;
        int lastForecast = 0;

        // The ensemble range runs from the minimum member number to the ensemble count, both
        // inclusive; without a control forecast, member 0 is skipped, so a minimum of 0 and a
        // count of 10 gives members 1 to 10.
        if (readerType == GRIB && gribFile.getIsEnsemble()) {
            firstForecast = gribFile.getMinimumEnsembleNumber();
            lastForecast = gribFile.getNumberOfEnsembles();
            if (!gribFile.getIsControlForecast())
            	firstForecast = Math.max(1, firstForecast);
        }

        // A parameter with a non-numeric id, no geometry or no level is skipped, but the exception
        // from getDates ends the whole parse.
        for (int i = 0; i < parameters.length; i++) {
            for (int j = firstForecast; j <= lastForecast; j++) {
                getParameterRecords(parameters[i], j);
            }
        }
    }

    private boolean readGribFile() throws Exception {
        boolean isValidFile = false;

        if (filename != null) {
            gribFile = new GribFile(filename);
        } else {
            gribFile = new GribFile(inputStream);
        }

        GribRecord[] gribLight = gribFile.getLightRecords();
        if (gribLight.length > 0) {
            getForecastTimes(gribLight[0].getPDS());
            isValidFile = true;
        }
        return isValidFile;
    }

    /**
     * Builds a space-separated list of the type ids, with a trailing space, for the debug message
     * in getGeometryRecord.
     */
    private StringBuffer getGrigFileParametersInfo() {
        StringBuffer info = new StringBuffer();
        for (int i = 0; i < parameters.length; i++) {
            info.append(parameters[i] + ' ');
        }
        return info;
    }


    /**
     * Pipeline for one parameter and member: numeric id, first geometry, level (from the
     * configuration, else from the file), dates, unit from the first date's record, header, then
     * one coverage per date.
     */
    private void getParameterRecords(String parameter, int forecastIndex) throws Exception {
        int parameterId = 0;

        try {
            parameterId = parseInteger(parameter);
        } catch (IOException e) {
            log.error("Parameter '" + parameter + "' is not valid, it has not a numeric value !", e);
            return;
        }

        GribRecordGDS gds = getGeometryRecord(parameterId);
        if (gds == null) {
            return;
        }

        /* first it will be checked the configuration file grib level,
         * and then the grid level
          */
        int levelCode = gribReaderConfiguration.getLevel(parameterId);
        // A configured level overrides the file, so one level can be chosen when a parameter
        // occurs at several levels.
        if (levelCode == NO_LEVEL) {
            levelCode = getLevelCode(parameterId, gds);
        }

        GribPDSLevel level = getGridLevel(parameterId, gds, levelCode);
        if (level == null) {
            return;
        }

        Date[] dates = getDates(parameterId, gds, level, forecastIndex);
        // This record is fetched only to read the unit; the values are read again per date in
        // parseRecords.
        GribRecord record = getGribRecord(parameterId, gds, level, dates[0], forecastIndex);

		String paramUnit = record.getUnit();

        DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
        timeSeriesHeader.setParameterId(parameter);
        timeSeriesHeader.setForecastTime(externalForecastTime);
        // A null or empty unit leaves the header unit unset.
        if (paramUnit != null && paramUnit.length() > 0) {
			timeSeriesHeader.setUnit(paramUnit);
		}
		// The member index is forecastIndex, so it is 0 for GRIBBASIC and non-ensemble files.
		timeSeriesHeader.setEnsembleMemberIndex(forecastIndex);

        contentHandler.setNewTimeSeriesHeader(timeSeriesHeader);
        // If the handler rejects the header for all times, no record of this parameter is decoded.
        if (contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) {
        	return;
        }

        parseRecords(parameterId, forecastTime, gds, level, dates, forecastIndex);
    }


    private void getForecastTimes(GribRecordPDS pds) {
        externalForecastTime = pds.getLocalBaseTime().getTimeInMillis();
        forecastTime = pds.getLocalForecastTime().getTimeInMillis();
    }

    /**
     * Returns null when the parameter has no grid, and the caller then skips it; with several
     * grids only the first is used.
     */
    private GribRecordGDS getGeometryRecord(int parameterId) {
        GribRecordGDS[] gdsArray = gribFile.getGridsForType(parameterId);
        if (gdsArray.length < 1) {
            if (log.isDebugEnabled()) {
                log.debug(virtualFileName + ": " + "no grid geometry found for parameter " +
                        parameterId + ",\n" +
                        "available parameters in this file: " + getGrigFileParametersInfo());
            }
            return null;
        } else if (gdsArray.length > 1 && log.isDebugEnabled()) {
            log.debug(virtualFileName + ": " +
                    gdsArray.length +
                    " grid geometry available for " +
                    parameterId +
                    ", only the first geometry wil be used !");
        }
        return gdsArray[0];
    }

    /**
     * A grid that is not lat/lon becomes a plain NY by NX grid with no coordinates. A lat/lon grid
     * becomes a regular WGS84 grid anchored at its upper-left cell centre, with cell sizes taken
     * from the spacing between the first and last cell centres.
     */
    private static Geometry getGeometry(GribRecordGDS gds) {
        if (!(gds instanceof GribGDSLatLon)) {
            return NonGeoReferencedGridGeometry.create(gds.getGridNY(), gds.getGridNX());
        }
        
        double firstCellCenterLat = gds.getGridLat1();
        double firstCellCenterLon = gds.getGridLon1();
        double lastCellCenterLat = gds.getGridLat2();
        double lastCellCenterLon = gds.getGridLon2();
        
        // These two steps unwrap longitudes across the 180 meridian. Example: lon1 170, lon2 -170
        // and DX > 0 turn lon2 into 190, giving a width of 20; with NX 11 the cell width is 2.
        if (gds.getGridDX() > 0 && lastCellCenterLon < firstCellCenterLon) {
            lastCellCenterLon += 360;
        }

        if (gds.getGridDX() < 0 && lastCellCenterLon > firstCellCenterLon) {
            lastCellCenterLon -= 360;
        }

        double gridWidth = Math.abs(lastCellCenterLon - firstCellCenterLon);
        double gridHeight = Math.abs(lastCellCenterLat - firstCellCenterLat);

        double cellWidth = gridWidth / (gds.getGridNX() - 1);
        double cellHeight = gridHeight / (gds.getGridNY() - 1);

        // A positive DY means the first row lies furthest south, so the top latitude is the last
        // one. Example: lat1 -10 and lat2 10 give 10; a positive DX puts the west edge at the
        // first longitude.
        double upperLeftCellCenterLat = gds.getGridDY() > 0 ? lastCellCenterLat : firstCellCenterLat;
        double upperLeftCellCenterLon = gds.getGridDX() > 0 ? firstCellCenterLon : lastCellCenterLon;
        // Brings the anchor longitude back into the range -180 to 180, so an unwrapped 190 becomes
        // -170.
        if (upperLeftCellCenterLon > 180) upperLeftCellCenterLon -= 360;
        if (upperLeftCellCenterLon < -180) upperLeftCellCenterLon += 360;
        
        GeoPoint firstCellCenter = new Wgs1984Point(upperLeftCellCenterLat , upperLeftCellCenterLon);
        return RegularGridGeometry.create(GeoDatum.WGS_1984,
                    firstCellCenter,
                    cellWidth,
                    cellHeight,
                    gds.getGridNY(),
                    gds.getGridNX());
    }

    /**
     * Takes the first level type (z unit) found for this parameter and grid, and logs a warning
     * when the count is not exactly one.
     */
    private int getLevelCode(int parameterId, GribRecordGDS gds) {
        int[] levelTypes = gribFile.getZunitsForTypeGrid(parameterId, gds);

        if (levelTypes.length != 1) {
            GribPDSLevel[] levels = gribFile.getLevelsForTypeGridUnit(parameterId, gds, levelTypes[0]);
            log.warn(virtualFileName + ": there are more " +
                    "levels for the parameter " + parameterId +
                    " ! The values for the level " +
                    levelTypes[0] + " (" + levels[0].getName()
                    + ',' + levels[0].getUnits() + ") wil be taken.");
        }
        return levelTypes[0];
    }

    /**
     * Picks the first level for the code and warns when there are several; with none it logs an
     * error and returns null, and the caller then skips the parameter.
     */
    private GribPDSLevel getGridLevel(int parameterId, GribRecordGDS gds, int levelCode) {
        GribPDSLevel level = null;

        GribPDSLevel[] levels = gribFile.getLevelsForTypeGridUnit(parameterId, gds, levelCode);
        if (levels.length > 0) {
            if (levels.length > 1) {
                log.warn(virtualFileName + ": " +
                        "there are more " +
                        "levels for parameter " +
                        parameterId + " and levelCode " + levelCode + "! " +
                        "The values for the level " +
                        levels[0].getIndex() +
                        '(' + levels[0].getName() + ','
                        + levels[0].getUnits() + ") wil be taken.");
            }

            level = levels[0];
        } else {
            log.error(virtualFileName + ": the level code " +
                    levelCode + " for parameter " + parameterId + " not found in this file !");
        }
        return level;
    }

    /**
     * GRIBBASIC looks up dates by the string type id and ignores the member; GRIB passes the
     * numeric id and the member index; no dates raises an Exception.
     */
    private Date[] getDates(int parameterId, GribRecordGDS gds, GribPDSLevel level, int forecastIndex) throws Exception {
        Date[] dates;

        if (readerType == GRIBBASIC) {
            dates = gribFile.getDatesForTypeGridLevel(String.valueOf(parameterId), gds, level);
        } else {
            dates = gribFile.getDatesForTypeGridLevel(parameterId, gds, level, forecastIndex);
        }

        if (dates == null || dates.length < 1) {
            throw new Exception("no dates for the parameter ! " + parameterId + "and forecast nr " +forecastIndex);
        }
        return dates;
    }

    /**
     * Uses the same lookup split as getDates, keyed on level.getLevel() and one date.
     */
    private GribRecord getGribRecord(int parameter, GribRecordGDS gds, GribPDSLevel level, Date date, int forecastIndex) throws Exception {
        GribRecord gribRecord;

        if (readerType == GRIBBASIC) {
            gribRecord = gribFile.getRecord(String.valueOf(parameter), gds, level.getLevel(), date);
        } else {
            gribRecord = gribFile.getRecord(parameter, gds, level.getLevel(), date, forecastIndex);
        }
        return gribRecord;
    }

    /**
     * The geometry is built once per parameter and shared by every date; each date then sets the
     * time, decodes its record, flips rows if needed and applies the fields.
     */
    private void parseRecords(int parameter, long forecastTime, GribRecordGDS gds, GribPDSLevel level, Date[] dates, int forecastIndex) throws Exception {
        Geometry geometry = getGeometry(gds);

        if(geometry == null) {
			return;
		}

        for (int count = 0; count < dates.length; count++) {
            Date date = dates[count];
            // When record times are ignored, every grid gets the same forecastTime and the
            // per-time rejection check is not made.
            if (gribRecordTimeIgnore) {
            	contentHandler.setTime(forecastTime);
            } else {
            	contentHandler.setTime(date.getTime());
            	if (contentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected()) {
            		continue;
            	}
            }

            GribRecord record = getGribRecord(parameter, gds, level, date, forecastIndex);
			// Runs only when assertions are enabled with -ea; it checks that the record uses the
			// grid the geometry was built from.
			assert (record.getGDS().equals(gds));
			float[] values = record.getValues();
			record.dispose();

			// The geometry is anchored at the upper-left cell, so data that starts in the
			// south-west has its rows reversed to start at the north.
			if (gridStartPoint.equalsIgnoreCase("SW")) {
				GridUtils.reverseOrderRows(values, geometry);
			}

            contentHandler.setGeometry(geometry);
			contentHandler.setValueResolution(record.getScale());
            contentHandler.setCoverageValues(values);
            contentHandler.applyCurrentFields();
        }
    }

    /**
     * Turns a NumberFormatException into an IOException that keeps it as the cause, which
     * getParameterRecords catches in order to skip the parameter.
     */
    private int parseInteger(String str) throws IOException {
        try {
            int intnumber;
            intnumber = Integer.parseInt(str);
            return intnumber;
        } catch(NumberFormatException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

	/**
	 * Holds the map from parameter id to level code. A null file name is valid and gives an empty
	 * map; a missing file or any bad entry marks the configuration invalid.
	 */
	private class GribReaderConfiguration {
		private boolean configFileValid = true;
        private String configFilename;
        private Map recordDefinitionMap = new HashMap();

		public GribReaderConfiguration(String configFilename) {
		  	this.configFilename = configFilename;

		   if (configFilename != null) {
			   File file = new File(configFilename);
               if (!file.exists()) {
            	   log.error(configFilename + " not found !");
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

		/**
		 * Gets the levelId for the given parameterId.
		 * This method is used when there are more levels in a grib file
		 * and the parameterId is not unique.
		 *
		 * @param parameterId  When the configuration specifies a level for the given parameterId
		 *                     this method will return it, otherwise <code>NO_LEVEL</code> will be returned.
		 * @return int the configured level, or <code>NO_LEVEL</code> when it is
		 *             not given in the configuration.
		 */
		public int getLevel(int parameterId) {
           // The lookup uses a boxed key, which matches the Integer keys that createRecordMap
           // stores.
           Integer levelId = (Integer)recordDefinitionMap.get(new Integer(parameterId));
           if (levelId != null) {
        	   return levelId.intValue();
           }

           return NO_LEVEL;
		}

		/**
		 * The system id carries the file path into the parser for error reporting; any failure
		 * marks the configuration invalid and returns an empty map, and try-with-resources closes
		 * the reader.
		 */
		private Map unmarshalConfiguration(File configurationFile) {
		    Map recordMap = new HashMap();
		    try (Reader reader = new BufferedReader(new FileReader(configurationFile))) {
                Unmarshaller unmarshaller = new Unmarshaller(GribTimeSeriesReaderComplexType.class);
                InputSource source = new InputSource(reader);
                source.setSystemId(configurationFile.toString());
                GribTimeSeriesReaderComplexType gribTimeSeriesReaderComplexType = (GribTimeSeriesReaderComplexType) unmarshaller.unmarshal(source);
                recordMap = createRecordMap(gribTimeSeriesReaderComplexType.getRecordDefinition());
            } catch (Exception e) {
                configFileValid = false;
                log.error(configFilename + ": this grib reader configuration is invalid:\n" + ExceptionUtils.getMessage(e), e);
            }
		    return recordMap;
		}

		/**
		 * Stops at the first non-numeric id or level, or at the first duplicate id, and marks the
		 * configuration invalid; a null array gives an empty map.
		 */
		private Map createRecordMap(RecordDefinition[] recordDefinition) {
            Map recordMap = new HashMap();
            if (recordDefinition == null) {
            	return recordMap;
			}

			int n = recordDefinition.length;
            for (int i=0; i<n; i++) {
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

                // Each parameter id may map to one level only, so a repeated id is an error rather
                // than an overwrite.
                if (recordMap.get(parId) != null) {
                    configFileValid = false;
                    log.error(configFilename + ": parameterId " + strParId + " is specified more than once !");
                    break;
                }

                recordMap.put(parId, levelId);
            }

            return recordMap;
		}

		/**
		 * Returns null for null, empty or non-numeric text; the caller has already trimmed the
		 * text, so " 5" parses as 5.
		 */
		private Integer getIntegerValue(String valueText) {
	        Integer intValue = null;

	        if (valueText != null && valueText.length() > 0) {
	            try {
	                int value = Integer.parseInt(valueText);
	                intValue = new Integer(value);
	            } catch (NumberFormatException e) {
	                // not a number, null is returned
	            }
	        }
	        return intValue;
		}
	}
}

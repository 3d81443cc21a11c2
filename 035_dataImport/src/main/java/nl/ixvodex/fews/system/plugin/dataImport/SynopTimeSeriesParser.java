/*
 * Reads SYNOP weather observations from fixed-width text and hands the wanted values to a
 * TimeSeriesContentHandler. parse checks its arguments, takes the time zone and wanted headers
 * from the handler, and registers each header as a handler column. readFile then walks the lines:
 * it parses the date, drops lines whose station is not wanted, turns each measurement field into a
 * float and forwards present values through addValue, which maps a location and parameter pair
 * back to its header column. Rain is stored under a parameter name built from its accumulation
 * period, taken from the file or derived from the observation hour by mapTimeHorizon.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import nl.ixvodex.io.FixedWidthReader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesTextParser;

/**
 * Parses SYNOP time series files in fixed width format.
 */

public class SynopTimeSeriesParser implements TimeSeriesTextParser {
	//Some constants secifying parameter id
	public static final String readerType = "SYNOP";
    public static final String WINDDIR = "winddirection";
    public static final String WINDVEL = "windspeed";
    public static final String TEMP = "temperature";
    public static final String MELTTEMP = "meltingpoint";
    public static final String AIRPRESSURE = "pressure";
    public static final String RAINFALL_ = "rainfall_";
    public static final String RAINFALL_TIME = "rainfallduration";
    public static final String SUN_TIME = "sunduration";
    public static final String RAINFALL_24 = "rainfall_24";
    public static final String SNOWHEIGHT = "snowheight";
    public static final String NEWSNOWHEIGTH = "newsnowheight";

    //Column definition
	private int[] columnWidths = {11, 1, 5, 3, 2, 5, 5, 6, 5, 2, 4, 4, 4, 4};
    /** second column is not used, it is empty (as string of length one: ""). So dont use column. */
    private final int DATECOLUMN = 0;
    private final int LOCATIONCOLUMN = 2;
    private final int WINDDIRCOLUMN = 3;
    private final int WINDSPEEDCOLUMN = 4;
    private final int TEMPCOLUMN = 5;
    private final int MELTTEMPCOLUMN = 6;
    private final int PRESSURECOLUMN = 7;
    private final int RAINCOLUMN = 8;
    private final int RAINTIMECOLUMN = 9;
    private final int SUNTIMECOLUMN  = 10;
    private final int RAIN24COLUMN  = 11;
    private final int SNOWCOLUMN  = 12;
    private final int NEWSNOWCOLUMN   =13;

    /**
     * Handed to the FixedWidthReader as its comment line prefix.
     */
    private String commentLinePrefix = "?";
    /**
     * Result of parseValue for an empty field; NaN makes the isNaN checks in readFile skip the
     * value.
     */
    private float missingValue = Float.NaN;

    //Date handling
    private DateFormat dateFormat = new SimpleDateFormat("yyMMddHHmm");


    //Class attributes
    private boolean isValid = false;
    /**
     * Set once the unsupported-hour message has been sent, so mapTimeHorizon reports it only once
     * per instance.
     */
    private boolean timeHorizonMsg = false;
    private FixedWidthReader reader = null;
    private TimeSeriesContentHandler contentHandler;
    private TimeSeriesHeader[] wantedHeaders;

    /**
     * Both maps serve as sets, with each id as key and value; setHeadersToRead fills them, and
     * readFile and addValue consult them. They are not cleared between parse calls, so entries
     * accumulate on a reused instance.
     */
    private HashMap wantedLocationsMap = new HashMap();
    private HashMap wantedParametersMap = new HashMap();

	public SynopTimeSeriesParser() {
	}

	/**
	 * Null arguments raise IllegalArgumentException before anything is read or registered.
	 */
	public void parse(Reader reader, String fileName,
			TimeSeriesContentHandler contentHandler) throws IOException {
		if (reader == null) {
			throw new IllegalArgumentException("reader == null");
		}
		if (fileName == null) {
			throw new IllegalArgumentException("fileName == null");
		}
		if (contentHandler == null) {
			throw new IllegalArgumentException("contentHandler == null");
		}
		this.contentHandler = contentHandler;
		// The zone must be set before readFile parses the first date; otherwise stamps would be
		// read in the format's default zone.
		this.dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());

		this.reader = new FixedWidthReader(reader);
		this.reader.setCommentLinePrefix(this.commentLinePrefix);
		wantedHeaders = this.contentHandler.getWantedHeaders();
		setHeadersToRead(wantedHeaders);
		// The finally block closes the wrapping reader even when readFile throws.
		try {
			readFile();
		} finally {
			if (this.reader != null) {
				this.reader.close();
			}
		}
	}

    /**
     * Column i in the handler belongs to headers[i], and addValue later searches the same array
     * and passes the index it finds to setColumn, so both must use the same order. Locations and
     * parameters are collected independently, so a line can pass both filters for a pair that has
     * no header; addValue then finds no column and stores nothing.
     */
    private void setHeadersToRead(TimeSeriesHeader[] headers) {
        for (int i=0; i<headers.length; i++) {
        	contentHandler.setColumn(i);
        	contentHandler.setHeader(headers[i]);
            String loc = headers[i].getLocationId();
            String par = headers[i].getParameterId();
            if (wantedLocationsMap.get(loc)==null) {
                wantedLocationsMap.put(loc,loc);
            }
            if (wantedParametersMap.get(par)==null) {
                wantedParametersMap.put(par,par);
            }
        }
    }

    /**
     * Reads until readLineTrimeElements returns null and returns false if any line had an
     * unparsable date. Such lines are skipped, and only the first of them is reported through the
     * handler's error.
     */
    private boolean readFile() throws IOException {
        boolean success = true;
        String[] items;
        boolean parseException = false;
        while ((items=reader.readLineTrimeElements(columnWidths))!=null) {
            //final check on date and time (should be valid)
            long time;
            try {
                time = dateFormat.parse(items[DATECOLUMN]).getTime();
            } catch (ParseException e) {
            	if (!parseException) {
            		contentHandler.error("File contains invalid dates: " + e.getMessage(), e);
            		parseException = true;
            	}
                success = false;
                continue;
            }

            // Lines with an empty or unwanted station are dropped before any value is parsed.
            String locationId = items[LOCATIONCOLUMN];
            if (locationId.length() < 1 || wantedLocationsMap.get(locationId)==null) {
                //Do not wan't this locatoion or it is missing
                continue;
            }


            float windDirValue = parseValue(items[WINDDIRCOLUMN]);
            float windVelValue = parseValue(items[WINDSPEEDCOLUMN]);
            float tempValue = parseValue(items[TEMPCOLUMN]);
            float melttempValue = parseValue(items[MELTTEMPCOLUMN]);
            float pressureValue = parseValue(items[PRESSURECOLUMN]);
            // A negative rain field, or an unparsable one (parseValue gives negative infinity),
            // counts as zero rain; only an empty field leaves NaN, and then no rain is stored.
            float rainValue = parseValue(items[RAINCOLUMN]);
            if (rainValue < 0) {
                rainValue = 0;
            }

            float rainTimeValue = parseValue(items[RAINTIMECOLUMN]);
            float sunTimeValue = parseValue(items[SUNTIMECOLUMN]);
            // For 24 hour rain and both snow fields, a negative or unparsable value becomes NaN
            // and is not stored.
            float rain24Value = parseValue(items[RAIN24COLUMN]);
            if (rain24Value < 0) {
                rain24Value = Float.NaN;
            }
            float snowValue = parseValue(items[SNOWCOLUMN]);
            if (snowValue < 0) {
                snowValue = Float.NaN;
            }
            float newsnowValue = parseValue(items[NEWSNOWCOLUMN]);
            if (newsnowValue < 0) {
                newsnowValue = Float.NaN;
            }

			if (!Float.isNaN(windDirValue)) {
				addValue(locationId, WINDDIR, time, windDirValue);
			}
			if (!Float.isNaN(windVelValue)) {
				addValue(locationId, WINDVEL, time, windVelValue);
			}
			if (!Float.isNaN(tempValue)) {
				addValue(locationId, TEMP, time, tempValue);
			}
			if (!Float.isNaN(melttempValue)) {
				addValue(locationId, MELTTEMP, time, melttempValue);
			}
			if (!Float.isNaN(pressureValue)) {
				addValue(locationId, AIRPRESSURE, time, pressureValue);
			}

			// Rain with an empty period field takes its period from mapTimeHorizon; for example,
			// an observation at 06:00 UTC gives 12 and is stored as rainfall_12.
			if (!Float.isNaN(rainValue)) {
				if (Float.isNaN(rainTimeValue)) {
					rainTimeValue = mapTimeHorizon(time);
					if (rainTimeValue < 0) {
						// Only the rain value of this line is skipped; the sunshine, 24-hour rain
						// and snow values of this line are still stored.
						rainTimeValue = Float.NaN;
					}
				}
				if (!Float.isNaN(rainTimeValue)) {
					addRainValue(locationId, time, rainTimeValue, rainValue);
				}
			}
			if (!Float.isNaN(sunTimeValue)) {
				addValue(locationId, SUN_TIME, time, sunTimeValue);
			}
			if (!Float.isNaN(rain24Value)) {
				addValue(locationId, RAINFALL_24, time, rain24Value);
			}
			if (!Float.isNaN(snowValue)) {
				addValue(locationId, SNOWHEIGHT, time, snowValue);
			}
			if (!Float.isNaN(newsnowValue)) {
				addValue(locationId, NEWSNOWHEIGTH, time, newsnowValue);
			}
        }
        return success;
    }

    /**
     * Takes the UTC time of day as the epoch milliseconds modulo one day (86,400,000). 00 and 12
     * UTC map to 6, and 06 and 18 UTC map to 12; for example, 18:00 gives a remainder of
     * 64,800,000 and returns 12. Any other time returns -1 and is reported at debug level once per
     * instance.
     */
    private int mapTimeHorizon(long time) {
        long daytime = (time % (24*60*60*1000));
        if (daytime==0) {
            return  6;
        } else if (daytime==(6*60*60*1000)) {
            return 12;
        } else if (daytime==(12*60*60*1000)) {
            return 6;
        } else if (daytime==(18*60*60*1000)) {
            return 12;
        }else {
            if (!timeHorizonMsg) {
                TimeZone fileTimeZone = dateFormat.getTimeZone();
                DateFormat fmt = new SimpleDateFormat("HH:mm");
                String daytimeGMT= fmt.format(new Date(daytime));
                contentHandler.debug("Cannot determine time horizon for (HH:mm) :  " + daytimeGMT +
                                     " GMT (file time is " + dateFormat.format(new Date(time)) + " " +
                                     fileTimeZone.getID() + ").  Only 00, 06, 12 and 18 GMT supported.");
                timeHorizonMsg =true;
            }
            return -1;
        }
    }

	/**
	 * Drops values whose parameter no header asks for, then uses the first header with the same
	 * location and parameter as the handler column; without such a header nothing is written. For
	 * each stored value, setColumn, setTime and putValue are called in that order.
	 */
	private void addValue(String locationId, String parameterId, long time,
			float value) throws IOException {
		if (wantedParametersMap.get(parameterId) == null) {
			return;
		}
		int column = -1;
		for (int i = 0; i < wantedHeaders.length; i++) {
			if (wantedHeaders[i].getLocationId().equals(locationId)
					&& wantedHeaders[i].getParameterId().equals(parameterId)) {
				column = i;
				break;
			}
		}
		if (column > -1) {
			contentHandler.setColumn(column);
			contentHandler.setTime(time);
			contentHandler.putValue(value);
		}
	}

    /**
     * The period is truncated to an integer, so a period field of 12 or 12.5 gives the parameter
     * rainfall_12.
     */
    private void addRainValue(String locationId, long timeValue, float rainTimeValue, float rainValue) throws IOException {
        int intRainTime = (int) rainTimeValue;
        String rainparamter = RAINFALL_.concat(Integer.toString(intRainTime));
        addValue(locationId,rainparamter,timeValue,rainValue);
    }

    /**
     * Returns NaN for null or empty text, negative infinity for text that Float.parseFloat
     * rejects, and the parsed number otherwise.
     */
    private float parseValue(String valueText) {
        float value = missingValue;
        if (valueText != null && valueText.length() > 0) {
            try {
                value = Float.parseFloat(valueText);
            } catch (NumberFormatException e) {
                value = Float.NEGATIVE_INFINITY;
            }
        }
        return value;
    }

}

/*
 * Reads a Swiss radar basin text file of colon-separated key/value lines and emits one value per
 * wanted location, all at the single time given in the file header. readHeader scans the
 * ACCUM_UNIT, BASIN_TIME and BASIN_MISSING lines up to the first BASIN_VALUE line, which it
 * accepts only if all three keys were valid. setTimeSeriesHeaders(String) then registers a header
 * alias per wanted header and maps location ids to alias indexes. readData emits every BASIN_VALUE
 * line whose location is in that map. Wanted headers must be set before parse, and each parse
 * resets the header state through initialize.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Parses the Switzerland radar data. Merges data into one FEWS ts. The locations in FEWS will have to be named like in the
 * data coming from the supplier
 */
public class SwissRadarTimeSeriesParser implements TextParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer {
   private static final Logger log = LogManager.getLogger();
   
   private final static String KEY_UNIT = "ACCUM_UNIT";
   private final static String KEY_MISSING_VALUE =  "BASIN_MISSING";
   private final static String KEY_TIME = "BASIN_TIME";
   private final static String KEY_VALUE = "BASIN_VALUE";
   private final static char KEY_DELIMITER = ':'; 
   
   /**
    * Sentinels for header fields that are not yet read or could not be parsed; the
    * Float.isInfinite checks depend on VALUE_UNDEFINED being infinite.
    */
   private final static long TIME_UNDEFINED = Long.MIN_VALUE;
   private final static float VALUE_UNDEFINED = Float.NEGATIVE_INFINITY;
   
   /**
    * Parses the header time as date, hours and minutes plus a zone name; each parse replaces its
    * default zone with the handler's.
    */
   private final FastDateFormat dateFormat = FastDateFormat.getInstance("ddMMMyyyy HHmmz", TimeZoneUtils.GMT, Locale.US, null);
   
   private TimeSeriesHeader[] wantedHeaders = null;
   private LineReader reader;
   private TimeSeriesContentHandler contentHandler;
   
   /**
    * Maps a location id to its index in wantedHeaders, which is also the header alias index given
    * to the handler.
    */
   private HashMap wantedLocationsMap;
   private String headerUnit; 
   private long headerTime;
   private float headerMissValue; 
    
   public void setTimeSeriesHeaders(TimeSeriesHeader[] headers) {
        this.wantedHeaders = ObjectUtils.unsafe(headers);
   }
    
   public void parse(LineReader reader, String locationId, TimeSeriesContentHandler contentHandler) throws IOException {
      this.contentHandler = contentHandler;
      dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
      this.reader = reader;
      readFile();
   }
   
   private void readFile()throws IOException {
      initialize();
      String firstDataLine = readHeader(); // reads only the first "BASIN_VALUE" line if all keys are on its place 
      // The missing value is registered even when the header was incomplete, in which case it may
      // still be VALUE_UNDEFINED.
      contentHandler.addMissingValue(headerMissValue);// contentHandler initialized with a missing value
      // A null first data line means a header key was absent, invalid or placed after the values,
      // and nothing is emitted.
      if (firstDataLine != null) {
         setTimeSeriesHeaders(headerUnit);// contentHandler initialized with headers 
         if (log.isDebugEnabled())
            log.debug("Reading data for the header (unit,miss.value,time) : "+headerUnit +
                  " , " + headerMissValue + " , " + debugDateFormat.format(new Date(headerTime))); 
         readData(firstDataLine);
      }
      
   }
   
   private void initialize() {
      wantedLocationsMap = new HashMap();
      headerUnit = null;
      headerTime = TIME_UNDEFINED;
      headerMissValue = VALUE_UNDEFINED;
   }
   
   private String readHeader() throws IOException{
      String line;
      String firstDataLine = null;
      boolean allKeysFound = false;
      // stops at the first data line or at the first invalid header line
      while ((line = reader.readLine()) != null ) {
         // Lines with other keys are skipped, and a key line with an unusable value ends the scan
         // with null. allKeysFound is recomputed after each valid key, so the three keys may
         // appear in any order.
         if (line.startsWith(KEY_UNIT)) {
            headerUnit = getUnit(line);
            if(headerUnit != null) 
               allKeysFound = getAllKeysFound(headerUnit, headerTime, headerMissValue);
            else
               break;
         } else if(line.startsWith(KEY_TIME)) { 
            headerTime = getTime(line);
            if(headerTime != TIME_UNDEFINED) 
               allKeysFound = getAllKeysFound(headerUnit, headerTime, headerMissValue);
            else
               break;
         } else if(line.startsWith(KEY_MISSING_VALUE)) { 
            headerMissValue = getValue(line);
            if(!Float.isInfinite(headerMissValue)) 
               allKeysFound = getAllKeysFound(headerUnit, headerTime, headerMissValue);
            else
               break;
         }else if(line.startsWith(KEY_VALUE)) {
            // The scan always stops at the first BASIN_VALUE line. If any key was missing or
            // invalid before it, an error is logged and null is returned.
            if(allKeysFound) 
               firstDataLine = line;
            else
               log.error("The file has wrong format, not all required keys "+
                  KEY_UNIT+","+KEY_TIME+","+KEY_MISSING_VALUE+" specified before the key "+ KEY_VALUE);
            break;
         }
      }
      return firstDataLine;
   }
   
   private void setTimeSeriesHeaders(String unit) {
      // An alias is created for every wanted header, but a duplicated location id keeps only its
      // first index in the map, so values for that location go to the first alias.
      for (int i=0; i<wantedHeaders.length; i++ ) {
         String lId = wantedHeaders[i].getLocationId();
         //headerTime in this DefaultTimeSeriesHeader is irrelevant
         DefaultTimeSeriesHeader hdr = new DefaultTimeSeriesHeader();
         hdr.setLocationId(wantedHeaders[i].getLocationId());
         hdr.setUnit(unit);
         contentHandler.createTimeSeriesHeaderAlias(i,hdr);

         if( wantedLocationsMap.get(lId) == null ) 
            wantedLocationsMap.put(lId,new Integer(i));
         else 
               log.error("Location "+ lId +" is configured more than once in the timeseries import configfile ? "+
                  " Please check it. Parser continues reading data ....");
      }
   }
   
   private void readData(String firstDataLine)throws IOException {
      // The time is set once, so every value emitted from this file shares the header time.
      contentHandler.setTime(headerTime);
      putLocationAndValue(firstDataLine);
      // The remaining lines pass through the same filter as the first data line, which ignores
      // lines that are not values.
      reader.forEachLine((line)->{
         putLocationAndValue(line);
      });
   }
   
   private void putLocationAndValue(String line) throws IOException {
      if (!line.startsWith(KEY_VALUE))
         return; // ignore other keys
      String location = getLocation(line);
      if (location == null)
         return; // no location defined
      Object fewsIndexObj = wantedLocationsMap.get(location);
      if (fewsIndexObj == null)
         return; // not wanted location
      float value = getValue(line);
      // An empty or unparsable value comes back as infinity and is dropped instead of being
      // emitted.
      if ( Float.isInfinite(value) )// because empty value is infinite
         return;
      // The mapped index selects the alias created in setTimeSeriesHeaders; the value is applied
      // at the time set in readData.
      int index = ( (Integer)fewsIndexObj).intValue();
       contentHandler.setTimeSeriesHeader(index);
       contentHandler.setValue(value);
       contentHandler.applyCurrentFields();
   }
   
   private boolean getAllKeysFound(String unit, long time, float missingValue) {
      if(unit == null || time == TIME_UNDEFINED || Float.isInfinite(missingValue) )
         return false;
      else
         return true;
   }
   
   private String getUnit(String keyValueLine) {
      // Takes the text to the right of the colon, so "ACCUM_UNIT: mm" gives "mm" after trimming;
      // blank text counts as no unit.
      String unit = TextUtils.rightFrom(keyValueLine,KEY_DELIMITER);
      if (unit == null || unit.trim().length() <1) {
         log.warn("No unit specified in the line: "+keyValueLine);
         return null;// no unit defined
      }
      unit = unit.trim();
      return unit;
   }
   
   private long getTime(String keyValueLine) {
      String s = TextUtils.rightFrom(keyValueLine,KEY_DELIMITER);
      long t = TIME_UNDEFINED;
      if (s != null) {
         // Splits on spaces and takes the first nine characters of the first token as ddMMMyyyy
         // and the second token as HHmmz. For example, 01JAN2010 and 1200GMT are joined and parsed
         // as "01JAN2010 1200GMT". Fewer than two tokens or a date shorter than nine characters
         // leaves TIME_UNDEFINED.
         String[] timeDateString = TextUtils.split(s, ' ');
         if (timeDateString.length >1 && timeDateString[0].length() >= 9)
            t = parseTime(timeDateString[0].substring(0, 9) + " " + timeDateString[1]);
      }
      if (t==TIME_UNDEFINED)
         log.error("Time format not correct. It should be for date ddMMMyyyy "+
                 " and for time HHmmz.  Line: "+keyValueLine);
      return t;
   }
   
   private float getValue(String keyValueLine) {
      String s = TextUtils.rightFrom(keyValueLine,KEY_DELIMITER);
      // Absent text after the colon, a blank value or a non-number all yield VALUE_UNDEFINED,
      // which callers test with Float.isInfinite.
      float v = VALUE_UNDEFINED;
      if (s != null ) 
         v = parseValue(s);
      if (Float.isInfinite(v))// because empty value is infinite
         log.error("The line has a value in wrong format: "+keyValueLine);
      return v;
   }
   
   private String getLocation(String keyValueLine) {
      // The location is the key to the left of the colon, trimmed and cut after its last
      // underscore.
      String location = TextUtils.leftFrom(keyValueLine,KEY_DELIMITER);
      if (location != null) 
         location = TextUtils.rightFromLast(location.trim(),'_');// gives x02 from T_O_BASIN_x02 
      if (location == null || location.trim().length() <1) {
         log.warn("No location specified in the line: "+keyValueLine);
         return null;// no location defined
      }
      return location.trim();
   }
   
   
   private long parseTime(String s) {
      try {
         return dateFormat.parse(s).getTime();
      } catch (ParseException e) {
         // A parse failure becomes the TIME_UNDEFINED sentinel instead of an exception, and
         // getTime logs it.
         return TIME_UNDEFINED;
      }
      
   }
   
   private float parseValue(String valueStr) {
      float inputValue = VALUE_UNDEFINED;
      if (valueStr != null) {
         valueStr = valueStr.trim();
         if (valueStr.length() > 0)
           try {
               inputValue = TextUtils.parseFloat(valueStr);
            } catch (NumberFormatException e) {
               inputValue = VALUE_UNDEFINED;
            }
      }
      return inputValue;
   }
   
   /**
    * Used only in readFile's debug log, where it prints the header time in GMT.
    */
   private final FastDateFormat debugDateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
}

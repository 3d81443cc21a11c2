package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.Reader;
import java.util.Calendar;

import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesTextParser;

import org.apache.log4j.Logger;

/**
* WSD time series reader.
* <p/>
* The first (header) line contains the list of LocationId-s after position 17;
* positions 1-17 are empty or contain a date of 5 columns.
* <p/>
* Each following record contains year, month, day, hour and minute
* (5 columns) followed by one value per location.
* Lines starting with ! are skipped.
* <p/>
* Class is NOT thread safe.
*/
public class WsdTimeSeriesParser implements TimeSeriesTextParser {

  private static final Logger log = Logger.getLogger(WsdTimeSeriesParser.class);

  public static final String readerType = "WSD";

  private char columnSeparatorChar = ',';     // The column separator, usually a comma

  /**
   * Default flag list; the constructor replaces it.
   */
  private float[] fltReaderMissingValue = {Float.NaN}; // missing value flags in the external file
  private float missingValue = Float.NaN;    // used for empty values

  private CsvReader reader = null;

  private TimeSeriesContentHandler contentHandler;

  /**
     * This constructor sets the missing values
     */
    public WsdTimeSeriesParser(float[] missingValues) {

      // The array is kept by reference, so later changes by the caller affect parsing.
      fltReaderMissingValue = missingValues;

    }


  public void parse(Reader reader, String fileName, TimeSeriesContentHandler contentHandler) throws IOException {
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
    this.reader = new CsvReader(reader);
    this.reader.setColumnSeparatorChar(this.columnSeparatorChar);
    try{
      parseFile(fileName);
    }
    finally{
      if (this.reader != null){
        this.reader.close();
      }
    }
  }


  private void parseFile(String filename) throws IOException {

    // Calendar in the handler's default zone. clear() before each set keeps seconds and
    // milliseconds at zero.
    Calendar dateRead = Calendar.getInstance(this.contentHandler.getDefaultTimeZone());
    int valueIndex = 5;
    boolean invalidRecordsFound = false;

    // read first (metadata) line
    String line = reader.readLine();
    if (line == null){
      throw new IOException("File is empty ? It does not contain the header line (first line)");
    }

    // An invalid header is only logged, not sent to the handler. The file then yields no series.
    if (!headerLineFormatValid(line, 17)){
      // validation failed
      return;
    }
    // The location list starts after a fixed 17-character prefix, so the header line must be at
    // least 17 characters long.
    String locationLine = line.substring(17);
    String[] wsdLocations = TextUtils.splitString(locationLine, ' ');

    if (wsdLocations.length < 1){
      throw new IOException("First (header) line does not contain any locations !");
    }

    // Column index i ties each location's header to the values read at the same index below.
    for (int i=0; i < wsdLocations.length; i++){
      // add columns
      DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
      timeSeriesHeader.setLocationId(wsdLocations[i]);
      contentHandler.createTimeSeriesHeaderAlias(i, timeSeriesHeader);
    }

    // Read line by line
    while ((line = reader.readLine()) != null) {

      // Lines starting with '!' are comment lines.
      if (line.length() == 0 || line.charAt(0) == '!'){
        continue;
      }
      String[] substr = TextUtils.splitString(line, ' ');
      if (substr.length < 5){
        //invalid line
        invalidRecordsFound = true;
        contentHandler.error("Invalid record: " + line);
        continue;
      }

      if (!isNumber(substr[0]) || !isNumber(substr[1]) || !isNumber(substr[2])
          || !isNumber(substr[3]) || !isNumber(substr[4])){
        invalidRecordsFound = true;
        contentHandler.error("Invalid date in record: " + line);
        continue;
      }

      //parse datum
      dateRead.clear();
      int year =  parseIntValue(substr[0]);
      // Calendar months are 0-based, e.g. 3 in the file becomes 2 (March).
      int month = parseIntValue(substr[1]) - 1; //month starts from 0 in Calendar
      int day = parseIntValue(substr[2]);
      int hour = parseIntValue(substr[3]);
      int min = parseIntValue(substr[4]);
      dateRead.set(year, month, day, hour, min);
      long time = dateRead.getTimeInMillis();
      // Values start at field 5. For example, with 3 locations a line needs at least 8 fields;
      // extra fields are ignored.
      if (substr.length < valueIndex + wsdLocations.length){
        // Invalid line - maybe incomplete. Number of values is less than then number of locations
        invalidRecordsFound = true;
        contentHandler.error("Line contains less values than the number of locations: " + line);
        continue;
      }
      for (int i=0; i < wsdLocations.length; i++){
        contentHandler.setTimeSeriesHeader(i);
        if (contentHandler.isHeaderWanted()){
          float value = parseValue(substr[valueIndex+i]); // value is parsed only in case header is wanted
          contentHandler.setTime(time);
          contentHandler.putValue(value);
        }
      }
    }
    // Individual bad lines were already reported; this adds one summary error for the file.
    if (invalidRecordsFound){
      contentHandler.error("Not all data read. File contains incomplete records: " + filename);
    }
  }


  /**
   * Checks if the header line is valid, that is the characters up to 'position'
   * are empty or contain 5 columns of which the fifth is a number
   * @param header Contents of the first wsd line
   * @param position Position where the location list starts in the header
   * @return true if valid, else false
   */
  private boolean headerLineFormatValid(String header, int position){
    boolean valid = true;
    String str = header.substring(0,position);
    if (str.trim().length() > 0){
      String[] subs = TextUtils.splitString(str, ' ');
      // A non-blank prefix must split into exactly 5 fields, and the fifth must parse as an int.
      if (subs.length != 5 || ! isNumber(subs[4])){
        // not a date in the first line;
        log.error("Format of the first line is invalid. The positions 1-" + position +
                        " must be empty or occupied by datum: " + " '" + str + "'");
        valid = false;
      }
    }
    return valid;
  }

  private boolean isNumber(String valueText){
    boolean isNumber = false;
    try{
      int value = Integer.parseInt(valueText);
      isNumber = true;
    }
    catch (NumberFormatException e){
      isNumber = false;
    }
    return isNumber;
  }

    /**
     * Parses a value String and returns a float.
     * Returns Float.NaN to indicate a missing or corrupted value.
     * @param buffer
     * @return Float.NaN or float value.
     */
    private float parseValue(String buffer) {
        // Unlike the other parsers, an unparsable value is also NaN, so missing and corrupt values
        // look the same.
        float value = Float.NaN;

        if (buffer != null) {
            String valueText = buffer.trim();
            if (valueText.length() > 0) {
                try {
                    value = Float.parseFloat(valueText);
                } catch (NumberFormatException e) {
                    value = Float.NaN;
                }

                // check is external missing value
                if (!Float.isNaN(value)){
                   if (FloatArrayUtils.contains(fltReaderMissingValue, value)){
                     value = Float.NaN;
                   }
                }
            }
            else {
                value = missingValue;
            }
        }
        return value;
    }

    // return Integer.MIN_VALUE on error
    private int parseIntValue(String valueText){
      int value = Integer.MIN_VALUE;
      if (valueText != null){
        if (valueText.length() > 0){
          try{
            value = Integer.parseInt(valueText);
          }
          catch (NumberFormatException e){
            value = Integer.MIN_VALUE;
          }
        }
      }
      return value;
    }

}

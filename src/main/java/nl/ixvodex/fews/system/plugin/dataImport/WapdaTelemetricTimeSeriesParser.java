/*
 * Reads a comma-separated telemetry file and turns it into time series values, using an XML
 * configuration that maps each location and value column to a parameter. The constructor loads
 * that configuration once with Castor into a nested map. If loading fails, every later parse call
 * fails with an IOException. parse sets the time zone and wraps the reader, then readFile walks
 * the lines. Each line for a configured location yields one value per configured column, sent to
 * the content handler under a location/parameter header. Line-level problems go to the content
 * handler and configuration problems go to the log.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.ColumnDefinition;
import nl.ixvodex.fews.castor.WapdaTimeSeriesReaderComplexType;
import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesTextParser;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;


/**
* Wapda's telemetric time series reader.
* <p/>
* File contains any number of records (lines).
* <p/>
* Fields per line: 4+references to external parameters in the config file
* 1. date: MM/dd/yy
* 2. time: HH:mm:ss
* 3. LocidId: 52108
* 4. Code...
* <p/>
* Class is NOT thread safe.
*/
public class WapdaTelemetricTimeSeriesParser implements TimeSeriesTextParser {

    // The configuration is read in the constructor, before any content handler is given, so
    // its problems go to the log.
    private static final Logger log = Logger.getLogger(WapdaTelemetricTimeSeriesParser.class);

    public static final String readerType = "WapdaTelemetric";
    private static final long TIME_UNDEFINED = Long.MIN_VALUE;

    private char columnSeparatorChar = ',';
    private float missingValue = Float.NaN;    // used for empty values
    /**
     * The pattern matches the date field and time field joined by one space. Its time zone is
     * replaced with the content handler's default at the start of each parse.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");

    private CsvReader reader = null;

    private File configurationFile = null;

    /**
     * Maps a trimmed location id to a map from 1-based column number (Integer) to parameter id. It
     * is built in the constructor and only read afterwards.
     */
    private Map columnDefinitionMap;

    private TimeSeriesContentHandler contentHandler;


    /**
     * A failed load clears the file reference instead of throwing here, so the failure shows up as
     * an IOException on the first parse.
     */
    public WapdaTelemetricTimeSeriesParser(File configurationFile) {
        this.configurationFile = configurationFile;

        if (!initializeConfiguration(this.configurationFile)) {
            this.configurationFile = null;
        }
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

        // 'configurationFile' cannot be null
        if (configurationFile == null) {
            throw new IOException("WapdaTelemetric configuration is invalid, the file cannot be read !");
        }

        this.contentHandler = contentHandler;
        // The date format is mutable instance state shared by all calls, so concurrent parses on
        // one instance would interfere.
        dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
        this.reader = new CsvReader(reader);
        this.reader.setColumnSeparatorChar(this.columnSeparatorChar);
        try {
            readFile();
        } finally {
            // Runs even when readFile throws, so the CsvReader is closed on every path.
            if (this.reader != null){
              this.reader.close();
            }
        }
    }


    private boolean readFile() throws IOException {
        boolean done = true;
        String line;
        int lineCount = 0;
        long time = Long.MIN_VALUE;
        Map columnParam;


        // Read lines one by one
        while ((line = reader.readLine()) != null) {

            lineCount++;
            // Splits on a literal comma. For example, "03/15/07,14:30:00,52108,A1,2.5,7" gives six
            // fields: date, time and location at indexes 0-2, and values from index 4.
            String[] substr = TextUtils.splitString(line, ',');
            if (substr.length > 4) {
                String locId = substr[2];
                // Locations absent from the configuration are skipped without any message.
                if (columnDefinitionMap.get(locId) == null){
                    continue;
                }

                // parseDate reports a bad date itself, so here the line is simply skipped.
                time = parseDate(substr[0], substr[1]);

                if (time != Long.MIN_VALUE) {
                    columnParam = (Map)columnDefinitionMap.get(locId);
                    int columnNr = 0;
                    // Field index i maps to configured column i - 3, so index 4 is column 1. In
                    // the six-field example, 2.5 goes to column 1 and 7 to column 2. Fields whose
                    // column is not configured are ignored.
                    for (int i=4; i < substr.length; i++){
                        columnNr++;
                        Integer column = new Integer(columnNr);
                        if (columnParam.get(column) != null){
                            String parId = (String)columnParam.get(column);
                            float value = parseValue(substr[i]);
                            // Blank fields arrive as NaN and are stored as missing values. Only
                            // unparsable text gives negative infinity, which reports an error and
                            // skips just that value.
                            if (value != Float.NEGATIVE_INFINITY){
                                storeValue(locId, parId, time, value);
                            }
                            else{
                                //error
                                contentHandler.error("Cannot parse value for parameter " + parId + " and location "
                                + locId + " from the line (invalid format ?): " + line);
                            }
                        }
                    }
                    // check & warning
                    if (columnNr < columnParam.size()){
                        // columnNr ends as the number of value fields on the line and is compared
                        // with the count of configured columns. Three configured columns against
                        // two values gives this warning, but the two values are still stored.
                        contentHandler.warn(String.valueOf(columnParam.size())
                                + " parameters configured in reader config-file for location "
                                + locId + ", but only " + String.valueOf(columnNr)
                                + " values present in the line nr."
                                + String.valueOf(lineCount) + ": " + line);
                    }
                }
            }
            else{
              // Only lines with fewer than four fields are errors; a line of exactly four fields
              // passes silently.
              if (substr.length < 4){
                // invalid line format
                contentHandler.error("Line nr." + String.valueOf(lineCount)
                        + " - invalid format.It should contain at least 4 columns (date,time,locID,code): "
                        + line);
              }
            }
        }
      return done;
    }



    // store data
    private void storeValue(String locId, String parId, long time, float value) throws IOException {

        // Set column
        DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
        // A new header is built for every value, so each value selects its own location/parameter
        // series before being stored.
        timeSeriesHeader.setLocationId(locId);
        timeSeriesHeader.setParameterId(parId);
        contentHandler.setTimeSeriesHeader(timeSeriesHeader);

        // isHeaderWanted answers for the header just set, so the header must be set first. Values
        // of unwanted series are dropped without a message.
        if (contentHandler.isHeaderWanted()) {
            contentHandler.setTime(time);
            contentHandler.putValue(value);
        }

    }

  // Returns a date/time or Long.MIN_VALUE
  private long parseDate(String strDateIn, String strTimeIn) {
      long date = Long.MIN_VALUE;
      String strDate, strTime, strDateTime;
      if (strDateIn != null && strTimeIn != null) {
          strDate = strDateIn.trim();
          strTime = strTimeIn.trim();
          // Both parts must be longer than four characters after trimming, or parsing is not
          // tried. For example, "03/15/07" and "14:30:00" become "03/15/07 14:30:00".
          if (strDate.length() > 4 && strTime.length() > 4) {
              strDateTime = strDate + " " + strTime;
              try {
                  date = dateFormat.parse(strDateTime).getTime();
              } catch (ParseException ex) {
                  date = Long.MIN_VALUE;
              }
          }
      }
      // Long.MIN_VALUE is the failure marker for null, short and unparsable input alike, so each
      // failed line is reported exactly once, here.
      if (date == Long.MIN_VALUE){
        contentHandler.error("The date and/or time format is not correct: " + strDateIn + "," + strTimeIn);
      }
      return date;
  }


    /**
     * Parses a value String and returns a float.
     * Returns:
     * Float.NaN to indicate a missing value;
     * Float.NEGATIVE_INFINITY  to indicate a corrupted value
     * @param buffer
     * @return Float.NaN or float value.
     */
    private float parseValue(String buffer) {
        // Starts as the corrupted-value marker, which is also the result for a null argument. For
        // example, "  12.5 " gives 12.5, blank text gives missingValue and "abc" gives negative
        // infinity.
        float value = Float.NEGATIVE_INFINITY;

        if (buffer != null) {
            String valueText = buffer.trim();
            if (valueText.length() > 0) {
                try {
                    value = Float.parseFloat(valueText);
                } catch (NumberFormatException e) {
                    value = Float.NEGATIVE_INFINITY;
                }
            }
            else {
                value = missingValue;
            }
        }
        return value;
    }

    // Returns true if the reader configuration is loaded; otherwise false
    private boolean initializeConfiguration(File configFile){

        boolean done = false;

        if (configFile != null){
          //file name is not null
          if (!configFile.exists()) {
              log.error("This reader configuration file does not exist: "
                      + configFile.getAbsolutePath());
          } else {
              columnDefinitionMap = unmarshalConfiguration(configFile);
              // Loading succeeds only with a non-null, non-empty map. A null map means the cause
              // has already been logged during unmarshalling or validation.
              if (columnDefinitionMap != null) {
                  if (columnDefinitionMap.size() > 0) {
                    done = true;
                  } else {
                    // reader config file is empty
                    log.error("The reader config-file does not contain any data !");
                  }
              }
          }
       }
       else {
         // file name is null
         log.error("No reader configuration file specified !");
       }
      return done;
    }


    private Map unmarshalConfiguration(File configurationFile) {
        Map columnDefinitionMap = null;
        Reader reader = null;

        try {
          Unmarshaller unmarshaller = new Unmarshaller(WapdaTimeSeriesReaderComplexType.class);

          reader = new BufferedReader(new FileReader(configurationFile));
          InputSource source = new InputSource(reader);
          // The system id gives the XML parser the file path as the base for relative references
          // and for error messages.
          source.setSystemId(configurationFile.toString());

          WapdaTimeSeriesReaderComplexType wapdaTimeSeriesReaderComplexType =
                    (WapdaTimeSeriesReaderComplexType) unmarshaller.unmarshal(source);

          columnDefinitionMap = createColumnDefinitionMap(
                               wapdaTimeSeriesReaderComplexType.getColumnDefinition());



        }
        catch (Exception e) {
            // Any exception from opening, unmarshalling or building the map yields null, which
            // initializeConfiguration treats as a failed load.
            columnDefinitionMap = null;
            log.error("The reader configuration is invalid:\n" + e.getMessage(), e);
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    log.error("Cannot close the reader configuration file: " + e.getMessage(), e);
                }
            }
        }
        return columnDefinitionMap;
    }


    // Null if error; Empty map if no mappings defined or a map if mappings defined
    private Map createColumnDefinitionMap(ColumnDefinition[] columnDefinition) {
        Map locationMap = new HashMap();
        // A null array gives an empty map, which initializeConfiguration then rejects as a
        // configuration without data.
        if (columnDefinition == null) {
            return locationMap;
        }
        int n = columnDefinition.length;
        String locId, parId;
        int col;
        Integer column;
        for (int i = 0; i < n; i++) {
            locId = columnDefinition[i].getLocationId().trim();
            parId = columnDefinition[i].getParameterId().trim();
            col = columnDefinition[i].getColumn();
            // A single entry with a blank id or a column below 1 discards the whole map, so the
            // configuration fails to load.
            if (locId.length() < 1 || parId.length() < 1 || col < 1) {
                locationMap = null;
                log.error("Invalid data in reader-config file. LocId, parId, column: "
                        + locId + "," + parId + "," + String.valueOf(col));
                break;
            }
            column = new Integer(col);

            // Entries for one location merge into one column map. For example, (52108,H,1),
            // (52108,Q,2), (52108,X,1) give {52108: {1=H, 2=Q}}: the repeated column 1 keeps its
            // first parameter and an error is logged.
            if (locationMap.get(locId) != null) {
                Map columnParam = (Map) locationMap.get(locId);
                if (columnParam.get(column) == null) {
                    columnParam.put(column, parId);
                }
                else {
                    log.error("Column defined more than once in reader config-file. Loc,par, column:"
                            + locId + "," + parId + "," + column.toString());
                }
            } else {
                Map columnParam = new HashMap();
                columnParam.put(column, parId);
                locationMap.put(locId, columnParam);
            }
        }
        return locationMap;
    }



}

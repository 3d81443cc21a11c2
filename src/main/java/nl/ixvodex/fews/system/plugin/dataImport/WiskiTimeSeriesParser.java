package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesTextParser;

/**
* Wiski time series reader.
* <p/>
* Header lines of a block start with #, lines starting with ? are skipped as comments.
* header contains SANR and CNAME
* if they are both missing, the REXCHANGE code is taken as locationId and parameterId
* <p/>
* File can contain multiple time series/headers.
* <p/>
* Class is NOT thread safe.
*/
public class WiskiTimeSeriesParser implements TimeSeriesTextParser {

    public static final String readerType = "WISKI";
    private static final long TIME_UNDEFINED = Long.MIN_VALUE;

    private String commentLinePrefix = "?";
    private float externMissingValue = -777;    // Missing value flag in the external file, can be overridden by RINVAL in the header.
    private float missingValue = Float.NaN;    // set to if value read is equal to missing VALUE
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    private CsvReader reader = null;

    private String filename = null;

    private int numHeaders = 0;

    private TimeSeriesContentHandler contentHandler;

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
      this.filename = fileName;
        dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
        this.reader = new CsvReader(reader);
        this.reader.setCommentLinePrefix(commentLinePrefix);
        try{
          readFile();
        }
        finally{
          if (this.reader != null){
            this.reader.close();
          }
        }
    }


    /**
     * Alternates header blocks and data blocks until "ENDOFFILE" or end of input. Returns false
     * when a header block is invalid, and the rest of the file is then not read.
     */
    private boolean readFile() throws IOException {

        boolean done = true;
        boolean finished = false;
        String firstBlockLine = null;

        while (!finished) {

            // firstBlockLine carries the '#' line that readDataLines has already consumed into the
            // next header parse; it is null on the first pass.
            firstBlockLine = readMetadata(firstBlockLine);
            if (firstBlockLine == null){
              finished = true;
              done = false;
              continue;
            }
            // "ENDOFFILE" means the input ended after header lines with no data line following.
            if (firstBlockLine.indexOf("ENDOFFILE") == 0){
              finished = true;
              break;
            }

            // Here it should be  a data record (first one in the block of data records)
            if (contentHandler.isHeaderWanted()){
                parseDataRecord(firstBlockLine);
            }
            firstBlockLine = readDataLines();

            if (firstBlockLine == null){
                // end of file
                finished = true;
                break;
            }
        }

      return done;
    }


    /**
     * Reads Metadata and returns the first data line if not null.
     * Returns null if format error.
     * When all lines are read and no data lines: "ENDOFFILE" string is returned.
     */
    private String readMetadata(String firstMetadataLine) throws IOException {
        // endOfFile stays true when no line is read or the last non-empty line is a header. In
        // both cases "ENDOFFILE" is returned.
        boolean endOfFile = true;
        String line;
        String buffer;
        String locationId = null;
        String parameterId = null;
        String unit = null;
        String strMissValue = null;
        String parameterLocation = null;
        String subs;

        // Counts header blocks for error messages only. It is not reset between parse calls.
        numHeaders++; // Starting with 1;

        // parse string
        if (firstMetadataLine != null) {
          // The carried-over header line is read with the same keys as the lines below; later
          // lines override its values.
          subs = parseKeyValue("SANR", firstMetadataLine);
          if (subs != null) {
              locationId = subs;
          }
          subs = parseKeyValue("CNAME", firstMetadataLine);
          if (subs != null) {
              parameterId = subs;
          }
          subs = parseKeyValue("CUNIT", firstMetadataLine);
          if (subs != null) {
              unit = subs;
          }

          subs = parseKeyValue("RINVAL", firstMetadataLine);
          if (subs != null) {
              strMissValue = subs;
          }
          subs = parseKeyValue("REXCHANGE", firstMetadataLine);
          if (subs != null) {
              parameterLocation = subs;
          }
        }

        while ((line = reader.readLine()) != null) {
            endOfFile = false;
            buffer = line.trim();
            //--Skip empty lines
            if (buffer.length() < 1) {
                continue;
            }
            // Here a header line must start with '#', whereas readDataLines ends a block on '#'
            // anywhere in the line.
            if (buffer.indexOf('#') == 0){
              // parsing header
              subs = parseKeyValue("SANR", buffer);
              if (subs != null) {
                  locationId = subs;
              }
              subs = parseKeyValue("CNAME", buffer);
              if (subs != null) {
                  parameterId = subs;
              }
              subs = parseKeyValue("CUNIT", buffer);
              if (subs != null) {
                  unit = subs;
              }

              subs = parseKeyValue("RINVAL", buffer);
              if (subs != null) {
                  strMissValue = subs;
              }
              subs = parseKeyValue("REXCHANGE", buffer);
              if (subs != null) {
                  parameterLocation = subs;
              }
              endOfFile = true;
              continue;
            }
            else{
              // First data line
              if (!setHeader(locationId, parameterId, parameterLocation, unit, strMissValue)){
                // null tells readFile that the header was invalid, and reading stops.
                line = null;
              }
              break;
            }
        }

        if (endOfFile){
          line = "ENDOFFILE";
        }
        return line;
    }

    private boolean setHeader(String locationId, String parameterId, String parameterLocationId, String unit, String strMissValue){

      boolean done = true;

        // REXCHANGE replaces both ids only when both SANR and CNAME are absent. If just one is
        // absent, the header is an error.
        if (locationId == null && parameterId == null) {
            locationId = parameterLocationId;
            parameterId = parameterLocationId;
        }
        if (locationId == null || parameterId == null) {
            done = false;
            contentHandler.error(filename + ": error in the header nr. " + numHeaders + ".");
        } else {
          // parameters are here
          if (strMissValue != null) {
              try {
                  // externMissingValue is a field, so an RINVAL value stays in effect for later
                  // blocks that have no RINVAL of their own.
                  externMissingValue = Float.parseFloat(strMissValue);
              } catch (NumberFormatException e) {
                  contentHandler.error(filename + "- invalid missing value in the header: "
                          + strMissValue, e);
              }
          }

          DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
          timeSeriesHeader.setLocationId(locationId);
          timeSeriesHeader.setParameterId(parameterId);
          timeSeriesHeader.setUnit(unit);
          // needed to go to the new time series (put header)
          contentHandler.setTimeSeriesHeader(timeSeriesHeader);
        }
      return done;
    }


    /**
     * Reads data lines and returns first line with header #
     * Returns null if last block (EOF)
     */
    private String readDataLines() throws IOException{

      String line = null;
      String buffer;
      while ((line = reader.readLine()) != null){
        buffer = line.trim();
        //--Skip empty lines
        if (buffer.length() < 1) {
            continue;
        }
        // A '#' anywhere ends the data block; the line is returned for the next header parse.
        if (buffer.indexOf('#') >= 0){
          // new block, return the header line:
          break;
        }
        else{
          // data line
          if(contentHandler.isHeaderWanted()){
            parseDataRecord(line);
          }
        }
      }
      return line;
    }

  // Returns the value for the key-tag if found
  private String parseKeyValue(String key, String buffer){
    String value = null;
    int pos1 = buffer.indexOf(key);
    // A key at position 0 is not found. The value runs from just after the key to the next ";*;",
    // or else "|*|". For example, "#SANR123;*;" gives "123".
    if (pos1 > 0){
      int pos2 = buffer.indexOf(";*;", pos1);
      if (pos2 < 1){
        pos2 = buffer.indexOf("|*|", pos1);
      }
      if (pos2 > 0){
        value = buffer.substring(pos1 + key.length(), pos2);
      }
    }
    return value;
  }


    // Parse a String and perform storage
    private void parseDataRecord(String buffer) {

        float fValue;
        long time;


        // A record is a yyyyMMddHHmmss timestamp, a space, then the value, e.g. "20090105103000
        // 12.5". Any further fields are ignored.
        String[] str = TextUtils.splitString(buffer.trim(), ' ');
        boolean formatValid = false;
        if (str.length > 1) {
            time = parseDate(str[0]);
            if (time != Long.MIN_VALUE) {
                fValue = parseValue(str[1]);
                if (fValue != Float.NEGATIVE_INFINITY){
                    // Format is VALID
                    contentHandler.setTime(time);
                    try{
                      contentHandler.putValue(fValue);
                      formatValid = true;
                    }
                    catch(RuntimeException e){
                        formatValid = false;
                    }
                }
            }
        }

      if (!formatValid){
          //error
          contentHandler.error("Invalid format of this line (data skipped) : " + buffer);
      }
    }


    /**
     * Parses a value String and returns a float.
     * Returns:
     * Float.NaN to indicate a missing value;
     * Float.NEGATIVE_INFINITY  to indicate a corrupted value
     * @param valueText
     * @return Float.NaN or float value.
     */
    private float parseValue(String valueText) {
        float value = Float.NEGATIVE_INFINITY;
        if (valueText != null && valueText.length() > 0) {
              try {
                  value = Float.parseFloat(valueText);
                  // Exact float equality with the header's RINVAL (default -777) marks a missing
                  // value.
                  if (value == externMissingValue) {
                    value = missingValue;
                  }
              } catch (NumberFormatException e) {
                  value = Float.NEGATIVE_INFINITY;
              }
        }
        return value;
    }

    // Returns a date/time or Long.MIN_VALUE
    private long parseDate(String str) {
        long date;
        try {
            date = dateFormat.parse(str).getTime();
        } catch (ParseException ex) {
            date = Long.MIN_VALUE; // Used as DATE_UNDEFINED
        }
        return date;
    }

}

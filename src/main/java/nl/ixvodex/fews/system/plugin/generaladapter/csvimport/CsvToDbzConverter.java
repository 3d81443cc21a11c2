/*
 * Converts a delimited text file into a dBase table written to an output stream, keeping only the
 * columns named as keys of the configuration's type map. The file is read twice. The first pass
 * counts data rows so the writer knows the row count before its header is written. The second pass
 * reads the header, picks the delimiter, builds one dBase column per configured name and writes
 * each row. Each cell is parsed by its column's type; a failed parse falls back to a missing or
 * default value, and a set shared by the parse helpers limits warnings to one per column.
 */
package nl.ixvodex.fews.system.plugin.generaladapter.csvimport;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseColumnType;
import nl.ixvodex.util.io.DBaseFileWriter;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.util.io.LineReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class CsvToDbzConverter
{

  private static final Logger log = LogManager.getLogger();

  /**
   * Maximum length for the default CHARACTER columns.
   */
  public static final int DEFAULT_COLUMN_LENGTH = 255;

  private CsvToDbzConverter()
  {
  }

  /**
   * The source is opened twice with the same encoding, so it must be readable again. If no header
   * line is left after skipping '#' comments and blank lines, a message is logged and nothing is
   * written to the stream.
   */
  public static void convertCsvToDbz(File sourceFile, Charset csvEncoding, Charset dbfEncoding, OutputStream outputStream, CsvImportConfiguration csvImportConfiguration) throws IOException
  {
    // setRows must be called before writeHeader, hence this full pass first; it skips the same
    // comment and blank lines as the reader below, so both agree on what counts as a line.
    final int rows = determineRowCount(sourceFile, csvEncoding);

    try (LineReader reader = new LineReader(sourceFile, csvEncoding))
    {
      reader.setCommentLinePrefix('#');
      reader.setSkipEmptyLines(true);

      String header = reader.readLine();
      if (header == null)
      {
        log.info("%s is empty", sourceFile);
        return;
      }

      // A header containing ';' selects ';', otherwise one containing a tab selects tab, otherwise
      // ','. Only comma files fix the decimal point to '.'; in the other two, decimal stays 0 and
      // parseDouble picks a separator per value, so "1,5" in a ';' file is parsed with ','.
      int delimiter = ',';
      char decimal = 0;
      if (header.indexOf(';') > -1)
      {
        delimiter = ';';
      }
      else if (header.indexOf('\t') > -1)
      {
        delimiter = '\t';
      }
      else
      {
        delimiter = ',';
        decimal = '.';
      }

      String[] csvColumnNames = TextUtils.split(header, (char) delimiter, '"');

      int columnSize = csvImportConfiguration.getColumnNameToTypeMap().keySet().size();
      String[] configColumnNames = new String[columnSize];

      // Output columns follow the iteration order of the type map's key set, and every per-column
      // array below uses this same order; a map with no defined iteration order gives no fixed
      // column order.
      configColumnNames = csvImportConfiguration.getColumnNameToTypeMap().keySet().toArray(configColumnNames);

      DBaseColumn[] dbaseColumnDictionary = createDbaseColumnDictionary(csvImportConfiguration, configColumnNames);

      try (DBaseFileWriter writer = new DBaseFileWriter(outputStream, sourceFile + ".dbz", dbfEncoding, TimeZoneUtils.GMT))
      {
        // dBase headers store the record count, so the count from the first pass is set before
        // writeHeader.
        writer.setRows(rows);
        DBaseColumn[] columns = writer.addColumnsBasedOn(dbaseColumnDictionary);
        writer.writeHeader();
        Map<String, Integer> columnIndexMap = CsvToDbzUtils.getColumnIndexMap(csvColumnNames, configColumnNames);
        HashSet<String> warnedColumns = new HashSet<>();
        String[] columnValues = new String[csvColumnNames.length];
        while (reader.readLine((char) delimiter, '"', columnValues) != -1)
        {
          // A cell that is null after this step is written as its type's missing value: NaN,
          // Integer.MIN_VALUE, 0, false or a null string.
          TextUtils.trimElementsToNull(columnValues);
          // Holds only the values whose column was found, in config-column order; parseCsvRow
          // pairs them with columns and names by position.
          String[] filteredValues = CsvToDbzUtils.filterValues(columnValues, columnIndexMap, configColumnNames);
          parseCsvRow(csvImportConfiguration.getColumnNameToDateFormatMap(), decimal, configColumnNames, columns, writer, filteredValues, warnedColumns);
          writer.writeRow();
        }
        writer.writeEndOfFileMark();
      }
    }

  }


  /**
   * Builds one column template per configured name. CHARACTER columns get length 255 and other
   * types length 1. NUMERIC columns get the range Integer.MIN_VALUE to Integer.MAX_VALUE. Decimals
   * stay 0 for all, and a null value list and a null existing column are passed.
   */
  private static DBaseColumn[] createDbaseColumnDictionary(CsvImportConfiguration csvImportConfiguration, String[] configColumnNames)
  {
    DBaseColumn[] columns = new DBaseColumn[configColumnNames.length];
    UniqueList[] valuesList = new UniqueList[configColumnNames.length];
    int[] decimals = new int[configColumnNames.length];
    int[] lengths = new int[configColumnNames.length];
    Arrays.fill(lengths, 1);
    long[] maximums = new long[configColumnNames.length];
    long[] minimums = new long[configColumnNames.length];
    int i = 0;
    for (String columnName : configColumnNames)
    {

      DBaseColumnType type = csvImportConfiguration.getColumnNameToTypeMap().getOrDefault(columnName, DBaseColumnType.CHARACTER);
      determineColumnLengths(lengths, i, type);
      determineColumnScales(minimums, maximums, i, type);
      String displayName = csvImportConfiguration.getColumnNameToDisplayNameMap().getOrDefault(columnName, columnName);
      columns[i] = DBaseUtils.createColumn(type, columns[i], displayName, true, valuesList[i], lengths[i], decimals[i], minimums[i], maximums[i]);
      i++;
    }
    return columns;
  }

  private static void determineColumnScales(long[] minimums, long[] maximums, int i, DBaseColumnType type)
  {
    if (type == DBaseColumnType.NUMERIC)
    {
      maximums[i] = Integer.MAX_VALUE;
      minimums[i] = Integer.MIN_VALUE;
    }
  }

  private static void determineColumnLengths(int[] lengths, int i, DBaseColumnType type)
  {
    if (type == DBaseColumnType.CHARACTER)
    {
      lengths[i] = DEFAULT_COLUMN_LENGTH;
    }
  }

  /**
   * columnValues[i], columns[i] and columnNames[i] are read at the same index, so the three arrays
   * must list the same columns in the same order; the setters fill the current row before
   * writeRow.
   */
  private static void parseCsvRow(Map<String, FastDateFormat> columnNameToDateFormatMap, char decimalPoint,
      String[] columnNames, DBaseColumn[] columns, DBaseFileWriter writer, String[] columnValues, Set<String> warnedColumns)
      throws IOException
  {
    for (int i = 0; i < columnValues.length; i++)
    {
      String stringValue = columnValues[i];
      DBaseColumn column = columns[i];

      switch (column.getType())
      {
        case DOUBLE:

          double doubleValue = Double.NaN;
          if (stringValue != null)
          {
            doubleValue = determineDoubleValue(decimalPoint, stringValue, columnNames[i], warnedColumns);
          }
          writer.setDouble(column, doubleValue);
          break;
        case NUMERIC:
          long longValue = Integer.MIN_VALUE;
          if (stringValue != null)
          {
            longValue = determineNumericValue(stringValue, column, columnNames[i], warnedColumns);
          }
          // Integer.MIN_VALUE is both the fallback for an empty cell or failed parse and the
          // missing value passed here, so both are stored as missing.
          writer.setScaledValue(column, longValue, Integer.MIN_VALUE);
          break;
        case TIME_STAMP:
          long timestampValue = 0L;
          if (stringValue != null)
          {
            timestampValue = determineTimeStamp(stringValue, columnNameToDateFormatMap.get(columnNames[i]), columnNames[i], warnedColumns);
          }
          // 0 serves as the missing value, so a timestamp of exactly 0 is stored the same as an
          // empty cell.
          writer.setTimeStamp(column, timestampValue, 0L);
          break;
        case LOGICAL:
          // No null check is needed: Boolean.parseBoolean returns false for null and for any text
          // other than "true" ignoring case, so an empty cell or "yes" writes false.
          boolean booleanValue = determineBooleanValue(stringValue, columnNames[i], warnedColumns);
          writer.setBoolean(column, booleanValue);
          break;
        case CHARACTER:
          String string = determineStringValue(stringValue, columnNames[i], warnedColumns);
          writer.setString(column, string);
          break;
        default:
          string = determineStringValue(stringValue, columnNames[i], warnedColumns);
          writer.setString(column, string);
          break;
      }

    }
  }

  /**
   * Null passes through; a value longer than 255 characters keeps its first 255, so a
   * 300-character cell loses its last 45, and the warning is logged once per column.
   */
  private static String determineStringValue(String stringValue, String columnName, Set<String> warnedColumns)
  {
    String string = stringValue;
    if (string != null && string.length() > DEFAULT_COLUMN_LENGTH)
    {
      if (!warnedColumns.contains(columnName))
      {
        warnedColumns.add(columnName);
        log.warn("Config.Warn: Parsing CSV string value failed. Tried to parse '%s' of column '%s'  as a string value, but the size of the value exceeds the maximum size of %s characters. The string will be truncated.", stringValue, columnName, DEFAULT_COLUMN_LENGTH);
      }

      string = string.substring(0, DEFAULT_COLUMN_LENGTH);
    }
    return string;
  }

  private static boolean determineBooleanValue(String stringValue, String columnName, Set<String> warnedColumns)
  {
    boolean booleanValue = false;
    try
    {
      booleanValue = parseBoolean(stringValue);
    }
    catch (Exception e)
    {
      if (!warnedColumns.contains(columnName))
      {
        warnedColumns.add(columnName);
        log.debug("Error while parsing boolean. %s", e);
        log.warn("Config.Warn: Parsing CSV boolean value failed. Tried to parse '%s' of column '%s' as a boolean value. Please specify 'true' or 'false' to parse this value as a boolean.", stringValue, columnName);
      }
    }
    return booleanValue;
  }


  /**
   * With a configured format the text is parsed by it; without one the text must itself be the
   * long to store, so "1000" gives 1000. An exception, such as Long.parseLong rejecting "abc",
   * leaves 0, the TIME_STAMP missing value.
   */
  private static long determineTimeStamp(String stringValue, FastDateFormat dateFormat, String columnName, Set<String> warnedColumns)
  {
    long longValue = 0L;
    try
    {
      if (dateFormat != null)
      {
        longValue = parseDateTime(stringValue, dateFormat);
      }
      else
      {
        longValue = Long.parseLong(stringValue);
      }
    }
    catch (Exception e)
    {
      if (!warnedColumns.contains(columnName))
      {
        warnedColumns.add(columnName);
        log.debug("Error while parsing date. %s", e);
        log.warn("Config.Warn: Parsing CSV date value failed. Tried to parse '%s' of column '%s' as a date value. Please specify a dateFormat or a long value to parse this value as a date or timestamp.", stringValue, columnName);
      }
    }
    return longValue;
  }


  /**
   * The column's decimal count, 0 for every column built by createDbaseColumnDictionary, is passed
   * to parseValue; any exception leaves Integer.MIN_VALUE, the NUMERIC missing value.
   */
  private static long determineNumericValue(String stringValue, DBaseColumn column, String columnName, Set<String> warnedColumns)
  {
    long longValue = Integer.MIN_VALUE;
    try
    {
      longValue = DBaseUtils.parseValue(stringValue, column.getDecimals(), Long.MIN_VALUE);
    }
    catch (Exception e)
    {
      if (!warnedColumns.contains(columnName))
      {
        warnedColumns.add(columnName);
        log.debug("Error while parsing numeric. %s", e);
        log.warn("Config.Warn: Parsing CSV numeric value failed. Tried to parse '%s' of column '%s' as an integer or long value.", stringValue, columnName);
      }
    }
    return longValue;
  }


  private static double determineDoubleValue(char decimalPoint, String stringValue, String columnName, Set<String> warnedColumns)
  {
    // Returns NaN, the same as an empty cell, when parsing throws.
    double doubleValue = Double.NaN;
    try
    {

      doubleValue = stringValue == null ? Double.NaN : parseDouble(stringValue, decimalPoint);

    }
    catch (Exception e)
    {
      if (!warnedColumns.contains(columnName))
      {
        warnedColumns.add(columnName);
        log.debug("Error while parsing double. %s", e);
        log.warn("Config.Warn: Parsing CSV double value failed. Tried to parse '%s' of column '%s' as a double value.", stringValue, columnName);
      }
    }
    return doubleValue;
  }

  /**
   * Counts every line, skipping comment and empty lines. The result is one less for the header
   * and never below zero.
   */
  private static int determineRowCount(File f, Charset charset) throws IOException
  {
    int rows = 0;
    try (LineReader reader = new LineReader(f, charset))
    {
      reader.setCommentLinePrefix('#');
      reader.setSkipEmptyLines(true);
      String line = null;
      while ((line = reader.readLine()) != null)
        rows++;
    }
    // Subtract one extra line for the header.
    if (--rows < 0)
      rows = 0;
    return rows;
  }

  /**
   * @param value The String to parse. May not be <code>null</code>.
   * @param dp The decimal separator, or 0 to detect it from the value.
   */
  private static double parseDouble(String value, char dp)
  {
    // A value containing ',' uses ',' even if it also has '.', so "1.000,5" uses ','; "2.5" uses
    // '.'; a value with neither, such as "7", is passed on with 0.
    if (dp == 0)
    {
      if (value.indexOf(',') != -1)
        dp = ',';
      else if (value.indexOf('.') != -1)
        dp = '.';
    }
    return TextUtils.parseDouble(value, dp);
  }

  private static boolean parseBoolean(String value)
  {
    return Boolean.parseBoolean(value);
  }


  /**
   * Returns Long.MIN_VALUE when trimToNull yields null or the format throws ParseException; this
   * warning is logged for every such value, not once per column like the callers' warnings.
   */
  private static long parseDateTime(String texy, FastDateFormat format)
  {
    String value = TextUtils.trimToNull(texy);
    if (value == null)
      return Long.MIN_VALUE;
    try
    {
      return format.parseToMillis(value);
    }
    catch (ParseException e)
    {
      log.warn("Can not parse : %s", value);
      return Long.MIN_VALUE;
    }
  }

}

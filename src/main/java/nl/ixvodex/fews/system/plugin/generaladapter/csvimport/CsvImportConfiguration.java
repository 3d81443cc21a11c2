/*
 * Holds the three per-column maps a CSV import reads, each keyed by CSV column name: the dBase
 * column type, the output display name, and the date format used for timestamp columns.
 */
package nl.ixvodex.fews.system.plugin.generaladapter.csvimport;

import java.util.Map;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.io.DBaseColumnType;

public class CsvImportConfiguration
{
  private Map<String, DBaseColumnType> columnNameToTypeMap = null;
  private Map<String, String> columnNameToDisplayNameMap = null;
  private Map<String, FastDateFormat> columnNameToDateFormatMap = null;

  /**
   * Keeps the given map references without copying or null checks, so the getters return these
   * same instances and callers see each other's changes.
   */
  public CsvImportConfiguration(Map<String, DBaseColumnType> columnNameToTypeMap, Map<String, String> columnNameToDisplayNameMap,
      Map<String, FastDateFormat> columnNameToDateFormatMap)
  {
    this.columnNameToTypeMap = columnNameToTypeMap;
    this.columnNameToDisplayNameMap = columnNameToDisplayNameMap;
    this.columnNameToDateFormatMap = columnNameToDateFormatMap;
  }

  public Map<String, DBaseColumnType> getColumnNameToTypeMap()
  {
    return columnNameToTypeMap;
  }

  public Map<String, String> getColumnNameToDisplayNameMap()
  {
    return columnNameToDisplayNameMap;
  }

  public Map<String, FastDateFormat> getColumnNameToDateFormatMap()
  {
    return columnNameToDateFormatMap;
  }
}

/*
 * Matches configured column names against a CSV header and picks out the configured cells of each
 * data row. getColumnIndexMap runs once per file and maps each configured name found in the header
 * to its position, in configured order. filterValues uses that map on every row and skips names
 * missing from it or whose position lies past the row's end.
 */
package nl.ixvodex.fews.system.plugin.generaladapter.csvimport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CsvToDbzUtils
{
  private CsvToDbzUtils()
  {
  }

  static String[] filterValues(String[] csvColumnValues, Map<String, Integer> columnIndexMap, String[] configColumnNames)
  {
    List<String> newColumnValues = new ArrayList<>();

    for (String configColumnName : configColumnNames)
    {
      Integer csvColumnIndex = columnIndexMap.get(configColumnName);

      if (csvColumnIndex == null || csvColumnIndex >= csvColumnValues.length)
      {
        // columnName is not found in the CSV.
        // or configured column index is larger than number of csv columns
        continue;
      }

      newColumnValues.add(csvColumnValues[csvColumnIndex]);
    }

    String[] emptyArray = new String[newColumnValues.size()];

    return newColumnValues.toArray(emptyArray);
  }

  static Map<String, Integer> getColumnIndexMap(String[] csvColumnNames, String[] configColumnNames)
  {
    Map<String, Integer> headerMap = new LinkedHashMap<>();

    int i = 0;
    for (String header : csvColumnNames)
    {
      // A header name that occurs twice keeps its last position, since the later put overwrites
      // the earlier one.
      headerMap.put(header, i++);
    }

    Map<String, Integer> columnIndexMapping = new LinkedHashMap<>();

    for (String columnName : configColumnNames)
    {
      if (headerMap.get(columnName) != null)
      {
        columnIndexMapping.put(columnName, headerMap.get(columnName));
      }
    }
    return columnIndexMapping;
  }
}

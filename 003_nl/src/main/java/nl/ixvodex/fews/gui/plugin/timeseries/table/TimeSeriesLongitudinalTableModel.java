/*
 * Shows a set of non-scalar time series as a read-only Swing table, with one column per series and
 * one row per x key. The constructor wraps each series in a TableSeries from the listener and
 * records its datum state, then initKeys builds the row keys. When every column has identical
 * comparable keys, rows map one to one; otherwise the per-column keys are merged and each cell
 * finds its series row by binary search. Cell values are formatted with the column's NumberFormat,
 * and a datum may be added depending on the local/global setting and the per-column overrides.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.timeseries.api.TableSeries;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class TimeSeriesLongitudinalTableModel extends AbstractTableModel implements
    TimeSeriesObjectTable.TimeSeriesObjectTableModel, TableCellFlagProvider {

  private static final int FIRST_SERIES_INDEX = 0;

  private final TimeSeriesArrays timeSeriesArrays;
  /**
   * Starts as the longest series length and is replaced by the merged key count when the columns'
   * keys differ.
   */
  private int rowCount = 0;

  private final NumberFormat[] numberFormats;
  private final ArrayList<TableSeries> list = new ArrayList<TableSeries>(0);

  private final boolean[] timeSeriesHasDatum;
  private final double[] localDatums;
  /**
   * Per-column override from the listener: null defers to datumLocal, true forces the datum to be
   * added, and false forces the raw value.
   */
  private final Boolean[] overrulingGlobalDatum;
  private boolean datumLocal = true;

  /**
   * Row keys shown by the table: the shared keys of all columns when perColumnRowKeys is null,
   * otherwise the merged keys.
   */
  private Object[] mergedKeys;
  /**
   * Each column's own keys, non-null only when the columns differ; getValueAt and getFlagAt
   * binary-search them, so each array must be sorted.
   */
  private Comparable[][] perColumnRowKeys;

  public TimeSeriesLongitudinalTableModel(TimeSeriesArrays timeSeriesArrays, NumberFormat[] numberFormats, TimeSeriesObjectListener listener) {
    if (timeSeriesArrays == null) throw new NullPointerException("argument timeSeriesArrays");
    if (timeSeriesArrays.containsScalars())
      throw new IllegalStateException("argument timeSeriesArrays should contain NON-scalar timeseries !");
    this.timeSeriesArrays = timeSeriesArrays;
    this.numberFormats = Clasz.get(NumberFormat.class).copyOfArray(numberFormats);
    this.timeSeriesHasDatum = new boolean[timeSeriesArrays.size()];
    this.localDatums = new double[timeSeriesArrays.size()];
    this.overrulingGlobalDatum = new Boolean[timeSeriesArrays.size()];

    for (int i = 0, size = timeSeriesArrays.size(); i < size; i++) {
      TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
      final TableSeries seriesObject = (TableSeries) listener.getSeriesObject(timeSeriesArray.getHeader(), timeSeriesArray);
      rowCount = Math.max(rowCount, seriesObject.getLength());
      list.add(i, seriesObject);
      overrulingGlobalDatum[i] = listener.getOverrulingGlobalDatum(timeSeriesArrays.get(i));

      double localDatum = getLocalDatum(timeSeriesArray);
      // -9.223372036854776E18 marks a missing datum
      if (localDatum == -9.223372036854776E18) {
        // Without a datum the column's values are never shifted, so the stored 0 is not used.
        timeSeriesHasDatum[i] = false;
        localDatums[i] = 0d;
      } else {
        timeSeriesHasDatum[i] = true;
        localDatums[i] = localDatum;
      }
    }

    // Runs after the loop because it reads every TableSeries in list.
    initKeys();
  }

  private void initKeys() {

    if (list.isEmpty()) {
      mergedKeys = Clasz.boxedFloats.emptyArray();
      perColumnRowKeys = null;
      return;
    }

    if (list.size() == 1) {
      mergedKeys = list.get(0).getXValues();
      perColumnRowKeys = null;
    }

    Comparable[][] perColumn = new Comparable[list.size()][];
    for (int i = 0; i < perColumn.length; i++) {
      Object[] x = list.get(i).getXValues();
      if (x instanceof Comparable[]) {
        perColumn[i] = (Comparable[]) x;
      } else {
        mergedKeys = list.get(0).getXValues();
        perColumnRowKeys = null;
        // non-Comparable time series, don't do further processing
        return;
      }
    }

    // Counts the columns whose keys equal column 0's; for example, three columns that all have
    // {1,2,3} give 3, which equals the length, so no merge is needed.
    if (ObjectArrayUtils.count(perColumn, given -> Arrays.equals(perColumn[0], (Comparable[]) given)) == perColumn.length) {
      mergedKeys = perColumn[0];
      perColumnRowKeys = null;
    } else {
      perColumnRowKeys = perColumn;
      // If the merge yields {1,2,3} from {1,3} and {2,3}, then column 0 has no row for key 2 and
      // its cell stays empty.
      mergedKeys = ObjectArrayUtils.mergeSortedArrays(perColumn);
      rowCount = mergedKeys.length;
    }
  }

  private static double getLocalDatum(TimeSeriesArray timeSeriesArray) {
    TimeSeriesHeader header = timeSeriesArray.getHeader();
    if (header instanceof FewsTimeSeriesHeader) {

      FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) header;

      if (fewsTimeSeriesHeader.getParameter().getGroup().hasDatum()) {
        // get the z coordinate
        GeoPoint geoPoint = fewsTimeSeriesHeader.getLocation().getGeoPoint(Long.MAX_VALUE);

        if (geoPoint == null) {
          return -9.223372036854776E18;
        }

        // The z coordinate is narrowed to float before the display unit conversion.
        float value = (float) geoPoint.getZ();

        // convert for the display unit
        UnitConversion uc = fewsTimeSeriesHeader.getParameter().getGroup().getDisplayUnitConversion();
        return uc == null ? value : uc.convert(value);
      }
    }
    // Headers that are not FewsTimeSeriesHeader, and parameter groups without a datum, also yield
    // the missing-datum sentinel.
    return -9.223372036854776E18;
  }

  @Override
  public int getColumnCount() {
    return list.size();
  }

  @Override
  public int getRowCount() {
    return rowCount;
  }

  public Object[] getRowKeys() {
    return Clasz.objects.copyOfArray(mergedKeys);
  }

  public String[] getDescriptions() {
    // Descriptions belong to the first series' own rows, so they are only returned when all
    // columns share the same keys.
    return list.isEmpty() || perColumnRowKeys != null
        ? Clasz.strings.emptyArray()
        : list.get(FIRST_SERIES_INDEX).getXDescription();
  }

  @Override
  public byte getFlagAt(int rowIndex, int columnIndex) {
    // Column -1 gets a default flag instead of an index error.
    if (columnIndex==-1)
      return Flag.ORIGINAL_RELIABLE.toByte();
    TableSeries timeSeries = list.get(columnIndex);
    int row = rowIndex;
    if (perColumnRowKeys != null) {
      // Turns the merged row into this column's own index; a negative result means the column has
      // no entry at that key.
      row = Arrays.binarySearch(perColumnRowKeys[columnIndex], mergedKeys[rowIndex]);
      if (row < 0) {
        return Flag.ORIGINAL_RELIABLE.toByte();
      }
    }
    return timeSeries.getTableFlag(0, row);
  }

  @Override
  public Object getValueAt(final int rowIndex, final int columnIndex) {
    if(columnIndex==-1)
      return null;

    TableSeries timeSeries = list.get(columnIndex);

    int row = rowIndex;
    if (perColumnRowKeys != null) {
      row = Arrays.binarySearch(perColumnRowKeys[columnIndex], mergedKeys[rowIndex]);
      if (row < 0) {
        return null;
      }
    }

    // get the value
    double tableValue = timeSeries.getTableValue(0, row);
    // Narrowed to float, so the NaN check, the formatting and the datum sum all start from float
    // precision.
    float value = (float) tableValue;


    // if the value is NaN then return "" as a value
    if (Float.isNaN(value)) return "";

    // no datum is available so just show the value
    if (!timeSeriesHasDatum[columnIndex]) return numberFormats[columnIndex].format(value);

    // add the datum = local or global datum; if it is local datum just show the value
    if (isLocalDatum(columnIndex)) {
      return numberFormats[columnIndex].format(value);
    }

    // A datum carried by the series itself, looked up per row, takes precedence over the location
    // datum; for example, a value of 1.5 with a datum of 10.0 shows 11.5.
    double datum = timeSeries.hasDatum() ? timeSeries.getDatum(row) : localDatums[columnIndex];

    // A NaN datum falls back to showing the unshifted value.
    if (Double.isNaN(datum)) return numberFormats[columnIndex].format(value);

    return numberFormats[columnIndex].format(value + datum);
  }

  @Override
  public void setValueAt(Object o, int rowIndex, int columnIndex) {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getColumnName(int columnIndex) {
    return "";
  }

  @Override
  public boolean isCellEditable(final int rowIndex, final int columnIndex) {
    return false;
  }

  /**
   * Only affects later getValueAt calls; no table change event is fired here.
   */
  public void setDatumLocal(final boolean datumLocal) {
    this.datumLocal = datumLocal;
  }

  private boolean isLocalDatum(final int columnIndex) {
    // An override of true means the global datum, so this returns false; with a null override and
    // datumLocal false, it also returns false and the datum is added.
    return overrulingGlobalDatum[columnIndex] != null ? !overrulingGlobalDatum[columnIndex] : datumLocal;
  }

  @Override
  public TimeSeriesArray getTimeSeriesArray(final int column) {
    return timeSeriesArrays.get(column);
  }
}

/*
 * Presents the category series for the first time series array as a read-only table. The model's
 * columns and rows are transposed relative to the series: table columns follow the series row
 * keys, and table rows follow its column keys. Cells are formatted with one number format per
 * column, and NaN values show as empty text. Coverage and rating-curve input is rejected.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.text.NumberFormat;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesCategoryModel;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class TimeSeriesCategoryTableModel extends AbstractTableModel implements TimeSeriesObjectTable.TimeSeriesObjectTableModel {
    TimeSeriesCategoryModel series;
    private final NumberFormat[] numberFormats;

    public TimeSeriesCategoryTableModel(TimeSeriesArrays timeSeriesArrays, NumberFormat[] numberFormats, TimeSeriesObjectListener timeSeriesObjectListener) {
        if (timeSeriesArrays == null)
            throw new IllegalArgumentException("timeSeriesArrays == nul");

        if (timeSeriesArrays.containsCoverages() || timeSeriesArrays.containsRatingCurve())
            throw new IllegalArgumentException("timeSeriesArrays must contain only  scalar time series arrays !");

        this.numberFormats = numberFormats;
        addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
            }
        });

        // Only the first array is used, so the collection must hold at least one array.
        TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(0);

        // The listener supplies the series object, which must be a TimeSeriesCategoryModel or the
        // cast fails.
        series = (TimeSeriesCategoryModel) timeSeriesObjectListener.getSeriesObject(timeSeriesArray.getHeader(), timeSeriesArray);
    }

    public int getColumnCount() {
        return series.getRowKeys().size();
    }

    public int getRowCount() {
        return series.getColumnKeys().size();
    }


    public Object[] getRowKeys() {
        return series.getXValues();
    }

    public Object getValueAt(int row, int col) {
        // Column -1 yields null.
        if (col == -1) return null;

        // The series is indexed as column then row; a NaN shows as an empty string, and any other
        // value uses the format of its column, so numberFormats needs an entry for each column.
        float v = (float)series.getTableValue(col, row);
        if (Float.isNaN(v)) return "";
        return numberFormats[col].format(v);
    }

    public void setValueAt(Object o, int i, int i1) {
        throw new UnsupportedOperationException();
    }

    public String getColumnName(int i) {
        return "";
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public void setDatumLocal(boolean datumLocal) {

    }

    public TimeSeriesArray getTimeSeriesArray(int column) {
        return series.getTimeSeriesArray(column);
    }
}

/*
 * Table model that shows one longitudinal profile per column and one branch point per row,
 * read-only. In the constructor each time series is handed to the profile listeners, which return
 * its profile series. The row count is the largest branch-point count among them. Values are
 * formatted per column. When datumLocal is false, the location's datum height is added to each
 * value, converted to the display unit if a conversion exists.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.timeseries.longitudinalprofile.LongitudinalProfileListeners;
import nl.ixvodex.fews.gui.plugin.timeseries.longitudinalprofile.LongitudinalProfileSeries;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class LongitudinalProfileTableModel extends AbstractTableModel {

    private final static int LONGPROFILE_SERIES_INDEX = 0;
    private int rowCount = 0;
    /**
     * Indexed by column, so it must hold at least one format for each series passed to the
     * constructor.
     */
    private final NumberFormat[] numberFormats;
    private ArrayList<LongitudinalProfileSeries> list = new ArrayList<LongitudinalProfileSeries>(0);
    /**
     * One datum per column. The value is 0 when the header carries no datum.
     */
    private double[] localDatums;

    private boolean datumLocal = true;

    public LongitudinalProfileTableModel(TimeSeriesArrays timeSeriesArrays, NumberFormat[] numberFormats,
        LongitudinalProfileListeners profileListeners) {
        if (timeSeriesArrays == null) {
            throw new NullPointerException("argument timeSeriesArrays");
        }
        if (timeSeriesArrays.containsScalars()) {
            throw new IllegalArgumentException("timeSeriesArrays containsScalars !");
        }
        this.numberFormats = numberFormats;

        addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
            }
        });
        localDatums = new double[timeSeriesArrays.size()];
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            // The listener result is cast to LongitudinalProfileSeries, so a listener that returns
            // any other type makes the constructor throw ClassCastException.
            Object object = profileListeners.fireGetSeriesLongitudinalProfiles(array);
            LongitudinalProfileSeries profileSeries = (LongitudinalProfileSeries) object;
            // Example: profiles with 5 and 8 branch points give 8 rows.
            rowCount = Math.max(rowCount, profileSeries.getBranchPoints().length);
            list.add(i, profileSeries);
            localDatums[i] = getLocalDatum(array.getHeader());
        }
    }

    /**
     * Returns 0 for non-FEWS headers and for parameter groups without a datum. Otherwise it
     * returns the location's geo-point height, converted when the group has a display unit
     * conversion. The result is held in float precision.
     */
    private float getLocalDatum(TimeSeriesHeader header) {
        if (!(header instanceof FewsTimeSeriesHeader)) return 0;
        FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader)header;
        if (!fewsHeader.getParameter().getGroup().hasDatum()) return 0;
        float res = (float)fewsHeader.getLocation().getGeoPoint().getHeight();
        UnitConversion displayUnitConversion = fewsHeader.getParameter().getGroup().getDisplayUnitConversion();
        if (displayUnitConversion == null) return res;
        return displayUnitConversion.convert(res);
    }

    public int getColumnCount() {
        return list.size();
    }

    public int getRowCount() {
        return rowCount;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == -1) {
            return null;
        }
        LongitudinalProfileSeries profileSeries = list.get(columnIndex);
        // The value is narrowed to float before the NaN check and the formatting. A NaN shows as
        // an empty cell, and the datum is not added to it.
        float value = (float)profileSeries.getValue(0, rowIndex);
        if (Float.isNaN(value)) {
            return "";
        }
        // With datumLocal false a stored value of 1.2 at a location with datum 3.5 is shown as
        // 4.7.
        if (!datumLocal) value += localDatums[columnIndex];
        return numberFormats[columnIndex].format(value);
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        throw new UnsupportedOperationException();
    }

    public String getColumnName(int column) {
        return "";
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Only changes the flag and fires no table change event. Cells show the new setting the next
     * time they are read.
     */
    public void setDatumLocal(boolean datumLocal) {
        this.datumLocal = datumLocal;
    }
}

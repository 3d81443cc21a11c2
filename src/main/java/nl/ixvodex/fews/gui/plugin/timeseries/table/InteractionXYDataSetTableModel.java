/*
 * Shows an interval XY dataset as a table with two columns per series, X first and then Y. The row
 * count equals the largest item count among the series, so cells past a shorter series' end are
 * null. When registered as a listener on the dataset, each change fires a full data refresh.
 * Tooltips give a point's time formatted with the supplied date format; this requires the dataset
 * to be a ScatterPlotXYSeriesCollection.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.TableToolTipProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.DataSetUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.ScatterPlotSeriesKey;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.ScatterPlotXYSeriesCollection;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FastDateFormat;

import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.xy.IntervalXYDataset;

public class InteractionXYDataSetTableModel extends AbstractTableModel implements TableToolTipProvider, DatasetChangeListener {
    private final FastDateFormat dateTimeFormat;
    private IntervalXYDataset model = null;

    /**
     * Both the dataset and the date format must be non-null.
     */
    InteractionXYDataSetTableModel(IntervalXYDataset model, FastDateFormat dateTimeFormat) {
        Arguments.require.notNull(model).notNull(dateTimeFormat);
        this.model = model;
        this.dateTimeFormat = dateTimeFormat;
    }

    @Override
    public int getRowCount() {
        return getTotalItemsUptoSeries(model.getSeriesCount());
    }

    /**
     * Returns the largest item count among the first seriesCount series, not their sum; counts of
     * 3, 5 and 2 give 5 rows.
     */
    private int getTotalItemsUptoSeries(int seriesCount) {
        int maxItemCount = 0;
        for (int seriesIndex = 0; seriesIndex < seriesCount; seriesIndex++) {
            maxItemCount = Math.max(maxItemCount, model.getItemCount(seriesIndex));
        }
        return maxItemCount;
    }

    @Override
    public int getColumnCount() {
        return model.getSeriesCount() * 2;
    }

    @Override
    public String getColumnName(int column) {
        int seriesIndex = column / 2;
        // The series key must be a ScatterPlotSeriesKey. Even columns use the caption of its X
        // key, and odd columns use that of its Y key.
        ScatterPlotSeriesKey seriesKey = (ScatterPlotSeriesKey)model.getSeriesKey(seriesIndex);
        if (column % 2 == 0)
            return DataSetUtils.getTimeSeriesHeaderCaption(seriesKey.getXKey());
        return DataSetUtils.getTimeSeriesHeaderCaption(seriesKey.getYKey());
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Column 3, for example, maps to series 1, and being odd, returns that series' Y value.
        int seriesIndex = column / 2;
        if (row >= model.getItemCount(seriesIndex)) return null;

        return column % 2 == 0 ? model.getX(seriesIndex, row) : model.getY(seriesIndex, row);
    }

    public void datasetChanged(DatasetChangeEvent datasetChangeEvent) {
        fireTableDataChanged();
    }

    public String getToolTip(int row, int column) {
        int seriesIndex = column / 2;
        if (row >= model.getItemCount(seriesIndex)) return null;
        // The cast makes tooltips work only for a ScatterPlotXYSeriesCollection; rows beyond the
        // series length get no tooltip.
        long time = ((ScatterPlotXYSeriesCollection)model).getTime(seriesIndex, row);
        return dateTimeFormat.format(time);
    }
}

/*
 * Shows a JFreeChart IntervalXYDataset as a table of numbers. updateDataset builds a table model
 * from the dataset, installs it and then gives every column a number renderer and a background
 * color. Scatter-plot collections get their own model. All other datasets are copied series by
 * series into a DefaultTableXYDataset, with each x value kept only once per series.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.EventQueue;
import java.text.DecimalFormat;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.ScatterPlotXYSeriesCollection;
import nl.ixvodex.util.FastDateFormat;

import org.jfree.data.general.Dataset;
import org.jfree.data.xy.DefaultTableXYDataset;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYDatasetTableModel;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class XYDatasetTableBean extends DatasetTableBean {

    private final FastDateFormat dateTimeFormat;

    public XYDatasetTableBean(FastDateFormat dateTimeFormat) {
        this.dateTimeFormat = dateTimeFormat;
    }

    public void updateDataset(Dataset dataset) {
        // Must be called on the Swing event dispatch thread, because it replaces the table model
        // directly.
        assert EventQueue.isDispatchThread();

        if (dataset == null) {
            return;
        }
        if (!(dataset instanceof IntervalXYDataset))
            throw new IllegalArgumentException("dataset not instance of IntervalXYDataset");

        // Repainting is suppressed while the model and renderers are swapped and turned back on at
        // the end.
        setIgnoreRepaint(true);
        AbstractTableModel model = getTableModel((IntervalXYDataset)dataset, dateTimeFormat);
        table.setModel(model);
        for (int i = 0; i < table.getColumnCount(); i++) {
            // By default a column shows 3 to 5 fraction digits, so 1.5 becomes "1.500" and
            // 1.234567 becomes "1.23457".
            DecimalFormat format = new DecimalFormat("0.000##");
            FloatTableCellRenderer renderer = new FloatTableCellRenderer();
            String columnName = table.getColumnName(i);
            int modelIndex = table.getColumnModel().getColumn(i).getModelIndex();
            Integer precision = listeners.fireGetPrecision(columnName, modelIndex);
            // A listener-supplied precision fixes both bounds. With precision 2, 1.5 is shown as
            // "1.50".
            if (precision != null) {
                format.setMinimumFractionDigits(precision);
                format.setMaximumFractionDigits(precision);
            }
            renderer.setNumberFormat(format);
            TableColumn column = table.getColumnModel().getColumn(i);
            // The first column gets the editable background and every other column the
            // non-editable one.
            if (i == 0){
                renderer.setBackground(PredefinedColor.STATISTICS_XY_EDITABLE.getColor());
            }
            else {
                renderer.setBackground(PredefinedColor.STATISTICS_XY_NON_EDITABLE.getColor());
            }
            column.setCellRenderer(renderer);
            // Ties view column i to model column i, so listener lookups and rendering follow the
            // model order.
            column.setModelIndex(i);
        }
        super.update();
        setIgnoreRepaint(false);
    }

    /**
     * Returns the interaction model for ScatterPlotXYSeriesCollection. Otherwise it rebuilds the
     * data as a DefaultTableXYDataset, one series per source series, wrapped in
     * XYDatasetTableModel.
     */
    private static AbstractTableModel getTableModel(IntervalXYDataset collection, FastDateFormat dateFormat) {
        if(collection instanceof ScatterPlotXYSeriesCollection){
            return new InteractionXYDataSetTableModel(collection, dateFormat);
        }else{
            DefaultTableXYDataset newCollection = new DefaultTableXYDataset();
            for (int i = 0; i < collection.getSeriesCount(); i++) {
                newCollection.addSeries(getXYSeries(i, collection));
            }
            return new XYDatasetTableModel(newCollection);
        }
    }

    private static XYSeries getXYSeries(int i, IntervalXYDataset collection) {
        // The series is created with duplicate x values disallowed and without change
        // notifications for each add.
        boolean autoSort = isAutoSort(i, collection);
        XYSeries series = new XYSeries(collection.getSeriesKey(i), autoSort, false);
        for (int j = 0; j < collection.getItemCount(i); j++) {
            double x = collection.getXValue(i, j);
            // Only the first y for each x is kept. Example: points (1,5), (1,6), (2,7) become
            // (1,5), (2,7).
            if (series.indexOf(x) < 0) {
                series.add(x, collection.getYValue(i, j), false);
            }
        }
        return series;
    }

    /**
     * Copies the source series' sort setting when the source is an XYSeriesCollection, and
     * otherwise sorts by x.
     */
    private static boolean isAutoSort(int i, IntervalXYDataset collection) {
        if (!(collection instanceof XYSeriesCollection)) {
            return true;
        }

        return ((XYSeriesCollection)collection).getSeries(i).getAutoSort();
    }

    public boolean isValidDataset(Dataset dataset) {
        return dataset instanceof IntervalXYDataset;
    }
}

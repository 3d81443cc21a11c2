/*
 * A Swing table model that shows one row per ForecastPairing and one column per column object
 * gathered by the nested Builder. Cell values come from the pairing's getters, and the model turns
 * unset values into null so the cell renders empty: a time of Long.MIN_VALUE, a null time, or a
 * NaN number. setForecastPairings replaces the rows and repaints the view. Each edit made through
 * setValueAt updates the pairing, refreshes the panels for some columns, and then writes the
 * pairing's external forecast time series to the data store. The sorting helpers keep their own
 * index array, which is sized from DefaultTableModel's internal rows rather than from the
 * pairings.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.forecasts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.VerificationAnalysisDisplay;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.locations.FloodLocationTablePanel;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.ForecastPairing;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.ObservedCharacteristicsType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.util.language.Messages;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Built through Builder, which fixes the column set; rows are supplied afterwards with
 * setForecastPairings.
 */
public class FloodLocationForecastsTableModel extends DefaultTableModel
{
    private static final Messages MESSAGES = Messages.initLanguage(VerificationAnalysisDisplay.class.getPackage().getName(), "messages");
    private static final Logger log = LogManager.getLogger();

    /**
     * Column order here is the view's column order; getValueAt, getColumnName and getColumnClass
     * all look up their column by this index.
     */
    private final List<FloodLocationForecastsTableColumn> columns = new ArrayList<FloodLocationForecastsTableColumn>();
    private final RegionConfig regionConfig;
    private final DataStore dataStore;
    private final FewsEnvironment environment;
    /**
     * Cached mapping from view row to row, built by getIndexes and dropped by setRowCount; while
     * null, getRowIndex returns the row index unchanged.
     */
    private int[] indexes;
    /**
     * Created on the first sortByColumn call and reused for every later sort.
     */
    private FloodLocationForecastsTableSorter sorter;
    /**
     * Starts as an empty array, so the table shows zero rows until setForecastPairings is called.
     */
    private ForecastPairing[] forecastPairings = ForecastPairing.clasz.emptyArray();
    private final FloodLocationTablePanel parentPanel;
    private final FloodLocationForecastsTablePanel currentPanel;

    /**
     * The data store and region config are taken from the environment, not from the builder, so a
     * builder with a null environment fails here.
     */
    public FloodLocationForecastsTableModel(Builder builder, FewsEnvironment environment, FloodLocationTablePanel parentPanel,
                                            FloodLocationForecastsTablePanel currentPanel)
    {
        this.dataStore = environment.getDataStore();
        this.regionConfig = environment.getRegionConfig();
        this.environment = environment;
        this.parentPanel = parentPanel;
        this.currentPanel = currentPanel;

        Collections.addAll(columns, builder.columns);
    }

    public FloodLocationForecastsTableColumn getTableColumnType(int columnIndex)
    {
        return columns.get(columnIndex);
    }

    public int getRowCount()
    {
        return forecastPairings == null ? 0 : forecastPairings.length;
    }

    public int getColumnCount()
    {
        return columns.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // The column object, not the raw index, selects the getter in getValue.
        return getValue(rowIndex, columns.get(columnIndex));
    }

    /**
     * A row past the end of the array, or a null entry, yields null instead of an exception, so an
     * empty cell is shown.
     */
    private Object getValue(int rowIndex, FloodLocationForecastsTableColumn column)
    {
        if (rowIndex >= forecastPairings.length)
        {
            return null;
        }
        else if (forecastPairings[rowIndex] == null)
        {
            return null;
        }
        else if (forecastPairings.length <= rowIndex)
        {
            return null;
        }
        else
        {
            return getValue(forecastPairings[rowIndex], column);
        }

    }

    /**
     * Columns are matched by identity against the column type constants; any column not matched
     * falls through to the final null.
     */
    private Object getValue(ForecastPairing pairing, FloodLocationForecastsTableColumn column)
    {
        if (column == FloodLocationForecastsTableColumnType.FORECAST_WARNING_NUMBER)
        {
            return pairing.getWarningNumber();
        }
        if (column == FloodLocationForecastsTableColumnType.FORECAST_ISSUE_TIME)
        {
            // Long.MIN_VALUE marks an unset issue time and is shown as an empty cell.
            return pairing.getForecastTime().getTime() == Long.MIN_VALUE ? null : pairing.getForecastTime();
        }
        else if (column == FloodLocationForecastsTableColumnType.FORECAST_FLOOD_PREDICTION_TYPE)
        {
            return pairing.getFloodPredictionType();
        }
        else if (column == FloodLocationForecastsTableColumnType.FORECAST_LEVEL)
        {
            return pairing.getForecastLevel();
        }
        else if (column == FloodLocationForecastsTableColumnType.FORECAST_SEVERITY)
        {
            return pairing.getForecastSeverity();
        }
        else if (column == FloodLocationForecastsTableColumnType.FORECAST_CENTRAL_VALUE)
        {
            // Boxing the float only when it is not NaN lets the renderer leave missing values
            // blank.
            return Float.isNaN(pairing.getForecastValue()) ? null : pairing.getForecastValue();
        }
        else if (column == FloodLocationForecastsTableColumnType.FORECAST_UPPER_VALUE)
        {
            // The upper bound is shown only when the central and upper values are both set and the
            // three values differ. For example, central 2.0, lower 1.5 and upper 2.5 shows 2.5,
            // while all three at 2.0 reaches the final null.
            if (Float.isNaN(pairing.getForecastValue()))
            {
                return null;
            }
            else if (Float.isNaN(pairing.getForecastUpperValue()))
            {
                return null;
            }
            else
            {
                if(pairing.getForecastLowerValue() != pairing.getForecastValue() || pairing.getForecastUpperValue() != pairing.getForecastValue())
                {
                    return pairing.getForecastUpperValue();
                }
                // return 'null' if the central-, lower- and upper-values are all equal
                // to each other.
            }
        }
        else if (column == FloodLocationForecastsTableColumnType.FORECAST_LOWER_VALUE)
        {
            // This mirrors the upper-value rule: central 2.0, lower 1.5 and upper 2.5 shows 1.5,
            // but a lower, central and upper value that are all equal show as empty.
            if (Float.isNaN(pairing.getForecastValue()))
            {
                return null;
            }
            else if (Float.isNaN(pairing.getForecastLowerValue()))
            {
                return null;
            }
            else
            {
                if(pairing.getForecastLowerValue() == pairing.getForecastValue() && pairing.getForecastUpperValue() == pairing.getForecastValue())
                {
                    return null;
                }
                return pairing.getForecastLowerValue();
            }
        }
        else if (column == FloodLocationForecastsTableColumnType.FORECAST_PART_DAY_TYPE)
        {
            return pairing.getForecastTimeType();
        }
        else if (column == FloodLocationForecastsTableColumnType.FORECAST_WARNING_TIME)
        {
            return pairing.getForecastWarningTime().getTime() == Long.MIN_VALUE ? null : pairing.getForecastWarningTime();
        }
        else if (column == FloodLocationForecastsTableColumnType.FORECAST_PART_DAY)
        {
            return pairing.getForecastPartDay();
        }
        else if (column == FloodLocationForecastsTableColumnType.FORECAST_PREDICTION_START_TIME)
        {
            // The start time may be absent (null) or unset (Long.MIN_VALUE); either one becomes an
            // empty cell.
            return pairing.getForecastWarningStartTime() == null || pairing.getForecastWarningStartTime().getTime()
                                                                    == Long.MIN_VALUE ? null
                                                                                      : pairing.getForecastWarningStartTime();
        }
        else if (column == FloodLocationForecastsTableColumnType.FORECAST_PREDICTION_END_TIME)
        {
            return pairing.getForecastWarningEndTime() == null || pairing.getForecastWarningEndTime().getTime()
                                                                  == Long.MIN_VALUE ? null
                                                                                    : pairing.getForecastWarningEndTime();
        }
        else if (column == FloodLocationForecastsTableColumnType.FORECAST_LEAD_TIME)
        {
            return pairing.getForecastLeadTime();
        }
        else if (column == FloodLocationForecastsTableColumnType.OBSERVED_CHARACTERISTICS)
        {
            return pairing.getObservedCharacteristics();
        }
        else if (column == FloodLocationForecastsTableColumnType.OBSERVED_DATE_TIME)
        {
            return pairing.getObservedTime() == null ? null : pairing.getObservedTime();
        }
        else if (column == FloodLocationForecastsTableColumnType.OBSERVED_MAGNITUDE)
        {
            return Float.isNaN(pairing.getObservedValue()) ? null : pairing.getObservedValue();
        }
        else if (column == FloodLocationForecastsTableColumnType.OBSERVED_ACTUAL_LEAD_TIME)
        {
            return pairing.getObservedLeadTime();
        }
        else if (column == FloodLocationForecastsTableColumnType.FORECAST_NEXT_ISSUE_TIME)
        {
            return pairing.getWarningNextIssue() == null || pairing.getWarningNextIssue().getTime() == Long.MIN_VALUE
                   ? null : pairing.getWarningNextIssue();
        }
        else if (column == FloodLocationForecastsTableColumnType.FORECAST_STATUS)
        {
            return pairing.getForecastStatus();
        }
        else if(column == FloodLocationForecastsTableColumnType.FORECAST_DUPLICATE)
        {
            // Shown as the text "Yes" or "No"; setValueAt turns only the exact text "Yes" back
            // into true.
            return pairing.isDuplicate()? "Yes" : "No";
        }
        return null;
    }

    public String getColumnName(int columnIndex)
    {
        // The "<html><center>" prefix makes the Swing header render the text as centred HTML. The
        // label is looked up in the message bundle by the column's toString value.
        return "<html><center>" + MESSAGES.getString(columns.get(columnIndex).toString());
    }

    public Class getColumnClass(int columnIndex)
    {
        // The column's class lets the JTable choose a renderer and editor per column, for example
        // for dates or numbers.
        return columns.get(columnIndex).getClazz();
    }

    public ForecastPairing getFloodLocationForecasts(int index)
    {
        // Returns null when there are no rows or the index lies past the last row.
        if (!(forecastPairings.length < 1 || index > forecastPairings.length - 1))
        {
            return forecastPairings[index];
        }
        else
        {
            return null;
        }
    }

    public void sortByColumn(int columnIndex, boolean ascending)
    {
        if (sorter == null)
        {
            sorter = new FloodLocationForecastsTableSorter(this);
        }
        // The view is told that all data changed after the sort, so it repaints in the new order.
        sorter.sort(columnIndex, ascending);
        fireTableDataChanged();
    }

    public int[] getIndexes()
    {
        // super.getRowCount counts DefaultTableModel's own row storage, not the pairings array
        // that this class's getRowCount reports.
        final int rowCount = super.getRowCount();
        // The cached array is reused only while its length still matches the row count; otherwise
        // it is rebuilt as the identity order, so a row count of 3 gives {0, 1, 2}.
        if (indexes != null && indexes.length == rowCount)
        {
            return indexes;
        }
        indexes = new int[rowCount];
        for (int i = 0; i < rowCount; i++)
        {
            indexes[i] = i;
        }
        return indexes;
    }

    public int getRowIndex(int rowIndex)
    {
        int result = rowIndex;
        if (indexes != null)
        {
            // Maps a view row through the current index array, which a sort may have reordered.
            result = indexes[rowIndex];
        }
        return result;
    }

    public Object getValueAtIndex(int rowIndex, int columnIndex)
    {
        // Reads from DefaultTableModel's own storage and returns null for a column index at or
        // beyond that storage's column count.
        return (columnIndex < (super.getColumnCount())) ? (super.getValueAt(rowIndex, columnIndex)) : null;
    }

    public void setRowCount(int rowCount)
    {
        // The index cache is cleared even when the count is rejected, so getRowIndex falls back to
        // identity until getIndexes rebuilds it.
        indexes = null;
        if (rowCount < 0)
        {
            throw new IllegalArgumentException("Row count must be greater than zero.");
        }
        super.setRowCount(rowCount);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // Editability is found by matching the column index to a column type's int id, so it
        // relies on each column's position equalling that id.
        for (int i = 0; i < FloodLocationForecastsTableColumnType.values().length; i++)
        {
            FloodLocationForecastsTableColumnType type = FloodLocationForecastsTableColumnType.values()[i];
            if (columnIndex == type.getIntId())
            {
                // Once a pairing's status reads "Checked" (ignoring case), its observed date,
                // characteristics and magnitude are locked; every other column uses its type's
                // editable flag.
                if (((type.getIntId() == FloodLocationForecastsTableColumnType.OBSERVED_DATE_TIME.getIntId())
                     || (type.getIntId() == FloodLocationForecastsTableColumnType.OBSERVED_CHARACTERISTICS.getIntId())
                     || (type.getIntId() == FloodLocationForecastsTableColumnType.OBSERVED_MAGNITUDE.getIntId()))
                    && "Checked".equalsIgnoreCase(
                        (String) (getValueAt(rowIndex, FloodLocationForecastsTableColumnType.FORECAST_STATUS.getIntId()))))
                {
                    return false;
                }
                return type.isEditable();
            }

        }
        return false;
    }

    private void refreshDataKeepSelection()
    {
        currentPanel.refreshSelectedRow();
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        // Out-of-range rows and null entries are ignored, so no data store write is attempted for
        // them.
        if (rowIndex >= forecastPairings.length)
        {
            return;
        }
        else if (forecastPairings[rowIndex] == null)
        {
            return;
        }
        else if (forecastPairings.length <= rowIndex)
        {
            return;
        }
        ForecastPairing pairing = forecastPairings[rowIndex];

        // The checks below are separate ifs, not an else-if chain. Text columns expect a String
        // value, numeric columns a Double and the observed date a Date; any other type fails the
        // cast.
        if (columnIndex == FloodLocationForecastsTableColumnType.FORECAST_FLOOD_PREDICTION_TYPE.getIntId())
        {
            pairing.setFloodPredictionType((String) value);
            // Changing the prediction type, level, severity or part-of-day fields refreshes the
            // panel while keeping the selected row.
            refreshDataKeepSelection();
        }

        if (columnIndex == FloodLocationForecastsTableColumnType.FORECAST_LEVEL.getIntId())
        {
            pairing.setFloodLevel((String) value);
            refreshDataKeepSelection();
        }

        if (columnIndex == FloodLocationForecastsTableColumnType.FORECAST_SEVERITY.getIntId())
        {
            pairing.setFloodSeverity((String) value);
            refreshDataKeepSelection();
        }
        if (columnIndex == FloodLocationForecastsTableColumnType.FORECAST_CENTRAL_VALUE.getIntId())
        {
            pairing.setForecastCentralValue((Double) value);
        }
        if (columnIndex == FloodLocationForecastsTableColumnType.FORECAST_UPPER_VALUE.getIntId())
        {
            pairing.setForecastUpperValue((Double) value);
        }
        if (columnIndex == FloodLocationForecastsTableColumnType.FORECAST_PART_DAY_TYPE.getIntId())
        {
            pairing.setForecastPartDayType((String) value);
            refreshDataKeepSelection();
        }
        if (columnIndex == FloodLocationForecastsTableColumnType.FORECAST_PART_DAY.getIntId())
        {
            pairing.setForecastPartDay((String) value);
            refreshDataKeepSelection();
        }
        if (columnIndex == FloodLocationForecastsTableColumnType.OBSERVED_CHARACTERISTICS.getIntId())
        {
            pairing.setObservedCharacteristics((String) value);
            // Choosing the no-pairing-possible characteristic also clears the observed date and
            // sets the magnitude to NaN, so those cells read as empty.
            if (value.equals(ObservedCharacteristicsType.NO_PAIRING_POSSIBLE.getName()))
            {
                pairing.setObservedDate(null);
                pairing.setObservedMagnitude(Double.NaN);
                refreshDataKeepSelection();
            }
        }
        if (columnIndex == FloodLocationForecastsTableColumnType.OBSERVED_MAGNITUDE.getIntId())
        {
            pairing.setObservedMagnitude((Double) value);
        }
        if (columnIndex == FloodLocationForecastsTableColumnType.OBSERVED_DATE_TIME.getIntId())
        {
            pairing.setObservedDate((Date) value);
        }

        if (columnIndex == FloodLocationForecastsTableColumnType.FORECAST_LOWER_VALUE.getIntId())
        {
            pairing.setForecastLowerValue((Double) value);
        }
        if (columnIndex == FloodLocationForecastsTableColumnType.FORECAST_STATUS.getIntId())
        {
            pairing.setForecastStatus((String) value);
            // Keep the current location and pairing selected while the location data is refreshed.
            parentPanel.keepCurrentLocationSelection();
            // The selections must be saved before refreshFloodLocationData runs, so the same
            // location and pairing stay selected after the rows reload.
            currentPanel.keepCurrentPairingSelection();
            parentPanel.refreshFloodLocationData();

        }
        if(columnIndex == FloodLocationForecastsTableColumnType.FORECAST_DUPLICATE.getIntId())
        {
            // Only the exact value "Yes" sets the duplicate flag; any other value, including null,
            // clears it.
            pairing.setDuplicate("Yes".equals(value));
        }

        // every time an edit of the pairing table is finished its value is written to the data store.
        try
        {
            // The write runs for every edit that passes the row checks, including one to a column
            // matched by none of the branches above. A false result only means nothing changed and
            // is logged at debug level.
            if (!dataStore.createTimeSeriesView(environment.getSession(), environment.getRegionConfig(),
                                                environment.getSystemTime())
                                                .write(pairing.getExternalForecastTimeSeriesArray()))
            {
                log.debug("No changes were written");
            }
        }
        catch (DataStoreException e)
        {
            // The checked store exception is wrapped so it can leave setValueAt, whose signature
            // declares no checked exceptions.
            throw new RuntimeException(e);
        }

    }

    /**
     * Collects the column list for the model. Only the environment and the two panels reach the
     * model; the data store and region config given here are not passed on.
     */
    public static class Builder
    {
        private final DataStore dataStore;
        private final RegionConfig regionConfig;
        private final FewsEnvironment environment;
        private final FloodLocationTablePanel parentPanel;
        private final FloodLocationForecastsTablePanel currentPanel;

        public Builder(DataStore dataStore, RegionConfig regionConfig, FewsEnvironment environment,
                       FloodLocationTablePanel parentPanel, FloodLocationForecastsTablePanel currentPanel)
        {
            this.environment = environment;
            this.dataStore = dataStore;
            this.regionConfig = regionConfig;
            this.parentPanel = parentPanel;
            this.currentPanel = currentPanel;
        }

        /**
         * Leaves the environment null, so build() on this builder fails when the model constructor
         * reads the data store.
         */
        public Builder()
        {
            this.dataStore = null;
            this.regionConfig = null;
            this.environment = null;
            this.parentPanel = null;
            this.currentPanel = null;
        }

        /**
         * Starts empty, so a builder without setDefaultColumns or addColumn produces a model with
         * no columns.
         */
        private FloodLocationForecastsTableColumn[] columns = FloodLocationForecastsTableColumn.clasz.emptyArray();

        public Builder setDefaultColumns()
        {
            // Replaces the whole list with every column type, so any columns added earlier are
            // discarded; call this before addColumn.
            columns = FloodLocationForecastsTableColumnType.values();
            return this;
        }

        public Builder addColumn(FloodLocationForecastsTableColumn column)
        {
            // Grows the array by one and places the new column last, so columns appear in the
            // order they were added.
            columns = FloodLocationForecastsTableColumn.clasz.resizeArray(columns, columns.length + 1);
            columns[columns.length - 1] = column;
            return this;
        }

        public FloodLocationForecastsTableModel build()
        {
            return new FloodLocationForecastsTableModel(this, environment, parentPanel, currentPanel);
        }
    }

    public void setForecastPairings(List<ForecastPairing> floodLocations)
    {
        // A null list is rejected; an empty list is accepted and gives a table with no rows.
        if (floodLocations == null)
        {
            throw new IllegalArgumentException("floodLocations == null");
        }
        this.forecastPairings = ForecastPairing.clasz.newArrayFrom(floodLocations);
        // Notifies listeners that all rows changed, so the view redraws with the new pairings.
        fireTableDataChanged();

    }

}

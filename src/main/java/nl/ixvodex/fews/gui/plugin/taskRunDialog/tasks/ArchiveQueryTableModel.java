/*
 * Shows one archive query as a two-column Swing table of label and value rows, so that the query's
 * fields can be edited before the query is used. Each constructor accepts one of five query types,
 * keeps it, and copies that type's fields into a map of key/value pairs keyed by message keys.
 * getValueAt and setValueAt find a pair through getItemValue, which turns a row index into a key
 * using a fixed order for each query type. Edits change only the pairs, not the query. getQuery
 * copies the pairs back onto the query object, so callers must fetch the query through it to see
 * the edits.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import java.util.Date;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.archiveserver.model.KeyValuePair;
import nl.ixvodex.fews.archiveserver.query.ConfigurationQuery;
import nl.ixvodex.fews.archiveserver.query.CustomDataQuery;
import nl.ixvodex.fews.archiveserver.query.ExternalDataQuery;
import nl.ixvodex.fews.archiveserver.query.ForecastRunQuery;
import nl.ixvodex.fews.archiveserver.query.ThresholdCrossingsQuery;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialog;
import nl.ixvodex.fews.util.language.Messages;

public class ArchiveQueryTableModel extends AbstractTableModel
{
    /**
     * Each key is used twice: as the key in valuePairs and as the message key whose translation
     * becomes the row label in column 0.
     */
    private static String REGIONID_KEY = "ArchiveTaskGui.regionId";
    private static String USER_KEY = "ArchiveTaskGui.user";
    public static String STARTDATE_KEY = "ArchiveTaskGui.startDate";
    public static String ENDDATE_KEY = "ArchiveTaskGui.endDate";
    public static String STARTDATE_T0_KEY = "ArchiveTaskGui.startDateT0";
    public static String ENDDATE_T0_KEY = "ArchiveTaskGui.endDateT0";
    public static String SIMULATEDLOW_KEY = "ArchiveTaskGui.crossingEventsSimulatedLow";
    public static String SIMULATEDHIGH_KEY = "ArchiveTaskGui.crossingEventsSimulatedHigh";
    public static String EXTERNALLOW_KEY = "ArchiveTaskGui.crossingEventsExternalLow";
    public static String EXTERNALHIGH_KEY = "ArchiveTaskGui.crossingEventsExternalHigh";
    public static String DATATYPE_KEY = "ArchiveTaskGui.dataType";
    public static String CUSTOM_KEY = "ArchiveTaskGui.customId";
    public static String WHAT_IF_SCENARIO_KEY = "ArchiveTaskGui.whatIfScenario";
    /**
     * Messages come from the TaskRunDialog package bundle, and the two column headers below are
     * translated once, when the model is built.
     */
    private final Messages messages =
            Messages.initLanguage(TaskRunDialog.class.getPackage().getName(), "TaskRunDialog");
    private final String[] columnNames = {messages.getString("ArchiveTaskGui.queryKey"),
            messages.getString("ArchiveTaskGui.queryValue")};
    /**
     * Held as Object because the five query types are unrelated; instanceof checks in getItemValue
     * and loadValuePairs pick the behaviour for each type.
     */
    private final Object query;
    /**
     * Editable copies of the query fields. The map size is the table's row count, so a
     * ForecastRunQuery gives six rows, a CustomDataQuery one, and each other type three.
     */
    private final HashMap<String, KeyValuePair> valuePairs = new HashMap<String, KeyValuePair>();


    /**
     * Stores six pairs: the region id from the nested zip archive query, the T0 start and end
     * dates, the simulated-low and external-low crossing-event values and the what-if scenario id.
     * These must line up with rows 0 to 5 in getItemValue.
     */
    public ArchiveQueryTableModel(ForecastRunQuery query) {
        // A null query is rejected here because every later lookup depends on its runtime type.
        if(query == null)
            throw new IllegalArgumentException("Query missing");
        this.query = query;
        valuePairs.put(REGIONID_KEY, new KeyValuePair(REGIONID_KEY,query.getZipArchiveQuery().getRegionId()));
        valuePairs.put(STARTDATE_T0_KEY,new KeyValuePair(STARTDATE_T0_KEY,query.getStartDate()));
        valuePairs.put(ENDDATE_T0_KEY,new KeyValuePair(ENDDATE_T0_KEY,query.getEndDate()));
        valuePairs.put(SIMULATEDLOW_KEY,new KeyValuePair(SIMULATEDLOW_KEY,query.getCrossingEventsSimulatedLow()));
        valuePairs.put(EXTERNALLOW_KEY,new KeyValuePair(EXTERNALLOW_KEY,query.getCrossingEventsExternalLow()));
        valuePairs.put(WHAT_IF_SCENARIO_KEY,new KeyValuePair(WHAT_IF_SCENARIO_KEY, query.getWhatIfScenarioId()));
    }

    /**
     * This constructor and the external-data and configuration ones store the region id plus start
     * and end dates under the non-T0 keys, which gives three rows.
     */
    public ArchiveQueryTableModel(ThresholdCrossingsQuery query){
        if(query == null)
            throw new IllegalArgumentException("Query missing");
        this.query = query;
        valuePairs.put(REGIONID_KEY, new KeyValuePair(REGIONID_KEY,query.getZipArchiveQuery().getRegionId()));
        valuePairs.put(STARTDATE_KEY,new KeyValuePair(STARTDATE_KEY,query.getStartDate()));
        valuePairs.put(ENDDATE_KEY,new KeyValuePair(ENDDATE_KEY,query.getEndDate()));
    }

    public ArchiveQueryTableModel(ExternalDataQuery query){
        if(query == null)
            throw new IllegalArgumentException("Query missing");
        this.query = query;
        valuePairs.put(REGIONID_KEY, new KeyValuePair(REGIONID_KEY,query.getZipArchiveQuery().getRegionId()));
        valuePairs.put(STARTDATE_KEY,new KeyValuePair(STARTDATE_KEY,query.getStartDate()));
        valuePairs.put(ENDDATE_KEY,new KeyValuePair(ENDDATE_KEY,query.getEndDate()));
    }

    public ArchiveQueryTableModel(ConfigurationQuery query){
        if(query == null)
            throw new IllegalArgumentException("Query missing");
        this.query = query;
        valuePairs.put(REGIONID_KEY, new KeyValuePair(REGIONID_KEY,query.getZipArchiveQuery().getRegionId()));
        valuePairs.put(STARTDATE_KEY,new KeyValuePair(STARTDATE_KEY,query.getStartDate()));
        valuePairs.put(ENDDATE_KEY,new KeyValuePair(ENDDATE_KEY,query.getEndDate()));
    }

    /**
     * Only the region id is stored, so the table has a single row.
     */
    public ArchiveQueryTableModel(CustomDataQuery query){
        if(query == null)
            throw new IllegalArgumentException("Query missing");
        this.query = query;
        valuePairs.put(REGIONID_KEY, new KeyValuePair(REGIONID_KEY,query.getZipArchiveQuery().getRegionId()));
    }

    @Override
    public int getRowCount() {
        return valuePairs.size();
    }

    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The guards return null instead of throwing. A column index of 2 still passes this check
        // but falls to the switch default below, and an unmatched row resolves to null through
        // getItemValue.
        if(rowIndex > valuePairs.size())
            return null;
        if(columnIndex > columnNames.length)
            return null;
        KeyValuePair valuePair = (KeyValuePair)getItemValue(rowIndex,columnIndex);
        if(valuePair == null)
            return null;
        switch (columnIndex) {
            case 0:
                // Column 0 shows the translated label, for example the text that the loaded
                // messages hold for "ArchiveTaskGui.regionId" on the region row.
                return messages.getString(valuePair.getKey());
            case 1:
                // The raw stored object is returned; how it is rendered is left to the table.
                return valuePair.getValue();
            default:
                return null;
        }
    }

    /**
     * Changes only the pair. The query itself is updated later, when getQuery runs loadValuePairs,
     * and no table-change event is fired here.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if(rowIndex > valuePairs.size())
            return;
        if(columnIndex > columnNames.length)
            return;

        KeyValuePair valuePair = (KeyValuePair)getItemValue(rowIndex,columnIndex);
        if(valuePair == null)
            return;

        switch(columnIndex){
            case 0: // key is fixed
                 break;
            case 1:
                // The value is stored exactly as given. An editor must therefore supply the type
                // that loadValuePairs casts to (Date for dates, Integer for crossing-event values,
                // String for the scenario id), or getQuery throws ClassCastException.
                valuePair.setValue(aValue);
                 break;
        }
    }

    /**
     * Maps a row index to a map lookup in a fixed order per query type; col is ignored. A row
     * outside that order, or a key with no stored pair, gives null. For example, row 1 of a
     * CustomDataQuery looks up CUSTOM_KEY, which no constructor stores.
     */
    private Object getItemValue(int row, int col){
        KeyValuePair valuePair = null;

        if(query instanceof ForecastRunQuery)
        {
            switch(row){
                case 0:
                    valuePair = valuePairs.get(REGIONID_KEY);
                    break;
                case 1:
                    valuePair = valuePairs.get(STARTDATE_T0_KEY);
                    break;
                case 2:
                    valuePair = valuePairs.get(ENDDATE_T0_KEY);
                    break;
                case 3:
                    valuePair = valuePairs.get(SIMULATEDLOW_KEY);
                    break;
                case 4:
                    valuePair = valuePairs.get(EXTERNALLOW_KEY);
                    break;
                case 5:
                    valuePair = valuePairs.get(WHAT_IF_SCENARIO_KEY);
                    break;
            }

        }
        else if(query instanceof ThresholdCrossingsQuery)
        {
            switch(row){
                case 0:
                    valuePair = valuePairs.get(REGIONID_KEY);
                    break;
                case 1:
                    valuePair = valuePairs.get(STARTDATE_KEY);
                    break;
                case 2:
                    valuePair = valuePairs.get(ENDDATE_KEY);
                    break;
            }
        }
        else if(query instanceof ExternalDataQuery)
        {
            switch(row){
                case 0:
                    valuePair = valuePairs.get(REGIONID_KEY);
                    break;
                case 1:
                    valuePair = valuePairs.get(STARTDATE_KEY);
                    break;
                case 2:
                    valuePair = valuePairs.get(ENDDATE_KEY);
                    break;
            }
        }
        else if(query instanceof ConfigurationQuery)
        {
            switch(row){
                case 0:
                    valuePair = valuePairs.get(REGIONID_KEY);
                    break;
                case 1:
                    valuePair = valuePairs.get(STARTDATE_KEY);
                    break;
                case 2:
                    valuePair = valuePairs.get(ENDDATE_KEY);
                    break;
            }
        }
        else if(query instanceof CustomDataQuery)
        {
            switch(row){
                case 0:
                    valuePair = valuePairs.get(REGIONID_KEY);
                    break;
                case 1:
                    valuePair = valuePairs.get(CUSTOM_KEY);
                    break;
            }
        }
        return valuePair;
    }

    /**
     * Only column 1 of rows after the first is editable, so the labels and the region id in row 0
     * stay read-only in the table.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        return col > 0 && row > 0;
    }

    /**
     * Writes the current pair values onto the query before returning it, so each call overwrites
     * the query's fields with whatever the table holds.
     */
    public Object getQuery(){
        loadValuePairs();
        return query;
    }

    /**
     * For each query type, writes every stored pair back through the query's setters; a pair that
     * is missing leaves its field untouched. The region id goes through toString, while the other
     * values are cast, so they must already have the setter's type.
     */
    private void loadValuePairs()
    {
        KeyValuePair valuePair = null;

        if(query instanceof ForecastRunQuery)
        {

            ForecastRunQuery forecastRunQuery = (ForecastRunQuery)query;

            valuePair = valuePairs.get(REGIONID_KEY);
            if(valuePair != null)
                forecastRunQuery.getZipArchiveQuery().setRegionId(valuePair.getValue().toString());

            valuePair = valuePairs.get(STARTDATE_T0_KEY);
            if(valuePair != null)
                forecastRunQuery.setStartDate((Date)valuePair.getValue());

            valuePair = valuePairs.get(ENDDATE_T0_KEY);
            if(valuePair != null)
                forecastRunQuery.setEndDate((Date)valuePair.getValue());

            valuePair = valuePairs.get(SIMULATEDLOW_KEY);
            if(valuePair != null)
                forecastRunQuery.setCrossingEventsSimulatedLow((Integer)valuePair.getValue());

            valuePair = valuePairs.get(EXTERNALLOW_KEY);
            if(valuePair != null)
                forecastRunQuery.setCrossingEventsExternalLow((Integer)valuePair.getValue());
            
            valuePair = valuePairs.get(WHAT_IF_SCENARIO_KEY);
            if(valuePair != null)
                forecastRunQuery.setWhatIfScenarioId((String)valuePair.getValue());
        }
        else if(query instanceof ThresholdCrossingsQuery)
        {
            ThresholdCrossingsQuery thresholdCrossingsQuery = (ThresholdCrossingsQuery)query;

            valuePair = valuePairs.get(REGIONID_KEY);
            if(valuePair != null)
                thresholdCrossingsQuery.getZipArchiveQuery().setRegionId(valuePair.getValue().toString());

            valuePair = valuePairs.get(STARTDATE_KEY);
            if(valuePair != null)
                thresholdCrossingsQuery.setStartDate((Date)valuePair.getValue());

            valuePair = valuePairs.get(ENDDATE_KEY);
            if(valuePair != null)
                thresholdCrossingsQuery.setEndDate((Date)valuePair.getValue());
        }
        else if(query instanceof ExternalDataQuery)
        {
            ExternalDataQuery externalDataQuery = (ExternalDataQuery)query;

            valuePair = valuePairs.get(REGIONID_KEY);
            if(valuePair != null)
                externalDataQuery.getZipArchiveQuery().setRegionId(valuePair.getValue().toString());

            valuePair = valuePairs.get(STARTDATE_KEY);
            if(valuePair != null)
                externalDataQuery.setStartDate((Date)valuePair.getValue());

            valuePair = valuePairs.get(ENDDATE_KEY);
            if(valuePair != null)
                externalDataQuery.setEndDate((Date)valuePair.getValue());
        }
        else if(query instanceof ConfigurationQuery)
        {
            ConfigurationQuery configurationQuery = (ConfigurationQuery)query;

            valuePair = valuePairs.get(REGIONID_KEY);
            if(valuePair != null)
                configurationQuery.getZipArchiveQuery().setRegionId(valuePair.getValue().toString());

            valuePair = valuePairs.get(STARTDATE_KEY);
            if(valuePair != null)
                configurationQuery.setStartDate((Date)valuePair.getValue());

            valuePair = valuePairs.get(ENDDATE_KEY);
            if(valuePair != null)
                configurationQuery.setEndDate((Date)valuePair.getValue());
        }
        else if(query instanceof CustomDataQuery)
        {
            CustomDataQuery customDataQuery = (CustomDataQuery)query;

            valuePair = valuePairs.get(REGIONID_KEY);
            if(valuePair != null)
                customDataQuery.getZipArchiveQuery().setRegionId(valuePair.getValue().toString());
        }

    }



}

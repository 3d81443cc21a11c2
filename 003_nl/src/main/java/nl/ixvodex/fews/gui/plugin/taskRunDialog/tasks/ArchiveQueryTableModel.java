/*
 * Exposes the fields of one archive query as a two-column Swing table of localized label and
 * value, and writes edited values back into that query. Each constructor copies a fixed set of
 * fields from its query type into the valuePairs map. getItemValue maps a row number to one of
 * those keys, and both getValueAt and setValueAt use it. Edits change only the map until getQuery
 * is called, which pushes every entry back into the query through loadValuePairs before returning
 * it. The query type chosen at construction decides both the row order and which setters run.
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

public class ArchiveQueryTableModel extends AbstractTableModel {

    /**
     * Labels come from the TaskRunDialog message bundle, so every key used here must exist there.
     * The column headers and the first-column text of each row are both looked up through it.
     */
    private final Messages messages =
        Messages.initLanguage(TaskRunDialog.class.getPackage().getName(), "TaskRunDialog");
    /**
     * Exactly two columns, so column 0 is the label and column 1 the value; getColumnCount and the
     * column switches below both depend on this length.
     */
    private final String[] columnNames =
        new String[]{messages.getString("ArchiveTaskGui.queryKey"), messages.getString("ArchiveTaskGui.queryValue")};
    /**
     * Held as Object because five unrelated query types are accepted. Every method that needs the
     * concrete type tests it with instanceof, in the same order.
     */
    private final Object query;
    /**
     * Keyed by the message keys below, and each KeyValuePair also stores its key so getValueAt can
     * translate it. A HashMap keeps no order, so row order is fixed by getItemValue, not by
     * insertion.
     */
    private final HashMap<String, KeyValuePair> valuePairs = new HashMap<String, KeyValuePair>();

    /**
     * These constants serve both as map keys and as message-bundle keys for the row labels.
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
     * Forecast runs get six rows: region, T0 start and end, the two low crossing-event counts and
     * the what-if scenario id. They use the T0 date keys, so their date rows carry different
     * labels from the other query types, and loadValuePairs must read those same keys back.
     */
    public ArchiveQueryTableModel(ForecastRunQuery query) {
        if (query == null) throw new IllegalArgumentException("Query missing");
        this.query = query;

        // The region id lives on the nested zip-archive query, not on the query itself.
        valuePairs.put(REGIONID_KEY, new KeyValuePair(REGIONID_KEY, query.getZipArchiveQuery().getRegionId()));
        valuePairs.put(STARTDATE_T0_KEY, new KeyValuePair(STARTDATE_T0_KEY, query.getStartDate()));
        valuePairs.put(ENDDATE_T0_KEY, new KeyValuePair(ENDDATE_T0_KEY, query.getEndDate()));
        valuePairs.put(SIMULATEDLOW_KEY, new KeyValuePair(SIMULATEDLOW_KEY, query.getCrossingEventsSimulatedLow()));
        valuePairs.put(EXTERNALLOW_KEY, new KeyValuePair(EXTERNALLOW_KEY, query.getCrossingEventsExternalLow()));
        valuePairs.put(WHAT_IF_SCENARIO_KEY, new KeyValuePair(WHAT_IF_SCENARIO_KEY, query.getWhatIfScenarioId()));
    }

    /**
     * Threshold-crossing, external-data, configuration and custom-data queries each get the same
     * three rows: region, start date and end date.
     */
    public ArchiveQueryTableModel(ThresholdCrossingsQuery query) {
        if (query == null) throw new IllegalArgumentException("Query missing");
        this.query = query;

        valuePairs.put(REGIONID_KEY, new KeyValuePair(REGIONID_KEY, query.getZipArchiveQuery().getRegionId()));
        valuePairs.put(STARTDATE_KEY, new KeyValuePair(STARTDATE_KEY, query.getStartDate()));
        valuePairs.put(ENDDATE_KEY, new KeyValuePair(ENDDATE_KEY, query.getEndDate()));
    }

    public ArchiveQueryTableModel(ExternalDataQuery query) {
        if (query == null) throw new IllegalArgumentException("Query missing");
        this.query = query;

        valuePairs.put(REGIONID_KEY, new KeyValuePair(REGIONID_KEY, query.getZipArchiveQuery().getRegionId()));
        valuePairs.put(STARTDATE_KEY, new KeyValuePair(STARTDATE_KEY, query.getStartDate()));
        valuePairs.put(ENDDATE_KEY, new KeyValuePair(ENDDATE_KEY, query.getEndDate()));
    }
    
    public ArchiveQueryTableModel(ConfigurationQuery query) {
        if (query == null) throw new IllegalArgumentException("Query missing");
        this.query = query;

        valuePairs.put(REGIONID_KEY, new KeyValuePair(REGIONID_KEY, query.getZipArchiveQuery().getRegionId()));
        valuePairs.put(STARTDATE_KEY, new KeyValuePair(STARTDATE_KEY, query.getStartDate()));
        valuePairs.put(ENDDATE_KEY, new KeyValuePair(ENDDATE_KEY, query.getEndDate()));
    }
    
    public ArchiveQueryTableModel(CustomDataQuery query) {
        if (query == null) throw new IllegalArgumentException("query == null");
        this.query = query;

        valuePairs.put(REGIONID_KEY, new KeyValuePair(REGIONID_KEY, query.getZipArchiveQuery().getRegionId()));
        valuePairs.put(STARTDATE_KEY, new KeyValuePair(STARTDATE_KEY, query.getStartDate()));
        valuePairs.put(ENDDATE_KEY, new KeyValuePair(ENDDATE_KEY, query.getEndDate()));
    }


    /**
     * Six for a forecast-run query and three for the others, since each constructor fills a fixed
     * set of keys.
     */
    public int getRowCount() {
        return valuePairs.size();
    }

    @Override
    public String getColumnName(final int col) {
        return columnNames[col];
    }

    public int getColumnCount() {
        return columnNames.length;
    }


    //----------------------------------------------------------------------
    // TableModel implementation
    //----------------------------------------------------------------------
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Column 0 shows the key translated through the message bundle, and column 1 shows the
        // stored value object as it is. A row with no mapped key returns null.
        if (rowIndex > valuePairs.size()) return null;
        if (columnIndex > columnNames.length) return null;
        // getItemValue ignores the column and picks the pair from the row alone; the switch below
        // then chooses key or value.
        final KeyValuePair valuePair = (KeyValuePair) getItemValue(rowIndex, columnIndex);
        if (valuePair == null) return null;
        switch (columnIndex) {
            case 0:
                return messages.getString(valuePair.getKey());
            case 1:
                return valuePair.getValue();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Only column 1 writes. The new object replaces the pair's value in the map, and the query
        // itself stays unchanged until getQuery runs loadValuePairs. The value must match the type
        // loadValuePairs casts to for that row, such as a Date for a date row.
        if (rowIndex > valuePairs.size()) return;
        if (columnIndex > columnNames.length) return;
        final KeyValuePair valuePair = (KeyValuePair) getItemValue(rowIndex, columnIndex);
        if (valuePair == null) return;
        switch (columnIndex) {
            case 0:
                break;
            case 1:
                valuePair.setValue(aValue);
                break;
            default:
                break;
        }
    }

    /**
     * Maps a row index to a map key for the current query type, and returns null for rows outside
     * that type's layout. For example, on a forecast-run query row 3 gives the simulated-low
     * count, while on a threshold-crossings query row 3 gives null. Any key added in a constructor
     * also needs a case here; otherwise it counts toward getRowCount but shows as an empty row.
     */
    private Object getItemValue(int row, int col) {
        KeyValuePair valuePair = null;
        if (query instanceof ForecastRunQuery) {
            switch (row) {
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
                default:
                    break;
            }
        } else if (query instanceof ThresholdCrossingsQuery) {
            switch (row) {
                case 0:
                    valuePair = valuePairs.get(REGIONID_KEY);
                    break;
                case 1:
                    valuePair = valuePairs.get(STARTDATE_KEY);
                    break;
                case 2:
                    valuePair = valuePairs.get(ENDDATE_KEY);
                    break;
                default:
                    break;
            }
        } else if (query instanceof ExternalDataQuery) {
            switch (row) {
                case 0:
                    valuePair = valuePairs.get(REGIONID_KEY);
                    break;
                case 1:
                    valuePair = valuePairs.get(STARTDATE_KEY);
                    break;
                case 2:
                    valuePair = valuePairs.get(ENDDATE_KEY);
                    break;
                default:
                    break;
            }
        } else if (query instanceof ConfigurationQuery){
            switch (row) {
                case 0:
                    valuePair = valuePairs.get(REGIONID_KEY);
                    break;
                case 1:
                    valuePair = valuePairs.get(STARTDATE_KEY);
                    break;
                case 2:
                    valuePair = valuePairs.get(ENDDATE_KEY);
                    break;
                default:
                    break;
            }
        } else if (query instanceof CustomDataQuery){
            switch (row) {
                case 0:
                    valuePair = valuePairs.get(REGIONID_KEY);
                    break;
                case 1:
                    valuePair = valuePairs.get(STARTDATE_KEY);
                    break;
                case 2:
                    valuePair = valuePairs.get(ENDDATE_KEY);
                    break;
                default:
                    break;
            }
        }
        return valuePair;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Row 0 (the region id) and column 0 (the labels) are read-only. Every other cell is
        // editable, including each date, count and scenario value.
        boolean isEditable = false;
        if ((col > 0) && (row > 0)) {
            isEditable = true;
        }
        return isEditable;
    }

    /**
     * Calling this commits table edits: loadValuePairs copies every pair back first, so the
     * returned object reflects the current table state. It is the same query object passed to the
     * constructor, changed in place.
     */
    public Object getQuery() {
        loadValuePairs();
        return query;
    }

    /**
     * Writes each pair back through the matching setter and skips keys that are absent from the
     * map. Region ids go through toString. Dates are cast to Date, crossing-event counts to
     * Integer and the scenario id to String, so a value of any other type throws
     * ClassCastException here.
     */
    private void loadValuePairs() {
        KeyValuePair valuePair = null;
        if (query instanceof ForecastRunQuery) {
            ForecastRunQuery forecastRunQuery = (ForecastRunQuery) query;
            valuePair = valuePairs.get(REGIONID_KEY);
            if (valuePair != null) forecastRunQuery.getZipArchiveQuery().setRegionId(valuePair.getValue().toString());
            valuePair = valuePairs.get(STARTDATE_T0_KEY);
            if (valuePair != null) forecastRunQuery.setStartDate((Date) valuePair.getValue());
            valuePair = valuePairs.get(ENDDATE_T0_KEY);
            if (valuePair != null) forecastRunQuery.setEndDate((Date) valuePair.getValue());
            valuePair = valuePairs.get(SIMULATEDLOW_KEY);
            if (valuePair != null) forecastRunQuery.setCrossingEventsSimulatedLow((Integer) valuePair.getValue());
            valuePair = valuePairs.get(EXTERNALLOW_KEY);
            if (valuePair != null) forecastRunQuery.setCrossingEventsExternalLow((Integer) valuePair.getValue());
            valuePair = valuePairs.get(WHAT_IF_SCENARIO_KEY);
            if (valuePair != null) forecastRunQuery.setWhatIfScenarioId((String) valuePair.getValue());
        } else if (query instanceof ThresholdCrossingsQuery) {
            ThresholdCrossingsQuery thresholdCrossingsQuery = (ThresholdCrossingsQuery) query;
            valuePair = valuePairs.get(REGIONID_KEY);
            if (valuePair != null) thresholdCrossingsQuery.getZipArchiveQuery().setRegionId(valuePair.getValue().toString());
            valuePair = valuePairs.get(STARTDATE_KEY);
            if (valuePair != null) thresholdCrossingsQuery.setStartDate((Date) valuePair.getValue());
            valuePair = valuePairs.get(ENDDATE_KEY);
            if (valuePair != null) thresholdCrossingsQuery.setEndDate((Date) valuePair.getValue());
        } else if (query instanceof ExternalDataQuery) {
            ExternalDataQuery externalDataQuery = (ExternalDataQuery) query;
            valuePair = valuePairs.get(REGIONID_KEY);
            if (valuePair != null) externalDataQuery.getZipArchiveQuery().setRegionId(valuePair.getValue().toString());
            valuePair = valuePairs.get(STARTDATE_KEY);
            if (valuePair != null) externalDataQuery.setStartDate((Date) valuePair.getValue());
            valuePair = valuePairs.get(ENDDATE_KEY);
            if (valuePair != null) externalDataQuery.setEndDate((Date) valuePair.getValue());
        } else if (query instanceof ConfigurationQuery) {
            ConfigurationQuery configurationQuery = (ConfigurationQuery) query;
            valuePair = valuePairs.get(REGIONID_KEY);
            if (valuePair != null) configurationQuery.getZipArchiveQuery().setRegionId(valuePair.getValue().toString());
            valuePair = valuePairs.get(STARTDATE_KEY);
            if (valuePair != null) configurationQuery.setStartDate((Date) valuePair.getValue());
            valuePair = valuePairs.get(ENDDATE_KEY);
            if (valuePair != null) configurationQuery.setEndDate((Date) valuePair.getValue());
        } else if (query instanceof CustomDataQuery) {
            CustomDataQuery customDataQuery = (CustomDataQuery) query;
            valuePair = valuePairs.get(REGIONID_KEY);
            if (valuePair != null) customDataQuery.getZipArchiveQuery().setRegionId(valuePair.getValue().toString());
            valuePair = valuePairs.get(STARTDATE_KEY);
            if (valuePair != null) customDataQuery.setStartDate((Date) valuePair.getValue());
            valuePair = valuePairs.get(ENDDATE_KEY);
            if (valuePair != null) customDataQuery.setEndDate((Date) valuePair.getValue());
        }        
    }
}

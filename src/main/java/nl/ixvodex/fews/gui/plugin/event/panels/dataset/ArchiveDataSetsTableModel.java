/*
 * Table model that shows DataSetRecords in eight columns: description, area, source, creation
 * time, forecast time, period start, period end and size in megabytes. Area and source ids are
 * looked up in the given Areas and Sources, and the raw id is shown when no match exists. Rows
 * come only from the list handed to setDataSet, which replaces the contents and notifies
 * listeners.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.dataset;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.archive.config.Area;
import nl.ixvodex.archive.config.Areas;
import nl.ixvodex.archive.config.Source;
import nl.ixvodex.archive.config.Sources;
import nl.ixvodex.fews.gui.plugin.event.Messages;
import nl.ixvodex.util.Period;

@SuppressWarnings("CloneableImplementsClone")
public class ArchiveDataSetsTableModel extends AbstractTableModel {

    /**
     * The pattern has no grouping, so only the decimal point matters. Up to two fraction digits
     * are shown and trailing zeros are dropped.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("##.##");

    private List<DataSetRecord> list = new ArrayList<>();
    private final Areas areas;
    private final Sources sources;

    public DataSetRecord getRecord(int index) {
        return list.get(index);
    }

    public ArchiveDataSetsTableModel(Areas areas, Sources sources) {
        this.sources = sources;
        this.areas = areas;
        // Fixing the symbols to US with '.' makes the size text independent of the default locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator('.');
        decimalFormat.setDecimalFormatSymbols(symbols);
    }

    public void setDataSet(List<DataSetRecord> dataSetRecords) {
        // Keeps the given list itself rather than a copy, then signals a full table refresh.
        list = dataSetRecords;
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return list.size();
    }

    @Override
    public int getColumnCount() {
        return 8;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        DataSetRecord dataSetRecord = list.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return dataSetRecord.getDataSetDescription();
            case 1: {
                String areaId = dataSetRecord.getAreaId();
                Area area = areas.getArea(areaId);
                if (area == null)
                    return areaId;
                // Returns the Area object when known, otherwise the bare id string.
                return area;
            }
            case 2: {
                String sourceId = dataSetRecord.getSourceId();
                // Records without a source id, such as config records, show "--".
                if (sourceId == null)
                    return "--";
                Source source = sources.getSource(sourceId);
                if (source == null)
                    return sourceId;
                else
                    return source;
            }
            case 3:
                return dataSetRecord.getDataSetCreationTime();
            case 4:
                return dataSetRecord.getForecastTime();
            case 5:
                // ANY_TIME and NEVER have no meaningful bounds, so Long.MIN_VALUE is returned as a
                // "no time" marker.
                if (dataSetRecord.getPeriod() == Period.ANY_TIME || dataSetRecord.getPeriod() == Period.NEVER)
                    return Long.MIN_VALUE;
                return dataSetRecord.getPeriod().getStartTime();
            case 6:
                if (dataSetRecord.getPeriod() == Period.ANY_TIME || dataSetRecord.getPeriod() == Period.NEVER)
                    return Long.MIN_VALUE;
                return dataSetRecord.getPeriod().getEndTime();
            case 7:
                // Float divided by the int 1048576 gives float division. For example, 1572864
                // bytes gives 1.5, formatted as "1.5".
                float value = dataSetRecord.getFileSize() / (1024 * 1024);
                return decimalFormat.format(value);
            default:
                return "dummy";
        }
    }

    @SuppressWarnings("AccessStaticViaInstance")
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Columns 3 to 6 are the time columns, and they report Date as their class.
        if (columnIndex > 2 && columnIndex < 7)
            return Date.class;
        else
            return Object.class;
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return Messages.get("Global.DataSets");
            case 1:
                return Messages.get("DataSet.areaTableHeader");
            case 2:
                return Messages.get("DataSet.sourceIdTableHeader");
            case 3:
                return Messages.get("DataSet.creationTimeTableHeader");
            case 4:
                return Messages.get("DataSet.timeZeroTableHeader");
            case 5:
                return Messages.get("DataSet.startTimeTableHeader");
            case 6:
                return Messages.get("DataSet.endTimeTableHeader");
            case 7:
                return Messages.get("DataSet.fileSizeTableHeader");
            default:
                // Thrown for a column index with no header, which makes adding a column without a
                // name fail loudly.
                throw new RuntimeException("Add column name");
        }
    }
}

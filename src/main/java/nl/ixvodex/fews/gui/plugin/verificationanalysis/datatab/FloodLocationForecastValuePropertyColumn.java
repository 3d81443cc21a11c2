package nl.ixvodex.fews.gui.plugin.verificationanalysis.datatab;

/**
 * Metadata about a location time series value property column.
 * 
 */
public class FloodLocationForecastValuePropertyColumn
{

    private final String valuePropertyId;
    private final String[] enumerationValues;
    private final String columnName;
    private final int columnWidth;

    /**
     * Arguments are stored as given. The enumeration array is not copied, so later changes by the
     * caller show through getEnumerationValues.
     */
    public FloodLocationForecastValuePropertyColumn(String valuePropertyId, String[] enumerationValues, String columnName, int columnWidth)
    {
        this.valuePropertyId = valuePropertyId;
        this.enumerationValues = enumerationValues;
        this.columnName = columnName;
        this.columnWidth = columnWidth;
    }

    /**
     * Enumeration values to use in column.
     */
    public String[] getEnumerationValues()
    {
        return enumerationValues;
    }

    /**
     * Value property id.
     * 
     * Value property id is stored in the table model. It is not shown in the table.
     */
    public String getValuePropertyId()
    {
        return valuePropertyId;
    }

    /**
     * Column name shown in the table.
     */
    public String getColumnName()
    {
        return columnName;
    }

    public int getColumnWidth()
    {
        return columnWidth;
    }
}

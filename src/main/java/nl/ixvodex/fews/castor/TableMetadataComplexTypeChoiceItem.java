/*
 * Plain data holder with one field per kind of table column: date and time parts, forecast and
 * period times, location, parameter, qualifier, ensemble, flags, value, unit and several others.
 * Each field has a getter that returns it as stored and a setter that replaces it, and no method
 * reads one field to decide another. The class has no marshal, unmarshal or validate methods of
 * its own. A null from a getter means that column was never set or was cleared with null.
 */
package nl.ixvodex.fews.castor;

/**
 * Setters do not touch other fields, so setting one column leaves in place any others set earlier.
 * A caller that wants only one column present must pass null to the setters of the rest.
 */
public class TableMetadataComplexTypeChoiceItem implements java.io.Serializable {
    /**
     * Combined date-time column. It shares DateTimeColumnComplexType with the forecast, start and
     * end fields below, so the type alone does not tell which role a value plays.
     */
    private nl.ixvodex.fews.castor.DateTimeColumnComplexType _dateTimeColumn;

    /**
     * Date-only column, with the same type as the forecast date column.
     */
    private nl.ixvodex.fews.castor.DateColumnComplexType _dateColumn;

    /**
     * Year, month and day each get a field of the generic ColumnComplexType, unlike the date
     * fields above, which have dedicated types.
     */
    private nl.ixvodex.fews.castor.ColumnComplexType _yearColumn;

    private nl.ixvodex.fews.castor.ColumnComplexType _monthColumn;

    private nl.ixvodex.fews.castor.ColumnComplexType _dayColumn;

    /**
     * Time-only column, with the same type as the forecast time column.
     */
    private nl.ixvodex.fews.castor.TimeColumnComplexType _timeColumn;

    /**
     * Hour, minute and second, like year, month and day, use the generic column type.
     */
    private nl.ixvodex.fews.castor.ColumnComplexType _hourColumn;

    private nl.ixvodex.fews.castor.ColumnComplexType _minuteColumn;

    private nl.ixvodex.fews.castor.ColumnComplexType _secondColumn;

    /**
     * The forecast date-time, date and time fields reuse the same three column types as the plain
     * date-time, date and time fields above.
     */
    private nl.ixvodex.fews.castor.DateTimeColumnComplexType _forecastDateTimeColumn;

    private nl.ixvodex.fews.castor.DateColumnComplexType _forecastDateColumn;

    private nl.ixvodex.fews.castor.TimeColumnComplexType _forecastTimeColumn;

    /**
     * The start and end fields both use the combined date-time type.
     */
    private nl.ixvodex.fews.castor.DateTimeColumnComplexType _startDateTimeColumn;

    private nl.ixvodex.fews.castor.DateTimeColumnComplexType _endDateTimeColumn;

    /**
     * From location through user, every field uses the generic column type except qualifier, which
     * has its own type.
     */
    private nl.ixvodex.fews.castor.ColumnComplexType _locationColumn;

    private nl.ixvodex.fews.castor.ColumnComplexType _parameterColumn;

    private nl.ixvodex.fews.castor.QualifierColumnComplexType _qualifierColumn;

    private nl.ixvodex.fews.castor.ColumnComplexType _ensembleColumn;

    private nl.ixvodex.fews.castor.ColumnComplexType _ensembleMemberColumn;

    private nl.ixvodex.fews.castor.ColumnComplexType _commentColumn;

    private nl.ixvodex.fews.castor.ColumnComplexType _userColumn;

    /**
     * Flag, flag source and value each have a dedicated column type.
     */
    private nl.ixvodex.fews.castor.FlagColumnComplexType _flagColumn;

    private nl.ixvodex.fews.castor.FlagSourceColumnColumnComplexType _flagSourceColumn;

    private nl.ixvodex.fews.castor.ValueColumnComplexType _valueColumn;

    /**
     * Unit and skipped use the generic column type.
     */
    private nl.ixvodex.fews.castor.ColumnComplexType _unitColumn;

    private nl.ixvodex.fews.castor.ColumnComplexType _skippedColumn;

    /**
     * Sample id, property and attribute each have a dedicated column type.
     */
    private nl.ixvodex.fews.castor.SampleIdColumnComplexType _sampleIdColumn;

    private nl.ixvodex.fews.castor.PropertyColumnComplexType _propertyColumn;

    private nl.ixvodex.fews.castor.AttributeColumnComplexType _attributeColumn;

    /**
     * Limit symbol and line number use the generic column type.
     */
    private nl.ixvodex.fews.castor.ColumnComplexType _limitSymbolColumn;

    private nl.ixvodex.fews.castor.ColumnComplexType _lineNumberColumn;

    /**
     * Leaves all 31 column fields null.
     */
    public TableMetadataComplexTypeChoiceItem() {
        super();
    }

    /**
     * Getters return the stored reference itself, not a copy. If the returned object is changed,
     * this item sees the change.
     */
    public nl.ixvodex.fews.castor.AttributeColumnComplexType getAttributeColumn() {
        return this._attributeColumn;
    }

    public nl.ixvodex.fews.castor.ColumnComplexType getCommentColumn() {
        return this._commentColumn;
    }

    public nl.ixvodex.fews.castor.DateColumnComplexType getDateColumn() {
        return this._dateColumn;
    }

    public nl.ixvodex.fews.castor.DateTimeColumnComplexType getDateTimeColumn() {
        return this._dateTimeColumn;
    }

    public nl.ixvodex.fews.castor.ColumnComplexType getDayColumn() {
        return this._dayColumn;
    }

    public nl.ixvodex.fews.castor.DateTimeColumnComplexType getEndDateTimeColumn() {
        return this._endDateTimeColumn;
    }

    public nl.ixvodex.fews.castor.ColumnComplexType getEnsembleColumn() {
        return this._ensembleColumn;
    }

    public nl.ixvodex.fews.castor.ColumnComplexType getEnsembleMemberColumn() {
        return this._ensembleMemberColumn;
    }

    public nl.ixvodex.fews.castor.FlagColumnComplexType getFlagColumn() {
        return this._flagColumn;
    }

    /**
     * Returns the FlagSourceColumnColumnComplexType field. This is a separate field and type from
     * the FlagColumnComplexType returned by getFlagColumn.
     */
    public nl.ixvodex.fews.castor.FlagSourceColumnColumnComplexType getFlagSourceColumn() {
        return this._flagSourceColumn;
    }

    public nl.ixvodex.fews.castor.DateColumnComplexType getForecastDateColumn() {
        return this._forecastDateColumn;
    }

    public nl.ixvodex.fews.castor.DateTimeColumnComplexType getForecastDateTimeColumn() {
        return this._forecastDateTimeColumn;
    }

    public nl.ixvodex.fews.castor.TimeColumnComplexType getForecastTimeColumn() {
        return this._forecastTimeColumn;
    }

    public nl.ixvodex.fews.castor.ColumnComplexType getHourColumn() {
        return this._hourColumn;
    }

    public nl.ixvodex.fews.castor.ColumnComplexType getLimitSymbolColumn() {
        return this._limitSymbolColumn;
    }

    public nl.ixvodex.fews.castor.ColumnComplexType getLineNumberColumn() {
        return this._lineNumberColumn;
    }

    public nl.ixvodex.fews.castor.ColumnComplexType getLocationColumn() {
        return this._locationColumn;
    }

    public nl.ixvodex.fews.castor.ColumnComplexType getMinuteColumn() {
        return this._minuteColumn;
    }

    public nl.ixvodex.fews.castor.ColumnComplexType getMonthColumn() {
        return this._monthColumn;
    }

    public nl.ixvodex.fews.castor.ColumnComplexType getParameterColumn() {
        return this._parameterColumn;
    }

    public nl.ixvodex.fews.castor.PropertyColumnComplexType getPropertyColumn() {
        return this._propertyColumn;
    }

    public nl.ixvodex.fews.castor.QualifierColumnComplexType getQualifierColumn() {
        return this._qualifierColumn;
    }

    public nl.ixvodex.fews.castor.SampleIdColumnComplexType getSampleIdColumn() {
        return this._sampleIdColumn;
    }

    public nl.ixvodex.fews.castor.ColumnComplexType getSecondColumn() {
        return this._secondColumn;
    }

    public nl.ixvodex.fews.castor.ColumnComplexType getSkippedColumn() {
        return this._skippedColumn;
    }

    public nl.ixvodex.fews.castor.DateTimeColumnComplexType getStartDateTimeColumn() {
        return this._startDateTimeColumn;
    }

    public nl.ixvodex.fews.castor.TimeColumnComplexType getTimeColumn() {
        return this._timeColumn;
    }

    public nl.ixvodex.fews.castor.ColumnComplexType getUnitColumn() {
        return this._unitColumn;
    }

    public nl.ixvodex.fews.castor.ColumnComplexType getUserColumn() {
        return this._userColumn;
    }

    public nl.ixvodex.fews.castor.ValueColumnComplexType getValueColumn() {
        return this._valueColumn;
    }

    public nl.ixvodex.fews.castor.ColumnComplexType getYearColumn() {
        return this._yearColumn;
    }

    /**
     * Setters store the given reference as is. Passing null clears that column, and no setter
     * checks or changes any other field.
     */
    public void setAttributeColumn(final nl.ixvodex.fews.castor.AttributeColumnComplexType attributeColumn) {
        this._attributeColumn = attributeColumn;
    }

    public void setCommentColumn(final nl.ixvodex.fews.castor.ColumnComplexType commentColumn) {
        this._commentColumn = commentColumn;
    }

    public void setDateColumn(final nl.ixvodex.fews.castor.DateColumnComplexType dateColumn) {
        this._dateColumn = dateColumn;
    }

    public void setDateTimeColumn(final nl.ixvodex.fews.castor.DateTimeColumnComplexType dateTimeColumn) {
        this._dateTimeColumn = dateTimeColumn;
    }

    public void setDayColumn(final nl.ixvodex.fews.castor.ColumnComplexType dayColumn) {
        this._dayColumn = dayColumn;
    }

    public void setEndDateTimeColumn(final nl.ixvodex.fews.castor.DateTimeColumnComplexType endDateTimeColumn) {
        this._endDateTimeColumn = endDateTimeColumn;
    }

    public void setEnsembleColumn(final nl.ixvodex.fews.castor.ColumnComplexType ensembleColumn) {
        this._ensembleColumn = ensembleColumn;
    }

    public void setEnsembleMemberColumn(final nl.ixvodex.fews.castor.ColumnComplexType ensembleMemberColumn) {
        this._ensembleMemberColumn = ensembleMemberColumn;
    }

    public void setFlagColumn(final nl.ixvodex.fews.castor.FlagColumnComplexType flagColumn) {
        this._flagColumn = flagColumn;
    }

    public void setFlagSourceColumn(final nl.ixvodex.fews.castor.FlagSourceColumnColumnComplexType flagSourceColumn) {
        this._flagSourceColumn = flagSourceColumn;
    }

    public void setForecastDateColumn(final nl.ixvodex.fews.castor.DateColumnComplexType forecastDateColumn) {
        this._forecastDateColumn = forecastDateColumn;
    }

    /**
     * Writes the forecast date-time field only. setDateTimeColumn writes the separate non-forecast
     * field of the same type.
     */
    public void setForecastDateTimeColumn(
            final nl.ixvodex.fews.castor.DateTimeColumnComplexType forecastDateTimeColumn) {
        this._forecastDateTimeColumn = forecastDateTimeColumn;
    }

    public void setForecastTimeColumn(final nl.ixvodex.fews.castor.TimeColumnComplexType forecastTimeColumn) {
        this._forecastTimeColumn = forecastTimeColumn;
    }

    public void setHourColumn(final nl.ixvodex.fews.castor.ColumnComplexType hourColumn) {
        this._hourColumn = hourColumn;
    }

    public void setLimitSymbolColumn(final nl.ixvodex.fews.castor.ColumnComplexType limitSymbolColumn) {
        this._limitSymbolColumn = limitSymbolColumn;
    }

    public void setLineNumberColumn(final nl.ixvodex.fews.castor.ColumnComplexType lineNumberColumn) {
        this._lineNumberColumn = lineNumberColumn;
    }

    public void setLocationColumn(final nl.ixvodex.fews.castor.ColumnComplexType locationColumn) {
        this._locationColumn = locationColumn;
    }

    public void setMinuteColumn(final nl.ixvodex.fews.castor.ColumnComplexType minuteColumn) {
        this._minuteColumn = minuteColumn;
    }

    public void setMonthColumn(final nl.ixvodex.fews.castor.ColumnComplexType monthColumn) {
        this._monthColumn = monthColumn;
    }

    public void setParameterColumn(final nl.ixvodex.fews.castor.ColumnComplexType parameterColumn) {
        this._parameterColumn = parameterColumn;
    }

    public void setPropertyColumn(final nl.ixvodex.fews.castor.PropertyColumnComplexType propertyColumn) {
        this._propertyColumn = propertyColumn;
    }

    public void setQualifierColumn(final nl.ixvodex.fews.castor.QualifierColumnComplexType qualifierColumn) {
        this._qualifierColumn = qualifierColumn;
    }

    public void setSampleIdColumn(final nl.ixvodex.fews.castor.SampleIdColumnComplexType sampleIdColumn) {
        this._sampleIdColumn = sampleIdColumn;
    }

    public void setSecondColumn(final nl.ixvodex.fews.castor.ColumnComplexType secondColumn) {
        this._secondColumn = secondColumn;
    }

    public void setSkippedColumn(final nl.ixvodex.fews.castor.ColumnComplexType skippedColumn) {
        this._skippedColumn = skippedColumn;
    }

    /**
     * Start and end are separate fields of the same type; setting one does not affect the other.
     */
    public void setStartDateTimeColumn(
            final nl.ixvodex.fews.castor.DateTimeColumnComplexType startDateTimeColumn) {
        this._startDateTimeColumn = startDateTimeColumn;
    }

    public void setTimeColumn(final nl.ixvodex.fews.castor.TimeColumnComplexType timeColumn) {
        this._timeColumn = timeColumn;
    }

    public void setUnitColumn(final nl.ixvodex.fews.castor.ColumnComplexType unitColumn) {
        this._unitColumn = unitColumn;
    }

    public void setUserColumn(final nl.ixvodex.fews.castor.ColumnComplexType userColumn) {
        this._userColumn = userColumn;
    }

    public void setValueColumn(final nl.ixvodex.fews.castor.ValueColumnComplexType valueColumn) {
        this._valueColumn = valueColumn;
    }

    public void setYearColumn(final nl.ixvodex.fews.castor.ColumnComplexType yearColumn) {
        this._yearColumn = yearColumn;
    }
}

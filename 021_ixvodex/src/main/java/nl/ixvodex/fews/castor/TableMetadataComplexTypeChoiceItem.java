/*
 * Plain holder for twelve column descriptions: date-time, date and time columns, their forecast
 * counterparts reusing the same three types, a value column, and five ColumnComplexType columns
 * for location, parameter, comment, flag and skipped. Each setter stores the reference as given
 * and each getter returns it, with no copy, check or link between fields. Setting one field leaves
 * the rest as they were. Unlike the other classes here, it has no marshal, unmarshal or validate
 * methods of its own.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

public class TableMetadataComplexTypeChoiceItem implements Serializable {
    /**
     * All twelve fields start null and stay so until their setter runs, so any getter may return
     * null.
     */
    private DateTimeColumnComplexType _dateTimeColumn;

    private DateColumnComplexType _dateColumn;

    private TimeColumnComplexType _timeColumn;

    /**
     * Shares DateTimeColumnComplexType with _dateTimeColumn. Only the field it sits in tells the
     * two roles apart; the same holds for the forecast date and time fields.
     */
    private DateTimeColumnComplexType _forecastDateTimeColumn;

    private DateColumnComplexType _forecastDateColumn;

    private TimeColumnComplexType _forecastTimeColumn;

    /**
     * Five fields share ColumnComplexType (location, parameter, comment, flag, skipped), so the
     * getter used is the only thing that tells which role an object fills.
     */
    private ColumnComplexType _locationColumn;

    private ColumnComplexType _parameterColumn;

    private ColumnComplexType _commentColumn;

    private ColumnComplexType _flagColumn;

    private ValueColumnComplexType _valueColumn;

    private ColumnComplexType _skippedColumn;

    public ColumnComplexType getCommentColumn() {
        return this._commentColumn;
    }

    public DateColumnComplexType getDateColumn() {
        return this._dateColumn;
    }

    public DateTimeColumnComplexType getDateTimeColumn() {
        return this._dateTimeColumn;
    }

    public ColumnComplexType getFlagColumn() {
        return this._flagColumn;
    }

    public DateColumnComplexType getForecastDateColumn() {
        return this._forecastDateColumn;
    }

    public DateTimeColumnComplexType getForecastDateTimeColumn() {
        return this._forecastDateTimeColumn;
    }

    public TimeColumnComplexType getForecastTimeColumn() {
        return this._forecastTimeColumn;
    }

    public ColumnComplexType getLocationColumn() {
        return this._locationColumn;
    }

    public ColumnComplexType getParameterColumn() {
        return this._parameterColumn;
    }

    public ColumnComplexType getSkippedColumn() {
        return this._skippedColumn;
    }

    public TimeColumnComplexType getTimeColumn() {
        return this._timeColumn;
    }

    public ValueColumnComplexType getValueColumn() {
        return this._valueColumn;
    }

    /**
     * Stores the reference as is. Later changes to the passed object are seen through
     * getCommentColumn, and passing null clears the field.
     */
    public void setCommentColumn(final ColumnComplexType commentColumn) {
        this._commentColumn=commentColumn;
    }

    public void setDateColumn(final DateColumnComplexType dateColumn) {
        this._dateColumn=dateColumn;
    }

    public void setDateTimeColumn(final DateTimeColumnComplexType dateTimeColumn) {
        this._dateTimeColumn=dateTimeColumn;
    }

    public void setFlagColumn(final ColumnComplexType flagColumn) {
        this._flagColumn=flagColumn;
    }

    public void setForecastDateColumn(final DateColumnComplexType forecastDateColumn) {
        this._forecastDateColumn=forecastDateColumn;
    }

    public void setForecastDateTimeColumn(final DateTimeColumnComplexType forecastDateTimeColumn) {
        this._forecastDateTimeColumn=forecastDateTimeColumn;
    }

    public void setForecastTimeColumn(final TimeColumnComplexType forecastTimeColumn) {
        this._forecastTimeColumn=forecastTimeColumn;
    }

    public void setLocationColumn(final ColumnComplexType locationColumn) {
        this._locationColumn=locationColumn;
    }

    public void setParameterColumn(final ColumnComplexType parameterColumn) {
        this._parameterColumn=parameterColumn;
    }

    public void setSkippedColumn(final ColumnComplexType skippedColumn) {
        this._skippedColumn=skippedColumn;
    }

    public void setTimeColumn(final TimeColumnComplexType timeColumn) {
        this._timeColumn=timeColumn;
    }

    public void setValueColumn(final ValueColumnComplexType valueColumn) {
        this._valueColumn=valueColumn;
    }
}

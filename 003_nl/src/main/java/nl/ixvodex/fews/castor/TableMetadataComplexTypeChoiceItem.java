/*
 * Holds the column definitions of a timeseries table layout, one optional field per role: the date
 * and time parts, the forecast date and time parts, location, parameter, qualifier, value, flag,
 * flag source, unit, comment, sample id, property, attribute, limit symbol and skipped columns.
 * Each field starts null and changes only through its setter. Getters hand back the stored
 * reference. No method checks how many fields are set or whether the combination makes sense.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * TableMetadata for a (timeseries) table
 */
public class TableMetadataComplexTypeChoiceItem implements Serializable {

	/**
	 * A null field means that column is not configured. The empty constructor assigns no defaults,
	 * so every field stays null until its setter is called.
	 */
	private DateTimeColumnComplexType _dateTimeColumn;

	private DateColumnComplexType _dateColumn;

	private TimeColumnComplexType _timeColumn;

	/**
	 * The forecast fields reuse the same column types as the plain date, time and date-time
	 * fields. The two sets are told apart only by which getter or setter is used.
	 */
	private DateTimeColumnComplexType _forecastDateTimeColumn;

	private DateColumnComplexType _forecastDateColumn;

	private TimeColumnComplexType _forecastTimeColumn;

	/**
	 * Location, parameter, comment, flag, unit, skipped, sample id and limit symbol all share the
	 * base ColumnComplexType. A value built for one of them can therefore be passed to any of
	 * those setters without a compile error, so take care to pick the right setter.
	 */
	private ColumnComplexType _locationColumn;

	private ColumnComplexType _parameterColumn;

	private QualifierColumnComplexType _qualifierColumn;

	private ColumnComplexType _commentColumn;

	private ColumnComplexType _flagColumn;

	private FlagSourceColumnColumnComplexType _flagSourceColumn;

	private ValueColumnComplexType _valueColumn;

	private ColumnComplexType _unitColumn;

	private ColumnComplexType _skippedColumn;

	private ColumnComplexType _sampleIdColumn;

	private PropertyColumnComplexType _propertyColumn;

	private AttributeColumnComplexType _attributeColumn;

	private ColumnComplexType _limitSymbolColumn;

	/**
	 * Leaves every column null. Callers fill in only the columns they need, in any order, since no
	 * setter depends on another.
	 */
	public TableMetadataComplexTypeChoiceItem() {}

	/**
	 * Each getter returns the field as stored, including null for a column that was never set. The
	 * returned object is the same instance held here, so changes made to it are visible through
	 * this item.
	 */
	public AttributeColumnComplexType getAttributeColumn() {
		return _attributeColumn;
	}

	public ColumnComplexType getCommentColumn() {
		return _commentColumn;
	}

	public DateColumnComplexType getDateColumn() {
		return this._dateColumn;
	}

	public DateTimeColumnComplexType getDateTimeColumn() {
		return this._dateTimeColumn;
	}

	public ColumnComplexType getFlagColumn() {
		return _flagColumn;
	}

	public FlagSourceColumnColumnComplexType getFlagSourceColumn() {
		return _flagSourceColumn;
	}

	public DateColumnComplexType getForecastDateColumn() {
		return _forecastDateColumn;
	}

	public DateTimeColumnComplexType getForecastDateTimeColumn() {
		return _forecastDateTimeColumn;
	}

	public TimeColumnComplexType getForecastTimeColumn() {
		return _forecastTimeColumn;
	}

	public ColumnComplexType getLimitSymbolColumn() {
		return _limitSymbolColumn;
	}

	public ColumnComplexType getLocationColumn() {
		return _locationColumn;
	}

	public ColumnComplexType getParameterColumn() {
		return _parameterColumn;
	}

	public PropertyColumnComplexType getPropertyColumn() {
		return _propertyColumn;
	}

	public QualifierColumnComplexType getQualifierColumn() {
		return _qualifierColumn;
	}

	public ColumnComplexType getSampleIdColumn() {
		return _sampleIdColumn;
	}

	public ColumnComplexType getSkippedColumn() {
		return _skippedColumn;
	}

	public TimeColumnComplexType getTimeColumn() {
		return _timeColumn;
	}

	public ColumnComplexType getUnitColumn() {
		return _unitColumn;
	}

	public ValueColumnComplexType getValueColumn() {
		return _valueColumn;
	}

	/**
	 * Each setter replaces the field with the given reference, without copying or checking it.
	 * Passing null clears that column.
	 */
	public void setAttributeColumn(AttributeColumnComplexType attributeColumn) {
		this._attributeColumn = attributeColumn;
	}

	public void setCommentColumn(ColumnComplexType commentColumn) {
		this._commentColumn = commentColumn;
	}

	public void setDateColumn(DateColumnComplexType dateColumn) {
		this._dateColumn = dateColumn;
	}

	public void setDateTimeColumn(DateTimeColumnComplexType dateTimeColumn) {
		this._dateTimeColumn = dateTimeColumn;
	}

	public void setFlagColumn(ColumnComplexType flagColumn) {
		this._flagColumn = flagColumn;
	}

	public void setFlagSourceColumn(FlagSourceColumnColumnComplexType flagSourceColumn) {
		this._flagSourceColumn = flagSourceColumn;
	}

	public void setForecastDateColumn(DateColumnComplexType forecastDateColumn) {
		this._forecastDateColumn = forecastDateColumn;
	}

	public void setForecastDateTimeColumn(DateTimeColumnComplexType forecastDateTimeColumn) {
		this._forecastDateTimeColumn = forecastDateTimeColumn;
	}

	public void setForecastTimeColumn(TimeColumnComplexType forecastTimeColumn) {
		this._forecastTimeColumn = forecastTimeColumn;
	}

	public void setLimitSymbolColumn(ColumnComplexType limitSymbolColumn) {
		this._limitSymbolColumn = limitSymbolColumn;
	}

	public void setLocationColumn(ColumnComplexType locationColumn) {
		this._locationColumn = locationColumn;
	}

	public void setParameterColumn(ColumnComplexType parameterColumn) {
		this._parameterColumn = parameterColumn;
	}

	public void setPropertyColumn(PropertyColumnComplexType propertyColumn) {
		this._propertyColumn = propertyColumn;
	}

	public void setQualifierColumn(QualifierColumnComplexType qualifierColumn) {
		this._qualifierColumn = qualifierColumn;
	}

	public void setSampleIdColumn(ColumnComplexType sampleIdColumn) {
		this._sampleIdColumn = sampleIdColumn;
	}

	public void setSkippedColumn(ColumnComplexType skippedColumn) {
		this._skippedColumn = skippedColumn;
	}

	public void setTimeColumn(TimeColumnComplexType timeColumn) {
		this._timeColumn = timeColumn;
	}

	public void setUnitColumn(ColumnComplexType unitColumn) {
		this._unitColumn = unitColumn;
	}

	public void setValueColumn(ValueColumnComplexType valueColumn) {
		this._valueColumn = valueColumn;
	}

}

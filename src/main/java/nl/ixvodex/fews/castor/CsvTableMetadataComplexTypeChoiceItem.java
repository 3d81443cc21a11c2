/*
 * Serializable holder for five column references: string, integer, double, boolean and date-time
 * columns. Each has a plain getter and setter with no checks, and all start as null. Several can
 * be set at once, since nothing here clears the others when one is assigned.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

public class CsvTableMetadataComplexTypeChoiceItem implements Serializable {

	private CsvColumnComplexType _stringColumn;
	private CsvColumnComplexType _integerColumn;
	private CsvColumnComplexType _doubleColumn;
	/**
	 * Boolean columns use the same CsvColumnComplexType as string, integer and double columns;
	 * only the date-time column has its own type.
	 */
	private CsvColumnComplexType _booleanColumn;
	private DateTimeCsvColumnComplexType _dateTimeColumn;


	public CsvColumnComplexType getBooleanColumn(
	) {
		return this._booleanColumn;
	}

	public DateTimeCsvColumnComplexType getDateTimeColumn(
	) {
		return this._dateTimeColumn;
	}

	public CsvColumnComplexType getDoubleColumn(
	) {
		return this._doubleColumn;
	}

	public CsvColumnComplexType getIntegerColumn(
	) {
		return this._integerColumn;
	}

	public CsvColumnComplexType getStringColumn(
	) {
		return this._stringColumn;
	}

	public void setBooleanColumn(
			final CsvColumnComplexType booleanColumn) {
		this._booleanColumn = booleanColumn;
	}

	public void setDateTimeColumn(
			final DateTimeCsvColumnComplexType dateTimeColumn) {
		this._dateTimeColumn = dateTimeColumn;
	}

	public void setDoubleColumn(
			final CsvColumnComplexType doubleColumn) {
		this._doubleColumn = doubleColumn;
	}

	public void setIntegerColumn(
			final CsvColumnComplexType integerColumn) {
		this._integerColumn = integerColumn;
	}

	public void setStringColumn(
			final CsvColumnComplexType stringColumn) {
		this._stringColumn = stringColumn;
	}

}

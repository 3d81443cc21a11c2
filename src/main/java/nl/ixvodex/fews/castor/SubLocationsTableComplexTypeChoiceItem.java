package nl.ixvodex.fews.castor;

/**
 * Column alternatives for one sub-locations table entry. Unlike the classes around it, it has no
 * marshal, unmarshal or validate methods of its own. Each setter assigns only its own field, so
 * more than one column can be non-null at once.
 */
public class SubLocationsTableComplexTypeChoiceItem implements java.io.Serializable {
	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private ValuePropertiesEntryDisplayAttributeColumnComplexType _orderAttributeColumn;

	/**
	 * The location name column uses PredefinedColumnComplexType, unlike the other columns.
	 */
	private PredefinedColumnComplexType _locationNameColumn;

	private ValuePropertiesEntryDisplayValuePropertyColumnComplexType _valuePropertyColumn;

	private SpecialValuePropertyColumnComplexType _specialValuePropertyColumn;

	/**
	 * Same type as the order attribute column; the two fields are independent, and setting one
	 * leaves the other unchanged.
	 */
	private ValuePropertiesEntryDisplayAttributeColumnComplexType _attributeColumn;

	/**
	 * Null until setTimeSeriesColumn is called, like every other column field here.
	 */
	private TimeSeriesValuePropertiesEntryDisplayColumnComplexType _timeSeriesColumn;

	//----------------/
	//- Constructors -/
	//----------------/

	public SubLocationsTableComplexTypeChoiceItem() {
		super();
	}

	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Returns the value of field 'attributeColumn'.
	 * 
	 * @return
	 * ValuePropertiesEntryDisplayAttributeColumnComplexType
	 * @return the value of field 'attributeColumn'.
	 */
	public ValuePropertiesEntryDisplayAttributeColumnComplexType getAttributeColumn() {
		return this._attributeColumn;
	}

	/**
	 * Returns the value of field 'locationNameColumn'.
	 * 
	 * @return PredefinedColumnComplexType
	 * @return the value of field 'locationNameColumn'.
	 */
	public PredefinedColumnComplexType getLocationNameColumn() {
		return this._locationNameColumn;
	}

	/**
	 * Returns the value of field 'orderAttributeColumn'.
	 * 
	 * @return
	 * ValuePropertiesEntryDisplayAttributeColumnComplexType
	 * @return the value of field 'orderAttributeColumn'.
	 */
	public ValuePropertiesEntryDisplayAttributeColumnComplexType getOrderAttributeColumn() {
		return this._orderAttributeColumn;
	}

	/**
	 * Returns the value of field 'specialValuePropertyColumn'.
	 * 
	 * @return SpecialValuePropertyColumnComplexType
	 * @return the value of field 'specialValuePropertyColumn'.
	 */
	public SpecialValuePropertyColumnComplexType getSpecialValuePropertyColumn() {
		return this._specialValuePropertyColumn;
	}

	/**
	 * Returns the value of field 'timeSeriesColumn'.
	 * 
	 * @return
	 * TimeSeriesValuePropertiesEntryDisplayColumnComplexType
	 * @return the value of field 'timeSeriesColumn'.
	 */
	public TimeSeriesValuePropertiesEntryDisplayColumnComplexType getTimeSeriesColumn() {
		return this._timeSeriesColumn;
	}

	/**
	 * Returns the value of field 'valuePropertyColumn'.
	 * 
	 * @return ValuePropertiesEntryDisplayValuePropertyColumnComplexType
	 * @return the value of field 'valuePropertyColumn'.
	 */
	public ValuePropertiesEntryDisplayValuePropertyColumnComplexType getValuePropertyColumn() {
		return this._valuePropertyColumn;
	}

	/**
	 * Sets the value of field 'attributeColumn'.
	 * 
	 * @param attributeColumn the value of field 'attributeColumn'.
	 */
	public void setAttributeColumn(
			ValuePropertiesEntryDisplayAttributeColumnComplexType attributeColumn) {
		// Passing null clears only this column; the other five columns keep their values.
		this._attributeColumn = attributeColumn;
	}

	/**
	 * Sets the value of field 'locationNameColumn'.
	 * 
	 * @param locationNameColumn the value of field
	 * 'locationNameColumn'.
	 */
	public void setLocationNameColumn(
			PredefinedColumnComplexType locationNameColumn) {
		this._locationNameColumn = locationNameColumn;
	}

	/**
	 * Sets the value of field 'orderAttributeColumn'.
	 * 
	 * @param orderAttributeColumn the value of field
	 * 'orderAttributeColumn'.
	 */
	public void setOrderAttributeColumn(
			ValuePropertiesEntryDisplayAttributeColumnComplexType orderAttributeColumn) {
		this._orderAttributeColumn = orderAttributeColumn;
	}

	/**
	 * Sets the value of field 'specialValuePropertyColumn'.
	 * 
	 * @param specialValuePropertyColumn the value of field
	 * 'specialValuePropertyColumn'.
	 */
	public void setSpecialValuePropertyColumn(
			SpecialValuePropertyColumnComplexType specialValuePropertyColumn) {
		this._specialValuePropertyColumn = specialValuePropertyColumn;
	}

	/**
	 * Sets the value of field 'timeSeriesColumn'.
	 * 
	 * @param timeSeriesColumn the value of field 'timeSeriesColumn'.
	 */
	public void setTimeSeriesColumn(
			TimeSeriesValuePropertiesEntryDisplayColumnComplexType timeSeriesColumn) {
		this._timeSeriesColumn = timeSeriesColumn;
	}

	/**
	 * Sets the value of field 'valuePropertyColumn'.
	 * 
	 * @param valuePropertyColumn the value of field
	 * 'valuePropertyColumn'.
	 */
	public void setValuePropertyColumn(
			ValuePropertiesEntryDisplayValuePropertyColumnComplexType valuePropertyColumn) {
		this._valuePropertyColumn = valuePropertyColumn;
	}
}

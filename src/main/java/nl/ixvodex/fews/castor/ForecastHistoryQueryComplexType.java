package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * ForecastHistoryQuery
 */
public class ForecastHistoryQueryComplexType implements java.io.Serializable {


	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * Extra fields to include from input table for output
	 */
	private java.util.ArrayList _extraOutputFieldList;

	/**
	 * Number of forecasts to return for each individual forecast selection record 
	 */
	private int _nrOfForecasts;

	/**
	 * keeps track of state for field: _nrOfForecasts
	 */
	private boolean _has_nrOfForecasts;

	/**
	 * Status of forecast headers to include in search criteria
	 */
	private java.lang.String _statusField;


	//----------------/
	//- Constructors -/
	//----------------/

	public ForecastHistoryQueryComplexType() {
		super();
		// Created up front so the count, enumerate and array getters see an empty list rather than
		// null.
		this._extraOutputFieldList = new ArrayList();
	} //-- nl.ixvodex.fews.castor.ForecastHistoryQueryComplexType()


	//-----------/
	//- Methods -/
	//-----------/

	public void addExtraOutputField(java.lang.String vExtraOutputField)
	throws java.lang.IndexOutOfBoundsException {
		// Appends without any check, so duplicates and null are kept in insertion order.
		this._extraOutputFieldList.add(vExtraOutputField);

	} //-- void addExtraOutputField(java.lang.String) 

	public void addExtraOutputField(int index, java.lang.String vExtraOutputField)
	throws java.lang.IndexOutOfBoundsException {
		// Valid positions run from 0 to the current count inclusive; entries at and after the
		// position shift one place right.
		this._extraOutputFieldList.add(index, vExtraOutputField);

	} //-- void addExtraOutputField(int, java.lang.String) 

	/**
	 * Method clearExtraOutputField
	 */
	public void clearExtraOutputField()
	{
		this._extraOutputFieldList.clear();

	} //-- void clearExtraOutputField() 

	/**
	 * Method enumerateExtraOutputField
	 */
	public java.util.Enumeration enumerateExtraOutputField()
	{
		// The enumeration walks the live list, so adding or removing fields while it is in use
		// makes the ArrayList iterator throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._extraOutputFieldList.iterator());

	} //-- java.util.Enumeration enumerateExtraOutputField() 

	/**
	 * Extra fields to include from input table for output
	 * 
	 * @param index
	 */
	public java.lang.String getExtraOutputField(int index)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index >= 0 && index <= _extraOutputFieldList.size()) {
			return (java.lang.String) _extraOutputFieldList.get(index);
		}
		else {
			throw new IndexOutOfBoundsException();
		}

	} //-- java.lang.String getExtraOutputField(int) 

	/**
	 * Extra fields to include from input table for output
	 */
	public java.lang.String[] getExtraOutputField()
	{
		// Copies into a new array of the current size. An empty list gives a zero-length array,
		// never null, and writing to the result leaves the list unchanged.
		int size = _extraOutputFieldList.size();
		java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) _extraOutputFieldList.get(index);
		}
		return mArray;

	} //-- java.lang.String[] getExtraOutputField() 

	/**
	 * Method getExtraOutputFieldCount
	 */
	public int getExtraOutputFieldCount()
	{
		return this._extraOutputFieldList.size();

	} //-- int getExtraOutputFieldCount() 

	/**
	 * Number of forecasts to return for each individual
	 * forecast selection record
	 * 
	 * @return the value of field 'NrOfForecasts'.
	 */
	public int getNrOfForecasts()
	{
		// Returns 0 when the value was never set; hasNrOfForecasts tells an unset count apart from
		// an explicit 0.
		return this._nrOfForecasts;

	} //-- int getNrOfForecasts() 

	/**
	 * Status of forecast headers to include in search criteria
	 * 
	 * @return the value of field 'StatusField'.
	 */
	public java.lang.String getStatusField()
	{
		return this._statusField;

	} //-- java.lang.String getStatusField() 

	/**
	 * Method hasNrOfForecasts
	 */
	public boolean hasNrOfForecasts()
	{
		return this._has_nrOfForecasts;

	} //-- boolean hasNrOfForecasts() 

	/**
	 * Method isValid
	 */
	public boolean isValid()
	{
		try {
			// Only ValidationException is turned into false; any other exception from the
			// validator reaches the caller.
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;

	}


	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Marshaller.marshal(this, out);

	} //-- void marshal(java.io.Writer) 

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
	throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Marshaller.marshal(this, handler);

	} //-- void marshal(org.xml.sax.ContentHandler) 

	public boolean removeExtraOutputField(java.lang.String vExtraOutputField)
	{
		// Removes only the first entry equal to the argument, so later duplicates stay; false
		// means nothing matched.
		boolean removed = _extraOutputFieldList.remove(vExtraOutputField);
		return removed;

	} //-- boolean removeExtraOutputField(java.lang.String) 

	public void setExtraOutputField(int index, java.lang.String vExtraOutputField)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index >= 0 && index <= _extraOutputFieldList.size()) {
			// Replaces an entry in place, so the list never grows here.
			_extraOutputFieldList.set(index, vExtraOutputField);
		}
		else {
			throw new IndexOutOfBoundsException();
		}

	} //-- void setExtraOutputField(int, java.lang.String) 

	public void setExtraOutputField(java.lang.String[] vExtraOutputFieldArray)
	{
		//-- copy array
		_extraOutputFieldList.clear();
		// The list is cleared before the array is read, so a null array leaves the list empty and
		// then throws NullPointerException, and a zero-length array simply empties it.
		for (int index = 0; index < vExtraOutputFieldArray.length; index++) {
			_extraOutputFieldList.add(vExtraOutputFieldArray[index]);
		}

	} //-- void setExtraOutputField(java.lang.String[]) 

	/**
	 * Number of forecasts to return for each individual
	 * forecast selection record
	 * 
	 * @param nrOfForecasts
	 */
	public void setNrOfForecasts(int nrOfForecasts)
	{
		this._nrOfForecasts = nrOfForecasts;
		// The presence flag is raised for every value, including 0 and negative numbers, because
		// no range is checked here.
		this._has_nrOfForecasts = true;

	} //-- void setNrOfForecasts(int) 

	/**
	 * Status of forecast headers to include in search criteria
	 * 
	 * @param statusField
	 */
	public void setStatusField(java.lang.String statusField)
	{
		this._statusField = statusField;

	} //-- void setStatusField(java.lang.String) 

	/**
	 * Method unmarshalForecastHistoryQueryComplexType
	 * 
	 * @param reader
	 */
	public static nl.ixvodex.fews.castor.ForecastHistoryQueryComplexType unmarshalForecastHistoryQueryComplexType(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		return (nl.ixvodex.fews.castor.ForecastHistoryQueryComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ForecastHistoryQueryComplexType.class, reader);

	} //-- nl.ixvodex.fews.castor.ForecastHistoryQueryComplexType unmarshalForecastHistoryQueryComplexType(java.io.Reader) 

	/**
	 * Method validate
	 */
	public void validate()
	throws org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);

	} //-- void validate() 

}

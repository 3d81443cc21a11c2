package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class LocationLoopComplexType.
 */
public class LocationLoopComplexType implements java.io.Serializable
{


	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Field _locationRelationIdList
	 */
	private java.util.ArrayList _locationRelationIdList;

	/**
	 * Field _locationSetId
	 */
	private java.lang.String _locationSetId;

	/**
	 * Field _includeChildren
	 */
	private boolean _includeChildren = false;

	/**
	 * keeps track of state for field: _includeChildren
	 */
	private boolean _has_includeChildren;


	// ----------------/
	// - Constructors -
	// ----------------/

	public LocationLoopComplexType() {
		super();
		// Created up front so the list methods never meet null. The set id starts null and
		// includeChildren starts false and unset.
		_locationRelationIdList = new ArrayList();
	} //-- nl.ixvodex.fews.castor.LocationLoopComplexType()


	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method addLocationRelationId
	 * 
	 * @param vLocationRelationId
	 */
	public void addLocationRelationId(java.lang.String vLocationRelationId)
	throws java.lang.IndexOutOfBoundsException
	{
		// Appends at the end, keeping duplicates and null entries.
		_locationRelationIdList.add(vLocationRelationId);
	} //-- void addLocationRelationId(java.lang.String) 

	/**
	 * Method addLocationRelationId
	 * 
	 * @param index
	 * @param vLocationRelationId
	 */
	public void addLocationRelationId(int index, java.lang.String vLocationRelationId)
	throws java.lang.IndexOutOfBoundsException
	{
		// An index equal to the current count appends. Indexes outside 0 to count make ArrayList
		// throw.
		_locationRelationIdList.add(index, vLocationRelationId);
	} //-- void addLocationRelationId(int, java.lang.String) 

	/**
	 * Method clearLocationRelationId
	 */
	public void clearLocationRelationId()
	{
		_locationRelationIdList.clear();
	} //-- void clearLocationRelationId() 

	/**
	 * Only clears the presence flag. getIncludeChildren still returns the last value stored.
	 */
	public void deleteIncludeChildren()
	{
		this._has_includeChildren= false;
	} //-- void deleteIncludeChildren() 

	/**
	 * Method enumerateLocationRelationId
	 */
	public java.util.Enumeration enumerateLocationRelationId()
	{
		// Backed by a live iterator, so the list must not change while the enumeration is in use.
		return new org.exolab.castor.util.IteratorEnumeration(_locationRelationIdList.iterator());
	} //-- java.util.Enumeration enumerateLocationRelationId() 

	/**
	 * Returns the value of field 'includeChildren'.
	 * 
	 * @return the value of field 'includeChildren'.
	 */
	public boolean getIncludeChildren()
	{
		// Returns false both when the flag is unset and when it was set to false;
		// hasIncludeChildren separates the two cases.
		return this._includeChildren;
	} //-- boolean getIncludeChildren() 

	/**
	 * Method getLocationRelationId
	 * 
	 * @param index
	 */
	public java.lang.String getLocationRelationId(int index)
	throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index > _locationRelationIdList.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (java.lang.String) _locationRelationIdList.get(index);
	} //-- java.lang.String getLocationRelationId(int) 

	/**
	 * Method getLocationRelationId
	 */
	public java.lang.String[] getLocationRelationId()
	{
		int size = _locationRelationIdList.size();
		java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			// Copies into a new array, so resizing the returned array never affects the list.
			mArray[index] = (java.lang.String) _locationRelationIdList.get(index);
		}
		return mArray;
	} //-- java.lang.String[] getLocationRelationId() 

	/**
	 * Method getLocationRelationIdCount
	 */
	public int getLocationRelationIdCount()
	{
		return _locationRelationIdList.size();
	} //-- int getLocationRelationIdCount() 

	/**
	 * Returns the value of field 'locationSetId'.
	 * 
	 * @return the value of field 'locationSetId'.
	 */
	public java.lang.String getLocationSetId()
	{
		return this._locationSetId;
	} //-- java.lang.String getLocationSetId() 

	/**
	 * Method hasIncludeChildren
	 */
	public boolean hasIncludeChildren()
	{
		return this._has_includeChildren;
	} //-- boolean hasIncludeChildren() 

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid()
	{
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} //-- boolean isValid() 

	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer) 

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
	throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler) 

	/**
	 * Method removeLocationRelationId
	 * 
	 * @param vLocationRelationId
	 */
	public boolean removeLocationRelationId(java.lang.String vLocationRelationId)
	{
		// Matches by equals and removes only the first occurrence. Returns false when the id is
		// absent.
		boolean removed = _locationRelationIdList.remove(vLocationRelationId);
		return removed;
	} //-- boolean removeLocationRelationId(java.lang.String) 

	/**
	 * Sets the value of field 'includeChildren'.
	 * 
	 * @param includeChildren the value of field 'includeChildren'.
	 */
	public void setIncludeChildren(boolean includeChildren)
	{
		this._includeChildren = includeChildren;
		// Recording presence here is what lets a set value of false be told apart from an unset
		// one.
		this._has_includeChildren = true;
	} //-- void setIncludeChildren(boolean) 

	/**
	 * Method setLocationRelationId
	 * 
	 * @param index
	 * @param vLocationRelationId
	 */
	public void setLocationRelationId(int index, java.lang.String vLocationRelationId)
	throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index > _locationRelationIdList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_locationRelationIdList.set(index, vLocationRelationId);
	} //-- void setLocationRelationId(int, java.lang.String) 

	/**
	 * Method setLocationRelationId
	 * 
	 * @param locationRelationIdArray
	 */
	public void setLocationRelationId(java.lang.String[] locationRelationIdArray)
	{
		//-- copy array
		_locationRelationIdList.clear();

		// The list is already cleared at this point, so a null array throws and leaves no ids
		// behind.
		for (int i = 0; i < locationRelationIdArray.length; i++) {
			_locationRelationIdList.add(locationRelationIdArray[i]);
		}
	} //-- void setLocationRelationId(java.lang.String[]) 

	/**
	 * Sets the value of field 'locationSetId'.
	 * 
	 * @param locationSetId the value of field 'locationSetId'.
	 */
	public void setLocationSetId(java.lang.String locationSetId)
	{
		this._locationSetId = locationSetId;
	} //-- void setLocationSetId(java.lang.String) 

	/**
	 * Method unmarshalLocationLoopComplexType
	 * 
	 * @param reader
	 */
	public static nl.ixvodex.fews.castor.LocationLoopComplexType unmarshalLocationLoopComplexType(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		return (nl.ixvodex.fews.castor.LocationLoopComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LocationLoopComplexType.class, reader);
	} //-- nl.ixvodex.fews.castor.LocationLoopComplexType unmarshalLocationLoopComplexType(java.io.Reader) 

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

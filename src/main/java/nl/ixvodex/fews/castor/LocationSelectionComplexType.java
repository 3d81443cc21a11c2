package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class LocationSelectionComplexType.
 */
public class LocationSelectionComplexType implements java.io.Serializable
{


	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Field _locationIdList
	 */
	private java.util.ArrayList _locationIdList;


	// ----------------/
	// - Constructors -
	// ----------------/

	public LocationSelectionComplexType() {
		super();
		// Created up front so an empty selection has zero ids rather than a null list.
		_locationIdList = new ArrayList();
	} //-- nl.ixvodex.fews.castor.LocationSelectionComplexType()


	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method addLocationId
	 * 
	 * @param vLocationId
	 */
	public void addLocationId(java.lang.String vLocationId)
	throws java.lang.IndexOutOfBoundsException
	{
		// Appends at the end, keeping duplicates and null entries.
		_locationIdList.add(vLocationId);
	} //-- void addLocationId(java.lang.String) 

	/**
	 * Method addLocationId
	 * 
	 * @param index
	 * @param vLocationId
	 */
	public void addLocationId(int index, java.lang.String vLocationId)
	throws java.lang.IndexOutOfBoundsException
	{
		// An index equal to the current count appends. Indexes outside 0 to count make ArrayList
		// throw.
		_locationIdList.add(index, vLocationId);
	} //-- void addLocationId(int, java.lang.String) 

	/**
	 * Method clearLocationId
	 */
	public void clearLocationId()
	{
		_locationIdList.clear();
	} //-- void clearLocationId() 

	/**
	 * Method enumerateLocationId
	 */
	public java.util.Enumeration enumerateLocationId()
	{
		// Uses a live iterator, so the list must not be modified during enumeration.
		return new org.exolab.castor.util.IteratorEnumeration(_locationIdList.iterator());
	} //-- java.util.Enumeration enumerateLocationId() 

	/**
	 * Method getLocationId
	 * 
	 * @param index
	 */
	public java.lang.String getLocationId(int index)
	throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index > _locationIdList.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (java.lang.String) _locationIdList.get(index);
	} //-- java.lang.String getLocationId(int) 

	/**
	 * Method getLocationId
	 */
	public java.lang.String[] getLocationId()
	{
		int size = _locationIdList.size();
		// Returns a new array, zero-length when the selection is empty, never null.
		java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) _locationIdList.get(index);
		}
		return mArray;
	} //-- java.lang.String[] getLocationId() 

	/**
	 * Method getLocationIdCount
	 */
	public int getLocationIdCount()
	{
		return _locationIdList.size();
	} //-- int getLocationIdCount() 

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid()
	{
		// Reports failure as false and discards the exception that explains it.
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
	 * Method removeLocationId
	 * 
	 * @param vLocationId
	 */
	public boolean removeLocationId(java.lang.String vLocationId)
	{
		// Matches by equals and drops only the first occurrence. Returns false when the id was not
		// present.
		boolean removed = _locationIdList.remove(vLocationId);
		return removed;
	} //-- boolean removeLocationId(java.lang.String) 

	/**
	 * Method setLocationId
	 * 
	 * @param index
	 * @param vLocationId
	 */
	public void setLocationId(int index, java.lang.String vLocationId)
	throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index > _locationIdList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_locationIdList.set(index, vLocationId);
	} //-- void setLocationId(int, java.lang.String) 

	/**
	 * Method setLocationId
	 * 
	 * @param locationIdArray
	 */
	public void setLocationId(java.lang.String[] locationIdArray)
	{
		//-- copy array
		_locationIdList.clear();

		for (int i = 0; i < locationIdArray.length; i++) {
			// The list was cleared before this loop, so a null array throws and leaves the
			// selection empty.
			_locationIdList.add(locationIdArray[i]);
		}
	} //-- void setLocationId(java.lang.String[]) 

	/**
	 * Method unmarshalLocationSelectionComplexType
	 * 
	 * @param reader
	 */
	public static nl.ixvodex.fews.castor.LocationSelectionComplexType unmarshalLocationSelectionComplexType(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Static, so it returns a new instance instead of filling this one. The cast is needed
		// because Unmarshaller.unmarshal returns Object.
		return (nl.ixvodex.fews.castor.LocationSelectionComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LocationSelectionComplexType.class, reader);
	} //-- nl.ixvodex.fews.castor.LocationSelectionComplexType unmarshalLocationSelectionComplexType(java.io.Reader) 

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

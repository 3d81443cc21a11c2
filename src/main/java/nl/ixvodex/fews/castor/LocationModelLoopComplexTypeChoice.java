package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class LocationModelLoopComplexTypeChoice.
 */
public class LocationModelLoopComplexTypeChoice implements java.io.Serializable
{


	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Field _locationIdList
	 */
	private java.util.ArrayList _locationIdList;

	/**
	 * Field _locationModelLoopComplexTypeChoiceSequence
	 */
	private nl.ixvodex.fews.castor.LocationModelLoopComplexTypeChoiceSequence _locationModelLoopComplexTypeChoiceSequence;


	// ----------------/
	// - Constructors -
	// ----------------/

	public LocationModelLoopComplexTypeChoice() {
		super();
		// The id list starts empty and the sequence starts null. Neither is required by the code
		// here.
		_locationIdList = new ArrayList();
	} //-- nl.ixvodex.fews.castor.LocationModelLoopComplexTypeChoice()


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
		// Backed by a live iterator over the list, so the list must not change while the
		// enumeration is in use.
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
		// A new array each call, zero-length when there are no ids.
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
	 * Returns the value of field 'locationModelLoopComplexTypeChoiceSequence'.
	 * 
	 * @return the value of field
	 * 'locationModelLoopComplexTypeChoiceSequence'.
	 */
	public nl.ixvodex.fews.castor.LocationModelLoopComplexTypeChoiceSequence getLocationModelLoopComplexTypeChoiceSequence()
	{
		// Null until set. Setting the sequence does not clear the id list, and adding ids does not
		// clear the sequence.
		return this._locationModelLoopComplexTypeChoiceSequence;
	} //-- nl.ixvodex.fews.castor.LocationModelLoopComplexTypeChoiceSequence getLocationModelLoopComplexTypeChoiceSequence() 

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
	 * Method removeLocationId
	 * 
	 * @param vLocationId
	 */
	public boolean removeLocationId(java.lang.String vLocationId)
	{
		// Removes only the first equal entry, and returns false when nothing matched.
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

		// The old entries are gone before copying starts, so a null array throws and leaves the
		// list empty.
		for (int i = 0; i < locationIdArray.length; i++) {
			_locationIdList.add(locationIdArray[i]);
		}
	} //-- void setLocationId(java.lang.String[]) 

	/**
	 * Sets the value of field 'locationModelLoopComplexTypeChoiceSequence'.
	 * 
	 * @param locationModelLoopComplexTypeChoiceSequence the value
	 * of field 'locationModelLoopComplexTypeChoiceSequence'.
	 */
	public void setLocationModelLoopComplexTypeChoiceSequence(nl.ixvodex.fews.castor.LocationModelLoopComplexTypeChoiceSequence locationModelLoopComplexTypeChoiceSequence)
	{
		// Stores the reference as given, so later changes to that object show through this one.
		this._locationModelLoopComplexTypeChoiceSequence = locationModelLoopComplexTypeChoiceSequence;
	} //-- void setLocationModelLoopComplexTypeChoiceSequence(nl.ixvodex.fews.castor.LocationModelLoopComplexTypeChoiceSequence) 

	/**
	 * Method unmarshalLocationModelLoopComplexTypeChoice
	 * 
	 * @param reader
	 */
	public static nl.ixvodex.fews.castor.LocationModelLoopComplexTypeChoice unmarshalLocationModelLoopComplexTypeChoice(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		return (nl.ixvodex.fews.castor.LocationModelLoopComplexTypeChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LocationModelLoopComplexTypeChoice.class, reader);
	} //-- nl.ixvodex.fews.castor.LocationModelLoopComplexTypeChoice unmarshalLocationModelLoopComplexTypeChoice(java.io.Reader) 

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

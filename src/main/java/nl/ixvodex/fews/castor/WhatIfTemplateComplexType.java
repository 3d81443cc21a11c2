package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class WhatIfTemplateComplexType. 
 */
public class WhatIfTemplateComplexType implements java.io.Serializable {
	
	
	/**
	 * Field _id.
	 */
	private String _id;
	
	/**
	 * Field _name.
	 */
	private String _name;
	
	/**
	 * Field _whatIfExpiryTime.
	 */
	private CalendarTimeSpanComplexType _whatIfExpiryTime;
	
	/**
	 * Field _properties.
	 */
	private WhatIfTemplatePropertiesComplexType _properties;
	
	/**
	 * Field _modifierTypeList.
	 */
	private ArrayList _modifierTypeList;
	
	/**
	 * Field _whatIfTemplateIdList.
	 */
	private ArrayList _whatIfTemplateIdList;
	
	
	{
		// Both lists are created before the constructor runs, so they are never null. The fields
		// are raw ArrayLists, so readers cast entries to String.
		_modifierTypeList = new ArrayList<String>();
		_whatIfTemplateIdList = new ArrayList<String>();
	}
	
	
	public WhatIfTemplateComplexType() {
		super();
	}
	
	
	/**
	 * Method addModifierType.
	 * 
	 * @param vModifierType
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addModifierType(final java.lang.String vModifierType) throws IndexOutOfBoundsException {
		// Appends. Duplicate and null modifier types are kept.
		this._modifierTypeList.add(vModifierType);
	}
	
	
	/**
	 * Method addModifierType.
	 * 
	 * @param index
	 * @param vModifierType
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addModifierType(final int index, final java.lang.String vModifierType) throws IndexOutOfBoundsException {
		// Inserts and shifts later entries up. Valid positions run from 0 to the current count
		// inclusive.
		this._modifierTypeList.add(index, vModifierType);
	}
	
	
	/**
	 * Method addWhatIfTemplateId.
	 * 
	 * @param vWhatIfTemplateId
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addWhatIfTemplateId(final java.lang.String vWhatIfTemplateId) throws IndexOutOfBoundsException {
		// Appends. Duplicate and null template ids are kept.
		this._whatIfTemplateIdList.add(vWhatIfTemplateId);
	}
	
	
	/**
	 * Method addWhatIfTemplateId.
	 * 
	 * @param index
	 * @param vWhatIfTemplateId
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addWhatIfTemplateId(final int index, final java.lang.String vWhatIfTemplateId) throws IndexOutOfBoundsException {
		// Inserts and shifts later entries up. Valid positions run from 0 to the current count
		// inclusive.
		this._whatIfTemplateIdList.add(index, vWhatIfTemplateId);
	}
	
	
	/**
	 * Method clearModifierType.
	 */
	public void clearModifierType() {
		_modifierTypeList.clear();
	}
	
	
	/**
	 * Method clearWhatIfTemplateId.
	 */
	public void clearWhatIfTemplateId() {
		_whatIfTemplateIdList.clear();
	}
	
	
	/**
	 * Method enumerateModifierType.
	 * 
	 * @return an Enumeration over all elements of this collection
	 */
	public java.util.Enumeration enumerateModifierType() {
		// Wraps a live iterator. Changing the list during enumeration throws
		// ConcurrentModificationException on the next step.
		return new org.exolab.castor.util.IteratorEnumeration(_modifierTypeList.iterator());
	}
	
	
	/**
	 * Method enumerateWhatIfTemplateId.
	 * 
	 * @return an Enumeration over all elements of this collection
	 */
	public java.util.Enumeration enumerateWhatIfTemplateId() {
		// Wraps a live iterator, like enumerateModifierType.
		return new org.exolab.castor.util.IteratorEnumeration(_whatIfTemplateIdList.iterator());
	}
	
	
	/**
	 * Returns the value of field 'id'.
	 * 
	 * @return the value of field 'Id'.
	 */
	public java.lang.String getId() {
		return this._id;
	}
	
	
	/**
	 * Method getModifierType.
	 * 
	 * @param index
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return the value of the java.lang.String at the given index
	 */
	public java.lang.String getModifierType(final int index) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _modifierTypeList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		// The cast holds only while every entry is a String, which the typed add and set methods
		// ensure.
		return (java.lang.String) _modifierTypeList.get(index);
	}
	
	
	/**
	 * Method getModifierType.
	 * 
	 * Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public java.lang.String[] getModifierType() {
		int size = _modifierTypeList.size();
		// A new array on each call. An empty list yields a zero-length array, never null.
		java.lang.String[] mArray = new java.lang.String[size];
		
		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) _modifierTypeList.get(index);
		}
		
		return mArray;
	}
	
	
	/**
	 * Method getModifierTypeCount.
	 * 
	 * @return the size of this collection
	 */
	public int getModifierTypeCount() {
		return _modifierTypeList.size();
	}
	
	
	/**
	 * Returns the value of field 'name'.
	 * 
	 * @return the value of field 'Name'.
	 */
	public java.lang.String getName() {
		return this._name;
	}
	
	
	/**
	 * Returns the value of field 'properties'.
	 * 
	 * @return the value of field 'Properties'.
	 */
	public nl.ixvodex.fews.castor.WhatIfTemplatePropertiesComplexType getProperties() {
		// Null until setProperties is called or the element is read.
		return this._properties;
	}
	
	
	/**
	 * Returns the value of field 'whatIfExpiryTime'.
	 * 
	 * @return the value of field 'WhatIfExpiryTime'.
	 */
	public nl.ixvodex.fews.castor.CalendarTimeSpanComplexType getWhatIfExpiryTime() {
		// Null until set, so callers must handle a missing expiry time.
		return this._whatIfExpiryTime;
	}
	
	
	/**
	 * Method getWhatIfTemplateId.
	 * 
	 * @param index
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return the value of the java.lang.String at the given index
	 */
	public java.lang.String getWhatIfTemplateId(final int index) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _whatIfTemplateIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		return (java.lang.String) _whatIfTemplateIdList.get(index);
	}
	
	
	/**
	 * Method getWhatIfTemplateId.
	 * 
	 * Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public java.lang.String[] getWhatIfTemplateId() {
		int size = _whatIfTemplateIdList.size();
		// A snapshot copy. Later changes to the list do not show in the returned array.
		java.lang.String[] mArray = new java.lang.String[size];
		
		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) _whatIfTemplateIdList.get(index);
		}
		
		return mArray;
	}
	
	
	/**
	 * Method getWhatIfTemplateIdCount.
	 * 
	 * @return the size of this collection
	 */
	public int getWhatIfTemplateIdCount() {
		return _whatIfTemplateIdList.size();
	}
	
	
	/**
	 * 
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Only a ValidationException turns into false. Other exceptions propagate.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}
	
	
	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}
	
	
	/**
	 * Method removeModifierType.
	 * 
	 * @param vModifierType
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeModifierType(final java.lang.String vModifierType) {
		// Removes the first equal string only. Later duplicates stay.
		boolean removed = _modifierTypeList.remove(vModifierType);
		return removed;
	}
	
	
	/**
	 * Method removeWhatIfTemplateId.
	 * 
	 * @param vWhatIfTemplateId
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeWhatIfTemplateId(final java.lang.String vWhatIfTemplateId) {
		// Removes the first equal string only.
		boolean removed = _whatIfTemplateIdList.remove(vWhatIfTemplateId);
		return removed;
	}
	
	
	/**
	 * Sets the value of field 'id'.
	 * 
	 * @param id
	 *            the value of field 'id'.
	 */
	public void setId(final java.lang.String id) {
		this._id = id;
	}
	
	
	/**
	 * Method setModifierType.
	 * 
	 * @param index
	 * @param vModifierType
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setModifierType(final int index, final java.lang.String vModifierType) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _modifierTypeList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		_modifierTypeList.set(index, vModifierType);
	}
	
	
	/**
	 * Method setModifierType.
	 * 
	 * @param vModifierTypeArray
	 */
	public void setModifierType(final java.lang.String[] vModifierTypeArray) {
		// -- copy array
		_modifierTypeList.clear();
		
		// The list was cleared before this loop. A null array throws NullPointerException and
		// leaves the list empty.
		for (int i = 0; i < vModifierTypeArray.length; i++) {
			this._modifierTypeList.add(vModifierTypeArray[i]);
		}
	}
	
	
	/**
	 * Sets the value of field 'name'.
	 * 
	 * @param name
	 *            the value of field 'name'.
	 */
	public void setName(final java.lang.String name) {
		this._name = name;
	}
	
	
	/**
	 * Sets the value of field 'properties'.
	 * 
	 * @param properties
	 *            the value of field 'properties'.
	 */
	public void setProperties(final nl.ixvodex.fews.castor.WhatIfTemplatePropertiesComplexType properties) {
		// Stores the reference as given, so later changes to that object show here.
		this._properties = properties;
	}
	
	
	/**
	 * Sets the value of field 'whatIfExpiryTime'.
	 * 
	 * @param whatIfExpiryTime
	 *            the value of field 'whatIfExpiryTime'.
	 */
	public void setWhatIfExpiryTime(final nl.ixvodex.fews.castor.CalendarTimeSpanComplexType whatIfExpiryTime) {
		this._whatIfExpiryTime = whatIfExpiryTime;
	}
	
	
	/**
	 * Method setWhatIfTemplateId.
	 * 
	 * @param index
	 * @param vWhatIfTemplateId
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setWhatIfTemplateId(final int index, final java.lang.String vWhatIfTemplateId) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _whatIfTemplateIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		_whatIfTemplateIdList.set(index, vWhatIfTemplateId);
	}
	
	
	/**
	 * Method setWhatIfTemplateId.
	 * 
	 * @param vWhatIfTemplateIdArray
	 */
	public void setWhatIfTemplateId(final java.lang.String[] vWhatIfTemplateIdArray) {
		// -- copy array
		_whatIfTemplateIdList.clear();
		
		// The list was cleared before this loop. A null array leaves it empty and throws
		// NullPointerException.
		for (int i = 0; i < vWhatIfTemplateIdArray.length; i++) {
			this._whatIfTemplateIdList.add(vWhatIfTemplateIdArray[i]);
		}
	}
	
	
	/**
	 * Method unmarshalWhatIfTemplateComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled nl.ixvodex.fews.castor.WhatIfTemplateComplexType
	 */
	public static nl.ixvodex.fews.castor.WhatIfTemplateComplexType unmarshalWhatIfTemplateComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Returns a new instance read from the reader. The cast holds because the class is passed
		// explicitly.
		return (nl.ixvodex.fews.castor.WhatIfTemplateComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WhatIfTemplateComplexType.class, reader);
	}
	
	
	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// A fresh validator per call, which checks this object against its descriptor.
		validator.validate(this);
	}

}

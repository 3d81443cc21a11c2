package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Castor XML-bound data class whose structure and validation rules come from
 * WhatIfComplexTypeDescriptor. List fields are raw ArrayLists, typed only through their accessors.
 */
public class WhatIfComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private java.lang.String _id;

	private java.lang.String _name;

	private java.lang.String _description;

	private java.lang.String _parentId;

	private java.lang.String _userId;

	private java.lang.String _templateId;

	private java.util.ArrayList _referencedTemplateIdList;

	private nl.ixvodex.fews.castor.PropertiesComplexType _properties;

	private java.util.ArrayList _originalModifiersList;

	private java.util.ArrayList _modifierList;

	private java.util.ArrayList _locationSetList;

	private nl.ixvodex.fews.castor.DateTimeComplexType _creationTime;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public WhatIfComplexType() {
		super();
		// Lists are created up front so counts, arrays and enumerations work on a new instance.
		// The single-valued fields stay null until set.
		_referencedTemplateIdList = new ArrayList();
		_originalModifiersList = new ArrayList();
		_modifierList = new ArrayList();
		_locationSetList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	public void addLocationSet(nl.ixvodex.fews.castor.WhatIfLocationSetComplexType vLocationSet)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Null and duplicates are accepted, since ArrayList allows both.
		_locationSetList.add(vLocationSet);
	}

	public void addLocationSet(int index, nl.ixvodex.fews.castor.WhatIfLocationSetComplexType vLocationSet)
			throws java.lang.IndexOutOfBoundsException {
		// ArrayList.add accepts indexes 0 to size. An index equal to size appends, and any other
		// index outside that range throws IndexOutOfBoundsException.
		_locationSetList.add(index, vLocationSet);
	}

	public void addModifier(nl.ixvodex.fews.castor.SelectedModifierComplexType vModifier)
			throws java.lang.IndexOutOfBoundsException {
		_modifierList.add(vModifier);
	}

	public void addModifier(int index, nl.ixvodex.fews.castor.SelectedModifierComplexType vModifier)
			throws java.lang.IndexOutOfBoundsException {
		_modifierList.add(index, vModifier);
	}

	public void addOriginalModifiers(nl.ixvodex.fews.castor.SelectedModifierComplexType vOriginalModifiers)
			throws java.lang.IndexOutOfBoundsException {
		_originalModifiersList.add(vOriginalModifiers);
	}

	public void addOriginalModifiers(int index,
			nl.ixvodex.fews.castor.SelectedModifierComplexType vOriginalModifiers)
			throws java.lang.IndexOutOfBoundsException {
		_originalModifiersList.add(index, vOriginalModifiers);
	}

	public void addReferencedTemplateId(java.lang.String vReferencedTemplateId)
			throws java.lang.IndexOutOfBoundsException {
		_referencedTemplateIdList.add(vReferencedTemplateId);
	}

	public void addReferencedTemplateId(int index, java.lang.String vReferencedTemplateId)
			throws java.lang.IndexOutOfBoundsException {
		_referencedTemplateIdList.add(index, vReferencedTemplateId);
	}

	/**
	 * Empties the list in place; arrays returned earlier by getLocationSet keep their contents.
	 */
	public void clearLocationSet() {
		_locationSetList.clear();
	}

	public void clearModifier() {
		_modifierList.clear();
	}

	public void clearOriginalModifiers() {
		_originalModifiersList.clear();
	}

	public void clearReferencedTemplateId() {
		_referencedTemplateIdList.clear();
	}

	/**
	 * Method enumerateLocationSet.
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateLocationSet() {
		// The enumeration walks the live list. Adding or removing entries while it is in use makes
		// the next step throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_locationSetList.iterator());
	}

	/**
	 * Method enumerateModifier.
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateModifier() {
		// Walks the live list, as in enumerateLocationSet.
		return new org.exolab.castor.util.IteratorEnumeration(_modifierList.iterator());
	}

	/**
	 * Method enumerateOriginalModifiers.
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateOriginalModifiers() {
		return new org.exolab.castor.util.IteratorEnumeration(_originalModifiersList.iterator());
	}

	/**
	 * Method enumerateReferencedTemplateId.
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateReferencedTemplateId() {
		return new org.exolab.castor.util.IteratorEnumeration(_referencedTemplateIdList.iterator());
	}

	/**
	 * Returns the value of field 'creationTime'.
	 * 
	 * @return the value of field 'creationTime'.
	 */
	public nl.ixvodex.fews.castor.DateTimeComplexType getCreationTime() {
		return this._creationTime;
	}

	/**
	 * Returns the value of field 'description'.
	 * 
	 * @return the value of field 'description'.
	 */
	public java.lang.String getDescription() {
		return this._description;
	}

	/**
	 * Returns the value of field 'id'.
	 * 
	 * @return the value of field 'id'.
	 */
	public java.lang.String getId() {
		return this._id;
	}

	public nl.ixvodex.fews.castor.WhatIfLocationSetComplexType getLocationSet(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _locationSetList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The raw list is filled only through the typed add and set methods, which keeps this cast
		// valid.
		return (nl.ixvodex.fews.castor.WhatIfLocationSetComplexType) _locationSetList.get(index);
	}

	/**
	 * Method getLocationSet.Returns the contents of the collection
	 * in an Array.
	 * 
	 * @return this collection as an Array
	 */

	public nl.ixvodex.fews.castor.WhatIfLocationSetComplexType[] getLocationSet() {
		// Returns a fresh array, so replacing its slots leaves the list unchanged, but the
		// elements themselves are shared. An empty list gives a zero-length array, never null.
		int size = _locationSetList.size();
		nl.ixvodex.fews.castor.WhatIfLocationSetComplexType[] mArray = new nl.ixvodex.fews.castor.WhatIfLocationSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.WhatIfLocationSetComplexType) _locationSetList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getLocationSetCount.
	 * 
	 * @return int
	 */
	public int getLocationSetCount() {
		return _locationSetList.size();
	}

	public nl.ixvodex.fews.castor.SelectedModifierComplexType getModifier(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _modifierList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.SelectedModifierComplexType) _modifierList.get(index);
	}

	/**
	 * Method getModifier.Returns the contents of the collection in
	 * an Array.
	 * 
	 * @return this collection as an Array
	 */

	public nl.ixvodex.fews.castor.SelectedModifierComplexType[] getModifier() {
		int size = _modifierList.size();
		nl.ixvodex.fews.castor.SelectedModifierComplexType[] mArray = new nl.ixvodex.fews.castor.SelectedModifierComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.SelectedModifierComplexType) _modifierList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getModifierCount.
	 * 
	 * @return int
	 */
	public int getModifierCount() {
		return _modifierList.size();
	}

	/**
	 * Returns the value of field 'name'.
	 * 
	 * @return the value of field 'name'.
	 */
	public java.lang.String getName() {
		return this._name;
	}

	public nl.ixvodex.fews.castor.SelectedModifierComplexType getOriginalModifiers(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _originalModifiersList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.SelectedModifierComplexType) _originalModifiersList.get(index);
	}

	/**
	 * Method getOriginalModifiers.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return this collection as an Array
	 */

	public nl.ixvodex.fews.castor.SelectedModifierComplexType[] getOriginalModifiers() {
		int size = _originalModifiersList.size();
		nl.ixvodex.fews.castor.SelectedModifierComplexType[] mArray = new nl.ixvodex.fews.castor.SelectedModifierComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.SelectedModifierComplexType) _originalModifiersList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getOriginalModifiersCount.
	 * 
	 * @return int
	 */
	public int getOriginalModifiersCount() {
		return _originalModifiersList.size();
	}

	/**
	 * Returns the value of field 'parentId'.
	 * 
	 * @return the value of field 'parentId'.
	 */
	public java.lang.String getParentId() {
		return this._parentId;
	}

	/**
	 * Returns the value of field 'properties'.
	 * 
	 * @return the value of field 'properties'.
	 */
	public nl.ixvodex.fews.castor.PropertiesComplexType getProperties() {
		return this._properties;
	}

	public java.lang.String getReferencedTemplateId(int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _referencedTemplateIdList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (java.lang.String) _referencedTemplateIdList.get(index);
	}

	/**
	 * Method getReferencedTemplateId.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return this collection as an Array
	 */

	public java.lang.String[] getReferencedTemplateId() {
		int size = _referencedTemplateIdList.size();
		java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) _referencedTemplateIdList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getReferencedTemplateIdCount.
	 * 
	 * @return int
	 */
	public int getReferencedTemplateIdCount() {
		return _referencedTemplateIdList.size();
	}

	/**
	 * Returns the value of field 'templateId'.
	 * 
	 * @return the value of field 'templateId'.
	 */
	public java.lang.String getTemplateId() {
		return this._templateId;
	}

	/**
	 * Returns the value of field 'userId'.
	 * 
	 * @return the value of field 'userId'.
	 */
	public java.lang.String getUserId() {
		return this._userId;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only ValidationException becomes false; any other runtime failure from validation still
		// propagates.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor's Marshaller validates by default before writing, so an object that fails
		// validate() is rejected here with ValidationException.
		Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeLocationSet.
	 * 
	 * @param vLocationSet
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeLocationSet(nl.ixvodex.fews.castor.WhatIfLocationSetComplexType vLocationSet) {
		// ArrayList.remove matches by equals, drops only the first match and returns false when
		// none is found.
		boolean removed = _locationSetList.remove(vLocationSet);
		return removed;
	}

	/**
	 * Method removeModifier.
	 * 
	 * @param vModifier
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeModifier(nl.ixvodex.fews.castor.SelectedModifierComplexType vModifier) {
		boolean removed = _modifierList.remove(vModifier);
		return removed;
	}

	/**
	 * Method removeOriginalModifiers.
	 * 
	 * @param vOriginalModifiers
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeOriginalModifiers(nl.ixvodex.fews.castor.SelectedModifierComplexType vOriginalModifiers) {
		boolean removed = _originalModifiersList.remove(vOriginalModifiers);
		return removed;
	}

	/**
	 * Method removeReferencedTemplateId.
	 * 
	 * @param vReferencedTemplateId
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeReferencedTemplateId(java.lang.String vReferencedTemplateId) {
		boolean removed = _referencedTemplateIdList.remove(vReferencedTemplateId);
		return removed;
	}

	/**
	 * Sets the value of field 'creationTime'.
	 * 
	 * @param creationTime the value of field 'creationTime'.
	 */
	public void setCreationTime(nl.ixvodex.fews.castor.DateTimeComplexType creationTime) {
		this._creationTime = creationTime;
	}

	/**
	 * Sets the value of field 'description'.
	 * 
	 * @param description the value of field 'description'.
	 */
	public void setDescription(java.lang.String description) {
		this._description = description;
	}

	/**
	 * Sets the value of field 'id'.
	 * 
	 * @param id the value of field 'id'.
	 */
	public void setId(java.lang.String id) {
		this._id = id;
	}

	public void setLocationSet(int index, nl.ixvodex.fews.castor.WhatIfLocationSetComplexType vLocationSet)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _locationSetList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// ArrayList.set replaces the element in place and throws IndexOutOfBoundsException unless
		// index is below size.
		_locationSetList.set(index, vLocationSet);
	}

	public void setLocationSet(nl.ixvodex.fews.castor.WhatIfLocationSetComplexType[] vLocationSetArray) {
		// -- copy array
		_locationSetList.clear();

		// The list is cleared before the array is read, so a null array throws
		// NullPointerException and leaves the list empty. Null elements are copied in as they are.
		for (int i = 0; i < vLocationSetArray.length; i++) {
			_locationSetList.add(vLocationSetArray[i]);
		}
	}

	public void setModifier(int index, nl.ixvodex.fews.castor.SelectedModifierComplexType vModifier)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _modifierList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_modifierList.set(index, vModifier);
	}

	public void setModifier(nl.ixvodex.fews.castor.SelectedModifierComplexType[] vModifierArray) {
		// -- copy array
		_modifierList.clear();

		// As in setLocationSet, the list is cleared first, so a null array empties it before
		// throwing.
		for (int i = 0; i < vModifierArray.length; i++) {
			_modifierList.add(vModifierArray[i]);
		}
	}

	/**
	 * Sets the value of field 'name'.
	 * 
	 * @param name the value of field 'name'.
	 */
	public void setName(java.lang.String name) {
		this._name = name;
	}

	public void setOriginalModifiers(int index, nl.ixvodex.fews.castor.SelectedModifierComplexType vOriginalModifiers)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _originalModifiersList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_originalModifiersList.set(index, vOriginalModifiers);
	}

	public void setOriginalModifiers(nl.ixvodex.fews.castor.SelectedModifierComplexType[] vOriginalModifiersArray) {
		// -- copy array
		_originalModifiersList.clear();

		// As in setLocationSet, the list is cleared first, so a null array empties it before
		// throwing.
		for (int i = 0; i < vOriginalModifiersArray.length; i++) {
			_originalModifiersList.add(vOriginalModifiersArray[i]);
		}
	}

	/**
	 * Sets the value of field 'parentId'.
	 * 
	 * @param parentId the value of field 'parentId'.
	 */
	public void setParentId(java.lang.String parentId) {
		this._parentId = parentId;
	}

	/**
	 * Sets the value of field 'properties'.
	 * 
	 * @param properties the value of field 'properties'.
	 */
	public void setProperties(nl.ixvodex.fews.castor.PropertiesComplexType properties) {
		this._properties = properties;
	}

	public void setReferencedTemplateId(int index, java.lang.String vReferencedTemplateId)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _referencedTemplateIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_referencedTemplateIdList.set(index, vReferencedTemplateId);
	}

	public void setReferencedTemplateId(java.lang.String[] vReferencedTemplateIdArray) {
		// -- copy array
		_referencedTemplateIdList.clear();

		// As in setLocationSet, the list is cleared first, so a null array empties it before
		// throwing.
		for (int i = 0; i < vReferencedTemplateIdArray.length; i++) {
			_referencedTemplateIdList.add(vReferencedTemplateIdArray[i]);
		}
	}

	/**
	 * Sets the value of field 'templateId'.
	 * 
	 * @param templateId the value of field 'templateId'.
	 */
	public void setTemplateId(java.lang.String templateId) {
		this._templateId = templateId;
	}

	/**
	 * Sets the value of field 'userId'.
	 * 
	 * @param userId the value of field 'userId'.
	 */
	public void setUserId(java.lang.String userId) {
		this._userId = userId;
	}

	public static nl.ixvodex.fews.castor.WhatIfComplexType unmarshalWhatIfComplexType(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor finds WhatIfComplexTypeDescriptor from the given class and builds the object
		// through it, which makes the cast hold.
		return (nl.ixvodex.fews.castor.WhatIfComplexType) Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.WhatIfComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @exception org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is built on each call. It checks this object against the rules in
		// WhatIfComplexTypeDescriptor; for example, id, userId and templateId must be present with
		// 1 to 64 characters.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}

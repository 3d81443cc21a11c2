package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.ContentHandler;

/**
 * Sub-locations table settings: id, sub-locations variable id, matching location attribute id,
 * template file and an ordered list of column choices. Each string stays null until its setter is
 * called.
 */
public class SubLocationsTableComplexType implements java.io.Serializable {
	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private java.lang.String _id;

	private java.lang.String _subLocationsVariableId;

	private java.lang.String _matchingLocationAttributeId;

	/**
	 * Raw list whose elements the getters cast to SubLocationsTableComplexTypeChoice; order of
	 * addition is the order getters and the enumeration return.
	 */
	private java.util.ArrayList _subLocationsTableComplexTypeChoiceList;

	private java.lang.String _templateFile;

	//----------------/
	//- Constructors -/
	//----------------/

	public SubLocationsTableComplexType() {
		super();
		// Created here, so an unset choice list reads as empty rather than null.
		_subLocationsTableComplexTypeChoiceList = new ArrayList();
	}

	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * 
	 * 
	 * @param vSubLocationsTableComplexTypeChoice
	 * @throws java.lang.IndexOutOfBoundsException if the
	 * index goes outside the array)
	 */
	public void addSubLocationsTableComplexTypeChoice(
			SubLocationsTableComplexTypeChoice vSubLocationsTableComplexTypeChoice)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end; duplicates and null are accepted as they are.
		_subLocationsTableComplexTypeChoiceList.add(vSubLocationsTableComplexTypeChoice);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vSubLocationsTableComplexTypeChoice
	 * @throws java.lang.IndexOutOfBoundsException if the
	 * index goes outside the array)
	 */
	public void addSubLocationsTableComplexTypeChoice(
			int index,
			SubLocationsTableComplexTypeChoice vSubLocationsTableComplexTypeChoice)
			throws java.lang.IndexOutOfBoundsException {
		// Inserts before the element now at index and shifts later ones; ArrayList rejects an
		// index below 0 or above the size.
		_subLocationsTableComplexTypeChoiceList.add(index, vSubLocationsTableComplexTypeChoice);
	}

	public void clearSubLocationsTableComplexTypeChoice() {
		_subLocationsTableComplexTypeChoiceList.clear();
	}

	/**
	 * 
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateSubLocationsTableComplexTypeChoice() {
		// Walks the live list; changing the list while enumerating makes the underlying iterator
		// fail fast.
		return new org.exolab.castor.util.IteratorEnumeration(
				_subLocationsTableComplexTypeChoiceList.iterator());
	}

	/**
	 * Returns the value of field 'id'.
	 * 
	 * @return String
	 * @return the value of field 'id'.
	 */
	public java.lang.String getId() {
		return this._id;
	}

	/**
	 * Returns the value of field 'matchingLocationAttributeId'.
	 * 
	 * @return String
	 * @return the value of field 'matchingLocationAttributeId'.
	 */
	public java.lang.String getMatchingLocationAttributeId() {
		return this._matchingLocationAttributeId;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the
	 * index goes outside the array)
	 * @return SubLocationsTableComplexTypeChoice
	 */
	public SubLocationsTableComplexTypeChoice getSubLocationsTableComplexTypeChoice(
			int index)
			throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index > _subLocationsTableComplexTypeChoiceList.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (SubLocationsTableComplexTypeChoice) _subLocationsTableComplexTypeChoiceList
				.get(index);
	}

	/**
	 * 
	 * 
	 * @return SubLocationsTableComplexTypeChoice
	 */
	public SubLocationsTableComplexTypeChoice[] getSubLocationsTableComplexTypeChoice() {
		int size = _subLocationsTableComplexTypeChoiceList.size();
		// The array is new on each call; the choice objects in it are shared, not copied.
		SubLocationsTableComplexTypeChoice[] mArray = new SubLocationsTableComplexTypeChoice[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (SubLocationsTableComplexTypeChoice) _subLocationsTableComplexTypeChoiceList
					.get(index);
		}
		return mArray;
	}

	/**
	 * 
	 * 
	 * @return int
	 */
	public int getSubLocationsTableComplexTypeChoiceCount() {
		return _subLocationsTableComplexTypeChoiceList.size();
	}

	/**
	 * Returns the value of field 'subLocationsVariableId'.
	 * 
	 * @return String
	 * @return the value of field 'subLocationsVariableId'.
	 */
	public java.lang.String getSubLocationsVariableId() {
		return this._subLocationsVariableId;
	}

	/**
	 * Returns the value of field 'templateFile'.
	 * 
	 * @return String
	 * @return the value of field 'templateFile'.
	 */
	public java.lang.String getTemplateFile() {
		return this._templateFile;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Only a ValidationException becomes false; other exceptions still propagate.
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
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void marshal(
			Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during
	 * marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 */
	public void marshal(
			ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * 
	 * 
	 * @param vSubLocationsTableComplexTypeChoice
	 * @return boolean
	 */
	public boolean removeSubLocationsTableComplexTypeChoice(
			SubLocationsTableComplexTypeChoice vSubLocationsTableComplexTypeChoice) {
		// Removes only the first element that equals() the argument; returns false when none
		// matches.
		boolean removed = _subLocationsTableComplexTypeChoiceList
				.remove(vSubLocationsTableComplexTypeChoice);
		return removed;
	}

	/**
	 * Sets the value of field 'id'.
	 * 
	 * @param id the value of field 'id'.
	 */
	public void setId(
			java.lang.String id) {
		this._id = id;
	}

	/**
	 * Sets the value of field 'matchingLocationAttributeId'.
	 * 
	 * @param matchingLocationAttributeId the value of field
	 * 'matchingLocationAttributeId'.
	 */
	public void setMatchingLocationAttributeId(
			java.lang.String matchingLocationAttributeId) {
		this._matchingLocationAttributeId = matchingLocationAttributeId;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vSubLocationsTableComplexTypeChoice
	 * @throws java.lang.IndexOutOfBoundsException if the
	 * index goes outside the array)
	 */
	public void setSubLocationsTableComplexTypeChoice(
			int index,
			SubLocationsTableComplexTypeChoice vSubLocationsTableComplexTypeChoice)
			throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index > _subLocationsTableComplexTypeChoiceList.size())) {
			throw new IndexOutOfBoundsException();
		}

		_subLocationsTableComplexTypeChoiceList.set(index, vSubLocationsTableComplexTypeChoice);
	}

	/**
	 * 
	 * 
	 * @param vSubLocationsTableComplexTypeChoiceArray
	 */
	public void setSubLocationsTableComplexTypeChoice(
			SubLocationsTableComplexTypeChoice[] vSubLocationsTableComplexTypeChoiceArray) {
		//-- copy array
		_subLocationsTableComplexTypeChoiceList.clear();

		// Copies entries one by one, so later changes to the array do not reach the list. A null
		// array throws NullPointerException after the list has been cleared.
		for (int i = 0; i < vSubLocationsTableComplexTypeChoiceArray.length; i++) {
			_subLocationsTableComplexTypeChoiceList.add(vSubLocationsTableComplexTypeChoiceArray[i]);
		}
	}

	/**
	 * Sets the value of field 'subLocationsVariableId'.
	 * 
	 * @param subLocationsVariableId the value of field
	 * 'subLocationsVariableId'.
	 */
	public void setSubLocationsVariableId(
			java.lang.String subLocationsVariableId) {
		this._subLocationsVariableId = subLocationsVariableId;
	}

	/**
	 * Sets the value of field 'templateFile'.
	 * 
	 * @param templateFile the value of field 'templateFile'.
	 */
	public void setTemplateFile(
			java.lang.String templateFile) {
		this._templateFile = templateFile;
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled SubLocationsTableComplexType
	 */
	public static SubLocationsTableComplexType unmarshalSubLocationsTableComplexType(
			Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast holds because this class is the one passed to Unmarshaller.
		return (SubLocationsTableComplexType) Unmarshaller.unmarshal(
				SubLocationsTableComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException {
		// A fresh Validator per call; nothing is kept between validations.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}

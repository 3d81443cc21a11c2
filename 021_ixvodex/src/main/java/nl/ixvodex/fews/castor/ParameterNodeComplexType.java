/*
 * Describes a node with an id, name and description plus an ordered list of
 * ParameterNodeComplexTypeChoice entries, and converts itself to and from XML through Castor. The
 * constructor creates the list and the object keeps it for its whole life. The add, remove, clear
 * and indexed set methods change that list in place. The array getter copies the entries into a
 * new array, so replacing slots in that array leaves the list unchanged. The array setter empties
 * the list and then appends each element of its argument in order.
 */
package nl.ixvodex.fews.castor;

public class ParameterNodeComplexType implements java.io.Serializable {

	private java.lang.String _id;
	
	private java.lang.String _name;
	
	private java.lang.String _description;
	
	/**
	 * Untyped ArrayList: every add method accepts only ParameterNodeComplexTypeChoice, and the
	 * getters cast elements back to that type.
	 */
	private java.util.ArrayList _parameterNodeComplexTypeChoiceList;
	
	public ParameterNodeComplexType() {
		super();
		// Created here so every method can use the list without a null check; it is never
		// reassigned, only cleared and refilled.
		_parameterNodeComplexTypeChoiceList = new java.util.ArrayList();
	}
	
	public void addParameterNodeComplexTypeChoice(
	final nl.ixvodex.fews.castor.ParameterNodeComplexTypeChoice vParameterNodeComplexTypeChoice)
	throws java.lang.IndexOutOfBoundsException {
		_parameterNodeComplexTypeChoiceList.add(vParameterNodeComplexTypeChoice);
	} 
	
	/**
	 * Inserts at index and shifts later entries right; ArrayList throws IndexOutOfBoundsException
	 * for an index below 0 or above the size, for example index 3 on a two-entry list.
	 */
	public void addParameterNodeComplexTypeChoice(
	final int index,
	final nl.ixvodex.fews.castor.ParameterNodeComplexTypeChoice vParameterNodeComplexTypeChoice)
	throws java.lang.IndexOutOfBoundsException {
		_parameterNodeComplexTypeChoiceList.add(index, vParameterNodeComplexTypeChoice);
	} 
	
	public void clearParameterNodeComplexTypeChoice(
	) {
		_parameterNodeComplexTypeChoiceList.clear();
	} 
	
	/**
	 * Wraps the list's own iterator rather than a copy, so it walks the current entries in order.
	 */
	public java.util.Enumeration enumerateParameterNodeComplexTypeChoice(
	) {
		return new org.exolab.castor.util.IteratorEnumeration(_parameterNodeComplexTypeChoiceList.iterator());
	} 
	
	public java.lang.String getDescription(
	) {
		return this._description;
	} 
	
	public java.lang.String getId(
	) {
		return this._id;
	} 
	
	public java.lang.String getName(
	) {
		return this._name;
	} 
	
	/**
	 * Any index outside 0 to size minus 1 ends in IndexOutOfBoundsException; with two entries,
	 * only 0 and 1 return an element.
	 */
	public nl.ixvodex.fews.castor.ParameterNodeComplexTypeChoice getParameterNodeComplexTypeChoice(
	final int index)
	throws java.lang.IndexOutOfBoundsException {
		//check bounds for index
		if (index < 0 || index > _parameterNodeComplexTypeChoiceList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		return (nl.ixvodex.fews.castor.ParameterNodeComplexTypeChoice) _parameterNodeComplexTypeChoiceList.get(index);
	} 
	
	public nl.ixvodex.fews.castor.ParameterNodeComplexTypeChoice[] getParameterNodeComplexTypeChoice(
	) {
		// Copies the element references into a new array sized to the list, so an empty list
		// yields a zero-length array, not null.
		int size = _parameterNodeComplexTypeChoiceList.size();
		nl.ixvodex.fews.castor.ParameterNodeComplexTypeChoice[] mArray = new nl.ixvodex.fews.castor.ParameterNodeComplexTypeChoice[size];
		
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.ParameterNodeComplexTypeChoice) _parameterNodeComplexTypeChoiceList.get(index);
		}
		
		return mArray;
	} 
	
	public int getParameterNodeComplexTypeChoiceCount(
	) {
		return _parameterNodeComplexTypeChoiceList.size();
	} 
	
	public boolean isValid(
	) {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} 
	
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	} 
	
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} 
	
	/**
	 * Removes the first entry equal to the argument by equals and reports whether one was found;
	 * any later duplicates stay in the list.
	 */
	public boolean removeParameterNodeComplexTypeChoice(
	final nl.ixvodex.fews.castor.ParameterNodeComplexTypeChoice vParameterNodeComplexTypeChoice) {
		boolean removed = _parameterNodeComplexTypeChoiceList.remove(vParameterNodeComplexTypeChoice);
		return removed;
	} 
	
	public void setDescription(
	final java.lang.String description) {
		this._description = description;
	} 
	
	public void setId(
	final java.lang.String id) {
		this._id = id;
	} 
	
	public void setName(
	final java.lang.String name) {
		this._name = name;
	} 
	
	/**
	 * Replaces the entry at index in place without changing the size; indexes outside 0 to size
	 * minus 1 raise IndexOutOfBoundsException.
	 */
	public void setParameterNodeComplexTypeChoice(
	final int index,
	final nl.ixvodex.fews.castor.ParameterNodeComplexTypeChoice vParameterNodeComplexTypeChoice)
	throws java.lang.IndexOutOfBoundsException {
		//check bounds for index
		if (index < 0 || index > _parameterNodeComplexTypeChoiceList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_parameterNodeComplexTypeChoiceList.set(index, vParameterNodeComplexTypeChoice);
	} 
	
	/**
	 * The list is cleared before the loop, so a null array leaves the list empty and then throws
	 * NullPointerException; an empty array simply leaves it empty.
	 */
	public void setParameterNodeComplexTypeChoice(
	final nl.ixvodex.fews.castor.ParameterNodeComplexTypeChoice[] parameterNodeComplexTypeChoiceArray) {
		//-- copy array
		_parameterNodeComplexTypeChoiceList.clear();
		
		for (int i = 0; i < parameterNodeComplexTypeChoiceArray.length; i++) {
			_parameterNodeComplexTypeChoiceList.add(parameterNodeComplexTypeChoiceArray[i]);
		}
	} 
	
	/**
	 * Parses XML from the reader into a new node through Castor and casts the result.
	 */
	public static nl.ixvodex.fews.castor.ParameterNodeComplexType unmarshalParameterNodeComplexType(
	final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.ParameterNodeComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ParameterNodeComplexType.class, reader);
	} 
	
	/**
	 * Checks this node with a fresh Castor Validator and throws ValidationException on failure.
	 */
	public void validate(
	) throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} 
	
}

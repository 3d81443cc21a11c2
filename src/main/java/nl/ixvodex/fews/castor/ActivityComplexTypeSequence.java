/*
 * Holds the loop location fields that ActivityComplexType carries as an inline group: a location
 * set id string and a boolean skip flag. The flag pairs with a has-flag. The setter sets both,
 * delete clears only the has-flag and leaves the last value, and get returns that value either
 * way. Marshalling, unmarshalling and validation each hand the whole object to Castor's static
 * Marshaller, its Unmarshaller or a new Validator.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

public class ActivityComplexTypeSequence implements Serializable {

	/**
	 * Null until set; nothing in this class requires it.
	 */
	private java.lang.String _loopLocationSetId;

	private boolean _skipNonExistingLoopLocationSet;

	/**
	 * keeps track of state for field: _skipNonExistingLoopLocationSet
	 */
	private boolean _has_skipNonExistingLoopLocationSet;

	public ActivityComplexTypeSequence() {
		super();
	} 

	/**
	 * Leaves _skipNonExistingLoopLocationSet unchanged. After a call, get still returns the old
	 * value, but has returns false.
	 */
	public void deleteSkipNonExistingLoopLocationSet() {
		this._has_skipNonExistingLoopLocationSet = false;
	} 
	
	/**
	 * Returns the value of field 'loopLocationSetId'.
	 * 
	 * @return the value of field 'LoopLocationSetId'.
	 */
	public java.lang.String getLoopLocationSetId(
	) {
		return this._loopLocationSetId;
	} 
	
	public boolean getSkipNonExistingLoopLocationSet(
	) {
		return this._skipNonExistingLoopLocationSet;
	} 
	
	public boolean hasSkipNonExistingLoopLocationSet(
	) {
		return this._has_skipNonExistingLoopLocationSet;
	} 
	
	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the
	 * schema
	 */
	public boolean isValid(
	) {
		// Only ValidationException is turned into false; any other exception from validate still
		// propagates.
		try {
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} 
	
	public void marshal(
			final java.io.Writer out)
					throws org.exolab.castor.xml.MarshalException,
					org.exolab.castor.xml.ValidationException {
		
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	} 
	
	public void marshal(
			final org.xml.sax.ContentHandler handler)
					throws java.io.IOException,
					org.exolab.castor.xml.MarshalException,
					org.exolab.castor.xml.ValidationException {
		
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} 
	
	/**
	 * Sets the value of field 'loopLocationSetId'.
	 * 
	 * @param loopLocationSetId the value of field
	 * 'loopLocationSetId'.
	 */
	public void setLoopLocationSetId(
			final java.lang.String loopLocationSetId) {
		
		this._loopLocationSetId = loopLocationSetId;
	} 
	
	public void setSkipNonExistingLoopLocationSet(
			final boolean skipNonExistingLoopLocationSet) {
		
		this._skipNonExistingLoopLocationSet = skipNonExistingLoopLocationSet;
		this._has_skipNonExistingLoopLocationSet = true;
	} 
	
	/**
	 * @return the unmarshaled object
	 */
	public static nl.ixvodex.fews.castor.ActivityComplexTypeSequence unmarshalActivityComplexTypeSequence(
			final java.io.Reader reader)
					throws org.exolab.castor.xml.MarshalException,
					org.exolab.castor.xml.ValidationException {
		
		// The cast relies on Castor building an instance of the class passed as the first
		// argument.
		return (nl.ixvodex.fews.castor.ActivityComplexTypeSequence) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.ActivityComplexTypeSequence.class, reader);
	} 
	
	public void validate(
	) throws org.exolab.castor.xml.ValidationException {
		
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} 
}

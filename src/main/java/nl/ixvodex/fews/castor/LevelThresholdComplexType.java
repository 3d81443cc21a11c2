/*
 * Holds one level threshold: string id, name and short name, a LevelThresholdComplexTypeChoice
 * object, and two optional integer ids for the up and down directions. Castor handles marshal,
 * unmarshal and validation. Each optional integer keeps a has-flag that its setter raises. Its
 * delete method lowers that flag without resetting the value.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

public class LevelThresholdComplexType implements Serializable {
	private java.lang.String _id;
	private java.lang.String _name;
	private java.lang.String _shortName;
	private LevelThresholdComplexTypeChoice _levelThresholdComplexTypeChoice;
	/**
	 * Primitive that defaults to 0, so the value cannot show whether it was set; only hasUpIntId
	 * tells whether setUpIntId was called since the last delete.
	 */
	private int _upIntId;
	private boolean _has_upIntId;
	private int _downIntId;
	private boolean _has_downIntId;

	public void deleteDownIntId() {
		// After setDownIntId(3) then deleteDownIntId(), hasDownIntId() is false while
		// getDownIntId() still returns 3.
		_has_downIntId = false;
	}

	public void deleteUpIntId() {
		_has_upIntId = false;
	}

	public int getDownIntId() {
		return _downIntId;
	}

	public java.lang.String getId() {
		return _id;
	}

	public nl.ixvodex.fews.castor.LevelThresholdComplexTypeChoice getLevelThresholdComplexTypeChoice() {
		return _levelThresholdComplexTypeChoice;
	}

	public java.lang.String getName() {
		return _name;
	}

	public java.lang.String getShortName() {
		return _shortName;
	}

	public int getUpIntId() {
		return _upIntId;
	}

	public boolean hasDownIntId() {
		return _has_downIntId;
	}

	public boolean hasUpIntId() {
		return _has_upIntId;
	}

	public boolean isValid() {
		try {
			this.validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			// Only ValidationException is turned into false; other exceptions from the validator
			// reach the caller.
			return false;
		}
		return true;
	}

	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public void setDownIntId(final int downIntId) {
		_downIntId = downIntId;
		_has_downIntId = true;
	}

	public void setId(final java.lang.String id) {
		_id = id;
	}

	public void setLevelThresholdComplexTypeChoice(final nl.ixvodex.fews.castor.LevelThresholdComplexTypeChoice levelThresholdComplexTypeChoice) {
		_levelThresholdComplexTypeChoice = levelThresholdComplexTypeChoice;
	}

	public void setName(final java.lang.String name) {
		_name = name;
	}

	public void setShortName(final java.lang.String shortName) {
		_shortName = shortName;
	}

	public void setUpIntId(final int upIntId) {
		_upIntId = upIntId;
		_has_upIntId = true;
	}

	public static nl.ixvodex.fews.castor.LevelThresholdComplexType unmarshalLevelThresholdComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor builds a fresh instance from the XML read from reader, and the cast matches the
		// class passed in; read or mapping failures come out as MarshalException or
		// ValidationException.
		return (nl.ixvodex.fews.castor.LevelThresholdComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LevelThresholdComplexType.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is made per call and checks the fields as they are at that moment.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}

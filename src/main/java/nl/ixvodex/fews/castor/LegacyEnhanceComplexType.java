package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * Has no constructor of its own, so the tag and the choice both start null. Unlike its siblings it
 * holds no list and no presence flags, so an absent part is a null field.
 */
public class LegacyEnhanceComplexType implements Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _tag
	 */
	private nl.ixvodex.fews.castor.TagComplexType _tag;

	/**
	 * Field _legacyEnhanceComplexTypeChoice
	 */
	private nl.ixvodex.fews.castor.LegacyEnhanceComplexTypeChoice _legacyEnhanceComplexTypeChoice;

	/**
	 * Method validate
	 * 
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// Castor validates the whole object, so the tag and the choice are checked together.
		// isValid wraps this call.
		validator.validate(this);
	}

	/**
	 * Returns the value of field 'legacyEnhanceComplexTypeChoice'.
	 * 
	 * @return LegacyEnhanceComplexTypeChoice
	 */
	public nl.ixvodex.fews.castor.LegacyEnhanceComplexTypeChoice getLegacyEnhanceComplexTypeChoice() {
		return this._legacyEnhanceComplexTypeChoice;
	}

	/**
	 * Returns the value of field 'tag'.
	 * 
	 * @return TagComplexType
	 */
	public nl.ixvodex.fews.castor.TagComplexType getTag() {
		return this._tag;
	}

	/**
	 * Method isValid
	 * 
	 * @return boolean
	 */
	public boolean isValid() {
		try {
			// Only ValidationException turns into false. Other exceptions still reach the caller.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'legacyEnhanceComplexTypeChoice'.
	 * 
	 * @param legacyEnhanceComplexTypeChoice
	 *            the value of field 'legacyEnhanceComplexTypeChoice'.
	 */
	public void setLegacyEnhanceComplexTypeChoice(
			nl.ixvodex.fews.castor.LegacyEnhanceComplexTypeChoice legacyEnhanceComplexTypeChoice) {
		// Stores the reference as given, and null clears it. Later changes to the passed object
		// show through this one.
		this._legacyEnhanceComplexTypeChoice = legacyEnhanceComplexTypeChoice;
	}

	/**
	 * Sets the value of field 'tag'.
	 * 
	 * @param tag
	 *            the value of field 'tag'.
	 */
	public void setTag(nl.ixvodex.fews.castor.TagComplexType tag) {
		this._tag = tag;
	}

	public static nl.ixvodex.fews.castor.LegacyEnhanceComplexType unmarshalLegacyEnhanceComplexType(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The class literal names the type Castor builds, so this cast holds.
		return (nl.ixvodex.fews.castor.LegacyEnhanceComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.LegacyEnhanceComplexType.class, reader);
	}

}

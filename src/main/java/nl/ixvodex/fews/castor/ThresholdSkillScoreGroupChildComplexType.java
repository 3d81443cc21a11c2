/*
 * Bean holding one foreignKey string. It has Castor helpers to write itself to a Writer or SAX
 * handler, to read an instance back from a Reader, and to check itself. These calls go through
 * Castor's Marshaller, Unmarshaller and Validator. They work from the Castor descriptor for this
 * class, which makes foreignKey a required attribute of 1 to 64 characters.
 */
package nl.ixvodex.fews.castor;

@SuppressWarnings("all")
public class ThresholdSkillScoreGroupChildComplexType implements java.io.Serializable {

	private String _foreignKey;

	public ThresholdSkillScoreGroupChildComplexType() {
	}

	public String getForeignKey() {
		return this._foreignKey;
	}

	/**
	 * Turns the exception from validate into false. For example, an instance whose foreignKey was
	 * never set returns false instead of throwing.
	 */
	public boolean isValid() {
		try {
			this.validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
				   org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public void setForeignKey(final String foreignKey) {
		this._foreignKey = foreignKey;
	}

	@SuppressWarnings({ "unchecked", "unused" })
	public static nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType unmarshalThresholdSkillScoreGroupChildComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The Unmarshaller builds an instance of this class from the reader's XML. The cast is
		// needed because unmarshal returns Object.
		return (nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType.class,
						reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is created on each call, so nothing is kept between checks.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}

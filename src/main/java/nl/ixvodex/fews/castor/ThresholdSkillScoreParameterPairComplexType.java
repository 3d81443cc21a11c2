/*
 * Holds the two parameter id strings parameterIdObs and parameterIdFor. Its helpers pass the
 * object to Castor's Marshaller, Unmarshaller and Validator, which apply the rules set in
 * ThresholdSkillScoreParameterPairComplexTypeDescriptor.
 */
package nl.ixvodex.fews.castor;

public class ThresholdSkillScoreParameterPairComplexType implements java.io.Serializable {

	private java.lang.String _parameterIdObs;
	private java.lang.String _parameterIdFor;

	public java.lang.String getParameterIdFor() {
		return this._parameterIdFor;
	}

	public java.lang.String getParameterIdObs() {
		return this._parameterIdObs;
	}

	/**
	 * Returns false instead of throwing when validate fails. For example, a new object whose two
	 * ids are still null gives false, since both attributes are required.
	 */
	public boolean isValid( ) {
		try {
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal( java.io.Writer out ) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal( org.xml.sax.ContentHandler handler ) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public void setParameterIdFor( java.lang.String parameterIdFor ) {
		this._parameterIdFor = parameterIdFor;
	}

	public void setParameterIdObs( java.lang.String parameterIdObs ) {
		this._parameterIdObs = parameterIdObs;
	}

	/**
	 * The Unmarshaller builds a new object of the class passed in from the reader's XML, which
	 * makes the cast to this type hold.
	 */
	public static nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType unmarshalThresholdSkillScoreParameterPairComplexType( java.io.Reader reader ) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType.class, reader);
	}

	/**
	 * A new Validator is created on each call. It throws ValidationException when an id is missing
	 * or is not 1 to 64 characters long.
	 */
	public void validate( ) throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}

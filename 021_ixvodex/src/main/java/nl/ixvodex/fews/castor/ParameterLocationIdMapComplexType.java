/*
 * Holds one mapping from an internal location and parameter, with up to five qualifiers and an
 * ensemble, to an external location and parameter with the same kinds of extras, and reads or
 * writes that mapping as XML through Castor. Both sides carry an optional ensemble member index
 * stored as an int with a paired boolean, because an int has no null. Each index setter stores the
 * number and raises its flag, while each delete method only lowers the flag. The external side has
 * one extra field the internal side lacks, _externalParameterQualifier, kept apart from the
 * numbered external qualifiers. All other values are Strings where null means unset, and validate
 * or isValid check the whole object with Castor's Validator.
 */
package nl.ixvodex.fews.castor;

public class ParameterLocationIdMapComplexType implements java.io.Serializable {

	/**
	 * Internal side of the mapping; each String starts null.
	 */
	private java.lang.String _internalLocation;
	
	private java.lang.String _internalParameter;
	
	private java.lang.String _internalQualifier;
	
	private java.lang.String _internalQualifier1;
	
	private java.lang.String _internalQualifier2;
	
	private java.lang.String _internalQualifier3;
	
	private java.lang.String _internalQualifier4;
	
	private java.lang.String _internalEnsemble;
	
	/**
	 * Meaningful only when _has_internalEnsembleMemberIndex is true; a fresh object holds 0 with
	 * the flag false.
	 */
	private int _internalEnsembleMemberIndex;
	
	private boolean _has_internalEnsembleMemberIndex;
	
	/**
	 * External side, mirroring the internal fields plus one extra parameter qualifier.
	 */
	private java.lang.String _externalLocation;
	
	private java.lang.String _externalParameter;
	
	/**
	 * Kept separate from _externalQualifier and the numbered external qualifiers; setting one does
	 * not touch the others.
	 */
	private java.lang.String _externalParameterQualifier;
	
	private java.lang.String _externalQualifier;
	
	private java.lang.String _externalQualifier1;
	
	private java.lang.String _externalQualifier2;
	
	private java.lang.String _externalQualifier3;
	
	private java.lang.String _externalQualifier4;
	
	private java.lang.String _externalEnsemble;
	
	/**
	 * Valid only while _has_externalEnsembleMemberIndex is true, in the same way as the internal
	 * index.
	 */
	private int _externalEnsembleMemberIndex;
	
	private boolean _has_externalEnsembleMemberIndex;
	
	public ParameterLocationIdMapComplexType() {
		super();
	}
	
	/**
	 * Clears only the presence flag and keeps the stored number: after
	 * setExternalEnsembleMemberIndex(5) and then this call, the getter still returns 5 but
	 * hasExternalEnsembleMemberIndex returns false.
	 */
	public void deleteExternalEnsembleMemberIndex(
	) {
		this._has_externalEnsembleMemberIndex= false;
	} 
	
	/**
	 * Behaves the same way for the internal index: the flag drops and the number stays.
	 */
	public void deleteInternalEnsembleMemberIndex(
	) {
		this._has_internalEnsembleMemberIndex= false;
	} 
	
	public java.lang.String getExternalEnsemble(
	) {
		return this._externalEnsemble;
	} 
	
	/**
	 * Returns the field regardless of the flag; pair it with hasExternalEnsembleMemberIndex.
	 */
	public int getExternalEnsembleMemberIndex(
	) {
		return this._externalEnsembleMemberIndex;
	} 
	
	public java.lang.String getExternalLocation(
	) {
		return this._externalLocation;
	} 
	
	public java.lang.String getExternalParameter(
	) {
		return this._externalParameter;
	} 
	
	public java.lang.String getExternalParameterQualifier(
	) {
		return this._externalParameterQualifier;
	} 
	
	public java.lang.String getExternalQualifier(
	) {
		return this._externalQualifier;
	} 
	
	public java.lang.String getExternalQualifier1(
	) {
		return this._externalQualifier1;
	} 
	
	public java.lang.String getExternalQualifier2(
	) {
		return this._externalQualifier2;
	} 
	
	public java.lang.String getExternalQualifier3(
	) {
		return this._externalQualifier3;
	} 
	
	public java.lang.String getExternalQualifier4(
	) {
		return this._externalQualifier4;
	} 
	
	public java.lang.String getInternalEnsemble(
	) {
		return this._internalEnsemble;
	} 
	
	/**
	 * Ignores the flag in the same way; check hasInternalEnsembleMemberIndex first.
	 */
	public int getInternalEnsembleMemberIndex(
	) {
		return this._internalEnsembleMemberIndex;
	} 
	
	public java.lang.String getInternalLocation(
	) {
		return this._internalLocation;
	} 
	
	public java.lang.String getInternalParameter(
	) {
		return this._internalParameter;
	} 
	
	public java.lang.String getInternalQualifier(
	) {
		return this._internalQualifier;
	} 
	
	public java.lang.String getInternalQualifier1(
	) {
		return this._internalQualifier1;
	} 
	
	public java.lang.String getInternalQualifier2(
	) {
		return this._internalQualifier2;
	} 
	
	public java.lang.String getInternalQualifier3(
	) {
		return this._internalQualifier3;
	} 
	
	public java.lang.String getInternalQualifier4(
	) {
		return this._internalQualifier4;
	} 
	
	public boolean hasExternalEnsembleMemberIndex(
	) {
		return this._has_externalEnsembleMemberIndex;
	} 
	
	public boolean hasInternalEnsembleMemberIndex(
	) {
		return this._has_internalEnsembleMemberIndex;
	} 
	
	/**
	 * Converts a ValidationException from validate into false; other exceptions are not caught.
	 */
	public boolean isValid(
	) {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} 
	
	/**
	 * Serialises the current fields as XML to the writer with Castor's Marshaller, which can
	 * reject an invalid state with ValidationException.
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	} 
	
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} 
	
	public void setExternalEnsemble(
	final java.lang.String externalEnsemble) {
		this._externalEnsemble = externalEnsemble;
	} 
	
	/**
	 * The value and flag change together, so a stored 0 still reads as present.
	 */
	public void setExternalEnsembleMemberIndex(
	final int externalEnsembleMemberIndex) {
		this._externalEnsembleMemberIndex = externalEnsembleMemberIndex;
		this._has_externalEnsembleMemberIndex = true;
	} 
	
	public void setExternalLocation(
	final java.lang.String externalLocation) {
		this._externalLocation = externalLocation;
	} 
	
	public void setExternalParameter(
	final java.lang.String externalParameter) {
		this._externalParameter = externalParameter;
	} 
	
	public void setExternalParameterQualifier(
	final java.lang.String externalParameterQualifier) {
		this._externalParameterQualifier = externalParameterQualifier;
	} 
	
	public void setExternalQualifier(
	final java.lang.String externalQualifier) {
		this._externalQualifier = externalQualifier;
	} 
	
	public void setExternalQualifier1(
	final java.lang.String externalQualifier1) {
		this._externalQualifier1 = externalQualifier1;
	} 
	
	public void setExternalQualifier2(
	final java.lang.String externalQualifier2) {
		this._externalQualifier2 = externalQualifier2;
	} 
	
	public void setExternalQualifier3(
	final java.lang.String externalQualifier3) {
		this._externalQualifier3 = externalQualifier3;
	} 
	
	public void setExternalQualifier4(
	final java.lang.String externalQualifier4) {
		this._externalQualifier4 = externalQualifier4;
	} 
	
	public void setInternalEnsemble(
	final java.lang.String internalEnsemble) {
		this._internalEnsemble = internalEnsemble;
	} 
	
	/**
	 * Sets the internal value and flag together in the same way, so hasInternalEnsembleMemberIndex
	 * becomes true even for 0.
	 */
	public void setInternalEnsembleMemberIndex(
	final int internalEnsembleMemberIndex) {
		this._internalEnsembleMemberIndex = internalEnsembleMemberIndex;
		this._has_internalEnsembleMemberIndex = true;
	} 
	
	public void setInternalLocation(
	final java.lang.String internalLocation) {
		this._internalLocation = internalLocation;
	} 
	
	public void setInternalParameter(
	final java.lang.String internalParameter) {
		this._internalParameter = internalParameter;
	} 
	
	public void setInternalQualifier(
	final java.lang.String internalQualifier) {
		this._internalQualifier = internalQualifier;
	} 
	
	public void setInternalQualifier1(
	final java.lang.String internalQualifier1) {
		this._internalQualifier1 = internalQualifier1;
	} 
	
	public void setInternalQualifier2(
	final java.lang.String internalQualifier2) {
		this._internalQualifier2 = internalQualifier2;
	} 
	
	public void setInternalQualifier3(
	final java.lang.String internalQualifier3) {
		this._internalQualifier3 = internalQualifier3;
	} 
	
	public void setInternalQualifier4(
	final java.lang.String internalQualifier4) {
		this._internalQualifier4 = internalQualifier4;
	} 
	
	/**
	 * Parses XML from the reader into a new instance through Castor and casts the result; bad
	 * input surfaces as MarshalException or ValidationException.
	 */
	public static nl.ixvodex.fews.castor.ParameterLocationIdMapComplexType unmarshalParameterLocationIdMapComplexType(
	final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.ParameterLocationIdMapComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ParameterLocationIdMapComplexType.class, reader);
	} 
	
	/**
	 * Builds a new Validator on each call and throws ValidationException if this object breaks the
	 * rules Castor holds for the class.
	 */
	public void validate(
	) throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} 
	
}

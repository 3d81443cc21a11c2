/*
 * Holds one mapping between an internal parameter identity and an external one as plain string
 * properties, with an optional ensemble member index on each side, and converts itself to and from
 * XML through Castor. An instance is filled either through its setters or by
 * unmarshalParameterIdMapComplexType, which builds a new object from a Reader. marshal writes the
 * current state out, and validate or isValid check it with Castor's Validator. Each of the two int
 * member indexes is paired with a boolean presence flag that its setter raises and its delete
 * method lowers, so callers should ask the has method before trusting the getter.
 */
package nl.ixvodex.fews.castor;

public class ParameterIdMapComplexType implements java.io.Serializable {

	private java.lang.String _internal;
	
	private java.lang.String _internalEnsemble;
	
	/**
	 * Meaningful only while _has_internalEnsembleMemberIndex is true; a new instance holds 0 with
	 * the flag false, so a 0 here does not by itself mean a value was given.
	 */
	private int _internalEnsembleMemberIndex;
	
	/**
	 * Presence flag for the primitive index above, since an int field has no null to mark absence.
	 */
	private boolean _has_internalEnsembleMemberIndex;
	
	private java.lang.String _internalQualifier;
	
	private java.lang.String _internalQualifier1;
	
	private java.lang.String _internalQualifier2;
	
	private java.lang.String _internalQualifier3;
	
	private java.lang.String _internalQualifier4;
	
	private java.lang.String _external;
	
	private java.lang.String _externalQualifier;
	
	private java.lang.String _externalQualifier1;
	
	private java.lang.String _externalQualifier2;
	
	private java.lang.String _externalQualifier3;
	
	private java.lang.String _externalQualifier4;
	
	private java.lang.String _externalEnsemble;
	
	/**
	 * Read together with _has_externalEnsembleMemberIndex in the same way as the internal index.
	 */
	private int _externalEnsembleMemberIndex;
	
	private boolean _has_externalEnsembleMemberIndex;
	
	public ParameterIdMapComplexType() {
		super();
	}
	
	/**
	 * Lowers the presence flag but leaves the stored number alone: after
	 * setExternalEnsembleMemberIndex(3) and then this call, hasExternalEnsembleMemberIndex returns
	 * false while getExternalEnsembleMemberIndex still returns 3.
	 */
	public void deleteExternalEnsembleMemberIndex(
	) {
		this._has_externalEnsembleMemberIndex= false;
	} 
	
	public void deleteInternalEnsembleMemberIndex(
	) {
		this._has_internalEnsembleMemberIndex= false;
	} 
	
	public java.lang.String getExternal(
	) {
		return this._external;
	} 
	
	public java.lang.String getExternalEnsemble(
	) {
		return this._externalEnsemble;
	} 
	
	/**
	 * Returns the raw field whether or not a value was set, which is 0 on a fresh instance; check
	 * hasExternalEnsembleMemberIndex first.
	 */
	public int getExternalEnsembleMemberIndex(
	) {
		return this._externalEnsembleMemberIndex;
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
	
	public java.lang.String getInternal(
	) {
		return this._internal;
	} 
	
	public java.lang.String getInternalEnsemble(
	) {
		return this._internalEnsemble;
	} 
	
	/**
	 * Like the external getter, this ignores the presence flag.
	 */
	public int getInternalEnsembleMemberIndex(
	) {
		return this._internalEnsembleMemberIndex;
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
	 * Turns a ValidationException from validate into false, so callers can test without a try
	 * block; any other exception still propagates.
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
	 * Writes this object as XML to the writer through Castor's static Marshaller; the declared
	 * ValidationException means a state that breaks the type's rules can stop the write.
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	} 
	
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} 
	
	public void setExternal(
	final java.lang.String external) {
		this._external = external;
	} 
	
	public void setExternalEnsemble(
	final java.lang.String externalEnsemble) {
		this._externalEnsemble = externalEnsemble;
	} 
	
	/**
	 * Stores the index and raises the presence flag in one step, so even a stored 0 counts as
	 * given.
	 */
	public void setExternalEnsembleMemberIndex(
	final int externalEnsembleMemberIndex) {
		this._externalEnsembleMemberIndex = externalEnsembleMemberIndex;
		this._has_externalEnsembleMemberIndex = true;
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
	
	public void setInternal(
	final java.lang.String internal) {
		this._internal = internal;
	} 
	
	public void setInternalEnsemble(
	final java.lang.String internalEnsemble) {
		this._internalEnsemble = internalEnsemble;
	} 
	
	/**
	 * Uses the same flag handling: after setInternalEnsembleMemberIndex(0),
	 * hasInternalEnsembleMemberIndex returns true.
	 */
	public void setInternalEnsembleMemberIndex(
	final int internalEnsembleMemberIndex) {
		this._internalEnsembleMemberIndex = internalEnsembleMemberIndex;
		this._has_internalEnsembleMemberIndex = true;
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
	 * Reads XML from the reader, lets Castor build an object of this class and casts the result;
	 * parse or binding problems surface as MarshalException and rule violations as
	 * ValidationException.
	 */
	public static nl.ixvodex.fews.castor.ParameterIdMapComplexType unmarshalParameterIdMapComplexType(
	final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.ParameterIdMapComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ParameterIdMapComplexType.class, reader);
	} 
	
	/**
	 * Creates a fresh Validator on each call and checks this object against the rules Castor holds
	 * for the class, throwing ValidationException when they are not met.
	 */
	public void validate(
	) throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} 
	
}

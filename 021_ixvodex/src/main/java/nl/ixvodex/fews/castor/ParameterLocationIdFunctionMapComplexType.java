/*
 * Maps an internal location set, parameter, up to five qualifiers and an ensemble to external
 * entries whose property names end in Function, and converts itself to and from XML through
 * Castor. Every external entry is held as a String, including the ensemble member index, so null
 * marks it unset. The internal ensemble member index is the only primitive int, and it needs a
 * separate presence flag kept by its setter and delete method. Instances come from the no-argument
 * constructor plus setters, or from unmarshalParameterLocationIdFunctionMapComplexType. marshal,
 * validate and isValid then act on whatever the fields hold at that moment.
 */
package nl.ixvodex.fews.castor;

public class ParameterLocationIdFunctionMapComplexType implements java.io.Serializable {

	/**
	 * Internal side of the mapping; each String field starts null and stays null until it is set.
	 */
	private java.lang.String _internalLocationSet;
	
	private java.lang.String _internalParameter;
	
	private java.lang.String _internalQualifier;
	
	private java.lang.String _internalQualifier1;
	
	private java.lang.String _internalQualifier2;
	
	private java.lang.String _internalQualifier3;
	
	private java.lang.String _internalQualifier4;
	
	private java.lang.String _internalEnsemble;
	
	/**
	 * Holds a real value only while _has_internalEnsembleMemberIndex is true; otherwise it is 0 or
	 * whatever was stored before the last delete.
	 */
	private int _internalEnsembleMemberIndex;
	
	/**
	 * Presence marker for the int above, which cannot itself be null.
	 */
	private boolean _has_internalEnsembleMemberIndex;
	
	/**
	 * External side: every field here is a String, so absence is shown by null rather than by a
	 * flag.
	 */
	private java.lang.String _externalLocationFunction;
	
	private java.lang.String _externalParameterFunction;
	
	private java.lang.String _externalQualifierFunction;
	
	private java.lang.String _externalQualifierFunction1;
	
	private java.lang.String _externalQualifierFunction2;
	
	private java.lang.String _externalQualifierFunction3;
	
	private java.lang.String _externalQualifierFunction4;
	
	private java.lang.String _externalEnsembleFunction;
	
	/**
	 * Unlike the internal index, this is text rather than an int, so it has no has or delete pair
	 * and this class does not check its content.
	 */
	private java.lang.String _externalEnsembleMemberIndexFunction;
	
	public ParameterLocationIdFunctionMapComplexType() {
		super();
	}
	
	/**
	 * Lowers the flag but keeps the number: after setInternalEnsembleMemberIndex(2) and then this
	 * call, getInternalEnsembleMemberIndex still returns 2 while hasInternalEnsembleMemberIndex
	 * returns false.
	 */
	public void deleteInternalEnsembleMemberIndex(
	) {
		this._has_internalEnsembleMemberIndex= false;
	} 
	
	public java.lang.String getExternalEnsembleFunction(
	) {
		return this._externalEnsembleFunction;
	} 
	
	/**
	 * Returns the text as stored, or null if it was never set; this class does no parsing to a
	 * number.
	 */
	public java.lang.String getExternalEnsembleMemberIndexFunction(
	) {
		return this._externalEnsembleMemberIndexFunction;
	} 
	
	public java.lang.String getExternalLocationFunction(
	) {
		return this._externalLocationFunction;
	} 
	
	public java.lang.String getExternalParameterFunction(
	) {
		return this._externalParameterFunction;
	} 
	
	public java.lang.String getExternalQualifierFunction(
	) {
		return this._externalQualifierFunction;
	} 
	
	public java.lang.String getExternalQualifierFunction1(
	) {
		return this._externalQualifierFunction1;
	} 
	
	public java.lang.String getExternalQualifierFunction2(
	) {
		return this._externalQualifierFunction2;
	} 
	
	public java.lang.String getExternalQualifierFunction3(
	) {
		return this._externalQualifierFunction3;
	} 
	
	public java.lang.String getExternalQualifierFunction4(
	) {
		return this._externalQualifierFunction4;
	} 
	
	public java.lang.String getInternalEnsemble(
	) {
		return this._internalEnsemble;
	} 
	
	/**
	 * Does not consult the presence flag; call hasInternalEnsembleMemberIndex first.
	 */
	public int getInternalEnsembleMemberIndex(
	) {
		return this._internalEnsembleMemberIndex;
	} 
	
	public java.lang.String getInternalLocationSet(
	) {
		return this._internalLocationSet;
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
	
	public boolean hasInternalEnsembleMemberIndex(
	) {
		return this._has_internalEnsembleMemberIndex;
	} 
	
	/**
	 * Wraps validate: a ValidationException becomes false, success becomes true, and any other
	 * exception passes through unchanged.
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
	 * Writes this object as XML through Castor's static Marshaller; the declared
	 * ValidationException means an invalid state can stop the write.
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	} 
	
	/**
	 * Works like the Writer form but sends the output as SAX events to the handler, and also
	 * declares IOException.
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} 
	
	public void setExternalEnsembleFunction(
	final java.lang.String externalEnsembleFunction) {
		this._externalEnsembleFunction = externalEnsembleFunction;
	} 
	
	/**
	 * Stores the string exactly as given; nothing here checks that it is non-empty or numeric.
	 */
	public void setExternalEnsembleMemberIndexFunction(
	final java.lang.String externalEnsembleMemberIndexFunction) {
		this._externalEnsembleMemberIndexFunction = externalEnsembleMemberIndexFunction;
	} 
	
	public void setExternalLocationFunction(
	final java.lang.String externalLocationFunction) {
		this._externalLocationFunction = externalLocationFunction;
	} 
	
	public void setExternalParameterFunction(
	final java.lang.String externalParameterFunction) {
		this._externalParameterFunction = externalParameterFunction;
	} 
	
	public void setExternalQualifierFunction(
	final java.lang.String externalQualifierFunction) {
		this._externalQualifierFunction = externalQualifierFunction;
	} 
	
	public void setExternalQualifierFunction1(
	final java.lang.String externalQualifierFunction1) {
		this._externalQualifierFunction1 = externalQualifierFunction1;
	} 
	
	public void setExternalQualifierFunction2(
	final java.lang.String externalQualifierFunction2) {
		this._externalQualifierFunction2 = externalQualifierFunction2;
	} 
	
	public void setExternalQualifierFunction3(
	final java.lang.String externalQualifierFunction3) {
		this._externalQualifierFunction3 = externalQualifierFunction3;
	} 
	
	public void setExternalQualifierFunction4(
	final java.lang.String externalQualifierFunction4) {
		this._externalQualifierFunction4 = externalQualifierFunction4;
	} 
	
	public void setInternalEnsemble(
	final java.lang.String internalEnsemble) {
		this._internalEnsemble = internalEnsemble;
	} 
	
	/**
	 * Writing the value and setting the flag together means even 0 counts as present after this
	 * call.
	 */
	public void setInternalEnsembleMemberIndex(
	final int internalEnsembleMemberIndex) {
		this._internalEnsembleMemberIndex = internalEnsembleMemberIndex;
		this._has_internalEnsembleMemberIndex = true;
	} 
	
	public void setInternalLocationSet(
	final java.lang.String internalLocationSet) {
		this._internalLocationSet = internalLocationSet;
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
	 * Builds a new instance from the XML text read from the reader and casts Castor's Object
	 * result to this class; malformed input gives MarshalException.
	 */
	public static nl.ixvodex.fews.castor.ParameterLocationIdFunctionMapComplexType unmarshalParameterLocationIdFunctionMapComplexType(
	final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.ParameterLocationIdFunctionMapComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ParameterLocationIdFunctionMapComplexType.class, reader);
	} 
	
	/**
	 * Creates a fresh Validator on each call, so nothing is cached between checks, and throws
	 * ValidationException when this object breaks the rules Castor holds for its class.
	 */
	public void validate(
	) throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} 
	
}

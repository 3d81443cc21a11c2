package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Castor-bound holder for a parameter and location id function mapping. The internal side has a
 * location set, a parameter, qualifiers 0 to 4, an ensemble, an ensemble member index and id, and
 * a function string for each of these except the location set. The external side holds only
 * function strings, plus a lookup attribute id and lookup text for the location function.
 */
public class ParameterLocationIdFunctionMapComplexType implements java.io.Serializable {

	/**
	 * This class has no function counterpart for the location set; only the external side has a
	 * location function.
	 */
	private String _internalLocationSet;

	private String _internalParameter;

	private String _internalQualifier;

	private String _internalQualifier1;

	private String _internalQualifier2;

	private String _internalQualifier3;

	private String _internalQualifier4;

	private String _internalEnsemble;

	/**
	 * Meaningful only while _has_internalEnsembleMemberIndex is true. It defaults to 0, which the
	 * flag separates from an explicit 0.
	 */
	private int _internalEnsembleMemberIndex;

	/**
	 * Presence flag for _internalEnsembleMemberIndex. Only the int setter sets it and only
	 * deleteInternalEnsembleMemberIndex clears it.
	 */
	private boolean _has_internalEnsembleMemberIndex;

	private String _internalEnsembleMemberId;

	/**
	 * Each internal ...Function field sits beside the plain value of the same name. This class
	 * stores both and never derives one from the other or checks that only one is set.
	 */
	private String _internalParameterFunction;

	private String _internalQualifierFunction;

	private String _internalQualifierFunction1;

	private String _internalQualifierFunction2;

	private String _internalQualifierFunction3;

	private String _internalQualifierFunction4;

	private String _internalEnsembleFunction;

	/**
	 * A string, unlike the int index, so it has no presence flag and null means unset. Setting it
	 * does not touch _has_internalEnsembleMemberIndex.
	 */
	private String _internalEnsembleMemberIndexFunction;

	private String _internalEnsembleMemberIdFunction;

	/**
	 * The external side has no plain value fields here, only function strings.
	 */
	private String _externalLocationFunction;

	/**
	 * Stored beside _externalLocationFunction. Nothing here links the three, so setting or
	 * clearing one leaves the others as they were.
	 */
	private String _externalLocationFunctionLookupAttributeId;

	private String _externalLocationFunctionLookupText;

	private String _externalParameterFunction;

	private String _externalQualifierFunction;

	private String _externalQualifierFunction1;

	private String _externalQualifierFunction2;

	private String _externalQualifierFunction3;

	private String _externalQualifierFunction4;

	/**
	 * External ensemble values exist only as function strings, so there is no external index flag
	 * or delete method.
	 */
	private String _externalEnsembleFunction;

	private String _externalEnsembleMemberIndexFunction;

	private String _externalEnsembleMemberIdFunction;

	/**
	 * No defaults are assigned. String fields start null, the index starts at 0, and its flag
	 * starts false.
	 */
	public ParameterLocationIdFunctionMapComplexType() {
		super();
	}

	/**
	 * Clears only the presence flag. The old index stays in the field and
	 * getInternalEnsembleMemberIndex still returns it.
	 */
	public void deleteInternalEnsembleMemberIndex() {
		this._has_internalEnsembleMemberIndex = false;
	}

	public String getExternalEnsembleFunction() {
		return _externalEnsembleFunction;
	}

	public String getExternalEnsembleMemberIdFunction() {
		return _externalEnsembleMemberIdFunction;
	}

	public String getExternalEnsembleMemberIndexFunction() {
		return _externalEnsembleMemberIndexFunction;
	}

	public String getExternalLocationFunction() {
		return _externalLocationFunction;
	}

	public String getExternalLocationFunctionLookupAttributeId() {
		return _externalLocationFunctionLookupAttributeId;
	}

	public String getExternalLocationFunctionLookupText() {
		return _externalLocationFunctionLookupText;
	}

	public String getExternalParameterFunction() {
		return _externalParameterFunction;
	}

	public String getExternalQualifierFunction() {
		return _externalQualifierFunction;
	}

	/**
	 * Returns the value of field 'externalQualifierFunction1'.
	 * 
	 * @return the value of field 'externalQualifierFunction1'.
	 */
	public String getExternalQualifierFunction1() {
		return _externalQualifierFunction1;
	}

	/**
	 * Returns the value of field 'externalQualifierFunction2'.
	 * 
	 * @return the value of field 'externalQualifierFunction2'.
	 */
	public String getExternalQualifierFunction2() {
		return _externalQualifierFunction2;
	}

	/**
	 * Returns the value of field 'externalQualifierFunction3'.
	 * 
	 * @return the value of field 'externalQualifierFunction3'.
	 */
	public String getExternalQualifierFunction3() {
		return _externalQualifierFunction3;
	}

	/**
	 * Returns the value of field 'externalQualifierFunction4'.
	 * 
	 * @return the value of field 'externalQualifierFunction4'.
	 */
	public String getExternalQualifierFunction4() {
		return _externalQualifierFunction4;
	}

	public String getInternalEnsemble() {
		return _internalEnsemble;
	}

	public String getInternalEnsembleFunction() {
		return _internalEnsembleFunction;
	}

	public String getInternalEnsembleMemberId() {
		return _internalEnsembleMemberId;
	}

	public String getInternalEnsembleMemberIdFunction() {
		return _internalEnsembleMemberIdFunction;
	}

	/**
	 * Returns 0 when never set. Use hasInternalEnsembleMemberIndex to tell an unset index from an
	 * explicit 0.
	 */
	public int getInternalEnsembleMemberIndex() {
		return _internalEnsembleMemberIndex;
	}

	/**
	 * Independent of getInternalEnsembleMemberIndex. Both may be set, and neither overrides the
	 * other here.
	 */
	public String getInternalEnsembleMemberIndexFunction() {
		return _internalEnsembleMemberIndexFunction;
	}

	/**
	 * Returns the value of field 'internalLocationSet'.
	 * 
	 * @return the value of field 'internalLocationSet'.
	 */
	public String getInternalLocationSet() {
		return _internalLocationSet;
	}

	/**
	 * Returns the value of field 'internalParameter'.
	 * 
	 * @return the value of field 'internalParameter'.
	 */
	public String getInternalParameter() {
		return _internalParameter;
	}

	/**
	 * Returns the value of field 'internalParameterFunction'.
	 * 
	 * @return the value of field 'internalParameterFunction'.
	 */
	public String getInternalParameterFunction() {
		return _internalParameterFunction;
	}

	/**
	 * Returns the value of field 'internalQualifier'.
	 * 
	 * @return the value of field 'internalQualifier'.
	 */
	public String getInternalQualifier() {
		return _internalQualifier;
	}

	/**
	 * Returns the value of field 'internalQualifier1'.
	 * 
	 * @return the value of field 'internalQualifier1'.
	 */
	public String getInternalQualifier1() {
		return _internalQualifier1;
	}

	/**
	 * Returns the value of field 'internalQualifier2'.
	 * 
	 * @return the value of field 'internalQualifier2'.
	 */
	public String getInternalQualifier2() {
		return _internalQualifier2;
	}

	/**
	 * Returns the value of field 'internalQualifier3'.
	 * 
	 * @return the value of field 'internalQualifier3'.
	 */
	public String getInternalQualifier3() {
		return _internalQualifier3;
	}

	/**
	 * Returns the value of field 'internalQualifier4'.
	 * 
	 * @return the value of field 'internalQualifier4'.
	 */
	public String getInternalQualifier4() {
		return _internalQualifier4;
	}

	/**
	 * Returns the value of field 'internalQualifierFunction'.
	 * 
	 * @return the value of field 'internalQualifierFunction'.
	 */
	public String getInternalQualifierFunction() {
		return _internalQualifierFunction;
	}

	/**
	 * Returns the value of field 'internalQualifierFunction1'.
	 * 
	 * @return the value of field 'internalQualifierFunction1'.
	 */
	public String getInternalQualifierFunction1() {
		return _internalQualifierFunction1;
	}

	/**
	 * Returns the value of field 'internalQualifierFunction2'.
	 * 
	 * @return the value of field 'internalQualifierFunction2'.
	 */
	public String getInternalQualifierFunction2() {
		return _internalQualifierFunction2;
	}

	/**
	 * Returns the value of field 'internalQualifierFunction3'.
	 * 
	 * @return the value of field 'internalQualifierFunction3'.
	 */
	public String getInternalQualifierFunction3() {
		return _internalQualifierFunction3;
	}

	/**
	 * Returns the value of field 'internalQualifierFunction4'.
	 * 
	 * @return the value of field 'internalQualifierFunction4'.
	 */
	public String getInternalQualifierFunction4() {
		return _internalQualifierFunction4;
	}

	public boolean hasInternalEnsembleMemberIndex() {
		return _has_internalEnsembleMemberIndex;
	}

	/**
	 * Only ValidationException is turned into false. Any other exception from the validator still
	 * propagates.
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Writes this object as XML through Castor. The throws clause allows ValidationException, so
	 * writing can fail on an instance that does not validate.
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Same as the Writer overload, but feeds SAX events to handler. IOException is declared for
	 * failures raised by the handler side.
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	public void setExternalEnsembleFunction(String externalEnsembleFunction) {
		this._externalEnsembleFunction = externalEnsembleFunction;
	}

	public void setExternalEnsembleMemberIdFunction(String externalEnsembleMemberIdFunction) {
		this._externalEnsembleMemberIdFunction = externalEnsembleMemberIdFunction;
	}

	public void setExternalEnsembleMemberIndexFunction(String externalEnsembleMemberIndexFunction) {
		this._externalEnsembleMemberIndexFunction = externalEnsembleMemberIndexFunction;
	}

	public void setExternalLocationFunction(String externalLocationFunction) {
		this._externalLocationFunction = externalLocationFunction;
	}

	public void setExternalLocationFunctionLookupAttributeId(String externalLocationFunctionLookupAttributeId) {
		this._externalLocationFunctionLookupAttributeId = externalLocationFunctionLookupAttributeId;
	}

	public void setExternalLocationFunctionLookupText(String externalLocationFunctionLookupText) {
		this._externalLocationFunctionLookupText = externalLocationFunctionLookupText;
	}

	public void setExternalParameterFunction(String externalParameterFunction) {
		this._externalParameterFunction = externalParameterFunction;
	}

	public void setExternalQualifierFunction(String externalQualifierFunction) {
		this._externalQualifierFunction = externalQualifierFunction;
	}

	/**
	 * Sets the value of field 'externalQualifierFunction1'.
	 * 
	 * @param externalQualifierFunction1
	 *            the value of field 'externalQualifierFunction1'.
	 */
	public void setExternalQualifierFunction1(String externalQualifierFunction1) {
		this._externalQualifierFunction1 = externalQualifierFunction1;
	}

	/**
	 * Sets the value of field 'externalQualifierFunction2'.
	 * 
	 * @param externalQualifierFunction2
	 *            the value of field 'externalQualifierFunction2'.
	 */
	public void setExternalQualifierFunction2(String externalQualifierFunction2) {
		this._externalQualifierFunction2 = externalQualifierFunction2;
	}

	/**
	 * Sets the value of field 'externalQualifierFunction3'.
	 * 
	 * @param externalQualifierFunction3
	 *            the value of field 'externalQualifierFunction3'.
	 */
	public void setExternalQualifierFunction3(String externalQualifierFunction3) {
		this._externalQualifierFunction3 = externalQualifierFunction3;
	}

	/**
	 * Sets the value of field 'externalQualifierFunction4'.
	 * 
	 * @param externalQualifierFunction4
	 *            the value of field 'externalQualifierFunction4'.
	 */
	public void setExternalQualifierFunction4(String externalQualifierFunction4) {
		this._externalQualifierFunction4 = externalQualifierFunction4;
	}

	public void setInternalEnsemble(String internalEnsemble) {
		this._internalEnsemble = internalEnsemble;
	}

	public void setInternalEnsembleFunction(String internalEnsembleFunction) {
		this._internalEnsembleFunction = internalEnsembleFunction;
	}

	public void setInternalEnsembleMemberId(String internalEnsembleMemberId) {
		this._internalEnsembleMemberId = internalEnsembleMemberId;
	}

	public void setInternalEnsembleMemberIdFunction(String internalEnsembleMemberIdFunction) {
		this._internalEnsembleMemberIdFunction = internalEnsembleMemberIdFunction;
	}

	/**
	 * Any value, including 0 or a negative number, marks the index as present. No range check is
	 * made here.
	 */
	public void setInternalEnsembleMemberIndex(int internalEnsembleMemberIndex) {
		this._internalEnsembleMemberIndex = internalEnsembleMemberIndex;
		this._has_internalEnsembleMemberIndex = true;
	}

	/**
	 * Stores only the function string. It neither sets nor clears the presence flag of the int
	 * index.
	 */
	public void setInternalEnsembleMemberIndexFunction(String internalEnsembleMemberIndexFunction) {
		this._internalEnsembleMemberIndexFunction = internalEnsembleMemberIndexFunction;
	}

	/**
	 * Sets the value of field 'internalLocationSet'.
	 * 
	 * @param internalLocationSet
	 *            the value of field 'internalLocationSet'.
	 */
	public void setInternalLocationSet(String internalLocationSet) {
		this._internalLocationSet = internalLocationSet;
	}

	/**
	 * Sets the value of field 'internalParameter'.
	 * 
	 * @param internalParameter
	 *            the value of field 'internalParameter'.
	 */
	public void setInternalParameter(String internalParameter) {
		this._internalParameter = internalParameter;
	}

	/**
	 * Sets the value of field 'internalParameterFunction'.
	 * 
	 * @param internalParameterFunction
	 *            the value of field 'internalParameterFunction'.
	 */
	public void setInternalParameterFunction(String internalParameterFunction) {
		this._internalParameterFunction = internalParameterFunction;
	}

	/**
	 * Sets the value of field 'internalQualifier'.
	 * 
	 * @param internalQualifier
	 *            the value of field 'internalQualifier'.
	 */
	public void setInternalQualifier(String internalQualifier) {
		this._internalQualifier = internalQualifier;
	}

	/**
	 * Sets the value of field 'internalQualifier1'.
	 * 
	 * @param internalQualifier1
	 *            the value of field 'internalQualifier1'.
	 */
	public void setInternalQualifier1(String internalQualifier1) {
		this._internalQualifier1 = internalQualifier1;
	}

	/**
	 * Sets the value of field 'internalQualifier2'.
	 * 
	 * @param internalQualifier2
	 *            the value of field 'internalQualifier2'.
	 */
	public void setInternalQualifier2(String internalQualifier2) {
		this._internalQualifier2 = internalQualifier2;
	}

	/**
	 * Sets the value of field 'internalQualifier3'.
	 * 
	 * @param internalQualifier3
	 *            the value of field 'internalQualifier3'.
	 */
	public void setInternalQualifier3(String internalQualifier3) {
		this._internalQualifier3 = internalQualifier3;
	}

	/**
	 * Sets the value of field 'internalQualifier4'.
	 * 
	 * @param internalQualifier4
	 *            the value of field 'internalQualifier4'.
	 */
	public void setInternalQualifier4(String internalQualifier4) {
		this._internalQualifier4 = internalQualifier4;
	}

	/**
	 * Sets the value of field 'internalQualifierFunction'.
	 * 
	 * @param internalQualifierFunction
	 *            the value of field 'internalQualifierFunction'.
	 */
	public void setInternalQualifierFunction(String internalQualifierFunction) {
		this._internalQualifierFunction = internalQualifierFunction;
	}

	/**
	 * Sets the value of field 'internalQualifierFunction1'.
	 * 
	 * @param internalQualifierFunction1
	 *            the value of field 'internalQualifierFunction1'.
	 */
	public void setInternalQualifierFunction1(String internalQualifierFunction1) {
		this._internalQualifierFunction1 = internalQualifierFunction1;
	}

	/**
	 * Sets the value of field 'internalQualifierFunction2'.
	 * 
	 * @param internalQualifierFunction2
	 *            the value of field 'internalQualifierFunction2'.
	 */
	public void setInternalQualifierFunction2(String internalQualifierFunction2) {
		this._internalQualifierFunction2 = internalQualifierFunction2;
	}

	/**
	 * Sets the value of field 'internalQualifierFunction3'.
	 * 
	 * @param internalQualifierFunction3
	 *            the value of field 'internalQualifierFunction3'.
	 */
	public void setInternalQualifierFunction3(String internalQualifierFunction3) {
		this._internalQualifierFunction3 = internalQualifierFunction3;
	}

	/**
	 * Sets the value of field 'internalQualifierFunction4'.
	 * 
	 * @param internalQualifierFunction4
	 *            the value of field 'internalQualifierFunction4'.
	 */
	public void setInternalQualifierFunction4(String internalQualifierFunction4) {
		this._internalQualifierFunction4 = internalQualifierFunction4;
	}

	/**
	 * Reads a new instance from reader. The cast holds because this class is passed as the target
	 * type.
	 */
	public static ParameterLocationIdFunctionMapComplexType unmarshalParameterLocationIdFunctionMapComplexType(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (ParameterLocationIdFunctionMapComplexType) Unmarshaller.unmarshal(
				ParameterLocationIdFunctionMapComplexType.class, reader);
	}

	/**
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A fresh Validator is created on each call, so nothing is kept between validations.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}

package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Castor-bound holder mapping an internal parameter to an external one. Each side has a parameter
 * id, a qualifier with four numbered variants, an ensemble, an ensemble member index and an
 * ensemble member id.
 */
public class ParameterIdMapComplexType implements java.io.Serializable {

	private String _internal;

	private String _internalEnsemble;

	/**
	 * Meaningful only while _has_internalEnsembleMemberIndex is true. A primitive int cannot be
	 * null, so the flag alone records absence, and the default 0 cannot be told apart from an
	 * explicit 0.
	 */
	private int _internalEnsembleMemberIndex;

	/**
	 * Presence flag for _internalEnsembleMemberIndex. It is set true only by the setter and false
	 * only by the delete method.
	 */
	private boolean _has_internalEnsembleMemberIndex;

	private String _internalEnsembleMemberId;

	private String _internalQualifier;

	private String _internalQualifier1;

	private String _internalQualifier2;

	private String _internalQualifier3;

	private String _internalQualifier4;

	private String _external;

	private String _externalQualifier;

	private String _externalQualifier1;

	private String _externalQualifier2;

	private String _externalQualifier3;

	private String _externalQualifier4;

	private String _externalEnsemble;

	/**
	 * Meaningful only while _has_externalEnsembleMemberIndex is true. It defaults to 0, like the
	 * internal index.
	 */
	private int _externalEnsembleMemberIndex;

	private boolean _has_externalEnsembleMemberIndex;

	private String _externalEnsembleMemberId;

	public ParameterIdMapComplexType() {
		super();
	}

	/**
	 * Clears only the presence flag. The old index stays in the field and the getter still returns
	 * it, so callers must check hasExternalEnsembleMemberIndex first.
	 */
	public void deleteExternalEnsembleMemberIndex() {
		this._has_externalEnsembleMemberIndex = false;
	}

	/**
	 * Clears only the presence flag. The old internal index stays in the field and the getter
	 * still returns it.
	 */
	public void deleteInternalEnsembleMemberIndex() {
		this._has_internalEnsembleMemberIndex = false;
	}

	public String getExternal() {
		return _external;
	}

	public String getExternalEnsemble() {
		return _externalEnsemble;
	}

	public String getExternalEnsembleMemberId() {
		return _externalEnsembleMemberId;
	}

	/**
	 * Returns 0 when never set. Use hasExternalEnsembleMemberIndex to tell an unset index from an
	 * explicit 0.
	 */
	public int getExternalEnsembleMemberIndex() {
		return _externalEnsembleMemberIndex;
	}

	/**
	 * Returns the value of field 'externalQualifier'.
	 * 
	 * @return the value of field 'externalQualifier'.
	 */
	public String getExternalQualifier() {
		return _externalQualifier;
	}

	/**
	 * Returns the value of field 'externalQualifier1'.
	 * 
	 * @return the value of field 'externalQualifier1'.
	 */
	public String getExternalQualifier1() {
		return _externalQualifier1;
	}

	/**
	 * Returns the value of field 'externalQualifier2'.
	 * 
	 * @return the value of field 'externalQualifier2'.
	 */
	public String getExternalQualifier2() {
		return _externalQualifier2;
	}

	/**
	 * Returns the value of field 'externalQualifier3'.
	 * 
	 * @return the value of field 'externalQualifier3'.
	 */
	public String getExternalQualifier3() {
		return _externalQualifier3;
	}

	/**
	 * Returns the value of field 'externalQualifier4'.
	 * 
	 * @return the value of field 'externalQualifier4'.
	 */
	public String getExternalQualifier4() {
		return _externalQualifier4;
	}

	/**
	 * Returns the value of field 'internal'.
	 * 
	 * @return the value of field 'internal'.
	 */
	public String getInternal() {
		return _internal;
	}

	public String getInternalEnsemble() {
		return _internalEnsemble;
	}

	public String getInternalEnsembleMemberId() {
		return _internalEnsembleMemberId;
	}

	/**
	 * Returns 0 when never set. Use hasInternalEnsembleMemberIndex to tell an unset index from an
	 * explicit 0.
	 */
	public int getInternalEnsembleMemberIndex() {
		return _internalEnsembleMemberIndex;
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

	public boolean hasExternalEnsembleMemberIndex() {
		return _has_externalEnsembleMemberIndex;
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

	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'external'.
	 * 
	 * @param external
	 *            the value of field 'external'.
	 */
	public void setExternal(String external) {
		this._external = external;
	}

	public void setExternalEnsemble(String externalEnsemble) {
		this._externalEnsemble = externalEnsemble;
	}

	public void setExternalEnsembleMemberId(String externalEnsembleMemberId) {
		this._externalEnsembleMemberId = externalEnsembleMemberId;
	}

	/**
	 * Any value, including 0 or a negative number, marks the index as present. No range check is
	 * made here.
	 */
	public void setExternalEnsembleMemberIndex(int externalEnsembleMemberIndex) {
		this._externalEnsembleMemberIndex = externalEnsembleMemberIndex;
		this._has_externalEnsembleMemberIndex = true;
	}

	public void setExternalQualifier(String externalQualifier) {
		this._externalQualifier = externalQualifier;
	}

	/**
	 * Sets the value of field 'externalQualifier1'.
	 * 
	 * @param externalQualifier1
	 *            the value of field 'externalQualifier1'.
	 */
	public void setExternalQualifier1(String externalQualifier1) {
		this._externalQualifier1 = externalQualifier1;
	}

	/**
	 * Sets the value of field 'externalQualifier2'.
	 * 
	 * @param externalQualifier2
	 *            the value of field 'externalQualifier2'.
	 */
	public void setExternalQualifier2(String externalQualifier2) {
		this._externalQualifier2 = externalQualifier2;
	}

	/**
	 * Sets the value of field 'externalQualifier3'.
	 * 
	 * @param externalQualifier3
	 *            the value of field 'externalQualifier3'.
	 */
	public void setExternalQualifier3(String externalQualifier3) {
		this._externalQualifier3 = externalQualifier3;
	}

	/**
	 * Sets the value of field 'externalQualifier4'.
	 * 
	 * @param externalQualifier4
	 *            the value of field 'externalQualifier4'.
	 */
	public void setExternalQualifier4(String externalQualifier4) {
		this._externalQualifier4 = externalQualifier4;
	}

	/**
	 * Sets the value of field 'internal'.
	 * 
	 * @param internal
	 *            the value of field 'internal'.
	 */
	public void setInternal(String internal) {
		this._internal = internal;
	}

	public void setInternalEnsemble(String internalEnsemble) {
		this._internalEnsemble = internalEnsemble;
	}

	public void setInternalEnsembleMemberId(String internalEnsembleMemberId) {
		this._internalEnsembleMemberId = internalEnsembleMemberId;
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
	 * Reads a new instance from reader. The cast holds because this class is passed as the target
	 * type.
	 */
	public static ParameterIdMapComplexType unmarshalParameterIdMapComplexType(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (ParameterIdMapComplexType) Unmarshaller.unmarshal(ParameterIdMapComplexType.class,
				reader);
	}

	/**
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}

package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ParLocIdMapElementComplexType.
 */
public class ParLocIdMapElementComplexType implements java.io.Serializable {
	
	
	
	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Internal parameter id
	 */
	private String _internalParameter;

	/**
	 * Internal location id
	 */
	private String _internalLocation;

	/**
	 * Internal ensemble to be used
	 */
	private String _internalEnsemble;

	/**
	 * Internal ensemble member index to be used
	 */
	private int _internalEnsembleMemberIndex;

	/**
	 * keeps track of state for field: _internalEnsembleMemberIndex
	 */
	private boolean _has_internalEnsembleMemberIndex;

	/**
	 * External parameter id
	 */
	private String _externalParameter;

	/**
	 * External location id
	 */
	private String _externalLocation;

	/**
	 * External parameter qualifiers
	 */
	private String _externalParameterQualifier;


	// ----------------/
	// - Constructors -
	// ----------------/

	public ParLocIdMapElementComplexType() {
		// Every String field starts as null, and _internalEnsembleMemberIndex starts as 0 with its
		// has-flag false. A 0 from the getter alone cannot tell an explicit index 0 from an unset
		// one.
		super();
	}


	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Marks field 'internalEnsembleMemberIndex' as not set; the
	 * value itself is kept.
	 */
	public void deleteInternalEnsembleMemberIndex() {
		// A later getInternalEnsembleMemberIndex() still returns the old index. Callers must test
		// hasInternalEnsembleMemberIndex() before using the value.
		this._has_internalEnsembleMemberIndex = false;
	}


	/**
	 * Returns the value of field 'externalLocation'. The field
	 * 'externalLocation' has the following description: External
	 * location id
	 * 
	 * @return the value of field 'ExternalLocation'.
	 */
	public String getExternalLocation() {
		return this._externalLocation;
	}

	/**
	 * Returns the value of field 'externalParameter'. The field
	 * 'externalParameter' has the following description: External
	 * parameter id
	 * 
	 * @return the value of field 'ExternalParameter'.
	 */
	public String getExternalParameter() {
		return this._externalParameter;
	}

	/**
	 * Returns the value of field
	 * 'externalParameterQualifier'. The field
	 * 'externalParameterQualifier' has the following description:
	 * External parameter qualifiers
	 * 
	 * @return the value of field 'ExternalParameterQualifier'.
	 */
	public String getExternalParameterQualifier() {
		return this._externalParameterQualifier;
	}

	/**
	 * Returns the value of field 'internalEnsemble'. The field
	 * 'internalEnsemble' has the following description: Internal
	 * ensemble to be used
	 * 
	 * @return the value of field 'InternalEnsemble'.
	 */
	public String getInternalEnsemble() {
		return this._internalEnsemble;
	}

	/**
	 * Returns the value of field 'internalEnsembleMemberIndex'. The
	 * field 'internalEnsembleMemberIndex' has the following
	 * description: Internal ensemble member index to be used
	 * 
	 * @return the value of field 'InternalEnsembleMemberIndex'.
	 */
	public int getInternalEnsembleMemberIndex() {
		// Returns 0 when never set, and the previous value after
		// deleteInternalEnsembleMemberIndex(). Only hasInternalEnsembleMemberIndex() says whether
		// the value applies.
		return this._internalEnsembleMemberIndex;
	}

	/**
	 * Returns the value of field 'internalLocation'. The field
	 * 'internalLocation' has the following description: Internal
	 * location id
	 * 
	 * @return the value of field 'InternalLocation'.
	 */
	public String getInternalLocation() {
		return this._internalLocation;
	}

	/**
	 * Returns the value of field 'internalParameter'. The field
	 * 'internalParameter' has the following description: Internal
	 * parameter id
	 * 
	 * @return the value of field 'InternalParameter'.
	 */
	public String getInternalParameter() {
		return this._internalParameter;
	}

	/**
	 * Method hasInternalEnsembleMemberIndex.
	 * 
	 * @return true if InternalEnsembleMemberIndex has been set
	 */
	public boolean hasInternalEnsembleMemberIndex() {
		// The flag, not the int value, marks the field as present. For example,
		// setInternalEnsembleMemberIndex(2) followed by the delete leaves the getter at 2 but this
		// method false.
		return this._has_internalEnsembleMemberIndex;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the
	 * schema
	 */
	public boolean isValid() {
		try {
			// A ValidationException becomes false and its reason is dropped.
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Marshalling also validates, as the throws clause states, so an invalid mapping fails
		// here.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during
	 * marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'externalLocation'. The field
	 * 'externalLocation' has the following description: External
	 * location id
	 * 
	 * @param externalLocation the value of field 'externalLocation'.
	 */
	public void setExternalLocation(final String externalLocation) {
		this._externalLocation = externalLocation;
	}

	/**
	 * Sets the value of field 'externalParameter'. The field
	 * 'externalParameter' has the following description: External
	 * parameter id
	 * 
	 * @param externalParameter the value of field
	 * 'externalParameter'.
	 */
	public void setExternalParameter(final String externalParameter) {
		this._externalParameter = externalParameter;
	}

	/**
	 * Sets the value of field 'externalParameterQualifier'. The
	 * field 'externalParameterQualifier' has the following
	 * description: External parameter qualifiers
	 * 
	 * @param externalParameterQualifier the value of field
	 * 'externalParameterQualifier'.
	 */
	public void setExternalParameterQualifier(
			final String externalParameterQualifier) {
		this._externalParameterQualifier = externalParameterQualifier;
	}

	/**
	 * Sets the value of field 'internalEnsemble'. The field
	 * 'internalEnsemble' has the following description: Internal
	 * ensemble to be used
	 * 
	 * @param internalEnsemble the value of field 'internalEnsemble'.
	 */
	public void setInternalEnsemble(final String internalEnsemble) {
		// String fields have no has-flag; null stands for not set.
		this._internalEnsemble = internalEnsemble;
	}

	/**
	 * Sets the value of field 'internalEnsembleMemberIndex'. The
	 * field 'internalEnsembleMemberIndex' has the following
	 * description: Internal ensemble member index to be used
	 * 
	 * @param internalEnsembleMemberIndex the value of field
	 * 'internalEnsembleMemberIndex'.
	 */
	public void setInternalEnsembleMemberIndex(
			final int internalEnsembleMemberIndex) {
		this._internalEnsembleMemberIndex = internalEnsembleMemberIndex;
		// Value and flag must change together. Without the flag, hasInternalEnsembleMemberIndex()
		// would keep reporting the index as absent.
		this._has_internalEnsembleMemberIndex = true;
	}

	/**
	 * Sets the value of field 'internalLocation'. The field
	 * 'internalLocation' has the following description: Internal
	 * location id
	 * 
	 * @param internalLocation the value of field 'internalLocation'.
	 */
	public void setInternalLocation(final String internalLocation) {
		this._internalLocation = internalLocation;
	}

	/**
	 * Sets the value of field 'internalParameter'. The field
	 * 'internalParameter' has the following description: Internal
	 * parameter id
	 * 
	 * @param internalParameter the value of field
	 * 'internalParameter'.
	 */
	public void setInternalParameter(final String internalParameter) {
		this._internalParameter = internalParameter;
	}

	/**
	 * Method unmarshalParLocIdMapElementComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.ParLocIdMapElementComplexType
	 */
	public static nl.ixvodex.fews.castor.ParLocIdMapElementComplexType unmarshalParLocIdMapElementComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The class argument tells Castor which type to build, which is what makes this cast hold.
		return (nl.ixvodex.fews.castor.ParLocIdMapElementComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ParLocIdMapElementComplexType.class,
				reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final Validator validator = new Validator();
		validator.validate(this);
	}

}

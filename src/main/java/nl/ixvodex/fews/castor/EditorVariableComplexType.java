package nl.ixvodex.fews.castor;

/**
 * Class EditorVariableComplexType.
 */
public class EditorVariableComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Field _calculatorTip
	 */
	private java.lang.String _calculatorTip;

	/**
	 * Field _graphCaption
	 */
	private java.lang.String _graphCaption;

	/**
	 * Field _variable
	 */
	private nl.ixvodex.fews.castor.VariableComplexType _variable;

	/**
	 * Field _mapDisplayReference
	 */
	private nl.ixvodex.fews.castor.RefToMapDisplayComplexType _mapDisplayReference;

	/**
	 * Field _yearsParameterId
	 */
	private java.lang.String _yearsParameterId;

	/**
	 * Field _factorParameterId
	 */
	private java.lang.String _factorParameterId;

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Returns the value of field 'calculatorTip'.
	 * 
	 * @return String
	 * @return the value of field 'calculatorTip'.
	 */
	public java.lang.String getCalculatorTip() {
		// All six fields are plain references that start as null. Each getter returns null until
		// the matching setter is called.
		return this._calculatorTip;
	}

	/**
	 * Returns the value of field 'factorParameterId'.
	 * 
	 * @return String
	 * @return the value of field 'factorParameterId'.
	 */
	public java.lang.String getFactorParameterId() {
		return this._factorParameterId;
	}

	/**
	 * Returns the value of field 'graphCaption'.
	 * 
	 * @return String
	 * @return the value of field 'graphCaption'.
	 */
	public java.lang.String getGraphCaption() {
		return this._graphCaption;
	}

	/**
	 * Returns the value of field 'mapDisplayReference'.
	 * 
	 * @return RefToMapDisplayComplexType
	 * @return the value of field 'mapDisplayReference'.
	 */
	public nl.ixvodex.fews.castor.RefToMapDisplayComplexType getMapDisplayReference() {
		return this._mapDisplayReference;
	}

	/**
	 * Returns the value of field 'variable'.
	 * 
	 * @return VariableComplexType
	 * @return the value of field 'variable'.
	 */
	public nl.ixvodex.fews.castor.VariableComplexType getVariable() {
		return this._variable;
	}

	/**
	 * Returns the value of field 'yearsParameterId'.
	 * 
	 * @return String
	 * @return the value of field 'yearsParameterId'.
	 */
	public java.lang.String getYearsParameterId() {
		return this._yearsParameterId;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only ValidationException becomes false. Any other exception thrown by validate still
		// propagates to the caller.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any
	 *             SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Writes this object as XML to out. An object that breaks the schema is reported through
		// the declared ValidationException.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any
	 *             SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Same as the Writer form, but the XML is delivered as SAX events to handler.
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'calculatorTip'.
	 * 
	 * @param calculatorTip
	 *            the value of field 'calculatorTip'.
	 */
	public void setCalculatorTip(final java.lang.String calculatorTip) {
		// The setters do no checks. Any string, including null or empty, is stored unchanged.
		this._calculatorTip = calculatorTip;
	}

	/**
	 * Sets the value of field 'factorParameterId'.
	 * 
	 * @param factorParameterId
	 *            the value of field 'factorParameterId'.
	 */
	public void setFactorParameterId(final java.lang.String factorParameterId) {
		this._factorParameterId = factorParameterId;
	}

	/**
	 * Sets the value of field 'graphCaption'.
	 * 
	 * @param graphCaption
	 *            the value of field 'graphCaption'.
	 */
	public void setGraphCaption(final java.lang.String graphCaption) {
		this._graphCaption = graphCaption;
	}

	/**
	 * Sets the value of field 'mapDisplayReference'.
	 * 
	 * @param mapDisplayReference
	 *            the value of field 'mapDisplayReference'.
	 */
	public void setMapDisplayReference(
			final nl.ixvodex.fews.castor.RefToMapDisplayComplexType mapDisplayReference) {
		this._mapDisplayReference = mapDisplayReference;
	}

	/**
	 * Sets the value of field 'variable'.
	 * 
	 * @param variable
	 *            the value of field 'variable'.
	 */
	public void setVariable(
			final nl.ixvodex.fews.castor.VariableComplexType variable) {
		// Stores the reference as given. Null is accepted and clears the variable.
		this._variable = variable;
	}

	/**
	 * Sets the value of field 'yearsParameterId'.
	 * 
	 * @param yearsParameterId
	 *            the value of field 'yearsParameterId'.
	 */
	public void setYearsParameterId(final java.lang.String yearsParameterId) {
		this._yearsParameterId = yearsParameterId;
	}

	/**
	 * Method unmarshalEditorVariableComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any
	 *             SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.EditorVariableComplexType
	 */
	public static nl.ixvodex.fews.castor.EditorVariableComplexType unmarshalEditorVariableComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast is needed because Unmarshaller.unmarshal returns Object. The class argument
		// decides which type is built from the reader.
		return (nl.ixvodex.fews.castor.EditorVariableComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.EditorVariableComplexType.class,
						reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is made on each call, so no validator state is shared between calls.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}

package nl.ixvodex.fews.castor;

/**
 * Binding for a function with two level inputs (head and tail), one discharge output, a weir type
 * and a choice object holding the coefficients. Nothing in this class rejects null for any field.
 * Any check for required parts happens in validate().
 */
public class StructureCrumpWeirBackwaterComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {

	private nl.ixvodex.fews.castor.InputVariableComplexType _headLevel;
    private nl.ixvodex.fews.castor.InputVariableComplexType _tailLevel;
    private nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexTypeChoice _structureCrumpWeirBackwaterComplexTypeChoice;
    private nl.ixvodex.fews.castor.types.StructureWeirTypeEnumStringType _type;
    private nl.ixvodex.fews.castor.OutputVariableComplexType _discharge;

    /**
     * The constructor stores the same string again through setClassName, so a new instance ends up
     * holding the constructor's value. Keep both strings equal when the implementation class is
     * renamed.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure.StructureCrumpWeirBackwaterFunction";

	public StructureCrumpWeirBackwaterComplexType() {
        super();
        // setClassName is overridden below, so this call writes the _className field of this
        // class.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure.StructureCrumpWeirBackwaterFunction");
    }  //-- nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexType()

    /**
     * Reads only this class's own field, so it reports the initial string or whatever setClassName
     * last stored.
     */
    @Override public String getClassName() {
        return _className;
    }

    /**
     * Returns the value of field 'discharge'.
     *
     * @return the value of field 'Discharge'.
     */
    public nl.ixvodex.fews.castor.OutputVariableComplexType getDischarge()	{
        return this._discharge;
    }  //-- nl.ixvodex.fews.castor.OutputVariableComplexType getDischarge()

    /**
     * Returns the value of field 'headLevel'.
     *
     * @return the value of field 'HeadLevel'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getHeadLevel() {
        return this._headLevel;
    }  //-- nl.ixvodex.fews.castor.InputVariableComplexType getHeadLevel()

    /**
     * Returns the value of field 'structureCrumpWeirBackwaterComplexTypeChoice'.
     *
     * @return the value of field 'StructureCrumpWeirBackwaterComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexTypeChoice getStructureCrumpWeirBackwaterComplexTypeChoice()
    {
        return this._structureCrumpWeirBackwaterComplexTypeChoice;
    }  //-- nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexTypeChoice
       //-- getStructureCrumpWeirBackwaterComplexTypeChoice()

    /**
     * Returns the value of field 'tailLevel'.
     *
     * @return the value of field 'TailLevel'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getTailLevel()
    {
        return this._tailLevel;
    }  //-- nl.ixvodex.fews.castor.InputVariableComplexType getTailLevel()

    /**
     * Returns the value of field 'type'.
     *
     * @return the value of field 'Type'.
     */
    public nl.ixvodex.fews.castor.types.StructureWeirTypeEnumStringType getType()
    {
        return this._type;
    }  //-- nl.ixvodex.fews.castor.types.StructureWeirTypeEnumStringType
       //-- getType()

    @Override public boolean isValid()
    {
        // Only ValidationException becomes false, and its reason is dropped. Call validate()
        // directly to see why an instance fails. Any other runtime exception still propagates.
        try {
            this.validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }  //-- boolean isValid()

    /**
     * 
     * 
     * @param out
     * 
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    @Override public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // One call marshals this object together with everything it references, the choice object
        // included.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }  //-- void marshal(java.io.Writer)

    /**
     * 
     * 
     * @param handler
     * 
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    @Override public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }  //-- void marshal(org.xml.sax.ContentHandler)

    /**
     * Mutator for 'className'.
     *
     * @param className The value to be assigned to 'ClassName'.
     * @see #getClassName
     */
    @Override public void setClassName(final String className) {
    	this._className = className;
    }

    public void setDischarge(final nl.ixvodex.fews.castor.OutputVariableComplexType discharge) {
        this._discharge = discharge;
    }

    public void setHeadLevel(final nl.ixvodex.fews.castor.InputVariableComplexType headLevel) {
        this._headLevel = headLevel;
    }

    public void setStructureCrumpWeirBackwaterComplexTypeChoice(final nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexTypeChoice structureCrumpWeirBackwaterComplexTypeChoice) {
        this._structureCrumpWeirBackwaterComplexTypeChoice = structureCrumpWeirBackwaterComplexTypeChoice;
    }

    public void setTailLevel(final nl.ixvodex.fews.castor.InputVariableComplexType tailLevel) {
        this._tailLevel = tailLevel;
    }

	/**
	 * Null is accepted and simply clears the type.
	 */
	public void setType(final nl.ixvodex.fews.castor.types.StructureWeirTypeEnumStringType type) {
		this._type = type;
	}

    /**
     * Method unmarshalStructureCrumpWeirBackwaterComplexType.
     * 
     * @param reader
     * @return the unmarshaled StructureCrumpWeirBackwaterComplexType
     */
    public static nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexType unmarshalStructureCrumpWeirBackwaterComplexType(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
                   org.exolab.castor.xml.ValidationException {
        // The cast assumes the root element read from the reader maps to this class. This method
        // does not close the reader, so the caller must.
        return (nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
        		nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexType.class,
        		reader);
    }  //-- StructureCrumpWeirBackwaterComplexType unmarshalStructureCrumpWeirBackwaterComplexType(java.io.Reader)

    @Override public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator is made on every call, so instances share no validation state.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }  //-- void validate()
}

package nl.ixvodex.fews.castor;

/**
 * Binding for a function with a single head-level input, one discharge output, a weir type and a
 * coefficient choice. Unlike the backwater variant, it has no tail level. Nothing here rejects
 * null for any field.
 */
public class StructureCrumpWeirComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {

	private nl.ixvodex.fews.castor.InputVariableComplexType _headLevel;
    private nl.ixvodex.fews.castor.StructureCrumpWeirComplexTypeChoice _structureCrumpWeirComplexTypeChoice;
    private nl.ixvodex.fews.castor.types.StructureWeirTypeEnumStringType _type;
    private nl.ixvodex.fews.castor.OutputVariableComplexType _discharge;

    /**
     * The constructor stores this same string again through setClassName, so a new instance holds
     * the constructor's value. Keep both strings equal if the implementation class is renamed.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure.StructureCrumpWeirFunction";

	public StructureCrumpWeirComplexType() {
        super();
        // setClassName is overridden below, so this writes the field declared in this class.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure.StructureCrumpWeirFunction");
    }  //-- nl.ixvodex.fews.castor.StructureCrumpWeirComplexType()

    /**
     * Reports only this class's own field.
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
     * Returns the value of field 'structureCrumpWeirComplexTypeChoice'.
     *
     * @return the value of field 'StructureCrumpWeirComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.StructureCrumpWeirComplexTypeChoice getStructureCrumpWeirComplexTypeChoice()
    {
        return this._structureCrumpWeirComplexTypeChoice;
    }  //-- nl.ixvodex.fews.castor.StructureCrumpWeirComplexTypeChoice
       //-- getStructureCrumpWeirComplexTypeChoice()

    /**
     * Returns the value of field 'type'.
     *
     * @return the value of field 'Type'.
     */
    public nl.ixvodex.fews.castor.types.StructureWeirTypeEnumStringType getType()
    {
        return this._type;
    }  //-- getType()

    /**
     * Only ValidationException becomes false, and its reason is dropped. Other runtime exceptions
     * still propagate.
     */
    @Override public boolean isValid()
    {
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
        // Marshals this object and everything it references in one call.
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

    public void setStructureCrumpWeirComplexTypeChoice(final nl.ixvodex.fews.castor.StructureCrumpWeirComplexTypeChoice structureCrumpWeirComplexTypeChoice)    {
        this._structureCrumpWeirComplexTypeChoice = structureCrumpWeirComplexTypeChoice;
    }

    /**
     * Null is accepted and simply clears the type.
     */
    public void setType(final nl.ixvodex.fews.castor.types.StructureWeirTypeEnumStringType type) {
        this._type = type;
    }

    /**
     * Method unmarshalStructureCrumpWeirComplexType.
     * 
     * @param reader
     * @return the unmarshaled StructureCrumpWeirComplexType
     */
    public static nl.ixvodex.fews.castor.StructureCrumpWeirComplexType unmarshalStructureCrumpWeirComplexType(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
                   org.exolab.castor.xml.ValidationException {
        // The cast assumes the root element read from the reader maps to this class. This method
        // does not close the reader.
        return (nl.ixvodex.fews.castor.StructureCrumpWeirComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
        		nl.ixvodex.fews.castor.StructureCrumpWeirComplexType.class,
        		reader);
    }  //-- StructureCrumpWeirComplexType unmarshalStructureCrumpWeirComplexType(java.io.Reader)

    @Override public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made per call, so instances share no validation state.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }  //-- void validate()
}

package nl.ixvodex.fews.castor;

/**
 * Same shape as the backwater variant but with only a head level and no tail level, and it maps to
 * a different function class.
 */
public class StructureCrumpWeirComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _headLevel;

    /**
     * Holds the coefficient reference group and the coefficient set list. It stays null until it
     * is set or unmarshalled.
     */
    private nl.ixvodex.fews.castor.StructureCrumpWeirComplexTypeChoice _structureCrumpWeirComplexTypeChoice;

    private nl.ixvodex.fews.castor.types.StructureWeirTypeEnumStringType _type;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _discharge;

    /**
     * Fully qualified name of the function implementation. Field initializers run after super()
     * returns, so a value written through the overridden setter during the super constructor is
     * replaced here.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure.StructureCrumpWeirFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public StructureCrumpWeirComplexType() {
        super();
        // Writes the same name as the initializer. Because setClassName is overridden, this
        // assigns this class's own field.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure.StructureCrumpWeirFunction");
    }

      //-----------/
     //- Methods -/
    //-----------/

    @Override
    public String getClassName() {
        // Returns this class's field, so the superclass never supplies the name here.
        return _className;
    }

    /**
     * This has to be an output variable of type discharge
     * 
     */
    public nl.ixvodex.fews.castor.OutputVariableComplexType getDischarge(
    ) {
        return this._discharge;
    }

    /**
     * This has to be an input variable of type head
     * 
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getHeadLevel(
    ) {
        return this._headLevel;
    }

    /**
     * Returns the value of field 'structureCrumpWeirComplexTypeChoice'.
     *
     * @return the value of field 'StructureCrumpWeirComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.StructureCrumpWeirComplexTypeChoice getStructureCrumpWeirComplexTypeChoice(
    ) {
        return this._structureCrumpWeirComplexTypeChoice;
    }

    /**
     * Returns the value of field 'type'.
     *
     * @return the value of field 'Type'.
     */
    public nl.ixvodex.fews.castor.types.StructureWeirTypeEnumStringType getType(
    ) {
        return this._type;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    @Override
    public boolean isValid(
    ) {
        // Only a ValidationException becomes false. Other runtime exceptions still reach the
        // caller.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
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
    @Override
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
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
    @Override
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * The value is kept only in this class's field. A null is stored as given, and getClassName
     * then returns null.
     */
    @Override
    public void setClassName(
            final String className) {
        this._className = className;
    }

    /**
     * This has to be an output variable of type discharge
     * 
     *
     * @param discharge
     */
    public void setDischarge(
            final nl.ixvodex.fews.castor.OutputVariableComplexType discharge) {
        this._discharge = discharge;
    }

    /**
     * This has to be an input variable of type head
     * 
     *
     * @param headLevel
     */
    public void setHeadLevel(
            final nl.ixvodex.fews.castor.InputVariableComplexType headLevel) {
        this._headLevel = headLevel;
    }

    /**
     * Sets the value of field 'structureCrumpWeirComplexTypeChoice'.
     *
     * @param structureCrumpWeirComplexTypeChoice the value of field
     * 'structureCrumpWeirComplexTypeChoice'.
     */
    public void setStructureCrumpWeirComplexTypeChoice(
            final nl.ixvodex.fews.castor.StructureCrumpWeirComplexTypeChoice structureCrumpWeirComplexTypeChoice) {
        this._structureCrumpWeirComplexTypeChoice = structureCrumpWeirComplexTypeChoice;
    }

    /**
     * Sets the value of field 'type'.
     *
     * @param type the value of field 'type'.
     */
    public void setType(
            final nl.ixvodex.fews.castor.types.StructureWeirTypeEnumStringType type) {
        this._type = type;
    }

    /**
     * Method unmarshalStructureCrumpWeirComplexType
     *
     * @param reader
     */
    public static nl.ixvodex.fews.castor.StructureCrumpWeirComplexType unmarshalStructureCrumpWeirComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because this class is given to the unmarshaller as the target type.
        return (nl.ixvodex.fews.castor.StructureCrumpWeirComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StructureCrumpWeirComplexType.class, reader);
    }

    /**
     * Method validate
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new validator per call, so no validation state stays on the object.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

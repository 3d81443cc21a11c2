package nl.ixvodex.fews.castor;

/**
 * A crump weir with a backwater correction in which the discharge is a function of the difference in water level on the upstream and downstream sides of the weir. 
 * 
 */
public class StructureCrumpWeirBackwaterComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _headLevel;

    /**
     * The tail level is what sets this type apart from the plain crump weir type, which has only a
     * head level. The discharge depends on the difference between head and tail level.
     */
    private nl.ixvodex.fews.castor.InputVariableComplexType _tailLevel;

    /**
     * Holds the coefficient reference group and the coefficient set list. It stays null until it
     * is set or unmarshalled.
     */
    private nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexTypeChoice _structureCrumpWeirBackwaterComplexTypeChoice;

    private nl.ixvodex.fews.castor.types.StructureWeirTypeEnumStringType _type;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _discharge;

    /**
     * This is the fully qualified name of the function implementation this configuration maps to.
     * Field initializers run after super() returns, so any value written through the overridden
     * setter during the super constructor is replaced here.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure.StructureCrumpWeirBackwaterFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public StructureCrumpWeirBackwaterComplexType() {
        super();
        // Writes the same name as the initializer. Because setClassName is overridden below, this
        // assigns this class's own field and not a superclass one.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure.StructureCrumpWeirBackwaterFunction");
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
     * Returns the value of field 'structureCrumpWeirBackwaterComplexTypeChoice'.
     *
     * @return the value of field 'StructureCrumpWeirBackwaterComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexTypeChoice getStructureCrumpWeirBackwaterComplexTypeChoice(
    ) {
        return this._structureCrumpWeirBackwaterComplexTypeChoice;
    }

    /**
     * This has to be an input variable of type head
     * 
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getTailLevel(
    ) {
        return this._tailLevel;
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
        // Only a ValidationException becomes false. Any other runtime exception thrown during
        // validation still reaches the caller.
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
     * The value is stored only in this class's _className. A null is stored as given, and
     * getClassName then returns null.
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
     * Sets the value of field 'structureCrumpWeirBackwaterComplexTypeChoice'.
     *
     * @param structureCrumpWeirBackwaterComplexTypeChoice the value
     * of field 'structureCrumpWeirBackwaterComplexTypeChoice'.
     */
    public void setStructureCrumpWeirBackwaterComplexTypeChoice(
            final nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexTypeChoice structureCrumpWeirBackwaterComplexTypeChoice) {
        this._structureCrumpWeirBackwaterComplexTypeChoice = structureCrumpWeirBackwaterComplexTypeChoice;
    }

    /**
     * This has to be an input variable of type head
     * 
     *
     * @param tailLevel
     */
    public void setTailLevel(
            final nl.ixvodex.fews.castor.InputVariableComplexType tailLevel) {
        this._tailLevel = tailLevel;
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
     * Method unmarshalStructureCrumpWeirBackwaterComplexType
     *
     * @param reader
     */
    public static nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexType unmarshalStructureCrumpWeirBackwaterComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because this exact class is handed to the unmarshaller as the target
        // type.
        return (nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexType.class, reader);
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
        // A new validator is built on every call, so no validation state is kept on the object
        // between calls.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

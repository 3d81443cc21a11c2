package nl.ixvodex.fews.castor;

/**
 * A flat-V weir with backwater, whose discharge depends on both the head level and the tail level.
 * 
 */
public class StructureFlatVWeirBackwaterComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _headLevel;

    /**
     * The tail level is the second input. Together with the head level, it is what the discharge
     * depends on.
     */
    private nl.ixvodex.fews.castor.InputVariableComplexType _tailLevel;

    /**
     * Holds the flat-V coefficient choice. It stays null until it is set or unmarshalled.
     */
    private nl.ixvodex.fews.castor.StructureFlatVWeirBackwaterComplexTypeChoice _structureFlatVWeirBackwaterComplexTypeChoice;

    private nl.ixvodex.fews.castor.types.StructureWeirTypeEnumStringType _type;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _discharge;

    /**
     * Fully qualified name of the flat-V function implementation. Initializers run after super()
     * returns, so a value set through the overridden setter during the super constructor is
     * replaced here.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure.StructureFlatVWeirBackwaterFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public StructureFlatVWeirBackwaterComplexType() {
        super();
        // Same name as the initializer. The overridden setter assigns this class's own field.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure.StructureFlatVWeirBackwaterFunction");
    }

      //-----------/
     //- Methods -/
    //-----------/

    @Override
    public String getClassName() {
        // Returns this class's field, so the superclass never supplies the name.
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
     * Returns the value of field
     * 'structureFlatVWeirBackwaterComplexTypeChoice'.
     *
     * @return the value of field
     * 'StructureFlatVWeirBackwaterComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.StructureFlatVWeirBackwaterComplexTypeChoice getStructureFlatVWeirBackwaterComplexTypeChoice(
    ) {
        return this._structureFlatVWeirBackwaterComplexTypeChoice;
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
        try {
            // Only a ValidationException is turned into false. Other runtime exceptions still
            // reach the caller.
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
     * The value is stored only in this class's _className. A null is kept as given.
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
     * Sets the value of field 'structureFlatVWeirBackwaterComplexTypeChoice'.
     *
     * @param structureFlatVWeirBackwaterComplexTypeChoice the value
     * of field 'structureFlatVWeirBackwaterComplexTypeChoice'.
     */
    public void setStructureFlatVWeirBackwaterComplexTypeChoice(
            final nl.ixvodex.fews.castor.StructureFlatVWeirBackwaterComplexTypeChoice structureFlatVWeirBackwaterComplexTypeChoice) {
        this._structureFlatVWeirBackwaterComplexTypeChoice = structureFlatVWeirBackwaterComplexTypeChoice;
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
     * Method unmarshalStructureFlatVWeirBackwaterComplexType
     *
     * @param reader
     */
    public static nl.ixvodex.fews.castor.StructureFlatVWeirBackwaterComplexType unmarshalStructureFlatVWeirBackwaterComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because this class is the unmarshal target.
        return (nl.ixvodex.fews.castor.StructureFlatVWeirBackwaterComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StructureFlatVWeirBackwaterComplexType.class, reader);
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
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new validator is built on each call, and isValid depends on this throwing when the
        // object is invalid.
        validator.validate(this);
    }

}

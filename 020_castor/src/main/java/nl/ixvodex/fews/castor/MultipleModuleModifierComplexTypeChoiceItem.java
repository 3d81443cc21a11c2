package nl.ixvodex.fews.castor;

/**
 * Class MultipleModuleModifierComplexTypeChoiceItem.
 */
public class MultipleModuleModifierComplexTypeChoiceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.MultipleModuleNumberParameterComplexType _numberParameter;

    private nl.ixvodex.fews.castor.MultipleModuleSingleTableRowParameterComplexType _singleTableRowParameter;


      //----------------/
     //- Constructors -/
    //----------------/

    public MultipleModuleModifierComplexTypeChoiceItem() {
        super();
    } //-- nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeChoiceItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'numberParameter'.
     * 
     * @return the value of field 'NumberParameter'.
     */
    public nl.ixvodex.fews.castor.MultipleModuleNumberParameterComplexType getNumberParameter(
    ) {
        return this._numberParameter;
    }

    /**
     * Returns the value of field 'singleTableRowParameter'.
     * 
     * @return the value of field 'SingleTableRowParameter'.
     */
    public nl.ixvodex.fews.castor.MultipleModuleSingleTableRowParameterComplexType getSingleTableRowParameter(
    ) {
        return this._singleTableRowParameter;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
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
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Sets the value of field 'numberParameter'.
     * 
     * @param numberParameter the value of field 'numberParameter'.
     */
    public void setNumberParameter(
            final nl.ixvodex.fews.castor.MultipleModuleNumberParameterComplexType numberParameter) {
        this._numberParameter = numberParameter;
    }

    /**
     * Sets the value of field 'singleTableRowParameter'.
     * 
     * @param singleTableRowParameter the value of field 'singleTableRowParameter'.
     */
    public void setSingleTableRowParameter(
            final nl.ixvodex.fews.castor.MultipleModuleSingleTableRowParameterComplexType singleTableRowParameter) {
        this._singleTableRowParameter = singleTableRowParameter;
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

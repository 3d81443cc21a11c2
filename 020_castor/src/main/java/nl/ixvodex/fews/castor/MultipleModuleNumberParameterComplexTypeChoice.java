package nl.ixvodex.fews.castor;

/**
 * Class MultipleModuleNumberParameterComplexTypeChoice.
 */
public class MultipleModuleNumberParameterComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.ModuleParameterRelationEnumStringType _interModelRelation;

    private nl.ixvodex.fews.castor.ModuleParameterIntraModelRelationComplexType _intraModelRelation;


      //----------------/
     //- Constructors -/
    //----------------/

    public MultipleModuleNumberParameterComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.MultipleModuleNumberParameterComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'interModelRelation'.
     * 
     * @return the value of field 'InterModelRelation'.
     */
    public nl.ixvodex.fews.castor.types.ModuleParameterRelationEnumStringType getInterModelRelation(
    ) {
        return this._interModelRelation;
    }

    /**
     * Returns the value of field 'intraModelRelation'.
     * 
     * @return the value of field 'IntraModelRelation'.
     */
    public nl.ixvodex.fews.castor.ModuleParameterIntraModelRelationComplexType getIntraModelRelation(
    ) {
        return this._intraModelRelation;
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
     * Sets the value of field 'interModelRelation'.
     * 
     * @param interModelRelation the value of field 'interModelRelation'.
     */
    public void setInterModelRelation(
            final nl.ixvodex.fews.castor.types.ModuleParameterRelationEnumStringType interModelRelation) {
        this._interModelRelation = interModelRelation;
    }

    /**
     * Sets the value of field 'intraModelRelation'.
     * 
     * @param intraModelRelation the value of field 'intraModelRelation'.
     */
    public void setIntraModelRelation(
            final nl.ixvodex.fews.castor.ModuleParameterIntraModelRelationComplexType intraModelRelation) {
        this._intraModelRelation = intraModelRelation;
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

package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesFilterNotComplexType.
 */
public class TimeSeriesFilterNotComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ModuleInstanceIdPatternSequence _moduleInstanceIdPatternSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesFilterNotComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesFilterNotComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'moduleInstanceIdPatternSequence'.
     * 
     * @return the value of field 'ModuleInstanceIdPatternSequence'.
     */
    public nl.ixvodex.fews.castor.ModuleInstanceIdPatternSequence getModuleInstanceIdPatternSequence(
    ) {
        return this._moduleInstanceIdPatternSequence;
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
     * Sets the value of field 'moduleInstanceIdPatternSequence'.
     * 
     * @param moduleInstanceIdPatternSequence the value of field 'moduleInstanceIdPatternSequence'.
     */
    public void setModuleInstanceIdPatternSequence(
            final nl.ixvodex.fews.castor.ModuleInstanceIdPatternSequence moduleInstanceIdPatternSequence) {
        this._moduleInstanceIdPatternSequence = moduleInstanceIdPatternSequence;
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

package nl.ixvodex.fews.castor;

/**
 * Class PCRasterModelFilesComplexType.
 */
public class PCRasterModelFilesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.PCRasterModelFilesComplexTypeChoice _pCRasterModelFilesComplexTypeChoice;

    private org.exolab.castor.types.GMonthDay _timeShiftFromMonthDay;


      //----------------/
     //- Constructors -/
    //----------------/

    public PCRasterModelFilesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.PCRasterModelFilesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'pCRasterModelFilesComplexTypeChoice'.
     * 
     * @return the value of field 'PCRasterModelFilesComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.PCRasterModelFilesComplexTypeChoice getPCRasterModelFilesComplexTypeChoice(
    ) {
        return this._pCRasterModelFilesComplexTypeChoice;
    }

    /**
     * Returns the value of field 'timeShiftFromMonthDay'.
     * 
     * @return the value of field 'TimeShiftFromMonthDay'.
     */
    public org.exolab.castor.types.GMonthDay getTimeShiftFromMonthDay(
    ) {
        return this._timeShiftFromMonthDay;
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
     * Sets the value of field 'pCRasterModelFilesComplexTypeChoice'.
     * 
     * @param pCRasterModelFilesComplexTypeChoice the value of field 'pCRasterModelFilesComplexTypeChoice'.
     */
    public void setPCRasterModelFilesComplexTypeChoice(
            final nl.ixvodex.fews.castor.PCRasterModelFilesComplexTypeChoice pCRasterModelFilesComplexTypeChoice) {
        this._pCRasterModelFilesComplexTypeChoice = pCRasterModelFilesComplexTypeChoice;
    }

    /**
     * Sets the value of field 'timeShiftFromMonthDay'.
     * 
     * @param timeShiftFromMonthDay the value of field 'timeShiftFromMonthDay'.
     */
    public void setTimeShiftFromMonthDay(
            final org.exolab.castor.types.GMonthDay timeShiftFromMonthDay) {
        this._timeShiftFromMonthDay = timeShiftFromMonthDay;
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

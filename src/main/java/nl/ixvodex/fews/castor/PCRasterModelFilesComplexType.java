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

}

package nl.ixvodex.fews.castor;

/**
 * Class ReportcontentsType.
 */
public class ReportcontentsType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.CurrentreportsselectionType _currentreportsselection;

    private nl.ixvodex.fews.castor.LatestreportsselectionType _latestreportsselection;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportcontentsType() {
        super();
    } //-- nl.ixvodex.fews.castor.ReportcontentsType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'currentreportsselection'.
     * 
     * @return the value of field 'Currentreportsselection'.
     */
    public nl.ixvodex.fews.castor.CurrentreportsselectionType getCurrentreportsselection(
    ) {
        return this._currentreportsselection;
    }

    /**
     * Returns the value of field 'latestreportsselection'.
     * 
     * @return the value of field 'Latestreportsselection'.
     */
    public nl.ixvodex.fews.castor.LatestreportsselectionType getLatestreportsselection(
    ) {
        return this._latestreportsselection;
    }

    /**
     * Sets the value of field 'currentreportsselection'.
     * 
     * @param currentreportsselection the value of field 'currentreportsselection'.
     */
    public void setCurrentreportsselection(
            final nl.ixvodex.fews.castor.CurrentreportsselectionType currentreportsselection) {
        this._currentreportsselection = currentreportsselection;
    }

    /**
     * Sets the value of field 'latestreportsselection'.
     * 
     * @param latestreportsselection the value of field 'latestreportsselection'.
     */
    public void setLatestreportsselection(
            final nl.ixvodex.fews.castor.LatestreportsselectionType latestreportsselection) {
        this._latestreportsselection = latestreportsselection;
    }

}

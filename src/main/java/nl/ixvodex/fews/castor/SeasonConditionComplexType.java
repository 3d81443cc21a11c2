package nl.ixvodex.fews.castor;

/**
 * Class SeasonConditionComplexType.
 */
public class SeasonConditionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private org.exolab.castor.types.GMonthDay _endMonthDay;

    private org.exolab.castor.types.GMonthDay _startMonthDay;


      //----------------/
     //- Constructors -/
    //----------------/

    public SeasonConditionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SeasonConditionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'endMonthDay'.
     * 
     * @return the value of field 'EndMonthDay'.
     */
    public org.exolab.castor.types.GMonthDay getEndMonthDay(
    ) {
        return this._endMonthDay;
    }

    /**
     * Returns the value of field 'startMonthDay'.
     * 
     * @return the value of field 'StartMonthDay'.
     */
    public org.exolab.castor.types.GMonthDay getStartMonthDay(
    ) {
        return this._startMonthDay;
    }

    /**
     * Sets the value of field 'endMonthDay'.
     * 
     * @param endMonthDay the value of field 'endMonthDay'.
     */
    public void setEndMonthDay(
            final org.exolab.castor.types.GMonthDay endMonthDay) {
        this._endMonthDay = endMonthDay;
    }

    /**
     * Sets the value of field 'startMonthDay'.
     * 
     * @param startMonthDay the value of field 'startMonthDay'.
     */
    public void setStartMonthDay(
            final org.exolab.castor.types.GMonthDay startMonthDay) {
        this._startMonthDay = startMonthDay;
    }

}

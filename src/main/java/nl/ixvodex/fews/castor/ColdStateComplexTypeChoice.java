package nl.ixvodex.fews.castor;

/**
 * Class ColdStateComplexTypeChoice.
 */
public class ColdStateComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSpanComplexType _startDate;

    private nl.ixvodex.fews.castor.DateTimeComplexType _fixedStartTime;


      //----------------/
     //- Constructors -/
    //----------------/

    public ColdStateComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ColdStateComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'fixedStartTime'.
     * 
     * @return the value of field 'FixedStartTime'.
     */
    public nl.ixvodex.fews.castor.DateTimeComplexType getFixedStartTime(
    ) {
        return this._fixedStartTime;
    }

    /**
     * Returns the value of field 'startDate'.
     * 
     * @return the value of field 'StartDate'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getStartDate(
    ) {
        return this._startDate;
    }

    /**
     * Sets the value of field 'fixedStartTime'.
     * 
     * @param fixedStartTime the value of field 'fixedStartTime'.
     */
    public void setFixedStartTime(
            final nl.ixvodex.fews.castor.DateTimeComplexType fixedStartTime) {
        this._fixedStartTime = fixedStartTime;
    }

    /**
     * Sets the value of field 'startDate'.
     * 
     * @param startDate the value of field 'startDate'.
     */
    public void setStartDate(
            final nl.ixvodex.fews.castor.TimeSpanComplexType startDate) {
        this._startDate = startDate;
    }

}

package nl.ixvodex.fews.castor;

/**
 * Class DateTickMarkPositionComplexType.
 */
public class DateTickMarkPositionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.CalendarTimeUnitEnumStringType _dateTickUnit;

    private java.lang.Integer _tickMarkPosition;


      //----------------/
     //- Constructors -/
    //----------------/

    public DateTickMarkPositionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DateTickMarkPositionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'dateTickUnit'.
     * 
     * @return the value of field 'DateTickUnit'.
     */
    public nl.ixvodex.fews.castor.types.CalendarTimeUnitEnumStringType getDateTickUnit(
    ) {
        return this._dateTickUnit;
    }

    /**
     * Returns the value of field 'tickMarkPosition'.
     * 
     * @return the value of field 'TickMarkPosition'.
     */
    public java.lang.Integer getTickMarkPosition(
    ) {
        return this._tickMarkPosition;
    }

    /**
     * Sets the value of field 'dateTickUnit'.
     * 
     * @param dateTickUnit the value of field 'dateTickUnit'.
     */
    public void setDateTickUnit(
            final nl.ixvodex.fews.castor.types.CalendarTimeUnitEnumStringType dateTickUnit) {
        this._dateTickUnit = dateTickUnit;
    }

    /**
     * Sets the value of field 'tickMarkPosition'.
     * 
     * @param tickMarkPosition the value of field 'tickMarkPosition'.
     */
    public void setTickMarkPosition(
            final java.lang.Integer tickMarkPosition) {
        this._tickMarkPosition = tickMarkPosition;
    }

}

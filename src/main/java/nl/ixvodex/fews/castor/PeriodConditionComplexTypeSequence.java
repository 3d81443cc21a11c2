/*
 * Plain serializable holder for the start and end of a period condition, each a
 * DateTimeComplexType reference that stays null until its setter runs; getters return exactly what
 * was last set, with no check that the start lies before the end.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PeriodConditionComplexTypeSequence.
 * 
 * The start and end date time of a period condition.
 */
public class PeriodConditionComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _startDateTime.
     */
    private nl.ixvodex.fews.castor.DateTimeComplexType _startDateTime;

    /**
     * Field _endDateTime.
     */
    private nl.ixvodex.fews.castor.DateTimeComplexType _endDateTime;


      //----------------/
     //- Constructors -/
    //----------------/

    public PeriodConditionComplexTypeSequence() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.DateTimeComplexType getEndDateTime() {
        return this._endDateTime;
    }

    public nl.ixvodex.fews.castor.DateTimeComplexType getStartDateTime() {
        return this._startDateTime;
    }

    /**
     * Stores the reference as given, so passing null clears the end, and later changes to the
     * passed object show through getEndDateTime.
     */
    public void setEndDateTime(final nl.ixvodex.fews.castor.DateTimeComplexType endDateTime) {
        this._endDateTime = endDateTime;
    }

    public void setStartDateTime(final nl.ixvodex.fews.castor.DateTimeComplexType startDateTime) {
        this._startDateTime = startDateTime;
    }

}

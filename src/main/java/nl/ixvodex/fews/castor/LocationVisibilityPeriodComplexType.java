/*
 * Holds a start and an end date-time, each a DateTimeComplexType that stays null until its setter
 * is called. The getters and setters read and write the two fields directly, and nothing here
 * relates one value to the other.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LocationVisibilityPeriodComplexType.
 * 
 * Bound through LocationVisibilityPeriodComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class LocationVisibilityPeriodComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _startDateTime.
     */
    private DateTimeComplexType _startDateTime;

    /**
     * Field _endDateTime.
     */
    private DateTimeComplexType _endDateTime;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationVisibilityPeriodComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public DateTimeComplexType getEndDateTime() {
        return this._endDateTime;
    }

    public DateTimeComplexType getStartDateTime() {
        return this._startDateTime;
    }

    public void setEndDateTime(final DateTimeComplexType endDateTime) {
        // Accepts null, which clears the end date-time again.
        this._endDateTime = endDateTime;
    }

    public void setStartDateTime(final DateTimeComplexType startDateTime) {
        this._startDateTime = startDateTime;
    }

}

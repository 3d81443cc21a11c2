package nl.ixvodex.fews.castor;

/**
 * Class DateTimeLabelChoice.
 */
public class DateTimeLabelChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DateTimeLabelComplexType _dateTimeLabel;

    private boolean _dateTimeLabelVisible;


      //----------------/
     //- Constructors -/
    //----------------/

    public DateTimeLabelChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.DateTimeLabelChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'dateTimeLabel'.
     * 
     * @return the value of field 'DateTimeLabel'.
     */
    public nl.ixvodex.fews.castor.DateTimeLabelComplexType getDateTimeLabel(
    ) {
        return this._dateTimeLabel;
    }

    /**
     * Returns the value of field 'dateTimeLabelVisible'.
     * 
     * @return the value of field 'DateTimeLabelVisible'.
     */
    public boolean getDateTimeLabelVisible(
    ) {
        return this._dateTimeLabelVisible;
    }

}

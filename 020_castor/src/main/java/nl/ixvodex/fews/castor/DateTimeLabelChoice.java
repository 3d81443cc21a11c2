package nl.ixvodex.fews.castor;

/**
 * Class DateTimeLabelChoice.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class DateTimeLabelChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _dateTimeLabel.
     */
    private nl.ixvodex.fews.castor.DateTimeLabelComplexType _dateTimeLabel;

    /**
     * Field _dateTimeLabelVisible.
     */
    private boolean _dateTimeLabelVisible;


      //----------------/
     //- Constructors -/
    //----------------/

    public DateTimeLabelChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.DateTimeLabelComplexType getDateTimeLabel() {
        return this._dateTimeLabel;
    }

    public boolean getDateTimeLabelVisible() {
        return this._dateTimeLabelVisible;
    }

}

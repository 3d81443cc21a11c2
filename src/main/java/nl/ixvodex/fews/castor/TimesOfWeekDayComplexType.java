package nl.ixvodex.fews.castor;

/**
 * Class TimesOfWeekDayComplexType.
 */
public class TimesOfWeekDayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _times;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimesOfWeekDayComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TimesOfWeekDayComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'times'.
     * 
     * @return the value of field 'Times'.
     */
    public java.lang.String getTimes(
    ) {
        return this._times;
    }

    /**
     * Sets the value of field 'times'.
     * 
     * @param times the value of field 'times'.
     */
    public void setTimes(
            final java.lang.String times) {
        this._times = times;
    }

}

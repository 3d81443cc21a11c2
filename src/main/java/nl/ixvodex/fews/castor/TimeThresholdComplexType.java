package nl.ixvodex.fews.castor;

/**
 * Class TimeThresholdComplexType.
 */
public class TimeThresholdComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _color;

    private nl.ixvodex.fews.castor.RelativeTimeComplexType _periodLength;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeThresholdComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeThresholdComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'color'.
     * 
     * @return the value of field 'Color'.
     */
    public java.lang.String getColor(
    ) {
        return this._color;
    }

    /**
     * Returns the value of field 'periodLength'.
     * 
     * @return the value of field 'PeriodLength'.
     */
    public nl.ixvodex.fews.castor.RelativeTimeComplexType getPeriodLength(
    ) {
        return this._periodLength;
    }

    /**
     * Sets the value of field 'color'.
     * 
     * @param color the value of field 'color'.
     */
    public void setColor(
            final java.lang.String color) {
        this._color = color;
    }

    /**
     * Sets the value of field 'periodLength'.
     * 
     * @param periodLength the value of field 'periodLength'.
     */
    public void setPeriodLength(
            final nl.ixvodex.fews.castor.RelativeTimeComplexType periodLength) {
        this._periodLength = periodLength;
    }

}

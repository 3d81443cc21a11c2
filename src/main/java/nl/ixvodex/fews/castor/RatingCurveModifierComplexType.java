package nl.ixvodex.fews.castor;

/**
 * Class RatingCurveModifierComplexType.
 */
public class RatingCurveModifierComplexType extends nl.ixvodex.fews.castor.TimeSeriesModifierBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _name;

    private nl.ixvodex.fews.castor.PeriodModifierDatesGroup _periodModifierDatesGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurveModifierComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.RatingCurveModifierComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'periodModifierDatesGroup'.
     * 
     * @return the value of field 'PeriodModifierDatesGroup'.
     */
    public nl.ixvodex.fews.castor.PeriodModifierDatesGroup getPeriodModifierDatesGroup(
    ) {
        return this._periodModifierDatesGroup;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'periodModifierDatesGroup'.
     * 
     * @param periodModifierDatesGroup the value of field 'periodModifierDatesGroup'.
     */
    public void setPeriodModifierDatesGroup(
            final nl.ixvodex.fews.castor.PeriodModifierDatesGroup periodModifierDatesGroup) {
        this._periodModifierDatesGroup = periodModifierDatesGroup;
    }

}

package nl.ixvodex.fews.castor;

/**
 * Class RollingBarrelOptionsComplexType.
 */
public class RollingBarrelOptionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSpanComplexType _interval;

    private java.lang.String _type;


      //----------------/
     //- Constructors -/
    //----------------/

    public RollingBarrelOptionsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.RollingBarrelOptionsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'interval'.
     * 
     * @return the value of field 'Interval'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getInterval(
    ) {
        return this._interval;
    }

    /**
     * Returns the value of field 'type'.
     * 
     * @return the value of field 'Type'.
     */
    public java.lang.String getType(
    ) {
        return this._type;
    }

    /**
     * Sets the value of field 'interval'.
     * 
     * @param interval the value of field 'interval'.
     */
    public void setInterval(
            final nl.ixvodex.fews.castor.TimeSpanComplexType interval) {
        this._interval = interval;
    }

    /**
     * Sets the value of field 'type'.
     * 
     * @param type the value of field 'type'.
     */
    public void setType(
            final java.lang.String type) {
        this._type = type;
    }

}

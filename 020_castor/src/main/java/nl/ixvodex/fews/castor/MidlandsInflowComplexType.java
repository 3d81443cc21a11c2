package nl.ixvodex.fews.castor;

/**
 * Class MidlandsInflowComplexType.
 */
public class MidlandsInflowComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _forecastFile;

    private java.lang.String _hindcastFile;

    private nl.ixvodex.fews.castor.LocationComplexType _location;

    private java.lang.String _name;

    private float _proportion;

    private java.lang.String _type;


      //----------------/
     //- Constructors -/
    //----------------/

    public MidlandsInflowComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MidlandsInflowComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'forecastFile'.
     * 
     * @return the value of field 'ForecastFile'.
     */
    public java.lang.String getForecastFile(
    ) {
        return this._forecastFile;
    }

    /**
     * Returns the value of field 'hindcastFile'.
     * 
     * @return the value of field 'HindcastFile'.
     */
    public java.lang.String getHindcastFile(
    ) {
        return this._hindcastFile;
    }

    /**
     * Returns the value of field 'location'.
     * 
     * @return the value of field 'Location'.
     */
    public nl.ixvodex.fews.castor.LocationComplexType getLocation(
    ) {
        return this._location;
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
     * Returns the value of field 'proportion'.
     * 
     * @return the value of field 'Proportion'.
     */
    public float getProportion(
    ) {
        return this._proportion;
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

}

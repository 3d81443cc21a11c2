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

    private java.lang.String _location;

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
    public java.lang.String getLocation(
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

    /**
     * Sets the value of field 'forecastFile'.
     * 
     * @param forecastFile the value of field 'forecastFile'.
     */
    public void setForecastFile(
            final java.lang.String forecastFile) {
        this._forecastFile = forecastFile;
    }

    /**
     * Sets the value of field 'hindcastFile'.
     * 
     * @param hindcastFile the value of field 'hindcastFile'.
     */
    public void setHindcastFile(
            final java.lang.String hindcastFile) {
        this._hindcastFile = hindcastFile;
    }

    /**
     * Sets the value of field 'location'.
     * 
     * @param location the value of field 'location'.
     */
    public void setLocation(
            final java.lang.String location) {
        this._location = location;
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
     * Sets the value of field 'proportion'.
     * 
     * @param proportion the value of field 'proportion'.
     */
    public void setProportion(
            final float proportion) {
        this._proportion = proportion;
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

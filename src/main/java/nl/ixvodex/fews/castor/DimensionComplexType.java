package nl.ixvodex.fews.castor;

/**
 * Class DimensionComplexType.
 */
public class DimensionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    private int _length;

    private int _mass;

    private int _time;

    private int _temperature;

    private int _electricCurrent;

    private int _amountOfSubstance;

    private int _luminousIntensity;


      //----------------/
     //- Constructors -/
    //----------------/

    public DimensionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DimensionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'amountOfSubstance'.
     * 
     * @return the value of field 'AmountOfSubstance'.
     */
    public int getAmountOfSubstance(
    ) {
        return this._amountOfSubstance;
    }

    /**
     * Returns the value of field 'electricCurrent'.
     * 
     * @return the value of field 'ElectricCurrent'.
     */
    public int getElectricCurrent(
    ) {
        return this._electricCurrent;
    }

    /**
     * Returns the value of field 'length'.
     * 
     * @return the value of field 'Length'.
     */
    public int getLength(
    ) {
        return this._length;
    }

    /**
     * Returns the value of field 'luminousIntensity'.
     * 
     * @return the value of field 'LuminousIntensity'.
     */
    public int getLuminousIntensity(
    ) {
        return this._luminousIntensity;
    }

    /**
     * Returns the value of field 'mass'.
     * 
     * @return the value of field 'Mass'.
     */
    public int getMass(
    ) {
        return this._mass;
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
     * Returns the value of field 'temperature'.
     * 
     * @return the value of field 'Temperature'.
     */
    public int getTemperature(
    ) {
        return this._temperature;
    }

    /**
     * Returns the value of field 'time'.
     * 
     * @return the value of field 'Time'.
     */
    public int getTime(
    ) {
        return this._time;
    }

}

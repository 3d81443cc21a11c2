package nl.ixvodex.fews.castor;

/**
 * Class MaxAgeNoSynchLevelChannelFilterComplexType.
 */
public class MaxAgeNoSynchLevelChannelFilterComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _enabled;

    private int _maxAge;

    private java.lang.String _name;

    private java.lang.String _unit;


      //----------------/
     //- Constructors -/
    //----------------/

    public MaxAgeNoSynchLevelChannelFilterComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MaxAgeNoSynchLevelChannelFilterComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'enabled'.
     * 
     * @return the value of field 'Enabled'.
     */
    public boolean getEnabled(
    ) {
        return this._enabled;
    }

    /**
     * Returns the value of field 'maxAge'.
     * 
     * @return the value of field 'MaxAge'.
     */
    public int getMaxAge(
    ) {
        return this._maxAge;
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
     * Returns the value of field 'unit'.
     * 
     * @return the value of field 'Unit'.
     */
    public java.lang.String getUnit(
    ) {
        return this._unit;
    }

    /**
     * Sets the value of field 'enabled'.
     * 
     * @param enabled the value of field 'enabled'.
     */
    public void setEnabled(
            final boolean enabled) {
        this._enabled = enabled;
    }

    /**
     * Sets the value of field 'maxAge'.
     * 
     * @param maxAge the value of field 'maxAge'.
     */
    public void setMaxAge(
            final int maxAge) {
        this._maxAge = maxAge;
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
     * Sets the value of field 'unit'.
     * 
     * @param unit the value of field 'unit'.
     */
    public void setUnit(
            final java.lang.String unit) {
        this._unit = unit;
    }

}

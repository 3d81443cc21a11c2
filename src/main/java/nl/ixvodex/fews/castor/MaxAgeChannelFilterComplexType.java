package nl.ixvodex.fews.castor;

/**
 * Class MaxAgeChannelFilterComplexType.
 */
public class MaxAgeChannelFilterComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _enabled;

    private int _maxAge;

    private java.lang.String _name;

    private int _synchLevel;

    /**
     * keeps track of state for field: _synchLevel
     */
    private boolean _has_synchLevel;

    private java.lang.String _unit;


      //----------------/
     //- Constructors -/
    //----------------/

    public MaxAgeChannelFilterComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MaxAgeChannelFilterComplexType()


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
     * Returns the value of field 'synchLevel'.
     * 
     * @return the value of field 'SynchLevel'.
     */
    public int getSynchLevel(
    ) {
        return this._synchLevel;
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
     * Method hasSynchLevel.
     * 
     * @return true if at least one SynchLevel has been added
     */
    public boolean hasSynchLevel(
    ) {
        return this._has_synchLevel;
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
     * Sets the value of field 'synchLevel'.
     * 
     * @param synchLevel the value of field 'synchLevel'.
     */
    public void setSynchLevel(
            final int synchLevel) {
        this._synchLevel = synchLevel;
        this._has_synchLevel = true;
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

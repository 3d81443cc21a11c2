package nl.ixvodex.fews.castor;

/**
 * Class AnyAgeChannelFilterComplexType.
 */
public class AnyAgeChannelFilterComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    private boolean _enabled;

    private int _synchLevel;

    /**
     * keeps track of state for field: _synchLevel
     */
    private boolean _hasSynchLevel;


      //----------------/
     //- Constructors -/
    //----------------/

    public AnyAgeChannelFilterComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AnyAgeChannelFilterComplexType()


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
     * Method hasSynchLevel.
     * 
     * @return true if at least one SynchLevel has been added
     */
    public boolean hasSynchLevel(
    ) {
        return this._hasSynchLevel;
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
        this._hasSynchLevel = true;
    }

}

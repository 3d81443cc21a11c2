package nl.ixvodex.fews.castor;

/**
 * Class AnyAgeSynchLevelRequiredChannelFilterComplexType.
 */
public class AnyAgeSynchLevelRequiredChannelFilterComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    private boolean _enabled;

    private int _synchLevel;


      //----------------/
     //- Constructors -/
    //----------------/

    public AnyAgeSynchLevelRequiredChannelFilterComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AnyAgeSynchLevelRequiredChannelFilterComplexType()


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
    }

}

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

}

package nl.ixvodex.fews.castor;

/**
 * Class CustomColorsComplexType.
 */
public class CustomColorsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DefaultCustomColorKeysComplexType _defaultCustomColorKeys;


      //----------------/
     //- Constructors -/
    //----------------/

    public CustomColorsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.CustomColorsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'defaultCustomColorKeys'.
     * 
     * @return the value of field 'DefaultCustomColorKeys'.
     */
    public nl.ixvodex.fews.castor.DefaultCustomColorKeysComplexType getDefaultCustomColorKeys(
    ) {
        return this._defaultCustomColorKeys;
    }

    /**
     * Sets the value of field 'defaultCustomColorKeys'.
     * 
     * @param defaultCustomColorKeys the value of field 'defaultCustomColorKeys'.
     */
    public void setDefaultCustomColorKeys(
            final nl.ixvodex.fews.castor.DefaultCustomColorKeysComplexType defaultCustomColorKeys) {
        this._defaultCustomColorKeys = defaultCustomColorKeys;
    }

}

package nl.ixvodex.fews.castor;

/**
 * Class ColorSchemeComplexType.
 */
public class ColorSchemeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.PredefinedColorKeysComplexType _predefinedColorKeys;

    private nl.ixvodex.fews.castor.CustomColorKeysComplexType _customColorKeys;

    private java.lang.String _name;


      //----------------/
     //- Constructors -/
    //----------------/

    public ColorSchemeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ColorSchemeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'customColorKeys'.
     * 
     * @return the value of field 'CustomColorKeys'.
     */
    public nl.ixvodex.fews.castor.CustomColorKeysComplexType getCustomColorKeys(
    ) {
        return this._customColorKeys;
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
     * Returns the value of field 'predefinedColorKeys'.
     * 
     * @return the value of field 'PredefinedColorKeys'.
     */
    public nl.ixvodex.fews.castor.PredefinedColorKeysComplexType getPredefinedColorKeys(
    ) {
        return this._predefinedColorKeys;
    }

    /**
     * Sets the value of field 'customColorKeys'.
     * 
     * @param customColorKeys the value of field 'customColorKeys'.
     */
    public void setCustomColorKeys(
            final nl.ixvodex.fews.castor.CustomColorKeysComplexType customColorKeys) {
        this._customColorKeys = customColorKeys;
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
     * Sets the value of field 'predefinedColorKeys'.
     * 
     * @param predefinedColorKeys the value of field 'predefinedColorKeys'.
     */
    public void setPredefinedColorKeys(
            final nl.ixvodex.fews.castor.PredefinedColorKeysComplexType predefinedColorKeys) {
        this._predefinedColorKeys = predefinedColorKeys;
    }

}

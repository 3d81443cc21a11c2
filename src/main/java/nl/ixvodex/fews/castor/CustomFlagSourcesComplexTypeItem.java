package nl.ixvodex.fews.castor;

/**
 * Class CustomFlagSourcesComplexTypeItem.
 */
public class CustomFlagSourcesComplexTypeItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.CustomFlagSourceComplexType _customFlagSource;


      //----------------/
     //- Constructors -/
    //----------------/

    public CustomFlagSourcesComplexTypeItem() {
        super();
    } //-- nl.ixvodex.fews.castor.CustomFlagSourcesComplexTypeItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'customFlagSource'.
     * 
     * @return the value of field 'CustomFlagSource'.
     */
    public nl.ixvodex.fews.castor.CustomFlagSourceComplexType getCustomFlagSource(
    ) {
        return this._customFlagSource;
    }

    /**
     * Sets the value of field 'customFlagSource'.
     * 
     * @param customFlagSource the value of field 'customFlagSource'.
     */
    public void setCustomFlagSource(
            final nl.ixvodex.fews.castor.CustomFlagSourceComplexType customFlagSource) {
        this._customFlagSource = customFlagSource;
    }

}

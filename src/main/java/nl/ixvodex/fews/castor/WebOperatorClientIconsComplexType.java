package nl.ixvodex.fews.castor;

/**
 * Class WebOperatorClientIconsComplexType.
 */
public class WebOperatorClientIconsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _favicon;

    private nl.ixvodex.fews.castor.LogoComplexType _logo;


      //----------------/
     //- Constructors -/
    //----------------/

    public WebOperatorClientIconsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WebOperatorClientIconsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'favicon'.
     * 
     * @return the value of field 'Favicon'.
     */
    public java.lang.String getFavicon(
    ) {
        return this._favicon;
    }

    /**
     * Returns the value of field 'logo'.
     * 
     * @return the value of field 'Logo'.
     */
    public nl.ixvodex.fews.castor.LogoComplexType getLogo(
    ) {
        return this._logo;
    }

    /**
     * Sets the value of field 'favicon'.
     * 
     * @param favicon the value of field 'favicon'.
     */
    public void setFavicon(
            final java.lang.String favicon) {
        this._favicon = favicon;
    }

    /**
     * Sets the value of field 'logo'.
     * 
     * @param logo the value of field 'logo'.
     */
    public void setLogo(
            final nl.ixvodex.fews.castor.LogoComplexType logo) {
        this._logo = logo;
    }

}

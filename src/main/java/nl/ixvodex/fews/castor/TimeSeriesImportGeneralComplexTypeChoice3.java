package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportGeneralComplexTypeChoice3.
 */
public class TimeSeriesImportGeneralComplexTypeChoice3 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.OAuth2ConfigComplexType _oauth2Config;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesImportGeneralComplexTypeChoice3() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice3()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'oauth2Config'.
     * 
     * @return the value of field 'Oauth2Config'.
     */
    public nl.ixvodex.fews.castor.OAuth2ConfigComplexType getOauth2Config(
    ) {
        return this._oauth2Config;
    }

    /**
     * Sets the value of field 'oauth2Config'.
     * 
     * @param oauth2Config the value of field 'oauth2Config'.
     */
    public void setOauth2Config(
            final nl.ixvodex.fews.castor.OAuth2ConfigComplexType oauth2Config) {
        this._oauth2Config = oauth2Config;
    }

}

package nl.ixvodex.fews.castor;

/**
 * Class ExternalImagesSourceComplexType.
 */
public class ExternalImagesSourceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ExternalImagesComplexType _externalImages;

    private nl.ixvodex.fews.castor.UserAndPassword _userAndPassword;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExternalImagesSourceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ExternalImagesSourceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'externalImages'.
     * 
     * @return the value of field 'ExternalImages'.
     */
    public nl.ixvodex.fews.castor.ExternalImagesComplexType getExternalImages(
    ) {
        return this._externalImages;
    }

    /**
     * Returns the value of field 'userAndPassword'.
     * 
     * @return the value of field 'UserAndPassword'.
     */
    public nl.ixvodex.fews.castor.UserAndPassword getUserAndPassword(
    ) {
        return this._userAndPassword;
    }

    /**
     * Sets the value of field 'externalImages'.
     * 
     * @param externalImages the value of field 'externalImages'.
     */
    public void setExternalImages(
            final nl.ixvodex.fews.castor.ExternalImagesComplexType externalImages) {
        this._externalImages = externalImages;
    }

    /**
     * Sets the value of field 'userAndPassword'.
     * 
     * @param userAndPassword the value of field 'userAndPassword'.
     */
    public void setUserAndPassword(
            final nl.ixvodex.fews.castor.UserAndPassword userAndPassword) {
        this._userAndPassword = userAndPassword;
    }

}

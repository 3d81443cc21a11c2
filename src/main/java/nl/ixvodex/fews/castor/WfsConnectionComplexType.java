package nl.ixvodex.fews.castor;

/**
 * Class WfsConnectionComplexType.
 */
public class WfsConnectionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _url;

    private nl.ixvodex.fews.castor.UserAndPassword _userAndPassword;


      //----------------/
     //- Constructors -/
    //----------------/

    public WfsConnectionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WfsConnectionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'url'.
     * 
     * @return the value of field 'Url'.
     */
    public java.lang.String getUrl(
    ) {
        return this._url;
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
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'url'.
     * 
     * @param url the value of field 'url'.
     */
    public void setUrl(
            final java.lang.String url) {
        this._url = url;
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

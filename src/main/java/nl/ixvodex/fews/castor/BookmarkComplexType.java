package nl.ixvodex.fews.castor;

/**
 * Class BookmarkComplexType.
 */
public class BookmarkComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _mcId;

    private java.lang.String _name;

    private java.lang.String _url;


      //----------------/
     //- Constructors -/
    //----------------/

    public BookmarkComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.BookmarkComplexType()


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
     * Returns the value of field 'mcId'.
     * 
     * @return the value of field 'McId'.
     */
    public java.lang.String getMcId(
    ) {
        return this._mcId;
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
     * Returns the value of field 'url'.
     * 
     * @return the value of field 'Url'.
     */
    public java.lang.String getUrl(
    ) {
        return this._url;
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
     * Sets the value of field 'mcId'.
     * 
     * @param mcId the value of field 'mcId'.
     */
    public void setMcId(
            final java.lang.String mcId) {
        this._mcId = mcId;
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
     * Sets the value of field 'url'.
     * 
     * @param url the value of field 'url'.
     */
    public void setUrl(
            final java.lang.String url) {
        this._url = url;
    }

}

package nl.ixvodex.fews.castor;

/**
 * Class OpenURLComplexType.
 */
public class OpenURLComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _url;


      //----------------/
     //- Constructors -/
    //----------------/

    public OpenURLComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.OpenURLComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Sets the value of field 'url'.
     * 
     * @param url the value of field 'url'.
     */
    public void setUrl(
            final java.lang.String url) {
        this._url = url;
    }

}

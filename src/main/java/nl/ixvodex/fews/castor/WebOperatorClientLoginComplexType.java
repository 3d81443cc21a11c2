package nl.ixvodex.fews.castor;

/**
 * Class WebOperatorClientLoginComplexType.
 */
public class WebOperatorClientLoginComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _backgroundImage;


      //----------------/
     //- Constructors -/
    //----------------/

    public WebOperatorClientLoginComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WebOperatorClientLoginComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'backgroundImage'.
     * 
     * @return the value of field 'BackgroundImage'.
     */
    public java.lang.String getBackgroundImage(
    ) {
        return this._backgroundImage;
    }

    /**
     * Sets the value of field 'backgroundImage'.
     * 
     * @param backgroundImage the value of field 'backgroundImage'.
     */
    public void setBackgroundImage(
            final java.lang.String backgroundImage) {
        this._backgroundImage = backgroundImage;
    }

}

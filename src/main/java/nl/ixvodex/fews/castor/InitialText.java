package nl.ixvodex.fews.castor;

/**
 * Class InitialText.
 */
public class InitialText implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _content;

    private nl.ixvodex.fews.castor.types.LanguageType _lang;


      //----------------/
     //- Constructors -/
    //----------------/

    public InitialText() {
        super();
    } //-- nl.ixvodex.fews.castor.InitialText()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'content'.
     * 
     * @return the value of field 'Content'.
     */
    public java.lang.String getContent(
    ) {
        return this._content;
    }

    /**
     * Returns the value of field 'lang'.
     * 
     * @return the value of field 'Lang'.
     */
    public nl.ixvodex.fews.castor.types.LanguageType getLang(
    ) {
        return this._lang;
    }

}

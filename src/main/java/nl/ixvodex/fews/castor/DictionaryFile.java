package nl.ixvodex.fews.castor;

/**
 * Class DictionaryFile.
 */
public class DictionaryFile implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.LanguageType _lang;

    private java.lang.String _content;


      //----------------/
     //- Constructors -/
    //----------------/

    public DictionaryFile() {
        super();
    } //-- nl.ixvodex.fews.castor.DictionaryFile()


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

    /**
     * Sets the value of field 'content'.
     * 
     * @param content the value of field 'content'.
     */
    public void setContent(
            final java.lang.String content) {
        this._content = content;
    }

    /**
     * Sets the value of field 'lang'.
     * 
     * @param lang the value of field 'lang'.
     */
    public void setLang(
            final nl.ixvodex.fews.castor.types.LanguageType lang) {
        this._lang = lang;
    }

}

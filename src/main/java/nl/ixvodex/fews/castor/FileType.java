package nl.ixvodex.fews.castor;

/**
 * Class FileType.
 * 
 * A file of a frame: the file name as text content, with an optional language.
 */
public class FileType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _content.
     */
    private java.lang.String _content;

    /**
     * Field _lang.
     */
    private nl.ixvodex.fews.castor.types.LanguageType _lang;


      //----------------/
     //- Constructors -/
    //----------------/

    public FileType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getContent() {
        return this._content;
    }

    public nl.ixvodex.fews.castor.types.LanguageType getLang() {
        return this._lang;
    }

    public void setContent(final java.lang.String content) {
        this._content = content;
    }

    public void setLang(final nl.ixvodex.fews.castor.types.LanguageType lang) {
        this._lang = lang;
    }

}

package nl.ixvodex.fews.castor;

/**
 * Class ForecastTableCellType.
 */
public class ForecastTableCellType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _columnId;

    private java.lang.String _content;

    private nl.ixvodex.fews.castor.types.LanguageType _lang;


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastTableCellType() {
        super();
    } //-- nl.ixvodex.fews.castor.ForecastTableCellType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'columnId'.
     * 
     * @return the value of field 'ColumnId'.
     */
    public java.lang.String getColumnId(
    ) {
        return this._columnId;
    }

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
     * Sets the value of field 'columnId'.
     * 
     * @param columnId the value of field 'columnId'.
     */
    public void setColumnId(
            final java.lang.String columnId) {
        this._columnId = columnId;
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

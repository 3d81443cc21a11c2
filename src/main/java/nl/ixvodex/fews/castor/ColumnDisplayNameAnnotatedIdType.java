package nl.ixvodex.fews.castor;

/**
 * Class ColumnDisplayNameAnnotatedIdType.
 */
public class ColumnDisplayNameAnnotatedIdType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _columnDisplayName;

    private nl.ixvodex.fews.castor.ColumnDisplayNameAnnotatedIdType _content;


      //----------------/
     //- Constructors -/
    //----------------/

    public ColumnDisplayNameAnnotatedIdType() {
        super();
    } //-- nl.ixvodex.fews.castor.ColumnDisplayNameAnnotatedIdType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'columnDisplayName'.
     * 
     * @return the value of field 'ColumnDisplayName'.
     */
    public java.lang.String getColumnDisplayName(
    ) {
        return this._columnDisplayName;
    }

    /**
     * Returns the value of field 'content'.
     * 
     * @return the value of field 'Content'.
     */
    public nl.ixvodex.fews.castor.ColumnDisplayNameAnnotatedIdType getContent(
    ) {
        return this._content;
    }

    /**
     * Sets the value of field 'columnDisplayName'.
     * 
     * @param columnDisplayName the value of field 'columnDisplayName'.
     */
    public void setColumnDisplayName(
            final java.lang.String columnDisplayName) {
        this._columnDisplayName = columnDisplayName;
    }

    /**
     * Sets the value of field 'content'.
     * 
     * @param content the value of field 'content'.
     */
    public void setContent(
            final nl.ixvodex.fews.castor.ColumnDisplayNameAnnotatedIdType content) {
        this._content = content;
    }

}

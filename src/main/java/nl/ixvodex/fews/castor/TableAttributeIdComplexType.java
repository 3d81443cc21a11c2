package nl.ixvodex.fews.castor;

/**
 * Class TableAttributeIdComplexType.
 */
public class TableAttributeIdComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _content;

    /**
     * keeps track of state for field: _content
     */
    private boolean _has_content;

    private boolean _readOnly;

    /**
     * keeps track of state for field: _readOnly
     */
    private boolean _has_readOnly;


      //----------------/
     //- Constructors -/
    //----------------/

    public TableAttributeIdComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TableAttributeIdComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteContent(
    ) {
        this._has_content= false;
    }

    /**
     */
    public void deleteReadOnly(
    ) {
        this._has_readOnly= false;
    }

    /**
     * Returns the value of field 'content'.
     * 
     * @return the value of field 'Content'.
     */
    public int getContent(
    ) {
        return this._content;
    }

    /**
     * Returns the value of field 'readOnly'.
     * 
     * @return the value of field 'ReadOnly'.
     */
    public boolean getReadOnly(
    ) {
        return this._readOnly;
    }

    /**
     * Method hasContent.
     * 
     * @return true if at least one Content has been added
     */
    public boolean hasContent(
    ) {
        return this._has_content;
    }

    /**
     * Method hasReadOnly.
     * 
     * @return true if at least one ReadOnly has been added
     */
    public boolean hasReadOnly(
    ) {
        return this._has_readOnly;
    }

    /**
     * Sets the value of field 'content'.
     * 
     * @param content the value of field 'content'.
     */
    public void setContent(
            final int content) {
        this._content = content;
        this._has_content = true;
    }

    /**
     * Sets the value of field 'readOnly'.
     * 
     * @param readOnly the value of field 'readOnly'.
     */
    public void setReadOnly(
            final boolean readOnly) {
        this._readOnly = readOnly;
        this._has_readOnly = true;
    }

}

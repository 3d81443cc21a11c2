package nl.ixvodex.fews.castor;

/**
 * Class ReportValueComplexType.
 */
public class ReportValueComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _content;

    private int _fixedLength;

    /**
     * keeps track of state for field: _fixedLength
     */
    private boolean _has_fixedLength;

    private java.lang.String _id;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportValueComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ReportValueComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteFixedLength(
    ) {
        this._has_fixedLength= false;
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
     * Returns the value of field 'fixedLength'.
     * 
     * @return the value of field 'FixedLength'.
     */
    public int getFixedLength(
    ) {
        return this._fixedLength;
    }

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
     * Method hasFixedLength.
     * 
     * @return true if at least one FixedLength has been added
     */
    public boolean hasFixedLength(
    ) {
        return this._has_fixedLength;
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
     * Sets the value of field 'fixedLength'.
     * 
     * @param fixedLength the value of field 'fixedLength'.
     */
    public void setFixedLength(
            final int fixedLength) {
        this._fixedLength = fixedLength;
        this._has_fixedLength = true;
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

}

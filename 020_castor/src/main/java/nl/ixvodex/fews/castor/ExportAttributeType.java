package nl.ixvodex.fews.castor;

/**
 * Class ExportAttributeType.
 */
public class ExportAttributeType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _internalAttributeId;

    /**
     * keeps track of state for field: _internalAttributeId
     */
    private boolean _hasInternalAttributeId;

    private java.lang.String _externalAttributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportAttributeType() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportAttributeType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteInternalAttributeId(
    ) {
        this._hasInternalAttributeId= false;
    }

    /**
     * Returns the value of field 'externalAttributeId'.
     * 
     * @return the value of field 'ExternalAttributeId'.
     */
    public java.lang.String getExternalAttributeId(
    ) {
        return this._externalAttributeId;
    }

    /**
     * Returns the value of field 'internalAttributeId'.
     * 
     * @return the value of field 'InternalAttributeId'.
     */
    public int getInternalAttributeId(
    ) {
        return this._internalAttributeId;
    }

    /**
     * Method hasInternalAttributeId.
     * 
     * @return true if at least one InternalAttributeId has been added
     */
    public boolean hasInternalAttributeId(
    ) {
        return this._hasInternalAttributeId;
    }

    /**
     * Sets the value of field 'externalAttributeId'.
     * 
     * @param externalAttributeId the value of field 'externalAttributeId'.
     */
    public void setExternalAttributeId(
            final java.lang.String externalAttributeId) {
        this._externalAttributeId = externalAttributeId;
    }

    /**
     * Sets the value of field 'internalAttributeId'.
     * 
     * @param internalAttributeId the value of field 'internalAttributeId'.
     */
    public void setInternalAttributeId(
            final int internalAttributeId) {
        this._internalAttributeId = internalAttributeId;
        this._hasInternalAttributeId = true;
    }

}

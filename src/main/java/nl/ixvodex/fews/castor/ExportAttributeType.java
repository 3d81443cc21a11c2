package nl.ixvodex.fews.castor;

/**
 * Class ExportAttributeType.
 */
public class ExportAttributeType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _internalAttributeId;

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
    public java.lang.String getInternalAttributeId(
    ) {
        return this._internalAttributeId;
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
            final java.lang.String internalAttributeId) {
        this._internalAttributeId = internalAttributeId;
    }

}

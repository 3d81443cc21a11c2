/*
 * Holds five independent string fields, each with a getter and a setter. The setters store their
 * argument unchanged, null included. Nothing checks one field against another or validates its
 * content.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type IdMapDataComplexType.
 */
public class IdMapDataComplexType implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _idMapId;

    /**
     * Only one internal id is kept, compared with the three external values below.
     */
    private java.lang.String _internalParameterId;

    private java.lang.String _externalLocationId;

    private java.lang.String _externalParameterId;

    /**
     * Stays null until setExternalQualifier is called; no default is supplied.
     */
    private java.lang.String _externalQualifier;


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getIdMapId() {
        return this._idMapId;
    } //-- java.lang.String getIdMapId() 

    /**
     * No trimming, format check or null check is done.
     */
    public void setIdMapId(final java.lang.String idMapId) {
        this._idMapId = idMapId;
    } //-- void setIdMapId(java.lang.String) 

    public java.lang.String getInternalParameterId() {
        return this._internalParameterId;
    } //-- java.lang.String getInternalParameterId() 

    public void setInternalParameterId(final java.lang.String internalParameterId) {
        this._internalParameterId = internalParameterId;
    } //-- void setInternalParameterId(java.lang.String) 

    /**
     * Returns the stored reference itself, which is null on a fresh object.
     */
    public java.lang.String getExternalLocationId() {
        return this._externalLocationId;
    } //-- java.lang.String getExternalLocationId() 

    public void setExternalLocationId(final java.lang.String externalLocationId) {
        this._externalLocationId = externalLocationId;
    } //-- void setExternalLocationId(java.lang.String) 

    public java.lang.String getExternalParameterId() {
        return this._externalParameterId;
    } //-- java.lang.String getExternalParameterId() 

    public void setExternalParameterId(final java.lang.String externalParameterId) {
        this._externalParameterId = externalParameterId;
    } //-- void setExternalParameterId(java.lang.String) 

    public java.lang.String getExternalQualifier() {
        return this._externalQualifier;
    } //-- java.lang.String getExternalQualifier() 

    /**
     * Overwrites any earlier qualifier; no separate flag records whether it was ever set.
     */
    public void setExternalQualifier(final java.lang.String externalQualifier) {
        this._externalQualifier = externalQualifier;
    } //-- void setExternalQualifier(java.lang.String) 

}

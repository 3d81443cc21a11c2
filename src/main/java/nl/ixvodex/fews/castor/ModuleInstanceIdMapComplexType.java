package nl.ixvodex.fews.castor;

/**
 * Class ModuleInstanceIdMapComplexType.
 */
public class ModuleInstanceIdMapComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _external;

    private java.lang.String _internal;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModuleInstanceIdMapComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ModuleInstanceIdMapComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'external'.
     * 
     * @return the value of field 'External'.
     */
    public java.lang.String getExternal(
    ) {
        return this._external;
    }

    /**
     * Returns the value of field 'internal'.
     * 
     * @return the value of field 'Internal'.
     */
    public java.lang.String getInternal(
    ) {
        return this._internal;
    }

    /**
     * Sets the value of field 'external'.
     * 
     * @param external the value of field 'external'.
     */
    public void setExternal(
            final java.lang.String external) {
        this._external = external;
    }

    /**
     * Sets the value of field 'internal'.
     * 
     * @param internal the value of field 'internal'.
     */
    public void setInternal(
            final java.lang.String internal) {
        this._internal = internal;
    }

}

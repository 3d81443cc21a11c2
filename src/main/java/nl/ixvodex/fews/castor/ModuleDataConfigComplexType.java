package nl.ixvodex.fews.castor;

/**
 * Class ModuleDataConfigComplexType.
 */
public class ModuleDataConfigComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _moduleInstanceId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModuleDataConfigComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ModuleDataConfigComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'moduleInstanceId'.
     * 
     * @return the value of field 'ModuleInstanceId'.
     */
    public java.lang.String getModuleInstanceId(
    ) {
        return this._moduleInstanceId;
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

    /**
     * Sets the value of field 'moduleInstanceId'.
     * 
     * @param moduleInstanceId the value of field 'moduleInstanceId'.
     */
    public void setModuleInstanceId(
            final java.lang.String moduleInstanceId) {
        this._moduleInstanceId = moduleInstanceId;
    }

}

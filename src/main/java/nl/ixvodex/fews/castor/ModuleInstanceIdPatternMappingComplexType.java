package nl.ixvodex.fews.castor;

/**
 * Class ModuleInstanceIdPatternMappingComplexType.
 */
public class ModuleInstanceIdPatternMappingComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private java.lang.String _idPattern;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModuleInstanceIdPatternMappingComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ModuleInstanceIdPatternMappingComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'idPattern'.
     * 
     * @return the value of field 'IdPattern'.
     */
    public java.lang.String getIdPattern(
    ) {
        return this._idPattern;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'idPattern'.
     * 
     * @param idPattern the value of field 'idPattern'.
     */
    public void setIdPattern(
            final java.lang.String idPattern) {
        this._idPattern = idPattern;
    }

}

package nl.ixvodex.fews.castor;

/**
 * Class ExportLocationAttributeAsNetCDFVariableComplexType.
 */
public class ExportLocationAttributeAsNetCDFVariableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _attributeId;

    private java.lang.String _ncVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportLocationAttributeAsNetCDFVariableComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportLocationAttributeAsNetCDFVariableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'attributeId'.
     * 
     * @return the value of field 'AttributeId'.
     */
    public java.lang.String getAttributeId(
    ) {
        return this._attributeId;
    }

    /**
     * Returns the value of field 'ncVariable'.
     * 
     * @return the value of field 'NcVariable'.
     */
    public java.lang.String getNcVariable(
    ) {
        return this._ncVariable;
    }

    /**
     * Sets the value of field 'attributeId'.
     * 
     * @param attributeId the value of field 'attributeId'.
     */
    public void setAttributeId(
            final java.lang.String attributeId) {
        this._attributeId = attributeId;
    }

    /**
     * Sets the value of field 'ncVariable'.
     * 
     * @param ncVariable the value of field 'ncVariable'.
     */
    public void setNcVariable(
            final java.lang.String ncVariable) {
        this._ncVariable = ncVariable;
    }

}

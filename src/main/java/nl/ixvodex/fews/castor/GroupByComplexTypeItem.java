package nl.ixvodex.fews.castor;

/**
 * Class GroupByComplexTypeItem.
 */
public class GroupByComplexTypeItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationAttributeId;

    private java.lang.String _parameterAttributeId;

    private java.lang.String _qualifierAttributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public GroupByComplexTypeItem() {
        super();
    } //-- nl.ixvodex.fews.castor.GroupByComplexTypeItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'locationAttributeId'.
     * 
     * @return the value of field 'LocationAttributeId'.
     */
    public java.lang.String getLocationAttributeId(
    ) {
        return this._locationAttributeId;
    }

    /**
     * Returns the value of field 'parameterAttributeId'.
     * 
     * @return the value of field 'ParameterAttributeId'.
     */
    public java.lang.String getParameterAttributeId(
    ) {
        return this._parameterAttributeId;
    }

    /**
     * Returns the value of field 'qualifierAttributeId'.
     * 
     * @return the value of field 'QualifierAttributeId'.
     */
    public java.lang.String getQualifierAttributeId(
    ) {
        return this._qualifierAttributeId;
    }

    /**
     * Sets the value of field 'locationAttributeId'.
     * 
     * @param locationAttributeId the value of field 'locationAttributeId'.
     */
    public void setLocationAttributeId(
            final java.lang.String locationAttributeId) {
        this._locationAttributeId = locationAttributeId;
    }

    /**
     * Sets the value of field 'parameterAttributeId'.
     * 
     * @param parameterAttributeId the value of field 'parameterAttributeId'.
     */
    public void setParameterAttributeId(
            final java.lang.String parameterAttributeId) {
        this._parameterAttributeId = parameterAttributeId;
    }

    /**
     * Sets the value of field 'qualifierAttributeId'.
     * 
     * @param qualifierAttributeId the value of field 'qualifierAttributeId'.
     */
    public void setQualifierAttributeId(
            final java.lang.String qualifierAttributeId) {
        this._qualifierAttributeId = qualifierAttributeId;
    }

}

package nl.ixvodex.fews.castor;

/**
 * Class StatisticsSameAttributeValueComplexType.
 */
public class StatisticsSameAttributeValueComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _attributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsSameAttributeValueComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StatisticsSameAttributeValueComplexType()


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
     * Sets the value of field 'attributeId'.
     * 
     * @param attributeId the value of field 'attributeId'.
     */
    public void setAttributeId(
            final java.lang.String attributeId) {
        this._attributeId = attributeId;
    }

}

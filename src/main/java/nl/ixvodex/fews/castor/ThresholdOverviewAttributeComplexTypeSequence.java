package nl.ixvodex.fews.castor;

/**
 * Class ThresholdOverviewAttributeComplexTypeSequence.
 */
public class ThresholdOverviewAttributeComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _attributeMapId;

    private float _attributeValue;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdOverviewAttributeComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'attributeMapId'.
     * 
     * @return the value of field 'AttributeMapId'.
     */
    public java.lang.String getAttributeMapId(
    ) {
        return this._attributeMapId;
    }

    /**
     * Returns the value of field 'attributeValue'.
     * 
     * @return the value of field 'AttributeValue'.
     */
    public float getAttributeValue(
    ) {
        return this._attributeValue;
    }

    /**
     * Sets the value of field 'attributeMapId'.
     * 
     * @param attributeMapId the value of field 'attributeMapId'.
     */
    public void setAttributeMapId(
            final java.lang.String attributeMapId) {
        this._attributeMapId = attributeMapId;
    }

    /**
     * Sets the value of field 'attributeValue'.
     * 
     * @param attributeValue the value of field 'attributeValue'.
     */
    public void setAttributeValue(
            final float attributeValue) {
        this._attributeValue = attributeValue;
    }

}

package nl.ixvodex.fews.castor;

/**
 * Class ThresholdSkillScoreAttributeComplexTypeSequence.
 */
public class ThresholdSkillScoreAttributeComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _attributeMapId;

    private float _attributeValue;

    /**
     * keeps track of state for field: _attributeValue
     */
    private boolean _has_attributeValue;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdSkillScoreAttributeComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteAttributeValue(
    ) {
        this._has_attributeValue= false;
    }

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
     * Method hasAttributeValue.
     * 
     * @return true if at least one AttributeValue has been added
     */
    public boolean hasAttributeValue(
    ) {
        return this._has_attributeValue;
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
        this._has_attributeValue = true;
    }

}

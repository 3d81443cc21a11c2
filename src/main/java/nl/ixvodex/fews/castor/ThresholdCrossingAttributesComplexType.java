package nl.ixvodex.fews.castor;

/**
 * Class ThresholdCrossingAttributesComplexType.
 */
public class ThresholdCrossingAttributesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _leadTimeAttributeId;

    private java.lang.String _valueAttributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdCrossingAttributesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ThresholdCrossingAttributesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'leadTimeAttributeId'.
     * 
     * @return the value of field 'LeadTimeAttributeId'.
     */
    public java.lang.String getLeadTimeAttributeId(
    ) {
        return this._leadTimeAttributeId;
    }

    /**
     * Returns the value of field 'valueAttributeId'.
     * 
     * @return the value of field 'ValueAttributeId'.
     */
    public java.lang.String getValueAttributeId(
    ) {
        return this._valueAttributeId;
    }

    /**
     * Sets the value of field 'leadTimeAttributeId'.
     * 
     * @param leadTimeAttributeId the value of field 'leadTimeAttributeId'.
     */
    public void setLeadTimeAttributeId(
            final java.lang.String leadTimeAttributeId) {
        this._leadTimeAttributeId = leadTimeAttributeId;
    }

    /**
     * Sets the value of field 'valueAttributeId'.
     * 
     * @param valueAttributeId the value of field 'valueAttributeId'.
     */
    public void setValueAttributeId(
            final java.lang.String valueAttributeId) {
        this._valueAttributeId = valueAttributeId;
    }

}

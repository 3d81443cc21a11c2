package nl.ixvodex.fews.castor;

/**
 * Class SetToModifiedDateTimeAttributeValueComplexType.
 */
public class SetToModifiedDateTimeAttributeValueComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _attributeId;

    private java.lang.String _locationId;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _offset;

    private nl.ixvodex.fews.castor.TimeStepComplexType _timeStep;


      //----------------/
     //- Constructors -/
    //----------------/

    public SetToModifiedDateTimeAttributeValueComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SetToModifiedDateTimeAttributeValueComplexType()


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
     * Returns the value of field 'locationId'.
     * 
     * @return the value of field 'LocationId'.
     */
    public java.lang.String getLocationId(
    ) {
        return this._locationId;
    }

    /**
     * Returns the value of field 'offset'.
     * 
     * @return the value of field 'Offset'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getOffset(
    ) {
        return this._offset;
    }

    /**
     * Returns the value of field 'timeStep'.
     * 
     * @return the value of field 'TimeStep'.
     */
    public nl.ixvodex.fews.castor.TimeStepComplexType getTimeStep(
    ) {
        return this._timeStep;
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
     * Sets the value of field 'locationId'.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(
            final java.lang.String locationId) {
        this._locationId = locationId;
    }

    /**
     * Sets the value of field 'offset'.
     * 
     * @param offset the value of field 'offset'.
     */
    public void setOffset(
            final nl.ixvodex.fews.castor.TimeSpanComplexType offset) {
        this._offset = offset;
    }

    /**
     * Sets the value of field 'timeStep'.
     * 
     * @param timeStep the value of field 'timeStep'.
     */
    public void setTimeStep(
            final nl.ixvodex.fews.castor.TimeStepComplexType timeStep) {
        this._timeStep = timeStep;
    }

}

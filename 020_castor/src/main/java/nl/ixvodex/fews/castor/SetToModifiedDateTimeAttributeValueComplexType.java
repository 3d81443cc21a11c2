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

}

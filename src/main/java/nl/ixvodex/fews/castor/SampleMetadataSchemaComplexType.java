package nl.ixvodex.fews.castor;

/**
 * Class SampleMetadataSchemaComplexType.
 */
public class SampleMetadataSchemaComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SamplePropertyDefsComplexType _properties;

    private nl.ixvodex.fews.castor.SamplePropertyValueTypesComplexType _valueTypes;


      //----------------/
     //- Constructors -/
    //----------------/

    public SampleMetadataSchemaComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SampleMetadataSchemaComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'properties'.
     * 
     * @return the value of field 'Properties'.
     */
    public nl.ixvodex.fews.castor.SamplePropertyDefsComplexType getProperties(
    ) {
        return this._properties;
    }

    /**
     * Returns the value of field 'valueTypes'.
     * 
     * @return the value of field 'ValueTypes'.
     */
    public nl.ixvodex.fews.castor.SamplePropertyValueTypesComplexType getValueTypes(
    ) {
        return this._valueTypes;
    }

    /**
     * Sets the value of field 'properties'.
     * 
     * @param properties the value of field 'properties'.
     */
    public void setProperties(
            final nl.ixvodex.fews.castor.SamplePropertyDefsComplexType properties) {
        this._properties = properties;
    }

    /**
     * Sets the value of field 'valueTypes'.
     * 
     * @param valueTypes the value of field 'valueTypes'.
     */
    public void setValueTypes(
            final nl.ixvodex.fews.castor.SamplePropertyValueTypesComplexType valueTypes) {
        this._valueTypes = valueTypes;
    }

}

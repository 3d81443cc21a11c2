package nl.ixvodex.fews.castor;

/**
 * Class AnnotationMetadataSchemaComplexType.
 */
public class AnnotationMetadataSchemaComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.AnnotationValueTypesComplexType _valueTypes;

    private nl.ixvodex.fews.castor.AnnotationPropertiesComplexType _properties;


      //----------------/
     //- Constructors -/
    //----------------/

    public AnnotationMetadataSchemaComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AnnotationMetadataSchemaComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'properties'.
     * 
     * @return the value of field 'Properties'.
     */
    public nl.ixvodex.fews.castor.AnnotationPropertiesComplexType getProperties(
    ) {
        return this._properties;
    }

    /**
     * Returns the value of field 'valueTypes'.
     * 
     * @return the value of field 'ValueTypes'.
     */
    public nl.ixvodex.fews.castor.AnnotationValueTypesComplexType getValueTypes(
    ) {
        return this._valueTypes;
    }

    /**
     * Sets the value of field 'properties'.
     * 
     * @param properties the value of field 'properties'.
     */
    public void setProperties(
            final nl.ixvodex.fews.castor.AnnotationPropertiesComplexType properties) {
        this._properties = properties;
    }

    /**
     * Sets the value of field 'valueTypes'.
     * 
     * @param valueTypes the value of field 'valueTypes'.
     */
    public void setValueTypes(
            final nl.ixvodex.fews.castor.AnnotationValueTypesComplexType valueTypes) {
        this._valueTypes = valueTypes;
    }

}

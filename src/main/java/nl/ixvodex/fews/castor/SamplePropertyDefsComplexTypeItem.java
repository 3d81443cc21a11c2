package nl.ixvodex.fews.castor;

/**
 * Class SamplePropertyDefsComplexTypeItem.
 */
public class SamplePropertyDefsComplexTypeItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SamplePropertiesCsvFileComplexType _propertiesCsvFile;

    private nl.ixvodex.fews.castor.SamplePropertyDefComplexType _property;


      //----------------/
     //- Constructors -/
    //----------------/

    public SamplePropertyDefsComplexTypeItem() {
        super();
    } //-- nl.ixvodex.fews.castor.SamplePropertyDefsComplexTypeItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'propertiesCsvFile'.
     * 
     * @return the value of field 'PropertiesCsvFile'.
     */
    public nl.ixvodex.fews.castor.SamplePropertiesCsvFileComplexType getPropertiesCsvFile(
    ) {
        return this._propertiesCsvFile;
    }

    /**
     * Returns the value of field 'property'.
     * 
     * @return the value of field 'Property'.
     */
    public nl.ixvodex.fews.castor.SamplePropertyDefComplexType getProperty(
    ) {
        return this._property;
    }

    /**
     * Sets the value of field 'propertiesCsvFile'.
     * 
     * @param propertiesCsvFile the value of field 'propertiesCsvFile'.
     */
    public void setPropertiesCsvFile(
            final nl.ixvodex.fews.castor.SamplePropertiesCsvFileComplexType propertiesCsvFile) {
        this._propertiesCsvFile = propertiesCsvFile;
    }

    /**
     * Sets the value of field 'property'.
     * 
     * @param property the value of field 'property'.
     */
    public void setProperty(
            final nl.ixvodex.fews.castor.SamplePropertyDefComplexType property) {
        this._property = property;
    }

}

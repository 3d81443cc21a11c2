package nl.ixvodex.fews.castor;

/**
 * Class PropertiesWithLocationAttributesComplexType.
 */
public class PropertiesWithLocationAttributesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.LocationAttributePropertyComplexType> _locationAttributeList;

    private nl.ixvodex.fews.castor.PropertiesComplexType _propertiesChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public PropertiesWithLocationAttributesComplexType() {
        super();
        this._locationAttributeList = new java.util.ArrayList<nl.ixvodex.fews.castor.LocationAttributePropertyComplexType>();
    } //-- nl.ixvodex.fews.castor.PropertiesWithLocationAttributesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addLocationAttribute.
     * 
     * @param vLocationAttribute
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLocationAttribute(
            final nl.ixvodex.fews.castor.LocationAttributePropertyComplexType vLocationAttribute)
    throws java.lang.IndexOutOfBoundsException {
        this._locationAttributeList.add(vLocationAttribute);
    }

    /**
     * Method getLocationAttribute.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.LocationAttributePropertyComplexType[] getLocationAttribute(
    ) {
        nl.ixvodex.fews.castor.LocationAttributePropertyComplexType[] array = new nl.ixvodex.fews.castor.LocationAttributePropertyComplexType[0];
        return this._locationAttributeList.toArray(array);
    }

    /**
     * Returns the value of field 'propertiesChoice'.
     * 
     * @return the value of field 'PropertiesChoice'.
     */
    public nl.ixvodex.fews.castor.PropertiesComplexType getPropertiesChoice(
    ) {
        return this._propertiesChoice;
    }

    /**
     * Sets the value of field 'propertiesChoice'.
     * 
     * @param propertiesChoice the value of field 'propertiesChoice'.
     */
    public void setPropertiesChoice(
            final nl.ixvodex.fews.castor.PropertiesComplexType propertiesChoice) {
        this._propertiesChoice = propertiesChoice;
    }

}

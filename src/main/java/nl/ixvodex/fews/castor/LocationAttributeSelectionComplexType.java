package nl.ixvodex.fews.castor;

/**
 * Class LocationAttributeSelectionComplexType.
 */
public class LocationAttributeSelectionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.LocationAttributeSelectionComplexTypeChoice _locationAttributeSelectionComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationAttributeSelectionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationAttributeSelectionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'locationAttributeSelectionComplexTypeChoice'.
     * 
     * @return the value of field 'LocationAttributeSelectionComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.LocationAttributeSelectionComplexTypeChoice getLocationAttributeSelectionComplexTypeChoice(
    ) {
        return this._locationAttributeSelectionComplexTypeChoice;
    }

    /**
     * Sets the value of field 'locationAttributeSelectionComplexTypeChoice'.
     * 
     * @param locationAttributeSelectionComplexTypeChoice the value of field 'locationAttributeSelectionComplexTypeChoice'.
     */
    public void setLocationAttributeSelectionComplexTypeChoice(
            final nl.ixvodex.fews.castor.LocationAttributeSelectionComplexTypeChoice locationAttributeSelectionComplexTypeChoice) {
        this._locationAttributeSelectionComplexTypeChoice = locationAttributeSelectionComplexTypeChoice;
    }

}

/*
 * Holds one LocationSetComplexTypeChoiceItem behind a getter and setter that share a single field,
 * which is null until set.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LocationSetComplexTypeChoice.
 */
public class LocationSetComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.LocationSetComplexTypeChoiceItem _locationSetComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationSetComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationSetComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'locationSetComplexTypeChoiceItem'.
     * 
     * @return the value of field 'LocationSetComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.LocationSetComplexTypeChoiceItem getLocationSetComplexTypeChoiceItem(
    ) {
        return this._locationSetComplexTypeChoiceItem;
    }

    /**
     * Stores the given reference as is, so the caller and this object share the same item; passing
     * null clears it.
     */
    public void setLocationSetComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.LocationSetComplexTypeChoiceItem locationSetComplexTypeChoiceItem) {
        this._locationSetComplexTypeChoiceItem = locationSetComplexTypeChoiceItem;
    }

}

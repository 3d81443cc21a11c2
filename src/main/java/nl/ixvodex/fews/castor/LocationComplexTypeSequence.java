package nl.ixvodex.fews.castor;

/**
 * Class LocationComplexTypeSequence.
 */
public class LocationComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.LocationComplexTypeSequenceItem _locationComplexTypeSequenceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'locationComplexTypeSequenceItem'.
     * 
     * @return the value of field 'LocationComplexTypeSequenceItem'.
     */
    public nl.ixvodex.fews.castor.LocationComplexTypeSequenceItem getLocationComplexTypeSequenceItem(
    ) {
        return this._locationComplexTypeSequenceItem;
    }


    /**
     * Sets the value of field 'locationComplexTypeSequenceItem'.
     * 
     * @param locationComplexTypeSequenceItem the value of field
     * 'locationComplexTypeSequenceItem'.
     */
    public void setLocationComplexTypeSequenceItem(
            final nl.ixvodex.fews.castor.LocationComplexTypeSequenceItem locationComplexTypeSequenceItem) {
        this._locationComplexTypeSequenceItem = locationComplexTypeSequenceItem;
    }

}

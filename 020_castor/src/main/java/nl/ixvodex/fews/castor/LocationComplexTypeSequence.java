package nl.ixvodex.fews.castor;

/**
 * Class LocationComplexTypeSequence.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class LocationComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _locationComplexTypeSequenceItem.
     */
    private nl.ixvodex.fews.castor.LocationComplexTypeSequenceItem _locationComplexTypeSequenceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationComplexTypeSequence() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.LocationComplexTypeSequenceItem getLocationComplexTypeSequenceItem() {
        return this._locationComplexTypeSequenceItem;
    }

}

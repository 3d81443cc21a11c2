package nl.ixvodex.fews.castor;

/**
 * Class SegmentComplexTypeChoice.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class SegmentComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _segmentComplexTypeChoiceItem.
     */
    private nl.ixvodex.fews.castor.SegmentComplexTypeChoiceItem _segmentComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public SegmentComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.SegmentComplexTypeChoiceItem getSegmentComplexTypeChoiceItem() {
        return this._segmentComplexTypeChoiceItem;
    }

    public void setSegmentComplexTypeChoiceItem(final nl.ixvodex.fews.castor.SegmentComplexTypeChoiceItem segmentComplexTypeChoiceItem) {
        this._segmentComplexTypeChoiceItem = segmentComplexTypeChoiceItem;
    }

}

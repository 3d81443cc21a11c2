package nl.ixvodex.fews.castor;

/**
 * Class SegmentComplexTypeChoice2.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class SegmentComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _segmentComplexTypeChoice2Item.
     */
    private nl.ixvodex.fews.castor.SegmentComplexTypeChoice2Item _segmentComplexTypeChoice2Item;


      //----------------/
     //- Constructors -/
    //----------------/

    public SegmentComplexTypeChoice2() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.SegmentComplexTypeChoice2Item getSegmentComplexTypeChoice2Item() {
        return this._segmentComplexTypeChoice2Item;
    }

    public void setSegmentComplexTypeChoice2Item(final nl.ixvodex.fews.castor.SegmentComplexTypeChoice2Item segmentComplexTypeChoice2Item) {
        this._segmentComplexTypeChoice2Item = segmentComplexTypeChoice2Item;
    }

}

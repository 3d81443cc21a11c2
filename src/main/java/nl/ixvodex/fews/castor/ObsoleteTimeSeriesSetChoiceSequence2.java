package nl.ixvodex.fews.castor;

/**
 * Class ObsoleteTimeSeriesSetChoiceSequence2.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ObsoleteTimeSeriesSetChoiceSequence2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _obsoleteTimeSeriesSetChoiceSequence2Item.
     */
    private nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence2Item _obsoleteTimeSeriesSetChoiceSequence2Item;


      //----------------/
     //- Constructors -/
    //----------------/

    public ObsoleteTimeSeriesSetChoiceSequence2() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence2Item getObsoleteTimeSeriesSetChoiceSequence2Item() {
        return this._obsoleteTimeSeriesSetChoiceSequence2Item;
    }

}

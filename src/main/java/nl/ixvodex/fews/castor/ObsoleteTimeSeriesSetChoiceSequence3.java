package nl.ixvodex.fews.castor;

/**
 * Class ObsoleteTimeSeriesSetChoiceSequence3.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ObsoleteTimeSeriesSetChoiceSequence3 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _obsoleteTimeSeriesSetChoiceSequence3Item.
     */
    private nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence3Item _obsoleteTimeSeriesSetChoiceSequence3Item;


      //----------------/
     //- Constructors -/
    //----------------/

    public ObsoleteTimeSeriesSetChoiceSequence3() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence3Item getObsoleteTimeSeriesSetChoiceSequence3Item() {
        return this._obsoleteTimeSeriesSetChoiceSequence3Item;
    }

}

package nl.ixvodex.fews.castor;

/**
 * Class ObsoleteTimeSeriesSetChoiceSequence.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ObsoleteTimeSeriesSetChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _obsoleteTimeSeriesSetChoiceSequenceItem.
     */
    private java.lang.Object _obsoleteTimeSeriesSetChoiceSequenceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public ObsoleteTimeSeriesSetChoiceSequence() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getObsoleteTimeSeriesSetChoiceSequenceItem() {
        return this._obsoleteTimeSeriesSetChoiceSequenceItem;
    }

}
